/*
 * Provides a non-modal dialog that creates or edits a task of type TaskTypes.WINCOMMAND: a
 * command, its working directory, an environment string with a one-character delimiter, a maximum
 * runtime in minutes and a polling choice. The constructor builds the form and sets the defaults:
 * 15 for runtime, ^ for the delimiter and "15" for polling. It then calls loadData, which replaces
 * these defaults from the task's properties file when the path is not empty. actionPerformed
 * routes the buttons to save, cancel, help and two file choosers, and the choosers only fill the
 * command and directory fields. save validates the fields, writes slots 0 to 6 into the loaded or
 * fresh Properties and hands them to TaskPane.updateTaskTable. When the parent is a TaskSequence,
 * save also adds the title there as a step.
 */
package com.galbelor.gui.mods.windows;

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
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class WinCommand extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton, directoryButton, commandButton;
	JLabel titleLabel, terminateLabel, commandLabel, environmentLabel, envDelimiterLabel, directoryLabel, minuteLabel, pollingLabel; 
	JTextField titleText, commandText, environmentText, envDelimiterText, directoryText, terminateTimeText;
	public JComboBox pollingBox; 
	/**
	 * Properties file of the task, where an empty string means a new task; loadData and save test
	 * it with path.length()>0.
	 */
	String path;
	/**
	 * Public and static, so every WinCommand shares these choices; they are strings, so a saved
	 * value is matched as text when loadData selects it.
	 */
	public static Object[] pollingItems = {"60","30","15","5","2","1"};
	/**
	 * Kept so save can tell whether the dialog was opened from a TaskSequence.
	 */
	JFrame parentFrame;
	
    /**
     * The WinCommand constructor loads the task data into the GUI
     * and displays the windows.
     * 
     * @param path path of the task properties file, empty for a new task.
     */ 
	public WinCommand(JFrame f, String path)
	{ 
		super(f,Messages.getString("TaskTypes.WINCOMMAND"),false);
		parentFrame=f;
	   setBounds(new Rectangle(0, 0, 350, 250));
	   getContentPane().setLayout(new BorderLayout(10,10));
	   helpButton = new JButton(MessagesGui.getString("All.help"));
	   cancelButton = new JButton(MessagesGui.getString("All.cancel"));
	   applyButton = new JButton(MessagesGui.getString("All.save")); 
	   // The two browse buttons show only an icon, so they get the explicit commands browseFile
	   // and browseDir for actionPerformed to match; the other buttons are matched by their label
	   // text.
	   commandButton = new JButton(Images.DIR24);commandButton.setActionCommand("browseFile");commandButton.setBorderPainted(false);
	   directoryButton = new JButton(Images.DIR24);directoryButton.setActionCommand("browseDir");directoryButton.setBorderPainted(false);
	   titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
	   commandLabel = new JLabel(MessagesGui.getString("Command.commandLabel"),SwingConstants.RIGHT);
	   environmentLabel = new JLabel(MessagesGui.getString("Command.environmentLabel"),SwingConstants.RIGHT);
	   envDelimiterLabel = new JLabel(MessagesGui.getString("Command.envDelimiterLabel"),SwingConstants.RIGHT);
	   directoryLabel = new JLabel(MessagesGui.getString("Command.directoryLabel"),SwingConstants.RIGHT);
	   minuteLabel = new JLabel(Messages.getString("Schedule.MINUTE"),SwingConstants.LEFT);
	   pollingLabel = new JLabel(MessagesGui.getString("Command.pollingLabel"),SwingConstants.LEFT);
	   terminateLabel = new JLabel(MessagesGui.getString("Command.processTerminationTimeLabel"),SwingConstants.LEFT);
	   titleText = new JTextField(20);
	   titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
	   commandText = new JTextField(30);
	   commandText.addMouseListener(new CopyPasteClipboard(commandText));
	   environmentText = new JTextField(25);
	   envDelimiterText = new JTextField(3);
	   envDelimiterText.addMouseListener(new CopyPasteClipboard(envDelimiterText));
	   directoryText = new JTextField(30);
	   directoryText.addMouseListener(new CopyPasteClipboard(directoryText));
	   terminateTimeText = new JTextField(3);
	   terminateTimeText.setDocument(new IntegerDocument());
	   pollingBox = new JComboBox(pollingItems);
	   // Index 2 of pollingItems selects "15", the default for a new task.
	   pollingBox.setSelectedIndex(2);
	   
	   JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
	   p1.add(applyButton);
	   p1.add(cancelButton);
	   p1.add(helpButton);
	   p1.add(new FeedBack(this.getClass().getName()).getButton());
	       
	   int strut = 5;
	   	       
	   // Only the command, title, directory and environment labels set the common width, e.g.
	   // widest 100 and an 80-pixel label give a strut of 5-80+100=25, so each pair spans 105
	   // pixels; the runtime and polling rows have no strut and start at the left edge.
	   int biggestLabelSize = Math.max(commandLabel.getPreferredSize().width,titleLabel.getPreferredSize().width);
	   biggestLabelSize = Math.max(biggestLabelSize,directoryLabel.getPreferredSize().width);
	   biggestLabelSize = Math.max(biggestLabelSize,environmentLabel.getPreferredSize().width);
	   	               
	   JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	   p2.add(titleLabel);
	   p2.add(Box.createHorizontalStrut(strut-titleLabel.getPreferredSize().width+biggestLabelSize));
	   p2.add(titleText);
	   
	   JPanel p3 = new JPanel(new GridLayout(2,1,10,10));
	   p3.add(p1);
	   p3.add(p2);
	   getContentPane().add(p3,BorderLayout.NORTH);
	  
	   JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	   p4.add(commandLabel);
	   p4.add(Box.createHorizontalStrut(strut-commandLabel.getPreferredSize().width+biggestLabelSize));
	   p4.add(commandText);
	   p4.add(GuiUtils.getVariableLabel());
	   p4.add(commandButton);
	
	   JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	   p5.add(environmentLabel);
	   p5.add(Box.createHorizontalStrut(strut-environmentLabel.getPreferredSize().width+biggestLabelSize));
	   p5.add(environmentText);
	   p5.add(GuiUtils.getVariableLabel());
	   p5.add(envDelimiterLabel);
	   p5.add(envDelimiterText);
	
	   JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	   p6.add(directoryLabel);
	   p6.add(Box.createHorizontalStrut(strut-directoryLabel.getPreferredSize().width+biggestLabelSize));
	   p6.add(directoryText);
	   p6.add(GuiUtils.getVariableLabel());
	   p6.add(directoryButton);
	       
	   JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
	   p6b.add(terminateLabel);
	   p6b.add(terminateTimeText);
	   p6b.add(minuteLabel);
	   
	   JPanel p6c = new JPanel(new FlowLayout(FlowLayout.LEFT));
	   p6c.add(pollingLabel);
	   p6c.add(pollingBox);
	           
	  // Rows stack in this order: command, directory, environment, runtime, polling.
	  JPanel p7 = new JPanel(new GridLayout(5,1,10,10));
	   p7.add(p4);
	   p7.add(p6);
	   p7.add(p5);
	   p7.add(p6b);
	   p7.add(p6c);
	   getContentPane().add(p7,BorderLayout.CENTER);
	
	   helpButton.addActionListener(this);
	   applyButton.addActionListener(this);
	   cancelButton.addActionListener(this);
	   directoryButton.addActionListener(this);
	   commandButton.addActionListener(this);
	   // Set before loadData so an existing task's stored values replace these defaults.
	   terminateTimeText.setText("15"); 
	   envDelimiterText.setText("^");
	   this.path=path;
	   loadData();
	   pack();
	   GuiUtils.centerMe(this);
       setVisible(true);
       new HelpFile(this);
	}
    
    /**
     * The loadData method load task data parameters into gui JTextFields and
     * JComboBoxes variables.
     * Function is called from within the constructor.
     * 
     */
    public void loadData()
	{
  	   try
 	  {
 		  // Only an existing task is read; the slot indexes here match those written by save.
 		  if (path.length()>0)
 		  {
 			   titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
 			   // The title stays read-only once a task exists.
 			   titleText.setEnabled(false);
 			   commandText.setText(ReadData.getPar(path,Task.PARAMETERS[1])); 
  			   directoryText.setText(ReadData.getPar(path,Task.PARAMETERS[2]));
  			   terminateTimeText.setText(ReadData.getPar(path,Task.PARAMETERS[3]));
  			   // pollingBox is not editable, so a stored value missing from pollingItems leaves
  			   // the current selection, "15" by default, unchanged.
  			   pollingBox.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[4]));
  			   environmentText.setText(ReadData.getPar(path,Task.PARAMETERS[5]));
  			 envDelimiterText.setText(ReadData.getPar(path,Task.PARAMETERS[6]));
 		  }
 	  } catch (Exception e) {Log.debug(e); }
	}
     
    /**
     * The finalize method disposes the window for all actions.
     */  
    public void finalize() throws Throwable 
    {
        // Runs only when the garbage collector finalizes the object; cancel and save dispose the
        // dialog directly.
        this.dispose();
    }
    
    /**
     * The actionPerformed method has been implemented for executing some action when
     * an action has been fired.The following actions are supported - Cancel, Save, Help,
     * Browse Directory and Browse File.
     * 
     * @param ae Action event has fired, can be cancel, save, help, browseDir or browseFile.
     */
    public void actionPerformed(ActionEvent ae)
    {	   
        try 
        {
            String cmd = ae.getActionCommand(); 
            // Label texts are compared with fresh MessagesGui lookups, so this test needs the same
            // strings that were used when the buttons were made.
            if (cmd.equals(MessagesGui.getString("All.cancel"))) cancel();
            else if (cmd.equals(MessagesGui.getString("All.save"))) save();
            else if (cmd.equals(MessagesGui.getString("All.help"))) new HelpFile("TaskTypes.WINCOMMAND");
            else if (cmd.equals("browseDir")) browseDir();
            else if (cmd.equals("browseFile")) browseFile();
        } catch (Exception e) {Log.debug(e); }
    }    

    /**
     * The cancel method disposes the JDialog.
     */     
    public void cancel()
    {
    	dispose();
    }
   
    /**
     * The browseDir method shows a JFileChooser to select a directory to select
     * and that value added to the directory field.Method called on action of 
     * directoryButton.
     */
    public void browseDir()
    {
    	 // Only directories can be picked; a cancelled chooser leaves the field unchanged.
    	 JFileChooser chooser = new JFileChooser();chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		 int returnVal = chooser.showOpenDialog(this);
		 if(returnVal == JFileChooser.APPROVE_OPTION) 
		 {
			 String dir = chooser.getSelectedFile().getPath();
			 directoryText.setText(dir);
		 }      	
    }
   
    /**
     * The browseFile method shows a JFileChooser to select a file to execute and that value
     * added to the command field. If directory field is empty the directory will be populated
     * with the parent directory of the file name selected.
     */    
    public void browseFile()
    {
    	 JFileChooser chooser = new JFileChooser();
    	 int returnVal = chooser.showOpenDialog(this);
         if(returnVal == JFileChooser.APPROVE_OPTION) 
         {
        	 String file= chooser.getSelectedFile().getPath();
             commandText.setText(file);
             // Only an empty directory field is filled, so a directory already entered is kept;
             // picking C:\tools\run.bat with no directory sets it to C:\tools.
             if(directoryText.getText().equals(""))
             	{
                 File f = new File(file);
                 String p=f.getParent();
                 directoryText.setText(p);
             	}
         }
    }
    
    /**
     * The save method saves the task data parameters from what the user has entered in
     * the gui into the task properties file.
     * Function is called on the click of the Save btn by the user.
     */   
	public void save()
	{
		 try 
		 {       
            Properties props=new Properties();
            // Starting from the stored properties keeps any keys of an existing task that this
            // form does not set.
            if (path.length()>0) props=UtilityMethods.loadProperties(path); 
            String titleSelected=titleText.getText();
		    // Checks run in order and the first failure returns without saving: empty title, empty
		    // command or directory, a title refused by TaskTree.checkValidTitle, empty runtime,
		    // negative runtime, then a delimiter longer than one character. An empty delimiter or
		    // environment passes, and so does a runtime of 0. A runtime too large for an int makes
		    // parseInt throw, which is logged and leaves the dialog open.
		    if (titleSelected.equals("")) {JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE); return;}
			else if (commandText.getText().equals("")||directoryText.getText().equals("")) {JOptionPane.showMessageDialog(null, MessagesGui.getString("DirChange.entDirMsg"),MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE); return;}		   
            else if (TaskTree.checkValidTitle(titleSelected,path,true)==false) return;
            else if (terminateTimeText.getText().length()==0) {JOptionPane.showMessageDialog(null, MessagesGui.getString("Command.terminateTimeGreater0"),MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE); return;}
            else if (Integer.parseInt(terminateTimeText.getText())<0) {JOptionPane.showMessageDialog(null, MessagesGui.getString("Command.terminateTimeGreater0"),MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE); return;}
            else if (envDelimiterText.getText().length()>1) {JOptionPane.showMessageDialog(null, MessagesGui.getString("Command.delimiterGreater1"),MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE); return;}
            props.setProperty("Task.COMMENT",TaskTree.getTaskComment(path));
            props.setProperty("Task.TASK_TYPE",new String("TaskTypes.WINCOMMAND"));
            props.setProperty("Task.TASK_TITLE",titleText.getText());
            // Slots are 0 title, 1 command, 2 directory, 3 runtime, 4 polling, 5 environment and 6
            // delimiter; loadData reads slots 1 to 6 by the same indexes, so the two must change
            // together.
            props.setProperty(Task.PARAMETERS[0],titleText.getText());
            props.setProperty(Task.PARAMETERS[1],new String(commandText.getText()));
            props.setProperty(Task.PARAMETERS[2],new String(directoryText.getText()));          
            props.setProperty(Task.PARAMETERS[3],new String(terminateTimeText.getText()));
            // The selection always comes from pollingItems, so one of those six strings is stored.
            props.setProperty(Task.PARAMETERS[4],pollingBox.getSelectedItem().toString());           
            props.setProperty(Task.PARAMETERS[5],new String(environmentText.getText()));           
            props.setProperty(Task.PARAMETERS[6],new String(envDelimiterText.getText()));
            TaskPane.updateTaskTable(props,path);
            // Only a TaskSequence parent gets the title appended as a new step.
            if (parentFrame instanceof TaskSequence)
	    	   {
	    		   TaskSequence vs = (TaskSequence)parentFrame;
	    		   vs.addNewStepToScript(titleText.getText());
	    	   }
   		   // The dialog closes only after a full save; after a failed check or an exception it
   		   // stays open with the user's input.
   		   dispose();
		 } catch (Exception e) {Log.debug(e);}	   
	}
    
}//end main class file
