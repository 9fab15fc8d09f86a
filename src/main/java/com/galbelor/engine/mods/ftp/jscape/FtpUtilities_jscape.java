package com.galbelor.engine.mods.ftp.jscape;

import com.chilkatsoft.CkDateTime;
import com.chilkatsoft.CkFtp2;
import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 *
 * Jolla suoritetaan erinäisiä ftp:hen liittyviä toimintoja
 * - verify days old 
 * - get/set permissions
 * - newLocFile / newRemFile
 *
 */
public class FtpUtilities_jscape {

	public FtpUtilities_jscape() {
	}

	public String getWorkingDirectory(CkFtp2 ftp) {

		String dir = ("");
		try {
			dir = ftp.getCurrentRemoteDir();
		} catch (Exception e) {
			Log.debug(e);
		}
		return (dir);
	}

	public String getPermissions(CkFtp2 ft, ChilkatFtpFile file, String dir) {

		return ("");
	}

	public boolean setPermissions(ChilkatFtpFile file, String permission) {
		return false;
	}

	// Palauttaa true, jos muokkausaika täyttää annetun vertailuehdon

	public boolean daysVerify(Date modifiedTime, String value, String comparisonType, String periodType, File taskLogFile) {

		try {

			Calendar now = Calendar.getInstance();
			
			Calendar modified = Calendar.getInstance();

			modified.setTime(modifiedTime);

			int field = Calendar.DAY_OF_MONTH;
			if (periodType.equals("Schedule.MINUTE"))
				field = Calendar.MINUTE;
			else if (periodType.equals("Schedule.HOUR"))
				field = Calendar.HOUR;

			// Check for newer than
			if (comparisonType.equals("VariablesTask.NEWER_THAN")) {

				// if (modified + verifyDays) > now => modified is newer than now-
				// verifyDays => true
				// if no, false

				modified.add(field, Integer.parseInt(value));

				if (modified.after(now)) {
					return true;
				}
			}

			// Check fr older than
			if (comparisonType.equals("VariablesTask.OLDER_THAN")) {

				// if modified + vertifyDays < now => modified is longer from now than =>
				// true
				// if no, false

				modified.add(field, Integer.parseInt(value));

				if (modified.before(now)) {
					return true;
				}
			}

			// Check for between
			if (!comparisonType.equals("VariablesTask.BETWEEN")) {
				return false;
			}

			else {
				int minDuration = 0;
				int maxDuration = 0;
				if (value.startsWith("-")) {
					// Leading '-' makes the first bound negative
					value = value.substring(1);
					value = value.replace('-', ',');
					StringTokenizer st = new StringTokenizer(value, ",");
					minDuration = Integer.parseInt(st.nextToken());
					minDuration = -minDuration;
					maxDuration = Integer.parseInt(st.nextToken());
				} else {
					value = value.replace('-', ',');
					StringTokenizer st = new StringTokenizer(value, ",");
					minDuration = Integer.parseInt(st.nextToken());
					maxDuration = Integer.parseInt(st.nextToken());
				}

				// true if modified + minDuration < now < modified + maxDuration

				modified.add(field, minDuration);

				if (modified.before(now)) {
					modified.add(field, maxDuration - minDuration);
					if (modified.after(now)) {
						return true;
					}
				}
				return false;
			}
		} catch (Exception ex) {
			Log.debug(ex);
			Log.log(Log.out, "Invalid format in date entry: " + value);
			if (taskLogFile != null) {
				Log.log(taskLogFile, "Invalid format in date entry: " + value);
			}
		}
		return false;
	}

	/** Palauttaa true, jos paikallista tiedostoa ei ole tai se on vanhempi kuin remoteDate + offset minuuttia */

	public boolean newLocFile(Date remoteDate, String localPath, int offset, File taskLogFile) {
		boolean copyFile;

		try {
			DateFormat df = DateFormat.getDateTimeInstance(); 
			File f = new File(localPath);
			if (!f.exists()) {
				return true;
			}

			long targetDate = f.lastModified();

			Date localDate = new Date(targetDate);
			String msg = Messages.getString("FtpUtilities.filenameMsg") + " = " + f.getName() + Messages.getString("FtpUtilities.locTimestampMsg") + " = " + df.format(localDate)
					+ Messages.getString("FtpUtilities.remTimestampMsg") + " = " + df.format(remoteDate) + Messages.getString("FtpUtilities.offsetMsg") + " = " + Integer.toString(offset);

			Log.log(Log.out, msg);
			if (taskLogFile != null) {
				Log.log(taskLogFile, msg);
			}
			// target is the local file

			// remoteTimestamp + offset minutes <= localTimestamp => copyFile = false
			long sourceDate = remoteDate.getTime() + ((offset * 60 * 1000));

			if (sourceDate <= targetDate) {
				copyFile = false;
			} else {
				copyFile = true;
			}

			return copyFile;

		} catch (Exception e) {
			Log.debug(e);
		}
		return true;
	}

	/** Palauttaa false, jos etätiedoston aikaleima + offset minuuttia on uudempi kuin localDate */
	
	/*
	 * localDate Käsiteltävän lokaalin tiedoston päivämäärä
	 * 
	 * remoteDir käsiteltävän kansion path
	 * 
	 * remotePath käsiteltävän tiedoston nimi tai polku
	 */

	public boolean newRemFile(CkFtp2 ftp, Date localDate, String remoteDir, String remotePath, String listStyle, int offset, File taskLogFile) {

		try {
			DateFormat df = DateFormat.getDateTimeInstance(); 

			int index = remotePath.lastIndexOf("/");
			String fileName = remotePath.substring(index + 1);

			ChilkatFtpFile f[] = (new FtpDirectoryListParser_jscape(ftp, remoteDir, listStyle).getFileList());

			for (int i = 0; i < f.length; i++) {
				if (f[i].getFilename().equals(fileName) || f[i].getFilename().equals(remotePath)) {

					ftp.ChangeRemoteDir(remoteDir);

					CkDateTime remoteCkDate = ftp.GetLastModDtByName(fileName);
					long remoteDateL = remoteCkDate.GetAsUnixTime64(false);
					// Unix time is in seconds, Date expects milliseconds
					Date remoteDate = new Date(remoteDateL * 1000L);

					String msg = Messages.getString("FtpUtilities.filenameMsg") + " = " + fileName + Messages.getString("FtpUtilities.locTimestampMsg") + " = " + df.format(localDate)
							+ Messages.getString("FtpUtilities.remTimestampMsg") + " = " + df.format(remoteDate) + Messages.getString("FtpUtilities.offsetMsg") + " = " + Integer.toString(offset);

					Log.log(Log.out, msg);
					if (taskLogFile != null) {
						Log.log(taskLogFile, msg);
					}

					// remoteTimestamp + offset minutes > localTimestamp => no copy

					Calendar remoteCal = Calendar.getInstance();
					remoteCal.setTime(remoteDate);
					remoteCal.add (Calendar.MINUTE, offset);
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
}
