/*
 * Edits a single setting: a comma-separated list of task names kept in the startup tasks
 * properties file under Engine.startupTasksKey. The constructor builds the dialog and fills the
 * text field from that file through loadTaskList(). The task-list button lets the user pick tasks
 * in a SelectTasks dialog, and that choice only replaces the field text. The file is written only
 * when the user presses Save, which calls saveTaskList(). All button presses go through
 * actionPerformed, and any exception there is logged.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.SelectTasks;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * setup startup tasks - tasks to be run at engine startup
 * 
 */
public class StartupTasks extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	JButton cancelButton, helpButton, saveButton, taskListButton;
	JLabel taskLabel;
	JTextField taskListText;
	
	public StartupTasks() {
		setTitle("Engine Startup Tasks");
		setBounds(new Rectangle(0, 0, 700, 250));
		getContentPane().setLayout(new BorderLayout(5, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.close"));
		saveButton = new JButton(MessagesGui.getString("All.save"));
		taskLabel = new JLabel("Startup Tasks");
		taskListText = new JTextField(40);
		taskListText.addMouseListener(new CopyPasteClipboard(taskListText));

		// This button shows only an icon, so it gets an explicit action command that
		// actionPerformed can match.
		taskListButton = new JButton(Images.MESSAGE24);
		taskListButton.setBorderPainted(false);
		taskListButton.setActionCommand("TASKLIST");

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(saveButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(p1, BorderLayout.NORTH);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(taskLabel);
		p2.add(taskListText);
		p2.add(taskListButton);
		getContentPane().add(p2, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);
		taskListButton.addActionListener(this);

		loadTaskList();

		GuiUtils.centerMe(this);
		setVisible(true);
		@SuppressWarnings("unused")
		HelpFile e = new HelpFile(this);
	}
	
	
	/**
	 * Close, Save and Help use their label text as the action command, so they are matched against
	 * the same MessagesGui strings that labelled the buttons.
	 */
	public void actionPerformed(ActionEvent ae) {
		// detect button pressed
		try {
			String cmd = ae.getActionCommand();

			// close
			if (cmd.equals(MessagesGui.getString("All.close"))) {
				cancel();
			}
			// save
			else if (cmd.equals(MessagesGui.getString("All.save"))) {
				saveTaskList();
			}
			// task list
			else if (cmd.equals("TASKLIST")) {
				taskListButton();
			}
			// help
			else if (cmd.equals(MessagesGui.getString("All.help"))) {
				@SuppressWarnings("unused")
				HelpFile e = new HelpFile(this.getTitle());
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	
	private void saveTaskList() {
		
		// The existing properties are loaded first so that any other keys in the file are kept
		// when the startup list is saved.
		Properties props = UtilityMethods.loadProperties(Paths.STARTUP_TASKS_SETTINGS_FILEPATH, null);
		if(props == null) {
			props = new Properties();
		}
		String value = taskListText.getText();
		// The field text is stored exactly as typed, with no check that the named tasks exist.
		props.put(Engine.startupTasksKey, value);
		UtilityMethods.saveProperties(props, Paths.STARTUP_TASKS_SETTINGS_FILEPATH, "STARTUP_TASKS");
		
	}
	
	
	/**
	 * close window
	 */
	void cancel() {
		this.dispose();
	}
	

	/**
	 * If the settings cannot be loaded, an empty settings file is created when none exists and the
	 * field is cleared. Otherwise the stored list is shown, or an empty string if the key is
	 * absent.
	 */
	void loadTaskList() {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.STARTUP_TASKS_SETTINGS_FILEPATH, null);
			if(props == null) {
				File f = new File(Paths.STARTUP_TASKS_SETTINGS_FILEPATH);
				if(f.exists() == false) {
					f.createNewFile();
				}
				taskListText.setText("");
				return;
			}
			String value = props.getProperty(Engine.startupTasksKey, "");
			taskListText.setText(value);
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	
	/*--- select tasks button pressed - select task(s) --------------------------------------------------------------*/
	private void taskListButton() {
		try {
			String tasks = taskListText.getText();
			// Commas separate the names. Empty entries such as those in "a,,b" are skipped, while
			// spaces around a name are kept as part of it.
			StringTokenizer st = new StringTokenizer(tasks, ",");
			ArrayList<String> taskList = new ArrayList<String>();
			while(st.hasMoreTokens()) {
				taskList.add(st.nextToken());
			}
			SelectTasks si = new SelectTasks(this, "tasks", taskList, false);
			// The field changes only when the selection dialog reports that its data was saved.
			// Cancelling leaves the current text as it was, and nothing is written to the file
			// until Save is pressed.
			if (si.saveData) {
				taskListText.setText(si.itemsString);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	
}
