// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.ssh;

import com.jcraft.jsch.KeyPair;
import com.maverick.ssh.components.SshPublicKey;

public class PublicKeyAuthentication {
	KeyPair privateKey;
	SshPublicKey publicKey;

	public void setPrivateKey(KeyPair privateKey) {
		this.privateKey = privateKey;
	}

	/** Kept only: JSch takes the public key from the private key. */
	public void setPublicKey(SshPublicKey publicKey) {
		this.publicKey = publicKey;
	}
}
