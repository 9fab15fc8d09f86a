/*
 * Pauses its own thread for the number of milliseconds given in par[1]. run() calls delayTask,
 * which sets up the log header and file from par[0], parses the delay, and then sleeps. exitCode
 * ends as 0 after a full sleep, or 100 when the parameter is bad or the sleep fails.
 */
package com.galbelor.engine.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;

/**
 * This program delays by the specified number of milliseconds.
 * 
 */
public class DelayTask  extends Thread {
    
    String header;
    int    delay;
    File   taskLogFile;
    String taskTitle;
    String[] par;
    public int exitCode = 0;

    public void run() {
        delayTask(par);
    }
    
    /**
     * This is the constructor for running a delay task in a separate thread.
     * 
     * @param par <br>String array of parameters for this delay task.
     * 
     */
    public DelayTask(String[] par) {
        this.par = par;
    }

    int delayTask(String[] par) {
        try {         
            exitCode = 0;
            String taskType = "TaskTypes.DELAY";
            taskTitle = par[0];
            header = Messages.getString(taskType) + " - " + taskTitle + " - ";
            taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
            // A missing or non-numeric par[1] returns 100 without sleeping; loadTaskData has
            // already logged the reason.
            if ((exitCode = loadTaskData(par)) == 100) 
               return exitCode;         
            // A negative delay such as "-5" makes sleep throw IllegalArgumentException. That
            // exception, or an interrupt, lands in the catch and sets 100.
            Thread.sleep(delay);
        }
        catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            return exitCode = 100;
        }
    
        return exitCode;
    }

    int loadTaskData(String[] par) {
        try {
            // "1000" gives one second; "1.5", "" or a value above Integer.MAX_VALUE throws
            // NumberFormatException.
            delay = Integer.parseInt(par[1]);
            return 0;
        }
        catch (Exception e) {
            Log.debug(e);
            logResponseData("ERROR:  Please edit the task, and enter a number for the delay time (example:  1000 or 10000)");
            return 100;
         }
    }

    void logResponseData(String message) {
        message = header + message;
        Log.log(Log.out, message);
        Log.log(taskLogFile, message);
     }
  
}
