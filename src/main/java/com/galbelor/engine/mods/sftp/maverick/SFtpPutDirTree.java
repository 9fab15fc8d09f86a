/*
 * Uploads a local directory tree to an SFTP server by acting as the Observer of a FileWalker,
 * which hands each visited File to update one at a time. For each regular file, update applies
 * folder and name filters, an optional rename and suffix, and date and newness checks, then
 * uploads the file, optionally under a temporary name. After the upload it records, logs and
 * retimestamps the file, backs it up, stages it and deletes the source, each as configured.
 * Counters and '^#'-joined name buffers build up across calls for a caller to read after the walk.
 * Setters, including setTransferMode, must run before startFileWalker because update reads
 * transferMode on every file.
 */
package com.galbelor.engine.mods.sftp.maverick;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.mods.ftp.commons.FtpLogger;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RenameCode;
import com.galbelor.engine.utils.UtilityMethods;
import com.maverick.sftp.SftpSubsystemChannel;
import com.sshtools.sftp.SftpClient;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class SFtpPutDirTree implements Observer {

	/**
	 * appendToWhichFile selects where appendToFilename goes: "Main", "Backup" or "Both". Any other
	 * value appends the suffix to neither name.
	 */
	String localDir, remoteDir, locBackDir, remBackDir, stagingDir,
			comparisonType, periodType, maintainTimestamp, fileFilter,
			renameFileFilter, folderFilter, appendToFilename,
			appendToWhichFile, dateValue, tempExt, transferMode;

	boolean includeSubdirs, backupLocal, backupRemote, useStaging, dateBased,
			tempFile, logTransfer, delSource, transferNew, transferNewLog,
			taskLog;

	SftpClient sftpClient;
	FileWalker fw;
	SftpSubsystemChannel sftpChannel;
	File taskLogFile;

	String line = Paths.line;

	/**
	 * Within one update these counters rise in the order totalFiles, passFolderFilter, passName,
	 * passDate, passNew, filesXfered, stopping at the first check that rejects the file, so each
	 * count is at most the one before it.
	 */
	int exitCode, totalFiles, passName, passFolderFilter, passDate, passNew, filesXfered,
			failXfers, offset;

	int locBackup, locFailBackup, remBackup, remFailBackup, staged, stagedFail,
			sourceDeleted, sourceFailDeleted, tempFailRename;

	// recording filenames
	StringBuffer filenames100 = new StringBuffer();
	/**
	 * Each buffer holds names as "#a^#b^#c": the first entry has no "^" prefix, and every later
	 * entry is prefixed with "^#".
	 */
	StringBuffer failedFilenames = new StringBuffer();
	StringBuffer failedLocalBackupFilenames = new StringBuffer();
	StringBuffer failedRemoteBackupFilenames = new StringBuffer();
	StringBuffer failedDeleteSourceFilenames = new StringBuffer();
	StringBuffer failedStagingFilenames = new StringBuffer();

	private TaskStopper taskStopper;

	/**
	 * Leaves folderFilter and renameFileFilter empty and appendToWhichFile at "Both"; transferMode
	 * stays null until setTransferMode is called.
	 */
	SFtpPutDirTree(SftpClient client, SftpSubsystemChannel channel, String localDir,
			String remoteDir, String fileFilter, String appendToFilename,
			boolean subDirs, boolean backupLocal, String locBackDir,
			boolean backupRemote, String remBackDir, boolean useStaging,
			String stagingDir, boolean tempFile, String tempExt,
			boolean dateBased, String comparisonType, String dateValue,
			String periodType, boolean logTransfer, boolean delSource,
			boolean transferNew, int offset, boolean transferNewLog,
			String maintainTimestamp, boolean taskLog, File taskLogFile) {

		sftpClient = client;
		sftpChannel = channel;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		this.fileFilter = fileFilter;
		this.appendToFilename = appendToFilename;
		includeSubdirs = subDirs;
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
		this.maintainTimestamp = maintainTimestamp;
		this.taskLog = taskLog;
		this.taskLogFile = taskLogFile;
		exitCode = 0;
		folderFilter = "";
		renameFileFilter = "";
		appendToWhichFile = "Both";
		passNew = 0;
		passName = 0;
		passDate = 0;
		filesXfered = 0;
		totalFiles = 0;
	}

	/**
	 * Defaults walk subdirectories, log transfers, and apply the remote newness check with an
	 * offset of 0; backups, staging, temp names, date filtering and source deletion are all off.
	 */
	public SFtpPutDirTree(SftpClient client, SftpSubsystemChannel channel,
			String localDir, String remoteDir) {
		sftpClient = client;
		sftpChannel = channel;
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
		exitCode = 0;
		folderFilter = "";
		renameFileFilter = "";
		appendToWhichFile = "Both";
		passNew = 0;
		passName = 0;
		passDate = 0;
		filesXfered = 0;
		totalFiles = 0;
	}

	/**
	 * localDir is passed as both the root and the start directory; any exception is logged rather
	 * than thrown, so the caller must check the counters to see what happened.
	 */
	public void startFileWalker() {
		try {
			fw = new FileWalker();
			fw.addObserver(this);
			fw.walk(new File(localDir), new File(localDir), includeSubdirs);
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}

	public void update(Observable o, Object arg) {
		try {
			// The stop request is checked before any work on each reported file, and the walker is
			// halted so no further update calls arrive.
			if (taskStopper != null && taskStopper.checkPoint() == taskStopper.SHOULD_STOP) {
				fw.stopWalking();
				taskStopper.setTaskStopped(true);
				return;
			}
			
			try {
				// If isClosed itself throws, that is treated the same as a closed connection.
				if (sftpClient == null || sftpClient.isClosed()) {
					fw.stopWalking();
					outputData("Connection closed. Stopping task");				
					return;
				}
			} catch (Exception e) {
				outputData("Connection closed. Stopping task");
				fw.stopWalking();
				return;
			}
			
			// Any later failed step clears this flag, so the source is removed only when every
			// enabled step after the upload succeeds.
			boolean deleteThisSourceFile = true;
			File f = (File) arg;
			// The walker also reports directories; only regular files are counted and processed.
			if (!(f.isFile())) {
				return;
			}
			totalFiles++;
			File parent = f.getParentFile();
			if (parent != null) {
				// The folder filter is tested against the full parent path, not the path relative
				// to localDir.
				if (!com.galbelor.engine.utils.FilenameFilter.accept(parent.getPath(), folderFilter)) {
					return;
				}
			}
			
			passFolderFilter++;
			if (!com.galbelor.engine.utils.FilenameFilter.accept(f.getName(), fileFilter)) {
				return;
			}
			passName++;
			String localPath = f.getPath();
			String fileName = f.getName();

			// The rename is applied only when a rename pattern is set, and it uses fileFilter as
			// the matching pattern.
			if (renameFileFilter.length() > 0) {
				RenameCode rc = new RenameCode();
				fileName = rc.getRenameFilename(fileName, fileFilter,
						renameFileFilter);
			}

			// backupFilename is captured after the rename but before the suffix. With "Backup",
			// only the backup name gets the suffix, while "Both" makes the two names equal.
			String backupFilename = fileName;
			if (appendToWhichFile.equals("Main")) {
				fileName = AppendFilenameCode.appendToFilename(fileName,
						appendToFilename);
			} else if (appendToWhichFile.equals("Backup")) {
				backupFilename = AppendFilenameCode.appendToFilename(fileName,
						appendToFilename);
			} else if (appendToWhichFile.equals("Both")) {
				fileName = AppendFilenameCode.appendToFilename(fileName,
						appendToFilename);
				backupFilename = fileName;
			}

			String remotePath = this.remoteDir + "/" + fileName;
			String targetDir = remoteDir;

			// make sure the remote directory exists
			if (includeSubdirs) {
				// relDir is the part of the parent path after localDir. For example, localDir
				// "/data/in" with parent "/data/in/a/b" gives "/a/b". A parent equal to localDir
				// gives "", so the file lands directly in remoteDir.
				String parentDir = f.getParent();
				int len = localDir.length();
				int len1 = parentDir.length();
				String relDir = "";
				if ((len > -1) && (len < len1)) {
					relDir = parentDir.substring(len);
				}

				// correct slashes
				relDir = UtilityMethods.replaceString(relDir, File.separator,
						"/");
				// If localDir ends with a separator, the remainder lacks a leading slash: "C:\in\"
				// with parent "C:\in\x" gives "x", which becomes "/x".
				if (relDir.length() > 0 && !relDir.startsWith("/")) {
					relDir = "/" + relDir;
				}

				targetDir = remoteDir + relDir;
				remotePath = targetDir + "/" + fileName;
				try {
					// mkdirs runs for every file. A failure skips the file without counting it in
					// failXfers.
					sftpClient.mkdirs(targetDir);
				} catch (Exception e) {
					outputData("fail to create dir: " + targetDir);
					return;
				}
			}
			
			// correct slashes
			remotePath = UtilityMethods.replaceString(
					remotePath, "//", "/");
			
			// modified comes from the local file's lastModified and feeds the date check, the
			// newness checks, the log line and the timestamp reset; df uses the default locale
			// format.
			Date modified = new Date();
			modified.setTime(f.lastModified());
			DateFormat df = DateFormat.getDateTimeInstance();
			if (dateBased) {
				if (!SFtpUtilities.daysVerify(modified, dateValue, comparisonType, periodType)) {
					return;
				}
			}
			passDate++;
			if (transferNew) {
				// When the remote file is judged not newer, the file is skipped and passNew is not
				// incremented.
				if (!SFtpUtilities.newRemFile(sftpChannel, modified, remotePath, offset, taskLogFile)) {
					outputData(remotePath
							+ Messages
									.getString("FtpGetDirTree.newFileExistMsg"));
					return;
				}
			}
			// This check compares the local modification time against what the FtpLogger for this
			// task log has recorded for localPath.
			if ((taskLogFile != null) && (transferNewLog)) {
				FtpLogger ftpl = new FtpLogger(taskLogFile.getName());
				if (!ftpl.sourceModified(localPath, modified)) {
					outputData(localPath
							+ Messages
									.getString("FtpPutDirTree.locFileNotModMsg")
							+ df.format(modified));
					return;
				}
				outputData(localPath
						+ Messages.getString("FtpPutDirTree.locFileModMsg")
						+ df.format(modified));
			}
			passNew++;
			String origPath = "";
			// origPath keeps the final name while the upload goes to the name plus tempExt.
			if (tempFile) {
				origPath = remotePath;
				remotePath = remotePath + tempExt;
			}
			
			// In auto mode the transfer mode is chosen per file from its name; in any other mode
			// the client's current setting is left as it is.
			if (transferMode.equals(FtpTask.AUTO_MODE)) {
				sftpClient.setTransferMode(SFtpUtilities.getAutoTransferMode(fileName));
			}
			boolean goodTransfer = new SFtpUtilities().putFile(sftpClient, localPath,
					remotePath, taskLogFile);
			System.gc();
			// A failed upload ends processing of this file, so no backup, staging or deletion
			// follows.
			if (goodTransfer == false) {
				failXfers++;
				if (failedFilenames.length() == 0) {
					failedFilenames.append("#" + fileName);
				} else {
					failedFilenames.append("^#" + fileName);
				}
				return;
			}
			// rename the temp file to its final name if applicable
			if (tempFile) {
				// try to remove existing file first
				SFtpUtilities.removeFile(sftpClient, origPath);
				// then try to rename
				if (SFtpUtilities.renameFile(sftpClient, remotePath, origPath)) {
					// On success remotePath switches to the final name, so the later steps act on
					// that name.
					outputData(Messages.getString("FtpGetDirTree.renamedMsg")
							+ remotePath
							+ Messages.getString("FtpGetDirTree.toMsg")
							+ origPath);
					remotePath = origPath;
				} else {
					outputData(Messages
							.getString("FtpGetDirTree.failRenErrMsg")
							+ remotePath
							+ Messages.getString("FtpGetDirTree.toMsg")
							+ origPath);
					// After a failed rename, remotePath still holds the temporary name, so the CSV
					// row, log line, timestamp reset and staging all use it, and the source is
					// kept.
					deleteThisSourceFile = false;
					tempFailRename++;
				}
			}
			// filesXfered includes uploads whose temp rename failed, and only the first 100
			// transferred names are recorded.
			filesXfered++;
			if (filesXfered < 101) {
				if (filenames100.length() == 0) {
					filenames100.append("#" + fileName);
				} else {
					filenames100.append("^#" + fileName);
				}
			}
			// add to array
			if (taskLogFile != null) {
				// One CSV row per transferred file is written to a file named after the task log:
				// local name, local path, remote name and remote path.
				CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER + File.separator 
						+ "ARRAY--" + taskLogFile.getName() 
						+ "--TransferredFiles"));
				String[] data = new String[] {new File(localPath).getName(), localPath, fileName, remotePath};
				csv.AddRow(data);
			}
			// log transfer
			if ((taskLogFile != null) && (logTransfer)) {
				// log as: Put|*|localPath|*|remotePath|*|fileModifiedDate|*|currentDate|*|sourceFileLength
				String line = "Put|*|" + localPath + "|*|" + remotePath + "|*|"
						+ df.format(modified) + "|*|"
						+ df.format(new Date()) + "|*|"
						+ new Long(f.length()).toString();
				// The logger is keyed by the task log's file name, the same key the transferNewLog
				// check reads.
				FtpLogger ftpl = new FtpLogger(taskLogFile.getName());
				ftpl.appendFtpLog(line);
			}
			// maintain timestamp
			if (maintainTimestamp.equals("true")) {
				// The timestamp is applied to remotePath, which is the final name unless the temp
				// rename failed.
				if (SFtpUtilities.setRemoteTimestamp(sftpChannel, remotePath, modified)) {
					outputData(Messages
							.getString("SFtpPutDirTree.resetTimestampMsg")
							+ remotePath
							+ Messages
									.getString("SFtpGetDirTree.timestampEqMsg")
							+ df.format(modified));
				} else {
					outputData(Messages
							.getString("SFtpPutDirTree.failResetTimestampMsg")
							+ remotePath
							+ Messages
									.getString("SFtpGetDirTree.timestampEqMsg")
							+ df.format(modified));
				}
			}

			// perform backups
			if (backupLocal == true) {
				// The local backup uses backupFilename, so the suffix rules chosen above decide
				// its name.
				String backupPath = locBackDir + File.separator
						+ backupFilename;
				if (new CopyFile().copyFile(localPath, backupPath, taskLogFile)) {
					outputData(Messages
							.getString("FtpGetDirTree.locFileBackupMsg")
							+ backupPath);
					locBackup++;
				} else {
					outputData(Messages
							.getString("FtpGetDirTree.failBackLocFileMsg")
							+ backupPath);
					deleteThisSourceFile = false;
					locFailBackup++;
					if (failedLocalBackupFilenames.length() == 0) {
						failedLocalBackupFilenames.append("#" + fileName);
					} else {
						failedLocalBackupFilenames.append("^#" + fileName);
					}
				}
			}
			if (backupRemote == true) {
				// transfer the file to the remote backup folder
				String backupPath = remBackDir + "/" + backupFilename;
				// The remote backup is a second upload of the local file, not a copy on the
				// server. remBackDir is not created here, unlike the target directory.
				goodTransfer = new SFtpUtilities().putFile(sftpClient, localPath, backupPath,
						taskLogFile);
				System.gc();
				if (goodTransfer == true) {
					remBackup++;
					outputData("File remotely backed up to: " + backupPath);
				} else {
					remFailBackup++;
					outputData("Failed to remotely backup to: " + backupPath);
					deleteThisSourceFile = false;
					if (failedRemoteBackupFilenames.length() == 0) {
						failedRemoteBackupFilenames.append("#" + fileName);
					} else {
						failedRemoteBackupFilenames.append("^#" + fileName);
					}
				}
			}
			// move the uploaded file to the staging folder
			if (useStaging) {
				String stagingPath = stagingDir + "/" + fileName;
				// Staging is a remote rename, so the uploaded file leaves its target directory.
				// Only fileName is kept, not the subfolder path.
				goodTransfer = SFtpUtilities.renameFile(sftpClient, remotePath, stagingPath);
				
				if (goodTransfer == true) {
					outputData(Messages
							.getString("FtpPutDirTree.stagingMsg")
							+ stagingPath);
					staged++;
				} else {
					// staging failed
					outputData(Messages
							.getString("FtpPutDirTree.stagingFailMsg")
							+ stagingPath);
					deleteThisSourceFile = false;
					stagedFail++;
					if (failedStagingFilenames.length() == 0) {
						failedStagingFilenames.append("#" + fileName);
					} else {
						failedStagingFilenames.append("^#" + fileName);
					}
				}
			}
			// Deletion needs delSource plus success in the temp rename and in each enabled backup
			// and staging step.
			if (delSource) {
				if (deleteThisSourceFile) {
					if (f.delete()) {
						outputData(Messages
								.getString("FtpPutDirTree.locFileDelMsg")
								+ localPath);
						sourceDeleted = sourceDeleted + 1;
					} else {
						outputData(Messages.getString("FtpTask.failDelMsg")
								+ localPath);
						sourceFailDeleted = sourceFailDeleted + 1;
						if (failedDeleteSourceFilenames.length() == 0) {
							failedDeleteSourceFilenames.append("#" + fileName);
						} else {
							failedDeleteSourceFilenames.append("^#" + fileName);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends processing of the current file only; the walker goes on to the
			// next file.
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}

	/**
	 * Messages go to the task log when one is set, otherwise to the general log; errors while
	 * logging are only written to the debug log.
	 */
	public void outputData(String out) {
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

	/**
	 * Compared against FtpTask.AUTO_MODE for every file, so it must be set before the walk starts.
	 */
	public final void setTransferMode(String transferMode) {
		this.transferMode = transferMode;
	}
	
	/**
	 * Matched against each file's full parent path; an empty value is the default set by both
	 * constructors.
	 */
	public void setFolderFilter(String folderFilter) {
		this.folderFilter = folderFilter;
	}

	/**
	 * A non-empty value turns on renaming of remote names, using fileFilter as the source pattern.
	 */
	public void setRenameFileFilter(String renameFileFilter) {
		this.renameFileFilter = renameFileFilter;
	}

	public void setTaskStopper(TaskStopper taskStopper) {
		this.taskStopper = taskStopper;
	}
	
	public void setFileFilter(String fileFilter) {
		this.fileFilter = fileFilter;
	}

	public void setIncludeSubdirs(boolean includeSubdirs) {
		this.includeSubdirs = includeSubdirs;
	}

	/**
	 * Accepts "Main", "Backup" or "Both"; read once per file when building the remote and backup
	 * names.
	 */
	public void setAppendToWhichFile(String appendToWhichFile) {
		this.appendToWhichFile = appendToWhichFile;
	}
}
