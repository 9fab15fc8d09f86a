package com.galbelor.engine.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.utils.Log;

import java.io.File;

/**
 * Runs one set-parameter task on its own thread; par holds the task title, target task title,
 * parameter index and new value, in that order.
 */
public class ParameterSetTask extends Thread {
	public int exitCode = 0;
	String header;
	// tasks
	String taskType;
	String taskTitle; // set parameter task title
	// target task and parameter
	String parametersTaskTitle;
	String parameterNumber; // index of the parameter in the target task that will be set
	String parameterValue;
	File taskLogFile;
	String[] par;

	public void run() {
		runTask(par);
	}

	public ParameterSetTask(String[] par) {
		this.par = par;
	}

	/**
	 * Returns 100 when the arguments cannot be loaded, 1 when setting fails, 0 on success;
	 * exitCode is reset first because the same object can be run again.
	 */
	int runTask(String[] par) {
		exitCode = 0;

		/*--------------------------------------------------------
		|TaskType
		|--------------------------------------------------------
		*/
		taskType = "TaskTypes.SET_TASK_PARAMETER";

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
		| Set the task parameter
		|--------------------------------------
		*/
		exitCode = setParameter();

		return exitCode;

	}//runTask

	/*-------------------------------------------------------------------
	|Load the task data from the parameters
	|-------------------------------------------------------------------
	 */
	int loadTaskData(String[] par) {
		// A missing element in par throws here and is reported as 100, so runTask stops before
		// touching any task file.
		try {

			parametersTaskTitle = par[1];
			parameterNumber = par[2];
			parameterValue = GetVariables.parseVariables(par[3]);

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
	|Write the new parameter value to the target task
	|-----------------------------------------------------
	 */
	int setParameter() {
		// Returns 1 both for a target task that cannot be found and for any thrown error, so the
		// caller cannot tell the two apart by exit code.
		try {

			// verify that the parameter task exists
			String taskFilePath = ReadData.getTaskFilepath(parametersTaskTitle);
			// An empty path from getTaskFilepath means no such task.
			if (taskFilePath.equals("")) {
				String msg = Messages.getString("SetParameter.taskNotExistMsg") + parametersTaskTitle;
				logResponseData(msg);
				return 1;
			}

			// The index must parse as an int and fall inside Task.PARAMETERS; a non-number or
			// out-of-range index throws and is logged, returning 1.
			int par = Integer.parseInt(parameterNumber);
			String formattedParameterNumber = Task.PARAMETERS[par];
			WriteData.writeTaskParameter(parametersTaskTitle, formattedParameterNumber,
					parameterValue);
			String msg = "Task Parameter Set for "
					+ Messages.getString("SetParameter.taskTitleMsg")
					+ " = "
					+ parametersTaskTitle
					+ Messages.getString("SetParameter.parMsg")
					+ " = "
					+ parameterNumber
					+ Messages.getString("SetParameter.newValMsg")
					+ " = "
					+ parameterValue;
			logResponseData(msg);
			return 0;
		}
		catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}

}
