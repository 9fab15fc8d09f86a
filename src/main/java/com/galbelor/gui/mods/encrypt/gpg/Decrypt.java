/*
 * Builds a modeless Swing dialog for creating or editing a decrypt task, laid out as a "settings"
 * tab and a "more" tab, whose profile list comes from the encryption profiles file. The field path
 * is shared state: an empty string means a new task, and otherwise it names the task file that
 * loadData reads and save starts from. The constructor builds the widgets, fills the profile list,
 * loads any stored task values, shows the selected profile's description, and only then adds the
 * profile listener and shows the dialog. Saving writes every field under Task.PARAMETERS keys 1 to
 * 17, passes the result to TaskPane.updateTaskTable, and adds the task as a step when the parent
 * frame is a TaskSequence.
 */
package com.galbelor.gui.mods.encrypt.gpg;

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
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.FilePathSelector;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Decrypt extends JDialog implements ActionListener, ItemListener
{
  private static final long serialVersionUID = 1L;
  JButton cancelButton, applyButton, helpButton, directoryButton,
    targetDirButton, backupSourceDirButton, backupTargetDirButton;
  JLabel titleLabel, profileLabel, descriptionLabel, description, dirLabel,
    fileFilterLabel, folderFilterLabel, renameLabel, subdirectoryLabel,
    targetDirLabel;
  JComboBox profileBox, comparisonBox, periodTypeBox, subdirectoryBox,
    decryption;
  JCheckBox dateCheck, includeDirCheck, deleteCheckBox, backupSrcCheckBox,
    backupTarCheckBox;
  JTextField titleText, dirText, fileFilterText, folderFilterText,
    timeValueText, targetDirText, renameText, backupSrcDirText,
    backupTarDirText;
  String path;
  /**
   * Display strings for the subdirectory box. loadData turns a stored message key into one of
   * these with Messages.getString, and save turns the selected text back into a key with
   * Messages.getKey.
   */
  Object[] subdirectoryItems =
    {
      Messages.getString("AppendFilenameCode.APPEND_NONE"),
      Messages.getString("AppendFilenameCode.APPEND_DATE"),
      Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };
  /**
   * Display strings for the age comparison box, kept as keys in the task file in the same way as
   * subdirectoryItems.
   */
  Object[] comparisonItems =
    {
      Messages.getString("VariablesTask.OLDER_THAN"),
      Messages.getString("VariablesTask.NEWER_THAN"),
      Messages.getString("VariablesTask.BETWEEN") };
  Object[] periodTypeItems =
    { Messages.getString("Schedule.MINUTE"),
      Messages.getString("Schedule.HOUR"), Messages.getString("Schedule.DAY") };
  /**
   * Kept so that save can tell whether the dialog was opened from a TaskSequence window and add
   * the new step there.
   */
  JFrame parentFrame;
  /**
   * path is the task file to edit, or empty for a new task. sourceDir and filename prefill the
   * source directory and file filter fields; for an existing task, loadData overwrites them.
   */
  public Decrypt(JFrame parent, String path, String sourceDir,
    String filename)
  {
    // The false argument makes the dialog modeless, so setVisible at the end returns straight away
    // and the parent window stays usable.
    super(parent, Messages.getString("TaskTypes.DECRYPT"), false);
    this.parentFrame = parent;
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnSize = toolkit.getScreenSize();
    // The starting size is 17/20 of the screen width and 8/10 of its height; for example, a
    // 1920x1080 screen gives 1632x864.
    int frameWidth = scrnSize.width * 17 / 20;
    int frameHeight = scrnSize.height * 8 / 10;
    setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
    getContentPane().setLayout(new BorderLayout(10, 5));
    // A JButton's default action command is its label text, so actionPerformed identifies the
    // help, cancel and save buttons by comparing against these same MessagesGui strings.
    helpButton = new JButton(MessagesGui.getString("All.help"));
    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    applyButton = new JButton(MessagesGui.getString("All.save"));
    directoryButton = new JButton(Images.DIR24);
    // Only this button and the target browse button are matched by their command string; the two
    // backup browse buttons are matched by their source object.
    directoryButton.setActionCommand("browse");
    directoryButton.setBorderPainted(false);
    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),
      SwingConstants.RIGHT);
    profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"),
      SwingConstants.RIGHT);
    JLabel modeInfoLabel = new JLabel(
      MessagesGui.getString("Decrypt.decModeInfoLabel"), SwingConstants.RIGHT);
    descriptionLabel = new JLabel(
      MessagesGui.getString("Decrypt.profileDescription"), SwingConstants.RIGHT);
    description = new JLabel();
    dirLabel = new JLabel(MessagesGui.getString("Copy.sourceDirLabel"),
      SwingConstants.RIGHT);
    fileFilterLabel = new JLabel(
      MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
    folderFilterLabel = new JLabel(
      MessagesGui.getString("Synchronize.folderFilterLabel"),
      SwingConstants.RIGHT);
    titleText = new JTextField(20);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
    dirText = new JTextField(sourceDir, 25);
    dirText.addMouseListener(new CopyPasteClipboard(dirText));
    fileFilterText = new JTextField(filename, 15);
    fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
    folderFilterText = new JTextField(15);
    folderFilterText.addMouseListener(new CopyPasteClipboard(folderFilterText));
    timeValueText = new JTextField(5);
    // A new task starts with an age value of 1, and save puts 1 back if the field is left empty.
    timeValueText.setText("1");
    profileBox = new JComboBox();
    // The box is editable so that setSelectedItem in loadData can show a stored profile name even
    // when it is not in the list.
    profileBox.setEditable(true);
    comparisonBox = new JComboBox(comparisonItems);
    periodTypeBox = new JComboBox(periodTypeItems);
    dateCheck = new JCheckBox(MessagesGui.getString("Decrypt.decDateCheck"),
      false);
    includeDirCheck = new JCheckBox(MessagesGui.getString("All.includeDirs"),
      false);
    renameLabel = new JLabel(MessagesGui.getString("Decrypt.decRenameLabel"),
      SwingConstants.RIGHT);
    renameText = new JTextField(15);
    subdirectoryLabel = new JLabel(
      MessagesGui.getString("All.subdirectoryLabel"), SwingConstants.RIGHT);
    subdirectoryBox = new JComboBox(subdirectoryItems);
    // Being editable, this box can hold text typed by the user as well as the three predefined
    // entries.
    subdirectoryBox.setEditable(true);
    subdirectoryBox.setToolTipText(
      MessagesGui.getString("All.subdirectoryToolTip"));
    targetDirLabel = new JLabel(
      MessagesGui.getString("Decrypt.decTargetDirLabel"), SwingConstants.RIGHT);
    targetDirText = new JTextField(25);
    targetDirText.addMouseListener(new CopyPasteClipboard(targetDirText));
    targetDirButton = new JButton(Images.DIR24);
    targetDirButton.setActionCommand("targetBrowse");
    targetDirButton.setBorderPainted(false);
    backupSrcDirText = new JTextField(25);
    backupSrcDirText.addMouseListener(new CopyPasteClipboard(backupSrcDirText));
    backupSourceDirButton = new JButton(Images.DIR24);
    backupSourceDirButton.setActionCommand("backupSourceBrowse");
    backupSourceDirButton.setBorderPainted(false);
    backupTarDirText = new JTextField(25);
    backupTarDirText.addMouseListener(new CopyPasteClipboard(backupTarDirText));
    backupTargetDirButton = new JButton(Images.DIR24);
    backupTargetDirButton.setActionCommand("backupTargetBrowse");
    backupTargetDirButton.setBorderPainted(false);
    deleteCheckBox = new JCheckBox(
      MessagesGui.getString("Encrypt.deleteLabel"), false);
    backupSrcCheckBox = new JCheckBox(
      MessagesGui.getString("Encrypt.backupSrcDirLabel"), false);
    backupTarCheckBox = new JCheckBox(
      MessagesGui.getString("Encrypt.backupTarDirLabel"), false);
    // Button panel
    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.add(applyButton);
    p1.add(cancelButton);
    p1.add(helpButton);
    // Add feedback button
    FeedBack feedback = new FeedBack(this.getClass().getName());
    p1.add(feedback.getButton());
    // Add panels to dialog
    getContentPane().add(p1, "North");
    int strut = 5;
    // biggestLabelSize is the widest preferred width among five row labels. Each row then adds a
    // strut of strut minus its own label width plus that maximum, so fields line up. For example,
    // with a biggest width of 120 and a 60-pixel title label, the strut is 5 - 60 + 120 = 65, and
    // the field starts 125 pixels in.
    int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width,
      titleLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize,
      fileFilterLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize,
      renameLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize,
      targetDirLabel.getPreferredSize().width);
    JPanel p14 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p14.add(titleLabel);
    p14.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
    p14.add(titleText);
    JPanel p4a = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4a.add(profileLabel);
    p4a.add(Box.createHorizontalStrut(strut - profileLabel.getPreferredSize().width + biggestLabelSize));
    p4a.add(profileBox);
    p4a.add(GuiUtils.getVariableLabel());
    p4a.add(modeInfoLabel);
    JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    descriptionPanel.add(descriptionLabel);
    descriptionPanel.add(Box.createHorizontalStrut(strut - descriptionLabel.getPreferredSize().width + biggestLabelSize));
    descriptionPanel.add(description);
    JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4.add(dirLabel);
    p4.add(Box.createHorizontalStrut(strut - dirLabel.getPreferredSize().width + biggestLabelSize));
    p4.add(dirText);
    p4.add(GuiUtils.getVariableLabel());
    p4.add(directoryButton);
    JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p6.add(fileFilterLabel);
    p6.add(Box.createHorizontalStrut(strut - fileFilterLabel.getPreferredSize().width + biggestLabelSize));
    p6.add(fileFilterText);
    p6.add(HelpFile.addComponentHelp("filenameFilter"));
    p6.add(Box.createHorizontalStrut(10));
    p6.add(GuiUtils.getVariableLabel());
    JPanel p6c = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p6c.add(folderFilterLabel);
    p6c.add(Box.createHorizontalStrut(strut - folderFilterLabel.getPreferredSize().width + biggestLabelSize));
    p6c.add(folderFilterText);
    p6c.add(HelpFile.addComponentHelp("filenameFilter"));
    p6c.add(Box.createHorizontalStrut(10));
    p6c.add(GuiUtils.getVariableLabel());
    JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p7.add(renameLabel);
    p7.add(Box.createHorizontalStrut(strut - renameLabel.getPreferredSize().width + biggestLabelSize));
    p7.add(renameText);
    p7.add(HelpFile.addComponentHelp("renameField"));
    p7.add(Box.createHorizontalStrut(10));
    p7.add(GuiUtils.getVariableLabel());
    JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p8.add(dateCheck);
    p8.add(comparisonBox);
    p8.add(timeValueText);
    p8.add(periodTypeBox);
    JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p9.add(includeDirCheck);
    JPanel p5a = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p5a.add(targetDirLabel);
    p5a.add(Box.createHorizontalStrut(strut - targetDirLabel.getPreferredSize().width + biggestLabelSize));
    p5a.add(targetDirText);
    p5a.add(GuiUtils.getVariableLabel());
    p5a.add(targetDirButton);
    JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p5b.add(subdirectoryLabel);
    p5b.add(subdirectoryBox);
    p5b.add(Box.createHorizontalStrut(10));
    p5b.add(GuiUtils.getVariableLabel());
    JPanel p7d = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p7d.add(deleteCheckBox);
    JPanel p7e = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p7e.add(backupSrcCheckBox);
    p7e.add(Box.createHorizontalStrut(strut - backupSrcCheckBox.getPreferredSize().width + biggestLabelSize));
    p7e.add(backupSrcDirText);
    p7e.add(GuiUtils.getVariableLabel());
    p7e.add(backupSourceDirButton);
    JPanel p7f = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p7f.add(backupTarCheckBox);
    p7f.add(Box.createHorizontalStrut(strut - backupTarCheckBox.getPreferredSize().width + biggestLabelSize));
    p7f.add(backupTarDirText);
    p7f.add(GuiUtils.getVariableLabel());
    p7f.add(backupTargetDirButton);
    // A one-column GridLayout gives every row panel of the settings tab the same height, in the
    // order they are added below.
    JPanel p11 = new JPanel(new GridLayout(8, 1, 5, 0));
    p11.add(p14); // title
    // profiles
    p11.add(p4a);
    p11.add(descriptionPanel);
    // source directory
    p11.add(p4);
    // target directory
    p11.add(p5a);
    // file filter
    p11.add(p6);
    // folder filter
    p11.add(p6c);
    // rename
    p11.add(p7);
    // Second tab, holding the backup directories, the age filter, the subdirectory option, the
    // subfolder checkbox and the delete option.
    JPanel p12 = new JPanel(new GridLayout(7, 1, 5, 0));
    p12.add(p7e);
    p12.add(p7f);
    // file age filter
    p12.add(p8);
    // subdirectory
    p12.add(p5b);
    // process sub folders
    p12.add(p9);
    // delete encrypted files
    p12.add(p7d);
    JTabbedPane tp = new JTabbedPane();
    tp.add(p11, "settings");
    tp.add(p12, "more");
    getContentPane().add(tp, "Center");
    // Listeners for buttons and browse button
    helpButton.addActionListener(this);
    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);
    directoryButton.addActionListener(this);
    targetDirButton.addActionListener(this);
    backupTargetDirButton.addActionListener(this);
    backupSourceDirButton.addActionListener(this);
    // path must be set before loadData and save run, because both branch on whether it is empty.
    this.path = path;
    // Profile names are loaded before the task data, so the stored profile chosen in loadData can
    // match an entry already in the box.
    loadProfileNames();
    loadData();
    // The description is loaded by hand here because the item listener is not registered yet. If
    // no decryption profile exists, this step is skipped and the description stays blank.
    if (profileBox.getItemCount() > 0)
    {
      String profile = profileBox.getSelectedItem().toString();
      loadProfileData(profile);
    }
    // Registering the listener only now keeps the selection changes made by loadProfileNames and
    // loadData from calling loadProfileData again.
    profileBox.addItemListener(this); // add it so the loaddata is not loaded twice
    pack();
    GuiUtils.centerMe(this);
    setVisible(true);
    new HelpFile(this);
    // Closing the window with its frame control goes through selectedExit, which disposes the
    // dialog like cancel, without saving.
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        selectedExit();
      }
    });
  }
  /**
   * Load all the data from the file
   *
   */
  public void loadData()
  {
    try
    {
      // Each value is read from the task file by its Task.PARAMETERS index; save writes the same
      // indices, so the two methods must stay in step.
      if (path.length() > 0)
      {
        titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
        // The title of an existing task is shown but cannot be edited in this dialog.
        titleText.setEnabled(false);
        dirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
        fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
        String temp = ReadData.getPar(path, Task.PARAMETERS[3]);
        // Only the exact string "true" ticks the box; any other stored value leaves it at its
        // default of unticked.
        if (temp.equals("true"))
        {
          dateCheck.setSelected(true);
        }
        // The file stores a message key, which is turned back into the localized text so it
        // matches an entry of comparisonBox.
        comparisonBox.setSelectedItem(
          Messages.getString(ReadData.getPar(path, Task.PARAMETERS[4])));
        timeValueText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
        periodTypeBox.setSelectedItem(
          Messages.getString(ReadData.getPar(path, Task.PARAMETERS[6])));
        temp = ReadData.getPar(path, Task.PARAMETERS[7]);
        if (temp.equals("true"))
        {
          includeDirCheck.setSelected(true);
        }
        renameText.setText(ReadData.getPar(path, Task.PARAMETERS[8]));
        targetDirText.setText(ReadData.getPar(path, Task.PARAMETERS[9]));
        subdirectoryBox.setSelectedItem(
          Messages.getString(ReadData.getPar(path, Task.PARAMETERS[10])));
        profileBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[11]));
        if (ReadData.getPar(path, Task.PARAMETERS[12]).equals("true"))
        {
          deleteCheckBox.setSelected(true);
        }
        if (ReadData.getPar(path, Task.PARAMETERS[13]).equals("true"))
        {
          backupSrcCheckBox.setSelected(true);
        }
        backupSrcDirText.setText(ReadData.getPar(path, Task.PARAMETERS[14]));
        if (ReadData.getPar(path, Task.PARAMETERS[15]).equals("true"))
        {
          backupTarCheckBox.setSelected(true);
        }
        backupTarDirText.setText(ReadData.getPar(path, Task.PARAMETERS[16]));
        folderFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[17]));
      }
      else
      {
        // A new task gets this default rename pattern; no other field is prefilled from the file.
        renameText.setText(".pgp<REPLACE>");
      }
    }
    catch (Exception e)
    {
      // If any read throws, the fields not yet reached keep their previous values while those
      // already set remain filled.
      Log.debug(e);
    }
  }
  public void finalize() throws Throwable
  {
    dispose();
  }
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      String cmd = event.getActionCommand();
      Object evt = event.getSource();
      // Commands are compared with the localized labels because the buttons were created with
      // those labels and no explicit command.
      if (cmd.equals(MessagesGui.getString("All.cancel")))
      {
        cancel();
      }
      else if (cmd.equals(MessagesGui.getString("All.save")))
      {
        save();
      }
      else if (cmd.equals(MessagesGui.getString("All.help")))
      {
        new HelpFile("TaskTypes.DECRYPT");
      }
      else if (cmd.equals("browse"))
      {
        browse();
      }
      else if (cmd.equals("targetBrowse"))
      {
        selectedTargetBrowse();
      }
      else if (evt == backupTargetDirButton)
      {
        backupTargetBrowse();
      }
      else if (evt == backupSourceDirButton)
      {
        backupSourceBrowse();
      }
    }
    catch (Exception e)
    {
      // Any exception from a handler is only logged, and the dialog stays open.
      Log.debug(e);
    }
  }
  void cancel()
  {
    dispose();
  }
  void selectedExit()
  {
    dispose();
  }
  /**
   * A JComboBox selection change fires a deselect event and then a select event. Both read the
   * current selection, so the same description may be loaded twice.
   */
  public void itemStateChanged(ItemEvent e)
  {
    try
    {
      if (profileBox.getItemCount() > 0)
      {
        String profile = profileBox.getSelectedItem().toString();
        if (profile != null)
        {
          loadProfileData(profile);
        }
      }
    }
    catch (Exception ex)
    {
      Log.debug(ex);
    }
  }
  /**
   * Update the description of the profile
   */
  private void loadProfileData(String profile)
  {
    try
    {
      // The profiles file is read again on every call. The description is the property named after
      // the profile plus "_description"; for example, profile "work" reads "work_description".
      Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
      // If that property is missing, getProperty returns null and the label shows no text.
      description.setText(props.getProperty(profile + "_description"));
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
  }
  /**
   * Load the profile names corresponding decryption in the profile box
   */
  public void loadProfileNames()
  {
    try
    {
      Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
      Enumeration<?> enumer = props.propertyNames();
      while (enumer.hasMoreElements())
      {
        String key = (String)enumer.nextElement();
        // Keys starting with "profile_" hold a profile name as their value. The profile's method
        // is then looked up under that name plus "_encryptionMethod"; for example, profile_1=work
        // and work_encryptionMethod=Verify add "work" to the list.
        if (key.startsWith("profile_"))
        {
          String profile = props.getProperty(key);
          String methodKey = profile + "_encryptionMethod";
          String method = props.getProperty(methodKey); // method profiles implement
          // Only these four decryption-side methods are accepted; profiles with any other method
          // are left out of this dialog.
          if (method.equals("Decrypt") || method.equals("Verify")
            || method.equals("Decrypt and Verify")
            || method.equals("Password based decryption"))
          {
            // Names are added in the order the Properties enumeration returns them, which follows
            // the hash table rather than the order in the file.
            profileBox.addItem(profile);
          }
        }
      }
      if (profileBox.getItemCount() > 0)
      {
        // Selecting the first entry gives a new task a default profile; for an existing task,
        // loadData replaces this with the stored profile.
        profileBox.setSelectedIndex(0);
      }
      if(profileBox.getItemCount() == 0)
      {
        // The dialog still opens after this message, but save will throw on the null profile
        // selection and log it instead of saving.
        JOptionPane.showMessageDialog(null,
          MessagesGui.getString("Decrypt.noDecProFndMsg"),
          MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
      }
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
  }
  void browse()
  {
    // Opens a path selector that writes the chosen path into the source directory field.
    new FilePathSelector(dirText, 1, 2958768);
  }
  /**
   * Called when the targetBrowse button is selected.
   */
  void selectedTargetBrowse()
  {
    // Opens a path selector that writes the chosen path into the target directory field.
    new FilePathSelector(targetDirText, 1, 2534168);
  }
  /**
   * Invoked when the backupSourceBrowse button is clicked
   */
  private void backupSourceBrowse()
  {
    // Opens a path selector that writes the chosen path into the backup source directory field.
    new FilePathSelector(backupSrcDirText, 1, 295858);
  }
  /**
   * Invoked when the backupTargetBrowse button is clicked
   */
  private void backupTargetBrowse()
  {
    // Opens a path selector that writes the chosen path into the backup target directory field.
    new FilePathSelector(backupTarDirText, 1, 25668);
  }
  /**
   * Saves the task settings and updates the task table
   */
  public void save()
  {
    try
    {
      Properties props = new Properties();
      // For an existing task, the stored properties are loaded first, so keys not set below keep
      // their saved values; a new task starts from an empty set.
      if (path.length() > 0)
      {
        props = UtilityMethods.loadProperties(path);
      }
      String titleSelected = titleText.getText();
      if (titleSelected.equals(""))
      {
        // An empty title only shows this message; nothing is written and the dialog stays open for
        // correction.
        JOptionPane.showMessageDialog(null,
          MessagesGui.getString("All.pleaseEnterTitle"),
          MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
        // Does the title entered already exist
      }
      else if(!TaskTree.checkValidTitle(titleSelected,path,true))
      {
        // If TaskTree rejects the title for this path, save stops without writing and the dialog
        // stays open.
        return;
      }
      else
      {
        props.setProperty("Task.TASK_TITLE", titleSelected);
        // The task's comment is taken from TaskTree for this path rather than from a field of this
        // dialog.
        props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
        props.setProperty("Task.TASK_TYPE", "TaskTypes.DECRYPT");
        props.setProperty("Task.TASK_TITLE", titleText.getText());
        props.setProperty(Task.PARAMETERS[1], dirText.getText());
        props.setProperty(Task.PARAMETERS[2], fileFilterText.getText());
        String temp;
        if (dateCheck.isSelected())
        {
          temp = "true";
        }
        else
        {
          temp = "false";
        }
        props.setProperty(Task.PARAMETERS[3], temp);
        // The selected display text is turned back into its message key, the reverse of the
        // getString call in loadData.
        props.setProperty(Task.PARAMETERS[4],
          Messages.getKey(comparisonBox.getSelectedItem().toString()));
        if (timeValueText.getText().equals(""))
        {
          // An empty age value is replaced by 1 in the field itself, so the dialog and the saved
          // file agree.
          timeValueText.setText("1");
        }
        props.setProperty(Task.PARAMETERS[5], timeValueText.getText());
        props.setProperty(Task.PARAMETERS[6],
          Messages.getKey(periodTypeBox.getSelectedItem().toString()));
        if (includeDirCheck.isSelected())
        {
          temp = "true";
        }
        else
        {
          temp = "false";
        }
        props.setProperty(Task.PARAMETERS[7], temp);
        props.setProperty(Task.PARAMETERS[8], renameText.getText());
        props.setProperty(Task.PARAMETERS[9], targetDirText.getText());
        props.setProperty(Task.PARAMETERS[10], Messages
          .getKey(subdirectoryBox.getSelectedItem().toString()));
        props.setProperty(Task.PARAMETERS[11], profileBox.getSelectedItem().toString());
        // These checkbox states are stored as "true" or "false", which is the form loadData tests
        // with equals("true").
        props.setProperty(Task.PARAMETERS[12], new Boolean(deleteCheckBox.isSelected()).toString());
        props.setProperty(Task.PARAMETERS[13], new Boolean(backupSrcCheckBox.isSelected()).toString());
        props.setProperty(Task.PARAMETERS[14], backupSrcDirText.getText());
        props.setProperty(Task.PARAMETERS[15], new Boolean(backupTarCheckBox.isSelected()).toString());
        props.setProperty(Task.PARAMETERS[16], backupTarDirText.getText());
        props.setProperty(Task.PARAMETERS[17], folderFilterText.getText());
        // The assembled properties and the task path are handed to the task table, whether the
        // task is new or edited.
        TaskPane.updateTaskTable(props, path);
        // When the dialog was opened from a TaskSequence window, the saved title is also appended
        // there as a new step.
        if(this.parentFrame instanceof TaskSequence)
        {
          TaskSequence vs = (TaskSequence)this.parentFrame;
          vs.addNewStepToScript(this.titleText.getText());
        }
        // The dialog closes only after the table update; an exception in any earlier step is
        // logged and leaves it open.
        selectedExit();
      }
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
  }
}
