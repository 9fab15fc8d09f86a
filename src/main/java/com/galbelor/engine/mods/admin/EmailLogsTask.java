/*
 * Emails a chosen set of the program's log files to a list of recipients, running as a thread. The
 * constructor only stores the parameter array. run passes it to emailLogsTask, which calls
 * loadData to fill the mail-server fields from the named profile, then builds the recipients,
 * message text and attachment paths and hands them all to EmailCode. The outcome is kept in the
 * public exitCode field, because run discards the returned value. It is logged to the general
 * output log and to a per-task log named after the task title.
 */
package com.galbelor.engine.mods.admin;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.mods.email.EmailCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.RecursiveList;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class EmailLogsTask extends Thread {
	String sm_Message;

	String username = "";
	String password = "";
	String authenticateType = "none";
	String sender = "";
	String host = "";
	String popHost = "";
	String port = "";
	String subject = "";
	String senderEmail = "";
	String message = "";
	String encoding = "";
	int numRecipients;
	File taskLogFile;
	String[] Recipient;
	String[] RecipType;
	String logFiles;
	String logRecipients;
	String headers = "";
	String[] par;
	/**
	 * Set to 0 after a successful send, to EmailCode's code on a failed send, to 1 on an
	 * exception, or to 100 when loadData cannot read the parameters or profile.
	 */
	public int exitCode = 0;

	@Override
	public void run() {
		emailLogsTask(par);
	}

	public EmailLogsTask(String[] par) {
		this.par = par;
	}

	int emailLogsTask(String[] par) {
		try {
			String taskType = Messages.getString("TaskTypes.EMAIL_LOGS");
			String taskTitle = par[0];
			String header = taskType + " - " + taskTitle + " - ";
			// This log sits in the folder that the "task" option attaches in full, so this task's
			// own log can be among the attachments.
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
			if (!loadData(par)) {
				return 1;
			}
			String ipAddress = "unknown";
			String ipName = "unknown";
			try {
				InetAddress myIp = InetAddress.getLocalHost();
				ipAddress = myIp.getHostAddress();
				ipName = myIp.getHostName();
			} catch (Exception e) {
				Log.debug(e);
			}
			String append = "AppendFilenameCode.APPEND_NONE";
			subject = Messages.getString("EmailLogsTask.logAttMsg");
			message = Messages.getString("EmailNotifyCode.ipMsg") + " = " + ipAddress + Paths.line
					+ Messages.getString("EmailNotifyCode.hostMsg") + " = " + ipName + Paths.line
					+ Messages.getString("EmailLogsTask.schAdmEmailMsg");
			// Recipients are split on commas only, so "one, two" keeps the leading space in the
			// second entry.
			StringTokenizer st = new StringTokenizer(logRecipients, ",");
			ArrayList<String> recipient = new ArrayList<String>();
			ArrayList<?> recipientType = new ArrayList<Object>();
			while (st.hasMoreTokens()) {
				recipient.add(st.nextToken());
			}
			ArrayList<String> attachments = new ArrayList<String>();
			String log = "";
			// Each log is selected by a substring test, not an exact token, and the four checks
			// are independent. For example, "output,task" attaches the output log plus every file
			// found under the task-log folder.
			if (logFiles.indexOf("output") > -1) {
				log = Paths.LOGS_FOLDER + File.separator + "outputLog.jsd";
				attachments.add(log);
			}
			if (logFiles.indexOf("activity") > -1) {
				log = Paths.LOGS_FOLDER + File.separator + "activityLog.jsd";
				attachments.add(log);
			}
			if (logFiles.indexOf("debug") > -1) {
				log = Paths.LOGS_FOLDER + File.separator + "debugLog.jsd";
				attachments.add(log);
			}
			if (logFiles.indexOf("task") > -1) {
				RecursiveList rl = new RecursiveList();
				rl.listFiles(new File(Paths.TASKLOGS_FOLDER));
				Vector<File> tasklogs = rl.getFileList();
				for (int i = 0; i < tasklogs.size(); i++) {
					attachments.add(tasklogs.get(i).getAbsolutePath());
				}
			}
			exitCode = new EmailCode().emailCode(recipient,

			recipientType, subject, message, attachments, append, headers, host, port,
					authenticateType, popHost, sender, senderEmail, username, password, encoding, false, taskLogFile);
			if (exitCode == 0) {
				sm_Message = header + Messages.getString("EmailLogsTask.finSendAdmEmailMsg");
				Log.log(Log.out, sm_Message);
				Log.log(taskLogFile, sm_Message);
			} else {
				sm_Message = header + "Failed to send Email";
				Log.log(Log.out, sm_Message);
				Log.log(taskLogFile, sm_Message);
			}
			return exitCode;
		} catch (Exception mex) {
			Log.debug(mex);
			exitCode = 1;
			String error = mex.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
			exitCode = 1;
			return 1;
		}
	} // end of emailLogsTask

	/**
	 * Reads par[1] as the comma-separated recipients, par[2] as the log selection and par[3] as
	 * the profile name. Any exception, including an array shorter than four entries, sets exitCode
	 * to 100 and returns false.
	 */
	boolean loadData(String[] par) {
		try {
			// Load recipients, log selection and email server profile parameters
			logRecipients = par[1];
			logFiles = par[2];
			String profile = par[3];
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			host = EmailCode.getProfileParameter(profile, "_host");
			port = EmailCode.getProfileParameter(profile, "_port");
			// The sender name and address come straight from the profiles file with defaults, the
			// name defaulting to the program name. All other settings go through
			// EmailCode.getProfileParameter.
			sender = props.getProperty(profile + "_senderName", Programs.getProgram());
			senderEmail = props.getProperty(profile + "_senderEmail", "donotreply@localhost.com");
			authenticateType = EmailCode.getProfileParameter(profile, "_authenticateType");
			username = EmailCode.getProfileParameter(profile, "_username");
			password = EmailCode.getProfileParameter(profile, "_password");
			// A stored password beginning with "***" is passed to PasswordEncDec.decodePassword.
			// Any other value is used as stored.
			if (password.startsWith("***")) {
				password = PasswordEncDec.decodePassword(password);
			}
			encoding = EmailCode.getProfileParameter(profile, "_encoding");
			popHost = EmailCode.getProfileParameter(profile, "_popHostName");
			return true;
		} catch (Exception e) {
			Log.debug(e);
			exitCode = 100;
			return false;
		}
	}
} // end of EmailLogsTask class
