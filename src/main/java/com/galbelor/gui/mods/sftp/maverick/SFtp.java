/*
 * A modeless Swing dialog that creates or edits one SFTP transfer task and stores its settings as
 * a Properties set. The constructor builds two tabs of rows, fills the profile list from the SSH
 * profiles file, and then, when path is non-empty, copies the stored task values into the widgets.
 * actionPerformed sends each button press to save, cancel, help or one of the two browse methods.
 * save starts from the stored file, checks the title, writes each widget under a Task.PARAMETERS
 * key and passes the result to TaskPane.updateTaskTable. Combo texts are stored as message keys
 * through Messages.getKey and turned back into display text with Messages.getString on load, so
 * the keys used by save and loadData must stay paired.
 */
package com.galbelor.gui.mods.sftp.maverick;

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
 * GUI that creates and or edits a profile for an SFtp (SSH File Transfer)
 * task
 */
public class SFtp extends JDialog implements ActionListener
 {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Apply, cancel and help get no explicit action command, so Swing reports their label text,
	 * which actionPerformed compares against the same message strings; the two directory buttons
	 * get fixed commands instead.
	 */
	JButton cancelButton, applyButton, helpButton, directoryButton, backupDirButton;

	/**
	 * The preferred widths of most of these labels feed biggestLabelSize, which lines up the input
	 * fields of the rows.
	 */
	JLabel titleLabel, sftpTypeLabel, remoteDirLabel, subdirectoryLabel, appendLabel, 
					localDirLabel, fileFilterLabel, folderFilterLabel, profileLabel,
					ftpTypeLabel, optionsLabel, umaskLabel, 
			remoteEolLabel, localEolLabel, offsetLabel, renameFileFilterLabel;

	/**
	 * Each text field's content is saved verbatim under its parameter key and restored verbatim by
	 * loadData.
	 */
	JTextField titleText, remoteDirText, localDirText, fileFilterText, folderFilterText,
	daysText, backupDirText, backupRemDirText, tempfileText, umaskText, stagingText, offsetText, renameFileFilterText;

	/**
	 * For most of these boxes the displayed, localized item is saved as its message key;
	 * profileBox and appendToBox are saved as raw text.
	 */
	JComboBox sftpTypeBox, subdirectoryBox, optionsBox, appendBox, appendToBox, profileBox, 
		comparisonBox, periodTypeBox, remoteEolBox, localEolBox;

	/**
	 * Each check box is saved as the string "true" or "false" and restored only on an exact
	 * "true".
	 */
	JCheckBox timestampCheckBox, subdirCheckBox, logCheckBox, verifyCheckBox,
	verifyLogCheckBox, daysCheckBox, deleteCheckBox, backupCheckBox, backupRemCheckBox, tempfileCheckBox, stagingCheckBox;

	/**
	 * Properties file of the task being edited; an empty string means a new task, and both
	 * loadData and save branch on its length.
	 */
	String path;
	/**
	 * Item order and text here must match what Messages.getString returns for the stored keys, or
	 * loadData cannot reselect the saved item in the non-editable box.
	 */
	Object[] ftpTypeList =
	{ Messages.getString(FtpTask.AUTO_MODE), Messages.getString(FtpTask.BINARY), Messages.getString(FtpTask.ASCII) };
	Object[] ftpOptionsList =
	{ Messages.getString(FtpTask.GET_FILES), Messages.getString(FtpTask.PUT_FILES),
			Messages.getString(FtpTask.DELETE_FILES) };
	Object[] appendItems =
	{ Messages.getString("AppendFilenameCode.APPEND_NONE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };
	/**
	 * These items are plain strings rather than message keys, so they are saved and reloaded
	 * unchanged without Messages lookups.
	 */
	Object[] appendToItems =
		{ "Both", "Main", "Backup" };
	/**
	 * The remote and local EOL boxes offer the same choices; both boxes are editable, so a typed
	 * value also reaches Messages.getKey on save.
	 */
	Object[] remoteEolItems =
	{ Messages.getString("SFtpTask.EOL_DEFAULT"), Messages.getString("SFtpTask.EOL_CR_LF"), Messages.getString("SFtpTask.EOL_CR"), Messages
			.getString("SFtpTask.EOL_LF") };
	Object[] localEolItems =
	{ Messages.getString("SFtpTask.EOL_DEFAULT"), Messages.getString("SFtpTask.EOL_CR_LF"), Messages.getString("SFtpTask.EOL_CR"), Messages
			.getString("SFtpTask.EOL_LF") };
	/**
	 * Comparison choices for the age filter that daysCheckBox enables, read together with daysText
	 * and periodTypeBox.
	 */
	Object[] comparisonItems =
	{ Messages.getString("VariablesTask.OLDER_THAN"), Messages.getString("VariablesTask.NEWER_THAN"),
			Messages.getString("VariablesTask.BETWEEN") };
	/**
	 * Time unit applied to the number in daysText.
	 */
	Object[] periodTypeItems =
	{ Messages.getString("Schedule.MINUTE"), Messages.getString("Schedule.HOUR"),
			Messages.getString("Schedule.DAY") };

	/**
	 * Same choices as the append box; the box is editable, so a typed pattern is saved as well.
	 */
	Object[] subdirectoryItems =
	{ Messages.getString("AppendFilenameCode.APPEND_NONE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };
	/**
	 * Kept so save can tell whether the dialog was opened from a TaskSequence and add the new task
	 * as a step there.
	 */
	JFrame parentFrame;

	/**
	 * path1 is the task file to edit, or an empty string for a new task; the dialog shows itself
	 * before the constructor returns.
	 */
	public SFtp(JFrame f, String path1)
	{

		// The false flag makes the dialog modeless, so setVisible does not block and the
		// constructor finishes right after showing it.
		super(f, Messages.getString("TaskTypes.SFTP"), false);
		parentFrame = f;

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Starting size is 85 percent of the screen in integer math, e.g. 1920x1080 gives
		// 1632x918; pack() later replaces it with the preferred size.
		int frameWidth = scrnSize.width * 17 / 20, frameHeight = scrnSize.height * 17 / 20;

		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(5, 0));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		// The "browse" command is what actionPerformed matches to open the local directory
		// chooser.
		directoryButton = new JButton(Images.DIR24);
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted(false);

		// Uses its own "browseBackupDir" command, so one listener can tell the two directory
		// buttons apart.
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
		umaskLabel = new JLabel(MessagesGui.getString("SFtp.umaskLabel"), SwingConstants.RIGHT);
		remoteEolLabel = new JLabel(MessagesGui.getString("SFtp.sftpRemoteEOL"), SwingConstants.RIGHT);
		localEolLabel = new JLabel("Set Local EOL", SwingConstants.RIGHT);
		offsetLabel = new JLabel(MessagesGui.getString("Ftp.ftpOffset"), SwingConstants.RIGHT);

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
		// ".tmp" is the default temp-file suffix; it is set again before loading and reused by
		// save when the field is left empty.
		tempfileText = new JTextField(".tmp", 5);
		daysText = new JTextField(4);
		umaskText = new JTextField(5);
		umaskText.setDocument(new IntegerDocument());
		offsetText = new JTextField(3);
		renameFileFilterText = new JTextField(15);
		renameFileFilterText.addMouseListener(new CopyPasteClipboard(renameFileFilterText));

		optionsBox = new JComboBox(ftpOptionsList);
		appendBox = new JComboBox(appendItems);
		appendToBox = new JComboBox(appendToItems);
		// Index 0, "Both", is the default until loadData selects a stored value.
		appendToBox.setSelectedIndex(0);
		sftpTypeBox = new JComboBox(ftpTypeList);
		remoteEolBox = new JComboBox(remoteEolItems);
		// Editable boxes accept text that is not in the list; that text is what save later passes
		// to Messages.getKey.
		remoteEolBox.setEditable(true);
		localEolBox = new JComboBox(localEolItems);
		localEolBox.setEditable(true);
		appendBox.setEditable(true);
		subdirectoryBox = new JComboBox(subdirectoryItems);
		subdirectoryBox.setEditable(true);
		subdirectoryBox.setToolTipText(MessagesGui.getString("All.subdirectoryToolTip"));
		comparisonBox = new JComboBox(comparisonItems);
		periodTypeBox = new JComboBox(periodTypeItems);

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

		/*******************************************************
		 * Create Content
		 *******************************************************/
		int strut = 5;
		// biggestLabelSize is the widest preferred width among the leading labels and check boxes,
		// measured with the current font and localized text; each row then pads its own label up
		// to this width.
		int biggestLabelSize = Math.max(localDirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, remoteDirLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, folderFilterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, appendLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, profileLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, backupCheckBox.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, backupRemCheckBox.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, optionsLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, umaskLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, stagingCheckBox.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, sftpTypeLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, renameFileFilterLabel.getPreferredSize().width);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		// The feedback button is keyed by this class's fully qualified name.
		p1.add(new FeedBack(this.getClass().getName()).getButton());

		getContentPane().add(p1, BorderLayout.NORTH);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		// The strut width is strut minus this label's width plus biggestLabelSize, e.g. 5 - 60 +
		// 150 = 95, so the field starts 150 + 5 pixels after the label on every padded row.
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
		p7b.add(appendToBox);
		
		JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6b.add(umaskLabel);
		p6b.add(Box.createHorizontalStrut(strut - umaskLabel.getPreferredSize().width + biggestLabelSize));
		p6b.add(umaskText);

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
		p7n.add(remoteEolLabel);
		p7n.add(remoteEolBox);

		JPanel localEolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		localEolPanel.add(localEolLabel);
		localEolPanel.add(localEolBox);
		
		// Exactly fourteen row panels go into this grid, one per row; GridLayout gives every row
		// the height of the tallest one.
		JPanel p11 = new JPanel(new GridLayout(14, 1, 0, 0)); // tab 1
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

		// Ten row panels go into this twelve-row grid, so the two bottom cells stay empty while
		// the rows keep equal heights.
		JPanel p12 = new JPanel(new GridLayout(12, 1, 0, 0)); // tab 2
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
		

		// The first tab holds the connection, path and filter rows; the second holds the transfer
		// options.
		JTabbedPane tab = new JTabbedPane();
		tab.add(MessagesGui.getString("Ftp.basTab"), p11);
		tab.add(MessagesGui.getString("Ftp.advTab"), p12);
		getContentPane().add(tab, BorderLayout.CENTER);

		// Button listeners:
		helpButton.addActionListener(this);
		// Only these components report to actionPerformed; the other widgets are read directly by
		// save.
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		subdirCheckBox.addActionListener(this);
		directoryButton.addActionListener(this);
		backupDirButton.addActionListener(this);

		// path must be set before loadData runs, because loadData decides whether to load by its
		// length.
		path = path1;

		// For an existing task, loadData overwrites this default with the stored suffix, even an
		// empty one.
		tempfileText.setText(".tmp");
		// Profile names load first so the profile stored in the task, chosen in loadData,
		// overrides the last_profile selection.
		loadProfileNames();
		loadData();
		// pack() sizes the dialog to its preferred layout size, replacing the screen-based bounds
		// set above.
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		// Closing the window disposes the dialog the same way Cancel does, so closing writes
		// nothing.
		addWindowListener(new WindowAdapter()
		{

			public void windowClosing(WindowEvent e)
			{

				exit();
			}
		});
	}

	/*******************************************************
	 * Load data as in properties or file task data
	 *******************************************************/
	public void loadData()
	{

		// Any exception ends loading at the field that caused it and is only logged; fields after
		// that point keep their default values.
		try
		{

			// A new task skips loading, so every widget keeps its constructor default.
			if (path.length() > 0)
			{

				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				
				// Once a task exists its title is locked here, so save cannot rename it from this
				// dialog.
				titleText.setEnabled(false);
				remoteDirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				localDirText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
				fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
				// Stored values are message keys, converted back to display text; a non-editable
				// box ignores text not in its list, while an editable box shows it anyway.
				subdirectoryBox.setSelectedItem(Messages.getString(ReadData
						.getPar(path, Task.PARAMETERS[4])));
				optionsBox.setSelectedItem(Messages.getString(ReadData.getPar(path,
						Task.PARAMETERS[5])));
				appendBox.setSelectedItem(Messages.getString(ReadData.getPar(path,
						Task.PARAMETERS[6])));

				// Flags are only switched on, never off, because a new dialog starts with every
				// box unchecked; any value other than exactly "true" leaves the box clear.
				if (ReadData.getPar(path, Task.PARAMETERS[7]).equals("true"))
				{
					logCheckBox.setSelected(true);
				}

				if (ReadData.getPar(path, Task.PARAMETERS[8]).equals("true"))
				{
					verifyCheckBox.setSelected(true);
				}

				if (ReadData.getPar(path, Task.PARAMETERS[9]).equals("true"))
				{
					subdirCheckBox.setSelected(true);
				}

				// The profile is stored as its raw name, so it is selected without a Messages
				// lookup.
				profileBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[10]));

				if (ReadData.getPar(path, Task.PARAMETERS[11]).equals("true"))
				{
					daysCheckBox.setSelected(true);
				}

				daysText.setText(ReadData.getPar(path, Task.PARAMETERS[12]));

				if (ReadData.getPar(path, Task.PARAMETERS[13]).equals("true"))
				{
					deleteCheckBox.setSelected(true);
				}

				if (ReadData.getPar(path, Task.PARAMETERS[14]).equals("true"))
				{
					tempfileCheckBox.setSelected(true);
				}
				
				// The stored suffix replaces ".tmp" even when empty; save puts ".tmp" back in that
				// case.
				tempfileText.setText(ReadData.getPar(path, Task.PARAMETERS[15]));


				if (ReadData.getPar(path, Task.PARAMETERS[16]).equals("true"))
				{
					backupCheckBox.setSelected(true);
				}

				backupDirText.setText(ReadData.getPar(path, Task.PARAMETERS[17]));

				if (ReadData.getPar(path, Task.PARAMETERS[18]).equals("true"))
				{
					backupRemCheckBox.setSelected(true);
				}

				backupRemDirText.setText(ReadData.getPar(path, Task.PARAMETERS[19]));

				if (ReadData.getPar(path, Task.PARAMETERS[20]).equals("true"))
				{
					timestampCheckBox.setSelected(true);
				}

				if (ReadData.getPar(path, Task.PARAMETERS[21]).equals("true"))
				{
					verifyLogCheckBox.setSelected(true);
				}

				comparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[22])));

				periodTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[23])));

				umaskText.setText(ReadData.getPar(path, Task.PARAMETERS[24]));
				if (ReadData.getPar(path, Task.PARAMETERS[25]).equals("true")){
					stagingCheckBox.setSelected(true);
				}
				stagingText.setText(ReadData.getPar(path, Task.PARAMETERS[26]));
				sftpTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path,	Task.PARAMETERS[27])));
				remoteEolBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[28])));
				offsetText.setText(ReadData.getPar(path, Task.PARAMETERS[29]));
				folderFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[30]));
				renameFileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[31]));
				// Local EOL and append-to use parameter indexes 34 and 35, the same slots save
				// writes them to.
				localEolBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[34])));
				// Raw text such as "Main" is selected directly, matching the unconverted value
				// save stores.
				appendToBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[35]));
			}
		}

		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/*******************************************************
	 * Action Performed
	 *******************************************************/
	public void actionPerformed(ActionEvent ae)
	{

		try
		{

			// Button commands are compared with the current localized labels, so the branches
			// match only while labels and message strings agree; exceptions are logged and the
			// dialog stays open.
			String cmd = ae.getActionCommand();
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
				// Opens the help topic for the SFTP task type.
				new HelpFile("TaskTypes.SFTP");
			}

			else if (cmd.equals("browse"))
			{
				browse();
			}
			else if (cmd.equals("browseBackupDir")){
				browseBackupDir();
			}
		}

		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/*******************************************************
	 * Load all the profiles into profileBox
	 *******************************************************/
	void loadProfileNames()
	{

		try
		{

			// Reads the SSH profiles file, in which each key starting with "profile_" holds one
			// profile name and "last_profile" names the one used most recently.
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH,null);

			// Properties enumerates keys in hash order, so profile names are not added in key
			// order.
			Enumeration enumer = props.propertyNames();

			while (enumer.hasMoreElements())
			{

				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_"))
				{

					profileBox.addItem(props.getProperty(key));
				}
			}

			// profileBox is editable, so even a last_profile name missing from the list is shown
			// as the selection.
			String profile = props.getProperty("last_profile");
			profileBox.setSelectedItem(profile);
			// With no profiles a message is shown before the dialog appears, but the dialog still
			// opens with an empty list.
			if (profileBox.getItemCount() == 0)
			{

				JOptionPane.showMessageDialog(null, MessagesGui.getString("Ftp.plsCrtProfileMsg"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);

			}
		}

		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/*******************************************************
	 * Cancel changes
	 *******************************************************/
	void cancel()
	{
		// Only save writes anything, so disposing here drops all edits made in the dialog.
		dispose();
	}

	/*******************************************************
	 * Close the dialog
	 *******************************************************/
	public void exit()
	{
		// Called by the window listener and at the end of a successful save.
		dispose();
	}

	/*******************************************************
	 * Browse for the local directory
	 *******************************************************/
	void browse()
	{
		// The selector is given localDirText as the field it works on.
		new FilePathSelector(localDirText, 1, 7634194);
	}

	/**
	 * Same as browse, but works on the local backup directory field.
	 */
	void browseBackupDir(){
		new FilePathSelector(backupDirText, 1, 7772194);
	}

	/*******************************************************
	 * Save data to file
	 *******************************************************/
	void save()
	{

		// Any exception, such as a null selection in a combo box, is logged and ends save before
		// exit(), so nothing is stored and the dialog stays open.
		try
		{

			Properties props = new Properties();
			// An existing task starts from its stored file, so keys this dialog does not write,
			// such as parameters 32 and 33, keep their values.
			if (path.length() > 0)
			{
				props = UtilityMethods.loadProperties(path);
			}

			String titleSelected = titleText.getText();

			// An empty title shows a message and returns without saving, leaving the dialog open
			// for correction.
			if (titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// A false result from TaskTree.checkValidTitle ends save with nothing written.
			if (!TaskTree.checkValidTitle(titleSelected, path, true)){
				return;
			}

			props.setProperty("Task.TASK_TITLE", titleSelected);
			// A backslash in the remote directory only triggers a warning; saving continues with
			// the text unchanged.
			if (remoteDirText.getText().indexOf("\\") > -1){
				JOptionPane.showMessageDialog(null, "WARNING: Saving profile, but SFtp Remote directory uses / as path separator.  Example: /home/user/test", MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
			}
			// The comment is read from TaskTree for this path and written back into the
			// properties.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(this.path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.SFTP");
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// Parameter 0 holds the title again, next to the Task.TASK_TITLE key set above.
			props.setProperty(Task.PARAMETERS[0], titleSelected);
			props.setProperty(Task.PARAMETERS[1], remoteDirText.getText());
			props.setProperty(Task.PARAMETERS[2], localDirText.getText());
			props.setProperty(Task.PARAMETERS[3], fileFilterText.getText());
			// Display text is turned back into its message key, the mapping loadData reverses with
			// Messages.getString.
			props.setProperty(Task.PARAMETERS[4], Messages.getKey(subdirectoryBox
					.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[5], Messages.getKey(optionsBox
					.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[6], Messages.getKey(appendBox
					.getSelectedItem().toString()));
			// Boolean.toString yields "true" or "false", the exact strings loadData compares with.
			props.setProperty(Task.PARAMETERS[7], new Boolean(logCheckBox
					.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[8], new Boolean(verifyCheckBox
					.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[9], new Boolean(subdirCheckBox
					.isSelected()).toString());
			// If nothing is selected or typed in profileBox, getSelectedItem() returns null and
			// this line throws, so the catch below logs it and the save stops here.
			props.setProperty(Task.PARAMETERS[10], profileBox.getSelectedItem()
					.toString()); //profile
			props.setProperty(Task.PARAMETERS[11], new Boolean(daysCheckBox
					.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[12], daysText.getText());
			props.setProperty(Task.PARAMETERS[13], new Boolean(deleteCheckBox
					.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[14], new Boolean(tempfileCheckBox
					.isSelected()).toString());
			// An empty suffix is reset to ".tmp" in the field as well, so the dialog and the
			// stored value agree.
			if (tempfileText.getText().equals("")){
				tempfileText.setText(".tmp");
			}
			props.setProperty(Task.PARAMETERS[15], tempfileText.getText());
			props.setProperty(Task.PARAMETERS[16], new Boolean(backupCheckBox
					.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[17], backupDirText.getText());
			props.setProperty(Task.PARAMETERS[18], new Boolean(backupRemCheckBox
					.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[19], backupRemDirText.getText());
			props.setProperty(Task.PARAMETERS[20], new Boolean(timestampCheckBox
					.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[21], new Boolean(verifyLogCheckBox
					.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[22], Messages.getKey(comparisonBox.getSelectedItem()
					.toString()));
			props.setProperty(Task.PARAMETERS[23], Messages.getKey(periodTypeBox.getSelectedItem()
					.toString()));
			props.setProperty(Task.PARAMETERS[24], umaskText.getText());
			props.setProperty(Task.PARAMETERS[25], new Boolean(stagingCheckBox.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[26], stagingText.getText());
			props.setProperty(Task.PARAMETERS[27], Messages.getKey(sftpTypeBox.getSelectedItem().toString())); //type
			props.setProperty(Task.PARAMETERS[28], Messages.getKey(remoteEolBox.getSelectedItem().toString())); //eol
			props.setProperty(Task.PARAMETERS[29], offsetText.getText()); //offset
			props.setProperty(Task.PARAMETERS[30], folderFilterText.getText());
			props.setProperty(Task.PARAMETERS[31], renameFileFilterText.getText());
			// Indexes 34 and 35 pair with the same indexes read at the end of loadData.
			props.setProperty(Task.PARAMETERS[34], Messages.getKey(localEolBox.getSelectedItem().toString())); //localeol
			props.setProperty(Task.PARAMETERS[35], appendToBox.getSelectedItem().toString());
			
			// The finished properties and the original path go to TaskPane.updateTaskTable; with
			// an empty path this is a new task.
			TaskPane.updateTaskTable(props, path);
			// When opened from a task sequence window, the saved task's title is also added there
			// as a new step.
			if (parentFrame instanceof TaskSequence){
				TaskSequence vs = (TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText());	
			}
			// The dialog closes only after every step above has succeeded.
			exit();
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/**
	 * Returns the remoteDirText.
	 * 
	 * @return JTextField
	 */
	public JTextField getRemoteDirText()
	{
		// Gives callers the field itself, so they can read or change the remote directory text
		// directly.
		return remoteDirText;
	}

	/**
	 * Returns the localDirText.
	 * 
	 * @return JTextField
	 */
	public JTextField getLocalDirText()
	{
		// Gives callers the field itself, so they can read or change the local directory text
		// directly.
		return localDirText;
	}
}
