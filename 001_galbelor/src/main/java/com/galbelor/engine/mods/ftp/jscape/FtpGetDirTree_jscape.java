package com.galbelor.engine.mods.ftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RenameCode;
import com.galbelor.engine.utils.UtilityMethods;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferException;
import com.jscape.filetransfer.FileTransferRemoteFile;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/**
 * @purpose: Downloads all files from a remote ftp directory to a local
 *           directory
 * 
 * @note: This class uses AppendFilenameCode to determine if a
 *        filename should be appended when the file is stored in the local
 *        directory.
 * 
 *        This class also uses FilenameFilter to limit its scope to
 *        filenames which match the pattern passed in to the class.
 * 
 * 
 */

public class FtpGetDirTree_jscape implements Observer {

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

	String dateValue;

	String tempExt;

	String transferMode;

	boolean subDirs;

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

	FileTransfer fileTransfer;

	File taskLogFile;
	
    /**
     * Holds the listing of the last directory looked up in getFtpFile, so files in the same
     * directory reuse one listing.
     */
    CustomFileTransferRemoteFile[] cacheDirListing;

    /**
     * Starts as a name no real directory should match, so the first lookup always fetches a
     * listing.
     */
    String cacheDirName = "initialInvalidDirectoryName";

	String line = Paths.line;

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

	StringBuffer failedFilenames = new StringBuffer();

	StringBuffer failedLocalBackupFilenames = new StringBuffer();

	StringBuffer failedRemoteBackupFilenames = new StringBuffer();

	StringBuffer failedDeleteSourceFilenames = new StringBuffer();

	StringBuffer failedStagingFilenames = new StringBuffer();

	FileWalkerFtp_jscape fw;

	private TaskStopper taskStopper;

	/**
	 * Constructor. Takes in all passed variables.
	 */
	FtpGetDirTree_jscape(FileTransfer client, String localDir,
			String remoteDir, String fileFilter, String appendToFilename,
			boolean subDirs, boolean backupLocal, String locBackDir,
			boolean backupRemote, String remBackDir, boolean useStaging,
			String stagingDir, boolean tempFile, String tempExt,
			boolean dateBased, String comparisonType, String dateValue,
			String periodType, boolean logTransfer, boolean delSource,
			boolean transferNew, int offset, boolean transferNewLog, String listStyle,
			String maintainTimestamp, boolean taskLog, File taskLogFile) {
		fileTransfer = client;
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
		this.listStyle = listStyle;
		this.maintainTimestamp = maintainTimestamp;
		this.taskLog = taskLog;
		this.taskLogFile = taskLogFile;
		exitCode = 0;
		updateStatus = false;
		folderFilter = "";
		renameFileFilter = "";
		passNew = 0;
		passName = 0;
		passDate = 0;
		filesXfered = 0;
		totalFiles = 0;
	}

	/**
	 * Constructor. Takes in all passed variables.
	 */
	public FtpGetDirTree_jscape(FileTransfer client, String localDir,
			String remoteDir, boolean updateStatus, String listStyle) {
		fileTransfer = client;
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
		this.updateStatus = updateStatus;
		this.listStyle = listStyle;
		maintainTimestamp = "false";
		taskLog = false;
		taskLogFile = null;
		exitCode = 0;
		folderFilter = "";
		renameFileFilter = "";
	}

	/**
	 * Starts the actual process of getting the files from the directory.
	 */
	public void startFileWalker() {

		try {

			fw = new FileWalkerFtp_jscape();
			fw.addObserver(this);
			fw.walk(remoteDir, subDirs, fileTransfer, listStyle);

		} catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();

			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
		}

	}

	/**
	 * This method is called whenever the observed object is changed. An
	 * application calls an Observable object's notifyObservers method to have
	 * all the object's observers notified of the change.
	 * 
	 * @param o
	 *            - the observable object
	 * @param arg
	 *            - an argument passed to the notifyObservers method
	 */
	public void update(Observable o, Object arg) {
		boolean delSource = this.delSource;

		try {

			if (taskStopper != null
					&& taskStopper.checkPoint() == taskStopper.SHOULD_STOP) {
				fw.stopWalking();
				taskStopper.setTaskStopped(true);
				return;
			}

			// Abort thread if connect is lost

			try {
				if (fileTransfer == null || (!fileTransfer.isConnected())) {
					fw.stopWalking();
					outputData("Connection closed. Stopping task");
					return;
				}
			} catch (Exception e) {
				outputData("Connection closed. Stopping task");
				fw.stopWalking();
				return;
			}

			// The walker reports "dir,filename". Only the first comma splits the two, and the rest
			// is rejoined, so "/in,a,b.txt" gives dir "/in" and name "a,b.txt".
			StringTokenizer st = new StringTokenizer(arg.toString(), ",");
			String dir = st.nextToken();
			String remoteFilename = st.nextToken();
			while (st.hasMoreTokens()) {
				remoteFilename = remoteFilename + "," + st.nextToken();
			}
			String localFilename = remoteFilename;
			String remotePath = dir + "/" + remoteFilename;
			// Joining with "/" doubles the slash when dir ends in one. "/" + "/" + "x.txt" becomes
			// "//x.txt" and is collapsed to "/x.txt".
			remotePath = UtilityMethods.replaceString(remotePath, "//", "/");
			String fullRemotePath = remotePath;
			
			if (listStyle.equals(FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING)) {
				outputData(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + remoteFilename);
				// In names-only mode the remote path is the bare filename, and that is what gets
				// logged and compared.
				remotePath = remoteFilename;
			}

			FileTransferRemoteFile ftpFile = getFtpFile(dir, remoteFilename);

			if (ftpFile == null) {
				outputData("Failed to obtain file information object for: " + dir + "/" + remoteFilename);
				return;
			}

			// Directories are neither counted nor transferred; only files reach the counters
			// below.
			if (ftpFile.isDirectory())
				return;

			// The counters form a funnel. totalFiles, passFolderFilter, passName, passDate and
			// passNew each count the files that survived one more check.
			totalFiles++;

			// Folder filter verification
			if ((dir != null) && !FilenameFilter.accept(dir, folderFilter)) {
				return;
			}
			passFolderFilter++;

			// Filename filter verification
			if (!FilenameFilter.accept(remoteFilename, fileFilter)) {
				return;
			}
			passName++;

			// Renames local filename according to rename filter
			if (renameFileFilter.length() > 0) {
				localFilename = new RenameCode().getRenameFilename(remoteFilename, fileFilter, renameFileFilter);
			}

			String localPath = localDir;

			// calculate paths and files
			if (subDirs) {

				// relName is the part of fullRemotePath after remoteDir. With remoteDir "/in" and
				// fullRemotePath "/in/sub/a.txt" it is "/sub/a.txt". When fullRemotePath is not longer
				// than remoteDir, relName stays empty.
				int len = remoteDir.length();
				int len1 = fullRemotePath.length();

				String relName = "";
				if ((len > -1) && (len < len1)) {
					relName = fullRemotePath.substring(len);
				}

				relName = UtilityMethods.replaceString(relName, "/", File.separator);

				localPath = localDir + File.separator + relName;

				localPath = UtilityMethods.replaceString(localPath, "//", "/");

				// Canonical paths resolve ".." segments, so a remote name such as "../x" cannot
				// place the file outside localDir.
				if (!isInsideLocalDir(localPath)) {
					outputData("Skipping file outside of local directory: " + dir + "/" + remoteFilename);
					return;
				}

				File child = new File(localPath);
				File parent = child.getParentFile();
				// The local subdirectory tree is created before the download so the client has a
				// target directory to write into.
				parent.mkdirs();

				localFilename = child.getName();
				localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
				localPath = parent.getPath() + File.separator + localFilename;

			} else {

				localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
				localPath = localPath + File.separator + localFilename;

			}

			// Checked again after the append step, because the appended text becomes part of the
			// final local path.
			if (!isInsideLocalDir(localPath)) {
				outputData("Skipping file outside of local directory: " + dir + "/" + remoteFilename);
				return;
			}

			localPath = new File(localPath).getAbsolutePath();

			File localParent = new File(localPath).getParentFile();

			Date modified = new Date();

			modified = ftpFile.getFileDate();

			// date verification
			if (dateBased) {
				// A false result skips the file before passDate is counted.
				if (!new FtpUtilities_jscape().daysVerify(modified, dateValue, comparisonType, periodType,taskLogFile)) {
					return;
				}
			}
			passDate++;

			// newFile verification
			if (!listStyle.equals(FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING) && transferNew
					&& !new FtpUtilities_jscape().newLocFile(modified, localPath, offset,taskLogFile)) {
				outputData(localPath + Messages.getString("FtpGetDirTree.newFileExistMsg"));
				return;
			}

			// FTP log new verification: transferNewLog
			if ((taskLogFile != null) && transferNewLog) {
				// Skips the file when the transfer log shows the remote file was not modified
				// since it was last fetched.
				if (!new FtpLogger_jscape(taskLogFile.getName()).sourceModified(remotePath, modified)) {
					outputData(remotePath + Messages.getString("FtpGetDirTree.remNotModMsg"));
					return;
				}
			}
			passNew++;

			String origName = "";

			// With a temp extension the file is downloaded under a temporary name and renamed only
			// after the download succeeds.
			if (tempFile) {
				origName = localFilename;
				localFilename += tempExt;
			}

			// transferMode must be set through setTransferMode before walking, since neither
			// constructor sets it. Non-auto values leave the client's current mode unchanged.
			if (transferMode.equals(FtpTask_jscape.AUTO_MODE)) {
				fileTransfer.setAuto(true);
			}

			try {
				fileTransfer.setLocalDir(localParent);
				fileTransfer.setDir(dir);
				fileTransfer.download(localFilename, remoteFilename);
				outputData("File downloaded: " + dir + "/" + remoteFilename + " , to: " + localParent.getAbsolutePath()
						+ File.separator + localFilename);
			} catch (FileTransferException fte) {
				outputData(fte.getMessage());
				outputData("Failed to download: " + dir + "/" + remoteFilename + " , to: " + localParent.getAbsolutePath()
						+ File.separator + localFilename);
				failXfers++;
				// Failed names are joined as "#a^#b": the first entry has no "^" separator. The
				// other failure lists use the same format.
				if (failedFilenames.length() == 0) {
					failedFilenames.append("#" + remoteFilename);
				} else {
					failedFilenames.append("^#" + remoteFilename);
				}
				return;
			}

			// If temp file exists, rename it here
			if (tempFile) {

				// rename temp filename back to original filename

				File tmp = new File(localParent.getPath() + File.separator + localFilename);
				File org = new File(localParent.getPath() + File.separator + origName);

				// delete existing file before renaming temp version to org
				// filename
				if (org.exists()) {
					// The existing file is removed first because File.renameTo can fail when the
					// target already exists.
					org.delete();
				}

				if (tmp.renameTo(org)) {
					outputData(Messages.getString("FtpGetDirTree.renamedMsg") + tmp.getPath() + Messages.getString("FtpGetDirTree.toMsg")
							+ org.getPath());
					localPath = localParent.getPath() + File.separator + origName;

				} else {
					// handles failed temp rename here
					outputData(Messages.getString("FtpGetDirTree.failRenErrMsg") + tmp.getPath() + Messages.getString("FtpGetDirTree.toMsg")
							+ org.getPath());
					// A failed rename keeps this file's source. Backup and staging failures below
					// do the same.
					delSource = false;
					tempFailRename++;
				}

				// From here on localFilename is the final name again, which the backups and
				// staging rely on.
				localFilename = origName;

			}

			filesXfered++;

			if (taskLogFile != null) {
				// One row per downloaded file is appended to a CSV file named after the task log.
				CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" + taskLogFile.getName()
						+ "--TransferredFiles"));
				csv.AddRow(new String[] { localFilename, localPath, remoteFilename, remotePath});
			}

			// log transfer
			if ((taskLogFile != null) && logTransfer) {
				DateFormat df = DateFormat.getDateTimeInstance();
				// Log line fields are separated by "|*|": direction, remote path, local path,
				// remote modified date, transfer time and size in bytes.
				String line = "Get|*|" + remotePath + "|*|" + localPath + "|*|" + df.format(modified) + "|*|"
						+ df.format(new java.util.Date()) + "|*|" + new Long(ftpFile.getFilesize()).toString();
				new FtpLogger_jscape(taskLogFile.getName()).appendFtpLog(line);
			}

			// maintain timestamp
			if (maintainTimestamp.equals("true")) {
				// localPath already names the final file, because a successful temp rename updated
				// it above.
				File f = new File(localPath);
				f.setLastModified(modified.getTime());
				outputData("Reset local file timestamp: " + localPath + " to: " + modified.toString());
			}

			// handles backup locally here
			if (backupLocal) {

				String backupPath = locBackDir + File.separator + localFilename;

				if (new CopyFile().copyFile(localPath, backupPath,taskLogFile)) {
					outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg") + backupPath);
					locBackup++;
				} else {
					outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg"));
					delSource = false;
					locFailBackup++;
					if (failedLocalBackupFilenames.length() == 0) {
						failedLocalBackupFilenames.append("#" + localFilename);
					} else {
						failedLocalBackupFilenames.append("^#" + localFilename);
					}
				}

			}

			// handles backup remotely here
			if (backupRemote) {

				try {

					fileTransfer.setLocalDir(localParent);
					fileTransfer.setDir(remBackDir);
					// The upload reads the local copy, so the remote backup is made from the
					// downloaded bytes.
					fileTransfer.upload(localFilename, remoteFilename);
					remBackup++;
					outputData("File remotely backed up : " + localParent.getAbsolutePath() + File.separator
							+ localFilename + " , to: " + remBackDir + "/" + remoteFilename);

				} catch (FileTransferException fte) {

					outputData(fte.getMessage());
					outputData("Failed to remotely backup: " + localParent.getAbsolutePath() + File.separator
							+ localFilename + " , to: " + remBackDir + "/" + remoteFilename);
					Log.debug(fte);
					remFailBackup++;
					delSource = false;
					if (failedRemoteBackupFilenames.length() == 0) {
						failedRemoteBackupFilenames.append("#" + localFilename);
					} else {
						failedRemoteBackupFilenames.append("^#" + localFilename);
					}

				}
			}

			// staging (use backup methods)
			if (useStaging) {

				String stagingPath = stagingDir + File.separator + localFilename;

				if (new CopyFile().copyFile(localPath, stagingPath,taskLogFile)) {

					// Staging is a move. The downloaded file is deleted only after the copy
					// succeeds.
					new File(localPath).delete();

					outputData(Messages.getString("FtpGetDirTree.stagingMsg") + stagingPath);
					staged++;
				} else {
					outputData(Messages.getString("FtpGetDirTree.stagingFailMsg") + stagingPath);
					delSource = false;
					stagedFail++;
					if (failedStagingFilenames.length() == 0) {
						failedStagingFilenames.append("#" + localFilename);
					} else {
						failedStagingFilenames.append("^#" + localFilename);
					}
				}
			}

			// handle source delete here

			if (delSource) {

				// Reached only if the rename, backups and staging all left delSource set.
				try {
					fileTransfer.setDir(dir);
					fileTransfer.deleteFile(remoteFilename);
					outputData(Messages.getString("FtpGetDirTree.remFileDelMsg") + remoteFilename);
					sourceDeleted++;
				} catch (FileTransferException fte) {
					outputData(Messages.getString("FtpTask.failDelMsg") + remotePath);
					sourceFailDeleted++;
					if (failedDeleteSourceFilenames.length() == 0) {
						failedDeleteSourceFilenames.append("#" + remoteFilename);
					} else {
						failedDeleteSourceFilenames.append("^#" + remoteFilename);
					}
					return;
				}

			}

		} catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();

			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
		}

	}

	/**
	 * Looks a file up by exact name in the listing of dir. Only the last directory's listing is
	 * cached. Returns null when the name is absent or the listing fails.
	 */
	public FileTransferRemoteFile getFtpFile(String dir, String filename) {
		try {
            CustomFileTransferRemoteFile[] dirContent = null;

            // Only retrieve a new directory list if the directory has changed
            if (dir.equals(this.cacheDirName)) {
                dirContent = cacheDirListing;
            } else {

                dirContent = (new FtpDirectoryListParser_jscape(fileTransfer, dir, listStyle)).getFileList();

                this.cacheDirListing = dirContent;
                this.cacheDirName = dir;
            }

            for(int i=0;i<dirContent.length;i++){
                if(dirContent[i].getFilename().equals(filename)){
                    return dirContent[i];
                }
            }

			return null;
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			outputData(error);
		}
		return null;
	}

	// checks that a local path resolves to a location below localDir
	private boolean isInsideLocalDir(String path) throws IOException {
		// A trailing separator is forced onto the base so "/data" does not match "/data2/x".
		String base = new File(localDir + File.separator).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base);
	}

	// this method outputs the messages to console and task log
	public void outputData(String out) {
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
	 * Sets whether mode should be ASCII or Binary.
	 */
	public final void setTransferMode(String transferMode) {
		this.transferMode = transferMode;
	}

	/**
	 * Sets whether a string should be appended to the end of the file when it
	 * is stored in the local directory.
	 * 
	 * @param appendToFilename
	 *            the string of chars to append to the filename.
	 */
	public final void setAppendToFilename(String appendToFilename) {
		this.appendToFilename = appendToFilename;
	}

	/**
	 * Determines whether downloaded files should be backed up locally
	 */
	public final void setBackupLocal(boolean backupLocal) {
		this.backupLocal = backupLocal;
	}

	/**
	 * Determines whether remote backup is activated
	 */
	public final void setBackupRemote(boolean backupRemote) {
		this.backupRemote = backupRemote;
	}

	/**
	 * Determines comparison type of date range filter
	 */
	public final void setComparisonType(String comparisonType) {
		this.comparisonType = comparisonType;
	}

	/**
	 * Determines whether date range filter is active
	 */
	public final void setDateBased(boolean dateBased) {
		this.dateBased = dateBased;
	}

	/**
	 * Determines amount of period for the date range filter
	 */
	public final void setDateValue(String dateValue) {
		this.dateValue = dateValue;
	}

	/**
	 * Determines whether file should be deleted from source after being
	 * downloaded
	 */
	public final void setDelSource(boolean delSource) {
		this.delSource = delSource;
	}

	/**
	 * Determines type of style from listing such as simple or detailed
	 */
	public final void setListStyle(String listStyle) {
		this.listStyle = listStyle;
	}

	/**
	 * Determines path where file should be downloaded to
	 */
	public final void setLocalDir(String localDir) {
		this.localDir = localDir;
	}

	/**
	 * Determines local path where downloaded files are backed up
	 */
	public final void setLocBackDir(String locBackDir) {
		this.locBackDir = locBackDir;
	}
	
	public final void setLocBackup(int locBackup) {
		this.locBackup = locBackup;
	}
	
	public final void setLocFailBackup(int locFailBackup) {
		this.locFailBackup = locFailBackup;
	}
	
	/**
	 * Determines whether information about transfer should be logged to a file
	 */
	public final void setLogTransfer(boolean logTransfer) {
		this.logTransfer = logTransfer;
	}

	/**
	 * Determines whether the original timestamp should be maintained.
	 */
	public final void setMaintainTimestamp(String maintainTimestamp) {
		this.maintainTimestamp = maintainTimestamp;
	}

	/**
	 * Determines additional offset for the new filter
	 */
	public final void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Sets the count of files that passed the date filter
	 */
	public final void setPassDate(int passDate) {
		this.passDate = passDate;
	}

	/**
	 * Determines whether the period type of the date range filter filter is
	 * seconds, minutes, hours or days
	 */
	public final void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	/**
	 * Determines remote path where downloaded files are backed up
	 */
	public final void setRemBackDir(String remBackDir) {
		this.remBackDir = remBackDir;
	}

	/**
	 * Determines source path to get file from
	 */
	public final void setRemoteDir(String remoteDir) {
		this.remoteDir = remoteDir;
	}

	/**
	 * Determines directory to be used during staging
	 */
	public final void setStagingDir(String stagingDir) {
		this.stagingDir = stagingDir;
	}

	/**
	 * Determines whether sub-folders should be recursed
	 */
	public final void setSubDirs(boolean subDirs) {
		this.subDirs = subDirs;
	}

	/**
	 * Determines whether to log output to a system log
	 */
	public final void setTaskLog(boolean taskLog) {
		this.taskLog = taskLog;
	}

	/**
	 * Determines the file where output should be logged
	 */
	public final void setTaskLogFile(File taskLogFile) {
		this.taskLogFile = taskLogFile;
	}

	/**
	 * Determines extension name to be used to store temp file
	 */
	public final void setTempExt(String tempExt) {
		this.tempExt = tempExt;
	}

	/**
	 * Determines whether a temp file should be used
	 */
	public final void setTempFile(boolean tempFile) {
		this.tempFile = tempFile;
	}

	/**
	 * Determines whether only new files should be transferred
	 */
	public final void setTransferNew(boolean transferNew) {
		this.transferNew = transferNew;
	}

	/**
	 * Determines whether only new files should be transferred (based on the
	 * file modified date vs. the ftp log)
	 */
	public final void setTransferNewLog(boolean transferNewLog) {
		this.transferNewLog = transferNewLog;
	}

	/**
	 * Activates status updates
	 */
	public final void setUpdateStatus(boolean updateStatus) {
		this.updateStatus = updateStatus;
	}

	/**
	 * Determines whether staging is activated
	 */
	public final void setUseStaging(boolean useStaging) {
		this.useStaging = useStaging;
	}

	/**
	 * Determines a folder name filter, to limit files walked
	 * 
	 */
	public void setFolderFilter(String folderFilter) {
		this.folderFilter = folderFilter;
	}

	/**
	 * Determines a rename filter method, to be applied to local filenames for
	 * each download
	 * 
	 */
	public void setRenameFileFilter(String renameFileFilter) {
		this.renameFileFilter = renameFileFilter;
	}

	/**
	 * Optional. When it is null, update never checks for a stop request.
	 */
	public void setTaskStopper(TaskStopper taskStopper) {
		this.taskStopper = taskStopper;
	}
}
