/*
 * Runs an FTP command script on its own thread. run passes the constructor's par array to
 * ftpCommandTask, which builds the log header and task log file, has loadTaskData expand the
 * profile, then has ftpCommands connect and process each "*EOL*"-separated line in order. Lines
 * starting with "$$" are directives for local and remote directories, transfers and deletes. Any
 * other line is sent raw, and its reply is stored in the dynamic variable
 * "<taskTitle>::Response<n>". Results: 0 done, 1 connection or unexpected error, 3 bad local
 * directory, 4 unknown directive, 100 task data failed to load.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferException;
import com.jscape.filetransfer.FileTransferRemoteFile;
import com.jscape.inet.ftp.Ftp;
import com.jscape.inet.ftps.Ftps;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

public class FtpCommandTask_jscape extends Thread {
	/**
	 * Set by ftpCommandTask, so the caller can read the result after the thread finishes, since
	 * run returns nothing.
	 */
	public int exitCode;
	String taskType, taskTitle, profile, commands, header;
	FileTransfer fileTransfer;
	File taskLogFile;
	String[] par;
	
	public void run(){
		ftpCommandTask(par);
	}
	
	public FtpCommandTask_jscape(String[] par){
		this.par = par;
	}
	
	/**
	 * par[0] is the task title, par[1] the connection profile and par[2] the commands separated by *EOL*
	 */
	int ftpCommandTask(String[] par){
		exitCode = 0;
		taskType = Messages.getString("TaskTypes.FTP_COMMAND-J"); //$NON-NLS-1$
		
		taskTitle = par[0];
		
		// Every logged line gets this prefix, e.g. "<type> - nightly - " followed by the message.
		header = taskType + " - " + taskTitle +" - ";
			
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		
		// loadTaskData returns only 0 or 100, so 100 is the one value that stops the task before
		// connecting.
		if (((exitCode = loadTaskData(par)) == 100)){
			return exitCode;
		}
		
		exitCode = ftpCommands();
		
		return exitCode;
	}
	
	int loadTaskData(String[] par){
		try {
			// Only the profile is expanded here; the commands stay raw and each line is expanded
			// just before it is sent. A missing par[1] or par[2] lands in the catch and yields
			// 100.
			profile = GetVariables.parseVariables(par[1]);
			commands = par[2];
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 100;
		}
		return 0;
	}
	
	/**
	 * Writes the header-prefixed message to both the general log and this task's own log file.
	 */
	void logResponseData(String message){
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}
	

	int ftpCommands(){
		try {
			// The list size fixes how many ResponseN variables are created below.
			ArrayList<?> commandList = UtilityMethods.getTokens(commands, "*EOL*"); //$NON-NLS-1$
			// Ensure that all the RESPONSE dynamic variables are initialized to empty string
			for (int i = 0; i < commandList.size(); i++){
				// Runs before connecting, so if the connection or a later command fails, the
				// remaining ResponseN variables read as empty.
				VariableUtilities.setDynamicVariable(taskTitle + "::Response" + Integer.toString(i + 1), "");
			}
			
			logResponseData(Messages.getString("FtpCommandTask.conWaitMsg"));
			
			// connect using the connection profile
			FtpConnect_jscape ftpConnect_jscape = new FtpConnect_jscape();
			fileTransfer = ftpConnect_jscape.connect(profile, taskLogFile, header, 
					new MyFileTransferListener(taskLogFile, header), false);
					
			// A null transfer means connect failed. Returning here still passes through the
			// finally block, which skips disconnect for null.
			if (fileTransfer == null){
				logResponseData("Failed to connect to Server");
				return 1;
			}
			
			// locDir starts as the user's home. It is the base for relative $$PUT names and for
			// the $$MPUT and $$MLDEL listings until $$LCD replaces it.
			String locDir = System.getProperty("user.home");
			logResponseData(Messages.getString("FtpCommandTask.locDirMsg") + locDir + Messages.getString("FtpCommandTask.setLocDirMsg"));
			
			for (int i = 0; i < commandList.size(); i++){
				String reply = "";
				String command = commandList.get(i).toString().trim();
				// Blank entries are skipped but i still advances, so ResponseN matches the line's
				// position in the list, not the count of commands sent.
				if (!command.equals("")) {  // don't send empty commands
					// replace any dynamic variables
					command = GetVariables.parseVariables(command);
					logResponseData(command);
					if (command.startsWith("$$")){
						// Directives are matched by prefix and take their argument from the text
						// after "::", e.g. "$$CD::/in" gives "/in".
						ArrayList<?> tokens = UtilityMethods.getTokens(command, "::");
						//$$commands
						
						if (command.startsWith("$$LCD")){ // $$LCD::C:\folder\..\folder
							locDir = tokens.get(1).toString().trim();
							File dir = new File(locDir);
							// An invalid local directory aborts the whole script with 3 instead of
							// skipping the line.
							if (!dir.isDirectory()){
								logResponseData(Messages.getString("FtpCommandTask.invLocDirMsg") + locDir);
								return 3;
							}
							
							((FileTransfer)fileTransfer).setLocalDir(dir);
							logResponseData(Messages.getString("FtpCommandTask.locDirMsg") + locDir);
							
						} else if (command.startsWith("$$CD")){ // $$CD::dir
							// Later listings and by-name transfers and deletes work in this remote
							// directory.
							String remDir = tokens.get(1).toString().trim();
							((FileTransfer)fileTransfer).setDir(remDir);
							
						} else if (command.startsWith("$$PASV")){  // $$PASV
							((FileTransfer)fileTransfer).setPassive(true);
							logResponseData(Messages.getString("FtpCommandTask.passModMsg"));
						
						} else if (command.startsWith("$$PUT")) {  // $$PUT::file name
							String filename = tokens.get(1).toString().trim();
							try {
								// Absolute paths are used as given; relative ones resolve under
								// locDir, so "$$PUT::a.txt" with locDir /tmp uploads /tmp/a.txt.
								fileTransfer.upload(new File(filename).isAbsolute() ? new File(filename) : new File(locDir, filename));
							} catch (FileTransferException fte){
								logResponseData(fte.getLocalizedMessage());
								Log.debug(fte);
							}							
						} else if (command.startsWith("$$GET")) {  // $$GET::file name
							String filename = tokens.get(1).toString().trim();
							try {
								fileTransfer.download(filename);
							} catch (FileTransferException fte){
								logResponseData(fte.getLocalizedMessage());
								Log.debug(fte);
							}
						} else if (command.startsWith("$$MPUT")) {  // $$MPUT:: *.java
							String filter = tokens.get(1).toString().trim();
							File localDirectory = new File(locDir);
							File[] filelist = localDirectory.listFiles();
							// Only plain files whose names pass the filter are uploaded;
							// subdirectories of locDir are ignored.
							for (int k = 0; k < filelist.length; k++){
								if (!filelist[k].isDirectory()){
									String filename = filelist[k].getName();
									if (FilenameFilter.accept(filename, filter)){
										try {
											fileTransfer.upload(filename);
										} catch (FileTransferException fte){
											logResponseData(fte.getLocalizedMessage());
											Log.debug(fte);
										}
									}
								}
							}
							
						} else if (command.startsWith("$$MGET")) {  // $$MGET:: *.java
							String filter = tokens.get(1).toString().trim();
							
							// FULL_LISTING is needed so isDirectory reflects the server's entry;
							// with other styles the wrapper reports every entry as a file.
							FtpDirectoryListParser_jscape ftpDirectoryListParser = new FtpDirectoryListParser_jscape
							(fileTransfer, fileTransfer.getDir(), FtpDirectoryListParser_jscape.FULL_LISTING);
							
							CustomFileTransferRemoteFile[] filelist = ftpDirectoryListParser.getFileList();
							// A null listing stops the script with 1.
							if(filelist == null){
								logResponseData("failed to get directory listing for: " + fileTransfer.getDir());
								return 1;
							}
							
							for (int k = 0; k < filelist.length; k++){
								if (!filelist[k].isDirectory()){
									String filename = filelist[k].getFilename();
									if (FilenameFilter.accept(filename, filter)){
										try {
											fileTransfer.download(filename);
										} catch (FileTransferException fte){
											logResponseData(fte.getLocalizedMessage());
											Log.debug(fte);
										}
									}
								}
							}
						} else if (command.startsWith("$$MSGET")) {  // $$MSGET:: *.java
							String filter = tokens.get(1).toString().trim();
							// get a file listing
							Enumeration<?> enumer = fileTransfer.getDirListing();
													
							while (enumer.hasMoreElements()) {
								FileTransferRemoteFile remoteFile = (FileTransferRemoteFile)enumer.nextElement();
								String filename = remoteFile.getFilename();
								if (FilenameFilter.accept(filename, filter)) {
									try {
										if(remoteFile.isDirectory()) {
											fileTransfer.downloadDir(filename);
										} else {
											fileTransfer.download(filename);
										}
									} catch (FileTransferException fte){
										logResponseData(fte.getLocalizedMessage());
										Log.debug(fte);
									}
								}
							}
							
						} else if (command.startsWith("$$MDEL")) {  // $$MDEL:: *.java
							String filter = tokens.get(1).toString().trim();
							// get a file listing
							Enumeration<?> enumer = fileTransfer.getNameListing();
													
							while (enumer.hasMoreElements()) {
								FileTransferRemoteFile remoteFile = (FileTransferRemoteFile)enumer.nextElement();
								String filename = remoteFile.getFilename();
								if (FilenameFilter.accept(filename, filter)) {
									if(!remoteFile.isDirectory()) {
										logResponseData(Messages.getString("FtpTask.delMsg") + filename);
										try {
											fileTransfer.deleteFile(filename);
										} catch (FileTransferException fte){
											logResponseData(fte.getLocalizedMessage());
											Log.debug(fte);
										}
									}									
								}
							}
							
						} else if (command.startsWith("$$MLDEL")) {  // $$MLDEL:: *.java
							String filter = tokens.get(1).toString().trim();							
							File localDirectory = new File(locDir);
							File[] filelist = localDirectory.listFiles();
							// Directories are not skipped here. File.delete fails on a non-empty
							// one, and that is logged as a failed delete.
							for (int k = 0; k < filelist.length; k++){
								String filename = filelist[k].getName();
								if (FilenameFilter.accept(filename, filter)){
									logResponseData(Messages.getString("FtpTask.delMsg") + filename);
									if (!filelist[k].delete()){
										logResponseData(Messages.getString("FtpTask.failDelMsg") + filename);
									}
								}
							}
														
						} else {
							// we have a bad command            $$X
							logResponseData(Messages.getString("FtpCommandTask.invCommErrMsg") + command);
							// An unrecognised directive ends the script with 4, after the earlier
							// lines have already run.
							return 4;
						}
					} else {
						// The implementation behind the transfer is an Ftps when the connection
						// used SSL and an Ftp otherwise, so the cast follows isUsingSSL.
						if (ftpConnect_jscape.isUsingSSL()){
							Ftps ftps = (Ftps)fileTransfer.getImplementation();
							reply = ftps.issueCommand(command);
						} else {
							Ftp ftp = (Ftp)fileTransfer.getImplementation();
							reply = ftp.issueCommand(command);
						}
					}
					// Set response variable for each command
					VariableUtilities.setDynamicVariable(taskTitle + "::Response" 
							+ Integer.toString(i + 1), reply);
				}
			}
		} catch (Exception e) {
			// Any unexpected exception, including one from a raw command, ends the script with 1.
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		} finally {
			// Runs on every exit after a successful connect, including returns 3 and 4, so a
			// connected session is closed; a disconnect error is only logged.
			if (fileTransfer != null && fileTransfer.isConnected()){
				try {
					fileTransfer.disconnect();
				} catch (FileTransferException ioe) {
					Log.debug(ioe);
				}
			}
		}
		return 0;
	}
}
