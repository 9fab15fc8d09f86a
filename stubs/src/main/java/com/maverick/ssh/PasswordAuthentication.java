// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.ssh;

public class PasswordAuthentication {
	String password;

	public void setPassword(String password) {
		this.password = password;
	}
}
