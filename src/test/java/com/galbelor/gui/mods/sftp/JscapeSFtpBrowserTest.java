package com.galbelor.gui.mods.sftp;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.mods.ftp.BrowserDriver;
import com.galbelor.gui.mods.sftp.jscape.SFtpBrowser2_jscape;
import com.galbelor.gui.mods.sftp.jscape.SFtpProfiles2_jscape;
import com.galbelor.testing.LocalSshServer;

import org.junit.Rule;
import org.junit.Test;

/**
 * The JScape/Chilkat SFTP browser (SFtpBrowser2_jscape) with a profile saved by its profile
 * window: connects to a local Apache MINA SSHD server, lists both sides, uploads,
 * downloads, renames and deletes through its own actions. Needs a display (xvfb-run).
 */
public class JscapeSFtpBrowserTest {

	@Rule
	public final LocalSshServer server = new LocalSshServer();
	@Rule(order = 1)
	public final BrowserDriver driver = new BrowserDriver();

	@Test
	public void browserTransfersRenamesAndDeletes() throws Exception {
		server.startSftp(driver.root, driver.folder(), "pw4ftp");

		driver.exercise(driver.open(Paths.SSH_PROFILES_JSCAPE_FILEPATH, () -> new SFtpProfiles2_jscape(null), "junitBrowserSftpJ", driver.local, server.port, "pw4ftp",
				() -> new SFtpBrowser2_jscape(false)), "junitBrowserSftpJ", driver.root, driver.local);
	}
}
