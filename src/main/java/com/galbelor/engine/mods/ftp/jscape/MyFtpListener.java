/*
 * Receives progress callbacks from the Chilkat FTP component. Abort checks, percent done, progress
 * info and task completion are printed to standard output. The per-file begin, end, verify and
 * rate callbacks do nothing except return false where a boolean is required. Logging to the main
 * log and an optional task log, with an optional header prefix, goes through logResponseData.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.chilkatsoft.CkFtp2Progress;
import com.chilkatsoft.CkTask;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class MyFtpListener extends CkFtp2Progress {

	File taskLogFile = null;
	String header = null;

	/**
	 * A null argument leaves that field at its null default, so logging then skips the header
	 * prefix or the task log file.
	 */
	public MyFtpListener (File taskLogFile, String header) {
		if (taskLogFile != null) {
			this.taskLogFile = taskLogFile;
		}
		if (header != null)	{
			this.header = header;
		}
	}
	
	/**
	 * Prepends the header when one was given, writes to the main log, and also writes to the task
	 * log file when one is set.
	 */
	void logResponseData(String message) {
		if (header != null)
			message = header + message;
		Log.log(Log.out, message);
		if (taskLogFile != null) {
			Log.log(taskLogFile, message);
		}
	}

	@Override
	public boolean AbortCheck() {
		// Put code here to return true to abort an already-running
		// upload (or download) operation.
		System.out.println ("AbortCheck");
		return false;
	}

	@Override
	public boolean PercentDone(int pctDone) {
		// Put code here to return true to abort an already-running
		// upload (or download) operation.
		System.out.println (pctDone);
		// Only prints the raw percentage; returning false lets the transfer continue.
		return false;
	}

	@Override
	public void ProgressInfo(String name, String value) {
		System.out.println (name + ": " + value);		
	}

	@Override
	public void TaskCompleted(CkTask task) {
		System.out.println ("task completed!");		
	}

	@Override
	public boolean BeginDownloadFile(String pathUtf8) {
		// Each Begin and Verify callback answers false to the component for every path, without
		// looking at the path.
		return false;
	}

	@Override
	public void EndDownloadFile(String pathUtf8, long numBytes) {
		
	}

	@Override
	public boolean VerifyDownloadDir(String pathUtf8) {
		return false;
	}

	@Override
	public boolean BeginUploadFile(String pathUtf8) {
		return false;
	}

	@Override
	public void EndUploadFile(String pathUtf8, long numBytes) {
	}

	@Override
	public boolean VerifyUploadDir(String pathUtf8) {
		return false;
	}

	@Override
	public boolean VerifyDeleteDir(String pathUtf8) {
		return false;
	}

	@Override
	public boolean VerifyDeleteFile(String pathUtf8) {
		return false;
	}

	@Override
	public void UploadRate(long byteCount, long bytesPerSec) {
		
	}

	@Override
	public void DownloadRate(long byteCount, long bytesPerSec) {
		
	}

};
