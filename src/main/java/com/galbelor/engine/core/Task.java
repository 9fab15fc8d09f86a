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
import com.galbelor.engine.mods.json.JsonArrayChangeTask;
import com.galbelor.engine.mods.json.JsonFieldChangeTask;
import com.galbelor.engine.mods.json.JsonLoopTask;
import com.galbelor.engine.mods.json.JsonMonitorTask;
import com.galbelor.engine.mods.json.JsonObjectChangeTask;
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
import com.galbelor.engine.mods.var.VariablesStringTask;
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
import com.galbelor.engine.mods.windows.WinProcessTask;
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

public class Task
{

    /**
     * Keys for the task parameter fields, numbered from 0 to 50.
     */
    public final static String[] PARAMETERS = new String[] {"Task.PARAMETERS0",
            "Task.PARAMETERS1",
            "Task.PARAMETERS2",
            "Task.PARAMETERS3",
            "Task.PARAMETERS4",
            "Task.PARAMETERS5",
            "Task.PARAMETERS6",
            "Task.PARAMETERS7",
            "Task.PARAMETERS8",
            "Task.PARAMETERS9",
            "Task.PARAMETERS10",
            "Task.PARAMETERS11",
            "Task.PARAMETERS12",
            "Task.PARAMETERS13",
            "Task.PARAMETERS14",
            "Task.PARAMETERS15",
            "Task.PARAMETERS16",
            "Task.PARAMETERS17",
            "Task.PARAMETERS18",
            "Task.PARAMETERS19",
            "Task.PARAMETERS20",
            "Task.PARAMETERS21",
            "Task.PARAMETERS22",
            "Task.PARAMETERS23",
            "Task.PARAMETERS24",
            "Task.PARAMETERS25",
            "Task.PARAMETERS26",
            "Task.PARAMETERS27",
            "Task.PARAMETERS28",
            "Task.PARAMETERS29",
            "Task.PARAMETERS30",
            "Task.PARAMETERS31",
            "Task.PARAMETERS32",
            "Task.PARAMETERS33",
            "Task.PARAMETERS34",
            "Task.PARAMETERS35",
            "Task.PARAMETERS36",
            "Task.PARAMETERS37",
            "Task.PARAMETERS38",
            "Task.PARAMETERS39",
            "Task.PARAMETERS40",
            "Task.PARAMETERS41",
            "Task.PARAMETERS42",
            "Task.PARAMETERS43",
            "Task.PARAMETERS44",
            "Task.PARAMETERS45",
            "Task.PARAMETERS46",
            "Task.PARAMETERS47",
            "Task.PARAMETERS48",
            "Task.PARAMETERS49",
            "Task.PARAMETERS50" };
    public final static String TASK_TYPE = "Task.TASK_TYPE";
    public final static String TASK_TITLE = "Task.TASK_TITLE";
    public final static String COMMENT = "Task.COMMENT";
    
    /**
     * Titles of tasks started through runTask and not yet finished, shared by all Task objects.
     */
    private static Vector<String> TASKS_RUNNING = new Vector<String>();
    /**
     * History of completed runs across all Task objects. The layout of each entry is set where it
     * is built.
     */
    private static Vector<Vector<String>> RECENT_TASKS_INFORMATION = new Vector<Vector<String>>();
    
    public final static String PRIORITY_KEY = "Task.PRIORITY_KEY";
    public final static String NORMAL_PRIORITY = "Task.NORMAL_PRIORITY";
    public final static String MIN_PRIORITY = "Task.MIN_PRIORITY";
    public final static String MAX_PRIORITY = "Task.MAX_PRIORITY";
    
    private static final String instanceKey = "Instance";
    private static final String consecutiveFailuresKey = "ConsecutiveFailures";

    private static final String propFileHeader = "SCHEDULER_SETTINGS";
    
    /**
     * Suffix added to a task title to form its wait-time key in the task settings file.
     */
    public static final String waitTimeKey = "_WAIT_TIME";
    
    private TaskStopper taskStopper;

    public Task()
    {
    }
    
    /**
     * Launches a stored task and returns its exit code. It returns 1000 when the type is not
     * supported in this program, and 112 when parameters cannot be read or a runtime error occurs
     * before the run.
     */
    public int launchTask(String taskPath, String taskType, String taskTitle)
    {
        try
        {
            // An unsupported type is logged to both logs and never reaches runTask.
            if (ValidTaskTypes.isValidTaskType(taskType) == false)
            {
                String err = Programs.getProgram() + Messages.getString("Task.notSupMsg") + Messages.getString(taskType);
                // For this one program the edition is included in the message.
                if(Programs.getProgram().equals("Automize")){
                	err = Programs.getProgram() + " " + Programs.getEdition() + Messages.getString("Task.notSupMsg") + Messages.getString(taskType);
                }
                Log.log(Log.out, err);
                Log.log(Log.act, err);
            	
            	return 1000;
            }
            
            //delete log file
            if(Log.isDelTaskLog())
            {
            	String name = Paths.TASKLOGS_FOLDER + File.separator + taskTitle;
            	File f = new File(name);
            	f.delete();
            }

            // A null result means the parameter file could not be read.
            String[] par = ReadData.getTaskParameters(taskPath);

            if (par != null)
            {
                // The path variables are best effort. A failure here is only debug-logged and the
                // task still runs.
                try
                {
			    	File taskFile = new File(taskPath);
			    	VariableUtilities.setDynamicVariable(taskTitle + "::TaskFilePath", taskFile.getAbsolutePath());
			    	// The parent is taken from the path as written. A bare file name has no
			    	// parent, and the exception that follows is caught above.
			    	File parent = new File(taskPath).getParentFile();
			    	VariableUtilities.setDynamicVariable(taskTitle + "::TaskParentFolderPath", parent.getAbsolutePath());
			    	VariableUtilities.setDynamicVariable(taskTitle + "::TaskParentFolderName", parent.getName());
			    }
			    catch(Exception e)
			    {
			    	Log.debug(e);
			    }

                // The exit code from runTask is passed through unchanged.
                return runTask(taskType, taskTitle, par);
            }
            else
            {
            	String msg = "Failed to read task parameters.  Task is not started: " + taskPath;
                Log.log(Log.act, msg);
                Log.log(Log.out, msg);
                return 112;
            }
        }
        catch (RuntimeException e)
        {
            Log.debug(e);
            Log.log(Log.act, "Error occurred while launching task : " + taskPath);
            Log.log(Log.out, "Error occurred while launching task : " + taskPath);
        }
        return 112;
    }
    
    /**
     * Runs one task of the given type on its own thread, waits up to the configured wait time, and
     * records run variables, statistics and history. Special codes: 0 when synchronization
     * declines the run, 999 on wait timeout, 888 on interrupt, 111 on runtime error. A type with
     * no matching branch runs nothing and ends with exit code 0.
     */
    private int runTask(String taskType, String taskTitle, String[] par)
    {
        int exitCode = 0;
        String syncInstance = null;
        try
        {
            // A title is added on every run. remove() drops only the first matching entry, so two
            // concurrent runs of one title leave one entry until the second finishes.
            TASKS_RUNNING.add(taskTitle);

            // The first parameter always carries the title the task was launched under, even when
            // the stored parameter file holds another or an empty title.
            if (par[0].equals("") || !(par[0].equals(taskTitle)))
            {
                par[0] = taskTitle;
            }
            
            DateFormat df = DateFormat.getDateTimeInstance();
        	
        	Date startTime = new Date(); 
        	
        	// Each launch reads the stored instance number and adds one. The result is published
        	// as a dynamic variable on the next line, which is what the next launch reads back.
        	String instance = getTaskInstance(taskTitle);
        	
        	VariableUtilities.setDynamicVariable(taskTitle + "::" + instanceKey, instance);
        	VariableUtilities.setDynamicVariable(taskTitle + "::LastRunStartTime", df.format(startTime));
        	// The runtime is reset to 0 at start, so a reader during the run does not see the
        	// previous run's duration.
        	VariableUtilities.setDynamicVariable(taskTitle + "::LastRunRunTime", Long.toString(0l));
        	VariableUtilities.setDynamicVariable(taskTitle + "::IsRunning", "true");
        	VariableUtilities.setDynamicVariable(taskType + "::LastTaskRun", taskTitle);
            VariableUtilities.setDynamicVariable("LastTaskTitleRun", taskTitle);
            VariableUtilities.setDynamicVariable("LastTaskTypeRun", taskType);
        
        	File taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
        	String header = Messages.getString(taskType) + " - " + taskTitle + Messages.getString("Task.staIns") + " = " + instance;
			// The start header is written before synchronization, so it also appears for runs that
			// synchronization then declines.
			log(header, taskLogFile);	

			// Another running instance can be given priority here. When synchronization declines
			// the run, the task is taken off the running list and 0 is returned, so a skipped run
			// is reported as a success with no end header, statistics or LastRun end variables.
			if (ScheduleSynchronizer.startSynchronize(taskTitle, taskType, instance, taskLogFile) == false)
            {
                TASKS_RUNNING.remove(taskTitle);
                VariableUtilities.setDynamicVariable(taskTitle + "::IsRunning", Boolean.toString(isTaskRunning(taskTitle)));
                VariableUtilities.setDynamicVariable("CurrentInstanceRunningTasks", Integer.toString(TASKS_RUNNING.size()));
                return 0;
            }
			syncInstance = instance;
			VariableUtilities.setDynamicVariable("CurrentInstanceRunningTasks", Integer.toString(TASKS_RUNNING.size()));
			
			VariableUtilities.setDynamicVariable(taskTitle + "::" + "LastRunInstance", instance);
			 
			// The scheduler-wide priority setting maps to a Thread priority. Any value other than
			// the min and max keys stays at normal.
			int priority = Thread.NORM_PRIORITY;
            if (getPriority().equals(MIN_PRIORITY))
            {
                priority = Thread.MIN_PRIORITY;
            }
            if (getPriority().equals(MAX_PRIORITY))
            {
                priority = Thread.MAX_PRIORITY;
            }
            int waitTime = getMaxWaitTime(taskTitle);
            // A new stopper is made for each run and replaces the previous one in this object.
            // Only the task types that take it in their constructor can be stopped through it.
            taskStopper = new TaskStopper(this, taskTitle, instance);
            
            //Run the task as an external process when configured to do so
          	if(RunTask.isTaskRunnerTask == false && RunTaskAsExternalProcess.shouldRunAsExternalProcess(taskTitle) == true)
          	{
          		RunTaskAsExternalProcess t = new RunTaskAsExternalProcess(par);
                t.setPriority(priority);
                t.start();
                // Thread.join(0) waits with no limit, so a wait time of 0 lets the task run to
                // completion. With a nonzero wait the join returns after that many milliseconds
                // even if the task thread is still running, and exitCode is read from an
                // unfinished task.
                t.join(waitTime);
                exitCode = t.getExitCode();
                t = null;
          	}
        	else if (taskType.equals("TaskTypes.ALARM"))
            {
                AlarmTask t = new AlarmTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.getExitCode();
                t = null;
            }
            else if (taskType.equals("TaskTypes.MESSAGE"))
            {
                MessageTask t = new MessageTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.ECHO"))
            {
                EchoTask t = new EchoTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.DELAY"))
            {
            	DelayTask t = new DelayTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.WAKE_UP"))
            {
                WakeupTask t = new WakeupTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.KEY_STROKES"))
            {
                KeyStrokeTask t = new KeyStrokeTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.PRINT"))
            {
                PrintTask t = new PrintTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.COMMAND"))
            {
                CommandTask t = new CommandTask(par, taskStopper);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.WINCOMMAND"))
            {
                WinCommandTask t = new WinCommandTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.WINPROCESS"))
            {
                WinProcessTask t = new WinProcessTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.DIRECTORY_CHANGE"))
            {
                DirChangeTask t = new DirChangeTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.MACLAUNCH"))
            {
                MacLaunchTask t = new MacLaunchTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.ACCESS"))
            {
                MSAccessTask t = new MSAccessTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.EXCEL"))
            {
                MSExcelTask t = new MSExcelTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.WORD"))
            {
                MSWordTask t = new MSWordTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.POWERPOINT"))
            {
                MSPowerpointTask t = new MSPowerpointTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.OPEN_DOCUMENTS"))
            {
                OpenDocumentTask t = new OpenDocumentTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.SHUTDOWN"))
            {
                ShutdownTask t = new ShutdownTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.MACRO"))
            {
                MacroTask t = new MacroTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.WEB"))
            {
                WebTask t = new WebTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.URL_MONITOR"))
            {
                UrlMonitorTask t = new UrlMonitorTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.EMAIL"))
            {
                EmailTask t = new EmailTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.EMAIL_BULK"))
            {
                EmailBulkTask t = new EmailBulkTask(par, taskStopper);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.EMAIL_CHECK"))
            {
                EmailCheckTask t = new EmailCheckTask(par, taskStopper);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.FTP"))
            {
                FtpTask t = new FtpTask(par, taskStopper);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.FTP_COMMAND"))
            {
                FtpCommandTask t = new FtpCommandTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.FTP_MONITOR"))
            {
                FtpMonitorTask t = new FtpMonitorTask(par);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.FTP-J"))
            {
            	FtpTask_jscape t = new FtpTask_jscape(par, taskStopper);
                t.setPriority(priority);
                t.start();
                t.join(waitTime);
                exitCode = t.exitCode;
                t = null;
            }
            else if (taskType.equals("TaskTypes.FTP_COMMAND-J"))
            {
            	FtpCommandTask_jscape t = new FtpCommandTask_jscape(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
            	exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.FTP_MONITOR-J"))
            {
            	FtpMonitorTask_jscape t = new FtpMonitorTask_jscape(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
            	exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.CHAIN"))
            {
            	ChainTask t = new ChainTask(par, taskStopper);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
            	exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.SCRIPT"))
            {
            	ScriptTask t = new ScriptTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
            	exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.VISUAL_SCRIPT") || taskType.equals("TaskTypes.TASK_SEQUENCE"))
            {
                VariableUtilities.setDynamicVariable("LastTaskSequenceRun", taskTitle);
            	TaskSequenceTask t = new TaskSequenceTask(par,taskStopper);
            	
        		t.setPriority(priority);
                t.start();
                t.join(waitTime);
            	exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.SYNCHRONIZE"))
            {
            	SynchronizeTask t = new SynchronizeTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.BACKUP"))
            {
            	BackupTask t = new BackupTask(par,taskStopper);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.COPY"))
            {
            	CopyTask t = new CopyTask(par,taskStopper);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.TEXT_SEARCH"))
            {
            	TextSearchTask t = new TextSearchTask(par,taskStopper);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.SET_KEY_VALUE"))
            {
            	SetKeyValueTask t = new SetKeyValueTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.GET_KEY_VALUE"))
            {
            	GetKeyValueTask t = new GetKeyValueTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.ZIP"))
            {
            	ZipTask t = new ZipTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.UNZIP"))
            {
            	UnzipTask t = new UnzipTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.ENCRYPT"))
            {
            	EncryptTask t = new EncryptTask(par,taskStopper);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.DECRYPT"))
            {
            	DecryptTask t = new DecryptTask(par,taskStopper);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.PING"))
            {
            	PingTask t = new PingTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.TELNET"))
            {
            	TelnetTask t = new TelnetTask(par, taskStopper);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.TELNET_ADVANCED"))
            {
            	TelnetAdvTask t = new TelnetAdvTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.REMOTE_TASK"))
            {
            	RemoteTask t = new RemoteTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.DELETE_FILE"))
            {
            	DeleteTask t = new DeleteTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.DIRECTORY_MONITOR"))
            {
            	DirMonitorTask t = new DirMonitorTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.SUBDIRECTORY_MONITOR"))
            {
            	SubdirMonitorTask t = new SubdirMonitorTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.FILE_MONITOR"))
            {
            	FileMonitorTask t = new FileMonitorTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.DIRECTORY_LOOP"))
            {
            	DirectoryLoopTask t = new DirectoryLoopTask(par,taskStopper);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.SUBDIRECTORY_LOOP"))
            {
            	SubdirLoopTask t = new SubdirLoopTask(par,taskStopper);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.LOG_MONITOR"))
            {
            	LogMonitorTask t = new LogMonitorTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.VARIABLES"))
            {
            	VariablesTask t = new VariablesTask(par);
            	// Variable tasks always run at maximum thread priority, whatever the scheduler
            	// priority setting.
            	t.setPriority(Thread.MAX_PRIORITY);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.VARIABLES_OUTPUT"))
            {
            	VariablesOutputTask t = new VariablesOutputTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.VARIABLES_MANIPULATE"))
            {
            	VariablesManipulateTask t = new VariablesManipulateTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.VARIABLES_EXTRACT"))
            {
            	VariablesExtractTask t = new VariablesExtractTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.VARIABLES_MATH"))
            {
            	VariablesMathTask t = new VariablesMathTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.VARIABLES_DATE"))
            {
            	VariablesDateTask t = new VariablesDateTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.VARIABLES_STRING"))
            {
            	VariablesStringTask t = new VariablesStringTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.VARIABLES_SET"))
            {
            	VariableSetTask t = new VariableSetTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.SET_TASK_PARAMETER"))
            {
            	ParameterSetTask t = new ParameterSetTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.SCHEDULE"))
            {
            	SchedTask t = new SchedTask(par,taskStopper);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.DATABASE_SELECT"))
            {
            	DBSelectTask t = new DBSelectTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.DATABASE_STORED_PROCEDURE"))
            {
            	DBStoredProcedureTask t = new DBStoredProcedureTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.RESTART"))
            {
            	MaintananceTask t = new MaintananceTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.ARCHIVE_LOGS"))
            {
            	ArchiveLogsTask t = new ArchiveLogsTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.getExitCode();
            	t = null;
            }
            else if (taskType.equals("TaskTypes.AUTO_BACKUP"))
            {
            	AutoBackupTask t = new AutoBackupTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.EMAIL_LOGS"))
            {
            	EmailLogsTask t = new EmailLogsTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.SSH2"))
            {
            	SSH2Task t = new SSH2Task(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.SFTP"))
            {
            	SFtpTask t = new SFtpTask(par,taskStopper);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.getExitCode();
            	t = null;
            }
            else if (taskType.equals("TaskTypes.SFTP_MONITOR"))
            {
            	SFtpMonitorTask t = new SFtpMonitorTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.SFTP_SYNCHRONIZE"))
            {
            	SFtpSynchronizeTask t = new SFtpSynchronizeTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.SSH2-J"))
            {
            	SSH2Task_jscape t = new SSH2Task_jscape(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.SFTP-J"))
            {
            	SFtpTask_jscape t = new SFtpTask_jscape(par, taskStopper);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.getExitCode();
            	t = null;
            }
            else if (taskType.equals("TaskTypes.SFTP_MONITOR-J"))
            {
            	SFtpMonitorTask_jscape t = new SFtpMonitorTask_jscape(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.SFTP_SYNCHRONIZE-J"))
            {
            	SFtpSynchronizeTask_jscape t = new SFtpSynchronizeTask_jscape(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.TASK_ACCOUNT"))
            {
            	TaskAccountTask t = new TaskAccountTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.LOGIC_IF"))
            {
            	LogicIfTask t = new LogicIfTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.LOGIC_IF_AND_OR"))
            {
            	LogicIfAndOrTask t = new LogicIfAndOrTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.LOGIC_WHILE"))
            {
            	LogicWhileTask t = new LogicWhileTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.LOGIC_FOR"))
            {
            	LogicForTask t = new LogicForTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.FILE_DIRECTORY_PROPERTIES"))
            {
            	FileDirPropertiesTask t = new FileDirPropertiesTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.DIRECTORY_LISTING"))
            {
            	DirectoryListingTask t = new DirectoryListingTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.DIRECTORY_MAKE"))
            {
            	MakeDirectoryTask t = new MakeDirectoryTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS"))
            {
            	FileDirSetPermissionsTask t = new FileDirSetPermissionsTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP"))
            {
            	FileDirSetTimestampTask t = new FileDirSetTimestampTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.CSV_LOOP"))
            {
            	CSVLoopTask t = new CSVLoopTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.CSV_READ"))
            {
            	CSVReadTask t = new CSVReadTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.CSV_WRITE"))
            {
            	CSVWriteTask t = new CSVWriteTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.ARRAY_LOOP"))
            {
            	ArrayLoopTask t = new ArrayLoopTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.ARRAY_READ"))
            {
            	ArrayReadTask t = new ArrayReadTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.ARRAY_TO_FILENAMES"))
            {
            	ArrayToFilenamesTask t = new ArrayToFilenamesTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.FILENAMES_TO_ARRAY"))
            {
            	FilenamesToArrayTask t = new FilenamesToArrayTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.XML_VALIDATE"))
            {
            	XmlValidateTask t = new XmlValidateTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.XML_LOOP"))
            {
            	XmlLoopTask t = new XmlLoopTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.XML_MONITOR"))
            {
            	XmlMonitorTask t = new XmlMonitorTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.XSL_TRANSFORM"))
            {
            	XslTransformTask t = new XslTransformTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.XML_XPATH"))
            {
            	XmlXPathTask t = new XmlXPathTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.XML_XPATH_LOOP"))
            {
            	XmlXPathLoopTask t = new XmlXPathLoopTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.ZIP_ENCRYPT"))
            {
            	ZipEncryptTask t = new ZipEncryptTask(par,taskStopper);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.ZIP_DECRYPT"))
            {
            	ZipDecryptTask t = new ZipDecryptTask(par,taskStopper);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.JSON_LOOP"))
            {
            	JsonLoopTask t = new JsonLoopTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.JSON_MONITOR"))
            {
            	JsonMonitorTask t = new JsonMonitorTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.JSON_ARRAY_CHANGE"))
            {
            	JsonArrayChangeTask t = new JsonArrayChangeTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.JSON_OBJECT_CHANGE"))
            {
            	JsonObjectChangeTask t = new JsonObjectChangeTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.JSON_FIELD_CHANGE"))
            {
            	JsonFieldChangeTask t = new JsonFieldChangeTask(par);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }
            else if (taskType.equals("TaskTypes.WEB_ROBOT"))
            {
            	WebRobotTask t = new WebRobotTask(par, taskStopper);
            	t.setPriority(priority);
            	t.start();
            	t.join(waitTime);
        		exitCode = t.exitCode;
            	t = null;
            }

			// The end time is taken after join returns, so on a wait timeout it marks the timeout
			// rather than task completion.
			Date endTime = new Date();

			// Math.abs keeps the runtime non-negative if the system clock is set back while the
			// task runs.
			long runTime = Math.abs(endTime.getTime() - startTime.getTime());
			
			// A wait time of 0 means no limit and never produces 999. Otherwise, reaching the
			// limit replaces whatever exit code the task reported. For example, waitTime 30000 and
			// runTime 30012 gives exit code 999.
			if(runTime >= waitTime && waitTime != 0)
	        {
	        	log(Messages.getString(taskType) + " - " + taskTitle + " - " + "Task runtime detected as greater than set wait time. Setting exit code = 999", taskLogFile);
	    		exitCode = 999;
	        }

			VariableUtilities.setDynamicVariable(taskTitle + "::LastRunEndTime", df.format(endTime));
        	VariableUtilities.setDynamicVariable(taskTitle + "::LastRunRunTime", Long.toString(runTime));
        	VariableUtilities.setDynamicVariable(taskTitle + "::IsRunning", "false");
        	VariableUtilities.setDynamicVariable(taskTitle + "::ExitCode", Integer.toString(exitCode));
            VariableUtilities.setDynamicVariable("LastExitCode", Integer.toString(exitCode));
        	VariableUtilities.setDynamicVariable(taskType + "::LastTaskRunCompleted", taskTitle);
            VariableUtilities.setDynamicVariable("LastTaskTitleRunCompleted", taskTitle);
            VariableUtilities.setDynamicVariable("LastTaskTypeRunCompleted", taskType);
            
            // The failure count is raised only for positive exit codes. Zero and negative codes
            // leave the stored count unchanged, and nothing in this method resets it.
            if(exitCode > 0)
            {
            	VariableUtilities.setDynamicVariable(taskTitle + "::" + consecutiveFailuresKey, getTaskConsecutiveFailures(taskTitle));
            }
        	
            // Counters are kept per display name of the type and per title, each incremented by
            // one per completed run.
            Statistics.addValue("TaskTypeRuns_" + Messages.getString(taskType), 1);
            Statistics.addValue("TaskTitleRuns_" + taskTitle, 1);
            
            header = Messages.getString(taskType) + " - " + taskTitle + Messages.getString("Task.endIns") + " = " + instance + " , " + Messages.getString("Task.exiCodMsg") + " = " + Integer.toString(exitCode) + Messages.getString("Task.runTimMsg") + " = " + Long.toString(runTime);
			log(header, taskLogFile);	
            
			// The end header also goes to the summary log, unlike the start header.
			Log.log(Log.sum, header);

            TASKS_RUNNING.remove(taskTitle);
            // Entry layout, by index: 0 title, 1 instance, 2 exit code, 3 start time, 4 end time,
            // 5 runtime in ms. Readers of getRecentTasksInformation depend on this order.
            Vector<String> CURRENT_TASK_INFORMATION = new Vector<String>();
            CURRENT_TASK_INFORMATION.add(taskTitle);
            CURRENT_TASK_INFORMATION.add(instance);
            CURRENT_TASK_INFORMATION.add(Integer.toString(exitCode));
            CURRENT_TASK_INFORMATION.add(df.format(startTime));
            CURRENT_TASK_INFORMATION.add(df.format(endTime));
            CURRENT_TASK_INFORMATION.add(Long.toString(runTime));
            RECENT_TASKS_INFORMATION.add(CURRENT_TASK_INFORMATION);
            // The history holds at most 500 runs. Adding the 501st drops the oldest at index 0.
            if (RECENT_TASKS_INFORMATION.size() > 500)
            {
                RECENT_TASKS_INFORMATION.remove(0);
            }
            // The running count is republished after removal so it matches TASKS_RUNNING.
            VariableUtilities.setDynamicVariable("CurrentInstanceRunningTasks", Integer.toString(TASKS_RUNNING.size()));
			// The synchronizer is released here, or in the catch blocks when the run ends early.
			ScheduleSynchronizer.endSynchronize(taskTitle, instance);
            return exitCode;
        }
        catch (InterruptedException  e)
        {
            TASKS_RUNNING.remove(taskTitle);
            VariableUtilities.setDynamicVariable(taskTitle + "::IsRunning", "false");
            Log.log(Log.debug, e.getLocalizedMessage());
            Log.log(Log.out, "Task was interrupted: " + taskTitle);
            Log.log(Log.act, "Task was interrupted: " + taskTitle);
            if (syncInstance != null)
            {
                ScheduleSynchronizer.endSynchronize(taskTitle, syncInstance);
            }
            return 888;
        }
        catch (RuntimeException e)
        {
            TASKS_RUNNING.remove(taskTitle);
            VariableUtilities.setDynamicVariable(taskTitle + "::IsRunning", "false");
            Log.log(Log.debug, e.getLocalizedMessage());
            Log.log(Log.out, "Error occurred while launching task: " + taskTitle);
            Log.log(Log.act, "Error occurred while launching task: " + taskTitle);
            if (syncInstance != null)
            {
                ScheduleSynchronizer.endSynchronize(taskTitle, syncInstance);
            }
        }
        return 111;
    }
    
    /**
     * Returns the per-task wait limit in milliseconds. The stored value is in seconds under the
     * key title + "_WAIT_TIME". Missing keys, unreadable files and non-integer values all give 0,
     * meaning no limit.
     */
    private int getMaxWaitTime(String taskTitle)
    {
    	try
    	{
    		Properties props = UtilityMethods.loadProperties(Paths.TASK_SETTINGS_FILEPATH, null);
            // An absent settings file is created empty so later reads find it. This run gets no
            // limit.
            if(props == null)
            {
            	File f = new File(Paths.TASK_SETTINGS_FILEPATH);
            	if(f.exists() == false)
            	{
            		f.createNewFile();
            	}
            	return 0;
            }
            
            String key = taskTitle + waitTimeKey;
            String value = props.getProperty(key,"0");
            // For example, a stored "45" gives 45000 ms. Values above about 2147483 seconds
            // overflow int.
            int millis = Integer.parseInt(value) * 1000; //convert seconds to milliseconds
            return(millis);
    	}
    	catch(Exception e)
    	{
    		Log.debug(e);
    	}
    	return 0;
    }
    
    /**
     * Writes one message to the activity log, the output log and this task's own log file.
     */
    void log(String message, File taskLogFile)
    {
		Log.log(Log.act, message);
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);    	
    }
    
    /**
     * Returns the stored instance number plus one, as text. A missing, empty or non-integer stored
     * value, or a failed read, gives "1". For example, stored "7" gives "8".
     */
    synchronized
    String getTaskInstance(String taskTitle)
    {
    	try
    	{
        	String variableFile = Paths.VARIABLES_FOLDER + File.separator + taskTitle;
            Properties props = UtilityMethods.loadProperties(variableFile);

    		String instance = props.getProperty(taskTitle + "::" + instanceKey);
    		
    		try
    		{
    			int inst = Integer.parseInt(instance);
    			inst++;
    			instance = Integer.toString(inst);
    			return instance;
    		}
    		catch(Exception e)
    		{
    			//ignore
    		}
    		return "1";
    			
    	}
    	catch(Exception e)
    	{
    		Log.debug(e);
    	}
    	return "1";
    }
    
    /**
     * Returns the stored consecutive-failure count plus one, as text. A missing key counts as 0,
     * so the first failure gives "1". A non-integer value or a failed read also gives "1".
     */
    synchronized
    String getTaskConsecutiveFailures(String taskTitle)
    {
    	try
    	{
        	String variableFile = Paths.VARIABLES_FOLDER + File.separator + taskTitle;
            Properties props = UtilityMethods.loadProperties(variableFile);

    		String fails = props.getProperty(taskTitle + "::" + consecutiveFailuresKey, "0");
    		
    		try
    		{
    			int ifails = Integer.parseInt(fails);
    			ifails++;
    			fails = Integer.toString(ifails);
    			return fails;
    		}
    		catch(Exception e)
    		{
    			//ignore
    		}
    		return "1";
    			
    	}
    	catch(Exception e)
    	{
    		Log.debug(e);
    	}
    	return "1";
    }
    
    /**
     * Reads the scheduler priority key on each call. Absent means normal priority.
     */
    public static String getPriority()
    {
        Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
        
        return props.getProperty(PRIORITY_KEY, NORMAL_PRIORITY);
    }
    
    /**
     * Loads, updates and saves the whole settings file, keeping the other keys in it.
     */
    public static void setPriority(String priority)
    {
        Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
        
        props.put(PRIORITY_KEY, priority);
        UtilityMethods.saveProperties(props, Paths.SCHEDULER_SETTINGS_FILEPATH, propFileHeader);
    }

    /**
     * Exact, case-sensitive title match against the live running list.
     */
    public static boolean isTaskRunning(String taskTitle)
    {
        for (int i = 0; i < TASKS_RUNNING.size(); i++)
        {
            String title = TASKS_RUNNING.get(i);
            if (title.equals(taskTitle))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * This returns the shared live list, not a copy. Callers see concurrent changes and can alter
     * the list runTask relies on.
     */
    public static Vector<String> getTasksRunning()
    {
        return TASKS_RUNNING;
    }
    
    /**
     * This returns the shared live history, capped at 500 entries with the oldest first.
     */
    public static Vector<Vector<String>> getRecentTasksInformation()
    {
        return RECENT_TASKS_INFORMATION;
    }

	public TaskStopper getTaskStopper() {
		return taskStopper;
	}

	public void setTaskStopper(TaskStopper taskStopper) {
		this.taskStopper = taskStopper;
	}
}
