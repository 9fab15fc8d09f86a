/*
 * Walks a remote SFTP directory depth-first and sends each regular file to the Observable's
 * observers as a "dir,filename" string. It descends into subdirectories only when recursive is
 * set. Calling stopWalking ends the current loop and every later walk call. A listing error is
 * logged inside the walk call that hit it, so a failing subdirectory does not stop its parent.
 */
package com.galbelor.engine.mods.sftp.jscape;

import com.chilkatsoft.CkSFtp;
import com.chilkatsoft.CkSFtpFile;
import com.galbelor.engine.utils.Log;

import java.util.Observable;

class SFtpFileWalker_jscape extends Observable{
	CkSFtp sftp;
	boolean stopWalking = false;

	/**
	 * Walks the remote directory and notifies observers with "dir,filename" for each file.
	 */
	public void walk ( String path, boolean recursive, CkSFtp sftpConnection ) {
		
		if(stopWalking) return;
		
		sftp = sftpConnection;

		try {
			
			CkSFtpFile[] dirContent = SFtpUtilities_jscape.getRemoteDirList(sftp, path);
			
			for ( int i = 0; i < dirContent.length && !stopWalking; i++ ) {
				CkSFtpFile entry = dirContent[i];
				if ( entry.get_IsDirectory() && recursive) {
					if(!entry.filename().equals(".") && !entry.filename().equals("..")){
						// Child paths are joined with "/", so "/in" plus entry "sub" becomes
						// "/in/sub".
						walk ( path+"/"+entry.filename(), recursive, sftp );
					}
				}
				else if ( !entry.get_IsDirectory() ) {
					String filePath = path+","+ entry.filename();
					// Observable only notifies when its changed flag is set, so the flag must be
					// set again for each file.
					setChanged ();
			        notifyObservers (filePath);
				}
			}
		} catch(Exception e) {
			Log.debug(e);
		}
	}
	
	public void stopWalking() {
		stopWalking = true;
	}
}
