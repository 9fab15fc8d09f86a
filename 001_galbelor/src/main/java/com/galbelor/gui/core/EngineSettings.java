/*
 * A non-modal Swing dialog that edits engine, scheduler and startup/shutdown settings. It reads
 * them through static getters on Engine, EngineLauncher, ScheduleRunner, ShutdownEngine, Schedule
 * and Task, and writes them back through the matching setters. The constructor builds three tabs,
 * calls load to fill the controls, then packs, centers and shows itself. actionPerformed sends the
 * three buttons to cancel, save or help. A successful save stops a running engine and ends the
 * JVM. The start-on-GUI-startup flag is kept on its own in the scheduler settings properties file
 * through the two static helpers at the end.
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
import javax.swing.SwingConstants;

public class EngineSettings extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JLabel enginePortLabel;
	JLabel dataFolderLabel;
	JLabel maxWaitLabel;
	JLabel sleepLabel;
	JLabel timeZoneLabel;
	JLabel maxWaitShutdownTimeLabel;
	JLabel schedulerErrorActionLabel;
	JLabel priorityLabel;
	JTextField enginePortText;
	JTextField dataFolderText;
	JTextField maxWaitText;
	JTextField sleepText;
	JTextField maxWaitShutdownTimeText;
	JComboBox<String> timeZoneBox;
	JComboBox<Object> schedulerErrorBox;
	JComboBox<Object> priorityBox;
	JCheckBox waitShutdownBox;
	JCheckBox multiTriggerCheck;
	JCheckBox multiTriggerExternalProcessesCheck;
	JCheckBox engineStartCheck;

	/**
	 * The box holds display text, not keys: load turns the stored key into this text with
	 * Messages.getString, and save maps the chosen text back with Messages.getKey, so each entry
	 * must stay the localized form of a valid key.
	 */
	Object[] schedulerErrorItems = {
			Messages.getString("Schedule.ERROR_LOG_ONLY"),
			Messages.getString("Schedule.ERROR_RESCHEDULE_TASK"),
			Messages.getString("Schedule.ERROR_RESCHEDULE_ALL_TASKS") };

	/**
	 * Same text-to-key round trip as schedulerErrorItems, used for the task priority box.
	 */
	Object[] priorityItems = { Messages.getString("Task.NORMAL_PRIORITY"),
			Messages.getString("Task.MIN_PRIORITY"),
			Messages.getString("Task.MAX_PRIORITY") };

	/**
	 * Passed as the header argument when setStartEngine rewrites the scheduler settings file.
	 */
	private static String propFileHeader = "SCHEDULER_SETTINGS";
	/**
	 * Property key for the start flag; startEngine reads a missing key as true.
	 */
	private static String START_ENGINE_ON_GUI_STARTUP_KEY = "START_ENGINE_ON_GUI_STARTUP";

	public EngineSettings(Frame f)
	{
		// The false argument makes the dialog non-modal, so setVisible at the end of the
		// constructor returns at once.
		super(f, MessagesGui.getString("Automize.engineSettings"), false);
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(10, 10));

		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		helpButton = new JButton(MessagesGui.getString("All.help"));

		enginePortLabel = new JLabel(MessagesGui
				.getString("EngineSettings.enginePortLabel"), SwingConstants.RIGHT);
		enginePortText = new JTextField(4);

		dataFolderLabel = new JLabel(MessagesGui
				.getString("EngineSettings.dataFolderLabel"), SwingConstants.RIGHT);
		dataFolderText = new JTextField(20);

		// save still parses with Integer.parseInt inside a NumberFormatException catch, which
		// covers an empty field.
		enginePortText.setDocument(new IntegerDocument());

		maxWaitLabel = new JLabel(MessagesGui
				.getString("EngineSettings.maxLaunchWaitTimeLabel"), SwingConstants.RIGHT);
		maxWaitText = new JTextField(4);
		maxWaitText.setDocument(new IntegerDocument());

		sleepLabel = new JLabel(MessagesGui
				.getString("EngineSettings.schedulerSleepTimeLabel"), SwingConstants.RIGHT);
		sleepText = new JTextField(4);
		sleepText.setDocument(new IntegerDocument());

		timeZoneLabel = new JLabel(MessagesGui
				.getString("EngineSettings.timeZoneLabel"), SwingConstants.RIGHT);
		// IDs are sorted before "default" is inserted at index 0, so that entry stays first; the
		// box is editable, so free text can also be chosen.
		String zones[] = TimeZone.getAvailableIDs();
		Arrays.sort(zones);
		timeZoneBox = new JComboBox<String>(zones);
		timeZoneBox.setEditable(true);
		timeZoneBox.insertItemAt("default", 0);

		schedulerErrorActionLabel = new JLabel(MessagesGui
				.getString("EngineSettings.schedulerErrorActionLabel"), SwingConstants.RIGHT);
		schedulerErrorBox = new JComboBox<Object>(schedulerErrorItems);

		priorityLabel = new JLabel(MessagesGui
				.getString("EngineSettings.threadPriorityLabel"), SwingConstants.RIGHT);
		priorityBox = new JComboBox<Object>(priorityItems);

		maxWaitShutdownTimeLabel = new JLabel(MessagesGui
				.getString("EngineSettings.maxWaitShutdownTimeLabel"), SwingConstants.RIGHT);
		maxWaitShutdownTimeText = new JTextField(4);
		maxWaitShutdownTimeText.setDocument(new IntegerDocument());

		waitShutdownBox = new JCheckBox(MessagesGui
				.getString("EngineSettings.waitShutdownLabel"), false);

		multiTriggerCheck = new JCheckBox(MessagesGui
				.getString("EngineSettings.multiTriggerCheckLabel"), false);
		
		multiTriggerExternalProcessesCheck = new JCheckBox(MessagesGui
				.getString("EngineSettings.multiTriggerExternalProcessesCheckLabel"), false);

		engineStartCheck = new JCheckBox(MessagesGui
				.getString("EngineSettings.startEngineLabel"), false);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		// The feedback button is given this class's name.
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(p1, BorderLayout.NORTH);

		int strut = 5;
		// Only the three labels on the engine tab set the alignment width, because only those rows
		// use the computed strut.
		int biggestLabelSize = Math.max(enginePortLabel.getPreferredSize().width,
				priorityLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, timeZoneLabel.getPreferredSize().width);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(enginePortLabel);
		// Label plus strut always totals biggestLabelSize + strut. For example, with biggest 120
		// and this label 80 the strut is 45, so 80 + 45 = 125 lines the field up with the others.
		p2.add(Box.createHorizontalStrut(0 + (strut - enginePortLabel.getPreferredSize().width)
				+ biggestLabelSize));
		p2.add(enginePortText);
		
		JPanel p2a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2a.add(dataFolderLabel);
		p2a.add(Box.createHorizontalStrut(0 + (strut - dataFolderLabel.getPreferredSize().width)
				+ biggestLabelSize));
		p2a.add(dataFolderText);

		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3.add(maxWaitLabel);
		// Rows on the other tabs use a fixed gap and are not aligned to the engine-tab labels.
		p3.add(Box.createHorizontalStrut(strut));
		p3.add(maxWaitText);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(sleepLabel);
		p4.add(Box.createHorizontalStrut(strut));
		p4.add(sleepText);

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(timeZoneLabel);
		p6.add(Box.createHorizontalStrut(0 + (strut - timeZoneLabel.getPreferredSize().width)
				+ biggestLabelSize));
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
		p9c.add(Box.createHorizontalStrut(0 + (strut - priorityLabel.getPreferredSize().width)
				+ biggestLabelSize));
		p9c.add(priorityBox);

		// The grid always has five rows even when fewer panels are added, so unused cells leave
		// blank space below the last row.
		JPanel enginePanel = new JPanel(new GridLayout(5, 1, 5, 5));
		enginePanel.add(p2);
		enginePanel.add(p6);
		enginePanel.add(p9c);
		

		JPanel schedulerPanel = new JPanel(new GridLayout(5, 1, 5, 5));
		schedulerPanel.add(p4);
		schedulerPanel.add(p6b);
		schedulerPanel.add(p6c);
		schedulerPanel.add(p9);

		JPanel startStopPanel = new JPanel(new GridLayout(5, 1, 5, 5));
		startStopPanel.add(p9b);
		startStopPanel.add(p3);
		startStopPanel.add(p7);
		startStopPanel.add(p8);

		JTabbedPane tp = new JTabbedPane();
		tp.add(enginePanel, MessagesGui.getString("Automize.engine"));
		tp.add(schedulerPanel, MessagesGui.getString("Automize.scheduler"));
		tp.add(startStopPanel, MessagesGui.getString("EngineSettings.startupShutdown"));
		getContentPane().add(tp, BorderLayout.CENTER);

		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		// load fills every control before pack, so the dialog is sized with its values already in
		// place.
		load();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	}

	public void actionPerformed(ActionEvent ae)
	{
		// A JButton's action command defaults to its text, so this matches only while the button
		// labels and these lookups use the same MessagesGui keys.
		String cmd = ae.getActionCommand();
		if (cmd.equals(MessagesGui.getString("All.cancel")))
		{
			cancel();
		}
		else if (cmd.equals(MessagesGui.getString("All.save")))
		{
			save();
		}
		else if (cmd.equals(MessagesGui.getString("All.help")))
		{
			new HelpFile(MessagesGui.getString("Automize.engineSettings"));
		}
	}

	void cancel()
	{
		this.dispose();
	}

	void load()
	{
		// Each control is set from the current stored value, so the dialog always opens on the
		// live settings rather than defaults.
		enginePortText.setText(Integer.toString(Engine.getEnginePort()));
		dataFolderText.setText(Engine.getDataFolder());
		maxWaitText.setText(Integer.toString(EngineLauncher.getMaxLaunchWaitTime()));
		sleepText.setText(Integer.toString(ScheduleRunner.getSchedulerSleepTime()));
		timeZoneBox.setSelectedItem(Engine.getTimeZone());
		multiTriggerCheck.setSelected(ScheduleRunner.isMultiTriggerCheck());
		multiTriggerExternalProcessesCheck.setSelected(ScheduleRunner.isMultiTriggerExternalProcessesCheck());
		waitShutdownBox.setSelected(ShutdownEngine.isWaitShutdown());
		maxWaitShutdownTimeText.setText(Integer.toString(ShutdownEngine.getMaxWaitShutdownTime()));
		// The stored key is turned into display text. If that text is not in the list, the
		// non-editable box keeps its current selection, which is the first item.
		schedulerErrorBox.setSelectedItem(Messages.getString(Schedule.getScheduleErrorAction()));
		engineStartCheck.setSelected(EngineSettings.startEngine());
		priorityBox.setSelectedItem(Messages.getString(Task.getPriority()));
	}

	/**
	 * Number fields are parsed first; on a valid port a running engine is shut down, every setting
	 * is written and the GUI exits. A parse failure shows an error, and the dialog stays open.
	 */
	void save()
	{
		try
		{
			int ep = Integer.parseInt(enginePortText.getText());
			// Math.abs turns a negative wait such as "-30" into 30. The port is not made absolute,
			// so a negative port fails the range check. A number beyond int range throws
			// NumberFormatException before anything is written.
			int maxWait = Math.abs(Integer.parseInt(maxWaitText.getText()));
			int sleep = Math.abs(Integer.parseInt(sleepText.getText()));
			int maxWaitShutdown = Math.abs(Integer.parseInt(maxWaitShutdownTimeText.getText()));
			// Ports outside 1100 to 3000 write nothing and only show an error.
			if (ep <= 3000 && ep >= 1100)
			{
				// The engine is only asked to shut down once the port has passed the check, and
				// before any setting is written.
				if (EngineLauncher.isEngineRunning()) EngineLauncher
						.sendEngineServerMsg("SHUTDOWN_ENGINE");
				Engine.setEnginePort(ep);
				// On the editable box this may be text the user typed, or the literal "default"
				// entry; it is stored as it stands.
				Engine.setTimeZone(timeZoneBox.getSelectedItem().toString());
				Engine.setDataFolder(dataFolderText.getText());
				EngineLauncher.setMaxLaunchWaitTime(maxWait);
				ScheduleRunner.setSchedulerSleepTime(sleep);
				ScheduleRunner.setMultiTriggerCheck(multiTriggerCheck.isSelected());
				ScheduleRunner.setMultiTriggerExternalProcessesCheck(multiTriggerExternalProcessesCheck.isSelected());
				ShutdownEngine.setWaitShutdown(waitShutdownBox.isSelected());
				ShutdownEngine.setMaxWaitShutdownTime(maxWaitShutdown);
				// Turns the chosen display text back into its message key for storage.
				Schedule.setScheduleErrorAction(Messages.getKey(schedulerErrorBox.getSelectedItem()
						.toString()));
				EngineSettings.setStartEngine(engineStartCheck.isSelected());
				Task.setPriority(Messages.getKey(priorityBox.getSelectedItem().toString()));
				// The message dialog is modal, so the exit below waits until the user dismisses
				// it.
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("EngineSettings.engShutdownMsg"), MessagesGui
						.getString("All.info"), JOptionPane.INFORMATION_MESSAGE);
				// Ends the whole JVM, the GUI included, so the new settings are used only once
				// things are started again.
				System.exit(0);
			}
			else
			{
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("EngineSettings.enterPortMsg"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (NumberFormatException e)
		{
			// The parse error's own message is shown, and the dialog stays open so the field can
			// be corrected.
			Log.debug(e);
			JOptionPane.showMessageDialog(null, e.getMessage(), MessagesGui
					.getString("All.error"), JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception e)
		{
			// Any other failure is only logged; no message appears, and settings written before
			// the failure stay written.
			Log.debug(e);
		}
	}

	/**
	 * Reads the properties file on every call. The Boolean constructor gives true only for "true"
	 * in any letter case, so any other stored text reads as false.
	 */
	public static boolean startEngine()
	{
		Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		return (new Boolean(props.getProperty(START_ENGINE_ON_GUI_STARTUP_KEY, "true"))).booleanValue();
	}

	public static void setStartEngine(boolean start)
	{
		// Loads the whole file and changes one key before saving, so the file's other settings are
		// written back unchanged.
		Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		props.put(START_ENGINE_ON_GUI_STARTUP_KEY, new Boolean(start).toString());
		UtilityMethods.saveProperties(props, Paths.SCHEDULER_SETTINGS_FILEPATH, EngineSettings.propFileHeader);
	}
}
