/*
 * Edits a task of type TaskTypes.FTP_COMMAND, which holds a title, host, port, password and a
 * multi-line block of FTP commands. The constructor lays out the fields, sets the port to 21, and
 * then calls loadData, which replaces the defaults with the stored values when an existing task
 * path is given. The command block is kept as one property value: save turns each newline into
 * "*EOL*" and loadData turns the markers back into newlines. save encrypts the password when the
 * password-encryption setting is "true". It then writes all values through
 * TaskPane.updateTaskTable and, when the parent is a TaskSequence, adds the title as a script
 * step.
 */
package com.galbelor.gui.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.script.TaskSequence;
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
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 *  Send a command to a FTP server.
 *
 */
public class FtpCommand extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
  JButton cancelButton;
  JButton applyButton;
  JButton helpButton;
  JLabel titleLabel;
  JLabel commandLabel;
  JLabel hostLabel;
  JLabel portLabel;
  JLabel passwordLabel;
  JTextField titleText;
  JTextField hostText;
  JTextField portText;
  JPasswordField passwordText;
  JTextArea commandArea;
  JScrollPane commandPane;
  String path;
  JFrame parentFrame;

  /**
   * Constructor of the class.
   *@param f the parent frame.
  @param path the path of the calling task if editing is involved.
  */
  public FtpCommand(JFrame f, String path) {
    // Passing false makes the dialog non-modal.
    super(f, Messages.getString("TaskTypes.FTP_COMMAND"), false);

    parentFrame = f;

    // These starting bounds come before pack, which is called at the end of the constructor.
    this.setBounds(new Rectangle(0, 0, 350, 250));
    getContentPane().setLayout(new BorderLayout(10, 5));

    helpButton = new JButton(MessagesGui.getString("All.help"));
    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    applyButton = new JButton(MessagesGui.getString("All.save"));

    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
    hostLabel = new JLabel(MessagesGui.getString("All.hostLabel"), SwingConstants.RIGHT);
    portLabel = new JLabel(MessagesGui.getString("All.portLabel"), SwingConstants.RIGHT);
    passwordLabel = new JLabel(MessagesGui.getString("All.passwordLabel"), SwingConstants.RIGHT);
    commandLabel = new JLabel(MessagesGui.getString("FtpCommand.ftpCommandsLabel"), SwingConstants.RIGHT);

    titleText = new JTextField(10);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
    hostText = new JTextField(25);
    hostText.addMouseListener(new CopyPasteClipboard(hostText));
    portText = new JTextField(5);
    portText.setDocument(new IntegerDocument());
    passwordText = new JPasswordField(15);
    // The command area is 15 rows by 40 columns and sits in a scroll pane in the SOUTH area of the
    // dialog.
    commandArea = new JTextArea(15, 40);
    commandArea.setEditable(true);
    commandArea.addMouseListener(new CopyPasteClipboard(commandArea));
    commandPane = new JScrollPane(commandArea);

    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));

    p1.add(applyButton);
    p1.add(cancelButton);
    p1.add(helpButton);
    p1.add(new FeedBack(getClass().getName()).getButton());

    int strut = 5;
    // Only the title, host and password labels start rows, so only their widths decide the
    // alignment strut. The port label comes after a fixed 5-pixel strut on the host row.
    int biggestLabelSize = Math.max(hostLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, passwordLabel.getPreferredSize().width);

    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p2.add(titleLabel);
    p2.add(Box.createHorizontalStrut((strut - titleLabel.getPreferredSize().width) + biggestLabelSize));
    p2.add(titleText);

    JPanel p3 = new JPanel(new GridLayout(2, 1, 10, 5));
    p3.add(p1);
    p3.add(p2);
    getContentPane().add(p3, BorderLayout.NORTH);

    JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));

    p8.add(hostLabel);
    p8.add(Box.createHorizontalStrut((strut - hostLabel.getPreferredSize().width) + biggestLabelSize));
    p8.add(hostText);
    p8.add(GuiUtils.getVariableLabel());
    p8.add(Box.createHorizontalStrut(5));
    p8.add(portLabel);
    p8.add(Box.createHorizontalStrut(5));
    p8.add(portText);

    p9.add(passwordLabel);
    p9.add(Box.createHorizontalStrut((strut - passwordLabel.getPreferredSize().width) + biggestLabelSize));
    p9.add(passwordText);


    JPanel p11 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p11.add(commandLabel);
    p11.add(GuiUtils.getVariableLabel());

    // The three grid rows are host with port, password, and the label that heads the command area
    // below.
    JPanel p10 = new JPanel(new GridLayout(3, 1, 5, 5));
    p10.add(p8);
    p10.add(p9);
    p10.add(p11);

    getContentPane().add(p10, BorderLayout.CENTER);

    JPanel p7 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p7.add(commandPane);
    getContentPane().add(p7, BorderLayout.SOUTH);

    helpButton.addActionListener(this);
    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);

    this.path = path;
    // The default port is set before loadData, so a stored port overwrites it and a new task keeps
    // 21.
    portText.setText("21");
    loadData();
    pack();
    GuiUtils.centerMe(this);
    setVisible(true);
    new HelpFile(this); // init help
  }

  /**
   * Load fields with existing data
   */
  public void loadData() {
    if (path.length() > 0) {
      titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
      // Parameters 1 to 4 hold host, port, password and commands, matching the keys that save
      // writes. Index 0 is neither read nor written by this dialog.
      hostText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
      portText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
      passwordText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));

      // The stored command string uses "*EOL*" as a line separator. For example, "cd /pub*EOL*ls"
      // is shown as two lines.
      String commandString = UtilityMethods.replaceString(ReadData.getPar(path, Task.PARAMETERS[4]), "*EOL*", "\n");
      commandArea.setText(commandString);
    }
  }

  /**
   * Dispose of the dialog when it is garbage collected.
   */
  public void finalize() throws Throwable {
    // When the object is collected, finalize disposes the dialog's window resources.
    dispose();
  }

  /**
   * The button clicked listener.
   */
  public void actionPerformed(ActionEvent ae) {
    try {
      String cmd = ae.getActionCommand();

      // The action command is the button text, so it is compared against the same localized labels
      // that the constructor used.
      if (cmd.equals(MessagesGui.getString("All.cancel"))) {
        cancel();
      }
      else if (cmd.equals(MessagesGui.getString("All.save"))) {
        save();
      }
      else if (cmd.equals(MessagesGui.getString("All.help"))) {
        new HelpFile("TaskTypes.FTP_COMMAND");
      }
    }
    catch (Exception e) {
      Log.debug(e);
    }
  }

  /** Close the window */
  void cancel() {
    dispose();
  }

  /** Save the task. */
  void save() {
    try {
      Properties props = new Properties();
      String titleSelected = titleText.getText();

      // An empty title shows a message and returns without saving, leaving the dialog open.
      if (titleSelected.equals("")) {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);

        return;
      }

      // If TaskTree rejects the title for this path, the method stops before any property is set.
      if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
        return;
      }

      props.setProperty("Task.TASK_TITLE", titleSelected);
      // The existing task comment is looked up by path and written back, so editing keeps it.
      props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
      props.setProperty("Task.TASK_TYPE", new String("TaskTypes.FTP_COMMAND"));
      props.setProperty(Task.PARAMETERS[1], new String(hostText.getText()));
      props.setProperty(Task.PARAMETERS[2], new String(portText.getText()));

      // Check for password encryption
      String password = new String(passwordText.getPassword());
      // The password is encrypted only when the setting's string is exactly "true". In every other
      // case it is stored as typed.
      if (SettingsWindow.encryptPasswords().equals("true")) {
        password = PasswordEncDec.encryptPassword(password);
      }
      props.setProperty(Task.PARAMETERS[3], password);

      // Newlines become "*EOL*" so that the whole command block fits in one property value, which
      // loadData later reverses. For example, the two lines "cd /pub" and "ls" are stored as "cd
      // /pub*EOL*ls".
      String commandString = UtilityMethods.replaceString(commandArea.getText(), "\n", "*EOL*");
      props.setProperty(Task.PARAMETERS[4], new String(commandString));
      // The properties are written to the task table under the current path, which is empty for a
      // new task.
      TaskPane.updateTaskTable(props, path);

      // When the dialog is opened from a script editor, the saved title is appended as a script
      // step.
      if (parentFrame instanceof TaskSequence) {
        TaskSequence vs = (TaskSequence) parentFrame;
        vs.addNewStepToScript(titleText.getText());
      }

      dispose();
    }
    catch (Exception e) {
      // A failure while saving is only logged, and the dialog stays open.
      Log.debug(e);
    }
  }
}
