// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.sftp;

import com.jcraft.jsch.SftpATTRS;

import java.util.Date;

/** The attributes of a remote file, as JSch's SftpATTRS holds them. */
public class SftpFileAttributes {
	final SftpATTRS attrs;
	Long newModifiedTime;

	SftpFileAttributes(SftpATTRS attrs) {
		this.attrs = attrs;
	}

	public Long getSize() {
		return Long.valueOf(attrs.getSize());
	}

	/** Seconds since 1970. */
	public Long getModifiedTime() {
		return Long.valueOf(attrs.getMTime() & 0xffffffffL);
	}

	/** Seconds since 1970. */
	public Long getAccessedTime() {
		return Long.valueOf(attrs.getATime() & 0xffffffffL);
	}

	/** Taken to the server by SftpSubsystemChannel.setAttributes (the modification time only). */
	public void setTimes(Long accessed, Long modified) {
		newModifiedTime = modified;
	}

	public Date getModifiedDateTime() {
		return new Date(getModifiedTime().longValue() * 1000);
	}

	/** As ls -l shows it, e.g. -rw-r--r--. */
	public String getPermissionsString() {
		return attrs.getPermissionsString();
	}
}
