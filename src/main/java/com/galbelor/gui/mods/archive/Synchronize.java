/*
 * A non-modal Swing dialog creates or edits one synchronize task, with fields for the title,
 * source and target folders, action, file and folder filters, and two checkboxes. The constructor
 * builds the form and fills it through loadData when a task path is given; an empty path starts a
 * new task. It then shows the dialog. actionPerformed sends each button to save, cancel, help or a
 * folder picker. save checks the title and the folder pair, then writes the fields under
 * Task.PARAMETERS indices 0 to 7 and passes them to TaskPane.updateTaskTable. loadData reads the
 * same indices back, so the two methods must keep the same keys and value formats.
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

/**
 * Each widget and the path are package-private fields shared by the constructor, loadData and
 * save. The dialog itself listens to all five buttons.
 */
public class Synchronize extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	// ====================================================================
	/**
	 * Creates an instance of the File Sync/Copy task dialog.
	 */
	public Synchronize(JFrame f, String path) {
		// The false argument makes the dialog non-modal, so the constructor returns while the
		// dialog stays open. Saving then happens later, through actionPerformed.
		super(f, Messages.getString("TaskTypes.SYNCHRONIZE"), false);

		parentFrame = f;

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The size is 85% of the screen width and 80% of its height; a 1920x1080 screen gives
		// 1632x864.
		int frameWidth = scrnSize.width * 17 / 20, frameHeight = scrnSize.height * 8 / 10;

		this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		// Intialize and add the layers.
		getContentPane().setLayout(new BorderLayout(10, 5));

		// Create all the widgets.
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		// Create all the widgets.
		sourceDirButton = new JButton(Images.DIR24);
		sourceDirButton.setActionCommand("sourceBrowse");
		sourceDirButton.setBorderPainted(false);
		targetDirButton = new JButton(Images.DIR24);
		targetDirButton.setActionCommand("targetBrowse");
		targetDirButton.setBorderPainted(false);

		// Create all the labels.
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		sourceDirLabel = new JLabel(MessagesGui.getString("Copy.sourceDirLabel"), SwingConstants.RIGHT);
		targetDirLabel = new JLabel(MessagesGui.getString("Copy.targetDirLabel"), SwingConstants.RIGHT);
		fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
		folderFilterLabel = new JLabel(MessagesGui.getString("Synchronize.folderFilterLabel"), SwingConstants.RIGHT);

		// Create all the text fields.
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		sourceDirText = new JTextField(25);
		sourceDirText.addMouseListener(new CopyPasteClipboard(sourceDirText));
		targetDirText = new JTextField(25);
		targetDirText.addMouseListener(new CopyPasteClipboard(targetDirText));
		fileFilterText = new JTextField(15);
		fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
		folderFilterText = new JTextField(15);
		folderFilterText.addMouseListener(new CopyPasteClipboard(folderFilterText));
		synchronizeActionLabel = new JLabel(MessagesGui.getString("Synchronize.actionLabel"), SwingConstants.RIGHT);
		// actionItems already holds the three translated action names here, because field
		// initializers run before the constructor body.
		actionBox = new JComboBox<Object>(actionItems);

		// Create the boolean checkboxes.
		includeDirCheck = new JCheckBox(MessagesGui.getString("All.includeDirs"), false);
		criticalFolderCheck = new JCheckBox(MessagesGui.getString("Delete.checkCriticalFolder"), true);

		// Designing the User Interface Layers.
		// 1st Layer
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);

		p1.add(new FeedBack(this.getClass().getName()).getButton());

		// 2nd Layer
		int strut = 5;
		// The widest label is tracked so that every row's strut can pad its own label out to the
		// same width.
		int biggestLabelSize = Math.max(targetDirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, sourceDirLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, folderFilterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, synchronizeActionLabel.getPreferredSize().width);

		JPanel p2 = new JPanel(new BorderLayout());
		JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p14.add(titleLabel);
		// Each label's width plus its strut equals biggestLabelSize + 5, so the text fields line
		// up. For example, with a widest label of 120 and a title label of 80, the strut is 45,
		// and 80 + 45 = 125.
		p14.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p14.add(titleText);
		p2.add(p14, BorderLayout.WEST);
		JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 0));
		p3.add(p1);
		p3.add(p2); 
		getContentPane().add(p3, BorderLayout.NORTH);

		// 3rd Layer
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(sourceDirLabel);
		p4.add(Box.createHorizontalStrut(strut - sourceDirLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(sourceDirText);
		p4.add(GuiUtils.getVariableLabel());
		p4.add(sourceDirButton);

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(targetDirLabel);
		p5.add(Box.createHorizontalStrut(strut - targetDirLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(targetDirText);
		p5.add(GuiUtils.getVariableLabel());
		p5.add(targetDirButton);

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(fileFilterLabel);
		p6.add(Box.createHorizontalStrut(strut - fileFilterLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(fileFilterText);
		p6.add(HelpFile.addComponentHelp("filenameFilter"));
		p6.add(Box.createHorizontalStrut(10));
		p6.add(GuiUtils.getVariableLabel());
		p6.add(includeDirCheck);
		
		JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6b.add(folderFilterLabel);
		p6b.add(Box.createHorizontalStrut(strut - folderFilterLabel.getPreferredSize().width + biggestLabelSize));
		p6b.add(folderFilterText);
		p6b.add(HelpFile.addComponentHelp("filenameFilter"));
		p6b.add(Box.createHorizontalStrut(10));
		p6b.add(GuiUtils.getVariableLabel());
		
		JPanel p4a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4a.add(synchronizeActionLabel);
		p4a.add(Box.createHorizontalStrut(strut - synchronizeActionLabel.getPreferredSize().width + biggestLabelSize));
		p4a.add(actionBox);		
		
		JPanel p10 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p10.add(criticalFolderCheck);

		// Six rows, one panel per row, filled in the order source, target, action, file filter,
		// folder filter, critical-folder check.
		JPanel p11 = new JPanel(new GridLayout(6, 1, 5, 0));
		p11.add(p4);
		p11.add(p5);
		p11.add(p4a);
		p11.add(p6);
		p11.add(p6b);
		p11.add(p10);

		getContentPane().add(p11, BorderLayout.CENTER);

		// Handling events.
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		sourceDirButton.addActionListener(this);
		targetDirButton.addActionListener(this);

		this.path = path;
		// The fields are filled before pack, so the preferred sizes already reflect the loaded
		// values.
		loadData();

		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);

		// Closing the window goes through exit, which only disposes, so nothing is saved.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
	}

	// ====================================================================
	/**
	 * Loads the task data associated with the template.
	 */
	public void loadData() {

		// An empty path means a new task, so the widgets keep their defaults: include folders
		// unchecked, critical folder check on.
		if (path.length() > 0) {

			// Task parameters.
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			titleText.setEnabled(false); // Do not allow title modification of an existing task.
			sourceDirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			targetDirText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			// The file stores a message key. It is translated to the display string so that it
			// matches one of actionItems, and save turns it back with Messages.getKey.
			actionBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[3])));

			String temp = ReadData.getPar(path, Task.PARAMETERS[4]);
			// Only the exact string "true" checks the box; any other value leaves the default,
			// which is unchecked.
			if (temp.equals("true"))
				includeDirCheck.setSelected(true);

			fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
			folderFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
			
			temp = ReadData.getPar(path, Task.PARAMETERS[7]);
			// The critical-folder check starts on, and only the exact string "false" turns it off.
			if (temp.equals("false"))
				criticalFolderCheck.setSelected(false);
		}
	}

	// ====================================================================
	/**
	 * Our finalizer.
	 */
	public void finalize() throws Throwable {

		dispose();
	}

	// ====================================================================
	/**
	 * Responds to button events appropriately.
	 * @param ae
	 *            The action event.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			// Get the command string - this identifies the button.
			String cmd = ae.getActionCommand();

			// The save, cancel and help buttons get no explicit action command, so Swing uses each
			// button's text. That is why they are compared against the same message strings used
			// as their labels. The icon-only browse buttons need the explicit commands set in the
			// constructor.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();
			else if (cmd.equals(MessagesGui.getString("All.save")))
				save();
			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile("TaskTypes.SYNCHRONIZE");
			else if (cmd.equals("sourceBrowse"))
				sourceBrowse();
			else if (cmd.equals("targetBrowse"))
				targetBrowse();

		} catch (Exception e) {
			// Any exception from a handler is only logged, and the dialog stays open.
			Log.debug(e);
		}
	}

	// ====================================================================
	/**
	 * Handles the cancel.
	 */
	public void cancel() {

		dispose();
	}

	// ====================================================================
	/**
	 * Exits.
	 */
	public void exit() {

		dispose();
	}

	// ====================================================================
	/**
	 * Chooses the source directory where the operation is carried out.
	 */
	public void sourceBrowse() {

		// The picker writes the chosen folder path into sourceDirText.
		new FilePathSelector(sourceDirText, JFileChooser.DIRECTORIES_ONLY, 189647);
	}

	// ====================================================================
	/**
	 * Chooses the target directory.
	 */
	public void targetBrowse() {

		// The picker writes the chosen folder path into targetDirText.
		new FilePathSelector(targetDirText, JFileChooser.DIRECTORIES_ONLY, 176437);
	}

	// ====================================================================
	/**
	 * Creates the task or template with the specified comment. For example, the file sync/copy properties are
	 * saved in the task or template file.
	 */
	public void save() {
		try {

			Properties props = new Properties();
			// For an existing task, the stored properties are loaded first, so keys this dialog
			// does not set are kept when it is written back.
			if (path.length() > 0)
				props = UtilityMethods.loadProperties(path);

			String titleSelected = titleText.getText();
			// Each failed check shows a message and returns before anything is handed to TaskPane,
			// so nothing is written.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Check if task title already exists.
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;

			// The target directory must not be within the source directory.
			String targetDirPath = targetDirText.getText().toLowerCase();
			// Both paths are lowercased, so the checks below ignore case. Ending the source with a
			// separator means a sibling such as "c:\data2" does not match source "c:\data".
			// Target "c:\data\sub" contains "c:\data\" and is rejected, but only when folders are
			// included.
			String sourceDirPath = sourceDirText.getText().toLowerCase();
			// After this step sourceDirPath always ends with a separator, which both checks below
			// depend on.
			if (!sourceDirPath.endsWith(File.separator))
				sourceDirPath += File.separator;
			if ((targetDirPath.indexOf(sourceDirPath) > -1) && includeDirCheck.isSelected()) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Copy.notValidCombinationOfCopyDir"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// The source directory must not be equal to that of target directory.
			if (targetDirPath.equals(sourceDirPath) || (targetDirPath + File.separator).equals(sourceDirPath)) {
				// This check catches equal folders even when folders are not included, which the
				// containment check skips. Target "c:\data" plus a separator gives "c:\data\",
				// which equals the normalized source.
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Copy.notValidCombinationOfCopyDir"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// The comment comes from TaskTree for this path rather than from a field on this form.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.SYNCHRONIZE"));

			props.setProperty("Task.TASK_TITLE", titleText.getText());

			// Task parameters.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], sourceDirText.getText());
			props.setProperty(Task.PARAMETERS[2], targetDirText.getText());
			// The display text is saved as its message key, which is the format loadData
			// translates back.
			props.setProperty(Task.PARAMETERS[3],  Messages.getKey(actionBox.getSelectedItem().toString()));
			// Boolean.toString yields "true" or "false", the exact strings loadData tests for.
			props.setProperty(Task.PARAMETERS[4], new Boolean(includeDirCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[5], fileFilterText.getText());
			props.setProperty(Task.PARAMETERS[6], folderFilterText.getText());

			String temp = "false";
			if (criticalFolderCheck.isSelected())
				temp = "true";
			props.setProperty(Task.PARAMETERS[7], temp);

			// The assembled properties are handed over together with the original path, which is
			// empty for a new task.
			TaskPane.updateTaskTable(props, path);

			// If called from a Sequence object, need to set to it.
			if (parentFrame instanceof TaskSequence) {
				// When the dialog was opened from a task sequence, the saved task's title is
				// appended to that sequence as a new step.
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			// The dialog closes only after a successful save; if an exception is thrown before
			// this point, it stays open.
			exit();

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	// ====================================================================
	// Data Fields.

	// The variables for the commands.
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;

	JButton sourceDirButton;
	JButton targetDirButton;

	JLabel titleLabel;
	
	JLabel sourceDirLabel;
	JLabel targetDirLabel;
	
	JLabel synchronizeActionLabel;
	
	JLabel fileFilterLabel;
	JLabel folderFilterLabel;

	JTextField titleText;
	JTextField sourceDirText;
	JTextField targetDirText;
	JTextField fileFilterText;
	JTextField folderFilterText;
	
	JComboBox<Object> actionBox;

	JCheckBox includeDirCheck;
	JCheckBox criticalFolderCheck;
	
	//	Local members.
	String path;

	/**
	 * Each shown action is a translated string, and the order here is the order of the combo box
	 * entries.
	 */
	Object[] actionItems = { Messages.getString("SynchronizeTask.BIDIRECTIONAL_MIRROR"),
												Messages.getString("SynchronizeTask.UNIDIRECTIONAL_COPY"),
												Messages.getString("SynchronizeTask.UNIDIRECTIONAL_MIRROR") };

	/**
	 * This is the owner frame passed to the constructor. save checks it to decide whether to add a
	 * sequence step.
	 */
	JFrame parentFrame;
}
