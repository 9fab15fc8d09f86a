/*
 * Provides a modeless dialog for building a chain: an ordered list of existing tasks, each with
 * its own step options. The upper table lists every task file found by ReadData; Add Task appends
 * the selected one to the lower chain table, where rows can be edited through ChainOptions,
 * toggled, reordered, sorted or removed. An empty path opens a new chain, while a non-empty path
 * first loads the stored chain from that file. Save flattens the chain table into one delimited
 * string plus a few global settings and hands the Properties to TaskPane.updateTaskTable with the
 * same path.
 */
package com.galbelor.gui.mods.script;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.SimpleTableModel;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.ColumnSorter;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog for building and editing a chain of tasks
 */
public class Chain extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton cancelButton, applyButton, helpButton, addButton, updateButton, sortChainButton,
			sortTaskButton, deleteTaskButton, moveUpButton, moveDownButton;

	JTable taskTable, chainTable;

	JScrollPane taskPane, chainPane;

	DefaultTableModel taskModel, chainModel;

	JTextField titleText, startStepText;

	JLabel helpLabel, titleLabel, startStepLabel;

	JCheckBox emailNotifyCheck, stopStepExitCodeCheck;

	/**
	 * Upper table columns; addTask reads the selected row's type from index 0 and its title from
	 * index 1.
	 */
	public static Object taskListColumns[] = { Messages.getString("Task.TASK_TYPE"), // 0
																						// column
			Messages.getString("Task.TASK_TITLE") // 1 column
	};

	/**
	 * Chain table columns, 23 in all: 14 labelled ones plus 9 blank ones that still hold values.
	 * This order is the storage order, because save writes every column in it and
	 * loadEditChainData reads the tokens back by the same positions. Index 13 holds the
	 * step-enabled flag as a "true"/"false" string.
	 */
	public static Object chainListColumns[] = {

	Messages.getString("Task.TASK_TYPE"), // 0 column		
			Messages.getString("Task.TASK_TITLE"), // 1 column		
			MessagesGui.getString("Chain.waitTimeCol"), // 2 column
			MessagesGui.getString("Chain.chkExitCodeCol"), // 3 column
			MessagesGui.getString("Chain.exitCodeCritCol"), // 4 column
			MessagesGui.getString("Chain.exitCodeValCol"), // 5 column
			MessagesGui.getString("Chain.skipStepCol"), // 6 column
			MessagesGui.getString("Chain.rerStepCol"), // 7 column
			MessagesGui.getString("Chain.rerCriCol"), // 8 column
			MessagesGui.getString("Chain.rerValCol"), // 9 column
			MessagesGui.getString("Chain.rerTimesCol"), // 10 column
			MessagesGui.getString("Chain.delCol"), // 11 column
			MessagesGui.getString("Chain.stopChainCol"), // 12 column
			MessagesGui.getString("Chain.stepEnbCol"), // 13 column
			"", "", "", "", "", "", "", "", "" // 9 hidden columns
	};

	/**
	 * Backing arrays for the two table models; they must be filled before the models are built in
	 * the constructor.
	 */
	Object taskData[][], chainData[][];

	/**
	 * totalTasks is the number of task files found, and totalChains is the number of chain rows.
	 * dummyTasks is 1 while chainData still holds only the placeholder row from seedChainData.
	 */
	int totalTasks, totalChains, editRow, dummyTasks = 0;

	/**
	 * An empty string means a new chain; otherwise it is the task file that is read on load and
	 * passed back on save.
	 */
	String path;

	/**
	 * Scratch row that updateTask and addTask share when moving row values to and from the chain
	 * model.
	 */
	Object chainDataRow[] = new Object[chainListColumns.length];

	/**
	 * The order matters here: chainData is seeded and then loaded before chainModel is built, and
	 * each placeholder row is removed only after its model exists. The table listeners are added
	 * after the dialog is already shown.
	 */
	public Chain(Frame f, String path) {
		super(f, Messages.getString("TaskTypes.CHAIN"), false);
		this.path = path;

		// get the size of the screen
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// set the size and location of the dialog
		int frameWidth = scrnSize.width * 17 / 20;
		// Sizes the dialog to 17/20 of the screen; for example, a 1920x1080 screen gives 1632x918.
		int frameHeight = scrnSize.height * 17 / 20;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		// set the layout of the dialog
		getContentPane().setLayout(new BorderLayout(10, 5));

		applyButton = new JButton(MessagesGui.getString("All.save"));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		addButton = new JButton(MessagesGui.getString("Chain.addTask"));

		// Icon buttons have no text, so each one gets an explicit action command. This one uses
		// the localized update string, so actionPerformed can match it the same way as the text
		// buttons, whose command defaults to their label.
		updateButton = new JButton(Images.EDIT24);
		updateButton.setActionCommand(MessagesGui.getString("Chain.updateTask"));
		updateButton.setToolTipText(MessagesGui.getString("Chain.updateTask"));
		updateButton.setBorderPainted(false);

		deleteTaskButton = new JButton(Images.CUT24);
		deleteTaskButton.setActionCommand("deleteTask");
		deleteTaskButton.setBorderPainted(false);

		moveUpButton = new JButton(Images.MOVEUP24);
		moveUpButton.setActionCommand("moveTaskUp");
		moveUpButton.setBorderPainted(false);

		moveDownButton = new JButton(Images.MOVEDOWN24);
		moveDownButton.setActionCommand("moveTaskDown");
		moveDownButton.setBorderPainted(false);

		sortChainButton = new JButton(Images.COL_WIDTH24);
		sortChainButton.setActionCommand("sortChain");
		sortChainButton.setBorderPainted(false);

		sortTaskButton = new JButton("Sort Tasks");
		sortTaskButton.setActionCommand("sortTask");

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
		titleText = new JTextField(10);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

		// notification label if in addView mode
		if (path.length() == 0)
			helpLabel = new JLabel(MessagesGui.getString("Chain.addTaskInfoLab"));
		else
			helpLabel = new JLabel("");

		emailNotifyCheck = new JCheckBox(MessagesGui.getString("Chain.chainEmailNotify"), false);

		startStepLabel = new JLabel(MessagesGui.getString("Chain.chainStartStep"));
		// Step number the chain starts from; it defaults to 1 and is stored as typed, without
		// validation.
		startStepText = new JTextField("1", 10);

		// Checked by default; loading an existing chain clears it only when the stored value is
		// exactly "false".
		stopStepExitCodeCheck = new JCheckBox(MessagesGui.getString("Chain.0"), true);

		JPanel p1b = new JPanel(new FlowLayout());
		p1b.add(applyButton);
		p1b.add(cancelButton);
		p1b.add(helpButton);
		p1b.add((new FeedBack(this.getClass().getName())).getButton());

		JPanel p3a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3a.add(titleLabel);
		p3a.add(titleText);
		p3a.add(Box.createHorizontalStrut(25));
		p3a.add(addButton);
		p3a.add(sortTaskButton);

		JPanel p1c = new JPanel(new GridLayout(2, 1, 0, 0));
		p1c.add(p1b);
		p1c.add(p3a);

		getContentPane().add(p1c, BorderLayout.NORTH);

		chainDataRow = new Object[chainListColumns.length];

		// load the chainData array with temporary data
		seedChainData();
		loadEditChainData();

		// load the taskData array
		loadTaskData();

		taskModel = new SimpleTableModel(taskData, taskListColumns);
		taskTable = new JTable(taskModel);
		taskTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		taskTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		taskTable.getTableHeader().setReorderingAllowed(false);
		ColumnWidths.setColumnWidths(taskTable, taskListColumns);
		taskTable.setPreferredScrollableViewportSize(new Dimension(250, 75));
		taskPane = new JScrollPane(taskTable);

		// get rid of the dummy row
		if (totalTasks == 0) {
			taskModel.removeRow(0);
		}

		JPanel p8 = new JPanel(new GridLayout(1, 1, 5, 0));
		p8.add(taskPane);

		chainModel = new SimpleTableModel(chainData, chainListColumns);
		chainTable = new JTable(chainModel);
		// With resizing off, the 23 columns keep their widths and the scroll pane scrolls sideways
		// instead of squeezing them.
		chainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		chainTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		chainTable.getTableHeader().setReorderingAllowed(false);
		ColumnWidths.setColumnWidths(chainTable, chainListColumns);
		chainTable.setPreferredScrollableViewportSize(new Dimension(250, 75));
		chainPane = new JScrollPane(chainTable);

		JToolBar p9 = new JToolBar(JToolBar.VERTICAL);
		p9.setFloatable(false);
		p9.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		p9.add(updateButton);
		p9.add(deleteTaskButton);
		p9.add(moveUpButton);
		p9.add(moveDownButton);
		p9.add(sortChainButton);

		JPanel p10 = new JPanel(new BorderLayout(5, 5));
		p10.add(chainPane, BorderLayout.CENTER);
		p10.add(p9, BorderLayout.EAST);

		JPanel p10a = new JPanel(new GridLayout(3, 1, 5, 0));
		p10a.add(emailNotifyCheck);

		JPanel p10c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p10c.add(startStepLabel);
		p10c.add(startStepText);
		p10c.add(stopStepExitCodeCheck);

		p10a.add(p10c);
		p10a.add(helpLabel);
		p10.add(p10a, BorderLayout.SOUTH);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, p8, p10);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(10);

		getContentPane().add(splitPane, BorderLayout.CENTER);

		// add Action Listeners to all buttons
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		deleteTaskButton.addActionListener(this);
		addButton.addActionListener(this);
		updateButton.addActionListener(this);
		moveUpButton.addActionListener(this);
		moveDownButton.addActionListener(this);
		sortChainButton.addActionListener(this);
		sortTaskButton.addActionListener(this);

		// get rid of the dummy row
		if (dummyTasks == 1) {
			chainModel.removeRow(0);
		}

		// select rows for default view
		if (path.length() > 0) {
			if (chainModel.getRowCount() > 0) {
				chainTable.setRowSelectionInterval(0, 0);
			}
		}

		GuiUtils.centerMe(this);

		// The dialog is modeless, so the constructor carries on past this call.
		this.setVisible(true);

		new HelpFile(this);

		// Set after the dialog is visible; JSplitPane ignores a proportional divider location
		// until the pane has been realized on screen.
		splitPane.setDividerLocation(0.5);

		// add mouseListener to table
		chainTable.addMouseListener(new MouseAdapter() {
			// The popup is checked on release, where some platforms report the popup trigger.
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					displayChainTablePopupMenu(Chain.this, e);
				}
			}

			public void mouseClicked(MouseEvent e) {
				// A double click edits the row that the first click of the pair selected.
				if (e.getClickCount() == 2) {
					updateTask();
				}

			}

		});// end MouseListener

		// cancel operation if user presses the x in the corner
		addWindowListener(new WindowAdapter() {
			// Closing the window goes through cancel, so nothing is saved.
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});// end add listener
	}// end constructor

	/**
	 * Dispatches on the action command string and only logs any exception thrown by a handler.
	 * "Enable" comes from the popup menu item, not from a button.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();

			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			}
			else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			}
			else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile(Messages.getString("TaskTypes.CHAIN"));
			}
			else if (cmd.equals(MessagesGui.getString("Chain.addTask"))) {
				addTask();
			}
			else if (cmd.equals(MessagesGui.getString("Chain.updateTask"))) {
				updateTask();
			}
			else if (cmd.equals("deleteTask")) {
				deleteTask();
			}
			else if (cmd.equals("Enable")) {
				enableTask();
			}
			else if (cmd.equals("moveTaskUp")) {
				moveTaskUp();
			}
			else if (cmd.equals("moveTaskDown")) {
				moveTaskDown();
			}
			else if (cmd.equals("sortChain")) {
				sortChain();
			}
			else if (cmd.equals("sortTask")) {
				sortTask();
			}

		}
		catch (Exception e) {
			Log.debug(e);
		}

	}// end actionPerformed

	/**
	 * Selects the row under the pointer first, so a later "Enable" action toggles that row. A
	 * click below the last row gives rowAtPoint -1, which setRowSelectionInterval rejects; the
	 * exception is logged and no menu appears.
	 */
	public void displayChainTablePopupMenu(ActionListener f, MouseEvent e) {
		try {
			JPopupMenu jpop = new JPopupMenu();

			// enable step check		
			JCheckBoxMenuItem enableStep = new JCheckBoxMenuItem(MessagesGui.getString("Chain.enableStepCheck"));
			// The menu item's action command is set to "Enable"; actionPerformed
			// matches it against "Enable" to reach enableTask.
			enableStep.setActionCommand("Enable");
			enableStep.addActionListener(f);
			jpop.add(enableStep);

			int row = chainTable.rowAtPoint(e.getPoint());
			chainTable.setRowSelectionInterval(row, row);

			int sel;
			if ((sel = chainTable.getSelectedRow()) == -1)
				return;

			String val = chainModel.getValueAt(sel, 13).toString();
			// The check box mirrors column 13: only the exact string "false" shows it unchecked. A
			// newly added row holds "" there, so it shows as checked.
			if (val.equals("false")) {
				enableStep.setSelected(false);
			}
			else {
				enableStep.setSelected(true);
			}

			// display menu
			jpop.show(chainTable, e.getX(), e.getY());

		}
		catch (Exception ex) {
			Log.debug(ex);
		}
	} // end displayChainTablePopupMenu

	/**
	 * Flips column 13 of the selected row. Any value other than "false", including "", becomes
	 * "false", so a new row's first toggle disables it.
	 */
	private void enableTask() {
		try {
			int sel;
			if ((sel = chainTable.getSelectedRow()) == -1)
				return;

			String val = chainModel.getValueAt(sel, 13).toString();
			if (val.equals("false")) {
				chainModel.setValueAt("true", sel, 13);
			}
			else {
				chainModel.setValueAt("false", sel, 13);
			}
		}
		catch (Exception e) {
			Log.debug(e);
		}
	} // end enableTask

	/**
	 * Discards all edits; nothing is written.
	 */
	final void cancel() {
		dispose();
	}

	// method for saving one table to a single
	// properties file
	private void save() {
		try {
			Properties props = new Properties();
			String titleSelected = titleText.getText();

			// if title is empty
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// check the title, if the title already exists return
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;

			// Each row is written as its type key, then "|#|" before each of the other 22 columns,
			// then "|@|" at the end. For example, two rows give
			// "K1|#|Title1|#|5|#|...|@|K2|#|Title2|#|...|@|". loadEditChainData splits on the same
			// two delimiters.
			String data = "";

			totalChains = chainTable.getRowCount();

			// PARAMETERS slots are used as follows: 0 is the title, 1 is the row count, 2 is the
			// row string, 3 is email notify, 4 is the start step and 5 is the stop-on-exit-code
			// flag.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.CHAIN"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], Integer.toString(totalChains));

			// build the tasks
			for (int i = 0; i < totalChains; i++) {
				for (int j = 0; j < chainListColumns.length; j++) {
					if (j == 0) {
						// Column 0 holds the localized display name, so it is turned back into its
						// message key; loading does the reverse with Messages.getString.
						data += Messages.getKey(chainModel.getValueAt(i, j).toString());
					}
					else if (j == 1) {
						String stepTitle = chainModel.getValueAt(i, j).toString();

						// cannot run itself
						if (stepTitle.equals(titleText.getText())) {
							JOptionPane.showMessageDialog(null, MessagesGui.getString("Chain.cannotRunItselfMsg"),
									MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);

							return;
						}
						else {
							data += "|#|" + chainModel.getValueAt(i, j);
						}
					}
					else {
						data += "|#|" + chainModel.getValueAt(i, j);
					}
				}
				data += "|@|";
			}

			props.setProperty(Task.PARAMETERS[2], data);

			// set global variables
			props.setProperty(Task.PARAMETERS[3], new Boolean(emailNotifyCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[4], startStepText.getText());
			props.setProperty(Task.PARAMETERS[5], new Boolean(stopStepExitCodeCheck.isSelected()).toString());

			// update taskTable and taskTree
			TaskPane.updateTaskTable(props, path);
			dispose();
		}
		catch (Exception e) {
			Log.debug(e);
		}
	}// end Save

	/**
	 * Removes the selected row at once, with no confirmation; an error message is shown only when
	 * no row is selected.
	 */
	private void deleteTask() {
		try {
			int sel;

			if ((sel = chainTable.getSelectedRow()) == -1) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Chain.pleaseSelectChainDel"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// remove the selected row
			chainModel.removeRow(sel);

		}
		catch (Exception e) {
			Log.debug(e);
		}
	} // end deleteTask

	/**
	 * Copies all 23 cells of the selected row into chainDataRow and passes that array to
	 * ChainOptions. Afterwards it writes back whatever co.chainDataRow holds, column by column,
	 * into the same row.
	 */
	final void updateTask() {
		try {
			int sel;

			if ((sel = chainTable.getSelectedRow()) == -1) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Chain.pleaseSelectChainDel"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// set the chainDataRow equal to what the selected row has in it
			for (int i = 0; i < chainListColumns.length; i++) {
				chainDataRow[i] = chainModel.getValueAt(sel, i);
			}

			ChainOptions co = new ChainOptions(this, chainDataRow);

			// set the table row to the options entered
			for (int i = 0; i < chainListColumns.length; i++) {
				chainModel.setValueAt(co.chainDataRow[i], sel, i);
			}

		}
		catch (Exception e) {
			Log.debug(e);
		}
	} // end updateTask

	/**
	 * Builds a row from the selected task's displayed type and title plus default step values,
	 * matched to chainListColumns by position. The same task may be added any number of times.
	 */
	private void addTask() {
		try {
			int sel;

			if ((sel = taskTable.getSelectedRow()) == -1) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Chain.pleaseSelectTaskAdd"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			String taskType = taskModel.getValueAt(sel, 0).toString();
			String taskTitle = taskModel.getValueAt(sel, 1).toString();

			// There are 23 values, one per column. The 13th value, "false", fills column 12, and
			// column 13 (step enabled) starts as "".
			Object[] data = { taskType, taskTitle, "5", "false", "=", "0", "100", "false", "=", "0", "10", "5", "false",
					"", "", "", "", "", "", "", "", "", "" };

			chainDataRow = data;
			chainModel.addRow(chainDataRow);
			chainTable.repaint();

		}
		catch (Exception e) {
			Log.debug(e);
		}
	} // end addTask

	/**
	 * The top row cannot move up, so helpLabel reports this instead of an error dialog. Otherwise
	 * the row is swapped with the one above it, and the selection follows it so repeated clicks
	 * keep moving the same row.
	 */
	private void moveTaskUp() {
		try {
			int sel;
			if ((sel = chainTable.getSelectedRow()) == -1) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Chain.pleaseSelectChainMove"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// cannot move up if already top row
			if (sel == 0) {
				helpLabel.setText(MessagesGui.getString("Chain.cannotMoveUp"));
				return;
			}

			// move row up
			chainModel.moveRow(sel, sel, sel - 1);
			chainTable.setRowSelectionInterval(sel - 1, sel - 1);

		}
		catch (Exception e) {
			Log.debug(e);
		}
	}// end moveTaskUp

	private void moveTaskDown() {
		try {
			int sel;
			if ((sel = chainTable.getSelectedRow()) == -1) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Chain.pleaseSelectChainMove"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// cannot move down if already bottom row
			if (sel == chainTable.getRowCount() - 1) {
				helpLabel.setText(MessagesGui.getString("Chain.cannotMoveDown"));
				return;
			}

			// move row down
			chainModel.moveRow(sel, sel, sel + 1);
			chainTable.setRowSelectionInterval(sel + 1, sel + 1);

		}
		catch (Exception e) {
			Log.debug(e);
		}
	}// end moveTaskDown

	/**
	 * Hands the task model and its column names to ColumnSorter.
	 */
	private void sortTask() {
		try {
			new ColumnSorter(null, taskModel, taskListColumns);
		}
		catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Hands the chain model and all 23 column names to ColumnSorter.
	 */
	private void sortChain() {
		try {
			new ColumnSorter(null, chainModel, chainListColumns);
		}
		catch (Exception e) {
			Log.debug(e);
		}

	}

	/**
	 * Creates a one-row placeholder with "test" in every column and sets dummyTasks. The
	 * constructor uses the flag to remove the row once chainModel exists.
	 */
	private void seedChainData() {
		// seed the chainData
		chainData = new Object[1][chainListColumns.length];
		for (int i = 0; i < chainListColumns.length; i++) {
			chainData[0][i] = "test";
		}

		dummyTasks = 1;
	}// end seedChainData

	/**
	 * Runs only for an existing chain. The stored row count sizes chainData, and the row string is
	 * then split into rows on "|@|" and into cells on "|#|". If the count cannot be parsed, the
	 * exception is logged, the placeholder stays, and the constructor still removes it, which
	 * leaves an empty chain table.
	 */
	private void loadEditChainData() {
		try {
			if (path.length() > 0) {
				// get the task title
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));

				String chains = ReadData.getPar(path, Task.PARAMETERS[1]);
				totalChains = Integer.parseInt(chains);
				chainData = new Object[totalChains][chainListColumns.length];

				// get the tasks
				String data = ReadData.getPar(path, Task.PARAMETERS[2]);
				ArrayList al = UtilityMethods.getTokens(data, "|@|");

				for (int i = 0; i < al.size(); i++) {
					String row = al.get(i).toString();

					// Empty tokens are skipped, but i still advances, so rows stay aligned with
					// the token positions.
					if (row.equals(""))
						continue;

					ArrayList al1 = UtilityMethods.getTokens(row, "|#|");
					for (int k = 0; k < al1.size(); k++) {
						if (k == 0) {
							chainData[i][k] = Messages.getString(al1.get(k).toString());
						}
						else {
							chainData[i][k] = al1.get(k);
						}
					}
				}// end for with 'i'

				dummyTasks = 0;

				// set global variables

				// emailNotifyCheck
				String temp = ReadData.getPar(path, Task.PARAMETERS[3]);
				// Email notify defaults to unchecked and is set only when the stored value is
				// exactly "true".
				if (temp.equals("true"))
					emailNotifyCheck.setSelected(true);

				// startStepText
				startStepText.setText(ReadData.getPar(path, Task.PARAMETERS[4]));

				// stopStepExitCodeCheck
				temp = ReadData.getPar(path, Task.PARAMETERS[5]);
				if (temp.equals("false"))
					stopStepExitCodeCheck.setSelected(false);

			}// end if !path == ""
		}
		catch (Exception e) {
			Log.debug(e);
		}
	}// end loadEditChainData

	/**
	 * Makes two passes over the task file list: the first counts the files to size taskData, and
	 * the second fills one row per file with its localized type and title. Chain files are counted
	 * and listed like any other task.
	 */
	private void loadTaskData() {
		try {
			// get the number of tasks
			totalTasks = 0;
			Vector taskList = ReadData.getTaskFiles();
			for (int i = 0; i < taskList.size(); i++) {
				File file = (File) taskList.get(i);

				String taskType = ReadData.getPar(file.getPath(), "Task.TASK_TYPE");

				taskType.equals("TaskTypes.CHAIN");

				totalTasks++;
			}

			// With no task files, a single placeholder row keeps the array non-empty; the
			// constructor removes it after building taskModel.
			if (totalTasks <= 0) {
				taskData = new Object[1][2];
				taskData[0][0] = new String("taskType");
				taskData[0][1] = new String("taskTitle");
			}
			else {
				taskData = new Object[totalTasks][2];

				// load the object array
				int rows = 0;
				for (int i = 0; i < taskList.size(); i++) {
					File file = (File) taskList.get(i);

					String taskType = ReadData.getPar(file.getPath(), "Task.TASK_TYPE");

					taskType.equals("TaskTypes.CHAIN");

					taskData[rows][0] = Messages.getString(taskType);
					taskData[rows][1] = ReadData.getPar(file.getPath(), "Task.TASK_TITLE");
					rows++;

				}
			}// end else

		}
		catch (Exception e) {
			Log.debug(e);
		}

	}// end loadTaskData

}// end Chain.java
