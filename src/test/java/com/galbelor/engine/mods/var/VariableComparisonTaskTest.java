package com.galbelor.engine.mods.var;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galbelor.testing.StoredTasks.store;
import static com.galbelor.testing.WorkFiles.read;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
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
		store("TaskTypes.ECHO", followUp, "blue drive attached", "", "", "");
		File followUpLog = new File(Paths.TASKLOGS_FOLDER, followUp);
		followUpLog.delete();

		store("TaskTypes.VARIABLES", "checkRedDrive", "backupTarget", "red", "VariablesTask.CONTAINS", followUp);
		assertEquals(0, new RunTask().runTaskWait("checkRedDrive"));
		assertFalse(followUpLog.exists() && read(followUpLog).contains("blue drive attached"));

		store("TaskTypes.VARIABLES", "checkBlueDrive", "backupTarget", "blue", "VariablesTask.CONTAINS", followUp);
		assertEquals(-100, new RunTask().runTaskWait("checkBlueDrive"));
		assertTrue(followUpLog.isFile());
		assertTrue(read(followUpLog).contains("blue drive attached"));
	}
}
