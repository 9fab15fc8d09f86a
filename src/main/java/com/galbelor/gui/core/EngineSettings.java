/*
 * Shows a modeless dialog with engine, scheduler and startup/shutdown settings on three tabs,
 * filled from the static getters of the engine classes. On Save it checks the numeric fields,
 * sends a shutdown message to a running engine, writes every setting through the matching static
 * setters and ends the process. The choice boxes hold message text, so stored keys are turned into
 * text when loading and back into keys when saving. The start-engine-on-startup flag lives in the
 * scheduler settings properties file. The two static helpers at the end reload that file on every
 * call.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Schedule;
import com.galbelor.engine.core.ScheduleRunner;
import com.galbelor.engine.core.ShutdownEngine;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The dialog is its own listener for its three buttons, and actionPerformed tells them apart by
 * their label text.
 */
public class EngineSettings extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	// Components on the dialog.
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JLabel enginePortLabel;
	JLabel maxWaitLabel;
	JLabel sleepLabel;
	JLabel timeZoneLabel;
	JLabel maxWaitShutdownTimeLabel;
	JLabel schedulerErrorActionLabel;
	JLabel priorityLabel;
	JTextField enginePortText;
	JTextField maxWaitText;
	JTextField sleepText;
	JTextField maxWaitShutdownTimeText;
	JComboBox timeZoneBox;
	JComboBox schedulerErrorBox;	
	JComboBox priorityBox;
	JCheckBox waitShutdownBox;
	JCheckBox multiTriggerCheck;
	JCheckBox multiTriggerExternalProcessesCheck;
	JCheckBox engineStartCheck;
	
	// Define the items of the schedule error action box.
	Object[] schedulerErrorItems={Messages.getString("Schedule.ERROR_LOG_ONLY"), 
	Messages.getString("Schedule.ERROR_RESCHEDULE_TASK"),
	Messages.getString("Schedule.ERROR_RESCHEDULE_ALL_TASKS")};
	
	// Define the items of the priority box.
	Object[] priorityItems={Messages.getString("Task.NORMAL_PRIORITY"),
	Messages.getString("Task.MIN_PRIORITY"),
	Messages.getString("Task.MAX_PRIORITY")};
	
	/**
	 * Header passed to saveProperties when the start-engine flag is written back to the scheduler
	 * settings file.
	 */
	private static String propFileHeader = "SCHEDULER_SETTINGS";
	// Property key for start engine on gui startup.
	private static String START_ENGINE_ON_GUI_STARTUP_KEY = "START_ENGINE_ON_GUI_STARTUP";
	
	// Constructor.
	public EngineSettings(Frame f){
		// The false argument makes the dialog modeless, so setVisible returns at once and the
		// owner frame stays usable while the dialog is open.
		super(f, MessagesGui.getString("Automize.engineSettings"), false);
		
		// This size is replaced by pack() and the position by centerMe, both of which run after
		// the components are added.
		setBounds(new Rectangle(0, 0, 350, 250));
		
		// get the content pane and set its layout.
		getContentPane().setLayout(new BorderLayout(10, 10));
		
		// Create buttons.
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		
		// Create labels and text fields.
		enginePortLabel = new JLabel(MessagesGui.getString("EngineSettings.enginePortLabel"), JLabel.RIGHT);
		enginePortText = new JTextField(4);
		// Each numeric field gets its own IntegerDocument, but a field can still be left empty,
		// and save has to handle that.
		enginePortText.setDocument(new IntegerDocument());
		
		maxWaitLabel = new JLabel(MessagesGui.getString("EngineSettings.maxLaunchWaitTimeLabel"), JLabel.RIGHT);
		maxWaitText = new JTextField(4);
		maxWaitText.setDocument(new IntegerDocument());
		
		sleepLabel = new JLabel(MessagesGui.getString("EngineSettings.schedulerSleepTimeLabel"), JLabel.RIGHT);
		sleepText = new JTextField(4);
		sleepText.setDocument(new IntegerDocument());
		
		timeZoneLabel = new JLabel(MessagesGui.getString("EngineSettings.timeZoneLabel"), JLabel.RIGHT);
		
		String[] zones = TimeZone.getAvailableIDs();
		Arrays.sort(zones);
		// The sorted zone IDs are offered, and the box is editable so an ID that is not in the
		// list can also be typed.
		timeZoneBox = new JComboBox(zones);
		timeZoneBox.setEditable(true);
		// Inserted after sorting so that "default" always stays first; load can still select a
		// stored value that is not in the list, because the box is editable.
		timeZoneBox.insertItemAt("default", 0);
		
		schedulerErrorActionLabel = new JLabel(MessagesGui.getString("EngineSettings.schedulerErrorActionLabel"), JLabel.RIGHT);
		// Entries are localized text, so their wording must match what Messages.getString returns
		// for the stored keys, or load selects nothing and save cannot map the text back.
		schedulerErrorBox = new JComboBox(schedulerErrorItems);
		
		priorityLabel = new JLabel(MessagesGui.getString("EngineSettings.threadPriorityLabel"), JLabel.RIGHT);		
		priorityBox = new JComboBox(priorityItems);
		
		maxWaitShutdownTimeLabel = new JLabel(MessagesGui.getString("EngineSettings.maxWaitShutdownTimeLabel"), JLabel.RIGHT);
		maxWaitShutdownTimeText = new JTextField(4);
		maxWaitShutdownTimeText.setDocument(new IntegerDocument());

		// Create checkboxes.
		waitShutdownBox = new JCheckBox(MessagesGui.getString("EngineSettings.waitShutdownLabel"), false);
		multiTriggerCheck = new JCheckBox(MessagesGui.getString("EngineSettings.multiTriggerCheckLabel"), false);
		multiTriggerExternalProcessesCheck = new JCheckBox(MessagesGui.getString("EngineSettings.multiTriggerExternalProcessesCheckLabel"), false);
		engineStartCheck = new JCheckBox(MessagesGui.getString("EngineSettings.startEngineLabel"), false);
		
		// Create the topPanel.
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		
		// Create feedback button.
		FeedBack feedBackButton = new FeedBack(this.getClass().getName());
		p1.add(feedBackButton.getButton());
		
		getContentPane().add(p1, BorderLayout.NORTH);

		// Create subpanels and add components to them.
		int strut = 5;
		// Widest of the three engine-tab labels; each of them gets a strut of 5 minus its own
		// width plus this value, so their fields line up. With label widths 80, 100 and 90, the
		// port strut is 5-80+100=25 and its field starts at 105, the same as the time zone field
		// (100+5).
		int biggestLabelSize = Math.max(enginePortLabel.getPreferredSize().width, priorityLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, timeZoneLabel.getPreferredSize().width);
		
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
		p2.add(enginePortLabel);
		p2.add(Box.createHorizontalStrut(strut-enginePortLabel.getPreferredSize().width+biggestLabelSize));
		p2.add(enginePortText);
		
		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3.add(maxWaitLabel);
		p3.add(Box.createHorizontalStrut(strut));
		p3.add(maxWaitText);
		
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(sleepLabel);
		p4.add(Box.createHorizontalStrut(strut));
		p4.add(sleepText);				
		
		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(timeZoneLabel);
		p6.add(Box.createHorizontalStrut(strut-timeZoneLabel.getPreferredSize().width+biggestLabelSize));
		p6.add(timeZoneBox);
				
		JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6b.add(multiTriggerCheck);
		
		JPanel p6c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6c.add(multiTriggerExternalProcessesCheck);
		
		JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7.add(waitShutdownBox);
		
		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8.add(maxWaitShutdownTimeLabel);
		p8.add(maxWaitShutdownTimeText);
		
		JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9.add(schedulerErrorActionLabel);
		p9.add(Box.createHorizontalStrut(strut));
		p9.add(schedulerErrorBox);
		
		JPanel p9b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9b.add(engineStartCheck);
		
		JPanel p9c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9c.add(priorityLabel);
		p9c.add(Box.createHorizontalStrut(strut-priorityLabel.getPreferredSize().width+biggestLabelSize));
		p9c.add(priorityBox);		
		
		// Create the enginePanel
		JPanel enginePanel = new JPanel(new GridLayout(5, 1, 5, 5));
		enginePanel.add(p2);
		enginePanel.add(p6);
		enginePanel.add(p9c);
		
		// Create the schedulerPanel
		JPanel schedulerPanel = new JPanel(new GridLayout(5, 1, 5, 5));
		schedulerPanel.add(p4);
		schedulerPanel.add(p6b);
		schedulerPanel.add(p6c);
		schedulerPanel.add(p9);
		
		// Create the startStopPanel
		JPanel startStopPanel = new JPanel(new GridLayout(5, 1, 5, 5));
		startStopPanel.add(p9b);
		startStopPanel.add(p3);
		startStopPanel.add(p7);
		startStopPanel.add(p8);
		
		// Add the subpanels to a tabbed pane.
		JTabbedPane tp = new JTabbedPane();
		tp.add(enginePanel, MessagesGui.getString("Automize.engine"));
		tp.add(schedulerPanel, MessagesGui.getString("Automize.scheduler"));
		tp.add(startStopPanel, MessagesGui.getString("EngineSettings.startupShutdown"));
		
		getContentPane().add(tp, BorderLayout.CENTER);		

		// attach the listeners to the buttons
		applyButton.addActionListener(this);		
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		
		// load the settings
		load();
		
		// pack up our JDialog
		pack();
		
		// center the dialog in the window.
		GuiUtils.centerMe(this);	
		
		setVisible(true);
		
		// load the help file
		new HelpFile(this);
	}

	// Handle the actions.
	public void actionPerformed(ActionEvent ae){
		// A JButton's action command defaults to its label, which is why the same message strings
		// are compared here.
		String cmd = ae.getActionCommand();
		
		if(cmd.equals(MessagesGui.getString("All.cancel")))
			cancel();
		else if(cmd.equals(MessagesGui.getString("All.save")))
			save();
		else if(cmd.equals(MessagesGui.getString("All.help")))
			new HelpFile(MessagesGui.getString("Automize.engineSettings"));
	}

	/**
	 * Closes the dialog without writing anything, so all edits are discarded.
	 */
	void cancel(){
		dispose();
	}
	
	/**
	 * Called once from the constructor before pack. It reads the current values straight from the
	 * static getters, not from any copy kept by this dialog.
	 */
	void load(){		
		enginePortText.setText(Integer.toString(Engine.getEnginePort()));		
		maxWaitText.setText(Integer.toString(EngineLauncher.getMaxLaunchWaitTime()));		
		sleepText.setText(Integer.toString(ScheduleRunner.getSchedulerSleepTime()));		
		timeZoneBox.setSelectedItem(Engine.getTimeZone());
		multiTriggerCheck.setSelected(ScheduleRunner.isMultiTriggerCheck());
		multiTriggerExternalProcessesCheck.setSelected(ScheduleRunner.isMultiTriggerExternalProcessesCheck());
		waitShutdownBox.setSelected(ShutdownEngine.isWaitShutdown());		
		maxWaitShutdownTimeText.setText(Integer.toString(ShutdownEngine.getMaxWaitShutdownTime()));
		// The stored error action is a message key; it is turned into display text to match an
		// entry of the box.
		schedulerErrorBox.setSelectedItem(Messages.getString(Schedule.getScheduleErrorAction()));
		// Reads the flag from the scheduler settings file; a missing key counts as true.
		engineStartCheck.setSelected(startEngine());
		priorityBox.setSelectedItem(Messages.getString(Task.getPriority()));
	}
	
	void save(){
		// When the "Save" button is pressed, the function is executed.
		try{
			// The port skips Math.abs and relies on the range check below instead. A digit string
			// too large for an int also throws NumberFormatException and ends up in the error
			// dialog.
			int ep = Integer.parseInt(enginePortText.getText());
			// IntegerDocument limits input to digits, and Math.abs keeps any leading minus from
			// reaching the setter. An empty field makes parseInt throw, so save shows an error
			// before the engine is stopped or any setting is written.
			int maxWait = Math.abs(Integer.parseInt(maxWaitText.getText()));
			int sleep = Math.abs(Integer.parseInt(sleepText.getText()));
			int maxWaitShutdown = Math.abs(Integer.parseInt(maxWaitShutdownTimeText.getText()));
			// Ports outside 1100..3000 are rejected before the engine is stopped or any setting
			// is written.
			if(ep > 3000 || ep < 1100){
				// The dialog stays open with the entered values, so the user can correct the port
				// and press Save again.
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EngineSettings.enterPortMsg"), 
				MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			// Send the stop engine message if the engine is running.
			if(EngineLauncher.isEngineRunning())
				EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
				
			// Settings are written only after the shutdown message has gone out, in the order
			// shown.
			Engine.setEnginePort(ep);
			// Stores whatever text the time zone box holds, including "default" or a typed ID,
			// without checking it against the available IDs.
			Engine.setTimeZone(timeZoneBox.getSelectedItem().toString());
					
			EngineLauncher.setMaxLaunchWaitTime(maxWait);
			ScheduleRunner.setSchedulerSleepTime(sleep);
			ScheduleRunner.setMultiTriggerCheck(multiTriggerCheck.isSelected());
			ScheduleRunner.setMultiTriggerExternalProcessesCheck(multiTriggerExternalProcessesCheck.isSelected());
			ShutdownEngine.setWaitShutdown(waitShutdownBox.isSelected());
			ShutdownEngine.setMaxWaitShutdownTime(maxWaitShutdown);
			// getKey maps the displayed text back to its message key, reversing what load did.
			Schedule.setScheduleErrorAction(Messages.getKey(schedulerErrorBox.getSelectedItem().toString()));
			setStartEngine(engineStartCheck.isSelected());
			Task.setPriority(Messages.getKey(priorityBox.getSelectedItem().toString()));
		
			// Close Automize and prompt the user to run it again.
			JOptionPane.showMessageDialog(null, MessagesGui.getString("EngineSettings.engShutdownMsg"), MessagesGui.getString("All.info"), JOptionPane.INFORMATION_MESSAGE);
			// Ends the whole JVM, this interface included, after the user has been told to start
			// the program again.
			System.exit(0);
		}
		catch(NumberFormatException e){
			Log.debug(e);
			// Shows the parser's own message; nothing has been sent or written yet, because every
			// parse comes before the shutdown message.
			JOptionPane.showMessageDialog(null, e.getMessage(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
		}
		catch(Exception e){
			// Other failures are only logged and the dialog stays open; settings written before
			// the failing call remain written.
			Log.debug(e);
		}
	}
	
	public static boolean startEngine(){
		Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		// The Boolean constructor gives true only for "true", ignoring case, so any other stored
		// text disables the start.
		return new Boolean(props.getProperty(START_ENGINE_ON_GUI_STARTUP_KEY, "true")).booleanValue();
	}

	/**
	 * Loads the whole file, changes one key and saves it, so other keys in the same file are kept.
	 */
	public static void setStartEngine(boolean start){
		Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		props.put(START_ENGINE_ON_GUI_STARTUP_KEY, new Boolean(start).toString());
		UtilityMethods.saveProperties(props, Paths.SCHEDULER_SETTINGS_FILEPATH, propFileHeader);
	}
}
