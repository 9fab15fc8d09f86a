/*
 * Launches a spreadsheet application on a workbook, or runs a named macro in it through a helper
 * executable, on its own thread and without waiting for the launched process to finish.
 * msExcelTask sets the log header and the per-task log file first, then loadTaskData fills the
 * fields from the parameter array, then launchExcel builds and runs the command line. The public
 * exitCode field carries the result because run discards the return value: 100 for bad parameters,
 * 1 for a launch failure, otherwise 0.
 */
package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class MSExcelTask extends Thread {
	public int exitCode = 0;
	String header, option,excelPath, xlsPath, macroName;
	File taskLogFile;
	String taskTitle;
	String par[];

	@Override
	public void run() {
		msExcelTask(par);
	}
	/**
	 * MSExcelTask constructor.
	 */
	public MSExcelTask(String[] par) {
		this.par = par;
	}
	/**
	 * Method to run task from Engine.
	 */
	int msExcelTask(String[] par) {
		exitCode = 0;
		String taskType = "TaskTypes.EXCEL";
		// par[0] is read outside any try, so an empty array throws out of run instead of returning
		// 100. The header and log file are set before loading so that load errors are already
		// logged under this task.
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		if ((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}
		exitCode = launchExcel();
		return exitCode;
	}
	/**
	 * Reads the task parameters; returns 100 when they cannot be loaded.
	 */
	int loadTaskData(String[] par) {
		try {
			excelPath = par[1];
			xlsPath = GetVariables.parseVariables(par[2]);
			option = par[3];
			macroName = par[4];
		}
		catch(Exception e){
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
	int launchExcel(){
		try {
			String commandline = "\"" + excelPath + "\" " + " \"" + xlsPath + "\"";
			// run the macro through ExcelMacro.exe
			if(option.equals("1")) {
				String ExcelMacro= System.getProperty("user.dir") + File.separator +  "ExcelMacro.exe";
				// Any option other than "1" keeps the plain open command built above.
				commandline = "\"" + ExcelMacro + "\" \""+ excelPath + "\" -FileName " + "\"" + xlsPath + "\"" +" -MacroName "+ macroName;
			}
			File workingDir = new File(System.getProperty("user.dir"));
			logResponseData("commandline = " + commandline);
			logResponseData("workingdir = " + workingDir.getPath());
			String commandArray[] = EngineLauncher.getArgumentArray(commandline);
			Runtime.getRuntime().exec(commandArray,null,workingDir);
			// Zero only means that exec returned; the launched process is never awaited.
			exitCode = 0;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
		}
		return exitCode;
	}
}
