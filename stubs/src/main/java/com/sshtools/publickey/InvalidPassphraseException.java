// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.sshtools.publickey;

public class InvalidPassphraseException extends Exception {
	public InvalidPassphraseException(String message) {
		super(message);
	}
}
