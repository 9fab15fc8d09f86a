/*
 * Runs as a thread that reads a variable's value and stores every match of a regular expression in
 * it as a numbered dynamic variable named after the task title. runTask takes the title from
 * par[0], builds the log header and the per-title log file, then calls loadTaskData and
 * manipulateVariable in that order, because logResponseData needs header and taskLogFile to be set
 * first. Each message goes to the console and to the task log. The exit code is 100 when loading
 * fails, 1 for a bad pattern or any other error, and 0 otherwise.
 */
package com.galbelor.engine.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class VariablesExtractTask extends Thread {
	/**
	 * Public so a caller can read the result after the thread ends; runTask resets it to 0 on
	 * every run.
	 */
	public int exitCode = 0;
	private String header;
	// tasks
	private String taskType;
	private String taskTitle; // variables extract task title		
	// EXTRACT variables
	private String originalVariableValue;
	private String regex;
	File taskLogFile;
	String[] par;

	public void run() {
		runTask(par);
	}

	public VariablesExtractTask(String[] par) {
		this.par = par;
	}

	int runTask(String[] par) {
		exitCode = 0;

		/*--------------------------------------------------------
		|TaskType
		|--------------------------------------------------------
		*/
		taskType = "TaskTypes.VARIABLES_EXTRACT";

		// the task title is the first element
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";

		// create a task log text file
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		/*-------------------------------------------------
		| Load the task data
		|-------------------------------------------------
		*/
		if ((exitCode = loadTaskData(par)) == 100) {
			// A load failure is only written with Log.debug, not to the task log.
			return exitCode;
		}

		/*-------------------------------------
		| Execute the variable regex extraction
		|--------------------------------------
		*/
		exitCode = manipulateVariable();

		return exitCode;

	}//runTask

	/*-------------------------------------------------------------------
	|Load the task data from the parameters
	|-------------------------------------------------------------------
	 */
	int loadTaskData(String[] par) {
		try {
			// Any exception here, including a par array shorter than three elements, makes the
			// method return 100.
			originalVariableValue = GetVariables.getValue(par[1]);
			regex = GetVariables.parseVariables(par[2]);
			return 0;
		}
		catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}

	/*-------------------------------------------------------
	|Output the response to console and to the task log
	|-------------------------------------------------------
	 */
	void logResponseData(String message) {
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	/*-----------------------------------------------------
	|Store each regex match as a task variable [taskTitle]::ValueN
	|-----------------------------------------------------
	 */
	int manipulateVariable() {
		try {

			if (originalVariableValue != null) {

				String logMessage = "Initial variable value = " +
						originalVariableValue +
						" , regex (regex) = " + regex;
				logResponseData(logMessage);

				// prepare the matching pattern
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(originalVariableValue);

				// The counter is raised before use, so names start at 1: the pattern \d+ on
				// "a1b22" stores title::Value1 = 1 and title::Value2 = 22.
				int group = 0;

				while (matcher.find()) {
					group++;
					// matcher.group() with no argument is the whole match, not a capture group.
					VariableUtilities.setDynamicVariable(taskTitle + "::" + "Value" + Integer.toString(group), matcher.group());
					logResponseData("Value " + Integer.toString(group) + " = " + matcher.group());
				}//while

			}
			else {
				// A null value stores nothing but still returns 0.
				logResponseData("Variable does not exist. Value is null");

			}// else
			return 0;
		}
		catch (PatternSyntaxException e) {
			// Caught apart from other errors so the log shows the pattern and the parser's
			// description.
			logResponseData("Error in the regular expression: " + e.getPattern());
			logResponseData("Error description : " + e.getDescription());
			return 1;
		}
		catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}

}
