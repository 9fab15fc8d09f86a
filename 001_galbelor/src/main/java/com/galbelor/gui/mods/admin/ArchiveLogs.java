/*
 * Builds a modeless dialog for creating or editing an archive-logs task: a title, a target
 * directory, two choices from the same three options, and a clear-logs flag. The constructor lays
 * out the fields, stores path, and calls loadData, which fills the fields from the stored task
 * when path is non-empty. Button clicks go through actionPerformed, and save checks the input,
 * writes a Properties set through TaskPane.updateTaskTable and closes the dialog. When the parent
 * frame is a TaskSequence, save also adds the task title as a new step there.
 */
package com.galbelor.gui.mods.admin;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.script.TaskSequence;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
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

public class ArchiveLogs extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JButton targetDirButton;
	JLabel titleLabel;
	JLabel appendLabel;
	JLabel targetDirLabel;
	JLabel subdirectoryLabel;
	JTextField titleText;
	JTextField targetDirText;
	JComboBox subdirectoryBox;
	JComboBox appendBox;
	JCheckBox clearLogsCheck;

	/**
	 * Both arrays hold the same three display strings, and each combo box is built on its own
	 * array.
	 */
	Object appendItems[] = new Object[] {
			Messages.getString("AppendFilenameCode.APPEND_NONE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };

	Object subdirectoryItems[] = new Object[] {
			Messages.getString("AppendFilenameCode.APPEND_NONE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };

	/**
	 * An empty string means a new task; any other value is the key that ReadData.getPar reads from
	 * and TaskPane.updateTaskTable writes to.
	 */
	String path;
	/**
	 * Kept only so save can check whether the dialog was opened from a TaskSequence.
	 */
	JFrame parentFrame;

	/**
	 * constructor
	 */
	public ArchiveLogs(JFrame frame, String path) {
		// The false argument makes the dialog modeless, so the parent frame stays usable while it
		// is open.
		super(frame, Messages.getString("TaskTypes.ARCHIVE_LOGS"), false);
		parentFrame = frame;
		/* setting up the buttons... */
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The starting bounds are a share of the screen: on a 1920x1080 screen this gives
		// 1632x864. pack() later resizes the dialog to its preferred size.
		int frameWidth = (scrnSize.width * 17) / 20;
		int frameHeight = (scrnSize.height * 8) / 10;
		this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		targetDirButton = new JButton(Images.DIR24);
		// This button shows only an icon, so it gets an explicit action command. The text buttons
		// are matched in actionPerformed by their label, which Swing uses as the default action
		// command.
		targetDirButton.setActionCommand("targetBrowse");
		targetDirButton.setBorderPainted(false);

		/* adding labels */
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),
				JLabel.RIGHT);
		targetDirLabel = new JLabel(MessagesGui
				.getString("ArchiveLogs.targetArchiveDirLabel"), JLabel.RIGHT);
		subdirectoryLabel = new JLabel(MessagesGui
				.getString("All.subdirectoryLabel"), JLabel.RIGHT);
		appendLabel = new JLabel(MessagesGui
				.getString("ArchiveLogs.appendLogLabel"), JLabel.RIGHT);

		/* adding input fields */
		titleText = new JTextField(10);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		targetDirText = new JTextField(25);
		targetDirText.addMouseListener(new CopyPasteClipboard(targetDirText));
		appendBox = new JComboBox(appendItems);
		appendBox.setEditable(true);
		appendBox.setToolTipText(MessagesGui
				.getString("All.appendFilenameToolTip"));

		subdirectoryBox = new JComboBox(subdirectoryItems);
		subdirectoryBox.setToolTipText(MessagesGui
				.getString("All.subdirectoryToolTip"));

		clearLogsCheck = new JCheckBox(MessagesGui
				.getString("ArchiveLogs.clearLogsCheck"), false);

		/* making button panel... */
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());

		/* making title panel... */

		int strut = 5;
		/* this size should be used for aligning all labels */
		int biggestLabelSize = Math.max(targetDirLabel.getPreferredSize().width,
				titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, appendLabel
				.getPreferredSize().width);
		JPanel titlePanel = new JPanel(new BorderLayout());
		JPanel titleLabelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		titleLabelPanel.add(titleLabel);
		// Each strut makes label plus strut equal biggestLabelSize + 5, so the fields after the
		// labels line up. For example, with a widest label of 120 and a title label of 80, the
		// strut is 45 and 80 + 45 = 125.
		titleLabelPanel.add(Box.createHorizontalStrut(strut
				- titleLabel.getPreferredSize().width + biggestLabelSize));
		titleLabelPanel.add(titleText);
		titlePanel.add(titleLabelPanel, BorderLayout.WEST);

		/* adding the panels to the North of the main layout */
		JPanel northPanel = new JPanel(new GridLayout(2, 1, 5, 0));
		northPanel.add(buttonPanel);
		northPanel.add(titlePanel);
		getContentPane().add(northPanel, BorderLayout.NORTH);

		/* making the center panels */
		JPanel targetDirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		targetDirPanel.add(targetDirLabel);
		targetDirPanel.add(Box.createHorizontalStrut(strut
				- targetDirLabel.getPreferredSize().width + biggestLabelSize));
		targetDirPanel.add(targetDirText);
		targetDirPanel.add(targetDirButton);
		JPanel subdirectoryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		subdirectoryPanel.add(subdirectoryLabel);
		subdirectoryPanel.add(subdirectoryBox);
		JPanel appendPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		appendPanel.add(appendLabel);
		appendPanel.add(Box.createHorizontalStrut(strut
				- appendLabel.getPreferredSize().width + biggestLabelSize));
		appendPanel.add(appendBox);
		JPanel clearLogsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		clearLogsPanel.add(clearLogsCheck);

		JPanel centerPanel = new JPanel(new GridLayout(4, 1, 5, 0));
		centerPanel.add(appendPanel);
		centerPanel.add(targetDirPanel);
		centerPanel.add(subdirectoryPanel);
		centerPanel.add(clearLogsPanel);
		getContentPane().add(centerPanel, BorderLayout.CENTER);

		/* registering events and getting data back */
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		targetDirButton.addActionListener(this);
		// Default title for a new task. loadData overwrites it when path names an existing task,
		// so path has to be assigned before loadData runs.
		this.titleText.setText("ArchiveLogs");
		this.path = path;
		loadData();

		/* showing it to the user */
		pack();
		GuiUtils.centerMe(this);
		// Because the dialog is modeless, setVisible returns at once, and the help hook and window
		// listener are attached after the dialog is shown.
		setVisible(true);
		new HelpFile(this);
		/* adding windowListener */
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window runs the same code as the cancel button, so nothing is saved.
				cancel();
			}
		});
	}

	private void loadData() {
		if (!path.equals("")) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			targetDirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			// The stored value is the key that save got from Messages.getKey. It goes through
			// Messages.getString so that setSelectedItem can match one of the displayed strings.
			String append = Messages.getString(ReadData.getPar(path,
					Task.PARAMETERS[2]));
			appendBox.setSelectedItem(append);
			String subdirectory = Messages.getString(ReadData.getPar(path,
					Task.PARAMETERS[3]));
			subdirectoryBox.setSelectedItem(subdirectory);
			String temp = ReadData.getPar(path, Task.PARAMETERS[4]);
			// Only the exact string "true", as written by save, ticks the box; any other stored
			// value leaves it unticked.
			if (temp.equals("true")) {
				clearLogsCheck.setSelected(true);
			}
		}
	}

	/**
	 * actions
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			// Cancel, save and help are told apart by comparing the command with the localized
			// button labels. Any exception from a handler is only logged, and the dialog stays
			// open.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.ARCHIVE_LOGS");
			} else if (cmd.equals("targetBrowse")) {
				selectedTargetBrowse();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * method to cancel
	 */
	private void cancel() {
		dispose();
	}

	private void selectedTargetBrowse() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// The field changes only when the user approves a choice; cancelling the chooser keeps the
		// current text.
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
			targetDirText.setText(dir);
		}
	}

	/**
	 * method to save
	 */
	private void save() {
		// The checks run in order: empty title, then TaskTree.checkValidTitle, then the target
		// directory. The first failure returns with the dialog still open and nothing written.
		try {
			Properties props = new Properties();
			/* getting data from the different fileds */
			String titleSelected = this.titleText.getText();
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("All.pleaseEnterTitle"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
				return;
			}
			File targetDirFile = new File(targetDirText.getText());
			// isDirectory is false both for a path that does not exist and for one that names a
			// regular file, so both are rejected.
			if (!targetDirFile.isDirectory()) {
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("Copy.notValidTargetDir"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// The comment is read from the existing task at path and written again, so editing
			// through this dialog keeps it.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.ARCHIVE_LOGS");
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// The title is stored twice, under Task.TASK_TITLE and again as the first task
			// parameter.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], this.targetDirText.getText());
			// The displayed option is turned back into its key with Messages.getKey, which is the
			// form loadData expects to read.
			String append = Messages.getKey(appendBox.getSelectedItem()
					.toString());
			props.setProperty(Task.PARAMETERS[2], append);
			String subdirectory = Messages.getKey(subdirectoryBox
					.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[3], subdirectory);
			props.setProperty(Task.PARAMETERS[4], new Boolean(clearLogsCheck
					.isSelected()).toString());
			TaskPane.updateTaskTable(props, path);
			// Only a TaskSequence parent gets the new step, and the step is identified by the task
			// title.
			if (parentFrame instanceof TaskSequence) {
				TaskSequence taskSequence = (TaskSequence) parentFrame;
				taskSequence.addNewStepToScript(titleText.getText());
			}
			// The dialog closes only after the task has been written. An exception anywhere in
			// save is logged, and the dialog stays open.
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

}
