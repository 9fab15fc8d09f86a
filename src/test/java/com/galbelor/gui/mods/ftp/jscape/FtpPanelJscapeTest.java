package com.galbelor.gui.mods.ftp.jscape;

import static com.galbelor.gui.mods.ftp.BrowserDriver.field;
import static com.galbelor.gui.mods.ftp.BrowserDriver.select;
import static com.galbelor.gui.mods.ftp.BrowserDriver.waitFor;
import static com.galbelor.gui.mods.ftp.BrowserDriver.waitListed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.mods.ftp.BrowserDriver;
import com.galbelor.testing.LocalFtpServer;
import com.galbelor.testing.WorkFiles;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The FTP (J) browser window (FtpBrowser_jscape with FtpPanel_jscape) on the CkFtp2 engine:
 * connects with a profile picked in its profiles window, lists both sides, uploads and downloads
 * a file with its transfer buttons, against a local Apache FtpServer. Needs a display (xvfb-run).
 */
public class FtpPanelJscapeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalFtpServer server = new LocalFtpServer();
	private final BrowserDriver driver = new BrowserDriver();
	private FtpBrowser_jscape browser;

	@After
	public void stop() throws Exception {
		driver.close();
		SwingUtilities.invokeAndWait(() -> {
			if (browser != null) {
				browser.cancel();
			}
		});
	}

	@Test
	public void connectsUploadsAndDownloads() throws Exception {
		File root = tmp.newFolder("server");
		File local = tmp.newFolder("local");
		WorkFiles.write(new File(root, "down.txt"), "from server", 1000000000000L);
		WorkFiles.write(new File(local, "up.txt"), "from client", 1000000000000L);
		server.start(root, "pw4ftpj");
		Properties p = server.profile("junitPanelFtpJ", "pw4ftpj");
		p.setProperty("profile_junitPanelFtpJ", "junitPanelFtpJ");
		p.setProperty("junitPanelFtpJ_locDir", local.getPath());
		p.setProperty("junitPanelFtpJ_remDir", "");
		WorkFiles.addProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data", p);

		SwingUtilities.invokeAndWait(() -> browser = new FtpBrowser_jscape());
		FtpPanel_jscape panel = FtpBrowser_jscape.ftpPanel_jscape;
		JTable locTable = field(panel, "locXferTable");
		JTable remTable = field(panel, "remXferTable");

		// Connect: the panel's Connect button opens the profiles window; pick the profile there
		SwingUtilities.invokeAndWait(() -> press(panel, "connectButton"));
		FtpProfiles_jscape[] profiles = new FtpProfiles_jscape[1];
		waitFor(() -> (profiles[0] = profilesWindow()) != null, "profiles window");
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JList<?>) field(FtpProfiles_jscape.class, "hostList")).setSelectedValue("junitPanelFtpJ", true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			press(profiles[0], "connectButton");
		});
		waitListed(remTable, "down.txt");
		waitListed(locTable, "up.txt");
		assertTrue(panel.getFileTransfer().get_IsConnected());

		// Upload the selected local file
		assertTrue(select(locTable, "up.txt"));
		SwingUtilities.invokeAndWait(() -> press(panel, "xferLocButton"));
		waitFor(() -> new File(root, "up.txt").length() == 11, "upload");
		assertEquals("from client", WorkFiles.read(new File(root, "up.txt")));
		waitListed(remTable, "up.txt");

		// Download the selected remote file
		assertTrue(select(remTable, "down.txt"));
		SwingUtilities.invokeAndWait(() -> press(panel, "xferRemButton"));
		waitFor(() -> new File(local, "down.txt").length() == 11, "download");
		assertEquals("from server", WorkFiles.read(new File(local, "down.txt")));
		waitListed(locTable, "down.txt");
	}

	/**
	 * While a download of big.bin, big2.bin and down.txt runs from a slow server, the user
	 * double-clicks the empty remote folder sub once the first big file has begun (a selected file
	 * is still to come then, whatever the listing order): all files still arrive whole and the
	 * remote pane stays put.
	 */
	@Test
	public void downloadIsNotDisturbedByRemoteNavigation() throws Exception {
		File root = tmp.newFolder("server");
		File local = tmp.newFolder("local");
		WorkFiles.write(new File(root, "down.txt"), "from server", 1000000000000L);
		byte[] big = new byte[120000];
		Arrays.fill(big, (byte) 'b');
		Files.write(new File(root, "big.bin").toPath(), big);
		Files.write(new File(root, "big2.bin").toPath(), big);
		new File(root, "sub").mkdir();
		server.startSlowDownloads(root, "pw4ftpj", 80000);
		Properties p = server.profile("junitNavFtpJ", "pw4ftpj");
		p.setProperty("profile_junitNavFtpJ", "junitNavFtpJ");
		p.setProperty("junitNavFtpJ_locDir", local.getPath());
		p.setProperty("junitNavFtpJ_remDir", "");
		WorkFiles.addProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data", p);

		SwingUtilities.invokeAndWait(() -> browser = new FtpBrowser_jscape());
		FtpPanel_jscape panel = FtpBrowser_jscape.ftpPanel_jscape;
		JTable remTable = field(panel, "remXferTable");
		JTextField remDirText = field(panel, "remDirText");
		SwingUtilities.invokeAndWait(() -> press(panel, "connectButton"));
		FtpProfiles_jscape[] profiles = new FtpProfiles_jscape[1];
		waitFor(() -> (profiles[0] = profilesWindow()) != null, "profiles window");
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JList<?>) field(FtpProfiles_jscape.class, "hostList")).setSelectedValue("junitNavFtpJ", true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			press(profiles[0], "connectButton");
		});
		waitListed(remTable, "sub");
		String home = remDirText.getText();
		SwingUtilities.invokeAndWait(() -> {
			remTable.clearSelection();
			for (int r = 0; r < remTable.getRowCount(); r++) {
				String name = String.valueOf(remTable.getValueAt(r, 1));
				if (name.startsWith("big") || name.equals("down.txt")) remTable.addRowSelectionInterval(r, r);
			}
			press(panel, "xferRemButton");
		});
		waitFor(() -> new File(local, "big.bin").length() > 0 || new File(local, "big2.bin").length() > 0, "download of a big file begins");
		select(remTable, "sub");
		SwingUtilities.invokeAndWait(() -> {
			Rectangle cell = remTable.getCellRect(remTable.getSelectedRow(), 1, true);
			remTable.dispatchEvent(new MouseEvent(remTable, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					cell.x + 2, cell.y + 2, 2, false));
		});
		waitFor(() -> new File(local, "down.txt").length() == 11 && new File(local, "big.bin").length() == big.length
				&& new File(local, "big2.bin").length() == big.length, "download of all three files");
		assertEquals("from server", WorkFiles.read(new File(local, "down.txt")));
		assertEquals(home, remDirText.getText());
	}

	private static void press(Object owner, String button) {
		try {
			((JButton) field(owner, button)).doClick();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static FtpProfiles_jscape profilesWindow() {
		for (Window w : Window.getWindows()) {
			if (w instanceof FtpProfiles_jscape && w.isShowing()) {
				return (FtpProfiles_jscape) w;
			}
		}
		return null;
	}
}
