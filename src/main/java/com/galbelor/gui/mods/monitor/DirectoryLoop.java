package com.galbelor.gui.mods.monitor;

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
import com.galbelor.gui.utils.FloatDocument;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Gui screen to define a DirectoryLoop Task: the directory, the filename
 * filter, the task to run, the sort order of the files, the loop limits
 * and the condition the files must meet (existence, length or date).
 */
public class DirectoryLoop extends JDialog implements ActionListener
{
    /** Static serial version identifier. */
    private static final long serialVersionUID = 1L;
    
    /** The cancel button. */
    JButton cancelButton;
    
    /** The apply button */
    JButton applyButton;
    
    /** The help button */
    JButton helpButton;
    
    /** The directory button */
    JButton directoryButton;
    
    /** Label for the task title text */
    JLabel titleLabel;
  
    /** Label for the task to run combo box */
    JLabel taskLabel;
    
    /** Label for the directory text box */
    JLabel dirLabel;
    
    /** Label for the file name filter text box */
    JLabel fileFilterLabel;
    
    /** Label for the sort */
    JLabel sortLabel;
    
    /** Label for the max loops text box */
    JLabel maxLoopsLabel;
    
    /** Label for the delay text box */
    JLabel delayLabel;
    
    /** Text box for the title */
    JTextField titleText;
    
    /** All of the text boxes for various parameters */
    JTextField dirText;
    JTextField fileFilterText;
    JTextField maxLoopsText;
    JTextField delayText;
    JTextField fileLengthText;
    JTextField fileDateText;
    
    /** Wait radio buttons */
    JRadioButton fileExistsRadio;
    JRadioButton fileLengthRadio;
    JRadioButton fileDateRadio;
    
    /** Drop down combo boxes */
    JComboBox fileLengthCombo;
    JComboBox fileDateCombo1;
    JComboBox fileDateCombo2;
    JComboBox sortOrderCombo;
    JComboBox sortTypeCombo;
    
    /** Check boxes */
    JCheckBox includeSubdirectoriesCheckbox;
    
    /** Task list drop down combo box */
    JComboBox taskCombo;
    
    /** The path and file to the Task properties file */
    String path;
    
    /** Entries in file length drop down */
    Object fileLengthItems[] =
    {
	Messages.getString("VariablesTask.GREATER_THAN"),
	Messages.getString("VariablesTask.LESS_THAN")
    };

    /** Entries in file date drop down */
    Object fileDateItems1[] =
    {
	Messages.getString("VariablesTask.NEWER_THAN"),
	Messages.getString("VariablesTask.OLDER_THAN")
    };

    /** Entries in file date drop down */
    Object fileDateItems2[] =
    {
	Messages.getString("Schedule.MINUTE"),
	Messages.getString("Schedule.HOUR"),
	Messages.getString("Schedule.DAY")
    };
	
    /** Entries in file list order drop down */
    public static Object sortOrderItems[] =
    {
	Messages.getString("VariablesTask.ASCENDING_ORDER"),
	Messages.getString("VariablesTask.DESCENDING_ORDER")
    };

    /** Entries in file list type drop down */
    Object sortTypeItems[] =
    {
	Messages.getString("FileListSorter.SORT_BY_NAME"),
	Messages.getString("FileListSorter.SORT_BY_DATE"),
	Messages.getString("FileListSorter.SORT_BY_SIZE")
    };
    
    /** The parent Frame */
    JFrame parentFrame;
    
    //------------------------------------------------------------------------------------------
    
    /**
     * Constructs the Directory Loop screen.
     * @param parent The parent frame.
     * @param path The task path or empty string if this is a new task
     */
    public DirectoryLoop(JFrame parent, String path)
    {
	// Passing false makes the dialog modeless, so the parent frame stays usable while it is open.
	super(parent, Messages.getString("TaskTypes.DIRECTORY_LOOP"), false);
	this.parentFrame = parent;
	
	// Set the size
	this.setBounds(new Rectangle(0, 0, 550, 450));
	
	// Set up the window
	this.getContentPane().setLayout(new BorderLayout(10, 10));
	
	// Create the buttons
	this.helpButton = new JButton(MessagesGui.getString("All.help"));
	this.cancelButton = new JButton(MessagesGui.getString("All.cancel"));
	this.applyButton = new JButton(MessagesGui.getString("All.save"));
	this.directoryButton = new JButton(Images.DIR24);
	this.directoryButton.setActionCommand("browse");
	this.directoryButton.setBorderPainted(false);
	
	// Create all the labels
	this.titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
	this.taskLabel = new JLabel(MessagesGui.getString("Variables.taskLabel"), SwingConstants.RIGHT);
	this.sortLabel = new JLabel(MessagesGui.getString("ColumnSorter.sortLabel"));
	this.maxLoopsLabel = new JLabel(MessagesGui.getString("DirectoryLoop.maxLoopsLabel"));
	this.delayLabel = new JLabel(MessagesGui.getString("DirectoryLoop.delayLabel"));
	
	// Create all the interactive components
	this.maxLoopsText = new JTextField(5);
	this.delayText = new JTextField("60", 5);
	this.sortOrderCombo = new JComboBox(sortOrderItems);
	this.sortTypeCombo = new JComboBox(sortTypeItems);
	this.dirLabel = new JLabel(MessagesGui.getString("All.dirLabel"), SwingConstants.RIGHT);
	this.titleText = new JTextField(20);
	this.titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
	this.dirText = new JTextField(30);
	this.dirText.addMouseListener(new CopyPasteClipboard(this.dirText));
	this.fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
	this.fileFilterText = new JTextField(15);
	this.fileFilterText.addMouseListener(new CopyPasteClipboard(this.fileFilterText));
	this.fileExistsRadio = new JRadioButton(MessagesGui.getString("FtpMonitor.fileExists"), true);
	this.fileLengthRadio = new JRadioButton(MessagesGui.getString("FtpMonitor.fileLengths"), false);
	this.fileDateRadio = new JRadioButton(MessagesGui.getString("FtpMonitor.fileDates"), false);
	ButtonGroup group = new ButtonGroup();
	group.add(this.fileExistsRadio);
	group.add(this.fileLengthRadio);
	group.add(this.fileDateRadio);
	this.fileDateCombo1 = new JComboBox(this.fileDateItems1);
	this.fileDateCombo2 = new JComboBox(this.fileDateItems2);
	this.fileLengthCombo = new JComboBox(this.fileLengthItems);
	this.fileLengthText = new JTextField(7);
	// FloatDocument limits the length to float text and IntegerDocument limits the date to integer
	// text.
	this.fileLengthText.setDocument(new FloatDocument());
	this.fileDateText = new JTextField(3);
	this.fileDateText.setDocument(new IntegerDocument());
	this.taskCombo = GuiUtils.createTaskListComboBox();
	this.includeSubdirectoriesCheckbox = new JCheckBox(MessagesGui.getString("All.includeDirs"), false);

	// Start with our buttons
	JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
	p1.add(this.applyButton);
	p1.add(this.cancelButton);
	p1.add(this.helpButton);
	p1.add(new FeedBack(this.getClass().getName()).getButton());
	this.getContentPane().add(p1, BorderLayout.NORTH);
	  
	// The size of the offset
	int strut = 5;
	
	// Find largest label size
	int biggestLabelSize = Math.max(this.dirLabel.getPreferredSize().width, this.titleLabel.getPreferredSize().width);
	biggestLabelSize = Math.max(biggestLabelSize, this.fileFilterLabel.getPreferredSize().width);
	biggestLabelSize = Math.max(biggestLabelSize, this.taskLabel.getPreferredSize().width);
	biggestLabelSize = Math.max(biggestLabelSize, this.sortLabel.getPreferredSize().width);
	biggestLabelSize = Math.max(biggestLabelSize, this.maxLoopsLabel.getPreferredSize().width);
	biggestLabelSize = Math.max(biggestLabelSize, this.delayLabel.getPreferredSize().width);
	  
	JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // title
	p2.add(this.titleLabel);
	// Each strut pads its row so the text field starts at biggestLabelSize + strut from the
	// label's left edge; e.g. a 60px label with a 90px widest label gets a 35px strut, so every
	// field lines up.
	p2.add(Box.createHorizontalStrut(strut - this.titleLabel.getPreferredSize().width + biggestLabelSize));
	p2.add(this.titleText);
	  
	JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // directory
	p4.add(this.dirLabel);
	p4.add(Box.createHorizontalStrut(strut - this.dirLabel.getPreferredSize().width + biggestLabelSize));
	p4.add(this.dirText);
	p4.add(GuiUtils.getVariableLabel());
	p4.add(this.directoryButton);
	  
	JPanel p4a = new JPanel(new FlowLayout(FlowLayout.LEFT)); // include subdirectories
	p4a.add(this.includeSubdirectoriesCheckbox);
	
	JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // file filter
	p5.add(this.fileFilterLabel);
	p5.add(Box.createHorizontalStrut(strut - this.fileFilterLabel.getPreferredSize().width + biggestLabelSize));
	p5.add(this.fileFilterText);
	p5.add(HelpFile.addComponentHelp("filenameFilter"));
	p5.add(Box.createHorizontalStrut(10));
	p5.add(GuiUtils.getVariableLabel());
	
	JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // file exists radio
	p6.add(this.fileExistsRadio);
	
	JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // file length radio
	p7.add(this.fileLengthRadio);
	p7.add(this.fileLengthCombo);
	p7.add(this.fileLengthText);
	
	JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // file date radio
	p8.add(this.fileDateRadio);
	p8.add(this.fileDateCombo1);
	p8.add(this.fileDateText);
	p8.add(this.fileDateCombo2);
	  
	JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT)); // task to run
	p5b.add(this.taskLabel);
	p5b.add(Box.createHorizontalStrut(strut - this.taskLabel.getPreferredSize().width + biggestLabelSize));
	p5b.add(this.taskCombo);
	p5b.add(HelpFile.addComponentHelp("tasktorun"));
	
	JPanel p9a = new JPanel(new FlowLayout(FlowLayout.LEFT)); // max loops
	p9a.add(this.maxLoopsLabel);
	p9a.add(Box.createHorizontalStrut(strut - this.maxLoopsLabel.getPreferredSize().width + biggestLabelSize));
	p9a.add(this.maxLoopsText);
	
	JPanel p9b = new JPanel(new FlowLayout(FlowLayout.LEFT)); // loop delay
	p9b.add(this.delayLabel);
	p9b.add(Box.createHorizontalStrut(strut - this.delayLabel.getPreferredSize().width + biggestLabelSize));
	p9b.add(this.delayText);
	
	JPanel p11 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // sort type and order
	p11.add(this.sortLabel);
	p11.add(Box.createHorizontalStrut(strut - this.sortLabel.getPreferredSize().width + biggestLabelSize));
	p11.add(this.sortOrderCombo);
	p11.add(this.sortTypeCombo);
	
	// Eleven rows, one per panel added below; adding a row means raising this count.
	JPanel p10 = new JPanel(new GridLayout(11, 1, 5, 5));
	p10.add(p2);
	p10.add(p4);
	p10.add(p4a);
	p10.add(p5);
	p10.add(p11);
	p10.add(p5b);
	p10.add(p9a);
	p10.add(p9b);
	p10.add(p6);
	p10.add(p7);
	p10.add(p8);
	this.getContentPane().add(p10, BorderLayout.CENTER);
	
	// Now set the listeners
	this.helpButton.addActionListener(this);
	this.applyButton.addActionListener(this);
	this.directoryButton.addActionListener(this);
	this.cancelButton.addActionListener(this);
	
	// Set the path object
	this.path = path;
	
	// Load up the data if available
	this.loadParms();
	
	// Finish setting up the dialog box
	this.pack();
	GuiUtils.centerMe(this);
	// The dialog is modeless, so setVisible returns at once and the help registration below runs
	// while it is showing.
	this.setVisible(true);
	
	// Register help for this dialog
	new HelpFile(this);
    }
    
    /**
     * Loads task parameters into the screen fields if available.
     */
    public void loadParms()
    {
	try
	{
	    // If this is not a new task...
	    if (this.path.length() > 0)
	    {
		// Load the title field
		this.titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
		// The title of an existing task cannot be edited here.
		this.titleText.setEnabled(false);
		
		// Load the text, radio and check box fields
		this.dirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
		this.fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
		String temp = ReadData.getPar(path, Task.PARAMETERS[3]);
		// Radio buttons are only ever selected here, never cleared; the ButtonGroup deselects the
		// others. If no saved flag is "true", the file exists radio stays selected from
		// construction.
		if (temp.equals("true"))
		  this.fileExistsRadio.setSelected(true);
		temp = ReadData.getPar(path, Task.PARAMETERS[4]);
		if (temp.equals("true"))
		  this.fileLengthRadio.setSelected(true);
		// The Messages.getString lookup must give exactly the combo's item text, or
		// setSelectedItem leaves the previous selection unchanged.
		this.fileLengthCombo.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[5])));
		this.fileLengthText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
		temp = ReadData.getPar(path, Task.PARAMETERS[7]);
		if (temp.equals("true"))
		  this.fileDateRadio.setSelected(true);
		this.fileDateCombo1.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[8])));
		this.fileDateText.setText(ReadData.getPar(path, Task.PARAMETERS[9]));
		this.fileDateCombo2.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[10])));
		this.sortOrderCombo.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[11])));
		this.maxLoopsText.setText(ReadData.getPar(path, Task.PARAMETERS[12]));
		this.delayText.setText(ReadData.getPar(path, Task.PARAMETERS[13]));
		String task = ReadData.getPar(path, Task.PARAMETERS[14]);
		// The "none" choice is stored as the key "All.none" rather than its translated text, so a
		// saved task still selects "none" after the language changes; save() does the reverse
		// mapping.
		if (task.equals("All.none"))
		  task = Messages.getString("All.none");
		this.taskCombo.setSelectedItem(task);
		this.sortTypeCombo.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[15])));
		temp = ReadData.getPar(path, Task.PARAMETERS[16]);
		if (temp.equals("true"))
		  this.includeSubdirectoriesCheckbox.setSelected(true);
	    }
	}
	catch (Exception e)
	{
	    Log.debug(e);
	}
    }
    
    /**
     * Handles button events.
     * @param ae The action event.
     */
    public void actionPerformed(ActionEvent ae)
    {
      try
      { 
	  // Handle the action
	  String cmd = ae.getActionCommand();
	  // Buttons carry no explicit action command, so their command is their label text; the
	  // comparisons must use the same MessagesGui keys the buttons were built with, or the click
	  // is silently ignored.
	  if (cmd.equals(MessagesGui.getString("All.cancel"))) // cancel
	    cancel();
	  else if (cmd.equals(MessagesGui.getString("All.save"))) // apply
	    save();
	  else if (cmd.equals(MessagesGui.getString("All.help"))) // help
	    new HelpFile("TaskTypes.DIRECTORY_LOOP");
	  else if (cmd.equals("browse")) // Browse button
	    this.browse();
      } 
      catch (Exception e)
      {
	  Log.debug(e);
      }
    }
    
    /**
     * Handles the cancel button event.
     */
    void cancel()
    {
	this.dispose();
    }
    
    /**
     * Opens a directory selection dialog box.
     */
    void browse()
    {
	new FilePathSelector(this.dirText, 1, 31294);
    }
    
    /**
     * Handles the save operation.
     */
    void save()
    {
	try
	{
	    // Read in the properties file
	    Properties props = new Properties();
	    // An existing task's file is loaded first so its properties not written below keep their
	    // values; a new task starts empty.
	    if (this.path.length() > 0)
		props = UtilityMethods.loadProperties(this.path);

	    // Validate the Title entry
	    String titleSelected = titleText.getText();
	    // Title and directory are mandatory; save stops with an error and the dialog stays open.
	    if (titleSelected.equals("")) // Title is mandatory
	    {
		JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    if (this.dirText.getText().equals(""))
	    {
		JOptionPane.showMessageDialog(null, MessagesGui.getString("DirChange.entDirMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    
	    // Check title valid for this type of task
	    if (!TaskTree.checkValidTitle(titleSelected, path, true))
                return;
	    
	    // Check text fields are filled in
	    if (this.fileLengthText.getText().equals(""))
	      this.fileLengthText.setText("0");
	    if (this.fileDateText.getText().equals(""))
	      this.fileDateText.setText("0");
	    
	    // Put the data in
	    props.setProperty("Task.TASK_TITLE", titleSelected);
      	    props.setProperty("Task.COMMENT",  TaskTree.getTaskComment(path));       // Comment
	    props.setProperty("Task.TASK_TYPE", new String("TaskTypes.DIRECTORY_LOOP")); // Type
	    
	    // Now output the values
	    props.setProperty(Task.PARAMETERS[0], this.titleText.getText());
	    props.setProperty(Task.PARAMETERS[1], new String(this.dirText.getText()));
	    props.setProperty(Task.PARAMETERS[2], new String(this.fileFilterText.getText()));
	    props.setProperty(Task.PARAMETERS[3], new Boolean(this.fileExistsRadio.isSelected()).toString());
	    props.setProperty(Task.PARAMETERS[4], new Boolean(this.fileLengthRadio.isSelected()).toString());
	    // Combo selections are stored as message keys and turned back into display text by
	    // Messages.getString in loadParms, so the saved file does not depend on the display
	    // language.
	    props.setProperty(Task.PARAMETERS[5], Messages.getKey(this.fileLengthCombo.getSelectedItem().toString()));
	    props.setProperty(Task.PARAMETERS[6], this.fileLengthText.getText());
	    props.setProperty(Task.PARAMETERS[7], new Boolean(this.fileDateRadio.isSelected()).toString());
	    props.setProperty(Task.PARAMETERS[8], Messages.getKey(this.fileDateCombo1.getSelectedItem().toString()));
	    props.setProperty(Task.PARAMETERS[9], this.fileDateText.getText());
	    props.setProperty(Task.PARAMETERS[10], Messages.getKey(this.fileDateCombo2.getSelectedItem().toString()));
	    props.setProperty(Task.PARAMETERS[11], Messages.getKey(this.sortOrderCombo.getSelectedItem().toString()));
	    // Max loops and delay are stored exactly as typed, including an empty string; their text
	    // fields have no numeric document.
	    props.setProperty(Task.PARAMETERS[12], this.maxLoopsText.getText());
	    props.setProperty(Task.PARAMETERS[13], this.delayText.getText());
	    String task = this.taskCombo.getSelectedItem().toString();
	    // Converts the translated "none" back to its key; any other task title is stored as shown
	    // in the combo.
	    if (task.equals(Messages.getString("All.none")))
	        task = "All.none";
	    props.setProperty(Task.PARAMETERS[14], task);
	    props.setProperty(Task.PARAMETERS[15], Messages.getKey(this.sortTypeCombo.getSelectedItem().toString()));
	    props.setProperty(Task.PARAMETERS[16], new Boolean(this.includeSubdirectoriesCheckbox.isSelected()).toString());
	    
	    // Write out properties file
	    TaskPane.updateTaskTable(props, this.path);
	    
	    // Add to task sequence if need be
	    if (this.parentFrame instanceof TaskSequence)
	    {
		TaskSequence vs = (TaskSequence) this.parentFrame;
		vs.addNewStepToScript(this.titleText.getText());
	    }
	    
	    // clean up
	    this.dispose();
	}
	catch (Exception e)
	{
	    Log.debug(e);
	}
    }
  
}
