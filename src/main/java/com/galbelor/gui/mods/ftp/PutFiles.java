package com.galbelor.gui.mods.ftp;

import com.galbelor.engine.utils.Log;

import java.util.TimerTask;

/**
 * Timer task that puts files through the FTP panel; exceptions are logged at debug level so the timer
 * thread is not ended.
 */
class PutFiles extends TimerTask {

	public void run() {
		try {
			FtpPanel.putFiles();
		} catch (Exception e) {
			Log.debug(e);
		} finally {
			FtpPanel.transferRunning = false;
		}
	}
}
