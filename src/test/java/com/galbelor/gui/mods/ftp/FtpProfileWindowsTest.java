package com.galbelor.gui.mods.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.mods.ftp.commons.FtpProfiles2;
import com.galbelor.gui.mods.ftp.jscape.FtpProfiles2_jscape;
import com.galbelor.testing.LocalFtpServer;
import com.galbelor.testing.ProfileWindows;
import com.galbelor.testing.StoredTasks;
import com.galbelor.testing.TransferTaskParameters;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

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
	@Rule
	public final LocalFtpServer server = new LocalFtpServer();
	private File root;
	private int port;
	private JDialog window;

	@Before
	public void start() throws Exception {
		root = ProfileWindows.serverFolder(tmp);
		// the profile window's default transfer mode is passive: the server refuses active mode
		server.startPassiveOnly(root, "s3cret!");
		port = server.port;
	}

	@After
	public void stop() throws Exception {
		if (window != null) SwingUtilities.invokeAndWait(() -> window.dispose());
	}

	private static void storeGetTask(String type, String title, File local, String profile, int count) {
		StoredTasks.storeLaidOut(type, title, TransferTaskParameters.ftp(count, "/pub", local, "*", "FtpTask.GET_FILES", profile));
	}

	@Test
	public void commonsWindowStoresProfileForFtpTask() throws Exception {
		window = ProfileWindows.open(Paths.FTP_PROFILES_FILEPATH, () -> new FtpProfiles2(null));
		ProfileWindows.saveEncoded(window, Paths.FTP_PROFILES_FILEPATH, "junitWinFtp", port, "s3cret!");

		File local = tmp.newFolder("local");
		storeGetTask("TaskTypes.FTP", "junitWinFtpGet", local, "junitWinFtp", 33);
		assertEquals(-100, new RunTask().runTaskWait("junitWinFtpGet"));
		assertArrayEquals("prices".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(local, "price.list").toPath()));
	}

	@Test
	public void jscapeWindowStoresProfileForFtpJTask() throws Exception {
		window = ProfileWindows.open(Paths.FTP_PROFILES_JSCAPE_FILEPATH, () -> new FtpProfiles2_jscape(null));
		ProfileWindows.saveEncoded(window, Paths.FTP_PROFILES_JSCAPE_FILEPATH, "junitWinFtpJ", port, "s3cret!");

		File local = tmp.newFolder("localj");
		storeGetTask("TaskTypes.FTP-J", "junitWinFtpJGet", local, "junitWinFtpJ", 35);
		assertEquals(-100, new RunTask().runTaskWait("junitWinFtpJGet"));
		assertArrayEquals("prices".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(local, "price.list").toPath()));
	}

	@Test
	public void renamingProfileToItsNamePlusSuffixKeepsItsSettings() throws Exception {
		window = ProfileWindows.open(Paths.FTP_PROFILES_FILEPATH, () -> new FtpProfiles2(null));
		final JList<?> hostList = BrowserDriver.field(window, "hostList");
		// the user selects a listed profile, names it and saves, then renames it again
		SwingUtilities.invokeAndWait(() -> hostList.setSelectedValue("junitSeed", false));
		ProfileWindows.typeAndSave(window, "junitWinRen", port, "s3cret!");
		SwingUtilities.invokeAndWait(() -> hostList.setSelectedValue("junitWinRen", false));
		ProfileWindows.typeAndSave(window, "junitWinRen_b", port, "s3cret!");

		Properties stored = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
		assertNull(stored.getProperty("profile_junitWinRen"));
		assertEquals("127.0.0.1", stored.getProperty("junitWinRen_b_host"));
	}
}
