/*
 * Wraps Apache Commons Net FTPClient calls for the FTP module: reading the server's working
 * directory, converting FTPFile permission flags to and from a unix-style string, downloading and
 * uploading one file with progress and logging, deciding from timestamps whether a copy is newer,
 * and picking ASCII or binary mode from a configured extension list. The transfer methods share
 * static GUI state: the abort flag and transfer panel TP on FtpPanel, and MainToolbar's status
 * label. Each outcome goes to Log.out and, when one is given, to a per-task log file. Exceptions
 * are caught and logged, and the method then returns false, an empty string or a default value.
 */
package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.mods.ftp.commons.FtpPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.Util;

/**
 * Various utility methods using JakartaCommons apis
 */
public class FtpUtilities {
    /**
     * Returns whatever printWorkingDirectory returns, or the empty string if that call throws, so
     * callers cannot tell a failed query from an empty reply.
     */
    public String getWorkingDirectory(FTPClient ftp) {
        String dir = "";
        try {
            dir = ftp.printWorkingDirectory();
        } catch (Exception e) {
            Log.debug(e);
        }
        return dir;
    }

    // this returns the unix style permissions string, e.g. drwxr-xr-x
    public String getPermissions(FTPFile file) {
        // Builds ten characters: one type character, then read/write/execute triads for user,
        // group and world, in that order. For example, a directory with user rwx and group and
        // world r-x yields drwxr-xr-x. If a check throws, the partly built string is returned.
        String att = "";
        try {
            // Only directories get a special letter; every other entry type shows '-'.
            if (file.isDirectory()) {
                att += "d";
            } else {
                att += "-";
            }
            if (file.hasPermission(FTPFile.USER_ACCESS,
                    FTPFile.READ_PERMISSION)) {
                att += "r";
            } else {
                att += "-";
            }
            if (file.hasPermission(FTPFile.USER_ACCESS,
                    FTPFile.WRITE_PERMISSION)) {
                att += "w";
            } else {
                att += "-";
            }
            if (file.hasPermission(FTPFile.USER_ACCESS,
                    FTPFile.EXECUTE_PERMISSION)) {
                att += "x";
            } else {
                att += "-";
            }
            if (file.hasPermission(FTPFile.GROUP_ACCESS,
                    FTPFile.READ_PERMISSION)) {
                att += "r";
            } else {
                att += "-";
            }
            if (file.hasPermission(FTPFile.GROUP_ACCESS,
                    FTPFile.WRITE_PERMISSION)) {
                att += "w";
            } else {
                att += "-";
            }
            if (file.hasPermission(FTPFile.GROUP_ACCESS,
                    FTPFile.EXECUTE_PERMISSION)) {
                att += "x";
            } else {
                att += "-";
            }
            if (file.hasPermission(FTPFile.WORLD_ACCESS,
                    FTPFile.READ_PERMISSION)) {
                att += "r";
            } else {
                att += "-";
            }
            if (file.hasPermission(FTPFile.WORLD_ACCESS,
                    FTPFile.WRITE_PERMISSION)) {
                att += "w";
            } else {
                att += "-";
            }
            if (file.hasPermission(FTPFile.WORLD_ACCESS,
                    FTPFile.EXECUTE_PERMISSION)) {
                att += "x";
            } else {
                att += "-";
            }
        } catch (Exception e) {
            Log.debug(e);
        }
        return att;
    }

    // this sets the file permissions from a string like rwxr-xr-x
    public boolean setPermissions(FTPFile file, String permission) {
        // Expects the nine permission characters without the leading type character, so a string
        // taken straight from getPermissions would be shifted by one position. Index 0-2 set user,
        // 3-5 group and 6-8 world read/write/execute. Characters past index 8 are ignored, and a
        // shorter string leaves the later permissions unchanged. Only the given FTPFile object is
        // modified; nothing is sent to the server. Returns false only when an exception occurs.
        boolean perm = false;
        try {
            int len = permission.length();
            for (int i = 0; i < len; i++) {
                char ch = permission.charAt(i);
                // The letter does not have to match its position: any of r, w or x turns the
                // permission on. For example, "x--------" grants user read.
                if (ch == 'r' || ch == 'w' || ch == 'x') {
                    perm = true;
                } else {
                    perm = false;
                }
                if (i == 0) {
                    file.setPermission(FTPFile.USER_ACCESS,
                            FTPFile.READ_PERMISSION, perm);
                }
                if (i == 1) {
                    file.setPermission(FTPFile.USER_ACCESS,
                            FTPFile.WRITE_PERMISSION, perm);
                }
                if (i == 2) {
                    file.setPermission(FTPFile.USER_ACCESS,
                            FTPFile.EXECUTE_PERMISSION, perm);
                }
                if (i == 3) {
                    file.setPermission(FTPFile.GROUP_ACCESS,
                            FTPFile.READ_PERMISSION, perm);
                }
                if (i == 4) {
                    file.setPermission(FTPFile.GROUP_ACCESS,
                            FTPFile.WRITE_PERMISSION, perm);
                }
                if (i == 5) {
                    file.setPermission(FTPFile.GROUP_ACCESS,
                            FTPFile.EXECUTE_PERMISSION, perm);
                }
                if (i == 6) {
                    file.setPermission(FTPFile.WORLD_ACCESS,
                            FTPFile.READ_PERMISSION, perm);
                }
                if (i == 7) {
                    file.setPermission(FTPFile.WORLD_ACCESS,
                            FTPFile.WRITE_PERMISSION, perm);
                }
                if (i == 8) {
                    file.setPermission(FTPFile.WORLD_ACCESS,
                            FTPFile.EXECUTE_PERMISSION, perm);
                }
            }
        } catch (Exception e) {
            Log.debug(e);
            return false;
        }
        return true;
    }

    /**
     * Downloads remotePath into localPath and returns true when the server confirms completion. It
     * returns false on abort, on server rejection, when nothing was copied although bytes were
     * expected, or on any exception. The exception path also moves the partial local file to the
     * temp folder, or deletes it.
     */
    public boolean getFile(FTPClient ftp, String localPath, String remotePath,
            boolean updateStatus, long size, File taskLogFile) {
        long transferred = 0;
        OutputStream output = null;
        InputStream input = null;
        try {
            // Zero or negative sizes become -1, the size copyStream passes to its listener when
            // the total is unknown.
            if (size <= 0) {
                size = -1;
            }
            if (updateStatus) {
                // The abort flag is checked only before a file starts; a copy already under way is
                // not interrupted here.
                if (FtpPanel.abortTransfer) {
                    return false;
                }
                FtpPanel.TP.currentFile.setText(remotePath);
                // Post-increment: the label shows the count before this file, so the first file
                // displays 0 and leaves the counter at 1.
                FtpPanel.TP.filesDoneLabel.setText(Messages
                        .getString("FtpUtilities.filesTransMsg")
                        + " = " + Integer.toString(FtpPanel.TP.filesDone++));
            }
            // The local file is opened, which creates or truncates it, before the download starts.
            // If the server refuses, the input stream is null, the copy throws, and the catch
            // block disposes of the empty file.
            output = new FileOutputStream(localPath);
            input = ftp.retrieveFileStream(remotePath);
            if (updateStatus) {
                // Copies with a 1024-byte buffer and reports progress to the transfer panel, which
                // acts as the copy listener.
                transferred = Util.copyStream(input, output,
                        1024, size, FtpPanel.TP);
            } else {
                transferred = Util.copyStream(input, output);
            }
            // Both streams must be closed before completePendingCommand, because the server sends
            // its final transfer reply only after the data connection ends.
            input.close();
            output.close();
            if (!ftp.completePendingCommand()) {
                String msg = Messages.getString("FtpUtilities.failTransMsg")
                        + remotePath;
                Log.log(Log.out, msg);
                if (taskLogFile != null) {
                    Log.log(taskLogFile, msg);
                }
                if (updateStatus) {
                    MainToolbar.statusLabel.setText(msg);
                }
                return false;
            } else {
                // A copy counts as failed only when a positive size was expected and zero bytes
                // arrived. For example, size 500 with 0 transferred returns false, 200 of 500
                // still counts as success, and an unknown size (-1) with 0 bytes succeeds.
                if (size > 0 && transferred == 0) {
                    String msg = Messages
                            .getString("FtpUtilities.failTransSizeMsg")
                            + " = "
                            + Long.toString(size)
                            + Messages.getString("FtpUtilities.transf1Msg")
                            + Long.toString(transferred);
                    Log.log(Log.out, msg);
                    if (taskLogFile != null) {
                        Log.log(taskLogFile, msg);
                    }
                    return false;
                } else {
                    String msg = Messages.getString("FtpUtilities.transf2Msg")
                            + remotePath
                            + Messages.getString("FtpUtilities.toMsg")
                            + localPath;
                    Log.log(Log.out, msg);
                    if (taskLogFile != null) {
                        Log.log(taskLogFile, msg);
                    }
                    if (updateStatus) {
                        MainToolbar.statusLabel.setText(msg);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            // Logs the server's last reply and the byte counts, closes whichever streams were
            // opened, then removes the incomplete local file. The outer try keeps a failure during
            // this cleanup from escaping.
            try {
                String msg = Messages.getString("FtpUtilities.errInfoMsg")
                        + ftp.getReplyString();
                Log.log(Log.out, msg);
                if (taskLogFile != null) {
                    Log.log(taskLogFile, msg);
                }
                msg = Messages.getString("FtpUtilities.failIncTransMsg")
                        + localPath
                        + Messages.getString("FtpUtilities.fileSizeMsg")
                        + " = " + Long.toString(size)
                        + Messages.getString("FtpUtilities.transf1Msg")
                        + Long.toString(transferred);
                Log.log(Log.out, msg);
                if (taskLogFile != null) {
                    Log.log(taskLogFile, msg);
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e3) {
                        Log.debug(e3);
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e3) {
                        Log.debug(e3);
                    }
                }
                // move the incomplete file to the temp folder, or delete it
                File f = new File(localPath);
                // The partial file is first renamed into TEMP_FOLDER under the same name, and
                // deleted only if that rename fails. If both fail, it stays at localPath.
                File temp = new File(Paths.TEMP_FOLDER, f.getName());
                if (f.renameTo(temp)) {
                    msg = "File renamed to: " + temp.getAbsolutePath();
                    Log.log(Log.out, msg);
                    if (taskLogFile != null) {
                        Log.log(taskLogFile, msg);
                    }
                } else if (f.delete()) {
                    msg = Messages.getString("FtpUtilities.fileDelMsg")
                            + localPath;
                    Log.log(Log.out, msg);
                    if (taskLogFile != null) {
                        Log.log(taskLogFile, msg);
                    }
                }
                msg = Messages.getString("FtpUtilities.endErrInfoMsg");
                Log.log(Log.out, msg);
                if (taskLogFile != null) {
                    Log.log(taskLogFile, msg);
                }
                Log.debug(e);
            } catch (Exception e2) {
                Log.debug(e2);
            }
        }
        // Reached only through the exception path.
        return false;
    }

    /**
     * Uploads localPath to remotePath and returns its result the same way as getFile. On an
     * exception it deletes the partial remote file instead of moving a local one.
     */
    public boolean putFile(FTPClient ftp, String localPath, String remotePath,
            boolean updateStatus, long size, File taskLogFile) {
        long transferred = 0;
        try {
            if (size <= 0) {
                size = -1;
            }
            if (updateStatus) {
                if (FtpPanel.abortTransfer) {
                    return false;
                }
                // Unlike getFile, the panel shows the local path as the current file.
                FtpPanel.TP.currentFile.setText(localPath);
                FtpPanel.TP.filesDoneLabel.setText(Messages
                        .getString("FtpUtilities.filesTransMsg")
                        + " = " + Integer.toString(FtpPanel.TP.filesDone++));
            }
            InputStream input = new FileInputStream(localPath);
            // storeFileStream opens the upload data connection. The server's result is read
            // afterwards, once both streams are closed.
            OutputStream output = ftp.storeFileStream(remotePath);
            if (updateStatus) {
                transferred = Util.copyStream(input, output,
                        1024, size, FtpPanel.TP);
            } else {
                transferred = Util.copyStream(input, output);
            }
            input.close();
            output.close();
            if (!ftp.completePendingCommand()) {
                String msg = Messages.getString("FtpUtilities.failTransMsg")
                        + localPath;
                Log.log(Log.out, msg);
                if (taskLogFile != null) {
                    Log.log(taskLogFile, msg);
                }
                if (updateStatus) {
                    MainToolbar.statusLabel.setText(msg);
                }
                return false;
            } else {
                // Same rule as for downloads: only zero bytes against a positive expected size is
                // reported as a size failure.
                if ((size > 0) && (transferred == 0)) {
                    String msg = Messages
                            .getString("FtpUtilities.failTransSizeMsg")
                            + " = "
                            + Long.toString(size)
                            + Messages.getString("FtpUtilities.transf1Msg")
                            + Long.toString(transferred);
                    Log.log(Log.out, msg);
                    if (taskLogFile != null) {
                        Log.log(taskLogFile, msg);
                    }
                    return false;
                } else {
                    String msg = Messages.getString("FtpUtilities.transf2Msg")
                            + localPath
                            + Messages.getString("FtpUtilities.toMsg")
                            + remotePath;
                    Log.log(Log.out, msg);
                    if (taskLogFile != null) {
                        Log.log(taskLogFile, msg);
                    }
                    if (updateStatus) {
                        MainToolbar.statusLabel.setText(msg);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            try {
                String msg = Messages.getString("FtpUtilities.errInfoMsg")
                        + ftp.getReplyString();
                Log.log(Log.out, msg);
                if (taskLogFile != null) {
                    Log.log(taskLogFile, msg);
                }
                msg = Messages.getString("FtpUtilities.failIncTransMsg")
                        + remotePath
                        + Messages.getString("FtpUtilities.fileSizeMsg")
                        + " = " + Long.toString(size)
                        + Messages.getString("FtpUtilities.transf1Msg")
                        + Long.toString(transferred);
                Log.log(Log.out, msg);
                if (taskLogFile != null) {
                    Log.log(taskLogFile, msg);
                }
                // Deletion of the partial remote file is attempted even if the server is in a bad
                // state. A failed delete is not logged.
                if (ftp.deleteFile(remotePath)) {
                    msg = Messages.getString("FtpUtilities.fileDelMsg")
                            + remotePath;
                    Log.log(Log.out, msg);
                    if (taskLogFile != null) {
                        Log.log(taskLogFile, msg);
                    }
                }
                msg = Messages.getString("FtpUtilities.endErrInfoMsg");
                Log.log(Log.out, msg);
                if (taskLogFile != null) {
                    Log.log(taskLogFile, msg);
                }
                Log.debug(e);
            } catch (Exception e2) {
                Log.debug(e2);
            }
        }
        return false;
    }

    /**
     * Returns true when the remote file should be downloaded: the local file is missing, or the
     * remote time plus the offset is later than the local modification time. For example, remote
     * 10:00 with offset 60 and local 10:30 gives 11:00 > 10:30, so true; equal times give false.
     * On any exception it returns true, so the file is transferred.
     */
    public boolean newLocFile(Date remoteDate, String localPath, int offset,
            File taskLogFile) {
        try {
            DateFormat df = DateFormat.getDateTimeInstance();
            File f = new File(localPath);
            if (!f.exists()) {
                return true;
            }
            long targetDate = f.lastModified();
            Date localDate = new Date(targetDate);
            String msg = Messages.getString("FtpUtilities.filenameMsg")
                    + " = " + f.getName()
                    + Messages.getString("FtpUtilities.locTimestampMsg") + " = "
                    + df.format(localDate)
                    + Messages.getString("FtpUtilities.remTimestampMsg")
                    + " = " + df.format(remoteDate)
                    + Messages.getString("FtpUtilities.offsetMsg") + " = "
                    + Integer.toString(offset);
            Log.log(Log.out, msg);
            if (taskLogFile != null) {
                Log.log(taskLogFile, msg);
            }
            // offset is in minutes. The product is computed in int before it is added to the long,
            // so it stays exact only while |offset| is at most 35791 minutes.
            long sourceDate = remoteDate.getTime() + offset * 60 * 1000;
            if (sourceDate <= targetDate) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.debug(e);
        }
        return true;
    }

    /**
     * Returns false when a listing entry for the file, with its timestamp shifted by offset
     * minutes, is strictly after localDate, which means no upload. It returns true otherwise,
     * including equal times, no matching entry, or an exception. For example, remote 09:00 with
     * offset 120 against local 10:30 gives 11:00, so false. Each call lists the whole directory
     * through FtpDirectoryListParser.
     */
    public boolean newRemFile(FTPClient ftp, Date localDate, String remoteDir,
            String remotePath, String listStyle, int offset, File taskLogFile) {
        try {
            DateFormat df = DateFormat.getDateTimeInstance();
            // With no slash lastIndexOf gives -1, so substring(0) keeps the whole path as the file
            // name.
            int index = remotePath.lastIndexOf("/");
            String fileName = remotePath.substring(index + 1);
            FTPFile[] f = new FtpDirectoryListParser(ftp, remoteDir, listStyle)
                    .getFileList();
            for (int i = 0; i < f.length; i++) {
                // An entry matches by base name or by the full path, since a listing style may
                // report either form. Every matching entry is checked, not only the first.
                if (f[i].getName().equals(fileName)
                        || f[i].getName().equals(remotePath)) {
                    Calendar remoteCal = f[i].getTimestamp();
                    Date remoteDate = remoteCal.getTime();
                    String msg = Messages.getString("FtpUtilities.filenameMsg")
                            + " = "
                            + fileName
                            + Messages.getString("FtpUtilities.locTimestampMsg")
                            + " = "
                            + df.format(localDate)
                            + Messages
                                    .getString("FtpUtilities.remTimestampMsg")
                            + " = " + df.format(remoteDate)
                            + Messages.getString("FtpUtilities.offsetMsg")
                            + " = " + Integer.toString(offset);
                    Log.log(Log.out, msg);
                    if (taskLogFile != null) {
                        Log.log(taskLogFile, msg);
                    }
                    // This shifts the entry's own Calendar in place, so the FTPFile keeps the
                    // adjusted time.
                    remoteCal.add(Calendar.MINUTE, offset);
                    remoteDate = remoteCal.getTime();
                    if (remoteDate.after(localDate)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Log.debug(e);
        }
        return true;
    }

    // get mode based on file extension
    public static int getAutoTransferMode(String filename) {
        try {
            Properties props = UtilityMethods.loadProperties(
                    Paths.FTP_PROFILES_FILEPATH, null);
            String asciiExtensions = props.getProperty("_asciiExtensions"
                    , "");
            // Tokens are not trimmed, so "txt, html" yields " html", which matches only names
            // ending in a space before html. An empty or missing property yields no tokens and
            // therefore binary mode.
            StringTokenizer st = new StringTokenizer(asciiExtensions, ",");
            String ext, EXT;
            boolean useAscii = false;
            // Walks every token; a match sets the flag and the loop keeps going until the tokens
            // run out.
            for (;;) {
                if (st.hasMoreTokens()) {
                    ext = st.nextToken();
                    EXT = ext.toUpperCase();
                    if (filename.endsWith(ext) || filename.endsWith(EXT)) {
                        useAscii = true;
                    }
                } else {
                    break;
                }
            }
            if (useAscii) {
                return FTP.ASCII_FILE_TYPE;
            } else {
                return FTP.BINARY_FILE_TYPE;
            }
        } catch (Exception e) {
            Log.debug(e);
        }
        // Reached only after an exception; binary is the fallback mode.
        return FTP.BINARY_FILE_TYPE;
    }
}
