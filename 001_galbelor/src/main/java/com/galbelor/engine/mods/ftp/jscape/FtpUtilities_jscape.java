package com.galbelor.engine.mods.ftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferRemoteFile;
import com.jscape.inet.ftp.Ftp;
import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;
import com.jscape.inet.ftps.Ftps;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

public class FtpUtilities_jscape {

	public FtpUtilities_jscape() {
	}

	/**
	 * Get the working directory
	 * 
	 * @param ftp
	 * @return the working directory, or an empty string on failure
	 */
	public String getWorkingDirectory(final FileTransfer ftp) {
		String dir = "";
		try {
			dir = ftp.getDir();
		} catch (final Exception e) {
			Log.debug(e);
		}
		return dir;
	}

	/**
	 * Get the permissions of a remote file
	 * 
	 * @param ft
	 * @param file
	 * @param dir
	 * @return the permissions, "-" if unavailable, or an empty string on failure
	 */
	public String getPermissions(final FileTransfer ft, final FileTransferRemoteFile file,
			final String dir) {

		String att = "";
		try {
			Object imp = ft.getImplementation();

			// The Ftp and Ftps branches are separate checks, so each runs only for its own
			// implementation type.
			if (imp instanceof Ftp) {
				String filename = file.getFilename();
				final Ftp ftp = (Ftp) ft.getImplementation();
				ftp.setDir(dir);
				ftp.setDebug(true);

				FtpFile ftpFile;
				try {
					ftpFile = ftp.getMachineFileListing(filename);
				} catch (final FtpException e) {
					// A listing failure or a missing permission gives "-", while other exceptions
					// give an empty string.
					return "-";
				}

				try {
					att = ftpFile.getPermission();
					if (att == null) {
						att = "-";
					}
				} catch (final RuntimeException re) {
					return "-";
				}
			}

			if (imp instanceof Ftps) {
				String filename = file.getFilename();
				final Ftps ftps = (Ftps) ft.getImplementation();
				ftps.setDir(dir);

				FtpFile ftpFile;
				try {
					ftpFile = ftps.getMachineFileListing(filename);
				} catch (final FtpException e) {
					return "-";
				}

				try {
					att = ftpFile.getPermission();
					if (att == null) {
						att = "-";
					}
				} catch (final RuntimeException re) {
					return "-";
				}
			}
		} catch (final Exception ex) {
			Log.debug(ex);
			att = "";
		}
		return att;
	}

	/**
	 * Set permissions of a file or a directory
	 * 
	 * @param file
	 * @param permission
	 * @return true on success
	 */
	public boolean setPermissions(final FtpFile file, final String permission) {
		try {
			file.setPermission(permission);
			return true;
		} catch (final Exception e) {
			Log.debug(e);
			return false;
		}
	}

	/**
	 * Returns true when the modified time matches the comparison, false when it does not, and also
	 * true when value cannot be parsed, after logging the bad entry.
	 */
	public boolean daysVerify(final Date modifiedTime, String value, final String comparisonType,
			final String periodType, final File taskLogFile) {
		try {
			final Calendar now = Calendar.getInstance();
			final Calendar modified = Calendar.getInstance();
			modified.setTime(modifiedTime);

			// Any period type other than minute or hour counts in days.
			int field = Calendar.DATE;
			if (periodType.equals("Schedule.MINUTE")) {
				field = Calendar.MINUTE;
			} else if (periodType.equals("Schedule.HOUR")) {
				field = Calendar.HOUR;
			}

			/* verify if file date is newer than the specified date */
			if (comparisonType.equals("VariablesTask.NEWER_THAN")) {
				// A positive value moves the modified time forward, e.g. "2" means modified plus 2
				// days must still be after now, so the file is under 2 days old.
				modified.add(field, Integer.parseInt(value));
				if (modified.after(now)) {
					return true;
				}
			}

			/* verify if file date is older than the specified date */
			if (comparisonType.equals("VariablesTask.OLDER_THAN")) {
				// For "2" in days, modified plus 2 days must be before now, so the file is over 2
				// days old.
				modified.add(field, Integer.parseInt(value));
				if (modified.before(now)) {
					return true;
				}
			}

			/* verify if the file date is between the specified range */
			if (comparisonType.equals("VariablesTask.BETWEEN")) {
				int start = 0;
				int end = 0;
				// Only a leading minus is treated as a sign; the second number is never negative,
				// and a missing second number makes nextToken throw, which leads to the true
				// return.
				if (value.startsWith("-")) {
					/*
					 * String "-1-2" was entered, that means: between -1 and 2 days(hours, minutes)
					 */
					value = value.substring(1);
					value = value.replace('-', ',');
					final StringTokenizer st = new StringTokenizer(value, ",");
					start = Integer.parseInt(st.nextToken());
					start = -start;
					end = Integer.parseInt(st.nextToken());
				} else {
					/*
					 * String "1-2" was entered, that means: between 1 and 2 days(hours, minutes)
					 */
					value = value.replace('-', ',');
					final StringTokenizer st = new StringTokenizer(value, ",");
					start = Integer.parseInt(st.nextToken());
					end = Integer.parseInt(st.nextToken());
				}

				// Example "1-2" in days: modified plus 1 day must be before now, then plus 2 days
				// must be after now, so the file's age lies between 1 and 2 days.
				modified.add(field, start);
				if (!modified.before(now)) {
					return false;
				}

				// Adds only the difference because modified already holds the start shift.
				modified.add(field, end - start);
				if (!modified.after(now)) {
					return false;
				}

				return true;
			}

			return false;
		} catch (final Exception e) {
			Log.debug(e);

			Log.log(Log.out, "Invalid format in date entry: " + value);
			if (taskLogFile != null) {
				Log.log(taskLogFile, "Invalid format in date entry: " + value);
			}
		}

		// Reached only after an exception, so an unparsable entry lets the file pass the filter.
		return true;
	}

	/**
	 * Verify if the remote file, shifted by the offset, is newer than the local file
	 * 
	 * @param remoteDate
	 * @param localPath
	 * @param offset offset in minutes
	 * @param taskLogFile
	 * @return true if the local file is missing or older
	 */
	public boolean newLocFile(final Date remoteDate, final String localPath, final int offset,
			final File taskLogFile) {
		try {
			final DateFormat df = DateFormat.getDateTimeInstance();
			final File f = new File(localPath);
			// A missing local file always counts as needing the transfer.
			if (!f.exists()) {
				return true;
			}
			final long targetDate = f.lastModified();
			final Date localDate = new Date(targetDate);

			final String msg = Messages.getString("FtpUtilities.filenameMsg") + " = " + f.getName()
					+ Messages.getString("FtpUtilities.locTimestampMsg") + " = "
					+ df.format(localDate) + Messages.getString("FtpUtilities.remTimestampMsg") + " = "
					+ df.format(remoteDate) + Messages.getString("FtpUtilities.offsetMsg") + " = "
					+ Integer.toString(offset);
			Log.log(Log.out, msg);
			if (taskLogFile != null) {
				Log.log(taskLogFile, msg);
			}

			// remote date + offset
			final long sourceDate = remoteDate.getTime() + (offset * 60 * 1000);

			if (sourceDate <= targetDate) {
				return false;
			}
		} catch (final Exception e) {
			Log.debug(e);
		}

		// Also returned after any exception, so a failure leads to a transfer.
		return true;
	}

	/**
	 * Verify if the local file is newer than the remote file, shifted by the offset
	 * 
	 * @param ftp
	 * @param localDate
	 * @param remoteDir
	 * @param remotePath
	 * @param listStyle
	 * @param offset offset in minutes
	 * @param taskLogFile
	 * @return false if a matching remote file is newer
	 */
	public boolean newRemFile(final FileTransfer ftp, final Date localDate, final String remoteDir,
			final String remotePath, final String listStyle, final int offset, final File taskLogFile) {
		try {
			final DateFormat df = DateFormat.getDateTimeInstance();
			Date remoteDate;
			// Without a slash, lastIndexOf gives -1 and the whole path is kept as the file name.
			final int index = remotePath.lastIndexOf("/");
			final String fileName = remotePath.substring(index + 1);

			final CustomFileTransferRemoteFile[] f = new FtpDirectoryListParser_jscape(ftp, remoteDir, listStyle)
					.getFileList();
			for (int i = 0; i < f.length; i++) {
				// Matches either the bare name or the full path, since listings may report either
				// form.
				if (f[i].getFilename().equals(fileName) || f[i].getFilename().equals(remotePath)) {
					// Compare the remote modification time, shifted by the offset, with the localDate
					remoteDate = ftp.getFileTimestamp(remotePath);
					final String msg = Messages.getString("FtpUtilities.filenameMsg") + " = " + fileName
							+ Messages.getString("FtpUtilities.locTimestampMsg") + " = " + df.format(localDate)
							+ Messages.getString("FtpUtilities.remTimestampMsg") + " = "
							+ df.format(remoteDate) + Messages.getString("FtpUtilities.offsetMsg") + " = "
							+ Integer.toString(offset);
					Log.log(Log.out, msg);
					if (taskLogFile != null) {
						Log.log(taskLogFile, msg);
					}
					final Calendar remoteCal = Calendar.getInstance();
					remoteCal.setTime(remoteDate);
					remoteCal.add(Calendar.MINUTE, offset);
					remoteDate = remoteCal.getTime();

					if (remoteDate.after(localDate)) {
						// Any matching entry whose shifted time is after localDate stops the check
						// with false.
						return false;
					}
				}
			}
		} catch (final Exception e) {
			Log.debug(e);
		}

		// True when nothing matched, when no match was newer, or after an exception.
		return true;
	}

	/**
	 * Get the transfer mode for a file from the configured ASCII extensions
	 * 
	 * @param localSrcFileName
	 * @return 1 for ASCII, 2 for binary
	 */
	public static int getAutoTransferMode(final String localSrcFileName) {
		try {
			// Extensions are re-read from the profiles file on every call; a load failure falls
			// back to binary.
			final Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			final String asciiExtensions = props.getProperty("_asciiExtensions", "");

			final StringTokenizer st = new StringTokenizer(asciiExtensions, ",");
			String ext = "";
			String EXT = "";
			boolean useAscii = false;
			while (st.hasMoreTokens()) {
				ext = st.nextToken();
				EXT = ext.toUpperCase();
				// Only the configured case and its upper case are checked, so mixed case
				// extensions fall through to binary.
				if (localSrcFileName.endsWith(ext) || localSrcFileName.endsWith(EXT)) {
					useAscii = true;
					break;
				}
			}

			if (useAscii) {
				// ASCII mode
				return 1;
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		// binary mode
		return 2;
	}
}
