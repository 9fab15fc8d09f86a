package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

//Task for sending commands to an FTP server.
public class FtpCommandTask extends Thread {

	String header;
	String host;			
	String port;
	String password;		
	String commands;		

	//Task log file.
	File taskLogFile;

	//To track the completion status of the FTP task.
	public int exitCode;	

	//Used for the log header and the log file name.
	String taskType;
	String taskTitle;

	//Main ftp client object used by all the FTP connection methods, whether they are called from this class or from FtpUtilities.
	FTPClient ftp;

	//Parameters array.
	String[] par;

	@Override
	public void run() {
		ftpCommandTask(par);
	}

	public FtpCommandTask(String[] par) {
		this.par = par;
	}

	int ftpCommandTask(String[] par) {

		//Initialize exit code.
		exitCode = 0;

		// Get task info and output for initial log entry
		taskType = Messages.getString("TaskTypes.FTP_COMMAND"); //$NON-NLS-1$
		taskTitle = par[0];

		// Create header for this task.
		header = taskType + " - " + taskTitle + " - "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		// Load all the parameters into the script variables
		if ( (exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}

		exitCode = ftpCommands();

		return exitCode;
	}

	int loadTaskData(String[] par) {
		try {
			host = GetVariables.parseVariables(par[1]);
			port = par[2];
			password = par[3];
			if(password.startsWith("***")) {
				password = PasswordEncDec.decodePassword(password);
			}
			commands = par[4];

			return 0;
		}
		catch(Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 100;
		}
	}

	//Checks that a local path lies within the given directory.
	private static boolean isInDirectory(String dir, String path) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	//Writes the message with the task header to the console and the task log.
	void logResponseData(String message) { 
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}


	int ftpCommands() {		
		try {
			//Tokenize the response string so each command is separate
			ArrayList<?> al = UtilityMethods.getTokens(commands, "*EOL*");

			//Initialize the response variables.
			for(int i = 0; i < al.size(); i++) {
				VariableUtilities.setDynamicVariable(taskTitle + "::Response" + Integer.toString(i + 1), "");
			}

			//Log connection process.
			logResponseData(Messages.getString("FtpCommandTask.conWaitMsg"));

			//Create the FTP client.
			ftp = new FTPClient();

			/*
			 * Setting the FTP data socket timeout.
			 */
			ftp.setDataTimeout(60000);
			// The port is parsed only here, so a non-numeric port surfaces as an exception and
			// exit code 1, not as a connection failure.
			ftp.connect(host, Integer.parseInt(port));

			logResponseData(ftp.getReplyString());

			// Connection failure.
			if(!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				ftp.logout();
				ftp.disconnect();
				exitCode = 2;
				return exitCode;
			}

			// Until a $$LCD command changes it, all local paths for PUT, GET, MPUT, MGET and MLDEL
			// resolve against the user's home directory.
			String locDir = System.getProperty("user.home");

			logResponseData(Messages.getString("FtpCommandTask.locDirMsg") + locDir + Messages.getString("FtpCommandTask.setLocDirMsg")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// Each nonblank command i sets Response(i+1), so responses keep the position of their
			// command line, and blank lines leave their slot empty.
			for(int i = 0; i < al.size(); i++) {
				//Set the reply variable blank just in case the last reply is blank.
				String reply = ""; //$NON-NLS-1$

				String command = al.get(i).toString().trim();
				if(!command.equals("")) { //Skip blank commands //$NON-NLS-1$
					//Must do this to see if variable names are in the line.
					command = GetVariables.parseVariables(command);

					logResponseData(command);

					if(!command.startsWith("$$")) { //$NON-NLS-1$
						// The $PASSWORD$ placeholder is expanded only for raw PASS commands; other
						// raw commands send it literally.
						if(command.startsWith("PASS")) { //$NON-NLS-1$
							command = UtilityMethods.replaceString(command, "$PASSWORD$", password); //$NON-NLS-1$
						}

						//Send the command and get the replies.
						ftp.sendCommand(command);
						String[] replies = ftp.getReplyStrings();
						for(int j = 0; j < replies.length; j++) {
							if(j == 0) {
								reply = replies[0];
							}
							else {
								reply += Paths.line + replies[j];
							}
						}

						//Mask the password in the command.
						if(command.startsWith("PASS")) { //$NON-NLS-1$
							command = UtilityMethods.replaceString(command, password, Messages.getString("FtpCommandTask.hiddenMsg")); //$NON-NLS-1$
						}

						//Log the reply.
						logResponseData(reply);
					}
					//Commands prefixed with $$ handled by this task.
					else {
						// Commands prefixed with $$ are split on "::", so token 1 and token 2 are
						// arguments; a missing argument throws and ends the task with exit code 1.
						ArrayList<?> tokens = UtilityMethods.getTokens(command, "::"); //$NON-NLS-1$
						if(command.startsWith("$$LOGIN")) { //$NON-NLS-1$
							String user = tokens.get(1).toString().trim();
							String pwd = tokens.get(2).toString().trim();
							pwd = UtilityMethods.replaceString(pwd, "$PASSWORD$", password); //$NON-NLS-1$
							ftp.login(user, pwd);
							logResponseData(ftp.getReplyString());
						}
						else if(command.startsWith("$$LCD")) { //$NON-NLS-1$
							locDir = tokens.get(1).toString().trim();

							File f = new File(locDir);

							//Stop if the local directory does not exist.
							if(!f.isDirectory()) {
								logResponseData(Messages.getString("FtpCommandTask.invLocDirMsg") + locDir); //$NON-NLS-1$
								// An invalid local directory stops all remaining commands with
								// exit code 3.
								return 3;
							}

							logResponseData(Messages.getString("FtpCommandTask.locDirMsg") + locDir); //$NON-NLS-1$
						}
						else if(command.startsWith("$$PASV")) { //$NON-NLS-1$
							ftp.enterLocalPassiveMode();
							logResponseData(Messages.getString("FtpCommandTask.passModMsg")); //$NON-NLS-1$
						}
						else if(command.startsWith("$$PUT")) { //$NON-NLS-1$
							String filename = tokens.get(1).toString().trim();
							String localPath = locDir + File.separator + filename;
							new FtpUtilities().putFile(ftp, localPath, filename, false, 0L, taskLogFile);
						}
						else if(command.startsWith("$$GET")) { //$NON-NLS-1$
							String filename = tokens.get(1).toString().trim();
							String localPath = locDir + File.separator + filename;
							new FtpUtilities().getFile(ftp, localPath, filename, false, 0L, taskLogFile);
						}
						else if(command.startsWith("$$PPUT")) {
							String localPath = tokens.get(1).toString().trim();
							String remotePath = tokens.get(2).toString().trim();
							new FtpUtilities().putFile(ftp, localPath, remotePath, false, 0L, taskLogFile);
						}
						else if(command.startsWith("$$PGET")) {
							String localPath = tokens.get(1).toString().trim();
							String remotePath = tokens.get(2).toString().trim();
							new FtpUtilities().getFile(ftp, localPath, remotePath, false, 0L, taskLogFile);
						}
						else if(command.startsWith("$$MPUT")) { //$NON-NLS-1$
							String filter = tokens.get(1).toString().trim();

							File f = new File(locDir);
							File[] filelist = f.listFiles();
							// listFiles returns null when locDir cannot be listed, which throws
							// here and ends the task with exit code 1.
							for(int k = 0; k < filelist.length; k++) {
								if(!filelist[k].isDirectory()) {
									String filename = filelist[k].getName();
									if(FilenameFilter.accept(filename, filter)) {
										String localPath = locDir + File.separator + filename;
										new FtpUtilities().putFile(ftp, localPath, filename, false, 0L, taskLogFile);
									}
								}
							}
						}
						else if(command.startsWith("$$MGET")) { //$NON-NLS-1$
							String filter = tokens.get(1).toString().trim();

							//Use a full listing to tell files from directories.
							FTPFile[] filelist = new FtpDirectoryListParser(ftp, ftp.printWorkingDirectory(), FtpDirectoryListParser.FULL_LISTING).getFileList();
							for(int k = 0; k < filelist.length; k++) {
								if(!filelist[k].isDirectory()) {
									String filename = filelist[k].getName();
									if(FilenameFilter.accept(filename, filter)) {
										String localPath = locDir + File.separator + filename;
										// Remote names are joined to locDir, so a name containing
										// ".." or separators could resolve elsewhere; such files
										// are skipped rather than downloaded.
										if(!isInDirectory(locDir, localPath)) {
											logResponseData("Skipped file outside local directory: " + filename); //$NON-NLS-1$
											continue;
										}
										new FtpUtilities().getFile(ftp, localPath, filename, false, 0L, taskLogFile);
									}
								}
							}
						}
						//MGET using just a NLST listing of files.
						else if(command.startsWith("$$MSGET")) { //$NON-NLS-1$
							String filter = tokens.get(1).toString().trim();

							// NLST returns names only, so entries that are directories are also
							// passed to getFile when they match the filter.
							String[] filelist = ftp.listNames();
							for(int k = 0; k < filelist.length; k++) {
								String filename = filelist[k];
								if(FilenameFilter.accept(filename, filter)) {
									String localPath = locDir + File.separator + filename;
									if(!isInDirectory(locDir, localPath)) {
										logResponseData("Skipped file outside local directory: " + filename); //$NON-NLS-1$
										continue;
									}
									new FtpUtilities().getFile(ftp, localPath, filename, false, 0L, taskLogFile);
								}
							}
						}
						else if(command.startsWith("$$MDEL")) { //$NON-NLS-1$
							String filter = tokens.get(1).toString().trim();
							String[] filelist = ftp.listNames();

							for(int k = 0; k < filelist.length; k++) {
								String filename = filelist[k];
								if(FilenameFilter.accept(filename, filter)) {
									logResponseData(Messages.getString("FtpTask.delMsg") + filename); //$NON-NLS-1$
									ftp.deleteFile(filename);
									logResponseData(ftp.getReplyString());
								}
							}
						}
						else if(command.startsWith("$$MLDEL")) { //$NON-NLS-1$
							String filter = tokens.get(1).toString().trim();
							File f = new File(locDir);
							File[] filelist  = f.listFiles();
							// Unlike MPUT, this loop does not skip directories, so a matching
							// empty directory is deleted too.
							for(int k = 0; k < filelist.length; k++) {
								String filename = filelist[k].getName();
								if(FilenameFilter.accept(filename, filter)) {
									logResponseData(Messages.getString("FtpTask.delMsg") + filename); //$NON-NLS-1$
									if(!filelist[k].delete()) {
										logResponseData(Messages.getString("FtpTask.failDelMsg") + filename); //$NON-NLS-1$;
									}
								}
							}
						}
						else if(command.startsWith("$$SITECOMMAND")) { //$NON-NLS-1$
							String siteCommand = tokens.get(1).toString().trim();
							// A failed site command is logged but does not stop the remaining
							// commands.
							boolean success = ftp.sendSiteCommand(siteCommand);

							//Keep going if the site command fails.
							if(!success) {
								logResponseData("Site Command Failed: " + siteCommand); //$NON-NLS-1$
							}

							String[] replies = ftp.getReplyStrings();
							for(int j = 0; j < replies.length; j++) {
								if(j == 0) {
									reply = replies[0];
								}
								else {
									reply += Paths.line + replies[j];
								}
							}

							//Log the reply.
							logResponseData(reply);
						}
						else {
							// An unknown $$ command stops the task with exit code 4.
							logResponseData(Messages.getString("FtpCommandTask.invCommErrMsg") + command); //$NON-NLS-1$
							return 4;
						}
					}
					//Add the reply string to the response variables.
					VariableUtilities.setDynamicVariable(taskTitle + "::Response" + Integer.toString(i + 1), reply);
				}
			}

			return 0;		
		} 
		catch(Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
		finally {
			// Runs on every return path, including the early exits with codes 2, 3 and 4, so the
			// connection is always closed; errors while closing are ignored.
			if(ftp.isConnected()) {
				try {
					ftp.logout();
					ftp.disconnect();
				} 
				catch (IOException e) {}
			}
		}
	}
}
