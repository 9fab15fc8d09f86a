/*
 * Timer task that calls SFtpProfiles.connectHost and only logs any exception, keeping its Timer
 * thread alive.
 */
package com.galbelor.gui.mods.sftp;

import com.galbelor.engine.utils.Log;

import java.util.TimerTask;

class SFtpConnectThread
        extends TimerTask {

    public void run() {
        try {
            SFtpProfiles.connectHost();
        } catch (Exception e) {
            Log.debug(e);
        }
    }

}
