/*
 * Downloads files from a remote directory tree over a jscape FileTransfer connection, acting as
 * the Observer of a FileWalkerFtp_jscape that reports each remote entry as a "dir,filename"
 * string. startFileWalker starts the walk, and each notification runs update. update looks up the
 * entry in its directory listing, filters it by folder, name, date and newness, and maps it to a
 * path under localDir. It then downloads it and may rename a temp file, log the transfer, reset
 * the timestamp, back it up locally and remotely, stage it and delete the remote source. Counters
 * and '^#'-joined name lists build up across notifications as shared state, and setters, including
 * setTransferMode, must be applied before the walk starts.
 */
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

public class FtpGetDirTree_jscape implements Observer{
	
	String localDir, remoteDir, locBackDir, remBackDir, stagingDir, 
	comparisonType, periodType, listStyle,
	maintainTimestamp, fileFilter, renameFileFilter, folderFilter,
	appendToFilename, appendToWhichFile, dateValue, tempExt, transferMode;

    boolean includeSubdirs, backupLocal, backupRemote, useStaging, dateBased,  tempFile,
    logTransfer, delSource, transferNew, transferNewLog, taskLog, updateStatus ;

    FileTransfer fileTransfer;

    File taskLogFile;

    /**
     * Listing of the directory last read by getFtpFile, reused while consecutive entries come from
     * the same directory; the sentinel in cacheDirName forces a real listing on the first lookup.
     */
    CustomFileTransferRemoteFile cacheDirListing[];
    String cacheDirName = "initialInvalidDirectoryName";
    
    String line = Paths.line;

    /**
     * Progress counters for update's stages, in order: totalFiles counts non-directory entries,
     * then passFolderFilter, passName, passDate and passNew count those that survive each later
     * filter, and filesXfered counts successful downloads.
     */
    int exitCode, totalFiles, passName, passFolderFilter =0, passDate, passNew, 
    filesXfered, failXfers, offset, locBackup, locFailBackup,
    remBackup, remFailBackup, staged, stagedFail, sourceDeleted, sourceFailDeleted,
    tempFailRename;

   /**
    * Names of the first 100 downloaded files, joined like '#a^#b^#c'; the failed* buffers below
    * use the same format.
    */
   StringBuffer filenames100 = new StringBuffer();
   StringBuffer failedFilenames = new StringBuffer();
   StringBuffer failedLocalBackupFilenames = new StringBuffer();
   StringBuffer failedRemoteBackupFilenames = new StringBuffer();
   StringBuffer failedDeleteSourceFilenames = new StringBuffer();
   StringBuffer failedStagingFilenames = new StringBuffer();

   FileWalkerFtp_jscape fw;

   private TaskStopper taskStopper;

    /**
     * Full-option constructor; the folder filter, rename filter and transferMode are not
     * parameters and come from setters, and appendToWhichFile starts as 'Both'.
     */
    FtpGetDirTree_jscape(FileTransfer client,
                         String localDir,
                         String remoteDir,
                         String fileFilter,
                         String appendToFilename,
                         boolean subDirs,
                         boolean backupLocal,
                         String locBackDir,
                         boolean backupRemote,
                         String remBackDir,
                         boolean useStaging,
                         String stagingDir,
                         boolean tempFile,
                         String tempExt,
                         boolean dateBased,
                         String comparisonType,
                         String dateValue,
                         String periodType,
                         boolean logTransfer,
                         boolean delSource,
                         boolean transferNew,
                         int offset,
                         boolean transferNewLog,
                         String listStyle,
                         String maintainTimestamp,
                         boolean taskLog,
                         File taskLogFile) {
      this.fileTransfer = client;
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
      this.updateStatus = false;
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
     * Minimal constructor: walks subdirectories, downloads only files that pass the newness check,
     * and turns off filters, backups, staging, temp files and source deletion; with taskLogFile
     * null, output goes to Log.out.
     */
    public FtpGetDirTree_jscape(FileTransfer client,
            String localDir,
            String remoteDir,
            boolean updateStatus, String listStyle){
    	this.fileTransfer = client;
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
    	this.updateStatus =  updateStatus;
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
     * Creates a fresh walker, registers this object so update receives each entry, and walks
     * remoteDir with the configured subdirectory and listing style; an exception is logged to
     * Log.out and the task log rather than thrown.
     */
    public void startFileWalker(){
      try{
         fw = new FileWalkerFtp_jscape();
         fw.addObserver(this);
         fw.walk(remoteDir, includeSubdirs, fileTransfer, listStyle);
      }
      catch(Exception e){
       Log.debug(e);
       String error = e.getLocalizedMessage();
       Log.log(Log.out, error);
       Log.log(taskLogFile, error);
      }
    }


    /**
     * Handles one walker notification. Every early return skips the entry without counting it as a
     * failure, and exceptions are caught and logged here so they never reach the walker.
     */
    public void update(Observable o, Object arg){
      try{

    	  // A stop request ends the walk and marks the task stopped before this entry is touched.
    	  if( taskStopper != null ){
    		  if( taskStopper.checkPoint() == taskStopper.SHOULD_STOP  ){
    			  fw.stopWalking();
    			  taskStopper.setTaskStopped( true );
    			  return;
    		  }
    	  }

    	  try{
    		  // A missing or closed connection, or an error while checking it, ends the walk
    		  // instead of failing again on each later entry.
    		  if( fileTransfer == null || !fileTransfer.isConnected() ){
        			fw.stopWalking();
        			outputData("Connection closed. Stopping task");
        			return;
        	  }
          }
          catch(Exception e){
        	  outputData("Connection closed. Stopping task");
        	  fw.stopWalking();
        	  return;
          }

         // Cleared by a failed temp rename, local backup, remote backup or staging step, so the
         // remote original is kept whenever the local result is incomplete.
         boolean deleteThisSourceFile = true;

         // Tokens after the first are joined back with commas, so a name containing commas
         // survives: '/in,a,b.txt' gives dir '/in' and remoteFilename 'a,b.txt'.
         StringTokenizer st = new StringTokenizer(arg.toString(), ",");
         String dir = st.nextToken();
         String remoteFilename = st.nextToken();
         String localFilename;
         String s;
         while( st.hasMoreTokens() ){
        	 s =  st.nextToken();
        	 localFilename = remoteFilename;
        	 remoteFilename = localFilename + "," + s;
         }

         // The local name starts as the remote name; the rename and append rules below may change
         // it.
         localFilename = remoteFilename;
         

         String remotePath = dir + "/" + remoteFilename;
         //replace any '//' in the remote path
            remotePath = UtilityMethods.replaceString(remotePath,"//","/");
         // In names-only listings the remote path is just the reported name, which is also the key
         // used by the incremental log check below.
         if( listStyle.equals(FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING)){
        	 outputData(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + remoteFilename);
        	 remotePath = remoteFilename; 
         }

         // The listing entry supplies the type, modification date and size; null means no entry
         // matched or the listing failed.
         FileTransferRemoteFile ftpFile = getFtpFile(dir, remoteFilename);

         if (ftpFile == null){
        	 outputData("Failed to obtain file information object for: " + dir + "/" + remoteFilename);
        	 return;
         }

         // Directories are never downloaded, and only non-directory entries count toward
         // totalFiles.
         if (ftpFile.isDirectory()){
            return;
         }
         else{
            this.totalFiles++;
         }
         
         //folder filter
         if (dir != null){
        	 // The folder filter is matched against the entry's directory path, not its file name.
        	 if(!FilenameFilter.accept(dir, folderFilter)){
	        	return;
        	 }
         }

         passFolderFilter++;

         if (!FilenameFilter.accept(remoteFilename, fileFilter)){
            return;
         }
         passName++;



         ////////////////////////////////////////////////////////////
         //handle rename filenames
         if (renameFileFilter.length()>0){
        	 // RenameCode derives the local name from the remote name, the file filter and the
        	 // rename pattern; backupFilename below starts from this renamed name.
        	 localFilename = new RenameCode().getRenameFilename(remoteFilename, fileFilter, renameFileFilter);
         }

         //set local path using include subdir method
         String localPath = localDir;
         String backupFilename = localFilename;

         //use sub dirs
         if(includeSubdirs){
            // The part of remotePath after remoteDir becomes the local relative path: remoteDir
            // '/in' and remotePath '/in/sub/a.txt' give relName '/sub/a.txt', so the file lands in
            // localDir/sub/a.txt.
            int len = remoteDir.length();
            int len1 = remotePath.length();
            String relName = "";
            if (len > -1){
               if (len < len1){
                  relName = remotePath.substring(len);
               }
            }
            relName = UtilityMethods.replaceString(relName,"/", File.separator);
            localPath = localDir + File.separator + relName;
            localPath = UtilityMethods.replaceString(localPath, "//", "/");
            File child =  new File(localPath);
            // Canonical resolution turns '..' segments in remote names into real locations, so a
            // path that would leave localDir is skipped before any directory is created.
            if (!isInsideLocalDir(child.getPath())){
            	outputData("Skipping file outside of local folder: " + dir + "/" + remoteFilename);
            	return;
            }
            File parent = child.getParentFile();
            // Creates the local subdirectory chain before the download, since the client writes
            // into localParent.
            parent.mkdirs();
            localFilename = child.getName();

            // appendToWhichFile picks which name gets the suffix: 'Main' only the downloaded file,
            // 'Backup' only the backup copy, 'Both' gives both the suffixed name; any other value
            // leaves both unchanged.
            if (appendToWhichFile.equals("Main")){
            	localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
            }
            else if (appendToWhichFile.equals("Backup")){
            	backupFilename =  AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
            }
            else if (appendToWhichFile.equals("Both")){
            	localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
            	backupFilename =  localFilename;
            }

            localPath = parent.getPath() + File.separator + localFilename;

         }
         //no sub dirs
         else{
        	 // Same append rule as the subdirectory branch, but every file goes straight into
        	 // localDir.
        	 if (appendToWhichFile.equals("Main")){
             	localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
             }
             else if (appendToWhichFile.equals("Backup")){
             	backupFilename =  AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
             }
             else if (appendToWhichFile.equals("Both")){
             	localFilename = AppendFilenameCode.appendToFilename(localFilename, appendToFilename);
             	backupFilename =  localFilename;
             }
             
            localPath += File.separator + localFilename;
         }

         // Checked again on the absolute path, which also covers the flat branch where no earlier
         // check ran.
         localPath = new File(localPath).getAbsolutePath();
         if (!isInsideLocalDir(localPath)){
        	 outputData("Skipping file outside of local folder: " + dir + "/" + remoteFilename);
        	 return;
         }
         File localParent = new File(localPath).getParentFile();

         Date modified = new Date();

          modified = ftpFile.getFileDate();


         // daysVerify returning false means the remote modification date fails the configured date
         // comparison, and the file is skipped.
         if(dateBased){
        	 if(!new FtpUtilities_jscape().daysVerify(modified, dateValue, comparisonType, periodType, taskLogFile)){
        		 return;
        	 }
         }
         passDate++;

         //check local file
         if(!listStyle.equals(FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING) && transferNew ){
        	 if(!  new FtpUtilities_jscape().newLocFile(modified, localPath, offset, taskLogFile)){
        		 outputData(localPath + Messages.getString("FtpGetDirTree.newFileExistMsg") );
        		 return;
        	 }
         }
         // Incremental check against the task's transfer log for remotePath; false from
         // sourceModified means no change since a logged transfer, so the file is skipped.
         if(taskLogFile != null && transferNewLog){
        	 if(!new FtpLogger_jscape(taskLogFile.getName()).sourceModified(remotePath, modified ) ){
        		 outputData(remotePath + Messages.getString("FtpGetDirTree.remNotModMsg"));
        		 return;
        	 }
         }

         passNew++;

        //file xfer occurs if get made it to here
         //use temp filename implementation
         String origName = "";
         // Downloads under a temp name, for example 'a.txt' plus '.part' gives 'a.txt.part', so
         // the final name only appears after the rename below; localPath still holds the final
         // name.
         if (tempFile){
        	 origName = localFilename;
        	 localFilename += tempExt;
         }


         // Only AUTO_MODE changes the client here; any other mode leaves the client's current
         // setting, and transferMode must already be set.
         if(transferMode.equals(FtpTask_jscape.AUTO_MODE)){
            fileTransfer.setAuto(true);
         }

        try{
           // Both directories are set on every download because the remote backup and delete steps
           // move the client's remote directory.
           fileTransfer.setLocalDir(localParent);
           fileTransfer.setDir(dir);
           fileTransfer.download(localFilename, remoteFilename);
                outputData("File downloaded: " + dir + "/" + remoteFilename + " , to: " + localParent.getAbsolutePath() + File.separator + localFilename);
        }
        catch(FileTransferException fte){
        	 outputData(fte.getMessage());
        	 outputData("Failed to download: " + dir + "/" + remoteFilename + " , to: " + localParent.getAbsolutePath() + File.separator + localFilename);
        	 failXfers++;
        	 // The first failure is stored as '#name' and later ones as '^#name', giving '#a^#b'.
        	 if (failedFilenames.length()==0){
        		 failedFilenames.append("#"+ remoteFilename);
        	 }
        	 else
        	 {
        		 failedFilenames.append("^#"+ remoteFilename);
        	 }
        	 // A failed download skips every later step, including source deletion.
        	 return;
        }

        if (tempFile){
        	File tmp = new File(localParent +File.separator + localFilename);
        	File org = new File(localParent +File.separator + origName);
        	// An existing file at the final name is deleted first so renameTo can take its place.
        	if(org.exists()){
        		org.delete();
        	}
        	if (tmp.renameTo(org) ) {
        		outputData(Messages.getString("FtpGetDirTree.renamedMsg") + tmp.getPath() + Messages.getString("FtpGetDirTree.toMsg") + org.getPath());
        		localPath = localParent +File.separator + origName;
        	} 
        	else {
        		outputData(Messages.getString("FtpGetDirTree.failRenErrMsg") + tmp.getPath() + Messages.getString("FtpGetDirTree.toMsg") + org.getPath());
        		// A failed rename keeps the remote source and counts in tempFailRename.
        		deleteThisSourceFile = false;
        		this.tempFailRename++;
        	}
        	// Later steps use the final name again, whether or not the rename worked.
        	localFilename = origName;
        }

        filesXfered++;

        // Only the first 100 names are recorded, while filesXfered keeps counting.
        if (filesXfered < 101){
        	if (filenames100.length()==0){
        		filenames100.append("#"+ remoteFilename);
        	}
        	else
        	{
        		filenames100.append("^#"+ remoteFilename);
        	}
        }

        if (taskLogFile != null){
           // Each download adds a row of local name, local path, remote name and remote path to a
           // per-task CSV in the variables folder named after the task log file.
           CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" + taskLogFile.getName()+ "--TransferredFiles"));
           csv.AddRow(new String[]{localFilename, localPath, remoteFilename, remotePath});
        }


        if(taskLogFile != null && logTransfer){

        	DateFormat df = DateFormat.getDateTimeInstance();
       	 // Transfer log record, fields separated by '|*|': direction 'Get', source path,
       	 // destination path, source modification date, transfer date and remote file size.
       	 String line =
              "Get|*|" + remotePath  //from
            + "|*|" + localPath ;  //to
            line += "|*|" + df.format(modified) //source modified date
            + "|*|" + df.format(new Date()) //transfer date
            + "|*|" + new Long(ftpFile.getFilesize()).toString();

          new FtpLogger_jscape(taskLogFile.getName()).appendFtpLog(line);

        }



        // Only the exact string 'true' enables this; the local copy then carries the remote
        // modification time, which the newness checks read on later runs.
        if (maintainTimestamp.equals("true")){
           File f = new File(localPath);
           f.setLastModified(modified.getTime());
           outputData("Reset local file timestamp: " + localPath + " to: " + modified.toString());
        }


        // Backups read the downloaded local file, so they must run before staging deletes it; the
        // copy uses backupFilename, which carries the suffix only under 'Backup' or 'Both'.
        if (backupLocal){

        	String backupPath = locBackDir + File.separator + backupFilename;

            if( new CopyFile().copyFile(localPath, backupPath, taskLogFile) ){
            	outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg") + backupPath);
            	this.locBackup++;
            }
            else{
            	outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg") + backupPath);
            	deleteThisSourceFile = false;
            	this.locFailBackup++;
            	if (failedLocalBackupFilenames.length()==0){
            		failedLocalBackupFilenames.append("#"+ localFilename);
            	}
            	else
            	{
            		failedLocalBackupFilenames.append("^#"+ localFilename);
            	}
            }

        }

        // Uploads the downloaded file to remBackDir as backupFilename; this leaves the client in
        // remBackDir, which is why the delete step sets dir again.
        if (backupRemote){
           try{
              fileTransfer.setLocalDir(localParent);
              fileTransfer.setDir(remBackDir);
              fileTransfer.upload(localFilename, backupFilename);
              remBackup++;
              outputData("File remotely backed up to: " + remBackDir + "/" + backupFilename);
           }
           catch (FileTransferException fte){
        	  outputData(fte.getMessage());
              outputData("Failed to remotely backup to: " + remBackDir + "/" + backupFilename);
              Log.debug(fte);
              remFailBackup++;
              deleteThisSourceFile = false;
              if (failedRemoteBackupFilenames.length()==0){
          		failedRemoteBackupFilenames.append("#"+ localFilename);
              }
              else
              {
          		failedRemoteBackupFilenames.append("^#"+ localFilename);
              }
           }
        }


        // Staging moves the file: it is copied into stagingDir under localFilename, and the local
        // copy is deleted only when the copy succeeded.
        if (useStaging){
        	String stagingPath = stagingDir + File.separator + localFilename;

        	if( new CopyFile().copyFile(localPath, stagingPath, taskLogFile) ){
	    		   new File(localPath).delete();
	    		   outputData(Messages.getString("FtpGetDirTree.stagingMsg") + stagingPath);
	    		   this.staged++;
        	}
        	else{
        		outputData(Messages.getString("FtpGetDirTree.stagingFailMsg") + stagingPath);
        		deleteThisSourceFile = false;
        		this.stagedFail++;
        		if (failedStagingFilenames.length()==0){
              		failedStagingFilenames.append("#"+ localFilename);
                }
                else
                {
              		failedStagingFilenames.append("^#"+ localFilename);
                }
        	}

        }

        // The remote original is deleted only when delSource is on and every earlier step for this
        // file succeeded.
        if (delSource && deleteThisSourceFile){
           try{
              fileTransfer.setDir(dir);
              fileTransfer.deleteFile(remoteFilename);
              outputData(Messages.getString("FtpGetDirTree.remFileDelMsg") + dir + "/" + remoteFilename);
              sourceDeleted++;
           }
           catch (FileTransferException fte){
              outputData(Messages.getString("FtpTask.failDelMsg") + remotePath);
              sourceFailDeleted++;
              if (failedDeleteSourceFilenames.length()==0){
          		failedDeleteSourceFilenames.append("#"+ remoteFilename);
              }
              else
              {
          		failedDeleteSourceFilenames.append("^#"+ remoteFilename);
              }
           }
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
    * Returns the listing entry whose name equals filename exactly, listing the directory only when
    * dir differs from the cached one, so entries reported directory by directory cost one listing
    * per directory. Returns null when nothing matches or listing throws, after logging the error.
    */
   public FileTransferRemoteFile getFtpFile(String dir, String filename){
      try{
    	CustomFileTransferRemoteFile[] dirContent;
        if (dir.equals(this.cacheDirName)){
          dirContent = this.cacheDirListing;
        }
        else{
          dirContent = new FtpDirectoryListParser_jscape(fileTransfer, dir, listStyle).getFileList();
          cacheDirListing = dirContent;
          cacheDirName = dir;
        }
        for( int i=0; i<dirContent.length; i++){
          if (dirContent[i].getFilename().equals(filename)){
            return dirContent[i];
          }
        }
       }
      catch (Exception e){
    	 Log.debug(e);
         String error = e.getLocalizedMessage();
         this.outputData(error);
      }
      return null;
   }


   /**
    * True when path resolves to localDir itself or anything below it. The prefix ends with a
    * separator, so a base of '/data' accepts '/data/x' but not '/data2/x'.
    */
   private boolean isInsideLocalDir(String path) throws IOException{
	   String base = new File(localDir).getCanonicalPath();
	   String target = new File(path).getCanonicalPath();
	   String prefix = base.endsWith(File.separator) ? base : base + File.separator;
	   return target.equals(base) || target.startsWith(prefix);
   }


   /**
    * Sends a message to the task log when one is set, else to Log.out; logging errors are caught
    * so a message never interrupts a transfer.
    */
   public void outputData(String out){
    try{
       if(this.taskLogFile != null){
    	   Log.log(this.taskLogFile, out);
       }
       else{
    	   Log.log(Log.out, out);
       }
     }
    catch(Exception e){
    Log.debug(e);
   }
   }

   /**
    * update reads transferMode for every file it downloads and neither constructor sets it, so
    * this must be called before startFileWalker.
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
    * update only adds to the counters, so a value set here is the starting point for the next
    * walk's totals.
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


   /**
    * Compared with the exact string 'true' in update; any other value leaves local timestamps as
    * the download set them.
    */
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
    * With subdirectories off, the walker is told not to descend and every file is written directly
    * into localDir.
    */
   public final void setIncludeSubDirs(boolean subDirs) {
    this.includeSubdirs = subDirs;
 }


   public final void setTaskLog(boolean taskLog) {
    this.taskLog = taskLog;
 }


   /**
    * Null sends all output to Log.out and disables the CSV record, the transfer log and the
    * incremental log check.
    */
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
    * Matched against each entry's directory path in update; both constructors start it empty.
    */
   public void setFolderFilter(String folderFilter){
	   this.folderFilter = folderFilter;
   }


   /**
    * An empty string turns renaming off; otherwise it is the target pattern that RenameCode pairs
    * with fileFilter.
    */
   public void setRenameFileFilter(String renameFileFilter){
	   this.renameFileFilter = renameFileFilter;
   }


   /**
    * Optional; while it is null update never checks for a stop request.
    */
   public void setTaskStopper( TaskStopper taskStopper ) {
		this.taskStopper = taskStopper;
	}
   /**
    * Accepted values are 'Main', 'Backup' and 'Both', matched case-sensitively; any other value
    * disables the suffix.
    */
   public void setAppendToWhichFile(String appendToWhichFile){
	   this.appendToWhichFile=appendToWhichFile;
   }
	public void setFileFilter(String filter) {
		this.fileFilter = filter;
		
	}
}
