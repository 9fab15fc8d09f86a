/*
 * Collects the settings of an Access task: the path of the Access program, a database file, one of
 * four options (none, run a named macro, compact, repair) and a terminate value. The constructor
 * builds the form with defaults and calls loadData to overwrite them from the stored task at path
 * when path is non-empty. It then packs, centers and shows the non-modal dialog. Clicks go through
 * actionPerformed to save, cancel, help or one of two file choosers. save checks the title and
 * both file paths, copies every field into a Properties object under Task.PARAMETERS keys and
 * passes it to TaskPane.updateTaskTable before closing.
 */
package com.galbelor.gui.mods.windows;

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
import com.galbelor.gui.utils.Images;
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
import java.io.File;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MSAccess extends JDialog implements ActionListener {

  private static final long serialVersionUID = 1L;
  JButton cancelButton;
  JButton applyButton;
  JButton helpButton;
  
  JButton accessPathButton;
  JButton dbPathButton;
  
  JLabel   titleLabel;
  JLabel   accessPathLabel;
  JLabel   dbPathLabel;
  JLabel   terminateLabel;
  
  JTextField titleText;
  JTextField accessPathText;
  JTextField dbPathText;
  JTextField macroNameText;  
  JTextField terminateText;  

  JRadioButton noneRadio;
  JRadioButton macroRadio;
  JRadioButton compactRadio;
  JRadioButton repairRadio;
  
  ButtonGroup group;
  
  /**
   * Location of the stored task being edited; an empty string means the form keeps its defaults
   * and loadData reads nothing.
   */
  String path;

  public MSAccess(Frame f, String path) {
    // false makes the dialog non-modal, so the owner frame stays usable while it is open.
    super(f, Messages.getString("TaskTypes.ACCESS"), false);

    // set the window's size
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnSize = toolkit.getScreenSize();
    // E.g. a 1920x1080 screen gives 1632x864; pack() at the end of the constructor then replaces
    // this size with the components' preferred size.
    int frameWidth = scrnSize.width * 17 / 20;
    int frameHeight = scrnSize.height * 8 / 10;
    
    this.setBounds (new Rectangle (0, 0, frameWidth, frameHeight));
    getContentPane().setLayout (new BorderLayout (5, 5));
    
    // define the buttons
    helpButton = new JButton (MessagesGui.getString("All.help"));
    cancelButton = new JButton (MessagesGui.getString("All.cancel"));
    applyButton = new JButton (MessagesGui.getString("All.save"));
    
    accessPathButton = new JButton(Images.DIR24);
    // Icon-only buttons have no text to serve as a default action command, so these fixed strings
    // are what actionPerformed matches to choose the right browser.
    accessPathButton.setActionCommand ("accessPathBrowse");
    accessPathButton.setBorderPainted(false);

    dbPathButton = new JButton(Images.DIR24);
    dbPathButton.setActionCommand ("accessDBBrowse");
    dbPathButton.setBorderPainted(false);

    // define the labels
	titleLabel = new JLabel (Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
	accessPathLabel = new JLabel (MessagesGui.getString("MSAccess.accessPath"), SwingConstants.RIGHT);
	dbPathLabel = new JLabel (MessagesGui.getString("MSAccess.accessDBPath"), SwingConstants.RIGHT);
	terminateLabel = new JLabel (MessagesGui.getString("MSAccess.terminateLabel"), SwingConstants.RIGHT);

	// define the text boxes
	titleText = new JTextField (10);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
	accessPathText = new JTextField (40);
	accessPathText.addMouseListener (new CopyPasteClipboard (accessPathText));
	// Default for a new task; loadData replaces it when an existing task is edited.
	accessPathText.setText("c:\\program files\\microsoft office\\office\\msaccess.exe");
	dbPathText = new JTextField (40);
	dbPathText.addMouseListener (new CopyPasteClipboard (dbPathText));
	macroNameText = new JTextField (12);
	macroNameText.addMouseListener (new CopyPasteClipboard (macroNameText));
	terminateText = new JTextField (5);
	terminateText.setDocument(new IntegerDocument());
	// Default terminate value for new tasks, likewise overwritten by loadData.
	terminateText.setText("5");
	
	// define the radio buttons
	noneRadio = new JRadioButton (MessagesGui.getString("MSAccess.noneRadio"));
	macroRadio = new JRadioButton (MessagesGui.getString("MSAccess.macroRadio"));
	compactRadio = new JRadioButton (MessagesGui.getString("MSAccess.compactRadio"));
	repairRadio = new JRadioButton (MessagesGui.getString("MSAccess.repairRadio"));
	
	// add the radio buttons to a group
	group = new ButtonGroup();
	
	// Grouping makes the four options mutually exclusive, which save relies on when it turns the
	// selection into one code.
	group.add (noneRadio);
	group.add (macroRadio);
	group.add (compactRadio);
	group.add (repairRadio);
	
	// select the first one
	noneRadio.setSelected(true);
	
    // define the buttons panel	    
    JPanel p1 = new JPanel (new FlowLayout (FlowLayout.CENTER));
    p1.add (applyButton);
    p1.add (cancelButton);
    p1.add (helpButton);
	
    // optimize the labels
	int strut = 5;
	// Widest of the four labels; each row's strut below pads its label up to this width plus 5
	// pixels so every field starts at the same x.
	int biggestLabelSize = Math.max (dbPathLabel.getPreferredSize ().width, titleLabel.getPreferredSize ().width);
	biggestLabelSize = Math.max (biggestLabelSize, accessPathLabel.getPreferredSize ().width);
	biggestLabelSize = Math.max (biggestLabelSize, terminateLabel.getPreferredSize ().width);

	// define a subpanel for top panel
	JPanel p2 = new JPanel (new BorderLayout ());
	
	// create row for title information
	JPanel p14 = new JPanel (new FlowLayout (FlowLayout.CENTER));
	p14.add (titleLabel);
	p14.add (Box.createHorizontalStrut (strut - titleLabel.getPreferredSize ().width + biggestLabelSize));
	p14.add (titleText);
	p2.add (p14, BorderLayout.WEST);	
	
	// Top area: the button row above the title row.
	JPanel p3 = new JPanel (new GridLayout (2, 1, 5, 0));
	p3.add (p1);
	p3.add (p2);
	getContentPane ().add (p3, "North");
	
	JPanel p4 = new JPanel (new FlowLayout (FlowLayout.LEFT));
	p4.add (accessPathLabel);
	p4.add (Box.createHorizontalStrut (strut - accessPathLabel.getPreferredSize ().width + biggestLabelSize));
	p4.add (accessPathText);
	p4.add (accessPathButton);
	
	JPanel p5 = new JPanel (new FlowLayout (FlowLayout.LEFT));
	p5.add (dbPathLabel);
	p5.add (Box.createHorizontalStrut (strut - dbPathLabel.getPreferredSize ().width + biggestLabelSize));
	p5.add (dbPathText);
	p5.add (dbPathButton);
	
	JPanel p6 = new JPanel (new FlowLayout (FlowLayout.LEFT));
	p6.add (terminateLabel);
	p6.add (Box.createHorizontalStrut (strut - terminateLabel.getPreferredSize ().width + biggestLabelSize));
	p6.add (terminateText);
	
	JPanel p11 = new JPanel (new GridLayout (3, 1, 5, 0));
	p11.add (p4);
	p11.add (p5);
	p11.add (p6);
	
	getContentPane ().add (p11, "Center");
	
	// access options
	JPanel p8a = new JPanel (new FlowLayout (FlowLayout.LEFT));
	p8a.add (noneRadio);
	
	JPanel p8b = new JPanel (new FlowLayout (FlowLayout.LEFT));
	p8b.add (macroRadio);
	// The macro name field sits next to its radio button but is loaded and saved whatever option
	// is chosen.
	p8b.add (macroNameText);
	
	JPanel p8c = new JPanel (new FlowLayout (FlowLayout.LEFT));
	p8c.add (compactRadio);
	
	JPanel p8d = new JPanel (new FlowLayout (FlowLayout.LEFT));
	p8d.add (repairRadio);
	
	JPanel p8 = new JPanel (new GridLayout (4, 1, 0, 0));
	p8.add (p8a);
	p8.add (p8b);
	p8.add (p8c);
	p8.add (p8d);
	p8.setBorder(BorderFactory.createTitledBorder(MessagesGui.getString("MSAccess.optionBorder")));

	// add the options
    getContentPane ().add (p8, "South");
	
	applyButton.addActionListener (this);
    cancelButton.addActionListener (this);
    helpButton.addActionListener (this);
    accessPathButton.addActionListener (this);
    dbPathButton.addActionListener (this);

    // Must be set before loadData, which reads it.
    this.path = path;
    loadData();
    
    this.pack();
    GuiUtils.centerMe(this);
    this.setVisible (true);
    new HelpFile(this);
    
    // close window
    this.addWindowListener
    	(new WindowAdapter () {	
    		public void windowClosing (WindowEvent e) {
    			cancel ();
    		}
    	}
    ); 
  }

  public void loadData() {
	  
	    // An empty path means a new task, so the defaults set in the constructor stay.
	    if (path.length () > 0) {
	    	// The title is read under the literal key "Task.TASK_TITLE", the same key save writes
	    	// it under.
	    	titleText.setText (ReadData.getPar (path, "Task.TASK_TITLE"));
	    	accessPathText.setText (ReadData.getPar (path, Task.PARAMETERS[1]));
	    	dbPathText.setText (ReadData.getPar (path, Task.PARAMETERS[2]));
	    	macroNameText.setText (ReadData.getPar (path, Task.PARAMETERS[4]));
	    	terminateText.setText (ReadData.getPar (path, Task.PARAMETERS[5]));
	    	String temp = ReadData.getPar (path, Task.PARAMETERS[3]);
	    	
	    	// Stored option codes are 0 none, 1 macro, 2 compact and 3 repair, matching what save
	    	// writes; any other value leaves the default none selected.
	    	if (temp.equals("0")) {
	    		noneRadio.setSelected(true);
	    	}
	    	
	    	if (temp.equals("1")) {
	    		macroRadio.setSelected(true);
	    	}

	    	if (temp.equals("2")) {
	    		compactRadio.setSelected(true);
	    	}

	    	if (temp.equals("3")) {
	    		repairRadio.setSelected(true);
	    	}
	    }
  }
  
  
  // interpret the action performed on the dialog's buttons
  public void actionPerformed(ActionEvent ae) 
  {
	  try {
		    // retrieve the Action Command
		    String cmd = ae.getActionCommand();

		    // cancel and close the window
		    if (cmd.equals (MessagesGui.getString("All.cancel"))) {
		    	cancel();
		    	
		    } else
		
		    // save the modifications
		    if (cmd.equals (MessagesGui.getString("All.save"))) {
		    	save();
		    	
		    } else
		
		    // show the help page
		    if (cmd.equals (MessagesGui.getString("All.help"))) {
		    	// Help is opened with the task-type key as a plain string.
		    	new HelpFile("TaskTypes.ACCESS");
		    	
		    } else
		
		    // browse for the files
		    if (cmd.equals ("accessPathBrowse")) {
		    	sourceBrowse();
		    	
		    } else
		    
		    if (cmd.equals ("accessDBBrowse")) {
		    	targetBrowse();
		    }

	  }
	  catch (Exception e) {
		  Log.debug(e);
	  }
	  
  } // end of actionPerformed


  public void cancel() {
	    this.dispose();
  }

  /**
   * Picks the Access program file; cancelling the chooser leaves the field unchanged.
   */
  public void sourceBrowse() {
	    JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog (this);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath(); 
			accessPathText.setText(dir);
		}
  }

  /**
   * Picks the database file; cancelling the chooser leaves the field unchanged.
   */
  public void targetBrowse() {
	    JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog (this);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath(); 
			dbPathText.setText(dir);
		}
  }

  public void save () {
	  try  {
		  Properties props = new Properties();
		  
		  // check if the title of the task needs to be specified
		  String titleSelected = titleText.getText ();
		  // Each failed check returns early, leaving the dialog open with the user's input so it
		  // can be corrected.
		  if (titleSelected.equals ("")) {
			  JOptionPane.showMessageDialog (null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			  return;
		  }
		  
		  // TaskTree.checkValidTitle decides whether the title is acceptable for this path; on
		  // false, save stops without showing a message of its own.
		  if (!TaskTree.checkValidTitle (titleSelected, path, true)) {
			  return;
		  }
			
	    	// check if the db file exists
	      File f = new File(dbPathText.getText());
	      if (!f.isFile()) {
		    	JOptionPane.showMessageDialog(null, MessagesGui.getString("MSAccess.invalidAccessDB"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
		    	return;	    	  
	      }
	      
	      	// check if the access file exists
		      f = new File(accessPathText.getText());
		      if (!f.isFile()) {
			    	JOptionPane.showMessageDialog(null, MessagesGui.getString("MSAccess.invalidAccessPath"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			    	return;	    	  
		      }
		  
		  // The existing comment of the task at path is copied into the new property set alongside
		  // the form fields.
		  props.setProperty("Task.COMMENT", TaskTree.getTaskComment (path));
		  props.setProperty("Task.TASK_TYPE", "TaskTypes.ACCESS");
		  props.setProperty("Task.TASK_TITLE", titleText.getText());
		  // Parameter 0 repeats the title; 1 holds the program path, 2 the database, 4 the macro
		  // name and 5 the terminate value, while 3 gets the option code set below.
		  props.setProperty (Task.PARAMETERS[0], titleText.getText());
		  props.setProperty (Task.PARAMETERS[1], accessPathText.getText());
		  props.setProperty (Task.PARAMETERS[2], dbPathText.getText());
		  props.setProperty (Task.PARAMETERS[4], macroNameText.getText());
		  props.setProperty (Task.PARAMETERS[5], terminateText.getText());
		  
		  // "0" stands for none; since the group allows only one selected radio, at most one check
		  // below changes it, e.g. compact selected gives "2".
		  String temp = "0";
		  
		  if (macroRadio.isSelected()) {
			  temp = "1";
		  }

		  if (compactRadio.isSelected()) {
			  temp = "2";
		  }
		  
		  if (repairRadio.isSelected()) {
			  temp = "3";
		  }
		  
		  props.setProperty (Task.PARAMETERS[3], temp);
		  
		  // Reached only after every check passed; the dialog closes only if the update returns
		  // without throwing.
		  TaskPane.updateTaskTable (props, path);
		  this.dispose();	    	  
	  }
	  catch (Exception e) {
			Log.debug(e);
			
	  }
  }
  
}
