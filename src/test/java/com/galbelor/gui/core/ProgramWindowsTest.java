package com.galbelor.gui.core;

import static com.galbelor.testing.Windows.all;
import static com.galbelor.testing.Windows.button;
import static com.galbelor.testing.Windows.showing;
import static com.galbelor.testing.Windows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.utils.Registration;
import com.galbelor.engine.utils.StringEncrypter;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.reports.TaskReports;
import com.galbelor.gui.mods.var.UserVariableDialog;
import com.galbelor.gui.utils.RegistrationWindow;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The windows a user reaches from the main window's menus and toolbar do their job: the schedule
 * window stores a schedule that reopens with its values, the schedule and task lists keep a file
 * of an older format that they cannot move aside, task information lists each task's last
 * run, search tasks finds a task and opens its
 * editor, the task report lists the stored tasks, user variables are stored, the web interface
 * password is stored where the engine's web interface reads it, the activity log
 * viewer shows logged actions, help contents open the help pages, selective import leaves out the
 * files of an unchecked folder, a backup that cannot copy a file shows the error, and the license
 * window shows the running trial without any key being stored. Needs a display (xvfb-run).
 */
public class ProgramWindowsTest {

	@BeforeClass
	public static void mainWindowPanes() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame f = new JFrame();
			new TaskPane(f);
			new SchedulePane(f);
		});
	}

	private static Predicate<Window> optionPane() {
		return w -> w instanceof JDialog && !all(w, JOptionPane.class).isEmpty();
	}

	private static String storeEchoTask(String title) {
		Properties p = new Properties();
		p.setProperty("DATA_FORMAT", "TASK_DATA_FORMAT_7");
		p.setProperty("Task.TASK_TYPE", "TaskTypes.ECHO");
		p.setProperty("Task.TASK_TITLE", title);
		p.setProperty(com.galbelor.engine.core.Task.PARAMETERS[0], title);
		p.setProperty(com.galbelor.engine.core.Task.PARAMETERS[1], "hello");
		File f = new File(Paths.TASKS_FOLDER, title);
		f.getParentFile().mkdirs();
		UtilityMethods.saveProperties(p, f.getPath(), "TASK_DATA_FORMAT_7");
		return f.getPath();
	}

	@Test
	public void scheduleWindowStoresScheduleThatReopens() throws Exception {
		String title = "sched" + System.nanoTime();
		storeEchoTask(title);
		Set<Window> before = showing();
		SwingUtilities.invokeLater(() -> new ScheduleWindow("TaskTypes.ECHO", title, false, ""));
		final ScheduleWindow w = (ScheduleWindow) waitFor(before, x -> x instanceof ScheduleWindow);
		SwingUtilities.invokeAndWait(() -> {
			w.runPeriod.setSelectedIndex(1);
			w.runFrequency.setText("7");
		});
		SwingUtilities.invokeLater(() -> button(w, MessagesGui.getString("All.save")).doClick());
		File stored = new File(Paths.SCHEDULES_FOLDER, title);
		for (int i = 0; i < 100 && w.isShowing(); i++) Thread.sleep(50);
		assertTrue("schedule stored", stored.isFile());
		Properties p = UtilityMethods.loadProperties(stored.getPath());
		assertEquals("7", p.getProperty("Schedule.FREQUENCY"));
		assertEquals("1", p.getProperty("Schedule.PERIOD"));
		assertEquals("TaskTypes.ECHO", p.getProperty("Task.TASK_TYPE"));

		Set<Window> before2 = showing();
		SwingUtilities.invokeLater(() -> new ScheduleWindow("TaskTypes.ECHO", title, true, stored.getPath()));
		final ScheduleWindow again = (ScheduleWindow) waitFor(before2, x -> x instanceof ScheduleWindow);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("7", again.runFrequency.getText());
			assertEquals(1, again.runPeriod.getSelectedIndex());
			again.dispose();
		});
	}

	@Test
	public void scheduleOptionsCancelledAfterTheNoWeekErrorChangeNothing() throws Exception {
		String title = "weeks" + System.nanoTime();
		storeEchoTask(title);
		Set<Window> before = showing();
		SwingUtilities.invokeLater(() -> new ScheduleWindow("TaskTypes.ECHO", title, false, ""));
		final ScheduleWindow w = (ScheduleWindow) waitFor(before, x -> x instanceof ScheduleWindow);
		Set<Window> before2 = showing();
		SwingUtilities.invokeLater(() -> w.optionsButton.doClick());
		final ScheduleWindow2 options = (ScheduleWindow2) waitFor(before2, x -> x instanceof ScheduleWindow2);
		Set<Window> before3 = showing();
		SwingUtilities.invokeLater(() -> {
			for (javax.swing.JCheckBox week : options.weeksBox) week.setSelected(false);
			button(options, MessagesGui.getString("All.save")).doClick();
		});
		Window error = waitFor(before3, optionPane());
		SwingUtilities.invokeAndWait(error::dispose);
		SwingUtilities.invokeAndWait(() -> button(options, MessagesGui.getString("All.cancel")).doClick());
		SwingUtilities.invokeLater(() -> button(w, MessagesGui.getString("All.save")).doClick());
		File stored = new File(Paths.SCHEDULES_FOLDER, title);
		for (int i = 0; i < 100 && w.isShowing(); i++) Thread.sleep(50);
		Properties p = UtilityMethods.loadProperties(stored.getPath());
		assertEquals("1,2,3,4,5", p.getProperty("Schedule.RUN_WEEKS"));
		assertEquals("", p.getProperty("Schedule.START_DATE"));
		assertEquals("", p.getProperty("Schedule.END_DATE"));
	}

	/** A port in the engine's range 1100..3000 that is free now. */
	private static int freeEnginePort() throws Exception {
		java.util.Random random = new java.util.Random();
		for (int i = 0; i < 200; i++) {
			int port = 1100 + random.nextInt(1900);
			try (java.net.ServerSocket s = new java.net.ServerSocket(port, 1, java.net.InetAddress.getLoopbackAddress())) {
				return port;
			} catch (Exception e) {
				// taken, try another
			}
		}
		throw new IllegalStateException("no free port");
	}

	/** The status texts the event thread shows, each new one once, until one equals last (at most 30 s). */
	private static List<String> statusTextsUntil(String last) throws Exception {
		final List<String> shown = new ArrayList<String>();
		final String[] now = new String[1];
		long end = System.currentTimeMillis() + 30000;
		while (!shown.contains(last) && System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(() -> now[0] = MainToolbar.statusLabel.getText());
			if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now[0])) shown.add(now[0]);
			Thread.sleep(50);
		}
		return shown;
	}

	/**
	 * Starts the engine with start, run on the event thread with the main toolbar shown (a Yes
	 * answers the question it asks, if asks): the window shows launching, then the started engine.
	 */
	private static void startsTheEngineShowingTheLaunch(java.util.function.Consumer<javax.swing.JToolBar> start, boolean asks, String launching) throws Exception {
		com.galbelor.engine.Engine.setEnginePort(freeEnginePort());
		final javax.swing.JToolBar[] bar = new javax.swing.JToolBar[1];
		SwingUtilities.invokeAndWait(() -> {
			MainToolbar.statusLabel = new JLabel("");
			bar[0] = new MainToolbar(new JFrame()).getDisplayToolbar();
		});
		try {
			Set<Window> before = showing();
			SwingUtilities.invokeLater(() -> start.accept(bar[0]));
			if (asks) {
				final Window ask = waitFor(before, optionPane());
				SwingUtilities.invokeLater(() -> all(ask, JOptionPane.class).get(0).setValue(JOptionPane.YES_OPTION));
			}
			String started = com.galbelor.engine.Messages.getString("EngineLauncher.engStaMsg");
			List<String> shown = statusTextsUntil(started);
			shown.remove("");
			assertEquals(List.of(launching, started), shown);
			SwingUtilities.invokeAndWait(() -> assertTrue(button(bar[0], "Engine").getIcon() == com.galbelor.gui.utils.Images.ENGINE_RUNNING24));
			assertTrue(com.galbelor.engine.core.EngineLauncher.isEngineRunning());
		} finally {
			for (int i = 0; i < 20 && com.galbelor.engine.core.EngineLauncher.isEngineRunning(); i++) {
				com.galbelor.engine.core.EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
				Thread.sleep(500);
			}
		}
	}

	@Test
	public void engineButtonStartsTheEngineWhileTheWindowShowsTheLaunch() throws Exception {
		startsTheEngineShowingTheLaunch(bar -> button(bar, "Engine").doClick(), true, MessagesGui.getString("GuiEngineUtils.lauEngMsg"));
	}

	/** The menu's Start scheduler item. */
	@Test
	public void startSchedulerStartsTheEngineWhileTheWindowShowsTheLaunch() throws Exception {
		startsTheEngineShowingTheLaunch(bar -> GuiEngineUtils.startScheduler(), false, MessagesGui.getString("GuiEngineUtils.launEngMsg"));
	}

	@Test
	public void unixNohupRelaunchShowsTheShutdownUntilTheEngineStops() throws Exception {
		com.galbelor.engine.Engine.setEnginePort(freeEnginePort());
		SwingUtilities.invokeAndWait(() -> {
			MainToolbar.statusLabel = new JLabel("");
			new MainToolbar(new JFrame()).getDisplayToolbar();
		});
		// an engine that still answers for a while after it is asked to shut down
		final java.net.ServerSocket stopping = new java.net.ServerSocket(com.galbelor.engine.Engine.getEnginePort());
		new Thread(() -> {
			try {
				while (true) stopping.accept().close();
			} catch (Exception e) {
				// stopped
			}
		}).start();
		try {
			Set<Window> before = showing();
			SwingUtilities.invokeLater(() -> new com.galbelor.gui.utils.UnixNohup(new JFrame()));
			final Window w = waitFor(before, x -> x instanceof com.galbelor.gui.utils.UnixNohup);
			SwingUtilities.invokeLater(() -> button(w, MessagesGui.getString("UnixService.unixLaunch")).doClick());
			final java.util.concurrent.BlockingQueue<String> answer = new java.util.concurrent.ArrayBlockingQueue<String>(1);
			SwingUtilities.invokeLater(() -> answer.add(MainToolbar.statusLabel.getText()));
			assertEquals(MessagesGui.getString("UnixService.shutDownMsg"), answer.poll(3, java.util.concurrent.TimeUnit.SECONDS));
			stopping.close();
			String relaunch = MessagesGui.getString("UnixService.relaunchMsg");
			List<String> shown = statusTextsUntil(relaunch);
			assertEquals(relaunch, shown.get(shown.size() - 1));
			for (int i = 0; i < 100 && w.isShowing(); i++) Thread.sleep(50);
			assertFalse(w.isShowing());
			for (int i = 0; i < 300 && !com.galbelor.engine.core.EngineLauncher.isEngineRunning(); i++) Thread.sleep(100);
			assertTrue("engine relaunched", com.galbelor.engine.core.EngineLauncher.isEngineRunning());
		} finally {
			stopping.close();
			for (int i = 0; i < 20 && com.galbelor.engine.core.EngineLauncher.isEngineRunning(); i++) {
				com.galbelor.engine.core.EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
				Thread.sleep(500);
			}
		}
	}

	@Test
	public void scheduleListKeepsAnOlderFormatScheduleItCannotMoveAside() throws Exception {
		File old = new File(Paths.SCHEDULES_FOLDER, "old" + System.nanoTime());
		Properties p = new Properties();
		p.setProperty("DATA_FORMAT", "SCHEDULE_DATA_FORMAT_6");
		UtilityMethods.saveProperties(p, old.getPath(), "");
		File temp = new File(Paths.TEMP_FOLDER), aside = new File(Paths.TEMP_FOLDER + System.nanoTime());
		assertTrue(temp.renameTo(aside));
		try {
			new ScheduleTableDirectoryModel(new File(Paths.SCHEDULES_FOLDER));
		} finally {
			aside.renameTo(temp);
		}
		assertTrue("schedule file kept", old.delete());
	}

	@Test
	public void taskListKeepsAnOlderFormatTaskItCannotMoveAside() throws Exception {
		File old = new File(Paths.TASKS_FOLDER, "old" + System.nanoTime());
		Properties p = new Properties();
		p.setProperty("DATA_FORMAT", "TASK_DATA_FORMAT_6");
		UtilityMethods.saveProperties(p, old.getPath(), "");
		File temp = new File(Paths.TEMP_FOLDER), aside = new File(Paths.TEMP_FOLDER + System.nanoTime());
		assertTrue(temp.renameTo(aside));
		try {
			ReadData.getTaskFiles();
		} finally {
			aside.renameTo(temp);
		}
		assertTrue("task file kept", old.delete());
	}

	@Test
	public void searchTasksListsMatchingTitlesAndOpensTheEditor() throws Exception {
		String stamp = Long.toString(System.nanoTime());
		storeEchoTask("findme" + stamp);
		storeEchoTask("other" + stamp);
		Set<Window> before = showing();
		SwingUtilities.invokeLater(() -> new SearchTasks());
		final Window w = waitFor(before, x -> x instanceof SearchTasks);
		final List<String> listed = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			all(w, JTextField.class).get(0).setText("findme" + stamp);
			JList<?> list = all(w, JList.class).get(0);
			for (int i = 0; i < list.getModel().getSize(); i++) listed.add(list.getModel().getElementAt(i).toString());
			list.setSelectedIndex(0);
		});
		assertEquals(List.of("findme" + stamp), listed);
		Set<Window> before2 = showing();
		SwingUtilities.invokeLater(() -> button(w, "GO").doClick());
		Window editor = waitFor(before2, x -> x instanceof com.galbelor.gui.mods.misc.Echo);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("findme" + stamp, all(editor, JTextField.class).get(0).getText());
			editor.dispose();
			w.dispose();
		});
	}

	@Test
	public void taskReportListsTheStoredTasks() throws Exception {
		String title = "report" + System.nanoTime();
		storeEchoTask(title);
		File folder = Files.createTempDirectory("reports").toFile();
		Set<Window> before = showing();
		SwingUtilities.invokeLater(() -> new TaskReports());
		final Window w = waitFor(before, x -> x instanceof TaskReports);
		Set<Window> before2 = showing();
		SwingUtilities.invokeLater(() -> {
			for (JTextField t : all(w, JTextField.class)) t.setText(folder.getPath());
			button(w, "Create Report").doClick();
		});
		Window done = waitFor(before2, optionPane());
		SwingUtilities.invokeAndWait(() -> { done.dispose(); w.dispose(); });
		String report = new String(Files.readAllBytes(new File(UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH).getProperty("lastTaskTextReport")).toPath()));
		assertTrue(report, report.contains("Task Title = " + title));
		assertTrue(report, report.contains("Task Type = Echo"));
	}

	@Test
	public void taskReportThatCannotBeWrittenIsNotShownAsDone() throws Exception {
		storeEchoTask("unwritten" + System.nanoTime());
		File notAFolder = Files.createTempFile("reports", ".txt").toFile();
		String lastReport = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH, null).getProperty("lastTaskTextReport");
		Set<Window> before = showing();
		SwingUtilities.invokeLater(() -> new TaskReports());
		final Window w = waitFor(before, x -> x instanceof TaskReports);
		Set<Window> before2 = showing();
		SwingUtilities.invokeLater(() -> {
			for (JTextField t : all(w, JTextField.class)) t.setText(notAFolder.getPath());
			button(w, "Create Report").doClick();
		});
		Window shown = waitFor(before2, optionPane());
		final String[] message = new String[1];
		SwingUtilities.invokeAndWait(() -> { message[0] = String.valueOf(all(shown, JOptionPane.class).get(0).getMessage()); shown.dispose(); w.dispose(); });
		assertTrue(message[0], message[0].contains("could not write report"));
		assertEquals(lastReport, UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH, null).getProperty("lastTaskTextReport"));
	}

	/** Opens the user variable window and creates name = "forty two" there with Create New, ticking Encrypt when asked. */
	private Window createUserVariable(final String name, final boolean encrypt) throws Exception {
		Set<Window> before = showing();
		SwingUtilities.invokeLater(() -> new UserVariableDialog());
		final Window w = waitFor(before, x -> x instanceof UserVariableDialog);
		Set<Window> before2 = showing();
		SwingUtilities.invokeLater(() -> button(w, "Create New").doClick());
		final Window ask = waitFor(before2, optionPane());
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> f = all(ask, JTextField.class);
			f.get(0).setText(name);
			f.get(1).setText("forty two");
			if (encrypt) all(ask, JCheckBox.class).get(0).setSelected(true);
			all(ask, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION);
		});
		return w;
	}

	@Test
	public void userVariableIsCreated() throws Exception {
		String name = "uservar" + System.nanoTime();
		final Window w = createUserVariable(name, false);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("forty two", UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH).getProperty(name));
		SwingUtilities.invokeAndWait(w::dispose);
	}

	@Test
	public void encryptedUserVariableKeepsItsValueWhenEditedAndOkPressedUnchanged() throws Exception {
		String name = "secretvar" + System.nanoTime();
		final Window w = createUserVariable(name, true);
		SwingUtilities.invokeAndWait(() -> all(w, JComboBox.class).get(0).setSelectedItem("ENCRYPTED::" + name));
		Set<Window> before3 = showing();
		SwingUtilities.invokeLater(() -> button(w, "Edit Value").doClick());
		final Window edit = waitFor(before3, optionPane());
		SwingUtilities.invokeAndWait(() -> all(edit, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(() -> { });
		String stored = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH).getProperty("ENCRYPTED::" + name);
		assertEquals("forty two", new StringEncrypter("DESede").decrypt(stored));
		SwingUtilities.invokeAndWait(w::dispose);
	}

	@Test
	public void taskInformationShowsTheLastRunOfEachTask() throws Exception {
		String title = "info" + System.nanoTime();
		storeEchoTask(title);
		assertEquals(0, new com.galbelor.engine.core.RunTask().runTaskWait(title));
		Set<Window> before = showing();
		SwingUtilities.invokeLater(() -> new TaskInformationWindow());
		// without a running engine the window first says so
		long end = System.currentTimeMillis() + 5000;
		Window info = null;
		while (info == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			for (Window w : showing()) {
				if (before.contains(w)) continue;
				if (w instanceof TaskInformationWindow) info = w;
				else if (optionPane().test(w)) SwingUtilities.invokeLater(w::dispose);
			}
		}
		assertNotNull(info);
		final Window shown = info;
		SwingUtilities.invokeAndWait(() -> {
			List<String> row = null;
			for (javax.swing.JTable t : all(shown, javax.swing.JTable.class))
				for (int r = 0; r < t.getRowCount(); r++)
					if (title.equals(t.getValueAt(r, 0)) && t.getColumnCount() == 8) {
						row = new ArrayList<String>();
						for (int c = 0; c < 8; c++) row.add(String.valueOf(t.getValueAt(r, c)));
					}
			assertNotNull("task listed under All Tasks", row);
			assertEquals("Echo", row.get(1));
			assertEquals("0", row.get(4));
			assertFalse(row.get(5).isEmpty());
			shown.dispose();
		});
	}

	@Test
	public void webInterfacePasswordIsStoredForTheEngine() throws Exception {
		Set<Window> before = showing();
		SwingUtilities.invokeLater(() -> new WebInterfaceWindow(null));
		final Window w = waitFor(before, x -> x instanceof WebInterfaceWindow);
		Set<Window> before2 = showing();
		SwingUtilities.invokeLater(() -> {
			all(w, javax.swing.JPasswordField.class).get(0).setText("webpass7");
			javax.swing.JCheckBox use = all(w, javax.swing.JCheckBox.class).get(0);
			if (!use.isSelected()) use.doClick();
			button(w, MessagesGui.getString("All.save")).doClick();
		});
		Window saved = waitFor(before2, optionPane());
		SwingUtilities.invokeAndWait(saved::dispose);
		assertEquals("true", com.galbelor.engine.core.WebInterface.getUsingPassword());
		assertEquals("webpass7", com.galbelor.engine.core.WebInterface.getPassword());
		// stored encoded like the other passwords, not in plain text
		String stored = new String(Files.readAllBytes(new File(Paths.WEB_INTERFACE_SETTINGS_FILEPATH).toPath()), "UTF-8");
		assertFalse(stored, stored.contains("webpass7"));
		SwingUtilities.invokeAndWait(() -> {
			String url = "";
			for (JTextField t : all(w, JTextField.class)) if (t.getText().startsWith("http://")) url = t.getText();
			assertTrue(url, url.contains(":" + com.galbelor.engine.Engine.getEnginePort() + "/") && url.endsWith("&pwd=enter_password"));
			w.dispose();
		});
		// opened and saved again unchanged, the engine still reads the same password
		Set<Window> before3 = showing();
		SwingUtilities.invokeLater(() -> new WebInterfaceWindow(null));
		final Window w2 = waitFor(before3, x -> x instanceof WebInterfaceWindow);
		Set<Window> before4 = showing();
		SwingUtilities.invokeLater(() -> button(w2, MessagesGui.getString("All.save")).doClick());
		Window saved2 = waitFor(before4, optionPane());
		SwingUtilities.invokeAndWait(() -> {
			saved2.dispose();
			w2.dispose();
		});
		assertEquals("webpass7", com.galbelor.engine.core.WebInterface.getPassword());
	}

	/** Clicks a menu item of the main window's menu bar. */
	private static void clickMenu(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame f = new JFrame();
			MainMenu menu = new MainMenu(f);
			for (int i = 0; i < menu.getMenuCount(); i++)
				for (int k = 0; menu.getMenu(i) != null && k < menu.getMenu(i).getItemCount(); k++) {
					javax.swing.JMenuItem it = menu.getMenu(i).getItem(k);
					if (it != null && text.equals(it.getText())) {
						SwingUtilities.invokeLater(it::doClick);
						return;
					}
				}
			throw new AssertionError("no menu item " + text);
		});
	}

	@Test
	public void activityLogViewerShowsTheLoggedActions() throws Exception {
		String marker = "logged action " + System.nanoTime();
		com.galbelor.engine.utils.Log.log(com.galbelor.engine.utils.Log.act, marker);
		Set<Window> before = showing();
		clickMenu(MessagesGui.getString("Automize.logActivity"));
		Window viewer = waitFor(before, w -> w instanceof com.galbelor.gui.mods.log.LogViewer);
		SwingUtilities.invokeAndWait(() -> {
			String shown = "";
			for (JTextComponent t : all(viewer, JTextComponent.class)) shown += t.getText();
			assertTrue(shown, shown.contains(marker));
			viewer.dispose();
		});
	}

	@Test
	public void helpContentsOpenTheHelpPages() throws Exception {
		Set<Window> before = showing();
		clickMenu(MessagesGui.getString("Automize.helpLocal"));
		Window help = waitFor(before, w -> !all(w, javax.swing.JEditorPane.class).isEmpty());
		long end = System.currentTimeMillis() + 5000;
		String page = "";
		while (System.currentTimeMillis() < end && !page.endsWith("index.htm")) {
			Thread.sleep(100);
			for (javax.swing.JEditorPane p : all(help, javax.swing.JEditorPane.class)) if (p.getPage() != null) page = p.getPage().toString();
		}
		assertTrue(page, page.endsWith("index.htm"));
		SwingUtilities.invokeAndWait(help::dispose);
	}

	@Test
	public void selectiveImportLeavesOutTheFilesOfAnUncheckedFolder() throws Exception {
		String stamp = Long.toString(System.nanoTime());
		File data = new File(Files.createTempDirectory("export").toFile(), "data");
		File task = new File(data, "tasks/group" + stamp + "/t" + stamp), sched = new File(data, "schedules/s" + stamp);
		task.getParentFile().mkdirs();
		sched.getParentFile().mkdirs();
		Files.write(task.toPath(), "x=1".getBytes());
		Files.write(sched.toPath(), "x=1".getBytes());
		Set<Window> before = showing();
		clickMenu("Import Settings Selectively");
		final Window w = waitFor(before, x -> x instanceof com.galbelor.gui.utils.ImportSelectively);
		java.lang.reflect.Method load = w.getClass().getDeclaredMethod("loadImportDataTreeView", File.class);
		load.setAccessible(true);
		SwingUtilities.invokeAndWait(() -> {
			try {
				load.invoke(w, data);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			javax.swing.JTree tree = all(w, javax.swing.JTree.class).get(0);
			for (int i = 0; i < tree.getRowCount(); i++)
				if ("tasks".equals(tree.getPathForRow(i).getLastPathComponent().toString())) {
					java.awt.Rectangle r = tree.getRowBounds(i);
					tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, false));
				}
			button(w, "Import").doClick();
			w.dispose();
		});
		File imported = new File(Paths.TASKS_FOLDER, "group" + stamp + "/t" + stamp);
		boolean left = !imported.delete();
		imported.getParentFile().delete();
		assertTrue("checked schedule imported", new File(Paths.SCHEDULES_FOLDER, "s" + stamp).delete());
		assertTrue("task of the unchecked tasks folder left out", left);
	}

	@Test
	public void backupThatCannotCopyAFileShowsTheError() throws Exception {
		String title = "backup" + System.nanoTime();
		storeEchoTask(title);
		File backup = Files.createTempDirectory("backup").toFile();
		new File(backup, "tasks/" + title).mkdirs(); // a folder where the task file is to go
		Set<Window> before = showing();
		SwingUtilities.invokeLater(() -> new com.galbelor.gui.utils.BackupRestore(MessagesGui.getString("Automize.backup")));
		final Window w = waitFor(before, x -> x instanceof com.galbelor.gui.utils.BackupRestore);
		Set<Window> before2 = showing();
		SwingUtilities.invokeLater(() -> {
			all(w, JTextField.class).get(0).setText(backup.getPath());
			button(w, MessagesGui.getString("Automize.backup")).doClick();
		});
		Window shown = waitFor(before2, optionPane());
		final String[] message = new String[1];
		SwingUtilities.invokeAndWait(() -> { message[0] = String.valueOf(all(shown, JOptionPane.class).get(0).getMessage()); shown.dispose(); w.dispose(); });
		assertTrue(message[0], message[0].contains(com.galbelor.engine.Messages.getString("CopyTask.numFailMsg") + " = 1"));
	}

	@Test
	public void licenseWindowShowsTheTrialAndStoresNoKey() throws Exception {
		Set<Window> before = showing();
		SwingUtilities.invokeLater(() -> new RegistrationWindow(false));
		final Window w = waitFor(before, x -> x instanceof RegistrationWindow);
		final List<String> labels = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			for (JLabel l : all(w, JLabel.class)) labels.add(String.valueOf(l.getText()));
			button(w, MessagesGui.getString("All.close")).doClick();
		});
		Registration reg = new Registration();
		assertTrue(reg.runPermit());
		String expires = java.text.DateFormat.getDateInstance().format(reg.getExpireDate());
		assertTrue(labels.toString(), labels.stream().anyMatch(l -> l.endsWith(expires) && l.toLowerCase().contains("trial")));
		assertEquals("", reg.getStoredRegistrationKey());
		assertFalse(reg.isTheStoredRegistrationKeyValid());
	}
}
