/*
 * Builds the main window's toolbar and reacts to its buttons. getDisplayToolbar creates the
 * buttons, lays them out and registers this instance as their single listener, and actionPerformed
 * tells each click apart by comparing the event source with those fields. The engine and schedule
 * buttons keep their on/off state only in which icon they show, so toggleSchedules and
 * engineStatus read the current icon, talk to EngineLauncher, then swap the icon. Static setters
 * let other code update the engine icon and status text; setEngineButton works only after
 * getDisplayToolbar has created the static engine button.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Registration;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.log.LogViewer;
import com.galbelor.gui.mods.script.TaskSequence;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Iconify;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.OpenBrowser;
import com.galbelor.gui.utils.RegistrationWindow;
import com.galbelor.gui.utils.SettingsWindow;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class MainToolbar implements ActionListener {

	private JToolBar displayBar;

	/**
	 * Built once when the class loads, from the text Registration returns; being static, it is
	 * shared by every toolbar instance.
	 */
	public static JLabel licenseLabel = new JLabel(new Registration()
			.getLicenseOrderLabel());
	private JButton engineScheduleButton, logOutButton, logDebugButton,
			logActButton, taskSequenceTaskButton, iconifyButton, helpButton,
			jabackMarketingButton, newTaskButton;
	/**
	 * Static so setEngineButton can reach it; each getDisplayToolbar call replaces it with a new
	 * button.
	 */
	private static JButton engineStatusButton;
	/**
	 * Static and public; setStatusText and engineStatus write to it, so it has to be set before
	 * either runs.
	 */
	public static JLabel statusLabel;

	private JFrame parentFrame;
	private JButton licenseButton;
	public static final String WEBSITE= "http://www.vendor-software.example";
	
	public MainToolbar(JFrame parent) {
		parentFrame=parent;
	}
	
	public static void setStatusText(String msg) {
		statusLabel.setText(msg);
	}

	/**
	 * Any value other than exactly "green", including a different letter case, shows the stopped
	 * icon; a null color throws from equals.
	 */
	public static void setEngineButton(String color) {
		if(color.equals("green")) {
			engineStatusButton.setIcon(Images.ENGINE_RUNNING24);		
		}
		else {
			engineStatusButton.setIcon(Images.ENGINE_STOPPED24);
		}
	}
	
	
	/**
	 * Returns small Icon for the running program
	 * 
	 * @return Icon
	 */
	public static ImageIcon getApplicationIcon() {
		// Maps the program name to its icon; any name not listed falls back to the same icon as
		// the first case.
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
	 * Returns small Image for the running program
	 * 
	 * @return Image
	 */
	public static Image getApplicationImage() {
		// Same mapping as getApplicationIcon, but returns the underlying Image instead of the
		// icon.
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
	 * Each call builds new buttons and a new toolbar and rebinds the static engine button, so only
	 * the latest toolbar's button follows setEngineButton.
	 */
	public JToolBar getDisplayToolbar() {
		taskSequenceTaskButton=new JButton("Task Sequence",Images.SCRIPT24);
		taskSequenceTaskButton.setToolTipText(MessagesGui.getString("GlobalsGui.chainTaskTooltip"));
		taskSequenceTaskButton.setBorderPainted(false);		
		taskSequenceTaskButton.setHorizontalTextPosition(AbstractButton.CENTER);
		taskSequenceTaskButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		logOutButton=new JButton("Output",Images.LOG_OUT24);
		logOutButton.setToolTipText(MessagesGui.getString("Automize.logOutput"));
		logOutButton.setBorderPainted(false);
		logOutButton.setHorizontalTextPosition(AbstractButton.CENTER);
		logOutButton.setVerticalTextPosition(AbstractButton.BOTTOM);

		logActButton=new JButton("Activity",Images.LOG_ACT24);
		logActButton.setToolTipText(MessagesGui.getString("Automize.logActivity"));
		logActButton.setBorderPainted(false);
		logActButton.setHorizontalTextPosition(AbstractButton.CENTER);
		logActButton.setVerticalTextPosition(AbstractButton.BOTTOM);

		logDebugButton=new JButton("Errors",Images.LOG_DEBUG24);
		logDebugButton.setToolTipText(MessagesGui.getString("Automize.logDebug"));
		logDebugButton.setBorderPainted(false);
		logDebugButton.setHorizontalTextPosition(AbstractButton.CENTER);
		logDebugButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		
		helpButton=new JButton("Help",Images.HELP24);
		helpButton.setToolTipText(MessagesGui.getString("GlobalsGui.helpTooltip"));
		helpButton.setBorderPainted(false);	
		helpButton.setHorizontalTextPosition(AbstractButton.CENTER);
		helpButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		// This button is not among those registered with this listener below, so clicks on it
		// never reach actionPerformed here.
		JButton feedbackButton=new FeedBack(this.getClass().getName()).getButton();
		feedbackButton.setText("Feedback");
		feedbackButton.setBorderPainted(false);
		feedbackButton.setHorizontalTextPosition(AbstractButton.CENTER);
		feedbackButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		// Starts with the stopped icon; engineStatus reads the icon as the engine's state, so it
		// turns to running only through setEngineButton.
		engineStatusButton=new JButton("Engine",Images.ENGINE_STOPPED24);
		engineStatusButton.setToolTipText(MessagesGui.getString("GlobalsGui.engineStatusTooltip"));
		engineStatusButton.setBorderPainted(false);
		engineStatusButton.setHorizontalTextPosition(AbstractButton.CENTER);
		engineStatusButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		engineScheduleButton=new JButton("Schedules",Images.ENGINE_SCHEDULED24);
		engineScheduleButton.setToolTipText(MessagesGui.getString("GlobalsGui.engineScheduleTooltip"));
		engineScheduleButton.setBorderPainted(false);
		engineScheduleButton.setHorizontalTextPosition(AbstractButton.CENTER);
		engineScheduleButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		iconifyButton=new JButton("Iconify", MainToolbar.getApplicationIcon());
		iconifyButton.setToolTipText(MessagesGui.getString("GlobalsGui.iconifyTooltip"));
		iconifyButton.setBorderPainted(false);
		iconifyButton.setHorizontalTextPosition(AbstractButton.CENTER);
		iconifyButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		licenseButton=new JButton("License", Images.DECRYPT32);
		licenseButton.setToolTipText(MessagesGui.getString("GlobalsGui.iconifyTooltip"));
		licenseButton.setBorderPainted(false);
		licenseButton.setHorizontalTextPosition(AbstractButton.CENTER);
		licenseButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		jabackMarketingButton=new JButton("Website", Images.AUTOMIZE32);
		jabackMarketingButton.setToolTipText("Other Commercial Vendor Products");
		jabackMarketingButton.setBorderPainted(false);
		jabackMarketingButton.setHorizontalTextPosition(AbstractButton.CENTER);
		jabackMarketingButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		newTaskButton=new JButton("New task", Images.NEW24);
		newTaskButton.setToolTipText("Create new task");
		newTaskButton.setBorderPainted(false);
		newTaskButton.setHorizontalTextPosition(AbstractButton.CENTER);
		newTaskButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		displayBar=new JToolBar();		
		displayBar.setFloatable(false);
		displayBar.setBorderPainted(false);
		
		displayBar.add(engineStatusButton);
		displayBar.add(engineScheduleButton);
		displayBar.addSeparator();
		displayBar.add(logActButton);
		displayBar.add(logOutButton);
		displayBar.add(logDebugButton);
		displayBar.addSeparator();
		displayBar.add(feedbackButton);
		displayBar.add(helpButton);
		displayBar.addSeparator();
		displayBar.add(newTaskButton);
		displayBar.add(taskSequenceTaskButton);
		
		// A fixed 200 by 32 gap separates the main group from the buttons that follow.
		displayBar.addSeparator(new Dimension(200,32));
		String prog = Programs.getProgram();
		// One program name gets two more separators and the website button, and every other
		// program gets the license button instead; either way iconify stays last.
		if(prog.equals("JaBack")) {
			displayBar.addSeparator();
			displayBar.addSeparator();
			displayBar.add(jabackMarketingButton);
		}
		else {
			displayBar.add(licenseButton);
		}		
		displayBar.add(iconifyButton);	
							
		// The same listener serves every button, and actionPerformed tells them apart by
		// reference.
		iconifyButton.addActionListener(this);
		logOutButton.addActionListener(this);
		logActButton.addActionListener(this);
		logDebugButton.addActionListener(this);
		helpButton.addActionListener(this);
		engineStatusButton.addActionListener(this);
		engineScheduleButton.addActionListener(this);
		jabackMarketingButton.addActionListener(this);
		licenseButton.addActionListener(this);
		newTaskButton.addActionListener(this);
		taskSequenceTaskButton.addActionListener(this);
				
		return displayBar;
	}

	public static void iconify(JFrame frame) {
		try {
			// If Iconify throws, the frame stays visible, because setVisible comes after it and
			// the error is only logged.
			new Iconify(frame, SettingsWindow.getIconLocation());
			frame.setVisible(false);
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * The schedule button's icon is the only record of whether schedules are suspended: the
	 * suspended icon means resume, and any other icon means suspend. The icon changes only after
	 * the message goes to a running engine; otherwise the user sees the shutdown message and the
	 * state stays as it was.
	 */
	private void toggleSchedules() {
		try {
		// Reference comparison, so it matches only the icon object set when schedules were
		// suspended.
		if(engineScheduleButton.getIcon()==Images.ENGINE_SUSPENDED24) {
			if(EngineLauncher.isEngineRunning()) {
				EngineLauncher.sendEngineServerMsg("CREATE_ALL_SCHEDULES");
				engineScheduleButton.setIcon(Images.ENGINE_SCHEDULED24);
			}
			else {
				JOptionPane.showMessageDialog(null, Messages.getString("EngineLauncher.engShutdownMsg"));
			}			
		}
		else {
			if(EngineLauncher.isEngineRunning()) {
				EngineLauncher.sendEngineServerMsg("SUSPEND_ALL_SCHEDULES");
				engineScheduleButton.setIcon(Images.ENGINE_SUSPENDED24);
			}
			else {
				JOptionPane.showMessageDialog(null, Messages.getString("EngineLauncher.engShutdownMsg"));
			}			
		}
		}
		catch (Exception e) {
			Log.debug(e);
		}		
	}
	

	/**
	 * Listens to events from Main toolbar
	 * 
	 * @param ae -
	 *            Action Event
	 */
	public void actionPerformed(ActionEvent ae) {
		try {			
			Object source = ae.getSource();			
			// Dispatches by identity against the fields set in getDisplayToolbar; a source
			// matching none of them is only logged. Exceptions from any branch are caught and
			// logged, so they do not escape the event handler.
			if (source==engineScheduleButton)
				toggleSchedules();
			else if (source==engineStatusButton)
				engineStatus();
			else if (source==iconifyButton)
				iconify(parentFrame);			
			else if (source==logDebugButton)
				new LogViewer(Log.debug,Log.debug.getAbsolutePath(),true,true,true,true,true);
			else if (source==logActButton)
				new LogViewer(Log.act,Log.act.getAbsolutePath(),true,true,true,true,true);
			else if (source==helpButton)
				new HelpFile("default");
			else if (source==logOutButton)
				new LogViewer(Log.out,Log.out.getAbsolutePath(),true,true,true,true,true);
			else if (source==newTaskButton)
				new NewSimpleTaskWindow();
			else if (source==taskSequenceTaskButton)
				new TaskSequence(parentFrame,"");
			else if (source==jabackMarketingButton) {				
				OpenBrowser.displayURL(WEBSITE);
			}
			else if (source==licenseButton) {
				new RegistrationWindow(false);
			}
			else 
				Log.log(Log.debug,"Main toolbar button does not work!! "+source.toString());
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * A two-state switch driven by the icon: running asks to shut down, stopped asks to start, and
	 * any other icon does nothing.
	 */
	private void engineStatus() {
		try {
			if (engineStatusButton.getIcon() == Images.ENGINE_RUNNING24) {
				int shutDown = JOptionPane.showConfirmDialog(null,
						MessagesGui.getString("GuiEngineUtils.engRunShutDowMsg"),
						MessagesGui.getString("GuiEngineUtils.shutDownMsg"),
						JOptionPane.YES_NO_OPTION);

				// Any answer other than Yes, including closing the dialog, leaves everything
				// unchanged.
				if (shutDown != JOptionPane.YES_OPTION)
					return;

				EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
				// The icon flips to stopped right after the message is sent, without waiting for
				// the engine to confirm.
				engineStatusButton.setIcon(Images.ENGINE_STOPPED24);
				statusLabel.setText(MessagesGui.getString("GuiEngineUtils.shutInfo"));
			}

			else if (engineStatusButton.getIcon() == Images.ENGINE_STOPPED24) {
				int startup = JOptionPane.showConfirmDialog(null,
						MessagesGui.getString("GuiEngineUtils.engStopStaMsg"),
						MessagesGui.getString("GuiEngineUtils.engStaMsg"),
						JOptionPane.YES_NO_OPTION);

				if (startup != JOptionPane.YES_OPTION)
					return;

				// Shown before starting; the final text comes from the launcher's status once it
				// ends.
				statusLabel.setText(MessagesGui.getString("GuiEngineUtils.lauEngMsg"));
				EngineLauncher el = new EngineLauncher();
				// The launcher runs on its own thread, so this method returns to the event thread
				// at once.
				el.start();
				// The join waits on a thread of its own, so the window stays painted while the
				// engine starts; the labels change back on the event thread.
				new Thread() {
					public void run() {
						try {
							// join blocks until the launcher thread ends, so el.status and
							// isStarted are final when read below.
							el.join();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									MainToolbar.setStatusText(el.status);
									// On failure the icon stays stopped, and only the status label
									// reports el.status.
									if(el.isStarted())
										MainToolbar.setEngineButton("green");				
								}
							});
						} catch (Exception e) {
							Log.debug(e);
						}
					}
				}.start();
				
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
