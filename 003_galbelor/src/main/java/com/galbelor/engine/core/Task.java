/*
 * Starts a scheduled task of a given type and records its run. launchTask checks the type, may
 * delete the task's log, reads the saved parameters and passes them to runTask. runTask registers
 * the title in a shared running list, sets start variables, asks ScheduleSynchronizer for
 * permission, then starts the worker thread that matches the type at the configured priority and
 * joins it for at most the configured wait time. Afterwards it flags over-long runs, writes end
 * variables, statistics and the task log, appends to a bounded recent-runs history and calls
 * ScheduleSynchronizer.endSynchronize. The running list and history are static and shared by all
 * Task objects; failures become fixed exit codes rather than exceptions.
 */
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
import com.galbelor.engine.mods.array.ArrayLoopTask;
import com.galbelor.engine.mods.array.ArrayReadTask;
import com.galbelor.engine.mods.array.ArrayToFilenamesTask;
import com.galbelor.engine.mods.array.FilenamesToArrayTask;
import com.galbelor.engine.mods.csv.CSVLoopTask;
import com.galbelor.engine.mods.csv.CSVReadTask;
import com.galbelor.engine.mods.csv.CSVWriteTask;
import com.galbelor.engine.mods.database.DBSelectTask;
import com.galbelor.engine.mods.database.DBStoredProcedureTask;
import com.galbelor.engine.mods.email.EmailBulkTask;
import com.galbelor.engine.mods.email.EmailCheckTask;
import com.galbelor.engine.mods.email.EmailTask;
import com.galbelor.engine.mods.encrypt.gpg.DecryptTask;
import com.galbelor.engine.mods.encrypt.gpg.EncryptTask;
import com.galbelor.engine.mods.file.DirectoryListingTask;
import com.galbelor.engine.mods.file.FileDirPropertiesTask;
import com.galbelor.engine.mods.file.FileDirSetPermissionsTask;
import com.galbelor.engine.mods.file.FileDirSetTimestampTask;
import com.galbelor.engine.mods.file.MakeDirectoryTask;
import com.galbelor.engine.mods.ftp.commons.FtpCommandTask;
import com.galbelor.engine.mods.ftp.commons.FtpMonitorTask;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.mods.ftp.jscape.FtpCommandTask_jscape;
import com.galbelor.engine.mods.ftp.jscape.FtpMonitorTask_jscape;
import com.galbelor.engine.mods.ftp.jscape.FtpTask_jscape;
import com.galbelor.engine.mods.http.UrlMonitorTask;
import com.galbelor.engine.mods.http.WebTask;
import com.galbelor.engine.mods.logic.LogicForTask;
import com.galbelor.engine.mods.logic.LogicIfAndOrTask;
import com.galbelor.engine.mods.logic.LogicIfTask;
import com.galbelor.engine.mods.logic.LogicWhileTask;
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
import com.galbelor.engine.mods.monitor.SubdirLoopTask;
import com.galbelor.engine.mods.monitor.SubdirMonitorTask;
import com.galbelor.engine.mods.net.PingTask;
import com.galbelor.engine.mods.net.RemoteTask;
import com.galbelor.engine.mods.net.TelnetAdvTask;
import com.galbelor.engine.mods.net.TelnetTask;
import com.galbelor.engine.mods.sched.SchedTask;
import com.galbelor.engine.mods.script.ChainTask;
import com.galbelor.engine.mods.script.CommandTask;
import com.galbelor.engine.mods.script.ScriptTask;
import com.galbelor.engine.mods.sftp.jscape.SFtpMonitorTask_jscape;
import com.galbelor.engine.mods.sftp.jscape.SFtpSynchronizeTask_jscape;
import com.galbelor.engine.mods.sftp.jscape.SFtpTask_jscape;
import com.galbelor.engine.mods.sftp.jscape.SSH2Task_jscape;
import com.galbelor.engine.mods.sftp.maverick.SFtpMonitorTask;
import com.galbelor.engine.mods.sftp.maverick.SFtpSynchronizeTask;
import com.galbelor.engine.mods.sftp.maverick.SFtpTask;
import com.galbelor.engine.mods.sftp.maverick.SSH2Task;
import com.galbelor.engine.mods.tasksequence.TaskSequenceTask;
import com.galbelor.engine.mods.text.GetKeyValueTask;
import com.galbelor.engine.mods.text.SetKeyValueTask;
import com.galbelor.engine.mods.text.TextSearchTask;
import com.galbelor.engine.mods.var.ParameterSetTask;
import com.galbelor.engine.mods.var.VariableSetTask;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.mods.var.VariablesDateTask;
import com.galbelor.engine.mods.var.VariablesExtractTask;
import com.galbelor.engine.mods.var.VariablesManipulateTask;
import com.galbelor.engine.mods.var.VariablesMathTask;
import com.galbelor.engine.mods.var.VariablesOutputTask;
import com.galbelor.engine.mods.var.VariablesTask;
import com.galbelor.engine.mods.webrobot.WebRobotTask;
import com.galbelor.engine.mods.windows.MSAccessTask;
import com.galbelor.engine.mods.windows.MSExcelTask;
import com.galbelor.engine.mods.windows.MSPowerpointTask;
import com.galbelor.engine.mods.windows.MSWordTask;
import com.galbelor.engine.mods.windows.MacroTask;
import com.galbelor.engine.mods.windows.OpenDocumentTask;
import com.galbelor.engine.mods.windows.ShutdownTask;
import com.galbelor.engine.mods.windows.TaskAccountTask;
import com.galbelor.engine.mods.windows.WinCommandTask;
import com.galbelor.engine.mods.xml.XmlLoopTask;
import com.galbelor.engine.mods.xml.XmlMonitorTask;
import com.galbelor.engine.mods.xml.XmlValidateTask;
import com.galbelor.engine.mods.xml.XmlXPathLoopTask;
import com.galbelor.engine.mods.xml.XmlXPathTask;
import com.galbelor.engine.mods.xml.XslTransformTask;
import com.galbelor.engine.mods.zipkrypt.ZipDecryptTask;
import com.galbelor.engine.mods.zipkrypt.ZipEncryptTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * Instance state is limited to the taskStopper field and the lock that getTaskInstance takes; the
 * running list, history and settings helpers are static and shared by every Task object.
 */
public class Task{	
	/**
	 * Keys for 51 task parameters, indexed 0 to 50; runTask itself only touches index 0 of the
	 * parameter array, which it forces to the task title.
	 */
	public static final String[] PARAMETERS = new String[]{"Task.PARAMETERS0","Task.PARAMETERS1","Task.PARAMETERS2","Task.PARAMETERS3","Task.PARAMETERS4","Task.PARAMETERS5","Task.PARAMETERS6","Task.PARAMETERS7","Task.PARAMETERS8","Task.PARAMETERS9",
			"Task.PARAMETERS10","Task.PARAMETERS11","Task.PARAMETERS12","Task.PARAMETERS13","Task.PARAMETERS14","Task.PARAMETERS15","Task.PARAMETERS16","Task.PARAMETERS17","Task.PARAMETERS18","Task.PARAMETERS19",
			"Task.PARAMETERS20","Task.PARAMETERS21","Task.PARAMETERS22","Task.PARAMETERS23","Task.PARAMETERS24","Task.PARAMETERS25","Task.PARAMETERS26","Task.PARAMETERS27","Task.PARAMETERS28","Task.PARAMETERS29",
			"Task.PARAMETERS30","Task.PARAMETERS31","Task.PARAMETERS32","Task.PARAMETERS33","Task.PARAMETERS34","Task.PARAMETERS35","Task.PARAMETERS36","Task.PARAMETERS37","Task.PARAMETERS38","Task.PARAMETERS39",
			"Task.PARAMETERS40","Task.PARAMETERS41","Task.PARAMETERS42","Task.PARAMETERS43","Task.PARAMETERS44","Task.PARAMETERS45","Task.PARAMETERS46","Task.PARAMETERS47","Task.PARAMETERS48","Task.PARAMETERS49",
			"Task.PARAMETERS50"};
	/**
	 * Key under which a task file stores its type; implementsTaskStopperInterface reads the same
	 * string as a literal.
	 */
	public static final String TASK_TYPE = "Task.TASK_TYPE";
	public static final String TASK_TITLE = "Task.TASK_TITLE";
	public static final String COMMENT = "Task.COMMENT";
	/**
	 * Titles of tasks currently inside runTask, shared across all Task objects and threads. A
	 * title is added once per run, so two overlapping runs of one title add it twice, and each
	 * exit path removes one occurrence with Vector.remove(Object). Its size is published as the
	 * CurrentInstanceRunningTasks dynamic variable.
	 */
	private static Vector<String> TASKS_RUNNING = new Vector<String>();
	/**
	 * History of completed runs, oldest first. Each entry is a six-string row: title, instance,
	 * exit code, formatted start, formatted end and runtime in milliseconds. Rows are added only
	 * when a run reaches the normal end of runTask, and the list is trimmed to 500 rows there.
	 */
	private static Vector<Vector<String>> RECENT_TASKS_INFORMATION = new Vector<Vector<String>>();
	/**
	 * Property key in the scheduler settings file holding one of the three priority values below;
	 * getPriority falls back to NORMAL_PRIORITY when the key is absent.
	 */
	public static final String PRIORITY_KEY = "Task.PRIORITY_KEY";
	public static final String NORMAL_PRIORITY = "Task.NORMAL_PRIORITY";
	/**
	 * runTask maps MIN_PRIORITY and MAX_PRIORITY to Thread.MIN_PRIORITY and Thread.MAX_PRIORITY;
	 * any other stored value, including NORMAL_PRIORITY, gives Thread.NORM_PRIORITY.
	 */
	public static final String MIN_PRIORITY = "Task.MIN_PRIORITY";
	public static final String MAX_PRIORITY = "Task.MAX_PRIORITY";
	/**
	 * Suffix of the per-task instance counter, read from the task's variables file as
	 * title::Instance and published under that same name.
	 */
	private static final String instanceKey = "Instance";
	/**
	 * Header text written when setPriority saves the scheduler settings file.
	 */
	private static final String propFileHeader = "SCHEDULER_SETTINGS";	
	/**
	 * Suffix of the per-task wait-time key in the task settings file; the stored value is in
	 * seconds and getMaxWaitTime converts it to milliseconds.
	 */
	public static final String waitTimeKey = "_WAIT_TIME";
	/**
	 * Stopper for the most recent run started through this object. runTask replaces it before each
	 * worker thread starts, passes it to the task types that accept one, and getTaskStopper
	 * exposes it to other code.
	 */
	private  TaskStopper taskStopper;
	
	
	/**
	 * Entry point for one run, returning the task's exit code. It returns 1000 when ValidTaskTypes
	 * rejects the type, and 112 when the parameters cannot be read or a RuntimeException comes
	 * from the steps here. Steps run in the order type check, log deletion, parameter read, so an
	 * unsupported type leaves the existing task log untouched.
	 */
	public int launchTask(String taskPath, String taskType, String taskTitle){
		try{
			// A type that passes this check but matches none of runTask's branches still goes
			// through runTask and ends with exit code 0, because no worker thread starts.
			if(!ValidTaskTypes.isValidTaskType(taskType)){				
				// The message is the program name followed by localized text; for one particular
				// program name the edition is inserted after the name, separated by a space.
				String err = Programs.getProgram() + Messages.getString("Task.notSupMsg") + Messages.getString(taskType);
				if(Programs.getProgram().equals("Automize")){err = Programs.getProgram() + " " + Programs.getEdition() + Messages.getString("Task.notSupMsg") + Messages.getString(taskType);}
				Log.log(Log.out, err);
				Log.log(Log.act, err);
				// Returned before the title enters the running list or any variable is set.
				return 1000;
			}			

			//delete log if set				
			if(Log.isDelTaskLog()){
				String name = Paths.TASKLOGS_FOLDER + File.separator + taskTitle;
				File f = new File(name);
				f.delete();
			}
			// A null result means the task file could not be read. The run is refused with 112 and
			// runTask is never reached, so the title never enters the running list.
			String[] par = ReadData.getTaskParameters(taskPath);
			if(par != null){			
				return runTask(taskType, taskTitle, par);		
			}else{
				Log.log(Log.act, "Failed to read task parameters.  Task is not started: " + taskPath);
				Log.log(Log.out, "Failed to read task parameters.  Task is not started: " + taskPath);
				return 112;
			}
		}catch(RuntimeException e){
			Log.debug(e);			
			Log.log(Log.act, "Error occurred while launching task : " + taskPath);
			Log.log(Log.out, "Error occurred while launching task : " + taskPath);
			return 112;
		}
	}
	
	/**
	 * Runs one task on the caller's thread by starting a worker thread and joining it. It returns
	 * the worker's exit code, 0 when ScheduleSynchronizer refuses the start or no branch matches
	 * the type, 999 when the run reaches the configured wait time, 888 when the calling thread is
	 * interrupted while joining, and 111 on any RuntimeException.
	 */
	private int runTask(String taskType, String taskTitle, String[] par){		
		int exitCode = 0;

		try{
			// Registered before synchronization, so isTaskRunning reports the title while
			// permission is sought and during the run; each of the four return paths below removes
			// it again.
			TASKS_RUNNING.add(taskTitle);
			
			// After this step par[0] always holds the title, whatever the file stored there. A
			// null par[0] throws NullPointerException and an empty array throws
			// ArrayIndexOutOfBoundsException, and both end in the 111 path.
			if(par[0].equals("")||(!par[0].equals(taskTitle))){
				par[0] = taskTitle;
			}		

			//update variables
			DateFormat df = DateFormat.getDateTimeInstance();
			// Taken before synchronization, so the measured runtime includes any time spent
			// waiting in ScheduleSynchronizer as well as the worker's own run.
			Date startTime = new Date();	
			// The next instance number, e.g. a stored 41 becomes 42. It is published as
			// title::Instance, later as LastRunInstance, and identifies this run to
			// ScheduleSynchronizer and in the log headers.
			String instance = getTaskInstance(taskTitle);	
			VariableUtilities.setDynamicVariable(taskTitle + "::" + instanceKey, instance);
			VariableUtilities.setDynamicVariable(taskTitle + "::LastRunStartTime", df.format(startTime));
			// Reset to 0 at start so the variable does not show the previous run's duration while
			// this one is in progress.
			VariableUtilities.setDynamicVariable(taskTitle + "::LastRunRunTime", Long.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::IsRunning", "true");
			// Records the title under the type-specific last-run variable and under the global
			// last-run title and type variables, before permission to run is granted.
			VariableUtilities.setDynamicVariable(taskType + "::LastTaskRun", taskTitle);
			VariableUtilities.setDynamicVariable("LastTaskTitleRun", taskTitle);
			VariableUtilities.setDynamicVariable("LastTaskTypeRun", taskType);
		
			// Per-task log file path, the same one launchTask may delete; log() writes each header
			// to it as well as to the act and out logs.
			File taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
			String header = Messages.getString(taskType) + " - " + taskTitle + Messages.getString("Task.staIns") + " = " + instance;
			log(header, taskLogFile);
			
			// When synchronization refuses the start, the run ends here with exit code 0. The
			// title leaves the running list and the count is republished, but no thread starts, no
			// end variables, statistics or history are written and endSynchronize is not called.
			if(!ScheduleSynchronizer.startSynchronize(taskTitle, taskType, instance, taskLogFile)){
				TASKS_RUNNING.remove(taskTitle);
				VariableUtilities.setDynamicVariable("CurrentInstanceRunningTasks", Integer.toString(TASKS_RUNNING.size()));	
				return 0;
			}
			
			// Published only after synchronization succeeds, so the count includes this run.
			VariableUtilities.setDynamicVariable("CurrentInstanceRunningTasks", Integer.toString(TASKS_RUNNING.size()));
			VariableUtilities.setDynamicVariable(taskTitle + "::" + "LastRunInstance", instance);
			
			// Computed once per run; each of the two getPriority calls reloads the scheduler
			// settings file.
			int priority = Thread.NORM_PRIORITY;
			if(getPriority().equals(Task.MIN_PRIORITY)){
				priority = Thread.MIN_PRIORITY;
			}
			if(getPriority().equals(Task.MAX_PRIORITY)){
				priority = Thread.MAX_PRIORITY;
			}
		
			// 0 means no limit: Thread.join(0) waits until the worker ends, and the 999 check
			// below is skipped. A positive value only bounds how long this method waits, because a
			// timed-out join does not stop the worker thread.
			final int waitTime = getMaxWaitTime(taskTitle);					
			// A new stopper for every run, bound to this Task, the title and the instance; only
			// branches that pass it as a second constructor argument can be reached through it.
			taskStopper = new TaskStopper(this, taskTitle, instance);
			// Checked before the type, so a title configured for an external process runs that way
			// whatever its type, unless RunTask.isTaskRunnerTask is true.
			if(!RunTask.isTaskRunnerTask && RunTaskAsExternalProcess.shouldRunAsExternalProcess(taskTitle)){
				RunTaskAsExternalProcess t = new RunTaskAsExternalProcess(par);
				t.setPriority(priority);
				t.start();
			    // Every branch follows the same sequence: construct with the parameters, set the
			    // priority, start, join for at most waitTime, then read the exit code. If the join
			    // times out, the code read is whatever the still-running worker holds at that
			    // moment.
			    t.join(waitTime);  
			    // This class, AlarmTask, ArchiveLogsTask, SFtpTask and SFtpTask_jscape expose the
			    // code through getExitCode(); the other workers are read through a public exitCode
			    // field.
			    exitCode = t.getExitCode();
			    t = null;
			}else if(taskType.equals("TaskTypes.ALARM")){
				AlarmTask t = new AlarmTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.getExitCode();
			    t = null;
			}else if(taskType.equals("TaskTypes.MESSAGE")){
				MessageTask t = new MessageTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.ECHO")){
				EchoTask t = new EchoTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.DELAY")){
				DelayTask t = new DelayTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.WAKE_UP")){
				WakeupTask t = new WakeupTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.KEY_STROKES")){
				KeyStrokeTask t = new KeyStrokeTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.PRINT")){
				PrintTask t = new PrintTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.COMMAND")){
				CommandTask t = new CommandTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.WINCOMMAND")){
				WinCommandTask t = new WinCommandTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.DIRECTORY_CHANGE")){
				DirChangeTask t = new DirChangeTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.MACLAUNCH")){
				MacLaunchTask t = new MacLaunchTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.ACCESS")){
				MSAccessTask t = new MSAccessTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.EXCEL")){
				MSExcelTask t = new MSExcelTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.WORD")){
				MSWordTask t = new MSWordTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.POWERPOINT")){
				MSPowerpointTask t = new MSPowerpointTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.OPEN_DOCUMENTS")){
				OpenDocumentTask t = new OpenDocumentTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.SHUTDOWN")){
				ShutdownTask t = new ShutdownTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.MACRO")){
				MacroTask t = new MacroTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.WEB")){
				WebTask t = new WebTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.URL_MONITOR")){
				UrlMonitorTask t = new UrlMonitorTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.EMAIL")){
				EmailTask t = new EmailTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.EMAIL_BULK")){
				EmailBulkTask t = new EmailBulkTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.EMAIL_CHECK")){
				EmailCheckTask t = new EmailCheckTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.FTP")){
				FtpTask t = new FtpTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.FTP_COMMAND")){
				FtpCommandTask t = new FtpCommandTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.FTP_MONITOR")){
				FtpMonitorTask t = new FtpMonitorTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.FTP-J")){
				// A -J suffix selects a parallel set of FTP, SFTP and SSH2 worker classes from a
				// different package, each dispatched under its own type string.
				FtpTask_jscape t = new FtpTask_jscape(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.FTP_COMMAND-J")){
				FtpCommandTask_jscape t = new FtpCommandTask_jscape(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.FTP_MONITOR-J")){
				FtpMonitorTask_jscape t = new FtpMonitorTask_jscape(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.CHAIN")){
				ChainTask t = new ChainTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.SCRIPT")){
				ScriptTask t = new ScriptTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.VISUAL_SCRIPT") || taskType.equals("TaskTypes.TASK_SEQUENCE")){
				TaskSequenceTask t = new TaskSequenceTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;	
			}else if(taskType.equals("TaskTypes.SYNCHRONIZE")){
				SynchronizeTask t = new SynchronizeTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.BACKUP")){
				BackupTask t = new BackupTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.COPY")){
				CopyTask t = new CopyTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.TEXT_SEARCH")){
				TextSearchTask t = new TextSearchTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.SET_KEY_VALUE")){
				SetKeyValueTask t = new SetKeyValueTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.GET_KEY_VALUE")){
				GetKeyValueTask t = new GetKeyValueTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.ZIP")){
				ZipTask t = new ZipTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.UNZIP")){
				UnzipTask t = new UnzipTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.ENCRYPT")){
				EncryptTask t = new EncryptTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.DECRYPT")){
				DecryptTask t = new DecryptTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.PING")){
				PingTask t = new PingTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.TELNET")){
				TelnetTask t = new TelnetTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.TELNET_ADVANCED")){
				TelnetAdvTask t = new TelnetAdvTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.REMOTE_TASK")){
				RemoteTask t = new RemoteTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.DELETE_FILE")){
				DeleteTask t = new DeleteTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.DIRECTORY_MONITOR")){
				DirMonitorTask t = new DirMonitorTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.SUBDIRECTORY_MONITOR")){
				SubdirMonitorTask t = new SubdirMonitorTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.FILE_MONITOR")){
				FileMonitorTask t = new FileMonitorTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.DIRECTORY_LOOP")){
				DirectoryLoopTask t = new DirectoryLoopTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.SUBDIRECTORY_LOOP")){
				SubdirLoopTask t = new SubdirLoopTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.LOG_MONITOR")){
				LogMonitorTask t = new LogMonitorTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.VARIABLES")){
				// Unlike every other branch, including the external-process one, this branch does
				// not use the priority computed from the scheduler settings.
				VariablesTask t = new VariablesTask(par);
				t.setPriority(Thread.MAX_PRIORITY);  //always runs at max priority
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.VARIABLES_OUTPUT")){
				VariablesOutputTask t = new VariablesOutputTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.VARIABLES_MANIPULATE")){
				VariablesManipulateTask t = new VariablesManipulateTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.VARIABLES_EXTRACT")){
				VariablesExtractTask t = new VariablesExtractTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.VARIABLES_MATH")){
				VariablesMathTask t = new VariablesMathTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.VARIABLES_DATE")){
				VariablesDateTask t = new VariablesDateTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.VARIABLES_SET")){
				VariableSetTask t = new VariableSetTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.SET_TASK_PARAMETER")){
				ParameterSetTask t = new ParameterSetTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.SCHEDULE")){
				SchedTask t = new SchedTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.DATABASE_SELECT")){
				DBSelectTask t = new DBSelectTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.DATABASE_STORED_PROCEDURE")){
				DBStoredProcedureTask t = new DBStoredProcedureTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.RESTART")){
				// The RESTART type string is handled by MaintananceTask.
				MaintananceTask t = new MaintananceTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.ARCHIVE_LOGS")){
				ArchiveLogsTask t = new ArchiveLogsTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.getExitCode();
			    t = null;
			}else if(taskType.equals("TaskTypes.AUTO_BACKUP")){
				AutoBackupTask t = new AutoBackupTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.EMAIL_LOGS")){
				EmailLogsTask t = new EmailLogsTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.SSH2")){
				SSH2Task t = new SSH2Task(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.SFTP")){
				SFtpTask t = new SFtpTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.getExitCode();
			    t = null;
			}else if(taskType.equals("TaskTypes.SFTP_MONITOR")){
				SFtpMonitorTask t = new SFtpMonitorTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.SFTP_SYNCHRONIZE")){
				SFtpSynchronizeTask t = new SFtpSynchronizeTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.SSH2-J")){
				SSH2Task_jscape t = new SSH2Task_jscape(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.SFTP-J")){
				SFtpTask_jscape t = new SFtpTask_jscape(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.getExitCode();
			    t = null;
			}else if(taskType.equals("TaskTypes.SFTP_MONITOR-J")){
				SFtpMonitorTask_jscape t = new SFtpMonitorTask_jscape(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.SFTP_SYNCHRONIZE-J")){
				SFtpSynchronizeTask_jscape t = new SFtpSynchronizeTask_jscape(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.TASK_ACCOUNT")){
				TaskAccountTask t = new TaskAccountTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.LOGIC_IF")){
				LogicIfTask t = new LogicIfTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.LOGIC_IF_AND_OR")){
				LogicIfAndOrTask t = new LogicIfAndOrTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.LOGIC_WHILE")){
				LogicWhileTask t = new LogicWhileTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.LOGIC_FOR")){
				LogicForTask t = new LogicForTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.FILE_DIRECTORY_PROPERTIES")){
				FileDirPropertiesTask t = new FileDirPropertiesTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.DIRECTORY_LISTING")){
				DirectoryListingTask t = new DirectoryListingTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.DIRECTORY_MAKE")){
				MakeDirectoryTask t = new MakeDirectoryTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS")){
				FileDirSetPermissionsTask t = new FileDirSetPermissionsTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP")){
				FileDirSetTimestampTask t = new FileDirSetTimestampTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.CSV_LOOP")){
				CSVLoopTask t = new CSVLoopTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.CSV_READ")){
				CSVReadTask t = new CSVReadTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.CSV_WRITE")){
				CSVWriteTask t = new CSVWriteTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.ARRAY_LOOP")){
				ArrayLoopTask t = new ArrayLoopTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.ARRAY_READ")){
				ArrayReadTask t = new ArrayReadTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.ARRAY_TO_FILENAMES")){
				ArrayToFilenamesTask t = new ArrayToFilenamesTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.FILENAMES_TO_ARRAY")){
				FilenamesToArrayTask t = new FilenamesToArrayTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.XML_VALIDATE")){
				XmlValidateTask t = new XmlValidateTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.XML_LOOP")){
				XmlLoopTask t = new XmlLoopTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.XML_MONITOR")){
				XmlMonitorTask t = new XmlMonitorTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.XSL_TRANSFORM")){
				XslTransformTask t = new XslTransformTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.XML_XPATH")){
				XmlXPathTask t = new XmlXPathTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.XML_XPATH_LOOP")){
				XmlXPathLoopTask t = new XmlXPathLoopTask(par);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.ZIP_ENCRYPT")){
				ZipEncryptTask t = new ZipEncryptTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.ZIP_DECRYPT")){
				ZipDecryptTask t = new ZipDecryptTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}else if(taskType.equals("TaskTypes.WEB_ROBOT")){
				WebRobotTask t = new WebRobotTask(par, taskStopper);
				t.setPriority(priority);
				t.start();
			    t.join(waitTime);
			    exitCode = t.exitCode;
			    t = null;
			}		

			// Math.abs turns a negative difference, such as one caused by the system clock moving
			// backwards, into a positive runtime.
			Date endTime = new Date();
			long runTime = Math.abs(endTime.getTime() - startTime.getTime());
			if(((runTime >= waitTime) && (waitTime != 0))){ //This condition tracks to see if a task has deviated from the maximum configured run time, if so, flag the exit code.
				log(Messages.getString(taskType) + " - " + taskTitle + " - " + "Task runtime detected as greater than set wait time. Setting exit code = 999", taskLogFile);
				// Example: a 30-second wait time gives waitTime 30000, so a run measured at 30000
				// ms or longer gets 999, even if the worker set its own exit code before the limit
				// was reached.
				exitCode = 999;
			}
			
			//update variables							
			VariableUtilities.setDynamicVariable(taskTitle + "::LastRunEndTime", df.format(endTime));
			// These end-of-run variables are written only on this normal path; the refused,
			// interrupted and error paths leave the start values in place.
			VariableUtilities.setDynamicVariable(taskTitle + "::LastRunRunTime", Long.toString(runTime));
			VariableUtilities.setDynamicVariable(taskTitle + "::IsRunning", "false");
			VariableUtilities.setDynamicVariable(taskTitle + "::ExitCode", Integer.toString(exitCode));
			// Holds the final code, so a 999 set by the wait-time check replaces the worker's own
			// code here, in the end header and in the history row.
			VariableUtilities.setDynamicVariable("LastExitCode", Integer.toString(exitCode));
			VariableUtilities.setDynamicVariable(taskType + "::LastTaskRunCompleted", taskTitle);
			VariableUtilities.setDynamicVariable("LastTaskTitleRunCompleted", taskTitle);
			VariableUtilities.setDynamicVariable("LastTaskTypeRunCompleted", taskType);			
			// The per-type counter is keyed by the localized type name, so its key follows the
			// Messages text for the type, while the per-title counter uses the raw title.
			Statistics.addValue("TaskTypeRuns_" + Messages.getString(taskType), 1);
			Statistics.addValue("TaskTitleRuns_" + taskTitle, 1);			


			//log task completion
			header = Messages.getString(taskType) + " - " + taskTitle + Messages.getString("Task.endIns") + " = " + instance + " , " + Messages.getString("Task.exiCodMsg") + " = " + Integer.toString(exitCode) + Messages.getString("Task.runTimMsg") + " = " + Long.toString(runTime);
			log(header, taskLogFile);

			// Removed before the history row is added and the count republished, and before
			// endSynchronize releases the schedule.
			TASKS_RUNNING.remove(taskTitle);
			Vector<String> CURRENT_TASK_INFORMATION = new Vector<String>();
			CURRENT_TASK_INFORMATION.add(taskTitle);
			CURRENT_TASK_INFORMATION.add(instance);
			CURRENT_TASK_INFORMATION.add(Integer.toString(exitCode));
			CURRENT_TASK_INFORMATION.add(df.format(startTime));
			CURRENT_TASK_INFORMATION.add(df.format(endTime));
			CURRENT_TASK_INFORMATION.add(Long.toString(runTime));
			RECENT_TASKS_INFORMATION.add(CURRENT_TASK_INFORMATION);
			// Checked after each add, so adding a 501st row drops row 0, the oldest, and the list
			// stays at 500 rows once full.
			if(RECENT_TASKS_INFORMATION.size() > 500){RECENT_TASKS_INFORMATION.remove(0);}
			VariableUtilities.setDynamicVariable("CurrentInstanceRunningTasks", Integer.toString(TASKS_RUNNING.size()));
			// Called last, after every variable, statistic and history update for the run.
			ScheduleSynchronizer.endSynchronize(taskTitle, instance);
			
			return exitCode;
		}catch(InterruptedException e){
			TASKS_RUNNING.remove(taskTitle);
			Log.log(Log.debug, e.getLocalizedMessage());			
			Log.log(Log.out, "Task was interrupted: " + taskTitle);      
			Log.log(Log.act, "Task was interrupted: " + taskTitle);      
			return 888;
		}catch(RuntimeException e){
			TASKS_RUNNING.remove(taskTitle);
			Log.log(Log.debug, e.getLocalizedMessage());			
			Log.log(Log.out, "Error occurred while launching task: " + taskTitle);
			Log.log(Log.act, "Error occurred while launching task: " + taskTitle);
			return 111;
		}
	}
	
	/**
	 * Returns the wait limit in milliseconds, where 0 means no limit. A null load result creates
	 * the settings file if it does not exist and gives 0; a missing key defaults to "0"; a
	 * non-numeric value or any other exception is logged to debug and gives 0.
	 */
	private int getMaxWaitTime(String taskTitle){
		try{
			Properties props = UtilityMethods.loadProperties(Paths.TASK_SETTINGS_FILEPATH, null);
			if(props == null){
				File f = new File(Paths.TASK_SETTINGS_FILEPATH);
				if(!f.exists()){f.createNewFile();}
				return 0;
			}
			// For a task titled Nightly and a line Nightly_WAIT_TIME=45, the result is 45000;
			// without that line it is 0.
			String key = taskTitle + waitTimeKey;		
			String value = props.getProperty(key, "0");
			int millis = 1000 * Integer.parseInt(value);	//convert seconds to milliseconds	
			return millis;
		}catch(Exception e){
			Log.debug(e);
			return 0;
		}
	}

	/**
	 * Sends one message to the act and out logs and to the given per-task log file; runTask uses
	 * it for the start, over-limit and end headers.
	 */
	void log(String message, File taskLogFile){
		Log.log(Log.act, message);
		Log.log(Log.out, message);		
		Log.log(taskLogFile, message);
	}
	
	/**
	 * Returns the stored instance number for the title plus one, as a string. The number comes
	 * from the title::Instance property of the file named after the task in the variables folder.
	 * A missing or non-numeric value gives "1", and any other failure is logged and also gives
	 * "1". The lock is this Task object, so calls are serialized only when made through the same
	 * object.
	 */
	synchronized String getTaskInstance(String taskTitle){
		try{
			String variableFile = Paths.VARIABLES_FOLDER + File.separator + taskTitle;
			Properties props = UtilityMethods.loadProperties(variableFile);
			String instance = props.getProperty(taskTitle + "::" + instanceKey);
			//increment the stored instance, or start at 1 if none is stored
			try{
				int inst = Integer.parseInt(instance);
				inst++;
				instance = Integer.toString(inst);
				return instance;
			}catch(Exception e){
				return "1";
			}
		}catch(Exception e){
			Log.debug(e);
			return "1";
		}
	}
	
	/**
	 * Reads the scheduler settings file on every call; the result is one of the priority values
	 * above, or whatever string setPriority last stored.
	 */
	public static String getPriority(){
		Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		return props.getProperty(PRIORITY_KEY, NORMAL_PRIORITY);
	}
	
	/**
	 * Loads the whole settings file, replaces only the priority key and writes the properties back
	 * under the SCHEDULER_SETTINGS header, so the other loaded keys are saved along with it.
	 */
	public static void setPriority(String priority){
		Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		props.put(PRIORITY_KEY, priority);		
		UtilityMethods.saveProperties(props, Paths.SCHEDULER_SETTINGS_FILEPATH, propFileHeader);
	}
	
	/**
	 * Linear scan of the shared running list using an exact, case-sensitive title match. It
	 * returns true while any run of the title is between its registration and its removal in
	 * runTask.
	 */
	public static boolean isTaskRunning(String taskTitle){
		for(int i=0;i<TASKS_RUNNING.size();i++){
			String title = TASKS_RUNNING.get(i);
			if(title.equals(taskTitle)){
				return true;
			}
		}
		return false;		
	}
	
	/**
	 * Returns the shared list itself rather than a copy, so callers see later changes, and any
	 * change they make affects isTaskRunning.
	 */
	public static Vector<String> getTasksRunning(){
		return TASKS_RUNNING;
	}
	
	/**
	 * Returns the shared history itself, oldest row first, so it keeps changing as further runs
	 * complete.
	 */
	public static Vector<Vector<String>> getRecentTasksInformation(){
		return RECENT_TASKS_INFORMATION;
	}
	
	/**
	 * Looks up the task file by title and reads its stored type. An empty path gives false, and
	 * only the type TaskTypes.VISUAL_SCRIPT gives true.
	 */
	public static boolean implementsTaskStopperInterface(String taskTitle){
		String path = ReadData.getTaskFilepath(taskTitle);
		if(path.length() == 0){return false;}		
		String TaskType = ReadData.getPar(path, "Task.TASK_TYPE");		
		if(!TaskType.equals("TaskTypes.VISUAL_SCRIPT") && !TaskType.equals("TaskTypes.VISUAL_SCRIPT")){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Null until runTask or setTaskStopper sets it; afterwards it is the stopper of the latest run
	 * started through this object, unless it has been replaced since.
	 */
	public TaskStopper getTaskStopper() {
		return taskStopper;
	}

	/**
	 * runTask overwrites whatever is set here when this object starts its next run.
	 */
	public void setTaskStopper(TaskStopper taskStopper) {
		this.taskStopper = taskStopper;
	}
	
}
