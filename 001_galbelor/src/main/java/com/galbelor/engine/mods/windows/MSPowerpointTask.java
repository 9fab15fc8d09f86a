package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A class for launching MS Powerpoint tasks.
 * 
 */
public class MSPowerpointTask extends Thread {
	
	/** String for writing log messages */
	String header;
	/** String which holds the task option */
	String option;
	/** String which holds MS Powerpoint.exe path */
	String pptPath;
	/** String which holds the presentation path */
	String presentationPath;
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
		msPowerpointTask(par);
	}
	
	/**
	 * A constructor for this class.
	 * 
	 * @param par
	 * 		String[] which holds the task parameters	
	 */
	public MSPowerpointTask(String[] par)
	{
		this.par = par;
	}
	
	/**
	 * Method to perform the microsoft powerpoint task.
	 * 
	 * @param par
	 * 		String[] which holds the task parameters
	 * @return
	 * 		an integer which holds the method exit code,
	 *	 0: successfully,
	 * 	1: errors occurred,
	 *  100: error in loading parameters.
	 */
	int msPowerpointTask(String[] par)
	{
		exitCode = 0;
		String taskType = "TaskTypes.POWERPOINT";
		taskTitle = par[0]; //the task title is added as the first parameter in the array par.
		header = Messages.getString(taskType)+" - "+taskTitle+" - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
		
		// Exit code 100 stops the task before PowerPoint is started.
		if((exitCode = loadTaskData(par)) == 100) return exitCode; //Loading parameters
		// launch the task method
		exitCode = launchPpt();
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
			pptPath = par[1];
			presentationPath = par[2];
			option = par[3];
			// Unlike the Access task, an empty timeout here is not defaulted; it makes parseInt
			// throw and gives exit code 100.
			String temp = par[4];			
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
	 * Method to launch MS Powerpoint application.
	 * 
	 * @return
	 *  0: successfully.
	 *  1: errors occurred.
	 */
	int launchPpt()
	{
		try
		{
			//compose the commandline for running Window Exec.
			String commandline = "\"" + pptPath + "\" ";
			List<String> cmd = new ArrayList<String>();
			cmd.add(pptPath);
			
			// Option 1 adds /p and option 2 adds /s. For any other option, only the executable is
			// run and the presentation path is not passed.
			if(option.equals("1"))
			{
				commandline += " /p \""+presentationPath+"\"";
				cmd.add("/p");
				cmd.add(presentationPath);
			}
			if(option.equals("2"))
			{
				commandline += " /s \""+presentationPath+"\"";
				cmd.add("/s");
				cmd.add(presentationPath);
			}
			// The working directory is the presentation's folder; a path with no parent makes
			// getPath throw, giving exit code 1.
			File workingDir = new File(presentationPath).getParentFile();
			logResponseData("commandline = "+commandline);
			logResponseData("workingdir = "+workingDir.getPath());		
			// prepare parameters for checking the while loop.
			long pollingPeriod = 5; //polling period in seconds
			// Example: 10 minutes gives 600000 ms. A value of 0 disables the limit in the check
			// below.
			long terminationTime = 1000 * 60 * terminateTime; //terminate timeout in milliseconds
			// First, I get the start time
			long startTime = System.currentTimeMillis();
			Process prcs = Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]),null,workingDir);
			// Polls every 5 seconds until the process exits or the timeout passes.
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
