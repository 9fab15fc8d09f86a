/*
 * Uploads every regular file under a local folder to a remote folder through a jscape
 * FileTransfer, optionally mirroring the subfolder layout. startFileWalker registers this object
 * as an Observer of a FileWalker, and each File the walker reports arrives in update, which runs
 * the whole per-file pipeline: filters, name changes, remote folder creation, date and newness
 * checks, upload, and then optional temp-name rename, timestamp handling, chmod, logging, backups,
 * staging and source deletion. Configuration comes from one of the constructors plus the setters,
 * and must be complete before the walk starts. The counters and "#name^#name" lists in the fields
 * build up across all update calls for one walk.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RenameCode;
import com.galbelor.engine.utils.UtilityMethods;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferException;
import com.jscape.filetransfer.FileTransferRemoteFile;
import com.jscape.inet.ftp.Ftp;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

/**
 * Uploads a local directory tree over FTP.
 */

public class FtpPutDirTree_jscape implements Observer
{      
  FileTransfer fileTransfer; 
  String cacheDirName = "initialInvalidDirectoryName";
  String line=Paths.line, localDir, remoteDir, locBackDir, remBackDir, stagingDir, transferMode;
  String comparisonType, periodType, appendToFilename, appendToWhichFile, permissions;
  String folderFilter, fileFilter, renameFileFilter, listStyle;
  String maintainTimestamp, resetTimestamp;
  boolean includeSubdirs, backupLocal, backupRemote, useStaging, tempFile, dateBased, taskLog, 
    logTransfer, delSource, transferNew, updateStatus, transferNewLog;
  int exitCode;
  /**
   * Per-walk tallies that are only ever incremented in update; the pass counters record how far
   * files got through the successive filters (folder, name, date, newness).
   */
  int totalFiles, passName, passFolderFilter=0, passDate, passNew, filesXfered, failXfers, offset, 
     locBackup, locFailBackup, remBackup, remFailBackup, staged, stagedFail, sourceDeleted, sourceFailDeleted,
     tempFailRename;
  /**
   * Names of the first 100 transferred files, joined as "#a.txt^#b.txt"; the other buffers below
   * use the same format for files that failed a given step.
   */
  StringBuffer filenames100 = new StringBuffer();
  StringBuffer failedFilenames = new StringBuffer();
  StringBuffer failedLocalBackupFilenames = new StringBuffer();
  StringBuffer failedRemoteBackupFilenames = new StringBuffer();
  StringBuffer failedDeleteSourceFilenames = new StringBuffer();
  StringBuffer failedStagingFilenames = new StringBuffer();
  String dateValue, tempExt;
  File taskLogFile;
  /**
   * Kept in a field so update can call stopWalking on the same walker that is notifying it.
   */
  FileWalker fw;
  private TaskStopper taskStopper;
    
/**
 * a more cluttered constructor for FTPPutDirTree class which will do the work
 * of running transfers
 */     
FtpPutDirTree_jscape(FileTransfer fileTransfer, 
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
                              String resetTimestamp,
                              String permissions,
                              boolean taskLog, 
                              File taskLogFile)
{
  // Every option is given explicitly here except the folder filter, rename filter and append
  // target, which are reset below. transferMode is not set by either constructor, so
  // setTransferMode must be called before walking, because update calls equals on it.
  this.fileTransfer = fileTransfer;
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
  this.resetTimestamp = resetTimestamp;
  this.permissions = permissions;
  this.taskLog = taskLog;
  this.taskLogFile = taskLogFile;
  exitCode = 0;
  updateStatus = false;
  folderFilter = "";
  renameFileFilter = "";
  appendToWhichFile = "Both";
  passNew = 0;
  passName = 0;
  passDate = 0;
  filesXfered = 0;
  totalFiles = 0;
}
    
/*
 * simple constructor for FTPPutDirTree class which will do the work
 * of running transfers
 */     
public FtpPutDirTree_jscape(FileTransfer fileTransfer, String localDir, String remoteDir, boolean updateStatus, String listStyle)
{       
  // Defaults: every subfolder included, no filters, backups, staging, temp names or date checks,
  // transfers logged, and only newer files sent (transferNew true). permissions is empty, so no
  // chmod is sent.
  this.fileTransfer = fileTransfer;
  this.localDir = localDir;
  this.remoteDir = remoteDir;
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
  transferNew = true;  // default
  transferNewLog = false;
  this.updateStatus = updateStatus;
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
}
    
/**
 * drive the put using a File Walker
 */
public void startFileWalker() 
{
  try
  { 
    // The walk runs synchronously: update is called for each File before walk returns. Any
    // exception thrown out of the walk is logged to the general log, not the task log.
    fw = new FileWalker();
    fw.addObserver(this); 
    fw.walk(new File(localDir), new File(localDir), includeSubdirs);    
  } 
  catch(Exception e)
  {
    Log.debug(e);
    String error = e.getLocalizedMessage();
    Log.log(Log.out,error);
  }
}
    
/**
 * this method will get input from the observable FileWalker object
 */
public void update(Observable o, Object arg) 
{
  try 
  {   
    // FileWalker notifies with a File, so the cast relies on the walker only ever passing File
    // objects.
    File f = (File)arg;
    // stop walking if the task was asked to stop
    if (taskStopper != null && taskStopper.checkPoint() == taskStopper.SHOULD_STOP)
    {
      // Stopping the walker and flagging the stopper lets the caller tell a requested stop from a
      // normal finish; the current file is not processed.
      fw.stopWalking();
      taskStopper.setTaskStopped(true);
      return;
    }
    //check if the connection is still there before proceeding on, in case the folder tree is
    //big, and takes a while to walk, we don't want to get for example a transient peer error 
    //when the server has cut the connection from the client after a timeout, which will then
    //fill up the log viewer
    try 
    { 
      if (fileTransfer == null || !fileTransfer.isConnected())
      {
        fw.stopWalking();
        outputData("Connection closed. Stopping task");
        return;
      }         
    } 
    catch(Exception e)
    { 
      // An exception from isConnected is handled the same as a closed connection, so the walk ends
      // instead of logging one failure per remaining file.
      outputData("Connection closed. Stopping task");
      fw.stopWalking();
      return;
    }
    if (!f.isFile())
    {
      // Folders are reported too; they return here before being counted in totalFiles.
      return;
    }
    //verify that it is of the folder path matching before checking file name
    totalFiles++;
    boolean deleteThisSourceFile = true;
    File parent = f.getParentFile();
    if (parent == null)
    {
      return;
    }
    // The folder filter is matched against the whole parent path string, not only the last folder
    // name.
    if (!FilenameFilter.accept(parent.getPath(), folderFilter))
    {
      return;
    }
    passFolderFilter++;
    if (!FilenameFilter.accept(f.getName(), fileFilter))
    {
      return;
    }
    passName++;
    String localPath = f.getPath();
    String localFilename = f.getName(); 
    String remoteFilename = localFilename;
    // Renaming only happens when a rename pattern was set; it maps the local name using fileFilter
    // as the source pattern.
    if (renameFileFilter.length() > 0)
    {
      remoteFilename = new RenameCode().getRenameFilename(localFilename, fileFilter, renameFileFilter);      
    }
    String backupFilename = localFilename;
    // appendToWhichFile picks which name gets the suffix: "Main" changes only the remote name,
    // "Backup" only the backup name, "Both" both (the default in both constructors). Any other
    // value leaves both names unchanged.
    if (appendToWhichFile.equals("Main"))
    {
      remoteFilename = AppendFilenameCode.appendToFilename(remoteFilename, appendToFilename);
    }
    else if (appendToWhichFile.equals("Backup"))
    {
      backupFilename = AppendFilenameCode.appendToFilename(remoteFilename, appendToFilename);
    }
    else if (appendToWhichFile.equals("Both"))
    {
      remoteFilename = AppendFilenameCode.appendToFilename(remoteFilename, appendToFilename);
      backupFilename = remoteFilename;
    }
    String remotePath = remoteDir + "/" + remoteFilename;  // chance to change later for includeSubDir
    String targetDir = remoteDir;
    if (listStyle.equals(FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING))
    {
      outputData(Messages.getString("FtpGetDirTree.nameOnlyModeMsg")+localFilename); 
      //pretend there's a new remotePath on the fly
      remotePath = remoteFilename;
    } 
    if(includeSubdirs)
    {       
      // need to ensure for new files that a target folder for the file exists
      //if localDir exists, we need to take what is after it in fullDirName
      //and use it to append to XferObject.dirName to create a possibly new
      //target directory name:   
      String parentDir = f.getParent();
      // relDir is the part of the parent path after localDir, found purely by length. For localDir
      // "/data/out" and parent "/data/out/x/y" it is "/x/y", and targetDir becomes remoteDir +
      // "/x/y". This relies on the parent path starting with localDir exactly as given; when the
      // parent equals localDir, relDir stays empty and the file goes to remoteDir.
      int len = localDir.length();
      int len1 = parentDir.length();
      String relDir = "";
      if (len > -1 && len < len1)
      {
        relDir = parentDir.substring(len);
      }
      // Local separators are turned into "/" so a Windows path such as "\x\y" becomes "/x/y" on
      // the server.
      relDir = UtilityMethods.replaceString(relDir, File.separator, "/");
      if (relDir.length() > 0 && !relDir.startsWith("/"))
      {
        relDir = "/" + relDir;
      }
      targetDir = remoteDir + relDir;
      remotePath = targetDir + "/" + remoteFilename; //update
      //now we need to build a tree of needed folders
      String tempDir = remoteDir;   
      try
      {
        // Errors while creating folders are ignored here; if a folder really is missing, the
        // problem shows up later as an upload failure for that file.
        if (!fileTransfer.exists(tempDir))
        { 
          fileTransfer.makeDir(tempDir);
        }
      }
      catch (Exception e)
      { 
      }
      // now make all the user needed folders
      if (tempDir.endsWith("/"))
      {
        tempDir = tempDir.substring(0, tempDir.length()-1);  //remove trailing slash
      }
      // Each folder level is created in turn, root first, because makeDir is asked for one level
      // at a time. "/x/y" yields remoteDir/x and then remoteDir/x/y, with doubled slashes
      // collapsed at each step.
      ArrayList<?> dirs = UtilityMethods.getTokens(relDir,"/");
      for (int i=0; i<dirs.size(); i++)
      {
        if (!dirs.get(i).equals(""))
        { 
          tempDir += "/" + dirs.get(i);
          tempDir = UtilityMethods.replaceString(tempDir, "//", "/");
          try
          {
            if (!fileTransfer.exists(tempDir))
            {
              fileTransfer.makeDir(tempDir);
            }
          }
          catch (Exception e)
          {
          }   
        }
      }
    }
    //a backslash on Windows machines would mess us up totally - many Unix ftp sites believe that
    //a backslash is part of the filename
    remotePath = UtilityMethods.replaceString(remotePath, "//", "/");          
    Date modified = new Date();
    modified.setTime(f.lastModified());
    if (dateBased)
    {
      // Files whose local modified time fails the configured date comparison stop here and are not
      // counted in passDate.
      boolean canMoveForward = new FtpUtilities_jscape().daysVerify(modified, dateValue, 
                                          comparisonType, periodType, taskLogFile); 
      if (!canMoveForward)
      {
        return;
      }
    }
    passDate++;
    // Only checked when transferNew is on and the listing style carries dates; a false result from
    // newRemFile means the remote copy is treated as current, so the file is reported and skipped.
    if ((!listStyle.equals(FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING)) && 
       (transferNew && !new FtpUtilities_jscape().newRemFile(fileTransfer, modified, targetDir, 
                             remotePath, listStyle, offset, taskLogFile)))
    {
      outputData(remotePath+Messages.getString("FtpGetDirTree.newFileExistMsg"));
      return;
    }
    // With transferNewLog, the task's FTP log is consulted for localPath, and a file it reports as
    // not modified is skipped before upload.
    if ((taskLogFile != null) && (transferNewLog && !new FtpLogger_jscape(taskLogFile.getName()).sourceModified(localPath, modified)))
        {
            outputData(localPath+Messages.getString("FtpPutDirTree.locFileNotModMsg"));
            return;
        }
        passNew++;
        //if a temp filename, then transfer under temporary filename, and then rename the file
        String origName = "";
        // The upload goes to name+tempExt (for example "report.csv" + ".tmp"), so a partly written
        // file never carries the final name; it is renamed after the upload succeeds.
        if (tempFile)
        {
            origName = remoteFilename;
            remoteFilename = remoteFilename + tempExt;
        }
        if (transferMode.equals(FtpTask_jscape.AUTO_MODE))
        {
            // Only auto mode is set explicitly; for any other mode the FileTransfer keeps whatever
            // mode it already has.
            fileTransfer.setAuto(true);
        }
        try
        {
            // Setting both the remote and the local current directory lets upload take bare
            // filenames. The remote directory must be reset for each file because a remote backup
            // below moves it to remBackDir.
            fileTransfer.setDir(targetDir);
            fileTransfer.setLocalDir(parent);
            fileTransfer.upload(localFilename, remoteFilename);
            outputData("File uploaded: "+parent.getAbsolutePath()+File.separator+localFilename+
                    " , to: "+targetDir+"/"+remoteFilename);
        }
        catch(FileTransferException fte)
        {
            outputData(fte.getMessage());
            outputData("Failed to upload: "+parent.getAbsolutePath()+File.separator+localFilename+
                    " , to: "+targetDir+"/"+remoteFilename);
            Log.debug(fte);
            // A failed upload is counted and listed, and the method returns, so no backups,
            // staging or deletion happen for that file.
            failXfers++;
            if (failedFilenames.length() == 0)
            {
                failedFilenames.append("#" + localFilename);
            }
            else
            {
                failedFilenames.append("^#" + localFilename);
            }
            return;
        }
        if (tempFile)//if failed to rename, won't mark as fail
        {
            try
            {
                // An existing file with the final name is removed first so the rename cannot
                // collide with it; an error here usually just means there was nothing to delete.
                fileTransfer.deleteFile(origName);
            }
            catch (FileTransferException d)  //no file to delete
            {         
            }
            try
            {
                fileTransfer.renameFile(remoteFilename, origName);
                outputData(Messages.getString("FtpGetDirTree.renamedMsg")+remoteFilename+
                        Messages.getString("FtpGetDirTree.toMsg")+origName);
                remoteFilename = origName;
            }
            catch(FileTransferException fte)
            {
                outputData(fte.getMessage());
                outputData(Messages.getString("FtpGetDirTree.failRenErrMsg")+remoteFilename+Messages.getString("FtpGetDirTree.toMsg")+origName);
                // A failed rename leaves the file on the server under its temp name. It still
                // counts as transferred, but the local source is kept.
                deleteThisSourceFile = false; // no result in failXfers++;
                tempFailRename++;
            }
            // From here on remoteFilename is the final name whether or not the rename worked, and
            // the later steps use it.
            remoteFilename = origName;
        }
        filesXfered++;
        // filesXfered was just incremented, so values 1 to 100 are recorded and the 101st file
        // onward is counted but not listed.
        if (filesXfered < 101)
        {
            if (filenames100.length() == 0)
            {
                filenames100.append("#" + localFilename);
            }
            else
            {
                filenames100.append("^#" + localFilename);
            }
        }
        if (taskLogFile != null)
        {
            // Each transferred file adds one row (local name, local path, remote name, remote
            // path) to a per-task CSV named "ARRAY--<task log name>--TransferredFiles" in the
            // variables folder.
            CSVApi csv = new  CSVApi(new File(Paths.VARIABLES_FOLDER+File.separator+"ARRAY--"+taskLogFile.getName()+"--TransferredFiles"));
            csv.AddRow(new String[]{localFilename, localPath, remoteFilename, remotePath});
        }
        if (maintainTimestamp.equals("true"))
        {
            try
            {
                // remoteFilename is relative, so this depends on the remote current directory
                // still being targetDir; it must run before the remote backup changes directories.
                fileTransfer.setFileTimestamp(remoteFilename, modified);
            }
            catch(FileTransferException fte2)
            {
                outputData("Failed to reset timestamp: "+fte2.getMessage());
            }
            
        }
        if (resetTimestamp.equals("true"))
        {
            try
            {
                //obtain the last modified timestamp from remote server:
                modified = fileTransfer.getFileTimestamp(targetDir + "/" + remoteFilename);
                DateFormat df = DateFormat.getDateTimeInstance();
                boolean fileOk = f.setLastModified(modified.getTime());
                if (fileOk)
                {
                    outputData(Messages.getString("FtpPutDirTree.resetLocTimestampMsg")+
                            localPath+" : "+df.format(modified));    
                }
                else
                {
                    outputData(Messages.getString("FtpPutDirTree.failResetLocTimestampMsg")+
                            localPath);
                }
            }
            catch (Exception e)
            {
                outputData(Messages.getString("FtpPutDirTree.failRemTimestampMsg")+
                        remoteFilename);
                Log.debug(e);
            }
        }
        // A SITE CHMOD is sent only when permissions is exactly three characters, such as "644",
        // and then to the full remotePath. The cast assumes the underlying implementation is an
        // Ftp instance.
        if (permissions.length() == 3)   // chmod 644 is typical
        {
            String command = "SITE CHMOD " + permissions + " " + remotePath;
            outputData(Messages.getString("FtpPutDirTree.sendSiteCommMsg")+command);
            Ftp ftp = (Ftp) fileTransfer.getImplementation();
            ftp.issueCommand(command);
        }
        if ((taskLogFile != null) && logTransfer)
        {
            DateFormat df = DateFormat.getDateTimeInstance();
            // The log record is six fields separated by "|*|": direction, local path, remote path,
            // file date, time of logging, and size in bytes.
            String line = "Put|*|"+localPath+"|*|"+remotePath+"|*|"+
                    df.format(modified)+
                    "|*|"+df.format(new Date()) +
                    "|*|"+new Long(f.length()).toString();
            new FtpLogger_jscape(taskLogFile.getName()).appendFtpLog(line);
        }
        if (backupLocal)
        {
            // The local backup uses backupFilename, which may carry the appended suffix, inside
            // locBackDir. A failed copy keeps the source file from being deleted.
            String backupPath = locBackDir+File.separator+backupFilename;
            boolean success = new CopyFile().copyFile(localPath, backupPath, taskLogFile);
            if (success)
            {
                outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg")+backupPath);     
                locBackup++;
            }
            else
            {
                outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg")+
                        " to: "+backupPath);
                deleteThisSourceFile = false;
                locFailBackup++;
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
        if (backupRemote)
        {
            try
            {
                // The remote backup uploads the local file a second time, into remBackDir, and
                // leaves the remote current directory there until the next file resets it.
                fileTransfer.setLocalDir(parent);
                fileTransfer.setDir(remBackDir);
                fileTransfer.upload(localFilename, backupFilename);
                remBackup++;
                outputData("File remotely backed up to: "+remBackDir+"/"+backupFilename);
            }
            catch(FileTransferException fte)
            {
                outputData(fte.getMessage());
                outputData("Failed to remotely backup to: "+remBackDir+"/"+backupFilename);
                Log.debug(fte);
                remFailBackup++;
                deleteThisSourceFile = false;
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
            // Staging moves the uploaded file on the server from remotePath to stagingDir under
            // its final name, deleting any file already at the destination first so the rename can
            // succeed.
            String stagingPath = stagingDir+"/"+remoteFilename; 
            try
            {
                fileTransfer.deleteFile(stagingPath);
            }
            catch (FileTransferException d)
            {         
            }
            try
            {
                fileTransfer.renameFile(remotePath, stagingPath); // stagingPath = full path
                outputData(Messages.getString("FtpPutDirTree.stagingMsg")+stagingPath);     
                staged++;
            }
            catch(FileTransferException fte)
            {
                outputData(fte.getMessage());
                outputData(Messages.getString("FtpPutDirTree.stagingFailMsg")+stagingPath);
                deleteThisSourceFile = false;
                stagedFail++;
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
        // The source is deleted only if no earlier step cleared the flag; a failed temp rename,
        // local backup, remote backup or staging move keeps the file.
        if (delSource && deleteThisSourceFile)
        {
            boolean delSuccess = f.delete();
            if (delSuccess)
            {
                outputData(Messages.getString("FtpPutDirTree.locFileDelMsg")+localPath);
                sourceDeleted++;
            }
            else
            {
                outputData(Messages.getString("FtpTask.failDelMsg")+localPath);
                sourceFailDeleted++; 
                if (failedDeleteSourceFilenames.length() == 0)
                {
                    failedDeleteSourceFilenames.append("#" + localFilename);
                }
                else
                {
                    failedDeleteSourceFilenames.append("^#" + localFilename);
                } 
            }                                 
        }
    } catch(Exception e){
      // Any unexpected error ends processing of this file only; the walker goes on to the next
      // file.
      Log.debug(e);
      String error = e.getLocalizedMessage();
      Log.log(Log.out,error);
    }
}
        
/**
 * builds an FTP MFMT time string (yyyymmddhhmmss) from a date
 */
public String getMfmtTime(Date modified)
{
    try
    {
        // Each field is zero-padded to two digits, so month index 2 becomes "03" and hour 9
        // becomes "09", giving yyyyMMddHHmmss in local time. The year is not padded.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(modified);
        String yyyy = Integer.toString(cal.get(Calendar.YEAR));
        String MM = Integer.toString(cal.get(Calendar.MONTH) + 1);  // Calendar months start at 0
        if (MM.length() == 1)
        {
            MM = "0"+MM;
        }
        String dd = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        if (dd.length() == 1)
        {
            dd = "0"+dd;
        }
        String hh = Integer.toString(cal.get(Calendar.HOUR_OF_DAY)); // 24-hour mode
        if (hh.length() == 1)
        {
            hh = "0"+hh;
        }
        String mm = Integer.toString(cal.get(Calendar.MINUTE));
        if (mm.length() == 1)
        {
            mm = "0"+mm;
        }
        String ss = Integer.toString(cal.get(Calendar.SECOND));
        if (ss.length() == 1)
        {
            ss = "0"+ss;
        }
        String mfmtTime = yyyy+MM+dd+hh+mm+ss;
        return mfmtTime;
     }
     catch (Exception e)
     { Log.debug(e);
     }     
     // An empty string is returned only if building the time string throws.
     return "";            
}
    
/**
 * method to output data to appropriate log
 */
public void outputData(String out)
{
    try
    {
        // Messages go to the task's own log when one was given, and to the general output log
        // otherwise.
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
        
/**
 * returns a FileTransferRemoteFile object based on the filename
 */
public FileTransferRemoteFile getFtpFile(String dir, String filename) 
{
  try 
  {            
    // The remote folder is listed with the configured listing style, and the first entry whose
    // name matches exactly (case-sensitive) is returned.
    FtpDirectoryListParser_jscape lt = new FtpDirectoryListParser_jscape(fileTransfer, dir, listStyle);
    CustomFileTransferRemoteFile[] dirContent = lt.getFileList();
    for (int i = 0; i < dirContent.length; i++) 
    {
      String testFile = dirContent[i].getFilename();
      if (testFile.equals(filename))
      {
        return dirContent[i];     
      }
    }
  }  
  catch (Exception e)
  {
    Log.debug(e);
    String error = e.getLocalizedMessage();
    Log.log(Log.out,error); 
    Log.log(taskLogFile, error);
  }
  // Reached both when no entry matches and when listing fails; null tells the caller that no file
  // information was found.
  Log.log(Log.out,Messages.getString("FtpGetDirTree.noFileInfoMsg")+filename);
  return null;
}

    /**
     * Must be called before walking: update compares transferMode against auto mode, and neither
     * constructor sets it.
     */
    public final void setTransferMode( String  aTransferMode) {
        transferMode = aTransferMode;
    }

    public final void setAppendToFilename( String  aAppendToFilename) {
        appendToFilename = aAppendToFilename;
    }

    public final void setBackupLocal( boolean  aBackupLocal) {
        backupLocal = aBackupLocal;
    }

    public final void setBackupRemote( boolean  aBackupRemote) {
        backupRemote = aBackupRemote;
    }

    public final void setComparisonType( String  aComparisonType) {
        comparisonType = aComparisonType;
    }

    public final void setDateBased( boolean  aDateBased) {
        dateBased = aDateBased;
    }

    public final void setDateValue( String  aDateValue) {
        dateValue = aDateValue;
    }

    public final void setDelSource( boolean  aDelSource) {
        delSource = aDelSource;
    }

    /**
     * Controls both how remote listings are parsed and whether the newness check in update is
     * skipped for names-only listings.
     */
    public final void setListStyle( String  aListStyle) {
        listStyle = aListStyle;
    }

    /**
     * Also used by update to cut the relative subfolder path from each file's parent path, so it
     * should match the path the walker reports.
     */
    public final void setLocalDir( String  aLocalDir) {
        localDir = aLocalDir;
    }

    public final void setLocBackDir( String  aLocBackDir) {
        locBackDir = aLocBackDir;
    }

    /**
     * The counter setters let a caller reset or seed tallies between walks, since update only ever
     * increments them.
     */
    public final void setLocBackup( int  aLocBackup) {
        locBackup = aLocBackup;
    }

    public final void setLocFailBackup( int  aLocFailBackup) {
        locFailBackup = aLocFailBackup;
    }

    public final void setLogTransfer( boolean  aLogTransfer) {
        logTransfer = aLogTransfer;
    }

    public final void setMaintainTimestamp( String  aMaintainTimestamp) {
        maintainTimestamp = aMaintainTimestamp;
    }

    public final void setOffset( int  aOffset) {
        offset = aOffset;
    }

    public final void setPassDate( int  aPassDate) {
        passDate = aPassDate;
    }

    public final void setPeriodType( String  aPeriodType) {
        periodType = aPeriodType;
    }

    public final void setRemBackDir( String  aRemBackDir) {
        remBackDir = aRemBackDir;
    }

    public final void setRemoteDir( String  aRemoteDir) {
        remoteDir = aRemoteDir;
    }

    public final void setStagingDir( String  aStagingDir) {
        stagingDir = aStagingDir;
    }

    public final void setIncludeSubDirs( boolean  aSubDirs) {
        includeSubdirs = aSubDirs;
    }

    public final void setTaskLog( boolean  aTaskLog) {
        taskLog = aTaskLog;
    }

    /**
     * When null, messages go to the general log, and the CSV row, transfer logging and log-based
     * newness check are all skipped.
     */
    public final void setTaskLogFile( File  aTaskLogFile) {
        taskLogFile = aTaskLogFile;
    }

    public final void setTempExt( String  aTempExt) {
        tempExt = aTempExt;
    }

    public final void setTempFile( boolean  aTempFile) {
        tempFile = aTempFile;
    }

    public final void setTransferNew( boolean  aTransferNew) {
        transferNew = aTransferNew;
    }

    public final void setTransferNewLog( boolean  aTransferNewLog) {
        transferNewLog = aTransferNewLog;
    }

    public final void setUpdateStatus( boolean  aUpdateStatus) {
        updateStatus = aUpdateStatus;
    }

    public final void setUseStaging( boolean  aUseStaging) {
        useStaging = aUseStaging;
    }

    public void setFileFilter(String aFileFilter)
    {
        fileFilter = aFileFilter;
    } 

    /**
     * Matched against each file's full parent path in update before the file name filter is
     * applied.
     */
    public void setFolderFilter(String aFolderFilter)
    {
        folderFilter = aFolderFilter;
    } 

    /**
     * When non-empty, each remote name is derived from the local name using fileFilter as the
     * matching pattern.
     */
    public void setRenameFileFilter(String aRenameFileFilter)
    {
        renameFileFilter = aRenameFileFilter;
    }  

    /**
     * Without a stopper, a walk can still end early when the connection drops, but not on request.
     */
    public void setTaskStopper(TaskStopper aStopper)
    {
        taskStopper = aStopper;
    }  
    
    /**
     * Expected values are "Main", "Backup" or "Both"; any other value turns off suffix appending.
     */
    public void setAppendToWhichFile(String aApp)
    {
        appendToWhichFile = aApp;
    } 
}
