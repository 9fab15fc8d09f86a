package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;

/**
 * A class for launching MS Excel tasks.
 * 
 */
public class MSExcelTask extends Thread {
	
	/** String for writing log messages */
	String header;
	/** String which holds the task option */
	String option;
	/** String which holds MS Excel.exe path */
	String excelPath;
	/** String which holds the excel document path */
	String xlsPath;
	/** String which holds the excel macro name. */
	String macroName;
	/** Log file of this task */
	File taskLogFile;
	/** String which holds the task title */
	String taskTitle;
	/** String[] which holds the task parameters */
	String[] par;
	/** integer which holds the method exit code,
	 *  0 : successfully,
	 *  1 : errors occurred.
	 */ 
	public int exitCode = 0;
		
	public void run()
	{
		msExcelTask(par);
	}
	
	/**
	 * A constructor for this class.
	 * 
	 * @param par
	 * 		String[] which holds the task parameters	
	 */
	public MSExcelTask(String[] par)
	{
		this.par = par;
	}
	
	/**
	 * Method to perform the microsoft excel task.
	 * 
	 * @param par
	 * 		String[] which holds the task parameters
	 * @return
	 * 		an integer which holds the method exit code,
	 *	 0: successfully,
	 * 	1: errors occurred,
	 *  100: error in loading parameters.
	 */
	int msExcelTask(String[] par)
	{
		exitCode = 0;
		String taskType = "TaskTypes.EXCEL";
		taskTitle = par[0]; //the task title is added as the first parameter in the array par.
		header = Messages.getString(taskType)+" - "+taskTitle+" - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
		
		// On a load failure this returns early with 100 and Excel is not started.
		if((exitCode = loadTaskData(par)) == 100) return exitCode; //Loading parameters
		// launch the task method
		exitCode = launchExcel();
		return exitCode;
	}
	/**
	 * Method to load the task parameters.
	 * 
	 * @param par
	 * 		String[] which holds the task parameters.
	 * @return
	 * 		an integer which holds the method exit code,
	 * 	0: successfully,
	 *  100: error in loading parameters.
	 */
	int loadTaskData(String[] par)
	{
		// The parameters are added as elements of the array par which is passed to this class
		try
		{
			excelPath = par[1];
			xlsPath = par[2];
			option = par[3];
			macroName = par[4];
			// Unlike the other Office tasks, no timeout is read here, because Excel is started
			// without waiting for it.
			return 0;
		}
		catch(Exception e)
		{
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 100; 
		}
	}
	/**
	 * Method to write log messages.
	 * 
	 * @param message
	 * 		String which holds the log message.
	 */
	void logResponseData(String message)
	{
		message = header+message;
		Log.log(Log.out,message);
		Log.log(taskLogFile,message);
	}
	
	/**
	 * Method to launch ms excel application.
	 * 
	 * @return
	 *  0: successfully.
	 *  1: errors occurred.
	 */
	int launchExcel()
	{
		try
		{
			//compose the commandline for running Window Exec.
			String commandline = "\"" + excelPath + "\" " + " \"" + xlsPath+"\"";
			String[] cmd = {excelPath, xlsPath};
			// Option 1 runs the helper ExcelMacro.exe from the working directory instead of Excel
			// itself, passing Excel's path as its first argument.
			if(option.equals("1"))
			{		
				String ExcelMacro = System.getProperty("user.dir")+File.separator+"ExcelMacro.exe";
	        	commandline = ExcelMacro+" "+excelPath+" -FileName \""+xlsPath+"\" -MacroName "+macroName;
	        	cmd = new String[] {ExcelMacro, excelPath, "-FileName", xlsPath, "-MacroName", macroName};
			}
			File workingDir = new File(System.getProperty("user.dir"));
			logResponseData("commandline = "+commandline);
			logResponseData("workingdir = "+workingDir.getPath());				
			// The process is not waited on, so 0 only means the launch succeeded, not that the
			// macro ran.
			Runtime.getRuntime().exec(cmd,null,workingDir);
			exitCode = 0;			
        }
		catch(Exception e)
		{
        	Log.debug(e);
			logResponseData(e.getLocalizedMessage());
        	exitCode = 1;
        }
        return exitCode;	
	}
}
