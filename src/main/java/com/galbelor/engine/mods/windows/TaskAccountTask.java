package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class TaskAccountTask extends Thread {
	int terminateTime;
	File taskLogFile;
	boolean terminateProcess;
	long startTime, currentTime;
	String header, taskType, taskTitle, taskToRun, terminateTimeString, username, domain, password;
	String par[]; // For invoking thread - part 2
	public int exitCode; 

	// For invoking thread - part 3
	public void run() {
		runTask(par);
	}

	// For invoking thread - part 4
	public TaskAccountTask(String par[]) {
		this.par = par;
	}

	int runTask(String par[]) {
		
		try {
		    exitCode = 0; //0=no error; 101=general exception; 200=terminated after timeout
		    
		    taskType = "TaskTypes.TASK_ACCOUNT";
		    taskTitle = par[0];
		    header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		    taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);          
		    //clear variables
		    VariableUtilities.setDynamicVariable(taskTitle + "::" + "ErrorMsg", "");
		    
		    taskToRun = par[1];
		    taskToRun = GetVariables.parseVariables(taskToRun);
		    domain = par[2];
		    domain = GetVariables.parseVariables(domain);
		    username = GetVariables.parseVariables(par[3]);
		    password = GetVariables.parseVariables(par[4]);
		    
		    // Passwords stored with the "***" prefix are encoded and are decoded before being
		    // handed to the executable; others are used as typed.
		    if (password.startsWith("***")) {
		     password = PasswordEncDec.decodePassword(password);   
		    }	    
		    terminateTimeString = par[5];
		    
		    //set the terminate the task if it exceeds the time or manually
		    terminateTime = Integer.parseInt(terminateTimeString);
		    
			//Call the target method to save JavaPath & Command line in
			//Properties file
		    saveJavaPathAndCommandline();
		    
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
			
			Process prcs = null;
			
			startTime = System.currentTimeMillis();
			
			String command = "TaskAccountTask.exe \"" + taskTitle + "\" \"" + password + "\"";
			
			// use the current working directory to invoke the Windows process
			File automizeWorkingDir = new File(System.getProperty("user.dir"));
			String[] commandArray = EngineLauncher.getArgumentArray(command);	
			prcs = Runtime.getRuntime().exec(commandArray, null, automizeWorkingDir);
			
			//see if we need to stop the executable
			//terminate time is in minutes, plus one polling period and a margin
			long terminationTime = 60000 * terminateTime + 15000 + 5000;
			
			// Each loop sleeps first, so even a process that ends at once is noticed only after 15
			// seconds.
			while (prcs != null) {
				Thread.sleep(15000);
				
				currentTime = System.currentTimeMillis();
				try {
					// exitValue throws IllegalThreadStateException while the process is still
					// running; otherwise its own exit code becomes the task's.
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
		} catch (IOException ioe) {
			// An IOException sets ErrorMsg, like the general exception path.
			exitCode = 101;
			if (ioe.getMessage() != null && ioe.getMessage().indexOf("CreateProcess") > -1) {
				String error = header + "Could not start TaskAccountTask.exe.  Use the Full Windows Installer to reinstall software.";
				Log.log(Log.out, error);
				Log.log(taskLogFile, error);
				VariableUtilities.setDynamicVariable(taskTitle + "::" + "ErrorMsg", error);
			} else {
				String error = header + ioe.getLocalizedMessage();
				Log.log(Log.out, error);
				Log.log(taskLogFile, error);
				VariableUtilities.setDynamicVariable(taskTitle + "::" + "ErrorMsg", error);
			}
		} catch (Exception err) {
			Log.debug(err);
			String error = header+ err.getLocalizedMessage();
			exitCode = 101;
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
			VariableUtilities.setDynamicVariable(taskTitle + "::" + "ErrorMsg", error);
		}
		
		return exitCode;
		
	}
	
	// *************************************************************************
	/**
	 * Save Java Path and Commandline used into the task file.
	 */
	// *************************************************************************
	private void saveJavaPathAndCommandline() {
		
		String taskPath = ReadData.getTaskFilepath(taskTitle);
		
		Properties props = UtilityMethods.loadProperties(taskPath);

		props.setProperty(Task.PARAMETERS[6], getJavaExec());
		props.setProperty(Task.PARAMETERS[7], 
				getTaskRunnerCommandLine());
		
		UtilityMethods.saveProperties(props, taskPath, "");		
		
	}//end_saveJavaPathAndCommandline
	
	// *************************************************************************
	/**
	 * Get the Java Executable. 
	 * @return the Java Executable
	 */
	// *************************************************************************
	private String getJavaExec() {
		
		String java_home = System.getProperty("java.home");

		String file_sep = File.separator;

		String java_exec = "javaw.exe";

		String java_exe = java_home + file_sep + "bin"
				+ file_sep + java_exec;
		
		// Quoting keeps a path with spaces together as one token when the command line is split
		// again.
		if (java_exe.indexOf(" ") > -1){
			java_exe = "\"" + java_exe + "\"";
		}
		return java_exe;

	}//end_getJavaExec
	
	
	// *************************************************************************
	/**
	 * Get the commandline Arguments. 
	 * @return the engine classpath followed by the task runner class
	 */
	// *************************************************************************
	private String getTaskRunnerCommandLine() {
		
		String classpath = "";
		
		classpath += EngineLauncher.getEngineClasspath();
		
		// The leading space keeps the class name apart from the classpath; combined with the added
		// space, two spaces separate them.
		String task_class = " com.galbelor.engine.core.RunTask";

		return classpath.trim() + " " + task_class;

	}//end_getTaskRunnerCommandLine
	// *************************************************************************
}
