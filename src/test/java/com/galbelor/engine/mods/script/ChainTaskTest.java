package com.galbelor.engine.mods.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.galbelor.testing.StoredTasks.store;
import static com.galbelor.testing.StoredTasks.storeCommand;

import com.galbelor.engine.core.RunTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * A Chain task, stored as the chain window stores it (one row of 23 columns per step), runs its
 * steps in order and stops at a step marked "stop chain here", exiting with that step's number.
 */
public class ChainTaskTest {

	private final String id = Long.toString(System.nanoTime());
	private final File out = new File("chain-" + id + ".txt");

	@Test
	public void chainRunsStepsInOrderAndStopsWhereMarked() throws Exception {
		String data = "";
		String[] steps = { "a", "b", "c" };
		for (String s : steps) {
			storeCommand("step" + s + id, "sh<arg>-c<arg>echo " + s + " >> " + out.getName());
			String[] row = { "TaskTypes.COMMAND", "step" + s + id, "5", "false", "=", "0", "100", "false", "=", "0", "10",
					"5", s.equals("b") ? "true" : "false", "", "", "", "", "", "", "", "", "", "" };
			data += String.join("|#|", row) + "|@|";
		}
		store("TaskTypes.CHAIN", "chain" + id, "3", data, "false", "1", "true");

		assertEquals(2, new RunTask().runTaskWait("chain" + id));
		assertEquals(Arrays.asList("a", "b"), Files.readAllLines(out.toPath()));
	}

	@Test
	public void chainWithUnknownStartStepRunsNoStepAndExitsWith100() throws Exception {
		storeCommand("stepx" + id, "sh<arg>-c<arg>echo x >> " + out.getName());
		String row = String.join("|#|", "TaskTypes.COMMAND", "stepx" + id, "5", "false", "=", "0", "100", "false", "=", "0",
				"10", "5", "false", "", "", "", "", "", "", "", "", "", "");
		store("TaskTypes.CHAIN", "chainx" + id, "1", row + "|@|", "false", "no such step", "true");

		assertEquals(100, new RunTask().runTaskWait("chainx" + id));
		assertFalse(out.exists());
	}
}
