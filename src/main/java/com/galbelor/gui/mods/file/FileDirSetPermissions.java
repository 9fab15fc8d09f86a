/*
 * Provides a non-modal dialog for creating or editing a task that sets read, write and execute
 * permissions on a file or directory path, each with an "Owner Only" option. The constructor
 * builds the form, fills it through loadData when path is non-empty, and then shows it. Button
 * clicks pass through actionPerformed to save, cancel, browse or help. save checks the title,
 * writes the form into a Properties set keyed by Task.PARAMETERS, and hands it to
 * TaskPane.updateTaskTable. When the owning frame is a TaskSequence, save also appends the task
 * there as a new step, so loadData and save must use the same parameter index for each control.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FileDirSetPermissions extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 1L;

	JButton cancelButton;

	JButton applyButton;

	JButton helpButton;

	JButton directoryButton;

	JLabel titleLabel;

	JLabel filepathLabel;

	private JTextField titleText;

	private JTextField filepathText;

	private JCheckBox readCheck;
	
	private JCheckBox readOwnerOnlyCheck;
	
	private JCheckBox writeCheck; 
	
	private JCheckBox writeOwnerOnlyCheck;
	
	private JCheckBox executeCheck;
	
	private JCheckBox executeOwnerOnlyCheck;
	
	String path;

	Properties props = new Properties();

	JFrame parentFrame;

	public FileDirSetPermissions(JFrame frame, String path) {

		// The final false makes the dialog non-modal, so the parent frame stays usable while it is
		// open.
		super(frame, Messages.getString("TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS"), false);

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
		// This button shows only an icon and has no text, so it needs an explicit command; the
		// text buttons report their label as the command, which is what actionPerformed matches.
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted(false);
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		filepathLabel = new JLabel("File or Directory Path", SwingConstants.RIGHT);
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		filepathText = new JTextField(25);
		filepathText.addMouseListener(new CopyPasteClipboard(filepathText));
		// These are the defaults for a new task: read for everyone, and write and execute for the
		// owner only. loadData overwrites them when an existing task is edited.
		readCheck = new JCheckBox("Read", true);
		readOwnerOnlyCheck = new JCheckBox("Owner Only", false);
		writeCheck = new JCheckBox("Write", true);
		writeOwnerOnlyCheck = new JCheckBox("Owner Only", true);
		executeCheck = new JCheckBox("Execute", true);
		executeOwnerOnlyCheck = new JCheckBox("Owner Only", true);
		

		// Put the save, cancel, help and feedback buttons in a panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(getClass().getName()).getButton());

		int strut = 5;

		// This is the widest of the left-hand labels and checkboxes, used so that the control in
		// every row starts at the same x position.
		int biggestLabelSize = Math.max(filepathLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(readCheck.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(writeCheck.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(executeCheck.getPreferredSize().width, biggestLabelSize);


		// title panel
		JPanel titlePanel = new JPanel(new BorderLayout());
		JPanel titleRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		titleRowPanel.add(titleLabel);
		// The strut brings label plus strut to biggestLabelSize + 5 in every row. For example, a
		// 60-pixel label with a widest size of 140 gets an 85-pixel strut, and 60 + 85 = 145.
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
		
		// read permission panel
		JPanel readPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		readPanel.add(readCheck);
		readPanel.add(Box.createHorizontalStrut(strut - readCheck.getPreferredSize().width + biggestLabelSize));
		readPanel.add(readOwnerOnlyCheck);

		// write permission panel
		JPanel writePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		writePanel.add(writeCheck);
		writePanel.add(Box.createHorizontalStrut(strut - writeCheck.getPreferredSize().width + biggestLabelSize));
		writePanel.add(writeOwnerOnlyCheck);
		
		// execute permission panel
		JPanel executePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		executePanel.add(executeCheck);
		executePanel.add(Box.createHorizontalStrut(strut - executeCheck.getPreferredSize().width + biggestLabelSize));
		executePanel.add(executeOwnerOnlyCheck);

		// GridLayout gives the four rows equal height, in the order path, read, write, execute.
		JPanel centerPanel = new JPanel(new GridLayout(4, 1, 5, 0));
		centerPanel.add(filepathPanel);
		centerPanel.add(readPanel);
		centerPanel.add(writePanel);
		centerPanel.add(executePanel);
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
	 * Fills the form from the stored task only when path is non-empty, and disables the title
	 * field so an existing task keeps its title. A Boolean built from a string is true only for
	 * "true" in any letter case, so a missing or other value leaves that checkbox cleared.
	 */
	public void loadData() {
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			titleText.setEnabled(false);
			filepathText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			// Indices 2 to 7 pair each checkbox with a parameter slot, in the same order save
			// writes them.
			readCheck.setSelected(new Boolean(ReadData.getPar(path, Task.PARAMETERS[2])).booleanValue());
			readOwnerOnlyCheck.setSelected(new Boolean(ReadData.getPar(path, Task.PARAMETERS[3])).booleanValue());
			writeCheck.setSelected(new Boolean(ReadData.getPar(path, Task.PARAMETERS[4])).booleanValue());
			writeOwnerOnlyCheck.setSelected(new Boolean(ReadData.getPar(path, Task.PARAMETERS[5])).booleanValue());
			executeCheck.setSelected(new Boolean(ReadData.getPar(path, Task.PARAMETERS[6])).booleanValue());
			executeOwnerOnlyCheck.setSelected(new Boolean(ReadData.getPar(path, Task.PARAMETERS[7])).booleanValue());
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
				new HelpFile("TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS");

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
		new FilePathSelector(filepathText, JFileChooser.FILES_AND_DIRECTORIES, 301334);
	}
	
	/**
	 * Starts from the stored task's properties when editing, so keys this dialog does not set are
	 * kept, or from an empty set for a new task.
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
			// An empty title shows an error and returns without closing, so the user can correct
			// it.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Now lets see if the title is okay
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;

			// The title was rejected above if TaskTree.checkValidTitle returned false, which ends
			// save silently with the dialog still open. From here the title is stored both under
			// Task.TASK_TITLE and as parameter 0.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS");
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// these are specific to this task
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], filepathText.getText());
			// Checkbox states are stored as the strings "true" or "false", which loadData parses
			// back.
			props.setProperty(Task.PARAMETERS[2], new Boolean(readCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[3], new Boolean(readOwnerOnlyCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[4], new Boolean(writeCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[5], new Boolean(writeOwnerOnlyCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[6], new Boolean(executeCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[7], new Boolean(executeOwnerOnlyCheck.isSelected()).toString());
			// save the data to the task table
			TaskPane.updateTaskTable(props, path);

			// Check to see if invoked by a task sequence
			if (parentFrame instanceof TaskSequence) {
				// When the dialog was opened from a task sequence, the saved task's title is added
				// to it as a new step.
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			// The dialog is disposed only after the table update and step append succeed; an
			// exception skips this line and is logged below.
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
