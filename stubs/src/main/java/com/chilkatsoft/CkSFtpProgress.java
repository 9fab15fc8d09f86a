// Stand-in for the Chilkat library class com.chilkatsoft.CkSFtpProgress (no registry serves it):
// the progress callback that the CkSFtp stand-in fires from JSch's transfer monitor. A true
// return from AbortCheck/PercentDone cancels the transfer.
package com.chilkatsoft;

public class CkSFtpProgress {

	public boolean AbortCheck() {
		return false;
	}

	public boolean PercentDone(int pctDone) {
		return false;
	}

	public void ProgressInfo(String name, String value) {
	}

	public void TaskCompleted(CkTask task) {
	}

	public void UploadRate(long byteCount, long bytesPerSec) {
	}

	public void DownloadRate(long byteCount, long bytesPerSec) {
	}
}
