// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.sshtools.publickey;

import com.jcraft.jsch.KeyPair;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** A private key file: the file's bytes and the JSch key pair read from them. */
public class SshPrivateKeyFile {
	private final KeyPair pair;
	private byte[] formatted;

	SshPrivateKeyFile(KeyPair pair, byte[] formatted) {
		this.pair = pair;
		this.formatted = formatted;
	}

	public boolean isPassphraseProtected() {
		return pair.isEncrypted();
	}

	public SshKeyPair toKeyPair(String passphrase) throws InvalidPassphraseException {
		if (pair.isEncrypted() && (passphrase == null || !pair.decrypt(passphrase)))
			throw new InvalidPassphraseException("The passphrase does not unlock the private key");
		return new SshKeyPair(pair);
	}

	/** Unlocks the key with oldPassphrase and writes it again (PEM) under newPassphrase (none if empty). */
	public void changePassphrase(String oldPassphrase, String newPassphrase) throws InvalidPassphraseException {
		toKeyPair(oldPassphrase);
		formatted = write(pair, newPassphrase);
	}

	public byte[] getFormattedKey() {
		return formatted;
	}

	static byte[] write(KeyPair pair, String passphrase) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (passphrase == null || passphrase.length() == 0)
			pair.writePrivateKey(out);
		else
			pair.writePrivateKey(out, passphrase.getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}
}
