package com.galbelor.gui.mods.sftp.maverick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.mods.ftp.jscape.SetPermissionsDialog;
import com.galbelor.testing.LocalSshServer;
import com.galbelor.testing.WorkFiles;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SFTP browser's "View/Set Permissions" on a remote file opens the permissions window with
 * the file's permissions ticked and shown (644, rw-r--r--); ticking more boxes and pressing OK sets them on the real file
 * through the local SFTP server. Needs a display (xvfb-run).
 */
public class SetPermissionsWindowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Rule
	public LocalSshServer sshd = new LocalSshServer();

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void collect(Container parent, List<Component> out) {
		for (Component c : parent.getComponents()) {
			out.add(c);
			if (c instanceof Container) collect((Container) c, out);
		}
	}

	private static SetPermissionsDialog waitForDialog() throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (w instanceof SetPermissionsDialog && w.isShowing()) return (SetPermissionsDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("permissions window did not open");
	}

	@Test
	public void permissionsTickedInTheWindowAreSetOnTheRemoteFile() throws Exception {
		File root = tmp.newFolder("remote");
		File file = WorkFiles.write(new File(root, "perm.txt"), "data", System.currentTimeMillis());
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
		sshd.startSftp(root, tmp.getRoot(), "s3cret!");
		String profile = "junitPermSftp";
		sshd.storeProfile(Paths.SSH_PROFILES_FILEPATH, profile, "s3cret!");
		Properties dirs = new Properties();
		dirs.setProperty(profile + "_locDir", tmp.newFolder("local").getPath());
		WorkFiles.addProperties(Paths.SSH_PROFILES_FILEPATH, "Host_Data", dirs);

		final SFtpBrowser2[] browser = new SFtpBrowser2[1];
		SwingUtilities.invokeAndWait(() -> {
			browser[0] = new SFtpBrowser2(Boolean.FALSE);
			browser[0].setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
			browser[0].setVisible(true);
			try {
				((JComboBox) field(browser[0], "profileBox")).setSelectedItem(profile);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			browser[0].connect();
		});
		try {
			final JTable remote = (JTable) field(browser[0], "remoteDirTable");
			final int[] row = { -1 };
			long end = System.currentTimeMillis() + 8000;
			while (row[0] < 0 && System.currentTimeMillis() < end) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					for (int i = 0; i < remote.getRowCount(); i++)
						if ("perm.txt".equals(String.valueOf(remote.getValueAt(i, 1)))) row[0] = i;
				});
			}
			assertTrue("perm.txt not listed", row[0] >= 0);

			SwingUtilities.invokeLater(() -> {
				remote.setRowSelectionInterval(row[0], row[0]);
				browser[0].remotePermissions();
			});
			final SetPermissionsDialog dialog = waitForDialog();
			final List<String> ticked = new ArrayList<String>();
			final List<String> labels = new ArrayList<String>();
			SwingUtilities.invokeAndWait(() -> {
				try {
					for (String box : new String[] { "ownerRead", "ownerWrite", "ownerExecute", "groupRead", "groupWrite",
							"groupExecute", "worldRead", "worldWrite", "worldExecute" })
						if (((AbstractButton) field(dialog, box)).isSelected()) ticked.add(box);
					List<Component> cs = new ArrayList<Component>();
					collect(dialog.getContentPane(), cs);
					for (Component c : cs) if (c instanceof JLabel) labels.add(((JLabel) c).getText());
					((AbstractButton) field(dialog, "ownerExecute")).doClick();
					((AbstractButton) field(dialog, "groupWrite")).doClick();
					for (Component c : cs) if (c instanceof JLabel) labels.add(((JLabel) c).getText());
					for (Component c : cs)
						if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertEquals("[ownerRead, ownerWrite, groupRead, worldRead]", ticked.toString());
			assertTrue(labels.toString(), labels.contains("644") && labels.contains("rw-r--r--"));
			assertTrue(labels.toString(), labels.contains("764") && labels.contains("rwxrw-r--"));

			end = System.currentTimeMillis() + 5000;
			String perms = "";
			while (System.currentTimeMillis() < end) {
				perms = PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
				if (perms.equals("rwxrw-r--")) break;
				Thread.sleep(100);
			}
			assertEquals("rwxrw-r--", perms);
		} finally {
			SwingUtilities.invokeAndWait(() -> browser[0].dispose());
		}
	}
}
