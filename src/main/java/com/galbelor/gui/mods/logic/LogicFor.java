/*
 * Provides a non-modal Swing dialog for creating or editing a looping task with a start, end and
 * increment value, up to three tasks to run, a loop delay, a maximum loop count, and continue and
 * break conditions on variables. The constructor builds the form in three tabs and fills the two
 * variable combos through loadVariablesList. It then calls loadData, which fills the fields from
 * the stored task at path when path is non-empty. Save validates the input and writes every field
 * into a Properties object under Task.PARAMETERS indices 0 to 16. It hands that to
 * TaskPane.updateTaskTable and appends the title as a step when the parent frame is a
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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The LogicFor class provides a way to control the execution flow of the TaskSequence.
 * It loops from a start value to an end value by an increment, running up to three
 * tasks each time, with optional continue and break conditions on variables.
 *
 */
public class LogicFor extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;
    private JButton cancelButton, applyButton, helpButton;
    private JLabel titleLabel, runTask1Label, runTask2Label, runTask3Label,
    	forLoopStartValueLabel, forLoopEndValueLabel, forLoopIncrementValueLabel,
        whileLoopDelayLabel, whileMaxLoopsLabel,
        continueVariablesLabel, continueComparisonLabel, continueValueLabel,
        breakVariablesLabel, breakComparisonLabel, breakValueLabel;
    /**
     * Static, so these two labels are shared by every open instance; each constructor run replaces
     * them with new labels.
     */
    private static JLabel continueLocationLabel, breakLocationLabel;
    private JTextField titleText, forLoopStartValueText, forLoopEndValueText, forLoopIncrementValueText,
    	continueValueText, breakValueText;
    /**
     * Both boxes list comparisonItems; save stores the selection's message key and loadData turns
     * the key back into display text.
     */
    private JComboBox continueComparisonBox, breakComparisonBox;
    /**
     * Free-text fields with no numeric check in this class; their text is saved as entered under
     * parameters 7 and 8.
     */
    private JTextField whileLoopDelayText, whileMaxLoopsText;
    /**
     * Per dialog, so each open dialog reads and writes its own task combos.
     */
    private JComboBox runTask1Combo, runTask2Combo, runTask3Combo;
    /**
     * Static combos that loadVariablesList fills; each constructor run creates fresh, empty ones
     * before that call.
     */
    private static JComboBox continueVariablesCombo, breakVariablesCombo;
    /** This dialog's own variable combos; the static ones above point at the newest dialog's. */
    private JComboBox dialogContinueVariablesCombo, dialogBreakVariablesCombo;
    /**
     * Each offers only "1", "2" or "3", the task slot where a continue or break condition is
     * applied; the text is saved unchanged under parameters 12 and 16.
     */
    private JComboBox continueLocationCombo, breakLocationCombo;
    /**
     * Properties location of the task being edited; an empty string means a new task, so loadData
     * fills nothing and save starts from empty properties.
     */
    String path;

    /** Comparison items for comboboxes */
    public static Object[] comparisonItems = {
        Messages.getString("VariablesTask.OLDER_THAN"), Messages.getString("VariablesTask.NEWER_THAN"),
        Messages.getString("VariablesTask.EQUALS"), Messages.getString("VariablesTask.CONTAINS"),
        Messages.getString("VariablesTask.STARTS_WITH"), Messages.getString("VariablesTask.ENDS_WITH"),
        "=", "!=", ">", "<"
    };

    /**
     * Kept so save can tell whether the dialog was opened from a TaskSequence and add the new step
     * to it.
     */
    JFrame parentFrame;
    /** Dialog to add the for task to the selected Task Sequence */
    public LogicFor( JFrame f, String path ) {
        // The false flag makes the dialog non-modal, so setVisible at the end of the constructor
        // returns at once and the caller keeps running.
        super(f, Messages.getString("TaskTypes.LOGIC_FOR"), false);
        parentFrame = f;
        /** Initialize some UI components*/
        setBounds( new Rectangle (0,0,350,250));
        getContentPane().setLayout(new BorderLayout(5,5));
        // The button labels also act as their action commands, and actionPerformed compares
        // against these same localized strings, so the keys must stay in step.
        helpButton = new JButton(MessagesGui.getString("All.help"));             //$NON-NLS-1$
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));         //$NON-NLS-1$
        applyButton = new JButton(MessagesGui.getString("All.save"));            //$NON-NLS-1$
        
        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);  //$NON-NLS-1$
        forLoopStartValueLabel = new JLabel("Start Value", SwingConstants.RIGHT);  //$NON-NLS-1$
        forLoopEndValueLabel = new JLabel("End Value", SwingConstants.RIGHT);  //$NON-NLS-1$
        forLoopIncrementValueLabel = new JLabel("Increment Value", SwingConstants.LEFT);  //$NON-NLS-1$
        continueVariablesLabel = new JLabel(MessagesGui.getString("Variables.variablesLabel"), SwingConstants.RIGHT);   //$NON-NLS-1$
        continueComparisonLabel = new JLabel(MessagesGui.getString("Variables.comparisonLabel"), SwingConstants.RIGHT);  //$NON-NLS-1$
        continueValueLabel = new JLabel(MessagesGui.getString("Variables.valueLabel"), SwingConstants.LEFT);   //$NON-NLS-1$
        breakVariablesLabel = new JLabel(MessagesGui.getString("Variables.variablesLabel"), SwingConstants.RIGHT);  //$NON-NLS-1$
        breakComparisonLabel = new JLabel(MessagesGui.getString("Variables.comparisonLabel"), SwingConstants.RIGHT);  //$NON-NLS-1$
        breakValueLabel = new JLabel(MessagesGui.getString("Variables.valueLabel"), SwingConstants.LEFT);  //$NON-NLS-1$
        whileLoopDelayLabel = new JLabel("Loop delay (s)", SwingConstants.LEFT);
        whileMaxLoopsLabel = new JLabel("Maximum loops", SwingConstants.LEFT);
		// These assignments replace the shared static labels, so a dialog opened earlier keeps its
		// labels already placed in its panels while the fields now point at the new ones.
		continueLocationLabel = new JLabel ("Continue before Task: ", SwingConstants.LEFT);  	
		breakLocationLabel = new JLabel ("Break after Task:", SwingConstants.LEFT);  
		
        titleText = new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));  //$NON-NLS-1$

        runTask1Label = new JLabel("Run Task1: ", SwingConstants.RIGHT);  
        runTask2Label = new JLabel("Run Task2: ", SwingConstants.RIGHT);  
        runTask3Label = new JLabel("Run Task3: ", SwingConstants.RIGHT); 
        forLoopStartValueText = new JTextField(20);
        forLoopStartValueText.setEditable( true );
        forLoopStartValueText.addMouseListener( new CopyPasteClipboard( forLoopStartValueText ) );
        
        // The variable combos are editable so a variable name can be typed even when
        // loadVariablesList did not list it.
        continueVariablesCombo = new JComboBox();
        continueVariablesCombo.setEditable(true);
        breakVariablesCombo = new JComboBox();
        breakVariablesCombo.setEditable(true);
        forLoopIncrementValueText = new JTextField(20);
        forLoopIncrementValueText.addMouseListener( new CopyPasteClipboard( forLoopIncrementValueText ) );
        continueValueText = new JTextField(20);
        continueValueText.addMouseListener( new CopyPasteClipboard( continueValueText ) );
        breakValueText = new JTextField(20);
        breakValueText.addMouseListener( new CopyPasteClipboard( breakValueText ) );
        whileLoopDelayText = new JTextField(10);
        whileMaxLoopsText = new JTextField(10);
        forLoopEndValueText = new JTextField(20);
        forLoopEndValueText.addMouseListener( new CopyPasteClipboard( forLoopEndValueText ) );
        
        // Both boxes are built from the same item array but each has its own model, so their
        // selections are independent.
        continueComparisonBox = new JComboBox(comparisonItems);
        breakComparisonBox = new JComboBox(comparisonItems);
        runTask1Combo = GuiUtils.createTaskListComboBox();
        runTask2Combo = GuiUtils.createTaskListComboBox();
        runTask3Combo = GuiUtils.createTaskListComboBox();
        
        // Plain index strings, not message keys; save writes the selected text as is.
        continueLocationCombo = new JComboBox(new String[] {"1", "2", "3"});
        breakLocationCombo = new JComboBox(new String[] {"1", "2", "3"});
        
        // Must run after the static combos are created and before they are copied into this
        // dialog's fields, so the instance fields hold the filled combos.
        loadVariablesList();
        // Captures this dialog's combos; loadData and save use these fields so a later dialog
        // replacing the statics does not redirect this one.
        dialogContinueVariablesCombo = continueVariablesCombo;
        dialogBreakVariablesCombo = breakVariablesCombo;
        
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(applyButton);
        p1.add(cancelButton);
        p1.add(helpButton);
        p1.add(new FeedBack( this.getClass().getName() ).getButton());
        
        int strut = 5;
        
        // Finds the widest preferred label width so each row's strut can pad its label to a common
        // column. Not every label is included, so a longer label outside this set simply gets a
        // smaller or negative strut.
        int biggestLabelSize = Math.max( forLoopStartValueLabel.getPreferredSize().width,
                titleLabel.getPreferredSize().width);
        biggestLabelSize = Math.max( forLoopEndValueLabel.getPreferredSize().width,  biggestLabelSize);
        biggestLabelSize = Math.max( forLoopIncrementValueLabel.getPreferredSize().width,  biggestLabelSize);
        biggestLabelSize = Math.max( runTask2Label.getPreferredSize().width,  biggestLabelSize);
        biggestLabelSize = Math.max( runTask1Label.getPreferredSize().width,  biggestLabelSize);
        biggestLabelSize = Math.max( runTask3Label.getPreferredSize().width,  biggestLabelSize);
        biggestLabelSize = Math.max( whileLoopDelayLabel.getPreferredSize().width,  biggestLabelSize);
        biggestLabelSize = Math.max( continueComparisonLabel.getPreferredSize().width,  biggestLabelSize);
        biggestLabelSize = Math.max( continueValueLabel.getPreferredSize().width,  biggestLabelSize);
        biggestLabelSize = Math.max( continueVariablesLabel.getPreferredSize().width,  biggestLabelSize);
        
        biggestLabelSize = Math.max( whileLoopDelayLabel.getPreferredSize().width,  biggestLabelSize);
        ////////////////////////////////////////////////////////////////////////
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2.add(titleLabel);
        p2.add(Box.createHorizontalStrut(strut));
        p2.add(titleText);
        
        JPanel p3 = new JPanel( new GridLayout(2, 1, 5, 5));
        p3.add (p1);
        p3.add (p2);
        getContentPane().add(p3, BorderLayout.NORTH);
        
        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
        p4.add(forLoopStartValueLabel);
        // Strut width is strut minus this label's width plus the widest width. For example, with a
        // label of 80, a widest of 120 and a strut of 5, the strut is 45, so label plus strut is
        // 125 on every row and the fields line up.
        p4.add(Box.createHorizontalStrut(strut 
                - forLoopStartValueLabel.getPreferredSize().width+biggestLabelSize));
        p4.add(forLoopStartValueText);
        
        JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
        p6b.add(forLoopIncrementValueLabel);
        p6b.add(Box.createHorizontalStrut(strut 
                - forLoopIncrementValueLabel.getPreferredSize().width+biggestLabelSize));
        p6b.add(forLoopIncrementValueText);
        // Adds the shared variable hint label after the increment field.
        p6b.add(GuiUtils.getVariableLabel());
        
        JPanel p6c = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
        p6c.add(forLoopEndValueLabel);
        p6c.add(Box.createHorizontalStrut(strut 
                - forLoopEndValueLabel.getPreferredSize().width+biggestLabelSize));
        p6c.add(forLoopEndValueText);
        
        JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
        p5b.add(runTask1Label);
        p5b.add(Box.createHorizontalStrut(strut 
                - runTask1Label.getPreferredSize().width+biggestLabelSize));
        p5b.add(runTask1Combo);
        // Each task row gets its own help component for the same "tasktorun" topic.
        p5b.add(HelpFile.addComponentHelp("tasktorun"));
        
        JPanel p51b = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
        p51b.add(runTask2Label);
        p51b.add(Box.createHorizontalStrut(strut 
                - runTask2Label.getPreferredSize().width+biggestLabelSize));
        p51b.add(runTask2Combo);
        p51b.add(HelpFile.addComponentHelp("tasktorun"));
        
        JPanel p52b = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
        p52b.add(runTask3Label);
        p52b.add(Box.createHorizontalStrut(strut 
                - runTask3Label.getPreferredSize().width+biggestLabelSize));
        p52b.add(runTask3Combo);
        p52b.add(HelpFile.addComponentHelp("tasktorun"));
        
        JPanel whileDelayPanel = new JPanel (new FlowLayout(FlowLayout.LEFT));
        whileDelayPanel.add(whileLoopDelayLabel);
        whileDelayPanel.add(Box.createHorizontalStrut(strut 
                - whileLoopDelayLabel.getPreferredSize().width+biggestLabelSize));
        whileDelayPanel.add (whileLoopDelayText);
        
        JPanel whileMaxLoopsPanel = new JPanel (new FlowLayout(FlowLayout.LEFT));
        whileMaxLoopsPanel.add(whileMaxLoopsLabel);
        whileMaxLoopsPanel.add(Box.createHorizontalStrut(strut 
                - whileMaxLoopsLabel.getPreferredSize().width+biggestLabelSize));
        whileMaxLoopsPanel.add (whileMaxLoopsText);
        
        ////////////////////////////////////////////////////////////////////////
        JPanel p41 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p41.add(continueVariablesLabel);
        p41.add(Box.createHorizontalStrut(strut
                - continueVariablesLabel.getPreferredSize().width+biggestLabelSize));
        p41.add(continueVariablesCombo);
        
        JPanel p61b = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
        p61b.add(continueValueLabel);
        p61b.add(Box.createHorizontalStrut(strut 
                - continueValueLabel.getPreferredSize().width+biggestLabelSize));
        p61b.add(continueValueText);
        p61b.add(GuiUtils.getVariableLabel());
       
        JPanel p61c = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
        p61c.add(continueComparisonLabel);
        p61c.add(Box.createHorizontalStrut(strut 
                - continueComparisonLabel.getPreferredSize().width+biggestLabelSize));
        p61c.add(continueComparisonBox);
        
        JPanel continueLocationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        continueLocationPanel.add(continueLocationLabel);
        continueLocationPanel.add(Box.createHorizontalStrut(strut
                - continueLocationLabel.getPreferredSize().width+biggestLabelSize));
        continueLocationPanel.add(continueLocationCombo);
        ////////////////////////////////////////////////////////////////////////
        JPanel p42 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p42.add(breakVariablesLabel);
        p42.add(Box.createHorizontalStrut(strut
                - breakVariablesLabel.getPreferredSize().width+biggestLabelSize));
        p42.add(breakVariablesCombo);
        
        JPanel p62b = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
        p62b.add(breakValueLabel);
        p62b.add(Box.createHorizontalStrut(strut 
                - breakValueLabel.getPreferredSize().width+biggestLabelSize));
        p62b.add(breakValueText);
        p62b.add(GuiUtils.getVariableLabel());
       
        JPanel p62c = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
        p62c.add(breakComparisonLabel);
        p62c.add(Box.createHorizontalStrut(strut 
                - breakComparisonLabel.getPreferredSize().width+biggestLabelSize));
        p62c.add(breakComparisonBox);
        
        JPanel breakLocationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        breakLocationPanel.add(breakLocationLabel);
        breakLocationPanel.add(Box.createHorizontalStrut(strut
                - breakLocationLabel.getPreferredSize().width+biggestLabelSize));
        breakLocationPanel.add(breakLocationCombo);
        ////////////////////////////////////////////////////////////////////////
        JPanel whilePanel = new JPanel(new GridLayout(11,1,5,5));
        whilePanel.add(new JLabel ("_________________FOR CONDITION____________________"));
        whilePanel.add(p4);
        whilePanel.add(p6c);
        whilePanel.add(p6b);
        whilePanel.add(new JLabel ("_________________TASKS TO RUN____________________"));
        whilePanel.add(p5b);
        whilePanel.add(p51b);
        whilePanel.add(p52b);
        whilePanel.add(new JLabel ("_________________LOOP OPTIONS____________________"));
        whilePanel.add(whileDelayPanel);
        whilePanel.add(whileMaxLoopsPanel);

        // Six rows: two headings and four field rows; the break panel below uses the same shape.
        JPanel continuePanel = new JPanel(new GridLayout(6,1,5,5));
        continuePanel.add(new JLabel ("_________________CONTINUE IF____________________"));
        continuePanel.add(p41);
        continuePanel.add(p61c);
        continuePanel.add(p61b);
        continuePanel.add(new JLabel ("_________________CONTINUE LOCATION____________________"));
        continuePanel.add(continueLocationPanel);
        
        JPanel breakPanel = new JPanel(new GridLayout(6,1,5,5));
        breakPanel.add(new JLabel ("_________________BREAK IF____________________"));
        breakPanel.add(p42);
        breakPanel.add(p62c);
        breakPanel.add(p62b);
        breakPanel.add(new JLabel ("_________________BREAK LOCATION____________________"));
        breakPanel.add(breakLocationPanel);
        
        // The tab order For, Continue, Break matches the three parameter groups saved in save.
        JTabbedPane tp = new JTabbedPane();
        tp.add(whilePanel, "For");
        tp.add(continuePanel, "Continue");
        tp.add(breakPanel, "Break");
        
        getContentPane().add(tp, BorderLayout.CENTER);
       
        // Registering the same listener on all three buttons is why actionPerformed dispatches by
        // command text.
        helpButton.addActionListener( this );
        applyButton.addActionListener( this );
        cancelButton.addActionListener( this );

        // Selects the first entry as the default for a new task; loadData runs after this and
        // overrides it when an existing task is edited.
        runTask1Combo.setSelectedIndex( 0 );
        runTask2Combo.setSelectedIndex( 0 );
        runTask3Combo.setSelectedIndex( 0 );
        
       // Path must be set before loadData, which reads from it.
       this.path=path;
        loadData();      
        pack();
        GuiUtils.centerMe(this);
        setVisible(true); 
        // Runs after the dialog is shown; because the dialog is non-modal this line is reached
        // right away.
        new HelpFile(this);
    }
//#########################################################################################    
    public void loadData(){
        // Only an existing task has stored values. When path is empty the fields keep their
        // constructor defaults.
        if(path.length()>0){
            titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE")); 
            // An existing task's title cannot be edited here; save still writes it and still
            // checks it through TaskTree.checkValidTitle.
            titleText.setEnabled(false);
            
            // Parameter 0 holds the title as well, but the title is read from the
            // "Task.TASK_TITLE" key instead.
            forLoopStartValueText.setText(ReadData.getPar(path, Task.PARAMETERS[1]) );
            forLoopEndValueText.setText(ReadData.getPar(path, Task.PARAMETERS[2]) );
            forLoopIncrementValueText.setText(ReadData.getPar(path, Task.PARAMETERS[3]) );
            
            // The "none" choice is stored as the key "All.none" and shown as its localized text,
            // so the stored key is translated before it is selected. Save does the reverse.
            String task=ReadData.getPar(path, Task.PARAMETERS[4]);
            if ( task.equals( "All.none" ) ){
                task =Messages.getString("All.none");
            }
            runTask1Combo.setSelectedItem ( task );
            
            task=ReadData.getPar(path, Task.PARAMETERS[5]);
            if ( task.equals( "All.none" ) ){
                task=Messages.getString("All.none");
            }
            runTask2Combo.setSelectedItem ( task );
            
            task=ReadData.getPar(path, Task.PARAMETERS[6]);
            if ( task.equals( "All.none" ) ){
                task =Messages.getString("All.none");
            }
            runTask3Combo.setSelectedItem ( task );
            whileLoopDelayText.setText(ReadData.getPar(path, Task.PARAMETERS[7]) );
            whileMaxLoopsText.setText(ReadData.getPar(path, Task.PARAMETERS[8]) );

            // The variable combos are editable, so a stored name is shown even if it is not in the
            // current variable list.
            dialogContinueVariablesCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[9]));
            continueValueText.setText(ReadData.getPar(path, Task.PARAMETERS[10]) );
            // Stored comparisons are message keys, so Messages.getString turns them back into the
            // display text held by comparisonItems.
            continueComparisonBox.setSelectedItem (Messages.getString(
            		ReadData.getPar(path, Task.PARAMETERS[11])));
            // The location is stored as plain "1", "2" or "3" by save; this line passes it through
            // Messages.getString before selecting it.
            continueLocationCombo.setSelectedItem (Messages.getString(
            		ReadData.getPar(path, Task.PARAMETERS[12])));
            
            dialogBreakVariablesCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[13]));
            breakValueText.setText(ReadData.getPar(path, Task.PARAMETERS[14]) );
            breakComparisonBox.setSelectedItem (Messages.getString(
            		ReadData.getPar(path, Task.PARAMETERS[15])));
            breakLocationCombo.setSelectedItem (Messages.getString(
            		ReadData.getPar(path, Task.PARAMETERS[16])));
        }   
    }
//#########################################################################################
    @Override
	public void finalize() throws Throwable { 
        // Disposes the dialog when the object is finalized; cancel and a successful save dispose
        // it directly.
        dispose();
    }
//#########################################################################################
    @Override
    public void actionPerformed( ActionEvent ae ) {
        // Any exception from the handlers is logged through Log.debug and not shown to the user.
        try {
            String cmd = ae.getActionCommand();
            if(cmd.equals(MessagesGui.getString("All.cancel"))) {                
                cancel();
            }
            else if(cmd.equals(MessagesGui.getString("All.save"))){
                save();
            }
            else if(cmd.equals(MessagesGui.getString("All.help"))) {
                // Opens help for the task type key, unlike the constructor's HelpFile call, which
                // is given the dialog itself.
                new HelpFile( "TaskTypes.LOGIC_FOR" );
            }
        } catch(Exception e) {
    		Log.debug(e);
    	}
    }
//#########################################################################################
    public void cancel(){
        dispose();
    }
//#########################################################################################

    public void save(){

        // Any exception during save is logged and dispose is skipped, so the dialog stays open
        // with the user's input.
        try{
            Properties props=new Properties();
            //Load from disk before modifying the properties...
            if(path.length()>0){
                props = UtilityMethods.loadProperties(path);
            }
            
    		String titleSelected=titleText.getText();
    		/** Check if newTasks title is empty */
    		if ( titleSelected.equals( "" ) ){
    			JOptionPane.showMessageDialog( null,
    					MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE );
    			return;
    		}
            if( forLoopStartValueText.getText().toString().equals("")) {
                JOptionPane.showMessageDialog(null, "Enter Start value", MessagesGui.getString("All.error"),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            /** Check if the title is valid */
    		if( !TaskTree.checkValidTitle( titleSelected, path, true ) ){
    			return;
    		}
            props.setProperty("Task.TASK_TITLE", titleSelected);
            // Comments are not edited here; the existing comment for this path is copied from
            // TaskTree so it is kept.
            props.setProperty("Task.COMMENT",TaskTree.getTaskComment(path));
            // Fixes the task type key, which identifies this task type by the same key used for
            // the dialog title and help.
            props.setProperty("Task.TASK_TYPE", new String("TaskTypes.LOGIC_FOR"));
            props.setProperty (Task.PARAMETERS[0], titleText.getText());
            props.setProperty (Task.PARAMETERS[1], forLoopStartValueText.getText());
            props.setProperty (Task.PARAMETERS[2], forLoopEndValueText.getText());
            props.setProperty (Task.PARAMETERS[3], forLoopIncrementValueText.getText());
            // Translates the localized "none" text back to the "All.none" key so the stored value
            // does not depend on the display language.
            String task = runTask1Combo.getSelectedItem().toString();
            if ( task.equals( Messages.getString("All.none") ) ) {
                task = "All.none";
            }
            props.setProperty (Task.PARAMETERS[4], task);
            task = runTask2Combo.getSelectedItem().toString();
            if ( task.equals( Messages.getString("All.none") ) ) {
                task = "All.none";
            }
            props.setProperty (Task.PARAMETERS[5], task);
            task = runTask3Combo.getSelectedItem().toString();
            if ( task.equals( Messages.getString("All.none") ) ) {
                task = "All.none";
            }
            props.setProperty (Task.PARAMETERS[6], task);
            // Parameter map: 1 start, 2 end, 3 increment, 4 to 6 the three tasks, 7 delay, 8
            // maximum loops, 9 to 12 continue variable, value, comparison and location, 13 to 16
            // the same for break.
            props.setProperty (Task.PARAMETERS[7], new String (whileLoopDelayText.getText()));
            props.setProperty(Task.PARAMETERS[8], new String (whileMaxLoopsText.getText()));
            props.setProperty(Task.PARAMETERS[9], dialogContinueVariablesCombo.getSelectedItem().toString());
            props.setProperty(Task.PARAMETERS[10], new String (continueValueText.getText()));
            // Messages.getKey stores the comparison as its key, and loadData reverses this with
            // Messages.getString.
            props.setProperty(Task.PARAMETERS[11], Messages.getKey(
            		continueComparisonBox.getSelectedItem().toString()));
            props.setProperty(Task.PARAMETERS[12], new String (
            		continueLocationCombo.getSelectedItem().toString()));
            
            props.setProperty(Task.PARAMETERS[13], dialogBreakVariablesCombo.getSelectedItem().toString());
            props.setProperty(Task.PARAMETERS[14], new String (breakValueText.getText()));
            props.setProperty(Task.PARAMETERS[15], Messages.getKey(
            		breakComparisonBox.getSelectedItem().toString()));
            props.setProperty(Task.PARAMETERS[16], new String (
            		breakLocationCombo.getSelectedItem().toString()));
            // Hands the finished properties and the path to TaskPane, which stores the task; a new
            // task has an empty path here.
            TaskPane.updateTaskTable(props,path);
            // When opened from a TaskSequence window, the saved task is also appended to that
            // sequence as a step named by its title.
            if ( parentFrame instanceof TaskSequence ){
            	TaskSequence vs=(TaskSequence)parentFrame;
            	vs.addNewStepToScript(titleText.getText());
            }

            // Reached only when every step above succeeded; early returns and exceptions leave the
            // dialog open.
            dispose();
        }
        catch(Exception e) {
            Log.debug(e);
        }
    }
    /**
	 * Method that loads the combobox with the variable names found on the
	 * variable List
	 */
	public static void loadVariablesList() {
		try {
			// Fetches the variable entries from VariableUtilities and adds each one's toString
			// text to both static combos in list order.
			ArrayList<?> list = VariableUtilities.loadVariablesList();
			/** Get all the items in the list */
			String item = "";
			for (int i = 0; i < list.size(); i++) {
				item = list.get(i).toString();
				// Long entries are cut to their first 75 characters; a 90-character entry keeps
				// characters 0 to 74, and shorter ones are added whole.
				if (item.length() > 75) {
					item = item.substring(0, 75);
				}
				// The items go into the static combos, that is the ones from the latest
				// constructor run. Entries are appended, and this method never clears the combos.
				continueVariablesCombo.addItem(item);
				breakVariablesCombo.addItem(item);
			}
		} catch (Exception e) {
			// A failure while loading leaves the combos with whatever was added before the
			// exception; the error is only logged.
			Log.debug(e);
		}
	}
}
