package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;

import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Counts remote files that match the name filter and their total bytes. The walk runs inside the
 * constructor.
 */
public class FtpListRemDirTree implements Observer
	{	
		boolean updateStatus;

		String localDir, remoteDir, fileFilter, appendToFilename, listStyle;
		public int files;
		public long size;
		FTPClient ftp;
		FTPFile [] cacheDirListing;
		/**
		 * No real directory has this name, so the first lookup always lists the server.
		 */
		String cacheDirName = "initialInvalidDirectoryName";

		public FtpListRemDirTree(FTPClient ftp, String localDir, String remoteDir,
			String fileFilter, String appendToFilename, boolean subDirs,
			boolean updateStatus, String listStyle)
		{
			this.fileFilter = fileFilter;
			this.updateStatus = updateStatus;
			this.appendToFilename = appendToFilename;
			this.localDir = localDir;
			this.remoteDir = remoteDir;

			files = 0;
			size = 0;

			this.ftp = ftp;
			this.listStyle = listStyle;

			try
			{
				FileWalkerFtp fw = new FileWalkerFtp();
				fw.addObserver(this);
				fw.walk(remoteDir, subDirs, ftp, listStyle);
			}
			catch(Exception e)
			{
				Log.debug(e);
				String error = e.getLocalizedMessage();
				Log.log(Log.out, error);
			}
		}
		
		/**
		 * Method that is called every time a file has been found; counts
		 * the files and their total size
		 * 
		 */
		
		public void update(Observable o, Object arg)
		{
			String dir, fileName;
			StringTokenizer st;
			FTPFile ftpFile;
			
			try
			{				
				// Unlike the download path, any name text after a comma is dropped here. That name
				// then finds no listing entry, and the entry is not counted.
				st = new StringTokenizer(arg.toString(), ",");
				dir = st.nextToken();
				fileName = st.nextToken();

				ftpFile = getFtpFile(dir, fileName);

				// A null entry throws here. It is caught below, so an entry with no listing data
				// is skipped rather than stopping the walk.
				if(!ftpFile.isDirectory() && FilenameFilter.accept(fileName, fileFilter))
				{
					files++;
					size += ftpFile.getSize();
				}
			}
			catch(Exception e)
			{
				Log.debug(e);
				String error = e.getLocalizedMessage();
				Log.log(Log.out, error);
			}
		}
		
		/** Helper method that looks up the listing entry of a remote file,
		 * reusing the listing of the last queried directory.
		 *
		 */
		 
		public FTPFile getFtpFile(String dir,  String filename)
		{
			try
			{
				FTPFile[] dirContent;

				// Files arrive grouped by folder, so keeping only the last listing saves repeat
				// calls to the server.
				if (dir.equals(cacheDirName))
					dirContent = cacheDirListing;
				else
				{
					dirContent = new FtpDirectoryListParser(ftp, dir, listStyle).getFileList();
					cacheDirListing = dirContent;
					cacheDirName = dir;
				}

				for (int i = 0; i < dirContent.length; i++)
				{					
					if (dirContent[i].getName().equals(filename))
						return dirContent[i];
				}
			}
			catch(Exception e)
			{	
				Log.debug(e);
				String error = e.getLocalizedMessage();
				Log.log(Log.out, error);
			}

			Log.log(Log.out, Messages.getString("FtpGetDirTree.noFileInfoMsg")+filename);

			return null;
		}
	}
