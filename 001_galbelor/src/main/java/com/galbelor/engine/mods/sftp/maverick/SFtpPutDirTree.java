/*
 * Uploads a local directory tree to an SFTP server, one file at a time. startFileWalker builds a
 * FileWalker, registers this object as its Observer and walks localDir. Each file the walker
 * reports arrives in update, which runs it through folder, name, date and newness checks and
 * uploads it. After a good upload, update records the file, can reset its remote timestamp, back
 * it up locally and remotely, move it to staging and delete the source. Counters and failed-name
 * buffers grow across calls, so one instance covers one walk. Neither constructor sets
 * transferMode, so setTransferMode should be called first; otherwise every file's update throws,
 * and the exception is only logged.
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
import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RenameCode;
import com.galbelor.engine.utils.UtilityMethods;
import com.maverick.sftp.SftpSubsystemChannel;
import com.sshtools.sftp.SftpClient;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the walker's Observer; all per-run results live in the int counters and StringBuffers
 * below.
 */
public class SFtpPutDirTree implements Observer {
  
  /**
   * Used for the remote-existence check and for timestamp resets, while sftpClient does mkdirs,
   * uploads and renames.
   */
  SftpSubsystemChannel sftpChannel;
  String localDir;
  String remoteDir;
  String locBackDir;
  String remBackDir;
  String stagingDir;
  String comparisonType;
  String periodType;
  String maintainTimestamp;
  String fileFilter;
  String renameFileFilter;
  String folderFilter;
  String appendToFilename;
  String dateValue;
  String tempExt;
  String transferMode;
  /**
   * When true, remote paths mirror each file's local subfolder under remoteDir.
   */
  boolean subDirs;
  boolean backupLocal;
  boolean backupRemote;
  boolean useStaging;
  boolean dateBased;
  /**
   * When true, each upload goes to the remote name plus tempExt and is renamed to the final name
   * afterwards.
   */
  boolean tempFile; 
  boolean logTransfer;
  boolean delSource;
  /**
   * When true, a file is skipped unless SFtpUtilities.newRemFile accepts it against the remote
   * copy, using offset.
   */
  boolean transferNew;
  boolean transferNewLog;
  boolean taskLog;
  SftpClient sftpClient;
  FileWalker fw;
  File taskLogFile;
  String line = Paths.line;
  int exitCode;
  /**
   * totalFiles counts every regular file reported; each pass* counter counts files that got
   * through one more check, in the order update applies them.
   */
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
   * Each buffer joins names as "#a^#b^#c": the first entry has no "^" separator, and each later
   * one is prefixed with "^#".
   */
  StringBuffer failedFilenames = new StringBuffer();
  StringBuffer failedLocalBackupFilenames = new StringBuffer();
  StringBuffer failedRemoteBackupFilenames = new StringBuffer();
  StringBuffer failedDeleteSourceFilenames = new StringBuffer();
  StringBuffer failedStagingFilenames = new StringBuffer();
  private TaskStopper taskStopper;
  
  /**
   * Package-private full constructor; dtcomp becomes dateValue and dtcompArr becomes periodType
   * for the date check.
   */
  SFtpPutDirTree(SftpClient sframe, SftpSubsystemChannel sfChannel,String locDir, String remDir, String fileFilt, 
               String append, boolean subdirs, boolean bkupLoc, String locBackupDir,
               boolean bkupRem, String remBackupDir, boolean stg, String stagingDir, 
               boolean tmpFile, String tmpExt, boolean dtbased, String comptype, 
               String dtcomp, String dtcompArr, boolean log, 
               boolean delsrc, boolean transNew, int offs, boolean transferNewLog,
               String mntnTimestamp, boolean tskLog, File tskLogFile){
    
    sftpClient = sframe;
    sftpChannel=sfChannel;
    localDir = locDir;
    remoteDir = remDir;
    fileFilter = fileFilt;
    this.appendToFilename = append;
    this.subDirs = subdirs;
    this.backupLocal = bkupLoc;
    locBackDir = locBackupDir;
    this.backupRemote = bkupRem;
    remBackDir = remBackupDir;
    useStaging = stg;
    this.stagingDir = stagingDir;
    this.tempFile = tmpFile;
    tempExt = tmpExt;
    this.dateBased = dtbased;
    this.comparisonType = comptype;
    this.dateValue = dtcomp;
    this.periodType = dtcompArr;
    this.logTransfer = log;
    this.delSource = delsrc;
    this.transferNew = transNew;
    this.offset = offs;
    this.transferNewLog=transferNewLog;  
    this.maintainTimestamp = mntnTimestamp;
    
    this.taskLog=tskLog;
    this.taskLogFile=tskLogFile;
    exitCode = 0;
    
    folderFilter="";
    renameFileFilter="";
    
    passNew = 0;
    passName=0;
    passDate=0;
    filesXfered=0;
    totalFiles=0;
    
  }
  
  /**
   * Simple Constructor
   * @param sframe 
   * @param sfChannel
   * @param locDir
   * @param remDir
   */
  public SFtpPutDirTree(SftpClient sframe, SftpSubsystemChannel sfChannel, String locDir, String remDir) {
    // Defaults: walk subfolders, log transfers, skip files already current remotely, no backups,
    // staging, temp names or deletion, and no task log file.
    sftpClient = sframe;
    sftpChannel=sfChannel;
    localDir = locDir;
    remoteDir = remDir;
    fileFilter = "";
    appendToFilename="";
    subDirs = true;
    backupLocal=false;
    locBackDir="";
    backupRemote = false;
    remBackDir = "";
    useStaging = false;
    stagingDir = "";
    tempFile=false;
    tempExt="";
    dateBased = false;
    comparisonType = "";
    dateValue = "";
    periodType="";
    logTransfer = true;
    delSource = false;
    transferNew = true;
    offset = 0;
    transferNewLog=false;
    maintainTimestamp = "false";
    this.taskLog=false;
    this.taskLogFile = null;
    
    exitCode = 0;
    
    folderFilter="";
    renameFileFilter="";
    passNew = 0;
    passName=0;
    passDate=0;
    filesXfered=0;
    totalFiles=0;
  }
  
  /**
   * Exceptions from the walk are logged and not rethrown, so callers must read the counters to
   * learn the outcome.
   */
  public void startFileWalker() {
    try {  
      fw = new FileWalker();
      fw.addObserver(this);
      fw.walk(new File(localDir), new File(localDir), subDirs);
    } catch(Exception ex) {
      Log.debug(ex);
      String error = ex.getLocalizedMessage();
      Log.log(Log.out, error);
    } 
  }
  
  @Override
  public void update(Observable o, Object arg) {
    // A per-file copy, so a failed rename, backup or staging turns off deletion for this file only
    // and leaves the configured field unchanged.
    boolean delSource = this.delSource;
    try {
      
      // A stop request halts the walker and marks the task stopped before this file is touched.
      if (this.taskStopper != null && this.taskStopper.checkPoint() == this.taskStopper.SHOULD_STOP) {
        fw.stopWalking();
        this.taskStopper.setTaskStopped(true);
        return;
      }
      
      try {
        // A null or closed client stops the walk; if isClosed itself throws, that is handled the
        // same way.
        if (sftpClient == null || sftpClient.isClosed()) {
          fw.stopWalking();
          outputData("Connection closed. Stopping task");
          return;
        }
      } catch (Exception e) {
        outputData("Connection closed. Stopping task");
        fw.stopWalking();
        return;
      }
      
      boolean goodTransfer = false;
      File f = (File) arg;
      // Directories are ignored before anything is counted.
      if(!f.isFile())
        return;
      
      totalFiles++;
      
      // Check folder name filter
      File parent = f.getParentFile();
      // The folder filter is matched against the whole parent path; a file with no parent skips
      // this check.
      if (parent != null && !FilenameFilter.accept(parent.getPath(), folderFilter)) 
        return;          
      else
        passFolderFilter++;
      
      // Check File name filter
      if(!FilenameFilter.accept(f.getName(), fileFilter))
        return;
      else
        passName++;
      
      String localPath = f.getPath();
      String fileName = f.getName();
      
      // Get renamed filename
      if (renameFileFilter.length() > 0)
        fileName = new RenameCode().getRenameFilename(fileName, fileFilter, renameFileFilter);

      // Append value to filename
      fileName = AppendFilenameCode.appendToFilename(fileName, appendToFilename);

      // Check for Sub-directories
      String remotePath = remoteDir+"/"+fileName;
      // Files directly in localDir have a parent equal to localDir, so relDir stays empty and they
      // land in remoteDir itself.
      String targetDir=remoteDir;
      if (subDirs) {
        String parentDir = f.getParent();
        // Example: localDir "C:\in" with parent "C:\in\a\b" gives relDir "\a\b", then "/a/b", so
        // targetDir is remoteDir + "/a/b".
        int len = localDir.length();
        int len1 = parentDir.length();
        String relDir = ""; 
        if (len > -1 && len < len1)
          relDir = parentDir.substring(len);
        relDir = UtilityMethods.replaceString(relDir, File.separator, "/");
        if (relDir.length() > 0 && !relDir.startsWith("/"))
          relDir = "/" + relDir;
        targetDir = remoteDir + relDir;
        remotePath = targetDir + "/" + fileName; 
        try {
          // mkdirs runs for every file; if it fails, that file is skipped without counting a
          // failed transfer.
          sftpClient.mkdirs(targetDir);
        } catch (Exception ex1) {
          outputData("fail to create dir: " + targetDir);
          return;
        }         
      }
      
      // Collapses the "//" produced when remoteDir already ends with "/", e.g. "out/" + "/x.txt".
      remotePath = UtilityMethods.replaceString(remotePath, "//", "/");
      
           
      // Check if local file modified in x days
      Date modified = new Date();
      modified.setTime(f.lastModified());    
      DateFormat df = DateFormat.getDateTimeInstance();
      
      // The file's last-modified time is checked against dateValue, comparisonType and periodType;
      // failing files are dropped.
      if (dateBased && !SFtpUtilities.daysVerify(modified, dateValue, comparisonType, periodType))
        return;
      else
        passDate++;
      
      
      // Check if transferring new remote file
      if (transferNew && !SFtpUtilities.newRemFile(sftpChannel, modified, remotePath, offset,taskLogFile)) {
        outputData(remotePath + Messages.getString("FtpGetDirTree.newFileExistMsg")); // Remote file exist
        return;
      }
      
      // Check if transferring new local file
      if (taskLogFile != null && transferNewLog) {
        if (!new FtpLogger(taskLogFile.getName()).sourceModified(localPath, modified)) {
          outputData(localPath + Messages.getString("FtpPutDirTree.locFileNotModMsg") + df.format(modified)); // Local file not modified
          return;
        }
        else
          outputData(localPath + Messages.getString("FtpPutDirTree.locFileModMsg") + df.format(modified)); // Local file modified
      } 
      
      // Counts files that passed both newness checks and are about to be uploaded.
      passNew++;
      
      String origPath = "";
      // Check if file has tempfile attribute (rename after transferring and initial file name)
      if (tempFile) {
        origPath = remotePath;
        remotePath = remotePath + tempExt;
      } 
      
      // In auto mode the mode is picked per file from the final remote name, so a text and a
      // binary file in one walk can differ.
      if (transferMode.equals(FtpTask.AUTO_MODE))
        sftpClient.setTransferMode(SFtpUtilities.getAutoTransferMode(fileName));   
        
      // Transfer file
      goodTransfer = new SFtpUtilities().putFile(sftpClient, localPath, remotePath,taskLogFile,null);
      System.gc();
      // A failed upload is counted and named, and nothing else runs for the file, so its source is
      // never deleted.
      if (!goodTransfer) {
        failXfers++;
        if (failedFilenames.length()==0)
          failedFilenames.append("#"+fileName);
        else
          failedFilenames.append("^#"+fileName);  
        return; 
      } 
      else { // Successful transfer so rename back to original name
        if (tempFile) {     
          // Any existing file at the final name is removed first so the rename can take its place.
          SFtpUtilities.removeFile(sftpClient,origPath);       
          if (SFtpUtilities.renameFile(sftpClient, remotePath, origPath)) {
            outputData(Messages.getString("FtpGetDirTree.renamedMsg") + remotePath + Messages.getString("FtpGetDirTree.toMsg") + origPath); // Renamed original path
            // Later steps (CSV, log, timestamp, staging) then use the final name instead of the
            // temporary one.
            remotePath = origPath;
          }
          else {
            outputData(Messages.getString("FtpGetDirTree.failRenErrMsg") + remotePath + Messages.getString("FtpGetDirTree.toMsg") + origPath); // Error renaming original path
            // A temp file that could not be renamed leaves the upload under its temporary name, so
            // this file's source is kept.
            delSource = false;  
            tempFailRename++;
          } 
        }
      }
      
      // Counts every successful upload, including ones whose temp rename failed.
      filesXfered++;
           
      if (taskLogFile != null) {
        // Adds one row per upload: original local name, local path, remote file name after rename
        // and append, and remote path.
        CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" + taskLogFile.getName() +  "--TransferredFiles"));
        csv.AddRow(new String[]{new File(localPath).getName(),localPath,fileName,remotePath});
      }
      
      // Enter transfer into ftp log rules
      if (taskLogFile != null && logTransfer) {
        // Fields are joined by "|*|": operation, local path, remote path, local modified time,
        // upload time, size in bytes.
        String line = "Put|*|" +  localPath + "|*|" + remotePath + "|*|" + df.format(modified) + "|*|" + df.format(new Date()) + "|*|" + new Long(f.length()).toString();
        new FtpLogger(taskLogFile.getName()).appendFtpLog(line);     
      }
      
      // Check if reset remote timestamp as local file
      if (this.maintainTimestamp.equals("true")) {
        if (SFtpUtilities.setRemoteTimestamp(sftpChannel, remotePath, modified))
          outputData(Messages.getString("SFtpPutDirTree.resetTimestampMsg") + remotePath + Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
        else
          outputData(Messages.getString("SFtpPutDirTree.failResetTimestampMsg") + remotePath + Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
      }
           
      if (backupLocal) {
        // Backups go flat into locBackDir under the final file name; local subfolders are not
        // recreated there.
        String backupPath = locBackDir + File.separator + fileName;
        if (new CopyFile().copyFile(localPath, backupPath, taskLogFile)) {
          outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg") + backupPath); // Backed up local file
          locBackup++;
        }
        else {
          outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg"));// Fail to backup local file
          delSource = false;
          locFailBackup++;
          if (failedLocalBackupFilenames.length()==0)
            failedLocalBackupFilenames.append("#"+fileName);
          else
            failedLocalBackupFilenames.append("^#"+fileName);
        }
      }
      
      
      if (backupRemote) {
        String backupPath = remBackDir + "/" + fileName;
        // The remote backup uploads the local file a second time instead of copying it on the
        // server.
        goodTransfer = new SFtpUtilities().putFile(sftpClient, localPath, backupPath,taskLogFile,null);
        System.gc();
        if (goodTransfer) {
          remBackup++;
        }
        else {
          remFailBackup++;
          delSource = false;
          if (failedRemoteBackupFilenames.length()==0)
            failedRemoteBackupFilenames.append("#"+fileName);
          else
            failedRemoteBackupFilenames.append("^#"+fileName);
        }
      }
      
      if (useStaging) {
        String stagingPath = stagingDir + "/" + fileName;  
        // Staging renames the uploaded file into stagingDir, so it no longer sits at remotePath
        // afterwards.
        goodTransfer = SFtpUtilities.renameFile(sftpClient, remotePath, stagingPath);
        if (goodTransfer) {
          outputData(Messages.getString("FtpPutDirTree.stagingMsg") + stagingPath); //Remote file staged
          staged++;
        }
        else {
          outputData(Messages.getString("FtpPutDirTree.stagingFailMsg") + stagingPath); //Remote file stage fail
          delSource = false;
          stagedFail++;
          if (failedStagingFilenames.length()==0)
            failedStagingFilenames.append("#"+fileName);
          else
            failedStagingFilenames.append("^#"+fileName);   
        }        
      }
      
      // Deletion only happens if no earlier step for this file turned delSource off.
      if (delSource) {
        // A failed delete is counted and named but does not affect the transfer counters.
        if (f.delete()) {
          outputData(Messages.getString("FtpPutDirTree.locFileDelMsg") + localPath); // Deleted local file
          sourceDeleted++;
        }
        else {
          outputData(Messages.getString("FtpTask.failDelMsg") + localPath);  // Fail delete local file
          sourceFailDeleted++;
          if (failedDeleteSourceFilenames.length()==0)
            failedDeleteSourceFilenames.append("#"+fileName);
          else
            failedDeleteSourceFilenames.append("^#"+fileName);
        }
      } 
    } catch(Exception ex) {
      // Any other exception ends this file's handling after whatever counters it already changed.
      Log.debug(ex);
      String error = ex.getLocalizedMessage();
      Log.log(Log.out, error);
    }  
  }
  
  /**
   * Every message goes to the main log, and also to the task log when one is set.
   */
  public void outputData(String out) {
    try {
      Log.log(Log.out, out);
      if (taskLogFile != null)
          Log.log(taskLogFile, out);
    } catch(Exception ex) {
      Log.debug(ex);
    }
  }
    
  public final String getTransferMode() {
    return transferMode;
  }

  /**
   * Compared with FtpTask.AUTO_MODE on every file; any other value leaves the client's current
   * mode in place.
   */
  public final void setTransferMode(String transferMode) {
    this.transferMode = transferMode;
  }
  
  /**
   * An empty filter is the default set by both constructors.
   */
  public void setFolderFilter(String folderFilter){
    this.folderFilter=folderFilter;
  }
  
  /**
   * An empty value, the default, keeps local file names apart from the appended suffix.
   */
  public void setRenameFileFilter(String renameFileFilter){
    this.renameFileFilter=renameFileFilter;
  }
  
  /**
   * Optional; while it is null, update never checks for a stop request.
   */
  public void setTaskStopper(TaskStopper taskStopper) {
    this.taskStopper = taskStopper;
  }
 
}
