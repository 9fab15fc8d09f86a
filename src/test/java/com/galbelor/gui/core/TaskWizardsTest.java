package com.galbelor.gui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A user picks each task type that the "New task" tree offers for a program and edition, fills in
 * the wizard that opens and saves it; the task is stored under its title, and editing the stored
 * task (EditTask, as the task tree's Edit button does) reopens the wizard showing the same values.
 * One test per family (category of the tree). Needs a display (run under xvfb-run).
 */
public class TaskWizardsTest {

	/** Tree entries that start another program (profile browsers, key generator) or a window, not a wizard. */
	private static final Set<String> NOT_WIZARDS = new HashSet<String>(Arrays.asList(
			"Ftp Profiles", "Ftp Profiles-J", MessagesGui.getString("Automize.sshProfiles"),
			MessagesGui.getString("Automize.sshProfiles_jscape"), MessagesGui.getString("Automize.ssh2Keygen"),
			MessagesGui.getString("Automize.encryptSettings")));

	private static File DIR;

	/**
	 * As a user has it when creating tasks: the main window's task pane is up, a task exists to
	 * pick in the wizards that name another task, an array variable exists, and a profile of each
	 * kind (FTP, SSH, encryption) was created in the profile windows.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		DIR = java.nio.file.Files.createTempDirectory("wizards").toFile();
		SwingUtilities.invokeAndWait(() -> new TaskPane(new JFrame()));
		new File(Paths.TASKS_FOLDER).mkdirs();
		Properties task = new Properties();
		task.setProperty("DATA_FORMAT", "TASK_DATA_FORMAT_7");
		task.setProperty("Task.TASK_TYPE", "TaskTypes.ECHO");
		task.setProperty("Task.TASK_TITLE", "wizard picked task");
		UtilityMethods.saveProperties(task, new File(Paths.TASKS_FOLDER, "wizard picked task").getPath(), "TASK_DATA_FORMAT_7");
		new File(Paths.VARIABLES_FOLDER).mkdirs();
		java.nio.file.Files.write(new File(Paths.VARIABLES_FOLDER, "ARRAY--wizard picked task--names").toPath(), "a\nb\n".getBytes());
		for (String f : new String[] { Paths.FTP_PROFILES_FILEPATH, Paths.FTP_PROFILES_JSCAPE_FILEPATH, Paths.SSH_PROFILES_FILEPATH, Paths.SSH_PROFILES_JSCAPE_FILEPATH }) {
			Properties p = UtilityMethods.loadProperties(f);
			p.setProperty("profile_wizardprofile", "wizardprofile");
			UtilityMethods.saveProperties(p, f, "");
		}
		Properties enc = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH);
		enc.setProperty("profile_wizardenc", "wizardenc");
		enc.setProperty("wizardenc_encryptionMethod", "Encrypt");
		enc.setProperty("profile_wizarddec", "wizarddec");
		enc.setProperty("wizarddec_encryptionMethod", "Decrypt");
		UtilityMethods.saveProperties(enc, Paths.ENCRYPTION_PROFILES_FILEPATH, "");
		Properties mail = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH);
		mail.setProperty("profile_wizardmail", "wizardmail");
		UtilityMethods.saveProperties(mail, Paths.EMAIL_SERVER_PROFILES_FILEPATH, "");
	}

	private static void collect(Container parent, List<Component> out) {
		for (Component c : parent.getComponents()) {
			out.add(c);
			if (c instanceof Container) collect((Container) c, out);
		}
	}

	private static List<JTextComponent> texts(Window w) {
		List<Component> all = new ArrayList<Component>();
		collect(w, all);
		List<JTextComponent> out = new ArrayList<JTextComponent>();
		for (Component c : all)
			if (c instanceof JTextComponent && SwingUtilities.getAncestorOfClass(JComboBox.class, c) == null) out.add((JTextComponent) c);
		return out;
	}

	/** The wizard's output areas (fields named output...), which show results and are not stored. */
	private static List<Component> outputs(Window w) {
		List<Component> out = new ArrayList<Component>();
		for (java.lang.reflect.Field f : w.getClass().getDeclaredFields()) {
			if (!f.getName().startsWith("output") || !JTextComponent.class.isAssignableFrom(f.getType())) continue;
			try {
				f.setAccessible(true);
				out.add((Component) f.get(w));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return out;
	}

	/** Text of the nearest label before the component, lower case. */
	private static String labelBefore(List<Component> all, Component f) {
		for (int k = all.indexOf(f) - 1; k >= 0; k--)
			if (all.get(k) instanceof JLabel && ((JLabel) all.get(k)).getText() != null && !((JLabel) all.get(k)).getText().trim().isEmpty())
				return ((JLabel) all.get(k)).getText().trim().toLowerCase();
		return "";
	}

	private static Set<Window> showing() {
		Set<Window> s = new HashSet<Window>();
		for (Window w : Window.getWindows()) if (w.isShowing()) s.add(w);
		return s;
	}

	private static String optionMessage(Window w) {
		if (!(w instanceof JDialog)) return null;
		List<Component> all = new ArrayList<Component>();
		collect(w, all);
		for (Component c : all) if (c instanceof JOptionPane) return String.valueOf(((JOptionPane) c).getMessage());
		return null;
	}

	/** Waits for a window that was not showing before; message boxes are closed and recorded. */
	private static Window waitNewWindow(Set<Window> before, List<String> messages) throws Exception {
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			final Window[] found = new Window[1];
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : showing()) {
					if (before.contains(w)) continue;
					String m = optionMessage(w);
					if (m != null) { messages.add(m); w.dispose(); }
					else if (found[0] == null) found[0] = w;
				}
			});
			if (found[0] != null) return found[0];
			Thread.sleep(50);
		}
		return null;
	}

	/** Opens the wizard of one tree entry, fills it in, saves it and reopens the stored task. */
	private static String exercise(TaskTypeTree types, DefaultMutableTreeNode leaf, int n) throws Exception {
		final String name = leaf.toString();
		List<String> messages = new ArrayList<String>();
		Set<Window> before = showing();
		SwingUtilities.invokeAndWait(() -> types.getTree().setSelectionPath(new TreePath(leaf.getPath())));
		SwingUtilities.invokeLater(() -> types.openNewTaskSettingsWindow(null));
		final Window wizard = waitNewWindow(before, messages);
		if (wizard == null) return name + ": no wizard opened " + messages;

		// type a value into every field the user can type into
		final String title = "wiz" + n + "_" + System.nanoTime();
		final List<String> typed = new ArrayList<String>();
		final AbstractButton[] save = new AbstractButton[1];
		SwingUtilities.invokeAndWait(() -> {
			List<JTextComponent> fields = texts(wizard);
			List<Component> all = new ArrayList<Component>();
			collect(wizard, all);
			// a choice the user has to make where the box shows none
			for (Component c : all)
				if (c instanceof JComboBox && ((JComboBox<?>) c).getSelectedItem() == null && ((JComboBox<?>) c).getItemCount() > 0) ((JComboBox<?>) c).setSelectedIndex(0);
			// a recipient list: the user types an address into the box and presses "+"
			for (Component c : all)
				if (c instanceof AbstractButton && "+".equals(((AbstractButton) c).getActionCommand()))
					for (Component b : all)
						if (b instanceof JComboBox && ((JComboBox<?>) b).isEditable() && ((JComboBox<?>) b).getItemCount() == 0) {
							((JComboBox<?>) b).getEditor().setItem("wizard@localhost");
							((AbstractButton) c).doClick();
						}
			// the title field is the one after the "task title" label (else the first field)
			int titleField = 0;
			for (int i = fields.size() - 1; i >= 0; i--)
				if (labelBefore(all, fields.get(i)).equals(Messages.getString("Task.TASK_TITLE").toLowerCase())) titleField = i;
			for (int i = 0; i < fields.size(); i++) {
				JTextComponent f = fields.get(i);
				String v = null;
				if (f.isEditable() && f.isEnabled() && !(f instanceof JPasswordField) && !outputs(wizard).contains(f)) {
					String old = f.getText().trim();
					String label = labelBefore(all, f);
					if (i == titleField) v = title;
					else if (old.matches("\\d+")) v = String.valueOf(Integer.parseInt(old) + 3);
					else if (!old.isEmpty()) v = null;
					else if (label.matches(".*perm.*")) v = "644";
					else if (label.matches(".*(folder|director|dir\\b).*")) { File d = new File(DIR, "d" + i); d.mkdirs(); v = d.getPath(); }
					else if (label.matches(".*(file|path).*")) v = new File(DIR, "f" + i + ".txt").getPath();
					else if (label.matches(".*(mail|from|to\\b|recipient).*")) v = "u" + i + "@localhost";
					else v = String.valueOf(10 + i);
				}
				if (v != null) f.setText(v);
				typed.add(v);
			}
			for (Component c : all)
				if (c instanceof AbstractButton && MessagesGui.getString("All.save").equals(((AbstractButton) c).getText())) save[0] = (AbstractButton) c;
		});
		if (save[0] == null) { SwingUtilities.invokeAndWait(wizard::dispose); return name + ": no save button"; }
		Set<Window> beforeSave = showing();
		SwingUtilities.invokeLater(save[0]::doClick);
		long end = System.currentTimeMillis() + 3000;
		while (wizard.isShowing() && System.currentTimeMillis() < end) {
			Window extra = waitNewWindowQuick(beforeSave, messages);
			if (extra != null) { beforeSave.add(extra); }
			Thread.sleep(50);
		}
		File stored = new File(Paths.TASKS_FOLDER, title);
		if (wizard.isShowing()) SwingUtilities.invokeAndWait(wizard::dispose);
		if (!stored.isFile()) return name + ": not stored " + messages;

		// reopen it as the task tree's Edit does
		Properties p = UtilityMethods.loadProperties(stored.getPath());
		Set<Window> beforeEdit = showing();
		SwingUtilities.invokeLater(() -> new EditTask().editTask(p.getProperty("Task.TASK_TYPE"), stored.getPath(), null));
		final Window edit = waitNewWindow(beforeEdit, messages);
		if (edit == null) return name + ": EditTask opened nothing for " + p.getProperty("Task.TASK_TYPE") + " " + messages;
		final List<String> wrong = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			if (edit.getClass() != wizard.getClass()) wrong.add("opened " + edit.getClass().getName() + " not " + wizard.getClass().getName());
			List<JTextComponent> fields = texts(edit);
			for (int i = 0; i < typed.size(); i++) {
				if (typed.get(i) == null) continue;
				String shown = i < fields.size() ? fields.get(i).getText() : "<missing>";
				if (!typed.get(i).equals(shown.trim())) wrong.add("field " + i + " typed '" + typed.get(i) + "' shown '" + shown + "'");
			}
			edit.dispose();
		});
		return wrong.isEmpty() ? null : name + ": " + wrong;
	}

	private static Window waitNewWindowQuick(Set<Window> before, List<String> messages) throws Exception {
		final Window[] found = new Window[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : showing()) {
				if (before.contains(w)) continue;
				String m = optionMessage(w);
				if (m != null) { messages.add(m); w.dispose(); }
				else found[0] = w;
			}
		});
		return found[0];
	}

	/** Runs every wizard of one family of the tree for the given program and edition. */
	private static void family(String program, String edition, String family) throws Exception {
		Programs.setProgram(program);
		Programs.setEdition(edition);
		final TaskTypeTree[] types = new TaskTypeTree[1];
		SwingUtilities.invokeAndWait(() -> types[0] = new TaskTypeTree());
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) types[0].getTree().getModel().getRoot();
		DefaultMutableTreeNode category = null;
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i).toString().equals(family)) category = (DefaultMutableTreeNode) root.getChildAt(i);
		assertTrue(family + " offered", category != null);
		List<String> failures = new ArrayList<String>();
		int n = 0;
		for (Enumeration<?> e = category.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) e.nextElement();
			if (!leaf.isLeaf() || NOT_WIZARDS.contains(leaf.toString())) continue;
			String f = exercise(types[0], leaf, n++);
			System.out.println(family + " / " + leaf + " -> " + (f == null ? "ok" : f));
			if (f != null) failures.add(f);
		}
		assertTrue(failures.toString(), failures.isEmpty());
	}

	/** Opens two wizards made by make, types into each with fill (given its index), saves the first and returns what it stored under title + "0". */
	private static Properties saveFirstOfTwo(java.util.function.Supplier<JDialog> make,
			java.util.function.BiConsumer<JDialog, Integer> fill, String title) throws Exception {
		final JDialog[] w = new JDialog[2];
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < 2; i++) {
				w[i] = make.get();
				fill.accept(w[i], i);
			}
			com.galbelor.testing.Windows.button(w[0], MessagesGui.getString("All.save")).doClick();
			for (JDialog d : w) d.dispose();
		});
		File stored = new File(Paths.TASKS_FOLDER, title + "0");
		assertTrue(title, stored.isFile());
		return UtilityMethods.loadProperties(stored.getPath());
	}

	/** Sets the titleText field that the database wizards hold. */
	private static void titleField(JDialog d, String title) {
		try {
			java.lang.reflect.Field f = d.getClass().getDeclaredField("titleText");
			f.setAccessible(true);
			((JTextComponent) f.get(d)).setText(title);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Two wizards of one kind open at once (they are not modal): saving the first stores what was typed into it. */
	@Test
	public void twoOpenWizardsEachSaveTheirOwnFields() throws Exception {
		final String t = "Two" + System.nanoTime();
		saveFirstOfTwo(() -> new com.galbelor.gui.mods.archive.Print(new JFrame(), ""), (d, i) -> {
			texts(d).get(0).setText("print" + t + i);
			texts(d).get(1).setText(DIR.getPath());
		}, "print" + t);
		saveFirstOfTwo(() -> new com.galbelor.gui.mods.monitor.LogMonitor(new JFrame(), ""), (d, i) -> {
			com.galbelor.gui.mods.monitor.LogMonitor m = (com.galbelor.gui.mods.monitor.LogMonitor) d;
			m.titleText.setText("log" + t + i);
			m.alertTermText.setText("ERROR");
			m.logDateFormatText.setText("yyyy-MM-dd");
		}, "log" + t);
		saveFirstOfTwo(() -> new com.galbelor.gui.mods.database.DBStoredProcedure(new JFrame(), ""),
				(d, i) -> titleField(d, "proc" + t + i), "proc" + t);
		saveFirstOfTwo(() -> new com.galbelor.gui.mods.database.DBSelect(new JFrame(), ""),
				(d, i) -> titleField(d, "select" + t + i), "select" + t);
		String variable = com.galbelor.engine.core.Task.PARAMETERS[1];
		assertEquals("var0", saveFirstOfTwo(() -> new com.galbelor.gui.mods.var.VariablesSet(new JFrame(), ""), (d, i) -> {
			texts(d).get(0).setText("set" + t + i);
			com.galbelor.testing.Windows.all(d, JComboBox.class).get(0).setSelectedItem("var" + i);
		}, "set" + t).getProperty(variable));
		assertEquals("var0", saveFirstOfTwo(() -> new com.galbelor.gui.mods.logic.LogicIfAndOr(new JFrame(), ""), (d, i) -> {
			texts(d).get(0).setText("andOr" + t + i);
			List<Component> all = new ArrayList<Component>();
			collect(d, all);
			for (Component c : all)
				if (c instanceof JComboBox && ((JComboBox<?>) c).isEditable()) { ((JComboBox<?>) c).setSelectedItem("var" + i); break; }
		}, "andOr" + t).getProperty(variable));
	}

	/** An If task saved with its task boxes showing no task, as they do before any task exists, runs none. */
	@Test
	public void ifTaskWithNoTaskChosenIsStoredAsNone() throws Exception {
		final String t = "ifNone" + System.nanoTime();
		Properties p = saveFirstOfTwo(() -> new com.galbelor.gui.mods.logic.LogicIf(new JFrame(), ""), (d, i) -> {
			titleField(d, t + i);
			for (JComboBox<?> c : com.galbelor.testing.Windows.all(d, JComboBox.class))
				if (MessagesGui.getString("All.none").equals(c.getItemAt(0))) c.setSelectedItem(null);
		}, t);
		assertEquals("All.none", p.getProperty(com.galbelor.engine.core.Task.PARAMETERS[4]));
		assertEquals("All.none", p.getProperty(com.galbelor.engine.core.Task.PARAMETERS[5]));
	}

	@Test public void miscellaneous() throws Exception { family("Automize", "Enterprise", "Miscellaneous"); }
	@Test public void runPrograms() throws Exception { family("Automize", "Enterprise", "Run Programs"); }
	@Test public void archive() throws Exception { family("Automize", "Enterprise", "Archive"); }
	@Test public void fileDirectory() throws Exception { family("Automize", "Enterprise", "File/Directory"); }
	@Test public void encryption() throws Exception { family("Automize", "Enterprise", "Encryption"); }
	@Test public void text() throws Exception { family("Automize", "Enterprise", "Text"); }
	@Test public void ftp() throws Exception { family("Automize", "Enterprise", "Ftp Modules"); }
	@Test public void sftp() throws Exception { family("Automize", "Enterprise", "SSH2/SFTP"); }
	@Test public void email() throws Exception { family("Automize", "Enterprise", "Email"); }
	@Test public void http() throws Exception { family("Automize", "Enterprise", "Http"); }
	@Test public void net() throws Exception { family("Automize", "Enterprise", "Net"); }
	@Test public void monitors() throws Exception { family("Automize", "Enterprise", "File/Directory Monitors"); }
	@Test public void subdirectoryMonitors() throws Exception { family("Automize", "Enterprise", "Subdirectory Monitors"); }
	@Test public void variables() throws Exception { family("Automize", "Enterprise", "Variables"); }
	@Test public void logic() throws Exception { family("Automize", "Enterprise", "Logic"); }
	@Test public void csv() throws Exception { family("Automize", "Enterprise", "CSV Files"); }
	@Test public void arrays() throws Exception { family("Automize", "Enterprise", "Arrays"); }
	@Test public void xml() throws Exception { family("Automize", "Enterprise", "XML"); }
	@Test public void json() throws Exception { family("Automize", "Enterprise", "JSON"); }
	@Test public void taskControl() throws Exception { family("Automize", "Enterprise", "Task Control"); }
	@Test public void schedule() throws Exception { family("Automize", "Enterprise", "Schedule Control"); }
	@Test public void database() throws Exception { family("Automize", "Enterprise", "Database"); }
	@Test public void administrative() throws Exception { family("Automize", "Enterprise", "Administrative"); }
	@Test public void scripting() throws Exception { family("Automize", "Enterprise", "Scripting"); }
	@Test public void zipEncryption() throws Exception { family("ZipKrypt", "", "Zip Encryption"); }
}
