/*
 * Builds a Swing tree of task types grouped into categories, and opens the matching settings
 * dialog or helper process for whichever node the user has selected. The constructor reads the
 * program name, edition and operating system once, and uses them to decide which categories and
 * entries go into the tree. addXMLTasks and addJSONTasks supply the XML and JSON groups, which are
 * shared by more than one path. Every node holds a plain label string, mostly resolved through
 * Messages.getString. openNewTaskSettingsWindow maps the selected label back to an action by
 * comparing it with the same lookups, so both sides must resolve identical strings.
 * TaskTypeNodeRenderer turns a label back into its message key to pick an icon, and callers reach
 * the tree through getTree.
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
import com.galbelor.gui.mods.json.JsonArrayChange;
import com.galbelor.gui.mods.json.JsonFieldChange;
import com.galbelor.gui.mods.json.JsonLoop;
import com.galbelor.gui.mods.json.JsonMonitor;
import com.galbelor.gui.mods.json.JsonObjectChange;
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
import com.galbelor.gui.mods.var.TaskVariablesDialog;
import com.galbelor.gui.mods.var.UserVariableDialog;
import com.galbelor.gui.mods.var.Variables;
import com.galbelor.gui.mods.var.VariablesDate;
import com.galbelor.gui.mods.var.VariablesExtract;
import com.galbelor.gui.mods.var.VariablesManipulate;
import com.galbelor.gui.mods.var.VariablesMath;
import com.galbelor.gui.mods.var.VariablesOutput;
import com.galbelor.gui.mods.var.VariablesSet;
import com.galbelor.gui.mods.var.VariablesString;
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
import com.galbelor.gui.mods.windows.WinProcess;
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
 * A JFrame that owns the task-type tree. It also serves as the fallback owner for the dialogs
 * opened from the selection, and as the parent of its own "Please select task type" prompts.
 */
public class TaskTypeTree extends JFrame
{
	private static final long serialVersionUID = 1L;
	/**
	 * Assigned once, at the very end of the constructor, and null before that. getTree and
	 * openNewTaskSettingsWindow both depend on construction having finished. The root's direct
	 * children are only category nodes, and the selectable entries sit one or two levels below
	 * them.
	 */
	protected JTree tree;
   /**
    * Standard Constructor
    */
	public TaskTypeTree ()
	{
		// Read once here. Every category test below compares it with String.equals, so matching is
		// exact and case-sensitive. A name that matches none of the checks still gets the eight
		// unconditional categories: Miscellaneous, Archive, File/Directory, both monitor groups,
		// Variables, Task Control and Administrative.
		final String program = Programs.getProgram();
		// Only consulted together with a program name. Encryption, SSH2/SFTP and XML/JSON need
		// "Enterprise" for the name that also unlocks Run Programs, while Scripting accepts
		// "Professional" or "Enterprise". Any other edition string behaves like neither.
		final String edition = Programs.getEdition();
		// Lower-cased so the later startsWith("windows") and startsWith("mac") checks do not
		// depend on how the JVM capitalises os.name. Any other system, such as Linux, matches
		// neither branch and gets only the OS-independent entries.
		final String os = System.getProperty("os.name").toLowerCase();

		// root node that holds each top-level category
		final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Task Types");
		// Reused for each category in turn. Every block assigns a fresh node, fills it, and then
		// attaches it to root. As a result, the order of the blocks below is exactly the
		// top-to-bottom order of categories in the tree.
		DefaultMutableTreeNode parent;
		
		/////////////// RUN PROGRAMS ////////////////////////
		if (program.equals("Automize"))
		{
			// Children depend on the host. COMMAND is always added, plus three Windows entries or
			// one Mac entry. So this group has 4 children on Windows, 2 on a Mac and 1 anywhere
			// else.
			parent = new DefaultMutableTreeNode("Run Programs");
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.COMMAND")));
			if (os.startsWith("windows"))
			{
				// These three labels must match the WINPROCESS, WINCOMMAND and OPEN_DOCUMENTS
				// branches in openNewTaskSettingsWindow, which open the corresponding Windows
				// dialogs.
				parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.WINPROCESS")));
				parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.WINCOMMAND")));
				parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.OPEN_DOCUMENTS")));
			}
			if (os.startsWith("mac"))
			{
				parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.MACLAUNCH")));
			}
			// Attached before the Windows group, so Run Programs is always the first category
			// whenever this program name is in use.
			root.add(parent);

			// Nested inside the program check, so the Windows category appears only for this
			// program name on a Windows host. Other program names never get it, even on Windows.
			if (os.startsWith("windows"))
			{
				/////////////// WINDOWS ////////////////////////
				parent = new DefaultMutableTreeNode("Windows");
				parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SHUTDOWN")));
				// Adds a third tree level. Its four children are still leaves with message-key
				// labels, so dispatch and the renderer handle them exactly like entries one level
				// higher.
				DefaultMutableTreeNode sub = new DefaultMutableTreeNode("Office");
				sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ACCESS")));
				sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.EXCEL")));
				sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.WORD")));
				sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.POWERPOINT")));
				parent.add(sub);
				root.add(parent);
			}
		}

		// This program name gets the XML group here, right after the root is created. The
		// Enterprise branch further down adds the same group later. Since one program string
		// cannot equal both names, the XML group is added at most once.
		if (program.equals("XMLmotor"))
		{
			addXMLTasks(root);
		}

		///////////////// ZIP ENCRYPTION ///////////////////////////////
		if (program.equals("ZipKrypt"))
		{
			// Only for this program name. It holds the two zip-encryption entries, which dispatch
			// opens with four arguments (frame plus three empty strings) rather than the usual
			// two.
			parent = new DefaultMutableTreeNode("Zip Encryption");
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ZIP_ENCRYPT")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ZIP_DECRYPT")));
			root.add(parent);
		}

		// Miscellaneous
		parent = new DefaultMutableTreeNode("Miscellaneous");
		// Echo and Delay are the only Miscellaneous entries every program gets. The four added
		// below appear only for the program name tested there, giving 6 children in that case and
		// 2 otherwise.
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ECHO")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DELAY")));

		if (program.equals("Automize"))
		{
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ALARM")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.MESSAGE")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.WAKE_UP")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.KEY_STROKES")));
		}
		root.add(parent);

		// Archive
		parent = new DefaultMutableTreeNode("Archive");
		// Archive is unconditional. Its five shared entries come first, and PRINT is appended
		// after them when the program name allows.
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.COPY")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SYNCHRONIZE")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ZIP")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.UNZIP")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DELETE_FILE")));
		// Added last when present, so the Archive group has 6 children for this program name and 5
		// for any other.
		if (program.equals("Automize")) parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.PRINT")));
		root.add(parent);

		// File/Directory utilities
		parent = new DefaultMutableTreeNode("File/Directory");
		// File/Directory is unconditional, with five entries in this fixed order. Each label is
		// matched in the FILE/DIRECTORY branch block of openNewTaskSettingsWindow.
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FILE_DIRECTORY_PROPERTIES")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DIRECTORY_LISTING")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DIRECTORY_MAKE")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS")));
		root.add(parent);

		////////////// ENCRYPTION //////////////////////////////
		if (program.equals("AutoKrypt") || (program.equals("Automize") && edition.equals("Enterprise")))
		{
			// Created for either of two conditions: the encryption-only program name, or the other
			// program name with the Enterprise edition.
			parent = new DefaultMutableTreeNode("Encryption");
			// This entry's label comes from MessagesGui rather than Messages, and dispatch
			// compares it against the same MessagesGui key to open EncryptBrowser. Placed first,
			// it gives the group three children in the Enterprise case and two otherwise.
			if (program.equals("Automize") && edition.equals("Enterprise"))  parent.add(new DefaultMutableTreeNode(MessagesGui.getString("Automize.encryptSettings")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ENCRYPT")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DECRYPT")));
			root.add(parent);
		}

		/////////// TEXT UTILITIES //////////////////////////
		if (program.equals("Automize"))
		{
			parent = new DefaultMutableTreeNode("Text");
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.TEXT_SEARCH")));

			// A sub-category under Text. Its two key/value entries are leaves one level deeper
			// than TEXT_SEARCH.
			DefaultMutableTreeNode sub = new DefaultMutableTreeNode("Configuration/Ini file");
			sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SET_KEY_VALUE")));
			sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.GET_KEY_VALUE")));
			parent.add(sub);
			root.add(parent);
		}

		////////////// FTP MODULES ///////////////////////
		if (program.equals("JaSFtp") || program.equals("Automize") || program.equals("AbleFtp"))
		{
			// Built for three program names. Each of its two sub-nodes starts with a profile entry
			// labelled by a plain literal instead of a message key. Dispatch matches that literal
			// and launches a separate browser process rather than constructing a dialog.
			parent = new DefaultMutableTreeNode("Ftp Modules");

			// JScape FTP/FTPS
			DefaultMutableTreeNode sub = new DefaultMutableTreeNode("JScape FTP/FTPS");
			// This literal must equal the string tested in openNewTaskSettingsWindow exactly, or
			// selecting it falls through to the "select task type" prompt.
			sub.add(new DefaultMutableTreeNode("Ftp Profiles-J"));
			sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FTP-J")));
			sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FTP_MONITOR-J")));
			sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FTP_COMMAND-J")));
			parent.add(sub);

			// Commons FTP 
			sub = new DefaultMutableTreeNode("Commons FTP");
			// Same rule as the other literal: "Ftp Profiles" is compared verbatim in dispatch.
			// Keeping the two literals distinct is what lets each one launch its own browser
			// class.
			sub.add(new DefaultMutableTreeNode("Ftp Profiles"));
			sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FTP")));
			sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FTP_MONITOR")));
			sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FTP_COMMAND")));
			parent.add(sub);

			root.add(parent);
		}

		//////////////// SFTP ///////////////////////////////
		if (program.equals("JaSFtp") || (program.equals("Automize") && edition.equals("Enterprise")) )
		{
			// Added for a third program name, or for the Run Programs name with the Enterprise
			// edition. The group has two sub-nodes, each mixing process-launching entries with
			// dialog entries.
			parent = new DefaultMutableTreeNode("SSH2/SFTP");

			DefaultMutableTreeNode sub = new DefaultMutableTreeNode("Chilkat SSH2/SFTP");
			// The profiles entry uses a MessagesGui key. Dispatch matches it against the same key
			// and starts an external browser process instead of a dialog.
			sub.add(new DefaultMutableTreeNode(MessagesGui.getString("Automize.sshProfiles_jscape")));
			sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SFTP-J")));
			sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SFTP_MONITOR-J")));
			sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SSH2-J")));
			parent.add(sub);

			// Maverick SSH2/SFTP
			sub = new DefaultMutableTreeNode("Maverick SSH2/SFTP");
			// The key generator and profiles entries both come from MessagesGui. Dispatch launches
			// each one as its own process, from the main folder.
			sub.add(new DefaultMutableTreeNode(MessagesGui.getString("Automize.ssh2Keygen")));
			sub.add(new DefaultMutableTreeNode(MessagesGui.getString("Automize.sshProfiles")));
			sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SFTP")));
			sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SFTP_MONITOR")));
			sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SFTP_SYNCHRONIZE")));
			sub.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SSH2")));
			parent.add(sub);
			root.add(parent);
		}

		////////////////// EMAIL MODULES ///////////////
		if (program.equals("Automize"))
		{
			// Email entries exist only for this program name. Each label maps to one of the three
			// email dialogs in dispatch.
			parent = new DefaultMutableTreeNode("Email");
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.EMAIL")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.EMAIL_CHECK")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.EMAIL_BULK")));
			root.add(parent);
		}

		//////////////// Http Modules //////////////////////////////
		if (program.equals("JaSFtp") || program.equals("Automize") || program.equals("AbleFtp"))
		{
			// Same three program names as the FTP block. The group holds a single WEB entry.
			parent = new DefaultMutableTreeNode("Http");
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.WEB")));
			root.add(parent);
		}

		//////////////// NET //////////////////////////////
		if (program.equals("Automize"))
		{
			// Net entries exist only for this program name. TELNET and TELNET_ADVANCED open
			// different dialogs.
			parent = new DefaultMutableTreeNode("Net");
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.PING")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.TELNET")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.TELNET_ADVANCED")));
			root.add(parent);
		}

		//////////////// DIRECTORY MONITORS //////////////////////////////
		parent = new DefaultMutableTreeNode("File/Directory Monitors");
		// Unconditional group of five monitor and loop entries. They are placed after the
		// program-specific network groups, so their position shifts with the program name.
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FILE_MONITOR")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DIRECTORY_LOOP")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DIRECTORY_MONITOR")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DIRECTORY_CHANGE")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.LOG_MONITOR")));
		root.add(parent);

		//////////////// Subdirectory MONITORS //////////////////////////////
		parent = new DefaultMutableTreeNode("Subdirectory Monitors");
		// Unconditional. Kept as a separate category from the file/directory monitors, although
		// dispatch handles both from one block of branches.
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SUBDIRECTORY_MONITOR")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SUBDIRECTORY_LOOP")));
		root.add(parent);

		///////////////////// VARIABLES //////////////////////////////////
		parent = new DefaultMutableTreeNode("Variables");
		// Unconditional group of eight variable entries, in a fixed display order. Dispatch tests
		// them in a different order, which is harmless because the labels are distinct strings.
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.VARIABLES")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.VARIABLES_SET")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.VARIABLES_OUTPUT")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.VARIABLES_MANIPULATE")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.VARIABLES_EXTRACT")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.VARIABLES_MATH")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.VARIABLES_DATE")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.VARIABLES_STRING")));
		root.add(parent);

		///////////////////  LOGIC ////////////////////
		if (program.equals("Automize"))
		{
			parent = new DefaultMutableTreeNode("Logic");
			// Logic entries exist only for this program name. FOR is shown before WHILE here,
			// while dispatch tests WHILE first, and either order works since each label matches
			// one branch.
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.LOGIC_IF")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.LOGIC_IF_AND_OR")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.LOGIC_FOR")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.LOGIC_WHILE")));
			root.add(parent);
		}

		///////////////////  CSV FILES ////////////////////
		if (program.equals("Automize"))
		{
			parent = new DefaultMutableTreeNode("CSV Files");
			// CSV group for this program name, with three entries that each open their own dialog.
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.CSV_LOOP")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.CSV_READ")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.CSV_WRITE")));
			root.add(parent);
		}

		///////////////////  ARRAYS ////////////////////
		if (program.equals("Automize"))
		{
			parent = new DefaultMutableTreeNode("Arrays");
			// Arrays group for this program name, with four entries. The last two convert between
			// arrays and file names.
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ARRAY_LOOP")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ARRAY_READ")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ARRAY_TO_FILENAMES")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.FILENAMES_TO_ARRAY")));
			root.add(parent);
		}

		/////////////////// XML / JSON //////////////////////////////
		if (program.equals("Automize") && edition.equals("Enterprise"))
		{
			// XML is added before JSON. For this combination both groups land after Arrays, rather
			// than near the top as XML does for the XML-only program name.
			addXMLTasks(root);
			addJSONTasks(root);
		}

		///////////////////  TASK CONTROL ///////////////////////////
		parent = new DefaultMutableTreeNode("Task Control");
		// TASK_ACCOUNT needs both a Windows host and this program name. SET_TASK_PARAMETER is
		// added unconditionally right after it, so Task Control always has at least one child.
		if (os.startsWith("windows") && program.equals("Automize"))	parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.TASK_ACCOUNT")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SET_TASK_PARAMETER")));
		root.add(parent);

		///////////////////  SCHEDULE  ///////////////////////////
		if (program.equals("Automize"))
		{
			parent = new DefaultMutableTreeNode("Schedule Control");
			// Schedule Control holds one entry. Dispatch opens it as the scheduling dialog.
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SCHEDULE")));
			root.add(parent);
		}

		///////////////////  DATABASE  ///////////////////////////
		if (program.equals("Automize"))
		{
			parent = new DefaultMutableTreeNode("Database");
			// The Database group shows select and stored-procedure entries. The metadata utility
			// is reached in dispatch through a MessagesGui label that is not placed in this tree.
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DATABASE_SELECT")));
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.DATABASE_STORED_PROCEDURE")));
			root.add(parent);
		}

		///////////////////  ADMINISTRATIVE ///////////////////////////
		parent = new DefaultMutableTreeNode("Administrative");
		// Unconditional group of four administrative entries. The RESTART label is dispatched to
		// the maintenance dialog.
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.RESTART")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.ARCHIVE_LOGS")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.AUTO_BACKUP")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.EMAIL_LOGS")));
		root.add(parent);

		/////////////// SCRIPT //////////////////////////////////
		if (program.equals("Automize") && (edition.equals("Professional") || edition.equals("Enterprise")))
		{
			// Scripting requires this program name with either the Professional or the Enterprise
			// edition, and is always the last category when present.
			parent = new DefaultMutableTreeNode("Scripting");
			parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.SCRIPT")));
			root.add(parent);
		}

		// Built only after every category is attached, so the model reflects the finished node
		// structure. The tree is not placed inside this frame here, so callers fetch it through
		// getTree and show it themselves.
		tree = new JTree(root);
		// Installs the icon renderer. Every row, including categories and the root, passes through
		// it when painted.
		tree.setCellRenderer(new TaskTypeNodeRenderer());
	}
	/**
	 * Add XML modules
	 * @param root
	 */
	private void addXMLTasks(DefaultMutableTreeNode root)
	{
		// Creates a new XML category with six entries and appends it after whatever root already
		// holds. Its position therefore depends on where the constructor calls this method.
		final DefaultMutableTreeNode parent = new DefaultMutableTreeNode("XML");
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.XML_LOOP")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.XML_MONITOR")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.XML_XPATH")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.XML_XPATH_LOOP")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.XML_VALIDATE")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.XSL_TRANSFORM")));
		root.add(parent);
	}
	/**
	 * Same pattern as addXMLTasks, with five JSON entries. Only the Enterprise branch of the
	 * constructor calls it, immediately after adding the XML group.
	 */
	private void addJSONTasks(DefaultMutableTreeNode root)
	{
		final DefaultMutableTreeNode parent = new DefaultMutableTreeNode("JSON");
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.JSON_LOOP")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.JSON_MONITOR")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.JSON_ARRAY_CHANGE")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.JSON_OBJECT_CHANGE")));
		parent.add(new DefaultMutableTreeNode(Messages.getString("TaskTypes.JSON_FIELD_CHANGE")));
		root.add(parent);
	}
	/**
	 * Gets tree
	 * @return the task type tree
	 */
	public JTree getTree()
	{
		// Returns the tree built by the constructor. openNewTaskSettingsWindow reads the selection
		// of this same instance, so the displayed tree must be this object for selections to be
		// seen.
		return tree;
	}
	/**
	 * Create and open window for indicated selected task type
	 *
	 */
	public void openNewTaskSettingsWindow(JFrame pframe)
	{
		// A null parent falls back to this frame, so each opened dialog receives a non-null owner.
		// The "select task type" prompts always use this frame as their parent, whichever frame
		// was passed in.
		JFrame frame = pframe;
		if (frame == null) frame = this;
		try
		{
			// get type of node selected and open appropriate create/wizard window
			if (tree.getLastSelectedPathComponent() == null)
			{
				// Nothing selected: the method shows a prompt and returns without opening any
				// window.
				JOptionPane.showMessageDialog(this, "Please select task type");
				return;
			}
			// Category nodes and the root can be selected too. Their labels match no branch below,
			// so they end at the final prompt. Branches are tested in order and the first equal
			// label wins, so two keys resolving to the same text would always open the earlier
			// dialog.
			final String cmd = tree.getLastSelectedPathComponent().toString();
			// Most branches construct a dialog with the owner frame and an empty string, and
			// discard the reference. Nothing in this method keeps or shows the created object
			// afterwards.
			if (cmd.equals(Messages.getString("TaskTypes.MESSAGE"))) new Message(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.ECHO"))) new Echo(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.DELAY"))) new Delay(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.ALARM"))) new Alarm(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.WAKE_UP"))) new Wakeup(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.KEY_STROKES"))) new KeyStrokes(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.COMMAND"))) new Command(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.WINPROCESS"))) new WinProcess(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.WINCOMMAND"))) new WinCommand(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.OPEN_DOCUMENTS"))) new OpenDocument(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.SHUTDOWN"))) new Shutdown(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.MACRO"))) new Macro(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.ACCESS"))) new MSAccess(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.EXCEL"))) new MSExcel(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.WORD"))) new MSWord(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.POWERPOINT"))) new MSPowerpoint(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.MACLAUNCH"))) new MacLaunch(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.WEB"))) new Web(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.PING"))) new Ping(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.TELNET"))) new Telnet(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.TELNET_ADVANCED"))) new TelnetAdv(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.REMOTE_TASK"))) new Remote(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.URL_MONITOR"))) new UrlMonitor(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.EMAIL"))) new Email(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.EMAIL_BULK"))) new EmailBulk(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.EMAIL_CHECK"))) new EmailCheck(frame, "");
			////////////////////////////////////// FTP COMMONS ////////////////////////
			else if (cmd.equals("Ftp Profiles"))
			{
				// Profiles run in a separate process. getCommandline builds a command line for the
				// named class, and getArgumentArray splits it into an argument array. exec then
				// starts it with the main folder as the working directory and a null environment,
				// so the child inherits this process's environment.
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.commons.FtpBrowser2", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				String[] commandArray = EngineLauncher.getArgumentArray(command);
				// The returned Process is neither kept nor waited on, so the method returns as
				// soon as the child starts. If the process cannot be started, exec throws
				// IOException, which is caught and only logged at the end.
				Runtime.getRuntime().exec(commandArray, null, workingDir);

			}
			else if (cmd.equals(Messages.getString("TaskTypes.FTP"))) new Ftp(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.FTP_COMMAND"))) new FtpCommand(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.FTP_MONITOR"))) new FtpMonitor(frame, "");
			///////////////////////////////////////// FTP JScape ////////////////////////
			else if (cmd.equals("Ftp Profiles-J"))
			{
				// Same launch sequence as the other FTP profiles branch, but pointing at the
				// second browser class. The tested literal must stay identical to the label added
				// in the constructor.
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.jscape.FtpBrowser2_jscape", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				String[] commandArray = EngineLauncher.getArgumentArray(command);
				Runtime.getRuntime().exec(commandArray, null, workingDir);
			}
			else if (cmd.equals(Messages.getString("TaskTypes.FTP-J"))) new Ftp_jscape(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.FTP_COMMAND-J"))) new FtpCommand_jscape(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.FTP_MONITOR-J"))) new FtpMonitor_jscape(frame, "");
			//////////////////////////////////////////// CHAIN ////////////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.CHAIN"))) new Chain(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.SYNCHRONIZE"))) new Synchronize(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.COPY"))) new Copy(frame, "");
			//////////////////////////// TEXT UTILITIES //////////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.TEXT_SEARCH"))) new TextSearch(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.SET_KEY_VALUE"))) new SetKeyValue(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.GET_KEY_VALUE"))) new GetKeyValue(frame, "");
			////////////////////////////////// ZIP /////////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.ZIP"))) new Zip(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.UNZIP"))) new Unzip(frame, "");
			////////////////////////// Encryption /////////////////////////////
			else if (cmd.equals(MessagesGui.getString("Automize.encryptSettings"))) new EncryptBrowser();
			else if (cmd.equals(Messages.getString("TaskTypes.ENCRYPT"))) new Encrypt(frame, "", "", "");
			else if (cmd.equals(Messages.getString("TaskTypes.DECRYPT"))) new Decrypt(frame, "", "", "");
			/////////////////////////// File Utilities //////////////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.DELETE_FILE"))) new Delete(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.PRINT"))) new Print(frame, "");
			///////////////////////////////// MONITORS ////////////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_CHANGE"))) new DirChange(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.FILE_MONITOR"))) new FileMonitor(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_LOOP"))) new DirectoryLoop(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.SUBDIRECTORY_LOOP"))) new SubdirectoryLoop(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.LOG_MONITOR"))) new LogMonitor(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_MONITOR"))) new DirMonitor(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.SUBDIRECTORY_MONITOR"))) new SubdirMonitor(frame, "");
			///////////////////////////////// DATABASE ////////////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.DATABASE_SELECT"))) new DBSelect(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.DATABASE_STORED_PROCEDURE"))) new DBStoredProcedure(frame, "");
			///////////////////////////////// ADMINISTRATION ////////////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.RESTART"))) new Maintanance(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.ARCHIVE_LOGS"))) new ArchiveLogs(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.AUTO_BACKUP"))) new AutoBackup(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.EMAIL_LOGS"))) new EmailLogs(frame, "");
			//////////////////////////////// SCRIPT //////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.SCRIPT"))) new Scripts(frame, "");
			////////////////////////// SCHEDULE ////////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.SCHEDULE"))) new Sched(frame, "");
			////////////////////////// VARIABLES ///////////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES"))) new Variables(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_OUTPUT"))) new VariablesOutput(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_MANIPULATE"))) new VariablesManipulate(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_EXTRACT"))) new VariablesExtract(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_MATH"))) new VariablesMath(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_SET"))) new VariablesSet(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_DATE"))) new VariablesDate(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_STRING"))) new VariablesString(frame, "");
			//////////////////////////// TASKS ///////////////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.SET_TASK_PARAMETER"))) new SetTaskParametersDialog(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.TASK_ACCOUNT"))) new TaskAccount(frame, "");
			/////////////////////////  LOGIC ////////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.LOGIC_IF"))) new LogicIf(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.LOGIC_IF_AND_OR"))) new LogicIfAndOr(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.LOGIC_WHILE"))) new LogicWhile(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.LOGIC_FOR"))) new LogicFor(frame, "");
			///////////////////// FILE/DIRECTORY ////////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.FILE_DIRECTORY_PROPERTIES"))) new FileDirProperties(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_LISTING"))) new DirectoryListing(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_MAKE"))) new MakeDirectory(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS"))) new FileDirSetPermissions(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP"))) new FileDirSetTimestamp(frame, "");
			////////////////////// CSV ///////////////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.CSV_LOOP"))) new CSVLoop(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.CSV_READ"))) new CSVRead(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.CSV_WRITE"))) new CSVWrite(frame, "");
			//////////////////  ARRAYS //////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.ARRAY_LOOP"))) new ArrayLoop(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.ARRAY_READ"))) new ArrayRead(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.ARRAY_TO_FILENAMES"))) new ArrayToFilenames(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.FILENAMES_TO_ARRAY"))) new FilenamesToArray(frame, "");
			//////////////////// XML ////////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.XML_VALIDATE"))) new XmlValidate(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.XML_LOOP"))) new XmlLoop(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.XML_XPATH_LOOP"))) new XmlXPathLoop(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.XML_MONITOR"))) new XmlMonitor(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.XML_XPATH"))) new XmlXPath(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.XSL_TRANSFORM"))) new XslTransform(frame, "");
			//////////////////// Zip Encryption ////////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.ZIP_ENCRYPT"))) new ZipEncrypt(frame, "", "", "");
			else if (cmd.equals(Messages.getString("TaskTypes.ZIP_DECRYPT"))) new UnzipDecrypt(frame, "", "", "");
			//////////////////// JSON ///////////////////////
			else if (cmd.equals(Messages.getString("TaskTypes.JSON_LOOP"))) new JsonLoop(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.JSON_MONITOR"))) new JsonMonitor(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.JSON_ARRAY_CHANGE"))) new JsonArrayChange(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.JSON_OBJECT_CHANGE"))) new JsonObjectChange(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.JSON_FIELD_CHANGE"))) new JsonFieldChange(frame, "");
			////////////////// VARIABLE AND DATABASE UTILITIES ////////////////////////////
			else if (cmd.equals(MessagesGui.getString("Automize.variablesUser"))) new UserVariableDialog();
			else if (cmd.equals(MessagesGui.getString("Automize.variablesSyntax"))) new VariablesSyntax();
			else if (cmd.equals(MessagesGui.getString("Automize.variablesInfo"))) new HelpFile(MessagesGui.getString("Automize.variables"));
			else if (cmd.equals(MessagesGui.getString("Automize.variablesSystem"))) new HelpFile(MessagesGui.getString("Automize.variablesSystem"));
			else if (cmd.equals(MessagesGui.getString("Automize.variablesTaskList"))) new TaskVariablesDialog();
			else if (cmd.equals(MessagesGui.getString("Automize.variablesJava")))
			{
				// The path is fixed under the settings folder, so every selection of this entry
				// targets the same file. The properties are written to it first, and the log
				// viewer then opens that file.
				String file = Paths.SETTINGS_FOLDER + File.separator + "systemProps.jsd";
				File outputFile = new File(file);
				UtilityMethods.utilSysProperties(outputFile);
				// Runs after utilSysProperties returns, so the viewer opens the file only once the
				// properties have been written to it.
				new LogViewer(outputFile, outputFile.getAbsolutePath(), true, true, true, true, true);
			}
			else if (cmd.equals(MessagesGui.getString("Automize.utilDBMetadata"))) new DBMetadata();

			//////////////////////// SFTP TASKS /////////////////////////
			else if (cmd.equals(MessagesGui.getString("Automize.sshProfiles")))
			{
				// Launches the SFTP profile browser as a separate process, in the same way as the
				// FTP profile entries: same working directory, inherited environment, and no wait
				// for completion.
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.maverick.SFtpBrowser2", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				String[] commandArray = EngineLauncher.getArgumentArray(command);
				Runtime.getRuntime().exec(commandArray, null, workingDir);		
			}
			else if (cmd.equals(MessagesGui.getString("Automize.ssh2Keygen")))
			{
				// The key generator also runs as its own process. A start failure surfaces only as
				// a debug log entry, with no message to the user.
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.maverick.KeyGen", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				String[] commandArray = EngineLauncher.getArgumentArray(command);
				Runtime.getRuntime().exec(commandArray, null, workingDir);		
			}
			else if (cmd.equals(Messages.getString("TaskTypes.SSH2"))) new SSH2(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.SFTP"))) new SFtp(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.SFTP_MONITOR"))) new SFtpMonitor(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.SFTP_SYNCHRONIZE"))) new SFtpSynchronize(frame, "");
			///////////////////////// SFTP JScape /////////////////////////
			else if (cmd.equals(MessagesGui.getString("Automize.sshProfiles_jscape")))
			{
				// The third SFTP profile browser, launched in the same way. Its label comes from
				// the same MessagesGui key that the constructor adds under the SSH2/SFTP group.
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.jscape.SFtpBrowser2_jscape", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				String[] commandArray = EngineLauncher.getArgumentArray(command);
				Runtime.getRuntime().exec(commandArray, null, workingDir);		
			}
			else if (cmd.equals(Messages.getString("TaskTypes.SSH2-J"))) new SSH2_jscape(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.SFTP-J"))) new SFtp_jscape(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.SFTP_MONITOR-J"))) new SFtpMonitor_jscape(frame, "");
			else if (cmd.equals(Messages.getString("TaskTypes.SFTP_SYNCHRONIZE-J"))) new SFtpSynchronize_jscape(frame, "");
			else    JOptionPane.showMessageDialog(this, "Please select task type");
		}
		catch (IOException e){Log.debug(e);}
	}
	// ============================= CLASSES ==========================
	/**
	 * TaskTypeNodeRenderer used for changing node/leaf icons
	 *
	 */
	protected class TaskTypeNodeRenderer extends DefaultTreeCellRenderer
	{
		private static final long serialVersionUID = 1L;

		/**
		 * JTree calls this for each visible row whenever it paints. The super call sets the text,
		 * colours and default folder or leaf icon first. The icon is then replaced only when the
		 * label maps back to a message key.
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// Every node the constructor creates is a DefaultMutableTreeNode, so the cast holds
			// for this tree's model.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			// The node's string is the same label the constructor stored, either a message value
			// or a literal, so the icon lookup starts from display text.
			final String taskType = node.toString();

			// get icon image and put in tree; nodes without a message key keep the default icon
			final String taskTypeKey = Messages.getKey(taskType);
			// Messages.getKey performs the reverse lookup from label to key. The code treats a
			// result equal to the label itself as "no key" and keeps the default icon set by the
			// super call, which covers category names and literal labels such as the FTP profile
			// entries.
			if (taskType.equals(taskTypeKey)) return this;
			// Chooses the icon by key rather than by display text. For example, a node whose label
			// came from TaskTypes.ZIP is drawn with the image that Images returns for the key
			// TaskTypes.ZIP.
			setIcon(Images.getImageIcon(taskTypeKey));
			return this;
		}
	}
}
