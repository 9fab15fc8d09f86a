/*
 * Starts a word processor on a document, optionally with a macro switch, then polls the child
 * process until it exits or a limit in minutes passes. msWordTask sets the header and log file,
 * loadTaskData reads the parameters, and launchWord builds the command and waits. exitCode ends as
 * 100 for bad parameters, 1 for any launch or wait exception, 200 after a forced stop, or
 * otherwise the child's own exit value.
 */
package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class MSWordTask extends Thread {
	public int exitCode = 0;
	String header, option,wordPath, docPath, macroName;
	int terminateTime;
	File taskLogFile;
	String taskTitle;
	String par[];

	@Override
	public void run() {
		msWordTask(par);
	}
	/**
	 * MSWordTask constructor.
	 */
	public MSWordTask(String[] par) {
		this.par = par;
	}
	/**
	 * Method to run task from Engine.
	 */
	int msWordTask(String[] par) {
		exitCode = 0;
		String taskType = "TaskTypes.WORD";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		if ((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}
		exitCode = launchWord();
		return exitCode;
	}
	/**
	 * Reads the task parameters; returns 100 when they cannot be loaded.
	 */
	int loadTaskData(String[] par) {
		try {
			wordPath = par[1];
			docPath = GetVariables.parseVariables(par[2]);
			option = par[3];
			macroName = par[4];
			String temp = par[5];
			// There is no default for an empty limit: parseInt fails and the task returns 100.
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

	int launchWord() {
		try {
			String commandline = "\"" + wordPath + "\" " + " \"" + docPath + "\"";
			// Only option "1" adds the switch, with the macro name appended directly after "/m".
			// Other options just open the document.
			if (option.equals("1"))
				commandline = commandline + " /m" + macroName;
			// The process runs in the document's folder. A path with no parent gives null, getPath
			// below throws, and the task ends with exit code 1.
			File workingDir = new File(docPath).getParentFile();
			logResponseData("commandline = " + commandline);
			logResponseData("workingdir = " + workingDir.getPath());
			// Launch Word Application.
			Process prcs = null;
			// Task Termination related code -
			long pollingPeriod = 5; //five seconds
			long terminationTime = 60000 * terminateTime; //terminateTime minutes
			long currentTime;
			long startTime = System.currentTimeMillis();
			String commandArray[] = EngineLauncher.getArgumentArray(commandline);
			prcs = Runtime.getRuntime().exec(commandArray, null, workingDir);
			while (prcs != null) {
				// The check comes after each 5 s sleep. With terminateTime 1 the limit is 60000
				// ms, so the kill comes at the first poll after 60 s, about 65 s in.
				Thread.sleep(pollingPeriod * 1000);
				currentTime = System.currentTimeMillis();
				try {
					// exitValue throws while the child is alive; catching that keeps the loop
					// polling.
					exitCode = prcs.exitValue();
					break;
				} catch (IllegalThreadStateException e) {
					// A terminateTime of 0 disables the limit entirely.
					if (currentTime - startTime > terminationTime && terminateTime != 0) {
						prcs.destroy();
						exitCode = 200;
						logResponseData(Messages.getString("CommandTask.terTimeExcMsg"));
						break;
					}
				}
			} // while;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
		}
		return exitCode;
	}
}
