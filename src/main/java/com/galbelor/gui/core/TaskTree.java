/*
 * Builds the Swing panel that shows the task data folder as a tree, with a vertical toolbar and a
 * right-click menu whose items all reach one actionPerformed dispatcher through action command
 * strings. Each command reads the single selected TreePath and acts on the file or folder behind
 * its last node: task properties files, the per-folder .properties file, and script, tasklog and
 * variable files kept under the task title. The command then either patches the DefaultTreeModel
 * directly or asks the TaskPane to rebuild the tree, passing the expanded paths and the current
 * selection. Selection changes point the directory table model at a folder and fill the properties
 * and variables panes with HTML, and expansion loads child nodes from disk the first time a node
 * opens. Most editing commands refuse path counts of two or less, which are the hidden root and
 * the tasks folder.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.mods.archive.CopyFile;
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
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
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
 * Tree of task files and task folders with a toolbar and popup menu for managing them.
 */
public class TaskTree implements ActionListener {
	
	/**
	 * Panes supplied by the caller; every selection change replaces their whole text with HTML
	 * built in displayTaskProperties and displayTaskVariables.
	 */
	private JTextPane propertiesPane;
	private JTextPane variablesPane;
	/**
	 * Asked to rebuild the whole tree after a folder copy or folder rename, and also handed to the
	 * drag-and-drop handler.
	 */
	private TaskPane taskPane;
	private JFrame mainFrame;
	/**
	 * The single child added under the hidden root, so its node always sits at path count two,
	 * which is why the edit commands reject path counts up to two.
	 */
	private final File taskFolder=new File(Paths.TASKS_FOLDER);
	
	/**
	 * Hidden root node for the data folder; it holds the tasks folder node added in the
	 * constructor.
	 */
	private TreeFileNodeModel rooter;
	protected JTree tree;
	protected JPanel treePane;
	private DefaultTreeModel treeModel;
	private TreeSelectionModel treeSelectionModel;
	/**
	 * Receives the folder of each newly selected node, or the parent folder of a selected task,
	 * through TreeListener.
	 */
	private TaskTableDirectoryModel directoryModel;
	
	private JButton newFolderButton;
	private JButton copyButton;
	private JButton renameButton;
	private JButton deleteButton;
	private JButton commentButton;
	private JButton taskLogButton;
	private JButton variableButton;
	
	
	/**
	 * Wires the model, listeners, renderer and drag-and-drop onto one JTree and builds the
	 * toolbar. Later edits go through treeModel so that the tree view is notified of every
	 * inserted or removed node.
	 */
	public TaskTree(TaskTableDirectoryModel model,TaskPane tp,JTextPane propertiesPane,JTextPane variablesPane,JFrame mainFrame){
		super();
		directoryModel=model;
		this.propertiesPane=propertiesPane;
		this.variablesPane=variablesPane;
		this.mainFrame=mainFrame;
		taskPane=tp;
		
		// The data folder becomes a hidden root whose only child is the tasks folder, so the first
		// visible row is the tasks folder.
		rooter=new TreeFileNodeModel(new File(Paths.DATA_FOLDER));
		TreeFileNodeModel taskFolderNode=new TreeFileNodeModel(taskFolder);
		rooter.add(taskFolderNode);
		treeModel=new DefaultTreeModel(rooter);
		
		tree=new JTree(treeModel);
		treeSelectionModel = tree.getSelectionModel();
		// Single selection matters because every command reads one selection path and acts only on
		// its last node.
		treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		
		//below is to hide root in jtree.
		tree.setRootVisible(false);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		// The handler instance is not kept in a field; it is given the tree, the move action and
		// the task pane at construction.
		new TaskTreeTransferHandler(tree,DnDConstants.ACTION_MOVE,tp);
		tree.addTreeSelectionListener(new TreeListener(directoryModel));
		tree.setCellRenderer(new TaskNodeRenderer());
		tree.addTreeExpansionListener(new TreeExpListener());
		tree.addMouseListener(new TaskTree.MouseAdp());
		// With the root hidden, row 0 is the tasks folder, so this opens it; the expansion
		// listener then loads its children from disk and selects it, which also fills the panes.
		tree.expandRow(0);
		
		// Each button carries an action command string that actionPerformed matches, and these
		// strings must stay equal to those used by the popup menu items for the same command.
		this.newFolderButton = new JButton(Images.DIR24);
		this.newFolderButton.setActionCommand("newFolder");
		this.newFolderButton.setToolTipText(MessagesGui.getString("ScheduleTree.newFolderMenu"));
		this.newFolderButton.setBorderPainted(false);
		
		this.copyButton = new JButton(Images.COPY24);
		this.copyButton.setActionCommand("copy");
		this.copyButton.setToolTipText(MessagesGui.getString("ScheduleTree.copyMenu"));
		this.copyButton.setBorderPainted(false);
		
		this.deleteButton = new JButton(Images.CUT24);
		this.deleteButton.setActionCommand("delete");
		this.deleteButton.setToolTipText(MessagesGui.getString("ScheduleTree.delMenu"));
		this.deleteButton.setBorderPainted(false);
		
		this.renameButton = new JButton(Images.BINARY24);
		this.renameButton.setActionCommand("rename");
		this.renameButton.setToolTipText(MessagesGui.getString("ScheduleTree.renameMenu"));
		this.renameButton.setBorderPainted(false);
		
		this.commentButton = new JButton(Images.MESSAGE24);
		this.commentButton.setActionCommand("comment");
		this.commentButton.setToolTipText(MessagesGui.getString("ScheduleTree.commentMenu"));
		this.commentButton.setBorderPainted(false);
		
		this.taskLogButton = new JButton(Images.LOG_TASK24);
		this.taskLogButton.setActionCommand("tasklog");
		this.taskLogButton.setToolTipText(MessagesGui.getString("ScheduleTree.logMenu"));
		this.taskLogButton.setBorderPainted(false);
		
		this.variableButton = new JButton(Images.DOLLAR24);
		this.variableButton.setActionCommand("variable");
		this.variableButton.setToolTipText(MessagesGui.getString("ScheduleTree.variableMenu"));
		this.variableButton.setBorderPainted(false);
		
		
		JToolBar treeRightToolBar=new JToolBar(JToolBar.VERTICAL);
		treeRightToolBar.setFloatable(false);
		treeRightToolBar.add(this.newFolderButton);
		treeRightToolBar.add(this.copyButton);
		treeRightToolBar.add(this.deleteButton);
		treeRightToolBar.add(this.renameButton);
		treeRightToolBar.add(this.commentButton);
		treeRightToolBar.add(this.taskLogButton);
		treeRightToolBar.add(this.variableButton);
		// Only the seven buttons get this object as listener, so the schedule and runTask commands
		// can come only from the popup menu.
		this.newFolderButton.addActionListener(this);
		treeRightToolBar.addSeparator();
		this.copyButton.addActionListener(this);
		this.renameButton.addActionListener(this);
		this.deleteButton.addActionListener(this);
		this.commentButton.addActionListener(this);
		treeRightToolBar.addSeparator();
		
		this.taskLogButton.addActionListener(this);
		this.variableButton.addActionListener(this);
		
		treePane=new JPanel(new BorderLayout());
		// Both scrollbars are always shown, so long names in deep folders can be scrolled
		// sideways.
		JScrollPane sp=new JScrollPane(tree,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		treePane.add(sp , BorderLayout.CENTER);
		treePane.add(treeRightToolBar , BorderLayout.EAST);
	}
	
	
	/**
	 * Returns the live tree, whose selection the commands below read, so callers that change it
	 * also change what those commands act on.
	 */
	public JTree getTree() {
		return tree;
	}


	public JPanel getTreePane() {
		return treePane;
	}


	public final TreeSelectionModel getTreeSelectionModel() {
		return treeSelectionModel;
	}
	
	
	/**
	 * Dispatches both toolbar buttons and popup menu items by action command. Most commands catch
	 * and log their own exceptions; anything that still escapes is shown in an error dialog and
	 * logged. An unknown command string gets an error dialog.
	 */
	public void actionPerformed(ActionEvent ae) {
		try{
			String cmd=ae.getActionCommand();
			// schedule and runTask arrive only from the popup, which offers them only for task
			// files.
			if(cmd.equals("schedule")){scheduleDialog(mainFrame);}
			else if (cmd.equals("runTask")){runTask();}
			else if(cmd.equals("delete")){delete();}
			else if(cmd.equals("newFolder")){createNewFolder();}
			else if(cmd.equals("copy")){duplicate();}
			else if(cmd.equals("comment")){comment();}
			else if(cmd.equals("rename")){rename();}
			else if(cmd.equals("tasklog")){tasklog();}
			else if(cmd.equals("variable")){variables();}
			else{JOptionPane.showMessageDialog(null,MessagesGui.getString("ScheduleTree.unkCommErrMsg"),MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);}
		}catch(Exception e){
			// e.toString() shows the exception class name and its message to the user.
			JOptionPane.showMessageDialog(null,e.toString(),MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}
	
	
	/**
	 * Static, so any ActionListener can receive the chosen commands. It builds every menu item on
	 * each call, selects the row under the pointer, and then adds only the items that fit a task
	 * file or a folder.
	 */
	public static void displayTreePopupMenu(ActionListener listener,MouseEvent e,JTree tree){
		try{
			JPopupMenu jpop=new JPopupMenu();
			JMenuItem scheduleTask=new JMenuItem(MessagesGui.getString("TaskTree.newSchedMenu"));
			scheduleTask.setActionCommand("schedule");
			scheduleTask.addActionListener(listener);
			JMenuItem duplicate=new JMenuItem(MessagesGui.getString("ScheduleTree.copyMenu"));
			duplicate.setActionCommand("copy");
			duplicate.addActionListener(listener);
			JMenuItem delete=new JMenuItem(MessagesGui.getString("ScheduleTree.delMenu"));
			delete.setActionCommand("delete");
			delete.addActionListener(listener);
			JMenuItem runTask=new JMenuItem(MessagesGui.getString("ScheduleTree.runTaskMenu"));
			runTask.setActionCommand("runTask");
			runTask.addActionListener(listener);
			JMenuItem newFolder=new JMenuItem(MessagesGui.getString("ScheduleTree.newFolderMenu"));
			newFolder.setActionCommand("newFolder");
			newFolder.addActionListener(listener);
			JMenuItem addComment=new JMenuItem(MessagesGui.getString("ScheduleTree.commentMenu"));
			addComment.setActionCommand("comment");
			addComment.addActionListener(listener);
			JMenuItem rename=new JMenuItem(MessagesGui.getString("ScheduleTree.renameMenu"));
			rename.setActionCommand("rename");
			rename.addActionListener(listener);
			JMenuItem tasklog=new JMenuItem(MessagesGui.getString("ScheduleTree.logMenu"));
			tasklog.setActionCommand("tasklog");
			tasklog.addActionListener(listener);
			JMenuItem variable=new JMenuItem(MessagesGui.getString("ScheduleTree.variableMenu"));
			variable.setActionCommand("variable");
			variable.addActionListener(listener);

			
			// The row under the pointer is selected before the menu opens, so the commands, which
			// read the selection, act on the node that was clicked.
			int selRow = tree.getRowForLocation(e.getX(), e.getY());
			TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
			tree.setSelectionRow(selRow);
			// A click outside every row gives a null path; the exception that follows is caught
			// below, only logged, and no menu is shown.
			TreeFileNodeModel node=(TreeFileNodeModel)selPath.getLastPathComponent();
			File file=node.getFile();
			// Task files get run, schedule, log and variable items; folders get new folder
			// instead, and both kinds share copy, delete, rename and comment.
			if(file.isFile()){
				jpop.add(runTask);
				jpop.add(scheduleTask);jpop.add(new JPopupMenu.Separator());
				jpop.add(duplicate);
				jpop.add(delete);
				jpop.add(rename);
				jpop.add(addComment);jpop.add(new JPopupMenu.Separator());
				jpop.add(tasklog);
				jpop.add(variable);
			}else{
				jpop.add(newFolder);
				jpop.add(duplicate);
				jpop.add(delete);
				jpop.add(rename);
				jpop.add(addComment);
			}	
			
			jpop.show(tree,e.getX(),e.getY());
			
		}catch(Exception ex){
			Log.debug(ex);
		}
	}
	
	
	/**
	 * Copies the selected task, or a selected folder together with its top-level tasks, under a
	 * name the user confirms. The task branch inserts one node into the model in place, while the
	 * folder branch rebuilds the whole tree from disk. Failures are only logged and the user gets
	 * no dialog.
	 */
	private void duplicate(){
		try{
			TreePath tp=this.treeSelectionModel.getSelectionPath();
			// For example a task directly in the tasks folder has path count 3: the root, the
			// tasks folder and the task.
			if(tp.getPathCount()<=2){return;} //the root and the top tasks folder cannot be duplicated
			TreePath parentPath=tp.getParentPath();
			TreeFileNodeModel fileNode=(TreeFileNodeModel)tp.getLastPathComponent();
			File file=fileNode.getFile();
			if(file.isFile()){
				String name1=file.getName();
				String path1=file.getPath();
				// The suggested name appends a 1, e.g. backup is offered as backup1, and the user
				// may change it.
				String name3=name1+"1";
				String name2=JOptionPane.showInputDialog("select name", name3);
				if(name2==null){return;}
				// An empty path makes checkValidTitle also reject a name used by any existing task
				// or by a folder directly in the tasks folder, with a warning shown.
				if(!TaskTree.checkValidTitle(name2,"",true)){return;}
				File file2=new File(file.getParentFile(),name2);
				String path2=file2.getPath();
				// The copy is the original's properties with both title keys rewritten and the
				// data format set, saved as a new file beside the original.
				Properties props=UtilityMethods.loadProperties(path1);
				props.setProperty("Task.TASK_TITLE", name2);
				// Task.PARAMETERS[0] gets the same name as Task.TASK_TITLE, as rename also does,
				// so the two keys stay in step.
				props.setProperty(Task.PARAMETERS[ 0], name2);
				props.setProperty("DATA_FORMAT", "TASK_DATA_FORMAT_7");
				UtilityMethods.saveProperties(props ,path2, "TASK_DATA_FORMAT_7");
				
				
				
				//now create node and reselect parent node and thats it
				MutableTreeNode node=(MutableTreeNode)tp.getLastPathComponent();
				MutableTreeNode parent=null;
				if(tp.getPathCount()>1){
					parent=(MutableTreeNode)node.getParent();
				}else{
					parent=node;
				}
				// Inserting at index + 1 places the copy directly below the original, e.g. an
				// original at child index 4 puts the copy at 5; insertNodeInto notifies the tree
				// so it repaints.
				int index=parent.getIndex(node) + 1;
				TreeFileNodeModel newTask=new TreeFileNodeModel(new File(path2));
				treeModel.insertNodeInto(newTask,parent,index);
				// Selecting the parent fires the selection listener, which refreshes the panes for
				// that folder.
				treeSelectionModel.setSelectionPath(parentPath);
				Log.log(Log.act, "Duplicate task created : " + name2);
				
				// The type is read back from the new file; for script tasks the script file named
				// after the old title is copied to one named after the new title, if it exists.
				String tasktype=ReadData.getPar(file2.getPath(), "Task.TASK_TYPE");
				if(tasktype.equals("TaskTypes.SCRIPT")){
					File scriptFile=new File(Paths.SCRIPTS_FOLDER + File.separator + name1);
					if(scriptFile.exists()){
						new CopyFile().copyFile(scriptFile.getPath(), Paths.SCRIPTS_FOLDER + File.separator + name2, null);
					}
				}

			}else{
				//its a folder
				String name1=file.getName();
				String name3=name1+"1";
				String name2=JOptionPane.showInputDialog("select name", name3);
				if(name2==null){return;}
				if(!TaskTree.checkValidTitle(name2,"",true)){return;}
				
				// The copied folder is created beside the original, in the same parent folder.
				File parent=file.getParentFile();
				File file2=new File(parent,name2);
				//if a folder with that name already exists, add 1 to name2 till a new folder can be created
				boolean flg=false;
				// mkdir fails both when the name is taken and when the parent cannot be written;
				// only a taken name is retried, any other failure ends the copy with an error.
				while(!flg){
					flg=file2.mkdir();
					if(!flg && !file2.exists()){JOptionPane.showMessageDialog(null,MessagesGui.getString("ScheduleTree.cannotCreateFolderErrMsg"),MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);return;}
					if(!flg){
						//a file of that name already exists
						name2=name2+"1";
						file2=new File(parent,name2);
						flg=false;
					}
				}
				//now create the properties file in the folder
				File propsFile=new File(file2,name2+".properties");
				// Each task folder holds a properties file named after itself; comment and the
				// properties pane read the folder's data from it.
				if(!propsFile.exists()){propsFile.createNewFile();}
				
				//now for each task file in file, copy its properties into a new task in file2
				File[] fileList=file.listFiles();
				for(int i=0;i<fileList.length;i++){
					if(!fileList[i].isDirectory() && fileList[i].getName().indexOf(".properties")<=-1){
						name1=fileList[i].getName();
						// Each copied task needs its own title because titles must be unique
						// across all tasks, e.g. job becomes job1, or job11 when job1 is already
						// taken.
						name2=name1+"1";
						//append 1s until the title is not in use
						while(!checkValidTitle(name2,"",false)){name2=name2+"1";}
						String path1=fileList[i].getPath();
						Properties props=UtilityMethods.loadProperties(path1);
						File newTask=new File(file2,name2);
						String path2=newTask.getPath();				
						props.setProperty("Task.TASK_TITLE", name2);
						props.setProperty(Task.PARAMETERS[ 0], name2);
						props.setProperty("DATA_FORMAT", "TASK_DATA_FORMAT_7");
						UtilityMethods.saveProperties(props,path2, "TASK_DATA_FORMAT_7");
					}
				}

				//tree must be reloaded and the original folder selected in the selected pane
				Enumeration e=tree.getExpandedDescendants(tree.getPathForRow(0));
				TreePath sp=tree.getSelectionPath();//if nothing selected then sp=null
				taskPane.reloadTree(e, sp);
				Log.log(Log.act, "Duplicate task folder created : " + file2.getName());

			}//end of folder level
		}catch(Exception e){
			Log.debug(e);
		}
	}//end of duplicate function;
	
	
	/**
	 * Shows the current comment as the dialog default and writes the edited text back. Task
	 * comments live in the task file, folder comments in the folder's own properties file.
	 */
	private void comment(){
		try{
			TreePath tp=this.treeSelectionModel.getSelectionPath();
			if(tp.getPathCount()<=2){return;} //the root and the top tasks folder cannot be commented
			TreePath parent=tp.getParentPath();
			TreeFileNodeModel node=(TreeFileNodeModel)tp.getLastPathComponent();
			File file=node.getFile();
			String comment;
			String par;
			if(file.isFile()){
				par=ReadData.getPar(file.getPath(), "Task.COMMENT");
				comment=JOptionPane.showInputDialog(null,MessagesGui.getString("ScheduleTree.entCommentMsg"),par);
				// Cancel returns null and leaves the file unchanged; an empty answer is written as
				// an empty comment.
				if(comment==null){return;}
				// writeTaskParameter receives a file name rather than a path; for a folder that
				// name is the folder's properties file name.
				WriteData.writeTaskParameter(file.getName(),"Task.COMMENT",comment);
			}else{
				String name=file.getName() + ".properties";
				File folderFile=new File(file, name);
				par=ReadData.getPar(folderFile.getPath(), "Task.COMMENT");
				comment=JOptionPane.showInputDialog(null,MessagesGui.getString("ScheduleTree.entCommentMsg"),par);
				if(comment==null){return;}
				WriteData.writeTaskParameter(name,"Task.COMMENT",comment);
			}
			// Moving the selection to the parent triggers the selection listener, so the panes
			// show the fresh data.
			treeSelectionModel.setSelectionPath(parent);
		}catch(Exception e){
			Log.debug(e);
		}
	}
	
	
	/**
	 * Renames on disk first, and updates the properties and the tree only when renameTo succeeds;
	 * a failed rename ends with no message and nothing changed.
	 */
	private void rename(){
		try{
			TreePath tp=this.treeSelectionModel.getSelectionPath();
			// The beep is the only feedback when the root or the tasks folder is selected.
			if(tp.getPathCount()<=2){Toolkit.getDefaultToolkit().beep();return;}
			TreePath parentPath=tp.getParentPath();
			MutableTreeNode origNode=(MutableTreeNode)tp.getLastPathComponent();
			TreeFileNodeModel fileNode=(TreeFileNodeModel)origNode;
			File file=fileNode.getFile();//this is the original file
			String oldname=file.getName();
			String newName=JOptionPane.showInputDialog(MessagesGui.getString("ScheduleTree.newNameMsg"),file.getName());
			// Cancelled or empty input ends with no message.
			if(newName==null || newName.equals("")){return;}
			if(!TaskTree.checkValidTitle(newName,"",true)){return;}
			
			if(file.isFile()){
				File newFile=new File(file.getParentFile(),newName);
				if(file.renameTo(newFile)){
					// The title keys are written after the rename, so the task file is found under
					// its new name.
					WriteData.writeTaskParameter(newFile.getName(), "Task.TASK_TITLE", newName);
					WriteData.writeTaskParameter(newFile.getName(), Task.PARAMETERS[0], newName);
					String tasktype=ReadData.getPar(newFile.getPath(), "Task.TASK_TYPE");
					// Script tasks keep their script file named after the task title, so that file
					// is renamed too when it exists.
					if(tasktype.equals("TaskTypes.SCRIPT")){
						File scriptFile=new File(Paths.SCRIPTS_FOLDER + File.separator + oldname);
						if(scriptFile.exists()){
							scriptFile.renameTo(new File(Paths.SCRIPTS_FOLDER + File.separator + newName));
						}
					}
					//now create node and reselect and thats it
					MutableTreeNode node=(MutableTreeNode)tp.getLastPathComponent();
					MutableTreeNode parent=null;
					if(tp.getPathCount()>1){
						parent=(MutableTreeNode)node.getParent();
					}else{
						parent=node;
					}
					// The new node goes in right after the old one and the old one is then
					// removed, so the renamed task keeps its place; e.g. at index 2 the new node
					// is inserted at 3 and moves to 2 once the old node leaves.
					int index=parent.getIndex(node) + 1;
					TreeFileNodeModel newTask=new TreeFileNodeModel(newFile);
					treeModel.insertNodeInto(newTask,parent,index);
					treeModel.removeNodeFromParent(origNode);
					treeSelectionModel.setSelectionPath(parentPath);
					Log.log(Log.act, "Task renamed from : " + file.getName() + "  , to : " + newFile.getName());
					
				}
			}else{
				//folder
				File newFolder=new File(file.getParentFile(),newName);
				String oldPropFileName=file.getName()+".properties";
				// The folder's properties file keeps its old name inside the renamed folder, so it
				// is renamed next to match the new folder name.
				if(file.renameTo(newFolder)){
					File propsFile=new File(newFolder,oldPropFileName);
					File newPropsFile=new File(newFolder,newName + ".properties");
					propsFile.renameTo(newPropsFile);
					//tree reloading and folder reselecting is required
					Enumeration e=tree.getExpandedDescendants(tree.getPathForRow(0));
					TreePath sp=tree.getSelectionPath();//if nothing selected then sp=null
					this.taskPane.reloadTree( e, sp);
					Log.log(Log.act, "Task folder renamed from : " + file.getName() + "  , to : " + newFolder.getName());
					
				}
			}
		}catch(Exception e){
			Log.debug(e);
		}
	}
	

	/**
	 * Opens a ScheduleWindow for the selected task, with its type and title read from its file; a
	 * selected folder is ignored.
	 */
	private void scheduleDialog(JFrame f){
		try{
			TreePath tp=this.treeSelectionModel.getSelectionPath();
			TreeFileNodeModel fileNode=(TreeFileNodeModel)tp.getLastPathComponent();
			File file=fileNode.getFile();
			if(file.isDirectory()){return;}
			String path=file.getPath();
			String type=ReadData.getPar(path, "Task.TASK_TYPE");
			String title=ReadData.getPar(path, "Task.TASK_TITLE");
			new ScheduleWindow(type,title,false,"");
		}catch(Exception e){
			Log.debug(e);
		}
	}


	/**
	 * Asks the running engine to run the selected task by sending its title in a message, e.g.
	 * RUN_TASK^backup1. When the engine is down, only the status label changes and nothing is
	 * sent.
	 */
	private void runTask(){
		try{
			if(!EngineLauncher.isEngineRunning()){MainToolbar.statusLabel.setText(MessagesGui.getString("ScheduleTree.engShutdownMsg"));return;}
			TreePath tp=this.tree.getSelectionModel().getSelectionPath();
			TreeFileNodeModel node=(TreeFileNodeModel)tp.getLastPathComponent();
			File file=node.getFile();
			if(file.isDirectory()){return;}
			String path=file.getPath();
			String taskTitle=ReadData.getPar(path, "Task.TASK_TITLE");
			String msg="RUN_TASK^" + taskTitle;
			EngineLauncher.sendEngineServerMsg(msg);
			MainToolbar.statusLabel.setText(MessagesGui.getString("ScheduleTree.taskRunningMsg"));
		}catch(Exception e){
			Log.debug(e);
		}
	}
	
	
	/**
	 * Task logs are stored under the task title rather than the file name. A missing log file is
	 * created empty first, so the viewer always has a file to open.
	 */
	private void tasklog(){
		try{
			TreePath tp=this.tree.getSelectionModel().getSelectionPath();
			TreeFileNodeModel node=(TreeFileNodeModel)tp.getLastPathComponent();
			File file=node.getFile();
			if(file.isDirectory()){return;}
			String path=file.getPath();
			String taskTitle=ReadData.getPar(path, "Task.TASK_TITLE");
			String logPath=Paths.TASKLOGS_FOLDER + File.separator + taskTitle;
			File f=new File(logPath);
			if(!f.exists()){f.createNewFile();}
			new LogViewer(f, f.getAbsolutePath(), true, true, true, true, true);
		}catch(Exception e){
			Log.debug(e);
		}
	}
	
	
	/**
	 * Copies the task's variables file into a temporary text file, with the variables file path as
	 * a header and one key = value line per entry. That temporary file, not the variables file
	 * itself, is shown in the log viewer.
	 */
	private void variables(){
		try{
			TreePath tp=this.tree.getSelectionModel().getSelectionPath();
			TreeFileNodeModel node=(TreeFileNodeModel)tp.getLastPathComponent();
			File file=node.getFile();
			if(file.isDirectory()){return;}
			String path=file.getPath();
			String taskTitle=ReadData.getPar(path, "Task.TASK_TITLE");
			String varPath=Paths.VARIABLES_FOLDER + File.separator + taskTitle;
			File f=new File(varPath);
			if(!f.exists()){f.createNewFile();}
			Properties props=UtilityMethods.loadProperties(f.getPath());
			String tempPath=Paths.TEMP_FOLDER + File.separator + taskTitle;
			// false overwrites any earlier temporary file written for this title.
			BufferedWriter bw=new BufferedWriter(new FileWriter(tempPath,false));
			bw.newLine();
			bw.write("Variables file path = " + f.getAbsolutePath());
			bw.newLine();
			bw.newLine();
			// Properties gives its keys in no particular order, so the lines are not sorted.
			Enumeration enumer=props.propertyNames();
			while(enumer.hasMoreElements()){
				String key=(String)enumer.nextElement();
				String val=props.getProperty(key);
				bw.write(key + " = " + val);
				bw.newLine();
			}
			// The writer must be closed before the viewer reads the file, or buffered lines could
			// still be missing.
			bw.close();
			File temp=new File(tempPath);
			new LogViewer(temp, temp.getAbsolutePath(), true, true, true, true, true);
		}catch(Exception e){
			Log.debug(e);
		}
	}

	
	/* A folder can only be deleted when nothing but its properties file is left in it, to avoid loss of data. Task files can be deleted directly. */
	private void delete(){
		// Asks for confirmation, then deletes on disk; the tree node is removed only when
		// something was actually deleted.
		try{
			TreePath tp=treeSelectionModel.getSelectionPath();
			if(tp==null){Toolkit.getDefaultToolkit().beep();return;}
			//the root and the top tasks folder cannot be deleted
			if(tp.getPathCount()<=2){Toolkit.getDefaultToolkit().beep();return;}
			// showConfirmDialog returns YES_OPTION for Yes, which has the same value as OK_OPTION,
			// so only Yes continues; No, Cancel and closing the dialog end here.
			int confirm=JOptionPane.showConfirmDialog(null, "Confirm to delete");
			if(confirm!=JOptionPane.OK_OPTION){return;}
			TreePath parentPath=tp.getParentPath();
			
			TreeFileNodeModel fileNode=(TreeFileNodeModel)tp.getLastPathComponent();
			File f=fileNode.getFile();
			
			boolean deleted=false;
			//must be file
			if(f.delete()){
				deleted=true;
				Log.log(Log.act, "Task file deleted : " + f.getName());
				int confirm2=JOptionPane.showConfirmDialog(null, "Also delete the schedule, tasklog and variable file for this task?");
				if(confirm2==JOptionPane.OK_OPTION){
					// The extra files are found by the task file name; each is removed only if
					// present, and each successful removal is logged.
					String schedulePath=ReadData.getScheduleFilepath(f.getName());
					File scheFile=new File(schedulePath);
					if(scheFile.delete()){Log.log(Log.act, "schedule file deleted : " + f.getName());}
					File taskLog=new File(Paths.TASKLOGS_FOLDER + File.separator + f.getName());
					if(taskLog.delete()){Log.log(Log.act, "Tasklog deleted : " + f.getName());}
					File varLog=new File(Paths.VARIABLES_FOLDER + File.separator + f.getName());
					if(varLog.delete()){Log.log(Log.act, "Variable file deleted : " + f.getName());}
				}
			}else if(f.isDirectory()){
				String[] names=f.list();
				//the folder props file will be the only file remaining in it
				if(names.length==1 && names[0].indexOf(".properties")>-1){
					File props=new File(f,names[0]);
					if(props.delete()){
						if(f.delete()){deleted=true;Log.log(Log.act, "Task folder deleted : " + f.getName());}
					}
				}else if(names.length>1){
					JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTree.dirNotEmptyErrMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
					deleted=false;
				}
				
			}
			
			// removeNodeFromParent notifies the tree's listeners, and the parent path then becomes
			// the selection.
			if(deleted){
				MutableTreeNode currentNode=(MutableTreeNode)tp.getLastPathComponent();
				MutableTreeNode parent=(MutableTreeNode)(currentNode.getParent());
				if(parent!=null){
					treeModel.removeNodeFromParent(currentNode);
				}
				tree.getSelectionModel().setSelectionPath(parentPath);
			}
		}catch(Exception e){
			Log.debug(e);
		}
	}
	
	
	/**
	 * Builds HTML for the properties pane. For a task it lists fixed header lines, every key
	 * starting with Edited, then each Task.PARAMETERS value after the first that is set. For a
	 * folder it shows the comment from the folder's properties file and counts of its tasks and
	 * subfolders.
	 */
	private void displayTaskProperties(TreeSelectionEvent tse){
		try{
			TreePath tp=tse.getNewLeadSelectionPath();
			if(tp!=null){
				TreeFileNodeModel node=(TreeFileNodeModel)tp.getLastPathComponent();
				File f=node.getFile();
				if(f.isFile()){
					Properties props=UtilityMethods.loadProperties(f.getPath());

					String taskType=props.getProperty("Task.TASK_TYPE");
					String taskTitle=props.getProperty("Task.TASK_TITLE");
					// A missing comment shows as an empty string rather than null.
					String comment=props.getProperty("Task.COMMENT","");
					Date mod=new Date(f.lastModified() );
					
					String lastModifiedByUser = props.getProperty("LastModifiedByUser");
					//may be null for tasks saved before this field existed
					if( lastModifiedByUser == null ){
						lastModifiedByUser = "Unknown.  New field in version 9.13.  Future task editing will populate this entry";
					}
					
					String text = "<html><body><b> Task type = " + Messages.getString(taskType) + "</b>" +
								 "<br><b> Task title = " + taskTitle + " </b>" +
								 "<br><b> Comment = " + comment + " </b>" +
								 "<br><b> Task properties file = " + f.getPath() + " </b>" +
								 "<br><b> Date modified = " + mod.toString() + " </b>" +
								 "<br><b> Modified by = " + lastModifiedByUser + " </b><br>" ;
					Enumeration e = props.propertyNames();
					while(e.hasMoreElements()){
						String key=(String)e.nextElement();
						if(key.startsWith("Edited")){
							text = text + "<b> Edited by " + props.getProperty(key) + "</b><br>" ;
						}
					}
					
					// Starting at 1 skips Task.PARAMETERS[0], which duplicate and rename set to
					// the title already shown above.
					for(int i=1;i<Task.PARAMETERS.length;i++){
						String value=props.getProperty(Task.PARAMETERS[i]);
						if(value!=null){text = text + "<br>" + Task.PARAMETERS[i] + " = " + value;}
					}
					text = text + "<br></body>" + Paths.line + "</html>";
					propertiesPane.setText(text);
				}else{
					//its folder and not a task.
					//get the props file for the folder
					File folderProps=new File(f,f.getName() + ".properties");
					Properties props=UtilityMethods.loadProperties(folderProps.getPath());
					String comment=props.getProperty("Task.COMMENT","");
					//get a count of the number of tasks and subfolders in that folder
					File[] files=f.listFiles();
					int dirCount=0;
					int fileCount=0;
					
					for(int i=0;i<files.length;i++){
						if(files[i].isDirectory()){
							dirCount++;
						}else if(files[i].getName().indexOf(".properties")==-1){
							fileCount++;
						}
					}
					Date mod=new Date(f.lastModified() );
					String text="<html><body><b> Task folder = " + f.getName() + " </b>" +
							"<br><b> Comment = " + comment + " </b>" +
							"<br><b> Total tasks = " + Integer.toString(fileCount) + " </b>" +
							"<br><b> Number of sub folders = " + Integer.toString(dirCount) + " </b>" +
							"<br><b> Task folder path= " + f.getPath() + " </b>" +
							"<br><b> Date modified = " + mod.toString() + " </b>";
					text=text + "<br></body></html>";
					propertiesPane.setText(text);
				}
			}
		}catch(Exception e){
			Log.debug(e);
		}
	}
	
	
	/**
	 * Shows the selected task's variables file, found by title, as HTML key = value lines; a
	 * missing variables file is created empty first. Selecting a folder clears the pane.
	 */
	private void displayTaskVariables(TreeSelectionEvent tse){
		try{
			TreePath tp=tse.getNewLeadSelectionPath();
			if(tp!=null){
				TreeFileNodeModel node=(TreeFileNodeModel)tp.getLastPathComponent();
				File f=node.getFile();
				if(f.isFile()){
					String path=f.getPath();
					String taskTitle=ReadData.getPar(path, "Task.TASK_TITLE");
					String varPath=Paths.VARIABLES_FOLDER + File.separator + taskTitle;
					File f1=new File(varPath);
					if(!f1.exists()){f1.createNewFile();}
					String text="<html><body>";
					Properties props=UtilityMethods.loadProperties(f1.getPath());
					Enumeration e=props.propertyNames();
					while(e.hasMoreElements()){
						String key=(String)e.nextElement();
						text=text + "<br>" + key + " = " + props.getProperty(key);
					}
					text=text + "<br></body>" + Paths.line + "</html>";
					variablesPane.setText(text);
				}else{
					variablesPane.setText("");
				}

			}
		}catch(Exception e){
			Log.debug(e);
		}
	}
	
	
	/**
	 * Creates a folder inside the selected folder, or beside a selected task, gives it its own
	 * properties file, and inserts its node as the first child of the parent node.
	 */
	private void createNewFolder(){
		try{
			TreePath tp=this.treeSelectionModel.getSelectionPath();
			if(tp==null){
				JOptionPane.showMessageDialog(null,"Please select a folder to create a new folder in",MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if(tp.getPathCount()==1){
				//the hidden root cannot hold new folders
				JOptionPane.showMessageDialog(null,"Please select a folder to create a new folder in",MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			TreeFileNodeModel fileNode=(TreeFileNodeModel)tp.getLastPathComponent();
			File f=fileNode.getFile();
			String path=f.getPath();
			boolean selectedFile=f.isFile();
			// For a selected task, the new folder goes into the folder that holds the task.
			if(selectedFile){path=f.getParent();}
			String folder = JOptionPane.showInputDialog(MessagesGui.getString("ScheduleTree.entFoldMsg"));
			if(folder==null || folder.equals("")){return;}
			path=path + File.separator + folder;
			f=new File(path);
			// mkdir fails when the name exists or the parent cannot be written; both cases give
			// the same message.
			if(!f.mkdir()){JOptionPane.showMessageDialog(null,MessagesGui.getString("ScheduleTree.cannotCreateFolderErrMsg"),MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);return;}
			File propsFile=new File(f,f.getName() + ".properties");
			if(!propsFile.exists()){propsFile.createNewFile();}
			TreeFileNodeModel node=(TreeFileNodeModel)tp.getLastPathComponent();
			//a folder created next to a selected task belongs under the task's parent node
			if(selectedFile){node=(TreeFileNodeModel)tp.getParentPath().getLastPathComponent();}
			TreeFileNodeModel newFolder=new TreeFileNodeModel(new File(path));
			// Index 0 places the new folder first among the node's children.
			treeModel.insertNodeInto(newFolder,node,0);
			tree.getSelectionModel().setSelectionPath(tp);
			Log.log(Log.act, "Task folder created : " + f.getName());
			
		}catch(Exception e){
			Log.debug(e);
		}
	}
	
	
	/**
	 * Checks whether a task title is usable.
	 * @param title the title to check
	 * @param path  when not empty, the checks for an existing task or folder with the same title are skipped
	 * @param warningMessage whether to show a message when the title is not valid
	 * @return true if the title can be used
	 */
	public static boolean checkValidTitle(String title,String path, boolean warningMessage){
		// Checks run in order: blank title, then (only when path is empty) an existing task with
		// this title anywhere and a folder of that name directly in the tasks folder, then
		// forbidden characters. The first failure returns false, with a dialog only when
		// warningMessage is true. Any exception while checking is logged and the title is
		// accepted.
		try{
			if(title==null ||title.length()==0){
				if(warningMessage){JOptionPane.showMessageDialog(null, "Task title cannot be blank", MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);}			
				return false;
			}
			if(path.equals("")){
				// getTaskFilepath returns an empty string when no task has this title, so any
				// other result means the title is taken.
				String path2=ReadData.getTaskFilepath(title);
				if(!path2.equals("")){
					if(warningMessage){
						String msg=MessagesGui.getString("TaskTree.titExiMsg") + path2;
						JOptionPane.showMessageDialog(null,msg,MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
					}
					return false;
				} else if(path2.equals("")){
					//a folder of that name should not exist
					File dirExistCheck=new File(Paths.TASKS_FOLDER + File.separator + title);
					if(dirExistCheck.isDirectory()){
						if(warningMessage){
							String msg=MessagesGui.getString("TaskTree.folExiMsg") + dirExistCheck.getPath();
							JOptionPane.showMessageDialog(null,msg,MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
						}
						return false;
					}
				}
			}
			
			// Space, dot, slash, backslash and the other listed punctuation are refused, while
			// letters, digits, hyphen and underscore pass; e.g. daily_backup-2 is valid but
			// daily.backup is not.
			if(title.indexOf(" ")>-1 || title.indexOf("~")>-1 ||title.indexOf("`")>-1 ||title.indexOf("!")>-1 
					||title.indexOf("@")>-1 ||title.indexOf("#")>-1 ||title.indexOf("$")>-1 ||title.indexOf("%")>-1 
					||title.indexOf("^")>-1 ||title.indexOf("&")>-1 ||title.indexOf("*")>-1 ||title.indexOf("(")>-1 ||title.indexOf(")")>-1 ||title.indexOf("+")>-1 ||title.indexOf("=")>-1
					||title.indexOf("{")>-1 ||title.indexOf("[")>-1 ||title.indexOf("}")>-1 ||title.indexOf("]")>-1 ||title.indexOf("|")>-1 ||title.indexOf("\\")>-1
					||title.indexOf(";")>-1 ||title.indexOf(":")>-1 ||title.indexOf("\"")>-1 ||title.indexOf("'")>-1 ||title.indexOf("<")>-1
					||title.indexOf(",")>-1 ||title.indexOf(">")>-1 ||title.indexOf(".")>-1 ||title.indexOf("?")>-1 ||title.indexOf("/")>-1){
				if(warningMessage){JOptionPane.showMessageDialog(null,MessagesGui.getString("TaskTree.invCharMsg"),MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);}
				return false;
			}		
			return true;
		}catch(Exception e){
			Log.debug(e);
			return true;
		}
	}
	
	
	/**
	 * An empty path gives an empty comment without reading any file.
	 */
	public static String getTaskComment(String path){
		if(path.length()>0){
			return ReadData.getPar(path, "Task.COMMENT");
		} else {
			return "";
		}
				
	}
	
	
	
	//************************************Listeners****************************************************************



	protected class TreeExpListener implements TreeExpansionListener {
        public void treeCollapsed(TreeExpansionEvent e) {}
        /**
         * Children are loaded from disk only on a node's first expansion, tracked by isExplored;
         * nodeStructureChanged makes the tree redraw them. Selecting the expanded path then fires
         * the selection listener.
         */
        public void treeExpanded(TreeExpansionEvent e) {
            TreePath path = e.getPath();
            TreeFileNodeModel node = (TreeFileNodeModel)path.getLastPathComponent();

            if (!node.isExplored()) {
              DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
              node.explore(); // Fill the node from the file system
              model.nodeStructureChanged(node);
            }
            // Select the expanded node
            // This has no effect on the tree display
            // if the node is already selected
            tree.getSelectionModel().setSelectionPath(path);
        }
    }

    
    protected class TreeListener implements TreeSelectionListener {
        TaskTableDirectoryModel model;

        public TreeListener(TaskTableDirectoryModel mdl) {
          model=mdl;
        }

        /**
         * Every selection change points the directory table at the selected folder, or at the
         * folder holding a selected task, and then refreshes both panes.
         */
        public void valueChanged(TreeSelectionEvent e) {
          try{
              TreeFileNodeModel node = (TreeFileNodeModel)e.getPath().getLastPathComponent();
              File fileSysEntity = node.getFile();
              if (fileSysEntity.isDirectory()) {
                  model.setDirectory(fileSysEntity);
              } else {
                  model.setDirectory(fileSysEntity.getParentFile());
              }
              displayTaskProperties(e);
              displayTaskVariables(e);
          }catch(Exception ex){
        	  Log.debug(ex);
          }
        }
    }


    protected class TaskNodeRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 1L;

	/**
	 * Called for each row the tree draws; for task files the type is read through ReadData on
	 * every call to pick the icon.
	 */
	public Component getTreeCellRendererComponent(
        JTree tree, Object value, boolean selected, boolean expanded,
        boolean leaf, int row, boolean hasFocus) {

        // Get default component
        super.getTreeCellRendererComponent(
          tree, value, selected, expanded, leaf, row, hasFocus);

        TreeFileNodeModel node=(TreeFileNodeModel)value;
        File f=node.getFile();

        if(f.isFile()){
        	String taskType=ReadData.getPar(f.getPath(), "Task.TASK_TYPE");
            setIcon(Images.getImageIcon(taskType));
        }else{
            // Folders use the same folder image whether open or closed.
            setClosedIcon(Images.DIR16);
            setOpenIcon(Images.DIR16);
        }
        return this;
      }
    }


    public class MouseAdp extends MouseAdapter{
    	public void mousePressed(MouseEvent e){
    		// The popup trigger is checked on both press and release because platforms differ on
    		// which of the two events carries it.
    		if (e.isPopupTrigger()){TaskTree.displayTreePopupMenu(TaskTree.this, e, tree);}
    	}
    	public void mouseReleased(MouseEvent e){
    		if (e.isPopupTrigger()){TaskTree.displayTreePopupMenu(TaskTree.this, e, tree);}
    	}


    	public void mouseClicked (MouseEvent e){
    		// A double-click opens the task editor through the static TaskPane.editTask; the first
    		// click of the pair has already selected the node.
    		if (e.getClickCount() == 2) {
    			TaskPane.editTask();
    		}
    	}
    }





}
