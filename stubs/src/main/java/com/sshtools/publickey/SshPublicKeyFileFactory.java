// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.sshtools.publickey;

import com.maverick.ssh.components.SshPublicKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SshPublicKeyFileFactory {
	/** format 0: OpenSSH (one line), 1: SECSH (RFC 4716); the SSH1 format (2) JSch does not write. */
	public static SshPublicKeyFile create(SshPublicKey key, String comment, int format) throws IOException {
		if (format == 0) {
			String line = key.getAlgorithm() + " " + Base64.getEncoder().encodeToString(key.getEncoded()) + " " + comment + "\n";
			return new SshPublicKeyFile(line.getBytes(StandardCharsets.US_ASCII));
		}
		if (format == 1 && key.getKeyPair() != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			key.getKeyPair().writeSECSHPublicKey(out, comment);
			return new SshPublicKeyFile(out.toByteArray());
		}
		throw new IOException("Public key file format " + format + " is not supported");
	}
}
