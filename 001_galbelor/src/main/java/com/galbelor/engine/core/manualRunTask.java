package com.galbelor.engine.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.email.EmailNotifyCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Registration;

import java.io.File;
import java.text.DateFormat;

/**
 * Given a task, this class runs the task based on a manual
 * task execution request. This includes email notifications if enabled.
 * */

class manualRunTask extends Thread
{
	/**
	 * Stays 0 if anything fails before launchTask returns.
	 */
	public int exitCode;
	
	private String taskPath;
	// The title of the task to run
	private String taskTitle;
	
	// The task's log file
	File taskLogFile;
	

	/**
	 * Prepares a manual run of the given task.
	 * 
	 * @param  taskTitle holds the name of the task that will be used look up the task file.
	 * */
	public manualRunTask(String taskTitle)
	{
		exitCode = 0;
		this.taskPath = "";
		this.taskTitle = "";
		
		this.taskTitle = taskTitle;
		// Resolved once at construction; a later rename of the task file is not seen by run().
		this.taskPath = ReadData.getTaskFilepath(taskTitle);
	}

	/**
	 * Order matters: the header is logged to the activity, output and task logs before the task
	 * starts, so its output follows the header.
	 */
	public void run()
	{
		try
		{
			// The task type of the task
			String taskType = "", header = "";
			
			taskType = ReadData.getPar(taskPath, "Task.TASK_TYPE");
			
			
			// Add the manual run header to the logs before the task actually runs
			header = Messages.getString(taskType)+" - "+taskTitle+" - "+Messages.getString("RunTask.manRun");
			taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
			
			Log.log(Log.act, header);
			Log.log(Log.out, header);
			Log.log(taskLogFile, header);
			
			// Launch the task and get the exit code of the task
			exitCode = Task.launchTask(taskPath, taskType, taskTitle);
			
			// If the registration is about to expire, warn the user
	    	if (new Registration().expireWarning())
	    	{
    			// format date
    			String date = DateFormat.getDateTimeInstance().format(Registration.getExpireDate());
    			// Only shown in the output log, after the task has run.
    			String warning = Messages.getString("RunTask.remTriExpMsg")+date;
    			
    			Log.log(Log.out, warning);
	    	}
		
			// Notification gets the real exit code. It is skipped entirely if an earlier step
			// threw.
			EmailNotifyCode.emailNotify(taskType, taskTitle, exitCode);
		}
		catch (Exception e)
		{
			// Failures are written to the output log and the task log, not rethrown, since this
			// runs on its own thread.
			Log.debug(e);
			Log.log(Log.out, e.getLocalizedMessage());
			Log.log(taskLogFile, e.getLocalizedMessage());
		}
	}
}
