/*
 * Runs an Excel task on its own thread, with the parameter array giving the task title, Excel
 * path, workbook path, an option flag, a macro name and a code type. msExcelTask builds the log
 * header and task log file, loads the parameters, and then calls launchExcel. launchExcel picks
 * the .Net or legacy launcher, which builds a quoted command line, logs it and starts the process.
 * The result lands in exitCode: 0 once started, 1 when launching throws, and 100 when the
 * parameters cannot be loaded.
 */
package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class MSExcelTask extends Thread {

    public static final String codeTypeLegacy = "Legacy";
    public static final String codeTypeDotNet = ".Net";

    String header, excelPath, xlsPath, option, macroName, codeType;
    File taskLogFile;
    String taskTitle; // For invoking thread - part 1
    String par[];     // For invoking thread - part 2
    public int exitCode = 0; 

    // For invoking thread - part 3
    public void run(){
	msExcelTask(par);
    }

    // For invoking thread - part 4
    public MSExcelTask(String par[]){
	this.par = par;
    }

    int msExcelTask(String par[]){  
	exitCode = 0; // 0=no error; 1=error; 100=inconsistent task data
	String taskType = "TaskTypes.EXCEL";
	taskTitle = par[0];
	//logs header
	header = Messages.getString(taskType) + " - " + taskTitle + " - ";
	taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);   
	// A par array with fewer than six entries throws inside loadTaskData, so the task stops here
	// with 100 and nothing is launched.
	if ((exitCode = loadTaskData(par)) == 100) return exitCode;
	exitCode = launchExcel();
	return exitCode;
    }

    //load data from scheduler
    int loadTaskData (String par[]) {
	try{
	    excelPath = par[1];
	    // Only the workbook path goes through variable substitution; the other entries are used
	    // exactly as passed.
	    xlsPath = GetVariables.parseVariables(par[2]);
	    option = par[3];
	    macroName = par[4];
	    codeType = par[5];

	    return 0;
	}catch (Exception e){
	    Log.debug(e);
	    logResponseData(e.getLocalizedMessage());
	    return 100;  
	}
    }

    //print message to the main log and the task log file
    void logResponseData(String message) {  
	message = header + message;
	Log.log(Log.out, message);
	Log.log(taskLogFile, message);
    }

    int launchExcel(){
	// Any codeType other than ".Net", including "Legacy", takes the legacy launcher.
	if (codeType.equals(codeTypeDotNet))
	    return launchExcelDotNet();
	else
	    return launchExcelLegacy();
    }

    int launchExcelLegacy(){
	try{
	    String commandline = "\"" +  excelPath + "\" "+ " \"" + xlsPath+"\"";

	    // Option "1" runs a macro through ExcelMacro.exe in the working directory, so macroName M
	    // gives "...\ExcelMacro.exe" "excelPath" -FileName "xlsPath" -MacroName M.
	    if (option.equals("1")){
		String ExcelMacro =  System.getProperty("user.dir") + 
		File.separator+"ExcelMacro.exe";
		commandline = "\"" + ExcelMacro + "\" \""+ excelPath + "\" -FileName \"" + xlsPath + "\" -MacroName "+ macroName ;
	    }

	    File workingDir = new File(System.getProperty("user.dir"));

	    logResponseData("commandline = "+commandline);
	    logResponseData("workingdir = "+workingDir.getPath());

	    String[] commandArray = EngineLauncher.getArgumentArray(commandline);	
	    // The process is not waited on, so exitCode 0 only means it started.
	    Runtime.getRuntime().exec(commandArray, null, workingDir);
	    exitCode = 0;
	}
	catch (Exception e) {
	    Log.debug(e);
	    logResponseData(e.getLocalizedMessage());
	    exitCode = 1;
	}
	return exitCode;
    }

    int launchExcelDotNet(){
	try{
	    String commandline = "\"" +  excelPath + "\" "+ " \"" + xlsPath+"\"";

	    if (option.equals("1")){
		String ExcelMacro2 =  
		System.getProperty("user.dir") + File.separator+"ExcelMacro2.exe";
		// The .Net helper receives the workbook and macro name, both quoted, but not the Excel
		// path.
		commandline = "\"" + ExcelMacro2 +"\" \"" + xlsPath + "\" \"" + macroName + "\"";
	    }

	    File workingDir = new File(System.getProperty("user.dir"));

	    logResponseData("commandline = "+commandline);
	    logResponseData("workingdir = "+workingDir.getPath());

	    String[] commandArray = EngineLauncher.getArgumentArray(commandline);	
	    Runtime.getRuntime().exec(commandArray, null, workingDir);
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
