package com.galbelor.engine.mods.ftp.jscape;

import com.chilkatsoft.CkFtp2;
import com.galbelor.engine.utils.Log;

import java.util.Observable;

/**
 * Walks a remote FTP tree depth-first and reports each plain file to observers as "dir,filename";
 * a flag set by stopWalking ends further calls.
 */
class FileWalkerFtp_jscape extends Observable {

	CkFtp2 ftp;

	boolean stopWalking = false;

	boolean walkFailed = false;

	/**
	 * Walks the remote directory and notifies observers with "dir,filename"
	 * for every file found, descending into subdirectories if requested.
	 */
	public void walk(String dir, boolean subDirs, CkFtp2 ftp2, String listStyle) {
		// Checked only on entry, so a stop request takes effect at the next directory, not in the
		// middle of a listing.
		if (stopWalking)
			return;

		this.ftp = ftp2;

		try {

			FtpDirectoryListParser_jscape listParser = new FtpDirectoryListParser_jscape(
					this.ftp, dir, listStyle);
			
			ChilkatFtpFile[] dirContent = listParser.getFileList();
			
			for (int i = 0; i < dirContent.length; i++) {
				ChilkatFtpFile tF = dirContent[i];

				if (tF.isDirectory() && subDirs) {
					// Skipping "." and ".." keeps the recursion from listing the same directory
					// again without end.
					if (!tF.getFilename().equals(".")
							&& !tF.getFilename().equals("..")) {
						walk(dir + "/" + tF.getFilename(), subDirs, ftp, listStyle);
					}
				} else if (!tF.isDirectory()) {
					String file = dir + "," + tF.getFilename();
					setChanged();
					notifyObservers(file);
				}
			}

		} catch (Exception e) {
			// A failure in one directory is logged and recorded in walkFailed; the walk goes on
			// with the caller's remaining entries.
			Log.debug(e);
			walkFailed = true;
		}
	}

	public void stopWalking() {
		stopWalking = true;
	}

} /* --- end of class --- */
