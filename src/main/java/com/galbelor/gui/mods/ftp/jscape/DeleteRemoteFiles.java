package com.galbelor.gui.mods.ftp.jscape;

import com.galbelor.engine.utils.Log;

import java.util.TimerTask;

// Deletes the selected remote objects outside the GUI thread
class DeleteRemoteFiles extends TimerTask {
	FtpPanel_jscape ftpPanel_jscape;

	public DeleteRemoteFiles(FtpPanel_jscape ftpPanel_jscape) {
		this.ftpPanel_jscape = ftpPanel_jscape;
	}

	/**
	 * Any exception is logged and swallowed, so the timer thread keeps running.
	 */
	public void run() {
		try {
			ftpPanel_jscape.deleteRemoteObject();
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
