/*
 * Sends one MIME email through a mail session and transport obtained from EmailConnection.
 * emailCode builds the message in a fixed order: charset, sender and recipients, extra headers, a
 * text body part, then attachment parts, and sends it to every recipient. The three private
 * helpers report failure only by setting the static exitCode to 1 and return normally, so sending
 * still goes ahead. Because exitCode is static, every instance and thread shares it.
 * getProfileParameter reads a single value from the server profiles file.
 */
package com.galbelor.engine.mods.email;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 *  This class sends an email through a declared SMTP server. 
 *  The email can contain attachments.
 *
 */
public class EmailCode {
	// Authentication Methods
	public static final String NO_AUTHENTICATION = "EmailCode.NO_AUTHENTICATION";
	public static final String SMTP_AUTHENTICATION = "EmailCode.SMTP_AUTHENTICATION";
	public static final String JAVA_AUTHENTICATION = "EmailCode.JAVA_AUTHENTICATION";
	public static final String POP_AUTHENTICATION = "EmailCode.POP_AUTHENTICATION";
	public static final String TLS_AUTHENTICATION = "EmailCode.TLS_AUTHENTICATION";
	public static final String SSL_AUTHENTICATION = "EmailCode.SSL_AUTHENTICATION";

	// Address Types
	public static final String TO_LABEL = "To:";
	/**
	 * setAddresses compares recipient types against these labels; an entry matching none of them
	 * is parsed and logged but added nowhere.
	 */
	public static final String CC_LABEL = "Cc:";
	public static final String BCC_LABEL = "Bcc:";
	public static final String REPLY_TO_LABEL = "Reply-To:";

	// Exit code
	public static int exitCode = 0;

	// Email Server Profile Parameters
	public static final String lastProfileKey = "last_profile";
	/**
	 * getProfileParameter joins a profile name and one of these suffixes into a single key, e.g.
	 * profile "profile_2" with hostKey looks up "profile_2_host".
	 */
	public static final String profileKey = "profile_";
	public static final String hostKey = "_host";
	public static final String portKey = "_port";
	public static final String senderEmailKey = "_senderEmail";
	public static final String senderNameKey = "_senderName";
	public static final String popHostKey = "_popHostName";
	public static final String authenticateTypeKey = "_authenticateType";
	public static final String usernameKey = "_username";
	public static final String passwordKey = "_password";
	public static final String encodingKey = "_encoding";

	/**
	* Sends an email message; returns 0 on success, 1 on failure.
	*/
	public int emailCode(ArrayList recipient, ArrayList recipientType, String subject, String message, ArrayList attachments,
			String append, String headers, String host, String port, String authenticateType, String popHost, String sender, String senderEmail,
			String username, String password, String encoding, boolean htmlBody, File taskLogFile) {

		// Reset once here, then set to 1 by the helpers or a send failure and never cleared again,
		// so a call can return 1 even though the message was sent.
		exitCode = 0;
		boolean debug = false;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(os);
		// In non-debug mode old wraps the same buffer and is closed at the end; in debug mode it
		// is swapped for the real System.out so it can be restored.
		PrintStream old = new PrintStream(os);

		try {

			// Set up mail in debug mode to write to System.out
			debug=Log.isEmailDebug();
			// System.setOut is process-wide, so while debug is on all console output, including
			// the session trace, goes into os until it is restored.
			if(debug){
				old = System.out;
				System.setOut(ps);
			}

			// Create a new properties class
			Properties props = new Properties();
			// Set encoding
			if(encoding.length()>0){
				// An empty encoding or "default" leaves mail.mime.charset unset, so the library's
				// default charset applies.
				if(!encoding.equals("default")){
					props.put("mail.mime.charset", encoding);
				}
			}

			// Connect to store and transport to send message
			EmailConnection conn = new EmailConnection(host, port, username, password, authenticateType, popHost, props);
			Session session = conn.getSession();
			// With no session nothing is built; the streams are closed and System.out restored
			// here because this return skips the cleanup block.
			if (session == null){
				os.close();
				ps.close();
				if(debug) System.setOut(old); else old.close();
				exitCode = 1;
				return exitCode;
			}
			if(debug) session.setDebug(true);
			MimeMessage msg = new MimeMessage (session);

			// Set sender, recipients and reply tos
			setAddresses(recipient, recipientType, sender, senderEmail, taskLogFile, msg);
			msg.setSubject(subject);

			// Add headers
			setHeaders(headers, taskLogFile, msg);

			// create and fill the first message part
			MimeBodyPart textPart = new MimeBodyPart ();
			// HTML bodies are sent as utf-8 text/html; otherwise setText(message) sends plain text
			// and lets the library choose the charset.
			if(htmlBody) {
				textPart.setText (message, "utf-8", "html");
			} else {
				textPart.setText (message);
			}

			// create the Multipart and its parts to it
			Multipart mp = new MimeMultipart ();
			mp.addBodyPart (textPart);

			// attach the file to the message
			addAttachments(attachments, append, taskLogFile, mp);

			// Set it to the message
			msg.setContent(mp);
			msg.setSentDate (new Date ());
			// saveChanges updates the MIME headers for the content set above and must run before
			// sending.
			msg.saveChanges ();

			// Send the email
			Transport transport = conn.getTransport();
			if(transport==null){
				exitCode = 1; 
				// This return skips the cleanup block below, so in debug mode the captured output
				// is logged and System.out is put back here.
				if(debug){ Log.log(Log.debug, os.toString()); System.setOut(old); }
				return(exitCode);
			}
			try {
				// getAllRecipients covers To, Cc and Bcc. A send failure is logged and sets
				// exitCode to 1, and the finally block closes the transport either way.
				transport.sendMessage(msg, msg.getAllRecipients());
				Log.log(Log.out, "Email message sent successfully");

			}catch(Exception ex){
				Log.debug(ex);
				String error = ex.getMessage();
				Log.log(Log.out, error);
				if(taskLogFile!=null){
					Log.log(taskLogFile, ex.getMessage());
				}
				exitCode=1;
			}finally{
				transport.close();
			}
		}catch(Exception mex){
			Log.debug(mex);
			String error = mex.getMessage();
			Log.log(Log.out, error);
			if(taskLogFile!=null){
				Log.log(taskLogFile, mex.getMessage());
			}
			exitCode = 1;
		}

		// Reached after success and after any caught exception; it copies the captured debug
		// output to the debug log before giving System.out back.
		try {
			if(debug){
				Log.log(Log.debug, os.toString());
				System.setOut(old);
			}
			os.close();
			ps.close();
			if(!debug) old.close();
		}catch(Exception ex){
			Log.debug(ex);
		}
		return exitCode;
	}

	//  Add attachments to the Multipart
	private void addAttachments(ArrayList attachments, String append, File taskLogFile, Multipart mp){
		try {
			// A path that is not a regular file is logged and sets exitCode to 1, but the loop
			// still builds a part for it. Any exception ends the loop, so later attachments are
			// skipped.
			for(int i=0; i<attachments.size(); i++){
				// attach the file to the message
				String attach = attachments.get(i).toString();
				File f = new File(attach);
				if(!f.isFile()){
					String err = Messages.getString("EmailCode.fileNotExistMsg") + attach;
					Log.log(Log.out, err);
					if(taskLogFile!=null){
						Log.log(taskLogFile, err);
					}
					exitCode = 1;
				}
				String attmsg = Messages.getString("EmailCode.addAttMsg") + attach;
				Log.log(Log.out, attmsg);
				if(taskLogFile!=null){
					Log.log(taskLogFile, attmsg);
				}
				MimeBodyPart attachmentPart = new MimeBodyPart( );
				FileDataSource fds = new FileDataSource (attach);
				attachmentPart.setDataHandler(new DataHandler(fds));
				String filename = new File (attach).getName ();
				// A ".jsd" name is sent as ".txt" (for example report.jsd becomes report.txt), and
				// then the append text is applied to that name.
				if(filename.endsWith(".jsd")){
					filename = UtilityMethods.replaceString(filename, ".jsd", ".txt");
				}
				filename = AppendFilenameCode.appendToFilename(filename, append);
				attachmentPart.setFileName(filename);
				// Content-IDs count from 1, so the first attachment is <attachment1> and the next
				// is <attachment2>.
				attachmentPart.setHeader("Content-ID","<attachment" + Integer.toString(i+1) + ">");
				mp.addBodyPart(attachmentPart);		
			}
		}catch(Exception e){
			Log.debug(e);
			exitCode = 1;
			String hErr = "Error:  Failed to attach file";
			Log.log(Log.out, hErr);
			if(taskLogFile!=null){
				Log.log(taskLogFile, hErr);
			}
		}
	}

	//  Set variable length headers
	private void setHeaders(String headers, File taskLogFile, MimeMessage msg){
		try {
			// Headers arrive as key=value pairs joined by '^', e.g. "X-A=1^X-B=2" adds two
			// headers. An empty string adds none. A value is cut at its next '=', and a pair
			// without '=' throws; that error is caught below after the earlier headers were
			// already added.
			StringTokenizer st = new StringTokenizer(headers, "^");
			while(st.hasMoreTokens()){
				String line = st.nextToken();
				StringTokenizer st1 = new StringTokenizer(line, "=");
				String key = st1.nextToken();
				String value = st1.nextToken();
				// Add the header
				msg.addHeader(key, value);
				String out = Messages.getString("EmailCode.addHeadMsg") + key + ": " + value;
				Log.log(Log.out, out);
				if(taskLogFile!=null){
					Log.log(taskLogFile, out);
				}
			}
		}catch(Exception hex){
			Log.debug(hex);
			exitCode = 1;
			String hErr = Messages.getString("EmailCode.invHeadMsg");
			Log.log(Log.out, hErr);
			if(taskLogFile!=null){
				Log.log(taskLogFile, hErr);
			}
		}
	}

	//  Set From, recipients and reply-tos
	private void setAddresses(ArrayList recipient, ArrayList recipientType, String sender, String senderEmail, File taskLogFile, 
			MimeMessage msg){
		try {
			// Set sender
			String from = senderEmail;
			// A non-empty display name is combined with the address as "name <address>"; otherwise
			// the address alone is the sender.
			if(!sender.equals("")){
				from = sender + " <" + from + ">";
			}
			msg.setFrom(new InternetAddress (from));

			// Add recipients
			ArrayList<InternetAddress> replyToList = new ArrayList<InternetAddress>();

			// Recipients without a type default to To:
			if(recipientType.size()<recipient.size()){
				int size = recipientType.size();
				for(int i=size; i<recipient.size(); i++)
					recipientType.add(EmailCode.TO_LABEL);
			}
			for(int i=0; i<recipient.size(); i++){
				InternetAddress address = new InternetAddress(recipient.get(i).toString());
				if(recipientType.get(i).toString().equals(EmailCode.TO_LABEL)){
					msg.addRecipient(javax.mail.Message.RecipientType.TO, address);
				}
				if(recipientType.get(i).toString().equals(EmailCode.CC_LABEL)){
					msg.addRecipient(javax.mail.Message.RecipientType.CC, address);
				}
				if(recipientType.get(i).toString().equals(EmailCode.BCC_LABEL)){
					msg.addRecipient(javax.mail.Message.RecipientType.BCC, address);
				}
				if(recipientType.get(i).toString().equals(EmailCode.REPLY_TO_LABEL)){
					replyToList.add(address);
				}
				String addRcp = Messages.getString("EmailCode.addRecMsg") + recipientType.get(i).toString() + ":" + recipient.get(i).toString();
				Log.log(Log.out, addRcp);
				if(taskLogFile!=null){
					Log.log(taskLogFile, addRcp);
				}
			}	
			// Reply-To addresses are gathered during the loop and set in one call, so every one of
			// them appears in the header.
			int replyToCount = replyToList.size();
			if(replyToCount>0){
				// Set reply-to addresses
				Address[] replyToAddresses = new Address[replyToCount];
				for (int i = 0; i < replyToCount; i++) {
					replyToAddresses[i] = replyToList.get(i);
				}
				msg.setReplyTo(replyToAddresses);
			}
		}catch(AddressException e){
			Log.debug(e);
			exitCode = 1;
		}catch (MessagingException e){
			Log.debug(e);
			exitCode = 1;
		}		
	}
	
	/**
	 * Get a profile parameter from a section of the server profiles properties file.
	 */
	public static String getProfileParameter(String profile, String key) {
		try {
			// The profiles file is loaded again on every call. A missing key returns "", and so
			// does any load error.
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			return props.getProperty(profile + key, "");
		} catch (Exception e) {
			Log.debug(e);
			return "";
		}
	}
}
