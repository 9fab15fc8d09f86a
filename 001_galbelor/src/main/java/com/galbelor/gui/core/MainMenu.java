/*
 * Builds the application's main menu bar and turns each menu click into the matching dialog, help
 * page, engine call or external process. The constructor creates every item with a label from
 * MessagesGui and a mnemonic taken from that label's first character. It places items according to
 * the program name, edition, optional add-on flags and operating system, then registers this
 * object as the one listener for them. actionPerformed finds the clicked item by comparing the
 * event's action command, which is the item's label text, with the same resource strings, and by
 * object identity for a few items with literal labels. An Exception thrown by any branch is
 * caught, shown in an error dialog and logged rather than passed back to Swing.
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
import com.galbelor.gui.utils.FileInUseSettings;
import com.galbelor.gui.utils.FindReplace;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.ImportExport;
import com.galbelor.gui.utils.Online;
import com.galbelor.gui.utils.OpenBrowser;
import com.galbelor.gui.utils.OptionalAddons;
import com.galbelor.gui.utils.PasswordEncryption;
import com.galbelor.gui.utils.PasswordManager;
import com.galbelor.gui.utils.RegexTester;
import com.galbelor.gui.utils.RegistrationWindow;
import com.galbelor.gui.utils.SetEdition;
import com.galbelor.gui.utils.SetLanguage;
import com.galbelor.gui.utils.SettingsWindow;
import com.galbelor.gui.utils.Splash;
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

/**
 * One instance serves both as the menu bar placed on a frame and as the ActionListener for all of
 * its items, so the routing for every item lives in actionPerformed below.
 */
public class MainMenu extends JMenuBar implements ActionListener {

	/**
	 * Used both as the label of fileConvert7 and as the key matched in actionPerformed. A
	 * JMenuItem's default action command is its label, so one constant keeps the two from drifting
	 * apart.
	 */
	private static final String	CONVERT_7_X_8_X_DATA				= "Convert 7.x/8.x data";

	/**
	 * JMenuBar is Serializable through Component, so a fixed version id is declared.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * Menu
	 */
	private JMenu				menuFile;
	/**
	 * Seven of these menus are added straight to the bar at the end of the constructor.
	 * menuCommandline is nested inside Utilities, and menuNtService is nested inside Engine only
	 * on Windows.
	 */
	private JMenu				menuEngine;
	private JMenu				menuHelp;
	private JMenu				menuSettings;
	private JMenu				menuLogs;
	private JMenu				menuUtil;
	private JMenu				menuCommandline;
	private JMenu				menuNtService;
	private JMenu				menuVariables;

    /**
     * Menu File
     */
	private JMenuItem			fileEdition;
	private JMenuItem			fileBackup;
	private JMenuItem			fileRestore;
	private JMenuItem			fileFind;
	private JMenuItem			fileImportExport;
	private JMenuItem			fileConvert;
	private JMenuItem			fileConvert7;
	private JMenuItem			fileConvertChainToScript;
	private JMenuItem			fileExit;
	
	/**
	 * Menu Engine
	 */
	private JMenuItem			schedulerInfo;
	private JMenuItem			schedulerTaskInfo;
	/**
	 * Has a fixed English label and is matched in actionPerformed by source identity rather than
	 * by label text.
	 */
	private JMenuItem			schedulerScheduleInfo;
	private JMenuItem			schedulerStart;
	private JMenuItem			schedulerStop;
	private JMenuItem			schedulerSettings;
	private JMenuItem			schedulerSynchronize;
	private JMenuItem			schedulerWaitTime;
	private JMenuItem			schedulerExternalProcess;
	/**
	 * Placed in the Engine menu only when the OS name does not start with "windows"; on Windows
	 * the NT service submenu takes its place.
	 */
	private JMenuItem			schedulerUnixService;
	/**
	 * Also has a literal label and is dispatched by source identity, like schedulerScheduleInfo.
	 */
	private JMenuItem			schedulerStartupTasks;
	
	/**
	 * Menu Settings
	 */
	private JMenuItem			settingsWindow;
	private JMenuItem			settingsBrowser;
	private JMenuItem			settingsEmailProfiles;
	private JMenuItem			settingsEmailNotify;
	private JMenuItem			settingsAppendFilename;
	private JMenuItem			settingsFileInUse;
	private JMenuItem			settingsPasswordEncryption;
	private JMenuItem			settingsAdminPassword;
	private JMenuItem			settingsPasswordManager;
	private JMenuItem			settingsAddons;

	/**
	 * Menu Logs
	 */
	private JMenuItem			logsLogfile;
	private JMenuItem			logsFtpLog;
	private JMenuItem			logsEncryptLog;
	private JMenuItem			logsManager;
	private JMenuItem			logsDebug;
	private JMenuItem			logsActivity;
	private JMenuItem			logsOutput;
	private JMenuItem			logsTasks;
	
	/**
	 * Menu Help
	 */
	private JMenuItem			helpWebsite;
	private JMenuItem			helpEmail;
	private JMenuItem			helpLocal;
	private JMenuItem			helpTips;
	private JMenuItem			helpPurchase;
	private JMenuItem			helpRegister;
	private JMenuItem			helpAbout;
	private JMenuItem			helpVersion;
	private JMenuItem			helpDebug;
	
	/**
	 * Menu Variables
	 */
	private JMenuItem			variablesUser;
	private JMenuItem			variablesSyntax;
	private JMenuItem			variablesInfo;
	private JMenuItem			variablesSystem;
	private JMenuItem			variablesTaskList;
	private JMenuItem			variablesJava;
	
	/**
	 * Menu Settings
	 */
	private JMenuItem			encryptSettings;
	private JMenuItem			ftpProfiles;
	/**
	 * Gets its label from a resource key, but the constructor gives it no mnemonic.
	 */
	private JMenuItem 			ftpProfiles_jscape;
	private JMenuItem			ssh2Profiles;
	private JMenuItem 			ssh2Profiles_jscape;

	/**
	 * Menu Utilities
	 */
	private JMenuItem			utilZip;
	private JMenuItem			utilRegex;
	private JMenuItem			utilDBMetaData;
	private JMenuItem			utilFtpBrowser;
	private JMenuItem			utilWebViewer;
	private JMenuItem			utilMacro;
	private JMenuItem			utilTaskRunner;
	private JMenuItem			utilSetParameters;
	private JMenuItem			utilCLM;
	private JMenuItem			utilWebInterface;

	/**
	 * Menu NT Service
	 */
	private JMenuItem			ntService;
	private JMenuItem			ntRegisterControl;
	private JMenuItem			ntHelp;

	/**
	 * Owner frame passed to the dialogs that accept one; it is set once in the constructor and
	 * never replaced.
	 */
	private JFrame				parentFrame;

	/**
	 * Runs in four steps: create all menus and items, place them into menus, add the top-level
	 * menus to the bar, then register the listener. Every label key used for a mnemonic must
	 * resolve to a non-empty string, because charAt(0) on an empty label throws
	 * StringIndexOutOfBoundsException and construction fails.
	 */
	public MainMenu(JFrame parent) {
		parentFrame = parent;
		// Menu
		menuFile = new JMenu(MessagesGui.getString("Automize.file"));
		// setMnemonic(char) maps 'a' to 'z' onto the upper-case key code, so labels starting with
		// "f" or "F" give the same mnemonic key. Two menus whose labels start with the same letter
		// end up sharing that key.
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
		menuNtService = new JMenu(MessagesGui.getString("Automize.ntService"));
		menuNtService.setMnemonic(MessagesGui.getString("Automize.ntService").charAt(0));
			
		// Menu Items
		fileEdition = new JMenuItem(MessagesGui.getString("Automize.edition"));
		fileEdition.setMnemonic(MessagesGui.getString("Automize.edition").charAt(0));
		fileBackup = new JMenuItem(MessagesGui.getString("Automize.backup"));
		fileBackup.setMnemonic(MessagesGui.getString("Automize.backup").charAt(0));
		fileRestore = new JMenuItem(MessagesGui.getString("Automize.restore"));
		fileRestore.setMnemonic(MessagesGui.getString("Automize.restore").charAt(0));
		fileFind = new JMenuItem(MessagesGui.getString("Automize.findReplace"));
		fileFind.setMnemonic(MessagesGui.getString("Automize.findReplace").charAt(0));
		fileImportExport = new JMenuItem(MessagesGui.getString("Automize.fileImportExport"));
		fileImportExport.setMnemonic(MessagesGui.getString("Automize.fileImportExport").charAt(0));
		fileConvert = new JMenuItem(MessagesGui.getString("Automize.fileConvert"));
		fileConvert.setMnemonic(MessagesGui.getString("Automize.fileConvert").charAt(0));
		// Uses a fixed English label rather than a resource string, so the mnemonic is set by
		// hand.
		fileConvert7 = new JMenuItem(CONVERT_7_X_8_X_DATA);
		fileConvert7.setMnemonic('C');
		// No mnemonic is set for this item. Its literal label is also the exact string that
		// actionPerformed compares against.
		fileConvertChainToScript = new JMenuItem("Convert Chain to Visual Script");
		fileExit = new JMenuItem(MessagesGui.getString("Automize.exit"));
		fileExit.setMnemonic(MessagesGui.getString("Automize.exit").charAt(0));
		schedulerInfo = new JMenuItem(MessagesGui.getString("Automize.schedulerInfo"));
		schedulerInfo.setMnemonic(MessagesGui.getString("Automize.schedulerInfo").charAt(0));
		schedulerTaskInfo = new JMenuItem(MessagesGui.getString("Automize.schedulerTaskInfo"));
		schedulerTaskInfo.setMnemonic(MessagesGui.getString("Automize.schedulerTaskInfo").charAt(0));
		// Has a literal label, but dispatch uses evt == schedulerScheduleInfo, so this text can
		// change without breaking the click.
		schedulerScheduleInfo = new JMenuItem("Schedule Information");
		// Inside setMnemonic(char), lower-case 's' becomes the same key code as 'S'.
		schedulerScheduleInfo.setMnemonic('s');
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
		schedulerUnixService = new JMenuItem(MessagesGui.getString("Automize.unixService"));
		schedulerUnixService.setMnemonic(MessagesGui.getString("Automize.unixService").charAt(0));
		// Also dispatched by source identity, so the label and the mnemonic 't' are only display.
		schedulerStartupTasks = new JMenuItem("Startup Tasks");
		schedulerStartupTasks.setMnemonic('t');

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
		// The label key here, and the one checked in actionPerformed, is "FileInUseSettings.0"
		// rather than one of the "Automize." keys its neighbours use.
		settingsFileInUse = new JMenuItem(MessagesGui.getString("FileInUseSettings.0"));
		settingsFileInUse.setMnemonic(MessagesGui.getString("FileInUseSettings.0").charAt(0));
		settingsAdminPassword = new JMenuItem(MessagesGui.getString("Automize.adminPassword"));
		settingsAdminPassword.setMnemonic(MessagesGui.getString("Automize.adminPassword").charAt(0));
		settingsPasswordManager = new JMenuItem(MessagesGui.getString("Automize.passwordManager"));
		settingsPasswordManager.setMnemonic(MessagesGui.getString("Automize.passwordManager").charAt(0));
		settingsPasswordEncryption = new JMenuItem(MessagesGui.getString("Automize.passwordEncryption"));
		settingsPasswordEncryption.setMnemonic(MessagesGui.getString("Automize.passwordEncryption").charAt(0));
		settingsAddons = new JMenuItem(MessagesGui.getString("Automize.optionalAddons"));
		settingsAddons.setMnemonic(MessagesGui.getString("Automize.optionalAddons").charAt(0));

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
		// actionPerformed matches the literal "License", so renaming this text means changing that
		// branch as well.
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
		// Gets a fixed mnemonic 'p', while ftpProfiles_jscape above gets none.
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
		// The literal label is display only, because actionPerformed recognises this item by evt
		// == utilRegex.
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
		// Dispatched by source identity (evt == utilWebInterface), so the literal label is not
		// compared.
		utilWebInterface = new JMenuItem("Web Interface");
		utilWebInterface.setMnemonic('W');
		utilTaskRunner = new JMenuItem(MessagesGui.getString("Automize.taskRunners"));
		utilTaskRunner.setMnemonic(MessagesGui.getString("Automize.taskRunners").charAt(0));
		utilSetParameters = new JMenuItem(MessagesGui.getString("Automize.setParameters"));
		utilSetParameters.setMnemonic(MessagesGui.getString("Automize.setParameters").charAt(0));
		// Shares the resource key of menuNtService. No listener is added to the JMenu itself, so
		// only this item's click reaches actionPerformed.
		ntService = new JMenuItem(MessagesGui.getString("Automize.ntService"));
		ntService.setMnemonic(MessagesGui.getString("Automize.ntService").charAt(0));
		ntRegisterControl = new JMenuItem(MessagesGui.getString("Automize.ntRegisterControl"));
		ntRegisterControl.setMnemonic(MessagesGui.getString("Automize.ntRegisterControl").charAt(0));
		ntHelp = new JMenuItem(MessagesGui.getString("Automize.ntHelp"));
		ntHelp.setMnemonic(MessagesGui.getString("Automize.ntHelp").charAt(0));

		// detect os
		String os = System.getProperty("os.name").toLowerCase();

		// Menu add Menu Item
		if (Programs.getProgram().equals("Automize")) {
			// The Edition item and its following separator appear only when Programs.getProgram()
			// returns one particular name. The remaining File items are added for every program.
			menuFile.add(fileEdition);
			menuFile.addSeparator();
		}
		menuFile.add(fileBackup);
		menuFile.add(fileRestore);
		menuFile.addSeparator();
		menuFile.add(fileFind);
		menuFile.add(fileImportExport);
		menuFile.add(fileConvertChainToScript);
		menuFile.addSeparator();
		menuFile.add(fileConvert);
		menuFile.add(fileConvert7);
		menuFile.addSeparator();
		menuFile.add(fileExit);
		// The Engine menu is grouped as information items, then configuration items, then start
		// and stop, and finally the platform-specific service entry.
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

		// os holds os.name in lower case. For example, "Windows 10" becomes "windows 10" and
		// matches, so the NT submenu is added, while "Linux" becomes "linux" and gets the Unix
		// service item instead.
		if (os.startsWith("windows")) {
			menuEngine.addSeparator();
			menuEngine.add(menuNtService);
			menuNtService.add(ntHelp);
			menuNtService.addSeparator();
			menuNtService.add(ntRegisterControl);
			menuNtService.addSeparator();
			menuNtService.add(ntService);
		} else {
			menuEngine.addSeparator();
			menuEngine.add(schedulerUnixService);
		}
		menuSettings.add(settingsWindow);
		menuSettings.add(settingsAppendFilename);
		menuSettings.addSeparator();
		menuSettings.add(settingsBrowser);
		menuSettings.add(settingsEmailProfiles);
		menuSettings.add(settingsEmailNotify);
		menuSettings.addSeparator();
		// The separator sits inside the check, so programs without the FTP profile items get no
		// extra separator here.
		if (Programs.getProgram().equals("Automize")) {
			menuSettings.add(ftpProfiles_jscape);
			menuSettings.add(ftpProfiles);
			menuSettings.addSeparator();
		}
		// && binds tighter than ||, so this reads as (program check and edition "Enterprise") or
		// SSH add-on equal to "yes". The add-on flag alone is enough. For example, any program
		// whose getSsh2() returns "yes" shows both SSH items whatever its edition.
		if (Programs.getProgram().equals("Automize") && Programs.getEdition().equals("Enterprise") || OptionalAddons.getSsh2().equals("yes")) {
			menuSettings.add(ssh2Profiles_jscape);
			menuSettings.add(ssh2Profiles);
			menuSettings.addSeparator();
		}
		// Same shape as the SSH test: either the program's Enterprise edition or getEnc()
		// returning "yes" shows the encryption settings item.
		if (Programs.getProgram().equals("Automize") && Programs.getEdition().equals("Enterprise") || OptionalAddons.getEnc().equals("yes")) {
			menuSettings.add(encryptSettings);
			menuSettings.addSeparator();
		}
		// These three password-related items are added for every program, edition and platform.
		menuSettings.add(settingsPasswordEncryption);
		menuSettings.add(settingsAdminPassword);
		menuSettings.add(settingsPasswordManager);
		
		// The separator is added inside the check so that, without the add-ons item, the Settings
		// menu does not end on a separator.
		if (Programs.getProgram().equals("Automize")) {
			menuSettings.addSeparator();
			menuSettings.add(settingsAddons);
		}
		menuLogs.add(logsLogfile);
		menuLogs.add(logsManager);
		menuLogs.addSeparator();
		// The FTP log item appears only for the three program names tested here.
		if (Programs.getProgram().equals("Automize") || Programs.getProgram().equals("AbleFtp") || Programs.getProgram().equals("JaSFtp")) menuLogs.add(logsFtpLog);
		// The parentheses limit the edition test to the second program name. The first name gets
		// the encryption log item in any edition.
		if (Programs.getProgram().equals("AutoKrypt") || (Programs.getProgram().equals("Automize") && Programs.getEdition().equals("Enterprise"))) menuLogs.add(logsEncryptLog);
		menuLogs.addSeparator();
		menuLogs.add(logsActivity);
		menuLogs.add(logsOutput);
		menuLogs.add(logsTasks);
		menuLogs.addSeparator();
		menuLogs.add(logsDebug);
		
		menuHelp.add(helpLocal);
		menuHelp.add(helpTips);
		menuHelp.addSeparator();
		menuHelp.add(helpWebsite);
		menuHelp.add(helpEmail);
		menuHelp.addSeparator();
		
		// Every program except the one named here shows Purchase. The License item on the next
		// line is always shown.
		if (!Programs.getProgram().equals("JaBack")) menuHelp.add(helpPurchase);
		menuHelp.add(helpRegister);
		
		menuHelp.addSeparator();
		menuHelp.add(helpAbout);
		menuHelp.add(helpVersion);
		menuHelp.addSeparator();
		menuHelp.add(helpDebug);
		
		menuVariables.add(variablesInfo);
		menuVariables.add(variablesSyntax);
		menuVariables.addSeparator();
		menuVariables.add(variablesTaskList);
		menuVariables.add(variablesSystem);
		menuVariables.add(variablesUser);
		menuVariables.add(variablesJava);
		
		// The regex and zip items are always present. The database, web viewer and macro items
		// depend on the program name or, for the macro item, on getWinMacro() returning "yes".
		menuUtil.add(utilRegex);
		if (Programs.getProgram().equals("Automize")) menuUtil.add(utilDBMetaData);
		menuUtil.add(utilZip);
		if (Programs.getProgram().equals("Automize") || Programs.getProgram().equals("AbleFtp") || Programs.getProgram().equals("JaSFtp")) menuUtil.add(utilWebViewer);
		if (OptionalAddons.getWinMacro().equals("yes")) menuUtil.add(utilMacro);
		// The commandline submenu is nested in Utilities first and filled afterwards; the JMenu
		// keeps its own item list, so this order is fine.
		menuUtil.add(menuCommandline);
		menuCommandline.add(utilCLM);
		menuCommandline.addSeparator();
		menuCommandline.add(utilTaskRunner);
		menuCommandline.add(utilSetParameters);
		// Only the Enterprise edition of that program gets the web interface item. Unlike the
		// Settings checks, no add-on flag can enable it.
		if (Programs.getProgram().equals("Automize") && Programs.getEdition().equals("Enterprise")) {
			menuUtil.add(utilWebInterface);
		}
				
		// The order of these add calls sets the left-to-right order on the bar. The commandline
		// and NT service menus are not added here because they are nested.
		add(menuFile);
		add(menuEngine);
		add(menuSettings);
		add(menuUtil);
		add(menuVariables);
		add(menuLogs);
		add(menuHelp);

		// Add ActionListener
		utilTaskRunner.addActionListener(this);
		// This listener is attached to every item, whatever the program, edition, add-on and OS
		// checks above decided. An item not placed in any menu cannot be shown or clicked, so its
		// listener only matters once the item is placed.
		utilSetParameters.addActionListener(this);
		fileEdition.addActionListener(this);
		fileFind.addActionListener(this);
		fileImportExport.addActionListener(this);
		fileConvert.addActionListener(this);
		fileConvert7.addActionListener(this);
		fileConvertChainToScript.addActionListener(this);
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
		schedulerUnixService.addActionListener(this);

		settingsWindow.addActionListener(this);
		settingsBrowser.addActionListener(this);
		settingsEmailProfiles.addActionListener(this);
		settingsEmailNotify.addActionListener(this);
		settingsAppendFilename.addActionListener(this);
		settingsFileInUse.addActionListener(this);
		settingsAdminPassword.addActionListener(this);
		settingsPasswordManager.addActionListener(this);
		settingsPasswordEncryption.addActionListener(this);
		settingsAddons.addActionListener(this);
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
		utilMacro.addActionListener(this);
		utilCLM.addActionListener(this);
		utilWebInterface.addActionListener(this);
		ntService.addActionListener(this);
		ntRegisterControl.addActionListener(this);
		ntHelp.addActionListener(this);
	}

    /**
     * Handles action events for the menu
     *
     * @param e the action event
     */
	@Override
	public void actionPerformed(ActionEvent e) {

		// Dispatch is one if/else chain tested top to bottom, and the first branch whose string
		// equals the action command wins. Each label is looked up again through MessagesGui on
		// every click, so the lookup must return the same text it gave when the item was built.
		// For example, clicking About gives cmd equal to getString("Automize.helpAbout"), which
		// fails every earlier test and then opens About.
		try {
			// A JMenuItem's action command defaults to its label unless setActionCommand is
			// called, and this class never calls it, so cmd is the displayed text.
			String cmd = e.getActionCommand();
			// The source is kept for the four items compared by identity: utilRegex,
			// utilWebInterface, schedulerScheduleInfo and schedulerStartupTasks.
			Object evt = e.getSource();
			if (cmd.equals(MessagesGui.getString("Automize.helpWebsite"))) {
				// Either hands the address to the system browser through OpenBrowser, or starts a
				// separate JVM whose main class is "Online" with MAIN_FOLDER as its working
				// directory.
				if (SettingsWindow.useSystemBrowser()) {
					OpenBrowser.displayURL("http://www.vendor.example");
				} else {
					String url = "http://www.vendor.example";
					String user_dir = Paths.MAIN_FOLDER;
					String main_class = "Online";
					// EngineLauncher builds the full command line from the main class name and one
					// argument. The process is started but never waited for, so the click returns
					// at once.
					String command = EngineLauncher.getCommandline(main_class, url);
					File workingDir = new File(user_dir);
					// A null environment array makes the child inherit this process's environment.
					// An IOException, for example from a program that cannot be started, lands in
					// the catch block below.
					Runtime.getRuntime().exec(command, null, workingDir);
				}

			} else if (cmd.equals(MessagesGui.getString("Automize.helpEmail"))) {
				new EmailSupport(parentFrame);

			} else if (cmd.equals(MessagesGui.getString("Automize.helpLocal"))) {
				new HelpFile("default");

			} else if (cmd.equals(MessagesGui.getString("Automize.helpPurchase"))) {
				String url = "file:" + Paths.MAIN_FOLDER + File.separator+ "help" + File.separator + Engine.getLanguage() + File.separator + "gui" + File.separator + "purchase.htm";
				if(SettingsWindow.useSystemBrowser()){
					// On Windows the string is parsed as a URL and getFile() strips the "file:"
					// prefix, then File.getPath() normalises it, so the browser receives a plain
					// file path. Other systems pass the URL as built.
					if (System.getProperty("os.name").toLowerCase().startsWith("windows")){
						String path = new URL(url).getFile();
						File f = new File(path);
						url = f.getPath();
					}
					OpenBrowser.displayURL(url);
				}else{
					// Online is given to a new Thread as its Runnable and started, so this
					// event-thread call returns without waiting for it.
					Thread t = new Thread(new Online(url));
					t.start();
				}

			}else if (cmd.equals("License")) {
				// For one program name this shows a plain message dialog owned by this menu bar.
				// Every other program opens RegistrationWindow with false.
				if(Programs.getProgram().equals("JaBack")){
					JOptionPane.showMessageDialog(this, "JaBack is FREE for personal, commercial, government, military, or other organization use");
				}else{
					new RegistrationWindow(false);
				}
				

			} else if (cmd.equals(MessagesGui.getString("Automize.helpTips"))) {
				new Splash();

			} else if (cmd.equals(MessagesGui.getString("Automize.helpAbout"))) {
				new About(parentFrame);

			} else if (cmd.equals(MessagesGui.getString("Automize.helpDebug"))) {
				new Debug(parentFrame);

			} else if (cmd.equals(MessagesGui.getString("Automize.helpVersion"))) {
				String path = Paths.MAIN_FOLDER + File.separator + "version_history.txt";
				// The same file is passed both as a File and as its absolute path string. The last
				// flag is false here, while the log views below pass true.
				new LogViewer(new File(path), new File(path).getAbsolutePath(), true, true, true, true, false);

			} else if (cmd.equals(MessagesGui.getString("Automize.language"))) {
				new SetLanguage();

			} else if (cmd.equals(MessagesGui.getString("Automize.edition"))) {
				new SetEdition();

			} else if (cmd.equals(MessagesGui.getString("Automize.fileImportExport"))) {
				new ImportExport(parentFrame);

			} else if (cmd.equals("Convert Chain to Visual Script")) {
				new ConvertChainToTaskSequence();

			} else if (cmd.equals(MessagesGui.getString("Automize.fileConvert"))) {
				new ConvertOld();
			} else if (cmd.equals(CONVERT_7_X_8_X_DATA)) {
				new Convert7();
			} else if (cmd.equals(MessagesGui.getString("Automize.findReplace"))) {
				new FindReplace();

			} else if (cmd.equals(MessagesGui.getString("Automize.backup"))) {
				// Backup and Restore both construct BackupRestore. The localized label string
				// passed in is the only thing that differs between the two branches.
				new BackupRestore(MessagesGui.getString("Automize.backup"));

			} else if (cmd.equals(MessagesGui.getString("Automize.restore"))) {
				new BackupRestore(MessagesGui.getString("Automize.restore"));

			} else if (cmd.equals(MessagesGui.getString("Automize.exit"))) {
				// Exit goes through GuiShutdown.selectedExit(). No other work is done in this
				// method for the click.
				GuiShutdown.selectedExit();

			} else if (cmd.equals("ViewLogs")) {
				// Matches the literal "ViewLogs" and opens the same output log, Log.out, as the
				// logOutput branch below.
				new LogViewer(Log.out, Log.out.getAbsolutePath(), true, true, true, true, true);

			} else if (cmd.equals(MessagesGui.getString("Automize.settingsWindow"))) {
				new SettingsWindow(parentFrame);

			} else if (cmd.equals(MessagesGui.getString("Automize.httpProxy"))) {
				new BrowserDialog(parentFrame);

			} else if (cmd.equals(MessagesGui.getString("Automize.emailProfiles"))) {
				new EmailProfiles(parentFrame);

			} else if (cmd.equals(MessagesGui.getString("Automize.emailNotify"))) {
				new EmailNotify(parentFrame);

			} else if (cmd.equals(MessagesGui.getString("Automize.adminPassword"))) {
				new AdminPassword(parentFrame);

			} else if (cmd.equals(MessagesGui.getString("Automize.passwordManager"))) {
				new PasswordManager();

			} else if (cmd.equals(MessagesGui.getString("Automize.passwordEncryption"))) {
				new PasswordEncryption(parentFrame);

			} else if (cmd.equals(MessagesGui.getString("Automize.optionalAddons"))) {
				new OptionalAddons();
				
			} else if (cmd.equals(MessagesGui.getString("Automize.appendFilename"))) {
				new AppendFilenameDialog(parentFrame);
				
			} else if (cmd.equals(MessagesGui.getString("FileInUseSettings.0"))) {
				new FileInUseSettings(parentFrame);

			} else if (cmd.equals(MessagesGui.getString("Automize.logfileDialog"))) {
				new LogfileDialog();

			} else if (cmd.equals(MessagesGui.getString("Automize.logManagerDialog"))) {
				new LogManager(parentFrame);

			} else if (cmd.equals(MessagesGui.getString("Automize.ftpLogDialog"))) {
				new FtpLog();

			} else if (cmd.equals(MessagesGui.getString("Automize.encryptLogDialog"))) {
				new EncryptLog();
				
			} else if (cmd.equals(MessagesGui.getString("Automize.logDebug"))) {
				// The debug, activity and output log branches each open the matching Log file in
				// LogViewer with all five flags true.
				new LogViewer(Log.debug, Log.debug.getAbsolutePath(), true, true, true, true, true);

			} else if (cmd.equals(MessagesGui.getString("Automize.logActivity"))) {
				new LogViewer(Log.act, Log.act.getAbsolutePath(), true, true, true, true, true);

			} else if (cmd.equals(MessagesGui.getString("Automize.logOutput"))) {
				new LogViewer(Log.out, Log.out.getAbsolutePath(), true, true, true, true, true);

			} else if (cmd.equals(MessagesGui.getString("Automize.logTasks"))) {
				new Tasklog(parentFrame);

			} else if (cmd.equals(MessagesGui.getString("Automize.encryptSettings"))) {
				new EncryptBrowser();

			} else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES"))) {
				// Compares against an engine resource string from Messages rather than
				// MessagesGui, and opens Variables with an empty second argument.
				new Variables(parentFrame, "");

			} else if (cmd.equals(MessagesGui.getString("Automize.variablesUser"))) {
				new UserVariableDialog();

			} else if (cmd.equals(MessagesGui.getString("Automize.variablesSyntax"))) {
				new VariablesSyntax();

			} else if (cmd.equals(MessagesGui.getString("Automize.variablesInfo"))) {
				new HelpFile(MessagesGui.getString("Automize.variables"));

			} else if (cmd.equals(MessagesGui.getString("Automize.variablesSystem"))) {
				new HelpFile(MessagesGui.getString("Automize.variablesSystem"));

			} else if (cmd.equals(MessagesGui.getString("Automize.variablesTaskList"))) {
				new TaskVariablesDialog();

			} else if (cmd.equals(MessagesGui.getString("Automize.variablesJava"))) {
				// The file name is fixed inside SETTINGS_FOLDER, so each click reuses the same
				// file.
				String file = Paths.SETTINGS_FOLDER + File.separator + "systemProps.jsd";
				File outputFile = new File(file);
				// The helper runs before the viewer is built, so the viewer opens the file after
				// utilSysProperties has finished with it.
				UtilityMethods.utilSysProperties(outputFile);
				new LogViewer(outputFile, outputFile.getAbsolutePath(), true, true, true, true, false);

			} else if (evt == utilRegex) {
				// Because this test is by identity, the literal label "Regular Expression Tester"
				// is never compared.
				new RegexTester();

			} else if (cmd.equals(MessagesGui.getString("Automize.utilDBMetadata"))) {
				new DBMetadata();

			} else if (cmd.equals(MessagesGui.getString("Automize.utilWebViewer"))) {
				new WebDownloadView();

			} else if (cmd.equals(MessagesGui.getString("Automize.utilityMacro"))) {
				File dir = new File(Paths.MAIN_FOLDER);
				// Starts Macro.exe with MAIN_FOLDER as the working directory and does not wait for
				// it. A failure to start is reported through the catch block.
				Runtime.getRuntime().exec("Macro.exe", null, dir);

			} else if (cmd.equals(MessagesGui.getString("Automize.utilCLM"))) {
				new HelpFile(MessagesGui.getString("Automize.utilCLM"));
				
			} else if (evt == utilWebInterface) {
				// Reached by source identity; opens WebInterfaceWindow owned by parentFrame.
				new WebInterfaceWindow(parentFrame);

			} else if (cmd.equals(MessagesGui.getString("Automize.taskRunners"))) {
				new TaskRunner();

			} else if (cmd.equals(MessagesGui.getString("Automize.setParameters"))) {
				new SetParametersViaCommandlineDialog();

			} else if (cmd.equals(MessagesGui.getString("Automize.ntHelp"))) {
				// The NT help page is looked up with the ntService label, not the ntHelp label.
				new HelpFile(MessagesGui.getString("Automize.ntService"));

			} else if (cmd.equals(MessagesGui.getString("Automize.ntUnregisterControl6x"))) {
				File dir = new File(Paths.MAIN_FOLDER);
				// regsvr32 with /u unregisters the control file. Runtime.exec(String) splits the
				// command on whitespace, so "/u" and the file name become separate arguments.
				Runtime.getRuntime().exec("regsvr32.exe /u SvcIt_v6.ocx", null, dir);

			} else if (cmd.equals(MessagesGui.getString("Automize.ntRegisterControl"))) {
				File dir = new File(Paths.MAIN_FOLDER);
				// Registers the control with regsvr32 run from MAIN_FOLDER, so the relative .ocx
				// name is resolved against that folder.
				Runtime.getRuntime().exec("regsvr32.exe SvcIt.ocx", null, dir);

			} else if (cmd.equals(MessagesGui.getString("Automize.ntService"))) {
				File dir = new File(Paths.MAIN_FOLDER);
				// Starts the service program from MAIN_FOLDER without waiting for it to finish.
				Runtime.getRuntime().exec("GalbelorService9.exe", null, dir);

			} else if (cmd.equals(MessagesGui.getString("Automize.utilZip"))) {
				new ZipViewer();
				
			} else if (cmd.equals(MessagesGui.getString("Automize.schedulerInfo"))) {
				// Scheduler information is delegated to GuiEngineUtils with the argument true.
				GuiEngineUtils.infoScheduler(true);
				
			} else if (cmd.equals(MessagesGui.getString("Automize.schedulerTaskInfo"))) {
				new TaskInformationWindow();
				
			} else if (evt == schedulerScheduleInfo) {
				// Reached by source identity, so the literal "Schedule Information" label plays no
				// part in dispatch.
				new ScheduleInformationWindow();

			} else if (cmd.equals(MessagesGui.getString("Automize.schedulerStop"))) {
				// Stop and start go straight to GuiEngineUtils. Their labels differ, so their
				// order in this chain does not matter.
				GuiEngineUtils.stopScheduler();

			} else if (cmd.equals(MessagesGui.getString("Automize.schedulerStart"))) {
				GuiEngineUtils.startScheduler();

			} else if (cmd.equals(MessagesGui.getString("Automize.unixService"))) {
				new UnixService(parentFrame);

			} else if (cmd.equals(MessagesGui.getString("Automize.engineSettings"))) {
				new EngineSettings(parentFrame);
			} else if (cmd.equals(MessagesGui.getString("Automize.schedulerSynchronize"))) {
				new SchedulerSynchronize(parentFrame);
			} else if (cmd.equals(MessagesGui.getString("Automize.taskWaitTime"))) {
				new TaskWaitTime();
			} else if (cmd.equals(MessagesGui.getString("Automize.externalProcess"))) {
				new RunTaskAsExternalProcessSettings();
			} else if (evt == schedulerStartupTasks) {
				// Reached by source identity for the literal "Startup Tasks" item.
				new StartupTasks();
			} else if (cmd.equals(MessagesGui.getString("Automize.utilFtpProfiles"))) {
				// This branch and the FTP browser branch below launch the same browser class in a
				// new process with an empty argument. The window therefore runs outside this JVM
				// and is not owned by parentFrame.
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.commons.FtpBrowser", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec(command, null, workingDir);
			} else if (cmd.equals(MessagesGui.getString("Automize.utilFtpBrowser"))) {
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.commons.FtpBrowser", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec(command, null, workingDir);
			} else if (cmd.equals(MessagesGui.getString("Automize.utilFtpProfiles_jscape"))) {
				// The second FTP profiles item launches a different browser class, again as a
				// separate process from MAIN_FOLDER.
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.jscape.FtpBrowser_jscape", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec(command, null, workingDir);
			} else if (cmd.equals(MessagesGui.getString("Automize.utilFtpBrowser_jscape"))) {
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.jscape.FtpBrowser_jscape", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec(command, null, workingDir);
			} else if (cmd.equals(MessagesGui.getString("Automize.sshProfiles"))) {
				// The two SSH profile items each start their own SFTP browser class in a new
				// process, in the same way as the FTP branches.
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.maverick.SFtpBrowser", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec(command, null, workingDir);
			} else if (cmd.equals(MessagesGui.getString("Automize.sshProfiles_jscape"))) {
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.jscape.SFtpBrowser_jscape", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec(command, null, workingDir);
			} else {
				// Reached when no branch matches, for example when a label changed in only one of
				// the two places it is used. Shows a localized unknown-command error with no
				// parent window.
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Automize.unknownComm"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			}

		} catch (Exception e1) {
			// Any Exception from a branch is shown by its toString() and written to the debug log.
			// This includes an IOException from exec and a failure inside a dialog constructor.
			// The menu stays usable for the next click.
			JOptionPane.showMessageDialog(null, e1.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e1);
		}
	}

}
