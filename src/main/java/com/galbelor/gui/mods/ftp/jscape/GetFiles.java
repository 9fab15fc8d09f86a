package com.galbelor.gui.mods.ftp.jscape;

import com.galbelor.engine.utils.Log;

import java.util.TimerTask;

/**
 * Timer task that runs the panel's getFiles() off the GUI thread; exceptions are logged at
 * debug level so the timer thread is not ended.
 */
class GetFiles extends TimerTask {
	FtpPanel_jscape ftpPanel_jscape;

	public GetFiles(FtpPanel_jscape ftpPanel_jscape) {
		this.ftpPanel_jscape = ftpPanel_jscape;
	}

	public void run() {
		try {
			ftpPanel_jscape.getFiles();
		} catch (Exception e) {
			Log.debug(e);
		} finally {
			ftpPanel_jscape.transferRunning = false;
		}
	}
}
