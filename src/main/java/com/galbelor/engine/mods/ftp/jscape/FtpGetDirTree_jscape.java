package com.galbelor.engine.mods.ftp.jscape;

import com.chilkatsoft.CkFtp2;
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

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/**
 * The FtpGetDirTree class walks through the supplied remote directory and
 * downloads all matches.
 *
 */
public class FtpGetDirTree_jscape implements Observer
{
	String localDir;		//local directory
	String remoteDir;	//remote directory

	String locBackDir; //local backup directory
	String remBackDir; //remote backup directory
	String stagingDir; //staging directory

	String comparisonType;
	String periodType;
	String listStyle;
	String maintainTimestamp;
	String fileFilter; //file filter to apply to file names
	String renameFileFilter;
	String folderFilter; //filter applied to folder names
	String appendToFilename; //String to attach to end of downloaded filenames
	String appendToWhichFile;
	String dateValue;
	String tempExt;
	String transferMode;

	boolean includeSubdirs;	//flag for including subdirs
	boolean backupLocal;	//flag for backing up downloaded files locally
	boolean backupRemote;	//flag for backing up download files remotely
	boolean useStaging;	//flag for staging files after download
	boolean dateBased;	//flag for date based downloads
	boolean tempFile;	//flag for using temp file during downloads
	boolean logTransfer;	//flag for logging files transferred
	boolean delSource;	//flag for use to delete source files after operation
	boolean transferNew;	//flag for use to only transfer new files
	boolean transferNewLog;	//flag for use to only transfer newly modified remote files
	boolean taskLog;	//flag to use for task logging
	boolean updateStatus;




	CkFtp2 ftp;	//FTP session passed to class
	File taskLogFile; //file object for logging actions
	ChilkatFtpFile[] cacheDirListing;
	/**
	 * This starting name only has to differ from any real directory, so that the first lookup
	 * always fetches a listing.
	 */
	String cacheDirName = "initialInvalidDirectoryName";

	String line = Paths.line;
	int exitCode;
	int totalFiles;
	int passName,passFolderFilter=0,passDate,passNew,filesXfered,failXfers,offset,
	    locBackup,locFailBackup,remBackup,remFailBackup,
	    staged,stagedFail,sourceDeleted,sourceFailDeleted,tempFailRename;

	StringBuffer filenames100 = new StringBuffer();
	StringBuffer failedFilenames = new StringBuffer();
	StringBuffer failedLocalBackupFilenames = new StringBuffer();
	StringBuffer failedRemoteBackupFilenames = new StringBuffer();
	StringBuffer failedDeleteSourceFilenames = new StringBuffer();
	StringBuffer failedStagingFilenames = new StringBuffer();


	FileWalkerFtp_jscape fw;
	String currentLocalDir;
	private TaskStopper taskStopper;

/**
 * Constructor, sets instance data from values passed in.
 */
	FtpGetDirTree_jscape(CkFtp2 connection, String locDir,
		            String remDir, String filFilter, String appFilename,
                            boolean subDirs, boolean locBackup, String locBackupDir,
	                    boolean remBackup, String remBackupDir,
		            boolean useStaging, String stagingDir,
		            boolean tempFile, String tempExt,
	                    boolean dateBased, String compType, String dateVal, String periodType,
		            boolean logTransfer, boolean delSource,
		            boolean transferNew, int offset, boolean transferNewLog,
                            String listStyle, String maintainTimestamp, boolean taskLog, File taskLogFile)
	{
		this.ftp=connection;
		this.localDir = locDir;
		this.remoteDir = remDir;
		this.fileFilter = filFilter;
		this.appendToFilename = appFilename;
		this.includeSubdirs = subDirs;
		this.backupLocal = locBackup;
		this.locBackDir = locBackupDir;
		this.backupRemote = remBackup;
		this.remBackDir = remBackupDir;
		this.useStaging = useStaging;
		this.stagingDir = stagingDir;
		this.tempFile = tempFile;
		this.tempExt = tempExt;
		this.dateBased = dateBased;
		this.comparisonType = compType;
		this.dateValue = dateVal;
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
                this.appendToWhichFile = "Both";
		passNew = 0;
		passName = 0;
		passDate = 0;
		filesXfered = 0;
		totalFiles = 0;
	}
/**
 * Constructor that downloads the whole remote tree with default settings.
 */
	public FtpGetDirTree_jscape(CkFtp2 connection, String locDir, String remDir, boolean update, String listStyleParam)
	{
		this.ftp=connection;
		this.localDir = locDir;
		this.remoteDir = remDir;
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
		this.updateStatus = update;
		this.listStyle = listStyleParam;
                this.maintainTimestamp = "false";
		this.taskLog = false;
		this.taskLogFile = null;
		this.exitCode = 0;
                this.folderFilter = "";
                this.renameFileFilter = "";
                this.appendToWhichFile = "Both";
	}
/**
 * Walks through the remote fileset, notifying this object of each entry.
 */
	public void startFileWalker()
	{
		// Errors from the walk are logged to both the general log and the task log and not
		// rethrown. Counters keep whatever values they had reached.
		try
		{
			fw = new FileWalkerFtp_jscape();
			fw.addObserver(this);
			fw.walk(this.remoteDir,this.includeSubdirs,this.ftp,this.listStyle);
		}
		catch (Exception e)
		{
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out,error);
			Log.log(taskLogFile,error);
		}
	}
/**
 * Called by the file walker for each remote entry; manages finding
 * matches to the search criteria and downloading the matching files.
 *
 */
	@Override
	public void update(Observable o, Object arg)
	{
	// Any failure while processing an entry is logged and the method returns, so the walker goes
	// on to the next entry.
	try{

		//check if current task has been stopped
		if (taskStopper != null &&
		    taskStopper.checkPoint() == taskStopper.SHOULD_STOP)
		{
			fw.stopWalking();
			taskStopper.setTaskStopped(true);
			return;
		}

                //check status of current connection
                try
                {
                    // A missing or dropped connection stops the walk instead of failing on every
                    // remaining entry.
                    if(ftp == null || !ftp.get_IsConnected())
                    {
                        fw.stopWalking();
                        outputData("Connection closed. Stopping task");
                        return;
                    }
                }
                catch(Exception e)
                {
                    //Error with connection
                    outputData("Connection closed. Stopping task");
                    fw.stopWalking();
                    return;
                }
		boolean deleteThisSourceFile = true; //determines if source file should be deleted at end

			// The walker passes each entry as "dir,filename". Only the first comma separates the
			// directory, so a directory name containing a comma would be split in the wrong place.
			StringTokenizer st = new StringTokenizer(arg.toString(),",");
			String dir = st.nextToken();
                        dir = UtilityMethods.replaceString(dir, "//", "/");

			/*
			 * Because we are tokenizing by commas, filenames with commas in them
			 * get tokenized. This code fixes that problem
			 */
			String remoteFilename = st.nextToken();
			// Rejoin the remaining tokens so a name like "a,b.txt" comes back whole. Empty tokens
			// are dropped by StringTokenizer, so consecutive commas in a name collapse into one.
			while (st.hasMoreTokens())
			{
				remoteFilename += "," + st.nextToken();
			}
			String localFilename = remoteFilename;
			String remotePath = dir + "/" + remoteFilename;

                        remotePath = UtilityMethods.replaceString(remotePath, "//", "/");
                        String fullRemotePath = remotePath;

			// In names-only listings the reported name is used as the remote path on its own. That
			// path is what the transfer log and the data array record.
			if(listStyle.equals(FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING))
			{
				outputData(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + remoteFilename);
				remotePath = remoteFilename;
			}

			//look up file information for the remote file
			ChilkatFtpFile ftpFile = getFtpFile(dir,remoteFilename);
			// Without file info there is no timestamp or size, so the entry is skipped and nothing
			// is counted.
			if (ftpFile == null)
			{
				outputData("Failed to obtain file information object for: " + dir + "/" + remoteFilename);
				return;
			}
                        //check if operation being done on directories. if yes, then stop processing
                        if(ftpFile.isDirectory())
                        {
                            return;
                        }
			// The counters record how far each file got: totalFiles, then passFolderFilter,
			// passName, passDate and passNew. Each one counts only the files that passed the
			// earlier checks.
			totalFiles++;
			//apply folder filter
			if((dir != null) && !FilenameFilter.accept(dir,folderFilter))
			{
				return;
			}
			else
			{
				passFolderFilter++;
			}
			//apply file name filter
			if (!FilenameFilter.accept(remoteFilename,fileFilter))
			{
				return;
			}
			passName++;

                        if(renameFileFilter.length() > 0)
                        {
                            localFilename = new RenameCode().getRenameFilename(remoteFilename, fileFilter, renameFileFilter);
                        }

			//handle local filename related items
			String localPath = localDir;
			// The backup name starts equal to the local name, so backups keep the same name unless
			// an append option changes it.
			String backupFilename = localFilename;

                        if(this.includeSubdirs)
                        {
                            // The sub-tree is the part of fullRemotePath after remoteDir. For example,
                            // remoteDir "/in" (length 3) and fullRemotePath "/in/a/b.txt" give
                            // "/a/b.txt", which is then mapped to a local path under localDir.
                            int lenRemDir = remoteDir.length();
                            int lenFullRemPath = fullRemotePath.length();

                            String localSubTree = "";

                            //compute the relative tree in remote path
                            if(lenRemDir > -1 && lenRemDir < lenFullRemPath)
                            {
                                localSubTree = fullRemotePath.substring(lenRemDir);
                            }
                            localSubTree = UtilityMethods.replaceString(localSubTree, "/", File.separator);
                            localPath = localDir + File.separator + localSubTree;

                            // The "//" cleanup only collapses forward slashes. A doubled platform
                            // separator, such as one from localDir ending in a separator, is left
                            // to File to normalise.
                            localPath = UtilityMethods.replaceString(localPath, "//", "/");

                            //derive local filename from dir structure
                            File file = new File(localPath);

                            //we now have the full local path including filename. Split into path/file name
                            
                            File parentFolder = file.getParentFile();

                            if(!isWithinDirectory(localDir, parentFolder.getPath()))
                            {
                                outputData("Skipping remote file outside of local directory: " + dir + "/" + remoteFilename);
                                return;
                            }

                            //create local folder if missing
                            parentFolder.mkdirs();

                            // The local name is taken from the last segment of the remote-derived
                            // path. This overwrites any value assigned to localFilename earlier in
                            // this branch.
                            localFilename = file.getName();

                            //append filename if requested
                            if(appendToWhichFile.equals("Main"))
                            {
                                localFilename = AppendFilenameCode.appendToFilename(localFilename,appendToFilename);
                            }
                            else if(appendToWhichFile.equals("Backup"))
                            {
                                backupFilename = AppendFilenameCode.appendToFilename(localFilename,appendToFilename);
                            }
                            else if(appendToWhichFile.equals("Both"))
                            {
                                localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
                                backupFilename = localFilename;
                            }
                            localPath = parentFolder.getPath() + File.separator + localFilename;
                            
                        }
                        else
                        {
                            //append filename is requested
                            if(appendToWhichFile.equals("Main"))
                            {
                                localFilename = AppendFilenameCode.appendToFilename(localFilename,appendToFilename);
                            }
                            else if(appendToWhichFile.equals("Backup"))
                            {
                                backupFilename = AppendFilenameCode.appendToFilename(localFilename,appendToFilename);
                            }
                            else if(appendToWhichFile.equals("Both"))
                            {
                                localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
                                backupFilename = localFilename;
                            }

                            localPath += File.separator + localFilename;
                            
                        }
                        
                        //work with the absolute local path from here on
                        localPath = new File(localPath).getAbsolutePath();
                        // The remote name can contain segments such as "..". This check refuses
                        // any computed path that would resolve outside localDir.
                        if(!isWithinDirectory(localDir, localPath))
                        {
                            outputData("Skipping remote file outside of local directory: " + dir + "/" + remoteFilename);
                            return;
                        }
                        File parent = new File(localPath).getParentFile();
                        Date date = new Date(); ;

			//get file date
                        date = new Date(ftpFile.getTimestamp());

			//apply date based config
			FtpUtilities_jscape utilities = new FtpUtilities_jscape();
			if(dateBased)
			{
				if(!utilities.daysVerify(date,dateValue,comparisonType,periodType,taskLogFile))
				{
					return;
				}
			}
			// passDate is incremented even when date-based filtering is off, because every file
			// then passes that stage.
			passDate++;
			//check to transfer newer files only
			if(!listStyle.equals(FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING) && transferNew && !utilities.newLocFile(date,localPath,offset,taskLogFile))
			{
				outputData(localPath + Messages.getString("FtpGetDirTree.newFileExistMsg"));
				return;
			}

			//check to transfer remote newer files only.
			if(taskLogFile != null)
			{
				if(transferNewLog)
				{
					//use a logger class object to get the last transfer date for the source
					FtpLogger_jscape logger = new FtpLogger_jscape(taskLogFile.getName());
					if(!logger.sourceModified(remotePath,date))
					{
						outputData(remotePath + Messages.getString("FtpGetDirTree.remNotModMsg"));
						return;
					}
				}
			}
			passNew++;
			//handle temp file related items if requested
			String origName = "";
			// The extension is added only after all skip checks, so those checks always see the
			// final name. The file is downloaded under the temporary name and renamed once the
			// transfer succeeds.
			if(tempFile)
			{
				origName = localFilename;
				localFilename += tempExt;
			}



			if(transferMode.equals(FtpTask_jscape.AUTO_MODE))
			{
				// In auto mode every file is transferred as binary.
				ftp.SetTypeBinary();
			}

			//download the file
                        boolean success;

                        currentLocalDir = parent.getAbsolutePath();
                        // The remote working directory is set to the file's directory before the
                        // transfer. Later steps change it again, so each step sets the directory
                        // it needs.
                        ftp.ChangeRemoteDir(dir);
                        
			success = ftp.GetFile(
                                dir + "/" + remoteFilename, //remote file
				parent.getAbsolutePath() + File.separator + localFilename); //local file


                        //evaluate success of operation
                        if(success)
                        {
                                outputData("File downloaded: " + dir + "/" + remoteFilename + " , to: " + parent.getAbsolutePath() + File.separator + localFilename);
                        }
                        else
                        {
                                outputData(ftp.lastErrorText());
                                outputData("Failed to download: " + dir + "/" + remoteFilename + " , to: " + parent.getAbsolutePath() + File.separator + localFilename);
                                failXfers++;
                                // Failed names are joined as "#a^#b": the first one gets "#" and
                                // each later one gets "^#". The same format is used for every
                                // failure list.
                                if (failedFilenames.length() == 0)
                                     failedFilenames.append("#" + remoteFilename);
                                else
                                     failedFilenames.append("^#" + remoteFilename);
                                // A failed download stops all later steps for this file, including
                                // backups and source deletion.
                                return;
                        }
			//rename temp file at this point
			if(tempFile)
			{
				// Any existing file with the final name is deleted first, because File.renameTo
				// may not replace an existing target on every platform.
				File tmpFile = new File(parent + File.separator + localFilename);
				File orgFile = new File(parent + File.separator + origName);
				if(orgFile.exists())
				{
					orgFile.delete();
				}
				boolean tempSuccess = tmpFile.renameTo(orgFile);
				if(tempSuccess)
				{
					outputData(Messages.getString("FtpGetDirTree.renamedMsg") + tmpFile.getPath()
											+ Messages.getString("FtpGetDirTree.toMsg") + orgFile.getPath());
					// localPath is moved to the final name only when the rename succeeds.
					// Otherwise it still holds the path without the temp extension.
					localPath = parent + File.separator + origName;
				}
				else
				{
					outputData(Messages.getString("FtpGetDirTree.failRenErrMsg") + tmpFile.getPath()
											+ Messages.getString("FtpGetDirTree.toMsg") + orgFile.getPath());
					// If the rename fails, the remote source is kept. The same rule applies to
					// later backup and staging failures.
					deleteThisSourceFile = false;
					tempFailRename++;

				}
				// The name is reset to the original, so backups, staging and logging use the final
				// name rather than the temporary one.
				localFilename = origName; //reset variable to original filename if other processing is needed
			}

                        //track files transferred
                        filesXfered++;
                        // Every successful transfer is counted, but only the first 100 names are
                        // kept for reporting.
                        if(filesXfered < 101)
                        {
                            //store filename for later output
                            if(filenames100.length() == 0)
                                 filenames100.append("#" + remoteFilename);
			     else
                                 filenames100.append("^#" + remoteFilename);
                        }

			/*
			 * Add meta data to array regarding this file
			 */
			if(taskLogFile != null)
			{
				// The row order is local name, local path, remote name, remote path. The array
				// file is named after the task log file.
				CSVApi arrayCsv  = new CSVApi(new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" +  taskLogFile.getName() + "--TransferredFiles"));// arrays using file name
				String[] row = {localFilename,localPath,remoteFilename, remotePath};
				arrayCsv.AddRow(row);
			}

			//write transfer data to logger
			if(taskLogFile != null)
			{
				//log the transfer to the FTP transfer log file
				if(logTransfer) //if flag is set log transfer data
				{
					DateFormat dateFormat = DateFormat.getDateTimeInstance();
					//Get|*|remotePath|*|localPath|*|fileDate|*|transferDate|*|fileSize
					String line = "Get|*|" + remotePath + "|*|" + localPath + "|*|" +
							dateFormat.format(date) + "|*|" + dateFormat.format(new Date()) + "|*|" +
							new Long(ftpFile.getSize()).toString();
																
					new FtpLogger_jscape(taskLogFile.getName()).appendFtpLog(line);
				}
			}
                    
                        //adjust file timestamp as necessary
                        if(this.maintainTimestamp.equals("true"))
                        {
                            File localFile = new File(localPath);
                            // The local file takes the remote file's modification time.
                            localFile.setLastModified(date.getTime());
                            outputData("Reset local file timestamp: " + localPath + " to: " + date.toString());
                        }

			//if config specifies backup locally throw at backup folder
			if(backupLocal)
			{
                                // Backups are made before staging, because staging deletes the
                                // file at localPath.
                                String locBackupPath = locBackDir + File.separator + backupFilename;

				if(new CopyFile().copyFile(localPath,locBackupPath,taskLogFile))
				{
					outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg") + locBackupPath);
	                	        locBackup++;
				}
				else
				{
					outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg") + locBackupPath);
					deleteThisSourceFile = false;
					locFailBackup++;
					if (failedLocalBackupFilenames.length() == 0)
	     		                        failedLocalBackupFilenames.append("#" + localFilename);
	     		                   else
	     		                        failedLocalBackupFilenames.append("^#" + localFilename);
				}

			}

                        //if config specifies activate remote backup
                        if(backupRemote)
                        {
                                currentLocalDir = parent.getAbsolutePath();
                                // This changes the session's remote working directory. Source
                                // deletion sets it back to the file's directory before deleting.
                                ftp.ChangeRemoteDir(remBackDir);
                                // The uploaded file is read from the local download folder using
                                // the final local name, and stored remotely under the backup name.
                                success = ftp.PutFile(currentLocalDir + File.separator + localFilename,
                                    remBackDir + "/" + backupFilename);
                                if (success)
				{
					remBackup++;
					outputData("File remotely backed up to: " + remBackDir + "/" + backupFilename);
				}
				else
				{
					outputData(ftp.lastErrorText());
					outputData("Failed to remotely backup to: " + remBackDir + "/" + backupFilename);
					remFailBackup++;
					deleteThisSourceFile = false;
					if (failedRemoteBackupFilenames.length() == 0)
	     		                        failedRemoteBackupFilenames.append("#" + localFilename);
	     		                   else
	     		                        failedRemoteBackupFilenames.append("^#" + localFilename);
				}
                        }

                        //if config specifies activate staging
                        if(useStaging)
                        {
                                // Staging moves the file by copying it and then deleting the local
                                // copy. The staged file keeps the local name, not the backup name.
                                String stageLoc = stagingDir + File.separator + localFilename;
                                if(new CopyFile().copyFile(localPath,stageLoc,taskLogFile))
                                {
                                        new File(localPath).delete();
                                        outputData(Messages.getString("FtpGetDirTree.stagingMsg") + stageLoc);
                                        staged++;
                                }
                                else
                                {
                                        outputData(Messages.getString("FtpGetDirTree.stagingFailMsg") + stageLoc);
                                        deleteThisSourceFile = false;
                                        stagedFail++;
					if (failedStagingFilenames.length() == 0)
     		                                   failedStagingFilenames.append("#" + localFilename);
     		                        else
     		                                   failedStagingFilenames.append("^#" + localFilename);
                                }
                        }

			//delete remote source file if necessary
			if(delSource && deleteThisSourceFile)
			{
                                ftp.ChangeRemoteDir(dir);
				if(ftp.DeleteRemoteFile(dir + "/" + remoteFilename))
				{
					outputData(Messages.getString("FtpGetDirTree.remFileDelMsg") + dir + "/" +remoteFilename);
					sourceDeleted++;
				}
				else
				{
					outputData(ftp.lastErrorText());
					outputData(Messages.getString("FtpTask.failDelMsg") + remotePath);
					sourceFailDeleted++;
					if (failedDeleteSourceFilenames.length() == 0)
     		                                   failedDeleteSourceFilenames.append("#" + remoteFilename);
     		                        else
     		                                   failedDeleteSourceFilenames.append("^#" + remoteFilename);
				}
			}
		}catch(Exception e)
		{
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out,error);
			Log.log(taskLogFile,error);
		}
	}//end - of update method


        /**
         * This method gets remote file information for the supplied filename.
         * The update method has access to the remote dir and file names as
         * strings only, and thus the need for this method. To stop doing
         * extraneous lookups of the remote directory, a simple caching method
         * is in place. If the directory being looked up is the same as the
         * directory of the last file being looked up, return result from cache.
         *
         * @param remDirectory The directory to find the file in
         * @param fname The file to lookup info for
         * @return ChilkatFtpFile A file info object containing details about the requested file
         */
        public ChilkatFtpFile getFtpFile(String remDirectory, String fname)
        {
            // Only the listing of the most recent directory is cached. A lookup in a different
            // directory replaces it, so alternating between directories lists each one again.
            try
            {
                ChilkatFtpFile[] listing;
                //if this is the same as the last directory, use the cached listing
                if(remDirectory.equals(this.cacheDirName))
                {
                    listing = this.cacheDirListing;
                }
                else
                {
                    //get a directory listing
                    listing = (new FtpDirectoryListParser_jscape(ftp,remDirectory,listStyle)).getFileList();
                    this.cacheDirListing = listing;
                    this.cacheDirName = remDirectory;
                }
                // Names are compared exactly and case-sensitively. The first match wins, and a
                // name missing from the listing makes the method return null.
                for(int x=0; x < listing.length; x++)
                {
                    if(listing[x].getFilename().equals(fname))
                        return listing[x];
                }
            }
            catch(Exception e)
            {
                Log.debug(e);
                String error = e.getLocalizedMessage();
                outputData(error);
            }
            return null;
        }


	private static boolean isWithinDirectory(String baseDir, String path) throws IOException
	{
		// Canonical paths resolve ".." and links before comparing. A trailing separator is added
		// to the prefix, so with base "/data" a target "/data2/x" is rejected while "/data/x" is
		// accepted.
		String base = new File(baseDir + File.separator).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		// The base directory itself counts as inside.
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Messages go to the task log when one is set, and to the general log otherwise. Logging
	 * errors are only sent to the debug output.
	 */
	public void outputData(String out)
	{
		try
		{
			if(this.taskLogFile != null)
			{
				Log.log(this.taskLogFile,out);
			}
			else
			{
				Log.log(Log.out,out);
			}
		} catch(Exception e)
		{
			Log.debug(e);
		}
	}
	/**
	 * In auto mode update() switches the session to binary transfers. This must be set before the
	 * walk starts, because update() reads the mode for every file.
	 */
	public final void setTransferMode(String mode)
	{
		this.transferMode = mode;
	}
    /**
     * @param appendToFilename the appendToFilename to set
     */
    public final void setAppendToFilename(String appendToFilename)
    {
        this.appendToFilename = appendToFilename;
    }

    /**
     * @param backupLocal the backupLocal to set
     */
    public final void setBackupLocal(boolean backupLocal)
    {
        this.backupLocal = backupLocal;
    }

    /**
     * @param backupRemote the backupRemote to set
     */
    public final void setBackupRemote(boolean backupRemote)
    {
        this.backupRemote = backupRemote;
    }

    /**
     * @param comparisonType the comparisonType to set
     */
    public final void setComparisonType(String comparisonType)
    {
        this.comparisonType = comparisonType;
    }

    /**
     * @param dateBased the dateBased to set
     */
    public final void setDateBased(boolean dateBased)
    {
        this.dateBased = dateBased;
    }

    /**
     * @param dateValue the dateValue to set
     */
    public final void setDateValue(String dateValue)
    {
        this.dateValue = dateValue;
    }

    /**
     * @param delSource the delSource to set
     */
    public final void setDelSource(boolean delSource)
    {
        this.delSource = delSource;
    }

    /**
     * @param listStyle the listStyle to set
     */
    public final void setListStyle(String listStyle)
    {
        this.listStyle = listStyle;
    }

    /**
     * @param localDir the localDir to set
     */
    public final void setLocalDir(String localDir)
    {
        this.localDir = localDir;
    }

    /**
     * @param locBackDir the locBackDir to set
     */
    public final void setLocBackDir(String locBackDir)
    {
        this.locBackDir = locBackDir;
    }

    /**
     * @param locBackup the locBackup to set
     */
    public final void setLocBackup(int locBackup)
    {
        this.locBackup = locBackup;
    }

    /**
     * @param locFailBackup the locFailBackup to set
     */
    public final void setLocFailBackup(int locFailBackup)
    {
        this.locFailBackup = locFailBackup;
    }

    /**
     * @param logTransfer the logTransfer to set
     */
    public final void setLogTransfer(boolean logTransfer)
    {
        this.logTransfer = logTransfer;
    }

    /**
     * @param maintainTimestamp the maintainTimestamp to set
     */
    public final void setMaintainTimestamp(String maintainTimestamp)
    {
        this.maintainTimestamp = maintainTimestamp;
    }

    /**
     * @param offset the offset to set
     */
    public final void setOffset(int offset)
    {
        this.offset = offset;
    }

    /**
     * @param passDate the passDate to set
     */
    public final void setPassDate(int passDate)
    {
        this.passDate = passDate;
    }

    /**
     * @param periodType the periodType to set
     */
    public final void setPeriodType(String periodType)
    {
        this.periodType = periodType;
    }

    /**
     * @param remBackDir the remBackDir to set
     */
    public final void setRemBackDir(String remBackDir)
    {
        this.remBackDir = remBackDir;
    }

    /**
     * @param remoteDir the remoteDir to set
     */
    public final void setRemoteDir(String remoteDir)
    {
        this.remoteDir = remoteDir;
    }

    /**
     * @param stagingDir the stagingDir to set
     */
    public final void setStagingDir(String stagingDir)
    {
        this.stagingDir = stagingDir;
    }

    /**
     * @param subDirs set whether downloading should include subdirectories.
     */
    public final void setIncludeSubDirs(boolean subDirs)
    {
        this.includeSubdirs = subDirs;
    }

    /**
     * @param taskLog the taskLog to set
     */
    public final void setTaskLog(boolean taskLog)
    {
        this.taskLog = taskLog;
    }

    /**
     * @param taskLogFile the taskLogFile to set
     */
    public final void setTaskLogFile(File taskLogFile)
    {
        this.taskLogFile = taskLogFile;
    }

    /**
     * @param tempExt the tempExt to set
     */
    public final void setTempExt(String tempExt)
    {
        this.tempExt = tempExt;
    }

    /**
     * @param tempFile the tempFile to set
     */
    public final void setTempFile(boolean tempFile)
    {
        this.tempFile = tempFile;
    }

    /**
     * @param transferNew the transferNew to set
     */
    public final void setTransferNew(boolean transferNew)
    {
        this.transferNew = transferNew;
    }

    /**
     * @param transferNewLog the transferNewLog to set
     */
    public final void setTransferNewLog(boolean transferNewLog)
    {
        this.transferNewLog = transferNewLog;
    }

    /**
     * @param updateStatus the updateStatus to set
     */
    public final void setUpdateStatus(boolean updateStatus)
    {
        this.updateStatus = updateStatus;
    }

    /**
     * @param useStaging the useStaging to set
     */
    public final void setUseStaging(boolean useStaging)
    {
        this.useStaging = useStaging;
    }

    public void setFolderFilter(String folderFilter)
    {
        this.folderFilter = folderFilter;
    }

    public void setRenameFileFilter(String renFilter)
    {
        this.renameFileFilter = renFilter;
    }

    public void setTaskStopper(TaskStopper stopper)
    {
        this.taskStopper = stopper;
    }

    public void setAppendToWhichFile(String params)
    {
        this.appendToWhichFile = params;
    }

    public void setFileFilter(String filter)
    {
        this.fileFilter = filter;
    }
}
