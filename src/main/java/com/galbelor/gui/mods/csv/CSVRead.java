/*
 * A non-modal Swing dialog that edits the settings of a CSV read task: file path, read mode (cell
 * or row), row and column numbers, separator, quote and escape characters, skipped lines and two
 * parsing flags. The constructor builds the form and registers this class as listener on the help,
 * save, cancel and browse buttons. It then loads any stored settings from the properties file at
 * the given path before packing and showing itself. actionPerformed routes each button's action
 * command to cancel, save, help or browse. save validates the title and file path, writes every
 * field into a Properties object under Task.PARAMETERS keys and passes it to
 * TaskPane.updateTaskTable. When the dialog was opened from a TaskSequence frame, save also adds
 * the title there as a new step.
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

/**
 * Module used to read a CSV file cell by cell or a CSV file indicated row by row
 *
 */
public class CSVRead extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	//Buttons
	private JButton cancelButton,applyButton,helpButton,filepathButton;
	//Labels
	private JLabel titleLabel,columnNumberLabel,filepathLabel,separatorCharacterLabel,optionLabel,quoteCharacterLabel,
	escapeCharacterLabel,linesSkippedLabel,rowNumberLabel;
	//Text fields
	private JTextField titleText,filepathText,separatorCharacterText,quoteCharacterText,escapeCharacterText,
	linesSkippedText,columnNumberText,rowNumberText;
	//Checks
	private JCheckBox ignoreLeadingWhitespaceCheck,useStrickQuotesCheck;
	//ComboBox
	private JComboBox optionCombo;
	/**
	 * Path to this task's properties file; an empty string marks a new task, so loadParms reads
	 * nothing and save starts from an empty Properties object.
	 */
	String path;
	//Selectable item in combo boxes
	Object[] optionItems = {"Read Cell","Read Row"};
	/**
	 * Kept so save can tell whether the dialog was opened from a TaskSequence and, if so, append
	 * the saved task as a step of it.
	 */
	JFrame parentFrame;

	/**
	 * Constructor
	 * @param frame parent
	 * @param path full path for properties file for this module
	 */
	public CSVRead(JFrame frame,String path) {
		// The false argument makes the dialog non-modal, so setVisible(true) at the end of the
		// constructor returns at once instead of blocking until the dialog closes.
		super(frame,Messages.getString("TaskTypes.CSV_READ"),false); 
		this.parentFrame = frame;
		//Resize window
		this.setBounds(new Rectangle(0,0,550,450));
		this.getContentPane().setLayout(new BorderLayout(10,10));
		// These buttons use their text as the default action command, which is why actionPerformed
		// compares commands against these same MessagesGui strings.
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		filepathButton = new JButton(Images.DIR24);
		// The browse button shows only an icon, so it needs this explicit command for
		// actionPerformed to recognise it.
		filepathButton.setActionCommand("browse");
		filepathButton.setBorderPainted(false);
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),JLabel.RIGHT);
		columnNumberLabel = new JLabel("Column Number",JLabel.RIGHT);
		optionLabel = new JLabel("Read Option");
		quoteCharacterLabel = new JLabel("Quote Character");
		escapeCharacterLabel = new JLabel("Escape Character");
		linesSkippedLabel = new JLabel("Skipped Lines");
		rowNumberLabel = new JLabel("Row Number");
		// Quote, escape and separator fields start with a double quote, a backslash and a comma;
		// loadParms overwrites them when a properties file exists.
		quoteCharacterText = new JTextField(new Character('"').toString(),5);
		escapeCharacterText = new JTextField(new Character('\\').toString(),5);
		optionCombo = new JComboBox(optionItems);
		filepathLabel = new JLabel("File path",JLabel.RIGHT);
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		filepathText = new JTextField(30);
		filepathText.addMouseListener(new CopyPasteClipboard(filepathText));
		separatorCharacterLabel = new JLabel("Separator Character",JLabel.RIGHT);
		separatorCharacterText = new JTextField(new Character(',').toString(),5);
		separatorCharacterText.addMouseListener(new CopyPasteClipboard(separatorCharacterText));
		linesSkippedText = new JTextField("0",5);
		// setDocument swaps in a new, empty document and discards the text passed to the
		// constructor, so the text is set again on the next line; without that the field would
		// start blank.
		linesSkippedText.setDocument(new IntegerDocument());
		linesSkippedText.setText("0");
		rowNumberText = new JTextField("1",5);
		rowNumberText.setDocument(new IntegerDocument());
		rowNumberText.setText("1");
		ignoreLeadingWhitespaceCheck = new JCheckBox("Ignore Leading Whitespace",true); 
		useStrickQuotesCheck = new JCheckBox("Use Strict Quotes",false);
		columnNumberText = new JTextField("1",5);
		columnNumberText.setDocument(new IntegerDocument());
		columnNumberText.setText("1");
		//***************************************** Buttons
		//Panel gets help, save, and cancel buttons
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPane.add(applyButton);
		buttonPane.add(cancelButton);
		buttonPane.add(helpButton);
		//Feedback dialog for this module
		buttonPane.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(buttonPane, BorderLayout.NORTH);
		//************************************** Fields
		int strut = 5;
		//Widest label, used to line up the fields
		int biggestLabelSize = Math.max( filepathLabel.getPreferredSize().width,titleLabel.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize,separatorCharacterLabel.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize,columnNumberLabel.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize,optionLabel.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize,quoteCharacterLabel.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize,escapeCharacterLabel.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize,linesSkippedLabel.getPreferredSize().width );
		//Set title
		JPanel titlePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		titlePane.add(titleLabel);
		// The strut adds strut + (widest label − this label's width) after each label, so every
		// field starts at the same x. With a widest label of 100 and this one at 60, the gap is 5
		// − 60 + 100 = 45, and the field lands at 105, the same as after the widest label's gap of
		// 5.
		titlePane.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		titlePane.add(titleText);
		//Set file path
		JPanel filepathPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filepathPane.add(filepathLabel);
		filepathPane.add(Box.createHorizontalStrut(strut - filepathLabel.getPreferredSize().width + biggestLabelSize));
		filepathPane.add(filepathText);
		filepathPane.add(GuiUtils.getVariableLabel());
		filepathPane.add(filepathButton);
		//Set separator char
		JPanel separatorCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		separatorCharPane.add(separatorCharacterLabel);
		separatorCharPane.add(Box.createHorizontalStrut(strut - separatorCharacterLabel.getPreferredSize().width + biggestLabelSize));
		separatorCharPane.add(separatorCharacterText);
		//Set lines skipped
		JPanel linesSkippedPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		linesSkippedPane.add(linesSkippedLabel);
		linesSkippedPane.add(Box.createHorizontalStrut(strut - linesSkippedLabel.getPreferredSize().width + biggestLabelSize));
		linesSkippedPane.add(linesSkippedText);
		//Set row number
		JPanel rowNumberPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rowNumberPane.add(rowNumberLabel);
		rowNumberPane.add(Box.createHorizontalStrut(strut - rowNumberLabel.getPreferredSize().width + biggestLabelSize));
		rowNumberPane.add(rowNumberText);
		//Set column number
		JPanel columnNumberPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		columnNumberPane.add(columnNumberLabel);
		columnNumberPane.add(Box.createHorizontalStrut(strut - columnNumberLabel.getPreferredSize().width + biggestLabelSize));
		columnNumberPane.add(columnNumberText);
		//Set quote character
		JPanel quoteCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		quoteCharPane.add(quoteCharacterLabel);
		quoteCharPane.add(Box.createHorizontalStrut(strut - quoteCharacterLabel.getPreferredSize().width + biggestLabelSize));
		quoteCharPane.add(quoteCharacterText);
		//Set escape character
		JPanel escapeCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		escapeCharPane.add(escapeCharacterLabel);
		escapeCharPane.add(Box.createHorizontalStrut(strut - escapeCharacterLabel.getPreferredSize().width + biggestLabelSize));
		escapeCharPane.add(escapeCharacterText);
		//Set option
		JPanel optionPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		optionPane.add(optionLabel);
		optionPane.add(Box.createHorizontalStrut(strut - optionLabel.getPreferredSize().width + biggestLabelSize));
		optionPane.add(optionCombo);
		//Panel with all of the fields
		JPanel fieldsPane = new JPanel( new GridLayout(11,1,5,5) );
		fieldsPane.add(titlePane);
		fieldsPane.add(filepathPane);
		fieldsPane.add(optionPane);
		fieldsPane.add(rowNumberPane);
		fieldsPane.add(columnNumberPane);
		fieldsPane.add(separatorCharPane);
		fieldsPane.add(quoteCharPane);
		fieldsPane.add(escapeCharPane);
		fieldsPane.add(linesSkippedPane);
		fieldsPane.add(ignoreLeadingWhitespaceCheck);
		fieldsPane.add(useStrickQuotesCheck);
		getContentPane().add(fieldsPane, BorderLayout.CENTER);
		//*************************************** Listeners
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		filepathButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// path must be assigned before loadParms runs, because loadParms reads it right away.
		this.path = path;
		loadParms();
		// pack resizes the dialog to its components' preferred sizes, replacing the 550x450 bounds
		// set earlier.
		pack();
		GuiUtils.centerMe(this);
		this.setVisible(true);
		new HelpFile(this);//Help button associated with this module
	}//end of constructor

	/**
	 * loads parameters from properties file and brings information over to text fields
	 */
	public void loadParms() {
		try {
			// With an empty path, the constructor defaults stay in every field.
			if (path.length() > 0) {
				/*****Set information on text fields*****/
				titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
				// The title of an existing task is shown but cannot be edited in this dialog.
				titleText.setEnabled(false);
				// PARAMETERS[0] is never read back here; the title comes from Task.TASK_TITLE,
				// although save writes it under both keys.
				filepathText.setText(ReadData.getPar(path,Task.PARAMETERS[1]));
				rowNumberText.setText(ReadData.getPar(path,Task.PARAMETERS[2]));
				columnNumberText.setText(ReadData.getPar(path,Task.PARAMETERS[3]));
				// The combo is not editable, so a stored value other than "Read Cell" or "Read
				// Row" leaves the current selection unchanged.
				optionCombo.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[4]));
				separatorCharacterText.setText(ReadData.getPar(path,Task.PARAMETERS[5]));
				quoteCharacterText.setText(ReadData.getPar(path,Task.PARAMETERS[6]));
				escapeCharacterText.setText(ReadData.getPar(path,Task.PARAMETERS[7]));
				linesSkippedText.setText(ReadData.getPar(path,Task.PARAMETERS[8]));
				String temp = ReadData.getPar(path,Task.PARAMETERS[9]);
				// Any value other than "true" or "false" falls back to the constructor default:
				// checked here, unchecked for strict quotes below.
				if(temp.equals("true"))
					ignoreLeadingWhitespaceCheck.setSelected(true);
				else if(temp.equals("false"))
					ignoreLeadingWhitespaceCheck.setSelected(false);
				else
					ignoreLeadingWhitespaceCheck.setSelected(true);
				temp = ReadData.getPar(path,Task.PARAMETERS[10]);
				if(temp.equals("true"))
					useStrickQuotesCheck.setSelected(true);
				else if(temp.equals("false"))
					useStrickQuotesCheck.setSelected(false);
				else
					useStrickQuotesCheck.setSelected(false);
			}
		} catch (Exception e) {
			// An exception stops loading at the field where it happened; fields set before it keep
			// the loaded values and the rest keep their defaults.
			Log.debug(e);
		}
	}

	/**
	 * Dispatches the button actions of this dialog
	 */
	@Override
	public void actionPerformed (ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			// Exactly one branch runs per event; an unknown command does nothing.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();
			else if (cmd.equals(MessagesGui.getString("All.save")))
				save();
			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile("TaskTypes.CSV_READ");
			else if (cmd.equals("browse"))
				browse();
		} catch (Exception e) {
			// Errors are only logged, and the dialog stays open.
			Log.debug(e);
		}
	}

	/**
	 * Closes the window if user do not want to proceed
	 */
	void cancel() {
		dispose();
	}

	/**
	 * Displays a file selector to select a file
	 */
	void browse() {
		// FILES_ONLY limits the chooser to files, so a directory cannot be picked.
		new FilePathSelector(filepathText,JFileChooser.FILES_ONLY,138337);
	}

	/**
	 * Saves parameters to the properties file and closes the window
	 */
	void save() {
		try {
			Properties props = new Properties();
			// Starting from the stored properties of an existing task keeps any keys this dialog
			// does not set.
			if (path.length() > 0) 
				props = UtilityMethods.loadProperties(path);
			String titleSelected = titleText.getText();
			// Checks run in order (empty title, empty file path, then TaskTree.checkValidTitle);
			// each failure returns before anything is written, leaving the dialog open.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null,MessagesGui.getString("All.pleaseEnterTitle"),MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			} 
			else if (filepathText.getText().equals("")) {
				JOptionPane.showMessageDialog(null,MessagesGui.getString("DirChange.entDirMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			} 
			else if (!TaskTree.checkValidTitle(titleSelected,path,true)) {
				return;
			}	
			// Only skipped lines gets a default; empty row or column fields are saved as empty
			// strings.
			if(linesSkippedText.getText().equals(""))//Set skipped lines to 0 if none was given
				linesSkippedText.setText("0");
			props.setProperty("Task.TASK_TITLE", titleSelected);
			// The comment is taken from TaskTree for this path rather than edited in this dialog.
			props.setProperty("Task.COMMENT",TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.CSV_READ"));
			// The title is stored twice, under Task.TASK_TITLE and under PARAMETERS[0].
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], new String(filepathText.getText()));
			props.setProperty(Task.PARAMETERS[2], rowNumberText.getText());
			props.setProperty(Task.PARAMETERS[3], columnNumberText.getText());
			// The combo has two fixed items and starts with the first one selected, so
			// getSelectedItem is not null here.
			props.setProperty(Task.PARAMETERS[4], optionCombo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[5], new String(separatorCharacterText.getText()));
			props.setProperty(Task.PARAMETERS[6], quoteCharacterText.getText());
			props.setProperty(Task.PARAMETERS[7], escapeCharacterText.getText());
			props.setProperty(Task.PARAMETERS[8], linesSkippedText.getText());
			// Boolean.toString yields exactly "true" or "false", the two strings loadParms matches
			// when reading back.
			props.setProperty(Task.PARAMETERS[9], new Boolean(ignoreLeadingWhitespaceCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[10], new Boolean(useStrickQuotesCheck.isSelected()).toString());
			// The task table is updated before the TaskSequence step is added and before the
			// dialog closes.
			TaskPane.updateTaskTable(props, path);
			//If running the TaskSequence when doing this, then add the title 
			if( parentFrame instanceof TaskSequence) {
				TaskSequence taskSequence = (TaskSequence)parentFrame;
				taskSequence.addNewStepToScript(titleText.getText() );
			}
			// The dialog closes only after a save with no exception.
			dispose();
		} 
		catch (Exception e) {
			// A failure after updateTaskTable leaves the table updated, but the dialog stays open
			// and no TaskSequence step is added.
			Log.debug(e);
		}
	}
}
