package com.galbelor.gui.mods.encrypt.gpg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.testing.WorkFiles;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The encryption manager (AutoKrypt's key store tab and its windows): a user generates a key pair
 * in the key generation window, the key store lists it, and the user encrypts a folder's files by
 * hand with an encryption profile for that key and decrypts them by hand again; a folder added to
 * the favourites is listed with its files and kept for the next start. gpg runs in a
 * GnuPG home of the tests (through the program folder's gnupg/gpg and the key store's shell command
 * setting). Needs a display and gpg.
 */
public class EncryptionManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;

	@After
	public void stopAgent() throws Exception {
		new File(Paths.GNUPG_FOLDER, "gpg").delete();
		new File(Paths.GNUPG_FOLDER).delete();
		if (home != null) {
			ProcessBuilder pb = new ProcessBuilder("gpgconf", "--kill", "gpg-agent");
			pb.environment().put("GNUPGHOME", home.getAbsolutePath());
			pb.start().waitFor();
		}
	}

	private static void collect(Container parent, List<Component> out) {
		for (Component c : parent.getComponents()) {
			out.add(c);
			if (c instanceof Container) collect((Container) c, out);
		}
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Closes every message box that shows up until the condition holds (at most the given seconds). */
	private static List<String> dismissUntil(java.util.function.BooleanSupplier done, int seconds) throws Exception {
		List<String> messages = new ArrayList<String>();
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (!w.isShowing() || !(w instanceof JDialog)) continue;
					List<Component> cs = new ArrayList<Component>();
					collect(w, cs);
					for (Component c : cs)
						if (c instanceof JOptionPane) { messages.add(String.valueOf(((JOptionPane) c).getMessage())); w.dispose(); break; }
				}
			});
			Thread.sleep(100);
		}
		return messages;
	}

	@Test
	public void generatedKeyIsListedAndEncryptsAndDecryptsFilesByHand() throws Exception {
		assumeTrue(new ProcessBuilder("gpg", "--version").start().waitFor() == 0);
		home = WorkFiles.gnupgHome();
		new File(Paths.TEMP_FOLDER).mkdirs();
		// the gpg of the program folder (as an install brings it), working on the temporary home
		File gpg = new File(Paths.GNUPG_FOLDER, "gpg");
		gpg.getParentFile().mkdirs();
		Files.write(gpg.toPath(), ("#!/bin/sh\nGNUPGHOME='" + home.getAbsolutePath() + "' exec gpg \"$@\"\n").getBytes(StandardCharsets.UTF_8));
		gpg.setExecutable(true);

		// key generation window
		final EncryptKeyGen[] gen = new EncryptKeyGen[1];
		SwingUtilities.invokeAndWait(() -> gen[0] = new EncryptKeyGen());
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JTextField) field(gen[0], "nameText")).setText("Manager Tester");
				((JTextField) field(gen[0], "emailText")).setText("manager@example.com");
				((JTextField) field(gen[0], "commentText")).setText("test key");
				((JTextField) field(gen[0], "passphraseText")).setText("pass0815");
				((JTextField) field(gen[0], "confirmPassphraseText")).setText("pass0815");
				((AbstractButton) field(gen[0], "generate")).doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		final JTable[] table = new JTable[1];
		SwingUtilities.invokeAndWait(() -> {
			List<Component> cs = new ArrayList<Component>();
			collect(new EncryptKeyStore(), cs);
			for (Component c : cs) if (c instanceof JTable) table[0] = (JTable) c;
		});
		List<String> said = dismissUntil(() -> keys(table[0]).contains("manager@example.com"), 90);
		SwingUtilities.invokeAndWait(gen[0]::dispose);
		String listed = keys(table[0]);
		assertTrue(said + " " + listed, listed.contains("Public") && listed.contains("Private") && listed.contains("manager@example.com"));

		// profiles for the key, as the profile tab stores them
		WorkFiles.encryptionProfiles("toManager", "fromManager", "manager@example.com", "pass0815");

		File src = tmp.newFolder("src");
		File enc = tmp.newFolder("enc");
		File dec = tmp.newFolder("dec");
		byte[] plain = "board minutes".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(src, "minutes.txt").toPath(), plain);

		// encrypt by hand
		final EncryptFilesManually[] e = new EncryptFilesManually[1];
		SwingUtilities.invokeAndWait(() -> e[0] = new EncryptFilesManually(null, src.getPath(), "*"));
		SwingUtilities.invokeLater(() -> {
			e[0].profileBox.setSelectedItem("toManager");
			e[0].targetDirText.setText(enc.getPath());
			e[0].applyButton.doClick();
		});
		File encrypted = new File(enc, "minutes.txt.pgp");
		said = dismissUntil(() -> encrypted.isFile() && encrypted.length() > 0, 30);
		assertTrue(said.toString() + java.util.Arrays.toString(enc.list()), encrypted.isFile());
		Thread.sleep(500);
		assertFalse(new String(Files.readAllBytes(encrypted.toPath()), StandardCharsets.ISO_8859_1).contains("board"));
		SwingUtilities.invokeAndWait(e[0]::dispose);

		// decrypt by hand
		final DecryptFilesManually[] d = new DecryptFilesManually[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new DecryptFilesManually(null, enc.getPath(), ""));
		SwingUtilities.invokeLater(() -> {
			d[0].profileBox.setSelectedItem("fromManager");
			d[0].targetDirText.setText(dec.getPath());
			d[0].applyButton.doClick();
		});
		File decrypted = new File(dec, "minutes.txt");
		said = dismissUntil(() -> decrypted.isFile() && decrypted.length() == plain.length, 30);
		assertArrayEquals(said.toString(), plain, Files.readAllBytes(decrypted.toPath()));
		SwingUtilities.invokeAndWait(d[0]::dispose);
	}

	@Test
	public void favouriteFolderIsAddedListedAndKept() throws Exception {
		File folder = tmp.newFolder("fav" + System.nanoTime());
		Files.write(new File(folder, "plan.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
		final EncryptFavorites[] fav = new EncryptFavorites[1];
		SwingUtilities.invokeAndWait(() -> fav[0] = new EncryptFavorites());
		java.util.Set<Window> before = new java.util.HashSet<Window>(java.util.Arrays.asList(Window.getWindows()));
		SwingUtilities.invokeLater(() -> {
			List<Component> cs = new ArrayList<Component>();
			collect(fav[0], cs);
			for (Component c : cs) if (c instanceof AbstractButton && "Add Favorite".equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
		});
		Window add = null;
		for (int i = 0; i < 100 && add == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) if (w.isShowing() && !before.contains(w)) add = w;
		}
		final Window dialog = add;
		SwingUtilities.invokeAndWait(() -> {
			List<Component> cs = new ArrayList<Component>();
			collect(dialog, cs);
			for (Component c : cs) if (c instanceof JTextField) { ((JTextField) c).setText(folder.getPath()); break; }
			for (Component c : cs)
				if (c instanceof AbstractButton && com.galbelor.gui.MessagesGui.getString("All.save").equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
		});
		// listed now, and again when the tab is built anew (next start)
		for (EncryptFavorites f : new EncryptFavorites[] { fav[0], null }) {
			final EncryptFavorites[] shown = { f };
			final List<String> rows = new ArrayList<String>();
			SwingUtilities.invokeAndWait(() -> {
				if (shown[0] == null) shown[0] = new EncryptFavorites();
				List<Component> cs = new ArrayList<Component>();
				collect(shown[0], cs);
				for (Component c : cs)
					if (c instanceof javax.swing.JTree) {
						javax.swing.JTree t = (javax.swing.JTree) c;
						for (int i = 0; i < t.getRowCount(); i++) {
							Object node = t.getPathForRow(i).getLastPathComponent();
							if (node instanceof EncryptTreeFileNodeModel && ((EncryptTreeFileNodeModel) node).getFile().equals(folder)) t.expandRow(i);
							rows.add(node instanceof EncryptTreeFileNodeModel ? ((EncryptTreeFileNodeModel) node).getFile().getPath() : node.toString());
						}
					}
			});
			assertTrue(rows.toString(), rows.contains(folder.getPath()) && rows.contains(new File(folder, "plan.txt").getPath()));
		}
	}

	private static String keys(JTable t) {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < t.getRowCount(); r++)
			for (int c = 0; c < t.getColumnCount(); c++) sb.append(t.getValueAt(r, c)).append(' ');
		return sb.toString();
	}
}
