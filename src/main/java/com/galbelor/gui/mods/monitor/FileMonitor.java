/*
 * Builds a modeless dialog for editing a file monitor task: the directory and filename filter, the
 * sort order, the task to run, and optional conditions on existence, length, date, file count,
 * total size and in-use state. The constructor lays out the controls, stores the path, then calls
 * loadParms, which fills the controls from saved parameters when the path is non-empty, and only
 * then packs and shows the dialog. Button clicks go to actionPerformed, which dispatches on the
 * action command. save validates the input, writes every control into a Properties object keyed by
 * Task.PARAMETERS indices 0 to 20, and hands it to TaskPane.updateTaskTable. loadParms and save
 * must agree on what each index means, and combo choices are stored as message keys and translated
 * back on load.
 */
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Constructor, loadParms and save share the widget fields, so a control added here needs a
 * matching read in loadParms and a write in save under the same parameter index.
 */
public class FileMonitor extends JDialog implements ActionListener{
  
	private static final long serialVersionUID = 1L;
  /**
   * Apart from directoryButton, these buttons get no explicit action command, so Swing uses their
   * label text as the command, and actionPerformed compares against those same localized strings.
   */
  JButton cancelButton, applyButton, helpButton, directoryButton;
  JLabel titleLabel, taskLabel, dirLabel, fileFilterLabel, sortLabel;
  JTextField titleText, dirText, fileFilterText, fileLengthText, fileDateText, 
      fileTotalsText, fileSizeTotalText;
  JCheckBox fileExistsCheck, fileLengthCheck, fileDateCheck, fileTotalsCheck,
      fileSizeTotalCheck, fileInUseCheck;
  JComboBox fileLengthCombo, fileDateCombo1, fileDateCombo2, fileTotalsCombo, 
      fileSizeTotalCombo, sortTypeCombo, sortOrderCombo;
  /**
   * Filled by GuiUtils.createTaskListComboBox; the localized "none" entry is stored under the key
   * All.none rather than its displayed text.
   */
  JComboBox taskCombo;
  /**
   * An empty path means a new task: nothing is loaded and save starts from empty Properties.
   * Otherwise, existing values are read from it and overwritten on save.
   */
  String path;
  // JComboBox values
  Object [] fileLengthItems = {Messages.getString("VariablesTask.GREATER_THAN"), Messages.getString("VariablesTask.LESS_THAN")};
	Object [] fileDateItems1 = {Messages.getString("VariablesTask.NEWER_THAN"), Messages.getString("VariablesTask.OLDER_THAN")};
	Object [] fileDateItems2 = {Messages.getString("Schedule.MINUTE"), Messages.getString("Schedule.HOUR"), Messages.getString("Schedule.DAY")};  
	Object [] sortTypeItems = { Messages.getString("FileListSorter.SORT_BY_NAME"), Messages.getString("FileListSorter.SORT_BY_DATE"), Messages.getString("FileListSorter.SORT_BY_SIZE")};
	Object [] sortOrderItems = { Messages.getString("VariablesTask.ASCENDING_ORDER"), Messages.getString("VariablesTask.DESCENDING_ORDER")};
  /**
   * Kept so save can tell when the dialog was opened from a TaskSequence and add the saved task as
   * a step.
   */
  JFrame parentFrame;

  /**
   * The order matters here: path is assigned before loadParms reads it, and loadParms runs before
   * pack and setVisible. Because the dialog is modeless, setVisible returns at once and the
   * HelpFile registration runs after the dialog is shown.
   */
  public FileMonitor(JFrame parentFrame, String path) { 
  	super(parentFrame, Messages.getString("TaskTypes.FILE_MONITOR"), false);
  	this.parentFrame = parentFrame;
  	setBounds( new Rectangle( 0,0,550,450));
  	getContentPane().setLayout( new BorderLayout(10, 10));
    helpButton = new JButton( MessagesGui.getString("All.help"));
    cancelButton = new JButton( MessagesGui.getString("All.cancel"));
    applyButton = new JButton( MessagesGui.getString("All.save"));
    directoryButton = new JButton( Images.DIR24);
    // Needs an explicit command because the button shows only an icon, so there is no label text
    // for actionPerformed to match.
    directoryButton.setActionCommand( "browse");
    directoryButton.setBorderPainted(false);
    titleLabel = new JLabel( Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
    taskLabel = new JLabel( MessagesGui.getString("Variables.taskLabel"), SwingConstants.RIGHT);
    dirLabel = new JLabel( MessagesGui.getString("All.dirLabel"), SwingConstants.RIGHT);
    sortLabel = new JLabel( MessagesGui.getString("FileMonitor.sortLabel"));
    titleText = new JTextField( 20);
    titleText.setToolTipText( MessagesGui.getString("All.taskTitleToolTip"));
    dirText=new JTextField( 30);
    dirText.addMouseListener( new CopyPasteClipboard( dirText));
    fileFilterLabel=new JLabel( MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
    fileFilterText=new JTextField( 15);
    fileFilterText.addMouseListener( new CopyPasteClipboard( fileFilterText));
    fileExistsCheck = new JCheckBox( MessagesGui.getString("FtpMonitor.fileExists"), false);
    fileLengthCheck = new JCheckBox( MessagesGui.getString("FtpMonitor.fileLengths"), false);
    fileDateCheck = new JCheckBox( MessagesGui.getString("FtpMonitor.fileDates"), false);
    fileTotalsCheck = new JCheckBox( MessagesGui.getString("FtpMonitor.fileTotals"), false);
    fileSizeTotalCheck = new JCheckBox( MessagesGui.getString("FtpMonitor.fileSizeTotal"), false);
    fileInUseCheck = new JCheckBox( MessagesGui.getString("FileMonitor.0"), false);
    fileDateCombo1 = new JComboBox( fileDateItems1);
    fileDateCombo2 = new JComboBox( fileDateItems2);
    fileLengthCombo = new JComboBox( fileLengthItems);
    fileTotalsCombo = new JComboBox( fileLengthItems);
    fileSizeTotalCombo = new JComboBox( fileLengthItems);
    sortOrderCombo = new JComboBox( sortOrderItems);
    sortTypeCombo = new JComboBox( sortTypeItems);
    fileLengthText = new JTextField( 7);
    fileLengthText.setDocument( new FloatDocument());
    fileDateText = new JTextField( 3);
    fileDateText.setDocument( new IntegerDocument());
    fileTotalsText = new JTextField( 3);
    fileTotalsText.setDocument( new IntegerDocument());
    fileSizeTotalText = new JTextField( 7);
    fileSizeTotalText.setDocument( new FloatDocument());
    taskCombo = GuiUtils.createTaskListComboBox();
    JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.CENTER));
    buttonPanel.add( applyButton);
    buttonPanel.add( cancelButton);
    buttonPanel.add( helpButton);  	
    buttonPanel.add( new FeedBack( getClass().getName()).getButton());
    //compute max label preferred size
    int strut=5;
    int biggestLabelSize=Math.max(dirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
    biggestLabelSize=Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
    biggestLabelSize=Math.max(biggestLabelSize, taskLabel.getPreferredSize().width);
    biggestLabelSize=Math.max(biggestLabelSize, sortLabel.getPreferredSize().width);
    JPanel titlePanel= new JPanel( new FlowLayout( FlowLayout.LEFT));
    titlePanel.add( titleLabel);
    titlePanel.add( Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width+biggestLabelSize));
    titlePanel.add( titleText);
    // Two equal rows: the button bar above and the title field below.
    JPanel northPanel = new JPanel(new GridLayout(2,1,5,5));
    northPanel.add( buttonPanel);
    northPanel.add( titlePanel);
    getContentPane().add( northPanel, BorderLayout.NORTH);     
    JPanel dirPanel=new JPanel(new FlowLayout( FlowLayout.LEFT));
    dirPanel.add( dirLabel);
    dirPanel.add( Box.createHorizontalStrut( strut - dirLabel.getPreferredSize().width+biggestLabelSize));
    dirPanel.add( dirText);
    dirPanel.add( GuiUtils.getVariableLabel());
    dirPanel.add( directoryButton);
    JPanel filterPanel=new JPanel( new FlowLayout( FlowLayout.LEFT));
    filterPanel.add( fileFilterLabel);
    filterPanel.add( Box.createHorizontalStrut( strut - fileFilterLabel.getPreferredSize().width+biggestLabelSize));
    filterPanel.add( fileFilterText);
    filterPanel.add( HelpFile.addComponentHelp( "filenameFilter"));
    filterPanel.add( Box.createHorizontalStrut( 10));
    filterPanel.add( GuiUtils.getVariableLabel());
    JPanel existsPanel= new JPanel( new FlowLayout( FlowLayout.LEFT));
    existsPanel.add( fileExistsCheck);
    JPanel lengthPanel=new JPanel( new FlowLayout( FlowLayout.LEFT));
    lengthPanel.add( fileLengthCheck);                                      
    lengthPanel.add( fileLengthCombo);
    lengthPanel.add( fileLengthText);
    JPanel datePanel=new JPanel( new FlowLayout( FlowLayout.LEFT));
    datePanel.add( fileDateCheck);
    datePanel.add( fileDateCombo1);
    datePanel.add( fileDateText);
    datePanel.add( fileDateCombo2);
    JPanel totalsPanel=new JPanel( new FlowLayout( FlowLayout.LEFT));
    totalsPanel.add( fileTotalsCheck);
    totalsPanel.add( fileTotalsCombo);
    totalsPanel.add( fileTotalsText);
    JPanel taskPanel=new JPanel( new FlowLayout( FlowLayout.LEFT));
    taskPanel.add( taskLabel);
    taskPanel.add( Box.createHorizontalStrut( strut - taskLabel.getPreferredSize().width+biggestLabelSize));
    taskPanel.add( taskCombo);
    taskPanel.add( HelpFile.addComponentHelp( "tasktorun"));
    JPanel sizeTotalPanel=new JPanel( new FlowLayout( FlowLayout.LEFT));
    sizeTotalPanel.add( fileSizeTotalCheck);
    sizeTotalPanel.add( fileSizeTotalCombo);
    sizeTotalPanel.add( fileSizeTotalText);
    JPanel inUsePanel=new JPanel( new FlowLayout( FlowLayout.LEFT));
    inUsePanel.add( fileInUseCheck);
    JPanel sortPanel=new JPanel( new FlowLayout( FlowLayout.LEFT));
    sortPanel.add( sortLabel);
    sortPanel.add( Box.createHorizontalStrut( strut - sortLabel.getPreferredSize().width+biggestLabelSize));
    sortPanel.add( sortOrderCombo);
    sortPanel.add( sortTypeCombo);
    // GridLayout gives every row the same height; the rows run directory, filter, sort, task, then
    // the condition rows.
    JPanel centerPanel=new JPanel( new GridLayout( 10, 1, 5, 5));
    centerPanel.add( dirPanel);                         
    centerPanel.add( filterPanel);                      		
    centerPanel.add( sortPanel);                        
    centerPanel.add( taskPanel);
    centerPanel.add( existsPanel);
    centerPanel.add( lengthPanel);
    centerPanel.add( datePanel);
    centerPanel.add( totalsPanel);
    centerPanel.add( sizeTotalPanel);
    getContentPane().add (centerPanel, BorderLayout.CENTER);
    // All four buttons share this dialog as listener, and actionPerformed tells them apart by
    // action command.
    helpButton.addActionListener( this);
    applyButton.addActionListener( this);
    directoryButton.addActionListener(this);
    cancelButton.addActionListener(this);
    this.path = path;
    loadParms();
    pack();
    GuiUtils.centerMe( this);
    setVisible( true); 
    new HelpFile( this);
  }

  /**
   * Each value is read by the same Task.PARAMETERS index that save writes. Checkboxes are only
   * selected when the stored text is exactly "true"; anything else leaves the constructor default
   * of unselected. Combos receive Messages.getString of the stored key, and for these non-editable
   * combos a text that matches no item leaves the current selection unchanged. Any exception stops
   * loading at that field, leaves the remaining controls at their defaults, and is only logged.
   */
  public void loadParms(){
    try{ 
      if( path.length()>0) {
      	// The title is read under the literal key Task.TASK_TITLE, which save also writes. It is
      	// then locked so an existing task cannot be renamed from this dialog.
      	titleText.setText( ReadData.getPar( path, "Task.TASK_TITLE"));
      	titleText.setEnabled(false);
        dirText.setText( ReadData.getPar( path, Task.PARAMETERS[1]));
        fileFilterText.setText( ReadData.getPar( path, Task.PARAMETERS[2]));
        String temp = ReadData.getPar( path, Task.PARAMETERS[3]);
        if( temp.equals("true"))
          fileExistsCheck.setSelected( true);
        temp = ReadData.getPar( path, Task.PARAMETERS[4]);
        if( temp.equals("true"))
          fileLengthCheck.setSelected( true);
        // The stored value is a message key such as VariablesTask.GREATER_THAN, which is turned
        // back into the displayed text so it can match a combo item.
        fileLengthCombo.setSelectedItem( Messages.getString(ReadData.getPar( path, Task.PARAMETERS[5])));
        fileLengthText.setText( ReadData.getPar( path, Task.PARAMETERS[6]));
        temp = ReadData.getPar( path, Task.PARAMETERS[7]);
        if( temp.equals("true"))
          fileDateCheck.setSelected( true);
        fileDateCombo1.setSelectedItem( Messages.getString(ReadData.getPar( path, Task.PARAMETERS[8])));
        fileDateText.setText( ReadData.getPar( path, Task.PARAMETERS[9]));
        fileDateCombo2.setSelectedItem( Messages.getString(ReadData.getPar( path, Task.PARAMETERS[10])));
        temp = ReadData.getPar( path, Task.PARAMETERS[11]);
        if( temp.equals("true"))
          fileTotalsCheck.setSelected( true);
        fileTotalsCombo.setSelectedItem( Messages.getString(ReadData.getPar( path, Task.PARAMETERS[12])));
        fileTotalsText.setText( ReadData.getPar( path, Task.PARAMETERS[13]));
        String task = ReadData.getPar( path, Task.PARAMETERS[14]);
        // This is the inverse of the mapping in save: the stored key All.none becomes the
        // localized label that the task combo displays.
        if( task.equals("All.none")) task=Messages.getString("All.none");
        taskCombo.setSelectedItem( task);
        temp = ReadData.getPar( path, Task.PARAMETERS[15]);
        if( temp.equals("true")) fileSizeTotalCheck.setSelected( true);
        fileSizeTotalCombo.setSelectedItem( Messages.getString( 
                ReadData.getPar( path, Task.PARAMETERS[16])));
        fileSizeTotalText.setText( ReadData.getPar( path, Task.PARAMETERS[17]));
        sortOrderCombo.setSelectedItem( Messages.getString( 
                ReadData.getPar( path, Task.PARAMETERS[18])));
        sortTypeCombo.setSelectedItem( Messages.getString( 
                ReadData.getPar( path, Task.PARAMETERS[19])));
        temp = ReadData.getPar( path, Task.PARAMETERS[20]);
        if( temp.equals("true")) fileInUseCheck.setSelected( true);
      }
    }
    catch( Exception e){Log.debug( e);}
  }

  /**
   * Commands are compared with the same MessagesGui labels used to build the buttons, so changing
   * a button's label key without changing it here would silently stop that button from working.
   * Exceptions from any handler are only logged.
   */
  public void actionPerformed(ActionEvent ae){
    try{
      String cmd = ae.getActionCommand();
      if (cmd.equals(MessagesGui.getString("All.cancel"))) {cancel(); return;}
      if (cmd.equals(MessagesGui.getString("All.save"))) {save();  return;}
      if (cmd.equals(MessagesGui.getString("All.help"))) {new HelpFile("TaskTypes.FILE_MONITOR");  return;}
      if (cmd.equals("browse")) {browse(); return;}
    }
    catch( Exception e){Log.debug( e);}
  }

  /**
   * Closes without writing anything; edits made in the controls are discarded.
   */
  void cancel() {
    dispose();
  }

  /**
   * Opens a directory-only chooser that writes the chosen path into dirText.
   */
  void browse() {
  	new FilePathSelector( dirText, JFileChooser.DIRECTORIES_ONLY, 360984);
  }

  /**
   * Starts from the existing properties file when editing, so keys this dialog does not set are
   * kept. Checks run in order: non-empty title, non-empty directory, then
   * TaskTree.checkValidTitle. Each failure returns early and leaves the dialog open for
   * correction. Blank length, date and totals fields become "0", both in the saved properties and
   * in the fields themselves.
   */
  void save() {
    try {                     
      Properties props = new Properties();        
      if( path.length()>0) { 
        props = UtilityMethods.loadProperties( path);       
      }    
      String titleSelected = titleText.getText();
      if( titleSelected.equals("")) {
      	JOptionPane.showMessageDialog( null, MessagesGui.getString("All.pleaseEnterTitle"), 
      			MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
        return;
      }                
      if( dirText.getText().equals( "")) {
      	JOptionPane.showMessageDialog( null, MessagesGui.getString("DirChange.entDirMsg"), 
      			MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
        return;
      }                      
      if( !TaskTree.checkValidTitle( titleSelected, path, true)) return;
      if( fileLengthText.getText().equals(""))
        fileLengthText.setText( "0");
      if( fileDateText.getText().equals(""))
        fileDateText.setText( "0");
      if( fileTotalsText.getText().equals(""))
        fileTotalsText.setText( "0");
      props.setProperty("Task.TASK_TITLE", titleSelected);           
      // The comment is taken from TaskTree.getTaskComment(path) rather than from any control in
      // this dialog.
      props.setProperty("Task.COMMENT", TaskTree.getTaskComment( path)); 
      props.setProperty("Task.TASK_TYPE", new String("TaskTypes.FILE_MONITOR"));
      // Index 0 holds the title again, alongside the Task.TASK_TITLE key written above.
      props.setProperty(Task.PARAMETERS[0], titleText.getText());
      props.setProperty(Task.PARAMETERS[1], new String( dirText.getText()));
      props.setProperty(Task.PARAMETERS[2], new String( fileFilterText.getText()));
      // Booleans are written as "true" or "false", which is the form loadParms tests with
      // equals("true").
      props.setProperty(Task.PARAMETERS[3], new Boolean( fileExistsCheck.isSelected()).toString());
      props.setProperty(Task.PARAMETERS[4], new Boolean( fileLengthCheck.isSelected()).toString());
      // Messages.getKey turns the displayed item back into its message key; picking the
      // greater-than entry, for example, stores VariablesTask.GREATER_THAN, which loadParms later
      // resolves with Messages.getString.
      props.setProperty(Task.PARAMETERS[5], Messages.getKey(
              fileLengthCombo.getSelectedItem().toString()));
      props.setProperty(Task.PARAMETERS[6], fileLengthText.getText());
      props.setProperty(Task.PARAMETERS[7], new Boolean( fileDateCheck.isSelected()).toString());
      props.setProperty(Task.PARAMETERS[8], Messages.getKey(
                                      fileDateCombo1.getSelectedItem().toString()));      
      props.setProperty(Task.PARAMETERS[9], fileDateText.getText());
      props.setProperty(Task.PARAMETERS[10], Messages.getKey(
              fileDateCombo2.getSelectedItem().toString()));
      props.setProperty(Task.PARAMETERS[11], new Boolean( fileTotalsCheck.isSelected()).toString());
      props.setProperty(Task.PARAMETERS[12], Messages.getKey(
                                  fileTotalsCombo.getSelectedItem().toString()));
      props.setProperty(Task.PARAMETERS[13], fileTotalsText.getText());
      // The localized "none" label is saved as the key All.none so loadParms can map it back.
      String task = taskCombo.getSelectedItem().toString();
      if( task.equals(Messages.getString("All.none")))
        task="All.none";
      props.setProperty( Task.PARAMETERS[14], task);
      props.setProperty(Task.PARAMETERS[15], 
      		new Boolean( fileSizeTotalCheck.isSelected()).toString());
      props.setProperty(Task.PARAMETERS[16], Messages.getKey(
              fileSizeTotalCombo.getSelectedItem().toString()));
      props.setProperty(Task.PARAMETERS[17], fileSizeTotalText.getText());
      props.setProperty(Task.PARAMETERS[18], Messages.getKey(
              sortOrderCombo.getSelectedItem().toString()));
      props.setProperty( Task.PARAMETERS[19], Messages.getKey(
              sortTypeCombo.getSelectedItem().toString()));
      props.setProperty(Task.PARAMETERS[20], 
      		new Boolean(fileInUseCheck.isSelected()).toString());
      // Passes the finished properties and the original path to the task table, which handles both
      // new and existing tasks.
      TaskPane.updateTaskTable( props, path);
      // When the parent is a task sequence, the saved title is appended as a new step; this
      // happens on every successful save from such a parent.
      if( parentFrame instanceof TaskSequence){
      	TaskSequence sequence =(TaskSequence)parentFrame;
      	sequence.addNewStepToScript( titleText.getText());
      }
      // The dialog is only disposed after every step above succeeds; an exception is logged and
      // leaves the dialog open.
      dispose();
    }
    catch( Exception ex) { Log.debug( ex); }
  }
}
