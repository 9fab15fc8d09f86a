/*
 * Builds a non-modal Swing form for creating or editing an SFTP directory monitor task, and saves
 * its settings as task properties. The constructor lays out the widgets, sets `path`, and fills
 * the profile list before `loadData` pre-fills the fields from the properties stored at `path`.
 * When `path` is empty, nothing is loaded and `save` starts from a fresh `Properties`. Button
 * clicks reach `actionPerformed`, which compares the action command against the localized button
 * labels and calls `cancel` or `save`. `save` validates the input, writes every parameter under
 * the `Task.PARAMETERS` keys and hands the result to `TaskPane.updateTaskTable`.
 */
package com.galbelor.gui.mods.sftp.maverick;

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
import com.galbelor.gui.utils.FloatDocument;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * SFtpMonitor
 *
 * Dialog for editing an SFTP directory monitor task
 *
 */
public class SFtpMonitor extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * The constructor registers this dialog as the listener of all three buttons, and
     * `actionPerformed` tells them apart by their label text.
     */
    JButton
            cancelButton, applyButton, helpButton;
    JLabel
            titleLabel,
            dirLabel,
            fileFilterLabel,
            taskLabel,
            profileLabel,
            sortLabel;
    /**
     * `fileLengthText`, `fileDateText` and `fileTotalsText` get custom documents in the
     * constructor, and `save` turns their empty values into "0".
     */
    JTextField
            titleText,
            dirText,
            fileFilterText,
            fileLengthText,
            fileDateText,
            fileTotalsText;
    JCheckBox
            dirChangeCheck,
            fileExistsCheck,
            fileLengthCheck,
            fileDateCheck,
            fileTotalsCheck;
    JComboBox profileBox,
            taskCombo,
            fileLengthCombo,
            fileDateCombo1,
            fileDateCombo2,
            fileTotalsCombo,
            sortTypeCombo,
            sortOrderCombo;
    /**
     * `fileLengthCombo` and `fileTotalsCombo` share these items, so both store the same pair of
     * message keys through `Messages.getKey`.
     */
    Object[] fileLengthItems = {
            Messages.getString("VariablesTask.GREATER_THAN"),
            Messages.getString("VariablesTask.LESS_THAN")
    };
    Object[] fileDateItems1 = {
            Messages.getString("VariablesTask.NEWER_THAN"),
            Messages.getString("VariablesTask.OLDER_THAN")
    };
    /**
     * Units for the date check, saved as a message key next to the number typed in `fileDateText`.
     */
    Object[] fileDateItems2 = {
            Messages.getString("Schedule.MINUTE"),
            Messages.getString("Schedule.HOUR"),
            Messages.getString("Schedule.DAY")
    };
    /**
     * An empty string means a new task. `loadData` and `save` call `length()` on it, so it must
     * not be null.
     */
    String path;
    Object[] sortTypeItems = {
            Messages.getString("FileListSorter.SORT_BY_NAME"),
            Messages.getString("FileListSorter.SORT_BY_DATE"),
            Messages.getString("FileListSorter.SORT_BY_SIZE")
    };
    Object[] sortOrderItems = {
            Messages.getString("VariablesTask.ASCENDING_ORDER"),
            Messages.getString("VariablesTask.DESCENDING_ORDER")
    };
    /**
     * `save` checks whether this is a `TaskSequence` so it can append the saved task as a new
     * step.
     */
    JFrame parentFrame;

    /**
     * Class constructor.
     */
    public SFtpMonitor(JFrame f, String path) {
        // The final argument `false` makes the dialog non-modal, so the constructor returns while
        // the dialog is still open.
        super(f, Messages.getString("TaskTypes.SFTP_MONITOR"), false);
        try {
            this.parentFrame = f;
            // These bounds are replaced by `pack()` once all panels are filled.
            this.setBounds(new Rectangle(0, 0, 550, 450));
            getContentPane().setLayout(new BorderLayout(10, 10));
            // Command Buttons
            helpButton = new JButton(MessagesGui.getString("All.help"));
            cancelButton = new JButton(MessagesGui.getString("All.cancel"));
            applyButton = new JButton(MessagesGui.getString("All.save"));

            // JLabels
            titleLabel = new JLabel(
                    Messages.getString("Task.TASK_TITLE"),
                    JLabel.RIGHT);
            dirLabel = new JLabel(MessagesGui.getString("All.dirLabel"), JLabel.RIGHT);
            taskLabel = new JLabel(
                    MessagesGui.getString("Variables.taskLabel"),
                    JLabel.RIGHT);
            profileLabel = new JLabel(
                    MessagesGui.getString("All.profileLabel"),
                    JLabel.RIGHT);
            sortLabel = new JLabel(MessagesGui.getString("FileMonitor.sortLabel"));

            // JTextFields
            titleText = new JTextField(20);
            dirText = new JTextField(30);
            dirText.addMouseListener(new CopyPasteClipboard(dirText));
            fileFilterLabel =
                    new JLabel(MessagesGui.getString("All.fileFilterLabel"),
                            JLabel.RIGHT);
            fileFilterText = new JTextField(15);
            fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));

            // check boxes
            dirChangeCheck = new JCheckBox(MessagesGui.getString("FtpMonitor.dirChange"), false);
            fileExistsCheck = new JCheckBox(MessagesGui.getString("FtpMonitor.fileExists"), false);
            fileLengthCheck = new JCheckBox(MessagesGui.getString("FtpMonitor.fileLengths"), false);
            fileDateCheck = new JCheckBox(MessagesGui.getString("FtpMonitor.fileDates"), false);
            fileTotalsCheck = new JCheckBox(MessagesGui.getString("FtpMonitor.fileTotals"), false);

            // JComboBoxes
            profileBox = new JComboBox<>();
            // Being editable lets the user type a profile name that is not in the list. `save`
            // stores whatever text is selected, or "" if nothing is.
            profileBox.setEditable(true);
            taskCombo = GuiUtils.createTaskListComboBox();
            fileDateCombo1 = new JComboBox<>(fileDateItems1);
            fileDateCombo2 = new JComboBox<>(fileDateItems2);
            fileLengthCombo = new JComboBox<>(fileLengthItems);
            // Reuses `fileLengthItems`, so the totals comparison offers the same two choices as
            // the length comparison.
            fileTotalsCombo = new JComboBox<>(fileLengthItems);

            // numeric text fields and sort combos
            fileLengthText = new JTextField(7);
            // The length field takes a `FloatDocument`, while the date and totals counts use
            // `IntegerDocument`.
            fileLengthText.setDocument(new FloatDocument());
            fileDateText = new JTextField(3);
            fileDateText.setDocument(new IntegerDocument());
            fileTotalsText = new JTextField(3);
            fileTotalsText.setDocument(new IntegerDocument());
            sortOrderCombo = new JComboBox<>(sortOrderItems);
            sortTypeCombo = new JComboBox<>(sortTypeItems);

            // Panel
            JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));

            // Add to panel
            p1.add(applyButton);
            p1.add(cancelButton);
            p1.add(helpButton);
            // The feedback button is created with this class's name.
            p1.add(new FeedBack(this.getClass().getName()).getButton());

            // Strut for labels
            int strut = 5;

            // widest label, used to align the fields
            int biggestLabelSize;
            // `biggestLabelSize` is the widest preferred label width. Each row then adds a strut
            // of 5 minus its own label width plus that maximum, so every label and strut together
            // span the same width. For example, with a widest label of 120 and a title label of
            // 80, the strut is 45 and the total is 125.
            biggestLabelSize = Math.max(dirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
            biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
            biggestLabelSize = Math.max(biggestLabelSize, taskLabel.getPreferredSize().width);
            biggestLabelSize = Math.max(biggestLabelSize, profileLabel.getPreferredSize().width);
            biggestLabelSize = Math.max(biggestLabelSize, sortLabel.getPreferredSize().width);
            JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p2.add(titleLabel);
            p2.add(Box.createHorizontalStrut(strut -
                    titleLabel.getPreferredSize().width +
                    biggestLabelSize));
            p2.add(titleText);

            // A two-row grid places the command buttons above the title row at the top of the
            // dialog.
            JPanel p3 = new JPanel(new GridLayout(2, 1, 0, 0));
            p3.add(p1);
            p3.add(p2);
            getContentPane().add(p3, BorderLayout.NORTH);

            // Add parameter panels
            JPanel p3b = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p3b.add(profileLabel);
            p3b.add(Box.createHorizontalStrut(strut -
                    profileLabel.getPreferredSize().width +
                    biggestLabelSize));
            p3b.add(profileBox);
            p3b.add(GuiUtils.getVariableLabel());

            JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p4.add(dirLabel);
            p4.add(Box.createHorizontalStrut(strut -
                    dirLabel.getPreferredSize().width +
                    biggestLabelSize));
            p4.add(dirText);
            p4.add(GuiUtils.getVariableLabel());

            JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p5.add(fileFilterLabel);
            p5.add(Box.createHorizontalStrut(strut -
                    fileFilterLabel.getPreferredSize().width +
                    biggestLabelSize));
            p5.add(fileFilterText);
            p5.add(GuiUtils.getVariableLabel());

            JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p5b.add(taskLabel);
            p5b.add(Box.createHorizontalStrut(strut -
                    taskLabel.getPreferredSize().width +
                    biggestLabelSize));
            p5b.add(taskCombo);

            JPanel p6a = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p6a.add(dirChangeCheck);
            JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p6.add(fileExistsCheck);
            JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p7.add(fileLengthCheck);
            p7.add(fileLengthCombo);
            p7.add(fileLengthText);
            JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p8.add(fileDateCheck);
            p8.add(fileDateCombo1);
            p8.add(fileDateText);
            p8.add(fileDateCombo2);
            JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p9.add(fileTotalsCheck);
            p9.add(fileTotalsCombo);
            p9.add(fileTotalsText);

            JPanel p11 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p11.add(sortLabel);
            p11.add(Box.createHorizontalStrut(strut -
                    sortLabel.getPreferredSize().width +
                    biggestLabelSize));
            p11.add(sortOrderCombo);
            p11.add(sortTypeCombo);

            // Ten grid rows, one for each panel added below. `GridLayout` gives every row the same
            // height.
            JPanel p10 = new JPanel(new GridLayout(10, 1, 0, 0));
            p10.add(p3b);
            p10.add(p4);
            p10.add(p5);
            p10.add(p11);
            p10.add(p5b);
            p10.add(p6a);
            p10.add(p6);
            p10.add(p7);
            p10.add(p8);
            p10.add(p9);
            getContentPane().add(p10, BorderLayout.CENTER);

            // add button listeners
            helpButton.addActionListener(this);
            applyButton.addActionListener(this);
            cancelButton.addActionListener(this);
            
            // for loading data
            this.path = path;
            
            // load profile names
            loadProfileNames();  
            loadData();

            // Packing after the data is loaded sizes the dialog to its filled-in content.
            pack();

            // center this dialog
            GuiUtils.centerMe(this);
            // Because the dialog is non-modal, showing it here does not block the constructor.
            this.setVisible(true);

            // help file scroll to current
            new HelpFile(this);

        } catch (Exception e) {
            // Any failure while building the dialog is only logged, which can leave a partly built
            // dialog.
            Log.debug(e);
        }
    }

    /**
     * Fills the form from the task file at `path` using `ReadData.getPar` for each parameter key.
     * A check box is selected only when its value is exactly "true", and all boxes start
     * unselected. Combo values are stored as message keys and turned back into display text with
     * `Messages.getString`. For a non-editable `JComboBox`, `setSelectedItem` leaves the selection
     * unchanged when the text matches no item. An exception stops the remaining fields from
     * loading and is only logged.
     */
    public void loadData(){
    	try{
            // load previous data if not empty
            if (path.length() > 0) {
                titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
                // When editing, the title cannot be changed.
                titleText.setEnabled(false);
                
                dirText.setText(ReadData.getPar(path, Task.PARAMETERS [1]));
                fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS [2]));
                String temp;
                temp = ReadData.getPar(path, Task.PARAMETERS [3]);
                if (temp.equals("true")) {
                    fileExistsCheck.setSelected(true);
                }
                temp = ReadData.getPar(path, Task.PARAMETERS [4]);
                if (temp.equals("true")) {
                    fileLengthCheck.setSelected(true);
                }
                fileLengthCombo.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS [5])));
                fileLengthText.setText(ReadData.getPar(path, Task.PARAMETERS [6]));
                temp = ReadData.getPar(path, Task.PARAMETERS [7]);
                if (temp.equals("true")) {
                    fileDateCheck.setSelected(true);
                }
                fileDateCombo1.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS [8])));
                fileDateText.setText(ReadData.getPar(path, Task.PARAMETERS [9]));
                fileDateCombo2.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS [10])));
                temp = ReadData.getPar(path, Task.PARAMETERS [11]);
                if (temp.equals("true")) {
                    fileTotalsCheck.setSelected(true);
                }
                fileTotalsCombo.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS [12])));
                fileTotalsText.setText(ReadData.getPar(path, Task.PARAMETERS [13]));
                temp = ReadData.getPar(path, Task.PARAMETERS [14]);
                if (temp.equals("true")) {
                    dirChangeCheck.setSelected(true);
                }
                String task = ReadData.getPar(path, Task.PARAMETERS [15]);
                // "All.none" is stored as the raw key. It is translated here so it matches the
                // localized entry, mirroring the reverse step in `save`.
                if (task.equals("All.none")) {
                    task = Messages.getString("All.none");
                }
                taskCombo.setSelectedItem(task);
                // `profileBox` is editable, so this shows the stored profile even when it is not
                // in the list, replacing the `last_profile` selection.
                profileBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS [16]));
                sortOrderCombo.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS [17])));
                sortTypeCombo.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS [18])));
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }
    
    /**
     * finalize
     */
    @Override
    public void finalize() throws Throwable {
        // Disposes the dialog if it is garbage collected without having been closed.
        this.dispose();
    }

    /**
     * Action Performed
     *
     * @param ae Action Event
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            // A `JButton`'s action command defaults to its label text, which is why the
            // comparisons use the same message keys the buttons were created with.
            String cmd = ae.getActionCommand();
            if (cmd.equals(MessagesGui.getString("All.cancel"))) {
                cancel();
            } else if (cmd.equals(MessagesGui.getString("All.save"))) {
                save();
            } else if (cmd.equals(MessagesGui.getString("All.help"))) {
                // Opens help for this task type.
                new HelpFile("TaskTypes.SFTP_MONITOR");
            }

        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * cancel
     */
    void cancel() {
        // Closes the dialog without writing anything.
        this.dispose();
    }

    /**
     * save
     */
    void save() {
        // Validates the form in order: title present, then directory present, then
        // `TaskTree.checkValidTitle`. Each failure returns early and leaves the dialog open. On
        // success it writes all parameters, updates the task table, optionally adds a sequence
        // step, and closes the dialog. An exception is logged and the dialog also stays open.
        try {
            Properties props = new Properties();
            //if editing load existing
            if(path.length() > 0){
                // When editing, the existing properties are the starting point, so keys this
                // method does not set keep their stored values.
                props = UtilityMethods.loadProperties(path);
            }
            
            String titleSelected = titleText.getText();

            if (titleSelected.equals("")) {
                JOptionPane.showMessageDialog(
                        null,
                        MessagesGui.getString("All.pleaseEnterTitle"),
                        MessagesGui.getString("All.error"),
                        JOptionPane.INFORMATION_MESSAGE);

                return;
            }

            if (dirText.getText().equals("")) {
                JOptionPane.showMessageDialog(
                        null,
                        MessagesGui.getString("SFtpMonitor.entDirMsg"),
                        MessagesGui.getString("All.error"),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
                return;
            }
            props.setProperty("Task.TASK_TITLE", titleSelected);

            // Blank numeric fields are written back as "0", both in the form and in the saved
            // properties.
            if (fileLengthText.getText().equals("")) {
                fileLengthText.setText("0");
            }
            if (fileDateText.getText().equals("")) {
                fileDateText.setText("0");
            }
            if (fileTotalsText.getText().equals("")) {
                fileTotalsText.setText("0");
            }
            // The comment is taken from `TaskTree` for `path` rather than from this form.
            props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
            props.setProperty("Task.TASK_TYPE", "TaskTypes.SFTP_MONITOR");
            // The title is stored twice, under `Task.TASK_TITLE` and as the first parameter.
            props.setProperty(Task.PARAMETERS [0], titleSelected);
            props.setProperty(Task.PARAMETERS [1], dirText.getText());
            props.setProperty(Task.PARAMETERS [2], fileFilterText.getText());
            // Booleans are written as "true" or "false", which `loadData` compares against "true".
            props.setProperty(Task.PARAMETERS [3], new Boolean(fileExistsCheck.isSelected()).toString());
            props.setProperty(Task.PARAMETERS [4], new Boolean(fileLengthCheck.isSelected()).toString());
            // `Messages.getKey` maps the displayed text back to its message key, which `loadData`
            // later translates with `Messages.getString`.
            props.setProperty(Task.PARAMETERS [5], Messages.getKey(fileLengthCombo.getSelectedItem().toString()));
            props.setProperty(Task.PARAMETERS [6], fileLengthText.getText());
            props.setProperty(Task.PARAMETERS [7], new Boolean(fileDateCheck.isSelected()).toString());
            props.setProperty(Task.PARAMETERS [8], Messages.getKey(fileDateCombo1.getSelectedItem().toString()));
            props.setProperty(Task.PARAMETERS [9], fileDateText.getText());
            props.setProperty(Task.PARAMETERS [10], Messages.getKey(fileDateCombo2.getSelectedItem().toString()));
            props.setProperty(Task.PARAMETERS [11], new Boolean(fileTotalsCheck.isSelected()).toString());
            props.setProperty(Task.PARAMETERS [12], Messages.getKey(fileTotalsCombo.getSelectedItem().toString()));
            props.setProperty(Task.PARAMETERS [13], fileTotalsText.getText());
            props.setProperty(Task.PARAMETERS [14], new Boolean(dirChangeCheck.isSelected()).toString());
            String task = taskCombo.getSelectedItem().toString();
            // The localized "none" entry is saved as the raw key "All.none", matching the check in
            // `loadData`.
            if (task.equals(Messages.getString("All.none"))) {
                task = "All.none";
            }
            props.setProperty(Task.PARAMETERS [15], task);
            // The editable `profileBox` can have no selection, in which case an empty profile name
            // is saved.
            props.setProperty(Task.PARAMETERS [16], profileBox.getSelectedItem() == null ? "" : profileBox.getSelectedItem().toString());
            props.setProperty(Task.PARAMETERS [17], Messages.getKey(sortOrderCombo.getSelectedItem().toString()));
            props.setProperty(Task.PARAMETERS [18], Messages.getKey(sortTypeCombo.getSelectedItem().toString()));


            // The properties and `path` are handed to `TaskPane.updateTaskTable` for storage.
            TaskPane.updateTaskTable(props, path);

            // When the dialog was opened from a `TaskSequence`, the saved task title is added to
            // its script as a new step.
            if(parentFrame instanceof TaskSequence){
                TaskSequence vs = (TaskSequence)parentFrame;
                vs.addNewStepToScript(titleText.getText());
            }

            // Reached only when every step above has succeeded.
            this.dispose();

        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Load profile names
     */
    void loadProfileNames() {
        // Fills `profileBox` from the SSH profiles file with the value of each key starting with
        // "profile_". Because `Properties` enumeration order is unspecified, the list order is not
        // guaranteed. It then selects the `last_profile` value and warns when no profile was
        // found. It runs from the constructor before `setVisible`, so the warning appears before
        // the dialog is shown, and the dialog still opens afterwards.
        try {

            String profile;
            Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);

            // get profile names
            Enumeration<?> enumer = props.propertyNames();
            while (enumer.hasMoreElements()) {
                String key = (String) enumer.nextElement();
                if (key.startsWith("profile_")) {
                    profileBox.addItem(props.getProperty(key));
                }
            }

            // If `last_profile` is absent, `getProperty` returns null and that null is passed to
            // `setSelectedItem`.
            profile = props.getProperty("last_profile");
            profileBox.setSelectedItem(profile);

            // show alert if no profiles
            if (profileBox.getItemCount() == 0) {
                JOptionPane.showMessageDialog(
                        null,
                        MessagesGui.getString("Ftp.plsCrtProfileMsg"),
                        MessagesGui.getString("All.error"),
                        JOptionPane.INFORMATION_MESSAGE);

            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }
}
