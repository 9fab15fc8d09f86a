// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.sshtools.publickey;

public class SshPublicKeyFile {
	private final byte[] formatted;

	SshPublicKeyFile(byte[] formatted) {
		this.formatted = formatted;
	}

	public byte[] getFormattedKey() {
		return formatted;
	}
}
