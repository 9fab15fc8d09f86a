/*
 * Lets a user edit FTP host profiles and firewall profiles, each kept in its own properties file,
 * where every field is stored under a key made of the profile name, an underscore and the field
 * name. The constructor builds the widgets, wires the listeners and fills two list models with the
 * names found under "profile_" keys. Picking a name in either list loads that profile's keys into
 * the form and records it as "last_profile". The save buttons read the form back, load the whole
 * file, overwrite that profile's keys and write the full set back. Delete removes the name's keys.
 * The static helpers do the same file work without a dialog, and firewallCombo on the host tab
 * mirrors the firewall list.
 */
package com.galbelor.gui.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.ftp.commons.FtpConnect;
import com.galbelor.engine.mods.ftp.commons.FtpDirectoryListParser;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.ftp.jscape.ProfileChangeListener;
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
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Buttons send their events here through actionPerformed, which picks the action by command string
 * or by source. itemStateChanged serves only firewallTypeCombo. The close button has its own
 * anonymous listener instead.
 */
public class FtpProfiles2 extends JDialog implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;
	private JTabbedPane mainTabbedPane;
	private JPanel hostPanel, hostSettingsPanel;
	private JPanel firePanel, fireSettingsPanel;
	/**
	 * These are static, and each constructCenter call assigns them anew, so every instance works
	 * with the lists of the most recently built dialog.
	 */
	private static JList hostList, fireList;
	private JScrollPane hostScrollPane, fireScrollPane;
	private JLabel profileLabel, listStyleLabel, fireProfileLabel, hostLabel, portLabel, fireHostLabel,
			userLabel, fireUserLabel, passwordLabel, firePasswordLabel, commandLabel, accountLabel, 
			firewallLabel, firewallTypeLabel, locDirLabel, remDirLabel, firePortLabel, timeoutLabel, 
			serverTypeLabel, encodingLabel, dataPortRangeLabel, startupCommandLabel, execProtLabel;
	private JTextField profileText, fireProfileText, hostText, portText, fireHostText, userText, fireUserText, 
			accountText, locDirText, remDirText, firePortText, timeoutText, dataPortRangeText, startupCommandText,
			keystoreFileText, truststoreFileText, clientKeyAliasText;
	private JPasswordField passwordText, firePasswordText, keystorePasswordText, clientKeyPasswordText, truststorePasswordText;
	private JComboBox firewallCombo, firewallTypeCombo, listStyleCombo, sslTypeCombo, serverTypeCombo, 
			encodingCombo, passiveCombo, keystoreTypeCombo, truststoreTypeCombo, execProtCombo;
	private JCheckBox useSSLCheck, useClientCertCheck, useServerCertCheck;
	private JTextArea commandArea;
	private JScrollPane commandPane;
	private JToolBar toolBar;
	private JButton newHostButton, newFireButton, saveButton, closeButton, 
			saveAsButton, saveFireButton, delButton, delFireButton, helpButton,
			keystoreFileButton, truststoreFileButton;
	/**
	 * These hold the profile names shown in the two lists. Removing or adding entries here is what
	 * changes the visible lists, and a selection change fires the listeners set up in
	 * constructListeners.
	 */
	private DefaultListModel hostModel, fireModel;
	/**
	 * These are localized display texts. Saving stores the message key from Messages.getKey, and
	 * loading turns the stored key back into display text with Messages.getString.
	 */
	private String[] listStyleItems = {Messages.getString(FtpDirectoryListParser.FULL_LISTING),
			Messages.getString(FtpDirectoryListParser.NAMES_ONLY_LISTING)};
	/**
	 * The displayed string is also the stored value. Loading selects by equal string, and because
	 * the combo is not editable, a stored value missing from this array leaves the previous
	 * selection in place.
	 */
	private String[] serverTypeItems = {"UNIX", "WINDOWS", "VMS", "MVS", "OS/2", "OS/400", "AS/400", "NETWARE", "TYPE: L8"};
	/**
	 * This combo is made editable in constructCenter, so the saved encoding can be any text the
	 * user typed, not only one of these entries.
	 */
	private String[] encodingItems = {"DEFAULT_ENCODING", "UTF-8", "UTF-16", "ISO-8859-1", "US-ASCII" };
	/**
	 * These strings are saved as they are under "_passive". Loading also accepts the stored values
	 * "true" and "false" and maps them onto the first two entries.
	 */
	private String[] passiveItems = {"PASSIVE", "ACTIVE", "EPSV"};
	private Object[] sslTypeItems = new Object[] {"EXPLICIT_TLS", "EXPLICIT_SSL", "IMPLICIT_TLS", "IMPLICIT_SSL"};
	private Object[] execProtItems = new Object[]{"P", "C", "E", "S"};
	/**
	 * This may be null. When set, it is told to refresh after a host profile is saved or deleted,
	 * but not after firewall changes.
	 */
	private ProfileChangeListener profileChangeListener;
	
	/**
	 * Any exception in the build is only logged, so the dialog can be left half built, and nothing
	 * tells the caller.
	 */
	public FtpProfiles2(ProfileChangeListener profileChangeListener) {
		try {
			setTitle("FTP profiles - Commons Library");
			this.profileChangeListener = profileChangeListener;
			// The order matters. constructMainframe creates the buttons and toolbar,
			// constructCenter creates the fields, models and tabbed pane, and constructListeners
			// and desktopConfiguration both use what the first two made.
			constructMainframe();
			constructCenter();
			constructListeners();
			desktopConfiguration();
			pack();

			/************* Close the window when the close box is clicked *********************/ 
			addWindowListener(new WindowAdapter() { 
				public void windowClosing(WindowEvent e) {
					selectedExit(); 
				} 
			});
			GuiUtils.addEscapeListener(this);
			// Firewall data loads first, so firewallCombo already holds "none" at index 0 and
			// every firewall name before any host profile selects one, including the newProfile
			// call below, which selects index 0.
			loadFireData();
			loadHostData();
			setVisible(true);
			new HelpFile(this);
			// With no host profiles saved, the user is asked for a name at once, so the form is
			// never edited without a list entry.
			if (hostModel.size() == 0)
				newProfile();
			// The listener is added only after loading, so the firewallTypeCombo selection made by
			// loadFireProfileData during construction does not run itemStateChanged.
			firewallTypeCombo.addItemListener(this);
		} //End of try 
		catch (Exception e) {
			Log.debug(e);
		} 
	}//End of constructor

	public void constructMainframe() {
		try {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension scrnSize = toolkit.getScreenSize();
			// Sizes the dialog to three quarters of the screen in each direction. For example, a
			// 1920 by 1080 screen gives 1440 by 810 at the top-left corner, though the pack() call
			// in the constructor then resizes it to the preferred size.
			int frameWidth = 15 * scrnSize.width / 20;
			int frameHeight = 15 * scrnSize.height / 20;
			setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
			getContentPane().setLayout(new BorderLayout(0, 0));

			/********* Tool Bar Buttons ***************************************************/
			saveButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
			saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
			saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			saveButton.setActionCommand("save");
			saveButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
			saveButton.setBorderPainted(false);
			
			// Its action command is "convert", but actionPerformed matches this button by source
			// object, so the command string is not used for dispatch.
			saveAsButton = new JButton("Save as JScape profile", Images.SAVE24);
			saveAsButton.setHorizontalTextPosition(SwingConstants.CENTER);
			saveAsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			saveAsButton.setActionCommand("convert");
			saveAsButton.setToolTipText("Converts to JScape profile");
			saveAsButton.setBorderPainted(false);
			
			// These firewall-tab buttons are not put on the toolbar here. The tab change listener
			// swaps them in when tab 1 is selected.
			saveFireButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
			saveFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
			saveFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			saveFireButton.setActionCommand("saveFire");
			saveFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
			saveFireButton.setBorderPainted(false);

			newHostButton = new JButton(MessagesGui.getString("FtpProfiles.newHost"), Images.NEW24);
			newHostButton.setHorizontalTextPosition(SwingConstants.CENTER);
			newHostButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			newHostButton.setActionCommand("newHost");
			newHostButton.setToolTipText(MessagesGui.getString("FtpProfiles.newHost"));
			newHostButton.setBorderPainted(false);

			newFireButton = new JButton(MessagesGui.getString("FtpProfiles.newFire"), Images.NEW24);
			newFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
			newFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			newFireButton.setActionCommand("newFire");
			newFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.newFire"));
			newFireButton.setBorderPainted(false);

			delButton = new JButton(MessagesGui.getString("All.deleteProfile"), Images.CUT24);
			delButton.setHorizontalTextPosition(SwingConstants.CENTER);
			delButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			delButton.setActionCommand("deleteProfile");
			delButton.setBorderPainted(false);

			delFireButton = new JButton(MessagesGui.getString("All.deleteProfile"), Images.CUT24);
			delFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
			delFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			delFireButton.setActionCommand("deleteFirewallProfile");
			delFireButton.setBorderPainted(false);

			closeButton = new JButton(MessagesGui.getString("All.close"), Images.EXIT24);
			closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
			closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			closeButton.setActionCommand("close");
			closeButton.setToolTipText(MessagesGui.getString("FtpProfiles.closeTooltip"));
			closeButton.setBorderPainted(false);
			// Close goes straight to close() and is never added to this dialog's ActionListener,
			// so actionPerformed never sees the "close" command.
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					close();
				}
			});

			// This is the initial toolbar for the host tab. The tab listener later rebuilds it
			// with removeAll, so the contents depend on which tab was last selected.
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(saveButton);
			toolBar.add(newHostButton);
			toolBar.add(delButton);
			toolBar.add(closeButton);
			toolBar.add(saveAsButton);
			toolBar.setBorderPainted(false);

			/****************************** Help Button ***********************************************/
			helpButton = new JButton(Images.HELP24);
			helpButton.setActionCommand("help");
			helpButton.setToolTipText(MessagesGui.getString("FtpProfiles.helpTip"));
			helpButton.setBorderPainted(false);
		}catch(Exception e) {
			Log.debug(e);
		}
	} //end constructMainframe
	
	 /********** closes the dialog **************************************************************/ 
	 protected void close() {
	  // This releases the window's resources. Profile data is not saved here, so unsaved form
	  // edits are lost.
	  dispose();
	 }

	/**
	 * Each label and field pair is wrapped in a left-aligned FlowLayout row. A horizontal strut
	 * pads every label to the widest label in its group, which lines the fields up in a column.
	 * The rows are stacked in GridLayouts, and the four panels become tabs 0 to 3.
	 */
	@SuppressWarnings("unchecked")
	private void constructCenter() {
		try {			
			/******* JLabels ***************************************************************/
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
			commandLabel = new JLabel(Messages.getString("FtpConnect.customFirewall"), SwingConstants.RIGHT);
			execProtLabel = new JLabel("ExecProt", SwingConstants.RIGHT);
			listStyleLabel = new JLabel(MessagesGui.getString("FtpProfiles.listType"), SwingConstants.RIGHT);
			timeoutLabel = new JLabel(MessagesGui.getString("FtpProfiles.dataTimeoutLab"), SwingConstants.RIGHT);
			serverTypeLabel = new JLabel(MessagesGui.getString("FtpProfiles.serverTypeLabel"), SwingConstants.RIGHT);
			encodingLabel = new JLabel("Encoding", SwingConstants.RIGHT);
			dataPortRangeLabel = new JLabel("Data port range", SwingConstants.RIGHT);
			startupCommandLabel = new JLabel("Startup Command", SwingConstants.RIGHT);
			
			/**************** JText fields **********************************************/
			profileText = new JTextField(20);
			fireProfileText = new JTextField(20);
			hostText = new JTextField(20);
			portText = new JTextField(5);
			portText.setText("21");
			portText.setDocument(new IntegerDocument());
			fireHostText = new JTextField(20);
			userText = new JTextField(10);
			fireUserText = new JTextField(10);
			firePortText = new JTextField(5);
			accountText = new JTextField(10);
			remDirText = new JTextField(20);
			locDirText = new JTextField(20);
			timeoutText = new JTextField(7);
			// The integer-only document is installed before the default text is set, so "65" goes
			// into the document the field keeps.
			timeoutText.setDocument(new IntegerDocument());
			timeoutText.setText("65");
			dataPortRangeText = new JTextField(20);
			passwordText = new JPasswordField(10);
			startupCommandText = new JTextField(20);
			firePasswordText = new JPasswordField(10);
			
			/********** Combo Boxes ********************************************************/
			firewallCombo = new JComboBox();
			// The firewall type choices come from FtpConnect. A saved custom type is stored under
			// its message key and turned back into this combo's text on load.
			firewallTypeCombo = new JComboBox(FtpConnect.fireTypeItems);
			listStyleCombo = new JComboBox(listStyleItems);
			serverTypeCombo = new JComboBox(serverTypeItems);
			encodingCombo = new JComboBox(encodingItems);
			// Editable, so getSelectedItem can return typed text that is not one of encodingItems,
			// and that text is what gets saved.
			encodingCombo.setEditable(true);

			/********************** Command Area *******************************************/
			commandArea = new JTextArea(6, 30);
			commandArea.setEditable(true);
			commandPane = new JScrollPane(commandArea);
			
			passiveCombo = new JComboBox(passiveItems);
			execProtCombo = new JComboBox(execProtItems);
			
			/********************Calculate largest label size ****************************************/
			final int strut = 5; //Space between label and text field

			// Widest preferred width among the host-tab labels. The firewall, connection and SSL
			// tabs each recompute it for their own labels further down.
			int biggestLabelSize = Math.max(locDirLabel.getPreferredSize().width, remDirLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, profileLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, hostLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, portLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, userLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, passwordLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, accountLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, firewallLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, firewallTypeLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, listStyleLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, serverTypeLabel.getPreferredSize().width);

			/*************************** Host Panel *********************************************/
			hostPanel = new JPanel(new BorderLayout());	
			hostModel = new DefaultListModel();
			hostList = new JList(hostModel);
			// A prototype value fixes the cell width and height to this string's size, so the
			// list's width does not depend on the profile names loaded into it.
			hostList.setPrototypeCellValue("long profile name here");
			hostScrollPane = new JScrollPane(hostList);
			hostPanel.add(hostScrollPane, BorderLayout.WEST);

			JPanel p1c = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p1c.add(profileLabel);
			// The strut width is strut minus this label's width plus the widest. For example, with
			// a widest label of 80 pixels and this one at 50, the strut is 5 - 50 + 80 = 35, and
			// 50 + 35 = 85 puts the field at the same offset as after the widest label.
			p1c.add(Box.createHorizontalStrut(strut - profileLabel.getPreferredSize().width + biggestLabelSize));
			p1c.add(profileText);

			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p1.add(hostLabel);
			p1.add(Box.createHorizontalStrut(strut - hostLabel.getPreferredSize().width  + biggestLabelSize));
			p1.add(hostText);
			p1.add(GuiUtils.getVariableLabel());

			JPanel p1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p1b.add(portLabel);
			p1b.add(Box.createHorizontalStrut(strut - portLabel.getPreferredSize().width + biggestLabelSize));
			p1b.add(portText);
			p1b.add(GuiUtils.getVariableLabel());

			JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p2.add(userLabel);
			p2.add(Box.createHorizontalStrut(strut - userLabel.getPreferredSize().width + biggestLabelSize));
			p2.add(userText);
			p2.add(GuiUtils.getVariableLabel());

			JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p3.add(passwordLabel);
			p3.add(Box.createHorizontalStrut(strut - passwordLabel.getPreferredSize().width + biggestLabelSize));
			p3.add(passwordText);
			p3.add(GuiUtils.getVariableLabel());

			JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p4.add(accountLabel);
			p4.add(Box.createHorizontalStrut(strut - accountLabel.getPreferredSize().width + biggestLabelSize));
			p4.add(accountText);

			JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p5.add(locDirLabel);
			p5.add(Box.createHorizontalStrut(strut - locDirLabel.getPreferredSize().width + biggestLabelSize));
			p5.add(locDirText);

			JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p6.add(remDirLabel);
			p6.add(Box.createHorizontalStrut(strut - remDirLabel.getPreferredSize().width  + biggestLabelSize));
			p6.add(remDirText);

			JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p7.add(firewallLabel);
			p7.add(Box.createHorizontalStrut(strut - firewallLabel.getPreferredSize().width  + biggestLabelSize));
			p7.add(firewallCombo);
			
			JPanel passiveModePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JLabel passiveModeLabel = new JLabel("Mode");
			passiveModePanel.add(passiveModeLabel);
			passiveModePanel.add(Box.createHorizontalStrut(strut - passiveModeLabel.getPreferredSize().width  + biggestLabelSize));
			passiveModePanel.add(passiveCombo);

			JPanel p8a = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p8a.add(serverTypeLabel);
			p8a.add(Box.createHorizontalStrut(strut - serverTypeLabel.getPreferredSize().width  + biggestLabelSize));
			p8a.add(serverTypeCombo);

			JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p8.add(listStyleLabel);
			p8.add(Box.createHorizontalStrut(strut - listStyleLabel.getPreferredSize().width  + biggestLabelSize));
			p8.add(listStyleCombo);


			// There are twelve rows and exactly twelve row panels are added below, in display
			// order from profile name down to list style.
			hostSettingsPanel = new JPanel(new GridLayout(12, 1));
			hostSettingsPanel.add(p1c);
			hostSettingsPanel.add(p1);
			hostSettingsPanel.add(p1b);
			hostSettingsPanel.add(p2);
			hostSettingsPanel.add(p3);
			hostSettingsPanel.add(p4);
			hostSettingsPanel.add(p5);
			hostSettingsPanel.add(p6);
			hostSettingsPanel.add(p7);
			hostSettingsPanel.add(passiveModePanel);
			hostSettingsPanel.add(p8a);
			hostSettingsPanel.add(p8);
			

			hostPanel.add(hostSettingsPanel, BorderLayout.CENTER);

			//Calculate biggest label size
			biggestLabelSize = Math.max(fireProfileLabel.getPreferredSize().width, fireHostLabel.getPreferredSize().width);			
			biggestLabelSize = Math.max(biggestLabelSize, fireUserLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, firePasswordLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, firewallTypeLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, firePortLabel.getPreferredSize().width);

			/*************************** Firewall Panel *********************************************/
			firePanel = new JPanel(new BorderLayout());
			fireModel = new DefaultListModel();
			fireList = new JList(fireModel);
			fireList.setPrototypeCellValue("long profile name here");
			fireScrollPane = new JScrollPane(fireList);
			firePanel.add(fireScrollPane, BorderLayout.WEST);

			// The grid has seven rows and six panels are added, so the last row stays empty.
			// GridLayout gives every row the same height.
			fireSettingsPanel = new JPanel(new GridLayout(7, 1));

			JPanel q1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
			q1b.add(fireProfileLabel);
			q1b.add(Box.createHorizontalStrut(strut - fireProfileLabel.getPreferredSize().width + biggestLabelSize));
			q1b.add(fireProfileText);

			JPanel q1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			q1.add(fireHostLabel);
			q1.add(Box.createHorizontalStrut(strut - fireHostLabel.getPreferredSize().width  + biggestLabelSize));
			q1.add(fireHostText);

			JPanel q2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			q2.add(fireUserLabel);
			q2.add(Box.createHorizontalStrut(strut - fireUserLabel.getPreferredSize().width + biggestLabelSize));
			q2.add(fireUserText);

			JPanel q3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			q3.add(firePasswordLabel);
			q3.add(Box.createHorizontalStrut(strut - firePasswordLabel.getPreferredSize().width  + biggestLabelSize));
			q3.add(firePasswordText);

			JPanel q4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			q4.add(firewallTypeLabel);
			q4.add(Box.createHorizontalStrut(strut - firewallTypeLabel.getPreferredSize().width  + biggestLabelSize));
			q4.add(firewallTypeCombo);

			JPanel q5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			q5.add(firePortLabel);
			q5.add(Box.createHorizontalStrut(strut - firePortLabel.getPreferredSize().width + biggestLabelSize));
			q5.add(firePortText);

			JPanel q11 = new JPanel(new FlowLayout(FlowLayout.CENTER)); //JPanel to hold Custom Firewall Command Label
			q11.add(commandLabel);
			q11.add(GuiUtils.getVariableLabel());

			fireSettingsPanel.add(q1b);
			fireSettingsPanel.add(q1);
			fireSettingsPanel.add(q5);
			fireSettingsPanel.add(q3);
			fireSettingsPanel.add(q4);
			fireSettingsPanel.add(q11);
			
			JPanel q7 = new JPanel(new FlowLayout(FlowLayout.CENTER)); //JPanel to hold Custom Firewall Command Text Area
			q7.add(commandPane);			

			// The fixed-row settings grid goes in the center and the command text area below it,
			// so the area keeps its preferred size instead of being squeezed into a grid cell.
			JPanel r1 = new JPanel(new BorderLayout()); //Panel to hold master Firewall Settings Panel
			r1.add(fireSettingsPanel, BorderLayout.CENTER);
			r1.add(q7, BorderLayout.SOUTH);

			firePanel.add(r1, BorderLayout.CENTER);
			
			
			// The connection tab's label widths, used to align the timeout, encoding, data port
			// range and startup command fields.
			biggestLabelSize = Math.max(timeoutLabel.getPreferredSize().width, encodingLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, timeoutLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, dataPortRangeLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, startupCommandLabel.getPreferredSize().width);
			
			/********************* Connection Tab *********************/
			JPanel connPanel = new JPanel(new GridLayout(10, 1));
			
			JPanel timeoutPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
			timeoutPane.add(timeoutLabel);
			timeoutPane.add(Box.createHorizontalStrut(strut -
					 timeoutLabel.getPreferredSize().width + biggestLabelSize));
			timeoutPane.add(timeoutText);
			
			JPanel encodingPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
			encodingPane.add(encodingLabel);
			encodingPane.add(Box.createHorizontalStrut(strut -
					 encodingLabel.getPreferredSize().width + biggestLabelSize));
			encodingPane.add(encodingCombo);
			
			JPanel p19 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p19.add(dataPortRangeLabel);
			p19.add(Box.createHorizontalStrut(strut -
					 dataPortRangeLabel.getPreferredSize().width + biggestLabelSize));
			p19.add(dataPortRangeText);
			
			JPanel startupCommandPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
			startupCommandPane.add(startupCommandLabel);
			startupCommandPane.add(Box.createHorizontalStrut(strut -
					 startupCommandLabel.getPreferredSize().width + biggestLabelSize));
			startupCommandPane.add(startupCommandText);
			
			connPanel.add(timeoutPane);
			connPanel.add(encodingPane);
			connPanel.add(p19);
			connPanel.add(startupCommandPane);


			/*************************** SSL Tab *********************************************/
			JLabel keystoreFilepathLabel = new JLabel("Keystore filepath");
			JLabel keystoreTypeLabel = new JLabel("Keystore type");
			JLabel keystorePasswordLabel = new JLabel("Keystore password");
			JLabel clientKeyAliasLabel = new JLabel("Key Alias");
			JLabel clientKeyPasswordLabel = new JLabel("Key password");
			JLabel truststoreFilepathLabel = new JLabel("Tuststore filepath");
			JLabel truststoreTypeLabel = new JLabel("Truststore type");
			JLabel truststorePasswordLabel = new JLabel("Truststore password");

	        // Find largest JLabel
	        biggestLabelSize = Math.max(keystoreFilepathLabel.getPreferredSize().width, keystoreFilepathLabel.getPreferredSize().width);
	        biggestLabelSize = Math.max(biggestLabelSize, keystorePasswordLabel.getPreferredSize().width);
	        biggestLabelSize = Math.max(biggestLabelSize, truststoreFilepathLabel.getPreferredSize().width);
	        biggestLabelSize = Math.max(biggestLabelSize, truststoreTypeLabel.getPreferredSize().width);
	        biggestLabelSize = Math.max(biggestLabelSize, truststorePasswordLabel.getPreferredSize().width);
	        biggestLabelSize = Math.max(biggestLabelSize, clientKeyAliasLabel.getPreferredSize().width);
	        biggestLabelSize = Math.max(biggestLabelSize, clientKeyPasswordLabel.getPreferredSize().width);
	        biggestLabelSize = Math.max(biggestLabelSize, execProtLabel.getPreferredSize().width);
	        
	        /*********************************************************************************/
	        JPanel sslPanel = new JPanel(new GridLayout(15, 1));

			useSSLCheck = new JCheckBox("Use SSL?");
			sslTypeCombo = new JComboBox(sslTypeItems);
			JPanel sslTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			sslTypePanel .add(new JLabel("SSL TYPE"));
			sslTypePanel .add(sslTypeCombo);
			
			
			JPanel execProtPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			execProtPanel.add(execProtLabel);
			execProtPanel.add(execProtCombo);

			useClientCertCheck = new JCheckBox("Use client certificate?");
			
			keystoreFileText = new JTextField(30);
			keystoreFileButton = new JButton("Select Keystore");
			keystoreFileButton.setActionCommand("keystoreFileButton");
			
			JPanel sslClientKeystoreFilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			sslClientKeystoreFilePanel.add(keystoreFilepathLabel);
			sslClientKeystoreFilePanel.add(Box.createHorizontalStrut(strut -
					keystoreFilepathLabel.getPreferredSize().width + biggestLabelSize));
			sslClientKeystoreFilePanel.add(keystoreFileText);
			sslClientKeystoreFilePanel.add(keystoreFileButton);
			sslClientKeystoreFilePanel.add(HelpFile.addComponentHelp("ftpssl"));
			

			// The type chosen here is saved as the string "jks" or "pkcs12", and loading selects
			// it back by equal string, with "jks" as the default.
			Object[] keystoreTypeItems = new Object[] {"jks", "pkcs12"};
			keystoreTypeCombo = new JComboBox(keystoreTypeItems);
			JPanel sslClientKeystoreTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			sslClientKeystoreTypePanel.add(keystoreTypeLabel);
			sslClientKeystoreTypePanel.add(Box.createHorizontalStrut(strut -
					 keystoreTypeLabel.getPreferredSize().width + biggestLabelSize));
			sslClientKeystoreTypePanel.add(keystoreTypeCombo);
			sslClientKeystoreTypePanel.add(HelpFile.addComponentHelp("ftpssl"));
			
			keystorePasswordText = new JPasswordField(20);
			JPanel sslClientKeystorePasswordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			sslClientKeystorePasswordPanel.add(keystorePasswordLabel);
			sslClientKeystorePasswordPanel.add(Box.createHorizontalStrut(strut -
					 keystorePasswordLabel.getPreferredSize().width + biggestLabelSize));
			sslClientKeystorePasswordPanel.add(keystorePasswordText);
			sslClientKeystorePasswordPanel.add(HelpFile.addComponentHelp("ftpssl"));
			
			clientKeyAliasText = new JTextField(20);
			JPanel clientKeyAliasPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			clientKeyAliasPanel.add(clientKeyAliasLabel);
			clientKeyAliasPanel.add(Box.createHorizontalStrut(strut -
					 clientKeyAliasLabel.getPreferredSize().width + biggestLabelSize));
			clientKeyAliasPanel.add(clientKeyAliasText);
			
			clientKeyPasswordText = new JPasswordField(20);
			JPanel clientKeyPasswordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			clientKeyPasswordPanel.add(clientKeyPasswordLabel);
			clientKeyPasswordPanel.add(Box.createHorizontalStrut(strut -
					 clientKeyPasswordLabel.getPreferredSize().width + biggestLabelSize));
			clientKeyPasswordPanel.add(clientKeyPasswordText);

			useServerCertCheck = new JCheckBox("Use server certificate?");

			truststoreFileText = new JTextField(30);
			truststoreFileButton = new JButton("Select Truststore");
			truststoreFileButton.setActionCommand("truststoreFileButton");

			JPanel sslServerTruststoreFilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			sslServerTruststoreFilePanel.add(truststoreFilepathLabel);
			sslServerTruststoreFilePanel.add(Box.createHorizontalStrut(strut -
					 truststoreFilepathLabel.getPreferredSize().width + biggestLabelSize));
			sslServerTruststoreFilePanel.add(truststoreFileText);
			sslServerTruststoreFilePanel.add(truststoreFileButton);
			sslServerTruststoreFilePanel.add(HelpFile.addComponentHelp("ftpssl"));

			Object[] truststoreTypeItems = new Object[] {"jks", "pkcs12"};
			truststoreTypeCombo = new JComboBox(truststoreTypeItems);
			JPanel sslServerTruststoreTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			sslServerTruststoreTypePanel.add(truststoreTypeLabel);
			sslServerTruststoreTypePanel.add(Box.createHorizontalStrut(strut -
					 truststoreTypeLabel.getPreferredSize().width + biggestLabelSize));
			sslServerTruststoreTypePanel.add(truststoreTypeCombo);
			sslServerTruststoreTypePanel.add(HelpFile.addComponentHelp("ftpssl"));
			
			truststorePasswordText = new JPasswordField(20);
			JPanel sslServerTruststorePasswordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			sslServerTruststorePasswordPanel.add(truststorePasswordLabel);
			sslServerTruststorePasswordPanel.add(Box.createHorizontalStrut(strut -
					 truststorePasswordLabel.getPreferredSize().width + biggestLabelSize));
			sslServerTruststorePasswordPanel.add(truststorePasswordText);
			sslServerTruststorePasswordPanel.add(HelpFile.addComponentHelp("ftpssl"));
			
			sslPanel.add(useSSLCheck);
			sslPanel.add(sslTypePanel);
			sslPanel.add(execProtPanel);
			sslPanel.add(new JLabel("_________________________________________________________________________________"));
			sslPanel.add(useClientCertCheck);
			sslPanel.add(sslClientKeystoreTypePanel);
			sslPanel.add(sslClientKeystoreFilePanel);
			sslPanel.add(sslClientKeystorePasswordPanel);
			sslPanel.add(clientKeyAliasPanel);
			sslPanel.add(clientKeyPasswordPanel);
			sslPanel.add(new JLabel("_________________________________________________________________________________"));
			sslPanel.add(useServerCertCheck);
			sslPanel.add(sslServerTruststoreTypePanel);
			sslPanel.add(sslServerTruststoreFilePanel);
			sslPanel.add(sslServerTruststorePasswordPanel);

			
			/*************************** Main Tabbed Pane *********************************************/
			mainTabbedPane = new JTabbedPane();
			mainTabbedPane.add(hostPanel, MessagesGui.getString("FtpPanel.hostPanelTabTitle"));
			mainTabbedPane.add(firePanel, MessagesGui.getString("FtpPanel.firePanelTabTitle"));
			mainTabbedPane.add(connPanel, MessagesGui.getString("SFtpProfiles.sshConPanelTabTitle"));
			mainTabbedPane.add(sslPanel, "SSL");

		}catch(Exception e) {
			Log.debug(e);
		}
	} //end constructCenter

	//  Add all listeners for all gui elements contained in the client area and activate them.
	public void constructListeners() {
		// Needs the buttons, fields, lists and models from the two construct methods. Called
		// earlier, the first null reference stops the setup and shows an error dialog.
		try {		
			//Tab Change Listener
			mainTabbedPaneChangeListener();
			
	

			/************************ Button Listeners  *********************************************************/

			newHostButton.addActionListener(this);

			newFireButton.addActionListener(this);

			saveButton.addActionListener(this);
			
			saveAsButton.addActionListener(this);

			saveFireButton.addActionListener(this);

			delButton.addActionListener(this);

			delFireButton.addActionListener(this);

			helpButton.addActionListener(this);
			
			keystoreFileButton.addActionListener(this);
			
			truststoreFileButton.addActionListener(this);

			/*********************** Right click cut and copy ******************************************************/
			hostText.addMouseListener(new CopyPasteClipboard(hostText));
			userText.addMouseListener(new CopyPasteClipboard(userText));
			locDirText.addMouseListener(new CopyPasteClipboard(locDirText));
			remDirText.addMouseListener(new CopyPasteClipboard(remDirText));
			truststoreFileText.addMouseListener(new CopyPasteClipboard(truststoreFileText));
			keystoreFileText.addMouseListener(new CopyPasteClipboard(keystoreFileText));

			/*********************** Host List Selector ****************************************/
			hostList.addListSelectionListener(new ListSelectionListener() {
				// Runs on every selection change, including the ones made by code in newProfile,
				// saveHostData and the delete handling. Each run reloads the form from the file
				// and rewrites the file with the new "last_profile".
				public void valueChanged(ListSelectionEvent e) {
					// An empty model or a cleared selection, as happens after removals, is
					// ignored, so no null profile name reaches loadProfileData.
					if (hostModel.getSize() == 0) return;
					Object sel = hostList.getSelectedValue();
					if (sel == null) return;
					String profile = sel.toString();
					loadProfileData(profile);
					// The file is loaded fresh, rather than reused from loadProfileData, and
					// written back whole with only "last_profile" changed.
					Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
					props.put("last_profile", profile);
					UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Host_Data");
				}
			});

			//Firewall List Selector
			fireList.addListSelectionListener(new ListSelectionListener() {
				// This mirrors the host list listener for the firewall file. It also fires when
				// newFirewall selects a name that has no saved keys yet, which fills the form with
				// defaults.
				public void valueChanged(ListSelectionEvent e) {
					if (fireModel.getSize() == 0) return;
					Object sel = fireList.getSelectedValue();
					if (sel == null) return;
					String profile = sel.toString();
					loadFireProfileData(profile);
					Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
					fireProps.put("last_profile", profile);
					UtilityMethods.saveProperties(fireProps, Paths.FTP_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
				}
			});

		} catch(Exception e) {
			// Any failure while wiring listeners is reported to the user as well as logged, unlike
			// the other construct methods, which only log.
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	} //end constructListeners

	//Desk Top Configuration method. This centralizes the look of the user interface (not a look and feel).
	public void desktopConfiguration() 
	{
		//Let's set up the content area
		JPanel p = new JPanel(new BorderLayout(10,10));
		// The toolbar goes on the west and the help and feedback buttons on the east of a north
		// strip, with the tabbed pane taking the rest of the dialog.
		p.add(toolBar, BorderLayout.WEST);
		JPanel p1 = new JPanel();
		p1.add(helpButton);
		p1.add((new FeedBack(this.getClass().getName())).getButton());
		p.add(p1, BorderLayout.EAST);
		//Add the tool bar panel to the top of this window.
		getContentPane().add(p, BorderLayout.NORTH); 
		//Add the Tabbed Pane to the center
		getContentPane().add(mainTabbedPane, BorderLayout.CENTER);
	} //end desktopConfiguration method

	/**
	 * This is the window-closing path from the constructor's WindowAdapter. It does the same thing
	 * as close(), inside a try block.
	 */
	public  void selectedExit() {
		try {
			//Close this dialog when the close window button is clicked.
			dispose();
		} catch(Exception e) {
			Log.debug(e);		
		}	
	} //end of selectedExit

	//ActionPerformed method
	public void actionPerformed(ActionEvent ae) {
		try {
			// Most buttons are matched by action command. The keystore, truststore and save-as
			// buttons are matched by source object further down, so their commands have no effect
			// on dispatch.
			String cmd = ae.getActionCommand();	//the command from the buttons.
			Object evt = ae.getSource();	

			//			Help button pressed.
			if(cmd.equals("help")) {					
				new HelpFile(MessagesGui.getString("FtpProfiles.ftpProfiles"));
				return;
			}		

			//			New button pressed.
			if(cmd.equals("newHost")) {
				newProfile();
				return;
			}

			//			New Firewall button pressed.
			if(cmd.equals("newFire")) {	
				newFirewall();
				return;
			}

			//save Host profile data
			if(cmd.equals("save")) {
				saveHostData();
				return;
			}			

			//save only Firewall data
			if(cmd.equals("saveFire")) {				
				saveFirewallData();
				// After saving a firewall, the view returns to the host tab. The tab listener then
				// puts the host buttons back on the toolbar.
				mainTabbedPane.setSelectedIndex(0);
				return;
			}		


			//			Del button pressed.
			if(cmd.equals("deleteProfile")) {
				// An empty list makes delete do nothing, before any confirmation dialog is shown.
				int size = hostModel.getSize();
				if (size == 0) return;
				int del = JOptionPane.showConfirmDialog(null,
						MessagesGui.getString("EmailNotify.confirmDelete"), 
						MessagesGui.getString("EmailNotify.confirmDelete"),
						JOptionPane.YES_NO_OPTION);

				// Only an explicit "Yes" goes ahead. Closing the confirm dialog returns
				// CLOSED_OPTION, and that cancels the delete.
				if (del != JOptionPane.YES_OPTION) {
					return;
				}
				String profile = hostList.getSelectedValue().toString();
				int ind = hostList.getSelectedIndex();
				// The selection is moved off the entry being removed first. For example, with
				// entries a, b and c and c selected (ind 2), index 0 is selected and then index 2
				// is removed. With a selected (ind 0) and size 3, index 1 (b) is selected and
				// removing index 0 shifts b to index 0. Each move fires the selection listener,
				// which loads that profile and saves it as "last_profile".
				if (ind != 0) hostList.setSelectedIndex(0); //make sure to not delete the current one
				if ((ind == 0) && (size > 1)) hostList.setSelectedIndex(1);
				// The list entry goes first, then the file keys. The name was read before the
				// selection moved, so delProfile deletes the profile the user confirmed.
				hostModel.remove(ind);
				delProfile(profile);
				return;
			}

			//Del Firewall button pressed.
			if(cmd.equals("deleteFirewallProfile")) {					
				int size = fireModel.getSize();
				if (size == 0) return;

				int del = JOptionPane.showConfirmDialog(null,
						MessagesGui.getString("EmailNotify.confirmDelete"), 
						MessagesGui.getString("EmailNotify.confirmDelete"),
						JOptionPane.YES_NO_OPTION);

				if (del != JOptionPane.YES_OPTION) {
					return;
				}

				String profile = fireList.getSelectedValue().toString();
				int ind = fireList.getSelectedIndex();
				if (ind != 0) fireList.setSelectedIndex(0); //make sure to not delete the current one
				if ((ind == 0) && (size > 1)) fireList.setSelectedIndex(1);
				fireModel.remove(ind);
				delFireProfile(profile);
				// The deleted firewall is also taken out of the host tab's firewall choices. Host
				// profiles that still name it keep that value in the file.
				firewallCombo.removeItem(profile);
				return;
			}
			
			// Each file button only fills in the path field. Nothing is saved until the host
			// profile is saved.
			if (evt == keystoreFileButton) {
				loadClientKeystoreFile();
				return;
			}
			
			if (evt == truststoreFileButton) {
				loadServerTruststoreFile();
				return;
			}


			if (evt == saveAsButton) {
				saveAsJscapeProfile();
				return;
			}



		}catch(Exception e) {
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	} //end of actionPerformed

	/**
	 * The chosen file's full path goes into the keystore field. A cancelled or failed chooser
	 * leaves the field unchanged.
	 */
	private void loadClientKeystoreFile() {
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String file = chooser.getSelectedFile().getPath();
			keystoreFileText.setText(file);
		}
	}
	
	private void loadServerTruststoreFile() {
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String file = chooser.getSelectedFile().getPath();
			truststoreFileText.setText(file);
		}
	}
	
	/**
	 * Rebuilds the toolbar so it shows only the current tab's actions. The connection and SSL tabs
	 * (indexes 2 and 3) leave whatever toolbar the last host or firewall tab set.
	 */
	private void mainTabbedPaneChangeListener() {
		try {	
			mainTabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Host Settings tab
					if(mainTabbedPane.getSelectedIndex() == 0) {
						// revalidate after removeAll and add makes the toolbar lay out its new
						// buttons again.
						toolBar.removeAll();
						toolBar.add(saveButton);
						toolBar.add(newHostButton);
						toolBar.add(delButton);
						toolBar.add(closeButton);						
						toolBar.revalidate();
					}				
					// Firewall Settings tab
					if(mainTabbedPane.getSelectedIndex() == 1) {
						// This set has no close button. The window's close box and the escape
						// listener still close the dialog.
						toolBar.removeAll();
						toolBar.add(saveFireButton);
						toolBar.add(newFireButton);
						toolBar.add(delFireButton);
						toolBar.revalidate();						
					}
				}

			});			
		}catch(Exception e) {
			Log.debug(e);
		}
	}
	
	

	/**
	 * Fills the host list in the sorted order from getFtpProfileList. It selects nothing, so the
	 * form stays empty until the user picks a name, or until newProfile runs from the constructor.
	 */
	@SuppressWarnings("unchecked")
	private void loadHostData() {
		try {
			ArrayList<String> list = getFtpProfileList(); 
			for (int i = 0; i < list.size(); i++)
				hostModel.addElement(list.get(i));	
		} catch(Exception e) {
			Log.debug(e);
		}
	} //end loadHostData method.

	/**
	 * Builds the list from every key starting with "profile_", whose value is the profile name. A
	 * missing file is created empty and yields an empty list, and any exception gives whatever was
	 * collected so far.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<String> getFtpProfileList() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			// createNewFile returns true only when the file did not exist and was just made, so
			// the profile list is empty.
			if (new File(Paths.FTP_PROFILES_FILEPATH).createNewFile())
				return list;
			props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();					
			while (enumer.hasMoreElements()) {
				String key = (String)enumer.nextElement();
				if (key.startsWith("profile_"))
					list.add(props.getProperty(key));
			}

			// Natural String order is case-sensitive. For example, "beta", "alpha" and "Alpha"
			// sort to "Alpha", "alpha", "beta".
			Collections.sort(list);
			return list;
		} catch (Exception e) {
			Log.debug(e);
			return list;
		}

	}
	
	/**
	 * Fills the firewall list and the host tab's firewall combo, then restores the firewall
	 * profile recorded as "last_profile" in the firewall file.
	 */
	@SuppressWarnings("unchecked")
	private void loadFireData() {
		try {
			// "None" is added first so index 0 always means no firewall. newProfile and the save
			// methods rely on that index.
			firewallCombo.addItem(MessagesGui.getString("All.none"));
			ArrayList<String> list = getFtpFireProfileList();
			for (int i = 0; i < list.size(); i++) {
				fireModel.addElement(list.get(i));
				firewallCombo.addItem(list.get(i));
			}

			// setSelectedValue fires the firewall list listener, which loads the profile and
			// writes "last_profile" back. The direct call below loads the form again.
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			String profile = fireProps.getProperty("last_profile");
			fireList.setSelectedValue(profile, true);
			loadFireProfileData(profile);
		} catch (Exception e) {
			Log.debug(e);
		}
	} //end of loadFireData
	
	/**
	 * Works like getFtpProfileList but reads the firewall profiles file: only "profile_" keys
	 * count, the result is sorted, and a missing file is created and gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<String> getFtpFireProfileList() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			if (new File(Paths.FTP_FIREWALL_PROFILES_FILEPATH).createNewFile())
				return list;
            fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = fireProps.propertyNames();					
			while (enumer.hasMoreElements()) {
				String key = (String)enumer.nextElement();
				if (key.startsWith("profile_"))
					list.add(fireProps.getProperty(key));
			}
			Collections.sort(list);
			return list;
		} catch (Exception e) {
			Log.debug(e);
			return list;
		}

	}
	
	/**
	 * Asks for a name and adds it to the list without writing the file. The profile exists on disk
	 * only once Save is pressed.
	 */
	private void newProfile() {
		try {
			JTextField tf = new JTextField(10);
			String profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpProfiles.enterProfileName"));
			if (profile == null || profile.length() == 0) return;
			
			// A name already saved is rejected with no message, and the dialog simply returns.
			if (isValidName(profile) == false) return;
			
			
			// The form is pre-filled here, but the setSelectedValue call below fires the list
			// listener. Because the name has no keys yet, loadProfileData then resets the fields
			// to its defaults, such as port "21" and no firewall.
			hostModel.addElement(profile);
			profileText.setText(profile);
			firewallCombo.setSelectedIndex(0);
			listStyleCombo.setSelectedIndex(0);
			passiveCombo.setSelectedIndex(0);
			portText.setText("21");
			hostList.setSelectedValue(profile, true);
			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterProfileData"), 
					MessagesGui.getString("FtpProfiles.enterProfileData"), JOptionPane.INFORMATION_MESSAGE);

		} catch(Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * This is the firewall counterpart of newProfile. The name is added to the list and to the
	 * host tab's firewall combo before anything is saved.
	 */
	private void newFirewall() {
		try {
			JTextField tf = new JTextField(10);
			String profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpProfiles.enterProfileName"));
			if (profile == null || profile.length() == 0) return;
			
			if (isValidFireName(profile) == false) return;
			
			
			fireModel.addElement(profile);
			fireList.setSelectedValue(profile, true);
			// The combo gets the new name right away, so a host profile can select a firewall that
			// has not been saved yet.
			firewallCombo.addItem(profile);
			firewallTypeCombo.setSelectedIndex(0);
			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterFirewallData"), 
					MessagesGui.getString("FtpProfiles.enterFirewallData"), JOptionPane.INFORMATION_MESSAGE);

		} catch(Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * A name is valid when no "profile_" value in the host file equals it exactly, with case
	 * counted. Names only added to the list and not yet saved are not checked. A missing file,
	 * just created here, or any exception counts as valid.
	 */
	public boolean isValidName(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			if (new File(Paths.FTP_PROFILES_FILEPATH).createNewFile())
				return true;
			props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();					
			while (enumer.hasMoreElements()) {
				String key = (String)enumer.nextElement();
				if (key.startsWith("profile_")) {
					String value = props.getProperty(key);
					if (value.equals(profile)) return false;
				}
			}
			return true;
		} catch (Exception e) {
			Log.debug(e);
			return true;
		}
	} 
	
	/**
	 * Firewall version of isValidName with the same rules: an exact, case-sensitive match on
	 * "profile_" values fails, and a new file or an error passes.
	 */
	public boolean isValidFireName(String profile) {
		try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			if (new File(Paths.FTP_FIREWALL_PROFILES_FILEPATH).createNewFile())
				return true;
            fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = fireProps.propertyNames();					
			while (enumer.hasMoreElements()) {
				String key = (String)enumer.nextElement();
				if (key.startsWith("profile_")) {
					String value = fireProps.getProperty(key);
					if (value.equals(profile)) return false;
				}
			}
			return true;
		} catch (Exception e) {
			Log.debug(e);
			return true;
		}
	}
	
	//Save data 
	private void saveHostData() {
		try {
			// The name field is the target. The selected list entry is treated as the old name, so
			// editing the name field and saving works as a rename.
			String profile = profileText.getText();
			String profile_old = profile;
            // With nothing selected, the old name equals the new one and no rename happens, so
            // this only saves.
            if (hostList.getSelectedValue() != null)
                    profile_old = hostList.getSelectedValue().toString();
			saveHostProfile(profile);
			
			// The new name is written before the old one is deleted. For example, with "prod"
			// selected and "prod2" typed, prod2's keys are saved, prod's keys are removed, and the
			// list swaps the entries and selects prod2. An empty name skips this, because
			// saveHostProfile refused to save it.
			if (profile.length() > 0 && profile.equals(profile_old) == false) {
				delProfile(profile_old);
				hostModel.removeElement(profile_old);
				hostModel.addElement(profile);
				hostList.setSelectedValue(profile, true);
			}
			
			// The listener is told after every save attempt, even when saveHostProfile returned
			// early for an empty name.
			if (profileChangeListener != null) {
				profileChangeListener.refreshProfilesList();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * Copies the current form into the separate JScape profiles file under a name not yet used
	 * there. It writes nearly the same keys as addFtpProfile, but with a blank data port range, a
	 * blank NAT address and no client key alias or key password.
	 */
	private void saveAsJscapeProfile() {
		String profile = profileText.getText();
		if (profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select or enter profile to Save");	
			return;
		}
		try {
			String host = hostText.getText();
			String port = portText.getText();
			String user = userText.getText();
			String pass = new String(passwordText.getPassword());
			String localdir = locDirText.getText();
			String remotedir = remDirText.getText();
			String account = accountText.getText();
			String timeout = timeoutText.getText();
			String startupCommand = startupCommandText.getText();
			String encoding = encodingCombo.getSelectedItem().toString();
			String serverType = serverTypeCombo.getSelectedItem().toString();
			String listStyle = listStyleCombo.getSelectedItem().toString();
			String passive = passiveCombo.getSelectedItem().toString();
			String execProt = execProtCombo.getSelectedItem().toString();
			
			// An index of -1 means nothing is selected, and getSelectedItem would then return
			// null, so the "none" entry is chosen first.
			if (firewallCombo.getSelectedIndex() == -1) 
				firewallCombo.setSelectedIndex(0);
			String firewall = firewallCombo.getSelectedItem().toString();
			// "None" is stored as its message key rather than as display text, and loadProfileData
			// maps the key back when loading.
			if (firewall.equals(Messages.getString("All.none")))
				firewall = "All.none";
			
			String useSSL = new Boolean(useSSLCheck.isSelected()).toString();
			String sslType = sslTypeCombo.getSelectedItem().toString();
				
			String useClientCert = new Boolean(useClientCertCheck.isSelected()).toString();
			String clientCertKeystoreFilepath = keystoreFileText.getText();
			String clientKeystorePassword = new String(keystorePasswordText.getPassword());
			String clientKeystoreType = keystoreTypeCombo.getSelectedItem().toString();
				
			String useServerCert = new Boolean(useServerCertCheck.isSelected()).toString();
			String serverCertTruststoreFilepath = truststoreFileText.getText();
			String serverTruststorePassword = new String(truststorePasswordText.getPassword());
			String serverTruststoreType = truststoreTypeCombo.getSelectedItem().toString();
			
			
			
			
			// Only the JScape file is changed. The commons profile file and its list are left as
			// they are.
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
			
			// append "1" until the profile name is not taken in the JScape profiles
			String key = "profile_" + profile;
			// Ones are appended until the key is free. For example, if "profile_prod" and
			// "profile_prod1" both exist, the profile is saved as "prod11".
			while (props.containsKey(key)) {
				profile = profile + "1";
				key = "profile_" + profile;
			}
			String value = profile;
			props.put(key, value);

			// The JScape file's last profile becomes the copied name, which may carry the added
			// ones.
			key = "last_profile";
			props.put(key, profile);

			key = profile + "_host";	
			value = host;
			props.put(key, value);

			key = profile + "_port";
			value = port;
			props.put(key, value);

			key = profile + "_username";	
			value = user;
			props.put(key, value);

			key = profile + "_password";	
			value = pass;
			// Each password is encrypted only when the settings window's encryptPasswords value is
			// the string "true". Otherwise it is written in plain text.
			if (SettingsWindow.encryptPasswords()
					.equals("true")) value = PasswordEncDec.encryptPassword(value);
			props.put(key, value);

			key = profile + "_locDir";	
			value = localdir;
			props.put(key, value);

			key = profile + "_remDir";	
			value = remotedir;
			props.put(key, value);

			key = profile + "_account";	
			value = account;
			props.put(key, value);
			
			key = profile + "_timeout";
			value = timeout;
			props.put(key, value);
			
			key = profile + "_encoding";
			value = encoding;
			props.put(key, value);
			
			key = profile + "_dataPortRange";
			// These two keys are written empty whatever the form holds, so the dialog's data port
			// range is not carried over.
			value = "";
			props.put(key, value);
			
			key = profile + "_natAddress";
			value = "";
			props.put(key, value);
			
			key = profile + "_serverType";		
			value = serverType;
			props.put(key, value);

			key = profile + "_listStyle";
			value = listStyle;
			// The list style is stored as the message key of the displayed text, not as the
			// localized text.
			props.put(key, Messages.getKey(value));
			
			key = profile + "_passive";
			value = passive;
			props.put(key, value);

			key = profile + "_startupCommand";
			value = startupCommand;
			props.put(key, value);

			
			key = profile + "_execProt";
			value = execProt;
			props.put(key, value);
			
			key = profile + "_firewall";
			value = firewall;
			props.put(key, value);

			key = profile + "_useSsl";
			value = useSSL;
			props.put(key, value);
			
			key = profile + "_sslType";
			value = sslType;
			props.put(key, value);
				
			key = profile + "_useClientCert";
			value = useClientCert;
			props.put(key, value);

			key = profile + "_keystoreFilepath";
			value = clientCertKeystoreFilepath;
			props.put(key, value);

			key = profile + "_keystorePassword";
			value = clientKeystorePassword;
			if (SettingsWindow.encryptPasswords()
					.equals("true")) value = PasswordEncDec.encryptPassword(value);
			props.put(key, value);

			key = profile + "_keystoreType";
			value = clientKeystoreType;
			props.put(key, value);
			
			key = profile + "_useServerCert";
			value = useServerCert;
			props.put(key, value);

			key = profile + "_truststoreFilepath";
			value = serverCertTruststoreFilepath;
			props.put(key, value);

			key = profile + "_truststorePassword";
			value = serverTruststorePassword;
			if (SettingsWindow.encryptPasswords()
					.equals("true")) value = PasswordEncDec.encryptPassword(value);
			props.put(key, value);

			key = profile + "_truststoreType";
			value = serverTruststoreType;
			props.put(key, value);

			// Only after every key is in place is the whole property set written back, followed by
			// a notice that the user should check the copied profile.
			UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data");
			JOptionPane.showMessageDialog(this, "Profile saved.  Not all settings translate between the 2 libraries. \n" + 
			"Please check the JScape module profile.  Edit, Save and Test the JScape profile.");
			return;
		} catch(Exception e) {
			Log.debug(e);
		}
			
		
		
	}

	//Save one Host profile
	private void saveHostProfile(String profile) {		
		// An empty name gets a message and nothing is written. Any other name overwrites that
		// profile's keys in full with the current form values.
		if (profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select or enter profile to Save");	
			return;
		}
		try {
			String host = hostText.getText();
			String port = portText.getText();
			String user = userText.getText();
			String pass = new String(passwordText.getPassword());
			String localdir = locDirText.getText();
			String remotedir = remDirText.getText();
			String account = accountText.getText();
			String timeout = timeoutText.getText();
			String dataPortRange = dataPortRangeText.getText();
			String startupCommand = startupCommandText.getText();
			String execProt = execProtCombo.getSelectedItem().toString();
			String encoding = encodingCombo.getSelectedItem().toString();
			String serverType = serverTypeCombo.getSelectedItem().toString();
			String listStyle = listStyleCombo.getSelectedItem().toString();
			String passive = passiveCombo.getSelectedItem().toString();
			
			if (firewallCombo.getSelectedIndex() == -1) 
				firewallCombo.setSelectedIndex(0);
			String firewall = firewallCombo.getSelectedItem().toString();
			if (firewall.equals(Messages.getString("All.none")))
				firewall = "All.none";
			
			String useSSL = new Boolean(useSSLCheck.isSelected()).toString();
			String sslType = sslTypeCombo.getSelectedItem().toString();
				
			String useClientCert = new Boolean(useClientCertCheck.isSelected()).toString();
			String clientCertKeystoreFilepath = keystoreFileText.getText();
			String clientKeystorePassword = new String(keystorePasswordText.getPassword());
			String clientKeystoreType = keystoreTypeCombo.getSelectedItem().toString();
			String clientKeyAlias = clientKeyAliasText.getText();
			String clientKeyPassword = new String(clientKeyPasswordText.getPassword());
				
			String useServerCert = new Boolean(useServerCertCheck.isSelected()).toString();
			String serverCertTruststoreFilepath = truststoreFileText.getText();
			String serverTruststorePassword = new String(truststorePasswordText.getPassword());
			String serverTruststoreType = truststoreTypeCombo.getSelectedItem().toString();
			
			// Every form value is passed as a string: the checkboxes as "true" or "false", the
			// combos as their selected text, and the passwords taken from their char arrays.
			addFtpProfile(profile, host, port, user, pass, listStyle, serverType, encoding, account, 
					passive, timeout, localdir, remotedir, firewall, startupCommand, useSSL, sslType, 
					useClientCert, clientCertKeystoreFilepath, clientKeystorePassword, clientKeystoreType, 
					clientKeyAlias, clientKeyPassword, useServerCert, serverCertTruststoreFilepath, 
					serverTruststorePassword, serverTruststoreType, execProt, dataPortRange);
		} catch(Exception e) {
			Log.debug(e);
		}
	} //end of saveHostProfile method.
	
	/**
	 * Loads the host profiles file, sets "profile_<name>" and "last_profile" to the name, writes
	 * each value under "<name>_<field>", and saves the whole set back. Keys from an earlier save
	 * of the same name are overwritten, not merged. Errors are only logged, so a failed save does
	 * not reach the caller.
	 */
	public static void addFtpProfile(String profile, String host, String port, String user,
			String pass, String listStyle, String serverType, String encoding, String account, String passive, 
			String timeout, String localdir, String remotedir, String firewall, String startupCommand, String useSSL, 
			String sslType, String useClientCert, String clientCertKeystoreFilepath, String clientKeystorePassword, 
			String clientKeystoreType, String clientKeyAlias, String clientKeyPassword, String useServerCert, 
			String serverCertTruststoreFilepath, String serverTruststorePassword, String serverTruststoreType,
			String execProt, String dataPortRange) {
		try {
			//load host data
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);

			// This marker key is what getFtpProfileList and isValidName scan for. Without it, the
			// profile's fields stay in the file but the name never appears in the list.
			String key = "profile_" + profile;
			String value = profile;
			props.put(key, value);

			key = "last_profile";
			props.put(key, profile);

			key = profile + "_host";	
			value = host;
			props.put(key, value);

			key = profile + "_port";	
			value = port;
			props.put(key, value);

			key = profile + "_username";	
			value = user;
			props.put(key, value);

			key = profile + "_password";	
			value = pass;
			if (SettingsWindow.encryptPasswords()
					.equals("true")) value = PasswordEncDec.encryptPassword(value);
			props.put(key, value);

			key = profile + "_locDir";	
			value = localdir;
			props.put(key, value);

			key = profile + "_remDir";	
			value = remotedir;
			props.put(key, value);

			key = profile + "_account";	
			value = account;
			props.put(key, value);
			
			key = profile + "_timeout";
			value = timeout;
			props.put(key, value);
			
			key = profile + "_dataPortRange";
			value = dataPortRange;
			props.put(key, value);
			
			key = profile + "_encoding";
			value = encoding;
			props.put(key, value);
			
			key = profile + "_serverType";		
			value = serverType;
			props.put(key, value);

			key = profile + "_listStyle";
			value = listStyle;
			props.put(key, Messages.getKey(value));
			
			key = profile + "_passive";
			value = passive;
			props.put(key, value);
			
			key = profile + "_startupCommand";
			value = startupCommand;
			props.put(key, value); 
			
			key = profile + "_execProt";
			value = execProt;
			props.put(key, value); 

			key = profile + "_firewall";
			value = firewall;
			props.put(key, value);

			key = profile + "_useSsl";
			value = useSSL;
			props.put(key, value);
			
			key = profile + "_sslType";
			value = sslType;
			props.put(key, value);
				
			key = profile + "_useClientCert";
			value = useClientCert;
			props.put(key, value);

			key = profile + "_keystoreFilepath";
			value = clientCertKeystoreFilepath;
			props.put(key, value); 

			key = profile + "_keystorePassword";
			value = clientKeystorePassword;
			if (SettingsWindow.encryptPasswords()
					.equals("true")) value = PasswordEncDec.encryptPassword(value);
			props.put(key, value);

			key = profile + "_clientKeyAlias";
			value = clientKeyAlias;
			props.put(key, value); 
			
			// The client key password is stored under "_clientKeyPasswordKey", and loadProfileData
			// reads the same key name.
			key = profile + "_clientKeyPasswordKey";
			value = clientKeyPassword;
			if (SettingsWindow.encryptPasswords()
					.equals("true")) value = PasswordEncDec.encryptPassword(value);
			props.put(key, value);
			
			key = profile + "_keystoreType";
			value = clientKeystoreType;
			props.put(key, value);
			
			key = profile + "_useServerCert";
			value = useServerCert;
			props.put(key, value);

			key = profile + "_truststoreFilepath";
			value = serverCertTruststoreFilepath;
			props.put(key, value); 

			key = profile + "_truststorePassword";
			value = serverTruststorePassword;
			if (SettingsWindow.encryptPasswords()
					.equals("true")) value = PasswordEncDec.encryptPassword(value);
			props.put(key, value);

			key = profile + "_truststoreType";
			value = serverTruststoreType;
			props.put(key, value);

			// The whole property set is written in one call at the end, so no partial profile is
			// saved if a step above throws.
			UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Host_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
		
	}

	//Save only Firewall data
	private void saveFirewallData() {
		// This is the firewall counterpart of saveHostData: a rename saves the new name first and
		// then deletes the old one. It also replaces the old name with the new one in the host
		// tab's firewallCombo.
		try {
			String profile = fireProfileText.getText();
			String profile_old = profile;
            if (fireList.getSelectedValue() != null)
                    profile_old = fireList.getSelectedValue().toString();
			saveFirewallProfile(profile);
			
			if (profile.length() > 0 && profile.equals(profile_old) == false) {
				delFireProfile(profile_old);
				fireModel.removeElement(profile_old);
				fireModel.addElement(profile);
				fireList.setSelectedValue(profile, true);
				// The new name is appended at the end of the combo, not in sorted order, and the
				// old name is then removed.
				firewallCombo.addItem(profile);
				firewallCombo.removeItem(profile_old);
			}		
		} catch (Exception e) {
			Log.debug(e);
		}
	} //end of saveFirewallData

	//Save one Firewall profile
	private void saveFirewallProfile(String profile) {
		// An empty name is ignored silently. In that case the caller also skips the rename.
		if (profile.length() == 0) return;
		try {
			String host = fireHostText.getText();
			String port = firePortText.getText();
			String firewallType = firewallTypeCombo.getSelectedItem().toString();
			// The custom type is saved as its message key, so the stored value does not depend on
			// the display language. loadFireProfileData maps it back.
			if (firewallType.equals(Messages.getString("FtpConnect.customFirewall")))
				firewallType = "FtpConnect.customFirewall";
			String user = fireUserText.getText();
			String pass = new String(firePasswordText.getPassword());
			String customCommands = new String(commandArea.getText());
			addFireProfile(profile, host, port, user, pass, firewallType, customCommands);
		} catch (Exception e) {
			Log.debug(e);
		}
	} //end of saveFirewallProfile

	/**
	 * Firewall counterpart of addFtpProfile: loads the firewall file, sets "profile_<name>" and
	 * "last_profile", writes host, port, type, user, password and custom commands under
	 * "<name>_<field>", and saves the whole set back.
	 */
	public static void addFireProfile(String profile, String host, String port, String user, String pass, String firewallType, String customCommands) {
		try {
			//			load Firewall data
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);

			String key = "profile_" + profile;
			String value = profile;
			fireProps.put(key, value);

			// This sets the firewall file's last profile, the one loadFireData restores when the
			// next dialog opens.
			key = "last_profile";
			fireProps.put(key, value);

			key = profile + "_host";	
			value = host;
			fireProps.put(key, value);

			key = profile + "_port";	
			value = port;
			fireProps.put(key, value);

			key = profile + "_type";	
			value = firewallType;
			fireProps.put(key, value);

			key = profile + "_username";
			value = user;
			fireProps.put(key, value);

			key = profile + "_password";	
			value = pass;
			if (SettingsWindow.encryptPasswords()
					.equals("true")) value = PasswordEncDec.encryptPassword(value);
			fireProps.put(key, value);

			key = profile + "_customCommands";
			value = customCommands;
			fireProps.put(key, value);

			UtilityMethods.saveProperties(fireProps, Paths.FTP_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
		
	}

	//load Host profile data into form
	private void loadProfileData(String profile) {
		// Reads one host profile from a fresh load of the file into every form field. A missing
		// key gives a default: empty text, port "21", timeout "65", "UNIX", "DEFAULT_ENCODING",
		// execProt "P", "PASSIVE", no firewall, SSL off with "EXPLICIT_TLS", and "jks" stores.
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);

			profileText.setText(profile);
			hostText.setText(props.getProperty(profile + "_host", ""));
			portText.setText(props.getProperty(profile + "_port", "21"));
			userText.setText(props.getProperty(profile + "_username", ""));
			String password = props.getProperty(profile + "_password", "");
			// A stored value that begins with "***" is treated as encoded and decoded before
			// display. Any other value is shown exactly as stored.
			if (password.startsWith("***")) 
				password = PasswordEncDec.decodePassword(password);
			passwordText.setText(password);
			
			// The stored value is a message key, so trimming and then calling Messages.getString
			// gives the display text that matches an entry in listStyleItems.
			String listStyle = props.getProperty(profile + "_listStyle", 
					Messages.getString(FtpDirectoryListParser.FULL_LISTING));
			listStyle = listStyle.trim();
			listStyleCombo.setSelectedItem(Messages.getString(listStyle));
			// The combos are not editable, so a stored value that matches none of their items
			// leaves the previous selection and does not cause an error.
			serverTypeCombo.setSelectedItem(props.getProperty(profile + "_serverType", "UNIX"));
			encodingCombo.setSelectedItem(props.getProperty(profile + "_encoding", "DEFAULT_ENCODING"));
			locDirText.setText(props.getProperty(profile + "_locDir", ""));
			remDirText.setText(props.getProperty(profile + "_remDir", ""));
			accountText.setText(props.getProperty(profile + "_account", ""));
			startupCommandText.setText(props.getProperty(profile + "_startupCommand", ""));
			dataPortRangeText.setText(props.getProperty(profile + "_dataPortRange", ""));
			String execProt = props.getProperty(profile + "_execProt", "P");
			execProtCombo.setSelectedItem(execProt);
			// Boolean values are accepted too, in any case: "true" maps to "PASSIVE" and "false"
			// to "ACTIVE". Any other value is used as it stands.
			String passive = props.getProperty(profile + "_passive", "PASSIVE");
			if (passive.equalsIgnoreCase("true"))
				passive = "PASSIVE";
			else if (passive.equalsIgnoreCase("false"))
				passive = "ACTIVE";
			passiveCombo.setSelectedItem(passive);
			// The stored "All.none" key is turned into the localized "none" text so it matches the
			// combo's first item.
			String firewall = props.getProperty(profile + "_firewall", "All.none");
			if (firewall.equals("All.none"))
				firewall = Messages.getString("All.none");
			firewallCombo.setSelectedItem(firewall);
			timeoutText.setText(props.getProperty(profile + "_timeout", "65"));
			
			String useSsl = props.getProperty(profile + "_useSsl", "false");
			// Boolean.valueOf gives true only for "true", ignoring case. Any other stored text
			// unticks the box.
			useSSLCheck.setSelected(Boolean.valueOf(useSsl));
			
			sslTypeCombo.setSelectedItem(props.getProperty(profile + "_sslType", "EXPLICIT_TLS"));
			
			String useClientCert = props.getProperty(profile + "_useClientCert", "false");
			useClientCertCheck.setSelected(Boolean.valueOf(useClientCert));
			keystoreFileText.setText(props.getProperty(profile + "_keystoreFilepath", ""));
			password = props.getProperty(profile + "_keystorePassword", "");
			if (password.startsWith("***")) 
				password = PasswordEncDec.decodePassword(password);
			keystorePasswordText.setText(password);
			keystoreTypeCombo.setSelectedItem(props.getProperty(profile + "_keystoreType", "jks"));
			clientKeyAliasText.setText(props.getProperty(profile + "_clientKeyAlias", ""));
			password = props.getProperty(profile + "_clientKeyPasswordKey", "");
			if (password.startsWith("***")) 
				password = PasswordEncDec.decodePassword(password);
			clientKeyPasswordText.setText(password);
			
			String useServerCert = props.getProperty(profile + "_useServerCert", "false");
			useServerCertCheck.setSelected(Boolean.valueOf(useServerCert));
			truststoreFileText.setText(props.getProperty(profile + "_truststoreFilepath", ""));
			password = props.getProperty(profile + "_truststorePassword", "");
			if (password.startsWith("***")) 
				password = PasswordEncDec.decodePassword(password);
			truststorePasswordText.setText(password);
			truststoreTypeCombo.setSelectedItem(props.getProperty(profile + "_truststoreType", "jks"));
		} catch (Exception e) {
			Log.debug(e);
		}
		
	}

	//load firewall profile data into form
	private void loadFireProfileData(String profile) {
		try {
			// Fills the firewall form from a fresh load of the firewall file. A missing port
			// defaults to "21" and a missing type to "USER", and the custom type key is turned
			// back into its localized text.
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			fireProfileText.setText(profile);
			fireHostText.setText(fireProps.getProperty(profile + "_host", ""));
			firePortText.setText(fireProps.getProperty(profile + "_port", "21"));
			fireUserText.setText(fireProps.getProperty(profile + "_username", ""));
			String password = fireProps.getProperty(profile + "_password", "");
			if (password == null) return;
			if (password.startsWith("***")) 
				password = PasswordEncDec.decodePassword(password);
			firePasswordText.setText(password);
			String fireType = fireProps.getProperty(profile + "_type", "USER");
			if (fireType.equals("FtpConnect.customFirewall"))
				fireType = Messages.getString("FtpConnect.customFirewall");
			firewallTypeCombo.setSelectedItem(fireType);
			commandArea.setText(fireProps.getProperty(profile + "_customCommands", ""));
		} catch (Exception e) {
			Log.debug(e);
		}
	} //end of loadFireProfileData

	//Delete one Host profile
	public void delProfile(String profile) {
		// After deleting the keys and saving, the profile change listener is told to refresh.
		// delProfileViaClm does the same deletion without that step.
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();					
			while (enumer.hasMoreElements()) {
				String key = (String)enumer.nextElement();
				// Removes "profile_<name>" and every key "<name>_<field>" whose field has no
				// underscore, so the fields of a name such as "a_b" are kept when "a" is removed.
				// Keys are removed while iterating over the enumeration returned by propertyNames().
				if ((key.startsWith(profile + "_") && key.indexOf('_', profile.length() + 1) < 0)
						|| key.equals("profile_" + profile))
					props.remove(key);
			}// end of while statement to go through keys to delete.
			UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Host_Data");
			
			if (profileChangeListener != null) {
				profileChangeListener.refreshProfilesList();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	} //end of delProfile method.

	//Delete one Host profile without notifying a profile change listener
	public static void delProfileViaClm(String profile) {
		// Static version of delProfile with the same key matching, so a profile name whose own
		// name contains an underscore-separated prefix keeps its keys. No listener is notified.
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();					
			while (enumer.hasMoreElements()) {
				String key = (String)enumer.nextElement();
				if ((key.startsWith(profile + "_") && key.indexOf('_', profile.length() + 1) < 0)
						|| key.equals("profile_" + profile))
					props.remove(key);
			}// end of while statement to go through keys to delete.
			UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Host_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	} //end of delProfileViaClm method.

	//Delete one Firewall profile
	public static void delFireProfile(String profile) {
		// Uses the same key matching as delProfile but on the firewall file. The list and
		// firewallCombo are not touched here, so callers remove those entries themselves.
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();					
			while (enumer.hasMoreElements()) {
				String key = (String)enumer.nextElement();
				if ((key.startsWith(profile + "_") && key.indexOf('_', profile.length() + 1) < 0)
						|| key.equals("profile_" + profile))
					props.remove(key);
			}// end of while statement to go through keys to delete.
			UtilityMethods.saveProperties(props, Paths.FTP_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	} //end of delFireProfile method.

	//item state changed for combo-box
	public void itemStateChanged(ItemEvent e) { 
		// Item events arrive for both the deselected and the selected item, and each run reads the
		// current selection, so running twice gives the same result. A selection equal to
		// "CUSTOM", ignoring case, enables the password field, and any other selection disables
		// it. The user field is disabled in both cases.
		String sel = firewallTypeCombo.getSelectedItem().toString();
		if (sel.equalsIgnoreCase("CUSTOM")) {
			fireUserText.setEnabled(false);
			firePasswordText.setEnabled(true);
		}
		else {
			fireUserText.setEnabled(false);
			firePasswordText.setEnabled(false);
		}
	}
	
}
