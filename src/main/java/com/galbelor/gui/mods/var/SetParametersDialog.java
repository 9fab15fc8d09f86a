/*
 * Builds a window that puts together a command line for setting a numbered parameter of a chosen
 * task, for the user to copy and run. The constructor lays out a button row and four labelled
 * rows. It registers this object as the listener for the buttons and both combo boxes, shows the
 * window and then selects the first task. Each task or number change, and the generate button,
 * runs generateCode, which rebuilds both text fields from the current selections and system
 * properties. copy then puts the selected text of either field on the system clipboard.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** 
 * The SetParametersDialog class manages the user interface for the Set 
 * Parameters dialog box.
 * The user interface contains command buttons and fields holding the 
 * generated command line and its working directory.<br><br>
 * 
 */
public class SetParametersDialog extends JFrame
                     implements ActionListener, ClipboardOwner, ItemListener {

  private static final long serialVersionUID = 1L;
  JButton cancelButton;
  JButton copyButton;
  JButton helpButton;
  JButton codeButton;
  JLabel commandLabel;
  JLabel dirLabel;
  JLabel taskLabel;
  JLabel parNumLabel;
  JTextField commandText;
  JTextField dirText;
  JComboBox taskCombo;
  JComboBox parNumCombo;

	
	/** 
	 * The constructor loads the set parameters features.
	 * No parameters.
   */
  public SetParametersDialog() {

    /*
     * Define dialog appearance.
     */
    setTitle(MessagesGui.getString("Automize.setParameters")); //$NON-NLS-1$
    setBounds(new Rectangle(0, 0, 350, 250));
    getContentPane().setLayout(new BorderLayout(5, 5));
    
    /*
     * Create and load p1 panel with the command buttons.
     */
    helpButton = new JButton(MessagesGui.getString("All.help")); //$NON-NLS-1$
    cancelButton = new JButton(MessagesGui.getString("All.cancel")); //$NON-NLS-1$
    codeButton = new JButton(MessagesGui.getString("SetParametersDialog.generateCode")); //$NON-NLS-1$
    copyButton = new JButton(MessagesGui.getString("SetParametersDialog.copyClipboard")); //$NON-NLS-1$
    commandLabel = new JLabel(MessagesGui.getString("Command.commandLabel"),JLabel.RIGHT); //$NON-NLS-1$
    dirLabel = new JLabel(MessagesGui.getString("Command.directoryLabel"),JLabel.RIGHT); //$NON-NLS-1$
    parNumLabel = new JLabel(MessagesGui.getString("SetParametersDialog.parNumLabel"),JLabel.RIGHT); //$NON-NLS-1$
    taskLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),JLabel.RIGHT); //$NON-NLS-1$
    taskCombo = GuiUtils.createTaskListComboBox();
    // Drops the first entry of the list that GuiUtils builds, so only the later entries can be
    // chosen; generateCode passes the selected entry's text as the task argument.
    taskCombo.removeItemAt(0);
    commandText = new JTextField(40);
    commandText.addMouseListener(new CopyPasteClipboard(commandText));
    dirText = new JTextField(40);
    dirText.addMouseListener(new CopyPasteClipboard(dirText));
    parNumCombo = new JComboBox();
    // Offers parameter numbers 1 to 50 as strings, and the chosen string goes into the command
    // unchanged.
    for (int i=1;i<51;i++) parNumCombo.addItem(Integer.toString(i));
    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.add(copyButton);
    p1.add(codeButton);
    p1.add(cancelButton);
    p1.add(helpButton);
    p1.add(new FeedBack(this.getClass().getName()).getButton());
    getContentPane().add(p1, BorderLayout.NORTH);
    
    /*
     * Create and load the p2 to p5 panels with the labels and content fields.
     */    
    int strut = 5;
    // Each row's strut is 5 minus its own label width plus the widest label width, so every label
    // plus strut is the same width and the fields line up. For example, with label widths 40 and
    // 70 the struts are 35 and 5, and both rows reach 75 pixels.
    int biggestLabelSize = Math.max(taskLabel.getPreferredSize().width,
                             commandLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize,
                         dirLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize,
            parNumLabel.getPreferredSize().width);
    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p2.add(taskLabel);
    p2.add(Box.createHorizontalStrut( 
            strut - taskLabel.getPreferredSize().width+
            biggestLabelSize));
    p2.add(taskCombo);
    JPanel p2a = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p2a.add(parNumLabel);
    p2a.add(Box.createHorizontalStrut( 
            strut - parNumLabel.getPreferredSize().width+
            biggestLabelSize));
    p2a.add(parNumCombo);
    JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p3.add(dirLabel);
    p3.add(Box.createHorizontalStrut( 
            strut - dirLabel.getPreferredSize().width+
            biggestLabelSize));
    p3.add(dirText);
    JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4.add(commandLabel);
    p4.add(Box.createHorizontalStrut( 
            strut - commandLabel.getPreferredSize().width+
            biggestLabelSize));
    p4.add(commandText);
    JPanel p5 = new JPanel(new GridLayout(4,1,5,5));
    p5.add(p2);
    p5.add(p2a);
    p5.add(p3);
    p5.add(p4);
    getContentPane().add(p5, BorderLayout.CENTER);
    
    /*
     * Open this window.
    */
    helpButton.addActionListener(this);
    copyButton.addActionListener(this);
    codeButton.addActionListener(this);
    cancelButton.addActionListener(this);
    taskCombo.addItemListener(this);
    parNumCombo.addItemListener(this);
    // pack resizes the frame to its preferred contents size, replacing the 350 by 250 set earlier,
    // before centerMe positions it.
    pack();
    GuiUtils.centerMe(this);
    setIconImage(GlobalsGui.getApplicationImage());
    setVisible(true);
    new HelpFile(this);
    // Selecting only after the item listeners are registered lets an item event from this
    // selection run generateCode and fill the fields. The count check avoids an index error when
    // the task list is empty.
    if (taskCombo.getItemCount()>0) taskCombo.setSelectedIndex(0);
  }

  /**
   * The actionPerformed method accepts the button activation from any
   * widget.
   *
   * @param ae The button activated. Take the button name.
   */
  public void actionPerformed(ActionEvent ae) {
    String cmd = null; 
    
    try {
      cmd = ae.getActionCommand();
      // The action command is matched against the same localized strings the buttons were created
      // with, because a JButton's action command defaults to its text.
      if (cmd.equals(MessagesGui.getString("All.cancel"))) //$NON-NLS-1$
        cancel();
      else if (cmd.equals(MessagesGui.getString("SetParametersDialog.generateCode"))) //$NON-NLS-1$
        generateCode();
      else if (cmd.equals(MessagesGui.getString("SetParametersDialog.copyClipboard"))) //$NON-NLS-1$
        copy();
      else if (cmd.equals(MessagesGui.getString("All.help"))) //$NON-NLS-1$
        new HelpFile(MessagesGui.getString("Automize.setParameters")); //$NON-NLS-1$
     } catch (Exception e) {
         Log.debug(e);
    }
  }   
  
  /**
   * The itemStateChanged method accepts the item activation from any
   * widget.
   *
   * @param ae The item activated. Take the item name.
   */
  public void itemStateChanged(ItemEvent ae) {
    // A selection change sends events for both the deselected and the newly selected entry, so
    // generateCode can run twice. That does no harm, since it only overwrites both fields from the
    // current selections.
    generateCode();
  }
  
	void cancel() {
		dispose();
	}
	
  /**
   * Needed because copy registers this window as the clipboard owner; nothing has to happen when
   * other content replaces it.
   */
  public void lostOwnership(Clipboard parClipboard,Transferable parTransferable) {
  	//Intentionally left blank.
  }

  void copy() {
    
    try {
      // A selection in the command field takes precedence over one in the directory field; only if
      // neither field has a selection is the error dialog shown.
      String sel = commandText.getSelectedText();
      if (sel == null) {
        sel = dirText.getSelectedText();  
        if (sel == null) {
          JOptionPane.showMessageDialog(null,
          MessagesGui.getString("SetParametersDialog.nothinSelMsg"), //$NON-NLS-1$
          MessagesGui.getString("All.error"), //$NON-NLS-1$
          JOptionPane.ERROR_MESSAGE);
          return;
        }      
      }  
      StringSelection fieldContent = new StringSelection(sel);
      Clipboard clipboard = getToolkit().getSystemClipboard();
      // Passing this as owner means lostOwnership is called when the clipboard contents are later
      // replaced.
      clipboard.setContents(fieldContent, this);
    } catch (Exception e) {
          Log.debug(e);
    }   
  }

  void generateCode() {
    
    String user_dir, file_sep, java_home, java_exe, java_exec;
    String task_class, task, code, os, classpath, parNum;
    
    // If either combo box is empty, getSelectedItem returns null and toString throws. The catch
    // logs the error and leaves both fields as they were.
    try {  
      //1. Retrieve task data
      task = taskCombo.getSelectedItem().toString();
      parNum = parNumCombo.getSelectedItem().toString();
      
      //2. Build the command line
      java_home = System.getProperty("java.home");
      user_dir = System.getProperty("user.dir");
      file_sep = File.separator;
      java_exec = "java";
      os = System.getProperty("os.name").toLowerCase();
      // Any OS name containing "win" selects javaw.exe; every other system gets the plain java
      // launcher.
      if (os.indexOf("win")>-1) java_exec = "javaw.exe";
      java_exe = java_home+file_sep+"bin"+file_sep+java_exec;
      // On Windows a path with a space is wrapped in double quotes so that it stays one argument,
      // for example "C:\Program Files\Java\bin\javaw.exe" inside quotes.
      if (os.indexOf("win")>-1 && java_exe.indexOf(" ")>-1) 
        java_exe = "\""+java_exe+"\"";
      classpath = EngineLauncher.getEngineClasspath();
      // Leading space separates this from the classpath text. The literal "parameter_value" is
      // left in the command for the user to replace. Example: task "Backup", number 3 gives "
      // com.galbelor.engine.utils.SetParameter Backup 3 parameter_value".
      task_class = " com.galbelor.engine.utils.SetParameter "+
                    task + " " + parNum +" parameter_value";
      // The pieces are joined with no separator added here, so spacing between them depends on the
      // strings themselves.
      code = java_exe+classpath+task_class;
      commandText.setText(code);
      dirText.setText(user_dir);
  } catch (Exception e) {
            Log.debug(e);
  }   
  } 

}
