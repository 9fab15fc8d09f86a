/*
 * Swing dialog that creates or edits an email-check task: two criteria (type, comparison, value)
 * joined by and/or, a target directory with a filename-append choice, a delete flag and the mail
 * server connection. The constructor builds the widgets and prefills the connection from static
 * fields on EmailCheckTask. When path is non-empty, loadData then overwrites those fields with the
 * saved task. Saving validates input, writes PARAMETERS[0] to [16] into Properties for
 * TaskPane.updateTaskTable, and copies the connection back to the EmailCheckTask statics for the
 * next dialog. Combo listeners keep the comparison lists and the port in step with the selections.
 */
package com.galbelor.gui.mods.email;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.email.EmailCheckTask;
import com.galbelor.engine.mods.var.VariablesTask;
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
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Acts as its own ActionListener for the buttons and the two type boxes, which it tells apart by
 * action command. It is also the ItemListener for the server-type and security boxes.
 */
public class EmailCheck extends JDialog implements ActionListener, ItemListener {
    private static final long serialVersionUID = 1L;

    JButton cancelButton, applyButton, helpButton, dirButton;
    JLabel titleLabel, helpLabel, type1Label, type2Label, value1Label, value2Label, comparison1Label, comparison2Label, severTypeLabel,
            serverLabel, portLabel, userLabel, passwordLabel, dirLabel, appendLabel, secureLabel;
    JTextField titleText, value1Text, value2Text, serverText, portText, userText, dirText;
    JPasswordField passwordText;
    JComboBox type1Box, type2Box, serverTypeBox, comparison1Box, comparison2Box, combineBox, appendBox, secureBox;
    JCheckBox deleteCheck;

    /**
     * Task file location. When empty, the task is new: loadData does nothing and save starts from
     * an empty Properties. Otherwise both read the existing file.
     */
    String path;

    /**
     * DATE comes first, so both type boxes start on DATE and the initial date comparison lists
     * match them without a rebuild.
     */
    Object[] typeItems = {
            Messages.getString("EmailCheckCode.DATE"),
            Messages.getString("EmailCheckCode.SENDER"),
            Messages.getString("EmailCheckCode.SUBJECT")
    };

    Object[] combineItems = {
            Messages.getString("All.and"),
            Messages.getString("All.or")
    };

    /**
     * The append box is editable, so save may also receive typed text, which it passes through
     * Messages.getKey like the listed entries.
     */
    Object[] appendItems = {
            Messages.getString("AppendFilenameCode.APPEND_NONE"),
            Messages.getString("AppendFilenameCode.APPEND_DATE"),
            Messages.getString("AppendFilenameCode.APPEND_DATE_TIME")
    };

    /**
     * Initial contents of both comparison boxes. criteria1 and criteria2 add back the same six
     * entries, in the same order, when DATE is chosen.
     */
    Object[] dateComparisonItems = {
            Messages.getString("EmailCheckCode.NEWER_DAY"),
            Messages.getString("EmailCheckCode.OLDER_DAY"),
            Messages.getString("EmailCheckCode.NEWER_HR"),
            Messages.getString("EmailCheckCode.OLDER_HR"),
            Messages.getString("EmailCheckCode.NEWER_MIN"),
            Messages.getString("EmailCheckCode.OLDER_MIN")
    };

    Object[] stringComparisonItems = {
            Messages.getString("VariablesTask.EQUALS"),
            Messages.getString("VariablesTask.CONTAINS"),
            Messages.getString("VariablesTask.STARTS_WITH"),
            Messages.getString("VariablesTask.ENDS_WITH"),
            VariablesTask.REGEX
    };

    /**
     * These and the security items are stored and compared as raw strings, not message keys. save
     * writes them unchanged, loadData selects them unchanged, and itemStateChanged matches them
     * literally to pick a port.
     */
    Object[] serverTypeItems = {"POP3", "IMAP"};
    Object[] secureTypeItems = {"NO", "SSL", "TLS"};

    /**
     * Kept so save can tell whether it was opened from a TaskSequence and add the new step there.
     */
    JFrame parentFrame;

    public EmailCheck(JFrame f, String path) {
        // Non-modal (false), so the owner frame stays usable while the dialog is open.
        super(f, Messages.getString("TaskTypes.EMAIL_CHECK"), false);
        parentFrame = f;

        setBounds(new Rectangle(0, 0, 350, 250));

        getContentPane().setLayout(new BorderLayout(10, 5));

        // lets build the buttons first for North panel
        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
        helpLabel = new JLabel();

        // Center panel Items
        type1Label = new JLabel(MessagesGui.getString("EmailCheck.type1Label"), JLabel.RIGHT);
        type2Label = new JLabel(MessagesGui.getString("EmailCheck.type2Label"), JLabel.RIGHT);
        comparison1Label = new JLabel(
                MessagesGui.getString("EmailCheck.comparison1Label"),
                JLabel.RIGHT);
        comparison2Label = new JLabel(
                MessagesGui.getString("EmailCheck.comparison2Label"),
                JLabel.RIGHT);
        value1Label = new JLabel(MessagesGui.getString("EmailCheck.value1Label"), JLabel.RIGHT);
        value2Label = new JLabel(MessagesGui.getString("EmailCheck.value2Label"), JLabel.RIGHT);

        severTypeLabel = new JLabel(
                MessagesGui.getString("EmailCheck.serverTypeLabel"), JLabel.RIGHT);
        serverLabel = new JLabel(MessagesGui.getString("All.hostLabel"), JLabel.RIGHT);
        portLabel = new JLabel(MessagesGui.getString("All.portLabel"), JLabel.RIGHT);
        userLabel = new JLabel(MessagesGui.getString("All.userLabel"), JLabel.RIGHT);
        passwordLabel = new JLabel(MessagesGui.getString("All.passwordLabel"), JLabel.RIGHT);
        appendLabel = new JLabel(MessagesGui.getString("All.appendFilenameLabel"), JLabel.RIGHT);
        secureLabel = new JLabel("Use SSL?", JLabel.RIGHT);

        titleText = new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

        value1Text = new JTextField(10);
        value1Text.addMouseListener(new CopyPasteClipboard(value1Text));
        value2Text = new JTextField(10);
        value2Text.addMouseListener(new CopyPasteClipboard(value2Text));

        comparison1Box = new JComboBox<Object>(dateComparisonItems);
        comparison2Box = new JComboBox<Object>(dateComparisonItems);

        combineBox = new JComboBox<Object>(combineItems);

        secureBox = new JComboBox<Object>(secureTypeItems);
        serverTypeBox = new JComboBox<Object>(serverTypeItems);
        type1Box = new JComboBox<Object>(typeItems);
        // Custom action commands route these boxes to criteria1 and criteria2 in actionPerformed.
        // JComboBox fires an action event on every setSelectedItem as well, so loadData also
        // triggers the rebuild.
        type1Box.setActionCommand("criteria1");
        type2Box = new JComboBox<Object>(typeItems);
        type2Box.setActionCommand("criteria2");

        dirLabel = new JLabel(MessagesGui.getString("EmailCheck.emailDirLabel"), JLabel.RIGHT);
        dirText = new JTextField(30);
        dirText.addMouseListener(new CopyPasteClipboard(dirText));
        dirButton = new JButton(Images.DIR24);
        dirButton.setActionCommand("dirBrowse");
        dirButton.setBorderPainted(false);

        appendBox = new JComboBox<Object>(appendItems);
        appendBox.setEditable(true);

        serverText = new JTextField(25);
        serverText.addMouseListener(new CopyPasteClipboard(serverText));
        portText = new JTextField(5);
        userText = new JTextField(15);
        userText.addMouseListener(new CopyPasteClipboard(userText));
        passwordText = new JPasswordField(15);

        deleteCheck = new JCheckBox(MessagesGui.getString("EmailCheck.deleteDownloadedMsg"));

        // lets fill the panels
        // North Panel
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(applyButton);
        p1.add(cancelButton);
        p1.add(helpButton);
        p1.add(new FeedBack(this.getClass().getName()).getButton());

        int strut = 5;
        // Widest of six labels. Each row then inserts a strut of strut - ownLabelWidth +
        // biggestLabelSize, so its field starts at the same x. Example: widest 120 and title label
        // 40 give 5 - 40 + 120 = 85, and 40 + 85 = 125 = 5 + 120, the same offset as the widest
        // row.
        int biggestLabelSize = Math.max(comparison1Label.getPreferredSize().width,
                titleLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, dirLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, severTypeLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, serverLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, userLabel.getPreferredSize().width);

        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2.add(titleLabel);
        p2.add(Box.createHorizontalStrut(
                strut - titleLabel.getPreferredSize().width + biggestLabelSize));
        p2.add(titleText);

        JPanel p3 = new JPanel(new GridLayout(2, 1, 10, 5));
        p3.add(p1);
        p3.add(p2);

        getContentPane().add(p3, BorderLayout.NORTH);

        // Center Panel
        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(comparison1Label);
        p4.add(Box.createHorizontalStrut(
                strut - comparison1Label.getPreferredSize().width + biggestLabelSize));
        p4.add(type1Box);
        p4.add(comparison1Box);
        p4.add(value1Text);

        JPanel p4b = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p4b.add(combineBox);

        JPanel p4c = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4c.add(comparison2Label);
        p4c.add(Box.createHorizontalStrut(
                strut - comparison2Label.getPreferredSize().width + biggestLabelSize));
        p4c.add(type2Box);
        p4c.add(comparison2Box);
        p4c.add(value2Text);

        JPanel p5a = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5a.add(dirLabel);
        p5a.add(Box.createHorizontalStrut(
                strut - dirLabel.getPreferredSize().width + biggestLabelSize));
        p5a.add(dirText);
        p5a.add(dirButton);

        JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5b.add(appendLabel);
        p5b.add(Box.createHorizontalStrut(
                strut - appendLabel.getPreferredSize().width + biggestLabelSize));
        p5b.add(appendBox);

        // Six rows to match the six components added below; GridLayout gives them equal height.
        JPanel p7 = new JPanel(new GridLayout(6, 1, 10, 5));
        p7.add(p4);
        p7.add(p4b);
        p7.add(p4c);
        p7.add(p5a);
        p7.add(p5b);
        p7.add(deleteCheck);

        getContentPane().add(p7, BorderLayout.CENTER);

        // South Panel
        JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p6.add(severTypeLabel);
        p6.add(Box.createHorizontalStrut(
                strut - severTypeLabel.getPreferredSize().width + biggestLabelSize));
        p6.add(serverTypeBox);
        p6.add(Box.createHorizontalStrut(25));
        p6.add(secureLabel);
        p6.add(Box.createHorizontalStrut(
                strut - severTypeLabel.getPreferredSize().width + biggestLabelSize));
        p6.add(secureBox);

        JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p8.add(serverLabel);
        p8.add(Box.createHorizontalStrut(strut - serverLabel.getPreferredSize().width + biggestLabelSize));
        p8.add(serverText);
        p8.add(Box.createHorizontalStrut(5));
        p8.add(portLabel);
        p8.add(Box.createHorizontalStrut(5));
        p8.add(portText);

        p9.add(userLabel);
        p9.add(Box.createHorizontalStrut(strut - userLabel.getPreferredSize().width + biggestLabelSize));
        p9.add(userText);
        p9.add(Box.createHorizontalStrut(5));
        p9.add(passwordLabel);
        p9.add(Box.createHorizontalStrut(5));
        p9.add(passwordText);

        JPanel p10 = new JPanel(new GridLayout(3, 1, 5, 5));
        p10.add(p6);
        p10.add(p8);
        p10.add(p9);

        p10.setBorder(BorderFactory.createEtchedBorder());
        getContentPane().add(p10, BorderLayout.SOUTH);

        // Setup Action Listeners
        helpButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        dirButton.addActionListener(this);
        type1Box.addActionListener(this);
        type2Box.addActionListener(this);
        // Item listeners here, because itemStateChanged reads the changed item from the event to
        // pick a port.
        serverTypeBox.addItemListener(this);
        secureBox.addItemListener(this);

        // set default parameters such as email server POP3 port
        portText.setText("110");

        // Order matters. The shared connection settings fill in first. path is set before loadData
        // because loadData reads it. A saved task's own values then replace the shared ones.
        readEmailCheckSettings();
        this.path = path;
        loadData();

        pack();
        GuiUtils.centerMe(this);
        setVisible(true);
        new HelpFile(this);
    }

    /**
     * Copies each saved parameter into its widget. Combo selections go through Messages.getString,
     * turning the stored key back into the display text the boxes hold.
     */
    public void loadData() {
        if (path.length() > 0) {

            titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
            // An existing task keeps its title; save still checks it with TaskTree.checkValidTitle
            // using the same path.
            titleText.setEnabled(false);

            // Type must be set before comparison. Selecting it fires criteria1, which rebuilds
            // comparison1Box with the list for that type, and only then can the saved comparison
            // be found in it.
            type1Box.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[1])));
            comparison1Box.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[2])));
            value1Text.setText(ReadData.getPar(path, Task.PARAMETERS[3]));

            type2Box.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[4])));
            comparison2Box.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[5])));
            value2Text.setText(ReadData.getPar(path, Task.PARAMETERS[6]));

            combineBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[7])));

            dirText.setText(ReadData.getPar(path, Task.PARAMETERS[8]));
            appendBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[9])));

            serverTypeBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[10]));
            serverText.setText(ReadData.getPar(path, Task.PARAMETERS[11]));
            portText.setText(ReadData.getPar(path, Task.PARAMETERS[12]));
            userText.setText(ReadData.getPar(path, Task.PARAMETERS[13]));
            passwordText.setText(ReadData.getPar(path, Task.PARAMETERS[14]));

            String delete = ReadData.getPar(path, Task.PARAMETERS[15]);
            // Boolean parsing is case-insensitive on "true"; an empty or any other value leaves
            // the box unchecked.
            deleteCheck.setSelected(new Boolean(delete).booleanValue());

            String secure = ReadData.getPar(path, Task.PARAMETERS[16]);
            // An empty security value falls back to index 0, which is NO.
            if (secure.length() > 0) {
                secureBox.setSelectedItem(secure);
            } else {
                secureBox.setSelectedIndex(0);
            }
            // Selecting the secure mode resets the port, so the saved port is applied again.
            portText.setText(ReadData.getPar(path, Task.PARAMETERS[12]));

        }
    }

    @Override
    public void finalize() throws Throwable {
        dispose();
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Buttons carry their label as action command, so Cancel, Save and Help are matched
        // against the same localized strings used to create them. Any exception is only logged,
        // and the dialog stays open.
        try {
            String cmd = ae.getActionCommand();

            if (cmd.equals(MessagesGui.getString("All.cancel"))) {
                cancel();
            } else if (cmd.equals(MessagesGui.getString("All.save"))) {
                save();
            } else if (cmd.equals("criteria1")) {
                criteria1();
            } else if (cmd.equals("criteria2")) {
                criteria2();
            } else if (cmd.equals("dirBrowse")) {
                browse();
            } else if (cmd.equals(MessagesGui.getString("All.help"))) {
                new HelpFile("TaskTypes.EMAIL_CHECK");
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    public void cancel() {
        dispose();
    }

    public void save() {
        try {
            Properties props = new Properties();
            // When editing, properties not set below are kept from the existing file, since only
            // the listed keys are overwritten.
            if (path.length() > 0) {
                props = UtilityMethods.loadProperties(path);
            }

            String titleSelected = titleText.getText();
            // Nothing is written when the title or the first value is empty. The message is shown
            // and the dialog stays open for correction.
            if (titleSelected.equals("")) {
                JOptionPane.showMessageDialog(
                        null,
                        MessagesGui.getString("All.pleaseEnterTitle"),
                        MessagesGui.getString("All.error"),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // check if the Task Title is not Unique
            if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
                return;
            }

            // Only the first criterion value is required; value2 may be left empty and is saved as
            // an empty string.
            String val1 = value1Text.getText();
            if (val1.equals("")) {
                JOptionPane.showMessageDialog(
                        null,
                        MessagesGui.getString("EmailCheck.value1Req"),
                        MessagesGui.getString("All.error"),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
            props.setProperty("Task.TASK_TYPE", new String("TaskTypes.EMAIL_CHECK"));
            props.setProperty("Task.TASK_TITLE", titleText.getText());
            props.setProperty(Task.PARAMETERS[0], titleText.getText());
            // Combo selections are stored as message keys via Messages.getKey, the reverse of the
            // Messages.getString lookups in loadData. Server type and security at [10] and [16]
            // are stored raw.
            props.setProperty(Task.PARAMETERS[1], Messages
                    .getKey(type1Box.getSelectedItem().toString()));
            props.setProperty(Task.PARAMETERS[2], Messages
                    .getKey(comparison1Box.getSelectedItem().toString()));
            props.setProperty(Task.PARAMETERS[3], value1Text.getText());
            props.setProperty(Task.PARAMETERS[4], Messages
                    .getKey(type2Box.getSelectedItem().toString()));
            props.setProperty(Task.PARAMETERS[5], Messages
                    .getKey(comparison2Box.getSelectedItem().toString()));
            props.setProperty(Task.PARAMETERS[6], value2Text.getText());
            props.setProperty(Task.PARAMETERS[7], Messages
                    .getKey(combineBox.getSelectedItem().toString()));
            props.setProperty(Task.PARAMETERS[8], dirText.getText());
            props.setProperty(Task.PARAMETERS[9], Messages
                    .getKey(appendBox.getSelectedItem().toString()));
            props.setProperty(Task.PARAMETERS[10], serverTypeBox.getSelectedItem().toString());
            props.setProperty(Task.PARAMETERS[11], serverText.getText());
            props.setProperty(Task.PARAMETERS[12], portText.getText());
            props.setProperty(Task.PARAMETERS[13], userText.getText());

            // The password is encrypted only when the setting returns exactly "true"; otherwise it
            // is stored as typed.
            String password = new String(passwordText.getPassword());
            if (SettingsWindow.encryptPasswords().equals("true")) {
                password = PasswordEncDec.encryptPassword(password);
            }
            props.setProperty(Task.PARAMETERS[14], password);

            props.setProperty(Task.PARAMETERS[15], new Boolean(deleteCheck.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[16], secureBox.getSelectedItem().toString());

            TaskPane.updateTaskTable(props, path);

            // When opened from a task sequence, the saved task is also appended to that sequence
            // as a step named by its title.
            if (parentFrame instanceof TaskSequence) {
                TaskSequence vs = (TaskSequence) parentFrame;
                vs.addNewStepToScript(titleText.getText());
            }

            // Runs only after the table update succeeds, so the shared connection defaults change
            // only on a completed save. Any exception before this point leaves the dialog open.
            writeEmailCheckSettings();
            dispose();
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Publishes the connection fields into static fields on EmailCheckTask, which
     * readEmailCheckSettings reads in later dialogs. The password is encrypted under the same
     * setting as in save.
     */
    public void writeEmailCheckSettings() {
        try {
            EmailCheckTask.popServer = serverText.getText();
            EmailCheckTask.popPort = portText.getText();
            EmailCheckTask.popUsername = userText.getText();
            EmailCheckTask.popType = serverTypeBox.getSelectedItem().toString();

            EmailCheckTask.popPassword = new String(passwordText.getPassword());
            if (SettingsWindow.encryptPasswords().equals("true")) {
                EmailCheckTask.popPassword = PasswordEncDec
                        .encryptPassword(EmailCheckTask.popPassword);
            }

        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Prefills the connection fields from the EmailCheckTask statics, the reverse of
     * writeEmailCheckSettings.
     */
    public void readEmailCheckSettings() {
        try {
            serverText.setText(EmailCheckTask.popServer);
            portText.setText(EmailCheckTask.popPort);
            userText.setText(EmailCheckTask.popUsername);
            serverTypeBox.setSelectedItem(EmailCheckTask.popType);

            // A leading "***" marks an encoded password. It is decoded, and the plain text is
            // written back to the static field, so later reads skip the decode.
            if (EmailCheckTask.popPassword.startsWith("***")) {
                EmailCheckTask.popPassword = PasswordEncDec
                        .decodePassword(EmailCheckTask.popPassword);
            }
            passwordText.setText(EmailCheckTask.popPassword);

        } catch (Exception e) {
            Log.debug(e);
        }
    }

    public void browse() {
        new FilePathSelector(dirText, 1, 2232697);
    }

    /**
     * Rebuilds comparison1Box for the type now in type1Box. DATE gets the six newer/older day,
     * hour and minute comparisons; any other type gets the string matches. Emptying the box first
     * drops the old selection, and the first new entry becomes selected.
     */
    public void criteria1() {
        comparison1Box.removeAllItems();
        if (type1Box.getSelectedItem().toString().equals(Messages.getString("EmailCheckCode.DATE"))) {
            comparison1Box.addItem(Messages.getString("EmailCheckCode.NEWER_DAY"));
            comparison1Box.addItem(Messages.getString("EmailCheckCode.OLDER_DAY"));
            comparison1Box.addItem(Messages.getString("EmailCheckCode.NEWER_HR"));
            comparison1Box.addItem(Messages.getString("EmailCheckCode.OLDER_HR"));
            comparison1Box.addItem(Messages.getString("EmailCheckCode.NEWER_MIN"));
            comparison1Box.addItem(Messages.getString("EmailCheckCode.OLDER_MIN"));
        } else {
            comparison1Box.addItem(Messages.getString("VariablesTask.EQUALS"));
            comparison1Box.addItem(Messages.getString("VariablesTask.CONTAINS"));
            comparison1Box.addItem(Messages.getString("VariablesTask.STARTS_WITH"));
            comparison1Box.addItem(Messages.getString("VariablesTask.ENDS_WITH"));
            comparison1Box.addItem(VariablesTask.REGEX);
        }
        comparison1Box.revalidate();
    }

    /**
     * Same rebuild as criteria1, for the second criterion row.
     */
    public void criteria2() {
        comparison2Box.removeAllItems();
        if (type2Box.getSelectedItem().toString().equals(Messages.getString("EmailCheckCode.DATE"))) {
            comparison2Box.addItem(Messages.getString("EmailCheckCode.NEWER_DAY"));
            comparison2Box.addItem(Messages.getString("EmailCheckCode.OLDER_DAY"));
            comparison2Box.addItem(Messages.getString("EmailCheckCode.NEWER_HR"));
            comparison2Box.addItem(Messages.getString("EmailCheckCode.OLDER_HR"));
            comparison2Box.addItem(Messages.getString("EmailCheckCode.NEWER_MIN"));
            comparison2Box.addItem(Messages.getString("EmailCheckCode.OLDER_MIN"));
        } else {
            comparison2Box.addItem(Messages.getString("VariablesTask.EQUALS"));
            comparison2Box.addItem(Messages.getString("VariablesTask.CONTAINS"));
            comparison2Box.addItem(Messages.getString("VariablesTask.STARTS_WITH"));
            comparison2Box.addItem(Messages.getString("VariablesTask.ENDS_WITH"));
            comparison2Box.addItem(VariablesTask.REGEX);
        }
        comparison2Box.revalidate();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        String item = e.getItem().toString();
        // Security changed, so the port depends on which server type is selected.
        if (item.equals("NO")) {
            if (serverTypeBox.getSelectedItem().toString().equals("POP3"))
                portText.setText("110");
            else
                portText.setText("143");
        } else if (item.equals("SSL") || item.equals("TLS")) {
            if (serverTypeBox.getSelectedItem().toString().equals("POP3"))
                portText.setText("995");
            else
                portText.setText("993");
        } else if (item.equals("POP3")) {
            if (secureBox.getSelectedItem().toString().equals("NO"))
                portText.setText("110");
            else
                portText.setText("995");
        } else if (item.equals("IMAP")) {
            if (secureBox.getSelectedItem().toString().equals("NO"))
                portText.setText("143");
            else
                portText.setText("993");
        } else {
            portText.setText("110");
        }

    }

}
