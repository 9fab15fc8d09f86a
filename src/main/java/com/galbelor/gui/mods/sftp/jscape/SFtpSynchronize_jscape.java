/*
 * Builds a modeless dialog that creates or edits a saved SFTP synchronize task: title, connection
 * profile, transfer direction, remote and local directories, umask, a delete-on-sync flag and a
 * subdirectory flag. The constructor lays out the form and fills the profile list from the SSH
 * profiles file. When path is non-empty it then copies the task's stored parameters into the
 * controls. Button clicks route through actionPerformed, and save writes the control values back
 * under Task.PARAMETERS keys 0 through 7, hands them to TaskPane and disposes the dialog.
 */
package com.galbelor.gui.mods.sftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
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
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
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

public class SFtpSynchronize_jscape extends JDialog implements ActionListener {

  private static final long serialVersionUID = 1L;
  JButton cancelButton, applyButton, helpButton, directoryButton, backupDirButton;

  JLabel titleLabel, remoteDirLabel, localDirLabel, profileLabel, ftpTypeLabel, optionsLabel, umaskLabel;

  /**
   * These fields belong to each dialog instance, so a second open dialog has its own fields and
   * does not replace the first dialog's.
   */
  public JTextField titleText, remoteDirText, localDirText, umaskText;

  JComboBox optionsBox, profileBox;

  JCheckBox subdirCheckBox, synchronizeCheckBox;

  /**
   * Properties file of the task being edited; an empty string means a new task, and loadData and
   * save both branch on length() > 0.
   */
  String path;

  /**
   * Localized labels for the two directions. The file holds message keys while the box shows text:
   * save maps the chosen label back with Messages.getKey, and loadData maps a stored key to its
   * label.
   */
  Object[] ftpOptionsList = { Messages.getString(FtpTask.GET_FILES), Messages.getString(FtpTask.PUT_FILES) };

  /**
   * Kept so save can tell whether the dialog was opened from a TaskSequence and add the new step
   * there.
   */
  JFrame parentFrame;

  public SFtpSynchronize_jscape(JFrame frame, String path) {
    super(frame, Messages.getString("TaskTypes.SFTP_SYNCHRONIZE-J"), false);
    parentFrame = frame;
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnSize = toolkit.getScreenSize();
    // Starts at 85% of the screen in each direction, e.g. 1920x1080 gives 1632x918; pack() later
    // in the constructor replaces this size with the content's preferred size.
    int frameWidth = (scrnSize.width * 17) / 20;
    int frameHeight = (scrnSize.height * 17) / 20;
    setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
    getContentPane().setLayout(new BorderLayout(5, 0));
    helpButton = new JButton(MessagesGui.getString("All.help"));
    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    applyButton = new JButton(MessagesGui.getString("All.save"));
    directoryButton = new JButton(Images.DIR24);
    // This button shows only an icon, so it needs an explicit action command; the other buttons
    // are matched by their localized label text.
    directoryButton.setActionCommand("browse");
    directoryButton.setBorderPainted(false);
    int strut = 5;

    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
    profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"), SwingConstants.RIGHT);
    remoteDirLabel = new JLabel(MessagesGui.getString("Ftp.remoteDirLabel"), SwingConstants.RIGHT);
    localDirLabel = new JLabel(MessagesGui.getString("Ftp.localDirLabel"), SwingConstants.RIGHT);
    ftpTypeLabel = new JLabel(MessagesGui.getString("Ftp.ftpTypeLabel"), SwingConstants.RIGHT);
    optionsLabel = new JLabel(MessagesGui.getString("Ftp.ftpOptionsLabel"), SwingConstants.RIGHT);
    umaskLabel = new JLabel(MessagesGui.getString("SFtp.umaskLabel"), SwingConstants.RIGHT);

    titleText = new JTextField(20);
    profileBox = new JComboBox();
    remoteDirText = new JTextField(25);
    remoteDirText.addMouseListener(new CopyPasteClipboard(remoteDirText));
    localDirText = new JTextField(25);
    localDirText.addMouseListener(new CopyPasteClipboard(localDirText));
    umaskText = new JTextField(5);
    umaskText.setDocument(new IntegerDocument());

    optionsBox = new JComboBox(ftpOptionsList);
    subdirCheckBox = new JCheckBox(MessagesGui.getString("All.includeDirs"), false);
    synchronizeCheckBox = new JCheckBox(MessagesGui.getString("SFtpSynchronize.SyncDelete"), false);
    // Widest label width, used so every row pads its label out to the same column.
    int bigLabelSize = localDirLabel.getPreferredSize().width;
    bigLabelSize = Math.max(bigLabelSize, titleLabel.getPreferredSize().width);
    bigLabelSize = Math.max(bigLabelSize, remoteDirLabel.getPreferredSize().width);
    bigLabelSize = Math.max(bigLabelSize, ftpTypeLabel.getPreferredSize().width);
    bigLabelSize = Math.max(bigLabelSize, profileLabel.getPreferredSize().width);
    bigLabelSize = Math.max(bigLabelSize, optionsLabel.getPreferredSize().width);
    bigLabelSize = Math.max(bigLabelSize, umaskLabel.getPreferredSize().width);

    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.add(applyButton);
    p1.add(cancelButton);
    p1.add(helpButton);
    p1.add(new FeedBack(this.getClass().getName()).getButton());
    getContentPane().add(p1, BorderLayout.NORTH);

    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p2.add(titleLabel);
    // Strut width is 5 plus the gap between this label and the widest one; with a widest label of
    // 120 and this one at 80 the strut is 45, so each field starts 125 pixels in and the fields
    // line up.
    p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + bigLabelSize));
    p2.add(titleText);

    JPanel p3b = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p3b.add(profileLabel);
    p3b.add(Box.createHorizontalStrut(strut - profileLabel.getPreferredSize().width + bigLabelSize));
    p3b.add(profileBox);

    JPanel p3c = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p3c.add(optionsLabel);
    p3c.add(Box.createHorizontalStrut(strut - optionsLabel.getPreferredSize().width + bigLabelSize));
    p3c.add(optionsBox);

    JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4.add(remoteDirLabel);
    p4.add(Box.createHorizontalStrut(strut - remoteDirLabel.getPreferredSize().width + bigLabelSize));
    p4.add(remoteDirText);
    p4.add(GuiUtils.getVariableLabel());

    JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p5.add(localDirLabel);
    p5.add(Box.createHorizontalStrut(strut - localDirLabel.getPreferredSize().width + bigLabelSize));
    p5.add(localDirText);
    p5.add(GuiUtils.getVariableLabel());
    p5.add(directoryButton);

    JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p6b.add(umaskLabel);
    p6b.add(Box.createHorizontalStrut(strut - umaskLabel.getPreferredSize().width + bigLabelSize));
    p6b.add(umaskText);

    JPanel p7d = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p7d.add(synchronizeCheckBox);

    JPanel p6a = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p6a.add(subdirCheckBox);

    // Eight rows of equal height, one for each row panel added below in this order.
    JPanel p11 = new JPanel(new GridLayout(8, 1, 0, 0));
    p11.add(p2);
    p11.add(p3b);
    p11.add(p3c);
    p11.add(p4);
    p11.add(p5);
    p11.add(p6b);
    p11.add(p7d);
    p11.add(p6a);
    getContentPane().add(p11, BorderLayout.CENTER);

    helpButton.addActionListener(this);
    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);
    subdirCheckBox.addActionListener(this);
    directoryButton.addActionListener(this);

    // path must be set before loadData. loadProfileNames must run first so the stored profile name
    // is already in the box, because a non-editable JComboBox ignores setSelectedItem for an item
    // not in its list.
    this.path = path;
    loadProfileNames();
    loadData();
    pack();
    GuiUtils.centerMe(this);
    // The dialog is modeless, so setVisible returns at once and the remaining constructor steps
    // still run while it is shown.
    setVisible(true);
    new HelpFile(this);

    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        exit();
      }
    });
  }

  public void loadData() {
    // Any exception stops the remaining fields from loading and is only logged, leaving the fields
    // read so far filled in.
    try {
      // read values from file and set values in text fields
      if (path.length() > 0) {
        titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
        // An existing task keeps its title; only new tasks can set one.
        titleText.setEnabled(false);
        profileBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[1]));
        remoteDirText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
        localDirText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
        // The file stores the direction's message key; translating it gives the label that matches
        // an entry in ftpOptionsList.
        optionsBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[4])));
        // Flags are stored as the strings Boolean.toString writes in save; any value other than
        // "true" leaves the box unchecked.
        if (ReadData.getPar(path, Task.PARAMETERS[5]).equals("true")) {
          subdirCheckBox.setSelected(true);
        }
        if (ReadData.getPar(path, Task.PARAMETERS[6]).equals("true")) {
          synchronizeCheckBox.setSelected(true);
        }
        umaskText.setText(ReadData.getPar(path, Task.PARAMETERS[7]));
      }
    } catch (Exception e) {
      Log.debug(e);
    }
  }

  public void actionPerformed(ActionEvent ae) {
    try {
      // Buttons without an explicit action command report their label text, so the comparisons use
      // the same localized strings the buttons were built with.
      String cmd = ae.getActionCommand();
      // CLOSE THE DIALOG
      if (cmd.equals(MessagesGui.getString("All.cancel")))
        cancel();
      // SAVE THE PARAMETERS VALUES INTO THE PROPERTIES FILE
      else if (cmd.equals(MessagesGui.getString("All.save")))
        save();
      else if (cmd.equals(MessagesGui.getString("All.help")))
        new HelpFile("TaskTypes.SFTP_SYNCHRONIZE");
      else if (cmd.equals("browse")) {
        browse();
      }
    } catch (Exception e) {
      Log.debug(e);
    }
  }

  /**
   * Adds the value of each key starting with "profile_", in the unsorted order
   * Properties.propertyNames returns, then preselects last_profile if set. With no profiles the
   * user is told to create one, but the dialog still opens.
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

  /**
   * Discards edits; nothing is written back to the task file.
   */
  void cancel() {
    dispose();
  }

  void exit() {
    dispose();
  }

  // opens the directory browse window
  void browse() {
    // Opens a directories-only chooser tied to localDirText.
    new FilePathSelector(localDirText, JFileChooser.DIRECTORIES_ONLY, 763194);
  }

  void save() {
    try {
      Properties props = new Properties();
      // When editing, this starts from the task's existing properties, so keys this dialog does
      // not set are kept; a new task starts empty.
      if (path.length() > 0) {
        props = UtilityMethods.loadProperties(path);
      }
      String titleSelected = titleText.getText();
      // An empty title shows a message and returns with the dialog still open, and so does a title
      // that TaskTree.checkValidTitle rejects.
      if (titleSelected.equals("")) {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
        return;
      }
      props.setProperty("Task.TASK_TITLE", titleSelected);
      props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
      props.setProperty("Task.TASK_TYPE", "TaskTypes.SFTP_SYNCHRONIZE-J");
      props.setProperty("Task.TASK_TITLE", titleText.getText());
      props.setProperty(Task.PARAMETERS[0], titleText.getText());
      // With no profiles the selected item is null and toString throws; the catch below logs it
      // and nothing is saved.
      props.setProperty(Task.PARAMETERS[1], profileBox.getSelectedItem().toString());
      props.setProperty(Task.PARAMETERS[2], remoteDirText.getText());
      props.setProperty(Task.PARAMETERS[3], localDirText.getText());
      // Stores the message key rather than the shown label, matching how loadData translates it
      // back.
      props.setProperty(Task.PARAMETERS[4], Messages.getKey(optionsBox.getSelectedItem().toString()));
      props.setProperty(Task.PARAMETERS[5], new Boolean(subdirCheckBox.isSelected()).toString());
      props.setProperty(Task.PARAMETERS[6], new Boolean(synchronizeCheckBox.isSelected()).toString());
      props.setProperty(Task.PARAMETERS[7], umaskText.getText());
      // Passes the completed properties with the original path, empty for a new task, to
      // TaskPane.updateTaskTable.
      TaskPane.updateTaskTable(props, path);
      // When the dialog was opened from a task sequence, the saved title is also added there as a
      // new step.
      if (parentFrame instanceof TaskSequence) {
        TaskSequence vs = (TaskSequence)parentFrame;
        vs.addNewStepToScript(titleText.getText());
      }
      exit();
    } catch (Exception e) {
      Log.debug(e);
    }
  } // END OF Save

}
