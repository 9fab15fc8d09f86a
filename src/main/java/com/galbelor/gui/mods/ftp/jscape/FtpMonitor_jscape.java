/*
 * Builds and runs a non-modal dialog that edits one FTP monitor task: its title, profile, remote
 * directory, file filter, sort order and follow-on task, plus checks for directory change, file
 * existence, file size, file age, file count and detailed logging. The constructor lays out the
 * form, fills the profile list with loadProfileList, then calls loadData, so a stored profile
 * replaces the one loadProfileList preselected. actionPerformed sends Save, Cancel and Help clicks
 * on by their button text. save checks the input, writes every field under Task.PARAMETERS keys 0
 * to 19 and hands the properties to TaskPane.updateTaskTable. Combo choices are stored as message
 * keys and turned back into display text on load.
 */
package com.galbelor.gui.mods.ftp.jscape;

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
 * Acts as its own listener for the three buttons, so each click ends up in actionPerformed.
 */
public class FtpMonitor_jscape extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;
    JButton cancelButton;
    JButton applyButton;
    JButton helpButton;
    JLabel titleLabel;
    JLabel dirLabel;
    JLabel fileFilterLabel;
    JLabel taskLabel;
    JLabel profileLabel;
    JLabel sortLabel;
    JTextField titleText;
    JTextField dirText;
    JTextField fileFilterText;
    JTextField fileLengthText;
    JTextField fileDateText;
    JTextField fileTotalsText;
    JCheckBox dirChangeCheck;
    JCheckBox fileExistsCheck;
    JCheckBox fileLengthCheck;
    JCheckBox fileDateCheck;
    JCheckBox fileTotalsCheck;
    JCheckBox detailedLoggingCheckBox;
    JComboBox profileCombo;
    JComboBox taskCombo;
    JComboBox fileLengthCombo;
    JComboBox fileDateCombo1;
    JComboBox fileDateCombo2;
    JComboBox fileTotalsCombo;
    JComboBox sortTypeCombo;
    JComboBox sortOrderCombo;
    /**
     * Shared by fileLengthCombo and fileTotalsCombo, so both offer the same greater/less choice.
     */
    Object[] fileLengthItems = { Messages.getString("VariablesTask.GREATER_THAN"), Messages.getString("VariablesTask.LESS_THAN") };
    Object[] fileDateItems1 = { Messages.getString("VariablesTask.NEWER_THAN"), Messages.getString("VariablesTask.OLDER_THAN") };
    /**
     * Unit choices that go with the number in fileDateText.
     */
    Object[] fileDateItems2 = { Messages.getString("Schedule.MINUTE"), Messages.getString("Schedule.HOUR"), Messages.getString("Schedule.DAY") };
    /**
     * An empty string means a new task; otherwise loadData reads from this path and save loads it,
     * then writes back through it.
     */
    String path;
    Object[] sortTypeItems = { Messages.getString("FileListSorter.SORT_BY_NAME"), Messages.getString("FileListSorter.SORT_BY_DATE"), Messages.getString("FileListSorter.SORT_BY_SIZE") };
    Object[] sortOrderItems = { Messages.getString("VariablesTask.ASCENDING_ORDER"), Messages.getString("VariablesTask.DESCENDING_ORDER") };
    /**
     * Kept so save can tell whether the dialog was opened from a TaskSequence.
     */
    JFrame parentFrame;

    public FtpMonitor_jscape(JFrame f, String path) {
	// The false argument makes the dialog non-modal, so setVisible returns at once and the parent
	// stays usable.
	super(f, Messages.getString("TaskTypes.FTP_MONITOR-J"), false);

	try {
	    this.parentFrame = f;
	    // pack() near the end replaces this size with the preferred size, and centerMe then moves
	    // the dialog.
	    setBounds(new Rectangle(0, 0, 550, 450));
	    getContentPane().setLayout(new BorderLayout(10, 10));

	    helpButton = new JButton(MessagesGui.getString("All.help"));
	    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
	    applyButton = new JButton(MessagesGui.getString("All.save"));
	    // 4 is SwingConstants.RIGHT, so each label's text sits against the field that follows it.
	    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), 4);
	    dirLabel = new JLabel(MessagesGui.getString("All.dirLabel"), 4);
	    taskLabel = new JLabel(MessagesGui.getString("Variables.taskLabel"), 4);
	    profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"), 4);
	    sortLabel = new JLabel(MessagesGui.getString("FileMonitor.sortLabel"));

	    titleText = new JTextField(20);
	    dirText = new JTextField(30);
	    dirText.addMouseListener(new CopyPasteClipboard(dirText));
	    fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), 4);
	    fileFilterText = new JTextField(15);
	    fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
	    dirChangeCheck = new JCheckBox(MessagesGui.getString("FtpMonitor.dirChange"), false);
	    fileExistsCheck = new JCheckBox(MessagesGui.getString("FtpMonitor.fileExists"), false);
	    fileLengthCheck = new JCheckBox(MessagesGui.getString("FtpMonitor.fileLengths"), false);
	    fileDateCheck = new JCheckBox(MessagesGui.getString("FtpMonitor.fileDates"), false);
	    fileTotalsCheck = new JCheckBox(MessagesGui.getString("FtpMonitor.fileTotals"), false);

	    profileCombo = new JComboBox();
	    profileCombo.setEditable(true);

	    taskCombo = GuiUtils.createTaskListComboBox();
	    fileDateCombo1 = new JComboBox(this.fileDateItems1);
	    fileDateCombo2 = new JComboBox(this.fileDateItems2);
	    fileLengthCombo = new JComboBox(this.fileLengthItems);
	    fileTotalsCombo = new JComboBox(this.fileLengthItems);
	    fileLengthText = new JTextField(7);
	    fileLengthText.setDocument(new FloatDocument());
	    fileDateText = new JTextField(3);
	    fileDateText.setDocument(new IntegerDocument());
	    fileTotalsText = new JTextField(3);
	    fileTotalsText.setDocument(new IntegerDocument());
	    sortOrderCombo = new JComboBox(sortOrderItems);
	    sortTypeCombo = new JComboBox(sortTypeItems);
	    detailedLoggingCheckBox = new JCheckBox("Detailed logging", false);

	    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
	    p1.add(applyButton);
	    p1.add(cancelButton);
	    p1.add(helpButton);
	    p1.add(new FeedBack(getClass().getName()).getButton());

	    int strut = 5;

	    // Finds the widest label so that each row's strut can pad its label to that width; for a
	    // 40-pixel label when the widest is 90, the strut is 5 - 40 + 90 = 55, giving every row 95
	    // pixels before its field.
	    int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width, this.titleLabel.getPreferredSize().width);
	    biggestLabelSize = Math.max(biggestLabelSize, this.fileFilterLabel.getPreferredSize().width);
	    biggestLabelSize = Math.max(biggestLabelSize, this.taskLabel.getPreferredSize().width);
	    biggestLabelSize = Math.max(biggestLabelSize, this.profileLabel.getPreferredSize().width);
	    biggestLabelSize = Math.max(biggestLabelSize, this.sortLabel.getPreferredSize().width);

	    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    p2.add(titleLabel);
	    p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
	    p2.add(titleText);

	    JPanel p3 = new JPanel(new GridLayout(2, 1, 0, 0));
	    p3.add(p1);
	    p3.add(p2);
	    getContentPane().add(p3, "North");

	    JPanel p3b = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    p3b.add(profileLabel);
	    p3b.add(Box.createHorizontalStrut(strut - profileLabel.getPreferredSize().width + biggestLabelSize));
	    p3b.add(profileCombo);
	    p3b.add(GuiUtils.getVariableLabel());

	    JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    p4.add(dirLabel);
	    p4.add(Box.createHorizontalStrut(strut - dirLabel.getPreferredSize().width + biggestLabelSize));
	    p4.add(dirText);
	    p4.add(GuiUtils.getVariableLabel());

	    JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    p5.add(fileFilterLabel);
	    p5.add(Box.createHorizontalStrut(strut - this.fileFilterLabel.getPreferredSize().width + biggestLabelSize));
	    p5.add(fileFilterText);
	    p5.add(HelpFile.addComponentHelp("filenameFilter"));
	    p5.add(Box.createHorizontalStrut(10));
	    p5.add(GuiUtils.getVariableLabel());

	    JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    p5b.add(taskLabel);
	    p5b.add(Box.createHorizontalStrut(strut - this.taskLabel.getPreferredSize().width + biggestLabelSize));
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

	    JPanel detailedLoggingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    detailedLoggingPanel.add(detailedLoggingCheckBox);

	    JPanel p11 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    p11.add(this.sortLabel);
	    p11.add(Box.createHorizontalStrut(strut - this.sortLabel.getPreferredSize().width + biggestLabelSize));
	    p11.add(sortOrderCombo);
	    p11.add(sortTypeCombo);

	    // Exactly 11 panels are added below; with the row count fixed at 11, a twelfth would make
	    // GridLayout work out a second column instead of a new row.
	    JPanel p10 = new JPanel(new GridLayout(11, 1, 0, 0));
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

	    p10.add(detailedLoggingPanel);

	    getContentPane().add(p10, "Center");

	    // The action command of these buttons is their localized text, and actionPerformed
	    // compares against the same message keys.
	    helpButton.addActionListener(this);
	    applyButton.addActionListener(this);
	    cancelButton.addActionListener(this);

	    // Must be set before loadData, which reads it.
	    this.path = path;
	    loadProfileList();
	    loadData();
	    pack();
	    GuiUtils.centerMe(this);
	    setVisible(true);
	    new HelpFile(this);

	} catch (Exception e) {
	    Log.debug(e);
	}
    }

    /**
     * Runs only for an existing task; with an empty path the widgets keep their constructor
     * defaults.
     */
    public void loadData() {
	try {
	    if (this.path.length() > 0) {
		this.titleText.setText(ReadData.getPar(this.path, "Task.TASK_TITLE"));

		// The title is locked for an existing task, so save always passes the stored title to
		// checkValidTitle.
		this.titleText.setEnabled(false);

		this.dirText.setText(ReadData.getPar(this.path, Task.PARAMETERS[1]));

		this.fileFilterText.setText(ReadData.getPar(this.path, Task.PARAMETERS[2]));

		String temp = ReadData.getPar(this.path, Task.PARAMETERS[3]);
		// Only the exact string "true" ticks a box; boxes start unticked, so a missing or other
		// value leaves them off.
		if (temp.equals("true")) {
		    this.fileExistsCheck.setSelected(true);
		}
		temp = ReadData.getPar(this.path, Task.PARAMETERS[4]);
		if (temp.equals("true")) {
		    this.fileLengthCheck.setSelected(true);
		}
		// The stored key is turned into display text; if that text is not among the combo's items,
		// the non-editable combo keeps its current choice, which is the first item.
		this.fileLengthCombo.setSelectedItem(Messages.getString(ReadData.getPar(this.path, Task.PARAMETERS[5])));
		this.fileLengthText.setText(ReadData.getPar(this.path, Task.PARAMETERS[6]));

		temp = ReadData.getPar(this.path, Task.PARAMETERS[7]);
		if (temp.equals("true")) {
		    this.fileDateCheck.setSelected(true);
		}
		this.fileDateCombo1.setSelectedItem(Messages.getString(ReadData.getPar(this.path, Task.PARAMETERS[8])));
		this.fileDateText.setText(ReadData.getPar(this.path, Task.PARAMETERS[9]));
		this.fileDateCombo2.setSelectedItem(Messages.getString(ReadData.getPar(this.path, Task.PARAMETERS[10])));

		temp = ReadData.getPar(this.path, Task.PARAMETERS[11]);
		if (temp.equals("true")) {
		    this.fileTotalsCheck.setSelected(true);
		}
		this.fileTotalsCombo.setSelectedItem(Messages.getString(ReadData.getPar(this.path, Task.PARAMETERS[12])));
		this.fileTotalsText.setText(ReadData.getPar(this.path, Task.PARAMETERS[13]));

		temp = ReadData.getPar(this.path, Task.PARAMETERS[14]);
		if (temp.equals("true")) {
		    this.dirChangeCheck.setSelected(true);
		}
		String task = ReadData.getPar(this.path, Task.PARAMETERS[15]);
		// "All.none" is stored as the raw key and shown in the user's language; save converts it
		// back.
		if (task.equals("All.none")) {
		    task = Messages.getString("All.none");
		}
		this.taskCombo.setSelectedItem(task);
		// The profile combo is editable, so a stored profile name shows even when it is not in the
		// list loaded from the profile file.
		this.profileCombo.setSelectedItem(ReadData.getPar(this.path, Task.PARAMETERS[16]));

		this.sortOrderCombo.setSelectedItem(Messages.getString(ReadData.getPar(this.path, Task.PARAMETERS[17])));
		this.sortTypeCombo.setSelectedItem(Messages.getString(ReadData.getPar(this.path, Task.PARAMETERS[18])));

		String dl_msg = ReadData.getPar(this.path, Task.PARAMETERS[19]);
		if (dl_msg.equals("true")) {
		    this.detailedLoggingCheckBox.setSelected(true);
		}

	    }
	} catch (Exception e) {
	    Log.debug(e);
	}
    }

    /**
     * Disposes the window if the dialog is garbage collected without being closed.
     */
    public void finalize() throws Throwable {
	dispose();
    }

    public void actionPerformed(ActionEvent ae) {
	try {
	    String cmd = ae.getActionCommand();
	    // Matching is on the button's localized text, so it relies on JButton's default action
	    // command being its label.
	    if (cmd.equals(MessagesGui.getString("All.cancel")))
		cancel();
	    else if (cmd.equals(MessagesGui.getString("All.save")))
		save();
	    else if (cmd.equals(MessagesGui.getString("All.help")))
		new HelpFile("TaskTypes.FTP_MONITOR");
	} catch (Exception e) {
	    Log.debug(e);
	}
    }

    public void cancel() {
	dispose();
    }

    /**
     * Leaves the dialog open whenever a check fails or an exception is thrown; dispose is reached
     * only after the table update.
     */
    public void save() {
	try {
	    Properties props = new Properties();
	    // For an existing task, keys not set below keep their stored values; a new task starts
	    // from an empty set.
	    if (this.path.length() > 0) {
		props = UtilityMethods.loadProperties(this.path);
	    }
	    String titleSelected = this.titleText.getText();
	    if (titleSelected.equals("")) {
		JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), 1);
		return;
	    }
	    if (this.dirText.getText().equals("")) {
		JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpMonitor.entDirMsg"), MessagesGui.getString("All.error"), 1);
		return;
	    }
	    // Runs after the empty-field checks; a rejected title returns without saving.
	    if (!TaskTree.checkValidTitle(titleSelected, this.path, true)) {
		return;
	    }
	    props.setProperty("Task.TASK_TITLE", titleSelected);
	    // Blank number fields are set to "0" in the widgets themselves, so the saved value and the
	    // visible text agree.
	    if (fileLengthText.getText().equals("")) {
		fileLengthText.setText("0");
	    }
	    if (fileDateText.getText().equals("")) {
		fileDateText.setText("0");
	    }
	    if (fileTotalsText.getText().equals("")) {
		fileTotalsText.setText("0");
	    }
	    props.setProperty("Task.COMMENT", TaskTree.getTaskComment(this.path));
	    props.setProperty("Task.TASK_TYPE", "TaskTypes.FTP_MONITOR-J");
	    // The title is written twice, under Task.TASK_TITLE and under the first parameter key.
	    props.setProperty(Task.PARAMETERS[0], titleSelected);
	    props.setProperty(Task.PARAMETERS[1], this.dirText.getText());
	    props.setProperty(Task.PARAMETERS[2], fileFilterText.getText());
	    // Booleans are written as "true" or "false", the form loadData tests for.
	    props.setProperty(Task.PARAMETERS[3], new Boolean(fileExistsCheck.isSelected()).toString());

	    props.setProperty(Task.PARAMETERS[4], new Boolean(fileLengthCheck.isSelected()).toString());

	    // Messages.getKey turns the shown text back into its key, which loadData later passes to
	    // Messages.getString.
	    props.setProperty(Task.PARAMETERS[5], Messages.getKey(fileLengthCombo.getSelectedItem().toString()));

	    props.setProperty(Task.PARAMETERS[6], fileLengthText.getText());
	    props.setProperty(Task.PARAMETERS[7], new Boolean(fileDateCheck.isSelected()).toString());

	    props.setProperty(Task.PARAMETERS[8], Messages.getKey(fileDateCombo1.getSelectedItem().toString()));

	    props.setProperty(Task.PARAMETERS[9], fileDateText.getText());
	    props.setProperty(Task.PARAMETERS[10], Messages.getKey(fileDateCombo2.getSelectedItem().toString()));

	    props.setProperty(Task.PARAMETERS[11], new Boolean(fileTotalsCheck.isSelected()).toString());

	    props.setProperty(Task.PARAMETERS[12], Messages.getKey(fileTotalsCombo.getSelectedItem().toString()));

	    props.setProperty(Task.PARAMETERS[13], fileTotalsText.getText());
	    props.setProperty(Task.PARAMETERS[14], new Boolean(dirChangeCheck.isSelected()).toString());

	    String task = taskCombo.getSelectedItem().toString();
	    if (task.equals(Messages.getString("All.none"))) {
		task = "All.none";
	    }
	    props.setProperty(Task.PARAMETERS[15], task);
	    // The profile combo is editable, so typed text is saved even when it is not in the list.
	    // An empty list with no text makes getSelectedItem null, which is saved as no profile.
	    props.setProperty(Task.PARAMETERS[16], profileCombo.getSelectedItem() == null ? "" : profileCombo.getSelectedItem().toString());

	    props.setProperty(Task.PARAMETERS[17], Messages.getKey(sortOrderCombo.getSelectedItem().toString()));

	    props.setProperty(Task.PARAMETERS[18], Messages.getKey(sortTypeCombo.getSelectedItem().toString()));

	    props.setProperty(Task.PARAMETERS[19], new Boolean(detailedLoggingCheckBox.isSelected()).toString());
	

	    // When the dialog was opened from a task sequence, the saved title is also added there as
	    // a new step before the task table is updated.
	    if (parentFrame instanceof TaskSequence) {
		TaskSequence vs = (TaskSequence) parentFrame;
		vs.addNewStepToScript(this.titleText.getText());
	    }
	    TaskPane.updateTaskTable(props, this.path);
	    dispose();
	} catch (Exception e) {
	    Log.debug(e);
	}
    }

    /**
     * Reads the profile file; each key starting with "profile_" adds its value as a choice, in the
     * Properties enumeration order, which is not sorted.
     */
    private void loadProfileList() {
	try {
	    Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);

	    Enumeration enumer = props.propertyNames();
	    while (enumer.hasMoreElements()) {
		String key = (String) enumer.nextElement();
		if (key.startsWith("profile_")) {
		    this.profileCombo.addItem(props.getProperty(key));
		}
	    }

	    // "last_profile" is preselected if present; since the combo is editable, it shows even if
	    // no "profile_" entry holds it.
	    String profile = props.getProperty("last_profile", "");
	    if (profile.length() > 0) {
		this.profileCombo.setSelectedItem(profile);
	    }

	    // With no profiles found, the user gets an error message, but the dialog still opens with
	    // an empty profile list.
	    if (this.profileCombo.getItemCount() == 0) {
		JOptionPane.showMessageDialog(null, MessagesGui.getString("Ftp.plsCrtProfileMsg"), MessagesGui.getString("All.error"), 1);
	    }
	} catch (Exception e) {
	    Log.debug(e);
	}
    }
}
