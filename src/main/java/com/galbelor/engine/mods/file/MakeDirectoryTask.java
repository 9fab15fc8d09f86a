package com.galbelor.engine.mods.file;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;

/**
 * Thread that creates a directory, including missing parents, and reports the outcome through the
 * task variables TaskTitle::DirectoryName and TaskTitle::MadeDirectory.
 */
public class MakeDirectoryTask extends Thread {

	//Completion status of the task.
	public int exitCode = 0;		

	String header;
	String taskType;
	String taskTitle;

	//task variable parameters
	String dirPath;

	//Task log file.
	File taskLogFile;

	String[] par;

	@Override
	public void run() {
		runTask(par);
	}

	public MakeDirectoryTask(String[] par) {
		this.par = par;
	}

	int runTask(String[] par) {
		//Initialize exit code.
		exitCode = 0;

		// Get task info and output for initial log entry
		taskType = "TaskTypes.DIRECTORY_MAKE";
		taskTitle = par[0];

		// Create header for this task.
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";

		// Create a log file name based on the task title.
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + this.taskTitle);

		// Load all the data parameters into the script variables
		if ( (exitCode = loadTaskData(par)) == 100)
			return exitCode;

		// Create dynamic variable for this task
		VariableUtilities.setDynamicVariable(taskTitle + "::DirectoryName", "");
		VariableUtilities.setDynamicVariable(taskTitle + "::MadeDirectory", "false");

		// Use the variables to perform the task and create response variables based on the response.
		exitCode = outputVariableValues();

		return exitCode;
	}

	int loadTaskData(String[] par) {
		try {
			// Only the path is read from the parameters; par[0] is the task title.
			dirPath  = GetVariables.parseVariables(par[1]);

			return 0;
		}
		catch(Exception e) {
			Log.debug(e);
			// Exit code 100 makes runTask stop before any variable is touched.
			return 100;
		}
	}

	//Writes the message with the task header to the console and the task log.
	void logResponseData(String message) { 
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	int outputVariableValues() {
		try {
			File dir = new File(dirPath);
			// mkdirs returns false when the directory already exists, so an existing directory is
			// reported as a failure with MadeDirectory set to "false".
			if(dir.mkdirs()) {
				VariableUtilities.setDynamicVariable(taskTitle + "::DirectoryName",  dir.getAbsolutePath());
				VariableUtilities.setDynamicVariable(taskTitle + "::MadeDirectory", "true");
				logResponseData("Directory Made: " + dir.getAbsolutePath());
			}
			else {
				VariableUtilities.setDynamicVariable(taskTitle + "::DirectoryName", "");
				VariableUtilities.setDynamicVariable(taskTitle + "::MadeDirectory", "false");
				logResponseData("Failed to make directory: " + dir.getAbsolutePath());
			}

			// A failed mkdirs still returns 0; only an exception returns 1.
			return 0;
		}
		catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}
}
