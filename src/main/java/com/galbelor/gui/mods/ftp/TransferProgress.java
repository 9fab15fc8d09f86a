package com.galbelor.gui.mods.ftp;

import com.galbelor.gui.MessagesGui;

import java.awt.event.ActionEvent;

/**
 * Progress window of this package's FTP panel transfer: the commons panel's window, whose abort
 * button sets this package's FtpPanel.abortTransfer, which the transfer checks before each file.
 */
public class TransferProgress extends com.galbelor.gui.mods.ftp.commons.TransferProgress {

	private static final long serialVersionUID = 1L;

	public TransferProgress(int files, long size, boolean stopButton) {
		super(files, size, stopButton);
	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("abort")) {
			// Only sets the flag; the transfer stops before its next file.
			FtpPanel.abortTransfer = true;
			info.setText(MessagesGui.getString("TransferProgress.reqCanMsg"));
		}
	}
}
