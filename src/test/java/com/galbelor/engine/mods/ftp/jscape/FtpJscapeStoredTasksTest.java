package com.galbelor.engine.mods.ftp.jscape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FTP-J (also over explicit FTPS), FTP_COMMAND-J and FTP_MONITOR-J jobs: each task stored as its
 * wizard stores it, with a jscape FTP profile, run by title through RunTask against a local
 * Apache FtpServer (the Chilkat CkFtp2 stand-in underneath).
 */
public class FtpJscapeStoredTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FtpServer server;
	private File root;
	private int port;

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	private void startServer(boolean tls) throws Exception {
		root = tmp.newFolder("server");
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(0);
		if (tls) {
			File ks = new File(tmp.getRoot(), "server.jks");
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ftp",
					"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2", "-keystore",
					ks.getPath(), "-storetype", "JKS", "-storepass", "kspass", "-keypass", "kspass")
					.redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			assertEquals(0, p.waitFor());
			SslConfigurationFactory ssl = new SslConfigurationFactory();
			ssl.setKeystoreFile(ks);
			ssl.setKeystorePassword("kspass");
			lf.setSslConfiguration(ssl.createSslConfiguration());
			lf.setImplicitSsl(false);
		}
		Listener listener = lf.createListener();
		sf.addListener("default", listener);
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("secret");
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		um.save(user);
		sf.setUserManager(um);
		server = sf.createServer();
		server.start();
		port = listener.getPort();
	}

	private void storeProfile(String name, String password, boolean tls) throws Exception {
		Properties profiles = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
		profiles.setProperty("profile_" + name, name);
		profiles.setProperty(name + "_host", "127.0.0.1");
		profiles.setProperty(name + "_port", Integer.toString(port));
		profiles.setProperty(name + "_username", "tester");
		profiles.setProperty(name + "_password", PasswordEncDec.encryptPassword(password));
		profiles.setProperty(name + "_passive", "PASSIVE");
		profiles.setProperty(name + "_listStyle", FtpDirectoryListParser_jscape.FULL_LISTING);
		profiles.setProperty(name + "_useSsl", Boolean.toString(tls));
		profiles.setProperty(name + "_sslType", "EXPLICIT_TLS");
		new File(Paths.FTP_PROFILES_JSCAPE_FILEPATH).getParentFile().mkdirs();
		UtilityMethods.saveProperties(profiles, Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data");
	}

	private static void storeTask(String type, String title, String... par) {
		Properties props = new Properties();
		props.setProperty("Task.TASK_TYPE", type);
		props.setProperty("Task.TASK_TITLE", title);
		props.setProperty(Task.PARAMETERS[0], title);
		for (int i = 1; i < par.length; i++) props.setProperty(Task.PARAMETERS[i], par[i]);
		new File(Paths.TASKS_FOLDER).mkdirs();
		WriteData.writeTaskData("", props);
	}

	/** The 35 parameters the FTP-J wizard (Ftp_jscape.java) stores. */
	private static String[] ftpPar(String remoteDir, File localDir, String filter, String option, String profile) {
		String[] par = new String[35];
		Arrays.fill(par, "false");
		par[1] = remoteDir;
		par[2] = localDir.getPath();
		par[3] = filter;
		par[4] = "FtpTask.BINARY";
		par[5] = option;
		par[6] = "AppendFilenameCode.APPEND_NONE";
		par[10] = profile;
		par[12] = "1";
		par[15] = ".tmp";
		par[17] = par[19] = par[27] = par[28] = par[30] = par[31] = "";
		par[22] = "VariablesTask.OLDER_THAN";
		par[23] = "Schedule.DAY";
		par[25] = "AppendFilenameCode.APPEND_NONE";
		par[29] = "0";
		par[34] = "Both";
		return par;
	}

	@Test
	public void getOverFtpsTransfersOnlyNewerFiles() throws Exception {
		startServer(true);
		storeProfile("junitFtpsJ", "secret", true);
		File remote = new File(root, "reports");
		remote.mkdirs();
		byte[] fresh = "fresh figures".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(remote, "fresh.txt").toPath(), fresh);
		Files.write(new File(remote, "old.txt").toPath(), "server copy".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(remote, "skip.bin").toPath(), new byte[] { 1, 2 });
		File local = tmp.newFolder("local");
		// the local copy of old.txt is newer than the server's: with newer-only it stays
		File oldLocal = new File(local, "old.txt");
		Files.write(oldLocal.toPath(), "local copy".getBytes(StandardCharsets.UTF_8));
		new File(remote, "old.txt").setLastModified(System.currentTimeMillis() - 3600_000L * 48);

		String[] par = ftpPar("/reports", local, "*.txt", "FtpTask.GET_FILES", "junitFtpsJ");
		par[8] = "true"; // only newer files
		storeTask("TaskTypes.FTP-J", "junitFtpsGet", par);

		assertEquals(-100, new RunTask().runTaskWait("junitFtpsGet"));
		assertArrayEquals(fresh, Files.readAllBytes(new File(local, "fresh.txt").toPath()));
		assertEquals("local copy", new String(Files.readAllBytes(oldLocal.toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(local, "skip.bin").exists());
		assertEquals("1", GetVariables.parseVariables("$%junitFtpsGet::FilesXfered%$"));
	}

	@Test
	public void commandTaskRunsScript() throws Exception {
		startServer(false);
		storeProfile("junitFtpCmdJ", "secret", false);
		new File(root, "drop").mkdirs();
		Files.write(new File(root, "drop/old.dat").toPath(), "x".getBytes(StandardCharsets.UTF_8));
		File local = tmp.newFolder("cmdlocal");
		Files.write(new File(local, "one.dat").toPath(), "one".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(local, "two.txt").toPath(), "two".getBytes(StandardCharsets.UTF_8));
		String script = "$$LCD::" + local.getPath() + "*EOL*$$CD::/drop*EOL*$$MPUT::*.dat*EOL*$$GET::old.dat";
		storeTask("TaskTypes.FTP_COMMAND-J", "junitFtpCommandsJ", "", "junitFtpCmdJ", script);

		assertEquals(0, new RunTask().runTaskWait("junitFtpCommandsJ"));
		assertEquals("one", new String(Files.readAllBytes(new File(root, "drop/one.dat").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(root, "drop/two.txt").exists());
		assertEquals("x", new String(Files.readAllBytes(new File(local, "old.dat").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void monitorFindsLargeFile() throws Exception {
		startServer(false);
		storeProfile("junitFtpMonJ", "secret", false);
		File watch = new File(root, "watch");
		watch.mkdirs();
		Files.write(new File(watch, "small.log").toPath(), new byte[100]);
		Files.write(new File(watch, "big.log").toPath(), new byte[3000]);
		// size check: larger than 2 KB
		storeTask("TaskTypes.FTP_MONITOR-J", "junitFtpMonJ", "", "/watch", "*.log", "false", "true",
				"VariablesTask.GREATER_THAN", "2", "false", "", "", "", "false", "", "", "false", "All.none",
				"junitFtpMonJ", "", "", "false");
		assertEquals(-100, new RunTask().runTaskWait("junitFtpMonJ"));
		assertEquals("big.log", GetVariables.parseVariables("$%junitFtpMonJ::FileFound%$"));
		assertEquals("3000", GetVariables.parseVariables("$%junitFtpMonJ::FileSize%$"));
	}

	@Test
	public void wrongPasswordFailsWithLogLine() throws Exception {
		startServer(false);
		storeProfile("junitFtpBadJ", "wrong", false);
		File in = tmp.newFolder("badin");
		storeTask("TaskTypes.FTP-J", "junitFtpBadJ", ftpPar("/", in, "*", "FtpTask.GET_FILES", "junitFtpBadJ"));

		long t0 = System.currentTimeMillis();
		int exit = new RunTask().runTaskWait("junitFtpBadJ");
		assertTrue(System.currentTimeMillis() - t0 < 20000);
		assertEquals(2, exit);
		String log = new String(Files.readAllBytes(new File(Paths.TASKLOGS_FOLDER, "junitFtpBadJ").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log, log.contains("Log failed error: Login failed for tester"));
	}
}
