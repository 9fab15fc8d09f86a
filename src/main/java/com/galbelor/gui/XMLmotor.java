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
import com.galbelor.gui.mods.xml.XMLPanel;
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
 * Main window and launcher for the XML edition; same startup order as the other launchers with an
 * XML tab first.
 */
public class XMLmotor extends JFrame
{

	private static final long serialVersionUID = 1L;

	public static JFrame mainframe;

	public static void main(String[] args) // ### M A I N M E T H O D ###
	{

		try
		{
			Programs.setProgram("XMLmotor"); // variable used to identify this software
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
				// Registration is rechecked after the window; still not permitted means exit with
				// code 1.
				if (! reg.runPermit()) System.exit(1);
			}

			// Has to run before Log.initialize(), as the existing comment states.
			Engine.getEnginePort(); //this must execute before Log.initialize()

			Log.initialize();

			Engine.resetApplicationLocale();

			Engine.resetApplicationTimeZone();

			AdminPassword.checkAdminPassword();

			// ### Open GUI
			mainframe = new XMLmotor();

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
				// Blocks until the engine launcher thread ends so its status and started flag are
				// final.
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
			// Any startup exception shows an error dialog and is logged; main then simply returns.
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}

	}

	// ### C O N S T R U C T O R   O F   T H E   M A I N   W I N D O W ###
	public XMLmotor()
	{

		// Set look and feel
		GuiUtils.setLookAndFeel(this);

		/* ************* S T A T U S   B A R ************* */
		MainToolbar.statusLabel = new JLabel(MessagesGui.getString("Automize.pleaseWait")); // here it starts
		// Status labels are static on MainToolbar and must be set before the toolbar and menu are
		// built.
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
		// The frame becomes visible before its tabs exist, showing the "please wait" status
		// meanwhile.
		setVisible(true);
		new HelpFile(this); // INSTANTIATE MY HELP FILE
		// showing the Splash window be true or false, false means not showing
		if (Splash.startupTips) new Splash();

		// ### M A I N  T A B   W I N D O W
		JTabbedPane tableTabbedPane = new JTabbedPane();
		tableTabbedPane.add(new XMLPanel(this), "XML");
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
					// Relies on the static mainframe assigned in main after construction.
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
			// The marker file's absence is what triggers the one-time service manager launch on
			// Windows.
			if (! f.exists())
			{
				try
				{
					f.createNewFile(); // create settings file, so we do this only once

					// execute the service manager
					File dir = new File(Paths.MAIN_FOLDER);
					// Started by bare name from MAIN_FOLDER and not awaited; IOException is
					// swallowed.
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
