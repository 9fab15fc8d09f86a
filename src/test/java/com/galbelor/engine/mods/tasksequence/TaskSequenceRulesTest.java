package com.galbelor.engine.mods.tasksequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galbelor.testing.StoredTasks.store;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

/**
 * Step options of a task sequence, stored as the sequence window and its step options window store
 * them: a step's exit code that meets the skip criteria sends the run on to a later step given by
 * title, passing over the steps between.
 */
public class TaskSequenceRulesTest {

	@Test
	public void exitCodeSkipsToStepGivenByTitle() throws Exception {
		String id = Long.toString(System.currentTimeMillis() % 100000000);
		String a = "failA" + id, b = "echoB" + id, c = "echoC" + id, d = "echoD" + id, seq = "rules" + id;
		store("TaskTypes.DELAY", a, "not a number");
		store("TaskTypes.ECHO", b, "B");
		store("TaskTypes.ECHO", c, "C");
		store("TaskTypes.ECHO", d, "D");

		Properties props = new Properties();
		props.setProperty("Task.TASK_TYPE", "TaskTypes.TASK_SEQUENCE");
		props.setProperty("Task.TASK_TITLE", seq);
		props.setProperty(Task.PARAMETERS[0], seq);
		props.setProperty(Task.PARAMETERS[1], "4");
		props.setProperty(Task.PARAMETERS[2], a + "," + b + "," + c + "," + d);
		props.setProperty(Task.PARAMETERS[3], "false");
		props.setProperty(Task.PARAMETERS[4], "1");
		props.setProperty(Task.PARAMETERS[5], "true");
		for (String step : new String[] { a, b, c, d })
			props.setProperty(step + TaskSequenceTask.stepEnabledKey, "true");
		props.setProperty(a + TaskSequenceTask.skipToStepKey, "true");
		props.setProperty(a + TaskSequenceTask.skipToStepExitCodeCriteriaKey, ">");
		props.setProperty(a + TaskSequenceTask.skipToStepExitCodeValueKey, "0");
		props.setProperty(a + TaskSequenceTask.skipToStepNumberOrTitleKey, c);
		WriteData.writeTaskData("", props);

		assertEquals(0, new RunTask().runTaskWait(seq));
		assertTrue(new File(Paths.TASKLOGS_FOLDER, a).exists());
		assertFalse(new File(Paths.TASKLOGS_FOLDER, b).exists());
		assertTrue(new File(Paths.TASKLOGS_FOLDER, c).exists());
		assertTrue(new File(Paths.TASKLOGS_FOLDER, d).exists());
	}

}
