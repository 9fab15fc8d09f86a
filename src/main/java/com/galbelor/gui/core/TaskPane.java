/*
 * Builds the task screen: a task tree with its own toolbar on the left, and on the right a
 * vertical split of a task table with a side toolbar above tabs for properties, variables and
 * tips. Toolbar buttons report to actionPerformed, which dispatches on the action command, or on
 * the event source for the info button, to the static and instance helpers. Static fields hold the
 * current tree, its model, the main frame and the last constructed pane, so the static editTask
 * and updateTaskTable need a TaskPane built first. Reloading replaces the whole tree and then
 * restores expansion and selection by matching file paths.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TaskPane implements ActionListener
	{
	/**
	 * Folder whose files the table and tree list; reloadTree resets the directory model to it
	 * before rebuilding.
	 */
	private final File taskFolder = new File(Paths.TASKS_FOLDER);
	
	private JTable taskTable; 
	/**
	 * Key under which this table's column widths are read and saved in the task pane settings
	 * file.
	 */
	private String taskTableName = "TASK_TABLE"; 
	private String propFileHeader = "TASK_PANE_DATA"; 
	
	/**
	 * Static and replaced on every reload, so updateTaskTable always inserts into the tree
	 * currently shown.
	 */
	private static DefaultTreeModel treeModel;
	private static JTree tree;
	private static JPanel treePane;
	private TaskTableDirectoryModel directoryModel;
	private static JFrame mainFrame;
	private JScrollPane tableScrollPane, propertiesScrollPane, variablesScrollPane, tipsScrollPane;
	private JTabbedPane tabbedPane;
	private JSplitPane splitPane, rightSplit;
	private JTextPane propertiesPane, variablesPane, tipsPane;
	private JPanel treePanel;
	
	private JButton scheduleButton, editTaskButton, searchButton, refreshButton,
					refresh2Button, runTaskButton, columnWidthButton, columnSortButton,
					liveUpdateButton, taskInfoButton;
	
	/**
	 * Set only at the end of a constructor run that throws nothing; updateTaskTable calls
	 * reloadTree through it.
	 */
	public static TaskPane taskPane;
	/**
	 * Holds "true" or "false" once loaded; null means the settings file has not been read yet.
	 */
	private static String liveUpdate = null;
	
	//TaskPane constructor
	public TaskPane(JFrame f)
		{ try{
		// Static, so the last frame passed in is the one editTask and the other dialogs use.
		mainFrame = f;
		
		//Initialize toolbar buttons for task tree
		scheduleButton = new JButton(MessagesGui.getString("TaskPane.scheduleMenu"), Images.SCHEDULE24);
		scheduleButton.setActionCommand("newSchedule");
		scheduleButton.setToolTipText(MessagesGui.getString("TaskPane.newScheduleTooltip"));
		scheduleButton.setBorderPainted(false);
		scheduleButton.setHorizontalTextPosition(SwingConstants.CENTER);
		scheduleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		
		editTaskButton = new JButton(MessagesGui.getString("TaskPane.editMenu"), Images.EDIT24);
		editTaskButton.setActionCommand("editTask");
		editTaskButton.setToolTipText(MessagesGui.getString("TaskPane.editTaskTooltip"));
		editTaskButton.setBorderPainted(false);
		editTaskButton.setHorizontalTextPosition(SwingConstants.CENTER);
		editTaskButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		
		refreshButton = new JButton(MessagesGui.getString("TaskPane.refreshMenu"), Images.REFRESH24);
		refreshButton.setActionCommand("refresh");
		refreshButton.setToolTipText(MessagesGui.getString("TaskPane.refreshTooltip"));
		refreshButton.setBorderPainted(false);
		refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
		refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		
		runTaskButton = new JButton(MessagesGui.getString("TaskPane.runMenu"), Images.RUN24);
		runTaskButton.setActionCommand("runTask");
		runTaskButton.setToolTipText(MessagesGui.getString("TaskPane.runTaskTooltip"));
		runTaskButton.setBorderPainted(false);
		runTaskButton.setHorizontalTextPosition(SwingConstants.CENTER);
		runTaskButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		
		//SearchTasks
		searchButton = new JButton("Search", Images.VIEW24);
		searchButton.setActionCommand("searchTask");
		searchButton.setToolTipText(MessagesGui.getString("TaskPane.runTaskTooltip"));
		searchButton.setBorderPainted(false);
		searchButton.setHorizontalTextPosition(SwingConstants.CENTER);
		searchButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		
		//Register the buttons for task tree with ActionListener
		scheduleButton.addActionListener(this);
		editTaskButton.addActionListener(this);
		refreshButton.addActionListener(this);
		runTaskButton.addActionListener(this);
		searchButton.addActionListener(this);
		
		//Toolbar buttons for right hand side task table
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
		columnSortButton.setToolTipText(MessagesGui.getString("TaskPane.columnSortToolTip"));
		columnSortButton.setBorderPainted(false);
		
		liveUpdateButton = new JButton(Images.CONNECT24);
		liveUpdateButton.setActionCommand("liveUpdate");
		liveUpdateButton.setToolTipText("Lookup engine for currently running tasks");
		liveUpdateButton.setBorderPainted(false);
		
		// No action command is set here, so actionPerformed recognises this button by its source
		// instead.
		taskInfoButton = new JButton(Images.INFO24);
		taskInfoButton.setToolTipText("Task Information Window");
		taskInfoButton.setBorderPainted(false);
		
		columnWidthButton.addActionListener(this);
		refresh2Button.addActionListener(this);
		columnSortButton.addActionListener(this);
		liveUpdateButton.addActionListener(this);
		taskInfoButton.addActionListener(this);
		
		JToolBar tableToolBar = new JToolBar(JToolBar.VERTICAL);
		tableToolBar.setFloatable(false);
		tableToolBar.add(taskInfoButton);
		tableToolBar.add(refresh2Button);
		tableToolBar.add(columnSortButton);
		tableToolBar.add(columnWidthButton);
		tableToolBar.add(liveUpdateButton);
		// This feedback button is added to the toolbar but is not registered with this listener.
		tableToolBar.add(new FeedBack(this.getClass().getName()).getButton());
		tableToolBar.setBorderPainted(false);
		
		// The same model is handed to TaskTree below and is reset in reloadTree, so table and tree
		// read the same folder.
		directoryModel = new TaskTableDirectoryModel(taskFolder);
	    taskTable = new JTable(directoryModel);
	    taskTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	   	taskTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    taskTable.getTableHeader().setReorderingAllowed(false);	    
	    // Restores widths saved earlier under taskTableName; the columnWidth command writes them
	    // back to the same file.
	    ColumnWidths.setColumnWidths(taskTableName, taskTable, TaskTableDirectoryModel.displayedTaskTableColumns, Paths.TASK_PANE_SETTINGS_FILEPATH);
	    
	    //The table
		tableScrollPane = new JScrollPane(taskTable, 
			ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS); 
		
		//Add the table and the toolbars to a panel
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(tableToolBar, BorderLayout.EAST);
		tablePanel.add(tableScrollPane, BorderLayout.CENTER);
		
		//Task properties tabs
		propertiesPane = new JTextPane();
		propertiesPane.setContentType("text/html");
		propertiesScrollPane = new JScrollPane (propertiesPane, 
											 ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
											 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		variablesPane = new JTextPane();
		variablesPane.setContentType("text/html");
		variablesScrollPane = new JScrollPane (variablesPane, 
											 ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
											 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		tipsPane = new JTextPane();
		// Must come after tipsPane is created, since displayTips writes straight into it.
		displayTips();
		tipsScrollPane = new JScrollPane (tipsPane, 
				 ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
				 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		tabbedPane = new JTabbedPane();
		tabbedPane.add(MessagesGui.getString("TaskPane.propTab"), propertiesScrollPane); 
		tabbedPane.add("Variables", variablesScrollPane);
		tabbedPane.add(MessagesGui.getString("TaskPane.tipsTab"), tipsScrollPane);
		
		//Initialise the task tree    			      
		TaskTree tt = new TaskTree(directoryModel, this, propertiesPane, variablesPane, mainFrame);
		tree = tt.getTree();
		treePane = tt.getTreePane();
		
		// The cast assumes TaskTree builds its JTree on a DefaultTreeModel; reloadTree repeats it
		// for each new tree.
		treeModel = (DefaultTreeModel)tree.getModel();
					
		JToolBar treeTopToolBar = new JToolBar();
		treeTopToolBar.setFloatable(false);
		treeTopToolBar.add(scheduleButton);
		treeTopToolBar.add(editTaskButton);
		treeTopToolBar.add(refreshButton);
		treeTopToolBar.add(searchButton);
		
		//separates the search and run Button
		treeTopToolBar.addSeparator(new Dimension(24,24));
		treeTopToolBar.add(runTaskButton);
		treeTopToolBar.setBorderPainted(false);
				
		treePanel = new JPanel(new BorderLayout());
		treePanel.add(treeTopToolBar, BorderLayout.NORTH);
		treePanel.add(treePane, BorderLayout.CENTER);
		
		rightSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePanel, tabbedPane);
		rightSplit.setOneTouchExpandable(true);
		// Integer arithmetic multiplies before dividing, so a 1080 pixel high screen puts the
		// divider at 1080*40/100 = 432.
		rightSplit.setDividerLocation(Toolkit.getDefaultToolkit().getScreenSize().height * 40/100 );
		
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, rightSplit);
        // Same rule for width: a 1920 pixel wide screen gives 1920*25/100 = 480 pixels for the
        // tree side.
        splitPane.setDividerLocation(Toolkit.getDefaultToolkit().getScreenSize().width * 25/100);
        splitPane.setOneTouchExpandable(true);
        
        //make this object accessible
        taskPane = this;
		}catch (Exception e){Log.debug(e);}}
	
	//Returns the JSplitPane
	public JSplitPane getMainSplitPane()
    		{
    		return splitPane;
    		}
	
	//Handles events from the toolbar buttons
	@Override
	public void actionPerformed (ActionEvent ae)
		{
		try{
		// The source is kept too because the info button carries no command to match.
		String cmd = ae.getActionCommand();
		Object evt = ae.getSource();
		
		if (cmd.equals("newSchedule"))
			{
			scheduleDialog(mainFrame);	
			}
		
		else if(cmd.equals("editTask"))
			{
			TaskPane.editTask();
			}
		
		else if(cmd.equals("runTask"))
			{
			runTask();
			}
		
		//Search Tasks Table
		else if(cmd.equals("searchTask"))
			{
			new SearchTasks();
			}
		
		else if (cmd.equals("refresh"))
			{
			// Row 0 is the root; its expanded descendants are captured before the rebuild, and a
			// null result (root collapsed) is accepted by reloadTree.
			Enumeration<?> e = tree.getExpandedDescendants(tree.getPathForRow(0));
			TreePath sp = tree.getSelectionPath();
			reloadTree(e,sp);
			}		
		
		else if (cmd.equals("columnWidth"))
			{
			// Writes the current widths under the same key and file the constructor reads, so they
			// apply next time the pane is built.
			ColumnWidths.saveColumnWidths(taskTableName, taskTable, TaskTableDirectoryModel.displayedTaskTableColumns, Paths.TASK_PANE_SETTINGS_FILEPATH, propFileHeader, true);
			}

		else if (cmd.equals("columnSort"))
			{
			new DirectorySortWindow(mainFrame, TaskTableDirectoryModel.displayedTaskTableColumns, DirectorySortWindow.taskTable, tree);
			}
		else if (evt == taskInfoButton)
			{				
			new TaskInformationWindow();
			}
		
		else if (cmd.equals("liveUpdate"))
			{
			// The flag flips only on a Yes answer; No or closing the dialog leaves it and the
			// settings file unchanged.
			if (isLiveUpdate())
				{
				int result = JOptionPane.showConfirmDialog(null, 
						"Currently running tasks can be displayed in table." + Paths.line +
						"This requires communication with engine and slows down user interface." + Paths.line +
						"This option is currently  ON.  Switch this OFF?", "", JOptionPane.YES_NO_OPTION);				
				if (result == JOptionPane.YES_OPTION)
					setLiveUpdate(false);	
				}
			else
				{
				int result = JOptionPane.showConfirmDialog(null, 
						"Currently running tasks can be displayed in table." + Paths.line +
						"This requires communication with engine and slows down user interface." + Paths.line +
						"This option is currently  OFF.  Switch this ON?", "", JOptionPane.YES_NO_OPTION);				
				if (result == JOptionPane.YES_OPTION)
					setLiveUpdate(true);
				}
			}
		else
			{
			// Any other command, such as one from a button wired here without a known command,
			// ends in this error dialog.
			JOptionPane.showMessageDialog(null, MessagesGui.getString("TaskPane.unknowCommErrMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			}
		
		}catch (Exception e){JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);Log.debug(e);}}
		
	//Edits a selected Task
	public static void editTask()
		{
		try{
		// With nothing selected the user is prompted; a selected folder is silently ignored.
		TreePath tp = tree.getSelectionModel().getSelectionPath();
		
		if (tp == null)
			{
			JOptionPane.showMessageDialog(null, MessagesGui.getString("SchedulePane.selTask"));
			return;
			}
		
		// The cast assumes every tree node is a TreeFileNodeModel; any other node type is caught
		// below and shown as an error dialog.
		TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
		File file = node.getFile();
		
		if(file.isDirectory())
			{
			return;
			}
		
		String path = file.getPath();
		// The stored task type is passed to EditTask along with the file path.
		String type = ReadData.getPar(path, "Task.TASK_TYPE");
		
		new EditTask().editTask(type, path, mainFrame);
				
		}catch (Exception e){JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);Log.debug(e);}}
	
	/**Updates the task table with new task data 
	 **props - Properties object containing new task data
	 **path (if empty string "" the task is a new task - if a valid path the task is being editted)**/		
	public static void updateTaskTable(Properties props, String path)
		{
		try{try{
			// The inner try means a failure while stamping the user only gets logged and the task
			// data is still written.
			props.setProperty("LastModifiedByUser", System.getProperty("user.name"));
			// The key carries the current time in milliseconds, so each save adds a new history
			// entry instead of overwriting the last one.
			props.setProperty("Edited"+Long.toString(new Date().getTime()), System.getProperty("user.name")+" on "+new Date().toString());
		}catch (Exception e){Log.debug(e);}
		// An empty path marks a new task; an existing path overwrites that task's file.
		WriteData.writeTaskData(path, props);
		
		// For a new task a node named after Task.TASK_TITLE goes to index 0 under the root's first
		// child, taken to be the tasks folder.
		if(path.equals(""))								//must be a new path
			{
			TreeNode root = (TreeNode)treeModel.getRoot();
			TreeNode taskNode = root.getChildAt(0);
			File taskFolder = new File(Paths.TASKS_FOLDER);
			File taskFile = new File(taskFolder, props.getProperty("Task.TASK_TITLE") );
			TreeFileNodeModel newNode = new TreeFileNodeModel(taskFile);
			treeModel.insertNodeInto(newNode, (MutableTreeNode)taskNode, 0);
			
			//Make sure a variables file exists for this task title
			File varFile = new File(Paths.VARIABLES_FOLDER, props.getProperty("Task.TASK_TITLE"));
			if (!varFile.exists())
				{
				// An IOException from createNewFile reaches the IOException handler below and is
				// shown to the user; other failures are only logged.
				varFile.createNewFile();
				}
			
			//Make sure a tasklog file exists for this task title
			File tasklogFile = new File(Paths.TASKLOGS_FOLDER, props.getProperty("Task.TASK_TITLE"));
			if (!tasklogFile.exists())
				{
				tasklogFile.createNewFile();
				}

			}
		
		//add activity to activity log
		Log.log(Log.act, "Task has been created / edited : " + props.getProperty("Task.TASK_TITLE"));
		
		//reload the task tree
		Enumeration<?> e = tree.getExpandedDescendants(tree.getPathForRow(0));
		TreePath sp = tree.getSelectionPath();
		// The rebuild reads the folder again, so the tree reflects the files on disk and keeps the
		// expansion and selection captured above.
		taskPane.reloadTree(e,sp);
		
		}catch (java.io.IOException e){JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);Log.debug(e);
		}catch (Exception e){Log.debug(e);}}
	
	//invoked from toolbar.  Runs selected task
	private void runTask()
		{
		try{
		// When the engine is not running only the status label changes and nothing is sent.
		if(!EngineLauncher.isEngineRunning())
			{
			MainToolbar.statusLabel.setText(MessagesGui.getString("SchedulePane.engShutdownMsg"));
			return;
			}
		
		TreePath tp = tree.getSelectionModel().getSelectionPath();
		
		// A path count of 1 means the root itself is selected, which is not a task.
		if (tp.getPathCount() == 1)
			{
			return;
			}

		TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
		File file = node.getFile();
		
		String path = file.getPath();
		String taskTitle = ReadData.getPar(path, "Task.TASK_TITLE");
		
		// The title comes from the task file's contents, not its name; a title of Backup gives the
		// message RUN_TASK^Backup.
		String msg = "RUN_TASK^" + taskTitle;
		EngineLauncher.sendEngineServerMsg(msg);
		
		// The status is set right after sending; this code does not wait for any reply from the
		// engine.
		MainToolbar.statusLabel.setText(MessagesGui.getString("SchedulePane.taskRunning"));
		
		}catch (Exception e){Log.debug(e);}}
	
	//Opens a schedule window for the selected task
	private void scheduleDialog(JFrame f)
		{
		try{
		TreePath tp = tree.getSelectionModel().getSelectionPath();
		
		if (tp == null)
			{
			JOptionPane.showMessageDialog(null, MessagesGui.getString("SchedulePane.selTask"));
			return;
			}
		
		// Counts of 1 or 2 are the root or its direct children; a task file under root and one
		// folder has a count of 3 and passes.
		if (tp.getPathCount() <= 2)
			{
			return;
			}
		
		TreeFileNodeModel fileNode = (TreeFileNodeModel)tp.getLastPathComponent();
		File file = fileNode.getFile();
	
		if(file.isDirectory())
			{
			return;
			}
	
		String path = file.getPath();
		String type = ReadData.getPar(path, "Task.TASK_TYPE");
		String title = ReadData.getPar(path, "Task.TASK_TITLE");
		
		// Both type and title are read from the task file before the schedule window opens.
		new ScheduleWindow(type, title, false, "");	
		
		}catch (Exception e){Log.debug(e);}}
	    	
	//Reload the task tree
	public void reloadTree(Enumeration<?> expandedPaths, TreePath selectedPath)
		{
		try{
		// The old component is removed first so the panel never holds two tree panes in its
		// centre.
		treePanel.remove(treePane);
		treePane = null;
		tree = null;
		
		// Resetting the directory makes the shared model list the folder's current contents before
		// the new tree is built.
		directoryModel.setDirectory(taskFolder);
		
		TaskTree tt = new TaskTree(directoryModel, this, propertiesPane, variablesPane, mainFrame);
		tree = tt.getTree();
		treePane = tt.getTreePane();
		
		// Keeping treeModel in step with the new tree is what lets updateTaskTable insert nodes
		// into the visible tree.
		treeModel = (DefaultTreeModel)tree.getModel();
		
		treePanel.add(treePane, BorderLayout.CENTER);
		treePanel.revalidate();
		
		if(expandedPaths != null)
			{
			// The enumeration can be read only once, but expandPaths rescans the list many times,
			// so it is copied into a Vector.
			Vector <TreePath> expPaths = new Vector<TreePath> ();
			while ( expandedPaths.hasMoreElements() ) 
				{
			    expPaths.add( (TreePath)expandedPaths.nextElement());
				}
			// Expansion runs before selection because selectPath only searches visible rows.
			expandPaths(expPaths);
			}
		// The old TreePath objects belong to the discarded tree, so they are matched to new rows
		// by file path, not by identity.
		if(selectedPath != null)
			{
			selectPath(selectedPath);
			}
		
		}catch (Exception e){Log.debug(e);}}
	
	//Selects the specified TreePath after reloading the tasktree
		private void selectPath(TreePath selectedPath)
			{
				// Only visible rows are searched; if several rows match, the last one stays
				// selected, and a node hidden in a collapsed folder is not selected.
				int rows = tree.getRowCount();
					String selFile = getFileFromTreePath(selectedPath);
					for (int i=0; i<rows; i++)
						{
							TreePath tp = tree.getPathForRow(i);
							String currFile = getFileFromTreePath(tp);
							if(selFile.equals(currFile))
								{
								tree.setSelectionPath(tp);
								}
						}
			}
	
	//Goes through the supplied TreePaths and expands corresponding TreePaths in JTree
	private void expandPaths(Vector <?> expandedPaths)
		{
		// Expanding a node adds rows, so after each expansion the method restarts over the whole
		// list to reach children that just became visible. For saved paths [Tasks/A, Tasks], A is
		// not found at first, Tasks is expanded, and the recursive pass then finds and expands A.
		// The isExpanded check stops endless recursion.
		for (int j=0; j<expandedPaths.size(); j++)
			{
			int rows = tree.getRowCount();
			TreePath expandPath = (TreePath)expandedPaths.get(j);
			String expFile = getFileFromTreePath(expandPath);
			for (int i=0; i<rows; i++)
				{
				TreePath tp = tree.getPathForRow(i);
				String currFile = getFileFromTreePath(tp);
				if(expFile.equals(currFile) && !tree.isExpanded(tp))
					{
					tree.expandPath(tp);
					expandPaths(expandedPaths);
					}
				}
			}
		}
	
	//Gets the file path element from exp TreePaths
	private String getFileFromTreePath(TreePath treepath)
		{
		try{
		// A null path or a node of another type throws here and yields "", so failed lookups only
		// match other failed lookups.
		TreeFileNodeModel fileNode = (TreeFileNodeModel)treepath.getLastPathComponent();
		File file = fileNode.getFile();
		return file.getPath();
		}catch(RuntimeException e) {Log.debug(e); return "";
		}
		}
	
	//Displays tips
	private void displayTips()
		{
		try{
		// The text begins and ends with a blank line around the bulleted tips.
		String text = Paths.line;
		
		// Keys TaskPane.tip0 to TaskPane.tip24 are tried in order; any value starting with "!" is
		// left out.
		for (int i=0; i < 25; i++)
			{		
			String resource = "TaskPane.tip" + Integer.toString(i);
			String tip = MessagesGui.getString(resource);
			
			if (!(tip.startsWith("!")))
				{
				text = text + "*  " + tip + Paths.line;
				}		
			}
		
		text = text + Paths.line;	  
		  
		tipsPane.setText(text);
	
		}catch (Exception e){Log.debug(e);}}
	
	/**
	 * Reads the settings file only on the first call; a missing file or key gives false.
	 */
	public static boolean isLiveUpdate()
		{
		if (liveUpdate == null)
			{
			Properties props = UtilityMethods.loadProperties(Paths.TASK_PANE_SETTINGS_FILEPATH, null);
			if (props == null)
				{
				liveUpdate = "false";
				}
			else
				{
				liveUpdate = props.getProperty("liveUpdate", "false");
				}
			}

		// The Boolean(String) constructor is true only for "true" ignoring case, so any other
		// stored text reads as false.
		return new Boolean(liveUpdate);
		}
	
	public static void setLiveUpdate(boolean liveUpdateNew)
		{
		// The cache is updated before saving, so the new value holds for this session even if
		// writing the file fails.
		liveUpdate = Boolean.toString(liveUpdateNew);
		// Existing settings are loaded first so other entries already in the shared settings file
		// are kept when it is rewritten.
		Properties props = UtilityMethods.loadProperties(Paths.TASK_PANE_SETTINGS_FILEPATH, null);
		//settings file may not exist yet
		if (props == null)
			{
			props = new Properties();
			}
		props.put("liveUpdate", liveUpdate);
		UtilityMethods.saveProperties(props, Paths.TASK_PANE_SETTINGS_FILEPATH, "Task Pane settings");
		}

	}
