package com.galbelor.engine.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class MessageTask extends Thread {

  String  header;
  File    taskLogFile;
  String  taskTitle;
  String  par[];
  public  int  exitCode = 0;


/**
 * Task Thread Launcher.
 */
  public void run() {
    messageTask(par);
    }


/**
 * Constructor.
 * @param par task parameters.
 */
  public MessageTask(String[] par) {
    this.par = par;
    }


/**
 * The task process. par[1] holds the message, with *EOL* for line breaks. The task ends when the
 * user closes the message window; 1 means the window could not be shown.
 * @param par task parameters.
 */
  int messageTask(String[] par)
    {
    exitCode = 0;
    String taskType = "TaskTypes.MESSAGE";

    taskTitle  = par[0];
    header     = Messages.getString(taskType)  + " - "  +  taskTitle  + " - ";
    taskLogFile= new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
    try
      {
      // Blocks until the message window is closed.
      MessageBox mb = new MessageBox(par);
      exitCode = mb.exitCode;
      }
    catch(Exception e)
      {
      Log.debug(e);
      logResponseData(e.toString());
      exitCode = 1;
      }
    return exitCode;
    }


  void logResponseData(String message)
    {
    message = header + message;
    Log.log(Log.out, message);
    Log.log(taskLogFile, message);
    }


  }
