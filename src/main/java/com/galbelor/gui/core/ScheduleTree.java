/*
 * Builds the left side of the Schedules panel: a JTree of schedule files and folders, with a
 * vertical toolbar and a right-click menu that both send action commands to actionPerformed. Each
 * command reads the File behind the single selected node and changes schedule properties on disk
 * through ReadData, WriteData or UtilityMethods. It then tells the engine with a "COMMAND^path"
 * message through EngineLauncher. The tree is updated either by inserting or removing nodes in the
 * shared DefaultTreeModel, or by asking SchedulePane to reload while keeping the expanded paths
 * and the selection. Selecting a node points the ScheduleTableDirectoryModel at the node's folder
 * and writes an HTML summary into the properties pane. A folder's own settings live in a
 * "<folder>.properties" file inside it, which listings, counts and copies skip.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.log.LogViewer;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/*****
 * Tree for the Schedule panel
*/
public class ScheduleTree implements ActionListener
{	

/**
 * Receives the HTML summary that displayTaskProperties writes on each selection change.
 */
private JTextPane propertiesPane;
private SchedulePane schedulePane;
private JFrame mainFrame;
/**
 * The schedules folder becomes the only child of the hidden root, so every visible row sits at or
 * below it.
 */
private final File scheduleFolder = new File(Paths.SCHEDULES_FOLDER);
/**
 * Hidden root node for the data folder; it only serves to hold the schedules folder node.
 */
private TreeFileNodeModel rootNodeModel;
protected JTree tree;
protected JPanel treePane;
protected ScheduleNodeRenderer nodeRenderer;
/**
 * Shared model; nodes are inserted and removed through it so the JTree is notified of each change.
 */
private DefaultTreeModel treeModel;
/**
 * Set to single selection in the constructor; most commands take their target from this model's
 * selection path.
 */
private TreeSelectionModel treeSelectionModel;
/**
 * Table model that is told which folder to list whenever the selection changes or a schedule is
 * toggled.
 */
private ScheduleTableDirectoryModel directoryModel;

/**
 * Toolbar buttons; each one carries an action command string that actionPerformed matches, the
 * same strings the popup menu items use.
 */
private JButton newFolderButton;
private JButton copyButton;
private JButton renameButton;
private JButton deleteButton;
private JButton commentButton;
private JButton taskLogButton;
private JButton variableButton;
private JButton suspendButton;
private JButton resumeButton;
private JButton suspendAllButton;
private JButton resumeAllButton;


/******
 * Constructor
*/
public ScheduleTree(ScheduleTableDirectoryModel model, SchedulePane sp, JTextPane propertiesPane, JFrame mainFrame)
	{
	this.directoryModel = model;
	this.propertiesPane = propertiesPane;
	this.mainFrame = mainFrame;
	this.schedulePane = sp;
	
	// With the root hidden (see below), path counts are 1 for the root, 2 for the schedules folder
	// and 3 or more for anything inside it, which is why commands refuse paths of count 2 or less.
	rootNodeModel = new TreeFileNodeModel(new File(Paths.DATA_FOLDER));
	TreeFileNodeModel scheduleFolderNodeModel = new TreeFileNodeModel(scheduleFolder);		
	rootNodeModel.add(scheduleFolderNodeModel);
	treeModel = new DefaultTreeModel(rootNodeModel);

	tree = new JTree(treeModel);		
	treeSelectionModel = tree.getSelectionModel();		
	// Commands act on exactly one selected path, so multiple selection is turned off.
	treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	tree.setRootVisible(false);
	tree.putClientProperty("JTree.lineStyle", "Angled");

	/***  Drag and Drop feature ***/
	new ScheduleTreeTransferHandler(tree, DnDConstants.ACTION_MOVE, sp);
	
	/*** Attach listeners ***/
	tree.addTreeSelectionListener(new TreeListener(directoryModel));
	// Handles both the right-click popup and double-click toggling; it is attached after the
	// renderer and expansion listener are set.
	MouseAdp mouseAdapter = new MouseAdp();
	
	// The renderer adds a checkbox to each schedule row showing whether it is scheduled.
	nodeRenderer = new ScheduleNodeRenderer();
	tree.setCellRenderer(nodeRenderer);
	
	// Loads a folder's children from disk the first time it is expanded.
	tree.addTreeExpansionListener(new TreeExpListener());		
	tree.addMouseListener(mouseAdapter);
	
	// Row 0 is the schedules folder because the root is hidden, so this opens it at startup and
	// shows its contents.
	tree.expandRow(0);
	
	// Each button gets a 24-pixel icon, a tooltip and no border, and reaches the same
	// actionPerformed branch as the popup item with the same command.
	suspendButton = new JButton(Images.SUSPEND24);
	suspendButton.setActionCommand("suspendSchedule");
	suspendButton.setToolTipText(MessagesGui.getString("ScheduleTree.susSchMenu"));
	suspendButton.setBorderPainted(false);
	
	resumeButton = new JButton(Images.RESUME24);
	resumeButton.setActionCommand("resumeSchedule");
	resumeButton.setToolTipText(MessagesGui.getString("ScheduleTree.resSchMenu"));
	resumeButton.setBorderPainted(false);
	
	suspendAllButton = new JButton(Images.SUSPEND_ALL24);
	suspendAllButton.setActionCommand("suspendAll");
	suspendAllButton.setToolTipText(MessagesGui.getString("ScheduleTree.susAllMenu"));
	suspendAllButton.setBorderPainted(false);
	
	resumeAllButton = new JButton(Images.RESUME_ALL24);
	resumeAllButton.setActionCommand("resumeAll");
	resumeAllButton.setToolTipText(MessagesGui.getString("ScheduleTree.resAllMenu"));
	resumeAllButton.setBorderPainted(false);
	
	newFolderButton = new JButton(Images.DIR24);
	newFolderButton.setActionCommand("newFolder");
	newFolderButton.setToolTipText(MessagesGui.getString("ScheduleTree.newFolderMenu"));
	newFolderButton.setBorderPainted(false);
	
	copyButton = new JButton(Images.COPY24);
	copyButton.setActionCommand("copy");
	copyButton.setToolTipText(MessagesGui.getString("ScheduleTree.copyMenu"));
	copyButton.setBorderPainted(false);

	deleteButton = new JButton(Images.CUT24);
	deleteButton.setActionCommand("delete");
	deleteButton.setToolTipText(MessagesGui.getString("ScheduleTree.delMenu"));
	deleteButton.setBorderPainted(false);
	
	renameButton = new JButton(Images.BINARY24);
	renameButton.setActionCommand("rename");
	renameButton.setToolTipText(MessagesGui.getString("ScheduleTree.renameMenu"));
	renameButton.setBorderPainted(false);
	
	commentButton = new JButton(Images.MESSAGE24);
	commentButton.setActionCommand("comment");
	commentButton.setToolTipText(MessagesGui.getString("ScheduleTree.commentMenu"));
	commentButton.setBorderPainted(false);
	
	taskLogButton = new JButton(Images.LOG_TASK24);
	taskLogButton.setActionCommand("tasklog");
	taskLogButton.setToolTipText(MessagesGui.getString("ScheduleTree.logMenu"));
	taskLogButton.setBorderPainted(false);
	
	variableButton = new JButton(Images.DOLLAR24);
	variableButton.setActionCommand("variable");
	variableButton.setToolTipText(MessagesGui.getString("ScheduleTree.variableMenu"));
	variableButton.setBorderPainted(false);
	
	// Vertical, non-floating toolbar placed on the east edge of treePane, grouped as scheduling,
	// editing, then log and variables.
	JToolBar treeRightToolBar = new JToolBar(SwingConstants.VERTICAL);
	treeRightToolBar.setFloatable(false);
	
	treeRightToolBar.add(suspendButton);
	treeRightToolBar.add(resumeButton);
	treeRightToolBar.add(suspendAllButton);
	treeRightToolBar.add(resumeAllButton);
	treeRightToolBar.addSeparator();
	
	treeRightToolBar.add(newFolderButton);
	treeRightToolBar.add(copyButton);
	treeRightToolBar.add(deleteButton);
	treeRightToolBar.add(renameButton);
	treeRightToolBar.add(commentButton);
	treeRightToolBar.addSeparator();
	
	treeRightToolBar.add(taskLogButton);
	treeRightToolBar.add(variableButton);

	// All buttons share this object as listener, so actionPerformed is the single dispatch point.
	suspendButton.addActionListener(this);
	resumeButton.addActionListener(this);
	suspendAllButton.addActionListener(this);
	resumeAllButton.addActionListener(this);
	newFolderButton.addActionListener(this);
	copyButton.addActionListener(this);
	renameButton.addActionListener(this);
	deleteButton.addActionListener(this);
	commentButton.addActionListener(this);
	taskLogButton.addActionListener(this);
	variableButton.addActionListener(this);
	
	treePane = new JPanel(new BorderLayout());
	
	// Both scroll bars are always shown, even when the tree fits.
	JScrollPane sp1 = new JScrollPane(tree, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
	treePane.add(sp1, BorderLayout.CENTER);
	treePane.add(treeRightToolBar, BorderLayout.EAST);
	}
	
/**
 * Gives code in this package access to the JTree built in the constructor.
 */
JTree getTree() {
	return this.tree;
	}
	
/**
 * Panel holding the scrolling tree in the centre and the toolbar on the east; this is the
 * component to place in a layout.
 */
JPanel getTreePane() {
	return this.treePane;
	}

/**
 * Maps the command string to one handler; "editSchedule" and "runTask" come only from the popup,
 * since no button uses them. An unknown string shows an error dialog, and any exception escaping a
 * handler is shown by its toString and logged.
 */
public void actionPerformed(ActionEvent ae) 
	{
	try 
		{
		String cmd = ae.getActionCommand();
		if (cmd.equals("editSchedule") )  
			{scheduleDialog(mainFrame);}
		else if (cmd.equals("runTask"))
			{runTask();	}
		else if (cmd.equals("delete")) 
			{delete();}
		else if (cmd.equals("newFolder")) 
			{createNewFolder();} 
		else if (cmd.equals("copy")) 
			{duplicate();} 
		else if (cmd.equals("comment")) 
			{comment();}
		else if (cmd.equals("rename")) 
			{rename();}
		else if (cmd.equals("suspendSchedule")) 
			{suspend();}
		else if (cmd.equals("resumeSchedule")) 
			{resume();} 
		else if (cmd.equals("suspendAll")) 
			{suspendAll();}
		else if (cmd.equals("resumeAll")) 
			{resumeAll();} 
		else if (cmd.equals("tasklog")) 
			{tasklog();}
		else if (cmd.equals("variable")) 
			{variables();} 
		else
			{JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTree.unkCommErrMsg"), 	MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);}
		}
		catch(Exception e) 
		{
		JOptionPane.showMessageDialog(null, e.toString(), 	MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
		Log.debug(e);
		}
	}
	

/******
 * Method to display right-click popup menu for tree
*/ 	
public static void displayTreePopupMenu(ActionListener f, MouseEvent e, JTree tree) 
	{
	try
		{
		JPopupMenu jpop = new JPopupMenu();
		JMenuItem suspend = new JMenuItem(MessagesGui.getString("ScheduleTree.susSchMenu"));
		suspend.setActionCommand("suspendSchedule");
		suspend.addActionListener(f);
		JMenuItem resume = new JMenuItem(MessagesGui.getString("ScheduleTree.resSchMenu"));
		resume.setActionCommand("resumeSchedule");
		resume.addActionListener(f);
		JMenuItem suspendAll = new JMenuItem(MessagesGui.getString("ScheduleTree.susAllMenu"));
		suspendAll.setActionCommand("suspendAll");
		suspendAll.addActionListener(f);
		JMenuItem resumeAll = new JMenuItem(MessagesGui.getString("ScheduleTree.resAllMenu"));
		resumeAll.setActionCommand("resumeAll");
		resumeAll.addActionListener(f);
		JMenuItem editSchedule = new JMenuItem(MessagesGui.getString("ScheduleTree.editSchMenu"));
		editSchedule.setActionCommand("editSchedule");
		editSchedule.addActionListener(f);
		JMenuItem duplicate = new JMenuItem(MessagesGui.getString("ScheduleTree.copyMenu"));
		duplicate.setActionCommand("copy");
		duplicate.addActionListener(f);
		JMenuItem delete = new JMenuItem(MessagesGui.getString("ScheduleTree.delMenu"));
		delete.setActionCommand("delete");
		delete.addActionListener(f);
		JMenuItem runTask = new JMenuItem(MessagesGui.getString("ScheduleTree.runTaskMenu"));
		runTask.setActionCommand("runTask");
		runTask.addActionListener(f);
		JMenuItem newFolder = new JMenuItem(MessagesGui.getString("ScheduleTree.newFolderMenu"));
		newFolder.setActionCommand("newFolder");
		newFolder.addActionListener(f);
		JMenuItem addComment = new JMenuItem(MessagesGui.getString("ScheduleTree.commentMenu"));
		addComment.setActionCommand("comment");
		addComment.addActionListener(f);
		JMenuItem rename = new JMenuItem(MessagesGui.getString("ScheduleTree.renameMenu"));
		rename.setActionCommand("rename");
		rename.addActionListener(f);
		JMenuItem tasklog = new JMenuItem(MessagesGui.getString("ScheduleTree.logMenu"));
		tasklog.setActionCommand("tasklog");
		tasklog.addActionListener(f);
		JMenuItem variable = new JMenuItem(MessagesGui.getString("ScheduleTree.variableMenu"));
		variable.setActionCommand("variable");
		variable.addActionListener(f);
		
		int selRow = tree.getRowForLocation(e.getX(), e.getY());
		TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
		tree.setSelectionRow(selRow);
		TreeFileNodeModel node = (TreeFileNodeModel)selPath.getLastPathComponent();
		File file = node.getFile();
		
		// Schedule files get a single suspend-or-resume item plus run, edit, copy, delete, rename,
		// comment, log and variables; folders get suspend all, resume all and the folder editing
		// items.
		if (file.isFile())
			{
			// Only the exact value "true" counts as scheduled and offers Suspend; any other value,
			// such as "false", offers Resume.
			String isScheduled = ReadData.getPar(file.getPath(), "Schedule.RUN");
			if (isScheduled.equals("true"))
				{jpop.add(suspend);} else {jpop.add(resume);}
			jpop.add(new JPopupMenu.Separator());
			jpop.add(runTask);
			jpop.add(editSchedule);
			jpop.add(new JPopupMenu.Separator());
			jpop.add(duplicate);		
			jpop.add(delete);
			jpop.add(rename);	
			jpop.add(addComment);
			jpop.add(new JPopupMenu.Separator());
			jpop.add(tasklog);	
			jpop.add(variable);
			}
		else
			{
			jpop.add(suspendAll);
			jpop.add(resumeAll);	
			jpop.add(new JPopupMenu.Separator());
			jpop.add(newFolder);		
			jpop.add(duplicate);		
			jpop.add(delete);
			jpop.add(rename);	
			jpop.add(addComment);
			}
		
		jpop.show(tree, e.getX(), e.getY());
		}
		catch(Exception ex) 
		{Log.debug(ex);}
	}
	
	
	/***
	 * Method to duplicate Schedule file or folder in the Schedule tree
	*/
private void duplicate() {
	try
		{
		// A count of 2 or less is the schedules folder itself, which cannot be copied.
		TreePath tp = treeSelectionModel.getSelectionPath();
		if (tp.getPathCount() <= 2)
			{return;}

		TreePath parentPath = tp.getParentPath();	
		TreeFileNodeModel fileNode = (TreeFileNodeModel)tp.getLastPathComponent();				
		File file = fileNode.getFile();

		if (file.isFile())
			{		
			String name1 = file.getName();
			String path1 = file.getPath();
			// The proposed name is the old name plus "1", so copying "Backup" suggests "Backup1";
			// Cancel returns null and stops.
			String name3 = name1+"1";
			String name2 = JOptionPane.showInputDialog("select name", name3);		
			if (name2 == null) {return;}
			
			// An empty path makes the check also reject a name already used by a schedule file or
			// by a folder directly in the schedules folder.
			if (!ScheduleTree.checkValidTitle(name2, "", true))
				{return;}			
			
			File file2 = new File(file.getParentFile(), name2);
			String path2 = file2.getPath();
			// The copy is written as a new properties file in the same folder, with DATA_FORMAT
			// set to schedule format 7 and Schedule.RUN set to false, so it starts suspended and
			// is picked up by resumeAll and suspendAll.
			Properties props = UtilityMethods.loadProperties(path1);
			props.setProperty("DATA_FORMAT", "SCHEDULE_DATA_FORMAT_7");
			props.setProperty("Schedule.RUN", "false");
			UtilityMethods.saveProperties(props, path2, "SCHEDULE_DATA_FORMAT_7");
			
			// The node is inserted directly after the original among its siblings, so the copy
			// shows without a full reload.
			MutableTreeNode node = (MutableTreeNode)tp.getLastPathComponent();
			MutableTreeNode parent;
			if (tp.getPathCount() > 1)
				{parent = (MutableTreeNode)node.getParent();}
				else
				{parent = node;}
			
			int index = parent.getIndex(node)+1;
			TreeFileNodeModel newTask = new TreeFileNodeModel(new File(path2));
			treeModel.insertNodeInto(newTask, parent, index);
			
			// Selecting the parent fires TreeListener, which refreshes the table and the
			// properties pane.
			treeSelectionModel.setSelectionPath(parentPath);
			Log.log(Log.act, "Duplicate schedule created : "+name2);
			}		
			else		
			{				
			String name1 = file.getName();
			String name3 = name1+"1";
			String name2 = JOptionPane.showInputDialog("select name", name3);		
			if (name2 == null)
				{return;}
			if (!TaskTree.checkValidTitle(name2, "", true))
				{return;}	
			
			File parentDir = file.getParentFile();
			File file2 = new File(parentDir, name2);
			// mkdir fails when the name is taken, so "1" is appended until it succeeds: "A1"
			// becomes "A11", then "A111". Any other reason, such as permissions, ends the copy
			// with an error message.
			while (!file2.mkdir())
				{ // create part of title if directory exists
				if (!file2.exists())
					{
					JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTree.cannotCreateFolderErrMsg"),  MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
					return;
					}
				name2 = name2+"1";
				file2 = new File(parentDir, name2);
				}

//			create properties file for the folder
			File propsFile = new File(file2, name2+".properties");
			// Gives the new folder its own empty settings file so it has the same layout as other
			// folders; the source folder's settings file is not copied, so its comment does not
			// carry over.
			if (!propsFile.exists()) {propsFile.createNewFile();}
			
			// Only files directly inside the source folder are copied; subfolders are skipped, and
			// so is every name containing ".properties".
			File fileList[] = file.listFiles();						
			for(int i=0; i < fileList.length; i++)
				{					
				if (!fileList[i].isDirectory())
					{
					if (fileList[i].getName().indexOf(".properties") > -1)
						{continue;}

					// Each copied schedule gets a unique name by appending "1" until the silent
					// title check passes: "job" becomes "job1", or "job11" if "job1" already
					// exists.
					name1 = fileList[i].getName();					
					name2 = name1+"1";
					while (!TaskTree.checkValidTitle(name2, "", false))
						{name2 = name2+"1";}	
						
					String path1 = fileList[i].getPath();
					Properties props = UtilityMethods.loadProperties(path1);
					File newTask = new File(file2, name2);					
					String path2 = newTask.getPath();
					props.setProperty("DATA_FORMAT", "SCHEDULE_DATA_FORMAT_7");
					props.setProperty("Schedule.RUN", "false");
					UtilityMethods.saveProperties(props, path2, "SCHEDULE_DATA_FORMAT_7");				
					}
				}
			// The whole tree is reloaded through SchedulePane with the expanded descendants of row
			// 0 and the current selection, so the new folder appears and the open branches stay
			// open.
			Enumeration<?> e = tree.getExpandedDescendants(tree.getPathForRow(0));
			TreePath sp = tree.getSelectionPath();
			schedulePane.reloadTree(e, sp);
			
			Log.log(Log.act, "Duplicate schedule folder created : "+file2.getName());
			}
		}
		catch(Exception e) 
		{Log.debug(e);}
	}

/***********
* Method to add comment for Schedule
***********/
private void comment() 
	{
	try
		{
		TreePath tp = treeSelectionModel.getSelectionPath();
		// Comments cannot be set on the schedules folder itself.
		if (tp.getPathCount() <= 2)
			{return;}
		
		TreePath parent = tp.getParentPath();			
		TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();				
		File file = node.getFile();		
		
		if (file.isFile())
			{
			// A schedule keeps its comment in its own file under Task.COMMENT; the dialog is
			// prefilled with the current value, Cancel writes nothing, and an empty entry is
			// written as an empty comment.
			String par = ReadData.getPar(file.getPath(), "Task.COMMENT");
			String comment = JOptionPane.showInputDialog(null, MessagesGui.getString("ScheduleTree.entCommentMsg"), 	par);
			if (comment == null) {return;}
		
			// The file name, not the full path, is what writeScheduleParameter receives.
			WriteData.writeScheduleParameter(file.getName(), "Task.COMMENT", comment);
			}
			else 
			{
			// A folder's comment is stored in the "<folder>.properties" file inside it, and that
			// file's name is passed for the write.
			String name = file.getName()+".properties";
			File folderFile = new File(file, name);
			
			String par = ReadData.getPar(folderFile.getPath(), "Task.COMMENT");
			String comment = JOptionPane.showInputDialog(null, MessagesGui.getString("ScheduleTree.entCommentMsg"), 	par);
			if (comment == null) {return;}
		
			WriteData.writeScheduleParameter(name, "Task.COMMENT", comment);			
			}
		
		// Reselecting the parent refreshes the table and properties through TreeListener.
		treeSelectionModel.setSelectionPath(parent);

		}
		catch(Exception e) 
		{Log.debug(e);}
	}
	
/******
 * Method to rename Schedule, Schedule needs to be suspended if it is running
*/	
private void rename() {
	try
		{
		// The schedules folder cannot be renamed; the beep is the only feedback.
		TreePath tp = treeSelectionModel.getSelectionPath();
		if (tp.getPathCount() <= 2)
			{
			Toolkit.getDefaultToolkit().beep();
			return;
			}

		TreePath parentPath = tp.getParentPath();						
		MutableTreeNode origNode = (MutableTreeNode)tp.getLastPathComponent();
		TreeFileNodeModel fileNode = (TreeFileNodeModel)origNode;
		File file = fileNode.getFile();
			
		// Prefilled with the current name; Cancel or an empty entry ends the rename.
		String newName = JOptionPane.showInputDialog(MessagesGui.getString("ScheduleTree.newNameMsg"), file.getName());
		if (newName == null || newName.equals("")) 
			{return;}
			
		if (!checkValidTitle(newName, "", true))
			{return;}	
		
		if (file.isFile())
			{			
			File newFile = new File(file.getParentFile(), newName);
			if (file.renameTo(newFile))
				{ // suspend the schedule under its old name and leave the renamed one suspended
				// The engine is given the old path, the one under which it knows the schedule,
				// before the new name is written.
				String msg = "SUSPEND_SCHEDULE^"+file.getPath();
				EngineLauncher.sendEngineServerMsg(msg);
				// Both writes are keyed by the new file name: the schedule is left suspended and
				// its task title becomes the new name.
				WriteData.writeTaskParameter(newFile.getName(), "Schedule.RUN", "false");
				WriteData.writeTaskParameter(newFile.getName(), "Task.TASK_TITLE", newName);	
				
				MutableTreeNode node = (MutableTreeNode)tp.getLastPathComponent();
				MutableTreeNode parent;
				if (tp.getPathCount() > 1)
					{parent = (MutableTreeNode)node.getParent();} 
					else 
					{parent = node;}
				// The new node goes in right after the old one before the old one is removed, so
				// the index taken from the original node is still correct.
				int index = parent.getIndex(node)+1;
				TreeFileNodeModel newTask = new TreeFileNodeModel(newFile);
				treeModel.insertNodeInto(newTask, parent, index);
				treeModel.removeNodeFromParent(origNode);
				treeSelectionModel.setSelectionPath(parentPath);	
				Log.log(Log.act, "Schedule renamed from : "+file.getName() +"  , to : "+newFile.getName());
				}
			}
			else			
			{
			// The folder's settings file keeps its old name after the folder moves, so it is
			// renamed next to "<newName>.properties" to match how folder settings are looked up.
			File newFolder = new File(file.getParentFile(), newName);
			String oldPropFileName = file.getName()+".properties";
			if (file.renameTo(newFolder))
				{					
				File propsFile = new File(newFolder, oldPropFileName);
				File newPropsFile = new File(newFolder, newName+".properties");
				propsFile.renameTo(newPropsFile);
				// Child nodes still hold Files under the old folder path, so the whole tree is
				// reloaded rather than patched.
				Enumeration<?> e = tree.getExpandedDescendants(tree.getPathForRow(0));
				TreePath sp = tree.getSelectionPath();
				schedulePane.reloadTree(e, sp);				
				}
				Log.log(Log.act, "Schedule folder renamed from : "+file.getName() +"  , to : "+newFolder.getName());
			}
		}
		catch(Exception e) 
		{Log.debug(e);}
	}

	
/******
 * Method to show Schedule Dialog
*/	
private void scheduleDialog(JFrame f) {
	try
		{
		TreePath tp = treeSelectionModel.getSelectionPath();
		TreeFileNodeModel fileNode = (TreeFileNodeModel)tp.getLastPathComponent();
		File file = fileNode.getFile();
		// cannot run schedule dialog for directories since they do not contain tasks
		if (file.isDirectory())
			{return;}	
		
		String path = file.getPath();
		// The editor is opened with the type and title read from the schedule file and with the
		// file's path.
		String type = ReadData.getPar(path, "Task.TASK_TYPE");
		String title = ReadData.getPar(path, "Task.TASK_TITLE");		
		new ScheduleWindow(type, title, true, path);	
		}
		catch(Exception e) 
		{Log.debug(e);}
	}
	
	
/******
 * Method to resume all schedules in a schedule folder
*/
private void resumeAll() 
	{	
	try
	{
	// Expects a folder selection and acts only on files directly inside it; subfolders are not
	// visited.
	TreePath tp = tree.getSelectionModel().getSelectionPath();
	TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
	File file = node.getFile();
		
	File fileList[] = file.listFiles();
	for(int i=0; i < fileList.length; i++)
		{
		if (fileList[i].isDirectory())
			{continue;}
	
		Properties prop = UtilityMethods.loadProperties(fileList[i].getPath());
		// Files whose properties cannot be loaded are passed over.
		if (prop == null) {continue;}
	
	// check dataformat if it is Schedule
		String format = prop.getProperty("DATA_FORMAT", "");				
		// Only files whose DATA_FORMAT is exactly schedule format 7 are treated as schedules; the
		// folder's empty settings file has no DATA_FORMAT, defaults to "" and is skipped.
		if (format.equals("SCHEDULE_DATA_FORMAT_7"))
			{
			// For each schedule, the disk flag is written first and then the engine is sent a
			// resume message with the file's path.
			WriteData.writeScheduleParameter(fileList[i].getName(), "Schedule.RUN", "true");
			String msg = "RESUME_SCHEDULE^"+fileList[i].getPath();
			EngineLauncher.sendEngineServerMsg(msg);			
			}
		}
		
		// The reload lets the renderer's checkboxes show the new Schedule.RUN values.
		Enumeration<?> e = tree.getExpandedDescendants(tree.getPathForRow(0));
		TreePath sp = tree.getSelectionPath();
		schedulePane.reloadTree(e, sp);
		Log.log(Log.act, "All schedules are resumed in schedule folder : "+file.getName());
	}
	catch(Exception e)
	{Log.debug(e);}
	}

/******
 * Method to suspend all schedules in a folder
*/
private void suspendAll() 
	{	
	try
	{
	// Same walk as resumeAll over the folder's direct files, setting Schedule.RUN to false and
	// sending suspend messages instead.
	TreePath tp = tree.getSelectionModel().getSelectionPath();
	TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
	File file = node.getFile();
		
	File fileList[] = file.listFiles();
	for(int i=0; i < fileList.length; i++)
		{
		if (fileList[i].isDirectory())
			{continue;}
	
		Properties prop = UtilityMethods.loadProperties(fileList[i].getPath());
		if (prop == null) {continue;}
	
	// check dataformat if it is Schedule
		String format = prop.getProperty("DATA_FORMAT", "");				
		if (format.equals("SCHEDULE_DATA_FORMAT_7"))
			{
			WriteData.writeScheduleParameter(fileList[i].getName(), "Schedule.RUN", "false");
			String msg = "SUSPEND_SCHEDULE^"+fileList[i].getPath();
			EngineLauncher.sendEngineServerMsg(msg);			
			}
		}
		
		Enumeration<?> e = tree.getExpandedDescendants(tree.getPathForRow(0));
		TreePath sp = tree.getSelectionPath();
		schedulePane.reloadTree(e, sp);
		Log.log(Log.act, "All schedules are suspended in schedule folder : "+file.getName());
	}
	catch(Exception e)
	{Log.debug(e);}
	}
	
	
/*****
 * Method to resume a schedule
*/ 	
private void resume() 
	{
	try
		{	
		// Uses the current selection, so it only does something when a schedule file is selected.
		TreePath tp = tree.getSelectionModel().getSelectionPath();		
		resumeOrSuspendSchedule(tp, true);	
		}
		catch(Exception e) 
		{Log.debug(e);}
	}

	
/*****
 * Method to suspend a schedule
*/ 	
private void suspend() 
	{
	try
		{	
		// Like resume, but passes false, which writes Schedule.RUN=false and sends a suspend
		// message.
		TreePath tp = tree.getSelectionModel().getSelectionPath();
		resumeOrSuspendSchedule(tp, false);	
		}
		catch(Exception e) 
		{Log.debug(e);}
	}

/*****
 * Method to run the selected task
*/ 	
private void runTask() //this is used in the context menu
	{
	try
		{
		// When the engine is not running, the only feedback is the status label text; nothing is
		// sent.
		if (!EngineLauncher.isEngineRunning())
			{
			MainToolbar.statusLabel.setText(MessagesGui.getString("ScheduleTree.engShutdownMsg"));
			return;
			}
		//selection must be a task
		TreePath tp = tree.getSelectionModel().getSelectionPath();
		TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
		File file = node.getFile();
		
		if (file.isDirectory())	// if the selection is a directory we can't run it.
			{return;}
	
		String path = file.getPath();
		// The engine is asked to run the task by its title read from the file, not by its path.
		String taskTitle = ReadData.getPar(path, "Task.TASK_TITLE" ); 						//get individual task title
		String msg = "RUN_TASK^"+taskTitle;
		EngineLauncher.sendEngineServerMsg(msg);
		// The status text only confirms that the request was sent; no reply from the engine is
		// awaited.
		MainToolbar.statusLabel.setText(MessagesGui.getString("ScheduleTree.taskRunningMsg"));		
		}
		catch(Exception e) 
		{Log.debug(e);}
	}
	
/*****
 * Method to show Task Log in a dialog
*/
private void tasklog() 
	{
	try
		{
		//selection must be a task
		TreePath tp = tree.getSelectionModel().getSelectionPath();
		TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
		File file = node.getFile();

		if (file.isDirectory())	// a directory has no task log
			{return;}
	
		String path = file.getPath();
		String taskTitle = ReadData.getPar(path, "Task.TASK_TITLE");
		
		// The log file is named after the task title inside the task logs folder; an empty one is
		// created if missing so LogViewer has a file to open.
		String logPath = Paths.TASKLOGS_FOLDER+File.separator+taskTitle;			
		File f = new File(logPath);	
		if (!f.exists()) 
			{f.createNewFile();}
			
		new LogViewer(f, f.getAbsolutePath(), true, true, true, true, true);
		}
		catch(Exception e) 
		{Log.debug(e);}
	}

/*****
 * Method to show variables
*/
private void variables() 
	{
	try
		{
		//selection must be a task
		TreePath tp = tree.getSelectionModel().getSelectionPath();
		TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
		File file = node.getFile();

		if (file.isDirectory())	// a directory has no variables
			{return;}
	
		String path = file.getPath();
		String taskTitle = ReadData.getPar(path, "Task.TASK_TITLE");
		
		// Each task's variables live in a file named after its title in the variables folder; an
		// empty one is created if missing so loading does not fail.
		String varPath = Paths.VARIABLES_FOLDER+File.separator+taskTitle;			
		File f = new File(varPath);	
		if (!f.exists()) 
			{f.createNewFile();}
		
		Properties props = UtilityMethods.loadProperties(f.getPath());
		
		// write the variables to a temp file shown in LogViewer
		String tempPath = Paths.TEMP_FOLDER+File.separator+taskTitle;
		// The temp file is overwritten on each call: a blank line, the variables file path,
		// another blank line, then one "key = value" line per property in Properties enumeration
		// order, which is not sorted.
		BufferedWriter bw = new BufferedWriter(new FileWriter(tempPath, false));	
		bw.newLine();
		bw.write("Variables file path = "+f.getAbsolutePath());
		bw.newLine();
		bw.newLine();
		
		String key, val;
		Enumeration<?> enumer = props.propertyNames();
		while (enumer.hasMoreElements())
			{			
			key = (String)enumer.nextElement();
			val = props.getProperty(key);
			bw.write(key+" = "+val);
			bw.newLine();
			}
			
		// Closing flushes the buffered text before LogViewer reads the file.
		bw.close();
		
		File temp = new File(tempPath);
		new LogViewer(temp, temp.getAbsolutePath(), true, true, true, true, true);
		}
		catch(Exception e) 
		{Log.debug(e);}
	}


/******
 * delete schedule or empty schedule folder
*/
private void delete() 
	{
	try
		{
		TreePath tp = treeSelectionModel.getSelectionPath();
		// With nothing selected there is nothing to delete.
		if (tp == null) 
			{
			Toolkit.getDefaultToolkit().beep();
			return;
			}
		// The schedules folder itself is never deleted.
		if (tp.getPathCount() <= 2)
			{
			Toolkit.getDefaultToolkit().beep();
			return;
			}

		//Ask user to confirm	
		int confirm = JOptionPane.showConfirmDialog(null, "Confirm to delete");
		// OK_OPTION and YES_OPTION are both 0, so the Yes button proceeds; No, Cancel or closing
		// the dialog stops.
		if (confirm != JOptionPane.OK_OPTION) 
			{return;}
		
		TreePath parentPath = tp.getParentPath();	
		TreeFileNodeModel fileNode = (TreeFileNodeModel)tp.getLastPathComponent();
		File f = fileNode.getFile();
		
		// set RUN=false, to remove schedule from queue
		WriteData.writeScheduleParameter(f.getName(), "Schedule.RUN", "false");
		// The engine is told to drop the schedule by path, after which the thread sleeps 2000 ms
		// before the file is touched, holding the UI for that time.
		String msg = "DELETE_SCHEDULE^"+f.getPath();
		EngineLauncher.sendEngineServerMsg(msg);
		Thread.sleep(2000);
		boolean deleted = false;
		
		// File.delete succeeds for a schedule file or an empty folder. A folder holding only its
		// settings file has that file removed first and then itself. A folder with more entries
		// shows the not-empty message.
		if (f.delete()) 
			{
			deleted = true;
			Log.log(Log.act, "Schedule file deleted : "+f.getName());
			}
			else if (f.isDirectory())
			{
			String[] names = f.list();
			if (names.length == 1 && names[0].indexOf(".properties") > -1)
				{
				File propsFile = new File(f, names[0]);
				if (propsFile.delete() && f.delete())
					{
					deleted = true;
					Log.log(Log.act, "Schedule folder deleted : "+f.getName());
					}
				}
			else if (names.length > 1) 
				{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTree.dirNotEmptyErrMsg"),  MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				deleted = false;
				}
			}	

		// The node is removed and the parent selected only after a successful delete on disk, so
		// the tree matches the file system.
		if (deleted)
			{				
			MutableTreeNode currentNode =  (MutableTreeNode)tp.getLastPathComponent(); 
			MutableTreeNode parentNode =  (MutableTreeNode)currentNode.getParent(); 
			if (parentNode != null)
				{treeModel.removeNodeFromParent(currentNode);}
			tree.getSelectionModel().setSelectionPath(parentPath);
			}	
		}
		catch(Exception e) 
		{Log.debug(e);}
	}
	
/******
 * Method to display Schedule/ScheduleFolder properties on the propertiesPane.
*/
private void displayTaskProperties(TreeSelectionEvent tse)  
	{
	try
		{
		// The new lead path is null when the selection is cleared, and the pane is then left as it
		// was.
		TreePath tp = tse.getNewLeadSelectionPath();	
		if (tp != null)
			{
			TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();			
			File f = node.getFile();
			
			if (!f.isFile()) 
				{ // if directory
				// Folder details come from the folder's own settings file, with an empty comment
				// when the key is absent.
				File folderProps = new File(f, f.getName()+".properties");
				Properties props = UtilityMethods.loadProperties(folderProps.getPath());
				String comment = props.getProperty("Task.COMMENT", "");
				
				// calculate number of sub folders, number of tasks
				File files[] = f.listFiles();
				int dirCount = 0;
				int fileCount = 0;
				for (int i = 0; i < files.length; i++ )
					{
					if (files[i].isDirectory())
						{dirCount++;}
					else
						{if (files[i].getName().indexOf(".properties") == -1) //sanity check
							{fileCount++;}
						}
					}
					
				Date mod = new Date(f.lastModified());
				String text = 	"<html><body><h3> Task folder = "+ f.getName() +" </h3>"+
								"<h3> Comment = "+ comment +" </h3>"+
								"<h3> Total tasks = "+ Integer.toString(fileCount) +" </h3>"+
								"<h3> Number of sub folders = "+ Integer.toString(dirCount) +" </h3>"+
								"<h3> Task folder path= "+ f.getPath() +" </h3>"+
								"<h3> Date modified = "+ mod.toString() +" </h3>"+								
								"</body></html>";
				propertiesPane.setText(text);
				return;
				}
								
			// For a schedule file, the task type key is turned into display text through Messages,
			// and the other values are shown as stored.
			Properties props = UtilityMethods.loadProperties(f.getPath());
			String taskType = props.getProperty("Task.TASK_TYPE");
			String taskTitle = props.getProperty("Task.TASK_TITLE");
			String comment = props.getProperty("Task.COMMENT", "");
			Date mod = new Date(f.lastModified());
			// This key is written by resumeOrSuspendSchedule; files that have never had it get a
			// placeholder message.
			String lastModifiedByUser = props.getProperty("LastModifiedByUser");
			if (lastModifiedByUser == null )
				{lastModifiedByUser = "Unknown.  New field in version 9.13.  Future task editing will populate this entry";}

			String text = 	"<html><body><h3> Task type = "+ Messages.getString(taskType) +" </h3>"+
							"<h3> Task title = "+ taskTitle +" </h3>"+
							"<h3> Comment = "+ comment +" </h3>"+
							"<h3> Schedule properties file = "+ f.getPath() +" </h3>"+
							"<h3> Date modified = "+ mod.toString() +" </h3>"+
							"<h3> Modified By = "+ lastModifiedByUser +" </h3>";

			text += "</body></html>";
			propertiesPane.setText(text);
			}			
		}
		catch(Exception e) 
		{Log.debug(e);}
	}
	
	
/**
 * Method to create a new folder in the tree
 * Selected node decides where new folder is to be created.
*/
private void createNewFolder() {
	try
		{
		TreePath tp = treeSelectionModel.getSelectionPath();
		
		// Without a selection there is no place to put the folder.
		if (tp == null) 
			{
			JOptionPane.showMessageDialog(null, "Please select a folder to create a new folder in",  MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
			return;
			}
			
		// A count of 1 is the hidden root; the schedules folder (count 2) and anything below it
		// are allowed.
		if (tp.getPathCount() == 1)
			{
			JOptionPane.showMessageDialog(null, "Please select a folder to create a new folder in",  MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
			return;
			}
				
		TreeFileNodeModel fileNode = (TreeFileNodeModel)tp.getLastPathComponent();
		File f = fileNode.getFile();
		
		String path = f.getPath();
		// When a file is selected, the new folder is created next to it in its parent folder.
		if (f.isFile())
			{path = f.getParent();} // if node is a file	
			
		String folder = JOptionPane.showInputDialog(MessagesGui.getString("ScheduleTree.entFoldMsg"));
		if ( folder == null || folder.equals("")) 
			{return;}
			
		// The name is used as typed, without checkValidTitle; mkdir returns false when the folder
		// exists or cannot be made, and the error dialog then ends the command.
		path += File.separator+folder;
		f = new File(path);

		if (!f.mkdir())
			{
			JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTree.cannotCreateFolderErrMsg"),  MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
			return;
			}

 //create props file for the folder
		File propsFile = new File(f, f.getName()+".properties");
		// Every folder gets an empty "<name>.properties" settings file, which later holds its
		// comment.
		if (!propsFile.exists())
			{propsFile.createNewFile();}
		
		// The node is inserted at index 0 of the containing folder node, matching where the folder
		// was made on disk.
		TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
		if (fileNode.getFile().isFile())
			{node = (TreeFileNodeModel)node.getParent();} // new folder goes next to the selected file
		TreeFileNodeModel newFolder = new TreeFileNodeModel(new File(path));		
		treeModel.insertNodeInto(newFolder, node, 0);
		// Reselecting the original path refreshes the table and the properties pane.
		tree.getSelectionModel().setSelectionPath(tp);
		Log.log(Log.act, "Schedule folder created : "+f.getName());
		}
		catch(Exception e) 
		{Log.debug(e);}
	}

/********
* Method to check title - returns true if title is valid
********/
public static boolean checkValidTitle(String title, String path, boolean warningMessage) 
	{  
	try 
		{	
		// Null or empty titles are rejected, with a dialog only when warningMessage is true.
		if (title == null || title.length() == 0) 
			{
			if (warningMessage)
				{JOptionPane.showMessageDialog(null, "Schedule title cannot be blank",  MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);}
			return false;
			}
		
		// Uniqueness is checked only when path is empty: first against existing schedule files by
		// title, then against a folder of that name directly inside the schedules folder.
		if (path.equals("")) // a filename does not exists for this schedule (new file)
			{
			String path2 = ReadData.getScheduleFilepath(title);
			if (!path2.equals("")) // a schedule file of this name exists
				{	
				if (warningMessage)
					{JOptionPane.showMessageDialog(null, "Schedule Title exists: "+path2,  MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);}
				return false;				
				}
			else if (path2.equals(""))
				{ // if a schedule folder with this name exists
				File dirExistCheck = new File(Paths.SCHEDULES_FOLDER+File.separator+title); 
				if (dirExistCheck.isDirectory())
					{
					if (warningMessage)
						{JOptionPane.showMessageDialog(null, "Schedule folder with this name exists: "+dirExistCheck.getPath(),  MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);}
					return false;				
					}				
				}
			}		
			
		// Rejects spaces and the listed punctuation, including ".", so a title can never contain
		// ".properties", which the folder-file skips elsewhere rely on. "daily backup" fails on
		// the space, while "daily_backup" and "daily-backup" pass because "_" and "-" are not
		// listed.
		if (title.indexOf(" ") > -1 ||
			title.indexOf("~") > -1 ||   
			title.indexOf("`") > -1 ||
			title.indexOf("!") > -1 ||
			title.indexOf("@") > -1 ||
			title.indexOf("#") > -1 ||
			title.indexOf("$") > -1 ||
			title.indexOf("%") > -1 ||
			title.indexOf("^") > -1 ||
			title.indexOf("&") > -1 ||
			title.indexOf("*") > -1 ||
			title.indexOf("(") > -1 ||
			title.indexOf(")") > -1 ||
			title.indexOf("+") > -1 ||
			title.indexOf("=") > -1 ||
			title.indexOf("{") > -1 ||
			title.indexOf("[") > -1 ||
			title.indexOf("}") > -1 ||
			title.indexOf("]") > -1 ||
			title.indexOf("|") > -1 ||
			title.indexOf("\\") > -1 ||
			title.indexOf(";") > -1 ||
			title.indexOf(":") > -1 ||
			title.indexOf("\"") > -1 ||
			title.indexOf("'") > -1 ||
			title.indexOf("<") > -1 ||
			title.indexOf(",") > -1 ||
			title.indexOf(">") > -1 ||
			title.indexOf(".") > -1 ||
			title.indexOf("?") > -1 ||
			title.indexOf("/") > -1)
			{
			if (warningMessage) 
				{JOptionPane.showMessageDialog(null, MessagesGui.getString("TaskTree.invCharMsg"), 	MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);}
			return false;
			}
			
		return true;
		}
		catch(Exception e) 
		{Log.debug(e);}
	// If any check throws, the exception is logged and the title is accepted.
	return true;
	}

/**
 * Mouse Listener class to attach to tree for handling right-click popup menu
 * and double-click toggling of a schedule
*/	
public class MouseAdp extends MouseAdapter
	{
	/**
	 * The popup trigger is tested on both press and release because platforms differ on which
	 * mouse event carries it.
	 */
	public void mousePressed(MouseEvent e)
		{
		if( e.isPopupTrigger() ) 
			{				
			displayTreePopupMenu(ScheduleTree.this, e, tree);
			return;
			}	
		TreePath selPath = tree.getPathForLocation( e.getX(), e.getY() );
		if ( selPath != null ) 
			{
			TreeFileNodeModel node = (TreeFileNodeModel)selPath.getLastPathComponent();				
			File fileSysEntity = node.getFile();
			// A double-click on a schedule file toggles it: a scheduled one is suspended and any
			// other is resumed. Clicks on folders or empty space do nothing here.
			if ( fileSysEntity.isFile() && e.getClickCount() == 2) 
				{
				if (node.isScheduled())
					{resumeOrSuspendSchedule(selPath, false);} 
					else
					{resumeOrSuspendSchedule(selPath, true);}
				}
			}
		}

	public void mouseReleased( MouseEvent e ) 
		{
		if( e.isPopupTrigger() ) 
			{displayTreePopupMenu(ScheduleTree.this, e, tree);}		
		}		
	}

/**
 * Tree expansion listener
*/
protected class TreeExpListener implements TreeExpansionListener
	{
	/**
	 * Collapsing needs no work; loaded children stay in place.
	 */
	public void treeCollapsed( TreeExpansionEvent e ) 
		{
		}

	public void treeExpanded( TreeExpansionEvent e ) 
		{
		TreePath path = e.getPath();
		TreeFileNodeModel node = (TreeFileNodeModel)path.getLastPathComponent();
		// A folder's children are read from disk only on its first expansion, and
		// nodeStructureChanged makes the JTree show them.
		if (!node.isExplored() )	
			{
			DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
			node.explore();
			treeModel.nodeStructureChanged( node ); // notify listeners
			}	
		// Expanding a folder also selects it, which refreshes the table and the properties pane.
		tree.getSelectionModel().setSelectionPath(path);
		}			
	}

/**
 * Tree listener
*/
protected class TreeListener implements TreeSelectionListener
	{
	/**
	 * The table model that follows the tree's selection.
	 */
	ScheduleTableDirectoryModel model;

	public TreeListener(ScheduleTableDirectoryModel mdl)
		{model = mdl;}

	public void valueChanged(TreeSelectionEvent e)
		{
		try 
			{
			// The table is pointed at a selected folder, or at a file's parent folder, before the
			// properties pane is filled.
			TreeFileNodeModel node = (TreeFileNodeModel)e.getPath().getLastPathComponent();
			File fileSysEntity = node.getFile();
			if ( fileSysEntity.isDirectory()) 
				{this.model.setDirectory(fileSysEntity);}
				else 
				{this.model.setDirectory(fileSysEntity.getParentFile());}	
			displayTaskProperties(e);
			}
			catch(Exception ex) 
			{Log.debug(ex);}
		}
		
	}


	/******
	 * Method to set new status of schedules using the already selected tree path.
	*/		
	private void resumeOrSuspendSchedule(TreePath tp, boolean on) 
		{
		try
			{
			// Folders have no run flag of their own; only schedule files are toggled.
			TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
			File file = node.getFile();		
			if (file.isDirectory()) {return;} // if it is a folder, then cannot set run/pause			
			// The run flag and the current OS user name are written before the engine is
			// contacted, so the file changes even when the engine cannot be reached.
			WriteData.writeScheduleParameter(file.getName(), "Schedule.RUN", new Boolean(on).toString());
			WriteData.writeScheduleParameter(file.getName(), "LastModifiedByUser", System.getProperty("user.name"));
			String msg;
			if (on)	
				{
				msg = "RESUME_SCHEDULE^"+file.getPath();
				Log.log(Log.act, "Engine has been requested to resume schedule for: "+file.getName());
				}
			else 
				{
				msg = "SUSPEND_SCHEDULE^"+file.getPath();
				Log.log(Log.act, "Engine has been requested to suspend schedule for: "+file.getName());				    	
			    }
		
			// When the engine acknowledges, the table is refreshed to the file's folder. The
			// selection then moves to the parent and back after 300 ms, because reselecting the
			// same path fires no selection event and this forces the properties pane to redraw.
			boolean messageReceived = EngineLauncher.sendEngineServerMsg(msg);
			if (messageReceived)
				{	
				this.directoryModel.setDirectory(file.getParentFile());
				tree.getSelectionModel().setSelectionPath(tp.getParentPath());
				Thread.sleep(300);
				tree.getSelectionModel().setSelectionPath(tp); 				
				}
			else
				{
				// When the engine does not acknowledge, only this dialog is shown; the flag
				// already written to disk stays as it is.
				String err = "Failed to communicate with Engine.  Please try again or start/restart engine.";
				JOptionPane.showMessageDialog(null, err, MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				}			
			}
			catch(Exception e) 
			{Log.debug(e);}
		}
    	
		
/******
 * NodeRenderer for Schedule tree
*/
protected class ScheduleNodeRenderer extends DefaultTreeCellRenderer
	{
	private static final long serialVersionUID = 1L;
	/**
	 * The node for the row being painted, replaced on every call.
	 */
	private TreeFileNodeModel node;
	/**
	 * Reused for every row: the checkbox goes west and the label, which is this renderer itself,
	 * goes in the centre.
	 */
	private JPanel panel = new JPanel(new BorderLayout(5, 5));	
	private JCheckBox checkBox = new JCheckBox();		

	public ScheduleNodeRenderer()
		{
		// Panel, label and checkbox are all non-opaque, so the tree's own background shows through
		// the row.
		panel.setBackground(UIManager.getColor("Tree.textBackground"));
		setOpaque(false);
		checkBox.setOpaque(false);
		panel.setOpaque(false);
		}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) 
		{
		// The superclass sets the label's text, colours and default icon first; the label is then
		// placed into the panel again on each call because one renderer paints every row.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		
		panel.removeAll();	
		panel.add(checkBox, BorderLayout.WEST);
		panel.add(this, BorderLayout.CENTER);

		node = (TreeFileNodeModel)value;
		File f = node.getFile();	
		
		// Hidden by default so folders show no checkbox; schedule files show it, ticked when
		// isScheduled is true.
		checkBox.setVisible(false);
		
		if (f.isFile())
			{
			// The icon is picked by the task type read from the schedule file each time the row is
			// painted.
			String taskType = ReadData.getPar(f.getPath(), "Task.TASK_TYPE");	
			setIcon(Images.getImageIcon(taskType));				
			checkBox.setVisible(true);
			checkBox.setSelected(node.isScheduled());
			}
			else 
			{
			// Folders use the same folder icon whether open or closed.
			setClosedIcon(Images.DIR16);        
			setOpenIcon(Images.DIR16);
			}
			
		return panel;
		}
	}	
		
}
