/*
 * Timer task that connects the panel to the host of the stored profile on the timer's thread; any
 * exception is only logged at debug level.
 */
package com.galbelor.gui.mods.sftp.jscape;

import com.galbelor.engine.utils.Log;

import java.util.TimerTask;

class SFtpConnectThread extends TimerTask {
	SFtpPanel_jscape sftpPanel_jscape;
	/**
	 * Profile name passed unchanged to connectHost when the task runs.
	 */
	String profile;

	public SFtpConnectThread(String profile, SFtpPanel_jscape sftpPanel_jscape) {
		this.profile = profile;
		this.sftpPanel_jscape = sftpPanel_jscape;
	}

	/*-----------------------------------------------*/
	/*		connectHost								 */
	/*-----------------------------------------------*/
	@Override
	public void run() {
		try {
			sftpPanel_jscape.connectHost(profile);
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
