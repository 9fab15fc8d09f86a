/*
 * Shows schedule information in three tabs. The active and the completed/suspended schedules come
 * as text replies from the running engine. All schedules are read from schedule files on disk plus
 * stored task variables. Each tab keeps its own column-name and row Vectors, which are handed to a
 * DefaultTableModel. The refresh methods clear and refill those row Vectors and then set them on
 * the model again so the table redraws. The constructor builds and fills the tables once and shows
 * the frame; Refresh re-queries the two engine lists, and Save writes the rows of all three
 * Vectors to a tab-separated text file.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Schedule;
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

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

/**
 * The window is its own listener for both buttons, and actionPerformed tells them apart by
 * comparing the event source.
 */
public class ScheduleInformationWindow extends JFrame implements ActionListener { 

	private static final long serialVersionUID = 1L;
	/**
	 * The three tables, models and Vectors form parallel sets, one per tab: active,
	 * completed/suspended and all schedules.
	 */
	private JTable currentSchedulesTable,recentSchedulesTable,allSchedulesTable;
	private DefaultTableModel currentSchedulesModel,recentSchedulesModel,allSchedulesModel;
	/**
	 * Each row Vector holds one Vector per table row, and each model is given these same Vectors.
	 * saveData therefore writes whatever the refresh methods last put in them.
	 */
	private Vector currentSchedulesVectorData,recentSchedulesVectorData,allSchedulesVectorData,currentSchedulesColumnNames,recentSchedulesColumnNames,allSchedulesColumnNames;
	private JButton refreshButton,saveButton;
	/**
	 * These header texts are also the column identifiers that getColumn looks up below, so
	 * changing them changes both the header and the lookup.
	 */
	private String scheduleTitle = "Schedule Title";
	private String scheduleTime = "Start Time";
	
	
	/**
	 * Creating the window also fills every table and makes the frame visible, so callers need no
	 * further setup call.
	 */
	public ScheduleInformationWindow() {
		super();
	
		setTitle("Schedule information - current engine instance");

		Toolkit toolkit=Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // The frame is three quarters of the screen width and 13/20 of its height; a 1920x1080
        // screen gives 1440x702.
        int frameWidth = 3*scrnSize.width/4;
        int frameHeight = 13*scrnSize.height/20;
        // The origin position is only provisional, because GuiUtils.centerMe moves the frame
        // before it is shown.
        setBounds(new java.awt.Rectangle(0,0,frameWidth,frameHeight));
		getContentPane().setLayout(new BorderLayout(10,10));
		setIconImage(MainToolbar.getApplicationImage());
		
		// current schedules table
		currentSchedulesColumnNames = new Vector();
		currentSchedulesColumnNames.add(scheduleTitle);
		currentSchedulesColumnNames.add(scheduleTime);
		currentSchedulesVectorData = new Vector();
		currentSchedulesModel = new DefaultTableModel();
		// The model is bound to the still-empty Vector first. If the engine query below fails, the
		// table still has its two columns and no rows.
		currentSchedulesModel.setDataVector(currentSchedulesVectorData,currentSchedulesColumnNames);
		refreshCurrentVectorData();
		currentSchedulesTable = new JTable(currentSchedulesModel);
		currentSchedulesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		currentSchedulesTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		currentSchedulesTable.getTableHeader().setReorderingAllowed(false);
		// Both columns get a 200-pixel minimum width while AUTO_RESIZE_ALL_COLUMNS shares out any
		// extra width.
		currentSchedulesTable.getColumn(scheduleTitle).setMinWidth(200);
		currentSchedulesTable.getColumn(scheduleTime).setMinWidth(200);
		JScrollPane currentSchedulesScrollPane = new JScrollPane(currentSchedulesTable,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		JPanel currentSchedulesPanel = new JPanel(new BorderLayout());
		currentSchedulesPanel.add(currentSchedulesScrollPane,BorderLayout.CENTER);
		
		// recent schedules table
		recentSchedulesColumnNames = new Vector();
		recentSchedulesColumnNames.add(scheduleTitle);
		recentSchedulesColumnNames.add(scheduleTime);
		recentSchedulesVectorData = new Vector();
		recentSchedulesModel = new DefaultTableModel();
		// The refresh here runs before the model is bound, unlike the active tab. This still works
		// because refreshRecentVectorData ends with its own setDataVector on success, and the next
		// line binds the Vectors in every case.
		refreshRecentVectorData();
		recentSchedulesModel.setDataVector(recentSchedulesVectorData,recentSchedulesColumnNames);
		recentSchedulesTable = new JTable(recentSchedulesModel);
		recentSchedulesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		recentSchedulesTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		recentSchedulesTable.getTableHeader().setReorderingAllowed(false);
		JScrollPane recentSchedulesScrollPane = new JScrollPane(recentSchedulesTable,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		JPanel recentSchedulesPanel = new JPanel(new BorderLayout());
		recentSchedulesPanel.add(recentSchedulesScrollPane,BorderLayout.CENTER);
		
		//all schedules table
		allSchedulesColumnNames = new Vector();
		// There are 18 headers, and refreshAllVectorData must add each row's cells in exactly this
		// order, because cells are matched to columns only by position.
		allSchedulesColumnNames.add(Messages.getString("Task.TASK_TYPE")); 
		allSchedulesColumnNames.add(Messages.getString("Schedule.SCHEDULE_TITLE"));
		allSchedulesColumnNames.add(Messages.getString("Task.TASK_TITLE"));
		allSchedulesColumnNames.add(Messages.getString("Task.COMMENT"));
		allSchedulesColumnNames.add(Messages.getString(Schedule.NEXT_RUN));
		allSchedulesColumnNames.add(Messages.getString(Schedule.LAST_SCHEDULED_RUN));
		allSchedulesColumnNames.add(Messages.getString(Schedule.LAST_SCHEDULED_RUN_EXIT_CODE));
		allSchedulesColumnNames.add(Messages.getString("Schedule.FREQUENCY"));
		allSchedulesColumnNames.add(Messages.getString("Schedule.PERIOD"));
		allSchedulesColumnNames.add(Messages.getString("Schedule.HOUR"));
		allSchedulesColumnNames.add(Messages.getString("Schedule.MINUTE"));
		allSchedulesColumnNames.add(Messages.getString("Schedule.RUN_HOURS"));
		allSchedulesColumnNames.add(Messages.getString("Schedule.RUN_DAYS"));
		allSchedulesColumnNames.add(Messages.getString("Schedule.RUN_MONTHS"));
		allSchedulesColumnNames.add(Messages.getString("Schedule.RUN_DATES"));
		allSchedulesColumnNames.add(Messages.getString("Schedule.RUN_WEEKS"));
		allSchedulesColumnNames.add(Messages.getString("Schedule.START_DATE"));
		allSchedulesColumnNames.add(Messages.getString("Schedule.END_DATE"));		
		allSchedulesVectorData = new Vector();
		allSchedulesModel = new DefaultTableModel();
		allSchedulesModel.setDataVector(allSchedulesVectorData,allSchedulesColumnNames);
		allSchedulesTable = new JTable(allSchedulesModel);
		// Automatic resizing is off, so the 18 columns keep their widths and the always-visible
		// horizontal scrollbar is used instead of squeezing them.
		allSchedulesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		allSchedulesTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		allSchedulesTable.getTableHeader().setReorderingAllowed(false);
		refreshAllVectorData();
		JScrollPane allSchedulesScrollPane = new JScrollPane(allSchedulesTable,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		JPanel allSchedulesPanel = new JPanel(new BorderLayout());
		allSchedulesPanel.add(allSchedulesScrollPane,BorderLayout.CENTER);
		
		JTabbedPane tp = new JTabbedPane();
		tp.addTab("Active Schedules",currentSchedulesPanel);
		tp.addTab("Completed/Suspended Schedules",recentSchedulesPanel);
		tp.addTab("All Schedules",allSchedulesPanel);
		
		getContentPane().add(tp,BorderLayout.CENTER);
		
		refreshButton = new JButton("Refresh");
		refreshButton.addActionListener(this);
		
		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		
		JPanel topPanel = new JPanel(new FlowLayout());
		topPanel.add(refreshButton);
		topPanel.add(saveButton);
		
		getContentPane().add(topPanel,BorderLayout.NORTH);
		
		GuiUtils.centerMe(this);
		setVisible(true);
	}


	public void actionPerformed(ActionEvent e) {
		Object evt = e.getSource();
		// Refresh re-queries only the active and completed/suspended lists. The All Schedules tab
		// keeps the rows read from files when the window was created.
		if (evt == refreshButton) {
			refreshCurrentVectorData();
			refreshRecentVectorData();
		}
		else if (evt == saveButton) {
			saveData();
		} 
	}
	
		
/**
 * Writes three labelled sections (current, recent and all) as plain text, one table row per line.
 * Any exception is only logged with Log.debug, and no message is shown.
 */
private void saveData() {
	try {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		// Cancel or an error writes nothing. An open dialog is
		// used, so the chosen file is overwritten without asking.
		if (returnVal == JFileChooser.APPROVE_OPTION) {	//approve button
			String file = chooser.getSelectedFile().getPath();
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			// current schedules
			bw.write("Current Schedules");
			bw.newLine();
			// Every cell is followed by a tab, the last one included, so each row line ends with a
			// tab. An empty line separates the sections.
			for (int i=0;i<currentSchedulesVectorData.size();i++) {
				Vector v = (Vector)currentSchedulesVectorData.get(i);
				for (int j=0;j<v.size();j++) {
					bw.write(v.get(j).toString());
					bw.write("\t");
				}
				bw.newLine();
			}
			bw.newLine();
			// recent schedules
			bw.write("Recent Schedules");
			bw.newLine();
			for (int i=0;i<recentSchedulesVectorData.size();i++) {
				Vector v = (Vector)recentSchedulesVectorData.get(i);
				for (int j=0;j<v.size();j++) {
					bw.write(v.get(j).toString());
					bw.write("\t");
				}
				bw.newLine();
			}
			bw.newLine();
			// all schedules
			bw.write("All Schedules");
			bw.newLine();
			for (int i=0;i<allSchedulesVectorData.size();i++) {
				Vector v = (Vector)allSchedulesVectorData.get(i);
				for (int j=0;j<v.size();j++) {
					Object cell = v.get(j);
					// A null cell is written as an empty string, so the tab still follows and
					// later cells stay in their columns.
					if (cell != null) bw.write(cell.toString());
					else bw.write("");
					bw.write("\t");
				}
				bw.newLine();
			}
			bw.close();
			JOptionPane.showMessageDialog(this,"Schedule information saved to: "+file);
		}
	} catch (Exception e) {Log.debug(e);}	
} 
	
		
	/**
	 * Asks the engine for the active schedules and rebuilds the first table from the reply text.
	 */
	private void refreshCurrentVectorData() {
		try {
			String info = EngineLauncher.getEngineReply("GET_ACTIVE_SCHEDULES_INFORMATION");
			// A null reply means the engine gave no answer. The error text includes the engine
			// port, is logged, and is shown in a dialog. With the engine down, one Refresh click
			// shows this dialog once here and once from the recent query.
			if (info == null) {
				String out = MessagesGui.getString("GuiEngineUtils.engSerNoRepMsg") 
				+ Paths.line + MessagesGui.getString("GuiEngineUtils.engSerFai1Msg") + Integer.toString(Engine.getEnginePort()) + MessagesGui.getString("GuiEngineUtils.engSerFai2Msg");
				Log.log(Log.act,out);
				JOptionPane.showMessageDialog(null,out,MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
				return;
			}
			// A reply equal to the engine's shutdown message is shown as an error instead of being
			// parsed as data.
			if (info.equals(Messages.getString("EngineLauncher.engShutdownMsg"))) {
				JOptionPane.showMessageDialog(null,Messages.getString("EngineLauncher.engShutdownMsg"),MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The rows are cleared only after both checks, so a failed query leaves the previous
			// rows on screen.
			currentSchedulesVectorData.removeAllElements();
			// Records are separated by '^' and fields by '#'. For example, "A#10:00^B#11:00"
			// yields the rows [A, 10:00] and [B, 11:00].
			StringTokenizer st = new StringTokenizer(info,"^");
			while (st.hasMoreTokens()) {
				// StringTokenizer skips empty tokens, so an empty field such as in "A##x" is
				// dropped and the fields after it move one column to the left.
				StringTokenizer st1 = new StringTokenizer(st.nextToken(),"#");
				Vector currentVector = new Vector();
				while(st1.hasMoreTokens()) {
					currentVector.add(st1.nextToken());
				}
				// Inserting at index 0 reverses the reply order; the example above is displayed as
				// B first, then A.
				currentSchedulesVectorData.add(0,currentVector);	// add vector containing all info about one schedule
			}
			currentSchedulesModel.setDataVector(currentSchedulesVectorData,currentSchedulesColumnNames);
		} catch (Exception e) {Log.debug(e);}
	}
	
	/**
	 * Same parsing and error handling as refreshCurrentVectorData, but it sends
	 * GET_RECENT_SCHEDULES_INFORMATION and fills the completed/suspended table.
	 */
	private void refreshRecentVectorData() {
		try {
			String info = EngineLauncher.getEngineReply("GET_RECENT_SCHEDULES_INFORMATION");
			if (info == null) {
				String out = MessagesGui.getString("GuiEngineUtils.engSerNoRepMsg") 
				+ Paths.line + MessagesGui.getString("GuiEngineUtils.engSerFai1Msg") + Integer.toString(Engine.getEnginePort()) + MessagesGui.getString("GuiEngineUtils.engSerFai2Msg");
				Log.log(Log.act,out);
				JOptionPane.showMessageDialog(null,out,MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (info.equals(Messages.getString("EngineLauncher.engShutdownMsg"))) {
				JOptionPane.showMessageDialog(null,Messages.getString("EngineLauncher.engShutdownMsg"),MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
				return;
			}
			recentSchedulesVectorData.removeAllElements();
			StringTokenizer st = new StringTokenizer(info,"^");
			while (st.hasMoreTokens()) {
				StringTokenizer st1 = new StringTokenizer(st.nextToken(),"#");
				Vector currentVector = new Vector();
				while(st1.hasMoreTokens()) {
					currentVector.add(st1.nextToken());
				}
				recentSchedulesVectorData.add(0,currentVector);	// add vector containing all info about one schedule
			}
			recentSchedulesModel.setDataVector(recentSchedulesVectorData,recentSchedulesColumnNames);
		} catch (Exception e) {Log.debug(e);}
	}
	
	
	/**
	 * Builds one row per schedule file from parameters read out of the file and from task
	 * variables stored under the task title.
	 */
	private void refreshAllVectorData() {
		try {
			allSchedulesVectorData.removeAllElements();
			Vector fileList = ReadData.getScheduleFiles();
			for (int i=0;i<fileList.size();i++) {
				Vector currentTaskVector = new Vector();
				File f = (File)fileList.get(i);
				String taskTitle = ReadData.getPar(f.getAbsolutePath(),"Task.TASK_TITLE");
				// Files whose Task.TASK_TITLE is empty get no row, since the title is also needed
				// as the key for the variable lookups below.
				if (taskTitle.length() == 0) continue;
				// The stored task type is passed through Messages.getString, so the column shows
				// its localized text rather than the raw key.
				currentTaskVector.add(Messages.getString(ReadData.getPar(f.getAbsolutePath(),"Task.TASK_TYPE")));
				currentTaskVector.add(taskTitle);
				currentTaskVector.add(f.getName());
				currentTaskVector.add(ReadData.getPar(f.getAbsolutePath(),"Task.COMMENT"));
				// Task variables are looked up as "<task title>::<name>". For a task titled
				// Backup, the first lookup is "Backup::NextScheduledRun".
				currentTaskVector.add(GetVariables.getTaskVariableValue(taskTitle + "::NextScheduledRun"));
				currentTaskVector.add(GetVariables.getTaskVariableValue(taskTitle + "::LastScheduledRun"));
				currentTaskVector.add(GetVariables.getTaskVariableValue(taskTitle + "::LastScheduledRunExitCode"));
				currentTaskVector.add(ReadData.getPar(f.getAbsolutePath(),"Schedule.FREQUENCY"));
				String period = ReadData.getPar(f.getAbsolutePath(),"Schedule.PERIOD");
				// The period codes "0" to "5" map to the localized second, minute, hour, day, week
				// and month names. For example, "3" becomes the Schedule.DAY text, and any other
				// value is shown as stored.
				if (period.equals("0")) period = Messages.getString("Schedule.SECOND");
				else if (period.equals("1")) period = Messages.getString("Schedule.MINUTE");
				else if (period.equals("2")) period = Messages.getString("Schedule.HOUR");
				else if (period.equals("3")) period = Messages.getString("Schedule.DAY");
				else if (period.equals("4")) period = Messages.getString("Schedule.WEEK");
				else if (period.equals("5")) period = Messages.getString("Schedule.MONTH");
				currentTaskVector.add(period);
				currentTaskVector.add(ReadData.getPar(f.getAbsolutePath(),"Schedule.HOUR"));
				currentTaskVector.add(ReadData.getPar(f.getAbsolutePath(),"Schedule.MINUTE"));
				currentTaskVector.add(ReadData.getPar(f.getAbsolutePath(),"Schedule.RUN_HOURS"));
				currentTaskVector.add(ReadData.getPar(f.getAbsolutePath(),"Schedule.RUN_DAYS"));
				currentTaskVector.add(ReadData.getPar(f.getAbsolutePath(),"Schedule.RUN_MONTHS"));
				currentTaskVector.add(ReadData.getPar(f.getAbsolutePath(),"Schedule.RUN_DATES"));
				currentTaskVector.add(ReadData.getPar(f.getAbsolutePath(),"Schedule.RUN_WEEKS"));
				currentTaskVector.add(ReadData.getPar(f.getAbsolutePath(),"Schedule.START_DATE"));
				currentTaskVector.add(ReadData.getPar(f.getAbsolutePath(),"Schedule.END_DATE"));
				// Rows are appended in file-list order, unlike the engine tables, which reverse
				// their reply order.
				allSchedulesVectorData.add(currentTaskVector);
			}
			allSchedulesModel.setDataVector(allSchedulesVectorData,allSchedulesColumnNames);
		} catch (Exception e) {Log.debug(e);}
	}

	
}
