package com.galbelor.engine.core;

import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.Vector;

/**
 * Carries pause, continue and stop requests to a running task, which polls them through
 * checkPoint.
 */
public class TaskStopper {

  private boolean pauseTask = false;
  private boolean continueTask = false;
  private boolean stopTask = false;
  private boolean taskStopped = false; //variable set by task when it has stopped due to stop request.
  private String taskTitle;
  private File taskLogFile;
  private String lastResponse;
  /**
   * Newest stoppers are inserted at index 0, so searches from the front find the newest and from
   * the back the oldest.
   */
  private static Vector<TaskStopper> taskStopperObjects = new Vector<TaskStopper>();
  //Objects for storing internal memory about all Task stopper objects.
  //It will be statically used to reference all tasks

  private int instance; // The instance of this task this TaskStopper is associated with.    
  private Task task;
  public static final int SHOULD_STOP = 0;
  public static final int SHOULD_CONTINUE = 1;

  /*
   * Constructor for taskstopper object
   */

  public TaskStopper(Task task, String title, String instance) {
    setTaskTitle(title);
    // A non-numeric instance string throws NumberFormatException and the stopper is not
    // registered.
    setInstance(Integer.parseInt(instance));
    setTask(task);
    this.taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
    this.taskStopperObjects.insertElementAt(this, 0);
    //add references to objects to Vector
  } //end<method>
  //End of constructor

  public static Vector<TaskStopper> getTaskStoppers(String taskTitle) {
    Vector<TaskStopper> v = new Vector<TaskStopper>();
    TaskStopper ts;
    for (int i = 0; i < taskStopperObjects.size(); i++) {
      ts = taskStopperObjects.get(i);
      if (ts.getTaskTitle().equals(taskTitle)) {
        v.add(ts);
      }
    }
    return v;
  } //end<method>
  //End of method

  public static TaskStopper getNewestTaskStopper(String taskTitle) {
    for (int i = 0; i < taskStopperObjects.size(); i++) {
      TaskStopper ts = taskStopperObjects.get(i);
      if (ts.getTaskTitle().equals(taskTitle)) {
        return ts;
      }
    }
    return null; // if no TaskStopper was found
  } //end<method>
  //End of method

  public static TaskStopper getOldestTaskStopper(String taskTitle) {
    TaskStopper ts1 = null;
    for (int i = 0; i < taskStopperObjects.size(); i++) {
      TaskStopper ts = taskStopperObjects.get(i);
      if (ts.getTaskTitle().equals(taskTitle)) {
        ts1 = ts; //so the last time it is assigned it will be the oldest
      }
    }
    return ts1; //if ts1 is null then no TaskStopper was found for that title.        
  } //end<method>
  //End of method

  public int checkPoint() {
    if (stopTask)
      return SHOULD_STOP;
    if (isPaused()) {
      pause();
      if (stopTask)
        return SHOULD_STOP;
      else
        return SHOULD_CONTINUE;
    }
    return SHOULD_CONTINUE;

  } //end<method>
  //End of method

  public void removeAllTaskStoppers() {
    // Clears the shared registry for all tasks, not only this one.
    taskStopperObjects.removeAllElements();
  } //end<method>
  //End of method

  public String getLastResponse() {
    return lastResponse;
  } //end<method>
  //End of method

  private void log(String message) {
    lastResponse = message;
    Log.log(Log.out, message);
    Log.log(taskLogFile, message);
  } //end<method>
  //End of method

  public void pauseTask() {
    this.pauseTask = true;
    log("Pause request sent for :" + taskTitle
        + " . Note: If task is busy, it may take some time for task to enter the pausing station");
  } //end<method>
  //End of method

  public void pause() {
    this.pauseTask = true;
    log("Task is currently in the pausing station : " + taskTitle);
    // while paused
    while (!continueTask && !stopTask)
      try {
        Thread.sleep(5000L);
      } catch (InterruptedException E) {
      }
    log("Task has left the pausing station : " + taskTitle);
    // Both flags are cleared on leaving so a later pause request starts fresh.
    this.continueTask = false;
    this.pauseTask = false;
  } //end<method>
  //End of method

  public boolean isPaused() {
    if (this.pauseTask)
      return true;
    else
      return false;
  } //end<method>
  //End of method

  public void continueTask() {
    // A continue is only accepted while a pause is requested or in progress.
    if (!this.isPaused()) {
      log("Task is not in a paused state or waiting to be paused.  Ignoring continue request: " + taskTitle);
      return;
    }
    this.continueTask = true;
    log("Continue request sent for :" + taskTitle);
  } //end<method>
  //End of method

  public void stopTask() {
    this.stopTask = true;
    log("Stop request sent for :" + taskTitle + " . Note: If task is busy, it may take some time for task to stop");
    return;
  } //end<method>
  //End of method

  public void setTaskStopped(boolean stopped) {
    this.taskStopped = stopped;
    if (taskStopped)
      log("Task was stopped due to stop request sent :" + taskTitle);
    else
      log("Task was not stopped despite stop request sent :" + taskTitle);
    return;
  } //end<method>
  //End of method

  public boolean isTaskStopped() {
    return this.taskStopped;
  } //end<method>
  //End of method

  public int getInstance() {
    return instance;
  } //end<method>
  //End of method

  public String getTaskTitle() {
    return taskTitle;
  } //end<method>
  //End of method

  public Task getTask() {
    return task;
  } //end<method>
  //End of method

  public void setInstance(int instance) {
    this.instance = instance;
  } //end<method>
  //End of method

  public void setTask(Task task) {
    this.task = task;
  } //end<method>
  //End of method

  public void setTaskTitle(String taskTitle) {
    this.taskTitle = taskTitle;
  } //end<method>
  //End of method

} //end<class>
//End of class
