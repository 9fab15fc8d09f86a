/*
 * Checks the active schedules once an hour and rebuilds any enabled schedule whose stored next run
 * time has already passed. startTimer must be called to begin; the first check runs one hour after
 * that. Each schedule is handled in its own try block, so one failure does not skip the rest.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.utils.Log;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduleValidator {


	ScheduledExecutorService scheduler;

	public void startTimer() {

		scheduler = Executors.newSingleThreadScheduledExecutor();

		// Initial delay and period are both one hour on a single background thread.
		scheduler.scheduleAtFixedRate(new runTask(), 1, 1, TimeUnit.HOURS);

	}

	private class runTask implements Runnable {

		@Override
		public void run() {

			Log.log(Log.debug, "Validating Schedules");

			// Catching here keeps the fixed-rate task alive, since the executor stops later runs
			// once an exception escapes.
			try {

				checkSchedules();

			} catch (RuntimeException nex) {

				Log.log(Log.debug, "ScheduleValidator: RuntimeException location 1");

				Log.debug(nex);

			}

		}

	}

	private void checkSchedules() {

		Vector<Schedule> activeSchedules = Schedule.getActiveSchedules();

		for (Schedule schedule : activeSchedules) {
			try {

				System.out.println(schedule.getSchduleTitle());

				String title = schedule.getSchduleTitle();

				// A missing RUN property counts as false, so such a schedule is skipped as
				// suspended.
				boolean scheduleEnabled = Boolean.valueOf(schedule.getProps().getProperty(Schedule.RUN, "false"));

				if (!scheduleEnabled) {

					Log.log(Log.debug, "Schedule suspended: Skipping: " + title);

					continue;

				}

				Date nextRun = schedule.getScheduleTime();

				if (nextRun == null) {

					// A null next run time is treated as now, so the check below recreates that
					// schedule.
					nextRun = new Date();

				}
				Date current = new Date();

				if (nextRun.getTime() <= current.getTime()) {

					Log.log(Log.debug, "Schedule next run in past: Recalculating schedule: " + title);

					String schedulePath = schedule.getSchdPath();

					Schedule.recreateSchedule(schedulePath);

				}

			} catch (RuntimeException nex) {
				Log.log(Log.debug, "ScheduleValidator: RuntimeException location 2");

				Log.debug(nex);
			}
		}

	}

}
