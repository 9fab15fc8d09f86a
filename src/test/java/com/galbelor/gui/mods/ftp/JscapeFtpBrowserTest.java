package com.galbelor.gui.mods.ftp;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.mods.ftp.BrowserDriver;
import com.galbelor.gui.mods.ftp.jscape.FtpBrowser2_jscape;
import com.galbelor.gui.mods.ftp.jscape.FtpProfiles2_jscape;
import com.galbelor.testing.LocalFtpServer;
import com.galbelor.testing.ProfileWindows;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JScape/Chilkat FTP browser (FtpBrowser2_jscape) with a profile saved by its profile
 * window: connects to a local Apache FtpServer, lists both sides, uploads,
 * downloads, renames and deletes through its own actions. Needs a display (xvfb-run).
 */
public class JscapeFtpBrowserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalFtpServer server = new LocalFtpServer();
	private final BrowserDriver driver = new BrowserDriver();
	private JDialog window;
	private JFrame browser;

	@After
	public void stop() throws Exception {
		driver.close();
		SwingUtilities.invokeAndWait(() -> {
			if (window != null) window.dispose();
			if (browser != null) browser.dispose();
		});
	}

	@Test
	public void browserTransfersRenamesAndDeletes() throws Exception {
		File root = tmp.newFolder("server");
		File local = tmp.newFolder("local");
		BrowserDriver.files(root, local);
		server.start(root, "pw4ftp");

		ProfileWindows.seed(Paths.FTP_PROFILES_JSCAPE_FILEPATH);
		SwingUtilities.invokeAndWait(() -> window = new FtpProfiles2_jscape(null));
		BrowserDriver.saveProfile(window, "junitBrowserFtpJ", local, server.port, "pw4ftp");

		SwingUtilities.invokeAndWait(() -> browser = new FtpBrowser2_jscape(false));
		driver.exercise(browser, "junitBrowserFtpJ", root, local);
	}
}
