package com.galbelor.engine.mods.ftp.jscape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.testing.LocalFtpServer;
import com.galbelor.testing.StoredTasks;
import com.galbelor.testing.TransferTaskParameters;
import com.galbelor.testing.WorkFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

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
	@Rule
	public final LocalFtpServer server = new LocalFtpServer();
	private File root;
	private int port;

	private void startServer(boolean tls) throws Exception {
		root = tmp.newFolder("server");
		if (tls) server.startExplicitTls(root, "secret", tmp.getRoot());
		else server.start(root, "secret");
		port = server.port;
	}

	private void storeProfile(String name, String password, boolean tls) throws Exception {
		Properties profile = server.profile(name, PasswordEncDec.encryptPassword(password));
		profile.setProperty("profile_" + name, name);
		profile.setProperty(name + "_passive", "PASSIVE");
		profile.setProperty(name + "_listStyle", FtpDirectoryListParser_jscape.FULL_LISTING);
		profile.setProperty(name + "_useSsl", Boolean.toString(tls));
		profile.setProperty(name + "_sslType", "EXPLICIT_TLS");
		WorkFiles.addProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data", profile);
	}

	/** The 35 parameters the FTP-J wizard (Ftp_jscape.java) stores. */
	private static String[] ftpPar(String remoteDir, File localDir, String filter, String option, String profile) {
		return TransferTaskParameters.ftp(35, remoteDir, localDir, filter, option, profile);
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
		StoredTasks.storeLaidOut("TaskTypes.FTP-J", "junitFtpsGet", par);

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
		StoredTasks.store("TaskTypes.FTP_COMMAND-J", "junitFtpCommandsJ", "junitFtpCmdJ", script);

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
		StoredTasks.store("TaskTypes.FTP_MONITOR-J", "junitFtpMonJ", "/watch", "*.log", "false", "true",
				"VariablesTask.GREATER_THAN", "2", "false", "", "", "", "false", "", "", "false", "All.none",
				"junitFtpMonJ", "", "", "false");
		assertEquals(-100, new RunTask().runTaskWait("junitFtpMonJ"));
		assertEquals("big.log", GetVariables.parseVariables("$%junitFtpMonJ::FileFound%$"));
		assertEquals("3000", GetVariables.parseVariables("$%junitFtpMonJ::FileSize%$"));
		// folder change: the first run saves the listing, the unchanged folder then gives 0
		StoredTasks.store("TaskTypes.FTP_MONITOR-J", "junitFtpMonDirJ", "/watch", "*", "false", "false", "", "", "false",
				"", "", "", "false", "", "", "true", "All.none", "junitFtpMonJ", "", "", "false");
		new RunTask().runTaskWait("junitFtpMonDirJ");
		assertEquals(0, new RunTask().runTaskWait("junitFtpMonDirJ"));
	}

	@Test
	public void deleteInMissingFolderDeletesNothing() throws Exception {
		startServer(false);
		storeProfile("junitFtpDelJ", "secret", false);
		Files.write(new File(root, "a.tmp").toPath(), new byte[1]);
		StoredTasks.storeLaidOut("TaskTypes.FTP-J", "junitFtpDelMissingJ", ftpPar("/nosuchdir", root, "*.tmp", "FtpTask.DELETE_FILES", "junitFtpDelJ"));
		assertEquals(4, new RunTask().runTaskWait("junitFtpDelMissingJ"));
		assertTrue(new File(root, "a.tmp").exists());
		// in the login folder: -100 when files were deleted
		StoredTasks.storeLaidOut("TaskTypes.FTP-J", "junitFtpDelJ", ftpPar("/", root, "*.tmp", "FtpTask.DELETE_FILES", "junitFtpDelJ"));
		assertEquals(-100, new RunTask().runTaskWait("junitFtpDelJ"));
	}

	@Test
	public void commandTaskGetsMatchingFolderIntoItsOwnFolder() throws Exception {
		startServer(false);
		storeProfile("junitFtpMsgetJ", "secret", false);
		new File(root, "pub/docs").mkdirs();
		Files.write(new File(root, "pub/docs/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(root, "pub/d.txt").toPath(), "d".getBytes(StandardCharsets.UTF_8));
		File local = tmp.newFolder("msget");
		StoredTasks.store("TaskTypes.FTP_COMMAND-J", "junitFtpMsgetJ", "junitFtpMsgetJ", "$$LCD::" + local.getPath() + "*EOL*$$CD::/pub*EOL*$$MSGET::d*");
		assertEquals(0, new RunTask().runTaskWait("junitFtpMsgetJ"));
		assertTrue(new File(local, "docs/a.txt").exists());
		assertTrue(new File(local, "d.txt").exists());
	}

	@Test
	public void namesOnlyGetWithSubfoldersKeepsFileNames() throws Exception {
		startServer(false);
		storeProfile("junitFtpNamesJ", "secret", false);
		Properties namesOnly = new Properties();
		namesOnly.setProperty("junitFtpNamesJ_listStyle", FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING);
		WorkFiles.addProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data", namesOnly);
		new File(root, "in").mkdirs();
		Files.write(new File(root, "in/report.txt").toPath(), "r".getBytes(StandardCharsets.UTF_8));
		File local = tmp.newFolder("namesin");
		String[] par = ftpPar("/in", local, "*.txt", "FtpTask.GET_FILES", "junitFtpNamesJ");
		par[9] = "true"; // subfolders
		StoredTasks.storeLaidOut("TaskTypes.FTP-J", "junitFtpNamesJ", par);
		assertEquals(-100, new RunTask().runTaskWait("junitFtpNamesJ"));
		assertArrayEquals(new String[] { "report.txt" }, local.list());
	}

	@Test
	public void getFailsWhenASubfolderCannotBeListed() throws Exception {
		server.refusedFolder = "private";
		startServer(false);
		storeProfile("junitFtpDeniedJ", "secret", false);
		new File(root, "in/private").mkdirs();
		Files.write(new File(root, "in/report.txt").toPath(), "r".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(root, "in/private/salaries.txt").toPath(), "s".getBytes(StandardCharsets.UTF_8));
		File local = tmp.newFolder("deniedin");
		String[] par = ftpPar("/in", local, "*.txt", "FtpTask.GET_FILES", "junitFtpDeniedJ");
		par[9] = "true"; // subfolders
		StoredTasks.storeLaidOut("TaskTypes.FTP-J", "junitFtpDeniedJ", par);
		assertEquals(1, new RunTask().runTaskWait("junitFtpDeniedJ"));
		assertTrue(new File(local, "report.txt").isFile());
	}

	@Test
	public void putWithSubdirectoryUploadsIntoIt() throws Exception {
		startServer(false);
		storeProfile("junitFtpSubJ", "secret", false);
		new File(root, "in").mkdirs();
		File out = tmp.newFolder("subout");
		Files.write(new File(out, "a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
		String[] par = ftpPar("/in", out, "*.txt", "FtpTask.PUT_FILES", "junitFtpSubJ");
		par[25] = "P1::batch"; // subdirectory made under the remote folder
		StoredTasks.storeLaidOut("TaskTypes.FTP-J", "junitFtpSubJ", par);
		assertEquals(-100, new RunTask().runTaskWait("junitFtpSubJ"));
		assertTrue(new File(root, "in/batch/a.txt").exists());
	}

	@Test
	public void dateBasedDeleteWithUnreadableDateDeletesNothing() throws Exception {
		startServer(false);
		storeProfile("junitFtpDelDateJ", "secret", false);
		Files.write(new File(root, "b.tmp").toPath(), new byte[1]);
		String[] par = ftpPar("/", root, "*.tmp", "FtpTask.DELETE_FILES", "junitFtpDelDateJ");
		par[11] = "true"; // date based
		par[12] = "two";
		StoredTasks.storeLaidOut("TaskTypes.FTP-J", "junitFtpDelDateJ", par);
		assertEquals(0, new RunTask().runTaskWait("junitFtpDelDateJ"));
		assertTrue(new File(root, "b.tmp").exists());
	}

	@Test
	public void wrongPasswordFailsWithLogLine() throws Exception {
		startServer(false);
		storeProfile("junitFtpBadJ", "wrong", false);
		File in = tmp.newFolder("badin");
		StoredTasks.storeLaidOut("TaskTypes.FTP-J", "junitFtpBadJ", ftpPar("/", in, "*", "FtpTask.GET_FILES", "junitFtpBadJ"));

		long t0 = System.currentTimeMillis();
		int exit = new RunTask().runTaskWait("junitFtpBadJ");
		assertTrue(System.currentTimeMillis() - t0 < 20000);
		assertEquals(2, exit);
		String log = new String(Files.readAllBytes(new File(Paths.TASKLOGS_FOLDER, "junitFtpBadJ").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log, log.contains("Log failed error: Login failed for tester"));
	}
}
