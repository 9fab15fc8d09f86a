/*
 * Walks a remote directory tree over an FTP connection and totals the count and byte size of files
 * whose names pass a filter. The constructor registers the object as observer of a
 * FileWalkerFtp_jscape and starts the walk. Each entry the walker reports arrives in update, which
 * looks up the entry's remote details through getFtpFile and adds it to files and size. getFtpFile
 * keeps a one-directory cache, so consecutive entries from the same directory share one listing
 * request.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferRemoteFile;

import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

public class FtpListRemDirTree_jscape implements Observer {


	// variables required
	String localDir;
	String remoteDir;
	String fileFilter;
	String appendToFilename;
	String listStyle;
	boolean updateStatus;

	// Totals of the files found during the walk
	public int files;
	public long size;
	
	FileTransfer fileTransfer;
	CustomFileTransferRemoteFile[] cacheDirListing;
	/**
	 * Starting name for the cache, so the first lookup fetches a listing instead of reading the
	 * still-null cacheDirListing.
	 */
	String cacheDirName = "initialInvalidDirectoryName";	
	
	public FtpListRemDirTree_jscape(FileTransfer fileTransfer, String localDir, String remoteDir,
			String fileFilter, String appendToFilename, boolean subDirs ,boolean updateStatus, String listStyle) {
		
		this.fileFilter = fileFilter;
		this.updateStatus = updateStatus;
		this.appendToFilename = appendToFilename;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		this.files = 0;
		this.size = 0;
		this.fileTransfer = fileTransfer;
		this.listStyle = listStyle;
		
		try{

			FileWalkerFtp_jscape fw = new FileWalkerFtp_jscape();
			fw.addObserver(this);
			// Errors during the walk are logged, not thrown, so files and size may cover only part
			// of the tree.
			fw.walk(remoteDir, subDirs, fileTransfer, listStyle);
			
		}catch(Exception e){
			Log.debug(e);
			
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}

	}

	public void update(Observable o, Object arg) {
				
		try {

			// The walker reports entries as "dir,fileName"
			StringTokenizer st = new StringTokenizer(arg.toString(), ",");
			
			String dir = st.nextToken();
			String fileName = st.nextToken();
			
			// If the name is not found, the result is null and the isDirectory call below throws,
			// so the catch logs the entry and skips it.
			FileTransferRemoteFile ftpFile = getFtpFile(dir, fileName);

			// As in the local tree, only non-directory entries that pass the name filter are counted.
			if (!ftpFile.isDirectory() && FilenameFilter.accept(fileName, fileFilter)) {
				this.files++;
				this.size = this.size + ftpFile.getFilesize();
			}
		} catch (Exception e) {

			Log.debug(e);

			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
		
	}

	public FileTransferRemoteFile getFtpFile(String dir, String filename){

		CustomFileTransferRemoteFile dirContent[];

		try{

			// Only the most recent directory is cached, so returning to an earlier directory
			// fetches its listing again.
			if (dir.equals(this.cacheDirName)){
				dirContent = cacheDirListing;
			}
			else {
				dirContent = (new FtpDirectoryListParser_jscape(this.fileTransfer, dir, this.listStyle)).getFileList();
				this.cacheDirListing = dirContent;
				this.cacheDirName = dir;
			}

			// Linear search by exact name, where the first listing entry with that name is
			// returned.
			for(int i=0; i<dirContent.length; i++){
				if (dirContent[i].getFilename().equals(filename))
					return (dirContent[i]);
			}
		}
		catch(Exception e){	
			Log.debug(e);
			
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
		
		// Reached when the name is absent or the listing failed, and the caller then gets null.
		Log.log(Log.out, Messages.getString("FtpGetDirTree.noFileInfoMsg") + filename);
		
		return (null);
	}
}
