/*
 * Helpers for FTP tasks built on the commons-net client: reading the working directory, converting
 * an FTPFile's permission bits to and from a nine-character rwx string, copying one file down or
 * up, and the date and extension checks that decide whether a file is transferred and in which
 * mode. getFile and putFile share one sequence: open both streams, copy, close them, then call
 * completePendingCommand to read the server's final reply. Before any transfer they check the
 * shared FtpPanel.abortTransfer flag and update the FtpPanel.TP labels and counter, but only when
 * status updates are requested. Each outcome is logged to Log.out and, when one is given, to the
 * task log file.
 */
package com.galbelor.engine.mods.ftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.mods.ftp.FtpPanel;

import java.io.Closeable;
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

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.Util;

/**
 * Contains helper methods for the FTP tasks.
 */
public class FtpUtilities
{
    /**
     * Returns the working directory.
     */
    public String getWorkingDirectory(FTPClient ftp)
    {
        // The empty string is the result when printWorkingDirectory throws; the exception is only
        // debug-logged.
        String dir = "";
        try
        {
            dir = ftp.printWorkingDirectory();
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
        return dir;
    }

    /**
     * Returns the permissions of a file.
     */
    public String getPermissions(FTPFile file)
    {
        // Builds an ls-style string of ten characters: the type flag, then read/write/execute for
        // user, group and world, with '-' for each missing bit. Example: a directory with user
        // rwx, group rx and world r gives "drwxr-xr--". If an exception is thrown partway through,
        // the shorter string built so far is returned.
        String att = "";
        try
        {
            if (file.isDirectory())
                att += "d";
            else
                att += "-";
            if (file.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION))
                att += "r";
            else
                att += "-";
            if (file.hasPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION))
                att += "w";
            else
                att += "-";
            if (file.hasPermission(FTPFile.USER_ACCESS, FTPFile.EXECUTE_PERMISSION))
                att += "x";
            else
                att += "-";
            if (file.hasPermission(FTPFile.GROUP_ACCESS, FTPFile.READ_PERMISSION))
                att += "r";
            else
                att += "-";
            if (file.hasPermission(FTPFile.GROUP_ACCESS, FTPFile.WRITE_PERMISSION))
                att += "w";
            else
                att += "-";
            if (file.hasPermission(FTPFile.GROUP_ACCESS, FTPFile.EXECUTE_PERMISSION))
                att += "x";
            else
                att += "-";
            if (file.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.READ_PERMISSION))
                att += "r";
            else
                att += "-";
            if (file.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.WRITE_PERMISSION))
                att += "w";
            else
                att += "-";
            if (file.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.EXECUTE_PERMISSION))
                att += "x";
            else
                att += "-";
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
        return att;
    }

    /**
     * Sets the permissions on the given file object.
     * @param file The file whose permissions are set.
     * @param permission The permissions string (e.g. rwxr-xr-x).
     * @return false if an error occurred.
     */
    public boolean setPermissions(FTPFile file, String permission)
    {
        // Each position sets one bit: index 0-2 is user r/w/x, 3-5 group, 6-8 world, and the bit
        // is granted only if that character is 'r', 'w' or 'x'. Example: "rw-r-----" grants user
        // read and write and group read, and clears the other six. Characters past index 8 are
        // read but set nothing. A shorter string leaves the later bits unchanged, and an empty
        // string changes nothing.
        boolean perm = false;
        try
        {
            int len = permission.length();
            for (int i = 0; i < len; i++)
            {
                // Only the letter itself is tested, not its position, so 'x' in the read slot
                // still grants read.
                char ch = permission.charAt(i);
                if (ch == 'r' || ch == 'w' || ch == 'x')
                    perm = true;
                else
                    perm = false;
                if (i == 0)
                    file.setPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION, perm);
                if (i == 1)
                    file.setPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION, perm);
                if (i == 2)
                    file.setPermission(FTPFile.USER_ACCESS, FTPFile.EXECUTE_PERMISSION, perm);
                if (i == 3)
                    file.setPermission(FTPFile.GROUP_ACCESS, FTPFile.READ_PERMISSION, perm);
                if (i == 4)
                    file.setPermission(FTPFile.GROUP_ACCESS, FTPFile.WRITE_PERMISSION, perm);
                if (i == 5)
                    file.setPermission(FTPFile.GROUP_ACCESS, FTPFile.EXECUTE_PERMISSION, perm);
                if (i == 6)
                    file.setPermission(FTPFile.WORLD_ACCESS, FTPFile.READ_PERMISSION, perm);
                if (i == 7)
                    file.setPermission(FTPFile.WORLD_ACCESS, FTPFile.WRITE_PERMISSION, perm);
                if (i == 8)
                    file.setPermission(FTPFile.WORLD_ACCESS, FTPFile.EXECUTE_PERMISSION, perm);
            }
            // True is returned once the loop ends, whatever the characters were; only an
            // exception, such as a null string, gives false.
            return true;
        }
        catch (Exception e)
        {
            Log.debug(e);
            return false;
        }
    }

    /**
     * Copies the given remote file to the given local path.
     */
    public boolean getFile(FTPClient ftp, String localPath, String remotePath, boolean updateStatus,
                long size, File taskLogFile)
    {
        long transferred = 0;
        OutputStream output = null;
        InputStream input = null;
        try
        {
            // A non-positive size is normalised to -1, which copyStream treats as an unknown
            // stream size for progress events. It also makes the zero-bytes check further down
            // skip this transfer.
            if (size <= 0)
                size = -1;
            if (updateStatus)
            {
                // The abort flag is tested only before the transfer starts, and only when status
                // updates are on; a transfer already under way is not stopped here.
                if (FtpPanel.abortTransfer)
                    return false;
                FtpPanel.TP.currentFile.setText(remotePath);
                // The label shows the counter's value before this file, and the shared counter is
                // then incremented.
                FtpPanel.TP.filesDoneLabel.setText(Messages.getString("FtpUtilities.filesTransMsg") +
                            " = " + Integer.toString(FtpPanel.TP.filesDone++));
            }
            // The local file is opened before the remote stream is requested. If the retrieval
            // then fails, the catch block must move or delete this local file.
            output = new FileOutputStream(localPath);
            // If the server refuses the retrieval, the stream is null and the copy below throws,
            // which routes the failure into the catch block.
            input = ftp.retrieveFileStream(remotePath);
            if (updateStatus)
                transferred = Util.copyStream(input, output, 1024, size, FtpPanel.TP);
            else
                transferred = Util.copyStream(input, output);
            // Both streams must be closed before completePendingCommand, because the server sends
            // its final transfer reply only after the data connection ends.
            input.close();
            output.close();
            // A non-positive completion reply fails the transfer even if bytes were copied.
            if (!ftp.completePendingCommand())
            {
                String msg = Messages.getString("FtpUtilities.failTransMsg") + remotePath;
                Log.log(Log.out, msg);
                if (taskLogFile != null)
                    Log.log(taskLogFile, msg);
                if (updateStatus)
                    GlobalsGui.statusLabel.setText(msg);
                return false;
            }
            // Zero bytes for a known positive size counts as failure. Example: size 2048 with 0
            // transferred returns false. An unknown size of -1 never triggers this check.
            if (size > 0 && transferred == 0)
            {
                String msg = Messages.getString("FtpUtilities.failTransSizeMsg") + " = " +
                        Long.toString(size) + Messages.getString("FtpUtilities.transf1Msg") + Long.toString(transferred);
                Log.log(Log.out, msg);
                if (taskLogFile != null)
                    Log.log(taskLogFile, msg);
                return false;
            }
            String msg = Messages.getString("FtpUtilities.transf2Msg") + remotePath +
                            Messages.getString("FtpUtilities.toMsg") + localPath;
            Log.log(Log.out, msg);
            if (taskLogFile != null)
                Log.log(taskLogFile, msg);
            if (updateStatus)
                GlobalsGui.statusLabel.setText(msg);
            return true;
        }
        catch (Exception e)
        {
            // The streams may still be open if the exception came before the normal close calls,
            // so both are closed here and any error while closing is only logged.
            closeQuietly(output);
            closeQuietly(input);
            try
            {
                // The reporting and cleanup steps sit in their own try so that an error while
                // logging or cleaning up cannot escape this method.
                String msg = Messages.getString("FtpUtilities.errInfoMsg") + ftp.getReplyString();
                Log.log(Log.out, msg);
                if (taskLogFile != null)
                    Log.log(taskLogFile, msg);
                msg = Messages.getString("FtpUtilities.failIncTransMsg") + localPath +
                                Messages.getString("FtpUtilities.fileSizeMsg") + " = " + Long.toString(size) +
                                Messages.getString("FtpUtilities.transf1Msg") + Long.toString(transferred);
                Log.log(Log.out, msg);
                if (taskLogFile != null)
                    Log.log(taskLogFile, msg);

                // Move the incomplete file to the temp folder, or delete it if that fails
                File f = new File(localPath);
                // The partial file keeps its name in the temp folder. Deletion is tried only if
                // the rename fails, and if both fail the file stays where it was with no further
                // message.
                File temp = new File(Paths.TEMP_FOLDER, f.getName());
                if (f.renameTo(temp))
                {
                    msg = "File renamed to: " + temp.getAbsolutePath();
                    Log.log(Log.out, msg);
                    if (taskLogFile != null)
                        Log.log(taskLogFile, msg);
                }
                else if (f.delete())
                {
                    msg = Messages.getString("FtpUtilities.fileDelMsg") + localPath;
                    Log.log(Log.out, msg);
                    if (taskLogFile != null)
                        Log.log(taskLogFile, msg);
                }

                msg = Messages.getString("FtpUtilities.endErrInfoMsg");
                Log.log(Log.out, msg);
                if (taskLogFile != null)
                    Log.log(taskLogFile, msg);
                Log.debug(e);
            }
            catch (Exception e2)
            {
                Log.debug(e2);
            }
        }
        // Reached only through the catch block; every successful or failed path in the try returns
        // earlier.
        return false;
    }

    /**
     * Copies the given local file to the given remote path.
     */
    public boolean putFile(FTPClient ftp, String localPath, String remotePath, boolean updateStatus,
                        long size, File taskLogFile)
    {
        long transferred = 0;
        OutputStream output = null;
        try
        {
            // Same normalisation as in getFile: an unknown or empty size becomes -1 and turns off
            // the zero-bytes check.
            if (size <= 0)
                size = -1;
            if (updateStatus)
            {
                if (FtpPanel.abortTransfer)
                    return false;
                FtpPanel.TP.currentFile.setText(localPath);
                FtpPanel.TP.filesDoneLabel.setText(Messages.getString("FtpUtilities.filesTransMsg") +
                    " = " + Integer.toString(FtpPanel.TP.filesDone++));
            }
            // A missing local file throws here, before any remote stream is opened, so output is
            // still null and the catch block skips the remote delete.
            InputStream input = new FileInputStream(localPath);
            // If the server refuses the store, the stream is null and the copy throws, which leads
            // to the catch block.
            output = ftp.storeFileStream(remotePath);
            if (updateStatus)
                transferred = Util.copyStream(input, output, 1024, size, FtpPanel.TP);
            else
                transferred = Util.copyStream(input, output);
            input.close();
            // Closing the output ends the data connection, which the completion reply that follows
            // depends on.
            output.close();
            if (!ftp.completePendingCommand())
            {
                String msg = Messages.getString("FtpUtilities.failTransMsg") + localPath;
                Log.log(Log.out, msg);
                if (taskLogFile != null)
                    Log.log(taskLogFile, msg);
                if (updateStatus)
                    GlobalsGui.statusLabel.setText(msg);
                return false;
            }
            // Example: size 500 with 0 bytes sent returns false; any nonzero count passes this
            // check.
            if (size > 0 && transferred == 0)
            {
                String msg = Messages.getString("FtpUtilities.failTransSizeMsg") + " = " +
                Long.toString(size) + Messages.getString("FtpUtilities.transf1Msg") + Long.toString(transferred);
                Log.log(Log.out, msg);
                if (taskLogFile != null)
                    Log.log(taskLogFile, msg);
                return false;
            }
            String msg = Messages.getString("FtpUtilities.transf2Msg") + localPath +
                        Messages.getString("FtpUtilities.toMsg") + remotePath;
            Log.log(Log.out, msg);
            if (taskLogFile != null)
                Log.log(taskLogFile, msg);
            if (updateStatus)
                GlobalsGui.statusLabel.setText(msg);
            return true;
        }
        catch (Exception e)
        {
            try
            {
                // The server's last reply text is logged first, as the most direct cause of the
                // failure.
                String msg = Messages.getString("FtpUtilities.errInfoMsg") + ftp.getReplyString();
                Log.log(Log.out, msg);
                if (taskLogFile != null)
                    Log.log(taskLogFile, msg);
                msg = Messages.getString("FtpUtilities.failIncTransMsg") + remotePath +
                        Messages.getString("FtpUtilities.fileSizeMsg") + " = " + Long.toString(size) +
                        Messages.getString("FtpUtilities.transf1Msg") + Long.toString(transferred);
                Log.log(Log.out, msg);
                if (taskLogFile != null)
                    Log.log(taskLogFile, msg);

                // If the store had started, the partial remote file is deleted so no truncated
                // copy is left on the server. If the delete fails, it stays and nothing more is logged.
                if (output != null && ftp.deleteFile(remotePath))
                {
                    msg = Messages.getString("FtpUtilities.fileDelMsg") + remotePath;
                    Log.log(Log.out, msg);
                    if (taskLogFile != null)
                        Log.log(taskLogFile, msg);
                }

                msg = Messages.getString("FtpUtilities.endErrInfoMsg");
                Log.log(Log.out, msg);
                if (taskLogFile != null)
                    Log.log(taskLogFile, msg);
                Log.debug(e);
            }
            catch (Exception e2)
            {
                Log.debug(e2);
            }
        }
        return false;
    }

    /**
     * Verifies if the given file/folder was modified within the user specified interval.
     */
    public boolean daysVerify(Date modifiedTime, String value,
                                String comparisonType, String periodType)
    {
        try
        {
            // Each rule shifts the modification time forward by the given number of units and
            // compares it with now, using strict before and after tests, so exact boundaries do
            // not match.
            Calendar now = Calendar.getInstance();
            Calendar modified = Calendar.getInstance();
            modified.setTime(modifiedTime);

            // Any period name other than the minute and hour ones falls back to days.
            int field = Calendar.DATE;
            if (periodType.equals("Schedule.MINUTE"))
                field = Calendar.MINUTE;
            else if (periodType.equals("Schedule.HOUR"))
                field = Calendar.HOUR;

            // Example: value 3 in days and a file changed 2 days ago gives a shifted time 1 day
            // ahead, so it counts as newer.
            if (comparisonType.equals("VariablesTask.NEWER_THAN"))
            {
                modified.add(field, Integer.parseInt(value));
                if (modified.after(now))
                    return true;
            }
            // Example: value 3 in days and a file changed 5 days ago gives a shifted time 2 days
            // ago, so it counts as older. A comparison name that matches none of the three tests
            // returns false.
            if (comparisonType.equals("VariablesTask.OLDER_THAN"))
            {
                modified.add(field, Integer.parseInt(value));
                if (modified.before(now))
                    return true;
            }
            if (comparisonType.equals("VariablesTask.BETWEEN"))
            {
                // The range may be written as "start-end" or "start,end". Both become comma
                // tokens. A missing second token throws, and the catch below then returns false.
                value = value.replace('-', ',');
                StringTokenizer st = new StringTokenizer(value, ",");
                int start = Integer.parseInt(st.nextToken());
                int end = Integer.parseInt(st.nextToken());
                // Example for "2-5" in days and a file changed 4 days ago: adding 2 gives 2 days
                // ago, which is before now; adding 3 more gives 1 day ahead, which is after now,
                // so true. The file matches when its age lies strictly between start and end.
                modified.add(field, start);
                if (modified.before(now))
                {
                    modified.add(field, end - start);
                    if (modified.after(now))
                        return true;
                }
            }
        }
        catch (Exception e)
        {
            Log.debug(e);
            // Any parse or lookup failure counts as no match, so a bad value selects no file.
            return false;
        }
        return false;
    }

    /**
     * Method used by FTP Download Operation; returns true if the remote file
     * (with the offset applied) is newer than the local one or the local file
     * does not exist.
     * @param offset The offset in minutes added to the remote timestamp.
     */
    public boolean newLocFile(Date remoteDate, String localPath, int offset, File taskLogFile)
    {
        try
        {
            // A missing local file always means download. When the local file exists, both
            // timestamps and the offset are logged before the comparison.
            DateFormat df = DateFormat.getDateTimeInstance();
            File f = new File(localPath);
            if (!f.exists())
                return true;
            long targetDate = f.lastModified();
            Date localDate = new Date(targetDate);
            String msg = Messages.getString("FtpUtilities.filenameMsg") + " = " + f.getName() +
                Messages.getString("FtpUtilities.locTimestampMsg") + " = " + df.format(localDate) +
                Messages.getString("FtpUtilities.remTimestampMsg") + " = " + df.format(remoteDate) +
                Messages.getString("FtpUtilities.offsetMsg") + " = " + Integer.toString(offset);
            Log.log(Log.out, msg);
            if (taskLogFile != null)
                Log.log(taskLogFile, msg);

            // The offset in minutes is turned into milliseconds. Example: offset -60, remote 12:00
            // and local 11:30 give a shifted remote time of 11:00, which is not later than the
            // local time, so false.
            long sourceDate = remoteDate.getTime() + offset * 60 * 1000;
            if (sourceDate > targetDate)
                return true;
            return false;
        }
        catch (Exception e)
        {
            Log.debug(e);
            // Any failure answers true, so the download goes ahead rather than being skipped.
            return true;
        }
    }

    /**
     * Method used by the FTP Upload Operation; returns false if the remote file
     * (with the offset applied) is newer than the local one.
     * @param offset The offset in minutes added to the remote timestamp.
     */
    public boolean newRemFile(FTPClient ftp, Date localDate, String remoteDir,
                String remotePath, String listStyle, int offset, File taskLogFile)
    {
        try
        {
            DateFormat df = DateFormat.getDateTimeInstance();
            // Without a slash the index is -1 and the whole path becomes the file name.
            int index = remotePath.lastIndexOf("/");
            String fileName = remotePath.substring(index + 1);
            // The remote directory listing comes from FtpDirectoryListParser using the given list
            // style.
            FTPFile[] f = new FtpDirectoryListParser(ftp, remoteDir, listStyle).getFileList();
            for (int i = 0; i < f.length; i++)
            {
                // An entry matches on either its base name or the full remote path, since listing
                // styles may report names either way.
                if (f[i].getName().equals(fileName) || f[i].getName().equals(remotePath))
                {
                    Calendar remoteCal = f[i].getTimestamp();
                    Date remoteDate = remoteCal.getTime();

                    String msg = Messages.getString("FtpUtilities.filenameMsg") + " = " + fileName +
                        Messages.getString("FtpUtilities.locTimestampMsg") + " = " + df.format(localDate) +
                        Messages.getString("FtpUtilities.remTimestampMsg") + " = " + df.format(remoteDate) +
                        Messages.getString("FtpUtilities.offsetMsg") + " = " + Integer.toString(offset);
                    Log.log(Log.out, msg);
                    if (taskLogFile != null)
                        Log.log(taskLogFile, msg);

                    // The offset is applied to the listing's timestamp before comparing. Example:
                    // remote 10:00 with offset 30 becomes 10:30, which is after a local 10:15, so
                    // false.
                    remoteCal.add(Calendar.MINUTE, offset);
                    remoteDate = remoteCal.getTime();
                    if (remoteDate.after(localDate))
                    {
                        return false;
                    }
                }
            }
            // True when no entry matched or no matching entry was newer, so the upload proceeds.
            return true;
        }
        catch (Exception e)
        {
            Log.debug(e);
            // A failure, including a null timestamp from the listing, answers true and lets the
            // upload go ahead.
            return true;
        }
    }

    /**
     * Returns the transfer mode (ascii or binary) by using the default extensions
     * saved to the FTP Profiles file.
     */
    public static int getAutoTransferMode(String filename)
    {
        try
        {
            // The profiles file is read again on every call, so edits to the extension list take
            // effect at the next transfer.
            Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
            String asciiExtensions = props.getProperty("_asciiExtensions", "");
            StringTokenizer st = new StringTokenizer(asciiExtensions, ",");
            boolean useAscii = false;
            while (st.hasMoreTokens())
            {
                String ext = st.nextToken();
                String EXT = ext.toUpperCase();
                // Matching is a plain suffix test on the token as written and on its upper-case
                // form. Example: "txt" matches "a.txt" and "A.TXT" but not "a.Txt". Tokens are not
                // trimmed, so a space after a comma becomes part of the suffix.
                if (filename.endsWith(ext) || filename.endsWith(EXT))
                {
                    useAscii = true;
                    break;
                }
            }
            if (useAscii)
                return FTPClient.ASCII_FILE_TYPE;
            return FTPClient.BINARY_FILE_TYPE;
        }
        catch (Exception e)
        {
            Log.debug(e);
            // If the profiles cannot be read, binary mode is used.
            return FTPClient.BINARY_FILE_TYPE;
        }
    }

    /**
     * Used only to close streams after a failed download: a null stream is ignored and any error
     * while closing is only debug-logged.
     */
    private static void closeQuietly(Closeable c)
    {
        try
        {
            if (c != null)
                c.close();
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }
}
