package com.galbelor.engine.mods.ftp.commons;

import static org.junit.Assert.assertEquals;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.testing.WorkFiles;
import com.galbelor.testing.StoredTasks;
import com.galbelor.testing.TransferTaskParameters;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;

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
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FTP task (commons-net code) on an FTPS profile as the FtpProfiles2 window stores it (_useSsl,
 * _sslType, _execProt), run by title through RunTask against a local Apache FtpServer with an
 * explicit and an implicit SSL listener that refuse logins and transfers not under TLS.
 */
public class FtpsProfileTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FtpServer server;
	private Listener explicit, implicit;
	private File root;

	@Before
	public void start() throws Exception {
		root = tmp.newFolder("server");
		File ks = new File(tmp.getRoot(), "server.jks");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ftp",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2", "-keystore",
				ks.getPath(), "-storetype", "JKS", "-storepass", "kspass", "-keypass", "kspass")
				.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		SslConfigurationFactory sslFactory = new SslConfigurationFactory();
		sslFactory.setKeystoreFile(ks);
		sslFactory.setKeystorePassword("kspass");
		SslConfiguration ssl = sslFactory.createSslConfiguration();

		FtpServerFactory sf = new FtpServerFactory();
		explicit = listener(ssl, false);
		implicit = listener(ssl, true);
		sf.addListener("default", explicit);
		sf.addListener("implicit", implicit);
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("secret");
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		um.save(user);
		sf.setUserManager(um);
		sf.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("tlsOnly", new DefaultFtplet() {
			@Override
			public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
				String cmd = request.getCommand().toUpperCase();
				boolean transfer = Arrays.asList("RETR", "STOR", "LIST", "NLST", "MLSD").contains(cmd);
				if ((cmd.equals("USER") && !session.isSecure()) || (transfer && !session.getDataConnection().isSecure())) {
					session.write(new DefaultFtpReply(534, "TLS required"));
					return FtpletResult.SKIP;
				}
				return FtpletResult.DEFAULT;
			}
		})));
		server = sf.createServer();
		server.start();
	}

	private static Listener listener(SslConfiguration ssl, boolean implicitSsl) {
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(0);
		lf.setSslConfiguration(ssl);
		lf.setImplicitSsl(implicitSsl);
		return lf.createListener();
	}

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	/** A profile as FtpProfiles2 stores it, with its SSL tab filled in. */
	private void storeProfile(String name, int port, String sslType) {
		Properties profile = new Properties();
		profile.setProperty("profile_" + name, name);
		profile.setProperty(name + "_host", "127.0.0.1");
		profile.setProperty(name + "_port", Integer.toString(port));
		profile.setProperty(name + "_username", "tester");
		profile.setProperty(name + "_password", PasswordEncDec.encryptPassword("secret"));
		profile.setProperty(name + "_serverType", "UNIX");
		profile.setProperty(name + "_passive", "PASSIVE");
		profile.setProperty(name + "_listStyle", FtpDirectoryListParser.FULL_LISTING);
		profile.setProperty(name + "_useSsl", "true");
		profile.setProperty(name + "_sslType", sslType);
		profile.setProperty(name + "_execProt", "P");
		profile.setProperty(name + "_useClientCert", "false");
		profile.setProperty(name + "_useServerCert", "false");
		WorkFiles.addProperties(Paths.FTP_PROFILES_FILEPATH, "Host_Data", profile);
	}

	@Test
	public void getAndPutOverExplicitAndImplicitFtps() throws Exception {
		new File(root, "ftps").mkdirs();
		Files.write(new File(root, "ftps/report.txt").toPath(), "over tls".getBytes(StandardCharsets.UTF_8));

		// explicit TLS (AUTH TLS on the plain port): download
		storeProfile("junitFtpsExplicit", explicit.getPort(), "EXPLICIT_TLS");
		File local = tmp.newFolder("local");
		StoredTasks.storeLaidOut("TaskTypes.FTP", "junitFtpsExplicitGet",
				TransferTaskParameters.ftp(33, "/ftps", local, "*.txt", "FtpTask.GET_FILES", "junitFtpsExplicit"));
		assertEquals(-100, new RunTask().runTaskWait("junitFtpsExplicitGet"));
		assertEquals("over tls", new String(Files.readAllBytes(new File(local, "report.txt").toPath()), StandardCharsets.UTF_8));

		// implicit SSL (TLS from the first byte): upload
		storeProfile("junitFtpsImplicit", implicit.getPort(), "IMPLICIT_SSL");
		File out = tmp.newFolder("out");
		Files.write(new File(out, "upload.txt").toPath(), "implicit".getBytes(StandardCharsets.UTF_8));
		StoredTasks.storeLaidOut("TaskTypes.FTP", "junitFtpsImplicitPut",
				TransferTaskParameters.ftp(33, "/ftps", out, "*.txt", "FtpTask.PUT_FILES", "junitFtpsImplicit"));
		assertEquals(-100, new RunTask().runTaskWait("junitFtpsImplicitPut"));
		assertEquals("implicit", new String(Files.readAllBytes(new File(root, "ftps/upload.txt").toPath()), StandardCharsets.UTF_8));
	}
}
