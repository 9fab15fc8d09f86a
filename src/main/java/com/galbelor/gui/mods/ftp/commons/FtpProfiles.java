/*
 * Runs a modeless Swing dialog for editing two sets of FTP connection profiles, host profiles and
 * firewall profiles, each kept in its own properties file. Every profile is stored as flat keys, a
 * "profile_<name>" entry whose value is the name plus "<name>_<field>" entries, and each read or
 * write reloads the whole file and saves it back. The constructor builds the components, wires the
 * listeners, then fills the firewall list and the host list. Selecting a name loads that profile
 * into the form, and Save writes the form back under the name in the profile field, renaming when
 * that name differs from the selection. Host profiles refer to a firewall profile by name through
 * the firewall combo, and the static methods let other code list, add or delete profiles without
 * opening the dialog.
 */
package com.galbelor.gui.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.mods.ftp.commons.FtpConnect;
import com.galbelor.engine.mods.ftp.commons.FtpDirectoryListParser;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Timer;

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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Stores the connection data for the Ftp Module.
 */
@SuppressWarnings("unchecked")
public class FtpProfiles extends JDialog implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;

	private JTabbedPane mainTabbedPane;

	private JPanel hostPanel;
	private JPanel hostSettingsPanel;
	private JPanel firePanel;
	private JPanel fireSettingsPanel;
	/**
	 * Static, so every instance shares it, and each new dialog replaces it with the list that
	 * dialog builds; the same holds for fireList.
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

	/**
	 * Holds the "none" label at index 0 followed by every firewall profile name, so a host profile
	 * can pick the firewall it connects through.
	 */
	private JComboBox firewallCombo;
	private JComboBox firewallTypeCombo;
	private JComboBox listStyleCombo;

	private JComboBox serverTypeCombo;
	private JComboBox encodingCombo;

	/**
	 * Localized labels shown to the user; index 0, the full listing, is what newProfile selects,
	 * and addFtpProfile converts the chosen label back to its message key before storing it.
	 */
	private String[] listStyleItems = {
			Messages.getString(FtpDirectoryListParser.FULL_LISTING),
			Messages.getString(FtpDirectoryListParser.NAMES_ONLY_LISTING)
	};

	/**
	 * Stored as the selected text, and loadProfileData falls back to "UNIX" when a profile has no
	 * _serverType key.
	 */
	private String[] serverTypeItems = { "UNIX", "WINDOWS", "VMS", "MVS", "OS/2", "OS/400" };

	/**
	 * "DEFAULT_ENCODING" is the value loadProfileData selects when a profile has no _encoding key;
	 * the combo is editable, so any typed name can be stored as well.
	 */
	private String[] encodingItems = { "DEFAULT_ENCODING", "UTF-8", "UTF-16", "ISO-8859-1", "US-ASCII" };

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
	 * Backing model for hostList; names load in sorted order, while names added afterwards by
	 * newProfile or a rename are appended at the end.
	 */
	private DefaultListModel hostModel;
	private DefaultListModel fireModel;

	/**
	 * Class constructor. Constructs the main frame.
	 * 
	 * @param f
	 * 			The main frame
	 */
	public FtpProfiles(Frame f) {
		// The false flag makes the dialog modeless, so the owner frame stays usable while profiles
		// are edited.
		super(f, MessagesGui.getString("FtpProfiles.ftpProfiles"), false);

		try {
			// Components must exist before listeners are attached and before desktopConfiguration
			// places the toolbar and tabbed pane, so these calls run in this order.
			constructMainframe();
			constructCenter();
			constructListeners();
			desktopConfiguration();
			pack();

			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// Closing the window only disposes the dialog; unsaved edits in the form are
					// not written.
					selectedExit();
				}
			});

			// Firewall names load first because the firewall combo must already hold "none" at
			// index 0 when newProfile below calls setSelectedIndex(0) on it.
			loadFireData();
			loadHostData();

			setVisible(true);
			new HelpFile(this);
			
			//Prompt for a new profile if the profile list is empty.
			if (hostModel.size() == 0) {
				// On a first run with no stored host profiles, the user is asked for a name
				// straight away.
				newProfile();
			}
			
			// Attached last, so the combo selections made while loading profiles do not run
			// itemStateChanged during setup.
			firewallTypeCombo.addItemListener(this);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Assembles the main frame components.
	 */
	public void constructMainframe() {

		/* Get basic screen information */
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();

		// Three quarters of the screen in each direction, for example 1920 by 1080 gives 1440 by
		// 810.
		int frameWidth = (scrnSize.width * 15) / 20;
		int frameHeight = (scrnSize.height * 15) / 20;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		this.getContentPane().setLayout(new BorderLayout(0, 0));

		GuiUtils.centerMe(this);

		this.connectButton = new JButton(MessagesGui.getString("FtpPanel.connectButton"), Images.CONNECT24);
		this.connectButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.connectButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		// Each button's action command is the string that actionPerformed compares against to
		// choose what to do.
		this.connectButton.setActionCommand("connect");
		this.connectButton.setToolTipText(MessagesGui.getString("FtpPanel.connectTooltip"));
		this.connectButton.setBorderPainted(false);

		this.saveButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
		this.saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.saveButton.setActionCommand("save");
		this.saveButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
		this.saveButton.setBorderPainted(false);

		this.saveFireButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
		this.saveFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.saveFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.saveFireButton.setActionCommand("saveFire");
		this.saveFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
		this.saveFireButton.setBorderPainted(false);

		this.newHostButton = new JButton(MessagesGui.getString("FtpProfiles.newHost"), Images.NEW24);
		this.newHostButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.newHostButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.newHostButton.setActionCommand("newHost");
		this.newHostButton.setToolTipText(MessagesGui.getString("FtpProfiles.newHost"));
		this.newHostButton.setBorderPainted(false);

		this.newFireButton = new JButton(MessagesGui.getString("FtpProfiles.newFire"), Images.NEW24);
		this.newFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.newFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.newFireButton.setActionCommand("newFire");
		this.newFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.newFire"));
		this.newFireButton.setBorderPainted(false);

		this.delButton = new JButton(MessagesGui.getString("All.deleteProfile"), Images.CUT24);
		this.delButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.delButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.delButton.setActionCommand("deleteProfile");
		this.delButton.setBorderPainted(false);

		this.delFireButton = new JButton(MessagesGui.getString("All.deleteProfile"), Images.CUT24);
		this.delFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.delFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.delFireButton.setActionCommand("deleteFirewallProfile");
		this.delFireButton.setBorderPainted(false);

		// Toolbar
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		// The connect button is left out when Programs.getProgram() returns the one program name
		// excluded here; the tab change listener repeats the same check when it rebuilds the
		// toolbar.
		if (!Programs.getProgram().equals("JaBack")) {
			toolBar.add(connectButton);
			toolBar.addSeparator();
		}
		toolBar.add(saveButton);
		toolBar.addSeparator();
		toolBar.add(newHostButton);
		toolBar.addSeparator();
		toolBar.add(delButton);
		toolBar.setBorderPainted(false);

		// The help button stays out of the toolbar, which is emptied and rebuilt on tab changes;
		// desktopConfiguration places it on a separate panel.
		this.helpButton = new JButton(Images.HELP24);
		this.helpButton.setActionCommand("help");
		this.helpButton.setToolTipText(MessagesGui.getString("FtpProfiles.helpTip"));
		this.helpButton.setBorderPainted(false);

	}

	/**
	 * Initialize all GUI components.
	 */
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
		// Uses the same engine message key that saveFirewallProfile and loadFireProfileData map to
		// and from the stored custom firewall type.
		commandLabel = new JLabel(Messages.getString("FtpConnect.customFirewall"), SwingConstants.RIGHT);
		listStyleLabel = new JLabel(MessagesGui.getString("FtpProfiles.listType"), SwingConstants.RIGHT);
		timeoutLabel = new JLabel(MessagesGui.getString("FtpProfiles.dataTimeoutLab"), SwingConstants.RIGHT);
		serverTypeLabel = new JLabel(MessagesGui.getString("FtpProfiles.serverTypeLabel"), SwingConstants.RIGHT);
		encodingLabel = new JLabel("Encoding", SwingConstants.RIGHT);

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
		timeoutText.setDocument(new IntegerDocument());
		// Matches the default that loadProfileData applies when a profile has no _timeout key.
		timeoutText.setText("65");

		passwordText = new JPasswordField(10);
		firePasswordText = new JPasswordField(10);
		firewallCombo = new JComboBox();
		// Items come from FtpConnect.fireTypeItems and are stored as displayed, except the custom
		// entry, which is stored as its message key.
		firewallTypeCombo = new JComboBox(FtpConnect.fireTypeItems);

		listStyleCombo = new JComboBox(listStyleItems);
		serverTypeCombo = new JComboBox(serverTypeItems);
		encodingCombo = new JComboBox(encodingItems);
		encodingCombo.setEditable(true);

		// Free text for custom firewall commands, saved under "<name>_customCommands".
		commandArea = new JTextArea(6, 30);
		commandArea.setEditable(true);
		commandPane = new JScrollPane(commandArea);

		passiveCheck = new JCheckBox(MessagesGui.getString("Ftp.passiveMode"));
		
		int strut = 5;
		// The widest preferred width among the host tab labels, used so every text field on that
		// tab starts at the same x position.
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

		hostPanel = new JPanel(new BorderLayout());
		hostModel = new DefaultListModel();
		hostList = new JList(hostModel);
		// Sizes the list cell width from this sample text rather than from the stored names, so
		// the list column does not change width as profiles are added.
		hostList.setPrototypeCellValue("long profile name here");
		hostScrollPane = new JScrollPane(hostList);
		hostPanel.add(hostScrollPane, BorderLayout.WEST);

		// first panel
		JPanel p1c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1c.add(profileLabel);
		// The gap pads each label out to the widest one plus the strut; for example, a 40-pixel
		// label with a widest label of 90 gets a 5 - 40 + 90 = 55 pixel gap.
		p1c.add(Box.createHorizontalStrut(strut - profileLabel.getPreferredSize().width + biggestLabelSize));
		p1c.add(profileText);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1.add(hostLabel);
		p1.add(Box.createHorizontalStrut(strut - hostLabel.getPreferredSize().width + biggestLabelSize));
		p1.add(hostText);
		p1.add(GuiUtils.getVariableLabel());

		JPanel p1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1b.add(portLabel);
		p1b.add(Box.createHorizontalStrut(strut - portLabel.getPreferredSize().width + biggestLabelSize));
		p1b.add(portText);
		p1b.add(GuiUtils.getVariableLabel());

		// second panel
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(userLabel);
		p2.add(Box.createHorizontalStrut(strut - userLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(userText);
		p2.add(GuiUtils.getVariableLabel());

		// third panel
		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3.add(passwordLabel);
		p3.add(Box.createHorizontalStrut(strut - passwordLabel.getPreferredSize().width + biggestLabelSize));
		p3.add(passwordText);
		p3.add(GuiUtils.getVariableLabel());

		// fourth panel
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(accountLabel);
		p4.add(Box.createHorizontalStrut(strut - accountLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(accountText);

		// fifth panel
		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(locDirLabel);
		p5.add(Box.createHorizontalStrut(strut - locDirLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(locDirText);

		// sixth panel
		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(remDirLabel);
		p6.add(Box.createHorizontalStrut(strut - remDirLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(remDirText);

		// seventh panel
		JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7.add(firewallLabel);
		p7.add(Box.createHorizontalStrut(strut - firewallLabel.getPreferredSize().width + biggestLabelSize));
		p7.add(firewallCombo);
		p7.add(passiveCheck);

		// eight panel
		JPanel p8a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8a.add(serverTypeLabel);
		p8a.add(Box.createHorizontalStrut(strut - serverTypeLabel.getPreferredSize().width + biggestLabelSize));
		p8a.add(serverTypeCombo);

		// eight b panel
		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8.add(listStyleLabel);
		p8.add(Box.createHorizontalStrut(strut - listStyleLabel.getPreferredSize().width + biggestLabelSize));
		p8.add(listStyleCombo);

		// Eleven rows, one for each of the eleven row panels added below.
		hostSettingsPanel = new JPanel(new GridLayout(11, 1));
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

		// Firewall panel

		biggestLabelSize = Math.max(fireProfileLabel.getPreferredSize().width, fireHostLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, fireUserLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, firePasswordLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, firewallTypeLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, firePortLabel.getPreferredSize().width);

		firePanel = new JPanel(new BorderLayout());

		fireModel = new DefaultListModel();
		fireList = new JList(fireModel);
		fireList.setPrototypeCellValue("long profile name here");
		fireScrollPane = new JScrollPane(fireList);
		firePanel.add(fireScrollPane, BorderLayout.WEST);

		// Seven rows for the seven row panels added below; the command area sits below them in its
		// own panel.
		fireSettingsPanel = new JPanel(new GridLayout(7, 1));

		JPanel q1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q1b.add(fireProfileLabel);
		q1b.add(Box.createHorizontalStrut(strut - fireProfileLabel.getPreferredSize().width + biggestLabelSize));
		q1b.add(fireProfileText);

		JPanel q1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q1.add(fireHostLabel);
		q1.add(Box.createHorizontalStrut(strut - fireHostLabel.getPreferredSize().width + biggestLabelSize));
		q1.add(fireHostText);

		// second panel
		JPanel q2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q2.add(fireUserLabel);
		q2.add(Box.createHorizontalStrut(strut - fireUserLabel.getPreferredSize().width + biggestLabelSize));
		q2.add(fireUserText);

		// third panel
		JPanel q3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q3.add(firePasswordLabel);
		q3.add(Box.createHorizontalStrut(strut - firePasswordLabel.getPreferredSize().width + biggestLabelSize));
		q3.add(firePasswordText);

		// fourth panel
		JPanel q4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q4.add(firewallTypeLabel);
		q4.add(Box.createHorizontalStrut(strut - firewallTypeLabel.getPreferredSize().width + biggestLabelSize));
		q4.add(firewallTypeCombo);

		// fifth panel
		JPanel q5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q5.add(firePortLabel);
		q5.add(Box.createHorizontalStrut(strut - firePortLabel.getPreferredSize().width + biggestLabelSize));
		q5.add(firePortText);

		// sixth panel
		JPanel q11 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		q11.add(commandLabel);
		q11.add(GuiUtils.getVariableLabel());

		fireSettingsPanel.add(q1b);
		fireSettingsPanel.add(q1);
		fireSettingsPanel.add(q5);
		fireSettingsPanel.add(q2);
		fireSettingsPanel.add(q3);
		fireSettingsPanel.add(q4);
		fireSettingsPanel.add(q11);

		JPanel q7 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		q7.add(commandPane);

		JPanel r1 = new JPanel(new BorderLayout());
		r1.add(fireSettingsPanel, BorderLayout.CENTER);
		r1.add(q7, BorderLayout.SOUTH);
		firePanel.add(r1, BorderLayout.CENTER);

		// Timeout and encoding sit on the third tab but belong to the host profile:
		// saveHostProfile reads them and loadProfileData fills them.
		biggestLabelSize = Math.max(timeoutLabel.getPreferredSize().width, encodingLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, timeoutLabel.getPreferredSize().width);

		JPanel connPanel = new JPanel(new GridLayout(10, 1));

		// first panel
		JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9.add(timeoutLabel);
		p9.add(Box.createHorizontalStrut(strut - timeoutLabel.getPreferredSize().width + biggestLabelSize));
		p9.add(timeoutText);

		// first panel a
		JPanel p9a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9a.add(encodingLabel);
		p9a.add(Box.createHorizontalStrut(strut - encodingLabel.getPreferredSize().width + biggestLabelSize));
		p9a.add(encodingCombo);

		connPanel.add(p9);
		connPanel.add(p9a);

		// add the panels
		mainTabbedPane = new JTabbedPane();
		// The tab order sets the indices 0 for hosts, 1 for firewalls and 2 for connection
		// settings, which the change listener and the saveFire action rely on.
		mainTabbedPane.add(hostPanel, MessagesGui.getString("FtpPanel.hostPanelTabTitle"));
		mainTabbedPane.add(firePanel, MessagesGui.getString("FtpPanel.firePanelTabTitle"));
		mainTabbedPane.add(connPanel, MessagesGui.getString("SFtpProfiles.sshConPanelTabTitle"));
	}

	/**
	 * Initialize listeners.
	 */
	public void constructListeners() {
		try {
			mainTabbedPaneChangeListener();
			connectButton.addActionListener(this);
			newHostButton.addActionListener(this);
			newFireButton.addActionListener(this);
			saveButton.addActionListener(this);
			saveFireButton.addActionListener(this);
			delButton.addActionListener(this);
			delFireButton.addActionListener(this);
			helpButton.addActionListener(this);

			hostText.addMouseListener(new CopyPasteClipboard(hostText));
			userText.addMouseListener(new CopyPasteClipboard(userText));
			locDirText.addMouseListener(new CopyPasteClipboard(locDirText));
			remDirText.addMouseListener(new CopyPasteClipboard(remDirText));

			hostList.addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					// Selection events also fire when the selection is cleared or when an item is
					// removed, in which case there is no value to load.
					if (hostModel.getSize() == 0 || hostList.getSelectedValue() == null)
						return;

					String profile = hostList.getSelectedValue().toString();
					// The form is filled from the file first, and then the chosen name is written
					// back as last_profile, so the file is rewritten on every selection change.
					loadProfileData(profile);

					/* save last profile */
					Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
					props.put("last_profile", profile);
					UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Host_Data");
				}
			});

			fireList.addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					if (fireModel.getSize() == 0 || fireList.getSelectedValue() == null)
						return;
					String profile = fireList.getSelectedValue().toString();
					// Loads the firewall fields into the firewall tab only; the host tab's
					// firewall combo is not changed by this.
					loadFireProfileData(profile);

					/* save last profile */
					Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
					fireProps.put("last_profile", profile);
					UtilityMethods.saveProperties(fireProps, Paths.FTP_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
				}
			});

		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"),
					JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}

	/**
	 * Add components to the main frame.
	 */
	public void desktopConfiguration() {
		// The toolbar goes on the left of the top strip, the help and feedback buttons on the
		// right, and the tabbed pane fills the rest of the dialog.
		JPanel p = new JPanel(new BorderLayout(10, 10));
		p.add(toolBar, BorderLayout.WEST);

		JPanel p1 = new JPanel();
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		p.add(p1, BorderLayout.EAST);

		this.getContentPane().add(p, BorderLayout.NORTH);

		this.getContentPane().add(mainTabbedPane, BorderLayout.CENTER);

	}

	/**
	 * Action on exit.
	 */
	public void selectedExit() {
		try {
			this.dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Actions taken on toolbar button selection.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();

			// Each branch returns once it has handled its command; the firewall delete branch is
			// last and simply falls through to the end.
			if (cmd.equals("help")) {
				new HelpFile(MessagesGui.getString("FtpProfiles.ftpProfiles"));
				return;
			}
			if (cmd.equals("connect")) {
				// Connecting needs a selected host profile; with none selected, the user is told
				// to pick one and nothing is saved.
				if (hostList.getSelectedIndex() == -1) {
					JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.plsSelProMsg"),
							MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// The current form is saved before connecting, so the connection uses what is on
				// screen, including a renamed profile.
				saveHostData();
				// Read after saveHostData, because a rename there changes the selection to the new
				// name.
				String profile = hostList.getSelectedValue().toString();
				connect(profile);
				return;
			}

			if (cmd.equals("newHost")) {
				newProfile();
				return;
			}
			if (cmd.equals("newFire")) {
				newFirewall();
				return;
			}
			if (cmd.equals("save")) {
				saveHostData();
				return;
			}

			if (cmd.equals("saveFire")) {
				saveFirewallData();
				// Selecting index 0 fires the tab change listener, which rebuilds the toolbar with
				// the host buttons.
				mainTabbedPane.setSelectedIndex(0); // set focus on host tab
				return;
			}

			if (cmd.equals("deleteProfile")) {
				int size = hostModel.getSize();
				if (size == 0)
					return;

				int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"),
						MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
				// Any result other than JOptionPane.YES_OPTION, including closing the dialog,
				// leaves the profile in place.
				if (del != JOptionPane.YES_OPTION)
					return;

				String profile = hostList.getSelectedValue().toString();
				int ind = hostList.getSelectedIndex();
				// The selection is moved off the row being removed before removal: with three rows
				// and row 2 selected, row 0 is selected; with row 0 selected and more than one
				// row, row 1 is selected and then slides up to index 0 once row 0 is removed.
				if (ind != 0) {
					hostList.setSelectedIndex(0);
				}

				if (ind == 0) {
					if (size > 1)
						hostList.setSelectedIndex(1);
				}

				// The row is removed from the list first, and then every stored key for the name
				// is removed from the file.
				hostModel.remove(ind);
				delProfile(profile);
				return;
			}

			if (cmd.equals("deleteFirewallProfile")) {
				int size = fireModel.getSize();
				if (size == 0)
					return;

				int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"),
						MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
				if (del != JOptionPane.YES_OPTION)
					return;

				String profile = fireList.getSelectedValue().toString();
				int ind = fireList.getSelectedIndex();
				if (ind != 0) {
					fireList.setSelectedIndex(0);
				}

				if (ind == 0) {
					if (size > 1)
						fireList.setSelectedIndex(1);
				}

				fireModel.remove(ind);
				delFireProfile(profile);
				// Also removed from the host tab's firewall combo, so it can no longer be chosen
				// for a host profile.
				firewallCombo.removeItem(profile);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"),
					JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}

	/**
	 * Connect to remote host using selected profile.
	 * 
	 * @param profile
	 * 				The profile name
	 */
	public void connect(String profile) {
		try {
			// Shows a waiting message in the main toolbar's status label while the connection is
			// made in the background.
			MainToolbar.statusLabel.setText(MessagesGui.getString("FtpProfiles.waitConnMsg"));
			Timer timer = new Timer();
			ConnectThread Task = new ConnectThread(profile);
			// java.util.Timer.schedule takes a TimerTask, so ConnectThread runs once on the
			// timer's own thread after zero delay, leaving the event thread free while this dialog
			// disposes itself.
			timer.schedule(Task, 0);
			this.dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Swap the toolbar buttons when the selected tab changes.
	 */
	private void mainTabbedPaneChangeListener() {
		try {
			mainTabbedPane.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					// Tab 0 shows the host save, new and delete buttons; tab 1 swaps in the
					// firewall versions; tab 2 leaves whatever toolbar was last built.
					if (mainTabbedPane.getSelectedIndex() == 0) {
						toolBar.removeAll();
						if (!Programs.getProgram().equals("JaBack")) {
							toolBar.add(connectButton);
							toolBar.addSeparator();
						}
						toolBar.add(saveButton);
						toolBar.addSeparator();
						toolBar.add(newHostButton);
						toolBar.addSeparator();
						toolBar.add(delButton);
						// removeAll and add do not relayout a visible container by themselves, so
						// the toolbar is revalidated to show the new buttons.
						toolBar.revalidate();
					}

					if (mainTabbedPane.getSelectedIndex() == 1) {
						toolBar.removeAll();
						if (!Programs.getProgram().equals("JaBack")) {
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
	 * Load all profiles from file.
	 */
	private void loadHostData() {
		try {
			// Only the names are added; unlike the firewall list, no last-used host profile is
			// selected here.
			ArrayList<String> list = getFtpProfileList();
			for (int i = 0; i < list.size(); i++) {
				hostModel.addElement(list.get(i));
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Get list of existing host connection profiles.
	 * 
	 * @return list
	 */
	public static ArrayList<String> getFtpProfileList() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			// createNewFile returns true only when the file did not exist and has just been
			// created, in which case there are no profiles and an empty list is returned.
			if (new File(Paths.FTP_PROFILES_FILEPATH).createNewFile()) {
				return list;
			}

			props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);

			Enumeration enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) (enumer.nextElement());
				// Only "profile_" keys name profiles; for example, profile_alpha=alpha adds
				// "alpha", while alpha_host and last_profile are skipped.
				if (key.startsWith("profile_")) {
					list.add(props.getProperty(key));
				}
			}

			// Natural String order, so the sort is case sensitive and uppercase names sort before
			// lowercase ones.
			Collections.sort(list);

		} catch (Exception e) {
			Log.debug(e);
			return list;
		}
		return list;
	}

	/**
	 * Load firewall profiles to Firewall Panel and Host Panel.
	 */
	private void loadFireData() {
		try {
			// "None" is added first so it always sits at index 0, ahead of every stored firewall
			// name.
			firewallCombo.addItem(MessagesGui.getString("All.none"));
			ArrayList<String> list = getFtpFireProfileList();
			for (int i = 0; i < list.size(); i++) {
				fireModel.addElement(list.get(i));
				firewallCombo.addItem(list.get(i));
			}

			/* set last profile */
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			String profile = fireProps.getProperty("last_profile");
			// Selecting the value fires the firewall list listener, which loads the same fields
			// and rewrites last_profile; the call after it loads them again.
			fireList.setSelectedValue(profile, true);
			loadFireProfileData(profile);

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Get list of existing firewall connection profiles.
	 * 
	 * @return list
	 */
	public static ArrayList<String> getFtpFireProfileList() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			if (new File(Paths.FTP_FIREWALL_PROFILES_FILEPATH).createNewFile()) {
				return list;
			}

			fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);

			Enumeration enumer = fireProps.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) (enumer.nextElement());
				if (key.startsWith("profile_")) {
					list.add(fireProps.getProperty(key));
				}
			}

			Collections.sort(list);

		} catch (Exception e) {
			Log.debug(e);
			return list;
		}
		return list;
	}

	/**
	 * Prompt user to enter the new host profile.
	 */
	private void newProfile() {
		try {
			JTextField tf = new JTextField(10);

			String profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpProfiles.enterProfileName"));
			// Cancel returns null and an empty entry returns "", and in either case no profile is
			// created.
			if (profile == null || profile.length() == 0) {
				return;
			}

			// A name that already exists is rejected without any message.
			if (!isValidName(profile))
				return;

			// Only the list model changes here; nothing is written to the file until the user
			// saves.
			hostModel.addElement(profile);
			profileText.setText(profile);
			firewallCombo.setSelectedIndex(0);
			listStyleCombo.setSelectedIndex(0);
			passiveCheck.setSelected(true);
			portText.setText("21");
			// Selecting the new name fires the list listener, which fills the form from
			// loadProfileData's defaults, since no keys exist yet, and records the name as
			// last_profile.
			hostList.setSelectedValue(profile, true);

			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterProfileData"),
					MessagesGui.getString("FtpProfiles.enterProfileData"), JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Prompt user to enter a new firewall profile.
	 */
	private void newFirewall() {
		try {
			JTextField tf = new JTextField(10);

			String profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpProfiles.enterProfileName"));
			if (profile == null || profile.length() == 0) {
				return;
			}

			if (!isValidFireName(profile))
				return;

			fireModel.addElement(profile);
			fireList.setSelectedValue(profile, true);

			// The name is added to the host tab's firewall combo at once, before any firewall data
			// has been saved.
			firewallCombo.addItem(profile);
			firewallTypeCombo.setSelectedIndex(0);
			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterFirewallData"),
					MessagesGui.getString("FtpProfiles.enterFirewallData"), JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Check if connection profile name is valid and does not exist.
	 * 
	 * @param profile
	 * 				The profile name
	 * @return boolean
	 */
	public boolean isValidName(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			// A file that has just been created holds no profiles, so any name is accepted.
			if (new File(Paths.FTP_PROFILES_FILEPATH).createNewFile()) {
				return true;
			}

			props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);

			Enumeration enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) (enumer.nextElement());
				if (key.startsWith("profile_")) {
					String value = props.getProperty(key);
					// The match is exact and case sensitive, so "Home" and "home" count as
					// different names.
					if (value.equals(profile))
						return false;
				}
			}
		} catch (Exception e) {
			Log.debug(e);
			// If the file cannot be read, the name is accepted.
			return true;
		}
		return true;
	}

	/**
	 * Check if firewall profile name is valid and does not exist.
	 * 
	 * @param profile
	 * 				The profile name
	 * @return boolean
	 */
	public boolean isValidFireName(String profile) {
		try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			if (new File(Paths.FTP_FIREWALL_PROFILES_FILEPATH).createNewFile()) {
				return true;
			}

			fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);

			Enumeration enumer = fireProps.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) (enumer.nextElement());
				if (key.startsWith("profile_")) {
					String value = fireProps.getProperty(key);
					if (value.equals(profile))
						return false;
				}
			}
		} catch (Exception e) {
			Log.debug(e);
			return true;
		}
		return true;
	}

	/**
	 * Save edited host profile.
	 */
	private void saveHostData() {
		try {
			// The name field may have been edited, so the name the user typed and the selected
			// list name can differ; when nothing is selected, both are taken from the text field.
			String profile = profileText.getText();
			String profile_old = profile;

			if (hostList.getSelectedValue() != null) {
				profile_old = hostList.getSelectedValue().toString();
			}
			// The new name is written before the old one is deleted; delProfile reloads the file,
			// so the keys just saved under the new name survive.
			saveHostProfile(profile);

			// Rename example: with "a" selected and "b" typed, the b_* keys are written, the a_*
			// keys are removed, and "a" is replaced by "b" appended at the end of the list and
			// then selected.
			if (!profile.equals(profile_old)) {
				delProfile(profile_old);

				hostModel.removeElement(profile_old);
				hostModel.addElement(profile);
				hostList.setSelectedValue(profile, true);
			}

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Add host connection profile to storage file.
	 * 
	 * @param profile
	 * 				The profile name
	 */
	private void saveHostProfile(String profile) {
		try {
			String host = hostText.getText();
			String port = portText.getText();
			String user = userText.getText();
			String pass = new String(passwordText.getPassword());
			String localdir = locDirText.getText();
			String remotedir = remDirText.getText();
			String account = accountText.getText();
			String timeout = timeoutText.getText();
			// The encoding combo is editable, so this may be text the user typed rather than one
			// of the listed items.
			String encoding = encodingCombo.getSelectedItem().toString();
			String serverType = serverTypeCombo.getSelectedItem().toString();

			String listStyle = listStyleCombo.getSelectedItem().toString();
			// Stored as "true" or "false", which loadProfileData reads back with Boolean.valueOf.
			String passive = new Boolean(passiveCheck.isSelected()).toString();

			// Ensures getSelectedItem below returns an item, the "none" entry at index 0, rather
			// than null.
			if (firewallCombo.getSelectedIndex() == -1)
				firewallCombo.setSelectedIndex(0);

			String firewall = firewallCombo.getSelectedItem().toString();
			// The "none" label is stored as its key "All.none" rather than as displayed text;
			// loadProfileData converts that key back into the label.
			if (firewall.equals(Messages.getString("All.none"))) {
				firewall = "All.none";
			}

			addFtpProfile(profile, host, port, user, pass, listStyle, serverType, encoding, account, passive, timeout,
					localdir, remotedir, firewall);

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Add/create new host connection profile.
	 * 
	 * @param profile
	 * @param host
	 * @param port
	 * @param user
	 * @param pass
	 * @param listStyle
	 * @param serverType
	 * @param encoding
	 * @param account
	 * @param passive
	 * @param timeout
	 * @param localdir
	 * @param remotedir
	 * @param firewall
	 */
	public static void addFtpProfile(String profile, String host, String port, String user, String pass,
			String listStyle, String serverType, String encoding, String account, String passive, String timeout,
			String localdir, String remotedir, String firewall) {
		try {
			String key, value;

			// Read, modify, then save: the file is loaded in full, so every other profile's keys
			// are kept when it is written back.
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);

			// For a profile "srv" this writes profile_srv=srv together with srv_host, srv_port and
			// the other srv_ fields.
			key = "profile_" + profile;
			value = profile;
			props.put(key, value);

			key = "last_profile";
			// Saving a profile also makes it the last used one.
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

			// The password is encrypted only when SettingsWindow.encryptPasswords() returns the
			// string "true"; otherwise it is stored as typed.
			if (SettingsWindow.encryptPasswords().equals("true"))
				value = PasswordEncDec.encryptPassword(value);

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

			key = profile + "_serverType";
			value = serverType;
			props.put(key, value);

			key = profile + "_listStyle";
			value = listStyle;
			// The stored value is the message key for the chosen label, and loadProfileData passes
			// it back through Messages.getString to select the right item.
			props.put(key, Messages.getKey(value));

			key = profile + "_passive";
			value = passive;
			props.put(key, value);

			key = profile + "_firewall";
			value = firewall;
			props.put(key, value);

			UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Host_Data");

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Save the edited firewall connection profile.
	 */
	private void saveFirewallData() {
		try {
			String profile = fireProfileText.getText();
			String profile_old = profile;

			if (fireList.getSelectedValue() != null) {
				profile_old = fireList.getSelectedValue().toString();
			}

			saveFirewallProfile(profile);

			// Same rename flow as saveHostData, applied to the firewall file and list.
			if (!profile.equals(profile_old)) {
				delFireProfile(profile_old);

				fireModel.removeElement(profile_old);
				fireModel.addElement(profile);
				fireList.setSelectedValue(profile, true);
				// The host tab's firewall combo gains the new name and loses the old one; host
				// profiles that store the old name are not changed here.
				firewallCombo.addItem(profile);
				firewallCombo.removeItem(profile_old);
			}

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Add firewall connection profile to storage file.
	 * 
	 * @param profile
	 */
	private void saveFirewallProfile(String profile) {
		try {
			String host = fireHostText.getText();
			String port = firePortText.getText();

			String firewallType = firewallTypeCombo.getSelectedItem().toString();
			// Only the custom entry is stored as its message key; every other type is stored as
			// the displayed text.
			if (firewallType.equals(Messages.getString("FtpConnect.customFirewall"))) {
				firewallType = "FtpConnect.customFirewall";
			}

			String user = fireUserText.getText();

			String pass = new String(firePasswordText.getPassword());
			String customCommands = new String(commandArea.getText());
			addFireProfile(profile, host, port, user, pass, firewallType, customCommands);

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Add/create new firewall profile.
	 * 
	 * @param profile
	 * @param host
	 * @param port
	 * @param user
	 * @param pass
	 * @param firewallType
	 * @param customCommands
	 */
	public static void addFireProfile(String profile, String host, String port, String user, String pass,
			String firewallType, String customCommands) {
		try {
			String key, value;

			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);

			key = "profile_" + profile;
			value = profile;
			fireProps.put(key, value);

			key = "last_profile";
			// value still holds the profile name at this point, so last_profile is set to the
			// saved profile.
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
			// Same rule as for host passwords: it is encrypted only when the setting returns
			// "true".
			if (SettingsWindow.encryptPasswords().equals("true"))
				value = PasswordEncDec.encryptPassword(value);

			fireProps.put(key, value);

			key = profile + "_customCommands";
			value = customCommands;
			fireProps.put(key, value);

			UtilityMethods.saveProperties(fireProps, Paths.FTP_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Display the property values of the host profile.
	 * 
	 * @param profile
	 */
	private void loadProfileData(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);

			profileText.setText(profile);
			// Missing keys fall back to defaults: an empty host, port 21, an empty user name, and
			// so on for the fields below.
			hostText.setText(props.getProperty(profile + "_host", ""));
			portText.setText(props.getProperty(profile + "_port", "21"));
			userText.setText(props.getProperty(profile + "_username", ""));

			String password = props.getProperty(profile + "_password", "");
			// Only stored values beginning with "***" are passed to decodePassword; any other
			// value is shown as stored.
			if (password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);
			passwordText.setText(password);

			// A missing value defaults to the full listing label, and the stored key is trimmed
			// and passed through Messages.getString to select the matching combo item.
			String listStyle = props.getProperty(profile + "_listStyle",
					Messages.getString(FtpDirectoryListParser.FULL_LISTING));
			listStyle = listStyle.trim();

			listStyleCombo.setSelectedItem(Messages.getString(listStyle));

			serverTypeCombo.setSelectedItem(props.getProperty(profile + "_serverType", "UNIX"));
			encodingCombo.setSelectedItem(props.getProperty(profile + "_encoding", "DEFAULT_ENCODING"));
			locDirText.setText(props.getProperty(profile + "_locDir", ""));
			remDirText.setText(props.getProperty(profile + "_remDir", ""));
			accountText.setText(props.getProperty(profile + "_account", ""));

			// A missing value defaults to passive mode on.
			String passiveValue = props.getProperty(profile + "_passive", "true");
			passiveCheck.setSelected(Boolean.valueOf(passiveValue).booleanValue());

			// The stored "All.none" key is turned back into the displayed label; any other value
			// is selected as a firewall name.
			String firewall = props.getProperty(profile + "_firewall", "All.none");
			if (firewall.equals("All.none")) {
				firewall = Messages.getString("All.none");
			}
			firewallCombo.setSelectedItem(firewall);
			timeoutText.setText(props.getProperty(profile + "_timeout", "65"));

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Display the property values of the firewall profile.
	 * 
	 * @param profile
	 */
	private void loadFireProfileData(String profile) {
		try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			fireProfileText.setText(profile);
			fireHostText.setText(fireProps.getProperty(profile + "_host", ""));
			firePortText.setText(fireProps.getProperty(profile + "_port", "21"));
			fireUserText.setText(fireProps.getProperty(profile + "_username", ""));

			String password = fireProps.getProperty(profile + "_password", "");
			if (password == null) {
				return;
			} else if (password.startsWith("***")) {
				password = PasswordEncDec.decodePassword(password);
			}
			firePasswordText.setText(password);
			// A missing type defaults to "USER"; a stored custom firewall key is mapped back to
			// its display text before the combo is set.
			String fireType = fireProps.getProperty(profile + "_type", "USER");
			if (fireType.equals("FtpConnect.customFirewall")) {
				fireType = Messages.getString("FtpConnect.customFirewall");
			}
			// Once the constructor has attached the item listener, this selection change also runs
			// itemStateChanged.
			firewallTypeCombo.setSelectedItem(fireType);
			commandArea.setText(fireProps.getProperty(profile + "_customCommands", ""));
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Remove connection profile.
	 * 
	 * @param profile
	 */
	public static void delProfile(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			// Removes the profile's key and all thirteen of its field keys; last_profile is left
			// as it is even when it names this profile.
			props.remove("profile_" + profile);

			props.remove(profile + "_host");
			props.remove(profile + "_port");
			props.remove(profile + "_username");
			props.remove(profile + "_password");

			props.remove(profile + "_serverType");
			props.remove(profile + "_listStyle");
			props.remove(profile + "_locDir");
			props.remove(profile + "_remDir");
			props.remove(profile + "_passive");
			props.remove(profile + "_firewall");
			props.remove(profile + "_account");
			props.remove(profile + "_timeout");
			props.remove(profile + "_encoding");
			UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Host_Data");

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Remove firewall profile.
	 * 
	 * @param profile
	 */
	public static void delFireProfile(String profile) {
		try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);

			// Removes the profile's key and all six firewall field keys; last_profile is kept here
			// as well.
			fireProps.remove("profile_" + profile);
			fireProps.remove(profile + "_host");
			fireProps.remove(profile + "_username");
			fireProps.remove(profile + "_password");
			fireProps.remove(profile + "_port");
			fireProps.remove(profile + "_type");
			fireProps.remove(profile + "_customCommands");

			UtilityMethods.saveProperties(fireProps, Paths.FTP_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Enable/disable username and password entries in firewall profile based on
	 * firewall type.
	 */
	public void itemStateChanged(ItemEvent e) {

		// Reads the current selection for every item event. A type equal to "CUSTOM", ignoring
		// case, enables the password field and disables the user field; any other type disables
		// both fields.
		String sel = firewallTypeCombo.getSelectedItem().toString();
		if (sel.equalsIgnoreCase("CUSTOM")) {
			fireUserText.setEnabled(false);
			firePasswordText.setEnabled(true);

		} else {
			fireUserText.setEnabled(false);
			firePasswordText.setEnabled(false);
		}
	}
}
