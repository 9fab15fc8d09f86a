/*
 * Launches a URL or file on a Mac and records the outcome in the public exitCode. run() calls
 * macLaunchTask, which first sets up the log header and log file from par[0]. loadTaskData then
 * reads the target name, with variables expanded, and the working directory. launch() sends names
 * that begin with "http" to the desktop browser. Any other name runs as an external command in
 * that directory, and the task waits for the command to finish.
 */
package com.galbelor.engine.mods.mac;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * This task will launch any URL or file available on a Mac.
 *
 */
public class MacLaunchTask extends Thread{

  String header, name, directory;
  File   taskLogFile;
  String taskTitle;
  String[] par;
  /**
   * Holds 0 on success, 100 when the parameters cannot be read, and 1 when launching throws. For
   * commands, it holds the launched process's own exit value.
   */
  public int exitCode;

  public void run() {
     macLaunchTask(par);
  }

  /**
   * This is the constructor for a mac launch task running in a separate thread.
   * 
   * @param par <br>String array of parameters for this Mac launch task.
   *  
   */
  public MacLaunchTask(String[] par) {
     this.par = par;
  }
   
  int macLaunchTask(String[] par) {
     exitCode = 0;
     String taskType = "TaskTypes.MACLAUNCH";
     // The title names the per-task log file and starts every log line written through
     // logResponseData.
     taskTitle = par[0];
     header = Messages.getString(taskType) + " - " + taskTitle + " - ";
     taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);  
     // Stops before launch() when par[1] or par[2] is missing, so launch never runs with an unset
     // name or directory.
     if ((exitCode = loadTaskData(par)) == 100) 
        return exitCode;
     exitCode = launch();
     return exitCode;
  }

  int loadTaskData(String[] par) {
     try {
        // A short par array throws ArrayIndexOutOfBoundsException here; the catch logs it and
        // returns 100.
        name = par[1];
        name = GetVariables.parseVariables(name);
        directory = par[2];
     }
     catch (Exception e) {
        Log.debug(e);
        logResponseData(e.getLocalizedMessage());
        return 100;
     }
     return 0;
  }

  void logResponseData(String message) {
     message = header + message;
     Log.log(Log.out, message);
     Log.log(taskLogFile, message);
  }
  
  int launch() {
     try {
         if (name.startsWith("http")) {
             logResponseData(Messages.getString("MacLaunchTask.attLnchMsg") + name);
             Desktop desktop = Desktop.getDesktop();
             // browse hands the URI to the desktop and returns without waiting, so 0 means only
             // that the request was made; a malformed URI throws and yields 1.
             desktop.browse(new URI(name));
             return 0;
         }
         else {
             // not a URL: AppleScript files run through osascript, anything else through "open"
             String[] commandArray = new String[2];
             // Only the two exact spellings match, so "a.Scpt" is passed to "open" instead.
             if (name.endsWith(".scpt") || name.endsWith(".SCPT")) {
                 commandArray[0] = "/usr/bin/osascript";
                 commandArray[1] = name;
             }
             else {
                 commandArray[0] = "open";
                 commandArray[1] = name;
             }
             logResponseData(Messages.getString("MacLaunchTask.dirEqMsg")+" = "+directory);
             logResponseData(Messages.getString("MacLaunchTask.filEqMsg")+" = "+name);
             
             // If this directory does not exist, pb.start() throws an IOException and the task
             // returns 1.
             File workingDir = new File(directory);
             ProcessBuilder pb = new ProcessBuilder(
                                          commandArray);
             pb.directory(workingDir);
             Process prcs = pb.start();
             // Blocks this thread until the command ends, so exitValue() below is always
             // available.
             prcs.waitFor();
             return prcs.exitValue();
         }
     }
     catch (Exception e) {
         Log.debug(e);
         logResponseData(e.getLocalizedMessage());
         return 1;
     }
 }  
}
