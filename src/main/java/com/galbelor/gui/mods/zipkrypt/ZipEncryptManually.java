/*
 * Builds a non-modal dialog that collects a password and zip options for a source directory, then
 * hands them to ZipEncryptDirTree on a background thread. The constructor builds labelled rows,
 * aligns them with computed struts, and shows either the full ten-row form or only the password
 * row, depending on its mode argument. Button clicks go through actionPerformed to the folder
 * choosers or to encryptNow. encryptNow checks the source and target directories, expands
 * variables in the path fields and starts the engine walk. Changes to the zip mode box enable or
 * clear the single-archive filename field through itemStateChanged.
 */
package com.galbelor.gui.mods.zipkrypt;

import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.zipkrypt.ZipEncryptDirTree;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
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
import java.io.File;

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
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The dialog is its own listener: actionPerformed serves the five buttons and itemStateChanged
 * serves only the zip mode box.
 */
public class ZipEncryptManually extends JDialog implements ActionListener, ItemListener {
  private static final long serialVersionUID = 1L;

  JButton cancelButton, encryptNowButton, directoryButton, targetDirButton, backupSourceDirButton;
  JLabel titleLabel, passwordLabel, passwordHintLabel, dirLabel, fileFilterLabel, folderFilterLabel, appendLabel,
      subdirectoryLabel, targetDirLabel, zipModeLabel, oneZipFilenameLabel, pathTypeLabel;
  /**
   * Raw JComboBox types. Values are read back with getSelectedItem().toString(), so an editable
   * box yields whatever text the user typed.
   */
  JComboBox comparisonBox, periodTypeBox, appendBox, subdirectoryBox, zipModeBox, pathTypeBox;
  JCheckBox dateCheck, includeDirCheck, backupSrcCheckBox;
  JTextField titleText, dirText, passwordHintText, fileFilterText, folderFilterText, timeValueText,
      targetDirText, backupSrcDirText, oneZipFilenameText;
  JPasswordField passwordText;

  /**
   * The constructor compares its mode argument against these values. Only a match with advancedZip
   * builds the full form; quickZip and any other number get the password-only layout.
   */
  public static int quickZip = 0;
  public static int advancedZip = 1;

  String path;

  /**
   * The first five entries are literal date patterns and the last three are localized codes.
   * appendBox is editable, so its value is either one of these or free text.
   */
  Object[] appendItems = new Object[] { ".zip", "$%DATES::MMddyy%$.zip", "$%DATES::ddMMyy%$.zip",
      "$%DATES::MMddyy-hhmmss%$.zip", "$%DATES::ddMMyy-hhmmss%$.zip",
      Messages.getString("AppendFilenameCode.APPEND_NONE"), Messages.getString("AppendFilenameCode.APPEND_DATE"),
      Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };
  Object[] subdirectoryItems = new Object[] { "", "$%DATES::MMddyy%$", "$%DATES::ddMMyy%$",
      "$%DATES::MMddyy-hhmmss%$", "$%DATES::ddMMyy-hhmmss%$",
      Messages.getString("AppendFilenameCode.APPEND_NONE"), Messages.getString("AppendFilenameCode.APPEND_DATE"),
      Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };
  Object[] comparisonItems = new Object[] { Messages.getString("VariablesTask.OLDER_THAN"),
      Messages.getString("VariablesTask.NEWER_THAN"), Messages.getString("VariablesTask.BETWEEN") };
  Object[] periodTypeItems = new Object[] { Messages.getString("Schedule.MINUTE"),
      Messages.getString("Schedule.HOUR"), Messages.getString("Schedule.DAY") };
  /**
   * The first entry is also matched literally in itemStateChanged and in the worker thread, so its
   * text must stay identical in all three places.
   */
  Object[] zipModeItems = new Object[] { "One Zip archive for all files", "Each file in individual Zip archive" };
  /**
   * These are localized display labels. encryptNow maps the selection back through
   * Messages.getKey, so the order here sets only the default (index 0) and not the value sent to
   * the engine.
   */
  Object[] pathTypeItems = new Object[] { Messages.getString("ZipDirTree.REL_PATH_NOT_INCLUDE_SOURCE_DIR"),
      Messages.getString("ZipDirTree.REL_PATH_INCLUDE_SOURCE_DIR"), Messages.getString("ZipDirTree.ABSOLUTE_PATH") };

  JFrame parentFrame;

  /**
   * sourceDir seeds both the source and target fields. filename seeds the file filter and, when
   * isFile is true, the single-archive name. mode picks the layout.
   */
  public ZipEncryptManually(JFrame frame, String sourceDir, String filename, boolean isFile, int mode) {
    // The last argument false makes the dialog non-modal, so the parent frame stays usable while
    // it is open.
    super(frame, Messages.getString("TaskTypes.ZIP_ENCRYPT"), false);

    parentFrame = frame;
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnSize = toolkit.getScreenSize();
    // Starting bounds are 85% of screen width and 80% of height. On a 1920x1080 screen that gives
    // 1632x864, before pack() later resizes the dialog.
    int frameWidth = scrnSize.width * 17 / 20;
    int frameHeight = scrnSize.height * 8 / 10;
    setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

    // set BorderLayout with horizontal and vertical gaps
    getContentPane().setLayout(new BorderLayout(10, 5));

    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    encryptNowButton = new JButton("Encrypt and Zip");
    directoryButton = new JButton(Images.DIR24);
    directoryButton.setActionCommand("browse");
    directoryButton.setBorderPainted(false);

    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
    passwordLabel = new JLabel("Password", SwingConstants.RIGHT);
    passwordHintLabel = new JLabel("Password hint", SwingConstants.RIGHT);
    passwordHintText = new JTextField(25);

    dirLabel = new JLabel(MessagesGui.getString("Copy.sourceDirLabel"), SwingConstants.RIGHT);
    fileFilterLabel = new JLabel("Source Filename", SwingConstants.RIGHT);
    folderFilterLabel = new JLabel(MessagesGui.getString("Synchronize.folderFilterLabel"), SwingConstants.RIGHT);
    zipModeLabel = new JLabel("Zip Mode", SwingConstants.RIGHT);
    oneZipFilenameLabel = new JLabel("Zip filename", SwingConstants.RIGHT);
    pathTypeLabel = new JLabel(MessagesGui.getString("Zip.pathTypeLabel"), SwingConstants.RIGHT);

    titleText = new JTextField(20);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

    // The source path starts as the caller's sourceDir. In quick mode this field is hidden, but
    // encryptNow still reads it, so quick mode always encrypts the passed-in directory.
    dirText = new JTextField(sourceDir, 25);
    dirText.addMouseListener(new CopyPasteClipboard(dirText));
    fileFilterText = new JTextField(filename, 15);
    fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
    folderFilterText = new JTextField(15);
    folderFilterText.addMouseListener(new CopyPasteClipboard(folderFilterText));
    timeValueText = new JTextField(5);
    // A default of 1 pairs with the first period type, so an untouched date filter reads as one
    // unit of the first choice.
    timeValueText.setText("1");
    passwordText = new JPasswordField(25);

    comparisonBox = new JComboBox(comparisonItems);
    periodTypeBox = new JComboBox(periodTypeItems);
    pathTypeBox = new JComboBox(pathTypeItems);
    pathTypeBox.setSelectedIndex(0);

    dateCheck = new JCheckBox("Add to zip file if modified date is", false);
    includeDirCheck = new JCheckBox(MessagesGui.getString("All.includeDirs"), false);
    appendLabel = new JLabel("Append to Zip filename", SwingConstants.RIGHT);

    appendBox = new JComboBox(appendItems);
    appendBox.setEditable(true);
    appendBox.setToolTipText(MessagesGui.getString("All.appendFilenameToolTip"));
    subdirectoryLabel = new JLabel(MessagesGui.getString("All.subdirectoryLabel"), SwingConstants.RIGHT);

    subdirectoryBox = new JComboBox(subdirectoryItems);
    subdirectoryBox.setEditable(true);
    subdirectoryBox.setToolTipText(MessagesGui.getString("All.subdirectoryToolTip"));

    zipModeBox = new JComboBox(zipModeItems);
    // Only the zip mode box gets an item listener. Other combo boxes are read once, when
    // encryptNow runs.
    zipModeBox.addItemListener(this);
    targetDirLabel = new JLabel("Place zip file(s) in", SwingConstants.RIGHT);
    // The target starts equal to the source, so archives go beside the source files unless the
    // user changes this field.
    targetDirText = new JTextField(sourceDir, 25);
    targetDirText.addMouseListener(new CopyPasteClipboard(targetDirText));

    targetDirButton = new JButton(Images.DIR24);
    targetDirButton.setActionCommand("targetBrowse");
    targetDirButton.setBorderPainted(false);

    backupSrcDirText = new JTextField(25);
    backupSrcDirText.addMouseListener(new CopyPasteClipboard(backupSrcDirText));

    backupSourceDirButton = new JButton(Images.DIR24);
    backupSourceDirButton.setActionCommand("backupSourceBrowse");
    backupSourceDirButton.setBorderPainted(false);

    // One Zip Mode
    if (isFile)
      oneZipFilenameText = new JTextField(filename, 15);
    else {
      File file = new File(sourceDir);
      // For a directory, the suggested archive name is the last path element. For example,
      // "/home/docs" gives "docs".
      oneZipFilenameText = new JTextField(file.getName(), 15);
    }

    backupSrcCheckBox = new JCheckBox(MessagesGui.getString("Encrypt.backupSrcDirLabel"), false);

    // put the buttons in a FlowLayout panel
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(encryptNowButton);
    buttonPanel.add(cancelButton);
    // The feedback button is keyed by this class's full name.
    buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());

    getContentPane().add(buttonPanel, BorderLayout.NORTH);

    int strut = 5;
    // biggestLabelSize is the widest preferred width among six labels. Each row then adds a strut
    // of strut minus its own label width plus that maximum, so label and strut end at the same x
    // and the fields line up.
    int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, appendLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, targetDirLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, oneZipFilenameLabel.getPreferredSize().width);

    JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    titlePanel.add(titleLabel);
    // Example: with a widest label of 120 px and a title label of 80 px, the strut is 5 - 80 + 120
    // = 45, so label plus strut spans 125 px, like every other aligned row.
    titlePanel.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
    titlePanel.add(titleText);

    JPanel passwordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    passwordPanel.add(passwordLabel);
    passwordPanel.add(Box.createHorizontalStrut(strut - passwordLabel.getPreferredSize().width + biggestLabelSize));
    passwordPanel.add(passwordText);
    
    JPanel passwordHintPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    passwordHintPanel.add(passwordHintLabel);
    passwordHintPanel.add(Box.createHorizontalStrut(strut - passwordHintLabel.getPreferredSize().width + biggestLabelSize));
    passwordHintPanel.add(passwordHintText);

    JPanel sourceDirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    sourceDirPanel.add(dirLabel);
    sourceDirPanel.add(Box.createHorizontalStrut(strut - dirLabel.getPreferredSize().width + biggestLabelSize));
    sourceDirPanel.add(dirText);
    sourceDirPanel.add(GuiUtils.getVariableLabel());
    sourceDirPanel.add(directoryButton);

    JPanel fileFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    fileFilterPanel.add(fileFilterLabel);
    fileFilterPanel
        .add(Box.createHorizontalStrut(strut - fileFilterLabel.getPreferredSize().width + biggestLabelSize));
    fileFilterPanel.add(fileFilterText);
    fileFilterPanel.add(HelpFile.addComponentHelp("filenameFilter"));
    fileFilterPanel.add(Box.createHorizontalStrut(10));
    fileFilterPanel.add(GuiUtils.getVariableLabel());

    JPanel folderFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    folderFilterPanel.add(folderFilterLabel);
    folderFilterPanel.add(Box
        .createHorizontalStrut(strut - folderFilterLabel.getPreferredSize().width + biggestLabelSize));
    folderFilterPanel.add(folderFilterText);
    folderFilterPanel.add(HelpFile.addComponentHelp("filenameFilter"));
    folderFilterPanel.add(Box.createHorizontalStrut(10));
    folderFilterPanel.add(GuiUtils.getVariableLabel());

    JPanel appendFilenamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    appendFilenamePanel.add(appendLabel);
    appendFilenamePanel.add(Box.createHorizontalStrut(strut - appendLabel.getPreferredSize().width
        + biggestLabelSize));
    appendFilenamePanel.add(appendBox);
    appendFilenamePanel.add(HelpFile.addComponentHelp(MessagesGui.getString("Automize.appendFilename")));
    appendFilenamePanel.add(Box.createHorizontalStrut(10));
    appendFilenamePanel.add(GuiUtils.getVariableLabel());

    JPanel dateFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    dateFilterPanel.add(dateCheck);
    dateFilterPanel.add(comparisonBox);
    dateFilterPanel.add(timeValueText);
    dateFilterPanel.add(periodTypeBox);

    JPanel includeDirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    includeDirPanel.add(includeDirCheck);

    JPanel targetDirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    targetDirPanel.add(targetDirLabel);
    targetDirPanel.add(Box.createHorizontalStrut(strut - targetDirLabel.getPreferredSize().width
        + biggestLabelSize));
    targetDirPanel.add(targetDirText);
    targetDirPanel.add(GuiUtils.getVariableLabel());
    targetDirPanel.add(targetDirButton);

    JPanel subdirectoryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    subdirectoryPanel.add(subdirectoryLabel);
    subdirectoryPanel.add(subdirectoryBox);
    subdirectoryPanel.add(Box.createHorizontalStrut(10));
    subdirectoryPanel.add(GuiUtils.getVariableLabel());

    JPanel backupSrcPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    backupSrcPanel.add(backupSrcCheckBox);
    backupSrcPanel.add(Box.createHorizontalStrut(strut));
    backupSrcPanel.add(backupSrcDirText);
    backupSrcPanel.add(GuiUtils.getVariableLabel());
    backupSrcPanel.add(backupSourceDirButton);

    JPanel zipModePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    zipModePanel.add(zipModeLabel);
    zipModePanel.add(Box.createHorizontalStrut(strut - zipModeLabel.getPreferredSize().width + biggestLabelSize));
    zipModePanel.add(zipModeBox);

    JPanel oneZipFilenamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    oneZipFilenamePanel.add(oneZipFilenameLabel);
    oneZipFilenamePanel.add(Box.createHorizontalStrut(strut - oneZipFilenameLabel.getPreferredSize().width
        + biggestLabelSize));
    oneZipFilenamePanel.add(oneZipFilenameText);

    JPanel relativePathTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    relativePathTypePanel.add(pathTypeLabel);
    relativePathTypePanel.add(Box.createHorizontalStrut(strut - pathTypeLabel.getPreferredSize().width
        + biggestLabelSize));
    relativePathTypePanel.add(pathTypeBox);

    JPanel mainPanel;
    // The advanced layout stacks exactly ten rows in a one-column grid with 5 px horizontal gaps.
    // The quick layout is a one-cell grid holding the password row. Fields built for rows that are
    // not added keep their constructor defaults and are still read by encryptNow.
    if (mode == advancedZip) {
      mainPanel = new JPanel(new GridLayout(10, 1, 5, 0));
      mainPanel.add(passwordPanel);
      mainPanel.add(sourceDirPanel);
      mainPanel.add(fileFilterPanel);
      mainPanel.add(folderFilterPanel);
      mainPanel.add(zipModePanel);
      mainPanel.add(relativePathTypePanel);
      mainPanel.add(oneZipFilenamePanel);
      mainPanel.add(targetDirPanel);
      mainPanel.add(appendFilenamePanel);
      mainPanel.add(includeDirPanel);
    } else {
      mainPanel = new JPanel(new GridLayout(1, 1, 5, 0));
      mainPanel.add(passwordPanel);
    }
    
    getContentPane().add(mainPanel, BorderLayout.CENTER);

    // Listeners are attached only after every component exists, so a handler never sees a
    // half-built form.
    encryptNowButton.addActionListener(this);
    cancelButton.addActionListener(this);
    directoryButton.addActionListener(this);
    targetDirButton.addActionListener(this);
    backupSourceDirButton.addActionListener(this);

    // pack() sizes the dialog to its contents' preferred size, replacing the earlier bounds,
    // before it is centered and shown.
    pack();
    GuiUtils.centerMe(this);
    setVisible(true);

    new HelpFile(this);

    // Closing the window goes through exit(), which disposes the dialog just as Cancel does.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        exit();
      }
    });

  }

  /* destructor */
  @Override
  public void finalize() throws Throwable {
    dispose();
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    // Any exception from a handler is sent to Log.debug and swallowed, so the dialog stays open
    // with no message to the user.
    try {
      String cmd = ae.getActionCommand();
      Object evt = ae.getSource();

      // The Cancel button has no explicit action command, so Swing uses its text. That is why it
      // is matched against the same localized string as its label.
      if (cmd.equals(MessagesGui.getString("All.cancel"))) {
        cancel();
      } else if (evt.equals(encryptNowButton)) {
        encryptNow();
      } else if (cmd.equals("browse")) {
        browse();
      } else if (cmd.equals("targetBrowse")) {
        targetBrowse();
      } else if (evt == backupSourceDirButton) {
        backupSourceBrowse();
      }
    } catch (Exception e) {
      Log.debug(e);
    }
  }

  // cancel
  void cancel() {
    dispose();
  }

  // exit
  void exit() {
    dispose();
  }

  // source dir browse
  void browse() {
    // Each chooser accepts directories only. If the user cancels or closes it, the text field is
    // left unchanged.
    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnVal = chooser.showOpenDialog(this);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      String dir = chooser.getSelectedFile().getPath();
      dirText.setText(dir);
    }
  }

  void targetBrowse() {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnVal = chooser.showOpenDialog(this);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      String dir = chooser.getSelectedFile().getPath();
      targetDirText.setText(dir);
    }
  }

  private void backupSourceBrowse() {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnVal = chooser.showOpenDialog(this);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      String dir = chooser.getSelectedFile().getPath();
      backupSrcDirText.setText(dir);
    }
  }

  // encrypt Directory tree
  void encryptNow() {
    try {
      File file = new File(dirText.getText());

      // getParentFile() is null for a root, and also for a bare relative name with no separator.
      // Only an explicit "Yes" continues. No or closing the confirm box aborts the run.
      if (file.getParentFile() == null) { //root
        String warning = MessagesGui.getString("DecryptFilesManually.rootWarnMsg");

        int del = JOptionPane.showConfirmDialog(null, warning, MessagesGui.getString("All.warning"),
            JOptionPane.YES_NO_OPTION);

        if (del != JOptionPane.YES_OPTION)
          return;
      }

      // Get the checked parameters
      String dirtext = GetVariables.parseVariables(dirText.getText());
      String filefiltertext = GetVariables.parseVariables(fileFilterText.getText());
      String folderfiltertext = GetVariables.parseVariables(folderFilterText.getText());
      boolean datecheck = dateCheck.isSelected();
      String comparisonbox = comparisonBox.getSelectedItem().toString();
      // An empty time value is written back into the form as "1" before it is read, so the engine
      // never gets an empty string.
      if (timeValueText.getText().equals(""))
        timeValueText.setText("1");
      String timevaluetext = timeValueText.getText();
      String periodtypebox = periodTypeBox.getSelectedItem().toString();
      boolean includedircheck = includeDirCheck.isSelected();
      String appendbox = appendBox.getSelectedItem().toString();
      String targetdirtext = GetVariables.parseVariables(targetDirText.getText());
      String password = new String(passwordText.getPassword());
      // The localized path-type label is converted back to its message key, so the engine gets the
      // key and not the displayed text.
      String relPathType = Messages.getKey(pathTypeBox.getSelectedItem().toString());

      // test targetdir
      file = new File(targetdirtext);
      // An empty target skips this check. Any non-empty value must name an existing directory,
      // otherwise the run stops with an error box.
      if (targetdirtext.length() > 0) {
        if (!file.isDirectory()) {
          JOptionPane.showMessageDialog(null, Messages.getString("EncryptTask.invTarDirMsg"),
              MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
          return;
        }
      }

      // test dir
      file = new File(dirtext);
      // Unlike the target, the source must always be an existing directory after variable
      // expansion. An empty field fails here.
      if (!file.isDirectory()) {
        JOptionPane.showMessageDialog(null, Messages.getString("EncryptTask.invSouDirMsg"),
            MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
        return;
      }

      // The listing is used only for the optional debug dump of the source directory's contents.
      File[] fileList = file.listFiles();

      if (Log.isDirListingDebug()) {
        Log.log(Log.out, UtilityMethods.outputLocalDirList(fileList, dirtext));
      }

      // This box is modal, so the worker thread does not start until the user dismisses it.
      JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptFilesManually.encChckLogMsg"),
          MessagesGui.getString("All.info"), JOptionPane.INFORMATION_MESSAGE);

      // The engine runs off the event thread, so a long walk does not freeze the UI. Local values
      // read above are captured as they stood when the button was pressed.
      Thread t1 = new Thread() {
        @Override
        public void run() {
          // The subdirectory option is fixed here to "none". The subdirectory field in the form
          // does not reach the engine.
          String subdirectorybox = Messages.getString("AppendFilenameCode.APPEND_NONE");
          // Arguments are positional, so their order must match ZipEncryptDirTree's constructor
          // exactly.
          ZipEncryptDirTree cdt = new ZipEncryptDirTree(password, dirtext, targetdirtext, filefiltertext, appendbox,
              subdirectorybox, includedircheck, datecheck, comparisonbox, timevaluetext, periodtypebox, false, "",
              null);

          // Setup the new task parameters required by the engine package
          cdt.setFolderFilter(folderfiltertext);
          // The zip mode box and the single-archive name are read from the form when the thread
          // runs, not when the button was pressed.
          cdt.setOneZipFilenameText(oneZipFilenameText.getText());
          cdt.setRelativePathType(relPathType);

          // Start walking the source directory
          cdt.startFileWalker();

          // finish zipping if one zip mode (close one Zip archive)
          if (zipModeBox.getSelectedItem().toString().equals("One Zip archive for all files"))
            cdt.closeZipFile();

          // Log the session summary
          Log.log(Log.out, MessagesGui.getString("EncryptFilesManually.sesSummMsg"));
          
          // The four counters are read only after startFileWalker returns (and after closeZipFile
          // in single-archive mode), so they hold the final totals for this run.
          Log.log(Log.out, Messages.getString("EncryptTask.numFilesDirMsg") + " = "
              + Integer.toString(cdt.totalFiles));
          Log.log(Log.out, Messages.getString("EncryptTask.numFilesPassFileFilterMsg") + " = "
              + Integer.toString(cdt.passFileFilter));
          Log.log(Log.out, Messages.getString("EncryptTask.numFilesPassDateModCritMsg") + " = "
              + Integer.toString(cdt.passDateCheck));
          Log.log(Log.out, MessagesGui.getString("EncryptFilesManually.numFileEncMsg")
              + Integer.toString(cdt.filesEncrypted));
        }
      };
      // The dialog is disposed right after the thread starts. The encryption keeps running, and
      // its only further output is the log.
      t1.start();
      exit();
    } catch (Exception e) {
      Log.debug(e);
    }
  }
  
  @Override
  public void itemStateChanged(ItemEvent e) {
    // A selection change fires events for both the old and the new item. The current selection is
    // read each time, so both events leave the field in the same state.
    String item = zipModeBox.getSelectedItem().toString();
    if (item.equals("One Zip archive for all files"))
      oneZipFilenameText.setEnabled(true);
    else {
      oneZipFilenameText.setEnabled(false);
      // Choosing individual archives clears the name. Switching back re-enables the field but
      // leaves it empty until the user types a name.
      oneZipFilenameText.setText("");
    }
  }
  
}
