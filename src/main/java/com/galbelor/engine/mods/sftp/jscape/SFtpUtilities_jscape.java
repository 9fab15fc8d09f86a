/*
 * Static helpers for the SFTP tasks built on the CkSFtp client. They read and print a remote
 * directory listing, detect listing changes against a fingerprint kept in a properties file,
 * compare local and remote modification times with a minute offset, test a time against a period,
 * and choose a transfer mode from configured ASCII extensions. Remote times are read as a tick
 * count multiplied by 10 and wrapped in a Date as milliseconds. Each helper catches its own
 * exceptions and returns a fixed fallback instead of throwing.
 */
package com.galbelor.engine.mods.sftp.jscape;

import com.chilkatsoft.CkDateTime;
import com.chilkatsoft.CkSFtp;
import com.chilkatsoft.CkSFtpDir;
import com.chilkatsoft.CkSFtpFile;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

public class SFtpUtilities_jscape {

	/**
	 * Holds one listing fingerprint per monitored directory for checkIfModified.
	 */
	public final static String propFile = Paths.SETTINGS_FOLDER+File.separator+"sftpMonitors.jsd";

	public static boolean registeredLicense = false;
	
	public static boolean checkIfModified(CkSFtpFile[] fileList, String sourceDir) {
		
		boolean modified = false;
		String key, value, s;
		long modDate, fileSize;
		CkDateTime cmodDate;
		
		try {
			
			// The directory key is sourceDir with slashes removed, so "/home/in" is stored under
			// homein.
			key = UtilityMethods.replaceString(sourceDir, "/", "");
			value = "";
			
			for (int i = 0; i < fileList.length; i++) {
				
				cmodDate = fileList[i].GetLastModifiedDt();
				modDate = cmodDate.GetAsDateTimeTicks(false);
				modDate *= 10;
	    	fileSize = fileList[i].get_Size32();

				// The fingerprint concatenates the name, 32-bit size and modification time of
				// every entry, so any rename, size change or time change alters it.
				value = value + fileList[i].filename()+Long.toString(fileSize)+Long.toString(modDate);
      }
			
			Properties prop = UtilityMethods.loadProperties(propFile, null);
			s = (String) prop.get(key);
			
			if (s != null && value.equals(s))
				modified = false;
			
			// A directory seen for the first time has no stored value and reports modified.
			if (s == null || !value.equals(s))				
				modified = true;
			
			// The new fingerprint is saved on every call, so the next call compares against this
			// listing rather than the first one.
			prop.put(key, value);
			UtilityMethods.saveProperties(prop, propFile, "Remote_Dir_Monitor");
			
			return modified;
		}
		catch (Exception e) {
			
			Log.debug(e);
			return modified;
    }
  }
	
	/**
	 * Output remote dir list
	 */
	public static String outputRemoteDirList(CkSFtpFile[] fileList, String sourceDir) {
		
		try
		{
			int i, displayListings;
			String listing, line, dateString;
			listing = "";
			line = "";
			dateString = "";
			long modDate;
			CkDateTime cmodDate;
			Date date;
		
			DateFormat df = DateFormat.getDateTimeInstance();
			
			// At most the first 100 entries are listed, with a different heading when the list is
			// cut.
			if (fileList.length > 100) {
				
				listing = Messages.getString("FtpTask.list50Msg")+sourceDir;
				displayListings = 100;
			}
			else {

				listing = Messages.getString("FtpTask.dirListMsg")+sourceDir;
				displayListings = fileList.length;
			}
			
			// LOOP FILE ARRAY TO OUTPUT DIR LISTINGS
			for (i = 0; i < displayListings; i++)
			{
				cmodDate = fileList[i].GetLastModifiedDt();
				modDate = cmodDate.GetAsDateTimeTicks(false);
				modDate *= 10;
				
				date = new Date(modDate);
				dateString = df.format(date);
				
				line = dateString+"         "+fileList[i].filename();

				if (fileList[i].get_IsDirectory())
					line = line+"   [DIR]";
				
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
	 *  Get remote dir list
	 */
	public static CkSFtpFile[] getRemoteDirList(CkSFtp sftp, String remotedir) {

		try {

			// The handle is closed right after the read, before the entries are copied. Any
			// failure along the way returns null, which SFtpSynchronizeTask_jscape treats as a
			// failed listing.
			String handle = sftp.openDir(remotedir);
			CkSFtpDir dirList = sftp.ReadDir(handle);
			sftp.CloseHandle(handle);
			int count = dirList.get_NumFilesAndDirs();

			CkSFtpFile[] objects = new CkSFtpFile[count];
			
			for (int i = 0; i < count; i++)
				objects[i] = dirList.GetFileObject(i);
	      
			return objects;
		}
		catch (Exception e) {
			
			Log.debug(e);
			return null;
    }
  }

	/**
	 * Method to compare a modification time against a period: newer than, older than & between
	 */
	public static boolean daysVerify(Date modifiedTime, String value, String comparisonType, String periodType) {

		try {
			
			Calendar now = Calendar.getInstance();
			Calendar modified = Calendar.getInstance();
			modified.setTime(modifiedTime);
			
			// Days are the default unit; only the exact MINUTE and HOUR keys change it.
			int field = Calendar.DAY_OF_MONTH;
			if (periodType.equals("Schedule.MINUTE"))
				field = Calendar.MINUTE;
			else if (periodType.equals("Schedule.HOUR"))
				field = Calendar.HOUR;
						
			// IF NEWER THAN "X"
			if (comparisonType.equals("VariablesTask.NEWER_THAN")) {
				
				// Newer than X holds when the time plus X units is still in the future; for
				// example, a file 3 days old with X=5 lands 2 days ahead, so it returns true.
				modified.add(field, Integer.parseInt(value));

				if (modified.after(now))
					return true;
      }
			
			// IF OLDER THAN "X"
			if (comparisonType.equals("VariablesTask.OLDER_THAN")) {
				
				modified.add(field, Integer.parseInt(value));

				if (modified.before(now))
					return true;
      }
			
			// IF BETWEEN
			if (comparisonType.equals("VariablesTask.BETWEEN")) {

				// Between expects "start-end" or "start,end". For example, 2-5 with a file 3 days
				// old: adding 2 gives 1 day ago, which is before now, and adding 3 more gives 2
				// days ahead, which is after now, so it returns true.
				value = value.replace('-', ',');
				StringTokenizer st = new StringTokenizer(value, ",");
				int start = Integer.parseInt(st.nextToken());
				int end = Integer.parseInt(st.nextToken());

				modified.add(field, start);
								
				if (modified.before(now)) {
					
					modified.add(field, (end-start));
					
					if (modified.after(now))
						return true;
        }
      }

			return false;
    }
		catch (Exception e) {		
				
			Log.debug(e);
			return false;
    }
  }

	/**
	 * Method to compare the local date to the remote date
	 * If the remote is newer return true, otherwise return false
	 * so nothing happens.
	 */
	public static boolean newLocFile(Date remoteDate, String localPath, int offset, File taskLogFile) {

		try {
			
			DateFormat df = DateFormat.getDateTimeInstance();
			
			File f = new File(localPath);
			
			// If the local file does not yet exist, return true.
			if (!f.exists())
				return true;
			
			long targetDate = f.lastModified();
			Date localDate = new Date(targetDate);
			
			String msg = Messages.getString("FtpUtilities.filenameMsg")+ " = " +f.getName()+Messages.getString("FtpUtilities.locTimestampMsg")+" = "+
				  df.format(localDate)+Messages.getString("FtpUtilities.remTimestampMsg")+ " = " +df.format(remoteDate)+
					Messages.getString("FtpUtilities.offsetMsg")+" = "+Integer.toString(offset);

			Log.log(Log.out, msg);
			
			if (taskLogFile != null)
				Log.log(taskLogFile, msg);
						
			long sourceDate = remoteDate.getTime();
			// The offset is in minutes and is added to the remote time; for example, 60 adds
			// 3,600,000 ms.
			sourceDate = sourceDate + (offset*60*1000);  // ADD OFFSET 
			
			// Equal times return false, so only a remote time strictly later after the offset asks
			// for a transfer; an exception returns true.
			if (sourceDate <= targetDate)
				return false;
			
			return true;
    }
		catch (Exception e) {
			
			Log.debug(e);
			return true;
    }
  }

	/**
	 * Method to compare the remote date to the local date
	 * If the remote is not newer than the local return true,
	 * otherwise return false so nothing happens.
	 */
	public static boolean newRemFile(CkSFtp sftp, Date localDate, String remotePath, int offset, File taskLogFile) {

		try {
			
			CkDateTime cmodDate = sftp.GetFileLastModifiedDt(remotePath, false,false);
			long modDate = cmodDate.GetAsDateTimeTicks(false);
			modDate *= 10;
			
			Date remoteDate = new Date(modDate);
						
			DateFormat df = DateFormat.getDateTimeInstance();

			int index = remotePath.lastIndexOf("/");
			String fileName = remotePath.substring(index + 1);
			
			String msg = Messages.getString("FtpUtilities.filenameMsg") + " = " + fileName + Messages.getString("FtpUtilities.locTimestampMsg")+" = "+
				df.format(localDate)+Messages.getString("FtpUtilities.remTimestampMsg")+ " = " +df.format(remoteDate)+
				Messages.getString("FtpUtilities.offsetMsg")+" = "+Integer.toString(offset);

			Log.log(Log.out, msg);
			
			if (taskLogFile != null)
				Log.log(taskLogFile, msg);
						
			long remoteMillis = remoteDate.getTime();
			remoteMillis = remoteMillis + (offset*60*1000);  // ADD OFFSET 
			
			long localMillis = localDate.getTime();
			
			// The result is inverted compared with newLocFile: true when the remote time plus
			// offset is not later than the local time, equal times included. For example, remote
			// 10:00 and local 10:05 returns true.
			if (remoteMillis <= localMillis)
				return true;
			
			return false;
    }
		catch (Exception e) {
			
			Log.debug(e);
			return true;
    }
  }

	/**
	 * Get AUTO transfer mode: 2 for ASCII, 1 for binary
	 */
	public static int getAutoTransferMode(String filename) {

		try {
		  
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
	
			String asciiExtensions = props.getProperty("_asciiExtensions", "");
			
			boolean useAscii = false;
			String ext, EXT;
			StringTokenizer st = new StringTokenizer(asciiExtensions, ",");
			
			while (st.hasMoreTokens()) {
				
				ext = st.nextToken();
				EXT = ext.toUpperCase();

				// A token matches as written or in upper case, so "txt" matches a.txt and A.TXT
				// but not a.Txt. An empty setting yields no tokens and therefore binary mode 1.
				if (filename.endsWith(ext) || filename.endsWith(EXT))
					useAscii = true;	
				  }
	
			if (useAscii)
				return 2;
			else
				return 1;	  		
    }
		catch (Exception e) {
			
			Log.debug(e);
    }
		
		return 1;
  }
}
