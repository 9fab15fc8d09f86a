/*
 * Shows a small dialog for editing the comma-separated list of startup tasks stored under the
 * STARTUP_TASKS key of the startup-tasks properties file. The constructor builds the layout, fills
 * the text field from the file through loadTaskList, then centers and shows the dialog. Button
 * clicks arrive in actionPerformed, which closes the dialog, writes the field back with
 * saveTaskList, or splits the field into items for the SelectItems picker and copies the picked
 * result back into the field.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.SelectItems;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class StartupTasks extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	
	// =====================================================================
	// Variable Declaration.
	// =====================================================================
	JButton cancelButton;
	JButton helpButton;
	JButton saveButton;
	JButton taskListButton;
	
	JLabel taskLabel;

	JTextField taskListText;
	
	/**
	 * Property name under which the whole list is stored; loadTaskList and saveTaskList read and
	 * write only this key.
	 */
	public static String key = "STARTUP_TASKS";

	
	// =====================================================================
	// The constructor
	// =====================================================================
	public StartupTasks()
	{
		setTitle("Engine Startup Tasks");
		setBounds(new Rectangle(0,0,700,250));
		this.getContentPane().setLayout(new BorderLayout(5,5));
		
		// These buttons set no explicit action command, so Swing uses their label text, which is
		// why actionPerformed compares commands against the same MessagesGui strings.
		helpButton  = new JButton(MessagesGui.getString("All.help"));
		cancelButton  = new JButton(MessagesGui.getString("All.close"));
		saveButton  = new JButton(MessagesGui.getString("All.save"));
		taskLabel   = new JLabel("Startup Tasks");

		
		taskListText  = new JTextField(40);
		taskListText.addMouseListener(new CopyPasteClipboard(taskListText));
		
		taskListButton = new JButton(Images.MESSAGE24);
		taskListButton.setBorderPainted(false);
		// The icon-only button has no label text to serve as a command, so it gets a fixed command
		// string for actionPerformed to match.
		taskListButton.setActionCommand("TASKLIST");
		
		JPanel p1 = new JPanel(new FlowLayout (FlowLayout.CENTER));
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(saveButton);
		p1.add(new FeedBack(getClass().getName()).getButton());

		this.getContentPane().add(p1,"North");

		JPanel p2 = new JPanel(new FlowLayout (FlowLayout.LEFT));
		p2.add(taskLabel);
		p2.add(taskListText);
		p2.add(taskListButton);

		this.getContentPane().add(p2,"Center");

		
		helpButton.addActionListener(this);
		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);


		taskListButton.addActionListener(this);

		// Fills the field before the dialog is shown, so the stored list is already there when it
		// appears.
		loadTaskList();
		GuiUtils.centerMe(this);
		setVisible(true);
		
		@SuppressWarnings("unused")
		HelpFile H=new HelpFile(this);

	}

	// =====================================================================
	// Button listener routine.
	// =====================================================================
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd=ae.getActionCommand();
	
			// Any exception raised by a handler is caught below and only logged, so the dialog
			// stays open.
			if (cmd.equals(MessagesGui.getString("All.close")))
			{
				cancel();
			}
			else if (cmd.equals(MessagesGui.getString("All.save")))
			{
				saveTaskList();
			}
			else if (cmd.equals("TASKLIST"))
			{
				taskListButton();
			}
			else if (cmd.equals(MessagesGui.getString("All.help")))
			{
				@SuppressWarnings("unused")
				HelpFile H=new HelpFile(this.getTitle());
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}
	
	private void saveTaskList()
	{
		// Existing properties are loaded first so other keys in the file survive; only
		// STARTUP_TASKS is replaced, and a null load starts from empty properties.
		Properties props = UtilityMethods.loadProperties(Paths.STARTUP_TASKS_SETTINGS_FILEPATH, null);
		if (props == null)
			props=new Properties();
		
		String value = taskListText.getText();
		
		// The field text is stored as typed, with no trimming or checking; an empty field saves an
		// empty value.
		props.put(key,value);
		UtilityMethods.saveProperties(props, Paths.STARTUP_TASKS_SETTINGS_FILEPATH, "STARTUP_TASKS");		
	}
	
	// =====================================================================
	// Cancel screen routine
	// =====================================================================
	void cancel()
	{
		dispose();
	}

	// =====================================================================
	// Load the startup task list into the text field
	// =====================================================================
	void loadTaskList()
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.STARTUP_TASKS_SETTINGS_FILEPATH, null);
			
			// A null result is treated as no settings yet: an empty file is created if absent and
			// the field is cleared.
			if (props == null)
			{
				File f = new File(Paths.STARTUP_TASKS_SETTINGS_FILEPATH);
				if (!f.exists())
					f.createNewFile();
				taskListText.setText("");
				return;
			}
			
			String value = props.getProperty(key, "");

			taskListText.setText(value);
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	// =====================================================================
	// Get task list screen routine
	// =====================================================================
	private void taskListButton()
	{
		try
		{
			String tasks=taskListText.getText();
			// StringTokenizer drops empty tokens, so "a,,b" becomes the two items a and b; spaces
			// around commas stay part of the items.
			StringTokenizer st  = new StringTokenizer(tasks,",");

			ArrayList<String>  al = new ArrayList<String>();

			while (st.hasMoreTokens())
				al.add(st.nextToken());

			SelectItems si = new SelectItems(this,"tasks",al,false);
			// The field is replaced only when the picker reports saveData; otherwise the current
			// text is left as it was.
			if (si.saveData == true)
				taskListText.setText(si.itemsString);
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}
}
