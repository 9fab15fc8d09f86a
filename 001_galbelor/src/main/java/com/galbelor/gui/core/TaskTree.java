/*
 * Shows the tasks folder on disk as a Swing tree, with a vertical toolbar and a right-click menu
 * that act on the selected task file or task folder. Every button and menu item carries a command
 * string that actionPerformed dispatches to a private handler. Each handler reads the current path
 * from the shared single-selection model, changes files on disk, then updates the
 * DefaultTreeModel, either by inserting or removing one node or by asking TaskPane to rebuild the
 * tree with its expansion state. Selecting a node points the TaskTableDirectoryModel at the
 * matching folder and writes a text summary into the properties pane. A node's children are loaded
 * the first time it is expanded, and checkValidTitle screens names for new, copied and renamed
 * tasks.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.LogViewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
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
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *  Provides GUI for taskTree on properties page.
 */

public class TaskTree implements ActionListener {

	private static final long serialVersionUID = 1L;
    private JTextPane propertiesPane;
    private TaskPane taskPane;
    private JFrame mainFrame;

	/**
	 * File of the tasks folder; it is the only child of the hidden root, so it is the top visible
	 * node.
	 */
	private final File taskFolder = new File(Paths.TASKS_FOLDER);
	/**
	 * Hidden root wrapping the data folder. Because of it, a selected path of length 1 is the
	 * root, length 2 is the tasks folder, and longer paths are tasks or subfolders.
	 */
	private TreeFileNodeModel rooter;
	protected JTree tree;
	protected JPanel treePane;
	private DefaultTreeModel treeModel;
	private TreeSelectionModel treeSelectionModel;
	private TaskTableDirectoryModel directoryModel;
	private JButton newFolderButton;
	private JButton copyButton;
	private JButton renameButton;
	private JButton deleteButton;
	private JButton commentButton;
	private JButton taskLogButton;
	private JButton variableButton;

    /*Constructor for TaskTree class.*/
	public TaskTree(TaskTableDirectoryModel model, TaskPane tp, JTextPane propertiesPane, JFrame mainFrame) {
		directoryModel = model;
        this.propertiesPane = propertiesPane;
        this.mainFrame = mainFrame;
        taskPane = tp;

		TreeFileNodeModel parentLst;
		rooter = new TreeFileNodeModel(new File(Paths.DATA_FOLDER));
		parentLst = new TreeFileNodeModel(taskFolder);
		rooter.add(parentLst);

		// The model wraps the whole node hierarchy; every insert and remove below goes through it
		// so the JTree repaints.
		treeModel = new DefaultTreeModel(rooter);
		tree = new JTree(treeModel);
		treeSelectionModel = tree.getSelectionModel();
		// With single selection, each handler can rely on getSelectionPath alone to find the node
		// it works on.
		treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		//--Do not display the root
		tree.setRootVisible(false);

		//--JTree lines angled
		tree.putClientProperty("JTree.lineStyle", "Angled");

		//--Set DnD handler, for drop
		new TaskTreeTransferHandler(tree, TransferHandler.MOVE, tp);

		//--Listen for when the selection changes
		tree.addTreeSelectionListener(new TreeListener(directoryModel));

		//--Renderer
		tree.setCellRenderer(new TaskNodeRenderer(this));

		//--TreeExpansionEventListener
		tree.addTreeExpansionListener(new TreeExpListener());

		//--Mouse Listener for popup menu
		tree.addMouseListener(new MouseAdp(this));

		//--Expand first level directory
		tree.expandRow(0);

		//--Component for right toolbar
		newFolderButton = new JButton(Images.DIR24);
		// Each command string must match a branch in actionPerformed; the toolbar offers no
		// "schedule" or "runTask" command, which only the popup menu sends.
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

		// The vertical toolbar is placed to the east of the scroll pane in treePane.
		JToolBar treeRightToolBar = new JToolBar(SwingConstants.VERTICAL);
		treeRightToolBar.setFloatable(false);

		//--Add actionListener and components on toolbar
		treeRightToolBar.add(newFolderButton);
		treeRightToolBar.add(copyButton);
		treeRightToolBar.add(deleteButton);
		treeRightToolBar.add(renameButton);
		treeRightToolBar.add(commentButton);
		treeRightToolBar.add(taskLogButton);
		treeRightToolBar.add(variableButton);

		newFolderButton.addActionListener(this);
		treeRightToolBar.addSeparator();
		copyButton.addActionListener(this);
		renameButton.addActionListener(this);
		deleteButton.addActionListener(this);
		commentButton.addActionListener(this);
		treeRightToolBar.addSeparator();
		taskLogButton.addActionListener(this);
		variableButton.addActionListener(this);

		//--Wrap a scroll pane around the tree
		treePane = new JPanel(new BorderLayout());
		// Both scroll bars are always shown, even when the tree fits.
		JScrollPane sp = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		treePane.add(sp, BorderLayout.CENTER);
		treePane.add(treeRightToolBar, BorderLayout.EAST);
	}//--Constructor
	
	//--Getters
	JTree getTree(){
		return this.tree;
	}

    JPanel getTreePane(){
		return this.treePane;
	}

    /**
     * Other classes use this model to read or change which node the tree has selected.
     */
    public final TreeSelectionModel getTreeSelectionModel() {
		return treeSelectionModel;
	}
    
    //--ActionListener
	public void actionPerformed(ActionEvent ae) {

		// Dispatches on the command string. An unknown command shows an error dialog, and any
		// exception that escapes a handler is shown to the user as text and also logged.
		try {
			String cmd = ae.getActionCommand();
			// "schedule" and "runTask" are only produced by the file-node popup menu built in
			// displayTreePopupMenu.
			if(cmd.equals("schedule")) scheduleDialog(mainFrame);
			else if(cmd.equals("runTask")) runTask(); 
			else if(cmd.equals("delete")) delete();
			else if(cmd.equals("newFolder")) createNewFolder();
			else if(cmd.equals("copy")) duplicate();
			else if(cmd.equals("comment")) comment();
			else if(cmd.equals("rename")) rename();
			else if(cmd.equals("tasklog")) tasklog();
			else if(cmd.equals("variable")) variables();
			else
				JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTree.unkCommErrMsg"), 
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);

		} catch(Exception e) {
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}

	}
	
	//--Popup menu for task Tree only
	public static void displayTreePopupMenu(ActionListener f, MouseEvent e, JTree tree) {
		
		// Static, so any listener can be wired in as f. A fresh menu and fresh items are built on
		// every popup trigger, and every item sends its command back to f.
		try {

			JPopupMenu jpop;
			JMenuItem scheduleTask;
			JMenuItem duplicate;
			JMenuItem delete;
			JMenuItem runTask;
			JMenuItem newFolder;
			JMenuItem addComment;
			JMenuItem rename;
			JMenuItem tasklog;
			JMenuItem variable;

			jpop = new JPopupMenu();
			scheduleTask = new JMenuItem(MessagesGui.getString("TaskTree.newSchedMenu"));
			scheduleTask.setActionCommand("schedule");
			scheduleTask.addActionListener(f);

			duplicate = new JMenuItem(MessagesGui.getString("ScheduleTree.copyMenu"));
			duplicate.setActionCommand("copy");
			duplicate.addActionListener(f);

			delete = new JMenuItem(MessagesGui.getString("ScheduleTree.delMenu"));
			delete.setActionCommand("delete");
			delete.addActionListener(f);

			runTask = new JMenuItem(MessagesGui.getString("ScheduleTree.runTaskMenu"));
			runTask.setActionCommand("runTask");
			runTask.addActionListener(f);

			newFolder = new JMenuItem(MessagesGui.getString("ScheduleTree.newFolderMenu"));
			newFolder.setActionCommand("newFolder");
			newFolder.addActionListener(f);

			addComment = new JMenuItem(MessagesGui.getString("ScheduleTree.commentMenu"));
			addComment.setActionCommand("comment");
			addComment.addActionListener(f);

			rename = new JMenuItem(MessagesGui.getString("ScheduleTree.renameMenu"));
			rename.setActionCommand("rename");
			rename.addActionListener(f);

			tasklog = new JMenuItem(MessagesGui.getString("ScheduleTree.logMenu"));
			tasklog.setActionCommand("tasklog");
			tasklog.addActionListener(f);
			
			variable = new JMenuItem(MessagesGui.getString("ScheduleTree.variableMenu"));
			variable.setActionCommand("variable");
			variable.addActionListener(f);

			//--Get the path which is at the mouse event
			int selRow = tree.getRowForLocation(e.getX(), e.getY());
			TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
			// Moves the selection to the row under the mouse first, so the handler later reached
			// through f acts on the clicked node, not on the node selected before.
			tree.setSelectionRow(selRow);

			// When the click is not on any row, selPath is null, this line throws, and the catch
			// below only logs, so no menu appears.
			TreeFileNodeModel node = (TreeFileNodeModel)selPath.getLastPathComponent();
			File file = node.getFile();

			// Task files get the run, schedule, log and variable entries; folders get only the
			// folder-level entries, including "new folder".
			if(file.isFile()) {
				jpop.add(runTask);
				jpop.add(scheduleTask);
				jpop.add(new JPopupMenu.Separator());
				jpop.add(duplicate);
				jpop.add(delete);
				jpop.add(rename);
				jpop.add(addComment);
				jpop.add(new JPopupMenu.Separator());
				jpop.add(tasklog);
				jpop.add(variable);

			} else {
				jpop.add(newFolder);
				jpop.add(duplicate);
				jpop.add(delete);
				jpop.add(rename);
				jpop.add(addComment);
			}

			//--Display PopmenuItems
			jpop.show(tree, e.getX(), e.getY());

		} catch(Exception ex) {
			Log.debug(ex);
		}

	}//--Popup menu for task Tree


	//--Duplicate task or folder
	private void duplicate() {

		// Copies a task file in the same folder, or copies a folder's direct task files into a new
		// sibling folder, then updates the tree.
		try {

			TreePath tp = treeSelectionModel.getSelectionPath();
			// Length 2 or less is the tasks folder or the hidden root, and neither may be copied.
			if(tp.getPathCount() <= 2) return;
			TreePath parentPath = tp.getParentPath();
			TreeFileNodeModel fileNode = (TreeFileNodeModel)tp.getLastPathComponent();
			File file = fileNode.getFile();

			if(file.isFile()) {

				String name1 = file.getName();
				String path1 = file.getPath();

				// Suggested name is the old name plus "1", so "backup" is offered as "backup1".
				String name3 = name1 + "1";
				String name2 = JOptionPane.showInputDialog("select name", name3);
				if(name2 == null) return;

				// A non-empty path skips the name-in-use checks, so this call only rejects
				// forbidden characters, with a warning.
				if(!checkValidTitle(name2, path1, true)) return;

				// Silently appends "1" until no task or top-level folder uses the name; if
				// "backup1" is taken, the copy becomes "backup11".
				while(!checkValidTitle(name2, "", false))
					name2 += "1";

				File file2 = new File(file.getParentFile(), name2);
				String path2 = file2.getPath();

				///--Create task file
				Properties props = UtilityMethods.loadProperties(path1);
				// The copy keeps every property of the source and overrides only the title, the
				// first parameter and the data format.
				props.setProperty("Task.TASK_TITLE", name2);
				props.setProperty(Task.PARAMETERS[0], name2);
				props.setProperty("DATA_FORMAT", "TASK_DATA_FORMAT_7");
				UtilityMethods.saveProperties(props, path2, "TASK_DATA_FORMAT_7");

				//--Display on UI
				MutableTreeNode node = (MutableTreeNode)tp.getLastPathComponent();
				// The path has at least three elements here, so the parent is always the real
				// folder node.
				MutableTreeNode parent;
				if(tp.getPathCount() > 1) parent = (MutableTreeNode)node.getParent();
				else parent = node;
				// Puts the copy right after the source among its siblings; for example, a source
				// at index 2 puts the copy at index 3.
				int index = parent.getIndex(node) + 1;

				TreeFileNodeModel newTask = new TreeFileNodeModel(new File(path2));
				treeModel.insertNodeInto(newTask, parent, index);
				// Selection moves to the parent folder, which also refreshes the table and
				// properties pane through TreeListener.
				treeSelectionModel.setSelectionPath(parentPath);

				Log.log(Log.act, "Duplicate task created : " + name2);


			} else {

				// The folder name typed here is not passed through checkValidTitle; only the mkdir
				// loop below keeps it from clashing on disk.
				String name1 = file.getName();
				String name3 = name1 + "1";
				String name2 = JOptionPane.showInputDialog("select name", name3);

				if(name2 == null) return;

				File parentDir = file.getParentFile();
				File file2 = new File(parentDir, name2);
				// mkdir fails when the name already exists, so "1" is appended until a fresh
				// folder is created; any other cause of failure stops the copy.
				while(!file2.mkdir()) {
					if(!file2.exists()) {
						JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTree.cannotCreateFolderErrMsg"), 
								MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					name2 += "1";
					file2 = new File(parentDir, name2);
				}

				//--Create properties file
				File propsFile = new File(file2, name2 + ".properties");
				// Every task folder holds a properties file named after the folder; it is created
				// empty, so the source folder's comment is not carried over.
				if(!propsFile.exists()) propsFile.createNewFile();

				// Only direct task files are copied; subfolders and the source's properties file
				// are skipped. Each copy gets its own name plus at least one "1", raised until no
				// other task uses it.
				File[] fileList = file.listFiles();
				for(int i = 0; i < fileList.length; i++) {

					// A file counts as a task when ".properties" appears nowhere in its name.
					if(!fileList[i].isDirectory() && fileList[i].getName().indexOf(".properties") <= -1) {
						name1 = fileList[i].getName();	
						name2 = name1 + "1";

						while(!checkValidTitle(name2, "", false))
							name2 += "1";

						String path1 = fileList[i].getPath();

						Properties props = UtilityMethods.loadProperties(path1);
						File newTask = new File(file2, name2);
						String path2 = newTask.getPath();

						props.setProperty("Task.TASK_TITLE", name2);
						props.setProperty(Task.PARAMETERS[0], name2);
						props.setProperty("DATA_FORMAT", "TASK_DATA_FORMAT_7");
						UtilityMethods.saveProperties(props, path2, "TASK_DATA_FORMAT_7");

					}

				}

				//--Display on UI					
				Enumeration e =  tree.getExpandedDescendants(tree.getPathForRow(0));
				// Rebuilds the tree through TaskPane, passing the expanded descendants of row 0
				// and the current selection so the view can be restored.
				TreePath sp = tree.getSelectionPath();
				taskPane.reloadTree(e, sp);

				Log.log(Log.act, "Duplicate task folder created : " + file2.getName());

			}


		} catch(Exception e) {
			Log.debug(e);
		}

	}//-- Duplicate task or folder

   
  //--Add comment to a task or folder
	private void comment() {

		// Prompts for a comment on a task or folder, prefilled with the stored one, and stores it
		// under Task.COMMENT.
		try {

			TreePath tp = treeSelectionModel.getSelectionPath();
			// Comments cannot be set on the tasks folder itself or on the hidden root.
			if(tp.getPathCount() <= 2) return;
			TreePath parent = tp.getParentPath();
			TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
			File file = node.getFile();
			String comment; String par;

			if(file.isFile()) {

				// A task's comment lives in its own file, while only the file name is passed to
				// WriteData to find where to write.
				par = ReadData.getPar(file.getPath(), "Task.COMMENT");
				comment = JOptionPane.showInputDialog(null, MessagesGui.getString("ScheduleTree.entCommentMsg"), par);
				if(comment == null) return;
				WriteData.writeTaskParameter(file.getName(), "Task.COMMENT", comment);	

			} else {

				// A folder's comment lives in the properties file inside it that bears the
				// folder's name, such as reports/reports.properties.
				String name = file.getName() + ".properties";
				File folderFile = new File(file, name);
				par = ReadData.getPar(folderFile.getPath(), "Task.COMMENT");
				comment = JOptionPane.showInputDialog(null, MessagesGui.getString("ScheduleTree.entCommentMsg"), par);
				if(comment == null) return;
                WriteData.writeTaskParameter(name, "Task.COMMENT", comment);	

			}

			// Reselecting the parent makes TreeListener redraw the properties pane with the new
			// comment.
			treeSelectionModel.setSelectionPath(parent);

		} catch(Exception e) {
			Log.debug(e);
		}

	}//--Add comment to a task or folder

	
	//--Rename a task or folder
	private void rename() {

		// Renames a task file or folder on disk, then updates its stored title or its properties
		// file, and refreshes the tree.
		try {

			TreePath tp = treeSelectionModel.getSelectionPath();
		    // Beeps and stops when the tasks folder or the root is selected.
		    if(tp.getPathCount() <= 2){ Toolkit.getDefaultToolkit().beep();
			return;}
		    TreePath parentPath = tp.getParentPath();
		    MutableTreeNode origNode = (MutableTreeNode)tp.getLastPathComponent();
			TreeFileNodeModel fileNode = (TreeFileNodeModel)origNode;
			File file = fileNode.getFile();
		    String newName = JOptionPane.showInputDialog(MessagesGui.getString("ScheduleTree.newNameMsg"), file.getName());
		    if((newName == null) || newName.equals("")) return;
		    // An empty path turns on the in-use checks, so a name already used by any task or
		    // top-level folder is refused with a warning.
		    if(!checkValidTitle(newName, "", true)) return;

		    if(file.isFile()) {
		    	
		    	File newFile = new File(file.getParentFile(), newName);
		    	// The disk rename comes first; only when it succeeds are the properties rewritten
		    	// and the tree changed, and when it fails nothing is shown.
		    	if(file.renameTo(newFile)) {

					// Title and first parameter are both set to the new name, keeping them equal
					// as duplicate also does.
					WriteData.writeTaskParameter(newFile.getName(), "Task.TASK_TITLE", newName);	
					WriteData.writeTaskParameter(newFile.getName(), Task.PARAMETERS[0], newName);	


					//--Display on UI					
					MutableTreeNode node = (MutableTreeNode)tp.getLastPathComponent();
					MutableTreeNode parent;
					if(tp.getPathCount() > 1) parent = (MutableTreeNode)node.getParent();
					else parent = node;
					int index = parent.getIndex(node) + 1;

					TreeFileNodeModel newTask = new TreeFileNodeModel(newFile);
					// Inserting the new node right after the old one and then removing the old one
					// leaves the renamed node at the old node's index.
					treeModel.insertNodeInto(newTask, parent, index);
					treeModel.removeNodeFromParent(origNode);
					treeSelectionModel.setSelectionPath(parentPath);

					Log.log(Log.act, "Task renamed from : " + file.getName() + "  , to : " + newFile.getName());

		    	}

		    } else {
		    	
		    	File newFolder = new File(file.getParentFile(), newName);
		    	// The old properties file name is captured before the rename, because after it the
		    	// folder's name is already the new one.
		    	String oldPropFileName = file.getName() + ".properties";
		    	if(file.renameTo(newFolder)) {
		    		
		    		//--Also rename properties file
		    		
			    	File propsFile = new File(newFolder, oldPropFileName);
			    	File newPropsFile = new File(newFolder, newName + ".properties");
			    	// Renames the folder's properties file to match the new folder name; its
			    	// result is not checked.
			    	propsFile.renameTo(newPropsFile);

			    	//--Display on UI					
					Enumeration e =  tree.getExpandedDescendants(tree.getPathForRow(0));
					TreePath sp = tree.getSelectionPath();
					// The folder's whole subtree holds old file paths, so the tree is rebuilt
					// instead of swapping one node.
					taskPane.reloadTree(e, sp);

					Log.log(Log.act, "Task folder renamed from : " + file.getName() + "  , to : " + newFolder.getName());

		    	}

		    }

		} catch(Exception e) {
			Log.debug(e);
		}

	}//--Rename a task or folder


	//--Creates a schedule dialog box
	private void scheduleDialog(JFrame f) {

		// Opens a ScheduleWindow for the selected task using the type and title read from its
		// file.
		try {

			TreePath tp = treeSelectionModel.getSelectionPath();
			TreeFileNodeModel fileNode = (TreeFileNodeModel)tp.getLastPathComponent();
			File file = fileNode.getFile();
			// Scheduling applies to task files only, so folders are ignored.
			if(file.isDirectory()) return;
			String path = file.getPath();

			String type = ReadData.getPar(path, "Task.TASK_TYPE");
			String title = ReadData.getPar(path, "Task.TASK_TITLE");
			@SuppressWarnings("unused")
			ScheduleWindow sw = new ScheduleWindow(f, type, title, false, "");

		}  catch(Exception e) {
			Log.debug(e);
		}

	}


	//--Runs a task
	private void runTask() {

		try {

			// When the engine is not running, only the status label is updated and no message is
			// sent.
			if(!EngineLauncher.isEngineRunning()) {
				GlobalsGui.statusLabel.setText(MessagesGui.getString("ScheduleTree.engShutdownMsg"));
				return;
			}

			TreePath tp = tree.getSelectionModel().getSelectionPath();
			TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
			File file = node.getFile();
			if(file.isDirectory()) return;
			String path = file.getPath();

			String taskTitle = ReadData.getPar(path, "Task.TASK_TITLE");
			// The engine is addressed by title, not file path; a task titled "backup" sends
			// "RUN_TASK^backup".
			String msg = "RUN_TASK^" + taskTitle;
			EngineLauncher.sendEngineServerMsg(msg);
			GlobalsGui.statusLabel.setText(MessagesGui.getString("ScheduleTree.taskRunningMsg"));

		}  catch(Exception e) {
			Log.debug(e);
		}

	}//--Runs a task


	//--Display log file for task
	private void tasklog() {

		// Opens the selected task's log in a LogViewer; the log file is named after the task title
		// inside the task logs folder.
		try {

			TreePath tp = tree.getSelectionModel().getSelectionPath();
			TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
			File file = node.getFile();
			if(file.isDirectory()) return;
			String path = file.getPath();

			String taskTitle = ReadData.getPar(path, "Task.TASK_TITLE");
			// For the title "backup" the log is TASKLOGS_FOLDER/backup; it is created empty when
			// missing so the viewer has a file to open.
			String logPath = Paths.TASKLOGS_FOLDER + File.separator + taskTitle;
			File f = new File(logPath);
			if(!f.exists()) f.createNewFile();
			@SuppressWarnings("unused")
			LogViewer logViewer = new LogViewer(f, f.getAbsolutePath());


		}  catch(Exception e) {
			Log.debug(e);
		}

	}//--Display log file for task
	

	//--Display All the variables saved on task
	private void variables() {

		// Shows a task's saved variables by writing them as text to a temporary file and opening
		// that in a LogViewer.
		try {

			TreePath tp = tree.getSelectionModel().getSelectionPath();
			TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
			File file = node.getFile();
			if(file.isDirectory()) return;
			String path = file.getPath();

			String taskTitle = ReadData.getPar(path, "Task.TASK_TITLE");
			// Variables are stored per task title in the variables folder, and the file is created
			// empty when missing.
			String varPath = Paths.VARIABLES_FOLDER + File.separator + taskTitle;
			File f = new File(varPath);
			if(!f.exists()) f.createNewFile();
			Properties props = UtilityMethods.loadProperties(f.getPath());
			// The text copy in the temp folder has the same title-based name and is overwritten
			// each time, because append is false.
			String tempPath = Paths.TEMP_FOLDER + File.separator + taskTitle;
			BufferedWriter bw = new BufferedWriter(new FileWriter(tempPath, false));
			
			// Layout is a blank line, the variables file path, a blank line, then one "key =
			// value" line per variable.
			bw.newLine();
			bw.write("Variables file path = " + f.getAbsolutePath());
			bw.newLine();
			bw.newLine();
			
			//--Print properties in file
			Enumeration enumer = props.propertyNames();
			// Properties gives its names in no fixed order, so the listed order can change between
			// runs.
			while(enumer.hasMoreElements()) {

				String key = (String)enumer.nextElement();	
				String val = props.getProperty(key);
				bw.write(key + " = " + val);
				bw.newLine();

			}
			
			bw.close();
			
			File temp = new File(tempPath);
			@SuppressWarnings("unused")
			LogViewer logViewer = new LogViewer(temp, temp.getAbsolutePath());


		}  catch(Exception e) {
			Log.debug(e);
		}

	}//--Display All the variables saved on task

	
	//--Delete a task or folder
	private void delete() {

		// Deletes the selected task file, or a folder that holds nothing but its own properties
		// file, after the user confirms.
		try {

			TreePath tp = treeSelectionModel.getSelectionPath();
			if(tp == null) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}

			if(tp.getPathCount() <= 2) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}

			//--Confirm tasks deletion
			int confirm = JOptionPane.showConfirmDialog(null, "Confirm to delete");
			// Only the Yes answer, which has the same value as OK_OPTION, goes on; No, Cancel and
			// closing the dialog stop here.
			if(confirm != JOptionPane.OK_OPTION) return;


			TreePath parentPath = tp.getParentPath();
			TreeFileNodeModel fileNode = (TreeFileNodeModel)tp.getLastPathComponent();
			File f = fileNode.getFile();
			boolean deleted = false;

			// File.delete removes a task file or an already empty directory; a folder still
			// holding its properties file fails here and moves to the next branch.
			if(f.delete()) {

				deleted = true;
				Log.log(Log.act, "Task file deleted : " + f.getName());

			} else if(f.isDirectory()) {

				// A folder holding exactly its properties file loses that file and then itself.
				// With more than one entry the user is told it is not empty. With a single entry
				// that is not a properties file, nothing is deleted and no message is shown.
				String[] names = f.list();
				//--Properties file must gets deleted as wel			
				if(names.length == 1 && names[0].indexOf(".properties") > -1) {

					File propsFile = new File(f, names[0]);
					if(propsFile.delete() && f.delete()) {
						deleted = true;
						Log.log(Log.act, "Task folder deleted : " + f.getName());
					}

				} else if(names.length > 1) {

					JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTree.dirNotEmptyErrMsg"), 
							MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);	
					deleted = false;

				}
			}

			// The tree is only changed after something was actually removed from disk.
			if(deleted) {
				MutableTreeNode currentNode = (MutableTreeNode)tp.getLastPathComponent();
				MutableTreeNode parent = (MutableTreeNode)currentNode.getParent();

				// After removal, the parent folder becomes the selection, which refreshes the
				// table and properties pane.
				if(parent != null) treeModel.removeNodeFromParent(currentNode);
				tree.getSelectionModel().setSelectionPath(parentPath);
			}

		} catch(Exception e) {
			Log.debug(e);
		}

	}//-- Delete a task or folder


	/**
	 * Keeps the file table and the properties pane in step with the tree selection.
	 */
	protected class TreeListener implements TreeSelectionListener {

		TaskTableDirectoryModel model;
		public TreeListener(TaskTableDirectoryModel mdl) {
			this.model = mdl;
		}
		/**
		 * A folder node becomes the table's directory as it is; a task file node sets its
		 * containing folder instead.
		 */
		public void valueChanged(TreeSelectionEvent e) {

			try {
				TreeFileNodeModel node = (TreeFileNodeModel)e.getPath().getLastPathComponent();			
				File fileSysEntity = node.getFile();

				if(fileSysEntity.isDirectory()) {
					model.setDirectory(fileSysEntity);
				} else {
					model.setDirectory(fileSysEntity.getParentFile());
				}
				//--TASK properties
				displayTaskProperties(e);

			} catch(Exception ex) {
				Log.debug(ex);
			}

		}

	}

	
	//--Display task properties on textPane
	private void displayTaskProperties(TreeSelectionEvent tse) {
		
		try {
			

			// The new lead path is null when the selection is cleared, and then the pane is left
			// as it is.
			TreePath tp = tse.getNewLeadSelectionPath();
			if(tp == null) return;

			TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
			File f = node.getFile();

			if(f.isFile()) {
				
				// Task files are read as properties; a missing comment shows as empty, not as
				// null.
				Properties props = UtilityMethods.loadProperties(f.getPath());

				String taskType = props.getProperty("Task.TASK_TYPE");
				String taskTitle = props.getProperty("Task.TASK_TITLE");
				String comment = props.getProperty("Task.COMMENT", "");
				Date mod = new Date(f.lastModified());

				// The task type stored in the file is a message key, turned into display text
				// through Messages.
				String text = Paths.line + " Task type = " + Messages.getString(taskType) + Paths.line + 
				" Task title = " + taskTitle + Paths.line + " Comment = " + comment + Paths.line + 
				" Task properties file = " + f.getPath() + Paths.line + " Date modified = " + mod.toString() + Paths.line;

				//--Go one step on properties
				text += Paths.line;

				//--Get the ALL properties to display
				for(int i = 1; i < Task.PARAMETERS.length; i++) {
					// Index 0 is skipped because duplicate and rename store the title there, and
					// the title is already shown above; absent parameters are left out.
					String value = props.getProperty(Task.PARAMETERS[i]);
					if(value != null) text += Task.PARAMETERS[i] + " = " + value + Paths.line;
				}

				//--set properties to right tables
				propertiesPane.setText(text);


			} else {
				
				// Folder details come from the properties file inside it that bears the folder's
				// name.
				File folderProps = new File(f, f.getName()+".properties");
				Properties props = UtilityMethods.loadProperties(folderProps.getPath());
				String comment = props.getProperty("Task.COMMENT", "");

				File files[] = f.listFiles();
				int dirCount = 0;
				int fileCount = 0;

				// Subfolders count as folders, and any file without ".properties" in its name
				// counts as a task; two task files, one subfolder and reports.properties give 2
				// tasks and 1 sub folder.
				for(int i = 0; i < files.length; i++) {

					if(files[i].isDirectory()) dirCount++;
					else if(files[i].getName().indexOf(".properties") == -1) fileCount++;
					
				}
				
				//--Folder modify date
				Date mod = new Date(f.lastModified());
				
				// Sums are shown in decimal with the folder path and last change time.
				String text = Paths.line + " Task folder = " + f.getName() + Paths.line + " Comment = " + comment + Paths.line + 
				" Total tasks = " + Integer.toString(fileCount) + Paths.line + " Number of sub folders = " + Integer.toString(dirCount) + Paths.line + 
				" Task folder path= " + f.getPath() + Paths.line + " Date modified = " + mod.toString() + Paths.line + Paths.line;

				//--Set properties to right tables
				propertiesPane.setText(text);
				

			}

		} catch(Exception e) {
			Log.debug(e);
		}

	}//--Display task properties on textPane

	
	//--Create a new folder to Data directory
	private void createNewFolder() {
		
		// Makes a new folder inside the selected folder, or beside the selected task, with its own
		// properties file, and adds it to the tree.
		try {

		    TreePath tp = treeSelectionModel.getSelectionPath();

		    if(tp == null) {
		    	JOptionPane.showMessageDialog(null, "Please select a folder to create a new folder in", 
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
		    	return;
		    }

		    //--Do not add to the root level
		    if(tp.getPathCount() == 1) {
		    	JOptionPane.showMessageDialog(null, "Please select a folder to create a new folder in", 
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
		    	return;
		    }

		    // Unlike the other handlers, a path of length 2 is allowed here, so folders can be
		    // made directly in the tasks folder.
		    TreeFileNodeModel fileNode = (TreeFileNodeModel)tp.getLastPathComponent();
			File f = fileNode.getFile();
			String path = f.getPath();
			// When a task file is selected, the new folder goes in that task's folder.
			if(f.isFile()) path = f.getParent();
			String folder = JOptionPane.showInputDialog(MessagesGui.getString("ScheduleTree.entFoldMsg"));

		    if((folder == null) || (folder.equals(""))) return;
		    path = path + File.separator + folder;

		    f = new File(path);

		    // mkdir fails when the name already exists or the parent is gone; the typed name is
		    // not checked with checkValidTitle.
		    if(!f.mkdir()) {
		    	JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTree.cannotCreateFolderErrMsg"), 
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
		    	return;
		    }
		    
			//--Create the properties file
		    File propsFile = new File(f, f.getName()+".properties");
		    if(!propsFile.exists()) propsFile.createNewFile();

			// The tree node that receives the new folder must match the folder used on disk: the
			// parent node for a task file, the node itself for a folder.
			TreeFileNodeModel node = fileNode.getFile().isFile() ? (TreeFileNodeModel)tp.getParentPath().getLastPathComponent() : fileNode;
			TreeFileNodeModel newFolder = new TreeFileNodeModel(new File(path));
			// The node goes at index 0 under the folder node that holds it on disk.
			treeModel.insertNodeInto(newFolder, node, 0);
			tree.getSelectionModel().setSelectionPath(tp);
			
			Log.log(Log.act, "Task folder created : " + f.getName());


	    } catch(Exception e) {
			Log.debug(e);
		}
		
	}


    //--Listener for double click
	public static class MouseAdp extends MouseAdapter {

		/**
		 * Popup triggers are tested on both press and release because Swing platforms differ on
		 * which of the two carries the trigger.
		 */
		final TaskTree taskTree;
		public MouseAdp(TaskTree tree) {
			taskTree = tree;
		}

		//--Display popup menu
		public void mousePressed(MouseEvent e) {

			// Passes the TaskTree as the listener, so menu items end in actionPerformed.
			if(e.isPopupTrigger()) displayTreePopupMenu(taskTree, e, taskTree.tree);

		}

		public void mouseReleased(MouseEvent e) {

			if(e.isPopupTrigger()) displayTreePopupMenu(taskTree, e, taskTree.tree);

		}
		
		public void mouseClicked(MouseEvent e) {
			// A double click on any node calls TaskPane.editTask.
			if(e.getClickCount() == 2) TaskPane.editTask();

		}

	}//--Listener for double click


	//--Check for valid title(For task or folder) : path could be sent empty
	public static boolean checkValidTitle(String title, String path, boolean warningMessage) {

		// Returns false and optionally warns when a title is in use or has a forbidden character.
		// A non-empty path skips the in-use checks, and an exception inside leads to true.
		try {

			// Only an empty path runs the checks for a task with this title and for a same-named
			// folder.
			if(path.equals("")) {

				// An empty result means no task file has this title; any other result is that
				// task's path and makes the title taken.
				String path2 = ReadData.getTaskFilepath(title);

				if(!path2.equals("")) {
					if(warningMessage) {

						String msg = MessagesGui.getString("TaskTree.titExiMsg") + path2;
						JOptionPane.showMessageDialog(null, msg, MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
					}

					return false;

				} else if(path2.equals("")) {
					
					// Only a folder directly inside the tasks folder is checked; a same-named
					// subfolder deeper down is not found.
					File dirExistCheck = new File(Paths.TASKS_FOLDER + File.separator + title);
					if(dirExistCheck.isDirectory()) {
						if(warningMessage) {
							String msg = MessagesGui.getString("TaskTree.folExiMsg") + dirExistCheck.getPath();
							JOptionPane.showMessageDialog(null, msg, MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
						}
						return false;
					}
				}
			}	


			// Spaces, dots and most punctuation are refused, while letters, digits, '_' and '-'
			// pass; "my task" and "a.b" fail, "nightly_backup" passes.
			if(title.indexOf(" ") > -1 || title.indexOf("~") > -1 || title.indexOf("`") > -1
					|| title.indexOf("!") > -1 || title.indexOf("@") > -1 || title.indexOf("#") > -1 || title.indexOf("$") > -1
					|| title.indexOf("%") > -1 || title.indexOf("^") > -1 || title.indexOf("&") > -1 || title.indexOf("*") > -1
					|| title.indexOf("(") > -1 || title.indexOf(")") > -1 || title.indexOf("+") > -1 || title.indexOf("=") > -1
					|| title.indexOf("{") > -1 || title.indexOf("[") > -1 || title.indexOf("}") > -1 || title.indexOf("]") > -1
					|| title.indexOf("|") > -1 || title.indexOf("\\") > -1 || title.indexOf(";") > -1 || title.indexOf(":") > -1
					|| title.indexOf("\"") > -1 || title.indexOf("'") > -1 || title.indexOf("<") > -1 || title.indexOf(",") > -1
					|| title.indexOf(">") > -1 || title.indexOf(".") > -1 || title.indexOf("?") > -1 || title.indexOf("/") > -1) {

				if(warningMessage) JOptionPane.showMessageDialog(null, MessagesGui.getString("TaskTree.invCharMsg"), 
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				
				return false;

			}


		} catch(Exception e) {
			Log.debug(e);
		}

		// Reached when all checks pass, and also after an exception is caught above.
		return true;

	}

	
   //--Get task comment 
	public static String getTaskComment(String path) {

		// An empty path gives an empty comment without reading any file.
		if(path.length() > 0) return ReadData.getPar(path, "Task.COMMENT");
		return "";

	}

	/**
	 * Draws each node with an icon chosen from the task type stored in its file, and a folder icon
	 * for directories.
	 */
	protected static class TaskNodeRenderer extends DefaultTreeCellRenderer {

	
		private static final long serialVersionUID = 1L;
		final TaskTree taskTree;
		protected  TaskNodeRenderer(TaskTree tree) {
			taskTree = tree;
		}
		
		//--Override
		public Component getTreeCellRendererComponent(	JTree tree,Object value,
														boolean selected,boolean expanded,
														boolean leaf,int row,boolean hasFocus) {

			// The base call sets text, colours and a default icon, which the lines below then
			// override.
			super.getTreeCellRendererComponent(tree,value,selected, expanded, leaf, row, hasFocus);

			//--Choose the proper icon
			TreeFileNodeModel node = (TreeFileNodeModel)value;
			File f = node.getFile();

			// The task file is read each time the node is painted, to pick the icon for its type.
			if(f.isFile()) {
				String taskType = ReadData.getPar(f.getPath(), "Task.TASK_TYPE");
				setIcon(Images.getImageIcon(taskType));
			}
			
			else {
				// Folders use the same small directory icon whether open or closed.
				setClosedIcon(Images.DIR16);
				setOpenIcon((Images.DIR16));
			}

			return this;

		}

	}
	
	//--TreeExpansionEvent listener
	protected class TreeExpListener implements TreeExpansionListener {

		public void treeCollapsed(TreeExpansionEvent e) {

		}

		/**
		 * Loads a node's children from disk the first time it is expanded, then tells the model
		 * its structure changed so the new rows appear.
		 */
		public void treeExpanded(TreeExpansionEvent e) {

			//--Show children after expansions
			TreePath path = e.getPath();
			TreeFileNodeModel node = (TreeFileNodeModel)path.getLastPathComponent();

			// Explored nodes are skipped, so later expansions reuse children already loaded
			// instead of reading the disk again.
			if(!node.isExplored()) {
				DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
				node.explore();
				model.nodeStructureChanged(node);
			}
		}

	}


}//--TaskTree
