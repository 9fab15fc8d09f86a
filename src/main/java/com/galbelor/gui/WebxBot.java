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
import com.galbelor.gui.mods.webrobot.WebRobotPanel;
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

/**
 * Main window and launcher for the web robot edition; startup sequence matches the other launchers
 * and only the program name and tabs differ.
 */
public class WebxBot extends JFrame
{

	private static final long serialVersionUID = 1L;

	public static JFrame mainframe;

	public static void main(String[] args) // ### M A I N M E T H O D ###
	{

		try
		{
			Programs.setProgram("WebxBot"); // variable used to identify this
											// software
			Registration reg = new Registration();

			// = = = ACCEPT EULA ON FIRST USE = = =
			if (! (reg.getEULA_ACCEPTED_ON_FIRST_USE()).equals(Engine.getVersion()))
			{
				new AcceptEULA(false);
				if (! AcceptEULA.acceptedEULA)
				{
					JOptionPane.showMessageDialog(null, "You cannot use the software without accepting the license agreement", "Software is shutting down", JOptionPane.ERROR_MESSAGE);
					System.exit(1);
				}
			}
			// ******************************

			// ### CHECK REGISTRATION ###
			if (! reg.runPermit()) // no valid registration information
			{
				new RegistrationWindow(true);
				// If the registration window closes without a valid registration, the program
				// exits with code 1.
				if (! reg.runPermit()) System.exit(1);
			}

			// Must stay ahead of Log.initialize(), per the existing comment; the later steps rely
			// on logging being set up.
			Engine.getEnginePort(); //this must execute before Log.initialize()

			Log.initialize();

			Engine.resetApplicationLocale();

			Engine.resetApplicationTimeZone();

			AdminPassword.checkAdminPassword();

			// ### Open GUI
			mainframe = new WebxBot();

			Log.log(Log.act, MessagesGui.getString("Automize.adminStarted"));

			// Check that the stored key is valid
			if (! reg.isTheStoredRegistrationKeyValid()) new RegistrationWindow(false);

			// Check Galbelor Service (only Windows)
			checkService();

			// START ENGINE
			if (EngineSettings.startEngine())
			{
				EngineLauncher el = new EngineLauncher();
				el.start();
				// Waits for the launcher thread so the status text and the green button reflect
				// the finished start attempt.
				el.join();
				MainToolbar.setStatusText(el.status); // this returns different messages whether the Engine was correctly started or not
				if (el.isStarted()) // play button GREEN
				{
					MainToolbar.setEngineButton("green");
					GuiEngineUtils.infoScheduler(false);
				}
			}
			else
			// Engine is not started automatically
			{
				if (EngineLauncher.isEngineRunning()) // but it is running anyway - for ex in the case when the Desktop is open and the Engine is
				// already running and this GUI is relaunched
				{
					MainToolbar.setEngineButton("green");
				}
			}

			new Data().data(); // = = show the warning regarding the data folder and logs = =
			Engine.checkEOLandEOV();

		}
		catch (Exception e)
		{
			// Startup errors are reported and logged but the process is not ended here.
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}

	}

	// ### C O N S T R U C T O R   O F   T H E   M A I N   W I N D O W ###
	public WebxBot()
	{

		// Set look and feel
		GuiUtils.setLookAndFeel(this);

		/* ************* S T A T U S   B A R ************* */
		MainToolbar.statusLabel = new JLabel(MessagesGui.getString("Automize.pleaseWait")); // here it starts
		// Static labels are assigned before MainToolbar and MainMenu are constructed so those can
		// update the status bar.
		MainToolbar.licenseLabel = new JLabel(new Registration().getStatusBarLabel());

		JPanel statusPanel = new JPanel(new BorderLayout(0, 0));
		statusPanel.add(MainToolbar.statusLabel, BorderLayout.WEST);
		statusPanel.add(MainToolbar.licenseLabel, BorderLayout.EAST);
		// end status bar

		Dimension size = GuiShutdown.getWindowSize();
		setBounds(new Rectangle(0, 0, size.width, size.height));
		getContentPane().setLayout(new BorderLayout(0, 0));
		setIconImage(MainToolbar.getApplicationImage());
		GuiUtils.centerMe(this);
		setTitle(Programs.getProgramDisplayString() + "     - Galbelor Software");
		// Shown early so the user sees the frame while the tab panels below are still being built.
		setVisible(true);
		new HelpFile(this); // INSTANTIATE MY HELP FILE
		// showing the Splash window be true or false, false means not showing
		if (Splash.startupTips) new Splash();

		// ### M A I N  T A B   W I N D O W
		JTabbedPane tableTabbedPane = new JTabbedPane();
		// The web robot panel is the first tab, created with an empty string argument.
		tableTabbedPane.add(new WebRobotPanel(this, ""), Messages.getString("TaskTypes.WEB_ROBOT"));
		tableTabbedPane.add(new TaskPane(this).getMainSplitPane(), MessagesGui.getString("Automize.allTasksTabTitle"));
		tableTabbedPane.add(new SchedulePane(this).getMainSplitPane(), MessagesGui.getString("Automize.scheduleTasksTabTitle"));

		getContentPane().add(new MainToolbar(this).getDisplayToolbar(), BorderLayout.NORTH);
		getContentPane().add(tableTabbedPane, BorderLayout.CENTER);
		getContentPane().add(statusPanel, BorderLayout.SOUTH);

		setJMenuBar(new MainMenu(this));

		// ### ADDING THE FEATURE OF EXITING THE SOFTWARE WHEN CLICKING THE "X"
		addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					// Uses the static mainframe, which is set only after the constructor finishes
					// in main.
					GuiShutdown.selectedExit(mainframe);
				}
			});

		MainToolbar.statusLabel.setText(MessagesGui.getString("Automize.adminStarted"));

		// ### ICONIFY OR MINIMIZE THE WINDOW AT LAUNCH IF SPECIFIED
		if (SettingsWindow.getStartupWindow().equals("SettingsWindow.iconWindow")) MainToolbar.iconify(this);
		if (SettingsWindow.getStartupWindow().equals("SettingsWindow.minimizedWindow")) this.setState(JFrame.ICONIFIED);

	}

	private static void checkService()
	{
		if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
		{
			File f = new File(Paths.SERVICE_SETTINGS_FILEPATH);
			// The settings file acts as a run-once marker for the service manager launch.
			if (! f.exists())
			{
				try
				{
					// Created before launching so a failed process start is not retried on later
					// runs.
					f.createNewFile(); // create settings file, so we do this only once

					// execute the service manager
					File dir = new File(Paths.MAIN_FOLDER);
					ProcessBuilder pb = new ProcessBuilder("GalbelorServiceManager.exe");
					pb.directory(dir);
					pb.start();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

}
