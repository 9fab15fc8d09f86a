package com.galbelor.engine.mods.sftp.maverick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.testing.LocalSshServer;
import com.galbelor.testing.StoredTasks;
import com.galbelor.testing.TransferTaskParameters;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SFTP_MONITOR job (maverick code): a stored monitor finds a recently changed file on a local
 * Apache MINA SSHD server and runs its dependent stored SFTP task, which downloads the matching
 * files. Both run by title through RunTask with a stored SSH profile (password encoded).
 */
public class SFtpMonitorStoredTaskTest {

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

	/** The parameters the SFTP wizard (SFtp.java) stores for a get. */
	private static String[] getPar(String remoteDir, File localDir, String filter, String profile) {
		String[] par = TransferTaskParameters.sftp(remoteDir, localDir, filter, "FtpTask.GET_FILES", profile);
		par[32] = par[33] = "";
		return par;
	}

	@Test
	public void monitorRunsDependentDownloadOnNewFile() throws Exception {
		sshd.storeProfile(Paths.SSH_PROFILES_FILEPATH, "junitSftpMon", "pw");
		File drop = new File(root, "drop");
		drop.mkdirs();
		byte[] invoice = "invoice 7".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(drop, "invoice7.pdf").toPath(), invoice);
		Files.write(new File(drop, "notes.txt").toPath(), "n".getBytes(StandardCharsets.UTF_8));
		File local = tmp.newFolder("invoices");
		StoredTasks.storeLaidOut("TaskTypes.SFTP", "junitSftpFetchInvoices", getPar("/drop", local, "*.pdf", "junitSftpMon"));
		// files changed within the last 10 minutes
		StoredTasks.store("TaskTypes.SFTP_MONITOR", "junitSftpWatchDrop", "/drop", "*.pdf", "false", "false", "", "",
				"true", "VariablesTask.NEWER_THAN", "10", "Schedule.MINUTE", "false", "", "", "false",
				"junitSftpFetchInvoices", "junitSftpMon", "", "");

		assertEquals(-100, new RunTask().runTaskWait("junitSftpWatchDrop"));
		assertArrayEquals(invoice, Files.readAllBytes(new File(local, "invoice7.pdf").toPath()));
		assertFalse(new File(local, "notes.txt").exists());

		// an old file alone does not pass, and the dependent task does not run
		new File(drop, "invoice7.pdf").setLastModified(System.currentTimeMillis() - 3600_000L);
		new File(local, "invoice7.pdf").delete();
		assertEquals(0, new RunTask().runTaskWait("junitSftpWatchDrop"));
		assertEquals(0, local.list().length);
	}

	@Test
	public void wrongPasswordFailsWithLogLine() throws Exception {
		sshd.storeProfile(Paths.SSH_PROFILES_FILEPATH, "junitSftpBad", "wrong");
		File local = tmp.newFolder("bad");
		StoredTasks.storeLaidOut("TaskTypes.SFTP", "junitSftpBadPw", getPar("/", local, "*", "junitSftpBad"));

		long t0 = System.currentTimeMillis();
		int exit = new RunTask().runTaskWait("junitSftpBadPw");
		assertTrue(System.currentTimeMillis() - t0 < 20000);
		assertEquals(1, exit);
		String log = new String(Files.readAllBytes(new File(Paths.TASKLOGS_FOLDER, "junitSftpBadPw").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log, log.contains("Failed to Authenticate"));
	}
}
