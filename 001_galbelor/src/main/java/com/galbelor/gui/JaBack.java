/*
 * Starts the desktop front end for the scheduling engine and sends each menu choice to the dialog,
 * viewer or engine call that handles it. main sets up the program name, engine port, logging,
 * locale, time zone and the admin password check. It then builds the one JaBack window, runs the
 * task and schedule pane startup and may launch the engine and wait for it. The constructor fills
 * the frame in a fixed order, since each step reads fields or GlobalsGui state that an earlier
 * step sets. Each JMenuItem field reports to the one actionPerformed, which picks a branch by
 * comparing the action command with translated labels, so those labels also serve as command keys.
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
import com.galbelor.gui.mods.archive.Backup;
import com.galbelor.gui.mods.archive.Copy;
import com.galbelor.gui.mods.archive.Delete;
import com.galbelor.gui.mods.archive.Synchronize;
import com.galbelor.gui.mods.archive.Unzip;
import com.galbelor.gui.mods.archive.Zip;
import com.galbelor.gui.mods.archive.ZipViewer;
import com.galbelor.gui.mods.email.EmailNotify;
import com.galbelor.gui.mods.email.EmailProfiles;
import com.galbelor.gui.mods.email.EmailSupport;
import com.galbelor.gui.mods.ftp.FtpLog;
import com.galbelor.gui.mods.ftp.FtpProfiles;
import com.galbelor.gui.mods.http.WebDownloadView;
import com.galbelor.gui.mods.monitor.DirMonitor;
import com.galbelor.gui.mods.monitor.FileMonitor;
import com.galbelor.gui.mods.script.Chain;
import com.galbelor.gui.mods.text.TextSearch;
import com.galbelor.gui.mods.var.SetParametersDialog;
import com.galbelor.gui.mods.var.TaskRunner;
import com.galbelor.gui.mods.var.TaskVariablesDialog;
import com.galbelor.gui.mods.var.UserVariableDialog;
import com.galbelor.gui.mods.var.Variables;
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
import com.galbelor.gui.utils.SetLanguage;
import com.galbelor.gui.utils.SettingsWindow;
import com.galbelor.gui.utils.Splash;
import com.galbelor.gui.utils.Tasklog;
import com.galbelor.gui.utils.UnixService;

import java.awt.BorderLayout;
import java.awt.Dimension;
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

/**** 
 * Main Class to the GUI 
****/
public class JaBack extends JFrame implements ActionListener {
    static final private long serialVersionUID = 1L;
    public static Locale userLocale;

    /**
     * Public and static so code outside this class can reach the main window. It is assigned in
     * main only after the constructor returns, so it is still null while the constructor and its
     * construct steps run.
     */
    public static JFrame mainframe;

    // Main Menu
    private JMenuBar theMenu;

    // Sub Menus
    private JMenu menuFile;
    private JMenu menuScheduler;
    private JMenu menuHelp;
    private JMenu menuSettings;
    private JMenu menuTasks;
    private JMenu menuLogs;
    private JMenu menuUtil;
    /**
     * Only seven menus sit directly on the bar. menuCommandline is nested under menuUtil, and
     * menuNtService goes under menuScheduler only on Windows. menuArch, menuMonitors,
     * menuVariables and menuAdmin are nested under menuTasks.
     */
    private JMenu menuCommandline;
    private JMenu menuNtService;
    private JMenu menuArch;
    private JMenu menuWeb;
    private JMenu menuMonitors;
    private JMenu menuVariables;
    private JMenu menuAdmin;        
    
    // FILE 
	private JMenuItem fileLanguage;
	/**
	 * fileBackup and fileRestore open the same BackupRestore dialog, which tells them apart only
	 * by the translated label passed to its constructor.
	 */
	private JMenuItem fileBackup;
    private JMenuItem fileRestore;
	private JMenuItem fileFind;
	private JMenuItem fileImportExport;
    private JMenuItem fileConvert;
	private JMenuItem fileExit;	
    
    // ENGINE 
    private JMenuItem schedulerInfo;
	private JMenuItem schedulerStart;
	private JMenuItem schedulerStop;
	private JMenuItem schedulerSettings;
	private JMenuItem schedulerSynchronize;
	private JMenuItem schedulerWaitTime;
	private JMenuItem schedulerExternalProcess;
	/**
	 * Added to the engine menu only when the OS name does not start with windows; on Windows the
	 * ntService submenu takes its place.
	 */
	private JMenuItem schedulerUnixService;
	
    // SETTINGS 
	private JMenuItem settingsWindow;
    private JMenuItem settingsBrowser;
    private JMenuItem ftpProfiles;
    private JMenuItem settingsEmailProfiles;
    private JMenuItem settingsEmailNotify; 
    private JMenuItem settingsFileInUse;
    private JMenuItem settingsAppendFilename;	
	private JMenuItem settingsPasswordEncryption;
	private JMenuItem settingsAdminPassword;
    private JMenuItem settingsAddons;
    
    // LOGS 
	private JMenuItem logsLogfile;
    private JMenuItem logsFtpLog;
    private JMenuItem logsManager;
    private JMenuItem logsDebug;
    private JMenuItem logsActivity;
    private JMenuItem logsOutput;
    private JMenuItem logsTasks;	
	
    // HELP 
	private JMenuItem helpWebsite;
    private JMenuItem helpEmail;
	private JMenuItem helpLocal;
    private JMenuItem helpTips; 	
	private JMenuItem helpPurchase; 
	private JMenuItem helpRegister;
    private JMenuItem helpAbout; 
    private JMenuItem helpVersion;	

    // TASKS 
    private JMenuItem backupTask;
    private JMenuItem copyTask;
    private JMenuItem synchronizeTask;
    private JMenuItem zipTask;
    private JMenuItem unzipTask;
    private JMenuItem fileMonitorTask;
    /**
     * Like the other task items, it is labelled from the engine's Messages bundle, and
     * actionPerformed matches that same Messages key to open the Maintanance editor.
     */
    private JMenuItem restartTask;  
    private JMenuItem archiveLogsTask;
    private JMenuItem autoBackupTask; 
    private JMenuItem emailLogsTask; 
    
    private JMenuItem utilZip;
	private JMenuItem utilCLM;
    private JMenuItem utilTaskRunner;
    private JMenuItem utilSetParameters;
    
    // VARIABLES
    private JMenuItem variablesTask;
    private JMenuItem variablesOutputTask;
	private JMenuItem variablesUser;
    private JMenuItem variablesSyntax;
    private JMenuItem variablesInfo;
    private JMenuItem variablesSystem;
    private JMenuItem variablesTaskList;
    private JMenuItem variablesJava;
    
    // WINDOWS SERVICE
    private JMenuItem ntService;
    private JMenuItem ntRegisterControl;
    private JMenuItem ntUnregisterControl6x;
    private JMenuItem ntHelp;
    
    /**************************************
     * Start Application 
    **************************************/
    public static void main(String args[]) {

        // Any exception thrown during startup ends up in the catch below as an error dialog and a
        // debug log entry, so main returns normally instead of printing a stack trace.
        try{
            // first get correct name
            Programs.setProgram("JaBack");                
    		        	
            // Port, logging, locale and time zone are set up before any window exists, so the
            // labels fetched from MessagesGui during construction and the Log.log call below can
            // rely on them.
            Engine.getEnginePort();
            Log.initialize();
            Engine.resetApplicationLocale();
            Engine.resetApplicationTimeZone();
            
        	// Called before the frame is built, so the main window is created only once this call
        	// has returned without throwing.
        	AdminPassword.checkAdminPassword();

            // Once this assignment is made, other code can reach the finished window through
            // mainframe; nothing inside the constructor may use it.
            mainframe =  new JaBack();            
            // Both startup configurations run after the constructor, because constructCenter is
            // where the TaskPane and SchedulePane instances are created and put into the tabbed
            // pane.
            TaskPane.startupConfiguration();
            SchedulePane.startupConfiguration(); 
                             
            // Writes the started message to the activity log, which is the same file the Logs
            // menu's activity item opens in a LogViewer.
            Log.log(Log.act,MessagesGui.getString("Automize.adminStarted")); 
            
            // check for registration
            Registration reg = new Registration();
            reg.isTheStoredRegistrationKeyValid();
            
            // Start Engine if startup is still on now.
            if(EngineSettings.startEngine()) {
            	// start the engine manually
            	EngineLauncher el = new EngineLauncher();
            	// join blocks main until the launcher thread ends, so el.status and isStarted are
            	// read only after the launch attempt has finished. main is not the Swing event
            	// thread, so the visible window is not blocked by this wait.
            	el.start();
            	el.join();
            	// The launcher's status text goes to the bottom status label whether or not the
            	// launch succeeded.
            	GlobalsGui.setStatusText(el.status);
            	
            	// if started then set button green and refresh scheduler table 
            	if(el.isStarted()){
            		// Only a successful launch turns the engine button green and refreshes the
            		// scheduler table. Here infoScheduler gets false, while the Engine menu's info
            		// item passes true.
            		GlobalsGui.setEngineButton("green");            		
            		GuiEngineUtils.infoScheduler(false);
            	}            
            }
            else if(EngineLauncher.isEngineRunning()) { GlobalsGui.setEngineButton("green"); }

            // Runs on every path through startup that did not throw, whether or not the engine was
            // launched or was found running.
            new Registration().postData();
        }
        catch(Exception e){
            // A null parent is used because mainframe may not exist yet when startup fails; the
            // dialog is then centred on the screen.
            JOptionPane.showMessageDialog(null,e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
            Log.debug(e);
        }
    }// END Main
	
	/***
	 * Constructor for the Main Window 
	 ***/
	public JaBack() {
		GuiUtils.setLookAndFeel(this);
        // These steps must stay in this order. constructMainframe creates GlobalsGui.statusLabel,
        // and constructCenter creates GlobalsGui.tableTabbedPane, which desktopConfiguration adds
        // to the frame. constructListeners needs every menu field that constructMenu assigns, or
        // it throws NullPointerException.
        constructMainframe(); // constructs status bar and frame properties
        constructMenu(); // constructs menu and submenus
        constructCenter(); // consturct scheduler and tasks tabbed pane
		desktopConfiguration(); // set toolbar and tabbed pane
		constructListeners(); // setup listeners.		
		
		// Window events
		addWindowListener(new JaBackClosure(this));		
        
        // Status Label on the Bottom 
        GlobalsGui.statusLabel.setText(MessagesGui.getString("Automize.adminStarted"));
        
        // The startup mode is a key string from SettingsWindow. iconWindow hands the frame to
        // GlobalsGui.selectedIconify, and minimizedWindow only sets the iconified state. Any other
        // value leaves the frame shown normally.
        if(SettingsWindow.getStartupWindow().equals("SettingsWindow.iconWindow")){
        	GlobalsGui.selectedIconify(this);
        }
        if(SettingsWindow.getStartupWindow().equals("SettingsWindow.minimizedWindow")){
        	// IconifiedFrame
        	setState(JFrame.ICONIFIED);
        }
	}
    
    // ------------------------------- CONSTRUCTORS ------------------------
	/**************************************
	 * Constructs Main Frame
      **************************************/
    public void constructMainframe() {
        // The label is stored in GlobalsGui so code outside this class can change the text; main
        // later overwrites it with the engine launcher's status.
        GlobalsGui.statusLabel = new JLabel(MessagesGui.getString("Automize.pleaseWait")); // Text message on your Status bar
        JPanel statusPanel = new JPanel(new BorderLayout(0,0)); // Tray statusPanel For Text
        statusPanel.add(GlobalsGui.statusLabel, "West");

        
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // The frame takes 17/20 of the screen width and 15/20 of its height, truncated by integer
        // division. For example, a 1366 x 768 screen gives 23222/20 = 1161 by 11520/20 = 576.
        int frameWidth = (scrnSize.width*17)/20;
        int frameHeight = (scrnSize.height*15)/20;
        setBounds(new Rectangle(0,0,frameWidth,frameHeight));
            
        getContentPane().setLayout(new BorderLayout(0,0));
        getContentPane().add(statusPanel, "South"); // Text Status Bar 
        
        setIconImage(GlobalsGui.getApplicationImage());
        
        GuiUtils.centerMe(this);
        setTitle(Programs.getProgram());
        // The frame becomes visible here, before constructMenu, constructCenter and
        // desktopConfiguration attach the menu bar, toolbar and tabbed pane, so these appear in a
        // window that is already showing.
        setVisible(true);
        
        // Call the HelpFile Object
        new HelpFile(this);
        
        // Set Startup Splash
        if(Splash.startupTips) {
        	// The tips splash appears at startup only when the static Splash.startupTips flag is
        	// set; the Help menu's tips item opens it whatever the flag says.
        	new Splash();
        }
    }

    /** 
	 * Constructs all menu items and trays 
	***/
    public void constructMenu() {
    	// new Main Menu
        theMenu = new JMenuBar();

        // SubMenus for the Main Menu
        menuFile = new JMenu(MessagesGui.getString("Automize.file"));
        // Each mnemonic is the first character of the translated label. The shortcut key therefore
        // changes with the chosen language, and two menus whose labels start with the same letter
        // end up with the same key.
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
        
        menuWeb = new JMenu(MessagesGui.getString("Automize.webSubmenu"));
        menuWeb.setMnemonic(MessagesGui.getString("Automize.webSubmenu").charAt(0));

        menuMonitors = new JMenu(MessagesGui.getString("Automize.monitorsSubmenu"));
        menuMonitors.setMnemonic(MessagesGui.getString("Automize.monitorsSubmenu").charAt(0));
        
        menuVariables = new JMenu(MessagesGui.getString("Automize.variables"));
        menuVariables.setMnemonic(MessagesGui.getString("Automize.variables").charAt(0));
        
        menuAdmin = new JMenu(MessagesGui.getString("Automize.menuAdmin"));
        menuAdmin.setMnemonic(MessagesGui.getString("Automize.menuAdmin").charAt(0));
        
        menuCommandline = new JMenu(MessagesGui.getString("Automize.menuCommandline"));
        menuCommandline.setMnemonic(MessagesGui.getString("Automize.menuCommandline").charAt(0));
        
        menuNtService = new JMenu(MessagesGui.getString("Automize.ntService")); 
		menuNtService.setMnemonic(MessagesGui.getString("Automize.ntService").charAt(0));   
        
        // File Menu Items   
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
        
        // Engine Menu Items         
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
        
        // Settings Menu Items 
		settingsWindow = new JMenuItem(MessagesGui.getString("Automize.settingsWindow")); 
		settingsWindow.setMnemonic(MessagesGui.getString("Automize.settingsWindow").charAt(0)); 
        
        settingsBrowser = new JMenuItem(MessagesGui.getString("Automize.httpProxy")); 
        settingsBrowser.setMnemonic(MessagesGui.getString("Automize.httpProxy").charAt(0));
        
        ftpProfiles = new JMenuItem(MessagesGui.getString("FtpProfiles.ftpProfiles")); 
        ftpProfiles.setMnemonic(MessagesGui.getString("FtpProfiles.ftpProfiles").charAt(0));
        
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
		         
		settingsPasswordEncryption = new JMenuItem(MessagesGui.getString("Automize.passwordEncryption")); 
		settingsPasswordEncryption.setMnemonic(MessagesGui.getString("Automize.passwordEncryption").charAt(0));
		
        settingsAddons = new JMenuItem(MessagesGui.getString("Automize.optionalAddons")); 
        settingsAddons.setMnemonic(MessagesGui.getString("Automize.optionalAddons").charAt(0));
       	
        // Logs Menu Items 
		logsLogfile = new JMenuItem(MessagesGui.getString("Automize.logfileDialog")); 
		logsLogfile.setMnemonic(MessagesGui.getString("Automize.logfileDialog").charAt(0));
		
		logsManager = new JMenuItem(MessagesGui.getString("Automize.logManagerDialog")); 
		logsManager.setMnemonic(MessagesGui.getString("Automize.logManagerDialog").charAt(0));
		  		
		logsFtpLog = new JMenuItem(MessagesGui.getString("Automize.ftpLogDialog")); 
        logsFtpLog.setMnemonic(MessagesGui.getString("Automize.ftpLogDialog").charAt(0)); 
		
        logsDebug = new JMenuItem(MessagesGui.getString("Automize.logDebug")); 
        logsDebug.setMnemonic(MessagesGui.getString("Automize.logDebug").charAt(0));
        
        logsActivity = new JMenuItem(MessagesGui.getString("Automize.logActivity")); 
        logsActivity.setMnemonic(MessagesGui.getString("Automize.logActivity").charAt(0));
        
		logsOutput = new JMenuItem(MessagesGui.getString("Automize.logOutput")); 
		logsOutput.setMnemonic(MessagesGui.getString("Automize.logOutput").charAt(0));
        
		logsTasks = new JMenuItem(MessagesGui.getString("Automize.logTasks"));
		logsTasks.setMnemonic(MessagesGui.getString("Automize.logTasks").charAt(0));

		// Help Menu Items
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
		
		// TASK Menu Items
        backupTask = new JMenuItem(Messages.getString("TaskTypes.BACKUP")); 
		// Task items take their text from the engine's Messages bundle, not MessagesGui, and
		// actionPerformed compares against the same Messages keys to open each task editor with an
		// empty name.
		backupTask.setMnemonic(Messages.getString("TaskTypes.BACKUP").charAt(0));
		
		copyTask = new JMenuItem(Messages.getString("TaskTypes.COPY"));
		copyTask.setMnemonic(Messages.getString("TaskTypes.COPY").charAt(0));
		
		synchronizeTask = new JMenuItem(Messages.getString("TaskTypes.SYNCHRONIZE"));
		synchronizeTask.setMnemonic(Messages.getString("TaskTypes.SYNCHRONIZE").charAt(0));	
				
		zipTask = new JMenuItem(Messages.getString("TaskTypes.ZIP"));
		zipTask.setMnemonic(Messages.getString("TaskTypes.ZIP").charAt(0));
		  
		unzipTask = new JMenuItem(Messages.getString("TaskTypes.UNZIP"));
		unzipTask.setMnemonic(Messages.getString("TaskTypes.UNZIP").charAt(0));
				
		fileMonitorTask = new JMenuItem(Messages.getString("TaskTypes.FILE_MONITOR"));
		fileMonitorTask.setMnemonic(Messages.getString("TaskTypes.FILE_MONITOR").charAt(0));
		
		archiveLogsTask = new JMenuItem(Messages.getString("TaskTypes.ARCHIVE_LOGS"));
		archiveLogsTask.setMnemonic(Messages.getString("TaskTypes.ARCHIVE_LOGS").charAt(0));;
		
		autoBackupTask = new JMenuItem(Messages.getString("TaskTypes.AUTO_BACKUP"));
		autoBackupTask.setMnemonic(Messages.getString("TaskTypes.AUTO_BACKUP").charAt(0));
		
		emailLogsTask = new JMenuItem(Messages.getString("TaskTypes.EMAIL_LOGS"));
		emailLogsTask.setMnemonic(Messages.getString("TaskTypes.EMAIL_LOGS").charAt(0));
		
		variablesTask = new JMenuItem(Messages.getString("TaskTypes.VARIABLES"));
		variablesTask.setMnemonic(Messages.getString("TaskTypes.VARIABLES").charAt(0));
		
		variablesOutputTask = new JMenuItem(Messages.getString("TaskTypes.VARIABLES_OUTPUT"));
		variablesOutputTask.setMnemonic(Messages.getString("TaskTypes.VARIABLES_OUTPUT").charAt(0));		
		
		restartTask = new JMenuItem(Messages.getString("TaskTypes.RESTART")); 
		restartTask.setMnemonic(Messages.getString("TaskTypes.RESTART").charAt(0));				

		// VARIABLE Menu Items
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
		
		// Util Menu Items
		utilZip = new JMenuItem(MessagesGui.getString("Automize.utilZip"));
		utilZip.setMnemonic(MessagesGui.getString("Automize.utilZip").charAt(0));
		
		utilCLM = new JMenuItem(MessagesGui.getString("Automize.utilCLM"));
		utilCLM.setMnemonic(MessagesGui.getString("Automize.utilCLM").charAt(0));
		
		utilTaskRunner = new JMenuItem(MessagesGui.getString("Automize.taskRunners")); 
		utilTaskRunner.setMnemonic(MessagesGui.getString("Automize.taskRunners").charAt(0));
		
		utilSetParameters = new JMenuItem(MessagesGui.getString("Automize.setParameters")); 
		utilSetParameters.setMnemonic(MessagesGui.getString("Automize.setParameters").charAt(0));
		
		// NT Service
		ntService = new JMenuItem(MessagesGui.getString("Automize.ntService")); 
		ntService.setMnemonic(MessagesGui.getString("Automize.ntService").charAt(0));
		
		ntRegisterControl = new JMenuItem(MessagesGui.getString("Automize.ntRegisterControl")); 
		ntRegisterControl.setMnemonic(MessagesGui.getString("Automize.ntRegisterControl").charAt(0));	
		
		ntUnregisterControl6x = new JMenuItem(MessagesGui.getString("Automize.ntUnregisterControl6x")); 
		ntUnregisterControl6x.setMnemonic(MessagesGui.getString("Automize.ntUnregisterControl6x").charAt(0));	 
		
		ntHelp = new JMenuItem(MessagesGui.getString("Automize.ntHelp")); 
		ntHelp.setMnemonic(MessagesGui.getString("Automize.ntHelp").charAt(0));	
    
        // Operating system decides which service menu is shown
        String os = System.getProperty("os.name").toLowerCase();
        
        // FILE
        menuFile.add(fileBackup);
        menuFile.add(fileRestore);
		menuFile.addSeparator();
		menuFile.add(fileFind);
		menuFile.add(fileImportExport);
		menuFile.addSeparator();
        menuFile.add(fileExit);
        
        // SCHEDULER
        menuScheduler.add(schedulerInfo);
        menuScheduler.addSeparator();
        menuScheduler.add(schedulerSettings);
        menuScheduler.add(schedulerSynchronize);
		menuScheduler.add(schedulerWaitTime);
		menuScheduler.add(schedulerExternalProcess);
        menuScheduler.addSeparator();
        menuScheduler.add(schedulerStart);
        menuScheduler.add(schedulerStop);
        
        // os.name was lowercased above, so every OS whose name starts with Windows gets the NT
        // service submenu: help, unregister and register of the control, and the service launcher.
        // Every other OS gets the single Unix service item instead.
        if(os.startsWith("windows")){ 
        	menuScheduler.addSeparator();  
            menuScheduler.add(menuNtService); // windows nt systems
			
			menuNtService.add(ntHelp);
			menuNtService.addSeparator();
			menuNtService.add(ntUnregisterControl6x);
			menuNtService.add(ntRegisterControl);
			menuNtService.addSeparator();			
            menuNtService.add(ntService);
        }    
		else{
			menuScheduler.addSeparator();
			menuScheduler.add(schedulerUnixService);
		}

        
        // SETTINGS
        menuSettings.add(settingsWindow);
        menuSettings.add(settingsAppendFilename);
        menuSettings.addSeparator();
        menuSettings.add(ftpProfiles);
        menuSettings.add(settingsEmailProfiles);
        menuSettings.add(settingsEmailNotify);
        menuSettings.addSeparator();
        menuSettings.add(settingsPasswordEncryption);
        menuSettings.add(settingsAdminPassword);
        
        // LOGS 
		menuLogs.add(logsLogfile);
		menuLogs.add(logsManager);
        menuLogs.addSeparator();
        menuLogs.add(logsActivity);
        menuLogs.add(logsOutput);
        menuLogs.add(logsTasks);
        menuLogs.addSeparator();
        menuLogs.add(logsDebug);        
        
        // HELP
		menuHelp.add(helpLocal);        
		menuHelp.add(helpTips);
		menuHelp.addSeparator();
		menuHelp.add(helpWebsite);
		menuHelp.add(helpEmail);
		menuHelp.addSeparator();
		menuHelp.add(helpRegister);
		menuHelp.addSeparator();
        menuHelp.add(helpAbout);
        menuHelp.add(helpVersion);
		
		// TASKS
		menuTasks.add(backupTask);	
		menuTasks.addSeparator();
			// The indentation mirrors the nesting: each submenu is added to menuTasks and then
			// filled with its own items, with separators between the groups.
			menuTasks.add(menuArch);
			menuArch.add(synchronizeTask);
			menuArch.add(copyTask);
			menuArch.add(zipTask);
			menuArch.add(unzipTask);
		menuTasks.addSeparator();
			menuTasks.add(menuMonitors);
			menuMonitors.add(fileMonitorTask);
		menuTasks.addSeparator();
			menuTasks.add(menuVariables);
			menuVariables.add(variablesInfo);
			menuVariables.add(variablesSyntax);			
			menuVariables.addSeparator();
			menuVariables.add(variablesTask);
			menuVariables.add(variablesOutputTask);
			menuVariables.addSeparator();
			menuVariables.add(variablesTaskList);
			menuVariables.add(variablesSystem);
			menuVariables.add(variablesUser);
			menuVariables.add(variablesJava);
		menuTasks.addSeparator();
			menuTasks.add(menuAdmin);
			menuAdmin.add(restartTask);
			menuAdmin.add(archiveLogsTask);
			menuAdmin.add(autoBackupTask);
			menuAdmin.add(emailLogsTask);
				
		// UTIL 
		menuUtil.add(utilZip);
		menuUtil.add(menuCommandline);
		menuCommandline.add(utilCLM);
		menuCommandline.addSeparator();		
		menuCommandline.add(utilTaskRunner);
		menuCommandline.add(utilSetParameters);

        // The bar order is File, Engine, Settings, Tasks, Utilities, Logs, Help. setJMenuBar
        // attaches the bar to a frame that constructMainframe has already made visible.
        theMenu.add(menuFile);
        theMenu.add(menuScheduler);
        theMenu.add(menuSettings);
        theMenu.add(menuTasks);
        theMenu.add(menuUtil);
        theMenu.add(menuLogs);
        theMenu.add(menuHelp);
        setJMenuBar(theMenu); // JFrame Method set theMenu bar
    }

	/**************************************
	 * Tabbed Pane to the Center of the frame 
	**************************************/
    public void constructCenter() {
    	// Kept in GlobalsGui so desktopConfiguration and other classes work with the same tabbed
    	// pane. The first tab holds all tasks and the second holds scheduled tasks, each built
    	// from its pane's split pane with this frame passed in.
    	GlobalsGui.tableTabbedPane = new JTabbedPane();
		GlobalsGui.tableTabbedPane.add(new TaskPane(this).getMainSplitPane(),MessagesGui.getString("Automize.allTasksTabTitle"));
		GlobalsGui.tableTabbedPane.add(new SchedulePane(this).getMainSplitPane(),MessagesGui.getString("Automize.scheduleTasksTabTitle"));
    }	
    

	// ---------------------------------- LISTENERS -----------------------------
    // adds listeners to menu items 
	public void constructListeners() { 
    // The frame itself is the single listener for every menu item. A click runs actionPerformed
    // with the item's text as the action command, because a JMenuItem uses its text when no
    // command has been set.
    utilTaskRunner.addActionListener(this);
		utilSetParameters.addActionListener(this);
		fileLanguage.addActionListener(this);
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
        ftpProfiles.addActionListener(this);
        settingsEmailProfiles.addActionListener(this);
        settingsEmailNotify.addActionListener(this);
        settingsAppendFilename.addActionListener(this);
        settingsFileInUse.addActionListener(this);
        settingsAdminPassword.addActionListener(this);
        settingsPasswordEncryption.addActionListener(this);
        settingsAddons.addActionListener(this);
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
        backupTask.addActionListener(this);
        synchronizeTask.addActionListener(this);
        copyTask.addActionListener(this);
        zipTask.addActionListener(this);
        unzipTask.addActionListener(this);
        fileMonitorTask.addActionListener(this);
        restartTask.addActionListener(this);
        archiveLogsTask.addActionListener(this);
        autoBackupTask.addActionListener(this);
        emailLogsTask.addActionListener(this);
		variablesTask.addActionListener(this);
        variablesOutputTask.addActionListener(this);
        variablesUser.addActionListener(this);
        variablesSyntax.addActionListener(this);
        variablesInfo.addActionListener(this);
        variablesTaskList.addActionListener(this);
        variablesSystem.addActionListener(this);
        variablesJava.addActionListener(this);
		utilZip.addActionListener(this);
		utilCLM.addActionListener(this);
		ntService.addActionListener(this);
		ntRegisterControl.addActionListener(this);
		ntHelp.addActionListener(this);
		ntUnregisterControl6x.addActionListener(this);
    }
    
	/*** 
	 * Display toolbar and tabbed pane 
	***/
	public void desktopConfiguration() {
    	// The toolbar sits at the west of a north panel with 10-pixel gaps, and the tabbed pane
    	// fills the centre. The south side already holds the status bar from constructMainframe.
    	JPanel p = new JPanel(new BorderLayout(10,10));
    	// A new GlobalsGui instance builds the toolbar with this frame passed in. Commands such as
    	// ViewLogs, GlobalsGui.iconifyDNT and engineStatusButton, handled below, are fixed strings
    	// rather than labels, so they come from components other than the menu items built in
    	// constructMenu.
    	p.add(new GlobalsGui().getDisplayToolbar(this), BorderLayout.WEST);    	
		getContentPane().add(p, BorderLayout.NORTH);
		getContentPane().add(GlobalsGui.tableTabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Dispatch is a chain of string comparisons tried from top to bottom, and the first label
	 * equal to the command wins. If two translations give the same text, only the earlier branch
	 * can ever run. For example, the Engine menu's start item sends the text of
	 * Automize.schedulerStart; it fails every earlier test and reaches
	 * GuiEngineUtils.startScheduler. An unmatched command shows an unknown-command error.
	 */
	public void actionPerformed(ActionEvent ae) {    	
		try {
			String cmd = ae.getActionCommand();
	        
            if(cmd.equals(MessagesGui.getString("Automize.helpWebsite"))) {            	
                // With the system browser setting on, the site opens through OpenBrowser.
                // Otherwise, the command line that EngineLauncher builds for the Online main class
                // and the address runs as a separate process.
                if(SettingsWindow.useSystemBrowser()) {
					OpenBrowser.displayURL("http://www.product-site.example");
                }
                else {
					String url = "http://www.product-site.example";
					String user_dir = Paths.MAIN_FOLDER;
					String main_class = "Online";
					
					String command = EngineLauncher.getCommandline(main_class, url);

					File workingDir = new File(user_dir);
					// Runtime.exec(String) splits the command on whitespace, uses the main folder
					// as working directory and, with a null environment, inherits this process's
					// environment. The returned Process is not waited on, so the menu click
					// returns at once.
					Runtime.getRuntime().exec(command,null, workingDir);
                }
            }
			
			else if(cmd.equals(MessagesGui.getString("Automize.helpEmail")))
				new EmailSupport(this);
				
			else if(cmd.equals(MessagesGui.getString("Automize.helpLocal"))) {
				// The local help, variables info, system variables, command-line and NT help items
				// all open HelpFile and differ only in the key they pass: default here, translated
				// labels further down.
				new HelpFile("default");
			}
			
			else if(cmd.equals(MessagesGui.getString("Automize.helpPurchase"))) {
				// Builds a relative file URL under the help folder for the current engine
				// language. For example, with separator / and language en it becomes
				// file:help/en/purchase.htm.
				String url = new StringBuffer("file:help").append(File.separator).append(Engine.getLanguage()).append(File.separator).append("purchase.htm").toString();
				// open system browser or unix service open browser
				if(SettingsWindow.useSystemBrowser()) { OpenBrowser.displayURL(url); }
				else {
					// The built-in viewer is given its own thread, so actionPerformed returns
					// without waiting for it to load the page.
					Thread t = new Thread(new Online(url));
					t.start();
				}
			}

			
			else if(cmd.equals(MessagesGui.getString("Automize.helpRegister")))
				JOptionPane.showMessageDialog(this, "JaBack is FREE for personal, commercial, government, military, or other organization use");
			
			else if(cmd.equals(MessagesGui.getString("Automize.helpTips")))
				new Splash();
				
			else if(cmd.equals(MessagesGui.getString("Automize.helpAbout")))
				new About(this);
				
			else if(cmd.equals(MessagesGui.getString("Automize.helpVersion"))) {
				// version_history.txt is read from the main folder and shown in a LogViewer titled
				// with its absolute path.
				String path = new StringBuffer(String.valueOf(Paths.MAIN_FOLDER)).append(File.separator).append("version_history.txt").toString();
				new LogViewer(new File(path), new File(path).getAbsolutePath());
			}
				
				
			else if(cmd.equals(MessagesGui.getString("Automize.language")))
				new SetLanguage();
				
			else if(cmd.equals(MessagesGui.getString("Automize.taskRunners")))
				new TaskRunner();
				
			else if(cmd.equals(MessagesGui.getString("Automize.setParameters")))
				new SetParametersDialog();
				
			else if(cmd.equals(MessagesGui.getString("Automize.fileImportExport")))
				new ImportExport(this);

            else if(cmd.equals(MessagesGui.getString("Automize.fileConvert")))
                new ConvertOld();			

			else if(cmd.equals(MessagesGui.getString("Automize.findReplace")))
				new FindReplace();
			
			else if(cmd.equals(MessagesGui.getString("Automize.backup")))
				new BackupRestore(MessagesGui.getString("Automize.backup"));
				
			else if(cmd.equals(MessagesGui.getString("Automize.restore")))
				new BackupRestore(MessagesGui.getString("Automize.restore"));
				
			else if(cmd.equals(MessagesGui.getString("Automize.exit")))
				GuiShutdown.selectedExit();

            else if(cmd.equals("ViewLogs"))
                new LogViewer(Log.out, Log.out.getAbsolutePath());			
			
			else if(cmd.equals("GlobalsGui.iconifyDNT"))
				GlobalsGui.selectedIconify(this);
				
			else if(cmd.equals("engineStatusButton"))
				GuiEngineUtils.engineStatus();
				
			else if(cmd.equals(MessagesGui.getString("Automize.settingsWindow")))
				new SettingsWindow(this);            
            
			else if(cmd.equals(MessagesGui.getString("Automize.httpProxy")))
				new BrowserDialog(this);
				
			else if(cmd.equals(MessagesGui.getString("Automize.emailProfiles")))
				new EmailProfiles(this);
			
			else if(cmd.equals(MessagesGui.getString("Automize.emailNotify")))
				new EmailNotify(this);
				
			else if(cmd.equals(MessagesGui.getString("Automize.adminPassword")))
				new AdminPassword(this);
				
			else if(cmd.equals(MessagesGui.getString("Automize.passwordEncryption")))
				new PasswordEncryption(this);
				
			else if(cmd.equals(MessagesGui.getString("Automize.appendFilename")))
				new AppendFilenameDialog(this);
				
			else if(cmd.equals(MessagesGui.getString("FileInUseSettings.0")))
				new FileInUseSettings(this);
				
			else if(cmd.equals(MessagesGui.getString("Automize.logfileDialog")))
				new LogfileDialog();
				
			else if(cmd.equals(MessagesGui.getString("Automize.logManagerDialog")))
				new LogManager(this);
				
			else if(cmd.equals(MessagesGui.getString("Automize.ftpLogDialog")))
				new FtpLog();

            else if(cmd.equals(MessagesGui.getString("Automize.logDebug")))
                new LogViewer(Log.debug, Log.debug.getAbsolutePath());
        
            else if(cmd.equals(MessagesGui.getString("Automize.logActivity")))
            	new LogViewer(Log.act, Log.act.getAbsolutePath());
                
            else if(cmd.equals(MessagesGui.getString("Automize.logOutput")))
                new LogViewer(Log.out, Log.out.getAbsolutePath());
				
			else if(cmd.equals(MessagesGui.getString("Automize.logTasks")))
				new Tasklog(this);
					
			// tasks<<
			else if(cmd.equals(Messages.getString("TaskTypes.CHAIN")))
				new Chain(this,"");

			else if(cmd.equals(Messages.getString("TaskTypes.SYNCHRONIZE")))
				new Synchronize(this,"");
				
			else if(cmd.equals(Messages.getString("TaskTypes.BACKUP")))
				new Backup(this,"");
				
            else if(cmd.equals(Messages.getString("TaskTypes.COPY")))
                new Copy(this,"");				
			
            else if(cmd.equals(Messages.getString("TaskTypes.TEXT_SEARCH")))
                new TextSearch(this,"");				
			
            else if(cmd.equals(Messages.getString("TaskTypes.ZIP")))
                new com.galbelor.gui.mods.archive.Zip(this,"");

            else if(cmd.equals(Messages.getString("TaskTypes.UNZIP")))
                new Unzip(this,"");					
			
            else if(cmd.equals(Messages.getString("TaskTypes.DELETE_FILE")))
                new Delete(this,"");				
			
            else if(cmd.equals(Messages.getString("TaskTypes.FILE_MONITOR")))
                new FileMonitor(this,"");				
			
            else if(cmd.equals(Messages.getString("TaskTypes.DIRECTORY_MONITOR")))
                new DirMonitor(this,"");				
			
            else if(cmd.equals(Messages.getString("TaskTypes.RESTART")))
                new Maintanance(this,"");
	
            else if(cmd.equals(Messages.getString("TaskTypes.ARCHIVE_LOGS")))
                new ArchiveLogs(this,"");				
			
            else if(cmd.equals(Messages.getString("TaskTypes.AUTO_BACKUP")))
                new AutoBackup(this,"");				
			
            else if(cmd.equals(Messages.getString("TaskTypes.EMAIL_LOGS")))
                new EmailLogs(this,"");				
			
            else if(cmd.equals(Messages.getString("TaskTypes.VARIABLES")))
                new Variables(this,"");				
			
            else if(cmd.equals(Messages.getString("TaskTypes.VARIABLES_OUTPUT")))
                new VariablesOutput(this,"");				
					
			// <<tasks

			else if(cmd.equals(MessagesGui.getString("Automize.variablesUser")))
				new UserVariableDialog();
				
			else if(cmd.equals(MessagesGui.getString("Automize.variablesSyntax")))
				new VariablesSyntax();
			
			else if(cmd.equals(MessagesGui.getString("Automize.variablesInfo")))
				new HelpFile(MessagesGui.getString("Automize.variables"));
				
			else if(cmd.equals(MessagesGui.getString("Automize.variablesSystem")))
				new HelpFile(MessagesGui.getString("Automize.variablesSystem"));
				
			else if(cmd.equals(MessagesGui.getString("Automize.variablesTaskList")))
				new TaskVariablesDialog();
			
			else if(cmd.equals(MessagesGui.getString("Automize.variablesJava"))) {
				// The output file is first passed to UtilityMethods.utilSysProperties and is
				// opened in a LogViewer only after that call returns, so the viewer shows what
				// that call left in systemProps.jsd in the settings folder.
				String file = new StringBuffer(String.valueOf(Paths.SETTINGS_FOLDER)).append(File.separator).append("systemProps.jsd").toString();
				File outputFile = new File(file);
				UtilityMethods.utilSysProperties(outputFile);
				new LogViewer(outputFile, outputFile.getAbsolutePath());
			}
			
			else if(cmd.equals(MessagesGui.getString("FtpProfiles.ftpProfiles")))
				new FtpProfiles(this);
				
			else if(cmd.equals(MessagesGui.getString("Automize.utilWebViewer")))
				new WebDownloadView();
			
			else if(cmd.equals(MessagesGui.getString("Automize.utilCLM")))
				new HelpFile(MessagesGui.getString("Automize.utilCLM"));
						
			else if(cmd.equals(MessagesGui.getString("Automize.ntHelp")))
				new HelpFile(MessagesGui.getString("Automize.ntService"));
            
            else if(cmd.equals(MessagesGui.getString("Automize.ntUnregisterControl6x"))){
				File dir = new File(Paths.MAIN_FOLDER); 
				// regsvr32 with /u unregisters the control. It runs with the main folder as
				// working directory, so the relative control file name is looked up there. The
				// process is started and not waited on, so its exit status is never read.
				Runtime.getRuntime().exec("regsvr32.exe /u SvcIt_v6.ocx",null, dir);
			}				
				
			else if(cmd.equals(MessagesGui.getString("Automize.ntRegisterControl"))){
				File dir = new File(Paths.MAIN_FOLDER); 
				// Registers the control with regsvr32, again with the main folder as working
				// directory for the relative file name and without waiting for the result.
				Runtime.getRuntime().exec("regsvr32.exe SvcIt.ocx",null, dir);
			}
			else if(cmd.equals(MessagesGui.getString("Automize.ntService")))	{
				File dir = new File(Paths.MAIN_FOLDER);                
				// Starts the service program from the main folder. This branch is matched by the
				// ntService item's label, which is the same text the menuNtService submenu title
				// shows.
				Runtime.getRuntime().exec("GalbelorService7.exe",null, dir);
			}

			else if(cmd.equals(MessagesGui.getString("Automize.utilZip")))
				new ZipViewer();
				
			else if(cmd.equals(MessagesGui.getString("Automize.schedulerInfo")))
				GuiEngineUtils.infoScheduler(true);
				
			else if(cmd.equals(MessagesGui.getString("Automize.schedulerStop")))
				GuiEngineUtils.stopScheduler();
				
			else if(cmd.equals(MessagesGui.getString("Automize.schedulerStart")))
				GuiEngineUtils.startScheduler();
				
			else if(cmd.equals(MessagesGui.getString("Automize.unixService")))
				new UnixService(this);
				
			else if(cmd.equals(MessagesGui.getString("Automize.engineSettings")))
				new EngineSettings(this);
				
            else if(cmd.equals(MessagesGui.getString("Automize.schedulerSynchronize")))
				new SchedulerSynchronize(this);
				
            else if(cmd.equals(MessagesGui.getString("Automize.taskWaitTime")))
				new TaskWaitTime();
				
            else if(cmd.equals(MessagesGui.getString("Automize.externalProcess")))
				new RunTaskAsExternalProcessSettings();


            
			else
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Automize.unknownComm"),MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
		}		
		
		catch(Exception e){
			// Any exception inside a branch, including a failed process start from Runtime.exec,
			// is shown in an error dialog and logged through Log.debug, so it never reaches the
			// Swing event thread.
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}
}
