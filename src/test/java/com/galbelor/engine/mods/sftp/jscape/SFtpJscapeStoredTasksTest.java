package com.galbelor.engine.mods.sftp.jscape;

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
import java.nio.file.attribute.PosixFilePermissions;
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
 * SFTP-J and SFTP_MONITOR-J jobs: each task stored as its wizard stores it, with a jscape SSH
 * profile (password encoded), run by title through RunTask against a local Apache MINA SSHD
 * server (the Chilkat CkSFtp stand-in underneath).
 */
public class SFtpJscapeStoredTasksTest {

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
		Properties profiles = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
		profiles.setProperty("profile_" + name, name);
		profiles.setProperty(name + "_host", "127.0.0.1");
		profiles.setProperty(name + "_port", Integer.toString(sshd.getPort()));
		profiles.setProperty(name + "_username", "tester");
		profiles.setProperty(name + "_password", PasswordEncDec.encryptPassword(password));
		new File(Paths.SSH_PROFILES_JSCAPE_FILEPATH).getParentFile().mkdirs();
		UtilityMethods.saveProperties(profiles, Paths.SSH_PROFILES_JSCAPE_FILEPATH, "Host_Data");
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

	/** The parameters the SFTP-J wizard (SFtp_jscape.java) stores. */
	private static String[] sftpPar(String remoteDir, File localDir, String filter, String option, String profile) {
		String[] par = new String[36];
		Arrays.fill(par, "false");
		par[1] = remoteDir;
		par[2] = localDir.getPath();
		par[3] = filter;
		par[4] = "AppendFilenameCode.APPEND_NONE";
		par[5] = option;
		par[6] = "AppendFilenameCode.APPEND_NONE";
		par[10] = profile;
		par[12] = "1";
		par[15] = ".tmp";
		par[17] = par[19] = par[24] = par[26] = par[30] = par[31] = "";
		par[22] = "VariablesTask.OLDER_THAN";
		par[23] = "Schedule.DAY";
		par[27] = "FtpTask.BINARY";
		par[28] = "SFtpTask.EOL_DEFAULT";
		par[29] = "0";
		par[34] = "";
		par[35] = "Both";
		return par;
	}

	@Test
	public void putTreeSetsPermissionsAndDeletesSource() throws Exception {
		storeProfile("junitSftpJ", "pw");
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
		storeTask("TaskTypes.SFTP-J", "junitSftpPutJ", par);

		assertEquals(-100, new RunTask().runTaskWait("junitSftpPutJ"));
		File ledger = new File(root, "inbox/2024/ledger.csv");
		assertArrayEquals(data, Files.readAllBytes(ledger.toPath()));
		assertTrue(new File(root, "inbox/top.csv").isFile());
		assertFalse(new File(root, "inbox/keep.txt").exists());
		assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(ledger.toPath())));
		assertFalse(new File(out, "2024/ledger.csv").exists());
		assertFalse(new File(out, "top.csv").exists());
		assertTrue(new File(out, "keep.txt").exists());
	}

	@Test
	public void monitorCountsFiles() throws Exception {
		storeProfile("junitSftpMonJ", "pw");
		File watch = new File(root, "watch");
		watch.mkdirs();
		for (String n : new String[] { "a.dat", "b.dat", "c.dat" }) Files.write(new File(watch, n).toPath(), new byte[] { 1 });
		// total files less than 5 -> event
		storeTask("TaskTypes.SFTP_MONITOR-J", "junitSftpMonJ", "", "/watch", "*", "false", "false", "", "", "false",
				"", "", "", "true", "VariablesTask.LESS_THAN", "5", "false", "All.none", "junitSftpMonJ", "", "", "false");
		assertEquals(-100, new RunTask().runTaskWait("junitSftpMonJ"));
		assertEquals("3", GetVariables.parseVariables("$%junitSftpMonJ::TotalFiles%$"));
	}

	@Test
	public void wrongPasswordFailsWithLogLine() throws Exception {
		storeProfile("junitSftpBadJ", "wrong");
		File in = tmp.newFolder("badin");
		storeTask("TaskTypes.SFTP-J", "junitSftpBadJ", sftpPar("/", in, "*", "FtpTask.GET_FILES", "junitSftpBadJ"));

		long t0 = System.currentTimeMillis();
		int exit = new RunTask().runTaskWait("junitSftpBadJ");
		assertTrue(System.currentTimeMillis() - t0 < 20000);
		assertEquals(1, exit);
		String log = new String(Files.readAllBytes(new File(Paths.TASKLOGS_FOLDER, "junitSftpBadJ").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log, log.contains("Authentication failed for tester"));
	}
}
