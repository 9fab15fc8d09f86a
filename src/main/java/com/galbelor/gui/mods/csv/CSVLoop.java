/*
 * Edits the settings of a CSV loop task in a modeless dialog: the file path, task to run, loop
 * mode and delay, the separator, quote and escape characters, skipped lines and two parsing flags.
 * A non-empty path means an existing task, and loadParms copies its stored values into the fields
 * before the dialog is shown; an empty path starts a new task with the field defaults. save
 * validates the fields and writes them into a Properties object under the same Task.PARAMETERS
 * indices that loadParms reads. It hands that object to TaskPane.updateTaskTable and, when opened
 * from a TaskSequence, appends the task as a step.
 */
package com.galbelor.gui.mods.csv;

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

public class CSVLoop extends JDialog implements ActionListener
{

	private static final long serialVersionUID = 1L;

	private JButton cancelButton, applyButton, helpButton, filepathButton;

	private JLabel titleLabel, taskLabel, filepathLabel, separatorCharacterLabel, optionLabel, quoteCharacterLabel,
			escapeCharacterLabel, linesSkippedLabel, loopDelayLabel;

	private JTextField titleText, filepathText, separatorCharacterText, quoteCharacterText, escapeCharacterText,
			linesSkippedText, loopDelayText;

	private JCheckBox ignoreLeadingWhitespaceCheck, useStrickQuotesCheck;

	private JComboBox taskCombo, optionCombo;

	/**
	 * Location of the task being edited; an empty string means a new task, and both loadParms and
	 * save branch on its length.
	 */
	String path;

	/**
	 * These strings are saved verbatim as PARAMETERS[3] and reselected by text in loadParms, so
	 * renaming one leaves previously saved tasks without a matching entry.
	 */
	Object[] optionItems =
	{ "Loop By Cell", "Loop By Row" };

	/**
	 * Kept so save can tell whether the dialog was opened from a TaskSequence.
	 */
	JFrame parentFrame;

	public CSVLoop(JFrame frame, String path)
	{
		super(frame, Messages.getString("TaskTypes.CSV_LOOP"), false);

		parentFrame = frame;

		setBounds(new Rectangle(0, 0, 550, 450));
		getContentPane().setLayout(new BorderLayout(10, 10));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		filepathButton = new JButton(Images.DIR24);
		// The icon-only button has no text to serve as its action command, so "browse" is set
		// explicitly for actionPerformed to match.
		filepathButton.setActionCommand("browse");
		filepathButton.setBorderPainted(false);
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),
				SwingConstants.RIGHT);
		taskLabel = new JLabel("Task to Run", SwingConstants.RIGHT);
		optionLabel = new JLabel("Looping Option");
		quoteCharacterLabel = new JLabel("Quote Character");
		escapeCharacterLabel = new JLabel("Escape Character");
		linesSkippedLabel = new JLabel("Skipped Lines");
		loopDelayLabel = new JLabel("Loop Delay");
		quoteCharacterText = new JTextField(new Character('\"').toString(), 5);
		escapeCharacterText = new JTextField(new Character('\\').toString(), 5);
		optionCombo = new JComboBox(optionItems);
		filepathLabel = new JLabel("File path", SwingConstants.RIGHT);

		titleText = new JTextField(20);
		titleText
				.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		filepathText = new JTextField(30);
		filepathText.addMouseListener(new CopyPasteClipboard(filepathText));
		separatorCharacterLabel = new JLabel("Separator Character",
				SwingConstants.RIGHT);
		separatorCharacterText = new JTextField(new Character(',').toString(),
				5);
		separatorCharacterText.addMouseListener(new CopyPasteClipboard(
				separatorCharacterText));
		linesSkippedText = new JTextField(5);
		linesSkippedText.setDocument(new IntegerDocument());
		linesSkippedText.setText("0");
		loopDelayText = new JTextField("1", 5);
		// setDocument replaces the document, so the "1" given to the constructor is dropped and
		// set again afterwards, as linesSkippedText does with its "0".
		loopDelayText.setDocument(new IntegerDocument());
		loopDelayText.setText("1");

		ignoreLeadingWhitespaceCheck = new JCheckBox("Ignore Leading Whitespace", true);
		useStrickQuotesCheck = new JCheckBox("Use Strict Quotes", false);

		taskCombo = GuiUtils.createTaskListComboBox();

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(getClass().getName()).getButton());

		getContentPane().add(buttonPanel, BorderLayout.NORTH);

		int strut = 5;

		// The widest of these labels sets a common column: each row's strut is 5 minus its own
		// label width plus this maximum, so the fields line up. Example: with a widest label of
		// 120 and a title label of 60, the title strut is 65, giving label plus strut 125 in each
		// row.
		int biggestLabelSize = Math.max(filepathLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, separatorCharacterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, taskLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, optionLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, quoteCharacterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, escapeCharacterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, linesSkippedLabel.getPreferredSize().width);

		// adding components
		JPanel titlePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		titlePane.add(titleLabel);
		titlePane.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		titlePane.add(titleText);

		JPanel filepathPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filepathPane.add(filepathLabel);
		filepathPane.add(Box.createHorizontalStrut(strut - filepathLabel.getPreferredSize().width + biggestLabelSize));
		filepathPane.add(filepathText);
		filepathPane.add(GuiUtils.getVariableLabel());
		filepathPane.add(filepathButton);

		JPanel separatorCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		separatorCharPane.add(separatorCharacterLabel);
		separatorCharPane.add(Box.createHorizontalStrut(strut - separatorCharacterLabel.getPreferredSize().width
				+ biggestLabelSize));
		separatorCharPane.add(separatorCharacterText);

		JPanel linesSkippedPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		linesSkippedPane.add(linesSkippedLabel);
		linesSkippedPane.add(Box.createHorizontalStrut(strut - linesSkippedLabel.getPreferredSize().width
				+ biggestLabelSize));
		linesSkippedPane.add(linesSkippedText);

		JPanel loopDelayPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		loopDelayPane.add(loopDelayLabel);
		loopDelayPane.add(Box.createHorizontalStrut(strut - loopDelayLabel.getPreferredSize().width + biggestLabelSize));
		loopDelayPane.add(loopDelayText);

		JPanel taskPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		taskPane.add(taskLabel);
		taskPane.add(Box.createHorizontalStrut(strut - taskLabel.getPreferredSize().width + biggestLabelSize));
		taskPane.add(taskCombo);
		taskPane.add(HelpFile.addComponentHelp("tasktorun"));

		JPanel quoteCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		quoteCharPane.add(quoteCharacterLabel);
		quoteCharPane.add(Box.createHorizontalStrut(strut - quoteCharacterLabel.getPreferredSize().width
				+ biggestLabelSize));
		quoteCharPane.add(quoteCharacterText);

		JPanel escapeCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		escapeCharPane.add(escapeCharacterLabel);
		escapeCharPane.add(Box.createHorizontalStrut(strut - escapeCharacterLabel.getPreferredSize().width
				+ biggestLabelSize));
		escapeCharPane.add(escapeCharacterText);

		JPanel optionPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		optionPane.add(optionLabel);
		optionPane.add(Box.createHorizontalStrut(strut - optionLabel.getPreferredSize().width + biggestLabelSize));
		optionPane.add(optionCombo);

		// Eleven rows, one per component added below, in the order they appear on screen.
		JPanel centerPanel = new JPanel(new GridLayout(11, 1, 5, 5));
		centerPanel.add(titlePane);
		centerPanel.add(filepathPane);
		centerPanel.add(taskPane);
		centerPanel.add(optionPane);
		centerPanel.add(loopDelayPane);
		centerPanel.add(separatorCharPane);
		centerPanel.add(quoteCharPane);
		centerPanel.add(escapeCharPane);
		centerPanel.add(linesSkippedPane);
		centerPanel.add(ignoreLeadingWhitespaceCheck);
		centerPanel.add(useStrickQuotesCheck);
		
		getContentPane().add(centerPanel, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		filepathButton.addActionListener(this);
		cancelButton.addActionListener(this);

		this.path = path;
		loadParms();

		pack();
		GuiUtils.centerMe(this);
		setVisible(true);

		new HelpFile(this);

		GuiUtils.addEscapeListener(this);
	}

	public void loadParms()
	{
		try
		{
			// Only an existing task is loaded; the title field is then disabled, so an edited task
			// keeps its title.
			if (path.length() > 0)
			{
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				titleText.setEnabled(false);
				filepathText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				String task = ReadData.getPar(path, Task.PARAMETERS[2]);
				// Tasks store the untranslated key "All.none" while the combo shows its translated
				// text; save performs the reverse mapping.
				if (task.equals("All.none"))
					task = Messages.getString("All.none");
				taskCombo.setSelectedItem(task);
				// setSelectedItem picks the entry equal to the stored text; a value matching none
				// of optionItems leaves the current selection in place.
				optionCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[3]));
				separatorCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[4]));
				quoteCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
				escapeCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
				linesSkippedText.setText(ReadData.getPar(path, Task.PARAMETERS[7]));
				String temp = ReadData.getPar(path, Task.PARAMETERS[8]);
				// Any text other than "false" selects the box, matching its default of true.
				if (temp.equals("true"))
					ignoreLeadingWhitespaceCheck.setSelected(true);
				else if (temp.equals("false"))
					ignoreLeadingWhitespaceCheck.setSelected(false);
				else
					ignoreLeadingWhitespaceCheck.setSelected(true);
				temp = ReadData.getPar(path, Task.PARAMETERS[9]);
				// The opposite default: only the text "true" selects strict quotes.
				if (temp.equals("true"))
					useStrickQuotesCheck.setSelected(true);
				else if (temp.equals("false"))
					useStrickQuotesCheck.setSelected(false);
				else
					useStrickQuotesCheck.setSelected(false);
				loopDelayText.setText(ReadData.getPar(path, Task.PARAMETERS[10]));
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}

	}

	/**
	 * Routes by action command, which for the text buttons is their label, so the comparisons use
	 * the same MessagesGui strings that labelled the buttons.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel")))
			{
				cancel();
			}
			else if (cmd.equals(MessagesGui.getString("All.save")))
			{
				save();
			}
			else if (cmd.equals(MessagesGui.getString("All.help")))
			{
				new HelpFile("TaskTypes.CSV_LOOP");
			}
			else if (cmd.equals("browse"))
			{
				browse();
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}

	}

	/**
	 * Closes without writing anything, so edits in the fields are discarded.
	 */
	void cancel()
	{
		dispose();
	}

	void browse()
	{
		new FilePathSelector(filepathText, javax.swing.JFileChooser.FILES_ONLY, 138537);
	}

	void save()
	{
		try
		{
			Properties props = new Properties();

			// Editing starts from the stored properties, so any keys this method does not set are
			// kept when the table is updated.
			if (path.length() > 0)
				props = UtilityMethods.loadProperties(path);

			String titleSelected = titleText.getText();
			if (titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("All.pleaseEnterTitle"), MessagesGui
						.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (filepathText.getText().equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("DirChange.entDirMsg"), MessagesGui
						.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Runs after the empty-field checks; when it rejects the title, the method returns
			// with nothing saved and the dialog still open.
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;

			// An empty skipped-lines field is written back as "0", so the field and the saved
			// value agree.
			if (linesSkippedText.getText().equals(""))
				linesSkippedText.setText("0");

			props.setProperty("Task.TASK_TITLE", titleSelected);
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String(
					"TaskTypes.CSV_LOOP"));
			// PARAMETERS[0] holds the title a second time; indices 1 to 10 must stay aligned with
			// the reads in loadParms.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], new String(filepathText
					.getText()));

			String task = taskCombo.getSelectedItem().toString();
			// Stores the untranslated key so the saved task does not depend on the display
			// language.
			if (task.equals(Messages.getString("All.none")))
				task = "All.none";
			props.setProperty(Task.PARAMETERS[2], task);

			props.setProperty(Task.PARAMETERS[3], optionCombo.getSelectedItem()
					.toString());
			props.setProperty(Task.PARAMETERS[4], new String(
					separatorCharacterText.getText()));
			props.setProperty(Task.PARAMETERS[5], quoteCharacterText
					.getText());
			props.setProperty(Task.PARAMETERS[6], escapeCharacterText
					.getText());
			props.setProperty(Task.PARAMETERS[7], linesSkippedText
					.getText());
			// Saved as "true" or "false", the two texts loadParms tests for.
			props.setProperty(Task.PARAMETERS[8], new Boolean(ignoreLeadingWhitespaceCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[9], new Boolean(useStrickQuotesCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[10], loopDelayText.getText());
			
			TaskPane.updateTaskTable(props, path);

			// Appends the task by title as the next step when the dialog was opened from a
			// TaskSequence.
			if (parentFrame instanceof TaskSequence)
			{
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());

			}

			// Disposes only after a full save; a validation return or an exception leaves the
			// dialog open.
			this.dispose();
		}
		catch (Exception e)
		{
			Log.debug(e);
		}

	}

}
