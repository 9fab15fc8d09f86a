/*
 * A non-modal Swing dialog that edits the parameters of one SFTP transfer task and writes them to
 * a properties-based parameter file. The constructor builds two tabs of aligned label-and-field
 * rows. It then fills the profile list from the SSH profiles file and, when path is non-empty,
 * copies each stored parameter into its control through loadData. Button presses go through
 * actionPerformed, which dispatches to save, cancel, help or the two folder pickers. save reads
 * every control back under the same Task.PARAMETERS indices that loadData reads, passes them to
 * TaskPane.updateTaskTable and closes the dialog. Most combo boxes show localized text on screen
 * but store message keys, converted by Messages.getString on load and Messages.getKey on save.
 */
package com.galbelor.gui.mods.sftp.jscape;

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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Provides the frame for entering SFTP (using JScape libraries) parameters
 */
public class SFtp_jscape extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Only these buttons and subdirCheckBox are registered with actionPerformed; the two directory
	 * buttons show only an icon, so they carry explicit action commands instead of label text.
	 */
	JButton cancelButton, applyButton, helpButton, directoryButton, backupDirButton;
	JLabel titleLabel, sftpTypeLabel, remoteDirLabel, subdirectoryLabel, appendLabel, localDirLabel, fileFilterLabel, folderFilterLabel;
	JLabel profileLabel, ftpTypeLabel, optionsLabel, chmodLabel, eolLabel, offsetLabel, renameFileFilterLabel;
	/**
	 * Text fields are saved verbatim by save and restored verbatim by loadData; only the title,
	 * the remote-directory backslash warning and the empty temp-file suffix get special handling.
	 */
	JTextField titleText, remoteDirText, localDirText, fileFilterText, folderFilterText, daysText, backupDirText, backupRemDirText,
	    tempfileText, chmodText, stagingText, offsetText, renameFileFilterText;

	/**
	 * The editable boxes (profile, append, subdirectory) show a stored value even when it is not
	 * among their items; the non-editable ones keep their current selection when a loaded value
	 * matches no item.
	 */
	JComboBox<Object> sftpTypeBox, subdirectoryBox, optionsBox, appendBox, appendToBox, profileBox;
	JComboBox<Object> comparisonBox, periodTypeBox, eolBox;
	JCheckBox timestampCheckBox, subdirCheckBox, logCheckBox, verifyCheckBox, verifyLogCheckBox, daysCheckBox, deleteCheckBox, backupCheckBox, backupRemCheckBox,
	    tempfileCheckBox, stagingCheckBox, detailedLoggingCheckBox, debugCheckBox;

	/**
	 * Parameter file of the task being edited; an empty string marks a new task, which makes
	 * loadData skip loading and makes save start from empty Properties.
	 */
	String path;
	/**
	 * Display strings for the type and action boxes; save turns the selected string back into its
	 * key with Messages.getKey, so the stored value depends on that reverse lookup.
	 */
	Object[] ftpTypeList = { Messages.getString(FtpTask.AUTO_MODE), Messages.getString(FtpTask.BINARY), Messages.getString(FtpTask.ASCII) };
	Object[] ftpOptionsList = { Messages.getString(FtpTask.GET_FILES), Messages.getString(FtpTask.PUT_FILES), Messages.getString(FtpTask.DELETE_FILES) };
	Object[] appendItems = { Messages.getString("AppendFilenameCode.APPEND_NONE"), Messages.getString("AppendFilenameCode.APPEND_DATE"),
	    Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };
	/**
	 * Unlike the other lists, these literal strings are written to the file as they are and
	 * matched as they are on load.
	 */
	Object[] appendToItems = { "Both", "Main", "Backup" };
	Object[] eolItems = { Messages.getString("SFtpTask.EOL_DEFAULT"), Messages.getString("SFtpTask.EOL_CR_AND_LF"), Messages.getString("SFtpTask.EOL_CR"),
	    Messages.getString("SFtpTask.EOL_LF") };
	Object[] comparisonItems = { Messages.getString("VariablesTask.OLDER_THAN"), Messages.getString("VariablesTask.NEWER_THAN"),
	    Messages.getString("VariablesTask.BETWEEN") };
	Object[] periodTypeItems = { Messages.getString("Schedule.MINUTE"), Messages.getString("Schedule.HOUR"), Messages.getString("Schedule.DAY") };
	Object[] subdirectoryItems = { Messages.getString("AppendFilenameCode.APPEND_NONE"), Messages.getString("AppendFilenameCode.APPEND_DATE"),
	    Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };

	/**
	 * Owner window; save checks whether it is a TaskSequence so that the saved task can also be
	 * added as a step.
	 */
	JFrame parentFrame;

	/**
	 * The constructor
	 * 
	 * @param f -
	 *          The main frame
	 * @param path -
	 *          The path to the Parameter file
	 */
	public SFtp_jscape(JFrame f, String path) {
		// The last argument is false, so the dialog is non-modal and the owner stays usable while
		// it is open; the title uses the same key that save stores as the task type.
		super(f, Messages.getString("TaskTypes.SFTP-J"), false);

		parentFrame = f;

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Initial size is 17/20 of the screen in each direction, so 1920x1080 gives 1632x918.
		// pack() at the end then sets the size to the preferred size of the contents.
		int frameWidth = scrnSize.width * 17 / 20, frameHeight = (scrnSize.height * 17) / 20;
		this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		// 5-pixel horizontal gap between regions; the buttons go to the north and the tab pane to
		// the center.
		this.getContentPane().setLayout(new BorderLayout(5, 0));

		// Fill instances
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		directoryButton = new JButton(Images.DIR24);
		// Icon-only buttons have no label text to compare, so actionPerformed identifies them by
		// these commands.
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted(false);
		backupDirButton = new JButton(Images.DIR24);
		backupDirButton.setActionCommand("browseBackupDir");
		backupDirButton.setBorderPainted(false);

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"), SwingConstants.RIGHT);
		remoteDirLabel = new JLabel(MessagesGui.getString("Ftp.remoteDirLabel"), SwingConstants.RIGHT);
		localDirLabel = new JLabel(MessagesGui.getString("Ftp.localDirLabel"), SwingConstants.RIGHT);
		fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
		folderFilterLabel = new JLabel(MessagesGui.getString("Synchronize.folderFilterLabel"), SwingConstants.RIGHT);
		renameFileFilterLabel = new JLabel(MessagesGui.getString("Copy.renameFileFilterLabel"), SwingConstants.RIGHT);
		sftpTypeLabel = new JLabel(MessagesGui.getString("Ftp.ftpTypeLabel"), SwingConstants.RIGHT);
		optionsLabel = new JLabel(MessagesGui.getString("Ftp.ftpOptionsLabel"), SwingConstants.RIGHT);
		appendLabel = new JLabel(MessagesGui.getString("All.appendFilenameLabel"), SwingConstants.RIGHT);
		subdirectoryLabel = new JLabel(MessagesGui.getString("All.subdirectoryLabel"), SwingConstants.RIGHT);
		chmodLabel = new JLabel("Permissions CHMOD", SwingConstants.RIGHT);
		eolLabel = new JLabel(MessagesGui.getString("SFtp.sftpRemoteEOL"), SwingConstants.RIGHT);
		offsetLabel = new JLabel(MessagesGui.getString("Ftp.ftpOffset"), SwingConstants.RIGHT);

		titleText = new JTextField(20);
		profileBox = new JComboBox<Object>();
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
		tempfileText = new JTextField(".tmp", 5);
		daysText = new JTextField(4);
		chmodText = new JTextField(5);
		// Replacing the document hands this field's input rules to IntegerDocument, and text set
		// later by loadData goes through the same document.
		chmodText.setDocument(new IntegerDocument());
		offsetText = new JTextField(3);
		renameFileFilterText = new JTextField(15);
		renameFileFilterText.addMouseListener(new CopyPasteClipboard(renameFileFilterText));

		optionsBox = new JComboBox<Object>(ftpOptionsList);
		appendBox = new JComboBox<Object>(appendItems);
		appendToBox = new JComboBox<Object>(appendToItems);
		appendToBox.setSelectedIndex(0);
		sftpTypeBox = new JComboBox<Object>(ftpTypeList);
		eolBox = new JComboBox<Object>(eolItems);
		appendBox.setEditable(true);
		subdirectoryBox = new JComboBox<Object>(subdirectoryItems);
		subdirectoryBox.setEditable(true);
		subdirectoryBox.setToolTipText(MessagesGui.getString("All.subdirectoryToolTip"));

		comparisonBox = new JComboBox<Object>(comparisonItems);
		periodTypeBox = new JComboBox<Object>(periodTypeItems);

		subdirCheckBox = new JCheckBox(MessagesGui.getString("All.includeDirs"), false);
		logCheckBox = new JCheckBox(MessagesGui.getString("Ftp.logTransferLabel"), false);
		verifyCheckBox = new JCheckBox(MessagesGui.getString("Ftp.verifyTransferLabel"), false);
		verifyLogCheckBox = new JCheckBox(MessagesGui.getString("Ftp.verifyLogTransferLabel"), false);
		daysCheckBox = new JCheckBox(MessagesGui.getString("Ftp.ftpDaysLabel"), false);
		deleteCheckBox = new JCheckBox(MessagesGui.getString("Ftp.ftpDeleteLabel"), false);
		tempfileCheckBox = new JCheckBox(MessagesGui.getString("Ftp.ftpTempfileLabel"), false);
		backupCheckBox = new JCheckBox(MessagesGui.getString("Ftp.ftpBackupDirLabel"), false);
		backupRemCheckBox = new JCheckBox(MessagesGui.getString("Ftp.ftpRemoteBackupDirLabel"), false);
		timestampCheckBox = new JCheckBox(MessagesGui.getString("SFtp.timestampLabel"), false);
		stagingCheckBox = new JCheckBox(MessagesGui.getString("Ftp.stagingDirLabel"), false);
		detailedLoggingCheckBox = new JCheckBox("Detailed logging", false);
		debugCheckBox = new JCheckBox("Enable debugging", false);

		int strut = 5;
		// Widest component in the left column, including the backup and staging check boxes that
		// act as row labels; each row's strut below pads it out to this width.
		int biggestLabelSize = Math.max(localDirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, remoteDirLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, folderFilterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, appendLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, profileLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, backupCheckBox.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, backupRemCheckBox.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, optionsLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, chmodLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, stagingCheckBox.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, sftpTypeLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, renameFileFilterLabel.getPreferredSize().width);

		// p1 = Buttons
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		// Feedback button keyed by this class's fully qualified name.
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		this.getContentPane().add(p1, BorderLayout.NORTH);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		// Strut width is strut minus this label's width plus the widest width. A 60px label with
		// 120px widest gives a 65px strut, so the field starts at 125 = 120 + 5 in every row and
		// the fields line up.
		p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(titleText);

		JPanel p3b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3b.add(profileLabel);
		p3b.add(Box.createHorizontalStrut(strut - profileLabel.getPreferredSize().width + biggestLabelSize));
		p3b.add(profileBox);
		p3b.add(GuiUtils.getVariableLabel());

		JPanel p3c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3c.add(optionsLabel);
		p3c.add(Box.createHorizontalStrut(strut - optionsLabel.getPreferredSize().width + biggestLabelSize));
		p3c.add(optionsBox);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(remoteDirLabel);
		p4.add(Box.createHorizontalStrut(strut - remoteDirLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(remoteDirText);
		p4.add(GuiUtils.getVariableLabel());

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(localDirLabel);
		p5.add(Box.createHorizontalStrut(strut - localDirLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(localDirText);
		p5.add(GuiUtils.getVariableLabel());
		p5.add(directoryButton);

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(fileFilterLabel);
		p6.add(Box.createHorizontalStrut(strut - fileFilterLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(fileFilterText);
		p6.add(HelpFile.addComponentHelp("filenameFilter"));
		p6.add(Box.createHorizontalStrut(10));
		p6.add(GuiUtils.getVariableLabel());

		JPanel p6d = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6d.add(renameFileFilterLabel);
		p6d.add(Box.createHorizontalStrut(strut - renameFileFilterLabel.getPreferredSize().width + biggestLabelSize));
		p6d.add(renameFileFilterText);
		p6d.add(HelpFile.addComponentHelp("renameField"));
		p6d.add(Box.createHorizontalStrut(10));
		p6d.add(GuiUtils.getVariableLabel());

		JPanel p6a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6a.add(folderFilterLabel);
		p6a.add(Box.createHorizontalStrut(strut - folderFilterLabel.getPreferredSize().width + biggestLabelSize));
		p6a.add(folderFilterText);
		p6a.add(HelpFile.addComponentHelp("filenameFilter"));
		p6a.add(Box.createHorizontalStrut(10));
		p6a.add(GuiUtils.getVariableLabel());

		JPanel p7b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7b.add(appendLabel);
		p7b.add(Box.createHorizontalStrut(strut - appendLabel.getPreferredSize().width + biggestLabelSize));
		p7b.add(appendBox);
		p7b.add(GuiUtils.getVariableLabel());
		p7b.add(Box.createHorizontalStrut(10));
		// The append-to choice sits on the same row as the append format it qualifies.
		p7b.add(appendToBox);

		JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6b.add(chmodLabel);
		p6b.add(Box.createHorizontalStrut(strut - chmodLabel.getPreferredSize().width + biggestLabelSize));
		p6b.add(chmodText);

		JPanel p7c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7c.add(sftpTypeLabel);
		p7c.add(Box.createHorizontalStrut(strut - sftpTypeLabel.getPreferredSize().width + biggestLabelSize));
		p7c.add(sftpTypeBox);

		JPanel p7g = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7g.add(verifyLogCheckBox);

		JPanel p7d = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7d.add(deleteCheckBox);

		JPanel p7j = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7j.add(tempfileCheckBox);
		p7j.add(tempfileText);

		JPanel p7e = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7e.add(backupCheckBox);
		p7e.add(Box.createHorizontalStrut(strut - backupCheckBox.getPreferredSize().width + biggestLabelSize));
		p7e.add(backupDirText);
		p7e.add(GuiUtils.getVariableLabel());
		p7e.add(backupDirButton);

		JPanel p7f = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7f.add(backupRemCheckBox);
		p7f.add(Box.createHorizontalStrut(strut - backupRemCheckBox.getPreferredSize().width + biggestLabelSize));
		p7f.add(backupRemDirText);
		p7f.add(GuiUtils.getVariableLabel());

		JPanel p7o = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7o.add(stagingCheckBox);
		p7o.add(Box.createHorizontalStrut(strut - stagingCheckBox.getPreferredSize().width + biggestLabelSize));
		p7o.add(stagingText);
		p7o.add(GuiUtils.getVariableLabel());

		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8.add(daysCheckBox);
		p8.add(comparisonBox);
		p8.add(daysText);
		p8.add(periodTypeBox);

		JPanel p6e = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6e.add(subdirCheckBox);

		JPanel p7h = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7h.add(logCheckBox);

		JPanel p7i = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7i.add(verifyCheckBox);
		p7i.add(offsetLabel);
		p7i.add(offsetText);

		JPanel p7k = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7k.add(timestampCheckBox);

		JPanel p7m = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7m.add(subdirectoryLabel);
		p7m.add(subdirectoryBox);
		p7m.add(Box.createHorizontalStrut(10));
		p7m.add(GuiUtils.getVariableLabel());

		JPanel p7n = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7n.add(eolLabel);
		p7n.add(eolBox);

		JPanel detailedLoggingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		detailedLoggingPanel.add(detailedLoggingCheckBox);
		JPanel debugPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		debugPanel.add(debugCheckBox);

		// Basic tab, with exactly 14 rows added; GridLayout gives each row the same height.
		JPanel p11 = new JPanel(new GridLayout(14, 1, 0, 0));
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
		p11.add(p6d);
		p11.add(p7b);
		p11.add(p6b);
		p11.add(p7c);

		// Advanced tab of single-control rows, also of equal height.
		JPanel p12 = new JPanel(new GridLayout(13, 1, 0, 0));
		p12.add(p6e);
		p12.add(p7d);
		p12.add(p7j);
		p12.add(p8);
		p12.add(p7g);
		p12.add(p7h);
		p12.add(p7i);
		p12.add(p7k);
		p12.add(p7m);
		p12.add(p7n);
		p12.add(detailedLoggingPanel);
		p12.add(debugPanel);

		JTabbedPane tab = new JTabbedPane();
		tab.add(MessagesGui.getString("Ftp.basTab"), p11);
		tab.add(MessagesGui.getString("Ftp.advTab"), p12);
		this.getContentPane().add(tab, BorderLayout.CENTER);

		// Only these components notify actionPerformed; the combo boxes and the other check boxes
		// are read directly when save runs.
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		subdirCheckBox.addActionListener(this);
		directoryButton.addActionListener(this);
		backupDirButton.addActionListener(this);

		// path has to be assigned before loadData runs, because loadData calls path.length()
		// first.
		this.path = path;

		tempfileText.setText(".tmp");
		// Load profile names
		loadProfileNames();
		loadData();
		pack();
		GuiUtils.centerMe(this);
		// Shown after loading, so the first paint already has the stored values; because the
		// dialog is non-modal, the constructor continues right after this call.
		this.setVisible(true);
		new HelpFile(this);
		new HelpFile(this);
		// Closing through the window frame disposes the dialog through the same exit used after a
		// save.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});

	}

	/**
	 * Method Name: loadData
	 * Purpose: loads data from the existing parameter file to be displayed
	 * on the page if it is a currently existing task
	 */
	public void loadData() {
		// Load data from existing param file
		try {
			// An empty path is a new task, so the controls keep their constructor defaults. A
			// stored flag selects its check box only when it is exactly "true"; any other value
			// leaves the box unselected.
			if (path.length() > 0) {
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				// An existing task's title is shown but locked, so save writes back the same
				// title.
				titleText.setEnabled(false);
				remoteDirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				localDirText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
				fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
				// Stored values are message keys; Messages.getString turns each key into the
				// display text the box holds, the reverse of Messages.getKey in save.
				subdirectoryBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[4])));
				optionsBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[5])));
				appendBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[6])));

				if (ReadData.getPar(path, Task.PARAMETERS[7]).equals("true")) {
					logCheckBox.setSelected(true);
				}

				if (ReadData.getPar(path, Task.PARAMETERS[8]).equals("true")) {
					verifyCheckBox.setSelected(true);
				}

				if (ReadData.getPar(path, Task.PARAMETERS[9]).equals("true")) {
					subdirCheckBox.setSelected(true);
				}

				// Profile names are stored as shown, without key conversion; the editable box
				// displays the name even if the profile file no longer lists it.
				profileBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[10]));

				if (ReadData.getPar(path, Task.PARAMETERS[11]).equals("true")) {
					daysCheckBox.setSelected(true);
				}

				daysText.setText(ReadData.getPar(path, Task.PARAMETERS[12]));

				if (ReadData.getPar(path, Task.PARAMETERS[13]).equals("true")) {
					deleteCheckBox.setSelected(true);
				}

				if (ReadData.getPar(path, Task.PARAMETERS[14]).equals("true")) {
					tempfileCheckBox.setSelected(true);
				}

				tempfileText.setText(ReadData.getPar(path, Task.PARAMETERS[15]));

				if (ReadData.getPar(path, Task.PARAMETERS[16]).equals("true")) {
					backupCheckBox.setSelected(true);
				}

				backupDirText.setText(ReadData.getPar(path, Task.PARAMETERS[17]));

				if (ReadData.getPar(path, Task.PARAMETERS[18]).equals("true")) {
					backupRemCheckBox.setSelected(true);
				}

				backupRemDirText.setText(ReadData.getPar(path, Task.PARAMETERS[19]));

				if (ReadData.getPar(path, Task.PARAMETERS[20]).equals("true")) {
					timestampCheckBox.setSelected(true);
				}

				if (ReadData.getPar(path, Task.PARAMETERS[21]).equals("true")) {
					verifyLogCheckBox.setSelected(true);
				}

				comparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[22])));
				periodTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[23])));
				chmodText.setText(ReadData.getPar(path, Task.PARAMETERS[24]));

				if (ReadData.getPar(path, Task.PARAMETERS[25]).equals("true")) {
					stagingCheckBox.setSelected(true);
				}

				stagingText.setText(ReadData.getPar(path, Task.PARAMETERS[26]));
				sftpTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[27])));
				eolBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[28])));
				offsetText.setText(ReadData.getPar(path, Task.PARAMETERS[29]));
				folderFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[30]));
				renameFileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[31]));
				// Detailed logging
				if (ReadData.getPar(path, Task.PARAMETERS[32]).equals("true")) {
					detailedLoggingCheckBox.setSelected(true);
				}
				// Debug
				if (ReadData.getPar(path, Task.PARAMETERS[33]).equals("true")) {
					debugCheckBox.setSelected(true);
				}
				// Append to
				appendToBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[35]));
			}
		} catch (Exception e) {
			// One try covers every read, so an exception at any step stops loading there and
			// leaves the remaining controls at their defaults.
			Log.debug(e);
		}
	}

	/**
	 * Handles actions from the buttons
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			// A button with text uses its label as its default action command, so cancel, save and
			// help are matched against the same localized strings used to create them.
			String cmd = ae.getActionCommand();

			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				// Opens help for the task-type key that this dialog also stores as Task.TASK_TYPE.
				new HelpFile("TaskTypes.SFTP-J");
			} else if (cmd.equals("browse")) {
				browse();
			} else if (cmd.equals("browseBackupDir")) {
				browseBackupDir();
			}
		} catch (Exception e) {
			// Failures are only logged, and the dialog stays open.
			Log.debug(e);
		}
	}

	/**
	 * Method Name: loadProfileNames
	 * Purpose: loads profile info from the JScape SSH profiles file to be displayed
	 * in the profile combo box
	 */
	void loadProfileNames() {
		try {
			// Every key that starts with profile_ contributes its value as a profile name, so
			// profile_1=alpha adds "alpha" to the box.
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			// Properties enumerates keys in no guaranteed order, so the box lists profiles in
			// neither sorted nor file order.
			Enumeration<?> enumer = props.propertyNames();
			String key = null;
			while (enumer.hasMoreElements()) {
				key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) {
					profileBox.addItem(props.getProperty(key));
				}
			}

			// A non-empty last_profile entry is preselected; because the box is editable, this
			// works even when no profile_ key holds that name.
			String profile = props.getProperty("last_profile", "");
			if (profile.length() > 0) {
				profileBox.setSelectedItem(profile);
			}

			// With no profiles at all the user is asked to create one, but construction carries on
			// and the dialog still opens.
			if (profileBox.getItemCount() == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Ftp.plsCrtProfileMsg"), MessagesGui.getString("All.error"),
				    JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			// Any exception is only logged; names added before it stay in the box.
			Log.debug(e);
		}
	}

	/**
	 * Cancels the command
	 */
	void cancel() {
		// Discards the edits: nothing is written, because only save calls updateTaskTable.
		this.dispose();
	}

	/**
	 * Exits the command
	 */
	void exit() {
		// Shared close path for a successful save and for the window's close button.
		this.dispose();
	}

	/**
	 * Invokes the browse function
	 */
	void browse() {
		// Handles the "browse" command by opening a FilePathSelector on the local directory field.
		new FilePathSelector(this.localDirText, 1, 7671194);
	}

	/**
	 * Invokes the browse backup function
	 */
	void browseBackupDir() {
		// Same as browse, but on the local backup directory field, for the "browseBackupDir"
		// command.
		new FilePathSelector(this.backupDirText, 1, 7672194);
	}

	/**
	 * Method Name: save
	 * Purpose: Saves and commits parameters to the appropriate files
	 */
	void save() {
		try {
			// If a new task is being created...
			Properties props = new Properties();
			// For an existing task, start from the current file so that keys this dialog never
			// sets survive the rewrite; a new task starts from empty Properties.
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}

			String titleSelected = titleText.getText();
			// An empty title stops the save with a message. TaskTree.checkValidTitle then judges
			// the title for this path, and a false result returns without saving.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"),
				    JOptionPane.INFORMATION_MESSAGE);
				return;
			} else if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
				return;
			} else {
				props.setProperty("Task.TASK_TITLE", titleSelected);
				// A backslash in the remote directory only triggers a warning; the save continues
				// with the text as typed.
				if (remoteDirText.getText().indexOf("\\") > -1) {
					JOptionPane.showMessageDialog(null,
					    "WARNING: Saving profile, but SFtp Remote directory uses / as path separator.  Example: /home/user/test",
					    MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				}
			}

			// Set parameters
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.SFTP-J");
			props.setProperty("Task.TASK_TITLE", titleText.getText());

			// Each control goes to the same Task.PARAMETERS index that loadData reads it from.
			// Check boxes become "true" or "false", which loadData compares against "true".
			props.setProperty(Task.PARAMETERS[0], titleSelected);
			props.setProperty(Task.PARAMETERS[1], remoteDirText.getText());
			props.setProperty(Task.PARAMETERS[2], localDirText.getText());
			props.setProperty(Task.PARAMETERS[3], fileFilterText.getText());
			// The selected or typed text is converted to a key, including free text typed into the
			// editable subdirectory and append boxes.
			props.setProperty(Task.PARAMETERS[4], Messages.getKey(subdirectoryBox.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[5], Messages.getKey(optionsBox.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[6], Messages.getKey(appendBox.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[7], new Boolean(logCheckBox.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[8], new Boolean(verifyCheckBox.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[9], new Boolean(subdirCheckBox.isSelected()).toString());
			// With nothing selected or typed, getSelectedItem returns null and toString throws;
			// the catch logs it and nothing is saved.
			props.setProperty(Task.PARAMETERS[10], profileBox.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[11], new Boolean(daysCheckBox.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[12], daysText.getText());
			props.setProperty(Task.PARAMETERS[13], new Boolean(deleteCheckBox.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[14], new Boolean(tempfileCheckBox.isSelected()).toString());

			// An emptied suffix falls back to .tmp in both the field and the file.
			if (tempfileText.getText().equals("")) {
				tempfileText.setText(".tmp");
			}

			props.setProperty(Task.PARAMETERS[15], tempfileText.getText());
			props.setProperty(Task.PARAMETERS[16], new Boolean(backupCheckBox.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[17], backupDirText.getText());
			props.setProperty(Task.PARAMETERS[18], new Boolean(backupRemCheckBox.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[19], backupRemDirText.getText());
			props.setProperty(Task.PARAMETERS[20], new Boolean(timestampCheckBox.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[21], new Boolean(verifyLogCheckBox.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[22], Messages.getKey(comparisonBox.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[23], Messages.getKey(periodTypeBox.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[24], chmodText.getText());
			props.setProperty(Task.PARAMETERS[25], new Boolean(stagingCheckBox.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[26], stagingText.getText());
			props.setProperty(Task.PARAMETERS[27], Messages.getKey(sftpTypeBox.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[28], Messages.getKey(eolBox.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[29], offsetText.getText());
			props.setProperty(Task.PARAMETERS[30], folderFilterText.getText());
			props.setProperty(Task.PARAMETERS[31], renameFileFilterText.getText());
			props.setProperty(Task.PARAMETERS[32], new Boolean(detailedLoggingCheckBox.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[33], new Boolean(debugCheckBox.isSelected()).toString());
			// Stored as the raw choice text, which matches the raw setSelectedItem call in
			// loadData.
			props.setProperty(Task.PARAMETERS[35], appendToBox.getSelectedItem().toString());
			// Update main table and save parameters to appropriate param file
			TaskPane.updateTaskTable(props, path);

			// After updateTaskTable has taken the properties, a TaskSequence owner also gets the
			// title appended as a new step.
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			// Closes only after every step succeeded; on any exception the dialog stays open with
			// the user's input intact.
			exit();
		} catch (Exception e) {
			// Logged only; the user sees no message for a failed save.
			Log.debug(e);
		}
	}

	/**
	 * Returns the field itself, not its text, so callers read and change exactly what the dialog
	 * shows and saves.
	 */
	public JTextField getRemoteDirText() {
		return remoteDirText;
	}

	/**
	 * Returns the live local-directory field, the same one the browse action is bound to.
	 */
	public JTextField getLocalDirText() {
		return localDirText;
	}
}
