// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.ssh;

import java.io.InputStream;
import java.io.OutputStream;

/** A session channel: a shell, a command or a subsystem. */
public interface SshSession {
	boolean requestPseudoTerminal(String term, int cols, int rows, int width, int height) throws SshException;

	boolean startShell() throws SshException;

	boolean executeCommand(String command) throws SshException;

	InputStream getInputStream() throws java.io.IOException;

	OutputStream getOutputStream() throws java.io.IOException;

	void close();
}
