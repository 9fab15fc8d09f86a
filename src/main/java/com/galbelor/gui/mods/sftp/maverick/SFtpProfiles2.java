/*
 * Provides a Swing dialog for editing SSH host profiles and firewall profiles, each kept in its
 * own properties file. A profile is listed by a key of "profile_" plus its name, whose value is
 * the name, and its settings sit under keys of the name plus a suffix such as "_host". Selecting a
 * list row loads that profile's keys into the form fields, and the save buttons write the fields
 * back under the same keys. The constructor builds the components, wires the listeners, loads the
 * firewall list and combo before the host list, then shows the dialog. Host saves and deletes
 * notify the ProfileChangeListener so other views can refresh.
 */
package com.galbelor.gui.mods.sftp.maverick;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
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
import com.galbelor.gui.utils.SettingsWindow;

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
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog with a host tab and a firewall tab that share one tool bar. It is its own ActionListener
 * and dispatches on action command strings, except for the save-as button, which it matches by
 * event source.
 */
public class SFtpProfiles2 extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	private JTabbedPane mainTabbedPane;
	
	private JPanel hostPanel, hostSettingsPanel, firePanel, fireSettingsPanel, connPanel;
	/**
	 * Both lists are static, so creating another instance replaces the lists that every instance's
	 * listeners and handlers read.
	 */
	private static JList hostList, fireList;
	private JScrollPane hostScrollPane, fireScrollPane;
	private JLabel profileLabel, fireProfileLabel, hostLabel, portLabel, fireHostLabel, userLabel, fireUserLabel,
					passwordLabel, firePasswordLabel, pvtKeyPasswordLabel, pvtKeyFileLabel, firewallLabel, firewallTypeLabel,
					locDirLabel, remDirLabel,firePortLabel, encodingLabel, secondAuthenticationLabel, hostFingerprintLabel;
	private JTextField profileText, fireProfileText, hostText, portText, fireHostText, userText, fireUserText, pvtKeyFileText,
						locDirText, remDirText, firePortText, hostFingerprintText;
	private JPasswordField passwordText, pvtKeyPasswordText, firePasswordText; 
	private JComboBox firewallCombo, firewallTypeCombo;
	private JCheckBox pvtKeyCheck;
	
	private JToolBar toolBar;
	private JButton newHostButton, newFireButton,  saveButton, saveFireButton, delButton, closeButton, delFireButton,
					 helpButton, saveAsButton, pvtFileButton;
	
	private JLabel sshContextLabel, cipherLabel, compressionLabel, macLabel, publicKeyLabel, keyExchangeLabel,
		channelLimitLabel, packetLengthLabel;
	private JTextField channelLimitText, packetLengthText;
	private JComboBox sshContextCombo, cipherCombo, compressionCombo, macCombo, publicKeyCombo, keyExchangeCombo, encodingCombo,
					secondAuthenticationCombo;
	private JCheckBox defaultCheck;

	/**
	 * Backing models whose elements are profile-name strings. Selection handlers read these names
	 * back with toString() and use them as property key prefixes.
	 */
	private DefaultListModel hostModel, fireModel;
	/**
	 * Static and shared by every instance. Methods below declare local variables with the same
	 * name, which hide this field inside those methods.
	 */
	public static String profile;
	/* attributes */
	public static final String lastProfileKey = "last_profile";
	/**
	 * Key prefix for a profile's list entry. For example, a profile "prod" is stored as
	 * profile_prod=prod. Loaders and name checks find profiles by scanning for this prefix and use
	 * the value, not the key, as the name.
	 */
	public static final String profileKey = "profile_";
	/**
	 * Suffixes are appended to the profile name, so "prod" plus this gives "prod_host". The
	 * firewall file reuses the host, port, user name and password suffixes with the same scheme.
	 * Each suffix here has exactly one underscore, which delProfile's matching rule depends on.
	 */
	public static final String hostKey = "_host";
	public static final String portKey = "_port";
	public static final String usernameKey = "_username";
	public static final String passwordKey = "_password";
	public static final String usePvtKey = "_usePvtKey";
	public static final String pvtFileKey = "_pvtKeyFile";
	public static final String pvtFilePasswordKey = "_pvtKeyPassword";
	public static final String secondAuthenticationKey = "_secondAuthentication";
	public static final String hostFingerprintKey = "_hostFingerprint";
	
	public static final String locDirKey = "_locDir";
	public static final String remDirKey = "_remDir";
	/**
	 * Holds the selected firewall profile's name, or the fixed token "All.none" when no firewall
	 * is chosen.
	 */
	public static final String firewallKey = "_firewall";
	/**
	 * Holds the state of the defaults check box. loadProfileData reads the encoding and connection
	 * settings only when this key exists for the profile.
	 */
	public static final String defaultsKey = "_sshDefaults";
	public static final String encodingKey = "_encoding";
	public static final String sshContextKey = "_sshContext";
	public static final String channelLimitKey = "_channelLimit";
	public static final String packetLengthKey = "_packetLength";
	public static final String cipherKey = "_cipher";
	public static final String compressionKey = "_compression";
	public static final String macKey = "_mac";
	public static final String publicKeyKey = "_publicKey";
	public static final String keyExchangeKey = "_keyExchange";
	
	/**
	 * Used only in the firewall file, for the proxy type chosen from fireTypeItems.
	 */
	public static final String firewallTypeKey = "_type";
	/**
	 * The order sets the combo's indexes: newFirewall selects index 0, HTTP, and
	 * loadFireProfileData also falls back to "HTTP" when no type is stored.
	 */
	Object[] fireTypeItems = {"HTTP", "SOCKS5", "SOCKS4"};
	private ProfileChangeListener profileChangeListener;

	/**
	 * These strings are both the combo items and the exact values stored in the file.
	 * loadProfileData reselects a combo item by string equality, so changing a constant changes
	 * which stored values still match.
	 */
	public static final String SSH1					 	= "SSH1";
	public static final String SSH2						= "SSH2";
	public static final String COMPRESSION_NONE 		= "none";
	public static final String COMPRESSION_ZLIB 		= "zlib";
	public static final String HMAC_MD5 				= "hmac-md5";
	public static final String HMAC_SHA1 				= "hmac-sha1";
	public static final String PUBLIC_KEY_SSHDSS 		= "ssh-dss";
	public static final String PUBLIC_KEY_SSHRSA 		= "ssh-rsa";
	public static final String KEX_DIFFIE_HELLMAN_GROUP1_SHA1 = "diffie-hellman-group1-sha1";
	public static final String KEX_DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1 = "diffie-hellman-group-exchange-sha1";
	public static final String CIPHER_BLOWFISH_CBC 		= "blowfish-cbc";
	public static final String CIPHER_TRIPLEDES_CBC 	= "3des-cbc";		
	/**
	 * The encoding combo is editable, so any typed text is saved as is. "DEFAULT_ENCODING" is the
	 * fallback loadProfileData uses when no encoding is stored.
	 */
	private String[] encodingItems = {
			"DEFAULT_ENCODING","UTF-8","UTF-16","ISO-8859-1","US-ASCII"	 };
	Object[] sshContextItems 		= { SSH2, SSH1 };	
	Object[] compressionItems 		= { COMPRESSION_NONE, COMPRESSION_ZLIB };	
	Object[] macItems 				= { HMAC_MD5, HMAC_SHA1 };
	Object[] publicKeyItems 		= { PUBLIC_KEY_SSHDSS, PUBLIC_KEY_SSHRSA };
	Object[] keyExchangeItems 		= { KEX_DIFFIE_HELLMAN_GROUP1_SHA1, KEX_DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1 };
	Object[] cipherItems 			= { CIPHER_BLOWFISH_CBC, CIPHER_TRIPLEDES_CBC };
	/**
	 * "NO_SECOND_AUTHENTICATION" is the fallback loadProfileData selects when a profile has no
	 * stored value.
	 */
	Object[] secondAuthenticationItems = {
			"NO_SECOND_AUTHENTICATION",
			"PASSWORD_BASED",
			"PRIVATE_KEY"
	};

	/**
	 * Constructor.
	 */
	public SFtpProfiles2(ProfileChangeListener profileChangeListener) {
		// Takes the listener that is told to refresh after host saves and deletes. The listener
		// may be null, and each notification checks for that.
		setTitle(MessagesGui.getString("Automize.sshProfiles") + " (Maverick Library)");
		this.profileChangeListener = profileChangeListener;
		// The order of steps matters. constructMainframe creates the buttons and tool bar,
		// constructCenter creates the fields, lists and tabs, and constructListeners needs both.
		// desktopConfiguration then places the tool bar and tabs. The firewall data loads before
		// the host data, so the firewall combo holds every firewall name before any host profile
		// is selected.
		try {
			constructMainframe();
			constructCenter();
			constructListeners();
			desktopConfiguration();
			pack();
			// Closing from the window frame runs selectedExit, which disposes of the dialog, just
			// as the close button and its close() method do.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					selectedExit();
				}
			});
			GuiUtils.addEscapeListener(this);
			// The list selection listeners are already registered at this point, so the selection
			// set while loading also runs them. That selection loads the profile into the fields
			// and rewrites last_profile in the file.
			loadFireData();
			loadHostData();
			
			// Show the frame.
			setVisible(true);
			new HelpFile(this); 

			// When no host profile exists yet, the user is asked for a name straight away, after
			// the dialog is visible.
			if (hostModel.size() == 0)
				newProfile();

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Standard components for the main window.
	 * 
	 */
	public void constructMainframe() {
		// Sizes the dialog to three quarters of the screen in each direction, for example 1440 by
		// 810 on a 1920 by 1080 screen. The constructor later calls pack(), which sets the size
		// from the components' preferred sizes.
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		int frameWidth = scrnSize.width * 15 / 20;
		int frameHeight = scrnSize.height * 15 / 20;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(0, 0));

		// save button
		saveButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.setActionCommand("save");
		saveButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
		saveButton.setBorderPainted(false);
		saveButton.setBorderPainted(false);

		// save button
		saveAsButton = new JButton("Save as Chilkat profile", Images.SAVE24);
		saveAsButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveAsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveAsButton.setActionCommand("convert");
		saveAsButton.setBorderPainted(false);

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
		
		pvtFileButton = new JButton(Images.MESSAGE24);
		pvtFileButton.setActionCommand("browseKeyFile");
		pvtFileButton.setBorderPainted(false);
		
		closeButton = new JButton(MessagesGui.getString("All.close"), Images.EXIT24);
		closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		closeButton.setActionCommand("close");
		closeButton.setToolTipText(MessagesGui.getString("FtpProfiles.closeTooltip"));
		closeButton.setBorderPainted(false);
		// The close button gets its own listener here and is never registered with this dialog's
		// actionPerformed, so its "close" command string is never dispatched.
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});

		// construct the tool bar
		toolBar = new JToolBar();
		// This is the initial host-tab button set. The tab change listener rebuilds the tool bar
		// without the save-as button, so that button shows only until the first tab switch.
		toolBar.addSeparator();
		toolBar.add(saveButton);
		toolBar.add(newHostButton);
		toolBar.add(delButton);
		toolBar.add(closeButton);
		toolBar.add(saveAsButton);
		toolBar.setBorderPainted(false);

		// help button
		helpButton = new JButton(Images.HELP24);
		helpButton.setActionCommand("help");
		helpButton.setToolTipText(MessagesGui.getString("FtpProfiles.helpTip"));
		helpButton.setBorderPainted(false);
	}

	protected void close() {
		dispose();
	}

	/**
	 * This method initializes the center panel.
	 * 
	 */

	public void constructCenter() {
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
		pvtKeyFileLabel = new JLabel(MessagesGui.getString("SFtpProfiles.pvtKeyMsg"));
		pvtKeyPasswordLabel = new JLabel("Private key password");
		secondAuthenticationLabel = new JLabel(MessagesGui.getString("SFtpProfiles.secondAuthenticationLabel"));
		
		firewallLabel = new JLabel(MessagesGui.getString("FtpProfiles.firewallLabel"));
		firewallTypeLabel = new JLabel(MessagesGui.getString("FtpProfiles.firewallTypeLabel"));
		firePortLabel = new JLabel(MessagesGui.getString("All.portLabel"));
		encodingLabel = new JLabel("Encoding",SwingConstants.RIGHT);
		hostFingerprintLabel = new JLabel("Host Fingerprint", SwingConstants.RIGHT);

		profileText = new JTextField(20);
		fireProfileText = new JTextField(20);
		hostText = new JTextField(20);
		portText = new JTextField(5);
		// New profiles start with SSH port 22. newProfile and loadProfileData also fall back to
		// 22.
		portText.setText("22");
		fireHostText = new JTextField(20);
		userText = new JTextField(10);
		fireUserText = new JTextField(10);
		firePortText = new JTextField(5);

		pvtKeyFileText = new JTextField(20);
		pvtKeyPasswordText = new JPasswordField(10);
		
		remDirText = new JTextField(30);
		locDirText = new JTextField(30);
		passwordText = new JPasswordField(10);
		firePasswordText = new JPasswordField(10);
		firewallCombo = new JComboBox();
		firewallTypeCombo = new JComboBox(fireTypeItems);
		encodingCombo = new JComboBox(encodingItems);
		// Editable, so the saved value is whatever text the combo holds, not only one of
		// encodingItems.
		encodingCombo.setEditable(true);
		secondAuthenticationCombo = new JComboBox(secondAuthenticationItems);
		pvtKeyCheck = new JCheckBox(MessagesGui.getString("SFtpProfiles.useAutCheck"), false);
		hostFingerprintText = new JTextField(30);
		
		// Each row puts its label, then a strut of width strut minus the label width plus the
		// widest label, so every field starts at the same x. For example, with labels 40 and 90
		// pixels wide, the struts are 55 and 5, and both fields start at 95.
		int strut = 5;
		int biggestLabelSize = Math.max(locDirLabel.getPreferredSize().width, remDirLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, profileLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, hostLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, portLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, userLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, passwordLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, pvtKeyFileLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, pvtKeyFileLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, firewallLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, firewallTypeLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, secondAuthenticationLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, hostFingerprintLabel.getPreferredSize().width);
		
		/** host panel stuff **/
		hostPanel = new JPanel(new BorderLayout());

		hostModel = new DefaultListModel();
		hostList = new JList(hostModel);
		// The prototype value fixes the cell width from this string, so the list width does not
		// grow or shrink with the profile names.
		hostList.setPrototypeCellValue("long profile name here");
		hostScrollPane = new JScrollPane(hostList);
		hostPanel.add(hostScrollPane, "West");

		JPanel profilePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		profilePane.add(profileLabel);
		profilePane.add(Box.createHorizontalStrut(strut
				- profileLabel.getPreferredSize().width
				+ biggestLabelSize));
		profilePane.add(profileText);
		
		JPanel hostPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		hostPane.add(hostLabel);
		hostPane.add(Box.createHorizontalStrut(strut
				- hostLabel.getPreferredSize().width
				+ biggestLabelSize));
		hostPane.add(hostText);
		hostPane.add(GuiUtils.getVariableLabel());

		JPanel portpane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		portpane.add(portLabel);
		portpane.add(Box.createHorizontalStrut(strut
				- portLabel.getPreferredSize().width
				+ biggestLabelSize));
		portpane.add(portText);
		portpane.add(GuiUtils.getVariableLabel());

		JPanel userPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		userPane.add(userLabel);
		userPane.add(Box.createHorizontalStrut(strut
				- userLabel.getPreferredSize().width
				+ biggestLabelSize));
		userPane.add(userText);
		userPane.add(GuiUtils.getVariableLabel());

		JPanel passwordPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		passwordPane.add(passwordLabel);
		passwordPane.add(Box.createHorizontalStrut(strut
				- passwordLabel.getPreferredSize().width
				+ biggestLabelSize));
		passwordPane.add(passwordText);
		passwordPane.add(GuiUtils.getVariableLabel());

		JPanel pvtKeyCheckPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pvtKeyCheckPane.add(pvtKeyCheck);
		
		JPanel pvtKeyPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pvtKeyPane.add(pvtKeyFileLabel);
		pvtKeyPane.add(Box.createHorizontalStrut(strut
				- pvtKeyFileLabel.getPreferredSize().width
				+ biggestLabelSize));
		pvtKeyPane.add(pvtKeyFileText);
		pvtKeyPane.add(GuiUtils.getVariableLabel());
		pvtKeyPane.add(this.pvtFileButton);

		JPanel pvtKeyPasswordPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pvtKeyPasswordPane.add(pvtKeyPasswordLabel);
		pvtKeyPasswordPane.add(Box.createHorizontalStrut(strut
				- pvtKeyPasswordLabel.getPreferredSize().width
				+ biggestLabelSize));
		pvtKeyPasswordPane.add(pvtKeyPasswordText);
		
		JPanel secondAuthenticationPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		secondAuthenticationPane.add(secondAuthenticationLabel);
		secondAuthenticationPane.add(Box.createHorizontalStrut(strut
				- secondAuthenticationLabel.getPreferredSize().width
				+ biggestLabelSize));
		secondAuthenticationPane.add(secondAuthenticationCombo);

		JPanel hostFingerprintPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		hostFingerprintPane.add(hostFingerprintLabel);
		hostFingerprintPane.add(Box.createHorizontalStrut(strut
				- hostFingerprintLabel.getPreferredSize().width
				+ biggestLabelSize));
		hostFingerprintPane.add(hostFingerprintText);
		
		JPanel localDirPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		localDirPane.add(locDirLabel);
		localDirPane.add(Box.createHorizontalStrut(strut
				- locDirLabel.getPreferredSize().width
				+ biggestLabelSize));
		localDirPane.add(locDirText);

		JPanel remoteDirPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		remoteDirPane.add(remDirLabel);
		remoteDirPane.add(Box.createHorizontalStrut(strut
				- remDirLabel.getPreferredSize().width
				+ biggestLabelSize));
		remoteDirPane.add(remDirText);
		
		JPanel firewallPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		firewallPane.add(firewallLabel);
		firewallPane.add(Box.createHorizontalStrut(strut
				- firewallLabel.getPreferredSize().width
				+ biggestLabelSize));
		firewallPane.add(firewallCombo);

		// Thirteen rows for the thirteen panes added below. A GridLayout gives every row the same
		// height.
		hostSettingsPanel = new JPanel(new GridLayout(13, 1));
		hostSettingsPanel.add(profilePane);
		hostSettingsPanel.add(hostPane);
		hostSettingsPanel.add(portpane);
		hostSettingsPanel.add(userPane);
		hostSettingsPanel.add(passwordPane);
		hostSettingsPanel.add(pvtKeyCheckPane);
		hostSettingsPanel.add(pvtKeyPane);
		hostSettingsPanel.add(pvtKeyPasswordPane);
		hostSettingsPanel.add(secondAuthenticationPane);
		hostSettingsPanel.add(hostFingerprintPane);
		hostSettingsPanel.add(localDirPane);
		hostSettingsPanel.add(remoteDirPane);
		hostSettingsPanel.add(firewallPane);
		hostPanel.add(hostSettingsPanel, "Center");
		
		/** firewall panel stuff */
		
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
		firePanel.add(fireScrollPane, "West");

		// Ten rows are declared but six panes are added, which leaves empty rows below the fields.
		// The add order places the port row right after the host row.
		fireSettingsPanel = new JPanel(new GridLayout(10, 1));

		JPanel q1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q1b.add(fireProfileLabel);
		q1b.add(Box.createHorizontalStrut(strut
				- fireProfileLabel.getPreferredSize().width
				+ biggestLabelSize));
		q1b.add(fireProfileText);

		JPanel q1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q1.add(fireHostLabel);
		q1.add(Box.createHorizontalStrut(strut
				- fireHostLabel.getPreferredSize().width
				+ biggestLabelSize));
		q1.add(fireHostText);

		JPanel q2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q2.add(fireUserLabel);
		q2.add(Box.createHorizontalStrut(strut
				- fireUserLabel.getPreferredSize().width
				+ biggestLabelSize));
		q2.add(fireUserText);

		JPanel q3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q3.add(firePasswordLabel);
		q3.add(Box.createHorizontalStrut(strut
				- firePasswordLabel.getPreferredSize().width
				+ biggestLabelSize));
		q3.add(firePasswordText);

		JPanel q4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q4.add(firewallTypeLabel);
		q4.add(Box.createHorizontalStrut(strut
				- firewallTypeLabel.getPreferredSize().width
				+ biggestLabelSize));
		q4.add(firewallTypeCombo);

		JPanel q5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		q5.add(firePortLabel);
		q5.add(Box.createHorizontalStrut(strut
				- firePortLabel.getPreferredSize().width
				+ biggestLabelSize));
		q5.add(firePortText);

		fireSettingsPanel.add(q1b);
		fireSettingsPanel.add(q1);
		fireSettingsPanel.add(q5);
		fireSettingsPanel.add(q2);
		fireSettingsPanel.add(q3);
		fireSettingsPanel.add(q4);

		JPanel r1 = new JPanel(new BorderLayout());
		r1.add(fireSettingsPanel, "Center");
		
		firePanel.add(r1, "Center");
		
		// connect panel stuff
		sshContextLabel 	= new JLabel(MessagesGui.getString("SFtpProfiles.sshContext"));
		cipherLabel 		= new JLabel(MessagesGui.getString("SFtpProfiles.sshCipher"));
		macLabel 			= new JLabel(MessagesGui.getString("SFtpProfiles.sshMac"));
		compressionLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshCompression"));
		publicKeyLabel 	= new JLabel(MessagesGui.getString("SFtpProfiles.sshPublicKey"));
		keyExchangeLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshKeyExhange"));
		packetLengthLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshPacketLength"));
		channelLimitLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshChannelLimit"));
		// Starts checked, and saveHostProfile writes its state under the defaults key for every
		// saved profile.
		defaultCheck 		= new JCheckBox(MessagesGui.getString("SFtpProfiles.sshDefaults"), true);
		sshContextCombo 	= new JComboBox(sshContextItems);
		cipherCombo 		= new JComboBox(cipherItems);
		compressionCombo = new JComboBox(compressionItems);
		macCombo 			= new JComboBox(macItems);
		publicKeyCombo 	= new JComboBox(publicKeyItems);
		keyExchangeCombo = new JComboBox(keyExchangeItems);
		// These starting values remain for profiles without a defaults key, because
		// loadProfileData returns before it would overwrite them.
		channelLimitText = new JTextField("100", 4);
		packetLengthText = new JTextField("131072", 8);
		
		// The encoding label is not part of this maximum, so the encoding row's strut is computed
		// against the other connection labels' widths.
		biggestLabelSize = Math.max(sshContextLabel.getPreferredSize().width,  cipherLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, packetLengthLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, channelLimitLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, macLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, compressionLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, publicKeyLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, keyExchangeLabel.getPreferredSize().width);

		// Ten rows for the ten panes added below. This panel is not added as a tab in the code
		// shown, yet saveHostProfile still reads its fields and loadProfileData still writes them.
		connPanel = new JPanel(new GridLayout(10, 1));

		JPanel c1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		c1.add(defaultCheck);
		
		JPanel c1a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		c1a.add(encodingLabel);
		c1a.add(Box.createHorizontalStrut(strut
				- encodingLabel.getPreferredSize().width
				+ biggestLabelSize));
		c1a.add(encodingCombo);
		
		JPanel c2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		c2.add(sshContextLabel);
		c2.add(Box.createHorizontalStrut(strut
				- sshContextLabel.getPreferredSize().width
				+ biggestLabelSize));
		c2.add(sshContextCombo);

		JPanel c3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		c3.add(cipherLabel);
		c3.add(Box.createHorizontalStrut(strut
				- cipherLabel.getPreferredSize().width
				+ biggestLabelSize));
		c3.add(cipherCombo);

		JPanel c4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		c4.add(compressionLabel);
		c4.add(Box.createHorizontalStrut(strut
				- compressionLabel.getPreferredSize().width
				+ biggestLabelSize));
		c4.add(compressionCombo);

		JPanel c5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		c5.add(macLabel);
		c5.add(Box.createHorizontalStrut(strut
				- macLabel.getPreferredSize().width
				+ biggestLabelSize));
		c5.add(macCombo);

		JPanel c6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		c6.add(publicKeyLabel);
		c6.add(Box.createHorizontalStrut(strut
				- publicKeyLabel.getPreferredSize().width
				+ biggestLabelSize));
		c6.add(publicKeyCombo);

		JPanel c7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		c7.add(keyExchangeLabel);
		c7.add(Box.createHorizontalStrut(strut
				- keyExchangeLabel.getPreferredSize().width
				+ biggestLabelSize));
		c7.add(keyExchangeCombo);

		JPanel c8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		c8.add(channelLimitLabel);
		c8.add(Box.createHorizontalStrut(strut
				- channelLimitLabel.getPreferredSize().width
				+ biggestLabelSize));
		c8.add(channelLimitText);
		
		JPanel c9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		c9.add(packetLengthLabel);
		c9.add(Box.createHorizontalStrut(strut
				- packetLengthLabel.getPreferredSize().width
				+ biggestLabelSize));
		c9.add(packetLengthText);
		
		connPanel.add(c1);
		connPanel.add(c1a);
		connPanel.add(c2);
		connPanel.add(c3);
		connPanel.add(c4);
		connPanel.add(c5);
		connPanel.add(c6);
		connPanel.add(c7);
		connPanel.add(c8);
		connPanel.add(c9);

		mainTabbedPane = new JTabbedPane();
		// Tab index 0 is hosts and index 1 is firewalls. The tab change listener and the saveFire
		// branch rely on these indexes.
		mainTabbedPane.add(hostPanel, MessagesGui
				.getString("FtpPanel.hostPanelTabTitle"));
		mainTabbedPane.add(firePanel, MessagesGui
				.getString("FtpPanel.firePanelTabTitle"));
	}
	
	/**
	 * This method initializes the listeners.
	 * 
	 */
	public void constructListeners() {
		try {
			// Registered first so that switching tabs rebuilds the tool bar for the selected tab.
			mainTabbedPaneChangeListener();
			
			// add action listener
			newHostButton.addActionListener(this);
			newFireButton.addActionListener(this);
			saveButton.addActionListener(this);
			saveAsButton.addActionListener(this);
			saveFireButton.addActionListener(this);
			delButton.addActionListener(this);
			delFireButton.addActionListener(this);
			// The close button is the one action button not registered here, because it has its
			// own listener from constructMainframe.
			pvtFileButton.addActionListener(this);
			helpButton.addActionListener(this);
			
			// Adds a mouse listener built from the shared clipboard helper to each of these five
			// text fields.
			hostText.addMouseListener(new CopyPasteClipboard(hostText));
			userText.addMouseListener(new CopyPasteClipboard(userText));
			locDirText.addMouseListener(new CopyPasteClipboard(locDirText));
			remDirText.addMouseListener(new CopyPasteClipboard(remDirText));
			hostFingerprintText.addMouseListener(new CopyPasteClipboard(hostFingerprintText));

			// Host row selection loads that profile into the fields, then records it as
			// last_profile by loading, changing and saving the whole hosts file, so every
			// selection change rewrites the file.
			hostList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// An empty model or a cleared selection, as happens while rows are removed or
					// replaced, skips both the load and the file write.
					if (hostModel.getSize() == 0 || hostList.getSelectedValue() == null)
						return;
					String profile = hostList.getSelectedValue().toString();
					loadProfileData(profile);
					Properties props = UtilityMethods.loadProperties(
							Paths.SSH_PROFILES_FILEPATH, null);
					props.put(lastProfileKey, profile);
					UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_FILEPATH,
							"Host_Data");
				}
			});

			// Mirrors the host listener for the firewall file: it loads the firewall fields, then
			// rewrites last_profile in the firewall properties file.
			fireList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if (fireModel.getSize() == 0 || fireList.getSelectedValue() == null)
						return;
					String profile = fireList.getSelectedValue().toString();
					loadFireProfileData(profile);
					Properties props = UtilityMethods.loadProperties(
							Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
					props.put(lastProfileKey, profile);
					UtilityMethods.saveProperties(props,
							Paths.SSH_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
				}
			});
		} catch (Exception e) {
			// Errors while wiring listeners are shown to the user in a message box as well as
			// logged.
			JOptionPane.showMessageDialog(null, e.toString(),
					MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}

	/**
	 * Layout and assemble the frame's component.
	 * 
	 */
	public void desktopConfiguration() {
		// The tool bar sits at the left of the top strip, with help and feedback at the right, and
		// the tabs fill the centre of the dialog.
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
	 * Closes the dialog when the window is closed.
	 */
	public void selectedExit() {
		// Disposes of the dialog, and only logs any exception thrown during dispose.
		try {
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * Inherited from interface ActionListener. Analyze actions of user on
	 * different panels, buttons and menus.
	 */
	public void actionPerformed(ActionEvent ae) {
		// Each matched branch returns, so one event runs one action. Any exception is reported in
		// a dialog, so save and delete failures reach the user here.
		try {
			// retrieve name of current action for identifying the component.
			String cmd = ae.getActionCommand();
			Object evt = ae.getSource();
			if (cmd.equals("help")) {
				@SuppressWarnings("unused")
				HelpFile showTopic = new HelpFile(MessagesGui
						.getString("Automize.sshProfiles"));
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
				// After a firewall save, the dialog switches to the host tab. This fires the tab
				// listener, which puts the host buttons back in the tool bar.
				mainTabbedPane.setSelectedIndex(0);
				return;
			}
			if (cmd.equals("browseKeyFile")) {
				selectedBrowseKeyFile();
				return;
			}
			if (cmd.equals("deleteProfile")) {
				// Deleting does nothing when the list is empty, and otherwise asks for
				// confirmation first.
				int size = hostModel.getSize();
				if (size == 0)
					return;
				int del = JOptionPane.showConfirmDialog(null, MessagesGui
						.getString("EmailNotify.confirmDelete"), MessagesGui
						.getString("EmailNotify.confirmDelete"),
						JOptionPane.YES_NO_OPTION);
				// Only an explicit Yes goes on with the delete. Closing the prompt cancels it.
				if (del != JOptionPane.YES_OPTION)
					return;
				// The selection moves off the deleted row before removal so that the list listener
				// loads a remaining profile. With three rows, deleting index 2 selects row 0.
				// Deleting index 0 selects row 1, which then shifts to index 0 when row 0 is
				// removed.
				String profile = hostList.getSelectedValue().toString();
				int ind = hostList.getSelectedIndex();
				if (ind != 0)
					hostList.setSelectedIndex(0);
				if ((ind == 0) && (size > 1))
					hostList.setSelectedIndex(1);
				hostModel.remove(ind);
				// The file is updated after the row is removed. delProfile rewrites the hosts file
				// and notifies the profile change listener.
				delProfile(profile);
				return;
			}
			if (cmd.equals("deleteFirewallProfile")) {
				int size = fireModel.getSize();
				if (size == 0)
					return;
				int del = JOptionPane.showConfirmDialog(null, MessagesGui
						.getString("EmailNotify.confirmDelete"), MessagesGui
						.getString("EmailNotify.confirmDelete"),
						JOptionPane.YES_NO_OPTION);
				// Only Yes deletes the profile; No or closing the prompt keeps it.
				if (del == JOptionPane.YES_OPTION) {
					String profile = fireList.getSelectedValue().toString();
					int ind = fireList.getSelectedIndex();
					if (ind != 0)
						fireList.setSelectedIndex(0);
					if ((ind == 0) && (size > 1))
						fireList.setSelectedIndex(1);
					fireModel.remove(ind);
					delFireProfile(profile);
					// The deleted firewall is also dropped from the host tab's firewall combo.
					// Host profiles that stored this name keep it in their file entries.
					firewallCombo.removeItem(profile);
					return;
				} else {
					return;
				}
			}
			if (evt == saveAsButton) {
				saveAsJscapeProfile();
				return;
			}

		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString(),
					MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}

	/**
	 * Only an approved choice replaces the key file path. A cancelled dialog leaves the text field
	 * unchanged.
	 */
	void selectedBrowseKeyFile() {
		final JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String file = chooser.getSelectedFile().getPath();
			pvtKeyFileText.setText(file);
		}
	}
	/**
	 * This method initializes the tabbed main pane listener.
	 * 
	 */
	private void mainTabbedPaneChangeListener() {
		try {
			mainTabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// The tool bar is cleared and refilled for the selected tab. The close button
					// appears in both sets, and revalidate lays out the new buttons.
					toolBar.removeAll();
					if (mainTabbedPane.getSelectedIndex() == 0) { // hosts
						toolBar.add(saveButton);
						toolBar.add(newHostButton);
						toolBar.add(delButton);
						toolBar.add(closeButton);
						toolBar.revalidate();
					}
					if (mainTabbedPane.getSelectedIndex() == 1) { // firewall
						toolBar.add(saveFireButton);
						toolBar.add(newFireButton);
						toolBar.add(delFireButton);
						toolBar.add(closeButton);
						toolBar.revalidate();
					}
					if (mainTabbedPane.getSelectedIndex() == 2) {
						toolBar.add(saveButton);
						toolBar.revalidate();
					}
				}
			});
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * File.createNewFile returns true only when the file did not exist and was created. In that
	 * case the loaded properties are saved to it and the list stays empty. Otherwise the names
	 * stored under the profile_ keys are collected and listed.
	 */
	private void loadHostData() {
		try {
			Properties props = UtilityMethods.loadProperties(
					Paths.SSH_PROFILES_FILEPATH, null);
			Enumeration<?> enumer;
			// No host profile is selected here. A profile is loaded into the fields only when the
			// user selects a row or newProfile selects the new name.
			if (new File(Paths.SSH_PROFILES_FILEPATH).createNewFile()) {
				UtilityMethods.saveProperties(props,
						Paths.SSH_PROFILES_FILEPATH, "Host_Data");
			} else {
				props = UtilityMethods.loadProperties(
						Paths.SSH_PROFILES_FILEPATH, null);
				ArrayList<String> list = new ArrayList<String>();
				enumer = props.propertyNames();
				while (enumer.hasMoreElements()) {
					String key = (String) enumer.nextElement();
					if (key.startsWith(profileKey)) {
						list.add(props.getProperty(key));
					}
				}
				// Uses natural String order, which is case-sensitive, so "Zeta" sorts before
				// "alpha".
				Collections.sort(list); // put list in alphabetical order
				for (int i = 0; i < list.size(); i++) {
					hostModel.addElement(list.get(i));
				}
			}
			
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Unlike the host list, firewall names are added in the order the properties enumeration
	 * returns them, without sorting. Each name goes into both the firewall list and the host tab's
	 * firewall combo.
	 */
	private void loadFireData() {
		try {
			Properties fireProps = UtilityMethods.loadProperties(
					Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
			Enumeration<?> enumer;
			// "none" is always the first item, also on first run when the file is new.
			firewallCombo.addItem(Messages.getString("All.none"));
			if (new File(Paths.SSH_FIREWALL_PROFILES_FILEPATH).createNewFile()) {
				UtilityMethods.saveProperties(fireProps,
						Paths.SSH_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
			} else {
				fireProps = UtilityMethods.loadProperties(
						Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
				enumer = fireProps.propertyNames();
				while (enumer.hasMoreElements()) {
					String key = (String) enumer.nextElement();
					if (key.startsWith(profileKey)) {
						fireModel.addElement(fireProps.getProperty(key));
						firewallCombo.addItem(fireProps.getProperty(key));
					}
				}
			}
			
			// Selecting the last_profile name fires the list listener, which loads that profile
			// and rewrites the file. The profile is then loaded into the fields once more
			// directly.
			String profile = fireProps.getProperty(lastProfileKey);
			fireList.setSelectedValue(profile, true);
			loadFireProfileData(profile);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Prompts for a name and returns on cancel (null), an empty entry, or a name already stored in
	 * the hosts file. The profile reaches the file only when Save is pressed.
	 */
	private void newProfile() {
		try {
			JTextField tf = new JTextField(10);
			String profile = JOptionPane.showInputDialog(tf, 
					MessagesGui.getString("FtpProfiles.enterProfileName"));
			if ((profile == null) || (profile.length() == 0))
				return;
			if (! isValidName(profile))
				return;
			hostModel.addElement(profile);
			// Selecting the new name fires the list listener. The name is not in the file yet, so
			// host and text fields get their defaults ("" and port "22"), while the encoding and
			// connection fields keep the previous profile's values.
			hostList.setSelectedValue(profile, true);
			profileText.setText(profile);
			// Item 0 is the localized "none" entry that loadFireData added first.
			if (firewallCombo.getItemCount() > 0)
				firewallCombo.setSelectedIndex(0);
			pvtKeyCheck.setSelected(false);
			portText.setText("22");
			JOptionPane.showMessageDialog(null, MessagesGui
					.getString("FtpProfiles.enterProfileData"), MessagesGui
					.getString("FtpProfiles.enterProfileData"), JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * Works like newProfile, but the name is also added to the host firewall combo at once, before
	 * the firewall profile is saved.
	 */
	private void newFirewall() {
		try {
			JTextField tf = new JTextField(10);
			String profile = JOptionPane.showInputDialog(tf, 
					MessagesGui.getString("FtpProfiles.enterProfileName"));
			if ((profile == null) || (profile.length() == 0))
				return;
			if (! isValidFireName(profile))
				return;
			fireModel.addElement(profile);
			fireList.setSelectedValue(profile, true);
			firewallCombo.addItem(profile);
			firewallTypeCombo.setSelectedIndex(0);
			JOptionPane.showMessageDialog(null, MessagesGui
					.getString("FtpProfiles.enterFirewallData"), MessagesGui
					.getString("FtpProfiles.enterFirewallData"), JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Returns false only when a profile_ value in the hosts file equals the name exactly, which
	 * makes the check case-sensitive. A newly created file, no match, or any exception all return
	 * true.
	 */
	boolean isValidName(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(
					Paths.SSH_PROFILES_FILEPATH, null);
			if (new File(Paths.SSH_PROFILES_FILEPATH).createNewFile())
				return true;
			else {
				props = UtilityMethods.loadProperties(
						Paths.SSH_PROFILES_FILEPATH, null);
				Enumeration<?> enumer = props.propertyNames();
				while (enumer.hasMoreElements()) {
					String key = (String) enumer.nextElement();
					if (key.startsWith(profileKey)) {
						String value = props.getProperty(key);
						if (value.equals(profile))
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

	/* check if the profile name is valid */
	public boolean isValidFireName(String profile) {
		try {
			Properties fireProps = UtilityMethods.loadProperties(
					Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
			if (new File(Paths.SSH_FIREWALL_PROFILES_FILEPATH).createNewFile())
				return true;
			else {
				fireProps = UtilityMethods.loadProperties(
						Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
				Enumeration<?> enumer = fireProps.propertyNames();
				while (enumer.hasMoreElements()) {
					String key = (String) enumer.nextElement();
					if (key.startsWith(profileKey)) {
						String value = fireProps.getProperty(key);
						if (value.equals(profile))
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
	 * Handles rename as well as save. If the name field differs from the selected row, the profile
	 * is saved under the new name, then the old one's keys and row are removed. For example,
	 * selected "dev" with the field set to "dev2" writes the dev2_ keys, deletes the dev_ keys and
	 * profile_dev, and replaces the row.
	 */
	private void saveHostData() {
		try {
			String profile = profileText.getText();
			String profile_old = profile;
			if (hostList.getSelectedValue() != null)
				profile_old = hostList.getSelectedValue().toString();
			// A RuntimeException from saveHostProfile is caught below and only logged, so the
			// rename and refresh steps are skipped when the save fails.
			saveHostProfile(profile);
			// The length check keeps an empty name from deleting the old profile. saveHostProfile
			// has already shown its warning in that case.
			if (profile.length() > 0 && ! profile.equals(profile_old)) {
				delProfile(profile_old);
				hostModel.removeElement(profile_old);
				hostModel.addElement(profile);
				// Selecting the renamed row makes the list listener reload it from the file that
				// was just written.
				hostList.setSelectedValue(profile, true);
			}
			if (profileChangeListener != null)
				profileChangeListener.refreshProfilesList();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Writes the host fields, but none of the SSH connection settings, to the separate profile
	 * file at Paths.SSH_PROFILES_JSCAPE_FILEPATH, using the same key scheme.
	 */
	private void saveAsJscapeProfile() {	
		String profile = profileText.getText();
		if (profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select or enter profile to Save");
			return;			
		}
	    try {
			Properties props = UtilityMethods.loadProperties(
					Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			String key = profileKey + profile;
			// Appends "1" until the name is free in that file. If "prod" exists, "prod1" is used,
			// and if that also exists, "prod11". Every key below then uses the suffixed name.
			while (props.containsKey(key)) {
				// add an arbitrary suffix of "1" until it works
				profile += "1";
				key = profileKey + profile;
			}
			
			String value = profile;
			props.put(key, value);
			
			key = lastProfileKey;
			props.put(key, profile);
			
			key = profile + hostKey;
			value = hostText.getText();
			props.put(key, value);
			key = profile + portKey;
			value = portText.getText();
			props.put(key, value);
			key = profile + usernameKey;
			value = userText.getText();
			props.put(key, value);
			key = profile + passwordKey;
			value = new String(passwordText.getPassword());
			// The password is encrypted only when the setting returns exactly "true". Otherwise it
			// is stored as typed.
			if (SettingsWindow.encryptPasswords().equals("true")) {
				value = PasswordEncDec.encryptPassword(value);
			}
			props.put(key, value);
			
			key = profile + locDirKey;
			value = locDirText.getText();
			props.put(key, value);
			key = profile + remDirKey;
			value = remDirText.getText();
			props.put(key, value);

			key = profile + usePvtKey;
			value = new Boolean(pvtKeyCheck.isSelected()).toString();
			props.put(key, value);
			key = profile + pvtFileKey;
			value = pvtKeyFileText.getText();
			props.put(key, value);
			key = profile + pvtFilePasswordKey;
			value = new String(pvtKeyPasswordText.getPassword());
			if (SettingsWindow.encryptPasswords().equals("true")) {
				value = PasswordEncDec.encryptPassword(value);
			}
			props.put(key, value);
			key = profile + secondAuthenticationKey;
			value = secondAuthenticationCombo.getSelectedItem().toString();
			props.put(key, value);
			key = profile + hostFingerprintKey;
			value = hostFingerprintText.getText();
			props.put(key, value);
			
			key = profile + firewallKey;
			// With no selection, the first item, "none", is selected so that getSelectedItem below
			// returns an item.
			if ((firewallCombo.getSelectedIndex() == -1) && (firewallCombo.getItemCount() > 0))
				firewallCombo.setSelectedIndex(0);
			value = firewallCombo.getSelectedItem().toString();
			// The localized "none" text is stored as the fixed token "All.none", so the stored
			// value is the same whatever text Messages returns. loadProfileData maps the token
			// back to the "none" entry.
			if (value.equals(Messages.getString("All.none")))
				value = "All.none";
			props.put(key, value);
			
			key = profile + encodingKey;
			value = encodingCombo.getSelectedItem().toString();
			props.put(key, value);
			
			UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_JSCAPE_FILEPATH,
					"Host_Data");

			// Tells the user that the profile was written to the other profile file and that not
			// every setting carries over.
			JOptionPane.showMessageDialog(this, "Profile saved.  Not all settings translate between the 2 libraries. \n"
					+ "Please check the JScape module profile.  Edit, Save and Test the JScape profile.");
		} catch (Exception e) {
			Log.debug(e);
		}
		
	}
	/* update profile info */
	private void saveHostProfile(String profile) {
		// Shows a warning and writes nothing when the name is empty.
		if (profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select or enter profile to Save");
			return;			
		}
	    try {
			Properties props = UtilityMethods.loadProperties(
					Paths.SSH_PROFILES_FILEPATH, null);
			props = UtilityMethods.loadProperties(
					Paths.SSH_PROFILES_FILEPATH, null);
			// The profile_ entry and last_profile are both updated on each save, so a saved
			// profile is listed and becomes the last one used.
			String key = profileKey + profile;
			String value = profile;
			props.put(key, value);
			
			key = lastProfileKey;
			props.put(key, profile);
			
			key = profile + hostKey;
			value = hostText.getText();
			props.put(key, value);
			key = profile + portKey;
			value = portText.getText();
			props.put(key, value);
			key = profile + usernameKey;
			value = userText.getText();
			props.put(key, value);
			key = profile + passwordKey;
			value = new String(passwordText.getPassword());
			// The same encryption rule as in the save-as path applies: passwords are encrypted
			// only when the setting is "true". loadProfileData decodes a stored value only when it
			// starts with "***".
			if (SettingsWindow.encryptPasswords().equals("true")) {
				value = PasswordEncDec.encryptPassword(value);
			}
			props.put(key, value);
			
			key = profile + locDirKey;
			value = locDirText.getText();
			props.put(key, value);
			key = profile + remDirKey;
			value = remDirText.getText();
			props.put(key, value);

			key = profile + usePvtKey;
			value = new Boolean(pvtKeyCheck.isSelected()).toString();
			props.put(key, value);
			key = profile + pvtFileKey;
			value = pvtKeyFileText.getText();
			props.put(key, value);
			key = profile + pvtFilePasswordKey;
			value = new String(pvtKeyPasswordText.getPassword());
			if (SettingsWindow.encryptPasswords().equals("true")) {
				value = PasswordEncDec.encryptPassword(value);
			}
			props.put(key, value);
			key = profile + secondAuthenticationKey;
			value = secondAuthenticationCombo.getSelectedItem().toString();
			props.put(key, value);
			key = profile + hostFingerprintKey;
			value = hostFingerprintText.getText();
			props.put(key, value);
			
			key = profile + firewallKey;
			if ((firewallCombo.getSelectedIndex() == -1) && (firewallCombo.getItemCount() > 0))
				firewallCombo.setSelectedIndex(0);
			// A null selection, which is possible only with an empty combo, is stored as
			// "All.none".
			value = firewallCombo.getSelectedItem() == null ? "All.none" : firewallCombo.getSelectedItem().toString();
			if (value.equals(Messages.getString("All.none")))
				value = "All.none";
			props.put(key, value);
			
			key = profile + defaultsKey;
			// Always written here, so every profile saved by this method gets its encoding and
			// connection settings read back by loadProfileData.
			value = new Boolean(defaultCheck.isSelected()).toString();
			props.put(key, value);
			
			key = profile + encodingKey;
			value = encodingCombo.getSelectedItem().toString();
			props.put(key, value);
			
			key = profile + sshContextKey;
			value = sshContextCombo.getSelectedItem().toString();
			props.put(key, value);
		
			key = profile + cipherKey;
			value = cipherCombo.getSelectedItem().toString();
			props.put(key, value);
			
			key = profile + compressionKey;
			value = compressionCombo.getSelectedItem().toString();
			props.put(key, value);
			
			key = profile + macKey;
			value = macCombo.getSelectedItem().toString();
			props.put(key, value);
			
			key = profile + publicKeyKey;
			value = publicKeyCombo.getSelectedItem().toString();
			props.put(key, value);
			
			key = profile + keyExchangeKey;
			value = keyExchangeCombo.getSelectedItem().toString();
			props.put(key, value);
			
			key = profile + channelLimitKey;
			value = channelLimitText.getText();
			props.put(key, value);
			
			key = profile + packetLengthKey;
			value = packetLengthText.getText();
			props.put(key, value);
			UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_FILEPATH,
					"Host_Data");
		} catch (Exception e) {
			Log.debug(e);
			// Rethrown after logging so that saveHostData skips its rename and listener steps.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Firewall counterpart of saveHostData. On rename it also swaps the name in the host firewall
	 * combo, adding the new name before removing the old one.
	 */
	private void saveFirewallData() {
		try {
			String profile = fireProfileText.getText();
			String profile_old = profile;
			if (fireList.getSelectedValue() != null)
				profile_old = fireList.getSelectedValue().toString();
			saveFirewallProfile(profile);
			if (! profile.equals(profile_old)) {
				delFireProfile(profile_old);
				fireModel.removeElement(profile_old);
				fireModel.addElement(profile);
				fireList.setSelectedValue(profile, true);
				firewallCombo.addItem(profile);
				// Host profiles that stored the old firewall name keep that name in the hosts
				// file. loadProfileData then finds no matching combo item for them.
				firewallCombo.removeItem(profile_old);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/* update profile info */
	private void saveFirewallProfile(String profile) {
		// An empty name returns without writing anything and without any warning.
		if (profile.length() == 0)
			return;
	    try {
			Properties fireProps = UtilityMethods.loadProperties(
					Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
			String key = profileKey + profile;
			String value = profile;
			
			fireProps.put(key, value);
			key = lastProfileKey;
			// value still holds the profile name here, so last_profile is set to the saved
			// profile.
			fireProps.put(key, value);
			key = profile + hostKey;
			value = fireHostText.getText();
			fireProps.put(key, value);
			key = profile + portKey;
			value = firePortText.getText();
			fireProps.put(key, value);
			key = profile + firewallTypeKey;
			value = firewallTypeCombo.getSelectedItem().toString();
			fireProps.put(key, value);
			key = profile + usernameKey;
			value = fireUserText.getText();
			fireProps.put(key, value);
			key = profile + passwordKey;
			value = new String(firePasswordText.getPassword());
			if (SettingsWindow.encryptPasswords().equals("true")) {
				value = PasswordEncDec.encryptPassword(value);
			}
			fireProps.put(key, value);
			UtilityMethods.saveProperties(fireProps,
					Paths.SSH_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Loads one host profile into the form, using defaults for missing keys. The checkbox becomes
	 * true only for the text "true" in any letter case, as Boolean(String) decides.
	 */
	private void loadProfileData(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(
					Paths.SSH_PROFILES_FILEPATH, null);
			profileText.setText(profile);
			hostText.setText(props.getProperty(profile + hostKey, ""));
			portText.setText(props.getProperty(profile + portKey, "22"));
			userText.setText(props.getProperty(profile + usernameKey, ""));
			String password = props.getProperty(profile + passwordKey, "");
			// Stored passwords that begin with "***" are passed to decodePassword. Any other value
			// is shown as stored.
			if (password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);
			passwordText.setText(password);
			pvtKeyCheck.setSelected(new Boolean(props.getProperty(profile + usePvtKey, "false")));
			pvtKeyFileText.setText(props.getProperty(profile + pvtFileKey, ""));
			password = props.getProperty(profile + pvtFilePasswordKey, "");
			if (password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);
			pvtKeyPasswordText.setText(password);
			secondAuthenticationCombo.setSelectedItem(
					props.getProperty(profile + secondAuthenticationKey, 
							"NO_SECOND_AUTHENTICATION"));
			hostFingerprintText.setText(props.getProperty(profile + hostFingerprintKey, ""));
			locDirText.setText(props.getProperty(profile + locDirKey, ""));
			remDirText.setText(props.getProperty(profile + remDirKey, ""));
			String firewall = props.getProperty(profile + firewallKey, "");
			// An empty or "All.none" firewall value selects the localized "none" entry. Any other
			// stored value is selected by name; if no combo item matches, the selection stays where
			// it was.
			if (firewall.equals("") || firewall.equals("All.none"))
				firewallCombo.setSelectedItem(MessagesGui.getString("All.none"));
			else
				firewallCombo.setSelectedItem(firewall);

			// A profile without the defaults key stops here, such as a new name not yet saved. Its
			// encoding and connection fields then keep the values from the previously loaded
			// profile.
			String defaults = props.getProperty(profile + defaultsKey);
			if (defaults == null)
				return;
			defaultCheck.setSelected(new Boolean(defaults));
			encodingCombo.setSelectedItem(props.getProperty(profile + encodingKey, "DEFAULT_ENCODING"));
			// Each combo is reselected by exact string match against its item list.
			sshContextCombo.setSelectedItem(props.getProperty(profile + sshContextKey));
			cipherCombo.setSelectedItem(props.getProperty(profile + cipherKey));
			compressionCombo.setSelectedItem(props.getProperty(profile + compressionKey));
			macCombo.setSelectedItem(props.getProperty(profile + macKey));
			publicKeyCombo.setSelectedItem(props.getProperty(profile + publicKeyKey));
			keyExchangeCombo.setSelectedItem(props.getProperty(profile + keyExchangeKey));
			channelLimitText.setText(props.getProperty(profile + channelLimitKey));
			packetLengthText.setText(props.getProperty(profile + packetLengthKey));
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Loads one firewall profile into the firewall tab. Missing keys fall back to an empty host,
	 * user name and password, port "80", and type "HTTP".
	 */
	private void loadFireProfileData(String profile) {
		try {
			Properties fireProps = UtilityMethods.loadProperties(
					Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
			fireProfileText.setText(profile);
			fireHostText.setText(fireProps.getProperty(profile + hostKey, ""));
			firePortText.setText(fireProps.getProperty(profile + portKey, "80"));
			fireUserText.setText(fireProps.getProperty(profile + usernameKey, ""));
			String password = fireProps.getProperty(profile + passwordKey, "");
			// Uses the same "***" prefix check as the host passwords before decoding.
			if (password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);
			firePasswordText.setText(password);
			firewallTypeCombo.setSelectedItem(fireProps.getProperty(profile + firewallTypeKey, "HTTP"));
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/* delete profile info */
	private void delProfile(String profile) {
		// Rewrites the whole hosts file and then notifies the profile change listener. The
		// last_profile entry is not touched, so it can still name the deleted profile.
		try {
			Properties props = UtilityMethods.loadProperties(
					Paths.SSH_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				// Any key of the profile name, an underscore and a suffix without another
				// underscore is removed, along with the "profile_" list entry, so keys of a
				// profile such as "a_b" stay when "a" is deleted. The key set is walked while
				// entries are removed, so the set of keys seen depends on how the enumeration
				// reacts to removal.
				if ((key.startsWith(profile + "_")
						&& key.indexOf('_', profile.length() + 1) == -1)
						|| key.equals(profileKey + profile))
					props.remove(key);
			}
			UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_FILEPATH,
					"Host_Data");
			if (profileChangeListener != null)
				profileChangeListener.refreshProfilesList();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Applies the same key-matching rule as delProfile to the firewall file. It does not notify
	 * the profile change listener, and host profiles that reference the deleted name keep that
	 * name in their entries.
	 */
	private void delFireProfile(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(
					Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if ((key.startsWith(profile + "_")
						&& key.indexOf('_', profile.length() + 1) == -1)
						|| key.equals(profileKey + profile))
					props.remove(key);
			}
			UtilityMethods.saveProperties(props,
					Paths.SSH_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
