// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.sshtools.publickey;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.maverick.ssh.components.SshKeyPair;

import java.io.IOException;
import java.io.InputStream;

public class SshPrivateKeyFileFactory {
	/** Reads the key formats that JSch reads (PEM, OpenSSH, PuTTY, SSH.com). */
	public static SshPrivateKeyFile parse(byte[] data) throws IOException {
		try {
			return new SshPrivateKeyFile(KeyPair.load(new JSch(), data, null), data);
		} catch (JSchException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public static SshPrivateKeyFile parse(InputStream in) throws IOException {
		return parse(in.readAllBytes());
	}

	/** format 0: OpenSSH (PEM); JSch writes no other private key format. */
	public static SshPrivateKeyFile create(SshKeyPair pair, String passphrase, String comment, int format) throws IOException {
		if (format != 0)
			throw new IOException("Private key file format " + format + " is not supported");
		return new SshPrivateKeyFile(pair.getPrivateKey(), SshPrivateKeyFile.write(pair.getPrivateKey(), passphrase));
	}
}
