/*
 * Manages SSH host profiles and firewall profiles in a Swing dialog, each kind kept as flat
 * key/value pairs in its own properties file. The constructor builds the widgets, attaches
 * listeners, fills the firewall list and combo and then the host list, and shows the dialog.
 * Selecting a list entry reads that profile's keys from disk into the fields and records it as
 * last_profile. The save buttons write the fields back, and a changed name becomes a rename that
 * deletes the old keys. Every read, check and write reloads the file from disk, so the files are
 * the only shared state; the firewall names also feed the firewall combo on the host tab.
 */
package com.galbelor.gui.mods.sftp.jscape;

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
 * Sftp Profile Manager
 * <br> Provides point and click profile management for sftp operations. 
 * <br><br><b>Properties</b>
 * <ul>
 * <li>last_profile
 * <li>profile_&lt;Profile Name&gt;
 * </ul>
 * <br>Properties for each profile:
 * <ul>
 * <li>&lt;Profile Name&gt;_host
 * <li>&lt;Profile Name&gt;_port
 * <li>&lt;Profile Name&gt;_username
 * <li>&lt;Profile Name&gt;_password
 * <li>&lt;Profile Name&gt;_locDir
 * <li>&lt;Profile Name&gt;_remDir
 * <li>&lt;Profile Name&gt;_firewall
 * <li>&lt;Profile Name&gt;_timeout
 * <li>&lt;Profile Name&gt;_encoding
 * <li>&lt;Profile Name&gt;_sendBufferSize
 * <li>&lt;Profile Name&gt;_receiveBufferSize
 * <li>&lt;Profile Name&gt;_secondAuthentication
 * <li>&lt;Profile Name&gt;_hostFingerprint
 * <li>&lt;Profile Name&gt;_usePvtKey
 * <li>&lt;Profile Name&gt;_pvtKeyFile
 * <li>&lt;Profile Name&gt;_pvtKeyPassword
 * </ul>
 */
public class SFtpProfiles2_jscape extends JDialog  implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	private JTabbedPane mainTabbedPane;
	private JPanel hostPanel;
	private JPanel hostSettingsPanel;
	private JPanel firePanel;
	private JPanel fireSettingsPanel;
	private JPanel connPanel;
	/**
	 * Static, so the reference is shared by every instance of the dialog and is set by the most
	 * recent constructCenter call; the same holds for fireList.
	 */
	private static JList hostList;
	private static JList fireList;
	private JScrollPane hostScrollPane;
	private JScrollPane fireScrollPane;
	private JLabel profileLabel;
	private JLabel fireProfileLabel;
	private JLabel hostLabel;
	private JLabel portLabel;
	private JLabel fireHostLabel;
	private JLabel userLabel;
	private JLabel fireUserLabel;
	private JLabel passwordLabel;
	private JLabel firePasswordLabel;
	private JLabel pvtKeyPasswordLabel;
	private JLabel pvtKeyFileLabel;
	private JLabel firewallLabel;
	private JLabel firewallTypeLabel;
	private JLabel locDirLabel;
	private JLabel remDirLabel;
	private JLabel firePortLabel;
	private JLabel timeoutLabel;
	private JLabel encodingLabel;
	private JLabel secondAuthenticationLabel;
	private JLabel sendBufferSizeLabel;
	private JLabel recieveBufferSizeLabel;
	private JLabel hostFingerprintLabel;
	private JTextField profileText;
	private JTextField fireProfileText;
	private JTextField hostText;
	private JTextField portText;
	private JTextField fireHostText;
	private JTextField timeoutText;
	private JTextField userText;
	private JTextField fireUserText;
	private JTextField pvtKeyFileText;
	private JTextField locDirText;
	private JTextField remDirText;
	private JTextField firePortText;
	private JTextField sendBufferSizeText;
	private JTextField recieveBufferSizeText;
	private JTextField hostFingerprintText;
	private JPasswordField passwordText;
	private JPasswordField pvtKeyPasswordText;
	private JPasswordField firePasswordText;
	private JComboBox firewallCombo;
	private JComboBox firewallTypeCombo;
	private JCheckBox pvtKeyCheck;
	private JToolBar toolBar;
	private JButton newHostButton, newFireButton;
	private JButton saveButton, saveFireButton;
	private JButton delButton, closeButton, delFireButton;
	private JButton helpButton, saveAsButton;
	private JButton pvtFileButton;
	private JComboBox encodingCombo;
	private JComboBox secondAuthenticationCombo;
	/**
	 * Holds the host profile names shown in hostList; loadHostData fills it sorted, and later
	 * additions are appended at the end.
	 */
	private DefaultListModel hostModel;
	/**
	 * Holds the firewall profile names in the order the Properties enumeration yields them, with
	 * no sorting.
	 */
	private DefaultListModel fireModel;
	
	/**
	 * Written to both files; in the firewall file loadFireData reads it back to preselect and load
	 * a firewall profile when the dialog opens.
	 */
	public static final String lastProfileKey = "last_profile";
	/**
	 * Each profile has a marker key made of this prefix and its name, whose value is the name
	 * itself, e.g. "profile_prod=prod"; the lists, the duplicate checks and the deletes all find
	 * profiles by scanning for this prefix.
	 */
	public static final String profileKey = "profile_";
	/**
	 * The field suffixes are appended to the profile name to form keys, e.g. "prod" + "_host"
	 * gives "prod_host"; each has one leading underscore and no other, which the key rule in
	 * delProfile relies on.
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
	public static final String firewallKey = "_firewall";
	/**
	 * Only read in loadProfileData, never written here; its presence, or that of a "_timeout" key,
	 * lets the connection-tab values be loaded.
	 */
	public static final String defaultsKey = "_sshDefaults";
	public static final String encodingKey = "_encoding";
	
	/**
	 * Used only in the firewall file, where it stores the chosen firewall type text.
	 */
	public static final String firewallTypeKey = "_type";
	/**
	 * Index 0, HTTP, is what newFirewall selects and what loadFireProfileData falls back to.
	 */
	Object[] fireTypeItems= {"HTTP",  "SOCKS5"};
	public static final String SSH1 = "SSH1";
	public static final String SSH2 = "SSH2";
	
	/**
	 * The encoding combo is editable, so a stored encoding can be any typed text and not just one
	 * of these; the first entry is the fallback when a profile has none.
	 */
	private String [] encodingItems = {"DEFAULT_ENCODING", "UTF-8", "UTF-16", "ISO-8859-1", "US-ASCII"};
	Object[] sshContextItems= {SSH2, SSH1};
	/**
	 * The selected item is stored as its text under the _secondAuthentication suffix and matched
	 * back by the same text on load.
	 */
	Object[] secondAuthenticationItems= {"NO_SECOND_AUTHENTICATION", "PASSWORD_BASED", "PRIVATE_KEY"};
	
	/**
	 * May be null; when set, it is told to refresh after a host save and after a host delete.
	 */
	private ProfileChangeListener profileChangeListener;
	
	public SFtpProfiles2_jscape(ProfileChangeListener listener) {
		try{
			setTitle(MessagesGui.getString("Automize.sshProfiles_jscape") + " (Chilkat Library)");
			profileChangeListener = listener;
			// Order matters: constructMainframe creates the toolbar and buttons, constructCenter
			// the fields, lists and tabbed pane, and constructListeners dereferences both;
			// desktopConfiguration then places the toolbar and tabs, so each call needs the ones
			// before it.
			constructMainframe();
			constructCenter();
			constructListeners();
			desktopConfiguration();
			// pack sizes the dialog to its preferred size, which takes the place of the size set
			// in constructMainframe; the origin stays at 0,0.
			pack();
			// Closing through the window frame goes through selectedExit, which disposes the
			// dialog like the close button.
			addWindowListener( new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					selectedExit();
				}
			});				
			GuiUtils.addEscapeListener(this);
			// Firewall data goes first so firewallCombo already holds the none entry and the
			// firewall names before any host profile is selected and its firewall looked up.
			loadFireData();
			loadHostData();
			// The dialog is built without an owner or modality, so setVisible returns at once and
			// the code below runs while it is showing.
			setVisible(true);
			new HelpFile(this);
			// With an empty host list the user is asked for a first profile name right away.
			if (hostModel.size() == 0 )
				newProfile();   // prompt if no profiles
				
		}catch(Exception e) {
   	        Log.debug(e);
  		}	

	}
/**	
 * Construct frame layout.
 */

	public void constructMainframe() {
		
		try {

			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension scrnSize = toolkit.getScreenSize();
			// Integer arithmetic multiplies before dividing, so a 1920x1080 screen gives
			// 1920*15/20 = 1440 by 1080*15/20 = 810, three quarters of each side.
			int frameWidth = scrnSize.width*15/20;
	     	int frameHeight = scrnSize.height*15/20;
			setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
			getContentPane().setLayout(new BorderLayout(0, 0));
			
			// buttons
			saveButton = new JButton (MessagesGui.getString("All.save"), Images.SAVE24);
			saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
			saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			// The action command strings set on these buttons are what actionPerformed compares to
			// pick a branch.
			saveButton.setActionCommand ("save");
			saveButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip")); 
			saveButton.setBorderPainted(false);
			
			
			// Its command "convert" matches no branch in actionPerformed; that method recognises
			// this button by its event source instead.
			saveAsButton = new JButton ("Save as Maverick profile", Images.SAVE24);
			saveAsButton.setHorizontalTextPosition(SwingConstants.CENTER);
			saveAsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			saveAsButton.setActionCommand ("convert");
			saveAsButton.setBorderPainted(false);
			
			saveButton.setBorderPainted(false);
			
			saveFireButton = new JButton (MessagesGui.getString("All.save"), Images.SAVE24);
			saveFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
			saveFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			saveFireButton.setActionCommand ("saveFire"); 
			saveFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip")); 
			saveFireButton.setBorderPainted(false);
			
			newHostButton = new JButton (MessagesGui.getString("FtpProfiles.newHost"), Images.NEW24);
			newHostButton.setHorizontalTextPosition(SwingConstants.CENTER); 
			newHostButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			newHostButton.setActionCommand ("newHost");
			newHostButton.setToolTipText(MessagesGui.getString("FtpProfiles.newHost")); 
			newHostButton.setBorderPainted(false);

			newFireButton = new JButton (MessagesGui.getString("FtpProfiles.newFire"), Images.NEW24);
			newFireButton.setHorizontalTextPosition(SwingConstants.CENTER); 
			newFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			newFireButton.setActionCommand ("newFire");
			newFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.newFire")); 
			newFireButton.setBorderPainted(false);
			
			delButton = new JButton(MessagesGui.getString("All.deleteProfile"),Images.CUT24);
			delButton.setHorizontalTextPosition(SwingConstants.CENTER);
			delButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			delButton.setActionCommand ("deleteProfile");
			delButton.setBorderPainted(false);
			
			delFireButton = new JButton(MessagesGui.getString("All.deleteProfile"), Images.CUT24);
			delFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
			delFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			delFireButton.setActionCommand ("deleteFirewallProfile");
			delFireButton.setBorderPainted(false);
			
			// An icon-only button; its "browseKeyFile" command opens a file chooser that fills
			// pvtKeyFileText.
			pvtFileButton = new JButton(Images.MESSAGE24);
			pvtFileButton.setActionCommand ("browseKeyFile");
			pvtFileButton.setBorderPainted(false);
			
			
			closeButton = new JButton(MessagesGui.getString("All.close"), Images.EXIT24);
			closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
			closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			closeButton.setActionCommand ("close");
			closeButton.setToolTipText (MessagesGui.getString("FtpProfiles.closeTooltip")); 
			closeButton.setBorderPainted(false);

			// The close button has its own listener and is not routed through actionPerformed,
			// which has no "close" branch.
			closeButton.addActionListener (new ActionListener() {
				public void actionPerformed (ActionEvent e) {
					close();
				}
			});
			// This first layout is the host tab's and is the only one that includes saveAsButton;
			// mainTabbedPaneChangeListener rebuilds the toolbar whenever the tab changes.
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add (saveButton);
			toolBar.add(newHostButton);
			toolBar.add(delButton);	
			toolBar.add(closeButton);
			toolBar.add(saveAsButton);
			
			toolBar.setBorderPainted(false);

			// more buttons
			helpButton = new JButton (Images.HELP24);
			helpButton.setActionCommand ("help");
			helpButton.setToolTipText (MessagesGui.getString("FtpProfiles.helpTip")); 
			helpButton.setBorderPainted(false);
			
			}catch(Exception e) {
   	        Log.debug(e);
  		}	
	}
	
	/**
	 * Close the dialog.
	 */
	protected void close (){
		// Disposes the dialog without a try block; window closing uses selectedExit, which does
		// the same inside one.
		dispose();		
		
	}
/**	
 * Populate the frame.
 */
	public void constructCenter() {
		
		try {
			
			// labels
			profileLabel = new JLabel (MessagesGui.getString("All.profileLabel"));
			fireProfileLabel = new JLabel (MessagesGui.getString("FtpProfiles.firewallLabel"));
			hostLabel = new JLabel  (MessagesGui.getString("All.hostLabel")); 
			portLabel = new JLabel (MessagesGui.getString("All.portLabel"));
			fireHostLabel = new JLabel (MessagesGui.getString("All.hostLabel")); 
			userLabel = new JLabel  (MessagesGui.getString("All.userLabel"));
			fireUserLabel = new JLabel  (MessagesGui.getString("All.userLabel"));
			locDirLabel = new JLabel (MessagesGui.getString("Ftp.localDirLabel"));
			remDirLabel = new JLabel (MessagesGui.getString("Ftp.remoteDirLabel"));
			passwordLabel = new JLabel (MessagesGui.getString("All.passwordLabel")); 
			firePasswordLabel = new JLabel (MessagesGui.getString("All.passwordLabel")); 
			pvtKeyFileLabel = new JLabel (MessagesGui.getString("SFtpProfiles.pvtKeyMsg"));
			pvtKeyPasswordLabel = new JLabel ("Private key password");
			secondAuthenticationLabel = new JLabel	(MessagesGui.getString("SFtpProfiles.secondAuthenticationLabel"));
			firewallLabel = new JLabel (MessagesGui.getString("FtpProfiles.firewallLabel")); 
			firewallTypeLabel = new JLabel (MessagesGui.getString("FtpProfiles.firewallTypeLabel")); 
			firePortLabel = new JLabel  (MessagesGui.getString("All.portLabel"));
			// The connection-tab labels are right-aligned and carry fixed English text, while most
			// other labels come from MessagesGui.
			timeoutLabel = new JLabel  ("timeout", SwingConstants.RIGHT);
			encodingLabel = new JLabel  ("Encoding", SwingConstants.RIGHT);
			sendBufferSizeLabel = new JLabel  ("Send Buffer Size", SwingConstants.RIGHT);
			recieveBufferSizeLabel= new JLabel  ("Receive Buffer Size", SwingConstants.RIGHT);
			hostFingerprintLabel = new JLabel("Host Fingerprint", SwingConstants.RIGHT);
			
			// text fields		
			profileText = new JTextField(20);
			fireProfileText = new JTextField(20);
			hostText = new JTextField(20);
			portText = new JTextField(5);
			// Port 22 is the starting value before any profile is shown; newProfile and
			// loadProfileData use the same default.
			portText.setText("22");
			fireHostText = new JTextField(20);
			userText = new JTextField(10);
			fireUserText = new JTextField(10);
			firePortText = new JTextField(5);
			pvtKeyFileText = new JTextField(20);
			remDirText = new JTextField(30);
			locDirText = new JTextField(30);
			timeoutText = new JTextField(7);
			// The timeout field and the two buffer-size fields each get their own IntegerDocument,
			// so that class decides what text they accept.
			timeoutText.setDocument(new IntegerDocument());
			passwordText = new JPasswordField(10);
			pvtKeyPasswordText = new JPasswordField(10);
			firePasswordText = new JPasswordField(10);
			
			// combo boxes
			firewallCombo = new JComboBox();
			firewallTypeCombo  = new JComboBox(fireTypeItems);
			encodingCombo = new JComboBox(encodingItems);
			// Being editable, getSelectedItem can return typed text, and saveHostProfile stores
			// whatever it returns.
			encodingCombo.setEditable(true);
			secondAuthenticationCombo = new JComboBox(secondAuthenticationItems);
			pvtKeyCheck = new JCheckBox (MessagesGui.getString("SFtpProfiles.useAutCheck"), false);
			

			sendBufferSizeText = new JTextField(7);
			sendBufferSizeText.setDocument(new IntegerDocument());
			recieveBufferSizeText = new JTextField(7);
			recieveBufferSizeText.setDocument(new IntegerDocument());
			hostFingerprintText = new JTextField(30);
			
			// set up left and right panes
			int strut = 5;
			
			// host panel
			int biggestLabelSize = Math.max (locDirLabel.getPreferredSize().width, 
			remDirLabel.getPreferredSize().width);
			biggestLabelSize = Math.max (biggestLabelSize, profileLabel.getPreferredSize().width);
			biggestLabelSize = Math.max (biggestLabelSize, hostLabel.getPreferredSize().width);
			biggestLabelSize = Math.max (biggestLabelSize, portLabel.getPreferredSize().width);
			biggestLabelSize = Math.max (biggestLabelSize, userLabel.getPreferredSize().width);
			biggestLabelSize = Math.max (biggestLabelSize, passwordLabel.getPreferredSize().width);
			biggestLabelSize = Math.max (biggestLabelSize, pvtKeyFileLabel.getPreferredSize().width);
			biggestLabelSize = Math.max (biggestLabelSize, pvtKeyPasswordLabel.getPreferredSize().width);
			biggestLabelSize = Math.max (biggestLabelSize, firewallLabel.getPreferredSize().width);
			biggestLabelSize = Math.max (biggestLabelSize, firewallTypeLabel.getPreferredSize().width);
			biggestLabelSize = Math.max (biggestLabelSize, secondAuthenticationLabel.getPreferredSize().width);
			biggestLabelSize = Math.max (biggestLabelSize, hostFingerprintLabel.getPreferredSize().width);
			
			hostPanel = new JPanel(new BorderLayout());
			hostModel = new DefaultListModel();
			hostList = new JList(hostModel);
			// The prototype value sets the list's cell width from that text, so the list keeps one
			// width whatever names it holds.
			hostList.setPrototypeCellValue("long profile name here");
			hostScrollPane = new JScrollPane(hostList);
			hostPanel.add(hostScrollPane, BorderLayout.WEST);
				
			JPanel profilePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
			profilePane.add(profileLabel);
			profilePane.add(Box.createHorizontalStrut(strut - profileLabel.getPreferredSize().width + biggestLabelSize));
			profilePane.add(profileText);
			
			JPanel hostPane= new JPanel(new FlowLayout(FlowLayout.LEFT));
			hostPane.add(hostLabel);
			hostPane.add(Box.createHorizontalStrut(strut - hostLabel.getPreferredSize().width + biggestLabelSize));
			hostPane.add(hostText);
			hostPane.add(GuiUtils.getVariableLabel());

			
			JPanel portpane = new JPanel(new FlowLayout(FlowLayout.LEFT));
			portpane.add(portLabel);
			portpane.add(Box.createHorizontalStrut(strut - portLabel.getPreferredSize().width + biggestLabelSize));
			portpane.add(portText);
			portpane.add(GuiUtils.getVariableLabel());

			JPanel userPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
			userPane.add(userLabel);
			userPane.add(Box.createHorizontalStrut(strut - userLabel.getPreferredSize().width + biggestLabelSize));
			userPane.add(userText);
			userPane.add(GuiUtils.getVariableLabel());

			
			JPanel passwordPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
			passwordPane.add(passwordLabel);
			passwordPane.add(Box.createHorizontalStrut(strut - passwordLabel.getPreferredSize().width + biggestLabelSize));
			passwordPane.add(passwordText);
			passwordPane.add(GuiUtils.getVariableLabel());
			
			JPanel pvtKeyCheckPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
			pvtKeyCheckPane.add(pvtKeyCheck);
			
			JPanel pvtKeyPane= new JPanel(new FlowLayout(FlowLayout.LEFT));
			pvtKeyPane.add(pvtKeyFileLabel);
			pvtKeyPane.add(Box.createHorizontalStrut(strut - pvtKeyFileLabel.getPreferredSize().width + biggestLabelSize));
			pvtKeyPane.add(pvtKeyFileText);
			pvtKeyPane.add(GuiUtils.getVariableLabel());
			pvtKeyPane.add(pvtFileButton);
			
			JPanel pvtKeyPasswordPane= new JPanel(new FlowLayout(FlowLayout.LEFT));
			pvtKeyPasswordPane.add(pvtKeyPasswordLabel);
			pvtKeyPasswordPane.add(Box.createHorizontalStrut(strut - pvtKeyPasswordLabel.getPreferredSize().width + biggestLabelSize));
			pvtKeyPasswordPane.add(pvtKeyPasswordText);
			
			JPanel secondAuthenticationPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
			secondAuthenticationPane.add(secondAuthenticationLabel);
			secondAuthenticationPane.add(Box.createHorizontalStrut(strut - secondAuthenticationLabel.getPreferredSize().width + biggestLabelSize));
			secondAuthenticationPane.add(secondAuthenticationCombo);
			
			JPanel hostFingerprintPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
			hostFingerprintPane.add(hostFingerprintLabel);
			hostFingerprintPane.add(Box.createHorizontalStrut(strut - hostFingerprintLabel.getPreferredSize().width + biggestLabelSize));
			hostFingerprintPane.add(hostFingerprintText);
			
			JPanel localDirPane= new JPanel(new FlowLayout(FlowLayout.LEFT));
			localDirPane.add(locDirLabel);
			localDirPane.add(Box.createHorizontalStrut(strut - locDirLabel.getPreferredSize().width + biggestLabelSize));
			localDirPane.add(locDirText);
			
			JPanel remoteDirPane= new JPanel(new FlowLayout(FlowLayout.LEFT));
			remoteDirPane.add(remDirLabel);
			remoteDirPane.add(Box.createHorizontalStrut(strut - remDirLabel.getPreferredSize().width + biggestLabelSize));
			remoteDirPane.add(remDirText);	
			
			JPanel firewallPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
			firewallPane.add(firewallLabel);
			firewallPane.add(Box.createHorizontalStrut(strut - firewallLabel.getPreferredSize().width + biggestLabelSize));
			firewallPane.add(firewallCombo);

			
			// Thirteen grid rows match the thirteen panes added below, so every row gets the same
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
			hostPanel.add(hostSettingsPanel, BorderLayout.CENTER);
			
			// fire panel
			biggestLabelSize = Math.max(fireProfileLabel.getPreferredSize().width,
									fireHostLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, 
									fireUserLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, 
									firePasswordLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, 
									firewallTypeLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, 
										firePortLabel.getPreferredSize().width);
			

			firePanel = new JPanel(new BorderLayout());
			fireModel = new DefaultListModel();
			fireList = new JList(fireModel);
			fireList.setPrototypeCellValue("long profile name here");
			fireScrollPane = new JScrollPane(fireList);
			firePanel.add(fireScrollPane, BorderLayout.WEST);
			
			// Ten rows hold only six panes, so each row is one tenth of the height and the bottom
			// four stay empty.
			fireSettingsPanel = new JPanel(new GridLayout(10, 1));
			JPanel q1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
			q1b.add(fireProfileLabel);
			q1b.add(Box.createHorizontalStrut(strut - fireProfileLabel.getPreferredSize().width + biggestLabelSize));
			q1b.add(fireProfileText);
			
			JPanel q1= new JPanel(new FlowLayout(FlowLayout.LEFT));
			q1.add(fireHostLabel);
			q1.add(Box.createHorizontalStrut(strut - fireHostLabel.getPreferredSize().width + biggestLabelSize));
			q1.add(fireHostText);
			
			JPanel q2= new JPanel(new FlowLayout(FlowLayout.LEFT));
			q2.add(fireUserLabel);
			q2.add(Box.createHorizontalStrut(strut - fireUserLabel.getPreferredSize().width + biggestLabelSize));
			q2.add(fireUserText);
			
			JPanel q3= new JPanel(new FlowLayout(FlowLayout.LEFT));
			q3.add(firePasswordLabel);
			q3.add(Box.createHorizontalStrut(strut - firePasswordLabel.getPreferredSize().width + biggestLabelSize));
			q3.add(firePasswordText);
			
			JPanel q4= new JPanel(new FlowLayout(FlowLayout.LEFT));
			q4.add(firewallTypeLabel);
			q4.add(Box.createHorizontalStrut(strut - firewallTypeLabel.getPreferredSize().width + biggestLabelSize));
			q4.add(firewallTypeCombo);
			
			JPanel q5= new JPanel(new FlowLayout(FlowLayout.LEFT));
			q5.add(firePortLabel);
			q5.add(Box.createHorizontalStrut(strut - firePortLabel.getPreferredSize().width + biggestLabelSize));
			q5.add(firePortText);

			
			// Rows run profile, host, port, user, password and type, which differs from the order
			// the panes were built in.
			fireSettingsPanel.add(q1b);
			fireSettingsPanel.add(q1);
			fireSettingsPanel.add(q5);
			fireSettingsPanel.add(q2);
			fireSettingsPanel.add(q3);
			fireSettingsPanel.add(q4);
			
			JPanel r1=new JPanel(new BorderLayout());
			r1.add(fireSettingsPanel,BorderLayout.CENTER);
			firePanel.add(r1, BorderLayout.CENTER);

					
			// Ssh Connection panel
			biggestLabelSize = Math.max(timeoutLabel.getPreferredSize().width,
									encodingLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, 
									sendBufferSizeLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, 
									recieveBufferSizeLabel.getPreferredSize().width);
			
			// Ten rows for four panes keep these rows as short as those on the firewall tab.
			connPanel = new JPanel(new GridLayout(10, 1));
			JPanel timeoutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			timeoutPanel.add(timeoutLabel);
			timeoutPanel.add(Box.createHorizontalStrut(strut - timeoutLabel.getPreferredSize().width + biggestLabelSize));
			timeoutPanel.add(timeoutText);
			
			JPanel encodingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			encodingPanel.add(encodingLabel);
			encodingPanel.add(Box.createHorizontalStrut(strut - encodingLabel.getPreferredSize().width + biggestLabelSize));
			encodingPanel.add(encodingCombo);

			JPanel sendBufferSizePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			sendBufferSizePanel.add(sendBufferSizeLabel);
			sendBufferSizePanel.add(Box.createHorizontalStrut(strut - sendBufferSizeLabel.getPreferredSize().width + biggestLabelSize));
			sendBufferSizePanel.add(sendBufferSizeText);
			
			JPanel recieveBufferSizePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			recieveBufferSizePanel.add(recieveBufferSizeLabel);
			recieveBufferSizePanel.add(Box.createHorizontalStrut(strut - recieveBufferSizeLabel.getPreferredSize().width + biggestLabelSize));			
			recieveBufferSizePanel.add(recieveBufferSizeText);
					
			connPanel.add(timeoutPanel);
			connPanel.add(encodingPanel);
			connPanel.add(sendBufferSizePanel);
			connPanel.add(recieveBufferSizePanel);

			
			// Tabs are added in the order host 0, firewall 1, connection 2;
			// mainTabbedPaneChangeListener and the saveFire branch rely on these indices.
			mainTabbedPane = new JTabbedPane();
			mainTabbedPane.add(hostPanel, MessagesGui.getString("FtpPanel.hostPanelTabTitle"));
			mainTabbedPane.add(firePanel, MessagesGui.getString("FtpPanel.firePanelTabTitle"));
			mainTabbedPane.add(connPanel, MessagesGui.getString("SFtpProfiles.sshConPanelTabTitle"));
			
		}catch(Exception e) {
   	        Log.debug(e);
  		}
	}
/**	
 * Configure listeners.
 */
	public void constructListeners() {
		
		// Must run after constructMainframe and constructCenter, since it attaches listeners to
		// the buttons, fields and lists they create.
		try {
			
			mainTabbedPaneChangeListener();
			newHostButton.addActionListener (this);
			newFireButton.addActionListener (this);
			saveButton.addActionListener (this);
			saveAsButton.addActionListener (this);
			saveFireButton.addActionListener (this);
			delButton.addActionListener (this);
			delFireButton.addActionListener (this);
			pvtFileButton.addActionListener (this);
			helpButton.addActionListener (this);
			
			// right mouse clipboard events for text fields
			hostText.addMouseListener (new CopyPasteClipboard(hostText));
			userText.addMouseListener (new CopyPasteClipboard(userText));
			locDirText.addMouseListener (new CopyPasteClipboard(locDirText));
			remDirText.addMouseListener (new CopyPasteClipboard(remDirText));
			hostFingerprintText.addMouseListener (new CopyPasteClipboard(hostFingerprintText));
			
			// Any selection change, including the setSelectedValue and setSelectedIndex calls made
			// by newProfile, saveHostData and the delete branch, loads that profile from file and
			// then rewrites the host file with last_profile set to it.
			hostList.addListSelectionListener (new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if(hostModel.getSize() == 0)
						return;
					// selection is cleared while the selected entry is removed
					if(hostList.getSelectedValue() == null)
						return;
					String profile = hostList.getSelectedValue().toString();
					loadProfileData(profile);
					// The file is reloaded for the write so that only last_profile changes and
					// every other stored key is kept.
					Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
					props.put(lastProfileKey, profile);
					UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_JSCAPE_FILEPATH, "Host_Data" );

				}
			});
			
			// Mirrors the host list listener for firewall profiles, storing last_profile in the
			// firewall file.
			fireList.addListSelectionListener (new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if(fireModel.getSize() == 0)
						return;
					// selection is cleared while the selected entry is removed
					if(fireList.getSelectedValue() == null)
						return;
					String profile = fireList.getSelectedValue().toString();
					loadFireProfileData(profile);
					Properties fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
					fireProps.put(lastProfileKey, profile);
					UtilityMethods.saveProperties(fireProps, Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH, "Firewall_Data" );

				}
			});
			
			
		} catch (Exception e) {
			// A failure while attaching listeners is shown to the user as well as logged, unlike
			// the other construction steps, which only log.
			JOptionPane.showMessageDialog (null, e.toString(), MessagesGui.getString("All.error"), 
						JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}
/**	
 * Construct layout of frame.
 */
	
	 public void desktopConfiguration() {
		 
	    // The toolbar goes on the left and the help and feedback buttons on the right of one strip
	    // placed above the tabs.
	    JPanel p = new JPanel(new BorderLayout(10,10));
	    p.add( toolBar, BorderLayout.WEST);
	     
		// right side - help
		JPanel p1 = new JPanel ( );
		p1.add (helpButton);
		p1.add (new FeedBack(getClass().getName()).getButton());
		p.add ( p1, BorderLayout.EAST);  
		 
	    getContentPane().add( p, BorderLayout.NORTH);
	    
	    getContentPane().add( mainTabbedPane, BorderLayout.CENTER );
	    
	 }

/**	
 * Exit dialog.
 */
	public void selectedExit() {
		
		try {
			
			// Called when the window is closed from its frame; any failure while disposing is
			// logged.
			dispose ();
		} catch(Exception e) {
   	        Log.debug(e);
  		}
   }
/**	
 * Implementation of ActionListener
 */
	public void actionPerformed(ActionEvent ae) {
		
		try {
			
			// Dispatch is by action command; each matching branch returns, so at most one branch
			// runs per event.
			String cmd = ae.getActionCommand();
			Object evt = ae.getSource();

			if (cmd.equals( "help" )) {
				new HelpFile(MessagesGui.getString("Automize.sshProfiles"));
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
			// After a firewall save the host tab is selected, which also makes the tab listener
			// rebuild the toolbar with the host buttons.
			if (cmd.equals("saveFire")) {
				saveFirewallData();
				mainTabbedPane.setSelectedIndex(0);

				return;
			}
			if (cmd.equals("browseKeyFile")) {
				selectedBrowseKeyFile();
				return;
			}
			// The name and index are read before the selection moves; selection then moves to
			// another entry so the list listener loads it and records it as last_profile before
			// the entry is removed.
			if (cmd.equals("deleteProfile")) {
				int size = hostModel.getSize();
				if (size == 0)
					return;
				int del= JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), 
					MessagesGui.getString("EmailNotify.confirmDelete"),JOptionPane.YES_NO_OPTION);
				// Only an explicit Yes goes on with the delete. Closing the confirm dialog returns
				// CLOSED_OPTION, which cancels it.
				if (del != JOptionPane.YES_OPTION )
					return;
				String profile = hostList.getSelectedValue().toString();
				int ind =  hostList.getSelectedIndex();
				// For [a, b, c] with b at index 1 selected, index 0 (a) is selected and index 1
				// removed, leaving [a, c] with a selected; with a at index 0 selected, index 1 (b)
				// is selected and index 0 removed, leaving [b, c] with b selected.
				if (ind != 0 )
					hostList.setSelectedIndex(0);
				if (ind == 0 && size > 1) 
					hostList.setSelectedIndex(1);
				// With a single entry no other entry is selected first; removing it clears the
				// selection, and the listener returns on the null value.
				hostModel.remove(ind);
				// The keys are removed from the file after the list is updated, and delProfile
				// also notifies profileChangeListener.
				delProfile(profile);
				return;
			}
			if (cmd.equals("deleteFirewallProfile")) {
				int size = fireModel.getSize();
				if (size == 0)
					return;
				int del= JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), 
					MessagesGui.getString("EmailNotify.confirmDelete"),JOptionPane.YES_NO_OPTION);
				if (del != JOptionPane.YES_OPTION )
					return;
				String profile = fireList.getSelectedValue().toString();
				int ind = fireList.getSelectedIndex();
				if (ind != 0 )
					fireList.setSelectedIndex(0);
				if (ind == 0 && size > 1) 
					fireList.setSelectedIndex(1);
				fireModel.remove(ind);
				delFireProfile(profile);
				// The name is also dropped from the host tab's firewall combo; host profiles that
				// stored this firewall keep the stored name in their file.
				firewallCombo.removeItem(profile);
				return;
			}
			
			// Checked by source because this button's command has no branch above.
			if (evt == saveAsButton)  {
				saveAsMaverickProfile();
				return;
			}
			
		} catch(Exception e) {
			// Any failure in a branch, including the RuntimeException that saveHostProfile throws,
			// reaches this handler only if the called method lets it through; it is shown in an
			// error dialog and logged.
			JOptionPane.showMessageDialog (null, e.toString(), MessagesGui.getString("All.error"), 
						JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}
	

	/**
	 * browse to private key file
	 */
	void selectedBrowseKeyFile()	{

		// Only an approved choice replaces the key file path; cancelling leaves the field as it
		// was.
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) { //OK
			String file = chooser.getSelectedFile().getPath();
			pvtKeyFileText.setText(file);
		}		
	}	
/**	
 * Toolbar actions. 
 */	
	private void mainTabbedPaneChangeListener() {
		try {
			mainTabbedPane.addChangeListener (new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if ( mainTabbedPane.getSelectedIndex() == 0) {
						// removeAll followed by revalidate makes the toolbar lay out again with
						// only the re-added buttons; none of these rebuilt layouts re-add
						// saveAsButton.
						toolBar.removeAll();
						toolBar.add (saveButton);
						toolBar.add(newHostButton);
						toolBar.add(delButton);	
						toolBar.add(closeButton);
						toolBar.revalidate();
					}
					if ( mainTabbedPane.getSelectedIndex() == 1) {
						toolBar.removeAll();
						toolBar.add (saveFireButton);
						toolBar.add(newFireButton);
						toolBar.add(delFireButton);	
						toolBar.add(closeButton);
						toolBar.revalidate();
					}

					if ( mainTabbedPane.getSelectedIndex() == 2) {
						toolBar.removeAll();
						toolBar.add (saveButton);
						toolBar.revalidate();
					}					
					
				}
			});
		}catch(Exception ex) {
			Log.debug(ex);
		}
		
	}
	
	/**
	 *  read profile data from file
	 */
	private void loadHostData() {
		// createNewFile returns true only when the file was missing and has just been created; in
		// that case the loaded properties are saved to it and the list stays empty.
		Properties props = null;
		try {
			props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			boolean newProfile = (new File (Paths.SSH_PROFILES_JSCAPE_FILEPATH)).createNewFile();
			if (!newProfile) {
				// The file is read again here and every value of a profile_ key becomes a list
				// entry.
				props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
				ArrayList<String> list = new ArrayList<String>();
				Enumeration<?> enumer = props.propertyNames();
				String key = null;
				while(enumer.hasMoreElements()) {
					key = (String)enumer.nextElement();
					if(key.startsWith(profileKey))
						list.add(props.getProperty(key));
				}
				// String ordering is case-sensitive, so the names Zed and alpha sort as [Zed,
				// alpha] because uppercase letters come first.
				Collections.sort(list);
				for(int i = 0; i < list.size(); i++) {
					hostModel.addElement(list.get(i));
				}
			}else
				UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_JSCAPE_FILEPATH, "Host_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	}
/**	
 * Load saved profiles.
 */
	private void loadFireData() {
		
		try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
			boolean newProfile = (new File (Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH)).createNewFile();
			if( ! newProfile ) {
				fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
				// The none entry is added first, at index 0, and only when the file already
				// existed; with a newly created file the combo stays empty until a firewall
				// profile is added, which newProfile and saveHostProfile both allow for.
				firewallCombo.addItem(Messages.getString("All.none"));
				String key = null;
				Enumeration<?> enumer = fireProps.propertyNames();
				while(enumer.hasMoreElements()) {
					key = (String)enumer.nextElement();
					if(key.startsWith(profileKey)) {
						fireModel.addElement(fireProps.getProperty(key));
						firewallCombo.addItem(fireProps.getProperty(key));
					}
				}
			} else
				UtilityMethods.saveProperties(fireProps, Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH, "Firewall_Data");
			// When the file has no last_profile the name is null and nothing in the list is
			// selected.
			String profile = fireProps.getProperty(lastProfileKey);
			fireList.setSelectedValue(profile, true);	
			// Loaded explicitly as well, since setSelectedValue notifies the list listener only
			// when the selection actually changes.
			loadFireProfileData(profile);	
		} catch (Exception e) 	{
   	        Log.debug(e);
		}
	}
/**	
 * Create new profile;
 */
	private void newProfile() {
		try {
			// The throwaway text field only serves as the input dialog's parent component.
			JTextField tf= new JTextField(10);
			String profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpProfiles.enterProfileName"));
			if(profile == null || profile.length() == 0 ||  ! isValidName(profile))
					return;
			// Selecting the new name fires the list listener, which finds no keys for it and fills
			// the host fields with their defaults; the entries below then reset the firewall, key
			// check and port. Nothing is written until Save.
			hostModel.addElement(profile);
			hostList.setSelectedValue(profile, true);
			profileText.setText(profile);
			// Index 0 is the none entry when loadFireData found an existing file.
			if(firewallCombo.getItemCount() > 0)
				firewallCombo.setSelectedIndex(0);
			pvtKeyCheck.setSelected(false);
			portText.setText("22");
			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterProfileData"), 
						MessagesGui.getString("FtpProfiles.enterProfileData"), JOptionPane.INFORMATION_MESSAGE);
		}catch(Exception e) {
			Log.debug(e);
		}
	}
/**	
 * Create new firewall profile;
 */
	private void newFirewall() {
		try {
			JTextField tf= new JTextField(10);
			String profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpProfiles.enterProfileName"));
			if(profile == null || profile.length() == 0 ||  ! isValidFireName(profile))
					return;
			fireModel.addElement(profile);
			fireList.setSelectedValue(profile, true);
			firewallCombo.addItem(profile);
			// Resets the type to HTTP, the first item, for the new profile.
			firewallTypeCombo.setSelectedIndex(0);
			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterFirewallData"), 
						MessagesGui.getString("FtpProfiles.enterFirewallData"), JOptionPane.INFORMATION_MESSAGE);
		}catch(Exception e) {
			Log.debug(e);
		}
	}
/**	
 * Test name for duplicates.
 * @param profile
 * @return whether valid name.
 */
	boolean isValidName(String profile) {
		Properties props = null;
		try {
			props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			// Creates the profiles file as a side effect when it is missing, and then reports the
			// name as free.
			boolean newProfile = (new File (Paths.SSH_PROFILES_JSCAPE_FILEPATH)).createNewFile();
			if( newProfile )return true;
			props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			String key;
			while(enumer.hasMoreElements()) {
				key = (String)enumer.nextElement();
				if(key.startsWith(profileKey)) {
					String value = props.getProperty(key);
					if(value.equals(profile))
						return false;
				}
			}
			return true;
		} catch (Exception e) {
			Log.debug(e);
		}
		return true;
	}
/**	
 * Validate name of firewall profile.
 * @param profile
 * @return whether valid name.
 */
	public boolean isValidFireName(String profile) {
		
		try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
			boolean newProfile = (new File (Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH)).createNewFile();
			if( newProfile )return true;
			fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
			Enumeration<?> enumer = fireProps.propertyNames();
			String key;
			while(enumer.hasMoreElements()) {
				key = (String)enumer.nextElement();
				if(key.startsWith(profileKey)) {
					String value = fireProps.getProperty(key);
					if(value.equals(profile))
						return false;
				}
			}
			return true;
		} catch (Exception e) {
   	        Log.debug(e);
		}
		return true;
	}
	
/**	
 * Save profile data.
 */
	private void saveHostData() {
		
		try	{
			
			String profile = profileText.getText();
			// With nothing selected, the old name equals the new one, so the save is never treated
			// as a rename.
			String profile_old = profile;
			if (hostList.getSelectedValue() != null)
				profile_old = hostList.getSelectedValue().toString();			
			// When the name field is empty, saveHostProfile only warns and writes nothing, and
			// nothing is renamed.
			saveHostProfile(profile);			
			if (profile.length() > 0 && !profile.equals(profile_old)) {
				// delProfile already notifies profileChangeListener, so after a rename the
				// listener is notified once there and once more below.
				delProfile(profile_old);
				hostModel.removeElement(profile_old);
				hostModel.addElement(profile);
				hostList.setSelectedValue(profile, true);
			}
			if ( profileChangeListener != null)	{
				profileChangeListener.refreshProfilesList ();
			}

		} catch(Exception e) {
   	        Log.debug(e);
  		}				
	}
	
	/**
	 * Copies the current field values into the other SSH profiles file,
	 * Paths.SSH_PROFILES_FILEPATH, without touching this dialog's file or list; timeout and buffer
	 * sizes are not copied.
	 */
	private void saveAsMaverickProfile() {
		String profile = profileText.getText();
		if (profile.length()==0) {
			JOptionPane.showMessageDialog(this, "Please select or enter profile to Save");
			return;
		}
		
		try {
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
			props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);

			String key = profileKey + profile;
			// A taken name gets "1" appended until it is free: with prod and prod1 already
			// present, the copy is saved as prod11.
			while (props.containsKey(key)) {
				profile = profile +"1";
				key = profileKey + profile;
			}
			String value = profile;
			props.put(key, value);
			key = lastProfileKey; 
			// last_profile in the target file is set to the possibly renamed copy.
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
			if (SettingsWindow.encryptPasswords().equals("true"))
				value = PasswordEncDec.encryptPassword(value);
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
			if (SettingsWindow.encryptPasswords().equals("true"))
				value = PasswordEncDec.encryptPassword(value);
			props.put(key, value);

			key = profile + secondAuthenticationKey;
			value = secondAuthenticationCombo.getSelectedItem().toString();
			props.put(key, value);
			
			key = profile+ hostFingerprintKey;
			value = hostFingerprintText.getText();
			props.put(key, value);

			key = profile + firewallKey;
			// With no selection but some items, the first item is selected so getSelectedItem
			// below has a value.
			if(firewallCombo.getSelectedIndex() == -1 && firewallCombo.getItemCount() > 0)
				firewallCombo.setSelectedIndex(0);
			value = firewallCombo.getSelectedItem().toString();
			// The localized none text is stored as the token "All.none", as saveHostProfile also
			// does.
			if (value.equals(Messages.getString("All.none")))
				value="All.none";
			props.put(key, value);
			
			key = profile + encodingKey;
			value = encodingCombo.getSelectedItem().toString();
			props.put(key, value);
			
			UtilityMethods.saveProperties (props, Paths.SSH_PROFILES_FILEPATH, "Host_Data");
			JOptionPane.showMessageDialog(this, "Profile saved.  Not all settings translate between the 2 libraries. \n" +
					"Please check the Maverick module profile.  Edit, Save and Test the Maverick profile.");
				
			
		}catch(Exception e) {
			Log.debug(e);
		}
		
	}
	

/**	
 * Save data of selected profile.
 * @param profile
 */
	private void saveHostProfile(String profile) {
		
		if (profile.length()==0) {
			JOptionPane.showMessageDialog(this, "Please select or enter profile to Save");
			return;
		}
		
		try {
			
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			String key = profileKey + profile;
			String value = profile;
			// The marker key is what makes the profile appear in the list and count in duplicate
			// checks.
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
			// Passwords are encrypted only when SettingsWindow.encryptPasswords() returns "true";
			// otherwise they are stored as typed.
			if (SettingsWindow.encryptPasswords().equals("true"))
				value = PasswordEncDec.encryptPassword(value);
			props.put(key, value);
			key = profile + locDirKey;
			value = locDirText.getText();
			props.put(key, value);
			
			key = profile + remDirKey;
			value = remDirText.getText();
			props.put(key, value);
			
			key = profile + usePvtKey;
			// Stored as "true" or "false", which loadProfileData turns back into the check state.
			value = new Boolean(pvtKeyCheck.isSelected()).toString();
				props.put(key, value);

			key = profile + pvtFileKey;
			value = pvtKeyFileText.getText();
			props.put(key, value);
			
			key = profile + pvtFilePasswordKey;
			value = new String(pvtKeyPasswordText.getPassword());
			if (SettingsWindow.encryptPasswords().equals("true"))
				value = PasswordEncDec.encryptPassword(value);
			props.put(key, value);

			key = profile + secondAuthenticationKey;
			value = secondAuthenticationCombo.getSelectedItem().toString();
			props.put(key, value);
			
			key = profile+ hostFingerprintKey;
			value = hostFingerprintText.getText();
			props.put(key, value);

			key = profile + firewallKey;
			// When there is no selection but some items, the first item is chosen; an empty combo
			// gives a null item, stored as the token "All.none".
			if(firewallCombo.getSelectedIndex() == -1 && firewallCombo.getItemCount() > 0)
				firewallCombo.setSelectedIndex(0);
			value = firewallCombo.getSelectedItem() == null ? "All.none" : firewallCombo.getSelectedItem().toString();
			// Converting the localized none to the token keeps the file independent of the
			// language; loadProfileData maps the token back.
			if (value.equals(Messages.getString("All.none")))
				value="All.none";
			props.put(key, value);
			
			// Writing this key is what lets loadProfileData restore the connection-tab values,
			// since it loads them only when a "_timeout" or defaults key exists.
			key = profile + "_timeout";
			value = timeoutText.getText();
			props.put(key, value);
			
			key = profile + encodingKey;
			value = encodingCombo.getSelectedItem().toString();
			props.put(key, value);
			
			key = profile + "_sendBufferSize";
			value = sendBufferSizeText.getText();
			props.put(key, value);
			
			key = profile + "_receiveBufferSize";
			value = recieveBufferSizeText.getText();
			props.put(key, value);
			
			UtilityMethods.saveProperties (props, Paths.SSH_PROFILES_JSCAPE_FILEPATH, "Host_Data");
		

		}catch(Exception e) {
			Log.debug(e);
			// Rethrown so saveHostData stops before renaming after a failed save.
			throw new RuntimeException(e);
		}	
	}
	
/**	
 * Save firewall data.
 */
	private void saveFirewallData() {

		try	{
			
			String profile = fireProfileText.getText();
			String profile_old = profile;
			if (fireList.getSelectedValue() != null)
				profile_old = fireList.getSelectedValue().toString();			
			// An empty name is ignored by saveFirewallProfile, and nothing is renamed.
			saveFirewallProfile(profile);			
			if (profile.length() > 0 && !profile.equals(profile_old)) {
				delFireProfile(profile_old);
				fireModel.removeElement(profile_old);
				fireModel.addElement(profile);
				fireList.setSelectedValue(profile, true);
				// The new name is added to the combo before the old one is removed.
				firewallCombo.addItem(profile);
				firewallCombo.removeItem(profile_old);
			}

		} catch(Exception e) {
   	        Log.debug(e);
  		}	
	}
	
/**	
 * Save data of firewall profile.
 */
	private void saveFirewallProfile(String profile) {

		if(profile.length() == 0)
			return;
		try {
			
			Properties fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
			String key = profileKey + profile;
			String value = profile;
			fireProps.put(key, value);
			key = lastProfileKey; 
			// value still holds the profile name here, so last_profile is set to this profile.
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
			if (SettingsWindow.encryptPasswords().equals("true"))
				value = PasswordEncDec.encryptPassword(value);
			fireProps.put(key, value);			
			UtilityMethods.saveProperties(fireProps, Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH, "Firewall_Data" );			
			
		} catch(Exception e) {
   	        Log.debug(e);
  		}
	}
/**	
 * Load data for current host profile on demand.
 * @param profile
 */
	private void loadProfileData(String profile) {
			
		try	{

			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			profileText.setText(profile);
			hostText.setText(props.getProperty(profile + hostKey, ""));
			portText.setText(props.getProperty(profile + portKey, "22"));
			userText.setText(props.getProperty(profile + usernameKey, ""));
			String password = props.getProperty(profile + passwordKey, "");
			// A stored value beginning with "***" goes through PasswordEncDec.decodePassword; any
			// other value is shown as stored.
			if(password.startsWith("***")) 
				password = PasswordEncDec.decodePassword(password);
			passwordText.setText(password);
			// new Boolean(String) is true only for "true" in any letter case, so a missing key or
			// any other text leaves the box unchecked.
			pvtKeyCheck.setSelected(new Boolean(props.getProperty(profile + usePvtKey, "false")) );

			pvtKeyFileText.setText(props.getProperty(profile + pvtFileKey, ""));
			password = props.getProperty(profile + pvtFilePasswordKey, "");
			if(password.startsWith("***")) 
				password = PasswordEncDec.decodePassword(password);
			pvtKeyPasswordText.setText(password);
			
			// A non-editable JComboBox ignores setSelectedItem for a value not among its items, so
			// an unknown stored value leaves the previous selection.
			secondAuthenticationCombo.setSelectedItem(props.getProperty(profile + secondAuthenticationKey, "NO_SECOND_AUTHENTICATION"));
			hostFingerprintText.setText(props.getProperty(profile+hostFingerprintKey, ""));
			locDirText.setText(props.getProperty(profile + locDirKey, ""));
			remDirText.setText(props.getProperty(profile + remDirKey, ""));
			String firewall = props.getProperty(profile + firewallKey, "");
			// An empty or missing firewall value, or the stored "All.none" token, maps to the
			// localized "none".
			if(firewall.equals("") || firewall.equals("All.none"))
				firewallCombo.setSelectedItem(MessagesGui.getString("All.none"));
			else
				firewallCombo.setSelectedItem(firewall);
			// Timeout, encoding and buffer sizes are read when the profile has a "_sshDefaults"
			// or a "_timeout" key; saveHostProfile writes the timeout key.
			String defaults = props.getProperty(profile + defaultsKey);
			// When neither key exists the method stops here, and the connection-tab fields keep
			// the values of whichever profile was shown before.
			if(defaults == null && props.getProperty(profile + "_timeout") == null) return;
			
			// Defaults when the keys are missing: timeout "65", encoding "DEFAULT_ENCODING", and
			// empty buffer sizes.
			timeoutText.setText(props.getProperty(profile + "_timeout", "65"));
			encodingCombo.setSelectedItem(props.getProperty(profile+ encodingKey, "DEFAULT_ENCODING"));
			sendBufferSizeText.setText(props.getProperty(profile + "_sendBufferSize", ""));
			recieveBufferSizeText.setText(props.getProperty(profile + "_receiveBufferSize", ""));				
		}catch(Exception e) {
   	        Log.debug(e);
    	}
	}
/**	
 * Load data for current firewall profile on demand.
 * @param profile
 */
	private void loadFireProfileData(String profile) {

		try {
			
			Properties fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
			fireProfileText.setText(profile);
			fireHostText.setText(fireProps.getProperty(profile + hostKey, ""));
			// A missing firewall port defaults to "80", while host ports default to "22".
			firePortText.setText(fireProps.getProperty(profile + portKey, "80"));
	
			fireUserText.setText(fireProps.getProperty(profile + usernameKey, ""));
			String password = fireProps.getProperty(profile + passwordKey, "");
			// Decoded under the same "***" prefix rule as host passwords.
			if(password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);
			firePasswordText.setText(password);
			// A missing type selects HTTP, the first type, as a new firewall profile does.
			firewallTypeCombo.setSelectedItem(fireProps.getProperty(profile + firewallTypeKey, "HTTP"));
		} catch (Exception e) {
   	        Log.debug(e);
		}
	}
/**	
 * Delete current profile on demand.
 * @param profile
 */
	private void delProfile(String profile) 	{
			
		try	{
			
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			// propertyNames enumerates a separate copy of the keys, so removing keys from props
			// inside the loop doesn't change what is enumerated.
			Enumeration<?> enumer = props.propertyNames();
			String key = null;
			while(enumer.hasMoreElements()) {
				key = (String)enumer.nextElement();
				// A key is removed when it is "<profile>_<field>" with no further "_" in the field, or
				// equals "profile_<profile>", so the keys of a profile named "a_b" stay when "a" goes.
				if((key.startsWith(profile + "_") && key.indexOf('_', profile.length() + 1) == -1) || key.equals(profileKey + profile))
					props.remove(key);
			}
			UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_JSCAPE_FILEPATH, "Host_Data" );
			if ( profileChangeListener != null)
				profileChangeListener.refreshProfilesList ();
		}catch(Exception e) {
   	        Log.debug(e);
  		}
	}
/**	
 * Delete current firewall profile on demand.
 * @param profile
 */
	private void delFireProfile(String profile)	{
			
		try	{
			
			Properties props = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
			Enumeration<?> enumer = props.propertyNames();
			String key = null;
			while(enumer.hasMoreElements()) {
				key = (String)enumer.nextElement();
				// Same key rule as delProfile.
				if((key.startsWith(profile + "_") && key.indexOf('_', profile.length() + 1) == -1) || key.equals(profileKey + profile))
					props.remove(key);
			}
			UtilityMethods.saveProperties(props, Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,	"Firewall_Data");		
		}catch(Exception e) {
   	        Log.debug(e);
  		}
	}

}
