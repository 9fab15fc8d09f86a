/*
 * Shows a Swing dialog that tracks an SFTP transfer through the callbacks of the maverick
 * FileTransferProgress interface. started records a file's byte size, progressed turns the bytes
 * so far into a percentage on the current-file bar, and completed adds that size to the running
 * total, moves the overall bar and counts the file. Cancellation goes through the static
 * SFtpPanel.abortTransfer flag, which the abort button sets and isCancelled reports.
 */
package com.galbelor.engine.mods.sftp.maverick;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.sftp.maverick.SFtpPanel;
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

public class SftpTransferProgress 
extends JDialog 
implements FileTransferProgress, ActionListener 
{
	
	private static final long serialVersionUID = 1L;

	int files;
	public int filesDone;
	public JButton abortButton;
	public JButton transferImage;
	public long transferred;
	public long transCache;
	/**
	 * Set by started and read by progressed and completed, so those two rely on started having run
	 * first for each file.
	 */
	public long lastFileSize;		
	public JLabel info;		
	public JLabel filesDoneLabel;
	public JLabel currentFile;
	public JProgressBar overallBar;
	public JProgressBar currentBar;
	private long overallScale=1; // divisor keeping the overall bar's values within int range
	
	JLabel label=new JLabel(new ImageIcon("images"+File.separator+"data_transfer.gif"));
	
	/*-------------------------------------------------
		Create Progress 
	-------------------------------------------------*/	
	public SftpTransferProgress(int files, long size, boolean stopButton) {
		super();
		try {
			
			transferred=0L;
			transCache=0L;
			filesDone=0;
			
			this.setBounds(new Rectangle(0, 0, 650, 300));		
			getContentPane().setLayout(new BorderLayout(15,15));

			abortButton=new JButton(Images.ABORT24);		
			abortButton.setActionCommand("abort");
			abortButton.setToolTipText(MessagesGui.getString("TransferProgress.abort"));
			abortButton.setBorderPainted(false);		
			abortButton.addActionListener(this);		

			info=new JLabel();		
			info.setText(MessagesGui.getString("TransferProgress.totFileEqMsg")+Integer.toString(files)+
					MessagesGui.getString("TransferProgress.TotSizeEqMsg")+Long.toString(size));
			
			filesDoneLabel=new JLabel();
			currentFile=new JLabel();
			// The overall bar is sized in bytes divided by overallScale, so that totals above
			// Integer.MAX_VALUE still fit in an int.
			overallScale=size/Integer.MAX_VALUE+1;
			// For example 5,000,000,000 bytes gives a scale of 5,000,000,000/2,147,483,647+1 = 3
			// and a maximum of 1,666,666,666; any size up to Integer.MAX_VALUE gives scale 1, so
			// the maximum is the byte count itself.
			overallBar=new JProgressBar(0,(int)(size/overallScale));
			currentBar=new JProgressBar(0,100);
			
			getContentPane().add(label,BorderLayout.NORTH);		
			JPanel p1=new JPanel(new GridLayout(5,1,15,15));
			p1.add(info);
			p1.add(filesDoneLabel);		
			p1.add(overallBar);
			p1.add(currentFile);		
			p1.add(currentBar);
			getContentPane().add(p1,BorderLayout.CENTER);	
			
			if (stopButton) {
				getContentPane().add(abortButton,BorderLayout.SOUTH);								
			}

			// pack replaces the 650 by 300 size with the preferred size of the contents, and
			// centering comes after it so that it uses the final size.
			this.pack();
			GuiUtils.centerMe(this);		
			this.setVisible(true);
			this.toFront();
			
		} catch (Exception e) {
			Log.debug(e);
		}						
	}
	
	/*-------------------------------------------------
		completed
	-------------------------------------------------*/
	public void completed()  {
		transCache=transferred;
		transferred+=lastFileSize;
		// The bar moves only if this file added more than 100 bytes: a total of 1000 plus a
		// 50-byte file differs by 50, so the bar stays put while the file count and label below
		// still update.
		if (transferred-transCache>100L) {
			overallBar.setValue((int)(transferred/overallScale));
		}
		filesDone++;
		filesDoneLabel.setText(Messages.getString("FtpUtilities.filesTransMsg")+" = "+filesDone+
				MessagesGui.getString("SFtpPanel.totBytMsg")+Long.toString(transferred));
	}
  
	/*-------------------------------------------------
		progressed
	-------------------------------------------------*/
	public void progressed(long bytesTransferred) {
		
		if (lastFileSize>0L) {
			// A percentage, e.g. 512 of 2048 bytes gives 51200/2048 = 25; this local shadows the
			// field of the same name and leaves the running total alone, and the check above
			// avoids dividing by zero for empty files.
			int transferred=(int)((bytesTransferred*100)/lastFileSize);
			currentBar.setValue(transferred);
		}
	}
  
	/*-------------------------------------------------
		isCancelled
		
		Indicates whether the file transfer was cancelled.
		@return true if transfer was cancelled, otherwise false
	-------------------------------------------------*/
	public boolean isCancelled() {
		// Static and shared with SFtpPanel; nothing in this class resets it.
		return SFtpPanel.abortTransfer;
	}
  
	/*-------------------------------------------------
		started
	-------------------------------------------------*/
	public void started(long bytesTotal, String remoteFile)  {
		lastFileSize=bytesTotal;
		currentFile.setText(MessagesGui.getString("SFtpPanel.fileMsg")+remoteFile+
				Messages.getString("UrlMonitorTask.sizMsg")+" = "+Long.toString(bytesTotal));
		currentBar.setValue(0);		
	}
	
	/*-------------------------------------------------
		Event Handling
	-------------------------------------------------*/	
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd=ae.getActionCommand();
			// Matches the action command given to the abort button in the constructor.
			if (cmd.equals("abort")) {
				SFtpPanel.abortTransfer=true;
				info.setText(MessagesGui.getString("TransferProgress.reqCanMsg"));				
			}
		} catch (Exception e) {
			Log.debug(e);
		}						
	}	
}
