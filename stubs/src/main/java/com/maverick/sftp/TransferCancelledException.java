// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.sftp;

public class TransferCancelledException extends Exception {
	public TransferCancelledException(String message) {
		super(message);
	}
}
