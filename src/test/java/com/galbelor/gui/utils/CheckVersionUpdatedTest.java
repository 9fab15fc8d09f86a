package com.galbelor.gui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.galbelor.engine.Engine;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The build's version check (java com.galbelor.gui.utils.CheckVersionUpdated <build version>)
 * ends silently when the build version is the engine's, and shows an error when the engine's
 * version was not updated. Needs a display (xvfb-run).
 */
public class CheckVersionUpdatedTest {

	private static JOptionPane showingPane() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) {
				java.awt.Component c = ((JDialog) w).getContentPane().getComponent(0);
				if (c instanceof JOptionPane) return (JOptionPane) c;
			}
		return null;
	}

	@Test
	public void versionMismatchIsReportedAndMatchEndsSilently() throws Exception {
		Thread same = new Thread(() -> CheckVersionUpdated.main(new String[] { Engine.getVersion() }));
		same.start();
		same.join(5000);
		assertFalse("the check waits on a matching version", same.isAlive());
		assertEquals(null, showingPane());

		Thread other = new Thread(() -> CheckVersionUpdated.main(new String[] { Engine.getVersion() + ".1" }));
		other.setDaemon(true);
		other.start();
		JOptionPane pane = null;
		long end = System.currentTimeMillis() + 5000;
		while (pane == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			pane = showingPane();
		}
		assertNotNull("no error shown for another version", pane);
		assertEquals("Version not updated in com.galbelor.engine.Engine", pane.getMessage());
		assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
		final Window dialog = SwingUtilities.getWindowAncestor(pane);
		SwingUtilities.invokeAndWait(dialog::dispose);
		other.join(5000);
		assertFalse(other.isAlive());
	}
}
