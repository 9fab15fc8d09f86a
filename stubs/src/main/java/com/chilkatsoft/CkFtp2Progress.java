// Stand-in for the Chilkat library class com.chilkatsoft.CkFtp2Progress (no registry serves it):
// the progress callback that the CkFtp2 stand-in fires while it talks to the server through
// commons-net. A true return from AbortCheck/PercentDone aborts the transfer; a true return from
// BeginDownloadFile/VerifyDownloadDir skips that file/directory in DownloadTree.
package com.chilkatsoft;

public class CkFtp2Progress {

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

	public boolean BeginDownloadFile(String pathUtf8) {
		return false;
	}

	public void EndDownloadFile(String pathUtf8, long numBytes) {
	}

	public boolean VerifyDownloadDir(String pathUtf8) {
		return false;
	}

	public boolean BeginUploadFile(String pathUtf8) {
		return false;
	}

	public void EndUploadFile(String pathUtf8, long numBytes) {
	}

	public boolean VerifyUploadDir(String pathUtf8) {
		return false;
	}

	public boolean VerifyDeleteDir(String pathUtf8) {
		return false;
	}

	public boolean VerifyDeleteFile(String pathUtf8) {
		return false;
	}

	public void UploadRate(long byteCount, long bytesPerSec) {
	}

	public void DownloadRate(long byteCount, long bytesPerSec) {
	}
}
