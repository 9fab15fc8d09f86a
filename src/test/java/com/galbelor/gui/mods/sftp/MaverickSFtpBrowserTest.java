package com.galbelor.gui.mods.sftp;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.mods.ftp.BrowserDriver;
import com.galbelor.gui.mods.sftp.SFtpBrowser;
import com.galbelor.gui.mods.sftp.SFtpPanel;
import com.galbelor.gui.mods.sftp.maverick.SFtpBrowser2;
import com.galbelor.gui.mods.sftp.maverick.SFtpProfiles2;
import com.galbelor.testing.LocalSshServer;
import com.galbelor.testing.WorkFiles;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.digest.BuiltinDigests;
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

	/** A user sorts the local table by name, selects a.txt and deletes it: a.txt goes, the others stay. */
	@Test
	public void deletesTheSelectedFileOfASortedLocalTable() throws Exception {
		server.startSftp(driver.root, driver.folder(), "pw4ftp");
		WorkFiles.write(new File(driver.local, "a.txt"), "a", 1000000000000L);
		WorkFiles.write(new File(driver.local, "b.txt"), "b", 1000000000000L);
		final JFrame browser = driver.open(Paths.SSH_PROFILES_FILEPATH, () -> new SFtpProfiles2(null), "junitSortedSftp", driver.local,
				server.port, "pw4ftp", () -> new SFtpBrowser2(false));
		SwingUtilities.invokeAndWait(() -> {
			browser.setVisible(true);
			try {
				((JComboBox<?>) BrowserDriver.field(browser, "profileBox")).setSelectedItem("junitSortedSftp");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		final JTable localTable = BrowserDriver.field(browser, "localDirTable");
		BrowserDriver.act(browser, "connect");
		BrowserDriver.waitListed(localTable, "a.txt");
		SwingUtilities.invokeAndWait(() -> {
			// the order that shows a.txt at another row than the unsorted listing has it
			boolean first = "a.txt".equals(String.valueOf(localTable.getModel().getValueAt(0, 1)));
			localTable.getRowSorter().setSortKeys(Collections.singletonList(
					new RowSorter.SortKey(1, first ? SortOrder.DESCENDING : SortOrder.ASCENDING)));
		});
		BrowserDriver.select(localTable, "a.txt");
		BrowserDriver.act(browser, "localDelete");
		BrowserDriver.waitFor(() -> !new File(driver.local, "a.txt").exists(), "delete of a.txt");
		assertTrue(new File(driver.local, "b.txt").isFile());
		assertTrue(new File(driver.local, "up.txt").isFile());
	}

	/** The first SFTP browser (sftp.SFtpBrowser), whose panel connects through engine.mods.sftp.SSH2Connect. */
	@Test
	public void firstBrowserTransfersRenamesAndDeletes() throws Exception {
		server.startSftp(driver.root, driver.folder(), "pw4ftp");

		driver.open(Paths.SSH_PROFILES_FILEPATH, () -> new SFtpProfiles2(null), "junitFirstBrowserSftp", driver.local, server.port, "pw4ftp",
				() -> new SFtpBrowser());
		driver.exercisePanel(SFtpPanel.class, "junitFirstBrowserSftp", driver.root, driver.local);
	}

	/** The first browser's connection checks the server's key against the profile's host fingerprint. */
	@Test
	public void firstBrowserConnectsOnlyToTheHostOfTheProfileFingerprint() throws Exception {
		server.startSftp(driver.root, driver.folder(), "pw4ftp");
		String key = KeyUtils.getFingerPrint(BuiltinDigests.sha256, server.server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
		Properties p = server.profile("junitPrintSftp", "pw4ftp");
		p.setProperty("junitPrintSftp_hostFingerprint", key);
		WorkFiles.addProperties(Paths.SSH_PROFILES_FILEPATH, "Host_Data", p);
		assertNotNull(new com.galbelor.engine.mods.sftp.SSH2Connect().connect("junitPrintSftp"));
		p.setProperty("junitPrintSftp_hostFingerprint", "SHA256:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
		WorkFiles.addProperties(Paths.SSH_PROFILES_FILEPATH, "Host_Data", p);
		assertNull(new com.galbelor.engine.mods.sftp.SSH2Connect().connect("junitPrintSftp"));
	}

	/**
	 * The first SFTP browser (sftp.SFtpBrowser) with a slow server: while a download of big.bin,
	 * big2.bin and down.txt runs, the user double-clicks the empty remote folder sub. All files still
	 * arrive whole and the remote pane stays put.
	 */
	@Test
	public void firstBrowserDownloadIsNotDisturbedByRemoteNavigation() throws Exception {
		server.readDelayMillis = 150;
		server.startSftp(driver.root, driver.folder(), "pw4ftp");
		driver.open(Paths.SSH_PROFILES_FILEPATH, () -> new SFtpProfiles2(null), "junitNavSftp", driver.local, server.port, "pw4ftp",
				() -> new SFtpBrowser());
		driver.navigateDuringDownload(SFtpPanel.class, "junitNavSftp");
	}

	/** The same with the first Maverick SFTP browser (maverick.SFtpBrowser) and its panel. */
	@Test
	public void firstMaverickBrowserDownloadIsNotDisturbedByRemoteNavigation() throws Exception {
		server.readDelayMillis = 150;
		server.startSftp(driver.root, driver.folder(), "pw4ftp");
		driver.open(Paths.SSH_PROFILES_FILEPATH, () -> new SFtpProfiles2(null), "junitNavSftpM", driver.local, server.port, "pw4ftp",
				() -> new com.galbelor.gui.mods.sftp.maverick.SFtpBrowser());
		driver.navigateDuringDownload(com.galbelor.gui.mods.sftp.maverick.SFtpPanel.class, "junitNavSftpM");
	}
}
