/*
 * Decides after a task finishes whether to send a notification email, based on the notify profiles
 * in the email notify profiles file. emailNotify sorts the profiles by priority and, for the first
 * enabled profile whose task list and exit-code rule both match, calls sendEmail. sendEmail then
 * builds the subject, body, recipient list and log attachments, takes host and login details from
 * the linked server profile, and passes everything to EmailCode.emailCode.
 */
package com.galbelor.engine.mods.email;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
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

/**
 * This class will retrieve properties from the Email Notify Profiles and then determine to 
 * send emails or not.
 * 
 */
public class EmailNotifyCode
{

	/**
	 * Returns 1 only when an exception escapes the loop; for example, a listed profile with no
	 * _enableNotify property throws a NullPointerException. Otherwise it returns 0, whether or not
	 * a profile matched or the mail went out.
	 */
	public static synchronized int emailNotify(String taskType, String taskTitle, int exitCode)
	{

		String enableNotifyValue = "";
		String taskListValue = "";
		String comparisonCritValue = "";
		String comparisonValValue = "";
		try
		{

			// load properties for Email Notify Profiles
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);

			// get email notify profile list
			Vector profileList = new Vector();
			Enumeration names = props.propertyNames();
			while (names.hasMoreElements())
			{
				// The value of each "profile_" key is the profile name that prefixes the profile's
				// other properties; the rest of the key is not used.
				String key = (String) names.nextElement();
				if (key.startsWith("profile_"))
				{
					String profile = props.getProperty(key);
					profileList.add(profile);
				}
			}

			// Sort list based on priority
			Object[] list = profileList.toArray();
			Arrays.sort(list, new Comparator()
			{
				// Sorts by ascending numeric priority, and a missing priority counts as 1. For
				// example, "2" against "10" gives -8, so priority 2 comes first. The properties
				// file is reloaded on every comparison, and a non-numeric priority throws out of
				// the sort, which makes emailNotify return 1.
				public int compare(Object o1, Object o2)
				{
					Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);
					String priority1 = props.getProperty(((String) o1) + "_priority", "1");
					String priority2 = props.getProperty(((String) o2) + "_priority", "1");
					int result = Integer.parseInt(priority1) - Integer.parseInt(priority2);
					return (result);
				}
			});

			// loop thru each profile
			for (int i = 0; i < list.length; i++)
			{
				enableNotifyValue = props.getProperty(list[i].toString() + "_enableNotify");
				// if the enableNotify property is "true" then continue to check other settings
				if (enableNotifyValue.equals("true"))
				{
					// check if the taskList matches the current taskTitle
					taskListValue = props.getProperty(list[i].toString() + "_taskList");
					comparisonCritValue = props.getProperty(list[i].toString() + "_comparisonCrit");
					comparisonValValue = props.getProperty(list[i].toString() + "_comparisonVal");
					// if all conditions are satisfied, then send email
					if (satisfyTaskCrit(taskTitle, taskListValue) && satisfyExitCodeCrit(exitCode, comparisonCritValue, comparisonValValue))
					{
						String sm_Message = Messages.getString("EmailNotifyCode.notSatisfiedMsg") + " = " + list[i];
						Log.log(Log.out, sm_Message);
						sendEmail(list[i].toString(), exitCode, taskTitle, taskType);
						// Only the first matching profile in priority order sends mail;
						// lower-priority profiles are not checked even if they would also match.
						break;
					}
				}
			}

		}
		catch (Exception e)
		{
			Log.debug(e);
			return 1;
		}
		return 0;
	}

	/**
	 * taskListValue is a comma-separated list of titles, and the token "All_Tasks" matches any
	 * title. "Backup,Sync" matches "Sync", but "Backup, Sync" does not, because tokens are not
	 * trimmed. A null list throws inside the try and yields false.
	 */
	public static boolean satisfyTaskCrit(String taskTitle, String taskListValue)
	{
		try
		{
			StringTokenizer st = new StringTokenizer(taskListValue, ",");
			String token;
			while (st.hasMoreTokens())
			{
				token = st.nextToken();
				if (token.equals(taskTitle) || token.equals("All_Tasks"))
				{
					return (true);
				}
			}
			return (false);
		}
		catch (Exception e)
		{
			Log.debug(e);
			return (false);
		}
	}

	/**
	 * For example, crit ">" with value "0" and exitCode 2 gives true. An operator other than "=",
	 * ">", "<" or "!=" gives false, and a non-numeric or null value is caught and gives false.
	 */
	static boolean satisfyExitCodeCrit(int exitCode, String comparisonCrit, String comparisonValue)
	{
		try
		{
			int valueSet = Integer.parseInt(comparisonValue);
			if (comparisonCrit.equals("="))
			{
				if (exitCode == valueSet) return (true);
			}
			else if (comparisonCrit.equals(">"))
			{
				if (exitCode > valueSet) return (true);
			}
			else if (comparisonCrit.equals("<"))
			{
				if (exitCode < valueSet) return (true);
			}
			else if (comparisonCrit.equals("!="))
			{
				if (exitCode != valueSet) return (true);
			}

			return (false);
		}
		catch (Exception e)
		{
			Log.debug(e);
			return (false);
		}
	}

	static boolean sendEmail(String profile, int exitCode, String taskTitle, String taskType)
	{
		try
		{

			// The content comes from the notify profile. Its _emailServerProfile value then names
			// the keys read from the server profiles file for host, port, login and sender.
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);

			String logList = props.getProperty(profile + "_logList");
			String recipients = props.getProperty(profile + "_recipients");
			String subject = props.getProperty(profile + "_subject");
			String headers = props.getProperty(profile + "_headers");
			String append = "AppendFilenameCode.APPEND_NONE";
			String message = props.getProperty(profile + "_message");
			String serverProfile = props.getProperty(profile + "_emailServerProfile");

			props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);

			String host = props.getProperty(serverProfile + "_host");
			String port = props.getProperty(serverProfile + "_port");
			String username = props.getProperty(serverProfile + "_username");
			String password = props.getProperty(serverProfile + "_password");
			// A stored password beginning with "***" is decoded; any other value is used as it
			// stands. A missing password property throws and makes sendEmail return false.
			if (password.startsWith("***"))
			{
				password = PasswordEncDec.decodePassword(password);
			}
			String authenticateType = props.getProperty(serverProfile + "_authenticateType");
			String popHost = props.getProperty(serverProfile + "_popHostName");
			String senderName = props.getProperty(serverProfile + "_senderName");
			String senderEmail = props.getProperty(serverProfile + "_senderEmail");

			// get IP address and host name
			String ipAddress = "unknown";
			String ipName = "unknown";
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

			// check subject for [DEFAULT] and create subject
			if (subject.startsWith("[DEFAULT]"))
			{
				subject = Messages.getString("EmailNotifyCode.taskNotSubject");
			}
			else
			{
				// replace Task_Title, Task_Type, Exit_Code and then replace variables
				subject = UtilityMethods.replaceString(subject, "Task_Title", taskTitle);
				subject = UtilityMethods.replaceString(subject, "Task_Type", taskType);
				subject = UtilityMethods.replaceString(subject, "Exit_Code", Integer.toString(exitCode));
				subject = GetVariables.parseVariables(subject);
			}

			// check message for [DEFAULT] and create message
			if (message.startsWith("[DEFAULT]"))
			{
				// The default body has five "label = value" lines joined by Paths.line: IP
				// address, host name, task type, task title and exit code.
				message = Messages.getString("EmailNotifyCode.ipMsg") + " = " + ipAddress + Paths.line + Messages.getString("EmailNotifyCode.hostMsg") + " = " + ipName
						+ Paths.line + Messages.getString("EmailNotifyCode.taskTypeMsg") + " = " + taskType + Paths.line + Messages.getString("EmailNotifyCode.taskTitleMsg")
						+ " = " + taskTitle + Paths.line + Messages.getString("Task.exiCodMsg") + " = " + Integer.toString(exitCode);
			}
			else
			{
				message = UtilityMethods.replaceString(message, "Task_Title", taskTitle);
				message = UtilityMethods.replaceString(message, "Task_Type", taskType);
				message = UtilityMethods.replaceString(message, "Exit_Code", Integer.toString(exitCode));
				message = GetVariables.parseVariables(message);
			}

			// create StringTokenizer for recipients
			StringTokenizer st = new StringTokenizer(recipients, ",");

			ArrayList recipient = new ArrayList();
			// recipientType is left empty, so EmailCode pads it and every recipient is sent as
			// "To:". Recipient tokens are not trimmed.
			ArrayList recipientType = new ArrayList();
			while (st.hasMoreTokens())
			{
				recipient.add(st.nextToken());
			}

			// create an array of attachments based on logList
			ArrayList attachments = new ArrayList();
			// These are substring checks. For example, a logList of "output,task" attaches the
			// output log and the task's own log, which is found under TASKLOGS_FOLDER by the task
			// title.
			if (logList.indexOf("output") > -1)
			{
				attachments.add(Paths.LOGS_FOLDER + File.separator + "outputLog.jsd");
			}
			if (logList.indexOf("activity") > -1)
			{
				attachments.add(Paths.LOGS_FOLDER + File.separator + "activityLog.jsd");
			}
			if (logList.indexOf("debug") > -1)
			{
				attachments.add(Paths.LOGS_FOLDER + File.separator + "debugLog.jsd");
			}
			if (logList.indexOf("task") > -1)
			{
				attachments.add(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
			}

			// send email code
			int returnValue = EmailCode.emailCode(recipient, recipientType, subject, message, attachments, append, headers, host, port, authenticateType, popHost, senderName,
					senderEmail, username, password, null);

			if (returnValue == 0)
			{
				String sm_Message = Messages.getString("EmailNotifyCode.finSendNotMsg") + " = " + taskTitle;
				Log.log(Log.out, sm_Message);
			}

			// Returns true even when emailCode returned 1; in that case the success message is
			// simply not logged.
			return (true);
		}
		catch (Exception e)
		{
			Log.debug(e);
			return (false);
		}
	}
}
