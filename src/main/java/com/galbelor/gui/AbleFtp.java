package com.galbelor.gui;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Data;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Registration;
import com.galbelor.gui.core.EngineSettings;
import com.galbelor.gui.core.GuiEngineUtils;
import com.galbelor.gui.core.GuiShutdown;
import com.galbelor.gui.core.MainMenu;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.core.SchedulePane;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.mods.ftp.commons.FtpBrowser2;
import com.galbelor.gui.mods.ftp.jscape.FtpBrowser2_jscape;
import com.galbelor.gui.utils.AcceptEULA;
import com.galbelor.gui.utils.AdminPassword;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.RegistrationWindow;
import com.galbelor.gui.utils.SettingsWindow;
import com.galbelor.gui.utils.Splash;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Main window of this program. The constructor builds and shows the UI, and main runs the startup
 * checks in a fixed order before and after creating it.
 */
public class AbleFtp extends JFrame {
	private static final long serialVersionUID = 1L;
    /**
     * Set only in main, after the constructor returns. The close listener reads it when the event
     * fires, so it refers to this frame only from then on.
     */
    public static JFrame mainframe;
    
	public AbleFtp() {
		// Set application specific look and feel
        GuiUtils.setLookAndFeel(this);

		// The shared status label is created before MainToolbar and the panes, so that later
		// static status updates find a label in place.
		MainToolbar.statusLabel = new JLabel(MessagesGui.getString("Automize.pleaseWait"));
        MainToolbar.licenseLabel = new JLabel(new Registration().getStatusBarLabel());
        JPanel statusPanel = new JPanel(new BorderLayout(0, 0));
        statusPanel.add(MainToolbar.statusLabel, BorderLayout.WEST);
        statusPanel.add(MainToolbar.licenseLabel, BorderLayout.EAST);
        
        // find window size and set it
        Dimension size = GuiShutdown.getWindowSize();
        // The size is set before centering, so centerMe works on the final dimensions. The origin
        // of 0,0 is only a placeholder.
        this.setBounds(new Rectangle(0, 0, size.width, size.height));

        // the end user will see everything inside of this panel
        this.getContentPane().setLayout(new BorderLayout(0, 0));

        // set up the frame window
        this.setIconImage(MainToolbar.getApplicationImage());
        GuiUtils.centerMe(this);
        this.setTitle(Programs.getProgramDisplayString() + "     - Acme Labs");
        // The frame is shown before its tabs, toolbar and menu are added. Components added after
        // this line appear as they are built.
        this.setVisible(true);

        // Set up the help file
        new HelpFile(this);

        // Start the tip of the day window if the user wants it
        if (Splash.startupTips) new Splash();
        
        JTabbedPane ftpTabbedPane = new JTabbedPane();
        // Each browser is built as a window, but only its content pane is used here, nested in its
        // own tab group under the "Ftp" tab.
        ftpTabbedPane.add(new FtpBrowser2_jscape(false).getContentPane(), "Ftp Browser (JScape Library)");
        ftpTabbedPane.add(new FtpBrowser2(false).getContentPane(), "Ftp Browser (Commons Library)");
        
        // add tabs to the tabbed pane
        JTabbedPane tableTabbedPane = new JTabbedPane();
        tableTabbedPane.add(ftpTabbedPane, "Ftp");
        tableTabbedPane.add(new TaskPane(this).getMainSplitPane(), MessagesGui.getString("Automize.allTasksTabTitle"));
        tableTabbedPane.add(new SchedulePane(this).getMainSplitPane(), MessagesGui.getString("Automize.scheduleTasksTabTitle"));

    	this.getContentPane().add(new MainToolbar(this).getDisplayToolbar(), BorderLayout.NORTH);
    	this.getContentPane().add(tableTabbedPane, BorderLayout.CENTER);
        this.getContentPane().add(statusPanel, BorderLayout.SOUTH);
        this.setJMenuBar(new MainMenu(this));
        // The close request is passed to GuiShutdown with the static frame rather than this one.
        this.addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e) { GuiShutdown.selectedExit(mainframe); }});
        	        
        MainToolbar.statusLabel.setText(MessagesGui.getString("Automize.adminStarted"));
        	 
        // set the startup option selected by the user
		if (SettingsWindow.getStartupWindow().equals("SettingsWindow.iconWindow")) {
		    MainToolbar.iconify(this);
		}
		if (SettingsWindow.getStartupWindow().equals("SettingsWindow.minimizedWindow")) {
			this.setState(Frame.ICONIFIED);
		}
		        
	}
	
	/**
	 * Startup order matters. The EULA and the run permit are checked before anything is
	 * initialised, the log is set up before the first Log.log call, and the engine starts only
	 * after the window exists, so its status can be shown.
	 */
	public static void main(String[] args) {
		try {
        	Programs.setProgram("AbleFtp");

        	// Accept the EULA on first use of each version, and exit if rejected
            Registration reg = new Registration();
            // The prompt appears whenever the stored accepted version differs from the current
            // one, so each new version asks again.
            if (!reg.getEULA_ACCEPTED_ON_FIRST_USE().equals(Engine.getVersion())) {
            	new AcceptEULA(false);
            	if (!AcceptEULA.acceptedEULA) {
            		JOptionPane.showMessageDialog(null, "You cannot use the software without accepting the license agreement", "Software is shutting down", JOptionPane.ERROR_MESSAGE);
            		System.exit(1);
            	}
            }
            
            // Registration: run permitted or not
            if (!reg.runPermit()) {
            	// The permit is checked a second time after the registration window returns. A
            	// still-refused permit exits with status 1, without any message.
            	new RegistrationWindow(true);
            	// Verify again and exit if still not permitted
            	if (!reg.runPermit()){ System.exit(1); }
            }

            // get the app port
            Engine.getEnginePort();
    		
    		// Initialize log file
    		Log.initialize();

    		// Make sure the application's locale is set
    		Engine.resetApplicationLocale();

    		// Make sure the application's time zone is set
    		Engine.resetApplicationTimeZone();

    		// CHECK ADMINISTRATOR PASSWORD
    		AdminPassword.checkAdminPassword();

    		// Show the main window
    		mainframe = new AbleFtp();
    		Log.log(Log.act, MessagesGui.getString("Automize.adminStarted"));

    		// Registration key check
        	if (!reg.isTheStoredRegistrationKeyValid()) new RegistrationWindow(false);
    		
        	// Service - on Windows start the service manager if not already set up
        	checkService();      
	
    		// Start the engine
    		if (EngineSettings.startEngine()) {
    			// join blocks main until the launcher thread ends, so el.status and isStarted are
    			// read only after it has settled.
    			EngineLauncher el = new EngineLauncher();
        		el.start();
    			// Wait for the engine to get started or encounter a problem
    			el.join();
    			MainToolbar.setStatusText(el.status);
        		if (el.isStarted()) {
        			MainToolbar.setEngineButton("green");
        			GuiEngineUtils.infoScheduler(false);
        		}
    		} else if (EngineLauncher.isEngineRunning()) {
    			// Engine is already running -- switch icon
    			MainToolbar.setEngineButton("green");
    		}
    		
    		// load application data
    		new Data().data();
    		
    		// check if EOL and scheduler operational
    		Engine.checkEOLandEOV();
    	}
        catch (Exception e)  {
            // Any exception in the steps above is shown and logged, and every step after the
            // failing one is skipped.
            JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
            Log.debug(e);
        }
    }
	
	/**
	 * On Windows, if the service settings file is missing,
	 * create it and launch the service manager
	 */
	private static void checkService() {
		// The check is case-insensitive, for example "Windows 10" becomes "windows 10".
		String OS = System.getProperty("os.name").toLowerCase();
		if (OS.startsWith("windows")) {
    		File f = new File(Paths.SERVICE_SETTINGS_FILEPATH);  
    		if (!f.exists()) {
    			try {
    				// The settings file is created before the launch, so later startups skip this
    				// block even if the launch below fails.
    				f.createNewFile();
    				File dir = new File(Paths.MAIN_FOLDER);
    				ProcessBuilder pb = new ProcessBuilder("GalbelorServiceManager.exe");
    				pb.directory(dir);
    				pb.start();
    			} catch (IOException ex){ /* ignored */ }
    		}
		}
	}

}
