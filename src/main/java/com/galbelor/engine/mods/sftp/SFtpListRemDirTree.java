/*
 * Totals the count and byte size of entries in a remote SFTP tree whose names pass a filter. The
 * constructor registers this object with an SFtpFileWalker and runs the whole walk, so files and
 * size are final when it returns. Each notification reaches update, which fetches the entry
 * through getSFtpFile, caching the most recent directory listing, and adds non-directory entries
 * that pass the filter to the totals.
 */
package com.galbelor.engine.mods.sftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.mods.sftp.maverick.SFtpUtilities;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpFileAttributes;
import com.maverick.sftp.SftpSubsystemChannel;
import com.maverick.ssh.SshClient;
import com.sshtools.sftp.SftpClient;

import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/**************************************************************************************** 
@method 	class SFtp_ListRemDirTree
@Description		Counts the files and their total size in a remote dir tree
**************************************************************************************** */

public class SFtpListRemDirTree implements Observer {

	String localDir;
	String remoteDir;
	String fileFilter;
	String appendToFilename;
	String listStyle;
	
	boolean updateStatus;
	
	public int files;
	public long size;
	
	SshClient sshClient;
	SftpClient sftp;
	SftpSubsystemChannel sftpChannel;
	SftpFile[] cacheDirListing;
	String cacheDirName = "initialInvalidDirectoryName";

	/**
	 * Walk errors are logged and not rethrown, leaving the totals at whatever was counted before
	 * the error.
	 */
	public SFtpListRemDirTree(SftpClient sftp, String localDir, String remoteDir, String fileFilter, String appendToFilename,boolean subDirs, boolean updateStatus, String listStyle)
	{
		this.fileFilter = fileFilter;
		this.updateStatus = updateStatus;
		this.appendToFilename = appendToFilename;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		this.files = 0;
		this.size = 0;
		this.sftp = sftp;
		this.listStyle = listStyle;
		
		try {
			SFtpFileWalker fw = new SFtpFileWalker();
			fw.addObserver(this);
			fw.walk(remoteDir,subDirs,sftp);
		}
		catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out,error);
		}
	}
	public void update(Observable o, Object arg) {
		try {
			// The walker's argument is read as "dir,fileName".
			StringTokenizer st = new StringTokenizer(arg.toString(),",");
			String dir = st.nextToken();
			String fileName = st.nextToken();
						
			//get the remote file entry
			SftpFile sftpFile = getSFtpFile(dir,fileName);


			long fileSize;
			
			// Directories and names the filter rejects are skipped so that only matching regular
			// entries add to the files and size totals.
			if (sftpFile.isDirectory() || !FilenameFilter.accept(fileName, fileFilter)){
			} 
			else 
			{
				files++;
				SftpFileAttributes fa = sftpFile.getAttributes();
				fileSize = fa.getSize().longValue();
				// Sizes are summed into a long, e.g. entries of 100 and 250 bytes give size 350.
				size += fileSize;
			}
		} catch (Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out,error);
		}
		
	}

	/**
	 * Lists through SFtpUtilities.getRemoteDirList with a bare SftpFile for dir, keeping the
	 * listing for the next lookup; returns null when the name is absent or listing throws.
	 */
	public SftpFile getSFtpFile(String dir, String filename) {
		try {
			SftpFile[] dirContent;
			if (dir.equals(cacheDirName)) {
				dirContent = cacheDirListing;
			} else {
				SftpFile sdir = new SftpFile(dir, null);
				dirContent = SFtpUtilities.getRemoteDirList(sftp, sdir);
				cacheDirListing = dirContent;
				cacheDirName = dir;
			}
			for (int i = 0; i < dirContent.length; i++) {
				if (dirContent[i].getFilename().equals(filename))
					return dirContent[i];
			}
		} catch (Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out,error);
		}
		//The file was not in the directory, so return null
		Log.log(Log.out,new StringBuffer().append(Messages.getString("FtpGetDirTree.noFileInfoMsg")).append(filename).toString());
		return null;
	}
}
