/*
 * Timer task that runs the panel's download on the timer's thread, then clears the panel's
 * transferRunning flag.
 */
package com.galbelor.gui.mods.sftp.jscape;

import com.galbelor.engine.utils.Log;

import java.util.TimerTask;

class GetFiles extends TimerTask {
	SFtpPanel_jscape sftpPanel_jscape;

	public GetFiles(SFtpPanel_jscape sftpPanel_jscape) {
		this.sftpPanel_jscape = sftpPanel_jscape;
	}

	/*-----------------------------------------------*/
	/*		getFiles							     */
	/*-----------------------------------------------*/
	@Override
	public void run() {
		try {
			sftpPanel_jscape.getFiles();
		} catch (Exception e) {
			Log.debug(e);
		} finally {
			// Cleared in finally, so the flag drops whether getFiles returns or throws; without
			// it, a failed download would leave the flag set.
			sftpPanel_jscape.transferRunning = false;
		}
	}
}
