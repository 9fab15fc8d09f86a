package com.galbelor.engine.mods.sftp.maverick;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.maverick.sftp.FileTransferProgress;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpFileAttributes;
import com.maverick.sftp.SftpSubsystemChannel;
import com.sshtools.sftp.SftpClient;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Static helpers for the SFTP tasks and panels that work through the maverick SFTP client: remote
 * listings, date checks, transfers, renames and timestamps.
 */
public class SFtpUtilities
{

	private static final String propFile = Paths.SETTINGS_FOLDER + File.separator + "sftpMonitors.jsd";

	public static boolean registeredLicense = false;

	/**
	 * Prepares the SSH library once per run. The library built with the program needs no licence
	 * key, so this only records that the setup has been done.
	 */
	public static void initMav()
	{
		registeredLicense = true;
	}

	/**
	 * Same as initMav, under the name that the older SFTP code calls.
	 */
	public static void addMavSSHLicense()
	{
		initMav();
	}

	/**
	 * Returns true when the listing signature for sourceDir differs from the one stored last run,
	 * or none was stored; the new signature is saved either way.
	 */
	public static boolean checkIfModified(SftpFile[] fileList, String sourceDir)
	{
		boolean modified = false;
		try
		{
			String key = UtilityMethods.replaceString(sourceDir, "/", "");
			String value = "";

			for (int i = 0; i < fileList.length; i++)
			{
				SftpFileAttributes fa = fileList[i].getAttributes();
				value = value + fileList[i].getFilename() + Long.toString(fa.getSize().longValue())
						+ Long.toString(fa.getModifiedTime().longValue() * 1000);
			}

			Properties prop = UtilityMethods.loadProperties(propFile, null);
			String s = (String) prop.get(key);
			modified = (s == null || !value.equals(s));

			prop.put(key, value);
			UtilityMethods.saveProperties(prop, propFile, "Remote_Dir_Monitor");
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
		return modified;
	}

	/**
	 * Returns the remote listing as text, at most 100 entries.
	 */
	public static String outputRemoteDirList(SftpFile[] fileList, String sourceDir)
	{
		try
		{
			String listing;
			int displayListings;
			DateFormat df = DateFormat.getDateTimeInstance();

			if (fileList.length > 100)
			{
				listing = Messages.getString("FtpTask.list50Msg") + sourceDir;
				displayListings = 100;
			}
			else
			{
				listing = Messages.getString("FtpTask.dirListMsg") + sourceDir;
				displayListings = fileList.length;
			}

			for (int i = 0; i < displayListings; i++)
			{
				long modDate = fileList[i].getAttributes().getModifiedTime().longValue() * 1000;
				String line = df.format(new Date(modDate)) + "         " + fileList[i].getFilename();
				if (fileList[i].isDirectory())
					line = line + "   [DIR]";
				listing = listing + Paths.line + line;
			}
			return listing;
		}
		catch (Exception e)
		{
			Log.debug(e);
			return Messages.getString("SFtpUtilities.dirListErrMsg");
		}
	}

	/**
	 * Opens the remote directory; null when it is missing or cannot be read.
	 */
	public static SftpFile openDirectory(SftpSubsystemChannel sftpChannel, String remoteDir)
	{
		try
		{
			return sftpChannel.openDirectory(remoteDir);
		}
		catch (Exception e)
		{
			Log.debug(e);
			return null;
		}
	}

	/**
	 * Lists the remote directory; null on failure.
	 */
	public static SftpFile[] getRemoteDirList(SftpClient sftpClient, SftpFile dir)
	{
		try
		{
			return sftpClient.ls(dir.getAbsolutePath());
		}
		catch (Exception e)
		{
			Log.debug(e);
			return null;
		}
	}

	/**
	 * Compares a modification time against a period: newer than, older than or between.
	 */
	public static boolean daysVerify(Date modifiedTime, String value, String comparisonType, String periodType)
	{
		try
		{
			Calendar now = Calendar.getInstance();
			Calendar modified = Calendar.getInstance();
			modified.setTime(modifiedTime);

			int field = Calendar.DAY_OF_MONTH;
			if (periodType.equals("Schedule.MINUTE"))
				field = Calendar.MINUTE;
			else if (periodType.equals("Schedule.HOUR"))
				field = Calendar.HOUR;

			if (comparisonType.equals("VariablesTask.NEWER_THAN"))
			{
				modified.add(field, Integer.parseInt(value));
				if (modified.after(now))
					return true;
			}

			if (comparisonType.equals("VariablesTask.OLDER_THAN"))
			{
				modified.add(field, Integer.parseInt(value));
				if (modified.before(now))
					return true;
			}

			if (comparisonType.equals("VariablesTask.BETWEEN"))
			{
				value = value.replace('-', ',');
				StringTokenizer st = new StringTokenizer(value, ",");
				int start = Integer.parseInt(st.nextToken());
				int end = Integer.parseInt(st.nextToken());

				modified.add(field, start);
				if (modified.before(now))
				{
					modified.add(field, (end - start));
					if (modified.after(now))
						return true;
				}
			}
			return false;
		}
		catch (Exception e)
		{
			Log.debug(e);
			return false;
		}
	}

	/**
	 * True when the remote file (plus offset minutes) is newer than the local one, or there is
	 * no local file yet.
	 */
	public static boolean newLocFile(Date remoteDate, String localPath, int offset, File taskLogFile)
	{
		try
		{
			DateFormat df = DateFormat.getDateTimeInstance();
			File f = new File(localPath);
			if (!f.exists())
				return true;

			long targetDate = f.lastModified();
			String msg = Messages.getString("FtpUtilities.filenameMsg") + " = " + f.getName()
					+ Messages.getString("FtpUtilities.locTimestampMsg") + " = " + df.format(new Date(targetDate))
					+ Messages.getString("FtpUtilities.remTimestampMsg") + " = " + df.format(remoteDate)
					+ Messages.getString("FtpUtilities.offsetMsg") + " = " + Integer.toString(offset);
			Log.log(Log.out, msg);
			if (taskLogFile != null)
				Log.log(taskLogFile, msg);

			long sourceDate = remoteDate.getTime() + (offset * 60 * 1000);
			return sourceDate > targetDate;
		}
		catch (Exception e)
		{
			Log.debug(e);
			return true;
		}
	}

	/**
	 * True when the remote file (plus offset minutes) is not newer than the local one, or there
	 * is no remote file yet.
	 */
	public static boolean newRemFile(SftpSubsystemChannel sftpChannel, Date localDate, String remotePath, int offset, File taskLogFile)
	{
		try
		{
			SftpFileAttributes fa = sftpChannel.getAttributes(remotePath);
			Date remoteDate = new Date(fa.getModifiedTime().longValue() * 1000);
			DateFormat df = DateFormat.getDateTimeInstance();
			String fileName = remotePath.substring(remotePath.lastIndexOf("/") + 1);

			String msg = Messages.getString("FtpUtilities.filenameMsg") + " = " + fileName
					+ Messages.getString("FtpUtilities.locTimestampMsg") + " = " + df.format(localDate)
					+ Messages.getString("FtpUtilities.remTimestampMsg") + " = " + df.format(remoteDate)
					+ Messages.getString("FtpUtilities.offsetMsg") + " = " + Integer.toString(offset);
			Log.log(Log.out, msg);
			if (taskLogFile != null)
				Log.log(taskLogFile, msg);

			long remoteMillis = remoteDate.getTime() + (offset * 60 * 1000);
			return remoteMillis <= localDate.getTime();
		}
		catch (Exception e)
		{
			Log.debug(e);
			return true;
		}
	}

	/**
	 * AUTO transfer mode: 2 (text) for the ascii extensions of the FTP settings, else 1 (binary).
	 */
	public static int getAutoTransferMode(String filename)
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			String asciiExtensions = props.getProperty("_asciiExtensions", "");
			StringTokenizer st = new StringTokenizer(asciiExtensions, ",");
			while (st.hasMoreTokens())
			{
				String ext = st.nextToken();
				if (filename.endsWith(ext) || filename.endsWith(ext.toUpperCase()))
					return 2;
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
		return 1;
	}

	public static boolean removeFile(SftpClient sftpClient, String remotePath)
	{
		try
		{
			sftpClient.rm(remotePath);
			return true;
		}
		catch (Exception e)
		{
			Log.debug(e);
			Log.log(Log.out, e.getMessage());
			return false;
		}
	}

	public static boolean renameFile(SftpClient sftpClient, String oldPath, String newPath)
	{
		try
		{
			sftpClient.rename(oldPath, newPath);
			return true;
		}
		catch (Exception e)
		{
			Log.debug(e);
			Log.log(Log.out, e.getMessage());
			return false;
		}
	}

	/**
	 * Sets the modification time of the remote file, keeping its access time.
	 */
	public static boolean setRemoteTimestamp(SftpSubsystemChannel sftpChannel, String remotePath, Date modified)
	{
		try
		{
			SftpFileAttributes fa = sftpChannel.getAttributes(remotePath);
			fa.setTimes(fa.getAccessedTime(), Long.valueOf(modified.getTime() / 1000));
			sftpChannel.setAttributes(remotePath, fa);
			return true;
		}
		catch (Exception e)
		{
			Log.debug(e);
			return false;
		}
	}

	public boolean getFile(SftpClient sftpClient, String localPath, String remotePath, File taskLogFile)
	{
		return getFile(sftpClient, localPath, remotePath, taskLogFile, null);
	}

	/**
	 * Downloads one file; progress, when given, follows the transfer.
	 */
	public boolean getFile(SftpClient sftpClient, String localPath, String remotePath, File taskLogFile, FileTransferProgress progress)
	{
		try
		{
			sftpClient.get(remotePath, localPath, progress);
			log(Messages.getString("FtpUtilities.transf2Msg") + remotePath + Messages.getString("FtpUtilities.toMsg") + localPath, taskLogFile);
			return true;
		}
		catch (Exception e)
		{
			Log.debug(e);
			log(Messages.getString("FtpUtilities.failTransMsg") + remotePath + " " + e.getMessage(), taskLogFile);
			return false;
		}
	}

	public boolean putFile(SftpClient sftpClient, String localPath, String remotePath, File taskLogFile)
	{
		return putFile(sftpClient, localPath, remotePath, taskLogFile, null);
	}

	/**
	 * Uploads one file; progress, when given, follows the transfer.
	 */
	public boolean putFile(SftpClient sftpClient, String localPath, String remotePath, File taskLogFile, FileTransferProgress progress)
	{
		try
		{
			sftpClient.put(localPath, remotePath, progress);
			log(Messages.getString("FtpUtilities.transf2Msg") + localPath + Messages.getString("FtpUtilities.toMsg") + remotePath, taskLogFile);
			return true;
		}
		catch (Exception e)
		{
			Log.debug(e);
			log(Messages.getString("FtpUtilities.failTransMsg") + localPath + " " + e.getMessage(), taskLogFile);
			return false;
		}
	}

	private static void log(String msg, File taskLogFile)
	{
		Log.log(Log.out, msg);
		if (taskLogFile != null)
			Log.log(taskLogFile, msg);
	}
}
