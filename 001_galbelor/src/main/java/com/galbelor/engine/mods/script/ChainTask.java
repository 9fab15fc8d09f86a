package com.galbelor.engine.mods.script;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.mods.script.Chain;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs chained tasks in order, applying per-step rerun, skip-to-step and always-stop rules; exit
 * code 100 means bad chain data, 101 a missing task, and a step number when the chain stops at
 * that step.
 */
public class ChainTask extends Thread {
	String message, taskType, taskTitle, chainTaskType, chainTaskTitle;
	int totalTasks;
	File taskLogFile;
	String[][] chainData;
	int skipToStepECValue, skipToStepValue, rerunECValue, maxRerunCount,
			rerunCount, maxWaitTime, delayTime, currentTask;
	String rerunCheck, exitCheck, skipToStepCheck, skipToStepECBox, rerunECBox,
			enableStepCheck;
	DateFormat df;
	Date current;
	String[] par;// Array of task data
	boolean emailNotify;
	boolean stopStepExitCode;
	public int exitCode; // Holds exit code
	int startStep;

	public void run() {
		chainTask(par);
	}

	/**
	 * Task constructor
	 */
	public ChainTask(String[] par) {
		this.par = par;
	}

	/**
	 * Controls task execution, but is not used for actual task launching
	 * 
	 * @param par
	 *            Contains all of the task parameters
	 * @return Returns the exit code
	 */
	int chainTask(String[] par) {
		exitCode = 0;
		rerunCount = 0;
		maxRerunCount = 0;
		maxWaitTime = 5;
		delayTime = 1;
		rerunCheck = "false";
		exitCheck = "false";
		skipToStepCheck = "false";
		enableStepCheck = "true";
		stopStepExitCode = true;
		df = DateFormat.getDateTimeInstance();
		current = new Date();
		taskType = Messages.getString("TaskTypes.CHAIN");
		taskTitle = par[0];
		message = Paths.line + df.format(current)
				+ " - " + taskType + " - " + taskTitle;

		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator
				+ taskTitle);

		// On load failure runTasks is never reached, so no step runs.
		if (loadChainData(par) == false) {
			exitCode = 100;
			return exitCode;
		}
		// Run the list of tasks
		runTasks();
		return exitCode;
	}

	/**
	 * Loads the task data into the multi dimensional string array
	 */
	boolean loadChainData(String[] par) {
		try {
			// Number of tasks chained
			String steps = par[1];
			totalTasks = Integer.parseInt(steps);
			// Allocate the multi dimensional array
			chainData = new String[totalTasks][Chain.chainListColumns.length];
			String data = par[2];//Contains the chain step data
			//Break apart the steps
			ArrayList al = UtilityMethods.getTokens(data,"|@|");
			// Take the step data and place it into the appropriate dimension
			// of the array
			for (int i = 0; i < totalTasks; i++) {
				String row = al.get(i).toString();
				// An empty row stays all null and later fails the title comparison in isValidTask.
				if (row.equals("")) continue;
				// Break apart each element
				ArrayList al1 = UtilityMethods.getTokens(row,"|#|");
				
				// Set array data
				for (int k = 0; k < al1.size(); k++) {
					chainData[i][k] = al1.get(k).toString();
				}
			}

			if (par[3].equals("true"))// Whether or not to send a notify email
										// on step failure
				emailNotify = true;
			else
				emailNotify = false;
			// Determine if a start step was given and parse the step or title
			// step number is 1 off of the Chain GUI or Task description
			startStep = 1000;
			try {
				// Start step number
				startStep = Integer.parseInt(par[4]) - 1;
			} catch (Exception e) {
				// Start step title
				for (int i = 0; i < totalTasks; i++) {
					if (chainData[i][1].equals(par[4]))
						startStep = i;
				}
			}
			// Set the start step to default if field is blank
			if (par[4].equals(""))
				startStep = 0;
			// Check for invalid data
			if (startStep == 1000 || startStep < 0
					|| (startStep >= totalTasks && !par[4].equals(""))) {
				logResponseData(Messages.getString("ChainTask.invStaStepMsg"));
				return false;
			}
			// Controls whether the chain stops on the exit code of the failed
			// chained task or returns zero.
			if (par[5].equals("false")) {
				stopStepExitCode = false;// gracefully exit with EC 0.
				return true;
			}
			stopStepExitCode = true;
			return true;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.toString());
			return false;
		}

	}

	/**
	 * Adds task details and information to the task error log
	 * 
	 * @param message
	 *            The message that will be added to the tasks error log
	 */
	void logResponseData(String message) {
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	/**
	 * Determines the execution order of the tasks
	 */
	void runTasks() {
		try {
			for (int i = startStep; i < totalTasks; i++) {
				boolean rerun = false;
				boolean skipCrit = false;
				currentTask = i;
				// if an invalid task exists exit the chain task
				if (!isValidTask(i))
					return;
				// load the currently selected task data
				loadCurrentTaskData(i);
				// Inform of the current step and run count
				logResponseData(new StringBuffer(
						String.valueOf(Messages
								.getString("ChainTask.stepEqMsg")))
						.append(" = ").append(Integer.toString(i + 1)).append(
								Messages.getString("ChainTask.runEqMsg")).append(
								" = ").append(Integer.toString(rerunCount + 1)).append(
								" : ").append(Messages.getString(chainTaskType)).append(
								" : ").append(chainTaskTitle).toString());
				// execute the current task entry if enabled.
				if (enableStepCheck.equals("false")) {
					logResponseData(Messages
							.getString("ChainTask.stepDisMsg"));
					// A disabled last step ends the chain with exit code 0.
					if (currentTask >= totalTasks - 1) {
						logResponseData(Messages
								.getString("ChainTask.lastStepDisMsg"));
						exitCode = 0;
						return;
					}
					continue;
				}
				// -------Run the TASK-------
				RunChainTask cTask = new RunChainTask(this, emailNotify);
				cTask.start();
				// Wait for the task to finish or the max wait time
				try {
					// join only stops waiting; the step keeps running, and its exitCode stays 102
					// when it has not finished, for example after maxWaitTime minutes.
					cTask.join(maxWaitTime * 60000);
				} catch (Exception e) {
					logResponseData(e.getLocalizedMessage());
					Log.debug(e);
				}
				// ----End TASK-----------

				logResponseData(new StringBuffer(
						String.valueOf(Messages.getString(chainTaskType)))
						.append(" : ").append(chainTaskTitle).append(
								Messages.getString("ChainTask.exitCodeEqMsg")).append(
								" = ").append(cTask.exitCode).toString());
				// Inform of wait time expiration
				if (cTask.exitCode == 102) {
					message = Messages
							.getString("ChainTask.chainTaskNotComplete");
					logResponseData(message);
				}

				// Parse exit code for skip step or rerun criteria
				skipCrit = parseSkipCrit(cTask.exitCode);
				rerun = parseRerunCrit(cTask.exitCode);

				// Pause between reruns
				if (rerun && (rerunCount < maxRerunCount)) {
					logResponseData(new StringBuffer(
							String
									.valueOf(Messages
											.getString("ChainTask.chainDelayMessage")))
							.append(" = ").append(Integer.toString(delayTime)).toString());
					try {// sleep delayTime * 60000 milliseconds
						Thread.sleep(delayTime * 60000);
					} catch (InterruptedException e) {
						Log.debug(e);
						logResponseData(e.toString());
					}
				}

				// check for rerun step
				if (rerun && (rerunCount < maxRerunCount) && rerunCheck.equals("true")) {
					logResponseData(new StringBuffer(
							String
									.valueOf(Messages
											.getString("ChainTask.chainTaskFailedRerun")))
							.append(" = ").append(Integer.toString(maxRerunCount)).toString());
					rerun = true;
					rerunCount++;
					// Offsets the loop increment so the same step runs again.
					i--;
					continue;
				}
				// if maxRerunCount reached stop and reset
				if (rerun && (rerunCount >= maxRerunCount) && rerunCheck.equals("true")) {
					logResponseData(Messages
							.getString("ChainTask.chainTaskFailedMaxRuns"));
					rerun = false;
					// The counter resets so later steps get their own full rerun allowance.
					rerunCount = 0;
				}
				rerunCount = 0;
				// check exit always set
				if (exitCheck.equals("true") && !rerun) {
					logResponseData(Messages
							.getString("ChainTask.chainAlwaysStopHere"));
					if (stopStepExitCode)
						exitCode = currentTask + 1;
					else
						exitCode = 0;
					return;
				}
				// -----Check skip to step condition
				if (skipCrit && !rerun && skipToStepCheck.equals("true")) {
					// Skipping to itself or past the end would loop or run nothing, so the chain
					// stops instead.
					if ((skipToStepValue == i) || (skipToStepValue >= totalTasks)) {
						logResponseData(Messages
								.getString("ChainTask.chainFailedStopped"));
						if (stopStepExitCode)
							exitCode = currentTask + 1;
						else
							exitCode = 0;
						return;
					}
					// inform of event outcomes
					if (skipToStepValue < i) {
						// Warn that the task will run most recent time
						// through
						String warning = Messages
								.getString("ChainTask.warnSkipStepPrioMsg");
						logResponseData(warning);
					}
					logResponseData(new StringBuffer(
							String
									.valueOf(Messages
											.getString("ChainTask.chainFailedSkipping")))
							.append(Integer.toString(skipToStepValue + 1)).append(
							Messages.getString("ChainTask.totTaskEqMsg")).append(" = ").append(
							totalTasks).toString());
					// check to see if there are multiple tasks set to run
					String skipToStepTitles = chainData[i][6].trim();
					// Titles after the first are run directly here; the first title was already
					// resolved to skipToStepValue by getStepFromTitle.
					if (skipToStepTitles.indexOf("&") > 0) {
						// Extract titles
						StringTokenizer st = new StringTokenizer(
								skipToStepTitles, "&");

						String title = st.nextToken();
						while (st.hasMoreTokens()) {
							title = st.nextToken();
							logResponseData(new StringBuffer(
									String
											.valueOf(Messages
													.getString("ChainTask.mulTaskMsg")))
									.append(title).toString());
							RunTask.runTask(title);
						}

					}
					// set i one before the skip step; the loop increment
					// moves it onto the skip step
					i = skipToStepValue - 1;
					rerunCount = 0;
				}
			}
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.toString());
		}

	}

	/**
	 * Used to evaluate the skip to step criteria
	 * 
	 * @param EC
	 *            the current task exit code
	 * @return returns true if skip criteria has been met
	 */
	boolean parseSkipCrit(int EC) {
		try {
			boolean value = false;
			// test to see if skip is enabled
			if (skipToStepCheck.equals("false"))
				return false;
			// if the skip condition matches the given exit code
			if (skipToStepECBox.equals("=") && (skipToStepECValue == EC))
				value = true;
			if (skipToStepECBox.equals("!=") && (skipToStepECValue != EC))
				value = true;
			if (skipToStepECBox.equals(">") && (EC > skipToStepECValue))
				value = true;
			if (skipToStepECBox.equals("<") && (EC < skipToStepECValue))
				value = true;
			return value;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.toString());
			return false;
		}
	}

	/**
	 * Used to evaluate the rerun step criteria
	 * 
	 * @param EC
	 *            the current task exit code
	 * @return returns true if rerun criteria has been met
	 */
	boolean parseRerunCrit(int EC) {
		try {
			boolean value = false;
			// test to see if rerun is enabled
			if (rerunCheck.equals("false"))
				return false;
			// if the rerun condition is met
			if (rerunECBox.equals("=") && (rerunECValue == EC))
				value = true;
			if (rerunECBox.equals("!=") && (rerunECValue != EC))
				value = true;
			if (rerunECBox.equals(">") && (EC > rerunECValue))
				value = true;
			if (rerunECBox.equals("<") && (EC < rerunECValue))
				value = true;
			return value;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.toString());
			return false;
		}
	}

	/**
	 * Checks to insure that all chained task instances exist and are valid
	 * 
	 * @param taskNum
	 *            the index of the current task
	 * @return returns true if valid
	 */
	boolean isValidTask(int taskNum) {
		try {
			// vector containing files from the config directory
			Vector taskList = ReadData.getTaskFiles();
			for (int i = 0; i < taskList.size(); i++) {
				File file = (File) taskList.get(i);
				// variables used to hold the task file data
				chainTaskType = ReadData.getPar(file.getPath(),
						"Task.TASK_TYPE");
				chainTaskTitle = ReadData.getPar(file.getPath(),
						"Task.TASK_TITLE");
				// compare the titles to the chained task
				if (chainTaskType.equals(chainData[taskNum][0])
						&& chainTaskTitle.equals((chainData[taskNum][1]))) {
					return true;// the task was found
				}
			}
			chainTaskType = chainData[taskNum][0];
			chainTaskTitle = chainData[taskNum][1];
			// inform of not found task and return false
			message = new StringBuffer(
					String
							.valueOf(Messages
									.getString("ChainTask.chainTaskNotFound")))
					.append(" : ").append(chainTaskTitle).toString();
			logResponseData(message);
			exitCode = 101;
			return false;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.toString());
			return false;
		}
	}

	/**
	 * Sets chain task variables
	 * 
	 * @param task
	 *            the index of the task
	 */
	void loadCurrentTaskData(int task) {
		try {
			// Column order here must match the Chain GUI columns; a parse failure leaves earlier
			// fields updated and later ones from the previous step.
			maxWaitTime = Integer.parseInt(chainData[task][2]);
			skipToStepCheck = chainData[task][3].trim();
			skipToStepECBox = chainData[task][4].trim();
			skipToStepECValue = Integer.parseInt(chainData[task][5].trim());
			// parse skip step value or title
			try {
				// skip to step number
				skipToStepValue = Integer.parseInt(chainData[task][6].trim())-1;
			} catch (Exception e) {
				// skip to step title
				skipToStepValue = getStepFromTitle(chainData[task][6].trim());
			}
			rerunCheck = chainData[task][7].trim();
			rerunECBox = chainData[task][8].trim();
			rerunECValue = Integer.parseInt(chainData[task][9].trim());
			maxRerunCount = Integer.parseInt(chainData[task][10].trim());
			delayTime = Integer.parseInt(chainData[task][11].trim());
			exitCheck = chainData[task][12].trim();
			enableStepCheck = chainData[task][13].trim();

		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.toString());
		}

	}

	/**
	 * Gets the skip to step number from the given task
	 * 
	 * @param taskTitle
	 *            the title of the skip to task set by the user
	 * @return returns the step number
	 */
	int getStepFromTitle(String taskTitle) {
		// check if there is more than one task set
		// This is used to find the initial task to be ran
		if (taskTitle.indexOf("&") > 0) {
			// Extract titles
			StringTokenizer st = new StringTokenizer(taskTitle, "&");
			taskTitle = st.nextToken();
		}
		int step = 1000;// initialize default return
		for (int i = 0; i < totalTasks; i++) {
			// With duplicate titles the last matching step wins.
			if (chainData[i][1].equals(taskTitle))
				step = i;
		}
		// could not find task or tasks
		// signals a warning that the tasks could not be run
		if (step == 1000) {
			logResponseData(new StringBuffer(
					String
							.valueOf(Messages
									.getString("ChainTask.skipTaskNotFndMsg")))
					.append(" = ").append(taskTitle).toString());
			if (skipToStepCheck.equals("true"))
				logResponseData(Messages
						.getString("ChainTask.skipAllTasksMsg"));
		}
		return step;
	}
}
