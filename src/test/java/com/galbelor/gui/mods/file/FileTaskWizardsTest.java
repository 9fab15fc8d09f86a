package com.galbelor.gui.mods.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.gui.MessagesGui;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A user fills in the directory listing and the file/directory properties wizards and saves them;
 * the engine then runs each stored task (as its stored type says) and publishes its results as
 * the task's variables.
 * Needs a display (run under xvfb-run) and runs in a scratch working folder.
 */
public class FileTaskWizardsTest {

	/** Types the title and the path into the wizard's two text fields and presses save. */
	private static File saveThroughWizard(final JDialog wizard, final String title, final String path) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<Component> all = new ArrayList<Component>();
			collect(wizard.getContentPane(), all);
			List<JTextField> fields = new ArrayList<JTextField>();
			AbstractButton save = null;
			for (Component c : all) {
				if (c instanceof JTextField) fields.add((JTextField) c);
				if (c instanceof AbstractButton && MessagesGui.getString("All.save").equals(((AbstractButton) c).getText())) save = (AbstractButton) c;
			}
			fields.get(0).setText(title);
			fields.get(1).setText(path);
			save.doClick();
		});
		return new File(Paths.TASKS_FOLDER, title);
	}

	private static void collect(Container parent, List<Component> out) {
		for (Component c : parent.getComponents()) {
			out.add(c);
			if (c instanceof Container) collect((Container) c, out);
		}
	}

	private static Properties variablesOf(String title) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(Paths.VARIABLES_FOLDER, title))) {
			p.load(in);
		}
		return p;
	}

	@Test
	public void directoryListingWizardStoresTaskThatListsTheDirectory() throws Exception {
		File dir = Files.createTempDirectory("dirlisting").toFile();
		new File(dir, "a.txt").createNewFile();
		new File(dir, "sub").mkdir();
		String title = "DirListing" + System.nanoTime();

		final DirectoryListing[] wizard = new DirectoryListing[1];
		SwingUtilities.invokeAndWait(() -> wizard[0] = new DirectoryListing(null, ""));
		File taskFile = saveThroughWizard(wizard[0], title, dir.getAbsolutePath());
		assertTrue("task stored", taskFile.isFile());

		int exit = new Task().launchTask(taskFile.getPath(), ReadData.getPar(taskFile.getPath(), "Task.TASK_TYPE"), title);
		assertEquals(0, exit);
		assertEquals("2", variablesOf(title).getProperty(title + "::TotalEntries"));
		String rows = new String(Files.readAllBytes(new File(Paths.VARIABLES_FOLDER,
				"ARRAY--" + title + "--DirectoryListing").toPath()));
		assertTrue(rows, rows.contains("a.txt") && rows.contains("sub"));
	}

	@Test
	public void fileDirPropertiesWizardStoresTaskThatReadsTheFile() throws Exception {
		File file = File.createTempFile("props", ".txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[1234]);
		}
		String title = "FileProps" + System.nanoTime();

		final FileDirProperties[] wizard = new FileDirProperties[1];
		SwingUtilities.invokeAndWait(() -> wizard[0] = new FileDirProperties(null, ""));
		File taskFile = saveThroughWizard(wizard[0], title, file.getAbsolutePath());
		assertTrue("task stored", taskFile.isFile());

		int exit = new Task().launchTask(taskFile.getPath(), ReadData.getPar(taskFile.getPath(), "Task.TASK_TYPE"), title);
		assertEquals(0, exit);
		Properties vars = variablesOf(title);
		assertEquals("1234", vars.getProperty(title + "::Size"));
		assertEquals("true", vars.getProperty(title + "::CanRead"));
	}
}
