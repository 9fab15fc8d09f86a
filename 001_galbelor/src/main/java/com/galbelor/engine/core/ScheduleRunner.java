package com.galbelor.engine.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.email.EmailNotifyCode;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Registration;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.TimerTask;

/**
 * This class is a TimerTask which runs the scheduled task.  During its run
 * method it checks for a multiple trigger, i.e. another run of the same
 * schedule within a short period of time from a previous run, waits until
 * the scheduled execution time, recreates the schedule and then launches
 * the task.
 */
public class ScheduleRunner extends TimerTask 
{
	/**
	 * This key is used to set and get the MULTI_TRIGGER_CHECK property
	 * in the scheduler settings file.
	 * <p>
	 * When this key is set to true then a multiple trigger is checked for.
	 * <p>
	 * When this key is set to false then a multiple trigger is not checked for.
	 */
	private static final String MULTI_TRIGGER_CHECK_KEY = "MULTI_TRIGGER_CHECK";
	/**
	 * This key is used to set and get the MULTI_TRIGGER_CHECK_EXTERNAL_PROCESSES_KEY property
	 * in the scheduler settings file.
	 * <p>
	 * When this key is set to true then a multiple trigger from another program is checked for.
	 * <p>
	 * When this key is set to false then a multiple trigger from another program is not checked for.
	 */
	private static final String MULTI_TRIGGER_CHECK_EXTERNAL_PROCESSES_KEY = "MULTI_TRIGGER_CHECK_EXTERNAL_PROCESSES";	
	/**
	 * This key is used to set and get the time to sleep before recreating
	 * the schedule.
	 */
	private static final String SCHEDULER_SLEEP_TIME_KEY = "SCHEDULER_SLEEP_TIME";
	/**
	 *	This variable is used to check whether or not multiple triggers
	 *	exits.  This is indented to switch on or off the functionality.
	 */
	private static boolean multiTriggerCheck;
	/**
	 *	This variable is used to check whether or not multiple triggers from
	 *	external processes exits.  This is indended to switch on or off the functionality.
	 *	<p>
	 *	There is a performance hit when this multi trigger and checking external processes
	 *	for their schedules.
	 */
	private static boolean multiTriggerExternalProcessesCheck;
	/**
	 * 	This variable is the amount of time to sleep between deleting and recreating the
	 *	schedule.
	 *	<p>
	 *	The units are milliseconds.
	 */	
	private static int schedulerSleepTime = 100;
	/**
	 * This map is used to keep track of the previous runs in order to be able
	 * to check for multiple triggers.
	 */
	private static HashMap previousRun = new HashMap();
	/**
	 * This string is used as the header of the scheduler settings file.
	 */
	private static String propFileHeader = "SCHEDULER_SETTINGS";	
	//counts the runners created while schedule debugging is on
	private static int instance = 0;
	//setting debugging
	private static boolean debug;

	/*
	 * The schedule instance for this schedule runner
	 */
	Schedule schedule;
	/*
	 * The task log file
	 */
	File taskLogFile;
	/**
	 * The exit code of the task
	 */
	public int exitCode;

//*****************************************************************************	
	/**
	 * @param schedule The schedule instance which contains all initalizatize
	 * data for this scheduler runner
	 */
	public ScheduleRunner(Schedule schedule) 
	{
		this.schedule = schedule;
		
		if (Log.isSchedDebug())
		{
			// instance counts only the runners created while schedule debugging is on. It is used
			// only to label debug messages.
			debug = true;
			instance++;
			Log.log(Log.debug, "ScheduleRunner.Constructor: Instance = "+
					Integer.toString(instance));			
		}		
		
	}
//*****************************************************************************	
	/**
	 * Used Run command and Launch task to run the scheduled task.
	 */
	public void run() 
	{
		String 
			schdPath,
			taskTitle,
			scheduleTitle,
			taskType;
		Properties
			props;		
		schdPath = schedule.getSchdPath();
		props = schedule.getProps();
		try
		{
			Registration reg = new Registration();
			// When the run permit is refused, the schedule is cancelled and not recreated. Later
			// runs stop until it is created again.
			if(!reg.runPermit())
			{
				Log.log(Log.out,Messages.getString("RunTask.triPerExpMsg"));
				Schedule.cancelSchedule(schedule);
				return;
			}
			exitCode = 0;
			// taskTitle also names the task log file, so every message for this run goes to
			// TASKLOGS_FOLDER/taskTitle.
			taskTitle = props.getProperty("Task.TASK_TITLE");
			scheduleTitle = (new File(schdPath)).getName();
			taskType = props.getProperty("Task.TASK_TYPE");
			taskLogFile = 
				new File(Paths.TASKLOGS_FOLDER+File.separator+ taskTitle);
			// Boolean(String) is true only for "true", ignoring case. A missing or different RUN
			// value therefore suspends the schedule.
			Boolean runtsk = new Boolean(props.getProperty("Schedule.RUN"));
			if (runtsk.equals(Boolean.FALSE))
			{
				// The suspended status is published as the next scheduled run before the schedule
				// is cancelled.
				VariableUtilities.setDynamicVariable(scheduleTitle +
					"::NextScheduledRun", Messages.getString("Schedule.suspended"));
				Schedule.cancelSchedule(schedule);
				return;
			}
			String period = props.getProperty("Schedule.PERIOD");
			// Schedules whose PERIOD is "0" never go through either multiple trigger check. When
			// both checks are switched off, PERIOD is never read here. When a check is on and
			// PERIOD is missing, the resulting exception is handled in the catch block, which
			// recreates the schedule.
			if ( isMultiTriggerCheck() && !period.equals("0") && isMultipleTrigger(schdPath) )
			{
				Log.log(Log.debug, "Multiple Trigger detected:" +
					schdPath);
				// A duplicate firing is dropped without launching the task. The schedule is still
				// cancelled and recreated so that its next occurrence stays on the timer.
				// previousRun is left unchanged, so the 30 second window keeps counting from the
				// run that was accepted.
				Thread.sleep(schedulerSleepTime);
				Schedule.cancelSchedule(schedule);
				Schedule.createSchedule(schdPath);
				return;	
			}
			if ( isMultiTriggerExternalProcessesCheck() && !period.equals("0") && isMultipleTriggerExternalProcesses(schdPath) )
			{
				Log.log(Log.debug, "Multiple Trigger external process detected:" +
					schdPath);
				Thread.sleep(schedulerSleepTime);
				Schedule.cancelSchedule(schedule);
				Schedule.createSchedule(schdPath);
				return;
			}
			long scheduleTime = scheduledExecutionTime();
			Date scheduleRun = new Date(scheduleTime);
			long currentTime = System.currentTimeMillis();
			Date current = new Date();	
			if (currentTime < scheduleTime) 
			{
				if(Math.abs(currentTime-scheduleTime) > 1000)
				{
					String msg =
						Messages.getString("Schedule.tasMsg") + " = " +
							taskTitle +
								Messages.getString("Schedule.oneSecMsg") + Paths.line +
							Messages.getString("Schedule.schMsg") + " = " +
							Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(scheduleRun) + 
								Paths.line + 
							Messages.getString("Schedule.curMsg") + " = " +
							Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(current) + 
								Paths.line + 
							Messages.getString("Schedule.schMsMsg") + " = " +
							Long.toString(scheduleTime) + Paths.line + 
							Messages.getString("Schedule.curMsMsg") + " = " + 
							(Long.toString(currentTime));				
					if (Log.isSchedDebug())
					{
						Log.log(Log.debug, msg);
					}					 
				}			
				// The timer can fire before the scheduled time. The thread waits out the gap, for
				// example 1500 ms when it fires at 11:59:58.500 for a run due at 12:00:00.
				Thread.sleep(Math.abs(currentTime-scheduleTime));			 	
				currentTime = System.currentTimeMillis();
				current = new Date();
			}
			// Timing that is still more than 1 s off after the wait is only reported, and only in
			// schedule debug mode. The task runs anyway.
			if(Math.abs(currentTime-scheduleTime) > 1000)
			{
				String msg =
					Messages.getString("Schedule.tasMsg") + " = " +
						taskTitle +
							Messages.getString("Schedule.morOneSecMsg") + Paths.line +
						Messages.getString("Schedule.schMsg") + " = " +
						Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(scheduleRun) + 
							Paths.line + 
						Messages.getString("Schedule.curMsg") + " = " +
						Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(current) + 
							Paths.line + 
						Messages.getString("Schedule.schMsMsg") + " = " +
						Long.toString(scheduleTime) + Paths.line + 
						Messages.getString("Schedule.curMsMsg") + " = " + 
						(Long.toString(currentTime));				
				if (Log.isSchedDebug())
				{
					Log.log(Log.debug, msg);
				}				
			}
			String taskFilepath =
					ReadData.getTaskFilepath(taskTitle);
			// When the task file cannot be found, the schedule is cancelled for good and no
			// recreation follows.
			if ((taskFilepath == null) || (taskFilepath.equals("")))
			{
				String message = 
					Messages.getString(taskType) +
					" - " + 
					taskTitle +
					Messages.getString("Schedule.notExiMsg");
				Log.log(taskLogFile, message);
				Log.log(Log.out,message);
				Log.log(Log.act,message);
				Log.log(Log.debug,message);				
				Schedule.cancelSchedule(schedule);
				return;
			}
			else
			{
				String 
					executionMessage = 
						Messages.getString(taskType) + " - " +
						taskTitle + " - " + 
						Messages.getString("Schedule.SCHEDULE_TITLE") + " = " + 
						scheduleTitle + " , " +
						Messages.getString("Schedule.schExeTimMsg") + " = "+ 
						Schedule.GUI_DISPLAY_DATE_FORMAT.format(scheduleRun);
				Log.log(Log.act, executionMessage);
				Log.log(Log.out, executionMessage );
				Log.log(taskLogFile, executionMessage );
				// The schedule is recreated before the task is launched. The next occurrence is
				// therefore queued even when launchTask takes a long time or throws. The sleep is
				// the value last loaded by getSchedulerSleepTime or setSchedulerSleepTime, with a
				// default of 100 ms.
				Thread.sleep(schedulerSleepTime);
				Schedule.cancelSchedule(schedule);
				Schedule.createSchedule(schdPath);
				// The run time is stamped after rescheduling and before launch, even when the
				// multiple trigger check is off. The next firing within 30 s is then treated as a
				// duplicate.
				previousRun.put(schdPath,new Date());
			}
			VariableUtilities.setDynamicVariable(scheduleTitle +	"::LastScheduledRun", Schedule.GUI_DISPLAY_DATE_FORMAT.format(new Date()));
			exitCode = Task.launchTask(taskFilepath, taskType, taskTitle);		
			// The exit code is published before notification, so variables show the result even if
			// the email step fails.
			VariableUtilities.setDynamicVariable(scheduleTitle +	"::LastScheduledRunExitCode", Integer.toString(exitCode));
			// Registration is created again after the task has run, so the expiry warning reflects
			// state at that moment.
			reg = new Registration();
			if(reg.expireWarning())
			{
				String expDate = Schedule.GUI_DISPLAY_DATE_FORMAT.format(
								Registration.getExpireDate());
				String warning = 
					Messages.getString("RunTask.remTriExpMsg") +
					expDate;
				Log.log(Log.out, warning);
			}		
			EmailNotifyCode.emailNotify(taskType, taskTitle, exitCode);		
		}
		catch(Exception e)
		{
			// Any failure recreates the schedule, so one bad run does not stop later ones.
			// schdPath is assigned before the try block so that it can be used here.
			Schedule.cancelSchedule(schedule);
			Schedule.createSchedule(schdPath);						
			Log.debug(e);
			Log.log(Log.out, e.getLocalizedMessage());
			Log.log(taskLogFile, e.getLocalizedMessage());
		}
	}
/**
 * This method will check whether or not a multiple trigger is occurring.  If it is
 * not, the current time is recorded as the previous run of the schedule.
 * 
 * @return True if this is a multipletrigger i.e. the same schedule has run
 * within the past 30 seconds.
 */	
	private synchronized boolean isMultipleTrigger(String schdPath)
	{
		boolean isMultiple = false; 
		try
		{
			long currentTime = System.currentTimeMillis();
			Date current = new Date();
			// previousRun is static and shared by every runner. Keys are the full schedule paths.
			Object obj = previousRun.get(schdPath);
			if(obj != null)
			{
				Date dt = (Date)obj;
				if (debug)
				{
					String msg =
						"ScheduleRunner.isMultipleTrigger: Instance = " + Integer.toString(instance) +
						" - schedulePath = " + schdPath +
						" - previous run time = " + dt.toString();
					com.galbelor.engine.utils.Log.log(Log.debug, msg);
				}				
				long previousTime = dt.getTime();
				// Runs of the same path less than 30000 ms apart are multiple. For example, a
				// previous run at 10:00:00 and a current one at 10:00:20 give 20000, so the run is
				// skipped. The absolute value also catches a clock set backwards.
				if(Math.abs(currentTime-previousTime) < 30000)
				{
					if (debug)
					{
						String msg=
							"ScheduleRunner.isMultipleTrigger: Instance = " + Integer.toString(instance) +
							 " - " +
							 Messages.getString("Schedule.thiSecMsg") +
							 " = " +
							 schdPath;
						com.galbelor.engine.utils.Log.log(Log.debug, msg);
					}					
					isMultiple = true; 
				}
				else
				{
					// The stored time moves only for an accepted run. A burst of duplicates cannot
					// keep extending the window.
					previousRun.put(schdPath, current);
					if (debug)
					{
						String msg=
							"ScheduleRunner.isMultipleTrigger: Instance = " + Integer.toString(instance) +
							 " - " +
							 "Added entry to previous run map: " +
							 schdPath +
							 " - time = " + current.toString();
						com.galbelor.engine.utils.Log.log(Log.debug, msg);
					}					
				}				
			}			
			else
			{
				previousRun.put(schdPath,current);
				if (debug)
				{
					String msg=
						"ScheduleRunner.isMultipleTrigger: Instance = " + Integer.toString(instance) +
						 " - " +
						 "Added entry to previous run map: " +
						 schdPath +
						 " - time = " + current.toString();
					com.galbelor.engine.utils.Log.log(Log.debug, msg);
				}				
			}
			if (debug)
			{
				Log.log(Log.debug,
					"ScheduleRunner.isMultipleTrigger: Instance = " + Integer.toString(instance) +
					 " - " +
					 "previousRun Hashmap = " +
					 previousRun.toString());				
			}	
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
		return isMultiple;		
	}
	
//*****************************************************************************	
	/**
	 * Checks for a multiple trigger using a properties file in the variables
	 * folder, so that runs of the same schedule from other processes are seen.
	 * A random delay of up to 5 seconds is taken first.
	 */
	private synchronized boolean isMultipleTriggerExternalProcesses(String schdPath)
	{
		boolean isMultiple = false; 
		DateFormat df;
		// The same LONG, LONG, US format must be used for both writing and parsing the stored
		// time. A value that does not parse throws, and the method returns false without rewriting
		// the file.
		df = DateFormat.getDateTimeInstance(DateFormat.LONG,
				DateFormat.LONG, Locale.US);
		try
		{
			// A random wait of 0 to 5000 ms spreads out processes that fire at the same instant.
			// Each one then reads and writes the shared file at a different moment.
			long delay = Math.round(5000 * Math.random());
			Thread.sleep(delay);
			String name = (new File(schdPath)).getName();
			String path = 
				Paths.VARIABLES_FOLDER + 
				File.separator +
				name +
				"_prevRunExtProc";
			// The key holds the full path. Schedules in different folders that share a file name,
			// and so share one file, still keep separate entries.
			String prevRunProp = name +
				"::prevRunExtProc::" +
				schdPath;
			Properties prop = new Properties();
			File propFile = new File(path);
			if (!propFile.exists())
			{
				// A new file is empty and loads as empty properties, which means no previous run.
				propFile.createNewFile();
			}
			FileInputStream fis = new FileInputStream(propFile);
			prop.load(fis);
			fis.close();
			Date current = new Date();			
			long currentTime = System.currentTimeMillis();
			String obj = prop.getProperty(prevRunProp);
			if(obj != null)
			{
				Date dt = df.parse(obj);
				if (debug)
				{
					String msg =
						"ScheduleRunner.isMultipleTriggerExternalProcesses: Instance = " + Integer.toString(instance) +
						" - schedulePath = " + schdPath +
						" - previous run time = " + dt.toString();
					com.galbelor.engine.utils.Log.log(Log.debug, msg);
				}				
				long previousTime = dt.getTime();
				if(Math.abs(currentTime-previousTime) < 30000)
				{
					if (debug)
					{
						String msg=
							"ScheduleRunner.isMultipleTriggerExternalProcesses: Instance = " + Integer.toString(instance) +
							 " - " +
							 Messages.getString("Schedule.thiSecMsg") +
							 " = " +
							 schdPath;
						com.galbelor.engine.utils.Log.log(Log.debug, msg);
					}					
					isMultiple = true; 
				}
				else
				{
					prop.put(prevRunProp, df.format(current));
					if (debug)
					{
						String msg=
							"ScheduleRunner.isMultipleTriggerExternalProcesses: Instance = " + Integer.toString(instance) +
							 " - " +
							 "Added entry to previous run map: " +
							 prevRunProp +
							 " - time = " + current.toString();
						com.galbelor.engine.utils.Log.log(Log.debug, msg);
					}		
				}				
			}			
			else
			{
				prop.put(prevRunProp,df.format(current));
				if (debug)
				{
					String msg=
						"ScheduleRunner.isMultipleTriggerExternalProcesses: Instance = " + Integer.toString(instance) +
						 " - " +
						 "Added entry to previous run map: " +
						 prevRunProp +
						 " - time = " + current.toString();
					com.galbelor.engine.utils.Log.log(Log.debug, msg);
				}				
			}
			if (debug)
			{
				Log.log(Log.debug,
					"ScheduleRunner.isMultipleTriggerExternalProcesses: Instance = " + Integer.toString(instance) +
					 " - " +
					 "previousRun properties = " +
					 prop.toString());				
			}
			// The file is rewritten on every check, including when a multiple is found. In that
			// case the stored time is unchanged.
			FileOutputStream fos = new FileOutputStream(propFile);
			prop.store(fos,"PREVIOUS_RUNS");
			fos.close();			
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
		return isMultiple;		
	}

//*****************************************************************************
	
	/*
	 * Reads from the scheduler settings file whether the multiple trigger
	 * check is switched on.  Defaults to true.
	 * @return boolean multiTriggerCheck
	 */
	public static boolean isMultiTriggerCheck()
	{	
		Properties props = 
			UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		multiTriggerCheck = 
			new Boolean(props.getProperty(MULTI_TRIGGER_CHECK_KEY, "true")).booleanValue();
		return multiTriggerCheck;
	}
//*****************************************************************************
			
	/**If set then this will either put in or change multiTriggerCheck property 
	 * in the scheduler settings file
	 *  
	 *  
	 * @param multiTriggerCheck a boolean that conatins the value to be
	 * set.
	 */
	public static void setMultiTriggerCheck(boolean multiTriggerCheck)
	{
		ScheduleRunner.multiTriggerCheck = multiTriggerCheck;
		Properties props =
			UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		props.put(MULTI_TRIGGER_CHECK_KEY,
				new Boolean(multiTriggerCheck).toString());
		UtilityMethods.saveProperties(props,
				Paths.SCHEDULER_SETTINGS_FILEPATH,
						propFileHeader);
	}
//*****************************************************************************
	
	/*
	 * Reads from the scheduler settings file whether the check for multiple
	 * triggers from other processes is switched on.  Defaults to false.
	 *<p> 
	 * That check is slower than the one enabled by isMultiTriggerCheck().
	 * 
	 * @return boolean multiTriggerExternalProcessesCheck
	 */
	public static boolean isMultiTriggerExternalProcessesCheck()
	{	
		Properties props = 
			UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		multiTriggerExternalProcessesCheck = 
			new Boolean(props.getProperty(MULTI_TRIGGER_CHECK_EXTERNAL_PROCESSES_KEY, "false")).booleanValue();
		return multiTriggerExternalProcessesCheck;
	}	
//*****************************************************************************
			
	/**If set then this will either put in or change multiTriggerExternalProcessesCheck property 
	 * in the scheduler settings file
	 *  
	 *  
	 * @param multiTriggerExternalProcessesCheck a boolean that contains the value to be
	 * set.
	 */
	public static void setMultiTriggerExternalProcessesCheck(boolean multiTriggerExternalProcessesCheck)
	{
		ScheduleRunner.multiTriggerExternalProcessesCheck = multiTriggerExternalProcessesCheck;
		Properties props =
			UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		props.put(MULTI_TRIGGER_CHECK_EXTERNAL_PROCESSES_KEY,
				new Boolean(multiTriggerExternalProcessesCheck).toString());
		UtilityMethods.saveProperties(props,
				Paths.SCHEDULER_SETTINGS_FILEPATH,
						propFileHeader);
	}		
//*****************************************************************************
	
/**
 * This method gets the amount of time to sleep between deleting and 
 * recreating the schedule.
 *  
 * @return int schedulerSleepTime
 * The units are milliseconds.
 */
	public static int getSchedulerSleepTime()
	{
		Properties props = 
			UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		String temp = 
			props.getProperty(SCHEDULER_SLEEP_TIME_KEY, "100");
		// The sign is dropped, so "-200" gives 200 ms. A value that is not numeric throws
		// NumberFormatException to the caller.
		schedulerSleepTime = Math.abs(Integer.parseInt(temp));
		return schedulerSleepTime;
	}
//*****************************************************************************	
	
/**
 * This method puts in or changes the scheduler sleep time property.  It
 * is the amount of time in between deleting and recreating the schedule.
 * The units are milliseconds.
 *  
 * @param schedulerSleepTime in milliseconds
 */
	public static void setSchedulerSleepTime(int schedulerSleepTime)
	{
		// The sign is dropped, as in getSchedulerSleepTime, so -200 is stored and saved
		// as 200 ms.
		ScheduleRunner.schedulerSleepTime = Math.abs(schedulerSleepTime);
		Properties props =
			UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		props.put(SCHEDULER_SLEEP_TIME_KEY,
				Integer.toString(ScheduleRunner.schedulerSleepTime));
		UtilityMethods.saveProperties(props,
				Paths.SCHEDULER_SETTINGS_FILEPATH,
						propFileHeader);
	}			
}  //end class ScheduleRunner
