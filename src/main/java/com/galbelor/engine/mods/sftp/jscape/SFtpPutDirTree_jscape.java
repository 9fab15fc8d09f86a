package com.galbelor.engine.mods.sftp.jscape;

import com.chilkatsoft.CkDateTime;
import com.chilkatsoft.CkSFtp;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.mods.ftp.commons.FtpLogger;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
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
import java.util.Observable;
import java.util.Observer;

/**
 * Uploads a local directory tree over SFTP, one file per FileWalker notification, keeping per-run
 * counters and "#"-joined lists of transferred and failed file names.
 */
public class SFtpPutDirTree_jscape implements Observer {

	String localDir, remoteDir, locBackDir, remBackDir, stagingDir, tempExt, comparisonType, periodType, transferMode,
			dateValue, fileFilter, appendToWhichFile, renameFileFilter, folderFilter, appendToFilename;

	/**
	 * Compared with the literal "true", so any other value, null excepted, leaves remote
	 * timestamps alone.
	 */
	String maintainTimestamp; // String and not boolean (default:false)

	boolean includeSubdirs, backupLocal, backupRemote, useStaging, tempFile, dateBased, logTransfer, delSource,
			transferNew, transferNewLog, taskLog;

	CkSFtp sftp;
	
	File taskLogFile;

	String line = Paths.line;

	/**
	 * Counters run in filter order: totalFiles counts every regular file, then passFolderFilter,
	 * passName, passDate and passNew count files that got past each later check.
	 */
	int exitCode, totalFiles, passName, passFolderFilter = 0, passDate, passNew, filesXfered, failXfers, offset,
			chmod = 0, locBackup, locFailBackup, remBackup, remFailBackup, staged, stagedFail, sourceDeleted,
			sourceFailDeleted, tempFailRename;

	StringBuffer filenames100 = new StringBuffer();
	StringBuffer failedFilenames = new StringBuffer();
	StringBuffer failedLocalBackupFilenames = new StringBuffer();
	StringBuffer failedRemoteBackupFilenames = new StringBuffer();
	StringBuffer failedDeleteSourceFilenames = new StringBuffer();
	StringBuffer failedStagingFilenames = new StringBuffer();

	private TaskStopper taskStopper;

	private FileWalker fw;

	/**
	 * Full-option constructor; the folder filter, rename filter, chmod and transfer mode still
	 * come from the setters.
	 */
	SFtpPutDirTree_jscape(CkSFtp sftp, String localDir, String remoteDir, String fileFilter, String appendToFilename,
			boolean subDirs, boolean backupLocal, String locBackDir, boolean backupRemote, String remBackDir,
			boolean useStaging, String stagingDir, boolean tempFile, String tempExt, boolean dateBased,
			String comparisonType, String dateValue, String periodType, boolean logTransfer, boolean delSource,
			boolean transferNew, int offset, boolean transferNewLog, String maintainTimestamp, boolean taskLog, File taskLogFile) {
		this.sftp = sftp;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		this.fileFilter = fileFilter;
		this.appendToFilename = appendToFilename;
		this.includeSubdirs = subDirs;
		this.backupLocal = backupLocal; // Optional copy original local file to a directory
		this.locBackDir = locBackDir;
		this.backupRemote = backupRemote; // Optional copy original local file to a remote
											// directory.
		this.remBackDir = remBackDir;
		this.useStaging = useStaging; // Option to move the uploaded file
										// to a staging directory
		this.stagingDir = stagingDir;
		this.tempFile = tempFile; // Write files to a temp file first,
									// rename them to target file name if
									// upload is successful
		this.tempExt = tempExt;
		this.dateBased = dateBased; // Transfer file based on date parameters
		this.comparisonType = comparisonType;
		this.dateValue = dateValue;
		this.periodType = periodType;
		this.logTransfer = logTransfer; // Log transactions of all successful
										// upload attempts
		this.delSource = delSource; // Delete original file(s) if upload is
									// successful
		this.transferNew = transferNew;
		this.offset = offset;
		this.transferNewLog = transferNewLog;
		this.maintainTimestamp = maintainTimestamp; // Reset remote file timestamp
													// to equal local file
													// timestamp
		this.taskLog = taskLog;
		this.taskLogFile = taskLogFile;

		// for the walker to use
		exitCode = 0;
		folderFilter = ""; // Pickup files based on their folder name
		renameFileFilter = ""; // Rename a transferred file if it matches
								// pattern
		appendToWhichFile = "Both"; // For all files transferred up, append
									// string to either 'Main', 'Backup' or
									// 'Both' (DEFAULT); Main = file on SFTP
									// server, Backup = backed up file
		passNew = 0;
		passName = 0;
		passDate = 0;
		filesXfered = 0;
		totalFiles = 0;
	}

	/**
	 * Minimal constructor: recurses into subdirectories, skips remote files that fail the newness
	 * check with no offset, logs transfers, and appends to both names.
	 */
	public SFtpPutDirTree_jscape(CkSFtp sftp, String localDir, String remoteDir) {
		this.sftp = sftp;
		this.localDir = localDir;
		this.remoteDir = remoteDir;

		fileFilter = "";
		appendToFilename = "";
		includeSubdirs = true;
		backupLocal = false;
		locBackDir = "";
		backupRemote = false;
		remBackDir = "";
		useStaging = false;
		stagingDir = "";
		tempFile = false;
		tempExt = "";
		dateBased = false;
		comparisonType = "";
		dateValue = "";
		periodType = "";
		logTransfer = true;
		delSource = false;
		transferNew = true;
		offset = 0;
		transferNewLog = false;
		maintainTimestamp = "false";
		taskLog = false;
		taskLogFile = null;

		// for the walker to use
		exitCode = 0;
		folderFilter = ""; // Pickup files based on their folder name
		renameFileFilter = ""; // Rename a transferred file if name matches
								// pattern
		appendToWhichFile = "Both"; // For all files transferred up, append
									// string to either 'Main', 'Backup' or
									// 'Both' (DEFAULT); Main = file on SFTP
									// server, Backup = backed up file
		passNew = 0;
		passName = 0;
		passDate = 0;
		filesXfered = 0;
		totalFiles = 0;
	}

	/**************************************
	 * The following two methods walk the local directory and act as the Observer of the FileWalker
	 *************************************/
	
	public void startFileWalker(){
		try {
			this.fw = new FileWalker();
			this.fw.addObserver(this);
			this.fw.walk(new File(this.localDir), new File(this.localDir), this.includeSubdirs);
			
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}
	
	
	/**
	 * Called once per path the walker reports. Any exception is logged by the outer catch and only
	 * this file is skipped; the walk goes on.
	 */
	@Override
	public void update(Observable obj, Object arg) {
		try {
			
			// stop SFTP task
			if (taskStopper != null && taskStopper.checkPoint() == taskStopper.SHOULD_STOP) {
				// Stopping the walker ends further notifications; the file in hand is not
				// uploaded.
				this.fw.stopWalking();
				taskStopper.setTaskStopped(true);
				return;
			}
			
			// Stop task if the connection is closed
			try{
				// A null client or a dropped connection ends the whole walk, not just this file,
				// since every later file would fail the same way.
				if(sftp == null || sftp.get_IsConnected() == false){
					this.fw.stopWalking();
					this.outputData("Connection closed. Stopping task");
					return;
				}
			}catch(Exception jse){
				this.outputData("Connection closed. Stopping task");
				this.fw.stopWalking();
				return;
			}
			
			File f = (File) arg;
			
			// Directories are reported too. They are ignored here, because remote folders are
			// created from each file's parent path.
			if(f.isFile() == false)
				return;
			
			totalFiles++;
			
			// Cleared by any failed follow-up step (temp rename, backup, staging), so the source
			// is deleted only when every requested step succeeded.
			boolean deleteThisSourceFile = true;
			
			File parent = f.getParentFile();
			
			if(parent == null)
				return;
			
			// Add filter for directories
			if(FilenameFilter.accept(parent.getPath(), this.folderFilter) == false)
				return;

			// The folder filter is tested on the full parent path, not only on the last folder
			// name.
			passFolderFilter++;
			
			// Check if the file matches name filter
			if (FilenameFilter.accept(f.getName(), this.fileFilter) == false) {
				return;
			}
			
			passName++;
			
			// Get the name of the file
			String localPath = f.getPath();
			String localFilename = f.getName();
			String remoteFilename = localFilename;

			// Check if need to rename the file
			if (renameFileFilter.length() > 0) {
				RenameCode rename = new RenameCode();
				// The rename is derived from the local name and the same file filter, so the
				// rename pattern relies on what that filter matched.
				remoteFilename = rename.getRenameFilename(localFilename, this.fileFilter,
						this.renameFileFilter);
			}

			String backupFilename = localFilename;

			// Check if need to append
			if (appendToWhichFile.equals("Main")) {
				remoteFilename = AppendFilenameCode.appendToFilename(remoteFilename,
						this.appendToFilename);
			} else if (appendToWhichFile.equals("Backup")) {
				// The backup name starts from remoteFilename, so it already includes any rename,
				// with the appended text added.
				backupFilename = AppendFilenameCode.appendToFilename(remoteFilename,
						this.appendToFilename);
			} else if (appendToWhichFile.equals("Both")) {
				remoteFilename = AppendFilenameCode.appendToFilename(remoteFilename,
						this.appendToFilename);
				// With "Both", the backup copy gets exactly the same name as the main remote file.
				backupFilename = remoteFilename;
			}

			String remotePath = this.remoteDir + "/" + remoteFilename;
			String targetDir = this.remoteDir;

			// Handle sub-Dirs
			if (includeSubdirs) {

				// Strip the local dir value out of the path value
				String parentDir = f.getParent();
				int len = localDir.length();
				int parentLen = parentDir.length();
				String relDir = "";
				// Turns the parent path into a path relative to localDir. For localDir "C:\in" and
				// parent "C:\in\a\b", relDir becomes "\a\b" and then "/a/b". A file directly in
				// localDir gives an empty relDir, so targetDir stays remoteDir.
				if (len > -1 && len < parentLen) {
					relDir = parentDir.substring(len);
				}
				relDir = UtilityMethods.replaceString(relDir, File.separator, "/");
				if (relDir.length() > 0 && relDir.startsWith("/") == false) {
					relDir = "/" + relDir;
				}

				targetDir = this.remoteDir + relDir;
				remotePath = targetDir + "/" + remoteFilename;

				
			// Try to create the main remote remoteDir. If a dir exists, then this is skipped.
			String tempDir = this.remoteDir;
			// The result is ignored, so an existing folder, or a failed create, does not stop the
			// upload attempt.
			this.sftp.CreateDir(tempDir);
			
			// Create the remote sub-directories one level at a time
			if (tempDir.endsWith("/")){
				tempDir = tempDir.substring(0, tempDir.length() - 1);
			}
			
			ArrayList<?> dirs = UtilityMethods.getTokens(relDir, "/");
			for (int i=0; i< dirs.size(); i++){
				if ((dirs.get(i)).equals("") == false){
					tempDir = tempDir + "/" + dirs.get(i);
					// Creates the remote folders one level at a time, because each level must
					// exist before its child. "//" is collapsed in case remoteDir ends with a
					// slash.
					tempDir = UtilityMethods.replaceString(tempDir, "//", "/");
					
					this.sftp.CreateDir(tempDir);
				}
			}
		}

		// For example "/out//a/x.txt" becomes "/out/a/x.txt".
		remotePath = UtilityMethods.replaceString(remotePath, "//", "/");

			// Get the file modification time. This can be used by the date and check new previous file filter types.
			Date modified = new Date();
			modified.setTime (f.lastModified());
			
			DateFormat df = DateFormat.getDateTimeInstance();
		
		if (this.dateBased == true) {
				// A file outside the date window is dropped silently; no message is logged.
				if (SFtpUtilities_jscape.daysVerify(modified, this.dateValue, this.comparisonType,
						this.periodType) == false) {

					return;
				}
			}
			passDate++;
			
			// check if this is a new remote file
			if (this.transferNew) {
				if (SFtpUtilities_jscape.newRemFile(sftp, modified, remotePath, this.offset, this.taskLogFile) == false) {
					outputData(remotePath + Messages.getString("FtpGetDirTree.newFileExistMsg"));
					return;
				}
			}
			
			// Check if new local file. This is only done after previous check has been passed.
			if(taskLogFile != null && this.transferNewLog == true){
				FtpLogger ftpLogger = new FtpLogger(this.taskLogFile.getName());
				boolean toTransfer = ftpLogger.sourceModified(localPath, modified);
				
				if(toTransfer == false){
					outputData(localPath + Messages.getString("FtpPutDirTree.locFileNotModMsg") + df.format(modified));
					return;
				}else{
					outputData(localPath + Messages.getString("FtpPutDirTree.locFileModMsg") + df.format(modified));
				}
			}
			
			passNew++;
			
			// Check if use temp file for transfer
			String origName = "";
			// The upload goes to name+tempExt and is renamed afterwards, so readers on the server
			// never see a partly written file under its final name.
			if (this.tempFile == true) {
				origName = remoteFilename;
				remoteFilename = remoteFilename + this.tempExt;
			}
			
			// The transfer mode is checked but not applied to the upload
			if (transferMode != null && transferMode.equals(FtpTask.AUTO_MODE)) {
				
			}
			
			// Now ready to transfer
			boolean success = sftp.UploadFileByName (targetDir + "/" + remoteFilename, parent + File.separator + localFilename);
			
			if (success) {
				
				// Reset permission if needed
				if (chmod > 0) {
					boolean chmodOk = this.sftp.SetPermissions(targetDir + "/" + remoteFilename, false, chmod);
					if (chmodOk == false) {
						outputData("Failed to reset permission for: " + remoteFilename);
					}
				}
				
				outputData("File uploaded: " + parent.getAbsolutePath() + File.separator + localFilename + " , to: " + targetDir + "/" + remoteFilename );
			
				// Check if need to rename a temp file
				if (this.tempFile == true) {
					// Removes any existing file with the final name first, since the rename can
					// fail when the target already exists. Its result is not checked.
					sftp.RemoveFile (targetDir + "/" + origName);
					boolean renameOk = sftp.RenameFileOrDir(targetDir + "/" + remoteFilename, targetDir + "/" + origName);
					if (renameOk) {
						outputData(Messages.getString("FtpGetDirTree.renamedMsg")  + remoteFilename + Messages.getString("FtpGetDirTree.toMsg") + origName );
						remoteFilename = origName;
					} else {
						outputData("ERROR: " + sftp.lastErrorText());
						outputData(Messages.getString("FtpGetDirTree.failRenErrMsg")  + remoteFilename + Messages.getString("FtpGetDirTree.toMsg") + origName );
						
						deleteThisSourceFile = false;
						tempFailRename++;
					}
					// From here on, remoteFilename is the final name, whether or not the rename
					// worked.
					remoteFilename = origName;
				}
				
				filesXfered++;
				
				// Keeps only the first 100 names, for example "#a.txt^#b.txt"; the later failure
				// lists use the same "#" and "^#" format without a cap.
				if (filesXfered < 101) {
					if (filenames100.length() == 0) {
						filenames100.append("#" + localFilename);
					} else {
						filenames100.append("^#" + localFilename);
					}
				}
				
				if(taskLogFile != null){
					// Log the file-related information onto the ARRAY variable that is storing this data
					CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" + taskLogFile.getName() + "--TransferredFiles")); 
					String arrayData[] = {localFilename, localPath, remoteFilename, remotePath};
					
					csv.AddRow (arrayData);
				}
				
				// Check if need to log the successful transfer in the incremental logs
				if(taskLogFile != null && this.logTransfer == true){
					// Fields are joined with "|*|": direction, local path, remote path, local
					// modified time, transfer time, size in bytes.
					String line = "Put" + "|*|" + localPath + "|*|" + remotePath + "|*|"
							+ df.format(modified) + "|*|" + df.format(new Date()) + "|*|"
							+ new Long(f.length()).toString();
					
					FtpLogger ftpLogger = new FtpLogger(taskLogFile.getName());
					ftpLogger.appendFtpLog(line);
				}
				
				// Check if need to modify the time stamp on the remote file
				if (this.maintainTimestamp.equals("true")){
				try {
					CkDateTime cmod = new CkDateTime();
					// SetFromUnixTime64 takes seconds since 1970, so the Java milliseconds are divided by 1000.
					cmod.SetFromUnixTime64(false, modified.getTime() / 1000L);
					sftp.SetLastModifiedDt(remotePath, false, cmod);
					
					outputData(Messages.getString("SFtpPutDirTree.resetTimestampMsg") + remotePath + Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
					
				} catch (Exception fte) {
					outputData(Messages.getString("SFtpPutDirTree.failResetTimestampMsg") + remotePath + Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
					outputData("Reason: " + fte.getMessage());
					}
				}
				
				// Check if need to backup a local copy of the file
				if (this.backupLocal) {
					String backupPath = this.locBackDir + File.separator + backupFilename;
					CopyFile cf = new CopyFile();
					// A failed local backup keeps the source file, even when delSource is set.
					boolean copyOk = cf.copyFile(localPath, backupPath, this.taskLogFile);
					if (copyOk){
						outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg")  + backupPath);
						locBackup++;
					} else {
						outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg")   + " to: " + backupPath );
						deleteThisSourceFile = false;
						locFailBackup++;
						
						if (failedLocalBackupFilenames.length() == 0) {
							failedLocalBackupFilenames.append("#" + localFilename);
						} else {
							failedLocalBackupFilenames.append("^#" + localFilename);
						}
				}
			}
				
				// Check if user wants to also store a copy of the file on a different remote directory
				if (this.backupRemote) {
					// The remote backup is a second upload from the local file, not a copy of the
					// uploaded remote file.
					boolean remoteBackupOk = this.sftp.UploadFileByName (remBackDir + "/" + backupFilename, parent + File.separator + localFilename);
					if (remoteBackupOk) {
						remBackup++;
						outputData("File remotely backed up to: " +  remBackDir + "/" + backupFilename );
						// Reset permission if needed
						if (this.chmod > 0) {
							try {
								this.sftp.SetPermissions(remBackDir + "/" + backupFilename, false, this.chmod);
							} catch (Exception chmodE) {
								outputData("Failed to reset permission for: " + backupFilename);
							}
						}
					} else {
						outputData("ERROR: " + this.sftp.lastErrorText());
						outputData("Failed to remotely backup to: " + this.remBackDir + "/" + backupFilename);
						
						remFailBackup++;
						deleteThisSourceFile = false;
						
						if (failedRemoteBackupFilenames.length() == 0) {
							failedRemoteBackupFilenames.append("#" + localFilename);
						} else {
							failedRemoteBackupFilenames.append("^#" + localFilename);
						}
					}
				}
				
				// Check if need to stage the file
				if (this.useStaging) {
					String stagingPath = stagingDir + "/" + remoteFilename;
					// Clears the staging target first so the move can replace an older file; the
					// result of the removal is not checked.
					this.sftp.RemoveFile(stagingPath);
					boolean stagingOk = sftp.RenameFileOrDir(remotePath, stagingPath);
					if (stagingOk) {
						outputData(Messages.getString("FtpPutDirTree.stagingMsg") + stagingPath);
						staged++;
						
					} else {
						outputData("ERROR: " + this.sftp.lastErrorText());
						outputData(Messages.getString("FtpPutDirTree.stagingFailMsg") + stagingPath);
						
						deleteThisSourceFile = false;
						stagedFail++;
						if (failedStagingFilenames.length() == 0) {
							failedStagingFilenames.append("#" + localFilename);
						} else {
							failedStagingFilenames.append("^#" + localFilename);
						}
					}
				}
				
				// Check if need to delete original file
				if (this.delSource == true && deleteThisSourceFile == true) {

					// Reached only after a successful upload and only when no follow-up step
					// failed.
					boolean deleteOk = f.delete();
					if (deleteOk) {
						outputData(Messages.getString("FtpPutDirTree.locFileDelMsg") + localPath);
						sourceDeleted++;
					} else {
						outputData(Messages.getString("FtpTask.failDelMsg") + localPath);
						sourceFailDeleted++;
						if (failedDeleteSourceFilenames.length() == 0) {
							failedDeleteSourceFilenames.append("#" + localFilename);
						} else {
							failedDeleteSourceFilenames.append("^#" + localFilename);
						}
					}
				}				
				
				
			}else{
				outputData ("ERROR: " + this.sftp.lastErrorText());
				outputData ("Failed to upload: " + parent.getAbsolutePath() + File.separator + localFilename + " , to: " + targetDir + "/" + remoteFilename );
				
				failXfers++;
				if (failedFilenames.length() == 0) {
					failedFilenames.append("#" + localFilename);
				} else {
					failedFilenames.append("^#" + localFilename);
				}
				
			}
			
			
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
		
	}
	
	/**
	 * Messages go to the task log when one is set, otherwise to the general log. Logging errors
	 * are swallowed so they never interrupt a transfer.
	 */
	public void outputData(String out){
		try {
			if (taskLogFile != null) {
				Log.log(taskLogFile, out);
			} else {
				Log.log(Log.out, out);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	

	public final String getTransferMode() {
		return transferMode;
	}

	public final void setTransferMode(String transferMode) {
		this.transferMode = transferMode;
	}

	public void setFolderFilter(String folderFilter) {
		this.folderFilter = folderFilter;
	}

	public void setRenameFileFilter(String renameFileFilter) {
		this.renameFileFilter = renameFileFilter;
	}

	public void setTaskStopper(TaskStopper taskStopper) {
		this.taskStopper = taskStopper;
	}
	
	public void setChmod(int chmod){
		this.chmod = chmod;
	}
	
	public void setIncludeSubdirs(boolean includeSubdirs){
		this.includeSubdirs = includeSubdirs;
	}

	public void setSftp(CkSFtp sftp) {
		this.sftp = sftp;
	}
	
	public void setFileFilter(String fileFilter){
		this.fileFilter = fileFilter;
	}
	
	public void setAppendToWhichFile(String appendToWhichFile){
		this.appendToWhichFile = appendToWhichFile;
	}
}
