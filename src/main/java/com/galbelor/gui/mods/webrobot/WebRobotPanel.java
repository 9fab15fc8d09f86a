package com.galbelor.gui.mods.webrobot;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.webrobot.SeleniumDriver;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.SelectItems;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Panel for editing the steps of a web robot task.
 */
public class WebRobotPanel extends JPanel implements ActionListener, ItemListener {
	private static final long serialVersionUID = 1L;

	private JButton saveButton, testButton, addTaskButton, addStepButton, editStepButton, recordButton, deleteTaskButton,
			moveUpButton, moveDownButton, moveToStepButton, columnWidthButton; // buttons used to perform actions on the command table
	private JTable commandTable; // represents the rows of a macro
	private JScrollPane commandPane;
	private String taskSettingsFilepath;
	private CommandStepsTableModel commandModel; // model for above table
	private JLabel titleLabel;
	private JComboBox titleText;
	private JTextField startUrlText;
	/**
	 * Used as the owner of the step picker dialog opened by moveToStep.
	 */
	private JFrame parentFrame;
	protected String taskTitle; // task title of the macro displayed

	/**
	 * Constructor-Integrates interface elements.
	 * 
	 * @param f pass parent component for reference
	 */
	public WebRobotPanel(JFrame f, String taskFilepath) {
		parentFrame = f;
		int frameWidth, frameHeight;

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The panel takes 17/20 of each screen dimension, e.g. a 1920x1080 screen gives 1632x918.
		frameWidth = scrnSize.width * 17 / 20;
		frameHeight = scrnSize.height * 17 / 20;
		this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		this.setLayout(new BorderLayout(10, 5));

		saveButton = new JButton(MessagesGui.getString("All.save"));
		addTaskButton = new JButton("New Task");
		addTaskButton.setToolTipText("Add new task");
		testButton = new JButton("Test");
		testButton.setToolTipText("Test in new browser");
		recordButton = new JButton("Record");
		recordButton.setToolTipText("Record a new macro");
		addStepButton = new JButton("New Step");
		addStepButton.setToolTipText("Add new step");

		editStepButton = new JButton(Images.EDIT24);
		editStepButton.setToolTipText("Edit step options");
		editStepButton.setBorderPainted(false);

		deleteTaskButton = new JButton(Images.CUT24);
		deleteTaskButton.setBorderPainted(false);
		deleteTaskButton.setToolTipText("delete step from this sequence");

		moveUpButton = new JButton(Images.MOVEUP24);
		moveUpButton.setBorderPainted(false);
		moveUpButton.setToolTipText("move step up");

		moveDownButton = new JButton(Images.MOVEDOWN24);
		moveDownButton.setBorderPainted(false);
		moveDownButton.setToolTipText("move step down");

		moveToStepButton = new JButton(Images.SORT24);
		moveToStepButton.setToolTipText("Move Step above a selected step.  You can also drag and drop.");
		moveToStepButton.setBorderPainted(false);

		columnWidthButton = new JButton(Images.COL_WIDTH24);
		columnWidthButton.setActionCommand("columnWidth");
		columnWidthButton.setToolTipText(MessagesGui.getString("SchedulePane.columnWidthToolTip"));
		columnWidthButton.setBorderPainted(false);

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		titleText = new JComboBox();
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		loadTaskTitles();
		// An empty path means no particular task was requested, so the panel falls back to the
		// first listed web robot task or to none.
		if (taskFilepath.length() > 0) {
			taskSettingsFilepath = taskFilepath;
			taskTitle = ReadData.getPar(taskSettingsFilepath, "Task.TASK_TITLE");
			titleText.setSelectedItem(taskTitle);
		} else if (titleText.getItemCount() > 0) { // just show the first one
			titleText.setSelectedIndex(0);
			// The combo box holds titles only, so the settings file path is looked up from the
			// title.
			taskSettingsFilepath = ReadData.getTaskFilepath(titleText.getItemAt(0).toString());
		} else // this happens only if no macro has been yet created
		{
			// With no web robot tasks at all the model loads from an empty path and the table
			// starts with no steps.
			taskSettingsFilepath = "";
		}

		// put save button and title field in a panel
		JPanel topButtonPanel = new JPanel(new FlowLayout());
		topButtonPanel.add(titleLabel);
		topButtonPanel.add(titleText);
		topButtonPanel.add(addTaskButton);
		topButtonPanel.add(new JLabel("         " + "------------------                                     "));
		topButtonPanel.add(recordButton);
		topButtonPanel.add(testButton);
		topButtonPanel.add(addStepButton);
		topButtonPanel.add(saveButton);

		this.add(topButtonPanel, BorderLayout.NORTH);

		commandModel = new CommandStepsTableModel();
		commandModel.loadTaskData(taskSettingsFilepath);
		commandTable = new JTable(commandModel);
		commandTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		commandTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		commandTable.getTableHeader().setReorderingAllowed(false);
		commandTable.setDragEnabled(true);
		commandTable.setDropMode(javax.swing.DropMode.USE_SELECTION);
		// Rows can be reordered by drag and drop as well as by the move buttons.
		commandTable.setTransferHandler(new TableRowTransferHandler(commandTable));
		// This replaces the AUTO_RESIZE_OFF set above, so columns are always fitted to the pane
		// width.
		commandTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		commandPane = new JScrollPane(commandTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		JToolBar scriptStepsToolbar = new JToolBar(SwingConstants.VERTICAL);
		scriptStepsToolbar.setFloatable(false);
		scriptStepsToolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		scriptStepsToolbar.add(editStepButton);
		scriptStepsToolbar.add(deleteTaskButton);
		scriptStepsToolbar.add(moveUpButton);
		scriptStepsToolbar.add(moveDownButton);
		scriptStepsToolbar.add(moveToStepButton);
		scriptStepsToolbar.add(columnWidthButton);
		JToolBar startUrlToolbar = new JToolBar(SwingConstants.HORIZONTAL);
		startUrlText = new JTextField(30);
		startUrlToolbar.add(new JLabel("Start URL"));
		startUrlToolbar.add(startUrlText);
		JPanel scriptStepPanel = new JPanel(new BorderLayout(5, 5));
		scriptStepPanel.add(startUrlToolbar, BorderLayout.NORTH);
		scriptStepPanel.add(commandPane, BorderLayout.CENTER);
		scriptStepPanel.add(scriptStepsToolbar, BorderLayout.EAST);
		JPanel stepSettingsPanel = new JPanel(new BorderLayout(5, 5));
		// to integrate these panels, use a splitpane
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scriptStepPanel, stepSettingsPanel);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(10);
		this.add(splitPane, BorderLayout.CENTER);

		// Listeners are attached only after the combo box is filled and a title selected, so
		// building the panel does not fire itemStateChanged.
		this.setVisible(true);

		saveButton.addActionListener(this); // assigns an action listener to the save button
		deleteTaskButton.addActionListener(this);
		testButton.addActionListener(this);
		recordButton.addActionListener(this);
		addTaskButton.addActionListener(this);
		addStepButton.addActionListener(this);
		editStepButton.addActionListener(this);
		moveUpButton.addActionListener(this);
		moveDownButton.addActionListener(this);
		moveToStepButton.addActionListener(this);
		columnWidthButton.addActionListener(this);
		// Every change of selected title reloads the steps from that task's file, discarding
		// unsaved edits in the table.
		titleText.addItemListener(this);
	}

	/**
	 * Add a new task after asking for and validating the title.  "TaskTypes.WEB_ROBOT" is this type.
	 */
	private void newTask() {
		try {
			StringBuilder message = new StringBuilder("Please enter a title for the task title").append(Paths.line)
					.append("Only alphabets, numbers, -, and _ are allowed");
			String header = "Please enter task title";
			String title = javax.swing.JOptionPane.showInputDialog(this, message.toString(), header, javax.swing.JOptionPane.INFORMATION_MESSAGE);
			if (title == null) {
				return; // cancel button was pressed
			}
			// The path is rebuilt on every attempt so the validity check sees the file the new
			// title would use.
			taskSettingsFilepath = new StringBuilder(String.valueOf(Paths.TASKS_FOLDER)).append(File.separator).append(title).toString();
			// Keeps asking until the title passes the check; cancelling at any prompt leaves the
			// task uncreated.
			while (!TaskTree.checkValidTitle(title, taskSettingsFilepath, true)) {
				title = javax.swing.JOptionPane.showInputDialog(this, message.toString(), header, javax.swing.JOptionPane.INFORMATION_MESSAGE);
				if (title == null) {
					return; // cancel button was pressed
				}
				taskSettingsFilepath = new StringBuilder(String.valueOf(Paths.TASKS_FOLDER)).append(File.separator).append(title).toString();
			}

			// a good title has been selected, save the task
			taskTitle = title;

			// Inserting at index 0 and selecting it fires itemStateChanged, which loads the steps
			// for the new, not yet written file.
			titleText.insertItemAt(taskTitle, 0);
			titleText.setSelectedIndex(0);

			Properties props = new Properties();

			props.setProperty("Task.COMMENT", "");
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.WEB_ROBOT"));
			props.setProperty("Task.TASK_TITLE", title);
			props.setProperty(Task.PARAMETERS[0], title); // this parameter is the title of this macro
			// A new task starts with zero steps; save() later writes the real count from the
			// table.
			props.setProperty(Task.PARAMETERS[1], "0"); // step count
			TaskPane.updateTaskTable(props, taskSettingsFilepath);
		} catch (HeadlessException e) {
			Log.debug(e);
		}
	}

	/**
	 * Populate the title combo box with the web robot tasks - called during initialization
	 */
	private void loadTaskTitles() {
		titleText.removeAllItems(); // in case some items are already listed
		Vector<File> files = ReadData.getTaskFiles(); // get tasks folder files
		Iterator itr = files.iterator();
		while (itr.hasNext()) {
			File f = (File) itr.next();
			Properties props = UtilityMethods.loadProperties(f.getAbsolutePath());
			String taskType = props.getProperty("Task.TASK_TYPE", "");
			// Only tasks whose type is exactly TaskTypes.WEB_ROBOT are listed; a missing type
			// reads as empty and is skipped.
			if (taskType.length() == 0 || !taskType.equals("TaskTypes.WEB_ROBOT")) {
				continue;
			}

			String taskTitle = props.getProperty("Task.TASK_TITLE", "");
			if (taskTitle.length() > 0) {
				// Each title is inserted at the top, so the list shows files in reverse of the
				// order getTaskFiles returns them.
				titleText.insertItemAt(taskTitle, 0);
			}
		}
	}

	@Override()
	public void actionPerformed(ActionEvent ae) {
		try {
			Object o = ae.getSource();
			if (o == saveButton) {
				save(true);
			} else if (o == addTaskButton) {
				newTask();
			} else if (o == testButton) {
				test();
			} else if (o == recordButton) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							record();
						} catch (Exception e) {
							Log.debug(e);
						}
					}

				}).start();
			} else if (o == addStepButton) {
				newStep();
			} else if (o == deleteTaskButton) {
				deleteStep();
			} else if (o == moveUpButton) {
				moveStepUp();
			} else if (o == moveDownButton) {
				moveStepDown();
			} else if (o == moveToStepButton) {
				moveToStep();
			} else if (o == columnWidthButton) {
				// Stores the current column widths of the step table in the task sequence pane
				// settings file.
				ColumnWidths.saveColumnWidths("TaskSequenceTable", commandTable, CommandStepsTableModel.tableColumns, Paths.TASK_SEQUENCE_PANE_SETTINGS_FILEPATH, "", true);
			} else if (o == editStepButton) {
				editStep();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	private void record() {
		final SeleniumDriver driver = new SeleniumDriver();
		// Opens the start page in a browser driven by SeleniumDriver.
		driver.processCommand(SeleniumDriver.openURL, "http://www.vendor.example", "http://www.vendor.example");
		try {
			// Waits 15 seconds on the calling thread, which is a background thread when run from
			// the Record button.
			Thread.sleep(15000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The elements and source are read only after the wait, from whatever page the browser
		// then shows.
		driver.processCommand(SeleniumDriver.getAllElements, "", "");
		driver.processCommand(SeleniumDriver.generatePageSource, "", "");
		System.out.print(driver.getPageSource());
		driver.quit();
		
	}

	private void test() {
		// Runs the task saved under the selected title without waiting, so unsaved table edits are
		// not part of the test.
		new RunTask().runTaskNoWait(titleText.getSelectedItem().toString());
	}

	/**
	 * Edit the selected step.  
	 */
	private void editStep() {
		int selectedRow = commandTable.getSelectedRow();
		if (selectedRow == -1) {
			javax.swing.JOptionPane.showMessageDialog(this, "Please select a row to edit by clicking on the task title cell");
			return;
		}

		// The dialog is filled from the command, target and value columns of the selected row.
		CommandDetails cd = new CommandDetails(commandModel.getValueAt(selectedRow, 0).toString(), commandModel.getValueAt(selectedRow, 1).toString(),
				commandModel.getValueAt(selectedRow, 2).toString());

		// Only a confirmed dialog changes the table; otherwise the row stays as it was.
		if (cd.isSaved()) {
			// set up the task title if it is still null
			if (taskTitle == null) {
				taskTitle = titleText.getSelectedItem().toString();
			}

			// remove the existing row then insert the row with the new values
			commandModel.removeRow(selectedRow);

			// create row data
			Vector rowData = new Vector();
			rowData.add(cd.getCommand());
			rowData.add(cd.getTarget());
			rowData.add(cd.getValue());

			// The row is replaced at the same index so step order is kept, then the whole task is
			// saved.
			commandModel.insertRow(selectedRow, rowData);
			commandModel.fireTableDataChanged();
			save(false);
		}
	}

	private void newStep() {
		// create dialog box to edit values in a row
		CommandDetails cd = new CommandDetails("", "", "");

		if (cd.isSaved()) {
			// set up the task title if it is still null
			if (taskTitle == null) {
				taskTitle = titleText.getSelectedItem().toString();
			}

			// create row data
			Vector rowData = new Vector();
			rowData.add(cd.getCommand());
			rowData.add(cd.getTarget());
			rowData.add(cd.getValue());
			// New steps always go at the end of the sequence.
			commandModel.addRow(rowData);
			commandModel.fireTableDataChanged();
			// The save runs after pending events, so the table already shows the new row when the
			// steps are written.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					save(false);

				}

			});
		}
	}

	private void moveStepDown() {
		try {
			int selectedRow = commandTable.getSelectedRow();
			if (selectedRow == -1) {
				javax.swing.JOptionPane.showMessageDialog(this, "Please select a row to move by clicking on the task title cell");
				return;
			}

			// The last row cannot move down; the table is left unchanged.
			if (selectedRow == (commandTable.getRowCount() - 1)) {
				return; // can't move it further down
			}

			// save values of the current row
			Vector<String> rowData = commandModel.getRowData(selectedRow);

			// now remove this row
			commandModel.removeRow(selectedRow);

			// add a row below the selected one with the saved values
			commandModel.insertRow(selectedRow + 1, rowData);

			// select the row below the one moved
			commandTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}

	private void moveStepUp() {
		try {
			int selectedRow = commandTable.getSelectedRow();
			if (selectedRow == -1) {
				javax.swing.JOptionPane.showMessageDialog(this, "Please select a row to move by clicking on the task title cell");
				return;
			}

			// The first row cannot move up.
			if (selectedRow == 0) {
				return; // can't move it further up
			}

			// save values of the current row
			Vector<String> rowData = commandModel.getRowData(selectedRow);

			// now remove this row
			commandModel.removeRow(selectedRow);

			// add a row above the selected one with the saved values
			commandModel.insertRow(selectedRow - 1, rowData);

			// select the row above the one moved
			commandTable.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}

	private void moveToStep() {
		try {
			int selectedRow = commandTable.getSelectedRow();
			if (selectedRow == -1) {
				javax.swing.JOptionPane.showMessageDialog(this, "Please select a row to move by clicking on the task title cell");
				return;
			}

			// create a vector of steps
			Vector dataVector = commandModel.getDataVector();

			// use above objects in select items dialog
			SelectItems si = new SelectItems(parentFrame, dataVector, new Vector(), false, "Select Step to move to");

			// stop if no step was selected
			if (!si.savedData()) {
				return;
			}
			// Only the first selected step counts; the moved row goes to that index after its own
			// removal, so choosing a row below shifts the target by one.
			int moveToRow = si.getSelectedIndices()[0];

			// save values of the current row
			Vector<String> rowData = commandModel.getRowData(selectedRow);

			// now remove this row
			commandModel.removeRow(selectedRow);

			// add a row move to row with the saved values
			commandModel.insertRow(moveToRow, rowData);

			// select the moved row
			commandTable.setRowSelectionInterval(moveToRow, moveToRow);
		} catch (RuntimeException e) {
			Log.debug(e);
		}

	}

	private void deleteStep() {
		try {
			int selectedRow = commandTable.getSelectedRow();

			if (selectedRow == -1) {
				javax.swing.JOptionPane.showMessageDialog(this, "Please select a row " + "to delete by clicking on the task title cell");
				return;
			}

			// now remove this row
			commandModel.removeRow(selectedRow);
		} catch (RuntimeException e) {
			Log.debug(e);
		}

	}

	/**
	 * Save the entries to the macro
	 * 
	 * @param verbose not currently used
	 */
	public void save(boolean verbose) {
		try {
			// read and validate all the entries
			String titleSelected = titleText.getSelectedItem().toString();
			// An empty title stops the save with an error message before any file is touched.
			if (titleSelected.equals("")) {
				javax.swing.JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"),
						javax.swing.JOptionPane.ERROR_MESSAGE);
				return;
			}

			taskSettingsFilepath = ReadData.getTaskFilepath(titleSelected);
			// Existing properties are loaded first so keys this panel does not write are kept.
			Properties props = UtilityMethods.loadProperties(taskSettingsFilepath, null);
			if (props == null) {
				props = new Properties();
			}
			// An invalid title ends the save without writing.
			if (!TaskTree.checkValidTitle(titleSelected, taskSettingsFilepath, true)) {
				return;
			}

			// store the task settings and all the steps
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(taskSettingsFilepath));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.WEB_ROBOT"));
			props.setProperty("Task.TASK_TITLE", titleText.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[0], titleText.getSelectedItem().toString()); // this parameter is the title of this macro
			int rows = commandModel.getRowCount();
			// The step count tells readers how many step_N keys to read, since stale keys beyond
			// it may stay from a longer earlier version.
			props.setProperty(Task.PARAMETERS[1], Integer.toString(rows)); // step count
			// Steps are written as step_0_command, step_0_target, step_0_value and so on, numbered
			// by table row.
			for (int i = 0; i < rows; i++) {
				props.setProperty("step_" + Integer.toString(i) + "_command", commandModel.getValueAt(i, 0).toString());
				props.setProperty("step_" + Integer.toString(i) + "_target", commandModel.getValueAt(i, 1).toString());
				props.setProperty("step_" + Integer.toString(i) + "_value", commandModel.getValueAt(i, 2).toString());
			}

			TaskPane.updateTaskTable(props, taskSettingsFilepath);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	// returns the task title of the macro displayed
	public String getTaskTitle() {
		return taskTitle;
	}

	/**
	 * set the task title of the macro displayed
	 * 
	 * @param taskTitle
	 */
	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	/*
	 * listener for when a task title is selected in the title combo box
	 * 
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// clear the current set of steps and load the ones for the new one
		String selectedTitle = titleText.getSelectedItem().toString();
		// Fires on both deselection and selection, so the file may be loaded twice per change.
		taskSettingsFilepath = ReadData.getTaskFilepath(selectedTitle);
		commandModel.loadTaskData(taskSettingsFilepath);
		commandModel.fireTableDataChanged();
	}
}
