package com.galbelor.gui.mods.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.mods.script.Script;
import com.galbelor.engine.mods.tasksequence.TaskSequenceTask;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.ftp.BrowserDriver;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.testing.StoredTasks;
import com.galbelor.testing.Windows;
import com.galbelor.testing.WorkFiles;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.fife.ui.rsyntaxtextarea.TextEditorPane;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Script jobs and windows: the Scripts window stores a BeanShell or JavaScript task that RunTask
 * runs, the Debug window runs what it holds, the Command window stores a command task, and the task
 * sequence window stores and runs its steps. Needs a display (xvfb-run under Linux).
 */
public class ScriptWindowsTest {

	private PrintStream out, err;
	private final String id = Long.toString(System.currentTimeMillis() % 100000000);

	@Before
	public void needsDisplay() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// the windows' test buttons point System.out/err at their output area
		out = System.out;
		err = System.err;
	}

	@After
	public void restoreStreams() {
		if (out != null) {
			System.setOut(out);
			System.setErr(err);
		}
	}

	@Test
	public void scriptsWindowTestsAndStoresBeanShellTaskThatRunTaskRuns() throws Exception {
		final String title = "bshSum" + id;
		final Scripts w = new Scripts(null, "");
		try {
			onEdt(() -> {
				w.titleText.setText(title);
				w.languageAliasBox.setSelectedItem("java");
				find(w, TextEditorPane.class).setText("import com.galbelor.engine.mods.script.Script;\n"
						+ "int total = 0; for (int i = 1; i <= 4; i++) total += i;\n"
						+ "Script.setVar(\"" + title + "Total\", \"\" + total);\n"
						+ "System.out.println(\"bsh says \" + total);\n"
						+ "Script.setVar(\"" + title + "Inner\", \"\" + Script.run(\"" + title + "Inner\"));\n");
				w.testButton.doClick();
			});
			assertTrue(w.outputText.getText().contains("bsh says 10"));
			assertTrue(w.outputText.getText().contains("Finished Testing Scripts"));
			restoreStreams();
			Script.setVar(title + "Total", "");
			onEdt(() -> w.applyButton.doClick());
		} finally {
			w.dispose();
		}
		String path = ReadData.getTaskFilepath(title);
		assertEquals("TaskTypes.SCRIPT", ReadData.getPar(path, "Task.TASK_TYPE"));
		// the script runs another stored task by title and gets its exit code
		Properties inner = new Properties();
		inner.setProperty("Task.TASK_TYPE", "TaskTypes.DELAY");
		inner.setProperty("Task.TASK_TITLE", title + "Inner");
		inner.setProperty(Task.PARAMETERS[0], title + "Inner");
		inner.setProperty(Task.PARAMETERS[1], "not a number");
		WriteData.writeTaskData("", inner);

		assertEquals(0, new RunTask().runTaskWait(title));
		assertEquals("10", Script.getVar(title + "Total"));
		assertEquals("100", Script.getVar(title + "Inner"));
		String log = new String(Files.readAllBytes(new File(Paths.TASKLOGS_FOLDER, title).toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("Standard out/err: bsh says 10"));

		// reopened from the task list, the window shows the stored script
		final Scripts again = new Scripts(null, path);
		try {
			assertTrue(find(again, TextEditorPane.class).getText().contains("total += i;"));
			assertEquals("java", again.languageAliasBox.getSelectedItem());
		} finally {
			again.dispose();
		}
	}

	@Test
	public void javaScriptTaskRunsThroughNashornAndSetsItsExitCode() throws Exception {
		final String title = "jsExit" + id;
		final Scripts w = new Scripts(null, "");
		try {
			onEdt(() -> {
				w.titleText.setText(title);
				w.languageAliasBox.setSelectedItem("javascript");
				find(w, TextEditorPane.class).setText("var S = Java.type('com.galbelor.engine.mods.script.Script');\n"
						+ "S.setVar('" + title + "Words', ['a', 'b', 'c'].join('-'));\n"
						+ "S.setVar('" + title + "::UserSetExitCode', '' + (6 * 7));\n");
				w.applyButton.doClick();
			});
		} finally {
			w.dispose();
		}
		assertEquals(42, new RunTask().runTaskWait(title));
		assertEquals("a-b-c", Script.getVar(title + "Words"));

		// a script that fails ends the task with 1
		Script.setVar(title + "::UserSetExitCode", "");
		Files.write(new File(Paths.SCRIPTS_FOLDER, title).toPath(), "undefinedThing.call();".getBytes(StandardCharsets.UTF_8));
		assertEquals(1, new RunTask().runTaskWait(title));
	}

	@Test
	public void debugWindowRunsItsBeanShellOrJavaScript() throws Exception {
		final Debug w = new Debug();
		try {
			onEdt(() -> {
				find(w, TextEditorPane.class).setText("String s = \"dbg\"; System.out.println(s + (6 * 7));");
				w.testButton.doClick();
			});
			assertTrue(w.outputText.getText(), w.outputText.getText().startsWith("dbg42"));
			onEdt(() -> {
				find(w, TextEditorPane.class).setText("//javascript\nprint('js' + [1, 2].length);");
				w.testButton.doClick();
			});
			assertTrue(w.outputText.getText(), w.outputText.getText().startsWith("js2"));
		} finally {
			w.dispose();
		}
	}

	@Test
	public void testButtonsGiveStandardOutputBack() throws Exception {
		final Scripts s = new Scripts(null, "");
		final Debug d = new Debug();
		try {
			onEdt(s.testButton::doClick);
			assertSame(out, System.out);
			onEdt(d.testButton::doClick);
			assertSame(out, System.out);
		} finally {
			s.dispose();
			d.dispose();
		}
	}

	@Test
	public void commandWindowStoresCommandThatRunTaskRuns() throws Exception {
		final String title = "cmdTouch" + id;
		final File made = new File(new File("").getAbsoluteFile(), title + ".txt");
		made.delete();
		final Command w = new Command(null, "");
		try {
			onEdt(() -> {
				w.titleText.setText(title);
				w.commandText.setText("touch " + made.getName());
				w.directoryText.setText(made.getParent());
				w.pollingBox.setSelectedItem("1");
				w.applyButton.doClick();
			});
		} finally {
			w.dispose();
		}
		assertEquals(0, new RunTask().runTaskWait(title));
		assertTrue(made.isFile());
		made.delete();
	}

	@Test
	public void taskSequenceWindowStoresStepsThatRunInOrder() throws Exception {
		final String seq = "seqAB" + id;
		storeScript("stepA" + id, "Script.setVar(\"" + seq + "Trail\", \"A\");");
		storeScript("stepB" + id, "Script.setVar(\"" + seq + "Trail\", Script.getVar(\"" + seq + "Trail\") + \"B\");");
		// a new sequence: the window asks for its title first
		final TaskSequence[] w = new TaskSequence[1];
		SwingUtilities.invokeLater(() -> w[0] = new TaskSequence(null, ""));
		JDialog ask = null;
		for (int i = 0; i < 100 && ask == null; i++) {
			Thread.sleep(100);
			for (Window win : Window.getWindows())
				if (win instanceof JDialog && win.isShowing() && find((JDialog) win, JOptionPane.class) != null)
					ask = (JDialog) win;
		}
		assertNotNull(ask);
		final JDialog dialog = ask;
		onEdt(() -> {
			find(dialog, JTextField.class).setText(seq);
			findButton(dialog, UIManager.getString("OptionPane.okButtonText")).doClick();
		});
		for (int i = 0; i < 100 && w[0] == null; i++)
			Thread.sleep(100);
		final String path = ReadData.getTaskFilepath(seq);
		assertEquals("TaskTypes.TASK_SEQUENCE", ReadData.getPar(path, "Task.TASK_TYPE"));
		onEdt(() -> {
			w[0].addNewStepToScript("stepA" + id);
			w[0].addNewStepToScript("stepB" + id);
			w[0].save(false);
		});
		try {
			assertEquals("stepA" + id + ",stepB" + id, ReadData.getPar(path, Task.PARAMETERS[2]));
			assertEquals("true", ReadData.getPar(path, "stepB" + id + "_enabled"));
			assertEquals(0, new RunTask().runTaskWait(seq));
			assertEquals("AB", Script.getVar(seq + "Trail"));

			// the window's Run button runs what it holds
			Script.setVar(seq + "Trail", "");
			AbstractButton run = findButton(w[0], "Run");
			assertNotNull(run);
			run.doClick();
			for (int i = 0; i < 100 && !"AB".equals(Script.getVar(seq + "Trail")); i++)
				Thread.sleep(100);
			assertEquals("AB", Script.getVar(seq + "Trail"));
		} finally {
			w[0].dispose();
		}
	}

	@Test
	public void enabledClickInANewTaskSequenceDisablesTheStep() throws Exception {
		final String seq = "seqOff" + id;
		storeScript("stepC" + id, "Script.setVar(\"" + seq + "Trail\", \"C\");");
		storeScript("stepD" + id, "Script.setVar(\"" + seq + "Trail\", Script.getVar(\"" + seq + "Trail\") + \"D\");");
		final TaskSequence[] w = new TaskSequence[1];
		SwingUtilities.invokeLater(() -> w[0] = new TaskSequence(null, ""));
		JDialog ask = null;
		for (int i = 0; i < 100 && ask == null; i++) {
			Thread.sleep(100);
			for (Window win : Window.getWindows())
				if (win instanceof JDialog && win.isShowing() && find((JDialog) win, JOptionPane.class) != null)
					ask = (JDialog) win;
		}
		final JDialog dialog = ask;
		onEdt(() -> {
			find(dialog, JTextField.class).setText(seq);
			findButton(dialog, UIManager.getString("OptionPane.okButtonText")).doClick();
		});
		for (int i = 0; i < 100 && w[0] == null; i++)
			Thread.sleep(100);
		final JTable table = BrowserDriver.field(w[0], "scriptTable");
		try {
			onEdt(() -> {
				w[0].addNewStepToScript("stepC" + id);
				w[0].addNewStepToScript("stepD" + id);
				// the user clicks stepD's enabled cell, then saves
				Rectangle r = table.getCellRect(1, 0, true);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 1, r.y + 1, 1, false));
				w[0].save(false);
			});
			assertEquals(0, new RunTask().runTaskWait(seq));
			assertEquals("C", Script.getVar(seq + "Trail"));
		} finally {
			w[0].dispose();
		}
	}

	@Test
	public void stepOptionsOfAStepWithNegativeSkipStepKeepItsRerunAndExitOnSave() throws Exception {
		final String seq = "seqOpt" + id, step = "stepE" + id;
		storeScript(step, "");
		StoredTasks.store("TaskTypes.TASK_SEQUENCE", seq, "1", step, "false", "1", "true");
		final String path = ReadData.getTaskFilepath(seq);
		Properties props = UtilityMethods.loadProperties(path);
		props.setProperty(step + TaskSequenceTask.skipToStepNumberOrTitleKey, "-2");
		props.setProperty(step + TaskSequenceTask.rerunStepKey, "true");
		props.setProperty(step + TaskSequenceTask.alwaysStopScriptAtThisStepKey, "true");
		WriteData.writeTaskData(path, props);
		final TaskSequence[] w = new TaskSequence[1];
		onEdt(() -> w[0] = new TaskSequence(null, path));
		try {
			final JTable table = BrowserDriver.field(w[0], "scriptTable");
			final AbstractButton options = BrowserDriver.field(w[0], "editStepOptionsButton");
			Set<Window> before = Windows.showing();
			SwingUtilities.invokeLater(() -> {
				table.setRowSelectionInterval(0, 0);
				options.doClick();
			});
			// the stored step number gets an error message; the user closes it and saves
			Windows.waitFor(before, x -> !Windows.all(x, JOptionPane.class).isEmpty());
			onEdt(Windows::closeMessages);
			final Window d = Windows.waitFor(before,
					x -> x instanceof JDialog && MessagesGui.getString("Chain.stepOptionTit").equals(((JDialog) x).getTitle()));
			onEdt(() -> Windows.button(d, MessagesGui.getString("All.save")).doClick());
			assertEquals("true", ReadData.getPar(path, step + TaskSequenceTask.rerunStepKey));
			assertEquals("true", ReadData.getPar(path, step + TaskSequenceTask.alwaysStopScriptAtThisStepKey));
		} finally {
			w[0].dispose();
		}
	}

	@Test
	public void runButtonLeavesTheSequenceWindowFreeWhileTheRunStarts() throws Exception {
		final String seq = "seqFree" + id, step = "stepF" + id;
		storeScript(step, "");
		StoredTasks.store("TaskTypes.TASK_SEQUENCE", seq, "1", step, "false", "1", "true");
		final TaskSequence[] w = new TaskSequence[1];
		onEdt(() -> w[0] = new TaskSequence(null, ReadData.getTaskFilepath(seq)));
		final File log = new File(Paths.TASKLOGS_FOLDER, seq);
		final String stopper = "Task Stopper available for this task instance";
		try {
			SwingUtilities.invokeLater(() -> findButton(w[0], "Run").doClick());
			// the window answers before the run has registered its stopper, and the message comes later
			final boolean[] early = new boolean[1];
			onEdt(() -> early[0] = logHas(log, stopper));
			assertFalse(early[0]);
			BrowserDriver.waitFor(() -> logHas(log, stopper), "stopper message");
		} finally {
			w[0].dispose();
		}
	}

	private static boolean logHas(File log, String text) {
		try {
			return WorkFiles.read(log).contains(text);
		} catch (IOException e) {
			return false;
		}
	}

	private static void storeScript(String title, String body) throws Exception {
		Properties props = new Properties();
		props.setProperty("Task.TASK_TYPE", "TaskTypes.SCRIPT");
		props.setProperty("Task.TASK_TITLE", title);
		props.setProperty(Task.PARAMETERS[0], title);
		props.setProperty(Task.PARAMETERS[1], "true");
		props.setProperty(Task.PARAMETERS[2], "java");
		WriteData.writeTaskData("", props);
		Files.write(new File(Paths.SCRIPTS_FOLDER, title).toPath(),
				("import com.galbelor.engine.mods.script.Script;\n" + body).getBytes(StandardCharsets.UTF_8));
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	private static AbstractButton findButton(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = findButton((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
