/*
 * Shows a non-modal form for a delay task, with a title and an integer delay time, filled from
 * stored data when the tree path is not empty. The constructor sizes and lays out the dialog,
 * loads the data, shows it, and then routes window closing to cancel. Button presses reach
 * actionPerformed, which picks cancel, save or help by the button's label. save checks the title,
 * gathers the fields into Properties keyed by the task parameter names and passes them, with the
 * path, to TaskPane.updateTaskTable before disposing.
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
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.IntegerDocument;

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
 * Displays the parameter screen for a DELAY task.
 */
public class Delay extends JDialog implements ActionListener
{
  private static final long serialVersionUID = 1L;
  
  JButton       cancelButton, applyButton, helpButton;
  JLabel        titleLabel,delayLabel;
  JTextField    titleText,delayText;
  String        path;
  /**
   * Create the delay display form
   * @param f the parent frame
   * @param path the full path in the name tree of the task
   */
  public Delay(Frame f, String path)
  {
	super(f, Messages.getString("TaskTypes.DELAY"), false);
    
	//establish size of frame
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	Dimension scrnSize = toolkit.getScreenSize();
	// The starting size is 85% of the screen width and 80% of its height; a 1920x1080 screen gives
	// 1632x864. The pack call further down then resizes the dialog to its preferred size.
	int frameWidth = scrnSize.width*17/20;
	int frameHeight = scrnSize.height*8/10;
	setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

    getContentPane().setLayout(new BorderLayout(10, 5));

    //create the panes and their components
	helpButton = new JButton(MessagesGui.getString("All.help"));
    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    applyButton = new JButton(MessagesGui.getString("All.save"));
    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
	delayLabel = new JLabel(MessagesGui.getString("Delay.delayTimeLabel"), SwingConstants.RIGHT);
    titleText = new JTextField(10);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
    delayText = new JTextField(10);
	delayText.addMouseListener(new CopyPasteClipboard(delayText));
	// Installing the integer document replaces the field's model, and no default text follows, so
	// a new task starts with an empty delay.
	delayText.setDocument(new IntegerDocument());

    //create the buttons panel
    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.add(applyButton);
    p1.add(cancelButton);
	p1.add(helpButton);
	p1.add(new FeedBack(this.getClass().getName()).getButton());

    int strut = 5;
    // The wider of the two labels sets a common indent: each row gets a strut of 5 minus its own
    // label width plus this value. With a 40-pixel title label and a 70-pixel delay label, the
    // title strut is 5 - 40 + 70 = 35 and the delay strut is 5, so both fields start at 75.
    int biggestLabelSize = Math.max(delayLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
    //create the task's title panel
    JPanel p2 = new JPanel(new BorderLayout());
	JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p14.add(titleLabel);
    p14.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
    p14.add(titleText);
	// Putting the flow panel in the WEST slot keeps the title row at its preferred width on the
	// left, instead of stretching it across the header.
	p2.add(p14,BorderLayout.WEST);
	
    //create the header panel
    JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 0));
    p3.add(p1);
    p3.add(p2);
    getContentPane().add(p3, BorderLayout.NORTH);
  
    //the dialog's center
    JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p5.add(delayLabel);
	p5.add(Box.createHorizontalStrut(strut - delayLabel.getPreferredSize().width + biggestLabelSize));
    p5.add(delayText);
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
    
	// Closing the window through its frame control goes through cancel, which disposes the dialog
	// without saving.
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
	  // The delay is shown exactly as stored in the second parameter slot.
	  delayText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
    }
  }

  /**
   * Perform the button actions - cancel, save or help
   */
  public void actionPerformed(ActionEvent ae)
  {
	// Any exception from the chosen action is logged and otherwise ignored, and the dialog stays
	// as it was.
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
    			 	// Help is looked up by the task-type key, the same key used for the dialog
    			 	// title.
    			 	new HelpFile("TaskTypes.DELAY");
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
   * Bring up a file browser and put the chosen path into the delay field
   */
  public void selectedTargetBrowse()
  {
	//Create a file chooser
	JFileChooser chooser = new JFileChooser();
	int returnVal = chooser.showOpenDialog(this);
	// Only an approved choice changes the field; cancelling the chooser leaves the current text.
	if (returnVal == JFileChooser.APPROVE_OPTION)
	{
       	//get the filename that was picked.
       	String dir = (chooser.getSelectedFile()).getPath();
		delayText.setText(dir);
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
      // An empty title shows a message and returns, leaving the dialog open and nothing written.
      if (titleSelected.equals(""))
      {
	      JOptionPane.showMessageDialog(null,MessagesGui.getString("All.pleaseEnterTitle"),
	                                    MessagesGui.getString("All.error"),
	                                    JOptionPane.INFORMATION_MESSAGE);
		return;
      }
      if (!TaskTree.checkValidTitle(titleSelected, path, true))
      {
        return;
      }
      
      // The existing comment is read from the tree by path and carried over, so saving from this
      // form keeps it.
      props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
      
      props.setProperty("Task.TASK_TYPE", new String("TaskTypes.DELAY"));
      
      props.setProperty("Task.TASK_TITLE", titleText.getText());
      
      props.setProperty(Task.PARAMETERS[0], titleText.getText());
      
      // The delay text is stored as typed, including an empty string when nothing was entered.
      props.setProperty(Task.PARAMETERS[1], delayText.getText());
      
      TaskPane.updateTaskTable(props, path);
      // The dialog is disposed only after a successful table update; an exception before this
      // point is logged and the dialog stays open.
      dispose();
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
  }
}
