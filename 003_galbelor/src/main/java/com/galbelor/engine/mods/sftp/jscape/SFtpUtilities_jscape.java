package com.galbelor.engine.mods.sftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferException;
import com.jscape.filetransfer.FileTransferRemoteFile;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * This class contains any number of useful static methods related to SFTP
 * connections.
 * 
 */

public class SFtpUtilities_jscape
{

	/**
	 * Holds one entry per monitored remote dir, keyed by the dir path with its slashes removed.
	 * Each entry is the concatenated listing snapshot written by checkIfModified.
	 */
	public static final String propFile = Paths.SETTINGS_FOLDER
			+ File.separator + "sftpMonitors.jsd";

	public static boolean registeredLicense = false;

	/**
	 * Check whether the remote dir listing changed since the last call.
	 * 
	 * @param fileList
	 *            - the current remote file listing
	 * @param sourceDir
	 *            - the remote dir the listing belongs to
	 * @return true if the listing differs from the stored one
	 */
	public static boolean checkIfModified(FileTransferRemoteFile[] fileList,
			String sourceDir)
	{

		// provide a way to maintain state on the last modified date / files
		// so that the routine can tell when something has changed
		// take a snapshot of all the files in a dir, store it in a properties
		// files
		// then on next scheduled run, obtain the list again and compare
		// to the stored list, then replace this new list for the next time

		boolean modified = false;
		try
		{
			// Removing the slashes means "/a/b" and "/ab" map to the same key and share one
			// snapshot.
			String key = UtilityMethods.replaceString(sourceDir, "/", "");
			String value = "";
			// No separators are placed between filename, size and date. For example "a" of size 12
			// and "a1" of size 2 can give the same text when their dates match. An empty listing
			// gives "".
			for (int i = 0; i < fileList.length; i++)
			{
				// getFileDate() must not be null for any entry. If it is, the catch below returns
				// false and the new snapshot is not stored.
				long modDate = fileList[i].getFileDate().getTime();
				long fileSize = fileList[i].getFilesize();
				value = value + fileList[i].getFilename()
						+ Long.toString(fileSize) + Long.toString(modDate);
			}

			// before overwriting the list, load it, then compare
			Properties prop = UtilityMethods.loadProperties(propFile, null);
			// If the dir has never been stored, s is null and the listing counts as modified. The
			// first run therefore always reports a change.
			String s = (String) prop.get(key);
			if ((s != null) && (value.equals(s)))
			{ // values are equal, so it's not modified
				modified = false;
			}
			if ((s == null) || (!value.equals(s)))
			{
				modified = true;
			}

			// store the new value for the next run
			prop.put(key, value);
			// The snapshot is saved on every call, changed or not. Two calls in a row with the
			// same listing therefore return true and then false.
			UtilityMethods.saveProperties(prop, propFile, "Remote_Dir_Monitor");

			return (modified);
		} catch (Exception e)
		{
			Log.debug(e);
			// Any failure while comparing or saving is reported as "not modified", so a failed
			// check never starts a transfer.
			return (modified);
		}
	}

	/**
	 * Format a remote dir listing for display.
	 * 
	 * @param fileList
	 *            - the remote file listing
	 * @param sourceDir
	 *            - the remote dir the listing belongs to
	 * @return the formatted listing
	 */
	public static String outputRemoteDirList(FileTransferRemoteFile[] fileList,
			String sourceDir)
	{
		try
		{
			int displayListings = 0;
			String listing = "";
			String line = "";
			String dateString = "";
			DateFormat df = DateFormat.getDateTimeInstance();
			// Only the first 100 entries are shown. Above that, a different header message is
			// used.
			if (fileList.length > 100)
			{
				listing = Messages.getString("FtpTask.list50Msg") + sourceDir;
				displayListings = 100;

			} else
			{
				listing = Messages.getString("FtpTask.dirListMsg") + sourceDir;
				displayListings = fileList.length;
			}

			for (int i = 0; i < displayListings; i++)
			{
				Date date = fileList[i].getFileDate();
				dateString = df.format(date);
				line = dateString + "         " + fileList[i].getFilename();
				if (fileList[i].isDirectory())
				{
					line = line + "   [DIR]";
				}

				// Each entry goes on its own line, in listing order, after the header.
				listing = listing + Paths.line + line;
			}

			return (listing);

		} catch (Exception e)
		{
			Log.debug(e);
			// A failure while formatting any entry replaces the whole listing with a single error
			// message.
			return (Messages.getString("SFtpUtilities.dirListErrMsg"));
		}
	}

	/**
	 * Get listing of remote dir.
	 * 
	 * @param fileTransfer
	 *            the fileTransfer
	 * @param remotedir
	 *            the remote dir to list
	 * 
	 * @return dirlist of dir or null if error
	 */
	public static FileTransferRemoteFile[] getRemoteDirList(
			FileTransfer fileTransfer, String remotedir)
	{
		String originaldir = "";

		try
		{
			// The current dir is saved first because setDir changes the session's working dir, and
			// the connection may be reused by later tasks.
			originaldir = fileTransfer.getDir(); // get current dir so we can
			// reset it at the end

			Vector files = new Vector();
			fileTransfer.setDir(remotedir);
			Enumeration e = fileTransfer.getDirListing();
			while (e.hasMoreElements())
			{
				files.add(e.nextElement());
			}
			int count = files.size();
			FileTransferRemoteFile[] fileList = new FileTransferRemoteFile[count];
			for (int i = 0; i < count; i++)
				fileList[i] = (FileTransferRemoteFile) files.get(i);

			// The dir is restored only after the listing has been fully copied into the array.
			fileTransfer.setDir(originaldir); // set dir back to current dir
			// so as not to impact subsequent
			// tasks
			return (fileList);

		} catch (Exception e)
		{
			Log.debug(e);
		}

		// This is reached only after a failure. The dir is restored only if the original was read
		// before the error. An empty value means getDir() itself failed.
		try
		{
			if (originaldir.length() > 0)
				fileTransfer.setDir(originaldir); // set dir back to current
												// dir so as not to impact
			// subsequent tasks
		} catch (FileTransferException e)
		{
			Log.debug(e);
		} // ignore errors here as well

		// Callers must handle null, which means the listing failed. An empty dir gives an empty
		// array instead.
		return (null);
	}

	/**
	 * Check to see if file is between valid dates.
	 * 
	 * @param modifiedTime
	 *            the modifiedTime
	 * @param value
	 *            the value
	 * @param comparisonType
	 *            the comparisonType
	 * @param periodType
	 *            the periodType
	 * @return true if valid date or false if not
	 * 
	 */
	public static boolean daysVerify(Date modifiedTime, String value,
			String comparisonType, String periodType)
	{
		try
		{
			Calendar now = Calendar.getInstance(); // now date
			Calendar modified = Calendar.getInstance(); // mod date
			modified.setTime(modifiedTime);
			int field = Calendar.DAY_OF_MONTH;
			// Any other periodType means days. Calendar.HOUR is the 12-hour field, but add() on it
			// still shifts the time by whole hours.
			if (periodType.equals("Schedule.MINUTE"))
			{
				field = Calendar.MINUTE;
			} else if (periodType.equals("Schedule.HOUR"))
			{
				field = Calendar.HOUR;
			}

			// NEWER_THAN n: true when modified plus n units is still after now. For example, a
			// file modified 2 days ago with n=3 gives true.
			if (comparisonType.equals("VariablesTask.NEWER_THAN"))
			{
				modified.add(field, Integer.parseInt(value));
				if (modified.after(now))
				{
					return true;
				}
			}
			// OLDER_THAN n: true when modified plus n units is before now. The shared calendar has
			// not been shifted yet here, because the two comparison types cannot both match.
			if (comparisonType.equals("VariablesTask.OLDER_THAN"))
			{
				modified.add(field, Integer.parseInt(value));
				if (modified.before(now))
				{
					return true;
				}
			}
			// replacing '-' characters within string. Convert them to commas.
			if (comparisonType.equals("VariablesTask.BETWEEN"))
			{
				// "2-5" and "2,5" are both accepted. A single number throws on the second token,
				// and the catch then returns true.
				value = value.replace('-', ',');
				StringTokenizer st = new StringTokenizer(value, ",");
				int start = Integer.parseInt(st.nextToken());
				int end = Integer.parseInt(st.nextToken());
				// BETWEEN 2-5: the age must be more than 2 units and less than 5. The second add
				// moves by end-start, so the total shift is end.
				modified.add(field, start);
				if (!(modified.before(now)))
					return false;
				modified.add(field, (end - start));
				if (!(modified.after(now)))
					return false;
				return true;
			}

		} catch (Exception e)
		{
			Log.debug(e);
			// Bad input, such as a non-numeric value or a null argument, returns true so that the
			// file is still transferred.
			return true;
		} // ignore errors here and always encourage the file get

		return false; // no matches
	}

	/**
	 * Is remote file newer than local.
	 * 
	 * @param remoteDate
	 *            the remoteDate
	 * @param localPath
	 *            the localPath
	 * @param offset
	 *            the offset
	 * @param taskLogFile
	 *            the taskLogFile
	 * @return true if file is new or false if not
	 * 
	 */
	public static boolean newLocFile(Date remoteDate, String localPath,
			int offset, File taskLogFile)
	{
		// check to see if remote file date is newer than
		// local path date
		// if so return true, else return false
		// includes offset compensation
		try
		{
			DateFormat df = DateFormat.getDateTimeInstance();
			File f = new File(localPath);
			// If there is no local copy, the download always goes ahead.
			if (!f.exists())
			{
				return true;
			} else
			{
				long targetDate = f.lastModified();
				Date localDate = new Date(targetDate);

				// log to both places
				String msg = Messages.getString("FtpUtilities.filenameMsg")
						+ " = "
						+ f.getName()
						+ Messages.getString("FtpUtilities.locTimestampMsg")
						+ " = " + df.format(localDate)
						+ Messages.getString("FtpUtilities.remTimestampMsg")
						+ " = " + df.format(remoteDate)
						+ Messages.getString("FtpUtilities.offsetMsg") + " = "
						+ Integer.toString(offset);
				Log.log(Log.out, msg);
				if (taskLogFile != null)
					Log.log(taskLogFile, msg);

				// offset is in minutes. For example, offset 60 adds 3,600,000 ms to the remote
				// time before comparing. offset * 60 * 1000 is int arithmetic and wraps beyond
				// about 35,791 minutes.
				long sourceDate = (remoteDate.getTime()) + (offset * 60 * 1000);
				// Equal times count as not newer, so the same timestamp means no download.
				if (sourceDate <= targetDate)
				{
					return false;
				} else
					return true;
			}
		} catch (Exception e)
		{
			Log.debug(e);
			return true;
		} // ignore errors here, always encourage the get
	}

	/**
	 * Is local file newer than remote.
	 * 
	 * @param fileTransfer
	 *            the fileTransfer
	 * @param localDate
	 *            the localDate
	 * @param remotePath
	 *            the remotePath
	 * @param offset
	 *            the offset
	 * @param taskLogFile
	 *            the taskLogFile
	 * @return true if file is newer or false if not
	 * 
	 */
	public static boolean newRemFile(FileTransfer fileTransfer, Date localDate,
			String remotePath, int offset, File taskLogFile)
	{
		// check to see if local file date is newer than remote
		// if so return true, else return false
		// includes offset compensation

		// localDate = modification date on local file
		// remotePath = full path to remote file
		// offset = number of minutes (+ or -) to add to the remote files timestamp
		// values are compared in milliseconds
		try
		{
			long modDate = fileTransfer.getFileTimestamp(remotePath).getTime();
			Date remoteDate = new Date(modDate);
			DateFormat df = DateFormat.getDateTimeInstance();

			// extract the filename from the remotePath
			int index = remotePath.lastIndexOf("/");
			// If the path has no "/", lastIndexOf returns -1 and the whole path is used as the
			// name.
			String fileName = remotePath.substring(index + 1);

			// log to both places
			String msg = Messages.getString("FtpUtilities.filenameMsg")
					+ " = " + fileName
					+ Messages.getString("FtpUtilities.locTimestampMsg")
					+ " = " + df.format(localDate)
					+ Messages.getString("FtpUtilities.remTimestampMsg")
					+ " = " + df.format(remoteDate)
					+ Messages.getString("FtpUtilities.offsetMsg") + " = "
					+ Integer.toString(offset);
			Log.log(Log.out, msg);
			if (taskLogFile != null)
				Log.log(taskLogFile, msg);

			long remoteMillis = (remoteDate.getTime() + (offset * 60 * 1000));
			long localMillis = localDate.getTime();

			// This returns true when the remote time plus the offset is at or before the local
			// time, so equal timestamps upload. The int offset wraps the same way as in
			// newLocFile.
			if (remoteMillis <= localMillis)
			{
				return true;
			} else
				return false;

		} catch (Exception e)
		{
			Log.debug(e);
			// If the remote timestamp cannot be read, for example because the remote file is
			// missing, the upload goes ahead.
			return true;
		} // ignore any errors here, always encourage the get
	}

	/**
	 * Gets auto transfer mode from the ascii extensions in the profiles file.
	 * 
	 * @param filename the file name to check
	 * 
	 * @return mode 1 (binary), or mode 2 (ASCII)
	 */
	public static int getAutoTransferMode(String filename)
	{
		int mode = 1;
		try
		{
			Properties props = UtilityMethods.loadProperties(
					Paths.FTP_PROFILES_FILEPATH, null);
			String asciiExtensions = props
					.getProperty("_asciiExtensions", "");
			// Extensions are comma-separated. Any token matching the file's ending in its given
			// case or in upper case selects ASCII. A token with spaces around it will not match.
			StringTokenizer st = new StringTokenizer(asciiExtensions, ",");
			boolean useAscii = false;
			while (st.hasMoreTokens())
			{
				String ext = st.nextToken();
				String EXT = ext.toUpperCase();
				if ((filename.endsWith(ext)) || (filename.endsWith(EXT)))
				{
					useAscii = true;
				}
			}

			if (useAscii)
			{
				mode = 2;
			} else
			{
				mode = 1;
			}

			return (mode);
		} catch (Exception e)
		{
			Log.debug(e);
			// If the profiles file fails to load, binary mode is used.
			return (mode);
		}
	}
}
