package com.galbelor.gui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A user opens the settings window, picks "start as icon" and the Nimbus look, turns password
 * encryption off and saves; the program reads the values back at its next start (the static
 * getters that every main and window use) and the window shows them again when reopened.
 * Needs a display (run under xvfb-run) and runs in a scratch working folder.
 */
public class SettingsWindowTest {

	@Test
	public void savedSettingsAreReadBackAtNextStart() throws Exception {
		final int icon = Arrays.asList(SettingsWindow.startupKeys).indexOf("SettingsWindow.iconWindow");
		final int nimbus = Arrays.asList(SettingsWindow.lookKeys).indexOf("SettingsWindow.nimbusLook");
		SwingUtilities.invokeAndWait(() -> {
			SettingsWindow w = new SettingsWindow(null);
			w.startupBox.setSelectedIndex(icon);
			w.lookBox.setSelectedIndex(nimbus);
			w.encryptCheck.setSelected(false);
			w.applyButton.doClick();
		});

		assertEquals("SettingsWindow.iconWindow", SettingsWindow.getStartupWindow());
		assertEquals("SettingsWindow.nimbusLook", SettingsWindow.getLookFeel());
		assertEquals("false", SettingsWindow.encryptPasswords());

		final SettingsWindow[] again = new SettingsWindow[1];
		SwingUtilities.invokeAndWait(() -> again[0] = new SettingsWindow(null));
		assertEquals(icon, again[0].startupBox.getSelectedIndex());
		assertEquals(nimbus, again[0].lookBox.getSelectedIndex());
		assertFalse(again[0].encryptCheck.isSelected());
		SwingUtilities.invokeAndWait(() -> again[0].dispose());
	}
}
