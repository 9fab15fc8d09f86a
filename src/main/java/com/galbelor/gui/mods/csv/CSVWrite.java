/*
 * A modeless Swing dialog for editing the settings of a CSV write task: target file, the value to
 * write, whether a cell or a row is written, the row and column, the separator, quote and escape
 * characters, skipped lines and two parser flags. The constructor builds and aligns the form, then
 * calls loadParms, which fills the fields from the stored task at path when path is non-empty.
 * Button clicks reach actionPerformed. There, save validates the form, copies every field into
 * Properties under Task.PARAMETERS keys and hands them to TaskPane.updateTaskTable. The index used
 * for each field in loadParms and save must stay the same, or saved values come back in the wrong
 * fields.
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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Acts as its own ActionListener for all four buttons, so every click arrives at actionPerformed.
 */
public class CSVWrite extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JButton cancelButton, applyButton, helpButton, filepathButton;
	private JLabel titleLabel, columnNumberLabel, filepathLabel, 
	separatorCharacterLabel, optionLabel, quoteCharacterLabel, 
	escapeCharacterLabel, linesSkippedLabel, rowNumberLabel, writeValueLabel; 
	private JTextField titleText, filepathText, separatorCharacterText, 
	quoteCharacterText, escapeCharacterText,linesSkippedText, 
	columnNumberText, rowNumberText, writeValueText;	
	private JCheckBox ignoreLeadingWhitespaceCheck, useStrickQuotesCheck;
	private JComboBox optionCombo;
	/**
	 * Location of the stored task being edited; an empty string means a new task is being created.
	 */
	String path;
	/**
	 * The chosen entry is saved as its display text, so renaming an item stops older saved tasks
	 * from selecting it on load.
	 */
	Object optionItems[] = {"Write Cell", "Write Row"};
	JFrame parentFrame;

	public CSVWrite(JFrame parent, String path) {
		// The final false makes the dialog modeless, so the constructor returns right after
		// setVisible and the parent window stays usable.
		super(parent, Messages.getString("TaskTypes.CSV_WRITE"), false);
		parentFrame = parent;
		setBounds(new Rectangle(0, 0, 550, 450));
		getContentPane().setLayout(new BorderLayout( 10, 10));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));		
		filepathButton = new JButton(Images.DIR24);
		filepathButton.setActionCommand("browse");
		filepathButton.setBorderPainted(false);		
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		columnNumberLabel = new JLabel("Column Number", SwingConstants.RIGHT);		
		optionLabel = new JLabel("Read Option");
		quoteCharacterLabel = new JLabel("Quote Character");
		escapeCharacterLabel = new JLabel("Escape Character");
		linesSkippedLabel = new JLabel("Skipped Lines");
		rowNumberLabel = new JLabel("Row Number");
		writeValueLabel =  new JLabel("Value to Write");		
		quoteCharacterText = new JTextField(new Character('"').toString(), 5);
		escapeCharacterText = new JTextField(new Character('\\').toString(), 5);
		optionCombo = new JComboBox(optionItems);
		filepathLabel = new JLabel("File path", SwingConstants.RIGHT);
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		filepathText = new JTextField(30);
		filepathText.addMouseListener(new CopyPasteClipboard(filepathText));
		separatorCharacterLabel = new JLabel("Separator Character", SwingConstants.RIGHT);
		separatorCharacterText = new JTextField(new Character(',').toString(), 5);
		separatorCharacterText.addMouseListener(new CopyPasteClipboard(separatorCharacterText));
		linesSkippedText = new JTextField("0", 5);
		// Replacing the document clears any text given to the constructor, so the default "0" must
		// be set again afterwards; rowNumberText below is refilled with "1" the same way.
		linesSkippedText.setDocument(new IntegerDocument());
		linesSkippedText.setText("0");
		rowNumberText = new JTextField("1", 5);
		rowNumberText.setDocument(new IntegerDocument());
		rowNumberText.setText("1");
		writeValueText = new JTextField(30);
		ignoreLeadingWhitespaceCheck = new JCheckBox("Ignore Leading Whitespace", true);
		useStrickQuotesCheck = new JCheckBox("Use Strict Quotes", false);
		columnNumberText = new JTextField("1", 5);
		columnNumberText.setDocument(new IntegerDocument());
		columnNumberText.setText("1");
		
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPane.add(applyButton);
		buttonPane.add(cancelButton);
		buttonPane.add(helpButton);
		buttonPane.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(buttonPane, BorderLayout.NORTH);
		
		int strut = 5;
		// Finds the widest of the measured labels, so each row can pad its label with a strut up
		// to a common width.
		int biggestLabelSize = Math.max(filepathLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, separatorCharacterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, columnNumberLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, optionLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, quoteCharacterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, escapeCharacterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, linesSkippedLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, writeValueLabel.getPreferredSize().width);

		//title
		JPanel titlePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		titlePane.add(titleLabel);
		// The strut is 5 minus this label's width plus the widest width, so label plus strut
		// equals biggestLabelSize + 5. For example, with a widest label of 120 px and a 40 px
		// title label, the strut is 85 and the field starts 125 px after the label starts, like
		// the other rows.
		titlePane.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		titlePane.add(titleText);
		
		//file path
		JPanel filepathPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filepathPane.add(filepathLabel);
		filepathPane.add(Box.createHorizontalStrut(strut - filepathLabel.getPreferredSize().width + biggestLabelSize));
		filepathPane.add(filepathText);
		filepathPane.add(GuiUtils.getVariableLabel());
		filepathPane.add(filepathButton);
		
		//separator character
		JPanel separatorCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		separatorCharPane.add(separatorCharacterLabel);
		separatorCharPane.add(Box.createHorizontalStrut(strut - separatorCharacterLabel.getPreferredSize().width + biggestLabelSize));
		separatorCharPane.add(separatorCharacterText);
		
		//lines skipped
		JPanel linesSkippedPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		linesSkippedPane.add(linesSkippedLabel);
		linesSkippedPane.add(Box.createHorizontalStrut(strut - linesSkippedLabel.getPreferredSize().width + biggestLabelSize));
		linesSkippedPane.add(linesSkippedText);
		
		//row number
		JPanel rowNumberPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rowNumberPane.add(rowNumberLabel);
		rowNumberPane.add(Box.createHorizontalStrut(strut - rowNumberLabel.getPreferredSize().width + biggestLabelSize));
		rowNumberPane.add(rowNumberText);
		
		//column number
		JPanel columnNumberPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		columnNumberPane.add(columnNumberLabel);
		columnNumberPane.add(Box.createHorizontalStrut(strut - columnNumberLabel.getPreferredSize().width + biggestLabelSize));
		columnNumberPane.add(columnNumberText);
		
		//quote character
		JPanel quoteCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		quoteCharPane.add(quoteCharacterLabel);
		quoteCharPane.add(Box.createHorizontalStrut(strut - quoteCharacterLabel.getPreferredSize().width + biggestLabelSize));
		quoteCharPane.add(quoteCharacterText);
		
		//escape character
		JPanel escapeCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		escapeCharPane.add(escapeCharacterLabel);
		escapeCharPane.add(Box.createHorizontalStrut(strut - escapeCharacterLabel.getPreferredSize().width + biggestLabelSize));
		escapeCharPane.add(escapeCharacterText);	
		
		//option
		JPanel optionPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		optionPane.add(optionLabel);
		optionPane.add(Box.createHorizontalStrut(strut - optionLabel.getPreferredSize().width + biggestLabelSize));
		optionPane.add(optionCombo);
		
		//value to write
		JPanel writeValuePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		writeValuePane.add(writeValueLabel);
		writeValuePane.add(Box.createHorizontalStrut(strut - writeValueLabel.getPreferredSize().width + biggestLabelSize));
		writeValuePane.add(writeValueText);

		// Twelve rows for the twelve components added below; GridLayout gives every row the same
		// height.
		JPanel centerPane = new JPanel(new GridLayout(12, 1, 5, 5));
		centerPane.add(titlePane);
		centerPane.add(filepathPane);
		centerPane.add(writeValuePane);
		centerPane.add(optionPane);
		centerPane.add(rowNumberPane);
		centerPane.add(columnNumberPane);
		centerPane.add(separatorCharPane);
		centerPane.add(quoteCharPane);
		centerPane.add(escapeCharPane);
		centerPane.add(linesSkippedPane);
		centerPane.add(ignoreLeadingWhitespaceCheck);
		centerPane.add(useStrickQuotesCheck);
		getContentPane().add(centerPane,BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		filepathButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// path must be assigned before loadParms, which reads it. pack must run after loading, so
		// the preferred sizes reflect the loaded text.
		this.path = path;
		loadParms();	
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		@SuppressWarnings("unused")
		HelpFile hf = new HelpFile(this);
	}

	public void loadParms() {
		try {
			// For a new task nothing is read and the constructor defaults remain. Any exception,
			// including one from a null path, is logged, and every field after the failing step
			// keeps its current value.
			if (path.length()>0) {	
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				// The title is locked when editing an existing task, so it can only be set on
				// creation.
				titleText.setEnabled(false);
				filepathText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				rowNumberText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
				columnNumberText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));			
				// On a non-editable JComboBox, a stored string that matches no item leaves the
				// current selection unchanged.
				optionCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[4]));
				separatorCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
				quoteCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
				escapeCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[7]));
				linesSkippedText.setText(ReadData.getPar(path, Task.PARAMETERS[8]));

				String temp = ReadData.getPar(path, Task.PARAMETERS[9]);
				// Only the exact text "true" or "false" is honoured. Any other stored value falls
				// back to checked here, which matches the constructor default.
				if (temp.equals("true"))
					ignoreLeadingWhitespaceCheck.setSelected(true);
				else if(temp.equals("false"))
					ignoreLeadingWhitespaceCheck.setSelected(false);
				else 
					ignoreLeadingWhitespaceCheck.setSelected(true);

				temp = ReadData.getPar(path, Task.PARAMETERS[10]);
				// Same parsing as above, but an unrecognised value falls back to unchecked, the
				// strict-quotes default.
				if (temp.equals("true"))
					useStrickQuotesCheck.setSelected(true);
				else if(temp.equals("false"))
					useStrickQuotesCheck.setSelected(false);
				else 
					useStrickQuotesCheck.setSelected(false);
				writeValueText.setText(ReadData.getPar(path, Task.PARAMETERS[11]));
			}
		} catch (Exception e) {
			Log.debug(e);
		} 
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Exceptions from any handler are only logged; the dialog stays open.
		try {
			String cmd = ae.getActionCommand();
			// A JButton's action command defaults to its text, so the buttons are matched by their
			// localized labels. The icon-only browse button was given the explicit command
			// "browse" instead.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();
			else if (cmd.equals(MessagesGui.getString("All.save")))
				save();
			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile("TaskTypes.CSV_WRITE");
			else if (cmd.equals("browse")) 
				browse();
		} catch (Exception e) {
			Log.debug(e);
		} 
	}

	void cancel() {
		// cancel form
		dispose();
	}

	/**
	 * The selector's work happens in its constructor; it receives filepathText, and the returned
	 * reference is not kept.
	 */
	void browse() {
		@SuppressWarnings("unused")
		FilePathSelector fs = new FilePathSelector(filepathText,
				JFileChooser.FILES_ONLY, 138237);
	}

	void save() {	
		try {
			// A new task starts from empty Properties. An existing one starts from its loaded
			// file, so keys this form does not set survive the save.
			Properties props = new Properties();
			if (path.length()>0) {	
				props = UtilityMethods.loadProperties(path);
			}
			
			String titleSelected = titleText.getText();
			
			// Validation runs in this order: empty title, empty file path, then
			// TaskTree.checkValidTitle. Each failure returns with the dialog still open and
			// nothing written.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null,MessagesGui.getString("All.pleaseEnterTitle"),MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			if (filepathText.getText().equals("")) {
				JOptionPane.showMessageDialog(null,MessagesGui.getString("DirChange.entDirMsg"),MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;
			
			// An empty skipped-lines field is stored as "0" and also shown as "0" in the form.
			if (linesSkippedText.getText().equals(""))
				linesSkippedText.setText("0");
			
			props.setProperty("Task.TASK_TITLE", titleSelected);
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			// The task type is always CSV_WRITE, whatever was stored before.
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.CSV_WRITE"));
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], new String(filepathText.getText()));
			props.setProperty(Task.PARAMETERS[2], rowNumberText.getText());
			props.setProperty(Task.PARAMETERS[3], columnNumberText.getText());
			// Stores the display text, for example "Write Row", which loadParms later matches back
			// through setSelectedItem.
			props.setProperty(Task.PARAMETERS[4], optionCombo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[5], new String(separatorCharacterText.getText()));
			props.setProperty(Task.PARAMETERS[6], quoteCharacterText.getText());
			props.setProperty(Task.PARAMETERS[7], escapeCharacterText.getText());
			props.setProperty(Task.PARAMETERS[8], linesSkippedText.getText());
			// Booleans are written as "true" or "false", the only two strings loadParms recognises
			// for these flags.
			props.setProperty(Task.PARAMETERS[9], new Boolean(ignoreLeadingWhitespaceCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[10], new Boolean(useStrickQuotesCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[11], writeValueText.getText());
			
			// The assembled properties and the original path go to the task table; any exception
			// here skips the steps below and leaves the dialog open.
			TaskPane.updateTaskTable(props, path);
			
			// When the dialog was opened from a TaskSequence window, the saved task is appended to
			// it as a new step, identified by its title.
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			
			// The dialog closes only after a successful save.
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		} 
	}
}
