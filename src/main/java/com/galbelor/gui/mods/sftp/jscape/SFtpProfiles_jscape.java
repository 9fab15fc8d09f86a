package com.galbelor.gui.mods.sftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SFtpProfiles_jscape extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private JTabbedPane mainTabbedPane;
	private JPanel hostPanel;
	private JPanel hostSettingsPanel;
	private JPanel firePanel;
	private JPanel fireSettingsPanel;
	private JPanel connPanel; // ssh options	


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
	private JLabel encodingLabel;
    private JLabel secondAuthenticationLabel;
	
    private JTextField profileText;
    private JTextField fireProfileText;
    private JTextField hostText;
    private JTextField portText;
    private JTextField fireHostText;
    private JTextField userText;
    private JTextField fireUserText;
    private JTextField pvtKeyFileText;
    private JTextField locDirText;
    private JTextField remDirText;
    private JTextField firePortText;
    private JPasswordField passwordText;
    private JPasswordField pvtKeyPasswordText;
    private JPasswordField firePasswordText;
    private JComboBox firewallCombo;
    private JComboBox firewallTypeCombo;
    private JCheckBox pvtKeyCheck;
    
	private JToolBar toolBar;
	private JButton connectButton;
	private JButton newHostButton;
	private JButton newFireButton;
	private JButton saveButton;
	private JButton saveFireButton;
	private JButton delButton;
	private JButton delFireButton;
	private JButton helpButton;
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
	
    private DefaultListModel hostModel;
    private DefaultListModel fireModel;

	
	public static final String lastProfileKey="last_profile";
	public static final String profileKey="profile_";
	public static final String hostKey="_host";
	public static final String portKey="_port";
	public static final String usernameKey = "_username";
	public static final String passwordKey = "_password";
	public static final String usePvtKey = "_usePvtKey";
	public static final String pvtFileKey = "_pvtKeyFile";
	public static final String pvtFilePasswordKey = "_pvtKeyPassword";
	public static final String secondAuthenticationKey = "_secondAuthentication";
	public static final String locDirKey = "_locDir";
	public static final String remDirKey = "_remDir";
	public static final String firewallKey = "_firewall";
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

	public static final String firewallTypeKey = "_type";
	
	Object[] fireTypeItems = { "HTTP", "SOCKS5" };
	
	public static final String SSH1="SSH1";
	public static final String SSH2="SSH2";
	public static final String COMPRESSION_NONE="none";
	public static final String COMPRESSION_ZLIB="zlib";
	public static final String HMAC_MD5="hmac-md5";
	public static final String HMAC_SHA1="hmac-sha1";
	public static final String PUBLIC_KEY_SSHDSS="ssh-dss";
	public static final String PUBLIC_KEY_SSHRSA="ssh-rsa";
	public static final String KEX_DIFFIE_HELLMAN_GROUP1_SHA1="diffie-hellman-group1-sha1";
	public static final String KEX_DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1="diffie-hellman-group-exchange-sha1";
	public static final String CIPHER_BLOWFISH_CBC="blowfish-cbc";
	public static final String CIPHER_TRIPLEDES_CBC="3des-cbc";
	
	private String[] encodingItems = {
			"DEFAULT_ENCODING",
			"UTF-8",
			"UTF-16",
			"ISO-8859-1",
			"US-ASCII" };
	
	Object[] sshContextItems = { 
			SSH2,
			SSH1 };

	Object[] compressionItems = {
			COMPRESSION_NONE, 
			COMPRESSION_ZLIB };
	
	Object[] macItems = { 
			HMAC_MD5, 
			HMAC_SHA1 };
	
	Object[] publicKeyItems = { 
			PUBLIC_KEY_SSHDSS,
			PUBLIC_KEY_SSHRSA };
	
	Object[] keyExchangeItems = { 
			KEX_DIFFIE_HELLMAN_GROUP1_SHA1,
			KEX_DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1 };
	
	Object[] cipherItems = { 
			CIPHER_BLOWFISH_CBC,
			CIPHER_TRIPLEDES_CBC,
			"aes128-cbc",
			"aes192-cbc",
			"aes256-cbc",
			"twofish128-cbc",
			"twofish192-cbc",
			"twofish256-cbc",
			"twofish-cbc",
			"cast128-cbc"};
	
	Object[] secondAuthenticationItems = {
			"NO_SECOND_AUTHENTICATION",
			"PASSWORD_BASED",
			"PRIVATE_KEY"
	};
	
	SFtpPanel_jscape sftpPanel_jscape;

	public SFtpProfiles_jscape(SFtpPanel_jscape panel)
	{
		setTitle(MessagesGui.getString("Automize.sshProfiles_jscape"));
		setModal(false);
		sftpPanel_jscape=panel;
		try {
			constructMainframe();
			constructCenter();
			constructListeners();
			desktopConfiguration();
			pack();

			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {selectedExit();}
			});

			// Firewalls load before hosts so the firewall combo holds its entries before a host
			// profile selects one.
			loadFireData();
			loadHostData();
			this.setVisible(true);
			new HelpFile(this);

			// A first run with no host profiles prompts for a new one at once. This needs
			// hostModel already filled, so it comes after loadHostData.
			if (hostModel.size()==0) {
			  newProfile();
			}
		}
		catch (Exception e) {Log.debug(e);}
	} // constructor

    public void constructMainframe() 
    {
    	Toolkit toolkit = Toolkit.getDefaultToolkit();
    	Dimension scrnSize = toolkit.getScreenSize();
    	// The dialog is sized to three quarters of the screen in each direction, e.g. 1920x1080
    	// gives 1440x810.
    	int frameWidth=scrnSize.width*15/20;
      	int frameHeight=scrnSize.height*15/20;
      	setBounds(new Rectangle(0,0,frameWidth, frameHeight));
    	getContentPane().setLayout(new BorderLayout(0,0));
    	GuiUtils.centerMe(this);

		// toolbar buttons
		connectButton = new JButton(MessagesGui.getString("FtpPanel.connectButton"), Images.CONNECT24);
		connectButton.setHorizontalTextPosition(SwingConstants.CENTER);
		connectButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		connectButton.setActionCommand("connect");
		connectButton.setToolTipText(MessagesGui.getString("FtpPanel.connectTooltip"));
		connectButton.setBorderPainted(false);
		
		saveButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.setActionCommand("save");
		saveButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
		saveButton.setBorderPainted(false);

		saveFireButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
		saveFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveFireButton.setActionCommand("saveFire");
		saveFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
		saveFireButton.setBorderPainted(false);

		newHostButton= new JButton(MessagesGui.getString("FtpProfiles.newHost"),Images.NEW24);
		newHostButton.setHorizontalTextPosition(SwingConstants.CENTER);
		newHostButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		newHostButton.setActionCommand("newHost");
		newHostButton.setToolTipText(MessagesGui.getString("FtpProfiles.newHost"));
		newHostButton.setBorderPainted(false);

		newFireButton= new JButton(MessagesGui.getString("FtpProfiles.newFire"),Images.NEW24);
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
		
		helpButton=new JButton(Images.HELP24);
		helpButton.setActionCommand("help");
		helpButton.setToolTipText(MessagesGui.getString("FtpProfiles.helpTip"));
		helpButton.setBorderPainted(false);

	} // constructMainFrame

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
    encodingLabel = new JLabel("Encoding", SwingConstants.RIGHT);
    
    profileText = new JTextField(20);
    fireProfileText = new JTextField(20);
    hostText = new JTextField(20);
    portText = new JTextField(5);portText.setText("22");
    fireHostText = new JTextField(20);
    userText = new JTextField(10);
    fireUserText = new JTextField(10);
    firePortText = new JTextField(5);
    pvtKeyFileText = new JTextField(20);
    remDirText = new JTextField(20);
    locDirText = new JTextField(20);
    passwordText = new JPasswordField(10);
    pvtKeyPasswordText = new JPasswordField(10);
    firePasswordText = new JPasswordField(10);
    firewallCombo = new JComboBox();
    firewallTypeCombo = new JComboBox(fireTypeItems);
    encodingCombo= new JComboBox(encodingItems);
    // Encoding is editable, so any charset name typed in is saved as it stands. "DEFAULT_ENCODING"
    // is a value, not a charset.
    encodingCombo.setEditable(true);
    secondAuthenticationCombo= new JComboBox(secondAuthenticationItems);
    pvtKeyCheck=new JCheckBox(MessagesGui.getString("SFtpProfiles.useAutCheck"), false);

    int strut=5;
    int biggestLabelSize = Math.max(locDirLabel.getPreferredSize().width, remDirLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, profileLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, hostLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, portLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, userLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, passwordLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, pvtKeyFileLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, pvtKeyPasswordLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, firewallLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, firewallTypeLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, secondAuthenticationLabel.getPreferredSize().width);
    
	// hostPanel
    hostPanel = new JPanel(new BorderLayout());
	hostModel= new DefaultListModel();
	hostList= new JList(hostModel);
	hostList.setPrototypeCellValue("long profile name here");
	hostScrollPane = new JScrollPane(hostList);
	hostPanel.add(hostScrollPane,"West");

	JPanel p1c= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	p1c.add(profileLabel);
	// The strut width is the gap plus the widest label minus this label's width. This lines up
	// every field in the column; for example, a widest label of 80 and this one of 50 gives
	// 5+80-50=35.
	p1c.add(Box.createHorizontalStrut(strut+biggestLabelSize-profileLabel.getPreferredSize().width)); 
	p1c.add(profileText);

	JPanel p1= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	p1.add(hostLabel);
	p1.add(Box.createHorizontalStrut(strut+biggestLabelSize-hostLabel.getPreferredSize().width)); 
	p1.add(hostText);
	p1.add(GuiUtils.getVariableLabel());
	JPanel p1b= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	p1b.add(portLabel);
	p1b.add(Box.createHorizontalStrut(strut+biggestLabelSize-portLabel.getPreferredSize().width)); 
	p1b.add(portText);
	p1b.add(GuiUtils.getVariableLabel());
	JPanel p2= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	p2.add(userLabel);
	p2.add(Box.createHorizontalStrut(strut+biggestLabelSize-userLabel.getPreferredSize().width)); 
	p2.add(userText);
	p2.add(GuiUtils.getVariableLabel());
	JPanel p3= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	p3.add(passwordLabel);
	p3.add(Box.createHorizontalStrut(strut+biggestLabelSize-passwordLabel.getPreferredSize().width)); 
	p3.add(passwordText);
	p3.add(GuiUtils.getVariableLabel());
	JPanel p4= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	p4.add(pvtKeyFileLabel);
	p4.add(Box.createHorizontalStrut(strut+biggestLabelSize-pvtKeyFileLabel.getPreferredSize().width)); 
	p4.add(pvtKeyFileText);
	p4.add(GuiUtils.getVariableLabel());
	p4.add(pvtFileButton);
	JPanel p4b= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	p4b.add(pvtKeyPasswordLabel);
	p4b.add(Box.createHorizontalStrut(strut+biggestLabelSize-pvtKeyPasswordLabel.getPreferredSize().width)); 
	p4b.add(pvtKeyPasswordText);
	JPanel p4a= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	p4a.add(secondAuthenticationLabel);
	p4a.add(Box.createHorizontalStrut(strut+biggestLabelSize-secondAuthenticationLabel.getPreferredSize().width)); 
	p4a.add(secondAuthenticationCombo);

	JPanel p5= new JPanel(new FlowLayout(FlowLayout.LEFT)); 
	p5.add(locDirLabel);
	p5.add(Box.createHorizontalStrut(strut+biggestLabelSize-locDirLabel.getPreferredSize().width)); 
	p5.add(locDirText);
	JPanel p6= new JPanel(new FlowLayout(FlowLayout.LEFT)); 
	p6.add(remDirLabel);
	p6.add(Box.createHorizontalStrut(strut+biggestLabelSize-remDirLabel.getPreferredSize().width)); 
	p6.add(remDirText);
	JPanel p7= new JPanel(new FlowLayout(FlowLayout.LEFT)); 
	p7.add(firewallLabel);
	p7.add(Box.createHorizontalStrut(strut+biggestLabelSize-firewallLabel.getPreferredSize().width)); 
	p7 .add(firewallCombo);
	JPanel p8= new JPanel(new FlowLayout(FlowLayout.LEFT)); 
	p8.add(pvtKeyCheck);
	
	// The grid has 12 rows for the 12 rows added below. Adding a row means raising this count.
	hostSettingsPanel= new JPanel(new GridLayout(12,1));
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

	hostPanel.add(hostSettingsPanel, BorderLayout.CENTER);

	// firePanel
	

    biggestLabelSize = Math.max(fireProfileLabel.getPreferredSize().width, fireHostLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, fireUserLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, firePasswordLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, firewallTypeLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, firePortLabel.getPreferredSize().width);

	firePanel = new JPanel(new BorderLayout());
	fireModel= new DefaultListModel();
	fireList= new JList(fireModel);
	fireList.setPrototypeCellValue("long profile name here");
	fireScrollPane = new JScrollPane(fireList);
	firePanel.add(fireScrollPane,"West");

	fireSettingsPanel= new JPanel(new GridLayout(10,1));
	JPanel q1b= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	q1b.add(fireProfileLabel);
	q1b.add(Box.createHorizontalStrut(strut+biggestLabelSize-fireProfileLabel.getPreferredSize().width)); 
	q1b.add(fireProfileText);
	JPanel q1= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	q1.add(fireHostLabel);
	q1.add(Box.createHorizontalStrut(strut+biggestLabelSize-fireHostLabel.getPreferredSize().width)); 
	q1.add(fireHostText);
	JPanel q2= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	q2.add(fireUserLabel);
	q2.add(Box.createHorizontalStrut(strut+biggestLabelSize-fireUserLabel.getPreferredSize().width)); 
	q2.add(fireUserText);
	JPanel q3= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	q3.add(firePasswordLabel);
	q3.add(Box.createHorizontalStrut(strut+biggestLabelSize-firePasswordLabel.getPreferredSize().width)); 
	q3.add(firePasswordText);
	JPanel q4= new JPanel(new FlowLayout(FlowLayout.LEFT)); 
	q4.add(firewallTypeLabel);
	q4.add(Box.createHorizontalStrut(strut+biggestLabelSize-firewallTypeLabel.getPreferredSize().width)); 
	q4.add(firewallTypeCombo);	
	JPanel q5= new JPanel(new FlowLayout(FlowLayout.LEFT)); 
	q5.add(firePortLabel);
	q5.add(Box.createHorizontalStrut(strut+biggestLabelSize-firePortLabel.getPreferredSize().width)); 
	q5.add(firePortText);
	
	fireSettingsPanel.add(q1b);
	fireSettingsPanel.add(q1);
	fireSettingsPanel.add(q5);
	fireSettingsPanel.add(q2);
	fireSettingsPanel.add(q3);	
	fireSettingsPanel.add(q4);

	JPanel r1= new JPanel(new BorderLayout());
	r1.add(fireSettingsPanel,BorderLayout.CENTER);
	firePanel.add(r1, BorderLayout.CENTER);

	// connPanel 

  	
  	sshContextLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshContext"));
  	cipherLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshCipher"));
  	macLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshMac"));
  	compressionLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshCompression"));
  	publicKeyLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshPublicKey"));
  	keyExchangeLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshKeyExhange"));
  	packetLengthLabel= new JLabel(MessagesGui.getString("SFtpProfiles.sshPacketLength"));
  	channelLimitLabel= new JLabel(MessagesGui.getString("SFtpProfiles.sshChannelLimit"));
  	defaultCheck = new JCheckBox(MessagesGui.getString("SFtpProfiles.sshDefaults"),true);

  	sshContextCombo = new JComboBox(sshContextItems);
  	cipherCombo = new JComboBox(cipherItems);
  	compressionCombo = new JComboBox(compressionItems);
  	macCombo = new JComboBox(macItems);
  	publicKeyCombo = new JComboBox(publicKeyItems);
  	keyExchangeCombo = new JComboBox(keyExchangeItems);
  	channelLimitText = new JTextField("100",4);
  	// The defaults are 100 channels and a packet length of 131072, which is 128 * 1024.
  	packetLengthText=new JTextField("131072",8);
  	
  	biggestLabelSize = Math.max(sshContextLabel.getPreferredSize().width, cipherLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, packetLengthLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, channelLimitLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, macLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, compressionLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, publicKeyLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, keyExchangeLabel.getPreferredSize().width);

    connPanel = new JPanel(new GridLayout(10,1));
  	JPanel c1= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
  	c1.add(defaultCheck);
	JPanel c1a= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	c1a.add(encodingLabel);
	c1a.add(Box.createHorizontalStrut(strut+biggestLabelSize-encodingLabel.getPreferredSize().width)); 
	c1a.add(encodingCombo);
	JPanel c2= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	c2.add(sshContextLabel);
	c2.add(Box.createHorizontalStrut(strut+biggestLabelSize-sshContextLabel.getPreferredSize().width)); 
	c2.add(sshContextCombo);
	JPanel c3= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	c3.add(cipherLabel);
	c3.add(Box.createHorizontalStrut(strut+biggestLabelSize-cipherLabel.getPreferredSize().width)); 
	c3.add(cipherCombo);
	JPanel c4= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
	c4.add(compressionLabel);
	c4.add(Box.createHorizontalStrut(strut+biggestLabelSize-compressionLabel.getPreferredSize().width)); 
	c4.add(compressionCombo);
  	JPanel c5= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
  	c5.add(macLabel);
	c5.add(Box.createHorizontalStrut(strut+biggestLabelSize-macLabel.getPreferredSize().width)); 
  	c5.add(macCombo);
  	JPanel c6= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
  	c6.add(publicKeyLabel);
	c6.add(Box.createHorizontalStrut(strut+biggestLabelSize-publicKeyLabel.getPreferredSize().width)); 
  	c6.add(publicKeyCombo);
  	JPanel c7= new JPanel(new FlowLayout(FlowLayout.LEFT)); 			
  	c7.add(keyExchangeLabel);
	c7.add(Box.createHorizontalStrut(strut+biggestLabelSize-keyExchangeLabel.getPreferredSize().width)); 
  	c7.add(keyExchangeCombo);
	JPanel c8= new JPanel(new FlowLayout(FlowLayout.LEFT)); 
	c8.add(channelLimitLabel);
	c8.add(Box.createHorizontalStrut(strut+biggestLabelSize-channelLimitLabel.getPreferredSize().width)); 
	c8.add(channelLimitText);
  	JPanel c9= new JPanel(new FlowLayout(FlowLayout.LEFT)); 
	c9.add(packetLengthLabel);
	c9.add(Box.createHorizontalStrut(strut+biggestLabelSize-packetLengthLabel.getPreferredSize().width)); 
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
	
	// mainPanel
	mainTabbedPane = new JTabbedPane();
	mainTabbedPane.add(hostPanel, MessagesGui.getString("FtpPanel.hostPanelTabTitle"));
	mainTabbedPane.add(firePanel, MessagesGui.getString("FtpPanel.firePanelTabTitle"));
	mainTabbedPane.add(connPanel, MessagesGui.getString("SFtpProfiles.sshConPanelTabTitle"));
   
}

  	public void constructListeners()
	{
  		try {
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
  			
  			hostText.addMouseListener(new CopyPasteClipboard(hostText)); //MouseListener
  			userText.addMouseListener(new CopyPasteClipboard(userText)); //MouseListener
  			locDirText.addMouseListener(new CopyPasteClipboard(locDirText)); //MouseListener
  			remDirText.addMouseListener(new CopyPasteClipboard(remDirText)); //MouseListener

  			// Every selection change reloads the fields from disk and rewrites the file to record
  			// the last profile. An empty model or a cleared selection returns early because
  			// getSelectedValue() would be null.
  			hostList.addListSelectionListener(new ListSelectionListener() {
  				public void valueChanged(ListSelectionEvent e) {
  					if (hostModel.getSize()==0 || hostList.getSelectedValue()==null) return;
  					String profile = hostList.getSelectedValue().toString();
  					loadProfileData(profile);
  					Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH,null);
  					props.put(lastProfileKey,profile);
  					UtilityMethods.saveProperties(props,Paths.SSH_PROFILES_JSCAPE_FILEPATH,"Host_Data");
  				}
  			});
  			fireList.addListSelectionListener(new ListSelectionListener() {
  				public void valueChanged(ListSelectionEvent e) {
  					if (fireModel.getSize()==0 || fireList.getSelectedValue()==null) return;
  					String profile = fireList.getSelectedValue().toString();
  					loadFireProfileData(profile);
  					Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
  					fireProps.put(lastProfileKey,profile);
  					UtilityMethods.saveProperties(fireProps,Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,"Firewall_Data");
  				}
  			});
  		}
  		catch (Exception e)
  		{
  			JOptionPane.showMessageDialog(null,e.toString(),MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
  			Log.debug(e);    	
  		}    	

  	}
  	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
  	desktop configuration
  	 */
  	public void desktopConfiguration()
  	{
  		JPanel p= new JPanel(new BorderLayout(10,10));
  		p.add(toolBar, BorderLayout.WEST);
  		
  		JPanel p1= new JPanel(); 
  		p1.add(helpButton);
  		p1.add(new FeedBack(this.getClass().getName()).getButton());

  		p.add(p1,BorderLayout.EAST);
  		getContentPane().add(p, BorderLayout.NORTH);
  		getContentPane().add(mainTabbedPane, BorderLayout.CENTER);
  	}

  	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
  	 * SFtpProfiles.selectedExit
  	 * 
  	 * Closes the dialog
  	 */
  	public void selectedExit()
  	{
  		try {
  			dispose();
  		}
  		catch (Exception e) {Log.debug(e); }
  	}

  	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
  	 * SFtpProfiles.actionPerformed
  	 */
  	public void actionPerformed(ActionEvent ae)
  	{ int del,size,ind;
  		try {
  			String cmd = ae.getActionCommand();

  			if (cmd.equals("help"))
  			{
  				new HelpFile(MessagesGui.getString("Automize.sshProfiles"));
  				return;
  			}
  			if (cmd.equals("connect"))
  			{
  				if (hostList.getSelectedIndex()==-1) 
  				{
  					JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.plsSelProMsg"),MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
  					return;
  				}
  				// The current fields are saved before connecting, so the connect thread reads the
  				// edited values from the file.
  				saveHostData();

  				String profile = hostList.getSelectedValue().toString();
  				connect(profile);
  				return;
  			}
  			if (cmd.equals("newHost"))
              {newProfile(); return;}	
  			if (cmd.equals("newFire"))
              {newFirewall(); return;}	  		
  			if (cmd.equals("save"))
              { saveHostData(); return;}
  			if (cmd.equals("saveFire"))
              { saveFirewallData(); mainTabbedPane.setSelectedIndex(0); return;}
  			if (cmd.equals("browseKeyFile"))
              { selectedBrowseKeyFile(); return;}	
  			// Before removing, selection moves to another row: index 0, or index 1 if the first
  			// row is being deleted. The listener then loads a remaining profile instead of the
  			// removed one.
  			if (cmd.equals("deleteProfile"))
  			{
  				size = hostModel.getSize();
                if (size==0) return;  // no profiles
                del = JOptionPane.showConfirmDialog(null,MessagesGui.getString("EmailNotify.confirmDelete"),MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
                // Only an explicit Yes goes on with the delete.
                if(del != JOptionPane.YES_OPTION) return;
                String profile = hostList.getSelectedValue().toString(); 
                ind = hostList.getSelectedIndex();
                if (ind!=0) hostList.setSelectedIndex(0);
                if (ind==0 && size>1) hostList.setSelectedIndex(1);

                hostModel.remove(ind);
                delProfile(profile);
                return;}
  			else if (cmd.equals("deleteFirewallProfile"))
  			{
  				size = fireModel.getSize();
                if (size==0) return;  // no profiles
                del = JOptionPane.showConfirmDialog(null,MessagesGui.getString("EmailNotify.confirmDelete"),MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
                if(del != JOptionPane.YES_OPTION) return;	
                
                String profile = fireList.getSelectedValue().toString(); 
                ind = fireList.getSelectedIndex();
                if (ind!=0) fireList.setSelectedIndex(0);
                if (ind==0 && size>1) fireList.setSelectedIndex(1);

                fireModel.remove(ind);
                
                delFireProfile(profile);
                firewallCombo.removeItem(profile);
                return;}
  	
  	}catch (Exception e) {JOptionPane.showMessageDialog(null,e.toString(),MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
  	            Log.debug(e);
  	}
  	}
  	
  	void selectedBrowseKeyFile ()
  	{
  		JFileChooser chooser = new JFileChooser();
  		int returnVal = chooser.showOpenDialog(this);
  		if (returnVal == JFileChooser.APPROVE_OPTION) {
  			String file=chooser.getSelectedFile().getPath();
  			pvtKeyFileText.setText(file);
  		}
  	}
  	
  	// connects on a timer thread and closes the dialog
  	public void connect(String profile)
  	{
  		try {
  		Timer timer = new Timer();
		SFtpConnectThread Task = new SFtpConnectThread(profile,sftpPanel_jscape);
		timer.schedule(Task,0);
		this.dispose();
  		} catch (Exception e) {Log.debug(e);}
  	}

    /**
     * Each tab gets its own toolbar buttons. The SSH tab reuses the host save button, since its
     * options are stored in the host profile.
     */
    private void mainTabbedPaneChangeListener()
    {
		try{
			mainTabbedPane.addChangeListener(  //if tab changes, show matching buttons
					new ChangeListener() {
						public void stateChanged(ChangeEvent e) {
							if (mainTabbedPane.getSelectedIndex()==0) {
								toolBar.removeAll();
								toolBar.add(connectButton);
								toolBar.addSeparator();
								toolBar.add(saveButton);
								toolBar.addSeparator();
								toolBar.add(newHostButton);
								toolBar.addSeparator();
								toolBar.add(delButton);
								toolBar.revalidate();}
							if (mainTabbedPane.getSelectedIndex()==1) {		
								toolBar.removeAll();
								toolBar.add(connectButton);
								toolBar.addSeparator();
								toolBar.add(saveFireButton);
								toolBar.addSeparator();
								toolBar.add(newFireButton);
								toolBar.addSeparator();
								toolBar.add(delFireButton);
								toolBar.revalidate();}
							if (mainTabbedPane.getSelectedIndex()==2) {
								toolBar.removeAll();
								toolBar.add(connectButton);
								toolBar.addSeparator();
								toolBar.add(saveButton); // for encoding & default save prop
								toolBar.revalidate();}
						}
					} );}
		catch (Exception e){Log.debug(e);}
    }
    

    /**
     * createNewFile is true only when the file did not exist. In that case an empty file is
     * written and the list stays empty. Otherwise every "profile_*" value is listed, sorted by
     * name.
     */
    private void loadHostData()
    {
      try {
    	  Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH,null);
    	  if (new File(Paths.SSH_PROFILES_JSCAPE_FILEPATH).createNewFile()) {
    		  UtilityMethods.saveProperties(props,Paths.SSH_PROFILES_JSCAPE_FILEPATH,"Host_Data");}
    	  else { // file exists
    		  props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH,null);
    		  String key,value;
    		  ArrayList<String> list = new ArrayList<String>();
    		  Enumeration<?> enumer = props.propertyNames();
    		  while (enumer.hasMoreElements()) {
    			  key = (String) enumer.nextElement();
    			  if (key.startsWith(profileKey)) {value=props.getProperty(key); list.add(value);}
    		  }
    		  Collections.sort(list);
    		  for (int i=0;i<list.size();i++) {
    			  value=list.get(i);
    			  hostModel.addElement(value);
    		  }
    	  }
      }
      catch (Exception e){Log.debug(e);}  
    }

    /**
     * Fills both the firewall list and the host tab's firewall combo. The localized "none" entry
     * is added first, but only when the file already existed. After that, the last used firewall
     * profile is reselected; if none is stored, null is passed on.
     */
    private void loadFireData()
    {
      try {
    	  Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
    	  if (new File(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH).createNewFile()) {
    		  UtilityMethods.saveProperties(fireProps,Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,"Firewall_Data");}
    	  else { // file exists
    		  fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
    		  firewallCombo.addItem(Messages.getString("All.none"));
    		  String key,value;
    		  Enumeration<?> enumer = fireProps.propertyNames();
    		  while (enumer.hasMoreElements()) {
    			  key = (String) enumer.nextElement();
    			  if (key.startsWith(profileKey)) { value=fireProps.getProperty(key);
    			                                    fireModel.addElement(value);
    			                                    firewallCombo.addItem(value);}
    		  }
    	  }

    	  String profile = fireProps.getProperty(lastProfileKey);
    	  fireList.setSelectedValue(profile, true);
		  loadFireProfileData(profile); 
      }
      catch (Exception e) {Log.debug(e);}
    }

    /**
     * An empty or cancelled name, or a duplicate one, adds nothing. The port resets to "22" and
     * the firewall to the first entry. The profile is written to disk only when the user saves.
     */
    private void newProfile()
    {
      try {
   	  JTextField tf = new JTextField(10);
   	  String profile = JOptionPane.showInputDialog(tf,MessagesGui.getString("FtpProfiles.enterProfileName"));
	  if (profile==null || profile.length()==0) return;
	  if (! isValidName(profile)) return;

	  hostModel.addElement(profile);
	  hostList.setSelectedValue(profile, true);
	  profileText.setText(profile);
	  if (firewallCombo.getItemCount()>0) firewallCombo.setSelectedIndex(0);
	  pvtKeyCheck.setSelected(false);
	  portText.setText("22");
	  JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpProfiles.enterProfileData"), MessagesGui.getString("FtpProfiles.enterProfileData"),JOptionPane.INFORMATION_MESSAGE);
    }
	  catch (Exception e) {Log.debug(e);}
    }

    
    /**
     * A firewall name is added to the list and to the host tab's firewall combo right away, though
     * it is stored only on save.
     */
    private void newFirewall()
    {
      try {
   	  JTextField tf = new JTextField(10);
	  String profile = JOptionPane.showInputDialog(tf,MessagesGui.getString("FtpProfiles.enterProfileName"));
	  if (profile==null || profile.length()==0) return;
	  if (! isValidFireName(profile)) return;		

	  fireModel.addElement(profile);
	  fireList.setSelectedValue(profile, true);
	  firewallCombo.addItem(profile);
	  firewallTypeCombo.setSelectedIndex(0);
	  JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpProfiles.enterFirewallData"), MessagesGui.getString("FtpProfiles.enterFirewallData"),JOptionPane.INFORMATION_MESSAGE);
    }
	catch (Exception e) {Log.debug(e);}	
    }
  
    /**
     * Returns false only when another "profile_*" entry has exactly this name, a case-sensitive
     * match. A new file or any exception counts as unique.
     */
    boolean isValidName(String profile)
    {
      try {
      Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH,null);
      if (new File(Paths.SSH_PROFILES_JSCAPE_FILEPATH).createNewFile()) return true; // this is a new file so we know the name is not a dup
     
      props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH,null);
      String key, value;
      Enumeration<?> enumer = props.propertyNames();
      while (enumer.hasMoreElements()) {
    	  key = (String) enumer.nextElement();
    	  if (key.startsWith(profileKey)) { 
    		  value=props.getProperty(key);
    		  if (value.equals(profile)){return false;} }
      }
      return true; }
      catch (Exception e) {Log.debug(e); return true;} // assume unique
    }
  
    /**
     * Does the duplicate check against the firewall file, with the same rule that exceptions count
     * as unique.
     */
    public boolean isValidFireName(String profile)
    {
      try{
      Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
      if (new File(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH).createNewFile()) return true;
    	   
      fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
      String key, value;
      Enumeration<?> enumer = fireProps.propertyNames();
      while (enumer.hasMoreElements()) {
    	  key = (String) enumer.nextElement();
    	  if (key.startsWith(profileKey)) { 
    		  value=fireProps.getProperty(key);
    		  if (value.equals(profile)){return false;} }
      }
      return true;
      }
      catch (Exception e) {Log.debug(e); return true;} // assume unique
    }



    /**
     * Saves the profile under the name in the text field. If that name differs from the selected
     * list entry, it is treated as a rename: the old keys are deleted and the list entry is
     * replaced. The new profile is written first, so a failed delete never loses the data.
     */
    private void saveHostData()
    {
    	try {
    		String profile, profile_old;

    		profile = profileText.getText();
    		profile_old=profile;
    		if (hostList.getSelectedValue()!=null) profile_old = hostList.getSelectedValue().toString();
    		saveHostProfile(profile);  

    		if (! profile.equals(profile_old)) {
    			delProfile(profile_old);		
    			hostModel.removeElement(profile_old);
    			hostModel.addElement(profile); 
    			hostList.setSelectedValue(profile, true);
    		}
    	}
    	catch (Exception e) {Log.debug(e); throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e); }
    }

	/**
	 * Writes every host field under "<profile><suffix>" and marks this profile as last used. The
	 * list entry "profile_<name>" holds the display name that loadHostData scans for. The whole
	 * file is loaded and rewritten on each save.
	 */
	private void saveHostProfile(String profile)
	{
	   try{
	    Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH,null);
		String key=profileKey+profile;
		String value=profile;
		props.put(key,value);
		key=lastProfileKey;
		props.put(key,profile);
		key = profile+hostKey;
		value = hostText.getText();
		props.put(key,value);
		key = profile+portKey;
		value = portText.getText();
		props.put(key,value);
		key = profile+usernameKey;
		value = userText.getText();
		props.put(key,value);
		key = profile+passwordKey;
		value = new String(passwordText.getPassword());
		// Passwords are encrypted only when the global setting is "true". Loading decodes only
		// values starting with "***", so both plain and encrypted values are read back.
		if (SettingsWindow.encryptPasswords().equals("true"))
		{
			value=PasswordEncDec.encryptPassword(value);
		}
		props.put(key,value);
		key = profile+locDirKey;
		value = locDirText.getText();
		props.put(key,value);
		key = profile+remDirKey;
		value = remDirText.getText();
		props.put(key,value);
		
		key = profile+usePvtKey;
		value = (new Boolean(pvtKeyCheck.isSelected())).toString();
		props.put(key,value);

		key = profile+pvtFileKey;
		value = pvtKeyFileText.getText();
		props.put(key,value);
		
		key = profile+pvtFilePasswordKey;
		value = new String(pvtKeyPasswordText.getPassword());
		if (SettingsWindow.encryptPasswords().equals("true"))
		{
			value=PasswordEncDec.encryptPassword(value);
		}

		props.put(key,value);

		key = profile+secondAuthenticationKey;
		// The second authentication value is stored as the item text, one of the
		// secondAuthenticationItems constants. loadProfileData falls back to
		// "NO_SECOND_AUTHENTICATION".
		value = secondAuthenticationCombo.getSelectedItem().toString();
		props.put(key,value);
		
		key = profile+firewallKey;
		// With nothing selected, the first firewall item is chosen so getSelectedItem() has a
		// value. If the combo is empty this still yields null and the save fails in the catch.
		if (firewallCombo.getSelectedIndex()==-1 && firewallCombo.getItemCount()>0) firewallCombo.setSelectedIndex(0);
		value=firewallCombo.getSelectedItem().toString();
		// The localized "none" label is stored as the fixed key "All.none", so the saved value
		// does not depend on the UI language.
		if (value.equals(Messages.getString("All.none"))) 
		{
			value="All.none";
		}
		props.put(key,value);
	    key = profile + defaultsKey;
	    value = new Boolean(defaultCheck.isSelected()).toString();
	    props.put(key,value);
		
	    key = profile+encodingKey;
		value = encodingCombo.getSelectedItem().toString();
		props.put(key,value);
		key = profile+sshContextKey;
		value = sshContextCombo.getSelectedItem().toString();
		props.put(key,value);
		key = profile+cipherKey;
		value = cipherCombo.getSelectedItem().toString();
		props.put(key,value);
		key = profile+compressionKey;
		value = compressionCombo.getSelectedItem().toString();
		props.put(key,value);
		key = profile+macKey;
		value = macCombo.getSelectedItem().toString();
		props.put(key,value);
		key = profile+publicKeyKey;
		value = publicKeyCombo.getSelectedItem().toString();
		props.put(key,value);
		key = profile+keyExchangeKey;
		value = keyExchangeCombo.getSelectedItem().toString();
		props.put(key,value);
		key = profile+channelLimitKey;
		value = channelLimitText.getText();
		props.put(key,value);
		key = profile+packetLengthKey;
		value = packetLengthText.getText();
		props.put(key,value);
		
	    UtilityMethods.saveProperties(props,Paths.SSH_PROFILES_JSCAPE_FILEPATH,"Host_Data");
	   } catch (Exception e){Log.debug(e); throw new RuntimeException(e); }
	}
	
    /**
     * Does for firewall profiles what saveHostData does for hosts. When the name field differs
     * from the selection, the old keys and list entry are replaced by the new name.
     */
    private void saveFirewallData()
      {
    	try {
    		String profile, profile_old;

    		profile = fireProfileText.getText();
    		profile_old=profile;
    		if (fireList.getSelectedValue()!=null) profile_old = fireList.getSelectedValue().toString();
    		saveFirewallProfile(profile);

    		if (! profile.equals(profile_old)) { // if renamed
    			delFireProfile(profile_old);
    			fireModel.removeElement(profile_old);
    			fireModel.addElement(profile); 
    			fireList.setSelectedValue(profile, true);
    			firewallCombo.addItem(profile);
    			firewallCombo.removeItem(profile_old);
    		}
    	}
    	catch (Exception e) {Log.debug(e); } 
 }  
        
    /**
     * Firewall keys use the same "<profile><suffix>" scheme in a separate file. The type is stored
     * under "_type", and the firewall is also recorded as the last used profile.
     */
    private void saveFirewallProfile(String profile)
      {
        try {
    	  Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
    	  String key=profileKey+profile;
    	  String value=profile;
    	  fireProps.put(key,value);
    	  key=lastProfileKey;
    	  fireProps.put(key,value);
    	  key = profile+hostKey;
    	  value = fireHostText.getText();
    	  fireProps.put(key,value);
    	  key = profile+portKey;
    	  value = firePortText.getText();
    	  fireProps.put(key,value);
    	  key = profile+firewallTypeKey;
    	  value = firewallTypeCombo.getSelectedItem().toString();
    	  fireProps.put(key,value);
    	  key = profile+usernameKey;
    	  value = fireUserText.getText();
    	  fireProps.put(key,value);
    	  key = profile+passwordKey;
    	  value = new String(firePasswordText.getPassword());
    	  if (SettingsWindow.encryptPasswords().equals("true"))
    	  {
    		value=PasswordEncDec.encryptPassword(value);
    	}
    	  fireProps.put(key,value);
    	  
    	  UtilityMethods.saveProperties(fireProps,Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,"Firewall_Data");
        }
        catch (Exception e){Log.debug(e);} 
      }
  
      /**
       * Fills the host tab from the stored profile. Keys are the profile name plus a suffix, e.g.
       * profile "web" gives "web_host" and "web_port". A missing port shows "22". A stored
       * password that starts with "***" is decoded first; any other value is shown as stored.
       */
      private void loadProfileData(String profile)
      {
  	  try {
  	 	  Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH,null);

          profileText.setText(profile);
  	      hostText.setText(props.getProperty(profile+hostKey,""));
  	      portText.setText(props.getProperty(profile+portKey,"22"));
  	      userText.setText(props.getProperty(profile+usernameKey,""));
  	      String password=props.getProperty(profile+passwordKey,"");
  	      if (password.startsWith("***")) password=PasswordEncDec.decodePassword(password);
  	      passwordText.setText(password);
  	      // The usePvtKey value is stored as the text "true" or "false" and parsed back here,
  	      // defaulting to false.
  	      pvtKeyCheck.setSelected(new Boolean(props.getProperty(profile+usePvtKey,"false")));
  	      pvtKeyFileText.setText(props.getProperty(profile+pvtFileKey,""));
  	      password=props.getProperty(profile+pvtFilePasswordKey,"");
	      if (password.startsWith("***")) password=PasswordEncDec.decodePassword(password);
	      pvtKeyPasswordText.setText(password);
	      secondAuthenticationCombo.setSelectedItem(props.getProperty(profile+secondAuthenticationKey,"NO_SECOND_AUTHENTICATION"));
          locDirText.setText(props.getProperty(profile+locDirKey,""));
          remDirText.setText(props.getProperty(profile+remDirKey,""));
          // An empty or "All.none" firewall value selects the localized "none" entry. Otherwise the stored name
          // is selected, and a name no longer in the combo leaves the selection unchanged.
          String firewall = props.getProperty(profile+firewallKey,"");
  	      if (firewall.equals("") || firewall.equals("All.none")) 
  	      {
  	    	  firewallCombo.setSelectedItem(Messages.getString("All.none"));
  	      }
  	      else
  	      {
  	    	  firewallCombo.setSelectedItem(firewall); 
  	      }
  		    // Profiles saved without the SSH defaults key stop here, so the connection tab keeps
  		    // whatever the last loaded profile or the field defaults left there.
  		    String defaults=props.getProperty(profile+defaultsKey);
  	        if (defaults==null)
  	        {
  	        	return;
  	        }
  		   defaultCheck.setSelected(new Boolean(defaults));
  		    encodingCombo.setSelectedItem(props.getProperty(profile+encodingKey,"DEFAULT_ENCODING"));
  		    // The keys for context, cipher, compression, MAC, public key and key exchange are read
  		    // with no default. If one is missing, null is passed to the combo or text field.
  		    sshContextCombo.setSelectedItem(props.getProperty(profile+sshContextKey));
  		    cipherCombo.setSelectedItem(props.getProperty(profile+cipherKey));
  		    compressionCombo.setSelectedItem(props.getProperty(profile+compressionKey));
  		    macCombo.setSelectedItem(props.getProperty(profile+macKey));
  		    publicKeyCombo.setSelectedItem(props.getProperty(profile+publicKeyKey));
  		    keyExchangeCombo.setSelectedItem(props.getProperty(profile+keyExchangeKey));
  		    channelLimitText.setText(props.getProperty(profile+channelLimitKey));
  		    packetLengthText.setText(props.getProperty(profile+packetLengthKey));
  		    
  	  }
  	  catch (Exception e){Log.debug(e);}     
      }
  
      /**
       * A missing firewall port shows "80", where host profiles fall back to "22".
       */
      private void loadFireProfileData(String profile)
        {
    	try {
    	  Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
    	  
          fireProfileText.setText(profile);
    	  fireHostText.setText(fireProps.getProperty(profile+hostKey,""));
    	  firePortText.setText(fireProps.getProperty(profile+portKey,"80"));
    	  fireUserText.setText(fireProps.getProperty(profile+usernameKey,""));
    	  String password=fireProps.getProperty(profile+passwordKey,"");
    	  if (password.startsWith("***")) password=PasswordEncDec.decodePassword(password);
    	  firePasswordText.setText(password);
    	  firewallTypeCombo.setSelectedItem(fireProps.getProperty(profile+firewallTypeKey,"HTTP"));
    	}
    	catch (Exception e){Log.debug(e);}     
       }
  
       /*~~~~~~~~~~~~~~~~~~~~~~~~~~
       delProfile
        */
       private void delProfile(String profile)
       {
    	 try {
    	  Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH,null);

          props.remove(profileKey+profile);
    	  props.remove(profile+hostKey);
    	  props.remove(profile+portKey);
    	  props.remove(profile+usernameKey);
    	  props.remove(profile+passwordKey);
    	  props.remove(profile+usePvtKey);
    	  props.remove(profile+pvtFileKey);
    	  props.remove(profile+pvtFilePasswordKey);
    	  props.remove(profile+secondAuthenticationKey);
    	  props.remove(profile+locDirKey);
    	  props.remove(profile+remDirKey);
    	  props.remove(profile+firewallKey);
    	  props.remove(profile+defaultsKey);
    	  props.remove(profile+sshContextKey);
    	  props.remove(profile+channelLimitKey);
    	  props.remove(profile+packetLengthKey);
    	  props.remove(profile+cipherKey);
    	  props.remove(profile+compressionKey);
    	  props.remove(profile+macKey);
    	  props.remove(profile+publicKeyKey);
    	  props.remove(profile+keyExchangeKey);

    	
        UtilityMethods.saveProperties(props,Paths.SSH_PROFILES_JSCAPE_FILEPATH,"Host_Data");
    	 }
    	 catch (Exception e){Log.debug(e);}
       }
  
       /*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
       delFireProfile
        */
       private void delFireProfile(String profile)
       {  
    	 try {
    	  Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
    	   
          fireProps.remove(profileKey+profile);
    	  fireProps.remove(profile+hostKey);
    	  fireProps.remove(profile+usernameKey);
    	  fireProps.remove(profile+passwordKey);
    	  fireProps.remove(profile+portKey);
    	  fireProps.remove(profile+firewallTypeKey);
    	   	
    	  UtilityMethods.saveProperties(fireProps,Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,"Firewall_Data");
       }
       catch (Exception e){Log.debug(e);}
    }

}
