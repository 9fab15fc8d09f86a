/*
 * Hands a file to a helper executable that opens it, or prints it when the print option is "true",
 * without waiting for the helper to finish. openDocumentTask sets the header and log file,
 * loadTaskData reads the path and the option, and launchFile builds and runs the command. exitCode
 * is 100 for missing parameters, 1 for a launch failure, else 0.
 */
package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class OpenDocumentTask extends Thread {
	public int exitCode = 0;
	String header, printOption, filePath;
	File taskLogFile;
	String taskTitle;
	String par[];

	@Override
	public void run() {
		openDocumentTask(par);
	}
	/**
	 * OpenDocumentTask constructor.
	 */
	public OpenDocumentTask(String[] par) {
		this.par = par;
	}
	/**
	 * Method to run task from Engine.
	 */
	int openDocumentTask(String[] par) {
		exitCode = 0;
		String taskType = "TaskTypes.OPEN_DOCUMENTS";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		if ((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}
		exitCode = launchFile();
		return exitCode;
	}
	/**
	 * Reads the task parameters; returns 100 when they cannot be loaded.
	 */
	int loadTaskData(String[] par) {
		try {
			// The path is passed through GetVariables.parseVariables; that result, not par[1]
			// itself, reaches the command line.
			filePath = GetVariables.parseVariables(par[1]);
			printOption = par[2];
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
	int launchFile(){
		try {
			String executable = System.getProperty("user.dir") + File.separator +  "ShellExecute.exe";
			String commandline = executable +" -FileName \""+ filePath + "\"";
			logResponseData("commandline = " + commandline);
			// Only the exact string "true" selects the /p form. Any other value, including "TRUE",
			// opens the file instead.
			if(printOption.equals("true")){
				commandline = executable + " /p -FileName \"" + filePath + "\"";
			}
			String commandArray[] = EngineLauncher.getArgumentArray(commandline);
			// With no directory argument, the helper inherits the JVM's working directory. Its own
			// path is absolute, built from user.dir.
			Runtime.getRuntime().exec(commandArray);
			exitCode = 0;
		}
		catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
		}
		return exitCode;
	}

}
