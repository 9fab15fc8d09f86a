/*
 * Edits two settings per task, a wait time in seconds and whether the task runs as an external
 * process, read from and written to RunTaskAsExternalProcess. The constructor builds and shows the
 * window, then selects the first task and loads its values into the fields. Picking another task
 * in the combo reloads the fields through itemStateChanged, and Save validates the number and
 * writes both values for the task currently selected. Buttons are routed by comparing the event's
 * command with their localized labels.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.RunTaskAsExternalProcess;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class RunTaskAsExternalProcessSettings extends JFrame implements ActionListener, ItemListener{

	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton helpButton, saveButton;
	JLabel waitTimeLabel, taskLabel, infoLabel;
	JTextField waitTimeText;
	JComboBox taskCombo;
	JCheckBox runAsExternalCheck;

	public RunTaskAsExternalProcessSettings(){
		setTitle(MessagesGui.getString("Automize.externalProcess"));
		setBounds(new Rectangle(0, 0, 450, 350));

		getContentPane().setLayout(new BorderLayout(5, 5));

		// Create the buttons and labels
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.close"));
		saveButton = new JButton(MessagesGui.getString("All.save"));

		waitTimeLabel = new JLabel(MessagesGui.getString("TaskWaitTime.waitTimeLabel"), SwingConstants.TRAILING);
		taskLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.TRAILING);
		taskCombo = GuiUtils.createTaskListComboBox();
		// remove the first entry
		taskCombo.removeItemAt(0);

		waitTimeText = new JTextField(7);
		waitTimeText.addMouseListener(new CopyPasteClipboard(waitTimeText));
		waitTimeText.setDocument(new IntegerDocument());

		runAsExternalCheck = new JCheckBox("Run As External Process", false);

		// Create the top GUI panel
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());
		getContentPane().add(p1, BorderLayout.NORTH);

		// Used to line up labels and texts
		int strut = 5;
		// Pads each label to the widest one. With a task label of 80 and a wait label of 120, the
		// task strut is 5 - 80 + 120 = 45 and the wait strut is 5, so both inputs start 125 pixels
		// in.
		int biggestLabelSize = Math.max(taskLabel.getPreferredSize().width, waitTimeLabel.getPreferredSize().width);

		// create a panel for the labels and textfields
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(taskLabel);
		p2.add(Box.createHorizontalStrut(strut - taskLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(taskCombo);

		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		infoLabel = new JLabel(MessagesGui.getString("TaskWaitTime.infoLabel"));
		p3.add(infoLabel);

		// create a panel for the labels and textfields
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(waitTimeLabel);
		p4.add(Box.createHorizontalStrut(strut - waitTimeLabel.getPreferredSize().width  + biggestLabelSize));
		p4.add(waitTimeText);
		p4.add(saveButton);

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(runAsExternalCheck);


		// create the main input panel
		JPanel p5 = new JPanel(new GridLayout(4, 1, 5, 5));
		p5.add(p2);
		p5.add(p6);
		p5.add(p4);
		p5.add(p3);

		getContentPane().add(p5, BorderLayout.CENTER);

		// Add listeners
		helpButton.addActionListener(this);
    	saveButton.addActionListener(this);
		cancelButton.addActionListener(this);
		taskCombo.addItemListener(this);

		// pack resizes the frame to its preferred size, replacing the size given to setBounds.
		pack();

		GuiUtils.centerMe(this);
		this.setIconImage(GlobalsGui.getApplicationImage());
		this.setVisible(true);

		new HelpFile(this);

		// Loading is called directly because selecting index 0 may not change the selection and
		// then fires no item event.
		if(taskCombo.getItemCount() > 0){
			taskCombo.setSelectedIndex(0);
			loadSettings();
		}

	}

	public void actionPerformed(ActionEvent ae){
		try{
			String cmd = ae.getActionCommand();

			// No action commands are set, so each button reports its text; these keys must match
			// the ones used for the button labels.
			if(cmd.equals(MessagesGui.getString("All.close"))){
				cancel();
			}
			else if(cmd.equals(MessagesGui.getString("All.save"))){
				saveSettings();
			}
			else if(cmd.equals(MessagesGui.getString("All.help"))){
				// Call up external help viewer to display global help
				new HelpFile(getTitle());
			}

		}
		catch(Exception e){
			Log.debug(e);
		}
	}

	private void saveSettings(){
		// Get the user input, validate it and save it
		String task = taskCombo.getSelectedItem().toString();
		String value = waitTimeText.getText();
		int iVal = 0;
		try{
			iVal = Integer.parseInt(value);
			// Only negative values are refused here; empty or non-numeric text fails parsing and
			// shows the same message, so nothing is saved.
			if(iVal < 0){
				JOptionPane.showMessageDialog(this, "Invalid number entered: use 0 to 9999 seconds");
				return;
			}
		}
		catch(NumberFormatException e){
			JOptionPane.showMessageDialog(this, "Invalid number entered: use 0 to 9999 seconds");
			return;
		}
		// Both values are written only after the number has passed validation, and both go to the
		// same task.
		RunTaskAsExternalProcess.setWaitTime(task, iVal);
		RunTaskAsExternalProcess.setRunAsExternalProcess(task, runAsExternalCheck.isSelected());
		infoLabel.setText(new StringBuffer("Saved new setting for: ").append(task).toString());
	}

	/**
	 * Runs for both the deselect and the select event of a change, so the fields can be reloaded
	 * twice from the same selected task.
	 */
	public void itemStateChanged(ItemEvent ae){
		loadSettings();
	}

	void cancel(){
		this.dispose();
	}

	void loadSettings(){
		try{
			String task = taskCombo.getSelectedItem().toString();
			// Replaces whatever was typed but not saved for the previous task.
			waitTimeText.setText(Integer.toString(RunTaskAsExternalProcess.getWaitTime(task)));
			runAsExternalCheck.setSelected(RunTaskAsExternalProcess.shouldRunAsExternalProcess(task));
		}
		catch(Exception e){
			Log.debug(e);
		}
	}
}
