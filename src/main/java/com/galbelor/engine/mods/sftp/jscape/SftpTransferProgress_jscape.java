/*
 * Shows a progress dialog for a batch SFTP transfer; the constructor builds it and makes it
 * visible at once. For each file the caller calls started with the file's size, then progressed
 * with the bytes done so far, then completed when the file ends; the overall bar advances one
 * whole file at a time. The abort button sets the static SFtpPanel.abortTransfer flag, which
 * isCancelled reads back, so cancellation state is shared with that panel.
 */
package com.galbelor.engine.mods.sftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.sftp.maverick.SFtpPanel;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.Images;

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

public class SftpTransferProgress_jscape extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	
	int files = 0;
	public int filesDone = 0;
	public JButton	abortButton;
	public JButton	transferImage;
	
	/**
	 * Bytes of all completed files; transCache keeps the previous total and lastFileSize the size
	 * of the file in progress.
	 */
	public long transferred = 0;
	public long transCache = 0;
	public long lastFileSize;
	
	public JLabel info;
	public JLabel filesDoneLabel;
	public JLabel currentFile;
	public JProgressBar overallBar; // shows bytes transferred over all files
	public JProgressBar currentBar; // shows progress of the current file in percent
	private long overallScale = 1; // divisor keeping the overall bar's values within int range

	JLabel label = new JLabel( new ImageIcon( "images" + File.separator + "data_transfer.gif"));

	//------------------------------------------------------------------------------------------------

	public SftpTransferProgress_jscape(int files, long size, boolean stopButton ) {
		try {

			setBounds( new Rectangle( 0, 0, 650, 300) );
			getContentPane().setLayout( new BorderLayout(15,15));
			
			// abort button
			abortButton = new JButton(Images.ABORT24);
			abortButton.setActionCommand("abort");
			abortButton.setToolTipText( MessagesGui.getString("TransferProgress.abort"));
			abortButton.setBorderPainted(false);
			abortButton.addActionListener(this);
							
			info = new JLabel();
			info.setText(MessagesGui.getString("TransferProgress.totFileEqMsg") + Integer.toString(files) + MessagesGui.getString("TransferProgress.TotSizeEqMsg") + Long.toString(size) );
			filesDoneLabel = new JLabel();
			currentFile = new JLabel();
			// The overall bar's maximum is the total size divided by overallScale, so that
			// totals above Integer.MAX_VALUE still fit in an int.
			overallScale = size / Integer.MAX_VALUE + 1;
			// Example: size 5,000,000,000 gives overallScale 2 + 1 = 3 and a maximum of
			// 1,666,666,666; sizes below Integer.MAX_VALUE keep scale 1.
			this.overallBar = new JProgressBar(0,(int)(size / overallScale));
			this.currentBar = new JProgressBar(0,100);
			
			getContentPane().add(label, BorderLayout.NORTH);			
			
			JPanel p1 = new JPanel( new GridLayout (5,1,15,15));
			p1.add(info);
			p1.add(filesDoneLabel);
			p1.add(overallBar);
			p1.add(currentFile);
			p1.add(currentBar);
			
			getContentPane().add(p1, BorderLayout.CENTER);
			
			// Without stopButton the dialog offers no way to cancel.
			if ( stopButton)
				getContentPane().add(abortButton, BorderLayout.SOUTH);					
			
			pack();
			GuiUtils.centerMe(this);
			setVisible(true);
			toFront();

		} catch (Exception e) {
			Log.debug(e);
		}
	}
//	---------------------------------------------------------------------

	public void completed() {
		// Adds the size recorded by started to the total; the bar moves only when that file added
		// more than 100 bytes, so smaller files change just the label.
		transCache = transferred;
		transferred += lastFileSize;
		if ( (transferred - transCache) > 100 )
			overallBar.setValue((int)(transferred / overallScale));
		filesDone++;
		filesDoneLabel.setText(Messages.getString("FtpUtilities.filesTransMsg") + " = " + filesDone + MessagesGui.getString("SFtpPanel.totBytMsg") +  Long.toString(transferred));
	}
	//------------------------------------------------------------------------------------

	public void progressed(long transferred) {
		// Percent of the current file, e.g. 500 of 2000 bytes gives 25; a zero size leaves the bar
		// untouched rather than dividing by zero.
		if (lastFileSize > 0) {
			int perc = (int) (transferred * 100 / lastFileSize);
			currentBar.setValue(perc);
		}
	}

//  ------------------------------------------------------------------------------------
	
	public boolean isCancelled() {
		return SFtpPanel.abortTransfer;
	}

//	 ------------------------------------------------------------------------------------
	public void started(long remoteFileSize, String remoteFile) {
		// Must be called before progressed and completed for each file, since both use
		// lastFileSize.
		lastFileSize = remoteFileSize;
		currentFile.setText(MessagesGui.getString("SFtpPanel.fileMsg") + remoteFile + Messages.getString("UrlMonitorTask.sizMsg") + " = " + Long.toString(remoteFileSize));
		currentBar.setValue(0);
	}
	//	 ---------------------------------------------------------------------------------
	
	public void actionPerformed(ActionEvent ev) {
		try {			
			String cmd = ev.getActionCommand();
			if ( cmd.equals("abort")) {
				// The flag is static, so transfer code polling isCancelled sees the request; the
				// dialog itself stops nothing.
				SFtpPanel.abortTransfer = true;
				info.setText( MessagesGui.getString("TransferProgress.reqCanMsg"));
			}			
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	//---------------------------------------------------------------------------------	

}
