/*
 * Runs one SFTP synchronize task on its own thread: it reads the task parameters, connects through
 * SSH2Connect_jscape, logs the remote directory's permissions, and then downloads or uploads
 * according to the transfer option. In each direction a walk over the source reports every file to
 * update, with this object as observer, and a directory-tree transfer then copies the files. When
 * synchronize is set, a walk over the target side follows with deleting switched on. The counters,
 * the deleting flag and the sftp connection are instance state shared by these steps and the
 * callback, so the walks must run in that order on one instance. syncResults publishes the totals
 * and picks the exit code.
 */
package com.galbelor.engine.mods.sftp.jscape;

import com.chilkatsoft.CkSFtp;
import com.chilkatsoft.CkSFtpFile;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class SFtpSynchronizeTask_jscape extends Thread implements Observer {
	
	/**
	 * 0 for success, 10 when the local directory is not a directory, 100 when the parameters
	 * cannot be read, 1 for connection, listing or transfer failures, and -100 from syncResults
	 * when files were updated or deleted.
	 */
	public int exitCode;
	
	String header;
	String taskType;
	String taskTitle;
	String profile;
	String localDir;
	String remoteDir;
	String localPath;
	String remotePath;
	String localFile;
	String remoteFile;
	String origFile = "";
	String ftpOption;
	String umask = "";
	
	/**
	 * Per-task log named after the task title; logResponseData writes every message both here and
	 * to the console.
	 */
	File taskLogFile;
	
	// TASK OPTIONS
	String subdirectory;
	boolean subDirs;
	boolean transferNew;
	boolean logTransfer;
	boolean transferNewLog;
	String maintainTimestamp = "false";
	String appendToFilename = "None";
	String comparisonType;
	String periodType;
	String dateValue;
	boolean dateBased;
	String remBackDir = "";
	String locBackDir = "";
	boolean backupLocal;
	boolean backupRemote;
	String fileFilter;
	boolean synchronize;
	String stagingDir = "";
	boolean useStaging;
	boolean tempFile;
	String tempExt = "";
	
	// LOG TOTALS
	int totalLogs;
	long size;
	Object[][] LogData;
	Object[][] tempLogData;
	Object maxLogRows;
	Date modified;
	
	// FIREWALL SETTINGS
	String firewall;
	String fireHost;
	String firePort;
	String fireUser;
	String firePassword;
	String fireType;
	
	// NEW SETTINGS FOR SSH2
	String usePvtKey;
	String pvtKeyFile;
	String username = "";
	String password = "";
	
	ArrayList<?> dirListArray;
	
	String host = "";
	String port = "";
	
	// PROXY SETTINGS
	String proxyHost = "";
	String proxyPort = "";
	String useProxy = "false";
	
	// Array of command line parameters
	String[] par;
	
	CkSFtp sftp;
	
	// SYNCHRONIZE TOTALS
	boolean deleting;
	int newFiles, updatedFiles, unchangedFiles, deletedFiles;
	long bytes;

  /**
   * Thread entry point
   */
   @Override
   public void run() {
    exitCode = sFtpSynchronizeTask(par);
  } 

	// Constructor
	public SFtpSynchronizeTask_jscape(String[] par)
	{	
		// Set the command line parameters
		this.par = par;
	}
	
	int sFtpSynchronizeTask(String[] par) {

		try {

			// Every option and total is reset here, so a second call on the same instance starts
			// from defaults rather than from the previous run's counts.
			subDirs = false;
			exitCode = 0;
			dateBased = false;
			
			// NEW SETTINGS FOR SSH2
			username = "";
			password = "";
			synchronize = false;
			backupLocal = false;
			backupRemote = false;
			tempFile = false;
			transferNew = false;
			logTransfer = false;
			appendToFilename = "none";
			usePvtKey = "false";
			
			host = "";
			port = "";
			proxyHost = "";
			proxyPort = "";
			useProxy = "false";
			
			dateValue = "1000";
			deleting = false;
			newFiles = 0;
			updatedFiles = 0;
			unchangedFiles = 0;
			deletedFiles = 0;
			bytes = 0;
			
			taskType = "TaskTypes.SFTP_SYNCHRONIZE";
			
			// Get task title
			taskTitle = par[0];
			header = Messages.getString(taskType) + " - " + taskTitle + " - ";
			
			// Task log file
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

			// The published variables start at 0 so they still read zero when the task stops
			// before syncResults overwrites them.
			VariableUtilities.setDynamicVariable(taskTitle+"::FileCount", "0");
  		VariableUtilities.setDynamicVariable(taskTitle+"::Bytes", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::DeletedFiles", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::NewFiles", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::UnchangedFiles", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::UpdatedFiles", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::FailedTransfers", "0");
			
			// Get Task Options
			if (!loadTaskData(par))
				return exitCode;

			// Logon to server
			if (!logonToServer())
				return exitCode;
			
			// Setup client
			if (!setupClient())
				return exitCode;

			// Get or Put Files
			if (ftpOption.equals(FtpTask.GET_FILES)) {
				return ftpGetFiles();
      }
			else if (ftpOption.equals(FtpTask.PUT_FILES)) {
        return ftpPutFiles();
      }
      else // PUT or GET not set
        logResponseData(header+"put/get are not set");

    }
		catch (Exception err) {

			Log.debug(err);
			String error = header+err.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
		}
	    
		// Reached when ftpOption matches neither option, which leaves exitCode at 0, or after a
		// caught exception.
		return exitCode;
	}

	/**
	 * Reads parameters 1 to 7 in order: profile, remote directory, local directory, transfer
	 * option, subfolder flag, synchronize flag and umask. Both flags are true only for the exact
	 * string "true", and an array that is too short throws inside the try, which yields exitCode
	 * 100.
	 */
	boolean loadTaskData(String[] par) {

		try {
			// GET AND PARSE PROFILE
			profile = par[1];

			// GET REMOTE DIRECTORY
			remoteDir = GetVariables.parseVariables(par[2].trim());

			// GET LOCAL DIRECTORY
			localDir = GetVariables.parseVariables(par[3]);

			// IF LOCAL DIR IS INVALID
			File f1 = new File(localDir);
			// Checked before the remaining parameters are read, so a bad local directory returns
			// 10 even when later parameters are missing.
			if (!f1.isDirectory()) {
				logResponseData(Messages.getString("FtpTask.invLocDirErrMsg"));
				exitCode = 10;
				return false;
      }

			// FILE TRANSFER OPTIONS
			ftpOption = par[4].trim();

			// Check for sub-directories - process sub-folders
			if (par[5].equals("true"))
				subDirs = true;
			else
				subDirs = false;

			// Sync options
			if (par[6].equals("true"))
				synchronize = true;
			else
				synchronize = false;

			umask = par[7];
			
			return true;
    }
		catch (Exception e) {
			exitCode = 100;
			Log.debug(e);
			logResponseData(header+Messages.getString("FtpTask.failLoadErrMsg"));
			return false;
		}
	}

	/**
	 * Display/Log response information
	 */
	void logResponseData(String res) {
		
		Log.log(Log.out, res);
		Log.log(taskLogFile, res);
	}

	
	/**
	 * A null client from connect sets exitCode 1 without logging anything here; connect is given
	 * the task log file and header.
	 */
	boolean logonToServer() {

		try {

			SSH2Connect_jscape con = new SSH2Connect_jscape();
			sftp = con.connect(profile,taskLogFile,header,false);

			if (sftp != null)
				return true;
			else {
			 	exitCode = 1;
			 	return false;
      }
    }
		catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
			return false;
		}
	}

  public boolean setupClient() {

		try {

			logResponseData(Messages.getString("SFtpTask.verPermMsg")+remoteDir);
			logResponseData(Messages.getString("SFtpTask.dirMsg")+
          remoteDir+Messages.getString("SFtpTask.permMsg")+
                  sftp.GetFilePermissions(remoteDir,false,false));
       
			return true;
		}
    catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
			return false;
		}
  }

	int ftpGetFiles() {
		
		try {

			exitCode = 0;
						
			// Verify Remote Directory
			if (sftp.FileExists(remoteDir,false) != 2) {

				logResponseData(Messages.getString("SFtpSynchronizeTask.invRemDirMsg"));
				exitCode = 1;
				return exitCode;
      }
			
			// Get Remote Dir List
      CkSFtpFile[] fileList = SFtpUtilities_jscape.getRemoteDirList(sftp, remoteDir);
      if (fileList == null) {

        logResponseData(Messages.getString("SFtpSynchronizeTask.failObtDirListMsg"));
        exitCode = 1;
        return exitCode;
      }
			else {

				if (Log.isDirListingDebug())
					logResponseData(SFtpUtilities_jscape.outputRemoteDirList(fileList, remoteDir));
      }

			logResponseData(Messages.getString("SFtpSynchronizeTask.syncWaitMsg"));

			// Count the remote files, download the newer ones keeping their timestamps, then
			// delete the local files that are not on the server
			SFtpFileWalker_jscape sfw = new SFtpFileWalker_jscape();
			// Tallying has to come before the transfer, because once the downloads keep their
			// timestamps the copies would compare as unchanged.
			sfw.addObserver(this);
			sfw.walk(remoteDir, subDirs, sftp);

			// The tree transfer performs the downloads. Its filesXfered and failXfers counts, not
			// the tallies from update, supply the file total and failure count passed to
			// syncResults.
			SFtpGetDirTree_jscape fgdt = new SFtpGetDirTree_jscape(sftp, localDir, remoteDir, "", "", subDirs,
					false, "", false, "", false, "", false, "", false, "", "", "", false, false, true, 0, false, "true", false, null);
			fgdt.setTransferMode(FtpTask.AUTO_MODE);
			fgdt.startFileWalker();

			if (synchronize) {
				// Set before the local walk so update deletes local files that have no remote
				// counterpart; from here on the tally counters are untouched.
				deleting = true;
				FileWalker fw = new FileWalker();
				fw.addObserver(this);
				fw.walk(new File(localDir), new File(localDir), subDirs);
			}

			return syncResults(fgdt.filesXfered, fgdt.failXfers);
		}
		catch (Exception e)
		{
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
			
			return exitCode;
		}
		finally {
			
			try
			{	
				if (sftp != null)
					sftp.Disconnect();
			}
			catch (Exception e)
			{
				Log.debug(e);
			}
		}
  }
	
	/**
	 * Method to get local files and compare them to remote.
	 */
	int ftpPutFiles() {
				
		try {
			
			exitCode = 0;
			
			File f = new File(localDir);
					
			File[] fileList = f.listFiles();
			if (fileList == null) {
			
				logResponseData(Messages.getString("FtpTask.failObtLocDirMsg"));
        exitCode = 1;
        return exitCode;
      }
			else {
				if (Log.isDirListingDebug())
					logResponseData(UtilityMethods.outputLocalDirList(fileList, localDir));
      }
	
			logResponseData(Messages.getString("SFtpSynchronizeTask.syncWaitMsg"));

			// Count the local files, upload the newer ones keeping their timestamps, then delete
			// the remote files that are not here
			FileWalker fw = new FileWalker();
			fw.addObserver(this);
			fw.walk(f, f, subDirs);

			SFtpPutDirTree_jscape fpdt = new SFtpPutDirTree_jscape(sftp, localDir, remoteDir, "", "", subDirs,
					false, "", false, "", false, "", false, "", false, "", "", "", false, false, true, 0, false, "true", false, null);
			fpdt.setTransferMode(FtpTask.AUTO_MODE);
			fpdt.startFileWalker();

			if (synchronize) {
				deleting = true;
				SFtpFileWalker_jscape sfw = new SFtpFileWalker_jscape();
				sfw.addObserver(this);
				sfw.walk(remoteDir, subDirs, sftp);
			}

			return syncResults(fpdt.filesXfered, fpdt.failXfers);
    }
		catch (Exception e)	{
			
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
			return exitCode;
		}
		finally {
			
			try {
				
				if (sftp != null && sftp.get_IsConnected())
					sftp.Disconnect();
      }
			catch (Exception e) {
				
				Log.debug(e);
			}
		}
  }
	
	/**
	 * Walker callback: a File for a local entry, "dir,filename" for a remote file. Before the
	 * transfer each source file is counted as new, updated or unchanged by the same newer-only
	 * rule the transfer applies; after it (deleting) each target file without a source is deleted.
	 */
	public void update(Observable o, Object arg) {

		try {

			String localPath, remotePath;
			boolean getting = ftpOption.equals(FtpTask.GET_FILES);

			// For a local file, the remote path is its path relative to localDir, with separators
			// turned into slashes, appended to remoteDir. For example, localDir /data, file
			// /data/a/b.txt and remoteDir /up give /up/a/b.txt. getPath strips a trailing
			// separator from localDir, so the relative part keeps its leading one.
			if (arg instanceof File) {
				if (!((File) arg).isFile())
					return;
				localPath = ((File) arg).getPath();
				remotePath = remoteDir + UtilityMethods.replaceString(localPath.substring(new File(localDir).getPath().length()), File.separator, "/");
			}
			else {
				// A remote entry arrives as text and is split at its first comma into directory
				// and name, so "/up/a,x.txt" becomes /up/a/x.txt; the part after remoteDir is then
				// appended to localDir with local separators.
				int index = arg.toString().indexOf(",");
				remotePath = arg.toString().substring(0, index) + "/" + arg.toString().substring(index + 1);
				localPath = localDir + UtilityMethods.replaceString(remotePath.substring(remoteDir.length()), "/", File.separator);
			}

			if (deleting) {
				boolean deleted = false;
				// In get mode only an exact 0 from FileExists deletes the local copy, so a
				// negative error result keeps it. In put mode the remote file is removed when no
				// local file exists at the mapped path. deletedFiles counts only deletions that
				// reported success.
				if (getting && sftp.FileExists(remotePath, false) == 0)
					deleted = new File(localPath).delete();
				else if (!getting && !new File(localPath).exists())
					deleted = sftp.RemoveFile(remotePath);

				if (deleted) {
					deletedFiles++;
					logResponseData(Messages.getString("SFtpSynchronizeTask.fileDelMsg") + (getting ? localPath : remotePath));
				}
				return;
			}

			boolean exists, newer;
			if (getting) {
				// The remote time is the tick count times 10 taken as milliseconds, the same
				// conversion SFtpUtilities_jscape uses. An offset of 0 and a null log file make
				// the comparison log only to the console.
				Date modified = new Date(sftp.GetFileLastModifiedDt(remotePath, false, false).GetAsDateTimeTicks(false) * 10);
				exists = new File(localPath).exists();
				newer = SFtpUtilities_jscape.newLocFile(modified, localPath, 0, null);
				size = sftp.GetFileSize64(remotePath, false, false);
			}
			else {
				File f = new File(localPath);
				// Any positive FileExists result counts as present; 0 or a negative error makes
				// the file count as new.
				exists = sftp.FileExists(remotePath, false) > 0;
				newer = SFtpUtilities_jscape.newRemFile(sftp, new Date(f.lastModified()), remotePath, 0, null);
				size = f.length();
			}

			// The two helpers treat equal timestamps differently. newLocFile returns false for
			// them, so an identical download counts as unchanged, while newRemFile returns true
			// whenever the remote is not later, so an upload with equal times counts as updated.
			// For example, local 10:05 and remote 10:00 is updated on upload but unchanged on
			// download.
			if (!exists)
				newFiles++;
			else if (newer)
				updatedFiles++;
			else {
				unchangedFiles++;
				logResponseData(Messages.getString("SFtpSynchronizeTask.fileUncMsg") + (getting ? remotePath : localPath));
				return;
			}
			// Only new and updated files add to bytes, using the remote size on download and the
			// local length on upload.
			bytes += size;
			logResponseData(Messages.getString("SFtpSynchronizeTask.fileNewUpdMsg") + (getting ? remotePath : localPath));
		}
		catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
	}

	/**
	 * Logs and publishes the totals; -100 when files were updated or deleted, 1 when a transfer
	 * failed.
	 */
	int syncResults(int fileCount, int failedTransfers) {

		logResponseData(Messages.getString("SFtpSynchronizeTask.synCompMsg"));
		logResponseData(Messages.getString("SFtpSynchronizeTask.totFileMsg") + " = " + Integer.toString(fileCount));
		logResponseData(Messages.getString("SFtpSynchronizeTask.totBytMsg") + " = " + Long.toString(bytes));
		logResponseData(Messages.getString("SFtpSynchronizeTask.totUnpDelMsg") + " = " + Integer.toString(deletedFiles));
		logResponseData(Messages.getString("SFtpSynchronizeTask.totNewUpMsg") + " = " + Integer.toString(newFiles + updatedFiles));
		logResponseData(Messages.getString("SFtpSynchronizeTask.totUncMsg") + " = " + Integer.toString(unchangedFiles));

		VariableUtilities.setDynamicVariable(taskTitle+"::FileCount", Integer.toString(fileCount));
		VariableUtilities.setDynamicVariable(taskTitle+"::Bytes", Long.toString(bytes));
		VariableUtilities.setDynamicVariable(taskTitle+"::DeletedFiles", Integer.toString(deletedFiles));
		VariableUtilities.setDynamicVariable(taskTitle+"::NewFiles", Integer.toString(newFiles));
		VariableUtilities.setDynamicVariable(taskTitle+"::UnchangedFiles", Integer.toString(unchangedFiles));
		VariableUtilities.setDynamicVariable(taskTitle+"::UpdatedFiles", Integer.toString(updatedFiles));
		VariableUtilities.setDynamicVariable(taskTitle+"::FailedTransfers", Integer.toString(failedTransfers));
		Statistics.addValue("TOTAL_FILES_TRANSFERRED", fileCount);

		// Order matters: a failed transfer overrides -100, so 3 updated files and 1 failure give
		// 1. With neither condition, the 0 set at the start of the transfer is returned.
		if (updatedFiles > 0 || deletedFiles > 0)
			exitCode = -100;
		if (failedTransfers > 0)
			exitCode = 1;
		return exitCode;
	}

	/**
	 * Method to make local subdirectory
	 */
	void makeLocalSubdirectory() {

		try {

			// localDir switches to the new subdirectory only when it exists as a directory after
			// mkdirs, so a failed creation leaves the transfer in the original folder.
			String subdirname = AppendFilenameCode.appendToFilename(taskTitle, subdirectory);
			String tempDir = localDir + File.separator + subdirname;
			File f = new File(tempDir);
      f.mkdirs();
			
			if (f.isDirectory())
				localDir = tempDir;
    }
		catch (Exception e) {
			
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
  }
	
	/**
	 * Method to make remote subdirectory
	 */
	void makeRemoteSubdirectory() {

		try {
			
			String subdirname = AppendFilenameCode.appendToFilename(taskTitle, subdirectory);
			String tempDir = remoteDir + "/" + subdirname;
			// The CreateDir result is not consulted; remoteDir switches whenever the path then
			// reports as a directory, including one that already existed.
			sftp.CreateDir(tempDir);
			
			// 2 means the path exists as a directory
			if (sftp.FileExists(tempDir,false) == 2)
				remoteDir = tempDir;
    }
		catch (Exception e) {
			
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
  }	
}
