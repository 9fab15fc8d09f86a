package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class WinCommandTask extends Thread {

        // File to write log contents to
	File taskLogFile;

	// The time (miliseconds) the exec() command was initiated.
	long startTime;

	// At what time to destroy the process
	int terminateTime;

	// at what interval do we check our running process to see if it is done
	int pollingPeriod;

	// When we tell the task to stop running
	boolean terminateProcess;
	
	// The time of the latest poll, compared against startTime.
	long currentTime;

	// Just what it says, the type of task
	String taskType;

	// The task title.  The title the user gives the task
	String taskTitle;

        // The different parts to a shell CommandTask
    // The command
    String command;
    
    // The working directory
    String directory;
    
    // The amount of time to run the process before it is self-terminated.  This is given
    // by the user in minutes, but later converted into milliseconds.
    String terminateTimeString;

	// The header for any statements that are written to the internal log and debug window
	String header;

	// The parameters of this task which are used in the winCommandTask() method
	String[] par;

	public int exitCode;

        // For running this Task in a separate thread
    public void run() {
        // The exit code is kept in the public exitCode field, because run() cannot return it.
        winCommandTask(par);
    }

    public WinCommandTask(String[] par) {
        this.par = par;
    }

	// This Task writes the command settings to a data file and runs WinCommand.exe for it.
	// The resulting process will run until it finishes or the terminateTime period
	// has been reached.
	int winCommandTask(String[] par) {
		try {

                        // The task object may run more than once, so the exit code is reset here
                        // before each run.
                        exitCode = 0;

        taskType = "TaskTypes.WINCOMMAND";
        taskTitle = par[0];
        header = Messages.getString(taskType) + " - " + taskTitle + " - ";
        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

            // Initialize the ErrorMsg variable to empty each time this task is run.
            VariableUtilities.setDynamicVariable(taskTitle + "::ErrorMsg", "");

            // Get the command
            command = par[1];
            command = GetVariables.parseVariables(command);

            // Get the working directory
            directory = par[2];
            directory = GetVariables.parseVariables(directory);

            // Verify to be a valid directory and only send out warning, if not.  It will be
            // left up to the user to determine if a potential error arose because of this.
            File workingDir = new File(directory);
            if (!(workingDir.isDirectory())) {
                Log.log(Log.out, Messages.getString("CommandTask.notValidWorkingDir"));
                Log.log(taskLogFile, Messages.getString("CommandTask.notValidWorkingDir"));
            }
            
            // Get when to terminate the process
            terminateTimeString = par[3];
            // Integer.parseInt throws NumberFormatException on an empty or non-numeric value. The
            // catch below turns that into exit code 101.
            terminateTime = Integer.parseInt(terminateTimeString);
            
            // Get polling period
            String temp = par[4];
            pollingPeriod = Integer.parseInt(temp);
            
                        // Get any environment values sent to this task
                        String environment = par[5];
                        environment = GetVariables.parseVariables(environment);
                        
                        // Get the delimiter
                        String tokenizer = par[6];
                        
                        // Each entry is handed to exec() as the whole environment of the child
                        // process, so variables not listed here are not inherited.
                        String[] envArray = UtilityMethods.parseParams(environment, tokenizer);

                        // Have this task write to the WinCommand_xxxx.txt file
                        writeDataFile(taskTitle);
						
                        // reset task log to the current one
                        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

			// The exec() below either returns a process or throws, so prcs is never null inside
			// the loop. Only break ends the loop.
			Process prcs = null;
			startTime = System.currentTimeMillis();
                        
                        // Add taskTitle to executable call
                        String winCommand = "WinCommand.exe" + " /t" + taskTitle;
                        
                        // Run from the Automize working directory
                        File automizeWorkingDir = new File(System.getProperty("user.dir"));

			// Run the process
			prcs = Runtime.getRuntime().exec(winCommand, envArray, automizeWorkingDir); 

                        // Worked example: terminateTime 2 and pollingPeriod 10 give 120000 + 10000
                        // + 5000 = 135000 ms. The extra polling period plus five seconds is grace
                        // on top of the user's minutes.
                        long terminationTime = 60000 * terminateTime + ((pollingPeriod*1000) + 5000);
			// Check if process is finished
			while (prcs != null) {
				
				// Wait for the set number of seconds before polling again 
				sleep(pollingPeriod * 1000);
				
				// The first check comes a full polling period after the start, so even a process
				// that finishes at once takes at least that long to report.
				currentTime = System.currentTimeMillis();
				try { 
					// Check to see if process has ended
					exitCode = prcs.exitValue();
					break;
				} catch (IllegalThreadStateException e) {
					// A terminate time of zero means the process is never terminated
					if ((currentTime - startTime) > terminationTime && terminateTime != 0) {
						// Terminate process
						prcs.destroy();
						// 200 marks a process destroyed for running past its time limit. It is
						// kept apart from 101, which marks an exception raised in this task.
						exitCode = 200;
						break;
					}
				}
			}
                        

                } catch (Exception err) {
                        Log.debug(err);
                        
                        String error = header + err.getLocalizedMessage();
                        // 101 is the exit code for any exception in this method, including a
                        // non-numeric terminate time or polling period and a failed exec().
                        exitCode = 101;
                        Log.log(Log.out, error);
                        Log.log(taskLogFile, error);
                        
                        // Populate the <taskTitle>::ErrorMsg variable
                        VariableUtilities.setDynamicVariable(taskTitle + "::ErrorMsg", error);

		}

		// Return an exit code
		return exitCode;

	}
        
        // Write WinCommand_xxxx.txt file
        public void writeDataFile(String taskTitle) {

        // An empty command or directory is written as the literal "null", so every line in the
        // data file holds a value.
        if (command.equals("")) {
            command = "null";
        }

        if (directory.equals("")) {
            directory = "null";
        }

        try {
            // The data file is named only by the task title and goes in the current working
            // directory. Two tasks with the same title overwrite each other's file.
            String dataFile = "WinCommand_" + taskTitle + ".txt";
            String s = command + Paths.line +
            directory + Paths.line + terminateTimeString + Paths.line;

            File f = new File(dataFile);

            if (f.exists() != true) {
                f.createNewFile();
            }

            BufferedWriter bw = new BufferedWriter(new FileWriter(dataFile, false));
            bw.write(s);
            bw.close();
        } catch (Exception e) {
            Log.debug(e);
        }

        }


}
