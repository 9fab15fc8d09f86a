/*
 * Downloads a remote SFTP directory tree into a local directory, one file per walker notification.
 * startFileWalker registers this object as an observer of SFtpFileWalker_jscape and starts the
 * walk. Each call to update receives a "dir,filename" string and runs it through a fixed pipeline:
 * stop and connection checks, folder, name, date and newness filters, local path mapping,
 * download, optional temp-name rename, logging, local and remote backup, staging and source
 * deletion. Counters and failure-name buffers build up across calls as shared state. transferMode
 * and any filter or stopper setters need to be set before the walk starts.
 */
package com.galbelor.engine.mods.sftp.jscape;

import com.chilkatsoft.CkDateTime;
import com.chilkatsoft.CkSFtp;
import com.chilkatsoft.CkSFtpFile;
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

import java.io.File;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

public class SFtpGetDirTree_jscape implements Observer
{

	/**
	 * Settings read by update; maintainTimestamp is compared with the text "true" rather than held
	 * as a boolean, and appendToWhichFile selects "Main", "Backup" or "Both".
	 */
	String localDir, remoteDir, locBackDir, remBackDir, stagingDir, comparisonType,
			periodType, maintainTimestamp, fileFilter, folderFilter, renameFileFilter, appendToFilename, appendToWhichFile, dateValue, tempExt, transferMode;

	boolean includeSubdirs, backupLocal, backupRemote, useStaging, dateBased,
			tempFile, logTransfer, delSource, transferNew, transferNewLog, taskLog;

	CkSFtp sftp;

	File taskLogFile;

	/**
	 * Single-entry cache for getFtpFile: the listing of the last directory read from the server.
	 */
	CkSFtpFile[] cacheDirListing;

	/**
	 * Sentinel name that no real directory is expected to match, so the first lookup always reads
	 * the listing from the server.
	 */
	String cacheDirName = "initialInvalidDirectoryName";

	String line = Paths.line;

	/**
	 * Counters accumulated over every update call; nothing in this class resets them after
	 * construction.
	 */
	int exitCode, totalFiles, passName, passFolderFilter = 0, passDate, passNew, filesXfered, failXfers, offset,
			locBackup, locFailBackup,
			remBackup, remFailBackup, staged, stagedFail, sourceDeleted, sourceFailDeleted, tempFailRename;

	/**
	 * Names of the first 100 successful downloads, joined as "#a^#b^#c"; the failure buffers below
	 * use the same format.
	 */
	StringBuffer filenames100 = new StringBuffer();

	StringBuffer failedFilenames = new StringBuffer();

	StringBuffer failedLocalBackupFilenames = new StringBuffer();

	StringBuffer failedRemoteBackupFilenames = new StringBuffer();

	StringBuffer failedDeleteSourceFilenames = new StringBuffer();

	StringBuffer failedStagingFilenames = new StringBuffer();

	/**
	 * Kept as a field so update can call stopWalking when the task is stopped or the connection
	 * drops.
	 */
	SFtpFileWalker_jscape fw;

	private TaskStopper taskStopper;


	/**
	 * Full constructor; folderFilter and renameFileFilter start empty and appendToWhichFile starts
	 * as "Both", while transferMode is left unset and must be supplied through setTransferMode.
	 */
	SFtpGetDirTree_jscape(CkSFtp sftp, String localDir, String remoteDir,
			String fileFilter, String appendToFilename, boolean subDirs,
			boolean backupLocal, String locBackDir,
			boolean backupRemote, String remBackDir, boolean useStaging,
			String stagingDir, boolean tempFile, String tempExt,
			boolean dateBased, String comparisonType, String dateValue,
			String periodType, boolean logTransfer, boolean delSource,
			boolean transferNew, int offset, boolean transferNewLog,
			String maintainTimestamp, boolean taskLog, File taskLogFile)
	{
		this.sftp = sftp;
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
		this.maintainTimestamp = maintainTimestamp;
		this.taskLog = taskLog;
		this.taskLogFile = taskLogFile;
		this.exitCode = 0;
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
	 * Minimal constructor: recursive, transfer-new on with zero offset, and no task log file, so
	 * output goes to Log.out and every block guarded by taskLogFile is skipped.
	 */
	public SFtpGetDirTree_jscape(CkSFtp sftp, String localDir, String remoteDir)
	{
		this.sftp = sftp;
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
		this.exitCode = 0;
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
	 * Exceptions from creating or running the walk are logged to Log.out and the task log rather
	 * than thrown to the caller.
	 */
	public void startFileWalker()
	{
		try
		{
			fw = new SFtpFileWalker_jscape();
			fw.addObserver(this);
			fw.walk(remoteDir, includeSubdirs, sftp);
		}

		catch (Exception e)
		{
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
		}

	}


	/**
	 * Handles one walker entry; each filter returns early, so a later step runs only if every
	 * earlier check passed, and any exception is logged so the walk continues with the next entry.
	 */
	public void update(Observable o, Object arg)
	{

		try
		{
			/**
			 * arg is a comma delimited string containing
			 * [directoryName][fileName]
			 */

			// This task can take a long time if the directory structure is deep and/or wide
			// Check for a stop task event, if so exit
			
			if (taskStopper != null && taskStopper.checkPoint() == TaskStopper.SHOULD_STOP)
			{
				// Tell the walker to stop
				fw.stopWalking();
				// Records the stop so the caller can tell the task ended early rather than
				// finishing.
				taskStopper.setTaskStopped(true);
				return;
			}

			// check if the connection has been closed
			// if it has been closed, gracefully end the task
			// this is to provide a half decent indication to the operator that something is amiss

			try
			{
				// Checked before every file so a dropped session ends the walk instead of failing
				// on each remaining entry.
				if (sftp == null || sftp.get_IsConnected() == false)
				{
					fw.stopWalking();
					outputData("Connection closed. Stopping task");
					return;
				}
			}
			catch (Exception e)
			{
				outputData("Connection closed. Stopping task");
				fw.stopWalking();
				return;
			}

			boolean success;
			boolean deleteThisSourceFile = true;
			String dir, remoteFilename, localFilename, backupFilename;

			// The first token is the directory and the rest are joined again with commas, so
			// "/in,a,b.txt" gives dir "/in" and file "a,b.txt"; StringTokenizer drops empty
			// tokens, so "a,,b" comes back as "a,b".
			StringTokenizer st = new StringTokenizer(arg.toString(), ",");
			dir = st.nextToken();
			// Joining a root directory "/" with a name can produce "//", which is collapsed here
			// and in remotePath.
			dir = UtilityMethods.replaceString(dir, "//", "/");

			remoteFilename = st.nextToken();
			while (st.hasMoreTokens())
			{
				remoteFilename = remoteFilename + "," + st.nextToken();
			}

			// The local name starts as the remote name and may later be changed by the rename rule
			// and the append setting.
			localFilename = remoteFilename;
			String remotePath = dir + "/" + remoteFilename;

			remotePath = UtilityMethods.replaceString(remotePath, "//", "/");

			CkSFtpFile sftpFile = getFtpFile(dir, remoteFilename);

			if (sftpFile == null)
			{
				outputData("Failed to obtain file information object for: "
						+ dir + "/" + remoteFilename);
				return;
			}

			// Directories return before totalFiles is incremented, so totalFiles counts files
			// only.
			if (sftpFile.get_IsDirectory() == true)
			{
				// The entry is a directory, so skip it.
				// No need to output this to the log file.
				return;
			}

			// The counters form a funnel: totalFiles >= passFolderFilter >= passName >= passDate
			// >= passNew.
			totalFiles++;

			// The folder filter is matched against the whole directory path, not just its last
			// segment.
			if (dir != null && FilenameFilter.accept(dir, folderFilter) == false)
			{
				// the folder did not pass the filter, skip it
				// NOTE: Folder filter is independent of recursive.
				// This is because it filters an entire folder name
				return;
			}

			passFolderFilter++;

			if (FilenameFilter.accept(remoteFilename, fileFilter) == false)
			{
				// the filename did not pass the filter, skip it
				return;
			}

			passName++;

			// Rename the remote file
			if (renameFileFilter.length() > 0)
			{
				// The rename rule maps the name through fileFilter as the match pattern and
				// renameFileFilter as the target pattern.
				localFilename = new RenameCode().getRenameFilename(remoteFilename, fileFilter, renameFileFilter);
			}

			String localPath = localDir;
			// The backup name defaults to the local name; the append setting below may make them
			// differ.
			backupFilename = localFilename;

			if (includeSubdirs)
			{
				// need to convert downloaded ftp directory structure to local
				// file system
				int len = remoteDir.length();
				// The relative part is remotePath with the remoteDir prefix removed, e.g.
				// remoteDir "/out" and remotePath "/out/a/b.txt" give "/a/b.txt", so the file maps
				// to localDir/a/b.txt; if remotePath is no longer than remoteDir, relName stays
				// empty.
				int len1 = remotePath.length();

				String relName = "";
				// extract the local relative name of the remote file

				if (len > -1 && len < len1)
				{
					relName = remotePath.substring(len);
				}

				relName = UtilityMethods.replaceString(relName, "/", File.separator);
				localPath = localDir + File.separator + relName;
				localPath = UtilityMethods.replaceString(localPath, "//", "/");

				// Relative names containing ".." could resolve outside localDir; such files are
				// skipped before any directory is created.
				if (!isWithinLocalDir(localPath))
				{
					outputData("Local path is outside the local directory, skipping: " + remotePath);
					return;
				}

				File child = new File(localPath);
				File parent = child.getParentFile();

				// create the local dir (if it does not already exist)

				success = parent.mkdirs();

				// Without a rename rule, the name is taken from the mapped path, which is the
				// remote file's last segment.
				if (renameFileFilter.length() == 0)
				{
					localFilename = child.getName();
				}

				// Any value other than "Main", "Backup" or "Both" leaves both names unchanged.
				if (appendToWhichFile.equals("Main"))
				{
					// append to local file (current)
					localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
				}
				else if (appendToWhichFile.equals("Backup"))
				{
					// append to backup file (+copy+)
					backupFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
				}
				else if (appendToWhichFile.equals("Both"))
				{
					// append to both local and backup
					localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
					backupFilename = localFilename;
				}

				// Rebuilds the path in the same parent directory with the possibly renamed or
				// appended name.
				localPath = parent.getPath() + File.separator + localFilename;
			}

			else
			{
				// Without subdirectories every file lands directly in localDir, so same-named
				// files from one walk map to the same local path.
				if (appendToWhichFile.equals("Main"))
				{
					// append to local file (current)
					localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
				}
				else if (appendToWhichFile.equals("Backup"))
				{
					// append to backup file (+copy+)
					backupFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
				}
				else if (appendToWhichFile.equals("Both"))
				{
					// append to both local and backup
					localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
					backupFilename = localFilename;
				}

				localPath = localPath + File.separator + localFilename;
			}

			// The containment check is repeated on the absolute path so the flat branch, which
			// skipped the earlier check, is also confined to localDir.
			localPath = new File(localPath).getAbsolutePath();

			if (!isWithinLocalDir(localPath))
			{
				outputData("Local path is outside the local directory, skipping: " + remotePath);
				return;
			}

			File localParent = new File(localPath).getParentFile();

			// Used only for the size field of the transfer log line.
			long fileSize = sftpFile.get_Size32();

			CkDateTime modified1 = sftpFile.GetLastModifiedDt();
			long timeInMilli = modified1.GetAsDateTimeTicks(false) * 10;
			// This modification time drives the date filter, the newness checks, the log lines and
			// the optional local timestamp.
			Date modified = new Date(timeInMilli);

			// Default-locale date-time format used for messages and the transfer log.
			DateFormat df = DateFormat.getDateTimeInstance();

			if (dateBased)
			{
				// check date value
				if (SFtpUtilities_jscape.daysVerify(modified, dateValue, comparisonType, periodType) == false)
				{
					return;
				}
			}
			// When the date filter is off every file reaching here is counted as passing.
			passDate++;

			// Skips the file when the local copy is not older than the remote one, allowing for
			// offset.
			if (transferNew)
			{
				// check if file exists locally in directory
				if (!SFtpUtilities_jscape.newLocFile(modified, localPath, offset, taskLogFile))
				{
					outputData(localPath + Messages.getString("FtpGetDirTree.newFileExistMsg"));
					return;
				}
			}

			if (taskLogFile != null)
			{
				if (transferNewLog)
				{
					// Skips the file when the logger named after the task log reports the remote
					// path as unchanged since it was last logged.
					if (!new FtpLogger(taskLogFile.getName()).sourceModified(remotePath, modified))
					{
						outputData(remotePath + Messages.getString("FtpGetDirTree.remNotModMsg") + df.format(modified));
						return;
					}
					else
					{
						outputData(remotePath + Messages.getString("FtpGetDirTree.remModMsg") + df.format(modified));
					}
				}
			}

			passNew++;

			String origName = "";
			// download the file
			if (tempFile)
			{
				// The file is downloaded under name + tempExt and renamed to its real name only
				// after the download succeeds.
				origName = localFilename;
				localFilename = localFilename + tempExt;
			}

			// transferMode is dereferenced here, so a null value throws; the outer catch logs it
			// and the file is skipped.
			if (!this.transferMode.equals(FtpTask_jscape.AUTO_MODE))
			{
				// TODO Look into Binary/Ascii in the FTP Client
			}

			// The target is the mapped parent directory plus the current local name, which carries
			// tempExt when temp files are on.
			success = sftp.DownloadFileByName(dir + "/" + remoteFilename, localParent.getAbsolutePath() +
											  File.separator + localFilename);

			if (success)
			{
				outputData("File downloaded: " + dir + "/" + remoteFilename
						+ " , to: " + localParent.getAbsolutePath()
						+ File.separator + localFilename);

				if (tempFile)
				{
					// now rename the file to the original file
					File tmp = new File(localParent + File.separator + localFilename);
					File org = new File(localParent + File.separator + origName);

					// rename only operates when there is no other file with
					// the same name exists.
					// need to delete the other file first.
					if (org.exists())
					{
						// An existing file with the final name is deleted first because
						// File.renameTo can fail when the target exists.
						org.delete();
					}

					if (tmp.renameTo(org))
					{
						outputData(Messages.getString("FtpGetDirTree.renamedMsg") + tmp.getPath() + Messages.getString("FtpGetDirTree.toMsg")
								+ org.getPath());
						localPath = localParent + File.separator + origName;
					}
					else
					{
						outputData(Messages.getString("FtpGetDirTree.failRenErrMsg") + tmp.getPath() + Messages.getString("FtpGetDirTree.toMsg")
								+ org.getPath());

						// A failed rename keeps the source on the server, since the data still
						// sits under the temp name.
						deleteThisSourceFile = false;
						tempFailRename++;
					}

					// Restored on success and failure alike, so the backup, staging and log steps
					// use the final name.
					localFilename = origName;
				}

				// Counts every successful download, including those whose temp rename then failed.
				filesXfered++;

				// Keep filenames for 100 files transferred successfully
				if (filesXfered < 101)
				{
					if (filenames100.length() == 0)
					{
						filenames100.append("#" + remoteFilename);
					}
					else
					{
						filenames100.append("^#" + remoteFilename);
					}
				}

				// Write to process array
				if (taskLogFile != null)
				{
					// One CSV row per transfer in a variables-folder file named after the task
					// log: local name, local path, remote name, remote path.
					CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" + taskLogFile.getName() + "--TransferredFiles"));
					csv.AddRow(new String[]

					{localFilename, localPath, remoteFilename, remotePath, });
				}

				if (taskLogFile != null)
				{
					// Log fields are separated by "|*|": direction, remote path, local path,
					// remote modified time, current time and size.
					if (logTransfer)
					{
						// log the ftp transfer
						String line = "Get|*|" + remotePath + "|*|" + localPath + "|*|" + df.format(modified) + "|*|"
								+ df.format(new Date()) + "|*|"
								+ new Long(fileSize).toString();
						new FtpLogger(taskLogFile.getName()).appendFtpLog(line);
					}
				}

				if (maintainTimestamp.equals("true"))
				{
					File f = new File(localPath);
					// Sets the local file's modified time to the remote one; failure only produces
					// a message and does not block later steps.
					success = f.setLastModified(modified.getTime());
					if (success == true)
					{
						outputData(Messages.getString("SFtpGetDirTree.modTimestampMsg") + localPath +
								Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
					}
					else
					{
						outputData(Messages.getString("SFtpGetDirTree.failModTimestampMsg") + localPath +
								Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
					}
				}

				if (backupLocal)
				{
					// Backups go directly into locBackDir under backupFilename, without the
					// subdirectory structure.
					String backupPath = locBackDir + File.separator + backupFilename;

					// A failed local backup clears deleteThisSourceFile so the remote original is
					// kept.
					if (new CopyFile().copyFile(localPath, backupPath, taskLogFile))
					{
						outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg") + backupPath);
						locBackup++;
					}
					else
					{
						outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg") + backupPath);
						deleteThisSourceFile = false;

						locFailBackup++;

						// Keep filenames of failed local backups
						if (failedLocalBackupFilenames.length() == 0)
						{
							failedLocalBackupFilenames.append("#" + localFilename);
						}
						else
						{
							failedLocalBackupFilenames.append("^#" + localFilename);
						}
					}
				}

				// The downloaded local file is uploaded again to remBackDir under backupFilename,
				// which carries the appended value when "Backup" or "Both" is set.
				if (backupRemote)
				{
					// backupFilename contains an appended value if selected
					success = sftp.UploadFileByName(remBackDir + "/" + backupFilename, localParent + File.separator +
											   localFilename);

					if (success)
					{
						remBackup++;
						outputData("File remotely backed up to: " + remBackDir
								+ "/" + backupFilename);
					}

					else
					{
						outputData("ERROR: " + sftp.lastErrorText());
						outputData("Failed to remotely backup to: "
								+ remBackDir + "/" + backupFilename);
						remFailBackup++;
						deleteThisSourceFile = false;

						// Keep filenames of failed remote backups
						if (failedRemoteBackupFilenames.length() == 0)
						{
							failedRemoteBackupFilenames.append("#" + localFilename);
						}
						else
						{
							failedRemoteBackupFilenames.append("^#" + localFilename);
						}
					}
				}

				if (useStaging)
				{

					// Staging runs after both backups because it deletes the local copy they read
					// from; the file then exists only in stagingDir.
					String stagingPath = stagingDir + File.separator + localFilename;

					if (new CopyFile().copyFile(localPath, stagingPath, taskLogFile))
					{
						new File(localPath).delete();
						outputData(Messages.getString("FtpGetDirTree.stagingMsg") + stagingPath);
						staged++;
					}
					else
					{
						outputData(Messages.getString("FtpGetDirTree.stagingFailMsg") + stagingPath);
						deleteThisSourceFile = false;
						stagedFail++;

						// Keep filenames of failed staging copies
						if (failedStagingFilenames.length() == 0)
						{
							failedStagingFilenames.append("#" + localFilename);
						}
						else
						{
							failedStagingFilenames.append("^#" + localFilename);
						}
					}
				}

				// delete the source file
				if (delSource && deleteThisSourceFile)
				{

					// Reached only when every earlier step that clears deleteThisSourceFile
					// succeeded: temp rename, local backup, remote backup and staging.
					success = sftp.RemoveFile(dir + "/" + remoteFilename);

					if (success)
					{
						outputData(Messages.getString("FtpGetDirTree.remFileDelMsg") + dir + "/" + remoteFilename);
						sourceDeleted++;
					}
					else
					{
						outputData(Messages.getString("FtpTask.failDelMsg") + remotePath);
						sourceFailDeleted++;

						if (failedDeleteSourceFilenames.length() == 0)
						{
							failedDeleteSourceFilenames.append("#" + remoteFilename);
						}
						else
						{
							failedDeleteSourceFilenames.append("^#" + remoteFilename);
						}
					}
				}

			}

			else
			{
				// A failed download skips all post-transfer steps, including source deletion.
				outputData("ERROR: " + sftp.lastErrorText());
				outputData("Failed to download: " + dir + "/" + remoteFilename
						+ " , to: " + localParent.getAbsolutePath()
						+ File.separator + localFilename);
				failXfers++;

				// Keep filenames of failed transfers
				if (failedFilenames.length() == 0)
				{
					failedFilenames.append("#" + remoteFilename);
				}
				else
				{
					failedFilenames.append("^#" + remoteFilename);
				}
			}

		}

		catch (Exception e)
		{
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
		}

	}


	/**
	 * Keeps a single cached listing, so consecutive entries from the same directory share one
	 * server read; returns null when the name is absent or the listing fails, and the error goes
	 * to outputData.
	 */
	CkSFtpFile getFtpFile(String dir, String filename)
	{

		try
		{
			CkSFtpFile[] dirContent;

			if (dir.equals(cacheDirName))
			{
				// We have exactly the same called made previously, use cache
				dirContent = cacheDirListing;
			}
			else
			{
				// Read directory from remote server
				dirContent = SFtpUtilities_jscape.getRemoteDirList(sftp, dir);
				cacheDirListing = dirContent;
				cacheDirName = dir;
			}
			// Linear search by exact, case-sensitive name match.
			for (int i = 0; i < dirContent.length; i++)
			{
				if (dirContent[i].filename().equals(filename))
				{
					return dirContent[i];
				}
			}
			return null;
		}

		catch (Exception e)
		{
			Log.debug(e);
			String error = e.getLocalizedMessage();
			outputData(error);
		}
		return null;
	}


	/**
	 * Normalizing resolves "." and "..", e.g. localDir "/data/in" and path "/data/in/../x" give
	 * "/data/x", which is rejected; Path.startsWith compares whole name elements, so "/data/inbox"
	 * does not count as inside "/data/in".
	 */
	private boolean isWithinLocalDir(String path)
	{
		Path base = new File(localDir + File.separator).getAbsoluteFile().toPath().normalize();
		Path target = new File(path).getAbsoluteFile().toPath().normalize();
		return target.startsWith(base);
	}


	/**
	 * Messages go to the task log when one is set, otherwise to Log.out; logging errors are
	 * swallowed so they never stop a transfer.
	 */
	void outputData(String out)
	{
		try
		{
			if (taskLogFile != null)
			{
				Log.log(taskLogFile, out);
			}
			else
			{
				Log.log(Log.out, out);
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}


	public final String getTransferMode()
	{
		return transferMode;
	}


	/**
	 * Has to be called before startFileWalker, because update reads the mode for every file.
	 */
	public final void setTransferMode(String transferMode)
	{
		this.transferMode = transferMode;
	}


	/**
	 * Matched against the full remote directory path of each file.
	 */
	public void setFolderFilter(String folderFilter)
	{
		this.folderFilter = folderFilter;
	}


	/**
	 * An empty value turns renaming off; otherwise it is the target pattern paired with
	 * fileFilter.
	 */
	public void setRenameFileFilter(String renameFileFilter)
	{
		this.renameFileFilter = renameFileFilter;
	}


	/**
	 * Without a stopper, update never checks for a stop request.
	 */
	public void setTaskStopper(TaskStopper taskStopper)
	{
		this.taskStopper = taskStopper;
	}


	public void setFileFilter(String fileFilter)
	{
		this.fileFilter = fileFilter;
	}


	public void setIncludeSubdirs(boolean includeSubdirs)
	{
		this.includeSubdirs = includeSubdirs;
	}


	/**
	 * Recognized values are "Main", "Backup" and "Both"; any other value turns appending off.
	 */
	public void setAppendToWhichFile(String appendToWhichFile)
	{
		this.appendToWhichFile = appendToWhichFile;
	}

}
