/*
 * Provides a modeless dialog for editing FTP host profiles and firewall profiles, each kind kept
 * in its own properties file. A profile name is stored under the key profile_<name>, each setting
 * under <name>_<field>, and last_profile records the profile last saved or selected. Selecting a
 * name in either list reads that profile from its file into the form. Save writes the form back,
 * and renames when the name field differs from the selected entry; Delete removes the keys and the
 * list entry. Firewall profile names also fill the host tab's firewall combo, so firewall data is
 * loaded before host data.
 */
package com.galbelor.gui.mods.ftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.mods.ftp.FtpConnect;
import com.galbelor.engine.mods.ftp.FtpDirectoryListParser;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;
import com.galbelor.gui.utils.SettingsWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Timer;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Builds every widget in the constructor and handles all toolbar buttons in actionPerformed, which
 * branches on the action command string set on each button.
 */
public class FtpProfiles extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JTabbedPane mainTabbedPane;
	private JPanel hostPanel;  // host settings
	private JPanel hostSettingsPanel; // hold profile data
	private JPanel firePanel;  // firewall settings
	private JPanel fireSettingsPanel; // hold firewall data
	
	/**
	 * Static, so each new FtpProfiles instance overwrites these in constructCenter; they always
	 * point to the lists of the most recently built dialog.
	 */
	private static JList hostList;
	private static JList fireList;
	
	private JScrollPane hostScrollPane;
	private JScrollPane fireScrollPane;
	
	private JLabel profileLabel;
	private JLabel listStyleLabel;
	private JLabel fireProfileLabel;
	private JLabel hostLabel;
	private JLabel portLabel;
	private JLabel fireHostLabel;
	private JLabel userLabel;
	private JLabel fireUserLabel;
	private JLabel passwordLabel;
	private JLabel firePasswordLabel;
	private JLabel commandLabel;
	private JLabel accountLabel;
	private JLabel firewallLabel;
	private JLabel firewallTypeLabel;
	private JLabel locDirLabel;
	private JLabel remDirLabel;
	private JLabel firePortLabel;
	private JLabel timeoutLabel;
	private JLabel serverTypeLabel;
	private JLabel encodingLabel;
	
	private JTextField profileText;
	private JTextField fireProfileText;
	private JTextField hostText;
	private JTextField portText;
	private JTextField fireHostText;
	private JTextField userText;
	private JTextField fireUserText;
	private JTextField accountText;
	private JTextField locDirText;
	private JTextField remDirText;
	private JTextField firePortText;
	private JTextField timeoutText;
	
	private JPasswordField passwordText;
	private JPasswordField firePasswordText;
	
	private JComboBox firewallCombo;
	private JComboBox firewallTypeCombo;
	private JComboBox listStyleCombo;
	private JComboBox serverTypeCombo;
	private JComboBox encodingCombo;
	
	private JCheckBox passiveCheck;
	
	private JTextArea commandArea;
	private JScrollPane commandPane;
	
	private JToolBar toolBar;
	private JButton connectButton;
	private JButton newHostButton;
	private JButton newFireButton;
	private JButton saveButton;
	private JButton saveFireButton;
	private JButton delButton;
	private JButton delFireButton;
	private JButton helpButton;
	
	/**
	 * Backing models for the two lists. The selection listeners return early when a model is
	 * empty, since nothing can be selected then.
	 */
	private DefaultListModel hostModel;
	private DefaultListModel fireModel;
	
	/**
	 * Localized display text for the two list styles. saveHostProfile stores the matching message
	 * key through Messages.getKey, so the file does not depend on the current locale.
	 */
	private String[] listStyleItems={Messages.getString(FtpDirectoryListParser.FULL_LISTING),
												 Messages.getString(FtpDirectoryListParser.NAMES_ONLY_LISTING)};
	private String[] serverTypeItems={"UNIX","WINDOWS","VMS","MVS","OS/2","OS/400"};
	/**
	 * DEFAULT_ENCODING is also the fallback in loadProfileData. The encoding combo is editable, so
	 * typed text that is not in this array can be saved too.
	 */
	private String[] encodingItems={"DEFAULT_ENCODING","UTF-8","UTF-16","ISO-8859-1","US-ASCII"};
	
	/** Creates a new instance of FtpProfiles */
	public FtpProfiles(Frame f) {
		// The false argument makes the dialog modeless, so setVisible below returns at once and
		// the rest of the constructor runs while the dialog is open.
		super(f,MessagesGui.getString("FtpProfiles.ftpProfiles"),false);
      try {
        // The order matters: buttons and toolbar first, then fields and tabs, then listeners that
        // refer to both, then the layout that places the toolbar and tabs.
        constructMainframe();
        constructCenter();
        constructListeners();
        desktopConfiguration();
        pack();
        addWindowListener(new FtpProfilesClosure(this));
        // Firewall data loads first because it fills firewallCombo, and loading a host profile
        // selects a firewall name in that combo.
        loadFireData();
        loadHostData();
        setVisible(true);
        
        // open help text if selected
				new HelpFile(this);
				
				// With no stored host profiles, the user is asked for a first profile name right
				// away.
				if(hostModel.size() == 0) newProfile();
      } catch (Exception e) {
        // Any failure during construction is only logged, so the dialog can stay partly built.
        Log.debug(e);
      }
   }

   public void constructMainframe() {
   		Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension scrnSize = toolkit.getScreenSize();
			// Three quarters of the screen in each direction; for example, a 1920x1080 screen
			// gives 1440x810 before centering.
			int frameWidth = (scrnSize.width*15)/20;
			int frameHeight = (scrnSize.height*15)/20;
			setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
			getContentPane().setLayout(new BorderLayout(0, 0));
			GuiUtils.centerMe(this);
      
        // Each toolbar button shows its text under its icon and has an action command that
        // actionPerformed compares against.
        connectButton = new JButton(MessagesGui.getString("FtpPanel.connectButton"), Images.CONNECT24);
        connectButton.setHorizontalTextPosition(AbstractButton.CENTER);
				connectButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        connectButton.setActionCommand("connect");
				connectButton.setToolTipText(MessagesGui.getString("FtpPanel.connectTooltip"));
				connectButton.setBorderPainted(false);
        saveButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
        saveButton.setHorizontalTextPosition(AbstractButton.CENTER);
				saveButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        saveButton.setActionCommand("save");
				saveButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
				saveButton.setBorderPainted(false);
				// The firewall tab has its own save, new and delete buttons; they appear on the
				// toolbar only while that tab is selected.
				saveFireButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
        saveFireButton.setHorizontalTextPosition(AbstractButton.CENTER);
				saveFireButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        saveFireButton.setActionCommand("saveFire");
				saveFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
				saveFireButton.setBorderPainted(false);
				newHostButton = new JButton(MessagesGui.getString("FtpProfiles.newHost"), Images.NEW24);
        newHostButton.setHorizontalTextPosition(AbstractButton.CENTER);
				newHostButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        newHostButton.setActionCommand("newHost");
				newHostButton.setToolTipText(MessagesGui.getString("FtpProfiles.newHost"));
				newHostButton.setBorderPainted(false);
				newFireButton = new JButton(MessagesGui.getString("FtpProfiles.newFire"), Images.NEW24);
        newFireButton.setHorizontalTextPosition(AbstractButton.CENTER);
				newFireButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        newFireButton.setActionCommand("newFire");
				newFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.newFire"));
				newFireButton.setBorderPainted(false);
        delButton = new JButton(MessagesGui.getString("All.deleteProfile"), Images.CUT24);
        delButton.setHorizontalTextPosition(AbstractButton.CENTER);
				delButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        delButton.setActionCommand("deleteProfile");
				delButton.setBorderPainted(false);
				delFireButton = new JButton(MessagesGui.getString("All.deleteProfile"), Images.CUT24);
        delFireButton.setHorizontalTextPosition(AbstractButton.CENTER);
				delFireButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        delFireButton.setActionCommand("deleteFirewallProfile");
				delFireButton.setBorderPainted(false);
				toolBar = new JToolBar();
				toolBar.setFloatable(false);
				// The connect button is left out when Programs.getProgram() returns the one name
				// checked here. The tab change listener repeats this test when it rebuilds the
				// toolbar.
				if(!Programs.getProgram().equals("JaBack")) {
					toolBar.add(connectButton);
					toolBar.addSeparator();
				}
				toolBar.add(saveButton);
				toolBar.addSeparator();
				toolBar.add(newHostButton);
				toolBar.addSeparator();
				toolBar.add(delButton);
				toolBar.setBorderPainted(false);
				// The help button is kept off the toolbar, so rebuilding the toolbar on a tab
				// switch never removes it.
				helpButton = new JButton(Images.HELP24);
        helpButton.setActionCommand("help");
				helpButton.setToolTipText(MessagesGui.getString("FtpProfiles.helpTip"));
				helpButton.setBorderPainted(false);
   }
   
   private void constructCenter() {
  	 		profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"));
  	 		fireProfileLabel = new JLabel(MessagesGui.getString("FtpProfiles.firewallLabel"));
  	 		hostLabel = new JLabel(MessagesGui.getString("All.hostLabel"));
  	 		portLabel = new JLabel(MessagesGui.getString("All.portLabel"));
  	 		fireHostLabel = new JLabel(MessagesGui.getString("All.hostLabel"));
  	 		userLabel = new JLabel(MessagesGui.getString("All.userLabel"));
  	 		fireUserLabel = new JLabel(MessagesGui.getString("All.userLabel"));
  	 		locDirLabel = new JLabel(MessagesGui.getString("Ftp.localDirLabel"));
  	 		remDirLabel = new JLabel(MessagesGui.getString("Ftp.remoteDirLabel"));
  	 		passwordLabel = new JLabel(MessagesGui.getString("All.passwordLabel"));
  	 		firePasswordLabel = new JLabel(MessagesGui.getString("All.passwordLabel"));
  	 		accountLabel = new JLabel(MessagesGui.getString("FtpProfiles.accountLabel"));
  	 		firewallLabel = new JLabel(MessagesGui.getString("FtpProfiles.firewallLabel"));
  	 		firewallTypeLabel = new JLabel(MessagesGui.getString("FtpProfiles.firewallTypeLabel"));
  	 		firePortLabel = new JLabel(MessagesGui.getString("All.portLabel"));
  	 		commandLabel = new JLabel(Messages.getString("FtpConnect.customFirewall"),JLabel.RIGHT);
  	 		listStyleLabel = new JLabel(MessagesGui.getString("FtpProfiles.listType"),JLabel.RIGHT);
  	 		timeoutLabel = new JLabel(MessagesGui.getString("FtpProfiles.dataTimeoutLab"),JLabel.RIGHT);
  	 		serverTypeLabel = new JLabel(MessagesGui.getString("FtpProfiles.serverTypeLabel"),JLabel.RIGHT);
  	 		encodingLabel = new JLabel("Encoding",JLabel.RIGHT);
  	 		profileText = new JTextField(20);
  	 		fireProfileText = new JTextField(20);
  	 		hostText = new JTextField(20);
  	 		portText = new JTextField(5);
  	 		// 21 is also set again by newProfile and is the fallback port in loadProfileData.
  	 		portText.setText("21");
  	 		fireHostText = new JTextField(20);
  	 		userText = new JTextField(10);
  	 		fireUserText = new JTextField(10);
  	 		firePortText = new JTextField(5);
  	 		accountText = new JTextField(10);
  	 		remDirText = new JTextField(20);
  			locDirText = new JTextField(20);
  	 		timeoutText = new JTextField(7);
  	 		// The timeout field uses an IntegerDocument model. 65 matches the fallback
  	 		// loadProfileData uses when a profile has no _timeout key.
  	 		timeoutText.setDocument(new IntegerDocument());
  	 		timeoutText.setText("65");
  	 		passwordText = new JPasswordField(10);
  	 		firePasswordText = new JPasswordField(10);
  	 		firewallCombo = new JComboBox();
  	 		// The firewall type choices come from FtpConnect.fireTypeItems. firewallCombo starts
  	 		// empty and is filled by loadFireData and newFirewall.
  	 		firewallTypeCombo = new JComboBox(FtpConnect.fireTypeItems);
  	 		listStyleCombo = new JComboBox(listStyleItems);
  	 		serverTypeCombo = new JComboBox(serverTypeItems);
  	 		encodingCombo = new JComboBox(encodingItems);
  	 		encodingCombo.setEditable(true);
  	 		commandArea = new JTextArea(6,30);
  	 		commandArea.setEditable(true);
  	 		commandPane = new JScrollPane(commandArea);
  	 		passiveCheck = new JCheckBox(MessagesGui.getString("Ftp.passiveMode"));
  	 		
  	 		// len adjust
   			// get max preferred label size for flush right text
   			int stretchy = 5;
   			// Finds the widest preferred width among the host tab labels. Each row then pads its
   			// label with a strut so that every field starts at the same x position.
   			int biggestLabelSize = Math.max(	locDirLabel.getPreferredSize().width,
   																				remDirLabel.getPreferredSize().width);
   			biggestLabelSize = Math.max(	biggestLabelSize,
   																		profileLabel.getPreferredSize().width);
   			biggestLabelSize = Math.max(	biggestLabelSize,
   																		hostLabel.getPreferredSize().width);
   			biggestLabelSize = Math.max(	biggestLabelSize,
   																		portLabel.getPreferredSize().width);
   			biggestLabelSize = Math.max(	biggestLabelSize,
   																		userLabel.getPreferredSize().width);
   			biggestLabelSize = Math.max(	biggestLabelSize,
   																		passwordLabel.getPreferredSize().width);
   			biggestLabelSize = Math.max(	biggestLabelSize,
   																		accountLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(	biggestLabelSize,
   																		firewallLabel.getPreferredSize().width);
   			biggestLabelSize = Math.max(	biggestLabelSize,
   																		firewallTypeLabel.getPreferredSize().width);
   			biggestLabelSize = Math.max(	biggestLabelSize,
   																		listStyleLabel.getPreferredSize().width);
   			biggestLabelSize = Math.max(	biggestLabelSize,
   																		serverTypeLabel.getPreferredSize().width);

  	 		//--- hostPanel
  			hostPanel = new JPanel(new BorderLayout());
  			
  			// hostList
  			hostModel = new DefaultListModel();
   		hostList = new JList(hostModel);
   		// The prototype string sets a fixed cell size instead of measuring every entry, so names
   		// longer than it are cut off in the list.
   		hostList.setPrototypeCellValue("long profile name here");
  	 	hostScrollPane	= new JScrollPane(hostList);
  	 	hostPanel.add(hostScrollPane, BorderLayout.WEST);
  			
  	 	// hostSettingsPanel
  	 		JPanel p1c = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		p1c.add(profileLabel);
  	 		// The strut width is stretchy + biggestLabelSize - this label's width, so label plus
  	 		// strut always equals biggestLabelSize + 5. For example, a widest label of 120 and
  	 		// this label at 80 give a 45 pixel strut, 125 in total.
  	 		p1c.add(Box.createHorizontalStrut(	(stretchy+(profileLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		p1c.add(profileText);
  	 		
  	 		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		p1.add(hostLabel);
  	 		p1.add(Box.createHorizontalStrut(	(stretchy+(hostLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		p1.add(hostText);
  	 		p1.add(GuiUtils.getVariableLabel());
  	 		
  	 		JPanel p1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		p1b.add(portLabel);
  	 		p1b.add(Box.createHorizontalStrut(	(stretchy+(portLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		p1b.add(portText);
  	 		p1b.add(GuiUtils.getVariableLabel());
  	 	
  	 		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		p2.add(userLabel);
  	 		p2.add(Box.createHorizontalStrut(	(stretchy+(userLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		p2.add(userText);
  	 		p2.add(GuiUtils.getVariableLabel());
  	 	
  	 		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		p3.add(passwordLabel);
  	 		p3.add(Box.createHorizontalStrut(	(stretchy+(passwordLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		p3.add(passwordText);
  	 		p3.add(GuiUtils.getVariableLabel());
  	 	
  	 		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		p4.add(accountLabel);
  	 		p4.add(Box.createHorizontalStrut(	(stretchy+(accountLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		p4.add(accountText);
  	 		
  	 		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		p5.add(locDirLabel);
  	 		p5.add(Box.createHorizontalStrut(	(stretchy+(locDirLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		p5.add(locDirText);
  	 	
  	 		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		p6.add(remDirLabel);
  	 		p6.add(Box.createHorizontalStrut(	(stretchy+(remDirLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		p6.add(remDirText);
  	 		
  	 		JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		p7.add(firewallLabel);
  	 		p7.add(Box.createHorizontalStrut(	(stretchy+(firewallLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		p7.add(firewallCombo);
  	 		p7.add(passiveCheck);
  	 		
  	 		JPanel p8a = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		p8a.add(serverTypeLabel);
  	 		p8a.add(Box.createHorizontalStrut(	(stretchy+(serverTypeLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		p8a.add(serverTypeCombo);
  	 		
  	 		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		p8.add(listStyleLabel);
  	 		p8.add(Box.createHorizontalStrut(	(stretchy+(listStyleLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		p8.add(listStyleCombo);
  	 		
  	 		// Eleven grid rows, one for each row panel added below, in the order they appear on
  	 		// screen.
  	 		hostSettingsPanel = new JPanel(new GridLayout(11,1));
  	 		hostSettingsPanel.add(p1c);
  	 		hostSettingsPanel.add(p1);
  	 		hostSettingsPanel.add(p1b);
  	 		hostSettingsPanel.add(p2);
  	 		hostSettingsPanel.add(p3);
  	 		hostSettingsPanel.add(p4);
  	 		hostSettingsPanel.add(p5);
  	 		hostSettingsPanel.add(p6);
  	 		hostSettingsPanel.add(p7);
  	 		hostSettingsPanel.add(p8a);
  	 		hostSettingsPanel.add(p8);
  	 		hostPanel.add(hostSettingsPanel, BorderLayout.CENTER);
  	 		//--- end of hostPanel

   			// len adjust
   			// get max preferred label size for flush right text
   			biggestLabelSize = Math.max(	fireProfileLabel.getPreferredSize().width, 
   																		fireHostLabel.getPreferredSize().width);
   			// The width is worked out again for the firewall tab labels alone, so its fields line
   			// up among themselves regardless of the host tab.
   			biggestLabelSize = Math.max(	biggestLabelSize, 
   																		fireUserLabel.getPreferredSize().width);
   			biggestLabelSize = Math.max(	biggestLabelSize, 
   																		firePasswordLabel.getPreferredSize().width);
   			biggestLabelSize = Math.max(	biggestLabelSize, 
   																		firewallTypeLabel.getPreferredSize().width);
   			biggestLabelSize = Math.max(	biggestLabelSize, 
   																		firePortLabel.getPreferredSize().width);
   			
   			//--- firePanel
  			firePanel = new JPanel(new BorderLayout());
  			
  			// fireList
  			fireModel = new DefaultListModel();
   		fireList = new JList(fireModel);
   		fireList.setPrototypeCellValue("long profile name here");
  	 	fireScrollPane	= new JScrollPane(fireList);
  	 	firePanel.add(fireScrollPane, BorderLayout.WEST);
  	 	
  	 	//--- fireSettingsPanel
  			fireSettingsPanel = new JPanel(new GridLayout(7,1));
  	 		JPanel q1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		q1b.add(fireProfileLabel);
  	 		q1b.add(Box.createHorizontalStrut(	(stretchy+(fireProfileLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		q1b.add(fireProfileText);
  	 	
  	 		JPanel q1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		q1.add(fireHostLabel);
  	 		q1.add(Box.createHorizontalStrut(	(stretchy+(fireHostLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		q1.add(fireHostText);
  	 	
  	 		JPanel q2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		q2.add(fireUserLabel);
  	 		q2.add(Box.createHorizontalStrut(	(stretchy+(fireUserLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		q2.add(fireUserText);
  	 	
  	 		JPanel q3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		q3.add(firePasswordLabel);
  	 		q3.add(Box.createHorizontalStrut(	(stretchy+(firePasswordLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		q3.add(firePasswordText);
  	 	
  	 		JPanel q4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		q4.add(firewallTypeLabel);
  	 		q4.add(Box.createHorizontalStrut(	(stretchy+(firewallTypeLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		q4.add(firewallTypeCombo);
   	 	
  	 		JPanel q5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		q5.add(firePortLabel);
  	 		q5.add(Box.createHorizontalStrut(	(stretchy+(firePortLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		q5.add(firePortText);
   	 	
  	 		JPanel q11 = new JPanel(new FlowLayout(FlowLayout.CENTER));
  	 		q11.add(commandLabel);
  	 		q11.add(GuiUtils.getVariableLabel());
   	 	
  	 		// Rows are added as profile, host, port, user, password, type, then the custom command
  	 		// label; this is not the order in which the row panels were built.
  	 		fireSettingsPanel.add(q1b);
  	 		fireSettingsPanel.add(q1);
  	 		fireSettingsPanel.add(q5);
  	 		fireSettingsPanel.add(q2);
  	 		fireSettingsPanel.add(q3);
  	 		fireSettingsPanel.add(q4);
  	 		fireSettingsPanel.add(q11);
  	 		
  	 		JPanel q7 = new JPanel(new FlowLayout(FlowLayout.CENTER));
  	 		// The command area goes in the south of r1 rather than in a grid cell, so it keeps its
  	 		// 6x30 size.
  	 		q7.add(commandPane);
  	 		
  	 		JPanel r1 = new JPanel(new BorderLayout());
  	 		r1.add(fireSettingsPanel, BorderLayout.CENTER);
  	 		r1.add(q7, BorderLayout.SOUTH);
  	 		
  	 		firePanel.add(r1, BorderLayout.CENTER);
  	 	//--- end of fireSettingsPanel
  	 	//--- end of firePanel
  	 	
  	 	// len adjust
   			// get max preferred label size for flush right text
   			biggestLabelSize = Math.max(	timeoutLabel.getPreferredSize().width,
   																				encodingLabel.getPreferredSize().width);
   			// The connection tab aligns only the timeout and encoding labels against each other.
   			biggestLabelSize = Math.max(	biggestLabelSize,
   																		timeoutLabel.getPreferredSize().width);
			
   		// Ten grid rows but only two are filled, so each filled row takes a tenth of the tab's
   		// height.
   		JPanel connPanel = new JPanel(new GridLayout(10,1));
  	 	JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		p9.add(timeoutLabel);
  	 		p9.add(Box.createHorizontalStrut(	(stretchy+(timeoutLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		p9.add(timeoutText);
  	 	JPanel p9a = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	 		p9a.add(encodingLabel);
  	 		p9a.add(Box.createHorizontalStrut(	(stretchy+(encodingLabel.getPreferredSize().width*(-1)))+biggestLabelSize));
  	 		p9a.add(encodingCombo);
  	 		connPanel.add(p9);
  	 		connPanel.add(p9a);
  	 	
  		mainTabbedPane = new JTabbedPane();
  		mainTabbedPane.add(hostPanel, MessagesGui.getString("FtpPanel.hostPanelTabTitle"));
  		mainTabbedPane.add(firePanel, MessagesGui.getString("FtpPanel.firePanelTabTitle"));
  		// Tab indices are 0 host, 1 firewall, 2 connection. The tab change listener and the
  		// saveFire branch of actionPerformed depend on these indices.
  		mainTabbedPane.add(connPanel, MessagesGui.getString("SFtpProfiles.sshConPanelTabTitle"));
  }
   
   public void constructListeners() {
   		try {
      	mainTabbedPaneChangeListener();
   		// Every button reports to this dialog's actionPerformed.
   		connectButton.addActionListener(this);
   		newHostButton.addActionListener(this);
   		newFireButton.addActionListener(this);
   		saveButton.addActionListener(this);
   		saveFireButton.addActionListener(this);
   		delButton.addActionListener(this);
   		delFireButton.addActionListener(this);
   		helpButton.addActionListener(this);
   		// Only these four fields get the clipboard mouse listener.
   		hostText.addMouseListener(new CopyPasteClipboard(hostText));
   		userText.addMouseListener(new CopyPasteClipboard(userText));
   		locDirText.addMouseListener(new CopyPasteClipboard(locDirText));
   		remDirText.addMouseListener(new CopyPasteClipboard(remDirText));
   		
   		hostList.addListSelectionListener(new ListSelectionListener() {
   			public void valueChanged(ListSelectionEvent e) {
   				// After the last entry is removed the model is empty and nothing is selected, so
   				// returning here avoids calling toString on a null selection.
   				if(hostModel.getSize() == 0) return; 
   				String profile = hostList.getSelectedValue().toString();
   				// Fills the host form from the file, then records this name as last_profile.
   				loadProfileData(profile);
   				
   				// set and save last profile key
   				Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH,null);
   				// Every selection change reloads and rewrites the whole host file just to update
   				// last_profile.
   				props.put("last_profile", profile);
   				UtilityMethods.saveProperties(props,Paths.FTP_PROFILES_FILEPATH,"Host_Data");
   			}
   		});
   		
   		fireList.addListSelectionListener(new ListSelectionListener() {
   			public void valueChanged(ListSelectionEvent e) {
   				if(fireModel.getSize() == 0) return; 
   				// Same flow as the host list. loadFireData later reads this last_profile to
   				// restore the selection.
   				String profile = fireList.getSelectedValue().toString();
   				loadFireProfileData(profile);
   				
   				// set and save last profile key
   				Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH,null);
   				fireProps.put("last_profile", profile);
   				UtilityMethods.saveProperties(fireProps,Paths.FTP_FIREWALL_PROFILES_FILEPATH,"Firewall_Data");
   			}
   		});
   		} catch (Exception e) {
      	JOptionPane.showMessageDialog(null, e.toString(),
  											MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
      	Log.debug(e);
      }
   }
   
   public void desktopConfiguration() {
		JPanel p = new JPanel(new BorderLayout(10, 10));
			p.add(toolBar, BorderLayout.WEST);
			JPanel p1 = new JPanel();
			p1.add(helpButton);
			// The feedback button is built from this class's fully qualified name.
			p1.add(new FeedBack(this.getClass().getName()).getButton());
			p.add(p1, BorderLayout.EAST);
		getContentPane().add(p, BorderLayout.NORTH);
      getContentPane().add(mainTabbedPane, BorderLayout.CENTER);  
	}
	
	/**
	 * Closes the dialog through dispose; any exception is only logged.
	 */
	public void selectedExit() {
			try { 
				dispose();
			} catch (Exception e) {
				Log.debug(e);
			}
	}

   /**
    * Branches on the action command strings set in constructMainframe; any exception shows an
    * error dialog and is logged.
    */
   public void actionPerformed(ActionEvent ae) {
      try {
         String cmd = ae.getActionCommand();
         if (cmd.equals("help")) {
            new HelpFile(MessagesGui.getString("FtpProfiles.ftpProfiles"));
         } else if(cmd.equals("connect")) {  // connect
         		// An index of -1 means no profile is selected, so the user is told to pick one.
         		if(hostList.getSelectedIndex() == -1) {  // none is selected
         			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.plsSelProMsg"),
   											MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
   					return;
         		}
         		// Writes the form, including a renamed profile, to the file before connecting. The
         		// name is read after saving because a rename in saveHostData moves the selection
         		// to the new name.
         		saveHostData();  // call to save newly entered data before connect
         		String profile = hostList.getSelectedValue().toString();
   				connect(profile);
         } else if(cmd.equals("newHost")) {  // new
         		newProfile();
         } else if(cmd.equals("newFire")) {  // new
         		newFirewall();
         } else if(cmd.equals("save")) {  // save
         		saveHostData();
         } else if(cmd.equals("saveFire")) {  // save
         		saveFirewallData();
         		// Switches back to the host tab; the tab change listener then restores the host
         		// toolbar buttons.
         		mainTabbedPane.setSelectedIndex(0);
         } else if(cmd.equals("deleteProfile")) {  // delete Profile
    			int size = hostModel.getSize();  // number of profiles
    			if(size == 0) return;  // no profiles
    			// Only an explicit Yes goes on to delete. Closing the confirm dialog returns
    			// CLOSED_OPTION, which stops the delete.
    			int del = JOptionPane.showConfirmDialog(null,
    					MessagesGui.getString("EmailNotify.confirmDelete"),
    					MessagesGui.getString("EmailNotify.confirmDelete"),
    					JOptionPane.YES_NO_OPTION);
    			if(del != JOptionPane.YES_OPTION) return;
    			// The selected name and index are read before the selection is moved below.
    			String profile = hostList.getSelectedValue().toString();
    			int ind = hostList.getSelectedIndex();
    			// Moves the selection off the row being deleted so the listener loads another
    			// profile. Any row but the first jumps to row 0; the first row jumps to row 1 when
    			// one exists. Example with three rows: deleting row 2 selects 0 and removes 2;
    			// deleting row 0 selects 1 and removes 0, so the former row 1 becomes row 0 and
    			// stays selected.
    			if(ind != 0) hostList.setSelectedIndex(0);  // interim for non top selection
    			if(ind == 0 && size > 1) hostList.setSelectedIndex(1); // select second from top
    			// Removing the only row leaves an empty model, and the selection listener returns
    			// early on that.
    			hostModel.remove(ind);
    			// The keys are removed from the file only after the list entry is gone.
    			delProfile(profile);
         } else if(cmd.equals("deleteFirewallProfile")) {  // delete FirewallProfile
    			int size = fireModel.getSize();  // number of profiles
    			if(size == 0) return;  // no profiles
    			int del = JOptionPane.showConfirmDialog(null,
    					MessagesGui.getString("EmailNotify.confirmDelete"),
    					MessagesGui.getString("EmailNotify.confirmDelete"),
    					JOptionPane.YES_NO_OPTION);
    			if(del != JOptionPane.YES_OPTION) return;
    			String profile = fireList.getSelectedValue().toString();
    			int ind = fireList.getSelectedIndex();
    			// Same selection shift as the host delete above, applied to the firewall list.
    			if(ind != 0) fireList.setSelectedIndex(0);  // interim for non top selection
    			if(ind == 0 && size > 1) fireList.setSelectedIndex(1); // select second from top
    			fireModel.remove(ind);
    			delFireProfile(profile);
    			// The deleted name is also removed from the host tab's firewall choices.
    			firewallCombo.removeItem(profile);
         }
      } catch(Exception e) {
      	JOptionPane.showMessageDialog(null, e.toString(),
  											MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
      	Log.debug(e);
      }
   }

   /**
    * Shows a waiting message in the shared status label, starts the connection task for the given
    * profile name and closes this dialog.
    */
   public void connect(String profile) {
   		try {
   			GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpProfiles.waitConnMsg"));
   			// java.util.Timer runs the task on its own background thread. A delay of 0 starts it
   			// at once, and the dialog is disposed without waiting for it to finish.
   			Timer timer = new Timer();  // run this gui on a separate thread as a Timer
						ConnectThread Task = new ConnectThread(profile);
  					timer.schedule(Task,0);  // start immediately
  					
  					dispose();
   		} catch (Exception e) {
      		Log.debug(e);
   		}
   }
	 
	 /**
	  * Rebuilds the toolbar to match the selected tab: the host buttons for index 0 and the
	  * firewall buttons for index 1. Index 2 leaves the toolbar as it was.
	  */
	 private void mainTabbedPaneChangeListener() {  // swap toolbar buttons with the selected tab
			try {
				mainTabbedPane.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						if(mainTabbedPane.getSelectedIndex() == 0) {  // host pane
						toolBar.removeAll();  // remove all tools
						if(!Programs.getProgram().equals("JaBack")) {
  					  toolBar.add(connectButton);
  				      toolBar.addSeparator();
  					}
  					  toolBar.add(saveButton);
  				      toolBar.addSeparator();
  					  toolBar.add(newHostButton);
  				      toolBar.addSeparator();
  				      toolBar.add(delButton);
  				      // Revalidate so the toolbar lays out the newly added buttons.
  				      toolBar.revalidate();
						}
						if(mainTabbedPane.getSelectedIndex() == 1) {  // fire pane
						toolBar.removeAll();  // remove all tools
						if(!Programs.getProgram().equals("JaBack")) {
  					  toolBar.add(connectButton);
  				      toolBar.addSeparator();
  					}
  					  toolBar.add(saveFireButton);
  				      toolBar.addSeparator();
  					  toolBar.add(newFireButton);
  				      toolBar.addSeparator();
  				      toolBar.add(delFireButton);
  				      toolBar.revalidate();
					}
			 	}
			});
			} catch (Exception e) {
				Log.debug(e);
			}
		}

	/**
	 * Fills the host list with the names from the file's profile_ keys, in sorted order; it
	 * selects nothing.
	 */
	private void loadHostData() {  // populate the host profile list
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH,null);
			// createNewFile returns true only when the file did not exist and has just been
			// created. In that case an empty property set is written and the list stays empty, so
			// the constructor then asks for a new profile.
			if(new File(Paths.FTP_PROFILES_FILEPATH).createNewFile()) {  // no file so populate an empty one
				UtilityMethods.saveProperties(props,Paths.FTP_PROFILES_FILEPATH,"Host_Data");
				return;
			}
			// Reads the file again now that it is known to exist; the first read is not used in
			// this branch.
			props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH,null);
			ArrayList list = new ArrayList();
			Enumeration enumer = props.propertyNames();
     	while(enumer.hasMoreElements()) {
        	String key = (String)enumer.nextElement();
        	// Only profile_ keys name profiles; their values are the names shown in the list.
        	if(key.startsWith("profile_")) {
        		list.add(props.getProperty(key));
        	}
     	}
     	// sort profiles alphabetically
     	Collections.sort(list);
     	for(int i=0; i<list.size(); i++) {
     		hostModel.addElement(list.get(i));
     	}
		} catch(Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * Fills the firewall list and the host firewall combo from the firewall file, then restores
	 * and loads the last used firewall profile.
	 */
	private void loadFireData() {
		 try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH,null);
			if(new File(Paths.FTP_FIREWALL_PROFILES_FILEPATH).createNewFile()) {  // no file so populate an empty one
				UtilityMethods.saveProperties(fireProps,Paths.FTP_FIREWALL_PROFILES_FILEPATH,"Firewall_Data");
			} else {
					fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH,null);
					// In this branch the localized "none" entry is index 0 of the combo.
					// newProfile and saveHostProfile use index 0 as the default when no firewall
					// is chosen.
					firewallCombo.addItem(MessagesGui.getString("All.none"));
					Enumeration enumer = fireProps.propertyNames();
     				while(enumer.hasMoreElements()) {
        				String key = (String)enumer.nextElement();
        				if(key.startsWith("profile_")) {
        					// Firewall names are added in Properties enumeration order, with no
        					// sorting.
        					fireModel.addElement(fireProps.getProperty(key));
        					firewallCombo.addItem(fireProps.getProperty(key));
        				}
     				}
			}
			// select the last used firewall profile
      		String profile = fireProps.getProperty("last_profile");
      		// Selecting the value fires the list listener, which loads the profile and writes
      		// last_profile. The direct load below fills the form as well.
      		fireList.setSelectedValue(profile,true);
      		loadFireProfileData(profile);
		} catch (Exception e) {
			Log.debug(e);
		}
	}
   
 /**
  * Asks for a name, adds it to the list and selects it, then resets some form fields to defaults.
  * Nothing is written to the file until Save.
  */
 private void newProfile() {
 	try {
 			JTextField tf= new JTextField(10);
 			String profile = JOptionPane.showInputDialog(tf,MessagesGui.getString("FtpProfiles.enterProfileName"));
 			// A cancelled dialog returns null and an empty entry gives "", and both end with no
 			// change.
 			if(profile == null || profile.length() == 0) return;
 			// A name already stored in the file is rejected without a message.
 			if(isValidName(profile) == false) return;
    		hostModel.addElement(profile);
    		hostList.setSelectedValue(profile,true);  // new profile selected
    		// set default ui values
    		profileText.setText(profile);
    		firewallCombo.setSelectedIndex(0);
    		listStyleCombo.setSelectedIndex(0);
    		passiveCheck.setSelected(true);
    		portText.setText("21");
    		JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterProfileData"),
  						MessagesGui.getString("FtpProfiles.enterProfileData"), JOptionPane.INFORMATION_MESSAGE);
 	} catch (Exception e) {
 		Log.debug(e);
 	}
 }
 
 /**
  * Adds a new firewall name to the list and to the host firewall combo; nothing is written to the
  * file until that tab's Save.
  */
 private void newFirewall() {
 	try {
 			JTextField tf= new JTextField(10);
 			String profile = JOptionPane.showInputDialog(tf,MessagesGui.getString("FtpProfiles.enterProfileName"));
 			if(profile == null || profile.length() == 0) return;
 			if(isValidFireName(profile) == false) return;
    		fireModel.addElement(profile);
    		fireList.setSelectedValue(profile,true);  // new profile selected
    		// The new name is offered in the host firewall combo at once, before it is saved.
    		firewallCombo.addItem(profile);
    		firewallTypeCombo.setSelectedIndex(0);
    		JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterFirewallData"),
  						MessagesGui.getString("FtpProfiles.enterFirewallData"), JOptionPane.INFORMATION_MESSAGE);
 	} catch (Exception e) {
 		Log.debug(e);
 	}
 }
 
 /**
  * Returns false only when some profile_ value equals the name exactly, case included. It returns
  * true when the file has just been created, when there is no match, or when reading fails. A
  * missing file is created as a side effect.
  */
 public boolean isValidName(String profile) {
 	try {
 			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH,null);
 			if(new File(Paths.FTP_PROFILES_FILEPATH).createNewFile()) {  // no file yet, so any name is free
				return true;
			}
			props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH,null);
 			Enumeration enumer = props.propertyNames();
     		while(enumer.hasMoreElements()) {
        		String key = (String)enumer.nextElement();
        		if(key.startsWith("profile_")) {
        			String value = props.getProperty(key);
        			if(value.equals(profile)) {
        				return false;
        			}
        		}
     		}
 	} catch (Exception e) {
 		Log.debug(e);
 	}
 	return true;
 }

/**
 * Same rule as isValidName, checked against the firewall profile file.
 */
public boolean isValidFireName(String profile) {
 	try {
 			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH,null);
 			if(new File(Paths.FTP_FIREWALL_PROFILES_FILEPATH).createNewFile()) {  // no file yet, so any name is free
				return true;
			}
			fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH,null);
 			Enumeration enumer = fireProps.propertyNames();
     		while(enumer.hasMoreElements()) {
        		String key = (String)enumer.nextElement();
        		if(key.startsWith("profile_")) {
        			String value = fireProps.getProperty(key);
        			if(value.equals(profile)) {
        				return false;
        			}
        		}
     		}
 	} catch (Exception e) {
 		Log.debug(e);
 	}
 	return true;
 }
 
 /**
  * Saves the form under the name typed in the profile field. If that name differs from the
  * selected list entry, the profile is renamed.
  */
 private void saveHostData() {
 	try {
 		// The name field holds the new name; the selected list entry is the old one.
 		String profile = profileText.getText();  // new profile name
 		String profile_old = profile;  // normally the same
 		if(hostList.getSelectedValue() != null) {
 			profile_old = hostList.getSelectedValue().toString();  // select in the list
 		}
 		// Keys are written under the new name first; the old name's keys stay until delProfile
 		// runs.
 		saveHostProfile(profile);
 		if(!profile.equals(profile_old)) {  // change profile name
 			// keep the old profile when the new name did not reach the file
 			if(UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH,null).getProperty("profile_"+profile) == null) return;
 			// Example rename from "alpha" to "beta": beta's keys are saved, alpha's keys are
 			// removed, "beta" is added and selected, and then "alpha" is removed from the list.
 			delProfile(profile_old);  // so must remove old one
    		hostModel.addElement(profile);
    		// Selecting the new entry before removing the old one keeps something selected, and
    		// the listener loads the just-saved profile.
    		hostList.setSelectedValue(profile,true);  // select in the list
    		hostModel.removeElement(profile_old);
 		}
 	} catch (Exception e) {
 		Log.debug(e);
 	}
 }
 
 /**
  * Loads the whole file, overwrites this profile's keys with the form values and writes it all
  * back, so other profiles' keys are kept.
  */
 private void saveHostProfile(String profile) {
  	try {
 		Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH,null);
 		
 		// key and value storage
 		String key, value;
 		// profile_<name> maps to the name itself; it is the key the list loaders scan for.
 		key = new StringBuffer("profile_").append(profile).toString();//name
 		value = profile;
 		props.put(key,value);
 		// Saving also makes this profile the last used one.
 		key = "last_profile";//name
 		props.put(key,profile);
 		key = new StringBuffer(profile).append("_host").toString();//host
 		value = hostText.getText();
 		props.put(key,value);
 		key = new StringBuffer(profile).append("_port").toString();//port
 		value = portText.getText();
 		props.put(key,value);
 		key = new StringBuffer(profile).append("_username").toString();//username
 		value = userText.getText();
 		props.put(key,value);
 		key = new StringBuffer(profile).append("_password").toString();//password
 		// The password's char array is turned into a String so it can be stored. It is encrypted
 		// only when the global setting returns the string "true"; otherwise it is stored as typed.
 		value = new String(passwordText.getPassword());  // readable for encryption
 		if(SettingsWindow.encryptPasswords().equals("true")) {
 					value = PasswordEncDec.encryptPassword(value);  // encrypted
 		}
 		props.put(key,value);
 		key = new StringBuffer(profile).append("_locDir").toString();//locDir
 		value = locDirText.getText();
 		props.put(key,value);
 		key = new StringBuffer(profile).append("_remDir").toString();//remDir
 		value = remDirText.getText();
 		props.put(key,value);
 		key = new StringBuffer(profile).append("_account").toString();//account
 		value = accountText.getText();
 		props.put(key,value);
 		key = new StringBuffer(profile).append("_timeout").toString();
 		value = timeoutText.getText();
 		props.put(key,value);
 		key = new StringBuffer(profile).append("_encoding").toString();
 		value = encodingCombo.getSelectedItem().toString();
 		props.put(key,value);
 		key = new StringBuffer(profile).append("_serverType").toString();
 		value = serverTypeCombo.getSelectedItem().toString();
 		props.put(key,value);
		key = new StringBuffer(profile).append("_listStyle").toString();
 		value = listStyleCombo.getSelectedItem().toString();
 		// Stores the message key for the displayed text, so loadProfileData can turn it back into
 		// text for whatever locale is current.
 		props.put(key,Messages.getKey(value));  // handle locales
		key = new StringBuffer(profile).append("_passive").toString();
 		value = new Boolean(passiveCheck.isSelected()).toString();
 		props.put(key,value);
 		key = new StringBuffer(profile).append("_firewall").toString();
 		// With nothing selected, index 0 is forced so that getSelectedItem does not return null.
 		if(firewallCombo.getSelectedIndex() == -1) {
 			firewallCombo.setSelectedIndex(0);
 		}
 		value = firewallCombo.getSelectedItem().toString();
 		// A choice equal to Messages' text for All.none is stored as the key "All.none";
 		// loadProfileData maps it back.
 		if(value.equals(Messages.getString("All.none"))) value = "All.none";  // handle locales
 		props.put(key,value);
 		
 		UtilityMethods.saveProperties(props,Paths.FTP_PROFILES_FILEPATH,"Host_Data");
  	} catch(Exception e) {
      	Log.debug(e);
    }
 }
 
 /**
  * Same save-then-rename flow as saveHostData, for the firewall tab. Here the new name's presence
  * in the file is not checked before the old one is deleted.
  */
 private void saveFirewallData() {
 	try {
 		String profile = fireProfileText.getText();  // new profile name
 		String profile_old = profile;  // normally the same
 		if(fireList.getSelectedValue() != null) {
 			profile_old = fireList.getSelectedValue().toString();  // select in the list
 		}
 		saveFirewallProfile(profile);
 		if(!profile.equals(profile_old)) {  // change profile name
 			delFireProfile(profile_old);  // so must remove old one
    		fireModel.addElement(profile);
    		fireList.setSelectedValue(profile,true);  // select in the list
 			fireModel.removeElement(profile_old);
    		// The combo entry is renamed too. Host profiles whose _firewall key holds the old name
    		// keep that value in their file, since nothing here rewrites it.
    		firewallCombo.addItem(profile);
    		firewallCombo.removeItem(profile_old);
 		}
 	} catch (Exception e) {
 		Log.debug(e);
 	}
 }
 
 private void saveFirewallProfile(String profile) {
  	try {
 		Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH,null);
 
 		// save profile name
		String key = new StringBuffer("profile_").append(profile).toString();
		String value = profile;
 		fireProps.put(key, value);
 		// save last used firewall profile name
		key = "last_profile";
 		fireProps.put(key, value);
 		
 		// key and value storage
 		key = new StringBuffer(profile).append("_host").toString();//firewall_host
 		value = fireHostText.getText();
 		fireProps.put(key,value);
 		key = new StringBuffer(profile).append("_port").toString();//firewall port
 		value = firePortText.getText();
 		fireProps.put(key,value);
 		key = new StringBuffer(profile).append("_type").toString();//firewall_type
 		value = firewallTypeCombo.getSelectedItem().toString();
 		// The custom firewall type is stored as its message key instead of the localized text;
 		// loadFireProfileData reverses this.
 		if(value.equals(Messages.getString("FtpConnect.customFirewall"))) value = "FtpConnect.customFirewall";  // handle locales
 		fireProps.put(key,value);
 		key = new StringBuffer(profile).append("_username").toString();
 		value = fireUserText.getText();
 		fireProps.put(key,value);
 		key = new StringBuffer(profile).append("_password").toString();
 		value = new String(firePasswordText.getPassword());   // readable for encryption
 		if(SettingsWindow.encryptPasswords().equals("true")) {
 					value = PasswordEncDec.encryptPassword(value);
 		}
 		fireProps.put(key,value);
 		key = new StringBuffer(profile).append("_customCommands").toString();//custom_firewall_commands
 		value = new String(commandArea.getText());
 		fireProps.put(key,value);
 		
 		UtilityMethods.saveProperties(fireProps,Paths.FTP_FIREWALL_PROFILES_FILEPATH,"Firewall_Data");
  	} catch(Exception e) {
      	Log.debug(e);
  	}
 }
 
 /**
  * Reads the whole host file and copies one profile's values into the form, falling back to
  * defaults for most missing keys.
  */
 private void loadProfileData(String profile) {  // read profile from file and fill gui fields
 		try {
 			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH,null);
 			
 			// populate gui fields from profile
 			profileText.setText(profile);
 			// Missing text keys fall back to "", and a missing port falls back to 21.
 			hostText.setText(props.getProperty(profile+"_host",""));
 			portText.setText(props.getProperty(profile+"_port","21"));
 			userText.setText(props.getProperty(profile+"_username",""));
 			String password=props.getProperty(profile+"_password","");
 			// A value starting with *** is treated as encoded and decoded before display; any
 			// other value is shown as stored.
 			if(password.startsWith("***")) {
 				password=PasswordEncDec.decodePassword(password); // decode a ****encypted password
 			}
 			passwordText.setText(password);
 			// The stored list style key is trimmed and then turned into display text with
 			// Messages.getString, matching the entries in listStyleCombo.
 			String listStyle=props.getProperty(profile+"_listStyle",Messages.getString(FtpDirectoryListParser.FULL_LISTING)); // handle locales
 			listStyle= listStyle.trim();  // strip any locale leading or trailing spaces 
 			listStyleCombo.setSelectedItem(Messages.getString(listStyle)); // handle locales
 			serverTypeCombo.setSelectedItem(props.getProperty(profile+"_serverType","UNIX"));
 			encodingCombo.setSelectedItem(props.getProperty(profile+"_encoding","DEFAULT_ENCODING"));
 			locDirText.setText(props.getProperty(profile+"_locDir",""));
 			remDirText.setText(props.getProperty(profile+"_remDir",""));
 			accountText.setText(props.getProperty(profile+"_account",""));
 			String passiveValue=props.getProperty(profile+"_passive","true");
 			// A missing key gives true; Boolean.valueOf is true only for "true", ignoring case.
 			passiveCheck.setSelected(Boolean.valueOf(passiveValue).booleanValue());
 			String firewall=props.getProperty(profile+"_firewall");
 			// Stored keys are mapped back to localized text; any other value is a firewall profile
 			// name and is selected as is.
 			if(firewall.equals("FtpConnect.customFirewall")) firewall = Messages.getString("FtpConnect.customFirewall");  // handle locales
 			if(firewall.equals("All.none")) firewall = MessagesGui.getString("All.none");  // handle locales
 			firewallCombo.setSelectedItem(firewall); // handle locales
 			timeoutText.setText(props.getProperty(profile+"_timeout","65"));
 		} catch(Exception e) {
      		Log.debug(e);
    	}
 }
 
 /**
  * Reads the firewall file and copies one firewall profile's values into the firewall form.
  */
 private void loadFireProfileData(String profile) {  // read firewall profile from file and fill gui fields
 		try {
 			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH,null);
 				
 			// populate gui fields from profile
 			fireProfileText.setText(profile);
 			// No fallbacks here: a missing key passes null to setText.
 			fireHostText.setText(fireProps.getProperty(profile+"_host"));
 			firePortText.setText(fireProps.getProperty(profile+"_port"));
 			fireUserText.setText(fireProps.getProperty(profile+"_username"));
 			String password=fireProps.getProperty(profile+"_password");
 			// Without a stored password the method stops here, so the password, type and command
 			// fields keep their previous contents.
 			if(password == null) return;
 			if(password.startsWith("***")) {
 					password=PasswordEncDec.decodePassword(password); // decode a ****encypted password
 			}
 			firePasswordText.setText(password);
 			String type = fireProps.getProperty(profile+"_type");
 			// Calling equals on the constant copes with a null type.
 			if("FtpConnect.customFirewall".equals(type)) type = Messages.getString("FtpConnect.customFirewall");  // handle locales
 			firewallTypeCombo.setSelectedItem(type);
 			commandArea.setText(fireProps.getProperty(profile+"_customCommands"));
 				
 		} catch(Exception e) {
      		Log.debug(e);
    	}
 }

/**
 * Removes the 14 per-profile keys that saveHostProfile writes and saves the file. last_profile is
 * left alone, so it may still name the deleted profile.
 */
private void delProfile(String profile) {
	try {	
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH,null);
			props.remove("profile_"+profile);
			props.remove(profile+"_host");
			props.remove(profile+"_port");
			props.remove(profile+"_username");
			props.remove(profile+"_password");
			props.remove(profile+"_serverType");
			props.remove(profile+"_listStyle");
			props.remove(profile+"_locDir");
			props.remove(profile+"_remDir");
			props.remove(profile+"_passive");
			props.remove(profile+"_firewall");
			props.remove(profile+"_account");
			props.remove(profile+"_timeout");
			props.remove(profile+"_encoding");
			UtilityMethods.saveProperties(props,Paths.FTP_PROFILES_FILEPATH,"Host_Data");
	} catch (Exception e) {
      	Log.debug(e);
    }
}

/**
 * Removes the 7 per-profile keys that saveFirewallProfile writes; last_profile is left unchanged.
 */
private void delFireProfile(String profile) {
	try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH,null);
			fireProps.remove("profile_"+profile);
			fireProps.remove(profile+"_host");
			fireProps.remove(profile+"_username");
			fireProps.remove(profile+"_password");
			fireProps.remove(profile+"_port");
			fireProps.remove(profile+"_type");
			fireProps.remove(profile+"_customCommands");
			UtilityMethods.saveProperties(fireProps,Paths.FTP_FIREWALL_PROFILES_FILEPATH,"Firewall_Data");
	} catch (Exception e) {
      	Log.debug(e);
    }
}
   
}
