package com.galbelor.engine.mods.var;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * Variables job: a stored Variables task compares a user variable with a value and, on a match,
 * runs its follow-up task (here an Echo task, seen in its task log); on no match it does not.
 * Both tasks run by title through RunTask.
 */
public class VariableComparisonTaskTest {

	@Test
	public void matchingComparisonStartsFollowUpTask() throws Exception {
		Properties user = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
		user.setProperty("backupTarget", "drive-blue-07");
		UtilityMethods.saveProperties(user, Paths.USER_VARIABLES_FILEPATH, "");

		String followUp = "announceBlueDrive";
		storeTask("TaskTypes.ECHO", followUp, "blue drive attached", "", "", "");
		File followUpLog = new File(Paths.TASKLOGS_FOLDER, followUp);
		followUpLog.delete();

		storeTask("TaskTypes.VARIABLES", "checkRedDrive", "backupTarget", "red", "VariablesTask.CONTAINS", followUp);
		assertEquals(0, new RunTask().runTaskWait("checkRedDrive"));
		assertFalse(followUpLog.exists() && read(followUpLog).contains("blue drive attached"));

		storeTask("TaskTypes.VARIABLES", "checkBlueDrive", "backupTarget", "blue", "VariablesTask.CONTAINS", followUp);
		assertEquals(-100, new RunTask().runTaskWait("checkBlueDrive"));
		assertTrue(followUpLog.isFile());
		assertTrue(read(followUpLog).contains("blue drive attached"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static void storeTask(String type, String title, String p1, String p2, String p3, String p4) {
		Properties props = new Properties();
		props.setProperty("Task.TASK_TYPE", type);
		props.setProperty("Task.TASK_TITLE", title);
		props.setProperty(Task.PARAMETERS[0], title);
		props.setProperty(Task.PARAMETERS[1], p1);
		props.setProperty(Task.PARAMETERS[2], p2);
		props.setProperty(Task.PARAMETERS[3], p3);
		props.setProperty(Task.PARAMETERS[4], p4);
		WriteData.writeTaskData("", props);
	}
}
