/*
 * Builds a non-modal dialog that creates or edits a task of type TaskTypes.ALARM, storing a title,
 * an alarm sound choice, a duration number and a period choice. The constructor builds the rows,
 * fills them through loadData when path names an existing task, and shows the dialog; only Save
 * and Cancel are wired to actionPerformed. save checks the title, merges the values into the
 * task's properties, passes them to TaskPane.updateTaskTable and, for a TaskSequence parent, adds
 * the task as a step. Combo choices are shown as the text from Messages.getString and stored as
 * the key from Messages.getKey.
 */
package com.galbelor.gui.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.misc.AlarmTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Alarm extends JDialog implements ActionListener 
{
	private static final long serialVersionUID = 1L;

	JButton cancelButton;
	JButton applyButton;

	JLabel titleLabel;
	
	JTextField titleText;
	JTextField durationText;
	
	/**
	 * Choices come from AlarmTask.alarmChoices; save stores the key for the shown text, not the
	 * text itself.
	 */
	JComboBox alarms;
	/**
	 * Choices come from AlarmTask.periodChoices and are stored the same way as the sound choice.
	 */
	JComboBox period;
			
	String path;
	JFrame parentFrame;
											
	public Alarm(JFrame f, String path)		
	{
		super(f, Messages.getString("TaskTypes.ALARM"), false);		// Alarm										
		this.parentFrame = f;		
		
		this.setBounds(new Rectangle(0,0,350,250));			
		this.getContentPane().setLayout(new BorderLayout(10,10));
		
		cancelButton =  new JButton(MessagesGui.getString("All.cancel"));   // Cancel
		applyButton =  new JButton(MessagesGui.getString("All.save"));   	// Save

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);  			// Task title
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip")); // Give each task a constant name
		JLabel durLabel 	= new JLabel(MessagesGui.getString("Alarm.duration"));
		JLabel soundLabel 	= new JLabel(MessagesGui.getString("Alarm.sound"));
		
        durationText = new JTextField(3);    									
    	durationText.setDocument(new IntegerDocument());
	    // Default duration for a new task; loadData replaces it when editing.
	    durationText.setText("1");
		
		alarms = new JComboBox<>(AlarmTask.alarmChoices);
		period = new JComboBox<>(AlarmTask.periodChoices);
					
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));	
		p1.add(applyButton);	
		p1.add(cancelButton);
		
		//***************************************************************************************************************									
		
		int strut = 5;
		int biggestLabelSize;
				
		// Pad each label to the widest one so the fields line up
		biggestLabelSize = Math.max( durLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max( biggestLabelSize, soundLabel.getPreferredSize().width);
			
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));	
		p2.add(titleLabel);
		p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(titleText);
			
		// The buttons row sits above the title row in the NORTH band, with the duration row in
		// CENTER and the sound row in SOUTH.
		JPanel p3 = new JPanel(new GridLayout(2,1, 10, 10));	
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);
											
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));	
		p4.add(durLabel);
		p4.add(Box.createHorizontalStrut(strut - durLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(durationText);
		p4.add(period);		
		getContentPane().add(p4, BorderLayout.CENTER);
		
		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));	
		p5.add(soundLabel);
		p5.add(Box.createHorizontalStrut(strut - soundLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(alarms);		
		getContentPane().add(p5, BorderLayout.SOUTH);
	
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		this.path = path;
		// path must be set first; an empty path leaves the defaults in place.
		loadData();
		pack();
		GuiUtils.centerMe(this);		
		setVisible(true);
		new HelpFile(this);
	}
	//***************************************************************************************************************	
	public void loadData()
	{			  
		// Existing task: title shown but disabled; parameter 1 is the sound, 2 the duration and 3
		// the period.
		if (path.length() > 0)
		{
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));			
			titleText.setEnabled(false);
			// The stored key is passed through Messages.getString before selection, so it must
			// turn into one of the combo's exact display strings; otherwise this non-editable
			// combo keeps its current selection.
			alarms.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[1])));			
			durationText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			period.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[3])));
		}	  	 
	}
	//***************************************************************************************************************		
	@Override
	public void finalize() throws Throwable
	{
		dispose();
	}	
	//***************************************************************************************************************	
	@Override
	public void actionPerformed(ActionEvent ae)
	{								
		String cmd = ae.getActionCommand();   		
		// Matches on the button labels, which are these buttons' default action commands.
		if (cmd.equals(MessagesGui.getString("All.cancel")))  			cancel();   						// Cancel
		else if (cmd.equals(MessagesGui.getString("All.save")))   		save();       						// Save		
	}
	//***************************************************************************************************************	
	public void cancel()
	{		
		dispose();
	}
	//***************************************************************************************************************		
	public void save()
	{	
		try
		{
			Properties props = new Properties();
			// Existing properties are loaded first so keys not set here survive the save.
			if (path.length() > 0) props = UtilityMethods.loadProperties(path);
									
			String titleSelected = titleText.getText();
			
			if (titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), // Please enter a title for the task
										      MessagesGui.getString("All.error"),			   // Error
										      JOptionPane.ERROR_MESSAGE);
				return;
			}			
			// Only the title is validated; a false result leaves the dialog open with nothing
			// written.
			if  (!TaskTree.checkValidTitle(titleSelected, path, true)) return;
									
			props.setProperty("Task.TASK_TYPE", "TaskTypes.ALARM");		
			props.setProperty("Task.TASK_TITLE", titleText.getText());					
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));			
			props.setProperty(Task.PARAMETERS[0], titleText.getText());			
			// Messages.getKey turns the shown text back into the value that loadData later passes
			// to Messages.getString, so a saved choice is reselected on edit.
			props.setProperty(Task.PARAMETERS[1], Messages.getKey(alarms.getSelectedItem().toString()));
			// Stored exactly as typed, so an empty field is saved as an empty string.
			props.setProperty(Task.PARAMETERS[2], new String(durationText.getText()));
			props.setProperty(Task.PARAMETERS[3], Messages.getKey(period.getSelectedItem().toString()));
			
			TaskPane.updateTaskTable(props, path);							
				
			// When opened from a TaskSequence the saved task is also added to it as a step named
			// by its title.
			if ( parentFrame instanceof TaskSequence )
			{
				TaskSequence vs = (TaskSequence) parentFrame;								
				vs.addNewStepToScript(titleText.getText());
			}			
			dispose();
		}	
		catch(Exception e) {  Log.debug(e); }  	
	}	
}
