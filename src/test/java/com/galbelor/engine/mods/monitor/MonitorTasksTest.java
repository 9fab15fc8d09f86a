package com.galbelor.engine.mods.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galbelor.testing.StoredTasks.storeUnique;
import static com.galbelor.testing.StoredTasks.var;
import static com.galbelor.testing.WorkFiles.write;

import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Folder, file and log monitor jobs and the directory loops: each task is stored with the keys its
 * wizard writes (gui/mods/monitor), run by title through RunTask, and its follow-up task (a stored
 * Make Directory task whose folder the test looks for) must run when the watched change or
 * condition is there, and not before.
 */
public class MonitorTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final long HOUR = 3600000L;

	/** The follow-up: a stored Make Directory task for the given (possibly variable) path. */
	private static String followUp(String path) {
		return storeUnique("TaskTypes.DIRECTORY_MAKE", "followUp", path);
	}

	@Test
	public void directoryMonitorFiresOnlyForNewOrChangedFiles() throws Exception {
		long now = System.currentTimeMillis();
		File dir = tmp.newFolder("watched");
		File marker = new File(tmp.getRoot(), "fired");
		write(new File(dir, "a.txt"), "a", now - HOUR);
		write(new File(dir, "b.log"), "b", now - HOUR);
		String title = storeUnique("TaskTypes.DIRECTORY_MONITOR", "dirMonitor", dir.getPath(), "*.txt", "false",
				followUp(marker.getPath()), "VariablesTask.ASCENDING_ORDER", "FileListSorter.SORT_BY_NAME");

		assertEquals("first run sees a.txt as new", -100, new RunTask().runTaskWait(title));
		assertTrue(marker.delete());
		assertEquals("#a.txt", var(title, "Filenames"));

		assertEquals("nothing changed", 0, new RunTask().runTaskWait(title));
		write(new File(dir, "b.log"), "changed, but filtered out", now);
		assertEquals(0, new RunTask().runTaskWait(title));
		assertFalse(marker.exists());

		write(new File(dir, "a.txt"), "changed", now);
		write(new File(dir, "c.txt"), "new", now);
		assertEquals(-100, new RunTask().runTaskWait(title));
		assertTrue(marker.isDirectory());
		assertEquals("#a.txt^#c.txt", var(title, "Filenames"));

		// including subfolders, a file changed below the folder is seen too
		String tree = storeUnique("TaskTypes.DIRECTORY_MONITOR", "dirMonitorTree", dir.getPath(), "*.txt", "true",
				followUp(marker.getPath()), "VariablesTask.ASCENDING_ORDER", "FileListSorter.SORT_BY_NAME");
		assertEquals(-100, new RunTask().runTaskWait(tree));
		assertTrue(marker.delete());
		assertEquals(0, new RunTask().runTaskWait(tree));
		write(new File(dir, "sub/d.txt"), "deep", now);
		assertEquals(0, new RunTask().runTaskWait(title));
		assertFalse(marker.exists());
		assertEquals(-100, new RunTask().runTaskWait(tree));
		assertEquals("#d.txt", var(tree, "Filenames"));
	}

	@Test
	public void subdirectoryMonitorFiresWhenMatchingSubfolderExists() throws Exception {
		File dir = tmp.newFolder("inbox");
		File marker = new File(tmp.getRoot(), "fired");
		new File(dir, "other").mkdir();
		String title = storeUnique("TaskTypes.SUBDIRECTORY_MONITOR", "subdirMonitor", dir.getPath(), "job*", "true", "false",
				"VariablesTask.OLDER_THAN", "1", "Schedule.MINUTE", "false", "VariablesTask.GREATER_THAN", "1",
				followUp(marker.getPath()), "false", "VariablesTask.GREATER_THAN", "1",
				"VariablesTask.DESCENDING_ORDER", "FileListSorter.SORT_BY_NAME", "false");

		assertEquals(0, new RunTask().runTaskWait(title));
		assertFalse(marker.exists());

		new File(dir, "job1").mkdir();
		new File(dir, "job2").mkdir();
		assertEquals(-100, new RunTask().runTaskWait(title));
		assertTrue(marker.isDirectory());
		assertEquals("sorted descending as stored", "job2", var(title, "FirstSubdirectoryName"));
	}

	/** Conditions the subfolder monitor rests on: files in a subfolder, their total size, the subfolder's date. */
	@Test
	public void subdirectoryMonitorFiresOnTotalsSizeAndDate() throws Exception {
		long now = System.currentTimeMillis();
		File dir = tmp.newFolder("queues");
		File q = new File(dir, "q1");
		q.mkdir();
		write(new File(q, "one.msg"), "1", now);
		q.setLastModified(now - 2 * HOUR);
		File marker = new File(tmp.getRoot(), "fired");
		String follow = followUp(marker.getPath());
		// more than 1 file; more than 1 KB in total; changed within the last hour
		String totals = storeUnique("TaskTypes.SUBDIRECTORY_MONITOR", "subdirTotals", dir.getPath(), "q*", "false", "false",
				"VariablesTask.NEWER_THAN", "1", "Schedule.HOUR", "true", "VariablesTask.GREATER_THAN", "1", follow,
				"false", "VariablesTask.GREATER_THAN", "1", "", "", "false");
		String size = storeUnique("TaskTypes.SUBDIRECTORY_MONITOR", "subdirSize", dir.getPath(), "q*", "false", "false",
				"VariablesTask.NEWER_THAN", "1", "Schedule.HOUR", "false", "VariablesTask.GREATER_THAN", "1", follow,
				"true", "VariablesTask.GREATER_THAN", "1", "", "", "false");
		String date = storeUnique("TaskTypes.SUBDIRECTORY_MONITOR", "subdirDate", dir.getPath(), "q*", "false", "true",
				"VariablesTask.NEWER_THAN", "1", "Schedule.HOUR", "false", "VariablesTask.GREATER_THAN", "1", follow,
				"false", "VariablesTask.GREATER_THAN", "1", "", "", "false");
		for (String title : new String[] { totals, size, date }) {
			assertEquals(title, 0, new RunTask().runTaskWait(title));
			assertFalse(marker.exists());
		}
		write(new File(q, "two.msg"), new String(new char[2000]).replace('\0', 'x'), now);
		for (String title : new String[] { totals, size, date }) {
			assertEquals(title, -100, new RunTask().runTaskWait(title));
			assertTrue(marker.delete());
		}
	}

	/** Conditions the file monitor rests on: file exists, file size, total count, modified date. */
	@Test
	public void fileMonitorFiresOnEachCondition() throws Exception {
		long now = System.currentTimeMillis();
		File dir = tmp.newFolder("drop");
		File marker = new File(tmp.getRoot(), "fired");
		String follow = followUp(marker.getPath());
		// exists, size > 1 KB, more than 2 files, newer than 30 minutes: one switch each
		String[][] checks = {
				{ "true", "false", "false", "false" }, { "false", "true", "false", "false" },
				{ "false", "false", "true", "false" }, { "false", "false", "false", "true" } };
		String[] titles = new String[checks.length];
		for (int i = 0; i < checks.length; i++)
			titles[i] = storeUnique("TaskTypes.FILE_MONITOR", "fileMonitor", dir.getPath(), "*.csv", checks[i][0],
					checks[i][1], "VariablesTask.GREATER_THAN", "1", checks[i][3], "VariablesTask.NEWER_THAN", "30",
					"Schedule.MINUTE", checks[i][2], "VariablesTask.GREATER_THAN", "2", follow, "false",
					"VariablesTask.GREATER_THAN", "1", "VariablesTask.ASCENDING_ORDER", "FileListSorter.SORT_BY_NAME",
					"false");

		write(new File(dir, "note.txt"), "not a csv", now);
		write(new File(dir, "small.csv"), "x", now - HOUR);
		for (int i = 0; i < titles.length; i++) {
			int expected = i == 0 ? -100 : 0;
			assertEquals("check " + i + " before", expected, new RunTask().runTaskWait(titles[i]));
			assertEquals(i == 0, marker.delete());
		}
		write(new File(dir, "big.csv"), new String(new char[2000]).replace('\0', 'x'), now);
		for (int i = 1; i < titles.length; i++) {
			assertEquals("check " + i + " after", -100, new RunTask().runTaskWait(titles[i]));
			assertTrue(marker.delete());
			if (i != 2)
				assertEquals("big.csv", var(titles[i], "FileName"));
			else
				assertEquals("3", var(titles[i], "TotalFiles"));
		}
	}

	@Test
	public void directoryLoopRunsFollowUpOncePerMatchingFile() throws Exception {
		long now = System.currentTimeMillis();
		File dir = tmp.newFolder("batch");
		File marks = new File(tmp.getRoot(), "marks");
		write(new File(dir, "a.dat"), "a", now - HOUR);
		write(new File(dir, "b.dat"), "b", now - HOUR);
		write(new File(dir, "sub/c.dat"), "c", now - HOUR);
		write(new File(dir, "skip.txt"), "s", now - HOUR);
		String loopTitle = "dirLoop" + System.nanoTime();
		String follow = followUp(marks.getPath() + File.separator + "$%" + loopTitle + "::CurrentFilename%$");
		Properties props = new Properties();
		props.setProperty("Task.TASK_TYPE", "TaskTypes.DIRECTORY_LOOP");
		props.setProperty("Task.TASK_TITLE", loopTitle);
		String[] par = { loopTitle, dir.getPath(), "*.dat", "true", "false", "VariablesTask.GREATER_THAN", "1", "false",
				"VariablesTask.OLDER_THAN", "1", "Schedule.MINUTE", "VariablesTask.ASCENDING_ORDER", "", "0", follow,
				"FileListSorter.SORT_BY_NAME", "true" };
		for (int i = 0; i < par.length; i++)
			props.setProperty(Task.PARAMETERS[i], par[i]);
		WriteData.writeTaskData("", props);

		assertEquals(-100, new RunTask().runTaskWait(loopTitle));
		String[] made = marks.list();
		Arrays.sort(made);
		assertEquals(Arrays.asList("a.dat", "b.dat", "c.dat"), Arrays.asList(made));

		// without subfolders and with at most one loop
		for (File f : marks.listFiles())
			f.delete();
		props.setProperty(Task.PARAMETERS[12], "1");
		props.setProperty(Task.PARAMETERS[16], "false");
		props.setProperty(Task.PARAMETERS[11], "VariablesTask.DESCENDING_ORDER");
		WriteData.writeTaskData("", props);
		assertEquals(-100, new RunTask().runTaskWait(loopTitle));
		assertEquals(Arrays.asList("b.dat"), Arrays.asList(marks.list()));

		// no file passes: no follow-up
		for (File f : marks.listFiles())
			f.delete();
		props.setProperty(Task.PARAMETERS[2], "*.none");
		WriteData.writeTaskData("", props);
		assertEquals(0, new RunTask().runTaskWait(loopTitle));
		assertEquals(0, marks.list().length);
	}

	@Test
	public void subdirectoryLoopRunsFollowUpOncePerMatchingSubfolder() throws Exception {
		File dir = tmp.newFolder("projects");
		File marks = new File(tmp.getRoot(), "marks");
		new File(dir, "p1").mkdir();
		new File(dir, "p2").mkdir();
		new File(dir, "x1").mkdir();
		write(new File(dir, "p3.txt"), "a file, not a folder", System.currentTimeMillis());
		String loopTitle = "subdirLoop" + System.nanoTime();
		String follow = followUp(marks.getPath() + File.separator + "$%" + loopTitle + "::CurrentSubdirectoryName%$");
		Properties props = new Properties();
		props.setProperty("Task.TASK_TYPE", "TaskTypes.SUBDIRECTORY_LOOP");
		props.setProperty("Task.TASK_TITLE", loopTitle);
		String[] par = { loopTitle, dir.getPath(), "p*", "true", "false", "VariablesTask.GREATER_THAN", "1", "false",
				"VariablesTask.OLDER_THAN", "1", "Schedule.MINUTE", follow, "", "0", "VariablesTask.ASCENDING_ORDER",
				"FileListSorter.SORT_BY_NAME", "false", "VariablesTask.GREATER_THAN", "1" };
		for (int i = 0; i < par.length; i++)
			props.setProperty(Task.PARAMETERS[i], par[i]);
		WriteData.writeTaskData("", props);

		assertEquals(-100, new RunTask().runTaskWait(loopTitle));
		String[] made = marks.list();
		Arrays.sort(made);
		assertEquals(Arrays.asList("p1", "p2"), Arrays.asList(made));
	}

	@Test
	public void logMonitorFiresOnlyForAlertsNewerThanTheLastOne() throws Exception {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy MM dd HH mm ss");
		long now = System.currentTimeMillis();
		File log = write(new File(tmp.getRoot(), "app.log"),
				fmt.format(new Date(now - HOUR)) + " ERROR disk full\n"
				+ fmt.format(new Date(now - HOUR)) + " INFO started\n", now);
		File marker = new File(tmp.getRoot(), "fired");
		String format = "formattype=tokenformat(-)tokens=SPACE(-)tokcol_1=yy(-)tokcol_2=pp(-)tokcol_3=dd"
				+ "(-)tokcol_4=HH(-)tokcol_5=mm(-)tokcol_6=ss";
		String title = storeUnique("TaskTypes.LOG_MONITOR", "logMonitor", log.getPath(), format, "ERROR,FATAL", ",",
				"LogMonitorTask.NEW_ENTRY_BOTTOM", followUp(marker.getPath()));

		assertEquals(-100, new RunTask().runTaskWait(title));
		assertTrue(marker.delete());
		assertEquals("1", var(title, "TotalAlerts"));

		assertEquals("same alert again", 0, new RunTask().runTaskWait(title));
		Files.write(log.toPath(), (fmt.format(new Date(now)) + " INFO fine\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		assertEquals(0, new RunTask().runTaskWait(title));
		assertFalse(marker.exists());

		Files.write(log.toPath(), (fmt.format(new Date(now)) + " FATAL out of memory\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		assertEquals(-100, new RunTask().runTaskWait(title));
		assertTrue(marker.isDirectory());
		assertTrue(var(title, "AlertLines").contains("FATAL out of memory"));
		assertTrue(log.delete());
		assertEquals("missing log file", 3, new RunTask().runTaskWait(title));
	}

	/** Log rules: a column date format (separator, date/time column, tokens) and newest entries at the top. */
	@Test
	public void logMonitorReadsColumnDatesWithNewestEntriesOnTop() throws Exception {
		SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		long now = System.currentTimeMillis();
		File log = write(new File(tmp.getRoot(), "top.log"),
				"7;" + fmt.format(new Date(now - HOUR)) + ";ERROR newest\n"
				+ "6;" + fmt.format(new Date(now - 2 * HOUR)) + ";INFO ok\n"
				+ "5;" + fmt.format(new Date(now - 3 * HOUR)) + ";ERROR oldest\n", now);
		File marker = new File(tmp.getRoot(), "fired");
		String format = "formattype=columnformat(-)colsep=;(-)datecol=2(-)timecol=2(-)dateformat=pp/dd/YY HH:mm:ss"
				+ "(-)tokens=/:SPACE";
		String title = storeUnique("TaskTypes.LOG_MONITOR", "logTop", log.getPath(), format, "ERROR", ",",
				"LogMonitorTask.NEW_ENTRY_TOP", followUp(marker.getPath()));

		assertEquals(-100, new RunTask().runTaskWait(title));
		assertEquals("2", var(title, "TotalAlerts"));
		assertTrue(marker.delete());
		assertEquals("the newest alert is remembered", 0, new RunTask().runTaskWait(title));
		assertFalse(marker.exists());
	}

	/** A twelve-hour log stamp of 12 PM is noon, so a 1 PM alert of the same day is newer. */
	@Test
	public void logMonitorReadsTwelvePmAsNoon() throws Exception {
		File log = write(new File(tmp.getRoot(), "noon.log"), "2020 01 05 12 30 00 PM ERROR at noon\n",
				System.currentTimeMillis());
		String format = "formattype=tokenformat(-)tokens=SPACE(-)tokcol_1=yy(-)tokcol_2=pp(-)tokcol_3=dd"
				+ "(-)tokcol_4=hh(-)tokcol_5=mm(-)tokcol_6=ss(-)tokcol_7=am_pm";
		String title = storeUnique("TaskTypes.LOG_MONITOR", "logNoon", log.getPath(), format, "ERROR", ",",
				"LogMonitorTask.NEW_ENTRY_BOTTOM", "All.none");

		assertEquals(-100, new RunTask().runTaskWait(title));
		Files.write(log.toPath(), "2020 01 05 01 30 00 PM ERROR after noon\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		assertEquals(-100, new RunTask().runTaskWait(title));
		assertEquals("1", var(title, "TotalAlerts"));
	}

	@Test(timeout = 30000)
	public void directoryChangeWaitsForTheChangeThenRunsFollowUp() throws Exception {
		File dir = tmp.newFolder("incoming");
		File marker = new File(tmp.getRoot(), "fired");
		// one minute at most, polling every second (the wizard's smallest), not continuous
		final String title = storeUnique("TaskTypes.DIRECTORY_CHANGE", "dirChange", dir.getPath(), "1", "1",
				followUp(marker.getPath()), "false");
		final AtomicInteger exit = new AtomicInteger(Integer.MIN_VALUE);
		Thread runner = new Thread() {
			public void run() {
				exit.set(new RunTask().runTaskWait(title));
			}
		};
		runner.start();
		Thread.sleep(2500);
		assertFalse("no change yet", marker.exists());
		assertTrue(runner.isAlive());

		new File(dir, "arrived.txt").createNewFile();
		runner.join(10000);
		assertFalse(runner.isAlive());
		assertEquals(-100, exit.get());
		assertTrue(marker.isDirectory());
	}
}
