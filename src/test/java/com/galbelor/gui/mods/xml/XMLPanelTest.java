package com.galbelor.gui.mods.xml;

import static com.galbelor.testing.Windows.all;
import static com.galbelor.testing.Windows.closeMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XMLmotor's XML panel: the user opens an XML file, picks its part in the line table, edits it in
 * the editor and saves; the merged file is validated and, once the user confirms, the file on disk
 * holds the edit. Needs a display.
 */
public class XMLPanelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static boolean waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			final boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> {
				ok[0] = done.getAsBoolean();
				closeMessages();
			});
			if (ok[0]) return true;
			Thread.sleep(100);
		}
		return false;
	}

	/** Shows the panel in a frame. */
	private static XMLPanel showPanel() throws Exception {
		JFrame frame = new JFrame();
		XMLPanel[] panel = new XMLPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new XMLPanel(frame);
			frame.getContentPane().add(panel[0]);
			frame.pack();
			frame.setVisible(true);
		});
		return panel[0];
	}

	@Test
	public void editedPartIsSavedIntoTheFile() throws Exception {
		File xml = tmp.newFile("orders.xml");
		Files.write(xml.toPath(), "<orders>\n  <order id=\"1\">pending</order>\n</orders>\n".getBytes(StandardCharsets.UTF_8));
		final XMLPanel panel = showPanel();
		SwingUtilities.invokeAndWait(() -> panel.init(xml));
		final JTable table = all(panel, JTable.class).get(0);
		assertTrue("file split into parts", waitFor(() -> table.getRowCount() > 0 && table.isEnabled()));
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		final JTextComponent[] editor = new JTextComponent[1];
		assertTrue("part shown in the editor", waitFor(() -> {
			for (JTextComponent t : all(panel, JTextComponent.class)) if (t.getText().contains("pending") && t.isEnabled()) editor[0] = t;
			return editor[0] != null;
		}));
		SwingUtilities.invokeAndWait(() -> {
			editor[0].setText(editor[0].getText().replace("pending", "shipped"));
			for (AbstractButton b : all(panel, AbstractButton.class)) if ("Save".equals(b.getText())) b.doClick();
		});
		// the merged file is validated, and the user saves it over the original
		final ValidateSaveDialog[] confirm = new ValidateSaveDialog[1];
		assertTrue("validation shown", waitFor(() -> {
			for (Window w : Window.getWindows()) if (w.isShowing() && w instanceof ValidateSaveDialog) confirm[0] = (ValidateSaveDialog) w;
			return confirm[0] != null;
		}));
		SwingUtilities.invokeAndWait(() -> {
			String shown = "";
			for (JTextComponent t : all(confirm[0], JTextComponent.class)) shown += t.getText();
			assertTrue(shown, shown.contains("File is validated!"));
		});
		SwingUtilities.invokeLater(() -> {
			for (AbstractButton b : all(confirm[0], AbstractButton.class)) if ("Save".equals(b.getText())) b.doClick();
		});
		assertTrue("file saved", waitFor(() -> {
			try {
				return new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).contains("shipped");
			} catch (Exception e) {
				return false;
			}
		}));
		String saved = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("<order id=\"1\">shipped</order>") && !saved.contains("pending"));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
	}

	@Test
	public void fileChosenWithNewIsSplitOnce() throws Exception {
		File xml = tmp.newFile("stock.xml");
		Files.write(xml.toPath(), "<stock>\n  <item>bolts</item>\n</stock>\n".getBytes(StandardCharsets.UTF_8));
		final XMLPanel panel = showPanel();
		SwingUtilities.invokeLater(() -> {
			for (AbstractButton b : all(panel, AbstractButton.class)) if ("New".equals(b.getText())) b.doClick();
		});
		final JFileChooser[] chooser = new JFileChooser[1];
		assertTrue("file chooser shown", waitFor(() -> {
			for (Window w : Window.getWindows()) if (w.isShowing() && !all(w, JFileChooser.class).isEmpty()) chooser[0] = all(w, JFileChooser.class).get(0);
			return chooser[0] != null;
		}));
		SwingUtilities.invokeAndWait(() -> {
			chooser[0].setSelectedFile(xml);
			chooser[0].approveSelection();
		});
		final JTable table = all(panel, JTable.class).get(0);
		assertTrue("file split into parts", waitFor(() -> table.getRowCount() > 0 && table.isEnabled()));
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> assertEquals("parts of a one-part file", 1, table.getRowCount()));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
	}
}
