/*
 * Runs one FTP task on its own thread: it reads a positional string array of settings, logs on
 * through a named profile, moves to the remote directory, sets the transfer type, and then
 * downloads, uploads or deletes files. The task must go through loadTaskData, then logonToServer,
 * then one action method, because each step fills fields that the next one reads. Results go to
 * the console, to a per-task log file, and to dynamic variables named "title::Name". The outcome
 * is kept in exitCode, which is 0 when nothing was done, -100 when files were moved or deleted,
 * and 1, 2, 4, 5, 10 or 100 when a step failed.
 */
package com.galbelor.engine.mods.ftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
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
 * Runs on its own thread through run(), which discards the int that ftpTask returns, so callers
 * read the public exitCode field after the thread ends.
 */
public class FtpTask
	extends Thread {

/**
 * Prefix of the form "<task type> - <title> - ", put in front of startup and failure messages.
 */
String header;

String taskType;

String taskTitle;	// Title of this task.

String origFile = "";

String profile;	// Name of FTP profile to be used.

String passive;

/**
 * Local directory from par[2]; logonToServer removes one trailing separator, and
 * makeLocalSubdirectory may extend it.
 */
String localDir;

/**
 * Starts as the trimmed, variable-expanded par[1]; after logon it holds the server's working
 * directory, and makeRemoteSubdirectory may extend it.
 */
String remoteDir;

String remoteFile;

String remotePath;

String fileFilter;

String renameFileFilter;

String folderFilter;

/**
 * Compared against BINARY and ASCII in logonToServer; any other value leaves the server's default
 * file type in place.
 */
String ftpType;

/**
 * Chooses the action: GET_FILES, PUT_FILES or DELETE_FILES; any other value only logs a message.
 */
String ftpOption;

String username   = ""; // unused.

String password   = ""; // unused.

String dateValue;

String maintainTimestamp = "false";

String resetTimestamp = "false";

String periodType;

String comparisonType;

String subdirectory = "";

String permissions = "";

String localFile;

String localPath;

int totalLogs;

String appendToFilename ="None";

/**
 * Replaced by the trimmed value reported by FtpConnect at logon and passed to every listing parser
 * and tree walker.
 */
String listStyle = "Auto Detect";

/**
 * Parsed from par[29], with a blank value read as 0.
 */
int offset;

/**
 * Option codes matched against the trimmed par[4] (transfer type) and par[5] (action).
 */
public static String AUTO_MODE 	 = "FtpTask.AUTO_MODE";

public static String BINARY 	 = "FtpTask.BINARY";

public static String ASCII 		 = "FtpTask.ASCII";

public static String PUT_FILES 	 = "FtpTask.PUT_FILES";

public static String GET_FILES 	 = "FtpTask.GET_FILES";

public static String DELETE_FILES = "FtpTask.DELETE_FILES";

String host                    	 = "";

String port 				   	 = "";

String proxyHost 				 = "";

String proxyPort 				 = "";

String useProxy 				 = "false";

String tempExt                 	 = "";

String locBackDir              	 = "";

String remBackDir              	 = "";

String stagingDir               = "";

/**
 * Connection opened in logonToServer and used by every later method; the action methods log out
 * and disconnect in their finally blocks.
 */
FTPClient ftp;

/**
 * Per-task log under the task-logs folder, named by the task title; logResponseData writes to it
 * whenever it is set.
 */
File taskLogFile;

long size;

Date modified;

Object [][] LogData;

Object [][] tempLogData;

Object maxLogRows;

boolean subDirs;

boolean transferNew;

boolean logTransfer;

boolean transferNewLog;

boolean dateBased;

boolean delSource;

boolean backupLocal;

boolean backupRemote;

boolean useStaging;

boolean tempFile;

ArrayList dirListArray;

String firewall; // unused.

String fireHost; // unused.

String firePort; // unused.

String fireUser; // unused.

String firePassword; // unused.

String fireType; // unused.

String [] par;

/**
 * 0 on success with nothing to report, -100 when files were transferred or deleted, and a positive
 * code for the first step that failed.
 */
public int exitCode;

public void run() {

	ftpTask(par);

}

/**
 * Only stores the settings; no work happens until the thread runs.
 */
public FtpTask(String [] par) {

	this.par = par;
}

/**
 * Resets the flags before parsing, then stops at the first failing step and returns the exitCode
 * that step set. A normal action ends with that action's own return value.
 */
int ftpTask(String [] par) {

try {

	// Set defaults...
	subDirs = false;
	exitCode = 0;

	dateBased = false;
	username  = "";
	password  = "";
	passive   = "false";
	delSource 	  = false;
	backupLocal   = false;
	backupRemote  = false;
	tempFile      = false;
	transferNew   = false;
	logTransfer   = false;
	appendToFilename = "None";
	listStyle 	  = "false";
	host     	  = "";
	port     	  = "";
	proxyHost 	  = "";
	proxyPort 	  = "";
	useProxy 	  = "false";
	// Default day count for date filtering; loadTaskData replaces it with par[12].
	dateValue     = "1000";


	taskType = Messages.getString("TaskTypes.FTP");

	taskTitle = par[0];

	// With a title of "Nightly", the header reads "<type> - Nightly - ".
	header  = taskType +
		" - " + taskTitle	+ " - ";

	// Set before loadTaskData so that parse errors can already be written to the task log.
	taskLogFile = new File (Paths.TASKLOGS_FOLDER +
			File.separator + taskTitle);

   if (!loadTaskData(par)) {
   	return exitCode;
   }

   if (!logonToServer()) {
   	return exitCode;
   }

   if (ftpOption.equals(GET_FILES)) {

   	return ftpGetFiles();

   } else if (ftpOption.equals(PUT_FILES)) {

   	return ftpPutFiles();

   } else if (ftpOption.equals(DELETE_FILES)) {

   	return ftpDelFiles();

   } else {
   	// Reached only after a successful logon, so the method returns the 0 that logonToServer left.
   	logResponseData(header + "put/get/delete are not set");
   }
} catch (Exception err) {

  // Any exception that escapes the steps, such as an empty par array, is logged to both outputs,
  // and the current exitCode is returned.
  Log.debug(err);
  String error = header + err.getLocalizedMessage();
  Log.log(Log.out, error);
  Log.log (taskLogFile, error);
}

return exitCode;

}

/**
 * Reads par[0] through par[31] by fixed position; an array shorter than 32 entries throws and is
 * reported as exit code 100. Path-like values go through GetVariables.parseVariables, while flags
 * and codes are used as given.
 */
boolean loadTaskData(String [] par) {

try {
	remoteDir     	= GetVariables.parseVariables(par[1].trim());
	localDir        = GetVariables.parseVariables(par[2]);

	File f1 = new File(localDir);

	// The local directory must already exist; a missing one gives exit code 10 before any
	// connection is made.
	if (!f1.isDirectory()) {
		logResponseData(Messages.getString("FtpTask.invLocDirErrMsg"));
		exitCode = 10;
		return false;
	}

	fileFilter 	    			= GetVariables.parseVariables(par[3]);
	ftpType 					= par[4].trim();
	ftpOption 					= par[5].trim();

	appendToFilename		    = GetVariables.parseVariables(par[6].trim());
	// Boolean parsing ignores case here, so "TRUE" enables logging, while the flags below compare
	// with equals and treat "TRUE" as false.
	logTransfer                 = new Boolean(par[7].trim()).booleanValue();
	transferNew                 = new Boolean(par[8].trim()).booleanValue();

	if (par[9].equals("true")) {
		subDirs = true;
	} else {
		subDirs = false;
	}

	profile = GetVariables.parseVariables(par[10]);

	if (par[11].equals("true")) {
		dateBased		    = true;
	} else {
		dateBased			= false;
	}

	// Stored as text; FtpUtilities.daysVerify reads it together with comparisonType and
	// periodType.
	dateValue			    = par[12];

	if (par[13].equals("true")) {
		delSource	        = true;
	} else {
		delSource	        = false;
	}

	if (par[14].equals("true")) {
		tempFile	        = true;
	} else {
		tempFile	        = false;
	}

	tempExt				    = par[15];

	if (par[16].equals("true")) {
		backupLocal		    = true;
	} else {
		backupLocal			= false;
	}

	locBackDir			     	= GetVariables.parseVariables(par[17]);

	// The local backup directory is checked only when local backup is on; otherwise par[17] may be
	// anything.
	if (backupLocal) {
		File f = new File(locBackDir);
		if (!f.isDirectory()) {
			logResponseData(
					Messages.getString("FtpTask.invBackDirErrMsg"));
			exitCode = 10;
			return false;
		}
	}

	if (par[18].equals("true")) {
		backupRemote	   = true;
	} else {
		backupRemote	   = false;
	}

	remBackDir             = GetVariables.parseVariables(par[19]);
	maintainTimestamp 	   = par[20];

	if (par[21].equals("true")) {
		transferNewLog	   = true;
	} else {
		transferNewLog	   = false;
	}

	comparisonType = par[22];
	periodType = par[23];
	resetTimestamp = par[24];
	subdirectory = GetVariables.parseVariables(par[25]);

	if (par[26].equals("true")) {
		useStaging	   = true;
	} else {
		useStaging	   = false;
	}

	stagingDir = GetVariables.parseVariables(par[27]);
	permissions = par[28];
	// A blank offset becomes "0"; text that is not a number, such as "abc", throws
	// NumberFormatException and ends up as exit code 100.
	String soffset = par[29];
	if (soffset.equals("")) {
		soffset = "0";
	}
	offset = Integer.parseInt(soffset);
	folderFilter = GetVariables.parseVariables(par[30]);
	renameFileFilter = GetVariables.parseVariables(par[31]);

} catch (Exception e) {
   // Covers missing array entries and bad numbers alike.
   exitCode = 100;
   Log.debug(e);
   logResponseData(header + Messages.getString("FtpTask.failLoadErrMsg"));

   return false;
}

return true;

}

/**
 * Writes to the console every time, and to the task log only once taskLogFile is set.
 */
void logResponseData(String res) {

   Log.log(Log.out, res);

   if (taskLogFile != null) {

      Log.log(taskLogFile, res);

   }

}

/**
 * Moves exitCode through 2, 4 and 5 before each stage, so a stage that returns false leaves its
 * own code behind; exceptions set 1. Returns true only with a connected client in the wanted
 * directory and file type.
 */
boolean logonToServer() {

try {

   // If FtpConnect returns null, the method returns false with this code 2.
   exitCode = 2;

	FtpConnect c = new FtpConnect();

	ftp = c.connect(profile);

	if (ftp == null) {
		return false;
	}

   listStyle = c.listStyle;

	listStyle = listStyle.trim();

	String msg = Messages.getString("FtpTask.defDirMsg") +
	 ftp.printWorkingDirectory();

	logResponseData(msg);

	exitCode = 4;

	// An empty remote directory keeps the server's default directory.
	if (remoteDir.length() > 0) {

		ftp.changeWorkingDirectory(remoteDir);     // change directory

		logResponseData(ftp.getReplyString());

		// Any reply that is not 2xx closes the session and reports code 4.
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {

			ftp.logout();

			ftp.disconnect();

			exitCode = 4;

			return false;

		}
	}

	// From here on, listings and subdirectory paths build on the directory reported through
	// FtpUtilities rather than on the configured text.
	remoteDir = new FtpUtilities().getWorkingDirectory(ftp);

	// Removes one trailing separator, so "/data/in/" becomes "/data/in" and later joins such as
	// localDir + separator + name do not double it.
	if (localDir.endsWith(File.separator)) {

		localDir = localDir.substring(0,localDir.length()-1);
	}

	msg = Messages.getString("FtpTask.currFtpDirMsg") +
		ftp.printWorkingDirectory();

	logResponseData(msg);

	exitCode = 5;

   // AUTO_MODE, or any other value, sends no TYPE command.
   if (ftpType.equals(BINARY)) {

		ftp.setFileType(FTP.BINARY_FILE_TYPE);

	} else if  (ftpType.equals(ASCII)) {

		ftp.setFileType(FTP.ASCII_FILE_TYPE);

	}

	logResponseData(ftp.getReplyString());

	// When no TYPE command was sent, this checks the last reply still held by the client, the one
	// from the PWD above.
	if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {

		ftp.logout();

		ftp.disconnect();

		exitCode = 5;

		return false;

	}

	// Reset to 0 so that ftpTask can return it unchanged if the option matches nothing.
	exitCode = 0;

} catch (Exception e) {

   Log.debug(e);
   logResponseData(e.getLocalizedMessage());

   if (ftp.isConnected()) {

   	try {

   		ftp.logout();

   		ftp.disconnect();

   	} catch (IOException f) {

   		// do nothing
   	}
   }

   exitCode = 1;

   return false;

}

return true;

}

/**
 * Deletes matching files in remoteDir only; directory entries are counted nowhere and are never
 * entered. Names are passed as given, so they resolve against the current working directory.
 */
int ftpDelFiles() {

	try {

   FTPFile[] fileList = new FtpDirectoryListParser(
         ftp, remoteDir, listStyle).getFileList();

   // A null listing returns 10 before the try block, so the finally that logs out does not run for
   // this path.
   if (fileList == null)
   {
      logResponseData(Messages.getString("FtpTask.failObtDirListMsg"));
      exitCode = 10;
      return 10;
   }

   if (Log.isDirListingDebug())
   {
      outputRemoteDirList(fileList, remoteDir);
   }

		int filesDeleted = 0;
		int totalFiles = 0;
		int passName 	= 0;
		int passDate 	= 0;
		int deleteFailed = 0;

		// With 8 files, 5 matching the filter and 3 passing the date test, of which 2 are deleted
		// and 1 refused, the variables read TotalFiles 8, PassFilename 5, PassDate 3, FilesDeleted
		// 2, DeleteFailed 1.
		for (int i = 0; i < fileList.length; i++) {

		remoteFile = fileList[i].getName();
		size = fileList[i].getSize();
		modified = fileList[i].getTimestamp().getTime();

		if (fileList[i].isFile()) {
			totalFiles++;
			if (FilenameFilter.accept(remoteFile,fileFilter)) {
				passName++;
				if (dateBased) {
					// With date filtering off, every name match is counted in passDate, so
					// PassDate then equals PassFilename.
					if (!new FtpUtilities().daysVerify(modified,dateValue,
							comparisonType, periodType)) {
						continue;
						}
				}
				passDate++;
				try {
					String msg = Messages.getString("FtpTask.delMsg") + remoteFile +
					Messages.getString("FtpTask.sizeMsg") + Long.toString(size);

					logResponseData(msg);

					// A false reply counts as a failed delete, and the loop moves on.
					if (ftp.deleteFile(remoteFile)) {

						filesDeleted++;
						msg = Messages.getString("FtpTask.del2Msg") + remoteFile +
							Messages.getString("FtpTask.sizeMsg") + Long.toString(size);

						logResponseData(msg);

					} else {
						deleteFailed++;
						msg = Messages.getString("FtpTask.failDelMsg") + remoteFile +
						Messages.getString("FtpTask.sizeMsg") + Long.toString(size);

						logResponseData(msg);

					}
					} catch (Exception ex) {
					// An exception on one file sets exitCode to 1 but does not stop the loop.
					Log.debug(ex);
					logResponseData(ex.getLocalizedMessage());
					exitCode = 1;
					}
				}

			}


		}
		logResponseData(Messages.getString("FtpTask.ftpDelSummMsg"));
		logResponseData(Messages.getString("FtpTask.totFilesMsg") + " = " +
		 Integer.toString(totalFiles));
		logResponseData(Messages.getString("FtpTask.c1CritMsg") + " = " +
		 Integer.toString(passName));
		logResponseData(Messages.getString("FtpTask.c2CritMsg") + " = " +
		 Integer.toString(passDate));
		logResponseData(Messages.getString("FtpTask.totFilesNotDelMsg") + " = " +
		 Integer.toString(deleteFailed));
		logResponseData(Messages.getString("FtpTask.totFileDelMsg") + " = " +
		 Integer.toString(filesDeleted));

		VariableUtilities.setDynamicVariable(taskTitle + "::" + "TotalFiles",
		Integer.toString(totalFiles));
		VariableUtilities.setDynamicVariable(taskTitle + "::" + "PassFilename",
		Integer.toString(passName));
		VariableUtilities.setDynamicVariable(taskTitle + "::" + "PassDate",
		Integer.toString(passDate));
		VariableUtilities.setDynamicVariable(taskTitle + "::" + "DeleteFailed",
		Integer.toString(deleteFailed));
		VariableUtilities.setDynamicVariable(taskTitle + "::" + "FilesDeleted",
		Integer.toString(filesDeleted));

		// exitCode becomes -100 only if no file threw, yet the method still returns -100 whenever
		// something was deleted.
		if (filesDeleted > 0) {
			if (exitCode == 0) {
				exitCode = -100;
			}
			return -100;
		}

	} catch (Exception x) {

		Log.debug(x);
		logResponseData(x.getLocalizedMessage());

		exitCode = 1;

		return 1;

	} finally {

   if (ftp.isConnected()) {
   	try {
   		ftp.logout();

   		ftp.disconnect();
   	} catch (IOException f) {
		// do nothing
	}
   }

}

// Reached when nothing was deleted.
return 0;

}

/**
 * Lists remoteDir only to check that it is readable and for debug output; FtpGetDirTree then does
 * the walk, filtering and transfers, and its counters are copied to the log and to variables.
 */
int ftpGetFiles() {

   FTPFile[] fileList = new FtpDirectoryListParser(
         ftp, remoteDir, listStyle).getFileList();

   if (fileList == null)
   {
      logResponseData(Messages.getString("FtpTask.failObtDirListMsg"));
      exitCode = 10;
      return 10;
   }

   if (Log.isDirListingDebug())
   {
      outputRemoteDirList(fileList, remoteDir);
   }

	// No subdirectory is made when the setting is blank, "none" or "no" in any case, or exactly
	// the literal shown.
	if ( ( !subdirectory.equals("AppendFilenameCode.APPEND_NONE") ) &&
			( !subdirectory.equalsIgnoreCase("") ) &&
			( !subdirectory.equalsIgnoreCase("none") ) &&
			( !subdirectory.equalsIgnoreCase("no") ) ) {

		// Must run before FtpGetDirTree is built, because the walker is given the localDir value
		// at construction.
		makeLocalSubdirectory(); // may change localDir to include new subdir.

	}

try {

	FtpGetDirTree fgdt = new FtpGetDirTree(ftp, localDir,
			remoteDir, fileFilter, appendToFilename, subDirs,
			backupLocal, locBackDir, backupRemote, remBackDir,
			useStaging, stagingDir, tempFile, tempExt, dateBased,
			comparisonType, dateValue, periodType, logTransfer,
			delSource, transferNew, offset, transferNewLog,
			listStyle, maintainTimestamp, true, taskLogFile);

	// The setters are applied after the constructor and before startFileWalker; the counters read
	// below hold their final values only once startFileWalker returns.
	fgdt.setTransferMode(ftpType);
	fgdt.setFolderFilter(folderFilter);
	fgdt.setRenameFileFilter(renameFileFilter);

	fgdt.startFileWalker();

	logResponseData(Messages.getString("FtpTask.ftpSessSumm"));

	logResponseData(Messages.getString("FtpTask.totFilesMsg") + " = " +
	 Integer.toString(fgdt.totalFiles));
	logResponseData(Messages.getString("FtpTask.totLocBackMsg") + " = " +
	 Integer.toString(fgdt.locBackup));
	logResponseData(Messages.getString("FtpTask.totLocFailBackMsg") + " = " +
	 Integer.toString(fgdt.locFailBackup));
	logResponseData(Messages.getString("FtpTask.totRemBackMsg") + " = " +
	 Integer.toString(fgdt.remBackup));
	logResponseData(Messages.getString("FtpTask.totRemFailBackMsg") + " = " +
	 Integer.toString(fgdt.remFailBackup));
	logResponseData(Messages.getString("FtpTask.totStagingMsg") + " = " +
	 Integer.toString(fgdt.staged));
	logResponseData(Messages.getString("FtpTask.totFailStagingMsg") + " = " +
	 Integer.toString(fgdt.stagedFail));
	logResponseData(Messages.getString("FtpTask.totSouDelMsg") + " = " +
	 Integer.toString(fgdt.sourceDeleted));
	logResponseData(Messages.getString("FtpTask.totSouFailDelMsg") + " = " +
	 Integer.toString(fgdt.sourceFailDeleted));
	logResponseData(Messages.getString("FtpTask.totFailRenMsg") + " = " +
	 Integer.toString(fgdt.tempFailRename));
	logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = " +
	 Integer.toString(fgdt.passFolderFilter));
	logResponseData(Messages.getString("FtpTask.c1CritMsg") + " = " +
	 Integer.toString(fgdt.passName));
	logResponseData(Messages.getString("FtpTask.c2CritMsg") + " = " +
	 Integer.toString(fgdt.passDate));
	logResponseData(Messages.getString("FtpTask.c3CritMsg") + " = " +
	 Integer.toString(fgdt.passNew));
	logResponseData(Messages.getString("FtpTask.totFailTransMsg") + " = " +
	 Integer.toString(fgdt.failXfers));
	logResponseData(Messages.getString("FtpTask.totFilDownMsg") + " = " +
	 Integer.toString(fgdt.filesXfered));

	VariableUtilities.setDynamicVariable(taskTitle + "::" + "TotalFiles",
	Integer.toString(fgdt.totalFiles));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "LocBackup",
	Integer.toString(fgdt.locBackup));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "FailLocBackup",
	Integer.toString(fgdt.locFailBackup));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "RemBackup",
	Integer.toString(fgdt.remBackup));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "FailRemBackup",
	Integer.toString(fgdt.remFailBackup));

	VariableUtilities.setDynamicVariable(taskTitle + "::" + "FilesDeleted",
	Integer.toString(fgdt.sourceDeleted));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "DeleteFailed",
	Integer.toString(fgdt.sourceFailDeleted));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "FailRename",
	Integer.toString(fgdt.tempFailRename));

	VariableUtilities.setDynamicVariable(taskTitle + "::" + "PassFilename",
	Integer.toString(fgdt.passName));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "PassDate",
	Integer.toString(fgdt.passDate));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "PassNew",
	Integer.toString(fgdt.passNew));

	VariableUtilities.setDynamicVariable(taskTitle + "::" + "FailedXfers",
	Integer.toString(fgdt.failXfers));

	VariableUtilities.setDynamicVariable(taskTitle + "::" + "FilesXfered",
	Integer.toString(fgdt.filesXfered));


	// Empty failure lists are published as NO_FAILED_FILENAMES, so later tasks can test for a
	// fixed value instead of an empty string.
	if (fgdt.failedFilenames.length() > 0) {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedFilenames", fgdt.failedFilenames.toString());
	} else {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedFilenames", "NO_FAILED_FILENAMES");
	}

	if (fgdt.failedLocalBackupFilenames.length() > 0) {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedLocalBackupFilenames", fgdt.failedLocalBackupFilenames.toString());
	} else {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedLocalBackupFilenames", "NO_FAILED_FILENAMES");
	}

	if (fgdt.failedRemoteBackupFilenames.length() > 0) {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedRemoteBackupFilenames", fgdt.failedRemoteBackupFilenames.toString());
	} else {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedRemoteBackupFilenames", "NO_FAILED_FILENAMES");
	}

	if (fgdt.failedStagingFilenames.length() > 0) {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedStagingFilenames", fgdt.failedStagingFilenames.toString());
	} else {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedStagingFilenames", "NO_FAILED_FILENAMES");
	}

	if (fgdt.failedDeleteSourceFilenames.length() > 0) {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedDeleteSourceFilenames", fgdt.failedDeleteSourceFilenames.toString());
	} else {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedDeleteSourceFilenames", "NO_FAILED_FILENAMES");
	}

	Statistics.addValue("TOTAL_FILES_TRANSFERRED", fgdt.filesXfered);

	// Failures override success: with 4 files transferred and 1 failed rename, the code is 1, not
	// -100. Counts of failed staging alone do not change the code.
	exitCode = 0;

	if (fgdt.filesXfered > 0) {
		exitCode = -100;
	}

	if ( (fgdt.failXfers > 0) || (fgdt.tempFailRename > 0) ||
			(fgdt.sourceFailDeleted > 0 ) || (fgdt.remFailBackup > 0) ||
			(fgdt.locFailBackup > 0) ) {
		exitCode = 1;
	}

} catch (Exception x) {

	Log.debug(x);

	logResponseData(x.getLocalizedMessage());

	exitCode = 1;

	return 1;

} finally {

   if (ftp.isConnected()) {
   	try {
   		ftp.logout();

   		ftp.disconnect();
   	} catch (IOException f) {
		// do nothing
	}
   }
}

return exitCode;

}

/**
 * Upload twin of ftpGetFiles: it checks that the local directory can be listed, may create a
 * remote subdirectory, and hands the walk to FtpPutDirTree. That class also receives
 * resetTimestamp and permissions.
 */
int ftpPutFiles() {

	File f = new File(localDir);

   // listFiles gives null when localDir is not a readable directory; that returns 10 with the
   // connection still open.
   File [] fileList = f.listFiles();

	if (fileList == null) {

	   logResponseData(Messages.getString("FtpTask.failObtLocDirMsg"));

		exitCode = 10;

		return 10;

	}

	if (Log.isDirListingDebug())
	{
		logResponseData(UtilityMethods.outputLocalDirList(fileList, localDir));
	}

	if ( ( !subdirectory.equals("AppendFilenameCode.APPEND_NONE") ) &&
			( !subdirectory.equalsIgnoreCase("") ) &&
			( !subdirectory.equalsIgnoreCase("none") ) &&
			( !subdirectory.equalsIgnoreCase("no") ) ) {

		// Run before the walker is built, so a new remote subdirectory becomes the upload target.
		makeRemoteSubdirectory(); // may change remoteDir to include new subdir.

	}

try {

	FtpPutDirTree fpdt = new FtpPutDirTree(ftp, localDir,
			remoteDir, fileFilter, appendToFilename, subDirs,
			backupLocal, locBackDir, backupRemote, remBackDir,
			useStaging, stagingDir, tempFile, tempExt, dateBased,
			comparisonType, dateValue, periodType, logTransfer,
			delSource, transferNew, offset, transferNewLog,
			listStyle, maintainTimestamp, resetTimestamp, permissions,
         true, taskLogFile);

	fpdt.setTransferMode(ftpType);
	fpdt.setFolderFilter(folderFilter);
	fpdt.setRenameFileFilter(renameFileFilter);

	// Does all uploads; the summary that follows only reports counters it leaves behind.
	fpdt.startFileWalker();

	logResponseData(Messages.getString("FtpTask.ftpSessSumm"));

	logResponseData(Messages.getString("FtpTask.totFilesMsg") + " = " +
	 Integer.toString(fpdt.totalFiles));
	logResponseData(Messages.getString("FtpTask.totLocBackMsg") + " = " +
	 Integer.toString(fpdt.locBackup));
	logResponseData(Messages.getString("FtpTask.totLocFailBackMsg") + " = " +
	 Integer.toString(fpdt.locFailBackup));
	logResponseData(Messages.getString("FtpTask.totRemBackMsg") + " = " +
	 Integer.toString(fpdt.remBackup));
	logResponseData(Messages.getString("FtpTask.totRemFailBackMsg") + " = " +
	 Integer.toString(fpdt.remFailBackup));

	logResponseData(Messages.getString("FtpTask.totStagingMsg") + " = " +
	 Integer.toString(fpdt.staged));
	logResponseData(Messages.getString("FtpTask.totFailStagingMsg") + " = " +
	 Integer.toString(fpdt.stagedFail));
	logResponseData(Messages.getString("FtpTask.totSouDelMsg") + " = " +
	 Integer.toString(fpdt.sourceDeleted));
	logResponseData(Messages.getString("FtpTask.totSouFailDelMsg") + " = " +
	 Integer.toString(fpdt.sourceFailDeleted));
	logResponseData(Messages.getString("FtpTask.totFailRenMsg") + " = " +
	 Integer.toString(fpdt.tempFailRename));
	logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = " +
	 Integer.toString(fpdt.passFolderFilter));
	logResponseData(Messages.getString("FtpTask.c1CritMsg") + " = " +
	 Integer.toString(fpdt.passName));
	logResponseData(Messages.getString("FtpTask.c2CritMsg") + " = " +
	 Integer.toString(fpdt.passDate));
	logResponseData(Messages.getString("FtpTask.c3CritMsg") + " = " +
	 Integer.toString(fpdt.passNew));
	logResponseData(Messages.getString("FtpTask.totFailTransMsg") + " = " +
	 Integer.toString(fpdt.failXfers));
	logResponseData(Messages.getString("FtpTask.totFileUpMsg") + " = " +
	 Integer.toString(fpdt.filesXfered));

	VariableUtilities.setDynamicVariable(taskTitle + "::" + "TotalFiles",
	Integer.toString(fpdt.totalFiles));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "LocBackup",
	Integer.toString(fpdt.locBackup));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "FailLocBackup",
	Integer.toString(fpdt.locFailBackup));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "RemBackup",
	Integer.toString(fpdt.remBackup));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "FailRemBackup",
	Integer.toString(fpdt.remFailBackup));

	VariableUtilities.setDynamicVariable(taskTitle + "::" + "FilesDeleted",
	Integer.toString(fpdt.sourceDeleted));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "DeleteFailed",
	Integer.toString(fpdt.sourceFailDeleted));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "FailRename",
	Integer.toString(fpdt.tempFailRename));

	VariableUtilities.setDynamicVariable(taskTitle + "::" + "PassFilename",
	Integer.toString(fpdt.passName));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "PassDate",
	Integer.toString(fpdt.passDate));
	VariableUtilities.setDynamicVariable(taskTitle + "::" + "PassNew",
	Integer.toString(fpdt.passNew));

	VariableUtilities.setDynamicVariable(taskTitle + "::" + "FailedXfers",
	Integer.toString(fpdt.failXfers));

	VariableUtilities.setDynamicVariable(taskTitle + "::" + "FilesXfered",
	Integer.toString(fpdt.filesXfered));

	if (fpdt.failedFilenames.length() > 0) {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedFilenames", fpdt.failedFilenames.toString());
	} else {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedFilenames", "NO_FAILED_FILENAMES");
	}

	if (fpdt.failedLocalBackupFilenames.length() > 0) {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedLocalBackupFilenames", fpdt.failedLocalBackupFilenames.toString());
	} else {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedLocalBackupFilenames", "NO_FAILED_FILENAMES");
	}

	if (fpdt.failedRemoteBackupFilenames.length() > 0) {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedRemoteBackupFilenames", fpdt.failedRemoteBackupFilenames.toString());
	} else {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedRemoteBackupFilenames", "NO_FAILED_FILENAMES");
	}

	if (fpdt.failedStagingFilenames.length() > 0) {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedStagingFilenames", fpdt.failedStagingFilenames.toString());
	} else {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedStagingFilenames", "NO_FAILED_FILENAMES");
	}

	if (fpdt.failedDeleteSourceFilenames.length() > 0) {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedDeleteSourceFilenames", fpdt.failedDeleteSourceFilenames.toString());
	} else {
		VariableUtilities.setDynamicVariable(taskTitle + "::" +
		"FailedDeleteSourceFilenames", "NO_FAILED_FILENAMES");
	}

	// Adds this run's uploads to the shared total that downloads also feed.
	Statistics.addValue("TOTAL_FILES_TRANSFERRED", fpdt.filesXfered);

	// Same rule as downloads: 0, then -100 if any file moved, then 1 if any transfer, rename,
	// delete or backup failed.
	exitCode = 0;

	if (fpdt.filesXfered > 0) {
		exitCode = -100;
	}

	if ( (fpdt.failXfers > 0) || (fpdt.tempFailRename > 0) ||
			(fpdt.sourceFailDeleted > 0 ) || (fpdt.remFailBackup > 0) ||
			(fpdt.locFailBackup > 0) ) {
		exitCode = 1;
	}

} catch (Exception x) {

	Log.debug(x);

	logResponseData(x.getLocalizedMessage());

	exitCode = 1;

	return 1;

} finally {

	if (ftp.isConnected()) {

		try {

			ftp.logout();

			ftp.disconnect();

		} catch (IOException f1) {

			// do nothing

		}

	}

}

return exitCode;

}

/**
 * Logs up to the first 50 entries as one message, each line a date in the default locale format,
 * spaces, the name and "[DIR]" for directories. With 120 entries, only entries 0 through 49
 * appear, under the 50-entry header.
 */
void outputRemoteDirList(FTPFile[] fileList, String remoteDir)
{
   try {
      int displayListings = 0;
      String listing = "";
      String line = "";
      String dateString = "";
      DateFormat df =
         DateFormat.getDateTimeInstance();

      if (fileList.length > 50) {
         listing = Messages.getString("FtpTask.list50Msg") + remoteDir;
         displayListings = 50;
      }
      else {
         listing = Messages.getString("FtpTask.dirListMsg") + remoteDir;
         displayListings = fileList.length;
      }

      // An empty directory logs a single "no files" message instead of a header with nothing under
      // it.
      if (displayListings == 0) {

        logResponseData(Messages.getString("FtpTask.noFilesMsg") + remoteDir);

        return;

      }

      for (int i = 0; i < displayListings; i++) {

         Date date = fileList[i].getTimestamp().getTime();

         dateString = df.format(date);

         line = dateString + "         " +
            fileList[i].getName();

         if (fileList[i].isDirectory()) {
         line = line +
            "   [DIR]";
         }
         listing = listing + Paths.line + line;
      }

		logResponseData(listing);

	} catch (Exception e) {

		// Errors here are only debug-logged, so a bad listing line never stops the transfer.
		Log.debug(e);

	}
}

/**
 * Builds the name from the subdirectory code with an empty base, so "/data/in" and a name "X" give
 * "/data/in/X". localDir changes only if that path is a directory afterwards.
 */
void makeLocalSubdirectory() {

try {

	String subdirname = AppendFilenameCode.appendToFilename("",
			subdirectory);

	String tempDir = localDir + File.separator + subdirname;

	File f = new File(tempDir);

	f.mkdirs();

	// Checking isDirectory instead of the result of mkdirs also accepts a directory that already
	// existed.
	if (f.isDirectory()) {
		localDir = tempDir;
	}

} catch (Exception e) {

	Log.debug(e);

	logResponseData(e.getLocalizedMessage());

}

}

/**
 * Tries to create remoteDir + "/" + name; if the server refuses, a successful CWD into the path
 * shows it already exists. In both cases remoteDir becomes the new path, and otherwise it stays
 * unchanged.
 */
void makeRemoteSubdirectory() {

try {

	String subdirname = AppendFilenameCode.appendToFilename("",
			subdirectory);

	String tempDir = remoteDir + "/" + subdirname;

	if (ftp.makeDirectory(tempDir)) {
		remoteDir = tempDir;
	} else if (ftp.changeWorkingDirectory(tempDir)) {
		// Must come before the assignment below, since it uses the old remoteDir to return to the
		// directory the walker starts from.
		ftp.changeWorkingDirectory(remoteDir);
		remoteDir = tempDir;
	}

} catch (Exception e) {

	Log.debug(e);

	logResponseData(e.getLocalizedMessage());

}

}

}
