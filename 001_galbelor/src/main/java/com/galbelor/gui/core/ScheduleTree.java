/*
 * Builds the Swing tree panel that shows the schedules folder as TreeFileNodeModel nodes, next to
 * a vertical toolbar, and a right-click popup whose items all route through actionPerformed. Each
 * command reads the current single selection and acts on the files under it, mainly properties
 * files with keys such as Schedule.RUN, Task.TASK_TITLE and Task.COMMENT. Run-state commands also
 * send a caret-separated message to the engine through EngineLauncher. After a change the code
 * either edits treeModel in place or asks schedulePane to rebuild the tree with the expanded paths
 * and the selection it captured just before. Selection changes go through TreeListener, which
 * points the directory model at the chosen folder and writes an HTML summary into the properties
 * pane. TreeExpListener loads children when a node is expanded, and TaskNodeRenderer draws a
 * checkbox beside each file node.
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
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.LogViewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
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

import javax.swing.Box;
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
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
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

/**
 * Owns the tree, its model and its selection model, which every command method shares.
 * Single-selection mode means each command reads at most one path. A command that finds no
 * selection hits a null path, and its own catch block logs the exception.
 */
public class ScheduleTree implements ActionListener {

    private static final long serialVersionUID = 1L;
    private JTextPane propertiesPane;
    private SchedulePane schedulePane;
    private JFrame mainFrame;
    /**
     * The one folder added under the hidden root, so it shows as row 0 of the visible tree.
     */
    private final File scheduleFolder = new File(Paths.SCHEDULES_FOLDER);
    /**
     * Hidden root for the data folder. Because the root is invisible, a selection path of length 2
     * is the schedules folder itself, and the edit commands refuse paths of length 2 or less so
     * that folder cannot be copied, renamed, commented on or deleted.
     */
    private TreeFileNodeModel rooter;
    protected JTree tree;
    protected JPanel treePane;
    protected TaskNodeRenderer nodeRenderer;
    /**
     * Shared model; insertNodeInto and removeNodeFromParent on it are what let the tree show
     * single-node changes without a full reload.
     */
    private DefaultTreeModel treeModel;
    private TreeSelectionModel treeSelectionModel;
    /**
     * Table-side model that TreeListener repoints at whichever folder the selection lands in.
     */
    private ScheduleTableDirectoryModel directoryModel;
    private JButton newFolderButton, copyButton, renameButton, deleteButton, commentButton, taskLogButton, variableButton, suspendButton, resumeButton, suspendAllButton, resumeAllButton;

    /**
     * Wiring order matters. The model and root exist before the JTree is built, and the expansion
     * listener is added before expandRow(0), so expanding the schedules folder at start-up already
     * goes through TreeExpListener and loads its children.
     */
    public ScheduleTree(ScheduleTableDirectoryModel model, SchedulePane schedulePane, JTextPane propertiesPane, JFrame mainFrame) {
        this.directoryModel = model;
        this.propertiesPane = propertiesPane;
        this.mainFrame = mainFrame;
        this.schedulePane = schedulePane;
        this.rooter = new TreeFileNodeModel(new File(Paths.DATA_FOLDER));
        TreeFileNodeModel scheduleFolderNode = new TreeFileNodeModel(scheduleFolder);
        rooter.add(scheduleFolderNode);
        treeModel = new DefaultTreeModel(rooter);
        tree = new JTree(treeModel);
        treeSelectionModel = tree.getSelectionModel();
        treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setRootVisible(false);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        // Drag-and-drop moves within the tree are given to ScheduleTreeTransferHandler together
        // with schedulePane; no reference to the handler is kept here.
        new ScheduleTreeTransferHandler(tree, TransferHandler.MOVE, schedulePane);
        tree.addTreeSelectionListener(new TreeListener(directoryModel));
        MouseAdp mouseAdapter = new MouseAdp(this);

        nodeRenderer = new TaskNodeRenderer(this);
        tree.setCellRenderer(nodeRenderer);
        tree.addTreeExpansionListener(new TreeExpListener());
        tree.addMouseListener(mouseAdapter);
        // With the root hidden, row 0 is the schedules folder, so it opens expanded.
        tree.expandRow(0);

        // Each button's action command is one of the strings that actionPerformed switches on, and
        // the popup menu reuses the same strings, so a toolbar press and the matching menu item
        // run the same method.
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
        // Fixed vertical toolbar placed east of the tree, grouped as run state, then file
        // operations, then viewers.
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
        // Both scroll bars are always shown, so long file names scroll sideways rather than being
        // cut off.
        JScrollPane js = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        treePane.add(js, BorderLayout.CENTER);
        treePane.add(treeRightToolBar, BorderLayout.EAST);
    }

    JTree getTree() {
        return tree;
    }

    JPanel getTreePane() {
        return this.treePane;
    }

    /**
     * Single dispatcher for toolbar buttons and popup items; editSchedule and runTask come only
     * from the popup. A command string with no branch shows an error dialog. An exception that
     * escapes a command is shown with its toString and logged, though most commands catch their
     * own.
     */
    @Override
    public void actionPerformed(ActionEvent event) {

        try {
            String cmd = event.getActionCommand();
            if (cmd.equals("editSchedule")) {
                scheduleDialog(mainFrame);
            } else if (cmd.equals("runTask")) {
                runTask();
            } else if (cmd.equals("delete")) {
                delete();
            } else if (cmd.equals("newFolder")) {
                createNewFolder();
            } else if (cmd.equals("copy")) {
                duplicate();
            } else if (cmd.equals("comment")) {
                comment();
            } else if (cmd.equals("rename")) {
                rename();
            } else if (cmd.equals("suspendSchedule")) {
                suspend();
            } else if (cmd.equals("resumeSchedule")) {
                resume();
            } else if (cmd.equals("suspendAll")) {
                suspendAll();
            } else if (cmd.equals("resumeAll")) {
                resumeAll();
            } else if (cmd.equals("tasklog")) {
                tasklog();
            } else if (cmd.equals("variable")) {
                variables();
            } else {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTree.unkCommErrMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
            Log.debug(e);
        }
    }

    /**
     * Static so MouseAdp can call it with any listener; here the listener is always the
     * ScheduleTree, so every item lands in actionPerformed. All items are built on each call and
     * only the set that fits the clicked node is added. A press away from any row leaves selPath
     * null; the exception is caught and logged and no menu appears.
     */
    public static void displayTreePopupMenu(ActionListener listener, MouseEvent event, JTree tree) {
        try {
            JPopupMenu jpop = new JPopupMenu();

            JMenuItem suspend = new JMenuItem(MessagesGui.getString("ScheduleTree.susSchMenu"));
            suspend.setActionCommand("suspendSchedule");
            suspend.addActionListener(listener);
            JMenuItem resume = new JMenuItem(MessagesGui.getString("ScheduleTree.resSchMenu"));
            resume.setActionCommand("resumeSchedule");
            resume.addActionListener(listener);
            JMenuItem suspendAll = new JMenuItem(MessagesGui.getString("ScheduleTree.susAllMenu"));
            suspendAll.setActionCommand("suspendAll");
            suspendAll.addActionListener(listener);
            JMenuItem resumeAll = new JMenuItem(MessagesGui.getString("ScheduleTree.resAllMenu"));
            resumeAll.setActionCommand("resumeAll");
            resumeAll.addActionListener(listener);
            JMenuItem editSchedule = new JMenuItem(MessagesGui.getString("ScheduleTree.editSchMenu"));
            editSchedule.setActionCommand("editSchedule");
            editSchedule.addActionListener(listener);
            JMenuItem duplicate = new JMenuItem(MessagesGui.getString("ScheduleTree.copyMenu"));
            duplicate.setActionCommand("copy");
            duplicate.addActionListener(listener);
            JMenuItem delete = new JMenuItem(MessagesGui.getString("ScheduleTree.delMenu"));
            delete.setActionCommand("delete");
            delete.addActionListener(listener);
            JMenuItem runTask = new JMenuItem(MessagesGui.getString("ScheduleTree.runTaskMenu"));
            runTask.setActionCommand("runTask");
            runTask.addActionListener(listener);
            JMenuItem newFolder = new JMenuItem(MessagesGui.getString("ScheduleTree.newFolderMenu"));
            newFolder.setActionCommand("newFolder");
            newFolder.addActionListener(listener);
            JMenuItem addComment = new JMenuItem(MessagesGui.getString("ScheduleTree.commentMenu"));
            addComment.setActionCommand("comment");
            addComment.addActionListener(listener);
            JMenuItem rename = new JMenuItem(MessagesGui.getString("ScheduleTree.renameMenu"));
            rename.setActionCommand("rename");
            rename.addActionListener(listener);
            JMenuItem tasklog = new JMenuItem(MessagesGui.getString("ScheduleTree.logMenu"));
            tasklog.setActionCommand("tasklog");
            tasklog.addActionListener(listener);
            JMenuItem variable = new JMenuItem(MessagesGui.getString("ScheduleTree.variableMenu"));
            variable.setActionCommand("variable");
            variable.addActionListener(listener);
            int selRow = tree.getRowForLocation(event.getX(), event.getY());
            TreePath selPath = tree.getPathForLocation(event.getX(), event.getY());
            // Moving the selection to the row under the pointer first makes the later command act
            // on the clicked node and not on an earlier selection.
            tree.setSelectionRow(selRow);
            TreeFileNodeModel node = (TreeFileNodeModel) selPath.getLastPathComponent();
            File file = node.getFile();
            if (file.isFile()) {
                // Only the exact value "true" offers Suspend; any other value offers Resume.
                String isScheduled = ReadData.getPar(file.getPath(), "Schedule.RUN");
                if (isScheduled.equals("true")) {
                    jpop.add(suspend);
                } else {
                    jpop.add(resume);
                }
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
            } else {
                // Folders get the bulk suspend and resume pair and the folder commands, with no
                // run, edit, log or variables entries.
                jpop.add(suspendAll);
                jpop.add(resumeAll);
                jpop.add(new JPopupMenu.Separator());
                jpop.add(newFolder);
                jpop.add(duplicate);
                jpop.add(delete);
                jpop.add(rename);
                jpop.add(addComment);
            }
            jpop.show(tree, event.getX(), event.getY());
        } catch (Exception ex) {
            Log.debug(ex);
        }
    }

    /**
     * Copies a schedule file or the schedule files of a folder, always leaving each copy
     * suspended. For a file, the copy is inserted into the tree directly below the original. For a
     * folder, the tree is rebuilt through schedulePane after the copy.
     */
    private void duplicate() {
        try {
            TreePath tp = this.treeSelectionModel.getSelectionPath();
            // Path length 2 or less is the hidden root or the schedules folder, which cannot be
            // copied.
            if (tp.getPathCount() <= 2) {
                return;
            }
            TreePath parentPath = tp.getParentPath();
            TreeFileNodeModel fileNode = (TreeFileNodeModel) tp.getLastPathComponent();
            File file = fileNode.getFile();
            if (file.isFile()) {
                String originalName = file.getName();
                String originalPath = file.getPath();
                // Default name is the original plus "1", so "Backup" is offered as "Backup1".
                // Cancelling the dialog returns null and nothing is written.
                String defaultName = originalName + "1";
                String newName = JOptionPane.showInputDialog("select name", defaultName);
                if (newName == null) {
                    return;
                }
                // Keeps appending "1" until TaskTree.checkValidTitle accepts the name, for example
                // "Backup1" to "Backup11".
                while (!TaskTree.checkValidTitle(newName, "", false)) {
                    newName = newName + "1";
                }
                File newFile = new File(file.getParentFile(), newName);
                String newPath = newFile.getPath();
                Properties props = UtilityMethods.loadProperties(originalPath);
                // The copy is stamped with the schedule data format and Schedule.RUN false, so it
                // starts suspended whatever the source's state.
                props.setProperty("DATA_FORMAT", "SCHEDULE_DATA_FORMAT_7");
                props.setProperty("Schedule.RUN", "false");
                UtilityMethods.saveProperties(props, newPath, "SCHEDULE_DATA_FORMAT_7");
                MutableTreeNode node = (MutableTreeNode) tp.getLastPathComponent();
                MutableTreeNode parent;
                if (tp.getPathCount() > 1) {
                    parent = (MutableTreeNode) node.getParent();
                } else {
                    parent = node;
                }
                // Inserting at the original's index plus one places the copy just below it under
                // the same parent.
                int index = parent.getIndex(node) + 1;
                TreeFileNodeModel newTask = new TreeFileNodeModel(new File(newPath));
                treeModel.insertNodeInto(newTask, parent, index);
                // Moving the selection to the parent fires TreeListener, which repoints the
                // directory model and redraws the properties pane.
                treeSelectionModel.setSelectionPath(parentPath);
                Log.log(Log.act, "Duplicate schedule created : " + newName);
            } else {
                String originalName = file.getName();
                String defaultName = originalName + "1";
                String newName = JOptionPane.showInputDialog("select name", defaultName);
                if (newName == null) {
                    return;
                }
                File parentDir = file.getParentFile();
                File newFolder = new File(parentDir, newName);
                // mkdir fails when the name already exists, so "1" is appended until a fresh
                // folder is made. For example, "Daily" gives "Daily1", then "Daily11". Any other
                // reason mkdir fails ends the copy with an error message.
                while (!newFolder.mkdir()) {
                    if (!newFolder.exists()) {
                        JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTree.cannotCreateFolderErrMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    newName = newName + "1";
                    newFolder = new File(parentDir, newName);
                }
                // The new folder gets its own empty "<name>.properties", the file that comment()
                // and displayTaskProperties read for a folder.
                File propsFile = new File(newFolder, newName + ".properties");
                if (!propsFile.exists()) {
                    propsFile.createNewFile();
                }
                File[] fileList = file.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    // Only direct schedule files are copied. Subfolders are skipped, and so is any
                    // name containing ".properties", which keeps the source folder's own
                    // properties file out of the copy.
                    if (fileList[i].isDirectory() || fileList[i].getName().indexOf(".properties") > -1) {
                        continue;
                    }
                    originalName = fileList[i].getName();
                    // Each copied file gets the same treatment as a single copy, so "Nightly"
                    // becomes "Nightly1" or longer until checkValidTitle accepts it.
                    newName = originalName + "1";
                    while (!TaskTree.checkValidTitle(newName, "", false)) {
                        newName = newName + "1";
                    }
                    String originalPath = fileList[i].getPath();
                    Properties props = UtilityMethods.loadProperties(originalPath);
                    File newTask = new File(newFolder, newName);
                    String newPath = newTask.getPath();
                    props.setProperty("DATA_FORMAT", "SCHEDULE_DATA_FORMAT_7");
                    props.setProperty("Schedule.RUN", "false");
                    UtilityMethods.saveProperties(props, newPath, "SCHEDULE_DATA_FORMAT_7");
                }
                // Expanded paths and the selection are captured before the reload so schedulePane
                // can restore the user's view.
                Enumeration expandedPaths = tree.getExpandedDescendants(tree.getPathForRow(0));
                TreePath selectedPath = tree.getSelectionPath();
                schedulePane.reloadTree(expandedPaths, selectedPath);
                Log.log(Log.act, "Duplicate schedule folder created : " + newFolder.getName());
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Edits Task.COMMENT for the selected node. A file keeps the comment in itself, and a folder
     * keeps it in its own "<folder>.properties". The current value is offered as the dialog
     * default. Cancel returns null and leaves the file untouched, while an empty entry is written
     * as an empty comment.
     */
    private void comment() {
        try {
            TreePath tp = this.treeSelectionModel.getSelectionPath();
            if (tp.getPathCount() <= 2) {
                return;
            }
            TreePath parent = tp.getParentPath();
            TreeFileNodeModel node = (TreeFileNodeModel) tp.getLastPathComponent();
            File file = node.getFile();
            if (file.isFile()) {
                String par = ReadData.getPar(file.getPath(), "Task.COMMENT");
                String comment = JOptionPane.showInputDialog(null, MessagesGui.getString("ScheduleTree.entCommentMsg"), par);
                if (comment == null) {
                    return;
                }
                WriteData.writeScheduleParameter(file.getName(), "Task.COMMENT", comment);
            } else {
                // A folder's comment file is named after the folder, so folder "Daily" uses
                // "Daily.properties" inside it.
                String name = file.getName() + ".properties";
                File folderFile = new File(file, name);
                String par = ReadData.getPar(folderFile.getPath(), "Task.COMMENT");
                String comment = JOptionPane.showInputDialog(null, MessagesGui.getString("ScheduleTree.entCommentMsg"), par);
                if (comment == null) {
                    return;
                }
                WriteData.writeScheduleParameter(name, "Task.COMMENT", comment);
            }
            // Selecting the parent fires TreeListener, which redraws the properties pane.
            treeSelectionModel.setSelectionPath(parent);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Renames a schedule file or a folder. It beeps and returns for the schedules folder and
     * above, returns on cancel or an empty name, and returns if TaskTree.checkValidTitle rejects
     * the name. On the file path, nothing changes when renameTo fails.
     */
    private void rename() {
        try {
            TreePath tp = this.treeSelectionModel.getSelectionPath();
            if (tp.getPathCount() <= 2) {
                java.awt.Toolkit.getDefaultToolkit().beep();
                return;
            }
            TreePath parentPath = tp.getParentPath();
            MutableTreeNode origNode = (MutableTreeNode) tp.getLastPathComponent();
            TreeFileNodeModel fileNode = (TreeFileNodeModel) origNode;
            File file = fileNode.getFile();
            String newName = JOptionPane.showInputDialog(MessagesGui.getString("ScheduleTree.newNameMsg"), file.getName());
            if (newName == null || newName.equals("")) {
                return;
            }
            if (!TaskTree.checkValidTitle(newName, "", true)) {
                return;
            }
            if (file.isFile()) {
                File newFile = new File(file.getParentFile(), newName);
                if (file.renameTo(newFile)) {
                    // The engine is told to suspend the old path, since that path no longer exists
                    // after the rename. The renamed file is then marked not running and its
                    // Task.TASK_TITLE is set to the new name, so the title matches the file name.
                    String msg = "SUSPEND_SCHEDULE^" + file.getPath();
                    EngineLauncher.sendEngineServerMsg(msg);
                    WriteData.writeTaskParameter(newFile.getName(), "Schedule.RUN", "false");
                    WriteData.writeTaskParameter(newFile.getName(), "Task.TASK_TITLE", newName);
                    MutableTreeNode node = (MutableTreeNode) tp.getLastPathComponent();
                    MutableTreeNode parent;
                    if (tp.getPathCount() > 1) {
                        parent = (MutableTreeNode) node.getParent();
                    } else {
                        parent = node;
                    }
                    // The new node is inserted one place after the old one and the old one is then
                    // removed, so it ends at the old position. For example, old at index 3, new
                    // inserted at 4, old removed, new now at 3.
                    int index = parent.getIndex(node) + 1;
                    TreeFileNodeModel newTask = new TreeFileNodeModel(newFile);
                    treeModel.insertNodeInto(newTask, parent, index);
                    treeModel.removeNodeFromParent(origNode);
                    treeSelectionModel.setSelectionPath(parentPath);
                    Log.log(Log.act, "Schedule renamed from : " + file.getName() + "  , to : " + newFile.getName());
                }
            } else {
                File newFolder = new File(file.getParentFile(), newName);
                String oldPropFileName = file.getName() + ".properties";
                // The folder's properties file keeps its old name after the folder moves, so it is
                // renamed inside the new folder to "<newName>.properties" to stay paired with the
                // folder.
                if (file.renameTo(newFolder)) {
                    File propsFile = new File(newFolder, oldPropFileName);
                    File newPropsFile = new File(newFolder, newName + ".properties");
                    propsFile.renameTo(newPropsFile);
                    Enumeration expandedPaths = tree.getExpandedDescendants(tree.getPathForRow(0));
                    TreePath selectedPath = tree.getSelectionPath();
                    schedulePane.reloadTree(expandedPaths, selectedPath);
                }
                Log.log(Log.act, "Schedule folder renamed from : " + file.getName() + "  , to : " + newFolder.getName());
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Opens the schedule editor for a selected file. Folders are ignored, and the task type and
     * title are read from the file and passed to ScheduleWindow along with its path.
     */
    private void scheduleDialog(JFrame frame) {
        try {
            TreePath tp = this.treeSelectionModel.getSelectionPath();
            TreeFileNodeModel fileNode = (TreeFileNodeModel) tp.getLastPathComponent();
            File file = fileNode.getFile();
            if (file.isDirectory()) {
                return;
            }
            String path = file.getPath();
            String type = ReadData.getPar(path, "Task.TASK_TYPE");
            String title = ReadData.getPar(path, "Task.TASK_TITLE");
            ScheduleWindow dlg = new ScheduleWindow(frame, type, title, true, path);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Resumes every schedule file directly inside the selected folder; subfolders are not visited.
     * A file counts as a schedule only when its properties load and DATA_FORMAT is
     * SCHEDULE_DATA_FORMAT_7. Each one gets Schedule.RUN true on disk plus a RESUME_SCHEDULE
     * message carrying its path.
     */
    private void resumeAll() {
        try {
            TreePath tp = this.tree.getSelectionModel().getSelectionPath();
            TreeFileNodeModel node = (TreeFileNodeModel) tp.getLastPathComponent();
            File file = node.getFile();
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (!fileList[i].isDirectory()) {
                    Properties prop = UtilityMethods.loadProperties(fileList[i].getPath());
                    if (prop != null) {
                        String format = prop.getProperty("DATA_FORMAT", "");
                        if (format.equals("SCHEDULE_DATA_FORMAT_7")) {
                            WriteData.writeScheduleParameter(fileList[i].getName(), "Schedule.RUN", "true");
                            String msg = "RESUME_SCHEDULE^" + fileList[i].getPath();
                            EngineLauncher.sendEngineServerMsg(msg);
                        }
                    }
                }
            }
            // Rebuilding the tree lets the renderer redraw every checkbox with the new state while
            // keeping expansion and selection.
            Enumeration expandedPaths = tree.getExpandedDescendants(tree.getPathForRow(0));
            TreePath selectedPath = tree.getSelectionPath();
            schedulePane.reloadTree(expandedPaths, selectedPath);
            Log.log(Log.act, "All schedules are resumed in schedule folder : " + file.getName());
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Mirror of resumeAll. Each direct schedule file in the selected folder gets Schedule.RUN
     * false and a SUSPEND_SCHEDULE message, then the tree is rebuilt.
     */
    private void suspendAll() {
        try {
            TreePath tp = this.tree.getSelectionModel().getSelectionPath();
            TreeFileNodeModel node = (TreeFileNodeModel) tp.getLastPathComponent();
            File file = node.getFile();
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (!fileList[i].isDirectory()) {
                    Properties prop = UtilityMethods.loadProperties(fileList[i].getPath());
                    if (prop != null) {
                        String format = prop.getProperty("DATA_FORMAT", "");
                        if (format.equals("SCHEDULE_DATA_FORMAT_7")) {
                            WriteData.writeScheduleParameter(fileList[i].getName(), "Schedule.RUN", "false");
                            String msg = "SUSPEND_SCHEDULE^" + fileList[i].getPath();
                            EngineLauncher.sendEngineServerMsg(msg);
                        }
                    }
                }
            }
            Enumeration expandedPaths = tree.getExpandedDescendants(tree.getPathForRow(0));
            TreePath selectedPath = tree.getSelectionPath();
            schedulePane.reloadTree(expandedPaths, selectedPath);
            Log.log(Log.act, "All schedules are suspended in schedule folder : " + file.getName());
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Resumes one selected schedule file; folders are ignored. The file is updated before the
     * engine message is sent.
     */
    private void resume() {
        try {
            TreePath tp = this.tree.getSelectionModel().getSelectionPath();
            TreePath parent = tp.getParentPath();
            TreeFileNodeModel node = (TreeFileNodeModel) tp.getLastPathComponent();
            File file = node.getFile();
            if (file.isDirectory()) {
                return;
            }
            WriteData.writeScheduleParameter(file.getName(), "Schedule.RUN", "true");
            String msg = "RESUME_SCHEDULE^" + file.getPath();
            EngineLauncher.sendEngineServerMsg(msg);
            // Moving the selection to the parent and then back fires TreeListener twice, so the
            // properties pane and directory model are redrawn for the same node. The 300 ms sleep
            // runs on the calling thread between the two changes.
            this.tree.getSelectionModel().setSelectionPath(parent);
            Thread.sleep(300);
            this.tree.getSelectionModel().setSelectionPath(tp);
            Log.log(Log.act, "Schedule resumed : " + file.getName());
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Suspends one selected schedule file. It follows the same steps as resume, with false and
     * SUSPEND_SCHEDULE.
     */
    private void suspend() {
        try {
            TreePath tp = this.tree.getSelectionModel().getSelectionPath();
            TreePath parent = tp.getParentPath();
            TreeFileNodeModel node = (TreeFileNodeModel) tp.getLastPathComponent();
            File file = node.getFile();
            if (file.isDirectory()) {
                return;
            }
            WriteData.writeScheduleParameter(file.getName(), "Schedule.RUN", "false");
            String msg = "SUSPEND_SCHEDULE^" + file.getPath();
            EngineLauncher.sendEngineServerMsg(msg);
            this.tree.getSelectionModel().setSelectionPath(parent);
            Thread.sleep(300);
            this.tree.getSelectionModel().setSelectionPath(tp);
            Log.log(Log.act, "Schedule suspended : " + file.getName());
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Toggles the run state of the selected file on a double-click from MouseAdp. Only the exact
     * value "true" leads to suspend; any other value resumes. The action is logged before the file
     * is written and the engine is messaged, and the selection then goes to the parent and back as
     * in resume.
     */
    private void switchState() {
        try {
            TreePath tp = this.tree.getSelectionModel().getSelectionPath();
            TreePath parent = tp.getParentPath();
            TreeFileNodeModel node = (TreeFileNodeModel) tp.getLastPathComponent();
            File file = node.getFile();
            if (file.isDirectory()) {
                return;
            }
            String scheduled = ReadData.getPar(file.getPath(), "Schedule.RUN");
            String msg;
            if (scheduled.equals("true")) {
                scheduled = "false";
                msg = "SUSPEND_SCHEDULE^" + file.getPath();
                Log.log(Log.act, "Schedule suspended : " + file.getName());
            } else {
                scheduled = "true";
                msg = "RESUME_SCHEDULE^" + file.getPath();
                Log.log(Log.act, "Schedule resumed : " + file.getName());
            }
            WriteData.writeScheduleParameter(file.getName(), "Schedule.RUN", scheduled);
            EngineLauncher.sendEngineServerMsg(msg);
            this.tree.getSelectionModel().setSelectionPath(parent);
            Thread.sleep(300);
            this.tree.getSelectionModel().setSelectionPath(tp);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Asks the engine to run the selected schedule's task now. If EngineLauncher reports the
     * engine is not running, only the status label changes. The message names the task by its
     * Task.TASK_TITLE, not by file path.
     */
    private void runTask() {
        try {
            if (!EngineLauncher.isEngineRunning()) {
                GlobalsGui.statusLabel.setText(MessagesGui.getString("ScheduleTree.engShutdownMsg"));
                return;
            }
            TreePath tp = this.tree.getSelectionModel().getSelectionPath();
            TreeFileNodeModel node = (TreeFileNodeModel) tp.getLastPathComponent();
            File file = node.getFile();
            if (file.isDirectory()) {
                return;
            }
            String path = file.getPath();
            String task_title = ReadData.getPar(path, "Task.TASK_TITLE");
            String msg = "RUN_TASK^" + task_title;
            EngineLauncher.sendEngineServerMsg(msg);
            GlobalsGui.statusLabel.setText(MessagesGui.getString("ScheduleTree.taskRunningMsg"));
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Opens the task's log in a LogViewer. The log file lives in the task-logs folder under the
     * task title, and it is created empty when missing so the viewer always has a file to open.
     */
    private void tasklog() {
        try {
            TreePath tp = this.tree.getSelectionModel().getSelectionPath();
            TreeFileNodeModel node = (TreeFileNodeModel) tp.getLastPathComponent();
            File file = node.getFile();
            if (file.isDirectory()) {
                return;
            }
            String path = file.getPath();
            String task_title = ReadData.getPar(path, "Task.TASK_TITLE");
            String logPath = Paths.TASKLOGS_FOLDER + File.separator + task_title;
            File logFile = new File(logPath);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            LogViewer dlg = new LogViewer(logFile, logFile.getAbsolutePath());
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Shows a task's variables read-only. The properties file named after the task title in the
     * variables folder is created when missing and loaded. It is then written out as text to a
     * temp file of the same name, overwritten on each call, and that file is opened in a
     * LogViewer.
     */
    private void variables() {
        try {
            TreePath tp = this.tree.getSelectionModel().getSelectionPath();
            TreeFileNodeModel node = (TreeFileNodeModel) tp.getLastPathComponent();
            File file = node.getFile();
            if (file.isDirectory()) {
                return;
            }
            String path = file.getPath();
            String task_title = ReadData.getPar(path, "Task.TASK_TITLE");
            String varPath = Paths.VARIABLES_FOLDER + File.separator + task_title;
            File varFile = new File(varPath);
            if (!varFile.exists()) {
                varFile.createNewFile();
            }
            Properties props = UtilityMethods.loadProperties(varFile.getPath());
            String tempPath = Paths.TEMP_FOLDER + File.separator + task_title;
            // Text layout, for variables {a=1}: a blank line, "Variables file path = <path>", a
            // blank line, then "a = 1". Keys follow the Properties enumeration order, which is not
            // sorted.
            BufferedWriter bw = new BufferedWriter(new FileWriter(tempPath, false));
            bw.newLine();
            bw.write("Variables file path = " + varFile.getAbsolutePath());
            bw.newLine();
            bw.newLine();
            Enumeration enumer = props.propertyNames();
            while (enumer.hasMoreElements()) {
                String key = (String) enumer.nextElement();
                String val = props.getProperty(key);
                bw.write(key + " = " + val);
                bw.newLine();
            }
            bw.close();
            File temp = new File(tempPath);
            LogViewer dlg = new LogViewer(temp, temp.getAbsolutePath());
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Deletes the selected file or folder after a confirm dialog. It beeps with no selection or
     * for the schedules folder. The tree node is removed only when something was deleted on disk,
     * and the selection then moves to the parent.
     */
    private void delete() {
        try {
            TreePath tp = this.treeSelectionModel.getSelectionPath();
            if (tp == null) {
                java.awt.Toolkit.getDefaultToolkit().beep();
                return;
            }
            if (tp.getPathCount() <= 2) {
                java.awt.Toolkit.getDefaultToolkit().beep();
                return;
            }
            int confirm = JOptionPane.showConfirmDialog(null, "Confirm to delete");
            // showConfirmDialog returns 0 only for Yes, so No, Cancel and closing the dialog all
            // abort.
            if (confirm != 0) {
                return;
            }
            TreePath parentPath = tp.getParentPath();
            TreeFileNodeModel fileNode = (TreeFileNodeModel) tp.getLastPathComponent();
            File file = fileNode.getFile();
            boolean deleted = false;
            // File.delete removes a file or an empty folder. A folder that still holds entries
            // fails here and is handled below.
            if (file.delete()) {
                deleted = true;
                Log.log(Log.act, "Schedule file deleted : " + file.getName());
            } else if (file.isDirectory()) {
                String[] names = file.list();
                // a folder holding only its own .properties file may be removed
                if (names.length == 1 && names[0].indexOf(".properties") > -1) {
                    File propsFile = new File(file, names[0]);
                    if (propsFile.delete()) {
                        if (file.delete()) {
                            deleted = true;
                            Log.log(Log.act, "Schedule folder deleted : " + file.getName());
                        }
                    }
                } else if (names.length > 1) {
                    JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTree.dirNotEmptyErrMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
                    deleted = false;
                }
            }
            if (deleted) {
                MutableTreeNode currentNode = (MutableTreeNode) tp.getLastPathComponent();
                MutableTreeNode parentNode = (MutableTreeNode) currentNode.getParent();
                // Removing a node that has no parent would throw in DefaultTreeModel, hence the
                // check.
                if (parentNode != null) {
                    treeModel.removeNodeFromParent(currentNode);
                }
                this.tree.getSelectionModel().setSelectionPath(parentPath);
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Writes an HTML summary of the newly selected node into the properties pane; a cleared
     * selection leaves it unchanged. A folder shows its comment from "<folder>.properties" plus
     * counts of its direct children. A file shows its type label, title, comment, path and
     * modification time. Values are placed into the HTML as they are.
     */
    private void displayTaskProperties(TreeSelectionEvent event) {
        try {
            TreePath tp = event.getNewLeadSelectionPath();
            if (tp != null) {
                TreeFileNodeModel node = (TreeFileNodeModel) tp.getLastPathComponent();
                File file = node.getFile();
                if (!file.isFile()) {
                    File folderProps = new File(file, file.getName() + ".properties");
                    Properties props = UtilityMethods.loadProperties(folderProps.getPath());
                    String comment = props.getProperty("Task.COMMENT", "");
                    File[] files = file.listFiles();
                    int dirCount = 0;
                    int fileCount = 0;
                    // Counts cover direct children only. For a folder holding its own properties
                    // file, two schedules and one subfolder, this gives Total tasks = 2 and sub
                    // folders = 1.
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            dirCount++;
                        } else if (files[i].getName().indexOf(".properties") == -1) {
                            fileCount++;
                        }
                    }
                    Date mod = new Date(file.lastModified());
                    String text = "<html>" + Paths.line;
                    text = text + "<body>" + Paths.line;
                    text = text + "<h3> Task folder = " + file.getName() + " </h3>" + Paths.line;
                    text = text + "<h3> Comment = " + comment + " </h3>" + Paths.line;
                    text = text + "<h3> Total tasks = " + Integer.toString(fileCount) + " </h3>" + Paths.line;
                    text = text + "<h3> Number of sub folders = " + Integer.toString(dirCount) + " </h3>" + Paths.line;
                    text = text + "<h3> Task folder path= " + file.getPath() + " </h3>" + Paths.line;
                    text = text + "<h3> Date modified = " + mod.toString() + " </h3>" + Paths.line;
                    text = text + "</body>" + Paths.line;
                    text = text + "</html>";
                    propertiesPane.setText(text);
                    return;
                }
                Properties props = UtilityMethods.loadProperties(file.getPath());
                String taskType = props.getProperty("Task.TASK_TYPE");
                String taskTitle = props.getProperty("Task.TASK_TITLE");
                String comment = props.getProperty("Task.COMMENT", "");
                Date mod = new Date(file.lastModified());
                String text = "<html>" + Paths.line;
                text = text + "<body>" + Paths.line;
                // The stored task type is a key, and Messages.getString turns it into the label
                // shown.
                text = text + "<h3> Task type = " + Messages.getString(taskType) + " </h3>" + Paths.line;
                text = text + "<h3> Task title = " + taskTitle + " </h3>" + Paths.line;
                text = text + "<h3> Comment = " + comment + " </h3>" + Paths.line;
                text = text + "<h3> Schedule properties file = " + file.getPath() + " </h3>" + Paths.line;
                text = text + "<h3> Date modified = " + mod.toString() + " </h3>" + Paths.line;
                text = text + "</body>" + Paths.line;
                text = text + "</html>";
                propertiesPane.setText(text);
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Creates a subfolder in the selected folder, or in the parent folder when a file is selected.
     * An empty name or cancel does nothing. A failed mkdir, for example for a name already in use,
     * shows a message. The new folder gets an empty "<name>.properties" and is inserted as the
     * first child.
     */
    private void createNewFolder() {
        try {
            TreePath tp = treeSelectionModel.getSelectionPath();
            if (tp == null) {
                JOptionPane.showMessageDialog(null, "Please select a folder to create a new folder in", MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            if (tp.getPathCount() == 1) {
                JOptionPane.showMessageDialog(null, "Please select a folder to create a new folder in", MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            TreeFileNodeModel fileNode = (TreeFileNodeModel) tp.getLastPathComponent();
            File file = fileNode.getFile();
            String path = file.getPath();
            if (file.isFile()) {
                path = file.getParent();
            }
            String folderName = JOptionPane.showInputDialog(MessagesGui.getString("ScheduleTree.entFoldMsg"));
            if (folderName == null || folderName.equals("")) {
                return;
            }
            path = path + File.separator + folderName;
            file = new File(path);
            if (!file.mkdir()) {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTree.cannotCreateFolderErrMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            File propsFile = new File(file, file.getName() + ".properties");
            if (!propsFile.exists()) {
                propsFile.createNewFile();
            }
            // The variable file now refers to the new folder, so the selected node's file is read
            // again to decide whether to insert under the parent path or under the selected path
            // itself.
            TreeFileNodeModel node = (TreeFileNodeModel) (fileNode.getFile().isFile() ? tp.getParentPath() : tp).getLastPathComponent();
            TreeFileNodeModel newFolder = new TreeFileNodeModel(new File(path));
            treeModel.insertNodeInto(newFolder, node, 0);
            // Restoring the original selection after the insert fires TreeListener only if the
            // selection actually changed.
            this.tree.getSelectionModel().setSelectionPath(tp);
            Log.log(Log.act, "Schedule folder created : " + file.getName());
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Opens the popup on a popup-trigger press or release, since platforms differ on which of the
     * two events carries the trigger. A double-click toggles the clicked schedule's run state
     * through switchState, which acts on the current selection.
     */
    public static class MouseAdp extends MouseAdapter {

        final ScheduleTree scheduleTree;

        public MouseAdp(ScheduleTree scheduleTree) {
            this.scheduleTree = scheduleTree;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                ScheduleTree.displayTreePopupMenu(scheduleTree, e, scheduleTree.tree);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                ScheduleTree.displayTreePopupMenu(scheduleTree, e, scheduleTree.tree);
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                scheduleTree.switchState();
            }
        }
    }

    /**
     * Loads a folder's children the first time it is expanded. explore() runs only while
     * isExplored() is false, and nodeStructureChanged then tells the JTree to read the node's new
     * children. Collapsing does nothing.
     */
    protected class TreeExpListener implements TreeExpansionListener {

        public void treeCollapsed(TreeExpansionEvent event) {
        }

        public void treeExpanded(TreeExpansionEvent event) {
            TreePath path = event.getPath();
            TreeFileNodeModel node = (TreeFileNodeModel) path.getLastPathComponent();
            if (!node.isExplored()) {
                DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
                node.explore();
                model.nodeStructureChanged(node);
            }
        }
    }

    /**
     * On each selection change, points the directory model at the selected folder, or at the
     * parent folder of a selected file, and then redraws the properties pane.
     */
    protected class TreeListener implements TreeSelectionListener {

        ScheduleTableDirectoryModel model;

        public TreeListener(ScheduleTableDirectoryModel model) {
            this.model = model;
        }

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            try {
                // e.getPath() is the first path whose selection changed, which in single-selection
                // mode is the node just selected or deselected.
                TreeFileNodeModel node = (TreeFileNodeModel) e.getPath().getLastPathComponent();
                File f = node.getFile();
                if (f.isDirectory()) {
                    model.setDirectory(f);
                } else {
                    model.setDirectory(f.getParentFile());
                }
                displayTaskProperties(e);
            } catch (Exception ex) {
                Log.debug(ex);
            }
        }
    }

    /**
     * Renders each cell as one reused panel holding the default label (this renderer), a 5-pixel
     * strut and a checkbox. The checkbox is only drawn, with no listener attached here; run state
     * is toggled by double-click. It is visible only for file nodes and is ticked from
     * node.isScheduled().
     */
    protected static class TaskNodeRenderer extends DefaultTreeCellRenderer {

        final ScheduleTree scheduleTree;
        private static final long serialVersionUID = 1L;

        public TaskNodeRenderer(ScheduleTree scheduleTree) {
            this.scheduleTree = scheduleTree;
            panel = new JPanel();
            strut = Box.createHorizontalStrut(5);
            checkBox = new JCheckBox();
            panel.setBackground(UIManager.getColor("Tree.textBackground"));
            this.setOpaque(false);
            checkBox.setOpaque(false);
            panel.setOpaque(false);
            // Zero gaps keep the label, strut and checkbox packed together in the cell.
            panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
            panel.add(this);
            panel.add(strut);
            panel.add(checkBox);
        }
        private JPanel panel;
        private Component strut;
        protected JCheckBox checkBox;

        /**
         * The super call sets the label's text, colours and default icon. The rest adjusts that
         * result and returns the wrapping panel instead of the label.
         */
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected,
                    expanded, leaf, row, hasFocus);
            node = (TreeFileNodeModel) value;
            File file = node.getFile();
            // The checkbox is hidden first because the same component is reused for every row, so
            // a folder row must not keep the state left by a previous file row.
            checkBox.setVisible(false);
            if (file.isFile()) {
                String taskType = ReadData.getPar(file.getPath(), "Task.TASK_TYPE");
                // A file's icon comes from its Task.TASK_TYPE through Images.getImageIcon and
                // replaces the icon chosen by the super call.
                setIcon(Images.getImageIcon(taskType));
                checkBox.setVisible(true);
                checkBox.setSelected(node.isScheduled());
            } else {
                setClosedIcon(Images.DIR16);
                setOpenIcon(Images.DIR16);
            }
            return panel;
        }
        private TreeFileNodeModel node;
    }
}
