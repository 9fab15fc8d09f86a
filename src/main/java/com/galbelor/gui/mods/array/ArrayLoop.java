/*
 * A non-modal Swing dialog that edits the settings of an array-loop task: its title, an array
 * chosen from the variables folder, the task to run, the loop mode and delay, the separator, quote
 * and escape characters, the skipped-line count and two flags. The constructor builds the form row
 * by row. It then calls loadParms, which fills the fields from the task file at path when path is
 * non-empty, and finally shows the dialog. Save checks the input and writes every field into a
 * Properties object under the Task.PARAMETERS keys 0 to 10. It then passes that object to
 * TaskPane.updateTaskTable and, when the parent is a TaskSequence, adds the title as a new step.
 * An empty path means a new task, while a non-empty path edits an existing one with its title
 * locked.
 */
package com.galbelor.gui.mods.array;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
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
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The dialog is its own listener for the three buttons and routes each click by the button's text
 * in actionPerformed.
 */
public class ArrayLoop extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	// Buttons
	private JButton cancelButton, applyButton, helpButton;

	// Labels
	private JLabel titleLabel, taskLabel, arrayNameLabel;
	private JLabel separatorCharacterLabel, optionLabel, quoteCharacterLabel;
	private JLabel escapeCharacterLabel, linesSkippedLabel, loopDelayLabel;

	// Text Field
	private JTextField titleText, separatorCharacterText;
	private JTextField quoteCharacterText, escapeCharacterText;
	private JTextField linesSkippedText, loopDelayText;

	// CheckBoxes
	private JCheckBox ignoreLeadingWhitespaceCheck, useStrickQuotesCheck;

	// ComboBoxes
	private JComboBox taskCombo, optionCombo, arrayNamesCombo;

	/**
	 * Empty for a new task, otherwise the task file to edit; the constructor, loadParms and save
	 * all branch on its length.
	 */
	String path;

	// Options
	public static final String LOOP_BY_CELL = "Loop By Cell";
	public static final String LOOP_BY_ROW = "Loop By Row";

	/**
	 * These strings are saved verbatim as parameter 3 and restored with setSelectedItem, so
	 * changing them would stop older task files from selecting a loop option.
	 */
	Object[] optionItems = { LOOP_BY_CELL, LOOP_BY_ROW };

	/**
	 * Kept so that save can check whether the dialog was opened from a TaskSequence.
	 */
	JFrame parentFrame;

	public ArrayLoop(JFrame f, String path) {
		// The false argument makes the dialog non-modal, so the constructor returns as soon as the
		// dialog is shown.
		super(f, Messages.getString("TaskTypes.ARRAY_LOOP"), false);
		parentFrame = f;
		this.setBounds(new Rectangle(0, 0, 550, 450));
		this.getContentPane().setLayout(new BorderLayout(10, 10));

		// Setup all of the buttons
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		// Add the labels
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),
				SwingConstants.RIGHT);
		taskLabel = new JLabel("Task to Run", SwingConstants.RIGHT);
		optionLabel = new JLabel("Looping Option");
		quoteCharacterLabel = new JLabel("Quote Character");
		escapeCharacterLabel = new JLabel("Escape Character");
		linesSkippedLabel = new JLabel("Skipped Lines");
		loopDelayLabel = new JLabel("Loop Delay");

		// The defaults are a double quote for quoting and a backslash for escaping; loadParms
		// overwrites them when editing.
		quoteCharacterText = new JTextField(new Character('"').toString(), 5);
		escapeCharacterText = new JTextField(new Character('\\').toString(), 5);
		optionCombo = new JComboBox(optionItems);

		arrayNameLabel = new JLabel("Array Name", SwingConstants.RIGHT);
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

		arrayNamesCombo = new JComboBox(getArrayNamesList());
		separatorCharacterLabel = new JLabel("Separator Character",
				SwingConstants.RIGHT);
		separatorCharacterText = new JTextField(new Character(',').toString(), 5);
		separatorCharacterText
				.addMouseListener(new CopyPasteClipboard(separatorCharacterText));

		// linesSkippedText
		linesSkippedText = new JTextField(5);
		// Each field needs its own IntegerDocument because a Swing Document holds the text, so a
		// shared one would make both fields show the same value.
		IntegerDocument intDoc = new IntegerDocument();
		linesSkippedText.setDocument(intDoc);
		linesSkippedText.setText("0");
		
		//loopDelayText
		loopDelayText = new JTextField(5);
		intDoc = new IntegerDocument();
		loopDelayText.setDocument(intDoc);
		// A new task starts with a loop delay of 1 and, above, zero skipped lines.
		loopDelayText.setText("1");
		

		// Checkbox
		ignoreLeadingWhitespaceCheck = new JCheckBox(
				"Ignore Leading Whitespace", true);
		useStrickQuotesCheck = new JCheckBox("Use Strict Quotes", false);

		taskCombo = GuiUtils.createTaskListComboBox();

		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPane.add(applyButton);
		buttonPane.add(cancelButton);
		buttonPane.add(helpButton);
		buttonPane.add(new FeedBack(this.getClass().getName()).getButton());

		this.getContentPane().add(buttonPane, BorderLayout.NORTH);

		// Get Biggest label size
		int strut = 5;
		// The widest label sets the indent for every row: each strut is 5 minus its own label
		// width plus the widest, so a 120-pixel widest and an 80-pixel label give a 45-pixel strut
		// and the fields line up at 125.
		int biggestLabelSize = Math.max(arrayNameLabel.getPreferredSize().width,
				titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,
				separatorCharacterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,
				taskLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,
				optionLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,
				quoteCharacterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,
				escapeCharacterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,
				linesSkippedLabel.getPreferredSize().width);

		JPanel titlePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		titlePane.add(titleLabel);
		titlePane.add(Box.createHorizontalStrut(strut
				- titleLabel.getPreferredSize().width + biggestLabelSize));
		titlePane.add(titleText);

		JPanel arrayNamesPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		arrayNamesPane.add(arrayNameLabel);
		arrayNamesPane.add(Box.createHorizontalStrut(strut
				- arrayNameLabel.getPreferredSize().width + biggestLabelSize));
		arrayNamesPane.add(arrayNamesCombo);
		arrayNamesPane.add(GuiUtils.getVariableLabel());

		JPanel separatorCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		separatorCharPane.add(separatorCharacterLabel);
		separatorCharPane.add(Box.createHorizontalStrut(strut
				- separatorCharacterLabel.getPreferredSize().width
				+ biggestLabelSize));
		separatorCharPane.add(separatorCharacterText);

		JPanel linesSkippedPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		linesSkippedPane.add(linesSkippedLabel);
		linesSkippedPane.add(Box.createHorizontalStrut(strut
				- linesSkippedLabel.getPreferredSize().width + biggestLabelSize));
		linesSkippedPane.add(linesSkippedText);
		
		JPanel loopDelayPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		loopDelayPane.add(loopDelayLabel);
		loopDelayPane.add(Box.createHorizontalStrut(strut
				- loopDelayLabel.getPreferredSize().width + biggestLabelSize));
		loopDelayPane.add(loopDelayText);

		JPanel taskPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		taskPane.add(taskLabel);
		taskPane.add(Box.createHorizontalStrut(strut
				- taskLabel.getPreferredSize().width + biggestLabelSize));
		taskPane.add(taskCombo);
		taskPane.add(HelpFile.addComponentHelp("tasktorun"));

		JPanel quoteCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		quoteCharPane.add(quoteCharacterLabel);
		quoteCharPane.add(Box.createHorizontalStrut(strut
				- quoteCharacterLabel.getPreferredSize().width
				+ biggestLabelSize));
		quoteCharPane.add(quoteCharacterText);

		JPanel escapeCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		escapeCharPane.add(escapeCharacterLabel);
		escapeCharPane.add(Box.createHorizontalStrut(strut
				- escapeCharacterLabel.getPreferredSize().width
				+ biggestLabelSize));
		escapeCharPane.add(escapeCharacterText);

		JPanel optionPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		optionPane.add(optionLabel);
		optionPane.add(Box.createHorizontalStrut(strut
				- optionLabel.getPreferredSize().width + biggestLabelSize));
		optionPane.add(optionCombo);

		// Eleven rows, one for each of the eleven components added below in this order.
		JPanel mainPane = new JPanel(new GridLayout(11, 1, 5, 5));

		mainPane.add(titlePane);
		mainPane.add(arrayNamesPane);
		mainPane.add(taskPane);
		mainPane.add(optionPane);
		mainPane.add(loopDelayPane);
		mainPane.add(separatorCharPane);
		mainPane.add(quoteCharPane);
		mainPane.add(escapeCharPane);
		mainPane.add(linesSkippedPane);
		mainPane.add(ignoreLeadingWhitespaceCheck);
		mainPane.add(useStrickQuotesCheck);

		this.getContentPane().add(mainPane, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);

		this.path = path;

		// The fields are filled before pack so that the loaded values count toward the dialog's
		// size.
		loadParms();
		this.pack();
		GuiUtils.centerMe(this);
		this.setVisible(true);
		new HelpFile(this);
	}

	/**
	 * Keeps the full file name, prefix included, of every entry in the variables folder that
	 * starts with "ARRAY--", in the order listFiles returns them. That exact name is what save
	 * stores and what loadParms selects again.
	 */
	private Object[] getArrayNamesList() {
		File f = new File(Paths.VARIABLES_FOLDER);
		File[] list = f.listFiles();
		Vector names = new Vector();

		for (int i = 0; i < list.length; i++) {

			if (list[i].getName().startsWith("ARRAY--")) {
				names.add(list[i].getName());
			}
		}

		return names.toArray();

	}

	/**
	 * Reads parameters 1 to 10 from the task file into the matching fields. Everything runs in one
	 * try block, so the first failure stops the rest, is only logged, and leaves the remaining
	 * fields at their constructor defaults.
	 */
	public void loadParms() {
	
		try {
			
			if (path.length() > 0) {				
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));				
			// The title is locked when editing, so an existing task cannot be renamed here.
			titleText.setEnabled(false);
			
				arrayNamesCombo.setSelectedItem(ReadData.getPar(path,
						Task.PARAMETERS[1]));

				String task = ReadData.getPar(path, Task.PARAMETERS[2]);

				// The file stores the key "All.none" rather than the translated text; it is
				// translated back here to match the combo entry, and save does the reverse.
				if (task.equals("All.none")) {
					task = Messages.getString("All.none");
				}

				taskCombo.setSelectedItem(task);

				optionCombo
						.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[3]));
				
				separatorCharacterText.setText(ReadData.getPar(path,
						Task.PARAMETERS[4]));
				
				quoteCharacterText.setText(ReadData.getPar(path,
						Task.PARAMETERS[5]));
				
				escapeCharacterText.setText(ReadData
						.getPar(path, Task.PARAMETERS[6]));
				
				linesSkippedText.setText(ReadData
						.getPar(path, Task.PARAMETERS[7]));	
				

				String temp = ReadData.getPar(path, Task.PARAMETERS[8]);

				// Any value other than "true" or "false" selects the constructor default, which is
				// checked for leading whitespace.
				if (temp.equals("true")) {
					ignoreLeadingWhitespaceCheck.setSelected(true);
				} else if (temp.equals("false")) {
					ignoreLeadingWhitespaceCheck.setSelected(false);
				} else {
					ignoreLeadingWhitespaceCheck.setSelected(true);
				}

				temp = ReadData.getPar(path, Task.PARAMETERS[9]);

				// Unknown values fall back to unchecked, the same default the constructor uses for
				// strict quotes.
				if (temp.equals("true")) {
					useStrickQuotesCheck.setSelected(true);
				} else if (temp.equals("false")) {
					useStrickQuotesCheck.setSelected(false);
				} else {
					useStrickQuotesCheck.setSelected(false);
				}		
				
				loopDelayText.setText(ReadData.getPar(path, Task.PARAMETERS[10]));
			}			
		} catch (Exception e) {
			Log.debug(e);
		}
		
	}

	/**
	 * The buttons have no explicit action command, so the command is their translated label, and
	 * it is compared with the same message keys used to create them.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {

			String cmd = ae.getActionCommand();

			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.ARRAY_LOOP");
			}

		} catch (Exception e) {
			Log.debug(e);
		}

	}

	void cancel() {
		this.dispose();

	}

	/**
	 * Collects the form into properties and saves it. When editing, the existing file is loaded
	 * first so that keys not written here are kept.
	 */
	void save() {

		try {

			Properties props = new Properties();
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}

			String titleSelected = titleText.getText();

			// Each failed check returns early and leaves the dialog open, so the user can correct
			// the input. The checks run in order: title, array, then TaskTree's title check.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("All.pleaseEnterTitle"), MessagesGui
						.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (arrayNamesCombo.getSelectedItem().equals("")) {
				JOptionPane.showMessageDialog(null, "please select array",
						MessagesGui.getString("All.error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
				return;
			}
			// An empty skip count is written back as "0", so the file never stores an empty value
			// for parameter 7.
			if (linesSkippedText.getText().equals("")){
				linesSkippedText.setText("0");
			}

			props.setProperty("Task.TASK_TITLE", titleSelected);
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String(
					"TaskTypes.ARRAY_LOOP"));
			// Parameter 0 repeats the title already stored under Task.TASK_TITLE.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], arrayNamesCombo
					.getSelectedItem().toString());

			String task = taskCombo.getSelectedItem().toString();

			// Mirrors loadParms: the translated "none" entry is stored as the key "All.none".
			if (task.equals(Messages.getString("All.none"))) {
				task = "All.none";
			}

			props.setProperty(Task.PARAMETERS[2], task);
			props.setProperty(Task.PARAMETERS[3], optionCombo
					.getSelectedItem().toString());

			props.setProperty(Task.PARAMETERS[4], new String(
					separatorCharacterText.getText()));
			props.setProperty(Task.PARAMETERS[5], quoteCharacterText
					.getText());
			props.setProperty(Task.PARAMETERS[6], escapeCharacterText
					.getText());
			
			props.setProperty(Task.PARAMETERS[7],
					linesSkippedText.getText());
			// The checkboxes are stored as "true" or "false", the only strings loadParms maps
			// directly.
			props.setProperty(Task.PARAMETERS[8], new Boolean(
					ignoreLeadingWhitespaceCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[9], new Boolean(
					useStrickQuotesCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[10], loopDelayText.getText());

			TaskPane.updateTaskTable(props, path);

			// Only a TaskSequence parent receives the saved title as a new script step.
			if (parentFrame instanceof TaskSequence) {
				TaskSequence taskSequence = (TaskSequence) parentFrame;

				taskSequence.addNewStepToScript(titleText.getText());
			}

			// Reached only after a successful save; if an exception occurs it is logged and the
			// dialog stays open.
			this.dispose();

		} catch (Exception e) {
			Log.debug(e);
		}

	}
}
