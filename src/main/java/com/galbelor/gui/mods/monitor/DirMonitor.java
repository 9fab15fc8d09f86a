/*
 * Dialog for creating or editing a directory-monitor task: it collects a title, a directory, a
 * file filter with an include-directories flag, the task to run, and a sort order and sort type.
 * The constructor builds the form, stores the path, fills the fields through loadData when the
 * path is non-empty, then shows the dialog. Button clicks go through actionPerformed to cancel,
 * save, help or the path selector. save validates the title and directory, merges the form into
 * the stored properties, passes them to TaskPane.updateTaskTable and, when the owner is a
 * TaskSequence, adds the title as a step. Sort choices are shown as localized text but stored as
 * message keys.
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
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DirMonitor extends JDialog implements ActionListener {

  private static final long serialVersionUID = 1L;

  /**
   * The browse button shows only an icon and carries an explicit action command; the others are
   * recognized by their text.
   */
  JButton cancelButton, applyButton, helpButton, directoryButton;

  JLabel titleLabel, taskLabel, DirMonitorLabel, fileFilterLabel, sortLabel;

  JTextField titleText, DirMonitorText, fileFilterText;

  JComboBox taskCombo;

  JComboBox sortTypeCombo;

  JComboBox sortOrderCombo;

  JCheckBox includeDirCheck;

  /**
   * Empty for a new task; otherwise it names the stored task, and loadData and save call length()
   * on it, so it must not be null.
   */
  String path;

  /**
   * Built per instance from localized messages; save turns the chosen text back into its key with
   * Messages.getKey, and loadData turns stored keys into text with Messages.getString.
   */
  Object sortTypeItems[] = { Messages.getString("FileListSorter.SORT_BY_NAME"), //$NON-NLS-1$
      Messages.getString("FileListSorter.SORT_BY_DATE"), Messages.getString("FileListSorter.SORT_BY_SIZE") }; //$NON-NLS-1$ //$NON-NLS-2$

  Object sortOrderItems[] = { Messages.getString("VariablesTask.ASCENDING_ORDER"), //$NON-NLS-1$
      Messages.getString("VariablesTask.DESCENDING_ORDER") }; //$NON-NLS-1$

  /**
   * Checked in save to decide whether to add the task as a step in a task sequence.
   */
  JFrame parentFrame;

  public DirMonitor(JFrame frame, String path) {
    // Modeless (false), so the owner window stays usable while the dialog is open.
    super(frame, Messages.getString( "TaskTypes.DIRECTORY_MONITOR" ), false);
    parentFrame = frame;
    setBounds(new Rectangle(0, 0, 350, 250));
    getContentPane().setLayout(new BorderLayout(5, 5));

    helpButton = new JButton(MessagesGui.getString("All.help")); //$NON-NLS-1$
    cancelButton = new JButton(MessagesGui.getString("All.cancel")); //$NON-NLS-1$
    applyButton = new JButton(MessagesGui.getString("All.save")); //$NON-NLS-1$
    directoryButton = new JButton(Images.DIR24);
    directoryButton.setActionCommand("browse");
    directoryButton.setBorderPainted(false);

    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT); //$NON-NLS-1$
    taskLabel = new JLabel(MessagesGui.getString("Variables.taskLabel"), SwingConstants.RIGHT); //$NON-NLS-1$
    sortLabel = new JLabel(MessagesGui.getString("FileMonitor.sortLabel")); //$NON-NLS-1$
    DirMonitorLabel = new JLabel(MessagesGui.getString("DirMonitor.dirLabel"), SwingConstants.RIGHT); //$NON-NLS-1$

    titleText = new JTextField(20);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip")); //$NON-NLS-1$
    DirMonitorText = new JTextField(30);
    DirMonitorText.addMouseListener(new CopyPasteClipboard(DirMonitorText));
    fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT); //$NON-NLS-1$
    fileFilterText = new JTextField(15);
    fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
    includeDirCheck = new JCheckBox(MessagesGui.getString("All.includeDirs"), false); //$NON-NLS-1$
    taskCombo = GuiUtils.createTaskListComboBox();
    sortOrderCombo = new JComboBox<>( sortOrderItems );
    sortTypeCombo = new JComboBox<>( sortTypeItems );

    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.add(applyButton);
    p1.add(cancelButton);
    p1.add(helpButton);
    p1.add( new FeedBack(getClass().getName()).getButton());

    int strut = 5;

    // The widest of the directory, title, filter and sort labels sets the column; each row's strut
    // is strut minus its label width plus this width, so a 60-pixel label with a widest of 120
    // gets 65, and every row reaches 125.
    int biggestLabelSize = Math.max(DirMonitorLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, sortLabel.getPreferredSize().width);

    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p2.add(titleLabel);
    p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
    p2.add(titleText);

    JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 5));
    p3.add(p1);
    p3.add(p2);
    getContentPane().add(p3, BorderLayout.NORTH);

    JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4.add(DirMonitorLabel);
    p4.add(Box.createHorizontalStrut(strut - DirMonitorLabel.getPreferredSize().width + biggestLabelSize));
    p4.add(DirMonitorText);
    p4.add( GuiUtils.getVariableLabel() );
    p4.add(directoryButton);

    JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p5.add(fileFilterLabel);
    p5.add(Box.createHorizontalStrut(strut - fileFilterLabel.getPreferredSize().width + biggestLabelSize));
    p5.add(fileFilterText);
    p5.add( GuiUtils.getVariableLabel() );
    p5.add(includeDirCheck);

    JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p5b.add(taskLabel);
    p5b.add(Box.createHorizontalStrut(strut - taskLabel.getPreferredSize().width + biggestLabelSize));
    p5b.add(taskCombo);
    p5b.add( HelpFile.addComponentHelp( "tasktorun" ) );

    JPanel p11 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p11.add(sortLabel);
    p11.add(Box.createHorizontalStrut(strut - sortLabel.getPreferredSize().width + biggestLabelSize));
    p11.add(sortOrderCombo);
    p11.add(sortTypeCombo);

    // Four stacked rows: directory, filter with checkbox, task to run, and sort settings.
    JPanel p7 = new JPanel(new GridLayout(4, 1, 5, 5));
    p7.add(p4);
    p7.add(p5);
    p7.add(p5b);
    p7.add(p11);

    getContentPane().add(p7, BorderLayout.CENTER);

    helpButton.addActionListener(this);
    applyButton.addActionListener(this);
    directoryButton.addActionListener(this);
    cancelButton.addActionListener(this);
 
    this.path = path;
    // Must run after every field exists, since loadData writes into them.
    loadData();

    // pack replaces the setBounds size with the contents' preferred size, after the fields hold
    // their values.
    pack();
    GuiUtils.centerMe(this);
    setVisible(true);
    new HelpFile(this);    
  }

  public void loadData() {
    // A new task (empty path) keeps the blank defaults.
    if (path.length() > 0) {
      titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE")); //$NON-NLS-1$
      // The title is locked when editing, so save writes back the same title.
      titleText.setEnabled(false);
      DirMonitorText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
      fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
      String temp = ReadData.getPar(path, Task.PARAMETERS[3]);
      // Any stored value other than "true" leaves the checkbox unchecked.
      if (temp.equals("true"))
        includeDirCheck.setSelected(true);

      String task = ReadData.getPar(path, Task.PARAMETERS[4]);
      // The stored key "All.none" is shown as its localized text; save reverses this.
      if (task.equals("All.none")) //$NON-NLS-1$
        task = Messages.getString("All.none"); //$NON-NLS-1$

      taskCombo.setSelectedItem(task);
      // Stored values are message keys, so they are localized before matching the combo items;
      // these combos are not editable, so an unknown value leaves the selection unchanged.
      sortOrderCombo.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[5])));
      sortTypeCombo.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[6])));
    }
  }

  @Override
  public void finalize() throws Throwable {
    dispose();
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      String cmd = event.getActionCommand();
      // These buttons have no explicit action command, so Swing reports their text, which is the
      // same localized string compared here.
      if (cmd.equals(MessagesGui.getString("All.cancel"))) //$NON-NLS-1$
      {
        cancel();
      } else if (cmd.equals(MessagesGui.getString("All.save"))) //$NON-NLS-1$
      {
        save();
      } else if (cmd.equals(MessagesGui.getString("All.help"))) //$NON-NLS-1$
      {
        new HelpFile("TaskTypes.DIRECTORY_MONITOR");
      } else if (cmd.equals("browse")) //$NON-NLS-1$
      {
        browse();
      }
    } catch (Exception e) {
      // Errors are only logged, and the dialog stays open.
      Log.debug(e);
    }
  }

  public void cancel() {
    dispose();
  }

  public void browse() {
    // The selector writes the chosen path straight into DirMonitorText.
    new FilePathSelector( DirMonitorText, 1, 46114 );
  }

  public void save() {
    try {
      Properties task = new Properties();

      if (path.length() > 0) {
        // Stored properties are loaded first, so keys not set below keep their saved values.
        task = UtilityMethods.loadProperties(path);
      }

      String titleSelected = titleText.getText();

      // Only the title and directory are required; the first empty one shows an error and returns,
      // keeping the dialog open. The file filter may be left empty.
      if (titleSelected.equals("")) //$NON-NLS-1$
      {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), //$NON-NLS-1$
            MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
        return;
      }

      if (DirMonitorText.getText().equals("")) //$NON-NLS-1$
      {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("DirChange.entDirMsg"), //$NON-NLS-1$
            MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
        return;
      }

      // Saving stops silently here when TaskTree.checkValidTitle rejects the title for this path.
      if (TaskTree.checkValidTitle(titleSelected, path, true)) {
        // everything is all set
      } else {
        return;
      }
      // Assemble task properties
        task.setProperty("Task.TASK_TITLE", titleSelected);  //$NON-NLS-1$
        // The comment comes from TaskTree using the path, so an existing task keeps its comment.
        task.setProperty( "Task.COMMENT", TaskTree.getTaskComment( path ) );
      task.setProperty("Task.TASK_TITLE", titleSelected); //$NON-NLS-1$
      task.setProperty("Task.TASK_TYPE", new String("TaskTypes.DIRECTORY_MONITOR")); //$NON-NLS-1$ //$NON-NLS-2$
      // The title is repeated in PARAMETERS[0], but loadData reads it only from "Task.TASK_TITLE".
      task.setProperty(Task.PARAMETERS[0], titleText.getText());
      task.setProperty(Task.PARAMETERS[1], new String(DirMonitorText.getText()));
      task.setProperty(Task.PARAMETERS[2], new String(fileFilterText.getText()));
      String temp;

      if (includeDirCheck.isSelected())
        temp = "true";
      else
        temp = "false";

      // Stored as the text "true" or "false", matching the equals("true") check in loadData.
      task.setProperty(Task.PARAMETERS[3], temp);
      String taskToRun = taskCombo.getSelectedItem().toString();
      // The localized "none" text is stored as the key "All.none", so the saved value does not
      // depend on the display language.
      if (taskToRun.equals(Messages.getString("All.none"))) //$NON-NLS-1$
        taskToRun = "All.none"; //$NON-NLS-1$

      task.setProperty(Task.PARAMETERS[4], taskToRun);
      // The displayed text is turned back into its message key; loadData maps it forward with
      // Messages.getString.
      task.setProperty(Task.PARAMETERS[5], Messages.getKey(sortOrderCombo.getSelectedItem().toString()));
      task.setProperty(Task.PARAMETERS[6], Messages.getKey(sortTypeCombo.getSelectedItem().toString()));

      // The same path is passed on, which is empty for a new task.
      TaskPane.updateTaskTable(task, path);

      // Opened from a task sequence, the saved task's title is appended there as a new step.
      if (parentFrame instanceof TaskSequence) {
        TaskSequence taskS = (TaskSequence) parentFrame;
        taskS.addNewStepToScript(titleText.getText());
      }
      // Reached only when no exception occurred; a failure above is logged and leaves the dialog
      // open.
      dispose();
    } catch (Exception exp) {
      Log.debug(exp);
    }
  }
}
