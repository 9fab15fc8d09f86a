/*
 * Downloads every file under a remote FTP directory into a local directory, acting as the observer
 * of a FileWalkerFtp that reports each remote entry as a "dir,fileName" string. startFileWalker
 * registers this object and starts the walk, so all work happens in update, once per reported
 * entry. update filters the entry by folder, name, date and newness, then builds a local path that
 * stays inside localDir. It then downloads the file and optionally renames a temp file, logs,
 * backs up locally and remotely, stages, and deletes the remote source. Counters and
 * "#"/"^#"-joined name buffers build up across calls, and settings must be applied through the
 * setters before the walk starts.
 */
package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.mods.ftp.jscape.FtpUtilities_jscape;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RenameCode;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamListener;

/**
 * Each object keeps its counters for the lifetime of the object, so a new one is needed for fresh
 * totals unless the counter setters are used to reset them.
 */
public class FtpGetDirTree implements Observer {

    String localDir;
    String remoteDir;
    String locBackDir;
    String remBackDir;
    String stagingDir;
    String comparisonType;
    String periodType;
    String listStyle;
    String maintainTimestamp;
    String fileFilter;
    String renameFileFilter;
    String folderFilter;
    String appendToFilename;
    String appendToWhichFile;
    String dateValue;
    String tempExt;
    String transferMode;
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
    CopyStreamListener listener;
    FTPClient ftp;
    File taskLogFile;
    FileWalkerFtp fw;
    /**
     * Single-entry cache of the last directory listing, so entries from the same directory reuse
     * one LIST call instead of one per file.
     */
    FTPFile[] cacheDirListing;
    /**
     * The starting value is a placeholder that is not expected to match a real directory, so the
     * first getFtpFile call lists from the server.
     */
    String cacheDirName = "initialInvalidDirectoryName";
    String line = Paths.line;
    int exitCode;
    /**
     * Files reported by the walker that are regular files, counted before any filter is applied.
     */
    int totalFiles;
    int passName;
    /**
     * In update each filter counter (passFolderFilter, passName, passDate, passNew) is incremented
     * only after the previous one, so each is at most the one before it.
     */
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
     * Holds the names of the first 100 successful transfers in the same "#a^#b" format as the
     * failure buffers.
     */
    StringBuffer filenames100 = new StringBuffer();
    // stores filenames of failed transfers
    StringBuffer failedFilenames = new StringBuffer();
    // stores failed local backup filenames
    StringBuffer failedLocalBackupFilenames = new StringBuffer();
    // stores failed remote backup filenames
    StringBuffer failedRemoteBackupFilenames = new StringBuffer();
    // stores failed delete source filenames
    StringBuffer failedDeleteSourceFilenames = new StringBuffer();
    // stores failed staging filenames
    StringBuffer failedStagingFilenames = new StringBuffer();
    /**
     * Optional; when null, update never checks for a stop request.
     */
    private TaskStopper taskStopper;

    /**
     * Takes every option at once and zeroes the filter counters. transferMode and taskStopper are
     * not set here, so setTransferMode must be called before any file reaches the transfer step.
     */
    FtpGetDirTree(FTPClient ftp, String localDir, String remoteDir,
	    String fileFilter, String appendToFilename, boolean subDirs,
	    boolean backupLocal, String locBackDir, boolean backupRemote,
	    String remBackDir, boolean useStaging, String stagingDir,
	    boolean tempFile, String tempExt, boolean dateBased,
	    String comparisonType, String dateValue, String periodType,
	    boolean logTransfer, boolean delSource, boolean transferNew,
	    int offset, boolean transferNewLog, String listStyle,
	    String maintainTimestamp, boolean taskLog,
	    CopyStreamListener listener, File taskLogFile) {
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
	this.taskLog = taskLog;
	this.taskLogFile = taskLogFile;
	this.exitCode = 0;
	this.listener = listener;
	this.folderFilter = "";
	this.renameFileFilter = "";
	this.appendToWhichFile = "Both";
	this.passNew = 0;
	this.passName = 0;
	this.passDate = 0;
	this.filesXfered = 0;
	this.totalFiles = 0;
    }

    /**
     * Defaults to a whole-tree download with no filters, backups, staging or date checks,
     * transferring only files newer than local copies and logging transfers. transferMode still
     * has to be set separately.
     */
    public FtpGetDirTree(FTPClient ftp, String localDir, String remoteDir,
	    CopyStreamListener listener, String listStyle) {
	this.ftp = ftp;
	this.localDir = localDir;
	this.remoteDir = remoteDir;
	this.listener = listener;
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
	this.offset = 0;
	this.transferNewLog = false;
	this.listener = listener;
	this.listStyle = listStyle;
	this.maintainTimestamp = "false";
	this.taskLog = false;
	this.taskLogFile = null;
	this.exitCode = 0;
	this.folderFilter = "";
	this.renameFileFilter = "";
	this.appendToWhichFile = "Both";
    }

    /**
     * Walks remoteDir, calling update for each entry found. Errors are logged, not rethrown; a
     * folder that could not be listed is recorded in fw.walkFailed.
     */
    public void startFileWalker() {
	try {
	    // A fresh walker is created per call and kept in fw because update calls fw.stopWalking to
	    // end the walk early.
	    fw = new FileWalkerFtp();
	    fw.addObserver(this);
	    fw.walk(remoteDir, includeSubdirs, ftp, listStyle);
	} catch (Exception e) {
	    Log.debug(e);
	    String error = e.getLocalizedMessage();
	    Log.log(Log.out, error);
	    Log.log(taskLogFile, error);
	}
    }

    @Override
    public void update(Observable o, Object arg) {
	try {
	    if (taskStopper != null) {
		// The stop request is checked before any server call, so a stopped task transfers nothing
		// more.
		if (taskStopper.checkPoint() == taskStopper.SHOULD_STOP) {
		    fw.stopWalking();
		    taskStopper.setTaskStopped(true);
		    return;
		}
	    }

	    // checks if ftp connection is still open
	    // if not then stop task - this helps stopping task if the
	    // remote server connection is lost
	    try {
		if (ftp == null || !ftp.isConnected()) {
		    fw.stopWalking();
		    outputData("Connection closed. Stopping task");
		    return;
		}
	    } catch (Exception e) {
		outputData("Connection closed. Stopping task");
		fw.stopWalking();
		return;
	    }

	    boolean deleteThisSourceFile = true;
	    // The first token is the directory and the rest is rejoined as the name, so "/in,a,b.txt"
	    // gives dir "/in" and fileName "a,b.txt".
	    StringTokenizer st = new StringTokenizer(arg.toString(), ",");
	    String dir = st.nextToken();
	    String fileName = st.nextToken();
	    while (st.hasMoreTokens()) {
		fileName += "," + st.nextToken();
	    }
	    String remotePath = dir + "/" + fileName;
	    // Doubled slashes are collapsed, so dir "/" and name "x.txt" give "/x.txt" rather than
	    // "//x.txt".
	    remotePath = UtilityMethods.replaceString(remotePath, "//", "/");
	    // The full path is kept for working out the relative local path, even when remotePath is
	    // cut to the bare name below.
	    String fullRemotePath = remotePath;

	    // in names only listing the file name is used as the remote path
	    if (listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING)) {
		outputData(Messages
			.getString("FtpGetDirTree.nameOnlyModeMsg") + fileName);
		remotePath = fileName;
	    }

	    // A null result means the name was not found in the listing or the listing failed; either
	    // way the entry is skipped.
	    FTPFile ftpFile = getFtpFile(dir, fileName);
	    if (ftpFile == null) {
		return;
	    }

	    // if we have got here and the remote file is not really a file but
	    // a directory we return
	    if (!ftpFile.isFile()) {
		return;
	    }
	    totalFiles++;

	    if (dir != null) {
		// The folder filter is matched against the whole directory path, not just its last
		// segment.
		if (!FilenameFilter.accept(dir, folderFilter)) {
		    // this directory does not pass the folder filter
		    return;
		}
	    }
	    passFolderFilter++;

	    if (!FilenameFilter.accept(fileName, fileFilter)) {
		return;
	    }
	    passName++;
	    if (renameFileFilter.length() > 0) {
		RenameCode rename = new RenameCode();
		// The rename pattern is applied only after the name filter has passed, using fileFilter as
		// the pattern it is matched against.
		fileName = rename.getRenameFilename(fileName, fileFilter,
			renameFileFilter);
	    }

	    String localPath = localDir;
	    // The suffix from appendToFilename goes onto fileName, backupFilename or both, depending
	    // on appendToWhichFile.
	    String backupFilename = fileName;

	    // if the transfer retains the dir structure then
	    // create the localpath dynamically based on the dir name
	    if (includeSubdirs) {
		// path of the file relative to the remote dir
		int remoteDirLen = remoteDir.length();
		int remotePathLen = fullRemotePath.length();
		String relName = "";
		// The relative name is the part of fullRemotePath after remoteDir. For example, remoteDir
		// "/in" and fullRemotePath "/in/a/b.txt" give "/a/b.txt". When it is no longer than
		// remoteDir, the relative name stays empty.
		if (remoteDirLen > -1) {
		    if (remoteDirLen < remotePathLen) {
			relName = fullRemotePath.substring(remoteDirLen);
		    }
		}
		// On Windows "/a/b.txt" becomes "\a\b.txt" before it is joined to localDir.
		relName = UtilityMethods.replaceString(relName, "/",
			File.separator);
		localPath = localDir + File.separator + relName;
		localPath = UtilityMethods.replaceString(localPath, "//", "/");
		// Canonical resolution rejects entries whose relative path, for example one containing
		// "..", would leave localDir.
		if (!isWithinDir(localDir, localPath)) {
		    outputData("Skipping file outside local directory: "
			    + remotePath);
		    return;
		}
		File child = new File(localPath);
		File parent = child.getParentFile();

		// Missing intermediate folders are created so the download can open its target file.
		if (!parent.exists()) {
		    parent.mkdirs();
		}
		if (renameFileFilter.length() == 0) {
		    // Without a rename the name is taken from the built path, so only the last segment is
		    // then changed by the suffix.
		    fileName = child.getName();
		}
		if (this.appendToWhichFile.equals("Main")) {
		    fileName = AppendFilenameCode.appendToFilename(fileName,
			    appendToFilename);
		} else if (this.appendToWhichFile.equals("Backup")) {
		    backupFilename = AppendFilenameCode.appendToFilename(
			    fileName, appendToFilename);
		} else if (this.appendToWhichFile.equals("Both")) {
		    fileName = AppendFilenameCode.appendToFilename(fileName,
			    appendToFilename);
		    backupFilename = fileName;
		}
		// The local path is rebuilt from the parent folder and the final name, so renaming and
		// appending change only the file name.
		localPath = parent.getPath() + File.separator + fileName;

	    } else {// if we are not retaining the dir structure we simply
		    // transfer the file name to the local dir

		if (this.appendToWhichFile.equals("Main")) {
		    fileName = AppendFilenameCode.appendToFilename(fileName,
			    appendToFilename);
		} else if (this.appendToWhichFile.equals("Backup")) {
		    backupFilename = AppendFilenameCode.appendToFilename(
			    fileName, appendToFilename);
		} else if (this.appendToWhichFile.equals("Both")) {
		    fileName = AppendFilenameCode.appendToFilename(fileName,
			    appendToFilename);
		    backupFilename = fileName;
		}

		localPath = localPath + File.separator + fileName;
	    }

	    // Checked again because the non-subdirectory branch and the final renamed name have not
	    // been checked yet.
	    if (!isWithinDir(localDir, localPath)) {
		outputData("Skipping file outside local directory: "
			+ remotePath);
		return;
	    }

	    Date modified = new Date();
	    // The listing timestamp drives the date filter, the newness checks, the log line and the
	    // timestamp restore below.
	    modified = ftpFile.getTimestamp().getTime();

	    // if we have got this far and our method is date based
	    // we should then check if the remote file verifies in the given
	    // daterange
	    if (dateBased) {
		boolean verifies = new FtpUtilities_jscape().daysVerify(
			modified, dateValue, comparisonType, periodType,
			taskLogFile);
		if (!verifies) {
		    return;
		}
	    }
	    passDate++;

	    // if not in names only listing
	    // we check to see if we should only use new local files
	    if (!listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING)) {
		if (transferNew) {
		    // A false result means the local copy is not older than the remote file (with offset
		    // applied), so the entry is skipped with a message.
		    boolean newLoc = new FtpUtilities().newLocFile(modified,
			    localPath, offset, taskLogFile);
		    if (!newLoc) {
			outputData(localPath
				+ Messages
					.getString("FtpGetDirTree.newFileExistMsg"));
			return;
		    }
		}
	    }

	    // we check to see if our logfile verifies saying this is a new
	    // remote file
	    if (taskLogFile != null) {
		if (transferNewLog) {
		    // Checks the task's transfer log for whether this remote path has changed since it was
		    // last logged; if it has not, the entry is skipped.
		    boolean verifies = new FtpLogger(taskLogFile.getName())
			    .sourceModified(remotePath, modified);
		    if (!verifies) {
			outputData(remotePath
				+ Messages
					.getString("FtpGetDirTree.remNotModMsg"));
			return;
		    }
		}
	    }

	    passNew++;

	    String origPath = "";
	    if (this.tempFile) {
		origPath = localPath;
		// The download goes to a temporary name first, for example "a.txt" with ".tmp" becomes
		// "a.txt.tmp", and is renamed only after a good transfer.
		localPath += this.tempExt;
	    }

	    // In auto mode the FTP file type is picked from the final local file name, after any
	    // rename and suffix.
	    if (transferMode.equals(FtpTask.AUTO_MODE)) {
		// we set to the appropriate mode based on extension
		ftp.setFileType(FtpUtilities.getAutoTransferMode(fileName));
	    }

	    boolean goodTransfer = new FtpUtilities().getFile(ftp, localPath,
		    remotePath, listener, ftpFile.getSize(), taskLogFile);

	    // A failed download ends this entry, so no log, backup, staging or source deletion happens
	    // for it.
	    if (!goodTransfer) {
		failXfers++;
		// The first name is stored as "#a.txt" and later ones with a "^" joiner, giving
		// "#a.txt^#b.txt".
		if (failedFilenames.length() == 0) {
		    failedFilenames.append("#" + fileName);
		} else {
		    failedFilenames.append("^#" + fileName);
		}

		return;
	    }

	    // we rename the temp file back to the original name
	    // if the rename fails we set the variable so that the source
	    // file will not get deleted later
	    if (this.tempFile) {
		File tmp = new File(localPath);
		// we first try to delete the original file if it exists
		File origFile = new File(origPath);
		// The existing target is deleted first because File.renameTo can fail when the destination
		// already exists on some platforms.
		if (origFile.exists()) {
		    origFile.delete();
		}
		if (tmp.renameTo(new File(origPath))) {
		    outputData(Messages.getString("FtpGetDirTree.renamedMsg")
			    + localPath
			    + Messages.getString("FtpGetDirTree.toMsg")
			    + origPath);
		    // we set the localPath back to the original file
		    localPath = origPath;
		} else {
		    outputData(Messages
			    .getString("FtpGetDirTree.failRenErrMsg")
			    + localPath
			    + Messages.getString("FtpGetDirTree.toMsg")
			    + origPath);
		    // When the rename fails, localPath still names the temp file, so the later steps work
		    // on it and the remote source is kept.
		    deleteThisSourceFile = false;
		    tempFailRename++;
		}
	    }

	    // The count includes files whose temp rename failed, since it is incremented after the
	    // rename step whatever its result.
	    filesXfered++;
	    // Only names for transfers 1 to 100 are recorded; later transfers add only to the count.
	    if (filesXfered < 101) {
		if (filenames100.length() == 0) {
		    filenames100.append("#" + fileName);
		} else {
		    filenames100.append("^#" + fileName);
		}
	    }

	    // we add the array value to the selected logfile
	    if (taskLogFile != null) {
		CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER
			+ File.separator + "ARRAY--"
			+ taskLogFile.getName() + "--TransferredFiles"));
		// One CSV row per transferred file with columns: local name, local path, final file name,
		// remote path.
		String[] xferVals = { new File(localPath).getName(), localPath,
			fileName, remotePath };
		csv.AddRow(xferVals);
	    }

	    if (taskLogFile != null) {
		if (logTransfer) {
		    // transfer completed successfully so log it if need be
		    java.text.DateFormat df = java.text.DateFormat
			    .getDateTimeInstance();
		    // The fields are separated by "|*|": direction, remote path, local path, remote
		    // modified time, transfer time, size. This local variable hides the line field.
		    String line = "Get|*|" + remotePath + "|*|" + localPath
			    + "|*|" + df.format(modified) + "|*|"
			    + df.format(new Date()) + "|*|"
			    + new Long(ftpFile.getSize()).toString();
		    new FtpLogger(taskLogFile.getName()).appendFtpLog(line);
		}
	    }

	    // Only the exact string "true" restores the remote modified time on the local file.
	    if (maintainTimestamp.equals("true")) {
		File f = new File(localPath);
		f.setLastModified(modified.getTime());
	    }

	    if (backupLocal) {
		String backupPath = locBackDir + File.separator
			+ backupFilename;
		// A backup path that resolves outside locBackDir is treated as a failed copy, which also
		// keeps the remote source.
		boolean copied = isWithinDir(locBackDir, backupPath)
			&& new CopyFile().copyFile(localPath, backupPath,
				taskLogFile);
		if (copied) {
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

		    if (this.failedLocalBackupFilenames.length() == 0) {
			this.failedLocalBackupFilenames.append("#" + fileName);
		    } else {
			this.failedLocalBackupFilenames.append("^#" + fileName);
		    }
		}
	    }

	    if (backupRemote) {
		String backupPath = remBackDir + "/" + backupFilename;
		// The downloaded local file is uploaded back under remBackDir. goodTransfer is reused
		// here, so the download result is no longer held.
		goodTransfer = new FtpUtilities().putFile(ftp, localPath,
			backupPath, listener, new File(localPath).length(),
			null);

		if (goodTransfer) {
		    outputData("File remotely backed up to: " + backupPath);
		    remBackup++;
		} else {
		    remFailBackup++;
		    outputData("Failed to remotely backed up to: " + backupPath);
		    deleteThisSourceFile = false;

		    if (this.failedRemoteBackupFilenames.length() == 0) {
			this.failedRemoteBackupFilenames.append("#" + fileName);
		    } else {
			this.failedRemoteBackupFilenames.append("^#"
				+ fileName);
		    }
		}
	    }

	    // after using the local file we now move it to a staging dir
	    // if required by user
	    if (this.useStaging) {
		// Staging runs after both backups because it deletes the local file once the copy
		// succeeds. It uses fileName, not backupFilename.
		String stagingPath = this.stagingDir + File.separator + fileName;
		boolean copied = isWithinDir(this.stagingDir, stagingPath)
			&& new CopyFile().copyFile(localPath, stagingPath,
				taskLogFile);
		if (copied) {
		    new File(localPath).delete();
		    outputData(Messages.getString("FtpGetDirTree.stagingMsg")
			    + stagingPath);
		    staged++;
		} else {
		    outputData(Messages
			    .getString("FtpGetDirTree.stagingFailMsg")
			    + stagingPath);
		    deleteThisSourceFile = false;
		    stagedFail++;

		    if (this.failedStagingFilenames.length() == 0) {
			this.failedStagingFilenames.append("#" + fileName);
		    } else {
			this.failedStagingFilenames.append("^#" + fileName);
		    }
		}
	    }

	    // if required we delete the source file
	    if (delSource) {
		// The source is deleted only if no earlier step (temp rename, local backup, remote backup
		// or staging) cleared this flag.
		if (deleteThisSourceFile) {
		    boolean deleted = ftp.deleteFile(remotePath);
		    if (deleted) {
			outputData(Messages
				.getString("FtpGetDirTree.remFileDelMsg")
				+ remotePath);
			sourceDeleted++;
		    } else {
			outputData(Messages
				.getString("FtpTask.failDelMsg") + remotePath);
			sourceFailDeleted++;

			if (this.failedDeleteSourceFilenames.length() == 0) {
			    this.failedDeleteSourceFilenames.append("#"
				    + fileName);
			} else {
			    this.failedDeleteSourceFilenames.append("^#"
				    + fileName);
			}
		    }
		}
	    }
	} catch (Exception e) {
	    // Any exception ends processing of this entry only; the walker goes on to the next one.
	    Log.debug(e);
	    String error = e.getLocalizedMessage();
	    Log.log(Log.out, error);
	    Log.log(taskLogFile, error);
	}
    }

    /**
     * Returns the first entry in the directory listing whose name exactly matches filename, or
     * null after logging a message. Since the cache holds one directory, alternating between
     * directories lists again each time.
     */
    public FTPFile getFtpFile(String dir, String filename) {
	try {
	    FTPFile[] dirContent;
	    // if we are requesting the same listing we use the cache
	    if (dir.equals(cacheDirName)) {
		dirContent = cacheDirListing;
	    } else {
		dirContent = new FtpDirectoryListParser(ftp, dir, listStyle)
			.getFileList();
		// The cache is updated only after a successful listing; if the listing throws, the
		// previous directory stays cached.
		cacheDirListing = dirContent;
		cacheDirName = dir;
	    }

	    for (int i = 0; i < dirContent.length; i++) {
		if (dirContent[i].getName().equals(filename)) {
		    return dirContent[i];
		}
	    }
	} catch (Exception e) {
	    Log.debug(e);
	    String error = e.getLocalizedMessage();
	    Log.log(Log.out, error);
	    Log.log(taskLogFile, error);
	}
	Log.log(Log.out, Messages.getString("FtpGetDirTree.noFileInfoMsg")
		+ filename);
	return null;
    }

    /**
     * Compares canonical paths, which resolve "..", so "/data/in/../x" is outside "/data/in". The
     * added separator stops "/data/in2" from counting as inside "/data/in". The base itself also
     * counts as inside. An IOException from canonicalising reaches the caller's catch.
     */
    private static boolean isWithinDir(String baseDir, String path)
	    throws IOException {
	String base = new File(baseDir + File.separator).getCanonicalPath();
	String target = new File(path).getCanonicalPath();
	// A root such as "/" already ends in a separator after canonicalising, so one is not added
	// twice.
	String prefix = base.endsWith(File.separator) ? base : base
		+ File.separator;
	return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Messages go to the task log when one is set, otherwise to Log.out. Logging failures are only
     * recorded at debug level.
     */
    public void outputData(String out) {
	try {
	    if (taskLogFile != null) {
		Log.log(taskLogFile, out);
	    } else {
		Log.log(Log.out, out);
	    }
	} catch (Exception ioe) {
	    Log.debug(ioe);
	}
    }

    /**
     * Must be set before the walk starts, because update compares it with FtpTask.AUTO_MODE for
     * every file it transfers.
     */
    public final void setTransferMode(String transferMode) {
	this.transferMode = transferMode;
    }

    public final void setAppendToFilename(String appendToFilename) {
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
	this.listStyle = listStyle;
    }

    public final void setLocalDir(String localDir) {
	this.localDir = localDir;
    }

    public final void setLocBackDir(String locBackDir) {
	this.locBackDir = locBackDir;
    }

    /**
     * The counter setters let the caller overwrite totals, for example to reset them between runs.
     */
    public final void setLocBackup(int locBackup) {
	this.locBackup = locBackup;
    }

    public final void setLocFailBackup(int locFailBackup) {
	this.locFailBackup = locFailBackup;
    }

    public final void setLogTransfer(boolean logTransfer) {
	this.logTransfer = logTransfer;
    }

    public final void setMaintainTimestamp(String maintainTimestamp) {
	this.maintainTimestamp = maintainTimestamp;
    }

    public final void setOffset(int offset) {
	this.offset = offset;
    }

    public final void setPassDate(int passDate) {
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

    /**
     * Sets the same field as setIncludeSubDirs.
     */
    public final void setSubDirs(boolean subDirs) {
	this.includeSubdirs = subDirs;
    }

    public final void setTaskLog(boolean taskLog) {
	this.taskLog = taskLog;
    }

    public final void setTaskLogFile(File taskLogFile) {
	this.taskLogFile = taskLogFile;
    }

    public final void setTempExt(String tempExt) {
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

    public final void setCopyStreamListener(CopyStreamListener listener) {
	this.listener = listener;
    }

    public final void setUseStaging(boolean useStaging) {
	this.useStaging = useStaging;
    }

    public void setFolderFilter(String folderFilter) {
	this.folderFilter = folderFilter;
    }

    public void setRenameFileFilter(String renameFileFilter) {
	this.renameFileFilter = renameFileFilter;
    }

    /**
     * Passing null turns off stop checks in update.
     */
    public void setTaskStopper(TaskStopper taskStopper) {
	this.taskStopper = taskStopper;
    }

    /**
     * update recognises "Main", "Backup" and "Both"; any other value leaves both names unchanged.
     */
    public void setAppendToWhichFile(String appendToWhichFile) {
	this.appendToWhichFile = appendToWhichFile;
    }

    public void setFileFilter(String filter) {
	this.fileFilter = filter;
    }

    public void setIncludeSubDirs(boolean inclSub) {
	this.includeSubdirs = inclSub;
    }

    /**
     * @return the filesXfered
     */
    public int getFilesXfered() {
	// Includes files whose temp-file rename failed, since those are counted as transferred too.
	return filesXfered;
    }
}
