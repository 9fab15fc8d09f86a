/*
 * Keeps one Timer-backed job per schedule properties file and tracks every armed one in the static
 * SCHEDULE_OBJECTS vector, which lookup, cancellation and the debug listing all scan by path.
 * createSchedule builds an instance and, under the class lock, calls create. create loads the
 * file, checks the title and data format, asks ScheduleCalculator for the next run, rejects
 * suspended or expired schedules, publishes the NextScheduledRun display variable and arms a
 * one-shot ScheduleRunner. Only a successful create adds the object to the vector, and
 * cancelSchedule undoes each of those steps. Failures inside create go to schedulerError, which
 * reads the scheduler settings file to choose between logging, recreating one schedule or
 * rebuilding all of them.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

public class Schedule
{  
  /**
   * Value stored under ERROR_ACTION_KEY; schedulerError compares the loaded action against these
   * strings, and any other value, including the default ERROR_LOG_ONLY, only logs.
   */
  public static final String ERROR_ACTION_KEY = "Schedule.ERROR_ACTION_KEY";

  public static final String ERROR_LOG_ONLY = "Schedule.ERROR_LOG_ONLY";
  
  public static final String ERROR_RESCHEDULE_TASK = "Schedule.ERROR_RESCHEDULE_TASK";

  public static final String ERROR_RESCHEDULE_ALL_TASKS = "Schedule.ERROR_RESCHEDULE_ALL_TASKS";
  
  /**
   * Period codes read from the PERIOD property; ScheduleCalculator compares them with ==, and the
   * DAY, WEEK and MONTH codes also pin each run to the configured hour and minute.
   */
  public static final int SCHEDULE_BY_SECOND = 0;

  public static final int SCHEDULE_BY_MINUTE = 1;

  public static final int SCHEDULE_BY_HOUR = 2;

  public static final int SCHEDULE_BY_DAY = 3;

  public static final int SCHEDULE_BY_WEEK = 4;

  public static final int SCHEDULE_BY_MONTH = 5;
   
  public static final String SCHEDULE_TITLE = "Schedule.SCHEDULE_TITLE";
  
  //Keys for schedule properties
  public static final String RUN = "Schedule.RUN";

  public static final String FREQUENCY = "Schedule.FREQUENCY";

  public static final String PERIOD = "Schedule.PERIOD";

  public static final String HOUR = "Schedule.HOUR";

  public static final String MINUTE = "Schedule.MINUTE";

  public static final String SECOND = "Schedule.SECOND";

  public static final String DAY = "Schedule.DAY";

  public static final String WEEK = "Schedule.WEEK";

  public static final String MONTH = "Schedule.MONTH";

  public static final String RUN_HOURS = "Schedule.RUN_HOURS";

  public static final String RUN_DAYS = "Schedule.RUN_DAYS";

  public static final String RUN_MONTHS = "Schedule.RUN_MONTHS";

  public static final String RUN_DATES = "Schedule.RUN_DATES";

  public static final String RUN_WEEKS = "Schedule.RUN_WEEKS";
  
  public static final String START_DATE = "Schedule.START_DATE";
  
  public static final String END_DATE = "Schedule.END_DATE"; 
 
  /**
   * Fixed English medium format used both to parse START_DATE and END_DATE and to log run times,
   * so stored dates must follow it whatever the host locale is.
   */
  public static final DateFormat SCHEDULE_CALCULATION_DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, new Locale("en")); 

  /**
   * Host-locale format, used in this class only to format the NextScheduledRun display value.
   */
  public static final DateFormat GUI_DISPLAY_DATE_FORMAT = DateFormat.getDateTimeInstance();
   
  public static String NEXT_RUN = "Schedule.NEXT_RUN";
  
  public static String LAST_RUN = "Schedule.LAST_RUN";
  
  public static String EXIT_CODE = "Schedule.EXIT_CODE";
    
  public static String LAST_SCHEDULED_RUN = "Schedule.LAST_SCHEDULED_RUN";

  public static String LAST_SCHEDULED_RUN_EXIT_CODE = "Schedule.LAST_SCHEDULED_RUN_EXIT_CODE";
  
  public static String RUN_DURATION = "Schedule.RUN_DURATION";
  
  public static String LAST_RUN_END_TIME = "Schedule.LAST_RUN_END_TIME";
  
  /**
   * Registry of armed schedules keyed by file path; entries are added only after create succeeds,
   * removed by cancelSchedule, and scheduleAll replaces the whole vector.
   */
  public static Vector SCHEDULE_OBJECTS = new Vector();
  
  private static String propFileHeader = "SCHEDULER_SETTINGS";
	
  /**
   * Path of the schedule file; it is the registry key, and its file name is the schedule title
   * used in variable names.
   */
  private String schdPath = "";
  
  /**
   * Stays null until create gets past its validation checks; cancelSchedule tests for null before
   * cancelling.
   */
  private Timer timer;  
  
  private Properties props;

  /**
   * Remains null if create returns before the calculation, or if the calculator fails.
   */
  private Date scheduleTime;
  
  public Schedule(String scheduleFilepath)
  {
  	this.schdPath = scheduleFilepath;
  }

  /**
   * Returns true only after a timer task is armed; every false return after the timer exists
   * cancels that timer first. createSchedule also holds the class lock, so the duplicate check
   * here and the registry add there happen together.
   */
  private synchronized boolean create()
  {
  	// A path already in the registry is refused, so recreating a schedule needs a cancel first.
  	if (getScheduleObject(schdPath) != null)
  	{
  	  if (Log.isSchedDebug())
  	  {
        String msg = (new StringBuffer("Schedule not created.  Schedule Object exists for: ")).append(schdPath).toString();
        Log.log(Log.debug, msg);
  	  }
      return false;
  	}
  	
    props = UtilityMethods.loadProperties(this.schdPath);
    
    String title = (String)props.getProperty("Task.TASK_TITLE");
    
    String scheduleTitle = (new File(this.schdPath)).getName();
    
    if (title == null)
    {
      String msg = Messages.getString("Schedule.faiReaTasTit");
      msg = msg + " = " + schdPath;
      Log.log(Log.debug, msg);
      
      return false;
    }

    // Only format 7 files are accepted; others get the failure display value and no timer.
    if(!props.getProperty("DATA_FORMAT").equals("SCHEDULE_DATA_FORMAT_7"))
    {
      String msg = Messages.getString("Schedule.invSchdDataFormat");
      msg = Messages.getString(msg);
      msg = msg + " = " + schdPath;
      Log.log(Log.debug, msg);
      
      VariableUtilities.setDynamicVariable(scheduleTitle + "::NextScheduledRun", Messages.getString("Schedule.schdFailure"));
      
      return false;
    }

    Date currentTime = new Date();
    
    scheduleTime = new Date();
          
    // The timer is made before the calculation so each failure path below has one to cancel.
    this.timer = new Timer();
    
    try
    {
      ScheduleCalculator schCal = new ScheduleCalculator();
      // getNextRun(props) returns null when a numeric property cannot be parsed, which the null
      // check below reports.
      scheduleTime = 
          schCal.getNextRun(props);
      
      this.setScheduleTime(scheduleTime);
      
      if (scheduleTime == null)
      {
        String msg = Messages.getString("Schedule.faiSetSch");
        msg = msg + " = " + schdPath;
        Log.log(Log.debug, msg);
        
        VariableUtilities.setDynamicVariable(scheduleTitle + "::NextScheduledRun", Messages.getString("Schedule.schdFailure"));
        
        this.timer.cancel();
        
        return false;
      }      
      
      // Milliseconds until the run, e.g. next run 10:30:00 and now 10:29:40 give 20000. A run time
      // in the past gives a negative delay, which Timer.schedule rejects with
      // IllegalArgumentException.
      final long delay = scheduleTime.getTime() - currentTime.getTime();
      
      ScheduleRunner timerTask = new ScheduleRunner(this);
      
      String msg = "File=" + schdPath +  " , task Title=" + title + " , schedule title=" + scheduleTitle + ", NextRun=" + SCHEDULE_CALCULATION_DATE_FORMAT.format(scheduleTime) + " , delay=" + Long.toString(delay);
      if (Log.isSchedDebug())
        Log.log(Log.debug, msg);
      
      // RUN defaults to "false", so a file without it is treated as suspended; only a
      // case-insensitive "true" enables the schedule.
      Boolean runtsk = new Boolean(props.getProperty(Schedule.RUN,"false"));

      if (runtsk.equals(Boolean.FALSE))
      {
        VariableUtilities.setDynamicVariable(scheduleTitle + "::NextScheduledRun", Messages.getString("Schedule.suspended"));
        this.timer.cancel();
        return false;
      }
      
      // An empty END_DATE means no end; an unparsable one throws ParseException and reaches the
      // general handler.
      String enddate = props.getProperty(Schedule.END_DATE,"");
      
      if (enddate.length() > 0)
      {
        Date end = SCHEDULE_CALCULATION_DATE_FORMAT.parse(enddate);
      
        // Only a run strictly after the end date expires the schedule; a run exactly at the end
        // time is still armed.
        if (scheduleTime.getTime() > end.getTime())
        {
          msg = Messages.getString("Schedule.nexSchTimMsg") + scheduleTime.toString() + Messages.getString("Schedule.isAftEndMsg") + end.toString() + Messages.getString("Schedule.schCanMsg") + scheduleTitle;
          Log.log(Log.debug, msg);
          VariableUtilities.setDynamicVariable(scheduleTitle + "::NextScheduledRun", Messages.getString("Schedule.expired"));
          this.timer.cancel();
          return false;
        }
      }

      VariableUtilities.setDynamicVariable(scheduleTitle + "::NextScheduledRun", GUI_DISPLAY_DATE_FORMAT.format(scheduleTime));
      
      this.timer.schedule(timerTask, delay);
      
      return true;
    }
    catch (IllegalArgumentException e)
    {
      this.timer.cancel();
      String msg = Messages.getString("Schedule.faiSchTasErrMsg") + title + ", " + Messages.getString("Schedule.SCHEDULE_TITLE") + "=" + scheduleTitle + ". " + Messages.getString("Schedule.faiReaErrMsg");
      msg += Paths.line + Messages.getString("Schedule.schMsg") + " = " + scheduleTime.toString() + Paths.line + Messages.getString("Schedule.curMsg" ) + SCHEDULE_CALCULATION_DATE_FORMAT.format(currentTime);
      Log.log(Log.debug, msg);
      Log.debug(e);
      Schedule.schedulerError(schdPath, msg);
      
      return false;  
    }
    catch(IllegalStateException e)
    {
      this.timer.cancel();
      String msg = Messages.getString("Schedule.faiSchTasErrMsg") + title + ", " + Messages.getString("Schedule.SCHEDULE_TITLE") + "=" + scheduleTitle + ". " + Messages.getString("Schedule.faiReaPreSchErrMsg");
      Log.log(Log.debug, msg);
      Log.debug(e);
      Schedule.schedulerError(schdPath, msg);
      
      return false;
    }
    catch(Exception e)
    {
      this.timer.cancel();
      String msg = Messages.getString("Schedule.faiSchTasErrMsg") + title + ", " + Messages.getString("Schedule.SCHEDULE_TITLE") + "=" + scheduleTitle + ". " + Messages.getString("Schedule.faiReaUnkMsg");
      Log.log(Log.debug, msg);
      Log.debug(e);
      Schedule.schedulerError(schdPath, msg);

      return false;
    }
  }
  
  /**
   * Compares the action loaded by getScheduleErrorAction against the action constants. A
   * reschedule waits 15 seconds first, so a lasting error does not recurse at once.
   */
  private static void schedulerError(String schdPath, String msg)
  {
	  try
	  {
		  // The settings file is read again on each error, so a changed action applies without a
		  // restart.
		  String errorAction = getScheduleErrorAction();
		  if (errorAction.equals(ERROR_RESCHEDULE_TASK))
		  {
			Thread.sleep(15000);
			Schedule.recreateSchedule(schdPath);
		  }
		  else if (errorAction.equals(ERROR_RESCHEDULE_ALL_TASKS))
		  {
		    Thread.sleep(15000);
		    // scheduleAll cancels again and rebuilds from the schedule file list.
		    Schedule.cancelAll();
		    Schedule.scheduleAll();
		  }
		  else
		  {
		    // Log-only path: the message goes to both the out and act logs and nothing is
		    // rescheduled.
		    Log.log(Log.out, msg);
		      
		    Log.log(Log.act, msg);
		  }
	  }
	  catch (Exception e)
	  {
		Log.debug(e);
	  }
  }
  
  /**
   * Does nothing for an instance whose create never made a timer; otherwise cancels it, marks the
   * display value suspended and drops the registry entry.
   */
  public static void cancelSchedule(Schedule schedule)
  {
  	try
  	{
  	  Timer timer = schedule.getTimer();
  	
    	if (timer != null)
    	{
      	timer.cancel();
      	
      	timer = null;

      	String scheduleTitle = (new File(schedule.getSchdPath())).getName();
      	
        VariableUtilities.setDynamicVariable(scheduleTitle + "::NextScheduledRun", Messages.getString("Schedule.suspended"));
      	
      	Schedule.SCHEDULE_OBJECTS.remove(schedule);      	
    	}
  	}
  	catch (Exception e)
  	{
  		Log.debug(e);
  	}
  }

  /**
   * Unknown paths are ignored, since getScheduleObject returns null for them.
   */
  public static void cancelSchedule(String schedulePath)
  {
  	try
  	{
  	  Schedule schedule = Schedule.getScheduleObject(schedulePath);
  	  
  	  if (schedule != null)
  	  {
  	    Schedule.cancelSchedule(schedule);
  	  }
  	}
  	catch (Exception e)
  	{
  		Log.debug(e);
  	}
  }

  public static void cancelAll()
  { 
  	try
  	{
  	  // Always takes index 0 and relies on cancelSchedule removing that entry so the vector
  	  // shrinks.
  	  while (Schedule.SCHEDULE_OBJECTS.size() > 0 )
  	  {
  	    Schedule s = (Schedule)Schedule.SCHEDULE_OBJECTS.get(0);
  	    Schedule.cancelSchedule(s);
    	}
  	}
  	catch (Exception e)
  	{
  		Log.debug(e);
  	}
  }

  public static void createSchedule(String schdPath)
  {
    try
    {
      Schedule schedule = new Schedule(schdPath);
      boolean created;
      // The class lock makes create's duplicate check and the add one step, so two threads
      // creating the same path cannot both register it.
      synchronized (Schedule.class)
      {
        created = schedule.create();
        if (created) Schedule.SCHEDULE_OBJECTS.add(schedule);
      }

      if (created)
      {
      	
      	if (Log.isSchedDebug())
      	{
          Schedule temp;
          String msg;
          
          for (int i=0; i<Schedule.SCHEDULE_OBJECTS.size();i++)
          {
            temp = (Schedule)Schedule.SCHEDULE_OBJECTS.get(i);
            // Safe to dereference the time here because only successful creates are in the vector,
            // and each of them has a non-null time.
            msg = "SCHEDULE_OBJECT[" + Integer.toString(i) + "] - " + temp.getSchdPath() + " - next scheduled time = " + temp.getScheduleTime().toString();
            
            Log.log(Log.debug, msg);
          }
      	}
      }
      else
      {
      	if (Log.isSchedDebug())
      	{
          String msg = (new StringBuffer("No schedule created (maybe suspended/expired etc..): ")).append(schdPath).toString();
          Log.log(Log.debug, msg);
      	}
      }
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
  }

  /**
   * Order matters: create refuses a path still in the registry, so cancelling must come first.
   */
  public static void recreateSchedule(String schdPath)
  {
    try
    {
      Schedule.cancelSchedule(schdPath);
      Schedule.createSchedule(schdPath);
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
  }
  
  public static void scheduleAll()
  {
  	try
  	{
  	  Schedule.cancelAll();
  	  
  	  Vector fileList = ReadData.getScheduleFiles();

      // Starts the registry empty even if cancelAll stopped early on an exception.
      Schedule.SCHEDULE_OBJECTS = new Vector();
      
      String schdPath;  
  	
      File f;
    	
      for (int i=0; i < fileList.size(); i++)
      {
        f = (File)fileList.get(i);
        schdPath = f.getPath();
      
        Schedule.createSchedule(schdPath);
      }
  	}
  	catch (Exception e)
  	{
  		Log.debug(e);
  	}
  }
  
  public static String getScheduleErrorAction()
  {
    // The action falls back to ERROR_LOG_ONLY when the key is missing.
    Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
    return props.getProperty(Schedule.ERROR_ACTION_KEY, Schedule.ERROR_LOG_ONLY);
  }
  
  public static void setScheduleErrorAction(String errorAction)
  {
    // The settings file is read before writing, so the save keeps its other keys.
    Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
    props.put(Schedule.ERROR_ACTION_KEY, errorAction);
    
    UtilityMethods.saveProperties(props, Paths.SCHEDULER_SETTINGS_FILEPATH, Schedule.propFileHeader);
  }
  
  public Timer getTimer()
  {
    return timer;
  }
  
  /**
   * Linear search returning the first entry whose path equals the argument exactly, or null when
   * none does.
   */
  public static Schedule getScheduleObject(String schedulePath)
  {
  	try
  	{
  		Schedule schedule;
  		String path;
  		
    	for (int i=0;i<Schedule.SCHEDULE_OBJECTS.size();i++)
    	{
    	  schedule = (Schedule)Schedule.SCHEDULE_OBJECTS.get(i);
    	  
    	  path = schedule.getSchdPath();
    	  
    	  if (path.equals(schedulePath))
    	  {
    	  	return schedule;
    	  }
    	}
  	}
  	catch (Exception e)
  	{
  	  Log.debug(e);
  	}
  	
  	return null;
  }
    
  public String getSchdPath()
  {
    return schdPath;
  }

  /**
   * The schedule title is the file's name without its directory, the same value create uses in
   * variable names.
   */
  public String getSchduleTitle()
  {
    String scheduleTitle = (new File(this.getSchdPath())).getName();
    return scheduleTitle;
  }

  public Properties getProps()
  {
    return props;
  }

  public Date getScheduleTime()
  {
    return scheduleTime;
  }

  private void setScheduleTime(Date scheduleTime)
  {
    this.scheduleTime = scheduleTime;
  }  
}
