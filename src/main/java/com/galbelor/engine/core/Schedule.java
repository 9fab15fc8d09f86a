package com.galbelor.engine.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

public class Schedule {

	// Schedule Error Actions
	public static final String ERROR_ACTION_KEY         = "Schedule.ERROR_ACTION_KEY";
	/**
	 * schedulerError compares the stored action against these values; any value other than the two
	 * reschedule actions falls through to logging, and ERROR_LOG_ONLY is the default when the key
	 * is absent.
	 */
	public static final String ERROR_LOG_ONLY           = "Schedule.ERROR_LOG_ONLY";
	public static final String ERROR_RESCHEDULE_TASK    = "Schedule.ERROR_RESCHEDULE_TASK";
	public static final String ERROR_RESCHEDULE_ALL_TASKS = "Schedule.ERROR_RESCHEDULE_ALL_TASKS";
	
	// Schedule time periods
	public static final int SCHEDULE_BY_SECOND       = 0; 
	public static final int SCHEDULE_BY_MINUTE       = 1;
	public static final int SCHEDULE_BY_HOUR         = 2;
	public static final int SCHEDULE_BY_DAY          = 3;
    public static final int SCHEDULE_BY_WEEK         = 4;
    public static final int SCHEDULE_BY_MONTH        = 5;
 
	// Schedule property keys
	public static final String SCHEDULE_TITLE       = "Schedule.SCHEDULE_TITLE";
	/**
	 * RUN is read with default "false" through the Boolean string constructor, so any value other
	 * than a case-insensitive "true" leaves the schedule suspended.
	 */
	public static final String RUN                  = "Schedule.RUN";
	public static final String FREQUENCY            = "Schedule.FREQUENCY";
	public static final String PERIOD               = "Schedule.PERIOD";
	public static final String HOUR                 = "Schedule.HOUR";
	public static final String MINUTE               = "Schedule.MINUTE";
	public static final String SECOND               = "Schedule.SECOND";
	public static final String DAY                  = "Schedule.DAY";
	public static final String WEEK                 = "Schedule.WEEK";
	public static final String MONTH                = "Schedule.MONTH";
	public static final String RUN_HOURS            = "Schedule.RUN_HOURS";
	public static final String RUN_DAYS             = "Schedule.RUN_DAYS";
	public static final String RUN_MONTHS           = "Schedule.RUN_MONTHS";
	public static final String RUN_DATES            = "Schedule.RUN_DATES";
    public static final String RUN_WEEKS            = "Schedule.RUN_WEEKS";
    public static final String RUN_WEEKS_OF_YEAR    = "Schedule.RUN_WEEKS_OF_YEAR";
    public static final String ALL_WEEKS_OF_YEAR    = "Schedule.ALL_WEEKS_OF_YEAR";
    public static final String ODD_WEEKS_OF_YEAR    = "Schedule.ODD_WEEKS_OF_YEAR";
    public static final String EVEN_WEEKS_OF_YEAR   = "Schedule.EVEN_WEEKS_OF_YEAR";
	public static final String START_DATE           = "Schedule.START_DATE";
	public static final String END_DATE             = "Schedule.END_DATE";

	/**
	 * END_DATE is parsed with this fixed English medium date-time format, so end dates in schedule
	 * files must follow it whatever the default locale; the GUI format uses the default locale and
	 * only feeds the NextScheduledRun display value.
	 */
	public static final DateFormat SCHEDULE_CALCULATION_DATE_FORMAT 	= DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM, new Locale("en"));
    public static final DateFormat GUI_DISPLAY_DATE_FORMAT         		= DateFormat.getDateTimeInstance();
	
	// Schedule dynamic variables
    public static String NEXT_RUN    			= "Schedule.NEXT_RUN";
    public static String LAST_RUN    			= "Schedule.LAST_RUN";
    public static String EXIT_CODE   			= "Schedule.EXIT_CODE";
    public static String LAST_SCHEDULED_RUN   	= "Schedule.LAST_SCHEDULED_RUN";
    public static String LAST_SCHEDULED_RUN_EXIT_CODE   	= "Schedule.LAST_SCHEDULED_RUN_EXIT_CODE";
    public static String RUN_DURATION 			= "Schedule.RUN_DURATION";
    public static String LAST_RUN_END_TIME		= "Schedule.LAST_RUN_END_TIME";
    
	// This holds all the schedule objects for active schedules
	public static Vector<Schedule> SCHEDULE_OBJECTS = new Vector<Schedule>();
	
	// Title and scheduled time of recently suspended or cancelled schedules (at most 500 kept)
    private static Vector<Vector<Comparable>> RECENT_SCHEDULES_INFORMATION = new Vector<Vector<Comparable>>();
    
	// Header written to the scheduler settings file
	private static String propFileHeader = "SCHEDULER_SETTINGS";

	/**
	 * The path is the identity key: getScheduleObject matches it by exact string equality, so one
	 * file reached through two different path strings yields two objects.
	 */
	private String schdPath         = ""; // Full path of schedule file
	/**
	 * Reloaded from the file in both create and startTimer, so getProps reflects the most recent
	 * arming attempt.
	 */
	private Properties props;
	/**
	 * Null means suspended; it is set to null when RUN is false and on suspend, and the debug
	 * listing in createSchedule prints "suspended" for it.
	 */
	private Date scheduleTime;
	/**
	 * A new Timer is made on every startTimer call; on RUN=false it is stored without any task, so
	 * suspendSchedule still finds it non-null.
	 */
	private Timer timer;

    /**
     * Only records the path; nothing is loaded or armed until create runs through createSchedule.
     */
    public Schedule(String scheduleFilepath){
    	this.schdPath = scheduleFilepath;
	}

	/**
	 * Wraps the startTimer method in a synchronized method so that there is only one
	 * object creation attempt at any one time.
	 * @return this schedule if it was started or suspended, otherwise null
	 */
	private synchronized Schedule create(){
		// The properties are loaded before the duplicate check; the check and the add that follows
		// in createSchedule both run under the Schedule.class lock there, so two threads cannot
		// both pass it for one path.
		this.props = UtilityMethods.loadProperties(schdPath);

		// If a schedule object already exists then return null -- don't recreate
		if(getScheduleObject(schdPath) != null) {
			if (Log.isSchedDebug()) Log.log(Log.debug, "Schedule not created.  Schedule Object exists for: " + schdPath);
			return null;
		}

		String taskTitle = props.getProperty("Task.TASK_TITLE");
		// The title is the bare file name, so files with the same name in different folders write
		// the same NextScheduledRun variable.
		String scheduleTitle = new File(schdPath).getName();
		
		// Without a task title nothing is published; the caller just gets null and adds no object.
		if(taskTitle == null){
			Log.log(Log.debug, Messages.getString("Schedule.faiReaTasTit") + " = " + schdPath);
			return null;
		}
		// Only SCHEDULE_DATA_FORMAT_7 files are armed; any other format publishes the failure text
		// and returns null.
		if (!props.getProperty("DATA_FORMAT").equals("SCHEDULE_DATA_FORMAT_7")) {
			Log.log(Log.debug, Messages.getString(Messages.getString("Schedule.invSchdDataFormat")) + " = " + schdPath);
			VariableUtilities.setDynamicVariable(scheduleTitle + "::" + "NextScheduledRun", Messages.getString("Schedule.schdFailure"));
			return null;
		}
		// A null result keeps this instance out of SCHEDULE_OBJECTS; a non-null one is added by
		// createSchedule.
		return startTimer(taskTitle, scheduleTitle);
	}
	
	private Schedule startTimer(String taskTitle, String scheduleTitle) {
        // Reloading here lets resumeSchedule, which calls this method directly, pick up edits made
        // to the file since creation.
        props = UtilityMethods.loadProperties(schdPath);
		Date currentTime   = new Date();
		// Starting with a non-null time lets the IllegalArgumentException message below call
		// toString even when getNextRun throws before assigning it.
		this.scheduleTime   = new Date(); 
		this.timer          = new Timer();
		try {
			ScheduleCalculator schCal = new ScheduleCalculator();
			scheduleTime = schCal.getNextRun(props);
            if(scheduleTime == null) {
                Log.log(Log.debug, Messages.getString("Schedule.faiSetSch") + " = " + schdPath);
                VariableUtilities.setDynamicVariable(scheduleTitle + "::" + "NextScheduledRun", Messages.getString("Schedule.schdFailure"));
                timer.cancel();
                return null;
            }

			// Test if schedule should be run at all.
			Boolean runtsk = new Boolean(props.getProperty(Schedule.RUN, "false"));
			// Returning this, rather than null, puts a suspended schedule in the collection with a
			// null time, so resumeSchedule can later restart it with startTimer.
			if(runtsk.equals(Boolean.FALSE)){
				VariableUtilities.setDynamicVariable(scheduleTitle + "::" + "NextScheduledRun", Messages.getString("Schedule.suspended"));
				setScheduleTime(null);
				setTimer(timer);
				return this;
			}
			
			// If no end date then continue else check end date.
			String enddate = props.getProperty(Schedule.END_DATE, "");
			if (enddate.length() > 0) {
				// end date exists so check if should continue
				Date end = new Date(0L);
			    try {
					end = Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.parse(enddate);
				} catch (ParseException e) {
					end = new Date(0L);
				}
				if(scheduleTime.getTime() > end.getTime()){
					String msg = Messages.getString("Schedule.nexSchTimMsg") 
					+ scheduleTime.toString() 
					+ Messages.getString("Schedule.isAftEndMsg") 
					+ end.toString()
					+ Messages.getString("Schedule.schCanMsg") 
					+ scheduleTitle;
					Log.log(Log.debug, msg);
					VariableUtilities.setDynamicVariable(scheduleTitle + "::" + "NextScheduledRun", Messages.getString("Schedule.expired"));
					timer.cancel();
					return null;
				}
			}

			// calculate delay
			long delay = scheduleTime.getTime() - currentTime.getTime();
			// if this has already passed then issue error message, wait 15 seconds and recreate schedule
			if(delay <= 0) {
				String msg = "Next schedule time calculated is already past.  Will attempt to recalculate schedule in 15 seconds.  File=" + schdPath + " , task Title=" + taskTitle + " , schedule title=" + scheduleTitle + ", NextRun=" + Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(scheduleTime) + " , delay=" + Long.toString(delay); 
				Log.log(Log.debug, msg);
				timer.cancel();
				Thread.sleep(15000);
				Schedule.recreateSchedule(schdPath);			
				return null;
			}

			// The runner receives this object, so it sees the schedule time and timer stored just
			// below.
			ScheduleRunner scheduleRunner = new ScheduleRunner(this);
			
			if (Log.isSchedDebug()) {
				String msg = "File=" + schdPath + " , task Title=" + taskTitle + " , schedule title=" + scheduleTitle + ", NextRun=" + Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(scheduleTime) + " , delay=" + Long.toString(delay); 
				Log.log(Log.debug, msg);
			}
			// Time and timer are stored and the display value is published before arming.
			setScheduleTime(scheduleTime);
			setTimer(timer);
			VariableUtilities.setDynamicVariable(scheduleTitle + "::" + "NextScheduledRun", Schedule.GUI_DISPLAY_DATE_FORMAT.format(scheduleTime));
		    // Timer.schedule with a delay fires the runner once after delay milliseconds.
		    timer.schedule(scheduleRunner,delay);
		    
		} catch (IllegalArgumentException e){
			timer.cancel();
			String msg = Messages.getString("Schedule.faiSchTasErrMsg")
						+ taskTitle + ", " 
						+ Messages.getString("Schedule.SCHEDULE_TITLE") + "=" 
						+ scheduleTitle  + ". "
						+ Messages.getString("Schedule.faiReaErrMsg");
			msg += Paths.line
				   + Messages.getString("Schedule.schMsg") + " = "
				   + scheduleTime.toString() + Paths.line
				   + Messages.getString("Schedule.curMsg") 
				   + Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(currentTime);
			Log.log(Log.debug, msg);
			Log.debug(e);
			Schedule.schedulerError(schdPath, msg);
			return null;
		} catch (IllegalStateException e) {
			timer.cancel();
			String msg = Messages.getString("Schedule.faiSchTasErrMsg")
						+ taskTitle + ", " 
						+ Messages.getString("Schedule.SCHEDULE_TITLE") + "=" 
						+ scheduleTitle + ". "
						+ Messages.getString("Schedule.faiReaPreSchErrMsg");
			Log.log(Log.debug, msg);
			Log.debug(e);
			Schedule.schedulerError(schdPath, msg);
			return null;
		} catch (Exception e) {
			timer.cancel();
			String msg = Messages.getString("Schedule.faiSchTasErrMsg")
						+ taskTitle + ", " 
						+ Messages.getString("Schedule.SCHEDULE_TITLE") + "=" 
						+ scheduleTitle  + ". "
						+ Messages.getString("Schedule.faiReaUnkMsg");
			Log.log(Log.debug, msg);
			Log.debug(e);
			Schedule.schedulerError(schdPath, msg);
			return null;
		}
		return this;
	}
		
	/**
	 * The action is read from the settings file on each call, so a change made through
	 * setScheduleErrorAction applies to the next failure. RESCHEDULE_TASK recreates only this
	 * path, RESCHEDULE_ALL_TASKS cancels and reloads every schedule file, and anything else writes
	 * msg to the out and act logs.
	 */
	private static void schedulerError(String schdPath, String msg){
		// wait 15 seconds then look at the error action
		try {
			Thread.sleep(15000);
			String errorAction = Schedule.getScheduleErrorAction();
			if(Schedule.ERROR_RESCHEDULE_TASK.equals(errorAction)){
				Schedule.recreateSchedule(schdPath);
			} else if(Schedule.ERROR_RESCHEDULE_ALL_TASKS.equals(errorAction)){
				Schedule.cancelAll();
				Schedule.scheduleAll();
			} else {
				Log.log(Log.out, msg);
				Log.log(Log.act, msg);
			}
		} catch(Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Cancel the schedule.  Also removes the schedule from the static schedule collection.
	 * @param schedule - the schedule object to cancel
	 */
	public static void cancelSchedule(Schedule schedule){
		try {
			// Suspending first stops the timer and records the title and time in the recent list;
			// removal then drops the object so a later create for the path is not rejected as a
			// duplicate.
			Schedule.suspendSchedule(schedule);
			SCHEDULE_OBJECTS.remove(schedule);
			schedule = null;
		} catch (Exception e) {
			Log.debug(e);
		}
		return;
	}

	/**
	 * Cancel the schedule.  Also removes the schedule from the static schedule collection.
	 * @param schedulePath - Full path of the schedule file
	 */
	public static void cancelSchedule(String schedulePath){
		try {
			// Unknown paths are ignored.
			Schedule schedule = getScheduleObject(schedulePath);
			if(schedule != null) {
				Schedule.cancelSchedule(schedule);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		return;
	}

	public static void suspendSchedule(Schedule schedule){
		// Only a schedule holding a timer is recorded and cancelled; the object itself stays in
		// SCHEDULE_OBJECTS.
		try {
			Timer timer = schedule.getTimer();
			if(timer != null) {
				Vector<Comparable> CURRENT_SCHEDULE_INFORMATION = new Vector<Comparable>();
				CURRENT_SCHEDULE_INFORMATION.add(schedule.getSchduleTitle());
				CURRENT_SCHEDULE_INFORMATION.add(schedule.getScheduleTime());
				RECENT_SCHEDULES_INFORMATION.add(CURRENT_SCHEDULE_INFORMATION);
				// The history is capped at 500 entries: adding the 501st removes the oldest at
				// index 0.
				if(RECENT_SCHEDULES_INFORMATION.size() > 500) RECENT_SCHEDULES_INFORMATION.remove(0);
				timer.cancel();
				timer = null;
		    	schedule.setScheduleTime(null);
				String scheduleTitle = new File(schedule.getSchdPath()).getName();
                VariableUtilities.setDynamicVariable( scheduleTitle + "::" + "NextScheduledRun", Messages.getString("Schedule.suspended") );
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	public static void suspendSchedule(String schedulePath){
		try {
	        Schedule schedule = getScheduleObject(schedulePath);
			if(schedule != null) {
				Schedule.suspendSchedule(schedule);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
    /**
     * Without an object this runs the full create with its title and format checks; with one it
     * re-arms through startTimer, which reloads the file but skips those checks and ignores its
     * result, so the object stays in the collection even if arming fails.
     */
    public static void resumeSchedule(String schedulePath){
		try {
	        Schedule schedule = getScheduleObject(schedulePath);
	        if(schedule == null) {
	        	Schedule.createSchedule(schedulePath);
	        } else {
	        	Properties props = UtilityMethods.loadProperties(schedulePath);
				String taskTitle = props.getProperty("Task.TASK_TITLE");
				String scheduleTitle = new File(schedulePath).getName();
	        	schedule.startTimer(taskTitle, scheduleTitle);
	        }
	    } catch (Exception e) {
			Log.debug(e);
		}
	}
	
	public static void cancelAll() {
		try {
			// Always takes index 0 because each cancelSchedule call removes that element,
			// shrinking the vector until it is empty.
			while(SCHEDULE_OBJECTS.size() > 0) {
				Schedule s = SCHEDULE_OBJECTS.get(0);
				Schedule.cancelSchedule(s);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		return;
	}

    /**
     * Create a schedule and store in the static schedule collection.
     * @param schdPath - Full path of the schedule file.
     */
	public static void createSchedule(String schdPath){
		try {
			// Any path containing ".properties" anywhere is skipped, e.g. "a.properties.bak" as
			// well as "a.properties".
			if (schdPath.contains(".properties")) return;
			Schedule schedule = new Schedule(schdPath);
			Schedule created;
			// Holding the class lock makes the duplicate check inside create and the add here one
			// step for concurrent callers.
			synchronized (Schedule.class) {
				created = schedule.create();
				if(created != null) SCHEDULE_OBJECTS.add(schedule);
			}
			// In schedule debug mode, every collection entry for this path is logged with its
			// index and next run time.
			if(created != null){
				if(Log.isSchedDebug()) {
					for (int i = 0; i < SCHEDULE_OBJECTS.size(); i++) {
						Schedule temp = SCHEDULE_OBJECTS.get(i);
						if(temp != null) {
							if(temp.getSchdPath().equals(schdPath)) {
								Date schedTime = temp.getScheduleTime();
								String s_schedTime = "suspended";
								if(schedTime != null) s_schedTime = schedTime.toString();
								String msg = "SCHEDULE_OBJECT[" + Integer.toString(i) + "] - " + temp.getSchdPath() + " - next scheduled time = " + s_schedTime;
								Log.log(Log.debug, msg);									
							}
						}
					}
				}
			} else {
				// No schedule object was created for this file
				if(Log.isSchedDebug()) Log.log(Log.debug, "No schedule created (maybe suspended/expired etc..): " + schdPath);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		return;
	}
	
	/**
	 * Recreate a schedule.  Cancel the current schedule and then create the schedule.
	 * @param schdPath - Full path of schedule file.
	 */
	public static void recreateSchedule(String schdPath){
		try {
			Schedule.cancelSchedule(schdPath);
			Schedule.createSchedule(schdPath);
		} catch (Exception e) {
			Log.debug(e);
		}
		return;
	}
	
	public static void scheduleAll(){
		try {
			// Cancelling first stops every timer before ReadData's file list is armed afresh, one
			// createSchedule call per file path.
			Schedule.cancelAll();
			Vector<?> fileList = ReadData.getScheduleFiles();
			SCHEDULE_OBJECTS = new Vector<Schedule>();
			for (int i = 0; i < fileList.size(); i++) {
		    	File f = (File) fileList.get(i);
			    String schdPath = f.getPath();
			    Schedule.createSchedule(schdPath);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		return;
	}

	/**
	 * Reads the settings file on every call; ERROR_LOG_ONLY is returned when the key is absent.
	 */
	public static String getScheduleErrorAction() {
		Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		return props.getProperty(Schedule.ERROR_ACTION_KEY, Schedule.ERROR_LOG_ONLY);
	}

	public static void setScheduleErrorAction(String errorAction) {
		// Loads the existing settings before writing, so other keys in the file are kept.
		Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		props.put(Schedule.ERROR_ACTION_KEY, errorAction);
		UtilityMethods.saveProperties(props, Paths.SCHEDULER_SETTINGS_FILEPATH, propFileHeader);
		return;
	}

    public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	/**
	 * Linear scan returning the first entry whose path equals the argument exactly, or null.
	 */
	public static Schedule getScheduleObject(String schedulePath){
    	try {
	        for(int i = 0; i < SCHEDULE_OBJECTS.size(); i++){
	            Schedule schedule = SCHEDULE_OBJECTS.get(i);
	            String path = schedule.getSchdPath();
	            if(path.equals(schedulePath)) return schedule;
	        }
		} catch(Exception e) {
			Log.debug(e);
		}
		return null;
	}
	
	public String getSchdPath() {
		return schdPath;
	}
	
	public String getSchduleTitle(){
		return new File(this.getSchdPath()).getName();
	}
	
	public Properties getProps() {
		return props;
	}
	
	public Date getScheduleTime() {
		return scheduleTime;
	}

	private void setScheduleTime(Date scheduleTime) {
		this.scheduleTime = scheduleTime;
	}
	
    /**
     * Returns the live shared vector, not a copy, so changes by callers affect the scheduler
     * itself.
     */
    public static Vector<Schedule> getActiveSchedules() {
		return SCHEDULE_OBJECTS;
	}

	public static Vector<Vector<Comparable>> getRecentScheduleInformation() { 
		return RECENT_SCHEDULES_INFORMATION;
	}

	/**
	 * Builds a fresh vector of title and next-run pairs; the time entry is null for suspended
	 * schedules.
	 */
	public static Vector<Vector<Comparable>> getActiveScheduleInformation(){
		Vector<Vector<Comparable>> info = new Vector<Vector<Comparable>>();
		for(int i = 0; i < SCHEDULE_OBJECTS.size(); i++) {
			Vector<Comparable> CURRENT_SCHEDULE_INFORMATION = new Vector<Comparable>();
			CURRENT_SCHEDULE_INFORMATION.add(SCHEDULE_OBJECTS.get(i).getSchduleTitle());
			CURRENT_SCHEDULE_INFORMATION.add(SCHEDULE_OBJECTS.get(i).getScheduleTime());
			info.add(CURRENT_SCHEDULE_INFORMATION);
		}
		return info;
	}

}
