/*
 * Defines a non-modal dialog that creates or edits a database select task: SQL text, JDBC driver
 * class, URL, optional user and password, output directory, file name, append option and column
 * separator. The constructor builds the form and first fills the connection fields from a shared
 * profile properties file through readDBSettings. When path is non-empty, loadData then overwrites
 * them with the values in that task's own file, and authorizeOption enables the credential fields
 * to match the checkbox. Saving writes every field into the task's properties under fixed
 * Task.PARAMETERS indices and hands them to the task table. It then writes the connection fields
 * back to the profile file and disposes the dialog. Each static getter reloads the profile file,
 * and each setter reloads it and saves it at once.
 */
package com.galbelor.gui.mods.database;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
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
import com.galbelor.gui.utils.SettingsWindow;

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
import java.util.Properties;

import javax.swing.BorderFactory;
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
 * One instance per open dialog; all buttons and the authorize checkbox report to this object's
 * actionPerformed, which dispatches on the action command string.
 */
public class DBSelect extends JDialog 
implements ActionListener
   {

      /**
       * Keys inside the shared profile file at Paths.DATABASE_PROFILES_FILEPATH. Only the static
       * accessors at the bottom of this class read or write them.
       */
      private static final String SQL_KEY = "DBSelect.SQL";                                     //$NON-NLS-1$

      private static final String PASS_KEY = "DBSelect.PASS";                                   //$NON-NLS-1$

      private static final String USER_KEY = "DBSelect.USER";                                   //$NON-NLS-1$

      private static final String AUTHORIZE_KEY = "DBSelect.AUTHORIZE";                         //$NON-NLS-1$

      private static final String URL_KEY = "DBSelect.URL";                                     //$NON-NLS-1$

      private static final String DRIVER_CLASS_KEY = "DBSelect.DRIVER_CLASS";                   //$NON-NLS-1$

      /**
       * Header text passed to UtilityMethods.saveProperties on every profile write.
       */
      private static final String propFileHeader = "DATABASE_SETTINGS";                         //$NON-NLS-1$

      private static final long serialVersionUID = 1L;

      /**
       * Cancel, save and help carry no explicit action command, so their command is their
       * localized label text; dirButton shows only an icon and is given "browse" instead.
       */
      JButton cancelButton, applyButton, helpButton, dirButton;

      /**
       * These components belong to each DBSelect dialog, so its listeners and readDBSettings and
       * writeDBSettings act on this dialog's own fields.
       */
      public JLabel titleLabel, sqlLabel, classLabel, urlLabel, usernameLabel, passwordLabel, dirLabel, fileLabel,
                           appendLabel, columnSeparatorLabel;

      public JTextField titleText, urlText, sqlText, classText, usernameText, dirText, fileText,
                        columnSeparatorText;

      public JPasswordField passwordText;

      /**
       * Editable combo of append options; its items are display strings, not stored keys.
       */
      JComboBox appendBox;

      public JCheckBox authorizeCheckBox;

      /**
       * Path of the task's properties file. An empty string means a new task, so loadData fills
       * nothing and save starts from an empty Properties object.
       */
      String path;

      /**
       * Display texts for the append options, in combo order. save stores Messages.getKey of the
       * chosen text, and loadData selects Messages.getString of the stored key, so these entries
       * must be the same texts that Messages returns for those keys.
       */
      Object appendItems[] = 
               {
                  Messages.getString("AppendFilenameCode.APPEND_NONE"),
                  Messages.getString("AppendFilenameCode.APPEND_DATE"),
                  Messages.getString("AppendFilenameCode.APPEND_DATE_TIME")                                                                           //$NON-NLS-1$
               };

      /**
       * Kept so save can tell whether the dialog was opened from a TaskSequence window and add the
       * new step there.
       */
      JFrame parentFrame;

      /**
       * Builds the whole form, fills it, and shows it before returning; because the dialog is
       * non-modal, the caller continues as soon as it is visible.
       */
      public DBSelect(JFrame f, String path)
         {
            // The false argument makes the dialog non-modal.
            super(f, Messages.getString("TaskTypes.DATABASE_SELECT"), false);                                                                             //$NON-NLS-1$

            parentFrame = f;

            final Toolkit toolkit = Toolkit.getDefaultToolkit();   // Gets the Toolkit
            final Dimension scrnSize = toolkit.getScreenSize();    // Gets screen size
            // For a 1920 by 1080 screen this gives 1920*17/20 = 1632 wide and 1080*8/10 = 864
            // high, using integer division.
            final int frameWidth = (scrnSize.width * 17) / 20;     // width = 17/20 of the screen width
            final int frameHeight = (scrnSize.height * 8) / 10;    // height = 8/10 of the screen height
            setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

            getContentPane().setLayout(new BorderLayout(10, 5));

            // Button texts double as action commands, so actionPerformed must compare against
            // these same three MessagesGui keys.
            helpButton = new JButton(MessagesGui.getString("All.help"));                                   //$NON-NLS-1$
            cancelButton = new JButton(MessagesGui.getString("All.cancel"));                               //$NON-NLS-1$
            applyButton = new JButton(MessagesGui.getString("All.save"));                                  //$NON-NLS-1$

            dirButton = new JButton(Images.DIR24);
            // An icon-only button has no text to serve as its command, so "browse" is set
            // explicitly and matched literally in actionPerformed.
            dirButton.setActionCommand("browse");                                            //$NON-NLS-1$
            dirButton.setBorderPainted(false);

            titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);                                                                      //$NON-NLS-1$
            sqlLabel = new JLabel(MessagesGui.getString("DBMetadata.sqlLabel"), SwingConstants.RIGHT);                             //$NON-NLS-1$
            classLabel = new JLabel(MessagesGui.getString("DBMetadata.classLabel"), SwingConstants.RIGHT);                        //$NON-NLS-1$
            urlLabel = new JLabel(MessagesGui.getString("DBMetadata.dbUrlLabel"), SwingConstants.RIGHT);                           //$NON-NLS-1$
            usernameLabel = new JLabel(MessagesGui.getString("All.userLabel"), SwingConstants.RIGHT);                          //$NON-NLS-1$
            passwordLabel = new JLabel(MessagesGui.getString("All.passwordLabel"), SwingConstants.RIGHT);                      //$NON-NLS-1$
            dirLabel = new JLabel(MessagesGui.getString("DBSelect.dirLabel"), SwingConstants.RIGHT);                               //$NON-NLS-1$
            fileLabel = new JLabel(MessagesGui.getString("DBSelect.fileLabel"), SwingConstants.RIGHT);                             //$NON-NLS-1$
            appendLabel = new JLabel(MessagesGui.getString("All.appendFilenameLabel"), SwingConstants.RIGHT);                      //$NON-NLS-1$
            columnSeparatorLabel = new JLabel("Column separator", SwingConstants.RIGHT);                                                                        //$NON-NLS-1$

            titleText = new JTextField(20);
            titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));                                       //$NON-NLS-1$

            dirText = new JTextField(30);
            dirText.addMouseListener(new CopyPasteClipboard(dirText));

            fileText = new JTextField(15);
            fileText.addMouseListener(new CopyPasteClipboard(fileText));

            urlText = new JTextField(35);
            urlText.addMouseListener(new CopyPasteClipboard(urlText));

            sqlText = new JTextField(40);
            sqlText.addMouseListener(new CopyPasteClipboard(sqlText));

            classText = new JTextField(35);
            classText.addMouseListener(new CopyPasteClipboard(classText));

            usernameText = new JTextField(25);
            usernameText.addMouseListener(new CopyPasteClipboard(usernameText));

            passwordText = new JPasswordField(25);

            appendBox = new JComboBox(appendItems);
            // Editable so a value outside the three listed options can be typed in. save passes
            // whatever text is shown through Messages.getKey.
            appendBox.setEditable(true);
            appendBox.setToolTipText(MessagesGui.getString("All.appendFilenameToolTip"));                             //$NON-NLS-1$

            // The checkbox label is also its action command, which is how actionPerformed
            // recognizes a toggle and calls authorizeOption.
            authorizeCheckBox = new JCheckBox(MessagesGui.getString("EmailProfiles.authorizeLabel"), false);                   //$NON-NLS-1$

            columnSeparatorText = new JTextField(5);

            // =============================================================
            // Button panel
            // =============================================================

            final JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
            p1.add(applyButton);
            p1.add(cancelButton);
            p1.add(helpButton);
            p1.add(new FeedBack(this.getClass().getName()).getButton());

            getContentPane().add(p1, BorderLayout.NORTH);

            final int strut = 5;

            // Width of the widest of the title, SQL, class, URL, directory, file and separator
            // labels. Each row then adds a strut of strut - ownLabelWidth + biggestLabelSize so
            // that every text field starts at the same x. For example, with a widest label of 120
            // and a row label of 80, the strut is 5 - 80 + 120 = 45, and label plus strut is 125
            // on every row.
            int biggestLabelSize = Math.max(urlLabel.getPreferredSize().width, sqlLabel.getPreferredSize().width);
            biggestLabelSize = Math.max(biggestLabelSize, classLabel.getPreferredSize().width);
            biggestLabelSize = Math.max(sqlLabel.getPreferredSize().width, biggestLabelSize);
            biggestLabelSize = Math.max(dirLabel.getPreferredSize().width, biggestLabelSize);
            biggestLabelSize = Math.max(fileLabel.getPreferredSize().width, biggestLabelSize);
            biggestLabelSize = Math.max(columnSeparatorLabel.getPreferredSize().width, biggestLabelSize);
            biggestLabelSize = Math.max(biggestLabelSize, titleLabel.getPreferredSize().width);

            final JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p5.add(classLabel);
            p5.add(Box.createHorizontalStrut(strut - classLabel.getPreferredSize().width + biggestLabelSize));
            p5.add(classText);

            final JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p6.add(urlLabel);
            p6.add(Box.createHorizontalStrut(strut - urlLabel.getPreferredSize().width + biggestLabelSize));
            p6.add(urlText);

            final JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p8.add(authorizeCheckBox);

            final JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p9.add(usernameLabel);
            p9.add(Box.createHorizontalStrut(strut - usernameLabel.getPreferredSize().width + biggestLabelSize));
            p9.add(usernameText);

            final JPanel p10 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p10.add(passwordLabel);
            p10.add(Box.createHorizontalStrut(strut - passwordLabel.getPreferredSize().width + biggestLabelSize));
            p10.add(passwordText);

            // Five equal-height rows for the connection settings: driver class, URL, authorize
            // checkbox, user and password.
            final JPanel p11 = new JPanel(new GridLayout(5, 1, 5, 0));
            p11.add(p5);
            p11.add(p6);
            p11.add(p8);
            p11.add(p9);
            p11.add(p10);
            p11.setBorder(BorderFactory.createEtchedBorder());

            // Connection settings sit at the bottom; the task settings built next fill the center.
            getContentPane().add(p11, BorderLayout.SOUTH);

            final JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p2.add(titleLabel);
            p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
            p2.add(titleText);

            final JPanel p13 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p13.add(sqlLabel);
            p13.add(Box.createHorizontalStrut(strut - sqlLabel.getPreferredSize().width + biggestLabelSize));
            p13.add(sqlText);
            p13.add(GuiUtils.getVariableLabel());

            final JPanel p14 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p14.add(dirLabel);
            p14.add(Box.createHorizontalStrut(strut - dirLabel.getPreferredSize().width + biggestLabelSize));
            p14.add(dirText);
            p14.add(dirButton);

            final JPanel p15 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p15.add(fileLabel);
            p15.add(Box.createHorizontalStrut(strut - fileLabel.getPreferredSize().width + biggestLabelSize));
            p15.add(fileText);
            p15.add(GuiUtils.getVariableLabel());
            p15.add(appendLabel);
            p15.add(appendBox);
            p15.add(GuiUtils.getVariableLabel());

            final JPanel columnSeparatorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            columnSeparatorPanel.add(columnSeparatorLabel);
            columnSeparatorPanel.add(Box.createHorizontalStrut(strut - columnSeparatorLabel.getPreferredSize().width + biggestLabelSize));
            columnSeparatorPanel.add(columnSeparatorText);

            // Five equal-height rows for the task settings: title, SQL, directory, file with
            // append option, and column separator.
            final JPanel p17 = new JPanel(new GridLayout(5, 1, 5, 0));
            p17.add(p2);
            p17.add(p13);
            p17.add(p14);
            p17.add(p15);
            p17.add(columnSeparatorPanel);

            getContentPane().add(p17, BorderLayout.CENTER);

            // All four buttons and the checkbox share one listener, this dialog; the handler
            // dispatches on the command text.
            helpButton.addActionListener(this);
            applyButton.addActionListener(this);
            cancelButton.addActionListener(this);
            authorizeCheckBox.addActionListener(this);

            dirButton.addActionListener(this);

            // Order matters: profile values are loaded first as defaults for a new task, and
            // loadData below replaces them when an existing task file is given.
            readDBSettings();

            // path is assigned only after readDBSettings, which never reads it.
            // loadData and save both call path.length(), so a null path throws there.
            this.path = path;

            loadData();

            // Run after both loads, so the enabled state of user and password matches whichever
            // value finally set the checkbox.
            authorizeOption();

            // -----------------------------------------------------
            // Pack the window to size desired
            // -----------------------------------------------------

            pack();
            // pack runs first so centering uses the final packed size.
            GuiUtils.centerMe(this);
            // Because the dialog is non-modal, this returns immediately; the help file and the
            // close listener below are attached after the dialog is already showing.
            setVisible(true);
            
            // -----------------------------------------------------
            // Help
            // -----------------------------------------------------
            
            new HelpFile(this);

            // Closing with the window's close control disposes the dialog without saving anything.
            this.addWindowListener(new WindowAdapter()
                  {

                     /**
                      * The user is trying to close the window.
                      * 
                      * @param e
                      */
                     @Override
                     public void windowClosing(WindowEvent e)
                        {
                           selectedExit();
                        }

                  });
         }

      @Override
      public void finalize() throws Throwable {
         dispose();
      }
      
      /**
       * Handles actions for various menu items and buttons
       */
      @Override
      public void actionPerformed(ActionEvent ae)
         {
            // Any exception from a handler is only passed to Log.debug; the user sees no message
            // and the dialog stays open.
            try
               {
                  final String cmd = ae.getActionCommand();

                  // The command is the button's label text, so the comparison uses the same
                  // localized string the button was created with.
                  if (cmd.equals(MessagesGui.getString("All.cancel"))) {                                          //$NON-NLS-1$
                     cancel();
                  }

                  else if (cmd.equals(MessagesGui.getString("All.save"))) {                                       //$NON-NLS-1$
                     save();
                  }

                  else if (cmd.equals(MessagesGui.getString("All.help"))) {                                         //$NON-NLS-1$
                     new HelpFile("TaskTypes.DATABASE_SELECT");                                                                   //$NON-NLS-1$
                  }

                  else if (cmd.equals(MessagesGui.getString("EmailProfiles.authorizeLabel"))) {                                 //$NON-NLS-1$
                     authorizeOption();
                  }

                  else if (cmd.equals("browse")) {                                               //$NON-NLS-1$
                     browse();
                  }

               }
            catch (final Exception e)
               {
                  Log.debug(e);
               }
         }

      /**
       * Handles the cancel button
       */
      public void cancel()
         {
            // Discards all edits: neither the task file nor the profile file is written.
            dispose();
         }

      /**
       * Saves data in properties file
       */
      public void save()
         {
            try
               {
                  // For an existing task, the current file is loaded so that keys this dialog does
                  // not set are carried over. For a new task, the set starts empty.
                  Properties props = new Properties();

                  // ------------------------------------------
                  // Try loading the file
                  // ------------------------------------------

                  if (path.length() > 0) {
                     props = UtilityMethods.loadProperties(path);
                  }

                  // ---------------------------
                  // Get the title
                  // ---------------------------

                  final String titleSelected = titleText.getText();

                  // An empty title stops the save with an error box. The dialog stays open, so the
                  // user can correct the title and save again.
                  if (titleSelected.equals("")) {                                                                                   //$NON-NLS-1$
                     JOptionPane.showMessageDialog(null,
                           MessagesGui.getString("All.pleaseEnterTitle"),                                                   //$NON-NLS-1$
                           MessagesGui.getString("All.error"),                                                                      //$NON-NLS-1$
                           JOptionPane.ERROR_MESSAGE);
                     return;
                  }
                  else if (TaskTree.checkValidTitle(titleSelected, path, true) == false) {
                     // If returns false, already issued msg
                     return;
                  }

                  // The comment is looked up from TaskTree by path rather than edited here, so it
                  // passes through unchanged.
                  props.setProperty("Task.TASK_TITLE", titleSelected);                               //$NON-NLS-1$
                  props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));                                 //$NON-NLS-1$

                  props.setProperty("Task.TASK_TYPE", new String("TaskTypes.DATABASE_SELECT"));                                             //$NON-NLS-1$  //$NON-NLS-2$
                  props.setProperty("Task.TASK_TITLE", titleText.getText());                         //$NON-NLS-1$

                  // Fixed index layout shared with loadData: 0 title, 1 SQL, 2 directory, 3 file
                  // name, 4 append key, 5 driver class, 6 URL, 7 authorize flag, 8 user, 9
                  // password, 10 column separator. Changing an index here without changing
                  // loadData would load fields into the wrong boxes.
                  props.setProperty(Task.PARAMETERS[0], titleText.getText());

                  props.setProperty(Task.PARAMETERS[1], sqlText.getText());

                  props.setProperty(Task.PARAMETERS[2], dirText.getText());

                  props.setProperty(Task.PARAMETERS[3], fileText.getText());

                  // Translate to the internal key
                  final String temp = Messages.getKey(appendBox.getSelectedItem().toString());
                  // For example, choosing the display text of AppendFilenameCode.APPEND_DATE
                  // stores the key itself, so the file does not depend on the current language.
                  props.setProperty(Task.PARAMETERS[4], temp);

                  props.setProperty(Task.PARAMETERS[5], classText.getText());

                  props.setProperty(Task.PARAMETERS[6], urlText.getText());

                  // Stored as the literal "true" or "false", because loadData treats only an exact
                  // "true" as checked.
                  if (authorizeCheckBox.isSelected()) {
                     props.setProperty(Task.PARAMETERS[7], "true");                                          //$NON-NLS-1$
                  }
                  else {
                     props.setProperty(Task.PARAMETERS[7], "false");                                        //$NON-NLS-1$
                  }

                  props.setProperty(Task.PARAMETERS[8], usernameText.getText());

                  // getPassword returns a char array, turned into a String here. It is encrypted
                  // first only when the encryptPasswords setting is exactly "true".
                  String password = new String(passwordText.getPassword());

                  if (SettingsWindow.encryptPasswords().equals("true")) {                                        //$NON-NLS-1$
                     password = PasswordEncDec.encryptPassword(password);
                  }

                  props.setProperty(Task.PARAMETERS[9], password);

                  props.setProperty(Task.PARAMETERS[10], columnSeparatorText.getText());

                  // ------------------------------------------
                  // Update task table
                  // ------------------------------------------

                  TaskPane.updateTaskTable(props, path);

                  // ------------------------------------------
                  // If we have a task sequence window, update the UI
                  // ------------------------------------------

                  if (parentFrame instanceof TaskSequence)
                     {
                        // Only when the owner frame is a task sequence window is the saved title
                        // appended there as a new step.
                        final TaskSequence vs = (TaskSequence) parentFrame;
                        vs.addNewStepToScript(titleText.getText());
                     }

                  // -------------------------------------
                  // Update settings file
                  // -------------------------------------

                  writeDBSettings();

                  // -------------------------------------
                  // Close dialog
                  // -------------------------------------

                  selectedExit();
               }
            catch (final Exception e)
               {
                  Log.debug(e);
               }
         }

      /**
       * Loads the data from ini file
       */
      public void loadData()
         {
            // ----------------------------------
            // Load the data file
            // ----------------------------------

            if (path.length() > 0)
               {
                  titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));                                   //$NON-NLS-1$
                  titleText.setEnabled(false);

                  sqlText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));

                  dirText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));

                  fileText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));

                  // translate the stored key to its display text
                  final String temp = ReadData.getPar(path, Task.PARAMETERS[4]);
                  // The stored key, for example AppendFilenameCode.APPEND_NONE, is turned back
                  // into its display text before being selected.
                  appendBox.setSelectedItem(Messages.getString(temp));

                  classText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));

                  urlText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));

                  // Any stored value other than exactly "true", including a missing one, clears
                  // the checkbox.
                  if (ReadData.getPar(path, Task.PARAMETERS[7]).equals("true")) {                                //$NON-NLS-1$
                     authorizeCheckBox.setSelected(true);
                  }
                  else {
                     authorizeCheckBox.setSelected(false);
                  }

                  usernameText.setText(ReadData.getPar(path, Task.PARAMETERS[8]));

                  // The password field receives the value exactly as it is stored in the task
                  // file.
                  passwordText.setText(ReadData.getPar(path, Task.PARAMETERS[9]));

                  columnSeparatorText.setText(ReadData.getPar(path, Task.PARAMETERS[10]));
               }

         }

      /**
       * X is clicked on, so close the dialog
       */
      public void selectedExit()
         {
            // Same effect as cancel: dispose without saving. It is also called at the end of a
            // successful save.
            dispose();
         }

      /**
       * Reads DB settings from preferences file based on DBSelect profile.
       */
      public void readDBSettings()
         {
            try
               {
                  // Each getter reopens the profile file, so filling the form reads it six times.
                  // A missing key yields an empty string.
                  classText.setText(getDriverClass());
                  urlText.setText(getUrl());

                  // The checkbox is only ever set to true here; when the profile says false, it
                  // keeps the unchecked state it was created with.
                  if (isAuthorized()) {
                     authorizeCheckBox.setSelected(true);
                  }

                  usernameText.setText(getUser());
                  passwordText.setText(getPassword());
                  sqlText.setText(getSql());
               }
            catch (final Exception e)
               {
                  Log.debug(e);
               }
         }

      /**
       * Writes all DB settings to the preferences file based on DBSelect profile
       */
      public void writeDBSettings()
         {
            // Each setter loads and saves the profile file on its own, so one call performs six
            // separate read-modify-write cycles. If one setter throws, the catch skips the
            // remaining ones, and the keys already written stay written.
            try
               {
                  setDriverClass(classText.getText());
                  setUrl(urlText.getText());

                  if (authorizeCheckBox.isSelected()) {
                     setAuthorized(true);
                  }
                  else {
                     setAuthorized(false);
                  }

                  setUser(usernameText.getText());

                  // The password is encrypted by the same rule as in save, so the profile and the
                  // task file hold the same form of it.
                  if (SettingsWindow.encryptPasswords().equals("true"))                                           //$NON-NLS-1$
                     {
                        setPassword(PasswordEncDec.encryptPassword(new String(passwordText.getPassword())));
                     }
                  else {
                     setPassword(new String(passwordText.getPassword()));
                  }

                  setSql(sqlText.getText());
               }
            catch (final Exception e)
               {
                  Log.debug(e);
               }
         }

      /**
       * Determines action of authorize check box - enables and disables username and
       * password.
       */
      public void authorizeOption()
         {
            // When unchecked, user and password are disabled and made non-opaque. Their typed
            // values stay and are still saved by save and writeDBSettings.
            if (authorizeCheckBox.isSelected())
               {
                  usernameText.setEnabled(true);
                  usernameText.setOpaque(true);
                  passwordText.setEnabled(true);
                  passwordText.setOpaque(true);
               }
            else {
               usernameText.setEnabled(false);
               usernameText.setOpaque(false);
               passwordText.setEnabled(false);
               passwordText.setOpaque(false);
            }
         }

      public void browse()
         {
            // Opens a chooser limited to directories and writes the chosen path into dirText.
            new FilePathSelector(dirText, JFileChooser.DIRECTORIES_ONLY, 24697);
         }

      // ************************************************************************************************************
      // ***************************************get methods**********************************************************
      // ************************************************************************************************************

      public static boolean isAuthorized()
         {
            // A missing key defaults to "false". Boolean parsing treats "true" in any letter case
            // as true and every other value as false.
            final Properties props = UtilityMethods.loadProperties(Paths.DATABASE_PROFILES_FILEPATH);
            return new Boolean(props.getProperty(AUTHORIZE_KEY, "false")).booleanValue();                   //$NON-NLS-1$
         }

      // ************************************************************************************************************
      // ***************************************set methods**********************************************************
      // ************************************************************************************************************

      public static void setAuthorized(boolean authorized)
         {
            final Properties props = UtilityMethods.loadProperties(Paths.DATABASE_PROFILES_FILEPATH);
            // Written as "true" or "false", which isAuthorized reads back.
            props.put(AUTHORIZE_KEY, new Boolean(authorized).toString());
            UtilityMethods.saveProperties(props, Paths.DATABASE_PROFILES_FILEPATH, propFileHeader);
         }

      // ************************************************************************************************************
      // ***************************************get methods**********************************************************
      // ************************************************************************************************************

      public static String getDriverClass()
         {
            final Properties props = UtilityMethods.loadProperties(Paths.DATABASE_PROFILES_FILEPATH);
            // An empty string is returned when no driver class has been stored yet.
            return props.getProperty(DRIVER_CLASS_KEY, "");                                                       //$NON-NLS-1$
         }

      public static void setDriverClass(String driver_class)
         {
            final Properties props = UtilityMethods.loadProperties(Paths.DATABASE_PROFILES_FILEPATH);
            // Properties rejects a null value, so callers must pass a non-null string. The text
            // field values passed by writeDBSettings are used as given.
            props.put(DRIVER_CLASS_KEY, driver_class);
            UtilityMethods.saveProperties(props, Paths.DATABASE_PROFILES_FILEPATH, propFileHeader);
         }

      // ************************************************************************************************************
      // ***************************************get methods**********************************************************
      // ************************************************************************************************************

      public static String getPassword()
         {
            final Properties props = UtilityMethods.loadProperties(Paths.DATABASE_PROFILES_FILEPATH);
            // Returned exactly as stored, encrypted or not depending on how it was written.
            // readDBSettings puts this value straight into the password field.
            return props.getProperty(PASS_KEY, "");                                                               //$NON-NLS-1$
         }

      // ************************************************************************************************************
      // ***************************************set methods**********************************************************
      // ************************************************************************************************************

      public static void setPassword(String pass)
         {
            final Properties props = UtilityMethods.loadProperties(Paths.DATABASE_PROFILES_FILEPATH);
            // The caller decides on encryption; this method stores whatever string it receives.
            props.put(PASS_KEY, pass);
            UtilityMethods.saveProperties(props, Paths.DATABASE_PROFILES_FILEPATH, propFileHeader);
         }

      // ************************************************************************************************************
      // ***************************************get methods**********************************************************
      // ************************************************************************************************************

      public static String getSql()
         {
            final Properties props = UtilityMethods.loadProperties(Paths.DATABASE_PROFILES_FILEPATH);
            // An empty string is returned when no SQL has been stored yet.
            return props.getProperty(SQL_KEY, "");                                                                //$NON-NLS-1$
         }

      // ************************************************************************************************************
      // ***************************************set methods**********************************************************
      // ************************************************************************************************************

      public static void setSql(String sql)
         {
            final Properties props = UtilityMethods.loadProperties(Paths.DATABASE_PROFILES_FILEPATH);
            // Stored as the full SQL text and offered as the default SQL for the next new select
            // task.
            props.put(SQL_KEY, sql);
            UtilityMethods.saveProperties(props, Paths.DATABASE_PROFILES_FILEPATH, propFileHeader);
         }

      // ************************************************************************************************************
      // ***************************************get methods**********************************************************
      // ************************************************************************************************************

      public static String getUrl()
         {
            final Properties props = UtilityMethods.loadProperties(Paths.DATABASE_PROFILES_FILEPATH);
            // An empty string is returned when no URL has been stored yet.
            return props.getProperty(URL_KEY, "");                                                                  //$NON-NLS-1$
         }

      // ************************************************************************************************************
      // ***************************************set methods**********************************************************
      // ************************************************************************************************************

      public static void setUrl(String url)
         {
            final Properties props = UtilityMethods.loadProperties(Paths.DATABASE_PROFILES_FILEPATH);
            // Like every setter here, this reloads the file first so the other keys written by the
            // other setters are preserved.
            props.put(URL_KEY, url);
            UtilityMethods.saveProperties(props, Paths.DATABASE_PROFILES_FILEPATH, propFileHeader);
         }

      // ************************************************************************************************************
      // ***************************************get methods**********************************************************
      // ************************************************************************************************************

      public static String getUser()
         {
            final Properties props = UtilityMethods.loadProperties(Paths.DATABASE_PROFILES_FILEPATH);
            // An empty string is returned when no user has been stored yet.
            return props.getProperty(USER_KEY, "");                                                               //$NON-NLS-1$
         }

      // ************************************************************************************************************
      // ***************************************set methods**********************************************************
      // ************************************************************************************************************

      public static void setUser(String user)
         {
            final Properties props = UtilityMethods.loadProperties(Paths.DATABASE_PROFILES_FILEPATH);
            // Saved immediately, even though readDBSettings only reads it when a dialog is
            // constructed.
            props.put(USER_KEY, user);
            UtilityMethods.saveProperties(props, Paths.DATABASE_PROFILES_FILEPATH, propFileHeader);
         }

   }
