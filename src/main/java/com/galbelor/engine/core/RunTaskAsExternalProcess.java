package com.galbelor.engine.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

/**
 * Runs a task in a separate Java process through the RunTask entry point.<br><br>
 */

public class RunTaskAsExternalProcess extends Thread {

	File taskLogFile;
	long startTime;
	long currentTime;
	String header;
	String taskTitle;
	String taskType;
	String[] par;
	public int exitCode;

	/**
	 * Shorthand for commandTask
	 */

	@Override
    public void run() {
		commandTask(par);
	}

	/**
	 * Constructor
	 * 
	 * @param par Task Parameters
	 */

	public RunTaskAsExternalProcess(String[] par) {
		this.par = par;
	}

	/**
	 * 
	 * @param par Task Parameters
	 * @return exit code of the external process
	 */
	

	int commandTask(String[] par) {
		StreamPipe errorPipe = null;
		StreamPipe outputPipe = null;
		
		try {
			exitCode = 0;
			taskTitle = par[0];
			header = "External Task Runner - " + taskTitle + " - ";
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
			// The child process runs RunTask.main, which logs its own start and end, so each run
			// appears twice.
			logResponseData(header + "It is normal for the Start Instance and End Instance to be logged twice, and take up 2 instances for each task run as an External Process");
			
			String java_home = System.getProperty("java.home");
			String user_dir = System.getProperty("user.dir");
			
			String file_sep = File.separator;
			
			String java_exec = "java";
			String os = System.getProperty("os.name").toLowerCase();
			//On Windows use javaw.exe
			if(os.indexOf("win") > -1){
				java_exec = "javaw.exe";
			}
			String java_exe = java_home + file_sep + "bin" + file_sep + java_exec;
			//If the OS is windows and there are spaces in the path to java.exe, wrap the path in quotes
			if(os.indexOf("win") > -1 && java_exe.indexOf(" ") > -1)
				java_exe = "\"" + java_exe + "\"";
			
			String classpath = EngineLauncher.getEngineClasspath();
			String task_class = " com.galbelor.engine.core.RunTask";
			String command = java_exe + classpath + task_class;
			
			/** Input parameters **/
            String[] commandArray = EngineLauncher.getArgumentArray(command);
            // The title is added as one argument, so a title with spaces stays whole
            commandArray = Arrays.copyOf(commandArray, commandArray.length + 1);
            commandArray[commandArray.length - 1] = taskTitle;

            File workingDir = new File(user_dir);
            if (!workingDir.isDirectory()) {
              logResponseData(Messages.getString("CommandTask.notValidWorkingDir"));
            }
            int terminateTime = getWaitTime(taskTitle);
            int pollingPeriod = 5;
            // null, so the child inherits this process's environment
            String[] envArray = null;

            // clear output and error variables
            VariableUtilities.setDynamicVariable(taskTitle + "::OutputMsg", "");
            VariableUtilities.setDynamicVariable(taskTitle + "::ErrorMsg", "");

            Process prcs = null;
            startTime = System.currentTimeMillis();
            // execute command
            prcs = Runtime.getRuntime().exec(commandArray, envArray, workingDir);

            errorPipe = new StreamPipe(prcs.getErrorStream(), "Error", taskTitle, taskLogFile);
            outputPipe = new StreamPipe(prcs.getInputStream(), "Output", taskTitle, taskLogFile);
            errorPipe.start();
            outputPipe.start();
            // get exit value and log
            while (true) {
              // Polling every 5 seconds means the exit is noticed, and the wait time enforced, up
              // to 5 seconds late.
              Thread.sleep(pollingPeriod * 1000);
              currentTime = System.currentTimeMillis();
              try {
                exitCode = prcs.exitValue();
                break;
              } catch (IllegalThreadStateException e) {
                // process still running; destroy it once the wait time in seconds is exceeded
                if ((currentTime - this.startTime) > (1000 * terminateTime) && (terminateTime != 0)) {
                  prcs.destroy();
                  // 200 marks a timeout and 101 an exception, so callers can tell these from the
                  // child's own exit codes.
                  exitCode = 200;
                  logResponseData(Messages.getString("CommandTask.terTimeExcMsg"));
                  break;
                }

              }
            }
            // wait for the pipe threads to read the rest of the streams; bounded, as a child left
            // running in the background can keep the streams open
            errorPipe.join(5000);
            outputPipe.join(5000);
		} catch (Exception err) {
			Log.debug(err);
            String error = err.getLocalizedMessage();
            exitCode = 101;
            logResponseData(error);
            VariableUtilities.setDynamicVariable(taskTitle + "::ErrorMsg", error);			
		}
		// The pipes' buffers are copied even after an error or timeout, so partial output still
		// reaches the variables.
		if (outputPipe != null && outputPipe.buffer != null) {
			VariableUtilities.setDynamicVariable(taskTitle + "::OutputMsg", new String(outputPipe.buffer));
		}
		if (errorPipe != null && errorPipe.buffer != null) {
			VariableUtilities.setDynamicVariable(taskTitle + "::ErrorMsg", new String(errorPipe.buffer));
		}
		return exitCode;
	}

	void logResponseData(String msg) {
		Log.log(Log.out, msg);
		Log.log(taskLogFile, msg);
	}

	private static final String runAsExternalProcessKey = "_RUN_AS_EXTERNAL_PROCESS";

	private static final String waitTimeKey = "_WAIT_TIME";
	
	/**
	 * 
	 * @return boolean - whether the task is set up to run as an external process
	 */
	
	public static boolean shouldRunAsExternalProcess(String taskTitle) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH, null);
			if (props == null) {
				File f = new File(Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH);
				// Creates an empty settings file on first use so later saves and loads find it;
				// the answer is still false.
				if (!f.exists())
					f.createNewFile();
				return false;
			}
			
			String key = taskTitle + runAsExternalProcessKey;
			// Any value other than "true", ignoring case, reads as false.
			return new Boolean(props.getProperty(key, "false"));
		}
		catch (Exception e) {
			Log.debug(e);
			return false;
		}
	}

	public static void setRunAsExternalProcess(String taskTitle, boolean runAsExternal) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH, null);
			
			if (props == null) {
				props = new Properties();
			}
			
			String key = taskTitle + runAsExternalProcessKey;
			props.put(key, new Boolean(runAsExternal).toString());
			// The whole settings file is rewritten, keeping other tasks' entries because they were
			// loaded first.
			UtilityMethods.saveProperties(props, Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH, "TASK_SETTINGS");
		}
		catch (RuntimeException e) {
			Log.debug(e);
		}
	}
	
	/**
	 * 
	 * @return int - wait time in seconds, 0 for no limit
	 */
	
	public static int getWaitTime(String taskTitle) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH, null);
			if (props == null) {
				File f = new File(Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH);
				if (!f.exists())
					f.createNewFile();
				return 0;
			}
			
			String key = taskTitle + waitTimeKey;
			String value = props.getProperty(key, "0");
			// A non-numeric value throws NumberFormatException, which the IOException handler does
			// not catch.
			return Integer.parseInt(value);
		}
		catch (IOException e) {
			Log.debug(e);
			return 0;
		}
	}

	public static void setWaitTime(String taskTitle, int waitTimeSet) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH, null);
			
			if (props == null) {
				props = new Properties();
			}
			
			String key = taskTitle + waitTimeKey;
			props.put(key, Integer.toString(waitTimeSet));
			UtilityMethods.saveProperties(props, Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH, "TASK_SETTINGS");
		}
		catch (RuntimeException e) {
			Log.debug(e);
		}
	}

	public int getExitCode(){
		return exitCode;
	}
}
