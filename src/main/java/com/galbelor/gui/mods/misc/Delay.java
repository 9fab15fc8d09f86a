/*
 * Builds a non-modal dialog that creates or edits a task of type TaskTypes.DELAY, storing a title
 * and a delay time. The constructor sizes and lays out the dialog, fills the fields through
 * loadData when path names an existing task, shows it, and routes Save, Cancel and Help clicks to
 * actionPerformed. save checks the title, merges the values into the task's properties, hands them
 * to TaskPane.updateTaskTable and, for a TaskSequence parent, adds the task as a step. Closing the
 * window is routed to cancel.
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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Delay extends JDialog implements ActionListener 
{  
	private static final long serialVersionUID = 1L;

	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;	
	JLabel titleLabel;
	JLabel delayLabel;	
	JTextField titleText;
	JTextField delayText;
			
	String path;
	JFrame parentFrame;
											
	public Delay(JFrame f, String path)		
	{
		super(f, Messages.getString("TaskTypes.DELAY"), false);		// Delay									
		this.parentFrame = f;		
		Toolkit toolkit 		= Toolkit.getDefaultToolkit();
		Dimension scrnSize 		= toolkit.getScreenSize();
		// Initial bounds are 85% of the screen width and 80% of its height, e.g. 1632 by 864 on a
		// 1920 by 1080 screen; pack later resizes the dialog to its preferred size.
		int frameWidth=scrnSize.width*17/20;
		int frameHeight=scrnSize.height*8/10;
		this.setBounds(new Rectangle(0,0,frameWidth,frameHeight));						
		this.getContentPane().setLayout(new BorderLayout(10,5));
				
		helpButton =  new JButton(MessagesGui.getString("All.help"));   // Help
		cancelButton =  new JButton(MessagesGui.getString("All.cancel"));   // Cancel
		applyButton =  new JButton(MessagesGui.getString("All.save"));   	// Save

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);  			// Task title
		delayLabel = new JLabel(MessagesGui.getString("Delay.delayTimeLabel"), SwingConstants.RIGHT);	// Delay time
		
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip")); // Give each task a constant name
		delayText = new JTextField(10);			  	
		delayText.addMouseListener(new CopyPasteClipboard(delayText));
    	// Whatever the IntegerDocument lets through is what save stores unchanged as parameter 1.
    	delayText.setDocument(new IntegerDocument());
					
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));	
		p1.add(applyButton);	
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());
		
		//***************************************************************************************************************									
		
		int strut = 5;
		int biggestLabelSize;
		
		// Pad each label to the widest one so the fields line up
		biggestLabelSize = Math.max( delayLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		
		// Placing the centered title row in the WEST of a BorderLayout keeps it at its preferred
		// width against the left edge.
		JPanel p2 = new JPanel(new BorderLayout());
				
		JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));	
		p14.add(titleLabel);
		p14.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p14.add(titleText);
		p2.add(p14, BorderLayout.WEST);
		
		JPanel p3 = new JPanel(new GridLayout(2,1, 5, 0));	
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);
								
		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));	
		p5.add(delayLabel);
		p5.add(Box.createHorizontalStrut(strut - delayLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(delayText);
		
		// A one-cell grid stretches the delay row across the whole CENTER area.
		JPanel p11 = new JPanel(new GridLayout(1,1, 5, 0));
		p11.add(p5);
		
		getContentPane().add(p11, BorderLayout.CENTER);
																			
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		
		this.path = path;
		// path must be set before loadData reads it; an empty path leaves the fields blank.
		loadData();
		pack();
		GuiUtils.centerMe(this);		
		setVisible(true);
		new HelpFile(this);
		// Closing the window through its frame goes through cancel, which disposes the dialog.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}
		});
	}
	//***************************************************************************************************************	
	public void loadData()
	{			  
		// Existing task: title shown but disabled, and the delay filled from parameter 1.
		if (path.length() > 0)
		{
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));			
			titleText.setEnabled(false);			
			delayText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
		}	  	 
	}
	//***************************************************************************************************************		
	public void actionPerformed(ActionEvent ae)
	{								
		try
		{
			String cmd = ae.getActionCommand();   		
			// Matches on the button labels, which are these buttons' default action commands.
			if (cmd.equals(MessagesGui.getString("All.cancel")))  			cancel();   						// Cancel
			else if (cmd.equals(MessagesGui.getString("All.save")))   		save();       						// Save		
			else if (cmd.equals(MessagesGui.getString("All.help")))			new HelpFile("TaskTypes.DELAY");  		
		}
		catch(Exception e) {  Log.debug(e); }  
	}
	//***************************************************************************************************************	
	public void cancel()
	{		
		dispose();
	}
	//***************************************************************************************************************		
	public void selectedTargetBrowse()
	{
        // On approval the chosen file's full path replaces the text in the delay field.
        JFileChooser chooser = new JFileChooser();     // Open the file chooser
        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
		{
		  String dir = chooser.getSelectedFile().getPath();					// Get the selected path  		
		  delayText.setText(dir);						// Put it in the delay text field
		} 		
	}
	//***************************************************************************************************************		
	public void save()
	{	
		try
		{
			Properties props = new Properties();
			// Existing properties are loaded first so keys not set here survive the save.
			if (path.length() > 0) props = UtilityMethods.loadProperties(path);
						
			String titleSelected = titleText.getText();
			
			// Only the title is checked; an empty delay is saved as an empty string.
			if (titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), // Please enter a title for the task
										      MessagesGui.getString("All.error"),			   // Error
										      JOptionPane.INFORMATION_MESSAGE);
				return;
			}			
			// A false result stops the save with nothing written and the dialog open.
			if  (!TaskTree.checkValidTitle(titleSelected, path, true)) return;
																		
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));			
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.DELAY"));		
			props.setProperty("Task.TASK_TITLE", titleText.getText());		
			props.setProperty(Task.PARAMETERS[0], titleText.getText());		
			// Parameter 0 repeats the title and parameter 1 holds the delay that loadData reads
			// back.
			props.setProperty(Task.PARAMETERS[1], delayText.getText());
				
			TaskPane.updateTaskTable(props, path);							
				
			// When opened from a TaskSequence the saved task is also added to it as a step named
			// by its title.
			if ( parentFrame instanceof TaskSequence )
			{
				TaskSequence vs = (TaskSequence) parentFrame;								
				vs.addNewStepToScript(titleText.getText());
			}			
			// Reached only after a complete save; any exception is logged and leaves the dialog
			// open.
			dispose();
		}	
		catch(Exception e) {  Log.debug(e);  }  	
	}	
}
