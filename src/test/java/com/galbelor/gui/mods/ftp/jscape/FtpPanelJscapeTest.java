package com.galbelor.gui.mods.ftp.jscape;

import static com.galbelor.gui.mods.ftp.BrowserDriver.field;
import static com.galbelor.gui.mods.ftp.BrowserDriver.select;
import static com.galbelor.gui.mods.ftp.BrowserDriver.waitFor;
import static com.galbelor.gui.mods.ftp.BrowserDriver.waitListed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.mods.ftp.BrowserDriver;
import com.galbelor.testing.LocalFtpServer;
import com.galbelor.testing.WorkFiles;

import java.awt.Window;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The FTP (J) browser window (FtpBrowser_jscape with FtpPanel_jscape) on the CkFtp2 engine:
 * connects with a profile picked in its profiles window, lists both sides, uploads and downloads
 * a file with its transfer buttons, against a local Apache FtpServer. Needs a display (xvfb-run).
 */
public class FtpPanelJscapeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalFtpServer server = new LocalFtpServer();
	private final BrowserDriver driver = new BrowserDriver();
	private FtpBrowser_jscape browser;

	@After
	public void stop() throws Exception {
		driver.close();
		SwingUtilities.invokeAndWait(() -> {
			if (browser != null) {
				browser.cancel();
			}
		});
	}

	@Test
	public void connectsUploadsAndDownloads() throws Exception {
		File root = tmp.newFolder("server");
		File local = tmp.newFolder("local");
		WorkFiles.write(new File(root, "down.txt"), "from server", 1000000000000L);
		WorkFiles.write(new File(local, "up.txt"), "from client", 1000000000000L);
		server.start(root, "pw4ftpj");
		FtpPanel_jscape panel = connect("junitPanelFtpJ", local);
		JTable locTable = field(panel, "locXferTable");
		JTable remTable = field(panel, "remXferTable");
		waitListed(remTable, "down.txt");
		waitListed(locTable, "up.txt");
		assertTrue(panel.getFileTransfer().get_IsConnected());

		// Upload the selected local file
		assertTrue(select(locTable, "up.txt"));
		SwingUtilities.invokeAndWait(() -> press(panel, "xferLocButton"));
		waitFor(() -> new File(root, "up.txt").length() == 11, "upload");
		assertEquals("from client", WorkFiles.read(new File(root, "up.txt")));
		waitListed(remTable, "up.txt");

		// Download the selected remote file
		assertTrue(select(remTable, "down.txt"));
		SwingUtilities.invokeAndWait(() -> press(panel, "xferRemButton"));
		waitFor(() -> new File(local, "down.txt").length() == 11, "download");
		assertEquals("from server", WorkFiles.read(new File(local, "down.txt")));
		waitListed(locTable, "down.txt");
	}

	/**
	 * While a download of big.bin, big2.bin and down.txt runs from a slow server, the user
	 * double-clicks the empty remote folder sub: all files still arrive whole and the remote pane
	 * stays put.
	 */
	@Test
	public void downloadIsNotDisturbedByRemoteNavigation() throws Exception {
		File root = tmp.newFolder("server");
		File local = tmp.newFolder("local");
		WorkFiles.write(new File(root, "down.txt"), "from server", 1000000000000L);
		BrowserDriver.bigFiles(root);
		server.startSlowDownloads(root, "pw4ftpj", 80000);
		FtpPanel_jscape panel = connect("junitNavFtpJ", local);
		BrowserDriver.downloadWhileNavigating(field(panel, "remXferTable"), field(panel, "remDirText"), local,
				() -> press(panel, "xferRemButton"), null);
	}

	/**
	 * Stores the profile (the server's root and local as its folders), opens the browser and
	 * connects as a user does: the panel's Connect button opens the profiles window, and the profile
	 * is picked there.
	 */
	private FtpPanel_jscape connect(final String profile, File local) throws Exception {
		Properties p = server.profile(profile, "pw4ftpj");
		p.setProperty("profile_" + profile, profile);
		p.setProperty(profile + "_locDir", local.getPath());
		p.setProperty(profile + "_remDir", "");
		WorkFiles.addProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data", p);

		SwingUtilities.invokeAndWait(() -> browser = new FtpBrowser_jscape());
		FtpPanel_jscape panel = FtpBrowser_jscape.ftpPanel_jscape;
		SwingUtilities.invokeAndWait(() -> press(panel, "connectButton"));
		FtpProfiles_jscape[] profiles = new FtpProfiles_jscape[1];
		waitFor(() -> (profiles[0] = profilesWindow()) != null, "profiles window");
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JList<?>) field(FtpProfiles_jscape.class, "hostList")).setSelectedValue(profile, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			press(profiles[0], "connectButton");
		});
		return panel;
	}

	private static void press(Object owner, String button) {
		try {
			((JButton) field(owner, button)).doClick();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static FtpProfiles_jscape profilesWindow() {
		for (Window w : Window.getWindows()) {
			if (w instanceof FtpProfiles_jscape && w.isShowing()) {
				return (FtpProfiles_jscape) w;
			}
		}
		return null;
	}
}
