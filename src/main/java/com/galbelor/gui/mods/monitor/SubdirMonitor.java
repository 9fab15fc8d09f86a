/*
 * A non-modal Swing dialog edits the settings of a subdirectory monitor task and writes them back
 * through the task table. The constructor builds and lays out the controls, stores path, calls
 * loadParms to fill the controls from the stored task, and then packs, centers and shows itself.
 * Button presses reach actionPerformed, which dispatches on action commands to save, cancel, help
 * or browse. save and loadParms both address settings by Task.PARAMETERS index 1 to 17, so a
 * control read from one index in loadParms must be written to the same index in save.
 */
package com.galbelor.gui.mods.monitor;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.FilePathSelector;
import com.galbelor.gui.utils.FloatDocument;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The dialog is its own listener for all four buttons, so the button pressed is recognised from
 * the action command string rather than from the event source.
 */
public class SubdirMonitor extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JButton directoryButton;
	JLabel titleLabel, taskLabel, dirLabel, fileFilterLabel, sortLabel;
	JTextField titleText;
	JTextField dirText, fileFilterText, fileDateText, fileTotalsText,
			fileSizeTotalText;
	JRadioButton fileExistsRadio, fileDateRadio, fileTotalsRadio,
			fileSizeTotalRadio;
	JCheckBox fileInUseCheck;
	JComboBox fileDateCombo1, fileDateCombo2, fileTotalsCombo,
			fileSizeTotalCombo, sortTypeCombo, sortOrderCombo;
	JComboBox taskCombo;

	// Full path to current task
	String path;

	// Combo box items; saved as message keys and restored as localized strings
	Object fileLengthItems[] = { Messages.getString("VariablesTask.GREATER_THAN"),
		Messages.getString("VariablesTask.LESS_THAN") };

	/**
	 * These strings are localized when the dialog is built; loadParms selects an entry by
	 * translating the stored key with Messages.getString, so a stored key only matches if it
	 * translates to one of these exact strings.
	 */
	Object fileDateItems1[] = { Messages.getString("VariablesTask.NEWER_THAN"),
		Messages.getString("VariablesTask.OLDER_THAN") };

	Object fileDateItems2[] = {
			Messages.getString("Schedule.MINUTE"),
			Messages.getString("Schedule.HOUR"),
			Messages.getString("Schedule.DAY") };

	Object sortTypeItems[] = { Messages.getString("FileListSorter.SORT_BY_NAME"),
			Messages.getString("FileListSorter.SORT_BY_DATE") };

	Object sortOrderItems[] = {
			Messages.getString("VariablesTask.ASCENDING_ORDER"),
			Messages.getString("VariablesTask.DESCENDING_ORDER") };

	// Parent frame.
	JFrame parentFrame;

	/**
	 * An empty path means a new task: loadParms then fills nothing, and save starts from an empty
	 * Properties instead of the stored one.
	 */
	public SubdirMonitor(JFrame f, String path) {
		// The false argument makes the dialog non-modal, so the constructor returns right after
		// showing it and later work happens in actionPerformed.
		super(f, Messages.getString("TaskTypes.SUBDIRECTORY_MONITOR"), false);
		parentFrame = f;
		// pack further down resizes the dialog to its preferred size, so this 550 by 450 size is
		// replaced before the dialog appears.
		setBounds(new Rectangle(0, 0, 550, 450));
		getContentPane().setLayout(new BorderLayout(10, 10));

		// Create components
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		// A JButton's action command defaults to its text, so this localized caption is also the
		// string actionPerformed compares against to detect a save.
		applyButton = new JButton(MessagesGui.getString("All.save"));

		directoryButton = new JButton(Images.DIR24);
		// The button shows only an icon and has no text to act as its command, so a fixed command
		// is set and actionPerformed matches this literal.
		directoryButton.setActionCommand("browse");

		directoryButton.setBorderPainted(false);

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		taskLabel = new JLabel(MessagesGui.getString("Variables.taskLabel"), SwingConstants.RIGHT);
		dirLabel = new JLabel(MessagesGui.getString("All.dirLabel"), SwingConstants.RIGHT);
		sortLabel = new JLabel("Sort subdirectories");

		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui
				.getString("All.taskTitleToolTip"));

		dirText = new JTextField(30);
		dirText.addMouseListener(new CopyPasteClipboard(dirText));

		fileFilterLabel = new JLabel("Subdirectory name filter", SwingConstants.RIGHT);
		fileFilterText = new JTextField(15);
		fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));

		fileExistsRadio = new JRadioButton("Run task if subdirectory(s) exists", true);
		fileDateRadio = new JRadioButton("Run task if subdirectory date is", false);
		fileTotalsRadio = new JRadioButton(
				"Run task if the total number of files in the subdirectory is",
				false);
		fileSizeTotalRadio = new JRadioButton(
				"Run task if the total file size (kb) in the subdirectory is",
				false);

		// The group keeps the four conditions mutually exclusive; fileExistsRadio starts selected,
		// so one condition is always chosen, and selecting another in loadParms clears the
		// previous one.
		ButtonGroup group1 = new ButtonGroup();
		group1.add(fileExistsRadio);
		group1.add(fileDateRadio);
		group1.add(fileTotalsRadio);
		group1.add(fileSizeTotalRadio);

		fileInUseCheck = new JCheckBox(MessagesGui
				.getString("FileMonitor.0"), false);

		fileDateCombo1 = new JComboBox(fileDateItems1);
		fileDateCombo2 = new JComboBox(fileDateItems2);
		fileTotalsCombo = new JComboBox(fileLengthItems);
		// Both combos take items from the same array, but each JComboBox builds its own model, so
		// their selections change independently.
		fileSizeTotalCombo = new JComboBox(fileLengthItems);
		sortOrderCombo = new JComboBox(sortOrderItems);
		sortTypeCombo = new JComboBox(sortTypeItems);

		fileDateText = new JTextField(3);
		fileDateText.setDocument(new IntegerDocument());

		fileTotalsText = new JTextField(3);
		fileTotalsText.setDocument(new IntegerDocument());

		fileSizeTotalText = new JTextField(7);
		fileSizeTotalText.setDocument(new FloatDocument());

		// Populate the task combo box
		taskCombo = GuiUtils.createTaskListComboBox();

		// Top panel
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());

		int strut = 5;
		// Finds the widest of the five labels so every row can be padded to the same width. Each
		// row adds a strut of 5 minus its own label width plus this maximum; with labels 80 and
		// 120 wide, the struts are 45 and 5, and both rows' fields start 125 pixels in.
		int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width,
				titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, taskLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, sortLabel
				.getPreferredSize().width);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		p2.add(Box.createHorizontalStrut(strut
				- titleLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(titleText);

		JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 5));
		p3.add(p1);
		p3.add(p2);

		getContentPane().add(p3, BorderLayout.NORTH);

		// Main panel
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(dirLabel);
		p4.add(Box.createHorizontalStrut(strut
				- dirLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(dirText);
		p4.add(GuiUtils.getVariableLabel());
		p4.add(directoryButton);

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(fileFilterLabel);
		p5.add(Box.createHorizontalStrut(strut
				- fileFilterLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(fileFilterText);
		p5.add(HelpFile.addComponentHelp("filenameFilter"));
		p5.add(Box.createHorizontalStrut(10));
		p5.add(GuiUtils.getVariableLabel());

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(fileExistsRadio);

		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8.add(fileDateRadio);
		p8.add(fileDateCombo1);
		p8.add(fileDateText);
		p8.add(fileDateCombo2);

		JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9.add(fileTotalsRadio);
		p9.add(fileTotalsCombo);
		p9.add(fileTotalsText);

		JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5b.add(taskLabel);
		p5b.add(Box.createHorizontalStrut(strut
				- taskLabel.getPreferredSize().width + biggestLabelSize));
		p5b.add(taskCombo);
		p5b.add(HelpFile.addComponentHelp("tasktorun"));

		JPanel p9a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9a.add(fileSizeTotalRadio);
		p9a.add(fileSizeTotalCombo);
		p9a.add(fileSizeTotalText);

		JPanel p9b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9b.add(fileInUseCheck);

		JPanel p11 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p11.add(sortLabel);
		p11.add(Box.createHorizontalStrut(strut
				- sortLabel.getPreferredSize().width + biggestLabelSize));
		p11.add(sortOrderCombo);
		p11.add(sortTypeCombo);

		// GridLayout gives every row the same height, so the shortest rows are stretched to the
		// height of the tallest.
		JPanel p10 = new JPanel(new GridLayout(9, 1, 5, 5));
		p10.add(p4);
		p10.add(p5);
		p10.add(p11);
		p10.add(p5b);
		p10.add(p6);
		p10.add(p8);
		p10.add(p9);
		p10.add(p9a);

		getContentPane().add(p10, BorderLayout.CENTER);

		// Add action listeners
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		directoryButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// For loading and saving
		this.path = path;

		// Runs only after path is assigned and every control exists, because it reads path and
		// writes into those controls.
		loadParms();

		// Show it
		pack();
		// Centering happens after pack so the position is based on the final size.
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	}

	/**
	 * Each control is filled in order from the task file at path. An exception at any step stops
	 * the filling there and is only logged, leaving later controls at their defaults.
	 */
	public void loadParms() {
		try {
			if (path.length() > 0) {
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				// The title of an existing task cannot be edited here; save still passes it
				// through TaskTree.checkValidTitle together with path.
				titleText.setEnabled(false); // Do not allow to change

				dirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));

				fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));

				String temp = ReadData.getPar(path, Task.PARAMETERS[3]);
				// Only the exact text "true" selects a radio; other values leave the group
				// unchanged. Radios are checked in index order 3, 4, 8 and 12, so if several are
				// stored as true the last one wins.
				if (temp.equals("true"))
					fileExistsRadio.setSelected(true);

				temp = ReadData.getPar(path, Task.PARAMETERS[4]);
				if (temp.equals("true"))
					fileDateRadio.setSelected(true);

				// The stored value is a message key that is translated back to the localized item;
				// for a non-editable combo, an item not in the list leaves the current selection
				// in place.
				fileDateCombo1.setSelectedItem(Messages.getString(ReadData.getPar(
						path, Task.PARAMETERS[5])));
				fileDateText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
				fileDateCombo2.setSelectedItem(Messages.getString(ReadData.getPar(
						path, Task.PARAMETERS[7])));

				temp = ReadData.getPar(path, Task.PARAMETERS[8]);
				if (temp.equals("true"))
					fileTotalsRadio.setSelected(true);

				fileTotalsCombo.setSelectedItem(Messages.getString(ReadData.getPar(
						path, Task.PARAMETERS[9])));
				fileTotalsText
						.setText(ReadData.getPar(path, Task.PARAMETERS[10]));

				String task = ReadData.getPar(path,
						Task.PARAMETERS[11]);

				// The no-task choice is stored as the key "All.none" and shown in the local
				// language; other task names are stored and shown unchanged. save performs the
				// reverse mapping.
				if (task.equals("All.none")) {
					task = Messages.getString("All.none");
				}

				taskCombo.setSelectedItem(task);

				temp = ReadData.getPar(path, Task.PARAMETERS[12]);
				if (temp.equals("true"))
					fileSizeTotalRadio.setSelected(true);

				fileSizeTotalCombo.setSelectedItem(Messages.getString(ReadData.getPar(
						path, Task.PARAMETERS[13])));
				
				fileSizeTotalText
						.setText(ReadData.getPar(path, Task.PARAMETERS[14]));
				
				sortOrderCombo.setSelectedItem(Messages.getString(ReadData.getPar(
						path, Task.PARAMETERS[15])));
				
				sortTypeCombo.setSelectedItem(Messages.getString(ReadData.getPar(
						path, Task.PARAMETERS[16])));
				
				// The in-use checkbox is stored at the last index, 17, after the sort settings.
				temp = ReadData.getPar(path, Task.PARAMETERS[17]);
				if (temp.equals("true"))
					fileInUseCheck.setSelected(true);
				
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();

			// Commands are compared with the same localized captions the buttons were created
			// with; the browse button is the only one with a fixed command.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.SUBDIRECTORY_MONITOR");
			} else if (cmd.equals("browse")) {
				browse();
			}
		} catch (Exception e) {
			// Any failure while handling a button is logged and leaves the dialog open.
			Log.debug(e);
		}
	}

	void cancel() {
		dispose();
	}

	void browse() {
		new FilePathSelector(dirText, JFileChooser.DIRECTORIES_ONLY, 6671194);
	}

	/**
	 * Steps run in this order: load existing properties, validate the title and directory, default
	 * empty numeric fields, write every setting, update the task table, notify a parent sequence,
	 * then close. A failed check returns early with the dialog still open and nothing saved.
	 */
	void save() {
		try {
			// Load the current task parameters
			Properties props = new Properties();
			// Properties from the stored task are loaded first, so keys this dialog never sets
			// keep their existing values when the task is rewritten.
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}

			String titleSelected = titleText.getText();

			// Do we have an entry in the title field?
			if (titleSelected.equals("")) {
				// A null parent component centers the message on the screen rather than on this
				// dialog.
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("All.pleaseEnterTitle"), MessagesGui
						.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				// Returning here keeps the dialog open so the user can correct the title.
				return;
			}

			// Check dir field
			if (dirText.getText().equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("DirChange.entDirMsg"), MessagesGui
						.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Check that the title is valid
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;

			// Default empty numeric fields to zero
			if (fileDateText.getText().equals("")) {
				// Setting the field itself, and not just the saved value, means the dialog also
				// shows the 0 that gets stored.
				fileDateText.setText("0");
			}

			if (fileTotalsText.getText().equals("")) {
				fileTotalsText.setText("0");
			}

			// Load parameters into props
			props.setProperty("Task.TASK_TITLE", titleSelected);

			// Add a task comment
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));

			// Assign task a type
			props.setProperty("Task.TASK_TYPE", new String(
					"TaskTypes.SUBDIRECTORY_MONITOR"));

			// Title
			props.setProperty(Task.PARAMETERS[0], titleText
					.getText());

			// Directory to monitor
			props.setProperty(Task.PARAMETERS[1],
					new String(dirText.getText()));

			// File filter
			props.setProperty(Task.PARAMETERS[2],	new String(fileFilterText.getText()));

			// Radio button to run task if subdirectory(s) exists
			props.setProperty(Task.PARAMETERS[3],	new Boolean(fileExistsRadio.isSelected()).toString());

			// Radio button to run task if subdirectory date is
			props.setProperty(Task.PARAMETERS[4],	new Boolean(fileDateRadio.isSelected()).toString());

			// Message key for file date selection i.e. newer or older than
			props.setProperty(Task.PARAMETERS[5],			
					Messages.getKey(fileDateCombo1.getSelectedItem().toString()));

			// The date amount is stored as typed; together with the two unit keys it forms the
			// newer or older than condition.
			props.setProperty(Task.PARAMETERS[6], fileDateText.getText());

			// Message key for file date selection i.e. minutes, hours or days
			props.setProperty(Task.PARAMETERS[7],	Messages.getKey(fileDateCombo2.getSelectedItem().toString()));

			// Radio button to run task if total number of files in the subdirectory is
			props.setProperty(Task.PARAMETERS[8],	new Boolean(fileTotalsRadio.isSelected()).toString());

			// Message key for file total selection i.e. greater or less than
			props.setProperty(Task.PARAMETERS[9],			
					Messages.getKey(fileTotalsCombo.getSelectedItem().toString()));

			// Holds the file count to compare against, defaulted to 0 above when left blank.
			props.setProperty(Task.PARAMETERS[10], fileTotalsText.getText());
			
			// Specific task
			String task = taskCombo.getSelectedItem().toString();

			// The localized no-task label is turned back into its key so the stored value does not
			// depend on the display language.
			if (task.equals(Messages.getString("All.none"))) {
				task = "All.none";
			}

			props.setProperty(Task.PARAMETERS[11],	task);

			// Radio button to run task if total file size in the subdirectory is
			props.setProperty(Task.PARAMETERS[12],	new Boolean(fileSizeTotalRadio.isSelected()).toString());

			// Message key for file size total selection i.e. greater or less than
			props.setProperty(Task.PARAMETERS[13],			
					Messages.getKey(fileSizeTotalCombo.getSelectedItem().toString()));

			// The size total is written exactly as typed.
			props.setProperty(Task.PARAMETERS[14], fileSizeTotalText.getText());

			// Message keys for sort order and type
			props.setProperty(Task.PARAMETERS[15],			
					Messages.getKey(sortOrderCombo.getSelectedItem().toString()));

			// Sort order and type are stored as message keys, like the other combo choices, so
			// loadParms can translate them back for display.
			props.setProperty(Task.PARAMETERS[16],			
					Messages.getKey(sortTypeCombo.getSelectedItem().toString()));

			props.setProperty(Task.PARAMETERS[17], new Boolean(fileInUseCheck.isSelected()).toString());
			
			// Update
			TaskPane.updateTaskTable(props, path);

			// When the dialog was opened from a task sequence window, the saved task's title is
			// also added to that sequence as a new step.
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			// The dialog closes only after every step succeeds; an exception anywhere above is
			// logged and leaves it open.
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

}
