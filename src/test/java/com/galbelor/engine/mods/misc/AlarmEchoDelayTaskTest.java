package com.galbelor.engine.mods.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static com.galbelor.testing.StoredTasks.store;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.mods.var.UserVariable;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Alarm, Echo and Delay jobs: each stored as its wizard stores it and run by title through RunTask.
 */
public class AlarmEchoDelayTaskTest {

	private final String id = Long.toString(System.currentTimeMillis() % 100000000);

	@Test
	public void alarmTaskShowsAlarmWindowForItsPeriod() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		final String title = "wakeAlarm" + id;
		store("TaskTypes.ALARM", title, "AlarmTask.gong", "2", "AlarmTask.second");
		final int[] exit = { -1 };
		Thread runner = new Thread() {
			public void run() {
				exit[0] = new RunTask().runTaskWait(title);
			}
		};
		long start = System.currentTimeMillis();
		runner.start();
		Frame alarm = null;
		for (int i = 0; i < 50 && alarm == null; i++) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && Messages.getString("TaskTypes.ALARM").equals(f.getTitle()))
					alarm = f;
		}
		assertNotNull(alarm);
		runner.join(10000);
		assertEquals(0, exit[0]);
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertFalse(alarm.isShowing());
	}

	@Test
	public void alarmTaskEndsWhenStopIsPressed() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		final String title = "stopAlarm" + id;
		store("TaskTypes.ALARM", title, "AlarmTask.beep", "60", "AlarmTask.second");
		final int[] exit = { -1 };
		Thread runner = new Thread() {
			public void run() {
				exit[0] = new RunTask().runTaskWait(title);
			}
		};
		runner.start();
		Frame alarm = null;
		for (int i = 0; i < 50 && alarm == null; i++) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f instanceof AlarmFrame)
					alarm = f;
		}
		assertNotNull(alarm);
		final AlarmFrame stop = (AlarmFrame) alarm;
		EventQueue.invokeAndWait(() -> stop.actionPerformed(null));
		runner.join(10000);
		assertEquals(0, exit[0]);
	}

	@Test
	public void echoTaskLogsItsTextWithVariablesFilledIn() throws Exception {
		String title = "echoNote" + id;
		UserVariable.setUserVariable("echoTarget" + id, "nightly backup");
		store("TaskTypes.ECHO", title, "Finished $%echoTarget" + id + "%$ ok");
		assertEquals(0, new RunTask().runTaskWait(title));
		String log = new String(Files.readAllBytes(new File(Paths.TASKLOGS_FOLDER, title).toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains(Messages.getString("TaskTypes.ECHO") + " - " + title + " - Finished nightly backup ok"));
	}

	@Test
	public void delayTaskWaitsItsMillisecondsAndFailsOnBadValues() throws Exception {
		String title = "pause" + id;
		store("TaskTypes.DELAY", title, "1200");
		long start = System.currentTimeMillis();
		assertEquals(0, new RunTask().runTaskWait(title));
		assertTrue(System.currentTimeMillis() - start >= 1200);

		store("TaskTypes.DELAY", title, "soon");
		assertEquals(100, new RunTask().runTaskWait(title));
		store("TaskTypes.DELAY", title, "-5");
		assertEquals(100, new RunTask().runTaskWait(title));
	}

}
