package com.galbelor.engine.mods.ftp.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.testing.LocalFtpServer;
import com.galbelor.testing.StoredTasks;
import com.galbelor.testing.TransferTaskParameters;
import com.galbelor.testing.WorkFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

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
	@Rule
	public final LocalFtpServer server = new LocalFtpServer();
	private File root;
	private int port;

	@Before
	public void start() throws Exception {
		root = tmp.newFolder("server");
		server.start(root, "secret");
		port = server.port;
	}

	private void storeProfile(String name, String password) throws Exception {
		Properties profile = server.profile(name, PasswordEncDec.encryptPassword(password));
		profile.setProperty(name + "_serverType", "UNIX");
		profile.setProperty(name + "_passive", "true");
		profile.setProperty(name + "_listStyle", FtpDirectoryListParser.FULL_LISTING);
		WorkFiles.addProperties(Paths.FTP_PROFILES_FILEPATH, "FTP_Profiles", profile);
	}

	/** The 33 parameters the FTP wizard (Ftp.java) stores. */
	private static String[] ftpPar(String remoteDir, File localDir, String filter, String option, String profile) {
		return TransferTaskParameters.ftp(33, remoteDir, localDir, filter, option, profile);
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
		StoredTasks.storeLaidOut("TaskTypes.FTP", "junitFtpPutOrders", par);

		assertEquals(-100, new RunTask().runTaskWait("junitFtpPutOrders"));
		assertArrayEquals(csv, Files.readAllBytes(new File(root, "in/orders.dat").toPath()));
		assertEquals(Arrays.asList("orders.dat"), Arrays.asList(new File(root, "in").list()));
		assertFalse(new File(out, "orders.csv").exists());
		assertTrue(new File(out, "readme.txt").exists());
		assertEquals("1", GetVariables.parseVariables("$%junitFtpPutOrders::FilesDeleted%$"));
	}

	@Test
	public void putIntoDatedSubfolderThatAlreadyExists() throws Exception {
		storeProfile("junitFtpPutSub", "secret");
		// the dated remote folder is there from an earlier run the same day
		String sub = AppendFilenameCode.appendToFilename("", AppendFilenameCode.APPEND_DATE);
		new File(root, "in/" + sub).mkdirs();
		File out = tmp.newFolder("out");
		Files.write(new File(out, "orders.csv").toPath(), "1".getBytes(StandardCharsets.UTF_8));

		String[] par = ftpPar("/in", out, "*.csv", "FtpTask.PUT_FILES", "junitFtpPutSub");
		par[25] = AppendFilenameCode.APPEND_DATE; // remote subfolder
		StoredTasks.storeLaidOut("TaskTypes.FTP", "junitFtpPutSub", par);

		assertEquals(-100, new RunTask().runTaskWait("junitFtpPutSub"));
		assertTrue(new File(root, "in/" + sub + "/orders.csv").isFile());
		assertFalse(new File(root, "in/orders.csv").exists());
	}

	@Test
	public void getRenamesLocallyAndDeletesRemoteSource() throws Exception {
		storeProfile("junitFtpGetDel", "secret");
		File outbox = new File(root, "export");
		new File(outbox, "2025").mkdirs();
		Files.write(new File(outbox, "sales.csv").toPath(), "s".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(outbox, "2025/q1.csv").toPath(), "q1".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(outbox, "keep.log").toPath(), "k".getBytes(StandardCharsets.UTF_8));
		File in = tmp.newFolder("import");

		String[] par = ftpPar("/export", in, "*.csv", "FtpTask.GET_FILES", "junitFtpGetDel");
		par[13] = "true"; // delete the remote source after transfer
		par[31] = "\\.csv$<REPLACE>.txt"; // local name
		StoredTasks.storeLaidOut("TaskTypes.FTP", "junitFtpGetDel", par);

		assertEquals(-100, new RunTask().runTaskWait("junitFtpGetDel"));
		assertEquals("s", new String(Files.readAllBytes(new File(in, "sales.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals(Arrays.asList("sales.txt"), Arrays.asList(in.list()));
		assertFalse(new File(outbox, "sales.csv").exists());
		// subfolders not included: left on the server
		assertTrue(new File(outbox, "2025/q1.csv").exists());
		assertTrue(new File(outbox, "keep.log").exists());
		// delete: -100 when files were deleted
		StoredTasks.storeLaidOut("TaskTypes.FTP", "junitFtpDelLogs", ftpPar("/export", in, "*.log", "FtpTask.DELETE_FILES", "junitFtpGetDel"));
		assertEquals(-100, new RunTask().runTaskWait("junitFtpDelLogs"));
	}

	@Test
	public void getFailsWhenASubfolderCannotBeListed() throws Exception {
		server.refusedFolder = "private";
		storeProfile("junitFtpDenied", "secret");
		new File(root, "in/private").mkdirs();
		Files.write(new File(root, "in/report.txt").toPath(), "r".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(root, "in/private/salaries.txt").toPath(), "s".getBytes(StandardCharsets.UTF_8));
		File local = tmp.newFolder("deniedin");
		String[] par = ftpPar("/in", local, "*.txt", "FtpTask.GET_FILES", "junitFtpDenied");
		par[9] = "true"; // subfolders
		StoredTasks.storeLaidOut("TaskTypes.FTP", "junitFtpDenied", par);
		assertEquals(1, new RunTask().runTaskWait("junitFtpDenied"));
		assertTrue(new File(local, "report.txt").isFile());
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
		StoredTasks.store("TaskTypes.FTP_COMMAND", "junitFtpCommands", "127.0.0.1", Integer.toString(port),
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
		StoredTasks.store("TaskTypes.FTP_MONITOR", "junitFtpMonExists", "/watch", "*.xml", "true", "false", "",
				"", "false", "", "", "", "false", "", "", "false", "All.none", "junitFtpMon", "", "");
		assertEquals(-100, new RunTask().runTaskWait("junitFtpMonExists"));
		assertEquals("#x.xml^#y.xml", GetVariables.parseVariables("$%junitFtpMonExists::Filenames%$"));
		// file totals: more than 5 files? no
		StoredTasks.store("TaskTypes.FTP_MONITOR", "junitFtpMonTotals", "/watch", "*", "false", "false", "", "",
				"false", "", "", "", "true", "VariablesTask.GREATER_THAN", "5", "false", "All.none", "junitFtpMon",
				"", "");
		assertEquals(0, new RunTask().runTaskWait("junitFtpMonTotals"));
		assertEquals("3", GetVariables.parseVariables("$%junitFtpMonTotals::TotalFiles%$"));
	}

	@Test
	public void monitorsOfFoldersWithTheSameLettersKeepTheirOwnListing() throws Exception {
		storeProfile("junitFtpMonKey", "secret");
		new File(root, "a/b").mkdirs();
		new File(root, "ab").mkdirs();
		Files.write(new File(root, "a/b/one.txt").toPath(), "1".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(root, "ab/two.txt").toPath(), "2".getBytes(StandardCharsets.UTF_8));
		// the older FTP monitor (com.galbelor.engine.mods.ftp), folder change check on /a/b and on /ab
		String[] first = { "junitFtpMonAB1", "/a/b", "*", "false", "false", "", "", "false", "", "", "", "false", "", "",
				"true", "All.none", "junitFtpMonKey", "", "" };
		String[] second = first.clone();
		second[0] = "junitFtpMonAB2";
		second[1] = "/ab";
		assertEquals(-100, monitor(first));
		assertEquals(-100, monitor(second));
		// neither folder has changed since its own last run
		assertEquals(0, monitor(first));
		assertEquals(0, monitor(second));
	}

	private static int monitor(String[] par) {
		com.galbelor.engine.mods.ftp.FtpMonitorTask t = new com.galbelor.engine.mods.ftp.FtpMonitorTask(par.clone());
		t.run();
		return t.exitCode;
	}

	@Test
	public void wrongPasswordFailsWithLogLine() throws Exception {
		storeProfile("junitFtpBadPw", "wrong");
		new File(root, "outbox").mkdirs();
		Files.write(new File(root, "outbox/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
		File in = tmp.newFolder("badin");
		StoredTasks.storeLaidOut("TaskTypes.FTP", "junitFtpBadPw", ftpPar("/outbox", in, "*", "FtpTask.GET_FILES", "junitFtpBadPw"));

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
