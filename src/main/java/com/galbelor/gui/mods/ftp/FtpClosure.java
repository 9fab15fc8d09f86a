/*
 * Forwards a window's closing event to the selectedExit method of the Ftp object it was built
 * with.
 */
package com.galbelor.gui.mods.ftp;

import com.galbelor.gui.mods.ftp.commons.Ftp;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class FtpClosure
extends WindowAdapter {
    final Ftp ftp;

    FtpClosure(Ftp ftp) {
        this.ftp = ftp;
    }

    public void windowClosing(WindowEvent e) {
        this.ftp.selectedExit();
    }
}
