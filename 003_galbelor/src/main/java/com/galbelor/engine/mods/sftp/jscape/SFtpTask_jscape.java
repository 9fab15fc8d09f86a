/*
 * Runs one SFTP job on its own thread: it reads a positional parameter array, logs on through a
 * named connection profile, sets transfer mode and line endings, then gets, puts or deletes files
 * in one remote directory. Control runs from run through sFtpTask, which calls loadTaskData,
 * logonToServer and setupClient in that order and stops at the first one that returns false, then
 * dispatches on the get/put/delete option. Every step reads the fields filled by loadTaskData and
 * writes the shared exitCode field, so an early return hands back the code the failing step
 * stored. Get and put hand the actual walk to the dir-tree classes and copy their counters into
 * the log and into dynamic variables named "<task title>::<name>". The finally block restores the
 * console streams and disconnects whatever happened.
 */
package com.galbelor.engine.mods.sftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.mods.ftp.jscape.MyFileTransferListener;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferRemoteFile;
import com.jscape.inet.sftp.Sftp;
import com.jscape.inet.sftp.SftpException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each instance runs one task when started as a thread; run keeps the result in exitCode, which
 * callers read through getExitCode once run has returned.
 */
public class SFtpTask_jscape extends Thread {
  private String remoteDir;
  private String remoteFile;
  private String remotePath;
  private String fileFilter;
  private String renameFileFilter;
  private String folderFilter;
  private String subdirectory;
  /**
   * Compared in setupClient against FtpTask.BINARY and FtpTask.ASCII; any other value, including
   * an empty one, selects the library's automatic mode.
   */
  private String sftpType;
  /**
   * Chooses which of the delete, get or put methods runs; a value matching none of the three only
   * logs a message and returns the current exitCode.
   */
  private String ftpOption;
  /**
   * Passed with comparisonType and periodType to the date check, which is applied only when
   * dateBased is true.
   */
  private String dateValue;
  private String maintainTimestamp = "false"; //Transfer new option
  private String periodType; //Transfer new option
  private String comparisonType; // Transfer new option
  /**
   * Matched against the EOL_* constants in setupClient; a value that matches none of the three
   * handled constants leaves the line terminator unchanged.
   */
  private String eol = ""; //SFTP
  /**
   * Only the exact string "true" attaches a MyFileTransferListener to the connection; anything
   * else connects without a listener.
   */
  private String detailedLogging = "false";  //SSH2
  String profile;
  String localDir;
  String localFile;
  String localPath;
  /**
   * Reset to "None" at the start of each sFtpTask call and then replaced by the parsed value of
   * par[6].
   */
  String appendToFilename = "None";
  /**
   * Falls back to "Both" when par[35] is empty; passed unchanged to the get and put walkers.
   */
  String appendToWhichFile = "Both";

  String tempExt = "";
  String locBackDir = "";
  String remBackDir = "";
  String stagingDir = "";
  int totalLogs;
  /**
   * Parsed from par[29], where an empty string counts as 0; handed to the walkers with the
   * transfer-new options.
   */
  int offset; // Transfer new option
  /**
   * Parsed from par[24]; any text that is not a decimal integer becomes 0. Only the put walker
   * receives it.
   */
  int chmod; // Unix chmod property
  /**
   * Per-task log named after the task title inside the task logs folder; every logResponseData
   * call writes to it as well as to the main log.
   */
  File taskLogFile;
  /**
   * Scratch value for the entry being handled in the delete loop, overwritten for each listed
   * file.
   */
  long size;


  Object[][] LogData;
  Object[][] tempLogData;
  Object maxLogRows;

  Date modified;
  boolean debug;
  boolean transferNew;
  boolean logTransfer;
  boolean transferNewLog; //Transfer new option
  boolean dateBased;
  boolean subDirs;
  boolean delSource;
  boolean backupLocal;
  boolean backupRemote;
  boolean useStaging;
  boolean tempFile;

  ArrayList dirListArray;
  /**
   * Positional task settings; the meaning of each index is fixed by sFtpTask and loadTaskData.
   */
  String par[];

  /**
   * Shared result code: 0 for nothing done, -100 for files transferred or deleted, 1 for a
   * failure, 10 for a missing local backup directory, 100 for bad settings.
   */
  private int exitCode;

  /**
   * Holds System.out as it was before debug redirection so the finally block in sFtpTask can put
   * back both out and err.
   */
  PrintStream orgStream = null;
  PrintStream fileStream = null;

  /**
   * Same connection as fileTransfer, cast to the library's Sftp type for calls the generic
   * interface lacks, such as permissions, line terminators and deletes.
   */
  Sftp sftp;
  FileTransfer fileTransfer;

  String origFile = "";

  /**
   * Prefix of the form "<task type> - <task title> - " added to some log lines; it is set at the
   * start of sFtpTask, before anything is logged.
   */
  String header;
  String taskType;
  String taskTitle;

//Transfer new variables - EOL translation types
public static final String EOL_DEFAULT = "SFtpTask.EOL_DEFAULT";
/**
 * These keys are compared with par[28]; EOL_DEFAULT matches no branch in setupClient, so the
 * library's own line terminator stays in effect.
 */
public static final String EOL_CR_AND_LF = "SFtpTask.EOL_CR_AND_LF";
public static final String EOL_CR = "SFtpTask.EOL_CR";
public static final String EOL_LF = "SFtpTask.EOL_LF";


  /**
   * May be null; when present it is polled before each entry in the delete loop and handed to the
   * get and put walkers.
   */
  private TaskStopper taskStopper;

  /**
   * Runs the whole task on this thread and keeps the return value so getExitCode can report it,
   * including 99 when a delete run is stopped.
   */
  public void run(){
    exitCode = sFtpTask(par);
  }

  /**
   * Only stores the parameters and the stopper; no connection or parsing happens until the thread
   * runs.
   */
  public SFtpTask_jscape(String[] par, TaskStopper ts) {
    this.par = par;
    taskStopper = ts;
    if( SFtpUtilities_jscape.registeredLicense ){}
  }

  /**
   * Returns the task's exit code. The flags are reset first so that a second call on the same
   * instance starts from defaults, and each setup helper records its own failure code before
   * returning false.
   */
  int sFtpTask(String[] par) {
    try {

      subDirs = false;
      exitCode = 0;
      dateBased = false;
      delSource = false;
      backupLocal = false;
      backupRemote = false;
      tempFile = false;
      transferNew = false;
      logTransfer = false;
      appendToFilename = "None";
      dateValue = "1000";
      //Set header text
      taskType = Messages.getString("TaskTypes.SFTP-J");
      // Index 0 is the task title, which names the task log file and prefixes every dynamic
      // variable the task sets.
      taskTitle = par[0];
      header = taskType + " - " + taskTitle + " - ";

      //Set log file
      taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle );

      //Dynamic Variables
      VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", "0");
      // All counters are set to "0" before any work, so a task that fails during setup or logon
      // leaves zeros rather than the previous run's values.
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
      // TransferredFiles holds the name of an array file in the variables folder rather than a
      // list itself; the old file is deleted next so no file names from an earlier run remain in
      // it.
      VariableUtilities.setDynamicVariable(taskTitle + "::TransferredFiles", "ARRAY--" + taskLogFile.getName() + "--TransferredFiles");
      File transferredFiles = new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" + taskLogFile.getName() + "--TransferredFiles");
      if (transferredFiles.exists())
        transferredFiles.delete();

      // Each guard returns the exitCode stored by the step that failed: 100 or 10 from loading, 1
      // from logon or client setup.
      if( ! loadTaskData(par) ) { return exitCode; }

      /* ***************logon section ************************ */
      if( ! logonToServer() ) { return exitCode; }

      /* ****************Setup client for session **************** */
      if( ! setupClient() ) { return exitCode; }

      /* *****************Determining whether to send or get ***** */
      if ( ftpOption.equals(FtpTask.GET_FILES) )        { return ftpGetFiles(); }
      else if ( ftpOption.equals(FtpTask.PUT_FILES) )   { return ftpPutFiles(); }
      else if ( ftpOption.equals(FtpTask.DELETE_FILES)) { return ftpDelFiles(); }
      else {   logResponseData( header + "put/get/delete are not set" ); }

      // Reached only when ftpOption matched none of the three operations, so exitCode is still 0.
      return exitCode;
    }      // ends try
    catch (Exception err) {
      // The catch does not change exitCode, so after an unexpected exception the method returns
      // whatever code had been stored before it.
      Log.debug(err);
      String error = header + err.getLocalizedMessage();
      Log.log(Log.out, error);
      Log.log(taskLogFile, error);
      }
    finally {
      // Both streams are restored to the saved System.out, because loadTaskData pointed out and
      // err at the same debug file.
      try { if(debug) { System.setOut(orgStream);  System.setErr(orgStream); } } catch (Exception ex){ Log.debug(ex); }

      try {
        // Runs on every path, including the early returns and the exception path, so the session
        // is closed once the task ends.
        if(sftp != null) {
          if(sftp.isConnected() ) { sftp.disconnect(); }
        }
      } catch (Exception e){ Log.debug(e); }
    } //Ends finally
    return this.exitCode;
  }


  /**
   * Copies par[1] to par[35] into fields, running variable substitution on directories, filters,
   * profile and options. A par array that is too short, or an offset that is not a number, throws
   * and is reported as exit code 100.
   */
  boolean loadTaskData(String[] par) {
    try {
      remoteDir = GetVariables.parseVariables(par[1].trim()); //Remote directory
      localDir = GetVariables.parseVariables(par[2]);  //Local directory
      fileFilter = GetVariables.parseVariables(par[3]);  //File Filter
      subdirectory = GetVariables.parseVariables(par[4].trim());  //Subdirectory Option
      ftpOption = par[5].trim();   //Task Type - Get/Put/Delete

      // A local directory is required for get and put only; delete works purely on the remote
      // side.
      if( localDir.length() == 0 &&  ! ftpOption.equals(FtpTask.DELETE_FILES) ){
        logResponseData("Local directory not entered.");
        exitCode = 100;
        return false;
      }

      // For get and put the local directory is created when absent, so a new destination path
      // works without a separate setup step.
      if( ftpOption.equals(FtpTask.PUT_FILES) || ftpOption.equals(FtpTask.GET_FILES) ) {
        File f1 = new File( localDir );
        if( ! f1.isDirectory() ) {
          logResponseData("Local directory does not exist.  Creating directory : "+f1.getAbsolutePath());
          f1.mkdirs();
        }
      }
      appendToFilename = GetVariables.parseVariables(par[6].trim()); //Append file option
      // The Boolean constructor accepts "true" in any case, while par[9] and the later flags use
      // equals, so "TRUE" turns on logTransfer but leaves subDirs false.
      logTransfer = (new Boolean(par[7].trim())).booleanValue();
      transferNew = (new Boolean(par[8].trim())).booleanValue();
      if(par[9].equals("true")) { subDirs = true; }
      else { subDirs = false; }
      profile = GetVariables.parseVariables(par[10]); //Profile name
      //Date filters
      if(par[11].equals("true")) { dateBased = true; }
      else { dateBased = false; }
      dateValue = par[12];
      //File options
      if(par[13].equals("true")) { delSource = true; }
      else { delSource = false; }
      if(par[14].equals("true")) { tempFile = true; }
      else { tempFile = false; }
      tempExt = par[15]; //Temp extension
      if(par[16].equals("true")) { backupLocal = true; }
      else { backupLocal = false; }
      locBackDir = GetVariables.parseVariables(par[17]); //Local backup directory
      // A missing local backup directory is caught here, before logon, and yields exit code 10
      // instead of failing file by file later.
      if (backupLocal) {
        File f = new File(locBackDir);
        if( ! f.isDirectory()) {
          logResponseData(Messages.getString("FtpTask.invBackDirErrMsg"));
          exitCode = 10;
          return false;
        }
      }
      if(par[18].equals("true")) { backupRemote = true; }
      else { backupRemote = false; }
      remBackDir = GetVariables.parseVariables(par[19]); //Remote backup directory

      //**Transfer new options
      //Maintain timestamp with copied file option
      maintainTimestamp = par[20];
      //Log transferred files
      if(par[21].equals("true")) { transferNewLog = true; }
      else { transferNewLog = false; }
      //Units of measurements for new files
      comparisonType = par[22];
      periodType = par[23];

      try {
        // Parsed as decimal, so "755" becomes the int 755; a blank or non-numeric value is caught
        // and becomes 0.
        chmod = Integer.parseInt (par[24]);
      } catch (Exception e) {
        chmod = 0;
      }

      //**End - Transfer new options

      if(par[25].equals("true")) { useStaging = true; }
      else { useStaging = false; }
      stagingDir = GetVariables.parseVariables(par[26]); //Staging directory
      sftpType = par[27].trim(); //Transfer type

      //Transfer new options preferences
      eol = par[28].trim();
      // An empty offset is treated as "0"; any other non-numeric text, for example "abc", throws
      // NumberFormatException and is caught by the outer handler, which sets exit code 100.
      String soffset = par[29];
      if(soffset.equals("")) { soffset = "0"; }
      offset = Integer.parseInt(soffset);// Time offset
      //Folder Filter
      folderFilter = GetVariables.parseVariables(par[30]);
      //Rename Filter
      renameFileFilter = GetVariables.parseVariables(par[31]);
      //Detailed logging option
      detailedLogging = par[32];
      // With debug on, System.out and System.err are both redirected to the debug log in append
      // mode; orgStream keeps the console so sFtpTask can restore it.
      if(par[33].equals("true")) {
        debug = true;
        try {
          orgStream = System.out;
          fileStream = new PrintStream( new FileOutputStream(Log.debug, true) );
          System.setOut(fileStream);
          System.setErr(fileStream);
        }
        catch (FileNotFoundException fnfEx) {
          System.out.println("Error in Debug IO Redirection");
          fnfEx.printStackTrace();
        }
        catch (Exception ex) {
          System.out.println("Redirecting Debug output & exceptions to file");
          ex.printStackTrace();
        }
      }
      else { debug = false; }
      // An empty value is replaced by "Both", so the walkers never receive an empty choice.
      appendToWhichFile = par[35];
      if (appendToWhichFile.equals("")) { appendToWhichFile = "Both"; }
    }
    catch (Exception e) {
      // Any exception while reading parameters, most often a par array that is too short, ends the
      // task with code 100 before logon.
      exitCode = 100;
      Log.debug(e);
      logResponseData(header + Messages.getString("FtpTask.failLoadErrMsg"));
      return false;
    }
    return true;
  }

  /**
   * Sends each message to the main log and to this task's log file, so both record the same lines.
   */
  public void logResponseData(String res) {
    Log.log(Log.out, res);
    Log.log(taskLogFile, res);
  } //Ends log_response method

  /**
   * Opens the session through the named profile. A null FileTransfer counts as failed logon with
   * code 1; otherwise the underlying Sftp object is kept for calls the generic interface lacks.
   */
  public boolean logonToServer() {
    try {
      SSH2Connect_jscape con = new SSH2Connect_jscape();

      //**Detailed logging option**
      if (detailedLogging.equals("true")) {
        // The listener receives the task log and header, so it can write its transfer events to
        // the same file as the task.
        fileTransfer = con.connect(profile, taskLogFile, header, new MyFileTransferListener(taskLogFile, header), debug);
      } else {
        fileTransfer = con.connect(profile, taskLogFile, header, null, debug);
      }

      if (fileTransfer == null) {
        exitCode = 1;
        return false;
      } else {
        // The implementation is cast to Sftp; an implementation of another type throws
        // ClassCastException here, which the catch below turns into code 1.
        sftp =  (Sftp) fileTransfer.getImplementation();
      }
    }
    catch (Exception e) {
      Log.debug(e);
      logResponseData(e.getLocalizedMessage());
      exitCode = 1;
      return false;
    }
    return true;
  } //Ends method logonToServer

  /**
   * An empty remote directory is replaced by the server's starting directory. Reading its
   * permissions also checks that it can be reached, since a failure there throws and ends setup
   * with code 1.
   */
  public boolean setupClient() {
  try {
      String defaultDir = fileTransfer.getDir();
      logResponseData(Messages.getString("SFtpTask.defDirMsg") + defaultDir);

      if( remoteDir.length() == 0 ){
        remoteDir = defaultDir;
      }
      logResponseData(Messages.getString("SFtpTask.verPermMsg") + remoteDir);
      logResponseData(Messages.getString("SFtpTask.dirMsg") + remoteDir + Messages.getString("SFtpTask.permMsg") + sftp.getFilePermissions(remoteDir));
      //Set up in BINARY or ASCII
      if(sftpType.equals(FtpTask.BINARY)) { sftp.setBinary(); }
      else if(sftpType.equals(FtpTask.ASCII)) { sftp.setAscii(); }
      else { sftp.setAuto(true); } //AUTO case
      //EOL translation to system default, CR, LF or CRLF
      if(eol.equals(EOL_CR)) { sftp.setLineTerminator("\r"); }
      else if(eol.equals(EOL_LF)) { sftp.setLineTerminator("\n"); }
      else if(eol.equals(EOL_CR_AND_LF)) { sftp.setLineTerminator("\r\n"); }
      // Transfer mode and line terminator are set once here and apply to the whole session the
      // walkers use afterwards.
      return true;
    } //Ends TRY
    catch (SftpException e) {
      Log.debug(e);
      logResponseData(e.getLocalizedMessage());
    }
    catch (Exception e) {
      Log.debug(e);
      logResponseData(e.getLocalizedMessage());
    }
    // Both catch branches fall through to this point, so any failure during setup yields exit code
    // 1 and stops the task before a transfer.
    exitCode = 1;
    return false;
  } //Ends method setupClient

     /**
      * Deletes matching files from remoteDir only, without recursion; subdirectory entries are
      * skipped and do not count in totalFiles.
      */
     int ftpDelFiles() {
      try {
        if( ! sftp.isDirectory(remoteDir)) {
          logResponseData( Messages.getString("SFtpSynchronizeTask.invRemDirMsg") );
          exitCode = 1;
          return 1;
        }
        FileTransferRemoteFile[] fileList = SFtpUtilities_jscape.getRemoteDirList(fileTransfer, remoteDir);
        if(fileList == null) {
          logResponseData( Messages.getString("SFtpTask.failObtDirListMsg") );
          exitCode = 1;
          return 1;
        }
        if( Log.isDirListingDebug() ) { SFtpUtilities_jscape.outputRemoteDirList( fileList, remoteDir); }
        int filesDeleted = 0;
        int totalFiles = 0;
        int passName = 0;
        int passDate = 0;
        int deleteFailed = 0;
        //PASS1 - Delete files
        for(int i=0; i < fileList.length; i++) {
          // The stop request is checked before each entry; returning 99 here skips the summary, so
          // the dynamic variables keep the zeros set at the start.
          if (taskStopper != null && taskStopper.checkPoint() == taskStopper.SHOULD_STOP) { taskStopper.setTaskStopped(true); return 99; }
          remoteFile = fileList[i].getFilename();
          // Remote paths are built with "/" whatever the local platform's separator is.
          remotePath = ( remoteDir + "/" + fileList[i].getFilename() );
          long modDate = fileList[i].getFileDate().getTime();
          size = fileList[i].getFilesize();
          modified = new Date( modDate );

          //Directories are skipped
          if( ! fileList[i].isDirectory() ) {
            totalFiles++;

            // Counters are nested, so passDate never exceeds passName or totalFiles: with 10
            // files, 4 matching the name filter and 2 of those passing the date check, the totals
            // are 10, 4 and 2.
            if( FilenameFilter.accept(remoteFile, fileFilter) ) {
              passName++;
              // When dateBased is false every file that passes the name filter also counts in
              // passDate and is deleted.
              if( ! dateBased || SFtpUtilities_jscape.daysVerify( modified, dateValue, comparisonType, periodType)) {
              passDate++;
                // A failed delete is logged and counted, and the loop goes on to the next file.
                try {
                  logResponseData( Messages.getString("FtpTask.delMsg") + remoteFile + Messages.getString("FtpTask.sizeMsg") + Long.toString(size));
                  sftp.deleteFile( remotePath );
                  filesDeleted++;
                }
                catch (Exception e) {
                    Log.debug(e);
                    logResponseData( Messages.getString("FtpTask.failDelMsg") + remotePath);
                    logResponseData(e.getLocalizedMessage());
                    deleteFailed++;
                    exitCode = 1;
                }
              } //Ends IF block for date filter
            } //Ends IF block for name filter
          } //Ends IF block for directories
        } // Ends FOR loop PASS1

        //Let's log the summary stuff
        logResponseData( Messages.getString("FtpTask.ftpSessSumm") );
        logResponseData( Messages.getString("FtpTask.totFilesMsg") + " = " + Integer.toString(totalFiles) );
        logResponseData( Messages.getString("FtpTask.c1CritMsg") + " = " + Integer.toString(passName) );
        logResponseData( Messages.getString("FtpTask.c2CritMsg") + " = " + Integer.toString(passDate) );
        logResponseData( Messages.getString("FtpTask.totFilesNotDelMsg") + " = " + Integer.toString(deleteFailed) );
        logResponseData( Messages.getString("FtpTask.totFileDelMsg") + " = " + Integer.toString(filesDeleted) );

        VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(totalFiles));
        VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(passName));
        VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(passDate));
        VariableUtilities.setDynamicVariable(taskTitle + "::DeleteFailed", Integer.toString(deleteFailed));
        VariableUtilities.setDynamicVariable(taskTitle + "::FilesDeleted", Integer.toString(filesDeleted));
        // -100 reports that at least one file was deleted; otherwise the method ends with 0.
        if ( filesDeleted > 0 ) {exitCode = -100; return -100;}
        exitCode = 0;
        return 0;
      } //Ends TRY
      catch (Exception e) {
        Log.debug(e);
        logResponseData(e.getLocalizedMessage());
      }
      exitCode = 1;
      return 1;
    } //Ends method ftpDelFiles

    /**
     * Checks the remote directory and that it can be listed, then leaves the transfer to
     * SFtpGetDirTree_jscape; the list fetched here is used only for that check and for debug
     * output.
     */
    int ftpGetFiles() {
      try {
        if( ! sftp.isDirectory(remoteDir)) {
          logResponseData(Messages.getString("SFtpSynchronizeTask.invRemDirMsg"));
          exitCode = 1;
          return 1;
        }
        FileTransferRemoteFile[] fileList = SFtpUtilities_jscape.getRemoteDirList(fileTransfer, remoteDir);
        if(fileList == null) {
          logResponseData(Messages.getString("FtpTask.failObtDirListMsg"));
          exitCode = 1;
          return 1;
        }
        if(Log.isDirListingDebug()) { logResponseData(SFtpUtilities_jscape.outputRemoteDirList( fileList, remoteDir)); }

        //TODO SFTP - Create SFTP equivalents for the FTP subdirs actions
        if (! subdirectory.equals("AppendFilenameCode.APPEND_NONE") &&
            ! subdirectory.equalsIgnoreCase("") &&
            ! subdirectory.equalsIgnoreCase("none") &&
            ! subdirectory.equalsIgnoreCase("no")) {
          makeLocalSubdirectory();
        }

        // Arguments are positional and must stay in the order the walker's constructor expects;
        // the true before the log file is always passed here.
        SFtpGetDirTree_jscape fpdt = new SFtpGetDirTree_jscape(fileTransfer, localDir, remoteDir, fileFilter, appendToFilename, subDirs, backupLocal, locBackDir,
                          backupRemote, remBackDir, useStaging, stagingDir, tempFile, tempExt, dateBased, comparisonType,
                          dateValue, periodType, logTransfer, delSource, transferNew, offset, transferNewLog, maintainTimestamp, true, taskLogFile);
        // The stopper, mode, filters and rename option are set before startFileWalker, because the
        // walk reads them while it runs.
        fpdt.setTaskStopper(taskStopper);
        fpdt.setTransferMode(sftpType);
        fpdt.setFolderFilter(folderFilter);
        fpdt.setRenameFileFilter(renameFileFilter);
        fpdt.setAppendToWhichFile(appendToWhichFile);
        // The counters read below are taken as final once this call returns.
        fpdt.startFileWalker();


        logResponseData( Messages.getString("FtpTask.ftpSessSumm") );
        logResponseData( Messages.getString("FtpTask.totFilesMsg") + " = " + Integer.toString(fpdt.totalFiles) );
        logResponseData( Messages.getString("FtpTask.totLocBackMsg") + " = " + Integer.toString(fpdt.locBackup) );
        logResponseData( Messages.getString("FtpTask.totLocFailBackMsg") + " = " + Integer.toString(fpdt.locFailBackup) );
        logResponseData( Messages.getString("FtpTask.totRemBackMsg") + " = " + Integer.toString(fpdt.remBackup) );
        logResponseData( Messages.getString("FtpTask.totRemFailBackMsg") + " = " + Integer.toString(fpdt.remFailBackup) );
        logResponseData( Messages.getString("FtpTask.totStagingMsg") + " = " + Integer.toString(fpdt.staged) );
        logResponseData( Messages.getString("FtpTask.totFailStagingMsg") + " = " + Integer.toString(fpdt.stagedFail) );
        logResponseData( Messages.getString("FtpTask.totSouDelMsg") + " = " + Integer.toString(fpdt.sourceDeleted) );
        logResponseData( Messages.getString("FtpTask.totSouFailDelMsg") + " = " + Integer.toString(fpdt.sourceFailDeleted) );
        logResponseData( Messages.getString("FtpTask.totFailRenMsg") + " = " + Integer.toString(fpdt.tempFailRename) );
        //Folder Filter
        logResponseData( Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = " + Integer.toString(fpdt.passFolderFilter) );
        logResponseData( Messages.getString("FtpTask.c1CritMsg") + " = " + Integer.toString(fpdt.passName) );
        logResponseData( Messages.getString("FtpTask.c2CritMsg") + " = " + Integer.toString(fpdt.passDate) );
        logResponseData( Messages.getString("FtpTask.c3CritMsg") + " = " + Integer.toString(fpdt.passNew) );
        logResponseData( Messages.getString("FtpTask.totFailTransMsg") + " = " + Integer.toString(fpdt.failXfers) );
        logResponseData( Messages.getString("FtpTask.totFilDownMsg") + " = " + Integer.toString(fpdt.filesXfered) );

        //Set dynamic variables
        VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(fpdt.totalFiles));
        // These mirror the logged summary so later tasks can read the counts through
        // "<title>::<name>" variables.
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
        // Each filename list gets a fixed marker when empty, so a variable is set even when no
        // name was recorded.
        if (fpdt.filenames100.length()>0) { VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", fpdt.filenames100.toString()); }
        else { VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", "NO_FILES_TRANSFERRED"); }
        if (fpdt.failedFilenames.length()>0) { VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", fpdt.failedFilenames.toString()); }
        else { VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", "NO_FAILED_FILENAMES"); }
        if (fpdt.failedLocalBackupFilenames.length()>0) { VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", fpdt.failedLocalBackupFilenames.toString()); }
        else { VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", "NO_FAILED_FILENAMES"); }
        if (fpdt.failedRemoteBackupFilenames.length()>0) { VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", fpdt.failedRemoteBackupFilenames.toString()); }
        else { VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", "NO_FAILED_FILENAMES"); }
        if (fpdt.failedStagingFilenames.length()>0) { VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", fpdt.failedStagingFilenames.toString()); }
        else { VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", "NO_FAILED_FILENAMES"); }
        if (fpdt.failedDeleteSourceFilenames.length()>0) { VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", fpdt.failedDeleteSourceFilenames.toString()); }
        else { VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", "NO_FAILED_FILENAMES"); }
        // Adds this run's transferred count to the program-wide total.
        Statistics.addValue("TOTAL_FILES_TRANSFERRED", fpdt.filesXfered);

        //Return exit code - Exit code set to -100 when files were transfered
        exitCode = 0;
        // Failure takes precedence over success: 5 files transferred plus 1 staging failure first
        // sets -100, then 1, and 1 is returned; no transfers and no failures leave 0.
        if(fpdt.filesXfered > 0) { exitCode = -100; }
        //Exit code set to 1 when there is a failure (if all files succeeded, don't fail)
        if(fpdt.failXfers > 0 || fpdt.stagedFail > 0 || fpdt.tempFailRename > 0 || fpdt.sourceFailDeleted > 0 || fpdt.remFailBackup > 0 || fpdt.locFailBackup > 0) {
          exitCode = 1;
        }
        return exitCode;
      } //Ends TRY
      catch (Exception e) {
        Log.debug(e);
        logResponseData(e.getLocalizedMessage());
      }
      exitCode = 1;
      return 1;
    } //Ends method ftpGetFiles

    /**
     * Lists the local directory first and fails with code 1 when the listing is null, which
     * File.listFiles returns for a path that is not a directory or cannot be read.
     */
    int ftpPutFiles() {
      //Let's build the file list for FTP
      File f = new File(localDir);
      File[] fileList = f.listFiles();
      if (!(fileList != null)) {
        logResponseData( Messages.getString("FtpTask.failObtLocDirMsg"));
        exitCode = 1;
        return 1;
      }
      if( Log.isDirListingDebug() ) { logResponseData( UtilityMethods.outputLocalDirList( fileList, localDir ) ); }
      //TODO SFTP - Create SFTP equivalents for the FTP subdirs actions
      if (!subdirectory.equals("AppendFilenameCode.APPEND_NONE") &&
            !subdirectory.equalsIgnoreCase("") &&
            !subdirectory.equalsIgnoreCase("none") &&
            !subdirectory.equalsIgnoreCase("no")) {
        // Creating the remote subdirectory changes remoteDir before the put walker is built, so
        // files go into the new folder.
        makeRemoteSubdirectory();
      }
      try {
        //FTP put directory bolean field always set to true
        SFtpPutDirTree_jscape fpdt = new SFtpPutDirTree_jscape(fileTransfer, localDir, remoteDir, fileFilter, appendToFilename, subDirs, backupLocal, locBackDir,
                          backupRemote, remBackDir, useStaging, stagingDir, tempFile, tempExt, dateBased,
                          comparisonType, dateValue, periodType, logTransfer, delSource, transferNew, offset, transferNewLog, maintainTimestamp, true, taskLogFile);
        fpdt.setTaskStopper(taskStopper);
        fpdt.setTransferMode(sftpType);
        fpdt.setFolderFilter(folderFilter);
        fpdt.setRenameFileFilter(renameFileFilter);
        fpdt.setAppendToWhichFile(appendToWhichFile);
        // Only the upload walker gets the permission value parsed from par[24].
        fpdt.setChmod(chmod);
        // As with get, the counters read next are taken as final once the walk returns.
        fpdt.startFileWalker();

        logResponseData( Messages.getString("FtpTask.ftpSessSumm") );
        logResponseData( Messages.getString("FtpTask.totFilesMsg") + " = " + Integer.toString(fpdt.totalFiles) );
        logResponseData( Messages.getString("FtpTask.totLocBackMsg") + " = " + Integer.toString(fpdt.locBackup) );
        logResponseData( Messages.getString("FtpTask.totLocFailBackMsg") + " = " + Integer.toString(fpdt.locFailBackup) );
        logResponseData( Messages.getString("FtpTask.totRemBackMsg") + " = " + Integer.toString(fpdt.remBackup) );
        logResponseData( Messages.getString("FtpTask.totRemFailBackMsg") + " = " + Integer.toString(fpdt.remFailBackup) );
        logResponseData( Messages.getString("FtpTask.totStagingMsg") + " = " + Integer.toString(fpdt.staged) );
        logResponseData( Messages.getString("FtpTask.totFailStagingMsg") + " = " + Integer.toString(fpdt.stagedFail) );
        logResponseData( Messages.getString("FtpTask.totSouDelMsg") + " = " + Integer.toString(fpdt.sourceDeleted) );
        logResponseData( Messages.getString("FtpTask.totSouFailDelMsg") + " = " + Integer.toString(fpdt.sourceFailDeleted) );
        logResponseData( Messages.getString("FtpTask.totFailRenMsg") + " = " + Integer.toString(fpdt.tempFailRename) );
        //Folder Filter
        logResponseData( Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = " + Integer.toString(fpdt.passFolderFilter) );
        logResponseData( Messages.getString("FtpTask.c1CritMsg") + " = " + Integer.toString(fpdt.passName) );
        logResponseData( Messages.getString("FtpTask.c2CritMsg") + " = " + Integer.toString(fpdt.passDate) );
        logResponseData( Messages.getString("FtpTask.c3CritMsg") + " = " + Integer.toString(fpdt.passNew) );
        logResponseData( Messages.getString("FtpTask.totFailTransMsg") + " = " + Integer.toString(fpdt.failXfers) );
        logResponseData( Messages.getString("FtpTask.totFileUpMsg") + " = " + Integer.toString(fpdt.filesXfered) );

        //Set dynamic variables
        VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(fpdt.totalFiles));
        // Same variable names as the get path, so later tasks can read results the same way for
        // either direction.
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
        if (fpdt.filenames100.length()>0) {VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", fpdt.filenames100.toString()); }
        else {VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", "NO_FILES_TRANSFERRED"); }
        if (fpdt.failedFilenames.length()>0) {VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", fpdt.failedFilenames.toString()); }
        else {VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", "NO_FAILED_FILENAMES"); }
        if (fpdt.failedLocalBackupFilenames.length()>0) {VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", fpdt.failedLocalBackupFilenames.toString()); }
        else {VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", "NO_FAILED_FILENAMES"); }
        if (fpdt.failedRemoteBackupFilenames.length()>0) {VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", fpdt.failedRemoteBackupFilenames.toString()); }
        else {VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", "NO_FAILED_FILENAMES"); }
        if (fpdt.failedStagingFilenames.length()>0) {VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", fpdt.failedStagingFilenames.toString()); }
        else {VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", "NO_FAILED_FILENAMES"); }
        if (fpdt.failedDeleteSourceFilenames.length()>0) {VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", fpdt.failedDeleteSourceFilenames.toString()); }
        else {VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", "NO_FAILED_FILENAMES"); }
        Statistics.addValue("TOTAL_FILES_TRANSFERRED", fpdt.filesXfered);

        //Return exit code - Exit code set to -100 when files were transfered
        exitCode = 0;
        // Same rule as for get: any failed transfer, staging, rename, source delete or backup
        // turns the result into 1 even when other files went through.
        if(fpdt.filesXfered > 0) { exitCode = -100; }
        //Exit code set to 1 when there is a failure (if all files succeeded, don't fail)
        if(fpdt.failXfers > 0 || fpdt.stagedFail > 0 || fpdt.tempFailRename > 0 || fpdt.sourceFailDeleted > 0 || fpdt.remFailBackup > 0 || fpdt.locFailBackup > 0) {
          exitCode = 1;
        }

        return exitCode;
      } //Ends TRY
      catch (Exception e) {
        Log.debug(e);
        logResponseData(e.getLocalizedMessage());
      }
      exitCode = 1;
      return 1;
    } //Ends method ftpPutFiles

    /*
     * Creates the subdirectory under the local directory and uses it as the local directory
     * when it could be created.
     */
    void makeLocalSubdirectory(){
      // mkdirs returns false when the folder already exists, so isDirectory, not that result,
      // decides whether localDir switches; the subdirectory name is what AppendFilenameCode
      // produces from an empty name and the option.
      try{
        //Append to the local Dir
        String subdirname = AppendFilenameCode.appendToFilename("", subdirectory);
        String tempDir = localDir + File.separator + subdirname;
        File f = new File(tempDir);
        f.mkdirs();

        if(f.isDirectory()){
          localDir = tempDir;
        }
      }
      catch (Exception e) {
        Log.debug(e);
        logResponseData(e.getLocalizedMessage());
      }
    }

    /*
     * Creates the subdirectory under the remote directory and uses it as the remote directory
     * when it exists afterwards.
     */
    void makeRemoteSubdirectory(){
      // Errors from makeDirRecursive, for example when the folder already exists, are ignored; the
      // isDirectory check afterwards decides whether remoteDir switches to the new path.
      try{
        //Append to the remote Dir
        String subdirname = AppendFilenameCode.appendToFilename("", subdirectory);
        // Joined with "/" because the path is on the server, not the local file system.
        String tempDir = remoteDir + "/" + subdirname;

        try{
          sftp.makeDirRecursive(tempDir);
        } catch(Exception e){}

        if(sftp.isDirectory(tempDir)){
          remoteDir = tempDir;
        }
      }
      catch (Exception e) {
        Log.debug(e);
        logResponseData(e.getLocalizedMessage());
      }
    }

    /**
     * Returns the last stored code; read after run has returned it matches the value sFtpTask
     * returned.
     */
    public int getExitCode(){
      return this.exitCode;
    }

  } //Ends class
