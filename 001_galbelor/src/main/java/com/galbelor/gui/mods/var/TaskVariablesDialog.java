/*
 * Shows every task variable in a one-column table, with each row reading "name = value". The rows
 * are gathered from all properties files in the variables folder and sorted as whole strings.
 * Refresh reloads the table in place, and the command-line button opens a TaskVariablesCommandline
 * window.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class TaskVariablesDialog extends JFrame implements ActionListener {
private static final long serialVersionUID=1L;
JButton cancelButton;
JButton helpButton;
JButton refreshButton;
JButton commandlineButton;
JTable variableList;
JLabel statusLabel;
DefaultTableModel variableModel;
JScrollPane variablePane;
/**
 * Kept in a field because the same text is both the button label and the value actionPerformed
 * compares against.
 */
String commandline=MessagesGui.getString("TaskVariablesDialog.commandlineMsg");

public TaskVariablesDialog()
{
	setTitle(MessagesGui.getString("Automize.variablesTaskList"));
	setBounds(new Rectangle(0,0,650,550));
	getContentPane().setLayout(new BorderLayout(10,10));
	
	helpButton=new JButton(MessagesGui.getString("All.help"));
	cancelButton=new JButton(MessagesGui.getString("All.cancel"));
	refreshButton=new JButton(MessagesGui.getString("SchedulePane.refresh"));
	commandlineButton=new JButton(commandline);
	statusLabel=new JLabel();

	//Initialize task list information into JTable -
	Object columnNames[]= {MessagesGui.getString("Automize.variablesTaskList")};
	// The model starts with one empty placeholder row. loadVariablesList clears all rows before
	// filling, so that row never stays.
	Object data[][]= new Object [1][columnNames.length];
	variableModel=new DefaultTableModel(data,columnNames);
	
	// Must run after the model exists and before the JTable is built on it.
	loadVariablesList();
	
	variableList=new JTable(variableModel);
	variableList.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
	ColumnWidths.setColumnWidths(variableList,columnNames);
	variableList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	variablePane=new JScrollPane(variableList);
	variablePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	variablePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	
	JPanel p1=new JPanel(new FlowLayout(FlowLayout.CENTER));
	p1.add(helpButton);
	p1.add(cancelButton);
	p1.add(refreshButton);
	p1.add(commandlineButton);
	p1.add(new FeedBack(this.getClass().getName()).getButton());
	getContentPane().add(p1,BorderLayout.NORTH);
	
	getContentPane().add(variablePane,BorderLayout.CENTER);
	
	JPanel p4=new JPanel(new GridLayout(1,1,10,10));
	p4.add(statusLabel);
	getContentPane().add(p4,BorderLayout.SOUTH);
	
	//Set up listeners -
	helpButton.addActionListener(this);
	cancelButton.addActionListener(this);
	refreshButton.addActionListener(this);
	commandlineButton.addActionListener(this);
	
	//Tell the user when no variables were found -
	if (variableModel.getRowCount()==0)
		statusLabel.setText(MessagesGui.getString("TaskVariablesDialog.noVarMsg"));
	
	pack();
	GuiUtils.centerMe(this);
	setIconImage(GlobalsGui.getApplicationImage());
	setVisible(true);

	new HelpFile(this);
}

/**
 * Dispatches on the button's label text, which is its default action command.
 */
public void actionPerformed(ActionEvent ae)
{
	String cmd=ae.getActionCommand();
	if (cmd.equals(MessagesGui.getString("All.help")))
		new HelpFile(MessagesGui.getString("Automize.variablesTaskList"));
	else if (cmd.equals(MessagesGui.getString("All.cancel")))
		cancel();
	else if (cmd.equals(MessagesGui.getString("SchedulePane.refresh")))
	{
		loadVariablesList();
		// Set even when reloading fails, since loadVariablesList only logs its errors.
		statusLabel.setText(MessagesGui.getString("TaskVariablesDialog.refreshedMsg"));
	}
	else if (cmd.equals(commandline))
		new TaskVariablesCommandline();
}

private void cancel()
{
	dispose();
}

/**
 * Empties the table, then rebuilds it from the files. Because the clearing comes first, an error
 * while reading leaves the table empty or holding only rows added before the error.
 */
private
void loadVariablesList()
{
	try
	{
		while (variableModel.getRowCount() > 0)
			variableModel.removeRow(0);

		ArrayList taskList=new ArrayList();
		File dir=new File(Paths.VARIABLES_FOLDER);
		String names[]=dir.list();
		
		for (int i=0; i<names.length; i++)
		{
			// The path is built by joining the folder and each listed name.
			Properties taskProps=UtilityMethods.loadProperties(Paths.VARIABLES_FOLDER+File.separator+names[i]);
			for (Enumeration enumer=taskProps.propertyNames(); enumer.hasMoreElements();)
			{
				String key=(String)enumer.nextElement();
				String val=taskProps.getProperty(key);
				taskList.add(key+" = "+val);
			}
		}
		// Sorting works on the combined "key = value" text, so rows are ordered by name first.
		Collections.sort(taskList);
		
		//Add data into the table -
		for (int i=0; i<taskList.size(); i++)
		{
			Object data[]={taskList.get(i)};
			variableModel.addRow(data);
		}
	}
	catch (Exception e)
	{
		Log.debug(e);
	}
}
}
