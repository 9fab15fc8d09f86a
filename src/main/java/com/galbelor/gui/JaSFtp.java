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
import com.galbelor.gui.mods.sftp.jscape.SFtpBrowser2_jscape;
import com.galbelor.gui.mods.sftp.maverick.SFtpBrowser2;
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
 * Main window and launcher for the FTP/SFTP edition; startup gates the GUI behind EULA acceptance
 * and registration before any logging or engine work.
 */
public class JaSFtp extends JFrame
{

	private static final long serialVersionUID = 1L;

	public static JFrame mainframe;

	public static void main(String[] args) // ### M A I N M E T H O D ###
	{

		try
		{
			Programs.setProgram("JaSFtp"); // variable used to identify
											// this
											// software
			Registration reg = new Registration();

			// = = = ACCEPT EULA ON FIRST USE = = =
			if (! (reg.getEULA_ACCEPTED_ON_FIRST_USE()).equals(Engine.getVersion()))
			{
				new AcceptEULA(false);
				// Exit code 1 is used when the EULA is declined, the same as a refused
				// registration.
				if (! AcceptEULA.acceptedEULA)
				{
					JOptionPane
							.showMessageDialog(
									null,
									"You cannot use the software without accepting the license agreement",
									"Software is shutting down",
									JOptionPane.ERROR_MESSAGE);
					System.exit(1);
				}
			}
			// ******************************

			// ### CHECK REGISTRATION ###
			if (! reg.runPermit()) // no valid registration information
			{
				new RegistrationWindow(true);
				// Registration is checked again after the window closes; a user who dismisses it
				// without registering ends the program with exit code 1.
				if (! reg.runPermit()) System.exit(1);
			}

			// Kept ahead of Log.initialize() as the existing comment requires; moving logging
			// setup above this call would break that ordering rule.
			Engine.getEnginePort(); //this must execute before Log.initialize()

			Log.initialize();

			Engine.resetApplicationLocale();

			Engine.resetApplicationTimeZone();

			AdminPassword.checkAdminPassword();

			// ### Open GUI
			mainframe = new JaSFtp();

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
				// join() blocks main until the launcher thread finishes, so el.status and
				// isStarted() are read only after the start attempt is complete.
				el.join();
				MainToolbar.setStatusText(el.status); // this returns
																	// different
																	// messages whether
																	// the Engine was
																	// correctly started
																	// or not
				if (el.isStarted()) // play button GREEN
				{
					MainToolbar.setEngineButton("green");
					GuiEngineUtils.infoScheduler(false);
				}
			}
			else
			// Engine is not started automatically
			{
				// With auto start off, the button still turns green if an engine is already
				// running; no start is attempted here.
				if (EngineLauncher.isEngineRunning()) // but it is running
																// anyway -
																// for ex in the
																// case when the
																// Desktop is open
																// and the Engine
																// is
																// already running
																// and this GUI is
																// relaunched
				{
					MainToolbar.setEngineButton("green");
				}
			}

			new Data().data(); // = = show the warning regarding the data folder
								// and logs = =
			Engine.checkEOLandEOV();
		}
		catch (Exception e)
		{
			// Any startup exception is shown in a dialog and logged, and main returns without
			// exiting, so a half-built window may stay open.
			JOptionPane.showMessageDialog(null, e.toString(),
					MessagesGui.getString("All.error"),
					JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}

	}

	// ### C O N S T R U C T O R   O F   T H E   M A I N   W I N D O W ###
	public JaSFtp()
	{

		// Set look and feel
		GuiUtils.setLookAndFeel(this);

		/* ************* S T A T U S   B A R ************* */
		MainToolbar.statusLabel = new JLabel(MessagesGui
				.getString("Automize.pleaseWait")); // here it starts
		// The status bar labels are static fields on MainToolbar, so they must exist before the
		// toolbar or menu built below refer to them.
		MainToolbar.licenseLabel = new JLabel(new Registration()
				.getStatusBarLabel());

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
		// The frame is shown before the tabs are added; the "please wait" status stays visible
		// while the browser panels are built.
		setVisible(true);
		new HelpFile(this); // INSTANTIATE MY HELP FILE
		// showing the Splash window be true or false, false means not showing
		if (Splash.startupTips) new Splash();

		// ### M A I N  T A B   W I N D O W
		JTabbedPane ftpTabbedPane = new JTabbedPane();
		// Both FTP libraries get their own browser tab, each taking the content pane of a browser
		// built with false.
		ftpTabbedPane.add(new FtpBrowser2_jscape(Boolean.valueOf(false))
				.getContentPane(), "Ftp Browser (JScape Library)");
		ftpTabbedPane.add(new FtpBrowser2(Boolean.valueOf(false)).getContentPane(),
				"Ftp Browser (Commons Library)");

		JTabbedPane sftpTabbedPane = new JTabbedPane();
		sftpTabbedPane.add(new SFtpBrowser2_jscape(Boolean.valueOf(false))
				.getContentPane(), "SFtp Browser (JScape Library)");
		sftpTabbedPane.add(new SFtpBrowser2(Boolean.valueOf(false)).getContentPane(),
				"SFtp Browser (Maverick Library)");

		JTabbedPane allTabbedPane = new JTabbedPane();
		allTabbedPane.add(ftpTabbedPane, "Ftp");
		allTabbedPane.add(sftpTabbedPane, "SFtp");
		// Task and schedule panes follow the protocol tabs, so tab order is Ftp, SFtp, tasks,
		// schedule.
		allTabbedPane.add(new TaskPane(this).getMainSplitPane(),
				MessagesGui.getString("Automize.allTasksTabTitle"));
		allTabbedPane.add(new SchedulePane(this).getMainSplitPane(),
				MessagesGui.getString("Automize.scheduleTasksTabTitle"));

		getContentPane().add(new MainToolbar(this).getDisplayToolbar(),
				BorderLayout.NORTH);
		getContentPane().add(allTabbedPane, BorderLayout.CENTER);
		getContentPane().add(statusPanel, BorderLayout.SOUTH);

		setJMenuBar(new MainMenu(this));

		// ### ADDING THE FEATURE OF EXITING THE SOFTWARE WHEN CLICKING THE "X"
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Closing through the X is routed to GuiShutdown using the static mainframe, which
				// main assigns once this constructor returns.
				GuiShutdown.selectedExit(mainframe);
			}
		});

		MainToolbar.statusLabel.setText(MessagesGui
				.getString("Automize.adminStarted"));

		// ### ICONIFY OR MINIMIZE THE WINDOW AT LAUNCH IF SPECIFIED
		if (SettingsWindow.getStartupWindow()
				.equals("SettingsWindow.iconWindow")) MainToolbar.iconify(this);
		if (SettingsWindow.getStartupWindow().equals(
				"SettingsWindow.minimizedWindow")) this
				.setState(JFrame.ICONIFIED);

	}

	private static void checkService()
	{
		// Only Windows gets the service manager launch; on other systems this method does nothing.
		if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
		{
			File f = new File(Paths.SERVICE_SETTINGS_FILEPATH);
			if (! f.exists())
			{
				try
				{
					// The marker file is created before the process starts, so even if starting
					// the exe fails, the next launch will not try again.
					f.createNewFile(); // create settings file, so we do this
										// only once

					// execute the service manager
					File dir = new File(Paths.MAIN_FOLDER);
					// The executable is named without a path and the working directory is set to
					// MAIN_FOLDER; the process is started and not waited on.
					ProcessBuilder pb = new ProcessBuilder(
							"GalbelorServiceManager.exe");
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
