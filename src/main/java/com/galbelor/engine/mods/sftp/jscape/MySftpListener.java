/*
 * Turns Chilkat SFTP progress callbacks into log lines, written to the standard log and, if one
 * was given, to a per-task log file. Percent, info and completion callbacks all pass through
 * logResponseData. The abort check and percent callbacks return false. The upload and download
 * rate callbacks do nothing.
 */
package com.galbelor.engine.mods.sftp.jscape;

import com.chilkatsoft.CkSFtpProgress;
import com.chilkatsoft.CkTask;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class MySftpListener extends CkSFtpProgress {
	
	File taskLogFile = null;
	String header = null;
	
	/**
	 * A null argument leaves its field null, which turns off the header prefix or the task-file
	 * copy.
	 */
	public MySftpListener(File taskLogFileValue, String headerValue) {
		
		if(taskLogFileValue != null) {
			this.taskLogFile = taskLogFileValue;
		}
		
		if(headerValue != null) {
			this.header = headerValue;
		}
		
	}
	
	void logResponseData(String text) {
		
		// The header is added once, before both writes, so both logs get the same text; for
		// example, header "[job1] " with pctDone 40 gives "[job1] 40".
		if(header != null) {
			text = header + text;
		}
		
		Log.log(Log.out, text); 
		
		if(taskLogFile != null) {
			Log.log(taskLogFile, text); 
		}
	
	}

	@Override
	public boolean AbortCheck() {
		System.out.println("AbortCheck");
		return false;
	}

	@Override
	public boolean PercentDone(int pctDone) {
		logResponseData(Integer.toString(pctDone));
		return false;
	}

	@Override
	public void ProgressInfo(String name, String value) {
		logResponseData(name + ": " + value);
	}

	@Override
	public void TaskCompleted(CkTask task) {
		logResponseData("task completed!");
	}

	@Override
	public void UploadRate(long byteCount, long bytesPerSec) {
		
	}
	
	@Override
	public void DownloadRate(long byteCount, long bytesPerSec) {
		
	}
	
}
