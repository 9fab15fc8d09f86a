/*
 * Builds and runs the main administration window. main prepares the program name, logging, locale,
 * edition, time zone and admin password, constructs the frame, loads the task and schedule panes,
 * checks registration, and then starts or detects the engine. The constructor assembles the frame
 * in a fixed order: status bar and size, a menu bar whose contents depend on the operating system
 * name and the edition, two tabbed panes held in GlobalsGui, a toolbar, and finally the listeners.
 * Menu items report to this frame's actionPerformed, which picks an action by comparing the
 * event's command text, by default the item's localized label, with the same message lookups that
 * built the labels. Actions either open dialogs or start external processes with the main folder
 * as working directory.
 */
package com.galbelor.gui;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Registration;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.core.EngineSettings;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.core.GuiEngineUtils;
import com.galbelor.gui.core.GuiShutdown;
import com.galbelor.gui.core.RunTaskAsExternalProcessSettings;
import com.galbelor.gui.core.SchedulePane;
import com.galbelor.gui.core.SchedulerSynchronize;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskWaitTime;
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
import com.galbelor.gui.mods.archive.ZipViewer;
import com.galbelor.gui.mods.database.DBMetadata;
import com.galbelor.gui.mods.database.DBSelect;
import com.galbelor.gui.mods.email.Email;
import com.galbelor.gui.mods.email.EmailBulk;
import com.galbelor.gui.mods.email.EmailCheck;
import com.galbelor.gui.mods.email.EmailNotify;
import com.galbelor.gui.mods.email.EmailProfiles;
import com.galbelor.gui.mods.email.EmailSupport;
import com.galbelor.gui.mods.encrypt.gpg.Decrypt;
import com.galbelor.gui.mods.encrypt.gpg.Encrypt;
import com.galbelor.gui.mods.encrypt.gpg.EncryptBrowser;
import com.galbelor.gui.mods.encrypt.gpg.EncryptLog;
import com.galbelor.gui.mods.ftp.Ftp;
import com.galbelor.gui.mods.ftp.FtpCommand;
import com.galbelor.gui.mods.ftp.FtpLog;
import com.galbelor.gui.mods.ftp.FtpMonitor;
import com.galbelor.gui.mods.http.UrlMonitor;
import com.galbelor.gui.mods.http.Web;
import com.galbelor.gui.mods.http.WebDownloadView;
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
import com.galbelor.gui.mods.net.Ping;
import com.galbelor.gui.mods.net.Remote;
import com.galbelor.gui.mods.net.Telnet;
import com.galbelor.gui.mods.net.TelnetAdv;
import com.galbelor.gui.mods.script.Chain;
import com.galbelor.gui.mods.script.Command;
import com.galbelor.gui.mods.script.Scripts;
import com.galbelor.gui.mods.sftp.SFtp;
import com.galbelor.gui.mods.sftp.SFtpMonitor;
import com.galbelor.gui.mods.sftp.SFtpSynchronize;
import com.galbelor.gui.mods.sftp.SSH2;
import com.galbelor.gui.mods.text.TextSearch;
import com.galbelor.gui.mods.var.SetParametersDialog;
import com.galbelor.gui.mods.var.TaskRunner;
import com.galbelor.gui.mods.var.TaskVariablesDialog;
import com.galbelor.gui.mods.var.UserVariableDialog;
import com.galbelor.gui.mods.var.Variables;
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
import com.galbelor.gui.mods.windows.WinCommand;
import com.galbelor.gui.utils.About;
import com.galbelor.gui.utils.AdminPassword;
import com.galbelor.gui.utils.AppendFilenameDialog;
import com.galbelor.gui.utils.BackupRestore;
import com.galbelor.gui.utils.BrowserDialog;
import com.galbelor.gui.utils.ConvertOld;
import com.galbelor.gui.utils.FileInUseSettings;
import com.galbelor.gui.utils.FindReplace;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.ImportExport;
import com.galbelor.gui.utils.LogManager;
import com.galbelor.gui.utils.LogViewer;
import com.galbelor.gui.utils.LogfileDialog;
import com.galbelor.gui.utils.Online;
import com.galbelor.gui.utils.OpenBrowser;
import com.galbelor.gui.utils.OptionalAddons;
import com.galbelor.gui.utils.PasswordEncryption;
import com.galbelor.gui.utils.PasswordManager;
import com.galbelor.gui.utils.RegistrationWindow;
import com.galbelor.gui.utils.SetEdition;
import com.galbelor.gui.utils.SetLanguage;
import com.galbelor.gui.utils.SettingsWindow;
import com.galbelor.gui.utils.Splash;
import com.galbelor.gui.utils.Tasklog;
import com.galbelor.gui.utils.UnixService;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Serves as the main window and as the single ActionListener for the menu items it builds, so menu
 * behaviour for those items is decided in actionPerformed at the end of the class.
 */
public class Automize extends JFrame implements ActionListener {
	/**
	 * Holds the frame created in main so other classes can reach the main window statically; it
	 * stays null until the constructor has fully returned, so code run during construction cannot
	 * rely on it.
	 */
	public static JFrame mainframe;
	public static Locale currentLocale;
	private static final long serialVersionUID = 1L;
	/**
	 * Menu bar filled in constructMenu and installed on this frame with setJMenuBar once all
	 * top-level menus are attached.
	 */
	private JMenuBar theMenu;
	/**
	 * Top-level menus and submenus, kept as fields only so constructMenu can nest them; none of
	 * them is given a listener. Several share a label with a task item, such as the FTP menu and
	 * the FTP task, which is harmless because only items reach actionPerformed.
	 */
	private JMenu menuFile, menuScheduler, menuHelp, menuSettings, menuTasks, menuLogs, menuUtil, menuCommandline, menuNtService, menuWindows, menuOffice, menuMisc, menuArch, menuEncrypt, menuFtp, menuEmail, menuNet, menuTelnet, menuWeb, menuMonitors, menuVariables, menuAdmin, menuSSH2;
	/**
	 * Menu items created in constructMenu and registered in constructListeners. A field left
	 * unassigned would make constructListeners throw NullPointerException, so a new item needs a
	 * line in both methods plus a branch in actionPerformed keyed on the same message string as
	 * its label.
	 */
	private JMenuItem fileLanguage, fileEdition, fileBackup, fileRestore, fileFind, fileImportExport, fileConvert, fileExit, schedulerInfo, schedulerStart, schedulerStop, schedulerSettings, schedulerSynchronize, schedulerWaitTime, schedulerExternalProcess, schedulerUnixService, settingsWindow, settingsBrowser, settingsEmailProfiles, settingsEmailNotify, settingsAppendFilename, settingsFileInUse, settingsPasswordEncryption, settingsAdminPassword, settingsPasswordManager, settingsAddons, logsLogfile, logsFtpLog, logsEncryptLog, logsManager, logsDebug, logsActivity, logsOutput, logsTasks, helpWebsite, helpEmail, helpLocal, helpTips, helpPurchase, helpRegister, helpAbout, helpVersion, winCommandTask, openDocTask, macroTask, shutdownTask, excelTask, accessTask, pptTask, wordTask, copyTask, synchronizeTask, textSearchTask, printTask, deleteTask, zipTask, unzipTask, encryptSettings, encryptTask, decryptTask, commandTask, macLaunchTask, ftpTask, emailTask, emailBulkTask, emailCheckTask, webTask, ftpCommandTask, urlMonitorTask, messageTask, echoTask, delayTask, alarmTask, wakeupTask, keyStrokesTask, dirChangeTask, dirMonitorTask, fileMonitorTask, logMonitorTask, dirLoopTask, ftpMonitorTask, chainTask, restartTask, dbSelectTask, pingTask, telnetTask, telnetAdvTask, remoteTask, archiveLogsTask, autoBackupTask, emailLogsTask, scriptTask, utilZip, utilDBMetaData, utilFtpConnect, utilFtpBrowser, utilWebViewer, utilMacro, utilTaskRunner, utilSetParameters, utilCLM, ntService, ntRegisterControl, ntUnregisterControl6x, ntHelp, variablesTask, variablesOutputTask, variablesManipulateTask, variablesMathTask, variablesUser, variablesSyntax, variablesInfo, variablesSystem, variablesTaskList, variablesJava, ssh2Profiles, ssh2Keygen, ssh2Task, sftpTask, sftpMonitorTask, sftpSynchronizeTask;

	/**
	 * Application main entry point.
	 */
	public static void main(String[] args) {
		// Any exception from the startup steps ends main with an error dialog and a debug log
		// entry; the steps after the failing one are skipped, so for example a failed engine
		// launch also skips posting the registration data.
		try {
			// Registers the program name before any other engine or GUI call in this method; the
			// frame title later comes from Programs as well.
			Programs.setProgram("Automize");

			Engine.getEnginePort();

			// Logging is set up before the first Log.log call further down.
			Log.initialize();

			// Runs before any window is built, ahead of the localized labels that the constructor
			// creates.
			Engine.resetApplicationLocale();

			// An empty stored edition opens the edition dialog before the frame exists, because
			// constructMenu reads the stored edition to decide whether the encryption and SSH2
			// submenus appear.
			if (Programs.getStoredEdition().equals("")) new SetEdition();

			// Time zone is reset before the frame, the panes and the engine are touched.
			Engine.resetApplicationTimeZone();

			// The admin password check happens before the main frame is constructed, so it runs
			// ahead of every menu and pane.
			AdminPassword.checkAdminPassword();

			// Constructing the frame builds and shows the whole window; the static reference is
			// assigned only after the constructor returns.
			mainframe = new Automize();

			// Pane start-up configuration runs only after the constructor has created the TaskPane
			// and SchedulePane instances in constructCenter; the task pane goes first, then the
			// schedule pane.
			TaskPane.startupConfiguration();

			SchedulePane.startupConfiguration();

			// Records the start in the activity log, the same Log.act target that the Logs menu
			// opens in a viewer.
			Log.log(Log.act, MessagesGui.getString("Automize.adminStarted"));

			// Check for license key
			Registration reg = new Registration();
			// An invalid or missing stored key opens the registration window, and startup
			// continues after that call returns; the same Registration object is reused for
			// postData at the end.
			if (!reg.isTheStoredRegistrationKeyValid()) new RegistrationWindow();

			// When the engine settings ask for it, the engine is launched from here; otherwise the
			// window only checks whether an engine is already running and colours the engine
			// button to match.
			if (EngineSettings.startEngine()) {
				EngineLauncher el = new EngineLauncher();
				// start then join: the launch runs on its own thread, but main waits for it to
				// finish, so status and isStarted are read only after the launcher is done, and
				// join also makes that thread's writes visible here.
				el.start();
				el.join();
				// The launcher's status text goes to the status bar whether or not the start
				// succeeded, so a failed launch still shows its reason.
				GlobalsGui.setStatusText(el.status);
				if (el.isStarted()) {
					GlobalsGui.setEngineButton("green");
					// The same scheduler info call that the Engine info menu item makes with true;
					// here it is made with false, and only after a successful start.
					GuiEngineUtils.infoScheduler(false);
				}
			} else {
				// With automatic start off, the button turns green only if an engine is found
				// already running; otherwise it is left as it is.
				if (EngineLauncher.isEngineRunning()) GlobalsGui.setEngineButton("green");
			}

			// Registration data is posted last, after the engine step, and only when no earlier
			// step threw.
			reg.postData();
		} catch (Exception e) {
			// e.toString gives the class name plus the message, so the dialog still says something
			// useful when the message is null.
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	} // main

	/**
	 * Builds the frame in a required order. constructMainframe creates GlobalsGui.statusLabel,
	 * used at the end of this constructor; constructMenu assigns the item fields that
	 * constructListeners registers; constructCenter assigns GlobalsGui.tableTabbedPane, which
	 * desktopConfiguration adds to the content pane. Moving constructListeners before
	 * constructMenu, or desktopConfiguration before constructCenter, would pass null references to
	 * those steps.
	 */
	public Automize() {
		// Runs first, before any component of this frame is created.
		GuiUtils.setLookAndFeel(this);
		constructMainframe();
		constructMenu();
		constructCenter();
		desktopConfiguration();
		constructListeners();

		// Window events go to an AutomizeClosure built around this frame; closing behaviour is
		// decided there, not in this class.
		addWindowListener(new AutomizeClosure(this));

		// Replaces the wait text set in constructMainframe once the whole window is assembled,
		// matching the text main logs to the activity log.
		GlobalsGui.statusLabel.setText(MessagesGui.getString("Automize.adminStarted"));

		// The startup window setting is compared with two stored keys. The icon setting hands the
		// frame to GlobalsGui.selectedIconify, the same call the iconify toolbar command makes,
		// and any other value leaves the frame in its normal state.
		if (SettingsWindow.getStartupWindow().equals("SettingsWindow.iconWindow")) GlobalsGui.selectedIconify(this);
		// The minimized setting iconifies the frame through the standard Frame state instead of
		// the GlobalsGui call used above.
		if (SettingsWindow.getStartupWindow().equals("SettingsWindow.minimizedWindow")) this.setState(Frame.ICONIFIED);
	}

	/**
	 * Sets up the status bar, size, position, icon and title, then shows the frame before the menu
	 * bar and panes exist, and finally creates the help file object and the optional startup tips.
	 */
	void constructMainframe() {
		// Show status
		GlobalsGui.statusLabel = new JLabel(MessagesGui.getString("Automize.pleaseWait"));
		// The label lives in the static GlobalsGui.statusLabel so other code, such as main with
		// the launcher status, can update it; this panel pins it to the left of the bottom edge.
		JPanel statusPanel = new JPanel(new BorderLayout(0, 0));
		statusPanel.add(GlobalsGui.statusLabel, BorderLayout.WEST);

		// Compute screen start size based on screen dimension
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The frame starts at 85 percent of screen width and 75 percent of screen height.
		// Multiplying before dividing keeps integer precision: a 1920 by 1080 screen gives
		// 1920*17/20 = 1632 and 1080*15/20 = 810.
		int frameWidth = scrnSize.width * 17 / 20;
		int frameHeight = scrnSize.height * 15 / 20;
		// The zero origin is only a starting point; GuiUtils.centerMe is called afterwards with
		// this size already set.
		this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		this.getContentPane().setLayout(new BorderLayout(0, 0));
		// The status panel takes the SOUTH slot of this BorderLayout; desktopConfiguration later
		// fills NORTH and CENTER of the same content pane.
		this.getContentPane().add(statusPanel, BorderLayout.SOUTH);
		this.setIconImage(GlobalsGui.getApplicationImage());
		GuiUtils.centerMe(this);
		// The title comes from Programs, whose program name main set before building this frame.
		this.setTitle(Programs.getProgramDisplayString());
		// The frame becomes visible here, before constructMenu and desktopConfiguration add the
		// menu bar and panes, so those parts are added to a frame already on screen.
		this.setVisible(true);

		// Create help file
		new HelpFile(this);

		// Startup tips dialog
		if (Splash.startupTips) new Splash();
	}

	/**
	 * Creates the menus and items with localized labels and mnemonics, mostly the first character
	 * of each label, then nests them. The Windows, Mac, NT service, encryption, SSH2 and script
	 * entries are included only when the operating system name or the edition allows.
	 */
	void constructMenu() {
		// Main menu
		theMenu = new JMenuBar();

		// Create menus
		menuFile = new JMenu(MessagesGui.getString("Automize.file"));
		// charAt(0) throws StringIndexOutOfBoundsException on an empty label, which would abort
		// construction and reach the catch in main. setMnemonic(char) turns a lowercase letter
		// into its uppercase key, so a label starting with f gives the F key.
		menuFile.setMnemonic(MessagesGui.getString("Automize.file").charAt(0));

		menuScheduler = new JMenu(MessagesGui.getString("Automize.engine"));
		menuScheduler.setMnemonic(MessagesGui.getString("Automize.engine").charAt(0));

		menuHelp = new JMenu(MessagesGui.getString("All.help"));
		menuHelp.setMnemonic(MessagesGui.getString("All.help").charAt(0));

		menuSettings = new JMenu(MessagesGui.getString("Automize.settings"));
		menuSettings.setMnemonic(MessagesGui.getString("Automize.settings").charAt(0));

		menuTasks = new JMenu(MessagesGui.getString("Automize.tasks"));
		menuTasks.setMnemonic(MessagesGui.getString("Automize.tasks").charAt(0));

		menuLogs = new JMenu(MessagesGui.getString("Automize.logs"));
		menuLogs.setMnemonic(MessagesGui.getString("Automize.logs").charAt(0));

		menuUtil = new JMenu(MessagesGui.getString("Automize.utilities"));
		menuUtil.setMnemonic(MessagesGui.getString("Automize.utilities").charAt(0));

		menuWindows = new JMenu(MessagesGui.getString("Automize.windowsSubmenu"));
		menuWindows.setMnemonic(MessagesGui.getString("Automize.windowsSubmenu").charAt(0));

		menuOffice = new JMenu(MessagesGui.getString("Automize.officeSubmenu"));
		menuOffice.setMnemonic(MessagesGui.getString("Automize.officeSubmenu").charAt(0));

		menuArch = new JMenu(MessagesGui.getString("Automize.archSubmenu"));
		menuArch.setMnemonic(MessagesGui.getString("Automize.archSubmenu").charAt(0));

		menuMisc = new JMenu(MessagesGui.getString("Automize.miscSubmenu"));
		menuMisc.setMnemonic(MessagesGui.getString("Automize.miscSubmenu").charAt(0));

		// Submenus named after a task type take their label from the engine's Messages bundle
		// rather than MessagesGui, using the same key that also labels the matching task item.
		menuFtp = new JMenu(Messages.getString("TaskTypes.FTP"));
		menuFtp.setMnemonic(Messages.getString("TaskTypes.FTP").charAt(0));

		menuNet = new JMenu(MessagesGui.getString("Automize.netSubmenu"));
		menuNet.setMnemonic(MessagesGui.getString("Automize.netSubmenu").charAt(0));

		menuTelnet = new JMenu(Messages.getString("TaskTypes.TELNET"));
		menuTelnet.setMnemonic(Messages.getString("TaskTypes.TELNET").charAt(0));

		menuEmail = new JMenu(MessagesGui.getString("Automize.emailSubmenu"));
		menuEmail.setMnemonic(MessagesGui.getString("Automize.emailSubmenu").charAt(0));

		menuWeb = new JMenu(MessagesGui.getString("Automize.webSubmenu"));
		menuWeb.setMnemonic(MessagesGui.getString("Automize.webSubmenu").charAt(0));

		menuMonitors = new JMenu(MessagesGui.getString("Automize.monitorsSubmenu"));
		menuMonitors.setMnemonic(MessagesGui.getString("Automize.monitorsSubmenu").charAt(0));

		menuVariables = new JMenu(MessagesGui.getString("Automize.variables"));
		menuVariables.setMnemonic(MessagesGui.getString("Automize.variables").charAt(0));

		menuSSH2 = new JMenu(Messages.getString("TaskTypes.SSH2"));
		menuSSH2.setMnemonic(Messages.getString("TaskTypes.SSH2").charAt(0));

		menuEncrypt = new JMenu(Messages.getString("TaskTypes.ENCRYPT"));
		menuEncrypt.setMnemonic(Messages.getString("TaskTypes.ENCRYPT").charAt(0));

		menuAdmin = new JMenu(MessagesGui.getString("Automize.menuAdmin"));
		menuAdmin.setMnemonic(MessagesGui.getString("Automize.menuAdmin").charAt(0));

		menuCommandline = new JMenu(MessagesGui.getString("Automize.menuCommandline"));
		menuCommandline.setMnemonic(MessagesGui.getString("Automize.menuCommandline").charAt(0));

		menuNtService = new JMenu(MessagesGui.getString("Automize.ntService"));
		menuNtService.setMnemonic(MessagesGui.getString("Automize.ntService").charAt(0));

		// Create menu items
		// Menu - File
		fileEdition = new JMenuItem(MessagesGui.getString("Automize.edition"));
		// File menu items; each label doubles as the action command that actionPerformed matches,
		// so the key used here and the key in its branch must stay identical.
		fileEdition.setMnemonic(MessagesGui.getString("Automize.edition").charAt(0));

		fileLanguage = new JMenuItem(MessagesGui.getString("Automize.language"));
		fileLanguage.setMnemonic(MessagesGui.getString("Automize.language").charAt(0));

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

		fileExit = new JMenuItem(MessagesGui.getString("Automize.exit"));
		fileExit.setMnemonic(MessagesGui.getString("Automize.exit").charAt(0));

		// Menu - Engine
		schedulerInfo = new JMenuItem(MessagesGui.getString("Automize.schedulerInfo"));
		// Engine menu items; the NT service submenu and the Unix service item are alternatives,
		// and only one of them is added for a given operating system.
		schedulerInfo.setMnemonic(MessagesGui.getString("Automize.schedulerInfo").charAt(0));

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

		// Menu - Settings
		settingsWindow = new JMenuItem(MessagesGui.getString("Automize.settingsWindow"));
		// Settings menu items; each opens its own dialog from actionPerformed, most of them owned
		// by this frame.
		settingsWindow.setMnemonic(MessagesGui.getString("Automize.settingsWindow").charAt(0));

		settingsBrowser = new JMenuItem(MessagesGui.getString("Automize.httpProxy"));
		settingsBrowser.setMnemonic(MessagesGui.getString("Automize.httpProxy").charAt(0));

		settingsEmailProfiles = new JMenuItem(MessagesGui.getString("Automize.emailProfiles"));
		settingsEmailProfiles.setMnemonic(MessagesGui.getString("Automize.emailProfiles").charAt(0));

		settingsEmailNotify = new JMenuItem(MessagesGui.getString("Automize.emailNotify"));
		settingsEmailNotify.setMnemonic(MessagesGui.getString("Automize.emailNotify").charAt(0));

		settingsAppendFilename = new JMenuItem(MessagesGui.getString("Automize.appendFilename"));
		settingsAppendFilename.setMnemonic(MessagesGui.getString("Automize.appendFilename").charAt(0));

		// Labelled from the FileInUseSettings key rather than an Automize key, and matched under
		// that same key in actionPerformed.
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

		// Menu - Logs
		logsLogfile = new JMenuItem(MessagesGui.getString("Automize.logfileDialog"));
		// Logs menu items; four of them open a LogViewer on a Log file, and the others open
		// dedicated log dialogs.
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

		// Menu - Help
		helpWebsite = new JMenuItem(MessagesGui.getString("Automize.helpWebsite"));
		// Help menu items; the website and purchase entries depend on the system browser setting
		// checked in actionPerformed.
		helpWebsite.setMnemonic(MessagesGui.getString("Automize.helpWebsite").charAt(0));

		helpEmail = new JMenuItem(MessagesGui.getString("Automize.helpEmail"));
		helpEmail.setMnemonic(MessagesGui.getString("Automize.helpEmail").charAt(0));

		helpLocal = new JMenuItem(MessagesGui.getString("Automize.helpLocal"));
		helpLocal.setMnemonic(MessagesGui.getString("Automize.helpLocal").charAt(0));

		helpTips = new JMenuItem(MessagesGui.getString("Automize.helpTips"));
		helpTips.setMnemonic(MessagesGui.getString("Automize.helpTips").charAt(0));

		helpPurchase = new JMenuItem(MessagesGui.getString("Automize.helpPurchase"));
		helpPurchase.setMnemonic(MessagesGui.getString("Automize.helpPurchase").charAt(0));

		helpRegister = new JMenuItem(MessagesGui.getString("Automize.helpRegister"));
		helpRegister.setMnemonic(MessagesGui.getString("Automize.helpRegister").charAt(0));

		helpAbout = new JMenuItem(MessagesGui.getString("Automize.helpAbout"));
		helpAbout.setMnemonic(MessagesGui.getString("Automize.helpAbout").charAt(0));

		helpVersion = new JMenuItem(MessagesGui.getString("Automize.helpVersion"));
		helpVersion.setMnemonic(MessagesGui.getString("Automize.helpVersion").charAt(0));

		// Add items
		// restart task
		restartTask = new JMenuItem(Messages.getString("TaskTypes.RESTART"));
		// Task items are labelled from the engine TaskTypes keys, and actionPerformed opens the
		// matching task dialog for each by comparing against the same key.
		restartTask.setMnemonic(Messages.getString("TaskTypes.RESTART").charAt(0));

		// Copy task
		copyTask = new JMenuItem(Messages.getString("TaskTypes.COPY"));
		copyTask.setMnemonic(Messages.getString("TaskTypes.COPY").charAt(0));

		// Synchronize task
		synchronizeTask = new JMenuItem(Messages.getString("TaskTypes.SYNCHRONIZE"));
		synchronizeTask.setMnemonic(Messages.getString("TaskTypes.SYNCHRONIZE").charAt(0));

		// Zip task
		zipTask = new JMenuItem(Messages.getString("TaskTypes.ZIP"));
		zipTask.setMnemonic(Messages.getString("TaskTypes.ZIP").charAt(0));

		// Unzip task
		unzipTask = new JMenuItem(Messages.getString("TaskTypes.UNZIP"));
		unzipTask.setMnemonic(Messages.getString("TaskTypes.UNZIP").charAt(0));

		// Encrypt Settings dialog
		encryptSettings = new JMenuItem(MessagesGui.getString("Automize.encryptSettings"));
		// The encryption settings item uses a GUI key, unlike the encrypt and decrypt task items
		// below, which use TaskTypes keys.
		encryptSettings.setMnemonic(MessagesGui.getString("Automize.encryptSettings").charAt(0));

		// Encrypt task
		encryptTask = new JMenuItem(Messages.getString("TaskTypes.ENCRYPT"));
		encryptTask.setMnemonic(Messages.getString("TaskTypes.ENCRYPT").charAt(0));

		// Decrypt task
		decryptTask = new JMenuItem(Messages.getString("TaskTypes.DECRYPT"));
		decryptTask.setMnemonic(Messages.getString("TaskTypes.DECRYPT").charAt(0));

		// Print task
		printTask = new JMenuItem(Messages.getString("TaskTypes.PRINT"));
		printTask.setMnemonic(Messages.getString("TaskTypes.PRINT").charAt(0));

		// Delete task
		deleteTask = new JMenuItem(Messages.getString("TaskTypes.DELETE_FILE"));
		deleteTask.setMnemonic(Messages.getString("TaskTypes.DELETE_FILE").charAt(0));

		// Command Task
		commandTask = new JMenuItem(Messages.getString("TaskTypes.COMMAND"));
		commandTask.setMnemonic(Messages.getString("TaskTypes.COMMAND").charAt(0));

		// Windows command task
		winCommandTask = new JMenuItem(Messages.getString("TaskTypes.WINCOMMAND"));
		winCommandTask.setMnemonic(Messages.getString("TaskTypes.WINCOMMAND").charAt(0));

		// Open document task
		openDocTask = new JMenuItem(Messages.getString("TaskTypes.OPEN_DOCUMENTS"));
		openDocTask.setMnemonic(Messages.getString("TaskTypes.OPEN_DOCUMENTS").charAt(0));

		// Macro task
		macroTask = new JMenuItem(Messages.getString("TaskTypes.MACRO"));
		macroTask.setMnemonic(Messages.getString("TaskTypes.MACRO").charAt(0));

		// Shutdown task
		shutdownTask = new JMenuItem(Messages.getString("TaskTypes.SHUTDOWN"));
		shutdownTask.setMnemonic(Messages.getString("TaskTypes.SHUTDOWN").charAt(0));

		// MS Access
		accessTask = new JMenuItem(Messages.getString("TaskTypes.ACCESS"));
		accessTask.setMnemonic(Messages.getString("TaskTypes.ACCESS").charAt(0));

		// MS Excel
		excelTask = new JMenuItem(Messages.getString("TaskTypes.EXCEL"));
		excelTask.setMnemonic(Messages.getString("TaskTypes.EXCEL").charAt(0));

		// MS Powerpoint
		pptTask = new JMenuItem(Messages.getString("TaskTypes.POWERPOINT"));
		pptTask.setMnemonic(Messages.getString("TaskTypes.POWERPOINT").charAt(0));

		// MS Word
		wordTask = new JMenuItem(Messages.getString("TaskTypes.WORD"));
		wordTask.setMnemonic(Messages.getString("TaskTypes.WORD").charAt(0));

		// MAC Launch task
		macLaunchTask = new JMenuItem(Messages.getString("TaskTypes.MACLAUNCH"));
		macLaunchTask.setMnemonic(Messages.getString("TaskTypes.MACLAUNCH").charAt(0));

		// Ftp task
		ftpTask = new JMenuItem(Messages.getString("TaskTypes.FTP"));
		ftpTask.setMnemonic(Messages.getString("TaskTypes.FTP").charAt(0));

		// Ftp command task
		ftpCommandTask = new JMenuItem(Messages.getString("TaskTypes.FTP_COMMAND"));
		ftpCommandTask.setMnemonic(Messages.getString("TaskTypes.FTP_COMMAND").charAt(0));

		// Email task
		emailTask = new JMenuItem(Messages.getString("TaskTypes.EMAIL"));
		emailTask.setMnemonic(Messages.getString("TaskTypes.EMAIL").charAt(0));

		// Email bulk
		emailBulkTask = new JMenuItem(Messages.getString("TaskTypes.EMAIL_BULK"));
		emailBulkTask.setMnemonic(Messages.getString("TaskTypes.EMAIL_BULK").charAt(0));

		// Email check
		emailCheckTask = new JMenuItem(Messages.getString("TaskTypes.EMAIL_CHECK"));
		emailCheckTask.setMnemonic(Messages.getString("TaskTypes.EMAIL_CHECK").charAt(0));

		// Web task
		webTask = new JMenuItem(Messages.getString("TaskTypes.WEB"));
		webTask.setMnemonic(Messages.getString("TaskTypes.WEB").charAt(0));

		// Ping task
		pingTask = new JMenuItem(Messages.getString("TaskTypes.PING"));
		pingTask.setMnemonic(Messages.getString("TaskTypes.PING").charAt(0));

		// Telnet task
		telnetTask = new JMenuItem(Messages.getString("TaskTypes.TELNET"));
		telnetTask.setMnemonic(Messages.getString("TaskTypes.TELNET").charAt(0));

		// Telnet Advanced task
		telnetAdvTask = new JMenuItem(Messages.getString("TaskTypes.TELNET_ADVANCED"));
		telnetAdvTask.setMnemonic(Messages.getString("TaskTypes.TELNET_ADVANCED").charAt(0));

		// Remote task
		remoteTask = new JMenuItem(Messages.getString("TaskTypes.REMOTE_TASK"));
		remoteTask.setMnemonic(Messages.getString("TaskTypes.REMOTE_TASK").charAt(0));

		// Url Monitor Task
		urlMonitorTask = new JMenuItem(Messages.getString("TaskTypes.URL_MONITOR"));
		urlMonitorTask.setMnemonic(Messages.getString("TaskTypes.URL_MONITOR").charAt(0));

		// Directory change task
		dirChangeTask = new JMenuItem(Messages.getString("TaskTypes.DIRECTORY_CHANGE"));
		dirChangeTask.setMnemonic(Messages.getString("TaskTypes.DIRECTORY_CHANGE").charAt(0));

		// Directory monitor task
		dirMonitorTask = new JMenuItem(Messages.getString("TaskTypes.DIRECTORY_MONITOR"));
		dirMonitorTask.setMnemonic(Messages.getString("TaskTypes.DIRECTORY_MONITOR").charAt(0));

		// Directory loop task
		dirLoopTask = new JMenuItem(Messages.getString("TaskTypes.DIRECTORY_LOOP"));
		dirLoopTask.setMnemonic(Messages.getString("TaskTypes.DIRECTORY_LOOP").charAt(0));

		// File monitor task
		fileMonitorTask = new JMenuItem(Messages.getString("TaskTypes.FILE_MONITOR"));
		fileMonitorTask.setMnemonic(Messages.getString("TaskTypes.FILE_MONITOR").charAt(0));

		// Log monitor task
		logMonitorTask = new JMenuItem(Messages.getString("TaskTypes.LOG_MONITOR"));
		logMonitorTask.setMnemonic(Messages.getString("TaskTypes.LOG_MONITOR").charAt(0));

		// Ftp monitor task
		ftpMonitorTask = new JMenuItem(Messages.getString("TaskTypes.FTP_MONITOR"));
		ftpMonitorTask.setMnemonic(Messages.getString("TaskTypes.FTP_MONITOR").charAt(0));

		// Chain task
		chainTask = new JMenuItem(Messages.getString("TaskTypes.CHAIN"));
		chainTask.setMnemonic(Messages.getString("TaskTypes.CHAIN").charAt(0));

		// alarm task
		alarmTask = new JMenuItem(Messages.getString("TaskTypes.ALARM"));
		alarmTask.setMnemonic(Messages.getString("TaskTypes.ALARM").charAt(0));

		// message task
		messageTask = new JMenuItem(Messages.getString("TaskTypes.MESSAGE"));
		messageTask.setMnemonic(Messages.getString("TaskTypes.MESSAGE").charAt(0));

		// echo task
		echoTask = new JMenuItem(Messages.getString("TaskTypes.ECHO"));
		echoTask.setMnemonic(Messages.getString("TaskTypes.ECHO").charAt(0));

		// delay task
		delayTask = new JMenuItem(Messages.getString("TaskTypes.DELAY"));
		delayTask.setMnemonic(Messages.getString("TaskTypes.DELAY").charAt(0));

		// Wake up task
		wakeupTask = new JMenuItem(Messages.getString("TaskTypes.WAKE_UP"));
		wakeupTask.setMnemonic(Messages.getString("TaskTypes.WAKE_UP").charAt(0));

		// Key strokes task
		keyStrokesTask = new JMenuItem(Messages.getString("TaskTypes.KEY_STROKES"));
		keyStrokesTask.setMnemonic(Messages.getString("TaskTypes.KEY_STROKES").charAt(0));

		// Text search task
		textSearchTask = new JMenuItem(Messages.getString("TaskTypes.TEXT_SEARCH"));
		textSearchTask.setMnemonic(Messages.getString("TaskTypes.TEXT_SEARCH").charAt(0));

		// Database select
		dbSelectTask = new JMenuItem(Messages.getString("TaskTypes.DATABASE_SELECT"));
		dbSelectTask.setMnemonic(Messages.getString("TaskTypes.DATABASE_SELECT").charAt(0));

		// Archive logs
		archiveLogsTask = new JMenuItem(Messages.getString("TaskTypes.ARCHIVE_LOGS"));
		archiveLogsTask.setMnemonic(Messages.getString("TaskTypes.ARCHIVE_LOGS").charAt(0));

		// Auto backup
		autoBackupTask = new JMenuItem(Messages.getString("TaskTypes.AUTO_BACKUP"));
		autoBackupTask.setMnemonic(Messages.getString("TaskTypes.AUTO_BACKUP").charAt(0));

		// Email logs
		emailLogsTask = new JMenuItem(Messages.getString("TaskTypes.EMAIL_LOGS"));
		emailLogsTask.setMnemonic(Messages.getString("TaskTypes.EMAIL_LOGS").charAt(0));

		// Variables tasks
		variablesTask = new JMenuItem(Messages.getString("TaskTypes.VARIABLES"));
		// The first four variables items are task types from the engine bundle; the remaining six
		// use GUI keys and open help pages, dialogs or a viewer rather than task dialogs.
		variablesTask.setMnemonic(Messages.getString("TaskTypes.VARIABLES").charAt(0));
		variablesOutputTask = new JMenuItem(Messages.getString("TaskTypes.VARIABLES_OUTPUT"));
		variablesOutputTask.setMnemonic(Messages.getString("TaskTypes.VARIABLES_OUTPUT").charAt(0));
		variablesManipulateTask = new JMenuItem(Messages.getString("TaskTypes.VARIABLES_MANIPULATE"));
		variablesManipulateTask.setMnemonic(Messages.getString("TaskTypes.VARIABLES_MANIPULATE").charAt(0));
		variablesMathTask = new JMenuItem(Messages.getString("TaskTypes.VARIABLES_MATH"));
		variablesMathTask.setMnemonic(Messages.getString("TaskTypes.VARIABLES_MATH").charAt(0));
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

		// SSH2 menu
		ssh2Profiles = new JMenuItem(MessagesGui.getString("Automize.sshProfiles"));
		ssh2Profiles.setMnemonic(MessagesGui.getString("Automize.sshProfiles").charAt(0));
		ssh2Keygen = new JMenuItem(MessagesGui.getString("Automize.ssh2Keygen"));
		ssh2Keygen.setMnemonic(MessagesGui.getString("Automize.ssh2Keygen").charAt(0));
		ssh2Task = new JMenuItem(Messages.getString("TaskTypes.SSH2"));
		ssh2Task.setMnemonic(Messages.getString("TaskTypes.SSH2").charAt(0));
		sftpTask = new JMenuItem(Messages.getString("TaskTypes.SFTP"));
		sftpTask.setMnemonic(Messages.getString("TaskTypes.SFTP").charAt(0));
		sftpMonitorTask = new JMenuItem(Messages.getString("TaskTypes.SFTP_MONITOR"));
		sftpMonitorTask.setMnemonic(Messages.getString("TaskTypes.SFTP_MONITOR").charAt(0));
		sftpSynchronizeTask = new JMenuItem(Messages.getString("TaskTypes.SFTP_SYNCHRONIZE"));
		// Uses a fixed c key instead of the first letter of its label.
		sftpSynchronizeTask.setMnemonic('c');

		// Script
		scriptTask = new JMenuItem(Messages.getString("TaskTypes.SCRIPT"));
		// Also uses a fixed key, s, instead of the label's first letter.
		scriptTask.setMnemonic('s');

		// Utilities
		utilFtpConnect = new JMenuItem(MessagesGui.getString("Automize.utilFtpProfiles"));
		// The FTP profiles item is placed in the FTP task submenu, not in the Utilities menu,
		// although it is built among the utilities.
		utilFtpConnect.setMnemonic(MessagesGui.getString("Automize.utilFtpProfiles").charAt(0));

		utilZip = new JMenuItem(MessagesGui.getString("Automize.utilZip"));
		utilZip.setMnemonic(MessagesGui.getString("Automize.utilZip").charAt(0));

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

		utilTaskRunner = new JMenuItem(MessagesGui.getString("Automize.taskRunners"));
		utilTaskRunner.setMnemonic(MessagesGui.getString("Automize.taskRunners").charAt(0));

		utilSetParameters = new JMenuItem(MessagesGui.getString("Automize.setParameters"));
		utilSetParameters.setMnemonic(MessagesGui.getString("Automize.setParameters").charAt(0));

		// NT Service
		ntService = new JMenuItem(MessagesGui.getString("Automize.ntService"));
		// The ntService item shares its label key with the NT service submenu; only the item has a
		// listener, so a click reaches the branch that starts the service executable.
		ntService.setMnemonic(MessagesGui.getString("Automize.ntService").charAt(0));
		ntRegisterControl = new JMenuItem(MessagesGui.getString("Automize.ntRegisterControl"));
		ntRegisterControl.setMnemonic(MessagesGui.getString("Automize.ntRegisterControl").charAt(0));
		ntUnregisterControl6x = new JMenuItem(MessagesGui.getString("Automize.ntUnregisterControl6x"));
		ntUnregisterControl6x.setMnemonic(MessagesGui.getString("Automize.ntUnregisterControl6x").charAt(0));
		ntHelp = new JMenuItem(MessagesGui.getString("Automize.ntHelp"));
		ntHelp.setMnemonic(MessagesGui.getString("Automize.ntHelp").charAt(0));

		// Determine the operating system
		String os = System.getProperty("os.name").toLowerCase();

		// Add menu items
		menuFile.add(fileEdition);
		// Separators split the File menu into groups: edition; backup and restore; find, import
		// and export, convert; exit.
		menuFile.addSeparator();
		menuFile.add(fileBackup);
		menuFile.add(fileRestore);
		menuFile.addSeparator();
		menuFile.add(fileFind);
		menuFile.add(fileImportExport);
		menuFile.add(fileConvert);
		menuFile.addSeparator();
		menuFile.add(fileExit);

		// Engine menu order: info, then the settings group, then start and stop, and last a
		// platform-specific service entry.
		menuScheduler.add(schedulerInfo);
		menuScheduler.addSeparator();
		menuScheduler.add(schedulerSettings);
		menuScheduler.add(schedulerSynchronize);
		menuScheduler.add(schedulerWaitTime);
		menuScheduler.add(schedulerExternalProcess);
		menuScheduler.addSeparator();
		menuScheduler.add(schedulerStart);
		menuScheduler.add(schedulerStop);
		// The NT service submenu needs a lowercased operating system name starting with windows;
		// any other name gets the single Unix service item instead, so for example mac os x and
		// linux both take the else branch.
		if (os.startsWith("windows")) {
			// Windows
			menuScheduler.addSeparator();
			menuScheduler.add(menuNtService);
			// Inside the submenu the help entry comes first, then the two control registration
			// entries, then the service entry, with separators between the groups.
			menuNtService.add(ntHelp);
			menuNtService.addSeparator();
			menuNtService.add(ntUnregisterControl6x);
			menuNtService.add(ntRegisterControl);
			menuNtService.addSeparator();
			menuNtService.add(ntService);
		} else {
			// Unix or Macintosh
			menuScheduler.addSeparator();
			menuScheduler.add(schedulerUnixService);
		}

		// The Settings menu groups window and filename options, then browser and email settings,
		// then the three password entries.
		menuSettings.add(settingsWindow);
		menuSettings.add(settingsAppendFilename);
		menuSettings.addSeparator();
		menuSettings.add(settingsBrowser);
		menuSettings.add(settingsEmailProfiles);
		menuSettings.add(settingsEmailNotify);
		menuSettings.addSeparator();
		menuSettings.add(settingsPasswordEncryption);
		menuSettings.add(settingsAdminPassword);
		menuSettings.add(settingsPasswordManager);

		// Logs order: log file settings and manager, the FTP log, the three everyday logs, and the
		// debug log last.
		menuLogs.add(logsLogfile);
		menuLogs.add(logsManager);
		menuLogs.addSeparator();
		menuLogs.add(logsFtpLog);
		menuLogs.addSeparator();
		menuLogs.add(logsActivity);
		menuLogs.add(logsOutput);
		menuLogs.add(logsTasks);
		menuLogs.addSeparator();
		menuLogs.add(logsDebug);

		// Help order: local help and tips, website and email support, purchase and registration,
		// then about and version history.
		menuHelp.add(helpLocal);
		menuHelp.add(helpTips);
		menuHelp.addSeparator();
		menuHelp.add(helpWebsite);
		menuHelp.add(helpEmail);
		menuHelp.addSeparator();
		menuHelp.add(helpPurchase);
		menuHelp.add(helpRegister);
		menuHelp.addSeparator();
		menuHelp.add(helpAbout);
		menuHelp.add(helpVersion);

		// Task menu - windows
		if (os.indexOf("win") > -1) {
			menuTasks.add(menuWindows);
			menuWindows.add(winCommandTask);
			menuWindows.add(openDocTask);
			// The macro task appears only when the optional add-on setting is exactly yes; the
			// Utilities menu applies the same test to the macro utility.
			if (OptionalAddons.getWinMacro().equals("yes")) menuWindows.add(macroTask);
			menuWindows.add(shutdownTask);
			menuWindows.add(menuOffice);
			menuOffice.add(accessTask);
			menuOffice.add(excelTask);
			menuOffice.add(pptTask);
			menuOffice.add(wordTask);
		}

		// Task menu - Mac OS X
		if (os.indexOf("mac") > -1) {
			// Added only when mac appears in the lowercased name, as in mac os x; on other systems
			// the launch item is built and registered but placed in no menu.
			menuTasks.add(macLaunchTask);
		}

		// Task menu - general
		menuTasks.add(commandTask);
		menuTasks.addSeparator();
		// Submenus are attached to Tasks before their items are added; a JMenu shows whatever
		// items it holds when it is opened, so this order makes no visible difference.
		menuTasks.add(menuMisc);
		menuMisc.add(alarmTask);
		menuMisc.add(messageTask);
		menuMisc.add(echoTask);
		menuMisc.add(delayTask);
		menuMisc.add(wakeupTask);
		menuMisc.add(keyStrokesTask);
		menuTasks.addSeparator();
		menuTasks.add(menuArch);
		menuArch.add(synchronizeTask);
		menuArch.add(copyTask);
		menuArch.add(zipTask);
		menuArch.add(unzipTask);
		// For the stored edition Enterprise only, the encryption submenu is added to Tasks right
		// after the archive submenu; it also carries the encrypt log item, so that viewer is
		// reachable from the menus only in that edition.
		if (Programs.getStoredEdition().equals("Enterprise")) {
			menuTasks.add(menuEncrypt);
			menuEncrypt.add(encryptSettings);
			menuEncrypt.add(logsEncryptLog);
			menuEncrypt.addSeparator();
			menuEncrypt.add(encryptTask);
			menuEncrypt.add(decryptTask);
		}
		// Delete and print still go into the archive submenu below unzip, even though this code
		// comes after the encryption block.
		menuArch.add(deleteTask);
		menuArch.add(printTask);
		// Text search sits directly in Tasks rather than in a submenu.
		menuTasks.add(textSearchTask);

		menuTasks.addSeparator();
		menuTasks.add(menuNet);
		menuNet.add(pingTask);
		menuNet.add(telnetTask);
		menuNet.add(telnetAdvTask);
		menuNet.add(remoteTask);

		// The FTP submenu holds the profiles utility item as well as the three FTP task items.
		menuTasks.add(menuFtp);
		menuFtp.add(utilFtpConnect);
		menuFtp.add(ftpTask);
		menuFtp.add(ftpMonitorTask);
		menuFtp.add(ftpCommandTask);

		// Email task items in their own submenu; email profile and notification settings live in
		// the Settings menu instead.
		menuTasks.add(menuEmail);
		menuEmail.add(emailTask);
		menuEmail.add(emailBulkTask);
		menuEmail.add(emailCheckTask);

		menuTasks.add(menuWeb);
		menuWeb.add(webTask);

		menuTasks.addSeparator();
		// Monitor items; the URL monitor item is built and registered but is not placed in this
		// submenu.
		menuTasks.add(menuMonitors);
		menuMonitors.add(fileMonitorTask);
		menuMonitors.add(dirLoopTask);
		menuMonitors.add(dirMonitorTask);
		menuMonitors.add(dirChangeTask);
		menuMonitors.add(logMonitorTask);

		menuTasks.addSeparator();
		// The variables submenu lists info and syntax, then the four task types, then the task
		// list, system, user and Java entries.
		menuTasks.add(menuVariables);
		menuVariables.add(variablesInfo);
		menuVariables.add(variablesSyntax);
		menuVariables.addSeparator();
		menuVariables.add(variablesTask);
		menuVariables.add(variablesOutputTask);
		menuVariables.add(variablesManipulateTask);
		menuVariables.add(variablesMathTask);
		menuVariables.addSeparator();
		menuVariables.add(variablesTaskList);
		menuVariables.add(variablesSystem);
		menuVariables.add(variablesUser);
		menuVariables.add(variablesJava);

		menuTasks.addSeparator();
		menuTasks.add(dbSelectTask);
		menuTasks.addSeparator();
		// The admin submenu holds the restart, log archive, auto backup and email logs task types.
		menuTasks.add(menuAdmin);
		menuAdmin.add(restartTask);
		menuAdmin.add(archiveLogsTask);
		menuAdmin.add(autoBackupTask);
		menuAdmin.add(emailLogsTask);

		// The SSH2 submenu also requires the stored edition to equal Enterprise exactly;
		// String.equals is case sensitive, so enterprise in lowercase would not qualify.
		if (Programs.getStoredEdition().equals("Enterprise")) {
			menuTasks.add(menuSSH2);
			menuSSH2.add(ssh2Profiles);
			menuSSH2.add(ssh2Keygen);
			menuSSH2.addSeparator();
			menuSSH2.add(ssh2Task);
			menuSSH2.add(sftpTask);
			menuSSH2.add(sftpMonitorTask);
			menuSSH2.add(sftpSynchronizeTask);
		}

		menuTasks.addSeparator();
		menuTasks.add(chainTask);
		// The script item tests Programs.getEdition rather than the stored edition used above, and
		// allows both Professional and Enterprise.
		if (Programs.getEdition().equals("Professional") || Programs.getEdition().equals("Enterprise")) {
			menuTasks.add(scriptTask);
		}

		// Utilities: FTP browser, zip viewer, database metadata and web viewer, then the add-on
		// macro and the command line submenu.
		menuUtil.add(utilFtpBrowser);
		menuUtil.add(utilZip);
		menuUtil.add(utilDBMetaData);
		menuUtil.add(utilWebViewer);
		if (OptionalAddons.getWinMacro().equals("yes")) menuUtil.add(utilMacro);

		// The command line submenu nests inside Utilities and holds the command line help entry,
		// then the task runner and parameter dialogs.
		menuUtil.add(menuCommandline);
		menuCommandline.add(utilCLM);
		menuCommandline.addSeparator();
		menuCommandline.add(utilTaskRunner);
		menuCommandline.add(utilSetParameters);

		// Add the menu bar to the frame
		theMenu.add(menuFile);
		// Menus appear left to right in the order added: File, Engine, Settings, Tasks, Utilities,
		// Logs, Help.
		theMenu.add(menuScheduler);
		theMenu.add(menuSettings);
		theMenu.add(menuTasks);
		theMenu.add(menuUtil);
		theMenu.add(menuLogs);
		theMenu.add(menuHelp);
		this.setJMenuBar(theMenu);
	} // menu

	/**
	 * Creates the shared tabbed pane in GlobalsGui with the all-tasks pane at index 0 and the
	 * schedule pane at index 1; each pane gets this frame as owner, and only its main split pane
	 * is placed in the tab.
	 */
	public void constructCenter() {
		GlobalsGui.tableTabbedPane = new JTabbedPane();
		// When the second argument is a String, JTabbedPane.add uses it as the tab title.
		GlobalsGui.tableTabbedPane.add((new TaskPane(this)).getMainSplitPane(), MessagesGui.getString("Automize.allTasksTabTitle"));
		GlobalsGui.tableTabbedPane.add((new SchedulePane(this)).getMainSplitPane(), MessagesGui.getString("Automize.scheduleTasksTabTitle"));
	}

	/**
	 * Registers this frame on each menu item; it must run after constructMenu because it
	 * dereferences every item field. Items left out of the menus for this platform or edition are
	 * registered too, which has no effect because they cannot be clicked.
	 */
	void constructListeners() {
		// Menu listeners
		utilTaskRunner.addActionListener(this);
		utilSetParameters.addActionListener(this);
		fileLanguage.addActionListener(this);
		fileEdition.addActionListener(this);
		fileFind.addActionListener(this);
		fileImportExport.addActionListener(this);
		fileConvert.addActionListener(this);
		fileBackup.addActionListener(this);
		fileRestore.addActionListener(this);
		fileExit.addActionListener(this);
		schedulerInfo.addActionListener(this);
		schedulerStart.addActionListener(this);
		schedulerStop.addActionListener(this);
		schedulerSettings.addActionListener(this);
		schedulerSynchronize.addActionListener(this);
		schedulerWaitTime.addActionListener(this);
		schedulerExternalProcess.addActionListener(this);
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
		synchronizeTask.addActionListener(this);
		copyTask.addActionListener(this);
		zipTask.addActionListener(this);
		unzipTask.addActionListener(this);
		encryptSettings.addActionListener(this);
		encryptTask.addActionListener(this);
		decryptTask.addActionListener(this);
		deleteTask.addActionListener(this);
		printTask.addActionListener(this);
		textSearchTask.addActionListener(this);
		dirChangeTask.addActionListener(this);
		fileMonitorTask.addActionListener(this);
		logMonitorTask.addActionListener(this);
		dirMonitorTask.addActionListener(this);
		dirLoopTask.addActionListener(this);
		commandTask.addActionListener(this);
		winCommandTask.addActionListener(this);
		openDocTask.addActionListener(this);
		shutdownTask.addActionListener(this);
		macroTask.addActionListener(this);
		accessTask.addActionListener(this);
		excelTask.addActionListener(this);
		pptTask.addActionListener(this);
		wordTask.addActionListener(this);
		macLaunchTask.addActionListener(this);
		emailTask.addActionListener(this);
		emailBulkTask.addActionListener(this);
		emailCheckTask.addActionListener(this);
		webTask.addActionListener(this);
		pingTask.addActionListener(this);
		urlMonitorTask.addActionListener(this);
		ftpTask.addActionListener(this);
		ftpCommandTask.addActionListener(this);
		ftpMonitorTask.addActionListener(this);
		telnetTask.addActionListener(this);
		telnetAdvTask.addActionListener(this);
		remoteTask.addActionListener(this);
		alarmTask.addActionListener(this);
		messageTask.addActionListener(this);
		echoTask.addActionListener(this);
		delayTask.addActionListener(this);
		wakeupTask.addActionListener(this);
		keyStrokesTask.addActionListener(this);
		dbSelectTask.addActionListener(this);
		restartTask.addActionListener(this);
		archiveLogsTask.addActionListener(this);
		autoBackupTask.addActionListener(this);
		emailLogsTask.addActionListener(this);
		variablesTask.addActionListener(this);
		variablesOutputTask.addActionListener(this);
		variablesManipulateTask.addActionListener(this);
		variablesMathTask.addActionListener(this);
		variablesUser.addActionListener(this);
		variablesSyntax.addActionListener(this);
		variablesInfo.addActionListener(this);
		variablesTaskList.addActionListener(this);
		variablesSystem.addActionListener(this);
		variablesJava.addActionListener(this);

		chainTask.addActionListener(this);
		scriptTask.addActionListener(this);
		ssh2Profiles.addActionListener(this);
		ssh2Keygen.addActionListener(this);
		ssh2Task.addActionListener(this);
		sftpTask.addActionListener(this);
		sftpMonitorTask.addActionListener(this);
		sftpSynchronizeTask.addActionListener(this);

		utilZip.addActionListener(this);
		utilDBMetaData.addActionListener(this);
		utilFtpConnect.addActionListener(this);
		utilFtpBrowser.addActionListener(this);
		utilWebViewer.addActionListener(this);
		utilMacro.addActionListener(this);
		utilCLM.addActionListener(this);

		ntService.addActionListener(this);
		ntRegisterControl.addActionListener(this);
		ntHelp.addActionListener(this);
		ntUnregisterControl6x.addActionListener(this);
	}

	/**
	 * Puts the toolbar from a new GlobalsGui instance in the NORTH slot and the tabbed pane from
	 * constructCenter in CENTER, completing the BorderLayout whose SOUTH slot already holds the
	 * status bar.
	 */
	void desktopConfiguration() {
		JPanel p = new JPanel(new BorderLayout(10, 10));
		// The toolbar receives this frame; commands handled below such as engineStatusButton and
		// ViewLogs are not labels of any item built in this class.
		p.add((new GlobalsGui()).getDisplayToolbar(this), BorderLayout.WEST);
		getContentPane().add(p, BorderLayout.NORTH);
		// tableTabbedPane must already be set by constructCenter, which the constructor calls just
		// before this method.
		getContentPane().add(GlobalsGui.tableTabbedPane, BorderLayout.CENTER);
	} // desktopConfiguration

	/**
	 * Dispatches on the action command, which for a JMenuItem without an explicit command is its
	 * label text. Each branch reads the message key that labelled the item and compares with
	 * equals, so the first branch whose text matches wins, and two items with identical label text
	 * would both land in the earlier branch. Commands matching nothing show the unknown command
	 * dialog.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();

			if (cmd.equals(MessagesGui.getString("Automize.helpWebsite"))) {
				// The system browser setting chooses between handing the website address to the
				// desktop browser and opening it in a separate Java process running the Online
				// class.
				if (SettingsWindow.useSystemBrowser()) {
					OpenBrowser.displayURL("http://www.vendor-site.example");
				} else {
					String url = "http://www.vendor-site.example";
					String user_dir = Paths.MAIN_FOLDER;
					String main_class = "Online";
					// getCommandline builds a complete java command line for the given main class
					// and argument; exec splits that single string on whitespace into program and
					// arguments, and the child runs in the main folder.
					String command = EngineLauncher.getCommandline(main_class, url);
					File workingDir = new File(user_dir);
					// The returned Process is neither kept nor waited for, so the event thread
					// returns at once while the child runs on its own.
					Runtime.getRuntime().exec(command, null, workingDir);
				}
			} else if (cmd.equals(MessagesGui.getString("Automize.helpEmail"))) {
				new EmailSupport(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.helpLocal"))) {
				new HelpFile("default");
			} else if (cmd.equals(MessagesGui.getString("Automize.helpPurchase"))) {
				// Builds a file: URL to the purchase page under help, the current language and
				// gui. For example, a main folder of /opt/app and a language of en give
				// file:/opt/app/help/en/gui/purchase.htm on a system that uses / as separator.
				String url = new StringBuffer("file:").append(Paths.MAIN_FOLDER).append(File.separator).append("help").append(File.separator).append(Engine.getLanguage()).append(File.separator).append("gui").append(File.separator).append("purchase.htm").toString();
				if (SettingsWindow.useSystemBrowser()) {
					// On Windows the URL's path part is turned back into a plain file path through
					// File, so the system browser receives a local path instead of a file: URL;
					// other systems pass the URL unchanged.
					if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
						String path = (new URL(url)).getFile();
						File f = new File(path);
						url = f.getPath();
					}
					OpenBrowser.displayURL(url);
				} else {
					// Without the system browser the page opens in an Online runnable on a new
					// thread, so the event thread is not held while it loads.
					Thread t = new Thread(new Online(url));
					t.start();
				}
			} else if (cmd.equals(MessagesGui.getString("Automize.helpRegister"))) {
				new RegistrationWindow();
			} else if (cmd.equals(MessagesGui.getString("Automize.helpTips"))) {
				new Splash();
			} else if (cmd.equals(MessagesGui.getString("Automize.helpAbout"))) {
				new About(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.helpVersion"))) {
				// Shows version_history.txt from the main folder in the log viewer, passing the
				// file and its absolute path just as the log entries do.
				String path = new StringBuffer(String.valueOf(Paths.MAIN_FOLDER)).append(File.separator).append("version_history.txt").toString();
				new LogViewer(new File(path), new File(path).getAbsolutePath());
			} else if (cmd.equals(MessagesGui.getString("Automize.language"))) {
				new SetLanguage();
			} else if (cmd.equals(MessagesGui.getString("Automize.edition"))) {
				new SetEdition();
			} else if (cmd.equals(MessagesGui.getString("Automize.fileImportExport"))) {
				new ImportExport(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.fileConvert"))) {
				new ConvertOld();
			} else if (cmd.equals(MessagesGui.getString("Automize.findReplace"))) {
				new FindReplace();
			} else if (cmd.equals(MessagesGui.getString("Automize.backup"))) {
				// Backup and restore share one dialog class and pass it the same localized label
				// that selected this branch.
				new BackupRestore(MessagesGui.getString("Automize.backup"));
			} else if (cmd.equals(MessagesGui.getString("Automize.restore"))) {
				new BackupRestore(MessagesGui.getString("Automize.restore"));
			} else if (cmd.equals(MessagesGui.getString("Automize.exit"))) {
				GuiShutdown.selectedExit();
			} else if (cmd.equals("GlobalsGui.iconifyDNT")) {
				GlobalsGui.selectedIconify(this);
			} else if (cmd.equals("engineStatusButton")) {
				GuiEngineUtils.engineStatus();
			} else if (cmd.equals("ViewLogs")) {
				// ViewLogs opens the same output log as the Output item in the Logs menu.
				new LogViewer(Log.out, Log.out.getAbsolutePath());
			} /* Settings menu */
			else if (cmd.equals(MessagesGui.getString("Automize.settingsWindow"))) {
				new SettingsWindow(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.httpProxy"))) {
				new BrowserDialog(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.emailProfiles"))) {
				new EmailProfiles(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.emailNotify"))) {
				new EmailNotify(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.adminPassword"))) {
				new AdminPassword(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.passwordManager"))) {
				new PasswordManager();
			} else if (cmd.equals(MessagesGui.getString("Automize.passwordEncryption"))) {
				new PasswordEncryption(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.optionalAddons"))) {
				new OptionalAddons();
			} else if (cmd.equals(MessagesGui.getString("Automize.appendFilename"))) {
				new AppendFilenameDialog(this);
			} else if (cmd.equals(MessagesGui.getString("FileInUseSettings.0"))) {
				new FileInUseSettings(this);
			} /* Logs menu */
			else if (cmd.equals(MessagesGui.getString("Automize.logfileDialog"))) {
				new LogfileDialog();
			} else if (cmd.equals(MessagesGui.getString("Automize.logManagerDialog"))) {
				new LogManager(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.ftpLogDialog"))) {
				new FtpLog();
			} else if (cmd.equals(MessagesGui.getString("Automize.encryptLogDialog"))) {
				new EncryptLog();
			} else if (cmd.equals(MessagesGui.getString("Automize.logDebug"))) {
				// Log.debug, Log.act and Log.out are used as files here, each shown together with
				// its absolute path.
				new LogViewer(Log.debug, Log.debug.getAbsolutePath());
			} else if (cmd.equals(MessagesGui.getString("Automize.logActivity"))) {
				new LogViewer(Log.act, Log.act.getAbsolutePath());
			} else if (cmd.equals(MessagesGui.getString("Automize.logOutput"))) {
				new LogViewer(Log.out, Log.out.getAbsolutePath());
			} else if (cmd.equals(MessagesGui.getString("Automize.logTasks"))) {
				new Tasklog(this);
			} /* Tasks menu */
			else if (cmd.equals(Messages.getString("TaskTypes.MESSAGE"))) {
				// Each new-task entry builds its dialog with this frame and the same empty second
				// argument; only encrypt and decrypt take three arguments after the frame.
				new Message(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.ECHO"))) {
				new Echo(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.DELAY"))) {
				new Delay(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.ALARM"))) {
				new Alarm(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.WAKE_UP"))) {
				new Wakeup(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.KEY_STROKES"))) {
				new KeyStrokes(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.COMMAND"))) {
				new Command(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.WINCOMMAND"))) {
				new WinCommand(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.OPEN_DOCUMENTS"))) {
				new OpenDocument(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.SHUTDOWN"))) {
				new Shutdown(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.MACRO"))) {
				new Macro(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.ACCESS"))) {
				new MSAccess(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.EXCEL"))) {
				new MSExcel(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.WORD"))) {
				new MSWord(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.POWERPOINT"))) {
				new MSPowerpoint(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.MACLAUNCH"))) {
				new MacLaunch(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.WEB"))) {
				new Web(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.PING"))) {
				new Ping(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.TELNET"))) {
				new Telnet(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.TELNET_ADVANCED"))) {
				new TelnetAdv(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.REMOTE_TASK"))) {
				new Remote(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.URL_MONITOR"))) {
				new UrlMonitor(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.EMAIL"))) {
				new Email(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.EMAIL_BULK"))) {
				new EmailBulk(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.EMAIL_CHECK"))) {
				new EmailCheck(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.FTP"))) {
				new Ftp(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.FTP_COMMAND"))) {
				new FtpCommand(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.FTP_MONITOR"))) {
				new FtpMonitor(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.CHAIN"))) {
				new Chain(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.SYNCHRONIZE"))) {
				new Synchronize(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.COPY"))) {
				new Copy(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.TEXT_SEARCH"))) {
				new TextSearch(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.ZIP"))) {
				new Zip(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.UNZIP"))) {
				new Unzip(this, "");
			} else if (cmd.equals(MessagesGui.getString("Automize.encryptSettings"))) {
				new EncryptBrowser();
			} else if (cmd.equals(Messages.getString("TaskTypes.ENCRYPT"))) {
				new Encrypt(this, "", "", "");
			} else if (cmd.equals(Messages.getString("TaskTypes.DECRYPT"))) {
				new Decrypt(this, "", "", "");
			} else if (cmd.equals(Messages.getString("TaskTypes.DELETE_FILE"))) {
				new Delete(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.PRINT"))) {
				new Print(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_CHANGE"))) {
				new DirChange(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.FILE_MONITOR"))) {
				new FileMonitor(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_LOOP"))) {
				new DirectoryLoop(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.LOG_MONITOR"))) {
				new LogMonitor(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_MONITOR"))) {
				new DirMonitor(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.DATABASE_SELECT"))) {
				new DBSelect(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.RESTART"))) {
				// The RESTART task type is edited through the Maintanance dialog.
				new Maintanance(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.ARCHIVE_LOGS"))) {
				new ArchiveLogs(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.AUTO_BACKUP"))) {
				new AutoBackup(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.EMAIL_LOGS"))) {
				new EmailLogs(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.SCRIPT"))) {
				// The SCRIPT task type opens the Scripts dialog; its menu item exists only for the
				// Professional and Enterprise editions.
				new Scripts(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES"))) {
				new Variables(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_OUTPUT"))) {
				new VariablesOutput(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_MANIPULATE"))) {
				new VariablesManipulate(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_MATH"))) {
				new VariablesMath(this, "");
			} else if (cmd.equals(MessagesGui.getString("Automize.variablesUser"))) {
				new UserVariableDialog();
			} else if (cmd.equals(MessagesGui.getString("Automize.variablesSyntax"))) {
				new VariablesSyntax();
			} else if (cmd.equals(MessagesGui.getString("Automize.variablesInfo"))) {
				// Variables info opens the help page keyed by the Variables submenu label, not by
				// its own label.
				new HelpFile(MessagesGui.getString("Automize.variables"));
			} else if (cmd.equals(MessagesGui.getString("Automize.variablesSystem"))) {
				new HelpFile(MessagesGui.getString("Automize.variablesSystem"));
			} else if (cmd.equals(MessagesGui.getString("Automize.variablesTaskList"))) {
				new TaskVariablesDialog();
			} else if (cmd.equals(MessagesGui.getString("Automize.variablesJava"))) {
				// Passes systemProps.jsd in the settings folder to
				// UtilityMethods.utilSysProperties and opens it only after that call returns; an
				// exception from that call skips the viewer and reaches the catch below.
				String file = new StringBuffer(String.valueOf(Paths.SETTINGS_FOLDER)).append(File.separator).append("systemProps.jsd").toString();
				File outputFile = new File(file);
				UtilityMethods.utilSysProperties(outputFile);
				new LogViewer(outputFile, outputFile.getAbsolutePath());
			} /* Utilities menu */
			else if (cmd.equals(MessagesGui.getString("Automize.utilDBMetadata"))) {
				new DBMetadata();
			} else if (cmd.equals(MessagesGui.getString("Automize.utilFtpProfiles"))) {
				// FTP profiles and the FTP browser both start the same FtpBrowser class in a
				// separate Java process, with no argument.
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.FtpBrowser", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec(command, null, workingDir);
			} else if (cmd.equals(MessagesGui.getString("Automize.utilFtpBrowser"))) {
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.FtpBrowser", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec(command, null, workingDir);
			} else if (cmd.equals(MessagesGui.getString("Automize.utilWebViewer"))) {
				new WebDownloadView();
			} else if (cmd.equals(MessagesGui.getString("Automize.utilityMacro"))) {
				File dir = new File(Paths.MAIN_FOLDER);
				// Macro.exe is started directly rather than through a Java command line, with the
				// main folder as working directory and no wait for it to end.
				Runtime.getRuntime().exec("Macro.exe", null, dir);
			} else if (cmd.equals(MessagesGui.getString("Automize.utilCLM"))) {
				new HelpFile(MessagesGui.getString("Automize.utilCLM"));
			} else if (cmd.equals(MessagesGui.getString("Automize.taskRunners"))) {
				new TaskRunner();
			} else if (cmd.equals(MessagesGui.getString("Automize.setParameters"))) {
				new SetParametersDialog();
			} else if (cmd.equals(MessagesGui.getString("Automize.ntHelp"))) {
				new HelpFile(MessagesGui.getString("Automize.ntService"));
			} else if (cmd.equals(MessagesGui.getString("Automize.ntUnregisterControl6x"))) {
				File dir = new File(Paths.MAIN_FOLDER);
				// The two control entries run regsvr32, with /u to unregister, on control file
				// names relative to the main folder that exec receives as working directory.
				Runtime.getRuntime().exec("regsvr32.exe /u SvcIt_v6.ocx", null, dir);
			} else if (cmd.equals(MessagesGui.getString("Automize.ntRegisterControl"))) {
				File dir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec("regsvr32.exe SvcIt.ocx", null, dir);
			} else if (cmd.equals(MessagesGui.getString("Automize.ntService"))) {
				File dir = new File(Paths.MAIN_FOLDER);
				// The service executable is started the same way, with the main folder as working
				// directory and no wait for it.
				Runtime.getRuntime().exec("GalbelorService7.exe", null, dir);
			} else if (cmd.equals(MessagesGui.getString("Automize.utilZip"))) {
				new ZipViewer();
			} /* Engine Menu */
			else if (cmd.equals(MessagesGui.getString("Automize.schedulerInfo"))) {
				// Shows scheduler info with true; main makes the same call with false after it
				// starts the engine.
				GuiEngineUtils.infoScheduler(true);
			} else if (cmd.equals(MessagesGui.getString("Automize.schedulerStop"))) {
				// Stop and start are delegated to GuiEngineUtils; the toolbar's engineStatusButton
				// command goes through GuiEngineUtils.engineStatus instead.
				GuiEngineUtils.stopScheduler();
			} else if (cmd.equals(MessagesGui.getString("Automize.schedulerStart"))) {
				GuiEngineUtils.startScheduler();
			} else if (cmd.equals(MessagesGui.getString("Automize.unixService"))) {
				new UnixService(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.engineSettings"))) {
				new EngineSettings(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.schedulerSynchronize"))) {
				new SchedulerSynchronize(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.taskWaitTime"))) {
				new TaskWaitTime();
			} else if (cmd.equals(MessagesGui.getString("Automize.externalProcess"))) {
				new RunTaskAsExternalProcessSettings();
			} else if (cmd.equals(MessagesGui.getString("Automize.sshProfiles"))) {
				// SSH2 profiles and key generation also run as separate Java processes built by
				// getCommandline, each with its own main class and no argument.
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.SFtpBrowser", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec(command, null, workingDir);
			} else if (cmd.equals(MessagesGui.getString("Automize.ssh2Keygen"))) {
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.KeyGen", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec(command, null, workingDir);
			} else if (cmd.equals(Messages.getString("TaskTypes.SSH2"))) {
				new SSH2(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.SFTP"))) {
				new SFtp(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.SFTP_MONITOR"))) {
				new SFtpMonitor(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.SFTP_SYNCHRONIZE"))) {
				new SFtpSynchronize(this, "");
			} /* All other commands */
			else {
				// Reached only when no branch matches, for example a command text from another
				// component that this chain does not know.
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Automize.unknownComm"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			// Any exception thrown while handling one command is reported and logged here, so the
			// event thread keeps serving later clicks.
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	} // actionPerformed
} // Automize
