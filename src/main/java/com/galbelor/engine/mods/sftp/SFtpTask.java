/*
 * Runs one SFTP job on its own thread: it reads a positional parameter array, connects through a
 * saved SSH profile, opens an SFTP channel and then downloads, uploads or deletes files in a
 * remote directory. sFtpTask drives a fixed order: loadTaskData, logonToServer, setupClient, then
 * one of ftpGetFiles, ftpPutFiles or ftpDelFiles. Each step sets the shared exitCode and returns
 * false or an error code to stop the chain. Get and put hand their settings to a tree walker
 * object, then log its counters and publish them as dynamic variables named after the task title.
 * The connection fields are opened by the setup steps and closed in the finally blocks of the
 * three action methods.
 */
package com.galbelor.engine.mods.sftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.ftp.FtpTask;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.engine.mods.sftp.maverick.SFtpUtilities;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpFileAttributes;
import com.maverick.sftp.SftpStatusException;
import com.maverick.sftp.SftpSubsystemChannel;
import com.maverick.ssh.ChannelOpenException;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshException;
import com.maverick.ssh.SshSession;
import com.maverick.ssh2.Ssh2Session;
import com.sshtools.sftp.SftpClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

/**
 * A thread that performs a single SFTP job: start it, wait for it to finish, then read
 * getExitCode. loadTaskData fills the configuration fields and logonToServer and setupClient fill
 * the connection fields, so the action methods rely on both having succeeded.
 */
public class SFtpTask extends Thread {

    /**
     * Possible values of the end-of-line setting read from par[28]. setupClient maps only the CR
     * and LF values to a remote EOL mode, so any other value leaves the client's own default in
     * place.
     */
    public static final String EOL_CR_LF = "SFtpTask.EOL_CR_LF";
    public static final String EOL_CR = "SFtpTask.EOL_CR";
    public static final String EOL_LF = "SFtpTask.EOL_LF";

    String header;
    String taskType;
    String taskTitle;

    String origFile = "";
    String usePvtKey, pvtKeyFile;
    String remoteDir, remoteFile, remotePath, fileFilter, renameFileFilter, folderFilter, subdirectory,
    sftpType, ftpOption;
    String username = "", password = "";
    /**
     * dateValue, comparisonType and periodType feed the age test given to SFtpUtilities.daysVerify
     * when dateBased is set. umask and eol take effect in setupClient only when umask is non-empty
     * or eol matches a known constant.
     */
    String dateValue, maintainTimestamp="false", periodType, comparisonType, umask="", eol="";
    String profile, localDir, localFile, localPath, appendToFilename="None", tempExt="";
    String locBackDir="", remBackDir="", stagingDir="";
    /**
     * offset comes from par[29], with an empty string read as 0, and is passed unchanged to the
     * tree walkers.
     */
    int totalLogs, offset;

    /**
     * Connection objects opened by logonToServer and setupClient and released in the finally block
     * of whichever action method runs.
     */
    SshClient sshClient;
    SshSession sshSession;
    SftpClient sftpClient;
    SftpSubsystemChannel sftpChannel;
    File taskLogFile;
    /**
     * size, together with modified below, holds scratch values for the file currently examined in
     * ftpDelFiles; each loop pass overwrites them.
     */
    long size;
    Object LogData[][], tempLogData[][], maxLogRows;
    Date modified;
    boolean transferNew, logTransfer, transferNewLog, dateBased, subDirs, delSource, backupLocal;
    boolean backupRemote, useStaging, tempFile;
    ArrayList dirListArray;
    String par[];

    /**
     * Result of the run. 0 means nothing failed and nothing was moved or deleted, and -100 means
     * at least one file was transferred or deleted with no counted failure. 1 marks a connection,
     * listing or transfer failure, 10 a missing local or backup directory, and 100 a parameter
     * that could not be read.
     */
    private int exitCode;

    /**
     * Keeps the parameter array for run and registers the SSH library license only when
     * SFtpUtilities reports that none is registered yet. No connection is opened until the thread
     * runs.
     */
    public SFtpTask(String par[]) {
        this.par = par;
        if (!SFtpUtilities.registeredLicense) {
            SFtpUtilities.addMavSSHLicense();
        }
    }

    /**
     * Thread entry point. The result is kept in exitCode, so callers should read getExitCode only
     * after the thread ends, for example after join().
     */
    public void run() {
        exitCode = sFtpTask(par);
    }

    /**
     * Resets the per-run flags and then performs the steps in order. It returns as soon as one
     * fails, so later steps never see an unopened connection or half-loaded settings.
     */
    int sFtpTask(String par[]) {
        try {
            subDirs = false;
            exitCode = 0;
            dateBased = false;
            username = "";
            password = "";
            delSource = false;
            backupLocal = false;
            backupRemote = false;
            tempFile = false;
            transferNew = false;
            logTransfer = false;
            appendToFilename = "None";
            dateValue = "1000";
            taskType = Messages.getString("TaskTypes.SFTP");
            taskTitle = par[0];
            // Prefix for log lines. With a task title of Nightly, it is the localized SFTP type
            // name followed by " - Nightly - ".
            header = new StringBuffer(String.valueOf(taskType)).append(" - ").append(taskTitle).append(" - ").toString();
            // Per-task log file named after the title, inside the task logs folder.
            // logResponseData writes every message both here and to the console.
            taskLogFile = new File(new StringBuffer(String.valueOf(Paths.TASKLOGS_FOLDER)).
                    append(File.separator).append(taskTitle).toString());
            // Each step sets exitCode itself before returning false, so the value returned here is
            // that step's failure code.
            if (!loadTaskData(par)) {
                return exitCode;
            }
            if (!logonToServer()) {
                return exitCode;
            }
            if (!setupClient()) {
                return exitCode;
            }
            // An option that matches none of the three keeps exitCode at 0, as set by the reset
            // and by logonToServer, so after logging the message the run reports no error.
            if (ftpOption.equals(FtpTask.GET_FILES)) {
                return (ftpGetFiles());
            } else if (ftpOption.equals(FtpTask.PUT_FILES)) {
                return (ftpPutFiles());
            } else if (ftpOption.equals(FtpTask.DELETE_FILES)) {
                return (ftpDelFiles());
            } else {
                logResponseData(new StringBuffer(String.valueOf(header)).append("put/get/delete are not set").toString());
            }
        } catch (Exception err) {
            // Any exception escaping the steps is logged to the console and the task log with the
            // header prefix, and the current exitCode is returned unchanged.
            Log.debug(err);
            String error = new StringBuffer(String.valueOf(header)).append(err.getLocalizedMessage()).toString();
            Log.log(Log.out, error);
            Log.log(taskLogFile, error);
        }
        return (exitCode);
    }

    /**
     * Maps the positional array onto fields: remote and local directories, filters, subdirectory
     * and append codes, action, flags, profile, date test, temporary extension, backups, staging,
     * transfer type, EOL, offset, and folder and rename filters. An array shorter than 32 entries,
     * or a non-numeric offset, ends in the catch with exitCode 100.
     */
    boolean loadTaskData(String par[]) {
        try {
            // Only path, filter, subdirectory, append and profile entries go through
            // GetVariables.parseVariables; flags, modes and the date value are used exactly as
            // given.
            remoteDir = GetVariables.parseVariables(par[1].trim());
            localDir = GetVariables.parseVariables(par[2]);
            File f1 = new File(localDir);
            // The local directory must already exist before any connection is made, for every
            // action including delete; otherwise the task stops with exitCode 10.
            if (f1.isDirectory() == false) {
                logResponseData(Messages.getString("FtpTask.invLocDirErrMsg"));
                exitCode = 10;
                return (false);
            }
            fileFilter = GetVariables.parseVariables(par[3]);
            subdirectory = GetVariables.parseVariables(par[4].trim());
            ftpOption = par[5].trim();
            appendToFilename = GetVariables.parseVariables(par[6].trim());
            // new Boolean accepts "true" in any letter case, so "TRUE" sets these two flags. The
            // flags below compare with equals and need exactly lowercase "true".
            logTransfer = (new Boolean(par[7].trim())).booleanValue();
            transferNew = (new Boolean(par[8].trim())).booleanValue();
            if (par[9].equals("true")) {
                subDirs = true;
            } else {
                subDirs = false;
            }
            profile = GetVariables.parseVariables(par[10]);
            if (par[11].equals("true")) {
                dateBased = true;
            } else {
                dateBased = false;
            }
            dateValue = par[12];
            if (par[13].equals("true")) {
                delSource = true;
            } else {
                delSource = false;
            }
            if (par[14].equals("true")) {
                tempFile = true;
            } else {
                tempFile = false;
            }
            tempExt = par[15];
            if (par[16].equals("true")) {
                backupLocal = true;
            } else {
                backupLocal = false;
            }
            locBackDir = GetVariables.parseVariables(par[17]);
            // The local backup directory is checked only when local backup is on. A missing one
            // stops the task with exitCode 10 before connecting.
            if (backupLocal == true) {
                File f = new File(locBackDir);
                if (f.isDirectory() == false) {
                    logResponseData(Messages.getString("FtpTask.invBackDirErrMsg"));
                    exitCode = 10;
                    return (false);
                }
            }
            if (par[18].equals("true")) {
                backupRemote = true;
            } else {
                backupRemote = false;
            }
            remBackDir = GetVariables.parseVariables(par[19]);
            maintainTimestamp = par[20];
            if (par[21].equals("true")) {
                transferNewLog = true;
            } else {
                transferNewLog = false;
            }
            comparisonType = par[22];
            periodType = par[23];
            umask = par[24];
            if (par[25].equals("true")) {
                useStaging = true;
            } else {
                useStaging = false;
            }
            stagingDir = GetVariables.parseVariables(par[26]);
            sftpType = par[27].trim();
            eol = par[28].trim();
            String soffset = par[29];
            // An empty offset is read as 0. Any other text must be a whole number, or parseInt
            // throws and the catch sets exitCode 100.
            if (soffset.equals("")) {
                soffset = "0";
            }
            offset = Integer.parseInt(soffset);
            folderFilter = GetVariables.parseVariables(par[30]);
            renameFileFilter = GetVariables.parseVariables(par[31]);
            return(true);
        } catch (Exception e) {
            exitCode = 100;
            Log.debug(e);
            logResponseData(new StringBuffer(String.valueOf(header)).append(
                    Messages.getString(
                    "FtpTask.failLoadErrMsg")).
                    toString());
            return (false);
        }
    }

    public void logResponseData(String res) {
        Log.log(Log.out, res);
        Log.log(taskLogFile, res);
    }

    /**
     * Connects with the named SSH profile through SSH2Connect. Success requires a non-null client
     * that reports itself authenticated; every failure path, including a thrown exception, leaves
     * exitCode 1.
     */
    public boolean logonToServer() {
        try {
            SSH2Connect con = new SSH2Connect();
            sshClient = con.connect(profile);
            if (sshClient == null) {
                exitCode = 1;
                return (false);
            }
            if (sshClient.isAuthenticated()) {
                exitCode = 0;
                return (true);
            } else {
                exitCode = 1;
                return (false);
            }
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            exitCode = 1;
            return (false);
        }
    }

    /**
     * Opens a session, starts the sftp subsystem on SSH2 sessions or runs the server command
     * otherwise, initializes the channel and applies the per-profile settings. Any exception
     * disconnects the client and returns false with exitCode 1.
     */
    public boolean setupClient() {
        try {
            sshSession = sshClient.openSessionChannel();
            sftpClient = new SftpClient(sshClient);
            if (sshSession instanceof Ssh2Session) {
                ((Ssh2Session) sshSession).startSubsystem("sftp");
            } else {
                sshSession.executeCommand("/usr/sbin/sftp-SERVER");
            }
            // Create the SFTP subsystem channel
            sftpChannel = new SftpSubsystemChannel(sshSession);
            // Initialize the sftp channel
            sftpChannel.initialize();
            Properties props = UtilityMethods.loadProperties(
                    Paths.SSH_PROFILES_FILEPATH, null);
            // The encoding is read from the SSH profiles file under the profile name plus
            // _encoding, so profile prod looks up prod_encoding. A missing key yields the
            // DEFAULT_ENCODING sentinel, which like an empty value leaves the encoding unchanged.
            String encoding = props.getProperty(new StringBuffer(String.valueOf(profile)).append("_encoding").toString(), "DEFAULT_ENCODING");
            //Don't set if DEFAULT_ENCODING
            if (!encoding.equals("DEFAULT_ENCODING") && !encoding.equals("")) {
                Log.log(Log.out, new StringBuffer("Setting Encoding = ").append(encoding).toString());
                sftpClient.getSubsystemChannel().setCharsetEncoding(encoding);
            }
            logResponseData(new StringBuffer(Messages.getString("SFtpSynchronizeTask.sftpVersionMsg")).append(Integer.toString(sftpChannel.getVersion())).toString());
            String defaultDir = sftpClient.pwd();
            logResponseData(new StringBuffer(Messages.getString("SFtpTask.defDirMsg")).append(defaultDir).toString());
            // An empty remote directory means the server's starting directory, as reported by pwd
            // just above.
            if (remoteDir.length() == 0) {
                remoteDir = defaultDir;
            }
            logResponseData(new StringBuffer(Messages.getString("SFtpTask.verPermMsg")).append(remoteDir).toString());
            // Opening the directory also serves as an access check: if it throws, the catch blocks
            // end the task before any transfer and the permissions line is never logged.
            SftpFile sftpDir = sftpChannel.openDirectory(remoteDir);
            SftpFileAttributes sfa = sftpDir.getAttributes();
            logResponseData(new StringBuffer(Messages.getString("SFtpTask.dirMsg")).append(remoteDir).append(Messages.getString("SFtpTask.permMsg")).append(sfa.getPermissionsString()).toString());
            // umask is sent only when set. The transfer mode and remote EOL below likewise change
            // only for the recognized values; otherwise the client's defaults stay.
            if (umask.length() > 0) {
                sftpClient.umask(umask);
            }
            if (sftpType.equals(FtpTask.BINARY)) {
                sftpClient.setTransferMode(1);     // binary
            } else if (sftpType.equals(FtpTask.ASCII)) {
                sftpClient.setTransferMode(2);     // text
            }
            if (eol.equals(EOL_CR)) {
                sftpClient.setRemoteEOL(3);        // CR
            } else if (eol.equals(EOL_LF)) {
                sftpClient.setRemoteEOL(2);        // LF
            }
            return (true);
        } catch (UnsupportedEncodingException e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
        } catch (SshException e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
        } catch (ChannelOpenException e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
        } catch (SftpStatusException e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
        }
        // Reached only from a catch block, since the success path returns true above.
        sshClient.disconnect();
        exitCode = 1;
        return (false);
    }

    /**
     * Deletes matching files from the remote directory itself without descending into
     * subdirectories. Only entries whose isFile is true are counted or deleted. A file is removed
     * when its name passes fileFilter and, if dateBased is set, its modification date passes
     * daysVerify.
     */
    int ftpDelFiles() {
        try {
            SftpFile sftpDir = SFtpUtilities.openDirectory(sftpChannel, remoteDir);
            if (sftpDir == null) {
                logResponseData(Messages.getString("SFtpSynchronizeTask.invRemDirMsg"));
                exitCode = 1;
                return (1);
            }
            SftpFile fileList[] = SFtpUtilities.getRemoteDirList(sftpClient, sftpDir);
            if (fileList == null) {
                logResponseData(Messages.getString("SFtpTask.failObtDirListMsg"));
                exitCode = 1;
                return (1);
            }
            if (Log.isDirListingDebug()) {
                SFtpUtilities.outputRemoteDirList(fileList, remoteDir);
            }
            int filesDeleted = 0, totalFiles = 0, passName = 0, passDate = 0, deleteFailed = 0;
            for (int i = 0; i < fileList.length; i++) {
                remoteFile = fileList[i].getFilename();
                remotePath = fileList[i].getAbsolutePath();
                SftpFileAttributes fa = fileList[i].getAttributes();
                // Modification time comes in seconds and Date needs milliseconds, so 86400 seconds
                // becomes 86400000 ms.
                long modDate = fa.getModifiedTime().longValue() * 1000;
                size = fa.getSize().longValue();
                modified = new Date(modDate);
                if (fileList[i].isFile()) {
                    totalFiles++;
                    if (FilenameFilter.accept(remoteFile, fileFilter)) {
                        passName++;
                        boolean dateOk = true;
                        if (dateBased) {
                            dateOk = SFtpUtilities.daysVerify(modified, dateValue, comparisonType, periodType);
                        }
                        if (dateOk) {
                            passDate++;
                            // A failed delete is counted and logged but does not stop the loop, so
                            // one undeletable file still lets the rest go. Every file passing both
                            // filters ends up in exactly one of filesDeleted or deleteFailed.
                            try {
                                logResponseData(new StringBuffer(Messages.getString("FtpTask.delMsg")).append(remoteFile).append(Messages.getString("FtpTask.sizeMsg")).append(Long.toString(size)).toString());
                                sftpClient.rm(remotePath);
                                filesDeleted++;
                            } catch (Exception e) {
                                Log.debug(e);
                                logResponseData(new StringBuffer(Messages.getString("FtpTask.failDelMsg")).append(remotePath).toString());
                                logResponseData(e.getLocalizedMessage());
                                deleteFailed++;
                                exitCode = 1;
                            }
                        }
                    }
                }
            }
            logResponseData(Messages.getString("FtpTask.ftpSessSumm"));
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totFilesMsg")).append(" = ").append(Integer.toString(totalFiles)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.c1CritMsg")).append(" = ").append(Integer.toString(passName)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.c2CritMsg")).append(" = ").append(Integer.toString(passDate)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totFilesNotDelMsg")).append(" = ").append(Integer.toString(deleteFailed)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totFileDelMsg")).append(" = ").append(Integer.toString(filesDeleted)).toString());
            // Counters are published as dynamic variables named after the task title, for example
            // Nightly::FilesDeleted, so later tasks can read them.
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::TotalFiles").toString(), Integer.toString(totalFiles));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::PassFilename").toString(), Integer.toString(passName));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::PassDate").toString(), Integer.toString(passDate));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::DeleteFailed").toString(), Integer.toString(deleteFailed));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FilesDeleted").toString(), Integer.toString(filesDeleted));
            // The final code is 1 if any delete failed, otherwise -100 if at least one file was
            // deleted, 0 if none.
            if (deleteFailed > 0) {
                exitCode = 1;
            } else if (filesDeleted > 0) {
                exitCode = -100;
            } else {
                exitCode = 0;
            }
            return (exitCode);
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
        } finally {
            try {
                if (sftpClient != null) {
                    sftpClient.quit();
                }
                if (sshSession != null) {
                    sshSession.close();
                }
                if (sshClient != null) {
                    sshClient.disconnect();
                }
            } catch (SshException e) {
                Log.debug(e);
            }
        }
        // Reached only after the catch above, so any unexpected exception during the delete makes
        // the result 1.
        exitCode = 1;
        return (1);
    }

    /**
     * Downloads by handing the walk over the remote tree to SFtpGetDirTree with the loaded
     * settings, then logs and publishes its counters. The early returns for an unopenable
     * directory or a missing listing still pass through the finally cleanup.
     */
    int ftpGetFiles() {
        try {
            SftpFile sftpDir = SFtpUtilities.openDirectory(sftpChannel, remoteDir);
            if (sftpDir == null) {
                logResponseData(Messages.getString("SFtpSynchronizeTask.invRemDirMsg"));
                exitCode = 1;
                return (1);
            }
            SftpFile fileList[] = SFtpUtilities.getRemoteDirList(sftpClient, sftpDir);
            if (fileList == null) {
                logResponseData(Messages.getString("FtpTask.failObtDirListMsg"));
                exitCode = 1;
                return (1);
            }
            if (Log.isDirListingDebug()) {
                SFtpUtilities.outputRemoteDirList(fileList, remoteDir);
            }
            // Empty, none or no in any letter case, or the exact APPEND_NONE text, mean no
            // subdirectory. Any other code makes one under the local directory and downloads go
            // there when it can be created.
            if (subdirectory.equals("AppendFilenameCode.APPEND_NONE") ||
                    subdirectory.equalsIgnoreCase("") ||
                    subdirectory.equalsIgnoreCase("none") ||
                    subdirectory.equalsIgnoreCase("no")) {
            } else {
                makeLocalSubdirectory();
            }
            // The walker is built from the current field values, so makeLocalSubdirectory must run
            // first for a changed localDir to take effect.
            SFtpGetDirTree fgdt = new SFtpGetDirTree(sftpClient, localDir, remoteDir, fileFilter, appendToFilename, subDirs, backupLocal, locBackDir,
                    backupRemote, remBackDir, useStaging, stagingDir, tempFile, tempExt, dateBased, comparisonType, dateValue, periodType, logTransfer, delSource, transferNew, offset, transferNewLog, maintainTimestamp,
                    true, taskLogFile);
            fgdt.setTransferMode(sftpType);
            fgdt.setFolderFilter(folderFilter);
            fgdt.setRenameFileFilter(renameFileFilter);
            // startFileWalker must return before the counters below are read, because they are the
            // walker's totals for this run.
            fgdt.startFileWalker();
            logResponseData(Messages.getString("FtpTask.ftpSessSumm"));
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totFilesMsg")).append(" = ").append(Integer.toString(fgdt.totalFiles)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totLocBackMsg")).append(" = ").append(Integer.toString(fgdt.locBackup)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totLocFailBackMsg")).append(" = ").append(Integer.toString(fgdt.locFailBackup)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totRemBackMsg")).append(" = ").append(Integer.toString(fgdt.remBackup)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totRemFailBackMsg")).append(" = ").append(Integer.toString(fgdt.remFailBackup)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totStagingMsg")).append(" = ").append(Integer.toString(fgdt.staged)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totFailStagingMsg")).append(" = ").append(Integer.toString(fgdt.stagedFail)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totSouDelMsg")).append(" = ").append(Integer.toString(fgdt.sourceDeleted)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totSouFailDelMsg")).append(" = ").append(Integer.toString(fgdt.sourceFailDeleted)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totFailRenMsg")).append(" = ").append(Integer.toString(fgdt.tempFailRename)).toString());
            logResponseData(new StringBuffer(Messages.getString("CopyTask.numFilesPassFolderFilterMsg")).append(" = ").append(Integer.toString(fgdt.passFolderFilter)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.c1CritMsg")).append(" = ").append(Integer.toString(fgdt.passName)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.c2CritMsg")).append(" = ").append(Integer.toString(fgdt.passDate)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.c3CritMsg")).append(" = ").append(Integer.toString(fgdt.passNew)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totFailTransMsg")).append(" = ").append(Integer.toString(fgdt.failXfers)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totFilDownMsg")).append(" = ").append(Integer.toString(fgdt.filesXfered)).toString());
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::TotalFiles").toString(), Integer.toString(fgdt.totalFiles));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::LocBackup").toString(), Integer.toString(fgdt.locBackup));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailLocBackup").toString(), Integer.toString(fgdt.locFailBackup));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::RemBackup").toString(), Integer.toString(fgdt.remBackup));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailRemBackup").toString(), Integer.toString(fgdt.remFailBackup));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FilesDeleted").toString(), Integer.toString(fgdt.sourceDeleted));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::DeleteFailed").toString(), Integer.toString(fgdt.sourceFailDeleted));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailRename").toString(), Integer.toString(fgdt.tempFailRename));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::PassFilename").toString(), Integer.toString(fgdt.passName));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::PassDate").toString(), Integer.toString(fgdt.passDate));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::PassNew").toString(), Integer.toString(fgdt.passNew));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedXfers").toString(), Integer.toString(fgdt.failXfers));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FilesXfered").toString(), Integer.toString(fgdt.filesXfered));
            // An empty failure list is replaced by NO_FAILED_FILENAMES, so each of these variables
            // always holds a value that later tasks can test.
            if (fgdt.failedFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedFilenames").toString(), fgdt.failedFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedFilenames").toString(), "NO_FAILED_FILENAMES");
            }
            if (fgdt.failedLocalBackupFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedLocalBackupFilenames").toString(), fgdt.failedLocalBackupFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedLocalBackupFilenames").toString(), "NO_FAILED_FILENAMES");
            }
            if (fgdt.failedRemoteBackupFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedRemoteBackupFilenames").toString(), fgdt.failedRemoteBackupFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedRemoteBackupFilenames").toString(), "NO_FAILED_FILENAMES");
            }
            if (fgdt.failedStagingFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedStagingFilenames").toString(), fgdt.failedStagingFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedStagingFilenames").toString(), "NO_FAILED_FILENAMES");
            }
            if (fgdt.failedDeleteSourceFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedDeleteSourceFilenames").toString(), fgdt.failedDeleteSourceFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedDeleteSourceFilenames").toString(), "NO_FAILED_FILENAMES");
            }
            // Adds the number of files downloaded in this run to the TOTAL_FILES_TRANSFERRED
            // statistic.
            Statistics.addValue("TOTAL_FILES_TRANSFERRED", fgdt.filesXfered);
            // The result is 0 by default and -100 once any file moved. It becomes 1 when any of
            // the five failure counters is positive, which overrides -100; for instance, 3 files
            // transferred with 1 failed rename gives 1.
            exitCode = 0;
            if (fgdt.filesXfered > 0) {
                exitCode = -100;
            }
            if (fgdt.failXfers > 0 || fgdt.tempFailRename > 0 || fgdt.sourceFailDeleted > 0 || fgdt.remFailBackup > 0 || fgdt.locFailBackup > 0) {
                exitCode = 1;
            }
            return (exitCode);
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
        } finally {
            try {
                if (sftpClient != null) {
                    sftpClient.quit();
                }
                if (sshSession != null) {
                    sshSession.close();
                }
                if (sshClient != null) {
                    sshClient.disconnect();
                }
            } catch (SshException e) {
                Log.debug(e);
            }
        }
        exitCode = 1;
        return (1);
    }

    /**
     * Uploads by listing the local directory, optionally creating a remote subdirectory, and
     * handing the walk to SFtpPutDirTree. It then reports the same counters and result codes as
     * ftpGetFiles.
     */
    int ftpPutFiles() {
        File f = new File(localDir);
        // listFiles returns null when localDir cannot be listed, for example when it is not a
        // directory or cannot be read.
        File fileList[] = f.listFiles();
        if (fileList == null) {
            logResponseData(Messages.getString("FtpTask.failObtLocDirMsg"));
            exitCode = 1;
            return (1);
        }
        if (Log.isDirListingDebug()) {
            logResponseData(UtilityMethods.outputLocalDirList(fileList, localDir));
        }
        // Same subdirectory rule as for downloads, but the new folder is made on the server and
        // remoteDir is switched to it.
        if (subdirectory.equals("AppendFilenameCode.APPEND_NONE") ||
                subdirectory.equalsIgnoreCase("") ||
                subdirectory.equalsIgnoreCase("none") ||
                subdirectory.equalsIgnoreCase("no")) {
        } else {
            makeRemoteSubdirectory();
        }
        try {
            // Unlike the get walker, the put walker also receives sftpChannel, along with the same
            // settings and the task log file.
            SFtpPutDirTree fpdt = new SFtpPutDirTree(sftpClient, sftpChannel, localDir, remoteDir, fileFilter, appendToFilename, subDirs, backupLocal, locBackDir, backupRemote, remBackDir,
                    useStaging, stagingDir, tempFile, tempExt, dateBased, comparisonType, dateValue, periodType,
                    logTransfer, delSource, transferNew, offset, transferNewLog,
                    maintainTimestamp, true, taskLogFile);
            fpdt.setTransferMode(sftpType);
            fpdt.setFolderFilter(folderFilter);
            fpdt.setRenameFileFilter(renameFileFilter);
            fpdt.startFileWalker();
            logResponseData(Messages.getString("FtpTask.ftpSessSumm"));
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totFilesMsg")).append(" = ").append(Integer.toString(fpdt.totalFiles)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totLocBackMsg")).append(" = ").append(Integer.toString(fpdt.locBackup)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totLocFailBackMsg")).append(" = ").append(Integer.toString(fpdt.locFailBackup)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totRemBackMsg")).append(" = ").append(Integer.toString(fpdt.remBackup)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totRemFailBackMsg")).append(" = ").append(Integer.toString(fpdt.remFailBackup)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totStagingMsg")).append(" = ").append(Integer.toString(fpdt.staged)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totFailStagingMsg")).append(" = ").append(Integer.toString(fpdt.stagedFail)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totSouDelMsg")).append(" = ").append(Integer.toString(fpdt.sourceDeleted)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totSouFailDelMsg")).append(" = ").append(Integer.toString(fpdt.sourceFailDeleted)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totFailRenMsg")).append(" = ").append(Integer.toString(fpdt.tempFailRename)).toString());
            logResponseData(new StringBuffer(Messages.getString("CopyTask.numFilesPassFolderFilterMsg")).append(" = ").append(Integer.toString(fpdt.passFolderFilter)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.c1CritMsg")).append(" = ").append(Integer.toString(fpdt.passName)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.c2CritMsg")).append(" = ").append(Integer.toString(fpdt.passDate)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.c3CritMsg")).append(" = ").append(Integer.toString(fpdt.passNew)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totFailTransMsg")).append(" = ").append(Integer.toString(fpdt.failXfers)).toString());
            logResponseData(new StringBuffer(Messages.getString("FtpTask.totFileUpMsg")).append(" = ").append(Integer.toString(fpdt.filesXfered)).toString());
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::TotalFiles").toString(), Integer.toString(fpdt.totalFiles));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::LocBackup").toString(), Integer.toString(fpdt.locBackup));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailLocBackup").toString(), Integer.toString(fpdt.locFailBackup));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::RemBackup").toString(), Integer.toString(fpdt.remBackup));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailRemBackup").toString(), Integer.toString(fpdt.remFailBackup));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FilesDeleted").toString(), Integer.toString(fpdt.sourceDeleted));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::DeleteFailed").toString(), Integer.toString(fpdt.sourceFailDeleted));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailRename").toString(), Integer.toString(fpdt.tempFailRename));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::PassFilename").toString(), Integer.toString(fpdt.passName));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::PassDate").toString(), Integer.toString(fpdt.passDate));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::PassNew").toString(), Integer.toString(fpdt.passNew));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedXfers").toString(), Integer.toString(fpdt.failXfers));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FilesXfered").toString(), Integer.toString(fpdt.filesXfered));
            if (fpdt.failedFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedFilenames").toString(), fpdt.failedFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedFilenames").toString(), "NO_FAILED_FILENAMES");
            }
            if (fpdt.failedLocalBackupFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedLocalBackupFilenames").toString(), fpdt.failedLocalBackupFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedLocalBackupFilenames").toString(), "NO_FAILED_FILENAMES");
            }
            if (fpdt.failedRemoteBackupFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedRemoteBackupFilenames").toString(), fpdt.failedRemoteBackupFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedRemoteBackupFilenames").toString(), "NO_FAILED_FILENAMES");
            }
            if (fpdt.failedStagingFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedStagingFilenames").toString(), fpdt.failedStagingFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedStagingFilenames").toString(), "NO_FAILED_FILENAMES");
            }
            if (fpdt.failedDeleteSourceFilenames.length() > 0) {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedDeleteSourceFilenames").toString(), fpdt.failedDeleteSourceFilenames.toString());
            } else {
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FailedDeleteSourceFilenames").toString(), "NO_FAILED_FILENAMES");
            }
            Statistics.addValue("TOTAL_FILES_TRANSFERRED", fpdt.filesXfered);
            // Same rule as for downloads: a positive failure counter outranks successful transfers
            // and turns -100 into 1.
            exitCode = 0;
            if (fpdt.filesXfered > 0) {
                exitCode = -100;
            }
            if (fpdt.failXfers > 0 || fpdt.tempFailRename > 0 || fpdt.sourceFailDeleted > 0 || fpdt.remFailBackup > 0 || fpdt.locFailBackup > 0) {
                exitCode = 1;
            }
            return (exitCode);
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
        } finally {
            try {
                if (sftpClient != null) {
                    sftpClient.quit();
                }
                if (sshSession != null) {
                    sshSession.close();
                }
                if (sshClient != null) {
                    sshClient.disconnect();
                }
            } catch (SshException e) {
                Log.debug(e);
            }
        }
        exitCode = 1;
        return (1);
    }

    /**
     * Creates localDir plus a name that AppendFilenameCode builds from the subdirectory code with
     * an empty base. localDir switches to it only if it exists afterwards; otherwise downloads go
     * to the original directory and any error is only logged.
     */
    void makeLocalSubdirectory() {
        try {
            String subdirname = AppendFilenameCode.appendToFilename("", subdirectory);
            String tempDir = new StringBuffer(String.valueOf(localDir)).append(File.separator).append(subdirname).toString();
            File f = new File(tempDir);
            // mkdirs also creates missing parent folders and returns false when the folder already
            // exists, which is why the outcome is judged with isDirectory rather than its return
            // value.
            f.mkdirs();
            if (f.isDirectory() == true) {
                localDir = tempDir;
            }
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
        }
        return;
    }

    /**
     * Builds remoteDir plus the subdirectory name joined with a forward slash, as SFTP paths use
     * on any local platform, and tries to create it. remoteDir switches only when the path then
     * opens as a directory; if opening throws, the outer catch logs it and uploads go to the
     * original remote directory.
     */
    void makeRemoteSubdirectory() {
        try {
            String subdirname = AppendFilenameCode.appendToFilename("", subdirectory);
            String tempDir = new StringBuffer(String.valueOf(remoteDir)).append("/").append(subdirname).toString();
            try {
                sftpChannel.makeDirectory(tempDir);
            } catch (Exception e) {
                // the directory may already exist; checked below
            }
            SftpFile f = sftpChannel.openDirectory(tempDir);
            if (f.isDirectory()) {
                remoteDir = tempDir;
            }
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
        }
        return;
    }

    /**
     * Meaningful only after run has finished; while the thread is still working, it may show the
     * value set by the reset or by an earlier step.
     */
    public int getExitCode() {
        return (exitCode);
    }
}
