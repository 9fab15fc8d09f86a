/*
 * Writes a message, after variable substitution, to the console and to the task's own log file.
 * run calls echoTask, which builds the header from the TaskTypes.ECHO message and the title in
 * par[0], loads par[1] through loadTaskData and logs it once. exitCode is 100 if the message can't
 * be read and 0 otherwise.
 */
package com.galbelor.engine.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class EchoTask extends Thread {

  String  header, echo;
  File    taskLogFile;
  String  taskTitle;
  String  par[];
  public  int  exitCode = 0;


/**
 * Task Thread Launcher.
 */
  public void run() {
    echoTask(par);
    }


/**
 * Constructor.
 * @param par task parameters.
 */
  public EchoTask(String[] par) {
    this.par = par;
    }


/**
 * The task process.
 * @param par task parameters.
 */
  int echoTask(String[] par)
    {
    exitCode = 0;
    String taskType = "TaskTypes.ECHO";

    // GET TASK DATA AND ERROR HANDLING
    taskTitle  = par[0];
    header     = Messages.getString(taskType)  + " - "  +  taskTitle  + " - ";
    taskLogFile= new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
    if ((exitCode = loadTaskData(par)) == 100) 
      return exitCode;
    // The echo goes through the same logger as errors, so it carries the task header.
    logResponseData(echo);

    return exitCode;
    }


  int loadTaskData(String[] par)
    {
    try
      {
      echo = par[1];
      // Substitution happens inside the try, so a failure in parseVariables also yields 100 rather
      // than escaping the thread.
      echo = GetVariables.parseVariables(echo);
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
