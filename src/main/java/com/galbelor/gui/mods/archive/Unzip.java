/*
 * Builds a non-modal dialog for creating or editing an unzip task, with fields for source folder,
 * file-name filter, extract folder, a subdirectory option and a keep-modification-time flag. The
 * constructor lays out the fields, fills them through loadData when path is non-empty, then shows
 * the dialog. Button clicks reach actionPerformed, which routes them by action command to save,
 * cancel, help or a folder chooser. save writes the fields to a Properties set under the same
 * Task.PARAMETERS indexes loadData reads (1 to 5), hands it to TaskPane.updateTaskTable, and
 * appends a step when the parent frame is a TaskSequence.
 */
package com.galbelor.gui.mods.archive;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Unzip extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	JButton	cancelButton;

	JButton	applyButton;

	JButton	helpButton;

	JButton	extractDirButton;
	
	JButton	sourceDirButton;

	JLabel	titleLabel;

	JLabel  sourceDirLabel;
	
	JLabel  fileFilterLabel;
	
	JLabel	extractDirLabel;
	
	JLabel	subdirectoryLabel;

	JTextField titleText;

	JTextField extractDirText;

	JTextField sourceDirText;
	
	JTextField fileFilterText;

	JComboBox subdirectoryBox;

	JCheckBox maintainModTimeCheck;

	/**
	 * Empty for a new task; otherwise the task location passed to ReadData.getPar and
	 * UtilityMethods.loadProperties, so its length decides between create and edit.
	 */
	String	path;

	/**
	 * Localized display texts for the subdirectory choices; save turns the shown text back into a
	 * key with Messages.getKey and loadData maps the stored key back with Messages.getString.
	 */
	Object subdirectoryItems[] = { Messages.getString("AppendFilenameCode.APPEND_NONE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE"), Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };

	/**
	 * Kept so save can check whether the dialog was opened from a TaskSequence.
	 */
	JFrame parentFrame;

	public Unzip(JFrame fr, String s) {
		super(fr, Messages.getString("TaskTypes.UNZIP"), false);

		parentFrame = fr;

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Initial bounds are a share of the screen, e.g. 1920x1080 gives 1632 wide (1920*17/20)
		// and 864 high (1080*8/10).
		int frameWidth = scrnSize.width * 17 / 20;
		int frameHeight = scrnSize.height * 8 / 10;
		this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		sourceDirButton = new JButton(Images.DIR24);
		// Icon-only buttons have no text, so they get explicit commands for actionPerformed to
		// match; the text buttons keep their label as command.
		sourceDirButton.setActionCommand("sourceDirBrowse");
		sourceDirButton.setBorderPainted(false);
		extractDirButton = new JButton(Images.DIR24);
		extractDirButton.setActionCommand("extractDirBrowse");
		extractDirButton.setBorderPainted(false);

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		extractDirLabel = new JLabel(MessagesGui.getString("Unzip.extractDirLabel"), SwingConstants.RIGHT);
		fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
		subdirectoryLabel = new JLabel(MessagesGui.getString("All.subdirectoryLabel"), SwingConstants.RIGHT);
		sourceDirLabel = new JLabel(MessagesGui.getString("Copy.sourceDirLabel"), SwingConstants.RIGHT);

		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

		fileFilterText = new JTextField(15);
		fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
		extractDirText = new JTextField(30);
		extractDirText.addMouseListener(new CopyPasteClipboard(extractDirText));
		sourceDirText  = new JTextField(30);
		sourceDirText.addMouseListener(new CopyPasteClipboard(sourceDirText));

		// Checked by default, so new tasks keep modification times unless the user clears it.
		maintainModTimeCheck = new JCheckBox(MessagesGui.getString("Unzip.0"), true);
		
		subdirectoryBox = new JComboBox(subdirectoryItems);
		// Editable so the user can type a value other than the three listed choices.
		subdirectoryBox.setEditable(true);
		subdirectoryBox.setToolTipText(MessagesGui.getString("All.subdirectoryToolTip"));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());

		int strut = 5;

		// Width of the widest of the title, extract and source labels, used to line up the text
		// fields that follow them.
		int biggestLabelSize = Math.max(extractDirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,  sourceDirLabel.getPreferredSize().width);
		
		JPanel titleRowPanel = new JPanel(new BorderLayout());
		JPanel titleLabelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		titleLabelPanel.add(titleLabel);
		// Pads each label to the widest one plus 5, e.g. widest 120 and this label 80 give a strut
		// of 45, so every field starts 125 pixels in.
		titleLabelPanel.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		titleLabelPanel.add(titleText);
		titleRowPanel.add(titleLabelPanel, BorderLayout.WEST);

		JPanel northPanel = new JPanel(new GridLayout(2, 1, 5, 0));
		northPanel.add(buttonPanel);
		northPanel.add(titleRowPanel);
		this.getContentPane().add(northPanel, BorderLayout.NORTH);

		
		JPanel sourceDirPanel = new JPanel( new FlowLayout(FlowLayout.LEFT));
		sourceDirPanel.add(sourceDirLabel);
		sourceDirPanel.add(Box.createHorizontalStrut(strut - sourceDirLabel.getPreferredSize().width + biggestLabelSize));
		sourceDirPanel.add(sourceDirText);
		sourceDirPanel.add(sourceDirButton);
		sourceDirPanel.add(GuiUtils.getVariableLabel());		
		
		JPanel fileFilterPanel = new JPanel( new FlowLayout(FlowLayout.LEFT));
		fileFilterPanel.add(fileFilterLabel);
		fileFilterPanel.add(Box.createHorizontalStrut(strut - fileFilterLabel.getPreferredSize().width + biggestLabelSize));
		fileFilterPanel.add(fileFilterText);
		fileFilterPanel.add( HelpFile.addComponentHelp("filenameFilter") );
		fileFilterPanel.add(Box.createHorizontalStrut(10));
		fileFilterPanel.add(GuiUtils.getVariableLabel());

		JPanel extractDirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		extractDirPanel.add(extractDirLabel);
		extractDirPanel.add(Box.createHorizontalStrut(strut - extractDirLabel.getPreferredSize().width + biggestLabelSize));
		extractDirPanel.add(extractDirText);
		extractDirPanel.add(extractDirButton);
		extractDirPanel.add(GuiUtils.getVariableLabel());

		JPanel subdirectoryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		subdirectoryPanel.add(subdirectoryLabel);
		subdirectoryPanel.add(subdirectoryBox);
		subdirectoryPanel.add(Box.createHorizontalStrut(10));
		subdirectoryPanel.add(GuiUtils.getVariableLabel());

		JPanel maintainModTimePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		maintainModTimePanel.add(maintainModTimeCheck);

		JPanel centerPanel = new JPanel(new GridLayout(5, 1, 5, 0));
		centerPanel.add(sourceDirPanel);
		centerPanel.add(fileFilterPanel);
		centerPanel.add(extractDirPanel);
		centerPanel.add(subdirectoryPanel);
		centerPanel.add(maintainModTimePanel);
		this.getContentPane().add(centerPanel, BorderLayout.CENTER);

		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		sourceDirButton.addActionListener(this);
		extractDirButton.addActionListener(this);

		// path must be set before loadData, which reads it to decide whether to fill the fields.
		path = s;
		loadData();
		pack();
		GuiUtils.centerMe(this);
		this.setVisible(true);
		new HelpFile(this);
		// Closing the window takes the same path as the Cancel button, discarding edits.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	/**
	 * Fills the fields from the stored task only when editing; for a new task all fields keep
	 * their constructor defaults.
	 */
	private void loadData() {
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			// The title is locked when editing, so save always checks and writes the title the
			// task already had.
			titleText.setEnabled(false);
			sourceDirText.setText( ReadData.getPar(path, Task.PARAMETERS[1]) );
			fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			extractDirText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
			// The stored value is a message key, so it is converted to display text before
			// selecting it in the box.
			subdirectoryBox.setSelectedItem(
					Messages.getString(ReadData.getPar(path, Task.PARAMETERS[4])));		
			String temp = ReadData.getPar(path, Task.PARAMETERS[5]);
			// Only the exact text "true" checks the box; any other stored value, including an
			// empty one, clears it.
			if(temp.equals("true")) maintainModTimeCheck.setSelected(true);
			else maintainModTimeCheck.setSelected(false);		
		}
	}

	/**
	 * Save, Cancel and Help are matched against the same localized strings used as their labels,
	 * because a JButton's default action command is its text.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {

			String cmd = ae.getActionCommand();

			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.UNZIP");
			} else if (cmd.equals("extractDirBrowse")) {
				extractDirBrowse();
			} else if (cmd.equals("sourceDirBrowse")) {
				sourceDirBrowse();
			}
		} catch (Exception e) {
			// Any failure in a handler is only logged, leaving the dialog open.
			com.galbelor.engine.utils.Log.debug(e);
		}
	}

	/**
	 * Disposes without saving, so nothing typed since opening is kept.
	 */
	private void cancel() {
		this.dispose();
	}

	private void extractDirBrowse() {
		// Opens a folder chooser that writes the picked path into the extract-folder field.
		new FilePathSelector(extractDirText, JFileChooser.DIRECTORIES_ONLY, 122227);
	}
	
	void sourceDirBrowse() {
		// Same as extractDirBrowse but fills the source-folder field.
		new FilePathSelector(sourceDirText, JFileChooser.DIRECTORIES_ONLY, 133337);
	}
	
	/**
	 * Validates the title, writes every field into the task's properties and closes the dialog; on
	 * an empty or rejected title it returns early and the dialog stays open.
	 */
	private void save() {
		try {
			Properties props = new Properties();
			// When editing, the existing properties are loaded first so keys this dialog does not
			// set are carried over unchanged.
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}

			String titleSelected = titleText.getText();

			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// Passing path lets TaskTree judge the title against the task being edited; a false
			// result stops the save with the dialog still open.
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;

			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.UNZIP"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// The title is stored twice, under Task.TASK_TITLE and as the first parameter.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], sourceDirText.getText());
			props.setProperty(Task.PARAMETERS[2], fileFilterText.getText());
			props.setProperty(Task.PARAMETERS[3], extractDirText.getText());
			// Stores the key for the shown text, e.g. the "append date" choice is saved as
			// AppendFilenameCode.APPEND_DATE.
			props.setProperty(Task.PARAMETERS[4], Messages.getKey(subdirectoryBox.getSelectedItem().toString()));
			// Saved as the text "true" or "false", matching the exact comparison in loadData.
			props.setProperty(Task.PARAMETERS[5], new Boolean(maintainModTimeCheck.isSelected())
					.toString());
			// Properties are handed over before the optional step is added and before the dialog
			// is disposed.
			TaskPane.updateTaskTable(props, path);

			// Only when opened from a task sequence is the saved title also added to that sequence
			// as a new step.
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			// Reached only after a successful save; an exception skips it and leaves the dialog
			// open.
			this.dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

}
