package com.galbelor.engine.mods.tasksequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galbelor.testing.StoredTasks.store;
import static com.galbelor.testing.StoredTasks.storeCommand;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;

import java.io.File;
import java.nio.file.Files;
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

	@Test
	public void stepAfterARerunStepGetsItsOwnReruns() throws Exception {
		String id = Long.toString(System.currentTimeMillis() % 100000000);
		String a = "failOnce" + id, b = "failAlways" + id, seq = "reruns" + id, out = "reruns" + id + ".txt";
		storeCommand(a, "sh<arg>-c<arg>echo a >> " + out + "; test -f " + out + ".ok || { touch " + out + ".ok; exit 1; }");
		storeCommand(b, "sh<arg>-c<arg>echo b >> " + out + "; exit 1");

		Properties props = new Properties();
		props.setProperty("Task.TASK_TYPE", "TaskTypes.TASK_SEQUENCE");
		props.setProperty("Task.TASK_TITLE", seq);
		props.setProperty(Task.PARAMETERS[0], seq);
		props.setProperty(Task.PARAMETERS[1], "2");
		props.setProperty(Task.PARAMETERS[2], a + "," + b);
		props.setProperty(Task.PARAMETERS[3], "false");
		props.setProperty(Task.PARAMETERS[4], "1");
		props.setProperty(Task.PARAMETERS[5], "true");
		for (String step : new String[] { a, b }) {
			props.setProperty(step + TaskSequenceTask.stepEnabledKey, "true");
			props.setProperty(step + TaskSequenceTask.rerunStepKey, "true");
			props.setProperty(step + TaskSequenceTask.rerunExitCodeCriteriaKey, "=");
			props.setProperty(step + TaskSequenceTask.rerunExitCodeValueKey, "1");
			props.setProperty(step + TaskSequenceTask.numberOfRerunsKey, "1");
			props.setProperty(step + TaskSequenceTask.delayBetweenRerunsKey, "0");
		}
		WriteData.writeTaskData("", props);

		new RunTask().runTaskWait(seq);
		assertEquals("a\na\nb\nb\n", new String(Files.readAllBytes(new File(out).toPath())));
	}

}
