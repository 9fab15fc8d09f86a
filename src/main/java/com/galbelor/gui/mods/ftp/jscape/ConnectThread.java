/*
 * Runs FtpPanel_jscape.connectHost for one profile name when scheduled on a java.util.Timer, so
 * connecting happens on the timer thread; failures are only logged.
 */
package com.galbelor.gui.mods.ftp.jscape;

import com.galbelor.engine.utils.Log;

import java.util.TimerTask;

class ConnectThread extends TimerTask {
	String profile;
	FtpPanel_jscape ftpPanel_jscape;

	public ConnectThread(String profile, FtpPanel_jscape ftpPanel_jscape) {
		this.profile = profile;
		this.ftpPanel_jscape = ftpPanel_jscape;
	}

	public void run() {
		try {
			ftpPanel_jscape.connectHost(profile);
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
