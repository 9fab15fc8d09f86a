/*
 * Runs one task by title on its own thread: the constructor resolves the task file path, then run
 * logs a header to three logs, launches the task, keeps its exit code, warns of near registration
 * expiry and sends the e-mail notification.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.email.EmailNotifyCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Registration;

import java.io.File;
import java.text.DateFormat;

/**
 * Runs a single task on demand in its own thread, logs the run, warns about
 * an expiring registration and sends the e-mail notification.
 *
 */
class manualRunTask extends Thread {
	/**
	 * Stays 0 if an exception occurs before launchTask returns; read it only after the thread has
	 * finished.
	 */
	public int exitCode = 0;
	private String taskPath = "";
	private String taskTitle = "";
	File taskLogFile;

	public manualRunTask( String _taskTitle )	
	{
		taskTitle = _taskTitle;
		taskPath = ReadData.getTaskFilepath(taskTitle);
	}
	
	public void run( )
		{
		try
			{
			String taskType = ReadData.getPar(taskPath, "Task.TASK_TYPE");
			String header = Messages.getString(taskType) + " - " + taskTitle + " - " + Messages.getString("RunTask.manRun");
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
			Log.log(Log.act, header);
			Log.log(Log.out, header);
			Log.log(taskLogFile, header);
			Task task = new Task();
			exitCode = task.launchTask(taskPath, taskType, taskTitle);
			
			if (new Registration().expireWarning())
				{
				DateFormat shortDate = DateFormat.getDateTimeInstance();  
				String days = shortDate.format(new Registration().getExpireDate());
				header = Messages.getString("RunTask.remTriExpMsg") + days;
				Log.log(Log.out, header);
				}
			EmailNotifyCode.emailNotify(taskType, taskTitle, exitCode);
			}
		
		catch (Exception e)
			{
			// On failure the message goes to the output and task logs, and no notification is
			// sent.
			Log.debug(e);
			Log.log(Log.out, e.getLocalizedMessage());
			Log.log(taskLogFile, e.getLocalizedMessage());
			}
		} 

}
