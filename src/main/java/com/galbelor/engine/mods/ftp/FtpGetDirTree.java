/*
 * Downloads files from a remote FTP directory tree into a local directory, handling one file per
 * walker notification. startFileWalker registers this object with a FileWalkerFtp, and each
 * notification reaches update as a "dir,name" string. update looks up the file's FTPFile details
 * through getFtpFile, which caches one directory listing at a time. It then applies the folder,
 * name, date and newness filters, builds a local path kept inside localDir, and downloads the
 * file. After that it optionally renames a temp file, writes a log entry, restores the timestamp,
 * backs up locally and remotely, stages the file and deletes the remote source. Counters and
 * failure lists add up across all calls, and setTransferMode must be called before walking because
 * update calls equals on transferMode.
 */
package com.galbelor.engine.mods.ftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyDirTree;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.ftp.commons.FtpLogger;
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

public class FtpGetDirTree implements Observer 
{

    String localDir, remoteDir, locBackDir, remBackDir, stagingDir;
    String comparisonType, periodType, listStyle, maintainTimestamp;
    String fileFilter, renameFileFilter, folderFilter, appendToFilename;
    String dateValue, tempExt, transferMode;
    boolean subDirs, backupLocal, backupRemote, useStaging, dateBased,
            tempFile, logTransfer, delSource, transferNew, transferNewLog, taskLog,
            updateStatus;
    FTPClient ftp;
    File taskLogFile;
    /**
     * cacheDirListing and cacheDirName hold the most recent directory listing and its directory.
     * The starting name means the first lookup lists its directory unless dir is that exact
     * string.
     */
    FTPFile [] cacheDirListing;
	String cacheDirName = "initialInvalidDirectoryName";

    String line = Paths.line;
    int exitCode;
    /**
     * Running counters for the whole walk; update only ever increments them, so each one is a
     * total across every file notified.
     */
    int totalFiles, passName, passFolderFilter = 0, passDate, passNew, filesXfered, failXfers,
        offset, locBackup, locFailBackup, remBackup, remFailBackup,
        staged, stagedFail, sourceDeleted, sourceFailDeleted, tempFailRename;
    /**
     * Each list holds failed file names in the form "#a.txt^#b.txt", where "^" separates entries
     * after the first.
     */
    StringBuffer failedFilenames = new StringBuffer(),
                 failedLocalBackupFilenames = new StringBuffer(),
                 failedRemoteBackupFilenames = new StringBuffer(),
                 failedDeleteSourceFilenames = new StringBuffer(),
                 failedStagingFilenames = new StringBuffer();


    /**
     * Takes the full set of options and zeroes the filter counters. folderFilter and
     * renameFileFilter start empty, and transferMode must still be set separately.
     */
    FtpGetDirTree(FTPClient ftp, String localDir, String remoteDir, String fileFilter,
                  String appendToFilename, boolean subDirs, boolean backupLocal, 
                  String locBackDir, boolean backupRemote, String remBackDir, 
                  boolean useStaging, String stagingDir, boolean tempFile, 
                  String tempExt, boolean dateBased, String comparisonType, 
                  String dateValue, String periodType, boolean logTransfer, 
                  boolean delSource, boolean transferNew, int offset,
                  boolean transferNewLog, String listStyle, String maintainTimestamp,
                  boolean taskLog, File taskLogFile)
    {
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
	 * Uses defaults: recurse into subdirectories, skip files whose local copy is not older, and do
	 * no backup, staging, temp file or source delete. logTransfer is true but taskLogFile is null,
	 * so update skips the transfer log entry.
	 */
	public FtpGetDirTree(FTPClient ftp, String localDir, String remoteDir, 
	                     boolean updateStatus, String listStyle)
	{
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
		this.offset = 0;
		this.transferNewLog = false;
		this.updateStatus = updateStatus;
		this.listStyle = listStyle;
		this.maintainTimestamp = "false";
		this.taskLog = false;
		this.taskLogFile = null;
		this.exitCode = 0;
		this.folderFilter = "";
		this.renameFileFilter = "";
	}

    /**
     * Any exception thrown out of the walk is logged to Log.out and to the task log file.
     */
    public void startFileWalker() {
        try {
            FileWalkerFtp fw = new FileWalkerFtp();
            fw.addObserver(this);
            fw.walk(remoteDir, subDirs, ftp, listStyle);
        }
        catch (Exception e) {
			Log.debug(e);
            String error = e.getLocalizedMessage();
            Log.log(Log.out, error);
            Log.log(taskLogFile, error);
        }
    }

    public void update(Observable o, Object arg) 
    {
        try {
			//arg holds the parent dir and the file name, separated by a comma
			StringTokenizer st = new StringTokenizer(arg.toString(), ",");
            // The parent directory and the file name are the first two comma-separated tokens.
            String dir = st.nextToken();
            String fileName = st.nextToken();
            // A local copy of delSource, so a failed rename, backup or staging step keeps this one
            // file's remote source without changing the setting for later files.
            boolean delSource = this.delSource;

            String remotePath = dir + "/" + fileName;
			// Collapses a doubled slash; for example, dir "/" and name "a.txt" give "//a.txt",
			// which becomes "/a.txt".
			remotePath = UtilityMethods.replaceString(remotePath, "//", "/");
			// The full path is kept for the relative-path calculation below, because remotePath
			// may be shortened to the bare name.
			String fullRemotePath = remotePath;

			// In names-only mode the download and delete use the bare name, so they depend on the
			// server's working directory being dir, as set by the listing in getFtpFile.
			if (listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING)) {
				outputData(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + fileName);
				remotePath = fileName;
			}
            // Null when the listing failed or has no entry with this exact name.
            FTPFile ftpFile = getFtpFile(dir, fileName);
            
            //no file information could be retrieved
            if (ftpFile == null) {
            	return;
            }
			// Directories and other non-file entries return before totalFiles is counted.
			if (ftpFile.isFile() == false) //directory or non-file object return
				return;
			totalFiles++; //total files found

			if (dir != null) {
				// The folder filter is tested against the parent directory path, not the file
				// name.
				if (!FilenameFilter.accept(dir, folderFilter)) {
					return;                   		
				}
			}
			passFolderFilter++;
			
			if (!FilenameFilter.accept(fileName, fileFilter)) {
					return;                   		
            	}
				passName++; //passed file filter

				//apply the rename filter to the file name
				if (renameFileFilter.length() > 0) {
					// The rename pattern is applied with fileFilter as the matching pattern.
					fileName = new RenameCode().getRenameFilename(fileName, fileFilter, renameFileFilter);
				}

            String localPath = localDir;
			if (subDirs) {
        		int len = remoteDir.length();
        		int len1 = fullRemotePath.length();
        		String relName = "";
                // relName is the full remote path with the remoteDir prefix removed. For example,
                // remoteDir "/pub" and full path "/pub/x/a.txt" give "/x/a.txt".
                if (len > -1 && len < len1) {
                   	relName = fullRemotePath.substring(len);
                }
				// The remote relative path is mirrored under localDir using the local separator;
				// for example, "/x/a.txt" becomes localDir + "/x/a.txt".
				relName = UtilityMethods.replaceString(relName, "/", File.separator);
                localPath = localDir + File.separator + relName;
				localPath = UtilityMethods.replaceString(localPath, "//", "/");
               	// Canonical resolution turns ".." segments into real locations, so a relative name
               	// that climbs out of localDir is counted as a failed transfer instead of being
               	// written.
               	if (!isWithin(localDir, localPath)) {
               		recordFailedTransfer(fileName);
               		return;
               	}
               	File child = new File(localPath);
               	File parent = child.getParentFile();
               	// Creates the matching local subdirectory before the download.
               	parent.mkdirs();
        		// Without a rename, the name is taken from the last element of the mirrored path,
        		// which matches the remote name.
        		if (renameFileFilter.length() == 0)
        			fileName = child.getName();
            	fileName = AppendFilenameCode.appendToFilename(fileName, appendToFilename);
               	localPath = parent.getPath() + File.separator + fileName;
			}
			else {
				// Without subdirectories, every file lands directly in localDir.
				fileName = AppendFilenameCode.appendToFilename(fileName, appendToFilename);
				localPath = localPath + File.separator + fileName;
			}
			// A second check covers the flat layout and any text appended to the name.
			if (!isWithin(localDir, localPath)) {
				recordFailedTransfer(fileName);
				return;
			}

			Date modified = new Date();
			// In names-only mode this timestamp is the time the listing was built, not the remote
			// file's real time.
			modified = ftpFile.getTimestamp().getTime();
            if (dateBased) {
            	// Returns without counting when the date rule rejects the file.
            	if (new FtpUtilities().daysVerify(modified, dateValue, comparisonType, periodType) == false) {
  					return;
            	}
			}
			passDate++; //passed date days filter
			
			//skip files whose local copy is not older than the remote file
            if (listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING) == false) { 
            	// The newness check is skipped in names-only mode because the listing timestamps
            	// are placeholders there.
            	if (transferNew) {
					if (!new FtpUtilities().newLocFile(modified, localPath, offset, taskLogFile)) {
						outputData(localPath + Messages.getString("FtpGetDirTree.newFileExistMsg"));
						return;
					}
				}
            }
            	
            if (taskLogFile != null && transferNewLog) {
				// Compares the remote path's modification time with what the task log recorded,
				// and skips the file if it is unchanged.
				if (new FtpLogger(taskLogFile.getName()).sourceModified(remotePath, modified) == false) { 
						outputData(remotePath + Messages.getString("FtpGetDirTree.remNotModMsg"));
						return;                   		
                }
            }
			passNew++; //passed get new filter
			String origPath = "";
			if (tempFile) {
					origPath = localPath;
                	// Downloads under a temporary name; for example, "a.txt" with tempExt ".tmp"
                	// goes to "a.txt.tmp".
                	localPath = localPath + tempExt;
                }
                
                if (transferMode.equals(FtpTask.AUTO_MODE)) {
                    // Picks ASCII or binary per file name when the task uses automatic mode.
                    ftp.setFileType(FtpUtilities.getAutoTransferMode(fileName));
                }
                
               	// The listed size is passed along for status updates.
               	boolean goodTransfer = new FtpUtilities().getFile(ftp, localPath, remotePath, updateStatus, ftpFile.getSize(), taskLogFile);
                if (!goodTransfer) {
					failXfers++;
					if (failedFilenames.length() == 0) {
						failedFilenames.append("#" + fileName);
					}
					else {
						failedFilenames.append("^#" + fileName);
					}
					return;
				}
				if (tempFile) {
					File tmp = new File(localPath);
					File org = new File(origPath);
					// Any existing target is deleted first, so renameTo does not run into an
					// existing file.
					if (org.exists()) {
						org.delete();
					}
					if (tmp.renameTo(new File(origPath))) {
						outputData(Messages.getString("FtpGetDirTree.renamedMsg")
										 + localPath + Messages.getString("FtpGetDirTree.toMsg") 
										 + origPath);
						localPath = origPath;
					}
					else {
						outputData(Messages.getString("FtpGetDirTree.failRenErrMsg")
										 + localPath + Messages.getString("FtpGetDirTree.toMsg") 
										 + origPath);
						// The file is still under its temporary name, so the remote source is
						// kept.
						delSource = false;
						tempFailRename++;
					}
				}
                // Counted even when the temp rename failed, because the bytes were still received.
                filesXfered++;
                //Log final transfer to log file
                if (taskLogFile != null && logTransfer) 
				{
						DateFormat df = DateFormat.getDateTimeInstance();
						//Get|*|srcPath|*|dstPath|*|srcDate|*|EntryDate|*|sizebytes
						String line = "Get" + "|*|" + remotePath + 
									  "|*|" + localPath + 
									  "|*|" + df.format(modified) + 
									  "|*|" + df.format(new Date()) + 
									  "|*|" + new Long(ftpFile.getSize()).toString();	
								
						// The log file is opened by name only, through FtpLogger.
						new FtpLogger(taskLogFile.getName()).appendFtpLog(line);
                }
                
               // Only the exact string "true" restores the remote modification time onto the local
               // file.
               if (maintainTimestamp.equals("true")) {
               		File f = new File(localPath);
               		//keep the remote file's modification time
               		f.setLastModified(modified.getTime());
               }
           
               if (backupLocal) 
			   {
                        // Backups use only the file name, so files with the same name in different
                        // subdirectories share one backup path and the later one overwrites the
                        // earlier.
                        String backupPath = locBackDir + File.separator + fileName;
						
						if (isWithin(locBackDir, backupPath) && new CopyFile().copyFile(localPath, backupPath)) {
                            outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg") + backupPath);
							locBackup++;
						}
						else {
						    outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg"));
							delSource = false;
  							locFailBackup++;
							if (failedLocalBackupFilenames.length() == 0) {
								failedLocalBackupFilenames.append("#" + fileName);
							}
							else {
								failedLocalBackupFilenames.append("^#" + fileName);
							}
						}
                }
                
                if (backupRemote) 
				{
                        String backupPath = remBackDir + "/" + fileName;

                        // Uploads the downloaded local copy to the remote backup directory, with
                        // no status updates and no log file.
                        goodTransfer = new FtpUtilities().putFile(ftp, localPath, backupPath, false, new File(localPath).length(), null);
                        if (goodTransfer) {
  						    remBackup++;
						}
						else {
                            remFailBackup++;
                            delSource = false;
							if (failedRemoteBackupFilenames.length() == 0) {
								failedRemoteBackupFilenames.append("#" + fileName);
							}
							else {
								failedRemoteBackupFilenames.append("^#" + fileName);
							}
						}
                }

				// Staging runs after both backups because it removes the local file once the copy
				// succeeds.
				if (useStaging) 
				{
					String stagingPath = stagingDir + File.separator + fileName;
                	if (isWithin(stagingDir, stagingPath) && new CopyFile().copyFile(localPath, stagingPath)) {
                		// After a successful copy the local download is deleted, so the file
                		// remains only in stagingDir.
                		new File(localPath).delete();
						outputData(Messages.getString("FtpGetDirTree.stagingMsg") + stagingPath);
						staged++;
					}
					else {
						outputData(Messages.getString("FtpGetDirTree.stagingFailMsg") + stagingPath);
						delSource = false;
						stagedFail++;
						if (failedStagingFilenames.length() == 0) {
							failedStagingFilenames.append("#" + fileName);
						}
						else {
							failedStagingFilenames.append("^#" + fileName);
						}
					}
            }

			// The remote source is deleted only if no earlier step for this file turned delSource
			// off.
			if (delSource) 
			{
                    // In names-only mode remotePath is the bare name, so the delete acts on the
                    // current remote working directory.
                    if (ftp.deleteFile(remotePath)) {
                        outputData(Messages.getString("FtpGetDirTree.remFileDelMsg") + remotePath);
                        sourceDeleted++;
                    }
                    else {
						outputData(Messages.getString("FtpTask.failDelMsg") + remotePath);
                        sourceFailDeleted++;
						if (failedDeleteSourceFilenames.length() == 0) {
							failedDeleteSourceFilenames.append("#" + fileName);
						}
						else {
							failedDeleteSourceFilenames.append("^#" + fileName);
						}
					}
			}
  		}
  		catch (Exception e) {
			// Any exception ends processing of this file only, and it is logged rather than passed
			// back to the walker.
			Log.debug(e);
            String error = e.getLocalizedMessage();
            Log.log(Log.out, error);
            Log.log(taskLogFile, error);
  		}
    }//end of update()

    /**
     * Tells whether path resolves to a location below baseDir. The separator is added so that
     * "/data/out" does not accept "/data/outside/a.txt", and baseDir itself does not count as
     * within.
     */
    private static boolean isWithin(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.startsWith(base);
    }

    /**
     * Counts a rejected path as a failed transfer and adds its name to the same list the download
     * failures use.
     */
    private void recordFailedTransfer(String fileName) {
        failXfers++;
        if (failedFilenames.length() == 0) {
            failedFilenames.append("#" + fileName);
        }
        else {
            failedFilenames.append("^#" + fileName);
        }
    }

    
	/**
	 * Caches one listing and reuses it while consecutive files come from the same directory, then
	 * finds the entry by exact name in a linear scan. If the listing is null, the loop throws, the
	 * exception is logged, and the method falls through to the no-info message and returns null.
	 */
	public FTPFile getFtpFile(String dir, String filename)
	{
		try {
			FTPFile[] dirContent = null;
			if (dir.equals(cacheDirName)) {
				dirContent = cacheDirListing;
			}
			else {
				FtpDirectoryListParser dp = new FtpDirectoryListParser(ftp, dir, listStyle);
    			dirContent = dp.getFileList();
   				cacheDirListing = dirContent;
				cacheDirName = dir;
			}
   			for (int i = 0; i < dirContent.length; i++) {
            	if (dirContent[i].getName().equals(filename)) {
                	return dirContent[i];
                }
            }
		}
  		catch (Exception e) {
			Log.debug(e);
            String error = e.getLocalizedMessage();
            Log.log(Log.out, error);
            Log.log(taskLogFile, error);
  		}
        Log.log(Log.out, Messages.getString("FtpGetDirTree.noFileInfoMsg") + filename);
        return null;
	}

	/**
	 * Writes to Log.out, and also to the task log file when one is set.
	 */
	public void outputData(String out)
	{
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
	 * Must be called before the walk, since update compares this value with the automatic mode for
	 * every file.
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
	 * These setters overwrite running counters, so a call made during the walk changes the totals
	 * reported afterwards.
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
	
	public final void setSubDirs(boolean subDirs) {
		this.subDirs = subDirs;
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
	
	public final void setUpdateStatus(boolean updateStatus) {
		this.updateStatus = updateStatus;
	}

	public final void setUseStaging(boolean useStaging) {
		this.useStaging = useStaging;
	}

	/**
	 * Pattern applied to each file's parent directory path in update; the empty default is set by
	 * both constructors.
	 */
	public void setFolderFilter(String folderFilter) {
		this.folderFilter = folderFilter;
	}

	/**
	 * A non-empty pattern turns on renaming and stops the name from being taken from the mirrored
	 * path.
	 */
	public void setRenameFileFilter(String renameFileFilter) {
		this.renameFileFilter = renameFileFilter;
	}

} // end of FtpGetDirTree class
