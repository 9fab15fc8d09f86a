/*
 * Maps a chosen action and an operating-system family onto a two-digit argument for a helper
 * executable, then starts it without waiting. shutdownTask sets the header and log file,
 * loadTaskData reads par[1] and par[2], and shutdown builds and runs the command. exitCode is 100
 * for missing parameters, 1 for a launch failure, else 0.
 */
package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class ShutdownTask extends Thread {
	public int exitCode = 0;
	public static final String win95fam = "Win 95/98/ME";
	public static final String winntfam = "Win NT/2000/XP";
	/**
	 * These four keys are compared as plain strings against par[1]; they are not looked up through
	 * Messages here.
	 */
	public static final String logoffDNT = "ShutdownTask.logoff";
	public static final String rebootDNT = "ShutdownTask.reboot";
	public static final String shutdownDNT = "ShutdownTask.shutdown";
	public static final String poweroffDNT = "ShutdownTask.poweroff";
	
	String header, option, system;
	File taskLogFile;
	String taskTitle;
	String par[];
	
	@Override
	public void run(){
		shutdownTask(par);
	}
	public ShutdownTask(String[] par) {
		this.par = par;
	}
	int shutdownTask(String par[]){
		exitCode = 0;
		String taskType = "TaskTypes.SHUTDOWN";
		taskTitle = par[0];
		header = Messages.getString(taskType) +" - " +taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		if((exitCode = loadTaskData(par)) == 100){
			return exitCode;
		}
		exitCode = shutdown();
		return exitCode;		
	}
	int loadTaskData(String[] par){
		try {
			option = par[1];
			system = par[2];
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
	int shutdown(){
		try{
			// Default is logoff on the NT family
			String optionPart = "0";
			String systemPart = "1";		
			// Each check is independent, and the argument is the option digit followed by the
			// system digit. Reboot on the 95 family gives "10"; poweroff on the NT family gives
			// "31". An unmatched option keeps "0" and an unmatched system keeps "1", so unknown
			// input yields "01".
			if(option.equals(logoffDNT))
				optionPart = "0";
			if(option.equals(rebootDNT))
				optionPart = "1";
			if(option.equals(shutdownDNT))
				optionPart = "2";
			if(option.equals(poweroffDNT))
				optionPart = "3";	
			if(system.equals(win95fam))
				systemPart = "0";
			if(system.equals(winntfam))
				systemPart = "1";
			String commandline = "Shutdown.exe " + optionPart + systemPart;			
		    File dir = new File(System.getProperty("user.dir"));
			logResponseData("commandline = " + commandline);
			String commandArray[] = EngineLauncher.getArgumentArray(commandline);
			Runtime.getRuntime().exec(commandArray,null,dir);
			// Zero only means the helper started; its outcome is not checked.
			exitCode = 0;
		}
		catch(Exception e){
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
		}
		return exitCode;
	}

}
