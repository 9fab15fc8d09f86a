package com.galbelor.engine.mods.email;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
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

/**
 * This class checks a Pop, IMAP or IMAP Secure server for messages dependant on criteria. 
 * Then downloads all matching messages and all attachments.
 * 
 */
public class EmailCheckTask extends Thread {

	// Task specific data
	String header, taskTitle, taskType, combine, dir, append;
	String parm1, parm2, crit1, crit2, value1, value2;
	String protocol, host, port, user, password, ssl;
	File  taskLogFile;
	int taskGlobal;
	// Email specific data
	Folder folder;
	Store store;
	Message[] msgs = null;
	ArrayList<?> condition1;
	ArrayList<?> condition2;
	ArrayList<?> downloadList;
	boolean deleteMsg;
	String par[];

	public int exitCode = 0;
	public static String popPassword,popUsername,popType="POP3",popPort="110",popServer,usingSSL;
	public static int currentAttachmentId;
	private TaskStopper taskStopper;

	public void run() {
		emailCheckTask(par);
	}

	//  Constructor
	public EmailCheckTask(String[] par, TaskStopper stopper) {
		this.par = par;
		taskStopper = stopper;
	}

	//********************************************************************************************************
	//*  All of the email checking and firing processing for this task is done here
	//*
	//********************************************************************************************************
	int emailCheckTask(String[] par) {

		//	Initialize all variables
		exitCode = 0;
		deleteMsg = false;
		taskType = Messages.getString("TaskTypes.EMAIL_CHECK");
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		// Load task data
		if ((exitCode = loadTaskData(par)) == 100) return exitCode;

		// Get a list of messages that meet the criteria set and download those messages
		if((exitCode=getMessages())>0){
			return exitCode;
		}
		return exitCode;
	}

	//	Get messages and download them
	int getMessages(){
		exitCode = 0;

		// Clean up variables
		cleanUpArrayVariables();

		// Reset Pass criteria and Messages variables
		VariableUtilities.setDynamicVariable(taskTitle + "::PassCrit1", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::PassCrit2", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::Messages", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::Subject", "");
		VariableUtilities.setDynamicVariable(taskTitle + "::From", "");
		VariableUtilities.setDynamicVariable(taskTitle + "::CurrentMessageID", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::CurrentAttachmentID", "0");

		try {

			// Create the Code class for this check and connect to email store
			EmailCheckCode emailCheckCode = new EmailCheckCode(protocol.toLowerCase(), ssl, host, port, user, password);
			if(emailCheckCode.connectToStore()){
				// Get the store
				store = emailCheckCode.getStore();
				if(store==null){
					logResponseData("Failed to get access to folders");
					return 7;
				}
				//  Get Inbox
				folder = emailCheckCode.getFolder(store);
				if(folder==null){
					exitCode = 3;
					logResponseData(emailCheckCode.outputMessage);
					if(store!=null){
						store.close();
					}
					return exitCode;
				}

				/*
					Steps here:
					1.  Get messages count
					2.  if zero, return success no messages
					3.  Get all the messages in the inbox
					4.  Test messages against first criteria and return metmessages ArrayList
					5.  if second criteria test against it
					6.  combine first and second criteria
					7.  if 6 is true download and attachments and delete original if T is selected
					8..  close store which includes Inbox
					9.  exitCode
				*/
				// 1.  Get Messages count
				if(emailCheckCode.getMessageCount(folder)==0){
					logResponseData(Messages.getString("EmailCheckTask.NoMessagesMsg"));
					if(store!=null){
						store.close();
					}
					exitCode = 0;
					return 0;
				}
				// getMessageCount is called a second time only for logging; the count may differ
				// from the first call if mail arrived in between.
				logResponseData(Messages.getString("EmailCheckTask.totMessagesMsg") + " = " + emailCheckCode.getMessageCount(folder));


				/*
				 *  Get contents of Inbox
				 *  At this point we have all the messages
				*/
				if((msgs = emailCheckCode.getAllMessages(folder))==null){
					exitCode = 4;
					logResponseData(emailCheckCode.outputMessage);
					return exitCode;
				}

				// Start checking messages against criteria
				condition1 = emailCheckCode.getConditionMessages(msgs, parm1, value1, crit1);
				// The second condition is evaluated only when value2 is non-empty; otherwise
				// condition2 keeps whatever it held from an earlier call on this object.
				if(!value2.equals("")){
					condition2 = emailCheckCode.getConditionMessages(msgs, parm2, value2, crit2);
				}
				if(condition1!=null){
					logResponseData(Messages.getString("EmailCheckTask.firstCondMsg") + " = " + condition1.size());
				}
				if(condition2!=null){
					logResponseData(Messages.getString("EmailCheckTask.secCondMsg") + " = " + condition2.size());
				}
				downloadList = emailCheckCode.messagesToDownload(condition1, condition2, combine);
				if(downloadList!=null){
					logResponseData(Messages.getString("EmailCheckTask.messDownMsg") + " = " + downloadList.size());
				}else{
					logResponseData(Messages.getString("EmailCheckTask.noMessMsg"));
				}

				// Write out the number of messages that passed
				if(condition1!=null){
					VariableUtilities.setDynamicVariable(taskTitle + "::PassCrit1", Integer.toString(condition1.size()));
				}
				if(condition2!=null){
					VariableUtilities.setDynamicVariable(taskTitle + "::PassCrit2", Integer.toString(condition2.size()));
				}
				if(downloadList!=null){
					VariableUtilities.setDynamicVariable(taskTitle + "::Messages", Integer.toString(downloadList.size()));
				}

				/*
				 *  Write out email attachments
				 *  Routine may throw MessagingException
				*/
				currentAttachmentId = 0;
				// Download messages matching criteria
				for(int i = 0; downloadList != null && i < downloadList.size(); i++){
					if(taskStopper != null) {
						int shouldStop = taskStopper.checkPoint();
						if(shouldStop == taskStopper.SHOULD_STOP) {
							taskStopper.setTaskStopped(true);
							// 99 means stopped on request; the folder and store are left open on
							// this path.
							return 99;
						}
					}

					VariableUtilities.setDynamicVariable(taskTitle + "::CurrentMessageID", Integer.toString(i));
					// Each entry of downloadList is an index into msgs, read back through its
					// string form, e.g. entry "4" selects msgs[4].
					int j = Integer.parseInt(downloadList.get(i).toString());
					// Files are named per download position, e.g. task "Inbox" and i = 2 gives the
					// prefix "Inbox_2_".
					String title = taskTitle.concat("_" + Integer.toString(i)+"_");
					emailCheckCode.downloadMessage(msgs[j], dir, title, append, taskTitle);

					// Delete if selected
					if(deleteMsg){
						msgs[j].setFlag (Flags.Flag.DELETED, true);
					}
					// Store the Subject header and the From address for the last email
					//  in taskTitle::Subject, taskTitle::From
					VariableUtilities.setDynamicVariable(taskTitle + "::Subject", msgs[j].getSubject());
					VariableUtilities.setDynamicVariable(taskTitle + "::Subject" + Integer.toString(i), msgs[j].getSubject());
					Address[] fromAddresses = null;
					if((fromAddresses = msgs[j].getFrom())!=null){
						VariableUtilities.setDynamicVariable(taskTitle + "::From", fromAddresses[0].toString());
						VariableUtilities.setDynamicVariable(taskTitle + "::From" + Integer.toString(i), fromAddresses[0].toString());
					}
					// Set a normal return
					exitCode = -100;
				}

				// Close the folder, delete option
				if(deleteMsg){
					if(folder != null){
						// Closing with true expunges the messages flagged DELETED above; closing
						// with false leaves them on the server.
						folder.close(true);
					}
				}else{
					if(folder != null){
						folder.close(false);
					}
				}
				// Close the Store
				if(store!=null){
					store.close();
				}
			}else{
				exitCode = 2;
				logResponseData(emailCheckCode.outputMessage);
				return exitCode;
			}
		}catch(MessagingException e){
			// outputMessage is read as a static field here, so the text logged may come from
			// whatever check wrote it last.
			logResponseData(EmailCheckCode.outputMessage);
			Log.debug(e);
			return 1;
		}catch(Exception e1){
			logResponseData(EmailCheckCode.outputMessage);
			Log.debug(e1);
			return 1;
		}
		return exitCode;
	}

	//  Clean up old values in the task's variables properties file
	//  These would be array variables with text values
	private void cleanUpArrayVariables(){
		String path = Paths.VARIABLES_FOLDER + File.separator + taskTitle;
		Properties props = UtilityMethods.loadProperties(path);
		// Delete Subject and From arrays
		Enumeration<?> enumer = props.propertyNames();
		while(enumer.hasMoreElements()){
			String key = (String)enumer.nextElement();
			// Any key containing "Subject" or "From" is removed, including the indexed Subject0,
			// From1 entries from earlier runs, so arrays never mix runs.
			if(key.indexOf("Subject")>-1) props.remove(key);
			if(key.indexOf("From")>-1) props.remove(key);
		}
		UtilityMethods.saveProperties(props, path, "TaskVariables");
	}

	// Load task variables from the parameter array
	int loadTaskData(String[] par) {
		try {
			// Recover variables from par[]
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
			// Decode this email password if it is encoded in the file
			if(password.startsWith("***")) password = PasswordEncDec.decodePassword(password);
			// Any text other than "true", ignoring case, gives false, so a missing value turns
			// deletion off.
			deleteMsg = new Boolean(par[15]).booleanValue();
			ssl = par[16];
			usingSSL = ssl;
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}

		return 0;
	}

	// Log data
	void logResponseData(String message) {
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

}
