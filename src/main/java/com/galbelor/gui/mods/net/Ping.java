package com.galbelor.gui.mods.net;

import com.galbelor.engine.Messages;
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
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Dialog that defines a ping task: a host and a port to check.
 */
public class Ping extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;
    
    // Dialog Component declarations
    JButton             cancelButton, applyButton, helpButton;
    
    JLabel              titleLabel;
    
    JLabel              hostLabel, portLabel;
    
    JTextField          titleText;
    
    JTextField          hostText;
    JTextField          portText;
    
    // Class fields
    String              path, Type; 
    
    // Parent's frame
    JFrame              parentFrame;
    
    
  /**
   *  Constructor. Build GUI
   */
    public Ping(JFrame frame, String path)
    {
        // The dialog is modeless, so the owning frame stays usable while the task is edited.
        super(frame, Messages.getString("TaskTypes.PING"), false);
        
        // Build the dialog's GUI
        parentFrame = frame;
        
        // Size the dialog relative to the screen
    	Toolkit toolkit = Toolkit.getDefaultToolkit();
    	Dimension scrnSize = toolkit.getScreenSize();
    	// Takes 85% of the screen width and 80% of its height, e.g. 1920x1080 gives 1632x864.
    	// pack() below replaces this size, so only the origin matters afterwards.
    	int frameWidth = scrnSize.width * 17 / 20;
    	int frameHeight = scrnSize.height * 8 / 10;

        setBounds(new Rectangle (0, 0, frameWidth, frameHeight));
        getContentPane().setLayout(new BorderLayout (10, 5));
        
        // Build the buttons
        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));

        // Regular fields
        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
        hostLabel = new JLabel(MessagesGui.getString("All.hostLabel"), JLabel.RIGHT);
        portLabel = new JLabel(MessagesGui.getString("All.portLabel"), JLabel.RIGHT);     
        
        titleText = new JTextField (20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		hostText = new JTextField (25);
		hostText.addMouseListener(new CopyPasteClipboard(hostText)); //Add mouse right click option
        portText = new JTextField (5);
        // The port field accepts only digits, though it may still be empty when saved.
        portText.setDocument(new IntegerDocument()); //Allow only integers
        
        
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
        // The widest label sets a common column width. Each row then pads its own label with a
        // strut of 5 plus the width difference, so the text fields line up.
        int biggestLabelSize = Math.max((int)hostLabel.getPreferredSize().getWidth(), (int)titleLabel.getPreferredSize().getWidth());
        biggestLabelSize = Math.max(biggestLabelSize, (int)portLabel.getPreferredSize().getWidth());
        

        // Title panel
        JPanel p2 = new JPanel (new BorderLayout());
        JPanel p14 = new JPanel (new FlowLayout(FlowLayout.CENTER));
        p14.add (titleLabel);
        // The strut is 5 for the widest label and grows for narrower ones. With labels of 40 and
        // 60 pixels, the 40-pixel label gets a strut of 25.
        p14.add(Box.createHorizontalStrut(strut - (int)titleLabel.getPreferredSize().getWidth() +  biggestLabelSize));
        p14.add (titleText);
        p2.add (p14, BorderLayout.WEST);

        
        // Place the buttons and title
        JPanel p3 = new JPanel (new GridLayout (2, 1, 5, 0));
        p3.add (p1); // Buttons
        p3.add (p2); // Title
        getContentPane().add (p3, BorderLayout.NORTH);
           
        // Host and port
        JPanel p4 = new JPanel (new FlowLayout (FlowLayout.LEFT));
        JPanel p6 = new JPanel (new FlowLayout (FlowLayout.LEFT));
        
        p4.add (hostLabel);
        p4.add(Box.createHorizontalStrut(strut - (int)hostLabel.getPreferredSize().getWidth() +  biggestLabelSize));
        p4.add (hostText);

        p6.add (portLabel);
        p6.add(Box.createHorizontalStrut(strut - (int)portLabel.getPreferredSize().getWidth() +  biggestLabelSize));
        p6.add (portText);

     
        // Place the host and port panels in the dialog's center
        JPanel p11 = new JPanel (new GridLayout (2, 1, 5, 0));
        p11.add (p4); // Host
        p11.add (p6); // Port 
        
        getContentPane().add (p11, BorderLayout.CENTER);
        
        // Add listeners
        helpButton.addActionListener (this);
        applyButton.addActionListener (this);
        cancelButton.addActionListener (this);
        
        this.path = path;
        // Fields must exist before loadData fills them, and they must be filled before pack() so
        // the layout is sized to the loaded text.
        loadData ();
        
        // Paint the interface
        pack ();
        GuiUtils.centerMe(this);
        // The window listener is added only after setVisible, so it is not yet attached during
        // this first show.
        setVisible (true);
                
		//Add the help file	
		new HelpFile(this);	 		
		
		// Cancel when the window is closed
		this.addWindowListener(new WindowAdapter()
		{
		 @Override
		 public void windowClosing(WindowEvent e)
		 {
			 // Closing the window discards edits, the same as pressing Cancel.
			 cancel();
		 }
		});
    }
        
    /***
     * Loads the saved task parameters into the fields.
     ***/
    public void loadData ()
    {
        // An empty path means a new task. A non-empty path means an existing task whose values are
        // read back.
        if (path.length() > 0)
        {   
            titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE")); 
            // The title of an existing task is locked and cannot be edited here.
            titleText.setEnabled(false);
            // PARAMETERS[1] holds the host and PARAMETERS[2] the port; save() writes them under
            // the same keys.
            hostText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
            portText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
        }
        
        
    }
    
    /**
     * Process the button presses
     *
     * @param       ae      current action event
     ***/
    @Override
    public void actionPerformed (ActionEvent ae)
    {
        try
        {
            String        cmd;
            
            cmd = ae.getActionCommand ();
            
            // Buttons are told apart by their localized label text, so each label must stay unique
            // and match the text used when the buttons were built.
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
	        	new HelpFile("TaskTypes.PING");
	        }
        }
        catch (Exception e)
        {
            // Any failure is only logged, and the dialog stays open.
            Log.debug (e);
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
    *  Saves the task parameters and closes the window.
    */    
    public void save ()
    {
        try
        {
            
            Properties props = new Properties();
            
            // When editing, the stored properties are loaded first, so keys this dialog does not
            // set are kept.
            if (path.length() > 0)
            {
                props = UtilityMethods.loadProperties(path);
            }
     
            String titleSelected = titleText.getText ();
            // An empty title stops the save and keeps the dialog open.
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
            // PARAMETERS[0] repeats the title; the task type key marks this as a ping task.
            props.setProperty("Task.TASK_TYPE", new String("TaskTypes.PING"));
            props.setProperty("Task.TASK_TITLE", titleText.getText ());     
            props.setProperty(Task.PARAMETERS[0], titleText.getText ());
            props.setProperty(Task.PARAMETERS[1], hostText.getText ());
            props.setProperty(Task.PARAMETERS[2], portText.getText ());
                          
            
            TaskPane.updateTaskTable(props, path);
            
            // When opened from a task sequence, the saved task is also appended as a step of that
            // sequence.
            if(parentFrame instanceof TaskSequence)
            {
            	TaskSequence vs = (TaskSequence) parentFrame;
            	vs.addNewStepToScript(titleText.getText ()); // Add step to the script
            }
            dispose ();
        }
        catch (Exception exception)
        {
            Log.debug(exception);
        }
    } 
    
}
