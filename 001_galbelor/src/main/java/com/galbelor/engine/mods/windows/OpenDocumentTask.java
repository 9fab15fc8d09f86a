package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;

import java.io.File;

/**
 * A class for supporting opening documents tasks.
 * 
 */
public class OpenDocumentTask extends Thread {
	
	/** String for writing log messages */
	String header;
	/** String which holds the print option */
	String printOption;
	/** String which holds the file path */
	String filePath;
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
		openDocumentTask(par);
	}
	
	/**
	 * A constructor for this class.
	 * 
	 * @param par
	 * 		String[] which holds the task parameters	
	 */
	public OpenDocumentTask(String[] par)
	{
		this.par = par;
	}
	
	/**
	 * Method to perform the task of opening a file in it's associated application.
	 * 
	 * @param par
	 * 		String[] which holds the task parameters
	 * @return
	 * 		an integer which holds the method exit code,
	 *	 0: successfully,
	 * 	1: errors occurred,
	 *  100: error in loading parameters.
	 */
	int openDocumentTask(String[] par)
	{
		exitCode = 0;
		String taskType = "TaskTypes.OPEN_DOCUMENTS";
		taskTitle = par[0]; //the task title is added as the first parameter in the array par.
		header = Messages.getString(taskType)+" - "+taskTitle+" - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
		
		if((exitCode = loadTaskData(par)) == 100) return exitCode; //Loading parameters
		// launch the task method
		exitCode = launchFile();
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
			// Variables in the path are expanded before use, and an error during expansion is
			// reported as 100.
			filePath = GetVariables.parseVariables(par[1]);
			printOption = par[2];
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
	 * Method to launch ShellExecute.exe which open the file as a document.
	 * 
	 * @return
	 *  0: successfully.
	 *  1: errors occurred.
	 */
	int launchFile()
	{
		try
		{
			String executable = System.getProperty("user.dir")+File.separator+"ShellExecute.exe";
			//compose the commandline for running Window Exec.
			String commandline = executable+" -FileName "+filePath;
			logResponseData("commandline = "+commandline);
			// Logging happens before the print switch is applied, so the logged line never shows
			// /p.
			String[] cmd = {executable, "-FileName", filePath};
			// Only the exact string "true" selects printing; any other value opens the file.
			if(printOption.equals("true"))
			{
				commandline = executable+" /p"+" -FileName "+filePath;
				cmd = new String[] {executable, "/p", "-FileName", filePath};
			}
			// No working directory is given, so the child inherits this process's directory. The
			// helper itself is found by its absolute user.dir path.
			Runtime.getRuntime().exec(cmd);
			// 0 only means the helper started; it is not waited on.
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
