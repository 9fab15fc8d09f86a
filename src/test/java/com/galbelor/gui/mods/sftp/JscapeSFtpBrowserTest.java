package com.galbelor.gui.mods.sftp;

import static org.junit.Assert.assertFalse;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.mods.ftp.BrowserDriver;
import com.galbelor.gui.mods.sftp.jscape.SFtpBrowser2_jscape;
import com.galbelor.gui.mods.sftp.jscape.SFtpProfiles2_jscape;
import com.galbelor.testing.LocalSshServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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
		Log.chilkatSftpDebugLog.delete(); // left by an earlier run

		PrintStream stderr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		try {
			driver.exercise(driver.open(Paths.SSH_PROFILES_JSCAPE_FILEPATH, () -> new SFtpProfiles2_jscape(null), "junitBrowserSftpJ", driver.local, server.port, "pw4ftp",
					() -> new SFtpBrowser2_jscape(false)), "junitBrowserSftpJ", driver.root, driver.local);
			Thread.sleep(5500); // the debug tab's timer ticks every 5 s
		} finally {
			System.setErr(stderr);
		}
		// the debug tab's refresh prints no exception, with or without its log file
		assertFalse(err.toString(), err.toString().contains("at " + SFtpBrowser2_jscape.class.getName()));
	}
}
