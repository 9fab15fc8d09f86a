package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;

/**
 * A class for launching MS Word tasks.
 * 
 */
public class MSWordTask extends Thread {
	
	/** String for writing log messages */
	String header;
	/** String which holds the task option */
	String option;
	/** String which holds MS Word.exe path */
	String wordPath;
	/** String which holds the document path */
	String docPath;
	/** String which holds MS Word macro name. */
	String macroName;
	/** integer which holds the terminate timeout in minutes */
	int terminateTime;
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
		msWordTask(par);
	}
	
	/**
	 * A constructor for this class.
	 * 
	 * @param par
	 * 		String[] which holds the task parameters	
	 */
	public MSWordTask(String[] par)
	{
		this.par = par;
	}
	
	/**
	 * Method to perform the microsoft word task.
	 * 
	 * @param par
	 * 		String[] which holds the task parameters
	 * @return
	 * 		an integer which holds the method exit code,
	 *	 0: successfully,
	 * 	1: errors occurred,
	 *  100: error in loading parameters.
	 */
	int msWordTask(String[] par)
	{
		exitCode = 0;
		String taskType = "TaskTypes.WORD";
		taskTitle = par[0]; //the task title is added as the first parameter in the array par.
		header = Messages.getString(taskType)+" - "+taskTitle+" - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
		
		// Exit code 100 from loading ends the task before Word is started.
		if((exitCode = loadTaskData(par)) == 100) return exitCode; //Loading parameters
		// launch the task method
		exitCode = launchWord();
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
			wordPath = par[1];
			docPath = par[2];
			option = par[3];
			macroName = par[4];
			String temp = par[5];			
			// An empty or non-numeric timeout throws here and is reported as 100.
			terminateTime = Integer.parseInt(temp);	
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
	 * Method to launch the MS Word application.
	 * 
	 * @return
	 *  0: successfully.
	 *  1: errors occurred.
	 */
	int launchWord()
	{
		try
		{
			// compose the commandline for running Window Exec.
			String commandline = "\"" + wordPath + "\" " + " \"" + docPath+"\"";
			String[] cmd = {wordPath, docPath};
			
			// the macro name follows the /m switch directly
			if(option.equals("1"))
			{
				// The macro name is joined directly to /m with no space, so it stays a single
				// argument.
				commandline += " /m"+macroName;
				cmd = new String[] {wordPath, docPath, "/m"+macroName};
			}
			
			// A document path with no parent folder gives null here, and getPath below throws,
			// giving exit code 1.
			File workingDir = new File(docPath).getParentFile();
			logResponseData("commandline = "+commandline);
			logResponseData("workingdir = "+workingDir.getPath());		
			// prepare parameters for checking the while loop.
			long pollingPeriod = 5; //polling period in seconds
			// Example: 2 minutes gives 120000 ms; 0 means wait with no limit.
			long terminationTime = 1000 * 60 * terminateTime; //terminate timeout in milliseconds
			// First, I get the start time
			long startTime = System.currentTimeMillis();
			// Get the runtime
			Process prcs = Runtime.getRuntime().exec(cmd,null,workingDir);
			// Every 5 seconds, either the process has exited and its exit value is kept, or the
			// timeout is checked.
			while (prcs != null) 
			{
				// Sleep for specified polling period in seconds
				Thread.sleep(1000*pollingPeriod);
				// get the current time
				long currentTime = System.currentTimeMillis();
				try
				{
					// get the process exit code if the process has terminated.
					exitCode = prcs.exitValue();
					break;
				} 
				catch (IllegalThreadStateException e)
				{					
					// check the termination time to see whether it is expired or not.
						// if the termination time is expired then get the exit code and destroy the running process.
					if((currentTime - startTime) > terminationTime && terminateTime != 0)
					{
						prcs.destroy();
						exitCode = 200;
						logResponseData(Messages.getString("CommandTask.terTimeExcMsg"));
						break;
					}
				}
			}	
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
