/*
 * Shows a non-modal form for defining an archive-logs task: a title, a target directory, how to
 * name the archive and its subdirectory, and whether to clear the logs. The constructor builds and
 * shows the form, then calls loadData, which fills it from the task file at path when path is
 * non-empty; an empty path means a new task. Button clicks go through actionPerformed. save
 * validates the fields, writes them as properties through TaskPane.updateTaskTable, and adds the
 * task as a step when the parent frame is a TaskSequence. The combo boxes show localized text
 * while the task file stores message keys, so loading and saving translate in opposite directions.
 */
package com.galbelor.gui.mods.admin;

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
import javax.swing.SwingConstants;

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
	 * Task file being edited, or an empty string for a new task; loadData and save both call
	 * methods on it, so it must not be null.
	 */
	String path;

	JFrame parentFrame;

	/**
	 * Localized texts of three AppendFilenameCode keys; loadData selects an entry by its text and
	 * save turns the selected text back into a key with Messages.getKey.
	 */
	Object[] appendItems = { Messages.getString("AppendFilenameCode.APPEND_NONE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };

	Object[] subdirectoryItems = { Messages.getString("AppendFilenameCode.APPEND_NONE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };

	public ArchiveLogs(JFrame frame, String path) {
		// Passing false makes the dialog non-modal, so setVisible below returns at once and the
		// constructor goes on to attach the help file and the close handler.
		super(frame, Messages.getString("TaskTypes.ARCHIVE_LOGS"), false);
		parentFrame = frame;

		// Get the size of the screen
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Initial bounds are 85% by 80% of the screen, e.g. 1632 by 864 on a 1920 by 1080 screen;
		// pack() later replaces this size with the preferred size.
		int frameWidth = (scrnSize.width * 17) / 20;
		int frameHeight = (scrnSize.height * 8) / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		getContentPane().setLayout(new BorderLayout(10, 5));
		// Text buttons keep their label as their action command, so actionPerformed matches them
		// by the same MessagesGui strings; the icon-only browse button needs an explicit command
		// instead.
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		targetDirButton = new JButton(Images.DIR24);
		targetDirButton.setActionCommand("targetBrowse");
		targetDirButton.setBorderPainted(false);

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		targetDirLabel = new JLabel(MessagesGui.getString("ArchiveLogs.targetArchiveDirLabel"), SwingConstants.RIGHT);
		subdirectoryLabel = new JLabel(MessagesGui.getString("All.subdirectoryLabel"), SwingConstants.RIGHT);
		appendLabel = new JLabel(MessagesGui.getString("ArchiveLogs.appendLogLabel"), SwingConstants.RIGHT);

		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		targetDirText = new JTextField(25);
		targetDirText.addMouseListener(new CopyPasteClipboard(targetDirText));
		appendBox = new JComboBox(appendItems);
		// Editable, so the user can type text that is not one of the three items; save passes
		// whatever text is shown to Messages.getKey.
		appendBox.setEditable(true);
		appendBox.setToolTipText(MessagesGui.getString("All.appendFilenameToolTip"));

		subdirectoryBox = new JComboBox(subdirectoryItems);
		subdirectoryBox.setToolTipText(MessagesGui.getString("All.subdirectoryToolTip"));

		clearLogsCheck = new JCheckBox(MessagesGui.getString("ArchiveLogs.clearLogsCheck"), false);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());

		// This is just to align the textBoxes so they look nice
		int strut = 5;
		// Widest of the title, target and append labels; the subdirectory label is not included,
		// and its row gets no strut.
		int biggestLabelSize = Math.max(targetDirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, appendLabel.getPreferredSize().width);
		JPanel titlePanel = new JPanel(new BorderLayout());

		JPanel titleRow = new JPanel(new FlowLayout(FlowLayout.CENTER));

		titleRow.add(titleLabel);
		// Strut width is 5 minus this label's width plus the widest, so each label plus strut
		// spans the same width; with labels of 80 and 120 pixels the struts are 45 and 5, both
		// reaching 125.
		titleRow.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		titleRow.add(titleText);
		titlePanel.add(titleRow, BorderLayout.WEST);

		JPanel topPanel = new JPanel(new GridLayout(2, 1, 5, 0));
		topPanel.add(buttonPanel);
		topPanel.add(titlePanel);

		getContentPane().add(topPanel, BorderLayout.NORTH);

		JPanel targetDirRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		targetDirRow.add(targetDirLabel);
		targetDirRow.add(Box.createHorizontalStrut(strut - targetDirLabel.getPreferredSize().width + biggestLabelSize));
		targetDirRow.add(targetDirText);
		targetDirRow.add(targetDirButton);

		JPanel subdirectoryRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		subdirectoryRow.add(subdirectoryLabel);
		subdirectoryRow.add(subdirectoryBox);

		JPanel appendRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		appendRow.add(appendLabel);
		appendRow.add(Box.createHorizontalStrut(strut - appendLabel.getPreferredSize().width + biggestLabelSize));
		appendRow.add(appendBox);

		JPanel clearLogsRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		clearLogsRow.add(clearLogsCheck);

		JPanel centerPanel = new JPanel(new GridLayout(4, 1, 5, 0));
		centerPanel.add(appendRow);
		centerPanel.add(targetDirRow);
		centerPanel.add(subdirectoryRow);
		centerPanel.add(clearLogsRow);
		getContentPane().add(centerPanel, BorderLayout.CENTER);

		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		targetDirButton.addActionListener(this);

		// Default title for a new task; loadData runs afterwards and overwrites it when an
		// existing task is being edited.
		titleText.setText("ArchiveLogs");

		this.path = path;
		loadData();

		// Size the window to fit its contents
		pack();

		// Center the window
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	/**
	 * Fills the form from the stored task, and the title field is disabled so an existing task
	 * keeps its name. Slots 1 to 4 hold the target directory, the append key, the subdirectory key
	 * and the clear flag. Each key goes through Messages.getString to get the display text the
	 * combo boxes hold. The checkbox is ticked only for the exact text true, so any other stored
	 * value leaves it clear.
	 */
	private void loadData() {
		if (!path.equals("")) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			titleText.setEnabled(false);
			targetDirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			String append = Messages.getString(ReadData.getPar(path, Task.PARAMETERS[2]));
			appendBox.setSelectedItem(append);
			String subdirectory = Messages.getString(ReadData.getPar(path, Task.PARAMETERS[3]));
			subdirectoryBox.setSelectedItem(subdirectory);
			String temp = ReadData.getPar(path, Task.PARAMETERS[4]);
			if (temp.equals("true")) {
				clearLogsCheck.setSelected(true);
			}
		}
	}

	/***************************************************************************
	 * Handle button events
	 * 
	 * @param ae
	 *            ActionEvent
	 **************************************************************************/
	public void actionPerformed(ActionEvent ae) {
		// Any exception from a handler is logged through Log.debug and otherwise dropped, and the
		// dialog stays open.
		try {
			String cmd = ae.getActionCommand();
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

	/***************************************************************************
	 * Cancel out of the data entry panel
	 **************************************************************************/
	private void cancel() {
		dispose();
	}

	/***************************************************************************
	 * Get a target dir to store the archived logs
	 **************************************************************************/
	private void selectedTargetBrowse() {
		new FilePathSelector(targetDirText, JFileChooser.DIRECTORIES_ONLY, 135677);
	}

	/***************************************************************************
	 * Save all the data and add it to the task pane
	 **************************************************************************/
	private void save() {
		// Checks run in order: non-empty title, then TaskTree.checkValidTitle, then an existing
		// target directory. Each failure returns before anything is written, leaving the dialog
		// open for correction.
		try {
			Properties props = new Properties();
			// Editing starts from the stored properties, so keys this form does not set are kept.
			if (path.length() > 0)
				props = UtilityMethods.loadProperties(path);

			String titleSelected = titleText.getText();
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;

			File targetDir = new File(targetDirText.getText());
			if (!targetDir.isDirectory()) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Copy.notValidTargetDir"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// Slot 0 repeats the title; slots 2 and 3 store message keys, the reverse of loadData;
			// slot 4 stores true or false from the checkbox.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.ARCHIVE_LOGS");
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], targetDirText.getText());
			String append = Messages.getKey(appendBox.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[2], append);
			String subdirectory = Messages.getKey(subdirectoryBox.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[3], subdirectory);
			props.setProperty(Task.PARAMETERS[4], new Boolean(clearLogsCheck.isSelected()).toString());

			// The step is added to the sequence only after the table update, and the dialog is
			// disposed last; an exception anywhere above skips the remaining steps and keeps the
			// dialog open.
			TaskPane.updateTaskTable(props, path);

			if (parentFrame instanceof TaskSequence) {
				TaskSequence taskSequence = (TaskSequence) parentFrame;
				taskSequence.addNewStepToScript(titleText.getText());
			}
			dispose();

		} catch (Exception e) {
			Log.debug(e);
		}
	}

}
