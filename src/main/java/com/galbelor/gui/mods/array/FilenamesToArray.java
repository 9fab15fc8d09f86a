/*
 * Edits one task of the filenames-to-array type in a non-modal dialog. The constructor builds the
 * form and, when path is non-empty, fills it from that task file. It then derives the array name
 * from the chosen variable. Picking another variable in the combo reruns the same derivation,
 * which adds the ARRAY-- prefix and turns colons into dashes. Save checks the title, the variable
 * choice and the array name format, merges the fields into the task's existing properties and
 * passes them to the task table. When the owner frame is a task sequence, save also appends the
 * task there as a new step before closing.
 */
package com.galbelor.gui.mods.array;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.var.VariableUtilities;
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
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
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

public class FilenamesToArray extends JDialog implements ActionListener, ItemListener{
	private static final long serialVersionUID = 1L;
	// help, cancel and save buttons
	private JButton cancelButton, applyButton, helpButton, filepathButton;
	// labels, combos, text field and check boxes
	private JLabel titleLabel, variableNameLabel, arrayNamesLabel, separatorCharacterLabel, optionLabel, quoteCharacterLabel, escapeCharacterLabel, linesSkippedLabel;
	private JTextField titleText, separatorCharacterText, quoteCharacterText, escapeCharacterText, linesSkippedText, arrayNamesText;
	private JCheckBox ignoreLeadingWhitespaceCheck, useStrickQuotesCheck;
	private JComboBox variableNamesCombo;

	// task file path
	String path;

	// read options
	public static final String READ_CELL = "Read Cell", READ_ROW = "Read Row";
	Object[] optionItems = { READ_CELL, READ_ROW };

	/** parent */
	JFrame parentFrame;

	/*--------------------------------------------------
	constructs the dialog
	--------------------------------------------------*/
	public FilenamesToArray(JFrame frame, String path) {

		// initialize the parent
		super(frame, Messages.getString("TaskTypes.FILENAMES_TO_ARRAY"), false);
		// Kept so save can tell whether the owner is a TaskSequence and add the saved task to its
		// script.
		parentFrame = frame;
		setBounds(new Rectangle(0, 0, 550, 450));
		getContentPane().setLayout(new BorderLayout(10, 10));

		// buttons
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		filepathButton = new JButton(Images.DIR24);
		filepathButton.setActionCommand("browse");
		filepathButton.setBorderPainted(false);

		// labels
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		variableNameLabel = new JLabel("Variable Name", SwingConstants.RIGHT);
		optionLabel = new JLabel("Read Option");
		quoteCharacterLabel = new JLabel("Quote Character");
		escapeCharacterLabel = new JLabel("Escape Character");
		linesSkippedLabel = new JLabel("Skipped Lines");
		// Quote and escape default to a double quote and a backslash; loadParms replaces them for
		// a stored task.
		quoteCharacterText = new JTextField(new Character('"').toString(), 5);
		escapeCharacterText = new JTextField(new Character('\\').toString(), 5);
		
		arrayNamesLabel = new JLabel("Array Name", SwingConstants.RIGHT);

		// text field
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

		// combo
		variableNamesCombo = new JComboBox(getVariablesNamesList());

		separatorCharacterLabel = new JLabel("Separator Character", SwingConstants.RIGHT);
		// The separator defaults to a comma, and the clipboard mouse listener is attached only to
		// this field.
		separatorCharacterText = new JTextField(new Character(',').toString(), 5);
		separatorCharacterText.addMouseListener(new CopyPasteClipboard(separatorCharacterText));
	  linesSkippedText = new JTextField("0", 5);
	  linesSkippedText.setDocument(new IntegerDocument());
	  // The text given to the constructor belonged to the document that setDocument just replaced,
	  // so the zero is set again on the new document.
	  linesSkippedText.setText("0");
	  ignoreLeadingWhitespaceCheck = new JCheckBox("Ignore Leading Whitespace", true);
	  useStrickQuotesCheck = new JCheckBox("Use Strict Quotes", false);
		arrayNamesText = new JTextField(35);

		// panel
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());	
		getContentPane().add(p1, (Object) BorderLayout.NORTH);

		// label boxes

		// horizontal padding after the longest label so the fields line up

		final int strut = 5;

		// find the longest label
		int biggestLabelSize = Math.max(arrayNamesLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, separatorCharacterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, variableNameLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, optionLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, quoteCharacterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, escapeCharacterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, linesSkippedLabel.getPreferredSize().width);

		final JPanel titlePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		titlePane.add(titleLabel);
		// Pads every label out to the widest label plus 5 pixels, so the fields line up; with a
		// widest label of 120 and this label at 80, the strut is 5 - 80 + 120 = 45.
		titlePane.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		titlePane.add(titleText);

    final JPanel arrayNamesPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
    arrayNamesPane.add(arrayNamesLabel);
    arrayNamesPane.add(Box.createHorizontalStrut(strut - arrayNamesLabel.getPreferredSize().width + biggestLabelSize));
    arrayNamesPane.add(arrayNamesText);
		
		final JPanel separatorCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		separatorCharPane.add(separatorCharacterLabel);
		separatorCharPane.add(Box.createHorizontalStrut(strut - separatorCharacterLabel.getPreferredSize().width + biggestLabelSize));
		separatorCharPane.add(separatorCharacterText);

		final JPanel linesSkippedPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		linesSkippedPane.add(linesSkippedLabel);
		linesSkippedPane.add(Box.createHorizontalStrut(strut - linesSkippedLabel.getPreferredSize().width + biggestLabelSize));
		linesSkippedPane.add(linesSkippedText);
				
	  final JPanel variableNamePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
	  variableNamePane.add(variableNameLabel);
	  variableNamePane.add(Box.createHorizontalStrut(strut - variableNameLabel.getPreferredSize().width + biggestLabelSize));
	  variableNamePane.add(variableNamesCombo);
		
    final JPanel escapeCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
    escapeCharPane.add(escapeCharacterLabel);
    escapeCharPane.add(Box.createHorizontalStrut(strut - escapeCharacterLabel.getPreferredSize().width + biggestLabelSize));
    escapeCharPane.add(escapeCharacterText);
    
    final JPanel quoteCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
    quoteCharPane.add(quoteCharacterLabel);
    quoteCharPane.add(Box.createHorizontalStrut(strut - quoteCharacterLabel.getPreferredSize().width + biggestLabelSize));
    quoteCharPane.add(quoteCharacterText);
    				
		// Nine components fill this ten-row grid, so the last row stays empty.
		final JPanel p10 = new JPanel(new GridLayout(10, 1, 5, 5));
		p10.add(titlePane);
		p10.add(variableNamePane);
		p10.add(arrayNamesPane);
		p10.add(separatorCharPane);
		p10.add(quoteCharPane);
		p10.add(escapeCharPane);
		p10.add(linesSkippedPane);
		p10.add(ignoreLeadingWhitespaceCheck);
		p10.add(useStrickQuotesCheck);
		
		getContentPane().add(p10, (Object) BorderLayout.CENTER);

	  // add listeners
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		filepathButton.addActionListener(this);
	  cancelButton.addActionListener(this);
	  // Registered before loadParms, so selecting the stored variable there also fires
	  // setVariableName.
	  variableNamesCombo.addItemListener(this);
	  
		// pass it
		this.path = path;

		// get the parameters (if path exists)
		loadParms();
		// Runs after loadParms, so even for a stored task the array name field ends up derived
		// from the selected variable rather than the stored text; with an empty combo it becomes
		// just ARRAY--.
		setVariableName();

		// pack
		pack();

		// center the dialog
		GuiUtils.centerMe(this);

		// visible
		setVisible(true);

		// show help
		new HelpFile(this);

	} // end constructor with path
	
	/* ================================================================
	 * getVariablesNamesList()
	 * ================================================================
	 */
	/**
	 * Get the names of all variables, each truncated to 75 characters.
	 *
	 * @return Object array of variables.
	 */
	private Object[] getVariablesNamesList(){
	// Any failure while loading variables yields an empty array, which leaves the combo empty, and
	// save then refuses with the select-array message.
	try{

	Vector<String> v = new Vector<String>();
	ArrayList<?> list = VariableUtilities.loadVariablesList();
   String item="";
   for (int i = 0; i < list.size(); i++) {
   	item = list.get(i).toString();
   	// The truncated form is what the combo shows and what save stores, so a stored name longer
   	// than 75 characters cannot match an item when reloaded.
   	if (item.length() > 75) item = item.substring(0, 75);
    v.add(item);
    }
   return v.toArray();
	}
	catch (Exception e){Log.debug(e);}
	return new Object[0];
	} // end getVariablesNamesList method

	// load parms
	public void loadParms() {

		try {

			// An empty path means a new task, so the fields keep the defaults set in the
			// constructor.
			if (path.length() > 0) {

				// set private fields
			  titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			  // The title is locked when editing an existing task, so it can only be chosen for a
			  // new one.
			  titleText.setEnabled(false);
			  // A non-editable JComboBox selects only values already in its list. This call also
			  // fires an item event that rewrites the array name, which the next line then
			  // overwrites with the stored value.
			  variableNamesCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[1]));
			  arrayNamesText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			  separatorCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
			  quoteCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[4]));
			  escapeCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
			  linesSkippedText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));

			  String temp = ReadData.getPar(path, Task.PARAMETERS[7]);
			  // Any stored value other than true or false falls back to true, the same as the
			  // constructor default.
			  if (temp.equals("true")) ignoreLeadingWhitespaceCheck.setSelected(true);
			  else if (temp.equals("false")) ignoreLeadingWhitespaceCheck.setSelected(false);
			  else ignoreLeadingWhitespaceCheck.setSelected(true);
			  
			  temp = ReadData.getPar(path, Task.PARAMETERS[8]);
			  // Unrecognised values fall back to false, matching the unchecked default of the
			  // strict quotes box.
			  if (temp.equals("true")) useStrickQuotesCheck.setSelected(true);
			  else if (temp.equals("false")) useStrickQuotesCheck.setSelected(false);
			  else useStrickQuotesCheck.setSelected(false);

			} // end if path length > 0

		}
		catch (Exception e) {
			Log.debug(e);
		}

	} // end loadParms method

	/*--------------------------------------------------
	actionPerformed
	--------------------------------------------------*/
	public void actionPerformed(ActionEvent event) {

		try {
			// get the command
			String cmd = event.getActionCommand();

			// A JButton's action command defaults to its label text, so comparing against the same
			// message keys routes the clicks of the cancel, save and help buttons.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			}

			else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			}

			else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.FILENAMES_TO_ARRAY");
			}

		}
		catch (Exception e) {
			Log.debug(e);
		}

	} // end on button method

	// cancel method
	void cancel() {

		// close this dialog
		this.dispose();

	} // end cancel method

	// save method
	void save() {

		try {

			// get previous properties file
			Properties props = new Properties();
			// Starting from the existing file keeps any keys this dialog does not set; a new task
			// starts from empty properties.
			if (path.length() > 0) props = UtilityMethods.loadProperties(path);

			// check for title and variable selections
			String titleSelected = titleText.getText();
			// Each failed check returns early and leaves the dialog open so the user can correct
			// the form.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (variableNamesCombo.getSelectedItem() == null || variableNamesCombo.getSelectedItem().equals("")) {
				JOptionPane.showMessageDialog(null, "please select array",
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// check for valid title
			if ( !TaskTree.checkValidTitle(titleSelected, path, true)) return;
			
			// if line skipped is empty set to zero
			if (linesSkippedText.getText().equals("")) linesSkippedText.setText("0");

			boolean error = false;
      // For example, ARRAY--job-files passes, files fails for the missing prefix, and
      // ARRAY--job:files fails because its colon sits past index 0.
      if (!arrayNamesText.getText().startsWith("ARRAY--")) error |= true;
      if (arrayNamesText.getText().indexOf(":") > 0) error |= true;
			
			if (error){
				JOptionPane.showMessageDialog(null, "Array Name should have format: ARRAY--tasktitle--variablename",
				MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// set properties
			props.setProperty("Task.TASK_TITLE", titleSelected);
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE",
					new String("TaskTypes.FILENAMES_TO_ARRAY"));

		  // The title is written both under Task.TASK_TITLE and in the first parameter slot, but
		  // loadParms reads only Task.TASK_TITLE.
		  props.setProperty(Task.PARAMETERS[0], titleText.getText());
		  props.setProperty(Task.PARAMETERS[1], variableNamesCombo.getSelectedItem().toString());
		  props.setProperty(Task.PARAMETERS[2], arrayNamesText.getText());
		  props.setProperty(Task.PARAMETERS[3], new String(separatorCharacterText.getText()));
		  props.setProperty(Task.PARAMETERS[4], quoteCharacterText.getText());
		  props.setProperty(Task.PARAMETERS[5], escapeCharacterText.getText());
		  props.setProperty(Task.PARAMETERS[6], linesSkippedText.getText());
		  // The booleans are stored as the strings true or false, the exact values loadParms
		  // compares against.
		  props.setProperty(Task.PARAMETERS[7], new Boolean(ignoreLeadingWhitespaceCheck.isSelected()).toString());
		  props.setProperty(Task.PARAMETERS[8], new Boolean(useStrickQuotesCheck.isSelected()).toString());

			// update/duplicate task
			TaskPane.updateTaskTable(props, path);

			// if parent is TaskSequence, addNewStep
			if (parentFrame instanceof TaskSequence) {
				// Only a TaskSequence owner gets the new step, and it is identified by the task
				// title.
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			// dispose
			this.dispose();

		}
		catch (Exception e) {
			Log.debug(e);
		}

	} // save method

	/*--------------------------------------------------
	itemStateChanged
	--------------------------------------------------*/
	public void itemStateChanged(ItemEvent e) {
		// A change of selection fires both a deselect and a select event, and each one reruns the
		// derivation, which ends on the newly selected item.
		setVariableName();
	}
	
	/* ================================================================
	 * setVariableName()
	 * ================================================================
	 */
	private void setVariableName(){
	  // add ARRAY-- 
    Object selected = variableNamesCombo.getSelectedItem();
    // A null selection, which happens when the variable list is empty, yields a bare ARRAY--
    // prefix.
    String sel = selected == null ? "" : selected.toString();
    String arrayName = new StringBuilder("ARRAY--").append(sel).toString();
    // Colons become dashes so the derived name passes the colon check in save; for example,
    // job1:files gives ARRAY--job1-files.
    arrayName = arrayName.replace(":", "-");
    arrayNamesText.setText(arrayName);
	}
	
} // end FilenamesToArray
