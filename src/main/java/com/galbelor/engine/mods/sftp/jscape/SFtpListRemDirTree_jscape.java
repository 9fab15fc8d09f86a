package com.galbelor.engine.mods.sftp.jscape;

import com.chilkatsoft.CkSFtp;
import com.chilkatsoft.CkSFtpFile;
import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;

import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/**
 * Walker observer that counts the files under remoteDir that match the name filter and adds up
 * their sizes; directories are not counted.
 */
public class SFtpListRemDirTree_jscape implements Observer
{
	String localDir, remoteDir, fileFilter, appendToFilename, listStyle;

	boolean updateStatus;

	public int files;

	public long size;

	CkSFtp sftp;

	CkSFtpFile[] cacheDirListing;

	String cacheDirName = "initialInvalidDirectoryName";


	/**
	 * Note that local dir is passed but not used for listing.
	 **/
	public SFtpListRemDirTree_jscape(CkSFtp sftp, String localDir, String remoteDir, String fileFilter, String appendToFilename,
			boolean subDirs, boolean updateStatus, String listStyle)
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

		try
		{
			SFtpFileWalker_jscape fw = new SFtpFileWalker_jscape();
			fw.addObserver(this);
			fw.walk(remoteDir, subDirs, sftp);
		}

		catch (Exception e)
		{
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}

	}


	public void update(Observable o, Object arg)
	{

		try
		{
			// Only the second token is taken as the name, so a filename with a comma is not found;
			// the resulting null is caught and logged.
			StringTokenizer st = new StringTokenizer(arg.toString(), ",");
			String dir = st.nextToken();
			String fileName = st.nextToken();
			CkSFtpFile ftpFile = getSFtpFile(dir, fileName);

			if (ftpFile.get_IsDirectory() == false && FilenameFilter.accept(fileName, fileFilter))
			{
				this.files++;
				// Sizes are read as 64-bit per file and added into a long total.
				this.size = size + ftpFile.get_Size64();
			}
		}

		catch (Exception e)
		{
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}

	}


	/**
	 * Same last-directory cache as the download class. Returns null and logs when the entry is not
	 * found or the listing fails.
	 */
	public CkSFtpFile getSFtpFile(String dir, String filename)
	{

		try
		{
			CkSFtpFile[] dirContent;

			if (dir.equals(cacheDirName))
			{
				// We have exactly the same called made previously, use cache
				dirContent = cacheDirListing;
			}
			else
			{
				// Read directory from remote server
				dirContent = SFtpUtilities_jscape.getRemoteDirList(sftp, dir);
				cacheDirListing = dirContent;
				cacheDirName = dir;
			}
			for (int i = 0; i < dirContent.length; i++)
			{
				if (dirContent[i].filename().equals(filename))
				{
					return dirContent[i];
				}
			}
		}

		catch (Exception e)
		{
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}

		Log.log(Log.out, Messages.getString("FtpGetDirTree.noFileInfoMsg") + filename);
		return null;
	}

}
