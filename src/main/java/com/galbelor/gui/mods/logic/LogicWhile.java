/*
 * Builds and runs a modeless Swing dialog that edits a while-loop logic task and writes it to a
 * properties store. The task has a loop condition (variable, comparison, value), up to three tasks
 * to run, a loop delay and a maximum loop count, plus "continue" and "break" conditions that each
 * pick a location 1 to 3. The constructor creates the components and points the static current at
 * itself so the static loadVariablesList can fill this dialog's variable combos. It then lays out
 * a While, Continue and Break tab, calls loadData when path names an existing task, and shows the
 * window. The Save button runs save, which validates the input, stores parameter slots 0 to 16,
 * and closes the dialog.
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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Acts as its own ActionListener for the Save, Cancel and Help buttons and tells them apart by
 * action command text.
 */
public class LogicWhile extends JDialog implements ActionListener{
	private static final long serialVersionUID=1L;
	private JButton cancelButton;
	private JButton applyButton;
	private JButton helpButton;
	
	private JLabel titleLabel;
	private JLabel runTask1Label;
	private JLabel runTask2Label;
	private JLabel runTask3Label;
	
	private JLabel whileVariablesLabel;
	private JLabel whileComparisonLabel;
	private JLabel whileValueLabel;
	private JLabel whileLoopDelayLabel;
	private JLabel whileMaxLoopsLabel;
	
	private JLabel continueVariablesLabel;
	private JLabel continueComparisonLabel;
	private JLabel continueValueLabel;
	
	private JLabel breakVariablesLabel;
	private JLabel breakComparisonLabel;
	private JLabel breakValueLabel;
	
	/**
	 * These two labels are static, so each new dialog replaces them with its own instances during
	 * construction.
	 */
	private static JLabel continueLocationLabel;
	private static JLabel breakLocationLabel;
	
	
	private JTextField titleText;
	
	private JTextField whileValueText;
	private JTextField continueValueText;
	private JTextField breakValueText;
	
	private JComboBox whileComparisonBox;
	private JComboBox continueComparisonBox;
	private JComboBox breakComparisonBox;
	
	private JTextField whileLoopDelayText;
	private JTextField whileMaxLoopsText;
	
	/**
	 * The location labels are static. These combos belong to each dialog; loadVariablesList fills
	 * the variable combos of the most recently opened dialog.
	 */
	private JComboBox runTask1Combo;
	private JComboBox runTask2Combo;
	private JComboBox runTask3Combo;
	
	private JComboBox whileVariablesCombo;
	private JComboBox continueVariablesCombo;
	private JComboBox breakVariablesCombo;
	
	private JComboBox continueLocationCombo;
	private JComboBox breakLocationCombo;
	
	/**
	 * Set in the constructor before loadVariablesList runs. That method reads the variable combos
	 * through this reference, not through an instance.
	 */
	private static LogicWhile current;
	
	/**
	 * An empty string means a new task. Otherwise loadData and save use it to read the stored
	 * parameters and to load the existing properties.
	 */
	String path;
	/**
	 * Shared by all three comparison boxes. The first six entries are localized text and the last
	 * four are symbols. save stores Messages.getKey of the selected text, and loadData maps the
	 * stored value back through Messages.getString to reselect it.
	 */
	public static Object[] comparisonItems={Messages.getString("VariablesTask.OLDER_THAN"),
											Messages.getString("VariablesTask.NEWER_THAN"),
											Messages.getString("VariablesTask.EQUALS"),
											Messages.getString("VariablesTask.CONTAINS"),
											Messages.getString("VariablesTask.STARTS_WITH"),
											Messages.getString("VariablesTask.ENDS_WITH"),
											"=",
											"!=",
											">",
											"<"};
	
	/**
	 * Kept so save can tell whether the dialog was opened from a TaskSequence window and, if so,
	 * append the saved task there as a step.
	 */
	JFrame parentFrame;

	public LogicWhile(JFrame f, String path){
		super(f, Messages.getString("TaskTypes.LOGIC_WHILE"), false);  // make modeless
		parentFrame=f;
		
		// pack() later resizes the window to its preferred size, and GuiUtils.centerMe positions
		// it, so these numbers only apply until then.
		setBounds(new Rectangle(0,0,350,250));
		getContentPane().setLayout(new BorderLayout(5,5));
		
		// CREATE ALL THE COMPONENTS
		helpButton=new JButton(MessagesGui.getString("All.help"));
		cancelButton=new JButton(MessagesGui.getString("All.cancel"));
		applyButton=new JButton(MessagesGui.getString("All.save"));
		
		titleLabel=new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		
		whileVariablesLabel=new JLabel(MessagesGui.getString("Variables.variablesLabel"), SwingConstants.RIGHT);
		whileComparisonLabel=new JLabel(MessagesGui.getString("Variables.comparisonLabel"), SwingConstants.RIGHT);
		whileValueLabel=new JLabel(MessagesGui.getString("Variables.valueLabel"), SwingConstants.LEFT);
		
		continueVariablesLabel=new JLabel(MessagesGui.getString("Variables.variablesLabel"), SwingConstants.RIGHT);
		continueComparisonLabel=new JLabel(MessagesGui.getString("Variables.comparisonLabel"), SwingConstants.RIGHT);
		continueValueLabel=new JLabel(MessagesGui.getString("Variables.valueLabel"), SwingConstants.LEFT);
		
		breakVariablesLabel=new JLabel(MessagesGui.getString("Variables.variablesLabel"), SwingConstants.RIGHT);
		breakComparisonLabel=new JLabel(MessagesGui.getString("Variables.comparisonLabel"), SwingConstants.RIGHT);
		breakValueLabel=new JLabel(MessagesGui.getString("Variables.valueLabel"), SwingConstants.LEFT);
		
		whileLoopDelayLabel=new JLabel("Loop delay (s)", SwingConstants.LEFT);
		whileMaxLoopsLabel=new JLabel("Maximum loops", SwingConstants.LEFT);
		
		continueLocationLabel=new JLabel("Continue before Task: ", SwingConstants.LEFT);
		breakLocationLabel=new JLabel("Break after Task:",SwingConstants.LEFT);
		
		titleText=new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		
		runTask1Label=new JLabel("Run Task1: ", SwingConstants.RIGHT);
		runTask2Label=new JLabel("Run Task2: ", SwingConstants.RIGHT);
		runTask3Label=new JLabel("Run Task3: ", SwingConstants.RIGHT);
		
		// The variable combos are editable, so a user can type a variable name that
		// loadVariablesList did not supply; save reads the selected item's text either way.
		whileVariablesCombo=new JComboBox();
		whileVariablesCombo.setEditable(true);
		continueVariablesCombo=new JComboBox();
		continueVariablesCombo.setEditable(true);
		breakVariablesCombo=new JComboBox();
		breakVariablesCombo.setEditable(true);
		
		whileValueText=new JTextField(20);
		whileValueText.addMouseListener(new CopyPasteClipboard(whileValueText));
		continueValueText=new JTextField(20);
		continueValueText.addMouseListener(new CopyPasteClipboard(continueValueText));
		breakValueText=new JTextField(20);
		breakValueText.addMouseListener(new CopyPasteClipboard(breakValueText));
		whileLoopDelayText=new JTextField(10);
		whileMaxLoopsText=new JTextField(10);
		
		// The comparison boxes are not editable, so loadData can only select a stored comparison
		// whose translated text matches one of comparisonItems.
		whileComparisonBox=new JComboBox(comparisonItems);
		continueComparisonBox=new JComboBox(comparisonItems);
		breakComparisonBox=new JComboBox(comparisonItems);
		
		runTask1Combo=GuiUtils.createTaskListComboBox();
		runTask2Combo=GuiUtils.createTaskListComboBox();
		runTask3Combo=GuiUtils.createTaskListComboBox();
		
		// The location choices 1 to 3 match the three run-task slots. save stores the chosen text
		// as it is.
		continueLocationCombo=new JComboBox(new String[] {"1","2","3"});
		breakLocationCombo=new JComboBox(new String[] {"1","2","3"});
		
		// This has to come after the three variable combos are created, because loadVariablesList
		// fills them through the current dialog.
		current=this;
		loadVariablesList();
		
		// DEFINE OTHER COMPONENTS AND ADD THEM TO MAIN PANEL
		
		// =====================Panels showing at all times=============================== 
		JPanel p1=new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton); p1.add(cancelButton); p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		
		int strut=5;
		// Takes the widest of the title, while-condition, run-task and loop-delay labels. Every
		// row reuses this value, so the fields after the labels line up in one column.
		int biggestLabelSize=Math.max(whileVariablesLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize=Math.max(whileComparisonLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize=Math.max(whileValueLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize=Math.max(runTask2Label.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize=Math.max(runTask1Label.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize=Math.max(runTask3Label.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize=Math.max(whileLoopDelayLabel.getPreferredSize().width, biggestLabelSize);
		
		JPanel p2=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel); p2.add(Box.createHorizontalStrut(strut)); p2.add(titleText);
		
		// Combine p1 and p2 at the top ==============================================
		JPanel p3=new JPanel(new GridLayout(2,1,5,5));
		p3.add(p1); 
		p3.add(p2);
			
		getContentPane().add(p3,BorderLayout.NORTH);
		
		//******************Panels shown in the tabs below*************
		
		
		JPanel p4=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(whileVariablesLabel); 
		// The strut pads the label up to the widest label plus strut. For example, with a widest
		// label of 120 px and this label at 80 px, the strut is 5 - 80 + 120 = 45 px, so the combo
		// starts 125 px from the label's start.
		p4.add(Box.createHorizontalStrut(strut-whileVariablesLabel.getPreferredSize().width+biggestLabelSize)); 
		p4.add(whileVariablesCombo);
		
		JPanel p6b=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6b.add(whileValueLabel); 
		p6b.add(Box.createHorizontalStrut(strut-whileValueLabel.getPreferredSize().width+biggestLabelSize)); 
		p6b.add(whileValueText);
		p6b.add(GuiUtils.getVariableLabel());
		
		JPanel p6c=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6c.add(whileComparisonLabel);
		p6c.add(Box.createHorizontalStrut(strut-whileComparisonLabel.getPreferredSize().width+biggestLabelSize));
		p6c.add(whileComparisonBox);
		

		JPanel p5b=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5b.add(runTask1Label);
		p5b.add(Box.createHorizontalStrut(strut-runTask1Label.getPreferredSize().width+biggestLabelSize));
		p5b.add(runTask1Combo);
		p5b.add(HelpFile.addComponentHelp("tasktorun"));
		
		
		JPanel p51b=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p51b.add(runTask2Label);
		p51b.add(Box.createHorizontalStrut(strut-runTask2Label.getPreferredSize().width+biggestLabelSize));
		p51b.add(runTask2Combo);
		p51b.add(HelpFile.addComponentHelp("tasktorun"));
		
		JPanel p52b=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p52b.add(runTask3Label);
		p52b.add(Box.createHorizontalStrut(strut-runTask3Label.getPreferredSize().width+biggestLabelSize));
		p52b.add(runTask3Combo);
		p52b.add(HelpFile.addComponentHelp("tasktorun"));
		
		JPanel whileDelayPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		whileDelayPanel.add(whileLoopDelayLabel);
		whileDelayPanel.add(Box.createHorizontalStrut(strut-whileLoopDelayLabel.getPreferredSize().width+biggestLabelSize));
		whileDelayPanel.add(whileLoopDelayText);
		
		JPanel whileMaxLoopsPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		whileMaxLoopsPanel.add(whileMaxLoopsLabel);
		whileMaxLoopsPanel.add(Box.createHorizontalStrut(strut-whileMaxLoopsLabel.getPreferredSize().width+biggestLabelSize));
		whileMaxLoopsPanel.add(whileMaxLoopsText);
		
		
		
		
		JPanel p41=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p41.add(continueVariablesLabel); 
		p41.add(Box.createHorizontalStrut(strut-continueVariablesLabel.getPreferredSize().width+biggestLabelSize));
		p41.add(continueVariablesCombo);
		
		JPanel p61b=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p61b.add(continueValueLabel);
		p61b.add(Box.createHorizontalStrut(strut-continueValueLabel.getPreferredSize().width+biggestLabelSize));
		p61b.add(continueValueText);
		p61b.add(GuiUtils.getVariableLabel());
		
		JPanel p61c=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p61c.add(continueComparisonLabel);
		p61c.add(Box.createHorizontalStrut(strut-continueComparisonLabel.getPreferredSize().width+biggestLabelSize));
		p61c.add(continueComparisonBox);
		
		JPanel continueLocationPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		continueLocationPanel.add(continueLocationLabel);
		continueLocationPanel.add(Box.createHorizontalStrut(strut-continueLocationLabel.getPreferredSize().width+biggestLabelSize));
		continueLocationPanel.add(continueLocationCombo);
		
		
		
		JPanel p42=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p42.add(breakVariablesLabel); 
		p42.add(Box.createHorizontalStrut(strut-breakVariablesLabel.getPreferredSize().width+biggestLabelSize));
		p42.add(breakVariablesCombo);
		
		JPanel p62b=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p62b.add(breakValueLabel);
		p62b.add(Box.createHorizontalStrut(strut-breakValueLabel.getPreferredSize().width+biggestLabelSize));
		p62b.add(breakValueText);
		p62b.add(GuiUtils.getVariableLabel());
		
		JPanel p62c=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p62c.add(breakComparisonLabel);
		p62c.add(Box.createHorizontalStrut(strut-breakComparisonLabel.getPreferredSize().width+biggestLabelSize));
		p62c.add(breakComparisonBox);
		
		JPanel breakLocationPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		breakLocationPanel.add(breakLocationLabel);
		breakLocationPanel.add(Box.createHorizontalStrut(strut-breakLocationLabel.getPreferredSize().width+biggestLabelSize));
		breakLocationPanel.add(breakLocationCombo);
		
		// Add up all the panels [WHILE] for the Center position ------------------------------------------
		JPanel whilePanel=new JPanel(new GridLayout(11, 1, 5,5));
		whilePanel.add(new JLabel("_________________WHILE CONDITION____________________"));
		whilePanel.add(p4);
		whilePanel.add(p6c);
		whilePanel.add(p6b);
		whilePanel.add(new JLabel("_________________TASKS TO RUN____________________"));
		whilePanel.add(p5b);
		whilePanel.add(p51b);
		whilePanel.add(p52b);
		whilePanel.add(new JLabel("_________________LOOP OPTIONS____________________"));
		whilePanel.add(whileDelayPanel);
		whilePanel.add(whileMaxLoopsPanel);
		
		// Add up all the panels [CONTINUE] for the Center position ------------------------------------------
		JPanel continuePanel=new JPanel(new GridLayout(6, 1, 5,5));
		continuePanel.add(new JLabel("_________________CONTINUE IF____________________"));
		continuePanel.add(p41);
		continuePanel.add(p61c);
		continuePanel.add(p61b);
		continuePanel.add(new JLabel("_________________CONTINUE LOCATION____________________"));
		continuePanel.add(continueLocationPanel);
		
		
		// Add up all the panels [BREAK] for the Center position ------------------------------------------
		JPanel breakPanel=new JPanel(new GridLayout(6, 1, 5,5));
		breakPanel.add(new JLabel("_________________BREAK IF____________________"));
		breakPanel.add(p42);
		breakPanel.add(p62c);
		breakPanel.add(p62b);
		breakPanel.add(new JLabel("_________________BREAK LOCATION____________________"));
		breakPanel.add(breakLocationPanel);
		
		
		// Create the JTabbedPane.
		JTabbedPane tp = new JTabbedPane();
		tp.add(whilePanel,"While");
		tp.add(continuePanel,"Continue");
		tp.add(breakPanel,"Break");
		
		getContentPane().add(tp,BorderLayout.CENTER);

		// Each button sends its own text as the action command, which actionPerformed compares
		// against the same message keys.
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// Defaults each run-task combo to its first entry before loadData, so a new task starts
		// with a valid choice and a stored task overrides it.
		runTask1Combo.setSelectedIndex(0);
		runTask2Combo.setSelectedIndex(0);
		runTask3Combo.setSelectedIndex(0);
		
		this.path=path;
		
		// Must come after path is assigned, because loadData branches on it.
		loadData();

		// Prepare window
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	}

	public void loadData(){
		// A new task (empty path) keeps the defaults set in the constructor.
		if (path.length()>0){
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			// The title field is disabled when editing an existing task, so save writes back the
			// title it loaded.
			titleText.setEnabled(false);
		
			whileVariablesCombo.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[1]));
			whileValueText.setText(ReadData.getPar(path,Task.PARAMETERS[2]));
			// The stored comparison is a message key, so it is translated back to display text
			// before it is selected.
			whileComparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path,Task.PARAMETERS[3])));
			
			String task=ReadData.getPar(path,Task.PARAMETERS[4]); 
			// "All.none" is stored as a key and shown as localized text. Each run-task slot
			// converts it before selecting, the reverse of what save does.
			if (task.equals("All.none")){
				task=Messages.getString("All.none");
			}
			runTask1Combo.setSelectedItem(task);
			
			task=ReadData.getPar(path,Task.PARAMETERS[5]);
			if (task.equals("All.none")){
				task=Messages.getString("All.none");
			}
			runTask2Combo.setSelectedItem(task);
			
			task=ReadData.getPar(path,Task.PARAMETERS[6]);
			if (task.equals("All.none")){
				task=Messages.getString("All.none");
			}
			runTask3Combo.setSelectedItem(task);
			
			// Delay and max loops are copied as raw text, and nothing in this dialog checks that
			// they are numbers.
			whileLoopDelayText.setText(ReadData.getPar(path,Task.PARAMETERS[7]));
			whileMaxLoopsText.setText(ReadData.getPar(path,Task.PARAMETERS[8]));
			
			continueVariablesCombo.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[9]));
			continueValueText.setText(ReadData.getPar(path,Task.PARAMETERS[10]));
			continueComparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path,Task.PARAMETERS[11])));
			
			// The stored location goes through Messages.getString before it is selected in a combo
			// whose items are "1", "2" and "3".
			continueLocationCombo.setSelectedItem(Messages.getString(ReadData.getPar(path,Task.PARAMETERS[12])));
			
			breakVariablesCombo.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[13]));
			breakValueText.setText(ReadData.getPar(path,Task.PARAMETERS[14]));
			breakComparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path,Task.PARAMETERS[15])));
			
			breakLocationCombo.setSelectedItem(Messages.getString(ReadData.getPar(path,Task.PARAMETERS[16])));
			
		}
	}

	@Override
	public void finalize() throws Throwable {
		this.dispose();
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			// The commands are matched against the same localized strings used as button labels,
			// so a label and its check always resolve to the same message key.
			if (cmd.equals(MessagesGui.getString("All.cancel")) ){
				cancel();
			}
			else if (cmd.equals(MessagesGui.getString("All.save"))){
				save();
			}
			else if (cmd.equals(MessagesGui.getString("All.help"))){
				new HelpFile("TaskTypes.LOGIC_WHILE");
			}
		} catch (Exception e) {
			// Any failure in a handler is only sent to Log.debug; no message is shown to the user.
			Log.debug(e);
		}
	}
	
	
	public void cancel(){
		dispose();
	}
	
	public void save(){
		try {
			Properties props = new Properties();
			// When editing, the existing properties are loaded first, so keys this dialog does not
			// set stay in the rewritten task.
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}

			//Check all fields are valid
			String titleSelected = titleText.getText();
			// Each failed check returns before anything is written and leaves the dialog open for
			// correction.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// Only the while variable is required; the continue and break variables may be left
			// empty.
			if (whileVariablesCombo.getSelectedItem().toString().equals("")) {
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("Variables.enterVarErrMsg"),
						MessagesGui.getString("All.error"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// TaskTree.checkValidTitle decides whether the title is acceptable for this path. On
			// false, save stops without writing.
			if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
				return;
			}

			// Set properties and write file
			props.setProperty("Task.TASK_TITLE", titleSelected);
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.LOGIC_WHILE"));
			
			// The title is stored twice, under Task.TASK_TITLE and in parameter slot 0.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], whileVariablesCombo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[2], new String(whileValueText.getText()));
			// The comparison is saved as a message key, not as display text, which lets loadData
			// turn it back into text with Messages.getString.
			props.setProperty(Task.PARAMETERS[3], Messages.getKey(whileComparisonBox.getSelectedItem().toString()));
			
			// Maps the localized "none" text back to the key "All.none". For example, if the
			// locale shows "None", choosing it stores "All.none". Any other task name is stored as
			// shown.
			String task=runTask1Combo.getSelectedItem().toString();
			if (task.equals(Messages.getString("All.none"))){
				task="All.none";
			}
			props.setProperty(Task.PARAMETERS[4], task);
			
			task=runTask2Combo.getSelectedItem().toString();
			if (task.equals(Messages.getString("All.none"))){
				task="All.none";
			}
			props.setProperty(Task.PARAMETERS[5], task);
			
			task=runTask3Combo.getSelectedItem().toString();
			if (task.equals(Messages.getString("All.none"))){
				task="All.none";
			}
			props.setProperty(Task.PARAMETERS[6], task);
			
			props.setProperty(Task.PARAMETERS[7], new String(whileLoopDelayText.getText()));
			props.setProperty(Task.PARAMETERS[8], new String(whileMaxLoopsText.getText()));
			
			props.setProperty(Task.PARAMETERS[9], continueVariablesCombo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[10], new String(continueValueText.getText()));
			props.setProperty(Task.PARAMETERS[11], Messages.getKey(continueComparisonBox.getSelectedItem().toString()));
			// The location is saved as the plain combo text ("1", "2" or "3").
			props.setProperty(Task.PARAMETERS[12], new String(continueLocationCombo.getSelectedItem().toString()));
			
			props.setProperty(Task.PARAMETERS[13], breakVariablesCombo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[14], new String(breakValueText.getText()));
			props.setProperty(Task.PARAMETERS[15], Messages.getKey(breakComparisonBox.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[16], new String(breakLocationCombo.getSelectedItem().toString()));
			
			
			// The write happens only after every setProperty call, so a check that fails earlier
			// never produces a partial update.
			TaskPane.updateTaskTable(props, path);

			// When opened from a Task Sequence, append this task as a new step
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			//Close the dialog
			dispose();
		} catch (Exception e) {
			// If anything fails, it is logged and dispose is skipped, so the dialog stays open.
			Log.debug(e);
		}
	}


	/********************************************************************************/
	/**
	 * Loads the saved variables into the combo boxes
	 */
	public static void loadVariablesList(){
		try{
			// Items from VariableUtilities are turned into text with toString before they are
			// added.
			ArrayList<?> list=VariableUtilities.loadVariablesList();
			String item="";
			for (int i=0; i<list.size(); i++){
				item=list.get(i).toString();
				// Shortens long entries to their first 75 characters. An entry of 100 characters
				// shows only its first 75, and that shortened text is what save would store if it
				// is selected.
				if (item.length()>75)
					item=item.substring(0,75);
				
				// The same item goes into all three combos, so the while, continue and break tabs
				// offer identical variable lists.
				current.whileVariablesCombo.addItem(item);
				current.continueVariablesCombo.addItem(item);
				current.breakVariablesCombo.addItem(item);

			}
		}
		catch(Exception e){
			// A failure while loading is only logged, and any items added before it stay in the
			// combos.
			Log.debug(e);
		}
		
	}
}
