package com.galbelor.engine.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Runs the tasks named in a monitor's "task to run" field. The field may hold one title, titles
 * joined by & to start all without waiting, titles joined by | to run one after another, or a
 * title followed by /nowait.
 */
public class TaskToRun {

	public void monitoringTaskToRun(String taskToRun, File tasklogfile) {
		try {
			// if empty value for tasktorun
			if (taskToRun.length()==0) {
				logResponseData("Task to Run field ERROR:  No task title entered",tasklogfile);
				return;
			}
			// search for tasks to run
			if (taskToRun.indexOf("&")>0) { // start each task without waiting, then move on
				StringTokenizer st = new StringTokenizer(taskToRun,"&");
				while (st.hasMoreTokens()) {
					String nextTaskTitle = st.nextToken();
					// check task exists
					String nextTaskPath = ReadData.getTaskFilepath(nextTaskTitle);
					// A missing task file is logged and skipped. The remaining titles in the list
					// still run.
					if (nextTaskPath.equals("")) {
						String errorString = "Task to Run field ERROR:  No task file found: " + nextTaskTitle;
						logResponseData(errorString,tasklogfile);
					} else {
						RunTask rt = new RunTask();
						rt.runTaskNoWait(nextTaskTitle);
					}
				}
			} else if (taskToRun.indexOf("|")>0) { // wait for each task until complete, then move on
				StringTokenizer st = new StringTokenizer(taskToRun,"|");
				while (st.hasMoreTokens()) {
					String nextTaskTitle = st.nextToken();
					// check task exists
					String nextTaskPath = ReadData.getTaskFilepath(nextTaskTitle);
					if (nextTaskPath.equals("")) {
						String errorString = "Task to Run field ERROR:  No task file found: " + nextTaskTitle;
						logResponseData(errorString,tasklogfile);
					} else {
						RunTask rt = new RunTask();
						rt.runTaskWait(nextTaskTitle);
					}
				}
			} else if (taskToRun.indexOf("/nowait")>0) { // start task and move on
				// Everything after /nowait is dropped, so "Backup/nowait" starts "Backup".
				String specialTaskTitle = taskToRun.substring(0,taskToRun.indexOf("/nowait"));
				// check task exists
				String specialTaskPath = ReadData.getTaskFilepath(specialTaskTitle);
				if (specialTaskPath.equals("")) {
					String errorString = "Task to Run field ERROR:  No task file found: " + taskToRun;
					logResponseData(errorString,tasklogfile);
				} else {
					RunTask rt = new RunTask();
					rt.runTaskNoWait(specialTaskTitle);
				}
			} else { // wait for task until complete, then move on
				// check task exists
				String taskPath = ReadData.getTaskFilepath(taskToRun);
				if (taskPath.equals("")) {
					String errorString = "Task to Run field ERROR:  No task file found: " + taskToRun;
					logResponseData(errorString,tasklogfile);
				} else {
					RunTask rt = new RunTask();
					rt.runTaskWait(taskToRun);
				}
			}
		} catch (Exception ex) { Log.debug(ex); }
	} // end method monitoringTaskToRun

	/** Write data to cmd screen and to task log */
	public void logResponseData(String data, File tasklogfile) {
		try {
			// PRIOR TO LOGGING GET TASK TITLE AND TASK TYPE
			String taskTitle = tasklogfile.getName();
			String taskPath = ReadData.getTaskFilepath(taskTitle);
			String taskType = ReadData.getPar(taskPath,"Task.TASK_TYPE");
			String scheduleError2 = Messages.getString(taskType)+" - "+taskTitle+" - ";
			data = scheduleError2+data;
			// LOG
			Log.log(Log.out, data);
			Log.log(tasklogfile, data);
		} catch (RuntimeException ex) { Log.debug(ex); }
	} // end method logResponseData

} //*****END OF CLASS TaskToRun
