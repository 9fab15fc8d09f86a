/*
 * Swing dialog that edits SSH host profiles and firewall profiles (HTTP, SOCKS5 or SOCKS4 types),
 * and keeps each kind in its own properties file. The constructor builds the widgets and layout,
 * wires the listeners, then fills both lists from the files. Selecting a list entry loads that
 * profile's fields and records its name under last_profile. Each profile is stored as a listing
 * key (profile_ plus the name, valued with the name) plus one key per field, made of the name and
 * a suffix. Save, rename and delete all reread the file, change those keys and write the whole
 * file back. The host tab's firewall combo mirrors the firewall list, so firewall data is loaded
 * before host data.
 */
package com.galbelor.gui.mods.sftp.maverick;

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
 * Modal dialog with three tabs: host profiles, firewall profiles, and SSH settings that are saved
 * as part of the selected host profile. It is its own ActionListener for the toolbar, browse and
 * help buttons, and dispatches on the action command strings set in constructMainframe.
 */
public class SFtpProfiles2  extends JDialog implements ActionListener {

  
	private static final long serialVersionUID = 1L;
	/**
	 * Tab indices are fixed by the order in constructCenter: 0 is hosts, 1 is firewalls, 2 is SSH
	 * settings. The tab change listener and the saveFire branch of actionPerformed depend on these
	 * numbers.
	 */
	private JTabbedPane mainTabbedPane;
	private JPanel hostPanel;
	private JPanel hostSettingsPanel;
	private JPanel firePanel;
	private JPanel fireSettingsPanel;
	private JPanel connPanel;
	/**
	 * Static, so this field holds the list of whichever dialog ran constructCenter most recently.
	 * The same applies to fireList.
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
	/**
	 * Holds the localized none entry at index 0, followed by the firewall profile names.
	 * loadFireData fills it, newFirewall appends to it and firewall deletion removes from it.
	 */
	private JComboBox firewallCombo;
	private JComboBox firewallTypeCombo;
	/**
	 * Stored as the text true or false under the _usePvtKey suffix, and read back with a default
	 * of false.
	 */
	private JCheckBox pvtKeyCheck;
	private JToolBar toolBar;
	private JButton newHostButton;
	private JButton newFireButton;
	private JButton saveButton;
	private JButton saveFireButton;
	private JButton delButton;
	private JButton closeButton;
	private JButton delFireButton;
	private JButton helpButton;
	private JButton pvtFileButton;
	
	// variables for SSh Connection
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
	/**
	 * Starts checked. Its state is stored under _sshDefaults, and whether that key exists decides
	 * if loadProfileData restores any SSH tab value at all.
	 */
	private JCheckBox defaultCheck;

	// Private Attributes Declarations
	private DefaultListModel hostModel;
	private DefaultListModel fireModel;
	
	public static String profile;
	
	/**
	 * Written each time a list entry is selected or a profile is saved, in whichever file that
	 * list uses. loadFireData reads it back to reselect the last firewall profile.
	 */
	public static final String lastProfileKey = "last_profile";
	/**
	 * Listing key prefix: profile_ plus a name maps to that name. Only keys with this prefix count
	 * as profile names when the lists are filled and when names are checked for duplicates.
	 */
	public static final String profileKey = "profile_";
	/**
	 * Field key suffixes appended to a profile name, so profile web stores its host under web_host
	 * and its port under web_port. None of the suffixes has a second underscore, and delProfile's
	 * key match depends on that.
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
	
	/**
	 * Index 0, HTTP, is what newFirewall selects, and it is also the loader's fallback type.
	 */
	Object[] fireTypeItems = {"HTTP", "SOCKS5", "SOCKS4"};
	
	// Static Attributes Declarations
	  
	public static final String SSH1                                 = "SSH1"; 
	public static final String SSH2                                 = "SSH2";
	public static final String COMPRESSION_NONE                     = "none";
	public static final String COMPRESSION_ZLIB                     = "zlib";
	public static final String HMAC_MD5                             = "hmac-md5";
	public static final String HMAC_SHA1                            = "hmac-sha1";
	public static final String PUBLIC_KEY_SSHDSS                    = "ssh-dss";
	public static final String PUBLIC_KEY_SSHRSA                    = "ssh-rsa";
	public static final String KEX_DIFFIE_HELLMAN_GROUP1_SHA1       = "diffie-hellman-group1-sha1";
	public static final String KEX_DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1 = "diffie-hellman-group-exchange-sha1";
	public static final String CIPHER_BLOWFISH_CBC                  = "blowfish-cbc";
	public static final String CIPHER_TRIPLEDES_CBC                 = "3des-cbc";
	
	/**
	 * The encoding combo is editable, so a saved encoding can be any typed text. DEFAULT_ENCODING
	 * is the first item and also the loader's fallback.
	 */
	private String[] encodingItems = {"DEFAULT_ENCODING", "UTF-8", "UTF-16",
											"ISO-8859-1", "US-ASCII"};
    /**
     * A JComboBox built from an array selects its first item, so these first entries are the
     * starting choices. The stored values are the strings themselves, so changing a constant
     * changes which saved values can be restored.
     */
    Object[] sshContextItems = {SSH2, SSH1};
	Object[] compressionItems = {COMPRESSION_NONE, COMPRESSION_ZLIB};
	Object[] macItems = {HMAC_MD5, HMAC_SHA1};
	Object[] publicKeyItems = {PUBLIC_KEY_SSHDSS, PUBLIC_KEY_SSHRSA};
	Object[] keyExchangeItems = {KEX_DIFFIE_HELLMAN_GROUP1_SHA1, KEX_DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1};
	Object[] cipherItems = {CIPHER_BLOWFISH_CBC, CIPHER_TRIPLEDES_CBC};
	/**
	 * NO_SECOND_AUTHENTICATION is also the value loadProfileData uses when a profile has no stored
	 * choice.
	 */
	Object[] secondAuthenticationItems = {"NO_SECOND_AUTHENTICATION", "PASSWORD_BASED", "PRIVATE_KEY"};
	
    /**
     * The build steps must run in this order. constructMainframe creates the buttons and toolbar,
     * and constructCenter the fields, list models and tabbed pane. constructListeners attaches to
     * components from both, and desktopConfiguration places the toolbar and tabs. An exception in
     * any step is logged and leaves the dialog partly built.
     */
    public SFtpProfiles2()
    {
    	
        setTitle(MessagesGui.getString("Automize.sshProfiles") + " (Maverick Library)"); 
        setModal(true);
 		
        try {
	    	constructMainframe();
	    	constructCenter();
	    	constructListeners();
	    	desktopConfiguration();
	        pack();
	        addWindowListener(new WindowAdapter() 
	        {
	            public void windowClosing(WindowEvent e) 
	            {
	                selectedExit();
	            }
	          });
	
			// Firewall names must be in firewallCombo before any host profile is loaded, because
			// loadProfileData picks the stored firewall by name from that combo.
			loadFireData();	                
			loadHostData();
			setVisible(true);
			new HelpFile(this);

			if (hostModel.size() == 0)
				newProfile();
			}
		 catch (Exception e) {
			Log.debug(e);
		}
    }
    
    /**
     * Sizes the dialog to three quarters of the screen in integer arithmetic, multiplying before
     * dividing. On 1366 by 768 the width is 1366*15/20 = 20490/20 = 1024 and the height 768*15/20
     * = 576; then the dialog is centered. Every toolbar button is created here with its text under
     * its icon and tagged with the command that actionPerformed matches.
     */
    public void constructMainframe() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        int frameWidth = scrnSize.width * 15 / 20;
        int frameHeight = scrnSize.height * 15 / 20;
        setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
        getContentPane().setLayout(new BorderLayout(0, 0)); // HGap VGap
        GuiUtils.centerMe(this);
       
		//save button
		saveButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.setActionCommand("save");
        saveButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
        saveButton.setBorderPainted(false);
        
		//save firewall button
		saveFireButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
		saveFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveFireButton.setActionCommand("saveFire");
        saveFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
        saveFireButton.setBorderPainted(false);
        
        //new button
        newHostButton = new JButton(MessagesGui.getString("FtpProfiles.newHost"), Images.NEW24);
		newHostButton.setHorizontalTextPosition(SwingConstants.CENTER);
		newHostButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		newHostButton.setActionCommand("newHost");
        newHostButton.setToolTipText(MessagesGui.getString("FtpProfiles.newHost"));
        newHostButton.setBorderPainted(false);
        
        //new firewall button
        newFireButton = new JButton(MessagesGui.getString("FtpProfiles.newFire"), Images.NEW24);
		newFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
		newFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		newFireButton.setActionCommand("newFire");
        newFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.newFire"));
        newFireButton.setBorderPainted(false);
        
		//delete profile button
		delButton = new JButton(MessagesGui.getString("All.deleteProfile"), Images.CUT24);
		delButton.setHorizontalTextPosition(SwingConstants.CENTER);
		delButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		delButton.setActionCommand("deleteProfile");
        delButton.setBorderPainted(false);
        
		//delete firewall profile button
		delFireButton = new JButton(MessagesGui.getString("All.deleteProfile"), Images.CUT24);
		delFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
		delFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		delFireButton.setActionCommand("deleteFirewallProfile");
        delFireButton.setBorderPainted(false);

        //browse key file button
        pvtFileButton = new JButton(Images.MESSAGE24);
        pvtFileButton.setActionCommand("browseKeyFile");
        pvtFileButton.setBorderPainted(false);
        
		//close button
		closeButton = new JButton(MessagesGui.getString("All.close"), Images.EXIT24);
		closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		closeButton.setActionCommand("close");
        closeButton.setToolTipText(MessagesGui.getString("FtpProfiles.closeTooltip"));
        closeButton.setBorderPainted(false);
        
        //close button adapter
        closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
        });
  			
        //toolbar on left of main frame
        toolBar = new JToolBar();
        toolBar.addSeparator();
        toolBar.add(saveButton);
		toolBar.add(newHostButton);
		toolBar.add(delButton);
        toolBar.add(closeButton);
        toolBar.setBorderPainted(false);
      
        // help button
        helpButton = new JButton(Images.HELP24);
        helpButton.setActionCommand("help");
        helpButton.setToolTipText(MessagesGui.getString("FtpProfiles.helpTip"));
        helpButton.setBorderPainted(false);

    }
    
    /**
     * Releases the dialog, which also ends a modal setVisible call.
     */
    protected void close() {
    	
    	dispose();
    	
	}

	/**
	 * Builds the three tab panels. Each row is a left-aligned FlowLayout panel of label, strut and
	 * field. The strut width strut - labelWidth + biggestLabelSize pads every label to the widest
	 * one plus 5 pixels. With a widest label of 120 and a 40-pixel label the strut is 85, so every
	 * field starts 125 pixels in.
	 */
	public void constructCenter() {

		// host panel browse key file, second authentication
        profileLabel =  new JLabel(MessagesGui.getString("All.profileLabel"));
        fireProfileLabel =  new JLabel(MessagesGui.getString("FtpProfiles.firewallLabel"));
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
        encodingLabel = new JLabel("Encoding", JLabel.RIGHT);
        
        // 22 is shown here at build time, set again by newProfile, and used as the loader's
        // fallback port.
        profileText = new JTextField(20);
        fireProfileText = new JTextField(20);
        hostText = new JTextField(20);
        portText = new JTextField(5);
        portText.setText("22");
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
        encodingCombo = new JComboBox(encodingItems);
        encodingCombo.setEditable(true);
        
        secondAuthenticationCombo = new JComboBox(secondAuthenticationItems);
        pvtKeyCheck = new JCheckBox(MessagesGui.getString("SFtpProfiles.useAutCheck"), false);

     // now I want to line up the text fields 
        // first I get the width of the longest label
        int strut = 5;
        // The host tab's alignment width is the largest preferred width among these labels. The
        // firewall and SSH tabs compute their own value further down.
        int biggestLabelSize = Math.max (locDirLabel.getPreferredSize().width, remDirLabel.getPreferredSize().width);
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
        
        hostPanel = new JPanel(new BorderLayout());
       
        hostModel = new DefaultListModel();
        hostList = new JList(hostModel);
        // The prototype string fixes the cell width, so the list's width does not depend on the
        // length of the actual profile names.
        hostList.setPrototypeCellValue("long profile name here");
        hostScrollPane = new JScrollPane(hostList);
        hostPanel.add(hostScrollPane,"West");
        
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
        

        // Twelve rows for exactly twelve row panels. The order here sets the screen order, which
        // puts the private key checkbox between the password row and the key file row.
        hostSettingsPanel = new JPanel(new GridLayout(12, 1));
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
        

        hostPanel.add(hostSettingsPanel,"Center");
        
        
        // firewall panel
        
        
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
        firePanel.add(fireScrollPane,"West");
        
        // Ten rows with only six row panels. GridLayout keeps the row count, so each row gets a
        // tenth of the height and four empty rows stay at the bottom.
        fireSettingsPanel = new JPanel(new GridLayout(10, 1));
        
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
        

        fireSettingsPanel.add(q1b);
        fireSettingsPanel.add(q1);
        fireSettingsPanel.add(q5);
        fireSettingsPanel.add(q2);
        fireSettingsPanel.add(q3);
        fireSettingsPanel.add(q4);

        JPanel r1 = new JPanel(new BorderLayout());
        r1.add(fireSettingsPanel, "Center");
        firePanel.add(r1, "Center");
        
       
        
        // connection panel
        sshContextLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshContext"));
        cipherLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshCipher"));
        macLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshMac"));
        compressionLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshCompression"));
        publicKeyLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshPublicKey"));
        keyExchangeLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshKeyExhange"));
        packetLengthLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshPacketLength"));
        channelLimitLabel = new JLabel(MessagesGui.getString("SFtpProfiles.sshChannelLimit"));
        
        // These starting values stay on screen until a profile that has saved SSH settings is
        // loaded.
        defaultCheck = new JCheckBox(MessagesGui.getString("SFtpProfiles.sshDefaults"), true);
        sshContextCombo = new JComboBox(sshContextItems);
        cipherCombo = new JComboBox(cipherItems);
        compressionCombo = new JComboBox(compressionItems);
        macCombo = new JComboBox(macItems);
        publicKeyCombo = new JComboBox(publicKeyItems);
        keyExchangeCombo = new JComboBox(keyExchangeItems);        
        channelLimitText = new JTextField("100",4);
        packetLengthText = new JTextField("131072",8);

        biggestLabelSize = Math.max(sshContextLabel.getPreferredSize().width, cipherLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, packetLengthLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, channelLimitLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, macLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, compressionLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, publicKeyLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, keyExchangeLabel.getPreferredSize().width);

        // Ten rows for the ten row panels c1 to c9, including c1a.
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
        
        
		//main tabbed pane
		mainTabbedPane = new JTabbedPane();
		mainTabbedPane.add(hostPanel, MessagesGui
				.getString("FtpPanel.hostPanelTabTitle"));
		mainTabbedPane.add(firePanel, MessagesGui
				.getString("FtpPanel.firePanelTabTitle"));
		mainTabbedPane.add(connPanel, MessagesGui
				.getString("SFtpProfiles.sshConPanelTabTitle"));	
    }
    
    /**
     * Must run after constructMainframe and constructCenter, because it attaches to their
     * components. The new, save, delete, browse and help buttons route to actionPerformed, and
     * list selections load the chosen profile and persist its name. Any exception is shown in an
     * error dialog and logged.
     */
    public void constructListeners() {
        try {
        	mainTabbedPaneChangeListener();

        	newHostButton.addActionListener(this);
        	newFireButton.addActionListener(this);
            saveButton.addActionListener(this);
            saveFireButton.addActionListener(this);
            delButton.addActionListener(this);
            delFireButton.addActionListener(this);
            pvtFileButton.addActionListener(this);
            helpButton.addActionListener(this);
            // Clipboard mouse handling is added to these four text fields only, not to the port,
            // the password fields or the firewall tab.
            hostText.addMouseListener(new CopyPasteClipboard(hostText));
            userText.addMouseListener(new CopyPasteClipboard(userText));
            locDirText.addMouseListener(new CopyPasteClipboard(locDirText));
            remDirText.addMouseListener(new CopyPasteClipboard(remDirText));
            hostList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
					// Guards against events from an empty model or a cleared selection, where
					// getSelectedValue() is null.
					if (hostModel.getSize() == 0 || hostList.getSelectedValue() == null)
						return;
					// Runs for every selection change, including the ones made in code by
					// newProfile, rename after save, and deletion. Each one rereads the host file
					// and writes it back with the new last_profile value.
					String profile = hostList.getSelectedValue().toString();
					loadProfileData(profile);
					Properties props = UtilityMethods.loadProperties(
							Paths.SSH_PROFILES_FILEPATH, null);
					props.put(lastProfileKey, profile);
					UtilityMethods.saveProperties(props,
							Paths.SSH_PROFILES_FILEPATH, "Host_Data");
                }
            });
            
            fireList.addListSelectionListener(new ListSelectionListener() {
            	
                public void valueChanged(ListSelectionEvent e) {
					if (fireModel.getSize() == 0 || fireList.getSelectedValue() == null)
						return;
					// Same as the host listener, but it reads and writes the firewall file.
					String profile = fireList.getSelectedValue().toString();
					loadFireProfileData(profile);
					Properties fireProps = UtilityMethods.loadProperties(
							Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
					fireProps.put(lastProfileKey, profile);
					UtilityMethods.saveProperties(fireProps,
							Paths.SSH_FIREWALL_PROFILES_FILEPATH,
							"Firewall_Data");
                }
            });
       
                    } catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui
					.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}   
    }
	
    /**
     * Lays out the top strip, with the toolbar on the left and the help and feedback buttons on
     * the right, above the tabbed pane. The feedback button is given this class's name.
     */
    public void desktopConfiguration() {
        JPanel p = new JPanel(new BorderLayout(10, 10));
       
        p.add(toolBar, BorderLayout.WEST);

        JPanel p1 = new JPanel();
        p1.add(helpButton);
        p1.add((new FeedBack(this.getClass().getName())).getButton());

        //add p1 to p
        p.add(p1, BorderLayout.EAST);
        
        getContentPane().add(p,BorderLayout.NORTH);
        getContentPane().add(mainTabbedPane, BorderLayout.CENTER);
    }
  
    /**
     * Called from windowClosing. It only disposes of the dialog; unsaved edits are dropped.
     */
    public void selectedExit() {
        try {
            dispose();
        } catch (Exception e) {
            Log.debug(e);
        }
    }
        
    /**
     * Any exception from a branch is caught below, shown in an error dialog and logged, so one
     * failing command does not break the dialog.
     */
    public void actionPerformed(ActionEvent ae) {
         
        try {
            String cmd = ae.getActionCommand();

            if (cmd.equals("help")) {
                new HelpFile(MessagesGui.getString("Automize.sshProfiles"));
                
            } else if (cmd.equals("newHost")) {
            	newProfile();                 
            } else if (cmd.equals("newFire")) {
            	newFirewall();
			}
            else if (cmd.equals("save")) {
            	saveHostData();
			} else if (cmd.equals("saveFire")) {
				saveFirewallData();
				// Switching to index 0 fires the tab change listener, which puts the host buttons
				// back in the toolbar.
				mainTabbedPane.setSelectedIndex(0);
            } else if (cmd.equals("browseKeyFile")) {
				selectedBrowseKeyFile();
            }else if (cmd.equals("deleteProfile")){
				int size = hostModel.getSize();
				if (size == 0)
					return;
				int del = JOptionPane.showConfirmDialog(null, MessagesGui
						.getString("EmailNotify.confirmDelete"), MessagesGui
						.getString("EmailNotify.confirmDelete"),
						JOptionPane.YES_NO_OPTION);
				// In a YES_NO dialog, anything but YES_OPTION, including closing the dialog
				// (CLOSED_OPTION, -1), keeps the profile.
				if (del != JOptionPane.YES_OPTION)
					return;

				// Selection moves before removal so a neighbour becomes current. With [a, b, c],
				// deleting b (index 1) selects a. Deleting a (index 0) selects b, which is at
				// index 0 once a is gone. With a single entry the list just becomes empty.
				String profile = hostList.getSelectedValue().toString();
                 
				int ind = hostList.getSelectedIndex();
				if (ind != 0)
					hostList.setSelectedIndex(0);
				if ((ind == 0) && (size > 1))
					hostList.setSelectedIndex(1);
                
				// By this time the selection listener has already loaded the neighbour and written
				// it as last_profile, so delProfile only removes the deleted profile's own keys.
				hostModel.remove(ind);
				delProfile(profile);
			} else if (cmd.equals("deleteFirewallProfile")) {
				int size = fireModel.getSize();
				if (size == 0)
					return;
				int del = JOptionPane.showConfirmDialog(null, MessagesGui
						.getString("EmailNotify.confirmDelete"), MessagesGui
						.getString("EmailNotify.confirmDelete"),
						JOptionPane.YES_NO_OPTION);
				if (del != JOptionPane.YES_OPTION)
					return;

				// Same selection shift as for host profiles, applied to the firewall list.
				String profile = fireList.getSelectedValue().toString();
				
				int ind = fireList.getSelectedIndex();
				if (ind != 0)
					fireList.setSelectedIndex(0);
				if ((ind == 0) && (size > 1))
					fireList.setSelectedIndex(1);
                
				fireModel.remove(ind);
				delFireProfile(profile);
				// Also drops the name from the host tab's firewall combo, so host profiles can no
				// longer pick it.
				firewallCombo.removeItem(profile);
			}
        } catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui
					.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
    }
    
	/**
	 * Only an approved choice writes the path into the key file field. Cancelling or closing the
	 * chooser leaves the field unchanged.
	 */
	void selectedBrowseKeyFile()
	{
	    JFileChooser chooser = new JFileChooser();

	    int returnVal = chooser.showOpenDialog(this);
	    if(returnVal == JFileChooser.APPROVE_OPTION) 
	    {
	    	String file = chooser.getSelectedFile().getPath();
	    	pvtKeyFileText.setText(file);
	    }
	}

    /**
     * removeAll also drops the separator added in constructMainframe. Tab 2 shows only saveButton,
     * whose save command stores the host profile, because the SSH tab's values are saved as part
     * of the selected host profile.
     */
    private void mainTabbedPaneChangeListener() {
		try {
			mainTabbedPane.addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						toolBar.removeAll();
						if (mainTabbedPane.getSelectedIndex() == 0) {
							toolBar.add(saveButton);
							toolBar.add(newHostButton);
                            toolBar.add(delButton);
							toolBar.add(closeButton);
							toolBar.revalidate();
						}
						if (mainTabbedPane.getSelectedIndex() == 1) {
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

// ///////////////// Data handling methods
    private void loadHostData() {
        // createNewFile returns false when the file already exists. In that case the values of all
        // profile_ keys are sorted and appended to hostModel. String sorting is case-sensitive, so
        // profile_Web=Web and profile_api=api give [Web, api]. A newly created file gets the empty
        // properties written with the Host_Data header. No entry is selected here, so the host
        // fields stay empty until one is picked.
        try {
            Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
            if (new File(Paths.SSH_PROFILES_FILEPATH).createNewFile() == false) {
				props = UtilityMethods.loadProperties(
						Paths.SSH_PROFILES_FILEPATH, null);
				ArrayList<String> list = new ArrayList<String>();
                
				for (Enumeration<?> enumer = props.propertyNames(); enumer
						.hasMoreElements();) {
					String key = (String) enumer.nextElement();
					if (key.startsWith(profileKey))
						list.add(props.getProperty(key));
				}
				Collections.sort(list);
                for (int i = 0; i < list.size(); i++) {
                    hostModel.addElement(list.get(i));
                }
			} else
				UtilityMethods.saveProperties(props,
						Paths.SSH_PROFILES_FILEPATH, "Host_Data");
        } catch (Exception e) {
			Log.debug(e);
		}
    }
      
    private void loadFireData() {
        // Unlike loadHostData, names are not sorted: they follow the Properties enumeration order,
        // which is unspecified. Each name goes into both the firewall list and the host tab's
        // firewall combo.
        try {
            Properties fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
            // The localized "none" entry is always item 0. newProfile and saveHostProfile rely
            // on index 0 meaning no firewall.
            firewallCombo.addItem(Messages.getString("All.none"));
            if (new File(Paths.SSH_FIREWALL_PROFILES_FILEPATH).createNewFile() == false) {
				fireProps = UtilityMethods.loadProperties(
						Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
				for (Enumeration<?> enumer = fireProps.propertyNames(); enumer
						.hasMoreElements();) {
					String key = (String) enumer.nextElement();
					if (key.startsWith(profileKey)) {
						fireModel.addElement(fireProps.getProperty(key));
						firewallCombo.addItem(fireProps.getProperty(key));
					}
				}
			} else
				UtilityMethods.saveProperties(fireProps,
						Paths.SSH_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");

			// Selecting the last_profile name also fires the firewall list listener when the
			// selection changes, so the fields are loaded and last_profile is written again.
			String profile = fireProps.getProperty(lastProfileKey);
			fireList.setSelectedValue(profile, true);
			loadFireProfileData(profile);

        } catch (Exception e) {
			Log.debug(e);
		}
    }
    
    // adds a profile to the list and sets its initial values
    private void newProfile()
    {
    	// Asks for a name. Cancel (null) or an empty answer does nothing, and a duplicate is
    	// rejected without any message. The name is then listed and selected, and the host fields
    	// are reset to the firewall none entry, no private key, and port 22.
    	try {
    		JTextField	tf = new JTextField(10);
    	    String profile = JOptionPane.showInputDialog(tf,MessagesGui.getString("FtpProfiles.enterProfileName") ); 

    	    if(profile == null  || profile.length() == 0)
    	    	return;
            // isValidName compares only against names saved in the file, so a name added earlier
            // but not yet saved is not treated as a duplicate.
            if( isValidName(profile) == false )
            	return;
    	    hostModel.addElement(profile);
			// Selecting fires the host list listener. loadProfileData finds no keys and fills in
			// the defaults, then returns before the SSH tab because _sshDefaults is absent. So the
			// SSH tab keeps the previous profile's values, and nothing but last_profile is written
			// until save.
			hostList.setSelectedValue(profile, true);
			profileText.setText(profile);
            if (firewallCombo.getItemCount() > 0)
                firewallCombo.setSelectedIndex(0);
            pvtKeyCheck.setSelected(false);
            portText.setText("22");
            JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterProfileData"), MessagesGui.getString("FtpProfiles.enterProfileData"), JOptionPane.INFORMATION_MESSAGE);
    		}
    	catch (Exception e) {
			Log.debug(e);
		}
    }

    /**
     * Same flow as newProfile, for the firewall list. The name is added to the host tab's firewall
     * combo right away, so a host profile can select it even before it is saved.
     */
    private void newFirewall()
    {
    	try {
    		JTextField	tf = new JTextField(10);
    	    String profile = JOptionPane.showInputDialog(tf,MessagesGui.getString("FtpProfiles.enterProfileName") ); 

    	    if(profile == null  || profile.length() == 0)
    	    	return;
            if( isValidFireName(profile) == false )
            	return;
    	    fireModel.addElement(profile);
			fireList.setSelectedValue(profile, true);
			firewallCombo.addItem(profile);
            firewallTypeCombo.setSelectedIndex(0);
            JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterFirewallData"), MessagesGui.getString("FtpProfiles.enterFirewallData"), JOptionPane.INFORMATION_MESSAGE);

    		}
    	catch (Exception e) {
			Log.debug(e);
		}
    }
    
    
    /**
     * Returns true when the file had to be created, because it holds no names yet. Returns false
     * when any profile_ value equals the name exactly, and true otherwise. With profile_web=web
     * saved, "web" is rejected, but "Web" and "web " are accepted. Any exception is logged and
     * counts as valid.
     */
    boolean isValidName(String profile)
	{
		try{
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
			if ( (new File(Paths.SSH_PROFILES_FILEPATH).createNewFile() == true))
				return true;
			props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
			for (Enumeration<?> enumer = props.propertyNames(); enumer.hasMoreElements();) {
				String key = (String) enumer.nextElement();
				if(key.startsWith(profileKey)) {
					String value = props.getProperty(key);
				   	if (value.equals(profile))
				   		return false;
				}
			}
			return true;
		}
		catch(Exception e){
			Log.debug(e);
		}
		return true;
	}
	
	/**
	 * Same check as isValidName, against the firewall profiles file.
	 */
	public boolean isValidFireName(String profile)
	{
		try{
			Properties fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
			if ( (new File(Paths.SSH_FIREWALL_PROFILES_FILEPATH).createNewFile() == true))
				return true;
			fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
			for (Enumeration<?> enumer = fireProps.propertyNames(); enumer.hasMoreElements();) {
				String key = (String) enumer.nextElement();
				if(key.startsWith(profileKey)) {
					String value = fireProps.getProperty(key);
				   	if (value.equals(profile))
				   		return false;
				}
			}
			return true;
		}
		catch(Exception e){
			Log.debug(e);
		}
		return true;
	}
    
    /**
     * Saves under the name in the profile field and treats a change from the selected name as a
     * rename. With web selected and web2 typed, all web2 keys are written, the web keys are
     * deleted, and web2 replaces web in the list at the end and is selected. With nothing
     * selected, it is a plain save.
     */
    private void saveHostData() {
        
        try {
            String profile  = profileText.getText();
            String profile_old = profile;
            if (hostList.getSelectedValue() != null)
                profile_old = hostList.getSelectedValue().toString();
            // saveHostProfile rethrows on failure, which jumps to the catch below and skips
            // deleting the old profile's keys, so a failed rename keeps the old data.
            saveHostProfile(profile);
            if (!profile.equals(profile_old)) {
                // Deleting removes only the old profile's own keys.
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
     * Writes every field of both the host tab and the SSH tab for one profile, then rewrites the
     * whole file. For profile web it sets profile_web=web and last_profile=web, plus web_host,
     * web_port and one key per remaining suffix. Saving an existing name overwrites its keys.
     */
    private void saveHostProfile(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(
					Paths.SSH_PROFILES_FILEPATH, null);
			props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH,
					null);
			// profile_usernameKey value pairs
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
			// Passwords are encrypted only when the settings value is exactly true; otherwise they
			// are stored as typed. loadProfileData decodes any stored value that starts with ***,
			// and uses any other value as it is.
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
			
			key = profile + firewallKey;
            // With nothing selected but items present, the none entry at index 0 is selected, so
            // getSelectedItem below returns an item.
            if ((firewallCombo.getSelectedIndex() == -1)
                    && (firewallCombo.getItemCount() > 0))
				firewallCombo.setSelectedIndex(0);
			value = firewallCombo.getSelectedItem().toString();
            // The localized "none" text is stored as the key "All.none", not as the translated
            // text. loadProfileData maps it, or an empty stored value, back to none.
            if (value.equals(Messages.getString("All.none")))
                value = "All.none";
			props.put(key, value);

			key = profile + defaultsKey;
			value = new Boolean(defaultCheck.isSelected()).toString();
			props.put(key, value);

			key = profile + encodingKey;
			// The encoding combo is editable, so this value can be free text typed by the user
			// rather than one of the listed encodings.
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

			// Channel limit and packet length are stored as the raw field text, with no numeric
			// check here.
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
			// Rethrown so that saveHostData can tell the save failed.
			throw new RuntimeException(e);
		}
	}
    
    /**
     * Same rename flow as saveHostData, for firewall profiles. On rename, the new name is added to
     * the end of the firewall list.
     */
    private void saveFirewallData() {
		try {
			String profile = fireProfileText.getText();
			String profile_old = profile;
			if (fireList.getSelectedValue() != null)
				profile_old = fireList.getSelectedValue().toString();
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
     * For profile proxy it writes profile_proxy=proxy, last_profile=proxy, proxy_host, proxy_port,
     * proxy_type, proxy_username and proxy_password, then rewrites the firewall file. Password
     * encryption follows the same setting as host passwords.
     */
    private void saveFirewallProfile(String profile) {
		try {
			Properties fireProps = UtilityMethods.loadProperties(
					Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
			String key = profileKey + profile;
			String value = profile;
			fireProps.put(key, value);
			key = lastProfileKey;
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

			UtilityMethods.saveProperties(fireProps,
					Paths.SSH_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
    }

    /**
     * Fills the host tab from the saved keys, using a default for each missing key: empty text,
     * port 22, no private key, and the firewall none entry. Stored passwords that start with ***
     * are decoded before display.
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
			if (password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);
			passwordText.setText(password);

			pvtKeyCheck.setSelected(new Boolean(props.getProperty(profile
					+ usePvtKey, "false")).booleanValue());
			pvtKeyFileText.setText(props.getProperty(profile + pvtFileKey, ""));

			password = props.getProperty(profile + pvtFilePasswordKey, "");
			if (password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);
			pvtKeyPasswordText.setText(password);

			// The combo is not editable, so a stored value that is not in its list leaves the
			// current selection unchanged.
			secondAuthenticationCombo.setSelectedItem(props.getProperty(
					profile + secondAuthenticationKey,
					"NO_SECOND_AUTHENTICATION"));

			locDirText.setText(props.getProperty(profile + locDirKey, ""));
			remDirText.setText(props.getProperty(profile + remDirKey, ""));

			// An empty value or the stored key All.none both select the localized none entry,
			// which is the reverse of the mapping done in saveHostProfile.
			String firewall = props.getProperty(profile + firewallKey, "");
            if (firewall.equals("") || firewall.equals("All.none"))
                firewallCombo.setSelectedItem(Messages.getString("All.none"));
            else
				firewallCombo.setSelectedItem(firewall);

			// load SSH tab values
			String defaults = props.getProperty(profile + defaultsKey);
			// Profiles without a saved _sshDefaults key return here, so the SSH tab keeps whatever
			// values it showed before.
			if (defaults == null)
				return;
			defaultCheck.setSelected(new Boolean(defaults).booleanValue());
			encodingCombo.setSelectedItem(props.getProperty(profile
					+ encodingKey, "DEFAULT_ENCODING"));
			sshContextCombo.setSelectedItem(props.getProperty(profile
					+ sshContextKey));
			cipherCombo.setSelectedItem(props.getProperty(profile + cipherKey));
			compressionCombo.setSelectedItem(props.getProperty(profile
					+ compressionKey));
			macCombo.setSelectedItem(props.getProperty(profile + macKey));
			publicKeyCombo
					.setSelectedItem(props.getProperty(profile + publicKeyKey));
			keyExchangeCombo.setSelectedItem(props.getProperty(profile
					+ keyExchangeKey));
			channelLimitText.setText(props.getProperty(profile
					+ channelLimitKey));
			packetLengthText.setText(props.getProperty(profile
					+ packetLengthKey));

		} catch (Exception e) {
			Log.debug(e);
		}
    }
    
    /**
     * Fills the firewall tab, using port 80, type HTTP and empty text as defaults for missing
     * keys. A password that starts with *** is decoded before display.
     */
    private void loadFireProfileData(String profile) {
		try {
			Properties fireProps = UtilityMethods.loadProperties(
					Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
			fireProfileText.setText(profile);
			fireHostText.setText(fireProps.getProperty(profile + hostKey, ""));
			firePortText.setText(fireProps.getProperty(profile + portKey, "80"));
			fireUserText
					.setText(fireProps.getProperty(profile + usernameKey, ""));
			String password = fireProps.getProperty(profile + passwordKey, "");
			if (password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);
			firePasswordText.setText(password);
			firewallTypeCombo.setSelectedItem(fireProps
					.getProperty(profile + firewallTypeKey, "HTTP"));
		} catch (Exception e) {
			Log.debug(e);
		}
    }
    
    /**
     * For profile web this removes profile_web and each web_ field key. last_profile is not
     * removed, even when it names the deleted profile.
     */
    private void delProfile(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(
					Paths.SSH_PROFILES_FILEPATH, null);
			for (Enumeration<?> enumer = props.propertyNames(); enumer
					.hasMoreElements();) {
				String key = (String) enumer.nextElement();
				// Removes the listing key and every "name_" key whose suffix has no further "_",
				// so deleting "a" keeps keys such as "a_b_host" of other profiles. Keys are
				// removed while enumerating, which Properties tolerates here because
				// propertyNames() returns a snapshot.
				if ((key.startsWith(profile + "_")
						&& key.indexOf('_', profile.length() + 1) == -1)
						|| key.equals(profileKey + profile))
					props.remove(key);
			}
			UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_FILEPATH,
					"Host_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
    }
    
    /**
     * Removes the listing key and every key that starts with the name and an underscore. For proxy
     * that is profile_proxy, proxy_host, proxy_port, proxy_type, proxy_username and
     * proxy_password. The whole file is then rewritten with the Firewall_Data header.
     */
    private void delFireProfile(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(
					Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
			for (Enumeration<?> enumer = props.propertyNames(); enumer
					.hasMoreElements();) {
				String key = (String) enumer.nextElement();
				if (key.startsWith(profile + "_")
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
