package com.galbelor.gui.mods.ftp;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.mods.ftp.BrowserDriver;
import com.galbelor.gui.mods.ftp.jscape.FtpBrowser2_jscape;
import com.galbelor.gui.mods.ftp.jscape.FtpProfiles2_jscape;
import com.galbelor.testing.LocalFtpServer;

import org.junit.Rule;
import org.junit.Test;

/**
 * The JScape/Chilkat FTP browser (FtpBrowser2_jscape) with a profile saved by its profile
 * window: connects to a local Apache FtpServer, lists both sides, uploads,
 * downloads, renames and deletes through its own actions. Needs a display (xvfb-run).
 */
public class JscapeFtpBrowserTest {

	@Rule
	public final LocalFtpServer server = new LocalFtpServer();
	@Rule(order = 1)
	public final BrowserDriver driver = new BrowserDriver();

	@Test
	public void browserTransfersRenamesAndDeletes() throws Exception {
		server.start(driver.root, "pw4ftp");

		driver.exercise(driver.open(Paths.FTP_PROFILES_JSCAPE_FILEPATH, () -> new FtpProfiles2_jscape(null), "junitBrowserFtpJ", driver.local, server.port, "pw4ftp",
				() -> new FtpBrowser2_jscape(false)), "junitBrowserFtpJ", driver.root, driver.local);
	}

	/** Stop Transfer during a download of several selected files leaves the rows after the current one. */
	@Test
	public void stopTransferEndsMultiRowDownload() throws Exception {
		server.startSlowDownloads(driver.root, "pw4ftp", 80000);
		driver.stopDuringDownload(driver.open(Paths.FTP_PROFILES_JSCAPE_FILEPATH, () -> new FtpProfiles2_jscape(null), "junitBrowserFtpJ", driver.local, server.port, "pw4ftp",
				() -> new FtpBrowser2_jscape(false)), "junitBrowserFtpJ");
	}
}
