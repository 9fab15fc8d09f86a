/*
 * Runs as a thread that assigns a value to a user variable. It takes the task title from par[0],
 * the variable name from par[1] and the value from par[2], which is passed through
 * GetVariables.parseVariables. The assignment is logged with the title header to the console and
 * to a per-title log file before UserVariable.setUserVariable is called. The exit code is 100 when
 * loading fails, 1 when the assignment throws, and 0 otherwise.
 */
package com.galbelor.engine.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class VariableSetTask extends Thread {
	public int exitCode = 0;
	String header;
	// tasks
	String taskType;
	String taskTitle; // Set Variable task title
	// Set Variable variables
	String variableName;
	String variableValue;
	File taskLogFile;
	String[] par;

	public void run() {
		runTask(par);
	}

	public VariableSetTask(String[] par) {
		this.par = par;
	}

	/**
	 * par must hold at least one element, because par[0] is read outside any try block.
	 */
	int runTask(String[] par) {
		exitCode = 0;

		/*--------------------------------------------------------
		|TaskType
		|--------------------------------------------------------
		*/
		taskType = "TaskTypes.VARIABLES_SET";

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
			return exitCode;
		}

		/*-------------------------------------
		| Set variable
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
			variableName = par[1];
			// Only the value goes through parseVariables; the name is used exactly as given.
			variableValue = GetVariables.parseVariables(par[2]);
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
	|Set the user variable
	|-----------------------------------------------------
	 */
	int manipulateVariable() {
		try {
			// Both branches make the same setUserVariable call and differ only in the logged
			// message; the else branch passes a null value.
			if (variableValue != null) {
				String logMessage = "Setting variable = " + variableName +
						" , value = " + variableValue;
				logResponseData(logMessage);
				UserVariable.setUserVariable(variableName, variableValue);

			}
			else {
				String logMessage = "Variable does not exist.  Creating new variable: " + variableName +
						"   , setting value = " + variableValue;
				logResponseData(logMessage);
				UserVariable.setUserVariable(variableName, variableValue);
			}// else

			return 0;
		}
		catch (Exception e) {
			Log.debug(e);
			// Java string concatenation turns a null exception message into the text "null" after
			// the header.
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}

}
