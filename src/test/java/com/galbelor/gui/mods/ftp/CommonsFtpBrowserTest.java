package com.galbelor.gui.mods.ftp;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.mods.ftp.commons.FtpBrowser2;
import com.galbelor.gui.mods.ftp.commons.FtpProfiles2;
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
 * The Commons FTP browser (FtpBrowser2) with a profile saved by its profile window: connects to a
 * local Apache FtpServer, lists both sides, uploads, downloads, renames and deletes through its
 * own actions. Needs a display (xvfb-run).
 */
public class CommonsFtpBrowserTest {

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

		ProfileWindows.seed(Paths.FTP_PROFILES_FILEPATH);
		SwingUtilities.invokeAndWait(() -> window = new FtpProfiles2(null));
		BrowserDriver.saveProfile(window, "junitBrowserFtp", local, server.port, "pw4ftp");

		SwingUtilities.invokeAndWait(() -> browser = new FtpBrowser2(false));
		driver.exercise(browser, "junitBrowserFtp", root, local);
	}
}
