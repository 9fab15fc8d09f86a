/*
 * Builds and runs the main administration window and routes every menu command. main sets up the
 * program identity, logging, locale, time zone and the admin password check, then builds the
 * frame, and then handles registration, the welcome window and an optional scheduler start. The
 * constructor assembles the window in a fixed order: frame and status label, menu bar, tabbed
 * center, toolbar layout, then listeners. Each menu item's localized label is also its action
 * command, so actionPerformed dispatches by comparing the event's command against the same message
 * keys used to build the labels. Static fields link the steps: constructMainframe creates
 * GlobalsGui.statusLabel and constructCenter creates GlobalsGui.tableTabbedPane, and later steps
 * use both.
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
import com.galbelor.gui.mods.encrypt.gpg.Decrypt;
import com.galbelor.gui.mods.encrypt.gpg.Encrypt;
import com.galbelor.gui.mods.encrypt.gpg.EncryptLog;
import com.galbelor.gui.mods.encrypt.gpg.EncryptPanel;
import com.galbelor.gui.mods.encrypt.gpg.EncryptWelcomeCenter;
import com.galbelor.gui.mods.ftp.FtpLog;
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
 * The main AutoKrypt Graphical User Interface
 */
public class AutoKrypt extends JFrame implements ActionListener
  {
    /**
     * Fixed serial version for this Serializable JFrame; changing it makes instances serialized
     * under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Assigned in main only after the constructor returns, so it is still null while the
     * constructor and every construct method it calls are running, and it stays null if
     * construction throws.
     */
    public static JFrame mainframe;
    
    /**
     * Created anew and installed on each constructMenu call, so a second call would replace the
     * bar together with every menu and item field below.
     */
    private JMenuBar   theMenu;
    /**
     * Menus are built in constructMenu from message bundle labels looked up at that moment; each
     * menu's mnemonic is the first character of its own label, so a translation changes the
     * keyboard shortcut too.
     */
    private JMenu      menuFile;
    private JMenu      menuScheduler;
    private JMenu      menuHelp;
    private JMenu      menuSettings;
    private JMenu      menuTasks;
    private JMenu      menuLogs;
    private JMenu      menuUtil;
    private JMenu      menuCommandline;
    /**
     * Holds the NT service items and is placed in the scheduler menu only when os.name starts with
     * windows; on other systems it is built but never attached.
     */
    private JMenu      menuNtService;
    private JMenu      menuEncrypt;
    private JMenu      menuArch;
    private JMenu      menuMonitors;
    private JMenu      menuVariables;
    private JMenu      menuAdmin;
    
    /**
     * A JMenuItem with no explicit action command reports its text as the command, so each item
     * below is matched in actionPerformed by the exact localized string that built its label.
     */
    private JMenuItem  fileLanguage;
    private JMenuItem  fileBackup;
    private JMenuItem  fileRestore;
    private JMenuItem  fileExit;
    private JMenuItem  fileFind;
    private JMenuItem  fileImportExport;
    private JMenuItem  fileConvert;
    
    /**
     * Scheduler items; schedulerUnixService is attached only on non-Windows menus, but
     * constructListeners registers this frame on it on every system.
     */
    private JMenuItem  schedulerInfo;
    private JMenuItem  schedulerStart;
    private JMenuItem  schedulerStop;
    private JMenuItem  schedulerSettings;
    private JMenuItem  schedulerSynchronize;
    private JMenuItem  schedulerWaitTime;
    private JMenuItem  schedulerExternalProcess;
    private JMenuItem  schedulerUnixService;
    
    /**
     * Each of these items opens a settings dialog that actionPerformed constructs with this frame
     * as its argument.
     */
    private JMenuItem  settingsWindow;
    private JMenuItem  settingsBrowser;
    private JMenuItem  settingsEmailProfiles;
    private JMenuItem  settingsEmailNotify;
    private JMenuItem  settingsFileInUse;
    private JMenuItem  settingsAppendFilename;
    private JMenuItem  settingsPasswordEncryption;
    private JMenuItem  settingsAdminPassword;
    
    /**
     * The debug, activity and output items open LogViewer on the files held in Log.debug, Log.act
     * and Log.out; the other log items open their own dialogs.
     */
    private JMenuItem  logsLogfile;
    private JMenuItem  logsFtpLog;
    private JMenuItem  logsManager;
    private JMenuItem  logsDebug;
    private JMenuItem  logsActivity;
    private JMenuItem  logsOutput;
    private JMenuItem  logsTasks;
    private JMenuItem  logsEncryptLog;
    
    /**
     * Help items; several of them open HelpFile pages or browser views instead of modal dialogs.
     */
    private JMenuItem  helpWebsite;
    private JMenuItem  helpEmail;
    private JMenuItem  helpLocal;
    private JMenuItem  helpTips;
    private JMenuItem  helpPurchase;
    private JMenuItem  helpRegister;
    private JMenuItem  helpAbout;
    private JMenuItem  helpVersion;
    
    /**
     * Task items open task editors that actionPerformed constructs with this frame and empty
     * strings; their labels come from the engine's Messages bundle under TaskTypes keys, not from
     * MessagesGui.
     */
    private JMenuItem  encryptTask;
    private JMenuItem  decryptTask;
    private JMenuItem  copyTask;
    private JMenuItem  synchronizeTask;
    private JMenuItem  deleteTask;
    private JMenuItem  zipTask;
    private JMenuItem  unzipTask;
    private JMenuItem  fileMonitorTask;
    private JMenuItem  dirLoopTask;
    private JMenuItem  chainTask;
    private JMenuItem  restartTask;
    private JMenuItem  archiveLogsTask;
    private JMenuItem  autoBackupTask;
    private JMenuItem  emailLogsTask;
    
    /**
     * Utility items; utilCLM opens a help page keyed by its own label instead of a dialog.
     */
    private JMenuItem  utilZip;
    private JMenuItem  utilCLM;
    private JMenuItem  utilTaskRunner;
    private JMenuItem  utilSetParameters;
    
    /**
     * The four variable task items use TaskTypes keys and open task editors; the rest use Automize
     * keys and open dialogs, help pages or a generated properties file.
     */
    private JMenuItem  variablesTask;
    private JMenuItem  variablesOutputTask;
    private JMenuItem  variablesManipulateTask;
    private JMenuItem  variablesMathTask;
    private JMenuItem  variablesUser;
    private JMenuItem  variablesSyntax;
    private JMenuItem  variablesInfo;
    private JMenuItem  variablesSystem;
    private JMenuItem  variablesTaskList;
    private JMenuItem  variablesJava;
    
    /**
     * Attached to the menu only on Windows, yet registered with this frame on every system; three
     * of them start external programs from Paths.MAIN_FOLDER.
     */
    private JMenuItem  ntService;
    private JMenuItem  ntRegisterControl;
    private JMenuItem  ntUnregisterControl6x;
    private JMenuItem  ntHelp;
    
  //------------------------------------------------------------------------------------------
    //                                               M A I N
    //------------------------------------------------------------------------------------------
    public static void main(String args[])
      {
        // One try block covers the whole startup, so an exception from any step stops every step
        // after it, shows its toString in an error dialog and goes to the debug log.
        try
          {
            // Runs first, ahead of the engine port lookup, logging setup and everything after
            // them.
            Programs.setProgram("AutoKrypt");
            Engine.getEnginePort();
            
            // Initialized ahead of the activity entry written below; an exception from the two
            // earlier calls still reaches the catch's Log.debug, which then runs before this
            // initialization has taken place.
            Log.initialize();
            
            // Locale and time zone are reset before the constructor runs, and the constructor
            // reads every menu label through MessagesGui.
            Engine.resetApplicationLocale();
            Engine.resetApplicationTimeZone();
            
            // The admin password check comes before any window of this class is created; if it
            // throws, the catch reports it and no frame is built.
            AdminPassword.checkAdminPassword();
            
            // The constructor builds and shows the whole window; mainframe is set only once it
            // returns.
            mainframe = new AutoKrypt();
            
      //-----------------------------------------
            // Add one entry to the activity log to register
            // that a new administrative workstation has started
            TaskPane.startupConfiguration();
            // Both configuration calls run after constructCenter has created the TaskPane and
            // SchedulePane instances inside the constructor.
            SchedulePane.startupConfiguration();
            // Writes the admin-started message to the activity log file Log.act; the same message
            // key already filled the status label at the end of the constructor.
            Log.log(Log.act, MessagesGui.getString("Automize.adminStarted"));
            
            // When the stored key does not validate, the registration window opens, but startup
            // continues either way and the same Registration object is used for postData at the
            // end.
            Registration reg = new Registration();
            if (!reg.isTheStoredRegistrationKeyValid())
              new RegistrationWindow();
                
            // The encryption welcome window opens only when EncryptWelcomeCenter.showWindow
            // returns true.
            if (EncryptWelcomeCenter.showWindow())
              new EncryptWelcomeCenter();

      //-----------------------------------------
            // if the scheduler should be started automatically, do it
            if (EngineSettings.startEngine())
              {
                // start followed by join makes main wait for the launch attempt to finish before
                // reading status and isStarted. The status text is shown whether or not the start
                // succeeded. When auto-start is off, the button still turns green if an engine is
                // already running; when auto-start is on but fails, no running-engine check is
                // made.
                EngineLauncher el = new EngineLauncher();
                el.start();
                el.join();
                GlobalsGui.setStatusText(el.status);
                if (el.isStarted())
                  {
            // Green button and a scheduler info call with false, unlike the true that the
            // scheduler info menu item passes; both happen only when the launcher reports a
            // successful start.
            GlobalsGui.setEngineButton("green");
            GuiEngineUtils.infoScheduler(false);
                  }
              }
            else if (EngineLauncher.isEngineRunning())
              GlobalsGui.setEngineButton("green");
            
            // postData runs last, after the engine decision, and is skipped whenever an earlier
            // step has thrown.
            reg.postData();
      //-----------------------------------------
          }
        catch(Exception e)
          {
            // The parent is null because mainframe may not exist yet. showMessageDialog is modal,
            // so the debug entry is written only after the user closes the dialog.
            JOptionPane.showMessageDialog(null, e.toString(),
              MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
            Log.debug(e);
          }
      }
    
  //------------------------------------------------------------------------------------------
    //                                           C O N S T R U C T O R
    //------------------------------------------------------------------------------------------
    public AutoKrypt()
      {
        // Applied before any component below is created.
        GuiUtils.setLookAndFeel(this);
        // The build order is needed. constructMainframe creates GlobalsGui.statusLabel, which this
        // constructor sets at its end. constructCenter creates GlobalsGui.tableTabbedPane, which
        // desktopConfiguration adds to the content pane. constructListeners dereferences every
        // menu item field, so running it before constructMenu would throw NullPointerException.
        constructMainframe();
        constructMenu();
        constructCenter();
        desktopConfiguration();
        constructListeners();
        
        // The window listener receives this frame and is attached only after every component has
        // been built.
        this.addWindowListener(new AutoKryptClosure(this));
        
        // Replaces whatever text the status label had with the admin-started message from
        // MessagesGui.
        GlobalsGui.statusLabel.setText(MessagesGui.getString("Automize.adminStarted"));
  //-----------------------------------------
        if (SettingsWindow.getStartupWindow().equals("SettingsWindow.iconWindow"))
          GlobalsGui.selectedIconify(this); // iconify if required by the user
        // The startup window setting is matched against two keys. iconWindow calls
        // GlobalsGui.selectedIconify with this frame, and minimizedWindow sets the ICONIFIED
        // state. Any other value leaves the frame as constructMainframe showed it. Since both
        // tests use equals on the same value, at most one can apply.
        if (SettingsWindow.getStartupWindow().equals("SettingsWindow.minimizedWindow"))
          this.setState(JFrame.ICONIFIED); // minimizes if required by the user
  //-----------------------------------------
      }
    
  //------------------------------------------------------------------------------------------
    //                                      C O N S T R U C T   M A I N F R A M E
    //------------------------------------------------------------------------------------------
    public void constructMainframe()
      {
        // The status label is static, created here and placed in a left-aligned panel on the south
        // edge; the constructor's setText call needs it to exist.
        GlobalsGui.statusLabel = new JLabel();
        JPanel sp = new JPanel(new FlowLayout(FlowLayout.LEFT));
          sp.add(GlobalsGui.statusLabel);
  //-----------------------------------------
        Toolkit toolkit   = Toolkit.getDefaultToolkit();
        // Each dimension is 18/20 (90%) of the screen. Multiplying before the integer division
        // keeps the result: 1920x1080 gives 1920*18 = 34560, and 34560/20 = 1728 wide; 1080*18 =
        // 19440, and 19440/20 = 972 high. Evaluating 18/20 first in int arithmetic would give 0.
        Dimension scrnSize= toolkit.getScreenSize();
        int frameWidth    = scrnSize.width * 18/20;
        int frameHeight   = scrnSize.height * 18/20;
        // Bounds set the size at the origin before GuiUtils.centerMe is called with this frame.
        this.setBounds(new Rectangle(0,0,frameWidth, frameHeight));
        // BorderLayout with no gaps: the status panel goes south here, the toolbar panel north and
        // the tabbed pane center in desktopConfiguration.
        this.getContentPane().setLayout(new BorderLayout(0,0));
        setIconImage(GlobalsGui.getApplicationImage());
        GuiUtils.centerMe(this);
        this.setTitle("AutoKrypt");
        this.getContentPane().add(sp, BorderLayout.SOUTH);
        // The frame becomes visible here, before constructMenu, constructCenter and
        // desktopConfiguration add the menu bar, tabs and toolbar, so those are added to a frame
        // that is already showing.
        setVisible(true);
        // HelpFile is constructed with this frame once here; later help actions construct HelpFile
        // with a string key instead.
        new HelpFile(this); // create the help objects
        // The tips window opens while the frame is still being built, before any menu exists,
        // whenever the static flag Splash.startupTips is set.
        if (Splash.startupTips) // show 1st time logon/startup tips
          new Splash();
      }
    
  //------------------------------------------------------------------------------------------
    //                                           C O N S T R U C T   M E N U
    //------------------------------------------------------------------------------------------
    public void constructMenu()
      {
        // os.name is lowercased so the startsWith test below ignores case; for example Windows 10
        // becomes windows 10 and matches.
        String os = System.getProperty("os.name").toLowerCase();
        // The bar holds only local menus until setJMenuBar installs it at the end of this method.
        theMenu = new JMenuBar();
  /*--------------------------------------------------------------------*/
        this.menuFile         = new JMenu(MessagesGui.getString("Automize.file"));
        // Mnemonics take the first character of each localized label; an empty label would make
        // charAt(0) throw StringIndexOutOfBoundsException and abort construction of the frame.
        this.menuFile.setMnemonic(MessagesGui.getString("Automize.file").charAt(0));
        this.menuScheduler    = new JMenu(MessagesGui.getString("Automize.engine"));
        this.menuScheduler.setMnemonic(MessagesGui.getString("Automize.engine").charAt(0));
        this.menuHelp         = new JMenu(MessagesGui.getString("All.help"));
        this.menuHelp.setMnemonic(MessagesGui.getString("All.help").charAt(0));
        this.menuSettings     = new JMenu(MessagesGui.getString("Automize.settings"));
        this.menuSettings.setMnemonic(MessagesGui.getString("Automize.settings").charAt(0));
        this.menuTasks        = new JMenu(MessagesGui.getString("Automize.tasks"));
        this.menuTasks.setMnemonic(MessagesGui.getString("Automize.tasks").charAt(0));
        this.menuLogs         = new JMenu(MessagesGui.getString("Automize.logs"));
        this.menuLogs.setMnemonic(MessagesGui.getString("Automize.logs").charAt(0));
        this.menuUtil         = new JMenu(MessagesGui.getString("Automize.utilities"));
        this.menuUtil.setMnemonic(MessagesGui.getString("Automize.utilities").charAt(0));
        // The Encrypt menu takes its label from the engine's Messages bundle, under the same key
        // used for the encryptTask item and the Encrypt tab title.
        this.menuEncrypt      = new JMenu(Messages.getString("TaskTypes.ENCRYPT"));
        this.menuEncrypt.setMnemonic(Messages.getString("TaskTypes.ENCRYPT").charAt(0));
        this.menuArch         = new JMenu(MessagesGui.getString("Automize.archSubmenu"));
        this.menuArch.setMnemonic(MessagesGui.getString("Automize.archSubmenu").charAt(0));
        this.menuMonitors     = new JMenu(MessagesGui.getString("Automize.monitorsSubmenu"));
        this.menuMonitors.setMnemonic(MessagesGui.getString("Automize.monitorsSubmenu").charAt(0));
        this.menuVariables    = new JMenu(MessagesGui.getString("Automize.variables"));
        this.menuVariables.setMnemonic(MessagesGui.getString("Automize.variables").charAt(0));
        this.menuAdmin        = new JMenu(MessagesGui.getString("Automize.menuAdmin"));
        this.menuAdmin.setMnemonic(MessagesGui.getString("Automize.menuAdmin").charAt(0));
        
        // The command-line submenu is placed inside the Utilities menu, not on the bar itself.
        this.menuCommandline  = new JMenu(MessagesGui.getString("Automize.menuCommandline"));
        this.menuCommandline.setMnemonic(MessagesGui.getString("Automize.menuCommandline").charAt(0));
        // The NT service submenu and the ntService item inside it share the Automize.ntService
        // label key.
        this.menuNtService      = new JMenu(MessagesGui.getString("Automize.ntService"));
        this.menuNtService.setMnemonic(MessagesGui.getString("Automize.ntService").charAt(0));
  /*--------------------------------------------------------------------*/
        this.fileLanguage      = new JMenuItem(MessagesGui.getString("Automize.language"));
        this.fileLanguage.setMnemonic(MessagesGui.getString("Automize.language").charAt(0));
        this.fileBackup       = new JMenuItem(MessagesGui.getString("Automize.backup"));
        this.fileBackup.setMnemonic(MessagesGui.getString("Automize.backup").charAt(0));
        this.fileRestore      = new JMenuItem(MessagesGui.getString("Automize.restore"));
        this.fileRestore.setMnemonic(MessagesGui.getString("Automize.restore").charAt(0));
        this.fileExit         = new JMenuItem(MessagesGui.getString("Automize.exit"));
        this.fileExit.setMnemonic(MessagesGui.getString("Automize.exit").charAt(0));
        this.fileFind         = new JMenuItem(MessagesGui.getString("Automize.findReplace"));
        this.fileFind.setMnemonic(MessagesGui.getString("Automize.findReplace").charAt(0));
        this.fileImportExport = new JMenuItem(MessagesGui.getString("Automize.fileImportExport"));
        this.fileImportExport.setMnemonic(MessagesGui.getString("Automize.fileImportExport").charAt(0));
        this.fileConvert      = new JMenuItem(MessagesGui.getString("Automize.fileConvert"));
        this.fileConvert.setMnemonic(MessagesGui.getString("Automize.fileConvert").charAt(0));
  /*--------------------------------------------------------------------*/
        this.schedulerInfo     = new JMenuItem(MessagesGui.getString("Automize.schedulerInfo"));
        this.schedulerInfo.setMnemonic(MessagesGui.getString("Automize.schedulerInfo").charAt(0));
        this.schedulerStart    = new JMenuItem(MessagesGui.getString("Automize.schedulerStart"));
        this.schedulerStart.setMnemonic(MessagesGui.getString("Automize.schedulerStart").charAt(0));
        this.schedulerStop     = new JMenuItem(MessagesGui.getString("Automize.schedulerStop"));
        this.schedulerStop.setMnemonic(MessagesGui.getString("Automize.schedulerStop").charAt(0));
        this.schedulerSettings = new JMenuItem(MessagesGui.getString("Automize.engineSettings"));
        this.schedulerSettings.setMnemonic(MessagesGui.getString("Automize.engineSettings").charAt(0));
        this.schedulerSynchronize = new JMenuItem(MessagesGui.getString("Automize.schedulerSynchronize"));
        this.schedulerSynchronize.setMnemonic(MessagesGui.getString("Automize.schedulerSynchronize").charAt(0));
        this.schedulerWaitTime = new JMenuItem(MessagesGui.getString("Automize.taskWaitTime"));
        this.schedulerWaitTime.setMnemonic(MessagesGui.getString("Automize.taskWaitTime").charAt(0));
        this.schedulerExternalProcess = new JMenuItem(MessagesGui.getString("Automize.externalProcess"));
        this.schedulerExternalProcess.setMnemonic(MessagesGui.getString("Automize.externalProcess").charAt(0));
        this.schedulerUnixService = new JMenuItem(MessagesGui.getString("Automize.unixService"));
        this.schedulerUnixService.setMnemonic(MessagesGui.getString("Automize.unixService").charAt(0));
  /*--------------------------------------------------------------------*/
        this.settingsWindow   = new JMenuItem(MessagesGui.getString("Automize.settingsWindow"));
        this.settingsWindow.setMnemonic(MessagesGui.getString("Automize.settingsWindow").charAt(0));
        this.settingsBrowser  = new JMenuItem(MessagesGui.getString("Automize.httpProxy"));
        this.settingsBrowser.setMnemonic(MessagesGui.getString("Automize.httpProxy").charAt(0));
        this.settingsEmailProfiles = new JMenuItem(MessagesGui.getString("Automize.emailProfiles"));
        this.settingsEmailProfiles.setMnemonic(MessagesGui.getString("Automize.emailProfiles").charAt(0));
        this.settingsEmailNotify = new JMenuItem(MessagesGui.getString("Automize.emailNotify"));
        this.settingsEmailNotify.setMnemonic(MessagesGui.getString("Automize.emailNotify").charAt(0));
        // Uses the key FileInUseSettings.0, and actionPerformed checks that same key to open the
        // file-in-use dialog.
        this.settingsFileInUse = new JMenuItem(MessagesGui.getString("FileInUseSettings.0"));
        this.settingsFileInUse.setMnemonic(MessagesGui.getString("FileInUseSettings.0").charAt(0));
        this.settingsAppendFilename = new JMenuItem(MessagesGui.getString("Automize.appendFilename"));
        this.settingsAppendFilename.setMnemonic(MessagesGui.getString("Automize.appendFilename").charAt(0));
        this.settingsAdminPassword = new JMenuItem(MessagesGui.getString("Automize.adminPassword"));
        this.settingsAdminPassword.setMnemonic(MessagesGui.getString("Automize.adminPassword").charAt(0));
        this.settingsPasswordEncryption = new JMenuItem(MessagesGui.getString("Automize.passwordEncryption"));
        this.settingsPasswordEncryption.setMnemonic(MessagesGui.getString("Automize.passwordEncryption").charAt(0));
  /*--------------------------------------------------------------------*/
        this.logsLogfile      = new JMenuItem(MessagesGui.getString("Automize.logfileDialog"));
        this.logsLogfile.setMnemonic(MessagesGui.getString("Automize.logfileDialog").charAt(0));
        this.logsFtpLog       = new JMenuItem(MessagesGui.getString("Automize.ftpLogDialog"));
        this.logsFtpLog.setMnemonic(MessagesGui.getString("Automize.ftpLogDialog").charAt(0));
        this.logsEncryptLog   = new JMenuItem(MessagesGui.getString("Automize.encryptLogDialog"));
        this.logsEncryptLog.setMnemonic(MessagesGui.getString("Automize.encryptLogDialog").charAt(0));
        this.logsManager      = new JMenuItem(MessagesGui.getString("Automize.logManagerDialog"));
        this.logsManager.setMnemonic(MessagesGui.getString("Automize.logManagerDialog").charAt(0));
        this.logsDebug        = new JMenuItem(MessagesGui.getString("Automize.logDebug"));
        this.logsDebug.setMnemonic(MessagesGui.getString("Automize.logDebug").charAt(0));
        this.logsActivity     = new JMenuItem(MessagesGui.getString("Automize.logActivity"));
        this.logsActivity.setMnemonic(MessagesGui.getString("Automize.logActivity").charAt(0));
        this.logsOutput       = new JMenuItem(MessagesGui.getString("Automize.logOutput"));
        this.logsOutput.setMnemonic(MessagesGui.getString("Automize.logOutput").charAt(0));
        this.logsTasks        = new JMenuItem(MessagesGui.getString("Automize.logTasks"));
        this.logsTasks.setMnemonic(MessagesGui.getString("Automize.logTasks").charAt(0));
  /*--------------------------------------------------------------------*/
        this.helpWebsite      = new JMenuItem(MessagesGui.getString("Automize.helpWebsite"));
        this.helpWebsite.setMnemonic(MessagesGui.getString("Automize.helpWebsite").charAt(0));
        this.helpEmail        = new JMenuItem(MessagesGui.getString("Automize.helpEmail"));
        this.helpEmail.setMnemonic(MessagesGui.getString("Automize.helpEmail").charAt(0));
        this.helpLocal        = new JMenuItem(MessagesGui.getString("Automize.helpLocal"));
        this.helpLocal.setMnemonic(MessagesGui.getString("Automize.helpLocal").charAt(0));
        this.helpTips         = new JMenuItem(MessagesGui.getString("Automize.helpTips"));
        this.helpTips.setMnemonic(MessagesGui.getString("Automize.helpTips").charAt(0));
        this.helpPurchase     = new JMenuItem(MessagesGui.getString("Automize.helpPurchase"));
        this.helpPurchase.setMnemonic(MessagesGui.getString("Automize.helpPurchase").charAt(0));
        this.helpRegister     = new JMenuItem(MessagesGui.getString("Automize.helpRegister"));
        this.helpRegister.setMnemonic(MessagesGui.getString("Automize.helpRegister").charAt(0));
        this.helpAbout        = new JMenuItem(MessagesGui.getString("Automize.helpAbout"));
        this.helpAbout.setMnemonic(MessagesGui.getString("Automize.helpAbout").charAt(0));
        this.helpVersion      = new JMenuItem(MessagesGui.getString("Automize.helpVersion"));
        this.helpVersion.setMnemonic(MessagesGui.getString("Automize.helpVersion").charAt(0));
        
        // Task items use TaskTypes keys from Messages; actionPerformed compares against those same
        // keys, so the label text is the only link between an item and its handler.
        this.encryptTask      = new JMenuItem(Messages.getString("TaskTypes.ENCRYPT"));
        this.encryptTask.setMnemonic(Messages.getString("TaskTypes.ENCRYPT").charAt(0));
        this.decryptTask      = new JMenuItem(Messages.getString("TaskTypes.DECRYPT"));
        this.decryptTask.setMnemonic(Messages.getString("TaskTypes.DECRYPT").charAt(0));
        this.restartTask      = new JMenuItem(Messages.getString("TaskTypes.RESTART"));
        this.restartTask.setMnemonic(Messages.getString("TaskTypes.RESTART").charAt(0));
        this.copyTask         = new JMenuItem(Messages.getString("TaskTypes.COPY"));
        this.copyTask.setMnemonic(Messages.getString("TaskTypes.COPY").charAt(0));
        this.synchronizeTask  = new JMenuItem(Messages.getString("TaskTypes.SYNCHRONIZE"));
        this.synchronizeTask.setMnemonic(Messages.getString("TaskTypes.SYNCHRONIZE").charAt(0));
        this.zipTask          = new JMenuItem(Messages.getString("TaskTypes.ZIP"));
        this.zipTask.setMnemonic(Messages.getString("TaskTypes.ZIP").charAt(0));
        this.unzipTask        = new JMenuItem(Messages.getString("TaskTypes.UNZIP"));
        this.unzipTask.setMnemonic(Messages.getString("TaskTypes.UNZIP").charAt(0));
        this.deleteTask       = new JMenuItem(Messages.getString("TaskTypes.DELETE_FILE"));
        this.deleteTask.setMnemonic(Messages.getString("TaskTypes.DELETE_FILE").charAt(0));
        this.fileMonitorTask  = new JMenuItem(Messages.getString("TaskTypes.FILE_MONITOR"));
        this.fileMonitorTask.setMnemonic(Messages.getString("TaskTypes.FILE_MONITOR").charAt(0));
        this.dirLoopTask      = new JMenuItem(Messages.getString("TaskTypes.DIRECTORY_LOOP"));
        this.dirLoopTask.setMnemonic(Messages.getString("TaskTypes.DIRECTORY_LOOP").charAt(0));
        this.chainTask        = new JMenuItem(Messages.getString("TaskTypes.CHAIN"));
        this.chainTask.setMnemonic(Messages.getString("TaskTypes.CHAIN").charAt(0));
        this.archiveLogsTask  = new JMenuItem(Messages.getString("TaskTypes.ARCHIVE_LOGS"));
        this.archiveLogsTask.setMnemonic(Messages.getString("TaskTypes.ARCHIVE_LOGS").charAt(0));
        this.autoBackupTask   = new JMenuItem(Messages.getString("TaskTypes.AUTO_BACKUP"));
        this.autoBackupTask.setMnemonic(Messages.getString("TaskTypes.AUTO_BACKUP").charAt(0));
        this.emailLogsTask    = new JMenuItem(Messages.getString("TaskTypes.EMAIL_LOGS"));
        this.emailLogsTask.setMnemonic(Messages.getString("TaskTypes.EMAIL_LOGS").charAt(0));
        
        // The four variable task items use TaskTypes keys, while the variable helper items after
        // them use MessagesGui keys.
        this.variablesTask    = new JMenuItem(Messages.getString("TaskTypes.VARIABLES"));
        this.variablesTask.setMnemonic(Messages.getString("TaskTypes.VARIABLES").charAt(0));
        this.variablesOutputTask = new JMenuItem(Messages.getString("TaskTypes.VARIABLES_OUTPUT"));
        this.variablesOutputTask.setMnemonic(Messages.getString("TaskTypes.VARIABLES_OUTPUT").charAt(0));
        this.variablesManipulateTask = new JMenuItem(Messages.getString("TaskTypes.VARIABLES_MANIPULATE"));
        this.variablesManipulateTask.setMnemonic(Messages.getString("TaskTypes.VARIABLES_MANIPULATE").charAt(0));
        this.variablesMathTask = new JMenuItem(Messages.getString("TaskTypes.VARIABLES_MATH"));
        this.variablesMathTask.setMnemonic(Messages.getString("TaskTypes.VARIABLES_MATH").charAt(0));
        // variablesUser, variablesSyntax, variablesInfo, variablesSystem, variablesJava and
        // variablesTaskList open dialogs, help pages or a generated file instead of task editors.
        this.variablesUser    = new JMenuItem(MessagesGui.getString("Automize.variablesUser"));
        this.variablesUser.setMnemonic(MessagesGui.getString("Automize.variablesUser").charAt(0));
        this.variablesSyntax  = new JMenuItem(MessagesGui.getString("Automize.variablesSyntax"));
        this.variablesSyntax.setMnemonic(MessagesGui.getString("Automize.variablesSyntax").charAt(0));
        this.variablesInfo    = new JMenuItem(MessagesGui.getString("Automize.variablesInfo"));
        this.variablesInfo.setMnemonic(MessagesGui.getString("Automize.variablesInfo").charAt(0));
        this.variablesSystem  = new JMenuItem(MessagesGui.getString("Automize.variablesSystem"));
        this.variablesSystem.setMnemonic(MessagesGui.getString("Automize.variablesSystem").charAt(0));
        this.variablesJava  = new JMenuItem(MessagesGui.getString("Automize.variablesJava"));
        this.variablesJava.setMnemonic(MessagesGui.getString("Automize.variablesJava").charAt(0));
        this.variablesTaskList  = new JMenuItem(MessagesGui.getString("Automize.variablesTaskList"));
        this.variablesTaskList.setMnemonic(MessagesGui.getString("Automize.variablesTaskList").charAt(0));
        
        // The zip utility opens a ZipViewer with no frame argument, and utilCLM opens a help page.
        this.utilZip          = new JMenuItem(MessagesGui.getString("Automize.utilZip"));
        this.utilZip.setMnemonic(MessagesGui.getString("Automize.utilZip").charAt(0));
        this.utilCLM          = new JMenuItem(MessagesGui.getString("Automize.utilCLM"));
        this.utilCLM.setMnemonic(MessagesGui.getString("Automize.utilCLM").charAt(0));
        this.utilTaskRunner   = new JMenuItem(MessagesGui.getString("Automize.taskRunners"));
        this.utilTaskRunner.setMnemonic(MessagesGui.getString("Automize.taskRunners").charAt(0));
        this.utilSetParameters = new JMenuItem(MessagesGui.getString("Automize.setParameters"));
        this.utilSetParameters.setMnemonic(MessagesGui.getString("Automize.setParameters").charAt(0));
        
        // The NT service item and its submenu share one label, and the item's command selects the
        // branch that starts the service executable.
        this.ntService          = new JMenuItem(MessagesGui.getString("Automize.ntService"));
        this.ntService.setMnemonic(MessagesGui.getString("Automize.ntService").charAt(0));
        this.ntRegisterControl  = new JMenuItem(MessagesGui.getString("Automize.ntRegisterControl"));
        this.ntRegisterControl.setMnemonic(MessagesGui.getString("Automize.ntRegisterControl").charAt(0));
        this.ntUnregisterControl6x  = new JMenuItem(MessagesGui.getString("Automize.ntUnregisterControl6x"));
        this.ntUnregisterControl6x.setMnemonic(MessagesGui.getString("Automize.ntUnregisterControl6x").charAt(0));
        this.ntHelp             = new JMenuItem(MessagesGui.getString("Automize.ntHelp"));
        this.ntHelp.setMnemonic(MessagesGui.getString("Automize.ntHelp").charAt(0));
  /*--------------------------------------------------------------------*/
        this.menuFile.add(this.fileBackup);
        this.menuFile.add(this.fileRestore);
        this.menuFile.addSeparator();
        this.menuFile.add(this.fileFind);
        this.menuFile.add(this.fileImportExport);
        this.menuFile.add(this.fileConvert);
        this.menuFile.addSeparator();
        this.menuFile.add(this.fileExit);
        
        // Scheduler info comes first, then the settings items, then start and stop, then the
        // platform-specific service entries.
        this.menuScheduler.add(this.schedulerInfo);
        this.menuScheduler.addSeparator();
        
        this.menuScheduler.add(this.schedulerSettings);
        this.menuScheduler.add(this.schedulerSynchronize);
        this.menuScheduler.add(this.schedulerWaitTime);
        this.menuScheduler.add(this.schedulerExternalProcess);
        this.menuScheduler.addSeparator();
        
        this.menuScheduler.add(this.schedulerStart);
        this.menuScheduler.add(this.schedulerStop);
        // On Windows the scheduler menu gets the NT service submenu, with help, unregister,
        // register and service entries. On any other system only the Unix service item is added.
        if (os.startsWith("windows")) // windows style menu
          {
            this.menuScheduler.addSeparator();
            this.menuScheduler.add(this.menuNtService);
            this.menuNtService.add(this.ntHelp);
            this.menuNtService.addSeparator();
            this.menuNtService.add(this.ntUnregisterControl6x);
            this.menuNtService.add(this.ntRegisterControl);
            this.menuNtService.addSeparator();
            this.menuNtService.add(this.ntService);
          }
        else // not windows so unix service menu
          {
            // The separator is added in both branches, so the platform entry is always set apart
            // from start and stop.
            this.menuScheduler.addSeparator();
            this.menuScheduler.add(this.schedulerUnixService);
          }

        // Settings are grouped as window and filename, then browser and email, then the two
        // password entries.
        this.menuSettings.add(this.settingsWindow);
        this.menuSettings.add(this.settingsAppendFilename);
        this.menuSettings.addSeparator();
        this.menuSettings.add(this.settingsBrowser);
        this.menuSettings.add(this.settingsEmailProfiles);
        this.menuSettings.add(this.settingsEmailNotify);
        this.menuSettings.addSeparator();
        this.menuSettings.add(this.settingsPasswordEncryption);
        this.menuSettings.add(this.settingsAdminPassword);
        
        // The log viewers come after the logfile and manager dialogs, and debug is last, after its
        // own separator.
        this.menuLogs.add(this.logsLogfile);
        this.menuLogs.add(this.logsManager);
        this.menuLogs.addSeparator();
        this.menuLogs.add(this.logsActivity);
        this.menuLogs.add(this.logsOutput);        
        this.menuLogs.add(this.logsTasks);
        this.menuLogs.addSeparator();
        this.menuLogs.add(this.logsDebug);

        // Help is grouped as local help and tips, website and email, purchase and registration,
        // then about and version history.
        this.menuHelp.add(this.helpLocal);
        this.menuHelp.add(this.helpTips);
        this.menuHelp.addSeparator();
        this.menuHelp.add(this.helpWebsite);
        this.menuHelp.add(this.helpEmail);
        this.menuHelp.addSeparator();
        this.menuHelp.add(this.helpPurchase);
        this.menuHelp.add(this.helpRegister);
        this.menuHelp.addSeparator();
        this.menuHelp.add(this.helpAbout);
        this.menuHelp.add(this.helpVersion);

        // menuTasks nests the Encrypt, Monitors, Archive, Variables and Admin submenus and ends
        // with the Chain item. logsEncryptLog sits under Encrypt, not under the Logs menu.
        this.menuTasks.add(this.menuEncrypt);
          this.menuEncrypt.add(this.encryptTask);
          this.menuEncrypt.add(this.decryptTask);
          this.menuEncrypt.addSeparator();
          this.menuEncrypt.add(this.logsEncryptLog);
        this.menuTasks.add(this.menuMonitors);
          this.menuMonitors.add(this.fileMonitorTask);
          this.menuMonitors.add(this.dirLoopTask);
        this.menuTasks.add(this.menuArch);
          this.menuArch.add(this.synchronizeTask);
          this.menuArch.add(this.copyTask);
          this.menuArch.add(this.zipTask);
          this.menuArch.add(this.unzipTask);
          this.menuArch.add(this.deleteTask);
        this.menuTasks.addSeparator();
        this.menuTasks.add(this.menuVariables);
          this.menuVariables.add(this.variablesInfo);
          this.menuVariables.add(this.variablesSyntax);
          this.menuVariables.addSeparator();
          this.menuVariables.add(this.variablesTask);
          this.menuVariables.add(this.variablesOutputTask);
          this.menuVariables.add(this.variablesManipulateTask);
          this.menuVariables.add(this.variablesMathTask);
          this.menuVariables.addSeparator();
          this.menuVariables.add(this.variablesTaskList);
          this.menuVariables.add(this.variablesSystem);
          this.menuVariables.add(this.variablesUser);
          this.menuVariables.add(this.variablesJava);
        this.menuTasks.add(this.menuAdmin);
          this.menuAdmin.add(this.restartTask);
          this.menuAdmin.add(this.archiveLogsTask);
          this.menuAdmin.add(this.autoBackupTask);
          this.menuAdmin.add(this.emailLogsTask);
        this.menuTasks.addSeparator();
        this.menuTasks.add(this.chainTask);
        
        // The utilities menu holds the zip viewer and the command-line submenu with its help, task
        // runner and parameter entries.
        this.menuUtil.add(this.utilZip);
        this.menuUtil.add(this.menuCommandline);
        this.menuCommandline.add(this.utilCLM);
        this.menuCommandline.addSeparator();
        this.menuCommandline.add(this.utilTaskRunner);
        this.menuCommandline.add(this.utilSetParameters);

        // Top-level order on the bar: File, Scheduler, Settings, Tasks, Utilities, Logs, Help.
        theMenu.add(this.menuFile);
        theMenu.add(this.menuScheduler);
        theMenu.add(this.menuSettings);
        theMenu.add(this.menuTasks);
        theMenu.add(this.menuUtil);
        theMenu.add(this.menuLogs);
        theMenu.add(this.menuHelp);
        
        // Installs the bar on the frame, which is already visible since constructMainframe.
        this.setJMenuBar(theMenu);
      }
    
  //------------------------------------------------------------------------------------------
    //                                          C O N S T R U C T   C E N T E R
    //------------------------------------------------------------------------------------------
    public void constructCenter()
      {
        // Creates the static tabbed pane that desktopConfiguration places in the center. Tabs are
        // added as Encrypt, All Tasks, Scheduled Tasks, so Encrypt is index 0 and is selected
        // first.
        GlobalsGui.tableTabbedPane = new JTabbedPane();
        
        // Each pane object receives this frame and only its component is kept, as a tab; the
        // EncryptPanel, TaskPane and SchedulePane objects are not stored in this class.
        GlobalsGui.tableTabbedPane.add(new EncryptPanel(this).getEncryptPane(), 
          Messages.getString("TaskTypes.ENCRYPT"));
        GlobalsGui.tableTabbedPane.add(new TaskPane(this).getMainSplitPane(), 
          MessagesGui.getString("Automize.allTasksTabTitle"));
        GlobalsGui.tableTabbedPane.add(new SchedulePane(this).getMainSplitPane(), 
          MessagesGui.getString("Automize.scheduleTasksTabTitle"));
      }
    
  //------------------------------------------------------------------------------------------
    //                                            C O N S T R U C T   L I S T E N E R S
    //------------------------------------------------------------------------------------------
    public void constructListeners()
      {
        // This frame is the single listener for every menu item. A new item must be registered
        // here or its clicks do nothing. Its label must also match a branch in actionPerformed, or
        // the unknown-command dialog appears.
        this.utilTaskRunner.addActionListener(this);
        this.fileLanguage.addActionListener(this);
        this.fileBackup.addActionListener(this);
        this.fileRestore.addActionListener(this);
        this.fileExit.addActionListener(this);
        this.utilSetParameters.addActionListener(this);
        this.fileFind.addActionListener(this);
        this.fileImportExport.addActionListener(this);
        this.fileConvert.addActionListener(this);
        
        this.schedulerInfo.addActionListener(this);
        this.schedulerStart.addActionListener(this);
        this.schedulerStop.addActionListener(this);
        this.schedulerSettings.addActionListener(this);
        this.schedulerSynchronize.addActionListener(this);
        this.schedulerWaitTime.addActionListener(this);
        this.schedulerExternalProcess.addActionListener(this);
        // Registered on every system, although constructMenu attaches this item only when the
        // system is not Windows.
        this.schedulerUnixService.addActionListener(this);

        this.settingsWindow.addActionListener(this);
        this.settingsBrowser.addActionListener(this);
        this.settingsEmailProfiles.addActionListener(this);
        this.settingsEmailNotify.addActionListener(this);
        this.settingsAppendFilename.addActionListener(this);
        this.settingsFileInUse.addActionListener(this);
        this.settingsAdminPassword.addActionListener(this);
        this.settingsPasswordEncryption.addActionListener(this);

        this.logsLogfile.addActionListener(this);
        this.logsFtpLog.addActionListener(this);
        this.logsManager.addActionListener(this);
        this.logsDebug.addActionListener(this);
        this.logsActivity.addActionListener(this);
        this.logsOutput.addActionListener(this);
        this.logsTasks.addActionListener(this);
        // The encryption log item is wired here with the other log items even though it is shown
        // under the Encrypt submenu.
        this.logsEncryptLog.addActionListener(this);

        this.helpWebsite.addActionListener(this);
        this.helpTips.addActionListener(this);
        this.helpPurchase.addActionListener(this);
        this.helpRegister.addActionListener(this);
        this.helpEmail.addActionListener(this);
        this.helpLocal.addActionListener(this);
        this.helpAbout.addActionListener(this);
        this.helpVersion.addActionListener(this);
        
        this.encryptTask.addActionListener(this);
        this.decryptTask.addActionListener(this);
        this.synchronizeTask.addActionListener(this);
        this.copyTask.addActionListener(this);
        this.zipTask.addActionListener(this);
        this.unzipTask.addActionListener(this);
        this.deleteTask.addActionListener(this);
        this.fileMonitorTask.addActionListener(this);
        this.dirLoopTask.addActionListener(this);
        this.chainTask.addActionListener(this);
        this.restartTask.addActionListener(this);
        this.archiveLogsTask.addActionListener(this);
        this.autoBackupTask.addActionListener(this);
        this.emailLogsTask.addActionListener(this);
        
        this.variablesTask.addActionListener(this);
        this.variablesOutputTask.addActionListener(this);
        this.variablesManipulateTask.addActionListener(this);
        this.variablesMathTask.addActionListener(this);
        this.variablesUser.addActionListener(this);
        this.variablesSyntax.addActionListener(this);
        this.variablesInfo.addActionListener(this);
        this.variablesTaskList.addActionListener(this);
        this.variablesSystem.addActionListener(this);
        this.variablesJava.addActionListener(this);
        
        this.utilZip.addActionListener(this);
        this.utilCLM.addActionListener(this);
        
        // The NT items are wired on every system, although only Windows menus show them.
        this.ntService.addActionListener(this);
        this.ntRegisterControl.addActionListener(this);
        this.ntHelp.addActionListener(this);
        this.ntUnregisterControl6x.addActionListener(this);
      }
    
  //------------------------------------------------------------------------------------------
    //                                          C O N S T R U C T   D E S K T O P
    // You need to configure the desktop layout here.
    //------------------------------------------------------------------------------------------
    public void desktopConfiguration()
      {
        // The toolbar sits on the west side of a north panel with 10-pixel gaps;
        // GlobalsGui.getDisplayToolbar is given this frame, the same object that handles every
        // action here.
        JPanel p = new JPanel(new BorderLayout(10,10));
          p.add(new GlobalsGui().getDisplayToolbar(this), BorderLayout.WEST);
        getContentPane().add(p, BorderLayout.NORTH);
        // Requires constructCenter to have run first; if GlobalsGui.tableTabbedPane were still
        // null, this add call would throw NullPointerException.
        getContentPane().add(GlobalsGui.tableTabbedPane, BorderLayout.CENTER);
      }
    
  //------------------------------------------------------------------------------------------
    //                                          A C T I O N   P E R F O R M E D
    // Accepts events and performs the requested "Task".
    //------------------------------------------------------------------------------------------
    public void actionPerformed(ActionEvent ae)
      {
        try
          {
            // The command is the source's text unless the source set its own. Branches compare it
            // against message strings looked up now, in order, and the first match wins, so two
            // sources with equal text reach the same branch. Commands matching no branch show the
            // unknown-command error. The branches near the end check fixed, untranslated commands
            // instead of labels.
            String cmd = ae.getActionCommand();
            if (cmd.equals(MessagesGui.getString("Automize.helpWebsite")))
              {
                // With the system browser setting on, the address is opened directly. Otherwise a
                // separate Java process is started from Paths.MAIN_FOLDER to run the Online class,
                // using a command line from EngineLauncher.getCommandline.
                if (SettingsWindow.useSystemBrowser())
      OpenBrowser.displayURL("http://www.vendor.example");
                else
      {
                    String url = "http://www.vendor.example";
                    String user_dir = Paths.MAIN_FOLDER;
                    String main_class = "Online";
                    String command = EngineLauncher.getCommandline(main_class, url);
                    File workingDir = new File(user_dir);
                    // Runtime.exec with one string splits the command on whitespace, and with a
                    // null environment the child inherits this process's environment. The returned
                    // Process is not kept, so nothing waits for it.
                    Runtime.getRuntime().exec(command , null, workingDir);
      }
              }
            else if (cmd.equals(MessagesGui.getString("Automize.helpEmail")))
              new EmailSupport(this);
            else if (cmd.equals(MessagesGui.getString("Automize.helpLocal")))
              new HelpFile("default");
            else if (cmd.equals(MessagesGui.getString("Automize.helpPurchase")))
              {
                // Builds a relative file URL from the current language folder; for example,
                // language en on a system whose separator is / gives file:help/en/purchase.htm.
                String url = new StringBuffer()
                       .append("file:help")
                       .append(File.separator)
                       .append(Engine.getLanguage())
                       .append(File.separator)
                       .append("purchase.htm")
                       .toString();
                if (SettingsWindow.useSystemBrowser())
      OpenBrowser.displayURL(url);
                else
      {
                   // Online runs here on a new thread inside this process, unlike the website
                   // branch, which starts a separate process for it.
                   Thread t = new Thread(new Online(url));
                   t.start();
      }
              }
            else if (cmd.equals(MessagesGui.getString("Automize.helpRegister")))
              new RegistrationWindow();
            else if (cmd.equals(MessagesGui.getString("Automize.helpTips")))
              new Splash();
            else if (cmd.equals(MessagesGui.getString("Automize.helpAbout")))
              new About(this);
            else if (cmd.equals(MessagesGui.getString("Automize.helpVersion")))
              {
                // Builds MAIN_FOLDER plus separator plus version_history.txt, then views that
                // file.
                String path = new StringBuffer()
                       .append(Paths.MAIN_FOLDER)
                       .append(File.separator)
                       .append("version_history.txt")
                       .toString();
                // LogViewer gets the file and its absolute path, the same pattern as the debug,
                // activity and output log branches below.
                new LogViewer(new File(path), new File(path).getAbsolutePath());
              }
            else if (cmd.equals(MessagesGui.getString("Automize.language")))
              new SetLanguage();
            else if (cmd.equals(MessagesGui.getString("Automize.taskRunners")))
              new TaskRunner();
            else if (cmd.equals(MessagesGui.getString("Automize.setParameters")))
              new SetParametersDialog();
            else if (cmd.equals(MessagesGui.getString("Automize.fileImportExport")))
              new ImportExport(this);
            else if (cmd.equals(MessagesGui.getString("Automize.fileConvert")))
              new ConvertOld();
            else if (cmd.equals(MessagesGui.getString("Automize.findReplace")))
              new FindReplace();
            else if (cmd.equals(MessagesGui.getString("Automize.backup")))
              new BackupRestore(MessagesGui.getString("Automize.backup"));
            else if (cmd.equals(MessagesGui.getString("Automize.restore")))
              new BackupRestore(MessagesGui.getString("Automize.restore"));
            else if (cmd.equals(MessagesGui.getString("Automize.exit")))
              GuiShutdown.selectedExit();
            else if (cmd.equals(MessagesGui.getString("Automize.settingsWindow")))
              new SettingsWindow(this);
            else if (cmd.equals(MessagesGui.getString("Automize.httpProxy")))
              new BrowserDialog(this);
            else if (cmd.equals(MessagesGui.getString("Automize.emailProfiles")))
              new EmailProfiles(this);
            else if (cmd.equals(MessagesGui.getString("Automize.emailNotify")))
              new EmailNotify(this);
            else if (cmd.equals(MessagesGui.getString("Automize.adminPassword")))
              new AdminPassword(this);
            else if (cmd.equals(MessagesGui.getString("Automize.passwordEncryption")))
              new PasswordEncryption(this);
            else if (cmd.equals(MessagesGui.getString("Automize.appendFilename")))
              new AppendFilenameDialog(this);
            else if (cmd.equals(MessagesGui.getString("FileInUseSettings.0")))
              new FileInUseSettings(this);
            else if (cmd.equals(MessagesGui.getString("Automize.logfileDialog")))
              new LogfileDialog();
            else if (cmd.equals(MessagesGui.getString("Automize.logManagerDialog")))
              new LogManager(this);
            else if (cmd.equals(MessagesGui.getString("Automize.ftpLogDialog")))
              new FtpLog();
            else if (cmd.equals(MessagesGui.getString("Automize.logDebug")))
              new LogViewer(Log.debug, Log.debug.getAbsolutePath());
            else if (cmd.equals(MessagesGui.getString("Automize.logActivity")))
              new LogViewer(Log.act, Log.act.getAbsolutePath());
            else if (cmd.equals(MessagesGui.getString("Automize.logOutput")))
              new LogViewer(Log.out, Log.out.getAbsolutePath());
            else if (cmd.equals(MessagesGui.getString("Automize.logTasks")))
              new Tasklog(this);
            else if (cmd.equals(MessagesGui.getString("Automize.encryptLogDialog")))
              new EncryptLog();

            else if (cmd.equals(Messages.getString("TaskTypes.ENCRYPT")))
              new Encrypt(this, "", "", "");
            else if (cmd.equals(Messages.getString("TaskTypes.DECRYPT")))
              new Decrypt(this, "", "", "");
            else if (cmd.equals(Messages.getString("TaskTypes.FILE_MONITOR")))
              new FileMonitor(this, "");
            else if (cmd.equals(Messages.getString("TaskTypes.DIRECTORY_LOOP")))
              new DirectoryLoop(this, "");
            else if (cmd.equals(Messages.getString("TaskTypes.SYNCHRONIZE")))
              new Synchronize(this, "");
            else if (cmd.equals(Messages.getString("TaskTypes.UNZIP")))
              new Unzip(this, "");
            else if (cmd.equals(Messages.getString("TaskTypes.COPY")))
              new Copy(this, "");
            else if (cmd.equals(Messages.getString("TaskTypes.ZIP")))
              new Zip(this, "");
            else if (cmd.equals(Messages.getString("TaskTypes.DELETE_FILE")))
              new Delete(this, "");
            else if (cmd.equals(Messages.getString("TaskTypes.RESTART")))
              new Maintanance(this, "");
            else if (cmd.equals(Messages.getString("TaskTypes.ARCHIVE_LOGS")))
              new ArchiveLogs(this, "");
            else if (cmd.equals(Messages.getString("TaskTypes.AUTO_BACKUP")))
              new AutoBackup(this, "");
            else if (cmd.equals(Messages.getString("TaskTypes.EMAIL_LOGS")))
              new EmailLogs(this, "");
            else if (cmd.equals(Messages.getString("TaskTypes.CHAIN")))
              new Chain(this, "");
              
            else if (cmd.equals(MessagesGui.getString("Automize.utilZip")))
              new ZipViewer();
            else if (cmd.equals(MessagesGui.getString("Automize.utilWebViewer")))
              new WebDownloadView();
            else if (cmd.equals(MessagesGui.getString("Automize.utilCLM")))
              new HelpFile(MessagesGui.getString("Automize.utilCLM"));
              
            else if (cmd.equals(MessagesGui.getString("Automize.ntHelp")))
              new HelpFile(MessagesGui.getString("Automize.ntService"));
            else if (cmd.equals(MessagesGui.getString("Automize.ntUnregisterControl6x")))
              {
                // Runs regsvr32 with /u and Paths.MAIN_FOLDER as working directory, so the
                // relative control file name is relative to that folder; exec returns without
                // waiting for regsvr32 to finish.
                File dir = new File(Paths.MAIN_FOLDER);
                Runtime.getRuntime().exec("regsvr32.exe /u SvcIt_v6.ocx", null, dir);
              }
            else if (cmd.equals(MessagesGui.getString("Automize.ntRegisterControl")))
              {
                // Same as the unregister branch but without /u, for a different control file name.
                File dir = new File(Paths.MAIN_FOLDER);
                Runtime.getRuntime().exec("regsvr32.exe SvcIt.ocx", null, dir);
              }
            else if (cmd.equals(MessagesGui.getString("Automize.ntService")))
              {
                // Starts the service executable with Paths.MAIN_FOLDER as working directory; an
                // exec failure such as a missing program throws IOException, which the catch below
                // reports.
                File dir = new File(Paths.MAIN_FOLDER);
                Runtime.getRuntime().exec("GalbelorService7.exe", null, dir);
              }
            else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES")))
              new Variables(this, "");
            else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_OUTPUT")))
              new VariablesOutput(this, "");
            else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_MANIPULATE")))
              new VariablesManipulate(this, "");
            else if (cmd.equals(Messages.getString("TaskTypes.VARIABLES_MATH")))
              new VariablesMath(this, "");
      
            else if (cmd.equals(MessagesGui.getString("Automize.variablesUser")))
              new UserVariableDialog();
            else if (cmd.equals(MessagesGui.getString("Automize.variablesSyntax")))
              new VariablesSyntax();
            else if (cmd.equals(MessagesGui.getString("Automize.variablesInfo")))
              new HelpFile(MessagesGui.getString("Automize.variables"));
            else if (cmd.equals(MessagesGui.getString("Automize.variablesSystem")))
              new HelpFile(MessagesGui.getString("Automize.variablesSystem"));
            else if (cmd.equals(MessagesGui.getString("Automize.variablesTaskList")))
              new TaskVariablesDialog();
            else if (cmd.equals(MessagesGui.getString("Automize.variablesJava")))
              {
          // Builds SETTINGS_FOLDER plus separator plus systemProps.jsd as the output path.
          String file = new StringBuffer()
                .append(Paths.SETTINGS_FOLDER)
                .append(File.separator)
                .append("systemProps.jsd")
                .toString();
                File outputFile = new File(file);
                // The system properties are written before LogViewer opens the file, so the viewer
                // shows what this call just produced.
                UtilityMethods.utilSysProperties(outputFile);
                new LogViewer(outputFile, outputFile.getAbsolutePath());
              }
              
            else if (cmd.equals(MessagesGui.getString("Automize.schedulerInfo"))) // show status dialog
              GuiEngineUtils.infoScheduler(true);
            else if (cmd.equals(MessagesGui.getString("Automize.schedulerStop"))) // stop engine
              GuiEngineUtils.stopScheduler();
            else if (cmd.equals(MessagesGui.getString("Automize.schedulerStart"))) // start engine
              GuiEngineUtils.startScheduler();
            else if (cmd.equals(MessagesGui.getString("Automize.unixService"))) // unix service settings
              new UnixService(this);
              
            else if (cmd.equals(MessagesGui.getString("Automize.engineSettings")))
              new EngineSettings(this);
            else if (cmd.equals(MessagesGui.getString("Automize.schedulerSynchronize")))
              new SchedulerSynchronize(this);
            else if (cmd.equals(MessagesGui.getString("Automize.taskWaitTime")))
              new TaskWaitTime();
            else if (cmd.equals(MessagesGui.getString("Automize.externalProcess")))
              new RunTaskAsExternalProcessSettings();
              
            else if (cmd.equals("ViewLogs"))
              new LogViewer(Log.out, Log.out.getAbsolutePath());
            else if (cmd.equals("GlobalsGui.iconifyDNT"))
              GlobalsGui.selectedIconify(this);
            else if (cmd.equals("engineStatusButton"))
              GuiEngineUtils.engineStatus();

            else
              JOptionPane.showMessageDialog(null, MessagesGui.getString("Automize.unknownComm"),
                       MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
          }
        catch (Exception e)
          {
            // Any exception from a handler, including IOException from exec, is shown and logged
            // here instead of reaching the Swing event thread. The dialog is modal, so the debug
            // entry follows its dismissal, and later menu events are still dispatched normally.
            JOptionPane.showMessageDialog(null, e.toString(),
              MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
            Log.debug(e);
          }
      }

  }
