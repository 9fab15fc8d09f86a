package com.galbelor.gui.mods.ftp;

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
import com.galbelor.gui.mods.ftp.commons.FtpProfiles2;
import com.galbelor.gui.mods.ftp.jscape.FtpProfiles2_jscape;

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

import org.apache.ftpserver.DataConnectionConfigurationFactory;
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
 * The FTP profile windows (Commons and JScape): a user types a profile and saves it; the password
 * is stored encoded, and a stored FTP / FTP-J task using the profile downloads from a local Apache
 * FtpServer. Needs a display (xvfb-run).
 */
public class FtpProfileWindowsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FtpServer server;
	private File root;
	private int port;
	private JDialog window;

	@Before
	public void start() throws Exception {
		root = tmp.newFolder("server");
		new File(root, "pub").mkdirs();
		Files.write(new File(root, "pub/price.list").toPath(), "prices".getBytes(StandardCharsets.UTF_8));
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(0);
		// the profile window's default transfer mode is passive: the server refuses active mode
		DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
		dc.setActiveEnabled(false);
		lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
		Listener listener = lf.createListener();
		sf.addListener("default", listener);
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("s3cret!");
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		um.save(user);
		sf.setUserManager(um);
		server = sf.createServer();
		server.start();
		port = listener.getPort();
	}

	@After
	public void stop() throws Exception {
		if (window != null) SwingUtilities.invokeAndWait(() -> window.dispose());
		if (server != null) server.stop();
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

	private static void storeGetTask(String type, String title, File local, String profile, int count) {
		Properties props = new Properties();
		props.setProperty("Task.TASK_TYPE", type);
		props.setProperty("Task.TASK_TITLE", title);
		String[] par = new String[count];
		Arrays.fill(par, "false");
		par[0] = title;
		par[1] = "/pub";
		par[2] = local.getPath();
		par[3] = "*";
		par[4] = "FtpTask.BINARY";
		par[5] = "FtpTask.GET_FILES";
		par[6] = "AppendFilenameCode.APPEND_NONE";
		par[10] = profile;
		par[12] = "1";
		par[15] = ".tmp";
		par[17] = par[19] = par[27] = par[28] = par[30] = par[31] = "";
		par[22] = "VariablesTask.OLDER_THAN";
		par[23] = "Schedule.DAY";
		par[25] = "AppendFilenameCode.APPEND_NONE";
		par[29] = "0";
		par[count - 1] = "Both";
		for (int i = 0; i < count; i++) props.setProperty(Task.PARAMETERS[i], par[i]);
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
	public void commonsWindowStoresProfileForFtpTask() throws Exception {
		seed(Paths.FTP_PROFILES_FILEPATH);
		SwingUtilities.invokeAndWait(() -> window = new FtpProfiles2(null));
		typeAndSave("junitWinFtp");
		assertEncoded(Paths.FTP_PROFILES_FILEPATH, "junitWinFtp");

		File local = tmp.newFolder("local");
		storeGetTask("TaskTypes.FTP", "junitWinFtpGet", local, "junitWinFtp", 33);
		assertEquals(-100, new RunTask().runTaskWait("junitWinFtpGet"));
		assertArrayEquals("prices".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(local, "price.list").toPath()));
	}

	@Test
	public void jscapeWindowStoresProfileForFtpJTask() throws Exception {
		seed(Paths.FTP_PROFILES_JSCAPE_FILEPATH);
		SwingUtilities.invokeAndWait(() -> window = new FtpProfiles2_jscape(null));
		typeAndSave("junitWinFtpJ");
		assertEncoded(Paths.FTP_PROFILES_JSCAPE_FILEPATH, "junitWinFtpJ");

		File local = tmp.newFolder("localj");
		storeGetTask("TaskTypes.FTP-J", "junitWinFtpJGet", local, "junitWinFtpJ", 35);
		assertEquals(-100, new RunTask().runTaskWait("junitWinFtpJGet"));
		assertArrayEquals("prices".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(local, "price.list").toPath()));
	}
}
