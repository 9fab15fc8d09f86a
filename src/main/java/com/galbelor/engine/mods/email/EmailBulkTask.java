/*
 * Sends one email per line of a recipient file, tailoring each message with that line's fields,
 * and runs on its own thread. loadTaskData fills the instance fields from the parameter array and
 * the chosen server profile, and reads the recipient file into pars. emailBulkTask then builds and
 * sends a message per entry, replacing "%%N" in the sender, subject, headers, body and attachment
 * paths with field N of the entry. It pauses between successful sends, counts successes and
 * failures, and stores the counts as dynamic variables named after the task title. The result is
 * kept in exitCode: 0 if all went well, 1 after any failure, 99 when stopped, 100 when the task
 * data could not be loaded.
 */
package com.galbelor.engine.mods.email;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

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
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Run as a thread: the constructor keeps the parameters and run passes them to emailBulkTask, so
 * callers read the public exitCode once the thread ends.
 */
public class EmailBulkTask extends Thread {

	String header;

	String recipientFilePath;
	String append;
	String headers = "";
	String username = "";
	String password = "";
	String sender = "";
	String authenticateType = "none";
	String host = "";
	String popHost = "";
	String port = "";
	String subject = "";
	String senderEmail = "";
	String message = "";

	int numRecipients = 0;
	int numAttachments;

	File taskLogFile;

	/**
	 * One token list per non-blank recipient line; token 0 is the recipient address and every
	 * token can fill a "%%N" placeholder.
	 */
	Vector<ArrayList<?>> pars;

	int successEmail;
	int failEmail;
	/**
	 * Seconds to wait after each successful send; loadTaskData replaces a blank or non-positive
	 * value with 5.
	 */
	int delay = 5;

	ArrayList<?> Attachments;

	String[] par;

	public int exitCode = 0;

	private TaskStopper taskStopper;

	public void run() {

		emailBulkTask(par);
	}

	/**
	 * The stopper may be null, in which case the send loop never checks for a stop request.
	 */
	public EmailBulkTask(String[] par, TaskStopper stopper) {
		this.par = par;
		this.taskStopper = stopper;
	}

	/**
	 * Returns early with 100 from loading, 99 when stopped, or 1 on a missing attachment; these
	 * early returns skip the summary and the dynamic variables, but the finally block still closes
	 * the transport.
	 */
	public int emailBulkTask(String[] par) {
		Transport transport = null;

		try {
			// populate the instance variables

			// email file append mode
			append = "AppendFilenameCode.APPEND_NONE";

			exitCode = 0;

			int returnCode = -1;

			successEmail = 0;
			failEmail = 0;

			String taskType = Messages.getString("TaskTypes.EMAIL_BULK");
			String taskTitle = par[0];

			header = taskType + " - " + taskTitle + " - ";

			// Set before loadTaskData because the attachment and message-file helpers called there
			// receive this log file.
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

			// Load the parameters of this Task
			returnCode = loadTaskData(par);
			exitCode = returnCode;
			// loadTaskData returns only 0 or 100, so any other value means the fields and pars are
			// ready.
			if (returnCode == 100) {
				return exitCode;
			}

			// A private copy backed by the system properties, so the SMTP host and port set here
			// stay with this task only.
			Properties props = new Properties(System.getProperties());
            props.put("mail.smtp.host", host);
            props.put("mail.smtp.port", port);
            props.put("mail.smtp.sendpartial", "true");
            
			// set up email connection
			EmailConnection conn = new EmailConnection(host, port, username, password, authenticateType, popHost, props);
			Session session = conn.getSession();
			transport = conn.getTransport();

			// A new MimeMessage is made for each recipient in the loop, so the headers added for
			// one recipient do not carry over to the next.
			MimeMessage msg = new MimeMessage(session);

			// send email response
			// loop through all recipients
			for (int i = 0; i < pars.size(); i++) {

				// Checked before each recipient, so a stop request takes effect between messages
				// and never in the middle of a send or its pause.
				if (taskStopper != null) {
					if (taskStopper.checkPoint() == taskStopper.SHOULD_STOP) {
						taskStopper.setTaskStopped(true);
						return 99;
					}
				}
				ArrayList<?> recPars = pars.get(i);

				String recipient = recPars.get(0).toString();

				msg = new MimeMessage(session);
				String from = senderEmail;

				try {

					if (!sender.equals("")) {
						from = sender + " <" + from + ">";
					}

					String tempFrom = from;
					tempFrom = replacePars(tempFrom, recPars);
					msg.setFrom(new InternetAddress(tempFrom));

					String tempSubject = subject;
					tempSubject = replacePars(tempSubject, recPars);
					msg.setSubject(tempSubject);

					// A failure here logs an invalid header and sets exitCode to 1, but the
					// message is still built and sent with the headers added so far.
					try {
						// add headers to email
						StringTokenizer st = new StringTokenizer(headers, "^");

						while (st.hasMoreTokens()) {
							String line = st.nextToken();

							StringTokenizer st1 = new StringTokenizer(line, "=");

							// Each "^"-separated entry is split on "="; an entry with no "=" makes
							// the second nextToken throw, and "a=b=c" yields the value "b".
							String key = st1.nextToken();
							String value = st1.nextToken();

							key = replacePars(key, recPars);
							value = replacePars(value, recPars);

							msg.addHeader(key, value);

							String hMsg = Messages.getString("EmailCode.addHeadMsg") + key + ": " + value;

							logResponseData(hMsg);
						}
					} catch (Exception hex) {
						Log.debug(hex);
						exitCode = 1;

						String hErr = Messages.getString("EmailCode.invHeadMsg");

						logResponseData(hErr);
					}

					// add the body of the email
					MimeBodyPart mbp1 = new MimeBodyPart();

					String tempMessage = message;
					tempMessage = replacePars(tempMessage, recPars);

					mbp1.setText(tempMessage);

					Multipart Mmp = new MimeMultipart();
					Mmp.addBodyPart(mbp1);

					// add attachments, if any
					for (int j = 0; j < Attachments.size(); j++) {

						String attach = Attachments.get(j).toString();

						attach = replacePars(attach, recPars);

						File f = new File(attach);

						// The check runs on the substituted path, so "/data/%%1.pdf" with field 1
						// "Bob" must exist as "/data/Bob.pdf".
						if (!f.isFile()) {

							String err = Messages.getString("EmailCode.fileNotExistMsg") + attach;

							logResponseData(err);

							// a missing attachment aborts the whole task
							return 1;

						} else {
							String attmsg = Messages.getString("EmailCode.addAttMsg") + attach;

							logResponseData(attmsg);

							mbp1 = new MimeBodyPart();

							FileDataSource fds = new FileDataSource(attach);

							mbp1.setDataHandler(new DataHandler(fds));

							String filename = new File(attach).getName();

							// The attached file's name is passed through appendToFilename with the
							// append setting from parameter 6.
							filename = AppendFilenameCode.appendToFilename(filename, append);

							mbp1.setFileName(filename);

							Mmp.addBodyPart(mbp1);
						}
					}

					msg.setContent(Mmp);

					// Finally, set the sending date of our message and save
					// it.
					msg.setSentDate(new Date());
					msg.saveChanges();

					// Send it
					InternetAddress address = new InternetAddress(recipient);
					msg.setRecipient(Message.RecipientType.TO, address);

					try {
						Transport.send(msg);

						// The count is 1-based, so the first recipient is logged as 1.
						Log.log(Log.out, (Integer.toString(i + 1) + (Messages.getString("EmailBulkTask.recMsg")) + recipient
								+ Messages.getString("EmailBulkTask.fromMsg") + from));

						Log.log(taskLogFile, (Integer.toString(i + 1) + (Messages.getString("EmailBulkTask.recMsg")) + recipient
								+ Messages.getString("EmailBulkTask.fromMsg") + from));
						successEmail++;

						// Reached only after a successful send; failed sends go on to the next
						// recipient with no pause.
						Thread.sleep(delay * 1000);
					} catch (Exception e) {
						// Failures of one recipient are counted and logged while the loop goes on
						// to the next line.
						Log.debug(e);
						failEmail++;
						exitCode = 1;
						String r1 = Messages.getString("EmailBulkTask.recErrMsg") + " = " + recipient
								+ Messages.getString("EmailBulkTask.from2Msg") + from + Paths.line + e.getMessage();

						logResponseData(r1);

					}

				} catch (Exception mex) {
					Log.debug(mex); // for debugging only
					String error = header + mex.getLocalizedMessage();

					failEmail++;

					exitCode = 1;

					String r1 = Messages.getString("EmailBulkTask.recErrMsg") + " = " + recipient
							+ Messages.getString("EmailBulkTask.from2Msg") + from + Paths.line + error;

					logResponseData(r1);
				}
			}

			String er = Messages.getString("EmailBulkTask.succEmailMsg") + " = " + Integer.toString(successEmail);
			logResponseData(er);
			String er2 = Messages.getString("EmailBulkTask.failEmailMsg") + " = " + Integer.toString(failEmail);
			logResponseData(er2);

			String res = Messages.getString("EmailTask.finSendMsg");
			logResponseData(res);

			//Store the values of the successful/failed emails in a variable
			VariableUtilities.setDynamicVariable(taskTitle + "::Successful", Integer.toString(successEmail));
			VariableUtilities.setDynamicVariable(taskTitle + "::Failed", Integer.toString(failEmail));
			int totalEmails = failEmail + successEmail;
			VariableUtilities.setDynamicVariable(taskTitle + "::Total", Integer.toString(totalEmails));

		} catch (Exception mex) {
			Log.debug(mex); // for debugging only
			exitCode = 1;

			String error = header + mex.getLocalizedMessage();

			logResponseData(error);
		} finally {
			try {
				if (transport != null) {
					transport.close();
				}

			} catch (MessagingException e) {
				Log.debug(e);
			}
		}

		return exitCode;

	}

	/**
	 * Expects the title, recipient file, subject, attachments, message, profile, append mode,
	 * delay and headers at indexes 0 to 8; variables are resolved only in the recipient path,
	 * subject, attachments and message.
	 */
	int loadTaskData(String[] par) {
		String profile;
		String delayString;
		try {
			// load the values of the task from the parameters
			recipientFilePath = par[1];
			recipientFilePath = GetVariables.parseVariables(recipientFilePath);
			subject = par[2];
			subject = GetVariables.parseVariables(subject);
			String attach = par[3];
			attach = GetVariables.parseVariables(attach);
			Attachments = EmailTask.getAttachments(attach, taskLogFile);

			message = par[4];
			profile = par[5];
			append = par[6];
			delayString = par[7];
			headers = par[8];

			message = GetVariables.parseVariables(message);

			String lineSep = Paths.line;
			// "*EOL*" markers become the line separator from Paths, so a single-line parameter can
			// carry a multi-line body.
			message = UtilityMethods.replaceString(message, "*EOL*", lineSep);

			// A message starting with "$$$" is handed to EmailTask.parseMessageFile, and its
			// result becomes the body.
			if (message.startsWith("$$$")) {
				message = EmailTask.parseMessageFile(message, taskLogFile);
			}

			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);

			host = EmailCode.getProfileParameter(profile, "_host");

			// ensure that the host is not blank
			if (host.length() == 0) {
				String error = "Email server profile not found or host field not set for profile: " + profile;
				Log.log(Log.out, error);
				Log.log(taskLogFile, error);
				exitCode = 100;
				return exitCode;
			}

			port = EmailCode.getProfileParameter(profile, "_port");

			sender = props.getProperty(profile + "_senderName", "");

			senderEmail = props.getProperty(profile + "_senderEmail");

			authenticateType = EmailCode.getProfileParameter(profile, "_authenticateType");
			username = EmailCode.getProfileParameter(profile, "_username");
			password = EmailCode.getProfileParameter(profile, "_password");

			// Passwords stored with a "***" prefix are decoded first; others are used as given.
			if (password.startsWith("***")) {
				password = PasswordEncDec.decodePassword(password);
			}

			popHost = EmailCode.getProfileParameter(profile, "_popHostName");

			if (delayString.equals("")) {
				delayString = "5";
			}

			// A non-numeric delay throws here and reaches the outer catch, which returns 100.
			delay = Integer.parseInt(delayString);

			if (delay < 1) {
				delay = 5;
			}

			// read the recipients from the file and store in the Vector
			// list
			try {
				BufferedReader br = new BufferedReader(new FileReader(recipientFilePath));
				String line = "";

				pars = new Vector<ArrayList<?>>();

				while ((line = br.readLine()) != null) {
					// Lines are split on "^"; a line holding only whitespace is skipped, so it
					// counts neither as success nor failure.
					ArrayList<?> p = UtilityMethods.getTokens(line, "^");

					if (line.trim().length() == 0) {
						continue;
					}

					pars.add(p);
				}

				br.close();

			} catch (FileNotFoundException e) {

				logResponseData(e.getMessage());
				Log.debug(e); // for debugging only

				exitCode = 100;
				return exitCode;
			} catch (IOException e) {

				logResponseData(e.getMessage());
				Log.debug(e); // for debugging only
				exitCode = 100;

				return exitCode;
			}

			//successfully loaded the task data
			return 0;

		} catch (Exception e) {
			Log.debug(e); // for debugging only
			String error = header + e.getLocalizedMessage();

			logResponseData(error);
			exitCode = 100;

			return exitCode;
		}
	}

	String replacePars(String term, ArrayList<?> parms) {

		String parString = "";
		String replaceString = "";

		try {
			for (int i = 0; i < parms.size(); i++) {

				parString = "%%" + Integer.toString(i);

				replaceString = (parms.get(i)).toString();

				term = UtilityMethods.replaceString(term, parString, replaceString);
			}
		} catch (Exception e) {
			Log.debug(e);

			String er = Messages.getString("EmailBulkTask.failParseParMsg") + parString;
			logResponseData(er);
		}

		return term;
	}

	/**
	 * 
	 * Write the log data to the main log and, if set, the task log file
	 * 
	 */
	void logResponseData(String res) {
		Log.log(Log.out, res);

		if (taskLogFile != null) {
			Log.log(taskLogFile, res);

		}
	}
}
