/*
 * Timer task that calls SFtpProfiles.connectHost and logs any exception it throws.
 */
package com.galbelor.gui.mods.sftp.maverick;

import com.galbelor.engine.utils.Log;

import java.util.TimerTask;

class SFtpConnectThread extends TimerTask {

	public void run() {
		try {
			SFtpProfiles.connectHost();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

}
