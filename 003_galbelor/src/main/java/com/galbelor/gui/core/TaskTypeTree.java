/*
 * Builds the catalogue of task types shown to the user as a Swing JTree and opens the matching
 * settings window when a type is chosen. The constructor asks Programs for the running program
 * name and edition and reads the os.name system property, then adds only the categories and leaf
 * labels allowed for that combination. openNewTaskSettingsWindow reads the tree's current
 * selection and compares its label text against the same Messages and MessagesGui strings. A match
 * either constructs a settings dialog or starts a separate process through EngineLauncher.
 * TaskTypeNodeRenderer maps each label back to its message key and uses that key to choose the
 * row's icon.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.admin.ArchiveLogs;
import com.galbelor.gui.mods.admin.AutoBackup;
import com.galbelor.gui.mods.admin.EmailLogs;
import com.galbelor.gui.mods.admin.Maintanance;
import com.galbelor.gui.mods.archive.Copy;
import com.galbelor.gui.mods.archive.Delete;
import com.galbelor.gui.mods.archive.Print;
import com.galbelor.gui.mods.archive.Synchronize;
import com.galbelor.gui.mods.archive.Unzip;
import com.galbelor.gui.mods.archive.Zip;
import com.galbelor.gui.mods.array.ArrayLoop;
import com.galbelor.gui.mods.array.ArrayRead;
import com.galbelor.gui.mods.array.ArrayToFilenames;
import com.galbelor.gui.mods.array.FilenamesToArray;
import com.galbelor.gui.mods.csv.CSVLoop;
import com.galbelor.gui.mods.csv.CSVRead;
import com.galbelor.gui.mods.csv.CSVWrite;
import com.galbelor.gui.mods.database.DBMetadata;
import com.galbelor.gui.mods.database.DBSelect;
import com.galbelor.gui.mods.database.DBStoredProcedure;
import com.galbelor.gui.mods.email.Email;
import com.galbelor.gui.mods.email.EmailBulk;
import com.galbelor.gui.mods.email.EmailCheck;
import com.galbelor.gui.mods.encrypt.gpg.Decrypt;
import com.galbelor.gui.mods.encrypt.gpg.Encrypt;
import com.galbelor.gui.mods.encrypt.gpg.EncryptBrowser;
import com.galbelor.gui.mods.file.DirectoryListing;
import com.galbelor.gui.mods.file.FileDirProperties;
import com.galbelor.gui.mods.file.FileDirSetPermissions;
import com.galbelor.gui.mods.file.FileDirSetTimestamp;
import com.galbelor.gui.mods.file.MakeDirectory;
import com.galbelor.gui.mods.ftp.commons.Ftp;
import com.galbelor.gui.mods.ftp.commons.FtpCommand;
import com.galbelor.gui.mods.ftp.commons.FtpMonitor;
import com.galbelor.gui.mods.ftp.jscape.FtpCommand_jscape;
import com.galbelor.gui.mods.ftp.jscape.FtpMonitor_jscape;
import com.galbelor.gui.mods.ftp.jscape.Ftp_jscape;
import com.galbelor.gui.mods.http.UrlMonitor;
import com.galbelor.gui.mods.http.Web;
import com.galbelor.gui.mods.log.LogViewer;
import com.galbelor.gui.mods.logic.LogicFor;
import com.galbelor.gui.mods.logic.LogicIf;
import com.galbelor.gui.mods.logic.LogicIfAndOr;
import com.galbelor.gui.mods.logic.LogicWhile;
import com.galbelor.gui.mods.mac.MacLaunch;
import com.galbelor.gui.mods.misc.Alarm;
import com.galbelor.gui.mods.misc.Delay;
import com.galbelor.gui.mods.misc.Echo;
import com.galbelor.gui.mods.misc.KeyStrokes;
import com.galbelor.gui.mods.misc.Message;
import com.galbelor.gui.mods.misc.Wakeup;
import com.galbelor.gui.mods.monitor.DirChange;
import com.galbelor.gui.mods.monitor.DirMonitor;
import com.galbelor.gui.mods.monitor.DirectoryLoop;
import com.galbelor.gui.mods.monitor.FileMonitor;
import com.galbelor.gui.mods.monitor.LogMonitor;
import com.galbelor.gui.mods.monitor.SubdirMonitor;
import com.galbelor.gui.mods.monitor.SubdirectoryLoop;
import com.galbelor.gui.mods.net.Ping;
import com.galbelor.gui.mods.net.Remote;
import com.galbelor.gui.mods.net.Telnet;
import com.galbelor.gui.mods.net.TelnetAdv;
import com.galbelor.gui.mods.sched.Sched;
import com.galbelor.gui.mods.script.Chain;
import com.galbelor.gui.mods.script.Command;
import com.galbelor.gui.mods.script.Scripts;
import com.galbelor.gui.mods.sftp.jscape.SFtpMonitor_jscape;
import com.galbelor.gui.mods.sftp.jscape.SFtpSynchronize_jscape;
import com.galbelor.gui.mods.sftp.jscape.SFtp_jscape;
import com.galbelor.gui.mods.sftp.jscape.SSH2_jscape;
import com.galbelor.gui.mods.sftp.maverick.SFtp;
import com.galbelor.gui.mods.sftp.maverick.SFtpMonitor;
import com.galbelor.gui.mods.sftp.maverick.SFtpSynchronize;
import com.galbelor.gui.mods.sftp.maverick.SSH2;
import com.galbelor.gui.mods.text.GetKeyValue;
import com.galbelor.gui.mods.text.SetKeyValue;
import com.galbelor.gui.mods.text.TextSearch;
import com.galbelor.gui.mods.var.SetTaskParametersDialog;
import com.galbelor.gui.mods.var.SetVariablesDialog;
import com.galbelor.gui.mods.var.TaskVariablesDialog;
import com.galbelor.gui.mods.var.UserVariableDialog;
import com.galbelor.gui.mods.var.Variables;
import com.galbelor.gui.mods.var.VariablesDate;
import com.galbelor.gui.mods.var.VariablesExtract;
import com.galbelor.gui.mods.var.VariablesManipulate;
import com.galbelor.gui.mods.var.VariablesMath;
import com.galbelor.gui.mods.var.VariablesOutput;
import com.galbelor.gui.mods.var.VariablesSyntax;
import com.galbelor.gui.mods.windows.MSAccess;
import com.galbelor.gui.mods.windows.MSExcel;
import com.galbelor.gui.mods.windows.MSPowerpoint;
import com.galbelor.gui.mods.windows.MSWord;
import com.galbelor.gui.mods.windows.Macro;
import com.galbelor.gui.mods.windows.OpenDocument;
import com.galbelor.gui.mods.windows.Shutdown;
import com.galbelor.gui.mods.windows.TaskAccount;
import com.galbelor.gui.mods.windows.WinCommand;
import com.galbelor.gui.mods.xml.XmlLoop;
import com.galbelor.gui.mods.xml.XmlMonitor;
import com.galbelor.gui.mods.xml.XmlValidate;
import com.galbelor.gui.mods.xml.XmlXPath;
import com.galbelor.gui.mods.xml.XmlXPathLoop;
import com.galbelor.gui.mods.xml.XslTransform;
import com.galbelor.gui.mods.zipkrypt.UnzipDecrypt;
import com.galbelor.gui.mods.zipkrypt.ZipEncrypt;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Class for organizing available task types
 * into tree structure.
 */
public class TaskTypeTree extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Built once by the constructor and handed out unchanged by getTree. The constructor does not
	 * place it in this frame itself, so a caller must show the instance returned by getTree for
	 * openNewTaskSettingsWindow to see a selection.
	 */
	protected JTree tree;
	
	/**
	 * Every branch gates on exact, case-sensitive equals checks against the program and edition
	 * strings. A maintainer adding a program name must add it to each condition that should
	 * include it, since nothing else enables a category. Categories appear in the order they are
	 * added to the root below.
	 */
	public TaskTypeTree() {

		// Read once here and used only inside the constructor, so the tree reflects the program
		// and edition at construction time and is not rebuilt later.
		String program = Programs.getProgram();
		String edition = Programs.getEdition();
		// Lowercased so the prefix tests below ignore case. For example, "Windows 10" becomes
		// "windows 10" and passes startsWith("windows"), and "Mac OS X" becomes "mac os x" and
		// passes startsWith("mac").
		String os = System.getProperty("os.name").toLowerCase();
			
		// The root's label is plain text, not a message string, so openNewTaskSettingsWindow
		// treats selecting it like any other unmatched label and prompts the user again.
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("Task Types");
		// Reused for every top-level category. Each block builds a fresh node and adds it to the
		// root before this variable is reassigned, so a block that forgot its top.add would
		// silently drop the category.
		DefaultMutableTreeNode category;
		
		//Run Programs
		if (program.equals("Automize")) {
		
			// Only the Automize program gets this category. COMMAND is always in it, while the
			// Windows and Mac entries depend on the operating-system prefix.
			category = new DefaultMutableTreeNode("Run Programs");
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.COMMAND")));
			// Both WINCOMMAND and OPEN_DOCUMENTS are offered only when the lowercased OS name
			// starts with "windows".
			if (os.startsWith("windows")) {
				category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.WINCOMMAND")));
				category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.OPEN_DOCUMENTS")));
			}
			// On a Mac only the launcher entry is added, so a Mac build of Automize gets COMMAND
			// plus MACLAUNCH here.
			if (os.startsWith("mac")) category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.MACLAUNCH")));
			top.add(category);
	
			// A nested "Office" node holds the four Office task types, so this category is two
			// levels deep, unlike most others.
			if (os.startsWith("windows")) {
		        category = new DefaultMutableTreeNode("Windows");
		        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SHUTDOWN")));
		        DefaultMutableTreeNode subCategory = new DefaultMutableTreeNode("Office");
		        subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ACCESS")));
		        subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.EXCEL")));
		        subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.WORD")));
		        subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.POWERPOINT")));
		        category.add(subCategory);
		        top.add(category);
			}
		}
        
        // XMLmotor gets the XML category near the top, while Automize Enterprise gets it further
        // down. The program names differ, so the category is added at most once for any program.
        if (program.equals("XMLmotor")) addXMLTasks(top);
        
        // ZipKrypt is the only program that gets this category, with its two zip encryption types.
        if (program.equals("ZipKrypt")) {
	        category = new DefaultMutableTreeNode("Zip Encryption");
	        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ZIP_ENCRYPT")));
	        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ZIP_DECRYPT")));
	        top.add(category);
        }
        
		//Miscellaneous
		category = new DefaultMutableTreeNode("Miscellaneous");
		// Echo and Delay are added for every program, so this category is never empty. The
		// remaining four entries are added only for Automize.
		category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ECHO")));
		category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DELAY")));
		if (program.equals("Automize")) {
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ALARM")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.MESSAGE")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.WAKE_UP")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.KEY_STROKES")));
		}
		top.add(category);
		
		//Archive
        category = new DefaultMutableTreeNode("Archive");
        // Archive is added for every program. Only Automize also gets PRINT.
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.COPY")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SYNCHRONIZE")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ZIP")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.UNZIP")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DELETE_FILE")));
        if (program.equals("Automize")) category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.PRINT")));
        top.add(category);
		
		//File/Directory
        category = new DefaultMutableTreeNode("File/Directory");
        // File/Directory is added for every program with the same five entries.
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FILE_DIRECTORY_PROPERTIES")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DIRECTORY_LISTING")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DIRECTORY_MAKE")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS")));
        top.add(category);
        
        //Encrypt/Decrypt
        if (
        	program.equals("AutoKrypt") ||
        	(program.equals("Automize") && edition.equals("Enterprise"))
        ) {
        	// Example: program "AutoKrypt" with any edition gets ENCRYPT and DECRYPT. "Automize"
        	// with edition "Enterprise" also gets the settings entry first. "Automize" with
        	// "Professional" gets no Encryption category at all.
        	category = new DefaultMutableTreeNode("Encryption");
        	if (program.equals("Automize") && edition.equals("Enterprise")) {
				// This label comes from MessagesGui rather than Messages, and the dispatcher
				// compares against the same MessagesGui string to open EncryptBrowser.
				category.add(new DefaultMutableTreeNode(MessagesGui.getString("Automize.encryptSettings")));
			}
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ENCRYPT")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DECRYPT")));
	        top.add(category);
	   	}
        
        //Text
        if (program.equals("Automize")) {
        	// Text is Automize-only. The key/value entries sit under a "Configuration/Ini file"
        	// sub-node, one level deeper than TEXT_SEARCH.
        	category = new DefaultMutableTreeNode("Text");
        	category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.TEXT_SEARCH")));
        	DefaultMutableTreeNode subCategory = new DefaultMutableTreeNode("Configuration/Ini file");

        	subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SET_KEY_VALUE")));
        	subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.GET_KEY_VALUE")));
        	

        	category.add(subCategory);
        	top.add(category);
        }
        
		//Ftp
        if (program.equals("JaSFtp") || program.equals("Automize") || program.equals("AbleFtp")) {
	         	// JaSFtp, Automize and AbleFtp all get both FTP sub-trees regardless of edition.
	         	category = new DefaultMutableTreeNode("Ftp Modules");
	         	DefaultMutableTreeNode subCategory = new DefaultMutableTreeNode("JScape FTP/FTPS");
	         	// The profile entries use fixed, non-localized labels. The dispatcher matches
	         	// these exact literals, "Ftp Profiles-J" and "Ftp Profiles", so renaming one here
	         	// requires the same change there.
	         	subCategory.add(new DefaultMutableTreeNode("Ftp Profiles-J"));
	         	subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FTP-J")));
	         	subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FTP_MONITOR-J")));
	        	subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FTP_COMMAND-J")));
	        	category.add(subCategory);
	        	subCategory = new DefaultMutableTreeNode("Commons FTP");
	         	subCategory.add(new DefaultMutableTreeNode("Ftp Profiles"));
	         	subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FTP")));
	         	subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FTP_MONITOR")));
	        	subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FTP_COMMAND")));
	        	category.add(subCategory);
	         	top.add(category);
        }
        
        //SSH2/SFTP
        if (
        	program.equals("JaSFtp") || 
        	(program.equals("Automize") && edition.equals("Enterprise"))
       	) {
        	// Offered to JaSFtp for any edition, and to Automize only in the Enterprise edition.
        	// AbleFtp gets FTP and Http but not this category.
        	category = new DefaultMutableTreeNode("SSH2/SFTP");
        	DefaultMutableTreeNode subCategory = new DefaultMutableTreeNode("JScape SSH2/SFTP");
        	
        	// The sub-node is attached to its category before it gets children. This is harmless
        	// because the whole structure is finished before the JTree is created.
        	category.add(subCategory);
        	subCategory.add(new DefaultMutableTreeNode(MessagesGui.getString("Automize.sshProfiles_jscape")));
        	subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SFTP-J")));
        	subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SFTP_MONITOR-J")));
        	subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SSH2-J")));
        	
        	// The variable is pointed at a new sub-node, so the JScape node keeps the four
        	// children it already has.
        	subCategory = new DefaultMutableTreeNode("Maverick SSH2/SFTP");
        	category.add(subCategory);
        	// The key generator and profile labels come from MessagesGui. The dispatcher launches
        	// both as separate processes rather than dialogs.
        	subCategory.add(new DefaultMutableTreeNode(MessagesGui.getString("Automize.ssh2Keygen")));
        	subCategory.add(new DefaultMutableTreeNode(MessagesGui.getString("Automize.sshProfiles")));
        	subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SFTP")));
        	subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SFTP_MONITOR")));
        	subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SFTP_SYNCHRONIZE")));
        	subCategory.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SSH2")));
        	
        	top.add(category);
        }
		
	    //Email
	    if (program.equals("Automize")) {
	    	// Email is Automize-only.
	    	category = new DefaultMutableTreeNode("Email");
	    	category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.EMAIL")));
	    	category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.EMAIL_CHECK")));
	    	category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.EMAIL_BULK")));
	    	top.add(category);
        }
		
	    //Http
        if (program.equals("JaSFtp") || program.equals("Automize") || program.equals("AbleFtp")) {
			// Http is offered to the same three programs as the FTP modules, with the single WEB
			// entry.
			category = new DefaultMutableTreeNode("Http");
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.WEB")));
			top.add(category);
        }
        
        //Net
	    if (program.equals("Automize")) {
			// Net is Automize-only and holds the ping, both telnet variants and the remote task.
			category = new DefaultMutableTreeNode("Net");
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.PING")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.TELNET")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.TELNET_ADVANCED")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.REMOTE_TASK")));
			top.add(category);
        }
		
		//File/Directory Monitors
        category = new DefaultMutableTreeNode("File/Directory Monitors");
        // The file and directory monitors are added for every program.
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FILE_MONITOR")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DIRECTORY_LOOP")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DIRECTORY_MONITOR")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DIRECTORY_CHANGE")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.LOG_MONITOR")));
        top.add(category);

        //Subdirectory Monitors
        category = new DefaultMutableTreeNode("Subdirectory Monitors");
        // Subdirectory monitors are kept in their own category and are added for every program.
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SUBDIRECTORY_MONITOR")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SUBDIRECTORY_LOOP")));
        top.add(category);
        
        //Variables
        category = new DefaultMutableTreeNode("Variables");
        // Variables is added for every program. VARIABLES_SET opens SetVariablesDialog in the
        // dispatcher, unlike the other entries, which open classes named after their key.
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.VARIABLES")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.VARIABLES_SET")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.VARIABLES_OUTPUT")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.VARIABLES_MANIPULATE")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.VARIABLES_EXTRACT")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.VARIABLES_MATH")));
        category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.VARIABLES_DATE")));
        top.add(category);

        //Logic
        if (program.equals("Automize")) {
			// The Logic, CSV Files and Arrays categories that follow are all Automize-only, in any
			// edition.
			category = new DefaultMutableTreeNode("Logic");
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.LOGIC_IF")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.LOGIC_IF_AND_OR")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.LOGIC_FOR")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.LOGIC_WHILE")));
			top.add(category);
        }

		//CSV Files
        if (program.equals("Automize")) {
			category = new DefaultMutableTreeNode("CSV Files");
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.CSV_LOOP")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.CSV_READ")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.CSV_WRITE")));
			top.add(category);
        }

		//Array
        if (program.equals("Automize")) {
			category = new DefaultMutableTreeNode("Arrays");
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ARRAY_LOOP")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ARRAY_READ")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ARRAY_TO_FILENAMES")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FILENAMES_TO_ARRAY")));
			top.add(category);
        }

        //XML Files
        if (program.equals("Automize") && edition.equals("Enterprise")) {
        	// This is the second place the XML category can be added, for Automize Enterprise
        	// only, so it appears after Arrays for that product.
        	addXMLTasks(top);
        }
        
        //Task Control
		category = new DefaultMutableTreeNode("Task Control");
		// Task Control is always added with SET_TASK_PARAMETER. TASK_ACCOUNT is added only for
		// Automize on Windows.
		if (os.startsWith("windows") && program.equals("Automize")) category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.TASK_ACCOUNT")));
		category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SET_TASK_PARAMETER")));
		top.add(category);

		//Schedule Control
        if (program.equals("Automize")) {
			// Schedule Control and Database are Automize-only, in any edition.
			category = new DefaultMutableTreeNode("Schedule Control");
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SCHEDULE")));
			top.add(category);
        }

		//Database
        if (program.equals("Automize")) {
			category = new DefaultMutableTreeNode("Database");
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DATABASE_SELECT")));
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DATABASE_STORED_PROCEDURE")));
			top.add(category);
        }
		//Administrative
		category = new DefaultMutableTreeNode("Administrative");
		// Administrative is added for every program. RESTART opens the Maintanance dialog in the
		// dispatcher.
		category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.RESTART")));
		category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ARCHIVE_LOGS")));
		category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.AUTO_BACKUP")));
		category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.EMAIL_LOGS")));
		top.add(category);
		
		//Scripting
        if (program.equals("Automize") && (edition.equals("Professional") || edition.equals("Enterprise"))) {
			// Automize gets Scripting in the Professional or Enterprise edition. Any other edition
			// string leaves it out.
			category = new DefaultMutableTreeNode("Scripting");
			category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SCRIPT")));
			top.add(category);
        }

        // Set up tree
		tree = new JTree(top);
		
		//Renderer sets the icons of task type nodes.
		tree.setCellRenderer(new TaskTypeNodeRenderer());
	}
	
	//Add XML tasks
	private void addXMLTasks(DefaultMutableTreeNode root) {
	       // Shared by the XMLmotor and Automize Enterprise branches so both get the same six XML
	       // labels. The category is appended to whatever root is passed in, at the position of
	       // the call.
	       DefaultMutableTreeNode category = new DefaultMutableTreeNode("XML");
	       category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.XML_LOOP")));
	       category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.XML_MONITOR")));
	       category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.XML_XPATH")));
	       category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.XML_XPATH_LOOP")));
	       category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.XML_VALIDATE")));
	       category.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.XSL_TRANSFORM")));
	       root.add(category);
	}
	
	/**
	 * Returns the same instance on every call, so listeners or containers attached by one caller
	 * apply to all.
	 */
	public JTree getTree() {
		return tree;
	}
	
	// Opens task wizard for the task type selected in the tree.
	// If no task type is selected, the user is asked to select one.
	public void openNewTaskSettingsWindow(JFrame parent) {

		// With no owner given, the dialogs are parented to this frame instead.
		if (parent == null) parent = this;
		
		// Only IOException is caught, which comes from the process-launching branches. Exceptions
		// thrown by a dialog constructor pass to the caller.
		try {
			// With nothing selected, the user is prompted and nothing opens.
			if (tree.getLastSelectedPathComponent() == null) {
				JOptionPane.showMessageDialog(this, "Please select task type");
			} else {
				// The label is the node's user object text, which is the exact string the
				// constructor stored. Dispatch therefore compares display text, not keys.
				String cmd = tree.getLastSelectedPathComponent().toString();
	
				// Branches are tested top to bottom and the first equal string wins. If two
				// message keys ever resolved to the same text, the earlier branch would always be
				// taken. Each dialog class is constructed with the parent and an empty string, and
				// the instance is not kept here.
				if (cmd.equals(Messages.getString("TaskTypes.MESSAGE"))) {
					new Message(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.ECHO"))) {
					new Echo(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.DELAY"))) {
					new Delay(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.ALARM"))) {
					new Alarm(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.WAKE_UP"))) {
					new Wakeup(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.KEY_STROKES"))) {
					new KeyStrokes(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.COMMAND"))) {
					new Command(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.WINCOMMAND"))) {
					new WinCommand(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.OPEN_DOCUMENTS"))) {
					new OpenDocument(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.SHUTDOWN"))) {
					new Shutdown(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.MACRO"))) {
					new Macro(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.ACCESS"))) {
					new MSAccess(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.EXCEL"))) {
					new MSExcel(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.WORD"))) {
					new MSWord(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.POWERPOINT"))) {
					new MSPowerpoint(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.MACLAUNCH"))) {
					new MacLaunch(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.WEB"))) {
					new Web(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.PING"))) {
					new Ping(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.TELNET"))) {
					new Telnet(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.TELNET_ADVANCED"))) {
					new TelnetAdv(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.REMOTE_TASK"))) {
					new Remote(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.URL_MONITOR"))) {
					new UrlMonitor(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.EMAIL"))) {
					new Email(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.EMAIL_BULK"))) {
					new EmailBulk(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.EMAIL_CHECK"))) {
					new EmailCheck(parent, "");
				} else if (cmd.equals("Ftp Profiles")) {				
					// EngineLauncher builds a command line for the named main class, and
					// getArgumentArray splits it into the array form that Runtime.exec needs.
					String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.commons.FtpBrowser2", "");
					File workingDir = new File(Paths.MAIN_FOLDER);
				
					String commandArray[] = EngineLauncher.getArgumentArray(command);
				
					// The child runs with the default environment (null) in Paths.MAIN_FOLDER. Its
					// process handle is discarded, so this window neither waits for it nor reads
					// its output.
					Runtime.getRuntime().exec(commandArray, null, workingDir);
				} else if (cmd.equals(Messages.getString("TaskTypes.FTP"))) {
					new Ftp(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.FTP_COMMAND"))) {
					new FtpCommand(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.FTP_MONITOR"))) {
					new FtpMonitor(parent, "");
				} else if (cmd.equals("Ftp Profiles-J")) {				
					// This is the JScape counterpart of the branch above, launched the same way
					// with the JScape browser class.
					String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.jscape.FtpBrowser2_jscape", "");
					File workingDir = new File(Paths.MAIN_FOLDER);
				
					String commandArray[] = EngineLauncher.getArgumentArray(command);
				
					Runtime.getRuntime().exec(commandArray, null, workingDir);
				} else if (cmd.equals(Messages.getString("TaskTypes.FTP-J"))) {
					new Ftp_jscape(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.FTP_COMMAND-J"))) {
					new FtpCommand_jscape(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.FTP_MONITOR-J"))) {
					new FtpMonitor_jscape(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.CHAIN"))) {
					new Chain(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.SYNCHRONIZE"))) {
					new Synchronize(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.COPY"))) {
					new Copy(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.TEXT_SEARCH"))) {
					new TextSearch(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.SET_KEY_VALUE"))) {
					new SetKeyValue(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.GET_KEY_VALUE"))) {
					new GetKeyValue(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.ZIP"))) {
					new Zip(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.UNZIP"))) {
					new Unzip(parent, "");
				} else if (cmd.equals(MessagesGui.getString("Automize.encryptSettings"))) {
					// The encryption settings browser is created without a parent or the
					// empty-string argument the task dialogs get.
					new EncryptBrowser();
				} else if (cmd.equals(Messages.getString("TaskTypes.ENCRYPT"))) {
					// The encrypt and decrypt dialogs, like the zip-encrypt pair further down,
					// take three empty strings after the parent.
					new Encrypt(parent, "", "", "");
				} else if (cmd.equals(Messages.getString("TaskTypes.DECRYPT"))) {
					new Decrypt(parent, "", "", "");
				} else if (cmd.equals(Messages.getString("TaskTypes.DELETE_FILE"))) {
					new Delete(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.PRINT"))) {
					new Print(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_CHANGE"))) {
					new DirChange(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.FILE_MONITOR"))) {
					new FileMonitor(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_LOOP"))) {
					new DirectoryLoop(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.SUBDIRECTORY_LOOP"))) {
					new SubdirectoryLoop(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.LOG_MONITOR"))) {
					new LogMonitor(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_MONITOR"))) {
					new DirMonitor(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.SUBDIRECTORY_MONITOR"))) {
					new SubdirMonitor(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.DATABASE_SELECT"))) {
					new DBSelect(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.DATABASE_STORED_PROCEDURE"))) {
					new DBStoredProcedure(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.RESTART"))) {
					// The RESTART label opens the Maintanance dialog.
					new Maintanance(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.ARCHIVE_LOGS"))) {
					new ArchiveLogs(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.AUTO_BACKUP"))) {
					new AutoBackup(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.EMAIL_LOGS"))) {
					new EmailLogs(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.SCRIPT"))) {
					new Scripts(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.SCHEDULE"))) {
					new Sched(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES"))) {
					new Variables(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_OUTPUT"))) {
					new VariablesOutput(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_MANIPULATE"))) {
					new VariablesManipulate(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_EXTRACT"))) {
					new VariablesExtract(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_MATH"))) {
					new VariablesMath(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_SET"))) {
					// VARIABLES_SET maps to SetVariablesDialog and SET_TASK_PARAMETER below maps
					// to SetTaskParametersDialog, so their class names differ from the key
					// pattern.
					new SetVariablesDialog(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_DATE"))) {
					new VariablesDate(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.SET_TASK_PARAMETER"))) {
					new SetTaskParametersDialog(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.TASK_ACCOUNT"))) {
					new TaskAccount(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.LOGIC_IF"))) {
					new LogicIf(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.LOGIC_IF_AND_OR"))) {
					new LogicIfAndOr(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.LOGIC_WHILE"))) {
					new LogicWhile(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.LOGIC_FOR"))) {
					new LogicFor(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.FILE_DIRECTORY_PROPERTIES"))) {
					new FileDirProperties(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_LISTING"))) {
					new DirectoryListing(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_MAKE"))) {
					new MakeDirectory(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS"))) {
					new FileDirSetPermissions(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP"))) {
					new FileDirSetTimestamp(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.CSV_LOOP"))) {
					new CSVLoop(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.CSV_READ"))) {
					new CSVRead(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.CSV_WRITE"))) {
					new CSVWrite(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.ARRAY_LOOP"))) {
					new ArrayLoop(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.ARRAY_READ"))) {
					new ArrayRead(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.ARRAY_TO_FILENAMES"))) {
					new ArrayToFilenames(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.FILENAMES_TO_ARRAY"))) {
					new FilenamesToArray(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.XML_VALIDATE"))) {
					new XmlValidate(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.XML_LOOP"))) {
					new XmlLoop(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.XML_XPATH_LOOP"))) {
					new XmlXPathLoop(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.XML_MONITOR"))) {
					new XmlMonitor(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.XML_XPATH"))) {
					new XmlXPath(parent, "");
				}  else if (cmd.equals(Messages.getString("TaskTypes.XSL_TRANSFORM"))) {
					new XslTransform(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.ZIP_ENCRYPT"))) {
					new ZipEncrypt(parent, "", "", "");
				} else if (cmd.equals(Messages.getString("TaskTypes.ZIP_DECRYPT"))) {
					new UnzipDecrypt(parent, "", "", "");
				} else if (cmd.equals(MessagesGui.getString("Automize.variablesUser"))) {
					new UserVariableDialog();
				} else if (cmd.equals(MessagesGui.getString("Automize.variablesSyntax"))) {
					new VariablesSyntax();
				} else if (cmd.equals(MessagesGui.getString("Automize.variablesInfo"))) {
					// The variables info entry opens HelpFile with the "Automize.variables" text,
					// not the label it was selected by. The system variables entry passes its own
					// label.
					new HelpFile(MessagesGui.getString("Automize.variables"));
				} else if (cmd.equals(MessagesGui.getString("Automize.variablesSystem"))) {
					new HelpFile(MessagesGui.getString("Automize.variablesSystem"));
				} else if (cmd.equals(MessagesGui.getString("Automize.variablesTaskList"))) {
					new TaskVariablesDialog();
				} else if (cmd.equals(MessagesGui.getString("Automize.variablesJava"))) {
					// The report path is the settings folder, the platform separator and
					// "systemProps.jsd", so on Windows it ends in "\systemProps.jsd".
					String file = Paths.SETTINGS_FOLDER + File.separator + "systemProps.jsd";
					File report = new File(file);
				
					// The report file is passed to UtilityMethods.utilSysProperties before
					// LogViewer opens the same file, so the viewer shows whatever that call leaves
					// there.
					UtilityMethods.utilSysProperties(report);
					new LogViewer(report, report.getAbsolutePath(), true, true, true, true, true);
				} else if (cmd.equals(MessagesGui.getString("Automize.utilDBMetadata"))) {
					new DBMetadata();
				} else if (cmd.equals(MessagesGui.getString("Automize.sshProfiles"))) {				
					// The Maverick SSH profile browser is started as a separate process in
					// MAIN_FOLDER, the same way as the FTP browsers.
					String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.maverick.SFtpBrowser2", "");
					File workingDir = new File(Paths.MAIN_FOLDER);
				
					String commandArray[] = EngineLauncher.getArgumentArray(command);
				
					Runtime.getRuntime().exec(commandArray, null, workingDir);
				} else if (cmd.equals(MessagesGui.getString("Automize.ssh2Keygen"))) {
					// The SSH2 key generator is also started as its own process, not as a dialog.
					String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.maverick.KeyGen", "");
					File workingDir = new File(Paths.MAIN_FOLDER);
				
					String commandArray[] = EngineLauncher.getArgumentArray(command);
				
					Runtime.getRuntime().exec(commandArray, null, workingDir);
				} else if (cmd.equals(Messages.getString("TaskTypes.SSH2"))) {
					new SSH2(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.SFTP"))) {
					new SFtp(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.SFTP_MONITOR"))) {
					new SFtpMonitor(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.SFTP_SYNCHRONIZE"))) {
					new SFtpSynchronize(parent, "");
				} else if (cmd.equals(MessagesGui.getString("Automize.sshProfiles_jscape"))) {				
					// The JScape SSH profile browser is launched with the same command-line and
					// working-folder steps as the other separate-process branches.
					String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.jscape.SFtpBrowser2_jscape", "");
					File workingDir = new File(Paths.MAIN_FOLDER);
				
					String commandArray[] = EngineLauncher.getArgumentArray(command);
				
					Runtime.getRuntime().exec(commandArray, null, workingDir);
				} else if (cmd.equals(Messages.getString("TaskTypes.SSH2-J"))) {
					new SSH2_jscape(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.SFTP-J"))) {
					new SFtp_jscape(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.SFTP_MONITOR-J"))) {
					new SFtpMonitor_jscape(parent, "");
				} else if (cmd.equals(Messages.getString("TaskTypes.SFTP_SYNCHRONIZE-J"))) {
					new SFtpSynchronize_jscape(parent, "");
				} else {
					// Any label with no branch, such as a category node like "Archive" or the
					// "Task Types" root, gets the same prompt as an empty selection.
					JOptionPane.showMessageDialog(this, "Please select task type");
				}
			}
		} catch (IOException ie) {
			// A failed process launch is only passed to Log.debug, and the user sees no message.
			Log.debug(ie);
		}
	}

    /*********************************************
     * Inner class handles tree cell rendering
     * during rendering of nodes 
     *********************************************/
	protected class TaskTypeNodeRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		/**
		 * Swing calls this once per visible row, reusing the same renderer component each time.
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree,
				   Object value,
				   boolean sel,
				   boolean expanded,
				   boolean leaf,
				   int row,
				   boolean hasFocus) {
			
			// The superclass call comes first because it sets the text, selection colours and
			// default icon. The setIcon below then overrides only the icon. Since that call resets
			// the icon on every row, a task icon never carries over to a category row.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			
			// Every node the constructor builds is a DefaultMutableTreeNode, so the cast holds for
			// this tree. A model with other node types would throw ClassCastException here.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			String taskType = node.toString();
			// The display label is looked up in reverse to recover its message key, for example
			// the text of TaskTypes.ZIP back to "TaskTypes.ZIP".
			String taskTypeKey = Messages.getKey(taskType);
			
			// When getKey returns the label unchanged, as it is compared here for category names
			// and literal labels, the node keeps the superclass's default folder or leaf icon.
			// Otherwise the key selects the image.
			if (!taskType.equals(taskTypeKey)) {
				setIcon(Images.getImageIcon(taskTypeKey));
			}
			
			// The renderer returns itself, as DefaultTreeCellRenderer does, so the row is painted
			// with the state set above.
			return this;
		}
	}	
}
