package com.galbelor.engine.mods.webrobot;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Properties;

/**
 * Thread that replays recorded browser steps from the task file.
 */
public class WebRobotTask extends Thread{

    String header, taskTitle, taskType;

    File taskLogFile, fileList[];

    /**
     * Number of steps to run. Keys are numbered from 0, e.g. steps=3 reads step_0 through step_2.
     */
    int steps;


    public int exitCode;

    String[] par;

    private TaskStopper taskStopper; 
    
    // spawns a new thread
    @Override
    public void run() {
            runRobotTask(par);
    }

    public WebRobotTask(String[] par, TaskStopper stopper) {
       this.par = par;
       this.taskStopper = stopper;
    }

    // main access point of the task from the outside
    int runRobotTask(String[] par) {
        exitCode=0;

        // type of current task
        taskType="TaskTypes.WEB_ROBOT";

        // title of the task, used for the log file and the task data
        this.taskTitle = par[0];

        // header of this task
        this.header=Messages.getString(taskType)+" - "+this.taskTitle+" - ";

        // logfile to keep a report of this task in the gui
        String logFilePath = Paths.TASKLOGS_FOLDER+File.separator+this.taskTitle;
        this.taskLogFile = new File(logFilePath);

        // loads the task data
        if ((exitCode=this.loadTaskData(par))==100) {return exitCode;}

        // runs the recorded browser steps
        exitCode=this.runRobot();

        return exitCode;
    }

    int loadTaskData(String[] par) {
        try {
            // A missing or non-integer par[1] gives exit code 100.
            this.steps=Integer.parseInt(par[1]);
        }catch(Exception e) {Log.debug(e); return 100;}
        return 0;
    }

    // writes the message to the task log file
    // and also displays a message in the GUI
    void logResponseData(String message) {
        // Logging failures are caught here so they do not replace the original error being
        // reported.
        try{
            message=header+message;
            Log.log(Log.out,message);
            Log.log(this.taskLogFile,message);
        }catch(Exception e) {Log.debug(e);}
    }

    // runs each step stored in the task file through the browser driver
    // returns the driver's exit code, or 1 on error or when stopped
    int runRobot() {
        SeleniumDriver driver = null;
        try {
            VariableUtilities.setDynamicVariable(this.taskTitle+"::"+"TotalFiles", Integer.toString(0));

            String filename = ReadData.getTaskFilepath(this.taskTitle);
            Properties props = UtilityMethods.loadProperties(filename);
            driver = new SeleniumDriver();
            for (int i = 0; i < steps; i++) {
            	// Checked only between steps; the browser is closed before returning.
            	if (taskStopper!=null && taskStopper.checkPoint()==taskStopper.SHOULD_STOP){ 
            		taskStopper.setTaskStopped(true);
            		driver.quit();
            		return 1;
            	}
            	 // A missing key yields null; a null command throws inside processCommand and ends
            	 // the run with 1.
            	 String command = props.getProperty("step_" + Integer.toString(i) + "_command");
                 String target = props.getProperty("step_" + Integer.toString(i) + "_target");
                 String value = props.getProperty("step_" + Integer.toString(i) + "_value");
                 driver.processCommand(command, target, value);
            }
            
            exitCode=driver.getExitCode();
            
            
            // Waits 10 seconds after the last step before closing the browser; stop requests are
            // not checked during this wait.
            Thread.sleep(10000);
            
            driver.quit();

            return exitCode;
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            try { if (driver!=null) driver.quit(); } catch (Exception ex) {Log.debug(ex);}
            return 1;
        }
    }

}
