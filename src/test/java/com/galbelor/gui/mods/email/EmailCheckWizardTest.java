package com.galbelor.gui.mods.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.core.TaskPane;

import java.io.File;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A user opens the Email Check wizard for the first time in a session, types the task's title,
 * filter value, server and user, and saves without touching the server type or port: the task is
 * stored with the wizard's defaults (POP3 on port 110), which a run needs. Needs a display (run
 * under xvfb-run).
 */
public class EmailCheckWizardTest {

	@Test
	public void firstOpenStoresTheDefaultServerTypeAndPort() throws Exception {
		final String title = "emailcheck_wizard_" + System.nanoTime();
		final EmailCheck[] wizard = new EmailCheck[1];
		SwingUtilities.invokeAndWait(() -> {
			new TaskPane(new JFrame());
			wizard[0] = new EmailCheck(new JFrame(), "");
			wizard[0].titleText.setText(title);
			wizard[0].value1Text.setText("1");
			wizard[0].serverText.setText("127.0.0.1");
			wizard[0].userText.setText("carol");
			wizard[0].applyButton.doClick();
		});
		File stored = new File(Paths.TASKS_FOLDER, title);
		SwingUtilities.invokeAndWait(() -> wizard[0].dispose());
		assertTrue("task stored", stored.isFile());
		Properties p = UtilityMethods.loadProperties(stored.getPath());
		assertEquals("POP3", p.getProperty(Task.PARAMETERS[10]));
		assertEquals("110", p.getProperty(Task.PARAMETERS[12]));
		assertEquals("NO", p.getProperty(Task.PARAMETERS[16]));
	}

	@Test
	public void editingATaskKeepsItsSecuredNonStandardPort() throws Exception {
		final String title = "emailcheck_port_" + System.nanoTime();
		final File stored = new File(Paths.TASKS_FOLDER, title);
		final EmailCheck[] wizard = new EmailCheck[2];
		SwingUtilities.invokeAndWait(() -> {
			new TaskPane(new JFrame());
			wizard[0] = new EmailCheck(new JFrame(), "");
			wizard[0].titleText.setText(title);
			wizard[0].value1Text.setText("1");
			wizard[0].serverText.setText("127.0.0.1");
			wizard[0].userText.setText("carol");
			wizard[0].secureBox.setSelectedItem("SSL");
			wizard[0].portText.setText("2995");
			wizard[0].applyButton.doClick();
			wizard[1] = new EmailCheck(new JFrame(), stored.getPath());
			wizard[1].applyButton.doClick();
		});
		SwingUtilities.invokeAndWait(() -> { wizard[0].dispose(); wizard[1].dispose(); });
		Properties p = UtilityMethods.loadProperties(stored.getPath());
		assertEquals("SSL", p.getProperty(Task.PARAMETERS[16]));
		assertEquals("2995", p.getProperty(Task.PARAMETERS[12]));
	}
}
