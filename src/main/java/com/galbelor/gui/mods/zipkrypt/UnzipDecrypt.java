/*
 * Shows a modeless Swing dialog for editing one unzip-and-decrypt task and writes the result back
 * as task properties. The constructor builds the form, fills it through loadData when path is
 * non-empty, then packs, centres and shows it. Button clicks go to actionPerformed, which
 * dispatches on the action command string. save copies every field into a Properties object under
 * the Task.PARAMETERS keys, encrypts the password, and passes the result to
 * TaskPane.updateTaskTable. When the parent frame is a TaskSequence, it also adds the task as a
 * step there.
 */
package com.galbelor.gui.mods.zipkrypt;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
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
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The dialog is its own ActionListener for all five buttons, so every click passes through
 * actionPerformed.
 */
public class UnzipDecrypt extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton, directoryButton,
			targetDirButton;
	JLabel titleLabel, passwordLabel, passwordHintLabel, dirLabel,
			fileFilterLabel, folderFilterLabel, subdirectoryLabel,
			targetDirLabel;
	JComboBox comparisonBox, periodTypeBox, subdirectoryBox, decryption;
	JCheckBox dateCheck, includeDirCheck;
	JTextField titleText, dirText, passwordHintText, fileFilterText,
			folderFilterText, timeValueText, targetDirText;
	JPasswordField passwordText;
	/**
	 * Location of the stored task; an empty string means a new task, and both loadData and save
	 * branch on its length.
	 */
	String path;
	/**
	 * The first five entries are literal tokens stored as shown, the last three are localized
	 * labels; save stores Messages.getKey of the selection and loadData maps it back through
	 * Messages.getString.
	 */
	Object[] subdirectoryItems =
	{ "", "$%DATES::MMddyy%$", "$%DATES::ddMMyy%$", "$%DATES::MMddyy-hhmmss%$",
			"$%DATES::ddMMyy-hhmmss%$", Messages.getString("AppendFilenameCode.APPEND_NONE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE"), 
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };
	/**
	 * Localized labels; save stores Messages.getKey of the selected label, and loadData turns the
	 * stored value back into a label with Messages.getString so setSelectedItem can match it.
	 */
	Object[] comparisonItems =
	{ Messages.getString("VariablesTask.OLDER_THAN"),
			Messages.getString("VariablesTask.NEWER_THAN"),
			Messages.getString("VariablesTask.BETWEEN") };
	Object[] periodTypeItems =
	{ Messages.getString("Schedule.MINUTE"), Messages.getString("Schedule.HOUR"),
			Messages.getString("Schedule.DAY") };
	JFrame parentFrame;

	// Class constructor. Place title name in the frame's title bar
	public UnzipDecrypt(JFrame parent, String path, String sourceDir,
			String filename)
	{
		// Invokes the base-class constructor to set the dialog modality.
		super(parent, Messages.getString("TaskTypes.ZIP_DECRYPT"), false);
		parentFrame = parent;
		// Sets size of frame
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Multiplying before dividing keeps integer precision, e.g. a 1920x1080 screen gives
		// 1920*17/20 = 1632 wide and 1080*8/10 = 864 high.
		int frameWidth = scrnSize.width * 17 / 20;
		int frameHeight = scrnSize.height * 8 / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));
		// Buttons
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		directoryButton = new JButton(Images.DIR24);
		// Icon buttons have no label text to serve as a command, so actionPerformed recognizes
		// these two by the explicit "browse" and "targetBrowse" strings.
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted(false);
		// Labels
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
		passwordLabel = new JLabel("Password", JLabel.RIGHT);
		passwordHintLabel = new JLabel("Password Hint", JLabel.RIGHT);
		// PASSWORD HINT
		passwordHintText = new JTextField(25);
		// END PASSWORD HINT
		dirLabel = new JLabel("Directory containing zip file(s)",
				JLabel.RIGHT);
		fileFilterLabel = new JLabel("Zip filename(s)", JLabel.RIGHT);
		folderFilterLabel = new JLabel(MessagesGui
				.getString("Synchronize.folderFilterLabel"), JLabel.RIGHT);
		// Text fields
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		dirText = new JTextField(sourceDir, 25);
		dirText.addMouseListener(new CopyPasteClipboard(dirText));
		fileFilterText = new JTextField(filename, 15);
		fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
		folderFilterText = new JTextField(15);
		folderFilterText.addMouseListener(new CopyPasteClipboard(
				folderFilterText));
		// Defaults to 1, the same value save puts back when the field is left empty.
		timeValueText = new JTextField(5);
		timeValueText.setText("1");
		passwordText = new JPasswordField(25);
		// Combo boxes
		comparisonBox = new JComboBox(comparisonItems);
		periodTypeBox = new JComboBox(periodTypeItems);
		// Check buttons
		dateCheck = new JCheckBox("Unzip file if modified date is", false);
		includeDirCheck = new JCheckBox(MessagesGui
				.getString("All.includeDirs"), false);
		subdirectoryLabel = new JLabel(MessagesGui
				.getString("All.subdirectoryLabel"), JLabel.RIGHT);
		subdirectoryBox = new JComboBox(subdirectoryItems);
		// Editable, so the user may type a value that is not in the list; save passes that text
		// through Messages.getKey like any listed item.
		subdirectoryBox.setEditable(true);
		subdirectoryBox.setToolTipText(MessagesGui
				.getString("All.subdirectoryToolTip"));
		targetDirLabel = new JLabel("Place unzipped files in", JLabel.RIGHT);
		targetDirText = new JTextField(25);
		targetDirText.addMouseListener(new CopyPasteClipboard(targetDirText));
		targetDirButton = new JButton(Images.DIR24);
		targetDirButton.setActionCommand("targetBrowse");
		targetDirButton.setBorderPainted(false);
		// The button panel. It hosts Save, Cancel, Help and feedback buttons.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		// The feedback button is keyed by this class's fully qualified name.
		buttonPanel.add((new FeedBack((this.getClass()).getName())).getButton());
		getContentPane().add(buttonPanel, BorderLayout.NORTH);
		// Align the fields by padding each label up to the widest one.
		int strut = 5;
		// Widest of the title, directory, file-filter and target labels; the other labels are not
		// included in this maximum.
		int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width,
				titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, targetDirLabel
				.getPreferredSize().width);
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		titlePanel.add(titleLabel);
		// Strut width is strut minus the label's own width plus biggestLabelSize, so label plus
		// strut equals biggestLabelSize + 5 and the fields line up; e.g. widest 200 and label 60
		// give a 145 strut.
		titlePanel.add(Box.createHorizontalStrut(strut
				- titleLabel.getPreferredSize().width + biggestLabelSize));
		titlePanel.add(titleText);
		JPanel passwordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		passwordPanel.add(passwordLabel);
		passwordPanel.add(Box.createHorizontalStrut(strut
				- passwordLabel.getPreferredSize().width + biggestLabelSize));
		passwordPanel.add(passwordText);
		// PASSWORD HINT
		JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		descriptionPanel.add(passwordHintLabel);
		descriptionPanel.add(Box.createHorizontalStrut(strut
				- passwordHintLabel.getPreferredSize().width + biggestLabelSize));
		descriptionPanel.add(passwordHintText);
		// END PASSWORD HINT
		JPanel dirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		dirPanel.add(dirLabel);
		dirPanel.add(Box.createHorizontalStrut(strut
				- dirLabel.getPreferredSize().width + biggestLabelSize));
		dirPanel.add(dirText);
		dirPanel.add(GuiUtils.getVariableLabel());
		dirPanel.add(directoryButton);
		JPanel fileFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fileFilterPanel.add(fileFilterLabel);
		fileFilterPanel.add(Box.createHorizontalStrut(strut
				- fileFilterLabel.getPreferredSize().width + biggestLabelSize));
		fileFilterPanel.add(fileFilterText);
		fileFilterPanel.add(HelpFile.addComponentHelp("filenameFilter"));
		fileFilterPanel.add(Box.createHorizontalStrut(10));
		fileFilterPanel.add(GuiUtils.getVariableLabel());
		JPanel folderFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		folderFilterPanel.add(folderFilterLabel);
		folderFilterPanel.add(Box.createHorizontalStrut(strut
				- folderFilterLabel.getPreferredSize().width + biggestLabelSize));
		folderFilterPanel.add(folderFilterText);
		folderFilterPanel.add(HelpFile.addComponentHelp("filenameFilter"));
		folderFilterPanel.add(Box.createHorizontalStrut(10));
		folderFilterPanel.add(GuiUtils.getVariableLabel());
		JPanel datePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		datePanel.add(dateCheck);
		datePanel.add(comparisonBox);
		datePanel.add(timeValueText);
		datePanel.add(periodTypeBox);
		JPanel includeDirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		includeDirPanel.add(includeDirCheck);
		JPanel targetDirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		targetDirPanel.add(targetDirLabel);
		targetDirPanel.add(Box.createHorizontalStrut(strut
				- targetDirLabel.getPreferredSize().width + biggestLabelSize));
		targetDirPanel.add(targetDirText);
		targetDirPanel.add(GuiUtils.getVariableLabel());
		targetDirPanel.add(targetDirButton);
		JPanel subdirectoryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		subdirectoryPanel.add(subdirectoryLabel);
		subdirectoryPanel.add(subdirectoryBox);
		subdirectoryPanel.add(Box.createHorizontalStrut(10));
		subdirectoryPanel.add(GuiUtils.getVariableLabel());
		
		// The central panel
		JPanel centerPanel = new JPanel(new GridLayout(10, 1, 5, 0));
		centerPanel.add(titlePanel);
		centerPanel.add(passwordPanel);
		// PASSWORD HINT
		centerPanel.add(descriptionPanel);
		centerPanel.add(dirPanel);
		centerPanel.add(targetDirPanel);
		centerPanel.add(fileFilterPanel);
		centerPanel.add(folderFilterPanel);
		centerPanel.add(includeDirPanel);
		centerPanel.add(datePanel);
		centerPanel.add(subdirectoryPanel);
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		// Button listeners
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		directoryButton.addActionListener(this);
		targetDirButton.addActionListener(this);
		// Must be set before loadData, which reads it to decide whether to fill the fields.
		this.path = path;
		loadData();
		pack();
		GuiUtils.centerMe(this);
		// Because the dialog is modeless this returns at once, so the help hook and window
		// listener are attached after the dialog is already visible.
		setVisible(true);
		new HelpFile(this);
		// Closing the window disposes it like Cancel, so nothing is written unless save ran.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				selectedExit();
			}
		});
	}

	/**
	 * Fills the form from the stored task, one ReadData.getPar call per field, using the same
	 * Task.PARAMETERS indices (1 to 11 and 20) that save writes; any exception is logged and stops
	 * the remaining steps, leaving later fields at their defaults.
	 */
	public void loadData()
	{
		try
		{
			if (path.length() > 0)
			{
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				// The title field is disabled for an existing task, so the title cannot be edited
				// from here.
				titleText.setEnabled(false);
				dirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
				String temp = ReadData.getPar(path, Task.PARAMETERS[3]);
				// Only the exact string "true" selects the box; any other stored value leaves it
				// at its default of unselected.
				if (temp.equals("true"))
				{
					dateCheck.setSelected(true);
				}
				comparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path,
						Task.PARAMETERS[4])));
				timeValueText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
				periodTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path,
						Task.PARAMETERS[6])));
				temp = ReadData.getPar(path, Task.PARAMETERS[7]);
				if (temp.equals("true"))
				{
					includeDirCheck.setSelected(true);
				}
				targetDirText.setText(ReadData.getPar(path, Task.PARAMETERS[8]));
				subdirectoryBox.setSelectedItem(Messages.getString(ReadData.getPar(path,
						Task.PARAMETERS[9])));
				passwordText.setText(ReadData.getPar(path, Task.PARAMETERS[10]));
				folderFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[11]));
				// PASSWORD HINT
				passwordHintText.setText(ReadData.getPar(path, Task.PARAMETERS[20]));
				// END PASSWORD HINT
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/**
	 * Disposes the dialog when the object is finalized.
	 */
	public void finalize() throws Throwable
	{
		this.dispose();
	}

	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd = ae.getActionCommand();
			// The text buttons have no explicit action command, so Swing reports their label text;
			// these comparisons must use the same MessagesGui keys the buttons were created with.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
			{
				cancel();
			}
			else if (cmd.equals(MessagesGui.getString("All.save")))
			{
				save();
			}
			else if (cmd.equals(MessagesGui.getString("All.help")))
			{
				// Opens help for this task type.
				new HelpFile("TaskTypes.ZIP_DECRYPT");
			}
			else if (cmd.equals("browse"))
			{
				this.browse();
			}
			else if (cmd.equals("targetBrowse"))
			{
				this.selectedTargetBrowse();
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/**
	 * Discards the dialog; nothing is written because properties change only inside save.
	 */
	void cancel()
	{
		this.dispose();
	}

	/**
	 * Shared by the window-close handler and a successful save.
	 */
	void selectedExit()
	{
		this.dispose();
	}

	/**
	 * Only an approved choice changes dirText; cancelling the chooser leaves the current text as
	 * it was.
	 */
	void browse()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			String dir = chooser.getSelectedFile().getPath();
			dirText.setText(dir);
		}
	}

	/**
	 * Same as browse but fills targetDirText.
	 */
	void selectedTargetBrowse()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			String dir = chooser.getSelectedFile().getPath();
			targetDirText.setText(dir);
		}
	}

	/**
	 * When editing an existing task, save starts from its loaded properties, so keys it does not
	 * set are kept; a new task starts from an empty Properties.
	 */
	public void save()
	{
		try
		{
			Properties props = new Properties();
			if (this.path.length() > 0)
			{
				props = UtilityMethods.loadProperties(this.path);
			}
			// Verify the validity of the title.
			String titleSelected = titleText.getText();
			// An empty title shows a message and returns with the dialog still open and nothing
			// stored.
			if (titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("All.pleaseEnterTitle"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// When TaskTree.checkValidTitle rejects the title, save returns without storing
			// anything and leaves the dialog open.
			if (!TaskTree.checkValidTitle(titleSelected, this.path, true))
			{
				return;
			}
			// Store all the properties in the specified list.
			props.setProperty("Task.TASK_TITLE", titleSelected);
			// The comment is taken from TaskTree for this path rather than from any field in this
			// dialog.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(this.path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.ZIP_DECRYPT");
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			props.setProperty(Task.PARAMETERS[1], dirText.getText());
			props.setProperty(Task.PARAMETERS[2], fileFilterText.getText());
			String temp;
			// Check boxes are stored as the strings "true" or "false", which is what loadData
			// compares against.
			if (dateCheck.isSelected())
			{
				temp = "true";
			}
			else
			{
				temp = "false";
			}
			props.setProperty(Task.PARAMETERS[3], temp);
			props.setProperty(Task.PARAMETERS[4], Messages.getKey(comparisonBox
					.getSelectedItem().toString()));
			// An empty value is replaced in the field itself, so the dialog shows 1 too; any other
			// text, numeric or not, is stored unchanged.
			if (timeValueText.getText().equals(""))
			{
				timeValueText.setText("1");
			}
			props.setProperty(Task.PARAMETERS[5], timeValueText.getText());
			props.setProperty(Task.PARAMETERS[6], Messages.getKey(periodTypeBox
					.getSelectedItem().toString()));
			if (includeDirCheck.isSelected())
			{
				temp = "true";
			}
			else
			{
				temp = "false";
			}
			props.setProperty(Task.PARAMETERS[7], temp);
			props.setProperty(Task.PARAMETERS[8], targetDirText.getText());
			props.setProperty(Task.PARAMETERS[9], Messages.getKey(subdirectoryBox
					.getSelectedItem().toString()));
			// The password characters are turned into a String and passed through
			// PasswordEncDec.encryptPassword before being stored.
			props.setProperty(Task.PARAMETERS[10], PasswordEncDec
					.encryptPassword(new String(passwordText.getPassword())));
			props.setProperty(Task.PARAMETERS[11], folderFilterText.getText());
			// PASSWORD HINT
			props.setProperty(Task.PARAMETERS[20], passwordHintText.getText());
			// END PASSWORD HINT
			TaskPane.updateTaskTable(props, this.path);
			// When the dialog was opened from a TaskSequence frame, the task is also added there
			// as a step, referenced by its title.
			if (parentFrame instanceof TaskSequence)
			{
				TaskSequence sequence = (TaskSequence) parentFrame;
				sequence.addNewStepToScript(titleText.getText());
			}
			// The dialog closes only after everything above has succeeded; an exception is logged
			// and leaves it open.
			selectedExit();
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}
}
