package com.galbelor.gui.core;

import static org.junit.Assert.assertEquals;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The task tree of the main window lists the stored tasks: the tasks folder opens at start with
 * its subfolders and task files (folder data in ".properties" files stays hidden), and a
 * subfolder shows its own tasks when it is expanded. Needs a display (run under xvfb-run) and runs
 * in a scratch working folder.
 */
public class TaskTreeTest {

	private static void storeTask(File file, String type) {
		Properties p = new Properties();
		p.put("DATA_FORMAT", "TASK_DATA_FORMAT_7");
		p.put("Task.TASK_TYPE", type);
		UtilityMethods.saveProperties(p, file.getPath(), "TASK_DATA_FORMAT_7");
	}

	private static List<String> rows(JTree tree) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tree.getRowCount(); i++)
			names.add(tree.getPathForRow(i).getLastPathComponent().toString());
		return names;
	}

	@Test
	public void treeListsStoredTasks() throws Exception {
		File tasks = new File(Paths.TASKS_FOLDER);
		// Other test classes share the working folder: start from an empty tasks folder.
		try (java.util.stream.Stream<java.nio.file.Path> old = java.nio.file.Files.walk(tasks.toPath())) {
			old.sorted(java.util.Comparator.reverseOrder()).filter(p -> !p.equals(tasks.toPath())).forEach(p -> p.toFile().delete());
		}
		File backups = new File(tasks, "backups");
		backups.mkdirs();
		storeTask(new File(tasks, "copy reports"), "TaskTypes.COPY");
		storeTask(new File(tasks, "alarm"), "TaskTypes.ALARM");
		storeTask(new File(backups, "nightly zip"), "TaskTypes.ZIP");
		UtilityMethods.saveProperties(new Properties(), new File(tasks, "folder.properties").getPath(), "");

		final List<String> atStart = new ArrayList<String>();
		final List<String> expanded = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			TaskTree tt = new TaskTree(new TaskTableDirectoryModel(tasks), null, new JTextPane(), new JTextPane(), null);
			JTree tree = tt.getTree();
			atStart.addAll(rows(tree));
			tree.expandRow(atStart.indexOf("backups"));
			expanded.addAll(rows(tree));
		});

		assertEquals(List.of("tasks", "alarm", "backups", "copy reports"), atStart);
		assertEquals(List.of("tasks", "alarm", "backups", "nightly zip", "copy reports"), expanded);
	}
}
