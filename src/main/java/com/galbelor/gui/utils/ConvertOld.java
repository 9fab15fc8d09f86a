/*
 * Swing window that migrates data from an older 6.x or 5.x 'inputs' directory into the current
 * task, schedule, settings and profile files. The user picks the directory and version, and the
 * import action stops the engine, backs up the old .jsd files, then runs that version's chain of
 * converters, each step reporting into the shared static text area ta. The 6.x path parses indexed
 * property files whose records use '|*|' separators; the 5.x path reads one record per line,
 * writes tasks first, then re-reads every written task file to reshape its parameters by task type
 * and map readable option labels to constant names. Connection details in FTP, SFTP and email
 * tasks are moved into profile files keyed by host. The text area's contents are finally saved as
 * a log in the temp folder.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Acts as its own listener for all three buttons and tells them apart by action command in
 * actionPerformed.
 */
public class ConvertOld extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton importButton, helpButton, oldInputsDirButton;
	JLabel oldInputsDirLabel;
	/**
	 * Holds the two labels in versions; importData compares the selected item with v5 and v6 by
	 * equality, so the labels and those checks must stay the same strings.
	 */
	JComboBox versionBox;

	/**
	 * Each converter reads the directory path again from this field instead of receiving it as an
	 * argument.
	 */
	private JTextField oldDataDir;

	private String v5 = "Version 5.x", v6 = "Version 6.x";
	/**
	 * v6 is listed first, so the combo box starts with 6.x selected.
	 */
	private Object[] versions = {v6, v5}; 

	/**
	 * Static so the static adjust and save methods can report into it; every conversion step
	 * appends here, and importData saves the whole text as the log. Each new frame replaces it.
	 */
	static JTextArea ta;

	// *****************************************
	// Constructor
	// *****************************************
	public ConvertOld(){    

		setTitle(MessagesGui.getString("Automize.fileConvert"));
		Toolkit toolkit =  Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();  
		// Starts from 17/20 of the screen width and 8/10 of its height; on a 1920 x 1080 screen
		// that is 1632 x 864.
		int width =  (scrnSize.width * 17)/20, 
		height = (scrnSize.height * 8)/10;
		setBounds (new Rectangle (0, 0, width, height));
		getContentPane().setLayout (new BorderLayout (10, 5)); 

		helpButton = new JButton (MessagesGui.getString("All.help"));
		importButton = new JButton (MessagesGui.getString("ImportExport.import"));

		oldInputsDirButton = new JButton (Images.DIR24);
		// An icon-only button has no text to serve as its action command, so one is set explicitly
		// for actionPerformed to match.
		oldInputsDirButton.setActionCommand("targetBrowse");
		oldInputsDirButton.setBorderPainted(false);
		
		oldInputsDirLabel = new JLabel("6.x or 5.x 'inputs' directory", SwingConstants.RIGHT);
		oldDataDir = new JTextField(25);
		oldDataDir.setToolTipText("Enter full path to 6.x or 5.x 'inputs' directory");
		oldDataDir.addMouseListener(new CopyPasteClipboard(oldDataDir));

		JLabel versionLabel = new JLabel("Please indicate old version");
		versionBox = new JComboBox(versions);
		
		// layout items
		JPanel p1 = new JPanel (new FlowLayout (FlowLayout.CENTER));
		p1.add (importButton);
		p1.add (helpButton);
		p1.add (new FeedBack (this.getClass().getName()).getButton());

		int strut = 5;
		// Width of the wider label; each row's strut below pads its label up to this width plus 5
		// pixels so the input fields line up. With labels of 180 and 150 pixels the struts are 5
		// and 35.
		int biggestLabelSize = Math.max(oldInputsDirLabel.getPreferredSize().width, versionLabel.getPreferredSize().width);
		
		JPanel p5 = new JPanel (new FlowLayout (FlowLayout.LEFT));
		p5.add (oldInputsDirLabel);
		p5.add (Box.createHorizontalStrut(strut - oldInputsDirLabel.getPreferredSize().width + biggestLabelSize));
		p5.add (oldDataDir);
		p5.add (oldInputsDirButton);
		
		JPanel p6 = new JPanel (new FlowLayout (FlowLayout.LEFT));
		p6.add (versionLabel);
		p6.add (Box.createHorizontalStrut(strut - versionLabel.getPreferredSize().width + biggestLabelSize));
		p6.add (versionBox);
		
		// Three rows of equal height: buttons, directory field, version choice.
		JPanel p11 = new JPanel (new GridLayout (3, 1, 5, 0));
		p11.add (p1);
		p11.add (p5);	
		p11.add (p6);
		
		getContentPane().add (p11, BorderLayout.NORTH);

		// Reassigns the static field, so from here on every static helper writes into this frame's
		// area.
		ta = new JTextArea(20,48);
		ta.addMouseListener(new CopyPasteClipboard(ta));
		JScrollPane resultsPane = new JScrollPane(ta);
		
		getContentPane().add (resultsPane, BorderLayout.CENTER);

		// add listeners and show frame
		importButton.addActionListener (this);
		helpButton.addActionListener (this);
		oldInputsDirButton.addActionListener(this);
				
		// The frame is packed, centered and shown only after all listeners are attached.
		pack();
		GuiUtils.centerMe (this);
		setVisible (true);
		new HelpFile(this);
	}// end constructor



	public void actionPerformed (ActionEvent ae){
		try {
		// Buttons created with text report that text as their command, so the first two branches
		// compare against the same MessagesGui strings used to build them; the browse button
		// reports the explicit 'targetBrowse'.
		String cmd = ae.getActionCommand();


		if (cmd.equals (MessagesGui.getString("ImportExport.import"))){
			importData();
		} else if (cmd.equals (MessagesGui.getString("All.help"))) {
			new HelpFile(MessagesGui.getString("Automize.fileConvert"));
		} else if (cmd.equals("targetBrowse")) {
			targetBrowse();
		}

		} catch (Exception e) {
			// Any exception from a handler is only logged; the user sees nothing beyond what the
			// handler itself appended to ta.
			Log.debug(e);
		}
	}



	/**
	 * Runs the whole import in one pass on the event thread: notices, directory check, backup, the
	 * chosen converter, then the log file and a second copy of the notices. Failures inside the
	 * converters are printed to ta and do not reach this catch.
	 */
	private void importData() {
		try {
			// Sent before the directory is even checked, so choosing a bad path still leaves the
			// engine stopped.
			EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
			
			ta.append("ENGINE STOPPED: Engine has been stopped. Please review converted data results" + Paths.line);
			ta.append("RESTART USER INTERFACE: Restart user interface to reload converted data" + Paths.line);
			ta.append("Please report any conversion errors to support@converter.example" + Paths.line);
			ta.append("Please use Email Subject = Conversion errors - " + Programs.getProgram() + Paths.line);
			ta.append("TO DO:  Encyption Profiles format have changed: After restart, in Encryption Profiles tab, reload every encryption profile, correct the data, and Save the profile again" + Paths.line);
			ta.append("TO DO:  Import your Encryption keys from the 6.x keystore into the 7.x keystore manually" + Paths.line);

			
			String inputsDir = oldDataDir.getText();
			File f = new File(inputsDir);
			// The typed path must name an existing directory; anything else shows a dialog, and
			// nothing is backed up or converted.
			if (!f.isDirectory()) {
				JOptionPane.showMessageDialog(null,"Directory does not exist", MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// The backup copies the original .jsd files out before either converter writes
			// anything.
			backupData(inputsDir);
				
			// The two checks below are separate ifs, but the box holds only v5 and v6, so exactly
			// one converter runs.
			String version = versionBox.getSelectedItem().toString();
			if (version.equals(v6))
				convert6x();
			
			if (version.equals(v5))
				convert5x();
			
			// The log captures ta as it stands here: the first notices and every conversion
			// message, but not the lines appended after it is written. FileWriter replaces an
			// earlier conversionLog.txt.
			File convertLog = new File(Paths.TEMP_FOLDER, "conversionLog.txt");
			BufferedWriter bw = new BufferedWriter(new FileWriter(convertLog));
			bw.write(ta.getText());
			bw.close();

			
			// Repeated so the instructions also appear below the conversion output on screen.
			ta.append("TO DO:  Encyption Profiles format have changed: After restart, in Encryption Profiles tab, reload every encryption profile, correct the data, and Save the profile again" + Paths.line);
			ta.append("TO DO:  Import your Encryption keys from the 6.x keystore into the 7.x keystore manually" + Paths.line);
			ta.append("ENGINE STOPPED: Engine has been stopped. Please review converted data results" + Paths.line);
			ta.append("RESTART USER INTERFACE: Restart user interface to reload converted data" + Paths.line);
			ta.append("Please report any conversion errors to support@converter.example" + Paths.line);
			ta.append("Please use Email Subject = Conversion errors - " + Programs.getProgram() + Paths.line);
			ta.append("Conversion results are saved to: " + convertLog.getAbsolutePath() + Paths.line);

			
		} catch (Exception e) {
			// Covers failures such as the log write; the exception's message is shown in an
			// information dialog.
			Log.debug(e);
			JOptionPane.showMessageDialog(null,e.getLocalizedMessage(), MessagesGui.getString("All.info"),JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	
	
	/**
	 * Copies every file whose name ends in .jsd, in any letter case, from inputsDir into old_data
	 * under the temp folder; other files are left out. importData has already checked that
	 * inputsDir is a directory, since File.list() returns null otherwise. A failure stops the
	 * remaining copies and is printed to ta rather than thrown, so the conversion still goes
	 * ahead.
	 */
	public void backupData(String inputsDir) {
		try {
			String backupDir = Paths.TEMP_FOLDER + File.separator + "old_data";
			ta.append("BACKING UP: backing up old data to: " + backupDir + Paths.line);
			File b = new File(backupDir);
			// mkdirs also creates any missing parent folders.
			b.mkdirs();
				
			// copy the .jsd data files from the old inputs dir
			File f = new File(inputsDir);
			// Names only, so each source path is rebuilt from inputsDir.
			String [] names = f.list();
			for (int i=0; i< names.length; i++) {
				String temp = names[i].toLowerCase();

				if ((!temp.endsWith(".jsd"))) 
					continue;
				
				String sourcePath = inputsDir + File.separator + names[i];
				String targetPath = backupDir + File.separator + names[i];
				
				new CopyFile().copyFile(sourcePath, targetPath, null);
			}
		} catch (Exception e) {
			ta.append("ERROR: " + e.toString() + Paths.line);
			Log.debug(e);
		}

	}


	
	
		
	/**
	 * Directory-only chooser; on approval the chosen path replaces the field's text, and on cancel
	 * the field keeps its value.
	 */
	private void targetBrowse() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int returnVal = chooser.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String file = chooser.getSelectedFile().getPath();  
			oldDataDir.setText(file);
		}
	}//end browse
  
  
  
	

	
	

	/**
	 * Maps an old task type label, ignoring case, to the string name of a current task type
	 * constant; the tests run top to bottom and the first match wins. It is used for whole tasks,
	 * for schedules and for each step of a chain.
	 */
	private String getTaskType(String taskType) {
		if (taskType.equalsIgnoreCase("Chain")) {
			return "TaskTypes.CHAIN";
		}
		if (taskType.equalsIgnoreCase("Backup")) {
			return "TaskTypes.BACKUP";
		}
		if (taskType.equalsIgnoreCase("Copy Files")) {
			return "TaskTypes.COPY";
		}
		if (taskType.equalsIgnoreCase("Synchronize folders")) {
			return "TaskTypes.SYNCHRONIZE";
		}
		if (taskType.equalsIgnoreCase("Zip Directories")) {
			return "TaskTypes.ZIP";
		}
		if (taskType.equalsIgnoreCase("Unzip Archive")) {
			return "TaskTypes.UNZIP";
		}
		if (taskType.equalsIgnoreCase("Text Search")) {
			return "TaskTypes.TEXT_SEARCH";
		}
		if (taskType.equalsIgnoreCase("Encrypt")) {
			return "TaskTypes.ENCRYPT";
		}
		if (taskType.equalsIgnoreCase("Decrypt")) {
			return "TaskTypes.DECRYPT";
		}
		if (taskType.equalsIgnoreCase("Ping")) {
			return "TaskTypes.PING";
		}
		if (taskType.equalsIgnoreCase("Telnet")) {
			return "TaskTypes.TELNET";
		}
		if (taskType.equalsIgnoreCase("Telnet(Adv)")) {
			return "TaskTypes.TELNET_ADVANCED";
		}
		if (taskType.equalsIgnoreCase("Print Files")) {
			return "TaskTypes.PRINT";
		}
		if (taskType.equalsIgnoreCase("Delete Files")) {
			return "TaskTypes.DELETE_FILE";
		}
		if (taskType.equalsIgnoreCase("Command")) {
			return "TaskTypes.COMMAND";
		}
		if (taskType.equalsIgnoreCase("Macintosh Launcher")) {
			return "TaskTypes.MACLAUNCH";
		}
		if (taskType.equalsIgnoreCase("Windows Command")) {
			return "TaskTypes.WINCOMMAND";
		}
		if (taskType.equalsIgnoreCase("Open Documents")) {
			return "TaskTypes.OPEN_DOCUMENTS";
		}
		if (taskType.equalsIgnoreCase("Macro")) {
			return "TaskTypes.MACRO";
		}
		if (taskType.equalsIgnoreCase("Shutdown")) {
			return "TaskTypes.SHUTDOWN";
		}
		if (taskType.equalsIgnoreCase("MSAccess")) {
			return "TaskTypes.ACCESS";
		}
		if (taskType.equalsIgnoreCase("MSExcel")) {
			return "TaskTypes.EXCEL";
		}
		if (taskType.equalsIgnoreCase("MSPowerpoint")) {
			return "TaskTypes.POWERPOINT";
		}
		if (taskType.equalsIgnoreCase("MSWord")) {
			return "TaskTypes.WORD";
		}
		if (taskType.equalsIgnoreCase("Ftp")) {
			return "TaskTypes.FTP";
		}
		if (taskType.equalsIgnoreCase("Ftp Commands")) {
			return "TaskTypes.FTP_COMMAND";
		}
		if (taskType.equalsIgnoreCase("Ftp Monitor")) {
			return "TaskTypes.FTP_MONITOR";
		}
		if (taskType.equalsIgnoreCase("NO_TASK")) {
			return "TaskTypes.FTP_SYNCHRONIZE";
		}
		if (taskType.equalsIgnoreCase("Send Email")) {
			return "TaskTypes.EMAIL";
		}
		if (taskType.equalsIgnoreCase("Check Email")) {
			return "TaskTypes.EMAIL_CHECK";
		}
		if (taskType.equalsIgnoreCase("Bulk Email")) {
			return "TaskTypes.EMAIL_BULK";
		}
		if (taskType.equalsIgnoreCase("Web")) {
			return "TaskTypes.WEB";
		}
		if (taskType.equalsIgnoreCase("Url monitor")) {
			return "TaskTypes.URL_MONITOR";
		}
		if (taskType.equalsIgnoreCase("Alarm")) {
			return "TaskTypes.ALARM";
		}
		if (taskType.equalsIgnoreCase("Message")) {
			return "TaskTypes.MESSAGE";
		}
		if (taskType.equalsIgnoreCase("Echo")) {
			return "TaskTypes.ECHO";
		}
		if (taskType.equalsIgnoreCase("Delay")) {
			return "TaskTypes.DELAY";
		}
		if (taskType.equalsIgnoreCase("Send Keystrokes")) {
			return "TaskTypes.KEY_STROKES";
		}
		if (taskType.equalsIgnoreCase("Wake up")) {
			return "TaskTypes.WAKE_UP";
		}
		if (taskType.equalsIgnoreCase("Dir Change")) {
			return "TaskTypes.DIRECTORY_CHANGE";
		}
		if (taskType.equalsIgnoreCase("Dir Monitor")) {
			return "TaskTypes.DIRECTORY_MONITOR";
		}
		if (taskType.equalsIgnoreCase("File Monitor")) {
			return "TaskTypes.FILE_MONITOR";
		}
		if (taskType.equalsIgnoreCase("Log file monitor")) {
			return "TaskTypes.LOG_MONITOR";
		}
		if (taskType.equalsIgnoreCase("NEW_7x_TASK")) {
			return "TaskTypes.DIRECTORY_LOOP";
		}
		if (taskType.equalsIgnoreCase("Variable monitor")) {
			return "TaskTypes.VARIABLES";
		}
		if (taskType.equalsIgnoreCase("File Variable")) {
			return "TaskTypes.VARIABLES_OUTPUT";
		}
		if (taskType.equalsIgnoreCase("Database SQL")) {
			return "TaskTypes.DATABASE_SELECT";
		}
		if (taskType.equalsIgnoreCase("SSH2")) {
			return "TaskTypes.SSH2";
		}
		if (taskType.equalsIgnoreCase("SFTP")) {
			return "TaskTypes.SFTP";
		}
		if (taskType.equalsIgnoreCase("SFTP monitor")) {
			return "TaskTypes.SFTP_MONITOR";
		}
		if (taskType.equalsIgnoreCase("SFTP Synchronize")) {
			return "TaskTypes.SFTP_SYNCHRONIZE";
		}
		if (taskType.equalsIgnoreCase("Maintenance")) {
			return "TaskTypes.RESTART";
		}
		if (taskType.equalsIgnoreCase("Auto Backup")) {
			return "TaskTypes.AUTO_BACKUP";
		}
		if (taskType.equalsIgnoreCase("Archive Logs")) {
			return "TaskTypes.ARCHIVE_LOGS";
		}
		if (taskType.equalsIgnoreCase("Email Logs")) {
			return "TaskTypes.EMAIL_LOGS";
		}
		if (taskType.equalsIgnoreCase("NEW_7x_TASK")) {
			return "TaskTypes.SCRIPT";
		}
		// From here on the labels are extra old names that fold into types already listed: 'CGI'
		// and 'Ftp Url' give 'TaskTypes.WEB', 'Url Spider' gives 'TaskTypes.URL_MONITOR', and
		// 'Remote Monitor' gives 'TaskTypes.FTP_MONITOR'.
		if (taskType.equalsIgnoreCase("CGI")) {
			return "TaskTypes.WEB";
		}
		if (taskType.equalsIgnoreCase("Url Spider")) {
			return "TaskTypes.URL_MONITOR";
		}
		if (taskType.equalsIgnoreCase("Ftp(Threaded)")) {
			return "TaskTypes.FTP";
		}
		if (taskType.equalsIgnoreCase("Local Monitor")) {
			return "TaskTypes.FILE_MONITOR";
		}
		if (taskType.equalsIgnoreCase("Ftp Url")) {
			return "TaskTypes.WEB";
		}
		if (taskType.equalsIgnoreCase("Remote Monitor")) {
			return "TaskTypes.FTP_MONITOR";
		}

		// An unknown label is not fatal: the error text itself is returned and stored as the task
		// type, and the same text is printed to ta so the user can find the task.
		String err = "Conversion Error - unknown task type: " + taskType;
		ta.append(err + Paths.line);
		return err;
	}


	/**
	 * Translates a readable option label from old data into the name of a current constant and
	 * returns any other value unchanged. Every test runs even after a match, but the labels
	 * differ, so at most one applies. All comparisons ignore case except 'Date', which must match
	 * exactly, so 'date' comes back as it is. For example 'Date/Time' becomes
	 * 'AppendFilenameCode.APPEND_DATE_TIME' and 'hour' becomes 'Schedule.HOUR'.
	 */
	private String getNewParameter(String oldPar) {
		String newPar = oldPar;
		if (oldPar.equalsIgnoreCase("None"))
			newPar = "AppendFilenameCode.APPEND_NONE";
		if (oldPar.equals("Date"))
			newPar = "AppendFilenameCode.APPEND_DATE";
		if (oldPar.equalsIgnoreCase("Date/Time"))
			newPar = "AppendFilenameCode.APPEND_DATE_TIME";
		if (oldPar.equalsIgnoreCase("Binary"))
			newPar = "FtpTask.BINARY";
		if (oldPar.equalsIgnoreCase("Ascill"))
			newPar = "FtpTask.ASCII";
		if (oldPar.equalsIgnoreCase("Get File(s)"))
			newPar = "FtpTask.GET_FILES";
		if (oldPar.equalsIgnoreCase("Put File(s)"))
			newPar = "FtpTask.PUT_FILES";
		if (oldPar.equalsIgnoreCase("Delete File(s)"))
			newPar = "FtpTask.DELETE_FILES";
		if (oldPar.equalsIgnoreCase("older than"))
			newPar = "VariablesTask.OLDER_THAN";
		if (oldPar.equalsIgnoreCase("newer than"))
			newPar = "VariablesTask.NEWER_THAN";
		if (oldPar.equalsIgnoreCase("minute"))
			newPar = "Schedule.MINUTE";
		if (oldPar.equalsIgnoreCase("hour"))
			newPar = "Schedule.HOUR";
		if (oldPar.equalsIgnoreCase("day"))
			newPar = "Schedule.DAY";
		if (oldPar.equalsIgnoreCase("Download always"))
			newPar = "WebTask.DOWNLOAD_ALWAYS";
		if (oldPar.equalsIgnoreCase("Download based on local file timestamp"))
			newPar = "WebTask.DOWNLOAD_LOCAL_TIMESTAMP";
		if (oldPar.equalsIgnoreCase("Download based on archived url timestamp"))
			newPar = "WebTask.DOWNLOAD_REMOTE_TIMESTAMP";
		if (oldPar.equalsIgnoreCase("Relative path including source directory name"))
			newPar = "ZipDirTree.REL_PATH_INCLUDE_SOURCE_DIR";
		if (oldPar.equalsIgnoreCase("Relative path not including source directory name"))
			newPar = "ZipDirTree.REL_PATH_NOT_INCLUDE_SOURCE_DIR";
		if (oldPar.equalsIgnoreCase("Absolute path from root folder"))
			newPar = "ZipDirTree.ABSOLUTE_PATH";


		
		// Only actual replacements are reported, so untouched values add no output.
		if (!newPar.equals(oldPar))
			ta.append("Replacing old parameter: " + oldPar + " , new parameter: " + newPar + Paths.line);
		return newPar;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
		
	/**
	 * Counts names containing '.jsd' and stops with a message when there are none. Otherwise
	 * schedules, tasks, and then settings and profiles are converted in that order; a failure in
	 * one step does not stop the next.
	 */
	private void convert6x() {
		
		String dir = oldDataDir.getText();
		File f = new File(dir);
		int n = 0;
		String [] names = f.list();
		for (int i=0; i< names.length; i++) {
			// Matches '.jsd' anywhere in the name and in exact case, unlike backupData, which
			// ignores case but needs the suffix.
			if (names[i].indexOf(".jsd") > -1) {
				n = n + 1;
			}
		}
		if (n == 0) {
			ta.append("ERROR: Version 6 .jsd data files were not found in the selected folder" + Paths.line);
			return;
		}
			
		
		
		convert6xSchedules();
		convert6xTasks();
		copy6xSettings();
		
	}


	/**
	 * Walks every entry whose name contains '.jsd' and routes it by name: FtpLog.jsd goes to the
	 * FTP log folder, userVariables.jsd to the variables folder, and encryptionProfiles.jsd is
	 * converted rather than copied. Any other name is copied into the settings folder unless it
	 * contains 'Log', 'taskData', 'scheduleData', 'userVariables', 'encryptionProfiles' or
	 * 'system'. For example 'general.jsd' is copied to settings and 'systemData.jsd' is skipped.
	 */
	private void copy6xSettings() {
		
		
		
		
		String dir = oldDataDir.getText();
		File f = new File(dir);
		// importData confirmed that the path is a directory before this runs.
		File files[] = f.listFiles();
		for (int i=0; i< files.length; i++) {
			String name = files[i].getName();
			if (name.indexOf(".jsd") <= -1) 
				continue;

			// copy ftplog
			if (name.equals("FtpLog.jsd")) {
				String sourcePath = files[i].getAbsolutePath();
				File targetFile = new File(Paths.FTPLOGS_FOLDER, name);
				String targetPath = targetFile.getAbsolutePath();

				// CopyFile reports success as a boolean; a failed copy prints nothing here.
				boolean done = new CopyFile().copyFile(sourcePath, targetPath, null);
				if (done) {
					ta.append("FtpLog file copied: " + name + Paths.line);
				}
			}
			
			// copy user variables
			if (name.equals("userVariables.jsd")) {
				String sourcePath = files[i].getAbsolutePath();
				File targetFile = new File(Paths.VARIABLES_FOLDER, name);
				String targetPath = targetFile.getAbsolutePath();

				boolean done = new CopyFile().copyFile(sourcePath, targetPath, null);
				if (done) {
					ta.append("User variables file copied: " + name + Paths.line);
				}
			}
			
			
			// convert encryption profiles
			if (name.equals("encryptionProfiles.jsd")) {
				// Converted into the current profiles file; the settings test below skips this
				// name because it contains 'encryptionProfiles'.
				convert6xEncryptionProfiles(files[i]);
			}
			// convert settings
			if ((name.indexOf("Log") <= -1) &&
					(name.indexOf("taskData") <= -1) &&
					(name.indexOf("scheduleData") <= -1) &&
					(name.indexOf("userVariables") <= -1) &&
					(name.indexOf("encryptionProfiles") <= -1) &&
					(name.indexOf("system") <= -1)) { 
				// Reached only by names free of all six words; 'Log' also keeps FtpLog.jsd and any
				// other name containing it out of settings.
				String sourcePath = files[i].getAbsolutePath();
				File targetFile = new File(Paths.SETTINGS_FOLDER, name);
				String targetPath = targetFile.getAbsolutePath();

				boolean done = new CopyFile().copyFile(sourcePath, targetPath, null);
				if (done) {
					ta.append("Version 6.x Settings file copied: " + name + Paths.line);
				}
			}
		}// end for loop

	}



	/**
	 * Reads scheduleData.jsd as a properties file where 'totalSchedules' gives the count and
	 * 'schedule_0', 'schedule_1' and so on each hold one schedule as '|*|' separated fields. Each
	 * record becomes a property set in the format-7 layout, written to its own file named after
	 * the schedule title. A missing or unreadable file or a bad count ends the method with a
	 * message; a bad single record skips only that record.
	 */
	private void convert6xSchedules() {

		ta.append("Converting 6.x schedules" + Paths.line);
		
		String dir = oldDataDir.getText();
		File file = new File(dir, "scheduleData.jsd");	
		if (!file.exists()) {
			ta.append("ERROR: Schedule data file scheduleData.jsd was not found in the selected folder" + Paths.line);
			return;
		}

		// Null means loadProperties could not read the file; that ends schedule conversion only,
		// and tasks are still converted afterwards.
		Properties oldProps = UtilityMethods.loadProperties(file.getAbsolutePath());
		if (oldProps == null) {
			ta.append("ERROR: Failed to read scheduleData.jsd." + Paths.line);
			return;
		}
		
		String sched = oldProps.getProperty("totalSchedules");
		int total = 0;
		try {
			// A missing key fails here too, since getProperty then returns null and
			// Integer.parseInt throws NumberFormatException for it.
			total = Integer.parseInt(sched);
		} catch (NumberFormatException e) {
			ta.append("ERROR: Failed to read 'totalSchedules'" + Paths.line);
			return ;
		}
		ta.append("Total Schedules = " + Integer.toString(total) + Paths.line);

		for (int i=0; i < total; i++) {
			try {
				Properties props = new Properties();
			 
				// Parse the schedule data into individual fields for later storage
				String  scheduleData = oldProps.getProperty("schedule_" + Integer.toString(i));
				String sep = "|*|";
				// Field positions used below: 0 run flag, 2 type, 3 title, 5 frequency, 6 period,
				// 7 hour, 8 minute, 9 run hours, 10 days, 11 months, 12 dates, 13 weeks; fields 1
				// and 4 are not read. A record with fewer than 14 fields throws an index error
				// that the catch below reports.
				ArrayList <?>data = UtilityMethods.getTokens(scheduleData, sep);

				props.put("DATA_FORMAT", "SCHEDULE_DATA_FORMAT_7");

				props.put("Task.TASK_TYPE", getTaskType(data.get(2).toString()));
				props.put("Task.TASK_TITLE", data.get(3).toString());
				props.put("Task.COMMENT", "6.x schedule");
				
				String run = data.get(0).toString();
				// An empty run flag becomes 'false', so an unset 6.x schedule is stored disabled.
				if (run.equals(""))
					run = "false";
				props.put("Schedule.RUN", run);
				
				String freq = data.get(5).toString();
				if (freq.equals(""))
					freq = "1";
				props.put("Schedule.FREQUENCY", freq);
				props.put("Schedule.PERIOD", getPeriod(data.get(6).toString()));
				props.put("Schedule.HOUR", data.get(7).toString());
				props.put("Schedule.MINUTE", data.get(8).toString());
				String hours = data.get(9).toString();
				if (hours.equals("")) {
					// No hours listed means every hour, written as 0 to 23 with a trailing comma.
					hours = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,";
				}
				props.put("Schedule.RUN_HOURS", hours);
				String runDays = data.get(10).toString();
				runDays = get7xRunDays(runDays);
				props.put("Schedule.RUN_DAYS", runDays);
				String runMonths = data.get(11).toString();
				runMonths = get7xRunMonths(runMonths);
				props.put("Schedule.RUN_MONTHS", runMonths);
				props.put("Schedule.RUN_DATES", data.get(12).toString());
				props.put("Schedule.RUN_WEEKS", data.get(13).toString());
				
			
				// write the new schedule
				String path = Paths.SCHEDULES_FOLDER + File.separator + data.get(3).toString();
				ta.append("Adding Schedule : " + data.get(3).toString() + Paths.line);
				File f = new File(path);
				// Appends '1' until the name is free, so three schedules titled 'Nightly' are
				// written as 'Nightly', 'Nightly1' and 'Nightly11'.
				while (f.exists()) {
					path = path + "1";
					f = new File(path);
				}
				
				
				WriteData.writeScheduleData(path, props);
			} catch (RuntimeException e){
				ta.append("ERROR: Failed to convert schedule data. Schedule number = " + Integer.toString(i) + Paths.line);
				continue;
			}
		}
	}
	
	
	
	/**
	 * Replaces 6.x day names with 7.x day numbers
	 * @param runDays 6.x run days
	 * @return 7.x run days, all days if no day name was found
	 */
	private String get7xRunDays(String runDays) {
		
		String start = runDays;
		String v7runDays = "1,2,3,4,5,6,7";
		// Example: 'Monday,Friday,' becomes '2,6,', while an empty string comes back as
		// '1,2,3,4,5,6,7'.
		runDays = UtilityMethods.replaceString(runDays, "Sunday", "1");
		runDays = UtilityMethods.replaceString(runDays, "Monday", "2");
		runDays = UtilityMethods.replaceString(runDays, "Tuesday", "3");
		runDays = UtilityMethods.replaceString(runDays, "Wednesday", "4");
		runDays = UtilityMethods.replaceString(runDays, "Thursday", "5");
		runDays = UtilityMethods.replaceString(runDays, "Friday", "6");
		runDays = UtilityMethods.replaceString(runDays, "Saturday", "7");
		if (start.equals(runDays))
			return v7runDays; 
		
		return runDays;	
	}
	
	/**
	 * Replaces 6.x month names with 7.x month numbers
	 * @param runMonths 6.x run months
	 * @return 7.x run months, all months if no month name was found
	 */
	private String get7xRunMonths(String runMonths) {
		
		String start = runMonths;
		String v7runMonths = "0,1,2,3,4,5,6,7,8,9,10,11";
		// Month numbers are zero-based: 'March,December' becomes '2,11'.
		runMonths = UtilityMethods.replaceString(runMonths, "January", "0");
		runMonths = UtilityMethods.replaceString(runMonths, "February", "1");
		runMonths = UtilityMethods.replaceString(runMonths, "March", "2");
		runMonths = UtilityMethods.replaceString(runMonths, "April", "3");
		runMonths = UtilityMethods.replaceString(runMonths, "May", "4");
		runMonths = UtilityMethods.replaceString(runMonths, "June", "5");
		runMonths = UtilityMethods.replaceString(runMonths, "July", "6");
		runMonths = UtilityMethods.replaceString(runMonths, "August", "7");
		runMonths = UtilityMethods.replaceString(runMonths, "September", "8");
		runMonths = UtilityMethods.replaceString(runMonths, "October", "9");
		runMonths = UtilityMethods.replaceString(runMonths, "November", "10");
		runMonths = UtilityMethods.replaceString(runMonths, "December", "11");		
		if (start.equals(runMonths))
			return v7runMonths; 
		
		
		return runMonths;	
	}



	/**
	 * Turns an old period word, ignoring case, into its numeric code from '0' for Second to '5'
	 * for Month, so 'Week' gives '4'. Any other value, including an empty one, gives '3', the same
	 * code as Day.
	 */
	private String getPeriod(String period6x) {
		if (period6x.equalsIgnoreCase("Second"))
			return "0";
		if (period6x.equalsIgnoreCase("Minute"))
			return "1";
		if (period6x.equalsIgnoreCase("Hour"))
			return "2";
		if (period6x.equalsIgnoreCase("Day"))
			return "3";
		if (period6x.equalsIgnoreCase("Week"))
			return "4";
		if (period6x.equalsIgnoreCase("Month"))
			return "5";

		return "3";
	}



	/**
	 * Reads taskData.jsd like the schedule file: 'totalTasks' gives the count and 'task_N' holds
	 * one '|*|' separated record. Field 1 is the type and field 2 the title; the title also goes
	 * into the first parameter slot, and each field from 3 on passes through getNewParameter into
	 * the slot two below, so field 3 lands in PARAMETERS[1]. Chain tasks then have their step list
	 * rebuilt, and each task is written to a file named after its title.
	 */
	private void convert6xTasks() {
		
		ta.append("Converting 6.x tasks" + Paths.line);
		
		String dir = oldDataDir.getText();
		File file = new File(dir, "taskData.jsd");	
		if (!file.exists()) {
			ta.append("ERROR: task data file taskData.jsd was not found in the selected folder" + Paths.line);
			return;
		}

		Properties oldProps = UtilityMethods.loadProperties(file.getAbsolutePath());
		if (oldProps == null) {
			ta.append("ERROR: Failed to read taskData.jsd." + Paths.line);
			return;
		}
		
		String tasks = oldProps.getProperty("totalTasks");
		int total = 0;
		try {
			total = Integer.parseInt(tasks);
		} catch (NumberFormatException e) {
			ta.append("ERROR: Failed to read 'totalTasks'" + Paths.line);
			return ;
		}
		ta.append("Total Tasks = " + Integer.toString(total) + Paths.line);

		for (int i=0; i < total; i++) {
			String taskData = "";
			try {
				Properties props = new Properties();
			 
				// A missing record yields an empty string, which then fails at the field lookups
				// and is reported in the catch.
				taskData = oldProps.getProperty("task_" + Integer.toString(i),"");
				String sep = "|*|";
				ArrayList <?>data = UtilityMethods.getTokens(taskData, sep);

				props.put("DATA_FORMAT", "TASK_DATA_FORMAT_7");

				String taskType = getTaskType(data.get(1).toString());
				props.put("Task.TASK_TYPE", taskType);
				props.put("Task.TASK_TITLE", data.get(2).toString());
				props.put("Task.COMMENT", "6.x task");
				// Slot 0 holds the title for every converted task.
				props.put(Task.PARAMETERS[0], data.get(2).toString());
				for (int j=3; j < data.size(); j++) {
					String newPar = getNewParameter(data.get(j).toString()); 
					// A record with more fields than PARAMETERS has slots throws an index error,
					// which the catch reports.
					props.put(Task.PARAMETERS[j-2], newPar);
				}
			
				// The chain's steps sit in PARAMETERS[2], which came from old field 4. Steps are
				// split on '|@|' and each step's fields on '|#|'; the first field is the step's
				// old type, mapped through getTaskType, and the separators are put back with none
				// trailing. For 'Ping|#|host|@|Delay|#|5' the result is
				// 'TaskTypes.PING|#|host|@|TaskTypes.DELAY|#|5'.
				if (taskType.equals("TaskTypes.CHAIN")) {
					String chainData = props.getProperty(Task.PARAMETERS[2]);
					String finalData = "";
					ArrayList <?> stepData = UtilityMethods.getTokens(chainData, "|@|");
					for (int k=0; k < stepData.size(); k++) {
						String parString = stepData.get(k).toString();
						String stepString = "";
						
						ArrayList <?>parData = UtilityMethods.getTokens(parString, "|#|");
						for (int l=0; l < parData.size(); l++) {
							// A step whose first field is empty yields an empty step string, but
							// it still takes its place between '|@|' separators.
							if (parData.get(0).toString().equals("")) {
								continue;
							}
							if (l==0) {
								String v7xTaskType = getTaskType(parData.get(0).toString());
								stepString = stepString + v7xTaskType + "|#|";
							} else if (l == (parData.size() - 1)) {
								stepString = stepString + parData.get(l).toString(); 
							} else {
								stepString = stepString + parData.get(l).toString() + "|#|"; 		
							}
						}
						// No separator after the last step.
						if (k == (stepData.size() - 1)) {
							finalData = finalData + stepString;
						} else {
							finalData = finalData + stepString + "|@|";
						}
					}
					props.put(Task.PARAMETERS[2], finalData);

				}
								
				// write the new task
				String path = Paths.TASKS_FOLDER + File.separator + data.get(2).toString();
				ta.append("Adding Task : " + data.get(2).toString() +  Paths.line);
				WriteData.writeTaskData(path, props);
				
			} catch (RuntimeException e){
				// taskData is declared outside the try so the failing record can be printed here.
				ta.append("ERROR: Failed to convert task data. Task details = " + taskData +  Paths.line);
				continue;
			}
		}
		
	}



	/**
	 * Merges 6.x encryption profiles into the current profiles file. Every key starting with
	 * 'profile_' names a profile; its password and description carry over, and the single 6.x
	 * identity fills both the recipient and the sender identity. Armor is switched on and signing
	 * set to 'Sign (default)' for every converted profile. Entries already in the current file are
	 * kept, since it is loaded first and saved as a whole.
	 */
	private void convert6xEncryptionProfiles(File f) {
		
		String oldpath = f.getAbsolutePath();
		Properties newProperties = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
		String key, profile;
		try {
			Properties oldProperties = UtilityMethods.loadProperties(oldpath);
			for (Enumeration <?>enumer = oldProperties.propertyNames(); enumer.hasMoreElements(); ) {  
				key = (String) enumer.nextElement(); 
				
				if (key.startsWith("profile_")) {
					profile = oldProperties.getProperty(key);
					// The new file keys each profile by its name, so an old entry whose value is
					// 'Work' becomes 'profile_Work' = 'Work'.
					newProperties.setProperty("profile_" + profile, profile);
					
					// 6.x stores the mode under '_encryptionMode'; it becomes '_encryptionMethod'
					// and defaults to 'Encrypt' when absent.
					String method = oldProperties.getProperty(profile + "_encryptionMode", "Encrypt");
					newProperties.setProperty(profile + "_encryptionMethod", method);
					String password = oldProperties.getProperty(profile + "_password", "");
					newProperties.setProperty(profile + "_password", password);
					String desc = oldProperties.getProperty(profile + "_description", "");
					newProperties.setProperty(profile + "_description", desc);
					String identity = oldProperties.getProperty(profile + "_identity", "");
					newProperties.setProperty(profile + "_recipientIdentity", identity);
					newProperties.setProperty(profile + "_senderIdentity", identity);
					newProperties.setProperty(profile + "_armor", "true");
					newProperties.setProperty(profile + "_signMethod", "Sign (default)");
					
					// The key is the profile name directly followed by 'last_profile', with no
					// separator, for example 'Worklast_profile'.
					newProperties.setProperty(profile + "last_profile", profile);
				}
			}

			// Saved once after all profiles, so an exception before this point saves nothing and
			// is only logged.
			UtilityMethods.saveProperties(newProperties, Paths.ENCRYPTION_PROFILES_FILEPATH, "Encryption_Profiles");
		} catch (Exception e) {
			Log.debug(e);
		}	
	}
	
	
	
	
	/**
	 * Same .jsd presence check as convert6x, then a fixed sequence. convert5xTasks writes raw
	 * parameters, adjust5xTaskPars re-reads those files and reshapes them by type, and
	 * rename5xTaskPars has to come after it because the adjust methods insert readable labels such
	 * as 'Download always' or 'older than' that only the rename turns into constant names. The
	 * default email notification profile is added last.
	 */
	private void convert5x() {
		
		
		String dir = oldDataDir.getText();
		File f = new File(dir);
		int n = 0;
		String [] names = f.list();
		for (int i=0; i< names.length; i++) {
			if (names[i].indexOf(".jsd") > -1) {
				n = n + 1;
			}
		}
		if (n == 0) {
			ta.append("ERROR: Version 5 .jsd data files were not found in the selected folder" + Paths.line);
			return;
		}
			

		convert5xSchedules();
		convert5xTasks();
		adjust5xTaskPars();
		rename5xTaskPars();
		copy5xSettings();
		write5xEmailNotifyProfile();

	}


	/**
	 * Loads each task file from ReadData.getTaskFiles, passes every property value, title and
	 * format fields included, through getNewParameter, and writes the file back. Only values equal
	 * to one of the known labels change.
	 */
	private void rename5xTaskPars() {
		Vector<?> files = ReadData.getTaskFiles();
		for (int i=0; i < files.size(); i++) {
			String path = ((File) files.get(i)).getAbsolutePath();
			Properties props = UtilityMethods.loadProperties(path);
			for (Enumeration <?>en = props.propertyNames(); en.hasMoreElements(); ) {
				String key = (String) en.nextElement();
				String value = props.get(key).toString();
				value = getNewParameter(value);
				props.put(key, value);
			}
			// Written back even when no value changed.
			WriteData.writeTaskData(path, props);
		}
	}


	/**
	 * Adds or overwrites a profile named 'default' in the email notification profiles file and
	 * makes it the last profile. It is created disabled, with a '>' 0 comparison over all tasks
	 * and the activity, output and task logs, and empty recipients, subject, headers, message and
	 * server profile. Its note goes to the engine log via Log.log, not to ta.
	 */
	private void write5xEmailNotifyProfile() {
		
		try {
			Log.log(Log.out, "Adding default Email notification profile.  TO DO: edit and save this profile");

			// Other profiles already in the file are kept; only the 'default' keys and
			// 'last_profile' are set.
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);

			String  key=""; 
			String value = "";

			String profile = "default";
			
			key = "profile_" + profile;
			value = profile;
			props.put(key, value);
			key = "last_profile";
			props.put(key, profile);
			key = profile + "_enableNotify";
			props.put(key, "false");
			key = profile + "_comparisonCrit";
			value = ">";
			props.put(key, value);
			key = profile + "_comparisonVal";
			value = Integer.toString(0);
			props.put(key, value);
			key = profile + "_taskList";
			value = "All_Tasks";
			props.put(key, value);
			key = profile + "_logList";
			value = "activity,output,task";
			props.put(key, value);
			key = profile + "_recipients";
			value = "";
			props.put(key, value);
			key = profile + "_subject";
			value = "";
			props.put(key, value);
			key = profile + "_headers";
			value = "";
			props.put(key, value);
			key = profile + "_message";
			value = "";
			props.put(key, value);
			key = profile + "_emailServerProfile";
			value = "";
			props.put(key, value);

			
			

			
			UtilityMethods.saveProperties(props, Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, "EmailNotify");
		} catch (Exception e) {
			Log.debug(e);
		}
	}


	private void copy5xSettings() {
		
	}


	/**
	 * 5.x keeps one schedule per line with '|*|' separated fields: 0 type, 1 title, 3 frequency, 4
	 * period, 5 hour, 6 minute, 7 a mixed comma list, 8 run flag. Each line becomes a schedule
	 * file named by its title; a failing line is reported and skipped, and a read error ends the
	 * loop.
	 */
	private void convert5xSchedules() {

		ta.append("Converting 5.x schedules" + Paths.line);
		String line = "";
		
		String dir = oldDataDir.getText();
		File file = new File(dir, "scheduleData.jsd");	
		BufferedReader br;
		try {
			// FileNotFoundException is the missing-file case here, since no exists() check comes
			// first as it does for tasks.
			br = new BufferedReader (new FileReader (file));
		} catch (FileNotFoundException e1) {
			ta.append("ERROR: Schedule data file scheduleData.jsd was not found in the selected folder" + Paths.line);
			return ;
		}

		try {
			while( (line = br.readLine()) != null) {
				try {
					Properties props = new Properties();
				 
					String sep = "|*|";
					ArrayList <?>data = UtilityMethods.getTokens(line, sep);
					
					// skip lines without enough fields
					if (data.size() < 5)
						continue;
					
					// Lines under five fields are skipped quietly; lines with five to eight fields
					// still fail at field 8 and are reported by the catch.
					props.put("DATA_FORMAT", "SCHEDULE_DATA_FORMAT_7");
					props.put("Task.TASK_TYPE", getTaskType(data.get(0).toString()));
					props.put("Task.TASK_TITLE", data.get(1).toString());
					props.put("Task.COMMENT", "5.x schedule");
					
					String freq =  data.get(3).toString();
					if (freq.equals("")) {
						freq = "1";
					}
					
					props.put("Schedule.FREQUENCY",  freq);
					props.put("Schedule.PERIOD",  getPeriod(data.get(4).toString()));
					props.put("Schedule.HOUR",  data.get(5).toString());
					props.put("Schedule.MINUTE",  data.get(6).toString());

					// Field 7 mixes hours, day names, month names and dates in one list, and each
					// helper picks out its own kind: '9,Monday,July' gives hours '9,', days '2,',
					// months '6,' and dates '9,'.
					String hours = get5xRunHours(data.get(7).toString());
					props.put("Schedule.RUN_HOURS", hours);
					String runDays = get5xRunDays(data.get(7).toString());
					props.put("Schedule.RUN_DAYS", runDays);
					String runMonths = get5xRunMonths(data.get(7).toString());
					props.put("Schedule.RUN_MONTHS", runMonths);
					String runDates = get5xRunDates(data.get(7).toString());
					props.put("Schedule.RUN_DATES", runDates);
					
					String run = data.get(8).toString();
					if (run.equals("")) {
						run = "false";
					}
					props.put("Schedule.RUN", run);
					// No week field is read from 5.x data; weeks 1 to 5 are all set.
					props.put("Schedule.RUN_WEEKS", "1,2,3,4,5");
				
					// write the new schedule
					String path = Paths.SCHEDULES_FOLDER + File.separator + data.get(1).toString();
					ta.append("Adding Schedule : " + data.get(1).toString() +  Paths.line);
					WriteData.writeScheduleData(path, props);
				} catch (RuntimeException e){
					ta.append("ERROR: Failed to convert schedule data. Schedule line = " +  Paths.line);
					continue;
				}
			}
		} catch (IOException e){
			ta.append("ERROR: Failed to convert schedule data. Schedule line = " +  Paths.line);

		}
		// Closed after the loop whether it ended normally or through the IOException catch; a
		// close failure is ignored.
		try { br.close() ; } catch (IOException e) { }
		
		
	}



	/**
	 * Only the first comma token is checked. A token of one or two characters is treated as a date.
	 * For example, "15,Monday" gives "15,"; without such a token the result is empty.
	 */
	private String get5xRunDates(String string) {
		String date = "";
		StringTokenizer st = new StringTokenizer(string, ",");
		if (st.hasMoreTokens()) {
			String test = st.nextToken();
			if (test.length() < 3)
				date = date + test + ",";
		}
		return date;
	}



	/**
	 * Keeps only month names from the comma list, ignoring case, and writes their zero-based
	 * numbers each with a trailing comma: 'July,9,december' gives '6,11,'. Other tokens are
	 * ignored, and a list with no months gives an empty string.
	 */
	private String get5xRunMonths(String string) {
		String runMonths = "";
		StringTokenizer st = new StringTokenizer(string, ",");
		while (st.hasMoreTokens()) {
			String month = st.nextToken();
			if (month.equalsIgnoreCase("January"))
				runMonths = runMonths + "0,";
			if (month.equalsIgnoreCase("February"))
				runMonths = runMonths + "1,";
			if (month.equalsIgnoreCase("March"))
				runMonths = runMonths + "2,";
			if (month.equalsIgnoreCase("April"))
				runMonths = runMonths + "3,";
			if (month.equalsIgnoreCase("May"))
				runMonths = runMonths + "4,";
			if (month.equalsIgnoreCase("June"))
				runMonths = runMonths + "5,";
			if (month.equalsIgnoreCase("July"))
				runMonths = runMonths + "6,";
			if (month.equalsIgnoreCase("August"))
				runMonths = runMonths + "7,";
			if (month.equalsIgnoreCase("September"))
				runMonths = runMonths + "8,";
			if (month.equalsIgnoreCase("October"))
				runMonths = runMonths + "9,";
			if (month.equalsIgnoreCase("November"))
				runMonths = runMonths + "10,";
			if (month.equalsIgnoreCase("December"))
				runMonths = runMonths + "11,";

		}
		return runMonths;
	}



	/**
	 * Keeps every token of one or two characters as an hour, numeric or not, so '9,17,Monday'
	 * gives '9,17,'. Day and month names are longer and drop out.
	 */
	private String get5xRunHours(String string) {
		String runHours = "";
		StringTokenizer st = new StringTokenizer(string, ",");
		while (st.hasMoreTokens()) {
			String hour = st.nextToken();
			if (hour.length() < 3)
				runHours = runHours + hour + ",";
		}
		return runHours;
	}



	/**
	 * Same scheme for day names, Sunday = 1 to Saturday = 7, ignoring case: 'Monday,Friday' gives
	 * '2,6,'. Unlike get7xRunDays, a list with no day names gives an empty string rather than
	 * every day.
	 */
	private String get5xRunDays(String string) {
		String runDays = "";
		StringTokenizer st = new StringTokenizer(string, ",");
		while (st.hasMoreTokens()) {
			String day = st.nextToken();
			if (day.equalsIgnoreCase("Sunday"))
				runDays = runDays + "1,";
			if (day.equalsIgnoreCase("Monday"))
				runDays = runDays + "2,";
			if (day.equalsIgnoreCase("Tuesday"))
				runDays = runDays + "3,";
			if (day.equalsIgnoreCase("Wednesday"))
				runDays = runDays + "4,";
			if (day.equalsIgnoreCase("Thursday"))
				runDays = runDays + "5,";
			if (day.equalsIgnoreCase("Friday"))
				runDays = runDays + "6,";
			if (day.equalsIgnoreCase("Saturday"))
				runDays = runDays + "7,";

		}
		return runDays;
	}



	/**
	 * Reads taskData.jsd one task per line with '|*|' separated fields: 0 type, 1 title, and
	 * fields from 2 on copied unchanged into the slot one below, so field 2 lands in
	 * PARAMETERS[1]. Labels are not translated here; rename5xTaskPars does that after the per-type
	 * adjustments. Chain step lists are rebuilt into the '|@|' and '|#|' layout.
	 */
	private void convert5xTasks() {
		
		ta.append("Converting 5.x tasks" + Paths.line);
		String line = "";
		
		String dir = oldDataDir.getText();
		File file = new File(dir, "taskData.jsd");	
		if (!file.exists()) {
			ta.append("ERROR: task data file taskData.jsd was not found in the selected folder" + Paths.line);
			return;
		}

		BufferedReader br;
		try {
			br = new BufferedReader (new FileReader (file));
		} catch (FileNotFoundException e1) {
			ta.append("ERROR: Task data file taskData.jsd was not found in the selected folder" + Paths.line);
			return ;
		}

		try {
			while ((line = br.readLine()) != null) {
				try {
					Properties props = new Properties();
				 
					String sep = "|*|";
					ArrayList <?>data = UtilityMethods.getTokens(line, sep);
					props.put("DATA_FORMAT", "TASK_DATA_FORMAT_7");

					String taskType = getTaskType(data.get(0).toString());
					props.put("Task.TASK_TYPE", taskType);
					props.put("Task.TASK_TITLE", data.get(1).toString());
					props.put("Task.COMMENT", "5.x task");
					props.put(Task.PARAMETERS[0], data.get(1).toString());
					for (int j=2; j < data.size(); j++) {
						// Raw copy: labels such as 'Binary' stay readable until rename5xTaskPars
						// runs.
						props.put(Task.PARAMETERS[j-1], data.get(j).toString());
					}
					
					// PARAMETERS[2] came from old field 3. Steps are split on '@', and the step
					// type is the first token when splitting on '#' or ','. The type name is
					// replaced in the step text, every '#' and ',' becomes '|#|', ten empty fields
					// are added, and steps are joined with '|@|'.
					if (taskType.equals("TaskTypes.CHAIN")) {
						String chainData = props.getProperty(Task.PARAMETERS[2]);
						String finalData = "";
						ArrayList <?> stepData = UtilityMethods.getTokens(chainData, "@");
						for (int k=0; k < stepData.size(); k++) {
							String parString = stepData.get(k).toString();
							// Both '#' and ',' separate step fields, and the tokenizer skips
							// leading delimiters, so '#Ping,host' still yields 'Ping'.
							StringTokenizer parData = new StringTokenizer(parString, "#,");
							String stepTaskType = "";
							if (parData.hasMoreTokens())
								stepTaskType = parData.nextToken();
							// A step with no type is dropped entirely, separator included.
							if (stepTaskType.equals(""))
								continue;
							
							String v7xTaskType = getTaskType(stepTaskType);
							
							String stepString = UtilityMethods.replaceString(parString, stepTaskType, v7xTaskType);
							stepString = UtilityMethods.replaceString(stepString, "#", "|#|");
							stepString = UtilityMethods.replaceString(stepString, ",", "|#|");

							String newPars = "|#||#||#||#||#||#||#||#||#||#|";
							stepString = stepString + newPars;
							
							finalData = finalData + stepString + "|@|";
						}
						
						// These two lines expect each step to start with '#'. '#Ping,host' becomes
						// '|#|TaskTypes.PING|#|host' plus the padding; the replace removes the
						// '|#|' right after each '|@|', and substring(3) drops the leading one. A
						// chain with no steps leaves finalData empty, and substring(3) then
						// throws, which the catch reports.
						finalData = UtilityMethods.replaceString(finalData, "|@||#|", "|@|");
						finalData = finalData.substring(3); 
						props.put(Task.PARAMETERS[2], finalData);
					}
									
					// write the new task
					String path = Paths.TASKS_FOLDER + File.separator + data.get(1).toString();
					ta.append("Adding Task : " + data.get(1).toString() +  Paths.line);
					WriteData.writeTaskData(path, props);
				
				} catch (RuntimeException e){
					Log.debug(e);
					ta.append("ERROR: Failed to convert task data. Task details = " + line +  Paths.line);
					continue;
				}
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		try { br.close() ; } catch (IOException e) { }
	}
	
	
	/**
	 * Second pass over the written task files: for each one it reads the type and parameter array
	 * through ReadData and hands both, with the loaded properties and path, to the matching adjust
	 * method, which overwrites parameter slots and writes the file again. Files whose parameters
	 * come back null are skipped. An exception outside the adjust methods stops the pass and
	 * returns false; each adjust method catches its own errors and prints the task name from
	 * pars[0].
	 */
	private static boolean adjust5xTaskPars() {
		try {
			Vector<?> files = ReadData.getTaskFiles();
			for (int i=0; i < files.size(); i++) {
				String path = ((File) files.get(i)).getAbsolutePath();
				Properties props = UtilityMethods.loadProperties(path);
	
				// The type is read from the saved file, so it is already the mapped 'TaskTypes.'
				// name.
				String taskType = ReadData.getPar(path, "Task.TASK_TYPE");
				String [] pars = ReadData.getTaskParameters(path);
				if (pars != null) {
					if (taskType.equals("TaskTypes.FTP"))
						adjustFtp(pars, props, path);
	
					if (taskType.equals("TaskTypes.SFTP"))
						adjustSFtp(pars, props, path);
	
					if (taskType.equals("TaskTypes.COPY"))
						adjustCopy(pars, props, path);
					if (taskType.equals("TaskTypes.WEB"))
						adjustWeb(pars, props, path);
	
					if (taskType.equals("TaskTypes.URL_MONITOR"))
						adjustUrlSpider(pars, props, path);
	
					if (taskType.equals("TaskTypes.ZIP"))
						adjustZip(pars, props, path);
	
					if (taskType.equals("TaskTypes.DELETE_FILE"))
						adjustDelete(pars, props, path);
	
					if (taskType.equals("TaskTypes.TELNET_ADVANCED"))
						adjustTelnetAdv(pars, props, path);
	
					if (taskType.equals("TaskTypes.SSH2"))
						adjustSSH2(pars, props, path);
	
					if (taskType.equals("TaskTypes.FTP_MONITOR"))
						adjustFtpMonitor(pars, props, path);
	
					if (taskType.equals("TaskTypes.SFTP_MONITOR"))
						adjustSFtpMonitor(pars, props, path);
	
					if (taskType.equals("TaskTypes.EMAIL"))
						adjustEmail(pars, props, path);
	
					if (taskType.equals("TaskTypes.EMAIL_BULK"))
						adjustEmailBulk(pars, props, path);
	
					if (taskType.equals("TaskTypes.EMAIL_CHECK"))
						adjustEmailCheck(pars, props, path);
	
					if (taskType.equals("TaskTypes.FILE_MONITOR"))
						adjustFileMonitor(pars, props, path);
	
				}
			}
		} catch (Exception e) {
			Log.debug(e);
			return false;
		}
		return true;
	}
	


	
	
	/**
	 * Reads the packed 5.x FTP fields and spreads them over PARAMETERS 1 to 25. pars[4] holds
	 * type, option, append mode, log and transfer-new flags; pars[5] host and port; pars[6] list
	 * style and passive flag; pars[7] user and password; pars[8] the date filter; pars[9] and
	 * pars[10] further comma flags. Connection settings move into an FTP profile named after the
	 * host, and the task keeps only the host, in PARAMETERS[10], to refer to it.
	 */
	private static void adjustFtp(String [] pars, Properties props, String path) {
		
		String passive = "";
		String ftpType = "";
		String ftpOption = "";
		String username = "";
		String password = "";
		String dateValue = ""; 
		String maintainTimestamp = "false";
		String periodType = "";
		String comparisonType = "";
		String appendToFilename = "None";
		String listStyle = "Auto Detect";
		
		String host = "";
		String port = "";
		
		String tempExt = "";
		String locBackDir = "";
		String remBackDir = "";
		String transferNew = "";
		String logTransfer = "";
		String transferNewLog = "";
		String dateBased = "";
		String delSource = "";
		String backupLocal = "";
		String backupRemote = "";
		String tempFile = "";
		
		try {
			String temp;
			StringTokenizer st;

			// pars[0] is the title, which convert5xTasks put into the first slot; it is used only
			// in the failure message.
			String remoteDir = pars[1];
			String localDir = pars[2];
			String fileFilter = pars[3];
			String allOptions = pars[4];
			st = new StringTokenizer(allOptions, ",");
			
			if (st.hasMoreTokens())
				ftpType = st.nextToken().trim();
			if (st.hasMoreTokens())
				ftpOption = st.nextToken().trim();
			if (st.hasMoreTokens())
				appendToFilename = st.nextToken().trim();
			if (st.hasMoreTokens())
				logTransfer = st.nextToken();				
			if (st.hasMoreTokens())
				transferNew = st.nextToken();	
				
			String connData = pars[5];
			st = new StringTokenizer(connData, ",");
			if (st.hasMoreTokens()) {
				host = st.nextToken().trim();
				// The host goes through GetVariables.parseVariables before it becomes the profile
				// name.
				host = GetVariables.parseVariables(host);
			}
			if (st.hasMoreTokens())
				port = st.nextToken().trim();

			temp = pars[6];
			st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens())
				listStyle = st.nextToken();
			// A 'true' or 'false' here is taken as a list style flag and becomes 'Unix Style';
			// with no token the default 'Auto Detect' stays.
			if (listStyle.equals("false") || listStyle.equals("true"))
				listStyle = "Unix Style";		
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true"))
					passive = "true";
				else
					passive = "false";
			}

			temp = pars[7];
			st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens()) {
				username = st.nextToken().trim();
				username = GetVariables.parseVariables(username);
			}
			if (st.hasMoreTokens())
				password = st.nextToken().trim();


			String daysString = pars[8];
			st = new StringTokenizer(daysString, ",");
			if(st.hasMoreTokens()) {
				// The date value is read only when the flag is 'true'; otherwise dateBased stays
				// empty, not 'false'.
				if (st.nextToken().equals("true")) {
					dateBased = "true";
					if (st.hasMoreTokens())
						dateValue = st.nextToken();
				}
			}			
			String userParms = pars[9];
			ArrayList <?>al = UtilityMethods.getTokens(userParms, ",");
			
			// Field 0 is read without a size check; the later fields each test the list size first
			// and fall back to 'false' or an empty string.
			if (al.get(0).toString().equals("true"))
				delSource = "true";
			else
				delSource = "false";
			if ((al.size() > 1) && al.get(1).toString().equals("true"))
				tempFile = "true";
			else
				tempFile = "false";
			if (al.size() > 2)
				tempExt = al.get(2).toString();
			if ((al.size() > 3) && al.get(3).toString().equals("true"))
				backupLocal = "true"; 
			else
				backupLocal = "false"; 
			if (al.size() > 4)
				locBackDir = al.get(4).toString();
			if ((al.size() > 5) && al.get(5).toString().equals("true")) 
				backupRemote = "true";
			else
				backupRemote = "false";
			if (al.size() > 6)
				remBackDir = al.get(6).toString();
				// This call runs for every task, not only inside the size check above; with no
				// field 6 it gets an empty string.
				remBackDir = GetVariables.parseVariables(remBackDir);
			String subDirs = ""; 
			if ((al.size() > 7) && al.get(7).toString().equals("true"))
				subDirs = "true";
			else
				subDirs = "false";
			
			userParms = pars[10];
			al = UtilityMethods.getTokens(userParms, ",");
		
			// Field 0 is taken as stored; the others default when absent.
			maintainTimestamp = al.get(0).toString();			
			if ((al.size() > 1) && al.get(1).toString().equals("true"))
				transferNewLog = "true";
			else
				transferNewLog = "false";

			if (al.size() > 2)
				comparisonType = al.get(2).toString();
			if (al.size() > 3)
				periodType = al.get(3).toString();
			
			// Saved before the task parameters are set; an empty host skips the profile, but the
			// task is still rewritten.
			saveFtpProfile(host, host, port, username, password, listStyle, passive);

			props.setProperty(Task.PARAMETERS[1], remoteDir);
			props.setProperty(Task.PARAMETERS[2], localDir);
			props.setProperty(Task.PARAMETERS[3], fileFilter);
			props.setProperty(Task.PARAMETERS[4], ftpType);
			props.setProperty(Task.PARAMETERS[5], ftpOption);
			props.setProperty(Task.PARAMETERS[6], appendToFilename);
			props.setProperty(Task.PARAMETERS[7], logTransfer);
			props.setProperty(Task.PARAMETERS[8], transferNew);
			props.setProperty(Task.PARAMETERS[9], subDirs);
			props.setProperty(Task.PARAMETERS[10], host);
			props.setProperty(Task.PARAMETERS[11], dateBased);
			props.setProperty(Task.PARAMETERS[12], dateValue);
			props.setProperty(Task.PARAMETERS[13], delSource);
			props.setProperty(Task.PARAMETERS[14], tempFile);
			props.setProperty(Task.PARAMETERS[15], tempExt);
			props.setProperty(Task.PARAMETERS[16], backupLocal);
			props.setProperty(Task.PARAMETERS[17], locBackDir);
			props.setProperty(Task.PARAMETERS[18], backupRemote);
			props.setProperty(Task.PARAMETERS[19], remBackDir);
			props.setProperty(Task.PARAMETERS[20], maintainTimestamp);
			props.setProperty(Task.PARAMETERS[21], transferNewLog);
			props.setProperty(Task.PARAMETERS[22], comparisonType);
			props.setProperty(Task.PARAMETERS[23], periodType);
			// Slots 24 and 25 have no 5.x source and get fixed defaults; 'None' is later turned
			// into a constant name by rename5xTaskPars.
			props.setProperty(Task.PARAMETERS[24], "false");
			props.setProperty(Task.PARAMETERS[25], "None");
			
			WriteData.writeTaskData(path, props);
	
		} catch (Exception e) {
			String task = pars[0];
			ta.append("Please re-edit and save the task.  Failed to convert task data correctly, task = " + 
					task +  Paths.line);
			Log.debug(e);
		
		}
		
	}
	
	
	/**
	 * Writes one FTP profile keyed by name into the FTP profiles file and marks it as last used;
	 * callers pass the host as the name. Loading the existing file first keeps other profiles,
	 * while a later task with the same host overwrites the earlier one's settings. Local and
	 * remote folders are left empty and the firewall set to 'None'. The message is printed before
	 * the empty-host check, so it appears even when nothing is saved.
	 */
	private static void saveFtpProfile(String profile, String host, String port, String username,
			String password, String listStyle, String passive) {
		try {
			ta.append("Adding fileTransfer profile = " + host + Paths.line);
			if (host.equals(""))
				return;

			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);

			String  key=""; 
			String value = "";

			key = "profile_" + profile;
			value = profile;
			props.put(key, value);
			key = "last_profile";
			props.put(key, profile);
			key = profile + "_host";
			value = host;
			props.put(key, value);
			key = profile + "_port";
			value = port;
			props.put(key, value);
			key = profile + "_username";
			value = username;
			props.put(key, value);

			key = profile + "_password";
			value = password;
			props.put(key, value);
			key = profile + "_locDir";
			value = "";
			props.put(key, value);
			key = profile + "_remDir";
			value = "";
			props.put(key, value);
			key = profile + "_listStyle";
			value = listStyle;
			props.put(key, value);
			key = profile + "_passive";
			value = passive;
			props.put(key, value);
			key = profile + "_firewall";
			value = "None";
			props.put(key, value);

			

			UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Ftp_profiles");
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	

	
	/**
	 * Same layout as adjustFtp with SFTP differences: the first option token is skipped and
	 * PARAMETERS[4] fixed to 'None', pars[6] carries the private key flag and key file instead of
	 * list style, and the connection goes to an SSH profile. Here pars[6] must have two fields and
	 * pars[9] eight, read without size checks, so shorter data fails into the catch. The user name
	 * is taken as stored, without variable parsing.
	 */
	private static void adjustSFtp(String [] pars, Properties props, String path) {
		
		String ftpOption = "";
		String username = "";
		String password = ""; 
		String maintainTimestamp = "false";
		String periodType = "";
		String comparisonType = "";
		String appendToFilename = "None";
		
		String host = "";
		String port = "";
		
		String tempExt = "";
		String locBackDir = "";
		String remBackDir = "";
		String transferNew = "";
		String logTransfer = "";
		String transferNewLog = "";
		String dateBased = "";
		String delSource = "";
		String backupLocal = "";
		String backupRemote = "";
		String tempFile = "";
		String dateValue = "";
		
		try {
			String temp;
			StringTokenizer st;

			String remoteDir = pars[1];
			String localDir = pars[2];
			String fileFilter = pars[3];
			String allOptions = pars[4];
			st = new StringTokenizer(allOptions, ",");
			
			if (st.hasMoreTokens())
				st.nextToken().trim();
			if (st.hasMoreTokens())
				ftpOption = st.nextToken().trim();
			if (st.hasMoreTokens())
				appendToFilename = st.nextToken().trim();
			if (st.hasMoreTokens())
				logTransfer = st.nextToken().trim();				
			if (st.hasMoreTokens())
				transferNew = st.nextToken().trim();	
				
			String connData = pars[5];
			st = new StringTokenizer(connData, ",");
			if (st.hasMoreTokens()) {
				host = st.nextToken().trim();
				host = GetVariables.parseVariables(host);
			}
			if (st.hasMoreTokens())
				port = st.nextToken().trim();

			String keyData = pars[6];
			ArrayList <?>al = UtilityMethods.getTokens(keyData, ",");
			String usePvtKey = al.get(0).toString();
			String pvtKeyFile = al.get(1).toString();


			temp = pars[7];
			st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens())
				username = st.nextToken().trim();
			if (st.hasMoreTokens()) 
				password = st.nextToken().trim();
			
			String daysString = pars[8];
			st = new StringTokenizer(daysString, ",");
			if(st.hasMoreTokens()) {
				if (st.nextToken().equals("true")) {
					dateBased = "true";
					if (st.hasMoreTokens())
						dateValue = st.nextToken();
				}
			}			
			String userParms = pars[9];
			al = UtilityMethods.getTokens(userParms, ",");
			
			if (al.get(0).toString().equals("true"))
				delSource = "true";
			else
				delSource = "false";
			if (al.get(1).toString().equals("true"))
				tempFile = "true";
			else
				tempFile = "false";
			tempExt = al.get(2).toString();
			if (al.get(3).toString().equals("true"))
				backupLocal = "true"; 
			else
				backupLocal = "false"; 
			locBackDir = al.get(4).toString();
			if (al.get(5).toString().equals("true")) 
				backupRemote = "true";
			else
				backupRemote = "false";
			remBackDir = al.get(6).toString();
				remBackDir = GetVariables.parseVariables(remBackDir);
			String subDirs = ""; 
			if (al.get(7).toString().equals("true"))
				subDirs = "true";
			else
				subDirs = "false";
			
			userParms = pars[10];
			al = UtilityMethods.getTokens(userParms, ",");
		
			maintainTimestamp = al.get(0).toString();			
			if ((al.size() > 1) && al.get(1).toString().equals("true"))
				transferNewLog = "true";
			else
				transferNewLog = "false";

			if (al.size() > 2)
				comparisonType = al.get(2).toString();
			if (al.size() > 3)
				periodType = al.get(3).toString();
			
			// Saved before the task slots are set, so the profile exists even if the task write
			// then fails.
			saveSSHProfile(host, host, port, username, password, usePvtKey, pvtKeyFile);

			props.setProperty(Task.PARAMETERS[1], remoteDir);
			props.setProperty(Task.PARAMETERS[2], localDir);
			props.setProperty(Task.PARAMETERS[3], fileFilter);
			props.setProperty(Task.PARAMETERS[4], "None");
			props.setProperty(Task.PARAMETERS[5], ftpOption);
			props.setProperty(Task.PARAMETERS[6], appendToFilename);
			props.setProperty(Task.PARAMETERS[7], logTransfer);
			props.setProperty(Task.PARAMETERS[8], transferNew);
			props.setProperty(Task.PARAMETERS[9], subDirs);
			props.setProperty(Task.PARAMETERS[10], host);
			props.setProperty(Task.PARAMETERS[11], dateBased);
			props.setProperty(Task.PARAMETERS[12], dateValue);
			props.setProperty(Task.PARAMETERS[13], delSource);
			props.setProperty(Task.PARAMETERS[14], tempFile);
			props.setProperty(Task.PARAMETERS[15], tempExt);
			props.setProperty(Task.PARAMETERS[16], backupLocal);
			props.setProperty(Task.PARAMETERS[17], locBackDir);
			props.setProperty(Task.PARAMETERS[18], backupRemote);
			props.setProperty(Task.PARAMETERS[19], remBackDir);
			props.setProperty(Task.PARAMETERS[20], maintainTimestamp);
			props.setProperty(Task.PARAMETERS[21], transferNewLog);
			props.setProperty(Task.PARAMETERS[22], comparisonType);
			props.setProperty(Task.PARAMETERS[23], periodType);
			
			WriteData.writeTaskData(path, props);
	
		} catch (Exception e) {
			String task = pars[0];
			ta.append("Please re-edit and save the task.  Failed to convert task data correctly, task = " + 
					task +  Paths.line);
			Log.debug(e);
		
		}
		
	}
	
	
	
	/**
	 * Counterpart of saveFtpProfile for the SSH profiles file, storing the private key flag and
	 * key file instead of list style and passive mode. A repeated name overwrites the earlier
	 * entry in the same way.
	 */
	private static void saveSSHProfile(String profile, String host, String port, String username,
			String password, String usePvtKey, String pvtFileKey) {
		try {
			ta.append("Adding SSH profile = " + host + "");
			if (host.equals(""))
				return;

			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);

			String  key=""; 
			String value = "";
			key = "profile_" + profile;
			value = profile;
			props.put(key, value);
			key = "last_profile";
			props.put(key, profile);
			key = profile + "_host";
			value = host;
			props.put(key, value);
			key = profile + "_port";
			value = port;
			props.put(key, value);
			key = profile + "_username";
			value = username;
			props.put(key, value);

			key = profile + "_password";
			value = password;
			props.put(key, value);
			key = profile + "_locDir";
			value = "";
			props.put(key, value);
			key = profile + "_remDir";
			value = "";
			props.put(key, value);
			key = profile + "_usePvtKey";
			value = usePvtKey;
			props.put(key, value);
			key = profile + "_pvtKeyFile";
			value = pvtFileKey;
			props.put(key, value);
			key = profile + "_firewall";
			value = "None";
			props.put(key, value);

			

			UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_FILEPATH, "Sftp");
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	

	


	/**
	 * Rewrites two 5.x copy fields. pars[7] is 'true,crit1,value,crit2' when a file date filter is
	 * on; all three trailing tokens must then exist, or nextToken throws and the catch reports the
	 * task. pars[8] becomes the ignore-date flag, strictly 'true' or 'false'. Slot 12 is cleared
	 * and slot 13 set to 'CopyTask.COPY_ACTION'.
	 */
	private static void adjustCopy(String [] pars, Properties props, String path) {
		
		String 	 
		fileDateCrit1 = "",
		fileDateCrit2 = "", 
		fileDateValue = "";
		
		String fileDateCheck = "";
		String ignoreDate = "" ;

		
		try {
			
			String temp = pars[7];
			StringTokenizer st = new StringTokenizer(temp, ",");
			fileDateCheck = "false";
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true")) {
					fileDateCheck = "true";
					fileDateCrit1 = st.nextToken();
					fileDateValue = st.nextToken();
					fileDateCrit2 = st.nextToken();
				}
			}
			temp = pars[8];
			if (temp.equals("true"))
				ignoreDate = "true";
			else 
				ignoreDate = "false";
			

			
			props.setProperty(Task.PARAMETERS[7], fileDateCheck);
			props.setProperty(Task.PARAMETERS[8], fileDateCrit1);
			props.setProperty(Task.PARAMETERS[9], fileDateValue);
			props.setProperty(Task.PARAMETERS[10], fileDateCrit2);
			props.setProperty(Task.PARAMETERS[11], ignoreDate);
			props.setProperty(Task.PARAMETERS[12], "");
			props.setProperty(Task.PARAMETERS[13], "CopyTask.COPY_ACTION");


			WriteData.writeTaskData(path, props);

		} catch (Exception e) {
			String task = pars[0];
			ta.append("Please re-edit and save the task.  Failed to convert task data correctly, task = " + 
					task +  Paths.line);
			Log.debug(e);

		}

	}

	
	/**
	 * Splits the 5.x proxy field pars[6] into server, port, user and password, all four required,
	 * and stores them in slots 6 to 9. Slots 11 to 17 get fixed defaults written as readable
	 * labels: 'older than', 'minute' and 'Download always' become 'VariablesTask.OLDER_THAN',
	 * 'Schedule.MINUTE' and 'WebTask.DOWNLOAD_ALWAYS' when rename5xTaskPars runs next.
	 */
	private static void adjustWeb(String [] pars, Properties props, String path) {
		
		String server = "";
		String port = "80";
		String username = "";
		String password = "";
		String downloadImages = "false";
		
		try {

			String proxyParms = pars[6];
			ArrayList<?>al = UtilityMethods.getTokens(proxyParms, ",");
			
			server = al.get(0).toString();
			port = al.get(1).toString();
			username = al.get(2).toString();
			password = al.get(3).toString();


			// pars[8] must be exactly 'true'; anything else gives 'false'.
			if (pars[8].equals("true"))
				downloadImages = "true"; 
			else
				downloadImages = "false";
			
			props.setProperty(Task.PARAMETERS[6], server);
			props.setProperty(Task.PARAMETERS[7], port);
			props.setProperty(Task.PARAMETERS[8], username);
			props.setProperty(Task.PARAMETERS[9], password);
			props.setProperty(Task.PARAMETERS[10], downloadImages);
			props.setProperty(Task.PARAMETERS[11], "");

			props.setProperty(Task.PARAMETERS[12], "false");
			props.setProperty(Task.PARAMETERS[13], "older than");
			props.setProperty(Task.PARAMETERS[14], "1");
			props.setProperty(Task.PARAMETERS[15], "minute");
			
			props.setProperty(Task.PARAMETERS[16], "false");
			props.setProperty(Task.PARAMETERS[17], "Download always");

			WriteData.writeTaskData(path, props);

		} catch (Exception e) {
			String task = pars[0];
			ta.append("Please re-edit and save the task.  Failed to convert task data correctly, task = " + 
					task +  Paths.line);
			Log.debug(e);

		}

	}

	
	
	/**
	 * Same proxy split as adjustWeb into slots 6 to 9, then slot 10 cleared, slot 11 set to
	 * 'Download always' for the later rename, and slot 12 set to 'false'.
	 */
	private static void adjustUrlSpider(String [] pars, Properties props, String path) {
		
		String server = "";
		String port = "";
		String username = "";
		String password = "";
		
		try {

			String proxyParms = pars[6];
			ArrayList<?>al = UtilityMethods.getTokens(proxyParms, ",");
			
			server = al.get(0).toString();
			port = al.get(1).toString();
			username = al.get(2).toString();
			password = al.get(3).toString();


			props.setProperty(Task.PARAMETERS[6], server);
			props.setProperty(Task.PARAMETERS[7], port);
			props.setProperty(Task.PARAMETERS[8], username);
			props.setProperty(Task.PARAMETERS[9], password);

			props.setProperty(Task.PARAMETERS[10], "");
			props.setProperty(Task.PARAMETERS[11], "Download always");
			props.setProperty(Task.PARAMETERS[12], "false");
	
			WriteData.writeTaskData(path, props);

		} catch (Exception e) {
			String task = pars[0];
			ta.append("Please re-edit and save the task.  Failed to convert task data correctly, task = " + 
					task +  Paths.line);
			Log.debug(e);

		}

	}
	
	
	
	/**
	 * Parses the date filter from pars[7] as adjustCopy does, with the same need for all three
	 * tokens when the flag is 'true', and stores it in slots 7 to 10. Slot 11 gets 'Relative path
	 * including source directory name', which rename5xTaskPars maps to
	 * 'ZipDirTree.REL_PATH_INCLUDE_SOURCE_DIR'.
	 */
	private static void adjustZip(String [] pars, Properties props, String path) {
		
		String 
		fileDateCrit1 = "",
		fileDateCrit2 = "", 
		fileDateValue = "";
		
		String fileDateCheck = "";

		
		try {
			
			String temp = pars[7];
			StringTokenizer st = new StringTokenizer(temp, ",");
			fileDateCheck = "false";
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true")) {
					fileDateCheck = "true";
					fileDateCrit1 = st.nextToken();
					fileDateValue = st.nextToken();
					fileDateCrit2 = st.nextToken();
				}
			}

			props.setProperty(Task.PARAMETERS[7], fileDateCheck);
			props.setProperty(Task.PARAMETERS[8], fileDateCrit1);
			props.setProperty(Task.PARAMETERS[9], fileDateValue);
			props.setProperty(Task.PARAMETERS[10], fileDateCrit2);
			props.setProperty(Task.PARAMETERS[11], "Relative path including source directory name");


			WriteData.writeTaskData(path, props);

		} catch (Exception e) {
			String task = pars[0];
			ta.append("Please re-edit and save the task.  Failed to convert task data correctly, task = " + 
					task +  Paths.line);
			Log.debug(e);

		}

	}
	
	
	/**
	 * The delete task's date filter sits in pars[3]; it is parsed like adjustCopy's and spread
	 * over slots 3 to 6, and slots 7 and 8 are set to 'false'.
	 */
	private static void adjustDelete(String [] pars, Properties props, String path) {
		
		String 
		fileDateCrit1 = "",
		fileDateCrit2 = "", 
		fileDateValue = "";
		
		String fileDateCheck = "";

		
		try {
			
			String temp = pars[3];
			StringTokenizer st = new StringTokenizer(temp, ",");
			fileDateCheck = "false";
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true")) {
					fileDateCheck = "true";
					fileDateCrit1 = st.nextToken();
					fileDateValue = st.nextToken();
					fileDateCrit2 = st.nextToken();
				}
			}

			props.setProperty(Task.PARAMETERS[3], fileDateCheck);
			props.setProperty(Task.PARAMETERS[4], fileDateCrit1);
			props.setProperty(Task.PARAMETERS[5], fileDateValue);
			props.setProperty(Task.PARAMETERS[6], fileDateCrit2);
			props.setProperty(Task.PARAMETERS[7], "false");
			props.setProperty(Task.PARAMETERS[8], "false");



			WriteData.writeTaskData(path, props);

		} catch (Exception e) {
			String task = pars[0];
			ta.append("Please re-edit and save the task.  Failed to convert task data correctly, task = " + 
					task +  Paths.line);
			Log.debug(e);

		}

	}
	
	
	/**
	 * pars[9] holds the prompt, optionally followed by '<FS>' and a maximum prompt length: '$
	 * <FS>20' gives prompt '$ ' and length '20', while a plain '$ ' keeps the default 10. The
	 * length takes slot 10, so the commands move from slot 10 to 11 after going through
	 * GetVariables.parseVariables.
	 */
	private static void adjustTelnetAdv(String [] pars, Properties props, String path) {
		

		try {
			// the prompt field may carry the max prompt chars after <FS>
			String maxPromptChars = "10";
			String data = pars[9];
			ArrayList<?> tokens = UtilityMethods.getTokens(data, "<FS>");
			String telnetPrompt = tokens.get(0).toString();
			if (tokens.size() > 1)
				maxPromptChars = tokens.get(1).toString();

			String commands = pars[10];
			commands = GetVariables.parseVariables(commands);

			props.setProperty(Task.PARAMETERS[9], telnetPrompt);
			props.setProperty(Task.PARAMETERS[10], maxPromptChars);
			props.setProperty(Task.PARAMETERS[11], commands);


			WriteData.writeTaskData(path, props);

		} catch (Exception e) {
			String task = pars[0];
			ta.append("Please re-edit and save the task.  Failed to convert task data correctly, task = " + 
					task +  Paths.line);
			Log.debug(e);

		}

	}


	/**
	 * Packs the used SSH2 fields into slots 1 to 6: host from pars[1], command and polling times
	 * from pars[7] and pars[8], prompt and maximum prompt length split from pars[9] as in
	 * adjustTelnetAdv, and commands from pars[10]. Slots above 6 keep whatever convert5xTasks
	 * stored there.
	 */
	private static void adjustSSH2(String [] pars, Properties props, String path) {
		
		try {
			// the prompt field may carry the max prompt chars after <FS>
			String maxPromptChars = "10";
			String host = pars[1];
			String commandTime = pars[7];
			String pollingTime = pars[8];
			String data = pars[9];
			ArrayList<?> tokens = UtilityMethods.getTokens(data, "<FS>");
			String telnetPrompt = tokens.get(0).toString();
			if (tokens.size() > 1)
				maxPromptChars = tokens.get(1).toString();

			String commands = pars[10];

			props.setProperty(Task.PARAMETERS[1], host);
			props.setProperty(Task.PARAMETERS[2], commandTime);
			props.setProperty(Task.PARAMETERS[3], pollingTime);
			props.setProperty(Task.PARAMETERS[4], telnetPrompt);
			props.setProperty(Task.PARAMETERS[5], maxPromptChars);
			props.setProperty(Task.PARAMETERS[6], commands);


			WriteData.writeTaskData(path, props);

		} catch (Exception e) {
			String task = pars[0];
			ta.append("Please re-edit and save the task.  Failed to convert task data correctly, task = " + 
					task +  Paths.line);
			Log.debug(e);

		}

	}


	/**
	 * pars[3] to pars[6] each hold a 'true,...' group for the file exists, length, date and totals
	 * checks; a group's criteria are read only when its flag is 'true', and missing tokens leave
	 * empty strings instead of throwing. pars[7] is the directory change flag, pars[8] the task to
	 * run, and pars[9] 'host,port,listStyle,user,password,passive'. The connection goes to an FTP
	 * profile named after the host, and slots 3 to 16 are rewritten with the host last as the
	 * profile reference.
	 */
	private static void adjustFtpMonitor(String [] pars, Properties props, String path) {
		
		String 
		taskToRun = "",
		fileLengthCrit = "",
		fileDateCrit1 = "",
		fileDateCrit2 = "", 
		fileTotalsCrit = "", 
		fileDateValue = "", 
		fileTotalsValue = "";
		
		String host = "";
		String port = "";
		String username = "";
		String password = "";
		String listStyle = "";
		String passive = "";
		
		String fileLengthValue = "";

		String dirChangeCheck = "false", 
		fileExistsCheck = "false",  
		fileLengthCheck = "false", 
		fileDateCheck = "false", 
		fileTotalsCheck = "false";
		
		try {
			String temp = pars[3];
			StringTokenizer st;
			st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true"))
					fileExistsCheck = "true";
			}

			temp = pars[4];
			st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true")) {
					fileLengthCheck = "true";
					if (st.hasMoreTokens())
						fileLengthCrit = st.nextToken();
					if (st.hasMoreTokens())
						fileLengthValue = st.nextToken();
				}
			}

			temp = pars[5];
			st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true")) {
					fileDateCheck = "true";
					if (st.hasMoreTokens())
						fileDateCrit1 = st.nextToken();
					if (st.hasMoreTokens())
						fileDateValue = st.nextToken();
					if (st.hasMoreTokens())
						fileDateCrit2 = st.nextToken();
				}
			}

			temp = pars[6];
			st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true")) {
					fileTotalsCheck = "true";
					if (st.hasMoreTokens())
						fileTotalsCrit = st.nextToken();
					if (st.hasMoreTokens())
						fileTotalsValue = st.nextToken();
				}
			}

			temp = pars[7];
			if (temp.equals("true"))
				dirChangeCheck = "true"; 

			taskToRun = pars[8];
			
			String connData = pars[9];
			st = new StringTokenizer(connData, ",");
			if (st.hasMoreTokens()) {
				host = st.nextToken();
				host = GetVariables.parseVariables(host);
			}
			if (st.hasMoreTokens())
				port = st.nextToken();
			if (st.hasMoreTokens())
				listStyle = st.nextToken();
			if (st.hasMoreTokens()) {
				username = st.nextToken();
				username = GetVariables.parseVariables(username);
			}
			if (st.hasMoreTokens()) {
				password = st.nextToken();
				password = GetVariables.parseVariables(password); 
			}
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true"))
					passive = "true";
				else 
					passive = "false";
			}
		
			// listStyle is passed as stored, without the 'Unix Style' mapping that adjustFtp
			// applies.
			saveFtpProfile(host, host, port, username, password, listStyle, passive);

			props.setProperty(Task.PARAMETERS[3], fileExistsCheck);
			props.setProperty(Task.PARAMETERS[4], fileLengthCheck);
			props.setProperty(Task.PARAMETERS[5], fileLengthCrit);
			props.setProperty(Task.PARAMETERS[6], fileLengthValue);
			props.setProperty(Task.PARAMETERS[7], fileDateCheck);
			props.setProperty(Task.PARAMETERS[8], fileDateCrit1);
			props.setProperty(Task.PARAMETERS[9], fileDateValue);
			props.setProperty(Task.PARAMETERS[10], fileDateCrit2);
			props.setProperty(Task.PARAMETERS[11], fileTotalsCheck);
			props.setProperty(Task.PARAMETERS[12], fileTotalsCrit);
			props.setProperty(Task.PARAMETERS[13], fileTotalsValue);
			props.setProperty(Task.PARAMETERS[14], dirChangeCheck);
			props.setProperty(Task.PARAMETERS[15], taskToRun);
			props.setProperty(Task.PARAMETERS[16], host);


			
			WriteData.writeTaskData(path, props);

		} catch (Exception e) {
			String task = pars[0];
			ta.append("Please re-edit and save the task.  Failed to convert task data correctly, task = " + 
					task +  Paths.line);
			Log.debug(e);

		}

	}


	/**
	 * Same check groups as adjustFtpMonitor, but pars[9] must hold six comma fields,
	 * 'host,port,user,password,usePvtKey,keyFile', read without size checks or variable parsing.
	 * The connection is saved as an SSH profile.
	 */
	private static void adjustSFtpMonitor(String [] pars, Properties props, String path) {
		
		String 
		taskToRun = "",
		fileLengthCrit = "",
		fileDateCrit1 = "",
		fileDateCrit2 = "", 
		fileTotalsCrit = "", 
		fileDateValue = "", 
		fileTotalsValue = "";
		
		String host = "";
		String port = "";
		String username = "";
		String password = "";
		String pvtKeyFile = "";
		String usePvtKey = "";

		
		String fileLengthValue = "";

		String dirChangeCheck = "false", 
		fileExistsCheck = "false",  
		fileLengthCheck = "false", 
		fileDateCheck = "false", 
		fileTotalsCheck = "false";
		
		try {
			String temp = pars[3];
			StringTokenizer st;
			st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true"))
					fileExistsCheck = "true";
			}

			temp = pars[4];
			st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true")) {
					fileLengthCheck = "true";
					if (st.hasMoreTokens())
						fileLengthCrit = st.nextToken();
					if (st.hasMoreTokens())
						fileLengthValue = st.nextToken();
				}
			}

			temp = pars[5];
			st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true")) {
					fileDateCheck = "true";
					if (st.hasMoreTokens())
						fileDateCrit1 = st.nextToken();
					if (st.hasMoreTokens())
						fileDateValue = st.nextToken();
					if (st.hasMoreTokens())
						fileDateCrit2 = st.nextToken();
				}
			}

			temp = pars[6];
			st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true")) {
					fileTotalsCheck = "true";
					if (st.hasMoreTokens())
						fileTotalsCrit = st.nextToken();
					if (st.hasMoreTokens())
						fileTotalsValue = st.nextToken();
				}
			}

			// Copied as stored, while adjustFtpMonitor keeps only 'true' or 'false'.
			dirChangeCheck = pars[7];

			taskToRun = pars[8];
			
			String connData = pars[9];
			ArrayList<?>al = UtilityMethods.getTokens(connData, ",");
			
			host = al.get(0).toString();
			port = al.get(1).toString();
			username = al.get(2).toString();
			password = al.get(3).toString();
			usePvtKey = al.get(4).toString();
			pvtKeyFile = al.get(5).toString();

			saveSSHProfile(host, host, port, username, password, usePvtKey, pvtKeyFile);

			props.setProperty(Task.PARAMETERS[3], fileExistsCheck);
			props.setProperty(Task.PARAMETERS[4], fileLengthCheck);
			props.setProperty(Task.PARAMETERS[5], fileLengthCrit);
			props.setProperty(Task.PARAMETERS[6], fileLengthValue);
			props.setProperty(Task.PARAMETERS[7], fileDateCheck);
			props.setProperty(Task.PARAMETERS[8], fileDateCrit1);
			props.setProperty(Task.PARAMETERS[9], fileDateValue);
			props.setProperty(Task.PARAMETERS[10], fileDateCrit2);
			props.setProperty(Task.PARAMETERS[11], fileTotalsCheck);
			props.setProperty(Task.PARAMETERS[12], fileTotalsCrit);
			props.setProperty(Task.PARAMETERS[13], fileTotalsValue);
			props.setProperty(Task.PARAMETERS[14], dirChangeCheck);
			props.setProperty(Task.PARAMETERS[15], taskToRun);
			props.setProperty(Task.PARAMETERS[16], host);


			
			WriteData.writeTaskData(path, props);

		} catch (Exception e) {
			String task = pars[0];
			ta.append("Please re-edit and save the task.  Failed to convert task data correctly, task = " + 
					task +  Paths.line);
			Log.debug(e);

		}

	}

	
	
	
	
	/**
	 * pars[5] is 'host,port,sender,senderEmail'; saveEmailProfile stores those as a server profile
	 * named after the host, and the task keeps the host in slot 5 as its reference. The append
	 * flag moves from pars[8] to slot 6, and slot 7 is cleared.
	 */
	private static void adjustEmail(String [] pars, Properties props, String path) {
		
		try {
			String userParms = pars[5];
			ArrayList <?>sts = UtilityMethods.getTokens(userParms, ",");
			String host = sts.get(0).toString().trim();
			String append = pars[8];
			
			// Called before the task slots are set; it reads pars itself, so it sees the original
			// fields.
			saveEmailProfile(pars);

			props.setProperty(Task.PARAMETERS[5], host);
			props.setProperty(Task.PARAMETERS[6], append);
			props.setProperty(Task.PARAMETERS[7], "");
			
			WriteData.writeTaskData(path, props);
	
		} catch (Exception e) {
			String task = pars[0];
			ta.append("Please re-edit and save the task.  Failed to convert task data correctly, task = " + 
					task +  Paths.line);
			Log.debug(e);
		
		}
	}

	
	/**
	 * Like adjustEmail, with the delay from pars[9] moved to slot 7 and slot 8 cleared.
	 */
	private static void adjustEmailBulk(String [] pars, Properties props, String path) {
		
		try {
			String userParms = pars[5];
			ArrayList <?>sts = UtilityMethods.getTokens(userParms, ",");
			String host = sts.get(0).toString().trim();
			String append = pars[8];
			String delayString = pars[9];

			
			saveEmailProfile(pars);
			
			props.setProperty(Task.PARAMETERS[5], host);
			props.setProperty(Task.PARAMETERS[6], append);
			props.setProperty(Task.PARAMETERS[7], delayString);
			props.setProperty(Task.PARAMETERS[8], "");
						
			WriteData.writeTaskData(path, props);
	
		} catch (Exception e) {
			String task = pars[0];
			ta.append("Please re-edit and save the task.  Failed to convert task data correctly, task = " + 
					task +  Paths.line);
			Log.debug(e);
		
		}
	}

	
	
	
	/**
	 * Unpacks the mail check fields into slots 1 to 15: two 'parameter,criterion,value' groups
	 * from pars[1] and pars[2], the combine mode, folder, append flag and protocol from pars[3] to
	 * pars[6], and 'host,port,user,password' from pars[7]. The connection stays in the task
	 * itself; no profile is written. Slot 15 is set to 'false'.
	 */
	private static void adjustEmailCheck(String [] pars, Properties props, String path) {
		
		try {
			String 
			combine = "",
			dir = "",
			append = "", 
			parm1 = "", 
			parm2 = "",
			crit1 = "",
			crit2 = "",
			value1 = "", 
			value2 = "",
			protocol = "",
			host = "",
			port = "",
			user = "",
			password = "";
			StringTokenizer st;
			
			
			String crit1Data = pars[1];
			st = new StringTokenizer(crit1Data, ",");
			if (st.hasMoreTokens())
				parm1 = st.nextToken(); 
			if (st.hasMoreTokens())
				crit1 = st.nextToken();  
			if (st.hasMoreTokens())
				value1 = st.nextToken();
			String crit2Data = pars[2];
			st = new StringTokenizer(crit2Data, ",");
			if (st.hasMoreTokens())
				parm2 = st.nextToken(); 
			if (st.hasMoreTokens())
				crit2 = st.nextToken();  
			if (st.hasMoreTokens())
				value2 = st.nextToken();
			else 
				value2 = "";
			
			combine = pars[3];
			dir = pars[4];
			append = pars[5];
			
			protocol = pars[6];
			
			String userParms = pars[7];
			st = new StringTokenizer(userParms, ",");
			
			if (st.hasMoreTokens())
				host = st.nextToken();
			if (st.hasMoreTokens())
				port = st.nextToken();
			if (st.hasMoreTokens())
				user = st.nextToken();
			if (st.hasMoreTokens())
				password = st.nextToken();

			
			props.setProperty(Task.PARAMETERS[1], parm1);
			props.setProperty(Task.PARAMETERS[2], crit1);
			props.setProperty(Task.PARAMETERS[3], value1);
			props.setProperty(Task.PARAMETERS[4], parm2);
			props.setProperty(Task.PARAMETERS[5], crit2);
			props.setProperty(Task.PARAMETERS[6], value2);
			props.setProperty(Task.PARAMETERS[7], combine);
			props.setProperty(Task.PARAMETERS[8], dir);
			props.setProperty(Task.PARAMETERS[9], append);
			props.setProperty(Task.PARAMETERS[10], protocol);
			props.setProperty(Task.PARAMETERS[11], host);
			props.setProperty(Task.PARAMETERS[12], port);
			props.setProperty(Task.PARAMETERS[13], user);
			props.setProperty(Task.PARAMETERS[14], password);
			props.setProperty(Task.PARAMETERS[15], "false");


			WriteData.writeTaskData(path, props);
			
		} catch (Exception e) {
			String task = pars[0];
			ta.append("Please re-edit and save the task.  Failed to convert task data correctly, task = " + 
					task +  Paths.line);
			Log.debug(e);
		}
	}

	
	/**
	 * Builds an email server profile from the shared send-task fields. pars[6] is
	 * 'authType,popHost', and user name and password are read from pars[7] only when the type is
	 * not 'none', ignoring case, so a 'none' profile stores empty credentials. The profile name is
	 * the host; with an empty host nothing is saved after the message is printed. Other profiles
	 * in the file are kept, and a repeated host overwrites its earlier entry.
	 */
	private static void saveEmailProfile(String[] pars) {
	
		try {
			String sender = "";
			String authenticateType = "none";
			
			String host = "";
			String popHost = "";
			String port = ""; 
			String username = "";
			String password = "";
			String senderEmail = "";

			
			String userParms = pars[5];
			ArrayList <?>sts = UtilityMethods.getTokens(userParms, ",");
			host = sts.get(0).toString().trim();
			if (sts.size() > 1)
				port = sts.get(1).toString().trim();
			if (sts.size() > 2)
				sender = sts.get(2).toString().trim();
			if (sts.size() > 3)
				senderEmail = sts.get(3).toString().trim();
			
			String temp = pars[6];
			StringTokenizer st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens()) 
				authenticateType = st.nextToken();
			if (st.hasMoreTokens())
				popHost = st.nextToken();
			
			if (!authenticateType.equalsIgnoreCase("none")) {
				temp = pars[7];
				st = new StringTokenizer(temp, ",");
				if (st.hasMoreTokens())
					username = st.nextToken().trim();
				if (st.hasMoreTokens()) 
					password = st.nextToken().trim();
			}
			
			ta.append("Adding email profile = " + host + Paths.line);  
			if (host.equals(""))
				return;

			String profile = host;
			
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);

			String  key=""; 
			String value = "";

			key = "profile_" + profile;
			value = profile;
			props.put(key, value);
			key = "last_profile";
			props.put(key, profile);
			key = profile + "_host";
			value = host;
			props.put(key, value);
			key = profile + "_port";
			value = port;
			props.put(key, value);
			key = profile + "_senderName";
			value = sender;
			props.put(key, value);
			key = profile + "_senderEmail";
			value = senderEmail;
			props.put(key, value);

			key = profile + "_popHostName";
			value = popHost;
			props.put(key, value);

			key = profile + "_authenticateType";
			value = authenticateType;
			props.put(key, value);

			key = profile + "_username";
			value = username;
			props.put(key, value);

			key = profile + "_password";
			value = password;
			props.put(key, value);

			
			UtilityMethods.saveProperties(props, Paths.EMAIL_SERVER_PROFILES_FILEPATH, "Email_Profiles");
		} catch (Exception e) {
			Log.debug(e);
		}
		
	}
	
	
	
	
	
	
	/**
	 * Same check groups as adjustFtpMonitor from pars[3] to pars[6], without connection data;
	 * pars[7] is the task to run and goes to slot 14. Unlike the other checks, fileExistsCheck
	 * starts empty, so a flag other than 'true' is stored as an empty string rather than 'false'.
	 */
	private static void adjustFileMonitor(String [] pars, Properties props, String path) {
		
		String 
		taskToRun = "",
		fileLengthCrit = "",
		fileDateCrit1 = "",
		fileDateCrit2 = "", 
		fileTotalsCrit = "", 
		fileDateValue = "", 
		fileTotalsValue = "";
		
		String fileLengthValue = "";

		String fileExistsCheck = "",  
		fileLengthCheck = "false", 
		fileDateCheck = "false", 
		fileTotalsCheck = "false";
		
		try {
			String temp = pars[3];
			StringTokenizer st;
			st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true"))
					fileExistsCheck = "true";
			}

			temp = pars[4];
			st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true")) {
					fileLengthCheck = "true";
					if (st.hasMoreTokens())
						fileLengthCrit = st.nextToken();
					if (st.hasMoreTokens())
						fileLengthValue = st.nextToken();
				}
			}

			temp = pars[5];
			st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true")) {
					fileDateCheck = "true";
					if (st.hasMoreTokens())
						fileDateCrit1 = st.nextToken();
					if (st.hasMoreTokens())
						fileDateValue = st.nextToken();
					if (st.hasMoreTokens())
						fileDateCrit2 = st.nextToken();
				}
			}

			temp = pars[6];
			st = new StringTokenizer(temp, ",");
			if (st.hasMoreTokens()) {
				if (st.nextToken().equals("true")) {
					fileTotalsCheck = "true";
					if (st.hasMoreTokens())
						fileTotalsCrit = st.nextToken();
					if (st.hasMoreTokens())
						fileTotalsValue = st.nextToken();
				}
			}

			taskToRun = pars[7];
			
			props.setProperty(Task.PARAMETERS[3], fileExistsCheck);
			props.setProperty(Task.PARAMETERS[4], fileLengthCheck);
			props.setProperty(Task.PARAMETERS[5], fileLengthCrit);
			props.setProperty(Task.PARAMETERS[6], fileLengthValue);
			props.setProperty(Task.PARAMETERS[7], fileDateCheck);
			props.setProperty(Task.PARAMETERS[8], fileDateCrit1);
			props.setProperty(Task.PARAMETERS[9], fileDateValue);
			props.setProperty(Task.PARAMETERS[10], fileDateCrit2);
			props.setProperty(Task.PARAMETERS[11], fileTotalsCheck);
			props.setProperty(Task.PARAMETERS[12], fileTotalsCrit);
			props.setProperty(Task.PARAMETERS[13], fileTotalsValue);
			props.setProperty(Task.PARAMETERS[14], taskToRun);


			
			WriteData.writeTaskData(path, props);

		} catch (Exception e) {
			String task = pars[0];
			ta.append("Please re-edit and save the task.  Failed to convert task data correctly, task = " + 
					task +  Paths.line);
			Log.debug(e);

		}

	}


		
}
