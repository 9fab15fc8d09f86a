/*
 * Shows a small window where the user picks a task and views or saves the number of seconds to
 * wait for it, kept in the task settings properties file under the task name plus "_WAIT_TIME".
 * Choosing a task reloads its value through loadWaitTime, and the save button checks the text and
 * writes the file back through saveWaitTime. Both methods read the file afresh on each call rather
 * than caching it. Button clicks reach actionPerformed, which tells them apart by comparing the
 * action command with the localized captions.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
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
import java.io.File;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*
 * A window to set the wait time for a task
 */
public class TaskWaitTime extends JFrame implements ActionListener, ItemListener {


	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton helpButton;
	JButton saveButton;

	JLabel waitTimeLabel;
	JLabel taskLabel;
	JLabel infoLabel;

	JTextField waitTimeText;

	/**
	 * The selected item's toString() is used as the key prefix in the settings file.
	 */
	JComboBox taskCombo;


	
	public TaskWaitTime( )
	{
		// Puts the title at the top of the window
		setTitle(MessagesGui.getString("Automize.taskWaitTime"));

		setBounds(new Rectangle(0, 0, 350, 250));

		getContentPane().setLayout( new BorderLayout( 5, 5 ) );

		helpButton = new JButton( MessagesGui.getString( "All.help" ) ); 
		cancelButton = new JButton( MessagesGui.getString( "All.close" ) ); 
		saveButton = new JButton( MessagesGui.getString( "All.save" ) ); 

		waitTimeLabel = new JLabel( MessagesGui.getString( "TaskWaitTime.waitTimeLabel" ), JLabel.RIGHT );
		taskLabel = new JLabel( Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT );

		// Make a combo list for task selection 
		taskCombo = GuiUtils.createTaskListComboBox();
		// Drops the first entry of the shared task list, so index 0 afterwards is the first
		// remaining task.
		taskCombo.removeItemAt(0);
		
		waitTimeText = new JTextField(7);
		waitTimeText.addMouseListener(new CopyPasteClipboard(waitTimeText)); // Access to copy-paste menu
		waitTimeText.setDocument(new IntegerDocument());

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(p1, BorderLayout.NORTH);

		int strut = 5;
		// Each row's strut is padded by the difference from the widest label so both input fields
		// start at the same x; with labels 60 and 80 wide the struts are 25 and 5, and both fields
		// start at 85.
		int biggestLabelSize = Math.max(taskLabel.getPreferredSize().width,  waitTimeLabel.getPreferredSize().width);
		
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(taskLabel);
		p2.add(Box.createHorizontalStrut(strut-taskLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(taskCombo);


		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		infoLabel = new JLabel(MessagesGui.getString("TaskWaitTime.infoLabel"));
		p3.add(infoLabel);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(waitTimeLabel);
		p4.add(Box.createHorizontalStrut(strut-waitTimeLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(waitTimeText);
		p4.add(saveButton);
		
		JPanel p5 = new JPanel(new GridLayout(3, 1, 5, 5));
		p5.add(p2);
		p5.add(p4);
		p5.add(p3);
		
		getContentPane().add(p5, BorderLayout.CENTER);   

		helpButton.addActionListener(this);
		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);
		taskCombo.addItemListener( this );

		GuiUtils.centerMe( this );
		setIconImage(MainToolbar.getApplicationImage());
		setVisible(true);
		new HelpFile( this );
		
		// Default task
		if (taskCombo.getItemCount() > 0) {
			taskCombo.setSelectedIndex(0);
		}
		
		// Called directly because setSelectedIndex(0) fires no item event when index 0 is already
		// selected, which would leave the field empty.
		loadWaitTime();
	}



	public void actionPerformed( ActionEvent ae ) 
	{
		try {
			String cmd = ae.getActionCommand( );

			// A JButton's action command defaults to its text, so matching against the same
			// message keys used for the captions identifies the button.
			if ( cmd.equals( MessagesGui.getString( "All.close" ) ) ) {

				cancel( );

			} else if ( cmd.equals( MessagesGui.getString( "All.save" ) ) ) {

				saveWaitTime();

			} else if ( cmd.equals( MessagesGui.getString( "All.help" ) ) ) {
				new HelpFile( getTitle( ) );
			} 

		} catch(Exception e) {
			// Any failure in a handler is only logged, so the window stays open and shows no
			// error.
			Log.debug(e);
		}
	}

	
	
	private void saveWaitTime()
	{
		// Loading first keeps other tasks' keys, since the whole set is written back at the end.
		Properties props = UtilityMethods.loadProperties(Paths.TASK_SETTINGS_FILEPATH, null);
		if (props == null) {
			props = new Properties();
		}
		
		String task = taskCombo.getSelectedItem().toString(); //Task
		String key = task+"_WAIT_TIME";
		String value = waitTimeText.getText(); // Number of seconds
		
		try {
			// Parsing only validates; the raw text is stored, so "007" is saved as "007", and "T1"
			// with "30" gives T1_WAIT_TIME=30.
			int iVal = Integer.parseInt(value); // Non-negative number
			if (iVal < 0) {
				JOptionPane.showMessageDialog(this, "Invalid number entered: use 0 to 9999 seconds");
				return;
			}
		} catch(NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Invalid number entered: use 0 to 9999 seconds");
			return;
		}
		
		props.put(key, value);

		UtilityMethods.saveProperties(props, Paths.TASK_SETTINGS_FILEPATH, "TASK_SETTINGS");
		
		infoLabel.setText("Saved new setting for: "+task);
	}
	

	
	public void itemStateChanged( ItemEvent ae )
	{
		// A combo box fires both a deselect and a select event on each change, so this runs twice;
		// the second run reads the newly selected task.
		loadWaitTime();
	}
	
	void cancel( )
	{
		dispose();
	}



	void loadWaitTime()
	{
		try {
			String task = taskCombo.getSelectedItem().toString();
			Properties props = UtilityMethods.loadProperties(Paths.TASK_SETTINGS_FILEPATH, null);
			if (props == null) {
				// With no readable settings the file is created empty and the field shows 0
				// seconds.
				File f = new File(Paths.TASK_SETTINGS_FILEPATH);
				if (!f.exists()) {
					f.createNewFile();
				}
				waitTimeText.setText("0");
				return;
			}


			String key = task+"_WAIT_TIME";
			// A task with no saved entry shows the default of 0.
			String value = props.getProperty(key, "0");

			waitTimeText.setText(value);

		} catch(Exception e) {
			Log.debug(e);
		}
	}

}
