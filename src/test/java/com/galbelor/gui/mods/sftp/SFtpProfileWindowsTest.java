package com.galbelor.gui.mods.sftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.mods.ftp.BrowserDriver;
import com.galbelor.gui.mods.sftp.jscape.SFtpProfiles2_jscape;
import com.galbelor.gui.mods.sftp.jscape.SFtpProfiles_jscape;
import com.galbelor.gui.mods.sftp.maverick.SFtpProfiles2;
import com.galbelor.testing.LocalSshServer;
import com.galbelor.testing.ProfileWindows;
import com.galbelor.testing.StoredTasks;
import com.galbelor.testing.TransferTaskParameters;
import com.galbelor.testing.WorkFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SFTP profile windows (Maverick and JScape): a user types a profile and saves it; the
 * password is stored encoded, and a stored SFTP / SFTP-J task using the profile downloads from a
 * local Apache MINA SSHD server. Needs a display (xvfb-run).
 */
public class SFtpProfileWindowsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalSshServer sshd = new LocalSshServer();
	private File root;
	private int port;
	private JDialog window;

	@Before
	public void start() throws Exception {
		root = ProfileWindows.serverFolder(tmp);
		sshd.startSftp(root, tmp.getRoot(), "s3cret!");
		port = sshd.port;
	}

	@After
	public void stop() throws Exception {
		if (window != null) SwingUtilities.invokeAndWait(() -> window.dispose());
	}

	private static void storeGetTask(String type, String title, File local, String profile) {
		StoredTasks.storeLaidOut(type, title, TransferTaskParameters.sftp("/pub", local, "*", "FtpTask.GET_FILES", profile));
	}

	@Test
	public void maverickWindowStoresProfileForSftpTask() throws Exception {
		window = ProfileWindows.open(Paths.SSH_PROFILES_FILEPATH, () -> new SFtpProfiles2(null));
		ProfileWindows.saveEncoded(window, Paths.SSH_PROFILES_FILEPATH, "junitWinSftp", port, "s3cret!");

		File local = tmp.newFolder("local");
		storeGetTask("TaskTypes.SFTP", "junitWinSftpGet", local, "junitWinSftp");
		assertEquals(-100, new RunTask().runTaskWait("junitWinSftpGet"));
		assertArrayEquals("prices".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(local, "price.list").toPath()));
	}

	/** The user deletes profile junitA in the window; the stored profile junitA_b stays whole. */
	@Test
	public void deletingAProfileKeepsAnotherWhoseNameBeginsWithIt() throws Exception {
		Properties p = WorkFiles.loopbackProfile("junitA", port, "s3cret!");
		p.putAll(WorkFiles.loopbackProfile("junitA_b", port, "s3cret!"));
		p.setProperty("profile_junitA", "junitA");
		p.setProperty("profile_junitA_b", "junitA_b");
		WorkFiles.addProperties(Paths.SSH_PROFILES_FILEPATH, "Host_Data", p);
		window = ProfileWindows.open(Paths.SSH_PROFILES_FILEPATH, () -> new SFtpProfiles2(null));
		BrowserDriver answerer = new BrowserDriver();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					((JList<?>) BrowserDriver.field(window, "hostList")).setSelectedValue("junitA", true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			final JButton del = BrowserDriver.field(window, "delButton");
			SwingUtilities.invokeLater(() -> del.doClick());
			BrowserDriver.waitFor(() -> UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null)
					.getProperty("junitA_host") == null, "delete of junitA");
		} finally {
			answerer.close();
		}
		Properties stored = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
		assertNotNull(stored.getProperty("junitA_b_host"));
		assertNotNull(stored.getProperty("junitA_b_password"));
		assertNotNull(stored.getProperty("profile_junitA_b"));
	}

	/** With other profiles stored, the user selects junitA in the first SFTP profile window, types junitC and saves: the list shows junitC, not junitA. */
	@Test
	public void renamingAProfileWhileOthersExistListsTheNewName() throws Exception {
		Properties p = WorkFiles.loopbackProfile("junitA", port, "s3cret!");
		p.putAll(WorkFiles.loopbackProfile("junitB", port, "s3cret!"));
		p.setProperty("profile_junitA", "junitA");
		p.setProperty("profile_junitB", "junitB");
		WorkFiles.addProperties(Paths.SSH_PROFILES_FILEPATH, "Host_Data", p);
		window = ProfileWindows.open(Paths.SSH_PROFILES_FILEPATH, () -> new SFtpProfiles(null));
		final JList<?> hosts = BrowserDriver.field(window, "hostList");
		SwingUtilities.invokeAndWait(() -> {
			try {
				hosts.setSelectedValue("junitA", true);
				((JTextField) BrowserDriver.field(window, "profileText")).setText("junitC");
				((JButton) BrowserDriver.field(window, "saveButton")).doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		final List<Object> listed = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < hosts.getModel().getSize(); i++) listed.add(hosts.getModel().getElementAt(i));
		});
		assertTrue(listed.toString(), listed.contains("junitC"));
		assertFalse(listed.toString(), listed.contains("junitA"));
		assertTrue(listed.toString(), listed.contains("junitB"));
		assertNotNull(UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null).getProperty("junitC_host"));
	}

	/**
	 * With no firewall profile stored yet, the user fills in the firewall tab of the window that
	 * make opens (name and host) and saves: the firewall profile is stored.
	 */
	private void firstFirewallProfileIsSaved(String hosts, String firewalls, Supplier<JDialog> make) throws Exception {
		new File(firewalls).delete();
		window = ProfileWindows.open(hosts, make);
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JTabbedPane) BrowserDriver.field(window, "mainTabbedPane")).setSelectedIndex(1);
				((JTextField) BrowserDriver.field(window, "fireProfileText")).setText("junitFw");
				((JTextField) BrowserDriver.field(window, "fireHostText")).setText("127.0.0.1");
				((JButton) BrowserDriver.field(window, "saveFireButton")).doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("127.0.0.1", UtilityMethods.loadProperties(firewalls, null).getProperty("junitFw_host"));
	}

	@Test
	public void firstFirewallProfileIsSavedInFirstWindow() throws Exception {
		firstFirewallProfileIsSaved(Paths.SSH_PROFILES_FILEPATH, Paths.SSH_FIREWALL_PROFILES_FILEPATH, () -> new SFtpProfiles(null));
	}

	@Test
	public void firstFirewallProfileIsSavedInJscapeWindow() throws Exception {
		firstFirewallProfileIsSaved(Paths.SSH_PROFILES_JSCAPE_FILEPATH, Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH, () -> new SFtpProfiles2_jscape(null));
	}

	@Test
	public void firstFirewallProfileIsSavedInOtherWindows() throws Exception {
		firstFirewallProfileIsSaved(Paths.SSH_PROFILES_FILEPATH, Paths.SSH_FIREWALL_PROFILES_FILEPATH, () -> new SFtpProfiles2(null));
		stop();
		firstFirewallProfileIsSaved(Paths.SSH_PROFILES_FILEPATH, Paths.SSH_FIREWALL_PROFILES_FILEPATH,
				() -> new com.galbelor.gui.mods.sftp.maverick.SFtpProfiles(null));
		stop();
		firstFirewallProfileIsSaved(Paths.SSH_PROFILES_JSCAPE_FILEPATH, Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH, () -> new SFtpProfiles_jscape(null));
	}

	@Test
	public void jscapeWindowStoresProfileForSftpJTask() throws Exception {
		window = ProfileWindows.open(Paths.SSH_PROFILES_JSCAPE_FILEPATH, () -> new SFtpProfiles2_jscape(null));
		ProfileWindows.saveEncoded(window, Paths.SSH_PROFILES_JSCAPE_FILEPATH, "junitWinSftpJ", port, "s3cret!");

		File local = tmp.newFolder("localj");
		storeGetTask("TaskTypes.SFTP-J", "junitWinSftpJGet", local, "junitWinSftpJ");
		assertEquals(-100, new RunTask().runTaskWait("junitWinSftpJGet"));
		assertArrayEquals("prices".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(local, "price.list").toPath()));
	}
}
