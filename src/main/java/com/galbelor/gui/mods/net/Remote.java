/*
 * Collects the settings for a remote task, meaning the remote engine's host and port, a remote
 * task title, a wait time and a password, and writes them as task properties. The constructor
 * builds the form and seeds the port and wait time with defaults. It then calls loadData, which
 * overwrites those defaults with saved values when the path is non-empty, and shows the modeless
 * dialog. Button presses reach actionPerformed, which dispatches on the button text. save
 * validates the title and merges the fields into the properties already loaded from the path. It
 * encrypts the password, passes the result to TaskPane and adds a script step when the parent is a
 * TaskSequence.
 */
package com.galbelor.gui.mods.net;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/** Dialog that defines a remote task: the host and port of the remote
 * engine, the remote task title, a wait time and a password.
 */
public class Remote extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;
    
    // Dialog Component declarations
    JButton             cancelButton, applyButton, helpButton;
    
    JLabel              titleLabel;
    
    JLabel              hostLabel, portLabel, waitTimeLabel, remoteTaskLabel, pwdLabel;
    
    JTextField          titleText;
    
    JTextField          hostText;
    JTextField          portText;
    JTextField          waitTimeText;
    JTextField          remoteTaskText;
    /**
     * A password field, so the typed text is read back as a char array through getPassword rather
     * than through getText.
     */
    JPasswordField      pwdText;
    
    // Class fields
    String              path;
    
    // Parent's frame
    JFrame              parentFrame;
    
    
  /**
   *  Constructor. Build GUI
   */
    public Remote(JFrame frame, String path) 
    {
        // The final false makes the dialog modeless, so the constructor returns right after
        // setVisible and the parent frame stays usable while the dialog is open.
        super(frame, Messages.getString("TaskTypes.REMOTE_TASK"), false);

        // Build the dialog's GUI
        parentFrame = frame;
        
        // pack() later resizes the dialog to its preferred size, so this fixed 350x250 only sets
        // the starting bounds before GuiUtils.centerMe positions it.
        setBounds (new Rectangle (0, 0, 350, 250));          
        getContentPane().setLayout(new BorderLayout (10, 5));
        
        // Build the buttons
        helpButton = new JButton(MessagesGui.getString("All.help"));
        // A JButton's default action command is its text, so actionPerformed identifies each
        // button by these same localized strings; a label and its check must use the same message
        // key.
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));

        // Regular fields
        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
        hostLabel = new JLabel(MessagesGui.getString("All.hostLabel"), JLabel.RIGHT);
        portLabel = new JLabel(MessagesGui.getString("All.portLabel"), JLabel.RIGHT);     
        waitTimeLabel = new JLabel(MessagesGui.getString("Chain.terminationTimeLabel"), JLabel.RIGHT);
        remoteTaskLabel = new JLabel(MessagesGui.getString("Remote.remTaskTitleLab"), JLabel.RIGHT);
        pwdLabel = new JLabel(MessagesGui.getString("All.passwordLabel"), JLabel.RIGHT);
        
        titleText = new JTextField (20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		hostText = new JTextField (25);
		hostText.addMouseListener(new CopyPasteClipboard(hostText)); //Add mouse right click option
        portText = new JTextField (5);
        portText.setDocument(new IntegerDocument()); //Allow only integers
        waitTimeText = new JTextField (5);
        waitTimeText.setDocument(new IntegerDocument()); //Allow only integers
        remoteTaskText = new JTextField (20);
        pwdText = new JPasswordField (20);
        
        
        // Build the buttons panel
        JPanel p1 = new JPanel (new FlowLayout (FlowLayout.CENTER));
        p1.add (applyButton);
        p1.add (cancelButton);
        p1.add (helpButton);

    	// We add the feedback button
    	p1.add(new FeedBack(this.getClass().getName()).getButton());
      

        // To make sure that all labels are correctly aligned find
        // the widest one and use it as a "stuffing"
        int strut = 5;
        // The widest preferred width of the six labels becomes the common column width that every
        // row's strut pads up to.
        int biggestLabelSize = Math.max((int)hostLabel.getPreferredSize().getWidth(), (int)titleLabel.getPreferredSize().getWidth());
        biggestLabelSize = Math.max(biggestLabelSize, (int)waitTimeLabel.getPreferredSize().getWidth());
        biggestLabelSize = Math.max(biggestLabelSize, (int)portLabel.getPreferredSize().getWidth());
        biggestLabelSize = Math.max(biggestLabelSize, (int)remoteTaskLabel.getPreferredSize().getWidth());
        biggestLabelSize = Math.max(biggestLabelSize, (int)pwdLabel.getPreferredSize().getWidth());
        
        
        // Title panel
        JPanel p2 = new JPanel (new FlowLayout(FlowLayout.LEFT));
        p2.add (titleLabel);
        // Each strut is 5 plus the gap between this label and the widest one. For example, with a
        // widest label of 120 px and a title label of 70 px, the strut is 5 - 70 + 120 = 55, so
        // every text field starts 125 px after its label's start.
        p2.add(Box.createHorizontalStrut(strut - (int)titleLabel.getPreferredSize().getWidth() +  biggestLabelSize));
        p2.add (titleText);

        
        // Place the buttons and title
        JPanel p3 = new JPanel (new GridLayout (2, 1, 10, 5));
        p3.add (p1); // Buttons
        p3.add (p2); // Title
        getContentPane().add (p3, BorderLayout.NORTH);
           
        // Host, port, remote task, wait time and password
        JPanel p8 = new JPanel (new FlowLayout (FlowLayout.LEFT));
        JPanel p8a = new JPanel (new FlowLayout (FlowLayout.LEFT));
        JPanel p9 = new JPanel (new FlowLayout (FlowLayout.LEFT));
        JPanel p9a = new JPanel (new FlowLayout(FlowLayout.LEFT));
        JPanel p9b = new JPanel (new FlowLayout(FlowLayout.LEFT));
        
        p8.add (hostLabel);
        p8.add(Box.createHorizontalStrut(strut - (int)hostLabel.getPreferredSize().getWidth() +  biggestLabelSize));
        p8.add (hostText);
        // Only the host row gets the variable label from GuiUtils; the other rows end at their
        // text field.
        p8.add(GuiUtils.getVariableLabel()); 
        
        p8a.add (portLabel);
        p8a.add(Box.createHorizontalStrut(strut - (int)portLabel.getPreferredSize().getWidth() +  biggestLabelSize));
        p8a.add (portText);
        
        p9.add (waitTimeLabel);
        p9.add(Box.createHorizontalStrut(strut - (int)waitTimeLabel.getPreferredSize().getWidth() +  biggestLabelSize));
        p9.add (waitTimeText);

        p9a.add (remoteTaskLabel);
        p9a.add(Box.createHorizontalStrut(strut - (int)remoteTaskLabel.getPreferredSize().getWidth() +  biggestLabelSize));
        p9a.add (remoteTaskText);
        
        p9b.add (pwdLabel);
        p9b.add(Box.createHorizontalStrut(strut - (int)pwdLabel.getPreferredSize().getWidth() +  biggestLabelSize));
        p9b.add (pwdText);
  
        // Place panels in the dialog's center
        JPanel p10 = new JPanel (new GridLayout (5, 1, 5, 5));
        p10.add (p8); // Host + variable label
        p10.add (p8a); // Port
        p10.add (p9a); // Remote Task
        p10.add (p9); // Wait Time
        p10.add (p9b); // Password 
        
        getContentPane().add (p10, BorderLayout.CENTER);
        
        // Add listeners
        helpButton.addActionListener (this);
        applyButton.addActionListener (this);
        cancelButton.addActionListener (this);
  
        this.path = path;
        
        // These defaults are set before loadData so that saved values replace them for an existing
        // task, while a new task (empty path) keeps the engine's own port and a wait time of 5.
        portText.setText(Integer.toString(Engine.getEnginePort()));
        waitTimeText.setText("5");
        
        loadData ();
                
        // Paint the interface
        pack ();
        GuiUtils.centerMe(this);
        setVisible (true);
                
		//Add the help file	
		new HelpFile(this);	 		
        
    }
        
  
    /***
     * Loads the saved task parameters into the fields.
     ***/
    public void loadData ()
    {
        // An empty path means a new task, so the fields keep their constructor defaults and the
        // title stays editable. Otherwise the title is locked, so an existing task cannot be
        // renamed here.
        if (path.length() > 0)
        {   
            titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE")); 
            titleText.setEnabled(false);
            hostText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
            portText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
            // The parameter indices are 1 host, 2 port, 3 remote task, 4 wait time and 5 password.
            // save writes the same indices, so the two methods must change together.
            remoteTaskText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
            waitTimeText.setText(ReadData.getPar(path, Task.PARAMETERS[4]));
            pwdText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
        }
        
        
    }
    
    // Dispose the dialog when it is garbage collected
    @Override
    public void finalize() throws Throwable
    {
        dispose ();
    }
    
    /**
     * Process the button presses
     *
     * @param       ae      current action event
     ***/
    @Override
    public void actionPerformed (ActionEvent ae)
    {
        // Any exception raised by cancel, save or the help file is only passed to Log.debug. The
        // dialog then stays as it was and the user sees no error.
        try
        {
            String        cmd;
            
            cmd = ae.getActionCommand ();
            
            // A command matching none of the three strings, such as one from the feedback button
            // if it shares this listener, falls through and does nothing.
            if (cmd.equals (MessagesGui.getString("All.cancel")))
            {
                cancel ();
            }
            else if (cmd.equals (MessagesGui.getString("All.save")))
            {
                save ();
            } 
            else if (cmd.equals(MessagesGui.getString("All.help")))
	        {
	        	//Open the help file
	        	new HelpFile("TaskTypes.REMOTE_TASK");
	        }
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    /** 
     *  Closes window 
     */
    public void cancel ()
    {
        dispose ();
    } // end Cancel
    

   /**
    *  Applies values and closes the window 
    */
    
    public void save ()
    {
    	try
        {
            
            // Starting from the properties already saved at the path keeps any keys that this
            // method does not overwrite. A new task starts from an empty set.
            Properties props = new Properties();
            
            if (path.length() > 0)
            {
                props = UtilityMethods.loadProperties(path);
            }
            
            String titleSelected = titleText.getText ();
            // An empty title shows an error box and returns without disposing, so the user can
            // correct it. A false result from checkValidTitle likewise returns with the dialog
            // still open.
            if (titleSelected.equals(""))
            {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            else
            {
                //Check that the title conforms to the naming rules
                if (!TaskTree.checkValidTitle(titleSelected, path, true)) return;
            }  
                      
            // Save it as a properties file.          
            props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
            // The task type key is fixed here; the same string is also used as the help topic in
            // actionPerformed.
            props.setProperty("Task.TASK_TYPE", new String("TaskTypes.REMOTE_TASK"));
            props.setProperty("Task.TASK_TITLE", titleText.getText ());     
            // The title is written twice, under Task.TASK_TITLE and as parameter 0, and both
            // copies come from the same field value.
            props.setProperty(Task.PARAMETERS[0], titleText.getText ());
            props.setProperty(Task.PARAMETERS[1], new String(hostText.getText ()));
            props.setProperty(Task.PARAMETERS[2], new String(portText.getText ()));
            props.setProperty(Task.PARAMETERS[3], new String(remoteTaskText.getText ()));
            props.setProperty(Task.PARAMETERS[4], new String(waitTimeText.getText ()));
            
            // Store the password encrypted
            String pwd = PasswordEncDec.encryptPassword(new String(pwdText.getPassword()));	            
            props.setProperty(Task.PARAMETERS[5], pwd);
               
            // The finished properties and the original path go to TaskPane.updateTaskTable before
            // any sequence step is added, so an exception here skips both the step and the
            // dispose.
            TaskPane.updateTaskTable(props, path);
            
            // Only a TaskSequence parent receives the title as a new script step; with any other
            // parent frame the dialog simply closes.
            if(parentFrame instanceof TaskSequence)
            {
            	TaskSequence vs = (TaskSequence) parentFrame;
            	vs.addNewStepToScript(titleText.getText ()); // Add step to the script
            }
            
            // Reached only when every earlier step succeeded; a failed save leaves the dialog open
            // with the user's input intact.
            dispose();
        }
        catch (Exception exception)
        {
            Log.debug(exception);
        }
        
    }
    
}
