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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamListener;

public class FtpPutDirTree implements Observer {

  String localDir;             // local directory to use as base path
  String remoteDir;            // remote directory to use as destination path
  String locBackDir;           // local backup directory
  String remBackDir;           // remote backup directory
  String stagingDir;           // staging directory
  String comparisonType;       // comparison type for date based transfers
  String periodType;           // period type for date based transfers
  String permissions;          // permissions to set given files
  String listStyle;            // list style used to list directory contents
  String maintainTimestamp;    // "true" if the remote timestamp should be set to the local one
  String resetTimestamp;       // "true" if the local timestamp should be reset to the remote one
  String fileFilter;
  String renameFileFilter;
  String folderFilter;
  String appendToFilename;
  String appendToWhichFile;
  String dateValue;
  String tempExt;
  String transferMode;
  boolean includeSubdirs;       // boolean indicating whether subdirectories are included
  boolean backupLocal;          // local backup flag
  boolean backupRemote;         //remote backup flag
  boolean useStaging;           //staging flag
  boolean dateBased;            //date-based transfers flag
  boolean tempFile;             //send files to temp file flag
  boolean logTransfer;          //log the transfer to the ftp log
  boolean delSource;            //delete source files flag
  boolean transferNew;          // flag indicating whether only new remote files should be transfered
  boolean transferNewLog;       // flag indicating whether only new local files should be transfered
  boolean taskLog;              // if "true" log the output of this task to task log file
  CopyStreamListener listener;
  FTPClient ftp;                //the parent ftp object
  File taskLogFile;             // task log file, may be null
  FTPFile[] cacheDirListing;    // cache the parent directory listing of the last file
  FileWalker fw;
  /**
   * A placeholder so the first comparison never matches a real directory.
   */
  String cacheDirName = "initialInvalidDirectoryName";
  String line = Paths.line;
  int exitCode;
  int totalFiles;          //holds the total number of files processed
  int passName, passFolderFilter = 0, passDate, passNew;    //number of files passing the filters
  int filesXfered;             //number of files transferred
  int failXfers;               //number of files that failed to be transferred
  int offset;                  //time offset between server and client machine
  int locBackup, locFailBackup; //number and failed backups in local system
  int remBackup, remFailBackup; //number and failed backups in remote server
  int staged, stagedFail;       // number and failed staged files
  int sourceDeleted, sourceFailDeleted; //number and failed deletions in the source
  int tempFailRename;            //number of failures to rename files from temp to NOT temp

  StringBuffer filenames100 = new StringBuffer();
  StringBuffer failedFilenames = new StringBuffer();
  StringBuffer failedLocalBackupFilenames = new StringBuffer();
  StringBuffer failedRemoteBackupFilenames = new StringBuffer();
  StringBuffer failedDeleteSourceFilenames = new StringBuffer();
  StringBuffer failedStagingFilenames = new StringBuffer();

  private TaskStopper taskStopper;
  

  /**
   * Package-private full constructor. transferMode, the folder filter and the rename filter are
   * left for the setters; appendToWhichFile defaults to "Both".
   */
  FtpPutDirTree(FTPClient theFTP, String localDirectory, String remoteDirectory,
      String theFileFilters, String append,
      boolean includeSubs, boolean backupToLocal, String theLocalBackDir, boolean backupToRemote,
      String theRemoteBackDir, boolean staging, String theStagingDir,
      boolean tempFileOnServer, String tempExtension, boolean byDate,
      String theComparisonType, String dateValue, String timePeriod, boolean logTheTransfer,
      boolean doDeleteSource, boolean onlyTransferNew, int serverOffset, boolean doTransferNewLog,
      String theListStyle, String doMaintainTimestamp, String doResetTimestamp,
      String dirPermissions, boolean maintainTaskLog, File theTaskLogFile) {
    //class constructor

    ftp = theFTP;
    localDir = localDirectory;
    remoteDir = remoteDirectory;
    fileFilter = theFileFilters;
    appendToFilename = append;
    includeSubdirs = includeSubs;
    backupLocal = backupToLocal;
    locBackDir = theLocalBackDir;
    backupRemote = backupToRemote;
    remBackDir = theRemoteBackDir;
    useStaging = staging;
    stagingDir = theStagingDir;
    tempFile = tempFileOnServer;
    tempExt = tempExtension;
    dateBased = byDate;
    comparisonType = theComparisonType;
    this.dateValue = dateValue;
    periodType = timePeriod;
    logTransfer = logTheTransfer;
    delSource = doDeleteSource;
    transferNew = onlyTransferNew;
    offset = serverOffset;
    transferNewLog =  doTransferNewLog;
    listStyle = theListStyle;
    maintainTimestamp = doMaintainTimestamp;
    resetTimestamp = doResetTimestamp;
    permissions = dirPermissions;
    taskLog = maintainTaskLog;
    taskLogFile = theTaskLogFile;
    
    exitCode = 0;
    listener = null;
    folderFilter = "";
    renameFileFilter = "";
    appendToWhichFile = "Both";

    passName = 0;
    passNew = 0;
    passDate = 0;
    filesXfered = 0;
    totalFiles = 0;

  } //constructor FtpPutDirTree

  
  /**
   * Uses defaults: include subdirectories, send only files that are new compared with the remote
   * copy, log transfers, with no backup, staging, temp file or date filter. The task log is off,
   * so output goes to the general log.
   */
  public FtpPutDirTree(FTPClient theFTP, String localDirectory, String remoteDirectory,
      CopyStreamListener listener, String listStyle) {
    //special constructor

    ftp = theFTP;
    this.localDir = localDirectory;
    this.remoteDir = remoteDirectory;

    fileFilter = "";
    appendToFilename = "";
    includeSubdirs = true;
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
    transferNewLog = false;

    this.listener = listener;

    this.listStyle = listStyle;
    maintainTimestamp = "false";
    resetTimestamp = "false";
    permissions = "";

    taskLog = false;
    taskLogFile = null;

    exitCode = 0;
    folderFilter = "";
    renameFileFilter = "";
    appendToWhichFile = "Both";

  } //special constructor FtpPutDirTree


  /**
   * Walks localDir, recursing only when includeSubdirs is set, and calls update for each entry.
   * Exceptions are logged and not rethrown, so the caller sees no failure.
   */
  public void startFileWalker() {
    try {

      fw = new FileWalker();
      fw.addObserver(this);  //set this as the observer to the FileWalker
      fw.walk(new File(localDir), new File(localDir), includeSubdirs);  //start the file walking

    }
    catch (Exception e) {
      Log.debug(e);
      String error = e.getLocalizedMessage();
      Log.log(Log.out,error);
    } //catch
  } //startFileWalker


  /**
   * Called by FileWalker for each entry it finds. The order of steps is stop check, connection
   * check, folder filter, name filter, date filter, new-remote check, new-log check, upload, then
   * the after-transfer steps. Each filter returns early, and the pass counters record how far a
   * file got.
   */
  public void update(Observable o, Object arg) {
    //update method called every time the FileWalker finds a file
    try {
      
      //if the should task stop variable is set to true, stop walking the
    	//the directory tree
      if(this.taskStopper!=null)
        if(taskStopper.checkPoint()==taskStopper.SHOULD_STOP){
          // Stopping the walker and then marking the task stopped lets the caller tell a user stop
          // apart from normal completion.
          fw.stopWalking();
          taskStopper.setTaskStopped(true);
          return;
    	  
      }
      
      //verify parent is still connected before continuing to loop through files
      try {
    	  // isConnected can throw as well as return false, so both cases stop the walk instead of
    	  // failing on every later file.
    	  if (ftp == null || !ftp.isConnected()) {
    		fw.stopWalking();
    		outputData("Connection closed. Stopping task");
    		return;
    	  }
	  }
	  catch(Exception e) {
		outputData("Connection closed. Stopping task");
		fw.stopWalking();
    	return;  
	  }
      
      File f = (File) arg;

      boolean deleteThisSourceFile = true;

      // The walker also reports directories; only regular files are counted in totalFiles.
      if (!f.isFile()) {
        return;
      }

      //File is a file
      totalFiles++;

      File parent = f.getParentFile();
      if(parent!=null){
    	  // The folder filter is matched against the full parent path, not just the folder name.
    	  if (!FilenameFilter.accept(parent.getPath(), folderFilter))
    	          return;
      }
      passFolderFilter++;
      
      if (!FilenameFilter.accept(f.getName(), fileFilter)) {
        return;
      }

      //filtered filename passed ok
      passName++; //increment
      
      String localPath = f.getPath(); //fully qualified local path
      
      String fileName = f.getName();
      
      if(renameFileFilter.length()>0){
    	  // Renaming uses fileFilter as the match pattern, so it only makes sense when both
    	  // filters are set.
    	  fileName = new RenameCode().getRenameFilename(fileName, fileFilter, renameFileFilter);
      }
      
      String backupFilename = fileName;
      // appendToWhichFile selects which name gets the suffix: "Main" changes only the upload name,
      // "Backup" only the backup name, and "Both" changes both. Any other value appends nothing.
      if(appendToWhichFile.equals("Main")){
    	   fileName = AppendFilenameCode.appendToFilename(fileName, appendToFilename);  
      }
      else if(appendToWhichFile.equals("Backup")){
    	  backupFilename = AppendFilenameCode.appendToFilename(fileName, appendToFilename);
      }
      else if(appendToWhichFile.equals("Both")){
    	  fileName = AppendFilenameCode.appendToFilename(fileName, appendToFilename);
    	  backupFilename = fileName;
      }

      //fully qualified remote path
      String remotePath = remoteDir + "/" + fileName;
      // targetDir is the remote folder that holds the file; it is used for the listing in the
      // new-file check and the timestamp lookup.
      String targetDir = remoteDir;

      //set name-only listing mode
      if (listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING)) {
        outputData(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + fileName);
        //check mode

        remotePath = fileName;

      }

      if (includeSubdirs) { //when subdirectories are included
        //we need to build up the structure on the remote end that matches the
        //subdirectory structure
        String parentDir = f.getParent();
        int len = localDir.length();
        if (localDir.endsWith(File.separator)) len = len - 1;
        int len1 = parentDir.length();
        String relDir = "";
        // The guard keeps relDir empty when the file sits directly in localDir, so the parent path
        // is never shorter than the base and substring cannot throw. For localDir "C:\out" and
        // parent "C:\out\a\b", relDir becomes "\a\b" and then "/a/b".
        if (len > -1 && len < len1) {
          relDir = parentDir.substring(len); //get the relative directory
        }

        relDir = UtilityMethods.replaceString(relDir,File.separator,"/"); //switch to remote directory slash
        targetDir = remoteDir + relDir;
        remotePath = targetDir + "/" + fileName;

        String tempDir = remoteDir;
        // makeDirectory is called without checking its result, so an existing folder does not stop
        // the transfer; a real failure only shows up when the put fails.
        ftp.makeDirectory(tempDir); // just try to make the remote folder in case it doesn't exist
        if (tempDir.endsWith("/")) {
          tempDir = tempDir.substring(0, tempDir.length() - 1);
        }

        //now try to make each subdirectory, if it exists already, commons.net
        //ignore this
        ArrayList<?> dirs = UtilityMethods.getTokens(relDir, "/");
        for (int i = 0; i < dirs.size(); i++) {

          // getTokens can yield empty tokens, for example from a leading slash in relDir, and
          // these are skipped so no "dir//" segment is built.
          if (!(dirs.get(i)).equals("")) {
            tempDir = tempDir + "/" + dirs.get(i); //build each subdirectory

            // If remoteDir was "/" the trailing slash was trimmed to "", so the first segment
            // becomes "/a"; the replace also folds any "//" left by the join.
            tempDir = UtilityMethods.replaceString(tempDir,"//","/");//accommodate for a stray terminating remote slash
            ftp.makeDirectory(tempDir);

          } //if

        } //for
      } //if subdirs included

      //scrub any double slashes on the remote path
      remotePath = UtilityMethods.replaceString(remotePath,"//","/");

      //phase 1: check if date based
      // if it is, then subject the transfer to that logic

      Date modified = new Date();
      modified.setTime(f.lastModified()); //date object for checking if file has matching creation date

      if (dateBased) {

        //if the daysVerify(modified date, date value, type, string comparison, log file) returns false
        // it means the file failed the mod/access date test since it is a date based test.
        if(new FtpUtilities_jscape().daysVerify(modified, dateValue, comparisonType, periodType, taskLogFile)==false){
          return;
        }
      } //if

      passDate++; //increment

      //phase 2: only new files checking
      //skip files that are not new compared to the remote copy

      //don't do for names only listing
      if (!listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING)) {
        // Not done for names-only listings because that mode gives no remote timestamp to compare.
        if (transferNew) {
        	
        	if(new FtpUtilities().newRemFile(ftp, modified, targetDir, remotePath, listStyle, offset, taskLogFile)==false){
        		outputData(remotePath+Messages.getString("FtpGetDirTree.newFileExistMsg"));
        		return;
        	}
      } //if transferNew

      } //if not names only listing

      //phase 3: new local files only
      
      if (taskLogFile != null) { //if task log
        // This needs a task log file, since that log's history is what defines which local files
        // are new.
        if (transferNewLog) { //new local files

          //check the task log for a matching source file and time
          if(new FtpLogger(taskLogFile.getName()).sourceModified(localPath, modified)==false){
        	  //source was already transferred successfully
        	  outputData(localPath+Messages.getString("FtpPutDirTree.locFileNotModMsg"));
        	  return;
          }
          
        } //if transferNewLog

      } //if taskLog

      
      passNew++; //increment for passing


      //phase: temporary file name, set the transfer mode
      String origPath = ""; //used when temporary file on server
      if(tempFile){
    	  origPath = remotePath;  //original file path for renaming later
    	  remotePath = remotePath+=tempExt;
      }
      
      //set auto mode
      if(FtpTask.AUTO_MODE.equals(transferMode)){
    	  ftp.setFileType(FtpUtilities.getAutoTransferMode(fileName));
      }
      //**********************************************************************
      //   -ACTUAL TRANSFER, SEND
      //**********************************************************************
      boolean goodTransfer = new FtpUtilities().putFile(ftp, localPath, remotePath, listener, f.length(), taskLogFile);

      if (!goodTransfer) {
        failXfers++;

        // Names are joined as "#a^#b^#c", with "^" between entries and "#" before each name, the
        // same format as the other name lists.
        if(failedFilenames.length()==0){
        	failedFilenames.append("#"+fileName);
        }
        else{
        	failedFilenames.append("^#"+fileName);
        }

        return; //didn't transfer anything
      }

      
      //**********************************************************************
      //   -RENAME PHASE, TEMPORARY FILE
      //**********************************************************************
      if(tempFile){
    	  //first delete, if it exists, the non-extension version
    	  ftp.deleteFile(origPath);
    	  //then rename from extension path to regular path
    	  if(ftp.rename(remotePath,origPath)){
    		  outputData(Messages.getString("FtpGetDirTree.renamedMsg")+remotePath+Messages.getString("FtpGetDirTree.toMsg")+origPath);
    		  remotePath = origPath; //set the proper remotePath
    	  }
    	  else{
    		  outputData(Messages.getString("FtpGetDirTree.failRenErrMsg")+remotePath+Messages.getString("FtpGetDirTree.toMsg")+origPath);
    		  outputData(ftp.getReplyString());
    		  deleteThisSourceFile = false;
    		  tempFailRename++;
    	  }
      }
      
      //**********************************************************************
      //   -AFTER SUCCESSFUL TRANSFER PHASE
      //**********************************************************************
      // increment the file count of successful transfers and keep up to 100 file names
      filesXfered++;
      // Only the first 100 transferred names are kept; the counter keeps growing past that.
      if (filesXfered < 101) {
        if(filenames100.length()==0){
        	filenames100.append("#"+fileName);
        }
        else{
        	filenames100.append("^#"+fileName);
        }

      } //if

      if(taskLogFile!=null){
        CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER+File.separator+"ARRAY--"+taskLogFile.getName()+"--TransferredFiles"));
        csv.AddRow(new String[]{(new File(localPath)).getName(),localPath,fileName,remotePath});
      }
      
      
      //**********************************************************************
      //   -MODIFY TIMESTAMP PHASE, SEND MFMT
      //**********************************************************************
      if(maintainTimestamp.equals("true")){
    	  // MFMT expects a 14-digit yyyyMMddHHmmss value; getMfmtTime returns "" on error, which
    	  // would send a malformed command.
    	  String mfmtTime = getMfmtTime(modified); //get the date in modify file time format
    	  ftp.sendCommand("MFMT "+mfmtTime+" "+remotePath); //remotePath is the fully qualified remote file location
          outputData(ftp.getReplyString());
      }
      
      
      //**********************************************************************
      //   -MODIFY LOCAL FILE WITH REMOTE TIMESTAMP, TAKE LOW RES TIMESTAMP
      //**********************************************************************
      if (resetTimestamp.equals("true")) {
        try {

          // getFtpFile can return null when the file is not listed; the NullPointerException from
          // getTimestamp is then caught below and reported as a failed timestamp read.
          FTPFile ftpFile = getFtpFile(targetDir, fileName);
          // The listing timestamp may lack seconds or full date precision, so the local file can
          // end up with a coarser time than it had before.
          modified = ftpFile.getTimestamp().getTime();//low res timestamp

          //log
          DateFormat df = DateFormat.getDateTimeInstance();
          if (f.setLastModified(modified.getTime())) {
            outputData(Messages.getString("FtpPutDirTree.resetLocTimestampMsg") + localPath + " : " + df.format(modified));
          }
          else {
            outputData(Messages.getString("FtpPutDirTree.failResetLocTimestampMsg") + localPath);
          }

        }catch(Exception e){
          outputData(Messages.getString("FtpPutDirTree.failRemTimestampMsg") + fileName);
          Log.debug(e);
        } //catch
      } //if resetTimestamp
      
      //**********************************************************************
      //   -PERMISSIONS PHASE
      //**********************************************************************
      if (permissions.length() == 3) { //valid permission level
        String command = "SITE CHMOD " + permissions + " " +remotePath;
        outputData(Messages.getString("FtpPutDirTree.sendSiteCommMsg")+command);
        ftp.sendCommand(command);
        outputData(Messages.getString("FtpPutDirTree.commRepMsg")+ftp.getReplyString()); //log the results of the permissions operation
      } //if permissions
      
      
      //**********************************************************************
      //   -TASK LOG PHASE
      //**********************************************************************
      if (taskLogFile != null) {
        if (logTransfer) {
          DateFormat df = DateFormat.getDateTimeInstance();
          // Fields are joined with "|*|" in the order type, local path, remote path, file modified
          // time, transfer time, size. FtpLogger.sourceModified reads this log to decide whether a
          // file is new, so the order should stay the same.
          String line = "Put|*|" + localPath + "|*|" + remotePath + "|*|" +
              df.format(modified) + "|*|" + df.format(new Date()) + "|*|" +
              new Long(f.length()).toString();
          new FtpLogger(taskLogFile.getName()).appendFtpLog(line);
        }
      }
      

      //**********************************************************************
      //   -LOCAL BACKUP PHASE
      //**********************************************************************
      if (backupLocal) {
        // backupFilename carries the appended text only when appendToWhichFile is "Backup" or
        // "Both".
        String backupPath = locBackDir + File.separator + backupFilename;
        if (new CopyFile().copyFile(localPath, backupPath, taskLogFile)) { //good copy
          outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg") + backupPath);
          locBackup++; //increment
        }
        else { //failed to backup local
          outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg") + backupPath);
          deleteThisSourceFile = false;
          locFailBackup++; //increment

          if(failedLocalBackupFilenames.length()==0){
        	  failedLocalBackupFilenames.append("#"+fileName);
          }
          else{
        	  failedLocalBackupFilenames .append("^#"+fileName);
          }

        } //if

      } //if


      //**********************************************************************
      //   -REMOTE BACKUP PHASE
      //**********************************************************************
      if (backupRemote) {
        String backupPath = remBackDir + "/" + backupFilename;

        // The remote backup uploads the local file a second time instead of copying on the server,
        // so it costs a full transfer.
        goodTransfer = new FtpUtilities().putFile(ftp, localPath, backupPath, listener, f.length(), taskLogFile);

        if (goodTransfer) {
          remBackup++; //increment
          outputData("File remotely backed up to: " + backupPath);
        }
        else { //failed to backup

          remFailBackup++; //increment
          outputData("Failed to remotely backup to: " + backupPath);
          deleteThisSourceFile = false;

          if(failedRemoteBackupFilenames.length()==0){
        	  failedRemoteBackupFilenames.append("#"+fileName);
          }
          else{
        	  failedRemoteBackupFilenames.append("^#"+fileName);
          }

        } //if

      } //if


      //**********************************************************************
      //   -STAGING PHASE
      //**********************************************************************
      if (useStaging) {
        String stagingPath = stagingDir + "/" + fileName;
        // Staging moves the uploaded file, so once this rename succeeds the file is no longer at
        // remotePath, which later steps here do not touch.
        goodTransfer = ftp.rename(remotePath, stagingPath);

        if (goodTransfer) {
          outputData(Messages.getString("FtpPutDirTree.stagingMsg") + stagingPath);
          staged++; //increment
        }
        else { //failed to stage
          outputData(Messages.getString("FtpPutDirTree.stagingFailMsg") + stagingPath);
          deleteThisSourceFile = false;
          stagedFail++; //increment

          if(failedStagingFilenames.length()==0){
        	  failedStagingFilenames.append("#"+fileName);
          }
          else{
        	  failedStagingFilenames.append("^#"+fileName);
          }

        } //else

      } //if


      //**********************************************************************
      //   -DELETE SOURCE PHASE
      //**********************************************************************
      if (delSource) {
        // The source is deleted only if the temp rename, every backup and staging all succeeded,
        // since any failed step clears this flag.
        if (deleteThisSourceFile) {
          if (f.delete()) { //good deletion from source
            outputData(Messages.getString("FtpPutDirTree.locFileDelMsg") + localPath);
            sourceDeleted++;
          }
          else { //failed deletion
            outputData(Messages.getString("FtpTask.failDelMsg") + localPath);
            sourceFailDeleted++;

            if(failedDeleteSourceFilenames.length()==0){
            	failedDeleteSourceFilenames.append("#"+fileName);
            }
            else{
            	failedDeleteSourceFilenames.append("^#"+fileName);
            }

          } //else
        } //if deleteThisSourceFile
      } //if delSource

    }
    catch (Exception e) {
      Log.debug(e);
      String error = e.getLocalizedMessage();
      Log.log(Log.out,error);
    } //catch

  } //update observer


  /**
   * Fields are zero-padded by hand. For example, 5 Mar 2021 at 7:04:09 UTC
   * gives "20210305070409". Calendar months start at 0, hence the +1.
   */
  public String getMfmtTime(Date modified){
	  /**
	   * returns the passed in date in MFMT format (yyyyMMddHHmmss)
	   */
	  try{
		  
		  GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		  cal.setTime(modified);
		  
		  String yyyy = Integer.toString(cal.get(Calendar.YEAR));
		  String MM = Integer.toString(cal.get(Calendar.MONTH) + 1); //should be 2 digits, calendar months start at 0
		  if(MM.length()==1){
			  MM="0"+MM;
		  }
		  String dd = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		  if(dd.length()==1){
			  dd="0"+dd;
		  }

		  String hh = Integer.toString(cal.get(Calendar.HOUR_OF_DAY)); //24 hour time
		  if(hh.length()==1){
			  hh="0"+hh;
		  }

		  String mm = Integer.toString(cal.get(Calendar.MINUTE));
		  if(mm.length()==1){
			  mm="0"+mm;
		  }

		  String ss = Integer.toString(cal.get(Calendar.SECOND));
		  if(ss.length()==1){
			  ss="0"+ss;
		  }
		  
		  return yyyy + MM + dd + hh + mm + ss;
		  
		  
		  
	  }catch(Exception e){
		  Log.debug(e);  
	  }
	  
	  return "";
  }
  
  /**
   * Messages go to the task log when one is set, otherwise to the general log. Logging errors are
   * swallowed so output never interrupts a transfer.
   */
  public void outputData(String out) {
    try {
      if (taskLogFile != null) {
        Log.log(taskLogFile, out);
      }
      else {
        Log.log(Log.out, out);
      }
    }
    catch (Exception e) {
      Log.debug(e);
    }//catch
  }//outputData

  /**
   * Returns the first entry in the listing of dir whose name matches exactly, or null if nothing
   * matches or the listing throws.
   */
  public FTPFile getFtpFile(String dir, String filename) {
    /**
     * get the ftp file using predetermined format
     */

    try {
      FTPFile[] dirContent = (new FtpDirectoryListParser(ftp, dir, listStyle)).getFileList();
      for (int i = 0; i < dirContent.length; i++) {
        if (dirContent[i].getName().equals(filename)) {
          return dirContent[i];
        }
      } //for
    }
    catch (Exception e) {
      Log.debug(e);
      String error = e.getLocalizedMessage();
      Log.log(Log.out,error);
      Log.log(taskLogFile,error);
    } //catch

    //tried everything and couldn't find the file remotely, return null
    Log.log(Log.out,Messages.getString("FtpGetDirTree.noFileInfoMsg") + filename);
    return null;

  } //getFtpFile


  //Setters Methods
  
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


  public final void setIncludeSubDirs(boolean subDirs) {
    this.includeSubdirs = subDirs;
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

  public final void setTempFile(boolean doTemp) {
    this.tempFile = doTemp;
  }

  public final void setTransferNew(boolean transferNew) {
    this.transferNew = transferNew;
  }


  public final void setTransferNewLog(boolean transferNewLog) {
    this.transferNewLog = transferNewLog;
  }

  public final void setCopyStreamListener(CopyStreamListener listener) {
    this.listener = listener;
  }


  public final void setUseStaging(boolean staging) {
    this.useStaging = staging;
  }
  
  public void setFolderFilter(String folderFilter){
	  this.folderFilter = folderFilter;
  }
  
  public void setRenameFileFilter(String renameFileFilter){
	  this.renameFileFilter = renameFileFilter;
  }
  
  public void setTaskStopper(TaskStopper taskStopper){
	  this.taskStopper = taskStopper;
  }
  
  public void setAppendToWhichFile(String appendToWhichFile){
	  this.appendToWhichFile = appendToWhichFile;
  }

  public void setFileFilter(String fileFilter){
	  this.fileFilter = fileFilter;
  }

} //class FtpPutDirTree
