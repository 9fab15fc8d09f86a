/*
 * Builds the application's main menu bar and acts as the single handler for every item on it. The
 * constructor creates each menu and item, takes most labels from localized MessagesGui strings and
 * the mnemonic from each label's first character, and adds some items only for certain program
 * names, editions or operating systems. It then registers this object as the ActionListener of
 * each item. actionPerformed works out which item fired, either by comparing the action command
 * with the same localized strings or by comparing the event source with a stored field. It then
 * opens a dialog in this JVM, starts another JVM through EngineLauncher, or runs an external
 * executable. Any exception raised while doing so is shown in an error dialog and logged.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.archive.ZipViewer;
import com.galbelor.gui.mods.database.DBMetadata;
import com.galbelor.gui.mods.email.EmailNotify;
import com.galbelor.gui.mods.email.EmailProfiles;
import com.galbelor.gui.mods.email.EmailSupport;
import com.galbelor.gui.mods.encrypt.gpg.EncryptBrowser;
import com.galbelor.gui.mods.encrypt.gpg.EncryptLog;
import com.galbelor.gui.mods.ftp.commons.FtpLog;
import com.galbelor.gui.mods.http.WebDownloadView;
import com.galbelor.gui.mods.log.LogManager;
import com.galbelor.gui.mods.log.LogViewer;
import com.galbelor.gui.mods.log.LogfileDialog;
import com.galbelor.gui.mods.log.Tasklog;
import com.galbelor.gui.mods.reports.ProfileReports;
import com.galbelor.gui.mods.reports.ScheduleReports;
import com.galbelor.gui.mods.reports.TaskReports;
import com.galbelor.gui.mods.script.Debug;
import com.galbelor.gui.mods.var.SetParametersViaCommandlineDialog;
import com.galbelor.gui.mods.var.TaskRunner;
import com.galbelor.gui.mods.var.TaskVariablesDialog;
import com.galbelor.gui.mods.var.UserVariableDialog;
import com.galbelor.gui.mods.var.Variables;
import com.galbelor.gui.mods.var.VariablesSyntax;
import com.galbelor.gui.utils.About;
import com.galbelor.gui.utils.AdminPassword;
import com.galbelor.gui.utils.AppendFilenameDialog;
import com.galbelor.gui.utils.BackupRestore;
import com.galbelor.gui.utils.BrowserDialog;
import com.galbelor.gui.utils.Convert7;
import com.galbelor.gui.utils.ConvertChainToTaskSequence;
import com.galbelor.gui.utils.ConvertOld;
import com.galbelor.gui.utils.ExportSelectively;
import com.galbelor.gui.utils.FileInUseSettings;
import com.galbelor.gui.utils.FindReplace;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.ImportExport;
import com.galbelor.gui.utils.ImportSelectively;
import com.galbelor.gui.utils.MacService;
import com.galbelor.gui.utils.Online;
import com.galbelor.gui.utils.OpenBrowser;
import com.galbelor.gui.utils.PasswordEncryption;
import com.galbelor.gui.utils.PasswordManager;
import com.galbelor.gui.utils.RegexTester;
import com.galbelor.gui.utils.RegistrationWindow;
import com.galbelor.gui.utils.SetEdition;
import com.galbelor.gui.utils.SettingsWindow;
import com.galbelor.gui.utils.Splash;
import com.galbelor.gui.utils.UnixNohup;
import com.galbelor.gui.utils.UnixService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class MainMenu extends JMenuBar implements ActionListener
{
	/**
	 * This one constant is both the label of the 7.x-to-10.x conversion item and the text
	 * actionPerformed matches against, so the label and the dispatch cannot drift apart.
	 */
	private static final String CONVERT_7_X_8_X_DATA = "Convert 7.x/8.x/9.x/10.x data";
	private static final long serialVersionUID = 1L;
	
	/**
	 * The top-level menus. Each is filled in the constructor and then added to this bar in a fixed
	 * left-to-right order.
	 */
	private JMenu menuFile;
	private JMenu menuEngine;
	private JMenu menuHelp;
	private JMenu menuSettings;
	private JMenu menuLogs;
	private JMenu menuUtil;
	private JMenu menuCommandline;
	private JMenu menuVariables;
	private JMenu menuReports;
	
	/**
	 * Items are kept as fields, not locals, so that actionPerformed can compare the event source
	 * against them by identity when a branch does not match on label text.
	 */
	private JMenuItem fileEdition;
	private JMenuItem fileBackup;
	private JMenuItem fileRestore;
	private JMenuItem fileFindReplace;
	private JMenuItem fileExportSelectively;
	private JMenuItem fileImportSelectively;
	private JMenuItem fileImportExport;
	private JMenuItem fileConvert;
	private JMenuItem fileConvert7;
	private JMenuItem fileConvertChainToTaskSequence;
	private JMenuItem fileExit;
	private JMenuItem schedulerInfo;
	private JMenuItem schedulerTaskInfo;
	private JMenuItem schedulerScheduleInfo;
	private JMenuItem schedulerStart;
	private JMenuItem schedulerStop;
	private JMenuItem schedulerSettings;
	private JMenuItem schedulerSynchronize;
	private JMenuItem schedulerWaitTime;
	private JMenuItem schedulerExternalProcess;
	private JMenuItem schedulerStartupTasks;
	private JMenuItem settingsWindow;
	private JMenuItem settingsBrowser;
	private JMenuItem settingsEmailProfiles;
	private JMenuItem settingsEmailNotify;
	private JMenuItem settingsAppendFilename;
	private JMenuItem settingsFileInUse;	
	private JMenuItem settingsPasswordEncryption;
	private JMenuItem settingsAdminPassword;
	private JMenuItem settingsPasswordManager;
	private JMenuItem logsLogfile;
	private JMenuItem logsFtpLog;
	private JMenuItem logsEncryptLog;
	private JMenuItem logsManager;
	private JMenuItem logsDebug;
	private JMenuItem logsActivity;
	private JMenuItem logsOutput;
	private JMenuItem logsTasks;
	private JMenuItem helpWebsite;
	private JMenuItem helpEmail;
	private JMenuItem helpLocal;
	private JMenuItem helpTips;
	private JMenuItem helpPurchase;
	private JMenuItem helpRegister;
	private JMenuItem helpAbout;
	private JMenuItem helpVersion;
	private JMenuItem helpDebug;
	private JMenuItem encryptSettings;
	
	/**
	 * The plain and suffixed profile items launch different browser classes in separate JVMs.
	 * Which of them appear depends on the program name and edition checks in the constructor.
	 */
	private JMenuItem ftpProfiles;
	private JMenuItem ftpProfiles_jscape;
	private JMenuItem ssh2Profiles;
	private JMenuItem ssh2Profiles_jscape;
		
	/**
	 * Utility items. Some are placed in the Commandline submenu instead of directly in the
	 * Utilities menu.
	 */
	private JMenuItem utilZip;
	private JMenuItem utilRegex;
	private JMenuItem utilDBMetaData;
	private JMenuItem utilFtpBrowser;
	private JMenuItem utilWebViewer;
	private JMenuItem utilMacro;
	private JMenuItem utilTaskRunner;
	private JMenuItem utilSetParameters;
	private JMenuItem utilCLM;
	private JMenuItem utilWebInterface;	
	private JMenuItem utilXmlBrowser;
	private JMenuItem windowsService;
	private JMenuItem unixService;
	private JMenuItem unixNohup;
	private JMenuItem macService;
	
	/**
	 * Report items with fixed English labels. Their mnemonics are taken from that text, and
	 * actionPerformed matches them by source, not by label.
	 */
	private JMenuItem reportsTasks;
	private JMenuItem reportsSchedules;
	private JMenuItem reportsProfiles;
	
	private JMenuItem variablesUser;
	private JMenuItem variablesSyntax;
	private JMenuItem variablesInfo;
	private JMenuItem variablesSystem;
	private JMenuItem variablesTaskList;
	private JMenuItem variablesJava;
	
	/**
	 * Owner frame handed to most dialogs opened from the menu, and also to the shutdown routine on
	 * exit.
	 */
	private JFrame	parentFrame;
	
	/**
	 * Work happens in four phases: create menus and items, fill the menus (some items only
	 * conditionally), add the menus to this bar, then register listeners. Label-matched branches
	 * in actionPerformed only work because each item's text here comes from the same MessagesGui
	 * key the handler later compares against.
	 */
	public MainMenu(JFrame parent){
		parentFrame = parent;
		// Initialize Main Menu
		menuFile = new JMenu(MessagesGui.getString("Automize.file"));
		// The mnemonic is the first character of the translated label, so it follows the language
		// in use. An empty translation would make charAt(0) throw StringIndexOutOfBoundsException
		// and abort building the bar.
		menuFile.setMnemonic(MessagesGui.getString("Automize.file").charAt(0));
		menuEngine = new JMenu(MessagesGui.getString("Automize.engine"));
		menuEngine.setMnemonic(MessagesGui.getString("Automize.engine").charAt(0));
		menuHelp = new JMenu(MessagesGui.getString("All.help"));
		menuHelp.setMnemonic(MessagesGui.getString("All.help").charAt(0));
		menuSettings = new JMenu(MessagesGui.getString("Automize.settings"));
		menuSettings.setMnemonic(MessagesGui.getString("Automize.settings").charAt(0));
		menuLogs = new JMenu(MessagesGui.getString("Automize.logs"));
		menuLogs.setMnemonic(MessagesGui.getString("Automize.logs").charAt(0));
		menuUtil = new JMenu(MessagesGui.getString("Automize.utilities"));
		menuUtil.setMnemonic(MessagesGui.getString("Automize.utilities").charAt(0));
		menuVariables = new JMenu(MessagesGui.getString("Automize.variables"));
		menuVariables.setMnemonic(MessagesGui.getString("Automize.variables").charAt(0));
		menuCommandline = new JMenu(MessagesGui.getString("Automize.menuCommandline"));
		menuCommandline.setMnemonic(MessagesGui.getString("Automize.menuCommandline").charAt(0));
		// The Reports menu and some items below use fixed English text, so their labels and
		// mnemonics do not change with the language.
		menuReports = new JMenu("Reports");
		menuReports.setMnemonic('R');
		// Initialize JMenuItems
		fileEdition = new JMenuItem(MessagesGui.getString("Automize.edition"));
		fileEdition.setMnemonic(MessagesGui.getString("Automize.edition").charAt(0));
		fileBackup = new JMenuItem(MessagesGui.getString("Automize.backup"));
		fileBackup.setMnemonic(MessagesGui.getString("Automize.backup").charAt(0));
		fileRestore = new JMenuItem(MessagesGui.getString("Automize.restore"));
		fileRestore.setMnemonic(MessagesGui.getString("Automize.restore").charAt(0));
		fileFindReplace = new JMenuItem(MessagesGui.getString("Automize.findReplace"));
		fileFindReplace.setMnemonic(MessagesGui.getString("Automize.findReplace").charAt(0));
		// These two items are matched in actionPerformed by source identity, so changing their
		// English labels does not affect dispatch.
		fileExportSelectively = new JMenuItem("Export Settings Selectively");
		fileExportSelectively.setMnemonic('E');
		fileImportSelectively = new JMenuItem("Import Settings Selectively");
		fileImportSelectively.setMnemonic('I');
		fileImportExport = new JMenuItem(MessagesGui.getString("Automize.fileImportExport"));
		// JMenuItem.setMnemonic(char) converts a lowercase letter to its uppercase key code, so
		// 'p' here and 'x' for Exit behave as P and X. The mnemonic is hard-coded instead of taken
		// from the label.
		fileImportExport.setMnemonic('p');
		fileConvert = new JMenuItem(MessagesGui.getString("Automize.fileConvert"));
		fileConvert.setMnemonic(MessagesGui.getString("Automize.fileConvert").charAt(0));
		// The label must remain this constant, because actionPerformed finds this item by
		// comparing the command text with it.
		fileConvert7 = new JMenuItem(CONVERT_7_X_8_X_DATA);
		fileConvert7.setMnemonic('C');
		fileConvertChainToTaskSequence = new JMenuItem("Convert Chain to Task Sequence");
		fileExit = new JMenuItem(MessagesGui.getString("Automize.exit"));
		fileExit.setMnemonic('x');		
		schedulerInfo = new JMenuItem(MessagesGui.getString("Automize.schedulerInfo"));
		schedulerInfo.setMnemonic(MessagesGui.getString("Automize.schedulerInfo").charAt(0));
		schedulerTaskInfo = new JMenuItem(MessagesGui.getString("Automize.schedulerTaskInfo"));
		schedulerTaskInfo.setMnemonic(MessagesGui.getString("Automize.schedulerTaskInfo").charAt(0));
		schedulerScheduleInfo = new JMenuItem("Schedule Information");
		schedulerScheduleInfo.setMnemonic('S');
		schedulerStart = new JMenuItem(MessagesGui.getString("Automize.schedulerStart"));
		schedulerStart.setMnemonic(MessagesGui.getString("Automize.schedulerStart").charAt(0));
		schedulerStop = new JMenuItem(MessagesGui.getString("Automize.schedulerStop"));
		schedulerStop.setMnemonic(MessagesGui.getString("Automize.schedulerStop").charAt(0));
		schedulerSettings = new JMenuItem(MessagesGui.getString("Automize.engineSettings"));
		schedulerSettings.setMnemonic(MessagesGui.getString("Automize.engineSettings").charAt(0));
		schedulerSynchronize = new JMenuItem(MessagesGui.getString("Automize.schedulerSynchronize"));
		schedulerSynchronize.setMnemonic(MessagesGui.getString("Automize.schedulerSynchronize").charAt(0));
		schedulerWaitTime = new JMenuItem(MessagesGui.getString("Automize.taskWaitTime"));
		schedulerWaitTime.setMnemonic(MessagesGui.getString("Automize.taskWaitTime").charAt(0));
		schedulerExternalProcess = new JMenuItem(MessagesGui.getString("Automize.externalProcess"));
		schedulerExternalProcess.setMnemonic(MessagesGui.getString("Automize.externalProcess").charAt(0));
		schedulerStartupTasks = new JMenuItem("Startup Tasks");
		schedulerStartupTasks.setMnemonic('T');
		settingsWindow = new JMenuItem(MessagesGui.getString("Automize.settingsWindow"));
		settingsWindow.setMnemonic(MessagesGui.getString("Automize.settingsWindow").charAt(0));
		settingsBrowser = new JMenuItem(MessagesGui.getString("Automize.httpProxy"));
		settingsBrowser.setMnemonic(MessagesGui.getString("Automize.httpProxy").charAt(0));
		settingsEmailProfiles = new JMenuItem(MessagesGui.getString("Automize.emailProfiles"));
		settingsEmailProfiles.setMnemonic(MessagesGui.getString("Automize.emailProfiles").charAt(0));
		settingsEmailNotify = new JMenuItem(MessagesGui.getString("Automize.emailNotify"));
		settingsEmailNotify.setMnemonic(MessagesGui.getString("Automize.emailNotify").charAt(0));
		settingsAppendFilename = new JMenuItem(MessagesGui.getString("Automize.appendFilename"));
		settingsAppendFilename.setMnemonic(MessagesGui.getString("Automize.appendFilename").charAt(0));
		settingsFileInUse = new JMenuItem(MessagesGui.getString("FileInUseSettings.0"));
		settingsFileInUse.setMnemonic(MessagesGui.getString("FileInUseSettings.0").charAt(0));
		settingsAdminPassword = new JMenuItem(MessagesGui.getString("Automize.adminPassword"));
		settingsAdminPassword.setMnemonic(MessagesGui.getString("Automize.adminPassword").charAt(0));
		settingsPasswordManager = new JMenuItem(MessagesGui.getString("Automize.passwordManager"));
		settingsPasswordManager.setMnemonic(MessagesGui.getString("Automize.passwordManager").charAt(0));
		settingsPasswordEncryption = new JMenuItem(MessagesGui.getString("Automize.passwordEncryption"));
		settingsPasswordEncryption.setMnemonic(MessagesGui.getString("Automize.passwordEncryption").charAt(0));
		logsLogfile = new JMenuItem(MessagesGui.getString("Automize.logfileDialog"));		
		logsLogfile.setMnemonic(MessagesGui.getString("Automize.logfileDialog").charAt(0));
		logsFtpLog = new JMenuItem(MessagesGui.getString("Automize.ftpLogDialog"));		
		logsFtpLog.setMnemonic(MessagesGui.getString("Automize.ftpLogDialog").charAt(0));
		logsEncryptLog = new JMenuItem(MessagesGui.getString("Automize.encryptLogDialog"));		
		logsEncryptLog.setMnemonic(MessagesGui.getString("Automize.encryptLogDialog").charAt(0));
		logsManager = new JMenuItem(MessagesGui.getString("Automize.logManagerDialog"));		
		logsManager.setMnemonic(MessagesGui.getString("Automize.logManagerDialog").charAt(0));
		logsDebug = new JMenuItem(MessagesGui.getString("Automize.logDebug"));
		logsDebug.setMnemonic(MessagesGui.getString("Automize.logDebug").charAt(0));
		logsActivity = new JMenuItem(MessagesGui.getString("Automize.logActivity"));
		logsActivity.setMnemonic(MessagesGui.getString("Automize.logActivity").charAt(0));
		logsOutput = new JMenuItem(MessagesGui.getString("Automize.logOutput"));
		logsOutput.setMnemonic(MessagesGui.getString("Automize.logOutput").charAt(0));
		logsTasks = new JMenuItem(MessagesGui.getString("Automize.logTasks"));
		logsTasks.setMnemonic(MessagesGui.getString("Automize.logTasks").charAt(0));
		helpWebsite = new JMenuItem(MessagesGui.getString("Automize.helpWebsite"));
		helpWebsite.setMnemonic(MessagesGui.getString("Automize.helpWebsite").charAt(0));
		helpEmail = new JMenuItem(MessagesGui.getString("Automize.helpEmail"));
		helpEmail.setMnemonic(MessagesGui.getString("Automize.helpEmail").charAt(0));
		helpLocal = new JMenuItem(MessagesGui.getString("Automize.helpLocal"));
		helpLocal.setMnemonic(MessagesGui.getString("Automize.helpLocal").charAt(0));
		helpTips = new JMenuItem(MessagesGui.getString("Automize.helpTips"));
		helpTips.setMnemonic(MessagesGui.getString("Automize.helpTips").charAt(0));
		helpPurchase = new JMenuItem(MessagesGui.getString("Automize.helpPurchase"));
		helpPurchase.setMnemonic(MessagesGui.getString("Automize.helpPurchase").charAt(0));
		// The label is the literal "License", and actionPerformed matches the same literal.
		// Changing one without the other would send this item to the unknown-command dialog.
		helpRegister = new JMenuItem("License");
		helpRegister.setMnemonic('L');
		helpAbout = new JMenuItem(MessagesGui.getString("Automize.helpAbout"));
		helpAbout.setMnemonic(MessagesGui.getString("Automize.helpAbout").charAt(0));
		helpVersion = new JMenuItem(MessagesGui.getString("Automize.helpVersion"));
		helpVersion.setMnemonic(MessagesGui.getString("Automize.helpVersion").charAt(0));
		helpDebug = new JMenuItem(MessagesGui.getString("Automize.helpDebug"));
		helpDebug.setMnemonic(MessagesGui.getString("Automize.helpDebug").charAt(0));
		encryptSettings = new JMenuItem(MessagesGui.getString("Automize.encryptSettings"));
		encryptSettings.setMnemonic(MessagesGui.getString("Automize.encryptSettings").charAt(0));
		ftpProfiles = new JMenuItem(MessagesGui.getString("Automize.utilFtpProfiles"));
		ftpProfiles.setMnemonic(MessagesGui.getString("Automize.utilFtpProfiles").charAt(0));
		ftpProfiles_jscape = new JMenuItem(MessagesGui.getString("Automize.utilFtpProfiles_jscape"));
		ssh2Profiles = new JMenuItem(MessagesGui.getString("Automize.sshProfiles"));
		ssh2Profiles.setMnemonic(MessagesGui.getString("Automize.sshProfiles").charAt(0));
		ssh2Profiles_jscape = new JMenuItem(MessagesGui.getString("Automize.sshProfiles_jscape"));
		ssh2Profiles_jscape.setMnemonic('p');
		variablesUser = new JMenuItem(MessagesGui.getString("Automize.variablesUser"));
		variablesUser.setMnemonic(MessagesGui.getString("Automize.variablesUser").charAt(0));
		variablesSyntax = new JMenuItem(MessagesGui.getString("Automize.variablesSyntax"));
		variablesSyntax.setMnemonic(MessagesGui.getString("Automize.variablesSyntax").charAt(0));
		variablesInfo = new JMenuItem(MessagesGui.getString("Automize.variablesInfo"));
		variablesInfo.setMnemonic(MessagesGui.getString("Automize.variablesInfo").charAt(0));
		variablesSystem = new JMenuItem(MessagesGui.getString("Automize.variablesSystem"));
		variablesSystem.setMnemonic(MessagesGui.getString("Automize.variablesSystem").charAt(0));
		variablesJava = new JMenuItem(MessagesGui.getString("Automize.variablesJava"));
		variablesJava.setMnemonic(MessagesGui.getString("Automize.variablesJava").charAt(0));
		variablesTaskList = new JMenuItem(MessagesGui.getString("Automize.variablesTaskList"));
		variablesTaskList.setMnemonic(MessagesGui.getString("Automize.variablesTaskList").charAt(0));
		utilZip = new JMenuItem(MessagesGui.getString("Automize.utilZip"));
		utilZip.setMnemonic(MessagesGui.getString("Automize.utilZip").charAt(0));
		utilRegex = new JMenuItem("Regular Expression Tester");
		utilRegex.setMnemonic('R');
		utilDBMetaData = new JMenuItem(MessagesGui.getString("Automize.utilDBMetadata"));
		utilDBMetaData.setMnemonic(MessagesGui.getString("Automize.utilDBMetadata").charAt(0));
		utilFtpBrowser = new JMenuItem(MessagesGui.getString("Automize.utilFtpBrowser"));
		utilFtpBrowser.setMnemonic(MessagesGui.getString("Automize.utilFtpBrowser").charAt(0));
		utilWebViewer = new JMenuItem(MessagesGui.getString("Automize.utilWebViewer"));
		utilWebViewer.setMnemonic(MessagesGui.getString("Automize.utilWebViewer").charAt(0));
		utilMacro = new JMenuItem(MessagesGui.getString("Automize.utilityMacro"));
		utilMacro.setMnemonic(MessagesGui.getString("Automize.utilityMacro").charAt(0));
		utilCLM = new JMenuItem(MessagesGui.getString("Automize.utilCLM"));
		utilCLM.setMnemonic(MessagesGui.getString("Automize.utilCLM").charAt(0));
		utilWebInterface = new JMenuItem("Web Interface");
		utilWebInterface.setMnemonic('W');
		utilXmlBrowser = new JMenuItem("XML Browser");
		utilXmlBrowser.setMnemonic('X');
		utilTaskRunner = new JMenuItem(MessagesGui.getString("Automize.taskRunners"));
		utilTaskRunner.setMnemonic(MessagesGui.getString("Automize.taskRunners").charAt(0));
		utilSetParameters = new JMenuItem(MessagesGui.getString("Automize.setParameters"));
		utilSetParameters.setMnemonic(MessagesGui.getString("Automize.setParameters").charAt(0));
		windowsService = new JMenuItem(MessagesGui.getString("Automize.ntService"));
		windowsService.setMnemonic(MessagesGui.getString("Automize.ntService").charAt(0));
		unixService = new JMenuItem(MessagesGui.getString("Automize.unixService"));
		unixService.setMnemonic(MessagesGui.getString("Automize.unixService").charAt(0));
		unixNohup = new JMenuItem("Unix Nohup");
		unixNohup.setMnemonic('N');
		macService = new JMenuItem("Mac Service");
		macService.setMnemonic('M');
		
		reportsTasks = new JMenuItem("Tasks");
		// Taking the mnemonic from getText() keeps it in step with the label. For example,
		// "Schedules" yields 'S'.
		reportsTasks.setMnemonic(reportsTasks.getText().charAt(0));
		reportsSchedules = new JMenuItem("Schedules");
		reportsSchedules.setMnemonic(reportsSchedules.getText().charAt(0));
		reportsProfiles = new JMenuItem("Profiles");
		reportsProfiles.setMnemonic(reportsProfiles.getText().charAt(0));
		
		
		
		// Lowercasing lets the prefix checks below match whatever case the JVM reports. For
		// example, "Linux" becomes "linux", matches neither "windows" nor "mac", and so gets the
		// two Unix items.
		String os = System.getProperty("os.name").toLowerCase();		
		//Build the File menu.
		if(Programs.getProgram().equals("Automize")) 
		{
			menuFile.add(fileEdition);
			menuFile.addSeparator();
		}
		// Separators divide the File menu into backup/restore, selective export/import,
		// find/replace with import/export, chain conversion, the two data converters, and exit.
		menuFile.add(fileBackup);
		menuFile.add(fileRestore);
		menuFile.addSeparator();
		menuFile.add(fileExportSelectively);
		menuFile.add(fileImportSelectively);
		menuFile.addSeparator();
		menuFile.add(fileFindReplace);
		menuFile.add(fileImportExport);
		menuFile.addSeparator();
		menuFile.add(fileConvertChainToTaskSequence);
		menuFile.addSeparator();
		menuFile.add(fileConvert);
		menuFile.add(fileConvert7);
		menuFile.addSeparator();
		menuFile.add(fileExit);
		
		//Build the Engine menu.
		menuEngine.add(schedulerInfo);	
		menuEngine.add(schedulerTaskInfo);
		menuEngine.add(schedulerScheduleInfo);
		menuEngine.addSeparator();	
		menuEngine.add(schedulerSettings);
		menuEngine.add(schedulerSynchronize);
		menuEngine.add(schedulerWaitTime);
		menuEngine.add(schedulerExternalProcess);
		menuEngine.add(schedulerStartupTasks);
		menuEngine.addSeparator();
		menuEngine.add(schedulerStart);
		menuEngine.add(schedulerStop);
		menuEngine.addSeparator();			
		// Exactly one branch runs, so the Engine menu ends with either the Windows service item,
		// the Mac service item, or the Unix service and nohup pair.
		if (os.startsWith("windows"))
			menuEngine.add(windowsService);
		else if (os.startsWith("mac"))
			menuEngine.add(macService);
		else {
			menuEngine.add(unixService);
			menuEngine.add(unixNohup);
		}
		
		//Build the Settings menu
		menuSettings.add(settingsWindow);
		menuSettings.add(settingsAppendFilename);
		menuSettings.addSeparator();
		menuSettings.add(settingsBrowser);
		menuSettings.add(settingsEmailProfiles);
		menuSettings.add(settingsEmailNotify);		
		menuSettings.addSeparator();
		// Both FTP profile items are added together, with a trailing separator, only when the
		// program-name check passes.
		if(Programs.getProgram().equals("Automize")) {
			menuSettings.add(ftpProfiles_jscape);
			menuSettings.add(ftpProfiles);
			menuSettings.addSeparator();
		}
		// The SSH profile items and encryption settings need both the program name and a specific
		// edition. Either check failing leaves them out along with their two separators.
		if(Programs.getProgram().equals("Automize") &&
				Programs.getEdition().equals("Enterprise")) {
			menuSettings.add(ssh2Profiles_jscape);
			menuSettings.add(ssh2Profiles);
			menuSettings.addSeparator();
			menuSettings.add(encryptSettings);
			menuSettings.addSeparator();
		}
		menuSettings.add(settingsPasswordEncryption);
		menuSettings.add(settingsAdminPassword);
		menuSettings.add(settingsPasswordManager);
		
		// Build the Logs menu
		menuLogs.add(logsLogfile);
		menuLogs.add(logsManager);
		menuLogs.addSeparator();
		// The FTP log item is shown for three program names. The encryption log below has its own
		// test, which combines a program name with an edition.
		if(Programs.getProgram().equals("Automize") ||
		   Programs.getProgram().equals("AbleFtp") || Programs.getProgram().equals("JaSFtp"))
			menuLogs.add(logsFtpLog);
		if( Programs.getProgram().equals("AutoKrypt") ||
		(Programs.getProgram().equals("Automize") && Programs.getEdition().equals("Enterprise")))
			menuLogs.add(logsEncryptLog);		
		// Both separators are added whether or not the conditional log items were, so the menu can
		// show two separators in a row when neither item is present.
		menuLogs.addSeparator();
		menuLogs.add(logsActivity);
		menuLogs.add(logsOutput);
		menuLogs.add(logsTasks);	
		menuLogs.addSeparator();		
		menuLogs.add(logsDebug);		
		
		//Build the Help menu.
		menuHelp.add(helpLocal);
		menuHelp.add(helpTips);
		menuHelp.addSeparator();		
		menuHelp.add(helpWebsite);
		menuHelp.add(helpEmail);
		menuHelp.addSeparator();
		// The purchase item is hidden for one program name. The License item is always added, and
		// its handler branches on the same program name.
		if(!Programs.getProgram().equals("JaBack")) menuHelp.add(helpPurchase);		
		menuHelp.add(helpRegister);
		menuHelp.addSeparator();
		menuHelp.add(helpAbout);
		menuHelp.add(helpVersion);
		menuHelp.addSeparator();
		menuHelp.add(helpDebug);
		//Build the Variables menu.
		menuVariables.add(variablesInfo);
		menuVariables.add(variablesSyntax);
		menuVariables.addSeparator();
		menuVariables.add(variablesTaskList);
		menuVariables.add(variablesSystem);
		menuVariables.add(variablesUser);
		menuVariables.add(variablesJava);
		//Build the Utilities menu.
		menuUtil.add(utilRegex);
		// The database metadata, web viewer and XML browser items are each guarded by their own
		// program-name or edition check. The regex and zip items always appear.
		if(Programs.getProgram().equals("Automize"))
			menuUtil.add(utilDBMetaData);
		menuUtil.add(utilZip);
		if(Programs.getProgram().equals("Automize") ||
				Programs.getProgram().equals("AbleFtp") || Programs.getProgram().equals("JaSFtp"))
			menuUtil.add(utilWebViewer);
		if(Programs.getProgram().equals("Automize") &&
				Programs.getEdition().equals("Enterprise"))
			menuUtil.add(utilXmlBrowser);
		// The Commandline menu is added as a submenu of Utilities before its own items are filled
		// in. Swing shows the items either way, because they are added to the same JMenu object.
		menuUtil.add(menuCommandline);
		menuCommandline.add(utilCLM);
		menuCommandline.addSeparator();
		menuCommandline.add(utilTaskRunner);
		menuCommandline.add(utilSetParameters);		
		menuUtil.add(utilWebInterface);
		//Build the Reports menu.
		menuReports.add(reportsTasks);
		menuReports.add(reportsSchedules);
		menuReports.add(reportsProfiles);
		// The order of these add calls sets the left-to-right order of the menus on the bar.
		this.add(menuFile);
		this.add(menuEngine);
		this.add(menuSettings);
		this.add(menuUtil);
		this.add(menuVariables);
		this.add(menuLogs);
		this.add(menuReports);
		this.add(menuHelp);
		// Register the listener for receiving action events
		utilTaskRunner.addActionListener(this);
		utilSetParameters.addActionListener(this);
		fileEdition.addActionListener(this);
		fileFindReplace.addActionListener(this);
		fileImportSelectively.addActionListener(this);
		fileExportSelectively.addActionListener(this);   
		fileImportExport.addActionListener(this);
		fileConvert.addActionListener(this);
		fileConvert7.addActionListener(this);
		fileConvertChainToTaskSequence.addActionListener(this);
		fileBackup.addActionListener(this);
		fileRestore.addActionListener(this);
		fileExit.addActionListener(this);		
		schedulerInfo.addActionListener(this);
		schedulerTaskInfo.addActionListener(this);
		schedulerScheduleInfo.addActionListener(this);
		schedulerStart.addActionListener(this);
		schedulerStop.addActionListener(this);
		schedulerSettings.addActionListener(this);
		schedulerSynchronize.addActionListener(this);
		schedulerWaitTime.addActionListener(this);
		schedulerExternalProcess.addActionListener(this);
		schedulerStartupTasks.addActionListener(this);
		settingsWindow.addActionListener(this);
		settingsBrowser.addActionListener(this);
		settingsEmailProfiles.addActionListener(this);
		settingsEmailNotify.addActionListener(this);
		settingsAppendFilename.addActionListener(this);
		settingsFileInUse.addActionListener(this);		
		settingsAdminPassword.addActionListener(this);
		settingsPasswordManager.addActionListener(this);
		settingsPasswordEncryption.addActionListener(this);
		logsLogfile.addActionListener(this);
		logsFtpLog.addActionListener(this);
		logsEncryptLog.addActionListener(this);
		logsManager.addActionListener(this);
		logsDebug.addActionListener(this);
		logsActivity.addActionListener(this);
		logsOutput.addActionListener(this);
		logsTasks.addActionListener(this);
		helpWebsite.addActionListener(this);
		helpTips.addActionListener(this);
		helpPurchase.addActionListener(this);
		helpRegister.addActionListener(this);
		helpEmail.addActionListener(this);
		helpLocal.addActionListener(this);
		helpAbout.addActionListener(this);
		helpVersion.addActionListener(this);
		helpDebug.addActionListener(this);
		encryptSettings.addActionListener(this);		
		ftpProfiles_jscape.addActionListener(this);
		variablesUser.addActionListener(this);
		variablesSyntax.addActionListener(this);
		variablesInfo.addActionListener(this);	
		variablesTaskList.addActionListener(this);
		variablesSystem.addActionListener(this);
		variablesJava.addActionListener(this);
		ssh2Profiles.addActionListener(this);	
		ssh2Profiles_jscape.addActionListener(this);
		utilRegex.addActionListener(this);
		utilZip.addActionListener(this);
		utilDBMetaData.addActionListener(this);
		ftpProfiles.addActionListener(this);
		utilFtpBrowser.addActionListener(this);
		utilWebViewer.addActionListener(this);
		utilXmlBrowser.addActionListener(this);
		utilMacro.addActionListener(this);	
		utilCLM.addActionListener(this);			
		utilWebInterface.addActionListener(this);
		windowsService.addActionListener(this);
		unixService.addActionListener(this);
		unixNohup.addActionListener(this);
		macService.addActionListener(this);
		reportsTasks.addActionListener(this);
		reportsSchedules.addActionListener(this);
		reportsProfiles.addActionListener(this);
			
	}
	/**
	 * The if/else chain runs top-down and stops at the first match. For a JMenuItem with no
	 * explicit action command, getActionCommand returns the item's text. So if two keys such as
	 * "Automize.backup" and "Automize.restore" translated to the same text, both items would reach
	 * the backup branch and the restore branch could never run. Branches that test the event
	 * source are not affected by translations.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try{
		    // cmd is compared with freshly looked-up MessagesGui strings in each branch, so it
		    // must equal the label the constructor built from the same key.
		    String cmd = e.getActionCommand();
		    Object evt = e.getSource();
		    if (cmd.equals(MessagesGui.getString("Automize.helpWebsite"))){
		    	// With the system browser setting on, the URL is handed to OpenBrowser. Otherwise
		    	// the Online class is started as its own JVM process with the URL as its argument.
		    	if(SettingsWindow.useSystemBrowser()) {
		    		OpenBrowser.displayURL("http://www.product-site.example");
		    	}
		    	else {
		    		String url = "http://www.product-site.example";	
		    		// The working directory is the main install folder, and a null environment
		    		// makes the child inherit this process's environment. The process is started
		    		// without waiting for it, and any failure to start surfaces as an exception
		    		// caught at the end of this method.
		    		String user_dir = Paths.MAIN_FOLDER;
		    		String main_class = "com.galbelor.gui.utils.Online";
		    		String command = EngineLauncher.getCommandline(main_class,url);
		    		File workingDir = new File(user_dir);
		    		String[] commandArray = EngineLauncher.getArgumentArray(command);
		    		Runtime.getRuntime().exec(commandArray,null,workingDir);
		    	}
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.helpEmail"))){
		    	new EmailSupport(parentFrame);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.helpLocal"))){
		    	new HelpFile("default");
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.helpPurchase"))){		
		    	// Builds a file: URL to a localized page under the help folder: main folder, help
		    	// folder, current engine language, "gui", then purchase.htm.
		    	String url = "file:" + Paths.MAIN_FOLDER + File.separator + Paths.HELP_FOLDER
		    		+ File.separator + Engine.getLanguage() + File.separator + "gui" +
		    	File.separator + "purchase.htm";
		    	if(SettingsWindow.useSystemBrowser()) {
		    		// On Windows the file: URL is turned back into a plain path before going to
		    		// the system browser: URL.getFile takes the path part, and File rewrites its
		    		// separators, so "file:/a/b.htm" becomes "\a\b.htm".
		    		if(System.getProperty("os.name").toLowerCase().startsWith("windows")) {
		    			String path = new URL(url).getFile();
		    			File f = new File(path);
		    			url = f.getPath();
		    		}
		    		OpenBrowser.displayURL(url);
		    	}else{		    	    		    		    	
		    		// Unlike the website branch, the built-in viewer here runs on a new thread
		    		// inside this JVM rather than in a separate process.
		    		Thread t = new Thread(new Online(url));
		    		t.start();
		    	}
		    }
		    else if (cmd.equals("License")){
		    	// The same program-name check that hides the purchase item decides here whether to
		    	// show a fixed message or open the registration window.
		    	if(Programs.getProgram().equals("JaBack")) {
		    		JOptionPane.showMessageDialog(this, "JaBack is FREE for personal, commercial, government, military, or other organization use");
		    	}else{
		    		new RegistrationWindow(false);
		    	}
		    }		    
		    else if (cmd.equals(MessagesGui.getString("Automize.helpTips"))){
		    	new Splash();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.helpAbout"))){
		    	new About(parentFrame);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.helpDebug"))){
		    	new Debug();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.helpVersion"))){
		    	String path = Paths.MAIN_FOLDER + File.separator + "version_history.txt";
		    	// Shows the version history text file from the main folder in the shared log
		    	// viewer. The last flag is false here, whereas the live log branches below pass
		    	// true.
		    	new LogViewer(new File(path), new File(path).getAbsolutePath(), true, true,true,true,false);
		    }	    
		    else if (cmd.equals(MessagesGui.getString("Automize.edition"))){
		    	new SetEdition();
		    } 
		    else if (evt == fileExportSelectively)
		    {
		    	new ExportSelectively(parentFrame);
		    }
		    else if (evt == fileImportSelectively)
		    {
		    	new ImportSelectively(parentFrame);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.fileImportExport")))
		    {
		    	new ImportExport(parentFrame);
		    }
		    else if (evt == fileConvertChainToTaskSequence)
		    {
		    	new ConvertChainToTaskSequence();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.fileConvert")))
		    {
		    	new ConvertOld();
		    }
		    else if (cmd.equals(CONVERT_7_X_8_X_DATA))
		    {
		    	new Convert7();
		    }		    
		    else if (cmd.equals(MessagesGui.getString("Automize.findReplace")))
		    {
		    	new FindReplace();
		    }		    
		    else if (cmd.equals(MessagesGui.getString("Automize.backup"))){
		    	// The matched label string is also passed to BackupRestore, and it is the only
		    	// difference between the backup call and the restore call below.
		    	new BackupRestore(MessagesGui.getString("Automize.backup"));
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.restore"))){
		    	new BackupRestore(MessagesGui.getString("Automize.restore"));
		    }
		   else if (cmd.equals(MessagesGui.getString("Automize.exit"))){
		    	// Exit goes through GuiShutdown with the owner frame instead of ending the JVM
		    	// here.
		    	GuiShutdown.selectedExit(parentFrame);
		    }
		    else if(cmd.equals("ViewLogs")){
		    	// Opens the output log file held in Log.out. This is the same call the Output log
		    	// item makes further down.
		    	new LogViewer(Log.out, Log.out.getAbsolutePath(), true, true, true,true,true);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.settingsWindow"))){
		    	new SettingsWindow(parentFrame);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.httpProxy"))){
		    	new BrowserDialog(parentFrame);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.emailProfiles"))){
		    	new EmailProfiles(parentFrame);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.emailNotify"))){
		    	new EmailNotify(parentFrame);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.adminPassword"))){
		    	new AdminPassword(parentFrame);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.passwordManager"))){
		    	new PasswordManager();
		    }		    
		    else if (cmd.equals(MessagesGui.getString("Automize.passwordEncryption"))){
		    	new PasswordEncryption(parentFrame);
		    }		    
		    else if (cmd.equals(MessagesGui.getString("Automize.appendFilename"))){
		    	new AppendFilenameDialog(parentFrame);
		    }
		    else if (cmd.equals(MessagesGui.getString("FileInUseSettings.0"))){
		    	new FileInUseSettings(parentFrame);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.logfileDialog"))){
		    	new LogfileDialog();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.logManagerDialog"))){
		    	new LogManager(parentFrame);
		    }		    
		    else if (cmd.equals(MessagesGui.getString("Automize.ftpLogDialog"))){
		    	new FtpLog();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.encryptLogDialog"))){
		    	new EncryptLog();
		    }	
		    else if (cmd.equals(MessagesGui.getString("Automize.logDebug"))){
		    	// The debug, activity and output log items all open the shared viewer on a
		    	// different file field of Log, with identical flags.
		    	new LogViewer(Log.debug, Log.debug.getAbsolutePath(), true, true, true,true,true);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.logActivity"))){
		    	new LogViewer(Log.act, Log.act.getAbsolutePath(), true, true, true,true,true);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.logOutput"))){
		    	new LogViewer(Log.out, Log.out.getAbsolutePath(), true, true, true,true,true);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.logTasks"))){
		    	new Tasklog(parentFrame);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.encryptSettings"))){        
		    	new EncryptBrowser();
		    }
		    else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES"))){        
		    	new Variables(parentFrame, "");
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.variablesUser"))){        
		    	new UserVariableDialog();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.variablesSyntax"))){
		    	new VariablesSyntax();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.variablesInfo"))){
		    	new HelpFile(MessagesGui.getString("Automize.variables"));
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.variablesSystem"))){        
		    	new HelpFile(MessagesGui.getString("Automize.variablesSystem"));
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.variablesTaskList"))){        
		    	new TaskVariablesDialog();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.variablesJava"))){
		    	// System properties are first written to a fixed file in the settings folder, and
		    	// the viewer then opens that file. The order matters, because the viewer shows
		    	// whatever the file holds when it opens.
		    	String file = Paths.SETTINGS_FOLDER + File.separator + "systemProps.jsd";
		    	File outputFile = new File(file);
		    	UtilityMethods.utilSysProperties(outputFile);
		    	new LogViewer(outputFile, outputFile.getAbsolutePath(),true,true,true,true,false);        
		    }
		    else if (evt == utilRegex)
		    {
		    	new RegexTester();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.utilDBMetadata"))){
		    	new DBMetadata();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.utilWebViewer"))){
		    	new WebDownloadView();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.utilityMacro"))){
		    	File dir = new File(Paths.MAIN_FOLDER);
		    	// Starts a native executable by name with the main folder as working directory and
		    	// does not wait for it. If the program cannot be started, exec throws an
		    	// IOException, which the catch below reports.
		    	Runtime.getRuntime().exec("Macro.exe", null,dir);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.utilCLM"))){        
		    	new HelpFile(MessagesGui.getString("Automize.utilCLM"));
		    }
		    else if (evt == utilWebInterface)
		    {
		    	new WebInterfaceWindow(parentFrame);
		    }		    
		    else if (cmd.equals(MessagesGui.getString("Automize.taskRunners"))){
		    	new TaskRunner();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.setParameters"))){
		    	new SetParametersViaCommandlineDialog();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.ntService"))){
		    	File dir = new File(Paths.MAIN_FOLDER);
		    	// Runs the service manager executable from the main folder in the same way, so the
		    	// same catch handles a failure to start it.
		    	Runtime.getRuntime().exec("GalbelorServiceManager.exe", null,dir);
		    }
		    else if (evt == macService)
		    {		    	
		    	new MacService(parentFrame);
		    }		    
		    else if (cmd.equals(MessagesGui.getString("Automize.unixService")))
		    {		    	
		    	new UnixService(parentFrame);
		    }
		    else if (evt == unixNohup)
		    {		    	
		    	new UnixNohup(parentFrame);
		    }		    
		    else if (cmd.equals(MessagesGui.getString("Automize.utilZip")))
		    {
		    	new ZipViewer();
		    }
		    else if (evt.equals(reportsTasks))
		    {
		    	new TaskReports();
		    }
		    else if (evt.equals(reportsSchedules))
		    {
		    	new ScheduleReports();
		    }
		    else if (evt.equals(reportsProfiles))
		    {
		    	new ProfileReports();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.schedulerInfo")))
		    {
		    	// Scheduler information, start and stop go through static GuiEngineUtils calls
		    	// rather than opening a window from here.
		    	GuiEngineUtils.infoScheduler(true);
		    }		   
		    else if (cmd.equals(MessagesGui.getString("Automize.schedulerTaskInfo")))
		    {
		    	new TaskInformationWindow();
		    }
		    else if (evt == schedulerScheduleInfo)
		    {
		    	new ScheduleInformationWindow();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.schedulerStop"))){
		    	GuiEngineUtils.stopScheduler();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.schedulerStart"))){
		    	GuiEngineUtils.startScheduler();
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.engineSettings"))){
		    	new EngineSettings(parentFrame);	    	
		    } 
		    else if (cmd.equals(MessagesGui.getString("Automize.schedulerSynchronize"))){
		    	new SchedulerSynchronize(parentFrame);	    	
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.taskWaitTime"))){
		    	new TaskWaitTime();	    	
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.externalProcess"))){
		    	new RunTaskAsExternalProcessSettings();	    	
		    }		
		    else if (evt == schedulerStartupTasks)
		    {
		    	new StartupTasks();
		    }		    
		    else if (cmd.equals(MessagesGui.getString("Automize.utilFtpProfiles"))){
		    	// Each of the browser branches follows the same pattern: EngineLauncher builds a
		    	// Java command line for the named main class with an empty argument, splits it
		    	// into an argv array, and starts it in the main folder. The browser then runs in
		    	// its own JVM, and this handler returns as soon as the process starts.
		    	String command = EngineLauncher.getCommandline(
		    	"com.galbelor.gui.mods.ftp.commons.FtpBrowser2","");
		    	File workingDir = new File(Paths.MAIN_FOLDER);
		    	String[] commandArray = EngineLauncher.getArgumentArray(command);
		    	Runtime.getRuntime().exec(commandArray,null,workingDir);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.utilFtpBrowser"))){
		    	// The profiles item and the browser item launch the same class, so both open an
		    	// identical window.
		    	String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.commons.FtpBrowser2","");
		    	File workingDir = new File(Paths.MAIN_FOLDER);
		    	String[] commandArray = EngineLauncher.getArgumentArray(command);
		    	Runtime.getRuntime().exec(commandArray,null,workingDir);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.utilFtpProfiles_jscape"))){
		    	String command = EngineLauncher.getCommandline(
		    	"com.galbelor.gui.mods.ftp.jscape.FtpBrowser2_jscape","");
		    	File workingDir = new File(Paths.MAIN_FOLDER);
		    	String[] commandArray = EngineLauncher.getArgumentArray(command);
		    	Runtime.getRuntime().exec(commandArray,null,workingDir);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.utilFtpBrowser_jscape"))){
		    	String command = EngineLauncher.getCommandline(
		    	"com.galbelor.gui.mods.ftp.jscape.FtpBrowser2_jscape","");
		    	File workingDir = new File(Paths.MAIN_FOLDER);
		    	String[] commandArray = EngineLauncher.getArgumentArray(command);
		    	Runtime.getRuntime().exec(commandArray,null,workingDir);
		    }
		    else if (cmd.equals("XML Browser")){
		    	String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.xml.XMLPanel","");
		    	File workingDir = new File(Paths.MAIN_FOLDER);
		    	String[] commandArray = EngineLauncher.getArgumentArray(command);
		    	Runtime.getRuntime().exec(commandArray,null,workingDir);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.sshProfiles"))){
		    	String command = EngineLauncher.getCommandline(
		    	"com.galbelor.gui.mods.sftp.maverick.SFtpBrowser2","");
		    	File workingDir = new File(Paths.MAIN_FOLDER);
		    	String[] commandArray = EngineLauncher.getArgumentArray(command);
		    	Runtime.getRuntime().exec(commandArray,null,workingDir);
		    }
		    else if (cmd.equals(MessagesGui.getString("Automize.sshProfiles_jscape"))){
		    	String command = EngineLauncher.getCommandline(
		    	"com.galbelor.gui.mods.sftp.jscape.SFtpBrowser2_jscape","");
		    	File workingDir = new File(Paths.MAIN_FOLDER);
		    	String[] commandArray = EngineLauncher.getArgumentArray(command);
		    	Runtime.getRuntime().exec(commandArray,null,workingDir);
		    }
		    else
	        	JOptionPane.showMessageDialog(null,MessagesGui.getString("Automize.unknownComm"), MessagesGui.getString("All.error"),
	    	            JOptionPane.ERROR_MESSAGE);
		}
    	catch(Exception e1){
    		// Catches Exception (such as an IOException from exec, a MalformedURLException from
    		// new URL, or a runtime failure inside a dialog constructor) so one failed action does
    		// not escape the Swing event thread. toString includes the exception class name as
    		// well as its message.
    		JOptionPane.showMessageDialog(null, e1.toString(), MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
    		// The same exception is also written to the debug log, so the details remain after the
    		// dialog is closed.
    		Log.debug(e1);
    	}
	}
}
