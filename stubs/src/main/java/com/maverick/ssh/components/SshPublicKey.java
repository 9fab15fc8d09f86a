// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.ssh.components;

import com.jcraft.jsch.KeyPair;
import com.maverick.ssh.SshException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/** A public key in SSH wire form (the blob); pair is the JSch key pair when the key is one of ours. */
public class SshPublicKey {
	final byte[] blob;
	final KeyPair pair;

	public SshPublicKey(byte[] blob, KeyPair pair) {
		this.blob = blob;
		this.pair = pair;
	}

	/** The algorithm name, the first string of the blob, e.g. ssh-rsa. */
	public String getAlgorithm() {
		ByteBuffer b = ByteBuffer.wrap(blob);
		byte[] name = new byte[b.getInt()];
		b.get(name);
		return new String(name, StandardCharsets.US_ASCII);
	}

	/** The fingerprint as ssh-keygen -l prints it: SHA256:base64 of the blob's digest. */
	public String getFingerprint() throws SshException {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(blob);
			return "SHA256:" + Base64.getEncoder().withoutPadding().encodeToString(d);
		} catch (Exception e) {
			throw new SshException(e.getMessage(), e);
		}
	}

	public byte[] getEncoded() {
		return blob;
	}

	public KeyPair getKeyPair() {
		return pair;
	}
}
