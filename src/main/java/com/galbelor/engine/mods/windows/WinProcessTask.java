package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class WinProcessTask extends Thread {
	int terminateTime, pollingPeriod;
	File taskLogFile;
	boolean terminateProcess;
	long startTime, currentTime;
	String header, taskType, taskTitle, command, directory, terminateTimeString;
	String par[]; // For invoking thread - part 2
	public int exitCode;

	// For invoking thread - part 3
	public void run(){
		winProcessTask(par);
	}

	// For invoking thread - part 4
	public WinProcessTask(String par[]){
		this.par = par;
	}
 
	int winProcessTask(String par[]){
		
		try {
			exitCode = 0; //0=no error; 101=general exception; 200=terminated after timeout
			
			taskType = "TaskTypes.WINPROCESS";
			taskTitle = par[0];
			header = Messages.getString(taskType) + " - " + taskTitle + " - ";
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);          
			//clear variables
			VariableUtilities.setDynamicVariable(taskTitle + "::" + "ErrorMsg", "");
			
			directory = par[3];
			directory = GetVariables.parseVariables(directory);
			
			File workingDir = new File(directory);
			
			// An invalid directory is only logged; execution goes on because WinProcess.exe runs
			// in the engine working directory, not this one.
			if (!workingDir.isDirectory()){
				Log.log(Log.out,Messages.getString("CommandTask.notValidWorkingDir"));
		        Log.log(taskLogFile,Messages.getString("CommandTask.notValidWorkingDir"));
			}
			terminateTimeString = par[4];
			
			//set the terminate the task if it exceeds the time or manually
			terminateTime = Integer.parseInt(terminateTimeString);
			
			String temp = par[5];
			//polling period in seconds
			pollingPeriod = Integer.parseInt(temp);
			
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
			
			Process prcs = null;
			
			startTime = System.currentTimeMillis();
			
			String winCommand[] = {"WinProcess.exe", taskTitle};
			
			// use the current working directory to invoke the Windows process
			File automizeWorkingDir = new File(System.getProperty("user.dir"));			
			// Only the task title is passed, so WinProcess.exe has to read its command from the
			// task file itself.
			prcs = Runtime.getRuntime().exec(winCommand, null, automizeWorkingDir);														
			
			//see if we need to stop the executable
			//terminate time is in minutes, plus one polling period and a margin
			long terminationTime = 60000 * terminateTime + (pollingPeriod * 1000) + 5000;
			
			while (prcs != null) {
				Thread.sleep(pollingPeriod * 1000);
				
				currentTime = System.currentTimeMillis();
				try {
					exitCode = prcs.exitValue();
					
					break;	
				} catch (IllegalThreadStateException e) {
					//let the process run a while longer
					if ((currentTime - startTime) > terminationTime && terminateTime != 0) {
						//kill the process
						prcs.destroy();
						
						exitCode = 200;
						break;
					}
				}
			}
		}catch (Exception err) {
			Log.debug(err);
			String error = header+ err.getLocalizedMessage();
			exitCode = 101;
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
			VariableUtilities.setDynamicVariable(taskTitle + "::" + "ErrorMsg", error);
		}
		
		return exitCode;
		
	}
}
