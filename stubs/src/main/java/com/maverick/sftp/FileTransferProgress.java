// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.sftp;

/** Told about each file transfer; progressed() gets the bytes moved so far in the file. */
public interface FileTransferProgress {
	void started(long bytesTotal, String remoteFile);

	boolean isCancelled();

	void progressed(long bytesSoFar);

	void completed();
}
