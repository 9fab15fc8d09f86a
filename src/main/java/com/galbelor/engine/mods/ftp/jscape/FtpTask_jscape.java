/*
 * Runs one configured FTP job on its own thread. It parses a positional parameter array, opens a
 * CkFtp2 session through FtpConnect_jscape, and then either deletes matching remote files itself
 * or hands uploads and downloads to the FtpPutDirTree_jscape or FtpGetDirTree_jscape walkers.
 * ftpTask drives a fixed order of load, logon, then one operation, and each step reports failure
 * through the shared exitCode field. Results go to the console log and to a per-task log file, and
 * counters are published as dynamic variables named after the task title, which ftpTask first
 * resets to 0. Each operation's finally block restores System.out when debug redirection was on,
 * and closes the session.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.chilkatsoft.CkFtp2;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * All job state lives in package-private fields: loadTaskData fills them, and logonToServer and
 * the operation methods read them. A Thread can be started only once, so each run needs a new
 * instance, and run leaves its result in the public exitCode.
 */
public class FtpTask_jscape extends Thread{

    /**
     * Built in ftpTask as taskType + " - " + taskTitle + " - ", so a title of Nightly gives the
     * type text followed by " - Nightly - ". It is put in front of load and exception messages.
     */
    String header;
    String taskType;
    String taskTitle;
    String origFile = "";
    String profile;
    String passive;
    String localDir;
    String remoteDir;
    String remoteFile;
    String remotePath;
    String fileFilter;
    String renameFileFilter;
    String folderFilter;
    String ftpType;
    String ftpOption;
    String username = "";
    String password = "";
    String dateValue;
    /**
     * Kept as the raw strings from par[20] and par[24], not as booleans, and interpreted only by
     * the walkers. maintainTimestamp goes to both walkers; resetTimestamp goes only to the upload
     * walker.
     */
    String maintainTimestamp="false";
    String resetTimestamp="false";
    String periodType;
    String comparisonType;
    String subdirectory = "";
    String permissions = "";
    String localFile;
    String localPath;
    String appendToFilename = "None";
    String appendToWhichFile = "Both";
    String listStyle = "Auto Detect";
    String host = "";
    String port = "";
    String proxyHost = "";
    String proxyPort = "";
    String useProxy = "false";
    String tempExt = "";
    String locBackDir = "";
    String remBackDir = "";
    /**
     * logonToServer compares this with the exact string "true" to decide whether a MyFtpListener
     * is attached to the session.
     */
    String detailedLogging = "false";
    String stagingDir = "";
    /**
     * offset is parsed from par[29], with an empty string read as 0, and passed unchanged to both
     * walkers.
     */
    int totalLogs, offset;
    /**
     * Null until logonToServer connects. The finally block of whichever operation runs disconnects
     * it.
     */
    CkFtp2 ftp;
    File taskLogFile;
    long size;
    Object[][] LogData;
    Object[][] tempLogData;
    Object maxLogRows;
    Date modified;
    /**
     * Set from par strings in loadTaskData. par[7] and par[8] accept "true" in any letter case;
     * the other flags need the exact lowercase "true".
     */
    boolean debug, transferNew, logTransfer, transferNewLog, dateBased, subDirs, delSource,
        backupLocal, backupRemote, useStaging, tempFile;
    ArrayList<?> dirListArray;
    String firewall, fireHost, firePort, fireUser, firePassword, fireType;
    /**
     * Raw positional parameters from the constructor. Index 0 is the task title, read in ftpTask,
     * and indexes 1 to 34 are read by loadTaskData.
     */
    String par[];
    /**
     * Shared result code. 100 means bad parameters; 2, 4 or 5 is the logon stage that stopped; 1
     * is a failure; 10 is a listing or backup-folder problem; 11 means the session was gone at
     * cleanup; 99 is a stop during delete; 0 means nothing was done; -100 means files were
     * processed without failure.
     */
    public int exitCode;

    // transfer mode
    public static String AUTO_MODE  	= "FtpTask.AUTO_MODE";
    /**
     * Compared with par[4]. BINARY and ASCII set the session type in logonToServer, while any
     * other value, AUTO_MODE included, leaves the session type unchanged there but is still handed
     * to the walkers through setTransferMode.
     */
    public static String BINARY 	= "FtpTask.BINARY";
    public static String ASCII  	= "FtpTask.ASCII";

    // ftp options
    public static String PUT_FILES 		= "FtpTask.PUT_FILES";
    /**
     * Compared with par[5] in ftpTask to pick the operation. If par[5] matches none of the three,
     * ftpTask logs a message and returns the 0 that logonToServer left.
     */
    public static String GET_FILES 		= "FtpTask.GET_FILES";
    public static String DELETE_FILES 	= "FtpTask.DELETE_FILES";

    // task stop flag
    private TaskStopper taskStopper;

    /** run() method for Thread. */
    public void run ()
    {
        // This is the thread's only work. The code returned by ftpTask overwrites whatever the
        // stages stored in exitCode along the way.
        exitCode = ftpTask(par);
    }

    /**
     * Only stores the parameters and the stop handle; nothing is parsed or connected until the
     * thread runs. taskStopper may be null, which the delete loop checks before using it.
     */
    public FtpTask_jscape(String par[], TaskStopper taskStopper) {
        this.par = par;
        this.taskStopper = taskStopper;
    }

    /**
     * Resets per-run state, then runs load, logon and one operation in that order, stopping at the
     * first failure. Any exception not handled deeper is logged with the header, and the current
     * exitCode is returned.
     */
    int ftpTask(String par[]){
        try{
            subDirs = false;
            exitCode = 0;
            dateBased = false;
            username = "";
            password = "";
            passive="false";
            delSource = false;
            backupLocal = false;
            backupRemote = false;
            tempFile = false;
            transferNew = false;
            logTransfer = false;
            appendToFilename = "None";
            // Placeholder only: logonToServer replaces listStyle with the value the connector
            // reports, before any listing is parsed.
            listStyle="false";
            host = "";
            port = "";
            proxyHost = "";
            proxyPort = "";
            useProxy = "false";
            // Default only; loadTaskData overwrites it from par[12].
            dateValue = "1000";
            taskType = Messages.getString("TaskTypes.FTP-J");
            taskTitle = par[0];
            header = taskType + " - " + taskTitle + " - ";
            // The task log is a file named after the title under the task-logs folder. Its name
            // also keys the CSV array files below.
            taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
            // Counters start at 0, so a run that fails early still publishes defined values. The
            // operation that completes overwrites only the counters it tracks.
            VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", "0");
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
            // The variable holds a reference name, not the data. The rows live in the CSV file of
            // the same name under the variables folder.
            VariableUtilities.setDynamicVariable(taskTitle + "::TransferredFiles", "ARRAY--" + taskLogFile.getName() + "--TransferredFiles");

            // Files left from a previous run are deleted, so rows added later come from this run
            // only. ftpDelFiles appends to the DeletedFiles file.
            File transferredFiles = new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" + taskLogFile.getName() + "--TransferredFiles");
            if(transferredFiles.exists()) {
                transferredFiles.delete();
            }
            File deletedFiles = new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" + taskLogFile.getName() + "--DeletedFiles");
            if(deletedFiles.exists()) {
                deletedFiles.delete();
            }
            // Each stage sets exitCode before returning false, so the value returned here
            // identifies the stage that failed.
            if (!loadTaskData(par))
                return exitCode;
            if (!logonToServer())
                return exitCode;
            if (ftpOption.equals(GET_FILES))
                return ftpGetFiles();
            if (ftpOption.equals(PUT_FILES))
                return ftpPutFiles();
            if (ftpOption.equals(DELETE_FILES))
                return ftpDelFiles();

            logResponseData(header + "put/get/delete are not set");
        } catch (Exception err) {
            Log.debug(err);
            String error = header + err.getLocalizedMessage();
            Log.log(Log.out, error);
            Log.log(taskLogFile, error);
        }
        return exitCode;
    }//end of ftpTask method

    boolean loadTaskData(String par[]) {
        try {
            // par[1], par[2] and par[3] may contain variables, which GetVariables expands. Only
            // par[1] is trimmed.
            remoteDir = GetVariables.parseVariables(par[1].trim());
            localDir = GetVariables.parseVariables(par[2]);
            fileFilter = GetVariables.parseVariables(par[3]);
            ftpType = par[4].trim();
            ftpOption = par[5].trim();
            // A local directory is required except for delete, which works only on the server.
            if ((localDir.length() == 0) && (!ftpOption.equals(DELETE_FILES))) {
                logResponseData("Local directory not entered.");
                exitCode = 100;
                return false;
            }
            // A missing local directory is created for both get and put, and the result of mkdirs
            // is not checked. If creation fails, a put later gets a null listing and returns 10.
            if (ftpOption.equals(PUT_FILES) || ftpOption.equals(GET_FILES)) {
                File f1 = new File(localDir);
                if (!f1.isDirectory()) {
                    logResponseData("Local directory does not exist.  Creating directory : " + f1.getAbsolutePath());
                    f1.mkdirs();
                }
            }
            appendToFilename = GetVariables.parseVariables(par[6].trim());
            // new Boolean(String) is true for "true" in any case after trimming, unlike the exact
            // equals("true") checks used for the other flags.
            logTransfer = new Boolean(par[7].trim()).booleanValue();
            transferNew = new Boolean(par[8].trim()).booleanValue();
            if (par[9].equals("true"))
                subDirs = true;
            else
                subDirs = false;

            profile =  GetVariables.parseVariables(par[10]);
            if (par[11].equals("true"))
                dateBased = true;
            else
                dateBased = false;
            dateValue = par[12];
            if (par[13].equals("true"))
                delSource = true;
            else
                delSource = false;
            if (par[14].equals("true"))
                tempFile = true;
            else
                tempFile = false;
            tempExt = par[15];
            if (par[16].equals("true"))
                backupLocal = true;
            else
                backupLocal = false;
            locBackDir = GetVariables.parseVariables(par[17]);
            // The backup folder is checked before the remaining parameters are read. A folder that
            // does not exist stops the task with 10, and the later fields keep their earlier
            // values.
            if (backupLocal) {
                File f = new File(locBackDir);
                if (!f.isDirectory()) {
                    logResponseData(Messages.getString("FtpTask.invBackDirErrMsg"));
                    exitCode = 10;
                    return false;
                }
            }
            if (par[18].equals("true"))
                backupRemote = true;
            else
                backupRemote = false;
            remBackDir = GetVariables.parseVariables(par[19]);
            maintainTimestamp = par[20];
            if (par[21].equals("true"))
                transferNewLog = true;
            else
                transferNewLog = false;
            comparisonType = par[22];
            periodType = par[23];
            resetTimestamp = par[24];
            subdirectory = GetVariables.parseVariables(par[25]);
            if (par[26].equals("true"))
                useStaging = true;
            else
                useStaging = false;
            stagingDir = GetVariables.parseVariables(par[27]);
            permissions = par[28];
            // An empty offset becomes 0, so "" gives 0 and "15" gives 15. Any other non-numeric
            // text throws NumberFormatException, which the catch below turns into exit code 100.
            String soffset = par[29];
            if (soffset.equals(""))
                soffset = "0";
            offset = Integer.parseInt(soffset);
            folderFilter = GetVariables.parseVariables(par[30]);
            renameFileFilter = GetVariables.parseVariables(par[31]);
            detailedLogging = par[32];
            // Debug mode appends both System.out and System.err to the Log.debug file. orgStream
            // keeps the console stream so the operations' finally blocks can set System.out back.
            if (par[33].equals("true")) {
                debug = true;
                try {
                    orgStream = System.out;
                    fileStream = new PrintStream(new FileOutputStream(Log.debug,true));
                    System.setOut(fileStream);
                    System.setErr(fileStream);
                } catch(FileNotFoundException fnfEx) {
                    System.out.println("Error in Debug IO Redirection");
                    fnfEx.printStackTrace();
                } catch (Exception ex) {
                    System.out.println("Redirecting Debug output & exceptions to file");
                    ex.printStackTrace();
                }
            } else {
                debug = false;
            }
            // An empty value falls back to Both, which matches the field's initial value.
            appendToWhichFile = par[34];
            if (appendToWhichFile.equals(""))
                appendToWhichFile = "Both";
        } catch (Exception e) {
            exitCode = 100;
            Log.debug(e);
            logResponseData(header + Messages.getString("FtpTask.failLoadErrMsg"));
            return false;
        }
        return true;
    }

    /**
     * Writes one message to the main log and also to the task's own log file. The null check lets
     * it run before ftpTask has named that file.
     */
    void logResponseData(String res){
        Log.log(Log.out, res);
        if (taskLogFile != null) {
            Log.log(taskLogFile, res);
        }
    }

    /**
     * Connects and positions the session. exitCode advances through 2 (connect), 4 (change
     * directory) and 5 (set type), so a false return leaves the code of the failing stage; 1 marks
     * an exception.
     */
    boolean logonToServer() {
        try {
            exitCode = 2;
            FtpConnect_jscape c = new FtpConnect_jscape();
            // Only the exact string "true" attaches a listener bound to the task log and header;
            // otherwise null is passed.
            if(detailedLogging.equals("true")) {
                ftp = c.connect(profile, taskLogFile, header, new MyFtpListener(taskLogFile, header),debug);
            } else {
                ftp = c.connect(profile, taskLogFile, header, null,debug);
            }

            // exitCode is still 2 at this point.
            if (ftp == null) {
                logResponseData("Failed to connect to Server");
                return false;
            }
            // The list style reported by the connector replaces the placeholder set in ftpTask. It
            // is passed to every directory parser and walker.
            listStyle = c.getListStyle();
            listStyle = listStyle.trim();
            String msg = Messages.getString("FtpTask.defDirMsg") + ftp.getCurrentRemoteDir();
            logResponseData(msg);
            exitCode = 4;
            // An empty remoteDir keeps the server's default directory. A failed change logs the
            // server's error text, disconnects and returns false with exitCode 4.
            if (remoteDir.length() > 0 && !ftp.ChangeRemoteDir(remoteDir)) {
                logResponseData(ftp.lastErrorText());
                ftp.Disconnect();
                return false;
            }
            // remoteDir becomes whatever getWorkingDirectory returns for the session, so later
            // paths are built from that value rather than the configured text.
            remoteDir = new FtpUtilities_jscape().getWorkingDirectory(ftp);

            // Strips one trailing separator so later joins with File.separator do not double it.
            // For example, C:\data\ becomes C:\data; only one separator is removed.
            if (localDir.endsWith(File.separator))
                localDir = localDir.substring(0, localDir.length() -1);

            msg = Messages.getString("FtpTask.currFtpDirMsg") + ftp.getCurrentRemoteDir();
            logResponseData(msg);

            exitCode = 5;
            if (ftpType.equals(BINARY)) {
                ftp.SetTypeBinary();
            } else if (ftpType.equals(ASCII)) {
                ftp.SetTypeAscii();
            }
            // Every stage passed, so exitCode is reset to 0 for the operation that follows.
            exitCode = 0;
            return true;
        }
        catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            // An exception after connecting still closes the session. A failure while
            // disconnecting is written only to the debug log.
            if ((ftp != null) && ftp.get_IsConnected()) {
                try
                {
                    ftp.Disconnect();
                }
                catch(Exception ioe) {
                    Log.debug(ioe);
                }
            }
            exitCode = 1;
            return false;
        }
    }//End of logonToServer()

    /**
     * Deletes plain files in remoteDir that pass the name filter and, when dateBased is set, the
     * date check. Subdirectories are skipped and never entered, so subDirs has no effect on this
     * path.
     */
    int ftpDelFiles() {
        try {
            // Deletes use the bare file name from this listing, which relies on logonToServer
            // having changed the session into remoteDir.
            ChilkatFtpFile[] fileList = new FtpDirectoryListParser_jscape(ftp, remoteDir, listStyle).getFileList();
            if (fileList == null) {
                logResponseData(Messages.getString("FtpTask.failObtDirListMsg"));
                exitCode = 10;
                return exitCode;
            }
            // Runs only when directory-listing debug is enabled in Log.
            if (Log.isDirListingDebug()) {
                outputRemoteDirList(fileList, remoteDir);
            }
            int filesDeleted = 0;
            int totalFiles = 0;
            int passName = 0;
            int passDate = 0;
            int deleteFailed = 0;
            for (int i = 0; i < fileList.length; i++) {
                // Checked before each entry. A stop request marks the task stopped and returns 99,
                // but the finally block still runs and returns 11 instead if the session is no
                // longer connected.
                if(taskStopper!=null && taskStopper.checkPoint()==taskStopper.SHOULD_STOP){taskStopper.setTaskStopped(true);return 99;}
                remoteFile = fileList[i].getFilename();
                size = fileList[i].getSize();
                // This local shadows the remotePath field and is used only for the DeletedFiles
                // CSV row.
                String remotePath = remoteDir + "/" + remoteFile;
                modified = new Date(fileList[i].getTimestamp());
                // Directories are skipped before counting, so totalFiles counts plain files only.
                if (fileList[i].isDirectory()) {
                    continue;
                }
                // The counters form a funnel: totalFiles >= passName >= passDate = filesDeleted +
                // deleteFailed. For example, 10 files, 6 matching the filter, 4 passing the date
                // check, 3 deleted and 1 failed.
                totalFiles++;
                //check filename against fileFilter string
                if (!FilenameFilter.accept(remoteFile, fileFilter) ) {
                    continue;
                }
                passName++;
                // daysVerify checks the file's timestamp against dateValue using comparisonType
                // and periodType. A false result skips the file before it is counted in passDate.
                if (dateBased) {
                    if (! new FtpUtilities_jscape().daysVerify(modified,
                        dateValue, comparisonType, periodType, taskLogFile))
                        continue;
                }

                passDate++;
                logResponseData(Messages.getString("FtpTask.delMsg") + remoteFile + Messages.getString("FtpTask.sizeMsg") + Long.toString(size));
                // A failed delete does not stop the loop; the server's error text is logged and
                // counting continues.
                boolean success = ftp.DeleteRemoteFile(remoteFile);
                if (success) {
                    filesDeleted++;
                    logResponseData(Messages.getString("FtpTask.del2Msg") + remoteFile + Messages.getString("FtpTask.sizeMsg") + Long.toString(size));
                    // Only successful deletions are added to the DeletedFiles CSV.
                    if (taskLogFile != null) {
                        // The CSV is opened on each success, and each call adds one row holding
                        // the file name and its remoteDir-based path.
                        CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" + taskLogFile.getName() + "--DeletedFiles"));
                        csv.AddRow(new String[] { remoteFile, remotePath });
                    }
                } else {
                    deleteFailed++;
                    logResponseData(ftp.lastErrorText());
                    logResponseData(Messages.getString("FtpTask.failDelMsg") + remoteFile + Messages.getString("FtpTask.sizeMsg") + Long.toString(size));
                }
            }
            // Only the five delete-related counters are published. The backup, staging and
            // transfer variables keep the 0 set in ftpTask.
            logResponseData(Messages.getString("FtpTask.ftpDelSummMsg"));
            logResponseData(Messages.getString("FtpTask.totFilesMsg") + " = " + Integer.toString(totalFiles));
            logResponseData(Messages.getString("FtpTask.c1CritMsg") + " = " + Integer.toString(passName));
            logResponseData(Messages.getString("FtpTask.c2CritMsg") + " = " + Integer.toString(passDate));
            logResponseData(Messages.getString("FtpTask.totFilesNotDelMsg") + " = " + Integer.toString(deleteFailed));
            logResponseData(Messages.getString("FtpTask.totFileDelMsg") + " = " + Integer.toString(filesDeleted));
            VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(totalFiles));
            VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(passName));
            VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(passDate));
            VariableUtilities.setDynamicVariable(taskTitle + "::DeleteFailed", Integer.toString(deleteFailed));
            VariableUtilities.setDynamicVariable(taskTitle + "::FilesDeleted", Integer.toString(filesDeleted));
            // Return 1 when any delete failed, else -100 when at least one file was deleted and 0
            // when the loop deleted none; a caught exception leaves exitCode at 1. A return inside
            // the finally block replaces any of these values with 11.
            if (deleteFailed > 0)
                return 1;
            else if (filesDeleted > 0)
                return -100;
            else
                return 0;
        } catch (Exception e) {
            // After an exception, none of this run's counters are published. The method returns 1
            // unless the finally block returns 11.
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            exitCode = 1;
        } finally {
            // Only System.out is set back to orgStream here.
            if(debug)
                System.setOut(orgStream);
            // If the session is still connected, it is closed and the value returned by the try
            // stands. If it is not connected, the return in this block replaces any earlier result
            // with 11.
            if ((ftp != null) && ftp.get_IsConnected()) {
                try
                {
                    ftp.Disconnect();
                }
                catch(Exception ioe) {
                    Log.debug(ioe);
                }
            } else {
                logResponseData("Connection disconnected prematurely.  Setting exit code = 11");
                exitCode = 11;
                return exitCode;
            }
        }
        // Reached only after the catch block has set exitCode to 1.
        return exitCode;
    }

    /**
     * Downloads from remoteDir into localDir. The walk, filtering, backups, staging and source
     * deletion are all delegated to FtpGetDirTree_jscape, after which this method publishes the
     * walker's counters and derives the exit code from them.
     */
    int ftpGetFiles() {
        // The walker is given remoteDir, not this array, which serves only the null check and the
        // debug dump. The listing runs before the try, so a null result returns 10 and an
        // exception goes to ftpTask's catch, both without this method's finally block.
        ChilkatFtpFile[] fileList = new FtpDirectoryListParser_jscape(ftp, remoteDir, listStyle).getFileList();
        if (fileList == null) {
            logResponseData(Messages.getString("FtpTask.failObtDirListMsg"));
            exitCode = 10;
            return exitCode;
        }
        if (Log.isDirListingDebug()) {
            outputRemoteDirList(fileList, remoteDir);
        }
        // Any subdirectory value other than the sentinels creates a new local folder to receive
        // the files. The sentinels are the literal "AppendFilenameCode.APPEND_NONE" string and
        // empty, none or no, the last three in any case.
        if (!subdirectory.equals("AppendFilenameCode.APPEND_NONE") && !subdirectory.equalsIgnoreCase("") && !subdirectory.equalsIgnoreCase("none") && !subdirectory.equalsIgnoreCase("no")) {
            makeLocalSubdirectory();
        }
        try {
            // The arguments are positional and many share a type, so their order must match the
            // walker's constructor exactly.
            FtpGetDirTree_jscape fgdt = new FtpGetDirTree_jscape(ftp, localDir, remoteDir, fileFilter, appendToFilename, subDirs, backupLocal, locBackDir, backupRemote, remBackDir, useStaging, stagingDir, tempFile, tempExt, dateBased, comparisonType, dateValue, periodType, logTransfer, delSource, transferNew, offset, transferNewLog, listStyle, maintainTimestamp, true, taskLogFile);
            // All setters must run before startFileWalker, which does the transfers and fills the
            // public counters read below.
            fgdt.setTaskStopper(taskStopper);
            fgdt.setTransferMode(ftpType);
            fgdt.setFolderFilter(folderFilter);
            fgdt.setRenameFileFilter(renameFileFilter);
            fgdt.setAppendToWhichFile(appendToWhichFile);
            fgdt.startFileWalker();
            logResponseData(Messages.getString("FtpTask.ftpSessSumm"));
            logResponseData(Messages.getString("FtpTask.totFilesMsg") + " = " + Integer.toString(fgdt.totalFiles));
            logResponseData(Messages.getString("FtpTask.totLocBackMsg") + " = " + Integer.toString(fgdt.locBackup));
            logResponseData(Messages.getString("FtpTask.totLocFailBackMsg") + " = " + Integer.toString(fgdt.locFailBackup));
            logResponseData(Messages.getString("FtpTask.totRemBackMsg") + " = " + Integer.toString(fgdt.remBackup));
            logResponseData(Messages.getString("FtpTask.totRemFailBackMsg") + " = " + Integer.toString(fgdt.remFailBackup));
            logResponseData(Messages.getString("FtpTask.totStagingMsg") + " = " + Integer.toString(fgdt.staged));
            logResponseData(Messages.getString("FtpTask.totFailStagingMsg") + " = " + Integer.toString(fgdt.stagedFail));
            logResponseData(Messages.getString("FtpTask.totSouDelMsg") + " = " + Integer.toString(fgdt.sourceDeleted));
            logResponseData(Messages.getString("FtpTask.totSouFailDelMsg") + " = " + Integer.toString(fgdt.sourceFailDeleted));
            logResponseData(Messages.getString("FtpTask.totFailRenMsg") + " = " + Integer.toString(fgdt.tempFailRename));
            logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = " + Integer.toString(fgdt.passFolderFilter));
            logResponseData(Messages.getString("FtpTask.c1CritMsg") + " = " + Integer.toString(fgdt.passName));
            logResponseData(Messages.getString("FtpTask.c2CritMsg") + " = " + Integer.toString(fgdt.passDate));
            logResponseData(Messages.getString("FtpTask.c3CritMsg") + " = " + Integer.toString(fgdt.passNew));
            logResponseData(Messages.getString("FtpTask.totFailTransMsg") + " = " + Integer.toString(fgdt.failXfers));
            logResponseData(Messages.getString("FtpTask.totFilDownMsg") + " = " + Integer.toString(fgdt.filesXfered));
            // These names match the reset in ftpTask, so each counter is overwritten with this
            // run's value.
            VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(fgdt.totalFiles));
            VariableUtilities.setDynamicVariable(taskTitle + "::LocBackup", Integer.toString(fgdt.locBackup));
            VariableUtilities.setDynamicVariable(taskTitle + "::FailLocBackup", Integer.toString(fgdt.locFailBackup));
            VariableUtilities.setDynamicVariable(taskTitle + "::RemBackup", Integer.toString(fgdt.remBackup));
            VariableUtilities.setDynamicVariable(taskTitle + "::FailRemBackup", Integer.toString(fgdt.remFailBackup));
            VariableUtilities.setDynamicVariable(taskTitle + "::FilesStaged", Integer.toString(fgdt.staged));
            VariableUtilities.setDynamicVariable(taskTitle + "::FailedStaging", Integer.toString(fgdt.stagedFail));
            VariableUtilities.setDynamicVariable(taskTitle + "::FilesDeleted", Integer.toString(fgdt.sourceDeleted));
            VariableUtilities.setDynamicVariable(taskTitle + "::DeleteFailed", Integer.toString(fgdt.sourceFailDeleted));
            VariableUtilities.setDynamicVariable(taskTitle + "::FailRename", Integer.toString(fgdt.tempFailRename));
            VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(fgdt.passName));
            VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(fgdt.passDate));
            VariableUtilities.setDynamicVariable(taskTitle + "::PassNew", Integer.toString(fgdt.passNew));
            VariableUtilities.setDynamicVariable(taskTitle + "::FailedXfers", Integer.toString(fgdt.failXfers));
            VariableUtilities.setDynamicVariable(taskTitle + "::FilesXfered", Integer.toString(fgdt.filesXfered));
            // A name list is published only when it is non-empty; otherwise a fixed marker such as
            // NO_FILES_TRANSFERRED is stored, so these variables never hold an empty string.
            if (fgdt.filenames100.length() > 0) {
                VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", fgdt.filenames100.toString());
            } else {
                VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", "NO_FILES_TRANSFERRED");
            }
            if (fgdt.failedFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", fgdt.failedFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", "NO_FAILED_FILENAMES");
            }
            if (fgdt.failedLocalBackupFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", fgdt.failedLocalBackupFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", "NO_FAILED_FILENAMES");
            }
            if (fgdt.failedRemoteBackupFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", fgdt.failedRemoteBackupFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", "NO_FAILED_FILENAMES");
            }
            if (fgdt.failedStagingFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", fgdt.failedStagingFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", "NO_FAILED_FILENAMES");
            }
            if (fgdt.failedDeleteSourceFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", fgdt.failedDeleteSourceFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", "NO_FAILED_FILENAMES");
            }
            Statistics.addValue("TOTAL_FILES_TRANSFERRED", fgdt.filesXfered);
            // Precedence: 0 by default, -100 when any file was transferred, then 1 if any failure
            // counter is above zero or fw.walkFailed is set. For example, 5 transferred plus 1
            // failed local backup gives 1.
            exitCode = 0;
            if (fgdt.filesXfered > 0)
                exitCode = -100;
            if ((fgdt.failXfers > 0) || (fgdt.stagedFail > 0) || (fgdt.tempFailRename > 0) || (fgdt.sourceFailDeleted > 0) || (fgdt.remFailBackup > 0) || (fgdt.locFailBackup > 0) || fgdt.fw.walkFailed) {
                exitCode = 1;
            }
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            exitCode = 1;
        } finally {
            if(debug)
                System.setOut(orgStream);
            // Disconnect has no try of its own here, so an exception from it leaves this method
            // and reaches ftpTask's catch.
            if ((ftp != null) && ftp.get_IsConnected()) {
                ftp.Disconnect();
            } else {
                // The session is gone, so 11 replaces the code computed above.
                logResponseData("Connection disconnected prematurely.  Setting exit code = 11");
                exitCode = 11;
                return exitCode;
            }
        }
        return exitCode;
    }

    /**
     * Uploads from localDir to remoteDir through FtpPutDirTree_jscape, following the same steps as
     * ftpGetFiles. The local listing only checks that the folder can be listed.
     */
    int ftpPutFiles() {
        File f = new File(localDir);
        // listFiles returns null when localDir is not a directory or cannot be read, which gives
        // exit code 10 before any remote work.
        File[] fileList = f.listFiles();
        if (fileList == null) {
            logResponseData(Messages.getString("FtpTask.failObtLocDirMsg"));
            exitCode = 10;
            return exitCode;
        }
        if (Log.isDirListingDebug()) {
            logResponseData(UtilityMethods.outputLocalDirList(fileList, localDir));
        }
        // Same sentinel values as the get path. makeRemoteSubdirectory may redirect remoteDir into
        // the new folder, so it must run before the walker is built.
        if (!subdirectory.equals("AppendFilenameCode.APPEND_NONE") && !subdirectory.equalsIgnoreCase("") && !subdirectory.equalsIgnoreCase("none") && !subdirectory.equalsIgnoreCase("no")) {
            makeRemoteSubdirectory();
        }
        try {
            // Takes the download walker's positional arguments plus resetTimestamp and
            // permissions, which come before the trailing flag and log file.
            FtpPutDirTree_jscape fpdt = new FtpPutDirTree_jscape(ftp, localDir, remoteDir, fileFilter, appendToFilename, subDirs, backupLocal, locBackDir, backupRemote, remBackDir, useStaging, stagingDir, tempFile, tempExt, dateBased, comparisonType, dateValue, periodType, logTransfer, delSource, transferNew, offset, transferNewLog, listStyle, maintainTimestamp, resetTimestamp, permissions, true, taskLogFile);
            fpdt.setTaskStopper(taskStopper);
            fpdt.setTransferMode(ftpType);
            fpdt.setFolderFilter(folderFilter);
            fpdt.setRenameFileFilter(renameFileFilter);
            fpdt.setAppendToWhichFile(appendToWhichFile);
            fpdt.startFileWalker();
            logResponseData(Messages.getString("FtpTask.ftpSessSumm"));
            logResponseData(Messages.getString("FtpTask.totFilesMsg") + " = " + Integer.toString(fpdt.totalFiles));
            logResponseData(Messages.getString("FtpTask.totLocBackMsg") + " = " + Integer.toString(fpdt.locBackup));
            logResponseData(Messages.getString("FtpTask.totLocFailBackMsg") + " = " + Integer.toString(fpdt.locFailBackup));
            logResponseData(Messages.getString("FtpTask.totRemBackMsg") + " = " + Integer.toString(fpdt.remBackup));
            logResponseData(Messages.getString("FtpTask.totRemFailBackMsg") + " = " + Integer.toString(fpdt.remFailBackup));
            logResponseData(Messages.getString("FtpTask.totStagingMsg") + " = " + Integer.toString(fpdt.staged));
            logResponseData(Messages.getString("FtpTask.totFailStagingMsg") + " = " + Integer.toString(fpdt.stagedFail));
            logResponseData(Messages.getString("FtpTask.totSouDelMsg") + " = " + Integer.toString(fpdt.sourceDeleted));
            logResponseData(Messages.getString("FtpTask.totSouFailDelMsg") + " = " + Integer.toString(fpdt.sourceFailDeleted));
            logResponseData(Messages.getString("FtpTask.totFailRenMsg") + " = " + Integer.toString(fpdt.tempFailRename));
            logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = " + Integer.toString(fpdt.passFolderFilter));
            logResponseData(Messages.getString("FtpTask.c1CritMsg") + " = " + Integer.toString(fpdt.passName));
            logResponseData(Messages.getString("FtpTask.c2CritMsg") + " = " + Integer.toString(fpdt.passDate));
            logResponseData(Messages.getString("FtpTask.c3CritMsg") + " = " + Integer.toString(fpdt.passNew));
            logResponseData(Messages.getString("FtpTask.totFailTransMsg") + " = " + Integer.toString(fpdt.failXfers));
            logResponseData(Messages.getString("FtpTask.totFileUpMsg") + " = " + Integer.toString(fpdt.filesXfered));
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
            if (fpdt.filenames100.length() > 0) {
                VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", fpdt.filenames100.toString());
            } else {
                VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", "NO_FILES_TRANSFERRED");
            }
            if (fpdt.failedFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", fpdt.failedFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", "NO_FAILED_FILENAMES");
            }
            if (fpdt.failedLocalBackupFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", fpdt.failedLocalBackupFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", "NO_FAILED_FILENAMES");
            }
            if (fpdt.failedRemoteBackupFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", fpdt.failedRemoteBackupFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", "NO_FAILED_FILENAMES");
            }
            if (fpdt.failedStagingFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", fpdt.failedStagingFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", "NO_FAILED_FILENAMES");
            }
            if (fpdt.failedDeleteSourceFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", fpdt.failedDeleteSourceFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", "NO_FAILED_FILENAMES");
            }
            Statistics.addValue("TOTAL_FILES_TRANSFERRED", fpdt.filesXfered);
            exitCode = 0;
            if (fpdt.filesXfered > 0)
                exitCode = -100;
            // There is no walker walk-failure term here; otherwise the precedence matches the
            // download path: -100 for any upload, then 1 for any failure counter.
            if ((fpdt.failXfers > 0) || (fpdt.stagedFail > 0) || (fpdt.tempFailRename > 0) || (fpdt.sourceFailDeleted > 0) || (fpdt.remFailBackup > 0) || (fpdt.locFailBackup > 0)) {
                exitCode = 1;
            }
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            exitCode = 1;
        } finally {
            if(debug)
                System.setOut(orgStream);
            if ((ftp != null) && ftp.get_IsConnected()) {
                try
                {
                    ftp.Disconnect();
                }
                catch(Exception ioe) {
                    Log.debug(ioe);
                }
            } else {
                logResponseData("Connection disconnected prematurely.  Setting exit code = 11");
                exitCode = 11;
                return exitCode;
            }
        }
        return exitCode;
    }

    /**
     * Logs at most the first 50 entries, each as a locale-formatted timestamp, the name and a
     * [DIR] mark for directories. For example, a 120-entry listing logs the 50-entry header and
     * entries 0 to 49, and an empty one logs only the no-files message. Exceptions go only to the
     * debug log, so the dump never stops the task.
     */
    void outputRemoteDirList(ChilkatFtpFile[] fileList, String remoteDir) {
        try
        {
            int displayListings = 0;
            String listing = "";
            String line = "";
            String dateString = "";
            // Uses the default locale's date and time format, and each line is joined onto the
            // listing with Paths.line.
            DateFormat df = DateFormat.getDateTimeInstance();
            if (fileList.length > 50) {
                listing = Messages.getString("FtpTask.list50Msg") + remoteDir;
                displayListings = 50;
            } else {
                listing = Messages.getString("FtpTask.dirListMsg") + remoteDir;
                displayListings = fileList.length;
            }
            if (displayListings == 0) {
                logResponseData(Messages.getString("FtpTask.noFilesMsg") + remoteDir);
                return;
            }
            for (int i = 0; i < displayListings; i++) {
                Date date = new Date(fileList[i].getTimestamp());
                dateString = df.format(date);
                line = dateString + "         " + fileList[i].getFilename();
                if (fileList[i].isDirectory()) {
                    line = line + "   [DIR]";
                }
                listing = listing + Paths.line + line;
            }
            logResponseData(listing);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Builds the folder name by passing an empty string through AppendFilenameCode with the
     * subdirectory setting, then creates that folder under localDir. localDir switches to it only
     * if it is a directory afterwards; otherwise files go to the original folder.
     */
    void makeLocalSubdirectory() {
        try {
            String tempDir;
            String subdirname = AppendFilenameCode.appendToFilename("", subdirectory);
            tempDir = localDir + File.separator + subdirname;
            File f = new File(tempDir);
            f.mkdirs();
            if (f.isDirectory())
                localDir = tempDir;
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
        }
    }

    /**
     * Creates the subdirectory under remoteDir. remoteDir is switched to it only if the server
     * lets the session change into it.
     */
    void makeRemoteSubdirectory() {
        try {
            String tempDir;
            String subdirname = AppendFilenameCode.appendToFilename("", subdirectory);
            tempDir = remoteDir + "/" + subdirname;
            // The result of CreateRemoteDir is ignored, so a folder that already exists is still
            // entered. The path is always joined with "/", whatever the local separator is.
            ftp.CreateRemoteDir(tempDir);
            if (ftp.ChangeRemoteDir(tempDir))
                remoteDir = tempDir;
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
        }
    }

    // For redirecting debug output & exceptions to the debug log
    PrintStream orgStream = null;
    /**
     * orgStream is set in loadTaskData only when debug is on, which is the only case in which the
     * finally blocks read it.
     */
    PrintStream fileStream = null;
}
