package com.galbelor.gui.core;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.admin.ArchiveLogs;
import com.galbelor.gui.mods.admin.AutoBackup;
import com.galbelor.gui.mods.admin.EmailLogs;
import com.galbelor.gui.mods.admin.Maintanance;
import com.galbelor.gui.mods.archive.Backup;
import com.galbelor.gui.mods.archive.Copy;
import com.galbelor.gui.mods.archive.Delete;
import com.galbelor.gui.mods.archive.Print;
import com.galbelor.gui.mods.archive.Synchronize;
import com.galbelor.gui.mods.archive.Unzip;
import com.galbelor.gui.mods.archive.Zip;
import com.galbelor.gui.mods.database.DBSelect;
import com.galbelor.gui.mods.email.Email;
import com.galbelor.gui.mods.email.EmailBulk;
import com.galbelor.gui.mods.email.EmailCheck;
import com.galbelor.gui.mods.encrypt.gpg.Decrypt;
import com.galbelor.gui.mods.encrypt.gpg.Encrypt;
import com.galbelor.gui.mods.ftp.Ftp;
import com.galbelor.gui.mods.ftp.FtpCommand;
import com.galbelor.gui.mods.ftp.FtpMonitor;
import com.galbelor.gui.mods.http.UrlMonitor;
import com.galbelor.gui.mods.http.Web;
import com.galbelor.gui.mods.mac.MacLaunch;
import com.galbelor.gui.mods.misc.Alarm;
import com.galbelor.gui.mods.misc.Delay;
import com.galbelor.gui.mods.misc.Echo;
import com.galbelor.gui.mods.misc.KeyStrokes;
import com.galbelor.gui.mods.misc.Message;
import com.galbelor.gui.mods.misc.Wakeup;
import com.galbelor.gui.mods.monitor.DirChange;
import com.galbelor.gui.mods.monitor.DirMonitor;
import com.galbelor.gui.mods.monitor.DirectoryLoop;
import com.galbelor.gui.mods.monitor.FileMonitor;
import com.galbelor.gui.mods.monitor.LogMonitor;
import com.galbelor.gui.mods.net.Ping;
import com.galbelor.gui.mods.net.Remote;
import com.galbelor.gui.mods.net.Telnet;
import com.galbelor.gui.mods.net.TelnetAdv;
import com.galbelor.gui.mods.script.Chain;
import com.galbelor.gui.mods.script.Command;
import com.galbelor.gui.mods.script.Scripts;
import com.galbelor.gui.mods.sftp.SFtp;
import com.galbelor.gui.mods.sftp.SFtpMonitor;
import com.galbelor.gui.mods.sftp.SFtpSynchronize;
import com.galbelor.gui.mods.sftp.SSH2;
import com.galbelor.gui.mods.text.TextSearch;
import com.galbelor.gui.mods.var.Variables;
import com.galbelor.gui.mods.var.VariablesManipulate;
import com.galbelor.gui.mods.var.VariablesMath;
import com.galbelor.gui.mods.var.VariablesOutput;
import com.galbelor.gui.mods.windows.MSAccess;
import com.galbelor.gui.mods.windows.MSExcel;
import com.galbelor.gui.mods.windows.MSPowerpoint;
import com.galbelor.gui.mods.windows.MSWord;
import com.galbelor.gui.mods.windows.Macro;
import com.galbelor.gui.mods.windows.OpenDocument;
import com.galbelor.gui.mods.windows.Shutdown;
import com.galbelor.gui.mods.windows.WinCommand;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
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
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/****************************************************************************
 * 
 * Purpose: Provides the Task Pane. This pane contains a tree view of the 
 *          tasks directory and shows the properties of the file that is
 *          selected.
 *
 ****************************************************************************/

public class TaskPane implements ActionListener {

	// Paths.
	private final File taskFolder = new File (Paths.TASKS_FOLDER);
	private JTable taskTable;
	private String taskTableName = "TASK_TABLE"; // For settings file
	private String propFileHeader = "TASK_PANE_DATA";

	// Tree variables.
	private static DefaultTreeModel treeModel;
	private static JTree tree;
	private static JPanel treePane;

	// The Panels.
	private TaskTableDirectoryModel directoryModel;
	private static JFrame mainFrame;
	private JScrollPane tableScrollPane;
	private JScrollPane propertiesScrollPane;
	private JScrollPane tipsScrollPane;
	private JTabbedPane tabbedPane;
	private JSplitPane splitPane;
	private JSplitPane rightSplit;
	private JTextPane propertiesPane;
	private JTextPane tipsPane;
	private JPanel treePanel;

	// Buttons.
	private JButton scheduleButton;
	private JButton editTaskButton;
	private JButton refreshButton;
	private JButton refresh2Button;
	private JButton runTaskButton;
	private JButton columnWidthButton;
	private JButton columnSortButton;

	// Misc.
	public static TaskPane taskPane;

	/**
	 * Constructor, creates the left and right panels of the GUI.
	 * @param f - Main Frame.
	 */
	public TaskPane(JFrame f) {
		try {
			mainFrame = f;

			// Schedule Task Button.
			scheduleButton = new JButton (MessagesGui.getString("TaskPane.scheduleMenu"), Images.SCHEDULE24);
			scheduleButton.setActionCommand("newSchedule");
			scheduleButton.setToolTipText(MessagesGui.getString("TaskPane.newScheduleTooltip"));
			scheduleButton.setBorderPainted(false); // Won't highlight
			scheduleButton.setHorizontalTextPosition(JButton.CENTER);
			scheduleButton.setVerticalTextPosition(JButton.BOTTOM);

			// Edit Task Button.
			editTaskButton = new JButton (MessagesGui.getString("TaskPane.editMenu"), Images.EDIT24);
			editTaskButton.setActionCommand("editTask");
			editTaskButton.setToolTipText(MessagesGui.getString("TaskPane.editTaskTooltip"));
			editTaskButton.setBorderPainted(false); // Won't highlight
			editTaskButton.setHorizontalTextPosition(JButton.CENTER);
			editTaskButton.setVerticalTextPosition(JButton.BOTTOM);

			// Refresh Button.
			refreshButton = new JButton (MessagesGui.getString("TaskPane.refreshMenu"), Images.REFRESH24);
			refreshButton.setActionCommand("refresh");
			refreshButton.setToolTipText(MessagesGui.getString("TaskPane.refreshTooltip"));
			refreshButton.setBorderPainted(false); // Won't highlight
			refreshButton.setHorizontalTextPosition(JButton.CENTER);
			refreshButton.setVerticalTextPosition(JButton.BOTTOM);

			// Run Task Button.
			runTaskButton = new JButton (MessagesGui.getString("TaskPane.runMenu"), Images.RUN24);
			runTaskButton.setActionCommand("runTask");
			runTaskButton.setToolTipText(MessagesGui.getString("TaskPane.runTaskTooltip"));
			runTaskButton.setBorderPainted(false); // Won't highlight
			runTaskButton.setHorizontalTextPosition(JButton.CENTER);
			runTaskButton.setVerticalTextPosition(JButton.BOTTOM);

			scheduleButton.addActionListener(this);
			editTaskButton.addActionListener(this);
			refreshButton.addActionListener(this);
			runTaskButton.addActionListener(this);

			// Column width Button.
			columnWidthButton = new JButton (Images.COL_WIDTH24);
			columnWidthButton.setActionCommand("columnWidth");
			columnWidthButton.setToolTipText(MessagesGui.getString("SchedulePane.columnWidthToolTip"));
			columnWidthButton.setBorderPainted(false); // Won't highlight

			// Refresh Button.
			refresh2Button = new JButton (Images.REFRESH24);
			// This shares the "refresh" command with the tree toolbar button, so both run the same
			// reload.
			refresh2Button.setActionCommand("refresh");
			refresh2Button.setToolTipText(MessagesGui.getString("TaskPane.refreshTooltip"));
			refresh2Button.setBorderPainted(false); // Won't highlight

			// Sort Button.
			columnSortButton = new JButton (Images.SORT24);
			columnSortButton.setActionCommand("columnSort");
			columnSortButton.setToolTipText(MessagesGui.getString("TaskPane.columnSortToolTip"));
			columnSortButton.setBorderPainted(false); // Won't highlight

			columnWidthButton.addActionListener(this);
			refresh2Button.addActionListener(this);
			columnSortButton.addActionListener(this);

			// Tool bar.
			JToolBar tableToolBar = new JToolBar (JToolBar.VERTICAL);
			tableToolBar.setFloatable(false); // Non movable.
			tableToolBar.add(refresh2Button);
			tableToolBar.add(columnSortButton);
			tableToolBar.add(columnWidthButton);
			tableToolBar.add((new FeedBack(getClass().getName())).getButton());
			tableToolBar.setBorderPainted(false); // Won't highlight

			// Table.
			directoryModel = new TaskTableDirectoryModel(taskFolder);
			taskTable = new JTable(directoryModel);
			// Auto resize is off so the widths loaded from the settings file stay exactly as
			// saved.
			taskTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); // We set column size ourselves.
			taskTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			taskTable.getTableHeader().setReorderingAllowed(false); // Cannot reorder by user.

			// Set column widths from settings file
			ColumnWidths.setColumnWidths(taskTableName, taskTable, TaskTableDirectoryModel.displayedTaskTableColumns, Paths.TASK_PANE_SETTINGS_FILEPATH);

			// Scroller.
			tableScrollPane = new JScrollPane(taskTable,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

			// Add the table elements to a common panel.
			JPanel tablePanel = new JPanel (new BorderLayout());
			tablePanel.add(tableToolBar,BorderLayout.EAST);
			tablePanel.add(tableScrollPane,BorderLayout.CENTER);

			// Create pane to display properties of the selected file.
			propertiesPane = new JTextPane();
			propertiesScrollPane = new JScrollPane(propertiesPane,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

			// Create pane to display tips.
			tipsPane = new JTextPane();
			// The tips are filled in before the text pane is wrapped in its scroller; the order
			// does not matter to the text pane.
			displayTips();
			tipsScrollPane = new JScrollPane(tipsPane,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

			// Add the properties and tips panes to a tabbed pane.
			tabbedPane = new JTabbedPane();
			tabbedPane.add(MessagesGui.getString("TaskPane.tipsTab"),tipsScrollPane);
			tabbedPane.add(MessagesGui.getString("TaskPane.propTab"),propertiesScrollPane);


			// Tree.
			TaskTree tt = new TaskTree(directoryModel, this, propertiesPane, mainFrame);
			tree = tt.getTree();
			treePane = tt.getTreePane();
			// The cast is needed because updateTaskTable inserts nodes through
			// DefaultTreeModel.insertNodeInto.
			treeModel = (DefaultTreeModel) tree.getModel(); // Needed to insert new tasks.

			// Tree top tool bar.
			JToolBar treeTopToolBar = new JToolBar();
			treeTopToolBar.setFloatable(false); // Non movable.
			treeTopToolBar.add(scheduleButton);
			treeTopToolBar.add(editTaskButton);
			treeTopToolBar.add(runTaskButton);
			treeTopToolBar.add(refreshButton);
			treeTopToolBar.setBorderPainted(false); // Won't highlight

			// Add tree to panel.
			treePanel = new JPanel(new BorderLayout());
			treePanel.add(treeTopToolBar,BorderLayout.NORTH);
			treePanel.add(treePane,BorderLayout.CENTER);

			// Add table and tabbed pane to a split pane.
			rightSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT,tablePanel,tabbedPane);
			rightSplit.setOneTouchExpandable(true);

			// Add table and tree to a split pane.
			splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,treePanel,rightSplit);
			splitPane.setOneTouchExpandable(true);

			// So we can refer to this class in other classes as it's static.
			taskPane = this;

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Called to retrieve the main JSplitPane containing both
	 * the left and right GUI panes containing the tree view, etc.<br>
	 * 
	 * @return JSplitPane The main JSplitPane.<br>
	 */
	public JSplitPane getMainSplitPane() {
		return splitPane;
	}

	/**
	 * Set up the divider locations of the split panes.
	 */
	public static void startupConfiguration () {

		// Divider locations given as proportions only work once the split pane has a real size.
		// Posting to the event queue delays them until after the frame has been laid out.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Needs taskPane to be set, which happens only when the constructor finishes
				// without an exception.
				taskPane.rightSplit.setDividerLocation(0.5);
			}
		});

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				taskPane.getMainSplitPane().setDividerLocation(0.3);
			}
		});
	}

	/**
	 * This method is inherited from the ActionListener Class.
	 * @param ae - The action event.
	 */
	public void actionPerformed (ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals("newSchedule"))
				scheduleDialog(mainFrame);
			else if (cmd.equals("editTask"))		
				editTask();
			else if (cmd.equals("runTask"))		
				runTask();
			else if (cmd.equals("refresh")) {
				// Expanded paths and the selection are taken from the current tree before
				// reloadTree replaces it; once rebuilt, the old JTree can no longer report them.
				Enumeration e = tree.getExpandedDescendants(tree.getPathForRow(0));
				TreePath sp = tree.getSelectionPath();
				reloadTree(e,sp);
			} else if (cmd.equals("columnWidth")) {
				ColumnWidths.saveColumnWidths(taskTableName, taskTable, TaskTableDirectoryModel.displayedTaskTableColumns, Paths.TASK_PANE_SETTINGS_FILEPATH, propFileHeader, true);
			} else if (cmd.equals("columnSort")) {
				new DirectorySortWindow(mainFrame,TaskTableDirectoryModel.displayedTaskTableColumns,DirectorySortWindow.taskTable, tree);
			} else 
				JOptionPane.showMessageDialog(null, MessagesGui.getString("TaskPane.unknowCommErrMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);			
		} catch (Exception e) {
			// Any failure in a command is shown to the user as the exception text and is also
			// logged.
			JOptionPane.showMessageDialog(null, (e.toString()), MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}


	/**
	 * Runs the editor for the selected task.
	 */
	public static void editTask() {
		try {
			// Create file path from the selection path.
			TreePath tp = tree.getSelectionModel().getSelectionPath();

			// Check something is selected !.
			if (tp == null) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("SchedulePane.selTask"));
				return;
			}

			// Get the file associated with the node selected.
			TreeFileNodeModel node = (TreeFileNodeModel) tp.getLastPathComponent();
			File file = node.getFile();
			if (file.isDirectory())
				return;
			// The task type read from the file picks which editor dialog opens. An unknown or
			// missing type silently opens nothing.
			String path = file.getPath();
			String type = ReadData.getPar(path,"Task.TASK_TYPE");

			// ***** If you are creating a new task, you need to add it below *****
			if (type.equals("TaskTypes.MESSAGE"))
				new Message(mainFrame, path);
			// This chain starts a fresh "if" rather than "else if", so a MESSAGE task is tested
			// against every later branch too. ECHO is tested twice; only the first test can ever
			// fire.
			if (type.equals("TaskTypes.ECHO"))
				new Echo (mainFrame, path);
			else if (type.equals("TaskTypes.ALARM"))
				new Alarm(mainFrame, path);
			else if (type.equals("TaskTypes.WAKE_UP"))
				new Wakeup (mainFrame, path);
			else if (type.equals("TaskTypes.KEY_STROKES"))
				new KeyStrokes (mainFrame, path);
			else if (type.equals("TaskTypes.ECHO"))
				new Echo (mainFrame, path);
			else if (type.equals("TaskTypes.DELAY"))
				new Delay(mainFrame, path);
			else if (type.equals("TaskTypes.COMMAND"))
				new Command(mainFrame,path);
			else if (type.equals("TaskTypes.WINCOMMAND"))
				new WinCommand(mainFrame,path);
			else if (type.equals("TaskTypes.OPEN_DOCUMENTS"))
				new OpenDocument(mainFrame, path);
			else if (type.equals("TaskTypes.SHUTDOWN"))
				new Shutdown(mainFrame, path);
			else if (type.equals("TaskTypes.MACRO"))
				new Macro(mainFrame, path);
			else if (type.equals("TaskTypes.ACCESS"))
				new MSAccess(mainFrame, path);
			else if (type.equals("TaskTypes.EXCEL"))
				new MSExcel(mainFrame, path);
			else if (type.equals("TaskTypes.WORD"))
				new MSWord(mainFrame, path);
			else if (type.equals("TaskTypes.POWERPOINT"))
				new MSPowerpoint(mainFrame, path);
			else if (type.equals("TaskTypes.MACLAUNCH"))
				new MacLaunch(mainFrame, path);
			else if (type.equals("TaskTypes.WEB"))
				new Web (mainFrame, path);
			else if (type.equals("TaskTypes.PING"))
				new Ping (mainFrame, path);
			else if (type.equals("TaskTypes.TELNET"))
				new Telnet (mainFrame, path);
			else if (type.equals("TaskTypes.TELNET_ADVANCED"))
				new TelnetAdv (mainFrame, path);
			else if (type.equals("TaskTypes.REMOTE_TASK"))
				new Remote (mainFrame, path);
			else if (type.equals("TaskTypes.URL_MONITOR"))
				new UrlMonitor (mainFrame, path);
			else if (type.equals("TaskTypes.EMAIL"))
				new Email (mainFrame, path);
			else if (type.equals("TaskTypes.EMAIL_BULK"))
				new EmailBulk (mainFrame, path);
			else if (type.equals("TaskTypes.EMAIL_CHECK"))
				new EmailCheck (mainFrame, path);
			else if (type.equals("TaskTypes.FTP"))
				new Ftp (mainFrame, path);
			else if (type.equals("TaskTypes.FTP_COMMAND"))
				new FtpCommand (mainFrame, path);
			else if (type.equals("TaskTypes.FTP_MONITOR"))
				new FtpMonitor (mainFrame, path);
			else if (type.equals("TaskTypes.CHAIN"))
				new Chain (mainFrame, path);
			else if (type.equals("TaskTypes.SCRIPT"))
				new Scripts (mainFrame, path);
			else if (type.equals("TaskTypes.SYNCHRONIZE"))
				new Synchronize (mainFrame, path);
			else if (type.equals("TaskTypes.BACKUP"))
				new Backup (mainFrame, path);
			else if (type.equals("TaskTypes.COPY"))
				new Copy (mainFrame, path);
			else if (type.equals("TaskTypes.TEXT_SEARCH"))
				new TextSearch (mainFrame, path);
			else if (type.equals("TaskTypes.ZIP"))
				new Zip (mainFrame, path);
			else if (type.equals("TaskTypes.UNZIP"))
				new Unzip (mainFrame, path);
			else if (type.equals("TaskTypes.DELETE_FILE"))
				new Delete (mainFrame, path);
			else if (type.equals("TaskTypes.PRINT"))
				new Print(mainFrame, path);
			else if (type.equals("TaskTypes.ENCRYPT"))
				new Encrypt(mainFrame, path, "", "");
			else if (type.equals("TaskTypes.DECRYPT"))
				new Decrypt(mainFrame, path, "", "");
			else if (type.equals("TaskTypes.DIRECTORY_CHANGE"))
				new DirChange(mainFrame, path);
			else if (type.equals("TaskTypes.FILE_MONITOR"))
				new FileMonitor(mainFrame, path);
			else if (type.equals("TaskTypes.DIRECTORY_LOOP"))
				new DirectoryLoop(mainFrame, path);
			else if (type.equals("TaskTypes.LOG_MONITOR"))
				new LogMonitor(mainFrame, path);
			else if (type.equals("TaskTypes.DIRECTORY_MONITOR"))
				new DirMonitor(mainFrame, path);
			else if (type.equals("TaskTypes.VARIABLES"))
				new Variables(mainFrame, path);
			else if (type.equals("TaskTypes.VARIABLES_OUTPUT"))
				new VariablesOutput(mainFrame, path);
			else if (type.equals("TaskTypes.VARIABLES_MANIPULATE"))
				new VariablesManipulate(mainFrame, path);
			else if (type.equals("TaskTypes.VARIABLES_MATH"))
				new VariablesMath(mainFrame, path);
			else if (type.equals("TaskTypes.DATABASE_SELECT"))
				new DBSelect(mainFrame, path);
			else if (type.equals("TaskTypes.SSH2"))
				new SSH2(mainFrame, path);
			else if (type.equals("TaskTypes.SFTP"))
				new SFtp(mainFrame, path);
			else if (type.equals("TaskTypes.SFTP_MONITOR"))
				new SFtpMonitor (mainFrame, path);
			else if (type.equals("TaskTypes.SFTP_SYNCHRONIZE"))
				new SFtpSynchronize (mainFrame, path);
			else if (type.equals("TaskTypes.RESTART"))
				new Maintanance (mainFrame, path);
			else if (type.equals("TaskTypes.ARCHIVE_LOGS"))
				new ArchiveLogs (mainFrame, path);
			else if (type.equals("TaskTypes.AUTO_BACKUP"))
				new AutoBackup (mainFrame, path);
			else if (type.equals("TaskTypes.EMAIL_LOGS"))
				new EmailLogs (mainFrame, path);

		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, (e.toString()), MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}

	/**
	 * Called to update the task table with a new or edited task.
	 * Note - if 'path' parameter = "" then this is a new task to be created.
	 * @param props - The properties of the new task.
	 * @param path - The path of the task file we are updating.
	 */
	public static void updateTaskTable (Properties props, String path) {
		try {

			// Writes to file.
			WriteData.writeTaskData(path,props);

			// If a new task, inserts new task into tree.
			if (path.equals("")) {
				// Static fields are read here, so this method depends on the constructor having
				// run and set treeModel, tree and taskPane.
				TreeNode root = (TreeNode) treeModel.getRoot();
				// This assumes the task folder is always the first child of the root, which is how
				// TaskTree lays out the tree.
				TreeNode taskNode = root.getChildAt(0); // This is the task folder node.
				File taskFolder = new File(Paths.TASKS_FOLDER);
				// The task file, its variables file and its task log file all share the task title
				// as their file name. So a title must be valid as a file name, and a duplicate
				// title refers to the same files.
				File taskFile = new File (taskFolder, props.getProperty("Task.TASK_TITLE")); 
				TreeFileNodeModel newNode = new TreeFileNodeModel(taskFile);
				treeModel.insertNodeInto(newNode,(MutableTreeNode) taskNode,0);

				// Also creates a blank variables file with the task name.
				File varFile = new File(Paths.VARIABLES_FOLDER, props.getProperty("Task.TASK_TITLE"));
				// Existing variables or log files for a reused title are kept, not truncated.
				if (!varFile.exists())
					varFile.createNewFile();

				// Also creates a blank task log file.
				File tasklogFile = new File(Paths.TASKLOGS_FOLDER, props.getProperty("Task.TASK_TITLE"));
				if (!tasklogFile.exists())
					tasklogFile.createNewFile();

			}

			Log.log(Log.act,new StringBuffer("Task has been created / edited : ").append(props.getProperty("Task.TASK_TITLE")).toString());
			Enumeration e = tree.getExpandedDescendants(tree.getPathForRow(0));
			TreePath sp = tree.getSelectionPath();
			// The tree is reloaded even after the insert above, so the manual insert only counts
			// until this rebuild. The rebuild keeps what the user had expanded and selected.
			taskPane.reloadTree(e,sp);

		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, (e.toString()), MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Run task immediately.
	 * Called by the action event !.
	 */
	private void runTask () {
		try {

			// If Engine not running we cannot run task.
			if (!EngineLauncher.isEngineRunning()) {
				GlobalsGui.statusLabel.setText(MessagesGui.getString("SchedulePane.engShutdownMsg"));
				return;
			}

			// Create file path from the selection path.
			TreePath tp = tree.getSelectionModel().getSelectionPath();

			// Check something is selected !.
			if (tp == null) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("SchedulePane.selTask"));
				return;
			}

			TreeFileNodeModel node = null;
			// A path of length one is the root itself, which has no task file to run.
			if (tp.getPathCount() == 1)
				return;

			// Get the file associated with the node selected.
			node = (TreeFileNodeModel) tp.getLastPathComponent();
			File file = node.getFile();
			String path = file.getPath();

			// Get the task title and submit message to Engine server.
			String taskTitle = ReadData.getPar(path,"Task.TASK_TITLE");
			// The engine server message is the command word and the task title joined by '^', so a
			// title holding '^' would split the message wrongly.
			String msg = new StringBuffer("RUN_TASK^").append(taskTitle).toString();
			EngineLauncher.sendEngineServerMsg(msg);
			GlobalsGui.statusLabel.setText(MessagesGui.getString("SchedulePane.taskRunning"));

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Called to display the schedule dialog box.
	 * @param f - The parent frame.
	 */
	private void scheduleDialog(JFrame f) {
		// Every failure in opening the schedule window is only logged; the user sees no dialog,
		// unlike editTask and actionPerformed.
		try {

			// Create file path from the selection path.
			TreePath tp = tree.getSelectionModel().getSelectionPath();

			// Check something is selected !
			if (tp == null) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("SchedulePane.selTask"));
				return;
			}

			// Assuming a file has been selected, not a directory.
			if (tp.getPathCount() <= 2) { // Then it is not a task !.
				return;
			}

			// Get the file associated with the node selected.
			TreeFileNodeModel fileNode = (TreeFileNodeModel) tp.getLastPathComponent();
			File file = fileNode.getFile();
			// A folder nested three or more levels deep passes the depth test, so the directory
			// check is still needed before its contents are read as task properties.
			if (file.isDirectory())
				return;
			String path = file.getPath();
			String type  = ReadData.getPar(path,"Task.TASK_TYPE");
			String title  = ReadData.getPar(path,"Task.TASK_TITLE");

			// Open the schedule window for the task's type and title.
			new ScheduleWindow (f,type,title,false, "");

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Reloads the tree.
	 * @param expandedPaths - All directory paths that are to be expanded.
	 * @param selectedPath - The path that is to be selected.
	 */
	public void reloadTree(Enumeration expandedPaths, TreePath selectedPath) {
		try {

			// Remove tree pane and set to null.
			treePanel.remove(treePane);
			treePane = null;
			tree = null;
			directoryModel.setDirectory(taskFolder);

			// *** Tree model ***
			TaskTree tt = new TaskTree(directoryModel, this, propertiesPane, mainFrame);
			tree = tt.getTree();
			treePane = tt.getTreePane();
			// treeModel must be refreshed along with tree; otherwise updateTaskTable would insert
			// new nodes into the discarded model, and they would never show.
			treeModel = (DefaultTreeModel) tree.getModel();
			// revalidate is needed after the container changes so the layout picks up the new
			// component.
			treePanel.add(treePane, BorderLayout.CENTER); // Readds tree
			treePanel.revalidate(); // Redraw tree.

			// Expands and selects the correct tree path.
			if (expandedPaths != null) {
				Vector expPaths = new Vector();
				while (expandedPaths.hasMoreElements())
					expPaths.add(expandedPaths.nextElement());
				// Parents appear earlier in the saved list, so they expand before their children.
				// A child's row exists only once its parent is expanded.
				expandPaths(expPaths);
			}
			if (selectedPath != null)
				selectPath(selectedPath);


		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Called to select a path from the tree.
	 * @param selectedPath The path to select.
	 */
	private void selectPath(TreePath selectedPath) {
		int rows = tree.getRowCount();
		// If the saved path's last node is not a TreeFileNodeModel, this yields "", which can
		// match no real file, so nothing gets selected.
		String selFile = getFileFromTreePath(selectedPath);
		for (int i = 0; i < rows; i++) {

			// Get each tree path and see if it matches the selected file.
			TreePath tp = tree.getPathForRow(i);
			String currFile = getFileFromTreePath(tp);
			// Matching goes by file path string, not by TreePath identity. The saved path belongs
			// to the discarded tree, so its nodes never equal the new tree's nodes. Only the last
			// matching row stays selected.
			if (selFile.equals(currFile))
				tree.setSelectionPath(tp);
		}
	}

	/**
	 * Called to expand any paths in the expandedPaths Vector.
	 * @param expandedPaths - A vector containing paths that need expanding.
	 */
	private void expandPaths(Vector expandedPaths) {
		for (int j = 0; j < expandedPaths.size(); j++) {
			// Rows are re-read for each saved path because earlier expansions in this loop add
			// rows beneath them.
			int rows = tree.getRowCount();
			TreePath expandPath = (TreePath) expandedPaths.get(j);
			String expFile = getFileFromTreePath(expandPath);
			for (int i = 0; i < rows; i++) {

				// Get each tree path and see if it matches the file to expand.
				TreePath tp = tree.getPathForRow(i);
				String currFile = getFileFromTreePath(tp);
				if (expFile.equals(currFile)) {
					// This test is what stops the restart above from repeating forever; an already
					// expanded path causes no further recursion.
					if (!tree.isExpanded(tp)) {
						tree.expandPath(tp);
						// Expanding a node inserts its children as new rows, so the row count
						// taken above goes stale. Restarting the whole pass recomputes rows from
						// the new tree. Recursion ends only once every matching row is already
						// expanded.
						expandPaths(expandedPaths); // Start again !!
					}
				}
			}
		}
	}

	/**
	 * Called to retrieve a file from a tree path.
	 * @param treepath The tree path for which we wish to find the file.
	 * @return String containing the full file path.
	 */
	private String getFileFromTreePath(TreePath treepath) {
		try {
			TreeFileNodeModel fileNode = (TreeFileNodeModel) treepath.getLastPathComponent();
			File file = fileNode.getFile();
			return file.getPath();
		} catch (RuntimeException e) {
			Log.debug(e);
			// Returning "" rather than throwing lets expandPaths and selectPath treat an
			// unreadable path as "no match" and keep going over the other rows.
			return "";
		}
	}

	/**
	 * Organises the display of tips.
	 */
	private void displayTips () {
		try {
			String text = Paths.line;

			// Tips are looked up by key from tip0 to tip24. A result that starts with "!" is taken
			// as a missing resource and skipped, so gaps in the numbering are allowed.
			for (int i = 0; i < 25; i++) {
				String resource = new StringBuffer("TaskPane.tip").append(Integer.toString(i)).toString();
				String tip = MessagesGui.getString(resource);	
				if (!tip.startsWith("!"))
					text = new StringBuffer(String.valueOf(text)).append("*  ").append(tip).append(Paths.line).toString();
			}
			// One extra line break closes the tips text, giving a blank line after the last tip.
			text = new StringBuffer(String.valueOf(text)).append(Paths.line).toString();
			tipsPane.setText(text);
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
