package com.galbelor.gui.mods.sftp;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.mods.ftp.BrowserDriver;
import com.galbelor.gui.mods.sftp.SFtpBrowser;
import com.galbelor.gui.mods.sftp.SFtpPanel;
import com.galbelor.gui.mods.sftp.maverick.SFtpBrowser2;
import com.galbelor.gui.mods.sftp.maverick.SFtpProfiles2;
import com.galbelor.testing.LocalSshServer;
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
 * The Maverick SFTP browsers (SFtpBrowser2, and the first SFtpBrowser) with a profile saved by its profile
 * window: connects to a local Apache MINA SSHD server, lists both sides, uploads,
 * downloads, renames and deletes through its own actions. Needs a display (xvfb-run).
 */
public class MaverickSFtpBrowserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalSshServer server = new LocalSshServer();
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
		server.startSftp(root, tmp.getRoot(), "pw4ftp");

		ProfileWindows.seed(Paths.SSH_PROFILES_FILEPATH);
		SwingUtilities.invokeAndWait(() -> window = new SFtpProfiles2(null));
		BrowserDriver.saveProfile(window, "junitBrowserSftp", local, server.port, "pw4ftp");

		SwingUtilities.invokeAndWait(() -> browser = new SFtpBrowser2(false));
		driver.exercise(browser, "junitBrowserSftp", root, local);
	}

	/** The first SFTP browser (sftp.SFtpBrowser), whose panel connects through engine.mods.sftp.SSH2Connect. */
	@Test
	public void firstBrowserTransfersRenamesAndDeletes() throws Exception {
		File root = tmp.newFolder("server");
		File local = tmp.newFolder("local");
		BrowserDriver.files(root, local);
		server.startSftp(root, tmp.getRoot(), "pw4ftp");

		ProfileWindows.seed(Paths.SSH_PROFILES_FILEPATH);
		SwingUtilities.invokeAndWait(() -> window = new SFtpProfiles2(null));
		BrowserDriver.saveProfile(window, "junitFirstBrowserSftp", local, server.port, "pw4ftp");

		SwingUtilities.invokeAndWait(() -> browser = new SFtpBrowser());
		driver.exercisePanel(SFtpPanel.class, "junitFirstBrowserSftp", root, local);
	}
}
