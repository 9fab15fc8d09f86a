/*
 * A window that either backs up the program's data subfolders to a chosen directory or restores
 * them from it, chosen by the title string given to the constructor. Button events go through
 * actionPerformed to backup, restore, browse or cancel. Backup makes sure the target exists and
 * copies the filtered data folder into it. Restore first checks that the backup holds enough known
 * folders, can optionally delete the current subfolders, copies the backup in, and then offers to
 * stop the engine and exit. The chosen directory is kept under one key in the backup settings file
 * through getBackupDir and setBackupDir.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.Engine;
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
import com.galbelor.gui.core.MainToolbar;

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

public class BackupRestore extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;

    private static final String BACKUP_DIR_KEY = "BackupRestore.BACKUP_DIR";
	private static String propFileHeader = "BACKUP_SETTINGS";
	
	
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
	
	/**
	 * Caret-separated subfolder names are passed as the folder filter to both the copy and the
	 * delete walkers. This limits every backup, cleanup and restore to these subfolders of the
	 * data folder.
	 */
	public static final String subfolderList = "tasks^schedules^settings^logs^tasklogs^encryptlogs^ftplogs^variables^scripts";
	
	/**
	 * type serves as both the window title and the mode. Only an exact match with the localized
	 * restore label gives restore mode; any other string gives backup mode.
	 */
	public BackupRestore(String type) {
		super();
		this.setTitle(type);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The frame is sized relative to the screen. For example, 1920x1080 gives 1920*13/20 =
		// 1248 by 1080*11/20 = 594.
		int frameWidth = scrnSize.width * 13 / 20;
        int frameHeight = scrnSize.height * 11 / 20;
        this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
       	this.getContentPane().setLayout(new BorderLayout(10,10));

       	cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		backupButton = new JButton(MessagesGui.getString("Automize.backup"));
		restoreButton = new JButton(MessagesGui.getString("Automize.restore"));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		directoryButton = new JButton(Images.DIR24);
		// The icon-only button has no text to serve as a default action command, so
		// actionPerformed recognizes it by "browse".
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted(false);
		directoryLabel = new JLabel(MessagesGui.getString("BackupRestore.backupDirectory"),JLabel.RIGHT);
		directoryText = new JTextField(30);
		directoryText.addMouseListener(new CopyPasteClipboard(directoryText));
			
		statusArea = new JTextArea(6,20);
		scroller = new JScrollPane(statusArea);
		cleanupCheck = new JCheckBox(MessagesGui.getString("BackupRestore.cleanupLabel"));
		
		//	Top button/label
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		// Both action buttons get listeners below, but only the one for the current mode is placed
		// in the window.
		if(type.equals(MessagesGui.getString("Automize.restore"))) {
			p1.add(restoreButton);
		}else {
			p1.add(backupButton);
		}
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		p2.add(directoryLabel);
		p2.add(directoryText);
		p2.add(directoryButton);
		
		JPanel p2a = new JPanel(new FlowLayout(FlowLayout.LEFT));
			
		p2a.add(cleanupCheck);
		
	    JPanel p3 = new JPanel(new GridLayout(3,1,10,10));
	    p3.add(p1);
	    p3.add(p2);
	    p3.add(p2a);
		
		this.getContentPane().add(p3, BorderLayout.NORTH);
		JPanel p4 = new JPanel(new GridLayout(1,1,10,10));
		p4.add(scroller);
		this.getContentPane().add(p4, BorderLayout.CENTER);

		//Let the buttons get trapped
		backupButton.addActionListener(this);
		restoreButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		directoryButton.addActionListener(this);	
		
		// The field is filled with the saved directory, or with the versioned default from
		// getBackupDir when none is stored.
		directoryText.setText(getBackupDir());
		
		
		statusArea.setLineWrap(true);
		statusArea.setWrapStyleWord(true);
		if(type.equals(MessagesGui.getString("Automize.restore"))) {
			statusArea.setText(MessagesGui.getString("BackupRestore.restoreInstructions"));
		}else {
			statusArea.setText(MessagesGui.getString("BackupRestore.backupInstructions") + System.getProperty("user.home") + File.separator + Programs.getProgram() + "Backup");
		}
		GuiUtils.centerMe(this);
		this.setIconImage(MainToolbar.getApplicationImage());
		this.setVisible(true);
		new HelpFile(this);
	}
    /**
     * Commands are compared with the localized labels the buttons were built with, since a
     * JButton's default action command is its text. Any exception from the chosen action is only
     * logged here.
     */
    public void actionPerformed(ActionEvent ae) {
    	String cmd = null;
    	try {
    		cmd = ae.getActionCommand();
		    if(cmd.equals(MessagesGui.getString("All.cancel"))) {
		    	cancel();
		    }
		    else if(cmd.equals(MessagesGui.getString("Automize.backup"))) {
		    	backup();
		    }
		    else if(cmd.equals(MessagesGui.getString("Automize.restore"))) {
		    	restore();
		    }
		    else if(cmd.equals("browse")) {
		    	browse();
		    }
		    else if(cmd.equals(MessagesGui.getString("All.help"))) {
		    	new HelpFile(MessagesGui.getString("Automize.backup"));
		    }
    	}
    	catch(Exception e) {
    		Log.debug(e);
    	}
    	
    }
    
    private void cancel(){
    	this.dispose();
    	return;
    }
    
    private void  browse() {
    	JFileChooser chooser = new JFileChooser();
    	chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal==JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
	    	directoryText.setText(dir);
    	}
    }

    /**
     * A missing target directory is created with mkdirs, and the method stops if creation fails.
     * The path is saved as the remembered directory before the data folder is checked, so the
     * choice persists even if the copy never starts.
     */
    private void backup() {
    	try {
	    	String backupDir = directoryText.getText();
	    	File f = new File(backupDir);
	    	if(!f.isDirectory()){
	    		statusArea.setText(MessagesGui.getString("BackupRestore.notValidDir"));
	    		boolean dirCreated = f.mkdirs();
	    		if(!dirCreated) {
	    			JOptionPane.showMessageDialog(null, 
	    					MessagesGui.getString("BackupRestore.cannotCreateDir"), 
	    					MessagesGui.getString("All.error"), 
	    					JOptionPane.INFORMATION_MESSAGE);
	    			return;
	    		}
				statusArea.setText(statusArea.getText() + Paths.line + MessagesGui.getString("BackupRestore.backupDirCreated"));
	    	}else {
	    		statusArea.setText(MessagesGui.getString("BackupRestore.backupDirExists"));
	    	}
	    	setBackupDir(backupDir);
	    	
	    	//	Check valid data directory
	    	f = new File (Paths.DATA_FOLDER);
	    	if(!f.isDirectory()) {
	    		JOptionPane.showMessageDialog(null, MessagesGui.getString("BackupRestore.illegalCurrentDir"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
	    		return;
	    	}
	    	
	    	Log.log(Log.out, MessagesGui.getString("BackupRestore.copyingMsg"));
	    	CopyDirTree cdt = new CopyDirTree(
    				CopyTask.COPY_ACTION,
    				Paths.DATA_FOLDER,
    				backupDir,
    				"",
    				"",
    				"AppendFilenameCode.APPEND_NONE",
    				true,
    				false,
    				"",
    				"1",
    				"",
    				true,
    				Log.out);
			// Without this filter the walk would cover the whole data folder rather than only the
			// subfolders in subfolderList.
			cdt.setFolderFilter(subfolderList);
	    	cdt.setTaskStopper(null);
	    	cdt.startFileWalker();
	    	statusArea.append(Paths.line + Messages.getString("CopyTask.numCopMsg") + Integer.toString(cdt.filesCopied));
	    	// The copied count is appended first. Any failed copies are then turned into an
	    	// exception so the catch reports them in the status area and in an error dialog.
	    	if(cdt.copyFailed > 0) throw new Exception(Messages.getString("CopyTask.numFailMsg") + " = " + cdt.copyFailed);
    	}
    	catch(Exception e) {
    		Log.debug(e);
    		statusArea.append(Paths.line + MessagesGui.getString("All.error") + ": " + e);
    		JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
    	}
    }
    
    /**
     * Every check here runs before anything is deleted or copied. An invalid settings folder, a
     * missing backup directory, or too few recognized folders all return without touching the
     * current data.
     */
    private void restore() {
    	try {
    		// Check valid settings directory
	    	File f = new File(Paths.SETTINGS_FOLDER);
	    	if(!f.isDirectory()) {
	    		JOptionPane.showMessageDialog(null, MessagesGui.getString("BackupRestore.illegalCurrentDir"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
	    		return;
	    	}
	    	
	    	//	Check valid backup directory
	    	String backupDir = directoryText.getText();
	    	f = new File(backupDir);
	    	if(!f.isDirectory()){
	    		statusArea.setText(MessagesGui.getString("BackupRestore.notValidDir"));
	    		return;
	    	}else{
	    		statusArea.setText(MessagesGui.getString("BackupRestore.backupDirExists"));
	    	}
	    	
	    	//	Confirm backup files to restore
	    	File[] folders = f.listFiles();
	    	int found = 0;
	    	for(int i = 0; i < folders.length; i++) {
	    		String name = folders[i].getName();
	    		// Only entry names are compared, against the final names of five known data
	    		// folders, and each match is listed in the status area.
	    		if(name.equals((new File(Paths.SETTINGS_FOLDER)).getName()) ||
	    				name.equals((new File(Paths.TASKS_FOLDER)).getName()) ||
	    				name.equals((new File(Paths.SCHEDULES_FOLDER)).getName()) ||
	    				name.equals((new File(Paths.VARIABLES_FOLDER)).getName()) ||
	    				name.equals((new File(Paths.LOGS_FOLDER)).getName())) {
	    			statusArea.append(Paths.line + MessagesGui.getString("BackupRestore.foldVerMsg") + name);
	    			found++;
	    		}
	    	}
	    	// At least three of the five folders must be present. For example, a directory holding
	    	// only settings and tasks gives found = 2, and restore stops before any deletion.
	    	if(found < 3) {
	    		statusArea.append(Paths.line + MessagesGui.getString("BackupRestore.failVerMsg"));
	    		return;
	    	}
	    	
	    	//	Delete old data folder
	    	if(cleanupCheck.isSelected()) {
	    		Log.log(Log.out, MessagesGui.getString("BackupRestore.deletingDataFolderMsg"));
	    		statusArea.append(Paths.line + MessagesGui.getString("BackupRestore.deletingDataFolderMsg"));
	    		DeleteDirTree ddt = new DeleteDirTree(
	    				Paths.DATA_FOLDER, 
	    				"", 
	    				"false", 
	    				"", 
	    				"", 
	    				"",
	    				"true",
	    				"false",
	    				null);
	    		ddt.setFolderFilter(BackupRestore.subfolderList);
		    	ddt.startFileWalker();
	    	}
	    	
	    	//	Copy backup to data folder
	    	Log.log(Log.out, MessagesGui.getString("BackupRestore.copyingDataFolderMsg"));
	    	CopyDirTree cdt = new CopyDirTree(
    				CopyTask.COPY_ACTION,
    				backupDir,
    				Paths.DATA_FOLDER, 
    				"", 
    				"", 
    				"AppendFilenameCode.APPEND_NONE", 
    				true, 
    				false, 
    				"", 
    				"1", 
    				"", 
    				true, 
    				Log.out);
			cdt.setFolderFilter(subfolderList);
	    	cdt.setTaskStopper(null);
	    	cdt.startFileWalker();
	    	statusArea.append(Paths.line + Messages.getString("CopyTask.numCopMsg") + Integer.toString(cdt.filesCopied));
	    	if(cdt.copyFailed > 0) throw new Exception(Messages.getString("CopyTask.numFailMsg") + " = " + cdt.copyFailed);
	    	// A restore that copied files offers to exit. Yes sends "SHUTDOWN_ENGINE" to the
	    	// engine server and ends the JVM, while No leaves the window open.
	    	if(cdt.filesCopied > 0) {
	    		String confirmExit = MessagesGui.getString("BackupRestore.finishRestore1")
						+Paths.line
						+ MessagesGui.getString("BackupRestore.finishRestore2")
						+Paths.line
						+ MessagesGui.getString("BackupRestore.finishRestore3");
				int del = JOptionPane.showConfirmDialog(null, confirmExit, MessagesGui.getString("BackupRestore.finishRestoreTitle"), JOptionPane.YES_NO_OPTION);
				if(del == JOptionPane.YES_OPTION) {
					EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
					System.exit(0);
				}
	    	}
	    	if(cdt.filesCopied == 0){
	    		statusArea.setText(statusArea.getText() + Paths.line + MessagesGui.getString("BackupRestore.noDataFilesFound"));
	    	}
    	}
    	catch(Exception e) {
    		Log.debug(e);
    		statusArea.append(Paths.line + MessagesGui.getString("All.error") + ": " + e);
    		JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
    	}
    }
    
    /**
     * A stored directory takes precedence. Otherwise the default is the user's home joined with
     * the program name, the engine version and "-Backup".
     */
    public static String getBackupDir() {
    	String defaultBackDir = System.getProperty("user.home") + File.separator + Programs.getProgram() + Engine.getVersion() + "-Backup";
    	Properties props = UtilityMethods.loadProperties(Paths.BACKUP_SETTINGS_FILEPATH);
    	return props.getProperty(BACKUP_DIR_KEY, defaultBackDir);
    }
    
    /**
     * The file is reloaded and only BACKUP_DIR_KEY is replaced, so other properties in it are
     * written back unchanged under the same header.
     */
    public static void setBackupDir(String backupDir) {
    	Properties props = UtilityMethods.loadProperties(Paths.BACKUP_SETTINGS_FILEPATH);
    	props.put(BACKUP_DIR_KEY, backupDir);
    	UtilityMethods.saveProperties(props, Paths.BACKUP_SETTINGS_FILEPATH, propFileHeader);
    }
}
