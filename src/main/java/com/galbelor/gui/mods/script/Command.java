/*
 * Dialog for creating or editing a command task, with fields for a title, the command to run, a
 * working directory, environment settings with a one-character delimiter, a termination time in
 * minutes and a polling interval. When given a non-empty path, it first fills those fields from
 * the stored task. Save validates the fields, merges them into the task's properties and passes
 * them to TaskPane.updateTaskTable. If the owning frame is a TaskSequence, Save then adds the
 * title there as a step. The two browse buttons fill the command and directory fields from file
 * choosers, and the five buttons all report to this dialog's actionPerformed.
 */
package com.galbelor.gui.mods.script;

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

public class Command extends JDialog implements ActionListener {

  private static final long serialVersionUID    = 1L;
  JButton                   cancelButton, applyButton, helpButton, directoryButton, commandButton;
  JLabel                    titleLabel, terminateLabel, commandLabel, environmentLabel,
      envDelimiterLabel, directoryLabel, minuteLabel, pollingLabel;
  JTextField                titleText, commandText, environmentText, envDelimiterText,
      directoryText, terminateTimeText;
  JComboBox pollingBox;
  /**
   * Location of the stored task; an empty string means a new task, so loadData loads nothing and
   * save starts from empty properties.
   */
  String                    path;
  /**
   * Polling choices held as strings. The constructor selects index 2, the value "15", and because
   * the box is not editable, loadData can only move the selection to one of these exact strings.
   */
  Object                    pollingItems[]        = { "60", "30", "15", "5", "2", "1" };
  JFrame parentFrame;

  public Command(JFrame frame, String path) {
    // Non-modal, so the parent frame stays usable while the dialog is open.
    super(frame, Messages.getString("TaskTypes.COMMAND"), false); //$NON-NLS-1$

    this.parentFrame = frame;

    setBounds(new Rectangle(0, 0, 350, 250));

    getContentPane().setLayout(new BorderLayout(10, 10));

    helpButton = new JButton(MessagesGui.getString("All.help")); //$NON-NLS-1$
    cancelButton = new JButton(MessagesGui.getString("All.cancel")); //$NON-NLS-1$
    applyButton = new JButton(MessagesGui.getString("All.save")); //$NON-NLS-1$

    commandButton = new JButton(Images.DIR24);
    // The icon-only browse buttons get explicit action commands, while the text buttons above rely
    // on Swing's default action command, which is the button's label.
    commandButton.setActionCommand("browseFile"); //$NON-NLS-1$
    commandButton.setBorderPainted(false);

    directoryButton = new JButton(Images.DIR24);
    directoryButton.setActionCommand("browse"); //$NON-NLS-1$
    directoryButton.setBorderPainted(false);

    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT); //$NON-NLS-1$
    commandLabel = new JLabel(MessagesGui.getString("Command.commandLabel"), SwingConstants.RIGHT); //$NON-NLS-1$
    environmentLabel = new JLabel(MessagesGui.getString("Command.environmentLabel"), //$NON-NLS-1$
        SwingConstants.RIGHT);
    envDelimiterLabel = new JLabel(MessagesGui.getString("Command.envDelimiterLabel"), //$NON-NLS-1$
        SwingConstants.RIGHT);
    directoryLabel = new JLabel(MessagesGui.getString("Command.directoryLabel"), //$NON-NLS-1$
        SwingConstants.RIGHT);
    minuteLabel = new JLabel(Messages.getString("Schedule.MINUTE"), SwingConstants.LEFT); //$NON-NLS-1$
    pollingLabel = new JLabel(MessagesGui.getString("Command.pollingLabel"), //$NON-NLS-1$
        SwingConstants.LEFT);
    terminateLabel = new JLabel(
        MessagesGui.getString("Command.processTerminationTimeLabel"), SwingConstants.LEFT); //$NON-NLS-1$

    titleText = new JTextField(20);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip")); //$NON-NLS-1$
    commandText = new JTextField(30);
    commandText.addMouseListener(new CopyPasteClipboard(commandText));
    environmentText = new JTextField(25);
    environmentText.addMouseListener(new CopyPasteClipboard(environmentText));
    envDelimiterText = new JTextField(3);
    directoryText = new JTextField(30);
    directoryText.addMouseListener(new CopyPasteClipboard(directoryText));
    terminateTimeText = new JTextField(3);
    terminateTimeText.setDocument(new IntegerDocument());
    pollingBox = new JComboBox(pollingItems);
    pollingBox.setSelectedIndex(2);

    JPanel dialogButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
    dialogButtons.add(applyButton);
    dialogButtons.add(cancelButton);
    dialogButtons.add(helpButton);
    dialogButtons.add(new FeedBack(this.getClass().getName()).getButton());

    int strut = 5, biggestLabelSize;
    // The widest of the four left-hand labels sets the column width, and each row adds a strut of
    // strut - ownWidth + biggestLabelSize so every text field starts at the same x. Example:
    // widest 120 px and title label 60 px give a 65 px strut, and 60 + 65 = 125 = 120 + 5.
    biggestLabelSize = Math.max(environmentLabel.getPreferredSize().width,
        titleLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, commandLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, directoryLabel.getPreferredSize().width);

    JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    titlePanel.add(titleLabel);
    titlePanel.add(Box
        .createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
    titlePanel.add(titleText);

    JPanel northPanel = new JPanel(new GridLayout(2, 1, 10, 10));
    northPanel.add(dialogButtons);
    northPanel.add(titlePanel);

    getContentPane().add(northPanel, BorderLayout.NORTH);

    JPanel commandPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    commandPanel.add(commandLabel);
    commandPanel.add(Box
        .createHorizontalStrut(strut - commandLabel.getPreferredSize().width + biggestLabelSize));
    commandPanel.add(commandText);
    commandPanel.add(GuiUtils.getVariableLabel());
    commandPanel.add(commandButton);
    JPanel environmentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    environmentPanel.add(environmentLabel);
    environmentPanel.add(Box.createHorizontalStrut(
        strut - environmentLabel.getPreferredSize().width + biggestLabelSize));
    environmentPanel.add(environmentText);
    environmentPanel.add(GuiUtils.getVariableLabel());
    environmentPanel.add(envDelimiterLabel);
    environmentPanel.add(envDelimiterText);
    JPanel directoryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    directoryPanel.add(directoryLabel);
    directoryPanel.add(Box
        .createHorizontalStrut(strut - directoryLabel.getPreferredSize().width + biggestLabelSize));
    directoryPanel.add(directoryText);
    directoryPanel.add(GuiUtils.getVariableLabel());
    directoryPanel.add(directoryButton);
    JPanel terminatePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    terminatePanel.add(terminateLabel);
    terminatePanel.add(terminateTimeText);
    terminatePanel.add(minuteLabel);
    JPanel pollingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    pollingPanel.add(pollingLabel);
    pollingPanel.add(pollingBox);

    JPanel centerPanel = new JPanel(new GridLayout(5, 1, 10, 10));
    centerPanel.add(commandPanel);
    centerPanel.add(directoryPanel);
    centerPanel.add(environmentPanel);
    centerPanel.add(terminatePanel);
    centerPanel.add(pollingPanel);

    getContentPane().add(centerPanel, BorderLayout.CENTER);

    helpButton.addActionListener(this);
    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);
    directoryButton.addActionListener(this);
    commandButton.addActionListener(this);

    // These defaults are set before loadData, so values read from a stored task overwrite them,
    // while a new task keeps them.
    terminateTimeText.setText("15"); //$NON-NLS-1$
    envDelimiterText.setText("^"); //$NON-NLS-1$

    // Must be assigned before loadData, which reads path.
    this.path = path;

    loadData();

    // pack replaces the 350 x 250 size set earlier with the preferred size of the laid-out panels.
    pack();

    GuiUtils.centerMe(this);
    setVisible(true);

    new HelpFile(this);

    GuiUtils.addEscapeListener(this);
  }

  /**
   * Fills the fields from the task stored at path, reading each value with ReadData.getPar under
   * the keys save writes; the title comes from the Task.TASK_TITLE key, not from PARAMETERS[0]. An
   * exception is logged, and fields not yet reached keep their defaults.
   */
  void loadData() {

    try {

      if (path.length() > 0) {

        titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE")); //$NON-NLS-1$
        // The title is locked when editing an existing task, so save writes under the title it was
        // loaded with.
        titleText.setEnabled(false);
        commandText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
        directoryText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
        terminateTimeText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
        // A non-null stored value that is not one of the choices leaves the selection at its
        // default.
        pollingBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[4]));
        environmentText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
        envDelimiterText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
      }

    }
    catch (Exception e) {
      Log.debug(e);
    }
  }

  /**
   * Dispatches on the action command string. Cancel, Save and Help match because those buttons
   * were built with the same localized labels and no explicit command, while the browse buttons
   * use the fixed strings set in the constructor. Any exception is logged and the dialog stays
   * open.
   */
  @Override
  public void actionPerformed(ActionEvent ae) {

    try {
      String cmd = ae.getActionCommand();

      if (cmd.equals(MessagesGui.getString("All.cancel"))) { //$NON-NLS-1$
        cancel();
      }
      else if (cmd.equals(MessagesGui.getString("All.save"))) { //$NON-NLS-1$
        save();
      }
      else if (cmd.equals(MessagesGui.getString("All.help"))) { //$NON-NLS-1$
        new HelpFile("TaskTypes.COMMAND"); //$NON-NLS-1$
      }
      else if (cmd.equals("browse")) { //$NON-NLS-1$
        browse();
      }
      else if (cmd.equals("browseFile")) { //$NON-NLS-1$
        selectedBrowseFile();
      }

    }
    catch (Exception e) {
      Log.debug(e);
    }
  }

  /**
   * Closes without writing anything, so edits in the fields are discarded.
   */
  public void cancel() {
    this.dispose();
  }

  /**
   * Lets the user pick a directory only; cancelling the chooser leaves the directory field
   * unchanged.
   */
  void browse() {

    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnVal = chooser.showOpenDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      String dir = chooser.getSelectedFile().getPath();
      directoryText.setText(dir);
    }
  }

  /**
   * Puts the chosen file's full path into the command field and, only when the directory field is
   * still empty, fills it with the file's parent folder; an existing directory entry is kept.
   * Example: choosing /opt/tools/run.sh with an empty directory field sets the directory to
   * /opt/tools.
   */
  void selectedBrowseFile() {

    JFileChooser chooser = new JFileChooser();
    int returnVal = chooser.showOpenDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      String file = chooser.getSelectedFile().getPath();
      commandText.setText(file);
      if (directoryText.getText().equals("")) { //$NON-NLS-1$
        // populate directory based on running file
        File selectedFile = new File(file);
        String parentPath = selectedFile.getParent();
        directoryText.setText(parentPath);

      }
    }
  }

  /**
   * Checks the fields in order and stops at the first failure with a message, leaving the dialog
   * open: title present, command and directory present, title accepted by
   * TaskTree.checkValidTitle, termination time present and not negative, delimiter at most one
   * character. Only when every check passes are the properties written and the dialog disposed.
   */
  void save() {

    try {

      Properties props = new Properties();

      // Editing starts from the stored properties, so keys this dialog does not set are kept in
      // the rewritten task.
      if (path.length() > 0)
        props = UtilityMethods.loadProperties(path);

      String titleSelected = titleText.getText();
      if (titleSelected.equals("")) { //$NON-NLS-1$
        JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), //$NON-NLS-1$
            MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
        return;
      }

      // COMMAND and DIRECTORY CANNOT BE IGNORE OR BLANK
      if (commandText.getText().equals("") //$NON-NLS-1$
          || directoryText.getText().equals("")) { //$NON-NLS-1$

        JOptionPane.showMessageDialog(null, MessagesGui.getString("Command.requiredFields"), //$NON-NLS-1$
            MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
        return;
      }

      // The path is passed along with the title; a false result ends save here with no further
      // message from this method.
      if (!TaskTree.checkValidTitle(titleSelected, path, true))
        return;

      if (terminateTimeText.getText().length() == 0) {

        JOptionPane.showMessageDialog(null, MessagesGui.getString("Command.terminateTimeGreater0"), //$NON-NLS-1$
            MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
        return;
      }
      else if (Integer.parseInt(terminateTimeText.getText()) < 0) {

        JOptionPane.showMessageDialog(null, MessagesGui.getString("Command.terminateTimeGreater0"), //$NON-NLS-1$
            MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
        return;
      }
      else if (envDelimiterText.getText().length() > 1) {

        JOptionPane.showMessageDialog(null, MessagesGui.getString("Command.delimiterGreater1"), //$NON-NLS-1$
            MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
        return;
      }

      props.setProperty("Task.TASK_TITLE", titleText.getText()); //$NON-NLS-1$
      // The comment is taken from TaskTree for this path, not from any field in this dialog.
      props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path)); //$NON-NLS-1$
      props.setProperty("Task.TASK_TYPE", new String("TaskTypes.COMMAND")); //$NON-NLS-1$ //$NON-NLS-2$

      // The title is stored twice, under Task.TASK_TITLE and under PARAMETERS[0]; indices 1 to 6
      // match the ones loadData reads back.
      props.setProperty(Task.PARAMETERS[0], titleText.getText());
      props.setProperty(Task.PARAMETERS[1], new String(commandText.getText()));
      props.setProperty(Task.PARAMETERS[2], new String(directoryText.getText()));
      props.setProperty(Task.PARAMETERS[3], new String(terminateTimeText.getText()));
      // Stores the selected string, for example "15" for the default selection.
      props.setProperty(Task.PARAMETERS[4], pollingBox.getSelectedItem().toString());
      props.setProperty(Task.PARAMETERS[5], new String(environmentText.getText()));
      props.setProperty(Task.PARAMETERS[6], new String(envDelimiterText.getText()));

      TaskPane.updateTaskTable(props, path);

      // When the dialog was opened from a TaskSequence window, the saved task's title is also
      // appended there as a step.
      if (parentFrame instanceof TaskSequence) {

        TaskSequence taskSequence = (TaskSequence) parentFrame;
        taskSequence.addNewStepToScript(titleText.getText());
      }

      // Disposal happens only on success; each early return above keeps the dialog open for
      // correction.
      this.dispose();
    }

    catch (Exception e) {

      Log.debug(e);
    }
  }
}
