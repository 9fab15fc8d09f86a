package com.galbelor.engine.mods.sftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyDirTree;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.ftp.commons.FtpLogger;
import com.galbelor.engine.mods.ftp.FtpTask;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RenameCode;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.engine.mods.sftp.maverick.SFtpUtilities;
import com.maverick.sftp.SftpSubsystemChannel;
import com.sshtools.sftp.SftpClient;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * This class implements the walking the local directory. It checks files and pushes them to the remote directory.
 */
public class SFtpPutDirTree implements Observer {
	/** local directory */
	String localDir;
	/** remote directory */
	String remoteDir;
	/** local backup directory */
	String locBackDir;
	/** remote backup directory */
	String remBackDir;
	/** staging directory */
	String stagingDir;
	/** date comparison type */
	String comparisonType;
	/** period type for the date comparison */
	String periodType;
	/** whether to set the timestamp of the remote file to that of the source file */
	String maintainTimestamp; // whether reset the timestamp
	/** file filter */
	String fileFilter;
	/** rename file filter */
	String renameFileFilter;
	/** folder filter */
	String folderFilter;
	/** Append Date Time to Filename Code */
	String appendToFilename;
	/** date value for the comparison */
	String dateValue;
	/** temporary file name extension */
	String tempExt;
	/** transfer mode */
	String transferMode;
	/** sub directories indicator */
	boolean subDirs;
	/** backup local flag */
	boolean backupLocal;
	/** backup remote flag */
	boolean backupRemote;
	/** use staging flag */
	boolean useStaging;
	/** date based filter is true; otherwise, false */
	boolean dateBased;
	/** use the temp file */
	boolean tempFile;
	/** transfer log flag */
	boolean logTransfer;
	/** delete the source */
	boolean delSource;
	/** transfer only if the remote file is older */
	boolean transferNew;
	/** transfer new local log flag */
	boolean transferNewLog;
	/** task log flag */
	boolean taskLog;
	SftpClient sftpClient;
	SftpSubsystemChannel sftpChannel;
	/** log file */
	File taskLogFile;
	/** platform specific line separator */
	String line = Paths.line;
	/** exit code */
	int exitCode;
	/** total files in the directory */
	int totalFiles;
	/** files passed the file filter */
	int passName;
	/** files passed the folder filter */
	int passFolderFilter = 0;
	/** files passed the date */
	int passDate;
	/** files passed the new flag test */
	int passNew;
	/** number of total transferred files */
	int filesXfered;
	/** number of failed files */
	int failXfers;
	/** time offset used when comparing with the remote file time */
	int offset;
	/** local backups */
	int locBackup;
	/** local failed backups */
	int locFailBackup;
	/** remote backups */
	int remBackup;
	/** remote failed backups */
	int remFailBackup;
	/** number of successful stagings */
	int staged;
	/** number of failed stagings */
	int stagedFail;
	/** number of deleted source files */
	int sourceDeleted;
	/** number of failed deletions of source files*/
	int sourceFailDeleted;
	/** number of failed renames of temporary files */
	int tempFailRename;
	/** buffer to hold the failed filenames */
	StringBuffer failedFilenames = new StringBuffer();
	StringBuffer failedLocalBackupFilenames = new StringBuffer();
	StringBuffer failedRemoteBackupFilenames = new StringBuffer();
	StringBuffer failedDeleteSourceFilenames = new StringBuffer();
	StringBuffer failedStagingFilenames = new StringBuffer();

	/**
	 * This sets every option explicitly. Folder and rename filters start empty and can be set
	 * afterwards through their setters.
	 */
	SFtpPutDirTree(SftpClient client,
			SftpSubsystemChannel channel,
			String localDir,
			String remoteDir,
			String fileFilter,
			String appendToFilename,
			boolean subDirs,
			boolean backupLocal,
			String locBackDir,
			boolean backupRemote,
			String remBackDir,
			boolean useStaging,
			String stagingDir,
			boolean tempFile,
			String tempExt,
			boolean dateBased,
			String comparisonType,
			String dateValue,
			String periodType,
			boolean logTransfer,
			boolean delSource,
			boolean transferNew,
			int offset,
			boolean transferNewLog,
			String maintainTimestamp,
			boolean taskLog,
			File taskLogFile) {
		sftpClient = client;
		sftpChannel = channel;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		this.fileFilter = fileFilter;
		this.appendToFilename = appendToFilename;
		this.subDirs = subDirs;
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
		passNew = 0;
		passName = 0;
		passDate = 0;
		filesXfered = 0;
		totalFiles = 0;
	}

	/**
	 * Default options: recurse into subdirectories, log transfers, send only when newer than the
	 * remote copy, and no backups, staging, temp name or date filter.
	 */
	public SFtpPutDirTree(SftpClient client, 
			SftpSubsystemChannel channel, 
			String localDir, 
			String remoteDir) {
		sftpClient = client;
		sftpChannel = channel;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		fileFilter = "";
		appendToFilename = "";
		subDirs = true;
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
		passNew = 0;
		passName = 0;
		passDate = 0;
		filesXfered = 0;
		totalFiles = 0;
	}

	/**
	 * Errors from the walk are logged and not thrown, so callers learn of failures only through
	 * the counters and logs.
	 */
	public void startFileWalker() {
		try {
			FileWalker fw = new FileWalker();
			fw.addObserver(this);
			fw.walk(new File(localDir), new File(localDir), subDirs);
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}

	/**
	 * Called by the file walker for each path found
	 */
	public void update(Observable o, Object arg) {
		// The walker reports every path it finds, but only regular files are processed below.
		// Directories fall through untouched.
		File f = (File) arg;
		try {
			if (f.isFile()) {
				boolean delSource = this.delSource;
				++totalFiles;
				// Is the parent root OK?
				File parent = f.getParentFile();
				// A file without a parent path skips the folder filter and counts as passing it.
				if(parent != null) {	// if there is a parent root
					if(!FilenameFilter.accept(parent.getPath(), folderFilter)) 
						return;
				}
				++passFolderFilter;
				if (!FilenameFilter.accept(f.getName(), fileFilter))
					return;
				++passName;
				String localPath = f.getPath();
				String fileName = f.getName();
				// The rename pattern is applied against fileFilter, so it only makes sense when
				// both filters are set.
				if (renameFileFilter.length() > 0) {
					fileName = new RenameCode().getRenameFilename(fileName, fileFilter, renameFileFilter);
				}
				// The date/time code is appended after any rename, so it is the final remote name
				// that gets it.
				fileName = AppendFilenameCode.appendToFilename(fileName, appendToFilename);
				String remotePath = new StringBuffer(String.valueOf(remoteDir))
					.append("/")
					.append(fileName)
					.toString();
				String targetDir = remoteDir;
				if (subDirs) {
					String parentDir = f.getParent();
					int len = localDir.length();
					int len1 = parentDir.length();
					String relDir = "";
					// The relative part is the parent path after the localDir prefix. For example,
					// localDir "C:\data" with parent "C:\data\sub\x" gives "\sub\x", which becomes
					// "/sub/x", so targetDir is remoteDir + "/sub/x". A file directly in localDir
					// gives an empty relDir, and targetDir stays remoteDir.
					if(len > -1 && len < len1) {
						relDir = parentDir.substring(len);
					}
					relDir = UtilityMethods.replaceString(relDir, File.separator, "/");
					if (relDir.length() > 0 && !relDir.startsWith("/")) {
						relDir = "/" + relDir;
					}
					targetDir = new StringBuffer(String.valueOf(remoteDir))
						.append(relDir)
						.toString();
					remotePath = new StringBuffer(String.valueOf(targetDir))
						.append("/")
						.append(fileName)
						.toString();
					try {
						// Each file's target directory is created as needed. If that fails, only
						// this file is skipped and the walk goes on.
						sftpClient.mkdirs(targetDir);
					} catch (Exception e) {
						outputData(new StringBuffer("fail to create dir: ")
							.append(targetDir).toString());
						return;
					}
				}
				// This collapses the double slash left when remoteDir already ends in "/", e.g.
				// "/out/" + "/" + "a.txt" becomes "/out/a.txt".
				remotePath = UtilityMethods.replaceString(remotePath, "//", "/");
				Date modified = new Date();
				modified.setTime(f.lastModified());
				DateFormat df = DateFormat.getDateTimeInstance();
				if (dateBased && !SFtpUtilities.daysVerify(modified, dateValue, comparisonType, periodType)) {
					return;
				}
				++passDate;
				// When transferNew is set, the file is skipped unless newRemFile accepts it
				// against the remote copy's time, shifted by offset.
				if (transferNew && !SFtpUtilities.newRemFile(sftpChannel, modified, remotePath, offset, taskLogFile)) {
					outputData(new StringBuffer(String.valueOf(remotePath))
						.append(Messages.getString("FtpGetDirTree.newFileExistMsg"))
						.toString());
					return;
				}
				// The local change check runs only when there is a task log to hold earlier
				// transfer records.
				if (taskLogFile != null && transferNewLog) {
					if (!new FtpLogger(taskLogFile.getName()).sourceModified(localPath, modified)) {
						outputData(new StringBuffer(String.valueOf(localPath))
							.append(Messages.getString("FtpPutDirTree.locFileNotModMsg"))
							.append(df.format(modified))
							.toString());
						return;
					} else {
						outputData(new StringBuffer(String.valueOf(localPath))
							.append(Messages.getString("FtpPutDirTree.locFileModMsg"))
							.append(df.format(modified))
							.toString());
					}
				}
				++passNew;
				String origPath = "";
				// The file is uploaded under name + tempExt and renamed only after a good
				// transfer, so the final name appears only once the upload is complete.
				if (tempFile) {
					origPath = remotePath;
					remotePath = new StringBuffer(String.valueOf(remotePath))
						.append(tempExt)
						.toString();
				}
				// Transfer file
				if(FtpTask.AUTO_MODE.equals(transferMode)) {
					sftpClient.setTransferMode(SFtpUtilities.getAutoTransferMode(fileName));
				}
				boolean goodTransfer = new SFtpUtilities().putFile(sftpClient, localPath, remotePath, taskLogFile, null);
				System.gc();
				if (!goodTransfer) {
					++failXfers;
					// Failed names build up as "#a.txt^#b.txt". The first entry has no "^"
					// separator, so readers can split on "^#".
					if (failedFilenames.length() == 0) {
						failedFilenames.append(new StringBuffer("#").append(fileName).toString());
					} else {
						failedFilenames.append(new StringBuffer("^#").append(fileName).toString());
					}
					return;
				}
				if (tempFile) {		// rename file
					// The existing target is removed first so the rename from the temp name can
					// take its place. On success remotePath points back to the final name for the
					// log, timestamp and staging steps below.
					SFtpUtilities.removeFile(sftpClient, origPath);
					if(SFtpUtilities.renameFile(sftpClient, remotePath, origPath)) {
						outputData(new StringBuffer(String.valueOf(Messages.getString("FtpGetDirTree.renamedMsg")))
							.append(remotePath)
							.append(Messages.getString("FtpGetDirTree.toMsg"))
							.append(origPath)
							.toString());
						remotePath = origPath;
					} else {
						outputData(new StringBuffer(String.valueOf(Messages.getString("FtpGetDirTree.failRenErrMsg")))
							.append(remotePath)
							.append(Messages.getString("FtpGetDirTree.toMsg"))
							.append(origPath)
							.toString());
						// The data is not under its final name, so this file's source is kept.
						delSource = false;
						++tempFailRename;
					}
				}
				++filesXfered;
				// A log record is fields joined by "|*|": action, local path, remote path,
				// modified time, transfer time and size in bytes.
				if (taskLogFile != null && logTransfer) {
					String line = new StringBuffer("Put")
						.append("|*|")
						.append(localPath)
						.append("|*|")
						.append(remotePath)
						.append("|*|")
						.append(df.format(modified))
						.append("|*|")
						.append(df.format(new Date()))
						.append("|*|")
						.append(new Long(f.length()).toString())
						.toString();
					new FtpLogger(taskLogFile.getName()).appendFtpLog(line);
				}
				// maintainTimestamp is a string flag, so only the exact value "true" turns this
				// on.
				if (maintainTimestamp.equals("true")) {
					if(SFtpUtilities.setRemoteTimestamp(sftpChannel, remotePath, modified)) {
						outputData(new StringBuffer(String.valueOf(Messages.getString("SFtpPutDirTree.resetTimestampMsg")))
							.append(remotePath)
							.append(Messages.getString("SFtpGetDirTree.timestampEqMsg"))
							.append(df.format(modified))
							.toString());
					} else {
						outputData(new StringBuffer(String.valueOf(Messages.getString("SFtpPutDirTree.failResetTimestampMsg")))
							.append(remotePath)
							.append(Messages.getString("SFtpGetDirTree.timestampEqMsg"))
							.append(df.format(modified))
							.toString());
					}
				}
				if (backupLocal) {
					// The local backup is flat: the relative subdirectory is dropped and only
					// fileName is used.
					String backupPath = new StringBuffer(String.valueOf(locBackDir))
						.append(File.separator)
						.append(fileName)
						.toString();
					if (new CopyFile().copyFile(localPath, backupPath)) {
						outputData(new StringBuffer(String.valueOf(Messages.getString("FtpGetDirTree.locFileBackupMsg")))
							.append(backupPath)
							.toString());
						++locBackup;
					} else {
						outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg"));
						// A failed local backup keeps this file's source.
						delSource = false;
						++locFailBackup;
						if (failedLocalBackupFilenames.length() == 0) {
							failedLocalBackupFilenames.append(new StringBuffer("#").append(fileName).toString());
						} else {
							failedLocalBackupFilenames.append(new StringBuffer("^#").append(fileName).toString());
						}
					}
				}
				if (backupRemote) {
					String backupPath = new StringBuffer(String.valueOf(remBackDir))
						.append("/")
						.append(fileName)
						.toString();
					// The remote backup is a second upload from the local file, not a copy of the
					// file just sent. Only the file name is kept, so files from different
					// subdirectories land in the same backup folder.
					goodTransfer = new SFtpUtilities().putFile(sftpClient, localPath, backupPath, taskLogFile, null);
					System.gc();
					if (goodTransfer) {
						++remBackup;
					} else {
						++remFailBackup;
						// A failed remote backup keeps this file's source.
						delSource = false;
						if (failedRemoteBackupFilenames.length() == 0) {
							failedRemoteBackupFilenames.append(new StringBuffer("#").append(fileName).toString());
						} else {
							failedRemoteBackupFilenames.append(new StringBuffer("^#").append(fileName).toString());
						}
					}
				}
				if (useStaging) {
					String stagingPath = new StringBuffer(String.valueOf(stagingDir))
						.append("/") 
						.append(fileName)
						.toString();
					// Staging moves the uploaded file away, so it no longer stays at remotePath
					// after this step.
					goodTransfer = SFtpUtilities.renameFile(sftpClient, remotePath, stagingPath);
					if (goodTransfer) {
						outputData(new StringBuffer(String.valueOf(Messages.getString("FtpPutDirTree.stagingMsg")))
							.append(stagingPath)
							.toString());
						++staged;						
					} else {
						outputData(new StringBuffer(String.valueOf(Messages.getString("FtpPutDirTree.stagingFailMsg")))
							.append(stagingPath)
							.toString());
						// A failed staging move keeps this file's source.
						delSource = false;
						++stagedFail;
						if (failedStagingFilenames.length() == 0) {
							failedStagingFilenames.append(new StringBuffer("#").append(fileName).toString());
						} else {
							failedStagingFilenames.append(new StringBuffer("^#").append(fileName).toString());
						}
					}
				}
				if (delSource) {
					if (f.delete()) {
						outputData(new StringBuffer(String.valueOf(Messages.getString("FtpPutDirTree.locFileDelMsg")))
							.append(localPath)
							.toString());
						++sourceDeleted;
					} else {
						outputData(new StringBuffer(String.valueOf(Messages.getString("FtpTask.failDelMsg")))
							.append(localPath)
							.toString());
						++sourceFailDeleted;
						if (failedDeleteSourceFilenames.length() == 0) {
							failedDeleteSourceFilenames.append(new StringBuffer("#").append(fileName).toString());
						} else {
							failedDeleteSourceFilenames.append(new StringBuffer("^#").append(fileName).toString());
						}
					}
				}
			}
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}

	/**
	 * Writes the message to the log and, if set, to the task log file
	 * 
	 * @param out - String to write out
	 */
	public void outputData(
			String out) {
		try {
			Log.log(Log.out, out);
			if (taskLogFile != null) {
				Log.log(taskLogFile, out);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Get transfer mode
	 */
	public final String getTransferMode() {
		return transferMode;
	}

	/**
	 * Set transfer mode
	 */
	public final void setTransferMode(String transferMode) {
		this.transferMode = transferMode;
	}
	
	/**
	 * Sets folder filter
	 */
	public void setFolderFilter(String folderFilter) {
		this.folderFilter = folderFilter;
	}

	/**
	 * Sets file rename filter
	 */
	public void setRenameFileFilter(String renameFileFilter) {
		this.renameFileFilter = renameFileFilter;
	}
}
