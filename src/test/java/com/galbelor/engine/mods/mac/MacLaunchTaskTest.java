package com.galbelor.engine.mods.mac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.mods.var.UserVariable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Mac Launch job, stored as its wizard stores it and run by title through RunTask: the file name
 * (variables filled in) goes to "open" in the given folder and the task ends with open's own exit
 * code. The file here does not exist, so open fails as it does on a Mac for a missing file.
 */
public class MacLaunchTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void macLaunchTaskHandsFileToOpenAndReturnsItsExitCode() throws Exception {
		String id = Long.toString(System.currentTimeMillis() % 100000000);
		String title = "launchDoc" + id;
		File folder = tmp.newFolder("docs");
		UserVariable.setUserVariable("macDocs" + id, folder.getPath());
		String file = folder.getPath() + "/missing.txt";

		Properties props = new Properties();
		props.setProperty("Task.TASK_TYPE", "TaskTypes.MACLAUNCH");
		props.setProperty("Task.TASK_TITLE", title);
		props.setProperty(Task.PARAMETERS[0], title);
		props.setProperty(Task.PARAMETERS[1], "$%macDocs" + id + "%$/missing.txt");
		props.setProperty(Task.PARAMETERS[2], folder.getPath());
		WriteData.writeTaskData("", props);

		int expected;
		try {
			expected = new ProcessBuilder("open", file).directory(folder).start().waitFor();
		} catch (IOException noOpenHere) {
			expected = 1;
		}
		assertTrue(expected != 0);
		assertEquals(expected, new RunTask().runTaskWait(title));
		String log = new String(Files.readAllBytes(new File(Paths.TASKLOGS_FOLDER, title).toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains(Messages.getString("MacLaunchTask.filEqMsg") + " = " + file));
		assertTrue(log, log.contains(Messages.getString("MacLaunchTask.dirEqMsg") + " = " + folder.getPath()));
	}
}
