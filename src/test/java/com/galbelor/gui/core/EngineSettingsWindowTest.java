package com.galbelor.gui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.gui.MessagesGui;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine settings window (Settings > Engine Settings): a port outside 1100..3000 is refused
 * with a message and nothing stored; Save stores every setting and ends the program (by design,
 * so it runs in a child JVM in its own program folder), and the window opened again shows the
 * stored values. Needs a display (xvfb-run).
 */
public class EngineSettingsWindowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The child program: "save" types values and presses Save, "load" prints what the window shows. */
	public static final class Child {
		public static void main(String[] args) throws Exception {
			final EngineSettings[] w = new EngineSettings[1];
			SwingUtilities.invokeAndWait(() -> w[0] = new EngineSettings(null));
			final EngineSettings s = w[0];
			if (args[0].equals("load")) {
				SwingUtilities.invokeAndWait(() -> System.out.println("LOADED " + s.enginePortText.getText() + " "
						+ s.sleepText.getText() + " " + s.maxWaitText.getText() + " " + s.maxWaitShutdownTimeText.getText()
						+ " " + s.timeZoneBox.getSelectedItem() + " " + s.multiTriggerCheck.isSelected() + " "
						+ s.multiTriggerExternalProcessesCheck.isSelected() + " " + s.waitShutdownBox.isSelected() + " "
						+ s.engineStartCheck.isSelected() + " " + s.schedulerErrorBox.getSelectedIndex() + " "
						+ s.priorityBox.getSelectedIndex()));
				System.exit(0);
			}
			Thread answer = new Thread(() -> {
				try {
					while (true) {
						for (Window d : Window.getWindows())
							if (d instanceof JDialog && d.isShowing()
									&& ((JDialog) d).getContentPane().getComponent(0) instanceof JOptionPane) {
								System.out.println("MESSAGE " + ((JOptionPane) ((JDialog) d).getContentPane().getComponent(0)).getMessage());
								SwingUtilities.invokeAndWait(d::dispose);
							}
						Thread.sleep(50);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			answer.setDaemon(true);
			answer.start();
			SwingUtilities.invokeAndWait(() -> {
				s.enginePortText.setText("99");
				s.applyButton.doClick();
			});
			System.out.println("PORT REFUSED");
			SwingUtilities.invokeAndWait(() -> {
				s.enginePortText.setText("2345");
				s.sleepText.setText("250");
				s.maxWaitText.setText("77");
				s.maxWaitShutdownTimeText.setText("33");
				s.timeZoneBox.setSelectedItem("Europe/Oslo");
				s.multiTriggerCheck.setSelected(!s.multiTriggerCheck.isSelected());
				s.multiTriggerExternalProcessesCheck.setSelected(!s.multiTriggerExternalProcessesCheck.isSelected());
				s.waitShutdownBox.setSelected(!s.waitShutdownBox.isSelected());
				s.engineStartCheck.setSelected(!s.engineStartCheck.isSelected());
				s.schedulerErrorBox.setSelectedIndex(2);
				s.priorityBox.setSelectedIndex(2);
				s.applyButton.doClick();
			});
			System.out.println("NOT ENDED");
		}
	}

	private static String run(File folder, String mode) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), Child.class.getName(), mode);
		pb.directory(folder);
		pb.redirectErrorStream(true);
		File out = new File(folder, mode + ".out");
		pb.redirectOutput(out);
		Process p = pb.start();
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		if (!ended) p.destroyForcibly();
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(mode + " did not end: " + text, ended);
		assertEquals(text, 0, p.exitValue());
		return text;
	}

	@Test
	public void savedEngineSettingsAreStoredAndShownAgain() throws Exception {
		File folder = tmp.newFolder("program");
		String before = run(folder, "load");
		assertTrue(before, before.contains("LOADED "));
		assertTrue(before, !before.contains("LOADED 2345"));

		String saved = run(folder, "save");
		int refused = saved.indexOf("MESSAGE " + MessagesGui.getString("EngineSettings.enterPortMsg"));
		assertTrue(saved, refused >= 0 && refused < saved.indexOf("PORT REFUSED"));
		assertTrue(saved, saved.contains("MESSAGE " + MessagesGui.getString("EngineSettings.engShutdownMsg")));
		assertTrue("Save did not end the program: " + saved, !saved.contains("NOT ENDED"));

		String[] was = before.substring(before.indexOf("LOADED ")).split("\\s+");
		String after = run(folder, "load");
		assertEquals("LOADED 2345 250 77 33 Europe/Oslo " + !Boolean.parseBoolean(was[6]) + " " + !Boolean.parseBoolean(was[7])
				+ " " + !Boolean.parseBoolean(was[8]) + " " + !Boolean.parseBoolean(was[9]) + " 2 2",
				after.substring(after.indexOf("LOADED ")).split("\n")[0].trim());
	}
}
