/*
 * Starts a database application on a database file, optionally running a macro, compacting or
 * repairing it, and then polls the child process until it exits or a limit in minutes passes.
 * msAccessTask sets the header and log file, loadTaskData reads the parameters, and launchAccess
 * builds the command and waits. exitCode ends as 100 for bad parameters, 1 for any launch or wait
 * exception, 200 after a forced stop, or otherwise the child's own exit value.
 */
package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class MSAccessTask extends Thread {
	public int exitCode = 0;
	String header, option, accessPath, dbPath, macroName;
	int terminateTime;
	File taskLogFile;
	String taskTitle;
	String par[];

	@Override
	public void run() {
		msAccessTask(par);
	}
	/**
	 * MSAccessTask constructor.
	 */
	public MSAccessTask(String[] par) {
		this.par = par;
	}
	/**
	 * Method to run task from Engine.
	 */
	int msAccessTask(String[] par) {
		exitCode = 0;
		String taskType = "TaskTypes.ACCESS";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		if ((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}
		exitCode = launchAccess();
		return exitCode;
	}
	/**
	 * Reads the task parameters; returns 100 when they cannot be loaded.
	 */
	int loadTaskData(String[] par) {
		try {
			accessPath = par[1];
			dbPath = GetVariables.parseVariables(par[2]);
			option = par[3];
			macroName = par[4];
			// An empty limit string becomes "5" minutes. A non-numeric one throws
			// NumberFormatException, so the task returns 100.
			String temp = par[5];
			if (temp.equals(""))
				temp = "5";
			terminateTime = Integer.parseInt(temp);
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 100;
		}
		return 0;
	}
	/**
	 * Log given message.
	 * @param message String to log
	 */
	void logResponseData(String message) {
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}
	/**
   * Launch Access Application from the Engine
   * @return	an integer
	 */
	int launchAccess() {
		try {
			String commandline = "\"" + accessPath + "\" " + " \"" + dbPath + "\"";
			// Options "1", "2" and "3" each append one switch; any other value opens the database
			// with no switch.
			if (option.equals("1"))
				commandline = commandline + " /x " + macroName;
			if (option.equals("2"))
				commandline = commandline + " /compact";
			if (option.equals("3"))
				commandline = commandline + " /repair";
			String commandArray[] = EngineLauncher.getArgumentArray(commandline);
			// The process runs in the database's folder. A path with no parent gives null here, so
			// the getPath call below throws and the task ends with exit code 1.
			File workingDir = new File(dbPath).getParentFile();
			logResponseData("commandline = " + commandline);
			logResponseData("workingdir = " + workingDir.getPath());
			Process prcs = null;
			// Task Termination related code -
			long pollingPeriod = 5; //five seconds
			long terminationTime = 60000 * terminateTime; //terminateTime minutes
			long currentTime;
			long startTime = System.currentTimeMillis();
			prcs = Runtime.getRuntime().exec(commandArray, null, workingDir);
			while (prcs != null) {
				// Sleeping before each check means even an instant exit is seen only after 5 s,
				// and the limit is enforced per poll. With terminateTime 5 the limit is 300000 ms,
				// so the kill happens at the first poll after 300 s, about 305 s in.
				Thread.sleep(pollingPeriod * 1000);
				currentTime = System.currentTimeMillis();
				try {
					// exitValue throws IllegalThreadStateException while the child is still
					// running; that exception is how the loop detects a live process.
					exitCode = prcs.exitValue();
					break;
				} catch (IllegalThreadStateException e) {
					// A terminateTime of 0 disables the limit, so the loop then waits for the
					// child however long it runs.
					if (currentTime - startTime > terminationTime && terminateTime != 0) {
						prcs.destroy();
						exitCode = 200;
						logResponseData(Messages.getString("CommandTask.terTimeExcMsg"));
						break;
					}
				}
			} // while
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
		}
		return exitCode;
	}
}
