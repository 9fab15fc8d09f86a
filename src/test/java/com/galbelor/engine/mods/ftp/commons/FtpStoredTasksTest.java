package com.galbelor.engine.mods.ftp.commons;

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
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FTP, FTP_COMMAND and FTP_MONITOR jobs (commons-net code): each task is stored as its wizard
 * stores it, with an FTP profile (password encoded as the profile window encodes it), and run by
 * title through RunTask against a local Apache FtpServer.
 */
public class FtpStoredTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FtpServer server;
	private File root;
	private int port;

	@Before
	public void start() throws Exception {
		root = tmp.newFolder("server");
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(0);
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

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	private void storeProfile(String name, String password) throws Exception {
		Properties profiles = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
		profiles.setProperty(name + "_host", "127.0.0.1");
		profiles.setProperty(name + "_port", Integer.toString(port));
		profiles.setProperty(name + "_username", "tester");
		profiles.setProperty(name + "_password", PasswordEncDec.encryptPassword(password));
		profiles.setProperty(name + "_serverType", "UNIX");
		profiles.setProperty(name + "_passive", "true");
		profiles.setProperty(name + "_listStyle", FtpDirectoryListParser.FULL_LISTING);
		new File(Paths.FTP_PROFILES_FILEPATH).getParentFile().mkdirs();
		UtilityMethods.saveProperties(profiles, Paths.FTP_PROFILES_FILEPATH, "FTP_Profiles");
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

	/** The 33 parameters the FTP wizard (Ftp.java) stores. */
	private static String[] ftpPar(String remoteDir, File localDir, String filter, String option, String profile) {
		String[] par = new String[33];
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
		par[32] = "Both";
		return par;
	}

	@Test
	public void putRenamesThroughTempFileAndDeletesSource() throws Exception {
		storeProfile("junitFtpPut", "secret");
		new File(root, "in").mkdirs();
		File out = tmp.newFolder("out");
		byte[] csv = "id,amount\n1,20\n".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(out, "orders.csv").toPath(), csv);
		Files.write(new File(out, "readme.txt").toPath(), "stay".getBytes(StandardCharsets.UTF_8));

		String[] par = ftpPar("/in", out, "*.csv", "FtpTask.PUT_FILES", "junitFtpPut");
		par[13] = "true"; // delete source after transfer
		par[14] = "true"; // upload under a temporary extension, then rename
		par[15] = ".part";
		par[31] = "\\.csv$<REPLACE>.dat"; // rename on the server
		storeTask("TaskTypes.FTP", "junitFtpPutOrders", par);

		assertEquals(-100, new RunTask().runTaskWait("junitFtpPutOrders"));
		assertArrayEquals(csv, Files.readAllBytes(new File(root, "in/orders.dat").toPath()));
		assertEquals(Arrays.asList("orders.dat"), Arrays.asList(new File(root, "in").list()));
		assertFalse(new File(out, "orders.csv").exists());
		assertTrue(new File(out, "readme.txt").exists());
		assertEquals("1", GetVariables.parseVariables("$%junitFtpPutOrders::FilesDeleted%$"));
	}

	@Test
	public void commandTaskRunsScript() throws Exception {
		File local = tmp.newFolder("cmdlocal");
		Files.write(new File(local, "a.log").toPath(), "first".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(local, "b.log").toPath(), "second".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(local, "c.txt").toPath(), "other".getBytes(StandardCharsets.UTF_8));
		new File(root, "logs").mkdirs();
		String script = "USER tester*EOL*PASS $PASSWORD$*EOL*CWD /logs*EOL*$$PASV*EOL*$$LCD::" + local.getPath()
				+ "*EOL*$$MPUT::*.log*EOL*$$MLDEL::*.log*EOL*$$MGET::a.*";
		storeTask("TaskTypes.FTP_COMMAND", "junitFtpCommands", "", "127.0.0.1", Integer.toString(port),
				PasswordEncDec.encryptPassword("secret"), script, "");

		assertEquals(0, new RunTask().runTaskWait("junitFtpCommands"));
		assertEquals("first", new String(Files.readAllBytes(new File(root, "logs/a.log").toPath()), StandardCharsets.UTF_8));
		assertEquals("second", new String(Files.readAllBytes(new File(root, "logs/b.log").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(root, "logs/c.txt").exists());
		// MLDEL removed the local logs, MGET fetched a.log back
		assertEquals(Arrays.asList("a.log", "c.txt"), sorted(local.list()));
		assertEquals("230", GetVariables.parseVariables("$%junitFtpCommands::ReplyCode2%$"));
	}

	@Test
	public void monitorFindsFilesAndCountsThem() throws Exception {
		storeProfile("junitFtpMon", "secret");
		File watch = new File(root, "watch");
		watch.mkdirs();
		Files.write(new File(watch, "x.xml").toPath(), "<x/>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(watch, "y.xml").toPath(), "<y/>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(watch, "z.txt").toPath(), "z".getBytes(StandardCharsets.UTF_8));
		// file exists check on *.xml
		storeTask("TaskTypes.FTP_MONITOR", "junitFtpMonExists", "", "/watch", "*.xml", "true", "false", "",
				"", "false", "", "", "", "false", "", "", "false", "All.none", "junitFtpMon", "", "");
		assertEquals(-100, new RunTask().runTaskWait("junitFtpMonExists"));
		assertEquals("#x.xml^#y.xml", GetVariables.parseVariables("$%junitFtpMonExists::Filenames%$"));
		// file totals: more than 5 files? no
		storeTask("TaskTypes.FTP_MONITOR", "junitFtpMonTotals", "", "/watch", "*", "false", "false", "", "",
				"false", "", "", "", "true", "VariablesTask.GREATER_THAN", "5", "false", "All.none", "junitFtpMon",
				"", "");
		assertEquals(0, new RunTask().runTaskWait("junitFtpMonTotals"));
		assertEquals("3", GetVariables.parseVariables("$%junitFtpMonTotals::TotalFiles%$"));
	}

	@Test
	public void wrongPasswordFailsWithLogLine() throws Exception {
		storeProfile("junitFtpBadPw", "wrong");
		new File(root, "outbox").mkdirs();
		Files.write(new File(root, "outbox/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
		File in = tmp.newFolder("badin");
		storeTask("TaskTypes.FTP", "junitFtpBadPw", ftpPar("/outbox", in, "*", "FtpTask.GET_FILES", "junitFtpBadPw"));

		long t0 = System.currentTimeMillis();
		int exit = new RunTask().runTaskWait("junitFtpBadPw");
		assertTrue(System.currentTimeMillis() - t0 < 20000);
		assertEquals(4, exit);
		assertEquals(0, in.list().length);
		String log = new String(Files.readAllBytes(new File(Paths.TASKLOGS_FOLDER, "junitFtpBadPw").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log, log.contains("Log failed error: 530"));
	}

	private static java.util.List<String> sorted(String[] names) {
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
