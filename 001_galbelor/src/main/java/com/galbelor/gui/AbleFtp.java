/*
 * Builds and runs the main desktop window. main sets the program identity, logging, locale, time
 * zone and admin password, then builds the frame and configures the task, schedule and FTP panes.
 * It then checks registration and starts the background engine or detects one already running. The
 * constructor builds the frame in a fixed order (status bar and size, menu bar, tabbed centre,
 * toolbar, listeners), because later steps read components that earlier ones create, some of them
 * kept in static GlobalsGui fields. Every menu item reports to this one frame, and actionPerformed
 * picks the action by matching the event's command string against the localized label strings the
 * items were built from. Any exception during startup or while handling a command is shown in an
 * error dialog and written to the debug log.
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
import com.galbelor.gui.mods.archive.Synchronize;
import com.galbelor.gui.mods.archive.Unzip;
import com.galbelor.gui.mods.archive.Zip;
import com.galbelor.gui.mods.archive.ZipViewer;
import com.galbelor.gui.mods.email.EmailNotify;
import com.galbelor.gui.mods.email.EmailProfiles;
import com.galbelor.gui.mods.email.EmailSupport;
import com.galbelor.gui.mods.ftp.Ftp;
import com.galbelor.gui.mods.ftp.FtpCommand;
import com.galbelor.gui.mods.ftp.FtpLog;
import com.galbelor.gui.mods.ftp.FtpMonitor;
import com.galbelor.gui.mods.ftp.FtpPanel;
import com.galbelor.gui.mods.ftp.FtpProfiles;
import com.galbelor.gui.mods.http.Web;
import com.galbelor.gui.mods.http.WebDownloadView;
import com.galbelor.gui.mods.monitor.DirectoryLoop;
import com.galbelor.gui.mods.monitor.FileMonitor;
import com.galbelor.gui.mods.script.Chain;
import com.galbelor.gui.mods.var.SetParametersDialog;
import com.galbelor.gui.mods.var.TaskRunner;
import com.galbelor.gui.mods.var.TaskVariablesDialog;
import com.galbelor.gui.mods.var.UserVariableDialog;
import com.galbelor.gui.mods.var.Variables;
import com.galbelor.gui.mods.var.VariablesManipulate;
import com.galbelor.gui.mods.var.VariablesMath;
import com.galbelor.gui.mods.var.VariablesOutput;
import com.galbelor.gui.mods.var.VariablesSyntax;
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
import com.galbelor.gui.utils.PasswordEncryption;
import com.galbelor.gui.utils.RegistrationWindow;
import com.galbelor.gui.utils.SetLanguage;
import com.galbelor.gui.utils.SettingsWindow;
import com.galbelor.gui.utils.Splash;
import com.galbelor.gui.utils.Tasklog;
import com.galbelor.gui.utils.UnixService;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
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
 * Creates the AbleFtp GUI and executes its menu commands.
 */

public class AbleFtp extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	public static Locale userLocale;
	/**
	 * Menu bar built in constructMenu and installed on the frame at its end; it holds the seven
	 * top-level menus, from left to right: File, Scheduler, Settings, Tasks, Utilities, Logs and
	 * Help.
	 */
	private JMenuBar theMenu;
	/**
	 * Top-level menus and the submenus nested under Tasks, Utilities and Scheduler. No listener is
	 * added to any of them, so only the items inside them dispatch commands.
	 */
	private JMenu menuFile, menuScheduler, menuHelp, menuSettings, menuTasks, menuLogs, menuUtil,
			menuCommandline, menuNtService, menuArch, menuMonitors, menuVariables, menuFtp,
			menuAdmin;
	/**
	 * Menu items, each registered in constructListeners with this frame as its listener. None is
	 * given an explicit action command, so Swing reports the item's label text as the command.
	 * actionPerformed matches that text against the same localized string the label was built
	 * from, so the key must be the same in both places or the item reaches the unknown-command
	 * branch.
	 */
	private JMenuItem fileLanguage, fileConnect, fileBackup, fileRestore, fileExit, fileFind,
			fileImportExport, fileConvert, schedulerInfo, schedulerStart, schedulerStop,
			schedulerSettings, schedulerSynchronize, schedulerWaitTime, schedulerExternalProcess,
			schedulerUnixService, settingsWindow, settingsBrowser, settingsEmailProfiles,
			settingsEmailNotify, settingsFileInUse, settingsAppendFilename,
			settingsPasswordEncryption, settingsAdminPassword, logsLogfile, logsFtpLog,
			logsManager, logsDebug, logsActivity, logsOutput, logsTasks, helpWebsite, helpEmail,
			helpLocal, helpTips, helpPurchase, helpRegister, helpAbout, helpVersion, copyTask,
			synchronizeTask, deleteTask, zipTask, unzipTask, ftpProfiles, ftpTask, fileMonitorTask,
			dirLoopTask, ftpMonitorTask, webTask, ftpCommandTask, ftpMirrorTask, chainTask,
			restartTask, archiveLogsTask, autoBackupTask, emailLogsTask, utilZip, utilWebViewer,
			utilCLM, utilTaskRunner, utilSetParameters, variablesTask, variablesOutputTask,
			variablesManipulateTask, variablesMathTask, variablesUser, variablesSyntax,
			variablesInfo, variablesSystem, variablesTaskList, variablesJava, ntService,
			ntRegisterControl, ntUnregisterControl6x, ntHelp;
	/**
	 * Static handle to the frame, assigned in main only after the constructor returns. Code
	 * reached during construction therefore sees null here, and it stays null when the class is
	 * built without going through main.
	 */
	public static AbleFtp mainFrame;

	/**
	 * Method used to load the GUI if running this class as an application.
	 */
	public static void main(String[] args) {
		// Steps run in order: program identity and logging come first so that everything after can
		// log, and the frame must exist before the pane start-up configuration runs. A failure at
		// any step skips all later steps, including engine start and posting registration data.
		try {
			// set the program we are running for
			Programs.setProgram("AbleFtp");
			
			// set the engine port
			Engine.getEnginePort();
			
			//initialize the logfiles
			Log.initialize();
			
			// set the default locale and timezone
			Engine.resetApplicationLocale();
			Engine.resetApplicationTimeZone();
	
			// check and store the admin password, if needed
			AdminPassword.checkAdminPassword();
	
			// create the AbleFtp frame
			mainFrame = new AbleFtp();
	
			// configure the task, schedule and ftp panes
			TaskPane.startupConfiguration();
			// The pane start-up steps run only after new AbleFtp() has returned, because the panes
			// themselves are created inside the constructor by constructCenter.
			SchedulePane.startupConfiguration();
			FtpPanel.startupConfiguration();
		    // The activity log gets the same message that the constructor has already put into the
		    // status bar.
		    Log.log(Log.act, MessagesGui.getString("Automize.adminStarted"));
		    
			// check registration data
			Registration reg = new Registration();
			// A stored key that fails validation opens the registration window, and startup goes
			// on once that window has been created. The same Registration object is used again at
			// the end to post data.
			if (reg.isTheStoredRegistrationKeyValid() == false) {
				new RegistrationWindow();
			}
	
			// start the engine
			if (EngineSettings.startEngine()) {
	
				// The engine is launched only when the engine settings ask for it; otherwise the
				// frame just checks whether an engine is already running.
				EngineLauncher el = new EngineLauncher();
				el.start();
				// join makes the main thread wait for the launcher started on the line above, so
				// status and isStarted are read only after it has finished.
				el.join();
				// The launcher's status text goes to the status bar whether or not the start
				// succeeded.
				GlobalsGui.setStatusText(el.status);
	
				// make sure the scheduler was started, then
				// set the engine indicator to green
				if (el.isStarted()) {
					// The indicator turns green only when the launcher reports success; after a
					// failed start it is left unchanged.
					GlobalsGui.setEngineButton("green");
					// Called with false here, while the scheduler info menu command calls it with
					// true.
					GuiEngineUtils.infoScheduler(false);
				}
			} else {
				// if the engine is already running,
				// set the engine indicator to green
				if (EngineLauncher.isEngineRunning()) {
					// When no start was requested and no engine is running, the indicator is left
					// unchanged.
					GlobalsGui.setEngineButton("green");
				}
			}
	
			// send registration data
			reg.postData();
		} catch (Exception e) {
			// Errors from any startup step land here. The dialog has no parent, because the frame
			// may not exist if the constructor itself threw.
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui
			        .getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}

	/**
	 * The Constructor for this class. This method calls the other methods in the
	 * class to construct the frame and any other attributes.
	 */
	public AbleFtp() {

		// set look and feel
		GuiUtils.setLookAndFeel(this);

		// create components
		constructMainframe();
		// constructMainframe runs first because it creates the status label used below and shows
		// the frame. constructMenu must come before constructListeners, which calls
		// addActionListener on the item fields it fills; any field still null would throw
		// NullPointerException.
		constructMenu();
		// desktopConfiguration adds whatever tabbed pane GlobalsGui holds, so constructCenter has
		// to store the new one there first, or the FTP, task and schedule tabs would not appear.
		constructCenter();
		desktopConfiguration();

		// add listeners
		constructListeners();

		// add a window listener
		addWindowListener(new AbleFtpClosure(this));
		
		// Relies on constructMainframe having set GlobalsGui.statusLabel; that static field is
		// replaced with a new label each time a frame is built.
		GlobalsGui.statusLabel.setText(MessagesGui.getString("Automize.adminStarted"));

		// if iconized, select iconize
		if (SettingsWindow.getStartupWindow().equals("SettingsWindow.iconWindow")) {
			// The startup-window setting is compared with two stored keys. Any other value leaves
			// the frame in the normal visible state set by constructMainframe.
			GlobalsGui.selectedIconify(this);
		}

		// if minimized, select minimize
		if (SettingsWindow.getStartupWindow().equals("SettingsWindow.minimizedWindow")) {
			// Frame.ICONIFIED minimizes the frame through the window system, unlike the iconify
			// option above, which is delegated to GlobalsGui.
			this.setState(Frame.ICONIFIED);
		}
	}

	/**
	 * Method to create the GUI mainframe.
	 */
	public void constructMainframe() {

		JPanel p3;
		int frameHeight, frameWidth;

		// create the statusbar
		GlobalsGui.statusLabel = new JLabel();
		// The status bar is a left-aligned row holding only the shared status label; it is placed
		// at the bottom of the content pane further down.
		p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3.add(GlobalsGui.statusLabel);

		// set frame size from the screen size
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The frame takes 90 percent of the screen in each direction. The multiplication runs
		// before the integer division, so a 1920 by 1080 screen gives 1920*18/20 = 1728 by
		// 1080*18/20 = 972, whereas 18/20 alone would be 0 in integer arithmetic.
		frameWidth = scrnSize.width * 18 / 20;
		frameHeight = scrnSize.height * 18 / 20;
		this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		// set the location, layout and visible
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		this.setIconImage(GlobalsGui.getApplicationImage());
		GuiUtils.centerMe(this);

		// set title
		this.setTitle("AbleFtp");

		// add to frame
		this.getContentPane().add(p3, "South");
		// The frame is shown here, before constructMenu, constructCenter and desktopConfiguration
		// add the menu bar, tabs and toolbar. The help and splash windows opened next therefore
		// appear over a frame that so far holds only the status bar.
		this.setVisible(true);

		// display headline information
		new HelpFile(this);
		// The tips splash appears at startup only when the static Splash.startupTips flag is set;
		// the Tips menu command opens it regardless of that flag.
		if (Splash.startupTips == true) {
			new Splash();
		}
	}

	/**
	 * Method to create the mainframe menu.
	 */
	public void constructMenu() {

		// create the operating system object
		String os = System.getProperty("os.name").toLowerCase();

		// create the menubar and its menuitems
		theMenu = new JMenuBar();
		// Each menu and item takes its label from a message bundle and its mnemonic from the
		// label's first character. An empty label would make charAt(0) throw and abort
		// construction. Two labels in one menu starting with the same letter share a mnemonic.
		menuFile = new JMenu(MessagesGui.getString("Automize.file"));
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
		menuArch = new JMenu(MessagesGui.getString("Automize.archSubmenu"));
		menuArch.setMnemonic(MessagesGui.getString("Automize.archSubmenu").charAt(0));
		// The FTP submenu uses the same label as the FTP task item. This does not clash in
		// dispatch, because no listener is added to the submenu.
		menuFtp = new JMenu(Messages.getString("TaskTypes.FTP"));
		menuFtp.setMnemonic(Messages.getString("TaskTypes.FTP").charAt(0));
		menuMonitors = new JMenu(MessagesGui.getString("Automize.monitorsSubmenu"));
		menuMonitors.setMnemonic(MessagesGui.getString("Automize.monitorsSubmenu").charAt(0));
		menuVariables = new JMenu(MessagesGui.getString("Automize.variables"));
		menuVariables.setMnemonic(MessagesGui.getString("Automize.variables").charAt(0));
		menuAdmin = new JMenu(MessagesGui.getString("Automize.menuAdmin"));
		menuAdmin.setMnemonic(MessagesGui.getString("Automize.menuAdmin").charAt(0));
		menuCommandline = new JMenu(MessagesGui.getString("Automize.menuCommandline"));
		menuCommandline.setMnemonic(MessagesGui.getString("Automize.menuCommandline").charAt(0));
		// The NT service submenu shares its label with the ntService item, and actionPerformed
		// matches that label for the item.
		menuNtService = new JMenu(MessagesGui.getString("Automize.ntService"));
		menuNtService.setMnemonic(MessagesGui.getString("Automize.ntService").charAt(0));

		fileLanguage = new JMenuItem(MessagesGui.getString("Automize.language"));
		fileLanguage.setMnemonic(MessagesGui.getString("Automize.language").charAt(0));
		fileConnect = new JMenuItem(MessagesGui.getString("JaSFtp.connect"));
		fileConnect.setMnemonic(MessagesGui.getString("JaSFtp.connect").charAt(0));
        fileBackup = new JMenuItem(MessagesGui.getString("Automize.backup"));
        fileBackup.setMnemonic(MessagesGui.getString("Automize.backup").charAt(0));
        fileRestore = new JMenuItem(MessagesGui.getString("Automize.restore"));
        fileRestore.setMnemonic(MessagesGui.getString("Automize.restore").charAt(0));
		fileExit = new JMenuItem(MessagesGui.getString("Automize.exit"));
		fileExit.setMnemonic(MessagesGui.getString("Automize.exit").charAt(0));
		fileFind = new JMenuItem(MessagesGui.getString("Automize.findReplace"));
		fileFind.setMnemonic(MessagesGui.getString("Automize.findReplace").charAt(0));
		fileImportExport = new JMenuItem(MessagesGui.getString("Automize.fileImportExport"));
		fileImportExport.setMnemonic(MessagesGui.getString("Automize.fileImportExport").charAt(0));
		fileConvert = new JMenuItem(MessagesGui.getString("Automize.fileConvert"));
		fileConvert.setMnemonic(MessagesGui.getString("Automize.fileConvert").charAt(0));

		schedulerInfo = new JMenuItem(MessagesGui.getString("Automize.schedulerInfo"));
		schedulerInfo.setMnemonic(MessagesGui.getString("Automize.schedulerInfo").charAt(0));
		schedulerStart = new JMenuItem(MessagesGui.getString("Automize.schedulerStart"));
		schedulerStart.setMnemonic(MessagesGui.getString("Automize.schedulerStart").charAt(0));
		schedulerStop = new JMenuItem(MessagesGui.getString("Automize.schedulerStop"));
		schedulerStop.setMnemonic(MessagesGui.getString("Automize.schedulerStop").charAt(0));
		schedulerSettings = new JMenuItem(MessagesGui.getString("Automize.engineSettings"));
		schedulerSettings.setMnemonic(MessagesGui.getString("Automize.engineSettings").charAt(0));
		schedulerSynchronize = new JMenuItem(MessagesGui.getString("Automize.schedulerSynchronize"));
		schedulerSynchronize.setMnemonic(MessagesGui.getString("Automize.schedulerSynchronize")
		        .charAt(0));
		schedulerWaitTime = new JMenuItem(MessagesGui.getString("Automize.taskWaitTime"));
		schedulerWaitTime.setMnemonic(MessagesGui.getString("Automize.taskWaitTime").charAt(0));
		schedulerExternalProcess = new JMenuItem(MessagesGui.getString("Automize.externalProcess"));
		schedulerExternalProcess.setMnemonic(MessagesGui.getString("Automize.externalProcess")
		        .charAt(0));
		schedulerUnixService = new JMenuItem(MessagesGui.getString("Automize.unixService"));
		schedulerUnixService.setMnemonic(MessagesGui.getString("Automize.unixService").charAt(0));

		settingsWindow = new JMenuItem(MessagesGui.getString("Automize.settingsWindow"));
		settingsWindow.setMnemonic(MessagesGui.getString("Automize.settingsWindow").charAt(0));
		settingsBrowser = new JMenuItem(MessagesGui.getString("Automize.httpProxy"));
		settingsBrowser.setMnemonic(MessagesGui.getString("Automize.httpProxy").charAt(0));
		settingsEmailProfiles = new JMenuItem(MessagesGui.getString("Automize.emailProfiles"));
		settingsEmailProfiles.setMnemonic(MessagesGui.getString("Automize.emailProfiles").charAt(0));
		settingsEmailNotify = new JMenuItem(MessagesGui.getString("Automize.emailNotify"));
		settingsEmailNotify.setMnemonic(MessagesGui.getString("Automize.emailNotify").charAt(0));
		settingsFileInUse = new JMenuItem(MessagesGui.getString("FileInUseSettings.0"));
		settingsFileInUse.setMnemonic(MessagesGui.getString("FileInUseSettings.0").charAt(0));
		settingsAppendFilename = new JMenuItem(MessagesGui.getString("Automize.appendFilename"));
		settingsAppendFilename.setMnemonic(MessagesGui.getString("Automize.appendFilename")
		        .charAt(0));
		settingsAdminPassword = new JMenuItem(MessagesGui.getString("Automize.adminPassword"));
		settingsAdminPassword.setMnemonic(MessagesGui.getString("Automize.adminPassword")
		        .charAt(0));
		settingsPasswordEncryption = new JMenuItem(MessagesGui
		        .getString("Automize.passwordEncryption"));
		settingsPasswordEncryption.setMnemonic(MessagesGui.getString("Automize.passwordEncryption")
		        .charAt(0));

		logsLogfile = new JMenuItem(MessagesGui.getString("Automize.logfileDialog"));
		logsLogfile.setMnemonic(MessagesGui.getString("Automize.logfileDialog").charAt(0));
		logsFtpLog = new JMenuItem(MessagesGui.getString("Automize.ftpLogDialog"));
		logsFtpLog.setMnemonic(MessagesGui.getString("Automize.ftpLogDialog").charAt(0));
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
		helpRegister = new JMenuItem(MessagesGui.getString("Automize.helpRegister"));
		helpRegister.setMnemonic(MessagesGui.getString("Automize.helpRegister").charAt(0));
		helpAbout = new JMenuItem(MessagesGui.getString("Automize.helpAbout"));
		helpAbout.setMnemonic(MessagesGui.getString("Automize.helpAbout").charAt(0));
		helpVersion = new JMenuItem(MessagesGui.getString("Automize.helpVersion"));
		helpVersion.setMnemonic(MessagesGui.getString("Automize.helpVersion").charAt(0));

		// Task-type items take their labels from the engine's Messages bundle rather than
		// MessagesGui, and actionPerformed compares them against that same bundle.
		restartTask = new JMenuItem(Messages.getString("TaskTypes.RESTART"));
		restartTask.setMnemonic(Messages.getString("TaskTypes.RESTART").charAt(0));
		copyTask = new JMenuItem(Messages.getString("TaskTypes.COPY"));
		copyTask.setMnemonic(Messages.getString("TaskTypes.COPY").charAt(0));
		synchronizeTask = new JMenuItem(Messages.getString("TaskTypes.SYNCHRONIZE"));
		synchronizeTask.setMnemonic(Messages.getString("TaskTypes.SYNCHRONIZE").charAt(0));
		zipTask = new JMenuItem(Messages.getString("TaskTypes.ZIP"));
		zipTask.setMnemonic(Messages.getString("TaskTypes.ZIP").charAt(0));
		unzipTask = new JMenuItem(Messages.getString("TaskTypes.UNZIP"));
		unzipTask.setMnemonic(Messages.getString("TaskTypes.UNZIP").charAt(0));
		deleteTask = new JMenuItem(Messages.getString("TaskTypes.DELETE_FILE"));
		deleteTask.setMnemonic(Messages.getString("TaskTypes.DELETE_FILE").charAt(0));
		ftpTask = new JMenuItem(Messages.getString("TaskTypes.FTP"));
		ftpTask.setMnemonic(Messages.getString("TaskTypes.FTP").charAt(0));
		ftpMirrorTask = new JMenuItem("TaskTypes.FTP_SYNCHRONIZE");
		ftpMirrorTask.setMnemonic("TaskTypes.FTP_SYNCHRONIZE".charAt(0));
		ftpCommandTask = new JMenuItem(Messages.getString("TaskTypes.FTP_COMMAND"));
		ftpCommandTask.setMnemonic(Messages.getString("TaskTypes.FTP_COMMAND").charAt(0));
		webTask = new JMenuItem(Messages.getString("TaskTypes.WEB"));
		webTask.setMnemonic(Messages.getString("TaskTypes.WEB").charAt(0));

		fileMonitorTask = new JMenuItem(Messages.getString("TaskTypes.FILE_MONITOR"));
		fileMonitorTask.setMnemonic(Messages.getString("TaskTypes.FILE_MONITOR").charAt(0));
		dirLoopTask = new JMenuItem(Messages.getString("TaskTypes.DIRECTORY_LOOP"));
		dirLoopTask.setMnemonic(Messages.getString("TaskTypes.DIRECTORY_LOOP").charAt(0));
		ftpMonitorTask = new JMenuItem(Messages.getString("TaskTypes.FTP_MONITOR"));
		ftpMonitorTask.setMnemonic(Messages.getString("TaskTypes.FTP_MONITOR").charAt(0));
		
		chainTask = new JMenuItem(Messages.getString("TaskTypes.CHAIN"));
		chainTask.setMnemonic(Messages.getString("TaskTypes.CHAIN").charAt(0));

		archiveLogsTask = new JMenuItem(Messages.getString("TaskTypes.ARCHIVE_LOGS"));
		archiveLogsTask.setMnemonic(Messages.getString("TaskTypes.ARCHIVE_LOGS").charAt(0));
		autoBackupTask = new JMenuItem(Messages.getString("TaskTypes.AUTO_BACKUP"));
		autoBackupTask.setMnemonic(Messages.getString("TaskTypes.AUTO_BACKUP").charAt(0));
		emailLogsTask = new JMenuItem(Messages.getString("TaskTypes.EMAIL_LOGS"));
		emailLogsTask.setMnemonic(Messages.getString("TaskTypes.EMAIL_LOGS").charAt(0));
		
		variablesTask = new JMenuItem(Messages.getString("TaskTypes.VARIABLES"));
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

		utilZip = new JMenuItem(MessagesGui.getString("Automize.utilZip"));
		utilZip.setMnemonic(MessagesGui.getString("Automize.utilZip").charAt(0));
		utilWebViewer = new JMenuItem(MessagesGui.getString("Automize.utilWebViewer"));
		utilWebViewer.setMnemonic(MessagesGui.getString("Automize.utilWebViewer").charAt(0));
		utilCLM = new JMenuItem(MessagesGui.getString("Automize.utilCLM"));
		utilCLM.setMnemonic(MessagesGui.getString("Automize.utilCLM").charAt(0));
		utilTaskRunner = new JMenuItem(MessagesGui.getString("Automize.taskRunners"));
		utilTaskRunner.setMnemonic(MessagesGui.getString("Automize.taskRunners").charAt(0));
		utilSetParameters = new JMenuItem(MessagesGui.getString("Automize.setParameters"));
		utilSetParameters.setMnemonic(MessagesGui.getString("Automize.setParameters").charAt(0));

		ftpProfiles = new JMenuItem(MessagesGui.getString("FtpProfiles.ftpProfiles"));
		ftpProfiles.setMnemonic(MessagesGui.getString("FtpProfiles.ftpProfiles").charAt(0));

		// The service help, control registration and service items are built on every platform,
		// but they are placed into a menu only on Windows, further down.
		ntService = new JMenuItem(MessagesGui.getString("Automize.ntService"));
		ntService.setMnemonic(MessagesGui.getString("Automize.ntService").charAt(0));
		ntRegisterControl = new JMenuItem(MessagesGui.getString("Automize.ntRegisterControl"));
		ntRegisterControl
		        .setMnemonic(MessagesGui.getString("Automize.ntRegisterControl").charAt(0));
		ntUnregisterControl6x = new JMenuItem(MessagesGui.getString("Automize.ntUnregisterControl6x"));
		ntUnregisterControl6x
		        .setMnemonic(MessagesGui.getString("Automize.ntUnregisterControl6x").charAt(0));
		ntHelp = new JMenuItem(MessagesGui.getString("Automize.ntHelp"));
		ntHelp.setMnemonic(MessagesGui.getString("Automize.ntHelp").charAt(0));

		// add menuitems to the menubar
		menuFile.add(fileConnect);
		menuFile.addSeparator();
        menuFile.add(fileBackup);
        menuFile.add(fileRestore);
        menuFile.addSeparator();
		menuFile.add(fileFind);
		menuFile.add(fileImportExport);
		menuFile.add(fileConvert);
		menuFile.addSeparator();
		menuFile.add(fileExit);

		menuScheduler.add(schedulerInfo);
		menuScheduler.addSeparator();
		menuScheduler.add(schedulerSettings);
		menuScheduler.add(schedulerSynchronize);
		menuScheduler.add(schedulerWaitTime);
		menuScheduler.add(schedulerExternalProcess);
		menuScheduler.addSeparator();
		menuScheduler.add(schedulerStart);
		menuScheduler.add(schedulerStop);

		// os.name was lower-cased above, so any value beginning with windows, such as Windows 10,
		// takes this branch and gets the NT service submenu. Every other system, for example Linux
		// or Mac OS X, gets the single Unix service item instead.
		if (os.startsWith("windows")) {

			// add a separator
			menuScheduler.addSeparator();
			// The NT service submenu lists help first, then the unregister and register items,
			// then the service item itself, with separators between the groups.
			menuScheduler.add(menuNtService);

			menuNtService.add(ntHelp);
			menuNtService.addSeparator();
			menuNtService.add(ntUnregisterControl6x);
			menuNtService.add(ntRegisterControl);
			menuNtService.addSeparator();
			menuNtService.add(ntService);
		} else {

			// add a separator
			menuScheduler.addSeparator();
			menuScheduler.add(schedulerUnixService);
		}

		menuSettings.add(settingsWindow);
		menuSettings.add(settingsAppendFilename);
		menuSettings.addSeparator();
		menuSettings.add(settingsBrowser);
		menuSettings.add(settingsEmailProfiles);
		menuSettings.add(settingsEmailNotify);
		menuSettings.addSeparator();
		menuSettings.add(settingsPasswordEncryption);
		menuSettings.add(settingsAdminPassword);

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

		// Tasks holds submenus plus the chain item. The FTP submenu also carries the FTP profiles
		// item, which opens the same dialog as the File menu's connect item.
		menuTasks.add(menuFtp);
		menuFtp.add(ftpProfiles);
		menuFtp.add(ftpTask);
		menuFtp.add(ftpCommandTask);
		menuFtp.add(webTask);

		menuTasks.add(menuMonitors);
		menuMonitors.add(fileMonitorTask);
		menuMonitors.add(dirLoopTask);
		menuMonitors.add(ftpMonitorTask);
		
		menuTasks.add(menuArch);
		menuArch.add(synchronizeTask);
		menuArch.add(copyTask);
		menuArch.add(zipTask);
		menuArch.add(unzipTask);
		menuArch.add(deleteTask);
		
		menuTasks.addSeparator();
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
		
		menuTasks.add(menuAdmin);
		menuAdmin.add(restartTask);
		menuAdmin.add(archiveLogsTask);
		menuAdmin.add(autoBackupTask);
		menuAdmin.add(emailLogsTask);
		
		menuTasks.addSeparator();
		menuTasks.add(chainTask);

		// The command-line submenu sits under Utilities and groups the command-line help item with
		// the task runner and parameter dialogs.
		menuUtil.add(utilZip);
		menuUtil.add(utilWebViewer);
		menuUtil.add(menuCommandline);
		menuCommandline.add(utilCLM);
		menuCommandline.addSeparator();
		menuCommandline.add(utilTaskRunner);
		menuCommandline.add(utilSetParameters);

		// The order of these add calls sets the left-to-right order of menus on the bar.
		theMenu.add(menuFile);
		theMenu.add(menuScheduler);
		theMenu.add(menuSettings);
		theMenu.add(menuTasks);
		theMenu.add(menuUtil);
		theMenu.add(menuLogs);
		theMenu.add(menuHelp);

		// set the menubar
		setJMenuBar(theMenu);
	}

	/**
	 * Method to create the GUI center panel.
	 */
	public void constructCenter() {

		// The tabbed pane is kept in a static GlobalsGui field rather than on this frame, so
		// desktopConfiguration and other classes reach it there; building another frame replaces
		// it.
		GlobalsGui.tableTabbedPane = new JTabbedPane();
		// Each pane object is built with this frame, and only its component is kept. The FTP pane
		// is added first, so it is the tab selected when the window opens.
		GlobalsGui.tableTabbedPane.add(new FtpPanel(this).getFtpPane(), MessagesGui
		        .getString("JaSFtp.ftpPaneTabTitle"));
		GlobalsGui.tableTabbedPane.add(new TaskPane(this).getMainSplitPane(), MessagesGui
		        .getString("Automize.allTasksTabTitle"));
		// Tab titles come from MessagesGui, so they follow the language that is active when the
		// frame is built.
		GlobalsGui.tableTabbedPane.add(new SchedulePane(this).getMainSplitPane(), MessagesGui
		        .getString("Automize.scheduleTasksTabTitle"));
	}

	/**
	 * Method to add action listeners to the componets.
	 */
	public void constructListeners() {

		// Every menu item field is registered with this same frame, so all menu dispatch goes
		// through actionPerformed. An item left out here would still show in its menu but do
		// nothing when chosen. Windows-only and Unix-only items are registered on every platform,
		// which has no effect for those never placed in a menu.
		fileConnect.addActionListener(this);
		fileLanguage.addActionListener(this);
		utilTaskRunner.addActionListener(this);
		fileBackup.addActionListener(this);
        fileRestore.addActionListener(this);
		fileExit.addActionListener(this);
		utilSetParameters.addActionListener(this);
		fileFind.addActionListener(this);
		fileImportExport.addActionListener(this);
		fileConvert.addActionListener(this);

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
		settingsPasswordEncryption.addActionListener(this);

		logsLogfile.addActionListener(this);
		logsFtpLog.addActionListener(this);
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
		deleteTask.addActionListener(this);

		ftpTask.addActionListener(this);
		ftpMirrorTask.addActionListener(this);
		ftpCommandTask.addActionListener(this);
		webTask.addActionListener(this);

		fileMonitorTask.addActionListener(this);
		dirLoopTask.addActionListener(this);
		ftpMonitorTask.addActionListener(this);

		restartTask.addActionListener(this);
		archiveLogsTask.addActionListener(this);
		autoBackupTask.addActionListener(this);
		emailLogsTask.addActionListener(this);
		chainTask.addActionListener(this);

		ftpProfiles.addActionListener(this);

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
		
		utilZip.addActionListener(this);
		utilWebViewer.addActionListener(this);

		utilCLM.addActionListener(this);

		ntService.addActionListener(this);
		ntRegisterControl.addActionListener(this);
		ntHelp.addActionListener(this);
		ntUnregisterControl6x.addActionListener(this);
	}

	/**
	 * Method to configure the GUI center panel.
	 */
	public void desktopConfiguration() {
		// The BorderLayout wrapper with 10 pixel gaps keeps the toolbar at its preferred width at
		// the left of the top strip.
		JPanel p = new JPanel(new BorderLayout(10, 10));

		// A new GlobalsGui instance is created only to build the toolbar, and this frame is passed
		// to it.
		p.add(new GlobalsGui().getDisplayToolbar(this), "West");
		this.getContentPane().add(p, "North");
		// The tabbed pane fills the centre, between the toolbar strip added above and the status
		// bar added to the south in constructMainframe.
		this.getContentPane().add(GlobalsGui.tableTabbedPane, "Center");
	}

	/**
	 * Method to handle toolbar and menu button events.
	 */
	public void actionPerformed(ActionEvent ae) {

		// The command is compared with each localized label in turn, and the first match wins. If
		// two keys ever translated to the same text, only the earlier branch could be reached. A
		// source whose action command is null makes cmd.equals throw, and the catch below reports
		// that like any other failure.
		try {
			// create a string to hold the actioncommand
			String cmd = ae.getActionCommand();

			if (cmd.equals(MessagesGui.getString("Automize.helpWebsite"))) {
				// With the system browser setting, the URL is handed to OpenBrowser; otherwise a
				// separate Java process shows it.
				if (SettingsWindow.useSystemBrowser()) {
					String url = "http://www.product-site.example";
					OpenBrowser.displayURL(url);
				} else {

					// set the parameters
					String url = "http://www.product-site.example";
					// EngineLauncher builds a command line for the Online main class with the URL
					// as argument, and Runtime.exec starts it with the main folder as working
					// directory. exec splits that string at whitespace and does not wait for the
					// process, so this handler returns at once.
					String user_dir = Paths.MAIN_FOLDER;
					String main_class = "Online";

					// get the command
					String command = EngineLauncher.getCommandline(main_class, url);

					// display the URL
					File workingDir = new File(user_dir);
					Runtime.getRuntime().exec(command, null, workingDir);
				}
			} else if (cmd.equals(MessagesGui.getString("Automize.helpEmail"))) {
				new EmailSupport(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.helpLocal"))) {
				new HelpFile("default");
			} else if (cmd.equals(MessagesGui.getString("Automize.helpPurchase"))) {

				// The purchase page is a relative file URL under the help folder for the current
				// language. On Windows, with a language value of en, it reads
				// file:help\en\purchase.htm.
				String url = new StringBuffer("file:help").append(File.separator).append(
				        Engine.getLanguage()).append(File.separator).append("purchase.htm")
				        .toString();
				if (SettingsWindow.useSystemBrowser()) {

					OpenBrowser.displayURL(url);
				} else {
					// Unlike the website command, which starts a separate process, the internal
					// viewer here runs Online on a new thread inside this JVM.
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
				// The version history text file is read from the main folder, and the viewer gets
				// it both as a File and as its absolute path.
				String path = new StringBuffer(String.valueOf(Paths.MAIN_FOLDER)).append(
				        File.separator).append("version_history.txt").toString();

				new LogViewer(new File(path), new File(path).getAbsolutePath());
			} else if (cmd.equals(MessagesGui.getString("Automize.language"))) {
				new SetLanguage();
			} else if (cmd.equals(MessagesGui.getString("JaSFtp.connect"))) {
				// Connect and the FTP profiles item further down open the same profiles dialog.
				new FtpProfiles(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.taskRunners"))) {
				new TaskRunner();
			} else if (cmd.equals(MessagesGui.getString("Automize.setParameters"))) {
				new SetParametersDialog();
			} else if (cmd.equals(MessagesGui.getString("Automize.fileImportExport"))) {
				new ImportExport(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.fileConvert"))) {
				new ConvertOld();
			} else if (cmd.equals(MessagesGui.getString("Automize.findReplace"))) {
				new FindReplace();
			} else if (cmd.equals(MessagesGui.getString("Automize.backup"))) {
                // Backup and restore share one dialog class, told apart only by the label string
                // passed in.
                new BackupRestore(MessagesGui.getString("Automize.backup"));
            } else if (cmd.equals(MessagesGui.getString("Automize.restore"))) {
                new BackupRestore(MessagesGui.getString("Automize.restore"));
			} else if (cmd.equals(MessagesGui.getString("Automize.exit"))) {
				GuiShutdown.selectedExit();
			} else if (cmd.equals(MessagesGui.getString("Automize.settingsWindow"))) {
				new SettingsWindow(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.httpProxy"))) {
				new BrowserDialog(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.emailProfiles"))) {
				new EmailProfiles(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.emailNotify"))) {
				new EmailNotify(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.adminPassword"))) {
				new AdminPassword(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.passwordEncryption"))) {
				new PasswordEncryption(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.appendFilename"))) {
				new AppendFilenameDialog(this);
			} else if (cmd.equals(MessagesGui.getString("FileInUseSettings.0"))) {
				new FileInUseSettings(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.logfileDialog"))) {
				new LogfileDialog();
			} else if (cmd.equals(MessagesGui.getString("Automize.logManagerDialog"))) {
				new LogManager(this);
			} else if (cmd.equals(MessagesGui.getString("Automize.ftpLogDialog"))) {
				new FtpLog();
			} else if (cmd.equals(MessagesGui.getString("Automize.logDebug"))) {
				// The debug, activity and output logs open in the same LogViewer, given the log
				// File and its absolute path. The ViewLogs command further down opens the output
				// log as well.
				new LogViewer(Log.debug, Log.debug.getAbsolutePath());
			} else if (cmd.equals(MessagesGui.getString("Automize.logActivity"))) {
				new LogViewer(Log.act, Log.act.getAbsolutePath());
			} else if (cmd.equals(MessagesGui.getString("Automize.logOutput"))) {
				new LogViewer(Log.out, Log.out.getAbsolutePath());
			} else if (cmd.equals(MessagesGui.getString("Automize.logTasks"))) {
				new Tasklog(this);
			} else if (cmd.equals(MessagesGui.getString("FtpProfiles.ftpProfiles"))) {
				new FtpProfiles(this);
			} else if (cmd.equals(Messages.getString("TaskTypes.FTP"))) {
				// Each task editor opened from a menu gets this frame and an empty string; every
				// task type in this method uses that same pair of arguments.
				new Ftp(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.FTP_COMMAND"))) {
				new FtpCommand(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.WEB"))) {
				new Web(this, "");
			} else if (cmd.equals("ftpTaskButton")) {
				new Ftp(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.FILE_MONITOR"))) {
				new FileMonitor(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_LOOP"))) {
				new DirectoryLoop(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.FTP_MONITOR"))) {
				new FtpMonitor(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.COPY"))) {
				new Copy(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.ZIP"))) {
				new Zip(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.SYNCHRONIZE"))) {
				new Synchronize(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.UNZIP"))) {
				new Unzip(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.DELETE_FILE"))) {
				new Delete(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.RESTART"))) {
				new Maintanance(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.ARCHIVE_LOGS"))) {
				new ArchiveLogs(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.AUTO_BACKUP"))) {
				new AutoBackup(this, "");
			} else if (cmd.equals(Messages.getString("TaskTypes.EMAIL_LOGS"))) {
				new EmailLogs(this, "");
			} else if (cmd.equals(MessagesGui.getString("Automize.utilZip"))) {
				new ZipViewer();
			} else if (cmd.equals(MessagesGui.getString("Automize.utilWebViewer"))) {
				new WebDownloadView();
			} else if (cmd.equals(MessagesGui.getString("Automize.utilCLM"))) {
				// Command-line help and NT service help both open HelpFile with a label string as
				// topic; the NT help item passes the service label, not its own.
				new HelpFile(MessagesGui.getString("Automize.utilCLM"));
			} else if (cmd.equals(MessagesGui.getString("Automize.ntHelp"))) {
				new HelpFile(MessagesGui.getString("Automize.ntService"));
			} else if (cmd.equals(MessagesGui.getString("Automize.ntUnregisterControl6x"))) {
				// These three commands start Windows programs from the main folder without
				// waiting. With /u, regsvr32 unregisters a control, the plain form registers one,
				// and the last command starts the service executable. exec throws IOException when
				// a program cannot be started, which the catch below shows, but the exit status of
				// a started program is not seen here.
				File dir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec("regsvr32.exe /u SvcIt_v6.ocx", null, dir);
			} else if (cmd.equals(MessagesGui.getString("Automize.ntRegisterControl"))) {
				File dir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec("regsvr32.exe SvcIt.ocx", null, dir);
			} else if (cmd.equals(MessagesGui.getString("Automize.ntService"))) {
				File dir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec("GalbelorService7.exe", null, dir);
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
				// Variables info shows help for the general variables topic rather than for its
				// own label.
				new HelpFile(MessagesGui.getString("Automize.variables"));
			} else if (cmd.equals(MessagesGui.getString("Automize.variablesSystem"))) {
				new HelpFile(MessagesGui.getString("Automize.variablesSystem"));
			} else if (cmd.equals(MessagesGui.getString("Automize.variablesTaskList"))) {
				new TaskVariablesDialog();
			} else if (cmd.equals(MessagesGui.getString("Automize.variablesJava"))) {
				
				// create pathname
				String file = new StringBuffer(String.valueOf(Paths.SETTINGS_FOLDER)).append(
				        File.separator).append("systemProps.jsd").toString();

				// create output file
				File outputFile = new File(file);
				// The system properties file in the settings folder is written first and then
				// opened, so the viewer shows the properties of this running JVM.
				UtilityMethods.utilSysProperties(outputFile);
				new LogViewer(outputFile, outputFile.getAbsolutePath());
				
			} else if (cmd.equals(MessagesGui.getString("Automize.schedulerInfo"))) {
				// Passes true, where main passes false after the engine has started.
				GuiEngineUtils.infoScheduler(true);
			} else if (cmd.equals(MessagesGui.getString("Automize.schedulerStop"))) {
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
			} else if (cmd.equals("ViewLogs")) {
				new LogViewer(Log.out, Log.out.getAbsolutePath());
			} else if (cmd.equals(Messages.getString("TaskTypes.CHAIN"))) {
				new Chain(this, "");
					
			} else if (cmd.equals("GlobalsGui.iconifyDNT")) {
				GlobalsGui.selectedIconify(this);
			} else if (cmd.equals("engineStatusButton")) {
				GuiEngineUtils.engineStatus();
			} else {
				// A command that matches nothing is reported as unknown rather than ignored, so a
				// label key changed in constructMenu but not here shows up as this dialog.
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Automize.unknownComm"),
				        MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			// Exceptions from opening a dialog or starting a process are shown in a dialog with no
			// parent and logged, and the frame keeps running; Errors are not caught here.
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"),
			        JOptionPane.ERROR_MESSAGE);

			// log error
			Log.debug(e);
		}
	}
}
