package com.galbelor.gui.mods.sftp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the window goes through selectedExit, the same way as the exit button.
 */
final class SFtpProfilesClosure
extends WindowAdapter {
    final SFtpProfiles sftpProfiles;

    SFtpProfilesClosure(SFtpProfiles sftpProfiles) {
        this.sftpProfiles = sftpProfiles;
    }

    public void windowClosing(WindowEvent e) {
        this.sftpProfiles.selectedExit();
    }
}
