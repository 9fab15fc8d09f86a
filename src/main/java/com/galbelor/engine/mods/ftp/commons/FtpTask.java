/*
 * Runs one FTP task on its own thread. ftpTask resets the task's dynamic variables, loadTaskData
 * turns the positional parameter array into fields, and logonToServer connects and moves into the
 * remote folder. Then one of ftpGetFiles, ftpPutFiles or ftpDelFiles runs, chosen by par[5]. The
 * fields are the state these steps share, so their order matters: logonToServer reads localDir,
 * remoteDir and ftpType, and the operation methods read listStyle and the remoteDir it leaves
 * behind. Get and put hand the settings to a directory walker and publish its counters as
 * variables named taskTitle::Name, while delete scans one remote listing itself.
 */
package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.ftp.jscape.FtpUtilities_jscape;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * exitCode holds the task result only once run has returned: 0 when nothing was done, -100 when
 * files were transferred or deleted, 1 on a failure, and other values for setup errors or a stop
 * request.
 */
public class FtpTask extends Thread {
	
	String header, taskType, taskTitle, profile, passive;
	String remoteFile, fileFilter, folderFilter, ftpType, ftpOption, dateValue;
	String localDir, remoteDir, remotePath, localFile, localPath, renameFileFilter;
	String periodType, comparisonType;
	int totalLogs, offset;
	FTPClient ftp;
	File taskLogFile;
	long size;
	Object[][] LogData, tempLogData;
	Object maxLogRows;
	Date modified;
	/**
	 * Flags filled from "true"/"false" entries of the parameter array in loadTaskData and passed
	 * unchanged to the directory walkers.
	 */
	boolean transferNew, logTransfer,transferNewLog, dateBased, subDirs, delSource, backupLocal, backupRemote, useStaging, tempFile;
	ArrayList<?> dirListArray;
	String firewall, fireHost, firePort, fireUser, firePassword, fireType;
	String par[];
	/**
	 * Public so the code that started the thread can read the outcome after run completes.
	 */
	public int exitCode;
	/**
	 * Mode and option constants are compared with equals against the trimmed par[4] and par[5], so
	 * the parameter array must carry these exact strings.
	 */
	public static String AUTO_MODE = "FtpTask.AUTO_MODE";
	public static String BINARY = "FtpTask.BINARY";
	public static String ASCII = "FtpTask.ASCII";
	public static String PUT_FILES =  "FtpTask.PUT_FILES";
	public static String GET_FILES = "FtpTask.GET_FILES";
	public static String DELETE_FILES = "FtpTask.DELETE_FILES";
	private TaskStopper taskStopper;
	
	String origFile = "";
	
	String username = "";
	String password = "";
	
	/**
	 * Kept as the strings "true"/"false" rather than booleans because they are passed through as
	 * strings to the walker constructors.
	 */
	String maintainTimestamp = "false";
	String resetTimestamp = "false";
	String subdirectory = "";
	
	String permissions = "";
	String appendToFilename = "None";
	String appendToWhichFile = "Both";
	/**
	 * This default is never used for a run: ftpTask sets listStyle to "false", and logonToServer
	 * then replaces it with the style reported by the connection.
	 */
	String listStyle = "Auto Detect";
	
	String host = "";
	String port = "";
	String proxyHost = "";
	String proxyPort = "";
	String useProxy = "false";
	String tempExt = "";
	String locBackDir = "";
	String remBackDir = "";
	String stagingDir = "";
	
	/**
	 * Run method.
	 */
	@Override
	public void run() {
		// All the work happens on this thread; the result is stored in exitCode rather than
		// returned, because run cannot return a value.
		exitCode = ftpTask(par);
	}
	
	/**
	 * Constructor.
	 */
	public FtpTask(String[] par, TaskStopper stopper) {
		// par is only stored here and is not read until run starts, so the array must stay
		// unchanged until then.
		this.par = par;
		this.taskStopper = stopper;
	}
	
	/**
	 * Returns the task's exit code. Each step returns false after setting exitCode, so the first
	 * step that fails ends the run with that step's code.
	 */
	int ftpTask(String[] par) {
		try {
			// Fields are reset before par is read, so a value left over from an earlier call to
			// ftpTask on the same object cannot leak into this run.
			subDirs = false;
			exitCode = 0;
			dateBased = false;
			username = "";
			password = "";
			passive = "false";
			delSource = false;
			backupLocal = false;
			backupRemote = false;
			tempFile = false;
			transferNew = false;
			logTransfer = false;
			appendToFilename = "None";
			listStyle = "false";
			host = "";
			port = "";
			proxyHost = "";
			proxyPort = "";
			useProxy = "false";
			dateValue = "1000";
			taskType = Messages.getString("TaskTypes.FTP");
			taskTitle = par[0];
			// header prefixes console messages so that lines from different tasks can be told
			// apart in the shared output.
			header=taskType+" - "+taskTitle+" - ";
			taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
			// Every counter variable starts at "0", so a run that fails or stops before its
			// summary still publishes zeros instead of the previous run's numbers.
			VariableUtilities.setDynamicVariable(taskTitle+"::TotalFiles", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::LocBackup", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FailLocBackup", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::RemBackup", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FailRemBackup", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FilesStaged", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FailedStaging", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FilesDeleted", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::DeleteFailed", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FailRename", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::PassFilename", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::PassDate", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::PassNew", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FailedXfers", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FilesXfered", "0");
			// The TransferredFiles variable holds a reference to an array stored in a file, not a
			// value; the old file is deleted next so that the array starts empty for this run.
			VariableUtilities.setDynamicVariable(taskTitle+"::TransferredFiles", "ARRAY--"+taskLogFile.getName()+"--TransferredFiles");
			File transferredFiles = new File(Paths.VARIABLES_FOLDER+File.separator+"ARRAY--"+taskLogFile.getName()+"--TransferredFiles");
			if (transferredFiles.exists()) {
				transferredFiles.delete();
			}
			
			// loadTaskData and logonToServer set exitCode themselves (100 or 10 for bad
			// parameters, 1 to 5 for connection steps), so their code is returned as it stands.
			if (!loadTaskData(par))
				return exitCode;
			
			if (!logonToServer())
				return exitCode;
			
			// The operation methods log out and disconnect in finally blocks around their main
			// work, so the connection opened by logonToServer is closed there.
			if (ftpOption.equals(GET_FILES)) {
				return ftpGetFiles();
			} else if (ftpOption.equals(PUT_FILES)) {
				return ftpPutFiles();
			} else if (ftpOption.equals(DELETE_FILES)) {
				return ftpDelFiles();
			} else {
				// When no known option matches, only a message is logged and the code returned
				// below is the 0 that a successful logon left in exitCode.
				logResponseData(header+"put/get/delete are not set");
			}
		} catch (Exception err) {
			Log.debug(err);
			String error = header+err.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
		}
		
		return exitCode;
	}
	
	/**
	 * Reads par[1] to par[32] by position, so par needs at least 33 entries; a shorter array
	 * throws, is caught below and gives exit code 100. Entries passed through
	 * GetVariables.parseVariables have their variables expanded, while flags and codes are taken
	 * as they are.
	 */
	boolean loadTaskData(String[] par) {
		try {
			// Only remoteDir is trimmed; localDir keeps any surrounding spaces exactly as given.
			remoteDir = GetVariables.parseVariables(par[1].trim());
			localDir = GetVariables.parseVariables(par[2]);
			fileFilter = GetVariables.parseVariables(par[3]);
			ftpType = par[4].trim();
			ftpOption = par[5].trim();
			// A local directory is required for get and put only, because a delete works purely on
			// the server.
			if (((localDir).length() == 0) && (!(ftpOption.equals(DELETE_FILES)))) {
				logResponseData("Local directory not entered.");
				exitCode = 100;
				return (false);
			}
			
			// The result of mkdirs is not checked here. For a put, a folder that still does not
			// exist makes listFiles in ftpPutFiles return null, which ends that run with code 10.
			if (ftpOption.equals(PUT_FILES) || ftpOption.equals(GET_FILES)) {
				//create directory if it does not exist
				File f1 = new File(localDir);
				if (!(f1.isDirectory())) {
					logResponseData("Local directory does not exist.  Creating directory : "+f1.getAbsolutePath());
					f1.mkdirs();
				}
			}
			
			appendToFilename = GetVariables.parseVariables(par[6].trim());
			// new Boolean(String) is true for "true" in any letter case, while the equals("true")
			// tests below accept only lowercase. "TRUE" therefore sets logTransfer but leaves
			// subDirs false.
			logTransfer = new Boolean(par[7].trim());
			transferNew = new Boolean(par[8].trim());
			
			if (par[9].equals("true")) {
				subDirs = true;
			} else {
				subDirs = false;
			}
			
			profile=GetVariables.parseVariables(par[10]);
			if (par[11].equals("true")) {
				dateBased = true;
			} else {
				dateBased = false;
			}
			dateValue=par[12];
			if (par[13].equals("true")) {
				delSource = true;
			} else {
				delSource = false;
			}
			if (par[14].equals("true")) {
				tempFile = true;
			} else {
				tempFile = false;
			}
			tempExt=par[15];
			if (par[16].equals("true")) {
				backupLocal = true;
			} else {
				backupLocal = false;
			}
			locBackDir = GetVariables.parseVariables(par[17]);
			// Only the local backup folder is checked up front; remBackDir is stored as given and
			// passed on to the walkers.
			if (backupLocal) {
				File f = new File(locBackDir);
				if (!f.isDirectory()) {
					logResponseData(Messages.getString("FtpTask.invBackDirErrMsg"));
					exitCode = 10;
					return(false);
				}
			}
			if (par[18].equals("true")) {
				backupRemote = true;
			} else {
				backupRemote = false;
			}
			remBackDir = GetVariables.parseVariables(par[19]);
			maintainTimestamp = par[20];
			if (par[21].equals("true")) {
				transferNewLog = true;
			} else {
				transferNewLog = false;
			}
			comparisonType = par[22];
			periodType = par[23];
			resetTimestamp = par[24];
			subdirectory = GetVariables.parseVariables(par[25]);
			if (par[26].equals("true")) {
				useStaging=true;
			} else {
				useStaging=false;
			}
			stagingDir=GetVariables.parseVariables(par[27]);
			permissions = par[28];
			String soffset = par[29];
			// An empty offset counts as 0. A non-numeric value makes parseInt throw, which the
			// catch below turns into exit code 100.
			if (soffset.equals("")) { soffset = "0"; }
			offset = Integer.parseInt(soffset);
			folderFilter = GetVariables.parseVariables(par[30]);
			renameFileFilter = GetVariables.parseVariables(par[31]);
			appendToWhichFile = par[32];
			// An empty value falls back to "Both", the same as the field's initial value.
			if (appendToWhichFile.equals("")) { appendToWhichFile = "Both"; }
			return(true);
		} catch (Exception e) {
			exitCode = 100;
			Log.debug(e);
			logResponseData(header+Messages.getString("FtpTask.failLoadErrMsg"));
			return(false);
		}
	}
 
	/**
	 * Writes each message to the console log and, once the task log file is known, to it as well;
	 * without that file the message goes to the console only.
	 */
	void logResponseData(final String res) {
		Log.log(Log.out, res);
		if (taskLogFile != null)
			Log.log(taskLogFile, res);
	}
	
	/**
	 * exitCode is raised step by step: 2 while connecting, 4 while changing into the remote
	 * folder, 5 while setting the transfer type and 0 on success. A failure returns false with the
	 * code of its step, except that any exception gives 1.
	 */
	boolean logonToServer()  {
		try {
			exitCode = 2;
			//Connect to FTP server
			FtpConnect c = new FtpConnect();
			// FtpConnect opens the session from the named profile; a null client means the
			// connection failed, and exitCode stays 2.
			ftp = c.connect(profile, taskLogFile);
			if (ftp == null) {
				logResponseData("Failed to connect to Server");
				return false;
			}
			// The list style reported by the connection is used by the directory list parser and
			// by both walkers.
			listStyle = c.getListStyle();
			listStyle = listStyle.trim();
			
			//get root directory
			String msg = Messages.getString("FtpTask.defDirMsg")+ftp.printWorkingDirectory();
			logResponseData(msg);
			exitCode = 4;
			
			//if remote folder specified then change directory to that folder
			if (remoteDir.length() > 0) {
				ftp.changeWorkingDirectory(remoteDir);
				logResponseData(ftp.getReplyString());
	            // The reply code checked here belongs to the CWD just sent, so a missing or
	            // forbidden remote folder ends the task with code 4 after logging out.
	            if(!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
	                ftp.logout();
	                ftp.disconnect();
	                exitCode = 4;
	            	return (false);
	            }
            }
            
			//get remote current working directory
			remoteDir = new FtpUtilities().getWorkingDirectory(ftp);
			//remove / from localDir if necessary
			if (localDir.endsWith(File.separator)) {
				// Drops one trailing separator so that joins with File.separator do not double it;
				// for example "C:\data\" becomes "C:\data", while "C:\data\\" keeps one backslash.
				int end = localDir.length()-1;
				localDir = localDir.substring(0,end);
			}

			msg = Messages.getString("FtpTask.currFtpDirMsg")+ftp.printWorkingDirectory();
			logResponseData(msg);
			exitCode = 5;
			
	        // Set Transfer Mode
	        if (ftpType.equals(BINARY)) {
				// For any other ftpType, such as AUTO_MODE, no TYPE command is sent, and the reply
				// checked below is the PWD reply from just before.
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
	        } else if (ftpType.equals(ASCII)) {
				ftp.setFileType(FTP.ASCII_FILE_TYPE);
	        }
	        logResponseData(ftp.getReplyString());
	        if(!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
	            ftp.logout();
	            ftp.disconnect();
	            exitCode = 5;
	            return(false);
	        }
			
			exitCode = 0;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			// On an exception the session is closed if it is still open; errors during that
			// cleanup are ignored because exitCode 1 is already being returned.
			if (ftp != null && ftp.isConnected()) {
				try  {
					ftp.logout();
					ftp.disconnect();
				} catch (IOException e1) {
				}
			}
			exitCode = 1;
			return false;
		}
		return true;
	}
	
	/**
	 * Deletes the plain files in remoteDir whose names match fileFilter and, when dateBased is
	 * set, that also pass the date check. Subdirectories are not entered. Returns 1 if any delete
	 * failed, otherwise -100 if any file was deleted, otherwise 0.
	 */
	int ftpDelFiles() {
		try {
            // Obtain a list of the current directory
            FTPFile[] fileList = new FtpDirectoryListParser(ftp,remoteDir,listStyle).getFileList();

            if (fileList==null) {
            	logResponseData(Messages.getString("FtpTask.failObtDirListMsg"));
				exitCode = 10;
            	return(10);
            }
            
            //now output the entire remote directory listing
            if (Log.isDirListingDebug()) {
	            outputRemoteDirList(fileList,remoteDir);
            }
            
            //Now delete files from list
            int filesDeleted = 0, totalFiles = 0, passName = 0, passDate = 0, deleteFailed = 0;
            //now get each file , filter using fileFilter and delete if necessary
            for (int i=0; i<fileList.length; i++) {
            	// The stop request is checked before each entry. On a stop the method returns 99
            	// at once, the summary variables keep the zeros set by ftpTask, and the finally
            	// block still logs out.
            	if(taskStopper != null){
        			if(taskStopper.checkPoint() == taskStopper.SHOULD_STOP){
        				taskStopper.setTaskStopped(true);
        				return 99;
        			}
            	}
            	
            	remoteFile = fileList[i].getName();
				size = fileList[i].getSize();
				// The timestamp is read for every entry, directories included, before the isFile
				// test below.
				modified = fileList[i].getTimestamp().getTime();
				if(fileList[i].isFile()) {
					totalFiles++;
					if(FilenameFilter.accept(remoteFile,fileFilter)) {
						passName++;
						// A file that fails the date check is counted in passName but not in
						// passDate. For example, with 10 files, 6 matching the name filter and 4
						// of those passing the date check, passName is 6, passDate is 4 and at
						// most 4 deletes are tried.
						if (dateBased) {
							//dateBased Option Selected
							if(!(new FtpUtilities_jscape().daysVerify(modified,dateValue,comparisonType,periodType, taskLogFile))) {
								continue;
							}
						}

						passDate++;
				        // delete the file
					    try {
					    	logResponseData(Messages.getString("FtpTask.delMsg")+remoteFile+
									Messages.getString("FtpTask.sizeMsg")+Long.toString(size));
							// The bare file name is used, so the delete acts on the current server
							// directory, which logonToServer set to remoteDir.
							if(ftp.deleteFile(remoteFile)) {
					    		filesDeleted++;
					    		logResponseData(Messages.getString("FtpTask.del2Msg")+remoteFile+
									Messages.getString("FtpTask.sizeMsg")+Long.toString(size));
							} else {
								deleteFailed++;
								logResponseData(Messages.getString("FtpTask.failDelMsg")+remoteFile+
									Messages.getString("FtpTask.sizeMsg")+Long.toString(size));
							}
					    } catch (Exception e) {
							Log.debug(e);
							logResponseData(e.getLocalizedMessage());
							// A failed delete is logged and the loop goes on. The value returned
							// is then 1.
							exitCode = 1;
					    }
	            	}
	            }
	        }
            // The summary is written to the logs and then copied into dynamic variables so that
            // later tasks can read the counts.
            logResponseData(Messages.getString("FtpTask.ftpDelSummMsg"));
			logResponseData(Messages.getString("FtpTask.totFilesMsg")+ " = "+Integer.toString(totalFiles));
			logResponseData(Messages.getString("FtpTask.c1CritMsg")+ " = "+Integer.toString(passName));
			logResponseData(Messages.getString("FtpTask.c2CritMsg")+ " = "+Integer.toString(passDate));
			logResponseData(Messages.getString("FtpTask.totFilesNotDelMsg")+ " = "+deleteFailed);
			logResponseData(Messages.getString("FtpTask.totFileDelMsg")+ " = "+filesDeleted);
			//add dynamic variables
			VariableUtilities.setDynamicVariable(taskTitle+"::TotalFiles", Integer.toString(totalFiles));
			VariableUtilities.setDynamicVariable(taskTitle+"::PassFilename", Integer.toString(passName));
			VariableUtilities.setDynamicVariable(taskTitle+"::PassDate", Integer.toString(passDate));
			VariableUtilities.setDynamicVariable(taskTitle+"::DeleteFailed", Integer.toString(deleteFailed));
			VariableUtilities.setDynamicVariable(taskTitle+"::FilesDeleted", Integer.toString(filesDeleted));
			// A rejected or failed delete gives 1, even when other files were deleted.
			if (deleteFailed > 0 || exitCode == 1) { return(1); } else if (filesDeleted > 0) { return(-100); } else { return(0); }
			
        } catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
        	return(1);
        } finally {
			// The second isConnected check runs after logout, so disconnect is called only if the
			// control connection is still up.
			if (ftp != null && ftp.isConnected()) {
				try  {
					ftp.logout();
		            if (ftp != null && ftp.isConnected()) {
		    			try {
		    				ftp.disconnect();
		    			} catch (IOException ioe) {
		    				Log.debug(ioe);
		    			}
					}
				} catch (IOException ioe) {
					Log.debug(ioe);
				}
			}
        }
        
	}

	/**
	 * The listing and the subdirectory step run outside the try below, so an exception from them
	 * reaches ftpTask's handler. In this method the listing only feeds the null check and the
	 * debug output.
	 */
	int ftpGetFiles() {
        // Obtain a list of the current directory
		FTPFile[] fileList = new FtpDirectoryListParser(ftp,remoteDir,listStyle).getFileList();
        if (fileList==null) {
        	logResponseData(Messages.getString("FtpTask.failObtDirListMsg"));
			exitCode = 10;
        	return(10);
        }
        
        //now output the entire remote directory listing
        if (Log.isDirListingDebug()) {
	        outputRemoteDirList(fileList,remoteDir);
        }

        //is subdirectory necessary
		if (!(subdirectory.equals("AppendFilenameCode.APPEND_NONE")) && !(subdirectory.equalsIgnoreCase("")) && !(subdirectory.equalsIgnoreCase("none")) && !(subdirectory.equalsIgnoreCase("no"))) {
			makeLocalSubdirectory();
		}
        
        try {
			// The constructor arguments are positional and must follow FtpGetDirTree's parameter
			// order exactly; the walker receives the values the fields hold at this point.
			FtpGetDirTree fgdt = new FtpGetDirTree(ftp,localDir,remoteDir,fileFilter,appendToFilename,subDirs,backupLocal,locBackDir,backupRemote,remBackDir,useStaging,stagingDir,tempFile,tempExt,dateBased,comparisonType,dateValue,periodType,logTransfer,delSource,transferNew,offset,transferNewLog,listStyle,maintainTimestamp,true,null,taskLogFile);
			// The walker is configured with the stopper, transfer mode, folder filter, rename
			// filter and append target before startFileWalker; the summary below reads its
			// counters once that call returns.
			fgdt.setTaskStopper(taskStopper);
			fgdt.setTransferMode(ftpType);
			fgdt.setFolderFilter(folderFilter);
			fgdt.setRenameFileFilter(renameFileFilter);
			fgdt.setAppendToWhichFile(appendToWhichFile);
			
			// prepare and start the dir walker
			fgdt.startFileWalker();
			logResponseData(Messages.getString("FtpTask.ftpSessSumm"));
			logResponseData(Messages.getString("FtpTask.totFilesMsg")+ " = "+Integer.toString(fgdt.totalFiles));
			logResponseData(Messages.getString("FtpTask.totLocBackMsg")+ " = "+Integer.toString(fgdt.locBackup));
			logResponseData(Messages.getString("FtpTask.totLocFailBackMsg")+ " = "+Integer.toString(fgdt.locFailBackup));
			logResponseData(Messages.getString("FtpTask.totRemBackMsg")+ " = "+Integer.toString(fgdt.remBackup));
			logResponseData(Messages.getString("FtpTask.totRemFailBackMsg")+ " = "+Integer.toString(fgdt.remFailBackup));
			logResponseData(Messages.getString("FtpTask.totStagingMsg")+ " = "+Integer.toString(fgdt.staged));
			logResponseData(Messages.getString("FtpTask.totFailStagingMsg")+ " = "+Integer.toString(fgdt.stagedFail));
			logResponseData(Messages.getString("FtpTask.totSouDelMsg")+ " = "+Integer.toString(fgdt.sourceDeleted));
			logResponseData(Messages.getString("FtpTask.totSouFailDelMsg")+ " = "+Integer.toString(fgdt.sourceFailDeleted));
			logResponseData(Messages.getString("FtpTask.totFailRenMsg")+ " = "+Integer.toString(fgdt.tempFailRename));
			logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg")+ " = "+Integer.toString(fgdt.passFolderFilter));
			logResponseData(Messages.getString("FtpTask.c1CritMsg")+ " = "+Integer.toString(fgdt.passName));
			logResponseData(Messages.getString("FtpTask.c2CritMsg")+ " = "+Integer.toString(fgdt.passDate));
			logResponseData(Messages.getString("FtpTask.c3CritMsg")+ " = "+Integer.toString(fgdt.passNew));
			logResponseData(Messages.getString("FtpTask.totFailTransMsg")+ " = "+Integer.toString(fgdt.failXfers));
			logResponseData(Messages.getString("FtpTask.totFilDownMsg")+ " = "+Integer.toString(fgdt.filesXfered));
			
			//add dynamic variables
			VariableUtilities.setDynamicVariable(taskTitle+"::TotalFiles", Integer.toString(fgdt.totalFiles));
			VariableUtilities.setDynamicVariable(taskTitle+"::LocBackup", Integer.toString(fgdt.locBackup));
			VariableUtilities.setDynamicVariable(taskTitle+"::FailLocBackup", Integer.toString(fgdt.locFailBackup));
			VariableUtilities.setDynamicVariable(taskTitle+"::RemBackup", Integer.toString(fgdt.remBackup));
			VariableUtilities.setDynamicVariable(taskTitle+"::FailRemBackup", Integer.toString(fgdt.remFailBackup));
			VariableUtilities.setDynamicVariable(taskTitle+"::FilesStaged", Integer.toString(fgdt.staged));
			VariableUtilities.setDynamicVariable(taskTitle+"::FailedStaging", Integer.toString(fgdt.stagedFail));
			VariableUtilities.setDynamicVariable(taskTitle+"::FilesDeleted", Integer.toString(fgdt.sourceDeleted));
			VariableUtilities.setDynamicVariable(taskTitle+"::DeleteFailed", Integer.toString(fgdt.sourceFailDeleted));
			VariableUtilities.setDynamicVariable(taskTitle+"::FailRename", Integer.toString(fgdt.tempFailRename));
			VariableUtilities.setDynamicVariable(taskTitle+"::PassFilename", Integer.toString(fgdt.passName));
			VariableUtilities.setDynamicVariable(taskTitle+"::PassDate", Integer.toString(fgdt.passDate));
			VariableUtilities.setDynamicVariable(taskTitle+"::PassNew", Integer.toString(fgdt.passNew));
			VariableUtilities.setDynamicVariable(taskTitle+"::FailedXfers", Integer.toString(fgdt.failXfers));
			VariableUtilities.setDynamicVariable(taskTitle+"::FilesXfered", Integer.toString(fgdt.filesXfered));
			// List-valued variables get fixed marker strings when they are empty, so readers can
			// tell "none" apart from a variable that was never set.
			if (fgdt.filenames100.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle+"::Filenames100", fgdt.filenames100.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::Filenames100", "NO_FILES_TRANSFERRED");
			}
			if (fgdt.failedFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedFilenames", fgdt.failedFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedFilenames", "NO_FAILED_FILENAMES");
			}
			if (fgdt.failedLocalBackupFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedLocalBackupFilenames", fgdt.failedLocalBackupFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedLocalBackupFilenames", "NO_FAILED_FILENAMES");
			}
			if (fgdt.failedRemoteBackupFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedRemoteBackupFilenames", fgdt.failedRemoteBackupFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedRemoteBackupFilenames", "NO_FAILED_FILENAMES");
			}
			if (fgdt.failedStagingFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedStagingFilenames", fgdt.failedStagingFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedStagingFilenames", "NO_FAILED_FILENAMES");
			}
			if (fgdt.failedDeleteSourceFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedDeleteSourceFilenames", fgdt.failedDeleteSourceFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedDeleteSourceFilenames", "NO_FAILED_FILENAMES");
			}			
			
			// Adds this run's transfers to the global statistics total; failed transfers are not
			// counted.
			Statistics.addValue("TOTAL_FILES_TRANSFERRED", fgdt.filesXfered);
			
			// Failures outrank success. For example, 5 files downloaded with no failures gives
			// -100, while 5 downloaded with one failed local backup gives 1, and nothing
			// transferred with no failures gives 0. Here a failed directory walk also gives 1.
			exitCode = 0;
			if (fgdt.filesXfered > 0) {
				exitCode = -100;
			}
			if ((fgdt.failXfers > 0) || (fgdt.stagedFail > 0) || (fgdt.tempFailRename > 0) || (fgdt.sourceFailDeleted > 0) || (fgdt.remFailBackup > 0) || (fgdt.locFailBackup > 0) || fgdt.fw.walkFailed) {
				exitCode = 1;
			}
			return(exitCode);
        } catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
        	return(1);
        } finally {
			if (ftp != null && ftp.isConnected()) {
				try  {
					ftp.logout();
		            if (ftp != null && ftp.isConnected()) {
		    			try {
		    				ftp.disconnect();
		    			} catch (IOException ioe) {
		    				Log.debug(ioe);
		    			}
					}
				} catch (IOException ioe) {
					Log.debug(ioe);
				}
			}
        }
		
	}

	/**
	 * Uploads from localDir. listFiles returns null when localDir is not a readable directory, and
	 * the run then ends with code 10 before any transfer.
	 */
	int ftpPutFiles() {
        // Obtain a list of the files in the local directory
	    File f=new File(localDir);
        File[] fileList = f.listFiles();
        if (fileList==null) {
        	logResponseData(Messages.getString("FtpTask.failObtLocDirMsg"));
			exitCode = 10;
        	return(10);
        }
        
        //now output the entire local directory listing
        if (Log.isDirListingDebug()) {
        	logResponseData(UtilityMethods.outputLocalDirList(fileList, localDir));
        }

        //is subdirectory necessary
		if (!(subdirectory.equals("AppendFilenameCode.APPEND_NONE")) && !(subdirectory.equalsIgnoreCase("")) && !(subdirectory.equalsIgnoreCase("none")) && !(subdirectory.equalsIgnoreCase("no"))) {
			makeRemoteSubdirectory();
		}
        
        try {
			// Unlike the download walker, the upload walker also gets resetTimestamp and
			// permissions.
			FtpPutDirTree fpdt = new FtpPutDirTree(ftp,localDir,remoteDir,fileFilter,appendToFilename,subDirs,backupLocal,locBackDir,backupRemote,remBackDir,useStaging,stagingDir,tempFile,tempExt,dateBased,comparisonType,dateValue,periodType,logTransfer,delSource,transferNew,offset,transferNewLog,listStyle,maintainTimestamp,resetTimestamp,permissions,true,taskLogFile);
			fpdt.setTaskStopper(taskStopper);
			fpdt.setTransferMode(ftpType);
			fpdt.setFolderFilter(folderFilter);
			fpdt.setRenameFileFilter(renameFileFilter);
			fpdt.setAppendToWhichFile(appendToWhichFile);
			
			// prepare and start the dir walker
			fpdt.startFileWalker();
			logResponseData(Messages.getString("FtpTask.ftpSessSumm"));
			logResponseData(Messages.getString("FtpTask.totFilesMsg")+ " = "+Integer.toString(fpdt.totalFiles));
			logResponseData(Messages.getString("FtpTask.totLocBackMsg")+ " = "+Integer.toString(fpdt.locBackup));
			logResponseData(Messages.getString("FtpTask.totLocFailBackMsg")+ " = "+Integer.toString(fpdt.locFailBackup));
			logResponseData(Messages.getString("FtpTask.totRemBackMsg")+ " = "+Integer.toString(fpdt.remBackup));
			logResponseData(Messages.getString("FtpTask.totRemFailBackMsg")+ " = "+Integer.toString(fpdt.remFailBackup));
			logResponseData(Messages.getString("FtpTask.totStagingMsg")+ " = "+Integer.toString(fpdt.staged));
			logResponseData(Messages.getString("FtpTask.totFailStagingMsg")+ " = "+Integer.toString(fpdt.stagedFail));
			logResponseData(Messages.getString("FtpTask.totSouDelMsg")+ " = "+Integer.toString(fpdt.sourceDeleted));
			logResponseData(Messages.getString("FtpTask.totSouFailDelMsg")+ " = "+Integer.toString(fpdt.sourceFailDeleted));
			logResponseData(Messages.getString("FtpTask.totFailRenMsg")+ " = "+Integer.toString(fpdt.tempFailRename));
			logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg")+ " = "+Integer.toString(fpdt.passFolderFilter));
			logResponseData(Messages.getString("FtpTask.c1CritMsg")+ " = "+Integer.toString(fpdt.passName));
			logResponseData(Messages.getString("FtpTask.c2CritMsg")+ " = "+Integer.toString(fpdt.passDate));
			logResponseData(Messages.getString("FtpTask.c3CritMsg")+ " = "+Integer.toString(fpdt.passNew));
			logResponseData(Messages.getString("FtpTask.totFailTransMsg")+ " = "+Integer.toString(fpdt.failXfers));
			logResponseData(Messages.getString("FtpTask.totFileUpMsg")+ " = "+Integer.toString(fpdt.filesXfered));
			
			//add dynamic variables
			VariableUtilities.setDynamicVariable(taskTitle+"::TotalFiles", Integer.toString(fpdt.totalFiles));
			VariableUtilities.setDynamicVariable(taskTitle+"::LocBackup", Integer.toString(fpdt.locBackup));
			VariableUtilities.setDynamicVariable(taskTitle+"::FailLocBackup", Integer.toString(fpdt.locFailBackup));
			VariableUtilities.setDynamicVariable(taskTitle+"::RemBackup", Integer.toString(fpdt.remBackup));
			VariableUtilities.setDynamicVariable(taskTitle+"::FailRemBackup", Integer.toString(fpdt.remFailBackup));
			VariableUtilities.setDynamicVariable(taskTitle+"::FilesStaged", Integer.toString(fpdt.staged));
			VariableUtilities.setDynamicVariable(taskTitle+"::FailedStaging", Integer.toString(fpdt.stagedFail));
			VariableUtilities.setDynamicVariable(taskTitle+"::FilesDeleted", Integer.toString(fpdt.sourceDeleted));
			VariableUtilities.setDynamicVariable(taskTitle+"::DeleteFailed", Integer.toString(fpdt.sourceFailDeleted));
			VariableUtilities.setDynamicVariable(taskTitle+"::FailRename", Integer.toString(fpdt.tempFailRename));
			VariableUtilities.setDynamicVariable(taskTitle+"::PassFilename", Integer.toString(fpdt.passName));
			VariableUtilities.setDynamicVariable(taskTitle+"::PassDate", Integer.toString(fpdt.passDate));
			VariableUtilities.setDynamicVariable(taskTitle+"::PassNew", Integer.toString(fpdt.passNew));
			VariableUtilities.setDynamicVariable(taskTitle+"::FailedXfers", Integer.toString(fpdt.failXfers));
			VariableUtilities.setDynamicVariable(taskTitle+"::FilesXfered", Integer.toString(fpdt.filesXfered));
			if (fpdt.filenames100.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle+"::Filenames100", fpdt.filenames100.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::Filenames100", "NO_FILES_TRANSFERRED");
			}
			if (fpdt.failedFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedFilenames", fpdt.failedFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedFilenames", "NO_FAILED_FILENAMES");
			}
			if (fpdt.failedLocalBackupFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedLocalBackupFilenames", fpdt.failedLocalBackupFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedLocalBackupFilenames", "NO_FAILED_FILENAMES");
			}
			if (fpdt.failedRemoteBackupFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedRemoteBackupFilenames", fpdt.failedRemoteBackupFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedRemoteBackupFilenames", "NO_FAILED_FILENAMES");
			}
			if (fpdt.failedStagingFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedStagingFilenames", fpdt.failedStagingFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedStagingFilenames", "NO_FAILED_FILENAMES");
			}
			if (fpdt.failedDeleteSourceFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedDeleteSourceFilenames", fpdt.failedDeleteSourceFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedDeleteSourceFilenames", "NO_FAILED_FILENAMES");
			}			

			Statistics.addValue("TOTAL_FILES_TRANSFERRED", fpdt.filesXfered);
			exitCode = 0;
			if (fpdt.filesXfered > 0) {
				exitCode = -100;
			}
			// The same failure counters as for downloads decide code 1, but a failed directory
			// walk is not part of this test.
			if ((fpdt.failXfers > 0) || (fpdt.stagedFail > 0) || (fpdt.tempFailRename > 0) || (fpdt.sourceFailDeleted > 0) || (fpdt.remFailBackup > 0) || (fpdt.locFailBackup > 0)) {
				exitCode = 1;
			}
			return(exitCode);
        } catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
        	return(1);
        } finally {
			if (ftp != null && ftp.isConnected()) {
				try  {
					ftp.logout();
		            if (ftp != null && ftp.isConnected()) {
		    			try {
		    				ftp.disconnect();
		    			} catch (IOException ioe) {
		    				Log.debug(ioe);
		    			}
					}
				} catch (IOException ioe) {
					Log.debug(ioe);
				}
			}
        }
		
	}

    /**
     * Writes at most the first 50 entries, in listing order, as a single log message. An empty
     * listing logs the no-files message instead, and any exception goes only to the debug log, so
     * the listing can never stop the task.
     */
    void outputRemoteDirList(final FTPFile[] fileList, final String remoteDir) {
    	try {
	    	int displayListings = 0;
			String listing = "";
			String line = "";
			String dateString = "";
			Date date;
			DateFormat df = DateFormat.getDateTimeInstance();
			if (fileList.length > 50) {
				listing = Messages.getString("FtpTask.list50Msg")+remoteDir;
				displayListings = 50;
			} else {
				listing = Messages.getString("FtpTask.dirListMsg")+remoteDir;
				displayListings = fileList.length;
			}
			if (displayListings == 0) {
				logResponseData(Messages.getString("FtpTask.noFilesMsg")+remoteDir);
	        	return;
	        }
			for (int i=0; i<displayListings; i++) {
		    	date = fileList[i].getTimestamp().getTime();
		    	dateString = df.format(date);
		    	line = (dateString+"         "+fileList[i].getName());
	            if (fileList[i].isDirectory()) {
	              line+="   [DIR]";
	            }
				// Entries are joined with Paths.line so that the whole listing goes out in one
				// logResponseData call.
				listing += Paths.line+line;
		    }
			logResponseData(listing);
    	} catch (Exception e) {
    		Log.debug(e);
    	}
    }
    
    /**
     * The subdirectory name comes from AppendFilenameCode applied to an empty base name, so the
     * subdirectory code alone decides the name. localDir moves into the new folder only if it
     * exists after mkdirs; otherwise downloads go to the parent folder.
     */
    void makeLocalSubdirectory() {
    	try {
			String subdirname = AppendFilenameCode.appendToFilename("",subdirectory);
		  	String tempDir = localDir+File.separator+subdirname;
		  	File f = new File(tempDir);
	  		f.mkdirs();
			if(f.isDirectory()) {
			  	localDir = tempDir;
			}
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
    }

    void makeRemoteSubdirectory() {
    	try {
		  	String subdirname = AppendFilenameCode.appendToFilename("",subdirectory);
		  	// The remote path is always joined with "/", whatever the local file separator is.
		  	String tempDir = remoteDir+"/"+subdirname;

		  	// remoteDir changes when the server accepts the MKD or when the folder already exists.
		  	// Otherwise uploads stay in the parent directory.
		  	if (ftp.makeDirectory(tempDir)) {
		  		remoteDir = tempDir;
		  	} else if (ftp.changeWorkingDirectory(tempDir)) {
		  		// Changing back to remoteDir, which still holds the parent path at this point,
		  		// leaves the server's working directory where it was. Only the remoteDir field
		  		// then points at the subdirectory, the same as after a successful MKD.
		  		ftp.changeWorkingDirectory(remoteDir);
		  		remoteDir = tempDir;
		  	}
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
    }
	
}
