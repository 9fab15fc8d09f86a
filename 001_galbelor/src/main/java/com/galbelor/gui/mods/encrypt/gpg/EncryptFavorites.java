/*
 * Builds a Swing panel that lists favorite folders as a lazily expanded tree and opens encryption
 * and decryption dialogs for the selected entry. The folder list comes from two caret-separated
 * properties in the encrypt panel settings file. Paths under addedPaths become children of the
 * root, and any path under hiddenPaths is then removed again. createTreeModel fills the static
 * root and model when the panel is built, and updateTree, addPath and hidePaths later change that
 * same static state, so the constructor must run before any of them. Toolbar buttons reach
 * actionPerformed through their action commands, and crypt turns the selected file or folder into
 * a directory and file name for the chosen dialog.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.AddNetworkPath;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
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
import javax.swing.SwingConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel showing a tree of favorite folders for key based encryption and decryption
 */
public class EncryptFavorites extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Owner passed to every dialog this panel opens; nothing here assigns it, so it stays null.
	 */
	JFrame mainFrame = null;
	public JPanel treePanel;
	public JScrollPane treeScrollPane;
	/**
	 * Static, so updateTree, hidePaths and crypt read whatever selection model the most recently
	 * built panel stored here.
	 */
	public static TreeSelectionModel treeSelectionModel;
	public static DefaultTreeModel treeModel;
	/**
	 * Root node holding one child per visible favorite path; it is static and shared by every
	 * method that rebuilds or edits the list.
	 */
	public static DefaultMutableTreeNode rooter;
	public static JButton managePathsButton;
	public static JButton hidePathButton;
	public static JButton addPathButton;
	public static JButton decryptButton;
	public static JButton encryptButton;
	public static JButton decryptTaskButton;
	public static JButton encryptTaskButton;
	public static JButton treeHelpButton;

	/**
	 * Property key whose value lists, separated by carets, the paths to leave out of the tree.
	 */
	public static String hiddenPaths = "hiddenPaths";
	/**
	 * Property key whose value lists, separated by carets, the favorite paths; addPath appends to
	 * it and hidePaths rewrites it.
	 */
	public static String addedPaths = "addedPaths";

	/**
	 * This constructor creates the favorites panel
	 */
	public EncryptFavorites() {
		// The constructor fills all the static button, model and selection fields. If it fails
		// partway, the RuntimeException is only logged and the panel may be left partly built.
		try {

			treeHelpButton = new JButton(MessagesGui.getString("All.help"), Images.HELP24);
			treeHelpButton.setActionCommand("treehelp");
			treeHelpButton.setBorderPainted(false);
			treeHelpButton.setHorizontalAlignment(SwingConstants.CENTER);
			treeHelpButton.setHorizontalTextPosition(SwingConstants.CENTER);
			treeHelpButton.setVerticalTextPosition(SwingConstants.BOTTOM);

			encryptTaskButton = new JButton(MessagesGui.getString("EncryptPanel.encTask"), Images.ENCRYPT_TASK32);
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

			addPathButton = new JButton(Images.ADD_PATH32);
			addPathButton.setActionCommand("addPath");
			addPathButton.setToolTipText(MessagesGui.getString("EncryptPanel.addPath"));
			addPathButton.setBorderPainted(false);
			addPathButton.setHorizontalTextPosition(SwingConstants.CENTER);
			addPathButton.setVerticalTextPosition(SwingConstants.BOTTOM);

			hidePathButton = new JButton(Images.HIDE_PATH32);
			hidePathButton.setActionCommand("hidePath");
			hidePathButton.setToolTipText(MessagesGui.getString("EncryptPanel.hidePath"));
			hidePathButton.setBorderPainted(false);
			hidePathButton.setHorizontalTextPosition(SwingConstants.CENTER);
			hidePathButton.setVerticalTextPosition(SwingConstants.BOTTOM);

			managePathsButton = new JButton(Images.MANAGE_PATH32);
			managePathsButton.setActionCommand("managePaths");
			managePathsButton.setToolTipText(MessagesGui.getString("EncryptPanel.managePaths"));
			managePathsButton.setBorderPainted(false);

			JToolBar treeBar = new JToolBar(SwingConstants.HORIZONTAL);
			treeBar.add(treeHelpButton);
			treeBar.addSeparator();

			treeBar.add(encryptTaskButton);
			treeBar.add(decryptTaskButton);
			treeBar.addSeparator();

			treeBar.add(encryptButton);
			treeBar.add(decryptButton);
			// The feedback button is built from this class's name and sits on the main toolbar
			// next to the manual encrypt and decrypt buttons.
			treeBar.add(new FeedBack(this.getClass().getName()).getButton());
			treeBar.setFloatable(false);

			JToolBar treeBar2 = new JToolBar(SwingConstants.VERTICAL);
			treeBar2.add(managePathsButton);
			treeBar2.add(addPathButton);
			treeBar2.add(hidePathButton);
			treeBar2.setFloatable(false);

			// createTreeModel sets the static rooter and treeModel as a side effect before the
			// JTree exists, and later calls to updateTree rely on that.
			JTree tree = new JTree(createTreeModel());
			treeScrollPane = new JScrollPane(tree);
			treeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			treeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
			renderer.setClosedIcon(Images.DIR16);
			renderer.setOpenIcon(Images.DIR16);
			renderer.setLeafIcon(Images.FILE16);
			tree.setCellRenderer(renderer);
			treeSelectionModel = tree.getSelectionModel();
			// Single selection lets crypt and hidePaths work on exactly one selected path.
			treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			tree.addTreeExpansionListener(new TreeExpansionListener() {
				public void treeCollapsed(TreeExpansionEvent e) {
				}

				public void treeExpanded(TreeExpansionEvent e) {
					TreePath path = e.getPath();
					// The expansion listener loads children only for EncryptTreeFileNodeModel
					// nodes; the root is a plain DefaultMutableTreeNode and is skipped when it is
					// expanded again.
					if (!(path.getLastPathComponent() instanceof EncryptTreeFileNodeModel))
						return;
					EncryptTreeFileNodeModel node = (EncryptTreeFileNodeModel) path.getLastPathComponent();
					// A node's children are loaded only on its first expansion.
					// nodeStructureChanged then tells the JTree to redraw that subtree, and
					// without it the new children would not appear.
					if (!node.isExplored()) {
						DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
						node.explore();
						model.nodeStructureChanged(node);
					}
				}
			});

			treePanel = new JPanel(new BorderLayout());
			treePanel.add(treeBar, BorderLayout.NORTH);
			treePanel.add(treeScrollPane, BorderLayout.CENTER);
			treePanel.add(treeBar2, BorderLayout.WEST);
			add(treePanel);

			/********************* Action Listeners ***********************/
			treeHelpButton.addActionListener(this);
			addPathButton.addActionListener(this);
			hidePathButton.addActionListener(this);
			managePathsButton.addActionListener(this);
			encryptButton.addActionListener(this);
			decryptButton.addActionListener(this);
			encryptTaskButton.addActionListener(this);
			decryptTaskButton.addActionListener(this);
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}

	/**
	 * This method handles the button actions of the favorites panel
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			// The action commands set in the constructor (treehelp, addPath, hidePath,
			// managePaths, encryptFiles, decryptFiles, encryptTask, decryptTask) each map to one
			// branch below. Any command not listed opens an error dialog.
			String cmd = ae.getActionCommand();
			if (cmd.equals("TaskTypes.ENCRYPT")) {
				new Encrypt(mainFrame, "", "", "");
			} else if (cmd.equals("TaskTypes.DECRYPT")) {
				new Decrypt(mainFrame, "", "", "");
			} else if (cmd.equals("addPath")) {
				addPath();
			} else if (cmd.equals("hidePath")) {
				hidePaths();
			} else if (cmd.equals("managePaths")) {
				new EncryptFavoritePathsManager();
			} else if (cmd.equals("encryptFiles")) {
				crypt("ENCRYPT");
			} else if (cmd.equals("decryptFiles")) {
				crypt("DECRYPT");
			} else if (cmd.equals("encryptTask")) {
				crypt("ENCRYPT_TASK");
			} else if (cmd.equals("decryptTask")) {
				crypt("DECRYPT_TASK");
			} else if (cmd.equals("help")) {
				new HelpFile(MessagesGui.getString("EncryptPanel.encryptPanel"));
			} else if (cmd.equals("treehelp")) {
				new HelpFile(MessagesGui.getString("EncryptPanel.encryptTreePane"));
			} else {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.unkCommMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * This method creates the tree model from the added paths, leaving out the hidden ones
	 * 
	 * @return        DefaultTreeModel The tree model of the favorites panel
	 */
	private DefaultTreeModel createTreeModel() {
		try {
			// The root is created fresh on every call, so any nodes from an earlier model are
			// dropped.
			rooter = new DefaultMutableTreeNode(MessagesGui.getString("EncryptPanel.favFolTit"));

			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, null);

			String key = addedPaths;
			String value = props.getProperty(key, "");

			// Tokens come from a value built by appending "^" plus a path. For example,
			// "^/data^/docs" gives the two paths /data and /docs, and any empty token is skipped.
			ArrayList<?> tokens = UtilityMethods.getTokens(value, "^");
			for (int i = 0; i < tokens.size(); i++) {
				String path = tokens.get(i).toString();
				if (!path.equals("")) {
					File test = new File(path);
					DefaultMutableTreeNode wrap = new DefaultMutableTreeNode(test);
					EncryptTreeFileNodeModel parentLst = new EncryptTreeFileNodeModel(test);
					rooter.add(parentLst);
				}
			}

			// Hiding runs after all added paths are in place, so a path listed under both keys
			// ends up absent from the tree.
			key = hiddenPaths;
			value = props.getProperty(key, "");

			tokens = UtilityMethods.getTokens(value, "^");
			for (int i = 0; i < tokens.size(); i++) {
				String path = tokens.get(i).toString();
				if (!path.equals("")) {
					// The root's children are copied into a vector before any removal, so removing
					// nodes does not disturb the enumeration being walked.
					Vector<DefaultMutableTreeNode> v = new Vector<DefaultMutableTreeNode>();
					Enumeration<?> e = rooter.children();
					while (e.hasMoreElements())
						v.add((DefaultMutableTreeNode) e.nextElement());
					for (int j = 0; j < v.size(); j++) {
						EncryptTreeFileNodeModel node = (EncryptTreeFileNodeModel) v.get(j);
						String nodepath = node.getFile().getPath();
						// Matching is exact string equality against File.getPath(), so a hidden
						// entry spelled differently from the added one is not removed.
						if (path.equals(nodepath)) {
							try {
								rooter.remove(node);
							} catch (Exception e1) {
								Log.debug(e1);
							}
						}
					}
				}
			}

			treeModel = new DefaultTreeModel(rooter);
			return treeModel;
		} catch (Exception e) {
			// On any failure the error is logged and null is returned instead of a model.
			Log.debug(e);
		}
		return null;
	}

	/**
	 * This method rebuilds the tree from the saved added and hidden paths
	 */
	public static void updateTree() {
		try {
			// All current root children are copied and then removed, so the rebuild below starts
			// from an empty root.
			Vector<DefaultMutableTreeNode> v = new Vector<DefaultMutableTreeNode>();
			Enumeration<?> e = rooter.children();
			while (e.hasMoreElements())
				v.add((DefaultMutableTreeNode) e.nextElement());
			for (int i = 0; i < v.size(); i++) {
				try {
					rooter.remove((EncryptTreeFileNodeModel) v.get(i));
				} catch (Exception e1) {
					Log.debug(e1);
				}
			}

			// The settings file is read again here, so edits saved by addPath, hidePaths or the
			// paths manager show up in the rebuilt tree.
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, null);
			String key = addedPaths;
			String value = props.getProperty(key, "");
			ArrayList<?> tokens = UtilityMethods.getTokens(value, "^");
			for (int i = 0; i < tokens.size(); i++) {
				String path = tokens.get(i).toString();
				if (!path.equals("")) {
					File test = new File(path);
					DefaultMutableTreeNode wrap = new DefaultMutableTreeNode(test);
					EncryptTreeFileNodeModel parentLst = new EncryptTreeFileNodeModel(test);
					rooter.add(parentLst);
				}
			}

			key = hiddenPaths;
			value = props.getProperty(key, "");
			tokens = UtilityMethods.getTokens(value, "^");
			for (int i = 0; i < tokens.size(); i++) {
				String path = tokens.get(i).toString();
				if (!path.equals("")) {
					v = new Vector<DefaultMutableTreeNode>();
					Enumeration<?> e1 = rooter.children();
					while (e1.hasMoreElements())
						v.add((DefaultMutableTreeNode) e1.nextElement());
					for (int j = 0; j < v.size(); j++) {
						EncryptTreeFileNodeModel node = (EncryptTreeFileNodeModel) v.get(j);
						String nodepath = node.getFile().getPath();
						if (path.equals(nodepath)) {
							try {
								rooter.remove(node);
							} catch (Exception e11) {
								Log.debug(e11);
							}
						}
					}
				}
			}

			// reload tells the JTree that the whole structure under the root changed; without it
			// the view would still show the old nodes.
			treeModel.reload(rooter);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * This method asks the user for a path, adds it to the tree and saves it to the properties file
	 */
	public void addPath() {
		try {
			AddNetworkPath anp = new AddNetworkPath(mainFrame);
			if (anp.path == "")
				return;
			// The new node goes into the tree and the view refreshes before anything is saved, so
			// if saving fails the tree shows a path that is not stored.
			File test = new File(anp.path);
			DefaultMutableTreeNode wrap = new DefaultMutableTreeNode(test);
			EncryptTreeFileNodeModel parentLst = new EncryptTreeFileNodeModel(test);
			rooter.add(parentLst);
			treeModel.reload(rooter);

			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, null);
			String key = addedPaths;
			String value = props.getProperty(key, "");
			// The path is appended without checking for duplicates. Adding /data twice gives two
			// nodes now and two tokens, which createTreeModel later turns into two nodes.
			value += "^" + anp.path;
			props.setProperty(key, value);
			UtilityMethods.saveProperties(props, Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, "Encrypt_Panel");

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * This method removes the selected path from the tree and saves it as hidden
	 */
	public void hidePaths() {
		try {
			// Reads the selection from the static model shared with crypt.
			TreePath treepath = treeSelectionModel.getSelectionPath();

			if (treepath == null) {
				JOptionPane.showMessageDialog(null, "Please select a folder", MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// A path count of 1 means only the root is selected, and the root cannot be hidden.
			if (treepath.getPathCount() == 1) {
				return;
			}

			// The node is taken from the end of the selected path and removed from the root, and
			// the file path it holds is kept for the settings update below.
			EncryptTreeFileNodeModel node = (EncryptTreeFileNodeModel) treepath.getLastPathComponent();
			String nodepath = node.getFile().getPath();
			rooter.remove(node);
			treeModel.reload(rooter);

			// remove the path from the added paths and add it to the hidden paths list
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, null);
			String key = addedPaths;
			String value = props.getProperty(key, "");

			ArrayList<?> tokens = UtilityMethods.getTokens(value, "^");
			// The added list is rebuilt without the hidden path. For example, "^/a^/b" with /a
			// hidden becomes "^/b", every copy of /a is dropped, and empty tokens are left out.
			value = "";
			for (int j = 0; j < tokens.size(); j++) {
				String path = tokens.get(j).toString();
				if ((!(path.equals(""))) && (!(path.equals(nodepath))))
					value += "^" + path;
			}
			props.setProperty(key, value);

			key = hiddenPaths;
			value = props.getProperty(key, "");
			// The hidden path is appended to hiddenPaths, and both keys are then saved in one
			// write of the settings file.
			value += "^" + nodepath;
			props.setProperty(key, value);
			UtilityMethods.saveProperties(props, Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, "Encrypt_Panel");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * This method opens the encryption or decryption dialog for the selected file or folder
	 */
	public void crypt(String mode) {
		try {
			TreePath path = treeSelectionModel.getSelectionPath();
			if (path == null) {
				// With nothing selected, the manual modes stop with a message, while the task
				// modes open an empty task dialog.
				if ((mode.equals("ENCRYPT")) || (mode.equals("DECRYPT"))) {
					JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptPanel.selFolMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				if (mode.equals("ENCRYPT_TASK")) {
					new Encrypt(mainFrame, "", "", "");
				}
				if (mode.equals("DECRYPT_TASK")) {
					new Decrypt(mainFrame, "", "", "");
				}
				return;
			}
			EncryptTreeFileNodeModel node = (EncryptTreeFileNodeModel) path.getLastPathComponent();
			File f = node.getFile();
			String dir = "";
			String filename = "";
			// A file becomes its parent directory plus its name; for example, /data/a.txt gives
			// dir /data and filename a.txt. A directory gives its own path and an empty filename.
			// A path that is neither, such as one that no longer exists, shows an error and opens
			// no dialog.
			if (f.isFile()) {
				dir = f.getParentFile().getPath();
				filename = f.getName();
			} else if (f.isDirectory()) {
				dir = f.getPath();
			} else {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptPanel.invFilMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The mode strings come from actionPerformed. The manual modes open the file dialogs
			// with dir and filename, while the task modes also pass an empty first argument.
			if (mode.equals("ENCRYPT"))
				new EncryptFilesManually(mainFrame, dir, filename);
			if (mode.equals("DECRYPT"))
				new DecryptFilesManually(mainFrame, dir, filename);
			if (mode.equals("ENCRYPT_TASK"))
				new Encrypt(mainFrame, "", dir, filename);
			if (mode.equals("DECRYPT_TASK"))
				new Decrypt(mainFrame, "", dir, filename);

		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
