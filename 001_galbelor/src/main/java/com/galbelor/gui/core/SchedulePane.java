package com.galbelor.gui.core;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Holds the schedule tree, directory table and tips/properties tabs; the tree, its panels and the
 * last constructed instance are static, so only one pane is usable at a time.
 */
public class SchedulePane implements ActionListener {
	private static final File scheduleFolder = new File(Paths.SCHEDULES_FOLDER);

	private JTable scheduleTable;
	private String scheduleTableName = "SCHEDULE_TABLE";
	private String propFileHeader = "SCHEDULE_PANE_DATA";
	private static JTree tree;	// tree showing the folder structure
	private static JPanel treePane;
	private static ScheduleTableDirectoryModel directoryModel;
	private static JFrame mainFrame;

	private JScrollPane tableScrollPane; // used for directory listing
	private JScrollPane propertiesScrollPane; // used to display selected task
	private JScrollPane tipsScrollPane;
	private JTabbedPane tabbedPane;	// Select between tips and properties

	private JSplitPane splitPane;	// For the Task Panel, splits L and R sides of screen(tree | table)
	private JSplitPane rightSplit;	// For the Task Panel, splits the table and tabbed Panes

	private static JTextPane propertiesPane;	// text pane for properties
	private JTextPane tipsPane;	// text pane for tips
	private static JPanel treePanel;

	private JButton scheduleButton, refreshButton, refresh2Button, runTaskButton;
	private JButton columnWidthButton, columnSortButton;

	public static SchedulePane schedulePane;

	public SchedulePane(JFrame f){
		try{
			mainFrame = f;

			// create the tool bar for the tree
			scheduleButton = new JButton(MessagesGui.getString("SchedulePane.edit"), Images.SCHEDULE24);
			scheduleButton.setActionCommand("editSchedule");
			scheduleButton.setToolTipText(MessagesGui.getString("SchedulePane.newScheduleTooltip"));
			scheduleButton.setBorderPainted(false);
			scheduleButton.setHorizontalTextPosition(SwingConstants.CENTER);
			scheduleButton.setVerticalTextPosition(SwingConstants.BOTTOM);

			refreshButton = new JButton(MessagesGui.getString("SchedulePane.refresh"), Images.REFRESH24);
			refreshButton.setActionCommand("refresh");
			refreshButton.setToolTipText(MessagesGui.getString("SchedulePane.refreshTooltip"));
			refreshButton.setBorderPainted(false);
			refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
			refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);

			runTaskButton = new JButton(MessagesGui.getString("SchedulePane.run"), Images.RUN24);
			runTaskButton.setActionCommand("runTask");
			runTaskButton.setToolTipText(MessagesGui.getString("SchedulePane.runTaskTooltip"));
			runTaskButton.setBorderPainted(false);
			runTaskButton.setHorizontalTextPosition(SwingConstants.CENTER);
			runTaskButton.setVerticalTextPosition(SwingConstants.BOTTOM);

			scheduleButton.addActionListener(this);
			refreshButton.addActionListener(this);
			runTaskButton.addActionListener(this);

			// create the tool bar for the table
			columnWidthButton = new JButton(Images.COL_WIDTH24);
			columnWidthButton.setActionCommand("columnWidth");
			columnWidthButton.setToolTipText(MessagesGui.getString("SchedulePane.columnWidthToolTip"));
			columnWidthButton.setBorderPainted(false);

			refresh2Button = new JButton(Images.REFRESH24);
			refresh2Button.setActionCommand("refresh");
			refresh2Button.setToolTipText(MessagesGui.getString("TaskPane.refreshTooltip"));
			refresh2Button.setBorderPainted(false);

			columnSortButton = new JButton(Images.SORT24);
			columnSortButton.setActionCommand("columnSort");
			columnSortButton.setToolTipText(MessagesGui.getString("SchedulePane.columnSortToolTip"));
			columnSortButton.setBorderPainted(false);

			columnWidthButton.addActionListener(this);
			refresh2Button.addActionListener(this);
			columnSortButton.addActionListener(this);

			JToolBar tableToolBar = new JToolBar(SwingConstants.VERTICAL);
			tableToolBar.setFloatable(false);

			tableToolBar.add(refresh2Button);
			tableToolBar.add(columnSortButton);
			tableToolBar.add(columnWidthButton);
			tableToolBar.add(new FeedBack(getClass().getName()).getButton());
			tableToolBar.setBorderPainted(false);

			// the table containing the currently displayed folder
			directoryModel = new ScheduleTableDirectoryModel(scheduleFolder);

			scheduleTable = new JTable(directoryModel);
			scheduleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

			scheduleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			scheduleTable.getTableHeader().setReorderingAllowed(false);

			// Restores saved column widths from the settings file under the SCHEDULE_TABLE key;
			// the same key and file are used when saving.
			ColumnWidths.setColumnWidths(scheduleTableName, scheduleTable, ScheduleTableDirectoryModel.displayedScheduleTableColumns, Paths.SCHEDULE_PANE_SETTINGS_FILEPATH);

			tableScrollPane = new JScrollPane(scheduleTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

			JPanel tablePanel = new JPanel(new BorderLayout());
			tablePanel.add(tableToolBar, BorderLayout.EAST);
			tablePanel.add(tableScrollPane, BorderLayout.CENTER);

	        propertiesPane = new JTextPane();
	        propertiesPane.setContentType("text/html");
	        propertiesScrollPane = new JScrollPane(propertiesPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

	        tipsPane = new JTextPane();
	        this.displayTips();
	        tipsScrollPane = new JScrollPane(tipsPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

			tabbedPane = new JTabbedPane();
			tabbedPane.add(MessagesGui.getString("TaskPane.tipsTab"), tipsScrollPane);
			tabbedPane.add(MessagesGui.getString("TaskPane.propTab"), propertiesScrollPane);

			ScheduleTree tt = new ScheduleTree(directoryModel, this, propertiesPane, mainFrame);
			tree = (JTree) tt.getTree();
			treePane = (JPanel)tt.getTreePane();

			JToolBar treeToolBar = new JToolBar();
			treeToolBar.setFloatable(false);
			treeToolBar.add(scheduleButton);
			treeToolBar.add(runTaskButton);
			treeToolBar.add(refreshButton);
			treeToolBar.setBorderPainted(false);

			treePanel = new JPanel(new BorderLayout());
			treePanel.add(treeToolBar, BorderLayout.NORTH);
			treePanel.add(treePane, BorderLayout.CENTER);

			rightSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePanel, tabbedPane);
			rightSplit.setOneTouchExpandable(true);

			splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, rightSplit);
			splitPane.setOneTouchExpandable(true);

			// Set last, so if construction throws, the static reference keeps the previous
			// instance or stays null.
			schedulePane = this;
		}
		catch(Exception e){
			Log.debug(e);
		}
	}

	public JSplitPane getMainSplitPane(){
		return splitPane;
	}

	/**
	 * Must run after the constructor has set schedulePane. Divider locations as proportions only
	 * take effect once the split panes have a size, so both are deferred to the event thread.
	 */
	public static void startupConfiguration(){
		// Set the initial divider locations once the panes are shown
		SwingUtilities.invokeLater(
			    new Runnable()
			    {
			       public void run()
			       {
			    	   schedulePane.rightSplit.setDividerLocation(0.5);
			       }
			    }
		);

		SwingUtilities.invokeLater(
			    new Runnable()
			    {
			       public void run()
			       {
			    	   schedulePane.getMainSplitPane().setDividerLocation(0.3);
			       }
			    }
		);

	}

	public void actionPerformed(ActionEvent ae){
		try{
			String cmd = ae.getActionCommand();

			if(cmd.equals("editSchedule")){
				// edit the schedule for the selected task
				scheduleDialog(mainFrame);
			}
			else if(cmd.equals("runTask")){
				runTask();
			}
			else if(cmd.equals("refresh")){
				// Captures expansion and selection before the tree is rebuilt, because reloadTree
				// replaces the tree object.
				Enumeration e = tree.getExpandedDescendants(tree.getPathForRow(0));
				TreePath sp = tree.getSelectionPath();
				reloadTree(e, sp);
			}
			else if(cmd.equals("columnWidth")){
				ColumnWidths.saveColumnWidths(scheduleTableName, scheduleTable, ScheduleTableDirectoryModel.displayedScheduleTableColumns, Paths.SCHEDULE_PANE_SETTINGS_FILEPATH, propFileHeader, true);
			}
			else if(cmd.equals("columnSort")){
				new DirectorySortWindow(mainFrame, ScheduleTableDirectoryModel.displayedScheduleTableColumns, DirectorySortWindow.scheduleTable, tree);
			}
			else{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("SchedulePane.unknownComm"), MessagesGui.getString("All.error"),0);
			}
		}
		catch(Exception e){
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"),0);
			Log.debug(e);
		}
	}

	// Manually run the selected task
	private void runTask(){
		try{
			if(!EngineLauncher.isEngineRunning()){
				GlobalsGui.statusLabel.setText(MessagesGui.getString("SchedulePane.engShutdownMsg"));
				return;
			}

			// Check that the user has selected a task first
			TreePath tp = tree.getSelectionModel().getSelectionPath();
			if(tp == null){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("SchedulePane.selTask"));
				return;
			}
			// A single-component path is the root folder, which holds no task to run.
			if(tp.getPathCount() == 1){
				return;
			}

			TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
			File file = node.getFile();

			// retrieve the task title from the selected task
			String path = file.getPath();
			String taskTitle = ReadData.getPar(path, "Task.TASK_TITLE");

			// Engine message format is "RUN_TASK^" followed by the task title; with title "Backup"
			// it becomes "RUN_TASK^Backup".
			String msg = new StringBuffer("RUN_TASK^").append(taskTitle).toString();

			EngineLauncher.sendEngineServerMsg(msg);

			GlobalsGui.statusLabel.setText(MessagesGui.getString("SchedulePane.taskRunning"));
		}
		catch(Exception e){
			Log.debug(e);
		}
	}

	// Edit the schedule associated with a particular task
	private void scheduleDialog(JFrame f){
		try{
			// Check that the user has selected a file first and that it is not a directory
			TreePath tp = tree.getSelectionModel().getSelectionPath();
			if(tp == null){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("SchedulePane.selTask"));
				return;
			}

			// Paths of one or two components are the root or a top-level entry and are ignored
			// here, unlike runTask which only skips the root.
			if(tp.getPathCount() <= 2){
				return;
			}
			TreeFileNodeModel fileNode = (TreeFileNodeModel)tp.getLastPathComponent();
			File file = fileNode.getFile();

			if(file.isDirectory()){
				return;
			}

			// retrieve the task type and title from the selected task
			String path = file.getPath();
			String type = ReadData.getPar(path, "Task.TASK_TYPE");
			String title = ReadData.getPar(path, "Task.TASK_TITLE");

			new ScheduleWindow(f, type, title, true, path);
		}
		catch(Exception e){
			Log.debug(e);
		}
	}

	public static void refreshTree(){
		Enumeration e = tree.getExpandedDescendants(tree.getPathForRow(0));
		TreePath sp = tree.getSelectionPath();
		schedulePane.reloadTree(e, sp);
	}

	// Recreate the tree with (optionally) expanded paths in a vector
	public void reloadTree(Enumeration expandedPaths, TreePath selectedPath){
		try{
			// Load the file tree
			treePanel.remove(treePane);
			treePane = null;
			tree = null;

			directoryModel.setDirectory(scheduleFolder);

			ScheduleTree st = new ScheduleTree(directoryModel, this, propertiesPane, mainFrame);
			tree = (JTree) st.getTree();
			treePane = (JPanel)st.getTreePane();

			treePanel.add(treePane, BorderLayout.CENTER);
			treePanel.revalidate();

			// And expand the previous paths in the Enumeration if record not obsolete
			if(expandedPaths != null){
				// The enumeration is copied into a Vector because expandPaths walks the list
				// repeatedly.
				Vector expPaths = new Vector();
				while(expandedPaths.hasMoreElements()){
					expPaths.add(expandedPaths.nextElement());
				}
				expandPaths(expPaths);
			}

			// And select the previous row in the tree if it is not obsolete
			if(selectedPath != null){
				selectPath(selectedPath);
			}
		}
		catch(Exception e){
			Log.debug(e);
		}
	}

	/** Select the appropriate row for a TreePath - must be run after the TreePath has been created */
	private void selectPath(TreePath selectedPath){
			// Every visible row whose file matches is selected in turn, so only the last match
			// stays selected.
			int rows       = tree.getRowCount();
			String selFile = getFileFromTreePath(selectedPath);

			// Compare all the files in the visible tree with the file determined from the TreePath
			// and select the rows that match
			for(int i = 0; i < rows; i++){
				TreePath tp = tree.getPathForRow(i);
				String currFile = getFileFromTreePath(tp);
				if(selFile.equals(currFile)){
					tree.setSelectionPath(tp);
				}
  		}
	}

	/** Expand the appropriate nodes for a vector of TreePath's - must be run after the TreePaths have been created */
	private void expandPaths(Vector expandedPaths){
		// Extract each record in turn
		for(int j = 0; j < expandedPaths.size(); j++){
			// Row count is read per entry because earlier expansions add rows.
			int rows       = tree.getRowCount();
			TreePath expandPath = (TreePath)expandedPaths.get(j);
			String expFile = getFileFromTreePath(expandPath);

			// Compare all the files in the visible tree with the file determined from the TreePath
			// and expand the rows that match
			for(int i = 0; i < rows; i++){
				TreePath tp = tree.getPathForRow(i);
				String currFile = getFileFromTreePath(tp);
				if(expFile.equals(currFile) && !tree.isExpanded(tp)){
					tree.expandPath(tp);
					// After an expansion the visible rows change, so the whole list is rescanned;
					// recursion ends once every matching row is already expanded.
					expandPaths(expandedPaths);
				}
  		}
		}
	}

	/** From the given TreePath extract the associated path */
	private String getFileFromTreePath(TreePath treepath){
		try{
			TreeFileNodeModel fileNode = (TreeFileNodeModel)treepath.getLastPathComponent();
			File file = fileNode.getFile();
			return file.getPath();
		}
		catch(RuntimeException e){
			Log.debug(e);
			return "";
		}
	}

	/** Show the available schedule tips, skipping missing resources */
	private void displayTips(){
		try{
			String text = Paths.line;
			// Tips are probed for keys tip0 to tip24; a lookup returning text starting with "!" is
			// treated as missing and skipped, so gaps in numbering are allowed.
			for(int i = 0; i < 25; i++){
				String resource = new StringBuffer("SchedulePane.tip").append(Integer.toString(i)).toString();
				String tip = MessagesGui.getString(resource);
				if(!tip.startsWith("!")){
					text = new StringBuffer(String.valueOf(text)).append("*  ").append(tip).append(Paths.line).toString();
				}
			}
			text = new StringBuffer(String.valueOf(text)).append(Paths.line).toString();
			tipsPane.setText(text);
		}
		catch(Exception e){
			Log.debug(e);
		}
	}

}
