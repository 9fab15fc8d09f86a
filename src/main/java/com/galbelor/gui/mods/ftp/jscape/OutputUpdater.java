package com.galbelor.gui.mods.ftp.jscape;

import com.chilkatsoft.CkFtp2Progress;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import javax.swing.JTextArea;

/**
 * Progress callback of the FTP browser's connection: writes the commands, the server replies and
 * each finished download or upload as one line to the output area and to the log.
 */
public class OutputUpdater extends CkFtp2Progress {
	private JTextArea outputArea;
	private String previousMessage = "";

	public OutputUpdater(JTextArea outputArea) {
		this.outputArea = outputArea;
	}

	private void output(String message) {
		try {
			// Empty messages and repeats of the one just shown are dropped.
			if (message.equals(previousMessage) || message.length() == 0) {
				return;
			}
			previousMessage = message;
			if (!message.endsWith(Paths.line)) {
				outputArea.append(message + Paths.line);
			} else
				outputArea.append(message);

			Log.log(Log.out, message);

			String tmp;
			if ((tmp = outputArea.getText()).length() > 200000) {
				tmp = tmp.substring(100000);
				outputArea.setText(tmp);
			}
			outputArea.setCaretPosition(tmp.length() - 1);
		} catch (RuntimeException rtexc) {
			Log.debug(rtexc);
		}
	}

	@Override
	public void ProgressInfo(String name, String value) {
		if (name.equals("FtpCmdSent")) {
			output("FTP: Command : " + value);
		} else if (name.equals("FtpReply")) {
			output("FTP: Response : " + value);
		}
	}

	@Override
	public void EndDownloadFile(String pathUtf8, long numBytes) {
		output("FTP: Downloaded : " + pathUtf8 + " , Size: " + numBytes);
	}

	@Override
	public void EndUploadFile(String pathUtf8, long numBytes) {
		output("FTP: Uploaded : " + pathUtf8 + " , Size: " + numBytes);
	}
}
