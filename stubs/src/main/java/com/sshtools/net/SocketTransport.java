// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.sshtools.net;

import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.SocketFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A connection to an SSH server, direct or through a proxy (a JSch Proxy). JSch takes it as its
 * Proxy: the first JSch connect uses the open connection, a later one (after a failed login)
 * opens a new one the same way.
 */
public class SocketTransport implements Proxy {
	private final String host;
	private final int port;
	private final Proxy via;
	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private byte[] readAhead;
	private boolean used;

	public SocketTransport(String host, int port) throws IOException {
		this(host, port, null);
	}

	SocketTransport(String host, int port, Proxy via) throws IOException {
		this.host = host;
		this.port = port;
		this.via = via;
		open();
	}

	private void open() throws IOException {
		readAhead = null;
		used = false;
		if (via == null) {
			socket = new Socket(host, port);
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} else {
			try {
				via.connect(null, host, port, 30000);
			} catch (Exception e) {
				throw new IOException(e.getMessage(), e);
			}
			socket = via.getSocket();
			in = via.getInputStream();
			out = via.getOutputStream();
		}
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/** Reads the server's identification line (SSH-...); JSch reads the same bytes again later. */
	public String readIdentification() throws IOException {
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		int timeout = socket.getSoTimeout();
		socket.setSoTimeout(30000);
		try {
			while (true) {
				int start = seen.size();
				int c;
				while ((c = in.read()) != -1 && c != '\n')
					seen.write(c);
				if (c == -1)
					throw new IOException("The server closed the connection before identifying itself");
				seen.write(c);
				String line = new String(seen.toByteArray(), start, seen.size() - start, StandardCharsets.ISO_8859_1).trim();
				if (line.startsWith("SSH-")) {
					readAhead = seen.toByteArray();
					return line;
				}
			}
		} finally {
			socket.setSoTimeout(timeout);
		}
	}

	public void connect(SocketFactory factory, String host, int port, int timeout) throws Exception {
		if (used)
			open();
		used = true;
	}

	public InputStream getInputStream() {
		return readAhead == null ? in : new SequenceInputStream(new ByteArrayInputStream(readAhead), in);
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public Socket getSocket() {
		return socket;
	}

	public void close() {
		try {
			if (via != null)
				via.close();
			else
				socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
