/*
 * Runs one SFTP task on its own thread: it reads a positional parameter array, connects with a
 * saved profile, then downloads, uploads or deletes files in a remote directory and publishes
 * counters as per-task dynamic variables. The order is fixed: sFtpTask resets flags and variables,
 * loadTaskData fills the fields, logonToServer sets sftp, setupClient logs remote permissions, and
 * then exactly one of ftpGetFiles, ftpPutFiles or ftpDelFiles runs. Get and put hand the walk to
 * SFtpGetDirTree_jscape or SFtpPutDirTree_jscape and copy the counters back from them. Delete
 * scans the top-level listing itself. The result lands in exitCode: 0 means nothing was done, -100
 * means work was done, 1 means failure, and 100, 10 or 99 come from loading, backup checks or a
 * stop request.
 */
package com.galbelor.engine.mods.sftp.jscape;

import com.chilkatsoft.CkDateTime;
import com.chilkatsoft.CkSFtp;
import com.chilkatsoft.CkSFtpFile;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Extends Thread so the caller can start it and read getExitCode after run returns; no connection
 * is made until run.
 */
public class SFtpTask_jscape extends Thread{
	
	/**
	 * These values are matched against eol, the trimmed par[28], in setupClient.
	 */
	public static final String EOL_DEFAULT = "SFtpTask.EOL_DEFAULT";
	public static final String EOL_CR_AND_LF = "SFtpTask.EOL_CR_AND_LF";
	public static final String EOL_CR = "SFtpTask.EOL_CR";
	public static final String EOL_LF = "SFtpTask.EOL_LF";

	/**
	 * header holds "taskType - taskTitle - " once sFtpTask has set it; it prefixes error lines and
	 * is handed to the connection and the event listener.
	 */
	String header,
	origFile = "";

	private String eol = "";
	
	String taskType;

	String taskTitle, profile, localDir, localFile,localPath;

	/**
	 * offset comes from par[29], with empty meaning 0; chmod is par[24] parsed in base 8, so "644"
	 * becomes 420, and 0 means none was given.
	 */
	int totalLogs, offset, chmod;

	private String remoteDir, 
	remoteFile, 
	remotePath, 
	fileFilter,
	renameFileFilter;

	private String folderFilter;
	private String subdirectory;

	private String sftpType, 
	ftpOption,
	dateValue,
	periodType,
	comparisonType;

	/**
	 * These defaults are restored in sFtpTask and loadTaskData: an empty par[35] falls back to
	 * "Both".
	 */
	String appendToFilename = "None";
	String appendToWhichFile = "Both";

	String tempExt = "",
	locBackDir = "",
	remBackDir = "",
	stagingDir = "";

	File taskLogFile;

	long size;

	Object[][] LogData,
	tempLogData;

	Object maxLogRows;

	Date modified;

	/**
	 * Most of these flags are reset at the start of sFtpTask and then set from par in
	 * loadTaskData; debug also controls the stream restore in the finally block.
	 */
	boolean debug, 
	transferNew, 
	logTransfer,
	transferNewLog,
	dateBased, 
	subDirs,
	delSource, 
	backupLocal, 
	backupRemote, 
	useStaging, 
	tempFile;

	ArrayList<?> dirListArray;

	String[] par;
	
	/**
	 * Each step sets this before returning false, each operation sets it before returning, and run
	 * overwrites it with sFtpTask's return value.
	 */
	private int exitCode;
	
	private TaskStopper taskStopper;

	
	/**
	 * orgStream keeps System.out from before the debug redirection in loadTaskData, so the finally
	 * block in sFtpTask can put both out and err back.
	 */
	PrintStream orgStream = null;
	PrintStream fileStream = null;

	//Declarations
	CkSFtp sftp;
		
	/**
	 * Both hold the raw par strings; detailedLogging only takes effect when it is exactly "true".
	 */
	private String maintainTimestamp = "false";
	
	private String detailedLogging = "false";
	
	/**
	 * Stores the code in exitCode so getExitCode gives the result once the thread has finished.
	 */
	public void run(){
		this.exitCode = sFtpTask(par);
	}
	
	/**
	 * Only keeps the parameters and the stopper; all parsing, connecting and transfer happen in
	 * run.
	 */
	public SFtpTask_jscape(String[] par, TaskStopper taskStopper){
		this.par = par;
		this.taskStopper = taskStopper;
		
		boolean registeredLicense = SFtpUtilities_jscape.registeredLicense;
		
	}

	/**
	 * Returns the task's exit code; when a setup step fails it returns exitCode as that step left
	 * it, and otherwise it returns the selected operation's code.
	 */
	int sFtpTask(String[] par){
		int r;

		try {
			
			// Clears state so that a second call on the same instance does not keep options from
			// an earlier parameter set.
			subDirs = false;
			exitCode = 0;
			dateBased = false;
			delSource = false;
			backupLocal = false;
			backupRemote = false;
			tempFile = false;
			transferNew = false;
			logTransfer = false;
			appendToFilename = "None";
			dateValue = "1000";

			//Retrieve identifying information
			taskType = Messages.getString("TaskTypes.SFTP-J");
			// par[0] is the task title, which names both the task log file and the prefix of every
			// dynamic variable below.
			taskTitle = par[0];
			header = taskType + " - " + taskTitle + " - ";

			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

			// Every counter variable is zeroed first, so a run that ends early, for example at
			// logon, shows 0 rather than the previous run's figures.
			VariableUtilities.setDynamicVariable(taskTitle+"::TotalFiles", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::LocBackup", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FailLocBackup", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::RemBackup", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FailRemBackup", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FilesStaged", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FailedStaging", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FilesDeleted", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::DeleteFailed","0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FailRename","0");
			VariableUtilities.setDynamicVariable(taskTitle+"::PassFilename", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::PassDate", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::PassNew", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FailedXfers", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FilesXfered", "0");

			// The TransferredFiles variable names a CSV array file; that file and the DeletedFiles
			// file are removed so rows appended in this run start from empty.
			VariableUtilities.setDynamicVariable(taskTitle+"::TransferredFiles", "ARRAY--"+taskLogFile.getName()+"--TransferredFiles");
			File transferredFiles = new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--"+taskLogFile.getName()+"--TransferredFiles");
			if(transferredFiles.exists()){
				transferredFiles.delete();
			}
			File deletedFiles = new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--"+taskLogFile.getName()+"--DeletedFiles");
			if(deletedFiles.exists()){
				deletedFiles.delete();
			}
			
			

			// Steps run strictly in this order, since setupClient and the operations use sftp,
			// which only logonToServer sets.
			if(!loadTaskData(par)) 
				return exitCode;

			if(!logonToServer()) 
				return exitCode;

			if (!setupClient()) 
				return exitCode;

			// ftpOption must equal one of the FtpTask constants exactly; otherwise the task logs
			// and returns exitCode, still 0 at that point.
			if (ftpOption.equals(FtpTask.GET_FILES)) {
				r = ftpGetFiles();
				return r;
			}
			if (ftpOption.equals(FtpTask.PUT_FILES)) {
				r = ftpPutFiles();
				return r;
			}
			if (ftpOption.equals(FtpTask.DELETE_FILES)) {
				r = ftpDelFiles();
				return r;
			}

			logResponseData(header + "put/get/delete are not set");
			return exitCode;
		} catch (Exception err) {
			Log.debug(err);
			String error = header + err.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile , error);
			return this.exitCode;
		}
		finally{
			// This runs on every return path, including the early returns; streams are restored
			// only when debug redirection was turned on.
			try{
				if(debug){
					System.setOut(orgStream);
					System.setErr(orgStream);
				}
			}catch(Exception e3){
				Log.debug(e3);
			}
			
			// The client is disconnected only if it exists and reports a connection; errors here
			// are logged to debug and do not change the result.
			try{
				if(sftp != null && sftp.get_IsConnected()){
					sftp.Disconnect();
				}
			}catch(Exception e3){
				Log.debug(e3);
			}
		}
	}

	/*
	 * Loads the task parameters, validates the supplied local directory
	 * and sets the various flags.
	 */
	boolean loadTaskData(String[] par){
		try {
			
			// par[1] and par[4] are trimmed before variable parsing, but par[2] and par[3] are
			// not, so spaces around the local directory or filter are kept.
			remoteDir = GetVariables.parseVariables(par[1].trim());
			localDir = GetVariables.parseVariables(par[2]);
			fileFilter = GetVariables.parseVariables(par[3]);
			subdirectory = GetVariables.parseVariables(par[4].trim());
			ftpOption = par[5].trim();

			// A delete task works only on the remote side, so it is the one option allowed to run
			// with no local directory.
			if (localDir.length() == 0 
					&& !ftpOption.equals(FtpTask.DELETE_FILES)) {
				logResponseData("Local directory not entered.");
				exitCode = 100;
				return false;
			}

			if (ftpOption.equals(FtpTask.PUT_FILES)
					|| ftpOption.equals(FtpTask.GET_FILES)) {
				// For get and put, a missing local directory is created here instead of failing
				// the task.
				File f1 = new File(localDir);
				if (!f1.isDirectory()) {
					logResponseData("Local directory does not exist.  Creating directory : "
							+ f1.getAbsolutePath());
					f1.mkdirs();
				}
			}

			appendToFilename = GetVariables.parseVariables(par[6].trim());

			// Boolean parsing accepts "true" in any case for these two flags, while the
			// equals("true") checks below are case-sensitive.
			logTransfer = new Boolean(par[7].trim()).booleanValue();
			transferNew = new Boolean(par[8].trim()).booleanValue();

			if (par[9].equals("true"))
				subDirs = true;
			else
				subDirs = false;

			profile = GetVariables.parseVariables(par[10]);

			if (par[11].equals("true"))
				dateBased = true;
			else
				dateBased = false;

			dateValue = par[12];

			if (par[13].equals("true"))
				delSource = true;
			else
				delSource = false;

			if (par[14].equals("true"))
				tempFile = true;
			else
				tempFile = false;

			tempExt = par[15];

			if (par[16].equals("true"))
				backupLocal = true;
			else
				backupLocal = false;

			locBackDir = GetVariables.parseVariables(par[17]);

			// The local backup directory must already exist when backupLocal is set, or the task
			// stops with code 10; the remote backup directory is not checked here.
			if (backupLocal) {
				File f = new File(locBackDir);
				if (!f.isDirectory()) {
					logResponseData(Messages.getString("FtpTask.invBackDirErrMsg"));
					exitCode = 10;
					return false;
				}
			}

			if (par[18].equals("true"))
				backupRemote = true;
			else
				backupRemote = false;

			remBackDir = GetVariables.parseVariables(par[19]);

			maintainTimestamp = par[20];

			if (par[21].equals("true"))
				transferNewLog = true;
			else
				transferNewLog = false;

			//Date comparison settings
			comparisonType = par[22];
			periodType = par[23];
			// A non-numeric or empty par[24] falls into the catch and leaves chmod at 0 rather
			// than failing the load.
			try{
				chmod = Integer.parseInt(par[24], 8); //Used only by PUT
			}catch(Exception e){
				chmod = 0; //Chmod not specified, use default
			}
			if (par[25].equals("true"))
				useStaging = true;
			else
				useStaging = false;

			stagingDir = GetVariables.parseVariables(par[26]);

			sftpType = par[27].trim();
			eol = par[28].trim();

			// An empty offset becomes 0, but any other non-numeric text throws
			// NumberFormatException, which the outer catch turns into code 100.
			String soffset = par[29];
			if(soffset.equals("")){
				soffset = "0";
			}
			offset = Integer.parseInt(soffset);
			folderFilter = GetVariables.parseVariables(par[30]);
			renameFileFilter = GetVariables.parseVariables(par[31]);
			detailedLogging = par[32];
			

			// Debug mode sends both System.out and System.err to the Log.debug file in append mode
			// until sFtpTask's finally block restores them.
			if (par[33].equals("true")){
		            debug = true;
		            try {
		            	orgStream = System.out;
						fileStream = new PrintStream(new FileOutputStream(Log.debug, true));
						System.setOut(fileStream);
						System.setErr(fileStream);
		            } catch (FileNotFoundException fnfEx) {
		            	System.out.println("Error in Debug IO Redirection");
		                fnfEx.printStackTrace();
		            } catch (Exception ex) {
		            	System.out.println("Redirecting Debug output & exceptions to file");
		            	ex.printStackTrace();
		            }
			}
			else
				debug = false;


			// par[35] is read last, so a parameter array with fewer than 36 entries throws and
			// ends the load with code 100.
			appendToWhichFile = par[35];
			if(appendToWhichFile.equals("")){
				appendToWhichFile = "Both";
			}
			
		} catch (Exception e) {
			// Any failure here, including a short par array, gives code 100.
			exitCode = 100;
			Log.debug(e);
			logResponseData(header + Messages.getString("FtpTask.failLoadErrMsg"));
			return false;
		}
		return true;
	}
	
	/*
	 * Writes the response data to the main log and to the task log.
	 */
	public void logResponseData(String res) {
		Log.log(Log.out, res);
		Log.log(taskLogFile , res);
	}

	/**
	 * ******************* Connect to server using the profile ********************
	 */
	public boolean logonToServer() {
		// A connection counts as successful when SSH2Connect_jscape.connect returns a non-null
		// client; otherwise the code is 1.
		try {
			
			SSH2Connect_jscape con = new SSH2Connect_jscape();
			
			// With detailed logging, the MySftpListener is attached only after connect returns, so
			// it receives events from later calls only.
			if(this.detailedLogging.equals("true")){
				sftp = con.connect(profile,taskLogFile,header, this.debug);
				if (sftp != null) sftp.put_EventCallbackObject(new MySftpListener(taskLogFile, header));
			}
			else{
				sftp = con.connect(profile,taskLogFile,header, this.debug);
			}

			if (sftp != null)
				return true;
			else
				exitCode = 1;
			
			return false;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
			return false;
		}
	}

	/**
	 * *************************** setup SFTP client **********************
	 */
	public boolean setupClient() {
		// Reading the remote directory's permissions is the first call on the new client; an
		// exception from it fails setup with code 1.
		try {
			logResponseData(Messages.getString("SFtpTask.verPermMsg") + remoteDir);
			logResponseData(Messages.getString("SFtpTask.dirMsg") + remoteDir
					+ Messages.getString("SFtpTask.permMsg")
					+ sftp.GetFilePermissions(remoteDir, false, false));

			// set mode
			if (sftpType.equals(FtpTask.BINARY)) {
			} else if (sftpType.equals(FtpTask.ASCII)) {
			} else {
			}

			if (eol.equals(EOL_CR)) {

			} else if (eol.equals(EOL_LF)) {

			} else if (eol.equals(EOL_CR_AND_LF)) {

			} else {
			}

			return true;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
			return false;
		}
	}

	/**
	 * ************************* common ftp delete *************************
	 */
	int ftpDelFiles() {
		// Only the top level of remoteDir is scanned: directories are skipped and subDirs is not
		// consulted, so nested files are never deleted.
		try {
            // Only a FileExists result of 2 is accepted as an existing directory; any other result
            // ends the task with code 1 before listing.
            if (sftp.FileExists(remoteDir,false) != 2) {
				logResponseData(Messages.getString("SFtpSynchronizeTask.invRemDirMsg"));
				return exitCode = 1;
            }

            CkSFtpFile[] fileList = SFtpUtilities_jscape.getRemoteDirList(sftp,remoteDir);
            if (fileList == null) {
				logResponseData(Messages.getString("SFtpTask.failObtDirListMsg"));
				return exitCode = 1;
			}

            if (Log.isDirListingDebug())
                SFtpUtilities_jscape.outputRemoteDirList(fileList, remoteDir);
			
			int filesDeleted = 0;
			int totalFiles = 0;
			int passName = 0;
			int passDate = 0;
			int deleteFailed = 0; 

				for (int i = 0; i < fileList.length; i++) {
						// The stop check runs before each entry; a stop returns 99 right away, so
						// no summary is logged and the counter variables keep their zeroed values.
						if (taskStopper != null && ( taskStopper.checkPoint() == taskStopper.SHOULD_STOP)) {
							taskStopper.setTaskStopped(true);
							return 99;
						}

					// remoteFile and remotePath are fields, so after the loop they still hold the
					// last entry, which the catch block's message uses.
					remoteFile = fileList[i].filename();
					remotePath = remoteDir + '/' + fileList[i].filename();
					CkDateTime lastModified = fileList[i].GetLastModifiedDt();
					long modDate = lastModified.GetAsDateTimeTicks(false) * 10;
					size = fileList[i].get_Size32();
					modified = new Date(modDate);

					if (fileList[i].get_IsDirectory()) {
					} else {
						// totalFiles counts only non-directory entries, whether or not they pass
						// the filters.
						totalFiles++;

						// Both criteria must pass: the name filter raises passName, and a failed
						// date check skips the rest via continue, so passDate counts only files
						// that pass both.
						if (FilenameFilter.accept(remoteFile, fileFilter)) {
							passName++;

							 // Condition 2 of 2
							if (dateBased){
								if (!SFtpUtilities_jscape
										.daysVerify(modified, dateValue,comparisonType, periodType)){
									continue;
								}
							}

							passDate++;

							/* DELETE */
							try {
								logResponseData(Messages.getString("FtpTask.delMsg") + remoteFile
										+ Messages.getString("FtpTask.sizeMsg")
										+ Long.toString(size));
								// The counters and CSV row below are only reached if RemoveFile
								// succeeds. A failure counts in deleteFailed and makes the
								// final code 1.
								if (!sftp.RemoveFile(remotePath)) {
									throw new Exception(sftp.lastErrorText());
								}
								filesDeleted++;
								
								
								// One CSV row of file name and full path is appended per
								// successful delete to the array file that sFtpTask removed at the
								// start.
								if(taskLogFile != null){
									CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER+File.separator+"ARRAY--"+taskLogFile.getName()+"--DeletedFiles"));
									csv.AddRow(new String[]{remoteFile, remotePath});
								}
							} catch (Exception e) {
								Log.debug(e);
								logResponseData(Messages.getString("FtpTask.failDelMsg")+ remotePath);
								logResponseData(e.getLocalizedMessage());
								deleteFailed++;
								exitCode = 1;
							}
						}
					}
				}

			
			logResponseData(Messages.getString("FtpTask.ftpSessSumm"));
			logResponseData(Messages.getString("FtpTask.totFilesMsg") + " = "
					+ Integer.toString(totalFiles));
			logResponseData(Messages.getString("FtpTask.c1CritMsg") + " = "
					+ Integer.toString(passName));
			logResponseData(Messages.getString("FtpTask.c2CritMsg") + " = "
					+ Integer.toString(passDate));
			logResponseData(Messages.getString("FtpTask.totFilesNotDelMsg") + " = "
					+ Integer.toString(deleteFailed));
			logResponseData(Messages.getString("FtpTask.totFileDelMsg") + " = "
					+ Integer.toString(filesDeleted));

			VariableUtilities.setDynamicVariable(taskTitle+"::TotalFiles", Integer.toString(totalFiles));
			VariableUtilities.setDynamicVariable(taskTitle+"::PassFilename", Integer.toString(passName));
			VariableUtilities.setDynamicVariable(taskTitle+"::PassDate", Integer.toString(passDate));
			VariableUtilities.setDynamicVariable(taskTitle+"::DeleteFailed", Integer.toString(deleteFailed));
			VariableUtilities.setDynamicVariable(taskTitle+"::FilesDeleted", Integer.toString(filesDeleted));

			// A failed delete gives 1, even if other files were deleted; otherwise -100 when at
			// least one file was deleted.
			if (deleteFailed > 0) {
				exitCode = 1;
				return 1;
			}
			if (filesDeleted > 0) {
				exitCode = -100;
				return -100;
			}

			exitCode = 0;
			
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
			return 1;
		}
	}

	/**
	 * **************************** common ftp get files
	 * ************************
	 */
	int ftpGetFiles() {
		try {
			// As with delete, the remote directory must be confirmed with a FileExists result of 2
			// before anything is done locally.
			if (sftp.FileExists(remoteDir,false) != 2) {
				logResponseData(Messages
						.getString("SFtpSynchronizeTask.invRemDirMsg"));
				return exitCode = 1;
			}

            // The listing here only checks access and feeds debug output; the tree walker lists
            // directories again on its own.
            CkSFtpFile[] fileList = SFtpUtilities_jscape.getRemoteDirList(sftp,remoteDir);
            if (fileList == null) {
				logResponseData(Messages.getString("FtpTask.failObtDirListMsg"));
				exitCode = 1;
				return 1;
			}

            if (Log.isDirListingDebug())
                logResponseData(SFtpUtilities_jscape.outputRemoteDirList(fileList, remoteDir));

			 
			// A literal "AppendFilenameCode.APPEND_NONE", an empty string, "none" or "no" (the
			// last three ignoring case) mean no subfolder; any other value may change localDir.
			if(subdirectory.equals("AppendFilenameCode.APPEND_NONE")
					|| subdirectory.equalsIgnoreCase("")
					|| subdirectory.equalsIgnoreCase("none")
					|| subdirectory.equalsIgnoreCase("no")){
				
			}
			else{
				// This must run before the tree is built, because the constructor takes localDir
				// as it stands at that moment.
				makeLocalSubdirectory();
			}
				

			// All options are passed in by position; the setters below must be called before
			// startFileWalker, since the walk reads them while it runs.
			SFtpGetDirTree_jscape fgdt = new SFtpGetDirTree_jscape(sftp, localDir,
							remoteDir, fileFilter, appendToFilename, subDirs,
							backupLocal, locBackDir, backupRemote, remBackDir,
							useStaging, stagingDir, tempFile, tempExt, dateBased,
							comparisonType, dateValue, periodType, logTransfer,
							delSource, transferNew, offset, this.transferNewLog,
							this.maintainTimestamp, true, this.taskLogFile);
			fgdt.setTaskStopper(taskStopper);
			fgdt.setTransferMode(sftpType);
			fgdt.setFolderFilter(folderFilter);
			fgdt.setRenameFileFilter(renameFileFilter);


			fgdt.setAppendToWhichFile(appendToWhichFile);

			// startFileWalker runs synchronously, and the counters read below are the walker's
			// public fields after it returns.
			fgdt.startFileWalker();
			
			
			logResponseData(Messages.getString("FtpTask.ftpSessSumm"));
			logResponseData(Messages.getString("FtpTask.totFilesMsg") + " = "
					+ Integer.toString(fgdt.totalFiles));
			logResponseData(Messages.getString("FtpTask.totLocBackMsg") + " = "
					+ Integer.toString(fgdt.locBackup));
			logResponseData(Messages.getString("FtpTask.totLocFailBackMsg") + " = "
					+ Integer.toString(fgdt.locFailBackup));
			logResponseData(Messages.getString("FtpTask.totRemBackMsg") + " = "
					+ Integer.toString(fgdt.remBackup));
			logResponseData(Messages.getString("FtpTask.totRemFailBackMsg")
					+ " = " + Integer.toString(fgdt.remFailBackup));
			logResponseData(Messages.getString("FtpTask.totStagingMsg") + " = "
					+ Integer.toString(fgdt.staged));
			logResponseData(Messages.getString("FtpTask.totFailStagingMsg")
					+ " = " + Integer.toString(fgdt.stagedFail));
			logResponseData(Messages.getString("FtpTask.totSouDelMsg") + " = "
					+ Integer.toString(fgdt.sourceDeleted));
			logResponseData(Messages.getString("FtpTask.totSouFailDelMsg") + " = "
					+ Integer.toString(fgdt.sourceFailDeleted));
			logResponseData(Messages.getString("FtpTask.totFailRenMsg") + " = "
					+ Integer.toString(fgdt.tempFailRename));
			logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = "
					+ Integer.toString(fgdt.passFolderFilter));
			logResponseData(Messages.getString("FtpTask.c1CritMsg") + " = "
					+ Integer.toString(fgdt.passName));
			logResponseData(Messages.getString("FtpTask.c2CritMsg") + " = "
					+ Integer.toString(fgdt.passDate));
			logResponseData(Messages.getString("FtpTask.c3CritMsg") + " = "
					+ Integer.toString(fgdt.passNew));
			logResponseData(Messages.getString("FtpTask.totFailTransMsg") + " = "
					+ Integer.toString(fgdt.failXfers));
			logResponseData(Messages.getString("FtpTask.totFilDownMsg") + " = "
					+ Integer.toString(fgdt.filesXfered));
			
			// Each counter overwrites the zero set in sFtpTask; the name-list variables get a
			// placeholder text when their buffer is empty.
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
			if (fgdt.filenames100.length() > 0){
				VariableUtilities.setDynamicVariable(taskTitle+"::Filenames100", fgdt.filenames100.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::Filenames100", "NO_FILES_TRANSFERRED");
			}
			if (fgdt.failedFilenames.length() > 0){
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedFilenames",fgdt.failedFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedFilenames", "NO_FAILED_FILENAMES");
			}
			if (fgdt.failedLocalBackupFilenames.length() > 0){
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedLocalBackupFilenames",fgdt.failedLocalBackupFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedLocalBackupFilenames", "NO_FAILED_FILENAMES");
			}
			if (fgdt.failedRemoteBackupFilenames.length() > 0){
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedRemoteBackupFilenames",fgdt.failedRemoteBackupFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedRemoteBackupFilenames", "NO_FAILED_FILENAMES");
			}
			if (fgdt.failedStagingFilenames.length() > 0){
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedStagingFilenames",fgdt.failedStagingFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedStagingFilenames", "NO_FAILED_FILENAMES");
			}
			if (fgdt.failedDeleteSourceFilenames.length() > 0){
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedDeleteSourceFilenames",fgdt.failedDeleteSourceFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedDeleteSourceFilenames", "NO_FAILED_FILENAMES");
			}
			
			//Collect stats for the summary log.
			Statistics.addValue("TOTAL_FILES_TRANSFERRED", fgdt.filesXfered);

			// Any failure counter outranks success: for example, 5 files moved with 1 staging
			// failure first gives -100 and then 1.
			exitCode = 0;
			
			 if(fgdt.filesXfered > 0)
				 exitCode = -100;
			 
			 if(fgdt.failXfers > 0 || fgdt.stagedFail > 0 || fgdt.tempFailRename > 0 ||
					 fgdt.sourceFailDeleted > 0 || fgdt.remFailBackup > 0 || fgdt.locFailBackup > 0)
				 exitCode = 1;
			 	
			 return exitCode;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
			return 1;
		}
	}
	/**
	 * ******************************* common ftp put files ***********************
	 */
	int ftpPutFiles() {
		// The local directory is listed before the try block; a null listing, meaning the
		// directory is missing or unreadable, returns 1 before any remote change.
		File f = new File(localDir);
		File[] fileList = f.listFiles();
		if (fileList == null) {
			logResponseData(Messages.getString("FtpTask.failObtLocDirMsg"));
			return exitCode = 1;
		
		}
		
		if (Log.isDirListingDebug())
			logResponseData(UtilityMethods.outputLocalDirList(fileList, localDir));
		
		if(subdirectory.equals("AppendFilenameCode.APPEND_NONE") 
				|| subdirectory.equalsIgnoreCase("")
				|| subdirectory.equalsIgnoreCase("none")
				|| subdirectory.equalsIgnoreCase("no")){	
		}
		else{
			// The remote subfolder is created before the tree is built, so the walker uploads into
			// it once remoteDir has been updated.
			makeRemoteSubdirectory();
		}
		
		try {
			
			SFtpPutDirTree_jscape fpdt = new SFtpPutDirTree_jscape(sftp, localDir, remoteDir,
			fileFilter,appendToFilename, subDirs,
			 backupLocal, locBackDir, backupRemote, remBackDir,
			 useStaging, stagingDir, tempFile, 
			  tempExt, dateBased , comparisonType, dateValue, periodType,
			  logTransfer, delSource,transferNew, offset, this.transferNewLog, this.maintainTimestamp, true, taskLogFile);

			fpdt.setTaskStopper(taskStopper);
			fpdt.setTransferMode(sftpType);
			fpdt.setFolderFilter(folderFilter);
			fpdt.setRenameFileFilter(renameFileFilter);
			fpdt.setAppendToWhichFile(appendToWhichFile);
			// chmod is passed only to the upload walker; 0 stands for no permission value given.
			fpdt.setChmod(chmod);
		
			// As with get, the walk finishes before the counters are read.
			fpdt.startFileWalker();

			logResponseData(Messages.getString("FtpTask.ftpSessSumm"));
			logResponseData(Messages.getString("FtpTask.totFilesMsg") + " = "+ Integer.toString(fpdt.totalFiles));
			logResponseData(Messages.getString("FtpTask.totLocBackMsg") + " = "+ Integer.toString(fpdt.locBackup));
			logResponseData(Messages.getString("FtpTask.totLocFailBackMsg") + " = "+ Integer.toString(fpdt.locFailBackup));
			logResponseData(Messages.getString("FtpTask.totRemBackMsg") + " = "+ Integer.toString(fpdt.remBackup));
			logResponseData(Messages.getString("FtpTask.totRemFailBackMsg")+ " = " + Integer.toString(fpdt.remFailBackup));
			logResponseData(Messages.getString("FtpTask.totStagingMsg") + " = "+ Integer.toString(fpdt.staged));
			logResponseData(Messages.getString("FtpTask.totFailStagingMsg")+ " = " + Integer.toString(fpdt.stagedFail));
			logResponseData(Messages.getString("FtpTask.totSouDelMsg") + " = "+ Integer.toString(fpdt.sourceDeleted));
			logResponseData(Messages.getString("FtpTask.totSouFailDelMsg")+ " = " + Integer.toString(fpdt.sourceFailDeleted));
			logResponseData(Messages.getString("FtpTask.totFailRenMsg") + " = "+ Integer.toString(fpdt.tempFailRename));
			logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = " + Integer.toString(fpdt.passFolderFilter));
			logResponseData(Messages.getString("FtpTask.c1CritMsg") + " = "+ Integer.toString(fpdt.passName));
			logResponseData(Messages.getString("FtpTask.c2CritMsg") + " = "+ Integer.toString(fpdt.passDate));
			logResponseData(Messages.getString("FtpTask.c3CritMsg") + " = "+ Integer.toString(fpdt.passNew));
			logResponseData(Messages.getString("FtpTask.totFailTransMsg") + " = "+ Integer.toString(fpdt.failXfers));
			logResponseData(Messages.getString("FtpTask.totFileUpMsg") + " = "+ Integer.toString(fpdt.filesXfered));
			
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
			if (fpdt.filenames100.length() > 0){
				VariableUtilities.setDynamicVariable(taskTitle+"::Filenames100", fpdt.filenames100.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::Filenames100", "NO_FILES_TRANSFERRED");
			}
			if (fpdt.failedFilenames.length() > 0){
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedFilenames",fpdt.failedFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedFilenames", "NO_FAILED_FILENAMES");
			}
			if (fpdt.failedLocalBackupFilenames.length() > 0){
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedLocalBackupFilenames",fpdt.failedLocalBackupFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedLocalBackupFilenames", "NO_FAILED_FILENAMES");
			}
			if (fpdt.failedRemoteBackupFilenames.length() > 0){
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedRemoteBackupFilenames",fpdt.failedRemoteBackupFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedRemoteBackupFilenames", "NO_FAILED_FILENAMES");
			}
			if (fpdt.failedStagingFilenames.length() > 0){
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedStagingFilenames",fpdt.failedStagingFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedStagingFilenames", "NO_FAILED_FILENAMES");
			}
			if (fpdt.failedDeleteSourceFilenames.length() > 0){
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedDeleteSourceFilenames",fpdt.failedDeleteSourceFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle+"::FailedDeleteSourceFilenames", "NO_FAILED_FILENAMES");
			}
			//Collect stats for the summary log.
			Statistics.addValue("TOTAL_FILES_TRANSFERRED", fpdt.filesXfered);
			exitCode = 0;
			
			// The same rule as for get applies: a transfer sets -100, and any failure counter then
			// overrides it with 1.
			if(fpdt.filesXfered > 0)
				exitCode = -100;
			
			 if(fpdt.failXfers > 0 || fpdt.stagedFail > 0 || fpdt.tempFailRename > 0 ||
					 fpdt.sourceFailDeleted > 0 || fpdt.remFailBackup > 0 || fpdt.locFailBackup > 0)
				 exitCode = 1;
			
			return exitCode;
			
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
			return 1;
		}
	}
	
	/*
	 * SFtpGet Method. Creates base subdirectory for transferred files
	 */
	void makeLocalSubdirectory(){
		// The folder name comes from AppendFilenameCode.appendToFilename applied to an empty name
		// with the subdirectory code; localDir changes only if the folder exists afterwards.
		try{
			String subdirname = AppendFilenameCode.appendToFilename("", subdirectory);
			String tempDir = localDir + File.separator + subdirname;
			
			File f = new File(tempDir);
			f.mkdirs();

			if (f.isDirectory()){
				// If creation fails, localDir stays at the base directory and the download still
				// goes ahead there.
				localDir = tempDir;
			}
		}catch(Exception e){
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
	}
	
	/*
	 * SFtpPut only method. Creates subdirectory on remote server
	 */
	void makeRemoteSubdirectory(){
		try{
			// The remote name is built with "/" whatever the local separator is, since remote
			// paths here always use forward slashes.
			String subdirname = AppendFilenameCode.appendToFilename("", subdirectory);
			String tempDir = remoteDir + "/" + subdirname;
			
			// An exception from CreateDir is ignored, for example when the folder already exists;
			// the FileExists check afterwards decides whether remoteDir changes.
			try {
				//Attempt to create directory
				sftp.CreateDir(tempDir);
			}catch(Exception e){}
			
           if (sftp.FileExists(tempDir,false) == 2) {
      		remoteDir = tempDir;
       }
		}catch(Exception e){
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
	}
	
	/**
	 * This is meaningful only after run has finished; before that it holds whatever a running step
	 * last set.
	 */
	public int getExitCode(){
		return exitCode;
	}
}
