/*
 * Uploads a local directory tree to an SFTP server one file at a time. A FileWalker reports each
 * local entry to update, which acts as this object's Observer callback. For each file, update
 * applies folder, name, date and newer-than checks, builds the remote path (mirroring local
 * subfolders and creating them), and uploads the file. It then runs the enabled follow-up steps in
 * a fixed order: temp-name rename, CSV and transfer log, timestamp reset, local backup, remote
 * backup, staging move and source deletion. Counters and lists of failed names build up in fields
 * across the walk. Configure the object with a constructor and setters, including setTransferMode,
 * before calling startFileWalker.
 */
package com.galbelor.engine.mods.sftp.jscape;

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
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferException;
import com.jscape.inet.sftp.Sftp;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * One instance holds the settings, the run counters and the observer callback. Counters are zeroed
 * only in the constructors, so a second walk on the same instance adds to the first walk's totals.
 */
public class SFtpPutDirTree_jscape implements Observer
{
  /**
   * Root of the local walk. Its string length is also used to cut the relative subfolder out of
   * each file's parent path.
   */
  String localDir;
  String remoteDir;
  String locBackDir;               // Put to location where local files are backedup after a successful put
  String remBackDir;               // Put to location where remote files are backedup after a successful put
  String stagingDir;               // Put to location where remote files are moved to, after they are successfully uploaded
  /**
   * These three values are handed to SFtpUtilities_jscape.daysVerify together with the file's
   * modification date, and only when dateBased is set.
   */
  String comparisonType;
  String periodType;
  /**
   * Kept as a String; only the exact value "true" turns on the remote timestamp reset.
   */
  String maintainTimestamp;
  /**
   * Matched against each file name. When a rename pattern is set, it also serves as the source
   * pattern for RenameCode.
   */
  String fileFilter;
  String renameFileFilter;
  String folderFilter; // allows only a subset of folders
  /**
   * Added to every remote name by AppendFilenameCode, after any rename and before any temporary
   * extension.
   */
  String appendToFilename;
  /**
   * transferMode is set by neither constructor, so setTransferMode must be called before walking.
   * Otherwise the equals call in update throws, and the outer catch skips every file.
   */
  String dateValue, tempExt, transferMode;
  /**
   * Switches for the optional checks and steps in update. subDirs controls both whether the walker
   * recurses and whether remote subfolders are mirrored.
   */
  boolean subDirs, backupLocal, backupRemote, useStaging, dateBased, tempFile, logTransfer, delSource, transferNew, transferNewLog;
  boolean taskLog;
  /**
   * Shared connection. update resets its remote and local directories for each file, and a remote
   * backup leaves it pointed at remBackDir until the next file sets it again.
   */
  FileTransfer fileTransfer;
  /**
   * When null, output goes only to the standard log, and the CSV row, the transfer log and the
   * log-based newer check are all skipped.
   */
  File taskLogFile;
  String line = Paths.line;
  /**
   * totalFiles counts every regular file seen. The pass counters count files that got past each
   * filter in turn.
   */
  int exitCode, totalFiles, passName;
  int passFolderFilter = 0;
  /**
   * offset is passed to newRemFile for the newer-than-remote comparison. A chmod of 0 or less
   * means no permission change after uploads.
   */
  int passDate, passNew, filesXfered, failXfers, offset, chmod = 0;
  /**
   * Outcome counts for the follow-up steps, one success and one failure counter per step.
   * tempFailRename counts uploads left under their temporary name.
   */
  int locBackup, locFailBackup, remBackup, remFailBackup, staged, stagedFail, sourceDeleted, sourceFailDeleted, tempFailRename;
  /**
   * Failed-name lists are joined as "#a.txt^#b.txt": the first entry gets "#", and each later
   * entry gets "^#".
   */
  StringBuffer failedFilenames = new StringBuffer();
  StringBuffer failedLocalBackupFilenames = new StringBuffer();
  StringBuffer failedRemoteBackupFilenames = new StringBuffer();
  StringBuffer failedDeleteSourceFilenames = new StringBuffer();
  StringBuffer failedStagingFilenames = new StringBuffer();
  /**
   * Optional. When it is null, update never checks for a stop request.
   */
  private TaskStopper taskStopper;
  /**
   * Created anew by each startFileWalker call. update uses it to stop the walk early.
   */
  private FileWalker fw;
  
  /**
   * Sets every option explicitly and zeroes the main counters. Folder and rename filters start
   * empty, and transferMode stays unset.
   */
  SFtpPutDirTree_jscape(FileTransfer fileTransfer, String localDir, String remoteDir, String fileFilter, String appendToFilename,
      boolean subDirs, boolean backupLocal, String locBackDir, boolean backupRemote, String remBackDir, boolean useStaging, 
      String stagingDir, boolean tempFile, String tempExt, boolean dateBased, String comparisonType, String dateValue, 
      String periodType, boolean logTransfer, boolean delSource, boolean transferNew, int offset, boolean transferNewLog, 
      String maintainTimestamp, boolean taskLog, File taskLogFile)
  {
      this.fileTransfer = fileTransfer;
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

      exitCode = 0;
      folderFilter = "";
      renameFileFilter = "";
      passNew = 0;
      passName = 0;
      passDate = 0;
      filesXfered = 0;
      totalFiles = 0;
  }
  
  //---------------------------------------------------------------------------
  public SFtpPutDirTree_jscape(FileTransfer fileTransfer, String localDir, String remoteDir)
  {
      this.fileTransfer = fileTransfer;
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
      maintainTimestamp = "false";
      taskLog = false;
      taskLogFile = null;
      
      exitCode = 0;
      folderFilter = "";
      renameFileFilter = "";
      passNew = 0;
      passName = 0;
      passDate = 0;
      filesXfered = 0;
      totalFiles = 0;
  }

  //---------------------------------------------------------------------------
  public void startFileWalker()
  {
      try
      {
          fw = new FileWalker();
          fw.addObserver(this);
          fw.walk(new File(localDir), new File(localDir), subDirs);
      } 
      catch (Exception e)
      {
          Log.debug(e);
          String error = e.getLocalizedMessage();
          Log.log(Log.out, error);
      }
  }

  //---------------------------------------------------------------------------
  public void update(Observable o, Object arg)
  {
      try
      {
          // A stop request halts the walker and marks the task stopped before this file is
          // touched.
          if (taskStopper != null && (taskStopper.checkPoint() == taskStopper.SHOULD_STOP))
          {
              fw.stopWalking();
              taskStopper.setTaskStopped(true);
              return;
          }
          try
          {
              // A missing or closed connection stops the whole walk. An exception from isConnected
              // is treated the same way.
              if (fileTransfer == null || !fileTransfer.isConnected())
              {
                  fw.stopWalking();
                  outputData("Connection closed. Stopping task");
                  return;
              }
          }
          catch (Exception e)
          {
              outputData("Connection closed. Stopping task");
              fw.stopWalking();
              return;
          }
          // The walker passes File objects, so the cast holds for its notifications.
          File f = (File) arg;
          if (!f.isFile())
          {
              // directories are skipped; only files are uploaded
              return;
          }
          totalFiles++;
          // Cleared by any failed follow-up step of this file only (rename, backup, staging).
          boolean deleteThisSourceFile = true;
  
          File parent = f.getParentFile();
          // The folder filter is tested against the full parent path. A file whose parent is null
          // skips this test.
          if (parent != null && !FilenameFilter.accept(parent.getPath(), folderFilter))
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
          // A non-empty rename pattern maps the local name to a remote name, using fileFilter as
          // the matching source pattern.
          if (renameFileFilter.length() > 0)
          {
              // translate the remote filename
              RenameCode rn = new RenameCode();
              remoteFilename = rn.getRenameFilename(localFilename, fileFilter, renameFileFilter);
          }
          remoteFilename = AppendFilenameCode.appendToFilename(remoteFilename, appendToFilename);
          // Flat target used when subDirs is off: every file lands directly in remoteDir.
          String remotePath = remoteDir + "/" + remoteFilename;
          String targetDir = remoteDir;
          if (subDirs)
          {
              // Example: localDir "C:\data", parent "C:\data\a\b" gives relDir "\a\b", then
              // "/a/b", so targetDir is remoteDir + "/a/b". With localDir "C:\data\", relDir is
              // "a\b"; it becomes "a/b" and then gets the leading "/".
              String parentDir = f.getParent();
              int len = localDir.length();
              int len1 = parentDir.length();
              String relDir = "";
              if (len > -1 && len < len1)
              {
                  relDir = parentDir.substring(len);
              }
              relDir = UtilityMethods.replaceString(relDir, File.separator, "/");
              if (relDir.length() > 0 && !relDir.startsWith("/"))
              {
                  relDir = "/" + relDir;
              }
              targetDir = remoteDir + relDir;
              remotePath = targetDir + "/" + remoteFilename;
              // create any nonexistent folders
              String tempDir = remoteDir;
              // Folder creation errors are ignored here and below. A folder that still does not
              // exist surfaces later as an upload failure.
              try
              {
                  fileTransfer.makeDir(tempDir);
              }
              catch (Exception e)
              {
              }
              // Strips one trailing slash so joins do not double it. For example, "/up/" becomes
              // "/up" and "/" becomes "", so the first child becomes "/a".
              if (tempDir.endsWith("/"))
              {
                  tempDir = tempDir.substring(0, tempDir.length() - 1);
              }
              // Creates each level in turn, for example "/up/a" and then "/up/a/b", so nested
              // folders exist before the upload. Empty tokens are skipped.
              ArrayList<?> dirs = UtilityMethods.getTokens(relDir, "/");
              for (int i = 0; i < dirs.size(); i++)
              {
                  if (!dirs.get(i).equals(""))
                  {
                      tempDir = tempDir + "/" + dirs.get(i);
                      tempDir = UtilityMethods.replaceString(tempDir, "//", "/");
                      try
                      {
                          fileTransfer.makeDir(tempDir);
                      }
                      catch (Exception e)
                      {
                      }
                  }
              }
          }
  
          // Collapses doubled slashes caused by a remoteDir that ends in "/" or an empty relative
          // part.
          remotePath = UtilityMethods.replaceString(remotePath, "//", "/");
  
          // The file's modification time drives the date filter, the newer checks, the log entries
          // and the optional remote timestamp reset. df uses the default locale format for
          // messages.
          Date modified = new Date();
          modified.setTime(f.lastModified());
          DateFormat df = DateFormat.getDateTimeInstance();
          if (dateBased && !SFtpUtilities_jscape.daysVerify(modified, dateValue, comparisonType, periodType))
          {
              return;
          }
          passDate++;
          // Skips the file when newRemFile reports that the remote copy at remotePath should not
          // be replaced.
          if (transferNew && !SFtpUtilities_jscape.newRemFile(fileTransfer, modified, remotePath, offset, taskLogFile) )
          {
              outputData(remotePath + Messages.getString("FtpGetDirTree.newFileExistMsg") );
              return;
          }

          // check if the file has changed
          if (taskLogFile != null && transferNewLog)
          {
              FtpLogger ftpLog = new FtpLogger(taskLogFile.getName());
              if (!ftpLog.sourceModified(localPath, modified))
              {
                  outputData(localPath + Messages.getString("FtpPutDirTree.locFileNotModMsg") + df.format(modified));
                  return;
              }
              else
              {
                  outputData(localPath + Messages.getString("FtpPutDirTree.locFileModMsg") + df.format(modified));
              }
          }
  
          passNew++;
  
          String origName = "";
          // The upload goes to name + tempExt, and origName keeps the final name for the rename
          // after the upload. remotePath was built before this step, so it already holds the final
          // name.
          if (tempFile)
          {
              origName = remoteFilename;
              remoteFilename = remoteFilename + tempExt;
          }
          // Only AUTO_MODE changes the connection's mode; any other value leaves the current
          // setting as it is.
          if (transferMode.equals(FtpTask.AUTO_MODE))
          {
              fileTransfer.setAuto(true);
          }
          try
          {
              // upload
              fileTransfer.setDir(targetDir);
              fileTransfer.setLocalDir(parent);
              fileTransfer.upload(localFilename, remoteFilename);
              // Applied to the name relative to the current remote directory, which is targetDir
              // here. A failure is only reported and does not count as a failed transfer.
              if (chmod > 0)
              {
                  try
                  {
                      Sftp sftp = (Sftp) fileTransfer.getImplementation();
                      sftp.setFilePermissions(remoteFilename, chmod);
                  }
                  catch (Exception e)
                  {
                      outputData("Failed to reset permission for: " + remoteFilename);
                  }
              }
              outputData("File uploaded: " + parent.getAbsolutePath() + File.separator + localFilename + " , to: " + targetDir + "/" + remoteFilename);
          }
          catch (FileTransferException fte) 
          {
              outputData(fte.getMessage());
              outputData("Failed to upload: " + parent.getAbsolutePath() + File.separator + localFilename + " , to: " + targetDir + "/" + remoteFilename);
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
  
          // rename temp file if necessary
          if (tempFile)
          {
              // Removes any existing file with the final name first, ignoring errors, so the
              // rename is not blocked by an older copy.
              try
              {
                  fileTransfer.deleteFile(origName);
              }
              catch (FileTransferException e)
              {
              }
              try
              {
                  // Rename
                  fileTransfer.renameFile(remoteFilename, origName);
                  outputData(Messages.getString("FtpGetDirTree.renamedMsg") + remoteFilename + Messages.getString("FtpGetDirTree.toMsg") + origName);
                  remoteFilename = origName;
              }
              catch (FileTransferException fte)
              {
                  outputData(fte.getMessage());
                  outputData(Messages.getString("FtpGetDirTree.failRenErrMsg") + remoteFilename + Messages.getString("FtpGetDirTree.toMsg") + origName);
                  // A failed rename leaves the upload under its temporary name, so this local
                  // source file is kept.
                  deleteThisSourceFile = false;
                  tempFailRename++;
              }
              // From here on remoteFilename is the final name even if the rename failed. Later
              // steps therefore act on a name that may not exist yet.
              remoteFilename = origName;
          }
  
          // File transferred successfully
          filesXfered++;
          if (taskLogFile != null)
          {
              // Adds one row per uploaded file to a CSV named after the task log inside the
              // variables folder: local name, local path, remote name and remote path.
              CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--"
                  + taskLogFile.getName() + "--" + "TransferredFiles"));
              csv.AddRow(new String[]{ localFilename, localPath, remoteFilename, remotePath});
          }
  
          // log the successful transfer
          if (taskLogFile != null && logTransfer)
          {
              // Log entry fields are joined by "|*|": direction "Put", local path, remote path,
              // modification time, transfer time and size in bytes.
              String line = "Put|*|" + localPath + "|*|" + remotePath + "|*|" + df.format(modified) + "|*|" + df.format(new Date())
                  + "|*|" + new Long(f.length()).toString();
              FtpLogger ftpLog = new FtpLogger(taskLogFile.getName());
              ftpLog.appendFtpLog(line);
          }
          // reset file timestamp
          if (maintainTimestamp.equals("true"))
          {
              try
              {
                  fileTransfer.setFileTimestamp(remoteFilename, modified);
                  outputData(Messages.getString("SFtpPutDirTree.resetTimestampMsg") + remotePath + Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
              }
              catch (FileTransferException fte)
              {
                  outputData(Messages.getString("SFtpPutDirTree.failResetTimestampMsg") + remotePath + Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
                  outputData("Reason: " + fte.getMessage());
              }
          }
          
          // back up the file locally
          if (backupLocal)
          {
              // Backups go flat into locBackDir under the remote name, with no subfolders. Files
              // with the same name from different folders therefore overwrite each other.
              String backupPath = locBackDir + File.separator + remoteFilename;
              boolean locCopySuccess = new CopyFile().copyFile(localPath, backupPath, taskLogFile);
              if (locCopySuccess)
              {
                  outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg") + backupPath);
                  locBackup++;
              }
              else
              {
                  outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg"));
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
          // back up the file remotely
          if (backupRemote)
          {
              try
              {
                  // The remote backup is a second upload from the local file, not a server-side
                  // copy. It leaves the current remote directory at remBackDir.
                  fileTransfer.setLocalDir(parent);
                  // here the remote directory changes
                  fileTransfer.setDir(remBackDir);
                  fileTransfer.upload(localFilename, remoteFilename);
                  remBackup++;
                  outputData("File remotely backed up : " + parent.getAbsolutePath() + File.separator + localFilename + " , to: " + remBackDir + "/"
                      + remoteFilename);
                  // Runs after setDir(remBackDir), so the permissions apply to the backup copy.
                  if (chmod > 0)
                  {
                      try
                      {
                          Sftp sftp = (Sftp) fileTransfer.getImplementation();
                          sftp.setFilePermissions(remoteFilename, chmod);
                      }
                      catch (Exception e)
                      {
                          outputData("Failed to reset permission for: " + remoteFilename);
                      }
                  }
              }
              catch (FileTransferException fte)
              {
                  outputData(fte.getMessage());
                  outputData("Failed to remotely backup: " + parent.getAbsolutePath() + File.separator + localFilename + " , to: " + remBackDir + "/"
                      + remoteFilename);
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
          // Move the file to a staging area
          if (useStaging)
          {
              // Any file already at the staging path is deleted first, ignoring errors. The
              // uploaded file is then moved by full path from remotePath.
              String stagingPath = stagingDir + "/" + remoteFilename;
              try
              {
                  // Delete
                  fileTransfer.deleteFile(stagingPath);
              }
              catch (Exception fte1)
              {
              }
              try
              {
                  // Rename
                  fileTransfer.renameFile(remotePath, stagingPath);
                  outputData(Messages.getString("FtpPutDirTree.stagingMsg") + stagingPath);
                  staged++;
              }
              catch (FileTransferException fte)
              {
                  outputData(fte.getMessage());
                  outputData(Messages.getString("FtpPutDirTree.stagingFailMsg") + stagingPath);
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
                  Log.debug(fte);
              }
          }
          // delete the local file
          if (delSource && deleteThisSourceFile)
          {
              // The local file is deleted only if no failed step (rename, local backup, remote
              // backup or staging) of this file cleared deleteThisSourceFile.
              if (f.delete())
              {
                  outputData(Messages.getString("FtpPutDirTree.locFileDelMsg") + localPath);
                  sourceDeleted++;
              }
              else
              {
                  // Only an actual delete failure lands here. Files skipped because a step failed
                  // are not counted.
                  outputData(Messages.getString("FtpTask.failDelMsg") + localPath);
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
      } 
      catch (Exception e)
      {
          Log.debug(e);
          String error = e.getLocalizedMessage();
          Log.log(Log.out, error);
      }
  }

  /**
   * Writes each message to the standard log and, when set, to the task log. A logging failure is
   * only debug-logged and never interrupts the upload.
   */
  public void outputData(String out)
  {
      try
      {
          Log.log(Log.out, out);
          if (taskLogFile != null)
          {
              Log.log(taskLogFile, out);
          }
      } 
      catch (Exception ex)
      {
          Log.debug(ex);
      }
  }

  public final String getTransferMode()
  {
      return transferMode;
  }

  /**
   * Must be called before startFileWalker. update compares this value with FtpTask.AUTO_MODE for
   * every file.
   */
  public final void setTransferMode(String transferMode)
  {
      this.transferMode = transferMode;
  }

  /**
   * A pattern matched against each file's parent path. An empty value is the default set by the
   * constructors.
   */
  public void setFolderFilter(String folderFilter)
  {
      this.folderFilter = folderFilter;
  }

  /**
   * A non-empty value turns on remote-name translation through RenameCode for every file.
   */
  public void setRenameFileFilter(String renameFileFilter)
  {
      this.renameFileFilter = renameFileFilter;
  }

  /**
   * When set, it is polled once per walked entry, before any checks on that entry.
   */
  public void setTaskStopper(TaskStopper taskStopper)
  {
      this.taskStopper = taskStopper;
  }

  /**
   * Values above 0 are applied to each upload and each remote backup copy.
   */
  public void setChmod(int chmod)
  {
      this.chmod = chmod;
  }

}
