/*
 * Runs a helper executable with a macro argument taken from the task parameters, on its own thread
 * and without waiting for it. macroTask sets the header and log file before loadTaskData reads
 * par[1], then macro launches the command. exitCode is 100 for a missing parameter, 1 for a launch
 * failure, else 0.
 */
package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class MacroTask extends Thread{
	public int exitCode = 0;
	String header, macro;
	File taskLogFile;
	String taskTitle;
	String par[];
	
	@Override
	public void run(){
		macroTask(par);
	}
	public MacroTask(String[] par) {
		this.par = par;
	}
	
	int macroTask(String par[]){
		exitCode = 0;
		String taskType = "TaskTypes.MACRO";
		taskTitle = par[0];
		header = Messages.getString(taskType) +" - " +taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		if((exitCode = loadTaskData(par)) == 100){
			return exitCode;
		}
		exitCode = macro();
		return exitCode;
	}
	int loadTaskData(String par[]){
		try {
			// Only par[1] is read, so any array of length two or more loads; extra entries are
			// ignored.
			macro = par[1];
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 100;
		}
		return 0;
	}
	void logResponseData(String message) {
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}
	int macro() {
		try {
			String commandline = "Macro.exe " + macro;
			File workingDir = new File(System.getProperty("user.dir"));
			logResponseData("commandline = " + commandline);
			String commandArray[] = EngineLauncher.getArgumentArray(commandline);
			Runtime.getRuntime().exec(commandArray,null,workingDir);
			// Zero only means the helper was started, not that it succeeded.
			exitCode = 0;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
		}
		return exitCode;
	}
}
