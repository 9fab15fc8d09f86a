package com.galbelor.gui.mods.sftp;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.mods.ftp.BrowserDriver;
import com.galbelor.gui.mods.sftp.jscape.SFtpBrowser2_jscape;
import com.galbelor.gui.mods.sftp.jscape.SFtpProfiles2_jscape;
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
 * The JScape/Chilkat SFTP browser (SFtpBrowser2_jscape) with a profile saved by its profile
 * window: connects to a local Apache MINA SSHD server, lists both sides, uploads,
 * downloads, renames and deletes through its own actions. Needs a display (xvfb-run).
 */
public class JscapeSFtpBrowserTest {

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

		ProfileWindows.seed(Paths.SSH_PROFILES_JSCAPE_FILEPATH);
		SwingUtilities.invokeAndWait(() -> window = new SFtpProfiles2_jscape(null));
		BrowserDriver.saveProfile(window, "junitBrowserSftpJ", local, server.port, "pw4ftp");

		SwingUtilities.invokeAndWait(() -> browser = new SFtpBrowser2_jscape(false));
		driver.exercise(browser, "junitBrowserSftpJ", root, local);
	}
}
