/*
 * Shows a modal dialog for editing the run options of one step in a task sequence script, and
 * saves them to that script's settings file. The file is a Properties list whose keys are the step
 * title followed by a key constant from TaskSequenceTask, so one file holds the options of every
 * step. The constructor builds the form, fills it from the file through displaySelectedStepData,
 * and then blocks in setVisible until the dialog is disposed. Save validates the fields, reloads
 * the file, overwrites only this step's keys, writes the file back and closes the dialog. Cancel
 * and the window close button dispose the dialog without writing anything.
 */
package com.galbelor.gui.mods.tasksequence;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.mods.tasksequence.TaskSequenceTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class StepOptions extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	
	JButton cancelButton, applyButton, addButton, updateButton;
	JCheckBox rerunCheck, skipToStepCheck, exitCheck;
	JTextField titleText, terminationTimeText, delayText,
		skipToStepText;
	JLabel rerunLabel, helpLabel, titleLabel, skipToStepLabel,
		terminationLabel, rerunCountLabel, delayLabel,
		minLabel, stopChainLabel;
	JComboBox rerunCountBox, rerunECBox, skipToStepECBox;
	JTextField rerunECText, skipToStepECText;
	
	/**
	 * These comparison strings are both the choices in the two exit-code combo boxes and the exact
	 * text stored under the criteria keys, so a stored value matches a choice only if it is one of
	 * these four.
	 */
	Object[] exitCodeItems = new Object[]{"=", "!=", ">", "<"};
	/**
	 * Prefix of every property key this dialog reads and writes, such as stepTitle +
	 * TaskSequenceTask.rerunStepKey.
	 */
	private String stepTitle;
	private String scriptTaskSettingsFilepath;
	
	public StepOptions(JFrame f, String title, String path) {
		super(f, MessagesGui.getString("Chain.stepOptionTit"), true);
		
		stepTitle = title;
		scriptTaskSettingsFilepath = path;
		
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// For example, a 1920 by 1080 screen gives 1920 * 17 / 20 = 1632 by 1080 * 8 / 10 = 864,
		// though pack() further down sets the size again from the components' preferred sizes.
		int frameWidth = (scrnSize.width * 17) / 20;
		int frameHeight = (scrnSize.height * 8) / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		getContentPane().setLayout(new BorderLayout(10, 5));

		applyButton = new JButton(MessagesGui.getString("All.save"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		terminationLabel = new JLabel(MessagesGui.getString("Chain.terminationTimeLabel"));
		stopChainLabel = new JLabel(MessagesGui.getString("Chain.stopChainLabel"), JLabel.RIGHT);
		terminationTimeText = new JTextField(3);
		terminationTimeText.setDocument(new IntegerDocument());
		minLabel = new JLabel(Messages.getString("Schedule.MINUTE"));
		delayLabel = new JLabel(MessagesGui.getString("Chain.rerunDelayLabel"));

		rerunCheck = new JCheckBox(MessagesGui.getString("Chain.rerunCheck"), false);
		exitCheck = new JCheckBox(MessagesGui.getString("Chain.exitCheck"), false);
		rerunECBox = new JComboBox(exitCodeItems);
		rerunECText = new JTextField(3);
		rerunECText.setDocument(new IntegerDocument());
		rerunCountLabel = new JLabel(MessagesGui.getString("Chain.rerunCountLabel"));
		rerunCountBox = new JComboBox();
		// Offers rerun counts "1" to "99" as strings, because the stored value is selected by its
		// string form in displaySelectedStepData.
		for (int i = 1; i < 100; i++) {
			rerunCountBox.addItem(Integer.toString(i));
		}
		delayText = new JTextField(3);
		delayText.setDocument(new IntegerDocument());

		skipToStepCheck = new JCheckBox(MessagesGui.getString("Chain.skipToStepCheck"), false);
		skipToStepECBox = new JComboBox(exitCodeItems);
		skipToStepECText = new JTextField(3);
		skipToStepECText.setDocument(new IntegerDocument());
		skipToStepLabel = new JLabel(MessagesGui.getString("Chain.skipToStepLabel"));
		skipToStepText = new JTextField(15);
		

		// buttons go in the north panel, options in the center panel
		JPanel p1b = new JPanel(new FlowLayout());
		p1b.add(applyButton);
		p1b.add(cancelButton);
		getContentPane().add(p1b, BorderLayout.NORTH);
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1.add(terminationLabel);
		p1.add(terminationTimeText);
		p1.add(minLabel);
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(skipToStepCheck);
		p2.add(skipToStepECBox);
		p2.add(skipToStepECText);
		p2.add(skipToStepLabel);
		p2.add(skipToStepText);
		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3.add(stopChainLabel);
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(rerunCheck);
		p4.add(rerunECBox);
		p4.add(rerunECText);
		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(rerunCountLabel);
		p5.add(rerunCountBox);
		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(delayLabel);
		p6.add(delayText);
		JPanel p6a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6a.add(exitCheck);
		// Ten rows stacked in a single column: three option groups, with separator labels between
		// them and the exit option in the last row.
		JPanel p7 = new JPanel(new GridLayout(10, 1, 0, 0));
		JLabel sepLabel1 = new JLabel("__________________________________________________");
		JLabel sepLabel2 = new JLabel("__________________________________________________");
		JLabel sepLabel3 = new JLabel("__________________________________________________");
		p7.add(p1);
		p7.add(sepLabel1);
		p7.add(p2);
		p7.add(p3);
		p7.add(sepLabel2);
		p7.add(p4);
		p7.add(p5);
		p7.add(p6);
		p7.add(sepLabel3);
		p7.add(p6a);
		p7.setBorder(BorderFactory.createTitledBorder(""));
		getContentPane().add(p7, BorderLayout.CENTER);
		
		cancelButton.addActionListener(this);
		applyButton.addActionListener(this);
		
		// initialize some defaults
		terminationTimeText.setText("5");
		delayText.setText("1");
		
		// now that components have been created and initialized
		// load any variables that are already defined from selected step
		displaySelectedStepData();
		
		pack();
		GuiUtils.centerMe(this);
		new HelpFile(this);
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		// The dialog is modal, so setVisible blocks here until the dialog is disposed; the help
		// key and the close listener are attached before it.
		setVisible(true);
	}

	/**
	 * Both buttons use their label as the action command, so the command is compared with the same
	 * localized strings that label the buttons.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				dispose();
			}
			else if (cmd.equals(MessagesGui.getString("All.save"))) {
				saveStepOptions();
			}
		}
		catch(Exception e) {
			Log.debug(e);
		}
	}
		
	private void cancel() {
		dispose();
	}
	
	/**
	 * A missing file or missing key falls back to the same defaults that saveStepOptions writes
	 * for empty fields, so a new step shows usable values.
	 */
	private void displaySelectedStepData() {
		// load settings (if they exist) for the selected step
		try {
			// load the script's settings file
			Properties props = UtilityMethods.loadProperties(scriptTaskSettingsFilepath, null);
			if (props == null) {
				// fall back to an empty Properties object
				props = new Properties();
			}

			// get the step variables and store in appropriate textboxes
			terminationTimeText.setText(props.getProperty(stepTitle + TaskSequenceTask.terminateTimeKey, "5"));
			if (props.getProperty(stepTitle + TaskSequenceTask.skipToStepKey, "false").equals("true")) {
				skipToStepCheck.setSelected(true);
			}
			else { skipToStepCheck.setSelected(false); }
			skipToStepECBox.setSelectedItem(props.getProperty(stepTitle + TaskSequenceTask.skipToStepExitCodeCriteriaKey, "="));
			skipToStepECText.setText(props.getProperty(stepTitle + TaskSequenceTask.skipToStepExitCodeValueKey, "0"));
			// get step num from props and sanity check value
			String skipToStepNumberOrTitle = props.getProperty(stepTitle + TaskSequenceTask.skipToStepNumberOrTitleKey, "100");
			skipToStepText.setText(skipToStepNumberOrTitle);
			// A step title fails to parse and leaves step at 0, so only a negative number such as
			// "-3" triggers the warning below.
			int step = 0;
			try {
				step = Integer.parseInt(skipToStepNumberOrTitle);
			}
			catch(Exception e) { } // the value may be a step title rather than a number
			// A negative step number shows an error, and loading continues so the rerun and exit
			// options still show their stored values.
			if (step < 0) {
				JOptionPane.showMessageDialog(null,
					MessagesGui.getString("Chain.skipStepWarnMsg"),
					MessagesGui.getString("All.error"),
					JOptionPane.ERROR_MESSAGE);
			}
			String rerun = props.getProperty(stepTitle + TaskSequenceTask.rerunStepKey, "false");
			if (rerun.equals("true")) {
				rerunCheck.setSelected(true);
			}
			else { rerunCheck.setSelected(false); }
			rerunECBox.setSelectedItem(props.getProperty(stepTitle + TaskSequenceTask.rerunExitCodeCriteriaKey, "="));
			rerunECText.setText(props.getProperty(stepTitle + TaskSequenceTask.rerunExitCodeValueKey, "0"));
			// The default "0" is not among the "1" to "99" items; on a non-editable JComboBox that
			// setSelectedItem call leaves the current selection, which is "1" from the
			// constructor.
			rerunCountBox.setSelectedItem(props.getProperty(stepTitle + TaskSequenceTask.numberOfRerunsKey, "0"));
			delayText.setText(props.getProperty(stepTitle + TaskSequenceTask.delayBetweenRerunsKey, "1"));
			if (props.getProperty(stepTitle + TaskSequenceTask.alwaysStopScriptAtThisStepKey, "false").equals("true")) {
				exitCheck.setSelected(true);
			}
			else { exitCheck.setSelected(false); }
		}
		catch(Exception e) {
			Log.debug(e);
			JOptionPane.showMessageDialog(null, MessagesGui.getString("Chain.notAllDataLoaded"),
				MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Reads and validates every field before touching the file, so a rejected field returns early
	 * and the file stays unchanged.
	 */
	private void saveStepOptions() {
		try {
			// get terminate time
			String terminateTime = terminationTimeText.getText();
			// Values of five digits or more, such as "12345", are rejected and the dialog stays
			// open; empty or negative values are replaced by the default of 5 minutes.
			if (terminateTime.length() > 4) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Chain.maxTermTimeInfo"),
					MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			else if ((terminateTime.length() == 0) || (Integer.parseInt(terminateTime) < 0)) {
				terminateTime = "5";
			}
			
			// get skip to step data
			String skipToStep = "false";
			if (skipToStepCheck.isSelected()) {
				skipToStep = "true";
			}
			// Both combo boxes are built from exitCodeItems and start with a selection, so
			// getSelectedItem returns one of the four comparison strings.
			String skipToStepExitCodeCriteria = skipToStepECBox.getSelectedItem().toString();
			String skipToStepExitCodeValue = skipToStepECText.getText();
			if (skipToStepExitCodeValue.length() == 0) { skipToStepExitCodeValue = "0"; }
			String skipToStepNumberOrTitle = skipToStepText.getText();
			// An empty target is stored as "100", the same default that displaySelectedStepData
			// shows for a missing key.
			if (skipToStepNumberOrTitle.length() == 0) {
				skipToStepNumberOrTitle = "100";
			}
			
			// get rerun data
			String rerunStep = "false";
			if (rerunCheck.isSelected()) {
				rerunStep = "true";
			}
			String rerunExitCodeCriteria = rerunECBox.getSelectedItem().toString();
			String rerunExitCodeValue = rerunECText.getText();
			if (rerunExitCodeValue.length() == 0) { rerunExitCodeValue = "0"; }
			String numberOfReruns = rerunCountBox.getSelectedItem().toString();
			String delayBetweenReruns = delayText.getText();
			// Three or more digits, such as "100", exceed the 99-minute limit and abort the save;
			// "" or "0" is stored as "1".
			if (delayBetweenReruns.length() > 2) {
				JOptionPane.showMessageDialog(null, "Maximum time between reruns is 99 minutes",
					MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			else if ((delayBetweenReruns.length() == 0) || (Integer.parseInt(delayBetweenReruns) < 1)) {
				delayBetweenReruns = "1";
			}
			
			// get flag indicating whether to always halt script at current step
			String alwaysStopScriptAtThisStep = "false";
			if (exitCheck.isSelected()) alwaysStopScriptAtThisStep = "true";
			
			// load apropriate script's property settings
			Properties props = UtilityMethods.loadProperties(scriptTaskSettingsFilepath, null);
			if (props == null) {
				// fall back to an empty Properties object
				props = new Properties();
			}
			
			// now set the property values
			props.setProperty(stepTitle + TaskSequenceTask.terminateTimeKey, terminateTime);
			props.setProperty(stepTitle + TaskSequenceTask.skipToStepKey, skipToStep);
			props.setProperty(stepTitle + TaskSequenceTask.skipToStepExitCodeCriteriaKey, skipToStepExitCodeCriteria);
			props.setProperty(stepTitle + TaskSequenceTask.skipToStepExitCodeValueKey, skipToStepExitCodeValue);
			props.setProperty(stepTitle + TaskSequenceTask.skipToStepNumberOrTitleKey, skipToStepNumberOrTitle);
			props.setProperty(stepTitle + TaskSequenceTask.rerunStepKey, rerunStep);
			props.setProperty(stepTitle + TaskSequenceTask.rerunExitCodeCriteriaKey, rerunExitCodeCriteria);
			props.setProperty(stepTitle + TaskSequenceTask.rerunExitCodeValueKey, rerunExitCodeValue);
			props.setProperty(stepTitle + TaskSequenceTask.numberOfRerunsKey, numberOfReruns);
			props.setProperty(stepTitle + TaskSequenceTask.delayBetweenRerunsKey, delayBetweenReruns);
			props.setProperty(stepTitle + TaskSequenceTask.alwaysStopScriptAtThisStepKey, alwaysStopScriptAtThisStep);
			
			// write the property list to the script's settings file
			WriteData.writeTaskData(scriptTaskSettingsFilepath, props);
			dispose();
		}
		catch(Exception e) {
			Log.debug(e);
		}
	}
}
