package com.galbelor.gui.mods.zipkrypt;

import static com.galbelor.testing.Windows.all;
import static com.galbelor.testing.Windows.button;
import static com.galbelor.testing.Windows.closeMessages;
import static com.galbelor.testing.Windows.showing;
import static com.galbelor.testing.Windows.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.mods.var.UserVariable;
import com.galbelor.gui.MessagesGui;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.lingala.zip4j.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ZipKrypt's panel on real files: the user adds a folder as a favourite, selects a file in the
 * favourites tree, quick-zips it with a password (an AES zip that cannot be read without it), then
 * selects the zip and quick-unzips it with the password into another folder. Needs a display.
 */
public class ZipKryptPanelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Closes message boxes until the condition holds (at most 15 s). */
	private static void dismissUntil(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(() -> closeMessages());
			Thread.sleep(100);
		}
	}

	/** Selects the tree row of the file (expanding the favourite folder first). */
	private static void select(JTree tree, File file) {
		tree.expandRow(0);
		for (int i = 0; i < tree.getRowCount(); i++) {
			TreePath p = tree.getPathForRow(i);
			if (!(p.getLastPathComponent() instanceof com.galbelor.gui.mods.encrypt.gpg.EncryptTreeFileNodeModel)) continue;
			File f = ((com.galbelor.gui.mods.encrypt.gpg.EncryptTreeFileNodeModel) p.getLastPathComponent()).getFile();
			if (f.equals(file)) {
				tree.setSelectionPath(p);
				return;
			}
			if (f.equals(file.getParentFile())) tree.expandRow(i);
		}
		throw new AssertionError(file + " not in the favourites tree");
	}

	/** Shows the panel in a frame, with the folder added as a favourite the way the user adds one. */
	private static ZipKryptPanel showWithFavourite(File folder) throws Exception {
		JFrame frame = new JFrame();
		ZipKryptPanel[] panel = new ZipKryptPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new ZipKryptPanel(frame);
			frame.getContentPane().add(panel[0]);
			frame.pack();
			frame.setVisible(true);
		});
		Set<Window> before = showing();
		SwingUtilities.invokeLater(() -> button(panel[0], "Add Favorite").doClick());
		Window add = waitFor(before, w -> w instanceof JDialog && w.getClass().getSimpleName().equals("AddNetworkPath"));
		SwingUtilities.invokeAndWait(() -> {
			all(add, JTextField.class).get(0).setText(folder.getPath());
			button(add, MessagesGui.getString("All.save")).doClick();
		});
		return panel[0];
	}

	@Test
	public void quickZipAndQuickUnzipWithPasswordOnAFavouriteFolder() throws Exception {
		File folder = tmp.newFolder("docs");
		File out = tmp.newFolder("out");
		byte[] plain = "salary list".getBytes(StandardCharsets.UTF_8);
		File doc = new File(folder, "salaries.txt");
		Files.write(doc.toPath(), plain);

		// add the folder as a favourite
		final ZipKryptPanel panel = showWithFavourite(folder);
		final JTree tree = all(panel, JTree.class).get(0);

		// quick zip the selected file with a password
		Set<Window> b1 = showing();
		SwingUtilities.invokeAndWait(() -> select(tree, doc));
		SwingUtilities.invokeLater(() -> button(panel, "Quick Zip").doClick());
		Window zip = waitFor(b1, w -> w instanceof ZipEncryptManually);
		SwingUtilities.invokeLater(() -> {
			all(zip, JPasswordField.class).get(0).setText("zip4711");
			button(zip, "Encrypt and Zip").doClick();
		});
		File zipped = new File(folder, "salaries.txt.zip");
		dismissUntil(() -> {
			try {
				return zipped.isFile() && new ZipFile(zipped).getFileHeaders().size() > 0;
			} catch (Exception e) {
				return false;
			}
		});
		ZipFile zf = new ZipFile(zipped);
		assertTrue(java.util.Arrays.toString(folder.list()), zf.isEncrypted());

		// quick unzip the zip with the password
		SwingUtilities.invokeAndWait(() -> {
			ZipKryptPanel.updateTree();
			select(tree, zipped);
		});
		Set<Window> b2 = showing();
		SwingUtilities.invokeLater(() -> button(panel, "Quick Unzip").doClick());
		UnzipDecryptManually unzip = (UnzipDecryptManually) waitFor(b2, w -> w instanceof UnzipDecryptManually);
		SwingUtilities.invokeLater(() -> {
			unzip.passwordText.setText("zip4711");
			unzip.targetDirText.setText(out.getPath());
			button(unzip, "Unzip and Decrypt").doClick();
		});
		File restored = new File(out, "salaries.txt");
		dismissUntil(() -> restored.isFile() && restored.length() == plain.length);
		assertArrayEquals(java.util.Arrays.toString(out.list()), plain, Files.readAllBytes(restored.toPath()));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
	}

	/** Right-clicks the tree row of the file and clicks that item of the popup menu (the item's window opens later). */
	private static void popup(JTree tree, File file, String item) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			select(tree, file);
			java.awt.Rectangle r = tree.getPathBounds(tree.getSelectionPath());
			tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
					r.x + 2, r.y + 2, 1, true, java.awt.event.MouseEvent.BUTTON3));
		});
		SwingUtilities.invokeLater(() -> {
			for (Window w : Window.getWindows())
				for (JMenuItem m : all(w, JMenuItem.class)) if (m.isShowing() && m.getText().equals(item)) { m.doClick(); return; }
		});
	}

	@Test
	public void rootReexpandsNewFolderGoesIntoTheFolderAndMoveToItsOwnFolderKeepsTheFile() throws Exception {
		File folder = tmp.newFolder("docs");
		File doc = new File(folder, "salaries.txt");
		Files.write(doc.toPath(), "salary list".getBytes(StandardCharsets.UTF_8));
		final ZipKryptPanel panel = showWithFavourite(folder);
		final JTree tree = all(panel, JTree.class).get(0);
		// the user collapses the root and expands it again: the favourites show again
		SwingUtilities.invokeAndWait(() -> {
			tree.collapseRow(0);
			tree.expandRow(0);
		});
		assertTrue(tree.getRowCount() > 1);

		// New Folder on the favourite folder
		Set<Window> b1 = showing();
		popup(tree, folder, "New Folder");
		Window ask = waitFor(b1, w -> w instanceof JDialog && !all(w, javax.swing.JOptionPane.class).isEmpty());
		SwingUtilities.invokeAndWait(() -> {
			all(ask, JTextField.class).get(0).setText("inner");
			button(ask, UIManager.getString("OptionPane.okButtonText")).doClick();
		});
		dismissUntil(() -> new File(folder, "inner").isDirectory());
		assertTrue(java.util.Arrays.toString(tmp.getRoot().list()), new File(folder, "inner").isDirectory());

		// Move of the file into the folder it is in
		Set<Window> b2 = showing();
		popup(tree, doc, "Move");
		Window choose = waitFor(b2, w -> !all(w, JFileChooser.class).isEmpty());
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = all(choose, JFileChooser.class).get(0);
			chooser.setSelectedFile(folder);
			chooser.approveSelection();
		});
		// the move has run when this runs (beside a message box, if one shows)
		SwingUtilities.invokeAndWait(() -> closeMessages());
		assertEquals("salary list", new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
	}

	@Test
	public void advancedZipKeepsToTheFolderFilterAndZipAndUnzipTakeAVariableTarget() throws Exception {
		File folder = tmp.newFolder("docs");
		tmp.newFolder("out");
		tmp.newFolder("back");
		new File(folder, "keep").mkdir();
		new File(folder, "skip").mkdir();
		Files.write(new File(folder, "keep/a.txt").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder, "skip/b.txt").toPath(), "left".getBytes(StandardCharsets.UTF_8));
		String var = "zipTmp" + System.nanoTime();
		UserVariable.setUserVariable(var, tmp.getRoot().getPath());
		final JFrame frame = new JFrame();

		final ZipEncryptManually[] zip = new ZipEncryptManually[1];
		SwingUtilities.invokeAndWait(() -> zip[0] = new ZipEncryptManually(frame, folder.getPath(), "", false, ZipEncryptManually.advancedZip));
		SwingUtilities.invokeLater(() -> {
			zip[0].passwordText.setText("zip4711");
			zip[0].includeDirCheck.setSelected(true);
			zip[0].folderFilterText.setText("*keep*");
			zip[0].targetDirText.setText("$%" + var + "%$/out");
			button(zip[0], "Encrypt and Zip").doClick();
		});
		File zipped = new File(tmp.getRoot(), "out/docs.zip");
		dismissUntil(() -> {
			try {
				return zipped.isFile() && new ZipFile(zipped).getFileHeaders().size() > 0;
			} catch (Exception e) {
				return false;
			}
		});
		Thread.sleep(1000);
		ZipFile zf = new ZipFile(zipped);
		assertEquals(1, zf.getFileHeaders().size());
		assertTrue(zf.getFileHeaders().get(0).getFileName(), zf.getFileHeaders().get(0).getFileName().endsWith("a.txt"));

		final UnzipDecryptManually[] unzip = new UnzipDecryptManually[1];
		SwingUtilities.invokeAndWait(() -> unzip[0] = new UnzipDecryptManually(frame, zipped.getParent(), "docs.zip", true, ZipEncryptManually.advancedZip));
		SwingUtilities.invokeLater(() -> {
			unzip[0].passwordText.setText("zip4711");
			unzip[0].targetDirText.setText("$%" + var + "%$/back");
			button(unzip[0], "Unzip and Decrypt").doClick();
		});
		File restored = new File(tmp.getRoot(), "back/keep/a.txt");
		dismissUntil(() -> restored.isFile() && restored.length() == 4);
		assertEquals("kept", new String(Files.readAllBytes(restored.toPath()), StandardCharsets.UTF_8));
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}
