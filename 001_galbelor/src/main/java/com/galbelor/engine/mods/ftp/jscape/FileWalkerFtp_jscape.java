/*
 * Recursively lists a remote directory through FtpDirectoryListParser_jscape and, for each entry
 * that is not a directory, sends observers a "dir,filename" string. Subdirectories other than "."
 * and ".." are entered only when subDirs is true. stopWalking only takes effect at the next call
 * to walk. An exception ends just the current directory level and sets walkFailed, while parent
 * levels carry on.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.galbelor.engine.utils.Log;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferRemoteFile;

import java.util.Observable;

class FileWalkerFtp_jscape extends Observable{
	FileTransfer fileTransfer;
	boolean stopWalking = false;
	boolean walkFailed = false;
	
	/**
	 * Walks a remote FTP directory and notifies observers with "dir,filename" for each file found
	 */
	public void walk(String dir, boolean subDirs, FileTransfer fileTransfer, String listStyle){
		if (stopWalking){
			return;
		}
		this.fileTransfer = fileTransfer;
		try {
			CustomFileTransferRemoteFile[] dirContent = new FtpDirectoryListParser_jscape(this.fileTransfer, dir, listStyle).getFileList();
			for (int i = 0; i < dirContent.length; i++){
				FileTransferRemoteFile remoteFile = dirContent[i];
				if (remoteFile.isDirectory() && subDirs){
					if (!remoteFile.getFilename().equals(".") && !remoteFile.getFilename().equals("..")){
						walk(dir + "/" + remoteFile.getFilename(), subDirs, fileTransfer, listStyle);
					}
				} else if (!remoteFile.isDirectory()){
					String file = dir + "," + remoteFile.getFilename();
					// Observable only delivers to observers after setChanged.
					setChanged();
					notifyObservers(file);
				}
			}
		} catch (Exception e){
			Log.debug(e);
			walkFailed = true;
		}
	}
	
	public void stopWalking(){
		stopWalking = true;
	}
}
