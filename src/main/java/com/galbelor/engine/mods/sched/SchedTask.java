package com.galbelor.engine.mods.sched;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Schedule;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.Date;
import java.util.Vector;

public class SchedTask extends Thread {
	public static final String SUSPEND = "Suspend";
	public static final String RESUME = "Resume";

	String header;
	String option, keepAlive = "false";
	int checkPeriod = 60;
	File taskLogFile;
	String taskTitle, scheduleTitle;
	String[] par;
	private TaskStopper taskStopper;
	public int exitCode = 0;

	public void run() {
		runTask(par);
	}// end run method
	
	public SchedTask(String[] par, TaskStopper taskStopper) {
		this.par = par;
		this.taskStopper = taskStopper;
	} // end constructor

	int runTask(String[] par) {
		exitCode = 0;
		String taskType = "TaskTypes.SCHEDULE";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		if ((exitCode = loadTaskData(par)) == 100)
			return exitCode;

		// Keep-alive compares against the exact lowercase string "true"; any other value runs the
		// check once and returns its result.
		if (keepAlive.equals("true")) {
			// Keep alive repeats the schedule check until the task is stopped
			while (true) {			
				if (taskStopper != null) {
					if(taskStopper.checkPoint() == taskStopper.SHOULD_STOP){
						taskStopper.setTaskStopped(true);
						return 99;
					}
				}
				
				// The result of schedule() is ignored here, so an invalid schedule keeps being
				// retried every period.
				schedule();

				try {
					logResponseData("Sleeping for (minutes) " + Integer.toString(checkPeriod));
					// checkPeriod is in minutes; the default 60 gives 60 * 60 * 1000 = 3600000 ms.
					Thread.sleep(checkPeriod * 60 * 1000);
				} catch (InterruptedException e) {
				}
			}
		} else {
			exitCode = schedule();
		}

		return exitCode;
	}// end runTask method

	int loadTaskData(String[] par) {
		try {
			option = par[1];
			scheduleTitle = par[2];
			keepAlive = par[3];
			String checkPeriodString = par[4];
			// A missing, non-numeric, zero or negative period all fall back to 60 minutes.
			if(checkPeriodString == null) {
				checkPeriod = 60;
			} else {
				try {
					checkPeriod = Integer.parseInt(checkPeriodString);
				} catch(RuntimeException e) {
					checkPeriod = 60;
				}
			}

			if(checkPeriod <= 0) {
				checkPeriod = 60;
			}
			
			return 0;
		} catch (Exception ex) {
			Log.debug(ex);
			logResponseData(ex.getLocalizedMessage());
			return 100;
		}
	}// end loadTaskData method

	void logResponseData(String message) {
		message = header + message;

		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}// end logResponseData method

	/**
	 * Method that makes the schedule validations
	 */
	int schedule() {
		try {
			// check if scheduleTitle is a valid schedule

			String schedulePath = "";

			// "ALL" in any case skips the file lookup, and schedulePath stays empty for it.
			if (!scheduleTitle.equalsIgnoreCase("ALL")) {
				// get schedule filepath
				schedulePath = ReadData.getScheduleFilepath(scheduleTitle);

				if (schedulePath.equals("")) {
					logResponseData("Invalid schedule : " + scheduleTitle);
					return 1;
				}
			}

			if (option.equals(SchedTask.SUSPEND)) {
				if (scheduleTitle.equalsIgnoreCase("ALL")) {
					Schedule.cancelAll();
				} else {
					// set the SCHEDULE.RUN field to be false so that the
					// schedule daemon doesn't kick that schedule in
					WriteData.writeScheduleParameter(scheduleTitle, "Schedule.RUN", "false");
					Schedule.cancelSchedule(schedulePath);
				}
			} else if (option.equals(SchedTask.RESUME)) {
				if (scheduleTitle.equalsIgnoreCase("ALL")) {
					// reschedule all schedules that are not currently running
					Vector<?> schedules = ReadData.getScheduleFiles();

					for (int i = 0; i < schedules.size(); i++) {
						File scheduleFile = (File) schedules.get(i);
						Schedule schedule = Schedule.getScheduleObject(scheduleFile.getPath());

						if(schedule == null) {
							// schedule does not exist so reschedule it
							logResponseData("Rescheduling since no schedule was found for: " + scheduleFile.getName());
							// reset the SCHEDULE.RUN field (in case it was set to false)
							WriteData.writeScheduleParameter(scheduleFile.getName(), "Schedule.RUN", "true");
							Schedule.cancelSchedule(scheduleFile.getPath());
							Schedule.createSchedule(scheduleFile.getPath());
						} else {
							Date scheduleTime = schedule.getScheduleTime();
							Date now = new Date();
							// Only schedules with no next time or a past next time are recreated,
							// so active future schedules are left untouched.
							if((scheduleTime == null) || schedule.getScheduleTime().before(now)) {
								// next execution time is null or the schedule time is before now so we need to reschedule it
								// since the schedule was suspended
								logResponseData("Rescheduling since task was suspended or next run time was in the past, or not available: " + scheduleFile.getName());
								// reset the SCHEDULE.RUN field (in case it was set to false)
								WriteData.writeScheduleParameter(scheduleFile.getName(), "Schedule.RUN", "true");
								Schedule.cancelSchedule(scheduleFile.getPath());
								Schedule.createSchedule(scheduleFile.getPath());					
							}
						}
					}
				} else {
					// set the SCHEDULE.RUN field to be true so that the
					// schedule daemon knows to kick that schedule in
					WriteData.writeScheduleParameter(scheduleTitle, "Schedule.RUN", "true");
					Schedule.cancelSchedule(schedulePath);
					Schedule.createSchedule(schedulePath);
				}
			} else {
				logResponseData("Invalid option");
				return 1;
			}

			return 0;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}// end schedule method
}
