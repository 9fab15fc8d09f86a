/*
 * Pauses its own thread for a number of milliseconds from par[1], logging only failures to the
 * console and to a log file named after par[0]. run calls delayTask, which sets up the header,
 * parses the delay through loadTaskData and then sleeps. exitCode is 100 when the delay can't be
 * parsed and 0 otherwise.
 */
package com.galbelor.engine.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;

/**
 * Task that performs a timeout delay.
 */
public class DelayTask extends Thread {

  String  header;
  int     delay;
  File    taskLogFile;
  String  taskTitle;
  String  par[];
  public  int  exitCode = 0;


/**
 * Task Thread Launcher.
 */
  public void run() {
    delayTask(par);
    }


/**
 * Constructor.
 * @param par task parameters.
 */
  public DelayTask(String[] par) {
    this.par = par;
    }


/**
 * The task process.
 * @param par task parameters.
 */
  int delayTask(String[] par)
    {
    try
      {
      exitCode = 0;
      String taskType = "TaskTypes.DELAY";

      // GET TASK DATA AND ERROR HANDLING
      taskTitle  = par[0];
      header     = Messages.getString(taskType)  + " - "  +  taskTitle  + " - ";
      taskLogFile= new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
      if ((exitCode = loadTaskData(par)) == 100) 
        return exitCode;
        
      // PERFORM DELAY
      Thread.sleep(delay);
      }
    catch(Exception e)
      {
      Log.debug(e);
      logResponseData(e.getLocalizedMessage()); 
      return 100;
      }
    return exitCode;
    }


  int loadTaskData(String[] par)
    {
    try
      {
      // par[1] must be a plain decimal integer of milliseconds, e.g. "1500" for a 1.5 s pause; a
      // missing element or text such as "1.5" is caught and gives 100.
      delay = Integer.parseInt(par[1]);
      }
    catch(Exception e)
      {
      Log.debug(e);
      logResponseData(e.getLocalizedMessage()); 
      return 100;
      }
    return 0;
    }


  void logResponseData(String message)
    {
    message = header + message;
    Log.log(Log.out, message);
    Log.log(taskLogFile, message);
    }


  }
