package com.galbelor.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.core.SchedulerSynchronize;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * The settings that govern how a stored task runs: the synchronizer's rules for a second instance
 * of a task that is still running, the wait time after which a run counts as failed (999), and
 * running a task as an external process.
 */
public class TaskRunSettingsTest {

	private final String id = Long.toString(System.nanoTime());
	private final File out = new File("settings-" + id + ".txt");

	@Test
	public void secondInstanceIsRefusedUnlessASyncProfileAllowsIt() throws Exception {
		storeCommand("alone" + id, "sh<arg>-c<arg>sleep 2; echo alone >> " + out.getName());
		storeCommand("shared" + id, "sh<arg>-c<arg>sleep 2; echo shared >> " + out.getName());
		SchedulerSynchronize.addSyncProfile("overlap" + id, "shared" + id, Messages.getString("ScheduleSynchronizer.allOveTasInsOpt"),
				"60", Messages.getString("ScheduleSynchronizer.runTasOpt"), "1");

		for (String title : new String[] { "alone" + id, "shared" + id }) {
			Thread first = runInBackground(title);
			for (int i = 0; i < 50 && !Task.isTaskRunning(title); i++)
				Thread.sleep(100);
			assertEquals(0, new RunTask().runTaskWait(title));
			first.join(20000);
		}
		assertEquals("alone\nshared\nshared\n", read(out));
		assertTrue(read(new File(Paths.TASKLOGS_FOLDER, "alone" + id)).contains("A previous instance of this task is running"));

		// once the first instance has ended, the task runs again
		assertEquals(0, new RunTask().runTaskWait("alone" + id));
		assertEquals("alone\nshared\nshared\nalone\n", read(out));
	}

	@Test
	public void waitTimeEndsRunWith999() throws Exception {
		storeCommand("slow" + id, "sleep<arg>5");
		Properties props = UtilityMethods.loadProperties(Paths.TASK_SETTINGS_FILEPATH);
		props.put("slow" + id + Task.waitTimeKey, "1");
		UtilityMethods.saveProperties(props, Paths.TASK_SETTINGS_FILEPATH, "TASK_SETTINGS");

		long start = System.currentTimeMillis();
		assertEquals(999, new RunTask().runTaskWait("slow" + id));
		assertTrue(System.currentTimeMillis() - start < 4000);
	}

	@Test
	public void runEndedByAnErrorLetsTheNextRunGoAhead() throws Exception {
		storeCommand("broken" + id, "sh<arg>-c<arg>echo broken >> " + out.getName());
		// 3000000 seconds overflows the wait time in milliseconds, so the run ends with 111
		Properties props = UtilityMethods.loadProperties(Paths.TASK_SETTINGS_FILEPATH);
		props.put("broken" + id + Task.waitTimeKey, "3000000");
		UtilityMethods.saveProperties(props, Paths.TASK_SETTINGS_FILEPATH, "TASK_SETTINGS");
		assertEquals(111, new RunTask().runTaskWait("broken" + id));
		for (int i = 0; i < 50 && !out.exists(); i++)
			Thread.sleep(100);

		props.put("broken" + id + Task.waitTimeKey, "0");
		UtilityMethods.saveProperties(props, Paths.TASK_SETTINGS_FILEPATH, "TASK_SETTINGS");
		assertEquals(0, new RunTask().runTaskWait("broken" + id));
		assertEquals("broken\nbroken\n", read(out));
	}

	@Test
	public void taskRunsAsExternalProcess() throws Exception {
		storeCommand("external" + id, "sh<arg>-c<arg>echo external >> " + out.getName() + "; exit 4");
		RunTaskAsExternalProcess.setWaitTime("external" + id, 0);
		RunTaskAsExternalProcess.setRunAsExternalProcess("external" + id, true);

		assertEquals(4, new RunTask().runTaskWait("external" + id));
		assertEquals("external\n", read(out));
		assertTrue(read(new File(Paths.TASKLOGS_FOLDER, "external" + id)).contains("External Task Runner"));
	}

	@Test
	public void externalProcessKeepsATitleWithSpaces() throws Exception {
		String title = "external two " + id;
		storeCommand(title, "sh<arg>-c<arg>echo spaced >> " + out.getName());
		RunTaskAsExternalProcess.setWaitTime(title, 0);
		RunTaskAsExternalProcess.setRunAsExternalProcess(title, true);

		assertEquals(0, new RunTask().runTaskWait(title));
		assertEquals("spaced\n", read(out));
	}

	private static Thread runInBackground(final String title) {
		Thread t = new Thread() {
			public void run() {
				new RunTask().runTaskWait(title);
			}
		};
		t.start();
		return t;
	}

	private static void storeCommand(String title, String command) {
		Properties props = new Properties();
		props.setProperty(Task.TASK_TYPE, "TaskTypes.COMMAND");
		props.setProperty(Task.TASK_TITLE, title);
		props.setProperty(Task.PARAMETERS[0], title);
		props.setProperty(Task.PARAMETERS[1], command);
		props.setProperty(Task.PARAMETERS[2], System.getProperty("user.dir"));
		props.setProperty(Task.PARAMETERS[3], "1");
		props.setProperty(Task.PARAMETERS[4], "0");
		props.setProperty(Task.PARAMETERS[5], "");
		props.setProperty(Task.PARAMETERS[6], ",");
		WriteData.writeTaskData("", props);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
