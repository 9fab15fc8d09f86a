/*
 * Builds a modeless dialog that creates or edits a saved SSH command task: title, connection
 * profile, maximum command wait, delay, prompt string and a free-text block of commands. The
 * constructor sets default values and fills the profile list from the SSH profiles file. For an
 * existing task named by path it then overwrites the defaults with the stored parameters. save
 * checks the required fields, writes the values under Task.PARAMETERS keys, packs the command
 * lines into one property value, hands the result to TaskPane and disposes the dialog.
 */
package com.galbelor.gui.mods.sftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SSH2_jscape extends JDialog implements ActionListener {

  private static final long serialVersionUID = 1L;
  JButton cancelButton;

  JButton applyButton;

  JButton helpButton;

  JLabel titleLabel;

  JLabel commandLabel;

  JLabel profileLabel;

  JTextField titleText;

  private JLabel promptLabel;

  private JLabel maxCommWaitLabel;

  private JLabel delayLabel;

  private JTextField promptText;

  private JTextField maxCommWaitText;

  private JTextField delayText;

  JTextArea commandArea;

  JScrollPane commandPane;

  JComboBox profileBox;

  String path;

  JFrame parentFrame;

  public SSH2_jscape(JFrame frame, String path) {
    super(frame, Messages.getString("TaskTypes.SSH2-J"), false);
    parentFrame = frame;
    // Initial size only; pack() at the end of the constructor resizes the dialog to its content.
    setBounds(new Rectangle(0, 0, 350, 250));
    getContentPane().setLayout(new BorderLayout(10, 5));
    helpButton = new JButton(MessagesGui.getString("All.help"));
    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    applyButton = new JButton(MessagesGui.getString("All.save"));

    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
    profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"), SwingConstants.RIGHT);
    promptLabel = new JLabel(MessagesGui.getString("SSH2.sshPromptLabel"), SwingConstants.RIGHT);
    maxCommWaitLabel = new JLabel(MessagesGui.getString("Telnet.maxCommandTime"), SwingConstants.RIGHT);
    delayLabel = new JLabel("Delay time (seconds)", SwingConstants.RIGHT);
    commandLabel = new JLabel(MessagesGui.getString("Telnet.commandsLabel"), SwingConstants.RIGHT);

    titleText = new JTextField(20);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
    profileBox = new JComboBox();
    promptText = new JTextField(10);
    maxCommWaitText = new JTextField(10);
    maxCommWaitText.setDocument(new IntegerDocument());
    delayText = new JTextField(10);
    delayText.setDocument(new IntegerDocument());
    commandArea = new JTextArea(10, 40);
    commandArea.setEditable(true);
    commandPane = new JScrollPane(commandArea);

    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.add(applyButton);
    p1.add(cancelButton);
    p1.add(helpButton);
    p1.add(new FeedBack(this.getClass().getName()).getButton());
    getContentPane().add(p1, BorderLayout.NORTH);

    int strut = 5;
    // Widest of the padded labels; commandLabel is left out because its row is centered rather
    // than aligned.
    int bigLabelSize = profileLabel.getPreferredSize().width;
    bigLabelSize = Math.max(bigLabelSize, titleLabel.getPreferredSize().width);
    bigLabelSize = Math.max(delayLabel.getPreferredSize().width, bigLabelSize);
    bigLabelSize = Math.max(promptLabel.getPreferredSize().width, bigLabelSize);
    bigLabelSize = Math.max(bigLabelSize, maxCommWaitLabel.getPreferredSize().width);

    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JPanel p12 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JPanel p13 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JPanel p14 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JPanel p15 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p2.add(titleLabel);
    // Pads each label to the widest one plus 5 pixels, e.g. widest 130 and this label 60 gives a
    // 75-pixel strut, so all fields start at the same x.
    p2.add(Box.createHorizontalStrut((strut - titleLabel.getPreferredSize().width) + bigLabelSize));
    p2.add(titleText);
    p8.add(profileLabel);
    p8.add(Box.createHorizontalStrut(strut - profileLabel.getPreferredSize().width
        + bigLabelSize));
    p8.add(profileBox);
    p12.add(maxCommWaitLabel);
    p12.add(Box.createHorizontalStrut(strut - maxCommWaitLabel.getPreferredSize().width
        + bigLabelSize));
    p12.add(maxCommWaitText);
    p14.add(promptLabel);
    p14.add(Box.createHorizontalStrut(strut - promptLabel.getPreferredSize().width
        + bigLabelSize));
    p14.add(promptText);
    p13.add(delayLabel);
    p13.add(Box.createHorizontalStrut(strut - delayLabel.getPreferredSize().width + bigLabelSize));
    p13.add(delayText);
    JPanel p11 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p11.add(commandLabel);
    p11.add(GuiUtils.getVariableLabel());

    // Seven equal rows; p15 stays empty, and the last row holds the centered commands label above
    // the text area.
    JPanel p10 = new JPanel(new GridLayout(7, 1, 0, 0));
    p10.add(p2);
    p10.add(p8);
    p10.add(p12);
    p10.add(p13);
    p10.add(p14);
    p10.add(p15);
    p10.add(p11);
    getContentPane().add(p10, BorderLayout.CENTER);

    // Wrapping the scroll pane in a FlowLayout panel keeps it at the preferred size of the 10-row,
    // 40-column area instead of stretching across the south edge.
    JPanel p7 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p7.add(commandPane);
    getContentPane().add(p7, BorderLayout.SOUTH);

    helpButton.addActionListener(this);
    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);

    this.path = path;
    // Defaults for a new task; loadData runs afterwards and replaces them when an existing task is
    // opened.
    maxCommWaitText.setText("5");
    delayText.setText("15");
    promptText.setText("$");
    // Profiles must be loaded before loadData so the stored profile name can be selected; a
    // non-editable JComboBox ignores an item not in its list.
    loadProfileNames();
    loadData();
    pack();
    GuiUtils.centerMe(this);
    setVisible(true);
    new HelpFile(this);
  }

  /**
   * With no try block here, an exception while reading reaches the constructor's caller, and the
   * dialog is then neither packed nor shown.
   */
  void loadData() {
    if (path.length() > 0) {
      // read values from file and set values in text fields
      titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
      // An existing task keeps its title; only new tasks can set one.
      titleText.setEnabled(false);
      profileBox.setSelectedItem(ReadData
          .getPar(path, Task.PARAMETERS[1]));
      maxCommWaitText.setText(ReadData
          .getPar(path, Task.PARAMETERS[2]));
      delayText
          .setText(ReadData.getPar(path, Task.PARAMETERS[3]));
      promptText
          .setText(ReadData.getPar(path, Task.PARAMETERS[4]));
      // Commands are stored on one property line with each newline written as the marker *EOL*;
      // this turns them back into lines, e.g. "ls*EOL*pwd" becomes two lines.
      String commandString =
          ReadData.getPar(path, Task.PARAMETERS[6]);
      commandString = UtilityMethods.replaceString(commandString, "*EOL*", "\n");
      commandArea.setText(commandString);
    }
  }

  public void actionPerformed(ActionEvent ae) {
    try {
      // Buttons report their localized label text as the action command. No window listener is
      // added, so the close box uses JDialog's default close operation.
      String cmd = ae.getActionCommand();
      if (cmd.equals(MessagesGui.getString("All.cancel")))
        cancel();
      else if (cmd.equals(MessagesGui.getString("All.save")))
        save();
      else if (cmd.equals(MessagesGui.getString("All.help")))
        new HelpFile("TaskTypes.SSH2-J");
    } catch (Exception e) {
      Log.debug(e);
    }
  }

  void cancel() {
    dispose();
  }

  /**
   * Adds the value of each "profile_" key, preselects last_profile if set, and with an empty list
   * only shows a message while the dialog still opens.
   */
  void loadProfileNames() {
    try {
      Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
      for (Enumeration<?> enumer = props.propertyNames(); enumer.hasMoreElements();) {
        String key = (String) enumer.nextElement();
        if (key.startsWith("profile_")) {
          profileBox.addItem(props.getProperty(key));
        }
      }
      String profile = props.getProperty("last_profile", "");
      if (profile.length() > 0) {
        profileBox.setSelectedItem(profile);
      }
      if (profileBox.getItemCount() == 0) {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("Ftp.plsCrtProfileMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
      }
    } catch (Exception e) {
      Log.debug(e);
    }
  }

  void save() {
    try {
      // When editing, this starts from the stored properties, so keys not set below survive.
      Properties props = new Properties();
      if (path.length() > 0) {
        props = UtilityMethods.loadProperties(path);
      }
      String titleSelected = titleText.getText();
      // Each failed check shows a message and returns with the dialog open; props is local, so the
      // title set before the required-field check is not kept.
      if (titleSelected.equals("")) {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
        return;
      }
      props.setProperty("Task.TASK_TITLE", titleSelected);

      // Wait and delay are required; the prompt and the commands may be empty.
      if (maxCommWaitText.getText().equals("") || delayText.getText().equals("")) {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("SSH2.reqFldsMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
        return;
      }

      props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
      props.setProperty("Task.TASK_TYPE", "TaskTypes.SSH2-J");
      props.setProperty("Task.TASK_TITLE", titleSelected);

      props.setProperty(Task.PARAMETERS[0], titleSelected);
      // With no profiles the selected item is null and toString throws; the catch logs it and
      // nothing is saved.
      props.setProperty(Task.PARAMETERS[1], profileBox.getSelectedItem().toString());
      props.setProperty(Task.PARAMETERS[2], maxCommWaitText.getText());
      props.setProperty(Task.PARAMETERS[3], delayText.getText());
      props.setProperty(Task.PARAMETERS[4], promptText.getText());
      // Encodes each newline as *EOL* so the multi-line text fits in one property value; loadData
      // reverses this.
      String commandString = UtilityMethods.replaceString(commandArea.getText(), "\n", "*EOL*");
      props.setProperty(Task.PARAMETERS[6], commandString);

      TaskPane.updateTaskTable(props, path);
      // When the dialog was opened from a task sequence, the saved title is also added there as a
      // new step.
      if (parentFrame instanceof TaskSequence) {
        TaskSequence vs = (TaskSequence)parentFrame;
        vs.addNewStepToScript(titleText.getText());
      }
      dispose();
    } catch (Exception e) {
      Log.debug(e);
    }
  } // END OF save()

}
