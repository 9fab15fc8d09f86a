/*
 * Provides a non-modal dialog that creates or edits a task of type TaskTypes.TASK_ACCOUNT, which
 * holds a task to run plus a domain, username, password and maximum runtime in minutes. The
 * constructor builds the form, puts 15 in the runtime field, stores the path and calls loadData,
 * which replaces the defaults from the task's properties file when the path is not empty. The Save
 * button reaches save through actionPerformed. save validates the form, merges the values into the
 * loaded or fresh Properties, adds the javaw path and the task-runner command line, and passes
 * everything to TaskPane.updateTaskTable. When the parent frame is a TaskSequence, the saved title
 * is also added there as a new step.
 */
package com.galbelor.gui.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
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
import com.galbelor.gui.utils.SettingsWindow;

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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TaskAccount extends JDialog implements ActionListener
{
   private static final long serialVersionUID = 1L;
   private JButton cancelButton, applyButton, helpButton;
   private JLabel titleLabel, terminateLabel, taskToRunLabel, usernameLabel, passwordLabel, domainLabel, minuteLabel; 
   private JTextField titleText, usernameText, domainText, terminateTimeText;
   private JPasswordField passwordText;  
   private JComboBox taskToRunText;
   /**
    * Properties file of the task being edited, where an empty string means a new task; loadData
    * and save both test path.length()>0, so a null here ends in their catch blocks instead of
    * loading or saving.
    */
   String path;
   /**
    * Kept so save can tell whether the dialog was opened from a TaskSequence.
    */
   JFrame parentFrame;

   /**
    * The TaskAccount constructor loads the task data into the GUI
    * and displays the windows.
    * 
    * @param path path of the task properties file, empty for a new task.
    */ 
   public TaskAccount(JFrame f, String path)
   {
       // The false argument makes the dialog non-modal, so setVisible(true) at the end of the
       // constructor returns at once.
       super(f,Messages.getString("TaskTypes.TASK_ACCOUNT"),false);
       parentFrame=f;
       setBounds(new Rectangle(0, 0, 350, 250));
       getContentPane().setLayout(new BorderLayout(10,10));
   
       helpButton = new JButton(MessagesGui.getString("All.help"));
       cancelButton = new JButton(MessagesGui.getString("All.cancel"));
       applyButton = new JButton(MessagesGui.getString("All.save"));   
       
       titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),SwingConstants.RIGHT);
       taskToRunLabel = new JLabel("Task To Run",SwingConstants.RIGHT);
       usernameLabel = new JLabel("Username",SwingConstants.RIGHT);
       passwordLabel = new JLabel("Password",SwingConstants.RIGHT);
       domainLabel = new JLabel("Domain",SwingConstants.RIGHT);
       minuteLabel = new JLabel(Messages.getString("Schedule.MINUTE"),SwingConstants.LEFT);
       terminateLabel = new JLabel("Maximum runtime",SwingConstants.LEFT);
       titleText = new JTextField(20);
       titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
       taskToRunText=GuiUtils.createTaskListComboBox();
       // Drops the first entry of the list built by GuiUtils.createTaskListComboBox, so that entry
       // is not offered here.
       taskToRunText.removeItemAt(0);
       usernameText = new JTextField(25);
       passwordText = new JPasswordField(25);
       passwordText.addMouseListener(new CopyPasteClipboard(passwordText));
       domainText = new JTextField(30);
       domainText.addMouseListener(new CopyPasteClipboard(domainText));
       terminateTimeText = new JTextField(3);
       // The field uses an IntegerDocument, and save still rejects empty text and negative values;
       // text too large for an int makes Integer.parseInt throw, and save logs that and leaves the
       // dialog open.
       terminateTimeText.setDocument(new IntegerDocument());

       JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
       p1.add(applyButton);
       p1.add(cancelButton);
       p1.add(helpButton);
       p1.add(new FeedBack(this.getClass().getName()).getButton());
       
       int strut = 5; 
       
       // Widest preferred width of the six labels; each row adds a strut of strut minus its own
       // label width plus this value, so every label and strut pair spans biggestLabelSize+5
       // pixels and the fields line up, e.g. widest 110 and a 60-pixel label give 5-60+110=55 and
       // 60+55=115.
       int biggestLabelSize = Math.max(taskToRunLabel.getPreferredSize().width,titleLabel.getPreferredSize().width);
       biggestLabelSize = Math.max(biggestLabelSize,domainLabel.getPreferredSize().width);
       biggestLabelSize = Math.max(biggestLabelSize,usernameLabel.getPreferredSize().width);
       biggestLabelSize = Math.max(biggestLabelSize,passwordLabel.getPreferredSize().width);
       biggestLabelSize = Math.max(biggestLabelSize,terminateLabel.getPreferredSize().width);
               
       JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
       p2.add(titleLabel);
       p2.add(Box.createHorizontalStrut(strut-titleLabel.getPreferredSize().width+biggestLabelSize));
       p2.add(titleText);
       
       JPanel p3 = new JPanel(new GridLayout(2,1,10,10));
       p3.add(p1);
       p3.add(p2);
       getContentPane().add(p3,BorderLayout.NORTH);
  
       JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
       p4.add(taskToRunLabel);
       p4.add(Box.createHorizontalStrut(strut-taskToRunLabel.getPreferredSize().width+biggestLabelSize)); 
       p4.add(taskToRunText);

       JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
       p5.add(usernameLabel);
       p5.add(Box.createHorizontalStrut(strut-usernameLabel.getPreferredSize().width+biggestLabelSize)); 
       p5.add(usernameText);
       
       JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
       p5b.add(passwordLabel);
       p5b.add(Box.createHorizontalStrut(strut-passwordLabel.getPreferredSize().width+biggestLabelSize)); 
       p5b.add(passwordText);

       JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
       p6.add(domainLabel);
       p6.add(Box.createHorizontalStrut(strut-domainLabel.getPreferredSize().width+biggestLabelSize)); 
       p6.add(domainText);
       
       JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
       p6b.add(terminateLabel);
       p6b.add(Box.createHorizontalStrut(strut-terminateLabel.getPreferredSize().width+biggestLabelSize)); 
       p6b.add(terminateTimeText);
       p6b.add(minuteLabel);
           
      // Rows stack in this order: task to run, domain, username, password, runtime.
      JPanel p7 = new JPanel(new GridLayout(5,1,10,10));
       p7.add(p4);
       p7.add(p6);
       p7.add(p5);
       p7.add(p5b);
       p7.add(p6b);
       getContentPane().add(p7,BorderLayout.CENTER);
     
       // These buttons have no explicit action command, so Swing reports their label text, which
       // actionPerformed compares with the same MessagesGui strings.
       helpButton.addActionListener(this);
       applyButton.addActionListener(this);
       cancelButton.addActionListener(this);
       // Set before loadData so an existing task's stored runtime replaces this default.
       terminateTimeText.setText("15"); 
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
		  // Only an existing task is read back; slots 6 and 7 are not shown because save
		  // recomputes them on every save.
		  if (path.length()>0)
		  {
			  titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
			  // The title stays read-only once a task exists.
			  titleText.setEnabled(false);
			  taskToRunText.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[1]));
			  domainText.setText(ReadData.getPar(path,Task.PARAMETERS[2]));
			  usernameText.setText(ReadData.getPar(path,Task.PARAMETERS[3]));
			  passwordText.setText(ReadData.getPar(path,Task.PARAMETERS[4]));
			  terminateTimeText.setText(ReadData.getPar(path,Task.PARAMETERS[5]));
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
    * an action has been fired.The following actions are supported - Cancel, Save and Help.
    * 
    * @param ae Action event has fired, can be cancel, save or help.
    */
   public void actionPerformed(ActionEvent ae)
   {	   
       try 
       {
           String cmd = ae.getActionCommand(); 
           // Any other command is ignored, and an exception thrown by the chosen action is only
           // logged.
           if (cmd.equals(MessagesGui.getString("All.cancel"))) cancel();
           else if (cmd.equals(MessagesGui.getString("All.save"))) save();
           else if (cmd.equals(MessagesGui.getString("All.help"))) new HelpFile("TaskTypes.TASK_ACCOUNT");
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
    * The save method saves the task data parameters from what the user has entered in
    * the gui into the task properties file.
    * Function is called on the click of the Save btn by the user.
    */   
   public void save()
   {
	   try 
	   {       
           Properties props=new Properties();
           // Starting from the stored properties keeps any keys of an existing task that this form
           // does not set.
           if (path.length()>0) props=UtilityMethods.loadProperties(path); 
           String titleSelected=titleText.getText();
	       // Checks run in order and the first failure returns without saving: empty title, a
	       // title refused by TaskTree.checkValidTitle, empty task to run or domain, empty
	       // runtime, negative runtime; a runtime of 0 passes, and username and password may be
	       // empty.
	       if (titleSelected.equals("")) {JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE); return;}
           else if (TaskTree.checkValidTitle(titleSelected,path,true)==false) return;
           else if(taskToRunText.getSelectedItem().toString().equals("")||domainText.getText().equals("")) {JOptionPane.showMessageDialog(null, MessagesGui.getString("DirChange.entDirMsg"),MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE); return;}		   
           else if (terminateTimeText.getText().length()==0) {JOptionPane.showMessageDialog(null, MessagesGui.getString("Command.terminateTimeGreater0"),MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE); return;}
           else if (Integer.parseInt(terminateTimeText.getText())<0) {JOptionPane.showMessageDialog(null, MessagesGui.getString("Command.terminateTimeGreater0"),MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE); return;}
           props.setProperty("Task.COMMENT",TaskTree.getTaskComment(path));
           props.setProperty("Task.TASK_TYPE",new String("TaskTypes.TASK_ACCOUNT"));
           props.setProperty("Task.TASK_TITLE",titleText.getText());
           // Slots are 0 title, 1 task to run, 2 domain, 3 username, 4 password, 5 runtime, 6
           // javaw path and 7 runner command line; loadData reads slots 1 to 5 by the same
           // indexes, so the two lists must change together.
           props.setProperty(Task.PARAMETERS[0],titleText.getText());
           props.setProperty(Task.PARAMETERS[1],taskToRunText.getSelectedItem().toString());
           props.setProperty(Task.PARAMETERS[2],new String(domainText.getText()));           
           props.setProperty(Task.PARAMETERS[3],new String(usernameText.getText()));   
           String password = new String(passwordText.getPassword());
	   	   // encryptPasswords returns a string, so only the exact text "true" turns encryption on;
	   	   // otherwise the password is stored as typed.
	   	   if (SettingsWindow.encryptPasswords().equals("true"))
	   	   {
	       	  password=PasswordEncDec.encryptPassword(password);
	   	   }
           props.setProperty(Task.PARAMETERS[4],password);
           props.setProperty(Task.PARAMETERS[5],new String(terminateTimeText.getText()));
           props.setProperty(Task.PARAMETERS[6],getJavaExec());
           props.setProperty(Task.PARAMETERS[7],getTaskRunnerCommandLine()); 
           // Reached only when every check above has passed.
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
   
   /**
    * The getJavaExec method returns the full java exec path for this task type.
    * 
    * @return String java_exe the full path to javaw.exe in the running java home, quoted if it contains spaces.
    */
   private String getJavaExec() 
   {
		// Builds java.home, bin and javaw.exe joined by the platform separator; for example,
		// C:\Program Files\Java\jre becomes "C:\Program Files\Java\jre\bin\javaw.exe" wrapped in
		// quotes, because the path has a space.
		String java_home=System.getProperty("java.home");
		String file_sep=File.separator;
		String java_exec="javaw.exe";
		String java_exe=java_home+file_sep+"bin"+file_sep+java_exec;
		if (java_exe.indexOf(" ")>-1)java_exe="\""+java_exe+"\"";
		return(java_exe);
   }
    
   /**
    * The getTaskRunnerCommandLine method loads the command string needed
    * to run RunTask.java.
    * 
    * @return String code the engine classpath followed by the RunTask class name.
    */   
   private String getTaskRunnerCommandLine() 
   {
	   // task_class starts with a space and another is added after the trimmed classpath, so a
	   // classpath of " x.jar " yields "x.jar  com.galbelor.engine.core.RunTask" with two spaces.
	   String classpath=EngineLauncher.getEngineClasspath();
	   String task_class=" com.galbelor.engine.core.RunTask";
	   String code=classpath.trim()+" "+task_class;
	   return(code);
   }
        
}
