// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.sftp;

import com.maverick.ssh.SshException;

/** A remote file: its path and, once known, its attributes. */
public class SftpFile {
	private final String path;
	private SftpFileAttributes attributes;
	private final SftpSubsystemChannel channel;

	/** attributes may be null; then there is no channel to ask for them. */
	public SftpFile(String path, SftpFileAttributes attributes) {
		this(path, attributes, null);
	}

	SftpFile(String path, SftpFileAttributes attributes, SftpSubsystemChannel channel) {
		this.path = path;
		this.attributes = attributes;
		this.channel = channel;
	}

	public String getFilename() {
		String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
		return p.substring(p.lastIndexOf('/') + 1);
	}

	public String getAbsolutePath() {
		return path;
	}

	public SftpFileAttributes getAttributes() throws SftpStatusException, SshException {
		if (attributes == null) {
			if (channel == null)
				throw new SftpStatusException("No attributes known for " + path);
			attributes = channel.getAttributes(path);
		}
		return attributes;
	}

	public boolean isDirectory() throws SftpStatusException, SshException {
		return getAttributes().attrs.isDir();
	}

	public boolean isFile() throws SftpStatusException, SshException {
		return getAttributes().attrs.isReg();
	}

	public boolean isLink() throws SftpStatusException, SshException {
		return getAttributes().attrs.isLink();
	}

	public String toString() {
		return path;
	}
}
