/*
 * Uploads a local directory tree to a remote SFTP directory through a JSCAPE FileTransfer session,
 * handling one file each time a FileWalker reports a File to update. For each file, the code
 * checks folder, name, date and newness filters, then uploads it, optionally under a temporary
 * extension that is renamed afterwards. It then logs the upload, optionally resets the remote
 * timestamp, backs the file up locally and/or remotely, moves it to a staging directory and
 * deletes the source. Counters and "#a^#b"-style filename buffers collect the outcome of every
 * file across the whole walk. The setters must run before startFileWalker for their values to
 * apply to every file.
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
 * Observer of a FileWalker: each notification carries one File and is handled completely inside
 * update before the method returns.
 */
public class SFtpPutDirTree_jscape implements Observer {

    /**
     * Root of the walk; its length is cut off each file's parent path to get the remote
     * subdirectory, e.g. "C:\in" and parent "C:\in\a\b" give "\a\b".
     */
    String localDir;

    /**
     * Base remote directory; it prefixes every remote path and is created before each upload when
     * subdirectories are included.
     */
    String remoteDir;

    /**
     * Local folder that receives copies when backupLocal is set; joined to the backup name with
     * File.separator.
     */
    String locBackDir;

    /**
     * Remote folder the file is uploaded to a second time when backupRemote is set.
     */
    String remBackDir;

    /**
     * Remote folder uploaded files are renamed into when useStaging is set; subdirectory structure
     * is not kept there.
     */
    String stagingDir;

    /**
     * Passed with dateValue and periodType to SFtpUtilities_jscape.daysVerify when dateBased is
     * set.
     */
    String comparisonType;

    String periodType;

    /**
     * Held as a string; only the exact value "true" turns on resetting the remote timestamp.
     */
    String maintainTimestamp;

    /**
     * fileFilter is matched against the bare file name and folderFilter against the full parent
     * path; appendToWhichFile selects "Main", "Backup" or "Both", and any other value appends
     * nothing.
     */
    String fileFilter, renameFileFilter, folderFilter, appendToFilename, appendToWhichFile;

    String dateValue;

    /**
     * Suffix added to the remote name during upload when tempFile is set, e.g. "a.csv" becomes
     * "a.csv.tmp".
     */
    String tempExt;

    /**
     * Only a value equal to FtpTask.AUTO_MODE changes the session; any other value, including
     * null, leaves its mode as it was.
     */
    String transferMode;

    /**
     * Controls both whether the walker descends and whether remote subdirectories mirror local
     * ones; when false every file lands directly in remoteDir.
     */
    boolean includeSubdirs;

    boolean backupLocal;

    boolean backupRemote;

    boolean useStaging;

    boolean dateBased;

    boolean tempFile;

    /**
     * Takes effect only when taskLogFile is non-null.
     */
    boolean logTransfer;

    /**
     * Deletion also requires that every temp rename, backup and staging step that ran succeeded.
     */
    boolean delSource;

    /**
     * When set, a file is skipped unless SFtpUtilities_jscape.newRemFile reports it newer than the
     * remote copy, allowing for offset.
     */
    boolean transferNew;

    /**
     * When set with a task log, a file is skipped unless FtpLogger reports its local path modified
     * since it was last logged.
     */
    boolean transferNewLog;

    boolean taskLog;

    /**
     * Shared session; update changes its remote and local current directories for every file, so
     * relative names resolve against the last setDir call.
     */
    FileTransfer fileTransfer;

    /**
     * When non-null, messages go to it and its name keys the FtpLogger and the CSV array file;
     * when null those logs are skipped.
     */
    File taskLogFile;

    String line = Paths.line;

    int exitCode;

    /**
     * Filter funnel in order: totalFiles counts regular files, and each later counter counts those
     * that got past one more check, so each is at most the previous one.
     */
    int totalFiles, passName, passFolderFilter = 0, passDate, passNew, filesXfered, failXfers;

    int offset;

    /**
     * Remote permission bits applied to uploaded and remotely backed-up files only when greater
     * than zero.
     */
    int chmod = 0;

    /**
     * Per-step success and failure counts; tempFailRename counts uploads left under their
     * temporary name.
     */
    int locBackup, locFailBackup, remBackup, remFailBackup, staged, stagedFail, sourceDeleted, sourceFailDeleted,
            tempFailRename;

    /**
     * Names of the first 100 uploaded files, joined as "#a.txt^#b.txt"; the failure buffers below
     * use the same format.
     */
    StringBuffer filenames100 = new StringBuffer();

    StringBuffer failedFilenames = new StringBuffer();

    StringBuffer failedLocalBackupFilenames = new StringBuffer();

    StringBuffer failedRemoteBackupFilenames = new StringBuffer();

    StringBuffer failedDeleteSourceFilenames = new StringBuffer();

    StringBuffer failedStagingFilenames = new StringBuffer();

    /**
     * Optional; when null, update never checks for a stop request.
     */
    private TaskStopper taskStopper;

    /**
     * Kept so update can stop the walk on a stop request or a lost connection.
     */
    private FileWalker fw;

    /**
     * Full constructor; fields outside its parameter list default to no folder or rename filter,
     * appending to "Both", and zero counters.
     */
    SFtpPutDirTree_jscape(FileTransfer fileTransfer, String localDir, String remoteDir, String fileFilter,
            String appendToFilename, boolean subDirs, boolean backupLocal, String locBackDir, boolean backupRemote,
            String remBackDir, boolean useStaging, String stagingDir, boolean tempFile, String tempExt,
            boolean dateBased, String comparisonType, String dateValue, String periodType, boolean logTransfer,
            boolean delSource, boolean transferNew, int offset, boolean transferNewLog, String maintainTimestamp,
            boolean taskLog, File taskLogFile) {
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
        this.maintainTimestamp = maintainTimestamp;
        this.taskLog = taskLog;
        this.taskLogFile = taskLogFile;
        this.exitCode = 0;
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
     * Minimal constructor: whole tree, no filters, backups, staging or temp names, transfers
     * logged, only files newer than the remote copy sent.
     */
    public SFtpPutDirTree_jscape(FileTransfer fileTransfer, String localDir, String remoteDir) {
        this.fileTransfer = fileTransfer;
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
        this.maintainTimestamp = "false";
        this.taskLog = false;
        this.taskLogFile = null;
        this.exitCode = 0;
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
     * <i>startFileWalker</i> Walk the local directory and upload each file
     * found.
     */
    public void startFileWalker() {

        // find all the files in the source folder and its sub-folders
        try {

            // A new walker is created on each call, so stopWalking in update always targets the
            // current walk.
            fw = new FileWalker();
            fw.addObserver(this);
            fw.walk(new File(localDir), new File(localDir), includeSubdirs);
        } catch (Exception e) {
            // Failures while walking are logged and swallowed; the counters keep whatever the
            // files handled before the failure added.
            Log.debug(e);
            String error = e.getLocalizedMessage();

            Log.log(Log.out, error);
        }

    }

    /**
     * Called by the file walker for each file found; uploads the file into the
     * matching remote directory.
     */
    @Override
    @SuppressWarnings( { "boxing", "static-access" })
    public void update(Observable o, Object arg) {
        try {
            // Checked once per notification, so a stop takes effect between files, never in the
            // middle of an upload.
            if (taskStopper != null) {
                if (taskStopper.checkPoint() == taskStopper.SHOULD_STOP) {
                    // task should be stopped
                    fw.stopWalking();
                    // Marks the stop as done so the stopper's owner can tell the task ended early.
                    taskStopper.setTaskStopped(true);
                    return;
                }
            }

            // double check that we are still connected
            try {
                // Checked for every file, so a dropped connection ends the walk instead of failing
                // each remaining file in turn.
                if (fileTransfer == null || !fileTransfer.isConnected()) {
                    fw.stopWalking();
                    outputData("Connection closed. Stopping task");
                    return;
                }
            } catch (Exception e) {
                // An exception from isConnected is treated like a closed connection.
                outputData("Connection closed. Stopping task");
                fw.stopWalking();
                return;
            }

            File f = (File) arg;
            // Non-files, such as directories, return here before totalFiles is counted.
            if (!f.isFile()) {
                // we are only interested in files
                return;
            }

            totalFiles++;

            // Starts true; a failed temp rename, local backup, remote backup or staging step
            // clears it so the source is kept.
            boolean deleteThisSourceFile = true;

            File parent = f.getParentFile();
            // A file with no parent is counted in totalFiles but in no later counter.
            if (parent == null) {
                return;
            }

            // check the folder is acceptable before going any further
            if (!FilenameFilter.accept(parent.getPath(), folderFilter)) {
                return;
            }

            // Files rejected by the folder filter remain counted only in totalFiles.
            passFolderFilter++;

            if (!FilenameFilter.accept(f.getName(), fileFilter)) {

                return;
            }
            passName++;

            String localPath = f.getPath();
            String localFilename = f.getName();

            String remoteFilename = localFilename;

            // The rename pattern is applied with fileFilter as the match pattern, so the two
            // filters must describe the same names.
            if (renameFileFilter.length() > 0) {
                RenameCode renamer = new RenameCode();
                remoteFilename = renamer.getRenameFilename(localFilename, fileFilter, renameFileFilter);

            }

            // Backups start from the local name, so with "Main" or an unrecognised value they keep
            // the original name even when the remote name was renamed.
            String backupFilename = localFilename;

            if (appendToWhichFile.equals("Main")) {
                remoteFilename = AppendFilenameCode.appendToFilename(remoteFilename, appendToFilename);

            } else if (appendToWhichFile.equals("Backup")) {
                // "Backup" appends to the renamed remote name, so the backup gets rename plus
                // suffix while the upload keeps the plain renamed name.
                backupFilename = AppendFilenameCode.appendToFilename(remoteFilename, appendToFilename);

            } else if (appendToWhichFile.equals("Both")) {
                remoteFilename = AppendFilenameCode.appendToFilename(remoteFilename, appendToFilename);
                backupFilename = remoteFilename;
            }



            // Flat default used when subdirectories are not included.
            String remotePath = remoteDir + "/" + remoteFilename;
            String targetDir = remoteDir;

            if (includeSubdirs) {
                String parentDir = f.getParent();
                // remove the base of the directory to leave the new directory
                // to make
                // in the target directory
                int len = localDir.length();
                int len1 = parentDir.length();
                String relDir = "";
                // When the parent is localDir itself the lengths are equal and relDir stays "", so
                // the file goes straight into remoteDir.
                if (len > -1 && len < len1) {
                    relDir = parentDir.substring(len);
                }
                relDir = UtilityMethods.replaceString(relDir, File.separator, "/");
                targetDir = remoteDir + relDir;
                remotePath = targetDir + "/" + remoteFilename;

                // parse up the string make the needed directories
                // remove the last separator

                String tempDir = remoteDir;

                try {
                    // Runs for every file; a genuine failure to create the directory only shows up
                    // later as an upload failure.
                    fileTransfer.makeDir(tempDir);
                } catch (Exception e) {
                    // directory may already exist
                }

                if (tempDir.endsWith("/")) {
                    tempDir = tempDir.substring(0, tempDir.length() - 1);
                }

                // Levels are created parent first, e.g. relDir "/a/b" under "/up" makes "/up/a"
                // then "/up/a/b"; the empty token before the leading slash is skipped.
                ArrayList<?> dirs = UtilityMethods.getTokens(relDir, "/");

                for (int i = 0; i < dirs.size(); i++) {
                    if (dirs.get(i).equals("")) {
                        continue;
                    }

                    tempDir = tempDir + "/" + dirs.get(i);

                    tempDir = UtilityMethods.replaceString(tempDir, "//", "/");

                    try {
                        fileTransfer.makeDir(tempDir);
                    } catch (Exception e) {
                        // directory may already exist
                    }

                }
            }

            // Collapses doubled separators from joining, e.g. remoteDir "/up/" gives "/up//x.txt",
            // which becomes "/up/x.txt".
            remotePath = UtilityMethods.replaceString(remotePath, "//", "/");

            // The local modification time drives the date filter, both newness checks, the log
            // lines and the timestamp reset.
            Date modified = new Date();

            modified.setTime(f.lastModified());

            DateFormat df = DateFormat.getDateTimeInstance();

            // The date filter runs after the remote directories are made, so rejected files can
            // still leave empty remote directories.
            if (dateBased) {
                if (!SFtpUtilities_jscape.daysVerify(modified, dateValue, comparisonType, periodType)) {
                    return;
                }
            }

            passDate++;

            // skip the file unless it is new compared to the remote copy
            if (transferNew) {
                // The check uses the final remote path, not the temporary name.
                if (!SFtpUtilities_jscape.newRemFile(fileTransfer, modified, remotePath, offset, taskLogFile)) {
                    outputData(remotePath + Messages.getString("FtpGetDirTree.newFileExistMsg"));
                    return;

                }

            }

            // make sure it is a new file in the log

            if (taskLogFile != null && transferNewLog) {

                // Keyed by the local path in the log named after the task log file.
                boolean newFile = new FtpLogger(taskLogFile.getName()).sourceModified(localPath, modified);

                if (!newFile) {

                    outputData(localPath + Messages.getString("FtpPutDirTree.locFileNotModMsg") + df.format(modified));

                    return;

                } else {
                    outputData(localPath + Messages.getString("FtpPutDirTree.locFileModMsg") + df.format(modified));

                }

            }

            passNew++;

            // Use a temporary file when transferring
            String origName = "";
            if (tempFile) {
                // set the remoteFilename to the temporary filename
                origName = remoteFilename;
                remoteFilename += tempExt;
            }

            // set the transfer mode to what was choosen
            if (FtpTask.AUTO_MODE.equals(transferMode)) {
                fileTransfer.setAuto(true);
            } 

            try {
                // Setting the current remote directory lets upload, chmod, rename, delete and
                // timestamp calls use bare file names.
                fileTransfer.setDir(targetDir);

                fileTransfer.setLocalDir(parent);

                fileTransfer.upload(localFilename, remoteFilename);

                // With tempFile set, permissions go on the temporary name before the rename; a
                // failure is only logged and blocks nothing.
                if (chmod > 0) {
                    try {

                        Sftp sftp = (Sftp) fileTransfer.getImplementation();
                        sftp.setFilePermissions(remoteFilename, chmod);

                    } catch (Exception e) {

                        outputData("Failed to reset permission for: " + remoteFilename);

                    }
                }

                outputData("File uploaded: " + parent.getAbsolutePath() + File.separator + localFilename
                        + " , to: " + targetDir + "/" + remoteFilename);

            } catch (FileTransferException fte) {
                outputData(fte.getMessage());

                outputData("Failed to upload: " + parent.getAbsolutePath() + File.separator + localFilename + " , to: "
                        + targetDir + "/" + remoteFilename);

                failXfers++;

                if (failedFilenames.length() == 0) {
                    failedFilenames.append("#" + localFilename);

                } else {
                    failedFilenames.append("^#" + localFilename);
                }

                return;
            }

            if (tempFile) {
                // rename the temporary file back to its original name before
                // continuing
                try {
                    // Any existing file with the final name is removed first so the rename has a
                    // free target; a failed delete is ignored.
                    fileTransfer.deleteFile(origName);
                } catch (FileTransferException fte) {

                }
                try {
                    fileTransfer.renameFile(remoteFilename, origName);

                    outputData(Messages.getString("FtpGetDirTree.renamedMsg") + remoteFilename
                            + Messages.getString("FtpGetDirTree.toMsg") + origName);

                    remoteFilename = origName;
                } catch (FileTransferException fte) {

                    outputData(fte.getMessage());
                    outputData(Messages.getString("FtpGetDirTree.failRenErrMsg") + remoteFilename
                            + Messages.getString("FtpGetDirTree.toMsg") + origName);

                    // The file stays under its temporary name, yet it is still counted in
                    // filesXfered below.
                    deleteThisSourceFile = false;

                    tempFailRename++;
                }

                // Reset either way, so the CSV row, timestamp and staging use the final name even
                // after a failed rename.
                remoteFilename = origName;
            }

            filesXfered++;

            // filesXfered values 1 through 100 are recorded; later uploads are counted but not
            // named.
            if (filesXfered < 101) {

                if (filenames100.length() == 0) {
                    filenames100.append("#" + localFilename);
                } else {
                    filenames100.append("^#" + localFilename);
                }
            }

            // write out the scratch log
            if (taskLogFile != null) {
                // One row per uploaded file goes to "ARRAY--<task log name>--TransferredFiles" in
                // the variables folder.
                CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--"
                        + taskLogFile.getName() + "--" + "TransferredFiles"));

                String[] fields = { localFilename, localPath, remoteFilename, remotePath };
                csv.AddRow(fields);
            }

            // log the transfer in the task's ftp log

            if (taskLogFile != null && logTransfer) {
                // Fields separated by "|*|": direction, local path, remote path, modified time,
                // upload time and byte size; this local line hides the field of the same name.
                String line = "Put" + "|*|" + localPath
                        + "|*|" + remotePath
                        + "|*|" + df.format(modified)
                        + "|*|" + df.format(new Date())
                        + "|*|" + new Long(f.length()).toString();
                new FtpLogger(taskLogFile.getName()).appendFtpLog(line);
            }

            if (maintainTimestamp.equals("true")) {
                try {
                    // Applied to the bare name in the current directory, targetDir; a failure is
                    // only logged and does not keep the source.
                    fileTransfer.setFileTimestamp(remoteFilename, modified);
                    outputData(Messages.getString("SFtpPutDirTree.resetTimestampMsg") + remotePath
                            + Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
                } catch (FileTransferException fte) {
                    outputData(Messages.getString("SFtpPutDirTree.failResetTimestampMsg") + remotePath
                            + Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
                    outputData("Reason: " + fte.getMessage());

                }
            }

            // Caution: the below methods may set deleteThisSourceFile to false
            // There are 2 options involved here:
            // 1. To backup the local file
            // 2. To backup the remote file

            // do the local backup here
            if (backupLocal) {
                String backupPath = locBackDir + File.separator + backupFilename;

                // Copies the local file; the copy's result alone decides success here.
                boolean success = new CopyFile().copyFile(localPath, backupPath, taskLogFile);

                if (success) {

                    outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg") + backupPath);
                    locBackup++;

                } else {

                    outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg") + " to: " + backupPath);

                    deleteThisSourceFile = false;

                    locFailBackup++;

                    if (failedLocalBackupFilenames.length() == 0) {
                        failedLocalBackupFilenames.append("#" + localFilename);
                    } else {
                        failedLocalBackupFilenames.append("^#" + localFilename);
                    }
                }
            }

            if (backupRemote) {

                try {
                    // The file is uploaded a second time from the local copy, and the session's
                    // current remote directory stays at remBackDir until the next file's setDir.
                    fileTransfer.setLocalDir(parent);
                    fileTransfer.setDir(remBackDir);
                    fileTransfer.upload(localFilename, backupFilename);

                    remBackup++;
                    outputData("File remotely backed up to: " + remBackDir + "/" + backupFilename);

                    if (chmod > 0) {
                        try {

                            Sftp sftp = (Sftp) fileTransfer.getImplementation();
                            // Relative to remBackDir, which is now the current directory.
                            sftp.setFilePermissions(backupFilename, chmod);

                        } catch (Exception e) {

                            outputData("Failed to reset permission for: " + backupFilename);

                        }
                    }

                } catch (FileTransferException fte) {
                    outputData(fte.getMessage());

                    outputData("Failed to remotely backup to: " + remBackDir + "/" + backupFilename);

                    Log.debug(fte);

                    remFailBackup++;

                    deleteThisSourceFile = false;

                    if (failedRemoteBackupFilenames.length() == 0) {
                        failedRemoteBackupFilenames.append("#" + localFilename);
                    } else {
                        failedRemoteBackupFilenames.append("^#" + localFilename);
                    }
                }

            }

            // if we are using a staging directory, then move the file
            if (useStaging) {

                // Staging is flat: a file from subdirectory "a/b" lands directly in stagingDir;
                // any existing copy there is deleted first.
                String stagingPath = stagingDir + "/" + remoteFilename;

                try {
                    fileTransfer.deleteFile(stagingPath);
                } catch (Exception e) {
                }

                try {
                    // Moves the file already uploaded at remotePath, so no second upload is
                    // needed.
                    fileTransfer.renameFile(remotePath, stagingPath);
                    outputData(Messages.getString("FtpPutDirTree.stagingMsg") + stagingPath);

                    staged++;

                } catch (FileTransferException fte) {
                    outputData(fte.getMessage());
                    outputData(Messages.getString("FtpPutDirTree.stagingFailMsg") + stagingPath);

                    deleteThisSourceFile = false;

                    stagedFail++;

                    if (failedStagingFilenames.length() == 0) {
                        failedStagingFilenames.append("#" + localFilename);
                    } else {
                        failedStagingFilenames.append("^#" + localFilename);
                    }

                    Log.debug(fte);
                }

            }

            // Only failures that cleared deleteThisSourceFile keep the source; chmod or timestamp
            // failures do not.
            if (delSource && deleteThisSourceFile) {
                boolean res = f.delete();
                if (res) {// source deleted

                    outputData(Messages.getString("FtpPutDirTree.locFileDelMsg") + localPath);
                    sourceDeleted++;

                } else {// unable to delete file
                    outputData(Messages.getString("FtpTask.failDelMsg") + localPath);

                    sourceFailDeleted++;

                    if (failedDeleteSourceFilenames.length() == 0) {
                        failedDeleteSourceFilenames.append("#" + localFilename);
                    } else {
                        failedDeleteSourceFilenames.append("^#" + localFilename);
                    }
                }

            }

        } catch (Exception e) {
            // Any other exception ends only this file; the walk goes on with the next one, and its
            // counters stop where it failed.
            Log.debug(e);
            String error = e.getLocalizedMessage();

            Log.log(Log.out, error);
        }
    }

    /**
     * <i>outputData </i> Write a message to the task log, or to the main log
     * when there is no task log.
     * <p>
     * 
     * @param out
     *            The string to output
     */
    public void outputData(String out) {

        // Logging failures are swallowed so a message can never abort a transfer.
        try {
            if (taskLogFile != null) {

                Log.log(taskLogFile, out);

            } else {
                Log.log(Log.out, out);
            }
        } catch (Exception e) {
            Log.debug(e);

        }
    }

    /**
     * <i>getTransferMode </i> Get the transfer mode
     * <p>
     * 
     * @return String current transferMode
     */
    public final String getTransferMode() {
        return transferMode;
    }

    /**
     * <i>setTransferMode</i> Set the transferMode.
     * <p>
     * 
     * @param transferMode
     *            the new transferMode to set.
     */
    public final void setTransferMode(String transferMode) {
        // Read for every file, so changing it during a walk affects the files that follow.
        this.transferMode = transferMode;
    }

    /**
     * <i>setFolderFilter</i> set the folder filter.
     * <p>
     * 
     * @param folderFilter
     */
    public void setFolderFilter(String folderFilter) {
        this.folderFilter = folderFilter;
    }

    /**
     * <i>setRenameFileFilter</i> set the rename file filter.
     * <p>
     * 
     * @param renameFileFilter
     */
    public void setRenameFileFilter(String renameFileFilter) {
        this.renameFileFilter = renameFileFilter;
    }

    /**
     * <i>setTaskStopper</i> Set the task stopper object.
     * <p>
     * 
     * @param taskStopper
     */
    public void setTaskStopper(TaskStopper taskStopper) {
        this.taskStopper = taskStopper;
    }

    /**
     * <i>setChmod</i> Set the chmod.
     * <p>
     * 
     * @param chmod
     *            the new chmod to set.
     */
    public void setChmod(final int chmod) {
        // Values of zero or below turn permission setting off.
        this.chmod = chmod;
    }

    /**
     * <i>setIncludeSubdirs</i> Set the include sub-directories flag.
     * <p>
     * 
     * @param includeSubdirs
     */
    public void setIncludeSubdirs(final boolean includeSubdirs) {
        // Read when the walk starts and again for every file.
        this.includeSubdirs = includeSubdirs;
    }

    /**
     * <i>setFileTransfer</i> Set the fileTransfer instance.
     * <p>
     * 
     * @param fileTransfer
     *            the new fileTransfer to set.
     */
    public void setFileTransfer(FileTransfer fileTransfer) {
        this.fileTransfer = fileTransfer;
    }

    /**
     * <i>setFileFilter</i> Set the file filter.
     * <p>
     * 
     * @param fileFilter
     */
    public void setFileFilter(final String fileFilter) {
        this.fileFilter = fileFilter;
    }

    /**
     * <i>setAppendToWhichFile</i> set which file to append to.
     * <p>
     * 
     * @param appendToWhichFile
     */
    public void setAppendToWhichFile(String appendToWhichFile) {
        // Only "Main", "Backup" and "Both" are recognised; the default is "Both".
        this.appendToWhichFile = appendToWhichFile;
    }

}
