package com.galbelor.engine.mods.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * The engine's own housekeeping tasks, stored as their windows store them: Archive Logs copies the
 * engine logs and the task logs into a folder, Auto Backup copies the whole data folder (tasks,
 * schedules, settings) into a folder.
 */
public class AdminTasksTest {

	private final String id = Long.toString(System.nanoTime());

	@Test
	public void archiveLogsCopiesEngineAndTaskLogs() throws Exception {
		File target = Files.createTempDirectory("archive").toFile();
		store("TaskTypes.ARCHIVE_LOGS", "archive" + id, target.getPath(), "AppendFilenameCode.APPEND_NONE", "AppendFilenameCode.APPEND_NONE", "false");

		assertEquals(0, new RunTask().runTaskWait("archive" + id));
		assertTrue(new File(target, "activityLog.jsd").isFile());
		assertTrue(new File(target, "archive" + id).isFile());
		assertTrue(new File("data/logs/activityLog.jsd").isFile());
	}

	@Test
	public void autoBackupCopiesDataFolder() throws Exception {
		File target = Files.createTempDirectory("backup").toFile();
		Properties props = new Properties();
		props.setProperty(Task.TASK_TYPE, "TaskTypes.AUTO_BACKUP");
		props.setProperty(Task.TASK_TITLE, "backup" + id);
		props.setProperty(Task.PARAMETERS[0], "backup" + id);
		props.setProperty(Task.PARAMETERS[1], target.getPath());
		props.setProperty(Task.PARAMETERS[3], "AppendFilenameCode.APPEND_NONE");
		WriteData.writeTaskData("", props);

		assertEquals(0, new RunTask().runTaskWait("backup" + id));
		File copy = new File(target, "tasks" + File.separator + "backup" + id);
		assertTrue(copy.isFile());
		assertEquals(new String(Files.readAllBytes(new File("data/tasks/backup" + id).toPath())),
				new String(Files.readAllBytes(copy.toPath())));
	}

	private static void store(String type, String title, String... pars) {
		Properties props = new Properties();
		props.setProperty(Task.TASK_TYPE, type);
		props.setProperty(Task.TASK_TITLE, title);
		props.setProperty(Task.PARAMETERS[0], title);
		for (int i = 0; i < pars.length; i++)
			props.setProperty(Task.PARAMETERS[i + 1], pars[i]);
		WriteData.writeTaskData("", props);
	}
}
