/*
 * Uploads a local directory tree to an FTP server one file at a time, acting as the observer that
 * a FileWalker notifies for each entry it walks. startFileWalker starts the walk, and update
 * handles each entry in order: it checks for a stop request and a live connection, applies the
 * folder, name, date and newness filters, builds the remote path and any missing remote folders,
 * and then uploads. After a successful upload it can rename the file from a temporary name, copy
 * timestamps, set permissions, log the transfer, back the file up locally and remotely, move it to
 * a staging folder and delete the source. Counters and '#'-prefixed, '^'-joined name lists
 * accumulate across all entries on the same instance. Settings come from a constructor and the
 * setters, and they apply to entries processed after they are set.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.chilkatsoft.CkDateTime;
import com.chilkatsoft.CkFtp2;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RenameCode;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

public class FtpPutDirTree_jscape implements Observer {

	//member variables
	String localDir;
	String remoteDir;
	String locBackDir;
	String remBackDir;
	String stagingDir;
	String comparisonType;
	String periodType;
	String permissions;
	String listStyle;
	String maintainTimestamp;
	String resetTimestamp;
	String fileFilter;
	String renameFileFilter;
	String folderFilter;
	String appendToFilename;
	String appendToWhichFile;
	String dateValue;
	String tempExt;
	String transferMode;
	String cacheDirName = "initialInvalidDirectoryName";
	String line = Paths.line;

	boolean includeSubdirs;
	boolean backupLocal;
	boolean backupRemote;
	boolean useStaging;
	boolean dateBased;
	boolean tempFile;
	boolean logTransfer;
	boolean delSource;
	boolean transferNew;
	boolean transferNewLog;
	boolean taskLog;
	boolean updateStatus;

	CkFtp2 ftp;

	File taskLogFile;

	/**
	 * Each counter grows by one per file across the whole walk, and update never resets them.
	 * While the setters leave them alone, the filter counters nest in the order the checks run:
	 * passNew ≤ passDate ≤ passName ≤ passFolderFilter ≤ totalFiles.
	 */
	int exitCode;
	int totalFiles;
	int passName;
	int passFolderFilter = 0;
	int passDate;
	int passNew;
	int filesXfered;
	int failXfers;
	int offset;
	int locBackup;
	int locFailBackup;
	int remBackup;
	int remFailBackup;
	int staged;
	int stagedFail;
	int sourceDeleted;
	int sourceFailDeleted;
	int tempFailRename;

	/**
	 * filenames100 records only the first 100 uploaded names. In each list here the first entry
	 * starts with '#' and later entries start with '^#', so names a.txt and b.txt give
	 * "#a.txt^#b.txt".
	 */
	StringBuffer filenames100 = new StringBuffer();
	StringBuffer failedFilenames = new StringBuffer();
	StringBuffer failedLocalBackupFilenames = new StringBuffer();
	StringBuffer failedRemoteBackupFilenames = new StringBuffer();
	StringBuffer failedDeleteSourceFilenames = new StringBuffer();
	StringBuffer failedStagingFilenames = new StringBuffer();

	FileWalker fw;
	private TaskStopper taskStopper;


	/**
	 * Takes the full configuration. folderFilter, renameFileFilter and appendToWhichFile are not
	 * parameters; they start as empty, empty and "Both", so only their setters can change them.
	 */
	FtpPutDirTree_jscape(CkFtp2 ftp, String localDir, String remoteDir, String fileFilter, String appendToFilename,
			boolean subDirs, boolean backupLocal, String locBackDir, boolean backupRemote, String remBackDir, boolean useStaging,
			String stagingDir, boolean tempFile, String tempExt, boolean dateBased, String comparisonType, String dateValue,
			String periodType, boolean logTransfer, boolean delSource, boolean transferNew, int offset, boolean transferNewLog,
			String listStyle, String maintainTimestamp, String resetTimestamp, String permissions, boolean taskLog, File taskLogFile){

		this.ftp = ftp;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		this.fileFilter = fileFilter;
		this.appendToFilename = appendToFilename;
		this.includeSubdirs = subDirs;
		this.backupLocal = backupLocal;
		this.locBackDir = locBackDir;
		this.backupRemote = backupRemote;
		this.remBackDir = remBackDir;
		this.useStaging = useStaging;
		this.stagingDir = stagingDir;
		this.tempFile = tempFile;
		this.tempExt = tempExt;
		this.dateBased = dateBased;
		this.comparisonType = comparisonType;
		this.dateValue = dateValue;
		this.periodType = periodType;
		this.logTransfer = logTransfer;
		this.delSource = delSource;
		this.transferNew = transferNew;
		this.offset = offset;
		this.transferNewLog = transferNewLog;
		this.listStyle = listStyle;
		this.maintainTimestamp = maintainTimestamp;
		this.resetTimestamp = resetTimestamp;
		this.permissions = permissions;
		this.taskLog = taskLog;
		this.taskLogFile = taskLogFile;

		exitCode = 0;
		this.updateStatus = false;
		this.folderFilter = "";
		this.renameFileFilter = "";
		this.appendToWhichFile = "Both";

		passNew=0;
		passName=0;
		passDate=0;
		filesXfered=0;
		totalFiles=0;
	}


	/**
	 * Configures a plain tree push: subfolders are included, files the newness check reports as
	 * not needing a transfer are skipped, and there are no filters, backups, staging, temp names
	 * or source deletion. taskLogFile is null, so output goes to Log.out and the CSV and task-log
	 * steps in update are skipped. offset keeps its default of 0.
	 */
	public FtpPutDirTree_jscape(CkFtp2 ftp, String localDir, String remoteDir, boolean updateStatus, String listStyle){

		this.ftp = ftp;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		this.fileFilter = "";
		this.appendToFilename = "";
		this.includeSubdirs = true;
		this.backupLocal = false;
		this.locBackDir = "";
		this.backupRemote = false;
		this.remBackDir = "";
		this.useStaging = false;
		this.stagingDir = "";
		this.tempFile = false;
		this.tempExt = "";
		this.dateBased = false;
		this.comparisonType = "";
		this.dateValue = "";
		this.periodType = "";
		this.logTransfer = true;
		this.delSource = false;
		this.transferNew = true;
		this.transferNewLog = false;
		this.updateStatus = updateStatus;
		this.listStyle = listStyle;
		this.maintainTimestamp = "false";
		this.resetTimestamp = "false";
		this.permissions = "";
		this.taskLog = false;
		this.taskLogFile = null;

		exitCode = 0;

		this.folderFilter = "";
		this.renameFileFilter = "";
		this.appendToWhichFile = "Both";
	}



	public void startFileWalker(){

		try {

			// A new walker is made on each call, and update uses fw to stop it, so fw must be
			// assigned before walk runs.
			fw = new FileWalker();
			fw.addObserver(this);
			fw.walk(new File(localDir), new File(localDir),includeSubdirs);

		} catch (Exception e) {
			// Errors from the walk are logged and not rethrown, so the caller gets no failure
			// result.
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out,error);
		}
	}

	public void update(Observable o, Object arg) {

		try {
			File f = (File)arg;

			// The stop check runs before any other work on an entry. It also marks the stopper, so
			// the task can tell that the walk ended early.
			if (taskStopper != null && taskStopper.checkPoint() == TaskStopper.SHOULD_STOP){
				fw.stopWalking();
				taskStopper.setTaskStopped(true);
				return;
			}
			
			//stop the FileWalker if the ftp connection is gone or cannot be queried
			try {
				// A null client, a false IsConnected result and an exception from the query all
				// stop the walk in the same way.
				if (ftp == null || !ftp.get_IsConnected()){
					fw.stopWalking();
					outputData("Connection closed. Stopping task");
					return;
				}
			} catch (Exception e){
				outputData("Connection closed. Stopping task");
				fw.stopWalking();
				return;
			}

			// The walker reports directories too. Only regular files go on and are counted in
			// totalFiles.
			if(!f.isFile())
				return;

			totalFiles = totalFiles + 1;
			boolean deleteThisSourceFile = true;
			String localFilename = "";
			String remoteFilename = "";
			String backupFilename = "";
			File parent = f.getParentFile();

			if(parent == null)
				return;

			//does dir pass folder filter?
			if (FilenameFilter.accept(parent.getPath(), folderFilter)){ //no filter or if test comes back as true
				passFolderFilter = passFolderFilter + 1;
			} else {	//doesn't pass
				return;
			}

			//does file name pass 'name' filter?
			String localPath = f.getPath();
			if (FilenameFilter.accept(f.getName(), fileFilter)){ //no filter or if test comes back as true
				passName = passName + 1;
				localFilename = f.getName();
				remoteFilename = localFilename;

				// A rename happens only when a rename filter is set. It uses fileFilter as the
				// match pattern and renameFileFilter as the replacement.
				if (renameFileFilter.length() > 0)
					remoteFilename = new RenameCode().getRenameFilename(localFilename, fileFilter, renameFileFilter);

				backupFilename = localFilename;
				// With "Main", only the remote name gets the suffix. With "Backup", the backup
				// name is built from the possibly renamed remote name, and the remote name stays
				// as it is. With "Both", both names use the suffixed remote name. Any other value
				// leaves backupFilename as the plain local name.
				if (appendToWhichFile.equals("Main")){
					remoteFilename = AppendFilenameCode.appendToFilename(remoteFilename,appendToFilename);
				} else if (appendToWhichFile.equals("Backup")){
					backupFilename = AppendFilenameCode.appendToFilename(remoteFilename,appendToFilename);
				} else if (appendToWhichFile.equals("Both")){
					remoteFilename = AppendFilenameCode.appendToFilename(remoteFilename,appendToFilename);
					backupFilename = remoteFilename;
				}

				String remotePath = remoteDir + "/" + remoteFilename;
				String targetDir = remoteDir;

				// In names-only mode remotePath is reduced to the bare name, but the subfolder
				// block below rebuilds it whenever includeSubdirs is true.
				if (this.listStyle.equals(FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING)){
					outputData(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + localFilename);
					remotePath = remoteFilename;
				}

				//create sub dirs if needed
				if (this.includeSubdirs){
					String parentDir = f.getParent();
					String relDir = "";
					// Example: with localDir "/data" and a parent of "/data/a/b", relDir is "/a/b"
					// and targetDir is remoteDir + "//a/b"; the double slash is collapsed later. A
					// file directly in localDir gives an empty relDir and a targetDir of remoteDir
					// + "/".
					int len = localDir.length();
					int len1 = parentDir.length();
					if (len > -1 && len < len1)
						relDir = parentDir.substring(len);
					relDir = UtilityMethods.replaceString(relDir, File.separator, "/");
					targetDir = remoteDir + "/" + relDir;
					remotePath = targetDir + "/" + remoteFilename;

					String tempDir = remoteDir;
					// Each level is created in turn, root first: for example "/in", then "/in/a",
					// then "/in/a/b". Return values are ignored, so a folder that already exists
					// does not stop the file. The folders are created before the date and newness
					// checks, so a file skipped by those checks still leaves its remote folders in
					// place.
					ftp.CreateRemoteDir(tempDir);
					if (tempDir.endsWith("/"))
						tempDir = tempDir.substring(0, tempDir.length()-1);

					ArrayList dirs = UtilityMethods.getTokens(relDir, "/");
					for (int i = 0; i < dirs.size(); i++){
						if (!((String)dirs.get(i)).equals("")){
							tempDir += "/" + dirs.get(i);
							tempDir = tempDir.replace("//", "/");
							ftp.CreateRemoteDir(tempDir);
						}
					}
				}	//END subDir creation code block

				// Each replace collapses pairs that do not overlap, so "///" becomes "//" and then
				// "/". Runs of up to four slashes end up as one.
				remotePath = remotePath.replace("//", "/");
				remotePath = remotePath.replace("//", "/");	//Runs code twice just in case double slash Sandwich

				//does mod date pass 'modified date' filter?
				Date modified = new Date();
				modified.setTime(f.lastModified());
				if (this.dateBased) {
					FtpUtilities_jscape ftpUtils = new FtpUtilities_jscape();
					// A file that fails the date test is dropped with no counter and no message.
					if (ftpUtils.daysVerify(modified, this.dateValue, this.comparisonType, this.periodType, taskLogFile)){
						//date passes
					} else {	//doesn't pass
						return;
					}
				}

				passDate = passDate + 1;

				//transferNew = skip the file if newRemFile reports the destination file as not needing a transfer
				if (!this.listStyle.equals(FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING) && this.transferNew) {
					FtpUtilities_jscape ftpUtils = new FtpUtilities_jscape();
					if (!ftpUtils.newRemFile(ftp, modified, targetDir, remotePath, this.listStyle, this.offset, taskLogFile)) {
						outputData(remotePath + Messages.getString("FtpGetDirTree.newFileExistMsg"));
						return;	//skip this file
					}
				}

				// This check needs a task log file. A local file that sourceModified reports as
				// not modified is skipped and logged.
				if (taskLogFile != null) {
					if (transferNewLog){
						FtpLogger_jscape logger = new FtpLogger_jscape(taskLogFile.getName());
						if (!logger.sourceModified(localPath, modified)){
							outputData(localPath + Messages.getString("FtpPutDirTree.locFileNotModMsg"));
							return;
						}
					}
				}

				passNew = passNew + 1;

				//if all is well, PutFile.  Put the file either directly in intended location or in Temp
				String origName = "";
				// With temp names, the upload goes to the name plus tempExt, for example "a.csv"
				// with ".tmp" gives "a.csv.tmp". After a successful upload it is renamed back to
				// origName.
				if (tempFile){
					origName = remoteFilename;
					remoteFilename += this.tempExt;
				}

				targetDir = targetDir.replace("//", "/");
				targetDir = targetDir.replace("//", "/");

				// This makes targetDir the current remote folder. The timestamp steps below
				// address the file by bare name relative to it, so they must stay ahead of the
				// remote backup, which changes the folder.
				ftp.ChangeRemoteDir(targetDir);

				boolean success = ftp.PutFile(parent + File.separator + localFilename, targetDir + "/" + remoteFilename);

				if (success){

					outputData("File uploaded: " + parent.getAbsolutePath() + File.separator + localFilename + " , to: " + targetDir + "/" + remoteFilename );



					if (tempFile){
						// An existing file with the final name is deleted first, so the rename has
						// no existing target; the delete result is ignored. If the rename fails,
						// the local source is kept.
						ftp.DeleteRemoteFile(targetDir + "/" + origName);
						success = ftp.RenameRemoteFile(targetDir + "/" + remoteFilename, targetDir + "/" + origName);
						if (success){
							outputData(Messages.getString("FtpGetDirTree.renamedMsg") + remoteFilename + 
									Messages.getString("FtpGetDirTree.toMsg") + origName);
							remoteFilename = origName;
						} else {
							outputData(ftp.lastErrorText());
							outputData(Messages.getString("FtpGetDirTree.failRenErrMsg") + remoteFilename + 
									Messages.getString("FtpGetDirTree.toMsg") + origName);
							deleteThisSourceFile = false;
							tempFailRename = tempFailRename + 1;
						}
						// From here on remoteFilename holds the final name whether or not the
						// rename worked, so later steps address origName.
						remoteFilename = origName;
					}

					filesXfered = filesXfered +1;
					// Every upload is counted, but only the first 100 names are listed.
					if (filesXfered < 101) {
						if (filenames100.length() == 0)
							filenames100.append("#" + localFilename );
						else
							filenames100.append("^#" + localFilename );
					}



					if (taskLogFile != null) {
						// Adds one CSV row per upload: local name, local path, final remote name
						// and remote path.
						CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" + taskLogFile.getName() +"--" + "TransferredFiles"));
						csv.AddRow(new String[]{localFilename,localPath,remoteFilename,remotePath});
					}



					//set the remote file's timestamp to match the local file's
					if (maintainTimestamp.equals("true")) {
						CkDateTime modifiedCk = new CkDateTime();
						// Converts milliseconds to seconds, so 1,700,000,000,999 ms becomes
						// 1,700,000,000 and the fraction of a second is lost.
						modifiedCk.SetFromUnixTime64(false, modified.getTime() / 1000L);
						success = ftp.SetRemoteFileDt(modifiedCk, remoteFilename);
						if (!success) {
							outputData(ftp.lastErrorText());
							outputData("Failed to reset timestamp: " + remoteFilename );
						}
					}

					// This reads the remote file's current timestamp and applies it to the local
					// file; the message names the local path.
					if (resetTimestamp.equals("true")) {
						try {
							CkDateTime modifiedCk = ftp.GetLastModDtByName(remoteFilename);
							// Converts the remote time from seconds back to the milliseconds that
							// File.setLastModified expects.
							Date mod = new Date(modifiedCk.GetAsUnixTime64(false) * 1000L);
							DateFormat df = DateFormat.getDateTimeInstance();
							if (f.setLastModified(mod.getTime()))
								outputData(Messages.getString("FtpPutDirTree.resetLocTimestampMsg") + localPath + " : " + df.format(mod) );
							else
								outputData(Messages.getString("FtpPutDirTree.failResetLocTimestampMsg") + localPath );
						} catch (Exception e) {
							outputData(Messages.getString("FtpPutDirTree.failRemTimestampMsg") + remoteFilename );
							Log.debug(e);
						}
					}


					//if permissions are being passed, send site chmod command to server
					if (permissions.length() == 3) {
						// Only a value of exactly three characters, such as "644", sends the
						// command. It uses the full remotePath, and the server's reply is not
						// checked.
						String command = "SITE CHMOD " + permissions + " " + remotePath;
						outputData(Messages.getString("FtpPutDirTree.sendSiteCommMsg") + command );
						ftp.sendCommand(command);
					}

					if (taskLogFile != null) {
						if (logTransfer){
							DateFormat df = DateFormat.getDateTimeInstance();
							// Fields are "Put", the local path, the remote path, the local
							// modified time, the current time and the size in bytes, joined by
							// "|*|". This local variable hides the field named line.
							String line = "Put|*|" + localPath + "|*|" + remotePath + "|*|" + df.format(modified) + "|*|" + df.format(new Date()) + "|*|" + new Long(f.length()).toString();
							FtpLogger_jscape jasLogger = new FtpLogger_jscape(taskLogFile.getName());
							jasLogger.appendFtpLog(line);
						}
					}

					//if backup to local is being done
					if (backupLocal){
						// The backup copy uses backupFilename. A failed copy keeps the local
						// source.
						String backupPath = locBackDir + File.separator + backupFilename;
						CopyFile cf = new CopyFile();
						if (cf.copyFile(localPath, backupPath, taskLogFile)){
							outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg") + backupPath );
							locBackup = locBackup + 1;
						} else {
							outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg") + " to: " + backupPath );
							deleteThisSourceFile = false;
							locFailBackup = locFailBackup + 1;
							if (failedLocalBackupFilenames.length() == 0)
								failedLocalBackupFilenames.append("#" + localFilename );
							else
								failedLocalBackupFilenames.append("^#" + localFilename );
						}
					}





					//if remote backup is being done
					if (backupRemote) {
						// The backup is a second upload from local disk, not a copy of the remote
						// file. It leaves remBackDir as the current folder, and the next file's
						// upload sets its own folder again.
						ftp.ChangeRemoteDir(remBackDir);
						success = ftp.PutFile(parent + File.separator + localFilename, remBackDir + "/" + backupFilename);
						//let's verify it made it
						if (success){
							remBackup = remBackup + 1;
							outputData("File remotely backed up to: " + remBackDir + "/" + backupFilename );
						}
						else {
							outputData(ftp.lastErrorText());
							outputData("Failed to remotely backup to: " + remBackDir + "/" + backupFilename );
							remFailBackup = remFailBackup + 1;
							deleteThisSourceFile = false;
							if (failedRemoteBackupFilenames.length() == 0)
								failedRemoteBackupFilenames.append("#" + localFilename );
							else
								failedRemoteBackupFilenames.append("^#" + localFilename );
						}
					}

					//MOVE UPLOADED REMOTE FILE TO STAGING FOLDER
					if (useStaging) {
						// The staging name uses the final remote name. Any file already staged
						// under that name is removed first, and then the uploaded file is moved
						// there from remotePath.
						String stagingPath = stagingDir + "/" + remoteFilename;
						ftp.DeleteRemoteFile(stagingPath);
						success = ftp.RenameRemoteFile(remotePath, stagingPath);
						if (success){
							outputData(Messages.getString("FtpPutDirTree.stagingMsg") + stagingPath);
							staged = staged + 1;
						} else {
							outputData(ftp.lastErrorText());
							outputData(Messages.getString("FtpPutDirTree.stagingFailMsg") + stagingPath);
							deleteThisSourceFile = false;
							stagedFail = stagedFail + 1;
							if (failedStagingFilenames.length() == 0)
								failedStagingFilenames.append("#" + localFilename );
							else
								failedStagingFilenames.append("^#" + localFilename );
						}
					}

					//if delSource
					if (delSource && deleteThisSourceFile){
						//delete local file
						if (f.delete()){
							// Deletion is reached only when a failed temp rename, local backup,
							// remote backup or staging step has not cleared deleteThisSourceFile.
							// Failures in the timestamp, chmod and logging steps do not stop it.
							outputData(Messages.getString("FtpPutDirTree.locFileDelMsg") + localPath );
							sourceDeleted = sourceDeleted + 1;
						} else {
							outputData(Messages.getString("FtpTask.failDelMsg") + localPath );
							sourceFailDeleted = sourceFailDeleted + 1;
							if (failedDeleteSourceFilenames.length() == 0)
								failedDeleteSourceFilenames.append("#" + localFilename );
							else
								failedDeleteSourceFilenames.append("^#" + localFilename );
						}
					}
				} else {
					// After a failed upload the file is counted and listed, and none of the later
					// steps run, so the source is never deleted.
					outputData(ftp.lastErrorText());
					outputData("Failed to upload: " + parent.getAbsolutePath() + File.separator + localFilename + " , to: " + targetDir + "/" + remoteFilename );
					failXfers = failXfers +1;
					if (failedFilenames.length() == 0)
						failedFilenames.append("#" + localFilename );
					else
						failedFilenames.append("^#" + localFilename );
				}
			} else {
				// A file that fails the name filter leaves no counter and no message.
				return;
			}
		} catch (Exception e) {
			// An exception ends only the current entry. It is logged here and not passed back to
			// the walker.
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out,error);
		}
	}

	public String getMfmtTime(Date modified) {
		// Builds a 14-digit yyyyMMddHHmmss string in the default time zone. Calendar months start
		// at zero, hence the +1, and each field below 10 gets a leading zero: month index 2 gives
		// "03", and hour 9 gives "09". A null Date throws inside setTime and yields "".
		String mfmtTime = "";
		//builds a yyyyMMddHHmmss time string
		try {
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(modified);
			String yyyy = Integer.toString(cal.get(cal.YEAR));
			String MM = Integer.toString(cal.get(cal.MONTH) + 1);
			if (MM.length() == 1)
				MM = "0" + MM;
			String dd = Integer.toString(cal.get(cal.DATE));
			if (dd.length() == 1)
				dd = "0" + dd;
			String hh = Integer.toString(cal.get(cal.HOUR_OF_DAY));
			if (hh.length() == 1)
				hh = "0" + hh;
			String mm = Integer.toString(cal.get(cal.MINUTE));
			if (mm.length() == 1)
				mm = "0" + mm;
			String ss = Integer.toString(cal.get(cal.SECOND));
			if (ss.length() == 1)
				ss = "0" + ss;
			mfmtTime = yyyy + MM + dd + hh + mm + ss;
			return mfmtTime;
		} catch (Exception e) {
			Log.debug(e);
			return "";
		}
	}

	public void outputData(String out){
		// Output goes to the task log file when one is set, and otherwise to the general log.
		try {
			if (taskLogFile != null)
				Log.log(taskLogFile, out);
			else
				Log.log(Log.out, out);
		} catch (Exception e){
			Log.debug(e);
		}
	}

	public ChilkatFtpFile getFtpFile(String dir, String filename){
		try {
			// Lists the folder and returns the first entry whose name matches exactly, including
			// case. If nothing matches or the listing throws, it logs a not-found message and
			// returns null.
			FtpDirectoryListParser_jscape dlp = new FtpDirectoryListParser_jscape(ftp,dir,this.listStyle);
			ChilkatFtpFile[] dirContent = dlp.getFileList();
			for (int i = 0; i < dirContent.length; i++){
				if (dirContent[i].getFilename().equals(filename)){
					return dirContent[i];
				}
			}
		} catch (Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out,error);
			Log.log(taskLogFile,error);
		}
		Log.log(Log.out,Messages.getString("FtpGetDirTree.noFileInfoMsg") + filename);
		return null;
	}


	//***************** Setters **********************


	public final void setTransferMode(String transferMode) {
		this.transferMode = transferMode;
	}

	public final void setAppendToFilename(String appendToFilename) {
		// Used only when appendToWhichFile is "Main", "Backup" or "Both".
		this.appendToFilename = appendToFilename;
	}

	public final void setBackupLocal(boolean backupLocal) {
		this.backupLocal = backupLocal;
	}

	public final void setBackupRemote(boolean backupRemote) {
		this.backupRemote = backupRemote;
	}

	public final void setComparisonType(String comparisonType) {
		this.comparisonType = comparisonType;
	}

	public final void setDateBased(boolean dateBased) {
		this.dateBased = dateBased;
	}

	public final void setDateValue(String dateValue) {
		this.dateValue = dateValue;
	}

	public final void setDelSource(boolean delSource) {
		this.delSource = delSource;
	}

	public final void setListStyle(String listStyle) {
		// The value FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING turns off the newness check
		// and changes how remotePath is built.
		this.listStyle = listStyle;
	}

	public final void setLocalDir(String localDir) {
		this.localDir = localDir;
	}

	public final void setLocBackDir(String locBackDir) {
		this.locBackDir = locBackDir;
	}

	public final void setLocBackup(int locBackup) {
		// This overwrites a running counter, so it affects the totals of files processed later in
		// the walk.
		this.locBackup = locBackup;
	}

	public final void setLocFailBackup(int locFailBackup) {
		this.locFailBackup = locFailBackup;
	}

	public final void setLogTransfer(boolean logTransfer) {
		this.logTransfer = logTransfer;
	}

	public final void setMaintainTimestamp(String maintainTimestamp) {
		// Only the exact string "true" turns on the timestamp copy; any other value, including
		// "TRUE", leaves it off.
		this.maintainTimestamp = maintainTimestamp;
	}

	public final void setOffset(int offset) {
		// This value is passed unchanged to newRemFile for each file.
		this.offset = offset;
	}

	public final void setPassDate(int passDate) {
		// This overwrites a running counter, so it can break the nesting of the pass counters.
		this.passDate = passDate;
	}

	public final void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	public final void setRemBackDir(String remBackDir) {
		this.remBackDir = remBackDir;
	}

	public final void setRemoteDir(String remoteDir) {
		this.remoteDir = remoteDir;
	}

	public final void setStagingDir(String stagingDir) {
		this.stagingDir = stagingDir;
	}

	public final void setIncludeSubDirs(boolean subDirs) {
		this.includeSubdirs = subDirs;
	}

	public final void setTaskLog(boolean taskLog) {
		this.taskLog = taskLog;
	}

	public final void setTaskLogFile(File taskLogFile) {
		// A null value sends output to Log.out and skips the CSV row, the transfer log and the
		// log-based newness check.
		this.taskLogFile = taskLogFile;
	}

	public final void setTempExt(String tempExt) {
		// Appended to the remote name only while tempFile is true.
		this.tempExt = tempExt;
	}

	public final void setTempFile(boolean tempFile) {
		this.tempFile = tempFile;
	}

	public final void setTransferNew(boolean transferNew) {
		this.transferNew = transferNew;
	}

	public final void setTransferNewLog(boolean transferNewLog) {
		this.transferNewLog = transferNewLog;
	}

	public final void setUpdateStatus(boolean updateStatus) {
		this.updateStatus = updateStatus;
	}

	public final void setUseStaging(boolean useStaging) {
		this.useStaging = useStaging;
	}

	public void setFileFilter(String fileFilter) {
		this.fileFilter = fileFilter;
	}

	public void setFolderFilter(String folderFilter) {
		// Checked against each file's full parent path.
		this.folderFilter = folderFilter;
	}

	public void setRenameFileFilter(String renameFileFilter) {
		// A non-empty value turns on renaming, with fileFilter as the pattern.
		this.renameFileFilter = renameFileFilter;
	}

	public void setTaskStopper(TaskStopper taskStopper) {
		// Checked once per walked entry before any other work.
		this.taskStopper = taskStopper;
	}

	public void setAppendToWhichFile(String appendToWhichFile) {
		// update recognises "Main", "Backup" and "Both"; any other value adds no suffix.
		this.appendToWhichFile = appendToWhichFile;
	}

}
