package com.galbelor.gui.mods.sftp.jscape;

import static com.galbelor.gui.mods.ftp.BrowserDriver.field;
import static com.galbelor.gui.mods.ftp.BrowserDriver.waitFor;
import static com.galbelor.gui.mods.ftp.BrowserDriver.waitListed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.mods.ftp.BrowserDriver;
import com.galbelor.testing.LocalSshServer;
import com.galbelor.testing.Windows;
import com.galbelor.testing.WorkFiles;

import java.io.File;
import java.util.Properties;
import java.util.Timer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SFTP-J browser panel (SFtpPanel_jscape) on the CkSFtp engine: connects with a stored profile
 * to a local Apache MINA SSHD server, lists both sides, uploads a file and downloads a file and a
 * folder through its transfer buttons. Needs a display (xvfb-run).
 */
public class SFtpPanelJscapeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalSshServer sshd = new LocalSshServer();
	private final BrowserDriver driver = new BrowserDriver();
	private JFrame frame;
	private SFtpPanel_jscape panel;

	@After
	public void stop() throws Exception {
		driver.close();
		if (panel != null && panel.getFileTransfer() != null) panel.getFileTransfer().Disconnect();
		SwingUtilities.invokeAndWait(() -> {
			if (frame != null) frame.dispose();
		});
	}

	@Test
	public void panelConnectsUploadsAndDownloads() throws Exception {
		File root = tmp.newFolder("server");
		File local = tmp.newFolder("local");
		WorkFiles.write(new File(root, "pub/down.txt"), "from server", 1000000000000L);
		WorkFiles.write(new File(root, "pub/tree/in.txt"), "inside tree", 1000000000000L);
		WorkFiles.write(new File(local, "up.txt"), "from client", 1000000000000L);
		connect(root, local);
		JTable localTable = field(panel, "locXferTable");
		JTable remoteTable = field(panel, "remXferTable");
		waitListed(remoteTable, "down.txt");
		waitListed(localTable, "up.txt");

		press("xferLocButton");
		waitFor(() -> new File(root, "pub/up.txt").length() == 11, "upload");
		assertEquals("from client", WorkFiles.read(new File(root, "pub/up.txt")));

		waitListed(remoteTable, "up.txt");
		waitListed(remoteTable, "tree");
		SwingUtilities.invokeAndWait(() -> {
			remoteTable.clearSelection();
			for (int r = 0; r < remoteTable.getRowCount(); r++) {
				Object name = remoteTable.getValueAt(r, 1);
				if ("down.txt".equals(name) || "tree".equals(name)) remoteTable.addRowSelectionInterval(r, r);
			}
		});
		press("xferRemButton");
		waitFor(() -> new File(local, "down.txt").length() == 11 && new File(local, "tree/in.txt").length() == 11, "download");
		assertEquals("from server", WorkFiles.read(new File(local, "down.txt")));
		assertEquals("inside tree", WorkFiles.read(new File(local, "tree/in.txt")));
	}

	@Test
	public void closingTheDeleteConfirmationKeepsTheFile() throws Exception {
		File root = tmp.newFolder("server");
		WorkFiles.write(new File(root, "pub/keep.txt"), "keep me", 1000000000000L);
		sshd.startSftp(root, tmp.getRoot(), "pw4sftpj");
		sshd.storeProfile(Paths.SSH_PROFILES_JSCAPE_FILEPATH, "junitPanelSftpJ", "pw4sftpj");
		Properties dirs = new Properties();
		dirs.setProperty("junitPanelSftpJ_locDir", tmp.newFolder("local").getPath());
		dirs.setProperty("junitPanelSftpJ_remDir", "/pub");
		WorkFiles.addProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, "Host_Data", dirs);
		driver.close(); // the user closes the confirmation instead of answering it
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			panel = new SFtpPanel_jscape(frame);
			frame.getContentPane().add(panel.getSFtpPane());
			frame.setVisible(true);
		});
		new Timer(true).schedule(new SFtpConnectThread("junitPanelSftpJ", panel), 0);
		waitListed(field(panel, "remXferTable"), "keep.txt");
		JButton delete = field(panel, "deleteRemButton");
		SwingUtilities.invokeLater(delete::doClick);
		waitFor(() -> Windows.showing().stream().anyMatch(w -> !Windows.all(w, JOptionPane.class).isEmpty()), "delete confirmation");
		SwingUtilities.invokeAndWait(Windows::closeMessages);
		BrowserDriver.settle();
		assertTrue(new File(root, "pub/keep.txt").isFile());
	}

	/**
	 * While a download of big.bin, big2.bin and down.txt runs from a slow server, the user
	 * double-clicks the empty remote folder sub and presses the remote refresh button: all files
	 * still arrive whole and the remote pane stays put.
	 */
	@Test
	public void downloadIsNotDisturbedByRemoteNavigation() throws Exception {
		File root = tmp.newFolder("server");
		File local = tmp.newFolder("local");
		WorkFiles.write(new File(root, "pub/down.txt"), "from server", 1000000000000L);
		BrowserDriver.bigFiles(new File(root, "pub"));
		sshd.readDelayMillis = 150;
		connect(root, local);
		JButton download = field(panel, "xferRemButton");
		JButton refresh = field(panel, "refreshRemButton");
		BrowserDriver.downloadWhileNavigating(field(panel, "remXferTable"), field(panel, "remDirText"), local,
				download::doClick, refresh::doClick);
	}

	/**
	 * Starts the server on root, stores the profile with local and /pub as its folders, shows the
	 * panel and connects it as the profile window's Connect button does.
	 */
	private void connect(File root, File local) throws Exception {
		sshd.startSftp(root, tmp.getRoot(), "pw4sftpj");
		sshd.storeProfile(Paths.SSH_PROFILES_JSCAPE_FILEPATH, "junitPanelSftpJ", "pw4sftpj");
		Properties dirs = new Properties();
		dirs.setProperty("junitPanelSftpJ_locDir", local.getPath());
		dirs.setProperty("junitPanelSftpJ_remDir", "/pub");
		WorkFiles.addProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, "Host_Data", dirs);

		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			panel = new SFtpPanel_jscape(frame);
			frame.getContentPane().add(panel.getSFtpPane());
			frame.setSize(1000, 700);
			frame.setVisible(true);
		});
		new Timer(true).schedule(new SFtpConnectThread("junitPanelSftpJ", panel), 0);
	}

	private void press(String button) throws Exception {
		JButton b = field(panel, button);
		SwingUtilities.invokeAndWait(b::doClick);
	}
}
