package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.utils.Log;

import java.util.Observable;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Walks a remote FTP tree and notifies observers with "dir,filename" for each plain file found.
 */
class FileWalkerFtp extends Observable {
	FTPClient ftp;

	boolean stopWalking = false;

	boolean walkFailed = false;

	/**
	 * Walk a directory
	 * 
	 * @param dir
	 *            Directory to start from
	 */
	public void walk(String dir, boolean subDirs, FTPClient client, String listStyle) {
		// Checked on entry to every recursive call, so stopWalking ends the walk at the next
		// directory, not in the middle of one.
		if(stopWalking)
			return;
		this.ftp = client;
		try {
			FTPFile dirContent[] = new FtpDirectoryListParser(ftp, dir, listStyle).getFileList();
			for (int i = 0; i < dirContent.length; i++) {
				FTPFile tF = dirContent[i];
				if(tF.isDirectory() && subDirs) {
					// Listings can include the "." and ".." entries; recursing into them would
					// never end.
					if(!tF.getName().equals(".") && !tF.getName().equals("..")) {
						this.walk(dir+"/"+tF.getName(), subDirs, ftp, listStyle);
					}
				}
				else if(tF.isFile()) {
					String file = dir+","+tF.getName();
					setChanged();
					notifyObservers(file);
				}
			}
		} 
		catch (Exception e) {
			// A listing failure ends the walk of this directory only and is recorded in walkFailed;
			// the parent continues with its next entry.
			Log.debug(e);
			walkFailed = true;
		}
	} 

	public void stopWalking() {
		this.stopWalking = true;
	}

}
