package com.galbelor.engine.mods.var;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galbelor.testing.StoredTasks.run;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.testing.WorkFiles;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.junit.Test;

/**
 * Variable tasks stored as their wizards store them and run by title through RunTask: each
 * writes its result into user or task variables (or a file), and the rules they rest on
 * (the $%name%$ syntax, task variables, nesting, dates, FILE:: values, comparisons).
 */
public class VariableTasksTest {

	@Test
	public void outputTaskInsertsValueAfterMatchingLine() throws Exception {
		setUser("vtOutGreeting", "hello world");
		File f = new File("vt-output.txt").getAbsoluteFile();
		Files.write(f.toPath(), Arrays.asList("first", "-- MARK --", "last"));
		store("TaskTypes.VARIABLES_OUTPUT", "vtOutput", "$%vtOutGreeting%$", f.getPath(),
				"VariablesOutputTask.AFTER_FIRST_CONTAIN", "MARK", "true", "false", "space", "line");
		assertEquals(-100, run("vtOutput"));
		assertEquals(Arrays.asList("first", "-- MARK --", " hello world", "last"), Files.readAllLines(f.toPath()));
		assertTrue(WorkFiles.read(new File(Paths.TASKLOGS_FOLDER, "vtOutput")).contains("Variables Output - vtOutput - Variable = "));
	}

	@Test
	public void manipulateTaskReplacesByRegexIntoNewVariable() throws Exception {
		setUser("vtManPath", "C:\\data\\in\\report.txt");
		store("TaskTypes.VARIABLES_MANIPULATE", "vtManipulate", "vtManPath", "\\\\in\\\\", "\\\\out\\\\", "vtManResult");
		assertEquals(0, run("vtManipulate"));
		assertEquals("C:\\data\\out\\report.txt", user("vtManResult"));
	}

	@Test
	public void extractTaskStoresEachMatchAsTaskVariable() throws Exception {
		setUser("vtExtText", "order 17 of 42 items, batch 9");
		store("TaskTypes.VARIABLES_EXTRACT", "vtExtract", "vtExtText", "[0-9]+");
		assertEquals(0, run("vtExtract"));
		assertEquals("3", task("vtExtract::Values"));
		assertEquals("17", task("vtExtract::Value1"));
		assertEquals("42", task("vtExtract::Value2"));
		assertEquals("9", task("vtExtract::ValueLast"));
	}

	@Test
	public void mathTaskComputesIntoNewVariable() throws Exception {
		setUser("vtMathIn", "37");
		store("TaskTypes.VARIABLES_MATH", "vtMath", "vtMathIn", "*", "3", "vtMathOut");
		assertEquals(0, run("vtMath"));
		assertEquals("111", user("vtMathOut"));
	}

	@Test
	public void mathTaskAddsOperandBeyondIntRange() throws Exception {
		setUser("vtMathBigIn", "37");
		store("TaskTypes.VARIABLES_MATH", "vtMathBig", "vtMathBigIn", "+", "3000000000", "vtMathBigOut");
		assertEquals(0, run("vtMathBig"));
		assertEquals("3000000037", user("vtMathBigOut"));
	}

	@Test
	public void dateMonthVariablePicksTheNthThursday() {
		Calendar c = new GregorianCalendar();
		c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
		c.set(Calendar.DAY_OF_WEEK_IN_MONTH, 2);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), GetVariables.getValue("DATEMONTH::YY-pp-dd::0::thr::2"));
	}

	@Test
	public void dateTaskComparesAndReformatsAndStartsFollowUp() throws Exception {
		Calendar twoDaysAgo = new GregorianCalendar();
		twoDaysAgo.add(Calendar.DATE, -2);
		String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(twoDaysAgo.getTime());
		setUser("vtDateStamp", stamp);
		String followUp = "vtDateFollowUp";
		store("TaskTypes.VARIABLES_SET", followUp, "vtDateFollowUpRan", "yes");
		setUser("vtDateFollowUpRan", "no");
		store("TaskTypes.VARIABLES_DATE", "vtDate", "vtDateStamp", "1 d", "VariablesTask.OLDER_THAN", followUp,
				"yyyy-MM-dd HH:mm", "dd/MM/yyyy");
		assertEquals(-100, run("vtDate"));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(twoDaysAgo.getTime()), task("vtDate::OutputTimestamp"));
		waitFor("vtDateFollowUpRan", "yes");
		store("TaskTypes.VARIABLES_DATE", "vtDate2", "vtDateStamp", "3 d", "VariablesTask.OLDER_THAN", "All.none",
				"yyyy-MM-dd HH:mm", "");
		assertEquals(0, run("vtDate2"));
	}

	@Test
	public void stringTaskAppliesFunctionToValue() throws Exception {
		setUser("vtStrIn", "abcdefg");
		store("TaskTypes.VARIABLES_STRING", "vtString", "vtStrIn", "MID::2::5");
		assertEquals(0, run("vtString"));
		assertEquals("cde", task("vtString::Value"));
		store("TaskTypes.VARIABLES_STRING", "vtSplit", "$%vtStrIn%$-x-y", "SPLIT::-");
		assertEquals(0, run("vtSplit"));
		assertEquals("abcdefg", task("vtSplit::Value0"));
		assertEquals("y", task("vtSplit::ValueLast"));
	}

	@Test
	public void setTaskStoresExpandedValue() throws Exception {
		setUser("vtSetBase", "alpha");
		store("TaskTypes.VARIABLES_SET", "vtSet", "vtSetResult", "[$%vtSetBase%$]");
		assertEquals(0, run("vtSet"));
		assertEquals("[alpha]", user("vtSetResult"));
	}

	/** The $%...%$ syntax, task variables, nesting, date and file variables. */
	@Test
	public void variableSyntaxAndSubstitutionRules() throws Exception {
		setUser("vtRuleUser", "U1");
		setUser("vtRuleKey", "vtRuleUser");
		VariableUtilities.setDynamicVariable("vtRules::count", "12");
		assertEquals("a-U1-12-b", GetVariables.parseVariables("a-$%vtRuleUser%$-$%vtRules::count%$-b"));
		assertEquals("no variables here", GetVariables.parseVariables("no variables here"));
		assertEquals("U1", GetVariables.getValue("NEST-vtRuleKey-NESTEND"));
		assertEquals(System.getProperty("user.home"), GetVariables.parseVariables("$%USERHOME%$"));

		Calendar c = new GregorianCalendar();
		String today = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
		assertEquals(today, GetVariables.parseVariables("$%DATE::YYppdd%$"));
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), GetVariables.getValue("DATEMONTH::YY-pp-dd::1::day::-1"));
		Calendar d = new GregorianCalendar();
		d.add(Calendar.DATE, 40);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(d.getTime()), GetVariables.getValue("DATEADDX::YY-pp-dd::dd::+40"));

		File f = new File("vt-rules.txt").getAbsoluteFile();
		Files.write(f.toPath(), Arrays.asList("one", "two apples", "three", "four apples"));
		assertEquals("four apples", GetVariables.getValue("FILE::LINECONTAINS::LAST::apples::" + f.getPath()));
		assertEquals("two apples", GetVariables.getValue("FILE::LINE::MID::2::2::" + f.getPath()));
		assertEquals("2", GetVariables.getValue("FILE::LINENUMCONTAINS::FIRST::apples::" + f.getPath()));

		Files.write(new File(Paths.VARIABLES_FOLDER, "ARRAY--vtRules--grid").toPath(), Arrays.asList("a,b", "c,\"d, e\""));
		assertEquals("d, e", GetVariables.parseVariables("$%ARRAY--vtRules--grid::CELL::2::2%$"));
		assertEquals("2", GetVariables.parseVariables("$%ARRAY--vtRules--grid::NUMROWS%$"));
	}

	/** The comparisons a Variables task can make, besides the CONTAINS one. */
	@Test
	public void comparisonRules() throws Exception {
		setUser("vtCmpNum", "15");
		setUser("vtCmpText", "backup-2024.zip");
		setUser("vtCmpTime", Long.toString(System.currentTimeMillis() - 3 * 3600 * 1000L));
		VariableComparison vc = new VariableComparison("TaskTypes.VARIABLES", "vtCompare");
		assertEquals(-100, vc.monitorVariable("vtCmpNum", ">", "9"));
		assertEquals(0, vc.monitorVariable("vtCmpNum", "<", "9"));
		assertEquals(-100, vc.monitorVariable("vtCmpNum", "!=", "9"));
		assertEquals(-100, vc.monitorVariable("vtCmpText", VariablesTask.STARTS_WITH, "backup"));
		assertEquals(-100, vc.monitorVariable("vtCmpText", VariablesTask.ENDS_WITH, ".zip"));
		assertEquals(0, vc.monitorVariable("vtCmpText", VariablesTask.EQUALS, "backup"));
		assertEquals(-100, vc.monitorVariable("vtCmpTime", VariablesTask.OLDER_THAN, "2 h"));
		assertEquals(0, vc.monitorVariable("vtCmpTime", VariablesTask.OLDER_THAN, "4 h"));
		assertEquals(-100, vc.monitorVariable("vtCmpTime", VariablesTask.NEWER_THAN, "1 d"));
		assertEquals(1, vc.monitorVariable("vtCmpText", ">", "9"));
	}

	private static void waitFor(String name, String value) throws Exception {
		for (int i = 0; i < 100 && !value.equals(user(name)); i++) Thread.sleep(50);
		assertEquals(value, user(name));
	}

	private static void setUser(String key, String value) {
		UserVariable.setUserVariable(key, value);
	}

	private static String user(String key) {
		return UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH).getProperty(key);
	}

	private static String task(String key) {
		return GetVariables.getTaskVariableValue(key);
	}

	static void store(String type, String title, String... pars) {
		Properties props = new Properties();
		props.setProperty("Task.TASK_TYPE", type);
		props.setProperty("Task.TASK_TITLE", title);
		props.setProperty(Task.PARAMETERS[0], title);
		for (int i = 0; i < pars.length; i++) props.setProperty(Task.PARAMETERS[i + 1], pars[i]);
		WriteData.writeTaskData("", props);
	}
}
