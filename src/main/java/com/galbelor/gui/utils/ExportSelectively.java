/*
 * Shows a non-modal dialog with a file tree of the data folder that is built lazily, lets the user
 * tick files by clicking them, and copies the ticked files into a 'data' subfolder of a directory
 * the user picks. The constructor hangs the data folder under a hidden root node. Each node lists
 * its directory contents only when it is first expanded or when a directory row is clicked. A
 * click toggles a per-node selected flag, which the renderer draws as a checkbox. On Export the
 * target 'data' folder is prepared, and then exportFiles walks the loaded data subtree, copies
 * each selected file and logs every result in the bottom text area.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.gui.core.MainToolbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;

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

public class ExportSelectively extends JDialog {

	private static final long serialVersionUID = 1L;
	private final File dataFolder = new File(Paths.DATA_FOLDER);
	private final File mainFolder = new File(Paths.MAIN_FOLDER);
	/**
	 * Hidden root of the tree; its only child is data, the node exportFiles walks and measures
	 * relative paths from.
	 */
	private MyTreeFileNodeModel root;
	private MyTreeFileNodeModel data;

	private DefaultTreeModel treeModel;
	protected JTree tree;
	private TreeSelectionModel treeSelectionModel;
	
	protected MyNodeRenderer nodeRenderer;
	private JTextArea textArea;

	public ExportSelectively(JFrame parent) {
		super();
		setTitle("Export Settings Selectively");
		setIconImage(MainToolbar.getApplicationImage());
		setModal(false);
		// The dialog opens at the parent's top-left corner, so parent must not be null.
		setLocation(parent.getLocation());
		setSize(600,600);
		// --------------------------------
		// BUTTON PANE
		getContentPane().setLayout(new BorderLayout());
		{ 
			{ JPanel buttonPane = new JPanel();
				{ buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER)); }
				getContentPane().add(buttonPane, BorderLayout.NORTH);
				{
					JButton okButton = new JButton("Export");
					okButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							export();
						}
					});
					okButton.setActionCommand("Export");
					buttonPane.add(okButton);
					// Pressing Enter in the dialog triggers Export.
					getRootPane().setDefaultButton(okButton);
				}
				{
					JButton cancelButton = new JButton("Cancel");
					cancelButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							close();
						}
					});
					cancelButton.setActionCommand("Cancel");
					buttonPane.add(cancelButton);
				}
			}
		}
		
		//*****************************************************************************
		// MAIN WINDOW
		root = new MyTreeFileNodeModel(mainFolder);
		data = new MyTreeFileNodeModel(dataFolder);
		root.add(data);
			
		treeModel = new DefaultTreeModel(root);
		tree = new JTree(treeModel);
		treeSelectionModel = tree.getSelectionModel();
		treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		// With the root hidden, row 0 is the data folder.
		tree.setRootVisible(false);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		
		nodeRenderer = new MyNodeRenderer();		
		tree.setCellRenderer(nodeRenderer);
		tree.addTreeExpansionListener(new TreeExpListener());
		tree.addMouseListener(new MouseAdp());

		// Deferred so that the expansion of row 0 goes through TreeExpListener, which lists the
		// data folder's contents before they are shown.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				tree.expandRow(0);
				tree.setShowsRootHandles(true);
			}
		});
	
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(tree);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		JScrollPane scrollPane2 = new JScrollPane();
		textArea = new JTextArea(new StringBuilder("* Export desired files to an empty folder on your system.")
			.append(Paths.line)
			.append("* Exported files are stored in a newly created 'data' subfolder.")
			.append(Paths.line)
			.append("* During Selective Import: tasks, schedules and logs are overwritten.")
			.append(Paths.line)
			.append("* During Selective Import: settings like Profiles are added/merged in.")
			.append(Paths.line)
			.append("* Example use of this feature:  move tasks/schedules/profiles individually from testing to production servers")
			.toString());
		textArea.setRows(8);
		scrollPane2.setViewportView(textArea);
		getContentPane().add(scrollPane2, BorderLayout.SOUTH);
			// Shown only after every component has been added.
			setVisible(true);
	} // constructor

	protected void close() {
		dispose();
	}
	
	protected void export() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
	    int returnVal = chooser.showOpenDialog(this);
	    // Cancelling the chooser does nothing; the chosen directory exists, so only the 'data'
	    // level below it may need creating.
	    if(returnVal == JFileChooser.APPROVE_OPTION) {
	    	File dir = chooser.getSelectedFile();
	    	File exportDataFolder = new File(dir, "data");
	    	// Three cases: an existing 'data' directory is erased after confirmation; an existing
	    	// 'data' file aborts; a missing one is created. After erasing, the folder no longer
	    	// exists, and exportFiles recreates it through mkdirs on each copied file's parent.
	    	if (exportDataFolder.exists()) {
	    		if (exportDataFolder.isDirectory()) {
	    			int result = JOptionPane.showConfirmDialog(this,
	    				new StringBuilder("A 'data' folder already exists in this directory. (Maybe previous export?)")
	    					.append(Paths.line)
	    					.append("All files in this 'data' folder will be erased before exporting")
	    					.append(Paths.line)
	    					.append("Please confirm to erase before exporting data to this folder")
	    					.toString());
	    			// Only Yes continues, since OK_OPTION has the same value as YES_OPTION; No,
	    			// Cancel and closing the dialog all abort.
	    			if (result != JOptionPane.OK_OPTION) return;
	    			if (!deleteDirectory(exportDataFolder)) {
	    				JOptionPane.showMessageDialog(this, "ERROR: Failed to cleanup data folder. Cannot Export");
	    				return;
	    			}
				}
	    		if (exportDataFolder.isFile()) {
	    			JOptionPane.showMessageDialog(this, 
	    				new StringBuilder("ERROR: A file called 'data' exists in the directory selected.")
	    				.append(Paths.line)
	    				.append("This feature needs to create a 'data' folder and cannot do so.")
	    				.append(Paths.line)
	    				.append("Please delete/rename the file called 'data' and try again.")
	    				.toString());
	    			return;
	    		}
	    	} else {
	    		if (!exportDataFolder.mkdir()) {
	    			JOptionPane.showMessageDialog(this, "ERROR: Failed to create new 'data' folder in directory selected");
	    			return;
	    		}
	    	}
	    	exportFiles(exportDataFolder);
	    }
	}
	
	/**
	 * Recursive function to delete everything in specified directory.
	 * returns true if complete success
	 * @param directory
	 * @return
	 */
	private boolean deleteDirectory(File directory) {
	    // Removes files and subfolders depth first and then the directory itself. The result comes
	    // only from the final delete, which returns false if anything inside could not be removed.
	    if (directory.exists()) {
	      File[] files = directory.listFiles();
	      if (null != files) {
	        for (int i = 0; i < files.length; i++) {
	          if (files[i].isDirectory()) {
	            deleteDirectory(files[i]);
	          } else {
	            files[i].delete();
	          }
	        }
	      }
	    }
	    return (directory.delete());
	}
	
	/**
	 * Export selected files to 'data' folder in directory selected
	 * @param exportDataFolder
	 */
	private void exportFiles(File exportDataFolder) {
		textArea.setText("");
		// Example: with dataPath "/app/data", the node "/app/data/tasks/a.xml" gives relPath
		// "/tasks/a.xml", which is copied to "<chosen>/data/tasks/a.xml".
		String dataPath = data.getFile().getAbsolutePath();
		
		CopyFile cp = new CopyFile(); // instantiate method to copy files

		// Only nodes already loaded into the tree are visited, and a file can only be ticked after
		// it is loaded. The enumeration includes data itself, whose relPath is empty, but it is
		// skipped as a directory.
		Enumeration en = data.depthFirstEnumeration();
		while(en.hasMoreElements()) {
			MyTreeFileNodeModel childNode = (MyTreeFileNodeModel)en.nextElement();
			String childPath = childNode.getFile().getAbsolutePath();
			String relPath = childPath.substring(dataPath.length());
			// Directories are never copied themselves; their selected flag only changes the
			// checkbox.
			if(!childNode.isDirectory() && childNode.isSelected()) {
				File exportFile = new File(exportDataFolder, relPath);
				
				// insure subfolders exist before copying file
				File exportSubFolder = exportFile.getParentFile();
				
				if(!exportSubFolder.exists()) {
					// A message is logged only when mkdirs succeeds; if creation fails, the copy
					// below fails and logs an error instead.
					if(exportSubFolder.mkdirs()) textArea.append("Subfolder created: " + exportSubFolder.getAbsolutePath() + Paths.line);
				}
				
				boolean copied = cp.copyFile(childPath, exportFile.getAbsolutePath(), null);
				
				if(copied) {
					textArea.append("File copied: " + exportFile.getAbsolutePath() + Paths.line);
				} else {
					textArea.append("ERROR: failed to copy file: " + exportFile.getAbsolutePath() + Paths.line);
				}
			}
		}
		// Logged even if some copies failed; the failures appear in the earlier lines.
		textArea.append("Export completed" + Paths.line);
	}
	
	/**
	 * Loads directory contents when a node is expanded
	 *
	 */
	private class TreeExpListener implements TreeExpansionListener {

		@Override
		public void treeCollapsed(TreeExpansionEvent e) {
			// DO NOTHING
		}

		@Override
		public void treeExpanded(TreeExpansionEvent e) {
			TreePath path = e.getPath();
			// Each node is explored once, and nodeStructureChanged makes the JTree reread the
			// newly added children; without that call the expanded folder would appear empty.
			MyTreeFileNodeModel node = (MyTreeFileNodeModel)path.getLastPathComponent();
			if(!node.isExplored()) {
				DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
				node.explore();
				treeModel.nodeStructureChanged(node);
			}
			// The expanded folder also becomes the highlighted row.
			tree.getSelectionModel().setSelectionPath(path);
		}
		
	} // private class TreeExpListener implements TreeExpansionListener {

	/**
	 * One panel and one checkbox are reused for every row: the label configured by the superclass
	 * supplies the name and icon, and the checkbox mirrors the node's selected flag.
	 */
	private class MyNodeRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;
		private MyTreeFileNodeModel node;
		private JPanel panel = new JPanel(new BorderLayout(5,5));
		private JCheckBox checkBox = new JCheckBox();
		
		public MyNodeRenderer() {
			super();
			panel.setBackground(UIManager.getColor("Tree.textBackground"));
			setOpaque(false);
			checkBox.setOpaque(false);
			panel.setOpaque(false);
		}
		
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			
			// Since the same panel is returned for each cell, its children are rebuilt on every
			// call.
			panel.removeAll();
			panel.add(checkBox, BorderLayout.WEST);
			panel.add(this, BorderLayout.CENTER);
			
			node = (MyTreeFileNodeModel)value;
			File f = node.getFile();
		
			checkBox.setVisible(true);
			
			// Directories use the same folder icon whether open or closed.
			if (f.isDirectory()) {
				setClosedIcon(Images.DIR16);
				setOpenIcon(Images.DIR16);
			}
			
			checkBox.setSelected(node.isSelected());
			return panel;
		}
		
	}
	
	/**
	 * Tree node model custom class
	 *
	 */
	private class MyTreeFileNodeModel extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 1L;
		private boolean explored = false;
		private boolean selected = false;
		
		public MyTreeFileNodeModel(File file) {
			super();
			setUserObject(file);
		}
		
		public boolean getAllowsChildren() {
			return isDirectory();
		}
		
		/**
		 * Because of this, an unexplored directory still shows an expand handle even though it has
		 * no child nodes yet.
		 */
		public boolean isLeaf() {
			return !isDirectory();
		}
		
		public File getFile() {
			return (File)getUserObject();
		}

		public boolean isExplored() {
			return explored;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		/**
		 * @return TRUE if underlying file is a directory.
		 */
		public boolean isDirectory() {
			File file = getFile();
			return file.isDirectory();
		}
		
		public String toString() {
			File file = getFile();
			return file.getName();
		}
		
		/**
		 * Populate node with data under this node
		 */
		public void explore() {
			// Lists the directory once, then sets explored, so later calls and expansions add no
			// duplicates.
			if(!isDirectory()) {
				return;
			}
			if(!isExplored()) {
				File file = getFile();
				File[] children = file.listFiles();
				for(int i = 0; i<children.length; i++) {
					if (children[i].isFile()) {
						// Skips any file whose name contains ".properties" anywhere, for example
						// both "a.properties" and "a.properties.bak"; every directory is added.
						if (children[i].getName().indexOf(".properties") > -1) {
							continue;
						}
						add(new MyTreeFileNodeModel(children[i]));	
					} else {	
						add(new MyTreeFileNodeModel(children[i]));
					} 
				}
				explored = true;
			}
		}
	}

	private class MouseAdp extends MouseAdapter {

		public MouseAdp() {
			// DO NOTHING
		}

		/**
		 * Clicks outside a row give a null path and are ignored. The flag of the clicked node is
		 * toggled; a directory then passes its new state to its children, while a file clears the
		 * tree highlight so that only the checkbox shows the state.
		 */
		public void mousePressed(MouseEvent e) {
			TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
			if(selPath != null) {
				MyTreeFileNodeModel node = (MyTreeFileNodeModel)selPath.getLastPathComponent();
				boolean isSelected = node.isSelected();
				if(isSelected) {
					node.setSelected(false);
				} else {
					node.setSelected(true);
				}
				if(node.isDirectory()) {
					setChildSelections(node, !isSelected);
				} else {
					treeSelectionModel.clearSelection();
				}
			}
		}

		/**
		 * Loads the directory if needed and sets only its direct file children; subfolders and
		 * their contents keep their flags.
		 */
		private void setChildSelections(MyTreeFileNodeModel node, boolean selection) {
			if(node.isDirectory()) {
				node.explore();
				Enumeration en = node.children();
				while(en.hasMoreElements()) {
					MyTreeFileNodeModel childNode = (MyTreeFileNodeModel)en.nextElement();
					if(!childNode.isDirectory()) {
						childNode.setSelected(selection);
					}
				}
				// Refreshes the node so the changed checkboxes are repainted.
				treeModel.nodeStructureChanged(node);
			}
		}
	} // end of private class MouseAdp extends MouseAdapter

	
} // public class ExportSelectively extends JDialog
