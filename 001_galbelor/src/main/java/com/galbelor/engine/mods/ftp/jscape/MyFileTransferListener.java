/*
 * Logs FTP client events as readable lines. The transfer library calls each handler on this
 * listener, and each handler builds a short text from its event and passes it to logResponseData.
 * That method adds the optional header and writes the line to the main log and, when one is set,
 * the task log file. The log file and header are fixed at construction and shared by every
 * handler. Progress events are ignored, and password commands are masked before logging.
 */
package com.galbelor.engine.mods.ftp.jscape;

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

import java.io.File;

public class MyFileTransferListener implements FileTransferListener {

	private static final long serialVersionUID = 1L;

	File taskLogFile = null;
	String header = null;

	/**
	 * Null arguments leave the fields null, so messages go out without a prefix and only to the
	 * main log.
	 */
	public MyFileTransferListener(File taskLogFile, String header) {
		if (taskLogFile != null) {
			this.taskLogFile = taskLogFile;
		}
		if (header != null) {
			this.header = header;
		}
	}

	/**
	 * Logs a message, prefixed with the header, to the main log and the task log.
	 */
	void logResponseData(String message) {
		// The header is added once, before either write, so both logs receive the same text.
		if (header != null) {
			message = header + message;
		}
		Log.log(Log.out, message);
		if (taskLogFile != null) {
			Log.log(taskLogFile, message);
		}
	}

	public void connected(FileTransferConnectedEvent ev) {
		logResponseData("Connected to server: " + ev.getHostname());
	}

	public void disconnected(FileTransferDisconnectedEvent ev) {
		logResponseData("Disconnected from server: " + ev.getHostname());
	}

	public void upload(FileTransferUploadEvent ev) {
		logResponseData("File uploaded: " + ev.getPath());
	}

	public void download(FileTransferDownloadEvent ev) {
		logResponseData("File downloaded: " + ev.getPath());
	}

	/**
	 * Progress callbacks write nothing to either log.
	 */
	public void progress(FileTransferProgressEvent ev) {
	}

	public void commandSent(FileTransferCommandEvent ev) {

		// Any command whose text contains PASS is logged with its argument replaced by asterisks,
		// which keeps the password out of both logs.
		if (ev.getCommand().indexOf("PASS") > -1) {
			logResponseData("Command : PASS ***");
		} else {
			logResponseData("Command : " + ev.getCommand());
		}
	}

	public void responseReceived(FileTransferResponseEvent ev) {

		logResponseData("Response : " + ev.getResponse());
	}

	public void deleteDir(FileTransferDeleteDirEvent ev) {

		logResponseData("Directory deleted : " + ev.getPath());
	}

	public void deleteFile(FileTransferDeleteFileEvent ev) {

		logResponseData("File deleted : " + ev.getPath());
	}

	public void renameFile(FileTransferRenameFileEvent ev) {

		logResponseData("File renamed from : " + ev.getOldFile() + " , to :" + ev.getNewFile());
	}

	public void createDir(FileTransferCreateDirEvent ev) {

		logResponseData("Directory created : " + ev.getPath());
	}

	public void changeDir(FileTransferChangeDirEvent ev) {

		logResponseData("Working directory changed to : " + ev.getDirectory());
	}
}
