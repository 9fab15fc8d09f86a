package com.galbelor.gui.mods.sftp;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handler for the local transfer table: a double click opens the folder or file, a single
 * click only changes the selection.
 */
final class SFtpPanelClosure
extends MouseAdapter {
    final SFtpPanel sftpPanel;

    SFtpPanelClosure(SFtpPanel sftpPanel) {
        this.sftpPanel = sftpPanel;
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            SFtpPanel.locXferDblClk();
        }
    }
}
