/*
 * Turns file-transfer events from a JSCAPE listener, and byte counts from a Chilkat SFTP progress
 * callback, into short text lines. Each callback builds a message and hands it to output. Output
 * skips empty lines and exact repeats of the line before, appends a line separator when one is
 * missing, and logs the line. It then trims the text area once it grows large and moves the caret
 * to the end. The last message written is the one piece of state that carries between callbacks,
 * so the repeat check works across event types.
 */
package com.galbelor.gui.mods.sftp.jscape;

import com.chilkatsoft.CkSFtpProgress;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.jscape.filetransfer.FileTransferChangeDirEvent;
import com.jscape.filetransfer.FileTransferCommandEvent;
import com.jscape.filetransfer.FileTransferConnectedEvent;
import com.jscape.filetransfer.FileTransferCreateDirEvent;
import com.jscape.filetransfer.FileTransferDeleteDirEvent;
import com.jscape.filetransfer.FileTransferDeleteFileEvent;
import com.jscape.filetransfer.FileTransferDisconnectedEvent;
import com.jscape.filetransfer.FileTransferDownloadEvent;
import com.jscape.filetransfer.FileTransferListener;
import com.jscape.filetransfer.FileTransferProgressEvent;
import com.jscape.filetransfer.FileTransferRenameFileEvent;
import com.jscape.filetransfer.FileTransferResponseEvent;
import com.jscape.filetransfer.FileTransferUploadEvent;

import javax.swing.JTextArea;

/**
 * Listener that writes each transfer event as one line to the output area and to the log. As the
 * progress callback of a CkSFtp it writes the bytes moved so far.
 */
public class OutputUpdater extends CkSFtpProgress implements FileTransferListener {
	private JTextArea outputArea;
	/**
	 * Last line written, compared by output to drop a message identical to the one before it;
	 * since it starts empty, the first non-empty message always prints.
	 */
	private String previousMessage = "";

	public OutputUpdater(JTextArea outputArea) {
		this.outputArea = outputArea;
	}

	private void output(String message) {
		try {
			// An exact repeat, such as the same progress line twice in a row, is dropped, as is an
			// empty message; a null message throws NullPointerException, which the catch below
			// logs.
			if (message.equals(previousMessage) || message.length() == 0) {
				return;
			}
			previousMessage = message;
			// The separator is added only when the message lacks it, so a message that already
			// ends with Paths.line does not produce a blank line.
			if (!message.endsWith(Paths.line)) {
				outputArea.append(message + Paths.line);
			} else
				outputArea.append(message);

			// The log receives the message as passed in, without the separator added for the text
			// area.
			Log.log(Log.out, message);

			String tmp;
			// Past 200000 characters, the first 100000 are cut, e.g. 200001 characters become
			// 100001; the cut is by character count, so the first remaining line may be partial.
			if ((tmp = outputArea.getText()).length() > 200000) {
				tmp = tmp.substring(100000);
				outputArea.setText(tmp);
			}
			// tmp holds the current text, full or trimmed, and is never empty because a non-empty
			// message was just appended, so pos is at least 0 and the caret sits just before the
			// last character, keeping the view at the bottom.
			int pos = tmp.length() - 1;
			outputArea.setCaretPosition(pos);
			return;
		} catch (RuntimeException rtexc) {
			Log.debug(rtexc);
		}
	}

	/*-----------------------------------------------*/
	/*		connected								 */
	/*-----------------------------------------------*/
	@Override
	public void connected(FileTransferConnectedEvent e) {
		String msg = "SFTP: Connected to : " + e.getHostname();
		output(msg);
	}

	/*-----------------------------------------------*/
	/*		changeDir								 */
	/*-----------------------------------------------*/
	@Override
	public void changeDir(FileTransferChangeDirEvent e) {
		String msg = "SFTP: Current directory : " + e.getDirectory();
		output(msg);
	}

	/*-----------------------------------------------*/
	/*		commandSent							 	 */
	/*-----------------------------------------------*/
	@Override
	public void commandSent(FileTransferCommandEvent e) {
		// Any command containing PASS is replaced by a fixed masked line, so its argument is
		// written neither to the area nor to the log.
		if (e.getCommand().indexOf("PASS") > -1) {
			output("SFTP: Command : PASS ***");
		} else {
			String msg = "SFTP: Command : " + e.getCommand();
			output(msg);
		}
	}

	/*-----------------------------------------------*/
	/*		createDir							 	 */
	/*-----------------------------------------------*/
	@Override
	public void createDir(FileTransferCreateDirEvent e) {
		String msg = "SFTP: Directory created : " + e.getDirectory();
		output(msg);
	}

	/*-----------------------------------------------*/
	/*		deleteDir							     */
	/*-----------------------------------------------*/
	@Override
	public void deleteDir(FileTransferDeleteDirEvent e) {
		String msg = "SFTP: Directory deleted : " + e.getDirectory();
		output(msg);
	}

	/*-----------------------------------------------*/
	/*		deleteFile							 	 */
	/*-----------------------------------------------*/
	@Override
	public void deleteFile(FileTransferDeleteFileEvent e) {
		String msg = "SFTP: File deleted : " + e.getFile();
		output(msg);
	}

	/*-----------------------------------------------*/
	/*		disconnected							 */
	/*-----------------------------------------------*/
	@Override
	public void disconnected(FileTransferDisconnectedEvent e) {
		String msg = "SFTP: Disconnected from : " + e.getHostname();
		output(msg);
	}

	/*-----------------------------------------------*/
	/*		download							     */
	/*-----------------------------------------------*/
	@Override
	public void download(FileTransferDownloadEvent e) {
		String msg = "SFTP: Downloaded : " + e.getPath();
		output(msg);
	}

	/*-----------------------------------------------*/
	/*		upload								 	 */
	/*-----------------------------------------------*/
	@Override
	public void upload(FileTransferUploadEvent e) {
		String msg = "SFTP: Uploaded : " + e.getPath();
		output(msg);
	}

	/*-----------------------------------------------*/
	/*		progress							 	 */
	/*-----------------------------------------------*/
	@Override
	public void progress(FileTransferProgressEvent e) {
		String msg = "SFTP: File: " + e.getFilename() + " , Transferred = " + e.getBytes() + " . Total = " + e.getTotalBytes();
		output(msg);
	}

	/*-----------------------------------------------*/
	/*		DownloadRate / UploadRate			 	 */
	/*-----------------------------------------------*/
	@Override
	public void DownloadRate(long byteCount, long bytesPerSec) {
		// The rate argument is ignored and only the running byte count is shown; two calls with
		// the same count give the same line, and output drops the second.
		output("SFTP: Download : Transferred = " + byteCount);
	}

	@Override
	public void UploadRate(long byteCount, long bytesPerSec) {
		output("SFTP: Upload : Transferred = " + byteCount);
	}

	/*-----------------------------------------------*/
	/*		renameFile							 	 */
	/*-----------------------------------------------*/
	@Override
	public void renameFile(FileTransferRenameFileEvent e) {
		String msg = "SFTP: File renamed : " + e.getNewFile();
		output(msg);
	}

	/*-----------------------------------------------*/
	/*		responseReceived					 	 */
	/*-----------------------------------------------*/
	@Override
	public void responseReceived(FileTransferResponseEvent e) {
		String msg = "SFTP: Response : " + e.getResponse();
		output(msg);
	}
}
