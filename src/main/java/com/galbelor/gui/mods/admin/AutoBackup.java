/*
 * Shows a non-modal form for defining an auto-backup task with a title, a backup directory and a
 * subdirectory naming choice. The constructor builds the form and calls loadData, which fills it
 * from the task file at path when path is non-empty. actionPerformed routes button clicks. save
 * validates the fields, writes properties through TaskPane.updateTaskTable, and adds the task as a
 * step when the parent frame is a TaskSequence. The subdirectory combo box shows localized text
 * while the task file stores the matching message key.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AutoBackup extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	JButton cancelButton;

	JButton applyButton;

	JButton helpButton;

	JButton targetDirButton;

	JLabel titleLabel;

	JLabel targetDirLabel;

	JLabel subdirectoryLabel;

	JTextField titleText;

	JTextField targetDirText;

	JComboBox subdirectoryBox;

	/**
	 * Task file being edited, or empty for a new task; loadData and save call methods on it, so it
	 * must not be null.
	 */
	String path;

	/**
	 * Localized texts of three AppendFilenameCode keys; loadData selects an entry by its text and
	 * save maps the text back with Messages.getKey.
	 */
	Object[] subdirectoryItems = { Messages.getString("AppendFilenameCode.APPEND_NONE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };

	JFrame parentFrame;

	public AutoBackup(JFrame frame, String path) {
		// Non-modal, so setVisible in the constructor returns at once and the remaining setup
		// still runs.
		super(frame, Messages.getString("TaskTypes.AUTO_BACKUP"), false);
		parentFrame = frame;

		// Get the size of the screen
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Starts at 85% by 80% of the screen, e.g. 1632 by 864 on 1920 by 1080; pack() then
		// resizes the dialog to its preferred size.
		int frameWidth = (scrnSize.width * 17) / 20;
		int frameHeight = (scrnSize.height * 8) / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		// Create and initialize fields
		getContentPane().setLayout(new BorderLayout(10, 5));
		// Text buttons keep their label as their action command, which is what actionPerformed
		// compares against; the icon-only browse button is given its own command.
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		targetDirButton = new JButton(Images.DIR24);
		targetDirButton.setActionCommand("targetBrowse");
		targetDirButton.setBorderPainted(false);

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		targetDirLabel = new JLabel(MessagesGui.getString("BackupRestore.backupDirectory"), SwingConstants.RIGHT);
		subdirectoryLabel = new JLabel(MessagesGui.getString("All.subdirectoryLabel"), SwingConstants.RIGHT);
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		targetDirText = new JTextField(25);
		targetDirText.addMouseListener(new CopyPasteClipboard(targetDirText));
		subdirectoryBox = new JComboBox(subdirectoryItems);
		subdirectoryBox.setToolTipText(MessagesGui.getString("All.subdirectoryToolTip"));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());

		// This is just to align the textBoxes so they look nice
		int strut = 5;
		// Only the title and target labels are aligned. The struts below make each label plus its
		// strut equal to the wider label plus 5, e.g. labels of 70 and 110 pixels get struts of 45
		// and 5.
		int biggestLabelSize = Math.max(targetDirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		JPanel titlePanel = new JPanel(new BorderLayout());

		JPanel titleRow = new JPanel(new FlowLayout(FlowLayout.CENTER));

		titleRow.add(titleLabel);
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

		// Two rows: the backup directory, then the subdirectory choice.
		JPanel centerPanel = new JPanel(new GridLayout(2, 1, 5, 0));
		centerPanel.add(targetDirRow);
		centerPanel.add(subdirectoryRow);

		getContentPane().add(centerPanel, BorderLayout.CENTER);

		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		targetDirButton.addActionListener(this);

		// Default title for a new task; loadData runs afterwards and overwrites it for an existing
		// task.
		titleText.setText("AutoBackup");

		this.path = path;
		loadData();

		// Size the window to fit its contents
		pack();

		// Center the window
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);

		// Closing the window goes through cancel, so the dialog is disposed the same way as with
		// the Cancel button.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { cancel();}
		});
	}

	/***************************************************************************
	 * If an existing task path is given, this will load its data into the
	 * fields
	 **************************************************************************/
	public void loadData() {
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			titleText.setEnabled(false);
			targetDirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			String subdirectory = Messages.getString(ReadData.getPar(path, Task.PARAMETERS[3]));
			subdirectoryBox.setSelectedItem(subdirectory);
		}
	}

	/***************************************************************************
	 * Handle button events
	 * 
	 * @param ae
	 *            ActionEvent
	 **************************************************************************/
	public void actionPerformed(ActionEvent ae) {
		// Exceptions from any handler are logged with Log.debug, and the dialog stays open.
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.AUTO_BACKUP");
			} else if (cmd.equals("targetBrowse")) {
				targetBrowse();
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
	 * Get a target dir to store the backup
	 **************************************************************************/
	private void targetBrowse() {
		new FilePathSelector(targetDirText, JFileChooser.DIRECTORIES_ONLY, 132377);
	}

	/***************************************************************************
	 * Save all the data and add it to the task pane
	 **************************************************************************/
	private void save() {
		// Validation order is non-empty title, then TaskTree.checkValidTitle, then an existing
		// directory. The directory check returns with no message shown, so the dialog simply stays
		// open.
		try {
			Properties props = new Properties();
			// Starting from the stored properties keeps keys this form does not write.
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
			if (!targetDir.isDirectory())
				return;

			// Writes slots 0, 1 and 3 only; slot 3 holds the subdirectory key found by
			// Messages.getKey from the shown text.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.AUTO_BACKUP"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], targetDirText.getText());
			String subdirectory = Messages.getKey(subdirectoryBox.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[3], subdirectory);

			// The sequence step is added only after the table update, and dispose runs last, so an
			// exception above skips the remaining steps and keeps the dialog open.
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
