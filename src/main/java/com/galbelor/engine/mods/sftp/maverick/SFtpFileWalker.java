package com.galbelor.engine.mods.sftp.maverick;

import com.galbelor.engine.utils.Log;
import com.maverick.sftp.SftpFile;
import com.sshtools.sftp.SftpClient;

import java.util.Observable;

// Walks a remote directory tree and notifies observers of each file found,
// passing "dir,filename" as the argument.
class SFtpFileWalker extends Observable {

	/**
	 * This holds the client from the first call, and recursive calls reuse it.
	 */
	SftpClient sftpClient;

	boolean stopWalking = false;
	
	public void walk(String dir, boolean subDirs, SftpClient sftpClient) {
		
		// A stop request also ends the loop below, so no further entry of this or any pending
		// listing is reported.
		if(stopWalking) return;
		
		this.sftpClient = sftpClient;
		
		SftpFile tF;
		
		try {

			SftpFile dirContent[] = sftpClient.ls(dir);

			for (int i = 0; i < dirContent.length && !stopWalking; i++) {

				tF = dirContent[i];

				// Directories are skipped entirely when subDirs is false. Entries that are neither
				// files nor directories are never reported.
				if (tF.isDirectory() && subDirs) {
					if (!tF.getFilename().equals(".")
							&& !tF.getFilename().equals("..")) {
						walk(dir + "/" + tF.getFilename(), subDirs, this.sftpClient);
					}
				} else if (tF.isFile()) {
					// The comma is the separator the observer splits on. Observers must rejoin the
					// tokens after the first one, because filenames may themselves contain commas.
					String file = dir + "," + tF.getFilename();
					// Observable ignores notifyObservers unless setChanged is called first.
					setChanged();
		       		notifyObservers(file);
				}
			}
	    } catch (Exception e) {
	    	// Any listing failure ends the walk of this directory and its remaining entries, but
	    	// the parent directory's loop continues.
	    	Log.debug(e);
	    }
			
	}

	//----------------------------------------------------------------------------------------------
	public void stopWalking() {
		stopWalking = true;
	}
	// end of method
	
}
// end of class
