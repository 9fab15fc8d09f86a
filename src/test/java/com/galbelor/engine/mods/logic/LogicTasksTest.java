package com.galbelor.engine.mods.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.galbelor.testing.StoredTasks.run;
import static com.galbelor.testing.StoredTasks.store;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.UserVariable;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Logic tasks stored as their wizards store them and run by title through RunTask: they test
 * variables and start the follow-up tasks of the branch taken (here Variables Set / Math tasks,
 * whose effect on user variables shows which ran and how often).
 */
public class LogicTasksTest {

	@Test
	public void ifTaskRunsIfOrElseTask() {
		UserVariable.setUserVariable("lgIfValue", "5");
		store("TaskTypes.VARIABLES_SET", "lgIfThen", "lgIfBranch", "then");
		store("TaskTypes.VARIABLES_SET", "lgIfElse", "lgIfBranch", "else");
		store("TaskTypes.LOGIC_IF", "lgIf", "lgIfValue", "3", ">", "lgIfThen", "lgIfElse");
		assertEquals(-100, run("lgIf"));
		assertEquals("then", user("lgIfBranch"));
		assertEquals("true", GetVariables.getTaskVariableValue("lgIf::ConditionSatisfied"));
		UserVariable.setUserVariable("lgIfValue", "2");
		assertEquals(-100, run("lgIf"));
		assertEquals("else", user("lgIfBranch"));
		assertEquals("lgIfElse", GetVariables.getTaskVariableValue("lgIf::TaskRun"));
	}

	@Test
	public void ifAndOrTaskRunsAndOrNeitherTask() {
		UserVariable.setUserVariable("lgAoName", "report-final.pdf");
		UserVariable.setUserVariable("lgAoSize", "120");
		store("TaskTypes.VARIABLES_SET", "lgAoAnd", "lgAoBranch", "and");
		store("TaskTypes.VARIABLES_SET", "lgAoOr", "lgAoBranch", "or");
		store("TaskTypes.VARIABLES_SET", "lgAoNeither", "lgAoBranch", "neither");
		store("TaskTypes.LOGIC_IF_AND_OR", "lgAndOr", "lgAoName", ".pdf", "VariablesTask.ENDS_WITH",
				"lgAoSize", "100", "<", "lgAoAnd", "lgAoOr", "lgAoNeither");
		assertEquals(-100, run("lgAndOr"));
		assertEquals("or", user("lgAoBranch"));
		UserVariable.setUserVariable("lgAoSize", "80");
		assertEquals(-100, run("lgAndOr"));
		assertEquals("and", user("lgAoBranch"));
		UserVariable.setUserVariable("lgAoName", "report.doc");
		UserVariable.setUserVariable("lgAoSize", "180");
		assertEquals(-100, run("lgAndOr"));
		assertEquals("neither", user("lgAoBranch"));
	}

	@Test
	public void whileTaskLoopsUntilConditionFails() {
		UserVariable.setUserVariable("lgWhileCount", "0");
		store("TaskTypes.VARIABLES_MATH", "lgWhileStep", "lgWhileCount", "+", "1", "lgWhileCount");
		store("TaskTypes.LOGIC_WHILE", "lgWhile", "lgWhileCount", "3", "<", "lgWhileStep", "All.none", "All.none",
				"0", "10", "lgWhileCount", "never", "VariablesTask.EQUALS", "1",
				"lgWhileCount", "never", "VariablesTask.EQUALS", "3");
		assertEquals(0, run("lgWhile"));
		assertEquals("3", user("lgWhileCount"));
		assertEquals("3", GetVariables.getTaskVariableValue("lgWhile::TotalLoops"));
		assertEquals("false", GetVariables.getTaskVariableValue("lgWhile::BreakFromLoop"));
	}

	@Test
	public void forTaskCountsAndBreaksOnItsBreakCondition() throws Exception {
		UserVariable.setUserVariable("lgForSum", "0");
		store("TaskTypes.VARIABLES_MATH", "lgForAdd", "lgForSum", "+", "$%lgFor::CurrentValue%$", "lgForSum");
		store("TaskTypes.LOGIC_FOR", "lgFor", "0", "10", "2", "lgForAdd", "All.none", "All.none",
				"0", "100", "lgForSum", "never", "VariablesTask.EQUALS", "3",
				"lgForSum", "5", ">", "1");
		new File(Paths.TASKLOGS_FOLDER, "lgFor").delete();
		assertEquals(0, run("lgFor"));
		assertEquals("6", user("lgForSum"));
		assertEquals("3", GetVariables.getTaskVariableValue("lgFor::TotalLoops"));
		assertEquals("true", GetVariables.getTaskVariableValue("lgFor::BreakFromLoop"));
		assertFalse(new String(Files.readAllBytes(new File(Paths.TASKLOGS_FOLDER, "lgFor").toPath())).contains("No task file found"));
	}

	private static String user(String key) {
		return UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH).getProperty(key);
	}
}
