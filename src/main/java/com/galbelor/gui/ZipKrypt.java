package com.galbelor.gui;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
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
import com.galbelor.gui.mods.zipkrypt.ZipKryptPanel;
import com.galbelor.gui.utils.AcceptEULA;
import com.galbelor.gui.utils.AdminPassword;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.RegistrationWindow;
import com.galbelor.gui.utils.SettingsWindow;
import com.galbelor.gui.utils.Splash;

import java.awt.BorderLayout;
import java.awt.Dimension;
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

/**************************************************************************************************************
**** **** **** **** **** **** **** **** ZipKrypt ***** **** **** **** **** **** **** **** **** **** **** ****
**** **** **** **** **** **** **** **** **** **** **** **** **** **** **** **** **** **** **** **** **** ****
**************************************************************************************************************/

public class ZipKrypt extends JFrame{
	private static final long serialVersionUID = 1L;

	// store a reference to the main window instance
	public static JFrame mainframe;
	
	/**
	 * Main method, checks the EULA and registration, then starts the main window
	 * @param args
	 */
public static void main(String args[]) {
	// Any exception from startup, including one thrown while the window is being built, ends up in
	// a single error dialog plus a debug log entry. Steps after the failing one are skipped, so
	// the window may be only partly set up.
	try {
	//----- set the program name being run
			Programs.setProgram("ZipKrypt");
	//----- initialize Registration and check if the user accepted the EULA
			Registration reg = new Registration();
	/* THIS SECTION IS ONLY TO DISPLAY THE EULA ACCEPTANCE WINDOW WHEN THE ACCEPTED VERSION DIFFERS */
			if(!reg.getEULA_ACCEPTED_ON_FIRST_USE().equals(Engine.getVersion())) {
				// AcceptEULA.acceptedEULA is read straight after this constructor returns. The
				// check relies on the acceptance window having finished by then.
				new AcceptEULA(false);
				// The EULA window is shown only when the stored accepted version differs from
				// Engine.getVersion(). A version change therefore asks the user to accept again.
				if(!AcceptEULA.acceptedEULA) {
					JOptionPane.showMessageDialog(null,"You cannot use the software without accepting the license agreement","Software is shutting down",JOptionPane.ERROR_MESSAGE);
					// Exit status 1 marks a refused license. Nothing after this point, including
					// the logger, has been started yet.
					System.exit(1);
				}
			}
	//----- check if the user registered or not
			if(!reg.runPermit()) {
				new RegistrationWindow(true);
				// runPermit() is asked a second time so that a registration completed in the
				// window lets startup continue.
				if(!reg.runPermit())System.exit(1);
			}
	//----- set engine's running port and initialize the logger
			Engine.getEnginePort();
			// The logger must be ready before the Log.log call once the main window exists.
			Log.initialize();
	//---- set locale and time zone
			Engine.resetApplicationLocale();
			// Locale and time zone are reset before any window is built, so the labels and times
			// created later use them.
			Engine.resetApplicationTimeZone();
	//----- check the admin password
			AdminPassword.checkAdminPassword();
	//----- display the main window and log admin start
			mainframe = new ZipKrypt();
			Log.log(Log.act, MessagesGui.getString("Automize.adminStarted"));
	//----- check the stored registration key
			if(!reg.isTheStoredRegistrationKeyValid())new RegistrationWindow(false);
	//----- check if there is a service settings file, if not then run GalbelorServiceManager		
			checkService();
	//----- access engine parameters and check if auto start is on, if so then launch the launcher
			if(EngineSettings.startEngine()) {
				EngineLauncher el = new EngineLauncher();
				// join() blocks this thread until the launcher finishes. This makes el.status and
				// isStarted() final before they are shown on the toolbar.
				el.start();el.join();
				MainToolbar.setStatusText(el.status);
				// The engine button turns green only if the launch worked. Otherwise the status
				// text alone reports the result.
				if(el.isStarted()) {
					MainToolbar.setEngineButton("green");
					GuiEngineUtils.infoScheduler(false);
				}
			}else if(EngineLauncher.isEngineRunning())MainToolbar.setEngineButton("green");
	//----- collect data
			new Data().data();
			//----- check and display warning for end of license and end of version
			Engine.checkEOLandEOV();
		}catch(Exception e) {JOptionPane.showMessageDialog(null,e.toString(),MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);Log.debug(e);}
	}
/**
 * Default Constructor
 */
	public ZipKrypt(){
	//----- set look and feel of GUI window
		GuiUtils.setLookAndFeel(this);
		//----- view window objects
		MainToolbar.statusLabel = new JLabel(MessagesGui.getString("Automize.pleaseWait"));
		// Both toolbar labels must exist before the status panel is built, because it adds these
		// same static instances.
		MainToolbar.licenseLabel = new JLabel(new Registration().getStatusBarLabel());
    	//----- make status panel for inserting labels like (License Info ....etc)
    	JPanel statusPanel = new JPanel(new BorderLayout(0,0));
    	statusPanel.add(MainToolbar.statusLabel,BorderLayout.WEST);statusPanel.add(MainToolbar.licenseLabel,BorderLayout.EAST);
	//----- make GUI window size and appearance settings and visibility to true
    	Dimension size = GuiShutdown.getWindowSize();
    	// Only the size from GuiShutdown counts here. The 0,0 origin is replaced by centerMe
    	// below.
    	this.setBounds(new Rectangle(0, 0, size.width,size.height));
    	this.getContentPane().setLayout(new BorderLayout(0,0));
    	this.setIconImage(MainToolbar.getApplicationImage());
    	GuiUtils.centerMe(this);
    	this.setTitle(Programs.getProgramDisplayString()+"     - Sample Vendor");
    	// The frame becomes visible before its tabs, toolbar and menu are added. These parts
    	// appear on a window that is already showing.
    	this.setVisible(true);
	//----- set up the help file for this window
    	new HelpFile(this);
	//----- display startup tips if startup tips = true then show it
	    if (Splash.startupTips) new Splash();
	//----- add all tab panes, toolbar, status panel and menu
		JTabbedPane tableTabbedPane = new javax.swing.JTabbedPane();
		// Tab 1 - ZipKrypt Pane
		tableTabbedPane.add(new ZipKryptPanel(this),Messages.getString("TaskTypes.ZIP_ENCRYPT"));
		// Tab 2 - All tasks Pane
		tableTabbedPane.add(new TaskPane(this).getMainSplitPane(),
				MessagesGui.getString("Automize.allTasksTabTitle"));
		// Scheduled Pane
		tableTabbedPane.add(new SchedulePane(this).getMainSplitPane(),
				MessagesGui.getString("Automize.scheduleTasksTabTitle"));
		//----- add all tabs and toolbar and status panel and menu to the GUI window
		getContentPane().add(new MainToolbar(this).getDisplayToolbar(), BorderLayout.NORTH);
    	// The tabs fill the centre, between the toolbar at the top and the status panel at the
    	// bottom.
    	getContentPane().add(tableTabbedPane, BorderLayout.CENTER);
    	getContentPane().add(statusPanel, BorderLayout.SOUTH);		    	
    	// All components are added before the listener, status text and startup state are set, so
    	// the iconify or minimize options act on the complete window.
    	this.setJMenuBar(new MainMenu(this));		    
    	//----- add window listener for closing event
    	this.addWindowListener(new WindowAdapter() {	public void windowClosing(WindowEvent e) {
    		// on exit, handle the selected type of exit
    		GuiShutdown.selectedExit(mainframe);}});	
    	//At last, show that Admin is started
    	MainToolbar.statusLabel.setText(MessagesGui.getString("Automize.adminStarted"));
    	//----- access engine parameters and check if iconify on startup is on, if so then iconify the gui window
	    if (SettingsWindow.getStartupWindow().equals("SettingsWindow.iconWindow"))MainToolbar.iconify(this);	    
	    //----- access engine parameters and check if minimize on startup is on, if so then minimize the gui window
	    if (SettingsWindow.getStartupWindow().equals("SettingsWindow.minimizedWindow")) this.setState(JFrame.ICONIFIED);
	}
/**
 * Check services (on Windows only)
 */
private static void checkService() {
	//----- check OS, it should be windows
		String OS = System.getProperty("os.name").toLowerCase();
	//----- if OS is windows only
		if(OS.startsWith("windows")){
	//----- make file object to service settings file
			File f = new File(Paths.SERVICE_SETTINGS_FILEPATH);	 
	//----- if service settings does not exist, start GalbelorServiceManager
			if(!f.exists()){
				try {	
					// The settings file is created before the process is launched. Later runs then
					// find the file and do not start the manager again, even if this launch
					// failed.
					f.createNewFile(); //create the service settings file
					File dir = new File(Paths.MAIN_FOLDER);					
					ProcessBuilder pb = new ProcessBuilder("GalbelorServiceManager.exe");
					// The program is launched with MAIN_FOLDER as its working directory.
					pb.directory(dir);
					pb.start();
				}catch(IOException e) {/*do nothing*/}
			}
		}		
	}
}
