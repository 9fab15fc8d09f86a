/*
 * Reads a Task to Run field, splits it on "&" or "|" into task titles, and starts each title whose
 * task file path is found, logging an error for each that has none. Titles joined by "&", and a
 * single title, go through RunTask.runTask; titles joined by "|" go through Task.launchTask.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Runs the tasks named in a Task to Run field.
 *
 */

public class TaskToRun {

  public void monitoringTaskToRun(String taskToRun, File tasklogfile) {
    try {
      // An empty field logs an error and stops.
      if (taskToRun.length() == 0) {
        logResponseData("Task to Run field ERROR:  No task title entered", tasklogfile);
        return;
      }
      // Because the test is "> 0", a separator at index 0 does not trigger a split; "&" is checked
      // first, so "a&b|c" yields titles "a" and "b|c".
      if (taskToRun.indexOf("&") > 0) {
        StringTokenizer st = new StringTokenizer(taskToRun, "&");
        while(st.hasMoreTokens()){
          String title = st.nextToken();
          String path = ReadData.getTaskFilepath(title);
          // An empty path means no task file was found for that title.
          if (path.equals("")) {
            logResponseData("Task to Run field ERROR:  No task file found: " + title, tasklogfile);
          } else {
            new com.galbelor.engine.core.RunTask().runTask(title);
          }
        }
        return;
      }
      if (taskToRun.indexOf("|") > 0) {
        StringTokenizer st = new StringTokenizer(taskToRun, "|");
        while(st.hasMoreTokens()){
          String title = st.nextToken();
          String path = ReadData.getTaskFilepath(title);
          if (path.equals("")) {
            logResponseData("Task to Run field ERROR:  No task file found: " + title, tasklogfile);
          } else {
            new Task().launchTask(title);
          }
        }
        return;
      }
      {
        String path = ReadData.getTaskFilepath(taskToRun);
        if (path.equals("")) {
          logResponseData("Task to Run field ERROR:  No task file found: " + taskToRun, tasklogfile);
        } else {
          new com.galbelor.engine.core.RunTask().runTask(taskToRun);
        }
        return;
      }
    } catch (Exception e) {
      // Any exception ends processing, so later titles are not run.
      Log.debug(e);
    }
  }

  public void logResponseData (String message, File tasklogfile) {
    try {
      // The log file's name serves as the task title whose type heads each message.
      String taskTitle = tasklogfile.getName();
      String path = ReadData.getTaskFilepath(taskTitle);
      String taskType = ReadData.getPar(path, "Task.TASK_TYPE");
      String header = Messages.getString(taskType) + " - " + taskTitle + " - ";
      message = header + message;
      Log.log(Log.out, message);
      if (tasklogfile != null) {
        Log.log(tasklogfile, message);
      }
    } catch (RuntimeException e) {
      Log.debug(e);
    }
  }

}
