/*
 * Holds Swing controls as static fields so other GUI classes can reach them, and builds the main
 * toolbar. getDisplayToolbar creates the buttons, stores them in those statics and splits their
 * events: some go to the caller's listener, the rest to this object's actionPerformed, which
 * dispatches by comparing the event source with each stored control. Two button icons act as
 * state. setEngineButton sets the engine button's icon, and the engine start/stop code compares it
 * by identity to choose between starting and shutting down. toggleSchedules reads and flips the
 * schedule button's icon the same way. getDisplayToolbar must run before setEngineButton or
 * toggleSchedules, because both dereference buttons that only it creates.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.DropDownButton;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Iconify;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.LogViewer;
import com.galbelor.gui.utils.OpenBrowser;
import com.galbelor.gui.utils.SettingsWindow;

import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Contains controls and image declarations that will be accessible throughout the running of the application
 */
public class GlobalsGui implements ActionListener {

	public static JTabbedPane tableTabbedPane;

	/**
	 * Text shown in the status box; GuiEngineUtils writes it directly and, after a launch, through
	 * setStatusText from the event thread.
	 */
	public static JLabel statusLabel;
	
	/**
	 * Public because GuiEngineUtils.engineStatus reads this button's icon to decide whether to
	 * offer a shutdown or a start.
	 */
	public static JButton engineStatusButton;

	/**
	 * Its icon records whether schedules are suspended; toggleSchedules reads it with == against
	 * the Images constants.
	 */
	private static JButton engineScheduleButton;

	private static JToolBar displayBar;

	private static JButton logOutButton;

	private static JButton logDebugButton;

	private static JButton logActButton;

	private static JButton chainTaskButton;

	private static JButton iconifyButton;

	private static JButton helpButton;

	private static JButton helpLangButton;
	
	private static JButton jabackMarketingButton;
	
    /**
     * Menu items for the help-language drop-down, created once when the class loads; each is
     * matched by identity in actionPerformed.
     */
    private static JMenuItem langPack		= new JMenuItem(MessagesGui.getString("SetLanguage.langPackBut"));	
	private static JMenuItem en_flag		= new JMenuItem(Images.EN_FLAG);
	private static JMenuItem de_flag		= new JMenuItem(Images.DE_FLAG);
	private static JMenuItem ja_flag		= new JMenuItem(Images.JA_FLAG);
	private static JMenuItem fr_flag		= new JMenuItem(Images.FR_FLAG);
	private static JMenuItem it_flag		= new JMenuItem(Images.IT_FLAG);
	private static JMenuItem nl_flag		= new JMenuItem(Images.NL_FLAG);
	private static JMenuItem kr_flag		= new JMenuItem(Images.KO_FLAG);
	private static JMenuItem sv_flag		= new JMenuItem(Images.SV_FLAG);
	private static JMenuItem zh_flag		= new JMenuItem(Images.ZH_FLAG);
	private static JMenuItem pt_flag		= new JMenuItem(Images.PT_FLAG);
	private static JMenuItem ru_flag		= new JMenuItem(Images.RU_FLAG);
	private static JMenuItem es_flag		= new JMenuItem(Images.ES_FLAG);
	
	
	/**
	 * Address opened by the marketing button through OpenBrowser.displayURL.
	 */
	public static final String WEBSITE          = "http://www.vendor-products.example";




	/**
	 * Updates the message in the Status Box.
	 * @param msg the text to set the status box to
	 */
	public static void setStatusText(String msg) {
		
		statusLabel.setText(msg);
	
	}
	
	
	/**
	 * Sets the engine button in Tool Bar to either green or red.
	 * @param color String that should either be red or green
	 */
	public static void setEngineButton(String color) {
		
		// Only the exact, case-sensitive "green" gives the running icon; "red" or any other string
		// gives the stopped icon, and a null color throws before any icon is set.
		if (color.equals("green"))
			engineStatusButton.setIcon(Images.ENGINE_RUNNING32);
		else
			engineStatusButton.setIcon(Images.ENGINE_STOPPED32);
	
	}
	
	
	/**
	 * Gets the correct program image based on the program name.
	 * @return Image
	 * @see com.galbelor.gui.utils.Images
	 */
	public static Image getApplicationImage() {
		
		// Exact, case-sensitive match on the program name; any unlisted name, for example one
		// differing only in case, falls back to the same 32-pixel image as the first branch.
		String prog = Programs.getProgram();
		
		if (prog.equals("Automize"))
			return Images.AUTOMIZE32.getImage();
		
		else if (prog.equals("AbleFtp"))
			return Images.ABLEFTP32.getImage();
		
		else if (prog.equals("JaSFtp"))
			return Images.JASFTP32.getImage();
		
		else if (prog.equals("AutoKrypt"))
			return Images.AUTOKRYPT32.getImage();
		
		
		else if (prog.equals("JaBack"))
			return Images.JABACK32.getImage();
		
		else
			return Images.AUTOMIZE32.getImage();
		
	}	

	
	/**
	 * Same name-to-icon mapping as getApplicationImage but returns the ImageIcon itself; the two
	 * chains must list the same names to stay consistent.
	 */
	public static ImageIcon getApplicationIcon() {
		
		String prog = Programs.getProgram();
		
		if (prog.equals("Automize"))
			return Images.AUTOMIZE32;
		
		else if (prog.equals("AbleFtp"))
			return Images.ABLEFTP32;
		
		else if (prog.equals("JaSFtp"))
			return Images.JASFTP32;
		
		else if (prog.equals("AutoKrypt"))
			return Images.AUTOKRYPT32;

		
		else if (prog.equals("JaBack"))
			return Images.JABACK32;
		
		else
			return Images.AUTOMIZE32;
		
	}	
	

	
	/**
	 * Builds fresh buttons on each call and writes them into the static fields, so the statics
	 * always point at the buttons of the latest toolbar.
	 */
	public JToolBar getDisplayToolbar(ActionListener al) {
		
		this.chainTaskButton = new JButton(Images.CHAIN32);
		this.chainTaskButton.setActionCommand(Messages.getString("TaskTypes.CHAIN"));
		this.chainTaskButton.setToolTipText(MessagesGui.getString("GlobalsGui.chainTaskTooltip"));
		this.chainTaskButton.setBorderPainted(false);
		this.chainTaskButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.chainTaskButton.setVerticalTextPosition(SwingConstants.BOTTOM);		
		
		this.logOutButton = new JButton(Images.LOG_OUT32);
		this.logOutButton.setActionCommand("ViewLogs");
		this.logOutButton.setToolTipText(MessagesGui.getString("Automize.logOutput"));
		this.logOutButton.setBorderPainted(false);
		this.logOutButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.logOutButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		logActButton = new JButton(Images.LOG_ACT32);
		logActButton.setToolTipText(MessagesGui.getString("Automize.logActivity"));
		logActButton.setBorderPainted(false);
		logActButton.setHorizontalTextPosition(SwingConstants.CENTER);
		logActButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		this.logDebugButton = new JButton(Images.LOG_DEBUG32);
		this.logDebugButton.setToolTipText(MessagesGui.getString("Automize.logDebug"));
		this.logDebugButton.setBorderPainted(false);
		this.logDebugButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.logDebugButton.setVerticalTextPosition(SwingConstants.BOTTOM);
	
		this.helpButton = new JButton(Images.HELP32);
		this.helpButton.setActionCommand(MessagesGui.getString("Automize.helpLocal"));
		this.helpButton.setToolTipText(MessagesGui.getString("GlobalsGui.helpTooltip"));
		this.helpButton.setBorderPainted(false);
		this.helpButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.helpButton.setVerticalTextPosition(SwingConstants.BOTTOM);		
		
		this.helpLangButton = new JButton(Images.HELP_INT32);
		this.helpLangButton.setToolTipText(MessagesGui.getString("GlobalsGui.intHelpFileTooltip"));
		this.helpLangButton.setBorderPainted(false);
		this.helpLangButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.helpLangButton.setVerticalTextPosition(SwingConstants.BOTTOM);		
		
		// Starts with the stopped icon whatever the engine's real state; only setEngineButton or
		// the engine status code changes it later.
		engineStatusButton = new JButton(Images.ENGINE_STOPPED32);
		engineStatusButton.setActionCommand("engineStatusButton");
		engineStatusButton.setToolTipText(MessagesGui.getString("GlobalsGui.engineStatusTooltip"));
		engineStatusButton.setBorderPainted(false);
		engineStatusButton.setHorizontalTextPosition(SwingConstants.CENTER);
		engineStatusButton.setVerticalTextPosition(SwingConstants.BOTTOM);		
				
		// Starts with the scheduled icon; toggleSchedules treats every icon other than the
		// suspended one as "scheduled", so the first click sends a suspend request.
		engineScheduleButton = new JButton(Images.ENGINE_SCHEDULED32);
		engineScheduleButton.setActionCommand("engineScheduleButton");
		engineScheduleButton.setToolTipText(MessagesGui.getString("GlobalsGui.engineScheduleTooltip"));
		engineScheduleButton.setBorderPainted(false);
		engineScheduleButton.setHorizontalTextPosition(SwingConstants.CENTER);
		engineScheduleButton.setVerticalTextPosition(SwingConstants.BOTTOM);		
		
		// Uses the program-specific icon from getApplicationIcon.
		this.iconifyButton = new JButton(getApplicationIcon());
		iconifyButton.setActionCommand("GlobalsGui.iconifyDNT");
		iconifyButton.setToolTipText(MessagesGui.getString("GlobalsGui.iconifyTooltip"));
		iconifyButton.setBorderPainted(false);
		iconifyButton.setHorizontalTextPosition(SwingConstants.CENTER);
		iconifyButton.setVerticalTextPosition(SwingConstants.BOTTOM);			
		
		jabackMarketingButton = new JButton(Images.AUTOMIZE32);
		jabackMarketingButton.setActionCommand("GlobalsGui.jabackMarketing");
		jabackMarketingButton.setToolTipText("Other Commercial Brightfield Products");
		jabackMarketingButton.setBorderPainted(false);
		jabackMarketingButton.setHorizontalTextPosition(SwingConstants.CENTER);
		jabackMarketingButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		
		DropDownButton helpLangDropButton = new DropDownButton(helpLangButton);
		helpLangDropButton.setRunFirstMenuOption(false);
		JMenu helpLangDropMenu = helpLangDropButton.getMenu();
		helpLangDropMenu.add(langPack);
		helpLangDropMenu.addSeparator();
		helpLangDropMenu.add(en_flag);
		helpLangDropMenu.add(de_flag);
		helpLangDropMenu.add(ja_flag);
		helpLangDropMenu.add(fr_flag);
		helpLangDropMenu.add(sv_flag);
		helpLangDropMenu.add(it_flag);
		helpLangDropMenu.add(es_flag);
		helpLangDropMenu.add(nl_flag);
		helpLangDropMenu.add(kr_flag);
		helpLangDropMenu.add(pt_flag);
		helpLangDropMenu.add(zh_flag);
		helpLangDropMenu.add(ru_flag);
		
		displayBar = new JToolBar();
		displayBar.setFloatable(true);
		

		displayBar.add(engineStatusButton);
		displayBar.add(engineScheduleButton);	
		displayBar.add(iconifyButton);
		displayBar.add(chainTaskButton);
		displayBar.add(logActButton);		
		displayBar.add(logOutButton);
		displayBar.add(logDebugButton);
		
		displayBar.add(new FeedBack(this.getClass().getName()).getButton());
		displayBar.add(helpButton);
		displayBar.add(helpLangDropButton);
		
		displayBar.setBorderPainted(false);
		
		String prog = Programs.getProgram();
		
		// The marketing button is created and given a listener on every call, but it is only
		// placed on the bar for this one program name, after two separators.
		if (prog.equals("JaBack")) {
			displayBar.addSeparator();
			displayBar.addSeparator();
			displayBar.add(jabackMarketingButton);			
		}
	
		
		// Chain, iconify, log output, help and engine status buttons are handled by the caller's
		// listener; the log activity, log debug, language help, schedule and marketing buttons go
		// to this instance's actionPerformed.
		this.chainTaskButton 		.addActionListener(al);
		this.iconifyButton 			.addActionListener(al);
		this.logOutButton 			.addActionListener(al);
		this.logActButton			.addActionListener(this);
		this.logDebugButton 		.addActionListener(this);
		this.helpButton				.addActionListener(al);
		this.helpLangButton			.addActionListener(this);
		this.engineStatusButton 	.addActionListener(al);
		this.engineScheduleButton 	.addActionListener(this);
		this.jabackMarketingButton	.addActionListener(this);
		
		// All language menu items report to this instance, which maps each to a help language
		// code.
		this.langPack	.addActionListener(this);
		this.en_flag	.addActionListener(this);
		this.de_flag	.addActionListener(this);
		this.ja_flag	.addActionListener(this);
		this.fr_flag	.addActionListener(this);
		this.it_flag	.addActionListener(this);
		this.nl_flag	.addActionListener(this);
		this.kr_flag	.addActionListener(this);
		this.sv_flag	.addActionListener(this);
		this.zh_flag	.addActionListener(this);
		this.pt_flag	.addActionListener(this);
		this.ru_flag	.addActionListener(this);
		this.es_flag	.addActionListener(this);
		
		return displayBar;
		
	}	

	
	/**
	 * Creates the Iconify object with the configured icon location first, then hides the frame; if
	 * either step throws, the exception is only logged.
	 */
	public static void selectedIconify(JFrame f) {
		
		try {
			
			new Iconify(f, SettingsWindow.getIconLocation());
			f.setVisible(false);
		}
		catch (Exception e) {
			Log.debug(e);
		}
		
	}	
	
	

	/**
	 * Each branch first checks that the engine is running; the icon changes only after the create
	 * or suspend request has been sent. When the engine is down, a message box appears and the
	 * icon stays as it was.
	 */
	public static void toggleSchedules() {
		
		try {
			
		    // if schedules are suspended
		    if (engineScheduleButton.getIcon() == Images.ENGINE_SUSPENDED32) {
		    	
		    	// check engine status first
		    	if (EngineLauncher.isEngineRunning()) {
		    		// Resumes all schedules on the engine side; the icon switches back to
		    		// "scheduled" only after this message has gone out.
		    		EngineLauncher.sendEngineServerMsg("CREATE_ALL_SCHEDULES");
			    	engineScheduleButton.setIcon(Images.ENGINE_SCHEDULED32);
		    	}
		    	else 
		    		JOptionPane.showMessageDialog(null, Messages.getString("EngineLauncher.engShutdownMsg"));
		    }
			else {
				
				if (EngineLauncher.isEngineRunning()) {
					// Suspends all schedules on the engine side before the icon shows the
					// suspended state.
					EngineLauncher.sendEngineServerMsg("SUSPEND_ALL_SCHEDULES");
					engineScheduleButton.setIcon(Images.ENGINE_SUSPENDED32);
				}
				else 
		    		JOptionPane.showMessageDialog(null, Messages.getString("EngineLauncher.engShutdownMsg"));
			}
		}
		catch (Exception e) {
			
			Log.debug(e);
		}
		
	}	
	
	/**
	 * Independent if statements, each comparing the event source by identity, so an event runs
	 * only the branch of the control that fired it. Any exception is sent to the debug log.
	 */
	public void actionPerformed(ActionEvent ae) {
		
		try {
				
			//---------------------------------------------
			// Toggle engine schedules
			//---------------------------------------------
			if (ae.getSource() == engineScheduleButton) {
				toggleSchedules();
			}

			//--------------------------------------------------
			// View Debug log
			//--------------------------------------------------
			if (ae.getSource() == logDebugButton)
				new LogViewer(Log.debug, Log.debug.getAbsolutePath());    	

			//---------------------------------------------
			// View Activity Log 
			//---------------------------------------------
			if (ae.getSource() == logActButton)
				new LogViewer(Log.act, Log.act.getAbsolutePath());
			
			
			//---------------------------------------------
			// View intl help files
			//---------------------------------------------
			if (ae.getSource() == helpLangButton)
				new HelpFile("default", SettingsWindow.getSecondHelpLanguageCode());
			
			if (ae.getSource() == langPack) {
				
				// Launches the language pack installer as a separate process, run in the main
				// folder; a failure to start is only logged and the user is not told.
				String command = EngineLauncher.getCommandline("com.galbelor.gui.utils.InstallLangPack", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				
				try {
					Runtime.getRuntime().exec(command, null, workingDir);
				}
				catch (IOException e) {
					Log.debug(e);
				}
				
			}			
			

			//---------------------------------------------
			// Other products marketing information
			//---------------------------------------------
			if (ae.getSource() == jabackMarketingButton)
				OpenBrowser.displayURL(GlobalsGui.WEBSITE);
			

			// Help Language buttons
			if (ae.getSource() == en_flag)
				new HelpFile("default", "en");

			if (ae.getSource() == fr_flag)
				new HelpFile("default", "fr");
						
			if (ae.getSource() == de_flag)
				new HelpFile("default", "de");
			
			if (ae.getSource() == it_flag)
				new HelpFile("default", "it");
			
			if (ae.getSource() == ja_flag)
				new HelpFile("default", "ja");
			
			// The item's field name and its image differ, but the help language code passed here
			// is "ko".
			if (ae.getSource() == kr_flag)
				new HelpFile("default", "ko");
			
			if (ae.getSource() == zh_flag)
				new HelpFile("default", "zh");
			
			if (ae.getSource() == ru_flag)
				new HelpFile("default", "ru");
			
			if (ae.getSource() == pt_flag)
				new HelpFile("default", "pt");
			
			if (ae.getSource() == nl_flag)
				new HelpFile("default", "nl");
			
			if (ae.getSource() == es_flag)
				new HelpFile("default", "es");
			
			if (ae.getSource() == sv_flag)
				new HelpFile("default", "sv");
			

		}
		catch (Exception e) {
			Log.debug(e);
		}
		
		
	}

	
	/**
	 * Replaces every UI default whose value is a FontUIResource with the given font. Swing reads
	 * these defaults when a component is created, so components built earlier keep their old font
	 * unless their UI is updated.
	 */
	public static void setUIFont(Font f){
	      
		Enumeration keys = UIManager.getDefaults().keys();
		
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object val = UIManager.get (key);
			if(val instanceof FontUIResource) {
				UIManager.put(key, f);
			} 
		}
	}         	    
	
	
}
