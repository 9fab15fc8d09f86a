package com.galbelor.engine.mods.var;

import static org.junit.Assert.assertEquals;
import static com.galbelor.testing.StoredTasks.store;

import com.galbelor.engine.core.RunTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * A Set Task Parameter task, stored as its dialog stores it (target title, parameter number,
 * value), rewrites that parameter of the target task so the target's next run uses the new value;
 * an unknown target task gives exit code 1.
 */
public class ParameterSetTaskTest {

	private final String id = Long.toString(System.nanoTime());

	@Test
	public void setParameterChangesWhatTheTargetTaskRuns() throws Exception {
		File out = new File("param-" + id + ".txt");
		store("TaskTypes.COMMAND", "target" + id, "sh<arg>-c<arg>echo old >> " + out.getName(), System.getProperty("user.dir"), "1", "0", "", ",");
		store("TaskTypes.SET_TASK_PARAMETER", "setter" + id, "target" + id, "1", "sh<arg>-c<arg>echo new >> " + out.getName());
		store("TaskTypes.SET_TASK_PARAMETER", "lost" + id, "noTask" + id, "1", "x");

		assertEquals(0, new RunTask().runTaskWait("setter" + id));
		assertEquals(0, new RunTask().runTaskWait("target" + id));
		assertEquals(Arrays.asList("new"), Files.readAllLines(out.toPath()));
		assertEquals(1, new RunTask().runTaskWait("lost" + id));
	}

}
