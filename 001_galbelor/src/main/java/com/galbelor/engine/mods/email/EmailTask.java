/*
 * Sends one email task on its own thread. run hands the parameter array from the constructor to
 * emailTask, which builds the log header and the task log file from the title in par[0].
 * loadTaskData then fills the fields from the remaining parameter positions and the named server
 * profile. EmailCode.emailCode does the sending while the EmailCode class lock is held. exitCode
 * ends as 100 when loading fails, 1 on an exception, or otherwise the code EmailCode reports. The
 * static helpers expand attachment lists and load a message body from a file.
 */
package com.galbelor.engine.mods.email;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.mods.email.EmailProfiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public class EmailTask extends Thread{
	/**
	 * These fields are filled by loadTaskData and read by emailTask. recipient and recipientType
	 * are parallel lists, so entry i of one belongs with entry i of the other.
	 */
	int numRecipients; File taskLogFile; String recipients, append, sender, authenticateType = "none", host, popHost, port, header, headers, username, 
	password, subject, senderEmail, message; ArrayList recipient, recipientType, attachments; String par[];
	public int exitCode = 0; 

	public void run(){
		emailTask(par);
	}

	public EmailTask(String par[]){
		this.par = par;
	}
	
	int emailTask(String par[]){
		try{
			exitCode = 0;
			append = Messages.getString("AppendFilenameCode.APPEND_NONE");
			String taskType = Messages.getString("TaskTypes.EMAIL");
			String taskTitle = par[0];
			header = taskType + " - " + taskTitle + " - ";
			// taskLogFile must be set before loadTaskData runs, because its error path writes to
			// this file.
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
			// A result of 100 means a parameter or the profile could not be read, so nothing is
			// sent.
			if((exitCode = loadTaskData(par)) == 100) return exitCode;
			synchronized(EmailCode.class){
			EmailCode.emailCode(recipient, recipientType, subject, message, attachments, append, headers, host, port, 
			authenticateType, popHost, sender, senderEmail, username, password, taskLogFile);
			if(EmailCode.exitCode == 0){
				String sm_Message = header + Messages.getString("EmailTask.finSendMsg");
				Log.log(Log.out, sm_Message); Log.log(taskLogFile, sm_Message);
			}
			// Reads the static EmailCode.exitCode while holding the EmailCode class lock, so
			// tasks send one at a time and each sees its own result.
			exitCode = EmailCode.exitCode;
			}
		}catch(Exception mex){
			Log.debug(mex);
			String error = header + mex.getLocalizedMessage();
			Log.log(Log.out, error); Log.log(taskLogFile, error);
			exitCode = 1;
		}
		return exitCode;
	}
	
	/**
	 * par[1] holds recipients, par[2] the subject, par[3] attachments, par[4] the message, par[5]
	 * the profile, par[6] the append code and par[7] the headers. Any exception, such as a short
	 * array, is logged and gives 100.
	 */
	int loadTaskData(String par[]){
		try{
			recipients = par[1];
			subject = GetVariables.parseVariables(par[2]);
			String attach = GetVariables.parseVariables(par[3]);
			attachments = getAttachments(attach, taskLogFile);
			message = GetVariables.parseVariables(par[4]);
			String profile = par[5];
			append = par[6];
			headers = par[7];
			String lineSep = Paths.line;
			message = UtilityMethods.replaceString(message, "*EOL*", lineSep);
			// *EOL* markers are replaced first. A message that then starts with $$$ is replaced
			// entirely by the contents of the named file.
			if(message.startsWith("$$$")) message = parseMessageFile(message, taskLogFile);
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			host = EmailProfiles.getProfileParameter(profile, "_host");
			port = EmailProfiles.getProfileParameter(profile, "_port");
			// The sender name and address come straight from the profile properties file. The
			// other settings go through EmailProfiles.
			sender = props.getProperty(profile + "_senderName");
			senderEmail = props.getProperty(profile + "_senderEmail");
			authenticateType = EmailProfiles.getProfileParameter(profile, "_authenticateType");
			username = EmailProfiles.getProfileParameter(profile, "_username");
			password = EmailProfiles.getProfileParameter(profile, "_password");
			if(password.startsWith("***")) password = PasswordEncDec.decodePassword(password);
			popHost = EmailProfiles.getProfileParameter(profile, "_popHostName"); 
			StringTokenizer st1 = new StringTokenizer(recipients, ",");
			numRecipients = st1.countTokens();
			recipient = new ArrayList(); recipientType = new ArrayList();
			for(int i=0;i<numRecipients;i++){
				String temp = st1.nextToken();
				StringTokenizer st3 = new StringTokenizer(temp, ":");
				recipientType.add(st3.nextToken().trim() + ":");
				recipient.add(st3.nextToken().trim());
			}
			return 0; 
		}catch(Exception e){
			Log.debug(e);
			String error = header + e.getLocalizedMessage();
			exitCode = 100; Log.log(Log.out, error); Log.log(taskLogFile, error);
			return exitCode;
		}
	}
	
	public static ArrayList getAttachments(String input, File taskLogFile){
		ArrayList attachments = new ArrayList();
		try{
			// Input shorter than two characters gives an empty list. One trailing comma is removed
			// before splitting.
			if(input.length() > 1){
				if(input.endsWith(",")) input = input.substring(0, input.length() - 1);
				StringTokenizer st2 = new StringTokenizer(input, ",");
				while(st2.hasMoreTokens()){
					String path = st2.nextToken().trim();
					// A [DIR] entry expands to the matching files in that directory. Any other
					// entry is added as a literal path.
					if(path.startsWith("[DIR]")){
						ArrayList filepaths = getSubAttachments(path, taskLogFile);
						for(int i=0;i<filepaths.size();i++){
							attachments.add(filepaths.get(i).toString());
						}
					}else{
						attachments.add(path);
					}
				}
			}
		}catch(Exception e){
			Log.debug(e); String error = e.getLocalizedMessage();
			Log.log(Log.out, error); Log.log(taskLogFile, error);
		}
		return attachments;
	}
	
	static ArrayList getSubAttachments(String input, File taskLogFile){
		ArrayList filepaths = new ArrayList();
		try{
			// The expected form is "[DIR]<dir>[FILE]<filter>". 5 skips "[DIR]" and +6 skips
			// "[FILE]", so "[DIR]/data [FILE]*.csv" gives dir "/data" and filter "*.csv". Only
			// regular files directly inside dir are listed. An unlistable directory makes
			// listFiles return null, and the exception is caught, leaving the list empty.
			String dir = input.substring(5, input.indexOf("[FILE]"));
			String filter = input.substring(input.indexOf("[FILE]") + 6);
			File f = new File(dir.trim());
			File[] files = f.listFiles();
			for(int i=0;i<files.length;i++){
				if(files[i].isFile() && FilenameFilter.accept(files[i].getName(), filter.trim()))
					filepaths.add(files[i].getPath());
			}
		}catch(Exception e){
			Log.debug(e); String error = e.getLocalizedMessage();
			Log.log(Log.out, error); Log.log(taskLogFile, error);
		}
		return filepaths;
	}	
	
	public static String parseMessageFile(String path, File taskLogFile){
		String messageBody = "";
		try{
			path = path.trim();
			// substring(3) drops the $$$ prefix, so "$$$/m.txt" reads "/m.txt".
			String messageFile = path.substring(3);
			String line = ""; File f = new File(messageFile);
			if(!f.isFile()){
				String err = Messages.getString("EmailTask.invFileErrMsg") + messageFile;
				// When the path is not a file, the error text itself is returned and becomes the
				// message body.
				Log.log(Log.out, err); Log.log(taskLogFile, err); return err;
			}
			BufferedReader br = new BufferedReader(new FileReader(messageFile));
			while((line = br.readLine()) != null){
				// Each line gets Paths.line appended, so the body ends with a separator.
				messageBody += line + Paths.line;
			}
			br.close(); 
			String msg = Messages.getString("EmailTask.addBodyMsg") + messageFile;
			Log.log(Log.out, msg); Log.log(taskLogFile, msg);
			return messageBody;
		}catch(Exception e){
			Log.debug(e); String error = e.getLocalizedMessage();
			Log.log(Log.out, error); Log.log(taskLogFile, error);
			return messageBody;
		}
	}	
}
