/*
 * Shows a modeless dialog for creating or editing a directory-change monitor task. It collects a
 * title, a directory path with a folder chooser, a task picked from a task-list combo box, a
 * polling interval, a change-time value followed by a minutes label, and a continuous-polling
 * checkbox. The constructor builds aligned label rows, presets the change time to 15, stores the
 * path and calls loadData, which overwrites the fields from stored parameters only when the path
 * is non-empty. actionPerformed dispatches cancel, save, help and browse by action command. save
 * checks the required fields in order, then writes parameters 0 to 5 into a Properties object and
 * passes it with the path to TaskPane.updateTaskTable.
 */
package com.galbelor.gui.mods.monitor;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This GUI is used to create a monitor task to watch changes on directories.
 */
public class DirChange extends JDialog implements ActionListener{

    private static final long serialVersionUID = 1L;

		/** Cancel button */
    JButton   cancelButton;

    /** Apply button */
    JButton   applyButton;

    /** Help button */
    JButton   helpButton;

    /** Directory button */
    JButton   directoryButton;

    /** Title label */
    JLabel    titleLabel;

    /** Task label */
    JLabel    taskLabel;

    /** DirChange label */
    JLabel    dirChangeLabel;

    /** Minutes label */
    JLabel    minuteLabel;

    /** Polling time label */
    JLabel    pollingLabel;

    /** Max time label */
    JLabel    changeTimeLabel;

    /** Title textfield */
    JTextField titleText;

    /** Directory textfield */
    JTextField dirChangeText;

    /** Max time textfield */
    JTextField changeTimeText;

    /** Tasks combobox */
    JComboBox taskCombo;

    /** Polling combobox */
    JComboBox pollingBox;

    /** Continious polling checkbox */
    JCheckBox   continousCheck;

    /** Path of the task */
    String     path;

    /** Value for interval items */
    static Object[] pollingItems = { "60", "30", "15", "5", "2", "1" };

    /**
     * Constructor to build the gui
     *
     * @param f Frame container
     * @param path of the task being edited ( if it's being edited )
     */
    public DirChange(Frame f, String path) {

        // The false flag makes the dialog modeless, so setVisible returns at once and all later
        // work is driven by button events.
        super(f, Messages.getString("TaskTypes.DIRECTORY_CHANGE"), false);  
      
        // pack() further down resizes the dialog to its preferred size, so these bounds only apply
        // until then.
        setBounds(new Rectangle(0, 0, 350, 250));

        getContentPane().setLayout(new BorderLayout(5, 5));

        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));

        // The directory button shows only an icon, so it is given the explicit command "browse"
        // for actionPerformed to match, since it has no label text to compare against.
        directoryButton = new JButton(Images.DIR24);
        directoryButton.setActionCommand("browse");
        directoryButton.setBorderPainted(false);

        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
        taskLabel = new JLabel(MessagesGui.getString("Variables.taskLabel"), SwingConstants.RIGHT);
        dirChangeLabel = new JLabel(MessagesGui.getString("DirChange.dirChangeLabel"), 
                                    SwingConstants.RIGHT);

        minuteLabel  = new JLabel(Messages.getString("Schedule.MINUTE"), SwingConstants.LEFT);
        pollingLabel = new JLabel(MessagesGui.getString("Command.pollingLabel"), SwingConstants.LEFT);
        changeTimeLabel = new JLabel(MessagesGui.getString("DirChange.changeTimeLabel"), SwingConstants.LEFT);

        titleText = new JTextField(10);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

        dirChangeText = new JTextField(30);
        dirChangeText.addMouseListener(new CopyPasteClipboard(dirChangeText));

        // Text box is limited to receive int values
        changeTimeText = new JTextField(3);
        changeTimeText.setDocument(new IntegerDocument());

        // Both combo boxes belong to this instance, so another open DirChange dialog keeps its own
        // components.
        pollingBox = new JComboBox(pollingItems);

        taskCombo = GuiUtils.createTaskListComboBox();

        continousCheck = new JCheckBox(MessagesGui.getString("DirChange.continuePolling"));

        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(applyButton);
        p1.add(cancelButton);
        p1.add(helpButton);
        p1.add(new FeedBack(this.getClass().getName()).getButton());

        int strut = 5;

        // The widest of the five row labels sets a common column. minuteLabel is left out because
        // it sits after its field. Each row's strut is 5 minus its own label width plus this
        // maximum, so labels of 60 and 120 px get struts of 65 and 5, and both reach 125 px before
        // their field.
        int biggestLabelSize = Math.max(dirChangeLabel.getPreferredSize().width, 
                                    titleLabel.getPreferredSize().width);

        biggestLabelSize = Math.max(taskLabel.getPreferredSize().width, biggestLabelSize);
        biggestLabelSize = Math.max(changeTimeLabel.getPreferredSize().width, biggestLabelSize);
        biggestLabelSize = Math.max(pollingLabel.getPreferredSize().width, biggestLabelSize);

        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));

        p2.add(titleLabel);
        p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
        p2.add(titleText);

        JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 5));

        p3.add(p1);
        p3.add(p2);

        getContentPane().add(p3, BorderLayout.NORTH);

        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(dirChangeLabel);
        p4.add(Box.createHorizontalStrut(strut - dirChangeLabel.getPreferredSize().width + biggestLabelSize));
        p4.add(dirChangeText);
        p4.add(GuiUtils.getVariableLabel());
        p4.add(directoryButton);
        
        JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5b.add(taskLabel);
        p5b.add(Box.createHorizontalStrut(strut - taskLabel.getPreferredSize().width + biggestLabelSize));
        p5b.add(taskCombo);

        JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p6b.add(changeTimeLabel);
        p6b.add(Box.createHorizontalStrut(strut - changeTimeLabel.getPreferredSize().width + biggestLabelSize));
        p6b.add(changeTimeText);
        p6b.add(minuteLabel);

        JPanel p6c = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p6c.add(pollingLabel);
        p6c.add(Box.createHorizontalStrut(strut - pollingLabel.getPreferredSize().width + biggestLabelSize));
        p6c.add(pollingBox);

        // Rows stack in this order: directory, task, polling interval, change time, then the
        // checkbox. GridLayout gives all five rows the same height.
        JPanel p7 = new JPanel(new GridLayout(5, 1, 5, 5));

        p7.add(p4);
        p7.add(p5b);
        p7.add(p6c);
        p7.add(p6b); 
        p7.add(continousCheck);

        getContentPane().add(p7, BorderLayout.CENTER);

        // The four listeners all go to this dialog; actionPerformed tells the buttons apart by
        // their action command.
        helpButton.addActionListener(this);
        applyButton.addActionListener(this);
        directoryButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // The default of 15 is set before loadData runs, so a new task starts with 15 while an
        // edited task gets its stored value.
        changeTimeText.setText("15");

        // The path must be set before loadData, whose non-empty check separates editing from
        // creating.
        this.path = path;

        loadData();

        pack();

        GuiUtils.centerMe(this);

        setVisible(true);

        // Help for this dialog
        new HelpFile(this);

    }

    /**
     * Load the task properties if the task is being
     * edited.
     */
    public void loadData(){

        if(path.length() > 0){

            titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));

            // The parameter slots are 1 for the directory, 2 for the change time, 3 for the
            // polling interval, 4 for the task and 5 for the continuous flag. save writes the same
            // indexes, so the two methods must stay in step.
            dirChangeText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
            changeTimeText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
            // A stored interval that is not one of the six list values leaves the non-editable box
            // at its current selection, which is the first item, "60".
            pollingBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[3]));

            String task = ReadData.getPar(path, Task.PARAMETERS[4]);

            // The none entry is stored as the key "All.none" and shown translated. save performs
            // the reverse mapping, so the stored value does not depend on the display language.
            if(task.equals("All.none")){
            	
                task = Messages.getString("All.none");
            }

            taskCombo.setSelectedItem(task);

            String temp = ReadData.getPar(path, Task.PARAMETERS[5]);

            // Only the exact text "true" checks the box; any other stored text leaves it
            // unchecked.
            if(temp.equals("true")){
            	
            	continousCheck.setSelected(true);
            }
        }
    }

    /**
     * Frees used resources
     */
    public void finalize() throws Throwable{
    	
        dispose();
    }

    /**
     * Event handler for the buttons
     *
     * @param ae ActionEvent
     */
    public void actionPerformed(ActionEvent ae){

        try{
        	
            String cmd = ae.getActionCommand();

            // Action commands for text buttons default to their labels, so these comparisons rely
            // on the buttons being built with the same MessagesGui keys.
            if (cmd.equals(MessagesGui.getString("All.cancel"))){

                cancel();

            }else if (cmd.equals(MessagesGui.getString("All.save"))){

                save();

            } else if (cmd.equals(MessagesGui.getString("All.help"))){

                // The help command opens help by the task type key rather than by this dialog
                // instance.
                new HelpFile("TaskTypes.DIRECTORY_CHANGE");

            } else if (cmd.equals("browse")) {

                browse();
            } 

        }catch(Exception e){
        	
            // Any exception from a handler, including one thrown inside save or browse, is only
            // logged at debug level.
            Log.debug(e);
        }
    } 

    /**
     * Cancel button pressed
     */
    public void cancel(){

        dispose();
    }

    /**
     * Open the dialog box to search for a directory.
     *
     */
    public void browse(){

        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // showOpenDialog blocks until the chooser closes. Only an approved choice overwrites the
        // field, so cancelling keeps the path already typed.
        int returnVal = chooser.showOpenDialog(this);

        if(returnVal == JFileChooser.APPROVE_OPTION){

            String dir = chooser.getSelectedFile().getPath();
            dirChangeText.setText(dir);
        }
    }

    /**
     * Save the task properties
     */
    public void save(){

        try{

            Properties props = new Properties();

            String titleSelected = titleText.getText();

            // The checks run in order: title, directory, change time, then title validity. The
            // first failure returns and keeps the dialog open with all its input.
            if (titleSelected.equals("")){
            	
                JOptionPane.showMessageDialog(null, 
                                              MessagesGui.getString("All.pleaseEnterTitle"), 
                                              MessagesGui.getString("All.error"), 
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }

            if(dirChangeText.getText().equals("")){
            	
                JOptionPane.showMessageDialog(null, 
                                              MessagesGui.getString("DirChange.entDirMsg"), 
                                              MessagesGui.getString("All.error"), 
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Only emptiness is checked here; the field's document governs which characters it can
            // hold.
            if(changeTimeText.getText().equals("")){
            	
                JOptionPane.showMessageDialog(null, 
                                              MessagesGui.getString("DirChange.maxTimeAllMsg"), 
                                              MessagesGui.getString("All.error"), 
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The title is checked with TaskTree only after the required fields are filled, so an
            // invalid title is reported last.
            if(!TaskTree.checkValidTitle(titleSelected, path, true)){
            	
                return;
            }

            props.setProperty("Task.COMMENT", 
                              TaskTree.getTaskComment(path));

            props.setProperty("Task.TASK_TITLE",         
                               titleSelected);

            props.setProperty("Task.TASK_TYPE",
            				 new String("TaskTypes.DIRECTORY_CHANGE"));

            props.setProperty(Task.PARAMETERS[0], 
                              titleText.getText());

            props.setProperty(Task.PARAMETERS[1], new String(dirChangeText.getText()));

            props.setProperty(Task.PARAMETERS[2], new String(changeTimeText.getText()));

            // The interval is saved as the selected list string, for example "15", which loadData
            // selects again by equal text.
            props.setProperty(Task.PARAMETERS[3], 
            		pollingBox.getSelectedItem().toString());

            // If the task combo has no selection, toString throws, and the catch below logs the
            // exception without saving or closing.
            String task = taskCombo.getSelectedItem().toString();

            // The localized none entry is saved as the key "All.none" so that loadData's check
            // recognises it whatever the language.
            if(task.equals(Messages.getString("All.none"))){
                     	
                task = "All.none";
            }

            props.setProperty(Task.PARAMETERS[4], task);

            // Parameter 5 is written only when the box is checked. An unchecked box leaves it out
            // of the properties entirely rather than storing "false".
            if(continousCheck.isSelected()){
            	
            	props.setProperty(Task.PARAMETERS[5], "true");
            }
            
            TaskPane.updateTaskTable(props, path);

            // The dialog closes only after updateTaskTable returns; if that call throws, the catch
            // skips dispose and the dialog stays open.
            dispose();

        }catch(Exception e){
        	
            // Save failures are only logged at debug level, with no message shown to the user.
            Log.debug(e);
        }
    }
}
