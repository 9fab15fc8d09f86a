package com.galbelor.engine.mods.var;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The command-line mains of the variables area, run as a user runs them (a separate java
 * process in the working folder): TaskVariable and UserVariable set/get, SetParameter.
 */
public class VariableCommandLineTest {

	@Test
	public void taskVariableSetAndGet() throws Exception {
		assertEquals(0, java("com.galbelor.engine.mods.var.TaskVariable", "set", "clJob::greeting", "good", "morning").exit);
		assertEquals("good morning", GetVariables.getTaskVariableValue("clJob::greeting"));
		VariableUtilities.setDynamicVariable("clJob::count", "42");
		File out = new File("cl-task-var.txt").getAbsoluteFile();
		Result r = java("com.galbelor.engine.mods.var.TaskVariable", "get", "clJob::count", out.getPath());
		assertEquals(42, r.exit);
		assertEquals("42", r.out.trim());
		assertEquals("42", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void userVariableSetAndGet() throws Exception {
		assertEquals(0, java("com.galbelor.engine.mods.var.UserVariable", "set", "clUserVar", "blue", "sky").exit);
		assertEquals("blue sky", UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH).getProperty("clUserVar"));
		UserVariable.setUserVariable("clUserNum", "7");
		File out = new File("cl-user-var.txt").getAbsoluteFile();
		Result r = java("com.galbelor.engine.mods.var.UserVariable", "get", "clUserNum", out.getPath());
		assertEquals(7, r.exit);
		assertEquals("7", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
		assertEquals("blue sky", java("com.galbelor.engine.mods.var.UserVariable", "get", "clUserVar").out.trim());
	}

	@Test
	public void setParameterChangesStoredTask() throws Exception {
		Properties props = new Properties();
		props.setProperty("Task.TASK_TYPE", "TaskTypes.VARIABLES_SET");
		props.setProperty("Task.TASK_TITLE", "clSetParam");
		props.setProperty(Task.PARAMETERS[0], "clSetParam");
		props.setProperty(Task.PARAMETERS[1], "clParamVar");
		props.setProperty(Task.PARAMETERS[2], "old");
		WriteData.writeTaskData("", props);
		assertEquals(0, java("com.galbelor.engine.utils.SetParameter", "clSetParam", "2", "new", "value").exit);
		assertEquals("new value", ReadData.getTaskParameters(ReadData.getTaskFilepath("clSetParam"))[2]);
		assertEquals(0, java("com.galbelor.engine.core.RunTask", "clSetParam").exit);
		assertEquals("new value", UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH).getProperty("clParamVar"));
		assertEquals(1, java("com.galbelor.engine.utils.SetParameter", "clNoSuchTask", "2", "x").exit);
		assertEquals(1, java("com.galbelor.engine.utils.SetParameter", "clSetParam", "2").exit);
	}

	private static class Result {
		int exit;
		String out;
	}

	private static Result java(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		File log = File.createTempFile("cl-out", ".txt");
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		assertTrue(main + " did not finish", p.waitFor(60, TimeUnit.SECONDS));
		Result r = new Result();
		r.exit = p.exitValue();
		r.out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		log.delete();
		return r;
	}
}
