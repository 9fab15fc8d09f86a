package com.galbelor.gui.mods.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbelor.testing.ProfileWindows;
import com.galbelor.testing.WorkFiles;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the FTP/SFTP browsers as a user does: presses their actions, selects rows by name and
 * answers their option dialogs (new name typed, Yes / OK pressed), noting every dialog's message.
 * As a rule (@Rule(order = 1), inside the server's rule) it makes the server and local folders
 * with their files before the test, and closes after it.
 */
public final class BrowserDriver extends ExternalResource implements AutoCloseable {

	public final List<String> messages = new CopyOnWriteArrayList<>();
	private volatile String input;
	private volatile boolean running = true;
	private JDialog window;
	private JFrame browser;
	private final TemporaryFolder tmp = new TemporaryFolder();
	/** As a rule: the server's folder (with down.txt) and the local folder (with up.txt), in folder(). */
	public File root, local;

	/** Starts answering the option dialogs that the browsers open. */
	public BrowserDriver() {
		Thread t = new Thread(() -> {
			while (running) {
				try {
					SwingUtilities.invokeAndWait(this::answer);
					Thread.sleep(50);
				} catch (Exception e) {
					// keep answering
				}
			}
		}, "dialog answerer");
		t.setDaemon(true);
		t.start();
	}

	@Override
	protected void before() throws Throwable {
		tmp.create();
		root = tmp.newFolder("server");
		local = tmp.newFolder("local");
		files(root, local);
	}

	/** As a rule: the temporary folder holding root and local. */
	public File folder() {
		return tmp.getRoot();
	}

	@Override
	protected void after() {
		try {
			close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			tmp.delete();
		}
	}

	/** The text typed into the next input dialog. */
	public void typeNext(String text) {
		input = text;
	}

	private void answer() {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof JDialog) || !w.isShowing()) continue;
			JOptionPane op = find(w, JOptionPane.class);
			if (op == null) continue;
			messages.add(String.valueOf(op.getMessage()));
			JTextField tf = find(op, JTextField.class);
			if (tf != null && input != null) tf.setText(input);
			JButton b = find(op, JButton.class); // OK / Yes
			if (b != null) b.doClick();
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) return (T) c;
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				T t = find(k, type);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** A field of o (or, with o a Class, a static field), by name. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) throw e;
			}
		}
	}

	/** Calls o's no-argument action method (static when o is a Class) on the event thread, without waiting. */
	public static void act(final Object o, String name) throws Exception {
		Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
		final Method m = c.getDeclaredMethod(name);
		m.setAccessible(true);
		SwingUtilities.invokeLater(() -> {
			try {
				m.invoke(o instanceof Class ? null : o);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Selects the row of the table whose column 1 shows name; false when there is none. */
	public static boolean select(final JTable table, final String name) throws Exception {
		final boolean[] found = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			for (int r = 0; r < table.getRowCount(); r++) {
				if (name.equals(String.valueOf(table.getValueAt(r, 1)))) {
					table.setRowSelectionInterval(r, r);
					found[0] = true;
					return;
				}
			}
		});
		return found[0];
	}

	/** Waits (up to 5 s) until the table lists name. */
	public static void waitListed(JTable table, String name) throws Exception {
		waitFor(() -> {
			try {
				return select(table, name);
			} catch (Exception e) {
				return false;
			}
		}, "listed: " + name);
		settle();
		select(table, name);
	}

	/** Waits (up to 5 s) until the browser's background work (SwingWorker and Timer threads) has settled, as a user waits for the display. */
	public static void settle() throws Exception {
		int quiet = 0;
		long end = System.currentTimeMillis() + 5000;
		while (quiet < 4 && System.currentTimeMillis() < end) {
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				String n = t.getName();
				if ((n.startsWith("SwingWorker") || n.startsWith("Timer-")) && t.getState() == Thread.State.RUNNABLE) busy = true;
			}
			SwingUtilities.invokeAndWait(() -> { });
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(50);
		}
	}

	/** Waits up to 5 s for the condition. */
	public static void waitFor(BooleanSupplier ok, String what) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!ok.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** Saves a profile through the profile window (local folder, 127.0.0.1, port, tester, password). */
	public static void saveProfile(final JDialog window, final String profile, final File local, int port, String password)
			throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JTextField) field(window, "locDirText")).setText(local.getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		ProfileWindows.typeAndSave(window, profile, port, password);
	}

	/**
	 * Seeds the profiles file, saves the profile through the profile window that makeWindow opens
	 * (as saveProfile does), then opens the browser that makeBrowser builds; close disposes both.
	 */
	public JFrame open(String profilesFile, final Supplier<JDialog> makeWindow, String profile, File local, int port,
			String password, final Supplier<JFrame> makeBrowser) throws Exception {
		window = ProfileWindows.open(profilesFile, makeWindow);
		saveProfile(window, profile, local, port, password);
		SwingUtilities.invokeAndWait(() -> browser = makeBrowser.get());
		return browser;
	}

	/**
	 * With a "2" browser frame (profile box, local/remote tables, protected action methods): picks
	 * the profile, connects, lists, uploads local up.txt, downloads remote down.txt, renames the
	 * uploaded file to moved.txt and deletes it, checking the files on both sides.
	 */
	public void exercise(final JFrame browser, final String profile, final File root, final File local) throws Exception {
		show(browser, profile);
		JTable localTable = field(browser, "localDirTable");
		JTable remoteTable = field(browser, "remoteDirTable");
		act(browser, "connect");
		waitListed(remoteTable, "down.txt");
		waitListed(localTable, "up.txt");

		act(browser, "localTransfer");
		waitFor(() -> new File(root, "up.txt").length() == 11, "upload");
		assertEquals("from client", WorkFiles.read(new File(root, "up.txt")));

		waitListed(remoteTable, "down.txt");
		act(browser, "remoteTransfer");
		waitFor(() -> new File(local, "down.txt").length() == 11, "download");
		assertEquals("from server", WorkFiles.read(new File(local, "down.txt")));

		waitListed(remoteTable, "up.txt");
		typeNext("moved.txt");
		act(browser, "remoteRename");
		waitFor(() -> new File(root, "moved.txt").isFile() && !new File(root, "up.txt").exists(), "rename");
		waitListed(remoteTable, "moved.txt");
		act(browser, "remoteDelete");
		waitFor(() -> !new File(root, "moved.txt").exists(), "delete");
		assertTrue(new File(root, "down.txt").isFile());
		assertTrue(new File(local, "up.txt").isFile());
	}

	/** Shows a "2" browser frame and picks the profile in its profile box. */
	private static void show(final JFrame browser, final String profile) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			browser.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			browser.setVisible(true);
			try {
				((JComboBox<?>) field(browser, "profileBox")).setSelectedItem(profile);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * With a "2" browser frame and a server that sends slowly: writes the bigFiles, connects,
	 * selects big.bin, big2.bin and down.txt and downloads them, pressing Stop Transfer once a big
	 * file has begun to arrive. The rows after the one in progress must not be downloaded.
	 */
	public void stopDuringDownload(final JFrame browser, final String profile) throws Exception {
		bigFiles(root);
		show(browser, profile);
		final JTable table = field(browser, "remoteDirTable");
		act(browser, "connect");
		waitListed(table, "big2.bin");
		SwingUtilities.invokeAndWait(() -> {
			table.clearSelection();
			for (int r = 0; r < table.getRowCount(); r++) {
				String name = String.valueOf(table.getValueAt(r, 1));
				if (name.startsWith("big") || name.equals("down.txt")) table.addRowSelectionInterval(r, r);
			}
		});
		act(browser, "remoteTransfer");
		waitFor(() -> new File(local, "big.bin").length() > 0 || new File(local, "big2.bin").length() > 0, "download of a big file begins");
		act(browser, "stopTransfer");
		Thread.sleep(5000);
		assertFalse("all rows were downloaded after Stop Transfer", new File(local, "big.bin").exists()
				&& new File(local, "big2.bin").exists() && new File(local, "down.txt").exists());
	}

	/**
	 * With a first-generation browser frame shown (its panel's state and actions are static):
	 * connects the panel to the profile as its profile window does, then lists, uploads,
	 * downloads, renames and deletes as exercise does, through the panel's own actions.
	 */
	public void exercisePanel(final Class<?> panel, final String profile, final File root, final File local) throws Exception {
		JTable localTable = field(panel, "locXferTable");
		JTable remoteTable = field(panel, "remXferTable");
		final Method connect = panel.getDeclaredMethod("connectHost", String.class);
		connect.setAccessible(true);
		SwingUtilities.invokeLater(() -> {
			try {
				connect.invoke(null, profile);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		waitListed(remoteTable, "down.txt");
		waitListed(localTable, "up.txt");

		act(panel, "put");
		waitFor(() -> new File(root, "up.txt").length() == 11, "upload");
		assertEquals("from client", WorkFiles.read(new File(root, "up.txt")));

		waitListed(remoteTable, "down.txt");
		act(panel, "get");
		waitFor(() -> new File(local, "down.txt").length() == 11, "download");
		assertEquals("from server", WorkFiles.read(new File(local, "down.txt")));

		waitListed(remoteTable, "up.txt");
		typeNext("moved.txt");
		act(panel, "renameRemoteObject");
		waitFor(() -> new File(root, "moved.txt").isFile() && !new File(root, "up.txt").exists(), "rename");
		waitListed(remoteTable, "moved.txt");
		act(panel, "deleteRemoteObject");
		waitFor(() -> !new File(root, "moved.txt").exists(), "delete");
		assertTrue(new File(root, "down.txt").isFile());
	}

	/**
	 * With a first-generation browser frame shown and a server that sends slowly: writes the
	 * bigFiles, connects the panel as exercisePanel does and runs downloadWhileNavigating with the
	 * panel's get.
	 */
	public void navigateDuringDownload(final Class<?> panel, final String profile) throws Exception {
		bigFiles(root);
		final Method connect = panel.getDeclaredMethod("connectHost", String.class);
		connect.setAccessible(true);
		final Method get = panel.getDeclaredMethod("get");
		get.setAccessible(true);
		SwingUtilities.invokeAndWait(() -> {
			try {
				connect.invoke(null, profile);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		downloadWhileNavigating(field(panel, "remXferTable"), field(panel, "remDirText"), local, () -> {
			try {
				get.invoke(null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, null);
	}

	/** Writes big.bin and big2.bin (120000 bytes each) and the empty folder sub into folder. */
	public static void bigFiles(File folder) throws Exception {
		final byte[] big = new byte[120000];
		Arrays.fill(big, (byte) 'b');
		Files.write(new File(folder, "big.bin").toPath(), big);
		Files.write(new File(folder, "big2.bin").toPath(), big);
		new File(folder, "sub").mkdir();
	}

	/**
	 * With a connected panel whose remote pane shows the bigFiles and down.txt of a server that
	 * sends slowly: selects big.bin, big2.bin and down.txt and runs get, and once the first big file
	 * has begun double-clicks the empty remote folder sub, as a user navigating the pane does (a
	 * selected file is still to come then, whatever the listing order), then runs then unless it is
	 * null. get and then run on the event thread. All files must arrive whole in local and the pane
	 * must stay in the folder that the download lists.
	 */
	public static void downloadWhileNavigating(final JTable remoteTable, JTextField remDirText, final File local,
			final Runnable get, final Runnable then) throws Exception {
		waitListed(remoteTable, "sub");
		final String home = remDirText.getText();
		SwingUtilities.invokeAndWait(() -> {
			remoteTable.clearSelection();
			for (int r = 0; r < remoteTable.getRowCount(); r++) {
				String name = String.valueOf(remoteTable.getValueAt(r, 1));
				if (name.startsWith("big") || name.equals("down.txt")) remoteTable.addRowSelectionInterval(r, r);
			}
			get.run();
		});
		waitFor(() -> new File(local, "big.bin").length() > 0 || new File(local, "big2.bin").length() > 0, "download of a big file begins");
		select(remoteTable, "sub");
		SwingUtilities.invokeAndWait(() -> {
			Rectangle cell = remoteTable.getCellRect(remoteTable.getSelectedRow(), 1, true);
			remoteTable.dispatchEvent(new MouseEvent(remoteTable, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					cell.x + 2, cell.y + 2, 2, false));
			if (then != null) then.run();
		});
		waitFor(() -> new File(local, "down.txt").length() == 11 && new File(local, "big.bin").length() == 120000
				&& new File(local, "big2.bin").length() == 120000, "download of all three files");
		assertEquals("from server", WorkFiles.read(new File(local, "down.txt")));
		assertEquals(home, remDirText.getText());
	}

	/** Writes the server's down.txt and the local up.txt. */
	public static void files(File root, File local) throws Exception {
		WorkFiles.write(new File(root, "down.txt"), "from server", 1000000000000L);
		WorkFiles.write(new File(local, "up.txt"), "from client", 1000000000000L);
	}

	/** Stops answering dialogs and disposes the windows that open opened. */
	@Override
	public void close() throws Exception {
		running = false;
		SwingUtilities.invokeAndWait(() -> {
			if (window != null) window.dispose();
			if (browser != null) browser.dispose();
		});
	}
}
