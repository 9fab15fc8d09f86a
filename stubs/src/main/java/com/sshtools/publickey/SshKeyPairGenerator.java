// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.sshtools.publickey;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.maverick.ssh.SshException;

public class SshKeyPairGenerator {
	/** type is ssh-rsa or ssh-dss. */
	public static SshKeyPair generateKeyPair(String type, int bits) throws SshException {
		int t;
		if (type.equals("ssh-rsa"))
			t = KeyPair.RSA;
		else if (type.equals("ssh-dss"))
			t = KeyPair.DSA;
		else
			throw new SshException("Unsupported key type " + type);
		try {
			return new SshKeyPair(KeyPair.genKeyPair(new JSch(), t, bits));
		} catch (JSchException e) {
			throw new SshException(e.getMessage(), e);
		}
	}
}
