package com.galbelor.gui.mods.sftp;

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
import com.galbelor.gui.mods.sftp.jscape.SFtpProfiles2_jscape;
import com.galbelor.gui.mods.sftp.maverick.SFtpProfiles2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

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
 * The SFTP profile windows (Maverick and JScape): a user types a profile and saves it; the
 * password is stored encoded, and a stored SFTP / SFTP-J task using the profile downloads from a
 * local Apache MINA SSHD server. Needs a display (xvfb-run).
 */
public class SFtpProfileWindowsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SshServer sshd;
	private File root;
	private int port;
	private JDialog window;

	@Before
	public void start() throws Exception {
		root = tmp.newFolder("server");
		new File(root, "pub").mkdirs();
		Files.write(new File(root, "pub/price.list").toPath(), "prices".getBytes(StandardCharsets.UTF_8));
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(tmp.getRoot(), "hostkey.ser").toPath()));
		sshd.setPasswordAuthenticator((u, p, s) -> "tester".equals(u) && "s3cret!".equals(p));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		sshd.start();
		port = sshd.getPort();
	}

	@After
	public void stop() throws Exception {
		if (window != null) SwingUtilities.invokeAndWait(() -> window.dispose());
		if (sshd != null) sshd.stop(true);
	}

	/** A profile already stored, so that the window does not ask for a first profile name. */
	private static void seed(String file) {
		new File(file).getParentFile().mkdirs();
		Properties p = UtilityMethods.loadProperties(file, null);
		p.setProperty("profile_junitSeed", "junitSeed");
		p.setProperty("junitSeed_host", "localhost");
		UtilityMethods.saveProperties(p, file, "Host_Data");
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Types the profile into the window and presses its Save button. */
	private void typeAndSave(final String profile) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JTextField) field(window, "profileText")).setText(profile);
				((JTextField) field(window, "hostText")).setText("127.0.0.1");
				((JTextField) field(window, "portText")).setText(Integer.toString(port));
				((JTextField) field(window, "userText")).setText("tester");
				((JTextField) field(window, "passwordText")).setText("s3cret!");
				((JButton) field(window, "saveButton")).doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	private static void storeGetTask(String type, String title, File local, String profile) {
		Properties props = new Properties();
		props.setProperty("Task.TASK_TYPE", type);
		props.setProperty("Task.TASK_TITLE", title);
		String[] par = new String[36];
		Arrays.fill(par, "false");
		par[0] = title;
		par[1] = "/pub";
		par[2] = local.getPath();
		par[3] = "*";
		par[4] = "AppendFilenameCode.APPEND_NONE";
		par[5] = "FtpTask.GET_FILES";
		par[6] = "AppendFilenameCode.APPEND_NONE";
		par[10] = profile;
		par[12] = "1";
		par[15] = ".tmp";
		par[17] = par[19] = par[24] = par[26] = par[28] = par[30] = par[31] = par[34] = "";
		par[22] = "VariablesTask.OLDER_THAN";
		par[23] = "Schedule.DAY";
		par[27] = "FtpTask.BINARY";
		par[29] = "0";
		par[35] = "Both";
		for (int i = 0; i < par.length; i++) props.setProperty(Task.PARAMETERS[i], par[i]);
		new File(Paths.TASKS_FOLDER).mkdirs();
		WriteData.writeTaskData("", props);
	}

	private static void assertEncoded(String file, String profile) {
		String stored = UtilityMethods.loadProperties(file, null).getProperty(profile + "_password");
		assertTrue(stored, stored.startsWith("***"));
		assertFalse(stored.contains("s3cret!"));
		assertEquals("s3cret!", PasswordEncDec.decodePassword(stored));
	}

	@Test
	public void maverickWindowStoresProfileForSftpTask() throws Exception {
		seed(Paths.SSH_PROFILES_FILEPATH);
		SwingUtilities.invokeAndWait(() -> window = new SFtpProfiles2(null));
		typeAndSave("junitWinSftp");
		assertEncoded(Paths.SSH_PROFILES_FILEPATH, "junitWinSftp");

		File local = tmp.newFolder("local");
		storeGetTask("TaskTypes.SFTP", "junitWinSftpGet", local, "junitWinSftp");
		assertEquals(-100, new RunTask().runTaskWait("junitWinSftpGet"));
		assertArrayEquals("prices".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(local, "price.list").toPath()));
	}

	@Test
	public void jscapeWindowStoresProfileForSftpJTask() throws Exception {
		seed(Paths.SSH_PROFILES_JSCAPE_FILEPATH);
		SwingUtilities.invokeAndWait(() -> window = new SFtpProfiles2_jscape(null));
		typeAndSave("junitWinSftpJ");
		assertEncoded(Paths.SSH_PROFILES_JSCAPE_FILEPATH, "junitWinSftpJ");

		File local = tmp.newFolder("localj");
		storeGetTask("TaskTypes.SFTP-J", "junitWinSftpJGet", local, "junitWinSftpJ");
		assertEquals(-100, new RunTask().runTaskWait("junitWinSftpJGet"));
		assertArrayEquals("prices".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(local, "price.list").toPath()));
	}
}
