/*
 * Builds a non-modal Swing dialog for creating or editing one task definition of type
 * TaskTypes.FTP-J, with fields split across a basic and an advanced tab. The constructor lays out
 * every widget, aligns the left-hand labels, fills the profile list from the profiles properties
 * file and then, when path is non-empty, loads the stored parameters from that task file. Save
 * checks the title and the permissions length, writes every widget value into a Properties object
 * under the Task.PARAMETERS keys 1 to 34, and passes it to TaskPane. Localized combo entries are
 * turned back into message keys on save and into display text on load, while Cancel or closing the
 * window disposes without writing anything.
 */
package com.galbelor.gui.mods.ftp.jscape;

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

public class Ftp_jscape extends JDialog implements ActionListener {
	/**
	 * Variables
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Buttons whose text is a localized label get that text as their default action command, which
	 * is what actionPerformed matches; the two icon-only browse buttons are given explicit
	 * commands in the constructor instead.
	 */
	JButton cancelButton, applyButton, helpButton, directoryButton, backupDirButton;
 	JLabel titleLabel, remoteDirLabel, subdirectoryLabel,
 	appendLabel, localDirLabel, fileFilterLabel, folderFilterLabel, profileLabel, ftpTypeLabel,
 	optionsLabel, permLabel, offsetLabel, renameLabel, renameFileFilterLabel;
 	/**
 	 * Text fields holding free-form parameter values; each is written to the task file as typed,
 	 * apart from tempfileText, which save replaces with ".tmp" when it is empty.
 	 */
 	JTextField titleText, remoteDirText, localDirText, fileFilterText, folderFilterText, daysText,
 	backupDirText, backupRemDirText, tempfileText, stagingText, permText, offsetText, renameFileFilterText;
 	JComboBox ftpTypeBox, subdirectoryBox, optionsBox, appendBox, appendToBox,
 	profileBox, comparisonBox, periodTypeBox;
 	/**
 	 * Flags that save stores as the strings "true" or "false"; loadParms ticks a box only when its
 	 * stored value is exactly "true", so any other value leaves it unticked.
 	 */
 	JCheckBox timestampCheckBox, resetTimestampCheckBox, subdirCheckBox, logCheckBox, verifyCheckBox, verifyLogCheckBox,
 	daysCheckBox, deleteCheckBox, backupCheckBox, backupRemCheckBox, tempfileCheckBox, stagingCheckBox,
 	detailedLoggingCheckBox, debugCheckBox;

 	/**
 	 * Task definition file being edited; an empty string means a new task, which makes loadParms
 	 * skip loading and save start from empty Properties.
 	 */
 	String path;

 	/**
 	 * Display texts of message keys; save maps the selection back with Messages.getKey and
 	 * loadParms maps a stored key forward with Messages.getString, so entries must stay the exact
 	 * localized strings.
 	 */
 	Object[] ftpTypeList = {Messages.getString(FtpTask.AUTO_MODE), Messages.getString(FtpTask.BINARY),
 			Messages.getString(FtpTask.ASCII)};

 	Object[] ftpOptionsList = {Messages.getString(FtpTask.GET_FILES), Messages.getString(FtpTask.PUT_FILES),
 			Messages.getString(FtpTask.DELETE_FILES)};

 	Object[] appendItems = {
			   Messages.getString("AppendFilenameCode.APPEND_NONE"),
			   Messages.getString("AppendFilenameCode.APPEND_DATE"),
			   Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };

 	/**
 	 * Stored in the task file literally, not as message keys, so loadParms can select them
 	 * directly from the saved text.
 	 */
 	Object [] appendToItems = {
			   "Both",
			   "Main",
			   "Backup",
			   };

 	Object[] comparisonItems = {
			Messages.getString("VariablesTask.OLDER_THAN"),
			Messages.getString("VariablesTask.NEWER_THAN"),
			Messages.getString("VariablesTask.BETWEEN") };

 	Object[] periodTypeItems = {
			   Messages.getString("Schedule.MINUTE"),
			   Messages.getString("Schedule.HOUR"),
			   Messages.getString("Schedule.DAY") };

 	Object [] subdirectoryItems = {
			   Messages.getString("AppendFilenameCode.APPEND_NONE"),
			   Messages.getString("AppendFilenameCode.APPEND_DATE"),
			   Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };

 	JFrame parentFrame; // in context of TaskSequence calls this to send back

	/**
	 * Constructor
	 */
	public Ftp_jscape(JFrame f, String path) {
		// The false argument makes the dialog non-modal, so the constructor returns after
		// setVisible while the user keeps editing.
		super(f, Messages.getString("TaskTypes.FTP-J"), false);

		parentFrame = f;

		Toolkit toolkit  = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // Starts at 85 percent of the screen, e.g. 1920 x 1080 gives 1632 x 918; the later call to
        // pack sets the size to the preferred layout size.
        int frameWidth = scrnSize.width * 17 / 20;
        int frameHeight = scrnSize.height * 17 / 20;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
      /*-----------------------------------------	North panel */
		getContentPane().setLayout(new BorderLayout(5, 0));
		 helpButton = new JButton(MessagesGui.getString("All.help"));
		 cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		 applyButton = new JButton(MessagesGui.getString("All.save"));
		 directoryButton = new JButton(Images.DIR24);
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
		 renameFileFilterLabel = new JLabel(MessagesGui.getString("Copy.renameFileFilterLabel"), SwingConstants.RIGHT);
		 folderFilterLabel = new JLabel(MessagesGui.getString("Synchronize.folderFilterLabel"), SwingConstants.RIGHT);
		 ftpTypeLabel = new JLabel(MessagesGui.getString("Ftp.ftpTypeLabel"), SwingConstants.RIGHT);
		 optionsLabel = new JLabel(MessagesGui.getString("Ftp.ftpOptionsLabel"), SwingConstants.RIGHT);
		 appendLabel = new JLabel(MessagesGui.getString("All.appendFilenameLabel"), SwingConstants.RIGHT);
		 subdirectoryLabel = new JLabel(MessagesGui.getString("All.subdirectoryLabel"), SwingConstants.RIGHT);
		 permLabel = new JLabel(MessagesGui.getString("Ftp.permissionsLabel"), SwingConstants.RIGHT);
		 offsetLabel = new JLabel(MessagesGui.getString("Ftp.ftpOffset"), SwingConstants.RIGHT);
		 	/* text fields */
		 titleText = new JTextField(20);
		 profileBox = new JComboBox();
		 // Editable so a profile name can be typed in addition to those read by loadProfileNames.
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
		 // Default suffix shown before any saved value is loaded; save puts it back whenever the
		 // field is left empty.
		 tempfileText = new JTextField(".tmp", 5);
		 daysText = new JTextField(4);
		 permText = new JTextField(3);
   		 // The permissions field gets an IntegerDocument as its model; save accepts only an empty
   		 // value or one exactly three characters long.
   		 permText.setDocument(new IntegerDocument());
		 offsetText = new JTextField(3);
		 renameFileFilterText = new JTextField(15);
		 renameFileFilterText.addMouseListener(new CopyPasteClipboard(renameFileFilterText));
		 	/* combo boxes */
		 ftpTypeBox = new JComboBox(ftpTypeList);
		 optionsBox = new JComboBox(ftpOptionsList);
		 appendBox = new JComboBox(appendItems);
		 // Editable, so a typed value that is not one of the three entries can be saved; save
		 // passes whatever text is selected through Messages.getKey.
		 appendBox.setEditable(true);
		 appendToBox = new JComboBox(appendToItems);
		 appendToBox.setSelectedIndex(0);
		 subdirectoryBox = new JComboBox(subdirectoryItems);
		 subdirectoryBox.setEditable(true);
		 subdirectoryBox.setToolTipText(MessagesGui.getString("All.subdirectoryToolTip"));

		 comparisonBox = new JComboBox(comparisonItems);
		 periodTypeBox = new JComboBox(periodTypeItems);
		 	/* check boxes*/
		 subdirCheckBox = new JCheckBox(MessagesGui.getString("All.includeDirs"), false);
		 logCheckBox = new JCheckBox(MessagesGui.getString("Ftp.logTransferLabel"), false);
		 verifyCheckBox = new JCheckBox(MessagesGui.getString("Ftp.verifyTransferLabel"), false);
		 verifyLogCheckBox = new JCheckBox(MessagesGui.getString("Ftp.verifyLogTransferLabel"), false);
		 daysCheckBox = new JCheckBox(MessagesGui.getString("Ftp.ftpDaysLabel"), false);
		 deleteCheckBox = new JCheckBox(MessagesGui.getString("Ftp.ftpDeleteLabel"), false);
		 tempfileCheckBox = new JCheckBox(MessagesGui.getString("Ftp.ftpTempfileLabel"), false);
		 backupCheckBox = new JCheckBox(MessagesGui.getString("Ftp.ftpBackupDirLabel"), false);
		 backupRemCheckBox = new JCheckBox(MessagesGui.getString("Ftp.ftpRemoteBackupDirLabel"), false);
		 timestampCheckBox = new JCheckBox(MessagesGui.getString("Ftp.ftpTimestampLabel"), false);
		 resetTimestampCheckBox = new JCheckBox(MessagesGui.getString("Ftp.ftpResetTimestamp"), false);
		 stagingCheckBox = new JCheckBox(MessagesGui.getString("Ftp.stagingDirLabel"), false);
		 detailedLoggingCheckBox = new JCheckBox("Detailed logging", false);
		 debugCheckBox = new JCheckBox("Enable debugging", false);
		 	/* get max width of labels for alignment */
		int strut = 5;
		// Finds the widest left-hand component, including the backup, remote backup and staging
		// check boxes that stand in for labels, so all fields in the basic tab start at one
		// column.
		int biggestLabelSize = Math.max(localDirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize, remoteDirLabel.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize, folderFilterLabel.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize, ftpTypeLabel.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize, appendLabel.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize, profileLabel.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize, backupCheckBox.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize, backupRemCheckBox.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize, optionsLabel.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize, stagingCheckBox.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize, permLabel.getPreferredSize().width );
		biggestLabelSize = Math.max(biggestLabelSize, renameFileFilterLabel.getPreferredSize().width );
/*----------------------------------------------------- North panel -- top row */
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());		
		getContentPane().add(p1, BorderLayout.NORTH);
     /*------------------------------------------------- Center panel */
/* listing from left to right
 * label	struts		text box
 */
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		// Strut width is strut minus this label's width plus the widest label, so every label plus
		// strut totals biggestLabelSize + 5; e.g. widest 120 and title 80 gives a 45 pixel strut
		// and 125 in total.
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
		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(fileFilterLabel);
		p6.add(Box.createHorizontalStrut(strut - fileFilterLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(fileFilterText);
		p6.add(HelpFile.addComponentHelp("filenameFilter"));
		p6.add(Box.createHorizontalStrut(10));
		p6.add(GuiUtils.getVariableLabel());
		JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6b.add(renameFileFilterLabel);
		p6b.add(Box.createHorizontalStrut(strut - renameFileFilterLabel.getPreferredSize().width + biggestLabelSize));
		p6b.add(renameFileFilterText);
		p6b.add(HelpFile.addComponentHelp("renameField"));
		p6b.add(Box.createHorizontalStrut(10));
		p6b.add(GuiUtils.getVariableLabel());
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
		JPanel p7c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7c.add(ftpTypeLabel);
		p7c.add(Box.createHorizontalStrut(strut - ftpTypeLabel.getPreferredSize().width + biggestLabelSize));
		p7c.add(ftpTypeBox);
		JPanel p7g = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7g.add(verifyLogCheckBox);
		JPanel p7d = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7d.add(deleteCheckBox);
		JPanel p7j = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7j.add(tempfileCheckBox);
		p7j.add(tempfileText);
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
		JPanel p7l = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7l.add(resetTimestampCheckBox);
		JPanel p7m = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7m.add(subdirectoryLabel);
		p7m.add(subdirectoryBox);
		p7m.add(Box.createHorizontalStrut(10));
		p7m.add(GuiUtils.getVariableLabel());
		JPanel p7p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7p.add(permLabel);
		// Uses only the fixed strut because this row sits in the advanced tab and is not aligned
		// with the basic-tab columns.
		p7p.add(Box.createHorizontalStrut(strut));
		p7p.add(permText);
		JPanel detailedLoggingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		detailedLoggingPanel.add(detailedLoggingCheckBox);
		JPanel debugPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		debugPanel.add(debugCheckBox);
		
		// Thirteen rows match the thirteen row panels added below; adding a row means changing
		// this count to keep every row the same height.
		JPanel p11 = new JPanel(new GridLayout(13,1,0, 0));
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
		// Also thirteen rows, matching the thirteen advanced-tab panels added below.
		JPanel p12 = new JPanel(new GridLayout(13,1,0, 0));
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
		p12.add(detailedLoggingPanel);
		p12.add(debugPanel);
		JTabbedPane tab = new JTabbedPane();
		tab.add(MessagesGui.getString("Ftp.basTab"), p11);
		tab.add(MessagesGui.getString("Ftp.advTab"), p12);
		getContentPane().add(tab, BorderLayout.CENTER);
/*---------------------------------------------------------- listeners */
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// Its action command is its label text, which none of the branches in actionPerformed
		// matches.
		subdirCheckBox.addActionListener(this);
		directoryButton.addActionListener(this);
		backupDirButton.addActionListener(this);
		/*-----------------------------------*/
		this.path = path;
		tempfileText.setText(".tmp");
		// Profile names must be loaded first so the profile stored in the task file, selected
		// later by loadParms, overrides the last_profile choice made here.
		loadProfileNames();
		loadParms();
		// Sizes the dialog to its preferred layout size before it is centered and shown.
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		// Closing through the window frame disposes the dialog like Cancel, discarding unsaved
		// edits.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				selectedExit();
			}
		});
	}
	
	/**
	 * Load parameters from task definition file
	 */
	void loadParms() {
		try {
			// Only an existing task has values to load; for a new task every widget keeps its
			// constructor default.
			if (path.length() > 0) {
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				// An existing task's title cannot be edited, so save keeps writing it under the
				// same title passed to TaskTree.checkValidTitle.
				titleText.setEnabled(false);
				remoteDirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
   				localDirText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
  				fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
  				// The file holds a message key; Messages.getString turns it into the display text
  				// that matches an entry in ftpTypeList, and setSelectedItem with text that matches
  				// no entry leaves the selection unchanged.
  				ftpTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[4])));
  				optionsBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[5])));
  				appendBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[6])));
  				if (ReadData.getPar(path, Task.PARAMETERS[7]).equals("true"))
  					logCheckBox.setSelected(true);
  				if (ReadData.getPar(path, Task.PARAMETERS[8]).equals("true"))
  					verifyCheckBox.setSelected(true);
  				if (ReadData.getPar(path, Task.PARAMETERS[9]).equals("true"))
  					subdirCheckBox.setSelected(true);
  				// Profile names are stored and listed as plain text, so no key conversion is
  				// needed.
  				profileBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[10]));
  				if (ReadData.getPar(path, Task.PARAMETERS[11]).equals("true"))
  					daysCheckBox.setSelected(true);
  				daysText.setText(ReadData.getPar(path, Task.PARAMETERS[12]));
  				if (ReadData.getPar(path, Task.PARAMETERS[13]).equals("true"))
  					deleteCheckBox.setSelected(true);
  				if (ReadData.getPar(path, Task.PARAMETERS[14]).equals("true"))
  					tempfileCheckBox.setSelected(true);
	 			tempfileText.setText(ReadData.getPar(path, Task.PARAMETERS[15]));
	 			if (ReadData.getPar(path, Task.PARAMETERS[16]).equals("true"))
	 				backupCheckBox.setSelected(true);
	 			backupDirText.setText(ReadData.getPar(path, Task.PARAMETERS[17]));
	 			if (ReadData.getPar(path, Task.PARAMETERS[18]).equals("true"))
	 				backupRemCheckBox.setSelected(true);
	 			backupRemDirText.setText(ReadData.getPar(path, Task.PARAMETERS[19]));
	 			if (ReadData.getPar(path, Task.PARAMETERS[20]).equals("true"))
	 				timestampCheckBox.setSelected(true);
	 			if (ReadData.getPar(path, Task.PARAMETERS[21]).equals("true"))
	 				verifyLogCheckBox.setSelected(true);
	 			comparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[22])));
	 	    	periodTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[23])));
	 	    	if (ReadData.getPar(path, Task.PARAMETERS[24]).equals("true"))
	 	    		resetTimestampCheckBox.setSelected(true);
	 	    	// Converted like the other localized combos; an editable box also takes text that
	 	    	// matches no entry.
	 	    	subdirectoryBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[25])));
	 	    	if (ReadData.getPar(path, Task.PARAMETERS[26]).equals("true"))
	 	    		stagingCheckBox.setSelected(true);
	 	    	stagingText.setText(ReadData.getPar(path, Task.PARAMETERS[27]));
	 	    	permText.setText(ReadData.getPar(path, Task.PARAMETERS[28]));
	 	    	offsetText.setText(ReadData.getPar(path, Task.PARAMETERS[29]));
	 	    	folderFilterText.setText(ReadData.getPar(path,  Task.PARAMETERS[30]));
	 	    	renameFileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[31]));
	 	    	if (ReadData.getPar(path, Task.PARAMETERS[32]).equals("true"))
	 	    		detailedLoggingCheckBox.setSelected(true);
	 	    	if (ReadData.getPar(path, Task.PARAMETERS[33]).equals("true"))
	 	    		debugCheckBox.setSelected(true);
	 	    	// appendTo values are the literal words from appendToItems, so the stored text is
	 	    	// selected without conversion.
	 	    	appendToBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[34]));
			}
		}
		catch (Exception e) {Log.debug(e);}
	}
	/**
	 * Handle commands
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			// Buttons carry their localized label as action command, so commands are compared with
			// the same MessagesGui strings used to create them.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();
			else if (cmd.equals(MessagesGui.getString("All.save")))
				save();
			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile("TaskTypes.FTP");
			else if (cmd.equals("browse"))
					browse();
			else if (cmd.equals("browseBackupDir"))
   				selectedBrowseBackupDir();
		}
		catch (Exception e) {Log.debug(e);}
	}

	/**
	 * Get the list of profile names to put in the combo box
	 */
	void loadProfileNames() {
		try {
			// Reads the profiles file; every property whose key starts with "profile_" contributes
			// its value as one profile name.
			Properties props =
				UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			// propertyNames gives keys in no fixed order, so profiles appear in whatever order the
			// Properties table yields them.
			while (enumer.hasMoreElements()) {
				String key = (String)enumer.nextElement();
				if (key.startsWith("profile_"))
					profileBox.addItem(props.getProperty(key));
			}
			// Preselects the profile recorded under last_profile; an empty or absent value leaves
			// the first added name selected.
			String profile = props.getProperty("last_profile", "");
			if (profile.length() > 0)
				profileBox.setSelectedItem(profile);
			// With no profile names at all the user is told to create a profile first; the dialog
			// still opens.
			if (profileBox.getItemCount() == 0)
				JOptionPane.showMessageDialog(null,
	    				MessagesGui.getString("Ftp.plsCrtProfileMsg"),
	    				MessagesGui.getString("All.error"),
	    				JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception e) {Log.debug(e);}
	}
/**
 * cancel
 */
	void cancel() {
		// Disposes without touching the task file.
		this.dispose();
	}
	/**
	 * selectedExit
	 */
	void selectedExit() {
		this.dispose();
	}
	/**
	 * handles setting the dialog box text to the selected directories
	 */
	void browse() {
		// Fills localDirText with a chosen directory through FilePathSelector, limited to
		// directories.
		new FilePathSelector(localDirText, JFileChooser.DIRECTORIES_ONLY, 36794);
	}
	/**
	 * selectedBrowseBackupDir
	 */
	void selectedBrowseBackupDir() {
		// Same as browse but fills the local backup directory field.
		new FilePathSelector(backupDirText, JFileChooser.DIRECTORIES_ONLY, 36784);
	}
/**
 * Save data
 */
    public void save()
    {
        try
        {
        	// For an existing task the current file is loaded first, so keys not written below
        	// keep their stored values.
        	Properties props = new Properties();
         	if (path.length() > 0)
        		props = UtilityMethods.loadProperties(path);
        	String titleSelected = titleText.getText();
        	// An empty title stops the save with a message and leaves the dialog open for
        	// correction.
        	if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null,
	    				MessagesGui.getString("All.pleaseEnterTitle"),
	    				MessagesGui.getString("All.error"),
	    				JOptionPane.INFORMATION_MESSAGE);
        		return;
        	}
        	// A title rejected by TaskTree.checkValidTitle ends the save here; the returned
        	// boolean alone decides whether to continue.
        	if(!TaskTree.checkValidTitle(titleSelected, path, true)){
        		return;
        	}
        	props.setProperty("Task.TASK_TITLE", titleSelected);
        	int permLen = permText.getText().length();
        	// Permissions may be left empty or given as exactly three characters, e.g. "755"
        	// passes while "75" or "7550" shows the message and aborts.
        	if (permLen != 0 && permLen != 3) {
				JOptionPane.showMessageDialog(null,
	    				MessagesGui.getString("Ftp.permMsg"),
	    				MessagesGui.getString("All.error"),
	    				JOptionPane.INFORMATION_MESSAGE);
        		return;
        	}
        	// A backslash in the remote directory only warns; saving continues afterwards.
        	if (remoteDirText.getText().indexOf("\\") > -1) {
				JOptionPane.showMessageDialog(null,
	    				"WARNING: Saving profile, but Ftp Remote directory uses / as path separator.  Example: /home/user/test",
	    				MessagesGui.getString("All.error"),
	    				JOptionPane.INFORMATION_MESSAGE);
        	}
        	// The task comment comes from TaskTree for this path rather than from any field in
        	// this dialog.
        	props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
        	props.setProperty("Task.TASK_TYPE", "TaskTypes.FTP-J");
        	props.setProperty("Task.TASK_TITLE", titleText.getText());
        	props.setProperty(Task.PARAMETERS[1],  remoteDirText.getText());
        	props.setProperty(Task.PARAMETERS[2],  localDirText.getText());
        	props.setProperty(Task.PARAMETERS[3],  fileFilterText.getText());
        	// Converts the selected display text back to its message key, the form loadParms
        	// expects when it calls Messages.getString.
        	props.setProperty(Task.PARAMETERS[4],  Messages.getKey(ftpTypeBox.getSelectedItem().toString()));
        	props.setProperty(Task.PARAMETERS[5],  Messages.getKey(optionsBox.getSelectedItem().toString()));
        	props.setProperty(Task.PARAMETERS[6], Messages.getKey(appendBox.getSelectedItem().toString()));
        	// Each flag is stored as the text "true" or "false", matching the exact "true" test in
        	// loadParms.
        	props.setProperty(Task.PARAMETERS[7],  new Boolean(logCheckBox.isSelected()).toString());
        	props.setProperty(Task.PARAMETERS[8],  new Boolean(verifyCheckBox.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[9],  new Boolean(subdirCheckBox.isSelected()).toString());
            // If the profile box has no selection, getSelectedItem returns null, the toString call
            // throws, and the catch below logs it without saving or closing.
            props.setProperty(Task.PARAMETERS[10],  profileBox.getSelectedItem().toString());
            props.setProperty(Task.PARAMETERS[11], new Boolean(daysCheckBox.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[12], daysText.getText());
            props.setProperty(Task.PARAMETERS[13],  new Boolean(deleteCheckBox.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[14], new Boolean(tempfileCheckBox.isSelected()).toString());
            // An empty suffix is replaced with ".tmp" both in the field and in the saved value.
            if (tempfileText.getText().equals(""))
            	tempfileText.setText(".tmp");
            props.setProperty(Task.PARAMETERS[15],  tempfileText.getText());
            props.setProperty(Task.PARAMETERS[16],  new Boolean(backupCheckBox.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[17], backupDirText.getText());
            props.setProperty(Task.PARAMETERS[18],  new Boolean(backupRemCheckBox.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[19], backupRemDirText.getText());
            props.setProperty(Task.PARAMETERS[20], new Boolean(timestampCheckBox.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[21], new Boolean(verifyLogCheckBox.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[22], Messages.getKey(comparisonBox.getSelectedItem().toString()));
        	props.setProperty(Task.PARAMETERS[23],  Messages.getKey(periodTypeBox.getSelectedItem().toString()));
        	props.setProperty(Task.PARAMETERS[24], new Boolean(resetTimestampCheckBox.isSelected()).toString());
        	props.setProperty(Task.PARAMETERS[25], Messages.getKey(subdirectoryBox.getSelectedItem().toString()));
        	props.setProperty(Task.PARAMETERS[26], new Boolean(stagingCheckBox.isSelected()).toString());
        	props.setProperty(Task.PARAMETERS[27], stagingText.getText());
        	props.setProperty(Task.PARAMETERS[28], permText.getText());
        	props.setProperty(Task.PARAMETERS[29], offsetText.getText());
        	props.setProperty(Task.PARAMETERS[30], folderFilterText.getText());
        	props.setProperty(Task.PARAMETERS[31], renameFileFilterText.getText());
        	props.setProperty(Task.PARAMETERS[32], new Boolean(detailedLoggingCheckBox.isSelected()).toString());
        	props.setProperty(Task.PARAMETERS[33], new Boolean(debugCheckBox.isSelected()).toString());
        	// Stored as the literal combo text, e.g. "Main", which loadParms selects back
        	// directly.
        	props.setProperty(Task.PARAMETERS[34],  appendToBox.getSelectedItem().toString());
            /* save task definition */
           TaskPane.updateTaskTable(props, path);
           // When the dialog was opened from a TaskSequence, the new task is also added to that
           // sequence by its title before the dialog closes.
           if (parentFrame instanceof TaskSequence) { // if Task Sequence is sending back
        	   TaskSequence vs = (TaskSequence)parentFrame;
        	   vs.addNewStepToScript(titleText.getText());
           }
           // Closing happens only after every step above succeeded; an exception skips it and
           // leaves the dialog open.
           this.selectedExit();
        }
        catch (Exception e) {Log.debug(e);}
    }

	/**
	 * Exposes the remote directory field so code holding this dialog can read or fill it.
	 */
	public JTextField getRemoteDirText() {
		return remoteDirText;
	}
	/**
	 * Exposes the local directory field for the same use.
	 */
	public JTextField getLocalDirText() {
		return localDirText;
	}
  }
