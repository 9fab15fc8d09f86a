package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;

/**
 * A class for shutting down the windows based system.
 * 
 */
public class ShutdownTask extends Thread{
	
	/** String which holds the name of the window 95 family*/
	public static final String win95fam= "Win 95/98/ME";
	/** String which holds the name of the window NT family*/
	public static final String winntfam = "Win NT/2000/XP";
	
	/** String which holds the key for logoff option */
	public static final String logoffDNT = "ShutdownTask.logoff";
	/** String which holds the key for reboot option */
	public static final String rebootDNT = "ShutdownTask.reboot";
	/** String which holds the key for shutdown option */
	public static final String shutdownDNT = "ShutdownTask.shutdown";
	/** String which holds the key for powerdown option */
	public static final String poweroffDNT = "ShutdownTask.poweroff";
	
	/** String for writing log messages */
	String header;
	/** String which holds the task option */
	String option;
	/** String which holds the window system family */
	String system;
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
		shutdownTask(par);
	}
	
	/**
	 * A constructor for this class.
	 * 
	 * @param par
	 * 		String[] which holds the task parameters	
	 */
	public ShutdownTask(String[] par)
	{
		this.par = par;
	}
	
	/**
	 * Method to perform the task of shutting down a certain window based system which is a windows family system.
	 * 
	 * @param par
	 * 		String[] which holds the task parameters
	 * @return
	 * 		an integer which holds the method exit code,
	 *	 0: successfully,
	 * 	1: errors occurred,
	 *  100: error in loading parameters.
	 */
	int shutdownTask(String[] par)
	{
		exitCode = 0;
		String taskType = "TaskTypes.SHUTDOWN";
		taskTitle = par[0]; //the task title is added as the first parameter in the array par.
		header = Messages.getString(taskType)+" - "+taskTitle+" - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
		
		// Exit code 100 stops the task before Shutdown.exe is started.
		if((exitCode = loadTaskData(par)) == 100) return exitCode; //Loading parameters
		// launch the task method
		exitCode = shutdown();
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
			option = par[1];
			system = par[2];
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
	 * Method to launch shutdown.exe application
	 * 
	 * @return
	 *  0: successfully.
	 *  1: errors occurred.
	 */
	int shutdown()
	{
		try
		{
			// These defaults apply when the option or system string matches no known key: log off
			// on the NT family.
			String optionPart = "0"; //option part of the commandline
			String systemPart = "1"; //system part of the commandline
			
			// if option log off then optionPart = 0
			if(option.equals(ShutdownTask.logoffDNT)) optionPart = "0";
			// if option restart then optionPart = 1
			if(option.equals(ShutdownTask.rebootDNT)) optionPart = "1";
			// if option shutdown then optionPart = 2
			if(option.equals(ShutdownTask.shutdownDNT)) optionPart = "2";
			//	if option power off then optionPart = 3
			if(option.equals(ShutdownTask.poweroffDNT)) optionPart = "3";
			
			//if system win 95 family then systemPart = 0
			if(system.equals(ShutdownTask.win95fam)) systemPart = "0";
			//if system win ntfamily then systemPart = 1
			if(system.equals(ShutdownTask.winntfam)) systemPart = "1";
			
			//compose the commandline for running Window Exec.
			String commandline = "Shutdown.exe " + optionPart+systemPart;
			File dir = new File(System.getProperty("user.dir"));
			logResponseData("commandline = "+commandline);
			// get the runtime
			Runtime.getRuntime().exec(commandline,null,dir);
			// The process is not waited on, so 0 reports only that it was launched.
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
