// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.ssh.components;

import com.jcraft.jsch.KeyPair;

/** A private and public key, held as a (decrypted) JSch key pair. */
public class SshKeyPair {
	protected final KeyPair pair;

	public SshKeyPair(KeyPair pair) {
		this.pair = pair;
	}

	public KeyPair getPrivateKey() {
		return pair;
	}

	public SshPublicKey getPublicKey() {
		return new SshPublicKey(pair.getPublicKeyBlob(), pair);
	}
}
