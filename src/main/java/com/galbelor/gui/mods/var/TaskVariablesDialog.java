/*
 * Shows the contents of one file in the task variables folder as a single-column table. A combo
 * lists every file name in that folder sorted; any selection change, or the refresh button, clears
 * the table and reloads it from the selected file. Files prefixed ARRAY-- are parsed as CSV and
 * shown one row per line in file order, while all others are read as properties and shown as
 * sorted "key = value" lines. A further button opens the TaskVariablesCommandline frame.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class TaskVariablesDialog extends JFrame implements ActionListener,ItemListener 
{
	private static final long serialVersionUID = 1L;
	
	// GUI items
    JButton cancelButton, helpButton, refreshButton, commandlineButton;
    JTable variableList;
    JLabel statusLabel;
    DefaultTableModel variableModel;
    JScrollPane variablePane;
    JComboBox taskBox;
    /**
     * Serves both as the button's text and as the action command matched in actionPerformed.
     */
    String commandline = MessagesGui.getString("TaskVariablesDialog.commandlineMsg"); 
    
    /**
     * Constructor
     */
    public TaskVariablesDialog()
    {
    	setTitle(MessagesGui.getString("Automize.variablesTaskList"));
    	setBounds(new Rectangle(0,0,650,550));
        getContentPane().setLayout(new BorderLayout(10,10));
        
        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        refreshButton = new JButton(MessagesGui.getString("SchedulePane.refresh"));
        commandlineButton = new JButton(commandline);
        statusLabel = new JLabel();
        Object[] columnNames = {MessagesGui.getString("Automize.variablesTaskList")};
        Object[][] data = new Object[1][columnNames.length]; 
        // The model starts with one empty placeholder row, removed by the first reload.
        variableModel = new DefaultTableModel(data, columnNames);
        variableList = new JTable(variableModel);
        variableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        variableList.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        variablePane = new JScrollPane(variableList);
        variablePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        variablePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // getVariablesList clears variableModel, so it must run after the model is created above;
        // the combo then auto-selects the first file name.
        taskBox = new JComboBox(getVariablesList());

        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(helpButton); p1.add(cancelButton); p1.add(refreshButton); p1.add(commandlineButton); p1.add(new FeedBack(getClass().getName()).getButton()); 
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p2.add(taskBox);
        JPanel p3 = new JPanel(new GridLayout(2,1));
        p3.add(p1); p3.add(p2);
        getContentPane().add(p3,BorderLayout.NORTH);
        getContentPane().add(variablePane,BorderLayout.CENTER);
        JPanel p4 = new JPanel(new GridLayout(1,1,10,10));
        p4.add(statusLabel);
        getContentPane().add(p4,BorderLayout.SOUTH);
        
        helpButton.addActionListener(this);
        cancelButton.addActionListener(this);
        refreshButton.addActionListener(this);
        commandlineButton.addActionListener(this);
        taskBox.addItemListener(this);

        // Fills the table for the initially selected file; a status message appears only when that
        // leaves no rows.
        loadVariablesList();
        if (variableModel.getRowCount()==0) statusLabel.setText(MessagesGui.getString("TaskVariablesDialog.noVarMsg"));
    	
        pack();
        GuiUtils.centerMe(this);
        setIconImage(MainToolbar.getApplicationImage());
        setVisible(true);
        new HelpFile(this);
    }
    /**
     * Get the variables names
     */
	private Object[] getVariablesList()
	{
		try
		{
	        while (variableModel.getRowCount() > 0) variableModel.removeRow(0);
			ArrayList<String> taskList = new ArrayList<String>();
			File dir = new File(Paths.VARIABLES_FOLDER);
			// list() returns names in no guaranteed order, hence the sort; a folder that cannot be
			// listed gives null, which is caught and yields an empty array.
			String[] names = dir.list();
			for (int i=0; i<names.length; i++)
			{
				taskList.add(names[i]);
			}
			Collections.sort(taskList);
			return taskList.toArray();
		}
	    catch (Exception e){Log.debug(e);}
		return new Object[0];
	}
	/**
	 * Action performed
	 */
	@Override
	public void actionPerformed(ActionEvent ae) 
	{
		String cmd = ae.getActionCommand();
		if (cmd.equals(MessagesGui.getString("All.help"))) new HelpFile(MessagesGui.getString("Automize.variablesTaskList"));
		else if (cmd.equals(MessagesGui.getString("All.cancel"))) cancel();
		else if (cmd.equals(MessagesGui.getString("SchedulePane.refresh"))) {loadVariablesList(); statusLabel.setText(MessagesGui.getString("TaskVariablesDialog.refreshedMsg"));}
		else if (cmd.equals(commandline)) new TaskVariablesCommandline();
	}
	/**
	 * Item state changed
	 */
	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		// A selection change fires both a deselect and a select event, but each reload clears the
		// table first, so rows are not duplicated.
		loadVariablesList();
	}
	/**
	 * Cancel
	 */
	private void cancel()
	{
		dispose();
	}
	/**
	 * Load the variables list
	 */
	private void loadVariablesList()
	{
		try
		{
	        while (variableModel.getRowCount() > 0) variableModel.removeRow(0);
			ArrayList<String> taskList = new ArrayList<String>();
			String name = "";
			try
			{
				// Throws when nothing is selected; an empty combo ends the reload with a cleared
				// table, otherwise the first entry is selected and name stays empty.
				name = taskBox.getSelectedItem().toString();
			}
			catch (Exception e)
			{
				if (taskBox.getItemCount()==0) return;
				taskBox.setSelectedIndex(0);
				Log.debug(e);
			}
			if (name.startsWith("ARRAY--"))
			{
				CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER+File.separator+name));
				// The parser is set to backslash escape, double-quote quoting, comma separators,
				// no skipped lines and trimmed leading whitespace.
				csv.setEscapeCharacter('\\');
				csv.setQuoteCharacter('"');
				csv.setSeperatorCharacter(',');
				csv.setLinesSkipped(0);
				csv.setIgnoreLeadingWhitespace(true);
				csv.setStrictQuotes(false);
				// Rows are read from 1 to getRowCount inclusive; commas become pipes and quotes
				// become spaces, so the string a,"b" shows as a| b .
				for (int i=1; i<=csv.getRowCount(); i++) {String row = csv.getRowString(i); row = row.replace(',','|'); row = row.replace('"',' '); taskList.add(row);}
			}
			else
			{
				Properties taskProps = UtilityMethods.loadProperties(Paths.VARIABLES_FOLDER+File.separator+name);
				// A null result from loadProperties leaves the list empty, giving an empty table.
				if (taskProps!=null)
				{
			        Enumeration<?> enumer = taskProps.propertyNames();
			        while (enumer.hasMoreElements()) 
			        {
			        	String key = (String)enumer.nextElement();
			        	String val = taskProps.getProperty(key);
			        	taskList.add(key+" = "+val);
			        }
			        // Only property lines are sorted; CSV rows keep the order they have in the
			        // file.
			        Collections.sort(taskList);
				}
			}
			for (int i=0; i<taskList.size(); i++)
			{
				Object[] data = {taskList.get(i)};
				// Each entry becomes one single-cell row in the table.
				variableModel.addRow(data);
			}
		}
	    catch (Exception e){Log.debug(e);}
	}
}
