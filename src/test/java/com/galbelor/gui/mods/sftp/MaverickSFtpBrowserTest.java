package com.galbelor.gui.mods.sftp;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.mods.ftp.BrowserDriver;
import com.galbelor.gui.mods.sftp.SFtpBrowser;
import com.galbelor.gui.mods.sftp.SFtpPanel;
import com.galbelor.gui.mods.sftp.maverick.SFtpBrowser2;
import com.galbelor.gui.mods.sftp.maverick.SFtpProfiles2;
import com.galbelor.testing.LocalSshServer;

import org.junit.Rule;
import org.junit.Test;

/**
 * The Maverick SFTP browsers (SFtpBrowser2, and the first SFtpBrowser) with a profile saved by its profile
 * window: connects to a local Apache MINA SSHD server, lists both sides, uploads,
 * downloads, renames and deletes through its own actions. Needs a display (xvfb-run).
 */
public class MaverickSFtpBrowserTest {

	@Rule
	public final LocalSshServer server = new LocalSshServer();
	@Rule(order = 1)
	public final BrowserDriver driver = new BrowserDriver();

	@Test
	public void browserTransfersRenamesAndDeletes() throws Exception {
		server.startSftp(driver.root, driver.folder(), "pw4ftp");

		driver.exercise(driver.open(Paths.SSH_PROFILES_FILEPATH, () -> new SFtpProfiles2(null), "junitBrowserSftp", driver.local, server.port, "pw4ftp",
				() -> new SFtpBrowser2(false)), "junitBrowserSftp", driver.root, driver.local);
	}

	/** The first SFTP browser (sftp.SFtpBrowser), whose panel connects through engine.mods.sftp.SSH2Connect. */
	@Test
	public void firstBrowserTransfersRenamesAndDeletes() throws Exception {
		server.startSftp(driver.root, driver.folder(), "pw4ftp");

		driver.open(Paths.SSH_PROFILES_FILEPATH, () -> new SFtpProfiles2(null), "junitFirstBrowserSftp", driver.local, server.port, "pw4ftp",
				() -> new SFtpBrowser());
		driver.exercisePanel(SFtpPanel.class, "junitFirstBrowserSftp", driver.root, driver.local);
	}
}
