// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.sftp;

public class SftpStatusException extends Exception {
	public SftpStatusException(String message) {
		super(message);
	}

	public SftpStatusException(String message, Throwable cause) {
		super(message, cause);
	}
}
