package com.galbelor.gui.mods.ftp.commons;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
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

import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

/**
 * Progress window of an FTP panel transfer. It is handed to commons-net's Util.copyStream as the
 * listener, so the bars follow the bytes copied; the abort button sets FtpPanel.abortTransfer,
 * which the transfer checks before each file.
 */
public class TransferProgress extends JDialog implements CopyStreamListener, ActionListener {

	private static final long serialVersionUID = 1L;

	public JProgressBar overallBar, currentBar;

	public JLabel info, filesDoneLabel, currentFile;

	public JButton abortButton;

	public long transferred;

	public int filesDone = 0;

	JLabel label = new JLabel(new ImageIcon("images" + File.separator + "data_transfer.gif"));

	public TransferProgress(int files, long size, boolean stopButton) {
		try {
			this.transferred = 0;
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

			overallBar = new JProgressBar(0, (int) Math.min(size, Integer.MAX_VALUE));
			currentBar = new JProgressBar(0, 100);

			getContentPane().add(label, BorderLayout.NORTH);

			JPanel p1 = new JPanel(new GridLayout(5, 1, 15, 15));
			p1.add(info);
			p1.add(filesDoneLabel);
			p1.add(overallBar);
			p1.add(currentFile);
			p1.add(currentBar);

			getContentPane().add(p1, BorderLayout.CENTER);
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

	public void bytesTransferred(CopyStreamEvent event) {
		bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(), event.getStreamSize());
	}

	/**
	 * Called by copyStream after each block: the current bar shows the percent of this file (when
	 * its size is known) and the overall bar the bytes of all files so far.
	 */
	public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
		this.transferred += bytesTransferred;
		if (streamSize > 0) {
			currentBar.setValue((int) (totalBytesTransferred * 100 / streamSize));
		}
		overallBar.setValue((int) Math.min(transferred, Integer.MAX_VALUE));
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals("abort")) {
				// Only sets the flag; the transfer stops before its next file.
				FtpPanel.abortTransfer = true;
				info.setText(MessagesGui.getString("TransferProgress.reqCanMsg"));
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
