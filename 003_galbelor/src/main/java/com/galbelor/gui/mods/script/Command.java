/*
 * Builds a non-modal dialog for creating or editing a command task: the command to run, its
 * working directory, an environment string with its delimiter, a termination time in minutes and a
 * polling interval. The constructor lays out the form and seeds defaults, then calls loadData,
 * which replaces them with the stored task's values when path is non-empty. Every button click
 * reaches actionPerformed, which dispatches on the action command to the two browse helpers, help,
 * cancel or save. save checks the fields and writes them into a Properties object keyed by the
 * Task.PARAMETERS entries. It then hands that object to TaskPane.updateTaskTable and, when the
 * parent frame is a TaskSequence, adds the title to it as a new step.
 */
package com.galbelor.gui.mods.script;

import com.galbelor.engine.Messages;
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
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Command extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	JButton cancelButton, applyButton, helpButton, directoryButton, commandButton;

	JLabel titleLabel, terminateLabel, commandLabel, environmentLabel, envDelimiterLabel, directoryLabel, minuteLabel,
			pollingLabel;
	JTextField titleText, commandText, environmentText, envDelimiterText, directoryText, terminateTimeText;
	JComboBox pollingBox;
	/**
	 * Location of the stored task; an empty string means a new task, and it must not be null
	 * because loadData and save call length() on it.
	 */
	String path;
	/**
	 * Polling interval choices, read back as strings; the constructor preselects index 2, which is
	 * "15".
	 */
	Object[] pollingItems = { "60", "30", "15", "5", "2", "1" };
	JFrame parentFrame;

	public Command(JFrame f, String path) {
		// The final false makes the dialog non-modal, so the constructor continues past setVisible
		// and returns while the dialog is still open.
		super(f, Messages.getString("TaskTypes.COMMAND"), false);
		parentFrame = f;
		setBounds(new Rectangle(0, 0, 350, 250));

		// init components
		getContentPane().setLayout(new BorderLayout(10, 10));
		// define gui items
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		commandButton = new JButton(Images.DIR24);
		// The two folder-icon buttons get explicit action commands, "browseFile" here and "browse"
		// below, which actionPerformed matches; the other buttons keep their label text as action
		// command.
		commandButton.setActionCommand("browseFile");
		commandButton.setBorderPainted(false);

		directoryButton = new JButton(Images.DIR24);
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted(false);

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		commandLabel = new JLabel(MessagesGui.getString("Command.commandLabel"), SwingConstants.RIGHT);
		environmentLabel = new JLabel(MessagesGui.getString("Command.environmentLabel"), SwingConstants.RIGHT);
		envDelimiterLabel = new JLabel(MessagesGui.getString("Command.envDelimiterLabel"), SwingConstants.RIGHT);
		directoryLabel = new JLabel(MessagesGui.getString("Command.directoryLabel"), SwingConstants.RIGHT);
		minuteLabel = new JLabel(Messages.getString("Schedule.MINUTE"), SwingConstants.LEFT);
		pollingLabel = new JLabel(MessagesGui.getString("Command.pollingLabel"), SwingConstants.LEFT);
		terminateLabel = new JLabel(MessagesGui.getString("Command.processTerminationTimeLabel"),
				SwingConstants.LEFT);
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		commandText = new JTextField(30);
		commandText.addMouseListener(new CopyPasteClipboard(commandText));
		environmentText = new JTextField(25);
		environmentText.addMouseListener(new CopyPasteClipboard(environmentText));
		envDelimiterText = new JTextField(3);
		directoryText = new JTextField(30);
		directoryText.addMouseListener(new CopyPasteClipboard(directoryText));
		terminateTimeText = new JTextField(3);
		terminateTimeText.setDocument(new IntegerDocument());
		pollingBox = new JComboBox(pollingItems);
		pollingBox.setSelectedIndex(2);

		// add gui items
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		int strut = 5;
		// Aligns the text fields of the title, command, environment and directory rows: each strut
		// is 5 pixels plus the gap between its own label and the widest of those four labels. For
		// example, with a widest label of 90 px and a title label of 40 px, the title strut is 5 -
		// 40 + 90 = 55 px, so every field starts 95 px in.
		int biggestLabelSize = Math.max(environmentLabel.getPreferredSize().width,
				titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, commandLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, directoryLabel.getPreferredSize().width);
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(titleText);

		JPanel p3 = new JPanel(new GridLayout(2, 1, 10, 10));
		p3.add(p1);
		p3.add(p2);

		getContentPane().add(p3, BorderLayout.NORTH);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(commandLabel);
		p4.add(Box.createHorizontalStrut(strut - commandLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(commandText);
		p4.add(GuiUtils.getVariableLabel());
		p4.add(commandButton);

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(environmentLabel);
		p5.add(Box.createHorizontalStrut(strut - environmentLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(environmentText);
		p5.add(GuiUtils.getVariableLabel());
		p5.add(envDelimiterLabel);
		p5.add(envDelimiterText);

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(directoryLabel);
		p6.add(Box.createHorizontalStrut(strut - directoryLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(directoryText);
		p6.add(GuiUtils.getVariableLabel());
		p6.add(directoryButton);

		JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6b.add(terminateLabel);
		p6b.add(terminateTimeText);
		p6b.add(minuteLabel);

		JPanel p6c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6c.add(pollingLabel);
		p6c.add(pollingBox);

		// Rows appear in the order command, directory, environment, termination time, polling,
		// which differs from the field declaration order.
		JPanel p7 = new JPanel(new GridLayout(5, 1, 10, 10));
		p7.add(p4);
		p7.add(p6);
		p7.add(p5);
		p7.add(p6b);
		p7.add(p6c);

		getContentPane().add(p7, BorderLayout.CENTER);

		// add listeners
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		directoryButton.addActionListener(this);
		commandButton.addActionListener(this);

		// Defaults are set before loadData so that stored values replace them for an existing task
		// and remain for a new one.
		terminateTimeText.setText("15");
		envDelimiterText.setText("^");
		this.path = path;
		loadData();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		// Because the dialog is non-modal, this help hook is attached after the dialog is already
		// showing.
		new HelpFile(this);
	}

	void loadData() {
		try {
			// Only an existing task is read, and its title field is disabled so the stored title
			// cannot be changed from this dialog.
			if (path.length() > 0) {
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				titleText.setEnabled(false);
				commandText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				directoryText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
				terminateTimeText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
				// A stored value that is not one of pollingItems leaves the combo on its current
				// item, since setSelectedItem on a non-editable JComboBox ignores entries outside
				// its list.
				pollingBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[4]));
				environmentText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
				envDelimiterText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
			}
		} catch (Exception e) {
			// A failure part way through is only logged; fields filled before it keep their loaded
			// values and the rest keep the defaults.
			Log.debug(e);
		}

	}

	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			// The save, cancel and help buttons carry no explicit action command, so Swing reports
			// their label text, which is why the same localized strings are compared here.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();
			else if (cmd.equals(MessagesGui.getString("All.save")))
				save();
			else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.COMMAND");
			} else if (cmd.equals("browse")) {
				browse();
			} else if (cmd.equals("browseFile")) {
				selectedBrowseFile();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void cancel() {
		dispose();
	}

	void browse() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(Command.this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
			directoryText.setText(dir);
		}
	}

	void selectedBrowseFile() {
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showOpenDialog(Command.this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String file = chooser.getSelectedFile().getPath();
			commandText.setText(file);
			// The working directory is filled from the chosen file's parent folder only while it
			// is still empty, so a directory entered earlier is kept.
			if (directoryText.getText().equals("")) {
				File f = new File(file);
				String p = f.getParent();
				directoryText.setText(p);
			}
		}
	}

	void save() {
		try {
			// Starting from the stored properties keeps any keys of an existing task that this
			// dialog does not edit.
			Properties props = new Properties();
			if (path.length() > 0)
				props = UtilityMethods.loadProperties(path);

			// Checks run in this order and the first failure shows a message and returns with the
			// dialog still open; an empty environment or delimiter is allowed, and a termination
			// time of 0 passes.
			String titleSelected = titleText.getText();
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(
						null,
						MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			} else if (commandText.getText().equals("") || directoryText.getText().equals("")) {
				JOptionPane.showMessageDialog(
						null,
						MessagesGui.getString("Command.requiredFields"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			} else if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
				return;
			} else if (terminateTimeText.getText().length() == 0) {
				JOptionPane.showMessageDialog(
						null,
						MessagesGui.getString("Command.terminateTimeGreater0"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			} else if (Integer.parseInt(terminateTimeText.getText()) < 0) {
				JOptionPane.showMessageDialog(
						null,
						MessagesGui.getString("Command.terminateTimeGreater0"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			} else if (envDelimiterText.getText().length() > 1) {
				JOptionPane.showMessageDialog(
						null,
						MessagesGui.getString("Command.delimiterGreater1"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// The comment is fetched through TaskTree for the same path rather than taken from
			// this form.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.COMMAND"));
			// The title is stored twice, under Task.TASK_TITLE and as the first task parameter.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], new String(commandText.getText()));
			props.setProperty(Task.PARAMETERS[2], new String(directoryText.getText()));
			props.setProperty(Task.PARAMETERS[3], new String(terminateTimeText.getText()));
			props.setProperty(Task.PARAMETERS[4], pollingBox.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[5], new String(environmentText.getText()));
			props.setProperty(Task.PARAMETERS[6], new String(envDelimiterText.getText()));
			TaskPane.updateTaskTable(props, path);

			// When the dialog was opened from a task sequence editor, the saved task is also
			// appended to that sequence as a step, by title.
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			// Reached only after every check passes and the task table has been updated.
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}

	}
}
