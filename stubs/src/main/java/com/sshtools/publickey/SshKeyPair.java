// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.sshtools.publickey;

import com.jcraft.jsch.KeyPair;

/** The key pair as the com.sshtools calls hand it out; the same as the com.maverick one. */
public class SshKeyPair extends com.maverick.ssh.components.SshKeyPair {
	public SshKeyPair(KeyPair pair) {
		super(pair);
	}
}
