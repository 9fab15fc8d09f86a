package com.galbelor.gui.mods.ftp.commons;

import com.galbelor.engine.utils.Log;

import java.util.TimerTask;

/**
 *  Timer task that connects to a server given a profile.
 */
class ConnectThread extends TimerTask {
  /**
   * Timer task that opens a connection on a timer thread rather than the thread that schedules it.
   */
  String profile;

  /**
   * Constructor of the class.
   * @param profile the profile to connect with.
   */
  public ConnectThread(String profile) {
    this.profile = profile;
  }

  /**
   * Connect to the server given a profile.
   */
  public void run() {
    try {
      // Failures are logged and not thrown, so one failed connect does not stop the Timer.
      FtpPanel.connectHost(profile);
    }
    catch (Exception e) {
      Log.debug(e);
    }
  }
}
