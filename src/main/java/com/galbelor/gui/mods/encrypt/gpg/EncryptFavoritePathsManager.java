/*
 * Non-modal dialog for editing two lists of paths kept in the encrypt panel settings file: paths
 * added to the favorites tree and paths hidden from it. Each list is a single property value whose
 * entries are each prefixed with ^, and loadData reads both into combo boxes. Every add or remove
 * reloads the properties, rewrites that one value, saves the file at once, then updates the
 * matching combo box. Save only asks EncryptFavorites to refresh its tree and closes; closing by
 * the window button loses no stored change but skips that refresh.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.AddNetworkPath;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

class EncryptFavoritePathsManager extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton saveButton, helpButton;
	JLabel addLabel,hideLabel;
	JComboBox addList,hideList;
	JPanel addPanel,hidePanel;
	
	JButton add_addButton, add_removeButton, hide_addButton, hide_removeButton;
	
	public JPanel treePanel;
	public JScrollPane treeScrollPane; 
	public static TreeSelectionModel treeSelectionModel;
	public static DefaultTreeModel treeModel;
	public static DefaultMutableTreeNode rooter;
	
	public static JButton managePathsButton, hidePathButton, addPathButton;
	public static JButton decryptButton, encryptButton;
	public static JButton treeHelpButton;

	public static String hiddenPaths="hiddenPaths";
	public static String addedPaths="addedPaths";
	
	public EncryptFavoritePathsManager() 
	{
		// Owned by the encrypt panel's main frame; false makes the dialog non-modal, so the main
		// window stays usable while it is open.
		super(EncryptPanel.mainFrame,MessagesGui.getString("EncryptPanel.managePaths"),false); 
		try {		
			//Variables
			JPanel mainPanel;
			
			Toolkit toolkit = Toolkit.getDefaultToolkit();
		    Dimension scrnSize = toolkit.getScreenSize();
		    int frameWidth = (scrnSize.width*11)/20;
		    int frameHeight = (scrnSize.height*5)/10;
			
		    setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		    getContentPane().setLayout(new BorderLayout(10,5));
			
		    // Create Top Panel
		    saveButton = new JButton(MessagesGui.getString("All.save"));
		 	helpButton = new JButton(MessagesGui.getString("All.help"));
		    JPanel p1b = new JPanel(new FlowLayout());
		    p1b.add(saveButton);
		    p1b.add(helpButton);
		    getContentPane().add(p1b,BorderLayout.NORTH);
		    
		    // Create Center Panel
		    addLabel = new JLabel(MessagesGui.getString("EncryptPanel.addPath"));
		    hideLabel = new JLabel(MessagesGui.getString("EncryptPanel.hidePath"));
		    add_addButton = new JButton(MessagesGui.getString("EncryptPanel.addBut"));
		    // The four list buttons get fixed command strings so actionPerformed can route them
		    // apart, since both add buttons share one localized label and both remove buttons
		    // share another.
		    add_addButton.setActionCommand("ADD_ADD");
		    add_removeButton = new JButton(MessagesGui.getString("EncryptPanel.remBut"));
		    add_removeButton.setActionCommand("ADD_REMOVE");
		    hide_addButton = new JButton(MessagesGui.getString("EncryptPanel.addBut"));
		    hide_addButton.setActionCommand("HIDE_ADD");
		    hide_removeButton = new JButton(MessagesGui.getString("EncryptPanel.remBut"));
		    hide_removeButton.setActionCommand("HIDE_REMOVE");
		    addList = new JComboBox();
		    hideList = new JComboBox();
		    
		    JPanel addPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		    addPanel.add(addLabel);
		    addPanel.add(addList);
		    addPanel.add(add_addButton);
		    addPanel.add(add_removeButton);
		    JPanel hidePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		    hidePanel.add(hideLabel);
		    hidePanel.add(hideList);
		    hidePanel.add(hide_addButton);
		    hidePanel.add(hide_removeButton);
		    
		    mainPanel = new JPanel(new GridLayout(2,1));
		    mainPanel.add(addPanel);
		    mainPanel.add(hidePanel);
		    JScrollPane mainScroll = new JScrollPane(mainPanel);
		    
		    getContentPane().add(mainScroll, BorderLayout.CENTER);
		    
		    // Add Listeners
		    saveButton.addActionListener(this);
		 	helpButton.addActionListener(this);
		 	add_addButton.addActionListener(this);
		 	add_removeButton.addActionListener(this);
		 	hide_addButton.addActionListener(this);
		 	hide_removeButton.addActionListener(this);
		    
		    // Add data
		    loadData();
		    
		    // Post Create Actions
		    pack();
		    GuiUtils.centerMe(this);
		    setVisible(true);
		    
		    addWindowListener( new WindowAdapter() {
			      public void windowClosing( WindowEvent e ) { close(); }
			    } );
		    
		}catch(Exception e) {Log.debug(e);}
	}
	
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			// Save and help buttons have no action command set, so Swing reports their label text;
			// they are matched against the same localized strings used to create them.
			if (cmd.equals(MessagesGui.getString("All.save")))  		save();
			else if (cmd.equals(MessagesGui.getString("All.help"))) 	new HelpFile("uncFormat");
			
			else if (cmd.equals("ADD_ADD"))				add_add();
			else if (cmd.equals("ADD_REMOVE"))			add_remove();
			else if (cmd.equals("HIDE_ADD"))			hide_add();
			else if (cmd.equals("HIDE_REMOVE"))			hide_remove();
			
			
		}catch(Exception e) {Log.debug(e);}
	}
	
	/**
	 * Disposes without refreshing the favorites tree; changes made in this dialog are already
	 * saved to the file.
	 */
	final void close() {
		dispose();
	}
	
	// Refreshes the favorites tree and closes the dialog; path changes are already stored.
	private void save() {
		EncryptFavorites.updateTree();
		dispose();
	}
	
	/**
	 * Runs from the constructor before pack, so the combo boxes are filled when the dialog is
	 * sized to fit its contents.
	 */
	public void loadData() {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH,null);
				String key, value,path;
				ArrayList tokens;
				
			// Stored values look like ^/mnt/a^/mnt/b because every add prefixes ^; the
			// empty-string checks below keep any blank token out of the combo box.
			key = EncryptFavorites.addedPaths;
			value = props.getProperty(key, "");
			tokens = UtilityMethods.getTokens(value,"^");
			for (int i = 0;i<tokens.size();i++) {
				path = tokens.get(i).toString();
				if (!path.equals("")) addList.addItem(path);
			}
			key = EncryptFavorites.hiddenPaths;
			value = props.getProperty(key, "");
			tokens = UtilityMethods.getTokens(value,"^");
			for (int i = 0;i<tokens.size();i++) {
				path = tokens.get(i).toString();
				if (!path.equals("")) hideList.addItem(path);
			}
			
		}catch(Exception e) {Log.debug(e);};
	}
	
	public void add_add() {
		try {
			// AddNetworkPath prompts for a path; an empty result makes the method return before
			// the settings file is touched.
			AddNetworkPath anp = new AddNetworkPath(this);
			if (anp.path.equals("")) return;
			// Reloading the file here keeps any value written since the dialog opened, since the
			// whole Properties set is saved back.
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH,null);
				String key,value;
				
			key = EncryptFavorites.addedPaths;
			value = props.getProperty(key, "");
			// There is no duplicate check: adding a path already stored appends it again, e.g.
			// ^/mnt/a becomes ^/mnt/a^/mnt/a.
			value += "^" + anp.path;
			props.setProperty(key,value);
			UtilityMethods.saveProperties(props, Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, "Encrypt_Panel");
			// The combo box is updated only after the save returns, so a save that throws leaves
			// the list unchanged.
			addList.addItem(anp.path);
			
		}catch(Exception e) {Log.debug(e);}
	}
	public void add_remove() {
		try {
			// With an empty list getSelectedItem returns null, the toString call throws, and the
			// catch logs it with nothing changed.
			String selPath = addList.getSelectedItem().toString();
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH,null);
				String key,value,path;
				ArrayList tokens;
				
			key = EncryptFavorites.addedPaths;
			value = props.getProperty(key, "");
			tokens = UtilityMethods.getTokens(value,"^");
			// The value is rebuilt from scratch, keeping each non-blank token that differs from
			// the selection: removing /mnt/b from ^/mnt/a^/mnt/b^/mnt/c gives ^/mnt/a^/mnt/c.
			// Every stored copy of a duplicated path is dropped.
			value = "";
			for (int j = 0;j<tokens.size();j++) {
				path = tokens.get(j).toString();
				if (!path.equals("") && !path.equals(selPath)) value +=  "^" + path;
			}
			props.setProperty(key,value);
			UtilityMethods.saveProperties(props, Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, "Encrypt_Panel");
			addList.removeItem(selPath);
			
		}catch(Exception e) {Log.debug(e);}
	}
	/**
	 * Same steps as add_add, but on the hidden paths value and list.
	 */
	public void hide_add() {
		try {
			AddNetworkPath anp = new AddNetworkPath(this);
			if (anp.path.equals("")) return;
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH,null);
				String key,value;
				
			key = EncryptFavorites.hiddenPaths;
			value = props.getProperty(key, "");
			value += "^" + anp.path;
			props.setProperty(key,value);
			UtilityMethods.saveProperties(props, Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, "Encrypt_Panel");
			hideList.addItem(anp.path);
			
		}catch(Exception e) {Log.debug(e);}
	}
	/**
	 * Mirrors add_remove for the hidden paths value and list, including the null selection case
	 * when the list is empty.
	 */
	public void hide_remove() {
		try {
			String selPath = hideList.getSelectedItem().toString();
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH,null);
				String key,value,path;
				ArrayList tokens;
				
			key = EncryptFavorites.hiddenPaths;
			value = props.getProperty(key, "");
			tokens = UtilityMethods.getTokens(value,"^");
			value = "";
			for (int j = 0;j<tokens.size();j++) {
				path = tokens.get(j).toString();
				if (!path.equals("") && !path.equals(selPath)) value += "^" + path;
			}
			props.setProperty(key,value);
			UtilityMethods.saveProperties(props, Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH, "Encrypt_Panel");
			hideList.removeItem(selPath);
			
		}catch(Exception e) {Log.debug(e);}
	}

}
