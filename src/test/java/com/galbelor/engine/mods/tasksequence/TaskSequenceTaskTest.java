package com.galbelor.engine.mods.tasksequence;

import static org.junit.Assert.assertEquals;
import static com.galbelor.testing.StoredTasks.storeCommand;

import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/**
 * A Task Sequence, stored as the sequence window stores it (step titles, per-step options keyed
 * by step title), runs its steps in order from the first one when no start step is given and
 * stops at a step marked "always stop here", exiting with that step's number.
 */
public class TaskSequenceTaskTest {

	private final String id = Long.toString(System.nanoTime());
	private final File out = new File("sequence-" + id + ".txt");

	@Test
	public void sequenceRunsFromFirstStepAndStopsWhereMarked() throws Exception {
		String titles = "";
		for (String s : new String[] { "a", "b", "c" }) {
			storeCommand("seq" + s + id, "sh<arg>-c<arg>echo " + s + " >> " + out.getName());
			titles += (titles.isEmpty() ? "" : ",") + "seq" + s + id;
		}
		Properties props = new Properties();
		props.setProperty(Task.TASK_TYPE, "TaskTypes.TASK_SEQUENCE");
		props.setProperty(Task.TASK_TITLE, "sequence" + id);
		props.setProperty(Task.PARAMETERS[0], "sequence" + id);
		props.setProperty(Task.PARAMETERS[1], "3");
		props.setProperty(Task.PARAMETERS[2], titles);
		props.setProperty(Task.PARAMETERS[3], "false");
		props.setProperty(Task.PARAMETERS[4], "");
		props.setProperty(Task.PARAMETERS[5], "true");
		props.setProperty("seqb" + id + TaskSequenceTask.alwaysStopScriptAtThisStepKey, "true");
		WriteData.writeTaskData("", props);

		assertEquals(2, new RunTask().runTaskWait("sequence" + id));
		assertEquals(Arrays.asList("a", "b"), Files.readAllLines(out.toPath()));
	}
}
