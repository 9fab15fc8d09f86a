/*
 * Edits the stored settings of one task through a modeless Swing dialog: the user picks a file
 * from the variables folder whose name starts with "ARRAY--", gets a variable name derived from
 * it, and sets a column number, separator, quote and escape characters, skipped lines and two
 * flags. For a non-empty path the constructor fills the fields from the stored task with loadParms
 * and then runs setVariableName. Save checks the title and the array choice, writes every value
 * into a Properties object under Task.PARAMETERS indexes 0 to 9, and passes it to
 * TaskPane.updateTaskTable. Cancel closes the dialog without storing anything.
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
 * The dialog is its own listener: actionPerformed handles the four buttons and itemStateChanged
 * handles changes in the array combo.
 */
public class ArrayToFilenames extends JDialog implements ActionListener, ItemListener{

	private static final long serialVersionUID = 1L;
	private JButton cancelButton, applyButton, helpButton, filepathButton;
	
	
	private JLabel titleLabel, variableNameLabel, arrayNamesLabel, columnNumberLabel;
	private JLabel separatorCharacterLabel, optionLabel, quoteCharacterLabel, escapeCharacterLabel, linesSkippedLabel;
	private JTextField titleText, separatorCharacterText, quoteCharacterText, escapeCharacterText, linesSkippedText, variableNameText, columnNumberText;
	private JCheckBox ignoreLeadingWhitespaceCheck, useStrickQuotesCheck;
	private JComboBox arrayNamesCombo;
	
	/**
	 * Location of the stored task; an empty string means a new task, and both loadParms and save
	 * test its length before reading it.
	 */
	String path;
	
	public static final String READ_CELL = "Read Cell";
	public static final String READ_ROW = "Read Row";
	
	Object[] optionItems = {READ_CELL, READ_ROW};
	
	/**
	 * Kept so that save can test whether the dialog was opened from a TaskSequence window.
	 */
	JFrame parentFrame;
	
	public ArrayToFilenames(JFrame f, String path){
		// The last argument false makes the dialog modeless, so the parent window stays usable
		// while it is open.
		super(f, Messages.getString("TaskTypes.ARRAY_TO_FILENAMES"), false);
		
		parentFrame = f;
		
		setBounds(new Rectangle(0,0, 550, 450));
		getContentPane().setLayout(new BorderLayout(10,10));
		
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		filepathButton = new JButton(Images.DIR24);
		filepathButton.setActionCommand("browse");
		filepathButton.setBorderPainted(false);
		
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		
		variableNameLabel = new JLabel("Variable Name", SwingConstants.RIGHT);
		optionLabel = new JLabel("Read Option");
		quoteCharacterLabel = new JLabel("Quote Character");
		escapeCharacterLabel = new JLabel("Escape Character");
		linesSkippedLabel = new JLabel("Skipped Lines");
		columnNumberLabel = new JLabel("Column Number");
		
		// Defaults are a double quote for quoting, a backslash for escaping (next line) and a
		// comma as separator; loadParms overwrites them for an existing task.
		quoteCharacterText = new JTextField(new Character('\"').toString(), 5);
		escapeCharacterText = new JTextField(new Character('\\').toString(), 5);
		
		arrayNamesLabel = new JLabel("Array Name", SwingConstants.RIGHT);
		
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		
		arrayNamesCombo = new JComboBox(getArrayNamesList());
		
		separatorCharacterLabel = new JLabel("Separator Character", SwingConstants.RIGHT);
		
		separatorCharacterText = new JTextField(new Character(',').toString(), 5);
		separatorCharacterText.addMouseListener(new CopyPasteClipboard(separatorCharacterText)); 
		
		linesSkippedText = new JTextField("0", 5);
		// Replacing the document discards the "0" given to the constructor, so the text is set
		// again on the next line; columnNumberText is handled the same way with "1".
		linesSkippedText.setDocument(new IntegerDocument());
		linesSkippedText.setText("0");
		
		ignoreLeadingWhitespaceCheck = new JCheckBox("Ignore Leading Whitespace", true);
		useStrickQuotesCheck = new JCheckBox("Use Strict Quotes", false);
		
		variableNameText = new JTextField(20);
		
		columnNumberText = new JTextField("1", 5);
		columnNumberText.setDocument(new IntegerDocument());
		columnNumberText.setText("1");
		
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());
		
		getContentPane().add(p1, BorderLayout.NORTH);
		
		int strut = 5;
		
		//compute biggest label:
		int biggestLabelSize = Math.max(arrayNamesLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, separatorCharacterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, variableNameLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, optionLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, quoteCharacterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, escapeCharacterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, linesSkippedLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, columnNumberLabel.getPreferredSize().width);

        
        JPanel titlePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        titlePane.add(titleLabel);
		// Each strut is 5 minus its own label's width plus the widest label, so every field starts
		// at the same x; with a widest label of 120 and a title label of 40 the strut is 85, and
		// 40 + 85 = 125 matches 120 + 5.
		titlePane.add(Box.createHorizontalStrut(strut 
				- titleLabel.getPreferredSize().width + biggestLabelSize));
		titlePane.add(titleText);
		
        JPanel arrayNamesPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        arrayNamesPane.add(arrayNamesLabel);
        arrayNamesPane.add(Box.createHorizontalStrut(strut
                - arrayNamesLabel.getPreferredSize().width + biggestLabelSize));
        arrayNamesPane.add(arrayNamesCombo);
        arrayNamesPane.add(GuiUtils.getVariableLabel());
        arrayNamesPane.add(filepathButton);
        
        JPanel separatorCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        separatorCharPane.add(separatorCharacterLabel);
		separatorCharPane.add(Box.createHorizontalStrut(strut
				- separatorCharacterLabel.getPreferredSize().width + biggestLabelSize));
		separatorCharPane.add(separatorCharacterText);
		
		JPanel linesSkippedPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		linesSkippedPane.add(linesSkippedLabel);
		linesSkippedPane.add(Box.createHorizontalStrut(strut
				- linesSkippedLabel.getPreferredSize().width + biggestLabelSize));
		linesSkippedPane.add(linesSkippedText);
		
		JPanel variableNamePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		variableNamePane.add(variableNameLabel);
		variableNamePane.add(Box.createHorizontalStrut(strut 
				- variableNameLabel.getPreferredSize().width + biggestLabelSize));
		variableNamePane.add(variableNameText);
		
		JPanel escapeCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		escapeCharPane.add(escapeCharacterLabel);
		escapeCharPane.add(Box.createHorizontalStrut(strut 
				- escapeCharacterLabel.getPreferredSize().width + biggestLabelSize));
		escapeCharPane.add(escapeCharacterText);
		
		JPanel quoteCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		quoteCharPane.add(quoteCharacterLabel);
		quoteCharPane.add(Box.createHorizontalStrut(strut 
				- quoteCharacterLabel.getPreferredSize().width + biggestLabelSize));
		quoteCharPane.add(quoteCharacterText);
		
		JPanel columnNumberPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		columnNumberPane.add(columnNumberLabel);
		columnNumberPane.add(Box.createHorizontalStrut(strut
				- columnNumberLabel.getPreferredSize().width + biggestLabelSize));
		columnNumberPane.add(columnNumberText);	 
        
		// The grid has 11 rows but only ten children are added, so the last cell stays empty.
		JPanel p10 = new JPanel(new GridLayout(11,1,5,5));
		
		p10.add(titlePane);
		p10.add(arrayNamesPane);
		p10.add(variableNamePane);
		p10.add(columnNumberPane);
		p10.add(separatorCharPane);
		p10.add(quoteCharPane);
		p10.add(escapeCharPane);
		p10.add(linesSkippedPane);
		p10.add(ignoreLeadingWhitespaceCheck);
		p10.add(useStrickQuotesCheck);

		getContentPane().add(p10, BorderLayout.CENTER);
		
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		filepathButton.addActionListener(this);
		cancelButton.addActionListener(this);
		arrayNamesCombo.addItemListener(this);

		// Must be set before loadParms, which reads it.
		this.path = path;
		
		loadParms();
		// Runs after loadParms, so whenever the combo has a selection the variable field shows the
		// name derived from it rather than the stored one.
		setVariableName();
		
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	}
	
	/**
	 * Lists only the names in the variables folder that start with "ARRAY--"; listFiles returns
	 * null when the folder is missing or unreadable, and an empty array is returned then, so the
	 * combo starts with nothing selected.
	 */
	private Object[] getArrayNamesList() {
        File f = new File(Paths.VARIABLES_FOLDER);
        File[] list = f.listFiles();
        
        Vector<String> v = new Vector<String>();
        
        if (list == null)
        	return v.toArray();
        
        for(int i = 0; i < list.length; i++)
        {
            if(list[i].getName().startsWith("ARRAY--"))
            	v.add(list[i].getName());
        }
        
        return v.toArray();
	}
	
	public void loadParms(){
		try{
			// For a new task nothing is read and every field keeps its constructor default.
			if (path.length()>0){
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				// The title is locked when editing an existing task, so it cannot be changed here.
				titleText.setEnabled(false);
				
				// The index for each field matches the index save writes it under, so a saved task
				// reloads into the same fields.
				arrayNamesCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[1]));
				variableNameText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
				columnNumberText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
				separatorCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[4]));
				quoteCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
				escapeCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
				linesSkippedText.setText(ReadData.getPar(path, Task.PARAMETERS[7]));
				
				// Any stored value other than "false" selects the ignore-leading-whitespace box,
				// whose default is on.
				String temp =ReadData.getPar(path, Task.PARAMETERS[8]); 
				if (temp.equals("true"))
					ignoreLeadingWhitespaceCheck.setSelected(true);
				else
					if (temp.equals("false"))
						ignoreLeadingWhitespaceCheck.setSelected(false);
				else
					ignoreLeadingWhitespaceCheck.setSelected(true);
				// Only the exact value "true" selects strict quotes; anything else leaves it off.
				temp =ReadData.getPar(path, Task.PARAMETERS[9]); 
				if (temp.equals("true"))
					useStrickQuotesCheck.setSelected(true);
				else
					if (temp.equals("false"))
						useStrickQuotesCheck.setSelected(false);
				else
					useStrickQuotesCheck.setSelected(false);
			}
		} catch (Exception e){
			// Any failure is only logged; fields not reached before the failure keep their
			// defaults.
			Log.debug(e);
		}
	}


	//gets actions and acts on them
	public void actionPerformed(ActionEvent ae){
		try{
		
			String cmd = ae.getActionCommand();
			
			// None of these three buttons sets its own action command, so each command is the
			// button's text, which is why the checks compare against the same localized strings
			// used as labels.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();
			else
				if (cmd.equals(MessagesGui.getString("All.save")))
					save();
			else
				if (cmd.equals(MessagesGui.getString("All.help")))
					new HelpFile("TaskTypes.ARRAY_TO_FILENAMES");
		} catch (Exception e){
			Log.debug(e);
		}
	}

	// Cancel  ...
	void cancel(){
		dispose();
	}
	
	
	//when save data ...
	void save(){
		try{
		    
			// When editing, starting from the stored properties keeps any keys that are not
			// rewritten below.
			Properties props = new Properties();
			
			if(path.length()>0){
				props = UtilityMethods.loadProperties(path);
			}		
			
			String titleSelected = titleText.getText();
			
			//catch errors ...
			
			if (titleSelected.equals("")){
				// A blank title stops the save with an error box and leaves the dialog open for
				// correction.
				JOptionPane.showMessageDialog (null,MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE );
				
				return;
			}
			
			// Guards against an empty combo, which happens when the variables folder holds no
			// matching file.
			if (arrayNamesCombo.getSelectedItem() == null || arrayNamesCombo.getSelectedItem().equals("")){
				JOptionPane.showMessageDialog (null,"please select array",
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE );
				
				return;
			}
			
			// A false result from the title check ends the save with the dialog still open.
			if(!TaskTree.checkValidTitle(titleSelected, path, true)){
				return;
			}	
			
			// A blank skipped-lines field is stored as "0".
			if (linesSkippedText.getText().equals(""))
				linesSkippedText.setText("0");
			
			
			//save correct parameters here ...

			props.setProperty("Task.TASK_TITLE", titleSelected);
			// The task comment is taken from the task tree for this path, not from any field in
			// this dialog.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.ARRAY_TO_FILENAMES"));
			// Index 0 holds the title again, alongside the Task.TASK_TITLE key.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], arrayNamesCombo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[2], variableNameText.getText());
			props.setProperty(Task.PARAMETERS[3], columnNumberText.getText());
			props.setProperty(Task.PARAMETERS[4], new String(separatorCharacterText.getText()));
			props.setProperty(Task.PARAMETERS[5], quoteCharacterText.getText());
			props.setProperty(Task.PARAMETERS[6], escapeCharacterText.getText());
			props.setProperty(Task.PARAMETERS[7], linesSkippedText.getText());
			props.setProperty(Task.PARAMETERS[8], new Boolean(ignoreLeadingWhitespaceCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[9], new Boolean(useStrickQuotesCheck.isSelected()).toString());
			
			// Passes the finished properties and the path to the task table.
			TaskPane.updateTaskTable(props, path);
			
			// When the parent is a sequence window, the new title is added to its script as a
			// step.
			if (parentFrame instanceof TaskSequence){ //if sequence window waiting ...
				TaskSequence vs = (TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			
			// The dialog closes only after a save that succeeded; if an exception occurs it stays
			// open and the error is logged.
			dispose();
		} catch (Exception e){
			Log.debug(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Swing reports both the deselected and the newly selected item, but setVariableName reads
		// the current selection each time, so the result is the same either way.
		setVariableName();
	}
	
	/**
	 * Strips the "ARRAY--" prefix and turns every "-" into ":"; for example "ARRAY--sales-q1"
	 * becomes "sales:q1". The items come from getArrayNamesList, so each one begins with that
	 * prefix.
	 */
	private void setVariableName() {
		Object selected = arrayNamesCombo.getSelectedItem();
		if (selected == null)
			return;
		String sel = selected.toString();

		//remove prefix:
		String variableName = sel.substring("ARRAY--".length());
		
		//replace - with :
		variableName=variableName.replace("-", ":");
		
		variableNameText.setText(variableName);		
	}
	
}
