/*
 * Runs TaskAccountTask.exe on a background thread from the JVM's working directory, passing the
 * task title and the resolved password, then polls until the process exits or outlives its time
 * limit. The values in par are resolved through GetVariables, the task's ErrorMsg dynamic variable
 * is cleared at the start and set on failure, and exitCode ends as the child's exit value, 200
 * after a forced stop, or 101 on any error.
 */
package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;

import java.io.File;
import java.io.IOException;

public class TaskAccountTask extends Thread {

	String taskType;
	String taskTitle;
	String username;
	String domain;
	String password;	
	String header;
	String taskToRun;
	String terminateTimeString;
	long startTime;
	long currentTime;
	int terminateTime;
	File taskLogFile;
	String[] par;
	boolean terminateProcess;
	public int exitCode;
		
	@Override
	public void run() {
		runTask(par);
	}
	
	public TaskAccountTask(String[] par) {
		this.par = par;
	}
	
	int runTask(String[] par) {
		try {
			exitCode = 0;
			taskType = "TaskTypes.TASK_ACCOUNT";
			taskTitle = par[0];
			header = Messages.getString(taskType) + " - " + taskTitle + " - ";
			taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
			VariableUtilities.setDynamicVariable(taskTitle+"::ErrorMsg", "");
			taskToRun = par[1];
			taskToRun=GetVariables.parseVariables(taskToRun);
			domain = par[2];
			domain=GetVariables.parseVariables(domain);
			username=GetVariables.parseVariables(par[3]);
			password=GetVariables.parseVariables(par[4]);			
			// A password that starts with "***" is stored encoded, so it is decoded before it is
			// passed to the executable.
			if (password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);
			terminateTimeString = par[5];						
			// A non-numeric limit throws NumberFormatException, which the generic handler turns
			// into exit code 101.
			terminateTime = Integer.parseInt(terminateTimeString);
												
			taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
			Process prcs = null;

			startTime = System.currentTimeMillis();

			File automizeWorkingDir = new File(System.getProperty("user.dir"));  
			
			String[] commandArray = new String[] {"TaskAccountTask.exe", taskTitle, password};			
			prcs = Runtime.getRuntime().exec(commandArray, null, automizeWorkingDir);
			
			// The limit adds the 15-second poll interval and 5 seconds of grace to the minutes
			// given; for 2 minutes it is 140000 ms, and because checks happen every 15 s the
			// process is stopped at the first poll after that, about 150 s.
			long terminationTime = 1000*60*terminateTime + 15000 + 5000;									
			for(;prcs!=null;) {
				Thread.sleep(15000);
				currentTime = System.currentTimeMillis();
				try {
					// exitValue throws IllegalThreadStateException while the process is still
					// running, which keeps the loop polling.
					exitCode = prcs.exitValue();
					break;
				} catch(IllegalThreadStateException e) {
					// A limit of 0 disables the timeout, so the loop waits for the process however
					// long it runs.
					if (((currentTime-startTime)>terminationTime) && terminateTime!=0) {
						prcs.destroy();
						exitCode = 200;
						break;
					}
				}
			}		
		} catch (java.io.IOException ioe) {
			// An IOException here sets exitCode to 101 and sets ErrorMsg, like the
			// generic handler below.
			exitCode = 101;
			// An exec failure whose message contains "CreateProcess" means the executable could
			// not be started, so a reinstall hint replaces the raw message.
			if (ioe.getMessage() != null && ioe.getMessage().indexOf("CreateProcess") > -1) {
				String error = header + "Could not start TaskAccountTask.exe.  Use the Full Windows Installer to reinstall software.";
				Log.log(Log.out, error);
				Log.log(taskLogFile, error);				
				VariableUtilities.setDynamicVariable(taskTitle+"::ErrorMsg", error);
			}
			else {
				String error = header + ioe.getLocalizedMessage();
				Log.log(Log.out, error);
				Log.log(taskLogFile, error);				
				VariableUtilities.setDynamicVariable(taskTitle+"::ErrorMsg", error);
			}
		} catch (Exception err) {
			Log.debug(err);
			String error = header + err.getLocalizedMessage();
			exitCode = 101;
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
			VariableUtilities.setDynamicVariable(taskTitle+"::ErrorMsg", error);
		}
		return exitCode;
	}
}
