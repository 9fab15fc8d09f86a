/*
 * Stops or restarts the engine process by closing the engine server, cancelling every active
 * schedule, optionally waiting for running tasks, and then exiting the JVM. Whether to wait, and
 * for how long, is read from the scheduler settings file on each getter call, and the setters
 * write the new value back to that file. During the wait, the running and killed task counts are
 * published as dynamic variables.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.util.Properties;
import java.util.Vector;

public class ShutdownEngine {

	private static int maxWaitShutdownTime;

	private static String MAX_WAIT_SHUTDOWN_TIME_KEY = "MAX_WAIT_SHUTDOWN_TIME";

	private static boolean waitShutdown = false;

	private static String WAIT_SHUTDOWN_KEY = "WAIT_SHUTDOWN";

	private static String propFileHeader = "SCHEDULER_SETTINGS";

	public static void shutdownEngine() {

		try {

			closeEngineServer();

			String info = Messages.getString("EngineServer.engShuReqMsg") + " = " + Integer.toString(Engine.getInstance());

			Log.log(Log.act, info);

			stopAllSchedules();

			waitForRunningTasks();

			System.exit(0);

		} catch (Exception ex) {

			Log.debug(ex);

		}

	}

	public static void restartEngine() {

		try {

			closeEngineServer();

			// The new engine is launched before this instance cancels its schedules and waits for
			// its tasks.
			EngineLauncher.launchEngine();

			String info = Messages.getString("EngineServer.engShuReqMsg") + " = " + Integer.toString(Engine.getInstance());

			Log.log(Log.act, info);

			stopAllSchedules();

			waitForRunningTasks();

			info = Messages.getString("Schedule.engSerShuMsg");

			Log.log(Log.act, info);

			System.exit(0);
		} catch (Exception ex) {

			Log.debug(ex);

		}

	}

	public static void closeEngineServer() {

		try {
			// A failure to close is only logged, so shutdown still goes on.
			EngineServer.getServer().close();

		} catch (Exception ex) {

			Log.debug(ex);

		}

	}

	public static void stopAllSchedules() {

		try
 {


			if (Schedule.getActiveSchedules().size() > 0) {

				Vector<String> schdTitles = new Vector<String>();

				for (int i = 0; i < Schedule.getActiveSchedules().size(); i++) {

					schdTitles.add(Schedule.getActiveSchedules().get(i).getSchduleTitle() );

				}

				Log.log(Log.act, "Cancelling schedules: " + schdTitles.toString());


				Schedule.cancelAll();

			}

		} catch (Exception ex) {

			Log.debug(ex);

		}

	}

	public static void waitForRunningTasks() {

		try
 {

			String info = "";

			// With waiting turned off the process exits here, so nothing later in this method or
			// in the caller runs.
			if (!isWaitShutdown()) {

				info = Messages.getString("EngineServer.noWaiOptMsg") + " = " + Integer.toString(Engine.getInstance());

				Log.log(Log.act, info);

				System.exit(0);

			}

			if (Task.getTasksRunning().size() > 0) {

				Log.log(Log.act, "Tasks running = " + Task.getTasksRunning().toString());

				VariableUtilities.setDynamicVariable("StoppedInstanceRunningTasks", Integer.toString(Task.getTasksRunning().size()));

				VariableUtilities.setDynamicVariable("StoppedInstanceKilledTasks", "0");

			}

			int loops = 0;

			// Four 15 second waits per minute of the maximum wait time
			int maxLoops = 4 * getMaxWaitShutdownTime();

			// With the default of 60 minutes, maxLoops is 240 checks, one every 15 seconds, so the
			// wait lasts at most about 60 minutes. A non-numeric setting throws inside the call
			// above, and the outer catch then skips the wait entirely.
			while (Task.getTasksRunning().size() > 0 && loops < maxLoops) {

				VariableUtilities.setDynamicVariable("StoppedInstanceRunningTasks", Integer.toString(Task.getTasksRunning().size()));

				Thread.sleep(15000);

				loops++;

				// Schedules that are still or again active after each sleep are cancelled once
				// more, so none can start new tasks during the wait.
				if (Schedule.getActiveSchedules().size() > 0) {

					Vector<String> schdTitles = new Vector<String>();

					for (int i = 0; i < Schedule.getActiveSchedules().size(); i++) {

						schdTitles.add(Schedule.getActiveSchedules().get(i).getSchduleTitle() );

					}

					Log.log(Log.act, "Cancelling schedules: " + schdTitles.toString());


					Schedule.cancelAll();

				}

			}

			if (Task.getTasksRunning().size() <= 0) {

				info = Messages.getString("EngineServer.engShuMsg") + " = " + Integer.toString(Engine.getInstance());

			}
			else {

				Log.log(Log.act, "Tasks killed = " + Task.getTasksRunning().toString() + " , Instance = " + Integer.toString(Engine.getInstance()) );

				info = Messages.getString("EngineServer.engWaiExcMsg") + " = " + Integer.toString(Engine.getInstance());

			}

			Log.log(Log.act, info);


			// Clears the running count and records how many tasks were left when shutdown gave up
			// waiting.
			VariableUtilities.setDynamicVariable("StoppedInstanceRunningTasks", "0");

			VariableUtilities.setDynamicVariable("StoppedInstanceKilledTasks", Integer.toString(Task.getTasksRunning().size()));

		} catch (Exception ex) {

			Log.debug(ex);

		}

	}

	public static int getMaxWaitShutdownTime() {

		// The file is re-read on every call, so edits to it take effect at the next shutdown
		// without a restart.
		Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);

		String temp = props.getProperty(MAX_WAIT_SHUTDOWN_TIME_KEY, "60");

		ShutdownEngine.maxWaitShutdownTime = Integer.parseInt(temp);

		return ShutdownEngine.maxWaitShutdownTime;

	}

	public static void setMaxWaitShutdownTime(int maxWaitShutdownTime) {

		ShutdownEngine.maxWaitShutdownTime = maxWaitShutdownTime;

		Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);

		props.put(MAX_WAIT_SHUTDOWN_TIME_KEY, Integer.toString(ShutdownEngine.maxWaitShutdownTime));

		UtilityMethods.saveProperties(props, Paths.SCHEDULER_SETTINGS_FILEPATH, propFileHeader);

	}

	public static boolean isWaitShutdown() {

		Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);

		// Only a value equal to true, ignoring case, enables waiting; a missing key means shutdown
		// does not wait.
		ShutdownEngine.waitShutdown = new Boolean(props.getProperty(WAIT_SHUTDOWN_KEY, "false") ).booleanValue();

		return ShutdownEngine.waitShutdown;

	}

	public static void setWaitShutdown(boolean waitShutdown) {

		ShutdownEngine.waitShutdown = waitShutdown;

		Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);

		// The flag is stored as the text true or false, which is the form isWaitShutdown reads
		// back.
		props.put(WAIT_SHUTDOWN_KEY, new Boolean(ShutdownEngine.waitShutdown).toString() );

		UtilityMethods.saveProperties(props, Paths.SCHEDULER_SETTINGS_FILEPATH, propFileHeader);

	}

}
