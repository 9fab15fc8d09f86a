package com.galbelor.gui.mods.ftp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the window goes through selectedExit, the same way as the exit button.
 */
final class FtpProfilesClosure
extends WindowAdapter {
    final FtpProfiles ftpProfiles;

    FtpProfilesClosure(FtpProfiles ftpProfiles) {
        this.ftpProfiles = ftpProfiles;
    }

    public void windowClosing(WindowEvent e) {
        this.ftpProfiles.selectedExit();
    }
}
