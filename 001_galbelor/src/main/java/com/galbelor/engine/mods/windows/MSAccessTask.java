package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A class for launching MS Access tasks.
 * 
 */
public class MSAccessTask extends Thread {
	
	/** String for writing log messages */
	String header;
	/** String which holds the task option */
	String option;
	/** String which holds MS Access.exe path */
	String accessPath;
	/** String which holds MS Access Database path */
	String dbPath;
	/** String which holds MS Access default macro name. */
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
		
	/**
	 * Runs the whole task on this thread; the result is left in exitCode because run() cannot
	 * return it.
	 */
	public void run()
	{
		msAccessTask(par);
	}
	
	/**
	 * A constructor for this class.
	 * 
	 * @param par
	 * 		String[] which holds the task parameters	
	 */
	public MSAccessTask(String[] par)
	{
		this.par = par;
	}
	
	/**
	 * Method to perform the microsoft access task.
	 * 
	 * @param par
	 * 		String[] which holds the task parameters
	 * @return
	 * 		an integer which holds the method exit code,
	 *	 0: successfully,
	 * 	1: errors occurred,
	 *  100: error in loading parameters.
	 */
	int msAccessTask(String[] par)
	{
		exitCode = 0;
		String taskType = "TaskTypes.ACCESS";
		taskTitle = par[0]; //the task title is added as the first parameter in the array par.
		header = Messages.getString(taskType)+" - "+taskTitle+" - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
		
		// A parameter load failure stops here with 100, so the launch step never sees unset
		// fields.
		if((exitCode = loadTaskData(par)) == 100) return exitCode; //Loading parameters
		// launch the task method
		exitCode = launchAccess();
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
			accessPath = par[1];
			dbPath = par[2];
			option = par[3];
			macroName = par[4];
			String temp = par[5];
			// An empty timeout field falls back to 5 minutes; a non-numeric value throws and gives
			// exit code 100.
			if(temp.equals("")) temp = "5";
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
	 * Method to launch the MS access application.
	 * 
	 * @return
	 *  0: successfully.
	 *  1: errors occurred.
	 */
	int launchAccess()
	{
		try
		{
			//compose the commandline for running Window Exec.
			String commandline = "\"" + accessPath + "\" " + " \"" + dbPath+"\"";
			List<String> cmd = new ArrayList<String>();
			cmd.add(accessPath);
			cmd.add(dbPath);
			
			// Options 1, 2 and 3 are exclusive values, so at most one switch is appended; any
			// other value opens the database with no switch.
			if(option.equals("1"))
			{
				commandline += " /x "+macroName;
				cmd.add("/x");
				cmd.add(macroName);
			}
			if(option.equals("2"))
			{
				commandline += " /compact";
				cmd.add("/compact");
			}
			if(option.equals("3"))
			{
				commandline += " /repair";
				cmd.add("/repair");
			}
			// getParentFile returns null for a bare file name, and the getPath call below then
			// throws, giving exit code 1.
			File workingDir = new File(dbPath).getParentFile();
			logResponseData("commandline = "+commandline);
			logResponseData("workingdir = "+workingDir.getPath());		
			// prepare parameters for checking the while loop.
			long pollingPeriod = 5; //polling period in seconds
			// Example: terminateTime 5 gives 1000 * 60 * 5 = 300000 ms. The product is computed in
			// int before widening to long.
			long terminationTime = 1000 * 60 * terminateTime; //terminate timeout in milliseconds
			// First, I get the start time
			long startTime = System.currentTimeMillis();
			// Timing starts before exec, so the timeout also counts the time taken to start the
			// process.
			Process prcs = Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]),null,workingDir);
			// The process is checked every 5 seconds, so a process that ends early is still
			// reported up to 5 seconds later.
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
						// 200 marks a timeout kill, which is separate from 1, the code for a
						// launch exception.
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
        	// An interrupted sleep also lands here and returns 1 without destroying the started
        	// process.
        	exitCode = 1;
        }
        return exitCode;	
	}
}
