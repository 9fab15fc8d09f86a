/*
 * Shows a modeless dialog for creating or editing a wake-up task, with a title field and a combo
 * box of three localized wake-up options. The constructor lays out the rows, stores the path and
 * calls loadData, which fills the fields only for a non-empty path, meaning an existing task.
 * actionPerformed dispatches save, cancel and help by matching the action command against
 * localized labels, and logs any exception. The option is kept as a message key in storage and as
 * translated text in the combo box. loadData translates the key with Messages.getString, and save
 * maps the text back with Messages.getKey before passing the properties to
 * TaskPane.updateTaskTable.
 */
package com.galbelor.gui.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Wakeup extends JDialog implements ActionListener{

    private static final long serialVersionUID = 1L;

	/** Cancel button */
    JButton   cancelButton;

    /** Apply button */
    JButton   applyButton;

    /** Help button */
    JButton   helpButton;

    /** Title Label */
    JLabel    titleLabel;

    /** Option label */
    JLabel    optionLabel;

    /** Title textfield */
    JTextField titleText;

    /** Option combobox */
    JComboBox  optionBox;

    /** Path of the task */
    String     path;

    /** Wakeup option items */
    Object[] optionItems = { 
    				  Messages.getString("WakeupTask.MOUSE_MOVE"),
                      Messages.getString("WakeupTask.KEY_STROKE"),
                      Messages.getString("WakeupTask.MOUSE_CLICK")
                     };

    /**
     * Constructor to build the gui
     *
     * @param f decorated frame container
     * @param path of the task
     */
    public Wakeup(Frame f, String path) {

        super(f, Messages.getString("TaskTypes.WAKE_UP"), false);     
       
        Toolkit toolkit = Toolkit.getDefaultToolkit();

        Dimension scrnSize = toolkit.getScreenSize();

        // These lines size the dialog to 85% of the screen width and 80% of its height; for
        // example, a 1920x1080 screen gives 1632x864. pack() further down then replaces this with
        // the preferred size.
        int frameWidth   = (scrnSize.width * 17) / 20;
        int frameHeight  = (scrnSize.height * 8) / 10;

        this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

        this.getContentPane().setLayout(new BorderLayout(10, 5));

        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));

        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), 
                                SwingConstants.RIGHT);

        optionLabel = new JLabel(MessagesGui.getString("Wakeup.wakeupOption"),
                                 SwingConstants.RIGHT);

        titleText = new JTextField(10);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

        // Building the combo box from the array selects its first item, so a new task saves the
        // first option unless the user picks another.
        optionBox = new JComboBox(optionItems);

        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(applyButton);
        p1.add(cancelButton);
        p1.add(new FeedBack(this.getClass().getName()).getButton());

        int strut = 5;

        // The widest label sets a common column. Each row adds a strut of 5 minus its own label
        // width plus this maximum, so label and strut together take the same width in every row.
        // For labels of 40 and 90 px, the title strut is 55 and the option strut is 5, and both
        // rows reach 95 px before their field.
        int biggestLabelSize = Math.max(optionLabel.getPreferredSize().width, 
                                    titleLabel.getPreferredSize().width);

        JPanel p2 = new JPanel(new BorderLayout());
        JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));

        p14.add(titleLabel);
        p14.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
        p14.add(titleText);
        p2.add(p14, BorderLayout.WEST);

        JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 0));
        p3.add(p1);
        p3.add(p2);

        getContentPane().add(p3, BorderLayout.NORTH);

        JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));

        p7.add(optionLabel);
        p7.add(Box.createHorizontalStrut(strut - optionLabel.getPreferredSize().width + biggestLabelSize));
        p7.add(optionBox);
        
        getContentPane().add(p7, BorderLayout.CENTER);

        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);

        // The path must be set before loadData, which uses its length to tell a new task from an
        // edited one.
        this.path = path;

        loadData();

        pack();

        GuiUtils.centerMe(this);

        this.setVisible(true);

        // Help for this dialog
        new HelpFile(this);

        // Closing the window from its frame routes to cancel, which disposes the dialog rather
        // than just hiding it.
        this.addWindowListener(new WindowAdapter(){
    		
            public void windowClosing(WindowEvent e){
    			
                cancel();
            }
        });
    }


    /**
     * Load the task properties if the task is being
     * edited.
     */
    public void loadData(){

        if(path.length() > 0){

            titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));

            // Parameter 1 holds the stored option key. If its translation matches no combo item,
            // the non-editable box keeps its current selection.
            String option = ReadData.getPar(path, Task.PARAMETERS[1]);                            

            // The option is stored as a message key; the combobox holds the translated text
            optionBox.setSelectedItem(Messages.getString(option));         
        }
    }      

    /**
     * Event handler 
     *
     * @param ae ActionEvent
     */
    public void actionPerformed(ActionEvent ae){

        try{
        	
            String cmd = ae.getActionCommand();

            // Action commands default to the button labels, so these comparisons depend on the
            // buttons being built with the same MessagesGui keys.
            if (cmd.equals(MessagesGui.getString("All.cancel"))){

                cancel();

            }else if (cmd.equals(MessagesGui.getString("All.save"))){

                save();

            } else if (cmd.equals(MessagesGui.getString("All.help"))){

                // The help command opens help by the task type key instead of by this dialog
                // instance.
                new HelpFile("TaskTypes.WAKE_UP");
            }

        }catch(Exception e){
        	
            // Any exception from the handlers is logged at debug level and otherwise ignored, so
            // the dialog stays as it was.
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
     * Save the task properties
     */
    public void save(){

        try{

            Properties props = new Properties(); 

            String titleSelected = titleText.getText();

            // An empty title shows an error box and returns, leaving the dialog open with its
            // input.
            if (titleSelected.equals("")){
               	
                JOptionPane.showMessageDialog(null, 
                                              MessagesGui.getString("All.pleaseEnterTitle"), 
                                              MessagesGui.getString("All.error"), 
                                              JOptionPane.ERROR_MESSAGE);
 
                return;
            }

            // A title that TaskTree.checkValidTitle rejects also returns without saving and
            // without closing the dialog.
            if(!TaskTree.checkValidTitle(titleSelected, path, true)){

                return;
            }

            props.setProperty("Task.COMMENT", 
                              TaskTree.getTaskComment(path));

            props.setProperty("Task.TASK_TYPE", new String("TaskTypes.WAKE_UP"));

            props.setProperty("Task.TASK_TITLE",          
                               titleText.getText());

            props.setProperty(Task.PARAMETERS[0], 
                              titleText.getText());

            // The combo box holds translated text, so getKey maps it back to the message key, and
            // the stored option stays the same whatever the display language.
            String option = optionBox.getSelectedItem().toString();

            props.setProperty(Task.PARAMETERS[1], 
            		Messages.getKey(option));
            
            TaskPane.updateTaskTable(props, path);

            dispose();

        }catch(Exception e){
        	
            // If saving throws, the exception is only logged, and the dialog stays open because
            // dispose is not reached.
            Log.debug(e);
        }
    }
}
