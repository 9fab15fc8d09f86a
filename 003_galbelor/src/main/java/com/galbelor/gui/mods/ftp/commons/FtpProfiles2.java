/*
 * Provides a modal Swing dialog for editing FTP host profiles and FTP firewall profiles. Each kind
 * is stored as a flat Properties file at Paths.FTP_PROFILES_FILEPATH or
 * Paths.FTP_FIREWALL_PROFILES_FILEPATH. Each profile has an index key "profile_<name>" whose value
 * is the name, plus "<name>_<field>" keys for its settings, and each file also keeps a
 * "last_profile" entry. The constructor builds the toolbar, the host, firewall, connection and SSL
 * tabs, and their listeners, then fills both lists from the files. Selecting a list entry reads
 * that profile's keys into the fields, and Save writes the fields back, dropping the old keys when
 * the name was edited. The static list, add and delete helpers work on the files alone and touch
 * no dialog fields.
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
 * Handles every toolbar button and both store file buttons through actionPerformed, and the
 * firewall type combo through itemStateChanged. The close button has its own anonymous listener
 * instead.
 */
public class FtpProfiles2 extends JDialog implements ActionListener,
		ItemListener {

	private static final long serialVersionUID = 1L;
	private JTabbedPane mainTabbedPane;
	private JPanel hostPanel, hostSettingsPanel, firePanel, fireSettingsPanel;
	/**
	 * These lists are static, so building a second dialog reassigns the lists that the listeners
	 * of every instance refer to. Each list shows the names held in hostModel or fireModel.
	 */
	private static JList hostList, fireList;
	private JScrollPane hostScrollPane, fireScrollPane;
	private JLabel profileLabel, listStyleLabel, fireProfileLabel, hostLabel,
			portLabel, fireHostLabel, userLabel, fireUserLabel, passwordLabel,
			firePasswordLabel, commandLabel, accountLabel, firewallLabel,
			firewallTypeLabel, locDirLabel, remDirLabel, firePortLabel,
			timeoutLabel;
	private JLabel serverTypeLabel, encodingLabel, startupCommandLabel;
	private JTextField profileText, fireProfileText, hostText, portText,
			fireHostText, userText, fireUserText, accountText, locDirText,
			remDirText, firePortText, timeoutText, startupCommandText, keystoreFileText,
            truststoreFileText;
	private JPasswordField passwordText, firePasswordText, keystorePasswordText,
            truststorePasswordText;
	private JComboBox firewallCombo, firewallTypeCombo, listStyleCombo,
			sslTypeCombo;
	private JComboBox serverTypeCombo, encodingCombo, passiveCombo,
            keystoreTypeCombo, truststoreTypeCombo;
	private JCheckBox useSSLCheck, useClientCertCheck, useServerCertCheck;
	private JTextArea commandArea;
	private JScrollPane commandPane;
	private JToolBar toolBar;
	private JButton newHostButton, newFireButton, saveButton, closeButton,
			saveFireButton, delButton, delFireButton, helpButton, keystoreFileButton,
            truststoreFileButton;

	/**
	 * List models behind hostList and fireList. They hold only profile names; the settings are
	 * read from the files each time a name is selected.
	 */
	private DefaultListModel hostModel, fireModel;
	/**
	 * Display texts for the two listing styles. addFtpProfile stores the message key obtained
	 * through Messages.getKey, and loadProfileData turns the stored key back into this text with
	 * Messages.getString.
	 */
	private String[] listStyleItems = {
			Messages.getString(FtpDirectoryListParser.FULL_LISTING),
			Messages.getString(FtpDirectoryListParser.NAMES_ONLY_LISTING) };
	/**
	 * Server types offered in the host tab; loadProfileData selects "UNIX" when a profile has no
	 * _serverType entry.
	 */
	private String[] serverTypeItems = { "UNIX", "WINDOWS", "VMS", "MVS",
			"OS/2", "OS/400", "AS/400", "NETWARE", "TYPE: L8" };
	/**
	 * Starting choices for encodingCombo. That combo is editable, so saveHostProfile stores
	 * whatever getSelectedItem returns, including typed text.
	 */
	private String[] encodingItems = { "DEFAULT_ENCODING", "UTF-8", "UTF-16",
			"ISO-8859-1", "US-ASCII" };
	/**
	 * Transfer modes. loadProfileData maps a stored "true" to PASSIVE and "false" to ACTIVE before
	 * it selects one of these.
	 */
	private String[] passiveItems = { "PASSIVE", "ACTIVE", "EPSV" };
	/**
	 * SSL variants for the SSL tab; EXPLICIT_TLS is selected when a profile has no _sslType entry.
	 */
	private Object[] sslTypeItems = { "EXPLICIT_TLS", "EXPLICIT_SSL",
			"IMPLICIT_TLS", "IMPLICIT_SSL"};

	/**
	 * Builds, fills and shows the dialog. The construct calls must run in this order:
	 * constructMainframe creates the buttons and toolBar; constructCenter creates the fields,
	 * lists, models and mainTabbedPane; constructListeners wires both; desktopConfiguration places
	 * toolBar and mainTabbedPane. The dialog is modal, so setVisible(true) blocks until it is
	 * disposed. Any exception during setup is only logged.
	 */
	public FtpProfiles2() {
		setTitle(MessagesGui.getString("Automize.utilFtpProfiles"));
		setModal(true);
		try {
			constructMainframe();
			constructCenter();
			constructListeners();
			desktopConfiguration();
			pack();
			// Closing through the window frame disposes the dialog, just as the Close button does.
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					selectedExit();
				}
			});
			// Firewall data loads first, so firewallCombo already lists every firewall profile
			// before a host profile is selected and tries to pick one of them. The list listeners
			// are attached by now, so a selection made while loading also rewrites last_profile in
			// its file.
			loadFireData();
			loadHostData();
			// show the help file
			new HelpFile(this);
			// see if they have any profiles defined. If not display
			// the create new profile dialog
			if (hostModel.size() == 0) {
				// hostModel has just been filled by loadHostData, so a size of zero means the
				// profiles file holds no "profile_" entries.
				newProfile();
			}
			// Registered only after loadFireData, so selecting the stored firewall type during
			// loading fires no itemStateChanged.
			firewallTypeCombo.addItemListener(this);
			setVisible(true);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Method: constructMainframe()
	 * 
	 */
	public void constructMainframe() {

		// The requested bounds are 15/20 of the screen in each direction. For example, a 1920x1080
		// screen gives 1440x810, first at the origin and then centered by GuiUtils.centerMe.
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		int frameWidth = scrnSize.width * 15 / 20;
		int frameHeight = scrnSize.height * 15 / 20;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(0, 0));

		GuiUtils.centerMe(this);

		// Save host data button
		saveButton = new JButton(MessagesGui.getString("All.save"),
				Images.SAVE24);
		// Each toolbar button shows its text centered below its icon and has no border. Its action
		// command is the string actionPerformed dispatches on.
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.setActionCommand("save");
		saveButton.setToolTipText(MessagesGui
				.getString("FtpProfiles.saveTooltip"));
		saveButton.setBorderPainted(false);
		// save firewall data
		saveFireButton = new JButton(MessagesGui.getString("All.save"),
				Images.SAVE24);
		// The firewall tab gets its own save button with the same text and tooltip; it sends
		// "saveFire" instead of "save".
		saveFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveFireButton.setActionCommand("saveFire");
		saveFireButton.setToolTipText(MessagesGui
				.getString("FtpProfiles.saveTooltip"));
		saveFireButton.setBorderPainted(false);
		// new host profile
		newHostButton = new JButton(MessagesGui.getString("FtpProfiles.newHost"),
				Images.NEW24);
		newHostButton.setHorizontalTextPosition(SwingConstants.CENTER);
		newHostButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		newHostButton.setActionCommand("newHost");
		newHostButton.setToolTipText(MessagesGui.getString("FtpProfiles.newHost"));
		newHostButton.setBorderPainted(false);
		// new firewall profile
		newFireButton = new JButton(MessagesGui.getString("FtpProfiles.newFire"),
				Images.NEW24);
		newFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
		newFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		newFireButton.setActionCommand("newFire");
		newFireButton
				.setToolTipText(MessagesGui.getString("FtpProfiles.newFire"));
		newFireButton.setBorderPainted(false);
		// delete host profile
		delButton = new JButton(MessagesGui.getString("All.deleteProfile"),
				Images.CUT24);
		delButton.setHorizontalTextPosition(SwingConstants.CENTER);
		delButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		delButton.setActionCommand("deleteProfile");
		delButton.setBorderPainted(false);
		// delete firewall profile
		delFireButton = new JButton(MessagesGui.getString("All.deleteProfile"),
				Images.CUT24);
		delFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
		delFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		delFireButton.setActionCommand("deleteFirewallProfile");
		delFireButton.setBorderPainted(false);
		// close button
		closeButton = new JButton(MessagesGui.getString("All.close"),
				Images.EXIT24);
		closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		closeButton.setActionCommand("close");
		closeButton.setToolTipText(MessagesGui
				.getString("FtpProfiles.closeTooltip"));
		closeButton.setBorderPainted(false);
		// Close is wired here and not through actionPerformed, which has no branch for the "close"
		// command.
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});

		// The first toolbar content matches the host tab, which is selected when the dialog opens.
		// mainTabbedPaneChangeListener swaps the buttons when tab 0 or tab 1 is chosen.
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(saveButton);
		toolBar.add(newHostButton);
		toolBar.add(delButton);
		toolBar.add(closeButton);
		toolBar.setBorderPainted(false);

		// The help button stays outside toolBar; desktopConfiguration places it beside the
		// feedback button, so the toolbar rebuild on tab changes never removes it.
		helpButton = new JButton(Images.HELP24);
		helpButton.setActionCommand("help");
		helpButton.setToolTipText(MessagesGui.getString("FtpProfiles.helpTip"));
		helpButton.setBorderPainted(false);

	}

	/**
	 * User clicked the exit button
	 * 
	 * Method: close
	 */
	protected void close() {
		// Disposing the modal dialog releases the blocking setVisible(true) call in the
		// constructor.
		dispose();
	}

	/**
	 * Method: constructCenter()
	 * 
	 */
	private void constructCenter() {
		// main labels
		profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"));
		fireProfileLabel = new JLabel(
				MessagesGui.getString("FtpProfiles.firewallLabel"));
		hostLabel = new JLabel(MessagesGui.getString("All.hostLabel"));
		portLabel = new JLabel(MessagesGui.getString("All.portLabel"));
		fireHostLabel = new JLabel(MessagesGui.getString("All.hostLabel"));
		userLabel = new JLabel(MessagesGui.getString("All.userLabel"));
		fireUserLabel = new JLabel(MessagesGui.getString("All.userLabel"));
		locDirLabel = new JLabel(MessagesGui.getString("Ftp.localDirLabel"));
		remDirLabel = new JLabel(MessagesGui.getString("Ftp.remoteDirLabel"));
		passwordLabel = new JLabel(MessagesGui.getString("All.passwordLabel"));
		firePasswordLabel = new JLabel(
				MessagesGui.getString("All.passwordLabel"));
		accountLabel = new JLabel(
				MessagesGui.getString("FtpProfiles.accountLabel"));
		firewallLabel = new JLabel(
				MessagesGui.getString("FtpProfiles.firewallLabel"));
		firewallTypeLabel = new JLabel(
				MessagesGui.getString("FtpProfiles.firewallTypeLabel"));
		// The custom command heading uses the same engine message that saveFirewallProfile
		// compares the selected firewall type against.
		firePortLabel = new JLabel(MessagesGui.getString("All.portLabel"));
		commandLabel = new JLabel(
				Messages.getString("FtpConnect.customFirewall"),
				SwingConstants.RIGHT);
		listStyleLabel = new JLabel(MessagesGui.getString("FtpProfiles.listType"),
                                    SwingConstants.RIGHT);
		timeoutLabel = new JLabel(
				MessagesGui.getString("FtpProfiles.dataTimeoutLab"),
				SwingConstants.RIGHT);
		serverTypeLabel = new JLabel(
				MessagesGui.getString("FtpProfiles.serverTypeLabel"),
                SwingConstants.RIGHT);
		encodingLabel = new JLabel("Encoding", SwingConstants.RIGHT);
		startupCommandLabel = new JLabel("Startup Command",
				SwingConstants.RIGHT);

		// Main text fields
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
		// The IntegerDocument is installed before the default text, so "65" is inserted into that
		// document and kept.
		timeoutText.setDocument(new IntegerDocument());
		timeoutText.setText("65");
		passwordText = new JPasswordField(10);
		startupCommandText = new JTextField(20);
		firePasswordText = new JPasswordField(10);
		firewallCombo = new JComboBox();
		firewallTypeCombo = new JComboBox(FtpConnect.fireTypeItems);
		listStyleCombo = new JComboBox(listStyleItems);
		serverTypeCombo = new JComboBox(serverTypeItems);
		encodingCombo = new JComboBox(encodingItems);
		// Made editable so an encoding outside encodingItems can be typed. loadProfileData can
		// then show a stored encoding that is not in the list.
		encodingCombo.setEditable(true);
		commandArea = new JTextArea(6, 30);
		commandArea.setEditable(true);
		commandPane = new JScrollPane(commandArea);
		passiveCombo = new JComboBox(passiveItems);

		// Lets find the longest text to align with a tab
		// an alternative may be to use borderLayout when
		// we use multiple ScrollPanes
		int strut = 5;
		// Every row in a tab is a left-aligned FlowLayout of label, strut and field. The strut
		// width is strut - labelWidth + biggestLabelSize, so all fields in the tab start at the
		// same x. For example, with a widest label of 120 px and a 40 px label the strut is 5 - 40
		// + 120 = 85, and 40 + 85 = 125 = 120 + 5, the same offset as for the widest label.
		int biggestLabelSize = Math.max(locDirLabel.getPreferredSize().width,
				remDirLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, profileLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, hostLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, portLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, userLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, passwordLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, accountLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, firewallLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, firewallTypeLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, listStyleLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, serverTypeLabel
				.getPreferredSize().width);

		// first bottom main panel for host data
		hostPanel = new JPanel(new BorderLayout());
		hostModel = new DefaultListModel();
		hostList = new JList(hostModel);
		// The prototype value fixes the cell width from that sample text. The WEST scroll pane
		// keeps one width whatever profile names are listed.
		hostList.setPrototypeCellValue("long profile name here");
		hostScrollPane = new JScrollPane(hostList);
		hostPanel.add(hostScrollPane, BorderLayout.WEST);

		JPanel p1c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1c.add(profileLabel);
		p1c.add(Box.createHorizontalStrut(strut
				- profileLabel.getPreferredSize().width + biggestLabelSize));
		p1c.add(profileText);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1.add(hostLabel);
		p1.add(Box.createHorizontalStrut(strut
				- hostLabel.getPreferredSize().width + biggestLabelSize));
		p1.add(hostText);
		p1.add(GuiUtils.getVariableLabel());

		JPanel p1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1b.add(portLabel);
		p1b.add(Box.createHorizontalStrut(strut
				- portLabel.getPreferredSize().width + biggestLabelSize));
		p1b.add(portText);
		p1b.add(GuiUtils.getVariableLabel());

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(userLabel);
		p2.add(Box.createHorizontalStrut(strut
				- userLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(userText);
		p2.add(GuiUtils.getVariableLabel());

		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3.add(passwordLabel);
		p3.add(Box.createHorizontalStrut(strut
				- passwordLabel.getPreferredSize().width + biggestLabelSize));
		p3.add(passwordText);
		p3.add(GuiUtils.getVariableLabel());

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(accountLabel);
		p4.add(Box.createHorizontalStrut(strut
				- accountLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(accountText);

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(locDirLabel);
		p5.add(Box.createHorizontalStrut(strut
				- locDirLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(locDirText);

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(remDirLabel);
		p6.add(Box.createHorizontalStrut(strut
				- remDirLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(remDirText);

		JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7.add(firewallLabel);
		p7.add(Box.createHorizontalStrut(strut
				- firewallLabel.getPreferredSize().width + biggestLabelSize));
		p7.add(firewallCombo);
		JPanel passiveModePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel passiveModeLabel = new JLabel("Mode");
		passiveModePanel.add(passiveModeLabel);
		passiveModePanel.add(Box.createHorizontalStrut(strut
				- passiveModeLabel.getPreferredSize().width + biggestLabelSize));
		passiveModePanel.add(passiveCombo);
		
		JPanel p8a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8a.add(serverTypeLabel);
		p8a.add(Box.createHorizontalStrut(strut
				- serverTypeLabel.getPreferredSize().width + biggestLabelSize));
		p8a.add(serverTypeCombo);
		
		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8.add(listStyleLabel);
		p8.add(Box.createHorizontalStrut(strut
				- listStyleLabel.getPreferredSize().width + biggestLabelSize));
		p8.add(listStyleCombo);


		// Twelve grid rows for the twelve host setting rows added below; GridLayout gives each row
		// the same height.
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

		// second middle main panel for firewall data
		// Get longest text in panel
		biggestLabelSize = Math.max(
				fireProfileLabel.getPreferredSize().width, fireHostLabel
						.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, fireUserLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, firePasswordLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, firewallTypeLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, firePortLabel
				.getPreferredSize().width);

		firePanel = new JPanel(new BorderLayout());
		fireModel = new DefaultListModel();
		fireList = new JList(fireModel);
		fireList.setPrototypeCellValue("long profile name here");
		fireScrollPane = new JScrollPane(fireList);
		firePanel.add(fireScrollPane, BorderLayout.WEST);

		// Seven grid rows, of which the panels added below fill six. The custom command area sits
		// in the SOUTH of r1 beneath the grid.
		fireSettingsPanel = new JPanel(new GridLayout(7, 1));

		JPanel q1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q1b.add(fireProfileLabel);
		q1b.add(Box.createHorizontalStrut(strut
				- fireProfileLabel.getPreferredSize().width + biggestLabelSize));
		q1b.add(fireProfileText);

		JPanel q1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q1.add(fireHostLabel);
		q1.add(Box.createHorizontalStrut(strut
				- fireHostLabel.getPreferredSize().width + biggestLabelSize));
		q1.add(fireHostText);

		JPanel q2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q2.add(fireUserLabel);
		q2.add(Box.createHorizontalStrut(strut
				- fireUserLabel.getPreferredSize().width + biggestLabelSize));
		q2.add(fireUserText);

		JPanel q3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q3.add(firePasswordLabel);
		q3.add(Box.createHorizontalStrut(strut
				- firePasswordLabel.getPreferredSize().width + biggestLabelSize));
		q3.add(firePasswordText);

		JPanel q4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q4.add(firewallTypeLabel);
		q4.add(Box.createHorizontalStrut(strut
				- firewallTypeLabel.getPreferredSize().width + biggestLabelSize));
		q4.add(firewallTypeCombo);

		JPanel q5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q5.add(firePortLabel);
		q5.add(Box.createHorizontalStrut(strut
				- firePortLabel.getPreferredSize().width + biggestLabelSize));
		q5.add(firePortText);

		JPanel q11 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		q11.add(commandLabel);
		q11.add(GuiUtils.getVariableLabel());

		fireSettingsPanel.add(q1b);
		fireSettingsPanel.add(q1);
		fireSettingsPanel.add(q5);
		fireSettingsPanel.add(q3);
		fireSettingsPanel.add(q4);
		fireSettingsPanel.add(q11);

		JPanel q7 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		q7.add(commandPane);

		JPanel r1 = new JPanel(new BorderLayout());
		r1.add(fireSettingsPanel, BorderLayout.CENTER);
		r1.add(q7, BorderLayout.SOUTH);

		firePanel.add(r1, BorderLayout.CENTER);

		// panel for connection properties
		biggestLabelSize = Math.max(timeoutLabel.getPreferredSize().width,
				encodingLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,
				timeoutLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,
				startupCommandLabel.getPreferredSize().width);

		// Ten grid rows hold only the three connection rows, so each row takes a tenth of the tab
		// height and the rest stays empty.
		JPanel connPanel = new JPanel(new GridLayout(10, 1));

		JPanel timeoutPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		timeoutPane.add(timeoutLabel);
		timeoutPane.add(Box.createHorizontalStrut(strut
				- timeoutLabel.getPreferredSize().width + biggestLabelSize));
		timeoutPane.add(timeoutText);

		JPanel encodingPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		encodingPane.add(encodingLabel);
		encodingPane.add(Box.createHorizontalStrut(strut
				- encodingLabel.getPreferredSize().width + biggestLabelSize));
		encodingPane.add(encodingCombo);

		JPanel startupCommandPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		startupCommandPane.add(startupCommandLabel);
		startupCommandPane.add(Box.createHorizontalStrut(strut
				- startupCommandLabel.getPreferredSize().width
				+ biggestLabelSize));
		startupCommandPane.add(startupCommandText);

		connPanel.add(timeoutPane);
		connPanel.add(encodingPane);
		connPanel.add(startupCommandPane);

        // Ssl panel
        JLabel keystoreFilepathLabel = new JLabel("Keystore filepath");
        JLabel keystoreTypeLabel = new JLabel("Keystore type");
        JLabel keystorePasswordLabel = new JLabel("Keystore password");
        JLabel truststoreFilepathLabel = new JLabel("Tuststore filepath");
        JLabel truststoreTypeLabel = new JLabel("Truststore type");
        JLabel truststorePasswordLabel = new JLabel("Truststore password");

        biggestLabelSize = Math.max(keystoreFilepathLabel.getPreferredSize().width,
                keystoreFilepathLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, keystorePasswordLabel
                .getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, truststoreFilepathLabel
                .getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, truststoreTypeLabel
                .getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, truststorePasswordLabel
                .getPreferredSize().width);

        // Twelve rows: the SSL switch and type, a separator label, then a check box followed by
        // three rows each for the client keystore and then the server truststore.
        JPanel sslPanel = new JPanel(new GridLayout(12, 1));

        useSSLCheck = new JCheckBox("Use SSL?");
        sslTypeCombo = new JComboBox(sslTypeItems);
        JPanel sslTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sslTypePanel.add(new JLabel("SSL TYPE"));
        sslTypePanel.add(sslTypeCombo);
        useClientCertCheck = new JCheckBox("Use client certificate?");
        keystoreFileText = new JTextField(30);
        keystoreFileButton = new JButton("Select Keystore");
        // Both store buttons also carry action commands, but actionPerformed tells them apart by
        // comparing the event source.
        keystoreFileButton.setActionCommand("keystoreFileButton");
        JPanel sslClientKeystoreFilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sslClientKeystoreFilePanel.add(keystoreFilepathLabel);
        sslClientKeystoreFilePanel.add(Box.createHorizontalStrut(strut
              - keystoreFilepathLabel.getPreferredSize().width + biggestLabelSize));
        sslClientKeystoreFilePanel.add(keystoreFileText);
        sslClientKeystoreFilePanel.add(keystoreFileButton);
        sslClientKeystoreFilePanel.add(HelpFile.addComponentHelp("ftpssl"));

        // Store types for the client keystore; loadProfileData selects "jks" when a profile has
        // none stored. The truststore combo below uses the same two choices and the same default.
        Object[] keystoreTypeItems = {"jks", "pkcs12"};
        keystoreTypeCombo = new JComboBox(keystoreTypeItems);
        JPanel sslClientKeystoreTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sslClientKeystoreTypePanel.add(keystoreTypeLabel);
        sslClientKeystoreTypePanel.add(Box.createHorizontalStrut(strut
                              - keystoreTypeLabel.getPreferredSize().width + biggestLabelSize));
        sslClientKeystoreTypePanel.add(keystoreTypeCombo);
        sslClientKeystoreTypePanel.add(HelpFile.addComponentHelp("ftpssl"));

        keystorePasswordText = new JPasswordField(20);
        JPanel sslClientKeystorePasswordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sslClientKeystorePasswordPanel.add(keystorePasswordLabel);
        sslClientKeystorePasswordPanel.add(Box.createHorizontalStrut(strut
                              - keystorePasswordLabel.getPreferredSize().width + biggestLabelSize));
        sslClientKeystorePasswordPanel.add(keystorePasswordText);
        sslClientKeystorePasswordPanel.add(HelpFile.addComponentHelp("ftpssl"));

        useServerCertCheck = new JCheckBox("Use server certificate?");
        truststoreFileText = new JTextField(30);
        truststoreFileButton = new JButton("Select Truststore");
        truststoreFileButton.setActionCommand("truststoreFileButton");
        JPanel sslServerTruststoreFilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sslServerTruststoreFilePanel.add(truststoreFilepathLabel);
        sslServerTruststoreFilePanel.add(Box.createHorizontalStrut(strut
                   - truststoreFilepathLabel.getPreferredSize().width + biggestLabelSize));
        sslServerTruststoreFilePanel.add(truststoreFileText);
        sslServerTruststoreFilePanel.add(truststoreFileButton);
        sslServerTruststoreFilePanel.add(HelpFile.addComponentHelp("ftpssl"));

        Object[] truststoreTypeItems = {"jks", "pkcs12"};
        truststoreTypeCombo = new JComboBox(truststoreTypeItems);
        JPanel sslServerTruststoreTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sslServerTruststoreTypePanel.add(truststoreTypeLabel);
        sslServerTruststoreTypePanel.add(Box.createHorizontalStrut(strut
                               - truststoreTypeLabel.getPreferredSize().width + biggestLabelSize));
        sslServerTruststoreTypePanel.add(truststoreTypeCombo);
        sslServerTruststoreTypePanel.add(HelpFile.addComponentHelp("ftpssl"));

        truststorePasswordText = new JPasswordField(20);
        JPanel sslServerTruststorePasswordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sslServerTruststorePasswordPanel.add(truststorePasswordLabel);
        sslServerTruststorePasswordPanel.add(Box.createHorizontalStrut(strut
                               - truststorePasswordLabel.getPreferredSize().width + biggestLabelSize));
        sslServerTruststorePasswordPanel.add(truststorePasswordText);
        sslServerTruststorePasswordPanel.add(HelpFile.addComponentHelp("ftpssl"));

        sslPanel.add(useSSLCheck);
        sslPanel.add(sslTypePanel);
        sslPanel.add(new JLabel("_________________________________________________________________________________"));
        sslPanel.add(useClientCertCheck);
        sslPanel.add(sslClientKeystoreTypePanel);
        sslPanel.add(sslClientKeystoreFilePanel);
        sslPanel.add(sslClientKeystorePasswordPanel);
        sslPanel.add(new JLabel("_________________________________________________________________________________"));
        sslPanel.add(useServerCertCheck);
        sslPanel.add(sslServerTruststoreTypePanel);
        sslPanel.add(sslServerTruststoreFilePanel);
        sslPanel.add(sslServerTruststorePasswordPanel);

		// add panels to main Tabbed Pane
		mainTabbedPane = new JTabbedPane();
		mainTabbedPane.add(hostPanel, MessagesGui
				.getString("FtpPanel.hostPanelTabTitle"));
		mainTabbedPane.add(firePanel, MessagesGui
				.getString("FtpPanel.firePanelTabTitle"));
		mainTabbedPane.add(connPanel, MessagesGui
                            .getString("SFtpProfiles.sshConPanelTabTitle"));
        mainTabbedPane.add(sslPanel, "SSL");

	}

	/**
         * Construct all the listeners in the dialog
	 * 
	 * Method: constructListeners()
	 * 
	 */
	public void constructListeners() {
		// Routes every toolbar button except Close, plus the two store file buttons, to
		// actionPerformed. The two list listeners load the picked profile and record it as
		// last_profile. An exception while wiring is shown in an error dialog as well as logged.
		try {
			// Handy listener for when dialog is opened and user clicks on
			// various tabs
			// The buttons in the ToolBar will change based on which tab is
			// opened
			mainTabbedPaneChangeListener();
			// listener for toolbar buttons
			newHostButton.addActionListener(this);
			newFireButton.addActionListener(this);
			saveButton.addActionListener(this);
			saveFireButton.addActionListener(this);
			delButton.addActionListener(this);
			delFireButton.addActionListener(this);
			helpButton.addActionListener(this);
            keystoreFileButton.addActionListener(this);
            truststoreFileButton.addActionListener(this);

			// handy popup menu for Cut and Paste within various fields
			hostText.addMouseListener(new CopyPasteClipboard(hostText));
			userText.addMouseListener(new CopyPasteClipboard(userText));
			locDirText.addMouseListener(new CopyPasteClipboard(locDirText));
			remDirText.addMouseListener(new CopyPasteClipboard(remDirText));
            truststoreFileText.addMouseListener(new CopyPasteClipboard(truststoreFileText));
            keystoreFileText.addMouseListener(new CopyPasteClipboard(keystoreFileText));

			// listener for main profile list
			hostList.addListSelectionListener(new ListSelectionListener() {
				// Runs on every selection change, including those made in code by newProfile,
				// saveHostData and the delete branch. It returns early when the list is empty or
				// nothing is selected. Each run reloads the fields from the file, then loads the
				// file again and rewrites it whole with last_profile set to the chosen name.
				public void valueChanged(ListSelectionEvent e) {
					if (hostModel.getSize() == 0 || hostList.getSelectedValue() == null)
						return;
					String profile = hostList.getSelectedValue().toString();
					loadProfileData(profile);
					Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
					props.put("last_profile", profile);
					UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Host_Data");
				}
			});
			// listener for firewall list
			fireList.addListSelectionListener(new ListSelectionListener() {
				// Same steps as the host list listener, applied to the firewall profiles file and
				// the firewall tab fields.
				public void valueChanged(ListSelectionEvent e) {
					if (fireModel.getSize() == 0 || fireList.getSelectedValue() == null)
						return;
					String profile = fireList.getSelectedValue().toString();
					loadFireProfileData(profile);
					Properties fireProps = UtilityMethods
							.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
					fireProps.put("last_profile", profile);
					UtilityMethods.saveProperties(fireProps,
							Paths.FTP_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
				}
			});

		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui
                                      .getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}

	/**
         * Configure desktop
	 * 
	 * Method: desktopConfiguration()
	 * 
	 */
	public void desktopConfiguration() {
		// The top strip holds toolBar on the WEST side and the help and feedback buttons on the
		// EAST side; the tabs fill the center of the content pane.
		JPanel p = new JPanel(new BorderLayout(10, 10));
		p.add(toolBar, BorderLayout.WEST);

		JPanel p1 = new JPanel();
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		p.add(p1, BorderLayout.EAST);
		getContentPane().add(p, BorderLayout.NORTH);

		getContentPane().add(mainTabbedPane, BorderLayout.CENTER);
	}

	/**
         * User clicked the exit button
	 * 
	 * Method: selectedExit()
	 * 
	 */
	public void selectedExit() {
		try {
			// Used by the window closing handler, so closing through the frame ends the modal wait
			// in the constructor.
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
         * Toolbar button
	 * 
	 * Method actionPerformed(ActionEvent)
	 * 
	 */
	public void actionPerformed(ActionEvent ae) {
		// Dispatches on the action command string for toolbar buttons and on the event source for
		// the two store file buttons; each branch returns at once. Any exception that reaches this
		// method is shown in an error dialog and logged.
		try {
			String cmd = ae.getActionCommand();
            Object evt = ae.getSource();

			if (cmd.equals("help")) {
				new HelpFile(MessagesGui.getString("FtpProfiles.ftpProfiles"));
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
				// Selecting tab 0 also fires the tab change listener, which restores the host
				// toolbar.
				mainTabbedPane.setSelectedIndex(0);
				return;
			}
			if (cmd.equals("deleteProfile")) {
				// Before removal the selection moves to another entry. A non-first entry hands the
				// selection to index 0, and the first entry hands it to index 1 when there is one.
				// For example, with [a, b, c] and b selected, a is selected and then index 1 (b)
				// is removed. That move fires the list listener, which loads the neighbour and
				// writes it as last_profile. With a single entry nothing is reselected, and
				// last_profile keeps the deleted name.
				int size = hostModel.getSize();
				if (size == 0)
					return;
				int del = JOptionPane.showConfirmDialog(null,MessagesGui.getString("EmailNotify.confirmDelete"), MessagesGui
	                                               .getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
				// Only Yes deletes; choosing No or closing the window leaves the profile in place.
				if (del != JOptionPane.YES_OPTION)
					return;
				// The name and index are read before setSelectedIndex changes the selection,
				// because afterwards they would describe the neighbour.
				String profile = hostList.getSelectedValue().toString();
				int ind = hostList.getSelectedIndex();
				if (ind != 0)
					hostList.setSelectedIndex(0);
				if (ind == 0) {
					if (size > 1)
						hostList.setSelectedIndex(1);
				}
				hostModel.remove(ind);
				delProfile(profile);
				return;
			}
			// Same reselection steps as the host branch. The name is also taken out of
			// firewallCombo, so host profiles can no longer choose it.
			if (cmd.equals("deleteFirewallProfile")) {
				int size = fireModel.getSize();
				if (size == 0)
					return;
				int del = JOptionPane.showConfirmDialog(null,MessagesGui.getString("EmailNotify.confirmDelete"), MessagesGui
                                                       .getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
				if (del != JOptionPane.YES_OPTION)
					return;
				String profile = fireList.getSelectedValue().toString();
				int ind = fireList.getSelectedIndex();
				if (ind != 0)
					fireList.setSelectedIndex(0);
				if (ind == 0) {
					if (size > 1)
						fireList.setSelectedIndex(1);
				}
				fireModel.remove(ind);
				delFireProfile(profile);
				firewallCombo.removeItem(profile);
				return;
			}
            // The store file buttons are matched by source identity rather than by their action
            // commands.
            if (evt == keystoreFileButton) {
                loadClientKeystoreFile();
                return;
            } else if (evt == truststoreFileButton) {
                loadServerTruststoreFile();
                return;
            }

        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString(), MessagesGui
                    .getString("All.error"), JOptionPane.ERROR_MESSAGE);
            Log.debug(e);
        }

    }

    /**
     * Opens a file chooser and, when the user approves, puts the chosen file's path into
     * keystoreFileText. Cancelling leaves the field unchanged. The file itself is not read here.
     */
    private void loadClientKeystoreFile() {
        JFileChooser chooser = new JFileChooser();

        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String file = chooser.getSelectedFile().getPath();
            this.keystoreFileText.setText(file);
        }
    }

    /**
     * Same as loadClientKeystoreFile, but fills truststoreFileText.
     */
    private void loadServerTruststoreFile() {
        JFileChooser chooser = new JFileChooser();

        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String file = chooser.getSelectedFile().getPath();
            this.truststoreFileText.setText(file);
        }
    }

    /**
	 * Method: mainTabbedPaneChangeListener()
	 * 
	 */
	private void mainTabbedPaneChangeListener() {
		// Rebuilds toolBar for tabs 0 and 1 only. The firewall tab gets no Close button, and the
		// connection and SSL tabs keep whatever the previous tab left. revalidate makes the
		// toolbar lay out its new buttons.
		try {
			mainTabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if (mainTabbedPane.getSelectedIndex() == 0) {
						toolBar.removeAll();
						toolBar.add(saveButton);
						toolBar.add(newHostButton);
						toolBar.add(delButton);
						toolBar.add(closeButton);
						toolBar.revalidate();
					}
					if (mainTabbedPane.getSelectedIndex() == 1) {
						toolBar.removeAll();
						toolBar.add(saveFireButton);
						toolBar.add(newFireButton);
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
	 * Method: loadHostData()
	 * 
	 */
	private void loadHostData() {
		// Appends the sorted names from getFtpProfileList without selecting any, so the host
		// fields stay empty until the user or newProfile picks a profile.
		try {
			ArrayList<String> list = FtpProfiles2.getFtpProfileList();
			for (int i = 0; i < list.size(); i++) {
				hostModel.addElement(list.get(i));
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Get list of profiles
	 * 
	 * @return ArrayList
	 */
	public static ArrayList<String> getFtpProfileList() {
		// Collects the value of every "profile_" key, that is, each profile name, sorted by String
		// natural order. That order is case-sensitive, so "Zeta" sorts before "alpha".
		// File.createNewFile returns true only when it had to create the file, so a missing file
		// yields an empty list and is left behind empty. The file is read again after that check.
		// On an exception the names gathered so far are returned.
		ArrayList<String> list = new ArrayList<String>();
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			// file did not exist yet, so there are no profiles
			if (new File(Paths.FTP_PROFILES_FILEPATH).createNewFile()) {
				return list;
			}
			props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) {
					list.add(props.getProperty(key));
				}
			}
			Collections.sort(list);
			return list;
		} catch (Exception e) {
			Log.debug(e);
		}
		return list;
	}

	/**
	 * Fills fireList and firewallCombo. The combo's first item is the "none" text, so index 0
	 * means no firewall, which newProfile and saveHostProfile rely on. It then reselects the
	 * stored last_profile; when none is stored, nothing is selected in the list.
	 */
	private void loadFireData() {
		try {
			firewallCombo.addItem(MessagesGui.getString("All.none"));
			ArrayList<String> list = FtpProfiles2.getFtpFireProfileList();
			for (int i = 0; i < list.size(); i++) {
				fireModel.addElement(list.get(i));
				firewallCombo.addItem(list.get(i));
			}
			// get the last profile
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			String profile = fireProps.getProperty("last_profile");
			fireList.setSelectedValue(profile, true);
			// setSelectedValue has already fired the list listener when the name is in the list.
			// This call also fills the fields when the stored name is not found there.
			loadFireProfileData(profile);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Same steps as getFtpProfileList, applied to the firewall profiles file.
	 */
	public static ArrayList<String> getFtpFireProfileList() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			// file did not exist yet, so there are no profiles
			if (new File(Paths.FTP_FIREWALL_PROFILES_FILEPATH).createNewFile()) {
				return list;
			}
			fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = fireProps.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) {
					list.add(fireProps.getProperty(key));
				}
			}
			Collections.sort(list);
			return list;
		} catch (Exception e) {
			Log.debug(e);
		}
		return list;
	}

	/**
	 * User requested a new profile name
	 * 
	 * Method: newProfile()
	 * 
	 */
	private void newProfile() {
		// Asks for a name and returns on cancel, on empty input, or on a name isValidName finds in
		// the file. The name is only listed here; it reaches the file when the user presses Save.
		// Selecting it fires the list listener, which runs loadProfileData and writes
		// last_profile. Because the file has no keys for the name yet, every field gets its
		// default.
		try {
			JTextField tf = new JTextField(10);
			String profile = JOptionPane.showInputDialog(tf, MessagesGui
					.getString("FtpProfiles.enterProfileName"));
			if (profile == null || profile.length() == 0)
				return;
			if (!isValidName(profile))
				return;
			hostModel.addElement(profile);
			profileText.setText(profile);
			// defaults
			firewallCombo.setSelectedIndex(0);
			listStyleCombo.setSelectedIndex(0);
			passiveCombo.setSelectedIndex(0);
			portText.setText("21");
			hostList.setSelectedValue(profile, true);
			// The information prompt appears after the selection, so the fields behind it already
			// show the new profile's defaults.
			JOptionPane.showMessageDialog(null, MessagesGui
					.getString("FtpProfiles.enterProfileData"), MessagesGui
					.getString("FtpProfiles.enterProfileData"),
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * New firewall profile
	 * 
	 * Method: newFirewall()
	 * 
	 */
	private void newFirewall() {
		// Adds the name to fireList and to firewallCombo at once, so host profiles can choose it
		// before it is saved. Selecting it runs loadFireProfileData, which falls back to defaults
		// because the file has no keys for it yet. The firewall type reset below runs after that
		// load.
		try {
			JTextField tf = new JTextField(10);
			String profile = JOptionPane.showInputDialog(tf, MessagesGui
					.getString("FtpProfiles.enterProfileName"));
			if (profile == null || profile.length() == 0)
				return;
			if (!isValidFireName(profile))
				return;
			fireModel.addElement(profile);
			fireList.setSelectedValue(profile, true);
			firewallCombo.addItem(profile);
			// defaults
			firewallTypeCombo.setSelectedIndex(0);
			JOptionPane.showMessageDialog(null, MessagesGui
					.getString("FtpProfiles.enterFirewallData"), MessagesGui
					.getString("FtpProfiles.enterFirewallData"),
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Return true if profile name is unique
	 * 
	 * Method: isValidName(String)
	 * 
	 * @param profile
	 * @return
	 */
	public boolean isValidName(String profile) {
		// Returns false only when some "profile_" entry in the file holds exactly this name. The
		// comparison is case-sensitive, so "Prod" passes when "prod" exists. It returns true when
		// the file had to be created or when reading fails.
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			// file did not exist yet, so any name is unique
			if (new File(Paths.FTP_PROFILES_FILEPATH).createNewFile()) {
				return true;
			}
			props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) {
					String value = props.getProperty(key);
					if (value.equals(profile)) {
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			Log.debug(e);
		}
		return true;
	}

	/**
	 * Return true if this firewall name is ok
	 * 
	 * Method: isValidFireName(String)
	 * 
	 * @param profile
	 * @return
	 */
	public boolean isValidFireName(String profile) {
		// Same check as isValidName, against the firewall profiles file.
		try {
			Properties fireProps = UtilityMethods
					.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			// file did not exist yet, so any name is unique
			if (new File(Paths.FTP_FIREWALL_PROFILES_FILEPATH).createNewFile()) {
				return true;
			}
			fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH,
					null);
			Enumeration<?> enumer = fireProps.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) {
					String value = fireProps.getProperty(key);
					if (value.equals(profile)) {
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			Log.debug(e);
		}
		return true;
	}

	/**
	 * Saves the fields under the name in profileText. When that name differs from the selected
	 * entry, the save becomes a rename: the old name's keys are deleted and its list entry
	 * replaced. For example, renaming the selected "prod" to "prod_x" writes the prod_x keys
	 * first; delProfile("prod") then drops profile_prod and the prod_ keys but keeps prod_x_host
	 * and the rest, because ownsKey finds the profile "prod_x". With nothing selected, the name is
	 * only written to the file.
	 */
	private void saveHostData() {
		try {
			String profile = profileText.getText();
			String profile_old = profile;
			// get old name if currently selected
			if (hostList.getSelectedValue() != null) {
				profile_old = hostList.getSelectedValue().toString();
			}
			saveHostProfile(profile);
			// if the profile name was changed, delete old one, and add new
			// profile
			if (!profile.equals(profile_old)) {
				delProfile(profile_old);
				hostModel.removeElement(profile_old);
				// addElement appends, so the renamed entry sits at the end of the list until
				// getFtpProfileList sorts it on the next load.
				hostModel.addElement(profile);
				hostList.setSelectedValue(profile, true);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Save this profile
	 * 
	 * Method: saveHostProfile(String)
	 * 
	 * @param profile
	 */
	private void saveHostProfile(String profile) {
		// Reads every host, connection and SSL field into strings and passes them to addFtpProfile
		// in its parameter order. Check boxes become "true" or "false" through Boolean.toString,
		// and password fields are copied out of their char arrays. A firewall combo with nothing
		// selected (index -1) is set to index 0, the none entry, first.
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
			if (firewallCombo.getSelectedIndex() == -1) {
				firewallCombo.setSelectedIndex(0);
			}
			String firewall = firewallCombo.getSelectedItem().toString();
			// The displayed "none" text is replaced by its key "All.none" before storing;
			// loadProfileData turns that key back into text.
			if (firewall.equals(Messages.getString("All.none"))) {
				firewall = "All.none";
			}
            String useSSL = new Boolean(this.useSSLCheck.isSelected()).toString();
            String sslType = (String)this.sslTypeCombo.getSelectedItem().toString();
            String useClientCert = new Boolean(this.useClientCertCheck.isSelected()).toString();
            String clientCertKeystoreFilepath = this.keystoreFileText.getText();
            String clientKeystorePassword = new String(this.keystorePasswordText.getPassword());
            String clientKeystoreType = (String)this.keystoreTypeCombo.getSelectedItem().toString();
            String useServerCert = new Boolean(this.useServerCertCheck.isSelected()).toString();
            String serverCertTruststoreFilepath = this.truststoreFileText.getText();
            String serverTruststorePassword = new String(this.truststorePasswordText.getPassword());
            String serverTruststoreType = (String)this.truststoreTypeCombo.getSelectedItem().toString();

			addFtpProfile(profile, host, port, user, pass, listStyle, serverType,
					encoding, account, passive, timeout, localdir, remotedir,
                    firewall, startupCommand, useSSL, sslType, useClientCert, clientCertKeystoreFilepath,
                    clientKeystorePassword, clientKeystoreType, useServerCert, serverCertTruststoreFilepath,
                    serverTruststorePassword, serverTruststoreType);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Add a new profile to profile properties file
	 * 
	 * Method: addFtpProfile(...) profile= profile name
	 */
	public static void addFtpProfile(String profile, String host, String port,
			String user, String pass, String listStyle, String serverType, String encoding, 
			String account, String passive, String timeout,
            String localdir, String remotedir, String firewall, String startupCommand, String useSSL,
            String sslType, String useClientCert, String clientCertKeystoreFilepath,String clientKeystorePassword,
            String clientKeystoreType, String useServerCert,  String serverCertTruststoreFilepath,
            String serverTruststorePassword, String serverTruststoreType) {
		// Loads the file, sets the index key and last_profile to this name, stores every setting
		// under "<name>_<field>", and writes the file back. Keys of other profiles are left as
		// they were. For example, profile "prod" with port "21" gives profile_prod=prod and
		// prod_port=21.
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			String key = "profile_" + profile;
			String value = profile;
			props.put(key, value);
			// put the last profile into the properties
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
			// This password, and the keystore and truststore passwords below, go through
			// PasswordEncDec.encryptPassword only when SettingsWindow.encryptPasswords() returns
			// the string "true"; otherwise they are stored as typed. loadProfileData decodes only
			// values that start with "***".
			if (SettingsWindow.encryptPasswords().equals("true")) {
				value = PasswordEncDec.encryptPassword(value);
			}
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
			// The displayed list style is stored as its message key through Messages.getKey;
			// loadProfileData looks the text up again.
			props.put(key, Messages.getKey(value));

			key = profile + "_passive";
			value = passive;
			props.put(key, value);

			key = profile + "_startupCommand";
			value = startupCommand;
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
            if (SettingsWindow.encryptPasswords().equals("true")) {
                value = PasswordEncDec.encryptPassword(value);
            }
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
            if (SettingsWindow.encryptPasswords().equals("true")) {
                value = PasswordEncDec.encryptPassword(value);
            }
            props.put(key, value);

            key = profile + "_truststoreType";
            value = serverTruststoreType;
            props.put(key, value);

			// save file
			UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Host_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Same rename handling as saveHostData, applied to the firewall file and fireList. A new name
	 * that differs from the selected one replaces the old entry, which ends up appended at the end
	 * of the list.
	 */
	private void saveFirewallData() {
		try {
			String profile = fireProfileText.getText();
			String profile_old = profile;
			// get old name if currently selected
			if (fireList.getSelectedValue() != null) {
				profile_old = fireList.getSelectedValue().toString();
			}
			saveFirewallProfile(profile);
			if (!profile.equals(profile_old)) {
				delFireProfile(profile_old);
				fireModel.removeElement(profile_old);
				fireModel.addElement(profile);
				fireList.setSelectedValue(profile, true);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Save this profile into the firewall profiles file
	 * 
	 * Method: saveFirewallProfile(String)
	 * 
	 * @param profile
	 */
	private void saveFirewallProfile(String profile) {
		// Gathers the firewall tab fields for addFireProfile. The custom firewall type is stored
		// as its key "FtpConnect.customFirewall" rather than the displayed text; other types are
		// stored as shown.
		try {
			String host = fireHostText.getText();
			String port = firePortText.getText();
			String firewallType = firewallTypeCombo.getSelectedItem().toString();
			if (firewallType.equals(Messages.getString("FtpConnect.customFirewall"))) {
				firewallType = "FtpConnect.customFirewall";
			}
			String user = fireUserText.getText();
			String pass = new String(firePasswordText.getPassword());
			String customCommands = new String(commandArea.getText());
			addFireProfile(profile, host, port, user, pass, firewallType,
					customCommands);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Add a new firewall profile
	 * 
	 * Method: addFireProfile(String,String,String,String,String,String,String)
	 * 
	 * @param profile
	 * @param host
	 * @param port
	 * @param user
	 * @param pass
	 */
	public static void addFireProfile(String profile, String host, String port,
			String user, String pass, String firewallType, String customCommands) {
		// Also sets last_profile to this name, so the next loadFireData reselects the most
		// recently saved firewall profile. The password follows the same encryption switch as the
		// host passwords.
		try {
			Properties fireProps = UtilityMethods
					.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			String key = "profile_" + profile;
			String value = profile;
			fireProps.put(key, value);
			// make this the last profile used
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
			if (SettingsWindow.encryptPasswords().equals("true")) {
				value = PasswordEncDec.encryptPassword(value);
			}
			fireProps.put(key, value);
			key = profile + "_customCommands";
			value = customCommands;
			fireProps.put(key, value);
			// write the file back to disk
			UtilityMethods.saveProperties(fireProps,
					Paths.FTP_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Reads the file afresh and fills every host, connection and SSL field, with a default for
	 * each missing key. The defaults are port 21, timeout 65, server type UNIX, encoding
	 * DEFAULT_ENCODING, mode PASSIVE, no firewall, SSL and both certificates off, EXPLICIT_TLS,
	 * and jks stores. A newly named profile shows exactly these defaults.
	 */
	private void loadProfileData(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			profileText.setText(profile);
			hostText.setText(props.getProperty(profile + "_host", ""));
			portText.setText(props.getProperty(profile + "_port", "21"));
			userText.setText(props.getProperty(profile + "_username", ""));
			String password = props.getProperty(profile + "_password", "");
			// Values beginning with "***" are treated as encoded and decoded. Any other value is
			// shown as stored, which covers passwords saved while encryption was switched off.
			if (password.startsWith("***")) {
				password = PasswordEncDec.decodePassword(password);
			}
			passwordText.setText(password);
			String listStyle = props.getProperty(profile + "_listStyle",
					Messages.getString(FtpDirectoryListParser.FULL_LISTING));
			// Trimmed, so spaces stored around the key do not become part of the key passed to
			// Messages.getString.
			listStyle = listStyle.trim();
			listStyleCombo.setSelectedItem(Messages.getString(listStyle));

			serverTypeCombo.setSelectedItem(props.getProperty(profile
					+ "_serverType", "UNIX"));

			encodingCombo.setSelectedItem(props.getProperty(profile + "_encoding",
					"DEFAULT_ENCODING"));

			locDirText.setText(props.getProperty(profile + "_locDir", ""));

			remDirText.setText(props.getProperty(profile + "_remDir", ""));

			accountText.setText(props.getProperty(profile + "_account", ""));

			startupCommandText.setText(props.getProperty(profile + "_startupCommand", ""));
			String passive = props.getProperty(profile + "_passive", "PASSIVE");
			// map boolean values to the mode names
			if (passive.equalsIgnoreCase("true")) {
				passive = "PASSIVE";
			} else if (passive.equalsIgnoreCase("false")) {
				passive = "ACTIVE";
			}
			// On this non-editable combo, setSelectedItem with a value outside passiveItems leaves
			// the previous selection in place.
			passiveCombo.setSelectedItem(passive);

			String firewall = props.getProperty(profile + "_firewall", "All.none");
			// The stored key is mapped back to the localized "none" text. A firewall name no
			// longer in firewallCombo leaves the combo's current selection unchanged.
			if (firewall.equals("All.none")) {
				firewall = Messages.getString("All.none");
			}
			firewallCombo.setSelectedItem(firewall);

			timeoutText.setText(props.getProperty(profile + "_timeout", "65"));

            String useSsl = props.getProperty(profile + "_useSsl", "false");
            // Boolean.valueOf yields true only for "true" in any letter case, so a missing or
            // malformed entry unticks the box.
            this.useSSLCheck.setSelected(Boolean.valueOf(useSsl));
            this.sslTypeCombo.setSelectedItem(props.getProperty(profile + "_sslType", "EXPLICIT_TLS"));

            String useClientCert = props.getProperty(profile + "_useClientCert", "false");
            this.useClientCertCheck.setSelected(Boolean.valueOf(useClientCert));
            this.keystoreFileText.setText(props.getProperty(profile + "_keystoreFilepath", ""));
            password = props.getProperty(profile + "_keystorePassword", "");
            if (password.startsWith("***")) {
                password = PasswordEncDec.decodePassword(password);
            }
            this.keystorePasswordText.setText(password);
            this.keystoreTypeCombo.setSelectedItem(props.getProperty(profile + "_keystoreType", "jks"));

            String useServerCert = props.getProperty(profile + "_useServerCert", "false");
            this.useServerCertCheck.setSelected(Boolean.valueOf(useServerCert));

            this.truststoreFileText.setText(props.getProperty(profile + "_truststoreFilepath", ""));

            password = props.getProperty(profile + "_truststorePassword", "");
            if (password.startsWith("***")) {
                password = PasswordEncDec.decodePassword(password);
            }
            this.truststorePasswordText.setText(password);

            this.truststoreTypeCombo.setSelectedItem(props.getProperty(profile + "_truststoreType", "jks"));
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Fills the firewall tab from the file. Missing keys give port 21 and type USER. The stored
	 * custom type key is mapped back to its localized text so firewallTypeCombo can match it.
	 */
	private void loadFireProfileData(String profile) {
		try {
			Properties fireProps = UtilityMethods
					.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			fireProfileText.setText(profile);
			fireHostText.setText(fireProps.getProperty(profile + "_host", ""));
			firePortText.setText(fireProps.getProperty(profile + "_port", "21"));
			fireUserText.setText(fireProps.getProperty(profile + "_username", ""));
			String password = fireProps.getProperty(profile + "_password", "");
			if (password == null)
				return;
			if (password.startsWith("***")) {
				password = PasswordEncDec.decodePassword(password);
			}
			firePasswordText.setText(password);
			String firewallType = fireProps.getProperty(profile + "_type", "USER");
			if (firewallType.equals("FtpConnect.customFirewall")) {
				firewallType = Messages.getString("FtpConnect.customFirewall");
			}
			firewallTypeCombo.setSelectedItem(firewallType);
			commandArea.setText(fireProps.getProperty(profile + "_customCommands",
					""));
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * This removes the profile's index entry and every key starting with "<name>_" that does not
	 * belong to another profile whose name starts with "<name>_". last_profile is left as it was.
	 */
	public static void delProfile(String profile) {
		// Loads the file, removes each key ownsKey assigns to the profile, and rewrites the whole
		// file even when nothing matched. ownsKey scans all names for every key, so the work grows
		// with the square of the number of keys.
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (ownsKey(props, profile, key)) {
					props.remove(key);
				}
			}
			UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Host_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Same removal as delProfile, for the firewall profiles file. The delete branch of
	 * actionPerformed also takes the name out of fireModel and firewallCombo.
	 */
	public static void delFireProfile(String profile) {
		try {
			Properties props = UtilityMethods
					.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (ownsKey(props, profile, key)) {
					props.remove(key);
				}
			}
			UtilityMethods.saveProperties(props, Paths.FTP_FIREWALL_PROFILES_FILEPATH,
					"Firewall_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * A key belongs to the profile when it is the index key "profile_<name>", or when it starts
	 * with "<name>_" and no longer profile name that starts with "<name>_" claims it. For example,
	 * with profiles "a" and "a_b": for "a", the key "a_host" is owned; "a_b_host" is not, because
	 * the profile "a_b" extends "a" with "_" and the key starts with "a_b_"; "profile_a_b" is not
	 * owned either.
	 */
	private static boolean ownsKey(Properties props, String profile, String key) {
		if (key.equals("profile_" + profile))
			return true;
		if (!key.startsWith(profile + "_"))
			return false;
		Enumeration<?> names = props.propertyNames();
		while (names.hasMoreElements()) {
			String other = (String) names.nextElement();
			if (other.startsWith("profile_")) {
				String name = props.getProperty(other);
				if (name != null && name.length() > profile.length()
						&& name.startsWith(profile + "_") && key.startsWith(name + "_"))
					return false;
			}
		}
		return true;
	}

	/**
	 * Reads the current selection from firewallTypeCombo rather than from the event, so the
	 * deselect and select events of one change behave alike. The match against "CUSTOM" ignores
	 * case.
	 */
	public void itemStateChanged(ItemEvent e) {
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
