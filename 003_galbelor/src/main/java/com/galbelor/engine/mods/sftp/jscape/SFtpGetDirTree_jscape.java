package com.galbelor.engine.mods.sftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.mods.ftp.commons.FtpLogger;
import com.galbelor.engine.mods.ftp.jscape.FtpTask_jscape;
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
 * Observer of SFtpFileWalker_jscape that handles one remote file per notification: filters,
 * downloads, then optionally backs up, stages and deletes the source. Counters and the "#a^#b"
 * name lists build up across all notifications of one walk.
 */
public class SFtpGetDirTree_jscape implements Observer {
	FileTransfer fileTransfer;

	String localDir; // String local directory
	String remoteDir; // String remote directory
	String fileFilter; // String filter for naming/renaming files
	String folderFilter; // String filter for folders to be included
	String renameFileFilter;
	String appendToFilename; // String filename to be appended
	String appendToWhichFile;
	boolean includeSubdirs; // Boolean for should subdirectories be
							// included
	boolean backupLocal; // Boolean backup local files
	String locBackDir; // String local backup directory
	boolean backupRemote; // Boolean backup remote files
	String remBackDir; // String remote backup directory
	boolean useStaging; // Boolean 'use staging directory'
	String stagingDir; // String staging directory
	boolean tempFile; // Boolean 'use temporary file'
	String tempExt; // String temporary file extension

	boolean dateBased; // Boolean use date based filtering
	String comparisonType;
	String dateValue; // String date value
	String periodType; // String period type for date based

	boolean delSource; // Boolean where to delete source
	boolean transferNew; // Boolean transfer new
	boolean transferNewLog; // Boolean transfer new based on log file
							// entries
	boolean logTransfer;
	boolean taskLog; // Boolean write task log entries
	int offset;
	String maintainTimestamp;
	File taskLogFile; // File to which task logs have to be written.
	SFtpFileWalker_jscape fw;

	/**
	 * Holds the one remote directory whose listing is cached in cacheDirListing. The starting
	 * value only has to differ from any real directory so that the first lookup fetches a listing.
	 */
	String cacheDirName = "initialInvalidDirectoryName";
	FileTransferRemoteFile cacheDirListing[];

	String line = Paths.line;
	int exitCode;
	int totalFiles;
	int passName;
	int passFolderFilter = 0;
	int passDate;
	int passNew;
	int filesXfered;
	int failXfers;
	// for logging purposes
	int locBackup;
	int locFailBackup;
	int remBackup;
	int remFailBackup;
	int staged;
	int stagedFail;
	int sourceDeleted;
	int sourceFailDeleted;
	int tempFailRename;

	StringBuffer filenames100 = new StringBuffer(); // String StringBuffer to
													// hold 1st 100 filenames
	StringBuffer failedFilenames = new StringBuffer(); // String StringBuffer to
														// hold failed
														// filenames
	StringBuffer failedLocalBackupFilenames = new StringBuffer();
	StringBuffer failedRemoteBackupFilenames = new StringBuffer();
	StringBuffer failedDeleteSourceFilenames = new StringBuffer();
	StringBuffer failedStagingFilenames = new StringBuffer();

	String transferMode;
	private TaskStopper taskStopper;

	/**
	 * The package-private constructor takes every option. appendToWhichFile always starts as
	 * "Both" and folderFilter and renameFileFilter start empty, so callers use the setters to
	 * change them.
	 */
	SFtpGetDirTree_jscape(FileTransfer fileTransfer, String localDir, String remoteDir, String fileFilter,
			String appendToFilename, boolean subDirs, boolean backupLocal, String locBackDir, boolean backupRemote,
			String remBackDir, boolean useStaging, String stagingDir, boolean tempFile, String tempExt,
			boolean dateBased, String comparisonType, String dateValue, String periodType, boolean logTransfer,
			boolean delSource, boolean transferNew, int offset, boolean transferNewLog, String maintainTimestamp,
			boolean taskLog, File taskLogFile) {
		this.fileTransfer = fileTransfer;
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
	 * Defaults: include subdirectories, transfer only new files, log transfers, no backup,
	 * staging, temp file or date filter, and no task log, so output goes to Log.out.
	 */
	public SFtpGetDirTree_jscape(FileTransfer fileTransfer, String localDir, String remoteDir) {
		this.fileTransfer = fileTransfer;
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
		this.offset = 0;
		this.transferNewLog = false;
		this.maintainTimestamp = "false";

		this.taskLog = false;
		this.taskLogFile = null;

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
	 * Blocks until the walker finishes or stopWalking() is called. Each file it reports arrives in
	 * update(). A failure ends the walk and is only logged.
	 */
	public void startFileWalker() {
		try {
			fw = new SFtpFileWalker_jscape();
			fw.addObserver(this);
			fw.walk(remoteDir, includeSubdirs, fileTransfer);

		} catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
		}

	}

	/**
	 * arg is "directory,filename". Any exception in one file is logged and swallowed, so the walk
	 * continues with the next file. setTransferMode must be called before the walk, because
	 * transferMode.equals is used below.
	 */
	public void update(Observable o, Object arg) {

		try {

			// The stop request is checked before any work on the file, so a stopped task never
			// starts another download.
			if (taskStopper != null) {
				// Task stopper points to object responsible for stopping the
				// task. If object exists, ask for status change.
				if (taskStopper.checkPoint() == taskStopper.SHOULD_STOP) {
					// Stop the loop
					fw.stopWalking();
					// Signal that the task has been stopped
					taskStopper.setTaskStopped(true);
					return;
				}
			}

			// A dropped connection ends the whole walk instead of failing every remaining file one
			// by one.
			try {
				if (fileTransfer == null || !fileTransfer.isConnected()) {
					fw.stopWalking();
					outputData("Connection closed. Stopping task");
					return;
				}
			} catch (Exception e) {
				outputData("Connection closed. Stopping task");
				fw.stopWalking();
				return;
			}
			// Any failure after the download (temp rename, either backup, or staging) clears this
			// flag, so the remote source is deleted only when every follow-up step succeeded.
			boolean deleteThisSourceFile = true;

			/*
			 * For FTP, we can still get this in the following format:
			 * directoryname,filename How to extract directoryname and filename
			 * from it. Maybe the separator is "," and the corresponding
			 * directory from where the newLine came from has to be stored as
			 * well. Or a regex to match the 'filename' from the end. But what
			 * if filename has a comma in it.
			 * 
			 * PROBLEM: what if the directory name also has a comma in it. So,
			 * then it creates the mess. For simplicity sake we are not doing
			 * this for now! Anyway doing this might have different
			 * consequences. So for time being directory names with comma
			 * (including tree) are not supported!!
			 */
			StringTokenizer st = new StringTokenizer(arg.toString(), ",");

			// Gets the directory name and filename from the string tokenizer.
			String dir = st.nextToken();
			// Only the first comma separates directory from filename. The loop below rejoins the
			// remaining tokens, so "/d,a,b.txt" gives dir "/d" and filename "a,b.txt". Empty
			// tokens between adjacent commas are dropped by StringTokenizer.
			String remoteFilename = st.nextToken();

			// This loops addes the comma which was left out earlier and also
			// the
			// additional split filenames together into one
			while (st.hasMoreTokens()) {
				remoteFilename += "," + st.nextToken();
			}

			// localFilename is just the remote filename without rename filter
			// applied
			String localFilename = remoteFilename;

			// Need to keep the filename we got and also make changes to it
			// accordingly,
			// for further renaming usage
			String remotePath = dir + "/" + remoteFilename;
			// Joining a directory that ends in "/" would give "//". Example: "/" + "/" + "f.txt"
			// gives "//f.txt", which becomes "/f.txt".
			remotePath = UtilityMethods.replaceString(remotePath, "//", "/");
			// Returns null both when the file is missing from the listing and when the listing
			// fails.
			FileTransferRemoteFile sftpFile = getFtpFile(dir, remoteFilename);

			if (sftpFile == null) {
				outputData("Failed to obtain file information object for: " + dir + "/" + remoteFilename);
				return;
			}

			// Directories are skipped and are not counted in totalFiles.
			if (sftpFile.isDirectory() == true) {
				return;
			} else // IF FILENAME
			{
				// totalFiles counts every file seen, before any filter. The pass counters that
				// follow record how many files got through each later stage.
				totalFiles++;
				if (dir != null) {
					if (FilenameFilter.accept(dir, folderFilter) == false)
						return; // restricts the use of folderfilter while allow
						// the processing of files in the base directory
				}
				passFolderFilter++;

				// todo- change this when multiple file masks are used. Line
				// below just for a single mask.
				if (FilenameFilter.accept(remoteFilename, fileFilter) == true) {
					// FILE MATCHES, PROCEED...
					passName++;

					// need the renamed file
					if (renameFileFilter.length() > 0) {
						// Rename the file as per the user specified filter and
						// also store other requirements
						localFilename = new RenameCode().getRenameFilename(
								// to get the file name from the filepath
								remoteFilename, fileFilter, renameFileFilter);
					}

					// local path to store the downloaded file
					String localPath = localDir;

					// To save the back-up file in the form of:
					// storefilename_timestamp....
					String backupFilename = localFilename;
					// retain this if the sub directories have to be used, to
					// append to the
					// localDir to get the corresponding location

					// Check whether sub-dirs are to be included. If they are,
					// FTPFileWalker returns a comma separated full path
					if (includeSubdirs == true) {
						// GET THE RELATIVE PATH BY GETTING THE DIFFERENCE
						int remoteDirLen = remoteDir.length();

						// relName is what remains of remotePath after the remoteDir prefix.
						// Example: remoteDir "/data" and remotePath "/data/sub/f.txt" give
						// "/sub/f.txt", so the file goes to localDir/sub/f.txt. If remotePath is
						// not longer than remoteDir, relName stays empty.
						int remotePathLen = remotePath.length();

						// relname is the relative path difference between the
						// remoteDir and
						// remotePath. When appended to localDir, gives the
						// desired local path
						// for the corresponding download!
						String relName = "";

						if (remoteDirLen > -1 && remoteDirLen < remotePathLen) {
							relName = remotePath.substring(remoteDirLen);
						}

						relName = UtilityMethods.replaceString(relName, "/", File.separator);

						// gets the local path to download the required
						// relative file, which is
						// the relative path appended to the localDir
						localPath = localDir + File.separator + relName;
						localPath = UtilityMethods.replaceString(localPath, "//", "/");

						// tempfile includes extension provided by the user,
						// which is to be saved to the local drive while
						// transferring for the first time.
						// Get the tempfile path, which, if the software has to
						// use tempfile for downloading, will be
						// saved there.
						if (!isUnderDir(localDir + File.separator, localPath)) {
							outputData("Skipping file outside of local directory: " + dir + "/" + remoteFilename);
							return;
						}
						File child = new File(localPath);
						File parent = child.getParentFile();
						// Make Necessary dirs
						parent.mkdirs();

						// Get proper local filename
						localFilename = child.getName();
						// append any filename code to the respective
						// filename(which in FTP case is only the remoteFilename
						if (appendToWhichFile.equals("Main"))
							localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
						else if (appendToWhichFile.equals("Backup"))
							backupFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
						else if (appendToWhichFile.equals("Both")) {
							localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
							backupFilename = localFilename;
						}

						// Based on the new name, adjust the localPath, that is
						// get the complete filepath for local storage
						localPath = parent.getPath() + File.separator + localFilename;

					} else { // sub-dirs to be ignored, therefore filename
								// stored locally is not comma separated filpath
						if (appendToWhichFile.equals("Main"))
							localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
						else if (appendToWhichFile.equals("Backup"))
							backupFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
						else if (appendToWhichFile.equals("Both")) {
							localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
							backupFilename = localFilename;
						}

						localPath += File.separator + localFilename;
					}

					// The full path is checked again after the append code is applied, because the
					// final filename may differ from the one checked above.
					localPath = new File(localPath).getAbsolutePath();

					if (!isUnderDir(localDir + File.separator, localPath)) {
						outputData("Skipping file outside of local directory: " + dir + "/" + remoteFilename);
						return;
					}

					File localParent = new File(localPath).getParentFile();

					// Read before the download so the logged size is the remote size.
					long fileSize = sftpFile.getFilesize();

					// Get the remote file's modification time
					Date modified = new Date();

					// The remote timestamp drives the date filter, the new-file checks, the log
					// line and, optionally, the local mtime.
					modified = fileTransfer.getFileTimestamp(remotePath);

					DateFormat df = DateFormat.getDateTimeInstance();

					// Check date criteria
					if (dateBased == true) {
						if (SFtpUtilities_jscape.daysVerify(modified, dateValue, comparisonType, periodType) == false) {
							return;
						}
					}
					// passDate also increments when date filtering is off, so it always counts
					// files that got past the earlier filters.
					passDate++;

					// CHECK FOR TRANSFERRING ONLY NEW FILES
					if (transferNew == true) {
						// Compares the remote time, adjusted by offset, with any existing local
						// file at the final path, not the temp path.
						if (SFtpUtilities_jscape.newLocFile(modified, localPath, offset, taskLogFile) == false) {
							outputData(localPath + Messages.getString("FtpGetDirTree.newFileExistMsg"));
							return;
						}
					}

					// CHECK FOR TRANSFERRING ONLY NEW FILES (based on Log
					// file)
					if ((taskLogFile != null) && (transferNewLog == true)) {
						// Uses the task log's last recorded timestamp for remotePath. Files with
						// no later modification are skipped.
						FtpLogger logger = new FtpLogger(taskLogFile.getName());
						// FtpLogger.sourceModified checks for last timestamp
						// from the log file and only allows new files to proceed
						// that is files modified after the timestamp entry in the
						// log file.
						if (logger.sourceModified(remotePath, modified) == false) {
							outputData(remotePath + Messages.getString("FtpGetDirTree.remNotModMsg") + df.format(modified));
							return;
						} else
							outputData(remotePath + Messages.getString("FtpGetDirTree.remModMsg") + df.format(modified));
					}

					passNew++;

					// WORKS WITH TEMP FILE
					String origName = "";

					// Downloads to name+tempExt and renames to the real name afterward, so a
					// partial file never appears under the final name.
					if (tempFile) {
						origName = localFilename;
						localFilename += tempExt;
					}

					// Auto mode is only switched on here, never off.
					if (transferMode.equals(FtpTask_jscape.AUTO_MODE)) {
						fileTransfer.setAuto(true);
					}
					// Download the file
					try {
						/*
						 * Logic for setting the localdir to the corresponding
						 * PARENT file according to localPath
						 */
						fileTransfer.setLocalDir(localParent);
						// The remote directory is set for each file because the walk visits many
						// directories on the same session.
						fileTransfer.setDir(dir);

						fileTransfer.download(localFilename, remoteFilename);

						outputData("File downloaded: " + dir + "/" + remoteFilename + " , to: "
								+ localParent.getAbsolutePath() + File.separator + localFilename);
					} catch (FileTransferException fte) {
						outputData(fte.getMessage());
						outputData("Failed to download: " + dir + "/" + remoteFilename + " , to: "
								+ localParent.getAbsolutePath() + File.separator + localFilename);
						failXfers++;

						// Failed downloads are recorded as "#name", and later ones as "^#name",
						// with no leading separator.
						if (failedFilenames.length() == 0) {
							failedFilenames.append("#" + remoteFilename);
						} else {
							failedFilenames.append("^#" + remoteFilename);
						}
						return;
					}

					if (tempFile) {
						File tmp = new File(localParent + File.separator + localFilename);
						File org = new File(localParent + File.separator + origName);

						// delete original
						if (org.exists())
							org.delete();

						if (tmp.renameTo(org)) {
							// success in renaming
							outputData(Messages.getString("FtpGetDirTree.renamedMsg") + tmp.getPath()
									+ Messages.getString("FtpGetDirTree.toMsg") + org.getPath());
							localPath = localParent + File.separator + origName;

						} else {
							// couldn't rename, note the error
							outputData(Messages.getString("FtpGetDirTree.failRenErrMsg") + tmp.getPath()
									+ Messages.getString("FtpGetDirTree.toMsg") + org.getPath());
							// After a failed rename the data exists only under the temp name. The
							// source is then kept, and localPath still points at the temp name.
							deleteThisSourceFile = false;
							tempFailRename++;
						}
						// Restored so that the backup, staging and CSV steps use the real name.
						localFilename = origName;
					}

					filesXfered++;
					// Only the first 100 transferred names are kept. The count itself keeps
					// rising.
					if (filesXfered < 101) { // add filename to the list
						if (filenames100.length() == 0) {
							filenames100.append("#" + remoteFilename);
						} else {
							filenames100.append("^#" + remoteFilename);
						} // end if filenames100.length
					} // end if filesXfered < 101
					if (taskLogFile != null) {
						// Each transferred file adds a row to a per-task CSV named after the task
						// log file.
						CSVApi csv = new CSVApi(new File(
								Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" + taskLogFile.getName() + "--" + "TransferredFiles"));
						csv.AddRow(new String[] { localFilename, localPath, remoteFilename, remotePath });
					}

					if ((taskLogFile != null) && (logTransfer)) {
						// Log line format: Get|*|remote|*|local|*|remote mtime|*|transfer
						// time|*|size.
						String line = "Get|*|" + remotePath + "|*|" + localPath + "|*|" + df.format(modified) + "|*|"
								+ df.format(new Date()) + "|*|" + new Long(fileSize).toString();
						FtpLogger logger = new FtpLogger(taskLogFile.getName());
						logger.appendFtpLog(line);
					}

					// Compared as a string, so only the exact value "true" enables it.
					if (maintainTimestamp.equals("true")) {
						File f = new File(localPath);
						if (f.setLastModified(modified.getTime())) {
							outputData(Messages.getString("SFtpGetDirTree.modTimestampMsg") + localPath
									+ Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
						} else {
							outputData(Messages.getString("SFtpGetDirTree.failModTimestampMsg") + localPath
									+ Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
						}
					}

					if (backupLocal == true) {
						String backupPath = locBackDir + File.separator + backupFilename;

						// A backup path that resolves outside locBackDir counts as a failed
						// backup, not a skipped one.
						if (isUnderDir(locBackDir + File.separator, backupPath)
								&& new CopyFile().copyFile(localPath, backupPath, taskLogFile) == true) {
							outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg") + backupPath);
							locBackup++;
						} else {
							outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg") + backupPath);
							deleteThisSourceFile = false;
							locFailBackup++;

							if (failedLocalBackupFilenames.length() == 0) {
								failedLocalBackupFilenames.append("#" + localFilename);
							} else {
								failedLocalBackupFilenames.append("^#" + localFilename);
							}
						}
					}

					if (backupRemote == true) {
						try {

							// Change the directory to localdir to upload the
							// backupfile, to the remote location
							// The localdir used is according to localParent
							// obtained using the localPath, as obtained above

							// todo - what should be the remote backup file
							// name??
							fileTransfer.setLocalDir(localParent);
							fileTransfer.setDir(remBackDir);

							// Uploads the downloaded local copy from localParent into remBackDir
							// under the backup name. It runs before staging, which may move the
							// local file.
							fileTransfer.upload(localFilename, backupFilename);

							remBackup++;
							outputData("File remotely backed up to: " + remBackDir + "/" + backupFilename);

						} catch (FileTransferException fte) {
							outputData(fte.getMessage());
							outputData("Failed to remotely backup to: " + remBackDir + "/" + backupFilename);
							Log.debug(fte);
							remFailBackup++;
							deleteThisSourceFile = false;

							if (failedRemoteBackupFilenames.length() == 0) {
								failedRemoteBackupFilenames.append("#" + localFilename);
							} else {
								failedRemoteBackupFilenames.append("^#" + localFilename);
							}

						}
					}

					if (useStaging == true) {
						String stagingPath = stagingDir + File.separator + localFilename;

						// Staging copies the file and then deletes the local one, so the file ends
						// up only in stagingDir. The delete result is not checked.
						if (isUnderDir(stagingDir + File.separator, stagingPath)
								&& new CopyFile().copyFile(localPath, stagingPath, taskLogFile) == true) {
							new File(localPath).delete();
							outputData(Messages.getString("FtpGetDirTree.stagingMsg") + stagingPath);
							staged++;
						} else {
							outputData(Messages.getString("FtpGetDirTree.stagingFailMsg") + stagingPath);
							deleteThisSourceFile = false;
							stagedFail++;

							if (failedStagingFilenames.length() == 0) {
								failedStagingFilenames.append("#" + localFilename);
							} else {
								failedStagingFilenames.append("^#" + localFilename);
							}
						}
					}

					// Runs last, so the remote copy is removed only after every enabled follow-up
					// step succeeded.
					if (delSource == true && deleteThisSourceFile == true) {
						try {
							fileTransfer.setDir(dir);
							fileTransfer.deleteFile(remoteFilename);
							// remotePath is hard coded to be '/' as separator
							outputData(Messages.getString("FtpGetDirTree.remFileDelMsg") + dir + "/" + remoteFilename);
							sourceDeleted++;
						} catch (FileTransferException fte) {
							outputData(Messages.getString("FtpTask.failDelMsg") + remotePath);
							sourceFailDeleted++;

							if (failedDeleteSourceFilenames.length() == 0) {
								failedDeleteSourceFilenames.append("#" + remoteFilename);
							} else {
								failedDeleteSourceFilenames.append("^#" + remoteFilename);
							}
						}
					}

				} // end IF FTPFILENAME ENDS
			}

		}

		catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
			return;
		}
	}

	/**
	 * Only the most recent directory listing is cached. Consecutive files from the same directory
	 * reuse it, and switching directories refetches. A failed fetch leaves the old cache in place.
	 */
	FileTransferRemoteFile getFtpFile(String dir, String filename) {
		try {

			FileTransferRemoteFile[] dirContent;
			if (dir.equals(cacheDirName)) {
				dirContent = cacheDirListing;
			} else {
				dirContent = SFtpUtilities_jscape.getRemoteDirList(fileTransfer, dir);
				cacheDirListing = dirContent;
				cacheDirName = dir;
			}

			for (int i = 0; i < dirContent.length; i++) {
				if (dirContent[i].getFilename().equals(filename)) {
					return dirContent[i];
				}
			}

			return null; // file not found?
		}

		catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			outputData(error);
		}

		return null;
	} // end getFile()

	/**
	 * Canonical paths resolve ".." and links before comparing. Adding the separator prevents
	 * "/a/bc" from matching base "/a/b". An IOException counts as outside.
	 */
	private boolean isUnderDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			Log.debug(e);
			return false;
		}
	}

	/**
	 * Messages go to the task log when there is one, otherwise to Log.out. Logging errors are
	 * swallowed.
	 */
	void outputData(String out) {
		try {
			if (taskLogFile != null)
				Log.log(taskLogFile, out);
			else
				Log.log(Log.out, out);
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

	public void setFileFilter(String fileFilter) {
		this.fileFilter = fileFilter;
	}

	public void setIncludeSubdirs(boolean includeSubdirs) {
		this.includeSubdirs = includeSubdirs;
	}

	public void setAppendToWhichFile(String appendToWhichFile) {
		this.appendToWhichFile = appendToWhichFile;
	}
}
