// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.ssh;

import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;
import com.maverick.ssh.components.SshPublicKey;
import com.maverick.ssh2.Ssh2Context;
import com.maverick.ssh2.Ssh2Session;
import com.sshtools.net.SocketTransport;

import java.io.ByteArrayOutputStream;

/**
 * An SSH2 connection. JSch does key exchange and login in one step, so the JSch session is made
 * by authenticate(); a failed login leaves the client able to try again on a new connection.
 */
public class SshClient {
	private final SocketTransport transport;
	private final String username;
	private final String remoteIdentification;
	private final Ssh2Context context;
	private Session session;
	private boolean closed;
	private int openChannels;

	SshClient(SocketTransport transport, String username, String remoteIdentification, Ssh2Context context) {
		this.transport = transport;
		this.username = username;
		this.remoteIdentification = remoteIdentification;
		this.context = context;
	}

	public String getRemoteIdentification() {
		return remoteIdentification;
	}

	/** 1 = complete, 2 = failed. */
	public int authenticate(PasswordAuthentication auth) throws SshException {
		return login(new JSch(), auth.password);
	}

	public int authenticate(PublicKeyAuthentication auth) throws SshException {
		JSch jsch = new JSch();
		try {
			ByteArrayOutputStream key = new ByteArrayOutputStream();
			auth.privateKey.writePrivateKey(key);
			jsch.addIdentity("key", key.toByteArray(), null, null);
		} catch (JSchException e) {
			throw new SshException(e.getMessage(), e);
		}
		return login(jsch, null);
	}

	private int login(JSch jsch, final String password) throws SshException {
		if (isAuthenticated())
			return 1;
		if (closed)
			throw new SshException("The connection is closed");
		try {
			Session s = jsch.getSession(username, transport.getHost(), transport.getPort());
			s.setProxy(transport);
			s.setHostKeyRepository(new Verifier(context.getHostKeyVerification()));
			s.setConfig("StrictHostKeyChecking", "yes");
			context.apply(s);
			if (password != null) {
				s.setPassword(password);
				s.setConfig("PreferredAuthentications", "password,keyboard-interactive");
				s.setUserInfo(new PasswordInfo(password));
			} else {
				s.setConfig("PreferredAuthentications", "publickey");
			}
			s.connect();
			session = s;
			return 1;
		} catch (JSchException e) {
			String m = String.valueOf(e.getMessage());
			if (m.startsWith("Auth fail") || m.startsWith("Auth cancel"))
				return 2;
			throw new SshException(m, e);
		}
	}

	public boolean isAuthenticated() {
		return session != null && session.isConnected();
	}

	public boolean isConnected() {
		return !closed && (session == null || session.isConnected());
	}

	public void disconnect() {
		closed = true;
		if (session != null)
			session.disconnect();
		else
			transport.close();
	}

	public SshSession openSessionChannel() throws SshException, ChannelOpenException {
		if (!isAuthenticated())
			throw new SshException("Not authenticated");
		synchronized (this) {
			if (openChannels >= context.getChannelLimit())
				throw new ChannelOpenException("Channel limit of " + context.getChannelLimit() + " reached");
			openChannels++;
		}
		return new Ssh2Session(session, new Runnable() {
			public void run() {
				synchronized (SshClient.this) {
					openChannels--;
				}
			}
		});
	}

	/** Asks the HostKeyVerification, if one is set, about the server's key; no file is read or written. */
	private static class Verifier implements HostKeyRepository {
		private final HostKeyVerification hkv;

		Verifier(HostKeyVerification hkv) {
			this.hkv = hkv;
		}

		public int check(String host, byte[] key) {
			try {
				return hkv == null || hkv.verifyHost(host, new SshPublicKey(key, null)) ? OK : CHANGED;
			} catch (SshException e) {
				return CHANGED;
			}
		}

		public void add(HostKey hostkey, UserInfo ui) {
		}

		public void remove(String host, String type) {
		}

		public void remove(String host, String type, byte[] key) {
		}

		public String getKnownHostsRepositoryID() {
			return "HostKeyVerification";
		}

		public HostKey[] getHostKey() {
			return new HostKey[0];
		}

		public HostKey[] getHostKey(String host, String type) {
			return new HostKey[0];
		}
	}

	/** Answers keyboard-interactive prompts with the password. */
	private static class PasswordInfo implements UserInfo, UIKeyboardInteractive {
		private final String password;

		PasswordInfo(String password) {
			this.password = password;
		}

		public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
			String[] answers = new String[prompt.length];
			java.util.Arrays.fill(answers, password);
			return answers;
		}

		public String getPassphrase() { return null; }
		public String getPassword() { return password; }
		public boolean promptPassword(String message) { return true; }
		public boolean promptPassphrase(String message) { return false; }
		public boolean promptYesNo(String message) { return false; }
		public void showMessage(String message) { }
	}
}
