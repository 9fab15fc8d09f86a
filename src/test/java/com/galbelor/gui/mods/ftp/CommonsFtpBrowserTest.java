package com.galbelor.gui.mods.ftp;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.mods.ftp.commons.FtpBrowser2;
import com.galbelor.gui.mods.ftp.commons.FtpProfiles2;
import com.galbelor.testing.LocalFtpServer;

import org.junit.Rule;
import org.junit.Test;

/**
 * The Commons FTP browser (FtpBrowser2) with a profile saved by its profile window: connects to a
 * local Apache FtpServer, lists both sides, uploads, downloads, renames and deletes through its
 * own actions. Needs a display (xvfb-run).
 */
public class CommonsFtpBrowserTest {

	@Rule
	public final LocalFtpServer server = new LocalFtpServer();
	@Rule(order = 1)
	public final BrowserDriver driver = new BrowserDriver();

	@Test
	public void browserTransfersRenamesAndDeletes() throws Exception {
		server.start(driver.root, "pw4ftp");

		driver.exercise(driver.open(Paths.FTP_PROFILES_FILEPATH, () -> new FtpProfiles2(null), "junitBrowserFtp", driver.local, server.port, "pw4ftp",
				() -> new FtpBrowser2(false)), "junitBrowserFtp", driver.root, driver.local);
	}
}
