package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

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
import org.apache.commons.net.io.CopyStreamListener;

/**
 * <p>This class provides several FTP tools</p>
 * 
 */
public class FtpUtilities {

	/**
	 * <p>Retrieve the working directory on remote server</p>
	 * 
	 * @param ftp a FTPClient instance
	 * @return the working directory on a remote server
	 * 
	 */
	public String getWorkingDirectory(FTPClient ftp){
		String dir = "";
		// On failure an empty string is returned, not null, unless the client itself returns null.
		try {dir = ftp.printWorkingDirectory();}catch(Exception e){Log.debug(e);}
		return dir;
	}//end method
	
	/**
	 * <p>Retrieve permissions for a remote file or directory</p>
	 * 
	 * @param file a FTPFile instance
	 * @return file type character followed by 9 character file permissions
	 * 
	 */
	public String getPermissions(FTPFile file){
		String att = "";
		// Builds a ten character string in ls order: type, then rwx for user, group and world.
		// Anything that is not a directory, links included, gets "-". On an exception a partial
		// string is returned.
		try
		{if (file.isDirectory()) {att += "d";}
		else {att += "-";}
		if (file.hasPermission(FTPFile.USER_ACCESS,FTPFile.READ_PERMISSION)) 
		{att += "r";}
		else {att += "-";}
		if (file.hasPermission(FTPFile.USER_ACCESS,FTPFile.WRITE_PERMISSION)) 
		{att += "w";}
		else {att += "-";}
		if (file.hasPermission(FTPFile.USER_ACCESS,FTPFile.EXECUTE_PERMISSION))
		{att += "x";}
		else {att += "-";}
		if (file.hasPermission(FTPFile.GROUP_ACCESS,FTPFile.READ_PERMISSION)) 
		{att += "r";}
		else {att += "-";}
		if (file.hasPermission(FTPFile.GROUP_ACCESS,FTPFile.WRITE_PERMISSION))
		{att += "w";}
		else {att += "-";}
		if (file.hasPermission(FTPFile.GROUP_ACCESS,FTPFile.EXECUTE_PERMISSION))
		{att += "x";}
		else {att += "-";}
		if (file.hasPermission(FTPFile.WORLD_ACCESS,FTPFile.READ_PERMISSION)) 
		{att += "r";}
		else {att += "-";}
		if (file.hasPermission(FTPFile.WORLD_ACCESS,FTPFile.WRITE_PERMISSION))
		{att += "w";}
		else {att += "-";}
		if (file.hasPermission(FTPFile.WORLD_ACCESS,FTPFile.EXECUTE_PERMISSION))
		{att += "x";}
		else {att += "-";}}
		catch(Exception e){Log.debug(e);}
		return att;
	}//end method
	
	/**
	 * <p>Set permissions for a remote file or directory</p>
	 * 
	 * @param file a FTPFile instance
	 * @return true if an exception was not thrown
	 * 
	 */
	public boolean setPermissions(FTPFile file, String permission){
		boolean perm = false;
		try
		{int len = permission.length();
		for (int i=0; i<len; i++)
		{char ch = permission.charAt(i);
		// Any of r, w or x grants whichever bit the position selects; the letter does not have to
		// match the position.
		if (ch=='r'||ch=='w'||ch=='x') {perm = true;} //valid permission
		else{perm = false;}
		if (i==0) {file.setPermission(FTPFile.USER_ACCESS,FTPFile.READ_PERMISSION, perm);}
		if (i==1) {file.setPermission(FTPFile.USER_ACCESS,FTPFile.WRITE_PERMISSION, perm);}
		if (i==2) {file.setPermission(FTPFile.USER_ACCESS,FTPFile.EXECUTE_PERMISSION, perm);}
		if (i==3) {file.setPermission(FTPFile.GROUP_ACCESS,FTPFile.READ_PERMISSION, perm);}
		if (i==4) {file.setPermission(FTPFile.GROUP_ACCESS,FTPFile.WRITE_PERMISSION, perm);}
		if (i==5) {file.setPermission(FTPFile.GROUP_ACCESS,FTPFile.EXECUTE_PERMISSION, perm);}
		if (i==6) {file.setPermission(FTPFile.WORLD_ACCESS,FTPFile.READ_PERMISSION, perm);}
		if (i==7) {file.setPermission(FTPFile.WORLD_ACCESS,FTPFile.WRITE_PERMISSION, perm);}
		if (i==8) {file.setPermission(FTPFile.WORLD_ACCESS,FTPFile.EXECUTE_PERMISSION, perm);}
		}return true;}
		catch(Exception e){Log.debug(e); return false;}
	}//end method
	
	/**
	 * <h5>Retrieve files from a FTP server</h5>
	 * 
	 * @param ftp a FTPClient instance
	 * @param localPath the fully qualified path on local machine
	 * @param remotePath the remotePath path for remote machine
	 * @param listener a CopyStreamListener instance
	 * @param size the size of the remote file
	 * @param taskLogFile the current log file for an automated FTP task
	 */
	public boolean getFile(
			FTPClient ftp, 
			String localPath, 
			String remotePath, 
			CopyStreamListener listener, 
			long size, 
			File taskLogFile){
		long transferred = 0;
		OutputStream output = null;
		InputStream input = null;
		try
		{if (size<=0) {size=-1;}
		output = new FileOutputStream(localPath);
		input = ftp.retrieveFileStream(remotePath);	
		if (listener!=null)
			{transferred = org.apache.commons.net.io.Util.copyStream(
							input, 
							output, 
							org.apache.commons.net.io.Util.DEFAULT_COPY_BUFFER_SIZE, 
							size, 
							listener);}
		else //no CopyStreamListener
			{transferred = org.apache.commons.net.io.Util.copyStream(input, output);}
		input.close();
		output.close();
		// The data stream must be closed before completePendingCommand, which reads the server's
		// final reply; calling it while the stream is open would wait on a transfer that has not
		// ended.
		if (ftp.completePendingCommand())
			{if (size>0 && transferred==0) //file transfer failed
				{String msg = Messages.getString("FtpUtilities.failTransSizeMsg") 
									+ " = "+ Long.toString(size) +
									Messages.getString("FtpUtilities.transf1Msg") + 
									Long.toString(transferred);
				Log.log(Log.out,msg);
				if (taskLogFile!=null){Log.log(taskLogFile,msg);}
				return false;}
				String msg = Messages.getString("FtpUtilities.transf2Msg") 
									+ remotePath 
									+ Messages.getString("FtpUtilities.toMsg") 
									+ localPath;
				Log.log(Log.out,msg);
				if (taskLogFile!=null){Log.log(taskLogFile,msg);}
				return true;}
		else //complete pending command failed
			{String msg = Messages.getString("FtpUtilities.failTransMsg") 
								+ remotePath;
			Log.log(Log.out, msg);
			if (taskLogFile!=null){Log.log(taskLogFile,msg);}
			return false;}}
		catch (Exception e)
		{try
			{String msg = Messages.getString("FtpUtilities.errInfoMsg") 
								+ ftp.getReplyString();
			Log.log(Log.out,msg);
			if (taskLogFile!=null){Log.log(taskLogFile,msg);}
			msg = Messages.getString("FtpUtilities.failIncTransMsg") 
						+ localPath 
						+ Messages.getString("FtpUtilities.fileSizeMsg") 
						+ " = " 
						+ Long.toString(size)
						+ Messages.getString("FtpUtilities.transf1Msg")
						+ Long.toString(transferred);	
			Log.log(Log.out,msg);
			if (taskLogFile!=null){Log.log(taskLogFile,msg);}
			try {if (input!=null) {input.close();}} catch (Exception e3) {Log.debug(e3);}
			try {if (output!=null) {output.close();}} catch (Exception e3) {Log.debug(e3);}
			//move file to temp directory
			File f = new File(localPath);
			// On a failed download the partial local file is moved into the temp folder under the
			// same name; if that rename fails it is deleted instead, so no partial file stays at
			// localPath.
			File temp = new File(Paths.TEMP_FOLDER, f.getName());
			boolean ok = f.renameTo(temp);
			if (ok)
			{msg = "File renamed to: " + temp.getAbsolutePath();
			Log.log(Log.out,msg);
			if (taskLogFile!=null){Log.log(taskLogFile,msg);}}
			else //rename failed, try to delete the file
			{ok = f.delete();
			if (ok)
			{msg = Messages.getString("FtpUtilities.fileDelMsg") + localPath;
			Log.log(Log.out,msg);
			if (taskLogFile!=null){Log.log(taskLogFile,msg);}}}
			msg = Messages.getString("FtpUtilities.endErrInfoMsg");
			Log.log(Log.out,msg);
			if (taskLogFile!=null){Log.log(taskLogFile,msg);}
			Log.debug(e);}//end nested try
		catch (Exception ex){Log.debug(ex);}//end second nested try
		return false;}//end main catch
	}//end method
	
	/**
	 * <h5>Place files on a FTP server</h5>
	 * 
	 * @param ftp a FTPClient instance
	 * @param localPath the fully qualified path on local machine
	 * @param remotePath the remotePath path for remote machine
	 * @param listener a CopyStreamListener instance
	 * @param size the size of the remote file
	 */
	public boolean putFile(
			FTPClient ftp, 
			String localPath, 
			String remotePath, 
			CopyStreamListener listener, 
			long size, 
			File taskLogFile){
		long transferred = 0;
		OutputStream output = null;
		try
		{if (size<=0) {size=-1;}
		InputStream input = new FileInputStream(localPath);
		output = ftp.storeFileStream(remotePath);	
		if (listener!=null)
			{transferred = org.apache.commons.net.io.Util.copyStream(
							input, 
							output, 
							org.apache.commons.net.io.Util.DEFAULT_COPY_BUFFER_SIZE, 
							size, 
							listener);}
		else //no CopyStreamListener
			{transferred = org.apache.commons.net.io.Util.copyStream(input, output);}
		input.close();
		output.close();
		if (ftp.completePendingCommand())
			{if (size>0 && transferred==0) //file transfer failed
				{String msg = Messages.getString("FtpUtilities.failTransSizeMsg") 
									+ " = " 
									+ Long.toString(size) 
									+ Messages.getString("FtpUtilities.transf1Msg") 
									+ Long.toString(transferred);
				Log.log(Log.out,msg);
				if (taskLogFile!=null){Log.log(taskLogFile,msg);}
				return false;}
			String msg = Messages.getString("FtpUtilities.transf2Msg") 
								+ localPath 
								+ Messages.getString("FtpUtilities.toMsg") 
								+ remotePath;
			Log.log(Log.out,msg);
			if (taskLogFile!=null){Log.log(taskLogFile,msg);}
			return true;}
		else //complete pending command failed
			{String msg = Messages.getString("FtpUtilities.failTransMsg") 
								+ localPath;
			Log.log(Log.out, msg);
			if (taskLogFile!=null){Log.log(taskLogFile,msg);}
			return false;}}
		catch (Exception e)
		{try
			{String msg = Messages.getString("FtpUtilities.errInfoMsg") 
								+ ftp.getReplyString();
			Log.log(Log.out,msg);
			if (taskLogFile!=null){Log.log(taskLogFile,msg);}
			msg = Messages.getString("FtpUtilities.failIncTransMsg") 
						+ remotePath 
						+ Messages.getString("FtpUtilities.fileSizeMsg") 
						+ " = " 
						+ Long.toString(size)
						+ Messages.getString("FtpUtilities.transf1Msg")
						+ Long.toString(transferred);	
			Log.log(Log.out,msg);
			if (taskLogFile!=null){Log.log(taskLogFile,msg);}
			// On a failed upload that had started, the partial remote file is deleted; the delete
			// result only decides whether a message is logged.
			boolean ok = output!=null && ftp.deleteFile(remotePath);
			if (ok)
			{msg = Messages.getString("FtpUtilities.fileDelMsg") + remotePath;
			Log.log(Log.out,msg);
			if (taskLogFile!=null){Log.log(taskLogFile,msg);}}
			msg = Messages.getString("FtpUtilities.endErrInfoMsg");
			Log.log(Log.out,msg);
			if (taskLogFile!=null){Log.log(taskLogFile,msg);}
			Log.debug(e);}//end nested try
		catch (Exception ex){Log.debug(ex);}//end second nested try
		return false;}//end main catch	
	}//end method

	/**
	 * <h5>Check for a new file on local machine</h5>
	 * 
	 * @param remoteDate the FTPFile timestamp
	 * @param localPath the path to the local directory
	 * @param offset the time offset of remote server + or - GMT
	 * @param taskLogFile the current log file for an automated FTP task
	 * @return true if remote file is new
	 */
	public boolean newLocFile(
			Date remoteDate, 
			String localPath, 
			int offset, 
			File taskLogFile){
		try
		{DateFormat df = DateFormat.getDateTimeInstance();
		File f = new File(localPath);
		// A missing local file always counts as new.
		if(!f.exists()) //check if file is in the path
			{return true;}
		long targetDate = f.lastModified();
		Date localDate = new Date(targetDate);
		String msg = Messages.getString("FtpUtilities.filenameMsg") 
							+ " = " 
							+ f.getName()
							+ Messages.getString("FtpUtilities.locTimestampMsg") 
							+ " = " 
							+ df.format(localDate) 
							+ Messages.getString("FtpUtilities.remTimestampMsg") 
							+ " = " 
							+ df.format(remoteDate)
							+ Messages.getString("FtpUtilities.offsetMsg")
							+ " = "
							+ Integer.toString(offset);
		Log.log(Log.out,msg);
		if (taskLogFile!=null){Log.log(taskLogFile,msg);}
		// Offset is in minutes, so it is scaled to milliseconds before the compare; e.g. offset
		// -300 subtracts 18,000,000 ms (five hours) from the remote time. A remote time equal to
		// the local one counts as not new.
		long sourceDate = remoteDate.getTime()+offset*60*1000;
		if (sourceDate<=targetDate) 
			{return false;}
		return true;}
		catch (Exception e){Log.debug(e); return true;}
	}//end method
	
	/**
	 * <h5>Check for a new file on remote machine</h5>
	 * 
	 * @param ftp a FTPClient instance
	 * @param localDate the lastModified() timestamp for the local file
	 * @param remoteDir the path to the remote directory
	 * @param remotePath the remote path or remote filename
	 * @param listStyle the remote system directory format parser code
	 * @param offset the time offset of remote server + or - GMT
	 * @param taskLogFile the current log file for an automated FTP task
	 * @return false if a matching remote file is newer than the local file
	 */
	public boolean newRemFile(
			FTPClient ftp, 
			Date localDate, 
			String remoteDir, 
			String remotePath, 
			String listStyle,
			int offset, 
			File taskLogFile){
		try
		{DateFormat df = DateFormat.getDateTimeInstance();
		int index = remotePath.lastIndexOf("/");
		String fileName = remotePath.substring(index+1);
		// A listing entry matches on either the bare file name after the last slash or the full
		// remotePath, since servers may list names either way. The first newer match returns false
		// at once.
		FTPFile[] f = new FtpDirectoryListParser(ftp,remoteDir,listStyle).getFileList();
		for(int i=0; i<f.length; i++)
			{if(f[i].getName().equals(fileName)||f[i].getName().equals(remotePath))
				{Calendar remoteCal = f[i].getTimestamp();
				Date remoteDate = remoteCal.getTime();
				String msg = Messages.getString("FtpUtilities.filenameMsg") 
									+ " = " 
									+ fileName 
									+ Messages.getString("FtpUtilities.locTimestampMsg") 
									+ " = " 
									+ df.format(localDate) 
									+ Messages.getString("FtpUtilities.remTimestampMsg") 
									+ " = " 
									+ df.format(remoteDate)
									+ Messages.getString("FtpUtilities.offsetMsg")
									+ " = "
									+ Integer.toString(offset);
				Log.log(Log.out,msg);
				if (taskLogFile!=null){Log.log(taskLogFile,msg);}
				// The offset shifts the remote timestamp by minutes in place on the Calendar taken
				// from the listing entry, after the unshifted value has been logged.
				remoteCal.add(Calendar.MINUTE, offset);
				remoteDate = remoteCal.getTime();
				if (remoteDate.after(localDate)) //check date
					{return false;}}
			}//end for
		// True means no listed entry was newer than the local date, including when nothing matched
		// or the listing was empty.
		return true;}
		catch (Exception e){Log.debug(e); return true;}
	}//end method
	
	/**
	 * <h5>This method will determine the KEY used by Apache Commons to set the ASCII or BINARY transferMode</h5>
	 * 
	 * @param filename the filename used to determine if transferMode should be ASCII or BINARY
	 * @return either FTP.BINARY_FILE_TYPE or FTP.ASCII_FILE_TYPE
	 * 
	 */
	public static int getAutoTransferMode(String filename) {
		try
		{//load ASCII extensions from properties file
		// The profile file is reloaded on every call. Any failure to load it falls back to BINARY.
		Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
		// Extensions are a comma separated list with no trimming, so a space after a comma becomes
		// part of the token. The match is case-sensitive on the token as written or its upper-case
		// form; for example ".txt" matches "a.txt" and "A.TXT" but not "a.Txt".
		String asciiExtensions = props.getProperty("_asciiExtensions","");
		StringTokenizer st = new StringTokenizer(asciiExtensions, ",");
		boolean useAscii = false;
		while (st.hasMoreTokens())
			{String ext = st.nextToken();
			String EXT = ext.toUpperCase();
			//filename testing is restricted to end of filename
			if (filename.endsWith(ext) || filename.endsWith(EXT))
				{useAscii = true;
				break;}//end if
			}//end while
		if (useAscii) //return ASCII
			{return FTP.ASCII_FILE_TYPE;}
		else //return BINARY
			{return FTP.BINARY_FILE_TYPE;}}
		catch(Exception e) //return BINARY
			{Log.debug(e); return FTP.BINARY_FILE_TYPE;}
	}//end method
		
}//end class
