/*
 * Timer task that runs the panel's remote delete on the timer's thread, so the caller does not
 * wait for it.
 */
package com.galbelor.gui.mods.sftp.jscape;

import com.galbelor.engine.utils.Log;

import java.util.TimerTask;

class DeleteRemoteFiles extends TimerTask {
	SFtpPanel_jscape sftpPanel_jscape;

	public DeleteRemoteFiles(SFtpPanel_jscape sftpPanel_jscape) {
		this.sftpPanel_jscape = sftpPanel_jscape;
	}

	/*-----------------------------------------------*/
	/*		deleteRemoteObject						 */
	/*-----------------------------------------------*/
	@Override
	public void run() {
		try {
			sftpPanel_jscape.deleteRemoteObject();
		} catch (Exception e) {
			// Failures are only logged at debug level and are not rethrown or reported to the
			// panel.
			Log.debug(e);
		}
	}
}
