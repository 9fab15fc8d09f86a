/*
 * Sends one email per line of a recipient file, substituting that line's caret-separated fields
 * into the sender, subject, headers, body and attachment paths. The thread's run hands the task
 * parameter array to emailBulkTask, which calls loadTaskData to fill the fields from the
 * parameters, the server profile and the recipient lines. It then builds a mail session for the
 * profile's authentication type and loops over the recipients. Failures for one recipient are
 * counted and logged without stopping the loop, and the totals go to the task log and to dynamic
 * variables named after the task title.
 */
package com.galbelor.engine.mods.email;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.mods.email.EmailProfiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * This class provides email sending capability where each email's contents
 * is different.  The input file provides the recipient (to) and variable
 * replacements in the format: <br>
 * 	&nbsp   Recipient ^ var1 ^ var2 ^...
 * 
 */

public class EmailBulkTask extends Thread
{

	/**
	 * Filled by loadTaskData from the parameter array and the chosen server profile; header is the
	 * "type - title - " prefix put in front of error messages.
	 */
	String header, recipientFilePath, append, headers="", username="", password="", sender="",
	authenticateType="none", host="", popHost="", port="", subject="",
	senderEmail="", message="";

	int numRecipients = 0, numAttachments;

	File taskLogFile;
	/**
	 * One ArrayList per line of the recipient file; element 0 is the recipient address and element
	 * n is what replaces %%n.
	 */
	Vector pars;
	
	/**
	 * Counters are reset at the start of each emailBulkTask call; delay is the pause in seconds
	 * after each successful send.
	 */
	int successEmail, failEmail, delay=5;
	
	ArrayList Attachments;

	String par[];

	/**
	 * 0 when every step succeeded, 1 when any header, recipient or later step failed, 100 when
	 * loading the task data failed.
	 */
	public int exitCode=0;

	/**
	 * The return value of emailBulkTask is discarded here, so callers running this as a thread
	 * read exitCode instead.
	 */
	public void run()
	{
		emailBulkTask(par);
	}

	public EmailBulkTask(String[] par)
	{
		this.par = par;
	}


	int emailBulkTask(String par[])
	{
		try {
		append = "AppendFilenameCode.APPEND_NONE";
		exitCode = 0;

		successEmail = 0;
		failEmail = 0;

		String taskType = Messages.getString("TaskTypes.EMAIL_BULK");
		String taskTitle = par[0];
		header = taskType + " - " + taskTitle + " - ";

		// Must be set before loadTaskData, because attachment and message-file parsing there log
		// into this file.
		taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);

		if((exitCode = loadTaskData(par))==100)return exitCode;

		// These are the JVM-wide system properties, so the host and port written here stay visible
		// to the rest of the process.
		Properties props = System.getProperties();

		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port);
		props.put("mail.smtp.sendpartial", "true");

		Session session = null;
		Transport transport = null;

		if(authenticateType.equals("EmailCode.NO_AUTHENTICATION")){
			props.put("mail.smtp.auth", "false");
			session = Session.getDefaultInstance(props, null);
		}
		else if(authenticateType.equals("EmailCode.SMTP_AUTHENTICATION")){
			props.put("mail.smtp.auth", "true");
			session = Session.getDefaultInstance(props, null);
			transport = session.getTransport("smtp");
			// This mode opens one connection up front and reuses it for every recipient through
			// transport.sendMessage below.
			transport.connect(host, Integer.parseInt(port), username, password);
		}
		else if(authenticateType.equals("EmailCode.JAVA_AUTHENTICATION")){
			props.put("mail.smtp.auth", "true");
			// Credentials are supplied on demand through the authenticator, which reads them back
			// from this task.
			session = Session.getInstance(props, new emailBulkAuthenticator(this));
		}
		else if(authenticateType.equals("EmailCode.POP_AUTHENTICATION")){
			props.put("mail.smtp.auth", "false");
			session = Session.getDefaultInstance(props, null);
			// The POP store is opened and closed once before any sending, as a login step; sending
			// then uses an unauthenticated SMTP session.
			Store store = session.getStore("pop3");
			store.connect(popHost, username, password);
			store.close();
		}

		// A new message object is built for every recipient, so nothing carries over between passes.
		MimeMessage msg =  new MimeMessage(session);

		for(int i=0;i<pars.size();i++)
		{
		ArrayList recPars = ((ArrayList)pars.get(i));
		String recipient = recPars.get(0).toString();
		String from = senderEmail;
		try{
		msg = new MimeMessage(session);

		if(!sender.equals(""))from = sender + " <"+from+">";
		String tempFrom = from;
		tempFrom = replacePars(tempFrom, recPars);
		msg.setFrom(new InternetAddress(tempFrom));

		String tempSubject = subject;
		tempSubject = replacePars(tempSubject, recPars);
		msg.setSubject(tempSubject);

		try{
			// Headers are "^"-separated key=value pairs; a pair with no "=" throws on the second
			// nextToken, which skips the rest of the headers, sets exitCode to 1 and still sends
			// the message.
			StringTokenizer st = new StringTokenizer(headers, "^");
			while(st.hasMoreTokens())
			{
				String line = st.nextToken();
				StringTokenizer st1 = new StringTokenizer(line, "=");
				String key = st1.nextToken();
				String value = st1.nextToken();

				key = replacePars(key, recPars);
				value = replacePars(value, recPars);

				msg.addHeader(key, value);
				logResponseData(Messages.getString("EmailCode.addHeadMsg")+key+": "+value);
			}
		}
		catch(Exception hex)
		{
			Log.debug(hex);
			exitCode = 1;
			String hErr = Messages.getString("EmailCode.invHeadMsg");
			logResponseData(hErr);
		}

		MimeBodyPart mbp1 = new MimeBodyPart();
		String tempMessage = message;
		tempMessage = replacePars(tempMessage, recPars);
		mbp1.setText(tempMessage);

		Multipart mp = new MimeMultipart();
		mp.addBodyPart(mbp1);

		for(int j=0;j<Attachments.size();j++)
		{
			String attach = Attachments.get(j).toString();
			attach = replacePars(attach, recPars);
			File f = new File(attach);
			if(!f.isFile()){
				String err = Messages.getString("EmailCode.fileNotExistMsg")+
					attach;
				logResponseData(err);
				// A missing attachment ends the whole run at once, so later recipients are not
				// sent and neither the totals nor the dynamic variables are written.
				return 1;
			}

			String attmsg = Messages.getString("EmailCode.addAttMsg")+
			attach;

			logResponseData(attmsg);

			MimeBodyPart mbp2 = new MimeBodyPart();

			FileDataSource fds = new FileDataSource(attach);
			mbp2.setDataHandler(new DataHandler(fds));

			String filename = new File(attach).getName();

			// The append code from par[6] decides how the attachment's file name is altered.
			filename = AppendFilenameCode.appendToFilename(filename, append);

			mbp2.setFileName(filename);

			mp.addBodyPart(mbp2);
		}

		msg.setContent(mp);
		msg.setSentDate(new Date());
		msg.saveChanges();

		InternetAddress address = new InternetAddress(recipient);

		msg.setRecipient(Message.RecipientType.TO, address);
		if(transport != null) transport.sendMessage(msg, msg.getAllRecipients());
		else Transport.send(msg);

		Log.log(Log.out, Integer.toString(i+1)+Messages.getString("EmailBulkTask.recMsg")+recipient+
				Messages.getString("EmailBulkTask.fromMsg")+ from);

		Log.log(taskLogFile, Integer.toString(i+1)+Messages.getString("EmailBulkTask.recMsg")+recipient+
				Messages.getString("EmailBulkTask.fromMsg")+from);

		successEmail++;

		// Only reached after a successful send; a failed recipient goes straight to the next one
		// without waiting.
		Thread.sleep(delay*1000);
	}
	catch(Exception mex)
	{
	Log.debug(mex);
	String error = header + mex.getLocalizedMessage();
	failEmail++;
	exitCode = 1;
	logResponseData(Messages.getString("EmailBulkTask.recErrMsg") + " = " + recipient +
		Messages.getString("EmailBulkTask.from2Msg") + from+ Paths.line + error);
	}

		}

		logResponseData(Messages.getString("EmailBulkTask.succEmailMsg")+" = "+Integer.toString(successEmail));
		logResponseData(Messages.getString("EmailBulkTask.failEmailMsg")+" = "+Integer.toString(failEmail));
		logResponseData(Messages.getString("EmailTask.finSendMsg"));

		VariableUtilities.setDynamicVariable(taskTitle + "::Successful", Integer.toString(successEmail));
		VariableUtilities.setDynamicVariable(taskTitle + "::Failed", Integer.toString(failEmail));
		// Recipients dropped by the early return on a missing attachment never reach this total.
		VariableUtilities.setDynamicVariable(taskTitle + "::Total", Integer.toString(failEmail+successEmail));

	}
	catch(Exception mex)
	{
	Log.debug(mex);
	exitCode = 1;
	String error = header + mex.getLocalizedMessage();
	logResponseData(error);
	}
	return exitCode;
	}

	/**
	* This method takes the input parameters and assigns them to
	* appropriate variables.
	* @param par <i>The input parameter String array.</i>
	*/
	int loadTaskData(String[] par)
	{
	try{

		recipientFilePath = par[1];
		// Parameter order: title, recipient file, subject, attachments, message, profile, append
		// code, delay, headers.
		subject = GetVariables.parseVariables(par[2]);

		String attach = GetVariables.parseVariables(par[3]);
		Attachments = EmailTask.getAttachments(attach, taskLogFile);

		message = par[4];
		String profile = par[5];
		append = par[6];
		String delayString = par[7];
		headers = par[8];


		message = GetVariables.parseVariables(message);
		String lineSep = Paths.line;
		// *EOL* markers become real line breaks before the $$$ check, so a message-file reference
		// is handled after that replacement.
		message = UtilityMethods.replaceString(message, "*EOL*", lineSep);

		if(message.startsWith("$$$"))
		{
			message = EmailTask.parseMessageFile(message, taskLogFile);
		}

		Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);

		host = EmailProfiles.getProfileParameter(profile, "_host");
		port = EmailProfiles.getProfileParameter(profile, "_port");
		sender = props.getProperty(profile+"_senderName");
		senderEmail = props.getProperty(profile+"_senderEmail");

		authenticateType = EmailProfiles.getProfileParameter(profile, "_authenticateType");
		username = EmailProfiles.getProfileParameter(profile, "_username");
		password = EmailProfiles.getProfileParameter(profile, "_password");
		// A leading "***" marks a stored password as encoded; other values are used as they are.
		if(password.startsWith("***"))
			password = PasswordEncDec.decodePassword(password);
		popHost = EmailProfiles.getProfileParameter(profile, "_popHostName");
		
		// An empty delay means 5 seconds, and values below 1 are raised to 5; non-numeric text
		// throws and makes this method return 100.
		if(delayString.equals("")) delayString = "5";
		delay = Integer.parseInt(delayString);
		if(delay < 1) delay = 5;

			try{
		 
			BufferedReader br = new BufferedReader(new FileReader(recipientFilePath));
			String line = "";

			pars = new Vector();

			while((line = br.readLine())!=null)
			{
			// Each line gives one recipient entry, so blank lines in the file still become
			// entries.
			ArrayList p = UtilityMethods.getTokens(line, "^");
			pars.add(p);
			}

			br.close();
			}
			catch(FileNotFoundException e)
			{
			Log.debug(e);
			}
			catch(IOException e)
			{
			Log.debug(e);
			}

	}
	catch(Exception e)
	{
	Log.debug(e);
	String error = header + e.getLocalizedMessage();
	logResponseData(error);

	exitCode = 100;
	return exitCode;
	}
	return 0;
	}

	String replacePars(String term, ArrayList parms)
	{
	String parString = "";
	String replaceString = "";

	try{

	for(int i=0;i<parms.size();i++)
	{
	parString = "%%"+Integer.toString(i);
	replaceString = parms.get(i).toString();
	term = UtilityMethods.replaceString(term, parString, replaceString);
	}

	return term;
	}
	catch(Exception e)
	{
	Log.debug(e);

	logResponseData(Messages.getString("EmailBulkTask.failParseParMsg")+parString);

	return term;
	}

	}

	void logResponseData(String res)
	{
	Log.log(Log.out, res);
	// Before taskLogFile is set, messages go only to the general output log.
	if(taskLogFile!=null)
	Log.log(taskLogFile, res);
	}

}
