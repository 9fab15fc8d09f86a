/*
 * Runs one firing of a schedule as a timer task and then hands the schedule back to Schedule for
 * its next firing. run() reads the schedule's properties and stops on a failed permit check or a
 * suspended schedule. It can reject a second firing of the same schedule path within 30 seconds,
 * using an in-memory map or a per-schedule file in the variables folder. It then waits out an
 * early firing, re-creates the schedule, records the run in dynamic variables, launches the task
 * and sends the email notice. The static settings are read from and written to the scheduler
 * settings properties file each time a getter or setter is called, while run() uses the cached
 * sleep time field.
 */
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
 * {@link TimerTask} that runs the task of a schedule when the schedule fires
 */
public class ScheduleRunner extends TimerTask {
    /**
     * Exit code of the last launched task. It is reset to 0 in each run() that passes the permit
     * check and replaced by the value launchTask returns, so it stays 0 when run() stops before
     * the launch.
     */
    public int exitCode;

    /**
     * Contains schedule information
     */
    Schedule schedule;

    /**
     * The schedule's taskLogFile
     */
    File taskLogFile;

    /**
     * Multiple trigger check setting key
     */
    private static final String MULTI_TRIGGER_CHECK_KEY = "MULTI_TRIGGER_CHECK";

    /**
     * Multiple trigger check for external processes setting key
     */
    private static final String MULTI_TRIGGER_CHECK_EXTERNAL_PROCESSES_KEY = "MULTI_TRIGGER_CHECK_EXTERNAL_PROCESSES";

    /**
     * Scheduler sleep time setting key
     */
    private static final String SCHEDULER_SLEEP_TIME_KEY = "SCHEDULER_SLEEP_TIME";

    /**
     * Multiple trigger check setting value
     */
    private static boolean multiTriggerCheck;

    /**
     * Multiple trigger check for external processes setting value
     */
    private static boolean multiTriggerExternalProcessesCheck;

    /**
     * Scheduler sleep time setting value
     */
    private static int schedulerSleepTime = 100;

    /**
     * HashMap with previous run times used for multiTriggerCheck
     */
    private static HashMap<String, Date> previousRun = new HashMap<String, Date>();

    /**
     * Header comment for SCHEDULER_SETTINGS_FILEPATH properties file
     */
    private static String propFileHeader = "SCHEDULER_SETTINGS";

    /**
     * Number of runners created while schedule debugging is on
     */
    private static int instance = 0;

    /**
     * debug flag
     */
    private static boolean debug = false;

    /**
     * Constructor
     * 
     * @param schedule
     *            Schedule information
     */
    public ScheduleRunner(Schedule schedule) {
        super();
        this.schedule = schedule;
        // instance counts only the runners built while schedule debugging is on. Once debug is set
        // it stays true for every later runner, because no shown code clears it.
        if (Log.isSchedDebug()) {
            debug = true;
            instance++;
            Log.log(Log.debug, "ScheduleRunner.Constructor: Instance = " + Integer.toString(instance));
        }
    }

    /**
     * Steps that can stop the run come first, and the schedule is re-created before the task is
     * launched. Any exception also cancels and re-creates the schedule, so it keeps firing.
     */
    public void run() {
        String schdPath = schedule.getSchdPath();
        Properties props = schedule.getProps();
        try {
            // When the permit check fails, the schedule is cancelled and not re-created, so it
            // stops firing until something else creates it again.
            if (!new Registration().runPermit()) {
                Log.log(Log.out, Messages.getString("RunTask.triPerExpMsg"));
                Schedule.cancelSchedule(schedule);
                return;
            }
            exitCode = 0;
            // log file for task to be run
            String taskTitle = props.getProperty("Task.TASK_TITLE");
            String scheduleTitle = new File(schdPath).getName();
            String taskType = props.getProperty("Task.TASK_TYPE");

            // The task log file is named after the task title inside the task logs folder; the
            // catch block below also writes errors to it.
            taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

            // determine whether the schedule is running or suspended
            // if suspended, set NextScheduledRun Dynamic Variable to Suspended
            Boolean runtsk = new Boolean(props.getProperty("Schedule.RUN"));
            // new Boolean(String) is true only for "true" in any letter case, so a missing or
            // misspelled Schedule.RUN value counts as suspended. The schedule is then cancelled
            // without being re-created, and NextScheduledRun shows the suspended text.
            if (runtsk.equals(Boolean.FALSE)) {
                VariableUtilities.setDynamicVariable(scheduleTitle + "::" + "NextScheduledRun", Messages
                        .getString("Schedule.suspended"));
                Schedule.cancelSchedule(schedule);
                return;
            }

            String period = props.getProperty("Schedule.PERIOD");

            // Both duplicate checks are skipped when Schedule.PERIOD is "0". On a duplicate the
            // runner waits the sleep time, swaps the timer entry for a new one built from the same
            // path and returns without launching the task.
            if (isMultiTriggerCheck() && (!period.equals("0"))) {
                if (isMultipleTrigger(schdPath)) {
                    Log.log(Log.debug, "Multiple Trigger detected:" + schdPath);
                    Thread.sleep(schedulerSleepTime);
                    Schedule.cancelSchedule(schedule);
                    Schedule.createSchedule(schdPath);
                    return;
                }
            }

            // The file based check runs after the in-memory one, so with both settings on, a
            // firing must pass both. It can add up to about five seconds of random delay before
            // the timing checks below.
            if (isMultiTriggerExternalProcessesCheck() && (!period.equals("0"))) {
                if (isMultipleTriggerExternalProcesses(schdPath)) {
                    Log.log(Log.debug, "Multiple Trigger external process detected:" + schdPath);
                    Thread.sleep(schedulerSleepTime);
                    Schedule.cancelSchedule(schedule);
                    Schedule.createSchedule(schdPath);
                    return;
                }
            }

            /*
             * code to insure that task is run at correct time. If run too early, wait until scheduled time
             */
            long scheduleTime = scheduledExecutionTime();
            Date scheduleRun = new Date(scheduleTime);
            long currentTime = System.currentTimeMillis();
            Date current = new Date();

            // scheduledExecutionTime() is the time this TimerTask was due. Example: due at
            // 10:00:00.000 and started at 09:59:58.500 gives a 1500 ms gap, so the early-firing
            // message is logged under schedule debugging and the thread sleeps 1500 ms before
            // going on.
            if (currentTime < scheduleTime) {
                if (Math.abs(currentTime - scheduleTime) > 1000) {
                    String msg = Messages.getString("Schedule.tasMsg")
                            + " = "
                            + taskTitle
                            + Messages.getString("Schedule.oneSecMsg")
                            + Paths.line
                            + Messages.getString("Schedule.schMsg")
                            + " = "
                            + Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(scheduleRun)
                            + Paths.line
                            + Messages.getString("Schedule.curMsg")
                            + " = "
                            + Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(current)
                            + Paths.line
                            + Messages.getString("Schedule.schMsMsg")
                            + " = "
                            + Long.toString(scheduleTime)
                            + Paths.line
                            + Messages.getString("Schedule.curMsMsg") + " = " + Long.toString(currentTime);
                    if (Log.isSchedDebug()) {
                        Log.log(Log.debug, msg);
                    }
                } // if (Math.abs(currentTime - scheduleTime)> 1000)
                // Sleeping the absolute gap moves the start to the due time. The clock values are
                // read again afterwards, so the lateness check below compares against the actual
                // wake-up time.
                Thread.sleep(Math.abs(currentTime - scheduleTime));
                currentTime = System.currentTimeMillis();
                current = new Date();
            } // if (currentTime < scheduleTime)
            // Gaps up to 1000 ms pass silently. A firing that starts, for example, 2500 ms after
            // its due time is only logged, and only under schedule debugging; the task still runs.
            if (Math.abs(currentTime - scheduleTime) > 1000) {
                String msg = Messages.getString("Schedule.tasMsg")
                        + " = "
                        + taskTitle
                        + Messages.getString("Schedule.morOneSecMsg")
                        + Paths.line
                        + Messages.getString("Schedule.schMsg")
                        + " = "
                        + Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(scheduleRun)
                        + Paths.line
                        + Messages.getString("Schedule.curMsg")
                        + " = "
                        + Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(current)
                        + Paths.line
                        + Messages.getString("Schedule.schMsMsg")
                        + " = "
                        + Long.toString(scheduleTime)
                        + Paths.line
                        + Messages.getString("Schedule.curMsMsg") + " = " + Long.toString(currentTime);
                if (Log.isSchedDebug()) {
                    Log.log(Log.debug, msg);
                }
            } // if (Math.abs(currentTime - scheduleTime)> 1000)

            // find the task to be run and set the contents for a task to run

            String taskFilepath = ReadData.getTaskFilepath(taskTitle);

            // A null or empty path from getTaskFilepath means the task cannot be run. The message
            // goes to the task, output, activity and debug logs, and the schedule is cancelled
            // without being re-created.
            if ((taskFilepath == null) || (taskFilepath.equals(""))) {
                String message = Messages.getString(taskType) + " - " + taskTitle
                        + Messages.getString("Schedule.notExiMsg");
                Log.log(taskLogFile, message);
                Log.log(Log.out, message);
                Log.log(Log.act, message);
                Log.log(Log.debug, message);
                Schedule.cancelSchedule(schedule);
                return;
            } // if (taskFilepath == null || taskFilepath.equals(""))
            // The run log shows the due time, scheduleRun, not the time the task actually starts.
            String runLog = Messages.getString(taskType) + " - " + taskTitle + " - "
                    + Messages.getString("Schedule.SCHEDULE_TITLE") + " = " + scheduleTitle + " , "
                    + Messages.getString("Schedule.schExeTimMsg") + " = "
                    + Schedule.GUI_DISPLAY_DATE_FORMAT.format(scheduleRun);
            Log.log(Log.act, runLog);
            Log.log(Log.out, runLog);
            Log.log(taskLogFile, runLog);

            // Re-creating the schedule here sets up its next firing before the task starts. The
            // previousRun entry is written after that, so the in-memory duplicate check measures
            // its 30 second window from this point.
            Thread.sleep(schedulerSleepTime);
            Schedule.cancelSchedule(schedule);
            Schedule.createSchedule(schdPath);
            previousRun.put(schdPath, new Date());
            VariableUtilities.setDynamicVariable(scheduleTitle + "::" + "LastScheduledRun", Schedule.GUI_DISPLAY_DATE_FORMAT.format(new Date()));

            // run() waits for launchTask to return before storing its exit code in
            // LastScheduledRunExitCode and passing it to the email notice.
            exitCode = new Task().launchTask(taskFilepath, taskType, taskTitle);
            VariableUtilities.setDynamicVariable(scheduleTitle + "::" + "LastScheduledRunExitCode", Integer.toString(exitCode));
            /*
             * display reminder to re-register if the registration is about to expire
             */
            if ((new Registration().expireWarning())) {
                // The expiry warning is logged to output only; it does not change the exit code or
                // stop the email notice below.
                String expDate = Schedule.GUI_DISPLAY_DATE_FORMAT.format(new Registration().getExpireDate());
                String warning = Messages.getString("RunTask.remTriExpMsg") + expDate;
                Log.log(Log.out, warning);
            }
            EmailNotifyCode.emailNotify(taskType, taskTitle, exitCode);
        } catch (Exception e) {
            // Any exception, including an interrupted sleep or a throwing task launch, cancels and
            // re-creates the schedule so it keeps firing. The message is then logged to the debug,
            // output and task logs.
            Schedule.cancelSchedule(schedule);
            Schedule.createSchedule(schdPath);
            Log.debug(e);
            Log.log(Log.out, e.getLocalizedMessage());
            Log.log(taskLogFile, e.getLocalizedMessage());
        }
    }

    /**
     * Used to check for previous run of this same instance of a schedule ID
     * 
     * @param schdPath
     *            Schedule path
     * @return Boolean for multiple trigger
     */
    synchronized private boolean isMultipleTrigger(String schdPath) {
        // The result stays false unless a stored time for the same path lies within 30 seconds of
        // now. Any exception is logged and also yields false.
        boolean isMultiple = false;
        try {
            long currentTime = System.currentTimeMillis();
            Date current = new Date();
            Object obj = previousRun.get(schdPath);
            // The first sighting of a path stores the current time and reports no duplicate.
            if (obj != null) {
                Date dt = (Date) obj;
                if (debug) {
                    String msg = "ScheduleRunner.isMultipleTrigger: Instance = " + Integer.toString(instance)
                            + " - schedulePath = " + schdPath + " - previous run time = " + dt.toString();
                    Log.log(Log.debug, msg);
                }
                long previousTime = dt.getTime();
                // Example: stored 12:00:00 and now 12:00:20 gives 20000 ms, under 30000, so it is
                // a duplicate and the stored time is left unchanged. At 12:00:45 the gap is 45000
                // ms, so the time is replaced and the firing is allowed. Math.abs also treats a
                // stored time up to 30 seconds in the future as a duplicate.
                if (Math.abs(currentTime - previousTime) < 30000) {
                    if (debug) {
                        String msg = "ScheduleRunner.isMultipleTrigger: Instance = " + Integer.toString(instance)
                                + " - " + Messages.getString("Schedule.thiSecMsg") + " = " + schdPath;
                        Log.log(Log.debug, msg);
                    }
                    isMultiple = true;
                } else {
                    previousRun.put(schdPath, current);
                    if (debug) {
                        String msg = "ScheduleRunner.isMultipleTrigger: Instance = " + Integer.toString(instance)
                                + " - " + "Added entry to previous run map: " + schdPath + " - time = "
                                + current.toString();
                        Log.log(Log.debug, msg);
                    }
                }
            } else {
                previousRun.put(schdPath, current);
                if (debug) {
                    String msg = "ScheduleRunner.isMultipleTrigger: Instance = " + Integer.toString(instance) + " - "
                            + "Added entry to previous run map: " + schdPath + " - time = " + current.toString();
                    Log.log(Log.debug, msg);
                }
            }
            if (debug) {
                Log.log(Log.debug, "ScheduleRunner.isMultipleTrigger: Instance = " + Integer.toString(instance) + " - "
                        + "previousRun Hashmap = " + previousRun.toString());
            }
        } catch (Exception e) {
            Log.debug(e);
        }
        return isMultiple;
    }

    /**
     * Checks for a previous run of the schedule, recorded in a file in the variables folder, within the last 30
     * seconds
     * 
     * @param schdPath
     *            Schedule path
     * @return Boolean for multiple trigger
     */
    synchronized
    private boolean isMultipleTriggerExternalProcesses(String schdPath) {
        boolean isMultiple = false;
        // The same US long date-time format is used to write and to parse the stored time, so file
        // entries read back the same whatever the default locale is.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.US);
        try {
            // Math.round(5000 * Math.random()) gives a delay from 0 to 5000 ms, so runners that
            // fire together are unlikely to read the file at the same moment.
            long delay = Math.round(5000 * Math.random());
            Thread.sleep(delay);
            String name = new File(schdPath).getName();
            // There is one file per schedule file name in the variables folder. The key also holds
            // the full schedule path, so two schedules with the same file name in different
            // folders share a file but keep separate keys.
            String path = Paths.VARIABLES_FOLDER + File.separator + name + "_prevRunExtProc";
            String prevRunProp = name + "::prevRunExtProc::" + schdPath;

            Properties prop = new Properties();
            File f = new File(path);

            // A missing file is created empty, so the load below finds no entry and the first
            // firing is allowed.
            if (!f.exists()) {
                f.createNewFile();
            }
            FileInputStream fis = new FileInputStream(f);

            prop.load(fis);
            fis.close();
            Date current = new Date();
            long currentTime = System.currentTimeMillis();


            Object obj = prop.getProperty(prevRunProp);
            if (obj != null) {
                // A stored value that cannot be parsed throws, so the method logs it and returns
                // false without rewriting the file.
                Date dt = df.parse(obj.toString());
                if (debug) {
                    String msg = "ScheduleRunner.isMultipleTriggerExternalProcesses: Instance = "
                            + Integer.toString(instance) + " - " + "schedulePath = " + schdPath
                            + " - previous run time = " + dt.toString();
                    Log.log(Log.debug, msg);
                }
                long previousTime = dt.getTime();
                // This uses the same 30 second window as isMultipleTrigger. On a duplicate the
                // stored time stays; on an older entry it is replaced with now.
                if (Math.abs(currentTime - previousTime) < 30000) {
                    if (debug) {
                        String msg = "ScheduleRunner.isMultipleTriggerExternalProcesses: Instance = "
                                + Integer.toString(instance) + " - " + Messages.getString("Schedule.thiSecMsg")
                                + " = " + schdPath;
                        Log.log(Log.debug, msg);
                    }
                    isMultiple = true;
                } else {
                    prop.put(prevRunProp, df.format(current));
                    if (debug) {
                        String msg = "ScheduleRunner.isMultipleTriggerExternalProcesses: Instance = "
                                + Integer.toString(instance) + " - " + "Added entry to previous run map: "
                                + prevRunProp + " - time = " + current.toString();
                        Log.log(Log.debug, msg);
                    }
                }
            } else {
                prop.put(prevRunProp, df.format(current));
                if (debug) {
                    String msg = "ScheduleRunner.isMultipleTriggerExternalProcesses: Instance = "
                            + Integer.toString(instance) + " - " + "Added entry to previous run map: " + prevRunProp
                            + " - time = " + current.toString();
                    Log.log(Log.debug, msg);
                }

            }

            if (debug) {
                Log.log(Log.debug, "ScheduleRunner.isMultipleTriggerExternalProcesses: Instance = "
                        + Integer.toString(instance) + " - " + "previousRun properties = " + prop.toString());
            }
            // The file is rewritten on every call that gets this far, also after a duplicate. In
            // that case only the timestamp comment that Properties.store writes changes.
            FileOutputStream fos = new FileOutputStream(f);
            prop.store(fos, "PREVIOUS_RUNS");
            fos.close();

        } catch (Exception e) {
            Log.debug(e);
        }

        return isMultiple;
    }

    /**
     * Returns whether duplicate schedule check is being used
     * 
     * @return <code>true</code> if multiple schedule check is being used and <code>false</code> if duplicate schedule
     *         check is not being used
     */
    public static boolean isMultiTriggerCheck() {
        // Each call re-reads the settings file and refreshes the static field. A missing key
        // defaults to true, so the in-memory check is on unless turned off.
        Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
        multiTriggerCheck = new Boolean(props.getProperty(MULTI_TRIGGER_CHECK_KEY, "true"));
        return multiTriggerCheck;
    }

    /**
     * Sets multiple schedule check
     * 
     * @param multiTriggerCheck
     *            sets whether or not multiple schedule check should be used
     */
    public static void setMultiTriggerCheck(boolean multiTriggerCheck) {
        // The static field is set at once, but isMultiTriggerCheck reloads the file anyway, so the
        // saved value is what takes effect. The file is loaded first and only this key is replaced
        // before saving.
        ScheduleRunner.multiTriggerCheck = multiTriggerCheck;
        Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
        props.put(MULTI_TRIGGER_CHECK_KEY, new Boolean(multiTriggerCheck).toString());
        UtilityMethods.saveProperties(props, Paths.SCHEDULER_SETTINGS_FILEPATH, propFileHeader);
    }

    /**
     * Indicates whether the file based multiple trigger check, which also sees runs by other processes, is used.
     * 
     * @return the multiTriggerExternalProcessesCheck setting
     */
    public static boolean isMultiTriggerExternalProcessesCheck() {
        // A missing key defaults to false, so the file based check is off unless enabled.
        Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
        multiTriggerExternalProcessesCheck = new Boolean(props.getProperty(
                MULTI_TRIGGER_CHECK_EXTERNAL_PROCESSES_KEY, "false"));
        return multiTriggerExternalProcessesCheck;

    }

    /**
     * Sets whether the file based multiple trigger check, which also sees runs by other processes, is used
     * 
     * @param multiTriggerExternalProcessesCheck
     *            boolean indicating whether the check is used
     */
    public static void setMultiTriggerExternalProcessesCheck(boolean multiTriggerExternalProcessesCheck) {
        // As in setMultiTriggerCheck, the field is set, the file is loaded, this key is replaced
        // and the file is saved.
        ScheduleRunner.multiTriggerExternalProcessesCheck = multiTriggerExternalProcessesCheck;
        Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
        props.put(MULTI_TRIGGER_CHECK_EXTERNAL_PROCESSES_KEY, new Boolean(multiTriggerExternalProcessesCheck)
                .toString());
        UtilityMethods.saveProperties(props, Paths.SCHEDULER_SETTINGS_FILEPATH, propFileHeader);
    }

    /**
     * Returns the current scheduler sleep time in msec
     * 
     * @return Integer value in msec for the scheduler sleep time in msec
     */
    public static int getSchedulerSleepTime() {
        // A missing key gives 100 ms. The sign is dropped, so -250 becomes 250, and a non-numeric
        // value throws NumberFormatException to the caller. run() reads only the static field,
        // which keeps its value of 100 until this getter or the setter runs.
        Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
        String temp = props.getProperty(SCHEDULER_SLEEP_TIME_KEY, "100");
        schedulerSleepTime = Math.abs(Integer.parseInt(temp));
        return schedulerSleepTime;
    }

    /**
     * Sets the scheduler sleep time in msec
     * 
     * @param schedulerSleepTime
     *            the schedulerSleepTime to set in msec
     */
    public static void setSchedulerSleepTime(int schedulerSleepTime) {
        // The sign is dropped, as in the getter, so -200 is stored and saved as 200 msec.
        ScheduleRunner.schedulerSleepTime = Math.abs(schedulerSleepTime);
        // The normalized field value, not the argument, is saved, matching what the getter later
        // returns.
        Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
        props.put(SCHEDULER_SLEEP_TIME_KEY, Integer.toString(ScheduleRunner.schedulerSleepTime));
        UtilityMethods.saveProperties(props, Paths.SCHEDULER_SETTINGS_FILEPATH, propFileHeader);
    }
}
