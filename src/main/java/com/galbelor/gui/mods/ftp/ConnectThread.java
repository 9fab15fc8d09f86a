package com.galbelor.gui.mods.ftp;

import com.galbelor.engine.utils.Log;

import java.util.TimerTask;

/**
 * Timer task that connects to the host of the given ftp profile
 */
class ConnectThread extends TimerTask
{
    String profile;

    public ConnectThread(String profile)
    {
        this.profile = profile;
    }

    public void run()
    {
        try
        {
            FtpPanel.connectHost(profile);
        }
        catch (Exception e)
        {
            // Failures are logged so that the exception does not cancel the owning Timer.
            Log.debug(e);
        }
    }
}
