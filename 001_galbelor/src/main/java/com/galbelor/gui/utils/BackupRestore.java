/*
 * Builds a window that either backs up the application's data folder to a user-chosen directory or
 * restores it from one, with the mode picked by the title string passed in. The chosen directory
 * is remembered between sessions in a properties file through getBackupDir and setBackupDir.
 * Clicks arrive at actionPerformed, which routes them by their label text to backup, restore,
 * browse, cancel or help. Backup and restore can each run a delete walk over the target first,
 * then run a CopyDirTree walk and report the count of copied files in the status area. A restore
 * that copied files offers to shut the engine down and exit.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.mods.archive.CopyDirTree;
import com.galbelor.engine.mods.archive.CopyTask;
import com.galbelor.engine.mods.archive.DeleteDirTree;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class BackupRestore extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Key under which the last used backup directory is stored in the backup settings file;
	 * getBackupDir and setBackupDir must use the same key.
	 */
	private static final String BACKUP_DIR_KEY = "BackupRestore.BACKUP_DIR";

	//Components
	JButton cancelButton;
	JButton helpButton;
	JButton backupButton;
	JButton restoreButton;
	JButton directoryButton;
	JLabel directoryLabel;
	JTextField directoryText;
	JTextArea statusArea;
	JScrollPane scroller;
	JCheckBox cleanupCheck;

	//	properties file header
	private static String propFileHeader = "BACKUP_SETTINGS";

	/**
	 * The title doubles as the mode: only when it equals the localized restore label are the
	 * restore button and restore instructions shown, and any other title gives backup mode.
	 */
	public BackupRestore(String type) {
		setTitle(type);
		// calculating size as portion of screen size
		Toolkit toolkit = Toolkit.getDefaultToolkit();             
		Dimension scrnSize = toolkit.getScreenSize();
		// Integer arithmetic sizes the frame to 65% by 55% of the screen; on a 1920 by 1080 screen
		// that is 1248 by 594 pixels.
		int frameWidth = (scrnSize.width * 13) / 20;
		int frameHeight = (scrnSize.height * 11) / 20;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10,10));

		// initialize graphic components
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));		
		backupButton = new JButton(MessagesGui.getString("Automize.backup"));
		restoreButton = new JButton(MessagesGui.getString("Automize.restore"));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		directoryButton = new JButton(Images.DIR24);
		// This icon button has no label text, so it gets an explicit action command that
		// actionPerformed can match; the text buttons are matched by their labels instead.
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted(false);
		directoryLabel = 
			new JLabel(MessagesGui.getString("BackupRestore.backupDirectory"),
					SwingConstants.RIGHT);
		directoryText = new JTextField(30);
		directoryText.addMouseListener(new CopyPasteClipboard(directoryText));
		statusArea = new JTextArea(6, 20);
		scroller = new JScrollPane(statusArea);
		cleanupCheck = 
			new JCheckBox(MessagesGui.getString("BackupRestore.cleanupLabel"));
		
		// panel for buttons
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// Only one of the backup and restore buttons is placed on screen, although both are
		// registered as listeners below.
		if (type.equals(MessagesGui.getString("Automize.restore"))) {
			buttonPanel.add(restoreButton);
		} else {
			buttonPanel.add(backupButton);
		}
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());
		
		// panel for backup directory field
		JPanel directoryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		directoryPanel.add(directoryLabel);
		directoryPanel.add(directoryText);
		directoryPanel.add(directoryButton);
		
		// panel for checkbox
		JPanel cleanupPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		cleanupPanel.add(cleanupCheck);
		
		// top panel with buttons and directory selector
		JPanel topPanel = new JPanel(new GridLayout(3,1,10,10));
		topPanel.add(buttonPanel);
		topPanel.add(directoryPanel);
		topPanel.add(cleanupPanel);
		getContentPane().add(topPanel, BorderLayout.NORTH);
				
		// center panel for text area with scroller
		JPanel centerPanel = new JPanel(new GridLayout(1,1,10,10));
		centerPanel.add(scroller);
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		
		// add action listeners to buttons
		backupButton.addActionListener(this);
		restoreButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		directoryButton.addActionListener(this);
		
		// initialize text fields
		directoryText.setText(getBackupDir());
		statusArea.setLineWrap(true);
		statusArea.setWrapStyleWord(true);
		if (type.equals(MessagesGui.getString("Automize.restore"))) {
			statusArea.setText(MessagesGui.getString("BackupRestore.restoreInstructions"));
		} else {
			statusArea.setText(
					MessagesGui.getString("BackupRestore.backupInstructions") + System.getProperty("user.home") + File.separator + Programs.getProgram() + "Backup");
		}

		GuiUtils.centerMe(this);
		setIconImage(GlobalsGui.getApplicationImage());
		setVisible(true);	
		new HelpFile(this);
	}

	/**
	 * Routes each click by comparing its action command, which for the text buttons is their
	 * localized label, so these keys must match the ones used to build the buttons. Exceptions
	 * from any handler are only passed to Log.debug.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("Automize.backup"))) {
				backup();
			} else if (cmd.equals(MessagesGui.getString("Automize.restore"))) {
				restore();
			} else if (cmd.equals("browse")) {
				browse();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				// Help opens on the backup topic in both modes.
				new HelpFile(MessagesGui.getString("Automize.backup"));
			}
		} catch (Exception e) {
			Log.debug(e);
		}   
	}

	// EVENT HANDLING METHODS
	private void cancel() {
		dispose();
	}

	/**
	 * Method: 		browse 
	 * Description: Opens a file dialog box for the user to browse for backup directory.
	 */
	private void browse() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		// Cancelling the chooser leaves the field unchanged.
		if (returnVal == JFileChooser.APPROVE_OPTION) {			
			String dir = chooser.getSelectedFile().getPath();
			directoryText.setText(dir);
		}
	}

	/**
	 * Method:		backup
	 * Description:	Creates backup directory and copies all files from Paths.DATA_FOLDER to backup directory.
	 */
	private void backup() {
		try {
			String backupDir = directoryText.getText();
			File f = new File(backupDir);
			// A missing path is created together with its parent folders; if that fails, for
			// instance because the path names an existing file, an error dialog is shown and
			// nothing is copied.
			if (!f.isDirectory()) {
				statusArea.setText(MessagesGui.getString("BackupRestore.notValidDir"));
				if (!f.mkdirs()) {
					JOptionPane.showMessageDialog(null,
							MessagesGui.getString("BackupRestore.cannotCreateDir"),
							MessagesGui.getString("All.error"),
							JOptionPane.INFORMATION_MESSAGE); 
					return;
				} else {
					statusArea.setText(statusArea.getText() + Paths.line + 
							MessagesGui.getString("BackupRestore.backupDirCreated"));
				}
			} else {
				statusArea.setText(MessagesGui.getString("BackupRestore.backupDirExists"));
			}
			// save backup dir in properties
			setBackupDir(backupDir);
			// The backup directory has been stored just above, before this data folder check, so
			// it is remembered even when this check stops the backup.
			f = new File(Paths.DATA_FOLDER);
			if (!f.isDirectory()) {
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("BackupRestore.illegalCurrentDir"),
						MessagesGui.getString("All.error"),
						JOptionPane.INFORMATION_MESSAGE); 
				return;
			}
			// When cleanup is ticked, a DeleteDirTree walk over the backup directory runs to
			// completion before the copy starts.
			if (cleanupCheck.isSelected()) {
				Log.log(Log.out, MessagesGui.getString("BackupRestore.deletingMsg"));
				statusArea.append(Paths.line + MessagesGui.getString("BackupRestore.deletingMsg"));
				DeleteDirTree ddt = new DeleteDirTree(backupDir, "", "false", "", "", "", "true", "false", null);
				ddt.setFolderFilter("");
				ddt.startFileWalker();
			}
			Log.log(Log.out, MessagesGui.getString("BackupRestore.copyingMsg"));
			// Copies the data folder tree into the backup directory; filesCopied is read after
			// startFileWalker returns, to report the count.
			CopyDirTree cdt = 
				new CopyDirTree(CopyTask.COPY_ACTION, Paths.DATA_FOLDER, backupDir, "", "", 
						"AppendFilenameCode.APPEND_NONE", true, false, "", "1", "", true, null);
			cdt.setFolderFilter("");
			cdt.startFileWalker();
			statusArea.append(Paths.line + Messages.getString("CopyTask.numCopMsg") + Integer.toString(cdt.filesCopied));
		} catch (Exception e) {
			// Any exception is logged, appended to the status area and shown in an error dialog.
			Log.debug(e);
			statusArea.append(Paths.line + MessagesGui.getString("All.error") + ": " + e);
			JOptionPane.showMessageDialog(null, e.toString(),
					MessagesGui.getString("All.error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Method:		restore
	 * Description:	Verify backup directory. Optionally deletes Paths.DATA_FOLDER and copies files
	 * 				from backup directory to Paths.DATA_FOLDER.
	 */
	private void restore() {
		try {
			// Restore refuses to run unless the current settings folder exists.
			File f = new File(Paths.SETTINGS_FOLDER);
			if (!f.isDirectory()) {
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("BackupRestore.illegalCurrentDir"),
						MessagesGui.getString("All.error"),
						JOptionPane.INFORMATION_MESSAGE); 
				return;
			}
			String backupDir = directoryText.getText();
			f = new File(backupDir);
			// An invalid backup path only writes a message into the status area; unlike backup,
			// nothing is created here.
			if (!f.isDirectory()) {
				statusArea.setText(MessagesGui.getString("BackupRestore.notValidDir"));
				return;
			} else {
				statusArea.setText(MessagesGui.getString("BackupRestore.backupDirExists"));
			}
			// verify backup directory and check subdirectories
			File[] folders = f.listFiles();
			// Counts entries in the backup directory whose names match the last path part of the
			// settings, tasks, schedules, variables or logs folders, listing each match in the
			// status area.
			int found = 0;
			for (int i = 0; i < folders.length; i++) {
				String name = folders[i].getName();
				if (name.equals(new File(Paths.SETTINGS_FOLDER).getName()) ){
					statusArea.append(Paths.line + MessagesGui.getString("BackupRestore.foldVerMsg") + name);
					found++;
				} else if (name.equals(new File(Paths.TASKS_FOLDER).getName()) ){
					statusArea.append(Paths.line + MessagesGui.getString("BackupRestore.foldVerMsg") + name);
					found++;
				} else if (name.equals(new File(Paths.SCHEDULES_FOLDER).getName()) ){
					statusArea.append(Paths.line + MessagesGui.getString("BackupRestore.foldVerMsg") + name);
					found++;
				} else if (name.equals(new File(Paths.VARIABLES_FOLDER).getName()) ){
					statusArea.append(Paths.line + MessagesGui.getString("BackupRestore.foldVerMsg") + name);
					found++;
				} else if (name.equals(new File(Paths.LOGS_FOLDER).getName()) ){
					statusArea.append(Paths.line + MessagesGui.getString("BackupRestore.foldVerMsg") + name);
					found++;
				}
			}
			// At least three of those five folder names must be present. For example, settings,
			// tasks and logs pass, while only settings and tasks stop the restore before anything
			// is deleted.
			if (found < 3) {
				statusArea.append(Paths.line + MessagesGui.getString("BackupRestore.failVerMsg"));
				return;
			}
			// With cleanup ticked, a DeleteDirTree walk runs over the whole data folder before the
			// backup is copied back into it.
			if (cleanupCheck.isSelected()) {
				Log.log(Log.out, MessagesGui.getString("BackupRestore.deletingDataFolderMsg"));
				statusArea.append(Paths.line + MessagesGui.getString("BackupRestore.deletingDataFolderMsg"));
				DeleteDirTree ddt = new DeleteDirTree(Paths.DATA_FOLDER, "", "false", "", "", "", "true", "false", null);
				ddt.setFolderFilter("");
				ddt.startFileWalker();
			}
			Log.log(Log.out, MessagesGui.getString("BackupRestore.copyingDataFolderMsg"));
			CopyDirTree cdt = 
				new CopyDirTree(CopyTask.COPY_ACTION, backupDir, Paths.DATA_FOLDER, "", "", 
						"AppendFilenameCode.APPEND_NONE", true, false, "", "1", "", true, null);
			cdt.setFolderFilter("");
			cdt.startFileWalker();
			statusArea.append(Paths.line + Messages.getString("CopyTask.numCopMsg") + Integer.toString(cdt.filesCopied));
			// offer to exit program if copy is successful
			if (cdt.filesCopied > 0) {
				String confirmExit = 
					MessagesGui.getString("BackupRestore.finishRestore1") + Paths.line + 
					MessagesGui.getString("BackupRestore.finishRestore2") + Paths.line + 
					MessagesGui.getString("BackupRestore.finishRestore3") ;
				// Asked only after a restore that copied files; answering yes tells the engine
				// server to shut down and then ends the JVM, so nothing after this runs.
				int del = JOptionPane.showConfirmDialog( null, confirmExit, 
						MessagesGui.getString("BackupRestore.finishRestoreTitle"), JOptionPane.YES_NO_OPTION);
				if (del == JOptionPane.YES_OPTION) {
					EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
					System.exit(0);
				} 
			} 
			// Reached when the copy found nothing or when the user declined to exit; only the
			// zero-copy case adds a message.
			if (cdt.filesCopied == 0) {
				statusArea.setText(statusArea.getText() + Paths.line + MessagesGui.getString("BackupRestore.noDataFilesFound"));		
			}
		} catch (Exception e) {
			Log.debug(e);
			statusArea.append(Paths.line + MessagesGui.getString("All.error") + ": " + e);
			JOptionPane.showMessageDialog(null, e.toString(),
					MessagesGui.getString("All.error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns the saved directory when the key is present. Otherwise it returns a default built
	 * from the user's home folder, a separator, the program name and a suffix, with no separator
	 * between the program name and the suffix.
	 */
	public static String getBackupDir() {
		String defaultBackDir =
			System.getProperty("user.home") + File.separator + Programs.getProgram() + "7-Backup";
		Properties props = UtilityMethods.loadProperties(Paths.BACKUP_SETTINGS_FILEPATH);
		return props.getProperty(BACKUP_DIR_KEY, defaultBackDir);
	}

	/**
	 * Loads the current settings, replaces only this key and writes the file back under
	 * propFileHeader, so other keys loaded from the file are saved with it.
	 */
	public static void setBackupDir(String backupDir) {
		// save backup dir in properties
		Properties props = UtilityMethods.loadProperties(Paths.BACKUP_SETTINGS_FILEPATH);
		props.put(BACKUP_DIR_KEY, backupDir);
		UtilityMethods.saveProperties(props, Paths.BACKUP_SETTINGS_FILEPATH, propFileHeader);
	}
}
