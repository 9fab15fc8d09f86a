package com.galbelor.testing;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/** Stores tasks as the wizards store them (data/tasks/&lt;title&gt;) and reads the variables of a run. */
public final class StoredTasks {

	private StoredTasks() {
	}

	/** Stores a task; parameter 0 is the title, pars are parameters 1, 2, ... */
	public static void store(String type, String title, String... pars) {
		Properties props = new Properties();
		props.setProperty("Task.TASK_TYPE", type);
		props.setProperty("Task.TASK_TITLE", title);
		props.setProperty(Task.PARAMETERS[0], title);
		for (int i = 0; i < pars.length; i++)
			props.setProperty(Task.PARAMETERS[i + 1], pars[i]);
		new File(Paths.TASKS_FOLDER).mkdirs();
		WriteData.writeTaskData("", props);
	}

	/** Stores a Command task as the Command wizard does: the command runs in the working folder. */
	public static void storeCommand(String title, String command) {
		store("TaskTypes.COMMAND", title, command, System.getProperty("user.dir"), "1", "0", "", ",");
	}

	/** Stores a task from parameters laid out as Task.PARAMETERS: par[0], the title's place, is not read. */
	public static void storeLaidOut(String type, String title, String[] par) {
		String[] pars = new String[par.length - 1];
		System.arraycopy(par, 1, pars, 0, pars.length);
		store(type, title, pars);
	}

	/** Stores a task under a title never used before (par[0] and a number) and returns the title. */
	public static String storeUnique(String type, String... par) {
		String title = par[0] + System.nanoTime();
		storeLaidOut(type, title, par);
		return title;
	}

	/** Runs a stored task by title as RunTask does and returns its exit code. */
	public static int run(String title) {
		return new RunTask().runTaskWait(title);
	}

	/** Stores a Variables Output task that appends value as a line to out. */
	public static void storeAppendLine(String title, String value, File out) {
		store("TaskTypes.VARIABLES_OUTPUT", title, value, out.getPath(), "VariablesOutputTask.APPEND_END", "", "false", "false",
				"line", "line");
	}

	/** A variable of a task's last run, read from the task's variables file. */
	public static String var(String title, String name) throws IOException {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(Paths.VARIABLES_FOLDER, title))) {
			p.load(in);
		}
		return p.getProperty(title + "::" + name);
	}
}
