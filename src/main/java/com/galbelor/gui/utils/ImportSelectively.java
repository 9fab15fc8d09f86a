/*
 * Shows a dialog for importing a previously exported 'data' folder into the application's own data
 * folder, one file at a time. The user first picks a folder, which selectDataFolder checks.
 * loadImportDataTreeView then turns it into a checkbox tree, expanding every branch and ticking
 * every entry. Mouse clicks untick or tick files and whole subtrees. importFiles walks the tree
 * and writes each ticked file under Paths.DATA_FOLDER. The shared fields data, treeModel, tree and
 * textArea are set by loading and then read by importing, so Import does nothing useful until a
 * folder is loaded.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.core.MainToolbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ImportSelectively extends JDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * root wraps the parent of the chosen folder and is hidden; data wraps the chosen 'data'
	 * folder and is root's only child. data stays null until a folder is loaded, which importFiles
	 * checks.
	 */
	private MyTreeFileNodeModel root;
	private MyTreeFileNodeModel data; 
	private DefaultTreeModel treeModel;
	protected JTree tree;
	private TreeSelectionModel treeSelectionModel;
	protected MyNodeRenderer nodeRenderer;
	private JTextArea textArea;
	private JScrollPane scrollPane;
	
	/**
	 * Builds a modeless dialog with the buttons on top, an empty scroll pane in the centre and the
	 * help text area at the bottom; the tree is put into the scroll pane only after a folder is
	 * chosen.
	 */
	public ImportSelectively(JFrame parent)
	{
		setTitle("Import Settings Selectively");
		setIconImage(MainToolbar.getApplicationImage());
		setModal(false);
		setLocation(parent.getLocation());
		setSize(600,600);
		
		getContentPane().setLayout(new BorderLayout());
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
		getContentPane().add(buttonPane, BorderLayout.NORTH);
		JButton okButton = new JButton("Import");
		okButton.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){importFiles();}});
		okButton.setActionCommand("Import");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		JButton selectDataFolderButton = new JButton("Select Data Folder");
		selectDataFolderButton.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){selectDataFolder();}});
		selectDataFolderButton.setActionCommand("SelectDataFolder");
		buttonPane.add(selectDataFolderButton);		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){close();}});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		
		scrollPane = new JScrollPane();
		this.getContentPane().add(scrollPane,BorderLayout.CENTER);
		
		JScrollPane scrollPane2 = new JScrollPane();
		textArea = new JTextArea("* Please select  'data' subfolder where files were selectively exported to." + Paths.line +
				"* During Selective Import: tasks, schedules and logs are overwritten." + Paths.line +
				"* During Selective Import: Other settings like Profiles are merged in." + Paths.line +
				"* Example use:  move tasks/schedules/profiles individually from test to production servers");
		textArea.setRows(8);
		scrollPane2.setViewportView(textArea);
		getContentPane().add(scrollPane2,BorderLayout.SOUTH);

		
		setVisible(true);
	}
	
	/**
	 * Only a folder named exactly 'data' that holds at least one of the filtered subfolders
	 * reaches loadImportDataTreeView; any other choice shows a message and leaves the current tree
	 * as it is.
	 */
	protected void selectDataFolder()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);  
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			File importDataFolder = chooser.getSelectedFile();
			if (!importDataFolder.getName().equals("data"))
			{
				JOptionPane.showMessageDialog(this, "Please select 'data' folder only");
				return;
			}
			
			FilenameFilter folderfilter = new FilenameFilter(){
				public boolean accept(File dir, String name) 
				{
					if (name.equals("tasks") || name.equals("schedules") || name.equals("settings") || name.equals("logs") || name.equals("tasklogs") || name.equals("scripts") || name.equals("ftplogs"))
						return true;
					else
						return false;
				}};
			// The filter matches names only, so a plain file called, for example, 'tasks' also
			// counts toward the non-empty check.
			File[] subfolders = importDataFolder.listFiles(folderfilter);
			if (subfolders.length == 0)
			{
				JOptionPane.showMessageDialog(this, "Invalid 'data' folder.  It must contain atleast a 'tasks', 'schedules', 'settings'," +
						Paths.line + "'logs', 'tasklogs', 'scripts', 'ftplogs', or 'encryptlogs' subfolder");
				return;
			}
			
			//load files into treeview
			loadImportDataTreeView(importDataFolder);
		}

	}
	

	
	private void loadImportDataTreeView(File importDataFolder)
	{
		// Building a new root, model and JTree on each call replaces any previously loaded folder
		// completely, including its tick marks.
		root = new MyTreeFileNodeModel(importDataFolder.getParentFile());
		data = new MyTreeFileNodeModel(importDataFolder);
		root.add(data);
		
		treeModel = new DefaultTreeModel(root);

		  // Create a JTree and tell it to display our model 
		tree = new JTree(treeModel);
		treeSelectionModel = tree.getSelectionModel();
		treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		tree.setRootVisible(false);
		tree.putClientProperty("JTree.lineStyle", "Angled"); 

		nodeRenderer = new MyNodeRenderer();
		tree.setCellRenderer(nodeRenderer);
		tree.addTreeExpansionListener(new TreeExpListener());
		tree.addMouseListener(new MouseAdp());
		
		// Expanding a row fires TreeExpListener, which lists that folder's files. expandAllNodes
		// therefore also loads the whole folder tree into nodes, which importFiles relies on to
		// find files.
		expandAllNodes(tree,0,tree.getRowCount());

		// Only data's descendants are ticked; data itself stays unticked, which does not matter
		// because importFiles skips directories.
		selectAllNodes(data);
		
		// Deferred to the event queue so the first row is expanded and root handles are shown
		// after the new tree has been set up.
		SwingUtilities.invokeLater(new Runnable()
		  {
		    public void run()
		    {
			  tree.expandRow(0);
			  tree.setShowsRootHandles(true);
		    }
		  });		
		
		textArea.setText("Please review.  If this is the correct exported 'data', click on the Import Button.");
		scrollPane.setViewportView(tree);

	}
	
	/**
	 * Expands rows startingIndex..rowCount-1, then recurses over any rows those expansions added.
	 * For example, with 1 row, expanding 'data' may give 4 rows, so the next call expands rows 1
	 * to 3. It stops once a pass adds no rows.
	 */
	private void expandAllNodes(JTree tree, int startingIndex, int rowCount) 
	{
		for(int i=startingIndex;i<rowCount;++i) 
		{
			tree.expandRow(i);
		}
		if(tree.getRowCount()!=rowCount) 
		{
			expandAllNodes(tree, rowCount, tree.getRowCount());
		}
	}
	
	/**
	 * Sets the tick on every descendant and calls nodeChanged so the renderer repaints each
	 * checkbox.
	 */
	private void selectAllNodes(MyTreeFileNodeModel node)
	{    
		Enumeration en = node.children();
		while (en.hasMoreElements()) 
		{
			MyTreeFileNodeModel childNode = (MyTreeFileNodeModel)en.nextElement();
			childNode.setSelected(true);
			treeModel.nodeChanged(childNode);  // mark changes
			if (childNode.isDirectory())
				selectAllNodes(childNode);
		}
	}	
	
	protected void close()
	{
		dispose();
	}
	
	/**
	 * Copies each ticked file to the same relative path under Paths.DATA_FOLDER and logs each step
	 * to the text area. Property files in a 'settings' folder are merged into the existing file
	 * instead of replacing it.
	 */
	protected void importFiles()
	{
		if (data == null)
		{
			JOptionPane.showMessageDialog(this, "Please 'Select Data Folder' before trying to Import.");
			return;
		}
		
		textArea.setText("");
		File dataFolder = new File(Paths.DATA_FOLDER);
		String dataPath = data.getFile().getAbsolutePath();
		CopyFile cp = new CopyFile();
		// The walk covers only nodes already created by explore, so files in folders that were
		// never expanded or clicked are not imported.
		Enumeration en = data.depthFirstEnumeration();
		
		while (en.hasMoreElements()) 
		{
			MyTreeFileNodeModel childNode = (MyTreeFileNodeModel)en.nextElement();
			String childPath = childNode.getFile().getAbsolutePath();

			// For example, with dataPath '/exp/data' and childPath '/exp/data/tasks/t1.xml',
			// relPath is '/tasks/t1.xml', giving DATA_FOLDER/tasks/t1.xml as the target.
			String relPath = childPath.substring(dataPath.length());
			
			if (!childNode.isDirectory() && childNode.isSelected())
			{
				File importFile = new File(dataFolder,relPath);
				File importSubfolder = importFile.getParentFile();
				// Missing target folders are created first so the copy or properties save has a
				// parent to write into; a failed mkdirs is not reported.
				if (!importSubfolder.exists())
				{
					if(importSubfolder.mkdirs()) 
						textArea.append("Subfolder created: " + importSubfolder.getAbsolutePath() + Paths.line);				
				}

				// The target file's folder name decides the branch. Here the current target
				// properties and the imported ones are combined by UtilityMethods.addProperties
				// and saved back to the target path.
				if (importFile.getParentFile().getName().equals("settings"))
				{
					Properties currentProps = UtilityMethods.loadProperties(importFile.getAbsolutePath());
					Properties importedProps = UtilityMethods.loadProperties(childPath);
					currentProps = UtilityMethods.addProperties(importedProps, currentProps);
					UtilityMethods.saveProperties(currentProps, importFile.getAbsolutePath(), "");
				}
				else 
				{
					// All other files are copied over any existing target, and the text area
					// records whether each copy succeeded.
					boolean copied = cp.copyFile(childPath, importFile.getAbsolutePath(), null);
					if (copied)
						textArea.append("File copied to: " + importFile.getAbsolutePath() + Paths.line);
					else 
						textArea.append("ERROR: failed to copy file to: " + importFile.getAbsolutePath() + Paths.line);
				}
			}
		}
		
		textArea.append("Import completed." +
				"IMPORTANT: if you imported any schedules, click on the REFRESH icon in the schedule list on the left" + Paths.line);
	}
	
	
	
	/**
	 * Loads a folder's children the first time it is expanded, then tells the model its structure
	 * changed so the new rows appear. Each expansion also makes the expanded path the tree's
	 * selection.
	 */
	private class TreeExpListener implements TreeExpansionListener
	{
		public void treeCollapsed(TreeExpansionEvent e) {}

		public void treeExpanded(TreeExpansionEvent e)
		{
			TreePath path = e.getPath();
			MyTreeFileNodeModel node = (MyTreeFileNodeModel)path.getLastPathComponent();

			if(!node.isExplored()) 
			{
				DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
				node.explore();
				treeModel.nodeStructureChanged(node);
			}
				
			tree.getSelectionModel().setSelectionPath(path);
		}
	}
	
	/**
	 * Draws each row as a checkbox next to the usual label inside one shared panel. The checkbox
	 * only mirrors the node's tick flag; clicks are handled by MouseAdp, not the checkbox.
	 */
	private class MyNodeRenderer extends DefaultTreeCellRenderer 
	{
		private static final long serialVersionUID = 1L;
		private MyTreeFileNodeModel node;
		private JPanel panel = new JPanel(new BorderLayout(5,5));
		private JCheckBox checkBox = new JCheckBox();

		public MyNodeRenderer() 
		{
			panel.setBackground(UIManager.getColor("Tree.textBackground"));
			setOpaque(false);
			checkBox.setOpaque(false);
			panel.setOpaque(false);
		}
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) 
		{
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// The same panel is rebuilt on every call because one renderer instance paints all
			// rows.
			panel.removeAll();
			panel.add(checkBox,BorderLayout.WEST);
			panel.add(this,BorderLayout.CENTER);
			node = (MyTreeFileNodeModel)value;
			File f = node.getFile();
			checkBox.setVisible(true);
			if(f.isDirectory()) 
			{
				setClosedIcon(Images.DIR16);
				setOpenIcon(Images.DIR16);
			}
			checkBox.setSelected(node.isSelected());
			return panel;
		}
	} 

	/**
	 * A tree node holding a File. It is a leaf exactly when the file is not a directory. It fills
	 * in its children lazily through explore, and its own tick flag is separate from the JTree
	 * selection.
	 */
	private class MyTreeFileNodeModel extends DefaultMutableTreeNode 
	{
		private static final long serialVersionUID = 1L;
		private boolean explored = false;
		private boolean selected = false;

		public MyTreeFileNodeModel(File file) 
		{
			setUserObject(file);
		}
		public boolean getAllowsChildren() 
		{
			return isDirectory();
		}
		public boolean isLeaf() 
		{
			return !isDirectory();
		}
		public File getFile() 
		{
			return (File)getUserObject();
		}
		public boolean isExplored() 
		{
			return explored;
		}
		public boolean isSelected()
		{
			return selected;
		}
		public void setSelected(boolean b) 
		{
			selected = b;
		}
		public boolean isDirectory() 
		{
			File file = getFile();
			return file.isDirectory();
		}

		public String toString() 
		{
			File file = getFile();
			return file.getName();
		}
		/**
		 * Adds one child node per entry of a directory, once only. Files whose name contains
		 * '.properties' are left out, so such files never appear in the tree or get imported.
		 */
		public void explore() 
		{
			// doesn't need to be explored if it's already explored or if it isn't a Directory
			if (!isDirectory()) return;
			if (!isExplored()) 
			{
				File file = getFile();
				File[] children = file.listFiles();
				for (int i = 0; i < children.length; i++) 
				{
					if(children[i].isFile())
					{
						if (children[i].getName().indexOf(".properties") > -1)
							continue;
						else
							add(new MyTreeFileNodeModel(children[i]));
					}
					else
						add(new MyTreeFileNodeModel(children[i]));
				}
				explored = true;
			}
		}
	} 

	/**
	 * Toggles the tick of the clicked row; a click outside any row does nothing.
	 */
	private class MouseAdp extends MouseAdapter 
	{
		public MouseAdp() {}

		public void mousePressed(MouseEvent e) 
		{
			TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
			if (selPath != null) 
			{
				MyTreeFileNodeModel node = (MyTreeFileNodeModel)selPath.getLastPathComponent();
				boolean isSelected = node.isSelected();
				if (isSelected)
					node.setSelected(false);
				else
					node.setSelected(true);
				
				// A directory passes its new state to all descendants. For a file, the tree
				// selection highlight is cleared so only the checkbox marks the choice.
				if (node.isDirectory())
					setChildSelections(node, !isSelected);
				else
					treeSelectionModel.clearSelection();
			}
		}
		/**
		 * Explores each directory before walking it so that ticks reach files not yet loaded, then
		 * fires nodeStructureChanged on the node so its rows are rebuilt.
		 */
		private void setChildSelections(MyTreeFileNodeModel node, boolean selection)
		{    
			if (node.isDirectory())
			{
				node.explore();
				
				Enumeration en = node.children();
				while (en.hasMoreElements()) 
				{
					MyTreeFileNodeModel childNode = (MyTreeFileNodeModel)en.nextElement();
					childNode.setSelected(selection);
					if (childNode.isDirectory())
						setChildSelections(childNode, selection);
				}
				treeModel.nodeStructureChanged(node);  // mark changes
			}
		}
	}
}
