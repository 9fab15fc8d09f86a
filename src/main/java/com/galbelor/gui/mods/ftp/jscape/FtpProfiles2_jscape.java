/*
 * Presents a modeless Swing dialog for editing FTP host profiles and firewall (proxy) profiles,
 * each kept as flat key/value pairs in its own properties file under Paths. The constructor builds
 * the toolbar and then four tabs (host, firewall, connection, SSL), attaches listeners, fills the
 * firewall list and combo before the host list, and asks for a first profile when no host exists.
 * Selecting a list entry reads that profile's keys into the form and records it as last_profile in
 * the file. Save buttons write every form field back under keys named profile + "_" + setting,
 * plus a profile_ + name index key. A rename saves the new name first, then deletes the old keys
 * and swaps the list entries; a host profile can also be copied into the separate Commons profiles
 * file.
 */
package com.galbelor.gui.mods.ftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.ftp.commons.FtpDirectoryListParser;
import com.galbelor.engine.mods.ftp.jscape.FtpConnect_jscape;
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
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog is its own ActionListener for most buttons, including the keystore and truststore
 * choosers; only the close button gets a separate listener. The no-argument JDialog constructor
 * runs implicitly, so the dialog is modeless.
 */
@SuppressWarnings("unchecked")
public class FtpProfiles2_jscape extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JTabbedPane mainTabbedPane;
	private JPanel hostPanel;
	private JPanel hostSettingsPanel;

	private JPanel firePanel;
	private JPanel fireSettingsPanel;

	/**
	 * These are static, so constructing a new dialog replaces the lists that every instance sees;
	 * the selection listeners and actionPerformed read them to find the current profile.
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
	private JLabel accountLabel;
	private JLabel firewallLabel;
	private JLabel firewallTypeLabel;
	private JLabel locDirLabel;
	private JLabel remDirLabel;
	private JLabel firePortLabel;
	private JLabel timeoutLabel;
	private JLabel serverTypeLabel;
	private JLabel encodingLabel;
	private JLabel dataPortRangeLabel;
	private JLabel natAddressLabel;
	private JLabel startupCommandLabel;
	private JLabel ftpProxyMethodLabel;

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
	private JTextField keystoreFileText;
	private JTextField truststoreFileText;
	private JTextField dataPortRangeText;
	private JTextField natAddressText;
	private JTextField startupCommandText;
	private JTextField httpProxyNTLMDomainText;
	private JPasswordField passwordText;
	private JPasswordField firePasswordText;
	private JPasswordField keystorePasswordText;
	private JPasswordField truststorePasswordText;

	private JComboBox firewallCombo;
	private JComboBox firewallTypeCombo;
	private JComboBox listStyleCombo;
	private JComboBox serverTypeCombo;
	private JComboBox encodingCombo;
	private JComboBox sslTypeCombo;
	private JComboBox keystoreTypeCombo;
	private JComboBox truststoreTypeCombo;
	private JComboBox passiveCombo;
	private JComboBox ftpProxyMethodCombo;
	private JComboBox httpProxyMethodCombo;
	private JCheckBox useSSLCheck;
	private JCheckBox useClientCertCheck;
	private JCheckBox useServerCertCheck;

	private JToolBar toolBar;
	private JButton newHostButton;
	private JButton newFireButton;
	private JButton saveButton;
	private JButton closeButton;
	private JButton saveAsButton;
	private JButton saveFireButton;
	private JButton delButton;
	private JButton delFireButton;
	private JButton helpButton;
	private JButton keystoreFileButton;
	private JButton truststoreFileButton;

	/**
	 * Backing models for hostList and fireList. Entries start in the sorted order from the file;
	 * new or renamed profiles are appended at the end.
	 */
	private DefaultListModel hostModel;
	private DefaultListModel fireModel;

	/**
	 * Translated display names. On save, the chosen text is turned back into its message key with
	 * Messages.getKey; on load, the stored key is translated again with Messages.getString before
	 * it is selected.
	 */
	private String[] listStyleItems = { Messages.getString(FtpDirectoryListParser.FULL_LISTING),
			Messages.getString(FtpDirectoryListParser.NAMES_ONLY_LISTING) };

	/**
	 * Stored exactly as shown; loadProfileData falls back to UNIX when the key is absent.
	 */
	private String[] serverTypeItems = { "UNIX", "WINDOWS", "VMS" };

	/**
	 * The combo is made editable below, so any typed encoding name is saved verbatim;
	 * DEFAULT_ENCODING is the fallback on load.
	 */
	private String[] encodingItems = { "DEFAULT_ENCODING", "UTF-8", "UTF-16", "ISO-8859-1", "US-ASCII" };

	/**
	 * Stored as-is; loadProfileData also maps a stored true to PASSIVE and false to ACTIVE before
	 * selecting.
	 */
	private String[] passiveItems = { "PASSIVE", "ACTIVE", "EPSV" };

	/**
	 * Saved as the item text; EXPLICIT_TLS is the fallback when a profile has no _sslType key.
	 */
	Object[] sslTypeItems = { "EXPLICIT_TLS", "EXPLICIT_SSL", "IMPLICIT_SSL" };

	/**
	 * The text of each item equals its own index, which updateFtpProxyMethodDescription relies on
	 * when it parses the text and selects by index.
	 */
	private String[] ftpProxyMethodItems = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };

	/**
	 * NTLM is the fallback when a firewall profile has no _httpProxyAuthMethod key.
	 */
	private String[] httpProxyMethodItems = { "NTLM", "Basic" };

	/**
	 * startupCommandPane sits on the connection tab, yet showPanelsBasedOnProxyType switches its
	 * visibility together with the two firewall-tab panels below.
	 */
	private JPanel startupCommandPane;
	private JPanel ftpProxyMethodPanel;
	private JPanel httpProxyMethodPanel;

	/**
	 * Notified through refreshProfilesList after each host save and host delete; it may be null,
	 * and both call sites check for that.
	 */
	private ProfileChangeListener profileChangeListener;

	/**
	 * Constructor
	 */
	public FtpProfiles2_jscape(ProfileChangeListener profileChangeListener) {
		// The order matters: components must exist before listeners are attached, and the firewall
		// combo is filled before host profiles are listed so that a later host selection can match
		// its stored firewall name. Any exception stops the rest of the setup and is only logged.
		try {
			this.setTitle("FTP profiles - Chilkat Library");
			this.profileChangeListener = profileChangeListener;
			constructMainframe();
			constructCenter();
			constructListeners();
			desktopConfiguration();
			// pack resizes the dialog to its preferred size, replacing the size set in
			// constructMainframe while keeping its (0,0) origin.
			this.pack();
			// Closing the window from its frame only disposes it; form edits that were not saved
			// are dropped.
			this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					selectedExit();
				}
			});
			GuiUtils.addEscapeListener(this);
			loadFireData();
			loadHostData();
			// The dialog is modeless, so setVisible returns at once and the empty-list check below
			// runs with the dialog already on screen.
			this.setVisible(true);
			new HelpFile(this);
			// With no saved host profiles the user is prompted straight away for a first profile
			// name.
			if (hostModel.size() == 0) {
				newProfile();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * constructMainframe
	 */
	public void constructMainframe() {
		// Each side is three quarters of the screen: a 1920x1080 screen gives 1440x810 before pack
		// changes the size. Errors while building buttons are logged, and later steps then meet
		// null fields.
		try {
			/** set the frame dimensions. */
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension scrnSize = toolkit.getScreenSize();
			final int frameWidth = (scrnSize.width * 15) / 20;
			final int frameHeight = (scrnSize.height * 15) / 20;
			setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

			/** create borderlayout for this frame. */
			getContentPane().setLayout(new BorderLayout(0, 0));

			/******* create new toolbar ************* */
			saveButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
			saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
			saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			// Action commands are the strings actionPerformed compares; saveAsButton's "convert"
			// has no string branch and is matched by its source instead.
			saveButton.setActionCommand("save");
			saveButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
			saveButton.setBorderPainted(false);

			saveAsButton = new JButton("Save as Commons profile", Images.SAVE24);
			saveAsButton.setHorizontalTextPosition(SwingConstants.CENTER);
			saveAsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			saveAsButton.setActionCommand("convert");
			saveAsButton.setToolTipText("Converts to Commons profile");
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

			closeButton = new JButton(MessagesGui.getString("All.close"), Images.EXIT24);
			closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
			closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			closeButton.setActionCommand("close");
			closeButton.setToolTipText(MessagesGui.getString("FtpProfiles.closeTooltip"));
			closeButton.setBorderPainted(false);
			// The close button gets its own listener and is never registered with this dialog, so
			// actionPerformed never receives "close".
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					close();
				}
			});

			/** create the toolbar, set its properties and add the buttons. */
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(saveButton);
			toolBar.add(newHostButton);
			toolBar.add(delButton);
			toolBar.add(closeButton);
			toolBar.add(saveAsButton);

			toolBar.setBorderPainted(false);
			// helpButton is not put on the toolbar; desktopConfiguration places it in a separate
			// panel on the right.
			helpButton = new JButton(Images.HELP24);
			helpButton.setActionCommand("help");
			helpButton.setToolTipText(MessagesGui.getString("FtpProfiles.helpTip"));
			helpButton.setBorderPainted(false);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	protected void close() {
		this.dispose();
	}

	/**
	 * constructCenter
	 */
	private void constructCenter() {
		// Builds the four tab panels. Each row is a left-aligned FlowLayout of label, strut and
		// field, and the labels of one tab share a common width so their fields line up in a
		// column.
		try {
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

			listStyleLabel = new JLabel(MessagesGui.getString("FtpProfiles.listType"), SwingConstants.RIGHT);

			timeoutLabel = new JLabel(MessagesGui.getString("FtpProfiles.dataTimeoutLab"), SwingConstants.RIGHT);
			serverTypeLabel = new JLabel(MessagesGui.getString("FtpProfiles.serverTypeLabel"), SwingConstants.RIGHT);
			encodingLabel = new JLabel("Encoding", SwingConstants.RIGHT);
			dataPortRangeLabel = new JLabel("Data port range", SwingConstants.RIGHT);
			natAddressLabel = new JLabel("NAT address", SwingConstants.RIGHT);
			startupCommandLabel = new JLabel("Startup Command", SwingConstants.RIGHT);
			ftpProxyMethodLabel = new JLabel("FTP proxy method", SwingConstants.RIGHT);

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
			timeoutText.setText("65");
			dataPortRangeText = new JTextField(20);
			natAddressText = new JTextField(20);
			passwordText = new JPasswordField(10);
			startupCommandText = new JTextField(20);
			httpProxyNTLMDomainText = new JTextField(20);
			firePasswordText = new JPasswordField(10);
			firewallCombo = new JComboBox();
			// The firewall type items come from FtpConnect_jscape; showPanelsBasedOnProxyType
			// reacts to the texts HTTP, SOCKS5 and FTP among them.
			firewallTypeCombo = new JComboBox(FtpConnect_jscape.fireTypeItems);

			ftpProxyMethodCombo = new JComboBox(ftpProxyMethodItems);
			httpProxyMethodCombo = new JComboBox(httpProxyMethodItems);

			listStyleCombo = new JComboBox(listStyleItems);
			serverTypeCombo = new JComboBox(serverTypeItems);
			encodingCombo = new JComboBox(encodingItems);
			// Editable, so getSelectedItem returns whatever the user typed, and that text is what
			// gets saved.
			encodingCombo.setEditable(true);
			passiveCombo = new JComboBox(passiveItems);

			// strut is the fixed gap after the widest label. Each row uses strut - ownWidth +
			// biggestLabelSize, so with a 40-pixel label and a 90-pixel widest label the strut is
			// 55 and the field starts at 95, the same as every other row.
			int strut = 5;
			// biggestLabelSize is recomputed for each tab from that tab's own labels, so the
			// column position differs between tabs.
			int biggestLabelSize = Math.max(locDirLabel.getPreferredSize().width,
					remDirLabel.getPreferredSize().width);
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
			// The prototype value fixes the cell size from that sample text, so the west column
			// does not change width as profile names are added or removed.
			hostList.setPrototypeCellValue("long profile name here");
			hostScrollPane = new JScrollPane(hostList);
			hostPanel.add(hostScrollPane, BorderLayout.WEST);

			JPanel p1c = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p1c.add(profileLabel);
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
			p6.add(Box.createHorizontalStrut(strut - remDirLabel.getPreferredSize().width + biggestLabelSize));
			p6.add(remDirText);

			JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p7.add(firewallLabel);
			p7.add(Box.createHorizontalStrut(strut - firewallLabel.getPreferredSize().width + biggestLabelSize));
			p7.add(firewallCombo);

			JPanel passiveModePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JLabel passiveModeLabel = new JLabel("Mode");
			passiveModePanel.add(passiveModeLabel);
			passiveModePanel.add(Box.createHorizontalStrut(strut - passiveModeLabel.getPreferredSize().width
					+ biggestLabelSize));
			passiveModePanel.add(passiveCombo);

			JPanel p8a = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p8a.add(serverTypeLabel);
			p8a.add(Box.createHorizontalStrut(strut - serverTypeLabel.getPreferredSize().width + biggestLabelSize));
			p8a.add(serverTypeCombo);

			JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p8.add(listStyleLabel);
			p8.add(Box.createHorizontalStrut(strut - listStyleLabel.getPreferredSize().width + biggestLabelSize));
			p8.add(listStyleCombo);

			// Twelve grid rows for the twelve row panels added below, giving each row equal
			// height.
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

			// FIREWALL panel

			biggestLabelSize = Math.max(fireProfileLabel.getPreferredSize().width,
					fireHostLabel.getPreferredSize().width);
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

			fireSettingsPanel = new JPanel(new GridLayout(9, 1));

			JPanel q1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
			q1b.add(fireProfileLabel);
			q1b.add(Box.createHorizontalStrut(strut - fireProfileLabel.getPreferredSize().width + biggestLabelSize));
			q1b.add(fireProfileText);

			JPanel q1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			q1.add(fireHostLabel);
			q1.add(Box.createHorizontalStrut(strut - fireHostLabel.getPreferredSize().width + biggestLabelSize));
			q1.add(fireHostText);

			JPanel q2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			q2.add(fireUserLabel);
			q2.add(Box.createHorizontalStrut(strut - fireUserLabel.getPreferredSize().width + biggestLabelSize));
			q2.add(fireUserText);

			JPanel q3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			q3.add(firePasswordLabel);
			q3.add(Box.createHorizontalStrut(strut - firePasswordLabel.getPreferredSize().width + biggestLabelSize));
			q3.add(firePasswordText);

			JPanel q4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			q4.add(firewallTypeLabel);
			q4.add(Box.createHorizontalStrut(strut - firewallTypeLabel.getPreferredSize().width + biggestLabelSize));
			q4.add(firewallTypeCombo);

			JPanel q5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			q5.add(firePortLabel);
			q5.add(Box.createHorizontalStrut(strut - firePortLabel.getPreferredSize().width + biggestLabelSize));
			q5.add(firePortText);

			// The combo comes first and its description label after it;
			// updateFtpProxyMethodDescription rewrites the label text for each choice.
			ftpProxyMethodPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

			ftpProxyMethodPanel.add(ftpProxyMethodCombo);
			ftpProxyMethodPanel.add(Box.createHorizontalStrut(15));
			ftpProxyMethodPanel.add(ftpProxyMethodLabel);

			// Holds the HTTP proxy auth method and NTLM domain; showPanelsBasedOnProxyType shows
			// it only for the HTTP type.
			httpProxyMethodPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

			httpProxyMethodPanel.add(httpProxyMethodCombo);
			httpProxyMethodPanel.add(Box.createHorizontalStrut(15));
			httpProxyMethodPanel.add(new JLabel("NTLM Domanin"));
			httpProxyMethodPanel.add(Box.createHorizontalStrut(10));
			httpProxyMethodPanel.add(httpProxyNTLMDomainText);

			// Rows are added in display order: name, host, port, user, password, type, then the
			// two type-specific panels.
			fireSettingsPanel.add(q1b);
			fireSettingsPanel.add(q1);
			fireSettingsPanel.add(q5);
			fireSettingsPanel.add(q2);
			fireSettingsPanel.add(q3);
			fireSettingsPanel.add(q4);
			fireSettingsPanel.add(httpProxyMethodPanel);
			fireSettingsPanel.add(ftpProxyMethodPanel);

			JPanel r1 = new JPanel(new BorderLayout());
			r1.add(fireSettingsPanel, BorderLayout.CENTER);
			firePanel.add(r1, BorderLayout.CENTER);

			// ADVANCED/CONNECTION panel ---------------
			biggestLabelSize = Math.max(timeoutLabel.getPreferredSize().width, encodingLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, timeoutLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, dataPortRangeLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, natAddressLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, startupCommandLabel.getPreferredSize().width);

			// The layout asks for ten rows but only five panels are added, so each row keeps one
			// tenth of the height and the rest stays empty.
			JPanel connPanel = new JPanel(new GridLayout(10, 1));

			JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p9.add(timeoutLabel);
			p9.add(Box.createHorizontalStrut(strut - timeoutLabel.getPreferredSize().width + biggestLabelSize));
			p9.add(timeoutText);

			JPanel p9a = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p9a.add(encodingLabel);
			p9a.add(Box.createHorizontalStrut(strut - encodingLabel.getPreferredSize().width + biggestLabelSize));
			p9a.add(encodingCombo);

			JPanel p19 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p19.add(dataPortRangeLabel);
			p19.add(Box.createHorizontalStrut(strut - dataPortRangeLabel.getPreferredSize().width + biggestLabelSize));
			p19.add(dataPortRangeText);

			JPanel p20 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p20.add(natAddressLabel);
			p20.add(Box.createHorizontalStrut(strut - natAddressLabel.getPreferredSize().width + biggestLabelSize));
			p20.add(natAddressText);

			startupCommandPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
			startupCommandPane.add(startupCommandLabel);
			startupCommandPane.add(Box.createHorizontalStrut(strut - startupCommandLabel.getPreferredSize().width
					+ biggestLabelSize));
			startupCommandPane.add(startupCommandText);

			connPanel.add(p9);
			connPanel.add(p9a);
			connPanel.add(p19);
			connPanel.add(p20);
			connPanel.add(startupCommandPane);

			// ///// SSL PANEL
			JLabel keystoreFilepathLabel = new JLabel("Keystore filepath");
			JLabel keystoreTypeLabel = new JLabel("Keystore type");
			JLabel keystorePasswordLabel = new JLabel("Keystore password");
			JLabel truststoreFilepathLabel = new JLabel("Tuststore filepath");
			JLabel truststoreTypeLabel = new JLabel("Truststore type");
			JLabel truststorePasswordLabel = new JLabel("Truststore password");

			// Widest label for the SSL rows; every keystore and truststore row is aligned to it.
			biggestLabelSize = Math.max(keystoreFilepathLabel.getPreferredSize().width,
					keystoreFilepathLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, keystorePasswordLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, truststoreFilepathLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, truststoreTypeLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, truststorePasswordLabel.getPreferredSize().width);

			// Twelve rows matching the twelve components added at the end: two checkbox groups
			// with their fields, separated by two line labels.
			JPanel sslPanel = new JPanel(new GridLayout(12, 1));

			// The checkboxes only record a choice that is saved with the profile; they do not
			// enable or disable the fields below.
			useSSLCheck = new JCheckBox("Use SSL?");

			sslTypeCombo = new JComboBox(sslTypeItems);

			JPanel sslTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			sslTypePanel.add(new JLabel("SSL TYPE"));
			sslTypePanel.add(sslTypeCombo);

			useClientCertCheck = new JCheckBox("Use client certificate?");

			keystoreFileText = new JTextField(30);
			keystoreFileButton = new JButton("Select Keystore");
			keystoreFileButton.setActionCommand("keystoreFileButton");
			JPanel sslClientKeystoreFilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			sslClientKeystoreFilePanel.add(keystoreFilepathLabel);
			sslClientKeystoreFilePanel.add(Box.createHorizontalStrut(strut - keystoreFilepathLabel.getPreferredSize().width
					+ biggestLabelSize));
			sslClientKeystoreFilePanel.add(keystoreFileText);
			sslClientKeystoreFilePanel.add(keystoreFileButton);
			sslClientKeystoreFilePanel.add(HelpFile.addComponentHelp("ftpssl"));

			// Saved as the item text; jks is the fallback on load for both keystore and truststore
			// type.
			Object[] keystoreTypeItems = { "jks", "pkcs12" };
			keystoreTypeCombo = new JComboBox(keystoreTypeItems);
			JPanel sslClientKeystoreTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			sslClientKeystoreTypePanel.add(keystoreTypeLabel);
			sslClientKeystoreTypePanel.add(Box.createHorizontalStrut(strut - keystoreTypeLabel.getPreferredSize().width
					+ biggestLabelSize));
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

			Object[] truststoreTypeItems = { "jks", "pkcs12" };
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

			// Row order: SSL switch and type, separator, client certificate group, separator,
			// server certificate group.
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

			/** create tabbed panel **/
			mainTabbedPane = new JTabbedPane();
			mainTabbedPane.add(hostPanel, MessagesGui.getString("FtpPanel.hostPanelTabTitle"));
			mainTabbedPane.add(firePanel, MessagesGui.getString("FtpPanel.firePanelTabTitle"));
			mainTabbedPane.add(connPanel, MessagesGui.getString("SFtpProfiles.sshConPanelTabTitle"));
			mainTabbedPane.add(sslPanel, "SSL");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Registers the button, text field, list and combo box listeners.
	 */
	public void constructListeners() {
		// Must run after constructCenter, since every component it touches is created there. A
		// failure here is shown to the user in an error dialog as well as logged.
		try {
			mainTabbedPaneChangeListener();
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
			// CopyPasteClipboard mouse listeners are attached to these six text fields only; the
			// port, user-less and password fields get none.
			hostText.addMouseListener(new CopyPasteClipboard(hostText));
			userText.addMouseListener(new CopyPasteClipboard(userText));
			locDirText.addMouseListener(new CopyPasteClipboard(locDirText));
			remDirText.addMouseListener(new CopyPasteClipboard(remDirText));
			truststoreFileText.addMouseListener(new CopyPasteClipboard(truststoreFileText));
			keystoreFileText.addMouseListener(new CopyPasteClipboard(keystoreFileText));

			// Selecting a host loads its keys into the form and then records the name as
			// last_profile. Events while the model is empty or nothing is selected, such as during
			// removal, are ignored.
			hostList.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					if (hostModel.getSize() == 0 || hostList.getSelectedValue() == null) {
						return;
					}
					String profile = hostList.getSelectedValue().toString();
					loadProfileData(profile);
					// The whole file is read, one key changed and the whole file written back, so
					// each selection rewrites the host profiles file.
					Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
					props.put("last_profile", profile);
					UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data");
				}

			});
			// The firewall list works the same way against the firewall profiles file, recording
			// its own last_profile.
			fireList.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					if (fireModel.getSize() == 0 || fireList.getSelectedValue() == null) {
						return;
					}
					String profile = fireList.getSelectedValue().toString();
					loadFireProfileData(profile);
					Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH,
							null);
					fireProps.put("last_profile", profile);
					UtilityMethods.saveProperties(fireProps, Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH,
							"Firewall_Data");

				}

			});
			// A combo change fires a DESELECTED event for the old item and a SELECTED event for
			// the new one; only the latter is acted on, so the panels update once per change.
			firewallTypeCombo.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getID() == ItemEvent.ITEM_STATE_CHANGED && e.getStateChange() == ItemEvent.SELECTED) {
						String sel = firewallTypeCombo.getSelectedItem().toString();
						showPanelsBasedOnProxyType(sel);
					}
				}

			});
			// updateFtpProxyMethodDescription selects the same index again; because it is already
			// selected, no further event fires and the call does not repeat.
			ftpProxyMethodCombo.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getID() == ItemEvent.ITEM_STATE_CHANGED && e.getStateChange() == ItemEvent.SELECTED) {
						String sel = ftpProxyMethodCombo.getSelectedItem().toString();
						updateFtpProxyMethodDescription(sel);
					}
				}

			});
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"),
					JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}

	/**
	 * desktopConfiguration
	 */
	public void desktopConfiguration() {

		// The top strip holds the toolbar on the left and the help and feedback buttons on the
		// right; the tabbed pane fills the centre. mainTabbedPane must already exist, so this runs
		// after constructCenter.
		JPanel p = new JPanel(new BorderLayout(10, 10));
		p.add(toolBar, BorderLayout.WEST);

		JPanel p1 = new JPanel();
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());

		p.add(p1, BorderLayout.EAST);

		getContentPane().add(p, BorderLayout.NORTH);
		getContentPane().add(mainTabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Disposes the dialog without saving anything.
	 */
	public void selectedExit() {
		try {
			this.dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Dispatches first on action command strings, then on the event source for the three buttons
	 * that have no string branch. Any exception is shown in an error dialog and logged.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			Object evt = ae.getSource();
			if (cmd.equals("help")) {
				new HelpFile(MessagesGui.getString("FtpProfiles.ftpProfiles"));
				return;
			}
			// Requires a selected host profile and then only saves the form; no connection is
			// opened here.
			if (cmd.equals("connect")) {
				if (hostList.getSelectedIndex() == -1) {
					JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.plsSelProMsg"),
							MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				saveHostData();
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
			// After saving the firewall profile the view switches to the host tab, whose change
			// listener restores the host toolbar buttons.
			if (cmd.equals("saveFire")) {
				saveFirewallData();
				this.mainTabbedPane.setSelectedIndex(0);
				return;
			}
			// Deleting moves the selection off the chosen entry before removing it. Deleting index
			// 2 of 5 selects index 0 first; deleting index 0 of 3 selects index 1, which becomes
			// index 0 after the removal. With one profile the list simply empties. Each selection
			// change loads that profile into the form and records it as last_profile, so the form
			// never shows the removed entry.
			if (cmd.equals("deleteProfile")) {
				int size = hostModel.getSize();
				if (size == 0) {
					return;
				}
				// The same message key is used for both the text and the title of the
				// confirmation.
				int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"),
						MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
				if (del != JOptionPane.YES_OPTION) { // no, or the dialog closed
					return;
				}
				// The name and index are read before the selection moves, because the selection
				// listener changes what getSelectedValue returns.
				String profile = hostList.getSelectedValue().toString();
				int ind = hostList.getSelectedIndex();
				if (ind != 0) {
					hostList.setSelectedIndex(0);
				}
				if (ind == 0 && size > 1) {
					hostList.setSelectedIndex(1);
				}
				hostModel.remove(ind);
				delProfile(profile);
				return;
			}
			// Firewall deletion follows the same selection steps and also removes the name from
			// the host tab's firewall combo; host profiles that stored that name keep it in their
			// files.
			if (cmd.equals("deleteFirewallProfile")) {
				int size = fireModel.getSize();
				if (size == 0) {
					return;
				}
				int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"),
						MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
				if (del != JOptionPane.YES_OPTION) { // no, or the dialog closed
					return;
				}
				String profile = fireList.getSelectedValue().toString();
				int ind = fireList.getSelectedIndex();
				if (ind != 0) {
					fireList.setSelectedIndex(0);
				}
				if (ind == 0 && size > 1) {
					fireList.setSelectedIndex(1);
				}
				fireModel.remove(ind);
				delFireProfile(profile);
				firewallCombo.removeItem(profile);
				return;
			}
			// These buttons are matched by object identity, after all command strings have been
			// checked.
			if (evt == keystoreFileButton) {
				loadClientKeystoreFile();
				return;
			}
			if (evt == truststoreFileButton) {
				loadServerTruststoreFile();
				return;
			}
			if(evt == saveAsButton){
				saveAsCommonsProfile();
				return;
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"),
					JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}

	/**
	 * The file chooser is modal; cancelling leaves the text field unchanged, while approving
	 * writes the full path of the chosen file into it.
	 */
	private void loadClientKeystoreFile() {
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String file = chooser.getSelectedFile().getPath();
			keystoreFileText.setText(file);
		}
	}

	/**
	 * Same flow as the keystore chooser, writing into the truststore path field.
	 */
	private void loadServerTruststoreFile() {
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String file = chooser.getSelectedFile().getPath();
			truststoreFileText.setText(file);
		}
	}

	/**
	 * Swaps the toolbar buttons to match the selected host or firewall tab.
	 */
	private void mainTabbedPaneChangeListener() {
		// Rebuilds the toolbar for the host tab (index 0) and the firewall tab (index 1).
		// Switching to the connection or SSL tab leaves whichever set was last shown. revalidate
		// is needed because buttons are swapped after the bar has been laid out.
		try {
			mainTabbedPane.addChangeListener(new ChangeListener() {
				@Override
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
						toolBar.add(closeButton);
						toolBar.revalidate();
					}
				}
			});
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Appends the sorted names only; no entry is selected here, so the form stays on its starting
	 * values until the user picks a profile.
	 */
	private void loadHostData() {
		try {
			ArrayList<String> list = getFtpProfileList();
			for (int i = 0; i < list.size(); i++) {
				hostModel.addElement(list.get(i));
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * createNewFile returns true only when the file did not exist and was just made, in which case
	 * the empty list is returned. Otherwise the values of all profile_ keys are collected and
	 * sorted with String ordering, which is case-sensitive: "Zeta" sorts before "alpha".
	 * last_profile does not begin with profile_ and is skipped.
	 */
	public static ArrayList<String> getFtpProfileList() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
			boolean bFile = false;
			bFile = new File(Paths.FTP_PROFILES_JSCAPE_FILEPATH).createNewFile();
			if (bFile) {
				return list;
			}
			props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) {
					list.add(props.getProperty(key));
				}
			}
			Collections.sort(list);
		} catch (Exception e) {
			Log.debug(e);
		}
		return list;
	}

	/**
	 * The localized "none" entry goes in first, so firewall profile i sits at combo index i+1 and
	 * index 0 always means no firewall; newProfile relies on that. Afterwards the last used
	 * firewall profile is selected, scrolled into view and loaded into the form.
	 */
	private void loadFireData() {
		try {
			firewallCombo.addItem(MessagesGui.getString("All.none"));
			ArrayList<String> list = getFtpFireProfileList();
			for (int i = 0; i < list.size(); i++) {
				fireModel.addElement(list.get(i));
				firewallCombo.addItem(list.get(i));
			}

			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
			String profile = fireProps.getProperty("last_profile");
			fireList.setSelectedValue(profile, true);
			loadFireProfileData(profile);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Same steps as getFtpProfileList, against the firewall profiles file.
	 */
	public static ArrayList<String> getFtpFireProfileList() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
			boolean bFile = false;
			bFile = new File(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH).createNewFile();
			if (bFile) {
				return list;
			}
			fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
			Enumeration<?> enumer = fireProps.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) {
					list.add(fireProps.getProperty(key));
				}
			}
			Collections.sort(list);
		} catch (Exception e) {
			Log.debug(e);
		}
		return list;
	}

	/**
	 * Prompts for a name; cancel, an empty name and a name already in the file all return without
	 * adding anything, the last one without a message. Nothing is written to the profile keys
	 * until Save is pressed.
	 */
	private void newProfile() {
		try {
			JTextField tf = new JTextField(10);
			String profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpProfiles.enterProfileName"));
			if (profile == null || profile.length() == 0) {
				return;
			}
			if (!isValidName(profile)) {
				return;
			}

			hostModel.addElement(profile);
			profileText.setText(profile);

			// Index 0 of firewallCombo is the "none" entry added first by loadFireData.
			firewallCombo.setSelectedIndex(0);
			listStyleCombo.setSelectedIndex(0);
			passiveCombo.setSelectedIndex(0);
			portText.setText("21");

			// The selection fires the host list listener, which runs loadProfileData for the
			// unsaved name; every key is missing, so fields take their defaults (empty host, port
			// 21, timeout 65) and last_profile is written.
			hostList.setSelectedValue(profile, true);

			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterProfileData"),
					MessagesGui.getString("FtpProfiles.enterProfileData"), JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Same prompt and checks as newProfile, against the firewall profiles file.
	 */
	private void newFirewall() {
		try {
			JTextField tf = new JTextField(10);
			String profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpProfiles.enterProfileName"));
			if (profile == null || profile.length() == 0) {
				return;
			}
			if (!isValidFireName(profile)) {
				return;
			}

			fireModel.addElement(profile);
			// The selection loads defaults for the unsaved name: port 21 and type HTTP.
			fireList.setSelectedValue(profile, true);
			// The name is offered in the host tab's firewall combo at once, before the firewall
			// profile has been saved.
			firewallCombo.addItem(profile);

			firewallTypeCombo.setSelectedIndex(0);

			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterFirewallData"),
					MessagesGui.getString("FtpProfiles.enterFirewallData"), JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Compares the candidate against profile names stored in the file with exact, case-sensitive
	 * equals, so "Site" and "site" can coexist. Names only present in the list model are not
	 * checked. An exception is logged and the name is then treated as valid.
	 */
	public boolean isValidName(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
			boolean bFile = false;
			bFile = new File(Paths.FTP_PROFILES_JSCAPE_FILEPATH).createNewFile();
			if (bFile) {
				return true; // any name will do since the file has just been
								// created
			}
			props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) { // only iterate properties
													// that start with profile_
					String value = props.getProperty(key);
					if (value.equals(profile)) {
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
	 * Same check against the firewall profiles file.
	 */
	public boolean isValidFireName(String profile) {
		try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
			boolean bFile = false;
			bFile = new File(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH).createNewFile();
			if (bFile) {
				return true; // any name will do since the file has just been
								// created
			}
			fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
			Enumeration<?> enumer = fireProps.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) { // only iterate properties
													// that start with profile_
					String value = fireProps.getProperty(key);
					if (value.equals(profile)) {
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
	 * Handles both save and rename. With "alpha" selected and the name field changed to "beta",
	 * the beta keys are written, the alpha keys deleted, the list entry replaced by beta at the
	 * end and beta selected. With an unchanged name only the save happens; with an empty name
	 * saveHostProfile shows a message and the rename step is skipped.
	 */
	private void saveHostData() {
		try {
			String profile = profileText.getText();
			// With no selection the old name equals the new one, so a first save is never treated
			// as a rename.
			String profile_old = profile;
			if (hostList.getSelectedValue() != null) {
				profile_old = hostList.getSelectedValue().toString();
			}
			// Saving comes before the delete, so delProfile only removes keys of the old name and
			// the new profile's keys are already in the file.
			saveHostProfile(profile);
			if (profile.length() > 0 && !profile.equals(profile_old)) {
				delProfile(profile_old);
				// Removing the selected element clears the selection, which the listener ignores;
				// setSelectedValue then fires it again and reloads beta from the file.
				hostModel.removeElement(profile_old);
				hostModel.addElement(profile);
				hostList.setSelectedValue(profile, true);
			}
			if (profileChangeListener != null) {
				profileChangeListener.refreshProfilesList();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Copies the current form into the Commons profiles file (Paths.FTP_PROFILES_FILEPATH) using
	 * the same key layout; the file this dialog edits and its lists are left untouched. An empty
	 * name shows a message and writes nothing.
	 */
	private void saveAsCommonsProfile(){
		String profile = profileText.getText();
		if (profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select or enter profile to Save");
			return;
		}
		
		try{
			
			// The host data.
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
			// With no firewall chosen, the "none" entry at index 0 is selected first so
			// getSelectedItem is not null.
			if (firewallCombo.getSelectedIndex() == -1) {
				firewallCombo.setSelectedIndex(0);
			}
	
			// The "none" choice is stored as the key All.none rather than its translated text;
			// loadProfileData translates it back.
			String firewall = firewallCombo.getSelectedItem().toString();
			if (firewall.equals(Messages.getString("All.none"))) {
				firewall = "All.none";
			}
	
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

			
			// Save the Commons profile, appending "1" to the name until it is unique
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			// Appends "1" until the key is free: if profile_site exists the copy becomes site1,
			// and if that exists too it becomes site11.
			String key = "profile_" + profile;
			while (props.containsKey(key)) {
				profile = profile + "1";
				key = "profile_" + profile;
			}
			String value = profile;
			props.put(key, value);
	
			// The copy also becomes the Commons file's last_profile.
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
			// Encryption applies only when the setting returns the string "true"; otherwise the
			// password is stored as typed. Loaders decode any value that starts with ***.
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
			
			// Data port range and NAT address are written empty here, whatever the form holds.
			key = profile + "_dataPortRange";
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
			// The displayed list style text is turned back into its message key before storing.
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
	
			UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Host_Data");
			
			// Shown only after the file was written; on an exception the catch below logs it and
			// no message appears.
			JOptionPane.showMessageDialog(this, "Profile saved.  Not all settings translate between the 2 libraries. \nPlease check the Commons module profile.  Edit, Save and Test the Commons profile.");
			
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * Reads every form field, loads the whole host profiles file, adds or overwrites this
	 * profile's keys and writes the file back, so other profiles are kept. Every key suffix after
	 * profile + "_" contains no underscore, which delProfile's matching relies on. An empty name
	 * shows a message and writes nothing.
	 */
	private void saveHostProfile(String profile) {
		try {
			if (profile == null || profile.length() == 0) {
				JOptionPane.showMessageDialog(this, "Please select or enter profile to Save");
				return;
			}
			// The host data.
			String host = hostText.getText();
			String port = portText.getText();
			String user = userText.getText();
			String pass = new String(passwordText.getPassword());
			String localdir = locDirText.getText();
			String remotedir = remDirText.getText();
			String account = accountText.getText();
			String startupCommand = startupCommandText.getText();
			String timeout = timeoutText.getText();

			String encoding = encodingCombo.getSelectedItem().toString();

			String dataPortRange = dataPortRangeText.getText();

			String natAddress = natAddressText.getText();

			String serverType = serverTypeCombo.getSelectedItem().toString();

			String listStyle = listStyleCombo.getSelectedItem().toString();

			String passive = passiveCombo.getSelectedItem().toString();

			// As in saveAsCommonsProfile, "none" is selected when nothing is, so the lookup below
			// cannot return null.
			if (firewallCombo.getSelectedIndex() == -1) {
				firewallCombo.setSelectedIndex(0);
			}
			String firewall = firewallCombo.getSelectedItem().toString();
			if (firewall.equals(Messages.getString("All.none"))) {
				firewall = "All.none";
			}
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

			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
			// The profile_ index key is what getFtpProfileList and isValidName enumerate to find
			// profile names.
			String key = "profile_" + profile;
			String value = profile;
			props.put(key, value);
			
			// Saving also makes this profile the one recorded as last used.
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
			// Encrypted only when the setting is "true"; the *** prefix check in loadProfileData
			// decides whether to decode.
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

			key = profile + "_dataPortRange";
			value = dataPortRange;
			props.put(key, value);

			key = profile + "_natAddress";
			value = natAddress;
			props.put(key, value);

			key = profile + "_serverType";
			value = serverType;
			props.put(key, value);

			key = profile + "_listStyle";
			value = listStyle;
			// Stored as a message key so that loadProfileData can translate it back with
			// Messages.getString.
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
			UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Same rename pattern as saveHostData, for firewall profiles. A rename also adds the new name
	 * to the host tab's firewall combo and removes the old one; the profileChangeListener is not
	 * notified here.
	 */
	private void saveFirewallData() {
		try {
			String profile = fireProfileText.getText();

			String profile_old = profile;
			if (fireList.getSelectedValue() != null) {
				profile_old = fireList.getSelectedValue().toString();
			}
			saveFirewallProfile(profile);
			if (profile.length() > 0 && !profile.equals(profile_old)) {
				delFireProfile(profile_old);
				fireModel.removeElement(profile_old);
				fireModel.addElement(profile);
				fireList.setSelectedValue(profile, true);
				firewallCombo.addItem(profile);
				firewallCombo.removeItem(profile_old);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * An empty name returns silently, without the message that host saves show.
	 */
	private void saveFirewallProfile(String profile) {
		try {
			if (profile == null || profile.length() == 0) {
				return;
			}

			String host = fireHostText.getText();
			String port = firePortText.getText();
			String firewallType = firewallTypeCombo.getSelectedItem().toString();
			// The custom firewall choice is stored as its message key rather than its translated
			// text.
			if (firewallType.equals(Messages.getString("FtpConnect_jscape.customFirewall"))) {
				firewallType = "FtpConnect_jscape.customFirewall"; // store it as a key
			}
			String user = fireUserText.getText();
			String pass = new String(firePasswordText.getPassword());

			String ftpProxyMethod = ftpProxyMethodCombo.getSelectedItem().toString();
			String httpProxyMethod = httpProxyMethodCombo.getSelectedItem().toString();
			String httpNTLMDomain = httpProxyNTLMDomainText.getText();

			addFireProfile(profile, host, port, user, pass, firewallType, ftpProxyMethod, httpProxyMethod,
					httpNTLMDomain);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Static, so it can be called without a dialog. Loads the firewall file, writes the index key,
	 * last_profile and eight settings for this name, and saves the whole file.
	 */
	public static void addFireProfile(String profile, String host, String port, String user, String pass,
			String firewallType, String ftpProxyMethod, String httpProxyAuthMethod, String httpProxyNTLMDomain) {
		try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);

			String key = "profile_" + profile;
			String value = profile;

			fireProps.put(key, value);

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
			// Encrypted only when the setting is "true"; loadFireProfileData decodes values
			// starting with ***.
			if (SettingsWindow.encryptPasswords().equals("true")) {
				value = PasswordEncDec.encryptPassword(value);
			}
			fireProps.put(key, value);

			key = profile + "_ftpProxyMethodKey";
			value = ftpProxyMethod;
			fireProps.put(key, value);

			key = profile + "_httpProxyAuthMethod";
			value = httpProxyAuthMethod;
			fireProps.put(key, value);

			key = profile + "_httpProxyDomain";
			value = httpProxyNTLMDomain;
			fireProps.put(key, value);

			UtilityMethods.saveProperties(fireProps, Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, "Firewall_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Each getProperty falls back to a default when the key is absent, so a name with no saved
	 * keys shows a blank form with port 21, timeout 65, UNIX, PASSIVE, no firewall and SSL options
	 * off.
	 */
	private void loadProfileData(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
			profileText.setText(profile);
			hostText.setText(props.getProperty(profile + "_host", ""));
			portText.setText(props.getProperty(profile + "_port", "21"));
			userText.setText(props.getProperty(profile + "_username", ""));
			String password = props.getProperty(profile + "_password", "");
			// A stored password starting with *** is treated as encrypted and decoded; any other
			// value is used as typed.
			if (password.startsWith("***")) {
				password = PasswordEncDec.decodePassword(password);
			}
			passwordText.setText(password);
			String listStyle = props.getProperty(profile + "_listStyle",
					Messages.getString(FtpDirectoryListParser.FULL_LISTING));
			// Trimmed because the stored value is used as a message key; the translated text must
			// then match a combo item exactly.
			listStyle = listStyle.trim();
			// If the translated text matches no item, the non-editable combo keeps its previous
			// selection.
			listStyleCombo.setSelectedItem(Messages.getString(listStyle));

			serverTypeCombo.setSelectedItem(props.getProperty(profile + "_serverType", "UNIX"));

			encodingCombo.setSelectedItem(props.getProperty(profile + "_encoding", "DEFAULT_ENCODING"));

			locDirText.setText(props.getProperty(profile + "_locDir", ""));
			remDirText.setText(props.getProperty(profile + "_remDir", ""));
			accountText.setText(props.getProperty(profile + "_account", ""));
			startupCommandText.setText(props.getProperty(profile + "_startupCommand", ""));
			
			// A stored true maps to PASSIVE and false to ACTIVE; PASSIVE, ACTIVE or EPSV pass
			// through unchanged.
			String passive = props.getProperty(profile + "_passive", "PASSIVE"); 
			if(passive.equalsIgnoreCase("true")){
				passive = "PASSIVE";
			}else if(passive.equalsIgnoreCase("false")){
				passive = "ACTIVE";
			}
			passiveCombo.setSelectedItem(passive);

			// All.none is the stored key for no firewall and is translated to the combo's display
			// text.
			String firewall = props.getProperty(profile + "_firewall", "All.none");
			if (firewall.equals("All.none")) {
				firewall = Messages.getString("All.none");
			}
			// If the stored firewall name is no longer in the combo, no item matches and the
			// previous selection stays.
			firewallCombo.setSelectedItem(firewall);
			timeoutText.setText(props.getProperty(profile + "_timeout", "65"));

			dataPortRangeText.setText(props.getProperty(profile + "_dataPortRange", ""));
			natAddressText.setText(props.getProperty(profile + "_natAddress", ""));

			String useSsl = props.getProperty(profile + "_useSsl", "false");
			// Boolean.valueOf yields true only for "true", ignoring case; any other text unchecks
			// the box.
			useSSLCheck.setSelected(Boolean.valueOf(useSsl));

			sslTypeCombo.setSelectedItem(props.getProperty(profile + "_sslType", "EXPLICIT_TLS"));

			String useClientCert = props.getProperty(profile + "_useClientCert", "false");
			useClientCertCheck.setSelected(Boolean.valueOf(useClientCert));

			keystoreFileText.setText(props.getProperty(profile + "_keystoreFilepath", ""));

			password = props.getProperty(profile + "_keystorePassword", "");
			if (password.startsWith("***")) {
				password = PasswordEncDec.decodePassword(password);
			}
			keystorePasswordText.setText(password);

			keystoreTypeCombo.setSelectedItem(props.getProperty(profile + "_keystoreType", "jks"));

			String useServerCert = props.getProperty(profile + "_useServerCert", "false");
			useServerCertCheck.setSelected(Boolean.valueOf(useServerCert));

			truststoreFileText.setText(props.getProperty(profile + "_truststoreFilepath", ""));

			password = props.getProperty(profile + "_truststorePassword", "");
			if (password.startsWith("***")) {
				password = PasswordEncDec.decodePassword(password);
			}
			truststorePasswordText.setText(password);

			truststoreTypeCombo.setSelectedItem(props.getProperty(profile + "_truststoreType", "jks"));

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Fills the firewall tab from the firewall file; a name with no saved keys gives port 21, type
	 * HTTP, proxy method 0 and NTLM.
	 */
	private void loadFireProfileData(String profile) {
		try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
			fireProfileText.setText(profile);
			String key = profile + "_host";
			fireHostText.setText(fireProps.getProperty(key, ""));
			key = profile + "_port";
			firePortText.setText(fireProps.getProperty(key, "21"));
			key = profile + "_username";
			fireUserText.setText(fireProps.getProperty(key, ""));
			key = profile + "_password";
			String password = fireProps.getProperty(key, "");

			if (password == null) {
				return;
			}

			// Values starting with *** are decoded as encrypted passwords; others are shown as
			// stored.
			if (password.startsWith("***")) {
				password = PasswordEncDec.decodePassword(password);
			}
			firePasswordText.setText(password);

			key = profile + "_type";
			String fireType = fireProps.getProperty(key, "HTTP");
			// Uppercased because combo matching is exact, so a stored "http" still selects HTTP.
			fireType = fireType.toUpperCase();
			firewallTypeCombo.setSelectedItem(fireType);
			// Called directly because setSelectedItem fires no item event when the type is already
			// selected, and the panels must still match it.
			showPanelsBasedOnProxyType(fireType);

			key = profile + "_ftpProxyMethodKey";
			String ftpProxyMethod = fireProps.getProperty(key, "0");
			// Selects the method by index and sets its description label in one call.
			updateFtpProxyMethodDescription(ftpProxyMethod);

			key = profile + "_httpProxyAuthMethod";
			httpProxyMethodCombo.setSelectedItem(fireProps.getProperty(key, "NTLM"));

			key = profile + "_httpProxyDomain";
			httpProxyNTLMDomainText.setText(fireProps.getProperty(key, ""));

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Removes only this profile's keys. For profile "site": site_host has no underscore after
	 * position 5 and is removed, profile_site matches the index key and is removed, while
	 * site_b_host (profile "site_b") keeps an underscore after position 5 and is left alone. The
	 * file is then rewritten and the listener notified.
	 */
	public void delProfile(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if ((key.startsWith(profile + "_") && key.indexOf('_', profile.length() + 1) == -1)
						|| key.equals("profile_" + profile)) {
					props.remove(key);
				}
			}
			UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data");
			if (profileChangeListener != null) {
				profileChangeListener.refreshProfilesList();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Static version of the same key matching for the firewall profiles file; it does not touch
	 * firewallCombo or any listener.
	 */
	public static void delFireProfile(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if ((key.startsWith(profile + "_") && key.indexOf('_', profile.length() + 1) == -1)
						|| key.equals("profile_" + profile)) {
					props.remove(key);
				}
			}
			UtilityMethods.saveProperties(props, Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, "Firewall_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * sel must be one of "0" to "9": the text doubles as the combo index. Any other digit string
	 * throws from setSelectedIndex, and non-digits throw NumberFormatException, both passing to
	 * the caller's catch.
	 */
	private void updateFtpProxyMethodDescription(String sel) {
		ftpProxyMethodCombo.setSelectedIndex(Integer.parseInt(sel));

		if (sel.equals("0")) {
			ftpProxyMethodLabel.setText("No Proxy Server Used");
		} else if (sel.equals("1")) {
			ftpProxyMethodLabel.setText("SITE site");
		} else if (sel.equals("2")) {
			ftpProxyMethodLabel.setText("USER user@site");
		} else if (sel.equals("3")) {
			ftpProxyMethodLabel.setText("USER with login");
		} else if (sel.equals("4")) {
			ftpProxyMethodLabel.setText("USER/PASS/ACCT");
		} else if (sel.equals("5")) {
			ftpProxyMethodLabel.setText("OPEN site");
		} else if (sel.equals("6")) {
			ftpProxyMethodLabel.setText("firewallId@site");
		} else if (sel.equals("7")) {
			ftpProxyMethodLabel.setText("Method 7");
		} else if (sel.equals("8")) {
			ftpProxyMethodLabel.setText("Method 8");
		} else if (sel.equals("9")) {
			ftpProxyMethodLabel.setText("Method 9");
		}
	}

	/**
	 * User and password fields are enabled for every type. HTTP shows only the auth panel, SOCKS5
	 * hides all three panels, and FTP shows the proxy method and startup command panels; any other
	 * type text leaves visibility as it was.
	 */
	private void showPanelsBasedOnProxyType(String sel) {
		fireUserText.setEnabled(true);
		firePasswordText.setEnabled(true);
		if (sel.equalsIgnoreCase("HTTP")) {
			startupCommandPane.setVisible(false);
			ftpProxyMethodPanel.setVisible(false);
			httpProxyMethodPanel.setVisible(true);
		} else if (sel.equalsIgnoreCase("SOCKS5")) {
			startupCommandPane.setVisible(false);
			ftpProxyMethodPanel.setVisible(false);
			httpProxyMethodPanel.setVisible(false);
		} else if (sel.equalsIgnoreCase("FTP")) {
			startupCommandPane.setVisible(true);
			ftpProxyMethodPanel.setVisible(true);
			httpProxyMethodPanel.setVisible(false);
		}
	}

}
