/*
 * Builds a non-modal Swing dialog that edits a two-condition logic task. Each condition pairs a
 * variable, a comparison and a value, and three task combos pick what runs when both, either or
 * neither condition holds. The constructor lays out the controls, fills the variable combos
 * through the static loadVariablesList via the shared current reference, calls loadData to copy
 * stored parameters when path is non-empty, and then shows itself. save checks the title and first
 * variable, then writes Task.PARAMETERS slots 0 to 9 into a Properties object for
 * TaskPane.updateTaskTable. It also appends the title as a step when the owner frame is a
 * TaskSequence.
 */
package com.galbelor.gui.mods.logic;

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

/**
 * The dialog is its own listener for its buttons, and actionPerformed tells them apart by their
 * label text.
 */
public class LogicIfAndOr extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	private JButton cancelButton, applyButton, helpButton;
	private JLabel titleLabel, andTaskToRunLabel, orTaskToRunLabel, neitherTaskToRunLabel, variables1Label, comparison1Label, value1Label, variables2Label, comparison2Label, value2Label;
	private JTextField titleText, value1Text, value2Text;
	private JComboBox comparison1Box, comparison2Box;
	/**
	 * These combos belong to each dialog; loadVariablesList, a static method, fills the variable
	 * combos of the most recently opened dialog.
	 */
	private JComboBox andTaskToRunCombo, orTaskToRunCombo, neitherTaskToRunCombo, variables1Combo, variables2Combo;
	/**
	 * Shared by every instance and reassigned in each constructor, so after a second dialog opens,
	 * any later loadVariablesList call fills that newer dialog's combos.
	 */
	private static LogicIfAndOr current;
	/**
	 * Empty means a new task: loadData then keeps the defaults and save starts from empty
	 * properties. Otherwise it names the stored task file, which is read on load and save and also
	 * passed to the TaskTree checks. It must not be null, since both methods call path.length().
	 */
	String path; 
	 
	//Comparison choices translated into the default locale
	public static Object comparisonItems[]={Messages.getString("VariablesTask.OLDER_THAN"),Messages.getString("VariablesTask.NEWER_THAN"),Messages.getString("VariablesTask.EQUALS"),Messages.getString("VariablesTask.CONTAINS"),Messages.getString("VariablesTask.STARTS_WITH"),Messages.getString("VariablesTask.ENDS_WITH"),"=","!=",">","<"};
	
	/**
	 * Kept only so save can tell whether the owner is a TaskSequence and add the new step to it.
	 */
	JFrame parentFrame;
	
	public LogicIfAndOr(JFrame f,String path) {
		
		// The false argument makes the dialog non-modal, so the constructor returns once the
		// dialog is shown, without waiting for the user.
		super(f,Messages.getString("TaskTypes.LOGIC_IF_AND_OR"),false);
		
		parentFrame=f;
		
		//Set layout,size and labels
		setBounds(new Rectangle(0, 0, 350, 250));
		this.getContentPane().setLayout(new BorderLayout(5,5));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),JLabel.RIGHT);
		variables1Label = new JLabel(MessagesGui.getString("Variables.variablesLabel"),JLabel.RIGHT);
		comparison1Label = new JLabel(MessagesGui.getString("Variables.comparisonLabel"),JLabel.RIGHT);
		value1Label = new JLabel(MessagesGui.getString("Variables.valueLabel"),JLabel.LEFT);
		variables2Label = new JLabel(MessagesGui.getString("Variables.variablesLabel"),JLabel.RIGHT);
		comparison2Label = new JLabel(MessagesGui.getString("Variables.comparisonLabel"),JLabel.RIGHT);
		value2Label = new JLabel(MessagesGui.getString("Variables.valueLabel"),JLabel.LEFT);
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		andTaskToRunLabel = new JLabel("If BOTH conditions are satisfied, Run Task: ",JLabel.RIGHT);
		orTaskToRunLabel = new JLabel("If EITHER condition is satisfied, Run Task: ",JLabel.RIGHT);
		neitherTaskToRunLabel = new JLabel("If NEITHER condition is satisfied, Run Task: ",JLabel.RIGHT);
		variables1Combo = new JComboBox();
		// Editable so the user can type a variable name that is not in the loaded list;
		// getSelectedItem then returns the typed text.
		variables1Combo.setEditable(true);
		variables2Combo = new JComboBox();
		variables2Combo.setEditable(true);
		value1Text = new JTextField(20);
		value1Text.addMouseListener(new CopyPasteClipboard(value1Text));
		value2Text = new JTextField(20);
		value2Text.addMouseListener(new CopyPasteClipboard(value2Text));
		comparison1Box = new JComboBox(comparisonItems);
		comparison2Box = new JComboBox(comparisonItems);
		andTaskToRunCombo = GuiUtils.createTaskListComboBox();
		orTaskToRunCombo = GuiUtils.createTaskListComboBox();
		neitherTaskToRunCombo = GuiUtils.createTaskListComboBox();
		// Must come before loadVariablesList, which reaches the combos only through current.
		current=this;
		loadVariablesList();
		
		//Top Panel
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		
		//Top Title Panel
		int strut=5;
		// Finds the widest preferred width among the labels that share the left column. Each row's
		// strut below is then set to 5 minus its own label width plus this maximum, so every
		// control starts at the same x. For example, with a 60-pixel label and a 250-pixel maximum
		// the strut is 195, and label plus strut is 255 on every row. The title row uses a plain
		// strut of 5 and so is not aligned this way.
		int biggestLabelSize=Math.max(variables1Label.getPreferredSize().width,titleLabel.getPreferredSize().width);
		biggestLabelSize=Math.max(comparison1Label.getPreferredSize().width,biggestLabelSize);
		biggestLabelSize=Math.max(value1Label.getPreferredSize().width,biggestLabelSize);
		biggestLabelSize=Math.max(orTaskToRunLabel.getPreferredSize().width,biggestLabelSize);
		biggestLabelSize=Math.max(andTaskToRunLabel.getPreferredSize().width,biggestLabelSize);
		biggestLabelSize=Math.max(neitherTaskToRunLabel.getPreferredSize().width,biggestLabelSize);
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		p2.add(Box.createHorizontalStrut(strut));
		p2.add(titleText);
		
		//Top Panel containing top title and button panels 
		JPanel p3 = new JPanel(new GridLayout(2,1,5,5));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);
		
		//Define Panel for Variables 
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(variables1Label);
		p4.add(Box.createHorizontalStrut(strut-variables1Label.getPreferredSize().width+biggestLabelSize));
		p4.add(variables1Combo);
		
		//Define Panel for Value
		JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6b.add(value1Label);
		p6b.add(Box.createHorizontalStrut(strut-value1Label.getPreferredSize().width+biggestLabelSize));
		p6b.add(value1Text);
		p6b.add(GuiUtils.getVariableLabel());
		
		//Define Panel for Comparison
		JPanel p6c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6c.add(comparison1Label);
		p6c.add(Box.createHorizontalStrut(strut-comparison1Label.getPreferredSize().width+biggestLabelSize));
		p6c.add(comparison1Box);
		
		//Define Panel for Variables
		JPanel p41 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p41.add(variables2Label);
		p41.add(Box.createHorizontalStrut(strut-variables2Label.getPreferredSize().width+biggestLabelSize));
		p41.add(variables2Combo);
		
		//Define Panel for Value
		JPanel p61b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p61b.add(value2Label);
		p61b.add(Box.createHorizontalStrut(strut-value2Label.getPreferredSize().width+biggestLabelSize));
		p61b.add(value2Text);
		p61b.add(GuiUtils.getVariableLabel());
		
		//Define Panel for Comparison
		JPanel p61c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p61c.add(comparison2Label);
		p61c.add(Box.createHorizontalStrut(strut-comparison2Label.getPreferredSize().width+biggestLabelSize));
		p61c.add(comparison2Box);
		
		//Define Panel for "AND Task To Run" section
		JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5b.add(andTaskToRunLabel);
		p5b.add(Box.createHorizontalStrut(strut-andTaskToRunLabel.getPreferredSize().width+biggestLabelSize));
		p5b.add(andTaskToRunCombo);
		p5b.add(HelpFile.addComponentHelp("tasktorun"));
		
		//Define Panel for "OR Task To Run" section
		JPanel p51b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p51b.add(orTaskToRunLabel);
		p51b.add(Box.createHorizontalStrut(strut-orTaskToRunLabel.getPreferredSize().width+biggestLabelSize));
		p51b.add(orTaskToRunCombo);
		p51b.add(HelpFile.addComponentHelp("tasktorun"));
		
		//Define Panel for "NEITHER Task To Run" section
		JPanel p52b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p52b.add(neitherTaskToRunLabel);
		p52b.add(Box.createHorizontalStrut(strut-neitherTaskToRunLabel.getPreferredSize().width+biggestLabelSize));
		p52b.add(neitherTaskToRunCombo);
		p52b.add(HelpFile.addComponentHelp("tasktorun"));
		
		//Main Panel containing the conditions and tasks to run
		JPanel p7 = new JPanel(new GridLayout(12,1,5,5));
		p7.add(new JLabel("_________________CONDITION 1____________________"));
		p7.add(p4);
		p7.add(p6c);
		p7.add(p6b);
		p7.add(new JLabel("_________________CONDITION 2____________________"));
		p7.add(p41);
		p7.add(p61c);
		p7.add(p61b);
		p7.add(new JLabel("_________________TASKS TO RUN____________________"));
		p7.add(p5b);
		p7.add(p51b);
		p7.add(p52b);
		getContentPane().add(p7, BorderLayout.CENTER);
	
		//Listeners
		helpButton.addActionListener(this);	
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		//set to first item
		andTaskToRunCombo.setSelectedIndex(0);
		orTaskToRunCombo.setSelectedIndex(0);
		neitherTaskToRunCombo.setSelectedIndex(0);
		
		// Set before loadData, which decides from path whether there is anything to load.
		this.path=path;
		loadData();
		// pack replaces the earlier setBounds size with one fitted to the filled-in content, and
		// only then is the dialog centered and shown.
		this.pack();
		GuiUtils.centerMe(this);
		this.setVisible(true);
		new HelpFile(this);
	}
	
	public void loadData()
	{
		if(path.length()>0) {
			
			titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
			// When an existing task is edited its title cannot be changed here, though save still
			// sends it through TaskTree.checkValidTitle.
			titleText.setEnabled(false);
			variables1Combo.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[1]));
			value1Text.setText(ReadData.getPar(path,Task.PARAMETERS[2]));
			// The stored value is a message key that Messages.getString turns back into display
			// text. Because the comparison combo is not editable, text that matches no entry
			// leaves the current selection unchanged.
			comparison1Box.setSelectedItem(Messages.getString(ReadData.getPar(path,Task.PARAMETERS[3])));
			variables2Combo.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[4]));
			value2Text.setText(ReadData.getPar(path,Task.PARAMETERS[5]));
			comparison2Box.setSelectedItem(Messages.getString(ReadData.getPar(path,Task.PARAMETERS[6])));
			String task=ReadData.getPar(path,Task.PARAMETERS[7]);
			// Tasks saved with no choice hold the literal key All.none, which is translated here
			// so it matches the localized entry in the task combo.
			if (task.equals("All.none")) task=Messages.getString("All.none");
			andTaskToRunCombo.setSelectedItem(task);
			task=ReadData.getPar(path,Task.PARAMETERS[8]);
			if (task.equals("All.none")) task=Messages.getString("All.none");
			orTaskToRunCombo.setSelectedItem(task);
			task=ReadData.getPar(path,Task.PARAMETERS[9]);
			if (task.equals("All.none")) task=Messages.getString("All.none");
			neitherTaskToRunCombo.setSelectedItem(task);
			task=ReadData.getPar(path,Task.PARAMETERS[10]);
			if (task.equals("All.none")) task=Messages.getString("All.none");
			task=ReadData.getPar(path,Task.PARAMETERS[11]);
			if (task.equals("All.none")) task=Messages.getString("All.none");
		}
	}
	 
	public void finalize() throws Throwable {
		dispose();
	}
	
	/**
	 * Commands are matched against the localized button labels, since a JButton's action command
	 * defaults to its text. Any exception is only logged, and the user sees nothing.
	 */
	public void actionPerformed(ActionEvent ae) {
		
		try {
			
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.LOGIC_IF_AND_OR");
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	public void cancel() {
		dispose();
	}
	
	public void save() {
		try {
			Properties props = new Properties();
			// For an existing task the stored properties are loaded first, so keys this dialog
			// does not set are kept when the table is updated.
			if(path.length()>0) props = UtilityMethods.loadProperties(path);
			String titleSelected = titleText.getText();
			// An empty title shows a message and returns, leaving the dialog open and nothing
			// written.
			if(titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Only the first variable is required; the second may be left empty, and a null second
			// selection is stored as an empty string.
			if(variables1Combo.getSelectedItem().toString().equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Variables.enterVarErrMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// If TaskTree.checkValidTitle rejects the title, save returns with the dialog open and
			// nothing written.
			if(!TaskTree.checkValidTitle(titleSelected,path,true)) return;
			props.setProperty("Task.TASK_TITLE",titleSelected);
			// Carries over the comment kept for this path by TaskTree, so editing the task here
			// does not drop it.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE",new String("TaskTypes.LOGIC_IF_AND_OR"));
			// Slot 0 holds the title a second time, next to Task.TASK_TITLE.
			props.setProperty(Task.PARAMETERS[0],titleText.getText());
			props.setProperty(Task.PARAMETERS[1], variables1Combo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[2], new String(value1Text.getText()));
			// The displayed comparison text is turned back into its key with Messages.getKey, the
			// reverse of the getString call in loadData.
			props.setProperty(Task.PARAMETERS[3], Messages.getKey(comparison1Box.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[4], variables2Combo.getSelectedItem()==null ? "" : variables2Combo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[5], new String(value2Text.getText()));
			props.setProperty(Task.PARAMETERS[6], Messages.getKey(comparison2Box.getSelectedItem().toString()));
			String task=andTaskToRunCombo.getSelectedItem().toString();
			// The localized none entry is stored as the literal All.none, which is the form
			// loadData checks for.
			if(task.equals(Messages.getString("All.none"))) task="All.none";
			props.setProperty(Task.PARAMETERS[7],task);
			task=orTaskToRunCombo.getSelectedItem().toString();
			if(task.equals(Messages.getString("All.none"))) task="All.none";
			props.setProperty(Task.PARAMETERS[8],task);
			task=neitherTaskToRunCombo.getSelectedItem().toString();
			if(task.equals(Messages.getString("All.none"))) task="All.none";
			props.setProperty(Task.PARAMETERS[9],task);
			// Hands the finished properties and the path to the task table, which receives every
			// change this dialog makes.
			TaskPane.updateTaskTable(props,path);
			// When opened from a task sequence window, the saved task's title is also added there
			// as a new step.
			if(parentFrame instanceof TaskSequence) {
				TaskSequence vs=(TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			// Reached only after the table update succeeds. An exception at any earlier step goes
			// to the catch, which logs it and leaves the dialog open.
			dispose();
			
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * Fills both variable combos from the shared list and truncates each entry to its first 75
	 * characters. It writes to the current dialog's combos, so it must run only after the
	 * constructor has created them.
	 */
	public static void loadVariablesList() {
		try {
			// Each entry is turned into text with toString and appended to both combos without
			// clearing them, so each call adds the whole list again.
			ArrayList<?> list=VariableUtilities.loadVariablesList();
			String item="";
			for (int i=0;i<list.size();i++) { 
				item=list.get(i).toString();
				// Entries longer than 75 characters are cut, so a 90-character entry shows only
				// its first 75 and that shortened text is what save would store.
				if (item.length()>75) item = item.substring(0, 75);
				current.variables1Combo.addItem(item);
				current.variables2Combo.addItem(item);
			}
		}catch(Exception e) { Log.debug(e); }
	}
}
