package com.galbelor.engine.mods.sched;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Schedule;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;

import java.io.File;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * A Schedule task, stored as its window stores it (option Suspend or Resume, schedule title),
 * suspends a schedule (marked not to run and taken off the engine's timers) and resumes it
 * (marked to run and put back on a timer with its next run time).
 */
public class SchedTaskTest {

	private final String id = Long.toString(System.nanoTime());

	@After
	public void cancelTimers() {
		Schedule.cancelAll();
	}

	@Test
	public void suspendAndResumeSchedule() throws Exception {
		String path = new File(Paths.SCHEDULES_FOLDER, "monthly" + id).getPath();
		Properties s = new Properties();
		s.setProperty("Schedule.RUN", "true");
		s.setProperty("Task.TASK_TYPE", "TaskTypes.COMMAND");
		s.setProperty("Task.TASK_TITLE", "monthly" + id);
		s.setProperty("Schedule.FREQUENCY", "1");
		s.setProperty("Schedule.PERIOD", "5");
		s.setProperty("Schedule.HOUR", "3");
		s.setProperty("Schedule.MINUTE", "0");
		s.setProperty("Schedule.RUN_MONTHS", "0,1,2,3,4,5,6,7,8,9,10,11,");
		s.setProperty("Schedule.RUN_DATES", "32");
		WriteData.writeScheduleData(path, s);
		Schedule.createSchedule(path);
		assertNotNull(Schedule.getScheduleObject(path).getScheduleTime());

		store("suspend" + id, "Suspend", "monthly" + id);
		store("resume" + id, "Resume", "monthly" + id);

		assertEquals(0, new RunTask().runTaskWait("suspend" + id));
		assertEquals("false", ReadData.getPar(path, "Schedule.RUN"));
		assertNull(Schedule.getScheduleObject(path));

		assertEquals(0, new RunTask().runTaskWait("resume" + id));
		assertEquals("true", ReadData.getPar(path, "Schedule.RUN"));
		assertNotNull(Schedule.getScheduleObject(path).getScheduleTime());
	}

	private static void store(String title, String option, String schedule) {
		Properties props = new Properties();
		props.setProperty(Task.TASK_TYPE, "TaskTypes.SCHEDULE");
		props.setProperty(Task.TASK_TITLE, title);
		props.setProperty(Task.PARAMETERS[0], title);
		props.setProperty(Task.PARAMETERS[1], option);
		props.setProperty(Task.PARAMETERS[2], schedule);
		props.setProperty(Task.PARAMETERS[3], "false");
		props.setProperty(Task.PARAMETERS[4], "60");
		WriteData.writeTaskData("", props);
	}
}
