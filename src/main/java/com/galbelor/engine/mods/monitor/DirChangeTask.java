/*
 * Polls one file or directory's modification time until it changes or a time limit passes, logging
 * each detection and optionally running a follow-up task. run calls RunTask, which validates the
 * path, parses the remaining positional parameters, then loops: sleep, compare lastModified with
 * resetTime, check elapsed time.
 */
package com.galbelor.engine.mods.monitor;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class DirChangeTask extends Thread {

	int terminateTime;
	int pollingPeriod;
	File taskLogFile;
	boolean terminateProcess;
	boolean daemon;
	long startTime;
	long currentTime;
	long resetTime;
	public int exitCode;
	String header;
	String taskToRun;
	String[] par;

	public void run() {
		RunTask(par);
	}

	public DirChangeTask(String[] par) {
		this.par = par;
	}

	int RunTask(String[] par) {
		try {
			exitCode = 0;

			String taskType = "TaskTypes.DIRECTORY_CHANGE";
			String taskTitle = par[0];
			header = Messages.getString(taskType) + " - " + taskTitle + " - ";
			String dirToMonitor = GetVariables.parseVariables(par[1]);
			File f = new File(dirToMonitor);
			// A path that is neither an existing file nor a directory ends the task with 2 before
			// the other parameters are parsed.
			if (!f.isFile() && !f.isDirectory()) {
				Log.log(Log.out, header);
				Log.log(Log.out, Messages.getString("DirChangeTask.notFileOrDirMsg"));
				exitCode = 2;
				return exitCode;
			}
			terminateTime = Integer.parseInt(par[2]);
			pollingPeriod = Integer.parseInt(par[3]);
			taskToRun = par[4];
			if (par[5].equals("true")) {
				daemon = true;
			} else {
				daemon = false;
			}
			File path = new File(dirToMonitor);
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
			startTime = System.currentTimeMillis();
			resetTime = startTime;
			while (true) {
				// pollingPeriod is in seconds and terminateTime in minutes: 10 and 5 give a 10000
				// ms sleep and a 300000 ms limit.
				Thread.sleep(pollingPeriod * 1000);
				currentTime = System.currentTimeMillis();

				long lastModified = path.lastModified();
				if (lastModified > resetTime) {
					exitCode = -100;
					String message = Messages.getString("DirChangeTask.dirDetMsg");
					Log.log(Log.out, message);
					Log.log(taskLogFile, message);
					
					if (!taskToRun.equalsIgnoreCase("All.none")) {
						new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
					}

					// Without the daemon flag the first detection ends the loop with -100; with
					// it, resetTime advances so only later changes trigger again.
					if (!daemon) {
						break;
					} else {
						resetTime = currentTime;
					}
				}
	
				// Reaching the limit returns 0 even if a daemon run detected changes earlier.
				if (currentTime - startTime > terminateTime * 60000) {
					String message = Messages.getString("DirChangeTask.dirWaitExcMsg");
					Log.log(Log.out, message);
					Log.log(taskLogFile, message);
					return 0;
				}
			}
			return exitCode;

		} catch (Exception err) {
			Log.debug(err);
			String error = header + err.getLocalizedMessage();
			// Non-numeric limits, a short parameter array or an interrupted sleep end here with
			// 201.
			exitCode = 201;
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
			return exitCode;
		}
	}

}
