/*
 * A non-modal Swing dialog that lets the user choose an encryption profile, a source directory, a
 * filename filter, a filename suffix, an optional modification-date rule and a target directory,
 * then encrypts the matching files on a background thread. The constructor builds the form, fills
 * the profile list from the encryption profiles properties file and shows the dialog; choosing
 * another profile reloads its description. The encrypt button validates both directories, copies
 * every field into locals, hands them to an EncryptDirTree on a new thread that logs a summary of
 * its counters, and closes the dialog at once. The apply, cancel and help buttons are told apart
 * by their label text, and the browse buttons by explicit command strings. Exceptions in the
 * handlers are written to the debug log and go no further.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.encrypt.gpg.EncryptDirTree;
import com.galbelor.engine.mods.var.GetVariables;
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
import java.awt.Frame;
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
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class EncryptFilesManually extends JDialog implements ActionListener, ItemListener {

  private static final long serialVersionUID = 1L;

  JButton cancelButton;
  JButton applyButton;
  JButton helpButton;

  JButton directoryButton;
  JButton targetDirButton;

  JLabel profileLabel;
  JLabel descriptionLabel;
  JLabel description;

  JLabel dirLabel;
  JLabel fileFilterLabel;

  JLabel appendLabel;
  JLabel targetDirLabel;

  JComboBox profileBox;
  JComboBox comparisonBox;
  JComboBox periodTypeBox;
  JComboBox appendBox;
  JComboBox encryption;

  JCheckBox dateCheck;
  JCheckBox includeDirCheck;

  JTextField dirText;
  JTextField fileFilterText;
  JTextField timeValueText;
  JTextField targetDirText;

  /**
   * The first four entries are literal suffixes and the last three are localized codes; the box is
   * editable, so a typed value is also accepted, and the selected item's text is passed on as it
   * stands.
   */
  Object[] appendItems = {".pgp", ".gpg", ".asc", ".sig",
          Messages.getString("AppendFilenameCode.APPEND_NONE"), // //$NON-NLS-1$
          Messages.getString("AppendFilenameCode.APPEND_DATE"), // //$NON-NLS-1$
          Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") }; // //$NON-NLS-1$

  /**
   * The chosen entry reaches the engine as its display text, not as an index, so these strings and
   * the engine's lookups use the same message keys.
   */
  Object[] comparisonItems = { Messages.getString("VariablesTask.OLDER_THAN"), // //$NON-NLS-1$
          Messages.getString("VariablesTask.NEWER_THAN"), // //$NON-NLS-1$
          Messages.getString("VariablesTask.BETWEEN") }; // //$NON-NLS-1$

  Object[] periodTypeItems = { Messages.getString("Schedule.MINUTE"), // //$NON-NLS-1$
          Messages.getString("Schedule.HOUR"), // //$NON-NLS-1$
          Messages.getString("Schedule.DAY") }; // //$NON-NLS-1$

  /**
   * The dir argument fills the source directory field and filename fills the filter field; the
   * dialog is shown before the constructor returns.
   */
  public EncryptFilesManually(Frame f, String dir, String filename) {

    super(f, MessagesGui.getString("EncryptFilesManually.windowTitle"), false); // //$NON-NLS-1$

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnSize = toolkit.getScreenSize();
    // Starts at 85% of the screen width and 80% of its height, for example 1632 by 864 on a 1920
    // by 1080 screen; pack() further down then resizes the dialog to its preferred size.
    int frameWidth = scrnSize.width * 17 / 20;
    int frameHeight = scrnSize.height * 8 / 10;
    setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

    getContentPane().setLayout(new BorderLayout(10, 5));

    helpButton = new JButton(MessagesGui.getString("All.help")); // //$NON-NLS-1$
    cancelButton = new JButton(MessagesGui.getString("All.cancel")); // //$NON-NLS-1$
    applyButton = new JButton(MessagesGui.getString("EncryptFilesManually.encFileButton")); // //$NON-NLS-1$

    // This icon-only button has no text to use as an action command, so it is given "browse",
    // which actionPerformed matches.
    directoryButton = new JButton(Images.DIR24);
    directoryButton.setActionCommand("browse"); // //$NON-NLS-1$
    directoryButton.setBorderPainted(false);

    profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"), SwingConstants.RIGHT); // //$NON-NLS-1$
    dirLabel = new JLabel(MessagesGui.getString("All.dirLabel"), SwingConstants.RIGHT); // //$NON-NLS-1$
    fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT); // //$NON-NLS-1$

    profileBox = new JComboBox();

    descriptionLabel = new JLabel(MessagesGui.getString("Decrypt.profileDescription"), SwingConstants.RIGHT); // //$NON-NLS-1$
    description = new JLabel();

    dirText = new JTextField(dir, 25);
    dirText.addMouseListener(new CopyPasteClipboard(dirText));

    fileFilterText = new JTextField(filename, 15);
    fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
    timeValueText = new JTextField(5);
    // The default period count is 1; selectedEncrypt also puts 1 back if the field is left empty.
    timeValueText.setText("1"); // //$NON-NLS-1$

    comparisonBox = new JComboBox(comparisonItems);
    periodTypeBox = new JComboBox(periodTypeItems);

    dateCheck = new JCheckBox(MessagesGui.getString("Encrypt.encryptDateCheck"), false); // //$NON-NLS-1$

    includeDirCheck = new JCheckBox(MessagesGui.getString("All.includeDirs"), false); // //$NON-NLS-1$

    appendLabel = new JLabel(MessagesGui.getString("All.appendFilenameLabel"), SwingConstants.RIGHT); // //$NON-NLS-1$
    appendBox = new JComboBox(appendItems);
    appendBox.setEditable(true);
    appendBox.setToolTipText(MessagesGui.getString("All.appendFilenameToolTip")); // //$NON-NLS-1$

    targetDirLabel = new JLabel(MessagesGui.getString("Encrypt.encTargetDirLabel"), SwingConstants.RIGHT); // //$NON-NLS-1$

    targetDirText = new JTextField(25);
    targetDirText.addMouseListener(new CopyPasteClipboard(targetDirText));
    // Gets "targetBrowse" as its command for the same reason as the source browse button.
    targetDirButton = new JButton(Images.DIR24);
    targetDirButton.setActionCommand("targetBrowse");
    targetDirButton.setBorderPainted(false);

    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.add(applyButton);
    p1.add(cancelButton);
    p1.add(helpButton);
    p1.add(new com.galbelor.gui.utils.FeedBack(getClass().getName()).getButton());
    getContentPane().add(p1, BorderLayout.NORTH);

    int strut = 5;
    // Finds the widest of five labels so each row's strut can pad its label to a common width;
    // profileLabel is not part of this maximum.
    int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width, descriptionLabel.getPreferredSize().width);

    biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, appendLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, targetDirLabel.getPreferredSize().width);

    JPanel p4a = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4a.add(profileLabel);
    // Label width plus strut always comes to biggestLabelSize + 5; for a 60-pixel label when the
    // widest is 110, the strut is 5 - 60 + 110 = 55, so the field starts 115 pixels in on every
    // row.
    p4a.add(Box.createHorizontalStrut(strut - profileLabel.getPreferredSize().width + biggestLabelSize));
    p4a.add(profileBox);

    JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    descriptionPanel.add(descriptionLabel);
    descriptionPanel.add(Box
        .createHorizontalStrut(strut - descriptionLabel.getPreferredSize().width + biggestLabelSize));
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
    p6.add(com.galbelor.gui.utils.HelpFile.addComponentHelp("filenameFilter")); // //$NON-NLS-1$
    p6.add(Box.createHorizontalStrut(10));
    p6.add(GuiUtils.getVariableLabel());

    JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p7.add(appendLabel);
    p7.add(Box.createHorizontalStrut(strut - appendLabel.getPreferredSize().width + biggestLabelSize));
    p7.add(appendBox);
    p7.add(com.galbelor.gui.utils.HelpFile.addComponentHelp(MessagesGui.getString("Automize.appendFilename"))); // //$NON-NLS-1$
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

    // Eight rows, one for each panel added below, in the order they appear on screen.
    JPanel p11 = new JPanel(new GridLayout(8, 1, 5, 0));
    p11.add(p4a);
    p11.add(descriptionPanel);
    p11.add(p4);
    p11.add(p6);
    p11.add(p7);
    p11.add(p8);
    p11.add(p9);
    p11.add(p5a);

    getContentPane().add(p11, BorderLayout.CENTER);

    // add action listeners

    helpButton.addActionListener(this);
    // The apply, cancel and help buttons have no action command set, so their events carry their
    // label text.
    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);

    directoryButton.addActionListener(this);
    targetDirButton.addActionListener(this);

    // load profile list

    loadProfileNames();

    // Loads the first profile's description directly, because the item listener is only added on
    // the next statement and so filling and selecting in loadProfileNames fires no
    // itemStateChanged.
    if (profileBox.getItemCount() > 0) {
      String profile = profileBox.getItemAt(0).toString();
      loadProfileData(profile);
    }

    profileBox.addItemListener(this);

    // set dimensions of window

    pack();
    GuiUtils.centerMe(this);
    setVisible(true);
    new HelpFile(this);

    // Registered after setVisible; since the dialog is non-modal, the constructor returns at once
    // and closing the window disposes it through selectedExit.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        selectedExit();
      }
    });
  }

  public void finalize() throws Throwable {
    dispose();
  } // clean up after yourself

  /**
   * Compares the command with the same localized strings used to label the buttons, so a button
   * label and its branch here must come from one key.
   */
  public void actionPerformed(ActionEvent ae) {
    try {
      String cmd = ae.getActionCommand();

      if (cmd.equals(MessagesGui.getString("All.cancel"))) { // //$NON-NLS-1$
        cancel();

      } else if (cmd.equals(MessagesGui.getString("EncryptFilesManually.encFileButton"))) { // //$NON-NLS-1$
        selectedEncrypt();

      } else if (cmd.equals(MessagesGui.getString("All.help"))) { // //$NON-NLS-1$
        // Opens help for the "TaskTypes.ENCRYPT" topic.
        new HelpFile("TaskTypes.ENCRYPT");

      } else if (cmd.equals("browse")) { // //$NON-NLS-1$
        browse();

      } else if (cmd.equals("targetBrowse")) { //$NON-NLS-1$
        selectedTargetBrowse();
      }
    } catch (Exception e) {
      Log.debug(e);
    }
  }

  public void cancel() {
    dispose();
  }

  /**
   * JComboBox sends one event for the item deselected and one for the item selected; both read the
   * current selection, so each change loads the new profile's description.
   */
  public void itemStateChanged(ItemEvent e) {

    try {
      if (profileBox.getItemCount() > 0) {
        String profile = profileBox.getSelectedItem().toString();
        if (profile != null)
          loadProfileData(profile);
      }
    } catch (Exception ex) {
      Log.debug(ex);
    }
  }

  /**
   * Rereads the properties file on every call and shows the value of "<profile>_description"; with
   * no such key getProperty returns null and the label is cleared. Selecting an item that is
   * already selected fires no further event.
   */
  private void loadProfileData(String profile) {

    try {

      Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);

      profileBox.setSelectedItem(profile);

      description.setText(props.getProperty(profile + "_description")); // //$NON-NLS-1$

    } catch (Exception e) {
      Log.debug(e);
    }
  }

  public void selectedExit() {
    dispose();
  }

  /**
   * Each key beginning "profile_" holds a profile name, and a profile is listed only if its
   * "<name>_encryptionMethod" is one of four exact values. Properties enumerates in hash order, so
   * the list need not follow the file's order.
   */
  public void loadProfileNames() {
    try {

      Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);

      Enumeration enumer = props.propertyNames();
      while (enumer.hasMoreElements()) {
        String key = (String) enumer.nextElement();
        if (key.startsWith("profile_")) { // //$NON-NLS-1$
          String profile = props.getProperty(key);

          String methodKey = profile + "_encryptionMethod"; // //$NON-NLS-1$
          String method = props.getProperty(methodKey);

          if (method.equals("Encrypt") || method.equals("Sign")
              || method.equals("Encrypt and Sign")
              || method.equals("Password based encryption")) {
            profileBox.addItem(profile);
          }
        }
      }

      if (profileBox.getItemCount() > 0) {
        profileBox.setSelectedIndex(0);
      }

      // With no matching profile the user is only told; the constructor still goes on to show the
      // dialog with an empty profile box.
      if (profileBox.getItemCount() == 0) {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("Ftp.plsCrtProfileMsg"), MessagesGui.getString("All.error"), // //$NON-NLS-1$ //$NON-NLS-2$
            JOptionPane.INFORMATION_MESSAGE);
      }

    } catch (Exception e) {
      Log.debug(e);
    }
  }

  /**
   * Accepts directories only; if the chooser is cancelled, the source field is left as it was.
   */
  void browse() {

    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnVal = chooser.showOpenDialog(this);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      String dir = chooser.getSelectedFile().getPath();
      dirText.setText(dir);
    }
  }

  /**
   * Same as browse but fills the target directory field.
   */
  public void selectedTargetBrowse() {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnVal = chooser.showOpenDialog(this);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      String dir = chooser.getSelectedFile().getPath();
      targetDirText.setText(dir);
    }
  }

  /**
   * Validates the input, then snapshots every widget value into locals so the worker thread never
   * reads the dialog after it has been disposed.
   */
  public void selectedEncrypt() {

    try {

      // Tests the raw text before variables are expanded; any path without a parent, such as a
      // filesystem root or a single relative name like "docs", brings up the confirmation. Only an
      // explicit No stops here, so closing that dialog carries on.
      File f = new File(dirText.getText());
      if (f.getParentFile() == null) {
        String warning = MessagesGui.getString("DecryptFilesManually.rootWarnMsg"); // //$NON-NLS-1$
        int del = JOptionPane.showConfirmDialog(null, warning, MessagesGui.getString("All.warning"), // //$NON-NLS-1$
            JOptionPane.YES_NO_OPTION);

        if (del == JOptionPane.NO_OPTION) {
          return;
        }
      }

      String dirtext = GetVariables.parseVariables(dirText.getText());
      String filefiltertext = GetVariables.parseVariables(fileFilterText.getText());
      boolean datecheck = dateCheck.isSelected();
      String comparisonbox = comparisonBox.getSelectedItem().toString();
      // An empty period count is replaced by 1 in the field itself, so the value read next is
      // never empty.
      if (timeValueText.getText().equals("")) {
        timeValueText.setText("1");
      }
      String timevaluetext = timeValueText.getText();
      String periodtypebox = periodTypeBox.getSelectedItem().toString();

      boolean includedircheck = includeDirCheck.isSelected();

      String appendbox = appendBox.getSelectedItem().toString();

      // Unlike the source directory and the filter, the target text goes through no variable
      // expansion.
      String targetdirtext = targetDirText.getText();

      String profilebox = profileBox.getSelectedItem().toString();

      f = new File(targetdirtext);
      // An empty target passes this check; a non-empty one must name an existing directory.
      if ((targetdirtext.length() > 0) && (!f.isDirectory())) {
        JOptionPane.showMessageDialog(null, Messages.getString("EncryptTask.invTarDirMsg"), MessagesGui.getString("All.error"), // //$NON-NLS-1$ //$NON-NLS-2$
            JOptionPane.INFORMATION_MESSAGE);
        return;
      }

      f = new File(dirtext);
      if (!f.isDirectory()) {
        JOptionPane.showMessageDialog(null, Messages.getString("EncryptTask.invSouDirMsg"), MessagesGui.getString("All.error"), // //$NON-NLS-1$ //$NON-NLS-2$
            JOptionPane.INFORMATION_MESSAGE);
        return;
      }

      // This listing is used only for the optional debug log of the source directory.
      File[] fileList = f.listFiles();

      if (Log.isDirListingDebug()) {
        Log.log(Log.out, UtilityMethods.outputLocalDirList(fileList, dirtext)); // Logging
      }

      Log.log(Log.out, MessagesGui.getString("DecryptFilesManually.encProMsg") + profilebox); // //$NON-NLS-1$

      // The message is modal, so the encryption thread starts only after the user dismisses it.
      JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptFilesManually.encChckLogMsg"), // //$NON-NLS-1$
          MessagesGui.getString("All.info"), // //$NON-NLS-1$
          JOptionPane.INFORMATION_MESSAGE);

      // The anonymous thread captures the locals above, which are never reassigned, and uses only
      // those, not the widgets.
      Thread t1 = new Thread() {
        public void run() {
          // The subdirectory suffix is fixed to the "none" code, and the boolean, string and null
          // arguments after the period type are fixed constants here.
          String subdirectorybox = Messages.getString("AppendFilenameCode.APPEND_NONE");
          EncryptDirTree cdt = new EncryptDirTree(profilebox, dirtext, targetdirtext, filefiltertext, appendbox,
              subdirectorybox, includedircheck, datecheck, comparisonbox, timevaluetext, periodtypebox, false, false, "", false, "",
              null); //$NON-NLS-1$
          // An empty folder filter is set explicitly before the walk starts.
          cdt.setFolderFilter("");
          // The summary that follows reads cdt's counters once startFileWalker returns: files
          // seen, files passing the filter, files passing the date rule, and files encrypted.
          cdt.startFileWalker(); // process files
          Log.log(Log.out, MessagesGui.getString("EncryptFilesManually.sesSummMsg")); // //$NON-NLS-1$
          Log.log(Log.out, Messages.getString("EncryptTask.numFilesDirMsg") + " = " // //$NON-NLS-1$ //$NON-NLS-2$
              + Integer.toString(cdt.totalFiles));
          Log.log(Log.out, Messages.getString("EncryptTask.numFilesPassFileFilterMsg") + " = " // //$NON-NLS-1$ //$NON-NLS-2$
              + Integer.toString(cdt.passFileFilter));
          Log.log(Log.out, Messages.getString("EncryptTask.numFilesPassDateModCritMsg") + " = " // //$NON-NLS-1$ //$NON-NLS-2$
              + Integer.toString(cdt.passDateCheck));
          Log.log(Log.out, MessagesGui.getString("EncryptFilesManually.numFileEncMsg") // //$NON-NLS-1$
              + Integer.toString(cdt.filesEncrypted));
        }
      };
      t1.start();
      // The dialog closes as soon as the worker starts; progress and results appear only in the
      // log.
      selectedExit();
    } catch (Exception e) {
      // Failures during validation or setup are only logged, and the dialog stays open.
      Log.debug(e);
    }
  }
}
