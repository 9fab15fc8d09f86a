/*
 * Builds the schedule tab: a tree of schedule files with its own toolbar on the left, and on the
 * right a table over the schedules folder stacked above a tabbed properties/tips pane. Every
 * button routes to actionPerformed, which dispatches mostly on the action command. The tree, its
 * pane, the directory model, the properties pane and the frame are static, and the constructor
 * publishes itself in schedulePane, so the static refreshTree and resizeSplitPanes need one
 * instance built first. A refresh rebuilds the tree and restores expanded and selected nodes by
 * matching file paths, and a live-update flag is cached and persisted in the schedule pane
 * settings file.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * This class represents the pane containing the schedule tree
 * and table scroll panes.
 */
public class SchedulePane implements ActionListener {
	
	/**
	 * Root folder read by the directory model, both at construction and on every reloadTree.
	 */
	private final static File scheduleFolder = new File(Paths.SCHEDULES_FOLDER);

	private JTable scheduleTable;
	/**
	 * Key under which ColumnWidths loads and saves this table's column widths.
	 */
	private String scheduleTableName = "SCHEDULE_TABLE";
	/**
	 * Header text passed to ColumnWidths when the column widths are saved.
	 */
	private String propFileHeader = "SCHEDULE_PANE_DATA";
	
	/**
	 * Replaced with a new JTree on every reloadTree, so any reference to it held elsewhere points
	 * at the discarded tree afterwards.
	 */
	private static JTree tree;
	private static JPanel treePane;

	//-----------------------------------------------------------------------
	private static ScheduleTableDirectoryModel directoryModel;//	File list model.
	//-----------------------------------------------------------------------
	private static JFrame mainFrame;//Reference to main frame.
	private JScrollPane tableScrollPane;//Table scroll panel.
	private JScrollPane propertiesScrollPane;//Task properties panel.
	private JScrollPane tipsScrollPane;//Scroll panel for help info.
	private JTabbedPane tabbedPane;//Properties and help tabbed pane.
	private JSplitPane splitPane;	//Main split pane (tree - table).
	private JSplitPane rightSplit;	//Right split pane (separates table and properties panel).
	private static JTextPane propertiesPane;//Task properties panel.
	private JTextPane tipsPane;//Help text panel.
	private static JPanel treePanel; //Schedule tree + toolbar container panel. 

	private JButton scheduleButton;
	private JButton refreshButton;
	private JButton refresh2Button;
	private JButton runTaskButton;
	private JButton columnWidthButton;
	private JButton columnSortButton; 
	private JButton liveUpdateButton;
	private JButton scheduleInfoButton;
	
	/**
	 * Set as the last step of the constructor, so it stays null if construction throws; the static
	 * methods dereference it.
	 */
	public static SchedulePane schedulePane;//Reference to this object
	
	/**
	 * Null until first read from the settings file; afterwards holds the text "true" or "false".
	 */
	private static String liveUpdate = null;

	/**
	 * Schedule Pane Constructor
    * Constructs the schedule tree, table, and associated split panes.
    *
	 * @param frame Reference to main frame.
	 */
	public SchedulePane(JFrame frame) {	
		// Construction runs in one try: any exception is only logged, leaving later fields null
		// and schedulePane unassigned.
		try{
			mainFrame = frame;
			
			// Create the Tool bar with three buttons
			scheduleButton = new JButton (MessagesGui.getString("SchedulePane.edit"), Images.SCHEDULE24);
			scheduleButton.setActionCommand("editSchedule");
			scheduleButton.setToolTipText(MessagesGui.getString("SchedulePane.newScheduleTooltip"));
			scheduleButton.setBorderPainted(false);
			scheduleButton.setHorizontalTextPosition(SwingConstants.CENTER);
			scheduleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			
			refreshButton = new JButton (MessagesGui.getString("SchedulePane.refresh"), Images.REFRESH24);
			refreshButton.setActionCommand("refresh");
			refreshButton.setToolTipText(MessagesGui.getString("SchedulePane.refreshTooltip"));
			refreshButton.setBorderPainted(false);
			refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
			refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			
			runTaskButton = new JButton (MessagesGui.getString("SchedulePane.run"), Images.RUN24);
			runTaskButton.setActionCommand("runTask");
			runTaskButton.setToolTipText(MessagesGui.getString("SchedulePane.runTaskTooltip"));
			runTaskButton.setBorderPainted(false);
			runTaskButton.setHorizontalTextPosition(SwingConstants.CENTER);
			runTaskButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			
			scheduleButton.addActionListener(this);
			refreshButton.addActionListener(this);
			runTaskButton.addActionListener(this);

			columnWidthButton = new JButton (Images.COL_WIDTH24);
			columnWidthButton.setActionCommand("columnWidth");
			columnWidthButton.setToolTipText(MessagesGui.getString("SchedulePane.columnWidthToolTip"));
			columnWidthButton.setBorderPainted(false);
			
			// Shares the "refresh" command with refreshButton, so both buttons take the same
			// tree-reload branch in actionPerformed.
			refresh2Button = new JButton (Images.REFRESH24);
			refresh2Button.setActionCommand("refresh");
			refresh2Button.setToolTipText(MessagesGui.getString("TaskPane.refreshTooltip"));
			refresh2Button.setBorderPainted(false);
			
			columnSortButton = new JButton (Images.SORT24);
			columnSortButton.setActionCommand("columnSort");
			columnSortButton.setToolTipText(MessagesGui.getString("SchedulePane.columnSortToolTip"));
			columnSortButton.setBorderPainted(false);
			
			liveUpdateButton = new JButton (Images.CONNECT24);
			liveUpdateButton.setActionCommand("liveUpdate");
			liveUpdateButton.setToolTipText("Update Next Run Time and Currently Running Tasks directly from engine");
			liveUpdateButton.setBorderPainted(false);
			
			// Gets no action command, so actionPerformed recognises it by event source instead.
			scheduleInfoButton = new JButton (Images.INFO24);
			scheduleInfoButton.setToolTipText("Schedule Information Window");
			scheduleInfoButton.setBorderPainted(false);
			
			columnWidthButton.addActionListener(this);
			refresh2Button.addActionListener(this);
			columnSortButton.addActionListener(this);
			liveUpdateButton.addActionListener(this);
			scheduleInfoButton.addActionListener(this);
			
			JToolBar tableToolBar = new JToolBar(JToolBar.VERTICAL);
			tableToolBar.setFloatable(false);
			tableToolBar.add(scheduleInfoButton);
			tableToolBar.add(refresh2Button);
			tableToolBar.add(columnSortButton);
			tableToolBar.add(columnWidthButton);
			tableToolBar.add(liveUpdateButton);
			// The feedback button is keyed by this class's fully qualified name.
			tableToolBar.add(new FeedBack(this.getClass().getName()).getButton());
			tableToolBar.setBorderPainted(false);
			
			// The file directory list model.  Responsible for loading task file info.
			directoryModel =  new ScheduleTableDirectoryModel(scheduleFolder);
	
			// The table and the ScheduleTree built below share one directoryModel, so a
			// setDirectory call in reloadTree feeds both.
			scheduleTable = new JTable(directoryModel);
			scheduleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			scheduleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			scheduleTable.getTableHeader().setReorderingAllowed(false);  // To prevent moving columns.
			// Restores saved widths from the same settings file the columnWidth button writes to.
			ColumnWidths.setColumnWidths(scheduleTableName, scheduleTable, ScheduleTableDirectoryModel.displayedScheduleTableColumns, Paths.SCHEDULE_PANE_SETTINGS_FILEPATH);
						
			tableScrollPane = new JScrollPane(scheduleTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

			JPanel tablePanel = new JPanel(new BorderLayout());
			tablePanel.add(tableToolBar, BorderLayout.EAST);
			tablePanel.add(tableScrollPane, BorderLayout.CENTER);
				
			propertiesPane = new JTextPane();
			propertiesPane.setContentType("text/html");//Allow for bold words
			propertiesScrollPane = new JScrollPane(propertiesPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			
			tipsPane = new JTextPane();
			// Must run after tipsPane exists, because displayTips writes straight into it.
			displayTips();
			tipsScrollPane = new JScrollPane(tipsPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	
			tabbedPane = new JTabbedPane();
			tabbedPane.add(MessagesGui.getString("TaskPane.propTab"), propertiesScrollPane);
			tabbedPane.add (MessagesGui.getString("TaskPane.tipsTab"), tipsScrollPane);
			
			// The tree gets this pane and propertiesPane so that it can show a selected task's
			// properties and call back into this object.
			ScheduleTree scheduleTree = new ScheduleTree(directoryModel, this, propertiesPane, mainFrame);
			tree = scheduleTree.getTree();
			treePane = scheduleTree.getTreePane();
			
			// Create the tool bar with three buttons
			JToolBar treeToolBar = new JToolBar();
			treeToolBar.setFloatable(false);
			treeToolBar.add(scheduleButton);
			treeToolBar.add(refreshButton);
			treeToolBar.addSeparator(new Dimension(24,24));
			treeToolBar.add(runTaskButton);
			treeToolBar.setBorderPainted(false);
			
			treePanel = new JPanel(new BorderLayout());
			treePanel.add(treeToolBar, BorderLayout.NORTH);
			treePanel.add(treePane, BorderLayout.CENTER);
			
			rightSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePanel, tabbedPane);
			rightSplit.setOneTouchExpandable(true);
	
			// Divider at 40% of the screen height, e.g. 1080 px high gives 1080 * 40 / 100 = 432
			// px.
			rightSplit.setDividerLocation(Toolkit.getDefaultToolkit().getScreenSize().height * 40 / 100);
			
			splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, rightSplit);
			// Left tree area takes 25% of the screen width, e.g. 1920 * 25 / 100 = 480 px.
			splitPane.setDividerLocation(Toolkit.getDefaultToolkit().getScreenSize().width * 25 / 100);
			splitPane.setOneTouchExpandable(true);

			schedulePane = this;
		}catch(Exception e){
			Log.debug(e);
		}
	}

	/**
	 *  Returns the schedule tab pane.
	 * @return JSplitPane (the entire schedule tab main pane)
	 */
	public JSplitPane getMainSplitPane(){
		return splitPane;
	}

	/**
	 * Resets the divider positions of the right and main split panes.
	 */
	public static void resizeSplitPanes(){

		// Proportional divider positions depend on the split pane's current size, so they are
		// queued on the event thread to run after pending layout.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				schedulePane.rightSplit.setDividerLocation( 0.5 );
			}
		});
		
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				schedulePane.getMainSplitPane().setDividerLocation( 0.30 );
			}
		});
	}
	
	/**
	 * Main action handler
	 *
	 * @param ae = The action event to be handled.
	 */
	public void actionPerformed (ActionEvent ae) {
		
		try{
			String cmd = ae.getActionCommand();
			Object evt = ae.getSource();
						
			// The "refresh" branch must come before the source test for scheduleInfoButton,
			// because its blank command would match nothing else.
			if (cmd.equals("editSchedule")){
				scheduleDialog(mainFrame);
			}
			else if (cmd.equals("runTask")){
				runTask();
			}
			else if (cmd.equals("refresh")){
				
				// Expanded descendants of row 0 (the root) and the selection are captured from the
				// old tree before reloadTree discards it.
				Enumeration<?> e = tree.getExpandedDescendants(tree.getPathForRow(0)); 
				TreePath sp = tree.getSelectionPath();
	        	reloadTree(e, sp); 
			}
			else if (cmd.equals("columnWidth")){
				ColumnWidths.saveColumnWidths(scheduleTableName, scheduleTable, ScheduleTableDirectoryModel.displayedScheduleTableColumns, Paths.SCHEDULE_PANE_SETTINGS_FILEPATH, propFileHeader, true);
			}
			else if (cmd.equals("columnSort")){
				//Customize sorting order of the Schedule Table.
				new DirectorySortWindow(mainFrame, ScheduleTableDirectoryModel.displayedScheduleTableColumns, DirectorySortWindow.scheduleTable, tree);
			}
			else if(evt == scheduleInfoButton){
				new ScheduleInformationWindow();
			}
			else if (cmd.equals("liveUpdate")){
				
				// Both branches only change the flag when the user answers Yes; No or closing the
				// dialog leaves it unchanged.
				if (isLiveUpdate()){

					int result = JOptionPane.showConfirmDialog(null,
							"Next Run Time can be read from engine (more accurate) or variable file." + Paths.line + 
							 "Read from engine = slower user interface." + Paths.line +
							 "Read from engine is currently ON.  Switch this OFF?",
							 "", JOptionPane.YES_NO_OPTION);					
	 				
					if (result == JOptionPane.YES_OPTION){
						setLiveUpdate(false);
					}
				}
				else{
					int result = JOptionPane.showConfirmDialog(null,
							"Next Run Time can be read from engine (more accurate) or variable file." + Paths.line +
							"Read from engine = slower user interface." + Paths.line +
							"Read from engine is currently OFF.  Switch this ON?",
							"", JOptionPane.YES_NO_OPTION);	

					if (result == JOptionPane.YES_OPTION){
						setLiveUpdate(true);
					}
				}
			}
			else{
				// Reached for any command not matched above.
				JOptionPane.showMessageDialog(null, MessagesGui.getString("SchedulePane.unknownComm"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			}
		}
		catch(Exception e){
			// Any failure in a handler is shown to the user as well as logged.
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}

	/**
	 * Run a task if engine is running
	 */
	private void runTask(){

		try{
			// With no engine running, only the status label reports it and nothing is sent.
			if ( !EngineLauncher.isEngineRunning()){
				MainToolbar.statusLabel.setText(MessagesGui.getString("SchedulePane.engShutdownMsg"));
				return;
			}
			
			TreePath tp = tree.getSelectionModel().getSelectionPath();
			if (tp == null){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("SchedulePane.selTask"));
				return;
			}
			// A path of length 1 holds only the root node, which has no task file behind it.
			if (tp.getPathCount() == 1){// The root is selected.
				return;
			}
			
			TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
			File file = node.getFile();
			String path = file.getPath();

			// The task's title, read from its file, becomes the message argument; a title of
			// "Backup" sends "RUN_TASK^Backup". The status line is set only if sending did not
			// throw.
			String taskTitle = ReadData.getPar(path, "Task.TASK_TITLE");
			String msg = "RUN_TASK^" + taskTitle;
			EngineLauncher.sendEngineServerMsg(msg);

			MainToolbar.statusLabel.setText(MessagesGui.getString("SchedulePane.taskRunning"));
		}
		catch(Exception e){
			Log.debug(e);
		}
	}

	/**
	 * Opens the schedule window for the selected task.
	 *
	 * @param frame
	 */
	private void scheduleDialog(JFrame frame){
		
		try{
			TreePath tp = tree.getSelectionModel().getSelectionPath();
			if (tp == null){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("SchedulePane.selTask"));
				return;
			}
			// Length 1 is the root and length 2 a direct child of it, which this method treats as
			// a task folder; deeper directories are caught by the isDirectory test below.
			if (tp.getPathCount() <= 2){// Root dir or task folder is selected.
				return;
			}
			TreeFileNodeModel fileNode = (TreeFileNodeModel)tp.getLastPathComponent();
			File file = fileNode.getFile();
			if (file.isDirectory()) return;
			
			String path = file.getPath();
			// The type and title read from the selected file configure the ScheduleWindow that
			// opens next.
			String type = ReadData.getPar(path, "Task.TASK_TYPE");
			String title = ReadData.getPar(path, "Task.TASK_TITLE");

			new ScheduleWindow(type, title, true, path);

		}
		catch(Exception e){
			Log.debug(e);
		}
	}

	/**
	 * Reload schedule tree from static access.
	 */
	public static void refreshTree(){
		
		// Same capture as the "refresh" branch, callable statically; throws if no SchedulePane was
		// built yet.
		Enumeration<?> e = tree.getExpandedDescendants(tree.getPathForRow(0)); 
		TreePath sp = tree.getSelectionPath();
        schedulePane.reloadTree(e, sp); 
	}
	
	/**
	 * Reload schedule tree.
	 *
	 * @param expandedPaths - an enumeration of the currently expanded paths
	 * @param selectedPath the <code>TreePath</code> of the selected tree node.
	 */
	public void reloadTree(Enumeration<?> expandedPaths, TreePath selectedPath){

		try {
			// The old tree pane is dropped first, then the directory model re-reads the folder so
			// that the new tree reflects files added or removed on disk.
			treePanel.remove(treePane);
			treePane = null;
			tree = null;
			
			directoryModel.setDirectory(scheduleFolder);

			ScheduleTree scheduleTree = new ScheduleTree(directoryModel, this, propertiesPane, mainFrame);
			tree = scheduleTree.getTree();
			treePane = scheduleTree.getTreePane();

			treePanel.add(treePane, BorderLayout.CENTER);
			// Revalidate is needed so the layout picks up the newly added component.
			treePanel.revalidate();
			
			// The enumeration can be read only once, but expandPaths walks the list repeatedly
			// through recursion, so it is first copied into a Vector.
			if (expandedPaths != null){
				Vector<Object> expPaths = new Vector<Object>();
				while (expandedPaths.hasMoreElements()){
					expPaths.add(expandedPaths.nextElement());
				}
				expandPaths(expPaths);
			}
			
			if ( selectedPath != null){
				selectPath(selectedPath);
			}
		}catch(Exception e){
			Log.debug(e); 
		}
	}

	/**
	 * 
	 * Select a tree path
	 * @param selectedPath the <code>TreePath</code> of the selected tree node.
	 */
	private void selectPath(TreePath selectedPath){
		
		// Old TreePath objects belong to the discarded tree, so rows are matched by file path; if
		// the file is gone nothing is selected.
		int rows = tree.getRowCount();
		String selFile = getFileFromTreePath(selectedPath);
		
		for (int i=0;i < rows;i++){
			TreePath tp = tree.getPathForRow(i);
			String currFile = getFileFromTreePath(tp);
			if ( selFile.equals(currFile) ){
				tree.setSelectionPath(tp);
			}
		}
	}

	/**
	 * Expand tree paths
	 * @param expandedPaths - the previously expanded paths
	 */
	private void expandPaths(Vector<?> expandedPaths){

		// Expanding a node adds rows, so the row count is read again for each saved path, and each
		// expansion restarts the whole scan. E.g. if root/A/B comes before root/A in the list, B
		// is not visible on the first pass; once A expands, the restarted scan finds B. Recursion
		// ends because only collapsed rows are expanded.
		for (int j=0; j < expandedPaths.size(); j++){

			int rows = tree.getRowCount();
			
			TreePath expandPath = (TreePath)expandedPaths.get(j);
			String expFile = getFileFromTreePath(expandPath);
			
			for (int i=0;i < rows;i++){
				TreePath tp = tree.getPathForRow(i);
				String currFile = getFileFromTreePath(tp);
			if ( expFile.equals(currFile)){			
					if ( !tree.isExpanded(tp)){
						tree.expandPath(tp);
						expandPaths(expandedPaths);
					}
				}
			}
		}
	}
	
	/**
	 * Get a file from a tree path
	 *
	 * @param     treepath  A tree path.
	 */
	private String getFileFromTreePath(TreePath treepath){
		try {
			// A null path or a last component that is not a TreeFileNodeModel throws; that is
			// logged and reported as "".
			TreeFileNodeModel fileNode = (TreeFileNodeModel)treepath.getLastPathComponent();
			File file = fileNode.getFile();
			return file.getPath();
		}catch(RuntimeException e){
			Log.debug(e); 
			return "";
		}
	}
	
	/**
	 * Displays tips.
	 */
	private void displayTips(){

		try{
			// The tips text opens and closes with a blank line.
			String text = Paths.line;
			
			// Keys tip0 through tip24 are tried in turn; any text starting with "!" is left out,
			// so only the remaining entries appear as bullet lines.
			for (int i =0; i<25;i++){

				String resource = "SchedulePane.tip" + Integer.toString(i);
				String tip = MessagesGui.getString(resource);
				if(!tip.startsWith("!")) text = text + "*  " + tip + Paths.line;
			}
			
			text += Paths.line;
			
			tipsPane.setText(text);
		}	
		catch(Exception e){
			Log.debug(e);
		}
	}
	/**
	 * Returns true/false whether to live update is currently on.
	 *
	 * @return true if live update is on
	 */
	public static boolean isLiveUpdate() {
		
		// The settings file is read only on first use; later calls return the cached value until
		// setLiveUpdate changes it.
		if (liveUpdate == null){

			Properties props = UtilityMethods.loadProperties(Paths.SCHEDULE_PANE_SETTINGS_FILEPATH, null);
			
			// Without a settings file, live update defaults to off.
			if (props == null) liveUpdate = "false";
			else{
				liveUpdate = props.getProperty("liveUpdate","false");
			}
		}
		
		// Only the text "true", ignoring case, yields true; any other stored value reads as off.
		return new Boolean(liveUpdate);
	}

	/**
	 *  Sets live update flag and saves it to persistent storage.
	 *
	 * @param liveUpdateNew the new live update flag
	 */
	public static void setLiveUpdate(boolean liveUpdateNew) {
		// The cache is updated before saving, so isLiveUpdate reports the new value even if the
		// save fails.
		liveUpdate = Boolean.toString(liveUpdateNew);	
		
		// Existing properties are reloaded first so other entries in this shared settings file,
		// such as those written by ColumnWidths to the same path, survive the save.
		Properties props = UtilityMethods.loadProperties(Paths.SCHEDULE_PANE_SETTINGS_FILEPATH, null);
		if (props == null) props = new Properties();
		
		props.put("liveUpdate", liveUpdate);
		
		UtilityMethods.saveProperties(props, Paths.SCHEDULE_PANE_SETTINGS_FILEPATH,
				"Task Pane settings");
	}
}
