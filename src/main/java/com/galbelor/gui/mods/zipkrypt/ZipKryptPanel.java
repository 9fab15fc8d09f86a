/*
 * Builds a Swing panel that shows a tree of favorite folders (the user's home directory plus the
 * paths stored under the addedPaths key of the encrypt-panel settings file) with a toolbar that
 * opens zip, unzip and task dialogs and a right-click menu for file operations. Toolbar buttons
 * and popup items all report to actionPerformed, which dispatches on the action command string.
 * The tree root and model are static, so the static updateTree can rebuild the favorites from the
 * settings file, and the file operations call it after they succeed. displayTreePopupMenu stores
 * the clicked file in static selectedFile before any menu item fires, so copy, move, delete,
 * rename and new folder all depend on that call having happened first. Favorites that are added or
 * hidden are written back to the settings file as one "^"-joined string.
 */
package com.galbelor.gui.mods.zipkrypt;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.encrypt.gpg.EncryptTreeFileNodeModel;
import com.galbelor.gui.utils.AddNetworkPath;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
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
 * This class builds a panel for Encrypting files
 * 
 *
 */

public class ZipKryptPanel extends JPanel implements ActionListener {
	
	private static final long serialVersionUID = 1L;

    /**
     * Set by each constructor call and used as the owner of every dialog. Because it is static,
     * all instances share the frame passed to the most recent constructor.
     */
    public static JFrame mainFrame = null;

    JPanel treePanel;
    JScrollPane treeScrollPane;
    /**
     * Taken from the tree in the constructor. Single selection mode is set on it there, and crypt,
     * hidePaths and the view command read the current selection from it.
     */
    TreeSelectionModel  treeSelectionModel;

    /**
     * Created by createTreeModel during construction and mutated in place by updateTree, addPath
     * and hidePaths. If updateTree runs before any panel is built, rootNode is null, and the
     * resulting exception is caught and logged.
     */
    static DefaultTreeModel treeModel;
    static DefaultMutableTreeNode rootNode;
    
    JButton managePathsButton;
    JButton removePathButton;
    JButton addPathButton;    
    JButton decryptButton;
    JButton quickZipButton;
    JButton  advancedZipButton;
    JButton quickUnzipButton;
    JButton decryptTaskButton; 
    JButton  encryptTaskButton;
    JButton treeHelpButton;

    /**
     * Set by displayTreePopupMenu to the file or folder under the mouse. The popup handlers act on
     * it: for a folder, createNewFolder creates the new folder inside it.
     */
    static File selectedFile;
    /**
     * For a clicked file this holds the node's parent. For a clicked folder it holds the folder
     * node itself.
     */
    static EncryptTreeFileNodeModel selectedNode;
    
	public static String hiddenPaths = "hiddenPaths";
	/**
	 * Settings key whose value holds the favorite paths joined by "^". For example, after
	 * favorites /a and /b have been added it reads "^/a^/b". Readers skip empty tokens, so the
	 * leading separator does no harm.
	 */
	public static String addedPaths = "addedPaths";
    

	/**
	 * Class constructor
	 */
	public ZipKryptPanel(JFrame f) {
          
		// The frame is stored before the try block, so it is set even if building the widgets
		// later fails.
		mainFrame = f;
	    
		// Any RuntimeException while building is logged and swallowed. In that case the panel may
		// be left partly built instead of the constructor throwing.
		try {
			 
			// Each button shows its icon with the text underneath. The action command string is
			// what actionPerformed matches on, so renaming a command means changing its branch
			// there too.
			treeHelpButton = new JButton(MessagesGui.getString("All.help"), Images.HELP32);
	    	treeHelpButton.setActionCommand("treehelp");
	    	treeHelpButton.setBorderPainted(false);
	    	treeHelpButton.setHorizontalAlignment(AbstractButton.CENTER);
	    	treeHelpButton.setHorizontalTextPosition(SwingConstants.CENTER);
	    	treeHelpButton.setVerticalTextPosition(SwingConstants.BOTTOM); 
	    	
	        // The label is the localized task-type name followed by " Task". Its "encryptTask"
	        // command goes through crypt, so the current tree selection is passed to the task
	        // dialog.
	        encryptTaskButton = new JButton(Messages.getString("TaskTypes.ZIP_ENCRYPT") + " Task", Images.ENCRYPT_TASK32);
		    encryptTaskButton.setActionCommand("encryptTask");
		    encryptTaskButton.setToolTipText(MessagesGui.getString("EncryptPanel.newEncTaskTip"));
		    encryptTaskButton.setBorderPainted(false);
		    encryptTaskButton.setHorizontalTextPosition(SwingConstants.CENTER);
		    encryptTaskButton.setVerticalTextPosition(SwingConstants.BOTTOM); 
		    
		    decryptTaskButton = new JButton(Messages.getString("TaskTypes.ZIP_DECRYPT") + " Task", Images.DECRYPT_TASK32);
		    decryptTaskButton.setActionCommand("decryptTask");
		    decryptTaskButton.setToolTipText(MessagesGui.getString("EncryptPanel.newDecTaskTip"));
		    decryptTaskButton.setBorderPainted(false);
		    decryptTaskButton.setHorizontalTextPosition(SwingConstants.CENTER);
		    decryptTaskButton.setVerticalTextPosition(SwingConstants.BOTTOM); 	    
		    
		    advancedZipButton = new JButton("Advanced Zip", Images.ENCRYPT32);
		    // "encryptFiles" maps to crypt("ENCRYPT"), which opens ZipEncryptManually in its
		    // advancedZip mode for the selected item.
		    advancedZipButton.setActionCommand("encryptFiles");
		    advancedZipButton.setToolTipText(MessagesGui.getString("EncryptPanel.encFilTip"));
		    advancedZipButton.setBorderPainted(false);
		    advancedZipButton.setHorizontalAlignment(AbstractButton.CENTER);
		    advancedZipButton.setHorizontalTextPosition(SwingConstants.CENTER);
		    advancedZipButton.setVerticalTextPosition(SwingConstants.BOTTOM);  
		    
		    // quick zip	
		    quickZipButton = new JButton("Quick Zip", Images.ENCRYPT32);
		    quickZipButton.setActionCommand("quickZip");
		    quickZipButton.setToolTipText(MessagesGui.getString("EncryptPanel.decFilTip"));
		    quickZipButton.setBorderPainted(false);
		    quickZipButton.setHorizontalAlignment(AbstractButton.CENTER);
		    quickZipButton.setHorizontalTextPosition(SwingConstants.CENTER);
		    quickZipButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		    
		    quickUnzipButton = new JButton("Quick Unzip", Images.ENCRYPT32);
		    quickUnzipButton.setActionCommand("quickUnzip");
		    quickUnzipButton.setToolTipText(MessagesGui.getString("EncryptPanel.encFilTip"));
		    quickUnzipButton.setBorderPainted(false);
		    quickUnzipButton.setHorizontalAlignment(AbstractButton.CENTER);
		    quickUnzipButton.setHorizontalTextPosition(SwingConstants.CENTER);
		    quickUnzipButton.setVerticalTextPosition(SwingConstants.BOTTOM);  		    
		    
		    decryptButton = new JButton(" Advanced Unzip", Images.DECRYPT32);
		    // "decryptFiles" maps to crypt("DECRYPT"), which opens UnzipDecryptManually in
		    // advancedZip mode.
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
		    // "hidePath" runs hidePaths. That removes the favorite from the tree and from the
		    // stored addedPaths value; nothing on disk is touched.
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
		    
		    // Kept local rather than stored in a field, because only actionPerformed's "view"
		    // branch needs it to fire.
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
		    
		    JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
		            
		    toolBar.add(encryptTaskButton);            
		    toolBar.add(quickZipButton);           
		    toolBar.add(advancedZipButton);
		    toolBar.addSeparator();
            toolBar.add(decryptTaskButton);
            toolBar.add(quickUnzipButton);		    
		    toolBar.add(decryptButton);
		    toolBar.addSeparator();		    
		    toolBar.add(addPathButton);
		    toolBar.add(removePathButton);
		    toolBar.addSeparator();	
		    // The view handler opens items through java.awt.Desktop, so its button is shown only
		    // where Desktop is supported.
		    if( Desktop.isDesktopSupported()){
		        toolBar.add(viewButton);
		    }		    
		    toolBar.add(refreshButton);
              
		    
		    // createTreeModel also assigns the static rootNode and treeModel. Every later add,
		    // remove and reload works on those same objects.
		    JTree tree = new JTree(createTreeModel());
		    treeScrollPane = new JScrollPane(tree);
		    treeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		    treeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		    // Open and closed folders share one icon, and leaves get the file icon.
		    DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		    renderer.setClosedIcon(Images.DIR16);
		    renderer.setOpenIcon(Images.DIR16);
		    renderer.setLeafIcon(Images.FILE16);
		    tree.setCellRenderer(renderer);

		    treeSelectionModel = tree.getSelectionModel();
		    // Single selection means crypt, hidePaths and view each act on exactly one node.
		    treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		    
		    // Children load lazily. The first expansion of a file node calls explore, then
		    // nodeStructureChanged so the JTree re-reads that node's children; without that call,
		    // the newly explored children would not appear. The root is a plain
		    // DefaultMutableTreeNode, so it is skipped by the instanceof check.
		    tree.addTreeExpansionListener(new TreeExpansionListener() {
		    	@Override
		    	public void treeCollapsed(TreeExpansionEvent e) {
		    	}
	 
		    	@Override
		    	public void treeExpanded(TreeExpansionEvent e) {
		    		TreePath path = e.getPath();
		    		if (!(path.getLastPathComponent() instanceof EncryptTreeFileNodeModel)) {
		    			return;
		    		}
						EncryptTreeFileNodeModel node = (EncryptTreeFileNodeModel) path
		    				.getLastPathComponent();
		    		
		    		if (!node.isExplored()) {
			    	  		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
			    		
			    	  		node.explore();
			    	  		model.nodeStructureChanged(node);
		    		}
		    	}
		    });	
		    
		    tree.addMouseListener(new MouseAdapter() {
                
				@Override
		    	public void mousePressed(MouseEvent e) {
		    		// Platforms differ in whether press or release is the popup trigger, so both
		    		// handlers check isPopupTrigger.
		    		if (e.isPopupTrigger()) {
		    				displayTreePopupMenu(ZipKryptPanel.this, e, tree);                
		    		}
		    	}
				
	            @Override
		    	public void mouseReleased(MouseEvent e) {
		    		if (e.isPopupTrigger()) {
			    		displayTreePopupMenu(ZipKryptPanel.this, e, tree);              
		    		}
		    	}
		    	
		    });
	       
		    // The toolbar sits above the scrolling tree, and this inner panel fills the center of
		    // the outer panel.
		    treePanel = new JPanel(new BorderLayout());
		    treePanel.add(toolBar, BorderLayout.NORTH);
		    treePanel.add(treeScrollPane, BorderLayout.CENTER);

   	              	       
	        setLayout(new BorderLayout());
	      
	        add(treePanel, BorderLayout.CENTER);
	       
	        // Add listeners
	        treeHelpButton.addActionListener(this); 
	        // The view button gets its listener even when it was not added to the toolbar. In that
	        // case it simply never fires.
	        addPathButton.addActionListener(this);
	        removePathButton.addActionListener(this);
	        managePathsButton.addActionListener(this);
	        quickZipButton.addActionListener(this);
	        quickUnzipButton.addActionListener(this);
		    advancedZipButton.addActionListener(this);
		    decryptButton.addActionListener(this);
		    encryptTaskButton.addActionListener(this);
		    decryptTaskButton.addActionListener(this);
		    viewButton.addActionListener(this);
		    refreshButton.addActionListener(this);
		    

	    } catch (RuntimeException e) {
	    	 Log.debug(e);
	    }
	}//End constructor
	
	
	/**
	 * This method handles the action events in this panel.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		 
		try {
		    String cmd = ae.getActionCommand();
   
		    // These two commands open the task dialogs with all arguments empty. The toolbar's
		    // task buttons send encryptTask and decryptTask instead, which go through crypt.
		    if (cmd.equals("TaskTypes.ENCRYPT")) {
		    	new ZipEncrypt(mainFrame, "", "", "");
		    } else if (cmd.equals("TaskTypes.DECRYPT")) {
		    	new UnzipDecrypt(mainFrame, "", "", "");
		    } else if (cmd.equals("addPath")) { 	    	  	
		    	addPath();
		    } else if (cmd.equals("hidePath")) {		    	  
		    	hidePaths();
		    } else if (cmd.equals("quickZip")) {
		      	crypt("QUICKZIP");
		    } else if (cmd.equals("quickUnzip")) {
		      	crypt("QUICKUNZIP");
		    } else if (cmd.equals("encryptFiles")) {
		      	crypt("ENCRYPT");
		    } else if (cmd.equals("decryptFiles")) {
		       	crypt("DECRYPT");
		    } else if (cmd.equals("encryptTask")) {
		       	crypt("ENCRYPT_TASK");
		    } else if (cmd.equals("decryptTask")) {
		       	crypt("DECRYPT_TASK");
		    } else if(cmd.equals("refresh")){
		       	updateTree();		    	
		    } else if (cmd.equals("view")) {
		    	// View works on the current tree selection. That can be set by a left click, or by
		    	// the row selection that displayTreePopupMenu makes on a right click.
		    	TreePath path = treeSelectionModel.getSelectionPath();
             					
				if (path != null) {
					viewFileOrFolder(path);
				}else{
				     //Show an error message
					JOptionPane.showMessageDialog(this, "Please select file or folder to view");
				}
		    }
		    else if (cmd.equals("help")) {
		      	new HelpFile(MessagesGui.getString("EncryptPanel.encryptPanel"));
		    } else if (cmd.equals("treehelp")) {
		      	new HelpFile(MessagesGui.getString("EncryptPanel.encryptTreePane"));
		    } else if (cmd.equals("copy")) {
		    	// This command and the next four come from the popup menu. They act on
		    	// selectedFile, not on the tree selection model.
		    	copyFile();
		    } else if (cmd.equals("move")) {
		    	moveFile();
		    } else if (cmd.equals("rename")) {
		    	renameFileOrFolder();
		    } else if (cmd.equals("delete")) {
		    	deleteFile();
		    } else if (cmd.equals("newFolder")) {
		    	createNewFolder();
		    }  
		    else {
		      	// A command string with no matching branch shows this error dialog.
		      	JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.unkCommMsg"),
		    		  MessagesGui.getString("All.error"),  JOptionPane.ERROR_MESSAGE);
		    }
		} catch (Exception e) {
			// An exception from any handler is only logged; no dialog is shown for it.
			Log.debug(e);
		}
	}

    
    private void viewFileOrFolder(TreePath path){
    	try{ 
    		
    		// The cast expects a file node. Selecting the root label throws ClassCastException,
    		// which the catch below logs.
    		EncryptTreeFileNodeModel node = (EncryptTreeFileNodeModel) path.getLastPathComponent();
			File f = node.getFile();
			
			if(Desktop.isDesktopSupported()) {
			    // Opens the file or folder with the platform's default application for it.
			    Desktop.getDesktop().open(f);
            } else {
			   //Show an error message
			   JOptionPane.showMessageDialog(this, "Sorry.. cannot find the default desktop file/folder viewer");
			}
					    		
    	}catch(Exception e){   		
    		Log.log(Log.debug, "EncryptFavorites - viewFileOrFolder - Error: " + e.getMessage());
    	}
    }
    
    
    /**
     * Builds a fresh root whose first child is always the home directory, followed by one node per
     * non-empty addedPaths token in stored order. For tokens "/a" and "/b" the children are home,
     * /a, /b. It returns null if anything throws.
     */
    private DefaultTreeModel createTreeModel(){
    	try {   
    		
    		 // create the child nodes 
    	     rootNode = new DefaultMutableTreeNode(MessagesGui.getString("EncryptPanel.favFolTit"));
    		 File f = new File(System.getProperty("user.home"));
    		 new DefaultMutableTreeNode(f);
	    	 EncryptTreeFileNodeModel tfn = new EncryptTreeFileNodeModel(f);	     
	    	 rootNode.add(tfn);
	    	
	    	 
	    	 // place all net work paths here.
	    	 Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, null);	    	
	    	 String key = addedPaths;
	    	 // A missing key defaults to "", so with no saved favorites the root holds only the
	    	 // home node.
	    	 String value =  props.getProperty(key, "");	 
	    	 
	    	 ArrayList tokens = UtilityMethods.getTokens(value, "^");	    	 
	    	 for (int i = 0; i < tokens.size(); i++) {
	    		 String path = tokens.get(i).toString();
	    		 if(!path.equals("")){
	    			 File test = new File(path);
	    			 new DefaultMutableTreeNode(test);
						EncryptTreeFileNodeModel parentLst = new EncryptTreeFileNodeModel(
					    		 test);	    	 
				     rootNode.add(parentLst);	    	     			 
	    		 }
	    	 }
	    	 
	    	 treeModel = new DefaultTreeModel(rootNode);
	    	
	    	 return treeModel;
	    	 
    	} catch (Exception e) {
    		 Log.debug(e);
    	     return null;
    	}
    }
    
    
    /**
     * Rebuilds the root's children from scratch, in the same way createTreeModel does, then
     * reloads the model. New node objects replace the old ones, so every subtree starts unexplored
     * and is loaded again on its next expansion.
     */
    public static void updateTree(){
    	 try {   
    		 
    		 // The children are copied to a Vector first, so removing them does not disturb the
    		 // enumeration being walked.
    		 Vector v = new Vector();
    		 Enumeration e = rootNode.children();
    		 
    		 while(e.hasMoreElements()){
    			 v.add(e.nextElement());
    		 }
    		 
    		 for(int i = 0; i < v.size(); i++){
    			 try{
    				 // A child that fails to be removed is logged, and the loop goes on with the
    				 // rest.
    				 rootNode.remove((EncryptTreeFileNodeModel)v.get(i));        	        
    			 } catch(Exception e1) {
    				 Log.debug(e1);
    			 }
    		 }
    		 	 
    		 // create the child nodes
	    	 File f = new File(System.getProperty("user.home"));
	    	 new DefaultMutableTreeNode(f);
	    	 EncryptTreeFileNodeModel tfn = new EncryptTreeFileNodeModel(f);
	     
	    	 rootNode.add(tfn);
	    	 
	    	 
	    	 // place all net work paths here.
	    	 Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, null);
	    	
	    	 String key = addedPaths;
	    	 String value =  props.getProperty(key, "");	 
	    	 
	    	 ArrayList tokens = UtilityMethods.getTokens(value, "^");	    	 
	    	 for (int i = 0; i < tokens.size(); i++) {		 
	    		 String path = tokens.get(i).toString();
	    		 if(!path.equals("")){
		    		 File test = new File(path);
	    			 new DefaultMutableTreeNode(test);
		    	     EncryptTreeFileNodeModel parentLst = new EncryptTreeFileNodeModel(
		    	     test);	    	 
		    	     rootNode.add(parentLst);	    	     		 
	    		 }
	    	 }
	    	     
	    	 // reload tells the JTree the whole structure under the root changed, so the new
	    	 // children are displayed.
	    	 treeModel.reload(rootNode);
	    	     
    	} catch (Exception e) {
    		 Log.debug(e); 
    	}
    }
    
  
    
    /**
     * Asks for a path with AddNetworkPath, shows it as a new top-level node, then appends it to
     * the stored addedPaths value. For example, "^/a" plus "/b" becomes "^/a^/b". Nothing checks
     * for duplicates, so adding the same path twice gives two nodes and two tokens.
     */
    public void addPath(){
    	 
    	 try{
    	     AddNetworkPath anp = new AddNetworkPath(mainFrame);
    	     
    	     if(anp.path == ""){
    	    	 return;
    	     }
    		 
			 File test = new File(anp.path);
			 new DefaultMutableTreeNode(test);
			 EncryptTreeFileNodeModel parentLst = new EncryptTreeFileNodeModel(test);
			 rootNode.add(parentLst);	 	     		 	     
    	    	 
	    	 // The tree is updated before saving, so if the save fails the node stays visible
	    	 // until the next rebuild, but it is not persisted.
	    	 treeModel.reload(rootNode);
	    		    		 
    		 // Update the settings
    		 Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, null);
    		 
    		 String key = addedPaths;
    		 String value =  props.getProperty(key, "");	  		 
    		 value = value + "^" + anp.path;
    			 
    		 props.setProperty(key, value);

    		 UtilityMethods.saveProperties(props,Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH,"Encrypt_Panel");   		 
    	 }catch (Exception e) {
    		 Log.debug(e); 
    	 }
    	 
	}
    
    
    
    /**
     * Removes the selected top-level favorite from the tree and rewrites addedPaths without it.
     * The file system is not changed.
     */
    public void hidePaths(){
    	 
    	 try{
    	 
    		// Get selected node
        	TreePath treepath = treeSelectionModel.getSelectionPath();
        	
        	// With no selection, an information dialog asks the user to pick a folder.
        	if (treepath == null) {
        		JOptionPane.showMessageDialog(null, "Please select a folder",
              	      MessagesGui.getString("All.error"),  JOptionPane.INFORMATION_MESSAGE);
            	 return;
        	}       
         
        	// don't hide the root node
        	if(treepath.getPathCount() == 1){
        		return;
        	}
        	
        	//don't hide user home 
        	if(treepath.getLastPathComponent().toString().equals(System.getProperty("user.name"))){
        		return;
        	}
        	
        	// Get the selected tree node
			EncryptTreeFileNodeModel node = (EncryptTreeFileNodeModel) treepath.getLastPathComponent();
            
			String nodepath = node.getFile().getPath();
		  	
		  	
		  	//remove the node from the tree
	  	    rootNode.remove(node);	  
	  	    treeModel.reload(rootNode);  
	  	     	  	
    	 
    	 
    	    Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, null);
    	    	 
    	    String key = addedPaths;
			String value =  props.getProperty(key, "");	
			    
			ArrayList tokens = UtilityMethods.getTokens(value, "^");
				    	    
			// The value is rebuilt from every non-empty token that is not exactly nodepath, each
			// prefixed with "^". For example, "^/a^/b^/a" with /a hidden becomes "^/b", so
			// duplicate copies of /a go too.
			value = "";	
    		 
			for (int j = 0; j < tokens.size(); j++) {
				String path = tokens.get(j).toString();
				
				if(!path.equals("") && !path.equals(nodepath)){
				   value = value + "^" + path;
				}					
			}							  
    			     			    
    	    props.setProperty(key, value);
  
    	    UtilityMethods.saveProperties(props,Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH,"Encrypt_Panel");
    	 
    	} catch (Exception e) {
    		 Log.debug(e);
    	}
    	 
	}
    
    
	/**
	 * Opens the dialog that matches mode for the selected node. QUICKZIP and ENCRYPT map to
	 * ZipEncryptManually, QUICKUNZIP and DECRYPT to UnzipDecryptManually, and ENCRYPT_TASK and
	 * DECRYPT_TASK to ZipEncrypt and UnzipDecrypt.
	 */
	public void crypt(String mode){   
		
		 try {
						
			// Get selected node
		 	TreePath path = treeSelectionModel.getSelectionPath();	 	
		    	 
		 	// If no node is selected, the file modes ask for a selection and
		 	// the task modes open their screens without a path.
		 	if (path == null) {
		 		
		 		// The file modes need a concrete item, so they stop here with a prompt.
		 		if(mode.equals("ENCRYPT") || mode.equals("DECRYPT") || mode.equals("QUICKZIP") || mode.equals("QUICKUNZIP")){
		 			JOptionPane.showMessageDialog(null, "Please select a file or folder",
		 					MessagesGui.getString("All.error"),  JOptionPane.INFORMATION_MESSAGE);
		 			return;
		 		}	 		
		 		
		 		// Task modes with no selection open their dialog with empty directory and file
		 		// name.
		 		if(mode.equals("ENCRYPT_TASK")){
		 		   new ZipEncrypt(mainFrame, "", "", "");
		 		}
		    			
		 		if (mode.equals("DECRYPT_TASK")) {
		 		   new UnzipDecrypt(mainFrame, "", "", "");
		 		}   			
                
		 		return;		 					 	
		 	} 

	        // Get the selected tree node
			EncryptTreeFileNodeModel node = (EncryptTreeFileNodeModel) path.getLastPathComponent();
			// The cast expects a file node, so with the root label selected the ClassCastException
			// is caught and logged below.
			File f = node.getFile();
			String dir = "";
			String filename = "";
		            
			// A file such as /home/u/docs/a.txt gives dir "/home/u/docs" and filename "a.txt". A
			// folder gives dir equal to its own path and filename "". A path that is neither (for
			// example one that no longer exists) gets an error dialog.
			if (f.isFile()) {
				dir = f.getParentFile().getPath();
				filename = f.getName();
			} else if (f.isDirectory()) {
				dir = f.getPath();
			} else {
		         //Show an error message
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptPanel.invFilMsg"),
				          MessagesGui.getString("All.error"),  JOptionPane.ERROR_MESSAGE);
				return;
			}
		
            // The mode checks are independent ifs, but the mode strings are distinct, so at most
            // one dialog opens. The boolean passed along tells the dialog whether a single file
            // was selected.
            if(mode.equals("QUICKZIP")){
		          new ZipEncryptManually(mainFrame, dir, filename, f.isFile(), ZipEncryptManually.quickZip);
		    }
            
		    if (mode.equals("ENCRYPT")) {
		    	  new ZipEncryptManually(mainFrame, dir, filename, f.isFile(), ZipEncryptManually.advancedZip);
		    }   		
		    
		    
		    if(mode.equals("QUICKUNZIP")){
		          // The unzip dialogs take their quick and advanced mode constants from
		          // ZipEncryptManually.
		          new UnzipDecryptManually(mainFrame, dir, filename, f.isFile(), ZipEncryptManually.quickZip);
		    }
            
		    if (mode.equals("DECRYPT")) {
		    	  new UnzipDecryptManually(mainFrame, dir, filename, f.isFile(), ZipEncryptManually.advancedZip);
		    }   		
		    
		    
		    // Task dialogs get an empty first argument plus the directory and file name worked out
		    // above.
		    if(mode.equals("ENCRYPT_TASK")){
		       new ZipEncrypt(mainFrame, "", dir, filename);
		    }
		    
		    if (mode.equals("DECRYPT_TASK")) {
		       new UnzipDecrypt(mainFrame, "", dir, filename);
		    }  
     
		 } catch (Exception e) {
			 Log.debug(e);
		 }					
	}
	

	/**
	 * Display the pop-up menu
	 */
	public static void displayTreePopupMenu(ActionListener f, MouseEvent e, JTree tree) {
	     
		try {

        JPopupMenu jpop = new JPopupMenu();            
		
		JMenuItem move = new JMenuItem("Move");
		move.setActionCommand("move");
        move.addActionListener(f);        
            
		JMenuItem copy = new JMenuItem("Copy");
		copy.setActionCommand("copy");
		copy.addActionListener(f);  

		JMenuItem delete = new JMenuItem("Delete");
		delete.setActionCommand("delete");
		delete.addActionListener(f);  
		
		JMenuItem newFolder = new JMenuItem("New Folder");
		newFolder.setActionCommand("newFolder");
		newFolder.addActionListener(f); 
		
		JMenuItem rename = new JMenuItem(MessagesGui.getString("ScheduleTree.renameMenu"));
		rename.setActionCommand("rename");
		rename.addActionListener(f); 

		// If the click is not on a row, selPath is null. The dereference below then throws, the
		// exception is logged, and no menu appears.
		int selRow = tree.getRowForLocation(e.getX(), e.getY());
		TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
		tree.setSelectionRow(selRow);

		EncryptTreeFileNodeModel node = (EncryptTreeFileNodeModel) selPath
				.getLastPathComponent();
		// This is set before the menu is shown, so whichever item is chosen acts on this file.
		selectedFile = node.getFile();
		
		if(selectedFile.isFile()){
			// The parent is cast to EncryptTreeFileNodeModel, so for a file directly under the
			// root label the cast fails and is logged.
			selectedNode = (EncryptTreeFileNodeModel)node.getParent();
			jpop.add(copy);
			jpop.add(move);
			jpop.add(delete);
			jpop.add(rename);
		}else{
			selectedNode = node;
			jpop.add(newFolder);
			jpop.add(rename);
		}	
		
		jpop.show(tree, e.getX(), e.getY());
 	       
		} catch(Exception ex) {
    		Log.debug(ex);
    	}

	}

	/**
	 * Prompts for a name and creates that folder inside selectedFile. A cancelled dialog returns
	 * null and an empty name is ignored. mkdir returns false if the folder exists or the parent is
	 * missing, which leads to the permissions message.
	 */
	private void createNewFolder() {
		Object[] possibilities = null;

		String s = (String) JOptionPane.showInputDialog(this,
				"Enter new folder name", "Create New Folder",
				JOptionPane.PLAIN_MESSAGE, null, possibilities, "");
		
		if ((s != null) && (s.length() > 0)) {
			// The new folder is created inside selectedFile, the folder set by the last popup
			// menu.
			File parentFolder = selectedFile;
			File newFolder = new File(parentFolder,s);
			try {
				boolean success = newFolder.mkdir();
				if (success) {
					updateTree();
				} else {
					JOptionPane.showMessageDialog(this,
							"Cannot make directory. Ensure that you have the required permissions");
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
	}
	
	private void deleteFile() {
		try {
			// File.delete reports failure by returning false rather than throwing. Only files
			// reach this, because the popup offers Delete only for files.
			boolean success = selectedFile.delete();
			if (success) {
				updateTree();
			} else {
				JOptionPane.showMessageDialog(this,
						"Cannot delete file. Ensure that you have the required permissions");
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * The new name is resolved in the same parent folder. For example, /d/a.txt with input "b.txt"
	 * is renamed to /d/b.txt. renameTo returns false on failure.
	 */
	private void renameFileOrFolder() {

		Object[] possibilities = null;

		String s = (String) JOptionPane.showInputDialog(this,
				"Enter new name", "Rename",
				JOptionPane.PLAIN_MESSAGE, null, possibilities, "");
		
		if ((s != null) && (s.length() > 0)) {
			File parentFolder = selectedFile.getParentFile();
			File newFileOrFolder = new File(parentFolder, s);
			
			try {
				boolean success = selectedFile.renameTo(newFileOrFolder);
				if (success) {
					updateTree();
				} else {
					JOptionPane
							.showMessageDialog(this,
									"Cannot rename. Ensure that you have the required permissions");
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
	}

	/**
	 * A move is a copy followed by deleting the source. If the copy succeeds but the delete fails,
	 * the file ends up in both places, the user is told it was only copied, and the tree is still
	 * refreshed.
	 */
	private void moveFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File moveToFolder = chooser.getSelectedFile();
			File newFile = new File(moveToFolder, selectedFile.getName());
			try {
				boolean success = copyFileUsingChannel(selectedFile, newFile);

				if (success) {
					success = selectedFile.delete();
					if (!success) {
						JOptionPane
								.showMessageDialog(
										this,
										"File copied (not moved). i.e. source cannot be deleted after copy. Ensure that you have the required permissions");
					}
					updateTree();
				} else {
					JOptionPane
							.showMessageDialog(this,
									"Cannot move. Ensure that you have the required permissions");
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
	}

	/**
	 * Copies selectedFile into the chosen directory under the same name. FileOutputStream
	 * truncates any existing file with that name, so it gets overwritten.
	 */
	private void copyFile() {

		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File copyToFolder = chooser.getSelectedFile();			
			File newFile = new File(copyToFolder, selectedFile.getName());
			try {
			 boolean success = copyFileUsingChannel(selectedFile, newFile);	
			 
			if(success){
					updateTree();
			}else{		
						JOptionPane
								.showMessageDialog(this,
										"Cannot copy. Ensure that you have the required permissions");			
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		}
		
	}
	
	/**
	 * Returns false, without opening anything, when source and destination resolve to the same
	 * canonical file. Opening the FileOutputStream would truncate the source before it is read.
	 * Other failures while opening or transferring also return false, while an IOException from
	 * close or from getCanonicalFile reaches the caller's catch.
	 */
	private boolean copyFileUsingChannel(File source, File dest)
			throws IOException {
		FileChannel sourceChannel = null;
		FileChannel destChannel = null;
		if (source.getCanonicalFile().equals(dest.getCanonicalFile()))
			return false;
		try {
			sourceChannel = new FileInputStream(source).getChannel();
			destChannel = new FileOutputStream(dest).getChannel();
			// Transfers the whole file from position 0, using the source size taken at this moment
			// as the count.
			destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
		} catch (Exception e) {
			return false;
		} finally {
			// The finally block runs even after the catch returns false, so whichever channel was
			// opened gets closed.
			if (sourceChannel != null)
				sourceChannel.close();
			if (destChannel != null)
				destChannel.close();
		}

		return true;
	}			   
	

}
