/*
 * Builds one MIME email from the caller's recipients, subject, body text, extra headers and
 * attachment paths, then sends it through the configured SMTP host. It returns 0 on success and 1
 * on failure, and it also stores the result in the static exitCode. The authentication type
 * decides how the JavaMail session is created and whether a transport is opened before the message
 * is built. The method is synchronized because it writes shared static fields and may redirect
 * System.out.
 */
package com.galbelor.engine.mods.email;

import com.galbelor.engine.Messages;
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
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailCode
{

	/**
	 * authenticateType is compared exactly against these four constants. The text "none" in any
	 * letter case also selects no authentication, and any other value reaches the last branch,
	 * which likewise sends without SMTP authentication.
	 */
	public static final String NO_AUTHENTICATION = "EmailCode.NO_AUTHENTICATION";
	public static final String SMTP_AUTHENTICATION = "EmailCode.SMTP_AUTHENTICATION";
	public static final String JAVA_AUTHENTICATION = "EmailCode.JAVA_AUTHENTICATION";
	public static final String POP_AUTHENTICATION = "EmailCode.POP_AUTHENTICATION";
	/**
	 * Each entry of recipientType must equal one of these labels exactly, including the colon. An
	 * entry with any other text is still logged but adds the address to no field.
	 */
	public static final String TO_LABEL = "To:";
	public static final String CC_LABEL = "Cc:";
	public static final String BCC_LABEL = "Bcc:";
	public static final String REPLY_TO_LABEL = "Reply-To:";
	
	/**
	 * Both fields are overwritten from the arguments on every call before the session is built.
	 * Being package-visible statics, they expose the credentials of the call in progress to other
	 * classes in this package.
	 */
	static String username;
	static String password;
	
	/**
	 * exitCode
	 * 0 - no error occured
	 * 1 - error occured
	 */
	public static int exitCode;

	public static synchronized int emailCode(ArrayList recipient, ArrayList recipientType, String subject, String message, ArrayList attachments, String append, String headers,
			String host, String port, String authenticateType, String popHost, String sender, String senderEmail, String userName, String passWord, File taskLogFile) 
				 {
		exitCode = 0;
		boolean debug = false;

		// When email debug logging is on, System.out is pointed at ps so JavaMail's session debug
		// output collects in os. The early returns restore System.out before leaving, but the
		// captured text is written to the debug log only after a successful send.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(os);
		PrintStream old = new PrintStream(os);
		try
		{
			debug = Log.isEmailDebug();
			if (debug)
			{
				old = System.out;
				System.setOut(ps);
			}

			username = userName;
			password = passWord;

			// Get system properties
			Properties props = System.getProperties();

			// Setup mail server
			props.put("mail.smtp.host", host);
			props.put("mail.smtp.port", port);
			props.put("mail.smtp.sendpartial", "true");

			Session session = null;
			Transport transport = null;
			// The branches differ only in how the session is made and whether a login happens
			// before sending; the NO_AUTHENTICATION branch and the fallback branch do the same
			// thing.
			if (authenticateType.equals(EmailCode.NO_AUTHENTICATION) || authenticateType.equalsIgnoreCase("none"))
			{
				props.put("mail.smtp.auth", "false");
				session = Session.getDefaultInstance(props, null);
			}
			else if (authenticateType.equals(EmailCode.SMTP_AUTHENTICATION))
			{
				props.put("mail.smtp.auth", "true");
				session = Session.getDefaultInstance(props, null);

				transport = session.getTransport("smtp");
				// This authenticated connection is kept open and the mail itself is sent through
				// it later. A non-numeric port throws here.
				transport.connect(host, Integer.parseInt(port), username, password);
			}
			else if (authenticateType.equals(EmailCode.JAVA_AUTHENTICATION))
			{
				props.put("mail.smtp.auth", "true");
				// The authenticator is handed to a fresh session, and the credentials stored in
				// the static fields above are already set when it is created.
				session = Session.getInstance(props, new EmailAuthenticator());
			}
			else if (authenticateType.equals(EmailCode.POP_AUTHENTICATION))
			{
				props.put("mail.smtp.auth", "false");
				session = Session.getDefaultInstance(props, null);

				// This logs in to the POP host and closes the connection at once. A failed login
				// throws, so nothing is sent, while the SMTP connection itself stays
				// unauthenticated.
				Store store = session.getStore("pop3");
				store.connect(popHost, username, password);
				store.close();
			}
			else
			{
				props.put("mail.smtp.auth", "false");
				session = Session.getDefaultInstance(props, null);
			}
			if (debug)
			{
				session.setDebug(true);
			}

			// Define message
			MimeMessage msg = new MimeMessage(session);

			String from = senderEmail;
			// With an empty sender only the bare email address is used; with sender "Ops" the From
			// value becomes "Ops <" + senderEmail + ">".
			if (!sender.equals(""))
			{
				from = sender + " <" + from + ">";
			}
			msg.setFrom(new InternetAddress(from));

			// add Reply-To list
			ArrayList replyToList = new ArrayList();
			// recipients without a type default to To:
			if (recipientType.size() < recipient.size())
			{
				// The padding changes the caller's list in place. For example, 3 recipients with 1
				// type get two "To:" entries appended, so recipientType.get(i) is valid for every
				// i.
				int size = recipientType.size();
				for (int i = size; i < recipient.size(); i++)
				{
					recipientType.add(TO_LABEL);
				}
			}
			InternetAddress address;
			for (int i = 0; i < recipient.size(); i++)
			{
				address = new InternetAddress(recipient.get(i).toString());
				if (recipientType.get(i).toString().equals(TO_LABEL))
				{
					msg.addRecipient(Message.RecipientType.TO, address);
				}
				if (recipientType.get(i).toString().equals(CC_LABEL))
				{
					msg.addRecipient(Message.RecipientType.CC, address);
				}
				if (recipientType.get(i).toString().equals(BCC_LABEL))
				{
					msg.addRecipient(Message.RecipientType.BCC, address);
				}
				if (recipientType.get(i).toString().equals(REPLY_TO_LABEL))
				{
					replyToList.add(address);
				}
				String addRcp = Messages.getString("EmailCode.addRecMsg") + recipientType.get(i).toString() + ":" + recipient.get(i).toString();
				Log.log(
						Log.out,
						addRcp);
				if (taskLogFile != null)
				{
					Log.log(taskLogFile, addRcp);
				}
			}
			// The Reply-To addresses are gathered during the loop and set once here, because
			// setReplyTo replaces the whole Reply-To list rather than adding to it.
			int replyToCount = replyToList.size();
			if (replyToCount > 0)
			{
				Address[] replyToAddresses = new Address[replyToCount];
				for (int i = 0; i < replyToCount; i++)
				{
					replyToAddresses[i] = (Address) replyToList.get(i);
				}
				msg.setReplyTo(replyToAddresses);
			}

			msg.setSubject(subject);
			StringTokenizer st = null;
			String line = null;

			try
			{
				// headers holds "key=value" pairs separated by "^". For example,
				// "X-Priority=1^X-Job=nightly" adds two headers, while a token with no value after
				// "=" throws NoSuchElementException.
				st = new StringTokenizer(headers, "^");
				while (st.hasMoreTokens())
				{
					line = st.nextToken();
					StringTokenizer keyValue = new StringTokenizer(line, "=");

					String key = keyValue.nextToken();
					String value = keyValue.nextToken();

					msg.addHeader(key, value);
					String out = Messages.getString("EmailCode.addHeadMsg") + key + ": " + value;
					Log.log(
							Log.out,
							out);
					if (taskLogFile != null)
					{
						Log.log(taskLogFile, out);
					}
				}
			}
			catch (Exception headerEx)
			{
				Log.debug(headerEx);
				// After a header failure, the headers added before it remain and no further ones
				// are added. exitCode becomes 1, but sending continues and the method can still
				// return 0.
				exitCode = 1;
				String hErr = Messages.getString("EmailCode.invHeadMsg");
				Log.log(
						Log.out,
						hErr);
				if (taskLogFile != null)
				{
					Log.log(taskLogFile, hErr);
				}
			}

			// Create first part of the message
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setText(message);

			// Create Multi-Part instance
			Multipart multipart = new MimeMultipart();

			// Add text body to message
			multipart.addBodyPart(textPart);

			// Create file attachments
			String attach;
			for (int i = 0; i < attachments.size(); i++)
			{
				attach = attachments.get(i).toString();
				File f = new File(attach);
				// A path that is not an existing regular file stops everything before any send:
				// System.out is restored and 1 is returned.
				if (!f.isFile())
				{
					String err = Messages.getString("EmailCode.fileNotExistMsg") + attach;
					Log.log(
							Log.out,
							err);
					if (taskLogFile != null)
					{
						Log.log(taskLogFile, err);
					}
					exitCode = 1;
					if (debug)
					{
						System.setOut(old);
					}
					return 1;
				}

				String attmsg = Messages.getString("EmailCode.addAttMsg") + attach;
				Log.log(
						Log.out,
						attmsg);
				if (taskLogFile != null)
				{
					Log.log(taskLogFile, attmsg);
				}

				// Create attachment part of the message
				MimeBodyPart attachmentPart = new MimeBodyPart();

				FileDataSource fds = new FileDataSource(attach);
				attachmentPart.setDataHandler(new DataHandler(fds));
				String filename = new File(attach).getName();
				// the ".jsd" files are replaced with ".txt" files just for sending the email
				if (filename.endsWith(".jsd"))
				{
					filename = UtilityMethods.replaceString(filename, ".jsd", ".txt");
				}
				// append to filename
				filename = AppendFilenameCode.appendToFilename(filename, append);
				attachmentPart.setFileName(filename);
				multipart.addBodyPart(attachmentPart);

			}
			// Put parts in message
			msg.setContent(multipart);

			// Set date
			msg.setSentDate(new Date());

			// Send message
			msg.saveChanges();
			// transport is non-null only on the SMTP_AUTHENTICATION path. There the message goes
			// over the already-open connection to all To, Cc and Bcc addresses, and the connection
			// is closed even if sending fails. The other paths use Transport.send, which connects
			// using the session properties.
			if (transport != null)
			{
				try
				{
					transport.sendMessage(msg, msg.getAllRecipients());
				}
				finally
				{
					transport.close();
				}
			}
			else
			{
				Transport.send(msg);
			}
		}
		catch (Exception mailEx)
		{
			// On any failure the captured debug output is discarded; only the exception message
			// goes to Log.out, and none of it goes to the task log file.
			if (debug)
			{
				System.setOut(old);
			}
			Log.debug(mailEx);
			String error = mailEx.getLocalizedMessage();
			Log.log(
					Log.out,
					error);
			exitCode = 1;
			return 1;
		}

		try
		{
			if (debug)
			{
				Log.log(
						Log.debug,
						os.toString());
				// capture back System.out
				System.setOut(old);
			}
			os.close();
			ps.close();
			// old is System.out when debug is on, so it is closed only when debug is off, when it
			// is the spare stream created above.
			if (!debug)
			{
				old.close();
			}
		}
		catch (Exception ex)
		{
			Log.debug(ex);
		}
		return 0;
	}

}
