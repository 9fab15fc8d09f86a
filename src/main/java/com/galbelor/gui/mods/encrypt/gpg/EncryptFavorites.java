/*
 * Shows a Swing tree of favorite files and folders, read from the encrypt panel settings file
 * where the "addedPaths" key holds them as one "^"-separated string. Toolbar buttons route through
 * actionPerformed by action command. They add or remove favorites (updating the tree and the
 * settings file together), rebuild the tree, open the selection with the desktop, or open
 * encrypt/decrypt dialogs seeded with the selected node's directory and file name. The static
 * root, model and selection model are set by the constructor and shared with the static
 * updateTree, so that must run first. Children of favorites are loaded only when a node is first
 * expanded.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.AddNetworkPath;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class EncryptFavorites extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JFrame mainFrame = null;

	// Main panels
	public JPanel treePanel;
	public JScrollPane treeScrollPane;

	/**
	 * Static and assigned in the constructor and createTreeModel, so a newly built panel replaces
	 * the ones every method here reads; updateTree, addPath, hidePaths and crypt depend on these
	 * being non-null.
	 */
	public static TreeSelectionModel treeSelectionModel;
	public static DefaultTreeModel treeModel;
	public static DefaultMutableTreeNode rooter;
	public static JButton managePathsButton, removePathButton, addPathButton;
	public static JButton decryptButton, encryptButton, decryptTaskButton, encryptTaskButton;
	public static JButton treeHelpButton;
	public static String hiddenPaths = "hiddenPaths";
	/**
	 * Settings key whose value is a "^"-separated list of favorite paths; addPath appends to it,
	 * hidePaths rewrites it, and createTreeModel and updateTree read it.
	 */
	public static String addedPaths = "addedPaths";

	public EncryptFavorites()
	{
		try
		{
			//Main toolbar
			treeHelpButton = new JButton(MessagesGui.getString("All.help"), Images.HELP32);
			// Each action command set here must match a branch in actionPerformed; any string with
			// no matching branch falls through to the unknown-command error dialog.
			treeHelpButton.setActionCommand("treehelp");
			treeHelpButton.setBorderPainted(false);
			treeHelpButton.setHorizontalAlignment(SwingConstants.CENTER);
			treeHelpButton.setHorizontalTextPosition(SwingConstants.CENTER);
			treeHelpButton.setVerticalTextPosition(SwingConstants.BOTTOM);

			encryptTaskButton = new JButton(MessagesGui.getString("EncryptPanel.encTask"), Images.ENCRYPT_TASK32);
			// The task buttons go through crypt, so with a selection the new task is seeded with
			// that path, and without one an empty task dialog opens.
			encryptTaskButton.setActionCommand("encryptTask");
			encryptTaskButton.setToolTipText(MessagesGui.getString("EncryptPanel.newEncTaskTip"));
			encryptTaskButton.setBorderPainted(false);
			encryptTaskButton.setHorizontalTextPosition(SwingConstants.CENTER);
			encryptTaskButton.setVerticalTextPosition(SwingConstants.BOTTOM);

			decryptTaskButton = new JButton(MessagesGui.getString("EncryptPanel.decTask"), Images.DECRYPT_TASK32);
			decryptTaskButton.setActionCommand("decryptTask");
			decryptTaskButton.setToolTipText(MessagesGui.getString("EncryptPanel.newDecTaskTip"));
			decryptTaskButton.setBorderPainted(false);
			decryptTaskButton.setHorizontalTextPosition(SwingConstants.CENTER);
			decryptTaskButton.setVerticalTextPosition(SwingConstants.BOTTOM);

			encryptButton = new JButton(MessagesGui.getString("EncryptPanel.encManual"), Images.ENCRYPT32);
			encryptButton.setActionCommand("encryptFiles");
			encryptButton.setToolTipText(MessagesGui.getString("EncryptPanel.encFilTip"));
			encryptButton.setBorderPainted(false);
			encryptButton.setHorizontalAlignment(SwingConstants.CENTER);
			encryptButton.setHorizontalTextPosition(SwingConstants.CENTER);
			encryptButton.setVerticalTextPosition(SwingConstants.BOTTOM);

			decryptButton = new JButton(MessagesGui.getString("EncryptPanel.decManual"), Images.DECRYPT32);
			decryptButton.setActionCommand("decryptFiles");
			decryptButton.setToolTipText(MessagesGui.getString("EncryptPanel.decFilTip"));
			decryptButton.setBorderPainted(false);
			decryptButton.setHorizontalTextPosition(SwingConstants.CENTER);
			decryptButton.setVerticalTextPosition(SwingConstants.BOTTOM);

			addPathButton = new JButton("Add Favorite", Images.ADD_FAVORITE32);
			addPathButton.setActionCommand("addPath");
			addPathButton.setToolTipText(MessagesGui.getString("EncryptPanel.addPath"));
			addPathButton.setBorderPainted(false);
			addPathButton.setHorizontalTextPosition(SwingConstants.CENTER);
			addPathButton.setVerticalTextPosition(SwingConstants.BOTTOM);

			removePathButton = new JButton("Remove Favorite", Images.REMOVE_FAVORITE32);
			// The command is "hidePath" although the label says remove: hidePaths drops the
			// favorite from the tree and from the stored list.
			removePathButton.setActionCommand("hidePath");
			removePathButton.setToolTipText(MessagesGui.getString("EncryptPanel.hidePath"));
			removePathButton.setBorderPainted(false);
			removePathButton.setHorizontalTextPosition(SwingConstants.CENTER);
			removePathButton.setVerticalTextPosition(SwingConstants.BOTTOM);

			managePathsButton = new JButton(MessagesGui.getString("EncryptPanel.managePaths"), Images.MANAGE_PATH32);
			managePathsButton.setActionCommand("managePaths");
			managePathsButton.setToolTipText(MessagesGui.getString("EncryptPanel.managePaths"));
			managePathsButton.setBorderPainted(false);
			managePathsButton.setHorizontalTextPosition(SwingConstants.CENTER);
			managePathsButton.setVerticalTextPosition(SwingConstants.BOTTOM);

			JButton viewButton = new JButton("View", Images.MANAGE_PATH32);
			viewButton.setActionCommand("view");
			viewButton.setToolTipText("View");
			viewButton.setBorderPainted(false);
			viewButton.setHorizontalTextPosition(SwingConstants.CENTER);
			viewButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			
			JButton refreshButton = new JButton("Refresh", Images.REFRESH32);
			refreshButton.setActionCommand("refresh");
			refreshButton.setToolTipText("Refresh the folders");
			refreshButton.setBorderPainted(false);
			refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
			refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);

			JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);
			toolBar.add(encryptTaskButton);
			toolBar.add(decryptTaskButton);
			toolBar.addSeparator();
			toolBar.add(encryptButton);
			toolBar.add(decryptButton);
			toolBar.addSeparator();
			toolBar.add(addPathButton);
			toolBar.add(removePathButton);
			toolBar.addSeparator();
			
			// The View button is added only when Desktop is supported, since viewFileOrFolder
			// opens the selection through Desktop.
			if(Desktop.isDesktopSupported()){
				toolBar.add(viewButton);
			}
			toolBar.add(refreshButton);

			toolBar.addSeparator();
			toolBar.add(treeHelpButton);

			// The model comes from createTreeModel, which also fills the static root and treeModel
			// that later refreshes and edits reload.
			JTree tree = new JTree(createTreeModel());
			treeScrollPane = new JScrollPane(tree);
			treeScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			treeScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

			DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
			renderer.setClosedIcon(Images.DIR16);
			renderer.setOpenIcon(Images.DIR16);
			renderer.setLeafIcon(Images.FILE16);
			tree.setCellRenderer(renderer);

			// With single selection, getSelectionPath returns the one node that the view, hide and
			// crypt actions act on.
			treeSelectionModel = tree.getSelectionModel();
			treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

			tree.addTreeExpansionListener(new TreeExpansionListener()
			{
				public void treeCollapsed(TreeExpansionEvent e)
				{
				}

				public void treeExpanded(TreeExpansionEvent e)
				{
					TreePath path = e.getPath();
					// Every node below the root is an EncryptTreeFileNodeModel; the plain root
					// node is skipped when it is expanded again.
					if(!(path.getLastPathComponent() instanceof EncryptTreeFileNodeModel))
						return;
					EncryptTreeFileNodeModel node = (EncryptTreeFileNodeModel) path.getLastPathComponent();

					// Load the children lazily on first expansion
					if(!node.isExplored())
					{
						DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
						node.explore();
						// Without this structure event the JTree keeps its cached child count, and
						// the newly explored children would not show under the expanded node.
						model.nodeStructureChanged(node);
					}
				}
			});

			treePanel = new JPanel(new BorderLayout());
			treePanel.add(toolBar, BorderLayout.NORTH);
			treePanel.add(treeScrollPane, BorderLayout.CENTER);
			this.setLayout(new BorderLayout());
			this.add(treePanel, BorderLayout.CENTER);
			treeHelpButton.addActionListener(this);
			addPathButton.addActionListener(this);
			removePathButton.addActionListener(this);
			managePathsButton.addActionListener(this);
			encryptButton.addActionListener(this);
			decryptButton.addActionListener(this);
			encryptTaskButton.addActionListener(this);
			decryptTaskButton.addActionListener(this);
			viewButton.addActionListener(this);
			refreshButton.addActionListener(this);
		}
		catch(final RuntimeException e)
		{
			// Any runtime failure while building the panel is only logged, so the panel can be
			// left partly built with some static fields still null.
			Log.debug(e);
		}
	}

	/**
	 * Dispatches on the action command with early returns, so the first matching branch wins; an
	 * exception thrown by any handler is logged rather than shown.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd = ae.getActionCommand();

			if(cmd.equals("TaskTypes.ENCRYPT")) // new encrypt task
			{
				new Encrypt(mainFrame, "", "", "");
				return;
			}

			if(cmd.equals("TaskTypes.DECRYPT")) // new decrypt task
			{
				new Decrypt(mainFrame, "", "", "");
				return;
			}

			if(cmd.equals("addPath"))
			{
				addPath();
				return;
			}

			if(cmd.equals("hidePath"))
			{
				hidePaths();
				return;
			}

			if(cmd.equals("managePaths"))
			{
				new EncryptFavoritePathsManager();
				return;
			}

			if(cmd.equals("encryptFiles"))
			{
				crypt("ENCRYPT");
				return;
			}

			if(cmd.equals("decryptFiles"))
			{
				crypt("DECRYPT");
				return;
			}

			if(cmd.equals("encryptTask"))
			{
				crypt("ENCRYPT_TASK");
				return;
			}

			if(cmd.equals("decryptTask"))
			{
				crypt("DECRYPT_TASK");
				return;
			}

			if(cmd.equals("refresh"))
			{
				updateTree();
				return;
			}
			
			if(cmd.equals("view"))
			{
				// View needs a selected node; with nothing selected the user is prompted instead.
				TreePath path = treeSelectionModel.getSelectionPath();
				if(path != null)
				{
					viewFileOrFolder(path);
				}else{
					JOptionPane.showMessageDialog(this, "Please select file or folder to view");
				}
				return;
			}
			
			if(cmd.equals("help"))
			{
				new HelpFile(MessagesGui.getString("EncryptPanel.encryptPanel"));

				return;
			}

			if(cmd.equals("treehelp"))
			{
				new HelpFile(MessagesGui.getString("EncryptPanel.encryptTreePane"));
				return;
			}

			// Reached only when no branch above matched the command.
			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.unkCommMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}

	/**
	 * The cast expects a favorite or one of its descendants; selecting the plain root node throws
	 * ClassCastException, which the catch turns into a log line. Desktop.open shows a folder in
	 * the system file manager or opens a file with its associated application.
	 */
	private void viewFileOrFolder(TreePath path) throws IOException {
		try{			
			EncryptTreeFileNodeModel node = (EncryptTreeFileNodeModel) path.getLastPathComponent();
			File f = node.getFile();
			if(Desktop.isDesktopSupported()){
				Desktop.getDesktop().open(f);
			} else { 
				JOptionPane.showMessageDialog(this, "Sorry.. java does not support the default desktop file/folder viewer for this operating system");
			}		
		}catch(Exception e){
			Log.log(Log.debug, "EncryptFavorites - viewFileOrFolder - Error: "+e.getMessage());
		}	
	}
	
	/**
	 * Builds a fresh root labelled with the localized favorites title and adds one lazily explored
	 * node per stored path. Empty tokens are skipped because addPath and hidePaths prefix every
	 * entry with "^". On any exception it logs and returns null.
	 */
	private DefaultTreeModel createTreeModel()
	{
		try
		{
			rooter = new DefaultMutableTreeNode(MessagesGui.getString("EncryptPanel.favFolTit"));

			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, null);
			String key = addedPaths;
			String value = props.getProperty(key, "");
			ArrayList<?> tokens = UtilityMethods.getTokens(value, "^");
			String path = "";
			File test;
			DefaultMutableTreeNode root;
			EncryptTreeFileNodeModel parentLst;

			for(int i = 0; i < tokens.size(); i++)
			{
				path = tokens.get(i).toString();

				if(!path.equals(""))
				{
					test = new File(path);
					root = new DefaultMutableTreeNode(test);
					parentLst = new EncryptTreeFileNodeModel(test);
					rooter.add(parentLst);
				}
			}
			// Kept in the static field so updateTree, addPath and hidePaths can reload the same
			// model the JTree displays.
			treeModel = new DefaultTreeModel(rooter);
			return treeModel;
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
		return null;
	}

	/**
	 * Rebuilds the favorites from the settings file, so paths saved elsewhere appear and expanded
	 * nodes go back to an unexplored state. It relies on the constructor having set rooter and
	 * treeModel; otherwise the resulting exception is only logged.
	 */
	public static void updateTree()
	{
		try
		{
			// The children are copied out first because removing nodes while walking
			// rooter.children() would change the list being enumerated.
			Vector v = new Vector();
			Enumeration e = rooter.children();

			while(e.hasMoreElements())
			{
				v.add(e.nextElement());
			}

			for(int i = 0; i < v.size(); i++)
			{
				try
				{
					// Each removal is tried on its own, so one child that fails the cast or
					// removal is logged and the rest are still removed.
					rooter.remove((EncryptTreeFileNodeModel) v.get(i));

				}
				catch(Exception e1)
				{
					Log.debug(e1);
				}
			}

			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, null);
			String key = addedPaths;
			String value = props.getProperty(key, "");
			ArrayList<?> tokens = UtilityMethods.getTokens(value, "^");
			String path = "";
			File test;
			DefaultMutableTreeNode root;
			EncryptTreeFileNodeModel parentLst;

			// Same parsing as createTreeModel: one EncryptTreeFileNodeModel per non-empty "^"
			// token, added under the existing root.
			for(int i = 0; i < tokens.size(); i++)
			{
				path = tokens.get(i).toString();

				if(!path.equals(""))
				{
					test = new File(path);
					root = new DefaultMutableTreeNode(test);
					parentLst = new EncryptTreeFileNodeModel(test);
					rooter.add(parentLst);
				}
			}
			// The reload tells the JTree that everything under the root changed, so it redraws
			// with the new children and collapses what was expanded.
			treeModel.reload(rooter);
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}

	/**
	 * Asks for a path in an AddNetworkPath dialog, where an empty result means nothing was chosen.
	 * It adds the node to the tree, then appends the path to the stored list. No duplicate check
	 * is made, so the same path added twice shows twice and is stored twice.
	 */
	public void addPath()
	{
		try
		{
			AddNetworkPath anp = new AddNetworkPath(mainFrame);

			if("".equals(anp.path))
			{
				return;
			}

			File test = new File(anp.path);
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(test);
			EncryptTreeFileNodeModel parentLst = new EncryptTreeFileNodeModel(test);
			rooter.add(parentLst);
			// The tree is updated before the settings are saved, so if loading or saving fails the
			// node stays visible until the next refresh.
			treeModel.reload(rooter);

			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, null);
			String key = addedPaths;
			String value = props.getProperty(key, "");
			// Each entry is stored with a leading separator, for example "" becomes "^/data/a",
			// then "^/data/a^/data/b" after a second add.
			value += "^" + anp.path;
			props.setProperty(key, value);
			UtilityMethods.saveProperties(props, Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, "Encrypt_Panel");
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}

	/**
	 * Removes the selected favorite from the tree and every stored entry equal to its path. Only
	 * nodes directly under the root can be removed: for a deeper node rooter.remove throws because
	 * it is not a child, and the catch logs it before the settings are touched.
	 */
	public void hidePaths()
	{
		try
		{
			TreePath treepath = treeSelectionModel.getSelectionPath();
			
			if(treepath == null)
			{
				JOptionPane.showMessageDialog(null, "Please select a folder", MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// A path count of 1 means the root itself is selected; it is not a favorite, so
			// nothing happens.
			if (treepath.getPathCount() == 1) {
				return;
			}

			EncryptTreeFileNodeModel node = (EncryptTreeFileNodeModel) treepath.getLastPathComponent();
			// The node's path is read before removal and compared with stored tokens by exact
			// string match.
			String nodepath = node.getFile().getPath();
			rooter.remove(node);
			treeModel.reload(rooter);

			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, null);
			String key = addedPaths;
			String value = props.getProperty(key, "");
			ArrayList<?> tokens = UtilityMethods.getTokens(value, "^");
			String path = "";
			// The list is rebuilt from scratch in the same "^"-prefixed format, dropping empty
			// tokens and every copy of the removed path; for example "^/a^/b^/a" minus "/a"
			// becomes "^/b".
			value = "";

			for(int j = 0; j < tokens.size(); j++)
			{
				path = tokens.get(j).toString();

				if(!path.equals("") && !path.equals(nodepath))
				{
					value += "^" + path;
				}
			}
			props.setProperty(key, value);
			UtilityMethods.saveProperties(props, Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, "Encrypt_Panel");
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}

	/**
	 * Splits the selected node into a directory and a file name and passes both to the dialog for
	 * the given mode. With no selection the manual modes show a prompt, while the task modes open
	 * an unseeded task dialog. Selecting the plain root node throws ClassCastException, which is
	 * logged.
	 */
	public void crypt(String mode)
	{
		try
		{
			TreePath path = treeSelectionModel.getSelectionPath();

			if(path == null)
			{
				if(mode.equals("ENCRYPT") || mode.equals("DECRYPT"))
				{
					JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptPanel.selFolMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				if(mode.equals("ENCRYPT_TASK"))
				{
					new Encrypt(mainFrame, "", "", "");
				}

				if(mode.equals("DECRYPT_TASK"))
				{
					new Decrypt(mainFrame, "", "", "");
				}

				return;
			}

			EncryptTreeFileNodeModel node = (EncryptTreeFileNodeModel) path.getLastPathComponent();
			File f = node.getFile();

			String dir = "", filename = "";

			// For a file, the parent becomes the directory: "/home/u/docs/a.txt" gives dir
			// "/home/u/docs" and filename "a.txt". A directory gives dir as its own path and an
			// empty filename.
			if(f.isFile())
			{
				dir = f.getParentFile().getPath();
				filename = f.getName();
			}
			else if(f.isDirectory())
			{
				dir = f.getPath();
			}
			else
			{
				// Reached when the path is neither a file nor a directory, for example a favorite
				// that no longer exists on disk.
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptPanel.invFilMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			if(mode.equals("ENCRYPT"))
			{
				new EncryptFilesManually(mainFrame, dir, filename);
			}

			if(mode.equals("DECRYPT"))
			{
				new DecryptFilesManually(mainFrame, dir, filename);
			}

			if(mode.equals("ENCRYPT_TASK"))
			{
				// Task dialogs get an empty first argument, while the seeded directory and file
				// name come from the selected node.
				new Encrypt(mainFrame, "", dir, filename);
			}

			if(mode.equals("DECRYPT_TASK"))
			{
				new Decrypt(mainFrame, "", dir, filename);
			}
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}
}
