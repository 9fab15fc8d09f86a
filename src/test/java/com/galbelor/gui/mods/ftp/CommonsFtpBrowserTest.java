package com.galbelor.gui.mods.ftp;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.mods.ftp.commons.FtpBrowser;
import com.galbelor.gui.mods.ftp.commons.FtpBrowser2;
import com.galbelor.gui.mods.ftp.commons.FtpPanel;
import com.galbelor.gui.mods.ftp.commons.FtpProfiles2;
import com.galbelor.testing.LocalFtpServer;
import com.galbelor.testing.WorkFiles;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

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

	@Test
	public void deleteInSortedRemoteTableDeletesTheSelectedFile() throws Exception {
		server.start(driver.root, "pw4ftp");
		WorkFiles.write(new File(driver.root, "a.txt"), "a", 1000000000000L);
		final JFrame browser = driver.open(Paths.FTP_PROFILES_FILEPATH, () -> new FtpProfiles2(null), "junitBrowserFtp", driver.local, server.port, "pw4ftp",
				() -> new FtpBrowser2(false));
		SwingUtilities.invokeAndWait(() -> {
			browser.setVisible(true);
			try {
				((JComboBox<?>) BrowserDriver.field(browser, "profileBox")).setSelectedItem("junitBrowserFtp");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		final JTable remoteTable = BrowserDriver.field(browser, "remoteDirTable");
		BrowserDriver.act(browser, "connect");
		BrowserDriver.waitListed(remoteTable, "down.txt");
		BrowserDriver.waitListed(remoteTable, "a.txt");
		// sorted by name so that the selected row's place differs from its place in the listing
		SwingUtilities.invokeAndWait(() -> {
			for (SortOrder order : new SortOrder[] { SortOrder.ASCENDING, SortOrder.DESCENDING }) {
				remoteTable.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(1, order)));
				for (int r = 0; r < remoteTable.getRowCount(); r++) {
					if ("a.txt".equals(String.valueOf(remoteTable.getValueAt(r, 1)))) remoteTable.setRowSelectionInterval(r, r);
				}
				if (remoteTable.convertRowIndexToModel(remoteTable.getSelectedRow()) != remoteTable.getSelectedRow()) return;
			}
		});
		BrowserDriver.act(browser, "remoteDelete");
		BrowserDriver.waitFor(() -> !new File(driver.root, "a.txt").exists(), "delete of a.txt");
		assertTrue(new File(driver.root, "down.txt").isFile());
	}

	/**
	 * The first Commons FTP browser (FtpBrowser): while a download of big.bin, big2.bin and down.txt
	 * runs, the user double-clicks the empty folder sub in the remote pane. The download still
	 * brings all files whole, and the pane stays in the server's folder.
	 */
	@Test
	public void firstBrowserDownloadIsNotDisturbedByRemoteNavigation() throws Exception {
		server.startSlowDownloads(driver.root, "pw4ftp", 80000);
		driver.open(Paths.FTP_PROFILES_FILEPATH, () -> new FtpProfiles2(null), "junitFirstBrowserFtp", driver.local, server.port, "pw4ftp",
				() -> new FtpBrowser());
		driver.navigateDuringDownload(FtpPanel.class, "junitFirstBrowserFtp");
	}

	/** The same with the older FTP browser (gui.mods.ftp.FtpBrowser) and its panel. */
	@Test
	public void olderBrowserDownloadIsNotDisturbedByRemoteNavigation() throws Exception {
		server.startSlowDownloads(driver.root, "pw4ftp", 80000);
		driver.open(Paths.FTP_PROFILES_FILEPATH, () -> new FtpProfiles2(null), "junitOlderBrowserFtp", driver.local, server.port, "pw4ftp",
				() -> new com.galbelor.gui.mods.ftp.FtpBrowser());
		driver.navigateDuringDownload(com.galbelor.gui.mods.ftp.FtpPanel.class, "junitOlderBrowserFtp");
	}
}
