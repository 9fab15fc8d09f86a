/*
 * Decides, after a task finishes, whether an email notification profile applies, and sends one if
 * so. emailNotify reads every profile name from the notification profiles file and orders the
 * names by their priority setting. It then walks them until it finds the first enabled profile
 * whose task list and exit-code test both pass; satisfyTaskCrit and satisfyExitCodeCrit supply
 * those two tests. sendEmail then rereads that profile plus the email server profile it names,
 * builds the subject, body, recipients and log attachments, and hands them to EmailCode. Each
 * profile's settings are stored as properties keyed by the profile name plus one of the suffix
 * constants below.
 */
package com.galbelor.engine.mods.email;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class EmailNotifyCode
{

	// key for last profile
	final public static String lastProfileKey = "last_profile";

	// key for profile
	final public static String profileKey = "profile_";

	// Email Notification fields
	final public static String enableNotifyKey = "_enableNotify";
	/**
	 * Suffixes are appended to a profile name to form its setting keys, so a profile called
	 * Nightly keeps its exit-code operator under "Nightly_comparisonCrit" and its operand under
	 * "Nightly_comparisonVal".
	 */
	final public static String comparisonCritKey = "_comparisonCrit";
	final public static String comparisonValKey = "_comparisonVal";
	final public static String taskListKey = "_taskList";
	final public static String logListKey = "_logList";

	// Email fields
	final public static String recipientsKey = "_recipients";
	final public static String subjectKey = "_subject";
	final public static String messageKey = "_message";
	final public static String headersKey = "_headers";
	final public static String priorityKey = "_priority";
	final public static String htmlMessageKey = "_useHtml";
	/**
	 * Names the email server profile whose _host, _port, credential and sender entries sendEmail
	 * looks up in the server profiles file.
	 */
	final public static String emailServerProfileKey = "_emailServerProfile";

	/****************************************************************
	 * Checks whether email needs to be sent and calls the sendEmail method
	 * if the criteria are met.
	 *************************************************************/

	public synchronized static int emailNotify(String taskType, String taskTitle, int exitCode)
	{
		// These four working values are overwritten for each enabled profile in the loop below.
		String enableNotifyValue = "";
		String taskListValue = "";
		String comparisonCritValue = "";
		String comparisonValValue = "";

		// Any exception here, including a missing file or a non-numeric priority thrown from the
		// sort, is caught below and yields 1; every other path returns 0, whether or not an email
		// went out.
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);
			Vector<String> profileList = new Vector<String>();
			Enumeration<?> propertyNames = props.propertyNames();
			while (propertyNames.hasMoreElements())
			{
				String key = (String) propertyNames.nextElement();
				if (key.startsWith(EmailNotifyCode.profileKey))
				{
					String profile = props.getProperty(key);
					profileList.add(profile);
				}
			}

			// Sorts ascending by the profile's _priority value, which defaults to 1, so lower
			// numbers are tried first: with A at 2 and B at 1, B is checked before A and wins if
			// both match. Ties keep the order in which the names were collected, because
			// Arrays.sort on objects is stable.
			Object[] list = profileList.toArray();
			Arrays.sort(list, new Comparator<Object>()
			{
				public int compare(Object o1, Object o2)
				{
					Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);
					String priority1 = props.getProperty(((String)o1) + EmailNotifyCode.priorityKey, "1");
					String priority2 = props.getProperty(((String)o2) + EmailNotifyCode.priorityKey, "1");
					// Subtraction yields the negative, zero or positive result that Comparator
					// requires.
					return Integer.parseInt(priority1)-Integer.parseInt(priority2);
			   }
			});

			for (int i=0; i<list.length; i++)
			{
				// Only the exact string "true" enables a profile; a missing key defaults to
				// "false" and the profile is skipped.
				enableNotifyValue = props.getProperty(list[i].toString() + EmailNotifyCode.enableNotifyKey, "false");
				if ( enableNotifyValue.equals("true") )
				{
					// check if the task title and exit code being that caused by this profile.
					taskListValue = props.getProperty(list[i].toString() + EmailNotifyCode.taskListKey, "All_Tasks");
					// These defaults make a profile with no task or exit-code settings fire for
					// every task whose exit code is above 0.
					comparisonCritValue = props.getProperty(list[i].toString() + EmailNotifyCode.comparisonCritKey, ">");
					comparisonValValue = props.getProperty(list[i].toString() + EmailNotifyCode.comparisonValKey, "0");

					// Both tests must pass, and the return right after sendEmail means at most one
					// profile sends per call: the first match in priority order.
					if ( satisfyTaskCrit(taskTitle, taskListValue) && satisfyExitCodeCrit(exitCode, comparisonCritValue, comparisonValValue) )
					{ // got the winner, now we send the email notification.
						Log.log(Log.out, Messages.getString("EmailNotifyCode.notSatisfiedMsg") + " = " + list[i]);
						Log.log(Log.act, Messages.getString("EmailNotifyCode.notSatisfiedMsg") + " = " + list[i]);
						// sendEmail's boolean result is not checked, so a failed send still
						// returns 0 here.
						sendEmail(list[i].toString(), exitCode, taskTitle, taskType);
						return 0;
					} // if(satisfiedTaskCrit..)
				} // if(enableNotifyValue)
			} // for i

		}
		catch (Exception e)
		{
			Log.debug(e);
			return 1;
		}
		return 0;
	} // emailNotify

	/****************************************************************
	 * Checks whether the taskTitleValue satisfies the task criteria or not.
	 *************************************************************/

	public static boolean satisfyTaskCrit(String taskTitle, String taskListValue)
	{
		try
		{
			// taskListValue is a comma-separated list whose tokens are compared exactly and
			// untrimmed, so "Backup, Nightly" matches a task titled "Backup" but not one titled
			// "Nightly". Any token equal to All_Tasks matches every title. An empty list has no
			// tokens and returns false, and a null list throws, which the catch also turns into
			// false.
			StringTokenizer st = new StringTokenizer(taskListValue, ",");
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				if ((token.equals(taskTitle)) || (token.equals("All_Tasks")))
					return true;
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
		return false;
	}

	/****************************************************************
	 * Checks whether the exit code value met the criteria.
	 *************************************************************/

	static boolean satisfyExitCodeCrit(int exitCode, String comparisonCrit, String comparisonValue)
	{
		try
		{
			// A non-numeric comparison value throws here and the method returns false; an operator
			// other than =, >, < or != matches nothing. Example: operator ">" with value "0"
			// passes exit code 2 but not exit code 0.
			int valueSet = Integer.parseInt(comparisonValue);
			if ((comparisonCrit.equals("=")) && (exitCode == valueSet))
				return true;

			else if (comparisonCrit.equals(">") && (exitCode > valueSet))
				return true;

			else if (comparisonCrit.equals("<") && (exitCode < valueSet))
				return true;

			else if (comparisonCrit.equals("!=") && (exitCode != valueSet))
				return true;

		}
		catch (Exception e)
		{
			Log.debug(e);
		}
		return false;

	} // satisfyExitCodeCrit

	/****************************************************************
	 * Sends an email.
	 *************************************************************/

	static boolean sendEmail(String profile, int exitCode, String taskTitle, String taskType)
	{
		try
		{
			// Missing profile keys come back null. A null subject, message, recipients, logList or
			// password then throws on its first method call, and the outer catch turns that into
			// false.
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);
			String logList = props.getProperty(profile + EmailNotifyCode.logListKey);
			String recipients = props.getProperty(profile + EmailNotifyCode.recipientsKey);
			String subject = props.getProperty(profile + EmailNotifyCode.subjectKey);
			String headers = props.getProperty(profile + EmailNotifyCode.headersKey);
			String append = "AppendFilenameCode.APPEND_NONE";
			String message = props.getProperty(profile + EmailNotifyCode.messageKey);
			String temp = props.getProperty(profile + EmailNotifyCode.htmlMessageKey, "false");
			boolean htmlMessage = false;
			if ( temp.equals("true") )
				htmlMessage = true;
			String serverProfile = props.getProperty(profile + EmailNotifyCode.emailServerProfileKey);

			// props is reused for the server profiles file, so every later lookup is keyed by the
			// server profile name, not the notification profile name.
			props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			String host = props.getProperty(serverProfile + "_host");
			String port = props.getProperty(serverProfile + "_port");
			String username = props.getProperty(serverProfile + "_username");
			String password = props.getProperty(serverProfile + "_password");
			// A stored password beginning with *** is decoded by PasswordEncDec; any other value
			// is used as written.
			if ( password.startsWith("***") )
				password = PasswordEncDec.decodePassword(password);
			String authenticateType = props.getProperty(serverProfile + "_authenticateType");
			String popHost = props.getProperty(serverProfile + "_popHostName");
			String senderName = props.getProperty(serverProfile + "_senderName");
			String senderEmail = props.getProperty(serverProfile + "_senderEmail");
			String encoding = props.getProperty(serverProfile + "_encoding", "");

			String ipAddress = "unknown";
			String ipName = "unknown";

			// A failed local address lookup only leaves both fields at "unknown"; it does not stop
			// the email.
			try
			{
				InetAddress myIp = InetAddress.getLocalHost();
				ipAddress = myIp.getHostAddress();
				ipName = myIp.getHostName();
			}
			catch (Exception e)
			{
				Log.debug(e);
			}

			// Configure the subject and message
			if (subject.startsWith("[DEFAULT]"))
				subject = Messages.getString("EmailNotifyCode.taskNotSubject");
			else
			{
				// parse variables in the subject field
				subject = UtilityMethods.replaceString(subject, "Task_Title", taskTitle);
				subject = UtilityMethods.replaceString(subject, "Task_Type", taskType);
				subject = UtilityMethods.replaceString(subject, "Exit_Code", Integer.toString(exitCode));
				// Fixed placeholders are replaced before GetVariables.parseVariables runs. For
				// example, subject "Task_Title failed with Exit_Code" for task Backup and exit
				// code 3 becomes "Backup failed with 3" before the general variable parsing.
				subject = GetVariables.parseVariables(subject);
			}

			// A message starting with [DEFAULT] is replaced by a fixed five-line body listing the
			// IP address, host name, task type, task title and exit code, with the lines joined by
			// Paths.line.
			if (message.startsWith("[DEFAULT]"))
			{
				message = Messages.getString("EmailNotifyCode.ipMsg") + " = " + ipAddress + Paths.line
					    + Messages.getString("EmailNotifyCode.hostMsg") + " = " + ipName + Paths.line
					    + Messages.getString("EmailNotifyCode.taskTypeMsg") + " = " + taskType + Paths.line
					    + Messages.getString("EmailNotifyCode.taskTitleMsg") + " = " + taskTitle + Paths.line
					    + Messages.getString("Task.exiCodMsg") + " = " + Integer.toString(exitCode);
			}
			else
			{
				// parse variables in the message field
				message = UtilityMethods.replaceString(message, "Task_Title", taskTitle);
				message = UtilityMethods.replaceString(message, "Task_Type", taskType);
				message = UtilityMethods.replaceString(message, "Exit_Code", Integer.toString(exitCode));
				message = GetVariables.parseVariables(message);
			} // else

			// Parse the recipients list
			StringTokenizer st = new StringTokenizer(recipients, ",");
			// Recipients are split on commas only, without trimming, and the type list passed to
			// EmailCode stays empty.
			ArrayList<String> recipient = new ArrayList<String>();
			ArrayList<?> recipientType = new ArrayList<Object>(); // not used here, just passed into the emailCode.

			while (st.hasMoreTokens())
				recipient.add(st.nextToken());

			// Configure all the logs that will be included in the attachment.
			ArrayList<String> attachments = new ArrayList<String>();

			// logList is searched by substring, so a value such as "output,task" attaches the
			// output log and a copy of the task log; a value containing none of the four words
			// adds no attachments.
			if (logList.indexOf("output") > -1)
				attachments.add(Paths.LOGS_FOLDER + File.separator + "outputLog.jsd");
			if (logList.indexOf("activity") > -1)
				attachments.add(Paths.LOGS_FOLDER + File.separator + "activityLog.jsd");
			if (logList.indexOf("debug") > -1)
				attachments.add(Paths.LOGS_FOLDER + File.separator + "debugLog.jsd");
			if (logList.indexOf("task") > -1 )
			{
				// The task log is copied into the temp folder with a .txt suffix, and that copy,
				// not the original, is attached.
				CopyFile cf = new CopyFile();
				cf.copyFile(Paths.TASKLOGS_FOLDER + File.separator + taskTitle, Paths.TEMP_FOLDER + File.separator + taskTitle + ".txt", null);
				attachments.add(Paths.TEMP_FOLDER + File.separator + taskTitle + ".txt");
			}

			EmailCode ec = new EmailCode();
			int returnValue = ec.emailCode(recipient, recipientType, subject, message, attachments, append, headers, host, port, authenticateType, popHost, senderName, senderEmail, username, password, encoding, htmlMessage, null);
			// Only a zero return from EmailCode is logged as success. A nonzero return still
			// leaves this method returning true, because false is returned only when an exception
			// occurs.
			if ( returnValue == 0 )
			{
				String sm_Message = Messages.getString("EmailNotifyCode.finSendNotMsg") + " = " + taskTitle;
				Log.log(Log.out, sm_Message);
				Log.log(Log.act, sm_Message);
			} // if
		}
		catch (Exception e)
		{
			Log.debug(e);
			return false;
		}
		return true;
	}

}
