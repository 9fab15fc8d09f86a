package com.galbelor.engine.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.admin.ArchiveLogsTask;
import com.galbelor.engine.mods.admin.AutoBackupTask;
import com.galbelor.engine.mods.admin.EmailLogsTask;
import com.galbelor.engine.mods.admin.MaintananceTask;
import com.galbelor.engine.mods.archive.BackupTask;
import com.galbelor.engine.mods.archive.CopyTask;
import com.galbelor.engine.mods.archive.DeleteTask;
import com.galbelor.engine.mods.archive.PrintTask;
import com.galbelor.engine.mods.archive.SynchronizeTask;
import com.galbelor.engine.mods.archive.UnzipTask;
import com.galbelor.engine.mods.archive.ZipTask;
import com.galbelor.engine.mods.database.DBSelectTask;
import com.galbelor.engine.mods.email.EmailBulkTask;
import com.galbelor.engine.mods.email.EmailCheckTask;
import com.galbelor.engine.mods.email.EmailTask;
import com.galbelor.engine.mods.encrypt.gpg.DecryptTask;
import com.galbelor.engine.mods.encrypt.gpg.EncryptTask;
import com.galbelor.engine.mods.ftp.FtpCommandTask;
import com.galbelor.engine.mods.ftp.FtpMonitorTask;
import com.galbelor.engine.mods.ftp.FtpTask;
import com.galbelor.engine.mods.http.UrlMonitorTask;
import com.galbelor.engine.mods.http.WebTask;
import com.galbelor.engine.mods.mac.MacLaunchTask;
import com.galbelor.engine.mods.misc.AlarmTask;
import com.galbelor.engine.mods.misc.DelayTask;
import com.galbelor.engine.mods.misc.EchoTask;
import com.galbelor.engine.mods.misc.KeyStrokeTask;
import com.galbelor.engine.mods.misc.MessageTask;
import com.galbelor.engine.mods.misc.WakeupTask;
import com.galbelor.engine.mods.monitor.DirChangeTask;
import com.galbelor.engine.mods.monitor.DirMonitorTask;
import com.galbelor.engine.mods.monitor.DirectoryLoopTask;
import com.galbelor.engine.mods.monitor.FileMonitorTask;
import com.galbelor.engine.mods.monitor.LogMonitorTask;
import com.galbelor.engine.mods.net.PingTask;
import com.galbelor.engine.mods.net.RemoteTask;
import com.galbelor.engine.mods.net.TelnetAdvTask;
import com.galbelor.engine.mods.net.TelnetTask;
import com.galbelor.engine.mods.script.ChainTask;
import com.galbelor.engine.mods.script.CommandTask;
import com.galbelor.engine.mods.script.ScriptTask;
import com.galbelor.engine.mods.sftp.SFtpMonitorTask;
import com.galbelor.engine.mods.sftp.SFtpSynchronizeTask;
import com.galbelor.engine.mods.sftp.SFtpTask;
import com.galbelor.engine.mods.sftp.SSH2Task;
import com.galbelor.engine.mods.text.TextSearchTask;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.mods.var.VariablesManipulateTask;
import com.galbelor.engine.mods.var.VariablesMathTask;
import com.galbelor.engine.mods.var.VariablesOutputTask;
import com.galbelor.engine.mods.var.VariablesTask;
import com.galbelor.engine.mods.windows.MSAccessTask;
import com.galbelor.engine.mods.windows.MSExcelTask;
import com.galbelor.engine.mods.windows.MSPowerpointTask;
import com.galbelor.engine.mods.windows.MSWordTask;
import com.galbelor.engine.mods.windows.MacroTask;
import com.galbelor.engine.mods.windows.OpenDocumentTask;
import com.galbelor.engine.mods.windows.ShutdownTask;
import com.galbelor.engine.mods.windows.WinCommandTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * This is the Task class. This class is used to launch a task by instantiating
 * the appropriate task class and starting it as a thread to execute the task.
 */
public class Task {

	/**
	 * The parameter names as resource string keys used by all tasks to set
	 * parameter names.
	 */
	public static final String[] PARAMETERS = new String[] { "Task.PARAMETERS0",
			"Task.PARAMETERS1", "Task.PARAMETERS2", "Task.PARAMETERS3",
			"Task.PARAMETERS4", "Task.PARAMETERS5", "Task.PARAMETERS6",
			"Task.PARAMETERS7", "Task.PARAMETERS8", "Task.PARAMETERS9",
			"Task.PARAMETERS10", "Task.PARAMETERS11", "Task.PARAMETERS12",
			"Task.PARAMETERS13", "Task.PARAMETERS14", "Task.PARAMETERS15",
			"Task.PARAMETERS16", "Task.PARAMETERS17", "Task.PARAMETERS18",
			"Task.PARAMETERS19", "Task.PARAMETERS20", "Task.PARAMETERS21",
			"Task.PARAMETERS22", "Task.PARAMETERS23", "Task.PARAMETERS24",
			"Task.PARAMETERS25", "Task.PARAMETERS26", "Task.PARAMETERS27",
			"Task.PARAMETERS28", "Task.PARAMETERS29", "Task.PARAMETERS30",
			"Task.PARAMETERS31", "Task.PARAMETERS32", "Task.PARAMETERS33",
			"Task.PARAMETERS34", "Task.PARAMETERS35", "Task.PARAMETERS36",
			"Task.PARAMETERS37", "Task.PARAMETERS38", "Task.PARAMETERS39",
			"Task.PARAMETERS40", "Task.PARAMETERS41", "Task.PARAMETERS42",
			"Task.PARAMETERS43", "Task.PARAMETERS44", "Task.PARAMETERS45",
			"Task.PARAMETERS46", "Task.PARAMETERS47", "Task.PARAMETERS48",
			"Task.PARAMETERS49", "Task.PARAMETERS50" };
	/**
	 * The task type key PARAMETER
	 */
	public static final String TASK_TYPE = "Task.TASK_TYPE";
	/**
	 * The task title key PARAMETER
	 */
	public static final String TASK_TITLE = "Task.TASK_TITLE";
	/**
	 * The task comment key PARAMETER
	 */
	public static final String COMMENT = "Task.COMMENT";
	/**
	 * The vector containing all running task titles
	 */
	private static Vector TASKS_RUNNING = new Vector();
	/**
	 * Constant for task priority setting key
	 */
	public static final String PRIORITY_KEY = "Task.PRIORITY_KEY";
	/**
	 * Constant for normal task priority setting key
	 */
	public static final String NORMAL_PRIORITY = "Task.NORMAL_PRIORITY";
	/**
	 * Constant for minimum task priority setting key
	 */
	public static final String MIN_PRIORITY = "Task.MIN_PRIORITY";
	/**
	 * Constant for maximum task priority setting key
	 */
	public static final String MAX_PRIORITY = "Task.MAX_PRIORITY";
	/**
	 * Constant for task instance key
	 */
	private static final String instanceKey = "Instance";
	/**
	 * Constant for properties file header
	 */
	private static final String propFileHeader = "SCHEDULER_SETTINGS";
	/**
	 * The postfix to add to maximum wait time settings keys
	 */
	public static final String waitTimeKey = "_WAIT_TIME";

	/**
	 * This method is used to launch a task given the task title. The exit code
	 * is returned as the task execution result.
	 * 
	 * @param taskTitle
	 *            task title of the task to execute
	 * @return the exit code response
	 */
	public static int launchTask(String taskTitle) {

		// Set to 112 if anything below throws before the inner launch returns, so a missing task
		// file or unreadable type reaches the caller as a launch error; the exception is written
		// to the debug log.
		int exitCode = 0; // assume success

		try {
			// produce task file path, read task type, create StringBuffer
			// to hold data to log and get Log file path
			String taskPath = ReadData.getTaskFilepath(taskTitle);
			// The type read here is both a message resource key for the header and the selector
			// for the task class in the three-argument launchTask.
			String taskType = ReadData.getPar(taskPath, TASK_TYPE);
			String header = new StringBuffer(String.valueOf(Messages.getString(taskType)))
					.append(" - ").append(taskTitle).toString();
			// Each task's private log is a file named exactly after the task title inside the task
			// logs folder; the same path is rebuilt in the other launchTask overloads, so they
			// must stay in step.
			File taskLogFile = new File(new StringBuffer(String.valueOf(Paths.TASKLOGS_FOLDER))
					.append(File.separator).append(taskTitle).toString());
			// log header data
			Log.log(Log.act, header);
			// The header goes to the activity log, the output log and the task's own file, the
			// same three targets used by logResponseData.
			Log.log(Log.out, header);
			Log.log(taskLogFile, header);
			// execute task and collect the exit code
			exitCode = launchTask(taskPath, taskType, taskTitle);
		} catch (Exception e) {
			Log.debug(e);
			exitCode = 112;
		}
		// return the exit code response
		return exitCode;
	}

	/**
	 * 
	 * This method is used to launch a task given the task file path, type and
	 * title. The exit code is returned as the task execution result.
	 * 
	 * @param taskPath
	 *            the path name of the task file
	 * @param taskType
	 *            the type of task to be launched
	 * @param taskTitle
	 *            task title of the task to execute
	 * @return the exit code response
	 */
	public static int launchTask(String taskPath, String taskType,
			String taskTitle) {

		try {
			// check for supported task type
			if (!ValidTaskTypes.isValidTaskType(taskType)) {
				// Unknown types are refused before anything else, so the task log is not deleted
				// and the task is never recorded as running.
				String err = new StringBuffer(String.valueOf(Programs.getProgram())).append(
						Messages.getString("Task.notSupMsg")).append(taskType)
						.toString();
				Log.log(Log.out, err);
				// Exit code 1000 marks an unsupported task type, distinct from 112 (parameters
				// unreadable or launch error here), 111 (runtime error inside the run), 888
				// (interrupted) and 999 (exceeded wait time).
				return 1000;
			}
			// First, clear the tasks individual log if the log is instructed to
			// be deleted
			if (Log.isDelTaskLog()) {
				// Deleting happens before the run starts, so when log deletion is enabled the task
				// file only ever holds the latest run.
				String name = new StringBuffer(String.valueOf(Paths.TASKLOGS_FOLDER)).append(
						File.separator).append(taskTitle).toString();
				File f = new File(name);
				// The result of delete is ignored; a missing file or a failed delete does not stop
				// the launch.
				f.delete();
			}
			// read the task's parameters and set them into a string array to
			// pass to the task
			String[] par = ReadData.getTaskParameters(taskPath);
			// A null parameter array means the task file could not be read; the task is then not
			// started and no running entry or dynamic variables are created.
			if (par != null) {
				return launchTask(taskType, taskTitle, par);
			} else {
				Log.log(Log.act, new StringBuffer(
						"Failed to read task parameters.  Task is not started: ")
						.append(taskPath).toString());
				Log.log(Log
						.out,
						new StringBuffer(
								"Failed to read task parameters.  Task is not started: ")
								.append(taskPath).toString());
				return 112;
			}
		} catch (RuntimeException e) {
			// Only runtime exceptions are caught here; the three-argument launchTask catches its
			// own, so this covers failures in validation, log deletion and parameter reading.
			Log.debug(e);
			Log.log(Log.act, new StringBuffer(
					"Error occurred while launching task : ").append(taskPath)
					.toString());
			Log.log(Log.out, new StringBuffer(
					"Error occurred while launching task : ").append(taskPath)
					.toString());
			return 112;
		}
	}

	/**
	 * This method is used to run all tasks. The response code value returned
	 * indicate the success or failure of the execution.
	 * 
	 * @param taskType
	 *            The string with the title of the class of the task to be
	 *            launched
	 * @param taskTitle
	 *            the title of the task
	 * @param par
	 *            the string array containing all the parameters of the task
	 *            executed
	 * 
	 * @return exit code of the launched task
	 */
	public static int launchTask(String taskType, String taskTitle, String[] par) {

		// Stays 0 when the task type matches none of the branches below, so a valid but unhandled
		// type runs nothing and reports success.
		int exitCode = 0; // assume task execution success
		String syncInstance = null;
		// The title is added before any other step so isTaskRunning sees it while the task waits
		// on synchronization; every exit path below removes it again.
		try {
			// add to tasks running
			TASKS_RUNNING.add(taskTitle);
			// check task parameter and make sure the task title is set for
			// title parameter
			if (par[0].equals("") || !par[0].equals(taskTitle)) {
				// Slot 0 of the parameter array always ends up holding the task title, whatever
				// the task file stored there; a null slot 0 throws and is reported as exit code
				// 111.
				par[0] = taskTitle;
			}
			// initialize the date to be used
			DateFormat df = DateFormat.getDateTimeInstance();
			Date startTime = new Date();
			// The instance is one more than the instance last stored for this title, and is
			// written back just below under the same title::Instance key that getTaskInstance
			// reads.
			String instance = getTaskInstance(taskTitle);
			// set the variable data for this task wrt to start time and
			// instance
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle))
					.append("::").append(instanceKey)
					.toString(), instance);
			// Run time is reset to 0 at start so readers of the variable never see the previous
			// run's value while this run is in progress.
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle))
					.append("::LastRunStartTime").toString(), df
					.format(startTime));
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle))
					.append("::LastRunRunTime").toString(),
					Long.toString(0));
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle))
					.append("::IsRunning").toString(),
					"true");// true because its start of run
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskType))
					.append("::LastTaskRun").toString(),
					taskTitle);
			VariableUtilities.setDynamicVariable("LastTaskTitleRun",
					taskTitle);
			VariableUtilities.setDynamicVariable("LastTaskTypeRun",
					taskType);
			// get the log file for this task
			File taskLogFile = new File(new StringBuffer(String.valueOf(Paths.TASKLOGS_FOLDER))
					.append(File.separator).append(taskTitle).toString());

			// This start header carries the instance number so the start and end lines of one run
			// can be matched in a shared log.
			String header = new StringBuffer(String.valueOf(Messages.getString(taskType)))
					.append(" - ").append(taskTitle)
					.append(Messages.getString("Task.staIns")).append(" = ")
					.append(instance).toString();
			logResponseData(header, taskLogFile);
			// wait for synchronization resources if any are set
			if (!ScheduleSynchronizer.startSynchronize(taskTitle, taskType,
					instance, taskLogFile)) {
				// When the synchronizer declines to start the task, the running entry is removed
				// and 0 is returned; no end time, exit code or IsRunning=false variables are
				// written and endSynchronize is not called.
				TASKS_RUNNING.remove(taskTitle);
				VariableUtilities.setDynamicVariable(
						"CurrentInstanceRunningTasks",
						Integer.toString(TASKS_RUNNING.size()));
				return 0;
			}
			syncInstance = instance;
			// save the number of running tasks to the variable saver
			VariableUtilities.setDynamicVariable(
					"CurrentInstanceRunningTasks", Integer
							.toString(TASKS_RUNNING.size()));
			// save the task instance to the variable saver
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle))
					.append("::").append(
							"LastRunInstance").toString(),
					instance);
			// define the priority for the task and set it
			int priority = 5;
			// Settings map onto Java thread priorities: minimum is 1, normal is 5 (the default
			// when no setting exists) and maximum is 10. The setting is read from disk for every
			// launch.
			if (getPriority().equals(MIN_PRIORITY)) {
				priority = 1;
			}
			if (getPriority().equals(MAX_PRIORITY)) {
				priority = 10;
			}
			// read the max wait time for this task
			int waitTime = getMaxWaitTime(taskTitle);

			// based on the task type, create a task of the type and start it
			// for execution. Pass the string array so that the task can
			// extract parameters from the string array
			if (!RunTask.isTaskRunnerTask
					&& RunTaskAsExternalProcess
							.shouldRunAsExternalProcess(taskTitle)) {
				// External-process execution is checked before the type, so when it applies it
				// replaces every type branch below; inside a task-runner process this branch is
				// skipped, so a task never launches itself externally again.
				RunTaskAsExternalProcess t = new RunTaskAsExternalProcess(par);
				t.setPriority(priority);
				t.start();
				// join with a positive wait returns after that many milliseconds even if the task
				// thread is still running; the exit code read next is then whatever the thread
				// holds at that moment.
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.getExitCode();
				t = null;
			} else if (taskType.equals("TaskTypes.ALARM")) {
				AlarmTask t = new AlarmTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.getExitCode();
				t = null;
			} else if (taskType.equals("TaskTypes.MESSAGE")) {
				MessageTask t = new MessageTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.ECHO")) {
				EchoTask t = new EchoTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.DELAY")) {
				DelayTask t = new DelayTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.WAKE_UP")) {
				WakeupTask t = new WakeupTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.KEY_STROKES")) {
				KeyStrokeTask t = new KeyStrokeTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.PRINT")) {
				PrintTask t = new PrintTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.COMMAND")) {
				CommandTask t = new CommandTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.WINCOMMAND")) {
				WinCommandTask t = new WinCommandTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.DIRECTORY_CHANGE")) {
				DirChangeTask t = new DirChangeTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.MACLAUNCH")) {
				MacLaunchTask t = new MacLaunchTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.ACCESS")) {
				MSAccessTask t = new MSAccessTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.EXCEL")) {
				MSExcelTask t = new MSExcelTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.WORD")) {
				MSWordTask t = new MSWordTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.POWERPOINT")) {
				MSPowerpointTask t = new MSPowerpointTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.OPEN_DOCUMENTS")) {
				OpenDocumentTask t = new OpenDocumentTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.SHUTDOWN")) {
				ShutdownTask t = new ShutdownTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.MACRO")) {
				MacroTask t = new MacroTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.WEB")) {
				WebTask t = new WebTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.URL_MONITOR")) {
				UrlMonitorTask t = new UrlMonitorTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.EMAIL")) {
				EmailTask t = new EmailTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.EMAIL_BULK")) {
				EmailBulkTask t = new EmailBulkTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.EMAIL_CHECK")) {
				EmailCheckTask t = new EmailCheckTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.FTP")) {
				FtpTask t = new FtpTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.FTP_COMMAND")) {
				FtpCommandTask t = new FtpCommandTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.FTP_MONITOR")) {
				FtpMonitorTask t = new FtpMonitorTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.CHAIN")) {
				ChainTask t = new ChainTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.SCRIPT")) {
				ScriptTask t = new ScriptTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.SYNCHRONIZE")) {
				SynchronizeTask t = new SynchronizeTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.BACKUP")) {
				BackupTask t = new BackupTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.COPY")) {
				CopyTask t = new CopyTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.TEXT_SEARCH")) {
				TextSearchTask t = new TextSearchTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.ZIP")) {
				ZipTask t = new ZipTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.UNZIP")) {
				UnzipTask t = new UnzipTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.ENCRYPT")) {
				EncryptTask t = new EncryptTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.DECRYPT")) {
				DecryptTask t = new DecryptTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.PING")) {
				PingTask t = new PingTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.TELNET")) {
				TelnetTask t = new TelnetTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.TELNET_ADVANCED")) {
				TelnetAdvTask t = new TelnetAdvTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.REMOTE_TASK")) {
				RemoteTask t = new RemoteTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.DELETE_FILE")) {
				DeleteTask t = new DeleteTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.DIRECTORY_MONITOR")) {
				DirMonitorTask t = new DirMonitorTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.FILE_MONITOR")) {
				FileMonitorTask t = new FileMonitorTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.DIRECTORY_LOOP")) {
				DirectoryLoopTask t = new DirectoryLoopTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.LOG_MONITOR")) {
				LogMonitorTask t = new LogMonitorTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.VARIABLES")) {
				VariablesTask t = new VariablesTask(par);
				// Variable tasks always run at priority 10, ignoring the configured priority.
				t.setPriority(10);// always the highest priority
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.VARIABLES_OUTPUT")) {
				VariablesOutputTask t = new VariablesOutputTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.VARIABLES_MANIPULATE")) {
				VariablesManipulateTask t = new VariablesManipulateTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.VARIABLES_MATH")) {
				VariablesMathTask t = new VariablesMathTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.DATABASE_SELECT")) {
				DBSelectTask t = new DBSelectTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.RESTART")) {
				MaintananceTask t = new MaintananceTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.ARCHIVE_LOGS")) {
				ArchiveLogsTask t = new ArchiveLogsTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.getExitCode();
				t = null;
			} else if (taskType.equals("TaskTypes.AUTO_BACKUP")) {
				AutoBackupTask t = new AutoBackupTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.EMAIL_LOGS")) {
				EmailLogsTask t = new EmailLogsTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.SSH2")) {
				SSH2Task t = new SSH2Task(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.SFTP")) {
				SFtpTask t = new SFtpTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.getExitCode();
				t = null;
			} else if (taskType.equals("TaskTypes.SFTP_MONITOR")) {
				SFtpMonitorTask t = new SFtpMonitorTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			} else if (taskType.equals("TaskTypes.SFTP_SYNCHRONIZE")) {
				SFtpSynchronizeTask t = new SFtpSynchronizeTask(par);
				t.setPriority(priority);
				t.start();
				t.join(waitTime);// 0 sets maxwaittime to forever
				exitCode = t.exitCode;
				t = null;
			}

			// Task Execution complete; check for max wait time remaining logic
			// and set the exit code if needed
			Date endTime = new Date();
			// Math.abs keeps the run time non-negative if the system clock moves backwards during
			// the run.
			long runTime = Math.abs(endTime.getTime() - startTime.getTime());
			// A wait time of 0 means no limit and never triggers this check. With a 30 second
			// setting, waitTime is 30000 and any run of 30000 ms or more reports 999 instead of
			// the task's own exit code.
			if (runTime >= waitTime && waitTime != 0) {
				logResponseData(
						new StringBuffer(String.valueOf(Messages.getString(taskType)))
								.append(" - ").append(taskTitle).append(" - ")
								.append(
										"Task runtime detected as greater than set wait time. Setting exit code = 999")
								.toString(), taskLogFile);
				exitCode = 999;
			}
			// populate the variable values for the task into the variable saver
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle))
					.append("::LastRunEndTime").toString(), df
					.format(endTime));
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle))
					.append("::LastRunRunTime").toString(), Long
					.toString(runTime));
			// IsRunning is set back to false only on this normal path; the interrupted and error
			// paths return without updating it.
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle))
					.append("::IsRunning").toString(),
					"false");// false because it has done running
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle))
					.append("::ExitCode")
					.toString(), Integer.toString(exitCode));
			VariableUtilities.setDynamicVariable(
					"LastExitCode", Integer
							.toString(exitCode));
			// produce header data to log in log file to show the exit code and
			// run time

			header = new StringBuffer(String.valueOf(Messages.getString(taskType)))
					.append(" - ").append(taskTitle).append(
							Messages.getString("Task.endIns")).append(" = ")
					.append(instance).append(" , ").append(
							Messages.getString("Task.exiCodMsg")).append(" = ")
					.append(Integer.toString(exitCode)).append(
							Messages.getString("Task.runTimMsg")).append(" = ")
					.append(Long.toString(runTime)).toString();
			// log the data describing the exit code and run time of the task
			// execution
			logResponseData(header, taskLogFile);
			// The title is removed before endSynchronize, so by the time synchronization resources
			// are released the task no longer counts as running.
			TASKS_RUNNING.remove(taskTitle);
			VariableUtilities.setDynamicVariable(
					"CurrentInstanceRunningTasks", Integer
							.toString(TASKS_RUNNING.size()));
			ScheduleSynchronizer.endSynchronize(taskTitle, instance);
		} catch (InterruptedException e) { // the waiting thread was interrupted
			// The task thread itself is not stopped here; only the waiting call is abandoned and
			// reported as 888.
			TASKS_RUNNING.remove(taskTitle);
			Log.log(Log.debug, e.getLocalizedMessage());
			Log.log(Log.out, new StringBuffer("Task was interrupted: ").append(
					taskTitle).toString());
			Log.log(Log.act, new StringBuffer("Task was interrupted: ").append(
					taskTitle).toString());
			if (syncInstance != null) {
				ScheduleSynchronizer.endSynchronize(taskTitle, syncInstance);
			}
			return 888;
		} catch (RuntimeException e) {
			// Runtime failures anywhere in the run, including a null or empty parameter array,
			// return 111; a run that got past startSynchronize is released here.
			TASKS_RUNNING.remove(taskTitle);
			Log.log(Log.debug, e.getLocalizedMessage());
			Log.log(Log.out, new StringBuffer(
					"Error occurred while launching task: ").append(taskTitle)
					.toString());
			Log.log(Log.act, new StringBuffer(
					"Error occurred while launching task: ").append(taskTitle)
					.toString());
			if (syncInstance != null) {
				ScheduleSynchronizer.endSynchronize(taskTitle, syncInstance);
			}
			return 111;
		}

		// The 999 override applies only when a non-zero wait time has elapsed; otherwise this is
		// the value the task or external process reported.
		return exitCode;
	}// end launch task

	/**
	 * Returns the task's maximum wait time in milliseconds, with 0 meaning wait forever. The
	 * stored value is in seconds under the key title + "_WAIT_TIME", so "45" gives 45000.
	 */
	private static int getMaxWaitTime(String taskTitle) {
		try {
			// check if the properties exist
			Properties props = UtilityMethods
					.loadProperties(Paths.TASK_SETTINGS_FILEPATH, null);
			// if they don't exist, create the settings file
			if (props == null) {
				// When no settings can be loaded, an empty settings file is created so later edits
				// have a file to write into, and no limit applies to this run.
				File f = new File(Paths.TASK_SETTINGS_FILEPATH);
				if (!f.exists()) {
					f.createNewFile();
				}
				return 0;
			} else {
				// read the value for the property wait time for this task
				String key = new StringBuffer(String.valueOf(taskTitle)).append(waitTimeKey)
						.toString();
				String value = props.getProperty(key, "0");
				// having read the value in seconds, calculate the number of
				// milliseconds
				int millis = 1000 * Integer.parseInt(value);
				return millis;
			}
		} catch (Exception e) {
			Log.debug(e);
			// A value that is not an integer lands here and also means no limit.
			return 0;
		}
	}

	/**
	 * place the log data into the three logs
	 * 
	 * @param message
	 *            the message to be logged
	 * @param taskLogFile
	 *            the log file to be logged into
	 */
	static void logResponseData(String message, File taskLogFile) {
		// Order is activity log, output log, then the task's own file; each message is written to
		// all three.
		Log.log(Log.act, message);
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	/**
	 * Method to get the instance of a task
	 * 
	 * @param taskTitle
	 *            the title of the task whose instance is needed
	 * @return the String representation of the task instance number
	 */
	synchronized static String getTaskInstance(String taskTitle) {
		// Synchronized on the class so two launches of the same title in this process do not read
		// the stored instance at the same moment.
		try {
			// read the variables properties
			String variableFile = new StringBuffer(String.valueOf(Paths.VARIABLES_FOLDER))
					.append(File.separator).append(taskTitle).toString();
			// The variables file for a task lives in the variables folder under the task's title.
			Properties props = UtilityMethods.loadProperties(variableFile);
			// read the instance property
			String instance = props.getProperty(new StringBuffer(String.valueOf(taskTitle))
					.append("::").append(instanceKey)
					.toString());
			try { // increment the previous instance number; fall back to 1
				// A stored instance of 4 yields "5". A missing, empty or non-numeric value yields
				// "1", as does any failure loading the file.
				int inst = Integer.parseInt(instance);
				inst = inst + 1;
				instance = Integer.toString(inst);
				return instance;
			} catch (Exception e1) {
				return "1";
			}
		} catch (Exception e) {
			Log.debug(e);
			return "1";
		}
	}

	/**
	 * Method to get the Priority of a task
	 * 
	 * @return the priority for all type of tasks
	 */
	public static String getPriority() {
		Properties props = UtilityMethods
				.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		// Returns one of the three priority constants; when the settings file lacks the key,
		// normal priority is assumed.
		return props.getProperty(PRIORITY_KEY, NORMAL_PRIORITY);
	}

	/**
	 * Method to set the Priority of a task
	 * 
	 * @param priority
	 *            the priority value to be set
	 */
	public static void setPriority(String priority) {
		Properties props = UtilityMethods
				.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		// The whole settings file is rewritten with the new priority; other keys loaded with it
		// are kept.
		props.put(PRIORITY_KEY, priority);
		UtilityMethods.saveProperties(props,
				Paths.SCHEDULER_SETTINGS_FILEPATH, propFileHeader);
	}

	/**
	 * Check if a given task is running
	 * 
	 * @param taskTitle
	 *            the tasks title to check for
	 * @return true if the task is running; false otherwise
	 */
	public static boolean isTaskRunning(String taskTitle) {
		// The same title can be present more than once when runs overlap, since each launch adds
		// it and removes one occurrence at the end; the task counts as running while any
		// occurrence remains.
		for (int i = 0; i < TASKS_RUNNING.size(); i++) {
			String title = (String) TASKS_RUNNING.get(i);
			if (title.equals(taskTitle)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * read and return the vector containing all the running tasks
	 * 
	 * @return the vector with all the running tasks
	 */
	public static Vector getTasksRunning() {
		// Callers receive the live list rather than a snapshot, so changes made through it affect
		// the running count and isTaskRunning.
		return TASKS_RUNNING;
	}
}
