package com.galbelor.engine.mods.script;

import static org.junit.Assert.assertEquals;

import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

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
		Properties props = new Properties();
		props.setProperty(Task.TASK_TYPE, "TaskTypes.CHAIN");
		props.setProperty(Task.TASK_TITLE, "chain" + id);
		props.setProperty(Task.PARAMETERS[0], "chain" + id);
		props.setProperty(Task.PARAMETERS[1], "3");
		props.setProperty(Task.PARAMETERS[2], data);
		props.setProperty(Task.PARAMETERS[3], "false");
		props.setProperty(Task.PARAMETERS[4], "1");
		props.setProperty(Task.PARAMETERS[5], "true");
		WriteData.writeTaskData("", props);

		assertEquals(2, new RunTask().runTaskWait("chain" + id));
		assertEquals(Arrays.asList("a", "b"), Files.readAllLines(out.toPath()));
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
}
