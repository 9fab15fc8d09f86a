/*
 * Shows a file tree of the data folder, with the tasks folder as the hidden root's only starting
 * child, and lets the user pick one task file to add as a step of the parent task sequence. The
 * constructor builds the tree model, single selection, icon renderer and expansion listener. It
 * then puts the tree and an add button into treePanel, which getPanel returns; they are not added
 * to this panel itself. A folder's children load the first time it is expanded. Pressing the
 * button checks the selection and passes the task's title to the sequence editor.
 */
package com.galbelor.gui.mods.tasksequence;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.core.TreeFileNodeModel;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Display tree of existing tasks that can be added as steps of a task sequence.
 */
class AddExistingTask extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Sequence editor that receives chosen steps; its taskTitle is compared in actionPerformed so
	 * a sequence cannot be added to itself.
	 */
	private TaskSequence vs;

	private JTree tree;

	private final File taskFolder = new File(Paths.TASKS_FOLDER);

	private TreeFileNodeModel rooter;

	private DefaultTreeModel treeModel;

	private TreeSelectionModel treeSelectionModel;

	private JButton addNewButton;

	JPanel treePanel;

	/**
	 * Constructor
	 * @param vs parent task editor.
	 */
	public AddExistingTask(TaskSequence vs) {
		this.vs = vs;

		// Bounds are 12/20 of screen width and 15/20 of screen height; for example, a 1920x1080
		// screen gives 1152x810.
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		int frameWidth = (scrnSize.width*12)/20;
		int frameHeight = (scrnSize.height*15)/20;
		this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		treePanel = new JPanel();

		this.rooter = new TreeFileNodeModel(new File(Paths.DATA_FOLDER));
		TreeFileNodeModel parentLst = new TreeFileNodeModel(this.taskFolder);
		this.rooter.add(parentLst);

		this.treeModel = new DefaultTreeModel(this.rooter);

		this.tree = new JTree(this.treeModel);
		this.treeSelectionModel = this.tree.getSelectionModel();
		// Single selection means getSelectionPath in actionPerformed returns the one chosen node.
		this.treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		// With the root hidden, the tasks folder is row 0 of the visible tree.
		this.tree.setRootVisible(false);
		this.tree.putClientProperty("JTree.lineStyle", "Angled");
		this.tree.setCellRenderer(new TaskNodeRenderer());
		this.tree.addTreeExpansionListener(new TreeExpListener());

		// Expanding row 0 fires TreeExpListener, which loads the tasks folder's contents before
		// the user sees it.
		this.tree.expandRow(0);

		this.addNewButton = new JButton("Add existing task",Images.NEW24);
		this.addNewButton.setToolTipText("Add existing task");

		this.treePanel = new JPanel(new BorderLayout());
		this.treePanel.add(this.addNewButton, BorderLayout.NORTH);
		JScrollPane treeScrollPane = new JScrollPane(this.tree,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		this.treePanel.add(treeScrollPane, BorderLayout.CENTER);

		this.addNewButton.addActionListener(this);
	}

	/**
	 * Get panel containing tree panel and button.
	 * @return  treePanel
	 * @see JPanel
	 */
	public JPanel getPanel() {
		return this.treePanel;
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == this.addNewButton) {
			try {
				TreePath tp = this.treeSelectionModel.getSelectionPath();
				if(tp == null) {
					JOptionPane.showMessageDialog(this, "Please select task to add");
					return;
				}
				// The path counts the hidden root and the tasks folder, so a count of 2 or less
				// means the tasks folder itself was chosen; nothing is added and no message is
				// shown.
				if( tp.getPathCount() <= 2 ) {
					return;
				}
				TreeFileNodeModel node = (TreeFileNodeModel)tp.getLastPathComponent();
				File file = node.getFile();
				if(file.isFile() == false) {
					JOptionPane.showMessageDialog(this, "Please select task to add.  Folders cannot be selected");
					return;
				}
				// The step is identified by the Task.TASK_TITLE setting stored in the chosen file,
				// not by the file name.
				String taskTitle = ReadData.getPar(file.getPath(), "Task.TASK_TITLE");
				if(taskTitle.equals(this.vs.taskTitle) == false) {
					this.vs.addNewStepToScript(taskTitle);
				} else {
					JOptionPane.showMessageDialog(this, "Cannot Add this task sequence as a step.");
					return;
				}
			} catch(HeadlessException e1) {
				JOptionPane.showMessageDialog(this, e1.getMessage());
				Log.debug(e1);
			}
		}
	}

	/**
	 * Handler for node tree expansion.
	 */
	protected class TreeExpListener implements TreeExpansionListener {
		public void treeCollapsed(TreeExpansionEvent e) {}

		/**
		 * Fired when user expands node tree.  When the node has not been explored yet, its sub tree is loaded.
		 * @param e event
		 */
		public void treeExpanded(TreeExpansionEvent e) {
			TreePath path = e.getPath();
			TreeFileNodeModel node = (TreeFileNodeModel)path.getLastPathComponent();
			// Each node is explored only once; nodeStructureChanged then makes the tree redraw the
			// newly loaded children.
			if(node.isExplored() == false) {
				DefaultTreeModel model = (DefaultTreeModel)AddExistingTask.this.tree.getModel();
				node.explore();
				model.nodeStructureChanged(node);
			}
		}
	}

	/**
	 * Custom Tree renderer.
	 * @see DefaultTreeCellRenderer
	 */
	protected class TaskNodeRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 1L;


		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
			// The super call sets text, colours and selection state first; only the icon is
			// changed afterwards. Files get an icon chosen by their Task.TASK_TYPE setting, and
			// folders use DIR16 whether open or closed.
			super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
			TreeFileNodeModel node = (TreeFileNodeModel)value;
			File f = node.getFile();
			if (f.isFile()) {
				String taskType = ReadData.getPar(f.getPath(), "Task.TASK_TYPE");
				setIcon(Images.getImageIcon(taskType));
			} else {
				setClosedIcon(Images.DIR16);
				setOpenIcon(Images.DIR16);
			}
			return this;
		}
	}

	/**
	 * Model whose rows can be moved from one position to another.
	 */
	public interface Reorderable {
		/**
		 * ScriptTableModel implements this by removing the title at fromIndex, inserting it at
		 * toIndex and re-running setTitlesVector; for example, titles [A,B,C] with reorder(0,2)
		 * become [B,C] and then [B,C,A].
		 */
		void reorder(int fromIndex, int toIndex);
	}
}
