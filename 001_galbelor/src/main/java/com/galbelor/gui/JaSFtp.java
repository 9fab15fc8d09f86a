/*
 * Builds and runs the main desktop window of the scheduler front end. main sets the program name,
 * engine port, logging, locale, time zone and the admin password check, then creates the frame,
 * lets the four tab panes load their startup data and, depending on the engine settings, launches
 * the background engine. The constructor builds the window in a fixed order (status bar, menu bar,
 * tabbed center, toolbar) and then registers this frame as the one ActionListener on the menu
 * items. actionPerformed routes each click by comparing the event's action command with localized
 * label strings, and opens the matching dialog, task editor, log viewer or external process.
 * Shared state lives in static fields of GlobalsGui and in the static mainFrame reference.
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
import com.galbelor.gui.mods.monitor.DirMonitor;
import com.galbelor.gui.mods.monitor.DirectoryLoop;
import com.galbelor.gui.mods.monitor.FileMonitor;
import com.galbelor.gui.mods.script.Chain;
import com.galbelor.gui.mods.sftp.KeyGen;
import com.galbelor.gui.mods.sftp.SFtp;
import com.galbelor.gui.mods.sftp.SFtpMonitor;
import com.galbelor.gui.mods.sftp.SFtpPanel;
import com.galbelor.gui.mods.sftp.SFtpProfiles;
import com.galbelor.gui.mods.sftp.SFtpSynchronize;
import com.galbelor.gui.mods.sftp.SSH2;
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
import com.galbelor.gui.utils.PasswordManager;
import com.galbelor.gui.utils.RegistrationWindow;
import com.galbelor.gui.utils.SetLanguage;
import com.galbelor.gui.utils.SettingsWindow;
import com.galbelor.gui.utils.Splash;
import com.galbelor.gui.utils.Tasklog;
import com.galbelor.gui.utils.UnixService;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Top-level window and the single dispatcher for menu commands; because it listens to its own
 * items and never sets their action commands, each item's label text is also the key
 * actionPerformed matches on.
 */
public class JaSFtp extends JFrame implements ActionListener {
  private static final long serialVersionUID = 1L;

  public static java.util.Locale userLocale;

  /**
   * Menu bar filled in constructMenu and installed with setJMenuBar at the very end of that
   * method.
   */
  private JMenuBar theMenu;

  private JMenu menuFile;

  private JMenu menuScheduler;

  private JMenu menuHelp;

  private JMenu menuSettings;

  private JMenu menuTasks;

  private JMenu menuLogs;

  private JMenu menuUtil;

  /**
   * Submenu nested inside the Utilities menu rather than added to the bar; it holds the
   * command-line help, task runner and parameter entries.
   */
  private JMenu menuCommandline;

  /**
   * Submenu placed under the engine menu only when the OS name starts with windows; on other
   * systems it is still built, but nothing adds it to a visible menu.
   */
  private JMenu menuNtService;

  /**
   * This menu and the SSH2, FTP, monitors, variables and admin menus below are all submenus of
   * menuTasks, not entries on the bar.
   */
  private JMenu menuArch;

  private JMenu menuMonitors;

  private JMenu menuVariables;

  private JMenu menuSSH2;

  private JMenu menuFtp;

  private JMenu menuAdmin;

  /**
   * Item fields are assigned in constructMenu and get this frame as listener in
   * constructListeners, so both methods must run before a click can be handled.
   */
  private JMenuItem fileLanguage, fileConnect, fileBackup, fileRestore, fileExit, fileFind, fileImportExport, fileConvert;

  /**
   * Engine menu items; schedulerUnixService is placed in a menu only outside Windows, where the
   * service entries go into menuNtService instead.
   */
  private JMenuItem schedulerInfo, schedulerStart, schedulerStop, schedulerSettings, schedulerSynchronize, schedulerWaitTime, schedulerExternalProcess, schedulerUnixService;

  private JMenuItem settingsWindow, settingsBrowser, settingsEmailProfiles, settingsEmailNotify, settingsFileInUse, settingsAppendFilename, settingsPasswordEncryption, settingsAdminPassword,
      settingsPasswordManager;

  private JMenuItem logsLogfile, logsFtpLog, logsManager, logsDebug, logsActivity, logsOutput, logsTasks;

  private JMenuItem helpWebsite, helpEmail, helpLocal, helpTips, helpPurchase, helpRegister, helpAbout, helpVersion;

  private JMenuItem copyTask, synchronizeTask, deleteTask, zipTask, unzipTask, commandTask;

  private JMenuItem ftpProfiles, ftpTask, fileMonitorTask, dirLoopTask, dirMonitorTask, ftpMonitorTask, webTask, ftpCommandTask, ftpMirrorTask;

  private JMenuItem chainTask, restartTask;

  private JMenuItem archiveLogsTask, autoBackupTask, emailLogsTask;

  private JMenuItem utilZip, utilWebViewer, utilCLM, utilTaskRunner, utilSetParameters;

  private JMenuItem variablesTask, variablesOutputTask, variablesManipulateTask, variablesMathTask, variablesUser, variablesSyntax, variablesInfo, variablesSystem, variablesTaskList,
      variablesJava;

  private JMenuItem ssh2Profiles, ssh2Keygen, ssh2Task, sftpTask, sftpMonitorTask, sftpSynchronizeTask;

  /**
   * Windows service entries; three of them start operating system programs from the main folder
   * instead of opening a dialog.
   */
  private JMenuItem ntService, ntRegisterControl, ntUnregisterControl6x, ntHelp;

  /**
   * Public and static, so other code can reach the frame without a reference to it; it stays null
   * until main has constructed the frame.
   */
  public static JaSFtp mainFrame;

  /**
   * Startup runs in a fixed order, and any exception from any step ends the whole sequence and is
   * reported in the handler at the end.
   */
  public static void main(String[] args) {
    try {
      // Program name is set first, before any engine, log or settings call below.
      Programs.setProgram("JaSFtp");

      // The returned port is not used here; only the side effects of the call matter at this
      // point.
      Engine.getEnginePort();

      // Logging is started before anything below that writes to Log, including the activity entry
      // after the panes are configured.
      Log.initialize();

      // Locale and time zone are reset before the frame exists, and the frame reads all of its
      // menu labels from the message bundles while it is built.
      Engine.resetApplicationLocale();
      Engine.resetApplicationTimeZone();

      // --- Admin Password Protection
      AdminPassword.checkAdminPassword();

      // Creating the frame builds and shows the whole window; the startup configurations below
      // must follow it, because constructCenter is where the four panes are created.
      mainFrame = new JaSFtp();

      // Startup configuration
      TaskPane.startupConfiguration();
      SchedulePane.startupConfiguration();
      SFtpPanel.startupConfiguration();
      FtpPanel.startupConfiguration();

      // The activity log entry uses the same message that the constructor already put in the
      // status bar.
      Log.log(Log.act, MessagesGui.getString("Automize.adminStarted"));

      // Registration check; registration data is posted at the end
      Registration reg = new Registration();
      // The boolean from the key check is not used here; the same Registration object is kept so
      // that postData can run after the engine step.
      reg.isTheStoredRegistrationKeyValid();

      // Start the Engine
      if (EngineSettings.startEngine()) {
        EngineLauncher el = new EngineLauncher();
        el.start();
        el.join();

        // The launcher's status text goes to the status bar whether or not the start succeeded,
        // and it replaces the startup message the constructor set.
        GlobalsGui.setStatusText(el.status);
        if (el.isStarted()) {
          // Green marks a running engine, and infoScheduler(false) is called only after a
          // successful start; a failed start leaves the button as the toolbar built it.
          GlobalsGui.setEngineButton("green");
          GuiEngineUtils.infoScheduler(false);
        }
      } else if (EngineLauncher.isEngineRunning()) {
        GlobalsGui.setEngineButton("green");
      }

      // Reached only if nothing above threw; an exception skips posting and goes to the handler
      // below.
      reg.postData();
    } catch (Exception e) {
      // The dialog has a null parent because the failure may come before the frame exists; the
      // exception is then written to the debug log and main returns normally.
      JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
      Log.debug(e);
    }
  }

  /**
   * The five build steps depend on this order: constructMainframe creates the status label that is
   * filled in below, constructMenu creates the items that constructListeners registers on, and
   * constructCenter fills GlobalsGui.tableTabbedPane before desktopConfiguration adds it.
   */
  public JaSFtp() {
    super();
    // Runs before the build steps, so components created afterwards pick up whatever look and feel
    // it installs.
    GuiUtils.setLookAndFeel(this);

    constructMainframe();
    constructMenu();
    constructCenter();
    desktopConfiguration();
    constructListeners();

    // JaSFtpClosure receives this frame and handles its window events; the behaviour when the
    // window closes is defined there, not in this class.
    this.addWindowListener(new JaSFtpClosure(this));

    // Sets text on the empty label made in constructMainframe; when the engine is started
    // automatically, main later replaces it with the launcher status.
    GlobalsGui.statusLabel.setText(MessagesGui.getString("Automize.adminStarted"));

    // --- Startup Window
    if (SettingsWindow.getStartupWindow().equals("SettingsWindow.iconWindow")) {
      // The icon mode goes through GlobalsGui, which is the same call the iconify command uses in
      // actionPerformed, while the minimized mode below only sets the frame state.
      GlobalsGui.selectedIconify(this);
    }
    if (SettingsWindow.getStartupWindow().equals("SettingsWindow.minimizedWindow")) {
      this.setState(JFrame.ICONIFIED);
    }
  }

  /**
   * Prepares the status bar, size, icon and title, shows the frame, and then initializes help and
   * the optional tips splash.
   */
  public void constructMainframe() {

    // --- status line
    GlobalsGui.statusLabel = new JLabel();

    // A left-aligned flow panel holds the status label; the label itself is the static one in
    // GlobalsGui, so other code can update it.
    JPanel sp = new JPanel(new FlowLayout(FlowLayout.LEFT));
    sp.add(GlobalsGui.statusLabel);

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnSize = toolkit.getScreenSize();
    // Each dimension is 18/20 (90%) of the screen with integer division; a 1920 by 1080 screen
    // gives a frame of 1728 by 972 pixels.
    int frameWidth = (scrnSize.width * 18) / 20;
    int frameHeight = (scrnSize.height * 18) / 20;
    this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
    // BorderLayout without gaps: the status panel goes SOUTH here, and desktopConfiguration later
    // adds the toolbar NORTH and the tabs CENTER.
    this.getContentPane().setLayout(new BorderLayout(0, 0));

    this.setIconImage(GlobalsGui.getApplicationImage());
    GuiUtils.centerMe(this);

    // The title is a fixed literal, unlike the menus, so it does not change with the language.
    this.setTitle("JaSFtp");
    this.getContentPane().add(sp, BorderLayout.SOUTH);
    // The frame becomes visible here, before the menus and tabs exist; the later constructor steps
    // add them to a window that is already showing.
    setVisible(true);

    // The HelpFile object is not stored; only its constructor runs, with this frame as the
    // argument.
    new HelpFile(this); // initialize HelpFile object

    // Splash.startupTips is a static flag read once here; the Tips entry in the Help menu shows
    // the splash regardless of it.
    if (Splash.startupTips) {
      new Splash();
    }
  }

  /**
   * Creates every menu and item. Window text comes from MessagesGui and task type names come from
   * Messages. Each mnemonic is the first character of the label, so every label must be non-empty
   * or charAt(0) throws. actionPerformed matches on these same strings, so changing a key here
   * requires the same change in the dispatch chain.
   */
  public void constructMenu() {
    // Operating system name
    String os = System.getProperty("os.name").toLowerCase();

    theMenu = new JMenuBar();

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
    // These submenus share their strings with the ssh2Task and ftpTask items; only the items get
    // this frame as listener, so only their clicks reach actionPerformed.
    menuSSH2 = new JMenu(Messages.getString("TaskTypes.SSH2"));
    menuSSH2.setMnemonic(Messages.getString("TaskTypes.SSH2").charAt(0));
    menuFtp = new JMenu(Messages.getString("TaskTypes.FTP"));
    menuFtp.setMnemonic(Messages.getString("TaskTypes.FTP").charAt(0));
    menuMonitors = new JMenu(MessagesGui.getString("Automize.monitorsSubmenu"));
    menuMonitors.setMnemonic(MessagesGui.getString("Automize.monitorsSubmenu").charAt(0));
    menuVariables = new JMenu(MessagesGui.getString("Automize.variables"));
    menuVariables.setMnemonic(MessagesGui.getString("Automize.variables").charAt(0));
    menuAdmin = new JMenu(MessagesGui.getString("Automize.menuAdmin"));
    menuAdmin.setMnemonic(MessagesGui.getString("Automize.menuAdmin").charAt(0));

    // menuNtService and the ntService item take their labels from the same key,
    // Automize.ntService, so the submenu and its last entry show the same text.
    menuCommandline = new JMenu(MessagesGui.getString("Automize.menuCommandline"));
    menuCommandline.setMnemonic(MessagesGui.getString("Automize.menuCommandline").charAt(0));
    menuNtService = new JMenu(MessagesGui.getString("Automize.ntService"));
    menuNtService.setMnemonic(MessagesGui.getString("Automize.ntService").charAt(0));

    // File Menu
    fileLanguage = new JMenuItem(MessagesGui.getString("Automize.language"));
    fileLanguage.setMnemonic(MessagesGui.getString("Automize.language").charAt(0));
    // Connect uses a key of its own, but in actionPerformed it opens the same SFtpProfiles dialog
    // as the SSH profiles entry.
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

    // Scheduler Menu
    schedulerInfo = new JMenuItem(MessagesGui.getString("Automize.schedulerInfo"));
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

    // Settings Menu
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
    settingsAppendFilename.setMnemonic(MessagesGui.getString("Automize.appendFilename").charAt(0));
    settingsAdminPassword = new JMenuItem(MessagesGui.getString("Automize.adminPassword"));
    settingsAdminPassword.setMnemonic(MessagesGui.getString("Automize.adminPassword").charAt(0));
    settingsPasswordManager = new JMenuItem(MessagesGui.getString("Automize.passwordManager"));
    settingsPasswordManager.setMnemonic(MessagesGui.getString("Automize.passwordManager").charAt(0));
    settingsPasswordEncryption = new JMenuItem(MessagesGui.getString("Automize.passwordEncryption"));
    settingsPasswordEncryption.setMnemonic(MessagesGui.getString("Automize.passwordEncryption").charAt(0));

    // Logs Menu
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

    // Help Menu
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

    // Administrative Tasks
    restartTask = new JMenuItem(Messages.getString("TaskTypes.RESTART"));
    restartTask.setMnemonic(Messages.getString("TaskTypes.RESTART").charAt(0));

    // Archive Tasks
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

    // Monitors Tasks
    commandTask = new JMenuItem(Messages.getString("TaskTypes.COMMAND"));
    commandTask.setMnemonic(Messages.getString("TaskTypes.COMMAND").charAt(0));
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
    dirMonitorTask = new JMenuItem(Messages.getString("TaskTypes.DIRECTORY_MONITOR"));
    dirMonitorTask.setMnemonic(Messages.getString("TaskTypes.DIRECTORY_MONITOR").charAt(0));
    ftpMonitorTask = new JMenuItem(Messages.getString("TaskTypes.FTP_MONITOR"));
    ftpMonitorTask.setMnemonic(Messages.getString("TaskTypes.FTP_MONITOR").charAt(0));

    // Variables Tasks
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

    // Archive logs
    archiveLogsTask = new JMenuItem(Messages.getString("TaskTypes.ARCHIVE_LOGS"));
    archiveLogsTask.setMnemonic(Messages.getString("TaskTypes.ARCHIVE_LOGS").charAt(0));
    autoBackupTask = new JMenuItem(Messages.getString("TaskTypes.AUTO_BACKUP"));
    autoBackupTask.setMnemonic(Messages.getString("TaskTypes.AUTO_BACKUP").charAt(0));
    emailLogsTask = new JMenuItem(Messages.getString("TaskTypes.EMAIL_LOGS"));
    emailLogsTask.setMnemonic(Messages.getString("TaskTypes.EMAIL_LOGS").charAt(0));

    // Utilities Menu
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

    // FTP Tasks
    ftpProfiles = new JMenuItem(MessagesGui.getString("FtpProfiles.ftpProfiles"));
    ftpProfiles.setMnemonic(MessagesGui.getString("FtpProfiles.ftpProfiles").charAt(0));

    // Chain
    chainTask = new JMenuItem(Messages.getString("TaskTypes.CHAIN"));
    chainTask.setMnemonic(Messages.getString("TaskTypes.CHAIN").charAt(0));

    // Windows service
    ntService = new JMenuItem(MessagesGui.getString("Automize.ntService"));
    ntService.setMnemonic(MessagesGui.getString("Automize.ntService").charAt(0));
    ntRegisterControl = new JMenuItem(MessagesGui.getString("Automize.ntRegisterControl"));
    ntRegisterControl.setMnemonic(MessagesGui.getString("Automize.ntRegisterControl").charAt(0));
    ntHelp = new JMenuItem(MessagesGui.getString("Automize.ntHelp"));
    ntHelp.setMnemonic(MessagesGui.getString("Automize.ntHelp").charAt(0));
    ntUnregisterControl6x = new JMenuItem(MessagesGui.getString("Automize.ntUnregisterControl6x"));
    ntUnregisterControl6x.setMnemonic(MessagesGui.getString("Automize.ntUnregisterControl6x").charAt(0));

    // SSH2 Tasks
    ssh2Profiles = new JMenuItem(MessagesGui.getString("Automize.sshProfiles"));
    // SSH2 items use fixed mnemonic letters instead of the first label character used everywhere
    // else, so their mnemonics stay the same in every language.
    ssh2Profiles.setMnemonic('p');
    ssh2Keygen = new JMenuItem(MessagesGui.getString("Automize.ssh2Keygen"));
    ssh2Keygen.setMnemonic('K');
    ssh2Task = new JMenuItem(Messages.getString("TaskTypes.SSH2"));
    ssh2Task.setMnemonic('S');
    sftpTask = new JMenuItem(Messages.getString("TaskTypes.SFTP"));
    sftpTask.setMnemonic('F');
    sftpMonitorTask = new JMenuItem(Messages.getString("TaskTypes.SFTP_MONITOR"));
    sftpMonitorTask.setMnemonic('m');
    sftpSynchronizeTask = new JMenuItem(Messages.getString("TaskTypes.SFTP_SYNCHRONIZE"));
    sftpSynchronizeTask.setMnemonic('c');

    // construct the menu bar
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
    // Windows gets a service submenu with help, control unregister and register, and service
    // launch entries; every other OS gets the single Unix service entry instead.
    if (os.startsWith("windows")) {
      menuScheduler.addSeparator();
      menuScheduler.add(menuNtService);

      menuNtService.add(ntHelp);
      menuNtService.addSeparator();
      menuNtService.add(ntUnregisterControl6x);
      menuNtService.add(ntRegisterControl);
      menuNtService.addSeparator();
      menuNtService.add(ntService);
    } else {
      menuScheduler.addSeparator();
      menuScheduler.add(schedulerUnixService);
    }

    // The settings menu is split into window options, network and email options, and password
    // options.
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

    // Log entries are grouped as log file settings, FTP log, activity, output and task logs, and
    // the debug log last.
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

    // Help entries are grouped as local help, online help, purchase and registration, and about
    // and version.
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

    // The Tasks menu is a tree of submenus, and every task item in it opens a task editor through
    // actionPerformed.
    menuTasks.add(menuSSH2);
    menuSSH2.add(ssh2Profiles);
    menuSSH2.add(ssh2Keygen);
    menuSSH2.addSeparator();
    menuSSH2.add(ssh2Task);
    menuSSH2.add(sftpTask);
    menuSSH2.add(sftpMonitorTask);
    menuSSH2.add(sftpSynchronizeTask);
    // The FTP submenu holds profiles and the FTP, FTP command and web task items.
    menuTasks.add(menuFtp);
    menuFtp.add(ftpProfiles);
    menuFtp.add(ftpTask);
    menuFtp.add(ftpCommandTask);
    menuFtp.add(webTask);
    menuTasks.add(menuMonitors);
    menuMonitors.add(fileMonitorTask);
    menuMonitors.add(dirLoopTask);
    menuMonitors.add(dirMonitorTask);
    menuMonitors.add(ftpMonitorTask);
    // The archive submenu lists synchronize first, then copy, zip, unzip and delete.
    menuTasks.add(menuArch);
    menuArch.add(synchronizeTask);
    menuArch.add(copyTask);
    menuArch.add(zipTask);
    menuArch.add(unzipTask);
    menuArch.add(deleteTask);
    menuTasks.addSeparator();
    // Variables help entries come first, then the four task types, then the viewers and the user
    // variable dialog.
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
    // The admin submenu collects the maintenance-style task types: restart, archive logs, auto
    // backup and email logs.
    menuTasks.add(menuAdmin);
    menuAdmin.add(restartTask);
    menuAdmin.add(archiveLogsTask);
    menuAdmin.add(autoBackupTask);
    menuAdmin.add(emailLogsTask);

    menuUtil.add(utilZip);
    menuUtil.add(utilWebViewer);
    // Command line options
    menuUtil.add(menuCommandline);
    menuCommandline.add(utilCLM);
    menuCommandline.addSeparator();
    menuCommandline.add(utilTaskRunner);
    menuCommandline.add(utilSetParameters);

    // Chain sits directly in the Tasks menu after a separator, not inside a submenu.
    menuTasks.addSeparator();
    menuTasks.add(chainTask);

    // Top-level order on the bar: file, engine, settings, tasks, utilities, logs, help.
    theMenu.add(menuFile);
    theMenu.add(menuScheduler);
    theMenu.add(menuSettings);
    theMenu.add(menuTasks);
    theMenu.add(menuUtil);
    theMenu.add(menuLogs);
    theMenu.add(menuHelp);

    // Installing the bar last means it already holds all its submenus when it is attached to the
    // visible frame.
    this.setJMenuBar(theMenu);
  }

  /**
   * Creates the shared tabbed pane in GlobalsGui and adds four tabs in this order: SFTP, FTP, all
   * tasks and scheduled tasks. Each pane object receives this frame, and only the component it
   * returns is kept; main later calls the static startupConfiguration of each pane class.
   */
  public void constructCenter() {
    GlobalsGui.tableTabbedPane = new JTabbedPane();

    // The tab index follows insertion order, so the SFTP pane is tab 0.
    GlobalsGui.tableTabbedPane.add(new SFtpPanel(this).getSFtpPane(),
        MessagesGui.getString("JaSFtp.sftpPaneTabTitle"));
    GlobalsGui.tableTabbedPane.add(new FtpPanel(this).getFtpPane(), MessagesGui.getString("JaSFtp.ftpPaneTabTitle"));
    GlobalsGui.tableTabbedPane.add(new TaskPane(this).getMainSplitPane(),
        MessagesGui.getString("Automize.allTasksTabTitle"));
    GlobalsGui.tableTabbedPane.add(new SchedulePane(this).getMainSplitPane(),
        MessagesGui.getString("Automize.scheduleTasksTabTitle"));
  }

  /**
   * Registers this frame on each item, so actionPerformed is their only handler. This must run
   * after constructMenu, because a field that is still null here would throw, and an item left out
   * here would do nothing when clicked.
   */
  public void constructListeners() {
    // File Menu
    fileLanguage.addActionListener(this);
    fileConnect.addActionListener(this);
    // Some items are registered under the File heading although they sit in the command-line
    // submenu; the grouping here has no effect on behaviour.
    utilTaskRunner.addActionListener(this);
    fileBackup.addActionListener(this);
    fileRestore.addActionListener(this);
    fileExit.addActionListener(this);
    utilSetParameters.addActionListener(this);
    fileFind.addActionListener(this);
    fileImportExport.addActionListener(this);
    fileConvert.addActionListener(this);

    // Scheduler Menu
    schedulerInfo.addActionListener(this);
    schedulerStart.addActionListener(this);
    schedulerStop.addActionListener(this);
    schedulerSettings.addActionListener(this);
    schedulerSynchronize.addActionListener(this);
    schedulerWaitTime.addActionListener(this);
    schedulerExternalProcess.addActionListener(this);
    schedulerUnixService.addActionListener(this);

    // Settings Menu
    settingsWindow.addActionListener(this);
    settingsBrowser.addActionListener(this);
    settingsEmailProfiles.addActionListener(this);
    settingsEmailNotify.addActionListener(this);
    settingsAppendFilename.addActionListener(this);
    settingsFileInUse.addActionListener(this);
    settingsAdminPassword.addActionListener(this);
    settingsPasswordManager.addActionListener(this);
    settingsPasswordEncryption.addActionListener(this);

    // Logs Menu
    logsLogfile.addActionListener(this);
    logsFtpLog.addActionListener(this);
    logsManager.addActionListener(this);
    logsDebug.addActionListener(this);
    logsActivity.addActionListener(this);
    logsOutput.addActionListener(this);
    logsTasks.addActionListener(this);

    // Help Menu
    helpWebsite.addActionListener(this);
    helpTips.addActionListener(this);
    helpPurchase.addActionListener(this);
    helpRegister.addActionListener(this);
    helpEmail.addActionListener(this);
    helpLocal.addActionListener(this);
    helpAbout.addActionListener(this);
    helpVersion.addActionListener(this);

    // SSH2 Tasks
    ssh2Profiles.addActionListener(this);
    ssh2Keygen.addActionListener(this);
    ssh2Task.addActionListener(this);
    sftpTask.addActionListener(this);
    sftpMonitorTask.addActionListener(this);
    sftpSynchronizeTask.addActionListener(this);

    // Archive Tasks
    synchronizeTask.addActionListener(this);
    copyTask.addActionListener(this);
    zipTask.addActionListener(this);
    unzipTask.addActionListener(this);
    deleteTask.addActionListener(this);

    // Monitors Tasks
    commandTask.addActionListener(this);
    ftpTask.addActionListener(this);
    ftpMirrorTask.addActionListener(this);
    ftpCommandTask.addActionListener(this);
    webTask.addActionListener(this);
    fileMonitorTask.addActionListener(this);
    dirLoopTask.addActionListener(this);
    dirMonitorTask.addActionListener(this);
    ftpMonitorTask.addActionListener(this);

    // Restart Tasks
    restartTask.addActionListener(this);
    archiveLogsTask.addActionListener(this);
    autoBackupTask.addActionListener(this);
    emailLogsTask.addActionListener(this);

    // FTP Tasks
    ftpProfiles.addActionListener(this);

    // Variables Tasks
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

    // Chain
    chainTask.addActionListener(this);

    // Utilities Menu
    utilZip.addActionListener(this);
    utilWebViewer.addActionListener(this);
    utilCLM.addActionListener(this);

    // Windows service
    ntService.addActionListener(this);
    ntRegisterControl.addActionListener(this);
    ntHelp.addActionListener(this);
    ntUnregisterControl6x.addActionListener(this);
  }

  /**
   * The toolbar comes from a new GlobalsGui instance that receives this frame and sits WEST in a
   * panel placed NORTH; the tabbed pane added to CENTER must already have been created by
   * constructCenter.
   */
  public void desktopConfiguration() {
    JPanel p = new JPanel(new BorderLayout(10, 10));
    p.add((new GlobalsGui()).getDisplayToolbar(this), BorderLayout.WEST);

    this.getContentPane().add(p, BorderLayout.NORTH);
    this.getContentPane().add(GlobalsGui.tableTabbedPane, BorderLayout.CENTER);
  }

  /**
   * Dispatch is a chain of string comparisons on the action command, which for these menu items is
   * their label text. The first matching branch wins, so items with identical labels always run
   * the same branch. Labels are read from the bundles again on every event. Any exception is shown
   * in an error dialog and logged to debug, and a command that matches no branch gets an
   * unknown-command error.
   */
  public void actionPerformed(ActionEvent ae) {
    try {
      String cmd = ae.getActionCommand();

      // Help menu
      if (cmd.equals(MessagesGui.getString("Automize.helpWebsite"))) {
        if (SettingsWindow.useSystemBrowser()) {
          OpenBrowser.displayURL("http://www.product-site.example");
        } else {
          String url = "http://www.product-site.example";
          String user_dir = Paths.MAIN_FOLDER;
          String main_class = "Online";
          String command = EngineLauncher.getCommandline(main_class, url);
          File workingDir = new File(user_dir);
          Runtime.getRuntime().exec(command, null, workingDir);
        }
      } else if (cmd.equals(MessagesGui.getString("Automize.helpEmail"))) {
        new EmailSupport(this);
      } else if (cmd.equals(MessagesGui.getString("Automize.helpLocal"))) {
        new HelpFile("default");
      } else if (cmd.equals(MessagesGui.getString("Automize.helpPurchase"))) {
        // Builds a relative file URL under help and the engine language; for example, language en
        // on a system with / as separator gives file:help/en/purchase.htm.
        String url = new StringBuffer("file:help").append(File.separator).append(Engine.getLanguage()).append(
            File.separator).append("purchase.htm").toString();
        if (SettingsWindow.useSystemBrowser()) {
          OpenBrowser.displayURL(url);
        } else {
          // Unlike the website branch, the built-in viewer runs in a thread of this process, not
          // in a separate one.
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
        // The version history is read from version_history.txt in the main folder, and the file's
        // absolute path is passed as the viewer's second argument.
        String path = new StringBuffer().append(Paths.MAIN_FOLDER).append(File.separator).append(
            "version_history.txt").toString();
        new LogViewer(new File(path), new File(path).getAbsolutePath());
      }
      // File menu
      else if (cmd.equals(MessagesGui.getString("JaSFtp.connect"))) {
        new SFtpProfiles(this);
      } else if (cmd.equals(MessagesGui.getString("Automize.taskRunners"))) {
        new TaskRunner();
      } else if (cmd.equals(MessagesGui.getString("Automize.setParameters"))) {
        new SetParametersDialog();
      } else if (cmd.equals(MessagesGui.getString("Automize.language"))) {
        new SetLanguage();
      } else if (cmd.equals(MessagesGui.getString("Automize.fileImportExport"))) {
        new ImportExport(this);
      } else if (cmd.equals(MessagesGui.getString("Automize.fileConvert"))) {
        new ConvertOld();
      } else if (cmd.equals(MessagesGui.getString("Automize.findReplace"))) {
        new FindReplace();
      } else if (cmd.equals(MessagesGui.getString("Automize.backup"))) {
        // Backup and restore open the same dialog class, and the label string passed in is what
        // separates the two modes.
        new BackupRestore(MessagesGui.getString("Automize.backup"));
      } else if (cmd.equals(MessagesGui.getString("Automize.restore"))) {
        new BackupRestore(MessagesGui.getString("Automize.restore"));
      } else if (cmd.equals(MessagesGui.getString("Automize.exit"))) {
        // Exit goes through GuiShutdown rather than disposing this frame here.
        GuiShutdown.selectedExit();
      }
      // Settings menu
      else if (cmd.equals(MessagesGui.getString("Automize.settingsWindow"))) {
        // Most settings dialogs receive this frame; PasswordManager is created without any
        // argument.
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
      } else if (cmd.equals(MessagesGui.getString("Automize.appendFilename"))) {
        new AppendFilenameDialog(this);
      } else if (cmd.equals(MessagesGui.getString("FileInUseSettings.0"))) {
        new FileInUseSettings(this);
      }
      // Logs menu files
      else if (cmd.equals(MessagesGui.getString("Automize.logfileDialog"))) {
        new LogfileDialog();
      }
      // SSH2 Tasks
      else if (cmd.equals(MessagesGui.getString("Automize.sshProfiles"))) {
        new SFtpProfiles(this);
      } else if (cmd.equals(MessagesGui.getString("Automize.ssh2Keygen"))) {
        new KeyGen();
      } else if (cmd.equals(Messages.getString("TaskTypes.SSH2"))) {
        // Every task editor receives this frame and an empty string; the same pattern repeats for
        // each task type below.
        new SSH2(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.SFTP"))) {
        new SFtp(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.SFTP_MONITOR"))) {
        new SFtpMonitor(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.SFTP_SYNCHRONIZE"))) {
        new SFtpSynchronize(this, "");
      }
      // Logs menu logs
      else if (cmd.equals(MessagesGui.getString("Automize.logManagerDialog"))) {
        new LogManager(this);
      } else if (cmd.equals(MessagesGui.getString("Automize.ftpLogDialog"))) {
        new FtpLog();
      } else if (cmd.equals(MessagesGui.getString("Automize.logDebug"))) {
        // The debug, activity and output logs are the File objects held by Log; each one opens in
        // a LogViewer together with its absolute path.
        new LogViewer(Log.debug, Log.debug.getAbsolutePath());
      } else if (cmd.equals(MessagesGui.getString("Automize.logActivity"))) {
        new LogViewer(Log.act, Log.act.getAbsolutePath());
      } else if (cmd.equals(MessagesGui.getString("Automize.logOutput"))) {
        new LogViewer(Log.out, Log.out.getAbsolutePath());
      } else if (cmd.equals(MessagesGui.getString("Automize.logTasks"))) {
        // Task logs use their own Tasklog dialog instead of the generic LogViewer.
        new Tasklog(this);
      }
      // FTP Tasks
      else if (cmd.equals(MessagesGui.getString("FtpProfiles.ftpProfiles"))) {
        new FtpProfiles(this);
      } else if (cmd.equals(Messages.getString("TaskTypes.FTP"))) {
        new Ftp(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.FTP_COMMAND"))) {
        new FtpCommand(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.WEB"))) {
        new Web(this, "");
      }
      // Monitors Tasks
      else if (cmd.equals("ftpTaskButton")) {
        new Ftp(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.FILE_MONITOR"))) {
        new FileMonitor(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_LOOP"))) {
        new DirectoryLoop(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_MONITOR"))) {
        new DirMonitor(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.FTP_MONITOR"))) {
        new FtpMonitor(this, "");
      }
      // Archive Tasks
      else if (cmd.equals(Messages.getString("TaskTypes.SYNCHRONIZE"))) {
        new Synchronize(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.UNZIP"))) {
        new Unzip(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.COPY"))) {
        new Copy(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.ZIP"))) {
        new Zip(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.DELETE_FILE"))) {
        new Delete(this, "");
      }
      // Restart Tasks
      else if (cmd.equals(Messages.getString("TaskTypes.RESTART"))) {
        // The restart task type opens the Maintanance editor.
        new Maintanance(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.ARCHIVE_LOGS"))) {
        new ArchiveLogs(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.AUTO_BACKUP"))) {
        new AutoBackup(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.EMAIL_LOGS"))) {
        new EmailLogs(this, "");
      }
      // Utilities Menu
      else if (cmd.equals(MessagesGui.getString("Automize.utilZip"))) {
        new ZipViewer();
      } else if (cmd.equals(MessagesGui.getString("Automize.utilWebViewer"))) {
        new WebDownloadView();
      } else if (cmd.equals(MessagesGui.getString("Automize.utilCLM"))) {
        // utilCLM opens a help topic named by its own translated label, so the help lookup follows
        // the current language text.
        new HelpFile(MessagesGui.getString("Automize.utilCLM"));
      }
      // Windows service
      else if (cmd.equals(MessagesGui.getString("Automize.ntHelp"))) {
        // The help entry opens the topic named by the ntService label, not by its own label.
        new HelpFile(MessagesGui.getString("Automize.ntService"));
      } else if (cmd.equals(MessagesGui.getString("Automize.ntUnregisterControl6x"))) {
        // These three branches run operating system programs with the main folder as the working
        // directory; exec returns at once, and neither the exit code nor the output is read.
        File dir = new File(Paths.MAIN_FOLDER);
        Runtime.getRuntime().exec("regsvr32.exe /u SvcIt_v6.ocx", null, dir);
      } else if (cmd.equals(MessagesGui.getString("Automize.ntRegisterControl"))) {
        File dir = new File(Paths.MAIN_FOLDER);
        Runtime.getRuntime().exec("regsvr32.exe SvcIt.ocx", null, dir);
      } else if (cmd.equals(MessagesGui.getString("Automize.ntService"))) {
        File dir = new File(Paths.MAIN_FOLDER);
        Runtime.getRuntime().exec("GalbelorService7.exe", null, dir);
      }
      // Variables Tasks
      else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES"))) {
        new Variables(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_OUTPUT"))) {
        new VariablesOutput(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_MANIPULATE"))) {
        new VariablesManipulate(this, "");
      } else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_MATH"))) {
        new VariablesMath(this, "");
      }
      // Variables menu
      else if (cmd.equals(MessagesGui.getString("Automize.variablesUser"))) {
        new UserVariableDialog();
      } else if (cmd.equals(MessagesGui.getString("Automize.variablesSyntax"))) {
        new VariablesSyntax();
      } else if (cmd.equals(MessagesGui.getString("Automize.variablesInfo"))) {
        // Variables info opens the topic under the Automize.variables text, not under its own
        // variablesInfo key.
        new HelpFile(MessagesGui.getString("Automize.variables"));
      } else if (cmd.equals(MessagesGui.getString("Automize.variablesSystem"))) {
        new HelpFile(MessagesGui.getString("Automize.variablesSystem"));
      } else if (cmd.equals(MessagesGui.getString("Automize.variablesTaskList"))) {
        new TaskVariablesDialog();
      } else if (cmd.equals(MessagesGui.getString("Automize.variablesJava"))) {
        // System properties are written to systemProps.jsd in the settings folder first, and only
        // then is that file opened, so the viewer shows the dump that was just made.
        String file = new StringBuffer().append(Paths.SETTINGS_FOLDER).append(File.separator)
            .append("systemProps.jsd").toString();
        File outputFile = new File(file);
        UtilityMethods.utilSysProperties(outputFile);
        new LogViewer(outputFile, outputFile.getAbsolutePath());
      }
      // Scheduler Menu
      // --- Engine Info
      else if (cmd.equals(MessagesGui.getString("Automize.schedulerInfo"))) {
        // Passes true, whereas main calls infoScheduler with false after an automatic start.
        GuiEngineUtils.infoScheduler(true);
      }
      // --- Stop engine
      else if (cmd.equals(MessagesGui.getString("Automize.schedulerStop"))) {
        // Stop and start go through GuiEngineUtils, just as the automatic start in main uses
        // EngineLauncher outside this dispatch.
        GuiEngineUtils.stopScheduler();
      }
      // --- Start engine
      else if (cmd.equals(MessagesGui.getString("Automize.schedulerStart"))) {
        GuiEngineUtils.startScheduler();
      }
      // --- Unix Service
      else if (cmd.equals(MessagesGui.getString("Automize.unixService"))) {
        new UnixService(this);
      }
      // --- Engine settings
      else if (cmd.equals(MessagesGui.getString("Automize.engineSettings"))) {
        new EngineSettings(this);
      }
      // --- Scheduler Synchronize
      else if (cmd.equals(MessagesGui.getString("Automize.schedulerSynchronize"))) {
        new SchedulerSynchronize(this);
      }
      // --- Task wait time
      else if (cmd.equals(MessagesGui.getString("Automize.taskWaitTime"))) {
        // TaskWaitTime and the external process settings below are created without this frame as
        // an argument.
        new TaskWaitTime();
      }
      // --- TaskAsExternalProcessTask
      else if (cmd.equals(MessagesGui.getString("Automize.externalProcess"))) {
        new RunTaskAsExternalProcessSettings();
      }
      else if (cmd.equals("ViewLogs")) {
        new LogViewer(Log.out, Log.out.getAbsolutePath());
      }
      // Chain
      else if (cmd.equals(Messages.getString("TaskTypes.CHAIN"))) {
        new Chain(this, "");
      } else if (cmd.equals("GlobalsGui.iconifyDNT")) {
        GlobalsGui.selectedIconify(this);
      }
      // Engine status button
      else if (cmd.equals("engineStatusButton")) {
        GuiEngineUtils.engineStatus();
      } else {
        // Reached by any command that matched no branch; apart from the dialog, nothing happens.
        JOptionPane.showMessageDialog(null, MessagesGui.getString("Automize.unknownComm"),
            MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
      }
    } catch (Exception e) {
      // Errors from any branch, including exec calls and dialog constructors, end up here; the
      // window and its menus stay available afterwards.
      JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"),
          JOptionPane.ERROR_MESSAGE);
      Log.debug(e);
    }
  }
}
