/*
 * Provides a Swing window for building a task sequence, which is an ordered list of step task
 * titles stored in one settings file together with a few sequence options. The constructor lays
 * out a title and save bar, a left side for picking tasks, a right-hand step table with a toolbar,
 * a settings tab and a test tab. It calls loadData first so the fields and the taskTitles vector
 * are filled before the table model is built. The move, delete and add actions edit taskTitles and
 * push it back to ScriptTableModel, and save joins it into a comma list and writes one enabled
 * flag per step. Clicking the first column toggles a step's enabled flag in the file at once, and
 * saving from a window whose parent is itself a TaskSequence appends this sequence as a step of
 * that parent.
 */
package com.galbelor.gui.mods.tasksequence;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.mods.tasksequence.TaskSequenceTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.EditTask;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.core.TaskTypeTree;
import com.galbelor.gui.mods.log.LogViewer;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.SelectItems;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Editor frame for one sequence settings file; it also handles the clicks of its own buttons as
 * their ActionListener.
 */
public class TaskSequence extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	// variables to show the data
	private TaskTypeTree ttt;
	/**
	 * Settings file of the sequence being edited. An empty string means a new sequence, and
	 * loadData then replaces it with the tasks folder plus the title the user enters.
	 */
	private String scriptTaskSettingsFilepath;
	// button variables
	private JButton cancelButton, applyButton, helpButton;
	private JButton addButton;
	private JButton editTaskButton;
	private JButton editStepOptionsButton;
	private JButton deleteTaskButton, moveUpButton, moveDownButton;
	private JButton moveToStepButton;
	private JButton columnWidthButton;
	private JTable scriptTable;
	private JScrollPane scriptPane;
	private ScriptTableModel scriptModel;
	private JTextField titleText, startStepText;
	private JLabel titleLabel, startStepLabel;
	private JCheckBox emailNotifyCheck, stopStepExitCodeCheck;
	/**
	 * Ordered step titles. The move and delete methods treat index i of this vector as row i of
	 * the table, so the two must stay in step after every change.
	 */
	private Vector<String> taskTitles = new Vector<String>();
	/**
	 * When this is another TaskSequence, save adds this sequence's title to that parent's steps.
	 */
	private JFrame parentFrame;
	private LogViewer logViewer;
	private TaskTester taskTester;
	/**
	 * Set from the settings file by loadData and from the title field by save, and exposed through
	 * getTaskTitle.
	 */
	protected String taskTitle;

	/**
	 * Builds the whole window and shows it. If loadData returns false, the frame is disposed and
	 * the constructor returns early, before the table, tabs and listeners exist.
	 */
	public TaskSequence(JFrame frame, String path) {
		setTitle(Messages.getString("TaskTypes.TASK_SEQUENCE")); //$NON-NLS-1$
		// keep variable to update when finished with save
		scriptTaskSettingsFilepath = path;
		parentFrame = frame;
		// set window size properties
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// frame takes most of the screen
		int frameWidth = (scrnSize.width * 17) / 20;
		int frameHeight = (scrnSize.height * 17) / 20;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));
		// initialize variables
		applyButton = new JButton(MessagesGui.getString("All.save")); //$NON-NLS-1$
		helpButton = new JButton(MessagesGui.getString("All.help")); //$NON-NLS-1$
		cancelButton = new JButton(MessagesGui.getString("All.cancel")); //$NON-NLS-1$
		addButton = new JButton("Add new task", Images.RUN24);
		addButton.setToolTipText("Add new task");
		editTaskButton = new JButton(Images.EDIT24);
		editTaskButton.setToolTipText("Edit Task");
		editTaskButton.setBorderPainted(false);
		editStepOptionsButton = new JButton(Images.TOOLS24);
		editStepOptionsButton.setToolTipText("Edit step options");
		editStepOptionsButton.setBorderPainted(false);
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
		moveToStepButton
				.setToolTipText("Move Step above a selected step.  You can also drag and drop.");
		moveToStepButton.setBorderPainted(false);
		columnWidthButton = new JButton(Images.COL_WIDTH24);
		columnWidthButton.setActionCommand("columnWidth"); //$NON-NLS-1$
		columnWidthButton.setToolTipText(MessagesGui
				.getString("SchedulePane.columnWidthToolTip")); //$NON-NLS-1$
		columnWidthButton.setBorderPainted(false);
		// this container will hold the save/cancel buttons
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), //$NON-NLS-1$
				SwingConstants.RIGHT);
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip")); //$NON-NLS-1$
		JPanel topButtonPanel = new JPanel(new FlowLayout());
		topButtonPanel.add(titleLabel);
		topButtonPanel.add(titleText);
		topButtonPanel.add(new JLabel("                "));
		topButtonPanel.add(applyButton);
		topButtonPanel.add(cancelButton);
		topButtonPanel.add(helpButton);
		topButtonPanel.add(new FeedBack(getClass().getName()).getButton());
		getContentPane().add(topButtonPanel, BorderLayout.NORTH);
		// left side holds tasks that can be added, in a tree form
		ttt = new TaskTypeTree();
		JScrollPane sp = new JScrollPane(ttt.getTree());
		sp.setPreferredSize(new Dimension(300, 500));
		JPanel treeTypePanel = new JPanel(new BorderLayout());
		treeTypePanel.add(addButton, BorderLayout.NORTH);
		treeTypePanel.add(sp, BorderLayout.CENTER);
		// create new table of existing tasks
		AddExistingTask aet = new AddExistingTask(this);
		JPanel addExistingTaskPanel = aet.getPanel();
		// add the two panels to this
		JPanel tasksPanel = new JPanel(new GridLayout(2, 1));
		tasksPanel.add(treeTypePanel);
		tasksPanel.add(addExistingTaskPanel);
		// other settings of script, listed below for easier editing
		JPanel scriptSettingsPanel = new JPanel(new GridLayout(15, 1));
		emailNotifyCheck = new JCheckBox(
				"Allow email notification for tasks within Sequence", false);
		startStepLabel = new JLabel("Start script at step");
		startStepText = new JTextField("1", 10);
		stopStepExitCodeCheck = new JCheckBox(
				MessagesGui.getString("Chain.0"), true); //$NON-NLS-1$
		scriptSettingsPanel.add(emailNotifyCheck);
		JPanel startStepPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		startStepPanel.add(startStepLabel);
		startStepPanel.add(startStepText);
		scriptSettingsPanel.add(startStepPanel);
		scriptSettingsPanel.add(stopStepExitCodeCheck);
		// load data
		if (!loadData()) {
			dispose();
			return;
		}
		// set the table up
		scriptModel = new ScriptTableModel(taskTitles, scriptTaskSettingsFilepath);
		scriptTable = new JTable(scriptModel);
		scriptTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		scriptTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scriptTable.getTableHeader().setReorderingAllowed(false);
		// enable drag and drop
		scriptTable.setDragEnabled(true);
		// USE_SELECTION drops a dragged row at the row under the pointer, and
		// TableRowTransferHandler performs the reorder that the move buttons otherwise do.
		scriptTable.setDropMode(DropMode.USE_SELECTION);
		scriptTable.setTransferHandler(new TableRowTransferHandler(scriptTable));
		// Restores column widths saved under the key "TaskSequenceTable"; the column width button
		// saves them under the same key and file.
		ColumnWidths.setColumnWidths("TaskSequenceTable", scriptTable, //$NON-NLS-1$
				ScriptTableModel.scriptTableColumns, Paths.TASK_SEQUENCE_PANE_SETTINGS_FILEPATH);
		scriptPane = new JScrollPane(scriptTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		// toolbar to deal with all actions for steps
		JToolBar scriptStepsToolbar = new JToolBar(JToolBar.VERTICAL);
		scriptStepsToolbar.setFloatable(false);
		scriptStepsToolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE); //$NON-NLS-1$
		scriptStepsToolbar.add(editTaskButton);
		scriptStepsToolbar.add(editStepOptionsButton);
		scriptStepsToolbar.add(deleteTaskButton);
		scriptStepsToolbar.add(moveUpButton);
		scriptStepsToolbar.add(moveDownButton);
		scriptStepsToolbar.add(moveToStepButton);
		scriptStepsToolbar.add(columnWidthButton);
		JPanel scriptStepPanel = new JPanel(new BorderLayout(5, 5));
		scriptStepPanel.add(scriptPane, BorderLayout.CENTER);
		scriptStepPanel.add(scriptStepsToolbar, BorderLayout.EAST);
		// create a split pane
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tasksPanel,
				scriptStepPanel);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(10);
		JTabbedPane mainTabPane = new JTabbedPane(SwingConstants.TOP);
		mainTabPane.add("Sequence Steps", splitPane);
		mainTabPane.add("Sequence Settings", scriptSettingsPanel);
		// The tester tab is built with this frame so it can work on the sequence being edited;
		// cancel disposes it as well.
		taskTester = new TaskTester(this, false);
		mainTabPane.add("Test Sequence", taskTester.getMainPanel());
		getContentPane().add(mainTabPane, BorderLayout.CENTER);
		GuiUtils.centerMe(this);
		// display it
		setVisible(true);
		new HelpFile(this);
		// add listeners
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		deleteTaskButton.addActionListener(this);
		addButton.addActionListener(this);
		editTaskButton.addActionListener(this);
		editStepOptionsButton.addActionListener(this);
		moveUpButton.addActionListener(this);
		moveDownButton.addActionListener(this);
		moveToStepButton.addActionListener(this);
		columnWidthButton.addActionListener(this);
		scriptTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent mouseEvent) {
				// Row and column are worked out from the click point. Column 0 holds the step's
				// enabled flag and column 3 its title.
				int row = scriptTable.rowAtPoint(new Point(mouseEvent.getX(), mouseEvent.getY()));
				int col = scriptTable
						.columnAtPoint(new Point(mouseEvent.getX(), mouseEvent.getY()));
				if (col == 0) {
					// get the step title
					String taskTitle = scriptModel.getValueAt(row, 3).toString();
					String enabled = scriptModel.getValueAt(row, 0).toString();
					// The toggle is written to the settings file right away rather than at save,
					// so it stays even if the window is later cancelled.
					Properties props = UtilityMethods.loadProperties(scriptTaskSettingsFilepath, null);
					if (props == null)
						props = new Properties();
					// save to file
					if (enabled.equals("false"))
						props.setProperty(taskTitle + TaskSequenceTask.stepEnabledKey, "true");
					else if (enabled.equals("true"))
						props.setProperty(taskTitle + TaskSequenceTask.stepEnabledKey, "false");
					else
						props.setProperty(taskTitle + TaskSequenceTask.stepEnabledKey, "true");
					WriteData.writeTaskData(scriptTaskSettingsFilepath, props);
					// refresh the table
					scriptModel.setTitlesVector(taskTitles);
				}
			}
		});
	}

	/**
	 * Fills the form from the settings file and returns true. It returns false only when the user
	 * cancels the title prompt for a new sequence; the caller then disposes the frame.
	 */
	private boolean loadData() {
		// make sure task path is not empty
		if (scriptTaskSettingsFilepath.length() <= 0) {
			try {
				String message = "Please enter a title for the task title" + Paths.line
						+ "Only alphabets, numbers, -, and _ are allowed";
				String header = "Please enter task title";
				String title = JOptionPane.showInputDialog(this, message, header,
						JOptionPane.INFORMATION_MESSAGE);
				if (title == null)
					return false;
				scriptTaskSettingsFilepath = Paths.TASKS_FOLDER + File.separator + title;
				while (!TaskTree.checkValidTitle(title, scriptTaskSettingsFilepath, true)) {
					title = JOptionPane.showInputDialog(this, message, header,
							JOptionPane.INFORMATION_MESSAGE);
					if (title == null)
						return false;
					scriptTaskSettingsFilepath = Paths.TASKS_FOLDER + File.separator + title;
				}
				// set the title to the setting
				taskTitle = title;
				titleText.setText(title);
				// The title field is disabled on both the new and the existing path, so the title
				// cannot be changed from this window.
				titleText.setEnabled(false);
				// now create the setting file
				Properties props = new Properties();
				props.setProperty("Task.COMMENT", "");
				props.setProperty("Task.TASK_TYPE", new String("TaskTypes.TASK_SEQUENCE"));
				props.setProperty("Task.TASK_TITLE", title);
				props.setProperty(Task.PARAMETERS[0], title);
				props.setProperty(Task.PARAMETERS[1], "0");
				props.setProperty(Task.PARAMETERS[2], "");
				props.setProperty(Task.PARAMETERS[3], "true");
				props.setProperty(Task.PARAMETERS[4], "0");
				props.setProperty(Task.PARAMETERS[5], "true");
				TaskPane.updateTaskTable(props, scriptTaskSettingsFilepath);
				return true;
			} catch (HeadlessException e) {
				Log.debug(e);
				// Without a display, no title can be asked for; the exception is logged and
				// loading still counts as done.
				return true;
			}
		}

		String tasks, temp;
		try {
			taskTitle = ReadData.getPar(scriptTaskSettingsFilepath, "Task.TASK_TITLE");
			titleText.setText(taskTitle);
			titleText.setEnabled(false);
			ReadData.getPar(scriptTaskSettingsFilepath, Task.PARAMETERS[1]);
			tasks = ReadData.getPar(scriptTaskSettingsFilepath, Task.PARAMETERS[2]);
			// The comma-separated step list becomes the vector the table model is built from.
			taskTitles = UtilityMethods.getTokens2(tasks, ",");
			temp = ReadData.getPar(scriptTaskSettingsFilepath, Task.PARAMETERS[3]);
			// The email box is only ticked on an exact "true", and the stop box is only cleared on
			// an exact "false", so other values keep the defaults set in the constructor.
			if (temp.equals("true"))
				emailNotifyCheck.setSelected(true);
			startStepText.setText(ReadData.getPar(scriptTaskSettingsFilepath, Task.PARAMETERS[4]));
			temp = ReadData.getPar(scriptTaskSettingsFilepath, Task.PARAMETERS[5]);
			if (temp.equals("false"))
				stopStepExitCodeCheck.setSelected(false);
		} catch (Exception e) {
			Log.debug(e);
		}
		return true;
	}

	/**
	 * Dispatches on which button fired the event, compared by identity. Any exception from the
	 * chosen action is logged here rather than passed on.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			Object o = ae.getSource();
			if (o == cancelButton) {
				cancel();
			}
			else if (o == applyButton) {
				save(true);
			}
			else if (o == helpButton) {
				new HelpFile(Messages.getString("TaskTypes.TASK_SEQUENCE")); //$NON-NLS-1$
			}
			else if (o == addButton) {
				addNewTask();
			}
			else if (o == deleteTaskButton) {
				deleteTask();
			}
			else if (o == moveUpButton) {
				moveTaskUp();
			}
			else if (o == moveDownButton) {
				moveTaskDown();
			}
			else if (o == moveToStepButton) {
				moveToStep();
			}
			else if (o == columnWidthButton) {
				// save the current column widths for the tables in table pane
				ColumnWidths.saveColumnWidths("TaskSequenceTable", //$NON-NLS-1$
						scriptTable, ScriptTableModel.scriptTableColumns,
						Paths.TASK_SEQUENCE_PANE_SETTINGS_FILEPATH, "", true);
			}
			else if (o == editStepOptionsButton) {
				int selectedRow = scriptTable.getSelectedRow();
				if (selectedRow == -1) {
					JOptionPane.showMessageDialog(this,
							"Please select a row to edit by clicking on the task title cell");
				}
				// Step options are looked up by the title in column 3 of the selected row,
				// together with this sequence's settings path.
				String stepTitle = scriptModel.getValueAt(selectedRow, 3).toString();
				new StepOptions(this, stepTitle, scriptTaskSettingsFilepath);
			}
			else if (o == editTaskButton) {
				int selectedRow = scriptTable.getSelectedRow();
				if (selectedRow == -1) {
					JOptionPane.showMessageDialog(this,
							"Please select a row to edit by clicking on the task title cell");
				}
				String stepTitle = scriptModel.getValueAt(selectedRow, 3).toString();
				// Column 2 holds the step's type as shown in the table. It is passed through
				// Messages.getKey before going to EditTask, along with the step's own settings
				// path found from its title.
				String type = scriptModel.getValueAt(selectedRow, 2).toString();
				type = Messages.getKey(type);
				String path = ReadData.getTaskFilepath(stepTitle);
				(new EditTask()).editTask(type, path, null);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Swaps the selected step with the one below it and keeps it selected; the last row is left as
	 * it is. For example, [A,B,C] with row 1 selected becomes [A,C] after the removal, then
	 * [A,C,B] after inserting at 2, and row 2 is selected.
	 */
	private void moveTaskDown() {
		try {
			int selectedRow = scriptTable.getSelectedRow();
			if (selectedRow == -1) {
				JOptionPane.showMessageDialog(this,
						"Please select a row to move by clicking on the task title cell");
				return; // return if nothing
			}
			if (selectedRow == scriptTable.getRowCount() - 1)
				return;
			String stepTitle = scriptModel.getValueAt(selectedRow, 3).toString();
			taskTitles.remove(selectedRow);
			taskTitles.insertElementAt(stepTitle, selectedRow + 1);
			// now refresh the table
			scriptModel.setTitlesVector(taskTitles);
			// keep the moved row selected
			scriptTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}

	/**
	 * Mirrors moveTaskDown: row 0 is a no-op, otherwise the step is removed and reinserted one
	 * index earlier. [A,B,C] with row 2 selected becomes [A,C,B] and row 1 is selected.
	 */
	private void moveTaskUp() {
		try {
			int selectedRow = scriptTable.getSelectedRow();
			if (selectedRow == -1) {
				JOptionPane.showMessageDialog(this,
						"Please select a row to move by clicking on the task title cell");
				return; // return if nothing
			}
			if (selectedRow == 0)
				return;
			String stepTitle = scriptModel.getValueAt(selectedRow, 3).toString();
			taskTitles.remove(selectedRow);
			taskTitles.insertElementAt(stepTitle, selectedRow - 1);
			// now refresh the table
			scriptModel.setTitlesVector(taskTitles);
			scriptTable.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}

	/**
	 * Moves the selected step to a position picked from a list of the current titles. Only the
	 * first picked index is used.
	 */
	private void moveToStep() {
		try {
			int selectedRow = scriptTable.getSelectedRow();
			if (selectedRow == -1) {
				JOptionPane.showMessageDialog(this,
						"Please select a row to move by clicking on the task title cell");
				return; // return if nothing
			}
			SelectItems si = new SelectItems(this, taskTitles, new Vector<String>(), false,
					"Select Step to move to");
			if (!si.savedData())
				return;
			int moveToRow = si.getSelectedIndices()[0];
			String stepTitle = scriptModel.getValueAt(selectedRow, 3).toString();
			taskTitles.remove(selectedRow);
			// The index is applied after the removal, so the step ends up at exactly that index.
			// For example, [A,B,C,D] moving row 0 with D (index 3) picked gives [B,C,D] and then
			// [B,C,D,A], while moving row 3 with index 0 picked gives [D,A,B,C].
			taskTitles.insertElementAt(stepTitle, moveToRow);
			// now refresh the table
			scriptModel.setTitlesVector(taskTitles);
			scriptTable.setRowSelectionInterval(moveToRow, moveToRow);
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}

	private void deleteTask() {
		try {
			int selectedRow = scriptTable.getSelectedRow();
			if (selectedRow == -1) {
				JOptionPane.showMessageDialog(this,
						"Please select a row to delete by clicking on the task title cell");
			}
			// Only the step list changes here. The step's own task file and its enabled flag in
			// the settings file stay, and the shorter list reaches the file only on save.
			taskTitles.remove(selectedRow);
			scriptModel.setTitlesVector(taskTitles);
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}

	/**
	 * Opens the new-task settings window with this frame as its parent, then marks the model for
	 * reload.
	 */
	private void addNewTask() {
		// this class handles the adding of task and sending back to this
		// scriptTaskSettingsFilepath for us
		ttt.openNewTaskSettingsWindow(this);
		// reload the table once pending events are processed
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				scriptModel.setReload(true);
			}
		});
	}

	/**
	 * Writes the whole sequence back to its settings file, then adds it to a parent sequence if
	 * there is one. The Save button passes close as true, and false leaves the frame open after
	 * writing.
	 */
	public void save(boolean close) {
		try {
			// Starting from the existing file keeps keys this window does not manage, such as step
			// options and enabled flags of steps not listed.
			Properties props = UtilityMethods.loadProperties(scriptTaskSettingsFilepath, null);
			if (props == null)
				props = new Properties();
			String titleSelected = titleText.getText();
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (!TaskTree.checkValidTitle(titleSelected, scriptTaskSettingsFilepath, true))
				return;
			// set the title so the main console knows the correct title after
			// the save operation
			setTaskTitle(titleSelected);
			// new titles
			String titles = "";
			// Builds the comma list and copies each step's enabled flag from column 0 of the same
			// row. For example, [A,B] gives "A,B" plus A and B each with stepEnabledKey set from
			// rows 0 and 1.
			if (taskTitles.size() > 0) {
				titles = taskTitles.get(0).toString();
				String stepEnabled = scriptModel.getValueAt(0, 0).toString();
				props.setProperty(taskTitles.get(0).toString() + TaskSequenceTask.stepEnabledKey,
						stepEnabled);
			}
			if (taskTitles.size() > 1) {
				for (int i = 1; i < taskTitles.size(); i++) {
					titles += "," + taskTitles.get(i).toString();
					String stepEnabled = scriptModel.getValueAt(i, 0).toString();
					props.setProperty(taskTitles.get(i).toString()
							+ TaskSequenceTask.stepEnabledKey, stepEnabled);
				}
			}
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(scriptTaskSettingsFilepath));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.TASK_SEQUENCE"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			// The step count is always taken from the current list size, not from the value that
			// was loaded.
			props.setProperty(Task.PARAMETERS[1], Integer.toString(taskTitles.size()));
			props.setProperty(Task.PARAMETERS[2], titles);
			// The slots hold, in order: the email flag, the start step exactly as typed, and the
			// stop-on-exit-code flag, each checkbox stored as "true" or "false".
			props.setProperty(Task.PARAMETERS[3], new Boolean(emailNotifyCheck.isSelected())
					.toString());
			props.setProperty(Task.PARAMETERS[4], startStepText.getText());
			props.setProperty(Task.PARAMETERS[5], new Boolean(stopStepExitCodeCheck.isSelected())
					.toString());
			TaskPane.updateTaskTable(props, scriptTaskSettingsFilepath);
			// now if parent frame is a task sequence, then add it to parent's
			// script
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			if (close)
				dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Closes the log viewer and tester if present, then the frame, without writing anything. Step
	 * order edits are lost, but enabled toggles made by clicking column 0 are already in the file.
	 */
	private void cancel() {
		if (logViewer != null)
			logViewer.dispose();
		if (taskTester != null)
			taskTester.dispose();
		dispose();
	}

	/**
	 * Appends a step title to the end of the list and writes its enabled flag as "true" to the
	 * file at once. If that write throws a RuntimeException, the step is still appended so the
	 * table matches what the user added.
	 */
	public void addNewStepToScript(String title) {
		try {
			// set the file to true for this title
			Properties props = UtilityMethods.loadProperties(scriptTaskSettingsFilepath, null);
			if (props == null)
				props = new Properties();
			props.setProperty(title + TaskSequenceTask.stepEnabledKey, "true");
			WriteData.writeTaskData(scriptTaskSettingsFilepath, props);
			taskTitles.add(title);
			scriptModel.setTitlesVector(taskTitles);
		} catch (RuntimeException e) {
			taskTitles.add(title);
			scriptModel.setTitlesVector(taskTitles);
		}
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	/**
	 * Returns the field itself, so changes the caller makes affect this window's list.
	 */
	public Vector<String> getTaskTitles() {
		return taskTitles;
	}
}
