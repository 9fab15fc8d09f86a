package com.galbelor.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.Engine;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GuiEngineUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The scheduler engine as the GUI runs it: EngineLauncher starts com.galbelor.engine.Engine from
 * the program folder (the working folder) on the ENGINE_PORT setting, the engine runs its startup
 * tasks, and the GUI's client (EngineLauncher, GuiEngineUtils) sees it running and sends "run task
 * now", "reload schedules" (a schedule that runs every second until its end date), "stop task",
 * "shut down" and a Restart task, each of which the engine carries out.
 */
public class EngineTest {

	private final String id = Long.toString(System.nanoTime());
	private final File folder = new File(System.getProperty("user.dir"));

	@Before
	public void engineSettings() throws Exception {
		Engine.setEnginePort(freePort());
	}

	@After
	public void shutDownEngine() throws Exception {
		for (int i = 0; i < 20 && EngineLauncher.isEngineRunning(); i++) {
			EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
			Thread.sleep(500);
		}
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
		Properties startup = new Properties();
		startup.setProperty(Engine.startupTasksKey, "");
		UtilityMethods.saveProperties(startup, Paths.STARTUP_TASKS_SETTINGS_FILEPATH, "STARTUP_TASKS");
	}

	@Test
	public void launcherStartsEngineWhichRunsStopsSchedulesAndShutsDown() throws Exception {
		final File ticks = new File(folder, "ticks-" + id + ".txt");
		final File started = new File(folder, "startup-" + id + ".txt");
		storeCommand("tick" + id, "sh<arg>-c<arg>echo x >> " + ticks.getName());
		storeCommand("boot" + id, "sh<arg>-c<arg>echo up > " + started.getName());
		storeCommand("sleep" + id, "sleep<arg>30");
		Properties startup = new Properties();
		startup.setProperty(Engine.startupTasksKey, "boot" + id);
		UtilityMethods.saveProperties(startup, Paths.STARTUP_TASKS_SETTINGS_FILEPATH, "STARTUP_TASKS");

		startEngine();
		String[] info = EngineLauncher.getEngineReply("INFORMATION").split("\\^");
		assertEquals(folder.getPath(), info[2]);
		assertEquals(Integer.toString(Engine.getEnginePort()), info[3]);
		GuiEngineUtils.infoScheduler(false);
		assertTrue(read(Log.act).contains(MessagesGui.getString("GuiEngineUtils.portEq") + " = " + Engine.getEnginePort() + ","));
		waitFor(() -> started.exists());

		// run task now
		assertTrue(EngineLauncher.sendEngineServerMsg("RUN_TASK^tick" + id));
		waitFor(() -> lines(ticks) == 1);

		// a schedule every second until its end date four seconds ahead, loaded by "reload schedules"
		String schedule = new File(Paths.SCHEDULES_FOLDER, "tick" + id).getPath();
		Properties s = new Properties();
		s.setProperty("Schedule.RUN", "true");
		s.setProperty("Task.TASK_TYPE", "TaskTypes.COMMAND");
		s.setProperty("Task.TASK_TITLE", "tick" + id);
		s.setProperty("Schedule.FREQUENCY", "1");
		s.setProperty("Schedule.PERIOD", "0");
		s.setProperty("Schedule.HOUR", "0");
		s.setProperty("Schedule.MINUTE", "0");
		s.setProperty("Schedule.RUN_HOURS", "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,");
		s.setProperty("Schedule.RUN_DAYS", "1,2,3,4,5,6,7,");
		s.setProperty("Schedule.RUN_MONTHS", "0,1,2,3,4,5,6,7,8,9,10,11,");
		s.setProperty("Schedule.RUN_DATES", "1");
		s.setProperty("Schedule.RUN_WEEKS", "1,2,3,4,5");
		s.setProperty("Schedule.RUN_WEEKS_OF_YEAR", "");
		s.setProperty("Schedule.START_DATE", "");
		s.setProperty("Schedule.END_DATE", Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(new Date(System.currentTimeMillis() + 4000)));
		WriteData.writeScheduleData(schedule, s);
		assertTrue(EngineLauncher.sendEngineServerMsg("CREATE_ALL_SCHEDULES"));
		waitFor(() -> lines(ticks) >= 3);
		assertNotEquals("-", EngineLauncher.getEngineReply("GET_NEXT_RUN^" + schedule));
		waitFor(() -> "expired".equals(EngineLauncher.getEngineReply("GET_NEXT_RUN^" + schedule)));
		// the last run may have started just before the end date
		waitFor(() -> "false".equals(EngineLauncher.getEngineReply("IS_TASK_RUNNING^tick" + id)));
		int runs = lines(ticks);
		Thread.sleep(1500);
		assertEquals(runs, lines(ticks));
		new File(schedule).delete();

		// stop task
		assertTrue(EngineLauncher.sendEngineServerMsg("RUN_TASK^sleep" + id));
		waitFor(() -> "true".equals(EngineLauncher.getEngineReply("IS_TASK_RUNNING^sleep" + id)));
		// the task is listed as running a moment before its stopper is registered
		waitFor(() -> EngineLauncher.getEngineReply("STOP_TASK^sleep" + id).startsWith("TaskStopper module requested"));
		waitFor(() -> "false".equals(EngineLauncher.getEngineReply("IS_TASK_RUNNING^sleep" + id)));
		assertTrue(read(new File(Paths.TASKLOGS_FOLDER, "sleep" + id)).contains("exit code = 200"));

		// shut down
		assertTrue(EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE"));
		waitFor(() -> !EngineLauncher.isEngineRunning());
		waitFor(() -> ProcessHandle.current().children().noneMatch(ProcessHandle::isAlive));
	}

	@Test
	public void restartTaskReplacesEngine() throws Exception {
		Properties props = new Properties();
		props.setProperty(Task.TASK_TYPE, "TaskTypes.RESTART");
		props.setProperty(Task.TASK_TITLE, "restart" + id);
		props.setProperty(Task.PARAMETERS[0], "restart" + id);
		props.setProperty(Task.PARAMETERS[1], "");
		WriteData.writeTaskData("", props);

		startEngine();
		final String instance = EngineLauncher.getEngineReply("INFORMATION").split("\\^")[6];
		assertTrue(EngineLauncher.sendEngineServerMsg("RUN_TASK^restart" + id));
		waitFor(() -> ProcessHandle.current().children().noneMatch(ProcessHandle::isAlive));
		waitFor(() -> {
			String reply = EngineLauncher.getEngineReply("INFORMATION");
			return reply.contains("^") && !reply.endsWith("^" + instance);
		});
		assertEquals(Integer.parseInt(instance) + 1,
				Integer.parseInt(EngineLauncher.getEngineReply("INFORMATION").split("\\^")[6]));
	}

	private static void startEngine() throws Exception {
		assertFalse(EngineLauncher.isEngineRunning());
		EngineLauncher launcher = new EngineLauncher();
		launcher.start();
		launcher.join(60000);
		assertTrue(launcher.isStarted());
	}

	private void storeCommand(String title, String command) {
		Properties props = new Properties();
		props.setProperty(Task.TASK_TYPE, "TaskTypes.COMMAND");
		props.setProperty(Task.TASK_TITLE, title);
		props.setProperty(Task.PARAMETERS[0], title);
		props.setProperty(Task.PARAMETERS[1], command);
		props.setProperty(Task.PARAMETERS[2], folder.getPath());
		props.setProperty(Task.PARAMETERS[3], "1");
		props.setProperty(Task.PARAMETERS[4], "1");
		props.setProperty(Task.PARAMETERS[5], "");
		props.setProperty(Task.PARAMETERS[6], ",");
		WriteData.writeTaskData("", props);
	}

	/** A port in the engine's range 1100..3000 that is free now. */
	private static int freePort() throws Exception {
		Random random = new Random();
		for (int i = 0; i < 200; i++) {
			int port = 1100 + random.nextInt(1900);
			try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
				return port;
			} catch (Exception e) {
				// taken, try another
			}
		}
		throw new IllegalStateException("no free port");
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150; i++) {
			if (condition.call())
				return;
			Thread.sleep(100);
		}
		assertTrue("condition not met within 15 s", condition.call());
	}

	private static int lines(File f) throws Exception {
		return f.exists() ? Files.readAllLines(f.toPath()).size() : 0;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
