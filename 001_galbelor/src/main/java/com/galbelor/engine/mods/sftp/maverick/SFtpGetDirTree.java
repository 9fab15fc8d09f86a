/*
 * Downloads regular files from a remote SFTP directory, and optionally its subdirectories, into a
 * local directory, handling one file per walker notification. startFileWalker creates an
 * SFtpFileWalker, registers this object as its observer and walks remoteDir. Each reported
 * "dir,filename" reaches update, which fetches the file's attributes through getftpFile and
 * applies folder, name, age, newness and log-history filters. It then downloads the file and runs
 * the optional temp-rename, logging, timestamp, backup, staging and source-delete steps. Counters
 * and failed-name buffers accumulate across all calls, and setTransferMode must be called before
 * walking because update calls equals on transferMode for every file.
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
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RenameCode;
import com.galbelor.engine.utils.UtilityMethods;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpFileAttributes;
import com.sshtools.sftp.SftpClient;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

//----------------------------------------------------------------------------------------------------------
public class SFtpGetDirTree implements Observer {

	String localDir;
	String remoteDir;
	String locBackDir;
	String remBackDir;
	String stagingDir;
	/**
	 * comparisonType, dateValue and periodType are passed to SFtpUtilities.daysVerify, and only
	 * when dateBased is set.
	 */
	String comparisonType;
	String periodType;
	/**
	 * Compared with the literal "true", so any other value, including "TRUE", leaves local
	 * timestamps untouched.
	 */
	String maintainTimestamp;
	/**
	 * Used both to accept file names and as the source pattern when renameFileFilter is set.
	 */
	String fileFilter;
	String folderFilter;
	String renameFileFilter;
	String appendToFilename;
	String dateValue;
	/**
	 * Appended to the local path during download, then removed by renaming once the download
	 * succeeds.
	 */
	String tempExt;
	String transferMode;
	
	boolean subDirs;
	boolean backupLocal, backupRemote, useStaging, dateBased, tempFile;
	/**
	 * delSource is copied into a local in update, so a failed step blocks deletion of that one
	 * file only.
	 */
	boolean logTransfer, delSource, transferNew, transferNewLog, taskLog;

	SftpClient sftpClient;

	SFtpFileWalker fw;

	File taskLogFile;
	
	/**
	 * Listing of the directory named by cacheDirName, reused by getftpFile while consecutive files
	 * come from the same directory.
	 */
	SftpFile[] cacheDirListing;
	
	/**
	 * Placeholder name, so the first getftpFile call lists the directory unless a directory has
	 * exactly this name.
	 */
	String cacheDirName = "initialInvalidDirectoryName";
	
	String line = Paths.line;

	/**
	 * totalFiles counts regular files found, and the pass* counters count files that survive each
	 * successive filter stage.
	 */
	int exitCode, totalFiles, passName;
	int passFolderFilter = 0;
	int passDate, passNew, filesXfered, failXfers, offset, locBackup, locFailBackup,
	remBackup, remFailBackup, staged, stagedFail, sourceDeleted, sourceFailDeleted, tempFailRename;

	/**
	 * Each failed-name buffer joins names as "#a^#b", with no separator before the first entry.
	 */
	StringBuffer failedFilenames = new StringBuffer();
	StringBuffer failedLocalBackupFilenames = new StringBuffer();
	StringBuffer failedRemoteBackupFilenames = new StringBuffer();
	StringBuffer failedDeleteSourceFilenames = new StringBuffer();
	StringBuffer failedStagingFilenames = new StringBuffer();

	/**
	 * Optional; when it is null, update makes no stop checks.
	 */
	private TaskStopper taskStopper;
	
	/**
	 * Downloads files from a remote server, including files in sub directories.
	 */
	SFtpGetDirTree(SftpClient client, String localDir,
			String remoteDir, String fileFilter,
			String appendToFilename, boolean subDirs,
			boolean backupLocal, String locBackDir, 
			boolean backupRemote, String remBackDir,
			boolean useStaging, String stagingDir,
			boolean tempFile, String tempExt,
			boolean dateBased,
			String comparisonType,
			String dateValue, String periodType,
			boolean logTransfer, boolean delSource,
			boolean transferNew, int offset,
			boolean transferNewLog,
			String maintainTimestamp,
			boolean taskLog, 
			File taskLogFile) {

		sftpClient = client;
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
		
		// Counters not set here start at 0 as Java field defaults.
		exitCode = 0;
		
		folderFilter = "";
		renameFileFilter = "";

		passNew = 0;
		passName = 0;
		passDate = 0;
		filesXfered = 0;
		totalFiles = 0;

	}
	// end of constructor

	
	/**
	 * Downloads files from a remote server, including files in sub directories, with no variables
	 */
	public SFtpGetDirTree(SftpClient client, String localDir,
				String remoteDir) {
		
			sftpClient = client;
			this.localDir = localDir;
			this.remoteDir = remoteDir;

			// Defaults: accept every name, recurse into subdirectories, log transfers and transfer
			// only files newer than the local copy; transferMode stays null until set.
			fileFilter = "";
			appendToFilename = "";

			subDirs = true;
			
			backupLocal =  false;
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
			
			// A string, not a boolean, because update compares it with "true".
			maintainTimestamp = "false";
			
			taskLog = false;
			taskLogFile = null;

			exitCode = 0;
			
			folderFilter = "";
			renameFileFilter = "";
		}
	// end of constructor
		
		
	// ============================================================
	public void startFileWalker() {
		try {
			// walk runs synchronously, so every update call finishes in this thread before walk
			// returns.
			fw = new SFtpFileWalker();
			fw.addObserver(this);
			fw.walk(remoteDir, subDirs, sftpClient);
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
		}
	}

	// ============================================================
	@Override
	public void update(Observable o, Object arg) {
		// Later steps clear this local copy on failure, which keeps the remote file for this
		// iteration without changing the field for later files.
		boolean delSource = this.delSource;
		
		try {
			
			if (taskStopper != null) {
				// Stopping the walker ends its listing loops, so no further files are reported
				// after this one.
				if (taskStopper.checkPoint() == taskStopper.SHOULD_STOP) {
					fw.stopWalking();
					taskStopper.setTaskStopped(true);
					return;
				}
			}	

			// Make sure that the connection is open before proceeding
			try {
				// A closed connection stops the walk instead of letting every remaining file fail
				// on its own.
				if(sftpClient == null || sftpClient.isClosed()) {
					fw.stopWalking();
					outputData("Connection closed. Stopping task");
					return;
				}
			} catch (Exception e) {
				outputData("Connection closed. Stopping task");
				fw.stopWalking();
				return;
			}

			// The passed observable object is a string of the form "dir,filename".
			StringTokenizer st = new StringTokenizer(arg.toString(), ",");

			// The first token is the directory and the remaining tokens are rejoined, so
			// "/in,a,b.txt" gives dir "/in" and fileName "a,b.txt".
			String dir = st.nextToken();
			String fileName = st.nextToken();
			while (st.hasMoreTokens()) {
				fileName += "," + st.nextToken();
			}
			String remotePath = dir + "/" + fileName;
			// Collapses the doubled slash produced when dir is "/", turning "//a.txt" into
			// "/a.txt".
			remotePath = UtilityMethods.replaceString(remotePath, "//", "/");
			
			SftpFile sftpFile = getftpFile(dir, fileName);
			// Directory entries and failed lookups are skipped before totalFiles is counted.
			if(sftpFile == null) return;
			if(!sftpFile.isFile()) return;
			
			totalFiles++;

			// Apply filters
			if(dir != null) {
				// The folder filter is matched against the whole directory path, not against the
				// last segment alone.
				if(!FilenameFilter.accept(dir, folderFilter)) {
					return;
				}
			}
			passFolderFilter++;
			if(!FilenameFilter.accept(fileName, fileFilter)) {
				return;
			} 
			passName++;

			// Rename filename if required
			if(renameFileFilter.length() > 0) {
				// The rename maps fileFilter's pattern onto renameFileFilter, so both filters must
				// describe the same name shape.
				fileName = new RenameCode().getRenameFilename(fileName, fileFilter, renameFileFilter);
			}

			// Determine destination path
			String localPath;

			// If subdirectories should be processed then create any required sub dirs locally
			if(subDirs) {
			    // relName is remotePath with the length of remoteDir cut off the front; for
			    // remoteDir "/in" and remotePath "/in/sub/a.txt" it is "/sub/a.txt".
			    int len = remoteDir.length();
			    int len1 = remotePath.length();
				String relName = "";
				if((len > -1) && (len < len1)) {
					relName = remotePath.substring(len);
				}
				// Rejecting ".." segments keeps the built local path from climbing out of
				// localDir.
				if(hasParentReference(relName)) {
					outputData("Skipping file with invalid path: " + remotePath);
					return;
				}
				relName = UtilityMethods.replaceString(relName, "/", File.separator);
				localPath = localDir + File.separator + relName;
				// The "//" collapse only has an effect where File.separator is "/".
				localPath = UtilityMethods.replaceString(localPath, "//", "/");
				
				// Create directory structure on local system if required
				File child = new File(localPath);
				File parent = child.getParentFile();
				// The result of mkdirs is ignored; if the directories cannot be made, the download
				// itself fails and is counted in failXfers.
				parent.mkdirs();

				// From here fileName is the local leaf name with any append applied, and the
				// backup, staging and failure records use it.
				fileName = child.getName();
				fileName = AppendFilenameCode.appendToFilename(fileName, appendToFilename);
				localPath = parent.getPath() + File.separator + fileName;
			} else {
				if(hasParentReference(fileName)) {
					outputData("Skipping file with invalid path: " + remotePath);
					return;
				}
				// Without subDirs the walker lists only remoteDir, so all files land directly in
				// localDir.
				localPath = localDir;	
				fileName = AppendFilenameCode.appendToFilename(fileName, appendToFilename);
				localPath = localPath + File.separator + fileName;
			}

			// Get size and modified date
			SftpFileAttributes fa = sftpFile.getAttributes();
			long fileSize = fa.getSize().longValue();
			// SFTP modified times are in seconds; multiplying by 1000 gives Date milliseconds, so
			// 1000 s becomes 1000000 ms.
			long modDate = (fa.getModifiedTime().longValue()) * 1000;
			Date modified = new Date(modDate);
			DateFormat df = DateFormat.getDateTimeInstance();
											
			// Test if file should be copied based on its age
			if(dateBased) {
				if(!SFtpUtilities.daysVerify(modified, dateValue, comparisonType, periodType)) {
					return;
				}
			}
			passDate++;
			
			// Test for new file at destination
			if(transferNew) {
				// Skips the file when the local copy is not older than the remote one, allowing
				// for the given offset.
				if(!SFtpUtilities.newLocFile(modified, localPath, offset, taskLogFile)) {
					outputData(localPath + Messages.getString("FtpGetDirTree.newFileExistMsg"));
					return;
				}
			}

			// Test if file has been previously transferred
			if(taskLogFile != null) {
				if(transferNewLog) {
					// The history check needs both a task log and transferNewLog, and it skips
					// files whose remote time is unchanged since the last logged transfer.
					if(!new FtpLogger(taskLogFile.getName()).sourceModified(remotePath, modified)) {
						outputData(remotePath + Messages.getString("FtpGetDirTree.remNotModMsg") + df.format(modified));
						return;
					}
					outputData(remotePath + Messages.getString("FtpGetDirTree.remModMsg") + df.format(modified));
				}
			}
			passNew++;

			String origPath = "";

			// Append temporary extension if required
			if(tempFile) {
			    origPath = localPath;
			    // For example, "a.txt" with tempExt ".tmp" is downloaded as "a.txt.tmp".
			    localPath = localPath + tempExt;
			}
			
			// Set auto transfer mode, if operational
			if(transferMode.equals(FtpTask.AUTO_MODE)) {
				sftpClient.setTransferMode(SFtpUtilities.getAutoTransferMode(fileName));
			}
			
			// Get file to local system			
			boolean goodTransfer = new SFtpUtilities().getFile(sftpClient, localPath, remotePath, taskLogFile, null);
			
			// Tidy memory
			System.gc();
			
			// A failed download ends this file's processing before logging, backup or deletion, so
			// the remote source is kept.
			if (!goodTransfer) {
				failXfers++;
				if (failedFilenames.length() == 0) {
					failedFilenames.append("#" + fileName);
				} else {
					failedFilenames.append("^#" + fileName);
				}
				return;
			}
			
			// If required then rename local file
			if(tempFile) {
			   File tmp = new File(localPath);
			   File org = new File(origPath);
			   
			   // Delete prior file so that rename can occur
			   if(org.exists()) {
				   // Removing the existing target first lets renameTo succeed where a rename
				   // cannot overwrite a file.
				   org.delete();
			   }			   
			   if (tmp.renameTo(new File(origPath))) {
				   outputData(Messages.getString("FtpGetDirTree.renamedMsg") + localPath + 
						   Messages.getString("FtpGetDirTree.toMsg") + origPath);
				   localPath = origPath;
			   } else {
				   outputData(Messages.getString("FtpGetDirTree.failRenErrMsg") + localPath + 
						   Messages.getString("FtpGetDirTree.toMsg") + origPath);
				   // After a failed rename, localPath still names the temp file, so the later
				   // steps work on it and the remote source is kept.
				   delSource = false;
				   tempFailRename++;
				}
			}
			
			// Counts a successful download even when the temp rename failed.
			filesXfered++;
			
			// Log transferred file details in the variables array
			if(taskLogFile != null) {
				// Appends to a per-task CSV named "ARRAY--<task log name>--TransferredFiles" in
				// the variables folder, one row per transferred file.
				CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" + 
						taskLogFile.getName() + "--" + "TransferredFiles"));		
				csv.AddRow(new String[] {new File(localPath).getName(), localPath, fileName, remotePath});
			}
			
			// Record details in log file, if required
			if(taskLogFile != null) {
				if(logTransfer) {
					// Fields are separated by "|*|": direction, remote path, local path, remote
					// modified time, current time and size in bytes.
					String line = "Get|*|" + remotePath + "|*|" + localPath + "|*|" +
								df.format(modified) + "|*|" + df.format(new Date()) + "|*|" +
								new Long(fileSize).toString();
					new FtpLogger(taskLogFile.getName()).appendFtpLog(line);
				}
			}
			
			// Update timestamp if required
			if(maintainTimestamp.equals("true")) {
				File f = new File(localPath);
				if(f.setLastModified(modified.getTime())) {
					outputData(Messages.getString("SFtpGetDirTree.modTimestampMsg")  + localPath +
							Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
				} else {
					outputData(Messages.getString("SFtpGetDirTree.failModTimestampMsg") + localPath +
							Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
				}
			}
			
			//	Backup local?
			if(backupLocal) {
				// The backup uses the local file name after any rename or append, not the remote
				// name.
				String backupPath = locBackDir + File.separator + fileName;

				if(new CopyFile().copyFile(localPath, backupPath, taskLogFile)) {
					outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg") + backupPath);
					locBackup++;
				} else {
					outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg"));
					delSource = false;
					locFailBackup++;
					if (failedLocalBackupFilenames.length() == 0) {
						failedLocalBackupFilenames.append("#" + fileName);
					} else {
						failedLocalBackupFilenames.append("^#" + fileName);
					}
				}
			}
			// end of backup local?
			
			//	Backup Remote?
			if(backupRemote) {
				String backupPath = remBackDir + "/" + fileName;
				// Uploads the downloaded local copy back to remBackDir, with the path joined by
				// "/" as on the remote side.
				goodTransfer = new SFtpUtilities().putFile(sftpClient, localPath, backupPath, taskLogFile, null);
				System.gc();
				if(goodTransfer) {
					remBackup++;	
				} else {
					remFailBackup++;
					delSource = false;
					if (failedRemoteBackupFilenames.length() == 0) {
						failedRemoteBackupFilenames.append("#" + fileName);
					} else {
						failedRemoteBackupFilenames.append("^#" + fileName);
					}
				}
			}
			// end of backup remote?
			
			// Stage file to dir?
			if(useStaging) {
				String stagingPath = stagingDir + File.separator + fileName;

				if(new CopyFile().copyFile(localPath, stagingPath, taskLogFile)) {		
					// Remove the source file if we're using a staging directory
					new File(localPath).delete();
					
					outputData(Messages.getString("FtpGetDirTree.stagingMsg") + stagingPath);
					staged++;
				} else {
					outputData(Messages.getString("FtpGetDirTree.stagingFailMsg") + stagingPath);
					delSource = false;
					stagedFail++;
					if (failedStagingFilenames.length() == 0) {
						failedStagingFilenames.append("#" + fileName);
					} else {
						failedStagingFilenames.append("^#" + fileName);
					}
				}
			}

			// Delete the remote source file, unless a preceding step failed
			if(delSource) {
				// Reached only if delSource was requested and no rename, backup or staging step
				// cleared it.
				if(SFtpUtilities.removeFile(sftpClient, remotePath)) {
					outputData(Messages.getString("FtpGetDirTree.remFileDelMsg") + remotePath);
					sourceDeleted++;
				} else {
					outputData(Messages.getString("FtpTask.failDelMsg") + remotePath);
					sourceFailDeleted++;
					if (failedDeleteSourceFilenames.length() == 0) {
						failedDeleteSourceFilenames.append("#" + fileName);
					} else {
						failedDeleteSourceFilenames.append("^#" + fileName);
					}
				}
			}
			// end of FTP delete source

		} catch (Exception e) {
			// Any exception ends processing of the current file only; the walker carries on with
			// the next entry.
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
		}
	}
	
	//----------------------------------------------------------------------------------------------------------
	SftpFile getftpFile(String dir, String filename) {

		try {
			SftpFile[] dirContent = null;
			// Consecutive files from one directory share a single listing; after the walker
			// returns from a subdirectory, the parent directory is listed again.
			if(dir.equals(cacheDirName)) {
				dirContent = cacheDirListing;
			} else {
				// The cache is replaced only after ls succeeds, so a failed listing leaves the
				// previous cache in place.
				dirContent = sftpClient.ls(dir);
				cacheDirListing = dirContent;
				cacheDirName = dir;
			}
			// Exact, case-sensitive name match; when nothing matches, the lookup falls through to
			// the message and returns null.
			for (int i = 0; i < dirContent.length; i++) {
				if(dirContent[i].getFilename().equals(filename)) {
					return dirContent[i];
				}
			}
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
		}
		Log.log(Log.out, Messages.getString("FtpGetDirTree.noFileInfoMsg") + filename);
		return null;

	}
	
	//-----------------------------------------------------------------------------------------------------------
	private static boolean hasParentReference(String name) {
		// Splits on both "/" and "\", so "sub/../x" and "sub\..\x" are rejected, while "a..b" is
		// accepted because ".." must be a whole segment.
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}

	//-----------------------------------------------------------------------------------------------------------	
	void outputData(String out) {
		// Messages always go to the console, and to the task log only when one is set; logging
		// errors are swallowed so reporting never interrupts a transfer.
		try {
			Log.log(Log.out, out);
			if(taskLogFile != null) {
				Log.log(taskLogFile, out);
			}
		} catch(Exception e) {
			Log.debug(e);
		}
	}

	//-----------------------------------------------------------------------------------------------------------
	public final String getTransferMode() {
		return transferMode;
	}

	//-----------------------------------------------------------------------------------------------------------
	public final void setTransferMode(String transferMode) {
		this.transferMode = transferMode;
	}
	
	//-----------------------------------------------------------------------------------------------------------
	public void setFolderFilter(String folderFilter) {
		// Matched against each file's directory path in update; an empty value is the default.
		this.folderFilter = folderFilter;
	}
	
	//-----------------------------------------------------------------------------------------------------------
	public void setRenameFileFilter(String renameFileFilter) {
		// A non-empty value turns on renaming of downloaded files in update.
		this.renameFileFilter = renameFileFilter;
	}

	//-----------------------------------------------------------------------------------------------------------
	public void setTaskStopper(TaskStopper taskStopper) {
		// When set, update checks it before each file and stops the walk on request.
		this.taskStopper = taskStopper;		
	}
			
}
// end of class
