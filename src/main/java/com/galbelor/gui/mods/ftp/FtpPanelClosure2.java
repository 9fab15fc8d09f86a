package com.galbelor.gui.mods.ftp;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handler for the remote transfer table: a double click opens the folder or file, a single
 * click only changes the selection.
 */
final class FtpPanelClosure2
extends MouseAdapter {
    final FtpPanel ftpPanel;

    FtpPanelClosure2(FtpPanel ftpPanel) {
        this.ftpPanel = ftpPanel;
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && !FtpPanel.transferRunning) {
            FtpPanel.remXferDblClk();
        }
    }
}
