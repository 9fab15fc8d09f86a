package com.galbelor.engine.mods.sftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferRemoteFile;

import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/**
 * This class counts all files and their total size in a remote SFTP 
 * directory structure, based on setting passed in from the calling method.
 */
public class SFtpListRemDirTree_jscape implements Observer
{
	// directory on the local disk
	String localDir;
	// directory on the SFTP server
	String remoteDir;
	// the file filter
	String fileFilter;
	// append filename code to the file
	String appendToFilename;
	// used for the return list style
	String listStyle;
	// flag to update the status of the calling class
	boolean updateStatus;
	// the total number of files
	public int files;
	// the total file size
	public long size;
	// the FileTransfer object
	FileTransfer fileTransfer;
	
	// directory listing for cashing
	FileTransferRemoteFile[] cacheDirListing;
	
	// directory name corresponding with cashed directory
	String cacheDirName = "initialInvalidDirectoryName";

	
	/**
	 * SFtpListRemDirTree constructor. The class values are set
	 * based on parameters passed in from the calling method,
	 * then the remote directory tree is walked.
	 *
	 * @param ft the initialized FileTransfer connection object.
	 * @param localDir directory on the local disk.
	 * @param remoteDir directory on the SFTP server.
	 * @param fileFilter the filter string to only list certain files.
	 * @param appendFilename append filename code to the file.
	 * @param subDirs whether to walk the subdirectories.
	 * @param update flag to update the status of the calling class.
	 * @param listStyle the list style.
	 */
	public SFtpListRemDirTree_jscape (FileTransfer ft, String localDir, String remoteDir, String fileFilter, String appendFilename, boolean subDirs, boolean update, String listStyle)
	{
		// The walk runs inside the constructor, so files and size are final as soon as the object
		// is constructed.
		this.fileFilter = fileFilter;
		this.updateStatus = update;
		this.appendToFilename = appendFilename;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		files = 0;
		size = 0;
		this.fileTransfer = ft;
		this.listStyle = listStyle;
    		
		// start a recursive directory walk on the remote SFTP server
		try
		{
			// create the SFTP walker
			SFtpFileWalker_jscape fw = new SFtpFileWalker_jscape();
			// add as file walker observer
			fw.addObserver(this);
			// walk the directory tree and retrieve files
			fw.walk(remoteDir, subDirs, fileTransfer);
				
		} catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			// A failed walk leaves files and size with the totals counted up to the failure.
			Log.log(Log.out, error);
		}

	}	

	/**
	 * When <I>notifyObservers call</I> is active in the file walker,
	 * the file walker calls this method. This method counts the file
	 * and adds its size to the total.
	 *
	 * @param o,arg arguments from the calling method.
	 */
	@Override
	public void update(Observable o, Object arg)
	{
		try
		{
			// retrieve the directory and the filename separated by a comma
			StringTokenizer st = new StringTokenizer(arg.toString(), ",");
			// Only the first two tokens are used, so a filename that contains a comma is cut
			// short, is not found, and is skipped.
			String dir = st.nextToken();
			String fileName = st.nextToken();

			// get the SFTP file object
			FileTransferRemoteFile ftpFile = getSFtpFile(dir, fileName);

			// If the file is not found, getSFtpFile returns null. The resulting exception is
			// caught below, so that file is simply left out of the totals.
			if (!ftpFile.isDirectory() && FilenameFilter.accept(fileName, fileFilter))
			{
				files++;
				// size is a long, so large trees add up without overflowing int.
				size = size + ftpFile.getFilesize();
			}
		}
		catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
	}		
	}
  	
	/**
	 * Returns the FileTransferRemoteFile object for a particular filename.
	 * The method walks the directory to find the file. The
	 * directory listing is cashed to
	 * increase the speed of retrieval. The cash stores the
	 * listing of the last directory used in the search.
	 *
	 * @param dir the directory name for a particular file.
	 * @param filename name of the file for which the file object is needed.
	 * @return FileTransferRemoteFile object.
	 */
	public FileTransferRemoteFile getSFtpFile(String dir, String filename)
	{
		try
		{
			FileTransferRemoteFile[] dirContent;
			
			// use already cashed directory listing
			if (dir.equals(cacheDirName))
				dirContent = cacheDirListing;
			else{
				// get directory listing for specific directory
				dirContent = SFtpUtilities_jscape.getRemoteDirList(fileTransfer, dir);
				// cache for further use
				cacheDirListing = dirContent;
				// Only one directory is cached; it is replaced whenever the walker moves on to a
				// different directory.
				cacheDirName = dir;
			}

			// find the dedicated filename
			for(int i=0; i< dirContent.length; i++)
			{
					if (dirContent[i].getFilename().equals(filename))
						return dirContent[i];
			}
		}catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
		// The message is logged whenever no match is returned, including after a listing failure.
		Log.log(Log.out, Messages.getString("FtpGetDirTree.noFileInfoMsg")+filename);
		return null;
	}
}
