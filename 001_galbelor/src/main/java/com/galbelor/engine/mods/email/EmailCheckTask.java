/*
 * Runs one mail-check task on its own thread. It reads the task parameters from a string array,
 * connects through EmailCheckCode, selects messages by one or two conditions, saves them to a
 * directory and can delete them afterwards. Results are published as dynamic variables named
 * taskTitle::..., holding counts, current IDs, Subject and From, and are logged both to the main
 * log and to a per-task log file. The outcome is left in exitCode: 100 bad parameters, 2
 * connection failure, 3 folder failure, 4 fetch failure, 1 other exception, 0 nothing processed,
 * -100 at least one message processed.
 */
package com.galbelor.engine.mods.email;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

public class EmailCheckTask extends Thread
{
	String header;
	
	String taskTitle;
	String taskType;

	String combine, dir, append;
	String parm1, parm2, crit1, crit2;
	String value1, value2;

    String protocol, host, port, user, password;
	File taskLogFile;

	int taskGlobal;

	Folder folder;
	Store store;
	Message msgs[];
	ArrayList condition1, condition2, downloadList;

	boolean deleteMsg;

	String[] par;
	
	public int exitCode = 0;

	public static String popUsername;
	public static String popPassword;
	public static String popServer;
	public static String popPort;
	public static String popType;

	/**
	 * Running attachment counter, reset to 0 before each download loop and incremented by
	 * EmailCheckCode.dumpPart.
	 */
	public static int currentAttachmentId;
	
	/**
	 * Thread entry point; the return value is discarded, so callers read exitCode instead.
	 */
	public void run()
	{
		emailCheckTask(par);
	}	

	public EmailCheckTask(String[] par)
	{
		this.par = par;
	}	

	int emailCheckTask(String[] par)
	{
		exitCode = 0;
		
		deleteMsg = false;
		
		taskType = Messages.getString("TaskTypes.EMAIL_CHECK");
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";

		// Per-task log file named after the title, written by logResponseData.
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		
		// loadTaskData returns only 0 or 100, and only 100 aborts the task.
		if ((exitCode = loadTaskData(par)) == 100) 
		{
			return exitCode; 
		}

		exitCode = getMessages();
		
		return exitCode;
	}

	int getMessages()
	{
		exitCode = 0;
		
		// Clears stale Subject and From entries, then resets each published variable, so an empty
		// or failed run leaves zeros and blanks instead of earlier values.
		cleanUpArrayVariables();
		
		VariableUtilities.setDynamicVariable(taskTitle + "::" + "PassCrit1", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::" + "PassCrit2", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::" + "Messages", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::" + "Subject", "");
		VariableUtilities.setDynamicVariable(taskTitle + "::" + "From", "");
		VariableUtilities.setDynamicVariable(taskTitle + "::" + "CurrentMessageID", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::" + "CurrentAttachmentID", "0");
		
		try
		{
	        // The constructor only fills EmailCheckCode's static connection fields. The protocol
	        // is lower-cased for Session.getStore, e.g. "POP3" becomes "pop3".
	        new EmailCheckCode(protocol.toLowerCase(), host, port, user, password);
			if (EmailCheckCode.connectToStore())
			{
				store = EmailCheckCode.getStore();
				folder = EmailCheckCode.getFolder(store);
				if (folder == null)
				{
					exitCode = 3;
					logResponseData(EmailCheckCode.outputMessage);
					if (store != null) store.close();
					return exitCode;
				}
		        if (EmailCheckCode.getMessageCount(folder) == 0)
		        {
					logResponseData(Messages.getString("EmailCheckTask.NoMessagesMsg"));
					if (store != null) store.close();
					exitCode = 0;
					return exitCode;
		        }
				logResponseData(Messages.getString("EmailCheckTask.totMessagesMsg") + " = " + EmailCheckCode.getMessageCount(folder));
	
				// get messages to download
				msgs = EmailCheckCode.getAllMessages(folder);
				if (msgs == null)
				{
					exitCode = 4;
					logResponseData(EmailCheckCode.outputMessage);
					return exitCode;
				}

				condition1 = EmailCheckCode.getConditionMessages(msgs, parm1, value1, crit1);
				// An empty second value disables the second condition: condition2 stays null, and
				// messagesToDownload returns condition1 alone.
				if (!value2.equals(""))
				{
					condition2 = EmailCheckCode.getConditionMessages(msgs, parm2, value2, crit2);
				}
				
				if (condition1 != null)
				{
					logResponseData(Messages.getString("EmailCheckTask.firstCondMsg") + " = " + condition1.size());
				}
				
				if (condition2 != null)
				{
					logResponseData(Messages.getString("EmailCheckTask.secCondMsg") + " = " + condition2.size());
				}
				
				downloadList = EmailCheckCode.messagesToDownload(condition1, condition2, combine);
				
				if (downloadList != null)
				{
					logResponseData(Messages.getString("EmailCheckTask.messDownMsg") + " = " + downloadList.size());
				}
				else
				{
					logResponseData(Messages.getString("EmailCheckTask.noMessMsg"));
				}

				if (condition1 != null)
				{
					VariableUtilities.setDynamicVariable(taskTitle + "::" + "PassCrit1", Integer.toString(condition1.size()));
				}
				if (condition2 != null)
				{
					VariableUtilities.setDynamicVariable(taskTitle + "::" + "PassCrit2", Integer.toString(condition2.size()));
				}
				if (downloadList != null)
				{
					VariableUtilities.setDynamicVariable(taskTitle + "::" + "Messages", Integer.toString(downloadList.size()));
				}
				
				// download messages
				currentAttachmentId = 0;
				
				for (int i = 0; downloadList != null && i < downloadList.size(); i++)
				{
					VariableUtilities.setDynamicVariable(taskTitle + "::" + "CurrentMessageID", Integer.toString(i));
					
					// Download-list entries are index strings into msgs. The title becomes e.g.
					// "Task_0_" for the first message, so each message gets its own header file.
					int j = Integer.parseInt(downloadList.get(i).toString());
					String title = taskTitle.concat("_" + Integer.toString(i) + "_");
	                EmailCheckCode.downloadMessage(msgs[j], dir, title, append, taskTitle);
	                
	                // check deleteMsg
	                if (deleteMsg)
	                {
	                    // Flagging only marks the message; it is removed when the folder is closed
	                    // with expunge below.
	                    msgs[j].setFlag(Flags.Flag.DELETED, true);
	                }
					
	    			VariableUtilities.setDynamicVariable(taskTitle + "::" + "Subject", msgs[j].getSubject());
					VariableUtilities.setDynamicVariable(taskTitle + "::" + "Subject" + Integer.toString(i), msgs[j].getSubject());
					Address[] a;                
					if ((a= msgs[j].getFrom()) != null)
					{
						// Only the first From address is published.
						VariableUtilities.setDynamicVariable(taskTitle + "::" + "From", a[0].toString());
						VariableUtilities.setDynamicVariable(taskTitle + "::" + "From" + Integer.toString(i), a[0].toString());
					}
					
					// -100 marks that at least one message went through the loop, whether or not
					// downloadMessage succeeded.
					exitCode = -100;
				}

                if (deleteMsg)
                {
                    // close(true) expunges the messages flagged DELETED above; close(false) leaves
                    // the mailbox unchanged.
                    if (folder != null) folder.close(true);
                }
                else
                {
                    if (folder != null) folder.close(false);
                }
                if (store != null) store.close();
				return exitCode;
			}
			else
			{
				exitCode = 2;
				logResponseData(EmailCheckCode.outputMessage);
				return exitCode;
			}
        } 
		catch (MessagingException e) 
		{
        	// outputMessage may still hold text from an earlier failure here, because this
        	// exception need not have set it.
        	logResponseData(EmailCheckCode.outputMessage);
			Log.debug(e);
			return 1;
		}
        catch (Exception e) 
        {
        	logResponseData(EmailCheckCode.outputMessage);
			Log.debug(e);
			return 1;
        }
	}

	private void cleanUpArrayVariables()
	{
		// Removes every key containing Subject or From from the task's variables file and saves
		// the file back, which also covers numbered keys such as Subject3.
		String path = Paths.VARIABLES_FOLDER + File.separator + taskTitle;
		Properties props = UtilityMethods.loadProperties(path);
		
		Enumeration enumer = props.propertyNames();
		while (enumer.hasMoreElements())
		{
			String key = (String)enumer.nextElement();
			if (key.indexOf("Subject") > -1)
			{
				props.remove(key);
			}
			if (key.indexOf("From") > -1)
			{
				props.remove(key);
			}
		}
		
		UtilityMethods.saveProperties(props, path, "TaskVariables");
	}
	
	/**
	 * Maps par positions: 1–3 are the first condition (parm, crit, value) and 4–6 the second. Then
	 * come 7 combine mode, 8 target dir, 9 filename suffix, 10–14 protocol, host, port, user and
	 * password, and 15 the delete flag. A shorter array throws, and 100 is returned.
	 */
	int loadTaskData(String[] par)
	{
		try
	    {
			parm1 = par[1];
			crit1 = par[2];
			value1 = par[3];
			parm2 = par[4];
			crit2 = par[5];
			value2 = par[6];
			combine = par[7];
			dir = par[8];
			append = par[9];
			protocol = par[10];
			host = par[11];
			port = par[12];
			user = par[13];
			password = par[14];
			// A password starting with *** is decoded before use; any other password is used as
			// given.
			if (password.startsWith("***")) 
			{
				password = PasswordEncDec.decodePassword(password);
			}
			// Any text other than "true", in any letter case, gives false.
			deleteMsg = (new Boolean(par[15])).booleanValue();
	    } 
	    catch (Exception e) {
			Log.debug(e);
			return 100;
	    } 
	    
		return 0;
	}
	
	void logResponseData(String message)
	{
    	// Each message goes to both the main log and the task's own log file.
    	Log.log(Log.out, message);
    	Log.log(taskLogFile, message);
	}
	
}
