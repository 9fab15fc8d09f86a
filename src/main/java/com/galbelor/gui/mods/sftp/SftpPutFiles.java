package com.galbelor.gui.mods.sftp;

import com.galbelor.engine.utils.Log;

import java.util.TimerTask;

/**
 * Timer task that puts files through the SFtp panel.
 */
class SftpPutFiles extends TimerTask{

  @Override
  public void run() {
    try {
      // Catching everything keeps a failure from escaping run(); an uncaught exception would end
      // the Timer's thread and cancel every task scheduled on it.
      SFtpPanel.putFiles();
    } catch (Exception e) {
      Log.debug(e);
    } finally {
      SFtpPanel.transferRunning = false;
    }
  }

}
