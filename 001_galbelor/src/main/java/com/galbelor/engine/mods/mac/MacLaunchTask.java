/*
 * Launches a URL, an AppleScript or any other file on macOS on its own thread, logging each step
 * to the console and to a per-task log file. run calls macLaunchTask, which builds the log header
 * and file from par[0]. loadTaskData then reads name and directory from par[1] and par[2], and
 * launch decides how to open name. exitCode ends as 100 when the task data can't be read,
 * otherwise as what launch returns.
 */
package com.galbelor.engine.mods.mac;

import com.apple.mrj.MRJFileUtils;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;

import java.io.File;

/**
 * A task that launches applications, web pages or AppleScripts on Mac.
 */
public class MacLaunchTask extends Thread {

  String  header, name, directory;
  File    taskLogFile;
  String  taskTitle;
  String  par[];
  public int    exitCode;


/**
 * Task Thread Launcher.
 */
  public void run() {
    macLaunchTask(par);
    }


/**
 * Constructor.
 * @param par task parameters.
 */
  public MacLaunchTask(String[] par) {
    this.par = par;
    }


/**
 * The task process.
 * @param par task parameters.
 */
  int macLaunchTask(String[] par)
    {
    exitCode   = 0;
    String taskType = "TaskTypes.MACLAUNCH";

    // GET TASK DATA AND ERROR HANDLING
    taskTitle  = par[0];
    header     = Messages.getString(taskType)  + " - "  +  taskTitle  + " - ";
    taskLogFile= new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
    // Only 100 stops the task here; the 0 that loadTaskData returns on success is then replaced by
    // the launch result.
    if ((exitCode = loadTaskData(par)) == 100) 
      return exitCode;

    exitCode = launch();
    return exitCode;
    }


  int loadTaskData(String[] par)
    {
    try
      {
      name      = par[1];
      // Variables are resolved before launch tests the name's prefix and suffix.
      name      = GetVariables.parseVariables(name);
      directory = par[2];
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


  int launch()
    {
    try
      {
      // Any name beginning with "http", including "https", goes to the system URL opener and
      // returns 0 without waiting.
      if (name.startsWith("http"))
        {
        logResponseData(Messages.getString("MacLaunchTask.attLnchMsg") + name);
        MRJFileUtils.openURL(name);
        return 0;
        }

      String[] commandLine;
      // Only an all-lower or all-upper suffix matches: "job.scpt" runs as {"/usr/bin/osascript",
      // "job.scpt"}, while "job.Scpt" goes to open.
      if (name.endsWith(".scpt") || name.endsWith(".SCPT"))
        commandLine = new String[] {"/usr/bin/osascript", name};
      else
        commandLine = new String[] {"open", name};
      logResponseData(Messages.getString("MacLaunchTask.dirEqMsg") + " = "  + directory);
      logResponseData(Messages.getString("MacLaunchTask.filEqMsg") + " = "  + name);

      File workingDir    = new File(directory);
      // The command is passed as separate arguments, so a name or path containing spaces stays one
      // argument.
      Process process    = Runtime.getRuntime().exec(commandLine, null, workingDir);
      // Waiting lets the child's exit value become the task result; any exception, including a
      // missing working directory, yields 1.
      process.waitFor();
      return process.exitValue();
      }
    catch(Exception e)
      {
      Log.debug(e);
      logResponseData(e.getLocalizedMessage()); 
      }
    return 1;
    }


  }
