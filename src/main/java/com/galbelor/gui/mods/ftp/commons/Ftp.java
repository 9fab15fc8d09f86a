/*
 * A modeless dialog that creates or edits an FTP task's settings. The constructor builds every
 * widget and splits them across a basic tab and an advanced tab. It then fills the profile list
 * from the FTP profiles file and, when a task path is given, loads that task's stored values
 * before showing itself. Button presses reach actionPerformed: save checks the title and the
 * permission digits, copies each widget into a Properties object keyed by the task parameter
 * names, and hands it to the task table. loadParms and save must use the same Task.PARAMETERS
 * index for each widget, because that index is the only link between a stored key and its field.
 */
package com.galbelor.gui.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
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
import com.galbelor.gui.utils.IntegerDocument;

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
import java.util.Enumeration;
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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Ftp extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JButton directoryButton;
	JButton backupDirButton;

	JLabel titleLabel;
	JLabel remoteDirLabel;
	JLabel subdirectoryLabel;
	JLabel appendLabel;
	JLabel localDirLabel;
	JLabel fileFilterLabel;
	JLabel folderFilterLabel;
	JLabel profileLabel;
	JLabel ftpTypeLabel;
	JLabel optionsLabel;
	JLabel permLabel;
	JLabel offsetLabel;
	JLabel renameLabel;
	JLabel renameFileFilterLabel;

	JTextField titleText;
	JTextField remoteDirText;
	JTextField localDirText;
	JTextField fileFilterText;
	JTextField folderFilterText;
	JTextField daysText;
	JTextField backupDirText;
	JTextField backupRemDirText;
	JTextField tempfileText;
	JTextField stagingText;
	JTextField permText;
	JTextField offsetText;
	JTextField renameFileFilterText;

	JComboBox ftpTypeBox;
	JComboBox subdirectoryBox;
	JComboBox optionsBox;
	JComboBox appendBox;
	JComboBox appendToBox;
	JComboBox profileBox;
	JComboBox comparisonBox;
	JComboBox periodTypeBox;

	JCheckBox timestampCheckBox;
	JCheckBox resetTimestampCheckBox;
	JCheckBox subdirCheckBox;
	JCheckBox logCheckBox;
	JCheckBox verifyCheckBox;
	JCheckBox verifyLogCheckBox;
	JCheckBox daysCheckBox;
	JCheckBox deleteCheckBox;

	JCheckBox backupCheckBox;
	JCheckBox backupRemCheckBox;
	JCheckBox tempfileCheckBox;
	JCheckBox stagingCheckBox;

	/**
	 * File path of the task being edited. An empty string means a new task: loadParms then loads
	 * nothing, and save starts from an empty Properties instead of the file's contents.
	 */
	String path;

	// Combo box item lists
	Object[] ftpTypeList = {
			Messages.getString(FtpTask.AUTO_MODE),
			Messages.getString(FtpTask.BINARY),
			Messages.getString(FtpTask.ASCII) };

	/**
	 * The entries here and in the other localized lists are display labels. loadParms turns a
	 * stored key into its label with Messages.getString, and save turns the selected label back
	 * into a key with Messages.getKey, so each label must map back to exactly one key.
	 */
	Object[] ftpOptionsList = {
			Messages.getString(FtpTask.GET_FILES),
			Messages.getString(FtpTask.PUT_FILES),
			Messages.getString(FtpTask.DELETE_FILES) };

	Object[] appendItems = { Messages.getString("AppendFilenameCode.APPEND_NONE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };

	/**
	 * Unlike the other lists, these are plain strings that save stores as they are and loadParms
	 * selects as they are, with no key translation.
	 */
	Object[] appendToItems = { "Both", "Main", "Backup" };

	Object[] comparisonItems = {
			Messages.getString("VariablesTask.OLDER_THAN"),
			Messages.getString("VariablesTask.NEWER_THAN"),
			Messages.getString("VariablesTask.BETWEEN") };

	Object[] periodTypeItems = { Messages.getString("Schedule.MINUTE"),
			Messages.getString("Schedule.HOUR"),
			Messages.getString("Schedule.DAY")

	};

	Object[] subdirectoryItems = {Messages.getString("AppendFilenameCode.APPEND_NONE"),
									Messages.getString("AppendFilenameCode.APPEND_DATE"),
									Messages.getString("AppendFilenameCode.APPEND_DATE_TIME")};

	/**
	 * Kept so save can check whether the owner is a TaskSequence and add the task to it as a step.
	 */
	JFrame parentFrame;

	/**
	 * Builds the whole dialog, loads profile names and task values, and shows it. Because the
	 * dialog is modeless, the constructor returns while the dialog stays open.
	 */
	public Ftp(JFrame f, String path) {

		// The false argument makes the dialog modeless, so setVisible further down does not block
		// the caller.
		super(f, Messages.getString("TaskTypes.FTP"), false);

		parentFrame = f;

		Toolkit toolkit = Toolkit.getDefaultToolkit();

		Dimension scrnSize = toolkit.getScreenSize();

		// Starting size is 17/20 of the screen; for example, a 1920x1080 screen gives 1632x918.
		// The pack call at the end then resizes the dialog to its preferred size.
		int frameWidth = scrnSize.width * 17 / 20;

		int frameHeight = scrnSize.height * 17 / 20;

		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		getContentPane().setLayout(new BorderLayout(5, 0));

		// These buttons keep their label text as the action command, which is why actionPerformed
		// compares commands against the same MessagesGui strings.
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		directoryButton = new JButton(Images.DIR24);
		// Icon-only buttons have no text to serve as a command, so they get fixed commands that
		// actionPerformed matches literally.
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted(false);
		backupDirButton = new JButton(Images.DIR24);
		backupDirButton.setActionCommand("browseBackupDir");
		backupDirButton.setBorderPainted(false);

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),
				SwingConstants.RIGHT);
		profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"),
				SwingConstants.RIGHT);
		remoteDirLabel = new JLabel(MessagesGui.getString("Ftp.remoteDirLabel"),
				SwingConstants.RIGHT);
		localDirLabel = new JLabel(MessagesGui.getString("Ftp.localDirLabel"),
				SwingConstants.RIGHT);
		fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"),
				SwingConstants.RIGHT);
		renameFileFilterLabel = new JLabel(MessagesGui.getString("Copy.renameFileFilterLabel"),
				SwingConstants.RIGHT);
		folderFilterLabel = new JLabel(MessagesGui.getString("Synchronize.folderFilterLabel"),
				SwingConstants.RIGHT);
		ftpTypeLabel = new JLabel(MessagesGui.getString("Ftp.ftpTypeLabel"),
				SwingConstants.RIGHT);
		optionsLabel = new JLabel(MessagesGui.getString("Ftp.ftpOptionsLabel"),
				SwingConstants.RIGHT);
		appendLabel = new JLabel(MessagesGui.getString("All.appendFilenameLabel"),
				SwingConstants.RIGHT);
		subdirectoryLabel = new JLabel(MessagesGui.getString("All.subdirectoryLabel"),
				SwingConstants.RIGHT);
		permLabel = new JLabel(MessagesGui.getString("Ftp.permissionsLabel"),
				SwingConstants.RIGHT);
		offsetLabel = new JLabel(MessagesGui.getString("Ftp.ftpOffset"),
				SwingConstants.RIGHT);

		titleText = new JTextField(20);
		profileBox = new JComboBox();
		profileBox.setEditable(true);
		remoteDirText = new JTextField(25);
		remoteDirText.addMouseListener(new CopyPasteClipboard(remoteDirText));
		localDirText = new JTextField(25);
		localDirText.addMouseListener(new CopyPasteClipboard(localDirText));
		backupDirText = new JTextField(25);
		backupDirText.addMouseListener(new CopyPasteClipboard(backupDirText));
		backupRemDirText = new JTextField(25);
		backupRemDirText.addMouseListener(new CopyPasteClipboard(backupRemDirText));
		fileFilterText = new JTextField(15);
		fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
		folderFilterText = new JTextField(15);
		folderFilterText.addMouseListener(new CopyPasteClipboard(folderFilterText));
		stagingText = new JTextField(25);
		stagingText.addMouseListener(new CopyPasteClipboard(stagingText));

		// ".tmp" is the default suffix; it is set again just before loading and restored by save
		// when the field is left empty.
		tempfileText = new JTextField(".tmp", 5);
		daysText = new JTextField(4);
		permText = new JTextField(3);
		// save accepts this field only when it is empty or exactly three characters long.
		permText.setDocument(new IntegerDocument());
		offsetText = new JTextField(3);
		renameFileFilterText = new JTextField(15);
		renameFileFilterText.addMouseListener(new CopyPasteClipboard(renameFileFilterText));

		ftpTypeBox = new JComboBox(ftpTypeList);
		optionsBox = new JComboBox(ftpOptionsList);
		appendBox = new JComboBox(appendItems);
		appendBox.setEditable(true);
		appendToBox = new JComboBox(appendToItems);
		appendToBox.setSelectedIndex(0);
		subdirectoryBox = new JComboBox(subdirectoryItems);
		subdirectoryBox.setEditable(true);
		subdirectoryBox.setToolTipText(MessagesGui.getString("All.subdirectoryToolTip"));

		comparisonBox = new JComboBox(comparisonItems);
		periodTypeBox = new JComboBox(periodTypeItems);
		subdirCheckBox = new JCheckBox(MessagesGui.getString("All.includeDirs"),
				false);
		logCheckBox = new JCheckBox(MessagesGui.getString("Ftp.logTransferLabel"),
				false);
		verifyCheckBox = new JCheckBox(
				MessagesGui.getString("Ftp.verifyTransferLabel"), false);
		verifyLogCheckBox = new JCheckBox(
				MessagesGui.getString("Ftp.verifyLogTransferLabel"), false);
		daysCheckBox = new JCheckBox(MessagesGui.getString("Ftp.ftpDaysLabel"), false);
		deleteCheckBox = new JCheckBox(MessagesGui.getString("Ftp.ftpDeleteLabel"),
				false);
		tempfileCheckBox = new JCheckBox(
				MessagesGui.getString("Ftp.ftpTempfileLabel"), false);
		backupCheckBox = new JCheckBox(
				MessagesGui.getString("Ftp.ftpBackupDirLabel"), false);
		backupRemCheckBox = new JCheckBox(
				MessagesGui.getString("Ftp.ftpRemoteBackupDirLabel"), false);
		timestampCheckBox = new JCheckBox(
				MessagesGui.getString("Ftp.ftpTimestampLabel"), false);
		resetTimestampCheckBox = new JCheckBox(
				MessagesGui.getString("Ftp.ftpResetTimestamp"), false);
		stagingCheckBox = new JCheckBox(
				MessagesGui.getString("Ftp.stagingDirLabel"), false);

		int strut = 5;

		// Finds the widest row label, including the three check boxes used as row labels. The
		// struts use it so every text field in the basic tab starts at the same x position.
		int biggestLabelSize = Math.max(localDirLabel.getPreferredSize().width,
				titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, remoteDirLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, folderFilterLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, ftpTypeLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, appendLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, profileLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, backupCheckBox
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, backupRemCheckBox
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, optionsLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, stagingCheckBox.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, permLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, renameFileFilterLabel
				.getPreferredSize().width);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// ---- PANEL ONE -----

		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		// Adds the feedback button, created with this dialog's class name.
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(p1, BorderLayout.NORTH);

		// ---- PANEL TWO -----

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		// The strut fills the gap between this label and the widest one, so label plus strut
		// always equals biggestLabelSize + 5. For example, a 60-pixel label with a widest label of
		// 140 gets an 85-pixel strut, and the field starts at 145.
		p2.add(Box.createHorizontalStrut(strut
				- titleLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(titleText);

		// ---- PANEL 3 -----

		JPanel p3b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3b.add(profileLabel);
		p3b.add(Box.createHorizontalStrut(strut
				- profileLabel.getPreferredSize().width + biggestLabelSize));
		p3b.add(profileBox);
		// The variable marker placed after a field is repeated on every row whose text may contain
		// variables.
		p3b.add(GuiUtils.getVariableLabel());

		// ---- PANEL 3C -----

		JPanel p3c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3c.add(optionsLabel);
		p3c.add(Box.createHorizontalStrut(strut
				- optionsLabel.getPreferredSize().width + biggestLabelSize));
		p3c.add(optionsBox);

		// ---- PANEL FOUR -----

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(remoteDirLabel);
		p4.add(Box.createHorizontalStrut(strut
				- remoteDirLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(remoteDirText);
		p4.add(GuiUtils.getVariableLabel());

		// ---- PANEL FIVE -----

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(localDirLabel);
		p5.add(Box.createHorizontalStrut(strut
				- localDirLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(localDirText);
		p5.add(GuiUtils.getVariableLabel());
		p5.add(directoryButton);

		// ---- PANEL 7E -----

		JPanel p7e = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7e.add(backupCheckBox);
		p7e.add(Box.createHorizontalStrut(strut
				- backupCheckBox.getPreferredSize().width + biggestLabelSize));
		p7e.add(backupDirText);
		p7e.add(GuiUtils.getVariableLabel());
		p7e.add(backupDirButton);

		// ---- PANEL 7F -----

		JPanel p7f = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7f.add(backupRemCheckBox);
		p7f.add(Box.createHorizontalStrut(strut
				- backupRemCheckBox.getPreferredSize().width + biggestLabelSize));
		p7f.add(backupRemDirText);
		p7f.add(GuiUtils.getVariableLabel());

		// ---- PANEL 7O -----

		JPanel p7o = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7o.add(stagingCheckBox);
		p7o.add(Box.createHorizontalStrut(strut
				- stagingCheckBox.getPreferredSize().width + biggestLabelSize));
		p7o.add(stagingText);
		p7o.add(GuiUtils.getVariableLabel());

		// ---- PANEL SIX -----

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(fileFilterLabel);
		p6.add(Box.createHorizontalStrut(strut
				- fileFilterLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(fileFilterText);
		p6.add(HelpFile.addComponentHelp("filenameFilter"));
		// A fixed 10-pixel gap separates the help icon from the variable marker.
		p6.add(Box.createHorizontalStrut(10));
		p6.add(GuiUtils.getVariableLabel());

		// ---- PANEL SIX B -----

		JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6b.add(renameFileFilterLabel);
		p6b.add(Box.createHorizontalStrut(strut
				- renameFileFilterLabel.getPreferredSize().width + biggestLabelSize));
		p6b.add(renameFileFilterText);
		p6b.add(HelpFile.addComponentHelp("renameField"));
		p6b.add(Box.createHorizontalStrut(10));
		p6b.add(GuiUtils.getVariableLabel());

		// ---- PANEL SIX A -----

		JPanel p6a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6a.add(folderFilterLabel);
		p6a.add(Box.createHorizontalStrut(strut
				- folderFilterLabel.getPreferredSize().width + biggestLabelSize));
		p6a.add(folderFilterText);
		p6a.add(HelpFile.addComponentHelp("filenameFilter"));
		p6a.add(Box.createHorizontalStrut(10));
		p6a.add(GuiUtils.getVariableLabel());

		// ---- PANEL SEVEN B -----

		JPanel p7b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7b.add(appendLabel);
		p7b.add(Box.createHorizontalStrut(strut
				- appendLabel.getPreferredSize().width + biggestLabelSize));
		p7b.add(appendBox);
		p7b.add(GuiUtils.getVariableLabel());
		p7b.add(Box.createHorizontalStrut(10));
		p7b.add(appendToBox);

		// ---- PANEL SEVEN C -----

		JPanel p7c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7c.add(ftpTypeLabel);
		p7c.add(Box.createHorizontalStrut(strut
				- ftpTypeLabel.getPreferredSize().width + biggestLabelSize));
		p7c.add(ftpTypeBox);

		// ---- PANEL SEVEN G -----

		JPanel p7g = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7g.add(verifyLogCheckBox);

		// ---- PANEL SEVEN D -----

		JPanel p7d = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7d.add(deleteCheckBox);

		// ---- PANEL SEVEN J -----

		JPanel p7j = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7j.add(tempfileCheckBox);
		p7j.add(tempfileText);

		// ---- PANEL EIGHT -----

		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8.add(daysCheckBox);
		p8.add(comparisonBox);
		p8.add(daysText);
		p8.add(periodTypeBox);

		// ---- PANEL SIX E -----

		JPanel p6e = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6e.add(subdirCheckBox);

		// ---- PANEL SEVEN H -----

		JPanel p7h = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7h.add(logCheckBox);

		// ---- PANEL SEVEN I -----

		JPanel p7i = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7i.add(verifyCheckBox);
		p7i.add(offsetLabel);
		p7i.add(offsetText);

		// ---- PANEL SEVEN K -----

		JPanel p7k = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7k.add(timestampCheckBox);

		// ---- PANEL SEVEN L -----

		JPanel p7l = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7l.add(resetTimestampCheckBox);

		// ---- PANEL SEVEN M -----

		JPanel p7m = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7m.add(subdirectoryLabel);
		p7m.add(subdirectoryBox);
		p7m.add(Box.createHorizontalStrut(10));
		p7m.add(GuiUtils.getVariableLabel());

		// ---- PANEL SEVEN P -----

		JPanel p7p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7p.add(permLabel);
		// The permissions row is not aligned with the basic-tab rows; it uses only the fixed
		// 5-pixel strut.
		p7p.add(Box.createHorizontalStrut(strut));
		p7p.add(permText);

		//// TABBED///////

		JPanel p11 = new JPanel(new GridLayout(13, 1, 0, 0)); // 13 rows, 1 column
		p11.add(p2);
		p11.add(p3b);
		p11.add(p3c);
		p11.add(p4);
		p11.add(p5);
		p11.add(p7e);
		p11.add(p7f);
		p11.add(p7o);
		p11.add(p6);
		p11.add(p6a);
		p11.add(p6b);
		p11.add(p7b);
		p11.add(p7c);

		// Exactly 11 panels are added to these 11 equal-height rows.
		JPanel p12 = new JPanel(new GridLayout(11, 1, 0, 0));
		p12.add(p6e);
		p12.add(p7d);
		p12.add(p7j);
		p12.add(p8);
		p12.add(p7g);
		p12.add(p7h);
		p12.add(p7i);
		p12.add(p7k);
		p12.add(p7l);
		p12.add(p7m);
		p12.add(p7p);

		// ---- tabs ----

		JTabbedPane tab = new JTabbedPane();
		// The first tab holds the paths, filters and profile; the second holds the optional
		// switches.
		tab.add(MessagesGui.getString("Ftp.basTab"), p11);
		tab.add(MessagesGui.getString("Ftp.advTab"), p12);
		getContentPane().add(tab, BorderLayout.CENTER);

		// ---- addActionListeners----

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		subdirCheckBox.addActionListener(this);
		directoryButton.addActionListener(this);
		backupDirButton.addActionListener(this);

		// path must be set before loadParms runs, because loadParms reads it.
		this.path = path;
		tempfileText.setText(".tmp");
		// Profile names load first, which selects last_profile. loadParms then selects the task's
		// own stored profile; because the box is editable, that works even if the name is not in
		// the list.
		loadProfileNames();
		loadParms();
		// pack replaces the screen-based bounds with the preferred size, and centering uses that
		// final size.
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		// Closing the window runs selectedExit, which disposes the dialog without saving.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				selectedExit();
			}
		});
	}

	/**
	 * Fills the widgets from the task file when path is non-empty. Every read sits in one try
	 * block, so the first exception stops loading at that field, leaves all later fields at their
	 * defaults, and is only passed to Log.debug.
	 */
	void loadParms() {
		try {
			if (path.length() > 0) {

				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				// When editing, the title is locked; save still calls checkValidTitle with the
				// same path.
				titleText.setEnabled(false);
				remoteDirText
						.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				localDirText
						.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
				fileFilterText.setText(ReadData.getPar(path,
						Task.PARAMETERS[3]));

				// The file stores a message key, and getString turns it into the label shown in
				// the list. If the translated text matches no item, this non-editable box keeps
				// its current selection.
				ftpTypeBox.setSelectedItem(
                        Messages.getString(ReadData.getPar(path,
						Task.PARAMETERS[4])));

				optionsBox.setSelectedItem(
                        Messages.getString(ReadData.getPar(path,
						Task.PARAMETERS[5])));

				appendBox.setSelectedItem(
                        Messages.getString(ReadData.getPar(path,
						Task.PARAMETERS[6])));

				// A check box is only ever turned on here: any stored value other than the exact,
				// case-sensitive "true" leaves it unchecked.
				if ((ReadData.getPar(path, Task.PARAMETERS[7])).equals("true"))
					logCheckBox.setSelected(true);

				if ((ReadData.getPar(path, Task.PARAMETERS[8])).equals("true"))
					verifyCheckBox.setSelected(true);

				if ((ReadData.getPar(path, Task.PARAMETERS[9])).equals("true"))
					subdirCheckBox.setSelected(true);

				// Profiles are stored by plain name, not by message key.
				profileBox.setSelectedItem(ReadData.getPar(path,
						Task.PARAMETERS[10]));

				if ((ReadData.getPar(path, Task.PARAMETERS[11]))
						.equals("true"))
					daysCheckBox.setSelected(true);

				daysText.setText(ReadData.getPar(path, Task.PARAMETERS[12]));

				if ((ReadData.getPar(path, Task.PARAMETERS[13]))
						.equals("true"))
					deleteCheckBox.setSelected(true);

				if ((ReadData.getPar(path, Task.PARAMETERS[14]))
						.equals("true"))
					tempfileCheckBox.setSelected(true);

				// The stored value replaces the ".tmp" default even when it is empty; save
				// restores ".tmp" in that case.
				tempfileText.setText(ReadData.getPar(path,
						Task.PARAMETERS[15]));

				if ((ReadData.getPar(path, Task.PARAMETERS[16]))
						.equals("true"))
					backupCheckBox.setSelected(true);

				backupDirText.setText(ReadData.getPar(path,
						Task.PARAMETERS[17]));

				if ((ReadData.getPar(path, Task.PARAMETERS[18]))
						.equals("true"))
					backupRemCheckBox.setSelected(true);

				backupRemDirText.setText(ReadData.getPar(path,
						Task.PARAMETERS[19]));

				if ((ReadData.getPar(path, Task.PARAMETERS[20]))
						.equals("true"))
					timestampCheckBox.setSelected(true);

				if ((ReadData.getPar(path, Task.PARAMETERS[21]))
						.equals("true"))
					verifyLogCheckBox.setSelected(true);

				comparisonBox.setSelectedItem(Messages.getString(ReadData
						.getPar(path, Task.PARAMETERS[22])));
				
				periodTypeBox.setSelectedItem(Messages.getString(ReadData
						.getPar(path, Task.PARAMETERS[23])));
				
				if ((ReadData.getPar(path, Task.PARAMETERS[24]))
						.equals("true"))
					resetTimestampCheckBox.setSelected(true);
				
				// subdirectoryBox is editable, so a translated value that matches no list item is
				// still shown as typed text.
				subdirectoryBox.setSelectedItem(Messages.getString(ReadData
						.getPar(path, Task.PARAMETERS[25])));
				
				if ((ReadData.getPar(path, Task.PARAMETERS[26]))
						.equals("true"))
					stagingCheckBox.setSelected(true);
				
				stagingText
						.setText(ReadData.getPar(path, Task.PARAMETERS[27]));
				
				permText
						.setText(ReadData.getPar(path, Task.PARAMETERS[28]));
				
				offsetText
						.setText(ReadData.getPar(path, Task.PARAMETERS[29]));
				
				folderFilterText.setText(ReadData.getPar(path,
						Task.PARAMETERS[30]));
				
				renameFileFilterText.setText(ReadData.getPar(path,
						Task.PARAMETERS[31]));
				
				// The stored value is selected as is, with no translation, to match the plain
				// appendToItems strings.
				appendToBox.setSelectedItem(ReadData.getPar(path,
						Task.PARAMETERS[32]));
			
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * 
	 * action invoked
	 * 
	 */

	public void actionPerformed(ActionEvent ae) {
		// Dispatches by action command: label text for the help, save and cancel buttons, and
		// fixed strings for the two browse buttons. Commands that match nothing are ignored.
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				// Opens the help page under the FTP task-type key.
				new HelpFile("TaskTypes.FTP");
			} else if (cmd.equals("browse")) {
				browse();
			} else if (cmd.equals("browseBackupDir")) {
				selectedBrowseBackupDir();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Fills profileBox with the value of every property whose key starts with "profile_". The
	 * order follows the Properties enumeration, which is not sorted.
	 */
	void loadProfileNames() {
		try {
			Properties props = UtilityMethods.loadProperties(
					Paths.FTP_PROFILES_FILEPATH, null);

			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) {
					profileBox.addItem(props.getProperty(key));

				}
			}
			// The profile used last becomes the initial selection for a new task.
			String profile = props.getProperty("last_profile");
			profileBox.setSelectedItem(profile);
			// An empty list only shows a message asking the user to create a profile; the dialog
			// still opens, and a later save fails because no profile is selected.
			if (profileBox.getItemCount() == 0)
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("Ftp.plsCrtProfileMsg"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * cancel action, close window
	 *
	 */
	void cancel() {
		// Closes the dialog without writing anything.
		dispose();
	}

	public void selectedExit() {
		dispose();
	}

	void browse() {

		// Hands the local directory field to FilePathSelector in directories-only mode.
		new FilePathSelector(localDirText, JFileChooser.DIRECTORIES_ONLY,
				33434);

	}

	void selectedBrowseBackupDir() {
		// Same as browse, but fills the local backup directory field.
		new FilePathSelector(backupDirText, JFileChooser.DIRECTORIES_ONLY,
				34334);
	}

	/**
	 * 
	 * save task parameters
	 * 
	 */

	public void save() {
		// Loading the existing file first keeps any keys this method does not set.
		try {

			Properties props = new Properties();
			if (path.length() > 0)
				props = UtilityMethods.loadProperties(path);

			String titleSelected = titleText.getText();
			// An empty title shows a message and returns with the dialog still open.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("All.pleaseEnterTitle"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			} else {
				// If checkValidTitle rejects the title, save returns here without writing
				// anything.
				if (!TaskTree.checkValidTitle(titleSelected, path, true))
					return;
				else
					props.setProperty("Task.TASK_TITLE", titleSelected);
			}

			// For example, "755" and "" pass, while "75" or "7555" show a message and stop the
			// save.
			int permLen = permText.getText().length();
			if (permLen != 0 && permLen != 3) {
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("Ftp.permMsg"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// A backslash in the remote directory only triggers a warning; the save continues.
			if (remoteDirText.getText().indexOf("\\") > -1) {

				JOptionPane
						.showMessageDialog(
								null,
								"WARNING: Saving profile, but Ftp Remote directory uses / as path separator.  Example: /home/user/test",
								MessagesGui.getString("All.error"),
								JOptionPane.INFORMATION_MESSAGE);
			}

			// Copies the task's existing comment into the new properties from the task tree.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.FTP");

			// copy fields to task properties

			props.setProperty("Task.TASK_TITLE", titleText.getText());
			props.setProperty(Task.PARAMETERS[1], remoteDirText.getText());
			props.setProperty(Task.PARAMETERS[2], localDirText.getText());
			props.setProperty(Task.PARAMETERS[3], fileFilterText.getText());
			// Selected labels are stored as keys so loadParms can translate them back. Text typed
			// into the editable appendBox or subdirectoryBox is passed to getKey as well.
			props.setProperty(Task.PARAMETERS[4], Messages.getKey(ftpTypeBox
					.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[5], Messages.getKey(optionsBox
					.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[6], Messages.getKey(appendBox
					.getSelectedItem().toString()));
			// Check boxes are stored as "true" or "false", matching the exact "true" test in
			// loadParms.
			props.setProperty(Task.PARAMETERS[7], (new Boolean(logCheckBox
					.isSelected())).toString());
			props.setProperty(Task.PARAMETERS[8], (new Boolean(verifyCheckBox
					.isSelected())).toString());
			props.setProperty(Task.PARAMETERS[9], (new Boolean(subdirCheckBox
					.isSelected())).toString());
			// If no profile is selected, getSelectedItem returns null and toString throws. The
			// catch at the end logs it, and nothing is saved.
			props.setProperty(Task.PARAMETERS[10], profileBox.getSelectedItem()
					.toString());
			props.setProperty(Task.PARAMETERS[11], (new Boolean(daysCheckBox
					.isSelected())).toString());
			props.setProperty(Task.PARAMETERS[12], daysText.getText());
			props.setProperty(Task.PARAMETERS[13], (new Boolean(deleteCheckBox
					.isSelected())).toString());
			props.setProperty(Task.PARAMETERS[14],
					(new Boolean(tempfileCheckBox.isSelected())).toString());

			// An empty suffix is put back to ".tmp" in the field itself before it is stored.
			if (tempfileText.getText().equals(""))
				tempfileText.setText(".tmp");
			
			props.setProperty(Task.PARAMETERS[15], tempfileText.getText());
			props.setProperty(Task.PARAMETERS[16],
					(new Boolean(backupCheckBox.isSelected())).toString());
			props.setProperty(Task.PARAMETERS[17], backupDirText.getText());
			props.setProperty(Task.PARAMETERS[18],
					(new Boolean(backupRemCheckBox.isSelected())).toString());
			props.setProperty(Task.PARAMETERS[19], backupRemDirText.getText());
			props.setProperty(Task.PARAMETERS[20],
					(new Boolean(timestampCheckBox.isSelected())).toString());
			props.setProperty(Task.PARAMETERS[21],
					(new Boolean(verifyLogCheckBox.isSelected())).toString());
			
			props.setProperty(Task.PARAMETERS[22],
					Messages.getKey(comparisonBox.getSelectedItem().toString()));
			
			props.setProperty(Task.PARAMETERS[23],
					Messages.getKey(periodTypeBox.getSelectedItem().toString()));
			
			props.setProperty(Task.PARAMETERS[24],
					(new Boolean(resetTimestampCheckBox.isSelected())).toString());
			
			props.setProperty(Task.PARAMETERS[25],
					Messages.getKey(subdirectoryBox.getSelectedItem().toString()));
			
			props.setProperty(Task.PARAMETERS[26],
					(new Boolean(stagingCheckBox.isSelected())).toString());
	
			props.setProperty(Task.PARAMETERS[27], stagingText.getText());
		
			props.setProperty(Task.PARAMETERS[28], permText.getText());
			
			props.setProperty(Task.PARAMETERS[29], offsetText.getText());
			
			props.setProperty(Task.PARAMETERS[30], folderFilterText.getText());
			
			props.setProperty(Task.PARAMETERS[31], renameFileFilterText.getText());
			
			// Stored as plain text, matching the untranslated read in loadParms.
			props.setProperty(Task.PARAMETERS[32], appendToBox.getSelectedItem().toString());

			// update task table
			TaskPane.updateTaskTable(props, path);

			// When the dialog was opened from a task sequence, the saved title is appended as a
			// new step in that sequence.
			if (parentFrame instanceof TaskSequence) {

				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());

			}
			// The dialog closes only when the save reaches this point without an exception.
			selectedExit(); // closing

		} catch (Exception e) {
			// An exception anywhere above is logged and the dialog stays open; properties set
			// before the failure are dropped with the local object.
			Log.debug(e);
		}

	}// closing save method

	/**
	 * Gives callers direct access to the remote directory field, so they can read or fill it.
	 */
	public JTextField getRemoteDirText() {
		return remoteDirText;
	}

	/**
	 * Gives callers direct access to the local directory field.
	 */
	public JTextField getLocalDirText() {
		return localDirText;
	}

} // closing class
