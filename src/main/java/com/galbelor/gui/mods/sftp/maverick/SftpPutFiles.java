package com.galbelor.gui.mods.sftp.maverick;

import com.galbelor.engine.utils.Log;

import java.util.TimerTask;

/**
 * Timer task that puts files through the SFtp panel; exceptions are logged at debug level so the timer
 * thread is not ended.
 */
class SftpPutFiles extends TimerTask {

	public void run() {
		try {
			SFtpPanel.putFiles();
		} catch (Exception e) {
			Log.debug(e);
		} finally {
			SFtpPanel.transferRunning = false;
		}
	}
}
