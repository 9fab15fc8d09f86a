package com.galbelor.engine.mods.sftp.maverick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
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
	private SshServer sshd;
	private File root;

	@Before
	public void start() throws Exception {
		root = tmp.newFolder("server");
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(tmp.getRoot(), "hostkey.ser").toPath()));
		sshd.setPasswordAuthenticator((u, p, s) -> "tester".equals(u) && "pw".equals(p));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		sshd.start();
	}

	@After
	public void stop() throws Exception {
		if (sshd != null) sshd.stop(true);
	}

	private void storeProfile(String name, String password) {
		Properties profiles = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
		profiles.setProperty("profile_" + name, name);
		profiles.setProperty(name + "_host", "127.0.0.1");
		profiles.setProperty(name + "_port", Integer.toString(sshd.getPort()));
		profiles.setProperty(name + "_username", "tester");
		profiles.setProperty(name + "_password", PasswordEncDec.encryptPassword(password));
		new File(Paths.SSH_PROFILES_FILEPATH).getParentFile().mkdirs();
		UtilityMethods.saveProperties(profiles, Paths.SSH_PROFILES_FILEPATH, "Host_Data");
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

	/** The parameters the SFTP wizard (SFtp.java) stores for a get. */
	private static String[] getPar(String remoteDir, File localDir, String filter, String profile) {
		String[] par = new String[36];
		Arrays.fill(par, "false");
		par[1] = remoteDir;
		par[2] = localDir.getPath();
		par[3] = filter;
		par[4] = "AppendFilenameCode.APPEND_NONE";
		par[5] = "FtpTask.GET_FILES";
		par[6] = "AppendFilenameCode.APPEND_NONE";
		par[10] = profile;
		par[12] = "1";
		par[15] = ".tmp";
		par[17] = par[19] = par[24] = par[26] = par[28] = par[30] = par[31] = par[32] = par[33] = par[34] = "";
		par[22] = "VariablesTask.OLDER_THAN";
		par[23] = "Schedule.DAY";
		par[27] = "FtpTask.BINARY";
		par[29] = "0";
		par[35] = "Both";
		return par;
	}

	@Test
	public void monitorRunsDependentDownloadOnNewFile() throws Exception {
		storeProfile("junitSftpMon", "pw");
		File drop = new File(root, "drop");
		drop.mkdirs();
		byte[] invoice = "invoice 7".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(drop, "invoice7.pdf").toPath(), invoice);
		Files.write(new File(drop, "notes.txt").toPath(), "n".getBytes(StandardCharsets.UTF_8));
		File local = tmp.newFolder("invoices");
		storeTask("TaskTypes.SFTP", "junitSftpFetchInvoices", getPar("/drop", local, "*.pdf", "junitSftpMon"));
		// files changed within the last 10 minutes
		storeTask("TaskTypes.SFTP_MONITOR", "junitSftpWatchDrop", "", "/drop", "*.pdf", "false", "false", "", "",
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
		storeProfile("junitSftpBad", "wrong");
		File local = tmp.newFolder("bad");
		storeTask("TaskTypes.SFTP", "junitSftpBadPw", getPar("/", local, "*", "junitSftpBad"));

		long t0 = System.currentTimeMillis();
		int exit = new RunTask().runTaskWait("junitSftpBadPw");
		assertTrue(System.currentTimeMillis() - t0 < 20000);
		assertEquals(1, exit);
		String log = new String(Files.readAllBytes(new File(Paths.TASKLOGS_FOLDER, "junitSftpBadPw").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log, log.contains("Failed to Authenticate"));
	}
}
