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

/**
 * Walks a remote tree and downloads each reported file. Each file goes through the folder, name,
 * date and "new" filters, then the transfer, and then the optional temp rename, backups, staging
 * and source delete, in that order.
 */
public class FtpGetDirTree implements Observer
	{	
		String localDir, remoteDir, locBackDir, remBackDir, stagingDir,
			comparisonType, periodType, listStyle, maintainTimestamp,
			fileFilter, renameFileFilter, folderFilter,
			appendToFilename, dateValue, tempExt, transferMode;
		
		String line = Paths.line;
		
		boolean subDirs, backupLocal, backupRemote, useStaging, tempFile, dateBased,
			logTransfer, delSource, transferNew, transferNewLog, taskLog,
			updateStatus;
			
		FTPClient ftp;
		
		File taskLogFile;
		
		FileWalkerFtp fw;
		
		//Used to cache file listings. The FileWalker reports the files of a
		//folder one after the other, so keeping the listing of the last
		//queried directory saves repeated listings of the same folder.
		//If the directory changes on the server in-between calls while its
		//name stays the same, the cached listing will be stale.
		
		FTPFile[] cacheDirListing;
		/**
		 * No real directory has this name, so the first lookup always lists the server instead of
		 * reading the empty cache.
		 */
		String cacheDirName = "initialInvalidDirectoryName";

		//Used for stat purposes
		
		int exitCode, totalFiles, passName = 0, passFolderFilter = 0,
			passDate, passNew, filesXfered, failXfers, offset,
			sourceFailDeleted, locBackup, locFailBackup, remBackup,
			remFailBackup, staged, stagedFail, sourceDeleted, tempFailRename;

		/**
		 * Each buffer holds names as "#a^#b^#c". The first entry has no "^" in front and every
		 * later entry does.
		 */
		StringBuffer failedFilenames = new StringBuffer(),
			failedLocalBackupFilenames = new StringBuffer(),
			failedRemoteBackupFilenames = new StringBuffer(),
			failedDeleteSourceFilenames = new StringBuffer(),
			failedStagingFilenames = new StringBuffer();
        
        private TaskStopper taskStopper;

    /**
     * Runs no walk itself. transferMode is not set here, so setTransferMode must be called before
     * startFileWalker, or update fails on every file.
     */
    FtpGetDirTree(FTPClient client, String localDir, String remoteDir,
			String fileFilter, String appendToFilename,
			boolean subDirs, boolean backupLocal, String locBackDir,
			boolean backupRemote, String remBackDir, boolean useStaging, 
			String stagingDir, boolean tempFile, String tempExt, boolean dateBased,
 			String comparisonType, String dateValue, String periodType,
			boolean logTransfer, boolean delSource, boolean transferNew,
			int offset, boolean transferNewLog, String listStyle,
			String maintainTimestamp, boolean taskLog, File taskLogFile)
		{
			ftp = client;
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
		 * Creates a walker that gets a whole remote tree with default settings
		 * 
		 */
		
		public FtpGetDirTree(FTPClient client, String localDir, String remoteDir,
				boolean updateStatus, String listStyle)
		{
			ftp = client;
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
		
		public void startFileWalker()
		{
			try
			{
				fw = new FileWalkerFtp();
				fw.addObserver(this);
				// Blocks until the walk ends. update is called for each entry on this same thread.
				fw.walk(remoteDir,subDirs, ftp, listStyle);
			}
			catch(Exception e)
			{
				Log.debug(e);
				String error = e.getLocalizedMessage();
				Log.log(Log.out, error);
				Log.log(taskLogFile, error);
			}
		}
		
		/**
		 * Method that is called every time a file has been found it needs
		 * to indicate whether a file was found
		 * 
		 */
		
		public void update(Observable o, Object arg)
		{
			boolean delSource = this.delSource;
			boolean goodTransfer;
            String fileName, dir, localPath, remotePath, origPath;
			String backupPath, stagingPath;
            StringTokenizer st;
			FTPFile ftpFile;
			Date modified;
			
            try
			{
               // The stop check comes before any server call, so a stop request takes effect
               // before the next file is handled.
               if(taskStopper != null &&taskStopper.checkPoint() == taskStopper.SHOULD_STOP) {
                   fw.stopWalking();
                   taskStopper.setTaskStopped(true);
                   return;
               }
			
				try
				{
					// If the connection is gone, the walk stops instead of failing once for every
					// remaining entry.
					if(ftp == null || 
						!ftp.isConnected())
					{
						fw.stopWalking();
						outputData("Connection closed. Stopping task");
						return;
					}
				}
				catch(Exception e)
				{
					outputData("Connection closed. Stopping task");
					fw.stopWalking();
					return;
				}
				
				// The walker reports "dir,name". A file name that contains commas is rebuilt from
				// the remaining tokens. A comma inside the directory part would split the entry in
				// the wrong place.
				st = new StringTokenizer(arg.toString(), ",");
				dir = st.nextToken();
				fileName = st.nextToken();

				while(st.hasMoreTokens())
					fileName += ","+st.nextToken();
					
				remotePath = dir + "/"+ fileName;

				//Done to ensure that the file separator is ok
				remotePath = UtilityMethods.replaceString(remotePath, "//", "/");

				//If we are only querying for names, then we cannot get the file
				//using ftp paths therefore, we use the filename as the path

				if (listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING))
				{
					outputData(Messages.getString("FtpGetDirTree.nameOnlyModeMsg")+fileName);
					// This listing style gives bare names, so the name alone is what the server
					// can fetch.
					remotePath = fileName;
				}

				// Directories and entries missing from the listing also reach this point. Only
				// regular files go past the checks below, and only they are counted in totalFiles.
				ftpFile = getFtpFile(dir, fileName);

				if (ftpFile == null)
					return;
					
				//If file isn't a regular file
				
				if (!ftpFile.isFile())
					return;

				//If we reach here then we have found a file
					
				totalFiles++;

				//Apply Folder filter
				if(dir != null && !FilenameFilter.accept(dir, folderFilter))
					return;

				passFolderFilter++;

				//Apply File filter
				if(!FilenameFilter.accept(fileName, fileFilter))
					return;

				passName++;

				//Once the file has been filtered we can rename if necessary
				if (renameFileFilter.length() > 0)
					fileName = new RenameCode().getRenameFilename(fileName, fileFilter, renameFileFilter);

				localPath = localDir;
								
				/**
				 * In order to keep the sub folder structure, we need to strip
				 * the remote path from the filename and create the folder structure
				 * recursively as needed on the local side.
				 * 
				 */
				
				if(subDirs)
				{						
					// The remote root is cut from the start of remotePath. Example: remoteDir
					// "/in" and remotePath "/in/a/b.txt" give relName "/a/b.txt". If the path is
					// not longer than the root, relName stays empty.
					int len = this.remoteDir.length();	
					int len1 = remotePath.length();
					
					String relName = "";
					
					if(len > -1 && len < len1)
							relName = remotePath.substring(len);

					relName = UtilityMethods.replaceString(relName, "/", File.separator);
					
					localPath = localDir+File.separator+relName;
					
					//Done to ensure that the file separator is ok
					localPath = UtilityMethods.replaceString(localPath, "//", "/");
					
					// Remote names containing ".." could resolve outside localDir. The check runs
					// on canonical paths before any folder is created.
					if (!isInsideFolder(localDir, localPath))
					{
						outputData("Skipping file outside of local folder: " + remotePath);
						return;
					}
					
					File child = new File(localPath);
					
					File parent = child.getParentFile();
					// Creates the local copy of the remote sub-folder chain before the download
					// writes into it.
					parent.mkdirs();
					
					fileName = child.getName();

					fileName = AppendFilenameCode.appendToFilename(fileName, appendToFilename);
					localPath = parent.getPath()+File.separator+fileName;
				}
				else
				{
					fileName = AppendFilenameCode.appendToFilename(fileName, appendToFilename);

					localPath = localPath+File.separator+fileName;
				}

				// Checked again because the appended text could still move the path outside
				// localDir.
				if (!isInsideFolder(localDir, localPath))
				{
					outputData("Skipping file outside of local folder: " + remotePath);
					return;
				}

				Date now = new Date();
				modified = now;

				// This overwrites the "now" default. A listing entry with no timestamp throws
				// here, and the file is skipped through the outer catch.
				modified = ftpFile.getTimestamp().getTime();
									
				//Apply date filter
				if(dateBased && ! new FtpUtilities_jscape().daysVerify(modified, dateValue,
					comparisonType, periodType, taskLogFile))
					return;

				passDate++;

				//Apply the transfer new feature which checks whether the source
				//file has the same timestamp as the destination as long as the
				//listStyle being used isn't the names listing. The names only list
				//setting forces a get and overwrite if the file already exists.

				if (!listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING)
					&& transferNew && !new FtpUtilities().newLocFile(modified,
					localPath, offset, taskLogFile))
				{
					outputData(localPath+Messages.getString("FtpGetDirTree.newFileExistMsg"));
					return;
				}
					
				//Skip remote files the ftp logger reports as not modified

				if (taskLogFile != null && transferNewLog && ! new FtpLogger(taskLogFile.getName()).
				sourceModified(remotePath, modified))
				{
					outputData(remotePath+Messages.getString("FtpGetDirTree.remNotModMsg"));
					return;
				}
				
				// Counts files that passed every filter, before any transfer is tried.
				passNew++;

				
				//If we are using temp files, then we must rename the 
				//local path since all features must act on the same filename

				origPath = "";
				if(tempFile)
				{
					origPath = localPath;
					// Every later step (transfer, rename, backups) works on this same path, so
					// they all stay in step.
					localPath += tempExt;
				}
				
                // Auto mode picks ASCII or binary from the final local name, after rename and
                // append. It is set again for every file.
                if (transferMode.equals(FtpTask.AUTO_MODE))
                    ftp.setFileType(FtpUtilities.getAutoTransferMode(fileName));
				
				goodTransfer = new FtpUtilities().getFile(ftp, localPath, remotePath,
					updateStatus, ftpFile.getSize(), taskLogFile);
				
				if(!goodTransfer)
				{
					failXfers++;

					// A failed download skips the rename, backups, staging and delete steps for
					// this file.
					if (failedFilenames.length() == 0)
						failedFilenames.append("#"+fileName);
					else
						failedFilenames.append("^#"+fileName);

					return;
				}

				//Rename as part of feature

				if(tempFile)
				{
					File tmp = new File(localPath);
					File org = new File(origPath);

					//Remove an existing target so that the rename can succeed
					
					if(org.exists())
						org.delete();

					boolean good = tmp.renameTo(new File(origPath));					
					
					if(!good)
					{
						outputData(Messages.getString("FtpGetDirTree.failRenErrMsg")+localPath+
							Messages.getString("FtpGetDirTree.toMsg")+origPath);
						delSource = false;
						tempFailRename++;
					}
					else
					{
						outputData(Messages.getString("FtpGetDirTree.renamedMsg")+localPath+
							Messages.getString("FtpGetDirTree.toMsg")+origPath);						
						localPath = origPath;
					}
				}
				
				//Count the transfer and record the local path written to

				filesXfered++;

                // One row is added per downloaded file: local name, local path, name after rename
                // and append, and remote path.
                if (taskLogFile != null)
                {
                    CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER+File.separator+
                                "ARRAY--"+taskLogFile.getName()+"--TransferredFiles"));
                    csv.AddRow(new String[] { new File(localPath).getName(), localPath, fileName,
                                              remotePath });
                }

                if (taskLogFile != null && logTransfer)
				{
					DateFormat df = DateFormat.getDateTimeInstance();
					
					//Build log entry and write to the folder associated with
					//the file

					String line = "Get|*|" + remotePath + "|*|" + localPath +
						"|*|" + df.format(modified) + "|*|" + df.format(new Date())
						+ "|*|"	+ new Long(ftpFile.getSize()).toString();

					new FtpLogger(taskLogFile.getName()).appendFtpLog(line);
				}

				//Maintain timestamp if so indicated
					
				if (maintainTimestamp.equals("true"))
				{
					File f = new File(localPath);
					// Runs after the temp rename, so the final file gets the stamp and the rename
					// cannot lose it.
					f.setLastModified(modified.getTime());
				}
					
				//Do backup of files as part of feature
					
				if (backupLocal)
				{
					// Backups and staging use only the final name. Files with the same name in
					// different sub-folders overwrite each other there.
					backupPath = locBackDir+File.separator+fileName;
						
						if(new CopyFile().copyFile(localPath,backupPath, taskLogFile))
						{
							outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg")+backupPath);
							locBackup++;
						}
						else
						{
							outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg"));
							delSource = false;
							locFailBackup++;

							if (failedLocalBackupFilenames.length() == 0)
								failedLocalBackupFilenames.append("#"+fileName);
							else
								failedLocalBackupFilenames.append("^#"+fileName);
						}
				}

				//Upload the local copy to the remote backup folder

				if (backupRemote)
				{
					backupPath = remBackDir+"/"+fileName;
						
					// Uploads the downloaded local copy. It runs before staging, which may delete
					// that local copy.
					goodTransfer = new FtpUtilities().putFile(ftp,
						localPath, backupPath, false, new File(localPath).length(),
						null);
					
					if(goodTransfer)
						remBackup++;						
					else
					{
						remFailBackup++;
						delSource = false;

						if (failedRemoteBackupFilenames.length() == 0)
							failedRemoteBackupFilenames.append("#"+fileName);
						else
							failedRemoteBackupFilenames.append("^#"+fileName);
					}
				}

				if (useStaging)
				{
					stagingPath = stagingDir+File.separator+fileName;
						
					if (new CopyFile().copyFile(localPath, stagingPath, taskLogFile))
					{
						// Staging moves the file. The copy in localDir is removed once the staging
						// copy exists.
						new File(localPath).delete();
						outputData(Messages.getString("FtpGetDirTree.stagingMsg")+stagingPath);
						staged++;
					}
					else
					{
						outputData(Messages.getString("FtpGetDirTree.stagingFailMsg")+stagingPath);
						delSource = false;
						stagedFail++;			

						if (failedStagingFilenames.length() == 0)
							failedStagingFilenames.append("#"+fileName);
						else
							failedStagingFilenames.append("^#"+fileName);
					}
				}

				// Reached only if every enabled backup, staging and rename step succeeded for this
				// file.
				if (delSource)
					{
						if (ftp.deleteFile(remotePath))
						{
							outputData(Messages.getString("FtpGetDirTree.remFileDelMsg")+
								remotePath);
							sourceDeleted++;
						}
						else
						{
							outputData(Messages.getString("FtpTask.failDelMsg")+
								remotePath);
							sourceFailDeleted++;

							if (failedDeleteSourceFilenames.length() == 0)
								failedDeleteSourceFilenames.append("#"+fileName);
							else
								failedDeleteSourceFilenames.append("^#"+fileName);
						}
					}
							
			}
			catch(Exception e)
			{
				Log.debug(e);
				String error = e.getLocalizedMessage();
				Log.log(Log.out, error);
				Log.log(taskLogFile, error);
			}
		}
		
		/** Returns whether path resolves to a location within baseDir.
		 *
		 */

		private static boolean isInsideFolder(String baseDir, String path) throws IOException
		{
			// Both sides are canonicalised, so ".." segments and links are resolved before the
			// comparison.
			String base = new File(baseDir + File.separator).getCanonicalPath();
			String target = new File(path).getCanonicalPath();

			if (target.equals(base))
				return true;

			// Comparing with a trailing separator keeps "/data/in2" from counting as inside
			// "/data/in".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}

		/** Helper method that looks up the listing entry of a remote file,
		 * reusing the listing of the last queried directory.
		 *
		 */
		 
		public FTPFile getFtpFile(String dir,  String filename)
		{
			try
			{
				FTPFile[] dirContent;

				// update is called for files one folder at a time, so caching only the last listed
				// folder avoids one listing per file.
				if (dir.equals(cacheDirName))
					dirContent = cacheDirListing;
				else
				{
					dirContent = new FtpDirectoryListParser(ftp, dir, listStyle).getFileList();
					cacheDirListing = dirContent;
					cacheDirName = dir;
				}

				for (int i = 0; i < dirContent.length; i++)
				{					
					if (dirContent[i].getName().equals(filename))
						return dirContent[i];
				}
			}
			catch(Exception e)
			{	
				Log.debug(e);
				String error = e.getLocalizedMessage();
				
				Log.log(Log.out, error);
				Log.log(taskLogFile, error);
			}
			
			// Also reached when the listing fails or has no match. A null result makes the caller
			// skip the file.
			Log.log(Log.out, Messages.getString("FtpGetDirTree.noFileInfoMsg")
				+filename);

			return null;
		}		
		
		

		/**
		 * Log failures are swallowed, so a bad task log file never stops a transfer.
		 */
		public void outputData(String out)
		{
			try
			{
				Log.log(Log.out, out);

				if (taskLogFile != null)
					Log.log(taskLogFile, out);
			}
			catch(Exception e)
			{
				Log.debug(e);
			}
		}
		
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
		 * @param comparisonType the comparisonType to set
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
		 * @param periodType the periodType to set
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

		/**
		* @param folderFilter the folderFilter to set
		*/

		public void setFolderFilter(String folderFilter)
		{
			this.folderFilter = folderFilter;
		}

		/**
		* @param renameFileFilter the renameFileFilter to set
		*/

		public void setRenameFileFilter(String renameFileFilter) 
		{
			this.renameFileFilter = renameFileFilter;
		}

        public void setTaskStopper(TaskStopper stopper) 
        {
            taskStopper = stopper;
        }
	}
