/*
 * Shows task status for the running engine instance in three tabbed tables: tasks running now,
 * tasks run recently, and every task defined in the task files. Running and recent rows are built
 * from replies to EngineLauncher.getEngineReply, while all-task rows come from task files plus
 * per-task variables read through GetVariables. Each table's row Vector is cleared and refilled in
 * place by its refresh method, then rebound to its model. Refresh reloads all three, switching
 * tabs reloads the selected one, Save writes the Vectors to a tab-separated file, and Stop asks
 * the engine to stop the selected running task.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

//Window to display task information.
public class TaskInformationWindow extends JFrame implements ActionListener, ChangeListener
{
	private static final long serialVersionUID = 1L;

	// =====================================================================
	// Variable Declaration.
	// =====================================================================	
	private JTable  currentTasksTable;
	private JTable  recentTasksTable;
	private JTable  allTasksTable;

	private DefaultTableModel currentTasksModel;
	private DefaultTableModel recentTasksModel;
	private DefaultTableModel allTasksModel;
	
	/**
	 * Row data for the three tables; each element is a Vector of cell strings in the order of the
	 * matching column-name Vector. The same instances are passed to the models and later read by
	 * saveData.
	 */
	private Vector currentTasksVectorData;
	private Vector recentTasksVectorData;
	private Vector allTasksVectorData;

	private Vector currentTasksColumnNames;
	private Vector recentTasksColumnNames;
	private Vector allTasksColumnNames;
	
	private JButton refreshButton;
	private JButton saveButton;
	private JButton stopButton;
	
	/**
	 * Header labels shared by the three tables; each label's position in a column-name Vector must
	 * match the order in which the matching refresh method adds cells to a row.
	 */
	private String taskTitle = "Task Title";
	private String taskType = "Task Type";
	private String comment = "Comment";
	private String instance = "Instance";
	private String startTime = "Start Time";
	private String exitCode = "Exit Code";
	private String endTime = "End Time";
	private String runTime = "Run Time";


	// =====================================================================
	// Constructor method.
	// =====================================================================	
	public TaskInformationWindow()
	{
		setTitle("Task information - current engine instance");

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // The frame takes 75% of the screen width and 65% of its height; on a 1920x1080 screen
        // that is 1440x702.
        int frameWidth = (scrnSize.width*15)/20;
        int frameHeight = (scrnSize.height*13)/20;
        setBounds(new Rectangle(0,0,frameWidth,frameHeight));	
        this.getContentPane().setLayout(new BorderLayout(10,10));
        
		this.setIconImage(MainToolbar.getApplicationImage());
		
//		CURRENTLY ACTIVE task table.
		currentTasksColumnNames = new Vector();
		currentTasksColumnNames.add(taskTitle);
		currentTasksColumnNames.add(instance);
		currentTasksColumnNames.add(startTime);
        
        currentTasksVectorData = new Vector();
		currentTasksModel = new DefaultTableModel();
		// The model is bound before refreshCurrentVectorData runs so the refresh can refill the
		// same Vector and rebind it; if the engine gives no reply, the table starts empty.
		currentTasksModel.setDataVector(currentTasksVectorData, currentTasksColumnNames);
        refreshCurrentVectorData();
        
        currentTasksTable = new JTable(currentTasksModel);
        currentTasksTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        currentTasksTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        currentTasksTable.getTableHeader().setReorderingAllowed(false);
        JScrollPane currentTasksScrollPane = new JScrollPane(currentTasksTable,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        JPanel currentTasksPanel = new JPanel(new BorderLayout());
        currentTasksPanel.add(currentTasksScrollPane,BorderLayout.CENTER);
        
//      RECENTLY RUN task table.
		recentTasksColumnNames = new Vector();
		recentTasksColumnNames.add(taskTitle);
		recentTasksColumnNames.add(instance);
		recentTasksColumnNames.add(exitCode);
		recentTasksColumnNames.add(startTime);
        recentTasksColumnNames.add(endTime);
        recentTasksColumnNames.add(runTime);

		recentTasksVectorData = new Vector();
		recentTasksModel = new DefaultTableModel();
		recentTasksModel.setDataVector(recentTasksVectorData, recentTasksColumnNames);
		refreshRecentVectorData();
        
		recentTasksTable = new JTable(recentTasksModel);
		recentTasksTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		recentTasksTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		recentTasksTable.getTableHeader().setReorderingAllowed(false);
        JScrollPane recentTasksScrollPane = new JScrollPane(recentTasksTable,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        JPanel recentTasksPanel = new JPanel(new BorderLayout());
        recentTasksPanel.add(recentTasksScrollPane,BorderLayout.CENTER);

//      ALL task table.
		allTasksColumnNames = new Vector();
		allTasksColumnNames.add(taskTitle);
		allTasksColumnNames.add(taskType);
		allTasksColumnNames.add(comment);
		allTasksColumnNames.add(instance);
		allTasksColumnNames.add(exitCode);
        allTasksColumnNames.add(startTime);
        allTasksColumnNames.add(endTime);
        allTasksColumnNames.add(runTime);

        allTasksVectorData = new Vector();
		allTasksModel = new DefaultTableModel();
		allTasksModel.setDataVector(allTasksVectorData, allTasksColumnNames);
        
		allTasksTable = new JTable(allTasksModel);
		allTasksTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		allTasksTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		allTasksTable.getTableHeader().setReorderingAllowed(false);
		// Unlike the other two tables, this one is filled from the task files rather than from an
		// engine reply.
		refreshAllVectorData();
		JScrollPane allTasksScrollPane = new JScrollPane(allTasksTable,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		JPanel allTasksPanel = new JPanel(new BorderLayout());
		allTasksPanel.add(allTasksScrollPane,BorderLayout.CENTER);
		
		JTabbedPane tp = new JTabbedPane();
		tp.addTab("Currently Running Tasks", currentTasksPanel);		
		tp.addTab("Recently Run Tasks", recentTasksPanel);
		tp.addTab("All Tasks", allTasksPanel);
		// Registered after all tabs are added, so selecting the first tab while building does not
		// fire stateChanged and trigger an extra refresh.
		tp.addChangeListener(this);
		
		this.getContentPane().add(tp,BorderLayout.CENTER);
		
		refreshButton = new JButton("Refresh");
		refreshButton.addActionListener(this);

		saveButton = new JButton("Save");
		saveButton.addActionListener(this);

		stopButton = new JButton("Stop");
		stopButton.addActionListener(this);
		
		JPanel topPanel = new JPanel(new FlowLayout());
		topPanel.add(refreshButton);
		topPanel.add(saveButton);
		topPanel.add(stopButton);
		
		this.getContentPane().add(topPanel,BorderLayout.NORTH);


		GuiUtils.centerMe(this);	
		setVisible(true);
	}
	
	// =====================================================================
	// Button handler.
	// =====================================================================
	public void actionPerformed(ActionEvent e)
	{
		// Buttons are told apart by source object rather than action command, so changing a label
		// does not affect dispatch.
		Object evt = e.getSource();		
		if (evt == refreshButton)
		{
			refreshCurrentVectorData();
			refreshRecentVectorData();
			refreshAllVectorData();
		}
		else if (evt == saveButton)
			saveData();
		else if (evt == stopButton)
			stopTask();
	}
	
	// =====================================================================
	// Stop task.
	// =====================================================================
	private void stopTask()
	{
		// getSelectedRow returns -1 when nothing is selected; column 0 of the running table holds
		// the task title.
		int row = currentTasksTable.getSelectedRow();
		if (row == -1)
		{
			JOptionPane.showMessageDialog(this,"Please select a running task from Currently Running Tasks List");
			return;
		}
		String taskTitle = currentTasksTable.getValueAt(row,0).toString();
		
		// The request is the word STOP_TASK and the task title joined by ^; the engine's reply is
		// shown to the user unchanged.
		String msg = "STOP_TASK^" + taskTitle;
		String reply = EngineLauncher.getEngineReply(msg);
		JOptionPane.showMessageDialog(this,reply);
	}
	
	// =====================================================================
	// Save currently shown task data to a file.
	// =====================================================================
	private void saveData()
	{
		BufferedWriter bw = null;
		try
		{
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			
			// Cancelling or closing the chooser skips writing and shows no message.
			int returnVal = chooser.showOpenDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				String file = chooser.getSelectedFile().getPath();
				bw = new BufferedWriter(new FileWriter(file));

				// Each section is a heading line followed by one line per row, with a tab after
				// every cell, so each row ends with a trailing tab; a blank line separates
				// sections.
				bw.write("Current Running Tasks");
				bw.newLine();

				for (int i=0; i<currentTasksVectorData.size(); i++)
				{
					Vector v = (Vector) currentTasksVectorData.get(i);
					for (int j=0; j<v.size(); j++)
					{
						// Null cells are written as empty strings so later columns keep their
						// places.
						bw.write(v.get(j) == null ? "" : v.get(j).toString());
						bw.write("\t");
					}
					bw.newLine();
				}
				
				bw.newLine();
				bw.write("Recently Run Tasks");
				bw.newLine();

				for (int i=0; i<recentTasksVectorData.size(); i++)
				{
					Vector v = (Vector) recentTasksVectorData.get(i);
					for (int j=0; j<v.size(); j++)
					{
						bw.write(v.get(j).toString());
						bw.write("\t");
					}
					bw.newLine();
				}
				
				bw.newLine();
				bw.write("All Tasks");
				bw.newLine();

				for (int i=0; i<allTasksVectorData.size(); i++)
				{
					Vector v = (Vector) allTasksVectorData.get(i);
					for (int j=0; j<v.size(); j++)
					{
						Object cell = v.get(j);
						if (cell != null)
							bw.write(cell.toString());
						else
							bw.write("");
						bw.write("\t");
					}
					bw.newLine();
				}

				// Reached only when every write succeeds; on an exception the writer is closed
				// below and an error is shown.
				bw.close();
				
				JOptionPane.showMessageDialog(this, "Task information saved to: " + file);
			}			
		}
		catch(Exception e)
		{
			Log.debug(e);
			JOptionPane.showMessageDialog(this, "Task information could not be saved: " + e.getMessage(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			if (bw != null)
				try { bw.close(); } catch (Exception ignored) {}
		}
	}
	
	// =====================================================================
	// Get Currently running task details and show in table.
	// GET_RUNNING_TASKS
	// =====================================================================
	private void refreshCurrentVectorData()
	{
		// A null reply means the engine did not answer; the message names the configured engine
		// port, and the table keeps its previous rows because the method returns before clearing.
		String info = EngineLauncher.getEngineReply("GET_RUNNING_TASKS");
		if (info == null)
		{
			String out = MessagesGui.getString("GuiEngineUtils.engSerNoRepMsg") +
				Paths.line +
				MessagesGui.getString("GuiEngineUtils.engSerFai1Msg") +
				Integer.toString(Engine.getEnginePort()) +
				MessagesGui.getString("GuiEngineUtils.engSerFai2Msg");
			Log.log(Log.act,out);
			JOptionPane.showMessageDialog(null,out,MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// A reply equal to the shutdown message is shown as an error and also leaves the table
		// unchanged.
		if (info.equals(Messages.getString("EngineLauncher.engShutdownMsg")))
		{
			JOptionPane.showMessageDialog(null,Messages.getString("EngineLauncher.engShutdownMsg"),MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
			return;
		}

		currentTasksVectorData.removeAllElements();
		
		// The reply is a comma-separated list of task titles; each row adds that title's
		// ::Instance and ::LastRunStartTime task variables. Rows are inserted at index 0, so the
		// order is reversed: a reply of A,B shows B above A.
		StringTokenizer st  = new StringTokenizer(info,",");
		while (st.hasMoreTokens()) {
			String title = st.nextToken();
			Vector<String> currentTaskVector = new Vector<String>();
			currentTaskVector.add(title);
			String varKey = title + "::Instance";
			String instance = GetVariables.getTaskVariableValue(varKey);
			currentTaskVector.add(instance);
			varKey = title + "::LastRunStartTime";
			String startTime = GetVariables.getTaskVariableValue(varKey);
			currentTaskVector.add(startTime);
			currentTasksVectorData.add(0,currentTaskVector);
		}
		
		// Rebinding the same refilled Vector to the model makes the table redraw with the new
		// rows.
		currentTasksModel.setDataVector(currentTasksVectorData, currentTasksColumnNames);
	}

	// =====================================================================
	// Get Previously run task details and show in table.
	// =====================================================================
	private void refreshRecentVectorData()
	{
		String info = EngineLauncher.getEngineReply("GET_RECENT_TASKS_INFORMATION");
		if (info == null)
		{
			String out = MessagesGui.getString("GuiEngineUtils.engSerNoRepMsg") +
				Paths.line +
				MessagesGui.getString("GuiEngineUtils.engSerFai1Msg") +
				Integer.toString(Engine.getEnginePort()) +
				MessagesGui.getString("GuiEngineUtils.engSerFai2Msg");
			Log.log(Log.act,out);
			JOptionPane.showMessageDialog(null,out,MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if (info.equals(Messages.getString("EngineLauncher.engShutdownMsg")))
		{
			JOptionPane.showMessageDialog(null,Messages.getString("EngineLauncher.engShutdownMsg"),MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		recentTasksVectorData.removeAllElements();
		
		// Records are separated by ^ and fields within a record by #, taken in the order of the
		// recent-table columns. StringTokenizer skips empty tokens, so an empty field such as in
		// t##2 shifts the following values one column left. Records are inserted at index 0, so
		// the last record in the reply appears first.
		StringTokenizer st  = new StringTokenizer(info,"^");
		while (st.hasMoreTokens()) {
			StringTokenizer st1 = new StringTokenizer(st.nextToken(),"#");
			Vector<String> currentTaskVector = new Vector<String>();
			while (st1.hasMoreTokens()) {
				currentTaskVector.add(st1.nextToken());
			}
			recentTasksVectorData.add(0,currentTaskVector);
		}
		
		recentTasksModel.setDataVector(recentTasksVectorData, recentTasksColumnNames);
	}

	// =====================================================================
	// Get Task list details and show in table.
	// =====================================================================
	private void refreshAllVectorData()
	{
		// Cleared before reading so rows never pile up across refreshes; rows are appended in the
		// order ReadData.getTaskFiles returns the files.
		allTasksVectorData.removeAllElements();
		
		Vector fileList  = ReadData.getTaskFiles();	
		for (int i=0; i<fileList.size(); i++)			
		{
			Vector<String> currentTaskVector = new Vector<String>();
			File f = (File) fileList.get(i);
			// The title read from the file is also the prefix for every task variable looked up
			// below, as in Title::ExitCode.
			String taskTitle = ReadData.getPar(f.getAbsolutePath(),"Task.TASK_TITLE");
			currentTaskVector.add(taskTitle);
			// The stored task type is used as a key into Messages to get its display text.
			currentTaskVector.add(Messages.getString(ReadData.getPar(f.getAbsolutePath(),"Task.TASK_TYPE")));
			currentTaskVector.add(ReadData.getPar(f.getAbsolutePath(),"Task.COMMENT"));
			String varKey = taskTitle + "::Instance";
			String instance = GetVariables.getTaskVariableValue(varKey);
			currentTaskVector.add(instance);
			varKey = taskTitle + "::ExitCode";
			String exitCode = GetVariables.getTaskVariableValue(varKey);
			currentTaskVector.add(exitCode);
			varKey = taskTitle + "::LastRunStartTime";
			String startTime = GetVariables.getTaskVariableValue(varKey);
			currentTaskVector.add(startTime);
			varKey = taskTitle + "::LastRunEndTime";
			String endTime = GetVariables.getTaskVariableValue(varKey);
			currentTaskVector.add(endTime);
			varKey = taskTitle + "::LastRunRunTime";
			String runTime = GetVariables.getTaskVariableValue(varKey);
			currentTaskVector.add(runTime);
			allTasksVectorData.add(currentTaskVector);
		}
		
		allTasksModel.setDataVector(allTasksVectorData, allTasksColumnNames);

	}	
	
	// =====================================================================
	// Enable stop button only on the currently running tab and refresh the selected tab.
	// =====================================================================
	public void stateChanged(ChangeEvent e)
	{
		int index = ((JTabbedPane) e.getSource()).getSelectedIndex();
		// Tab indexes follow the addTab order in the constructor: 0 running, 1 recent, 2 all. Stop
		// is enabled only on the running tab, since stopTask reads its selection from the running
		// table.
		if (index == 0)
		{
			stopButton.setEnabled(true);
			refreshCurrentVectorData();
		}
		else if (index == 1)
		{
			stopButton.setEnabled(false);
			refreshRecentVectorData();
		}
		else if (index == 2)
		{
			stopButton.setEnabled(false);
			refreshAllVectorData();
		}
	}
}
