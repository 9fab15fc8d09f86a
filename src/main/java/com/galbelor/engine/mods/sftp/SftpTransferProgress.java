/*
 * Shows a progress dialog for an SFTP transfer and receives the transfer library's callbacks
 * through FileTransferProgress. started records the current file size, progressed turns bytes into
 * a percentage for the per-file bar, and completed adds that size to the running total on the
 * overall bar, so started must come before the other two for each file. Cancellation goes through
 * the static SFtpPanel.abortTransfer flag, which the abort button sets and isCancelled reads.
 */
package com.galbelor.engine.mods.sftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.sftp.SFtpPanel;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.Images;
import com.maverick.sftp.FileTransferProgress;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class SftpTransferProgress extends JDialog implements FileTransferProgress, ActionListener {

	private static final long serialVersionUID = 1L;

	public JProgressBar overallBar, currentBar;

	public JLabel info, filesDoneLabel, currentFile;

	public JButton abortButton, transferImage;

	int files;

	/**
	 * transferred is the byte total of completed files, transCache holds the total before the
	 * latest file, and lastFileSize is the size given to the latest started call.
	 */
	public long transferred, transCache, lastFileSize;

	private long overallScale = 1; // divisor keeping the overall bar's values within int range

	public int filesDone = 0;

	JLabel label = new JLabel(new ImageIcon("images" + File.separator + "data_transfer.gif"));
	
	/**
	 * Constructor
	 * 
	 * @param files
	 * @param size
	 * @param stopButton
	 */
	public SftpTransferProgress(int files, long size, boolean stopButton) {
		// The dialog is sized, filled and shown inside the constructor, and any failure is only
		// logged.
		try {
			this.transferred = 0;
			this.transCache = 0;
			this.filesDone = 0;
			setBounds(new Rectangle(0, 0, 650, 300));
			getContentPane().setLayout(new BorderLayout(15, 15));
	
			abortButton = new JButton(Images.ABORT24);
			abortButton.setActionCommand("abort");
			abortButton.setToolTipText(MessagesGui.getString("TransferProgress.abort"));
			abortButton.setBorderPainted(false);
			abortButton.addActionListener(this);
	
			info = new JLabel();
	
			info.setText(MessagesGui.getString("TransferProgress.totFileEqMsg") + Integer.toString(files) + MessagesGui.getString("TransferProgress.TotSizeEqMsg") + Long.toString(size));
			filesDoneLabel = new JLabel();
			currentFile = new JLabel();
           
			// The bar range is the total size divided by overallScale, so that totals above
			// Integer.MAX_VALUE still fit in an int.
			overallScale = size / Integer.MAX_VALUE + 1;
			// Example: a size of 5,000,000,000 gives a scale of 5,000,000,000 / 2,147,483,647 + 1
			// = 3 and a bar maximum of 1,666,666,666, while sizes below Integer.MAX_VALUE keep a
			// scale of 1.
			overallBar = new JProgressBar(0, (int) (size / overallScale));
			currentBar = new JProgressBar(0, 100);
	
			getContentPane().add(label, BorderLayout.NORTH);
	
			JPanel p1 = new JPanel(new GridLayout(5, 1, 15, 15));
			p1.add(info);
			p1.add(filesDoneLabel);
			p1.add(overallBar);
			p1.add(currentFile);
			p1.add(currentBar);
	
			getContentPane().add(p1, BorderLayout.CENTER);
			// The abort button is added only when stopButton is true.
			if (stopButton) {
				getContentPane().add(abortButton, BorderLayout.SOUTH);
			}
	
			pack();
			GuiUtils.centerMe(this);
			setVisible(true);
			toFront();
		} catch (Exception e) {
			Log.debug(e);
		}

	}

	public void completed() {
		this.transCache = transferred;
		this.transferred += lastFileSize;
		// Files of 100 bytes or less still count in the total and the label but leave the overall
		// bar where it is.
		if(this.transferred - this.transCache > 100) { //dont update overall bar if small transfer
			overallBar.setValue((int) (transferred / overallScale));
		}
		filesDone++;
		filesDoneLabel.setText(Messages.getString("FtpUtilities.filesTransMsg") + " = " + filesDone + MessagesGui.getString("SFtpPanel.totBytMsg") + Long.toString(transferred));
	}

	public void progressed(long bytesSoFar) {
		if (this.lastFileSize > 0) {
			// Per-file percentage, e.g. 512 of 2048 bytes gives 25; a size of zero skips this to
			// avoid dividing by zero.
			int transferred = (int) (bytesSoFar * 100 / this.lastFileSize);
			currentBar.setValue(transferred);
		}

	}

	public boolean isCancelled() {
		// The flag is static, so it is shared with SFtpPanel and with any other code reading it.
		return SFtpPanel.abortTransfer;
	}

	public void started(long bytesTotal, String remoteFile) {
		this.lastFileSize = bytesTotal;
		currentFile.setText(MessagesGui.getString("SFtpPanel.fileMsg") + remoteFile + Messages.getString("UrlMonitorTask.sizMsg") + " = " + Long.toString(bytesTotal));

		currentBar.setValue(0);
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals("abort")) {
				SFtpPanel.abortTransfer = true;
				info.setText(MessagesGui.getString("TransferProgress.reqCanMsg"));

			}
		} catch (Exception e) {
			Log.debug(e);
		}

	}

}
