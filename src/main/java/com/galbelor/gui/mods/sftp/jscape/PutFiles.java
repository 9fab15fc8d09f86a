/*
 * Timer task that runs the panel's upload on the timer's thread, then clears the panel's
 * transferRunning flag.
 */
package com.galbelor.gui.mods.sftp.jscape;

import com.galbelor.engine.utils.Log;

import java.util.TimerTask;

class PutFiles extends TimerTask {
	SFtpPanel_jscape sftpPanel_jscape;

	public PutFiles(SFtpPanel_jscape sftpPanel_jscape) {
		this.sftpPanel_jscape = sftpPanel_jscape;
	}

	/*-----------------------------------------------*/
	/*		putFiles								 */
	/*-----------------------------------------------*/
	@Override
	public void run() {
		try {
			sftpPanel_jscape.putFiles();
		} catch (Exception e) {
			Log.debug(e);
		} finally {
			// Cleared in finally, so the flag drops whether putFiles returns or throws, and a
			// failed upload does not leave it set.
			sftpPanel_jscape.transferRunning = false;
		}
	}
}
