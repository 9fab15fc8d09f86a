// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;
import com.maverick.ssh.SshException;
import com.maverick.ssh.SshSession;
import com.maverick.ssh2.Ssh2Session;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/** The sftp subsystem of a session on which startSubsystem("sftp") was called (a JSch ChannelSftp). */
public class SftpSubsystemChannel {
	private final ChannelSftp sftp;

	public SftpSubsystemChannel(SshSession session) throws SshException {
		sftp = session instanceof Ssh2Session ? ((Ssh2Session) session).getSftpChannel() : null;
		if (sftp == null)
			throw new SshException("The session has not started the sftp subsystem");
	}

	/** JSch has done the SFTP handshake when the subsystem started; this checks it stands. */
	public void initialize() throws SshException, UnsupportedEncodingException {
		if (!sftp.isConnected())
			throw new SshException("The sftp channel is closed");
	}

	public int getVersion() {
		try {
			return sftp.getServerVersion();
		} catch (SftpException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void setCharsetEncoding(String encoding) throws UnsupportedEncodingException {
		if (!Charset.isSupported(encoding))
			throw new UnsupportedEncodingException(encoding);
		sftp.setFilenameEncoding(Charset.forName(encoding));
	}

	/** The directory with its attributes; fails if it does not exist or is no directory. */
	public SftpFile openDirectory(String path) throws SftpStatusException, SshException {
		SftpFile dir = new SftpFile(path, getAttributes(path), this);
		if (!dir.isDirectory())
			throw new SftpStatusException(path + " is not a directory");
		return dir;
	}

	public void makeDirectory(String path) throws SftpStatusException, SshException {
		try {
			sftp.mkdir(path);
		} catch (SftpException e) {
			throw status(e, path);
		}
	}

	public String getSymbolicLinkTarget(String path) throws SftpStatusException, SshException {
		try {
			return sftp.readlink(path);
		} catch (SftpException e) {
			throw status(e, path);
		}
	}

	public SftpFileAttributes getAttributes(String path) throws SftpStatusException, SshException {
		try {
			return new SftpFileAttributes(sftp.stat(path));
		} catch (SftpException e) {
			throw status(e, path);
		}
	}

	/** Sets the modification time given by setTimes; JSch leaves the access time as it is. */
	public void setAttributes(String path, SftpFileAttributes attributes) throws SftpStatusException, SshException {
		try {
			if (attributes.newModifiedTime != null)
				sftp.setMtime(path, (int) attributes.newModifiedTime.longValue());
		} catch (SftpException e) {
			throw status(e, path);
		}
	}

	public ChannelSftp getChannel() {
		return sftp;
	}

	/** The SftpFile of an entry of a listing of dir. */
	public SftpFile file(String dir, ChannelSftp.LsEntry entry) {
		return new SftpFile((dir.endsWith("/") ? dir : dir + "/") + entry.getFilename(), new SftpFileAttributes(entry.getAttrs()), this);
	}

	public static SftpStatusException status(SftpException e, String path) {
		return new SftpStatusException(path + ": " + e.getMessage(), e);
	}
}
