/*
 * Shows a modeless dialog for creating or editing a message task, with a title field, a wrapping
 * text area, and save and cancel buttons. The constructor builds the layout, stores the task path
 * and calls loadData. loadData fills the fields only when the path is non-empty, which is the case
 * when an existing task is edited. Button presses reach actionPerformed, which dispatches by
 * matching the action command against the localized button labels. save checks the title, gathers
 * the type key, title, comment and message into a Properties object, and hands it with the path to
 * TaskPane.updateTaskTable before disposing the dialog.
 */
package com.galbelor.gui.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This GUI is used to create a message task.
 */
public class Message extends JDialog implements ActionListener{

    private static final long serialVersionUID = 1L;

	/** Cancel button */
    JButton cancelButton;

    /** Apply button */
    JButton applyButton;

    /** Title label */
    JLabel titleLabel;

    /** Title textfield */
    JTextField titleText;

    /** Message text area */
    JTextArea messageText;

    /** Task Path */
    String path;

    /**
     * Constructor to build the gui
     *
     * @param f Frame
     * @param path of the task
     */
    public Message(Frame f, String path) {

        // The false flag makes the dialog modeless, so setVisible below returns at once and saving
        // happens later through the button handler.
        super(f, Messages.getString("TaskTypes.MESSAGE"), false);

        // pack() further down resizes the dialog to its preferred size, so these bounds only hold
        // until then.
        this.setBounds(new Rectangle(0, 0, 350, 250));

        this.getContentPane().setLayout(new BorderLayout(10, 10));

        
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));

        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
        titleText = new JTextField(10);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

        messageText = new JTextArea(5, 10);
        messageText.setLineWrap(true);

        JPanel p1 = new JPanel(new GridLayout(1, 3, 10, 10));
        p1.add(applyButton);
        p1.add(cancelButton);

        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2.add(titleLabel);
        p2.add(titleText);

        JPanel p3 = new JPanel(new GridLayout(2, 1, 10, 10));
        p3.add(p1);
        p3.add(p2);

        getContentPane().add(p3, BorderLayout.NORTH);

        JPanel p4 = new JPanel(new GridLayout(1, 1, 10, 10));
        p4.add(messageText);
        
        getContentPane().add(p4, BorderLayout.CENTER);

        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // The path must be assigned before loadData, which reads it to decide between a new task
        // and editing an existing one.
        this.path = path;

        loadData();

        pack();

        GuiUtils.centerMe(this);

        this.setVisible(true);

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

            String messageString = ReadData.getPar(path, Task.PARAMETERS[1]);        

            // Stored messages keep their line breaks as the *EOL* marker, and this turns them back
            // into real newlines for the text area.
            messageString = UtilityMethods.replaceString(messageString, "*EOL*", "\n");

            messageText.setText(messageString);
        }
    }

    /** Frees used resources */
    public void finalize() throws Throwable{

        dispose();
    }

    /**
     * Event handler for the buttons.
     *
     * @param ae ActionEvent
     */
    public void actionPerformed(ActionEvent ae){

        String cmd = ae.getActionCommand();

        // A JButton's action command defaults to its label text, so this matching only works while
        // the buttons are created with the same MessagesGui keys.
        if (cmd.equals(MessagesGui.getString("All.cancel"))){

            cancel();

        }else if (cmd.equals(MessagesGui.getString("All.save"))){

            save();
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

            // An empty title stops the save with an error box and leaves the dialog open so the
            // user can correct it.
            if (titleSelected.equals("")){
            	
                JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), 
                                              MessagesGui.getString("All.error"), 
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }

            // A title rejected by TaskTree.checkValidTitle also returns without saving and keeps
            // the dialog open.
            if(!TaskTree.checkValidTitle(titleSelected, path, true)){
            	
                return;
            }

            props.setProperty("Task.COMMENT", 
                           TaskTree.getTaskComment(path));

            // The type is stored as its message key, not as the translated text shown in the title
            // bar.
            props.setProperty("Task.TASK_TYPE",
            		new String("TaskTypes.MESSAGE"));

            props.setProperty("Task.TASK_TITLE",            	
            			titleText.getText());
            
            props.setProperty(Task.PARAMETERS[0], 
                     		   titleText.getText());           

            String messageString = messageText.getText();

            // Newlines become the *EOL* marker so the message is stored on one line, and loadData
            // reverses this. For example, "a\nb" is saved as "a*EOL*b".
            messageString = UtilityMethods.replaceString(messageString, "\n", "*EOL*");
            
            props.setProperty(Task.PARAMETERS[1], new String(messageString));
            
            TaskPane.updateTaskTable(props, path);

            dispose();

        }catch(Exception e){
        	
            // Any exception while saving is only logged at debug level, and because dispose is
            // skipped the dialog stays open.
            Log.debug(e);
        }
    }
}
