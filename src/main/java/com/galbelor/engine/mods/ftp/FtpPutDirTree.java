package com.galbelor.engine.mods.ftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyDirTree;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.ftp.commons.FtpLogger;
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

/**
 * FtpPutDirTree.java
 * <P>
 * This class walks a directory and its sub-directories and performs a "put" (file
 * transfer from local to remote) on all files it finds that match the
 * folder, filename and date criteria.
 * <P>
 * The folderFilter decides which folders are accepted, and for files in an
 * accepted folder the other logic is applied.  The other logic includes pre-checks
 * (such as file date) that determine if this file needs to be transferred and post
 * processes (such as renaming the file) that must be applied.  After checking it
 * will transfer the file (when it is permitted).
 * <P>
 */
public class FtpPutDirTree implements Observer
{
    /**
     * Option fields come from the full constructor or the setters. maintainTimestamp and
     * resetTimestamp are strings that only act when they equal "true", and transferMode has no
     * default, so it must be set before the first file arrives.
     */
    String localDir, remoteDir, locBackDir, remBackDir, stagingDir,
           comparisonType, periodType, permissions, listStyle,
           maintainTimestamp, resetTimestamp, fileFilter, renameFileFilter,
           folderFilter, appendToFilename, dateValue, tempExt, transferMode;
    boolean subDirs, backupLocal, backupRemote, useStaging, dateBased, tempFile,
            logTransfer, delSource, transferNew, taskLog, updateStatus, transferNewLog;
    FTPClient ftp;
    File taskLogFile;
    FTPFile[] cacheDirListing;
    /**
     * cacheDirName starts as a name that no real directory should match, so a first comparison
     * against it cannot hit a stale cache.
     */
    String cacheDirName = "initialInvalidDirectoryName", line = Paths.line;
    /**
     * Counters build up across every update call for one walk and are never reset here. A caller
     * reusing an instance must reset them itself, as setPassDate, setLocBackup and
     * setLocFailBackup allow.
     */
    int exitCode, totalFiles, passName, passFolderFilter = 0, passDate, passNew,
        filesXfered, failXfers, offset, locBackup, locFailBackup, remBackup,
        remFailBackup, staged, stagedFail, sourceDeleted, sourceFailDeleted,
        tempFailRename;

    // these strings keep track of all the files that were problematic
    // used to provides a common, simple summary
    StringBuffer failedFilenames = new StringBuffer();
    /**
     * Each failure list joins names as "#name" for the first entry and "^#name" after that. For
     * example, two failures give "#a.txt^#b.txt".
     */
    StringBuffer failedLocalBackupFilenames = new StringBuffer();
    StringBuffer failedRemoteBackupFilenames = new StringBuffer();
    StringBuffer failedDeleteSourceFilenames = new StringBuffer();
    StringBuffer failedStagingFilenames = new StringBuffer();

    /**
     * Creates a new instance of FtpPutDirTree
     * @param ftp the authenticated client connection
     * @param localDir the local directory to transfer
     * @param remoteDir the remote directory to send files to
     * @param fileFilter the filename filter(s) that identifies what files can be sent
     * @param appendToFilename text used to modify the resulting remote filename
     * @param subDirs if sub-directories should be included
     * @param backupLocal if a local backup should be saved
     * @param locBackDir the local backup directory location
     * @param backupRemote if a remote backup should be saved
     * @param remBackDir the remote backup directory location
     * @param useStaging if a staging location should be used
     * @param stagingDir the remote staging directory
     * @param tempFile if a temporary remote file should be sent
     * @param tempExt the temporary remote extension to use
     * @param dateBased if this should use date based filtering on files
     * @param comparisonType the filtering rule to use
     * @param dateValue the value (in periodType) for the dateComparison
     * @param periodType the measure of time used for the date comparison
     * @param logTransfer if logging should be created for transfers
     * @param delSource if the source file should be deleted after a successful
     * transfer
     * @param transferNew if only new files should be transferred
     * @param offset the offset to apply when comparing remote datestamps
     * @param transferNewLog if transfer history should be retrieved from the task
     * log to check timestamps
     * @param listStyle the directory listing style used
     * @param maintainTimestamp if the source timestamp should be used for destinations
     * @param resetTimestamp if the source timestamp should be updated if the
     * transfer was successful
     * @param permissions the NEW remote file permissions
     * @param taskLog if a task log should be kept
     * @param taskLogFile the task log output file
     */
    FtpPutDirTree(FTPClient ftp, String localDir, String remoteDir,
                  String fileFilter, String appendToFilename,
                  boolean subDirs, boolean backupLocal, String locBackDir,
                  boolean backupRemote, String remBackDir, boolean useStaging,
                  String stagingDir, boolean tempFile, String tempExt,
                  boolean dateBased, String comparisonType, String dateValue,
                  String periodType, boolean logTransfer, boolean delSource,
                  boolean transferNew, int offset, boolean transferNewLog,
                  String listStyle, String maintainTimestamp,
                  String resetTimestamp, String permissions,
                  boolean taskLog, File taskLogFile)
    {
        // This constructor takes every option directly, but transferMode is not among them, so
        // setTransferMode must still be called before the walk starts.
        this.ftp = ftp;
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
        this.listStyle = listStyle;
        this.maintainTimestamp = maintainTimestamp;
        this.resetTimestamp = resetTimestamp;
        this.permissions = permissions;
        this.taskLog = taskLog;
        this.taskLogFile = taskLogFile;
        this.exitCode = 0;
        this.updateStatus = false;
        this.folderFilter = "";
        this.renameFileFilter = "";
        this.passNew = this.passName = this.passDate = 0;
        this.filesXfered = this.totalFiles = 0;
    }

    /**
     * Constructor with default settings; the remaining options are set
     * through the setters.
     * @param ftp the authenticated client connection
     * @param localDir the local directory to transfer
     * @param remoteDir the remote directory to send files to
     * @param updateStatus if processing info and the source/destination should be
     * sent to the status bar
     * @param listStyle the directory listing style used
     */
    public FtpPutDirTree(FTPClient ftp, String localDir, String remoteDir,
                         boolean updateStatus, String listStyle)
    {
        // These defaults send every file with subDirs on and transferNew on, so files already
        // current remotely are skipped. No backup, staging, temp name or source delete is applied.
        this.ftp = ftp;
        this.localDir = localDir;
        this.remoteDir = remoteDir;
        this.fileFilter = "";
        this.appendToFilename = "";
        this.subDirs = true;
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
        this.transferNewLog = false;
        this.updateStatus = updateStatus;
        this.listStyle = listStyle;
        this.maintainTimestamp = "false";
        this.resetTimestamp = "false";
        this.permissions = "";
        this.taskLog = false;
        this.taskLogFile = null;
        this.exitCode = 0;
        this.folderFilter = "";
        this.renameFileFilter = "";
    }

    /**
     * This method starts the file search that feeds all matching files into the
     * update method for processing;
     */
    public void startFileWalker()
    {
        try
        {
            // start the file walk
            FileWalker fw = new FileWalker();
            fw.addObserver(this);
            // The walk calls update once for each entry it reports. This instance must already be
            // fully configured here, because options are read inside update for each file.
            fw.walk(new File(localDir), new File(localDir), subDirs);
        }
        catch (Exception e)
        {
            Log.debug(e);
            String error = e.getLocalizedMessage();
            Log.log(Log.out, error);
        }
    }

    /**
     * This method is automatically called by the Observable when a file (Object)
     * has been found (note that this class has been added as an Observer).
     * <P>
     * This method checks the filename against the criteria specified and if it
     * qualifies a transfer is called and afterwards any special handling is done.
     * @param o the FileWalker object calling the Observer (this)
     * @param arg the match file that should be processed.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        File f = (File)arg;
        try
        {
            // Only regular files are processed, and totalFiles counts files before any filter is
            // applied.
            if (!f.isFile()) return;
            totalFiles ++;
            // add a filter check to the parent folder because Walk
            // adds the files then calls this method
            File parent = f.getParentFile();
            // The folder filter is matched against the full parent path, not only the folder's
            // last name. A file with no parent skips the folder check.
            if ((parent != null) &&
                (!FilenameFilter.accept(parent.getPath(), folderFilter))) return;
            passFolderFilter++;
            
            if (!FilenameFilter.accept(f.getName(), fileFilter)) return;
            passName++;
            String localPath = f.getPath();
            String fileName = f.getName();
            // NOTE that the fileName is only changed if renameFileFilter
            // actually exists.  otherwise there is no renaming done (this is
            // very important).
            if (renameFileFilter.length() > 0)
                fileName = new RenameCode().getRenameFilename(
                    fileName, fileFilter, renameFileFilter);
             // This runs after the optional rename, so the appended text applies to the renamed
             // name. The result is used for the remote name, backups, staging and failure lists.
             fileName = AppendFilenameCode.appendToFilename(fileName,
                                                            appendToFilename);
            String remotePath = new StringBuffer(String.valueOf(remoteDir)).append("/").append(fileName).toString();
            String targetDir = remoteDir;
            // In names-only listing mode the remote path is the bare file name, relative to the
            // server's current directory. With subDirs on, it is rebuilt below from targetDir
            // anyway.
            if (listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING))
            {
                outputData(new StringBuffer(String.valueOf(Messages.getString("FtpGetDirTree.nameOnlyModeMsg"))).append(fileName).toString());
                remotePath = fileName;
            }
            if (subDirs)
            {
                String parentDir = f.getParent();
                // relDir is the part of the parent path after localDir. For example, localDir
                // "C:\in" and parent "C:\in\a\b" give "\a\b", which becomes "/a/b". When the
                // parent is localDir itself, relDir stays empty.
                int len = localDir.length();
                int len1 = parentDir.length();
                String relDir = "";
                if ((len > -1) && (len < len1))
                    relDir = parentDir.substring(len);
                relDir = UtilityMethods.replaceString(
                    relDir, File.separator, "/");
                targetDir = new StringBuffer(String.valueOf(remoteDir)).append(relDir).toString();
                remotePath = new StringBuffer(String.valueOf(targetDir)).append("/").append(fileName).toString();
                 {
                    // build the full remote dir one level at a time,
                    // creating each directory on the way
                    String tempDir = remoteDir;
                    // makeDirectory is called for every file at every level, and its result is
                    // ignored, so directories that already exist do no harm. Each parent is
                    // created before its child.
                    ftp.makeDirectory(tempDir);
                    if (tempDir.endsWith("/"))
                        tempDir = tempDir.substring(
                            0, tempDir.length() - 1);
                    ArrayList dirs = UtilityMethods.getTokens(relDir, "/");
                    for (int i = 0; i < dirs.size(); i++)
                    {
                        // Empty tokens are skipped so that doubled or leading separators do not
                        // produce an empty path segment.
                        if (!dirs.get(i).equals(""))
                        {
                            tempDir = new StringBuffer(String.valueOf(tempDir)).append("/").append(dirs.get(i)).toString();
                            tempDir = UtilityMethods.replaceString(
                                tempDir, "//", "/");
                            ftp.makeDirectory(tempDir);
                        }
                    }
                }
            }
            // Joining remoteDir with "/" can double the slash when remoteDir already ends in "/".
            // This collapses "//" to one slash.
            remotePath = UtilityMethods.replaceString(
                remotePath, "//", "/");

            // check to see if the file matches the date criteria
            Date modified = new java.util.Date();
            modified.setTime(f.lastModified());
            // if the date is being used, abort unless it passes
            if (dateBased)
            {
                // The date check uses the local modification time. A file that fails it still
                // counts in passName, but not in passDate.
                if (!new FtpUtilities().daysVerify(
                    modified, dateValue, comparisonType, periodType))
                    return;
            }
            passDate ++;

            // check if the remote file is already up to date, if so and the
            // option is set then return.
            // this check is skipped when the names-only listing is used
            if (!listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING) &&
                (transferNew))
            {
                // The remote-currency check needs a parsed listing, so it cannot run in names-only
                // mode. offset adjusts for the server clock when comparing.
                if (!new FtpUtilities().newRemFile(
                    ftp, modified, targetDir, remotePath, listStyle, offset,
                    taskLogFile))
                {
                    outputData(new StringBuffer(String.valueOf(remotePath)).append(Messages.getString("FtpGetDirTree.newFileExistMsg")).toString());
                    return;
                }
            }

            // if a task log file was passed use it for tracking changes
            if ((taskLogFile != null) && transferNewLog)
            {
                // The log-based check compares against the last logged transfer of this local
                // path. It applies even when transferNew is off.
                if (!new FtpLogger(taskLogFile.getName()).sourceModified(
                    localPath, modified))
                {
                    outputData(new StringBuffer(String.valueOf(localPath)).append(Messages.getString("FtpPutDirTree.locFileNotModMsg")).toString());
                    return;
                }
            }
            passNew ++;

            // check for temp file use
            String origPath = "";
            boolean deleteSource = delSource;
            if (tempFile)
            {
                origPath = remotePath;
                // The upload goes to remotePath plus tempExt. After a good transfer, the original
                // name is deleted and the temp file is renamed over it.
                remotePath = new StringBuffer(String.valueOf(remotePath)).append(tempExt).toString();
            }

            // handle the auto mode, if it is used
            if (transferMode.equals(FtpTask.AUTO_MODE))
            {
                 // In auto mode the file type is chosen per file from its name, before each put.
                 // The setting persists on the client for later files.
                 ftp.setFileType(
                    FtpUtilities.getAutoTransferMode(fileName));
            }

            boolean goodTransfer = new FtpUtilities().putFile(
                ftp, localPath, remotePath, updateStatus, f.length(), taskLogFile);
            // A failed transfer stops all post-processing for this file, so there is no backup,
            // staging or delete.
            if (!goodTransfer)
            {
                failXfers ++;
                if (failedFilenames.length() == 0)
                    failedFilenames.append(
                        new StringBuffer("#").append(fileName).toString());
                else
                    failedFilenames.append(
                        new StringBuffer("^#").append(fileName).toString());
                return;
            }
            // rename the temp file back if used
            if (tempFile)
            {
                // first delete the original name
                ftp.deleteFile(origPath);
                // then rename the temp
                if (ftp.rename(
                    remotePath, origPath))
                {
                    outputData(new StringBuffer(String.valueOf(Messages.getString("FtpGetDirTree.renamedMsg"))).append(remotePath).append(Messages.getString("FtpGetDirTree.toMsg")).append(origPath).toString());
                    remotePath = origPath;
                }
                else
                {
                    outputData(new StringBuffer(String.valueOf(Messages.getString("FtpGetDirTree.failRenErrMsg"))).append(remotePath).append(Messages.getString("FtpGetDirTree.toMsg")).append(origPath).toString());
                    outputData(ftp.getReplyString());
                    // if the temp file couldn't be renamed, keep the source
                    deleteSource = false;
                    tempFailRename ++;
                }
            }
            // A transfer counts here even if the temp rename failed. In that case remotePath still
            // names the temp file, and MFMT, CHMOD, the log and staging all use that temp name.
            filesXfered++;

            // only apply the maintain-timestamp to a successful transfer
            if (maintainTimestamp.equals("true"))
            {
                // call MFMT to change the remote file timestamp to match the source
                String mfmtTime = getMfmtTime(modified);
                // MFMT receives the local modification time, formatted by getMfmtTime in UTC.
                ftp.sendCommand(new StringBuffer("MFMT ").append(mfmtTime).append(" ").append(remotePath).toString());
                outputData(ftp.getReplyString());
            }

            // if the "reset-timestamp" option is used, grab the timestamp from
            // the file, and set the local file's timestamp to the same
            if (resetTimestamp.equals("true"))
            {
                try
                {
                    // get the resulting timestamp from the server associated
                    // with the file
                    FTPFile ftpFile = getFtpFile(targetDir, fileName);
                    modified = ftpFile.getTimestamp().getTime();
                    DateFormat df = DateFormat.getDateTimeInstance();
                    // set the localfile to match, use 'f'
                    if (f.setLastModified(modified.getTime()))
                        outputData(new StringBuffer(String.valueOf(Messages.getString("FtpPutDirTree.resetLocTimestampMsg"))).append(localPath).append(" : ").append(df.format(modified)).toString());
                    else
                        outputData(new StringBuffer(String.valueOf(Messages.getString("FtpPutDirTree.failResetLocTimestampMsg"))).append(localPath).toString());
                }
                catch (Exception e)
                {
                    outputData(new StringBuffer(String.valueOf(Messages.getString("FtpPutDirTree.failRemTimestampMsg"))).append(fileName).toString());
                    Log.debug(e);
                }
            }

            // send the CHMOD Site command now if used
            // NOTE that it is assumed that the server is a Unix connection
            if (permissions.length() == 3)
            {
                String command =
                    new StringBuffer("SITE CHMOD ").append(permissions).append(" ").append(remotePath).toString();
                outputData(new StringBuffer(String.valueOf(Messages.getString("FtpPutDirTree.sendSiteCommMsg"))).append(command).toString());
                ftp.sendCommand(command);
                outputData(new StringBuffer(String.valueOf(Messages.getString("FtpPutDirTree.commRepMsg"))).append(ftp.getReplyString()).toString());
            }
            // if logging is turned on for this then include it
            if ((taskLogFile != null) && (logTransfer))
            {
                DateFormat df = DateFormat.getDateTimeInstance();
                // Log fields are joined by "|*|": Put, local path, remote path, source modified
                // time, transfer time and size. modified may already be the server timestamp if
                // resetTimestamp ran.
                String line = new StringBuffer("Put").append(
                    "|*|").append(localPath
                    ).append("|*|").append(remotePath
                    ).append("|*|").append(df.format(modified)
                    ).append("|*|").append(df.format(new Date())
                    ).append("|*|").append(new Long(f.length()).toString()).toString();
                new FtpLogger(taskLogFile.getName()).appendFtpLog(line);
            }
            // this block handles local backup after a good upload
            if (backupLocal)
            {
                String backupPath = new StringBuffer(String.valueOf(locBackDir)).append(
                    File.separator).append(fileName).toString();
                // The local backup copies into locBackDir flat, using the final remote name. Files
                // with the same name from different subfolders overwrite each other.
                if (new CopyFile().copyFile(localPath, backupPath))
                {
                    outputData(new StringBuffer(String.valueOf(Messages.getString("FtpGetDirTree.locFileBackupMsg"))).append(backupPath).toString());
                    locBackup++;
                }
                else
                {
                    outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg"));
                    // if the local backup failed, dont delete the source
                    deleteSource = false;
                    locFailBackup++;
                    if (failedLocalBackupFilenames.length() == 0)
                        failedLocalBackupFilenames.append(
                            new StringBuffer("#").append(fileName).toString());
                    else
                        failedLocalBackupFilenames.append(
                            new StringBuffer("^#").append(fileName).toString());
                }
            }
            // this block handles remote backup after a good upload
            if (backupRemote)
            {
                String backupPath = new StringBuffer(String.valueOf(remBackDir)).append("/").append(fileName).toString();
                // The remote backup is a second upload from the local file, not a server-side
                // copy. Its result reuses goodTransfer.
                goodTransfer = new FtpUtilities().putFile(
                    ftp, localPath, backupPath, false, f.length(), taskLogFile);
                if (goodTransfer)
                    remBackup++;
                else
                {
                    remFailBackup++;
                    // if the remote backup failed, dont delete the local file
                    deleteSource = false;
                    if (failedRemoteBackupFilenames.length() == 0)
                        failedRemoteBackupFilenames.append(
                            new StringBuffer("#").append(fileName).toString());
                    else
                        failedRemoteBackupFilenames.append(
                            new StringBuffer("^#").append(fileName).toString());
                }
            }
            // this block handles staging after a good upload
            if (useStaging)
            {
                String stagingPath =
                    new StringBuffer(String.valueOf(stagingDir)).append("/").append(fileName).toString();
                // rename the transferred file with the path to Staging dir
                // filename is the same
                goodTransfer = ftp.rename(remotePath, stagingPath);
                if (goodTransfer)
                {
                    outputData(new StringBuffer(String.valueOf(Messages.getString("FtpPutDirTree.stagingMsg"))).append(stagingPath).toString());
                    staged++;
                }
                else
                {
                    outputData(new StringBuffer(String.valueOf(Messages.getString("FtpPutDirTree.stagingFailMsg"))).append(stagingPath).toString());
                    // if it didn't stage properly, dont delete
                    deleteSource = false;
                    stagedFail++;
                    if (failedStagingFilenames.length() == 0)
                        failedStagingFilenames.append(
                            new StringBuffer("#").append(fileName).toString());
                    else
                        failedStagingFilenames.append(
                            new StringBuffer("^#").append(fileName).toString());
                }
            }

            // this block handles deleting the source after the transfer
            if (deleteSource)
            {
                // Deletion happens only after every enabled post-step. Any earlier failure has
                // already cleared deleteSource.
                if (f.delete())
                {
                    outputData(new StringBuffer(String.valueOf(Messages.getString("FtpPutDirTree.locFileDelMsg"))).append(localPath).toString());
                    sourceDeleted++;
                }
                else
                {
                    outputData(new StringBuffer(String.valueOf(Messages.getString("FtpTask.failDelMsg"))).append(localPath).toString());
                    sourceFailDeleted++;
                    if (failedDeleteSourceFilenames.length() == 0)
                        failedDeleteSourceFilenames.append(
                            new StringBuffer("#").append(fileName).toString());
                    else
                        failedDeleteSourceFilenames.append(
                            new StringBuffer("^#").append(fileName).toString());
                }
            }
        }
        catch (Exception e)
        {
            // An exception here abandons only the current file. The walk goes on with the next
            // file, and counters already incremented stay as they are.
            Log.debug(e);
            String error = e.getLocalizedMessage();
            Log.log(Log.out, error);
        }
    }

    /**
     * This helper method formats the Date field to create a string for use with
     * the MFMT FTP message commands.  That is, it returns the String
     * representation yyyyMMddHHmmss for use with the MFMT command.
     */
    public String getMfmtTime(Date modified)
    {
        try
        {
            // The result uses UTC. For example, March 5 at
            // 9:07:03 UTC gives "20240305090703", with every field zero-padded to two digits.
            GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            cal.setTime(modified);
            String yyyy = Integer.toString(cal.get(Calendar.YEAR));
            // Calendar months are zero-based
            String MM = Integer.toString(cal.get(Calendar.MONTH) + 1);
            if (MM.length() == 1) MM = new StringBuffer("0").append(MM).toString();
            String dd = Integer.toString(cal.get(Calendar.DATE));
            if (dd.length() == 1) dd = new StringBuffer("0").append(dd).toString();
            String hh = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
            if (hh.length() == 1) hh = new StringBuffer("0").append(hh).toString();
            String mm = Integer.toString(cal.get(Calendar.MINUTE));
            if (mm.length() == 1) mm = new StringBuffer("0").append(mm).toString();
            String ss = Integer.toString(cal.get(Calendar.SECOND));
            if (ss.length() == 1) ss = new StringBuffer("0").append(ss).toString();
            return new StringBuffer(String.valueOf(yyyy)).append(MM).append(dd).append(hh).append(mm).append(ss).toString();
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
        // An empty string is returned only if formatting throws, which would leave MFMT with no
        // time value.
        return "";
    }

    /**
     * This helper method writes the data passed to logs.
     * <P>
     * It must be overridden if the subclass uses a different log.
     * @param out the String to write to the log
     */
    public void outputData(String out)
    {
        try
        {
            Log.log(Log.out, out);
            // Messages always go to the main log, and also to the task log when one is set.
            if (this.taskLogFile != null) Log.log(taskLogFile, out);
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * This helper method retrieves the remote file entry for a filename from
     * the listing of the given directory, or null if it is not found.
     * @param dir the directory associated to the filename
     * @param filename the remote name of the file associated
     */
    public FTPFile getFtpFile(String dir, String filename)
    {
        try
        {
            // get a full directory listing
            FTPFile[] dirContent =
                new FtpDirectoryListParser(ftp, dir, listStyle).getFileList();
            // Names must match exactly, including case. The first match in the listing wins.
            for (int i = 0; i < dirContent.length; i++)
            {
                //see if the one of the files being checked is the file
                if (dirContent[i].getName().equals(filename))
                    return dirContent[i];
            }
        }
        catch (Exception e)
        {
            Log.debug(e);
            String error = e.getLocalizedMessage();
            Log.log(Log.out, error);
            Log.log(taskLogFile, error);
        }
        Log.log(Log.out,
                new StringBuffer(String.valueOf(Messages.getString("FtpGetDirTree.noFileInfoMsg"))).append(filename).toString()
                );
        // null is returned both when the name is missing and when listing fails, so callers must
        // handle null.
        return null;
    }

    /**
     * This method sets the transfer mode
     * @param transferMode the transfer mode to use
     */
    public final void setTransferMode(String transferMode)
    {
        this.transferMode = transferMode;
    }

    /**
     * This method sets the append to filename
     * @param appendToFilename the append to filename method to use
     */
    public final void setAppendToFilename(String appendToFilename)
    {
        this.appendToFilename = appendToFilename;
    }

    /**
     * This method sets the backup local setting
     * @param backupLocal the backup local method to use
     */
    public final void setBackupLocal(boolean backupLocal)
    {
        this.backupLocal = backupLocal;
    }

    /**
     * This method sets the backup remote setting
     * @param backupRemote the backup remote method to use
     */
    public final void setBackupRemote(boolean backupRemote)
    {
        this.backupRemote = backupRemote;
    }

    /**
     * This method sets the comparison type
     * @param comparisonType the comparison type
     */
    public final void setComparisonType(String comparisonType)
    {
        this.comparisonType = comparisonType;
    }

    /**
     * This method sets the date-based filter
     * @param dateBased the date-based filter status
     */
    public final void setDateBased(boolean dateBased)
    {
        this.dateBased = dateBased;
    }

    /**
     * This method sets the date value
     * @param dateValue the date value
     */
    public final void setDateValue(String dateValue)
    {
        this.dateValue = dateValue;
    }

    /**
     * This method sets the delete source status
     * @param delSource the delete source status
     */
    public final void setDelSource(boolean delSource)
    {
        this.delSource = delSource;
    }

    /**
     * This method sets the dir listing style
     * @param listStyle the directory listing style
     */
    public final void setListStyle(String listStyle)
    {
        this.listStyle = listStyle;
    }

    /**
     * This method sets the local directory
     * @param localDir the local directory
     */
    public final void setLocalDir(String localDir)
    {
        this.localDir = localDir;
    }

    /**
     * This method sets the local backup directory
     * @param locBackDir the local backup directory
     */
    public final void setLocBackDir(String locBackDir)
    {
        this.locBackDir = locBackDir;
    }

    /**
     * This method sets the local backup count
     * @param locBackup the local backup count
     */
    public final void setLocBackup(int locBackup)
    {
        this.locBackup = locBackup;
    }

    /**
     * This method sets the local backup failure count
     * @param locFailBackup the local backup failure count
     */
    public final void setLocFailBackup(int locFailBackup)
    {
        this.locFailBackup = locFailBackup;
    }

    /**
     * This method sets whether transfers are logged
     * @param logTransfer the transfer logging setting
     */
    public final void setLogTransfer(boolean logTransfer)
    {
        this.logTransfer = logTransfer;
    }

    /**
     * This method sets the maintain timestamp setting
     * @param maintainTimestamp the maintain timestamp setting
     */
    public final void setMaintainTimestamp(String maintainTimestamp)
    {
        this.maintainTimestamp = maintainTimestamp;
    }

    /**
     * This method sets the offset
     * @param offset the offset
     */
    public final void setOffset(int offset)
    {
        this.offset = offset;
    }

    /**
     * This method sets the passDate count
     * @param passDate the passDate count
     */
    public final void setPassDate(int passDate)
    {
        this.passDate = passDate;
    }

    /**
     * This method sets the period type
     * @param periodType the period type
     */
    public final void setPeriodType(String periodType)
    {
        this.periodType = periodType;
    }

    /**
     * This method sets the remote backup directory
     * @param remBackDir the remote backup directory
     */
    public final void setRemBackDir(String remBackDir)
    {
        this.remBackDir = remBackDir;
    }

    /**
     * This method sets the remote directory
     * @param remoteDir the remote directory
     */
    public final void setRemoteDir(String remoteDir)
    {
        this.remoteDir = remoteDir;
    }

    /**
     * This method sets the staging directory
     * @param stagingDir the staging directory
     */
    public final void setStagingDir(String stagingDir)
    {
        this.stagingDir = stagingDir;
    }

    /**
     * This method sets the sub-dirs setting
     * @param subDirs the sub-dirs setting
     */
    public final void setSubDirs(boolean subDirs)
    {
        this.subDirs = subDirs;
    }

    /**
     * This method sets the task log
     * @param taskLog the task log
     */
    public final void setTaskLog(boolean taskLog)
    {
        this.taskLog = taskLog;
    }

    /**
     * This method sets the task log file
     * @param taskLogFile the task log file
     */
    public final void setTaskLogFile(File taskLogFile)
    {
        this.taskLogFile = taskLogFile;
    }

    /**
     * This method sets the temp extension
     * @param tempExt the temp extension
     */
    public final void setTempExt(String tempExt)
    {
        this.tempExt = tempExt;
    }

    /**
     * This method sets whether a temp file is used
     * @param tempFile the temp file setting
     */
    public final void setTempFile(boolean tempFile)
    {
        this.tempFile = tempFile;
    }

    /**
     * This method sets the new file transfer mode
     * @param transferNew the new file transfer mode
     */
    public final void setTransferNew(boolean transferNew)
    {
        this.transferNew = transferNew;
    }

    /**
     * This method sets whether the transfer history log is checked
     * @param transferNewLog the transfer history setting
     */
    public final void setTransferNewLog(boolean transferNewLog)
    {
        this.transferNewLog = transferNewLog;
    }

    /**
     * This method sets the status update mode
     * @param updateStatus the status update mode
     */
    public final void setUpdateStatus(boolean updateStatus)
    {
        this.updateStatus = updateStatus;
    }

    /**
     * This method sets the staging file transfer mode
     * @param useStaging the staging file transfer mode
     */
    public final void setUseStaging(boolean useStaging)
    {
        this.useStaging = useStaging;
    }

    /**
     * This method sets the folder filter
     * @param folderFilter the folder filter mode
     */
    public void setFolderFilter(String folderFilter)
    {
        this.folderFilter = folderFilter;
    }

    /**
     * This method sets the filename rename filter
     * @param renameFileFilter the filename rename filter
     */
    public void setRenameFileFilter(String renameFileFilter)
    {
        this.renameFileFilter = renameFileFilter;
    }
}
