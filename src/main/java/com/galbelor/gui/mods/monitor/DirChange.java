/*
 * Dialog for creating or editing a directory-change task: it collects a title, the watched
 * directory, the task to run, a time in minutes, a polling interval and a continue-polling flag.
 * The constructor builds the form, stores the path, calls loadData to fill the fields from the
 * stored task when the path is non-empty, and then shows the dialog. Button clicks reach
 * actionPerformed, which routes them to cancel, save, the help viewer or the path selector. save
 * merges the form into a Properties object and hands it to TaskPane.updateTaskTable under the same
 * path; when the owner is a TaskSequence, it also appends the title as a new step.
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DirChange extends JDialog implements ActionListener {

  private static final long serialVersionUID = 1L;

  /**
   * The browse button shows only an icon, so it gets an explicit action command; the other three
   * buttons are told apart by their text.
   */
  JButton cancelButton, applyButton, helpButton, directoryButton;

  JLabel titleLabel, taskLabel, dirChangeLabel, minuteLabel, pollingLabel, changeTimeLabel;

  JTextField titleText, dirChangeText, changeTimeText;

  JComboBox taskCombo;

  JComboBox pollingBox;

  JCheckBox continousCheck;

  /**
   * An empty string means a new task, and a non-empty one names the stored task to edit; loadData
   * and save both call length() on it, so it must not be null.
   */
  String path;

  /**
   * Shared by every instance and held as strings, so a stored polling value read back as text can
   * be matched by equals in the combo box.
   */
  static Object pollingItems[] = { "60", "30", "15", "5", "2", "1" };

  /**
   * Kept so that save can tell whether the dialog was opened from a task sequence.
   */
  JFrame parentFrame;

  public DirChange(JFrame frame, String path) {
    // Modeless (false), so the owner window stays usable while the dialog is open.
    super(frame, Messages.getString( "TaskTypes.DIRECTORY_CHANGE" ), false);
    parentFrame = frame;
    setBounds(new Rectangle(0, 0, 350, 250));
    getContentPane().setLayout(new BorderLayout(5, 5));

    helpButton = new JButton( MessagesGui.getString( "All.help" ) );
    cancelButton = new JButton( MessagesGui.getString( "All.cancel" ) );
    applyButton = new JButton( MessagesGui.getString( "All.save" ) );
    directoryButton = new JButton( Images.DIR24 );
    directoryButton.setActionCommand( "browse" );
    directoryButton.setBorderPainted( false );

    titleLabel = new JLabel(Messages.getString( "Task.TASK_TITLE" ), SwingConstants.RIGHT);
    taskLabel = new JLabel( MessagesGui.getString( "Variables.taskLabel" ), SwingConstants.RIGHT);
    dirChangeLabel = new JLabel( MessagesGui.getString( "DirChange.dirChangeLabel" ), SwingConstants.RIGHT);
    minuteLabel = new JLabel(Messages.getString( "Schedule.MINUTE" ), SwingConstants.LEFT);
    pollingLabel = new JLabel( MessagesGui.getString( "Command.pollingLabel" ), SwingConstants.LEFT);
    changeTimeLabel = new JLabel( MessagesGui.getString( "DirChange.changeTimeLabel" ), SwingConstants.LEFT);

    titleText = new JTextField(20);
    titleText.setToolTipText( MessagesGui.getString( "All.taskTitleToolTip" ) );
    dirChangeText = new JTextField(30);
    dirChangeText.addMouseListener( new CopyPasteClipboard( dirChangeText) );
    changeTimeText = new JTextField(3);
    changeTimeText.setDocument( new IntegerDocument() );
    pollingBox = new JComboBox<>( pollingItems );
    taskCombo = GuiUtils.createTaskListComboBox();
    continousCheck = new JCheckBox( MessagesGui.getString( "DirChange.continuePolling" ) );

    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.add(applyButton);
    p1.add(cancelButton);
    p1.add(helpButton);
    p1.add( new FeedBack(getClass().getName()).getButton());

    int strut = 5;

    // The widest label sets the column; each row's strut is strut minus its own label width plus
    // this width, so every text field starts at the same x. For example, with a widest label of
    // 120 and a title label of 60, the strut is 5 - 60 + 120 = 65, and 60 + 65 = 125 matches every
    // other row.
    int biggestLabelSize = Math.max(dirChangeLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(taskLabel.getPreferredSize().width, biggestLabelSize);
    biggestLabelSize = Math.max(changeTimeLabel.getPreferredSize().width, biggestLabelSize);
    biggestLabelSize = Math.max(pollingLabel.getPreferredSize().width, biggestLabelSize);

    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p2.add(titleLabel);
    p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
    p2.add(titleText);

    JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 5));
    p3.add(p1);
    p3.add(p2);
    getContentPane().add(p3, BorderLayout.NORTH);

    JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4.add(dirChangeLabel);
    p4.add(Box.createHorizontalStrut(strut - dirChangeLabel.getPreferredSize().width + biggestLabelSize));
    p4.add(dirChangeText);
    p4.add( GuiUtils.getVariableLabel() );
    p4.add(directoryButton);

    JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p5b.add(taskLabel);
    p5b.add(Box.createHorizontalStrut(strut - taskLabel.getPreferredSize().width + biggestLabelSize));
    p5b.add(taskCombo);
    p5b.add( HelpFile.addComponentHelp( "tasktorun" ) );

    JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p6b.add(changeTimeLabel);
    p6b.add(Box.createHorizontalStrut(strut - changeTimeLabel.getPreferredSize().width + biggestLabelSize));
    p6b.add(changeTimeText);
    p6b.add(minuteLabel);

    JPanel p6c = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p6c.add(pollingLabel);
    p6c.add(Box.createHorizontalStrut(strut - pollingLabel.getPreferredSize().width + biggestLabelSize));
    p6c.add(pollingBox);

    // Five stacked rows: directory, task to run, polling interval, change time and the continue
    // checkbox.
    JPanel p7 = new JPanel(new GridLayout(5, 1, 5, 5));
    p7.add(p4);
    p7.add(p5b);
    p7.add(p6c);
    p7.add(p6b);
    p7.add(continousCheck);

    getContentPane().add(p7, BorderLayout.CENTER);

    helpButton.addActionListener(this);
    applyButton.addActionListener(this);
    directoryButton.addActionListener(this);
    cancelButton.addActionListener(this);
    // The default of 15 is set before loadData, so a new task shows 15 and an edited task
    // overwrites it with its stored value.
    changeTimeText.setText( "15" );

    this.path = path;
    // Must run after every field exists, because loadData writes into them.
    loadData();

    // pack resizes the dialog to the preferred size of its contents, replacing the size given to
    // setBounds, so it runs after the fields are filled.
    pack();
    GuiUtils.centerMe(this);
    setVisible(true);
    new HelpFile(this);
  }

  public void loadData() {
    // For a new task (empty path) nothing is read, and the defaults stay.
    if (path.length() > 0) {
      titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
      // The title cannot be edited for an existing task, so save writes back the same title.
      titleText.setEnabled(false);
      dirChangeText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
      changeTimeText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
      // The polling combo is not editable, so a stored value that is not one of the six strings
      // leaves the current selection unchanged.
      pollingBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[3]));
      String task = ReadData.getPar(path, Task.PARAMETERS[4]);
      // The key "All.none" is stored, but the combo shows its localized text; save maps it back
      // the other way.
      if (task.equals("All.none"))
        task = Messages.getString("All.none");

      taskCombo.setSelectedItem(task);

      String temp = ReadData.getPar(path, Task.PARAMETERS[5]);
      // Any stored value other than "true" leaves the box unchecked.
      if (temp.equals("true"))
        continousCheck.setSelected(true);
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
      // None of these buttons sets an action command, so Swing reports the button text; comparing
      // it with the same localized strings used as labels identifies the button.
      if (cmd.equals(MessagesGui.getString("All.cancel"))) {
        cancel();
      } else if (cmd.equals( MessagesGui.getString( "All.save" ))) {
        save();
      } else if (cmd.equals(MessagesGui.getString("All.help"))) {
        new HelpFile("TaskTypes.DIRECTORY_CHANGE");
      } else if (cmd.equals("browse")) {
        browse();
      }
    } catch (Exception e) {
      // Failures are only logged, and the dialog stays open.
      Log.debug(e);
    }
  }

  public void cancel() {
    dispose();
  }

  public void browse() {
    // The selector writes the chosen path straight into dirChangeText.
    new FilePathSelector( dirChangeText, 1, 33394 );
  }

  public void save() {
    try {
      Properties task = new Properties();

      // An existing task's stored properties are loaded first, so keys not written below keep
      // their saved values.
      if (path.length() > 0) {
        task = UtilityMethods.loadProperties(path);
      }

      String titleSelected = titleText.getText();

      // The checks run in the order title, directory, change time; the first empty one shows an
      // error and returns, leaving the dialog open with its input intact.
      if (titleSelected.equals("")) {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
            MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
        return;
      }

      if (dirChangeText.getText().equals("")) {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("DirChange.entDirMsg"),
            MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
        return;
      }

      if (changeTimeText.getText().equals("")) {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("DirChange.maxTimeAllMsg"),
            MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
        return;
      }

      // Saving stops when TaskTree.checkValidTitle rejects the title for this path; no message is
      // shown here.
      if (TaskTree.checkValidTitle(titleSelected, path, true)) {
        // everything is all set
      } else {
        return;
      }

      // Assemble task properties
      task.setProperty( "Task.COMMENT", TaskTree.getTaskComment( path ) );
      task.setProperty("Task.TASK_TITLE", titleSelected);
      task.setProperty("Task.TASK_TYPE", new String("TaskTypes.DIRECTORY_CHANGE"));
      // The title is also written to PARAMETERS[0], although loadData reads it only from
      // "Task.TASK_TITLE".
      task.setProperty(Task.PARAMETERS[0], titleText.getText());
      task.setProperty(Task.PARAMETERS[1], new String(dirChangeText.getText()));
      task.setProperty(Task.PARAMETERS[2], new String(changeTimeText.getText()));
      // The interval is stored as the selected item's text, for example "15", which is the form
      // loadData matches against.
      task.setProperty(Task.PARAMETERS[3], pollingBox.getSelectedItem().toString());
      String taskToRun = taskCombo.getSelectedItem().toString();
      // This reverses the mapping in loadData, so the stored value does not depend on the display
      // language.
      if (taskToRun.equals(Messages.getString("All.none")))
        taskToRun = "All.none";

      task.setProperty(Task.PARAMETERS[4], taskToRun);
      // The flag is stored as the text "true" or "false", matching the equals("true") check in
      // loadData.
      if (continousCheck.isSelected())
        task.setProperty(Task.PARAMETERS[5], "true");
      else
        task.setProperty(Task.PARAMETERS[5], "false");

      // The same path is passed on, which is empty for a new task.
      TaskPane.updateTaskTable(task, path);

      // When opened from a task sequence, the saved task's title is added there as a new step.
      if (parentFrame instanceof TaskSequence) {
        TaskSequence taskS = (TaskSequence) parentFrame;
        taskS.addNewStepToScript(titleText.getText());
      }
      // The dialog closes only after every step above has succeeded; an exception skips this and
      // leaves it open.
      dispose();
    } catch (Exception exp) {
      Log.debug(exp);
    }
  }
}
