package com.galbelor.engine.mods.sftp.jscape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.testing.LocalSshServer;
import com.galbelor.testing.StoredTasks;
import com.galbelor.testing.TransferTaskParameters;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SFTP-J and SFTP_MONITOR-J jobs: each task stored as its wizard stores it, with a jscape SSH
 * profile (password encoded), run by title through RunTask against a local Apache MINA SSHD
 * server (the Chilkat CkSFtp stand-in underneath).
 */
public class SFtpJscapeStoredTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalSshServer sshd = new LocalSshServer();
	private File root;

	@Before
	public void start() throws Exception {
		root = tmp.newFolder("server");
		sshd.startSftp(root, tmp.getRoot(), "pw");
	}

	/** The parameters the SFTP-J wizard (SFtp_jscape.java) stores. */
	private static String[] sftpPar(String remoteDir, File localDir, String filter, String option, String profile) {
		String[] par = TransferTaskParameters.sftp(remoteDir, localDir, filter, option, profile);
		par[28] = "SFtpTask.EOL_DEFAULT";
		return par;
	}

	@Test
	public void putTreeSetsPermissionsAndDeletesSource() throws Exception {
		sshd.storeProfile(Paths.SSH_PROFILES_JSCAPE_FILEPATH, "junitSftpJ", "pw");
		new File(root, "inbox").mkdirs();
		File out = tmp.newFolder("out");
		new File(out, "2024").mkdirs();
		byte[] data = "ledger".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(out, "2024/ledger.csv").toPath(), data);
		Files.write(new File(out, "top.csv").toPath(), "top".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(out, "keep.txt").toPath(), "keep".getBytes(StandardCharsets.UTF_8));

		String[] par = sftpPar("/inbox", out, "*.csv", "FtpTask.PUT_FILES", "junitSftpJ");
		par[9] = "true"; // include subfolders
		par[13] = "true"; // delete source after transfer
		par[24] = "640"; // CHMOD
		par[32] = "true"; // detailed logging
		StoredTasks.storeLaidOut("TaskTypes.SFTP-J", "junitSftpPutJ", par);

		assertEquals(-100, new RunTask().runTaskWait("junitSftpPutJ"));
		File ledger = new File(root, "inbox/2024/ledger.csv");
		assertArrayEquals(data, Files.readAllBytes(ledger.toPath()));
		assertTrue(new File(root, "inbox/top.csv").isFile());
		assertFalse(new File(root, "inbox/keep.txt").exists());
		assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(ledger.toPath())));
		assertFalse(new File(out, "2024/ledger.csv").exists());
		assertFalse(new File(out, "top.csv").exists());
		assertTrue(new File(out, "keep.txt").exists());
		String log = new String(Files.readAllBytes(new File(Paths.TASKLOGS_FOLDER, "junitSftpPutJ").toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.substring(log.lastIndexOf("manual run")).contains("junitSftpPutJ - 100"));
	}

	@Test
	public void putWithTempNameRenamesInTargetFolder() throws Exception {
		sshd.storeProfile(Paths.SSH_PROFILES_JSCAPE_FILEPATH, "junitSftpTmpJ", "pw");
		new File(root, "drop").mkdirs();
		File out = tmp.newFolder("tmpout");
		Files.write(new File(out, "a.csv").toPath(), "a".getBytes(StandardCharsets.UTF_8));
		String[] par = sftpPar("/drop", out, "*.csv", "FtpTask.PUT_FILES", "junitSftpTmpJ");
		par[14] = "true"; // upload as a.csv.tmp, then rename
		StoredTasks.storeLaidOut("TaskTypes.SFTP-J", "junitSftpTmpJ", par);

		assertEquals(-100, new RunTask().runTaskWait("junitSftpTmpJ"));
		assertTrue(new File(root, "drop/a.csv").isFile());
		assertFalse(new File(root, "drop/a.csv.tmp").exists());
	}

	@Test
	public void getTreeRenamesFilesInSubfolders() throws Exception {
		sshd.storeProfile(Paths.SSH_PROFILES_JSCAPE_FILEPATH, "junitSftpRenJ", "pw");
		new File(root, "outbox/2024").mkdirs();
		Files.write(new File(root, "outbox/2024/ledger.csv").toPath(), "l".getBytes(StandardCharsets.UTF_8));
		File in = tmp.newFolder("renin");
		String[] par = sftpPar("/outbox", in, "*.csv", "FtpTask.GET_FILES", "junitSftpRenJ");
		par[9] = "true"; // include subfolders
		par[31] = "\\.csv<REPLACE>.txt";
		StoredTasks.storeLaidOut("TaskTypes.SFTP-J", "junitSftpRenJ", par);

		assertEquals(-100, new RunTask().runTaskWait("junitSftpRenJ"));
		assertTrue(new File(in, "2024/ledger.txt").isFile());
	}

	@Test
	public void dateBasedDeleteWithUnreadableDateDeletesNothing() throws Exception {
		sshd.storeProfile(Paths.SSH_PROFILES_JSCAPE_FILEPATH, "junitSftpDelDateJ", "pw");
		Files.write(new File(root, "b.tmp").toPath(), new byte[1]);
		String[] par = sftpPar("/", tmp.getRoot(), "*.tmp", "FtpTask.DELETE_FILES", "junitSftpDelDateJ");
		par[11] = "true"; // date based
		par[12] = "two";
		StoredTasks.storeLaidOut("TaskTypes.SFTP-J", "junitSftpDelDateJ", par);
		assertEquals(0, new RunTask().runTaskWait("junitSftpDelDateJ"));
		assertTrue(new File(root, "b.tmp").exists());
	}

	@Test
	public void monitorCountsFiles() throws Exception {
		sshd.storeProfile(Paths.SSH_PROFILES_JSCAPE_FILEPATH, "junitSftpMonJ", "pw");
		File watch = new File(root, "watch");
		watch.mkdirs();
		for (String n : new String[] { "a.dat", "b.dat", "c.dat" }) Files.write(new File(watch, n).toPath(), new byte[] { 1 });
		// total files less than 5 -> event
		StoredTasks.store("TaskTypes.SFTP_MONITOR-J", "junitSftpMonJ", "/watch", "*", "false", "false", "", "", "false",
				"", "", "", "true", "VariablesTask.LESS_THAN", "5", "false", "All.none", "junitSftpMonJ", "", "", "false");
		assertEquals(-100, new RunTask().runTaskWait("junitSftpMonJ"));
		assertEquals("3", GetVariables.parseVariables("$%junitSftpMonJ::TotalFiles%$"));
	}

	@Test
	public void wrongPasswordFailsWithLogLine() throws Exception {
		sshd.storeProfile(Paths.SSH_PROFILES_JSCAPE_FILEPATH, "junitSftpBadJ", "wrong");
		File in = tmp.newFolder("badin");
		StoredTasks.storeLaidOut("TaskTypes.SFTP-J", "junitSftpBadJ", sftpPar("/", in, "*", "FtpTask.GET_FILES", "junitSftpBadJ"));

		long t0 = System.currentTimeMillis();
		int exit = new RunTask().runTaskWait("junitSftpBadJ");
		assertTrue(System.currentTimeMillis() - t0 < 20000);
		assertEquals(1, exit);
		String log = new String(Files.readAllBytes(new File(Paths.TASKLOGS_FOLDER, "junitSftpBadJ").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log, log.contains("Authentication failed for tester"));
	}
}
