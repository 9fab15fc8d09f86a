package com.galbelor.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Drives the FTP/SFTP profile windows as a user does: type a profile, press Save. */
public final class ProfileWindows {

	private ProfileWindows() {
	}

	/** A profile already stored, so that the window does not ask for a first profile name. */
	public static void seed(String file) {
		new File(file).getParentFile().mkdirs();
		Properties p = UtilityMethods.loadProperties(file, null);
		p.setProperty("profile_junitSeed", "junitSeed");
		p.setProperty("junitSeed_host", "localhost");
		UtilityMethods.saveProperties(p, file, "Host_Data");
	}

	/** Seeds the profiles file and opens the profile window that make builds (on the event thread). */
	public static JDialog open(String file, final Supplier<JDialog> make) throws Exception {
		seed(file);
		final JDialog[] window = new JDialog[1];
		SwingUtilities.invokeAndWait(() -> window[0] = make.get());
		return window[0];
	}

	/** A server folder "server" in tmp holding pub/price.list ("prices"). */
	public static File serverFolder(org.junit.rules.TemporaryFolder tmp) throws Exception {
		File root = tmp.newFolder("server");
		new File(root, "pub").mkdirs();
		Files.write(new File(root, "pub/price.list").toPath(), "prices".getBytes(StandardCharsets.UTF_8));
		return root;
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Types the profile (127.0.0.1, port, user tester) into the window and presses its Save button. */
	public static void typeAndSave(final JDialog window, final String profile, final int port, final String password)
			throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JTextField) field(window, "profileText")).setText(profile);
				((JTextField) field(window, "hostText")).setText("127.0.0.1");
				((JTextField) field(window, "portText")).setText(Integer.toString(port));
				((JTextField) field(window, "userText")).setText("tester");
				((JTextField) field(window, "passwordText")).setText(password);
				((JButton) field(window, "saveButton")).doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Types and saves the profile (as typeAndSave) and checks that its password is stored encoded (as assertEncoded). */
	public static void saveEncoded(JDialog window, String file, String profile, int port, String password) throws Exception {
		typeAndSave(window, profile, port, password);
		assertEncoded(file, profile, password);
	}

	/** The profile's password is stored encoded, and decodes to the typed one. */
	public static void assertEncoded(String file, String profile, String password) {
		String stored = UtilityMethods.loadProperties(file, null).getProperty(profile + "_password");
		assertTrue(stored, stored.startsWith("***"));
		assertFalse(stored.contains(password));
		assertEquals(password, PasswordEncDec.decodePassword(stored));
	}
}
