package com.galbelor.engine.mods.script;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;

/**
 * Runs one external command, kills it after terminateTime minutes, and publishes its output in
 * Title::OutputMsg and Title::ErrorMsg.
 */
public class CommandTask extends Thread {
	int terminateTime, pollingPeriod;
	File taskLogFile;
	long startTime, currentTime;
	String header, taskTitle, taskType;
	String[] par;
	public int exitCode;

	public void run() {
		commandTask(par);
	}

	/**
	 ** Task constructor
	 */
	public CommandTask(String[] par) {
		this.par = par;
	}

	/**
	 ** Initializes task logging and controls the CommandTask process.
	 ** @param par Contains all of the task parameters
	 ** @return Returns the task status
	 */
	int commandTask(String[] par) {
		Process prcs = null;
		StreamPipe errorPipe = null;
		StreamPipe outputPipe = null;

		try {
			exitCode = 0;
			taskType = "TaskTypes.COMMAND";

			taskTitle = par[0];
			header = Messages.getString(taskType) + " - "
					+ taskTitle + " - ";
			// Determine the path to the task log file
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator
					+ taskTitle);

			// Extract command from par
			String command = par[1];
			command = GetVariables.parseVariables(command);

			// Extract the working directory from par
			String directory = par[2];
			directory = GetVariables.parseVariables(directory);
			File workingDir = new File(directory);
			// Inform user of any potential errors
			if (!workingDir.isDirectory())
				logResponseData(Messages
						.getString("CommandTask.notValidWorkingDir"));

			String temp = par[3];
			// Set the number of minutes before forcibly
			// terminating the program
			terminateTime = Integer.parseInt(temp);

			temp = par[4];
			// Set the number of seconds that the program
			// should sleep between checking to see if the program has exited
			pollingPeriod = Integer.parseInt(temp);

			String environment = par[5];
			environment = GetVariables.parseVariables(environment); 

			String tokenizer = par[6];

			// Parse the system variables
			String[] envArray = UtilityMethods
					.parseParams(environment, tokenizer);

			// Set variables for external use
			VariableUtilities.setDynamicVariable(taskTitle + "::OutputMsg", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::ErrorMsg", "");
			prcs = null; // No process launched yet

			// Save the time when the task started
			startTime = System.currentTimeMillis();

			// Spawn new child process
			prcs = Runtime.getRuntime().exec(command,
					envArray, workingDir);

			// Start new threads for capturing process output
			// stream data and writing it to the log file
			errorPipe = new StreamPipe(prcs.getErrorStream(),"Error", taskTitle,
					taskLogFile);
			outputPipe = new StreamPipe(prcs.getInputStream(), "Output",taskTitle,
					taskLogFile);

			// StreamPipe threads must be started,
			// otherwise deadlocks can occur
			errorPipe.start();
			outputPipe.start();

			/**
			 * Test for process completion, sleeping for the period set by the
			 * pollingPeriod variable between checks
			 */
			while (prcs != null) {

				// Sleep for period specified by the pollingPeriod variable
				Thread.sleep(pollingPeriod * 1000);

				// Capture current time
				currentTime = System.currentTimeMillis();

				try {
					// Try to get the exitValue from the running program
					// If it works, we're done! If the program is still
					// running
					// it will throw an IllegalThreadStateException
					exitCode = prcs.exitValue();
					break;
				} // end try
				catch (IllegalThreadStateException e) {
					// If the program has been running longer
					// than the maximum run time, then destroy
					// the process
					if (((currentTime - startTime) > (60000 * terminateTime))
							&& (terminateTime != 0)) {
						prcs.destroy();
						// 200 marks a forced termination, separate from any exit code the command
						// returns.
						exitCode = 200;
						logResponseData(Messages
								.getString("CommandTask.terTimeExcMsg"));
						break;
					} // end if
				} // end catch
			} // end while

			// Wait until the pipe threads have read all remaining stream data; the wait is
			// bounded, as a child left running in the background can keep the streams open
			errorPipe.join(5000);
			outputPipe.join(5000);

		}// end try
		catch (Exception err) {
			// Report error and handle it gracefully
			Log.debug(err);
			String error = err.getLocalizedMessage();
			exitCode = 101;
			logResponseData(error);
			// Set error information for external use
			VariableUtilities.setDynamicVariable(taskTitle + "::ErrorMsg", error);
		}
		// Make output data available at run time
		if (outputPipe != null && outputPipe.buffer != null)
			VariableUtilities.setDynamicVariable(taskTitle + "::OutputMsg", new String(
					outputPipe.buffer));
		// Set error data for external use
		if (errorPipe != null && errorPipe.buffer != null)
			VariableUtilities.setDynamicVariable(taskTitle + "::ErrorMsg", new String(
					errorPipe.buffer));
		// send exit code to calling task or code segment
		return exitCode;
	}

	/**
	 ** Adds task details and information to the task error log
	 ** @param msg The message that will be added to the tasks error log
	 */
	void logResponseData(String msg) {
		Log.log(Log.out, msg);
		Log.log(taskLogFile, msg);
	}

}
