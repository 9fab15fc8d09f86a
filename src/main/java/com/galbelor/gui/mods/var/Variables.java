/*
 * Presents a modeless dialog for creating or editing a Variables task. The user names the task,
 * picks or types a variable, enters a value, chooses a comparison and chooses a task to run. The
 * constructor builds the form, fills the variable list, copies stored settings in when path is
 * non-empty, then shows the dialog. Button clicks reach actionPerformed, which routes them by
 * button text to cancel, save or help. save validates the input, merges it into the task's
 * properties, passes them to TaskPane.updateTaskTable and, when the parent is a TaskSequence,
 * appends the step to its script.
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

/**
 * @Description : GUI Form for Variables Task.
 */

public class Variables extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	JButton				cancelButton, applyButton, helpButton;
	JLabel				titleLabel, taskLabel, variablesLabel, comparisonLabel, valueLabel;
	JTextField			titleText, valueText;
	JComboBox	    comparisonBox, taskCombo;
	/**
	 * Static (loadVariablesList fills it), so every open Variables dialog shares the last-created one;
	 * save() reads this dialog's own combo.
	 */
	static JComboBox	variablesCombo;
	/**
	 * Set from the static field straight after this constructor creates it, so this reference
	 * stays on this dialog's combo even after a later dialog reassigns variablesCombo.
	 */
	JComboBox	ownVariablesCombo;
	String		path;

	/**
	 * Display labels for the comparison combo: six come from Messages and four are literal
	 * operator symbols. save stores Messages.getKey of the chosen label, and loadData passes the
	 * stored value back through Messages.getString.
	 */
	public static Object[] comparisonItems = {
		Messages.getString("VariablesTask.OLDER_THAN"),
		Messages.getString("VariablesTask.NEWER_THAN"),
		Messages.getString("VariablesTask.EQUALS"),
		Messages.getString("VariablesTask.CONTAINS"),
		Messages.getString("VariablesTask.STARTS_WITH"),
		Messages.getString("VariablesTask.ENDS_WITH"),
		"=",
		"!=",
		">",
		"<"
	};
	
	JFrame parentFrame;   // Parent frame
	
	public Variables(JFrame f, String path) {
		
		// The false flag makes the dialog modeless, so the constructor returns once the dialog is
		// shown and the parent frame stays usable.
		super(f, Messages.getString("TaskTypes.VARIABLES"), false);
		parentFrame = f;    // Parent frame
		
		// pack() near the end replaces this size with the layout's preferred size.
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
		variablesCombo	= new JComboBox<String>();
		variablesCombo.setEditable(true); // var list should be editable
		ownVariablesCombo = variablesCombo;
		valueText		= new JTextField(30);
		valueText.addMouseListener(new CopyPasteClipboard(valueText));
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
		
		// Four equal-height rows, filled in the order the panels are added below.
		JPanel centerPanel = new JPanel(new GridLayout(4,1,5,5));
						
		centerPanel.add(variablePanel);
		centerPanel.add(variableValue);
		centerPanel.add(comparisonPanel);
		centerPanel.add(taskToRunPanel);
		
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		
		// add listeners to the buttons
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		// load the list of variables
		this.path = path;
		// Fills the static combo, which at this point is the one created above. loadData runs
		// afterwards so its selection is applied over the filled list. Because the combo is
		// editable, a stored name that is not in the list is still shown.
		loadVariablesList();
		loadData();
		
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	}
	
	/**
	 * @Description Load existing data from task.
	 */
	public void loadData() {
		
		// For a new task every field keeps its default. For an existing task the title field is
		// disabled, so only the other settings can change here.
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			titleText.setEnabled(false);
			variablesCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[1]));
			valueText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			// The task file holds a message key, which is turned back into the label text the
			// combo contains.
			comparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[3])));
			String task = ReadData.getPar(path, Task.PARAMETERS[4]);
			// "All.none" is stored as the raw key and swapped for its localized label so it
			// matches the combo entry; save does the reverse.
			if (task.equals("All.none")) {
				task = Messages.getString("All.none");
			}
			taskCombo.setSelectedItem(task);
		}
	}
	
	public void finalize() throws Throwable{
		dispose();
	}
	
	public void actionPerformed(ActionEvent ae) {
		try {
			// A JButton's action command defaults to its text, so comparing it with the same
			// MessagesGui strings used as button labels identifies the button pressed.
			String cmd = ae.getActionCommand();
			
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			}
			else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			}
			else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.VARIABLES");
			}
		} 
		catch(Exception e) {
			// Any exception is only logged, and the dialog stays open.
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
			// An existing task starts from its stored properties, so keys this form does not set
			// are kept; a new task starts from an empty set.
			if (path.length() > 0)  {
				props = UtilityMethods.loadProperties(path);
			}

			// Each failed check shows a message and returns without disposing, which leaves the
			// dialog open for correction.
			String titleSelected = titleText.getText();

			// do some error checking to ensure user is entering some values
			if (titleSelected.equals("")) {
				javax.swing.JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), javax.swing.JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			if (ownVariablesCombo.getSelectedItem().toString().equals("")) { 
				 JOptionPane.showMessageDialog(null, MessagesGui.getString("Variables.enterVarErrMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		     	
			// Runs only after both empty-field checks pass; a false result stops the save.
			if(!TaskTree.checkValidTitle(titleSelected, path, true)) {
				return;
			}
						
			// The title is written under Task.TASK_TITLE and again as PARAMETERS[0].
			props.setProperty("Task.TASK_TITLE",     titleSelected);
			props.setProperty("Task.COMMENT",        TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE",      new String("TaskTypes.VARIABLES"));
			props.setProperty(Task.PARAMETERS[0],    titleText.getText());
			props.setProperty(Task.PARAMETERS[1],    ownVariablesCombo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[2],    new String(valueText.getText()));
			// The message key is saved rather than the visible label, matching what loadData
			// passes through Messages.getString.
			props.setProperty(Task.PARAMETERS[3],    Messages.getKey(comparisonBox.getSelectedItem().toString()));
			String task = taskCombo.getSelectedItem().toString();
			if (task.equals(Messages.getString("All.none"))) {
				task = "All.none";
			}
			props.setProperty(Task.PARAMETERS[4],    task);
			TaskPane.updateTaskTable(props, path);
			
			// If parent frame is task sequence, add the task to the task script
			if (parentFrame instanceof TaskSequence) {  
				TaskSequence vs = (TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			
			// Reached only after the table update succeeds; an exception above skips it, so the
			// dialog remains open.
			dispose();
		} 
		catch(Exception e) {
			Log.debug(e);
		}
	}

	/**
	* @Description load variables list box
	*/
	public static void loadVariablesList() {
		
		try {
			
			// Each entry's toString text is cut to its first 75 characters, so a 90-character
			// entry shows characters 0 to 74, and that shortened text is what save stores. Items
			// are appended to whichever combo variablesCombo refers to at that moment. On an
			// exception, the entries added so far stay.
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
