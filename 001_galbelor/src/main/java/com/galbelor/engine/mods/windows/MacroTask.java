package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;

/**
 * A class for launching macros.
 * 
 */
public class MacroTask extends Thread{
	
	/** String for writing log messages */
	String header;
	/** String which holds the macro path */
	String macro;
	/** Log file of this task */
	File taskLogFile;
	/** String which holds the task title */
	String taskTitle;
	/** String[] which holds the task parameters */
	String[] par;
	/**	
	 * integer which holds the method exit code,
	 * 0 : successfully,
	 * 1 : errors occurred.
	 */ 
	public int exitCode = 0;
		
	/**
	 * Runs on this thread; callers read exitCode after the thread ends.
	 */
	public void run()
	{
		macroTask(par);
	}
	
	/**
	 * A constructor for this class.
	 * 
	 * @param par
	 * 		String[] which holds the task parameters	
	 */
	public MacroTask(String[] par)
	{
		this.par = par;
	}
	
	/**
	 * Method to perform macro task.
	 * 
	 * @param par
	 * 		String[] which holds the task parameters
	 * @return
	 * 		an integer which holds the method exit code,
	 *	 0: successfully,
	 * 	1: errors occurred,
	 *  100: error in loading parameters.
	 */
	int macroTask(String[] par)
	{
		exitCode = 0;
		String taskType = "TaskTypes.MACRO";
		taskTitle = par[0]; //the task title is added as the first parameter in the array par.
		header = Messages.getString(taskType)+" - "+taskTitle+" - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
		
		if((exitCode = loadTaskData(par)) == 100) return exitCode; //Loading parameters
		// launch the task method
		exitCode = macro();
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
			// Only the macro path is needed; a missing element gives exit code 100.
			macro = par[1];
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
	 * Method to launch Macro.exe application
	 * 
	 * @return
	 *  0: successfully.
	 *  1: errors occurred.
	 */
	int macro()
	{
		try
		{
			//compose the commandline for running Window Exec.
			String commandline = "Macro.exe "+macro;
			// Macro.exe is named without a path, so it is looked up by the OS, not in the working
			// directory.
			File workingDir = new File(System.getProperty("user.dir"));			
			logResponseData("commandline = "+commandline);
			// Get the runtime
			Runtime.getRuntime().exec(new String[] {"Macro.exe", macro},null,workingDir);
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
