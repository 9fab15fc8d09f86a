// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.ssh1;

import com.maverick.ssh.HostKeyVerification;

/** Settings for SSH1 connections. JSch speaks SSH2 only, so no connection uses them. */
public class Ssh1Context {
	private HostKeyVerification hostKeyVerification;
	private int channelLimit = 100;

	public void setHostKeyVerification(HostKeyVerification hkv) {
		hostKeyVerification = hkv;
	}

	public void setChannelLimit(int limit) {
		channelLimit = limit;
	}

	public int getChannelLimit() {
		return channelLimit;
	}
}
