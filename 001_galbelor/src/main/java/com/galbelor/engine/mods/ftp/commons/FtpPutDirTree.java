package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.mods.ftp.jscape.FtpUtilities_jscape;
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
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Observer of a FileWalker: every walked path arrives in update(), and each regular file that
 * passes the folder, name, date and newness filters is uploaded under remoteDir. The counters and
 * failed-name lists add up the results over the whole walk.
 */
public class FtpPutDirTree implements Observer {
	FTPClient ftp;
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
	 * A name no real directory should have, so the first lookup never matches this cache.
	 */
	String cacheDirName = "initialInvalidDirectoryName";
	FTPFile [] cacheDirListing;
	
	/**
	 * Failed names are joined as "#name" for the first entry and "^#name" for each later one, so
	 * the list never starts with a separator.
	 */
	StringBuffer failedFilenames = new StringBuffer();
	StringBuffer failedLocalBackupFilenames = new StringBuffer();
	StringBuffer failedRemoteBackupFilenames = new StringBuffer();
	StringBuffer failedDeleteSourceFilenames = new StringBuffer();
	StringBuffer failedStagingFilenames = new StringBuffer();

	File taskLogFile;
	FileWalker fw;
	
	/**
	 * The full-option constructor leaves transferMode, folderFilter and renameFileFilter to
	 * setters. transferMode must be set before the first file is handled, since update() calls
	 * equals() on it.
	 */
	FtpPutDirTree(FTPClient ftp, String localDir, String remoteDir, 
			String fileFilter, String appendToFilename, boolean subDirs,
			boolean backupLocal, String locBackDir, boolean backupRemote, String remBackDir,
			boolean useStaging, String stagingDir,
			boolean tempFile, String tempExt,
			boolean dateBased, String comparisonType, String dateValue, String periodType,
			boolean logTransfer, boolean delSource, boolean transferNew, int offset,
			boolean transferNewLog, String listStyle, String maintainTimestamp,
			String resetTimestamp, String permissions,
			boolean taskLog, File taskLogFile) {
		this.ftp = ftp;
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
		this.resetTimestamp = resetTimestamp;
		this.permissions = permissions;
		this.taskLog = taskLog;
		this.taskLogFile = taskLogFile;
		this.exitCode = 0;
		this.updateStatus = false;
		this.folderFilter = "";
		this.renameFileFilter = "";
		
		this.passNew = 0;
		this.passName = 0;
		this.passDate = 0;
		this.filesXfered = 0;
		this.totalFiles = 0;
	}
	
	/**
	 * Creates an upload of the whole tree with default settings:
	 * sub-directories included, no filters, backups, staging or task log.
	 */
	public FtpPutDirTree(FTPClient ftp, String localDir, String remoteDir, 
			boolean updateStatus, String listStyle) {
		this.ftp = ftp;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		this.fileFilter = "";
		this.appendToFilename = "";
		this.subDirs = true;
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
		this.exitCode = 0;
		this.folderFilter = "";
		this.renameFileFilter = "";
	}
	
	/**
	 * Walks localDir, also recursing into sub-directories when subDirs is set, and calls update()
	 * for each entry. A failure is logged, not thrown, so the caller cannot tell an aborted walk
	 * from a finished one.
	 */
	public void startFileWalker() {
		try{
			// First instantiate a new fileWalker
			fw = new FileWalker();
			fw.addObserver(this);
			// Get ready to walk files and folders
			fw.walk(new File(localDir), new File(localDir), subDirs);
		}
		catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);		
		}
	}
		
	/**
	 * Handles one walked entry. Each filter step returns early, so the pass counters count how far
	 * the files got. Any exception is logged and only skips this file; the walk goes on.
	 */
	public void update(Observable o, Object arg) {
		boolean delSource = this.delSource;
		try {
		    if (taskStopper != null) {
		    	if (taskStopper.checkPoint() == taskStopper.SHOULD_STOP) {
		    		fw.stopWalking();
					taskStopper.setTaskStopped(true);
		    		return;
		    	}
		    }
		    
			try {
				// A dropped connection stops the whole walk, not just this file, since every later
				// upload would fail as well.
				if (ftp == null || !ftp.isConnected()) {
					fw.stopWalking();
					this.outputData("Connection closed. Stopping task");
					return;
				}
			}
			catch (Exception e) {
				this.outputData("Connection closed. Stopping task");
				fw.stopWalking();
				return;
			}
								
			// If the fileWalker says file is a directory, ignore
			File f = (File) arg;
			// totalFiles counts only regular files; directories are dropped before any counter
			// changes.
			if ( !f.isFile() ) return;
			totalFiles = totalFiles + 1;
				
			// Try and filter by folder
			File parent = f.getParentFile();
			if (parent != null) {
				if (!FilenameFilter.accept(parent.getPath(), folderFilter)) {
					return;
				}
			}
			// Counts files that passed the folder filter. With no parent the filter is skipped and
			// the file still counts.
			passFolderFilter = passFolderFilter + 1;

			
			// Try and filter the file name
			if ( !FilenameFilter.accept(f.getName(), fileFilter) ) return;
			
			// Good so far
			passName = passName + 1;

			// Setup the current file name and a parallel remote file name
			String localPath = f.getPath();
			
			// Appended filename translation
			String fileName = f.getName();
			if (renameFileFilter.length() > 0) {
				// The rename pattern is applied against fileFilter, so it depends on the same
				// pattern that matched the name.
				fileName = new RenameCode().getRenameFilename(fileName, fileFilter, renameFileFilter);
			}
			fileName = AppendFilenameCode.appendToFilename(fileName, appendToFilename);
			
			// Setup remote filename and file destination
			String remotePath = this.remoteDir+"/"+fileName;
			String targetDir = this.remoteDir;
			if (this.listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING)) {
				this.outputData(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + fileName); //$NON-NLS-1$
				// In names-only mode the path is sent bare, relative to the server's current
				// directory. With subDirs set it is rebuilt below, so this only holds for a flat
				// walk.
				remotePath = fileName;
			}
			if (subDirs) {
				// Retrieve the sub-directory and full path without filename
				String newDir = f.getParent();
				
				// relDir is the part of the parent path after localDir. For example, localDir
				// "C:\data" and parent "C:\data\a\b" give "\a\b", then "/a/b".
				int len = localDir.length();
				if (localDir.endsWith(File.separator)) len = len - 1;
				int len1 = newDir.length();
				String relDir = new String("");
				// A file sitting directly in localDir has a parent no longer than localDir, so
				// relDir stays empty and the file goes into remoteDir itself.
				if ( (len > -1) && (len < len1))
					relDir = newDir.substring(len);
				
				relDir = UtilityMethods.replaceString(relDir, File.separator, "/");
				
				// Make the remote folders
				targetDir = this.remoteDir+relDir;
				remotePath = targetDir+"/"+fileName;
				String tempDir = this.remoteDir;
				
				// makeDirectory is called for every level on every file, and its result is
				// ignored. An existing directory just gives a failed reply, and a real failure
				// only shows up later as a failed put.
				ftp.makeDirectory(tempDir);
				
				if (tempDir.endsWith("/")) tempDir = tempDir.substring(0, tempDir.length()-1);
				ArrayList dirs = UtilityMethods.getTokens(relDir, "/");
				for (int i=0; i<dirs.size(); i++) {
					if (!dirs.get(i).equals("")) {
						tempDir += "/"+dirs.get(i);
						// Collapses "//" from a root remoteDir such as "/" plus a joined segment.
						tempDir = UtilityMethods.replaceString(tempDir, "//", "/");
						ftp.makeDirectory(tempDir);
					}
				}
			}
			
			remotePath = UtilityMethods.replaceString(remotePath, "//", "/");
			Date modified = new Date();
			modified.setTime(f.lastModified());
			
			// Files outside the date window return before passDate is counted.
			if (dateBased && !new FtpUtilities_jscape().daysVerify(modified, this.dateValue, this.comparisonType, this.periodType, this.taskLogFile)) return;
			
			// File passes date test
			passDate = passDate + 1;
			
			// Check if the remote file is newer
			if (!listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING) && transferNew) {
				// Skipped when the server already holds a file at least as new. This needs a
				// parsed listing, so names-only mode cannot use it.
				if ( !new FtpUtilities().newRemFile(ftp, modified, targetDir, remotePath, this.listStyle, this.offset, this.taskLogFile) ) {
					this.outputData(remotePath + Messages.getString("FtpGetDirTree.newFileExistMsg")); //$NON-NLS-1$
					return;
				}
			}
			
			// Check if the local file has been modified
			if (taskLogFile != null && transferNewLog) {
				// With transfer-new-by-log, a file whose modified time matches the logged one is
				// not sent again.
				if ( !new FtpLogger(taskLogFile.getName()).sourceModified(localPath, modified) ) {
					this.outputData(localPath + Messages.getString("FtpPutDirTree.locFileNotModMsg")); //$NON-NLS-1$
					return;
				}
			}
			
			// We have new file to transfer
			passNew = passNew + 1;
			
			// If we are transferring a temp file and then renaming it, handle filenames
			String origPath = "";
			if (tempFile) {
				origPath = remotePath;
				// The upload goes to name plus tempExt, so readers never see a partial file under
				// the final name.
				remotePath = remotePath + tempExt;
			}

			// Allow for auto file transfer based on extenstions
			if (FtpTask.AUTO_MODE.equals(this.transferMode)) {
				ftp.setFileType(FtpUtilities.getAutoTransferMode(fileName));
			}
			
			// Now transfer the file
			boolean goodTransfer = (new FtpUtilities()).putFile(ftp, localPath, remotePath, updateStatus, f.length(), taskLogFile);
			if ( !goodTransfer ) {
				failXfers = failXfers + 1;
				if (failedFilenames.length() == 0) {
					failedFilenames.append("#"+fileName);
				}
				else {
					failedFilenames.append("^#"+fileName);
				}
				return;
			}
			
			// Check if we should do a temp file rename
			if (tempFile) {
				// Remove the existing (if any) file
				ftp.deleteFile(origPath);
				if (ftp.rename(remotePath, origPath)) {
					this.outputData(Messages.getString("FtpGetDirTree.renamedMsg") + remotePath + Messages.getString("FtpGetDirTree.toMsg") + origPath); //$NON-NLS-1$
					remotePath = origPath;
				}
				else {
					this.outputData(Messages.getString("FtpGetDirTree.failRenErrMsg") + remotePath + Messages.getString("FtpGetDirTree.toMsg") + origPath); //$NON-NLS-1$
					this.outputData(ftp.getReplyString());
					// The file stays under its temp name, so the local source is kept. It still
					// counts as transferred.
					delSource = false;
					tempFailRename = tempFailRename + 1;
				}
			}
			
			filesXfered = filesXfered + 1;

			// Log all transferred names
			if (taskLogFile != null) {
				// One CSV row per uploaded file, in a variables file named after the task log.
				CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER+File.separator+"ARRAY--"+taskLogFile.getName()+"--TransferredFiles"));
				csv.AddRow(new String[]{new File(localPath).getName(), localPath, fileName, remotePath});
			}
			
			// Check whether the remote file time should be updated (ie make it match the local modified date time)
			if (this.maintainTimestamp.equals("true")) {
				String mfmtTime = getMfmtTime(modified);
				// Send the MFMT command
				ftp.sendCommand("MFMT "+mfmtTime+" "+remotePath);
				this.outputData(ftp.getReplyString());
			}
			
			// Check whether the local file time should be updated (ie make it match the remote modified date time)
			if (this.resetTimestamp.equals("true")) {
				try {
					// Reads back the server's timestamp through the listing, and sets the local
					// file to match. A null result from getFtpFile throws here, and that is caught
					// below.
					FTPFile ftpFile = getFtpFile(targetDir, fileName);
					modified = ftpFile.getTimestamp().getTime();
					DateFormat df = DateFormat.getDateTimeInstance();
					if (f.setLastModified(modified.getTime())) {
						this.outputData(Messages.getString("FtpPutDirTree.resetLocTimestampMsg") + localPath+" : "+df.format(modified));
					}
					else {
						this.outputData(Messages.getString("FtpPutDirTree.failResetLocTimestampMsg") + localPath);
					}
				}
				catch (Exception e) {
					this.outputData(Messages.getString("FtpPutDirTree.failRemTimestampMsg") + fileName);
					Log.debug(e);
				}
			}
			
			// Check whether the file permissions should be applied
			if (this.permissions.length() == 3) {
				String command = "SITE CHMOD "+permissions+" "+remotePath;
				this.outputData(Messages.getString("FtpPutDirTree.sendSiteCommMsg") + command); //$NON-NLS-1$
				ftp.sendCommand(command);
				this.outputData(Messages.getString("FtpPutDirTree.commRepMsg") + ftp.getReplyString()); //$NON-NLS-1$
			}
			
			// Check whether transfer logging is turned on
			if (taskLogFile != null && logTransfer) {
				DateFormat df = DateFormat.getDateTimeInstance();
				StringBuffer line = new StringBuffer();
				line.append("Put|*|");
				line.append(localPath);
				line.append("|*|");
				line.append(remotePath);
				line.append("|*|");
				line.append(df.format(modified));
				line.append("|*|");
				line.append(df.format(new Date())); //Add in the current date as the transfer date
				line.append("|*|");
				// Fields are split by "|*|". modified may be the server time if it was reset
				// above.
				line.append(new Long(f.length()).toString());
				
				// Append to central log (using a common file name and not the full log file name)
				new FtpLogger(taskLogFile.getName()).appendFtpLog(line.toString());	
			}

			// Check if backup is selected and if so perform the backup 
			if (backupLocal) {	
				// Backups are flat: fileName has no sub-directory, so files with the same name
				// from different folders overwrite each other.
				String backupPath = locBackDir+File.separator+fileName;
				if (new CopyFile().copyFile(localPath, backupPath, taskLogFile)) {
					this.outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg")+backupPath); //$NON-NLS-1$
					locBackup = locBackup + 1;
				}
				else {
					this.outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg")); //$NON-NLS-1$
					// Any failure in backup, staging or rename clears delSource for this file.
					delSource = false;
					locFailBackup = locFailBackup + 1;
					if (failedLocalBackupFilenames.length() == 0) {
						failedLocalBackupFilenames.append("#"+fileName);
					}
					else {
						failedLocalBackupFilenames.append("^#"+fileName);
					}
				}
			}
			
			if (backupRemote) {		
				String backupPath = remBackDir+"/"+fileName;
				// The remote backup is a second upload from the local file, not a server-side
				// copy.
				goodTransfer = new FtpUtilities().putFile(ftp, localPath, backupPath, false, f.length(), taskLogFile);
				if (goodTransfer) {
					remBackup = remBackup + 1;
				}
				else {
					remFailBackup = remFailBackup + 1;
					delSource = false;
					if (failedRemoteBackupFilenames.length() == 0) {
						failedRemoteBackupFilenames.append("#"+fileName);
					}
					else {
						failedRemoteBackupFilenames.append("^#"+fileName);
					}
				}
			}

			if (useStaging) {		
				String stagingPath = stagingDir+"/"+fileName;
				// Staging moves the uploaded file away from its destination, so after success
				// remotePath no longer exists.
				goodTransfer = ftp.rename(remotePath, stagingPath);
				if (goodTransfer) {
					this.outputData(Messages.getString("FtpPutDirTree.stagingMsg")+stagingPath); //$NON-NLS-1$
					staged = staged + 1;
				}
				else {
					this.outputData(Messages.getString("FtpPutDirTree.stagingFailMsg")+stagingPath); //$NON-NLS-1$
					delSource = false;
					stagedFail = stagedFail + 1;
					if (failedStagingFilenames.length() == 0) {
						failedStagingFilenames.append("#"+fileName);
					}
					else {
						failedStagingFilenames.append("^#"+fileName);
					}
				}
			}
			
			// Check if we need to delete the local file
			if (delSource) {
				// The source is deleted last, once every step that still needs the local file is
				// done.
				if ( f.delete() ) {
					this.outputData(Messages.getString("FtpPutDirTree.locFileDelMsg")+localPath); //$NON-NLS-1$
					sourceDeleted = sourceDeleted + 1;
				}
				else {
					this.outputData(Messages.getString("FtpTask.failDelMsg") + localPath); //$NON-NLS-1$
					sourceFailDeleted = sourceFailDeleted + 1;
					if (failedDeleteSourceFilenames.length() == 0) {
						failedDeleteSourceFilenames.append("#"+fileName);
					}
					else {
						failedDeleteSourceFilenames.append("^#"+fileName);
					}
				}
			}
		}
		catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}
	
	/**
	 * Create the mfmtTime value from a java date value. The MFMT command requires the value in the following format:
	 * YYYYMMDDHHMMSS
	 * 
	 * @param modified
	 * @return the formatted time, or an empty string on error
	 */
	public String getMfmtTime(Date modified) {
		try {
			GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			cal.setTime(modified);
			
			String yyyy = Integer.toString(cal.get(GregorianCalendar.YEAR));
			
			// Calendar months are zero-based
			String MM = Integer.toString(cal.get(GregorianCalendar.MONTH) + 1);
			if (MM.length() == 1)
				MM = "0"+MM;
			
			String dd = Integer.toString(cal.get(GregorianCalendar.DAY_OF_MONTH));
			if (dd.length() == 1)
				dd = "0"+dd;
			
			String hh = Integer.toString(cal.get(GregorianCalendar.HOUR_OF_DAY));
			if (hh.length() == 1)
				hh = "0"+hh;
			
			String mm = Integer.toString(cal.get(GregorianCalendar.MINUTE));
			if (mm.length() == 1)
				mm = "0"+mm;
			
			String ss = Integer.toString(cal.get(GregorianCalendar.SECOND));
			if (ss.length() == 1)
				ss = "0"+ss;
			
			String mfmtTime = yyyy+MM+dd+hh+mm+ss;
			return mfmtTime;
		}
		catch (Exception e) {
			Log.debug(e);
		}
		return "";
	}
	
	public void outputData(String out) {
		try {
			Log.log(Log.out, out);
			if (taskLogFile != null) {
				Log.log(taskLogFile, out);
			}
		}
		catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Returns the listing entry in dir whose name exactly matches, or null when there is none or
	 * the listing fails.
	 */
	public FTPFile getFtpFile(String dir, String filename) {
		try {
			FtpDirectoryListParser dlp = new FtpDirectoryListParser(ftp, dir, this.listStyle);
			FTPFile [] dirContent = dlp.getFileList();
			
			for (int i=0; i<dirContent.length; i++) {
				if (dirContent[i].getName().equals(filename)) {
					return dirContent[i];
				}
			}
		}
		catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			// This method uses taskLogFile without the null check that outputData makes.
			Log.log(taskLogFile, error);
		}
		Log.log(Log.out, Messages.getString("FtpGetDirTree.noFileInfoMsg")+filename); //$NON-NLS-1$
		return null;
	}

	String line = Paths.line;

	/**
	 * @param transferMode the transferMode to set
	 */
	public final void setTransferMode(String transferMode) {
		this.transferMode = transferMode;
	}

	/**
	 * @param appendToFilename the appendToFilename to set
	 */
	public final void setAppendToFilename(String appendToFilename) {
		this.appendToFilename = appendToFilename;
	}

	/**
	 * @param backupLocal the backupLocal to set
	 */
	public final void setBackupLocal(boolean backupLocal) {
		this.backupLocal = backupLocal;
	}

	/**
	 * @param backupRemote the backupRemote to set
	 */
	public final void setBackupRemote(boolean backupRemote) {
		this.backupRemote = backupRemote;
	}
	
	/**
	 * @param comparisonType the earlier or later comparison type to set
	 */
	public final void setComparisonType(String comparisonType) {
		this.comparisonType = comparisonType;
	}
	
	/**
	 * @param dateBased the dateBased to set
	 */
	public final void setDateBased(boolean dateBased) {
		this.dateBased = dateBased;
	}

	/**
	 * @param dateValue the dateValue to set
	 */
	public final void setDateValue(String dateValue) {
		this.dateValue = dateValue;
	}

	/**
	 * @param delSource the delSource to set
	 */
	public final void setDelSource(boolean delSource) {
		this.delSource = delSource;
	}
	
	/**
	 * @param listStyle the listStyle to set
	 */
	public final void setListStyle(String listStyle) {
		this.listStyle = listStyle;
	}		

	/**
	 * @param localDir the localDir to set
	 */
	public final void setLocalDir(String localDir) {
		this.localDir = localDir;
	}

	/**
	 * @param locBackDir the locBackDir to set
	 */
	public final void setLocBackDir(String locBackDir) {
		this.locBackDir = locBackDir;
	}

	/**
	 * @param locBackup the locBackup to set
	 */
	public final void setLocBackup(int locBackup) {
		this.locBackup = locBackup;
	}

	/**
	 * @param locFailBackup the locFailBackup to set
	 */
	public final void setLocFailBackup(int locFailBackup) {
		this.locFailBackup = locFailBackup;
	}
	
	/**
	 * @param logTransfer the logTransfer to set
	 */
	public final void setLogTransfer(boolean logTransfer) {
		this.logTransfer = logTransfer;
	}

	/**
	 * @param maintainTimestamp the maintainTimestamp to set
	 */
	public final void setMaintainTimestamp(String maintainTimestamp) {
		this.maintainTimestamp = maintainTimestamp;
	}

	/**
	 * @param offset the offset to set
	 */
	public final void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * @param passDate the passDate to set
	 */
	public final void setPassDate(int passDate) {
		this.passDate = passDate;
	}

	/**
	 * @param periodType the period day or month type to set
	 */
	public final void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	/**
	 * @param remBackDir the remBackDir to set
	 */
	public final void setRemBackDir(String remBackDir) {
		this.remBackDir = remBackDir;
	}

	/**
	 * @param remoteDir the remoteDir to set
	 */
	public final void setRemoteDir(String remoteDir) {
		this.remoteDir = remoteDir;
	}

	/**
	 * @param stagingDir the stagingDir to set
	 */
	public final void setStagingDir(String stagingDir) {
		this.stagingDir = stagingDir;
	}
	
	/**
	 * @param subDirs the subDirs to set
	 */
	public final void setSubDirs(boolean subDirs) {
		this.subDirs = subDirs;
	}

	/**
	 * @param taskLog the taskLog to set
	 */
	public final void setTaskLog(boolean taskLog) {
		this.taskLog = taskLog;
	}

	/**
	 * @param taskLogFile the taskLogFile to set
	 */
	public final void setTaskLogFile(File taskLogFile) {
		this.taskLogFile = taskLogFile;
	}

	/**
	 * @param tempExt the tempExt to set
	 */
	public final void setTempExt(String tempExt) {
		this.tempExt = tempExt;
	}
	
	/**
	 * @param tempFile the tempFile to set
	 */
	public final void setTempFile(boolean tempFile) {
		this.tempFile = tempFile;
	}

	/**
	 * @param transferNew the transferNew to set
	 */
	public final void setTransferNew(boolean transferNew) {
		this.transferNew = transferNew;
	}

	/**
	 * @param transferNewLog the transferNewLog to set
	 */
	public final void setTransferNewLog(boolean transferNewLog) {
		this.transferNewLog = transferNewLog;
	}

	/**
	 * @param updateStatus the updateStatus to set
	 */
	public final void setUpdateStatus(boolean updateStatus) {
		this.updateStatus = updateStatus;
	}

	/**
	 * @param useStaging the useStaging to set
	 */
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
	 * TaskStopper makes it possible to stop the task while the files are walked.
	 */
	private TaskStopper taskStopper;
	
	public void setTaskStopper(TaskStopper taskStopper) {
		this.taskStopper = taskStopper;
	}
}
