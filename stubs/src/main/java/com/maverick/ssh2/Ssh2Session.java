// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.ssh2;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.maverick.ssh.SshException;
import com.maverick.ssh.SshSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A session channel; the JSch channel (shell, exec or sftp) is opened by the start call. */
public class Ssh2Session implements SshSession {
	private final Session session;
	private Runnable onClose;
	private Channel channel;
	private InputStream in;
	private OutputStream out;
	private String term;
	private int cols, rows, width, height;

	public Ssh2Session(Session session, Runnable onClose) {
		this.session = session;
		this.onClose = onClose;
	}

	/** Sent with the shell or command that is started next. */
	public boolean requestPseudoTerminal(String term, int cols, int rows, int width, int height) {
		this.term = term;
		this.cols = cols;
		this.rows = rows;
		this.width = width;
		this.height = height;
		return true;
	}

	public boolean startShell() throws SshException {
		ChannelShell shell = (ChannelShell) open("shell");
		shell.setPty(term != null);
		if (term != null)
			shell.setPtyType(term, cols, rows, width, height);
		return start();
	}

	public boolean executeCommand(String command) throws SshException {
		ChannelExec exec = (ChannelExec) open("exec");
		exec.setCommand(command);
		exec.setPty(term != null);
		if (term != null)
			exec.setPtyType(term, cols, rows, width, height);
		return start();
	}

	/** Only the sftp subsystem is served. */
	public boolean startSubsystem(String name) throws SshException {
		if (!name.equals("sftp"))
			return false;
		open("sftp");
		try {
			channel.connect();
		} catch (JSchException e) {
			throw new SshException(e.getMessage(), e);
		}
		return true;
	}

	private Channel open(String type) throws SshException {
		if (channel != null)
			throw new SshException("The session is already started");
		try {
			channel = session.openChannel(type);
			return channel;
		} catch (JSchException e) {
			throw new SshException(e.getMessage(), e);
		}
	}

	private boolean start() throws SshException {
		try {
			in = channel.getInputStream();
			out = channel.getOutputStream();
			channel.connect();
			return true;
		} catch (JSchException | IOException e) {
			throw new SshException(e.getMessage(), e);
		}
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	/** The sftp channel after startSubsystem("sftp"). */
	public ChannelSftp getSftpChannel() {
		return channel instanceof ChannelSftp ? (ChannelSftp) channel : null;
	}

	public void close() {
		if (channel != null)
			channel.disconnect();
		if (onClose != null) {
			onClose.run();
			onClose = null;
		}
	}
}
