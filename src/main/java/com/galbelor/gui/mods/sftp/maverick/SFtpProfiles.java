/*
 * A modeless Swing dialog for editing SSH host profiles and firewall profiles, and for starting a
 * connection from the host profile that is selected. Each kind of profile lives in its own
 * properties file. A profile is a marker key "profile_"+name whose value is the name, plus one key
 * per field built as name+suffix. Picking a profile in a list loads those keys into the form and
 * records the name under "last_profile"; saving writes the form back, and a rename deletes the old
 * name's keys. The constructor builds the components, registers listeners, loads firewall profiles
 * and then host profiles, and shows the window. The host list and the chosen profile name are
 * static, so connectHost works without a reference to the dialog.
 */
package com.galbelor.gui.mods.sftp.maverick;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * SSH profiles for SFtpPanel.
 */
public class SFtpProfiles extends JDialog implements ActionListener
{
  private static final long serialVersionUID = 1L;

	// Components
	private JTabbedPane mainTabbedPane;
	
	//hostPanel
	private JPanel hostPanel;
	private JPanel hostSettingsPanel;
	
	//firewallPanel
	private JPanel firePanel;
	private JPanel fireSettingsPanel;
	
	//connPanel
	private JPanel connPanel;
	
	/**
	 * Static, so each new dialog replaces it. connectHost reads whichever list the most recently
	 * constructed dialog created.
	 */
	private static JList hostList;
	/**
	 * Static in the same way as hostList, and also replaced by each new dialog.
	 */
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
  private JLabel encodingLabel;
  private JLabel secondAuthenticationLabel;
  
	/**
	 * Host-tab text fields plus fireProfileText and fireHostText of the firewall tab. Each field
	 * is read or written by one key in saveHostProfile/loadProfileData or their firewall
	 * counterparts.
	 */
	private JTextField profileText, fireProfileText, hostText, portText;
  private JTextField fireHostText, userText, fireUserText, pvtKeyFileText;
	private JTextField locDirText, remDirText, firePortText;
	private JPasswordField passwordText, pvtKeyPasswordText, firePasswordText;
	private JComboBox firewallCombo;
	private JComboBox firewallTypeCombo;
	private JCheckBox pvtKeyCheck;
  private JToolBar toolBar;
  /**
   * Each button carries an action command that actionPerformed dispatches on. The firewall tab's
   * save, new and delete buttons are separate instances, swapped into the toolbar by the tab
   * listener.
   */
  private JButton connectButton, newHostButton, newFireButton,saveButton;
  private JButton saveFireButton, delButton, delFireButton, helpButton;
  private JButton pvtFileButton;

  private JLabel sshContextLabel;
  private JLabel cipherLabel;
  private JLabel compressionLabel;
  private JLabel macLabel;
  private JLabel publicKeyLabel;
  private JLabel keyExchangeLabel;
  private JLabel channelLimitLabel;
  private JLabel packetLengthLabel;

  private JTextField channelLimitText;
  private JTextField packetLengthText;
  
  private JComboBox sshContextCombo;
  private JComboBox cipherCombo;
  private JComboBox compressionCombo;
  private JComboBox macCombo;
  private JComboBox publicKeyCombo;
  private JComboBox keyExchangeCombo;
  private JComboBox encodingCombo;
  private JComboBox secondAuthenticationCombo;
  private JCheckBox defaultCheck;

  /**
   * Models behind the two lists. Their elements are the profile names read from the marker keys,
   * and the actions add, remove and select those names.
   */
  private DefaultListModel hostModel;
  private DefaultListModel fireModel;
	
	/**
	 * Set by connectHost to the selected host profile name just before that name is passed to
	 * SFtpPanel.connectHost.
	 */
	public static String profile;
	
  /**
   * Used in both the host file and the firewall file. It holds the name of the profile last
   * selected or saved there.
   */
  public static final String lastProfileKey = "last_profile";

  /**
   * Prefix of the marker key. Loading and name checks treat any key that starts with it as naming
   * one profile, and they read the profile name from its value.
   */
  public static final String profileKey = "profile_";
  /**
   * The suffixes below are appended to a profile name to form field keys. For example, profile
   * "work" stores its host under "work_host" and its port under "work_port".
   */
  public static final String hostKey = "_host";
  public static final String portKey = "_port";
  public static final String usernameKey = "_username";
  public static final String passwordKey = "_password";
  public static final String usePvtKey = "_usePvtKey";
  public static final String pvtFileKey = "_pvtKeyFile";
  public static final String pvtFilePasswordKey = "_pvtKeyPassword";
  public static final String secondAuthenticationKey = "_secondAuthentication";
  public static final String locDirKey = "_locDir";
  public static final String remDirKey = "_remDir";
  public static final String firewallKey = "_firewall";
  
  /**
   * Suffixes for the SSH-settings tab. They are written with the host profile in the same hosts
   * file.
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
   * Used only in the firewall file, where "name_type" stores the proxy type chosen in
   * firewallTypeCombo.
   */
  public static final String firewallTypeKey = "_type";

  /**
   * Element 0, "HTTP", is what newFirewall selects for a new firewall. loadFireProfileData also
   * falls back to "HTTP" when no type is stored.
   */
  Object[] fireTypeItems = {"HTTP", "SOCKS5", "SOCKS4"};

  /**
   * These strings are both the items shown in the SSH combos and the exact values written to and
   * matched from the hosts file.
   */
  public static final String SSH1 = "SSH1";
  public static final String SSH2 = "SSH2";
  public static final String COMPRESSION_NONE = "none";
  public static final String COMPRESSION_ZLIB = "zlib";
  public static final String HMAC_MD5 = "hmac-md5";
  public static final String HMAC_SHA1 = "hmac-sha1";
  public static final String PUBLIC_KEY_SSHDSS = "ssh-dss";
  public static final String PUBLIC_KEY_SSHRSA = "ssh-rsa";
  public static final String KEX_DIFFIE_HELLMAN_GROUP1_SHA1 = "diffie-hellman-group1-sha1";
  public static final String KEX_DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1 = "diffie-hellman-group-exchange-sha1";
  public static final String CIPHER_BLOWFISH_CBC = "blowfish-cbc";
  public static final String CIPHER_TRIPLEDES_CBC = "3des-cbc";

  /**
   * encodingCombo is made editable, so a stored encoding outside this list can still be shown and
   * saved. "DEFAULT_ENCODING" is the value loadProfileData falls back to.
   */
  private String[] encodingItems = {"DEFAULT_ENCODING", "UTF-8", "UTF-16", "ISO-8859-1", "US-ASCII"};
  Object[] sshContextItems = {SSH2, SSH1};
  Object[] compressionItems = {COMPRESSION_NONE, COMPRESSION_ZLIB};
  Object[] macItems = {HMAC_MD5, HMAC_SHA1};
  Object[] publicKeyItems = {PUBLIC_KEY_SSHDSS, PUBLIC_KEY_SSHRSA};
  Object[] keyExchangeItems = {KEX_DIFFIE_HELLMAN_GROUP1_SHA1, KEX_DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1};
  Object[] cipherItems = {CIPHER_BLOWFISH_CBC, CIPHER_TRIPLEDES_CBC, "aes128-cbc", "aes192-cbc", "aes256-cbc", "twofish128-cbc",
    "twofish192-cbc", "twofish256-cbc", "twofish-cbc", "cast128-cbc"};
  /**
   * loadProfileData falls back to "NO_SECOND_AUTHENTICATION" when a profile has no stored choice.
   */
  Object[] secondAuthenticationItems = {"NO_SECOND_AUTHENTICATION", "PASSWORD_BASED", "PRIVATE_KEY"};

   /**
    * Default constructor. Initializes the screen for enterring SSH host
    * properties.
    *
    * @param f Parent frame from which this object is instantiated.
    */
	public SFtpProfiles(Frame f)
  {
    // The false flag makes the dialog modeless, so the parent frame stays usable while profiles
    // are edited.
    super(f, MessagesGui.getString("Automize.sshProfiles"), false);
	  try
    {
      // The components must exist before constructListeners attaches to them and before
      // desktopConfiguration places them. pack() runs last, so it sees the finished content pane.
      constructMainframe();
      constructCenter();
      constructListeners();
      desktopConfiguration();
      pack();

      // Closing from the window frame goes through selectedExit, which disposes the dialog.
      addWindowListener(new WindowAdapter()
      {
        @Override
        public void windowClosing(WindowEvent e)
        {
          selectedExit();
        }
      });
      // Firewall profiles load first. That fills firewallCombo with the none entry and the
      // firewall names before any host profile's stored firewall is selected from it.
      loadFireData();
      loadHostData();
      setVisible(true);
      new HelpFile(this);
      // With no saved host profiles, the user is prompted straight away for a name for a first
      // profile.
      if(hostModel.size() == 0)
    	  newProfile();
    }
		catch(Exception e) { Log.debug(e); }
	}

  /**
   * Constructs / configures the mainframe.
   */
  public void constructMainframe()
  {
  	Toolkit toolkit =  Toolkit.getDefaultToolkit();
    Dimension scrnSize = toolkit.getScreenSize();
    // Multiplying before dividing keeps integer precision: the window is 15/20 (75%) of the screen
    // each way. A 1920x1080 screen gives 1440x810.
    int frameWidth = scrnSize.width*15/20;
    int frameHeight = scrnSize.height*15/20;
    setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
    getContentPane().setLayout(new BorderLayout(0, 0));
    GuiUtils.centerMe(this);

    // Text is centred under the 24-pixel icon. The same four-step styling is repeated for each
    // toolbar button below.
    connectButton = new JButton(MessagesGui.getString("FtpPanel.connectButton"), Images.CONNECT24);
    connectButton.setHorizontalTextPosition(JButton.CENTER);
	  connectButton.setVerticalTextPosition(JButton.BOTTOM);
    connectButton.setActionCommand("connect");
    connectButton.setToolTipText(MessagesGui.getString("FtpPanel.connectTooltip"));
    connectButton.setBorderPainted(false);

    saveButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
    saveButton.setHorizontalTextPosition(JButton.CENTER);
	  saveButton.setVerticalTextPosition(JButton.BOTTOM);
    saveButton.setActionCommand("save");
    saveButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
    saveButton.setBorderPainted(false);

    saveFireButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
    saveFireButton.setHorizontalTextPosition(JButton.CENTER);
	  saveFireButton.setVerticalTextPosition(JButton.BOTTOM);
    saveFireButton.setActionCommand("saveFire");
    saveFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
    saveFireButton.setBorderPainted(false);

    newHostButton = new JButton(MessagesGui.getString("FtpProfiles.newHost"), Images.NEW24);
    newHostButton.setHorizontalTextPosition(JButton.CENTER);
	  newHostButton.setVerticalTextPosition(JButton.BOTTOM);
    newHostButton.setActionCommand("newHost");
    newHostButton.setToolTipText(MessagesGui.getString("FtpProfiles.newHost"));
    newHostButton.setBorderPainted(false);

    newFireButton = new JButton(MessagesGui.getString("FtpProfiles.newFire"), Images.NEW24);
    newFireButton.setHorizontalTextPosition(JButton.CENTER);
	  newFireButton.setVerticalTextPosition(JButton.BOTTOM);
    newFireButton.setActionCommand("newFire");
    newFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.newFire"));
    newFireButton.setBorderPainted(false);

    delButton = new JButton(MessagesGui.getString("All.deleteProfile") , Images.CUT24);
    delButton.setHorizontalTextPosition(JButton.CENTER);
	  delButton.setVerticalTextPosition(JButton.BOTTOM);
    delButton.setActionCommand("deleteProfile");
    delButton.setBorderPainted(false);

    delFireButton = new JButton(MessagesGui.getString("All.deleteProfile") , Images.CUT24);
    delFireButton.setHorizontalTextPosition(JButton.CENTER);
	  delFireButton.setVerticalTextPosition(JButton.BOTTOM);
    delFireButton.setActionCommand("deleteFirewallProfile");
    delFireButton.setBorderPainted(false);

    // Icon-only button beside the key-file field. Its command opens the file chooser in
    // selectedBrowseKeyFile.
    pvtFileButton = new JButton(Images.MESSAGE24);
    pvtFileButton.setActionCommand("browseKeyFile");
    pvtFileButton.setBorderPainted(false);

    // The initial toolbar matches what the tab listener builds for tab 0, the host tab selected at
    // start-up.
    toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.add(connectButton);
    toolBar.addSeparator();
    toolBar.add(saveButton);
    toolBar.addSeparator();
    toolBar.add(newHostButton);
    toolBar.addSeparator();
    toolBar.add(delButton);
    toolBar.setBorderPainted(false);

    // The help button is placed outside the toolbar in desktopConfiguration, so the toolbar
    // rebuilds on tab changes leave it in place.
    helpButton = new JButton(Images.HELP24);
    helpButton.setActionCommand("help");
    helpButton.setToolTipText(MessagesGui.getString("FtpProfiles.helpTip"));
    helpButton.setBorderPainted(false);
  }

  /**
   * Construct the center part of the window.
   */
  public void constructCenter()
  {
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
    // This label is built from a literal rather than a message key, so it is not localised. It
    // does not take part in the width maximum below.
    pvtKeyPasswordLabel = new JLabel("Private key password");
    secondAuthenticationLabel = new JLabel(MessagesGui.getString("SFtpProfiles.secondAuthenticationLabel"));
    firewallLabel = new JLabel(MessagesGui.getString("FtpProfiles.firewallLabel"));
    firewallTypeLabel = new JLabel(MessagesGui.getString("FtpProfiles.firewallTypeLabel"));
    firePortLabel = new JLabel(MessagesGui.getString("All.portLabel"));
    encodingLabel = new JLabel("Encoding", JLabel.RIGHT);

    profileText = new JTextField(20);
    fireProfileText = new JTextField(20);
    hostText = new JTextField(20);
    portText = new JTextField(5);
    // Shown before any profile is loaded. newProfile and loadProfileData reset the port to the
    // same "22".
    portText.setText("22"); // default port for SSH
    fireHostText = new JTextField(20);
    userText = new JTextField(10);
    fireUserText = new JTextField(10);
    firePortText = new JTextField(5);
    pvtKeyFileText = new JTextField(20);
    pvtKeyPasswordText = new JPasswordField(10);
    remDirText = new JTextField(20);
    locDirText = new JTextField(20);
    passwordText = new JPasswordField(10);
    firePasswordText = new JPasswordField(10);
    firewallCombo = new JComboBox();
    firewallTypeCombo = new JComboBox(fireTypeItems);
    // The encoding combo is editable, so the user may type an encoding not in encodingItems.
    encodingCombo=new JComboBox(encodingItems);
    encodingCombo.setEditable(true);
    secondAuthenticationCombo = new JComboBox(secondAuthenticationItems);
    pvtKeyCheck=new JCheckBox(MessagesGui.getString("SFtpProfiles.useAutCheck"), false);

    // Labels are aligned by padding each label with a strut of strut - ownWidth +
    // biggestLabelSize, so every field starts at biggestLabelSize + 5. With a widest label of 120
    // and a label of 40, the strut is 85 and the field starts at 125.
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

      /* Construct the host panel */
    hostPanel = new JPanel(new BorderLayout());
    /* Add the WEST component panel */
    hostModel = new DefaultListModel();
    hostList = new JList(hostModel);
    // The prototype string fixes the list's cell width, so the WEST column does not resize with
    // the names it holds.
    hostList.setPrototypeCellValue("long profile name here");
    hostScrollPane= new JScrollPane(hostList);
    hostPanel.add(hostScrollPane,BorderLayout.WEST);

    /* Add the CENTER component panel */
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
    p4.add(pvtKeyFileLabel);
    p4.add(Box.createHorizontalStrut(strut - pvtKeyFileLabel.getPreferredSize().width + biggestLabelSize));
    p4.add(pvtKeyFileText);
    p4.add(GuiUtils.getVariableLabel());
    p4.add(pvtFileButton);

    JPanel p4b = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4b.add(pvtKeyPasswordLabel);
    p4b.add(Box.createHorizontalStrut(strut - pvtKeyPasswordLabel.getPreferredSize().width + biggestLabelSize));
    p4b.add(pvtKeyPasswordText);

    JPanel p4a = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4a.add(secondAuthenticationLabel);
    p4a.add(Box.createHorizontalStrut(strut - secondAuthenticationLabel.getPreferredSize().width + biggestLabelSize));
    p4a.add(secondAuthenticationCombo);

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
    
    JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p8.add(pvtKeyCheck);

    // Twelve rows for the twelve row panels added below. Add order is display order, so the key
    // checkbox row (p8) sits above the key-file rows.
    hostSettingsPanel = new JPanel(new GridLayout(12,1));
    hostSettingsPanel.add(p1c);
    hostSettingsPanel.add(p1);
    hostSettingsPanel.add(p1b);
    hostSettingsPanel.add(p2);
    hostSettingsPanel.add(p3);
    hostSettingsPanel.add(p8);
    hostSettingsPanel.add(p4);
    hostSettingsPanel.add(p4b);
    hostSettingsPanel.add(p4a);
    hostSettingsPanel.add(p5);
    hostSettingsPanel.add(p6);
    hostSettingsPanel.add(p7);

    hostPanel.add(hostSettingsPanel,BorderLayout.CENTER);

    // The widest label is recomputed for the firewall tab alone, so its fields line up
    // independently of the host tab.
    biggestLabelSize = Math.max(fireProfileLabel.getPreferredSize().width, fireHostLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, fireUserLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, firePasswordLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, firewallTypeLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, firePortLabel.getPreferredSize().width);

    /* Construct the firewall panel */
    firePanel = new JPanel(new BorderLayout());

    /* Add the WEST component panel */
    fireModel = new DefaultListModel();
    fireList = new JList(fireModel);
    fireList.setPrototypeCellValue("long profile name here");
    fireScrollPane= new JScrollPane(fireList);
    firePanel.add(fireScrollPane,BorderLayout.WEST);

    /* Add the CENTER component panel */
    fireSettingsPanel = new JPanel(new GridLayout(10 ,1));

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

    // The add order sets the on-screen order: the port row (q5) comes right after the host row.
    fireSettingsPanel.add(q1b);
    fireSettingsPanel.add(q1);
    fireSettingsPanel.add(q5);
    fireSettingsPanel.add(q2);
    fireSettingsPanel.add(q3);
    fireSettingsPanel.add(q4);

    JPanel r1 = new JPanel(new BorderLayout());
    r1.add(fireSettingsPanel,BorderLayout.CENTER);
    firePanel.add(r1,BorderLayout.CENTER);

    /* Construct the ssh panel */
    sshContextLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshContext"));
    cipherLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshCipher"));
    macLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshMac"));
    compressionLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshCompression"));
    publicKeyLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshPublicKey"));
    keyExchangeLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshKeyExhange"));
    packetLengthLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshPacketLength"));
    channelLimitLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshChannelLimit"));
    // Starts checked. loadProfileData overwrites it only for profiles that have a stored defaults
    // key.
    defaultCheck = new JCheckBox(MessagesGui.getString("SFtpProfiles.sshDefaults"), true);

    sshContextCombo = new JComboBox(sshContextItems);
    cipherCombo = new JComboBox(cipherItems);
    compressionCombo = new JComboBox(compressionItems);
    macCombo = new JComboBox(macItems);
    publicKeyCombo = new JComboBox(publicKeyItems);
    keyExchangeCombo = new JComboBox(keyExchangeItems);
    // Initial SSH-tab values, shown until a profile that stores its own channel limit and packet
    // length is loaded.
    channelLimitText = new JTextField("100", 4);
    packetLengthText = new JTextField("131072", 8);

    // A third width maximum, for the SSH tab. encodingLabel is not part of it, although row c1a
    // pads with the same formula.
    biggestLabelSize = Math.max(sshContextLabel.getPreferredSize().width, cipherLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, packetLengthLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, channelLimitLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, macLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, compressionLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, publicKeyLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, keyExchangeLabel.getPreferredSize().width);

    // Ten grid rows, filled exactly by c1 through c9.
    connPanel = new JPanel(new GridLayout(10, 1));

    JPanel c1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    c1.add(defaultCheck);

    JPanel c1a = new JPanel(new FlowLayout(FlowLayout.LEFT));
    c1a.add(encodingLabel);
    c1a.add(Box.createHorizontalStrut(strut - encodingLabel.getPreferredSize().width + biggestLabelSize));
    c1a.add(encodingCombo);

    JPanel c2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    c2.add(sshContextLabel);
    c2.add(Box.createHorizontalStrut(strut - sshContextLabel.getPreferredSize().width + biggestLabelSize));
    c2.add(sshContextCombo);

    JPanel c3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    c3.add(cipherLabel);
    c3.add(Box.createHorizontalStrut(strut - cipherLabel.getPreferredSize().width + biggestLabelSize));
    c3.add(cipherCombo);

    JPanel c4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    c4.add(compressionLabel);
    c4.add(Box.createHorizontalStrut(strut - compressionLabel.getPreferredSize().width + biggestLabelSize));
    c4.add(compressionCombo);

    JPanel c5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    c5.add(macLabel);
    c5.add(Box.createHorizontalStrut(strut - macLabel.getPreferredSize().width + biggestLabelSize));
    c5.add(macCombo);

    JPanel c6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    c6.add(publicKeyLabel);
    c6.add(Box.createHorizontalStrut(strut - publicKeyLabel.getPreferredSize().width + biggestLabelSize));
    c6.add(publicKeyCombo);

    JPanel c7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    c7.add(keyExchangeLabel);
    c7.add(Box.createHorizontalStrut(strut - keyExchangeLabel.getPreferredSize().width + biggestLabelSize));
    c7.add(keyExchangeCombo);

    JPanel c8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    c8.add(channelLimitLabel);
    c8.add(Box.createHorizontalStrut(strut - channelLimitLabel.getPreferredSize().width + biggestLabelSize));
    c8.add(channelLimitText);

    JPanel c9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    c9.add(packetLengthLabel);
    c9.add(Box.createHorizontalStrut(strut - packetLengthLabel.getPreferredSize().width + biggestLabelSize));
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

    /* Construct the main tabbed pane */
    mainTabbedPane = new JTabbedPane();
    // Tab indexes 0 (host), 1 (firewall) and 2 (SSH) follow this add order. The tab listener and
    // the saveFire handler rely on those indexes.
    mainTabbedPane.add(hostPanel, MessagesGui.getString("FtpPanel.hostPanelTabTitle"));
    mainTabbedPane.add(firePanel, MessagesGui.getString("FtpPanel.firePanelTabTitle"));
    mainTabbedPane.add(connPanel, MessagesGui.getString("SFtpProfiles.sshConPanelTabTitle"));
  }

  /**
   * Registers the dialog's listeners.
   */
  public void constructListeners()
  {
    try
    {
      // The tab listener must be registered here so the toolbar swaps as soon as the user changes
      // tabs.
      mainTabbedPaneChangeListener();

      connectButton.addActionListener(this);
      newHostButton.addActionListener(this);
      newFireButton.addActionListener(this);
      saveButton.addActionListener(this);
      saveFireButton.addActionListener(this);
      delButton.addActionListener(this);
      delFireButton.addActionListener(this);
      pvtFileButton.addActionListener(this);
      helpButton.addActionListener(this);

      // Enable cut/copy/paste functionality for key text fields.
      hostText.addMouseListener(new CopyPasteClipboard(hostText));
      userText.addMouseListener(new CopyPasteClipboard(userText));
      locDirText.addMouseListener(new CopyPasteClipboard(locDirText));
      remDirText.addMouseListener(new CopyPasteClipboard(remDirText));

      // Section for host list Listener Components
      hostList.addListSelectionListener(new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
        // An empty model has no selection to read. A non-empty list fires this handler whenever
        // the selection changes, including changes made from code.
        if (hostModel.getSize() == 0) return;
          // The local name shadows the static profile field, so selecting in the list does not
          // change the value connectHost uses.
          String profile = hostList.getSelectedValue().toString();
          loadProfileData(profile);
          
          // The hosts file is re-read from disk and rewritten in full on each selection change, so
          // last_profile always records the latest pick.
          Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
          props.put(SFtpProfiles.lastProfileKey, profile);
          UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_FILEPATH, "Host_Data");

        }
      }
    );

    // Section for firewall Listener Components
    fireList.addListSelectionListener(new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
          {
          	// Mirrors the host list handler for the firewall file: it loads the picked firewall
          	// into its form and records it as last_profile there.
          	if (fireModel.getSize() == 0) return;
            String profile = fireList.getSelectedValue().toString();
            loadFireProfileData(profile);

            Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
            fireProps.put(SFtpProfiles.lastProfileKey, profile);
            UtilityMethods.saveProperties(fireProps, Paths.SSH_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
          }
      }
    );

    }
    catch (Exception e)
    {
      // A failure while wiring listeners is reported to the user as well as logged. The
      // constructor continues either way.
      javax.swing.JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), javax.swing.JOptionPane.ERROR_MESSAGE);
      Log.debug(e);
    }
  }

  /**
   * Create the actual Desktop GUI
   *
   * @return void
   */
  public void desktopConfiguration()
  {
		// The toolbar sits at the left of the top strip and the help and feedback buttons at the
		// right, with the tabs filling the centre.
		JPanel p = new JPanel(new BorderLayout(10,10));
		p.add(toolBar, BorderLayout.WEST);
		JPanel p1 = new JPanel();
		p1.add(helpButton);
    p1.add(new FeedBack(this.getClass().getName()).getButton());
    p.add(p1, BorderLayout.EAST);

    getContentPane().add(p, BorderLayout.NORTH);
    getContentPane().add(mainTabbedPane, BorderLayout.CENTER);
  }

  /**
   * Process the 'exit' command.
   */
  public void selectedExit()
  {
  	try
    {
    	// Disposing releases the window. The static hostList keeps the list object, so connectHost
    	// can still read it.
    	dispose();
    }
    catch(Exception e) { Log.debug(e);}
  }

  /**
   * Responds to main screen triggers. Contains the implementation for the
   * actionPerformed event.
   *
   * @param ae ActionEvent from a component source.
   */
  public void actionPerformed(ActionEvent ae)
  {
    try
    {
    	String cmd = ae.getActionCommand();
    	// Commands are matched one by one and each returns as soon as it is handled, so only one
    	// branch runs per event.
    	if(cmd.equals("help")) { new HelpFile(MessagesGui.getString("Automize.sshProfiles")); return; }
    	if(cmd.equals("connect"))
      {
	      // Connect needs a selected host profile. Without one, the user gets a message and
	      // nothing is saved.
	      if(hostList.getSelectedIndex()==-1)
        {
	        javax.swing.JOptionPane.showMessageDialog(null,
            MessagesGui.getString("FtpProfiles.plsSelProMsg"),
             MessagesGui.getString("All.error"),
             javax.swing.JOptionPane.INFORMATION_MESSAGE);
	        return;
	      }
	      // The form is saved first, so the profile on disk holds whatever is on screen, including
	      // SSH-tab edits, before the connection task starts.
	      saveHostData();
	      connect();
	      return;
      }
      if(cmd.equals("newHost"))
      {
	      newProfile();
	      return;
      }
    	if(cmd.equals("newFire"))
      {
	      newFirewall();
	      return;
      }
    	if(cmd.equals("save"))
      {
	      saveHostData();
	      return;
      }
    	if(cmd.equals("saveFire"))
      {
	      saveFirewallData();
	      // Switching back to the host tab fires the tab listener, which restores the host toolbar
	      // buttons.
	      mainTabbedPane.setSelectedIndex(0);
	      return;
      }
    	if(cmd.equals("browseKeyFile"))
      {
    		selectedBrowseKeyFile();
	      return;
      }

      if(cmd.equals("deleteProfile"))
      {
	      // The selection is moved before the item is removed, so the list never ends up with
	      // nothing selected while other profiles remain.
	      int size=hostModel.getSize();
	      if(size == 0) return;
	      int del=JOptionPane.showConfirmDialog(null,
             MessagesGui.getString("EmailNotify.confirmDelete"),
               MessagesGui.getString("EmailNotify.confirmDelete"),
                JOptionPane.YES_NO_OPTION);
	      // The profile is deleted only on yes. Closing the dialog counts as no.
	      if(del != JOptionPane.YES_OPTION) return;
	      // The name and index are read before the selection moves. Afterwards getSelectedValue
	      // would return the profile that replaced it.
	      String profile=hostList.getSelectedValue().toString();
	      int ind=hostList.getSelectedIndex();
	      // Deleting "b" from [a,b,c] selects "a" (index 0) and then removes index 1. Deleting "a"
	      // selects "b" (index 1), which becomes index 0 after the removal. Deleting the only
	      // entry changes no selection.
	      if(ind != 0) hostList.setSelectedIndex(0);
	      if((ind == 0)&&(size > 1)) hostList.setSelectedIndex(1);
	      hostModel.remove(ind);
	      // The new selection has already triggered the list listener, which loaded that profile
	      // and rewrote last_profile. The deleted profile's keys are removed only now.
	      delProfile(profile);
	      return;
      }
      if(cmd.equals("deleteFirewallProfile"))
      {
	      int size=fireModel.getSize();
	      if(size == 0) return;
	      int del=JOptionPane.showConfirmDialog(null,
             MessagesGui.getString("EmailNotify.confirmDelete"),
               MessagesGui.getString("EmailNotify.confirmDelete"),
                JOptionPane.YES_NO_OPTION);
	      if(del != JOptionPane.YES_OPTION) return;
	      String profile=fireList.getSelectedValue().toString();
	      int ind=fireList.getSelectedIndex();
	      if(ind != 0) fireList.setSelectedIndex(0);
	      if((ind == 0)&&(size > 1)) fireList.setSelectedIndex(1);
	      fireModel.remove(ind);
	      delFireProfile(profile);
	      // The deleted firewall also leaves the host form's firewall choices. Host profiles that
	      // stored its name keep that text in their _firewall key.
	      firewallCombo.removeItem(profile);
	      return;
      }
    }
    catch(Exception e)
    {
    	// Any failure in a handler is shown to the user with the exception text and then logged.
    	javax.swing.JOptionPane.showMessageDialog(null,
         e.toString(), MessagesGui.getString("All.error"),
          javax.swing.JOptionPane.ERROR_MESSAGE);
	    Log.debug(e);
    }
  }

  void selectedBrowseKeyFile()
  {
  	JFileChooser chooser = new JFileChooser();
  	// The path is copied into the key-file field only when the user approves a file. Cancelling
  	// leaves the field unchanged.
  	int returnVal = chooser.showOpenDialog(this);
  	if (returnVal == JFileChooser.APPROVE_OPTION)
    {
  		String file = chooser.getSelectedFile().getPath();
      pvtKeyFileText.setText(file);
  	}
  }

  /**
   * Connect to SSH host
   * @return void
   */
  public void connect()
  {
    try
    {
      // The status label is set before the task is scheduled, so the wait message shows while the
      // connection starts.
      MainToolbar.statusLabel.setText(MessagesGui.getString("FtpProfiles.waitConnMsg"));
      // A zero delay runs the connect task at once on the Timer's own background thread. The
      // dialog is disposed without waiting for the task.
      Timer timer = new Timer();
      SFtpConnectThread task = new SFtpConnectThread();
      timer.schedule(task, 0);
      dispose();
    }
    catch(Exception e)
    {
      Log.debug(e);
    }
  }

  /**
   * Keeps track of the toolbar.
   *
   * @return void
   */
  private void mainTabbedPaneChangeListener()
  {
    try
    {
      mainTabbedPane.addChangeListener(new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          // Each tab rebuilds the toolbar from scratch. revalidate() is needed because adding and
          // removing components does not re-run the layout by itself.
          if(mainTabbedPane.getSelectedIndex()==0)
          {
            toolBar.removeAll();
            toolBar.add(connectButton);
            toolBar.addSeparator();
            toolBar.add(saveButton);
            toolBar.addSeparator();
            toolBar.add(newHostButton);
            toolBar.addSeparator();
            toolBar.add(delButton);
          	toolBar.revalidate();
          }
          if(mainTabbedPane.getSelectedIndex()==1)
          {
            toolBar.removeAll();
            toolBar.add(connectButton);
            toolBar.addSeparator();
            toolBar.add(saveFireButton);
            toolBar.addSeparator();
            toolBar.add(newFireButton);
            toolBar.addSeparator();
            toolBar.add(delFireButton);
          	toolBar.revalidate();
          }
          // The SSH tab reuses the host save button, because saveHostProfile also writes the SSH
          // settings under the host profile's name.
          if(mainTabbedPane.getSelectedIndex()==2)
          {
            toolBar.removeAll();
            toolBar.add(connectButton);
            toolBar.addSeparator();
            toolBar.add(saveButton);
          	toolBar.revalidate();
          }
        }
      });
    }
    catch(Exception e)
    {
    	Log.debug(e);
    }
  }

  /**
   * Load the host data from the SSH profiles file.
   * @return void
   */
  private void loadHostData()
  {
  	try
    {
      // createNewFile returns false when the file already exists. In that case the profile names
      // are read from it; otherwise an empty hosts file is written.
      Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
	    boolean newFile=new File(Paths.SSH_PROFILES_FILEPATH).createNewFile();
	    if(!newFile)
      {
	      props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
	      String key, value;

	      ArrayList<String> list=new ArrayList<String>();
	      Enumeration<?> enumer=props.propertyNames();
	      while(enumer.hasMoreElements())
        {
	        key=(String)enumer.nextElement();
	        // Only marker keys are collected. Field keys such as "work_host" do not start with the
	        // "profile_" prefix.
	        if(key.startsWith(SFtpProfiles.profileKey))
          {
	          value=props.getProperty(key);
	          list.add(value);
	        }
	      }

        // Sort the profiles...
        Collections.sort(list);
        for(int i=0; i<list.size(); ++i)
          hostModel.addElement(list.get(i));
	    }
	    else
      {
        // A freshly created file is written through saveProperties with the "Host_Data" comment,
        // so later loads find a valid properties file.
        UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_FILEPATH, "Host_Data");
	    }
  	}
  	catch(Exception e)
    {
      Log.debug(e);
    }
  }

  /**
   * Load the firewall data from the SSH firewall profiles file.
   * @return void
   */
  private void loadFireData()
  {
  	try
    {
      Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
	    boolean newFile=new File(Paths.SSH_FIREWALL_PROFILES_FILEPATH).createNewFile();
	    // As in loadHostData, an existing file is read, while a new one is written empty.
	    if(newFile == false)
      {
	      fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
	      String key="", value="";

	      // The none entry goes first, so index 0 is the choice that newProfile and
	      // saveHostProfile select by default.
	      firewallCombo.addItem(Messages.getString("All.none"));
	      Enumeration<?> enumer=fireProps.propertyNames();
	      while(enumer.hasMoreElements())
        {
	        key=(String)enumer.nextElement();
	        if(key.startsWith(SFtpProfiles.profileKey))
          {
	          // Each firewall name goes into both the firewall list and the host form's firewall
	          // combo, in the enumeration order of the Properties object (not sorted).
	          fireModel.addElement(fireProps.getProperty(key));
	          value=fireProps.getProperty(key);
	          firewallCombo.addItem(value);
	        }
	      }
	    }
	    else
      {
        UtilityMethods.saveProperties(fireProps, Paths.SSH_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
	    }

      // The firewall last picked or saved is selected and loaded. The explicit load fills the form
      // even when setSelectedValue finds no matching list entry and so fires no selection event.
      String profile=fireProps.getProperty(SFtpProfiles.lastProfileKey);

      fireList.setSelectedValue(profile, true);
      loadFireProfileData(profile);
	  }
	  catch(Exception e)
    {
      Log.debug(e);
    }
  }

  /**
   * Invoked to create a new SSH profile.
   * @return void
   */
  private void newProfile()
  {
    try
    {
      JTextField tf = new JTextField(10);
      // The text field only serves as the parent component of the input dialog. A cancelled or
      // empty answer leaves everything unchanged.
      String profile = JOptionPane.showInputDialog(tf,
                       MessagesGui.getString("FtpProfiles.enterProfileName"));
      if((profile == null)||(profile.length() == 0)) return;
      // A duplicate name is rejected without any message. The check covers only names already
      // saved in the hosts file.
      if(!isValidName(profile)) return;
      hostModel.addElement(profile);
      // Selecting the new name fires the host list listener. With no keys stored yet, the defaults
      // fill the form (empty host, port "22", none firewall), and SSH-tab values stay as they were
      // because no defaults key exists.
      hostList.setSelectedValue(profile, true);
      // clear values
      profileText.setText(profile);
      if(firewallCombo.getItemCount() > 0) firewallCombo.setSelectedIndex(0);
      pvtKeyCheck.setSelected(false);
      portText.setText("22"); // default port
      JOptionPane.showMessageDialog(null,
        MessagesGui.getString("FtpProfiles.enterProfileData"),
         MessagesGui.getString("FtpProfiles.enterProfileData"),
          JOptionPane.INFORMATION_MESSAGE);
    }
    catch(Exception e)
    {
      Log.debug(e);
    }
  }

  /**
   * Invoked to create a new SSH Firewall.
   * @return void
   */
  private void newFirewall()
  {
    try
    {
      JTextField tf = new JTextField(10);
      // Same flow as newProfile, for the firewall file. Selecting the new name loads defaults of
      // port "80" and type "HTTP".
      String profile = JOptionPane.showInputDialog(tf,
        MessagesGui.getString("FtpProfiles.enterProfileName"));
      if((profile == null)||(profile.length() == 0)) return;
      if(!isValidFireName(profile)) return;
      fireModel.addElement(profile);
      fireList.setSelectedValue(profile, true);
      // clear values
      firewallCombo.addItem(profile);
      firewallTypeCombo.setSelectedIndex(0);
      JOptionPane.showMessageDialog(null,
        MessagesGui.getString("FtpProfiles.enterFirewallData"),
         MessagesGui.getString("FtpProfiles.enterFirewallData"),
          JOptionPane.INFORMATION_MESSAGE);
    }
    catch(Exception e)
    {
      Log.debug(e);
    }
  }

  /**
   * Verify that the profile name the has not been previously used.
   * @param profile String of profile name.
   * @return boolean
   */
  boolean isValidName(String profile)
  {
    try
    {
	    Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
      // When the file did not exist, no profile names can clash, so the name is accepted at once.
      boolean created = new File(Paths.SSH_PROFILES_FILEPATH).createNewFile();
	    if(created) return true;
	    props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
	    String key="", value="";

	    Enumeration<?> enumer=props.propertyNames();
	    while(enumer.hasMoreElements())
      {
	      key=(String)enumer.nextElement();
	      if(key.startsWith(SFtpProfiles.profileKey))
        {
	        value=props.getProperty(key);
	        // Matching is exact and case-sensitive, so "Work" and "work" count as different names.
	        if(value.equals(profile)){ return false; }
	      }
	    }
    }
    catch(Exception e)
    {
      Log.debug(e);
    }
    // Reached when no stored name matches, and also after a logged exception, so a failed read
    // accepts the name.
    return true;
  }

  /**
   * Verify that the firewall name has not been previously used.
   * @param profile String of firewall name.
   * @return boolean
   */
  public boolean isValidFireName(String profile)
  {
  	try
    {
      Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
      // Same rules as isValidName, applied to the firewall file's marker keys.
      boolean created = new File(Paths.SSH_FIREWALL_PROFILES_FILEPATH).createNewFile();
      if(created) return true;
	    fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
	    String key="", value="";
	    Enumeration<?> enumer=fireProps.propertyNames();
	    while(enumer.hasMoreElements())
      {
	      key=(String)enumer.nextElement();
	      if(key.startsWith(SFtpProfiles.profileKey))
        {
	        value=fireProps.getProperty(key);
	        if(value.equals(profile)){ return false; }
	      }
	    }
    }
    catch(Exception e)
    {
      Log.debug(e);
    }
    return true;
  }

  /**
   * Saves the data from the GUI components to the SSH profiles file.
   * @return void
   */
  private void saveHostData()
  {
    try
    {
	    // The name comes from the editable profile field, so editing that field and saving renames
	    // the profile.
	    String profile=profileText.getText();
      String profile_old = profile; // save the original name in case profile is changed
      if(hostList.getSelectedValue()!=null)
        profile_old = hostList.getSelectedValue().toString();

      saveHostProfile(profile);

      // Renaming "work" to "office" writes the office_* keys, deletes the work_* keys, then adds
      // "office" to the list and selects it before removing "work". The selection fires the
      // listener, which reloads "office" from the file.
      if(!profile.equals(profile_old))
      {
        delProfile(profile_old);
        hostModel.addElement(profile);
      	hostList.setSelectedValue(profile, true);
        hostModel.removeElement(profile_old);
      }
    }
    catch(Exception e)
    {
      Log.debug(e);
    }
  }

  /**
   * Saves the profile data into the SSH profiles file.
   * @param profile String of the current profile.
   * @return void
   */
  private void saveHostProfile(String profile)
  {
    try
    {
    	// The file is read fresh, so keys of other profiles are kept and rewritten unchanged.
    	Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
			props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
	    String key="";
	    String value="";

	    // The marker key makes the profile visible to loadHostData and the name checks. Its value
	    // is the name itself.
	    key=SFtpProfiles.profileKey + profile;
	    value=profile;
	    props.put(key, value);
      // Saving also makes this profile the hosts file's last_profile.
      key=SFtpProfiles.lastProfileKey;
      props.put(key, profile);

	    key=profile + SFtpProfiles.hostKey;
	    value=hostText.getText();
      props.put(key, value);

      key=profile + SFtpProfiles.portKey;
      value=portText.getText();
      props.put(key, value);

	    key=profile + SFtpProfiles.usernameKey;
	    value=userText.getText();
      props.put(key, value);

	    key=profile + SFtpProfiles.passwordKey;
	    value=new String(passwordText.getPassword());
      // When the encrypt-passwords setting is "true", the password is stored through
      // PasswordEncDec.encryptPassword; otherwise it is stored as typed. loadProfileData decodes
      // only stored values that start with "***".
      if(SettingsWindow.encryptPasswords().equals("true"))
      {
        value=PasswordEncDec.encryptPassword(value);
      }
      props.put(key, value);

	    key=profile + SFtpProfiles.locDirKey;
	    value=locDirText.getText();
      props.put(key, value);

      key=profile + SFtpProfiles.remDirKey;
	    value=remDirText.getText();
      props.put(key, value);

      key=profile + SFtpProfiles.usePvtKey;
	    // Stored as "true" or "false". loadProfileData parses it back with new Boolean(...).
	    value=(new Boolean(pvtKeyCheck.isSelected())).toString();
      props.put(key, value);

      key=profile + SFtpProfiles.pvtFileKey;
	    value=pvtKeyFileText.getText();
      props.put(key, value);

      key=profile + SFtpProfiles.pvtFilePasswordKey;
	    value=new String(pvtKeyPasswordText.getPassword());
      if(SettingsWindow.encryptPasswords().equals("true"))
      {
        value=PasswordEncDec.encryptPassword(value);
      }
      props.put(key, value);

      key=profile + SFtpProfiles.secondAuthenticationKey;
	    value=secondAuthenticationCombo.getSelectedItem().toString();
      props.put(key, value);

  		key=profile + SFtpProfiles.firewallKey;
      // If nothing is selected but items exist, index 0 is selected first, so getSelectedItem
      // below has a value to save.
      if((firewallCombo.getSelectedIndex() == -1)&&(firewallCombo.getItemCount() > 0))
        firewallCombo.setSelectedIndex(0);

	    value=firewallCombo.getSelectedItem().toString();
	    // The localised none text is stored as the message key "All.none", so the stored value
	    // does not depend on the UI language. loadProfileData turns it back into the localised
	    // entry.
	    if(value.equals(Messages.getString("All.none")))
      {
	  	  value="All.none";
      }
      props.put(key, value);

      // save the SSH settings
      
      key=profile + SFtpProfiles.defaultsKey;
      value=(new Boolean(defaultCheck.isSelected())).toString();
      props.put(key, value);

      key=profile + SFtpProfiles.encodingKey;
      value=encodingCombo.getSelectedItem().toString();
      props.put(key, value);

      key=profile + SFtpProfiles.sshContextKey;
      value=sshContextCombo.getSelectedItem().toString();
      props.put(key, value);

      key=profile + SFtpProfiles.cipherKey;
      value=cipherCombo.getSelectedItem().toString();
      props.put(key, value);

      key=profile + SFtpProfiles.compressionKey;
      value=compressionCombo.getSelectedItem().toString();
      props.put(key, value);

      key=profile + SFtpProfiles.macKey;
      value=macCombo.getSelectedItem().toString();
      props.put(key, value);

      key=profile + SFtpProfiles.publicKeyKey;
      value=publicKeyCombo.getSelectedItem().toString();
      props.put(key, value);

      key=profile + SFtpProfiles.keyExchangeKey;
      value=keyExchangeCombo.getSelectedItem().toString();
      props.put(key, value);

      key=profile + SFtpProfiles.channelLimitKey;
      value=channelLimitText.getText();
      props.put(key, value);

      key=profile + SFtpProfiles.packetLengthKey;
      value=packetLengthText.getText();
      props.put(key, value);

      // All host profile keys are written in one save. A failure part way through is logged,
      // nothing is written, and saveHostData() stops before it deletes the old name.
      UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_FILEPATH, "Host_Data");
    }
    catch(Exception e)
    {
      Log.debug(e);
      // Rethrowing lets saveHostData skip its rename steps when the save fails.
      throw new RuntimeException(e);
    }
  }

  /**
   * Saves the firewall data from the GUI components into
   * the SSH firewall profiles file.
   * @return void
   */
  private void saveFirewallData()
  {
    try
    {
	    String profile=fireProfileText.getText();
      String profile_old=profile;
      if(fireList.getSelectedValue()!=null)
        profile_old = fireList.getSelectedValue().toString();
      // Failures inside saveFirewallProfile are logged there and not rethrown, so the rename steps
      // below still run.
      saveFirewallProfile(profile);

      // drop the old profile if the user changed the name
      if(!profile.equals(profile_old))
      {
        // A rename also replaces the name in the host form's firewall combo. Host profiles that
        // stored the old name keep it in their _firewall key.
        delFireProfile(profile_old);
        fireModel.addElement(profile);
      	fireList.setSelectedValue(profile, true);
        fireModel.removeElement(profile_old);
        firewallCombo.addItem(profile);
        firewallCombo.removeItem(profile_old);
      }
	  }
	  catch(Exception e)
    {
      Log.debug(e);
    }
  }

  /**
   * Saves profile firewall data into the SSH firewall profiles file.
   * @param profile String of the current profile.
   * @return void
   */
  private void saveFirewallProfile(String profile)
  {
    try
    {
      Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
	    String key, value;

	    // The marker key makes the firewall visible to loadFireData and isValidFireName. The same
	    // name then goes under last_profile.
	    key=profileKey + profile; value=profile;
      fireProps.put(key, value);

      key=lastProfileKey;
      fireProps.put(key, value);

	    key=profile + hostKey;
	    value=fireHostText.getText();
      fireProps.put(key, value);

      key=profile + portKey;
      value=firePortText.getText();
      fireProps.put(key, value);

      key=profile + firewallTypeKey;
      value=firewallTypeCombo.getSelectedItem().toString();
      fireProps.put(key, value);

	    key=profile + usernameKey;
	    value=fireUserText.getText();
      fireProps.put(key, value);

	    key=profile + passwordKey;
	    value=new String(firePasswordText.getPassword());
      // Firewall passwords follow the same encrypt setting as host passwords and are decoded on
      // load by the "***" prefix test.
      if(SettingsWindow.encryptPasswords().equals("true"))
      {
        value=PasswordEncDec.encryptPassword(value);
      }
      fireProps.put(key, value);

      UtilityMethods.saveProperties(fireProps, Paths.SSH_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
	  }
	  catch(Exception e)
    {
      Log.debug(e);
    }
  }

  /**
   * Loads the data from the SSH profiles file into the current GUI components.
   * @param profile String of the current profile.
   * @return void
   */
  private void loadProfileData(String profile)
  {
    try
    {
	    // Each field is read with a fallback: empty text, port "22", key use "false" and the none
	    // firewall, so a profile missing some keys still loads.
	    Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
	    String key, value;

	    profileText.setText(profile);

      key=profile + SFtpProfiles.hostKey;
      value=props.getProperty(key, "");
      hostText.setText(value);

	    key=profile + SFtpProfiles.portKey;
      value=props.getProperty(key, "22"); // default SSH port
      portText.setText(value);

	    key=profile + SFtpProfiles.usernameKey;
      value=props.getProperty(key, "");
      userText.setText(value);

	    key=profile + SFtpProfiles.passwordKey;
      value=props.getProperty(key, "");
  		// Only values starting with "***" go through decodePassword. Any other value is shown as
  		// stored.
  		if(value.startsWith("***"))
      {
  		  value=PasswordEncDec.decodePassword(value);
      }
  		passwordText.setText(value);

      key=profile + SFtpProfiles.usePvtKey;
      value=props.getProperty(key, "false");
      // new Boolean(value) is true only for "true" in any letter case. Any other text unchecks the
      // box.
      pvtKeyCheck.setSelected(new Boolean(value).booleanValue());

      key=profile + SFtpProfiles.pvtFileKey;
      value=props.getProperty(key, "");
      pvtKeyFileText.setText(value);

      key=profile + SFtpProfiles.pvtFilePasswordKey;
	    value=props.getProperty(key, "");
  		if(value.startsWith("***"))
      {
  		  value=PasswordEncDec.decodePassword(value);
      }
      pvtKeyPasswordText.setText(value);

      key=profile + SFtpProfiles.secondAuthenticationKey;
      value=props.getProperty(key, "NO_SECOND_AUTHENTICATION"); // default
      // The second-authentication combo is not editable, so a stored value that is not one of its
      // items leaves the previous selection in place.
      secondAuthenticationCombo.setSelectedItem(value);

	    key=profile + SFtpProfiles.locDirKey;
      value=props.getProperty(key, "");
      locDirText.setText(value);

	    key=profile + SFtpProfiles.remDirKey;
      value=props.getProperty(key, "");
      remDirText.setText(value);

	    key=profile + SFtpProfiles.firewallKey;
      value=props.getProperty(key, "");
    	// An empty or "All.none" stored value maps to the localized "none" entry. Any other value is
    	// selected by its stored text.
    	if(value.equals("") || value.equals("All.none"))
      {
      	firewallCombo.setSelectedItem(Messages.getString("All.none"));
      }
    	else
      {
    		firewallCombo.setSelectedItem(value);
      }

      //Load SSH properties
      key=profile + SFtpProfiles.defaultsKey;
      // A profile without a stored defaults key returns here, so the SSH tab keeps whatever the
      // previously loaded profile showed.
      value=props.getProperty(key);
      if(value==null)
        return;

      defaultCheck.setSelected((new Boolean(value)).booleanValue());

      key=profile + SFtpProfiles.encodingKey;
      // The encoding combo is editable, so any stored text is shown, even one not in
      // encodingItems.
      value=props.getProperty(key, "DEFAULT_ENCODING"); //default
      encodingCombo.setSelectedItem(value);

      key=profile + SFtpProfiles.sshContextKey;
      value=props.getProperty(key);
      sshContextCombo.setSelectedItem(value);

      key=profile + SFtpProfiles.cipherKey;
      value=props.getProperty(key);
      cipherCombo.setSelectedItem(value);

      key=profile + SFtpProfiles.compressionKey;
      value=props.getProperty(key);
      compressionCombo.setSelectedItem(value);

      key=profile + SFtpProfiles.macKey;
      value=props.getProperty(key);
      macCombo.setSelectedItem(value);

      key=profile + SFtpProfiles.publicKeyKey;
      value=props.getProperty(key);
      publicKeyCombo.setSelectedItem(value);

      key=profile + SFtpProfiles.keyExchangeKey;
      value=props.getProperty(key);
      keyExchangeCombo.setSelectedItem(value);

      key=profile + SFtpProfiles.channelLimitKey;
      value=props.getProperty(key);
      // The channel limit and packet length are read without a fallback. A missing key gives null,
      // which setText shows as an empty field.
      channelLimitText.setText(value);

      key=profile + SFtpProfiles.packetLengthKey;
      value=props.getProperty(key);
      packetLengthText.setText(value);
  	}
  	catch(Exception e)
    {
      Log.debug(e);
    }
  }

  /**
   * Loads the data from the SSH firewall profiles file into the current GUI components.
   * @param profile String of the current profile.
   * @return void
   */
  private void loadFireProfileData(String profile)
  {
    try
    {
      // Reads the firewall file afresh and fills the firewall tab, falling back to port "80" and
      // type "HTTP" when those keys are absent.
      Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
	    String key, value;
	    fireProfileText.setText(profile);

      key=profile + SFtpProfiles.hostKey;
      value=fireProps.getProperty(key, "");
      fireHostText.setText(value);

	    key=profile + SFtpProfiles.portKey;
      value=fireProps.getProperty(key, "80"); // the default
      firePortText.setText(value);

	    key=profile + SFtpProfiles.usernameKey;
      value=fireProps.getProperty(key, "");
      fireUserText.setText(value);

	    key=profile + SFtpProfiles.passwordKey;
      value=fireProps.getProperty(key, "");
  		if(value.startsWith("***"))
      {
  		  value=PasswordEncDec.decodePassword(value);
      }
  		firePasswordText.setText(value);

	    key=profile + SFtpProfiles.firewallTypeKey;
      value=fireProps.getProperty(key, "HTTP");
      firewallTypeCombo.setSelectedItem(value);
  	}
  	catch(Exception e)
    {
      Log.debug(e);
    }
  }

  /**
   * Delete the SSH profile from the SSH profiles file.
   * @param profile String of the current profile.
   * @return void
   */
  private void delProfile(String profile)
  {
    try
    {
	    // Removes the marker key and every per-field key that saveHostProfile writes. last_profile
	    // is left as it is, even when it names this profile.
	    Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
      props.remove(profileKey + profile);
      props.remove(profile + SFtpProfiles.hostKey);
      props.remove(profile + SFtpProfiles.portKey);
      props.remove(profile + SFtpProfiles.usernameKey);
      props.remove(profile + SFtpProfiles.passwordKey);
      props.remove(profile + SFtpProfiles.usePvtKey);
      props.remove(profile + SFtpProfiles.pvtFileKey);
      props.remove(profile + SFtpProfiles.pvtFilePasswordKey);
      props.remove(profile + SFtpProfiles.secondAuthenticationKey);
      props.remove(profile + SFtpProfiles.locDirKey);
      props.remove(profile + SFtpProfiles.remDirKey);
      props.remove(profile + SFtpProfiles.firewallKey);
      props.remove(profile + SFtpProfiles.defaultsKey);
      props.remove(profile + SFtpProfiles.encodingKey);
      props.remove(profile + SFtpProfiles.sshContextKey);
      props.remove(profile + SFtpProfiles.channelLimitKey);
      props.remove(profile + SFtpProfiles.packetLengthKey);
      props.remove(profile + SFtpProfiles.cipherKey);
      props.remove(profile + SFtpProfiles.compressionKey);
      props.remove(profile + SFtpProfiles.macKey);
      props.remove(profile + SFtpProfiles.publicKeyKey);
      props.remove(profile + SFtpProfiles.keyExchangeKey);
      // Removing keys that do not exist has no effect, so deleting a profile that was never saved
      // just rewrites the file unchanged.
      UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_FILEPATH, "Host_Data");
	  }
	  catch(Exception e)
    {
      Log.debug(e);
    }
  }

  /**
   * Delete the Firewall profile from the SSH firewall profiles file.
   * @param profile String of the current profile.
   * @return void
   */
  private void delFireProfile(String profile)
  {
    try
    {
      // Removes the firewall marker key and the five field keys that saveFirewallProfile writes.
      Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
      fireProps.remove(profileKey + profile);
      fireProps.remove(profile + SFtpProfiles.hostKey);
      fireProps.remove(profile + SFtpProfiles.usernameKey);
      fireProps.remove(profile + SFtpProfiles.passwordKey);
      fireProps.remove(profile + SFtpProfiles.portKey);
      fireProps.remove(profile + SFtpProfiles.firewallTypeKey);
      UtilityMethods.saveProperties(fireProps, Paths.SSH_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
    }
    catch(Exception e)
    {
      Log.debug(e);
    }
  }

  /**
   * Connects using the selected SSH profile.
   * Also verifies if a profile is selected.
   *
   * @return void
   */
  public static void connectHost()
  {
    // Static entry point that uses the host list of the most recently constructed dialog, so it
    // works after that dialog has been disposed.
    try
    {
        // With no selection, the user is told to pick a profile and no connection starts.
        if(hostList.getSelectedIndex()==-1)
        {
            javax.swing.JOptionPane.showMessageDialog(null,
            MessagesGui.getString("FtpProfiles.plsSelProMsg"),
             MessagesGui.getString("All.error"),
             javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The static profile field is set before the call, so it holds the name that was passed to
        // SFtpPanel.connectHost.
        profile=hostList.getSelectedValue().toString();
        SFtpPanel.connectHost(profile);
    }
    catch(Exception e)
    {
    	// If no dialog was ever constructed, hostList is null. The resulting exception is caught
    	// here, and its message is logged as well as the full debug trace.
    	Log.log(Log.out, e.getMessage());
    	Log.debug(e);
    }
  }
}
