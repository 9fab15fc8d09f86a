/*
 * Provides a non-modal dialog for creating or editing a task that sets a timestamp on a file or
 * directory. The user enters the path and the timestamp text, picks a format from SHORT, MEDIUM,
 * LONG, DEFAULT or MILLIS, and picks which timestamp to set (last modified, last access or
 * creation). The constructor builds the form, fills it through loadData when path is non-empty,
 * and shows it; actionPerformed sends the buttons to save, cancel, browse or help. save checks the
 * title and writes the fields into Properties under Task.PARAMETERS indices 0 to 4. It then passes
 * them to TaskPane.updateTaskTable and, if the owning frame is a TaskSequence, adds the task there
 * as a step.
 */
package com.galbelor.gui.mods.file;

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

public class FileDirSetTimestamp extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 1L;

	JButton cancelButton;

	JButton applyButton;

	JButton helpButton;

	JButton directoryButton;

	JLabel titleLabel;

	JLabel filepathLabel;

	JLabel timestampLabel;

	JLabel timestampFormatLabel;

	JLabel timestampTypeLabel;

	private JTextField titleText;

	private JTextField filepathText;

	private JTextField timestampText;

	private JComboBox timestampFormatBox;

	private JComboBox timestampTypeBox;

	/**
	 * save stores these strings exactly as written and loadData matches them back, so renaming an
	 * item stops older saved tasks from restoring that choice.
	 */
	Object[] formatItems = { "SHORT", "MEDIUM", "LONG", "DEFAULT", "MILLIS" };

	/**
	 * Stored and matched the same way as the formats. A new task starts with the first item of
	 * each list, because a JComboBox selects its first item by default.
	 */
	Object[] timestampTypeItems = { "LAST_MODIFIED_TIME", "LAST_ACCESS_TIME", "CREATION_TIME" };

	String path;

	Properties props = new Properties();

	JFrame parentFrame;

	public FileDirSetTimestamp(JFrame frame, String path) {

		// false makes the dialog non-modal, so the parent frame remains usable while it is open.
		super(frame, Messages.getString("TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP"), false);

		parentFrame = frame;

		// Determine size of useable screen
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();

		// Set it 17/20th x 4/5th y
		int frameWidth = scrnSize.width * 17 / 20;
		// For example, a 1920x1080 screen gives 1632 by 864.
		int frameHeight = scrnSize.height * 8 / 10;

		// Set size of new window
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		getContentPane().setLayout(new BorderLayout(10, 5));

		// Set up the Buttons
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		directoryButton = new JButton(Images.DIR24);
		// The icon-only button has no label to act as its command, so "browse" is set explicitly
		// for actionPerformed to recognise.
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted(false);
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		filepathLabel = new JLabel("File or Directory Path", SwingConstants.RIGHT);
		timestampLabel = new JLabel("Timestamp", SwingConstants.RIGHT);
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		filepathText = new JTextField(25);
		filepathText.addMouseListener(new CopyPasteClipboard(filepathText));
		timestampText = new JTextField(25);
		timestampText.addMouseListener(new CopyPasteClipboard(timestampText));
		timestampFormatLabel = new JLabel("Timestamp format");
		timestampFormatBox = new JComboBox(formatItems);
		timestampTypeLabel = new JLabel("Timestamp Type");
		timestampTypeBox = new JComboBox(timestampTypeItems);

		// Put the save, cancel, help and feedback buttons in a panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(getClass().getName()).getButton());

		int strut = 5;

		// This is the widest of the title, path, type and format labels. Each row pads its label
		// with a strut up to this width plus 5 so the fields line up.
		int biggestLabelSize = Math.max(filepathLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(timestampTypeLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(timestampFormatLabel.getPreferredSize().width, biggestLabelSize);

		// title panel
		JPanel titlePanel = new JPanel(new BorderLayout());
		JPanel titleRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		titleRowPanel.add(titleLabel);
		titleRowPanel.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		titleRowPanel.add(titleText);
		titlePanel.add(titleRowPanel, BorderLayout.WEST);

		// North panel
		JPanel headerPanel = new JPanel(new GridLayout(2, 1, 5, 0));
		headerPanel.add(buttonPanel);
		headerPanel.add(titlePanel);
		getContentPane().add(headerPanel, BorderLayout.NORTH);

		// filepath panel
		JPanel filepathPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filepathPanel.add(filepathLabel);
		filepathPanel.add(Box.createHorizontalStrut(strut - filepathLabel.getPreferredSize().width + biggestLabelSize));
		filepathPanel.add(filepathText);
		filepathPanel.add(directoryButton);
		filepathPanel.add(GuiUtils.getVariableLabel());

		// timestamp panel
		JPanel timestampPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		timestampPanel.add(timestampLabel);
		// For example, a 70-pixel label with a widest size of 140 gets a strut of 5 - 70 + 140 =
		// 75, putting the text field at 145.
		timestampPanel.add(Box.createHorizontalStrut(strut - timestampLabel.getPreferredSize().width + biggestLabelSize));
		timestampPanel.add(timestampText);
		timestampPanel.add(GuiUtils.getVariableLabel());

		// timestamp format panel
		JPanel timestampFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		timestampFormatPanel.add(timestampFormatLabel);
		timestampFormatPanel.add(Box.createHorizontalStrut(strut - timestampFormatLabel.getPreferredSize().width + biggestLabelSize));
		timestampFormatPanel.add(timestampFormatBox);

		// timestamp type panel
		JPanel timestampTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		timestampTypePanel.add(timestampTypeLabel);
		timestampTypePanel.add(Box.createHorizontalStrut(strut - timestampTypeLabel.getPreferredSize().width + biggestLabelSize));
		timestampTypePanel.add(timestampTypeBox);

		// The four rows get equal height, in the order path, timestamp, format, type.
		JPanel centerPanel = new JPanel(new GridLayout(4, 1, 5, 0));
		centerPanel.add(filepathPanel);
		centerPanel.add(timestampPanel);
		centerPanel.add(timestampFormatPanel);
		centerPanel.add(timestampTypePanel);
		getContentPane().add(centerPanel, BorderLayout.CENTER);

		// Set the buttons to do something
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		directoryButton.addActionListener(this);

		// Display the dialog
		this.path = path;
		loadData();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);

		new HelpFile(this);
		// Closing the window from its frame goes through cancel, which disposes the dialog.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	/**
	 * Restores the form only when path names an existing task, and disables the title field so
	 * that task keeps its title. Indices 1 to 4 must match the order used in save.
	 */
	public void loadData() {
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			titleText.setEnabled(false);
			filepathText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			timestampText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			// setSelectedItem on a non-editable combo box ignores a value that is not in its list,
			// so an unknown stored format or type leaves the current selection, the first item, in
			// place.
			timestampFormatBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[3]));
			timestampTypeBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[4]));
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();

			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();
			else if (cmd.equals(MessagesGui.getString("All.save")))
				save();
			else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP");

			} else if (cmd.equals("browse")) {
				browse();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void cancel() {
		dispose();
	}

	public void browse() {
		new FilePathSelector(filepathText, JFileChooser.FILES_AND_DIRECTORIES, 3033334);
	}

	/**
	 * When editing, this starts from the task's existing properties so that keys not set here
	 * survive; a new task starts from an empty set.
	 */
	public void save() {
		try {
			// Load up the properties file
			Properties props = new Properties();
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}
			// Save the properties
			String titleSelected = titleText.getText();
			// Without a title the user sees an error and the dialog stays open for correction.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Now lets see if the title is okay
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;

			// A false result from TaskTree.checkValidTitle has already returned without closing
			// the dialog. The title goes both under Task.TASK_TITLE and as parameter 0.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP");
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// these are specific to this task
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], filepathText.getText());
			props.setProperty(Task.PARAMETERS[2], timestampText.getText());
			// Both boxes always have a selection, since their lists are non-empty and a JComboBox
			// starts on its first item, so toString stores the chosen item's string.
			props.setProperty(Task.PARAMETERS[3], timestampFormatBox.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[4], timestampTypeBox.getSelectedItem().toString());
			// save the data to the task table

			TaskPane.updateTaskTable(props, path);

			// Check to see if invoked by a task sequence
			if (parentFrame instanceof TaskSequence) {
				// Opened from a task sequence, the saved task's title is appended to it as a new
				// step.
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			// Disposal comes only after the update succeeds; an exception jumps past it to the log
			// call.
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
