package com.galbelor.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * RunTask "<title>" from the command line, as a separate process in its own program folder: a
 * stored Command task runs its program with arguments in its working folder, RunTask exits with
 * the program's exit code, and the task log, activity log and statistics record the run. An
 * unknown title exits 1.
 */
public class RunTaskProcessTest {

	@Test
	public void runTaskRunsStoredCommandAndExitsWithItsCode() throws Exception {
		File folder = Files.createTempDirectory("runtask").toFile();
		File work = new File(folder, "work dir");
		work.mkdirs();
		new File(folder, "data" + File.separator + "tasks").mkdirs();

		Properties props = new Properties();
		props.setProperty(Task.TASK_TYPE, "TaskTypes.COMMAND");
		props.setProperty(Task.TASK_TITLE, "writeNote");
		props.setProperty(Task.PARAMETERS[0], "writeNote");
		props.setProperty(Task.PARAMETERS[1], "sh<arg>-c<arg>printf '%s' \"$0\" > note.txt; exit 3<arg>two words");
		props.setProperty(Task.PARAMETERS[2], work.getPath());
		props.setProperty(Task.PARAMETERS[3], "1");
		props.setProperty(Task.PARAMETERS[4], "0");
		props.setProperty(Task.PARAMETERS[5], "");
		props.setProperty(Task.PARAMETERS[6], ",");
		WriteData.writeTaskData(new File(folder, "data/tasks/writeNote").getPath(), props);

		assertEquals(3, runTask(folder, "writeNote"));
		assertEquals("two words", new String(Files.readAllBytes(new File(work, "note.txt").toPath()), StandardCharsets.UTF_8));
		String taskLog = read(new File(folder, "data/tasklogs/writeNote"));
		assertTrue(taskLog, taskLog.contains("exit code = 3"));
		assertTrue(read(new File(folder, "data/logs/activityLog.jsd")).contains("writeNote ended, instance = 1"));
		assertTrue(read(new File(folder, "data/variables/engine_statistics")).contains("TaskTitleRuns_writeNote=1"));

		assertEquals(1, runTask(folder, "noSuchTask"));
		assertTrue(read(new File(folder, "data/logs/outputLog.jsd")).contains("noSuchTask"));
	}

	private static int runTask(File folder, String title) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "com.galbelor.engine.core.RunTask", title);
		pb.directory(folder);
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(folder, "runtask.out"));
		Process p = pb.start();
		assertTrue("RunTask did not exit", p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
