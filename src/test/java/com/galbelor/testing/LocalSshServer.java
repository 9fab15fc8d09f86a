package com.galbelor.testing;

import com.galbelor.engine.utils.PasswordEncDec;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Properties;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.FileHandle;
import org.apache.sshd.sftp.server.SftpEventListener;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.rules.ExternalResource;

/**
 * An Apache MINA SSHD server for the tests: listens on 127.0.0.1 on a port chosen free at start,
 * user "tester" with the given password, host key kept in hostKeyFolder/hostkey.ser; either an
 * SFTP server over a folder or a shell server. As a @Rule it stops after each test.
 */
public final class LocalSshServer extends ExternalResource {

	public SshServer server;
	public int port;
	/** Set before startSftp: the SFTP server waits this long before each read of a file, so that a download lasts a while. */
	public volatile long readDelayMillis;

	private LocalSshServer start(SshServer sshd) throws IOException {
		sshd.start();
		this.server = sshd;
		this.port = sshd.getPort();
		return this;
	}

	private static SshServer loopback(File hostKeyFolder, final String password) {
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(hostKeyFolder, "hostkey.ser").toPath()));
		sshd.setPasswordAuthenticator((u, p, s) -> "tester".equals(u) && password.equals(p));
		return sshd;
	}

	/** An SFTP server whose root is the given folder. */
	public LocalSshServer startSftp(File root, File hostKeyFolder, String password) throws IOException {
		return startSftp(root, hostKeyFolder, password, null);
	}

	/** An SFTP server that also takes the public keys listed in authorizedKeys (when not null). */
	public LocalSshServer startSftp(File root, File hostKeyFolder, String password, File authorizedKeys)
			throws IOException {
		SshServer sshd = loopback(hostKeyFolder, password);
		if (authorizedKeys != null) sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(authorizedKeys.toPath()));
		SftpSubsystemFactory sftp = new SftpSubsystemFactory();
		sftp.addSftpEventListener(new SftpEventListener() {
			@Override
			public void reading(ServerSession session, String remoteHandle, FileHandle localHandle, long offset, byte[] data,
					int dataOffset, int dataLen) throws IOException {
				try {
					Thread.sleep(readDelayMillis);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
		});
		sshd.setSubsystemFactories(Collections.singletonList(sftp));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		return start(sshd);
	}

	/** A server whose shell is the given process. */
	public LocalSshServer startShell(File hostKeyFolder, String password, ProcessShellFactory shell)
			throws IOException {
		SshServer sshd = loopback(hostKeyFolder, password);
		sshd.setShellFactory(shell);
		return start(sshd);
	}

	/** The host, port, username and password entries of a profile for this server. */
	public Properties profile(String name, String password) {
		return WorkFiles.loopbackProfile(name, port, password);
	}

	/** Stores a profile for this server as the profile windows do (password encoded) in the profiles file. */
	public void storeProfile(String file, String name, String password) {
		Properties profile = profile(name, PasswordEncDec.encryptPassword(password));
		profile.setProperty("profile_" + name, name);
		WorkFiles.addProperties(file, "Host_Data", profile);
	}

	@Override
	protected void after() {
		try {
			if (server != null) server.stop(true);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
