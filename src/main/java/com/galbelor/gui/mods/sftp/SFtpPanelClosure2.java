package com.galbelor.gui.mods.sftp;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handler for the remote transfer table: a double click opens the folder or file, a single
 * click only changes the selection.
 */
final class SFtpPanelClosure2
extends MouseAdapter {
    final SFtpPanel sftpPanel;

    SFtpPanelClosure2(SFtpPanel sftpPanel) {
        this.sftpPanel = sftpPanel;
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && !SFtpPanel.transferRunning) {
            SFtpPanel.remXferDblClk();
        }
    }
}
