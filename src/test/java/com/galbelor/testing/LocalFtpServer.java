package com.galbelor.testing;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.rules.ExternalResource;

/**
 * An Apache FtpServer for the tests: listens on 127.0.0.1 on a port chosen free at start, with one
 * user "tester" (write permission) whose home is the given folder. As a @Rule it stops after each test.
 */
public final class LocalFtpServer extends ExternalResource {

	public File root;
	public int port;
	/** When set, the server refuses to enter a folder of this name (550), as it does for a folder without access. */
	public String refusedFolder;
	private FtpServer server;
	private int downloadRate;

	private LocalFtpServer start(File root, String password, ListenerFactory lf) throws Exception {
		FtpServerFactory sf = new FtpServerFactory();
		Listener listener = lf.createListener();
		sf.addListener("default", listener);
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword(password);
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(downloadRate == 0 ? Collections.<Authority>singletonList(new WritePermission())
				: Arrays.<Authority>asList(new WritePermission(), new TransferRatePermission(downloadRate, 0)));
		um.save(user);
		sf.setUserManager(um);
		sf.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("test", new DefaultFtplet() {
			public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
				if (refusedFolder == null || !request.getCommand().equals("CWD") || !request.getArgument().endsWith(refusedFolder))
					return FtpletResult.DEFAULT;
				session.write(new DefaultFtpReply(550, "Permission denied."));
				return FtpletResult.SKIP;
			}
		})));
		server = sf.createServer();
		server.start();
		this.root = root;
		this.port = listener.getPort();
		return this;
	}

	private static ListenerFactory loopback() {
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(0);
		return lf;
	}

	public LocalFtpServer start(File root, String password) throws Exception {
		return start(root, password, loopback());
	}

	/** A server whose user downloads at most bytesPerSecond, so that a download lasts a while. */
	public LocalFtpServer startSlowDownloads(File root, String password, int bytesPerSecond) throws Exception {
		downloadRate = bytesPerSecond;
		return start(root, password, loopback());
	}

	/** A server that refuses active mode data connections (passive only). */
	public LocalFtpServer startPassiveOnly(File root, String password) throws Exception {
		ListenerFactory lf = loopback();
		DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
		dc.setActiveEnabled(false);
		lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
		return start(root, password, lf);
	}

	/** A server with explicit TLS (AUTH TLS), its self-signed key made by keytool in keyFolder. */
	public LocalFtpServer startExplicitTls(File root, String password, File keyFolder) throws Exception {
		ListenerFactory lf = loopback();
		File ks = new File(keyFolder, "server.jks");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ftp",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2", "-keystore",
				ks.getPath(), "-storetype", "JKS", "-storepass", "kspass", "-keypass", "kspass")
				.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(ks);
		ssl.setKeystorePassword("kspass");
		lf.setSslConfiguration(ssl.createSslConfiguration());
		lf.setImplicitSsl(false);
		return start(root, password, lf);
	}

	/** The host, port, username and password entries of a profile for this server. */
	public Properties profile(String name, String password) {
		return WorkFiles.loopbackProfile(name, port, password);
	}

	@Override
	protected void after() {
		if (server != null) server.stop();
	}
}
