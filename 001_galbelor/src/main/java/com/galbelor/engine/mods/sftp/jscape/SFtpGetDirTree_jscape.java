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
 * This class copies files from a SFTP server to a local directory, based on 
 * setting passed in from the calling method.
 */
public class SFtpGetDirTree_jscape implements Observer
{
	// directory on the local disk
	String localDir;
	// directory on the SFTP server
	String remoteDir;
	// local backup directory
	String locBackDir;
	// remote backup directory
	String remBackDir;
	// local staging directory
	String stagingDir;
	// type of date comparison
	String comparisonType;
	// the period of time to compare dates
	String periodType;
	// if the timestamp of the file on the SFTP server must be equal on the local disk after download
	String maintainTimestamp;
	// the file filter
	String fileFilter;
	// the folder filter
	String folderFilter;
	// the rename files filter
	String renameFileFilter;
	// the date value to compare the file's timestamp against
	String dateValue;
	// temporary extension for files during download; the extension is renamed to the original extension at end of download
	String tempExt;
	// append filename code to the file
	String appendToFilename;
	// FTP transfer mode
	String transferMode;
	// flag to download subdirectories at the remote file path
	boolean subDirs;
	// flag to backup files to local disk after download
	boolean backupLocal;
	// flag to backup files to remote file path
	boolean backupRemote;
	// flag to stage the files after download
	boolean useStaging;
	// flag to only download files whose timestamp meets the date criteria
	boolean dateBased;
	// flag to download file with temporary extension initially; the extension is renamed to the original extension after the file download
	boolean tempFile;
	// flag to include the transfer in the audit report
	boolean logTransfer;
	// flag to delete the source files after download
	boolean delSource;
	// flag to only download new remote files
	boolean transferNew;
	// flag to only download remote files modified since their last logged transfer
	boolean transferNewLog;
	// flag if the product level taskLog is to be used
	boolean taskLog;
	// the FileTransfer object
	FileTransfer fileTransfer;
	// the product level taskLog file
	File taskLogFile;

	// directory listing for cashing
	FileTransferRemoteFile[] cacheDirListing;
	// directory name corresponding with cashed directory
	String cacheDirName = "initialInvalidDirectoryName";

	// the os specific line separator
	String line = Paths.line;
	// the exit code for this class
	int exitCode;
	// the total number of files found
	int totalFiles;
	// number of files that passed the name filter
	int passName;
	// number of files that passed the folder filter
	int passFolderFilter = 0;
	// number of files that passed the date filter
	int passDate;
	// number of files that passed the new file checks
	int passNew;
	// number of files transferred
	int filesXfered;
	// number of files that failed to transfer
	int failXfers;
	// offset amount to add or subtract
	int offset;
	// number of successful backups of local file copies
	int locBackup;
	// number of failed backup of local file copies
	int locFailBackup;
	// number of successful remote backups 
	int remBackup;
	// number of failed remote backups
	int remFailBackup;
	// number of successful staging of local file copies
	int staged;
	// number of failed staging of local file copies
	int stagedFail;
	// number of successful deletion of source file
	int sourceDeleted;
	// number of failed deletion of source file
	int sourceFailDeleted;
	// number of failed renames of temporary files
	int tempFailRename;

	// string buffer to store the filenames of failed downloads
	StringBuffer failedFilenames = new StringBuffer();
	// string buffer to store the filenames of files with failed backup attempts
	StringBuffer failedLocalBackupFilenames = new StringBuffer();
	// string buffer to store the filenames of files with failed backup on the remote SFTP server
	StringBuffer failedRemoteBackupFilenames = new StringBuffer();
	// string buffer to store the filenames of failed deletion of sources 
	StringBuffer failedDeleteSourceFilenames = new StringBuffer();
	// string buffer to store the filenames of failed staging of local file copies
	StringBuffer failedStagingFilenames = new StringBuffer();
	
	// SFTP Walker  object that walks the remote filesystem
	SFtpFileWalker_jscape fw;
	// the task stopper object 
	private TaskStopper taskStopper;
	
	/**
	 * SFtpGetDirTree constructor. The class values are set
	 * based on parameters passed in.
	 *
	 * @param astFileTransfer the initialized FileTransfer connection object
	 * @param localDir directory on the local disk to where the remote files are downloaded
	 * @param remoteDir directory on the SFTP server
	 * @param fileFilter the file filter
	 * @param appendFilename append filename code to the file
	 * @param subDirs flag to download subdirectories at the remote file path
	 * @param backupLocal flag to backup files to local disk after download
	 * @param locBackDir local backup directory
	 * @param backupRemote flag to backup files to remote file path
	 * @param remBackDir remote backup directory
	 * @param useStaging flag to stage the files after download
	 * @param stagingDir local staging directory
	 * @param tempFile flag to download file with temporary extension initially; the extension is renamed to the original extension after the file download 
	 * @param tempExt temporary extension for files during download; the extension is renamed to the original extension at end of download
	 * @param dateBased flag to only download files whose timestamp meets the date criteria
	 * @param comparisonType type of date comparison
	 * @param dateValue the date value to compare the file's timestamp against
	 * @param periodType the period of time to compare dates
	 * @param logTransfer flag to include the transfer in the audit report
	 * @param delSource flag to delete the source files after download
	 * @param transferNew flag to only download new remote files
	 * @param offset offset amount to add or subtract
	 * @param transferNewLog flag to only download remote files modified since their last logged transfer
	 * @param maintainTimestamp if the timestamp of the file on the SFTP server must be equal on the local disk after download
	 * @param taskLog flag if the product level taskLog is to be used
	 * @param taskLogFile the product level taskLog file
	 */
	SFtpGetDirTree_jscape(FileTransfer astFileTransfer, String localDir, String remoteDir, String fileFilter, String appendFilename, boolean subDirs, boolean backupLocal, String locBackDir, boolean backupRemote, String remBackDir, boolean useStaging, String stagingDir, boolean tempFile, String tempExt, boolean dateBased, String comparisonType, String dateValue, String periodType, boolean logTransfer, boolean delSource, boolean transferNew, int offset, boolean transferNewLog, String maintainTimestamp, boolean taskLog, File taskLogFile)
	{
		this.fileTransfer = astFileTransfer;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		this.fileFilter = fileFilter;
		this.appendToFilename = appendFilename;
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
			
		// initialize the class variables
		this.exitCode = 0;
		// The folder and rename filters are not constructor parameters; they start empty here and
		// are set later through their setters.
		this.folderFilter = "";
		this.renameFileFilter = "";
		this.passNew = 0;
		this.passName = 0;
        this.passDate = 0;
        this.filesXfered = 0;
        this.totalFiles = 0;
	}	
    
	/**
	 * SFtpGetDirTree constructor. The class values are set to 
	 * defined defaults and will be changed in the calling method.
	 *
	 * @param astFileTransfer the initialized FileTransfer connection object
	 * @param localDir directory on the local disk
	 * @param remoteDir directory on the SFTP server
	 */
	public SFtpGetDirTree_jscape(FileTransfer astFileTransfer, String localDir, String remoteDir)
	{
		this.fileTransfer = astFileTransfer;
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
		this.transferNew=true;
		this.offset = 0;
		this.transferNewLog=false;
		// This is compared as the text "true" in update, so any other value leaves local
		// timestamps unchanged.
		this.maintainTimestamp = "false";
		this.taskLog = false;
		this.taskLogFile = null;

		// Unlike the other constructor, the pass counters are not reset here; they start at zero
		// only through Java's default field values.
		this.exitCode = 0;
		this.folderFilter = "";
		this.renameFileFilter = "";
	}

	/**
	 * This method starts the walking of the SFTP server filesystem 
	 * independently.
	 */
	public void startFileWalker()
	{
		// start the recursive directory walk
		try{
			
			// A new walker is created on every call, so a walker stopped by an earlier run does
			// not block a new walk.
			fw = new SFtpFileWalker_jscape();
		
			// add as file walker observer
			fw.addObserver(this);

			// walk the directory tree and retrieve files
			fw.walk(remoteDir, subDirs, fileTransfer);
		} catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
		}
	}

	/**
	 * When <I>notifyObservers call</I> is active in the file walker,
	 * the file walker calls this method. This method downloads the file
	 * to the local disk, if all the rules are met.
	 * <P>
	 * The task stopper framework is used to shutdown at the earliest point in time
	 * @param o
	 * @param arg
	 */
	@Override
	public void update(Observable o, Object arg)
	{
		// cleared by a failed rename, backup or staging step of this file only
		boolean deleteThisSourceFile = true;
		try
		{
			// only implement if a task stopper object is initiated
			if (taskStopper != null){
				// stop if the task stopper requests it
				if (taskStopper.checkPoint() == taskStopper.SHOULD_STOP){
					// tell the file walker to stop
					fw.stopWalking();
					// mark task as stopped
					taskStopper.setTaskStopped(true);
					return;
				}
			}
			// stop processing if the connection is closed
			try
			{
				// A null or disconnected transfer stops the whole walk rather than just skipping
				// the file, since every later step needs the connection.
				if (fileTransfer == null || !fileTransfer.isConnected())
				{
					fw.stopWalking();
					outputData("Connection closed. Stopping task");
					return;
				}
			}
			catch (Exception e)
			{
				// An exception from the connection check is treated the same as a closed
				// connection.
				outputData("Connection closed. Stopping task");
				fw.stopWalking();
				return;
			}
			
			// variable to handle remote directories
			String remDir;
			// variable for the original remote filename
			String remFileName;
			// variable for the original remote filename with full path
			String remFilePath;
			// variable for the renamed local filename
			String locFileName;
			// variable for the renamed local filename with full path
			String locFilePath;
    		
			// retrieve the directory and the filename separated by a comma
			StringTokenizer st = new StringTokenizer(arg.toString(), ",");
			// The walker sends "dir,filename". The directory is taken as the first token, so a
			// comma inside a directory name would end up in the filename instead.
			remDir = st.nextToken();
			remFileName = st.nextToken();

			// accommodate a comma in the filename
			while(st.hasMoreTokens())
	            remFileName = remFileName+","+st.nextToken();
			
			// create the variable for the local filename and the variable for the full path of the source file
			locFileName = remFileName;
			// Collapsing "//" covers a remote directory that already ends with "/", e.g. "/" + "/"
			// + "a.txt" gives "/a.txt".
			remFilePath = remDir + "/" + remFileName;
			remFilePath = UtilityMethods.replaceString(remFilePath, "//", "/");
			
			// get the SFTP file object
			FileTransferRemoteFile sftpFile = getFtpFile(remDir, remFileName);
			
			// ensure the file object is instantiated
			if(sftpFile == null)
			{
				outputData("Failed to obtain file information object for: "+remDir+"/"+remFileName);
				return;
			}

			// only process files
			if (sftpFile.isDirectory())
				return;

			// totalFiles counts every regular file that reaches this point, before any filter. The
			// pass counters below each count files that got past one more stage.
			try
			{
			
				// increment the total file counter
				this.totalFiles++;
				// The folder filter is checked against the full remote directory path, not just
				// the last directory name.
				if(remDir != null && !FilenameFilter.accept(remDir, this.folderFilter))
				{
					return;
				}
				// increment the filter pass counter
				this.passFolderFilter++;

				// only write the file if the filename passes the filename filter
				if(!FilenameFilter.accept(remFileName, this.fileFilter))
				{
					return;
				}
				
				// increment the filter pass counter
				this.passName++;
				
				// rename the filename to the transferred filename
				if (renameFileFilter.length() > 0){
					// Renaming uses the file filter as the pattern, so renaming depends on how
					// fileFilter and renameFileFilter match each other.
					locFileName = new RenameCode().getRenameFilename(remFileName, this.fileFilter, renameFileFilter);
				}
						
				// create the local directory if sub directories should be created
				// and define the local filename to include a subdirectory
				if(subDirs)
				{
					String localLocalDir = "";
					// The subpath is remFilePath with the remoteDir prefix removed. For example,
					// with remoteDir "/in" and remFilePath "/in/a/b.txt", the result is
					// "/a/b.txt".
					int astDirLen = remoteDir.length();
					int locDirLen = remFilePath.length();
					if(astDirLen > -1 && astDirLen < locDirLen)
						localLocalDir = remFilePath.substring(astDirLen);
				
					// This turns the remote "/" separators into local ones before the subpath is
					// joined to localDir.
					localLocalDir = UtilityMethods.replaceString(localLocalDir, "/", File.separator);
			
					locFilePath = localDir + File.separator + localLocalDir;
					locFilePath = UtilityMethods.replaceString(locFilePath, "//", "/"); 
					
					// This runs before mkdirs, so a remote name containing ".." cannot create
					// directories outside localDir.
					if (!isInsideDir(localDir, locFilePath))
					{
						outputData("Skipping file outside the local directory: "+remFilePath);
						return;
					}
					
					// create the local subdirectory
					File childFile = new File(locFilePath);
					File parentDir = childFile.getParentFile();
					parentDir.mkdirs();
					// check/append filename
					locFileName = AppendFilenameCode.appendToFilename(locFileName, appendToFilename);
					// The appended or renamed name replaces the last path part, so renaming
					// affects only the filename and not the subdirectories.
					locFilePath = parentDir.getPath() + File.separator + locFileName;
				}
				else
				{
					// check/append filename
					locFileName = AppendFilenameCode.appendToFilename(locFileName, appendToFilename);
					locFilePath = localDir + File.separator + locFileName;
				}

				// create an absolute path name
				locFilePath = new File(locFilePath).getAbsolutePath();

				// the local file must stay inside the local directory
				if (!isInsideDir(localDir, locFilePath))
				{
					outputData("Skipping file outside the local directory: "+remFilePath);
					return;
				}

				// get the local filename and the local parent directory
				File localFile = new java.io.File(locFilePath);
				File localParent = localFile.getParentFile();

				// get the file size
				long astFileSize = sftpFile.getFilesize();

				// get the file timestamp
				java.util.Date astFileDate = new Date();
				// The timestamp is read separately by full path; the Date created above is always
				// overwritten.
				astFileDate = fileTransfer.getFileTimestamp(remFilePath);
				 
				DateFormat df = DateFormat.getDateTimeInstance();
				
				// check if the file´s date meets the criteria
				if (this.dateBased)
				{
					// Files that fail the date test return before passDate, so passDate counts
					// only files that passed the date filter, or all files when the date filter is
					// off.
					if (SFtpUtilities_jscape.daysVerify(astFileDate, this.dateValue, this.comparisonType, this.periodType)!=true)
						return;
				}
				
				// increment the date filter pass counter
				this.passDate++;
				
				// check if the local file exists
				if (this.transferNew){
					// The offset is passed through for comparing the remote date with the existing
					// local file. When the check fails, the existing local file is kept.
					if (SFtpUtilities_jscape.newLocFile(astFileDate, locFilePath, offset, taskLogFile)!=true){
						outputData(locFilePath+Messages.getString("FtpGetDirTree.newFileExistMsg"));
						return;
					}
				}
				// check if the remote file has been transferred before and if it is newer	            
	            if (taskLogFile != null && this.transferNewLog){
	            	// The transfer log is looked up by the task log file's name, so it only works
	            	// when a task log is set.
	            	FtpLogger ftpLogger = new FtpLogger(taskLogFile.getName());
	            	if (ftpLogger.sourceModified(remFilePath, astFileDate)!=true){
	            		outputData(remFilePath+Messages.getString("FtpGetDirTree.remNotModMsg")+df.format(astFileDate));
	            		return;
	            	}else {
	            		outputData(remFilePath+Messages.getString("FtpGetDirTree.remModMsg")+df.format(astFileDate));
	            	}
	            }	            

	            // increment the new file filter pass counter
	            this.passNew++;
	            
				// replace the filename with the temporary filename, if this option is used
				String locOrigFileName = "";
				if (this.tempFile)
				{
					// define the temporary file extension
					locOrigFileName = locFileName;
					// The temporary extension is appended to the whole name; for example, "a.txt"
					// with ".tmp" becomes "a.txt.tmp".
					locFileName = locFileName + this.tempExt;
				}

				// download the file
    			try
    			{
					// enable auto mode if it is selected
                    if(this.getTransferMode().equals(FtpTask_jscape.AUTO_MODE)){
                    	// Auto mode is only ever switched on here, never off, so it stays on the
                    	// shared connection for the files that follow.
                    	fileTransfer.setAuto(true);
                    }
                    
                    // The local and remote working directories are set again for each file because
                    // the remote-backup and delete steps below change them.
                    fileTransfer.setLocalDir(localParent);
                    
                    fileTransfer.setDir(remDir);
                    
                    fileTransfer.download(locFileName, remFileName);
                    outputData("File downloaded: "+remDir+"/"+remFileName+" , to: "+localParent.getAbsolutePath() + File.separator + locFileName);
    			}
    			catch(FileTransferException fte)
    			{
    				// this catches failed downloads
    				outputData(fte.getMessage());
					outputData("Failed to download: "+remDir+"/"+remFileName+" , to: "+localParent.getAbsolutePath() + File.separator + locFileName);
    	    	    // Failed names are joined with "^#" and the first one starts with "#"; for
    	    	    // example, "#a.txt^#b.txt".
    	    	    this.failXfers++;

    	    	    // write out the failed file
    	    	    if (this.failedFilenames.length() == 0)
    	    	        this.failedFilenames.append("#"+remFileName);
    	    	    else
    	    	        this.failedFilenames.append("^#"+remFileName);
    	    	    
					return;
				}

    			// revert the temporary filename, if this option is used and delete the original file
				if (this.tempFile)
				{
					// rename the file
					File srcFile = new File(localParent.getAbsolutePath()+ File.separator + locFileName);
					// Any existing file with the final name is deleted first, because
					// File.renameTo may fail when the target exists.
					File targetFile = new File(localParent.getAbsolutePath()+ File.separator + locOrigFileName);

					// delete the old file
					if(targetFile.exists())
					{
						targetFile.delete();
					}
					
					// rename the file
					if(srcFile.renameTo(targetFile))
					{
						outputData(Messages.getString("FtpGetDirTree.renamedMsg")+srcFile.getPath()+Messages.getString("FtpGetDirTree.toMsg")+targetFile.getPath());
						locFilePath = localParent.getAbsolutePath() + File.separator + locOrigFileName;
					}
					else
					{
						outputData(Messages.getString("FtpGetDirTree.failRenErrMsg")+srcFile.getPath()+Messages.getString("FtpGetDirTree.toMsg")+targetFile.getPath());
						// If the rename fails, this file's source is not deleted.
						deleteThisSourceFile = false;
						this.tempFailRename++;
					}
					// reset for any further use						
				    locFileName = locOrigFileName;

				}

				// increment the file transfer counter
				this.filesXfered++;   
                
				// Add the renamed local filename and its full path and the remote filename and its full path to the arraylist
				if (taskLogFile != null){
					// The CSV file is named after the task log file, which ties the list of
					// transferred files to that task.
					CSVApi csvFileLog = new CSVApi(new File(Paths.VARIABLES_FOLDER+File.separator+"ARRAY--"+taskLogFile.getName()+"--TransferredFiles"));
					csvFileLog.AddRow(new String[]{locFileName, locFilePath, remFileName, remFilePath});
				}
							
				// log the file transfer
				if (taskLogFile != null){
					if (this.logTransfer)
					{
						// write file transfer to ftp log
						String transferLine = "";
						// The log fields are separated by "|*|": direction, remote path, local
						// path, remote date, transfer date, size.
						transferLine = "Get" + "|*|" + remFilePath + "|*|" + locFilePath + "|*|" + df.format(astFileDate) + "|*|" + df.format(new Date())+ "|*|" + new Long(astFileSize).toString();
						FtpLogger ftpLog = new FtpLogger(taskLogFile.getName());
						ftpLog.appendFtpLog(transferLine);
					}				
	            }
				
				// adjust local file timestamp to equal with the remote file timestamp
				if (this.maintainTimestamp.equals("true"))
				{
					File realFile = new File(locFilePath);
					if (realFile.setLastModified(astFileDate.getTime()))
						outputData(Messages.getString("SFtpGetDirTree.modTimestampMsg")+locFilePath+Messages.getString("SFtpGetDirTree.timestampEqMsg")+df.format(astFileDate));
					else
						outputData(Messages.getString("SFtpGetDirTree.failModTimestampMsg")+locFilePath+Messages.getString("SFtpGetDirTree.timestampEqMsg")+df.format(astFileDate));
				}
				
				// backup the source file to a local directory
				if(this.backupLocal)
				{
					// create the local filename for the backup
					String backFilePath = locBackDir + File.separator + locFileName;					

					// copy the local file to the backup location
					CopyFile cp= new CopyFile();
					// The inside-directory check runs before the copy, so a backup path that would
					// escape locBackDir counts as a failed backup and the copy is never attempted.
					if(isInsideDir(locBackDir, backFilePath) && cp.copyFile(locFilePath, backFilePath, taskLogFile))
					{
						outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg")+backFilePath);
		    	    	this.locBackup++;
					}
					else
					{
						outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg"));
						deleteThisSourceFile = false;
		    	    	this.locFailBackup++;
		    	    	// write out the failed file
		        	    if (this.failedLocalBackupFilenames.length() == 0)
		        	        	this.failedLocalBackupFilenames.append("#"+locFileName);
		        	    else
		        	        	this.failedLocalBackupFilenames.append("^#"+locFileName);
					}
				}
    	    			
				// copy the source file to a remote location
				if(this.backupRemote)
				{
					try
					{
						fileTransfer.setLocalDir(localParent);
		                    
						// This changes the connection's remote directory; the delete step below
						// sets remDir again before using it.
						fileTransfer.setDir(remBackDir);
		                    
						// The upload keeps the original remote filename, even if the local name
						// was renamed or had text appended.
						fileTransfer.upload(locFileName, remFileName);
					
						this.remBackup++;
						outputData("File remotely backed up : "+localParent.getAbsolutePath() + File.separator + locFileName+" , to: "+this.remBackDir+"/"+remFileName);
					}
	    			catch(FileTransferException fte)
	    			{
	    				// this catches failed remote backups
	    				outputData(fte.getMessage());
						outputData("Failed to remotely backup: "+localParent.getAbsolutePath() + File.separator + locFileName+" , to: "+this.remBackDir+"/"+remFileName);
						Log.debug(fte);
						this.remFailBackup++;
						// Any backup or staging failure keeps this file's remote source, so remote
						// files are not deleted unless a copy still exists.
						deleteThisSourceFile = false;
						// write out the failed file
						if (this.failedRemoteBackupFilenames.length() == 0)
							this.failedRemoteBackupFilenames.append("#"+locFileName);
						else
							this.failedRemoteBackupFilenames.append("^#"+locFileName);
	    			    
					}
				}
				
				// move the file to a staging location
				if(this.useStaging)
				{
					String stageFilePath = stagingDir + File.separator + locFileName;
				
					CopyFile cp= new CopyFile();
					if(isInsideDir(stagingDir, stageFilePath) && cp.copyFile(locFilePath, stageFilePath, taskLogFile))
					{
						File sc = new File(locFilePath);						
						// Staging moves the file: the downloaded copy is deleted only after the
						// copy to staging succeeds.
						sc.delete();
						outputData(Messages.getString("FtpGetDirTree.stagingMsg")+stageFilePath);
						this.staged++;
					}
					else
					{
						outputData(Messages.getString("FtpGetDirTree.stagingFailMsg")+stageFilePath);
						deleteThisSourceFile = false;
	    	    		this.stagedFail++;
	    	    		// write out the failed file
	        	    	if (this.failedStagingFilenames.length() == 0)
	        	        	this.failedStagingFilenames.append("#"+locFileName);
	        	    	else
	        	        	this.failedStagingFilenames.append("^#"+locFileName);
					}
				}

				// delete the source file, if it has been successfully downloaded
				if(this.delSource && deleteThisSourceFile)
				{
					try{
						fileTransfer.setDir(remDir);
						// The remote file is deleted only when every earlier backup, staging and
						// rename step for this file succeeded.
						fileTransfer.deleteFile(remFileName);
						outputData(Messages.getString("FtpGetDirTree.remFileDelMsg")+remFileName);
						this.sourceDeleted++;						
					}catch (FileTransferException fte) {
						outputData(Messages.getString("FtpTask.failDelMsg")+remFilePath);
						this.sourceFailDeleted++;						
						// write out the failed file
						if (this.failedDeleteSourceFilenames.length() == 0)
							this.failedDeleteSourceFilenames.append("#"+remFileName);
						else
							this.failedDeleteSourceFilenames.append("^#"+remFileName);						
					}
	    	    	    
				}
			}
			catch(Exception e)
			{
				// Any unexpected error while processing this file is logged and the walk moves on
				// to the next file.
				Log.debug(e);
				String error = e.getLocalizedMessage();
				Log.log(Log.out, error);
				Log.log(taskLogFile, error);
			}
		}
		catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
    	}
    } 
    
	/**
	 * Returns the FileTransferRemoteFile object for a particular filename.
	 * If the directory listing is currently cashed, the 
	 * method retrieves the file information from there
	 *
	 * @param dir the directory name for a particular file
	 * @param filename name of the file for which the file object is needed
	 * @return FileTransferRemoteFile object
	 */
	FileTransferRemoteFile getFtpFile(String dir, String filename)
	{
		try
		{
			FileTransferRemoteFile[] dirContent;

			// use already cashed directory listing
			if (dir.equals(cacheDirName))
				dirContent = cacheDirListing;
			else{
				// get directory listing for specific directory
				dirContent = SFtpUtilities_jscape.getRemoteDirList(fileTransfer, dir);				
				// cache for further use
				cacheDirListing = dirContent;
				cacheDirName = dir;
			}
				
			// find the dedicated filename
			for(int i=0; i< dirContent.length; i++)
			{
				// The name must match exactly, so a name that was rebuilt after containing a comma
				// is matched in full.
				if (dirContent[i].getFilename().equals(filename))
					return dirContent[i];
			}
		}catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			outputData(error);
		}
		// Returns null both when the name is not listed and when listing fails; the caller skips
		// the file in either case.
		return null;
	}
	
	/**
	 * Checks whether a path lies inside the given base directory.
	 *
	 * @param baseDir the base directory
	 * @param path the path to check
	 * @return true if the path is inside the base directory
	 * @throws IOException if a canonical path cannot be determined
	 */
	private static boolean isInsideDir(String baseDir, String path) throws IOException
	{
		// Both paths are made canonical so that ".." and symbolic links are resolved before the
		// prefix test. Path.startsWith compares whole path parts, so "/data2" does not count as
		// inside "/data".
		File base = new File(baseDir + File.separator).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		return target.toPath().startsWith(base.toPath());
	}

	/**
	 * Writes the passed in String value to the appropriate
	 * output sources (log file and product level 
	 * taskLog).
	 *
	 * @param out the output string.
	 */
	void outputData(String out){
		try{
			Log.log(Log.out, out);
			if (taskLogFile != null)
				Log.log(taskLogFile, out);
		}
		catch(Exception e){
			Log.debug(e);
		}
	}

	/**
	 * Returns the <I>transferMode</I> of this class.
	 *
	 * @return the transferMode of this class.
	 */
	public final String getTransferMode()
    {
        return transferMode;
    }

	/**
	 * Sets the <I>transferMode</I> of this class.
	 *
	 * @param transferMode This specifies the filetransfer method.
	 */
    public final void setTransferMode(String transferMode)
    {
        this.transferMode = transferMode;
    }
	
    /**
	 * This method is used to set the folder filter applied
	 * to the remote directories.
	 *
	 * @param folderFilter the folder filter.
	 */
	public void setFolderFilter(String folderFilter)
	{
		this.folderFilter = folderFilter;
	}
	
    /**
	 * This method is used to set the rename filter
	 * for the local filenames.
	 *
	 * @param renameFileFilter the rename filter.
	 */
	public void setRenameFileFilter(String renameFileFilter)
	{
		this.renameFileFilter = renameFileFilter;
	}

	/**
	 * This method is used to set the taskStopper 
	 *
	 * @param taskStopper the taskStopper object
	 */
	public void setTaskStopper(TaskStopper taskStopper)
	{
		this.taskStopper = taskStopper;
	}
}
