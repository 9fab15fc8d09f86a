/*
 * Builds a non-modal dialog that creates or edits a task of type TaskTypes.MACLAUNCH, holding a
 * title, a name (filled with a file path when picked through the file chooser) and an optional
 * working directory. The constructor lays out the fields, calls loadData to fill them from the
 * task file at path when path is non-empty, then shows the dialog. Button clicks reach
 * actionPerformed, which dispatches on the button text to cancel, save, help or browse. save
 * checks the fields, merges them into the task's existing properties, hands them to
 * TaskPane.updateTaskTable and, when the parent is a TaskSequence, appends the task there as a new
 * step.
 */
package com.galbelor.gui.mods.mac;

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
import com.galbelor.gui.utils.FilePathSelector;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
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

public class MacLaunch extends JDialog implements ActionListener 
{
	private static final long serialVersionUID = 1L;

	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JButton directoryButton;
	
	JLabel titleLabel;
	JLabel nameLabel;
	JLabel directoryLabel;
	JLabel infoLabel;
	
	JTextField titleText;
	JTextField nameText;
	JTextField directoryText;
	
	/**
	 * Empty for a new task; otherwise the task file that loadData reads and that save merges into.
	 */
	String path;
	/**
	 * Kept so save can tell whether the dialog was opened from a TaskSequence.
	 */
	JFrame parentFrame;
		
	//***************************************************************************************************************									
	public MacLaunch(JFrame f, String path)		
	{
		super(f, Messages.getString("TaskTypes.MACLAUNCH"), false);		// Macintosh Launcher		
		this.parentFrame = f;
		this.setBounds(new Rectangle(0,0,350,250));									
		this.getContentPane().setLayout(new BorderLayout(10,10));

		helpButton =  new JButton(MessagesGui.getString("All.help"));   // Help
		cancelButton =  new JButton(MessagesGui.getString("All.cancel"));   // Cancel
		applyButton =  new JButton(MessagesGui.getString("All.save"));   // Save
		directoryButton= new JButton(Images.DIR24);		
		// The browse button shows only an icon, so it gets an explicit action command; the text
		// buttons have none set, so their label text is what actionPerformed compares.
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted(false);

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);  	// Task title
		nameLabel = new JLabel(MessagesGui.getString("MacLaunch.macNameLabel"), SwingConstants.RIGHT);
		directoryLabel = new JLabel(MessagesGui.getString("MacLaunch.macDirLabel"), SwingConstants.RIGHT);
		infoLabel = new JLabel(MessagesGui.getString("MacLaunch.infoLab"), SwingConstants.RIGHT);				
				
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip")); 	// Give each task a constant name

		nameText = new JTextField(30);
		nameText.addMouseListener(new CopyPasteClipboard(nameText)); 
		directoryText = new JTextField(30);												
		directoryText.addMouseListener(new CopyPasteClipboard(directoryText)); 
						
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));	
		p1.add(applyButton);	
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());
			
		//***************************************************************************************************************									
		
		int strut = 5;
		int biggestLabelSize;
		
		// Pad each label to the widest one so the text fields line up
		biggestLabelSize = Math.max( directoryLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max( biggestLabelSize, nameLabel.getPreferredSize().width);
								
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		// Each strut tops a label up to the widest label plus 5 pixels; e.g. with directory, title
		// and name labels 95, 60 and 80 wide, the title strut is 5-60+95 = 40 and the directory
		// strut is 5, so every text field starts 100 pixels into its row.
		p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(titleText);
		
		// Top band holds the button row above the title row, each in an equal-height grid cell.
		JPanel p3 = new JPanel(new GridLayout(2,1, 10, 10));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);
						
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(nameLabel);
		p4.add(Box.createHorizontalStrut(strut - nameLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(nameText);
		p4.add(GuiUtils.getVariableLabel());

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(directoryLabel);
		p6.add(Box.createHorizontalStrut(strut - directoryLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(directoryText);
		p6.add(directoryButton);

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(infoLabel);
		
		// Directory row comes first, then the name row, then the info text, one per grid cell.
		JPanel p7 = new JPanel(new GridLayout(3,1, 10, 10));
		p7.add(p6);
		p7.add(p4);
		p7.add(p5);

		getContentPane().add(p7, BorderLayout.CENTER);		
	
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		directoryButton.addActionListener(this);
		
		this.path = path;
		// path must be assigned before loadData, which reads it; the fields are filled before the
		// dialog is packed and shown.
		loadData();
		pack();
		GuiUtils.centerMe(this);		
		setVisible(true);
		new HelpFile(this);						
	}
//*****************************************************************************************************************	
	public void loadData()
	{	    	    	  
	  try
	  {
		  // A non-empty path means an existing task: its title is shown but disabled so it cannot
		  // be changed here, and parameters 1 and 2 fill the name and directory.
		  if (path.length() > 0)
		  {
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));			
				titleText.setEnabled(false);		
				nameText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				directoryText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
		  }
  	 }
  	 catch(Exception e) {  Log.debug(e);  }  
	}
	//***************************************************************************************************************		
	@Override
	public void finalize() throws Throwable
	{
		// dispose releases the dialog's native window resources.
		dispose();
	}	
	//***************************************************************************************************************	
	@Override
	public void actionPerformed(ActionEvent ae)
	{								
		try
		{
			// Buttons without an explicit action command report their label, so Cancel, Save and
			// Help are matched with the same localized strings that label them.
			String cmd = ae.getActionCommand();
   		
 			if (cmd.equals(MessagesGui.getString("All.cancel")))  			cancel();   						// Cancel
			else if (cmd.equals(MessagesGui.getString("All.save")))   		save();       						// Save
			else if (cmd.equals(MessagesGui.getString("All.help")))			new HelpFile("TaskTypes.MACLAUNCH");	// help file  
			else if (cmd.equals("browse")) 									browse();   					  		// Browse
			else if (cmd.equals("browseFile")) 								selectedBrowseFile();   				//Selected a type of file as program to run    	  		  	
		}
		catch(Exception e) {  Log.debug(e); }  
	}
	//***************************************************************************************************************	
	public void cancel()
	{
		dispose();
	}
//***************************************************************************************************************	
	public void browse()
	{
		// Opens a directory-only chooser bound to the working-directory field.
		new FilePathSelector(directoryText, JFileChooser.DIRECTORIES_ONLY, 36564);		
	}
//*****************************************************************************************************************
	public void selectedBrowseFile()
	{
        // On approval the chosen file's full path becomes the name, and its parent folder fills
        // the directory only when that field is blank; e.g. choosing /opt/tools/run.sh with an
        // empty directory sets it to /opt/tools, while a directory already entered is left as is.
        JFileChooser chooser = new JFileChooser();     // Open the file chooser to choose the program file
        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
		{     
		  String file = chooser.getSelectedFile().getPath();							// path		
		  nameText.setText( file);						
		  if (directoryText.getText().equals(""))
		  {
			  File f = new File(file);
			  String p = f.getParent();	
			  directoryText.setText(p);			  	
		  }
		}
	}
	//***************************************************************************************************************		
	public void save()
	{	
		try
		{	

			Properties props = new Properties();			
			// For an existing task the stored properties are loaded first, so keys this dialog
			// does not set survive the save.
			if (path.length() > 0) props = UtilityMethods.loadProperties(path);						
			
			String titleSelected = titleText.getText();
			
			// Checks run in order title, name, TaskTree title validity, directory; each failure
			// returns early, leaving the dialog open and nothing written.
			if (titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), // Please enter a title for the task
										      MessagesGui.getString("All.error"),		// Error
										      JOptionPane.ERROR_MESSAGE);
				return;
			}									
			if (nameText.getText().equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("MacLaunch.nameReqMsg"),			// Macintosh Launcher requires a name
											  MessagesGui.getString("All.error"),								// Error
											  JOptionPane.ERROR_MESSAGE);
				return;
			}			
			// Runs only after both fields are known non-empty; a false result stops the save.
			if  (!TaskTree.checkValidTitle(titleSelected, path, true)) return;

			String dir = directoryText.getText();			
			File f = new File(dir);
			  										  
			// An empty directory is accepted; a non-empty one must name an existing directory, so
			// a path to a plain file or to a missing folder is rejected.
			if (dir.length() > 0 && !f.isDirectory())
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Command.notValidWorkingDir"),	// Working directory is not valid
										      MessagesGui.getString("All.error"),								// Error
										      JOptionPane.ERROR_MESSAGE);
				return;
			}							
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));			
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.MACLAUNCH"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());		
			// Parameter 0 repeats the title; parameters 1 and 2 hold the name and directory that
			// loadData reads back.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());	
			props.setProperty(Task.PARAMETERS[1], new String(nameText.getText())); 
			props.setProperty(Task.PARAMETERS[2], new String(directoryText.getText()));

			// path is passed along with the properties and is empty for a new task.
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
		catch(Exception e) {  Log.debug(e); }  	
	}	
}
