/*
 * Runs one FTP task on its own thread through the jscape FileTransfer library. It reads a
 * positional parameter array, connects with a stored profile, then downloads, uploads or deletes
 * remote files and reports the counts. ftpTask drives the sequence: it resets the per-task dynamic
 * variables, calls loadTaskData to fill the fields, calls logonToServer to open fileTransfer and
 * enter the remote directory, and then calls at most one of ftpGetFiles, ftpPutFiles or
 * ftpDelFiles, chosen by ftpOption. Downloads and uploads hand the walk to FtpGetDirTree_jscape or
 * FtpPutDirTree_jscape and then publish that walker's counters; deletion walks one remote listing
 * itself. The outcome is left in the public exitCode, and each of the three operations disconnects
 * in its finally block.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferException;
import com.jscape.filetransfer.FileTransferRemoteFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Extends Thread so a caller can run the task with start(). run discards the int that ftpTask
 * returns, so callers read exitCode once the thread has finished.
 */
public class FtpTask_jscape

    extends Thread
{
  /**
   * Prefix for summary and error lines, built in ftpTask from the task type, the title and ' - '
   * separators. For title Nightly it ends in ' - Nightly - '.
   */
  String                         header;

  String                         taskType;

  /**
   * Taken from par[0]. It names the task log file and prefixes every dynamic variable, as in
   * Nightly::FilesXfered.
   */
  String                         taskTitle;

  String                         origFile                    = "";

  /**
   * Profile name from par[10] after variable expansion, passed to FtpConnect_jscape.connect, which
   * opens the session from it.
   */
  String                         profile;

  String                         passive;

  /**
   * From par[2]. logonToServer strips one trailing separator, and makeLocalSubdirectory may then
   * append a subfolder before the download walker is built.
   */
  String                         localDir;

  /**
   * Starts as par[1]. logonToServer replaces it with the working directory the server reports, and
   * makeRemoteSubdirectory may extend it, so the walkers and the delete loop see the directory
   * actually in use.
   */
  String                         remoteDir;

  String                         remoteFile;

  String                         remotePath;

  /**
   * Name pattern given to FilenameFilter.accept in the delete loop and passed to both walkers.
   */
  String                         fileFilter;

  String                         renameFileFilter;

  String                         folderFilter;

  /**
   * Compared in logonToServer with the BINARY and ASCII key strings, and also handed to the
   * walkers through setTransferMode.
   */
  String                         ftpType;

  /**
   * Selects the operation in ftpTask. It must equal the text of GET_FILES, PUT_FILES or
   * DELETE_FILES.
   */
  String                         ftpOption;

  String                         username                    = "";

  String                         password                    = "";

  String                         dateValue;

  String                         maintainTimestamp           = "false";

  String                         resetTimestamp              = "false";

  String                         periodType;

  String                         comparisonType;

  /**
   * Code handed to AppendFilenameCode to name an extra subfolder. An empty value, or 'none' or
   * 'no' in any case, means no subfolder is made.
   */
  String                         subdirectory                = "";

  String                         permissions                 = "";

  String                         localFile;

  String                         localPath;

  String                         appendToFilename            = "None";

  String                         appendToWhichFile           = "Both";

  String                         listStyle                   = "Auto Detect";

  String                         host                        = "";

  String                         port                        = "";

  String                         proxyHost                   = "";

  String                         proxyPort                   = "";

  String                         useProxy                    = "false";

  String                         tempExt                     = "";

  String                         locBackDir                  = "";

  String                         remBackDir                  = "";

  /**
   * Only the exact string 'true' attaches a MyFileTransferListener that writes session detail to
   * the task log.
   */
  String                         detailedLogging             = "false";

  String                         stagingDir                  = "";

  int                            totalLogs;

  /**
   * Parsed from par[29]; an empty string counts as 0.
   */
  int                            offset;

  /**
   * Session opened by logonToServer. It is shared with the directory parser and the walkers, and
   * closed in the finally block of whichever operation runs.
   */
  FileTransfer                   fileTransfer;

  /**
   * Per-task log under Paths.TASKLOGS_FOLDER, named by the title. Its name also builds the
   * TransferredFiles array name.
   */
  File                           taskLogFile;

  long                           size;

  Object[][]                     LogData;

  Object[][]                     tempLogData;

  Object                         maxLogRows;

  Date                           modified;

  boolean                        debug;

  boolean                        transferNew;

  boolean                        logTransfer;

  boolean                        transferNewLog;

  boolean                        dateBased;

  boolean                        subDirs;

  boolean                        delSource;

  boolean                        backupLocal;

  boolean                        backupRemote;

  boolean                        useStaging;

  boolean                        tempFile;

  ArrayList<?>                   dirListArray;

  String                         firewall;

  String                         fireHost;

  String                         firePort;

  String                         fireUser;

  String                         firePassword;

  String                         fireType;

  /**
   * Raw parameter array. loadTaskData documents the position of each entry, and index 0 is the
   * title.
   */
  String[]                       par;

  /**
   * Result codes set by this class: 0 means nothing transferred or deleted, -100 means files were
   * transferred or deleted, and 1 means a failure. Code 2 means the connection call returned
   * nothing, 10 a listing or backup-directory problem, 11 a session already closed at the end, 99
   * a stop request, and 100 parameters that failed to load.
   */
  public int                     exitCode;

  /**
   * These statics hold the literal key strings that par[4] and par[5] are compared with, so a
   * caller must pass exactly these texts.
   */
  public static String           AUTO_MODE                = "FtpTask.AUTO_MODE";                                //$NON-NLS-1$

  public static String           BINARY                   = "FtpTask.BINARY";                                   //$NON-NLS-1$

  public static String           ASCII                    = "FtpTask.ASCII";                                    //$NON-NLS-1$

  public static String           PUT_FILES                = "FtpTask.PUT_FILES";                                //$NON-NLS-1$

  public static String           GET_FILES                = "FtpTask.GET_FILES";                                //$NON-NLS-1$

  public static String           DELETE_FILES             = "FtpTask.DELETE_FILES";                             //$NON-NLS-1$

  private TaskStopper            taskStopper;

  /**
   * System.out as it was before debug redirection. Each operation's finally block puts it back.
   */
  PrintStream                    orgStream                = null;

  /**
   * Append-mode stream on the Log.debug file. It receives System.out and System.err while debug is
   * on.
   */
  PrintStream                    fileStream               = null;

  /**
   * Thread entry point. The int returned by ftpTask is dropped, so the outcome is visible only in
   * exitCode.
   */
  public void run()
  {
    ftpTask(par);
  }

  /**
   * Only stores the parameters and the stopper; parsing and connecting happen later on the task's
   * own thread. The stopper may be null, which the delete loop checks before using it.
   */
  public FtpTask_jscape(String[] par, TaskStopper stopper)
  {
    this.par = par;
    this.taskStopper = stopper;
  }

  int ftpTask(String[] par)
  {
    try
    {
      // Resets state so a run on this object does not inherit earlier values. loadTaskData then
      // overwrites most of these fields from par.
      subDirs = false;
      this.exitCode = 0;
      dateBased = false;
      username = "";
      password = "";
      passive = "false";
      delSource = false;
      backupLocal = false;
      backupRemote = false;
      tempFile = false;
      transferNew = false;
      logTransfer = false;
      appendToFilename = "None";
      listStyle = "false";
      host = "";
      port = "";
      proxyHost = "";
      proxyPort = "";
      useProxy = "false";
      dateValue = "1000";
      taskType = Messages.getString("TaskTypes.FTP-J");
      taskTitle = par[0];
      header = taskType + " - " + taskTitle + " - ";
      // Built right after the title, because logResponseData writes to this file from here on.
      taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

      // Set default table values for both Put/Get and Delete Files
      VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", "0");
      // Every counter is reset to '0' before any step can fail. A run that ends at load or logon
      // therefore publishes zeroes instead of the previous run's numbers.
      VariableUtilities.setDynamicVariable(taskTitle + "::LocBackup", "0");
      VariableUtilities.setDynamicVariable(taskTitle + "::FailLocBackup", "0");
      VariableUtilities.setDynamicVariable(taskTitle + "::RemBackup", "0");
      VariableUtilities.setDynamicVariable(taskTitle + "::FailRemBackup", "0");
      VariableUtilities.setDynamicVariable(taskTitle + "::FilesStaged", "0");
      VariableUtilities.setDynamicVariable(taskTitle + "::FailedStaging", "0");
      VariableUtilities.setDynamicVariable(taskTitle + "::FilesDeleted", "0");
      VariableUtilities.setDynamicVariable(taskTitle + "::DeleteFailed", "0");
      VariableUtilities.setDynamicVariable(taskTitle + "::FailRename", "0");
      VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", "0");
      VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", "0");
      VariableUtilities.setDynamicVariable(taskTitle + "::PassNew", "0");
      VariableUtilities.setDynamicVariable(taskTitle + "::FailedXfers", "0");
      VariableUtilities.setDynamicVariable(taskTitle + "::FilesXfered", "0");
      // The variable holds the name of an array file, for example ARRAY--Nightly--TransferredFiles
      // for title Nightly. Deleting any existing file of that name makes each run start that list
      // empty.
      VariableUtilities.setDynamicVariable(taskTitle + "::TransferredFiles", "ARRAY--" + taskLogFile.getName() + "--TransferredFiles");
      File transferredFiles = new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" + taskLogFile.getName() + "--TransferredFiles");
      if (transferredFiles.exists())
      {
        transferredFiles.delete();
      }// if

      // Parameters must be loaded before logon, because the profile, directories and transfer mode
      // all come from par. Each step sets exitCode itself before it returns false.
      if (!loadTaskData(par))
        return this.exitCode;

      if (!logonToServer())
        return this.exitCode;

      // An unknown option is only logged. The method then returns the 0 that logonToServer left in
      // exitCode.
      if (ftpOption.equals(FtpTask_jscape.GET_FILES))
      {
        return ftpGetFiles();
      }
      else if (ftpOption.equals(FtpTask_jscape.PUT_FILES))
      {
        return ftpPutFiles();
      }
      else if (ftpOption.equals(FtpTask_jscape.DELETE_FILES))
      {
        return ftpDelFiles();
      }
      else
      {
        logResponseData(header + "put/get/delete are not set");
      }

    }
    catch (Exception err)
    {
      // Anything thrown during setup ends here, and exitCode keeps whatever value it held when the
      // exception was raised.
      Log.debug(err);
      String error = header + err.getLocalizedMessage();
      Log.log(Log.out, error);
      Log.log(this.taskLogFile, error);
    }
    return this.exitCode;

  }

  /**
   * loadTaskData
   */
  boolean loadTaskData(String[] par)
  {
    try
    {

      // Only some entries pass through GetVariables.parseVariables. The flags, dateValue, tempExt
      // and the date comparison settings are used exactly as given.
      this.remoteDir = GetVariables.parseVariables(par[1].trim());
      this.localDir = GetVariables.parseVariables(par[2]);
      this.fileFilter = GetVariables.parseVariables(par[3]);
      this.ftpType = par[4].trim();
      this.ftpOption = par[5].trim();
      // An empty local directory is accepted only for deletion, which never uses the local side.
      // For get and put, a local directory that does not exist is created here rather than
      // rejected.
      if (localDir.length() == 0 && !ftpOption.equals(FtpTask_jscape.DELETE_FILES))
      {
        this.logResponseData("Local directory not entered.");
        this.exitCode = 100;
        return false;
      }
      else if (ftpOption.equals(FtpTask_jscape.PUT_FILES) || ftpOption.equals(FtpTask_jscape.GET_FILES))
      {
        File f1 = new File(localDir);
        if (!f1.isDirectory())
        {
          this.logResponseData("Local directory does not exist.  Creating directory : " + f1.getAbsolutePath());
          f1.mkdirs();
        }
      }
      this.appendToFilename = GetVariables.parseVariables(par[6].trim());
      // new Boolean accepts 'true' in any case, while the equals tests below need exactly
      // lowercase 'true'. A value of 'TRUE' would therefore set logTransfer but leave subDirs
      // false.
      this.logTransfer = new Boolean(par[7].trim()).booleanValue();
      this.transferNew = new Boolean(par[8].trim()).booleanValue();
      if (par[9].equals("true"))
        this.subDirs = true;
      else
        this.subDirs = false;
      this.profile = GetVariables.parseVariables(par[10]);
      if (par[11].equals("true"))
        this.dateBased = true;
      else
        this.dateBased = false;
      this.dateValue = par[12];
      if (par[13].equals("true"))
        this.delSource = true;
      else
        this.delSource = false;
      if (par[14].equals("true"))
        this.tempFile = true;
      else
        this.tempFile = false;
      this.tempExt = par[15];
      if (par[16].equals("true"))
        this.backupLocal = true;
      else
        this.backupLocal = false;
      this.locBackDir = GetVariables.parseVariables(par[17]);
      // The local backup directory is validated only when local backup is on, and a missing one
      // stops the task with exitCode 10. The remote backup directory is not checked at this point.
      if (backupLocal)
      {
        File f = new File(this.locBackDir);
        if (!f.isDirectory())
        {
          this.logResponseData(Messages.getString("FtpTask.invBackDirErrMsg"));
          this.exitCode = 10;
          return false;
        }
      }
      if (par[18].equals("true"))
        this.backupRemote = true;
      else
        this.backupRemote = false;
      this.remBackDir = GetVariables.parseVariables(par[19]);
      this.maintainTimestamp = par[20];
      if (par[21].equals("true"))
        this.transferNewLog = true;
      else
        this.transferNewLog = false;
      this.comparisonType = par[22];
      this.periodType = par[23];
      this.resetTimestamp = par[24];
      this.subdirectory = GetVariables.parseVariables(par[25]);
      if (par[26].equals("true"))
        this.useStaging = true;
      else
        this.useStaging = false;
      this.stagingDir = GetVariables.parseVariables(par[27]);
      this.permissions = par[28];
      String soffset = par[29];
      // An empty offset becomes "0". A value such as "abc" makes parseInt throw, and the task
      // fails to load with exitCode 100.
      if (soffset.equals(""))
      {
        soffset = "0";
      }
      this.offset = Integer.parseInt(soffset);

      this.folderFilter = GetVariables.parseVariables(par[30]);
      this.renameFileFilter = GetVariables.parseVariables(par[31]);
      this.detailedLogging = par[32];
      // Redirects both System.out and System.err to the Log.debug file for the rest of the run.
      // The earlier System.out is kept in orgStream so that an operation's finally block can
      // restore it.
      if (par[33].equals("true"))
      {
        this.debug = true;

        try
        {
          // Store current System.out before assigning a new value
          this.orgStream = System.out;

          this.fileStream = new PrintStream(new FileOutputStream(Log.debug, true));
          System.setOut(fileStream);
          System.setErr(fileStream);
        }
        catch (FileNotFoundException fnfEx)
        {
          // If the file cannot be opened, setOut has not run yet, so this message still reaches
          // the original console.
          System.out.println("Error in Debug IO Redirection");
          fnfEx.printStackTrace();
        }
        catch (Exception ex)
        {
          System.out.println("Redirecting Debug output & exceptions to file");
          ex.printStackTrace();
        }
      }
      else
      {
        this.debug = false;
      }// else

      // An empty value is replaced below; any other value is passed unchanged to the walker's
      // setAppendToWhichFile.
      this.appendToWhichFile = par[34];
      // An empty value defaults to "Both"
      if (appendToWhichFile.equals(""))
      {
        appendToWhichFile = "Both";
      }
      return true;
    }
    catch (Exception e)
    {
      this.exitCode = 100;
      Log.debug(e);
      logResponseData(this.header + Messages.getString("FtpTask.failLoadErrMsg"));
    }
    return false;
  }

  /**
   * Writes to the shared Log.out and, once ftpTask has set taskLogFile, also to the task's own log
   * file.
   */
  void logResponseData(String res)
  {

    Log.log(Log.out, res);
    if (taskLogFile != null)
    {
      Log.log(taskLogFile, res);
    }// if
  }

  /**
   * Opens the session and enters the remote directory. exitCode moves through 2, 4 and 5 as each
   * step passes, so a null connection returns false with 2 still set. Any exception disconnects a
   * live session and ends with 1, and success resets exitCode to 0.
   */
  boolean logonToServer()
  {
    try
    {
      this.exitCode = 2;

      FtpConnect_jscape c = new FtpConnect_jscape();

      // The listener is attached only for the exact text 'true'; otherwise connect receives null
      // in its place.
      if (this.detailedLogging.equals("true"))
      {
        this.fileTransfer = c.connect(this.profile, this.taskLogFile, this.header, new MyFileTransferListener(this.taskLogFile,
            this.header), this.debug);
      }
      else
      {
        this.fileTransfer = c.connect(this.profile, this.taskLogFile, this.header, null, this.debug);
      }

      if (fileTransfer == null)
      {
        logResponseData("Failed to connect to Server");
        return false;
      }
      // The list style reported by the connection replaces the default set in ftpTask. It is then
      // passed to the directory parser and to both walkers.
      this.listStyle = c.getListStyle();
      this.listStyle = this.listStyle.trim();
      String msg = Messages.getString("FtpTask.defDirMsg") + fileTransfer.getDir();
      logResponseData(msg);
      this.exitCode = 4;
      // An empty remoteDir keeps the server's default directory.
      if (this.remoteDir.length() > 0)
      {
        this.fileTransfer.setDir(remoteDir);
      }// if
      FtpUtilities_jscape ftpUtils = new FtpUtilities_jscape();
      // remoteDir becomes the directory the server reports. Paths built later as remoteDir + '/' +
      // name, as in the delete loop and makeRemoteSubdirectory, then start from the directory
      // actually entered.
      this.remoteDir = ftpUtils.getWorkingDirectory(this.fileTransfer);
      // Drops one trailing separator so that a later join adds only one. With '/' as the
      // separator, '/data/out/' becomes '/data/out'.
      if (this.localDir.endsWith(File.separator))
      {
        this.localDir = this.localDir.substring(0, this.localDir.length() - 1);
      }// if
      msg = Messages.getString("FtpTask.currFtpDirMsg") + fileTransfer.getDir();
      logResponseData(msg);
      this.exitCode = 5;

      // Any other ftpType, such as the AUTO_MODE text, leaves the session's mode unchanged here.
      if (this.ftpType.equals(FtpTask_jscape.BINARY))
      {
        this.fileTransfer.setBinary();
      }
      else if (this.ftpType.equals(FtpTask_jscape.ASCII))
      {
        this.fileTransfer.setAscii();
      }
      this.exitCode = 0;
      return true;

    }
    catch (Exception e)
    {
      Log.debug(e);
      this.logResponseData(e.getLocalizedMessage());
      if (this.fileTransfer != null && this.fileTransfer.isConnected())
      {
        try
        {
          this.fileTransfer.disconnect();
        }
        catch (Exception ioe)
        {
          Log.debug(ioe);
        }
      }// if

      this.exitCode = 1;
      return false;

    }// catch

  }

  /**
   * Deletes matching files from the one remote directory without descending into subdirectories.
   * Each entry that is not a directory is counted, tested against fileFilter and, when dateBased
   * is set, against the age rule in daysVerify. A file that passes is deleted by its bare name,
   * relative to the directory logonToServer entered.
   */
  int ftpDelFiles()
  {

    try
    {
      FtpDirectoryListParser_jscape f = new FtpDirectoryListParser_jscape(this.fileTransfer, this.remoteDir, this.listStyle);

      CustomFileTransferRemoteFile[] fileList = f.getFileList();

      // A null listing means the directory could not be read. The method returns 10, and the
      // finally block below still disconnects.
      if (fileList == null)
      {
        logResponseData(Messages.getString("FtpTask.failObtDirListMsg"));
        this.exitCode = 10;// Failure
        return this.exitCode;
      }

      if (Log.isDirListingDebug())
      {
        outputRemoteDirList(fileList, remoteDir);
      }// if

      int filesDeleted = 0; // Counter for Deleted Files
      int totalFiles = 0; // Counter for Total Files
      int passName = 0;
      int passDate = 0;
      int deleteFailed = 0;

      for (int i = 0; i < fileList.length; i++)
      {

        // Checked before each entry. Returning 99 skips the summary, so the dynamic variables keep
        // their reset zeroes, while the finally block still runs.
        if (taskStopper != null && taskStopper.checkPoint() == taskStopper.SHOULD_STOP)
        {
          taskStopper.setTaskStopped(true);
          return 99;
        }

        this.remoteFile = fileList[i].getFilename();
        size = fileList[i].getFilesize();
        String remotePath = this.remoteDir + "/" + this.remoteFile;

        // The timestamp is fetched only for files that pass the name filter, and only when the
        // date test is used. A server that cannot report it throws, and the whole method ends in
        // the outer catch.

        // Don't want the transfer to choke because of a directory. Just ignore if it is one.
        if (!fileList[i].isDirectory())
        {
          totalFiles = totalFiles + 1;

          if (FilenameFilter.accept(this.remoteFile, this.fileFilter))
          {
            passName = passName + 1;
            if (this.dateBased)
            {
              modified = this.fileTransfer.getFileTimestamp(remotePath);
            }
            FtpUtilities_jscape dv = new FtpUtilities_jscape();
            // With dateBased false the || short-circuits, so daysVerify is not called and modified
            // is not read.
            if (!this.dateBased || dv.daysVerify(modified, this.dateValue, this.comparisonType, this.periodType, this.taskLogFile))
            {
              passDate = passDate + 1;
              try
              {
                logResponseData(Messages.getString("FtpTask.delMsg") + this.remoteFile + Messages.getString("FtpTask.sizeMsg")
                    + Long.toString(size));
                try
                {
                  // The bare name works because logonToServer already made remoteDir the session's
                  // current directory.
                  this.fileTransfer.deleteFile(this.remoteFile);
                  filesDeleted = filesDeleted + 1;
                  logResponseData(Messages.getString("FtpTask.del2Msg") + this.remoteFile + Messages.getString("FtpTask.sizeMsg")
                      + Long.toString(size));
                }
                catch (FileTransferException e)
                {
                  Log.debug(e);
                  deleteFailed = deleteFailed + 1;
                  logResponseData(Messages.getString("FtpTask.failDelMsg") + this.remoteFile + Messages.getString("FtpTask.sizeMsg")
                      + Long.toString(size));
                }
              }
              catch (Exception e)
              {
                Log.debug(e);
                this.logResponseData(e.getLocalizedMessage());
                this.exitCode = 1;
              }
            }
          }
        }
      }
      // totalFiles is at least passName, which is at least passDate. passDate equals filesDeleted
      // plus deleteFailed unless the general catch in the loop fired.
      logResponseData(Messages.getString("FtpTask.ftpDelSummMsg"));
      logResponseData(Messages.getString("FtpTask.totFilesMsg") + " = " + Integer.toString(totalFiles));
      logResponseData(Messages.getString("FtpTask.c1CritMsg") + " = " + Integer.toString(passName));
      logResponseData(Messages.getString("FtpTask.c2CritMsg") + " = " + Integer.toString(passDate));
      logResponseData(Messages.getString("FtpTask.totFilesNotDelMsg") + " = " + Integer.toString(deleteFailed));
      logResponseData(Messages.getString("FtpTask.totFileDelMsg") + " = " + Integer.toString(filesDeleted));

      // Set the dynamic variables in the VariableUtilities class
      VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(totalFiles));
      VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(passName));
      VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(passDate));
      VariableUtilities.setDynamicVariable(taskTitle + "::DeleteFailed", Integer.toString(deleteFailed));
      VariableUtilities.setDynamicVariable(taskTitle + "::FilesDeleted", Integer.toString(filesDeleted));

      // Deletions and any failure inside the loop decide the code returned from the try. The
      // finally block below can still replace it.
      if (this.exitCode == 1)
      {
        return this.exitCode;
      }
      else if (filesDeleted > 0)
      {
        this.exitCode = -100;
        return this.exitCode;
      }
      else
      {
        this.exitCode = 0;
        return this.exitCode;
      }

    }
    catch (Exception e)
    {
      // Errors outside the per-file handling, such as a timestamp the server cannot report, end
      // the whole run here with exitCode 1.
      Log.debug(e);
      this.logResponseData(e.getLocalizedMessage());
      this.exitCode = 1;
    }
    finally
    {
      // reset IO Stream back to default
      if (debug)
      {
        System.setOut(orgStream);
      }// if debug

      // A return inside finally replaces any value the try returned. If the session is already
      // closed, the result is 11 even after successful deletions or after a stop with 99.
      if (this.fileTransfer != null && this.fileTransfer.isConnected())
      {
        try
        {
          this.fileTransfer.disconnect();
        }
        catch (Exception ioe)
        {
          Log.debug(ioe);
        }// catch ioe
      }
      else
      {
        this.logResponseData("Connection disconnected prematurely.  Setting exit code = 11");
        this.exitCode = 11;
        return this.exitCode;
      }
    }// finally

    // Reached only after the catch above, when the finally block did not return, so exitCode is 1
    // as well.
    return 1;
  }

  /**
   * Downloads through FtpGetDirTree_jscape. The remote listing here is only checked for null and
   * optionally printed. The optional local subfolder is then created, and the walker performs the
   * transfer. Its public counters are then logged, published as dynamic variables and combined
   * into exitCode.
   */
  int ftpGetFiles()
  {
    CustomFileTransferRemoteFile[] fileList = new FtpDirectoryListParser_jscape(this.fileTransfer, this.remoteDir, this.listStyle)
        .getFileList();
    if (fileList == null)
    {
      logResponseData(Messages.getString("FtpTask.failObtDirListMsg"));
      this.exitCode = 10;// Failure
      return this.exitCode;
    }

    if (Log.isDirListingDebug())
    {
      outputRemoteDirList(fileList, remoteDir);
    }// if

    // The subfolder is skipped when subdirectory is empty, is 'none' or 'no' in any case, or
    // equals the first literal exactly. makeLocalSubdirectory runs before the walker is built, so
    // the walker receives the changed localDir.
    if (!this.subdirectory.equals("AppendFilenameCode.APPEND_NONE") && !this.subdirectory.equalsIgnoreCase("")
        && !this.subdirectory.equalsIgnoreCase("none") && !this.subdirectory.equalsIgnoreCase("no"))
    {
      makeLocalSubdirectory();
    }// if

    try
    {
      // The arguments are positional and must stay in the order of the FtpGetDirTree_jscape
      // constructor. Unlike the upload walker, this one receives no resetTimestamp or permissions.
      FtpGetDirTree_jscape fpdt = new FtpGetDirTree_jscape(this.fileTransfer, this.localDir, this.remoteDir, this.fileFilter,
          this.appendToFilename, this.subDirs, this.backupLocal, this.locBackDir, this.backupRemote, this.remBackDir,
          this.useStaging, stagingDir, this.tempFile, this.tempExt, this.dateBased, this.comparisonType, this.dateValue,
          this.periodType, this.logTransfer, this.delSource, this.transferNew, this.offset, this.transferNewLog, this.listStyle,
          this.maintainTimestamp, true, taskLogFile);
      fpdt.setTaskStopper(taskStopper);
      fpdt.setTransferMode(ftpType);
      fpdt.setFolderFilter(this.folderFilter);
      fpdt.setRenameFileFilter(this.renameFileFilter);
      fpdt.setAppendToWhichFile(appendToWhichFile);
      fpdt.startFileWalker();

      // The counters below are read right after startFileWalker returns, as the walker left them.
      this.logResponseData(Messages.getString("FtpTask.ftpSessSumm"));
      this.logResponseData(Messages.getString("FtpTask.totFilesMsg") + " = " + Integer.toString(fpdt.totalFiles));
      this.logResponseData(Messages.getString("FtpTask.totLocBackMsg") + " = " + Integer.toString(fpdt.locBackup));
      this.logResponseData(Messages.getString("FtpTask.totLocFailBackMsg") + " = " + Integer.toString(fpdt.locFailBackup));
      this.logResponseData(Messages.getString("FtpTask.totRemBackMsg") + " = " + Integer.toString(fpdt.remBackup));
      this.logResponseData(Messages.getString("FtpTask.totRemFailBackMsg") + " = " + Integer.toString(fpdt.remFailBackup));
      this.logResponseData(Messages.getString("FtpTask.totStagingMsg") + " = " + Integer.toString(fpdt.staged));
      this.logResponseData(Messages.getString("FtpTask.totFailStagingMsg") + " = " + Integer.toString(fpdt.stagedFail));
      this.logResponseData(Messages.getString("FtpTask.totSouDelMsg") + " = " + Integer.toString(fpdt.sourceDeleted));
      this.logResponseData(Messages.getString("FtpTask.totSouFailDelMsg") + " = " + Integer.toString(fpdt.sourceFailDeleted));
      this.logResponseData(Messages.getString("FtpTask.totFailRenMsg") + " = " + Integer.toString(fpdt.tempFailRename));
      this.logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = "
          + Integer.toString(fpdt.passFolderFilter));
      this.logResponseData(Messages.getString("FtpTask.c1CritMsg") + " = " + Integer.toString(fpdt.passName));
      this.logResponseData(Messages.getString("FtpTask.c2CritMsg") + " = " + Integer.toString(fpdt.passDate));
      this.logResponseData(Messages.getString("FtpTask.c3CritMsg") + " = " + Integer.toString(fpdt.passNew));
      this.logResponseData(Messages.getString("FtpTask.totFailTransMsg") + " = " + Integer.toString(fpdt.failXfers));
      this.logResponseData(Messages.getString("FtpTask.totFilDownMsg") + " = " + Integer.toString(fpdt.filesXfered));

      // Set the dynamic variables in the VariableUtilities class
      VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(fpdt.totalFiles));
      VariableUtilities.setDynamicVariable(taskTitle + "::LocBackup", Integer.toString(fpdt.locBackup));
      VariableUtilities.setDynamicVariable(taskTitle + "::FailLocBackup", Integer.toString(fpdt.locFailBackup));
      VariableUtilities.setDynamicVariable(taskTitle + "::RemBackup", Integer.toString(fpdt.remBackup));
      VariableUtilities.setDynamicVariable(taskTitle + "::FailRemBackup", Integer.toString(fpdt.remFailBackup));
      VariableUtilities.setDynamicVariable(taskTitle + "::FilesStaged", Integer.toString(fpdt.staged));
      VariableUtilities.setDynamicVariable(taskTitle + "::FailedStaging", Integer.toString(fpdt.stagedFail));
      VariableUtilities.setDynamicVariable(taskTitle + "::FilesDeleted", Integer.toString(fpdt.sourceDeleted));
      VariableUtilities.setDynamicVariable(taskTitle + "::DeleteFailed", Integer.toString(fpdt.sourceFailDeleted));
      VariableUtilities.setDynamicVariable(taskTitle + "::FailRename", Integer.toString(fpdt.tempFailRename));
      VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(fpdt.passName));
      VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(fpdt.passDate));
      VariableUtilities.setDynamicVariable(taskTitle + "::PassNew", Integer.toString(fpdt.passNew));
      VariableUtilities.setDynamicVariable(taskTitle + "::FailedXfers", Integer.toString(fpdt.failXfers));
      VariableUtilities.setDynamicVariable(taskTitle + "::FilesXfered", Integer.toString(fpdt.filesXfered));

      // Sentinel texts replace empty name lists, so each of these variables always holds a value
      // after a completed walk.
      if (fpdt.filenames100.length() > 0)
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", fpdt.filenames100.toString());
      }
      else
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", "NO_FILES_TRANSFERRED");
      }
      if (fpdt.failedFilenames.length() > 0)
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", fpdt.failedFilenames.toString());
      }
      else
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", "NO_FAILED_FILENAMES");
      }
      if (fpdt.failedLocalBackupFilenames.length() > 0)
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", fpdt.failedLocalBackupFilenames
            .toString());
      }
      else
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", "NO_FAILED_FILENAMES");
      }
      if (fpdt.failedRemoteBackupFilenames.length() > 0)
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", fpdt.failedRemoteBackupFilenames
            .toString());
      }
      else
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", "NO_FAILED_FILENAMES");
      }
      if (fpdt.failedStagingFilenames.length() > 0)
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", fpdt.failedStagingFilenames.toString());
      }
      else
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", "NO_FAILED_FILENAMES");
      }
      if (fpdt.failedDeleteSourceFilenames.length() > 0)
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", fpdt.failedDeleteSourceFilenames
            .toString());
      }
      else
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", "NO_FAILED_FILENAMES");
      }
      // The statistic counts transferred files even when other steps failed.
      Statistics.addValue("TOTAL_FILES_TRANSFERRED", fpdt.filesXfered);
      this.exitCode = 0;
      // Failures outrank transfers. Five downloads with no failures give -100, five downloads plus
      // one failed temp rename give 1, and nothing transferred gives 0.
      if (fpdt.filesXfered > 0)
      {
        this.exitCode = -100;
      }
      if (fpdt.failXfers > 0 || fpdt.stagedFail > 0 || fpdt.tempFailRename > 0 || fpdt.sourceFailDeleted > 0
          || fpdt.remFailBackup > 0 || fpdt.locFailBackup > 0)
      {
        this.exitCode = 1;
      }
      return this.exitCode;

    }
    catch (Exception e)
    {
      Log.debug(e);
      this.logResponseData(e.getLocalizedMessage());
      this.exitCode = 1;
    }
    finally
    {
      // Reset System.out back to the original stream
      if (debug)
      {
        System.setOut(orgStream);
      }// if debug

      // As in ftpDelFiles, a return in this finally block replaces the result of the try, so a
      // session closed before this point ends as 11.
      if (this.fileTransfer != null && this.fileTransfer.isConnected())
      {
        try
        {
          this.fileTransfer.disconnect();
        }
        catch (FileTransferException e)
        {
          Log.debug(e);
        }// catch
      }
      else
      {
        this.logResponseData("Connection disconnected prematurely.  Setting exit code = 11");
        this.exitCode = 11;
        return this.exitCode;
      }
    }// finally

    // Reached only after the catch above, when the finally block did not return.
    return 1;
  }

  /**
   * Uploads through FtpPutDirTree_jscape in the same shape as ftpGetFiles. It lists the local
   * directory instead of the remote one and may create a remote subfolder instead of a local one.
   */
  int ftpPutFiles()
  {

    File f = new File(localDir);
    // listFiles returns null when localDir is not a directory or cannot be read. An empty
    // directory gives an empty array, and the upload then runs with zero counts.
    File[] fileList = f.listFiles();

    if (fileList == null)
    {
      logResponseData(Messages.getString("FtpTask.failObtLocDirMsg"));
      this.exitCode = 10;// Failure
      return this.exitCode;
    }

    if (Log.isDirListingDebug())
    {
      logResponseData(UtilityMethods.outputLocalDirList(fileList, localDir));
    }// if

    if (!this.subdirectory.equals("AppendFilenameCode.APPEND_NONE") && !this.subdirectory.equalsIgnoreCase("")
        && !this.subdirectory.equalsIgnoreCase("none") && !this.subdirectory.equalsIgnoreCase("no"))
    {
      // The remote subfolder is created and remoteDir is pointed at it, so it is passed on as the
      // upload target.
      makeRemoteSubdirectory();
    }// if

    try
    {

      // The arguments are positional and must match the FtpPutDirTree_jscape constructor. Unlike
      // the download walker, this one also receives resetTimestamp and permissions.
      FtpPutDirTree_jscape fpdt = new FtpPutDirTree_jscape(this.fileTransfer, this.localDir, this.remoteDir, this.fileFilter,
          this.appendToFilename, this.subDirs, this.backupLocal, this.locBackDir, this.backupRemote, this.remBackDir,
          this.useStaging, this.stagingDir, this.tempFile, this.tempExt, this.dateBased, this.comparisonType, this.dateValue,
          this.periodType, this.logTransfer, this.delSource, this.transferNew, this.offset, this.transferNewLog, this.listStyle,
          this.maintainTimestamp, this.resetTimestamp, this.permissions, true, taskLogFile);
      fpdt.setTaskStopper(taskStopper);
      fpdt.setTransferMode(this.ftpType);
      fpdt.setFolderFilter(this.folderFilter);
      fpdt.setRenameFileFilter(this.renameFileFilter);
      fpdt.setAppendToWhichFile(appendToWhichFile);
      fpdt.startFileWalker();

      this.logResponseData(Messages.getString("FtpTask.ftpSessSumm"));
      this.logResponseData(Messages.getString("FtpTask.totFilesMsg") + " = " + Integer.toString(fpdt.totalFiles));
      this.logResponseData(Messages.getString("FtpTask.totLocBackMsg") + " = " + Integer.toString(fpdt.locBackup));
      this.logResponseData(Messages.getString("FtpTask.totLocFailBackMsg") + " = " + Integer.toString(fpdt.locFailBackup));
      this.logResponseData(Messages.getString("FtpTask.totRemBackMsg") + " = " + Integer.toString(fpdt.remBackup));
      this.logResponseData(Messages.getString("FtpTask.totRemFailBackMsg") + " = " + Integer.toString(fpdt.remFailBackup));
      this.logResponseData(Messages.getString("FtpTask.totStagingMsg") + " = " + Integer.toString(fpdt.staged));
      this.logResponseData(Messages.getString("FtpTask.totFailStagingMsg") + " = " + Integer.toString(fpdt.stagedFail));
      this.logResponseData(Messages.getString("FtpTask.totSouDelMsg") + " = " + Integer.toString(fpdt.sourceDeleted));
      this.logResponseData(Messages.getString("FtpTask.totSouFailDelMsg") + " = " + Integer.toString(fpdt.sourceFailDeleted));
      this.logResponseData(Messages.getString("FtpTask.totFailRenMsg") + " = " + Integer.toString(fpdt.tempFailRename));
      this.logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = "
          + Integer.toString(fpdt.passFolderFilter));
      this.logResponseData(Messages.getString("FtpTask.c1CritMsg") + " = " + Integer.toString(fpdt.passName));
      this.logResponseData(Messages.getString("FtpTask.c2CritMsg") + " = " + Integer.toString(fpdt.passDate));
      this.logResponseData(Messages.getString("FtpTask.c3CritMsg") + " = " + Integer.toString(fpdt.passNew));
      this.logResponseData(Messages.getString("FtpTask.totFailTransMsg") + " = " + Integer.toString(fpdt.failXfers));
      this.logResponseData(Messages.getString("FtpTask.totFileUpMsg") + " = " + Integer.toString(fpdt.filesXfered));
      // Set the dynamic variables in the VariableUtilities class
      VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(fpdt.totalFiles));
      VariableUtilities.setDynamicVariable(taskTitle + "::LocBackup", Integer.toString(fpdt.locBackup));
      VariableUtilities.setDynamicVariable(taskTitle + "::FailLocBackup", Integer.toString(fpdt.locFailBackup));
      VariableUtilities.setDynamicVariable(taskTitle + "::RemBackup", Integer.toString(fpdt.remBackup));
      VariableUtilities.setDynamicVariable(taskTitle + "::FailRemBackup", Integer.toString(fpdt.remFailBackup));
      VariableUtilities.setDynamicVariable(taskTitle + "::FilesStaged", Integer.toString(fpdt.staged));
      VariableUtilities.setDynamicVariable(taskTitle + "::FailedStaging", Integer.toString(fpdt.stagedFail));
      VariableUtilities.setDynamicVariable(taskTitle + "::FilesDeleted", Integer.toString(fpdt.sourceDeleted));
      VariableUtilities.setDynamicVariable(taskTitle + "::DeleteFailed", Integer.toString(fpdt.sourceFailDeleted));
      VariableUtilities.setDynamicVariable(taskTitle + "::FailRename", Integer.toString(fpdt.tempFailRename));
      VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(fpdt.passName));
      VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(fpdt.passDate));
      VariableUtilities.setDynamicVariable(taskTitle + "::PassNew", Integer.toString(fpdt.passNew));
      VariableUtilities.setDynamicVariable(taskTitle + "::FailedXfers", Integer.toString(fpdt.failXfers));
      VariableUtilities.setDynamicVariable(taskTitle + "::FilesXfered", Integer.toString(fpdt.filesXfered));

      if (fpdt.filenames100.length() > 0)
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", fpdt.filenames100.toString());
      }
      else
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", "NO_FILES_TRANSFERRED");
      }// if/else

      if (fpdt.failedFilenames.length() > 0)
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", fpdt.failedFilenames.toString());
      }
      else
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", "NO_FAILED_FILENAMES");
      }// if/else

      if (fpdt.failedLocalBackupFilenames.length() > 0)
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", fpdt.failedLocalBackupFilenames
            .toString());
      }
      else
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", "NO_FAILED_FILENAMES");
      }// if/else

      if (fpdt.failedRemoteBackupFilenames.length() > 0)
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", fpdt.failedRemoteBackupFilenames
            .toString());
      }
      else
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", "NO_FAILED_FILENAMES");
      }// if/else

      if (fpdt.failedStagingFilenames.length() > 0)
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", fpdt.failedStagingFilenames.toString());
      }
      else
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", "NO_FAILED_FILENAMES");
      }// if/else

      if (fpdt.failedDeleteSourceFilenames.length() > 0)
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", fpdt.failedDeleteSourceFilenames
            .toString());
      }
      else
      {
        VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", "NO_FAILED_FILENAMES");
      }// if/else
      Statistics.addValue("TOTAL_FILES_TRANSFERRED", fpdt.filesXfered);
      this.exitCode = 0;
      // Same ranking as for downloads: any failure counter above zero gives 1, otherwise any
      // upload gives -100, otherwise 0.
      if (fpdt.filesXfered > 0)
      {
        this.exitCode = -100;
      }
      if (fpdt.failXfers > 0 || fpdt.stagedFail > 0 || fpdt.tempFailRename > 0 || fpdt.sourceFailDeleted > 0
          || fpdt.remFailBackup > 0 || fpdt.locFailBackup > 0)
      {
        this.exitCode = 1;
      }
      return this.exitCode;

    }
    catch (Exception e)
    {
      Log.debug(e);
      this.logResponseData(e.getLocalizedMessage());
      this.exitCode = 1;
    }
    finally
    {
      // Reset System.out back to the original stream
      if (debug)
      {
        System.setOut(orgStream);
      }// if debug

      // A return in this finally block overrides the try's result, so a session already closed
      // here yields 11.
      if (this.fileTransfer != null && this.fileTransfer.isConnected())
      {
        try
        {
          this.fileTransfer.disconnect();
        }
        catch (Exception ioe)
        {
          Log.debug(ioe);
        }// catch ioe

      }
      else
      {
        this.logResponseData("Connection disconnected prematurely.  Setting exit code = 11");
        this.exitCode = 11;
        return this.exitCode;

      }
    }// finally

    // Reached only after the catch above, when the finally block did not return.
    return 1;
  }

  /**
   * Output the remote directory listing to the task log.
   * 
   * @param fileList
   *          The files list.
   * @param remoteDir
   *          The remote directory.
   */
  void outputRemoteDirList(FileTransferRemoteFile[] fileList, String remoteDir)
  {
    // Builds one multi-line message instead of logging each entry, so the whole listing appears as
    // a single log record.
    try
    {
      int displayListings = 0;
      String listing = "";
      String line = "";
      String dateString = "";
      DateFormat df = DateFormat.getDateTimeInstance();
      // Limit the number of file names in the log file to 50
      if (fileList.length > 50)
      {
        listing = Messages.getString("FtpTask.list50Msg") + remoteDir;
        displayListings = 50;
      }
      else
      {
        listing = Messages.getString("FtpTask.dirListMsg") + remoteDir;
        displayListings = fileList.length;
      }// if/else
      if (displayListings == 0)
      {
        logResponseData(Messages.getString("FtpTask.noFilesMsg") + remoteDir);
        return;
      }// if

      for (int i = 0; i < displayListings; i++)
      {
        Date date = this.fileTransfer.getFileTimestamp(remoteDir);
        dateString = df.format(date);
        // Each line is the formatted date, nine spaces and the file name, with ' [DIR]' added
        // after directories. Paths.line separates the lines.
        line = dateString + "         " + fileList[i].getFilename();
        if (fileList[i].isDirectory())
        {
          line += "   [DIR]";
        }// if

        listing += Paths.line + line;

      }
      logResponseData(listing);
    }
    catch (Exception e)
    {
      Log.debug(e);
    }

  }// outputRemoteDirList

  /**
   * Names a folder by passing subdirectory to AppendFilenameCode with an empty base and creates it
   * under localDir. localDir switches to the new folder only if it is a directory afterwards, so
   * an existing folder is reused; otherwise files stay in localDir itself.
   */
  void makeLocalSubdirectory()
  {
    try
    {
      String subdirname = AppendFilenameCode.appendToFilename("", this.subdirectory);
      String tempDir = this.localDir + File.separator + subdirname;// Added subdirectory to current local path
      File f = new File(tempDir);
      f.mkdirs();
      if (f.isDirectory())
      {
        this.localDir = tempDir; // Directory successfully created, so now modify the localDir variable
      }// if file is directory
    }
    catch (Exception e)
    {
      Log.debug(e);
      this.logResponseData(e.getLocalizedMessage());
    }

  }// makeLocalSubdirectory

  /**
   * Creates the subfolder on the server below remoteDir and makes it the upload target. A failure,
   * such as the folder already existing, is logged and the upload goes on.
   */
  void makeRemoteSubdirectory()
  {
    try
    {
      String subdirname = AppendFilenameCode.appendToFilename("", this.subdirectory);
      // The remote path is always joined with '/', whatever the local separator. remoteDir changes
      // only when makeDir returns normally, so after a failure the upload targets the parent
      // directory.
      String tempDir = this.remoteDir + "/" + subdirname;// Added subdirectory to current remote path
      this.fileTransfer.makeDir(tempDir);
      this.remoteDir = tempDir; // Directory successfully created, so now modify the remoteDir variable
    }
    catch (Exception e)
    {
      Log.debug(e);
      this.logResponseData(e.getLocalizedMessage());
    }

  }// makeRemoteSubdirectory

}
