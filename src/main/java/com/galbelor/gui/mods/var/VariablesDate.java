/*
 * Presents a modeless dialog for creating or editing a date-variable task. Besides title,
 * variable, value, comparison and task to run, it collects a format for reading the variable and a
 * format for output. The constructor lays out six labeled rows, fills the variable combo, copies
 * stored values in when path is non-empty, then shows itself. actionPerformed routes the buttons
 * to cancel, save or help. save checks the input, writes PARAMETERS[0] through PARAMETERS[6] plus
 * title, comment and type into the task's properties, passes them to TaskPane.updateTaskTable and,
 * under a TaskSequence, adds the step to its script.
 */
package com.galbelor.gui.mods.var;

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

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class VariablesDate  extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	JButton				cancelButton, applyButton, helpButton;
	JLabel				titleLabel, taskLabel, variablesLabel, comparisonLabel, valueLabel, variableFormatLabel, outputFormatLabel;
	JTextField			titleText, valueText, variableFormatText, outputFormatText;
	/**
	 * variablesCombo is an instance field here, so each dialog fills and reads its own list.
	 */
	JComboBox	    comparisonBox, taskCombo, variablesCombo;
	String		path;

	/**
	 * Three localized labels. save stores each label's key through Messages.getKey, and loadData
	 * maps a stored key back with Messages.getString.
	 */
	public static Object[] comparisonItems = {
		Messages.getString("VariablesTask.OLDER_THAN"),
		Messages.getString("VariablesTask.NEWER_THAN"),
		Messages.getString("VariablesTask.BETWEEN")
	};
	
	JFrame parentFrame;   // Parent frame
	
	public VariablesDate(JFrame f, String path) {
		
		// Modeless and titled from TaskTypes.VARIABLES_DATE; the constructor returns as soon as
		// the dialog is shown.
		super(f, Messages.getString("TaskTypes.VARIABLES_DATE"), false);
		parentFrame = f;    // Parent frame
		
		// pack() later replaces this size with the preferred size of the finished layout.
		setBounds(new Rectangle(0,0,350,250));
		getContentPane().setLayout(new BorderLayout(5,5));
	
		// create the GUI
		helpButton 		= new JButton(MessagesGui.getString("All.help"));
		cancelButton 	= new JButton(MessagesGui.getString("All.cancel"));
		applyButton 	= new JButton(MessagesGui.getString("All.save"));
		titleLabel		= new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		variablesLabel	= new JLabel(MessagesGui.getString("Variables.variablesLabel"), SwingConstants.RIGHT);
		comparisonLabel	= new JLabel(MessagesGui.getString("Variables.comparisonLabel"), SwingConstants.LEFT);
		valueLabel		= new JLabel(MessagesGui.getString("Variables.valueLabel"), SwingConstants.LEFT);
		titleText		= new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		taskLabel		= new JLabel(MessagesGui.getString("Variables.taskLabel"), SwingConstants.RIGHT);
		variablesCombo	= new JComboBox<Object>();
		variablesCombo.setEditable(true); // var list should be editable
		valueText		= new JTextField(30);
		valueText.addMouseListener(new CopyPasteClipboard(valueText));
		// These two labels use literal text rather than a Messages lookup; their widths still take
		// part in the alignment below.
		variableFormatLabel	= new JLabel("Variable Format");
		variableFormatText = new JTextField(30);
		variableFormatText.addMouseListener(new CopyPasteClipboard(variableFormatText));
		outputFormatLabel = new JLabel("Output Format");
		outputFormatText = new JTextField(30);
		outputFormatText.addMouseListener(new CopyPasteClipboard(outputFormatText));
		comparisonBox	= new JComboBox<Object>(comparisonItems);
		taskCombo		= GuiUtils.createTaskListComboBox();

	    // add everything to the main panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add((new FeedBack(this.getClass().getName())).getButton());
		
		int strut = 5;
		
		// This sets the title of the prameters to be all the same size
		// so the text boxes all start at the same width
		int biggestLabelSize = Math.max(variablesLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(comparisonLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(valueLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(taskLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(variableFormatLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(outputFormatLabel.getPreferredSize().width, biggestLabelSize);
		
		// build the top panel
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
		titlePanel.add(titleLabel); 
		titlePanel.add(Box.createHorizontalStrut(strut-titleLabel.getPreferredSize().width+biggestLabelSize)); 
		titlePanel.add(titleText); 
		
		JPanel topPanel = new JPanel(new GridLayout(2,1,5,5));
		topPanel.add(buttonPanel);
		topPanel.add(titlePanel);
		
		getContentPane().add(topPanel, BorderLayout.NORTH);
				
		// the panel to select a variable
		JPanel variablePanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
		variablePanel.add(variablesLabel); 
		variablePanel.add(Box.createHorizontalStrut(strut-variablesLabel.getPreferredSize().width+biggestLabelSize)); 
		variablePanel.add(variablesCombo); 

		// the panel to select a variable format
		JPanel variableFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
		variableFormatPanel.add(variableFormatLabel); 
		variableFormatPanel.add(Box.createHorizontalStrut(strut-variableFormatLabel.getPreferredSize().width+biggestLabelSize)); 
		variableFormatPanel.add(variableFormatText); 
		
		// the panel to select a value
		JPanel variableValue = new JPanel(new FlowLayout(FlowLayout.LEFT));
		variableValue.add(valueLabel); 
		variableValue.add(Box.createHorizontalStrut(strut-valueLabel.getPreferredSize().width+biggestLabelSize)); 
		variableValue.add(valueText); 
		variableValue.add(GuiUtils.getVariableLabel());
		
		// the panel to select a comparison operator
		JPanel comparisonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
		comparisonPanel.add(comparisonLabel); 
		comparisonPanel.add(Box.createHorizontalStrut(strut-comparisonLabel.getPreferredSize().width+biggestLabelSize)); 
		comparisonPanel.add(comparisonBox); 
		
		// the panel where there is task to run if the comparison is true
		JPanel taskToRunPanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
		taskToRunPanel.add(taskLabel); 
		taskToRunPanel.add(Box.createHorizontalStrut(strut-taskLabel.getPreferredSize().width+biggestLabelSize)); 
		taskToRunPanel.add(taskCombo);
		taskToRunPanel.add(HelpFile.addComponentHelp("tasktorun"));
		
		// the panel to enter output format
		JPanel outputFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
		outputFormatPanel.add(outputFormatLabel); 
		outputFormatPanel.add(Box.createHorizontalStrut(strut-outputFormatLabel.getPreferredSize().width+biggestLabelSize)); 
		outputFormatPanel.add(outputFormatText); 	
		
		// Six equal-height rows, shown top to bottom as added: variable, variable format, value,
		// comparison, task to run, output format.
		JPanel centerPanel = new JPanel(new GridLayout(6,1,5,5));
						
		centerPanel.add(variablePanel);
		centerPanel.add(variableFormatPanel);
		centerPanel.add(variableValue);
		centerPanel.add(comparisonPanel);
		centerPanel.add(taskToRunPanel);
		centerPanel.add(outputFormatPanel);
		
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		
		// add listeners to the buttons
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		// load the list of variables
		this.path = path;
		// The list is filled first so loadData's selection lands on a populated combo. Being
		// editable, the combo still shows a stored name that is not in the list.
		loadVariablesList();
		loadData();
		
		pack();
		GuiUtils.centerMe(this);
		// As the dialog is modeless, setVisible returns at once and the HelpFile below is built
		// while the dialog is on screen.
		setVisible(true);
		new HelpFile(this);
	}
	
	/**
	 * @Description Load existing data from task.
	 */
	public void loadData() {
		
		// A new task keeps every field at its default. An existing task disables the title, so its
		// title cannot be edited from this form.
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			titleText.setEnabled(false);
			variablesCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[1]));
			valueText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			// The comparison is stored as a message key and is translated to the label text held
			// by the combo.
			comparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[3])));
			String task = ReadData.getPar(path, Task.PARAMETERS[4]);
			// The raw key "All.none" becomes its localized label to match the combo; save turns it
			// back into the key.
			if (task.equals("All.none")) {
				task = Messages.getString("All.none");
			}
			taskCombo.setSelectedItem(task);
			// The two format fields read PARAMETERS[5] and PARAMETERS[6], the same indices save
			// writes.
			variableFormatText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
			outputFormatText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
		}
	}
	
	public void finalize() throws Throwable{
		dispose();
	}
	
	public void actionPerformed(ActionEvent ae) {
		try {
			// A button's action command is its label text by default, so it is matched against the
			// same MessagesGui strings used to create the buttons.
			String cmd = ae.getActionCommand();
			
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			}
			else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			}
			else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.VARIABLES_DATE");
			}
		} 
		catch(Exception e) {
			// The exception is logged and the dialog is left open.
			Log.debug(e);
		}
	}
	
	/**
	* @Description Shut down window.
	*/
	public void cancel() {
		dispose();
	}
	
	/**
	*** Save parameters.
	***/
	public void save() {  
		try {	    
			
			// copy existing properties
			Properties props = new Properties();
			// Loading the existing properties keeps any keys this form does not touch; a new task
			// begins with an empty set.
			if (path.length() > 0)  {
				props = UtilityMethods.loadProperties(path);
			}
			
			// The title is checked first, then the variable. Any failure shows a message and
			// returns before anything is written.
			String titleSelected = titleText.getText();
			
			// do some error checking to ensure user is entering some values
			if (titleSelected.equals("")) {
				javax.swing.JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), javax.swing.JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			if (variablesCombo.getSelectedItem().toString().equals("")) {  
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Variables.enterVarErrMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			// Reached only when both fields are non-empty; a false result cancels the save.
			if(!TaskTree.checkValidTitle(titleSelected, path, true)) {
				return;
			}
						
			props.setProperty("Task.TASK_TITLE",     titleSelected);
			props.setProperty("Task.COMMENT",        TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE",      new String("TaskTypes.VARIABLES_DATE"));
			props.setProperty(Task.PARAMETERS[0],    titleText.getText());
			props.setProperty(Task.PARAMETERS[1],    variablesCombo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[2],    new String(valueText.getText()));
			// The key of the selected label is stored, so loadData can rebuild the label with
			// Messages.getString.
			props.setProperty(Task.PARAMETERS[3],    Messages.getKey(comparisonBox.getSelectedItem().toString()));
			String task = taskCombo.getSelectedItem().toString();
			if (task.equals(Messages.getString("All.none"))) {
				task = "All.none";
			}
			props.setProperty(Task.PARAMETERS[4],    task);
			// Both format strings are saved exactly as typed, empty ones included, since no check
			// is made on them.
			props.setProperty(Task.PARAMETERS[5],    new String(variableFormatText.getText()));
			props.setProperty(Task.PARAMETERS[6],    new String(outputFormatText.getText()));
			TaskPane.updateTaskTable(props, path);
			
			// If parent frame is task sequence, add the task to the task script
			if (parentFrame instanceof TaskSequence) {  
				TaskSequence vs = (TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			
			// Only a save that gets this far closes the dialog; validation returns and logged
			// exceptions leave it open.
			dispose();
		} 
		catch(Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	* @Description load variables list box
	*/
	public void loadVariablesList() {
		
		try {
			// Each variable's toString text longer than 75 characters is cut to its first 75, so
			// an 80-character entry loses its last 5. The cut text is what save stores if chosen.
			// Entries are appended to this dialog's own combo, and an exception keeps whatever was
			// added before it.
			ArrayList<?> list = VariableUtilities.loadVariablesList(); // load list of variables
			
			// load values from a list
			String item = "";
			for (int i=0; i<list.size(); i++) {
				item = list.get(i).toString();
				if (item.length() > 75) { // don't display really long variable descriptions
					item = item.substring(0,75);
				}
				variablesCombo.addItem(item);
			}
		}
		catch(Exception e) {
			Log.debug(e);
		}
	}
	
}
