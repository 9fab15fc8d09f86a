/*
 * Starts a presentation application that opens, prints or shows a presentation, then polls the
 * child process until it exits or a limit in minutes passes. msPowerpointTask sets the header and
 * log file, loadTaskData reads the parameters, and launchPpt builds the command and waits.
 * exitCode ends as 100 for bad parameters, 1 for any launch or wait exception, 200 after a forced
 * stop, or otherwise the child's own exit value.
 */
package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class MSPowerpointTask extends Thread {
	public int exitCode = 0;
	String header, option,pptPath, presentationPath;
	int terminateTime;
	File taskLogFile;
	String taskTitle;
	String par[];

	@Override
	public void run() {
		msPowerpointTask(par);
	}
	public MSPowerpointTask(String[] par) {
		this.par = par;
	}
	/**
	 * Method to run task from Engine.
	 */
	int msPowerpointTask(String[] par) {
		exitCode = 0;
		String taskType = "TaskTypes.POWERPOINT";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		if ((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}
		exitCode = launchPpt();
		return exitCode;
	}
	/**
	 * Reads the task parameters; returns 100 when they cannot be loaded.
	 */
	int loadTaskData(String[] par) {
		try {
			pptPath = par[1];
			presentationPath = GetVariables.parseVariables(par[2]);
			option = par[3];
			// There is no default limit here: an empty or non-numeric value fails parseInt, and
			// the task returns 100.
			String temp = par[4];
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
		Log.log(Log.out,message);
		Log.log(taskLogFile,message);
	}
	int launchPpt() {
		try {
			String commandline = "\"" + pptPath + "\" ";
			// Option 0 passes the presentation alone, option 1 with /p and option 2 with /s.
			if (option.equals("0"))
				commandline = commandline + " \"" + presentationPath + "\"";
			if (option.equals("1"))
				commandline = commandline + " /p \"" + presentationPath + "\"";
			if (option.equals("2"))
				commandline = commandline + " /s \"" +presentationPath + "\"";			
			// An option outside "0" to "2" leaves only the quoted executable, so the application
			// starts with no file. The process runs in the presentation's folder; a path with no
			// parent gives null, getPath then throws, and the task ends with exit code 1.
			File workingDir = new File(presentationPath).getParentFile();
			logResponseData("commandline = " + commandline);
			logResponseData("workingdir = " + workingDir.getPath());
			// Launch Powerpoint and wait for terminateTime expires OR till it exits
			Process prcs = null;
			// Task Termination related code -
			long pollingPeriod = 5; //five seconds
			long terminationTime = 60000 * terminateTime; //terminateTime minutes
			long currentTime;
			long startTime = System.currentTimeMillis();
			String commandArray[] = EngineLauncher.getArgumentArray(commandline);
			prcs = Runtime.getRuntime().exec(commandArray, null, workingDir);
			while (prcs != null) {
				// Polling sleeps first, so the limit is checked only every 5 s. With terminateTime
				// 2 the limit is 120000 ms, so the kill comes at the first poll after 120 s, about
				// 125 s in.
				Thread.sleep(pollingPeriod * 1000);
				currentTime = System.currentTimeMillis();
				try {
					// While the child runs, exitValue throws IllegalThreadStateException, and the
					// loop goes on polling.
					exitCode = prcs.exitValue();
					break;
				} catch (IllegalThreadStateException e) {
					// A terminateTime of 0 turns the limit off, so only the child's own exit ends
					// the loop.
					if (currentTime - startTime > terminationTime && terminateTime != 0) {
						prcs.destroy();
						// After destroy the child's exit value is not read; 200 marks the forced
						// stop.
						exitCode = 200;
						logResponseData(Messages.getString("CommandTask.terTimeExcMsg"));
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
		}
		return exitCode;
	}
}
