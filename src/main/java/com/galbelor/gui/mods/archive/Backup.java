package com.galbelor.gui.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.SimpleTableModel;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.AddNetworkPath;
import com.galbelor.gui.utils.ColumnWidths;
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
import java.io.File;
import java.util.ArrayList;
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
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Dialog for creating or editing a Backup task.
 */
public class Backup extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton, zipDirButton, sourceDirButton, addButton, addNetworkButton, removeButton,
			folderOptionsButton;
	JLabel titleLabel, appendLabel, zipDirLabel, zipFileLabel, pathTypeLabel, oldArchiveLabel, renameArchiveLabel, networkLabel,
			ftpDirLabel, ftpProfileLabel, emailProfileLabel, emailSubjectLabel, emailRecipientsLabel, emailMessageLabel;
	JTextField titleText, zipDirText, zipFileText, renameArchiveText, networkPathText, ftpDirText, emailSubjectText,
			emailRecipientsText;
	JComboBox appendBox, pathTypeBox, oldArchiveBox, ftpProfileBox, emailProfileBox;
	JTable fileListTable;
	JTextArea emailMessageArea;
	JCheckBox ftpCheck, emailCheck;
	JScrollPane fileListPane;
	static DefaultTableModel fileListModel;
	Object[][] fileListData;
	Object[] appendItems = { Messages.getString("AppendFilenameCode.APPEND_NONE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };
	Object[] pathTypeItems = { Messages.getString("ZipDirTree.ABSOLUTE_PATH"),
			Messages.getString("ZipDirTree.REL_PATH_INCLUDE_SOURCE_DIR"),
			Messages.getString("ZipDirTree.REL_PATH_NOT_INCLUDE_SOURCE_DIR") };
	Object[] oldArchiveItems = { Messages.getString("BackupTask.overwriteOldArchive"),
			Messages.getString("BackupTask.renameOldArchive") };
	static Object[] fileListColumns = { MessagesGui.getString("Backup.fileListPath"),
			MessagesGui.getString("Backup.fileListType"), MessagesGui.getString("Backup.fileListIncludeSubdir"),
			MessagesGui.getString("Backup.fileListFileFilter") };
	Object[] fileListDataRow = new Object[fileListColumns.length];
	String path;
	int dummyRows = 0;
	JFrame parentFrame;

	/**
	 * Method to display the Backup mod.
	 */
	public Backup(JFrame f, String path) {
		super(f, Messages.getString("TaskTypes.BACKUP"), false);
		parentFrame = f;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The dialog starts at 17/20 of the screen in each direction, e.g. 1632 x 918 on a 1920 x
		// 1080 screen, before pack resizes it to its contents.
		int frameWidth = (scrnSize.width * 17) / 20;
		int frameHeight = (scrnSize.height * 17) / 20;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		/*
		 * Create the buttons
		 */

		getContentPane().setLayout(new BorderLayout(5, 0));

		helpButton = new JButton(MessagesGui.getString("All.help"));

		cancelButton = new JButton(MessagesGui.getString("All.cancel"));

		applyButton = new JButton(MessagesGui.getString("All.save"));

		addButton = new JButton(MessagesGui.getString("Backup.addLocal"));

		addNetworkButton = new JButton(MessagesGui.getString("Backup.addNetwork"));

		removeButton = new JButton(MessagesGui.getString("Backup.removeFile"));

		folderOptionsButton = new JButton(MessagesGui.getString("Backup.folderOptions"));

		/*
		 * Build main options panel
		 */
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);

		titleText = new JTextField(20);

		zipDirButton = new JButton(Images.DIR24);
		zipDirButton.setActionCommand("zipDirBrowse");

		zipDirButton.setBorderPainted(false);

		zipDirLabel = new JLabel(MessagesGui.getString("Zip.zipDirLabel"), SwingConstants.RIGHT);

		zipFileLabel = new JLabel(MessagesGui.getString("Zip.zipFileLabel"), SwingConstants.RIGHT);

		appendLabel = new JLabel(MessagesGui.getString("Zip.zipAppendLabel"), SwingConstants.RIGHT);

		pathTypeLabel = new JLabel(MessagesGui.getString("Zip.pathTypeLabel"), SwingConstants.RIGHT);

		oldArchiveLabel = new JLabel(MessagesGui.getString("Backup.oldArchiveLabel"), SwingConstants.RIGHT);

		renameArchiveLabel = new JLabel(MessagesGui.getString("Backup.renameArchiveLabel"), SwingConstants.RIGHT);

		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

		zipDirText = new JTextField(25);
		zipDirText.addMouseListener(new CopyPasteClipboard(zipDirText));

		zipFileText = new JTextField(25);
		zipFileText.addMouseListener(new CopyPasteClipboard(zipFileText));

		renameArchiveText = new JTextField(25);
		renameArchiveText.addMouseListener(new CopyPasteClipboard(renameArchiveText));

		appendBox = new JComboBox<Object>(appendItems);
		appendBox.setEditable(true); // allows user to enter a custom format
		appendBox.setToolTipText(MessagesGui.getString("All.appendFilenameToolTip"));

		pathTypeBox = new JComboBox<Object>(pathTypeItems);

		oldArchiveBox = new JComboBox<Object>(oldArchiveItems);

		int strut = 5; // for horizontal strut

		/*
		 * This is a bit of a kludge! The labels have to be aligned according to
		 * the longest label, but also according to the horizontal strut. Thus,
		 * we have to figure out the largest(!) label (biggestLabelSize)
		 * and size each strut so that label plus strut has the same width,
		 * because the strut is added after the label.
		 */
		int biggestLabelSize = Math.max(zipDirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, zipFileLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, appendLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, pathTypeLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, oldArchiveLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, renameArchiveLabel.getPreferredSize().width);

		// The constructor blocks nothing: the dialog is modeless, so setVisible returns and the
		// code below still runs.
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER)); // one panel
		// for the
		// buttons so
		// they are
		// centered
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());

		getContentPane().add(p1, BorderLayout.NORTH);

		JPanel p2 = new JPanel(new BorderLayout());
		JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p14.add(titleLabel);
		// Each strut is sized so label plus strut equals the widest label plus 5; with a widest
		// label of 120 and this label 80, the strut is 45 and every field starts at the same x.
		p14.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p14.add(titleText);
		p2.add(p14, BorderLayout.WEST);

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // we need
		// a
		// FlowLayout
		// panel
		// here
		// so
		// the
		// alignment
		// maintained
		p6.add(zipFileLabel);
		p6.add(Box.createHorizontalStrut(strut - zipFileLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(zipFileText);
		p6.add(GuiUtils.getVariableLabel());

		JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // we need a
		// FlowLayout
		// panel here
		// so the
		// alignment
		// maintained
		p7.add(appendLabel);
		p7.add(Box.createHorizontalStrut(strut - appendLabel.getPreferredSize().width + biggestLabelSize));
		p7.add(appendBox);
		p7.add(GuiUtils.getVariableLabel());

		JPanel p4a = new JPanel(new FlowLayout(FlowLayout.LEFT)); // we need
		// a
		// FlowLayout
		// panel
		// here
		// so
		// the
		// alignment
		// maintained
		p4a.add(pathTypeLabel);
		p4a.add(Box.createHorizontalStrut(strut - pathTypeLabel.getPreferredSize().width + biggestLabelSize));
		p4a.add(pathTypeBox);

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // we need a
		// FlowLayout
		// panel here
		// so the
		// alignment
		// maintained
		p5.add(zipDirLabel);
		p5.add(Box.createHorizontalStrut(strut - zipDirLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(zipDirText);
		p5.add(GuiUtils.getVariableLabel());
		p5.add(zipDirButton);

		JPanel p5a = new JPanel(new FlowLayout(FlowLayout.LEFT)); // we need
		// a
		// FlowLayout
		// panel
		// here
		// so
		// the
		// alignment
		// maintained
		p5a.add(oldArchiveLabel);
		p5a.add(Box.createHorizontalStrut(strut - oldArchiveLabel.getPreferredSize().width + biggestLabelSize));
		p5a.add(oldArchiveBox);

		JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT)); // we need
		// a
		// FlowLayout
		// panel
		// here
		// so
		// the
		// alignment
		// maintained
		p5b.add(renameArchiveLabel);
		p5b.add(Box.createHorizontalStrut(strut - renameArchiveLabel.getPreferredSize().width + biggestLabelSize));
		p5b.add(renameArchiveText);

		JPanel p11 = new JPanel(new GridLayout(8, 1, 5, 0));
		p11.add(p2);
		p11.add(p6);
		p11.add(p7);
		p11.add(p4a);
		p11.add(p5);
		p11.add(p5a);
		p11.add(p5b);

		/*
		 * Build source files panel
		 */
		this.path = path;
		seedFileListData(); // set the fileListData array
		loadFileListData();
		// The static field holds the model of the most recently opened Backup dialog; this
		// dialog's handlers use the model of its own table.
		fileListModel = new SimpleTableModel(fileListData, fileListColumns);
		fileListTable = new JTable(fileListModel);
		fileListTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		fileListTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // disable
		// multiple
		// selections
		fileListTable.getTableHeader().setReorderingAllowed(false); // user's
		// cannot
		// reorder
		// the
		// columns
		ColumnWidths.setColumnWidths(fileListTable, fileListColumns);
		fileListTable.setPreferredScrollableViewportSize(new Dimension(250, 75));
		fileListPane = new JScrollPane(fileListTable);

		JPanel p4c = new JPanel(new FlowLayout(FlowLayout.CENTER)); // we need a
		// FlowLayout
		// panel here
		// so the
		// alignment
		// maintained
		p4c.add(addButton);
		p4c.add(addNetworkButton);
		p4c.add(removeButton);
		p4c.add(folderOptionsButton);

		JPanel p12 = new JPanel(new BorderLayout(10, 10));
		p12.add(fileListPane, BorderLayout.CENTER);
		p12.add(p4c, BorderLayout.SOUTH);

		/*
		 * Build transfer panel
		 */
		ftpCheck = new JCheckBox(MessagesGui.getString("Backup.backupFtpCheck"));

		ftpProfileLabel = new JLabel(MessagesGui.getString("All.profileLabel"), SwingConstants.RIGHT);
		ftpProfileBox = new JComboBox<Object>();

		ftpDirLabel = new JLabel(MessagesGui.getString("Ftp.remoteDirLabel"), SwingConstants.RIGHT);
		ftpDirText = new JTextField(35);
		ftpDirText.addMouseListener(new CopyPasteClipboard(ftpDirText));

		// set up email tab items
		emailCheck = new JCheckBox(MessagesGui.getString("Backup.backupEmailCheck"));
		emailProfileBox = new JComboBox<Object>();
		emailProfileLabel = new JLabel(MessagesGui.getString("Email.emailProfileLabel"), SwingConstants.LEFT);
		emailSubjectLabel = new JLabel(MessagesGui.getString("Email.subjectLabel"), SwingConstants.RIGHT);
		emailRecipientsLabel = new JLabel(MessagesGui.getString("Email.recipientsLabel"), SwingConstants.RIGHT);
		emailMessageLabel = new JLabel(MessagesGui.getString("EmailNotify.entMessMsg"), SwingConstants.RIGHT);
		emailSubjectText = new JTextField(35);
		emailSubjectText.addMouseListener(new CopyPasteClipboard(emailSubjectText));

		emailRecipientsText = new JTextField(35);
		emailRecipientsText.addMouseListener(new CopyPasteClipboard(emailRecipientsText));

		emailMessageArea = new JTextArea(1, 35);
		emailMessageArea.addMouseListener(new CopyPasteClipboard(emailMessageArea));

		/*
		 * Align the transfer tab labels the same way as the settings tab.
		 */
		biggestLabelSize = Math.max(ftpProfileLabel.getPreferredSize().width, ftpDirLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, emailProfileLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, emailSubjectLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, emailRecipientsLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, oldArchiveLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, renameArchiveLabel.getPreferredSize().width);

		JPanel p21 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // we need
		// a
		// FlowLayout
		// panel
		// here
		// so
		// the
		// alignment
		// maintained
		p21.add(ftpCheck);

		JPanel p22 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // we need
		// a
		// FlowLayout
		// panel
		// here
		// so
		// the
		// alignment
		// maintained
		p22.add(ftpProfileLabel);
		p22.add(Box.createHorizontalStrut(strut - ftpProfileLabel.getPreferredSize().width + biggestLabelSize));
		p22.add(ftpProfileBox);

		JPanel p23 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // we need
		// a
		// FlowLayout
		// panel
		// here
		// so
		// the
		// alignment
		// maintained
		p23.add(ftpDirLabel);
		p23.add(Box.createHorizontalStrut(strut - ftpDirLabel.getPreferredSize().width + biggestLabelSize));
		p23.add(ftpDirText);

		// An empty spacer row between the FTP and email groups in the grid.
		JLabel borderLabel = new JLabel("               ");

		JPanel p24 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // we need
		// a
		// FlowLayout
		// panel
		// here
		// so
		// the
		// alignment
		// maintained
		p24.add(emailCheck);

		JPanel p25 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // we need
		// a
		// FlowLayout
		// panel
		// here
		// so
		// the
		// alignment
		// maintained
		p25.add(emailProfileLabel);
		p25.add(Box.createHorizontalStrut(strut - emailProfileLabel.getPreferredSize().width + biggestLabelSize));
		p25.add(emailProfileBox);

		JPanel p26 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // we need
		// a
		// FlowLayout
		// panel
		// here
		// so
		// the
		// alignment
		// maintained
		p26.add(emailRecipientsLabel);
		p26.add(Box.createHorizontalStrut(strut - emailRecipientsLabel.getPreferredSize().width + biggestLabelSize));
		p26.add(emailRecipientsText);

		JPanel p27 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // we need
		// a
		// FlowLayout
		// panel
		// here
		// so
		// the
		// alignment
		// maintained
		p27.add(emailSubjectLabel);
		p27.add(Box.createHorizontalStrut(strut - emailSubjectLabel.getPreferredSize().width + biggestLabelSize));
		p27.add(emailSubjectText);

		JPanel p28 = new JPanel(new FlowLayout(FlowLayout.LEFT)); // we need
		// a
		// FlowLayout
		// panel
		// here
		// so
		// the
		// alignment
		// maintained
		p28.add(emailMessageLabel);
		p28.add(Box.createHorizontalStrut(strut - emailMessageLabel.getPreferredSize().width + biggestLabelSize));
		p28.add(emailMessageArea);

		JPanel p13 = new JPanel(new GridLayout(9, 1, 5, 0));
		p13.add(p21);
		p13.add(p22);
		p13.add(p23);
		p13.add(borderLabel);
		p13.add(p24);
		p13.add(p25);
		p13.add(p26);
		p13.add(p27);
		p13.add(p28);

		/*
		 * Build tabs panel
		 */
		JTabbedPane tab = new JTabbedPane();
		tab.add(MessagesGui.getString("Backup.settingTab"), p11);
		tab.add(MessagesGui.getString("Backup.srcFileTab"), p12);
		tab.add(MessagesGui.getString("Backup.transferTab"), p13);

		/*
		 * Add listeners and listener buttons to the dialog
		 */
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		zipDirButton.addActionListener(this);
		addButton.addActionListener(this);
		addNetworkButton.addActionListener(this);
		removeButton.addActionListener(this);
		folderOptionsButton.addActionListener(this);
		ftpCheck.addActionListener(this);
		emailCheck.addActionListener(this);

		/*
		 * Add the content to the dialog
		 */
		getContentPane().add(tab, BorderLayout.CENTER);

		/* Load the ftp and email profiles */
		loadFtpProfileNames();
		loadEmailProfileNames();

		loadData();
		// Only the seeded placeholder is removed here; for an existing task dummyRows was reset to
		// 0 and every loaded row is kept. This must run after the model exists and before the
		// first row is selected.
		if (dummyRows == 1)
			fileListModel.removeRow(0); // remove dummy rows

		/* Select the top row when editing an existing task */
		if ((path.length() > 0) && (fileListModel.getRowCount() > 0)) {
			fileListTable.setRowSelectionInterval(0, 0);
		}

		/*
		 * Display the dialog
		 */
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);

		/*
		 * Help methods
		 */
		new HelpFile(this); // add help short cut key

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				selectedExit();
			}
		});

		/* Set preferred column width */
		int width = (fileListTable.getWidth() * 4 / 10);
		TableColumn pathCol = fileListTable.getColumn(MessagesGui.getString("Backup.fileListPath"));
		pathCol.setMinWidth(width);
	}

	public void actionPerformed(java.awt.event.ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			// Commands are matched against the buttons' localized captions, so a button's text and
			// the string compared here must come from the same message key. The browse button has
			// an icon and uses a fixed command instead.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("Backup.addLocal"))) {
				addLocal();
			} else if (cmd.equals(MessagesGui.getString("Backup.addNetwork"))) {
				addNetwork();
			} else if (cmd.equals(MessagesGui.getString("Backup.removeFile"))) {
				deleteRow();
			} else if (cmd.equals(MessagesGui.getString("Backup.folderOptions"))) {
				folderOptions();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.BACKUP");
			} else if (cmd.equals("zipDirBrowse")) {
				zipDirBrowse();
			} else if (cmd.equals(MessagesGui.getString("Backup.backupFtpCheck"))) {
				// Ticking the box without profiles only shows a warning; the box stays ticked and
				// save then stores an empty profile name.
				if (ftpCheck.isSelected()) {
					if (ftpProfileBox.getItemCount() == 0) {
						JOptionPane.showMessageDialog(null, MessagesGui.getString("Backup.crtFtpProMsg"),
								MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
					}
				}
			} else if (cmd.equals(MessagesGui.getString("Backup.backupEmailCheck"))) {
				if (emailCheck.isSelected()) {
					if (emailProfileBox.getItemCount() == 0) {
						JOptionPane.showMessageDialog(null, MessagesGui.getString("Backup.crtEmaProMsg"),
								MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Method to handle when the user clicks the Cancel button.
	 */
	public void cancel() {
		dispose();
	}

	/**
	 * Handles the close event raised when the user closes the dialog by
	 * pressing the close button.
	 */
	public void selectedExit() {
		dispose();
	}

	/**
	 * Loads the saved task settings into the form.
	 */
	public void loadData() {
		try {
			if (path.length() > 0) {
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				zipFileText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				// Stored keys are turned back into display text; an unknown key leaves the combo
				// selection unchanged.
				appendBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[2])));
				pathTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[3])));
				zipDirText.setText(ReadData.getPar(path, Task.PARAMETERS[4]));
				oldArchiveBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[5])));
				renameArchiveText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));

				String temp = ReadData.getPar(path, Task.PARAMETERS[8]);
				if (temp.equals("true")) {
					ftpCheck.setSelected(true);
				}
				// Profiles must be loaded before this, or selecting the saved name has nothing to
				// match.
				ftpProfileBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[9]));
				ftpDirText.setText(ReadData.getPar(path, Task.PARAMETERS[10]));

				temp = ReadData.getPar(path, Task.PARAMETERS[11]);
				if (temp.equals("true")) {
					emailCheck.setSelected(true);
				}
				emailProfileBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[12]));
				emailRecipientsText.setText(ReadData.getPar(path, Task.PARAMETERS[13]));
				emailSubjectText.setText(ReadData.getPar(path, Task.PARAMETERS[14]));
				String messageString = UtilityMethods.replaceString(ReadData.getPar(path, Task.PARAMETERS[15]), "*EOL*", "\n");

				emailMessageArea.setText(messageString);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Saves the form settings as the task's properties.
	 */
	public void save() {
		try {
			Properties props = new Properties();
			// Editing an existing task starts from its saved properties so keys this form does not
			// set are kept.
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}

			// Make sure title is valid
			String titleSelected = titleText.getText();
			// An empty title stops the save with a message; checkValidTitle shows its own
			// feedback, so nothing is shown here when it fails.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			} else if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;

			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.BACKUP"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());

			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], zipFileText.getText());
			// Combo selections are stored as message keys, not display text, so a saved task
			// reloads under another language; loadData maps the key back with Messages.getString.
			// A custom text typed into the editable append box is stored through the same lookup.
			props.setProperty(Task.PARAMETERS[2], Messages.getKey(appendBox.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[3], Messages.getKey(pathTypeBox.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[4], zipDirText.getText());
			props.setProperty(Task.PARAMETERS[5], Messages.getKey(oldArchiveBox.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[6], renameArchiveText.getText());

			// source files
			String data = "";
			for (int i = 0; i < fileListTable.getRowCount(); i++) {
				// Column 0 is converted with toString and fails on a null path; later columns are
				// concatenated, so a null there is stored as the text "null".
				data += tableModel().getValueAt(i, 0).toString();
				for (int j = 1; j < fileListColumns.length; j++) {
					data += "|#|" + tableModel().getValueAt(i, j);
				}
				data += "|@|";
			}
			props.setProperty(Task.PARAMETERS[7], data);

			/* Now save data from the transfer tab */
			props.setProperty(Task.PARAMETERS[8], new Boolean(ftpCheck.isSelected()).toString());
			// With no profiles the box has no selection, and getSelectedItem would be null, so an
			// empty name is stored instead.
			if (ftpProfileBox.getItemCount() > 0) {
				props.setProperty(Task.PARAMETERS[9], ftpProfileBox.getSelectedItem().toString());
			} else {
				props.setProperty(Task.PARAMETERS[9], "");
			}
			props.setProperty(Task.PARAMETERS[10], ftpDirText.getText());

			props.setProperty(Task.PARAMETERS[11], new Boolean(emailCheck.isSelected()).toString());
			if (emailProfileBox.getItemCount() > 0) {
				props.setProperty(Task.PARAMETERS[12], emailProfileBox.getSelectedItem().toString());
			} else {
				props.setProperty(Task.PARAMETERS[12], "");
			}
			props.setProperty(Task.PARAMETERS[13], emailRecipientsText.getText());
			props.setProperty(Task.PARAMETERS[14], emailSubjectText.getText());
			// Store the message with *EOL* as newline delimiters
			String messageString = UtilityMethods.replaceString(emailMessageArea.getText(), "\n", "*EOL*");
			props.setProperty(Task.PARAMETERS[15], messageString);

			// The task table is updated before the dialog closes and before a sequence step is
			// added, so the step refers to a task already saved under this title.
			TaskPane.updateTaskTable(props, path);
			/*
			 * If the Task Sequence form was opened, we need to add the task to
			 * the script file
			 */
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			selectedExit(); // close the dialog

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Method to browse for the zip dir used to create the zip file. We use a
	 * standard Swing JFileChooser.
	 */
	public void zipDirBrowse() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int returnVal = chooser.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
			zipDirText.setText(dir);
		}
	}

	/**
	 * Method to add a directory/file to the file table using a JFileChooser
	 * dialog which can be used to select files and folders from the local
	 * drive.
	 */
	public void addLocal() {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		int returnVal = chooser.showOpenDialog(this);

		/*
		 * After selecting file(s), add these to the table
		 */
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			File[] list = chooser.getSelectedFiles(); // get users selection
			for (int i = 0; i < list.length; i++) {
				// One shared row array is reused for every file; this works only if addRow copies
				// the values instead of keeping the array.
				fileListDataRow[0] = list[i].getPath();
				fileListDataRow[1] = "File";

				if (list[i].isDirectory())
					fileListDataRow[1] = "Dir";

				// Directories default to including subdirectories; files leave the flag empty.
				if (list[i].isDirectory())
					fileListDataRow[2] = "true";
				else
					fileListDataRow[2] = "";

				fileListDataRow[3] = "";
				tableModel().addRow(fileListDataRow);
			}
		} else {
			return;
		}
	}

	/**
	 * Method to add a network directory/file path, entered in the
	 * AddNetworkPath dialog, to the file table.
	 */
	public void addNetwork() {
		try {
			AddNetworkPath anp = new AddNetworkPath(this);
			// An empty path is taken as a cancelled entry, so nothing is added.
			if (anp.path.equals("")) // user hit cancel
				return;

			Object[] dataRow = new Object[fileListColumns.length];

			dataRow[0] = anp.path;
			// The type is decided from the local view of the path; a network path that is
			// unreachable at this time is recorded as a file.
			File f = new File(anp.path);
			if (f.isDirectory()) {
				dataRow[1] = "Dir";
				dataRow[2] = "true";
				dataRow[3] = "";
			} else {
				dataRow[1] = "File";
				dataRow[2] = "";
				dataRow[3] = "";
			}

			tableModel().addRow(dataRow);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Method to remove a file/folder from the file table. This only removes the
	 * selected row from the JTABLE, the data will not be saved until the
	 * "Save" button is pressed. Shows an error message if no table row was
	 * selected.
	 */
	private void deleteRow() {
		try {
			int sel;

			// Only one row can be selected, so this removes at most one entry.
			if ((sel = fileListTable.getSelectedRow()) == -1) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Backup.selRowDelMsg"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			tableModel().removeRow(sel);

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Method to handle the folder options.
	 */
	private void folderOptions() {
		try {
			int sel;

			if ((sel = fileListTable.getSelectedRow()) == -1) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Backup.selDirViewMsg"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			String path = tableModel().getValueAt(sel, 0).toString();
			File f = new File(path);
			// Folder options apply only to directories; the entry is checked against the file
			// system now, not against its stored type.
			if (!f.isDirectory()) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Backup.selDirViewMsg"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			new FolderOptions(this, sel);

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/* Returns the model of this dialog's own file table. */
	private DefaultTableModel tableModel() {
		return (DefaultTableModel) fileListTable.getModel();
	}

	/**
	 * Method used to seed the file table data with a single dummy row.
	 * */
	private void seedFileListData() {
		// The table model is built from this array, so a new task still gets a well-formed one-row
		// table; the constructor removes the row again when dummyRows stays 1.
		fileListData = new Object[1][fileListColumns.length];
		for (int i = 0; i < fileListColumns.length; i++) { // add dummy data
			fileListData[0][i] = "test";
		}
		dummyRows = 1; // we must remember to remove this dummy row!
	}

	/**
	 * Method which converts the file table stored as a string to row records.
	 * Rows are delimited with the string |@| and the column values of each
	 * row with the string |#|.
	 */
	private void loadFileListData() {
		try {
			if (path.length() > 0) {
				// The stored list is a flat string: columns split by "|#|", rows ended by "|@|".
				// Example: "C:\data|#|Dir|#|true|#||@|" is one row with path, type, include-subdir
				// flag and an empty filter.
				String data = ReadData.getPar(path, Task.PARAMETERS[7]); // get
				// the
				// table
				// contents
				ArrayList<?> al = UtilityMethods.getTokens(data, "|@|"); // get each
				// record
				int totalEntries = al.size() - 1; // must be -1 because do not
				// count last item
				fileListData = new Object[totalEntries][fileListColumns.length];
				for (int i = 0; i < totalEntries; i++) {
					String row = al.get(i).toString();
					// A blank record leaves its row as nulls rather than skipping it, so row
					// indexes stay aligned with the token list.
					if (!row.equals("")) {
						ArrayList<?> al1 = UtilityMethods.getTokens(row, "|#|");
						// Adds each column value to the table

						for (int k = 0; k < al1.size(); k++) {
							fileListData[i][k] = al1.get(k);
						}
					}
				}
				// Loaded rows replace the seeded array, so the dummy row no longer needs removing.
				// This is only reached when a saved task path was given.
				dummyRows = 0;
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/* Fills the FTP profile box from the FTP profiles file. */
	public void loadFtpProfileNames() {
		try {
			// Profile names come from keys starting with "profile_"; property order is not fixed,
			// so the list order may vary. The last used profile is preselected, and loadData may
			// override it for a saved task.
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			for (Enumeration<?> enumer = props.propertyNames(); enumer.hasMoreElements();) {
				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) {
					ftpProfileBox.addItem(props.getProperty(key));
				}
			}
			String profile = props.getProperty("last_profile");
			ftpProfileBox.setSelectedItem(profile);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	private void loadEmailProfileNames() {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);

			// create file if doesn't exist
			if (new File(Paths.EMAIL_SERVER_PROFILES_FILEPATH).createNewFile())
				return;

			props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);

			for (Enumeration<?> enumer = props.propertyNames(); enumer.hasMoreElements();) {
				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) {
					emailProfileBox.addItem(props.getProperty(key));
				}
			}

		} catch (Exception e) {
			Log.debug(e);
		}
	}

}
