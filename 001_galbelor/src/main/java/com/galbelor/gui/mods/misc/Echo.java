/*
 * Shows a non-modal form for an echo task, with a title and free text, filled from stored data
 * when the tree path is not empty. The constructor sizes and lays out the dialog, loads the data,
 * shows it, and then routes window closing to cancel. actionPerformed chooses cancel, save or help
 * by comparing the button label with the localized strings. save checks the title, builds a
 * Properties set keyed by the task parameter names and hands it, with the path, to
 * TaskPane.updateTaskTable before disposing.
 */
package com.galbelor.gui.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.CopyPasteClipboard;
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
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Displays the parameter screen for a ECHO task.
 */
public class Echo extends JDialog implements ActionListener
{
  private static final long serialVersionUID = 1L;
  
  JButton       cancelButton, applyButton, helpButton;
  JLabel        titleLabel,echoLabel;
  JTextField    titleText,echoText;
  String        path;
  /**
   * Create the Echo display form
   * @param f the parent frame
   * @param path the full path in the name tree of the task
   */
  public Echo(Frame f, String path)
  {
	super(f, Messages.getString("TaskTypes.ECHO"), false);
    
	//establish size of frame
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	Dimension scrnSize = toolkit.getScreenSize();
	// The initial bounds are 85% of the screen width and 80% of its height, e.g. 1632x864 on a
	// 1920x1080 screen. The later pack call resizes the dialog to its preferred size.
	int frameWidth = scrnSize.width*17/20;
	int frameHeight = scrnSize.height*8/10;
	setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

    getContentPane().setLayout(new BorderLayout(10, 5));

    //create the panes and their components
	helpButton = new JButton(MessagesGui.getString("All.help"));
    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    applyButton = new JButton(MessagesGui.getString("All.save"));
    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
	echoLabel = new JLabel(MessagesGui.getString("Echo.echoLabel"), SwingConstants.RIGHT);
    titleText = new JTextField(10);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
    // The echo field is 25 columns wide and has no restricting document, so it takes any text. The
    // mouse listener attaches clipboard handling to it.
    echoText = new JTextField(25);
    echoText.addMouseListener(new CopyPasteClipboard(echoText));

    //create the buttons panel
    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.add(applyButton);
    p1.add(cancelButton);
	p1.add(helpButton);

    int strut = 5;
    // The wider label sets the indent: each row's strut is 5 minus its own label width plus this
    // value. A 40-pixel title label with an 80-pixel echo label gives a title strut of 45 and an
    // echo strut of 5, so both fields start at 85.
    int biggestLabelSize = Math.max(echoLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
    //create the task's title panel
    JPanel p2 = new JPanel(new BorderLayout());
	JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p14.add(titleLabel);
    p14.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
    p14.add(titleText);
	// In the WEST slot the title row keeps its preferred width at the left edge of the header.
	p2.add(p14,BorderLayout.WEST);
	
    //create the header panel
    JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 0));
    p3.add(p1);
    p3.add(p2);
    getContentPane().add(p3, BorderLayout.NORTH);
  
    //the dialog's center
    JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p5.add(echoLabel);
	p5.add(Box.createHorizontalStrut(strut - echoLabel.getPreferredSize().width + biggestLabelSize));
    p5.add(echoText);
	// The label from GuiUtils is added after the field, so it sits at the end of the same
	// left-aligned row.
	p5.add(GuiUtils.getVariableLabel());
    JPanel p11 = new JPanel(new GridLayout(1,1,5,0));
    p11.add(p5);
    getContentPane().add(p11, BorderLayout.CENTER);
    
    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);
    helpButton.addActionListener(this);
    
    this.path = path;
	loadData();
    pack();
    GuiUtils.centerMe(this);
    setVisible(true);
	new HelpFile(this);
    
	// The frame's close control goes through cancel, so closing the window never saves.
	addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        cancel();
    } });
	
  }

  /**
   * Load the task data from storage and display it
   */
  public void loadData()
  {
    if (path.length() > 0)
    {
      titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
	  // The echo text is shown exactly as stored in the second parameter slot.
	  echoText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
    }
  }

  /**
   * Perform the button actions - cancel, save or help
   */
  public void actionPerformed(ActionEvent ae)
  {
	// Exceptions from any action are logged only, leaving the dialog open and unchanged.
	try
	{
	    String cmd = ae.getActionCommand();
		if (cmd.equals(MessagesGui.getString("All.cancel")))
		{
			cancel();
		} else
		{
			if (cmd.equals(MessagesGui.getString("All.save")))
			{
        		save();
			} else
			{
	        	if (cmd.equals(MessagesGui.getString("All.help")))
				{
    			 	// Help is opened for the echo task-type key.
    			 	new HelpFile("TaskTypes.ECHO");
				}
			}
		}
	} 
    catch (Exception e)
	{
		Log.debug(e);
	}
  }

  /**
   * Exit without saving
   */
  public void cancel()
  {
    dispose();
  }

  /**
   * Bring up a file browser and put the chosen path into the echo field
   */
  public void selectedTargetBrowse()
  {
	//Create a file chooser
	JFileChooser chooser = new JFileChooser();
	int returnVal = chooser.showOpenDialog(this);
	// Only an approved selection replaces the echo text; cancelling keeps what was there.
	if (returnVal == JFileChooser.APPROVE_OPTION)
	{
       	//get the filename that was picked.
       	String dir = (chooser.getSelectedFile()).getPath();
		echoText.setText(dir);
	} 
  }

  /**
   * Gather the entered data, validate it and pass it to TaskPane.updateTaskTable
   */
  public void save()
  {
    try
    {
      Properties props = new Properties();
      String titleSelected = titleText.getText();
      // An empty title shows an error and returns before anything is gathered, so the dialog stays
      // open.
      if (titleSelected.equals(""))
      {
	      JOptionPane.showMessageDialog(null,MessagesGui.getString("All.pleaseEnterTitle"),
	                                    MessagesGui.getString("All.error"),
	                                    JOptionPane.ERROR_MESSAGE);
		return;
      }
      // If checkValidTitle returns false, save returns quietly with nothing stored and the dialog
      // still open.
      if (!TaskTree.checkValidTitle(titleSelected, path , true))
      {
        return;
      }
      
      props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
      
      // The type key stored here, not the localized name, identifies the task type in the saved
      // properties.
      props.setProperty("Task.TASK_TYPE", new String("TaskTypes.ECHO"));
      
      props.setProperty("Task.TASK_TITLE", titleText.getText());
      
      props.setProperty(Task.PARAMETERS[0], titleText.getText());
      
      // The echo text is saved unchanged, so an empty field stores an empty string.
      props.setProperty(Task.PARAMETERS[1], echoText.getText());
      
      TaskPane.updateTaskTable(props, path);
      // Disposal follows the table update, so a failure before it leaves the dialog open with its
      // input.
      dispose();
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
  }
}
