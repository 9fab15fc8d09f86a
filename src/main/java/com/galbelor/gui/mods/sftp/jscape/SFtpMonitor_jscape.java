/*
 * Opens a non-modal dialog for creating or editing an SFTP monitor task. The constructor lays out
 * the form, then fills the profile list from the SSH profile file, then, if path is not empty,
 * loads the saved task's values. On Save the fields are checked and written as properties under
 * fixed indexes of Task.PARAMETERS (0 to 19), and the result is passed to
 * TaskPane.updateTaskTable. Combo choices are stored as message keys through Messages.getKey and
 * turned back into display text with Messages.getString when loaded, so save and loadData must use
 * the same indexes and the same conversions.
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
import javax.swing.SwingConstants;

public class SFtpMonitor_jscape extends JDialog implements ActionListener {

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

	JComboBox profileBox;

	JComboBox taskCombo;

	JComboBox fileLengthCombo;

	JComboBox fileDateCombo1;

	JComboBox fileDateCombo2;

	JComboBox fileTotalsCombo;

	JComboBox sortTypeCombo;

	JComboBox sortOrderCombo;

	/**
	 * Shared by fileLengthCombo and fileTotalsCombo, so both offer the same greater/less choices.
	 */
	Object[] fileLengthItems = { Messages
			.getString("VariablesTask.GREATER_THAN"),
			Messages.getString("VariablesTask.LESS_THAN") };

	Object[] fileDateItems1 = { Messages.getString("VariablesTask.NEWER_THAN"),
			Messages.getString("VariablesTask.OLDER_THAN") };

	Object[] fileDateItems2 = { Messages.getString("Schedule.MINUTE"),
			Messages.getString("Schedule.HOUR"),
			Messages.getString("Schedule.DAY") };

	/**
	 * The task's properties file; an empty string means a new task, and both loadData and save
	 * test its length.
	 */
	String path;

	Object[] sortTypeItems = { Messages
			.getString("FileListSorter.SORT_BY_NAME"),
			Messages
					.getString("FileListSorter.SORT_BY_DATE"), Messages
					.getString("FileListSorter.SORT_BY_SIZE") };

	Object[] sortOrderItems = { Messages
			.getString("VariablesTask.ASCENDING_ORDER"),
			Messages.getString("VariablesTask.DESCENDING_ORDER") };

	/**
	 * Checked on save: when it is a TaskSequence, the saved task is also added as a step.
	 */
	JFrame parentFrame;

	public SFtpMonitor_jscape(JFrame f, String path) {

		// The last argument false makes the dialog non-modal.
		super(f, Messages.getString("TaskTypes.SFTP_MONITOR-J"), false);
		try {

			parentFrame = f;

			// Only a starting size; pack later resizes the dialog to its contents before it is
			// centred.
			setBounds(new Rectangle(0, 0, 550, 450));
			getContentPane().setLayout(new BorderLayout(10, 10));

			// Buttons
			helpButton = new JButton(MessagesGui.getString("All.help"));
			cancelButton = new JButton(MessagesGui.getString("All.cancel"));

			applyButton = new JButton(MessagesGui.getString("All.save"));

			titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),
					SwingConstants.RIGHT);
			dirLabel = new JLabel(MessagesGui.getString("All.dirLabel"),
					SwingConstants.RIGHT);

			taskLabel = new JLabel(MessagesGui.getString("Variables.taskLabel"),
					SwingConstants.RIGHT);

			profileLabel = new JLabel(MessagesGui
					.getString("All.profileLabel"), SwingConstants.RIGHT);

			sortLabel = new JLabel(MessagesGui.getString("FileMonitor.sortLabel"));

			titleText = new JTextField(20);
			dirText = new JTextField(30);
			dirText.addMouseListener(new CopyPasteClipboard(dirText));
			fileFilterLabel = new JLabel(MessagesGui
					.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
			fileFilterText = new JTextField(15);
			fileFilterText.addMouseListener(new CopyPasteClipboard(
					fileFilterText));
			dirChangeCheck = new JCheckBox(MessagesGui
					.getString("FtpMonitor.dirChange"), false);
			fileExistsCheck = new JCheckBox(MessagesGui
					.getString("FtpMonitor.fileExists"), false);

			fileLengthCheck = new JCheckBox(MessagesGui
					.getString("FtpMonitor.fileLengths"), false);
			fileDateCheck = new JCheckBox(MessagesGui
					.getString("FtpMonitor.fileDates"), false);
			fileTotalsCheck = new JCheckBox(MessagesGui
					.getString("FtpMonitor.fileTotals"), false);

			profileBox = new JComboBox();
			profileBox.setEditable(true);
			taskCombo = GuiUtils.createTaskListComboBox();

			fileDateCombo1 = new JComboBox(fileDateItems1);
			fileDateCombo2 = new JComboBox(fileDateItems2);
			fileLengthCombo = new JComboBox(fileLengthItems);
			fileTotalsCombo = new JComboBox(fileLengthItems);
			fileLengthText = new JTextField(7);
			fileLengthText.setDocument(new FloatDocument());
			fileDateText = new JTextField(3);
			fileDateText.setDocument(new IntegerDocument());
			fileTotalsText = new JTextField(3);
			fileTotalsText.setDocument(new IntegerDocument());

			sortOrderCombo = new JComboBox(sortOrderItems);
			sortTypeCombo = new JComboBox(sortTypeItems);
			detailedLoggingCheckBox = new JCheckBox("Detailed logging", false);
			
			// the main buttons panel
			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
			p1.add(applyButton);
			p1.add(cancelButton);
			p1.add(helpButton);
			p1.add(new FeedBack(this.getClass().getName()).getButton());

			int strut = 5;
			// The widest label width, so every row can be padded to line up its field; labels 60
			// and 90 wide get struts of 35 and 5, and both fields then start at 95.
			int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width,
					titleLabel.getPreferredSize().width);

			biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel
					.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, taskLabel
					.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, profileLabel
					.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, sortLabel
					.getPreferredSize().width);

			// all the text fields panels
			JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p2.add(titleLabel);
			p2.add(Box.createHorizontalStrut(strut
					- titleLabel.getPreferredSize().width + biggestLabelSize));
			p2.add(titleText);

			JPanel p3 = new JPanel(new GridLayout(2, 1, 0, 0));
			p3.add(p1);
			p3.add(p2);
			getContentPane().add(p3, BorderLayout.NORTH);

			JPanel p3b = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p3b.add(profileLabel);
			p3b.add(Box.createHorizontalStrut(strut
					- profileLabel.getPreferredSize().width + biggestLabelSize));
			p3b.add(profileBox);
			p3b.add(GuiUtils.getVariableLabel());

			JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p4.add(dirLabel);
			p4.add(Box.createHorizontalStrut(strut
					- dirLabel.getPreferredSize().width + biggestLabelSize));
			p4.add(dirText);
			p4.add(GuiUtils.getVariableLabel());

			JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p5.add(fileFilterLabel);
			p5.add(Box.createHorizontalStrut(strut
					- fileFilterLabel.getPreferredSize().width + biggestLabelSize));
			p5.add(fileFilterText);
			p5.add(GuiUtils.getVariableLabel());

			JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p5b.add(taskLabel);
			p5b.add(Box.createHorizontalStrut(strut
					- taskLabel.getPreferredSize().width + biggestLabelSize));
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
			p11.add(sortLabel);
			p11.add(Box.createHorizontalStrut(strut
					- sortLabel.getPreferredSize().width + biggestLabelSize));
			p11.add(sortOrderCombo);
			p11.add(sortTypeCombo);

			// Eleven rows, one for each panel added below; adding a row needs this count raised.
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
			
			getContentPane().add(p10, BorderLayout.CENTER);

			// enable the buttons
			helpButton.addActionListener(this);
			applyButton.addActionListener(this);
			cancelButton.addActionListener(this);

			// Set before loadProfileNames and loadData because loadData reads it.
			this.path = path;

			// Profiles are loaded first so the last used profile is preselected; loadData then
			// replaces that choice with the task's own profile when editing.
			loadProfileNames();
			loadData();
			
			pack();
			GuiUtils.centerMe(this);
			// Shown only after the fields are filled, so the user never sees the empty form.
			setVisible(true);
			new HelpFile(this);
			
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Loads the saved task parameters into the dialog fields when an
	 * existing task is edited.
	 */
	public void loadData() {

		try {

			// For a new task the fields keep their default values.
			if (path.length() > 0) {
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				// An existing task's title cannot be changed here; save still checks it through
				// checkValidTitle.
				titleText.setEnabled(false);
				dirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
				String temp = ReadData.getPar(path, Task.PARAMETERS[3]);
				// Only the exact text "true" ticks a box; any other stored value leaves it
				// unticked.
				if (temp.equals("true"))
					fileExistsCheck.setSelected(true);
				temp = ReadData.getPar(path, Task.PARAMETERS[4]);
				if (temp.equals("true"))
					fileLengthCheck.setSelected(true);
				// The stored value is a message key, turned back into the display text that the
				// combo holds.
				fileLengthCombo.setSelectedItem(Messages.getString(ReadData
						.getPar(path, Task.PARAMETERS[5])));
				fileLengthText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
				temp = ReadData.getPar(path, Task.PARAMETERS[7]);
				if (temp.equals("true"))
					fileDateCheck.setSelected(true);
				fileDateCombo1.setSelectedItem(Messages.getString(ReadData
						.getPar(path, Task.PARAMETERS[8])));
				fileDateText.setText(ReadData.getPar(path, Task.PARAMETERS[9]));
				fileDateCombo2.setSelectedItem(Messages.getString(ReadData
						.getPar(path, Task.PARAMETERS[10])));
				temp = ReadData.getPar(path, Task.PARAMETERS[11]);
				if (temp.equals("true"))
					fileTotalsCheck.setSelected(true);
				fileTotalsCombo.setSelectedItem(Messages.getString(ReadData
						.getPar(path, Task.PARAMETERS[12])));
				fileTotalsText.setText(ReadData.getPar(path, Task.PARAMETERS[13]));
				temp = ReadData.getPar(path, Task.PARAMETERS[14]);
				if (temp.equals("true"))
					dirChangeCheck.setSelected(true);

				String task = ReadData.getPar(path, Task.PARAMETERS[15]);
				// "All.none" is stored as a key and shown as its translated text; other task names
				// are stored and shown as they are.
				if (task.equals("All.none"))
					task = Messages.getString("All.none");
				taskCombo.setSelectedItem(task);

				// The profile is stored as plain text, not as a key, so it is selected without
				// conversion.
				profileBox.setSelectedItem(ReadData.getPar(path,
						Task.PARAMETERS[16]));
				sortOrderCombo.setSelectedItem(Messages.getString(ReadData.getPar(
						path, Task.PARAMETERS[17])));
				sortTypeCombo.setSelectedItem(Messages.getString(ReadData
						.getPar(path, Task.PARAMETERS[18])));
				if(ReadData.getPar(path, Task.PARAMETERS[19]).equals("true"))
					this.detailedLoggingCheckBox.setSelected(true);
			}

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void finalize() throws Throwable {
		// Disposes the dialog when the object is finalized.
		dispose();
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				// Help is opened by topic name, without the "-J" suffix used in the task type.
				new HelpFile("TaskTypes.SFTP_MONITOR");
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	void cancel() {
		// Closes without writing anything.
		dispose();
	}

	void save() {
		
		try {
			
			Properties props = new Properties();
			
			// When editing, the existing properties are loaded first so keys this dialog does not
			// set are kept.
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}
			String titleSelected = titleText.getText();
			// A missing title or directory shows a message and returns, leaving the dialog open
			// with its input.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("All.pleaseEnterTitle"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (dirText.getText().equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("SFtpMonitor.entDirMsg"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			// The title check gets the path so the task being edited is treated differently from a
			// new one.
			if (!TaskTree.checkValidTitle(titleSelected, path, true)) return;
				props.setProperty("Task.TASK_TITLE", titleSelected);
			
			// Blank numeric fields are saved as "0", and the field shows that value too.
			if (fileLengthText.getText().equals(""))
				fileLengthText.setText("0");
			if (fileDateText.getText().equals(""))
				fileDateText.setText("0");
			if (fileTotalsText.getText().equals(""))
				fileTotalsText.setText("0");

			// The comment is fetched for the task's path so it is kept through the save.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.SFTP_MONITOR-J");
			// The title is written both under Task.TASK_TITLE and under PARAMETERS[0].
			props.setProperty(Task.PARAMETERS[0], titleSelected);
			props.setProperty(Task.PARAMETERS[1], dirText.getText());
			props.setProperty(Task.PARAMETERS[2], fileFilterText.getText());
			props
					.setProperty(Task.PARAMETERS[3], new Boolean(fileExistsCheck
							.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[4], new Boolean(fileLengthCheck
					.isSelected()).toString());
			// Display text is converted back to its message key so that loadData can translate it
			// again.
			props.setProperty(Task.PARAMETERS[5], Messages
					.getKey(fileLengthCombo.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[6], fileLengthText.getText());
			props.setProperty(Task.PARAMETERS[7], new Boolean(fileDateCheck
					.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[8], Messages.getKey(fileDateCombo1
					.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[9], fileDateText.getText());
			props.setProperty(Task.PARAMETERS[10], Messages.getKey(fileDateCombo2
					.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[11], new Boolean(fileTotalsCheck
					.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[12], Messages
					.getKey(fileTotalsCombo.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[13], fileTotalsText.getText());
			props.setProperty(Task.PARAMETERS[14], new Boolean(dirChangeCheck
					.isSelected()).toString());

			// The reverse of loadData: the translated "none" text is saved as the key "All.none".
			String task = taskCombo.getSelectedItem().toString();
			if (task.equals(Messages.getString("All.none")))
				task = "All.none";

			props.setProperty(Task.PARAMETERS[15], task);
			props.setProperty(Task.PARAMETERS[16], profileBox
					.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[17], Messages.getKey(sortOrderCombo
					.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[18], Messages.getKey(sortTypeCombo
					.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[19], new Boolean(detailedLoggingCheckBox.isSelected())
					.toString());

			// update the task table
			TaskPane.updateTaskTable(props, path);

			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			// Reached only after every field was stored, so a failure above keeps the dialog open.
			dispose();
			
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	void loadProfileNames() {
		
		try {

			// Each key starting with "profile_" holds one profile name; the order of names follows
			// the enumeration of Properties, which is not sorted.
			Properties props = UtilityMethods.loadProperties(
					Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			String key;
			
			for (Enumeration<?> enumer = props.propertyNames(); enumer.hasMoreElements();) {
				key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) {
					profileBox.addItem(props.getProperty(key));
				}
			}
			
			// The last used profile is selected only when it is stored and not empty.
			String profile = props.getProperty("last_profile", "");
			if (profile.length() > 0) {
				profileBox.setSelectedItem(profile);
			}
			
			// With no profiles a message is shown, but the dialog still opens, and the editable
			// profile box still accepts typed text.
			if (profileBox.getItemCount() == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("Ftp.plsCrtProfileMsg"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
			}
			
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
