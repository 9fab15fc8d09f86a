/*
 * Presents a modal Swing dialog for editing SSH host profiles and firewall profiles, each kind
 * kept as flat key/value pairs in its own properties file. A profile is recorded by an index key
 * "profile_<name>" whose value is the name, and by per-field keys "<name>_<field>"; each file also
 * holds "last_profile". The constructor builds the widgets, wires listeners, then loads firewall
 * names before host names. Picking a list entry copies that profile's keys into the form and
 * rewrites "last_profile", while toolbar buttons route through actionPerformed to the new, save
 * and delete methods, which reload, change and rewrite the whole file. The third tab's timeout,
 * encoding and buffer fields have no file of their own and are written with the current host
 * profile.
 */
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
 * @purpose Manages ftp host profiles with support for ssh1, ssh2 protocols. Uses jscape's api. 
 **/

public class SFtpProfiles2_jscape extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 1L;	
	private JTabbedPane mainTabbedPane;
	private JPanel hostPanel,hostSettingsPanel,firePanel,fireSettingsPanel,connPanel;
	/**
	 * Both lists are static, so constructing another dialog replaces the references that every
	 * instance's listeners read.
	 */
	private static JList hostList, fireList;
	private JScrollPane hostScrollPane,fireScrollPane; 
	private JLabel profileLabel,fireProfileLabel,hostLabel,portLabel,fireHostLabel,userLabel,
	fireUserLabel,passwordLabel,firePasswordLabel,pvtKeyPasswordLabel,pvtKeyFileLabel,firewallLabel,firewallTypeLabel,
	locDirLabel,remDirLabel,firePortLabel,timeoutLabel,encodingLabel,secondAuthenticationLabel,sendBufferSizeLabel,recieveBufferSizeLabel;
	private JTextField profileText,fireProfileText,hostText,portText,fireHostText,timeoutText,userText,fireUserText,
	pvtKeyFileText,locDirText,remDirText,firePortText,sendBufferSizeText,recieveBufferSizeText;
	private JPasswordField passwordText,pvtKeyPasswordText,firePasswordText;
	private JComboBox firewallCombo,firewallTypeCombo;
	private JCheckBox pvtKeyCheck;
	private JToolBar toolBar;
	private JButton newHostButton,newFireButton,saveButton,saveFireButton,delButton,closeButton,delFireButton,helpButton,pvtFileButton;
	private JComboBox encodingCombo,secondAuthenticationCombo;
	/**
	 * These models hold only profile names; the field values for a selected name are read from the
	 * properties files when it is selected.
	 */
	private DefaultListModel hostModel, fireModel;
	
	/**
	 * Its value is the name of the most recently selected or saved profile, written to both files
	 * under this same key.
	 */
	public static final String lastProfileKey = "last_profile";
	/**
	 * Index key prefix: "profile_web" maps to "web". Loading and name checks find profiles only
	 * through keys that start with this prefix, so "last_profile" is never mistaken for a profile.
	 */
	public static final String profileKey = "profile_";
	/**
	 * Suffixes appended to a profile name form its field keys, for example "web" plus this gives
	 * "web_host". delProfile removes a field key only if the part after "<name>_" holds no further
	 * underscore, so each suffix carries exactly one leading underscore.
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
	 * Only read in loadProfileData, where the mere presence of this key lets the connection-tab
	 * fields be loaded.
	 */
	public static final String defaultsKey = "_sshDefaults";
	public static final String encodingKey = "_encoding";
	public static final String firewallTypeKey = "_type";
	   
	//items for the Firewall type combo box:
	Object[] fireTypeItems = { "HTTP",  "SOCKS5" };
	
	//items for SSH Context combo box: 
	public static final String SSH1 = "SSH1";
	public static final String SSH2 = "SSH2";
	/**
	 * Offered in an editable combo, so a typed encoding name is saved as entered;
	 * "DEFAULT_ENCODING" is also the value used when a profile stores none.
	 */
	private String[] encodingItems = { "DEFAULT_ENCODING","UTF-8", 
			"UTF-16", "ISO-8859-1", "US-ASCII" };
	Object [] sshContextItems= {"SSH2","SSH1"};
	/**
	 * The first item is selected by default and is also the value loadProfileData falls back to
	 * when a profile stores none.
	 */
	Object[] secondAuthenticationItems={"NO_SECOND_AUTHENTICATION","PASSWORD_BASED","PRIVATE_KEY"};
	/**CONSTRUCTOR
	 * 
	 */
	public SFtpProfiles2_jscape()
	{
		//Preliminaries:
		setTitle(MessagesGui.getString("Automize.sshProfiles_jscape")+" (JScape Library)");
		// The dialog is modal, so setVisible in the constructor blocks. The empty-list check
		// therefore runs before it.
		setModal(true);
		
		try {
			//Construction Methods:
			constructMainframe();
			// Builds every label, field, list and tab; constructListeners and desktopConfiguration
			// below use these widgets, so this call must come before them.
			constructCenter();			
			constructListeners();
			desktopConfiguration();
			// pack resizes the dialog to the preferred size of its content, replacing the
			// screen-based size set in constructMainframe while keeping the location chosen there.
			pack();
			
			//Configure things:	
			addWindowListener(new WindowAdapter() {
				// Closing through the window frame disposes the dialog just as the Close button
				// does, which lets the modal setVisible call return.
				public void windowClosing(WindowEvent e) {
					selectedExit();
				}
			});	
			
			//Methods:
			loadFireData();
			// Firewall names go into the host tab's firewall combo first, so the combo already
			// holds them when a host profile is created or loaded and its stored firewall is
			// selected.
			loadHostData();
						
			if (hostModel.size() == 0) 
				//There are no profiles so force user to add one:
				newProfile();
			// Blocks until the dialog is disposed; the help object below is created only after
			// that.
			setVisible(true);
			new HelpFile(this);
		} catch (Exception e) {
			// Any failure in building or loading is only logged, so the constructor never throws
			// to its caller.
			Log.debug(e);
		}//Outer Try - Catch close
	}
	
	/**
	 * Sizes and centers the dialog and creates the toolbar buttons; each button's action command
	 * is the string actionPerformed compares against. The size is 15/20 of the screen in each
	 * direction, for example 1920x1080 gives 1440x810.
	 */
	public void constructMainframe()
	{			
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();	
		int frameWidth = scrnSize.width*15/20;
		int frameHeight = scrnSize.height*15/20;
		setBounds( new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout( new BorderLayout(0,0));
		
		//Locate this windows at center of the screen:
		GuiUtils.centerMe(this);
		
		//Constructs Buttons for the toolbar:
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
		// Close has its own listener and is not registered with actionPerformed, so its "close"
		// command is never matched there.
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				close();			
			}});
		
		//Build the toolbar:
		toolBar= new JToolBar();
		toolBar.setFloatable(false);
		// The initial toolbar matches tab 0; the tab change listener rebuilds it with these same
		// buttons whenever tab 0 is selected again.
		toolBar.add(saveButton);
		toolBar.add(newHostButton);
		toolBar.add(delButton);
		toolBar.add(closeButton);
		toolBar.setBorderPainted(false);	
		
		// Not put in the toolbar; desktopConfiguration places it on the right of the top bar,
		// where tab changes do not remove it.
		helpButton = new JButton(Images.HELP24);
		helpButton.setActionCommand("help");
		helpButton.setToolTipText(MessagesGui.getString("FtpProfiles.helpTip"));
		helpButton.setBorderPainted(false);
	}
	/**
	 * Disposing ends the modal setVisible call in the constructor.
	 */
	protected void close() {
		dispose();
	}
	
	/**
	 * Builds the three tab panels. Within each tab a strut after every label pads it to the width
	 * of that tab's widest label plus 5 pixels, so all fields of the tab start at the same
	 * horizontal position.
	 */
	public void constructCenter()
	{
		//Creates labels:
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
		pvtKeyPasswordLabel=new JLabel("Private key password");
		secondAuthenticationLabel=new JLabel(MessagesGui.getString("SFtpProfiles.secondAuthenticationLabel"));
		firewallLabel = new JLabel(MessagesGui.getString("FtpProfiles.firewallLabel"));
		firewallTypeLabel = new JLabel(MessagesGui.getString("FtpProfiles.firewallTypeLabel"));
		firePortLabel = new JLabel(MessagesGui.getString("All.portLabel"));
		
		timeoutLabel = new JLabel("timeout", SwingConstants.RIGHT);
		encodingLabel =new JLabel("Encoding", SwingConstants.RIGHT);
		sendBufferSizeLabel=new JLabel("Send Buffer Size", SwingConstants.RIGHT);
		recieveBufferSizeLabel=new JLabel("Receive Buffer Size", SwingConstants.RIGHT);
		
		//Creates text fields:
		profileText = new JTextField(20);
		fireProfileText = new JTextField(20);
		hostText = new JTextField(20);
		portText = new JTextField(5);
		// Default SSH port, also restored by newProfile and used by loadProfileData when a profile
		// has no stored port.
		portText.setText("22");
		fireHostText = new JTextField(20);
		userText = new JTextField(10);
		fireUserText = new JTextField(10);
		firePortText = new JTextField(5);
		pvtKeyFileText = new JTextField(20);
		remDirText = new JTextField(20);
		locDirText = new JTextField(20);
		timeoutText = new JTextField(7);
		// Timeout and both buffer sizes use IntegerDocument; their text is saved as it stands, so
		// an empty field is stored as an empty string.
		timeoutText.setDocument(new IntegerDocument());
		
		//Creates password text fields:
		passwordText = new JPasswordField(10);
		pvtKeyPasswordText =new JPasswordField(10);
		firePasswordText = new JPasswordField(10);
		
		//firewall combos:
		firewallCombo = new JComboBox();
		firewallTypeCombo  = new JComboBox(fireTypeItems);
		encodingCombo = new JComboBox(encodingItems);
		encodingCombo.setEditable(true);
		secondAuthenticationCombo=new JComboBox(secondAuthenticationItems);
		
		//check boxes:
		pvtKeyCheck = new JCheckBox(MessagesGui.getString("SFtpProfiles.useAutCheck"), false);	
		
		sendBufferSizeText= new JTextField(7);
		sendBufferSizeText.setDocument(new IntegerDocument());
		
		recieveBufferSizeText= new JTextField(7);
		recieveBufferSizeText.setDocument(new IntegerDocument());
		
		//Fix for window sizes by making labels at same width:
		int strut = 5, biggestLabelSize;
		// Widest label of the host tab; only labels placed in that tab are measured.
		biggestLabelSize = Math.max(locDirLabel.getPreferredSize().width, remDirLabel.getPreferredSize().width);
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
				
		//Constructs jalist for ftp profile names (Operation Code):
		hostPanel = new JPanel(new BorderLayout());
		hostModel = new DefaultListModel();
		hostList = new JList(hostModel);
		// The prototype value sets the cell width from that string instead of from the names, so
		// the list keeps the same width whatever names it holds.
		hostList.setPrototypeCellValue("long profile name here");
		hostScrollPane = new JScrollPane(hostList);
		hostPanel.add(hostScrollPane, BorderLayout.WEST);
		
		//Creates panels to put fields for the first Ftp Tab (Operation Code):
		JPanel p1c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1c.add(profileLabel);
		// Example: with biggestLabelSize 120 and a 40-pixel label the strut is 5 - 40 + 120 = 85,
		// so label plus strut take 125 pixels, as in every other row of this tab.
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
		
		//Construction time:
		hostSettingsPanel = new JPanel(new GridLayout(12, 1));
		// GridLayout gives each of the 12 rows equal height and fills them top to bottom in the
		// order added, so this order is the order shown on screen.
		hostSettingsPanel.add(p1c);
		hostSettingsPanel.add(p1);
		hostSettingsPanel.add(p1b);
		hostSettingsPanel.add( p2);
		hostSettingsPanel.add(p3);
		hostSettingsPanel.add(p8);
		hostSettingsPanel.add( p4);		
		hostSettingsPanel.add( p4b);	
		hostSettingsPanel.add( p4a);
		hostSettingsPanel.add( p5);
		hostSettingsPanel.add(p6);
		hostSettingsPanel.add( p7);		
		hostPanel.add(hostSettingsPanel, BorderLayout.CENTER);

		// The firewall tab measures its own labels, so its fields align independently of the host
		// tab.
		biggestLabelSize = Math.max(fireProfileLabel.getPreferredSize().width, fireHostLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, fireUserLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, firePasswordLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,firewallTypeLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, firePortLabel.getPreferredSize().width);

		//Firewall Panels (Operation Code):
		firePanel = new JPanel(new BorderLayout());
		fireModel = new DefaultListModel();
		fireList = new JList(fireModel);
		fireList.setPrototypeCellValue("long profile name here");
		fireScrollPane = new JScrollPane(fireList);
		firePanel.add(fireScrollPane, BorderLayout.WEST);
		// Ten rows are declared but only six are added, so each row keeps one tenth of the height
		// and the rest stays empty below them.
		fireSettingsPanel = new JPanel(new GridLayout(10, 1));

		//Put fields here:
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
		
		//Construction time:
		fireSettingsPanel.add(q1b);
		fireSettingsPanel.add(q1);
		fireSettingsPanel.add(q5);
		fireSettingsPanel.add( q2);
		fireSettingsPanel.add( q3);
		fireSettingsPanel.add( q4);

		JPanel r1 = new JPanel(new BorderLayout());
		r1.add(fireSettingsPanel, BorderLayout.CENTER);
		
		firePanel.add(r1, BorderLayout.CENTER);
		
		//Construction of third JTabedpane element for SSH connection settings:
		//Fix width of labels:
		biggestLabelSize = Math.max(timeoutLabel.getPreferredSize().width,encodingLabel.getPreferredSize().width);
		
		// The connection tab likewise aligns its four fields on its own widest label.
		biggestLabelSize = Math.max(biggestLabelSize,sendBufferSizeLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,recieveBufferSizeLabel.getPreferredSize().width);
	
		//First define new tab panels:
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
		
		//Construction time:
		connPanel.add(timeoutPanel);
		connPanel.add(encodingPanel);
		connPanel.add(sendBufferSizePanel);
		connPanel.add(recieveBufferSizePanel);
	
		//put panels in tabbedpane:
		mainTabbedPane = new JTabbedPane();
		// The tab indices 0, 1 and 2 given by this order are the ones mainTabbedPaneChangeListener
		// switches on.
		mainTabbedPane.add(hostPanel, MessagesGui.getString("FtpPanel.hostPanelTabTitle"));
		mainTabbedPane.add(firePanel, MessagesGui.getString("FtpPanel.firePanelTabTitle"));
		mainTabbedPane.add(connPanel, MessagesGui.getString("SFtpProfiles.sshConPanelTabTitle"));
	}
	
	/**
	 * Registers this dialog as action listener for every toolbar button except Close, adds
	 * clipboard mouse listeners to four text fields, and connects both lists so that a selection
	 * loads the profile's fields. It needs the widgets made by constructMainframe and
	 * constructCenter.
	 */
	public void constructListeners()
	{
		try 
		{
			mainTabbedPaneChangeListener();
			
			newHostButton.addActionListener(this);
			newFireButton.addActionListener(this);
			saveButton.addActionListener(this);
			saveFireButton.addActionListener(this);
			delButton.addActionListener(this);
			delFireButton.addActionListener(this);
			pvtFileButton.addActionListener(this);
			helpButton.addActionListener(this);
			
			// Only these four fields get the clipboard listener; password, port and key file
			// fields do not.
			hostText.addMouseListener( new CopyPasteClipboard(hostText));						
			userText.addMouseListener(new CopyPasteClipboard(userText));			
			locDirText.addMouseListener(new CopyPasteClipboard(locDirText));			
			remDirText.addMouseListener(new CopyPasteClipboard(remDirText));
			
			hostList.addListSelectionListener(new ListSelectionListener() {
			
				public void valueChanged(ListSelectionEvent e) {
					
					//This check is to stop an javaruntimeerror
					if (hostModel.getSize() == 0) 
						return;
					// Selecting another profile overwrites every form field from the file, so
					// edits not yet saved are discarded.
					String profile = hostList.getSelectedValue().toString();					
					loadProfileData(profile);			
					
					//Saves the last profile used:
					Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH,null);							
					// The whole file is reloaded, given the new "last_profile" value and written
					// back on every selection change.
					props.put(lastProfileKey, profile);					
					UtilityMethods.saveProperties(props,Paths.SSH_PROFILES_JSCAPE_FILEPATH,"Host_Data");					
				}});//Profile List Selection Listener close
			
			fireList.addListSelectionListener(new ListSelectionListener() {
			
				public void valueChanged(ListSelectionEvent e) {
					//This check is to stop an javaruntimeerror
					if (fireModel.getSize() == 0 || fireList.getSelectedValue() == null)
						return;
					
					// The null check above covers the empty selection left when a selected entry
					// is removed from the model, as saveFirewallData does during a rename.
					String profile = fireList.getSelectedValue().toString();					
					loadFireProfileData(profile);

					//Saves the last profile used:
					Properties fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);							
					fireProps.put(lastProfileKey, profile);					
					UtilityMethods.saveProperties(fireProps,Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,"Firewall_Data");		
				}});//Firewall List Selection Listener close
			
		} catch (Exception e) {
			// An exception here stops the wiring, so any listeners after the failing step are not
			// added; the error is shown and logged.
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}
	
	/**
	 * Puts the toolbar on the left and the help and feedback buttons on the right of a top bar,
	 * above the tabbed pane.
	 */
	public void desktopConfiguration()
	{
		JPanel p = new JPanel(new BorderLayout(10, 10));
		p.add(toolBar, BorderLayout.WEST);
	
		JPanel p1 = new JPanel();		
		p1.add(helpButton);
		p1.add( new FeedBack(this.getClass().getName()).getButton());
		
		p.add(p1, BorderLayout.EAST);
		getContentPane().add(p, BorderLayout.NORTH);
		getContentPane().add(mainTabbedPane, BorderLayout.CENTER);
	}
	
	/**
	 * Same effect as close; any exception while disposing is only logged.
	 */
	public void selectedExit()
	{
		try {
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Dispatches on the action command string; each handled branch returns, so only one branch
	 * runs. A failure in any branch is shown in an error dialog and logged.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals("help")) {	
				new HelpFile(MessagesGui.getString("Automize.sshProfiles"));
				return;
			}
			if (cmd.equals("newHost")) {//Create a new Host profile:
				newProfile();
				return;
			}			
			if (cmd.equals("newFire")) {//Create a new Firewall Profile:
				newFirewall();
				return;
			}
			if (cmd.equals("save")) {//Save The Host data:
				saveHostData();
				return;
			}
			if (cmd.equals("saveFire")) {//Save The Firewall data:
				saveFirewallData();
				// After a firewall save the host tab is shown again, which also swaps the toolbar
				// back to the host buttons.
				mainTabbedPane.setSelectedIndex(0);
				return;
			}
			if (cmd.equals("browseKeyFile")) {
				selectedBrowseKeyFile();
				return;
			}
			if (cmd.equals("deleteProfile")) {//Delete the Host profile:
				// Size is read before anything is removed; both checks below rely on it.
				int size = hostModel.getSize();
				
				if (size == 0)
					return;
				// Option type 0 is YES_NO_OPTION. Any answer but Yes leaves list and file
				// unchanged; execution then passes through the firewall check, which does not
				// match.
				int del = JOptionPane.showConfirmDialog(null,
						MessagesGui.getString("EmailNotify.confirmDelete"),
						MessagesGui.getString("EmailNotify.confirmDelete"), 0);
				if (del == JOptionPane.YES_OPTION) {
					String profile = hostList.getSelectedValue().toString();
					int ind = hostList.getSelectedIndex();
					// The selection is moved off the entry before it is removed. With three
					// entries, deleting index 2 selects index 0, and deleting index 0 selects
					// index 1, which becomes index 0 after removal; with one entry nothing is
					// selected afterwards. Each move fires the list listener, which loads that
					// profile and writes it as "last_profile".
					if (ind != 0) {
						hostList.setSelectedIndex(0);
					}
					if (ind == 0 && size > 1) {
						hostList.setSelectedIndex(1);
					}
					// Removal uses the index read before the selection moved, so the entry the
					// user chose is the one removed.
					hostModel.remove(ind);
					// File entries go after the list entry; delProfile leaves "last_profile" as it
					// is.
					delProfile(profile);					
					return;
				}//1st If Close				
			}//Delete Host Profile Close			
			if (cmd.equals("deleteFirewallProfile")) {//Delete the Firewall profile:
				int size = fireModel.getSize();
				
				if (size == 0)
					return;
				int del = JOptionPane.showConfirmDialog(null, 
						MessagesGui.getString("EmailNotify.confirmDelete"),
						MessagesGui.getString("EmailNotify.confirmDelete"), 0);
				if (del == JOptionPane.YES_OPTION) {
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
					// Unlike a host delete, the name is also taken out of the host tab's firewall
					// combo, so host profiles can no longer select it.
					firewallCombo.removeItem(profile);
					return;
				}//1st If Close
				return;
			}//Delete Firewall Profile Close	

		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString(), 
					MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}
	          
	/**
	 * Copies the full path of the chosen file into the key file field; cancelling leaves the field
	 * as it was. The file itself is not read here.
	 */
	void selectedBrowseKeyFile(){
	   	JFileChooser chooser = new JFileChooser();
	    int returnVal = chooser.showOpenDialog(this);
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	    	String file = chooser.getSelectedFile().getPath();
	    	pvtKeyFileText.setText(file);
	    }
	    
	}//end
   
	/**
	 * Rebuilds the toolbar for the selected tab: host actions on tab 0, firewall actions on tab 1,
	 * and only Save on tab 2.
	 */
	private void mainTabbedPaneChangeListener()
	{
		try {
			mainTabbedPane.addChangeListener(new ChangeListener() 
				{public void stateChanged(ChangeEvent e) {
					
					if(mainTabbedPane.getSelectedIndex() == 0)
					{
						toolBar.removeAll();
						toolBar.add(saveButton);
						toolBar.add(newHostButton);
						toolBar.add(delButton);
						toolBar.add(closeButton);
						toolBar.revalidate();
					}
					
					if(mainTabbedPane.getSelectedIndex()== 1)
					{
						toolBar.removeAll();
						toolBar.add(saveFireButton);
						toolBar.add(newFireButton);
						toolBar.add(delFireButton);
						toolBar.add(closeButton);
						toolBar.revalidate();
					}
					
					// On the connection tab Save is the host save, so these fields are written to
					// the host profile named in the profile field.
					if(mainTabbedPane.getSelectedIndex()== 2)
					{
						toolBar.removeAll();
						toolBar.add(saveButton);
						toolBar.revalidate();
					}
					
				}});//Tabbed Pane Close			
		}catch(Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * Loads the data from the dat file:	 */
    private void loadHostData( ) {
    	 // Fills the host list with profile names sorted alphabetically. Nothing is selected here,
    	 // so the host fields keep their initial values until the user picks a name.
    	 try 
    	 {
    		 Properties props =	
    			 UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
    
    		 // createNewFile returns true only when the file did not exist and was created, so a
    		 // first run writes the empty property set and lists no profiles.
    		 if (new File(Paths.SSH_PROFILES_JSCAPE_FILEPATH).createNewFile()) 
    			 UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_JSCAPE_FILEPATH,"Host_Data");    		
    		 else {
    			 props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH,null);
    			 ArrayList<String> list = new ArrayList<String>();
    			 Enumeration<?> enumer = props.propertyNames();    			 
    			 while (enumer.hasMoreElements()) {
    				 String key = (String) enumer.nextElement();
    				 // Only index keys are taken, and their values are the names; "last_profile"
    				 // and field keys such as "web_host" do not start with "profile_" and are
    				 // skipped.
    				 if (key.startsWith(profileKey))
    					 list.add(props.getProperty(key));
    			 }
    			 // Sorting uses the natural String order, which is case-sensitive: "Zeta" comes
    			 // before "alpha".
    			 Collections.sort(list);	
    			 for (int i = 0; i < list.size(); i++) 
    				 hostModel.addElement(list.get(i));    					
    		 }    		
    	} catch (Exception e) {
    		Log.debug(e);
		}
    }
    
    /**
	 * Loads the data from the firewall dat file: */
    private void loadFireData() {
    	 // Fills the firewall list and the host tab's firewall combo, then selects and loads the
    	 // last used firewall profile.
    	 try 
    	 {
    		 Properties fireProps = 
    			 UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);

    		 if (new File(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH).createNewFile()) 
    			 UtilityMethods.saveProperties(fireProps,Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,"Firewall_Data");    		
    		 else {
    			 fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
    			 // The localized "none" entry becomes the combo's first item, which newProfile and
    			 // saveHostProfile reach through index 0; it is added only when the file already
    			 // existed.
    			 firewallCombo.addItem(Messages.getString("All.none"));
    			 Enumeration<?> enumer = fireProps.propertyNames();    			 
    			 while (enumer.hasMoreElements()) {
    				 String key = (String) enumer.nextElement();
    				 if (key.startsWith(profileKey)) {
    					 // Names are added in the property enumeration order, not sorted as host
    					 // names are.
    					 fireModel.addElement(fireProps.getProperty(key));
    					 firewallCombo.addItem(fireProps.getProperty(key));
    				 }//If close					 
    			 }//While close
    			 
    		 }//Else Close
    		 
			 String profile = fireProps.getProperty(lastProfileKey);
			 // Selecting the value fires the list listener, which loads the profile and rewrites
			 // the file; the call below then loads the same fields again.
			 fireList.setSelectedValue(profile, true);
			 loadFireProfileData(profile); 			 	
    	} catch (Exception e) {
    		Log.debug(e);
		}
    }
    
	/**
	 * Asks for a name, rejects empty or already stored names, adds it to the list and selects it,
	 * then resets port, firewall and key checkbox. Nothing for the profile is written to the file
	 * until Save, so an unsaved new name is not listed when the dialog is opened again.
	 */
	private void newProfile() 
	{
		try 
		{
			JTextField tf = new JTextField(10);
			// tf only serves as the parent component argument of the input dialog and is never
			// displayed itself.
			String profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpProfiles.enterProfileName"));
			if (profile == null || profile.length() == 0)
				return;
			// isValidName checks the file only, so a name added to the list but not yet saved does
			// not count as taken.
			if (!isValidName(profile)) {
				return;
			}
			hostModel.addElement(profile);
			// Selecting the new name fires the list listener: with no keys stored for it, the
			// fields get their defaults, the connection tab keeps the previous values because
			// loadProfileData returns before them, and the name is written as "last_profile".
			hostList.setSelectedValue(profile, true);
			profileText.setText(profile);
			// Index 0 is the localized "none" entry when loadFireData added it.
			if (firewallCombo.getItemCount() > 0)
				firewallCombo.setSelectedIndex(0);
			pvtKeyCheck.setSelected(false);
			portText.setText("22");
			
			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterProfileData"),
					MessagesGui.getString("FtpProfiles.enterProfileData"),
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * Works like newProfile for firewalls, but the name also goes into the host tab's firewall
	 * combo right away, before anything is saved.
	 */
	private void newFirewall()
	{
		try {
			JTextField tf = new JTextField(10);
			String profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpProfiles.enterProfileName"));
			if (profile == null || profile.length() == 0)
				return;
			if (!isValidFireName(profile)) {				
				return;
			}
			fireModel.addElement(profile);
			fireList.setSelectedValue(profile, true);
			firewallCombo.addItem(profile);
			
			// Selects the first type, "HTTP".
			firewallTypeCombo.setSelectedIndex(0);
			JOptionPane.showMessageDialog(null,
				MessagesGui.getString("FtpProfiles.enterFirewallData"),
				MessagesGui.getString("FtpProfiles.enterFirewallData"),
				JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.debug(e);
		}
	}
    
    /**
     * Returns false only when some "profile_" index key already maps to exactly this name,
     * compared case-sensitively. A missing file is created empty and any name is accepted; a read
     * failure also accepts the name.
     */
    boolean isValidName(String profile) 
    {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			// createNewFile returning true means the file did not exist, so no name can be taken
			// yet.
			if (new File(Paths.SSH_PROFILES_JSCAPE_FILEPATH).createNewFile()) {
				return true;
			} else {
				props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
				Enumeration<?> enumer = props.propertyNames();				
				while (enumer.hasMoreElements()) {
					String key = (String) enumer.nextElement();
					if (key.startsWith(profileKey)) {
						String value = props.getProperty(key);
						if (value.equals(profile))
							return false;
					}
				}
				return true;
			}
		} catch (Exception e) {
			Log.debug(e);
			return true;
		}
	}
    
    /**
     * Same check as isValidName, run against the firewall file.
     */
    public boolean isValidFireName(String profile)
    {
		try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
			if (new File(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH).createNewFile()) {
				return true;
			} else {
				fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
				Enumeration<?> enumer = fireProps.propertyNames();				
				while (enumer.hasMoreElements()) {
					String key = (String) enumer.nextElement();
					if (key.startsWith(profileKey)) {
						String value = fireProps.getProperty(key);
						if (value.equals(profile))
							return false;
					}//If close
				}//While Close				
				return true;
			}
		} catch (Exception e) {
			Log.debug(e);
			return true;
		}		
	}
    
    /**
     * Saves the form under the name in the profile field; if that differs from the selected list
     * entry, the entry is renamed. With nothing selected the text is saved under its own name and
     * the list is left unchanged.
     */
    private void saveHostData() 
	{
		try {
			String profile = profileText.getText();
			String profile_old = profile;
			if (hostList.getSelectedValue() != null)
				profile_old = hostList.getSelectedValue().toString();	
			// saveHostProfile rethrows on failure and the catch below only logs it, so a failed
			// save skips the rename steps.
			saveHostProfile(profile);
			
			// A rename writes the new profile first and then deletes the old one.
			if (!profile.equals(profile_old)) {
				delProfile(profile_old);
				// The new name is added and selected before the old one is removed; the selection
				// fires the list listener, which reloads the fields from the keys just saved, so
				// the form keeps its values.
				hostModel.addElement(profile);
				hostList.setSelectedValue(profile, true);
				// Removing the old name only after the selection moved keeps the removal from
				// clearing the selection.
				hostModel.removeElement(profile_old);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
    
    //Save Host Profile:
	private void saveHostProfile(String profile) 
	{
		// Reloads the whole host file, sets every key of this profile from the current form
		// values, and writes the file back; keys of other profiles pass through unchanged. The
		// connection-tab fields are written here too, even when empty.
		try {
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH,null);
			String key,value;
			key = profileKey + profile;			
			value = profile;
			props.put(key, value);
			// A saved profile also becomes the last used profile.
			props.put(lastProfileKey, profile);
			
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
			// Encryption depends on the setting at save time; loadProfileData decodes only values
			// starting with "***", so values saved without encryption read back as they are.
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
			// Stored as "true" or "false"; loadProfileData parses it back with Boolean.
			value = new Boolean(pvtKeyCheck.isSelected()).toString();		
			props.put(key,value);
			
			key = profile + pvtFileKey;
			value =pvtKeyFileText.getText();
			props.put(key, value);
					
			key = profile + pvtFilePasswordKey;			
			value = new String(pvtKeyPasswordText.getPassword());
			if (SettingsWindow.encryptPasswords().equals("true"))
				value = PasswordEncDec.encryptPassword(value);
			props.put(key, value);
			
			key=profile+secondAuthenticationKey;
			value=secondAuthenticationCombo.getSelectedItem().toString();
			props.put(key, value);
						
			//Firewall key:
			key = profile + firewallKey;
			//verify if combo was set to empty!
			if (firewallCombo.getSelectedIndex() == -1 && firewallCombo.getItemCount() > 0)
				firewallCombo.setSelectedIndex(0);			
			// With nothing selected and no items, the key "All.none" is stored; the localized
			// "none" text is mapped to the same key, so the stored value does not depend on the
			// display language.
			value = firewallCombo.getSelectedItem() == null ? "All.none" : firewallCombo.getSelectedItem().toString();
			if (value.equals(Messages.getString("All.none")))
				value = "All.none";
			props.put(key, value);
			
			//The rest of the keys:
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
						
			// Rewrites the file with the "Host_Data" header, as every write of the host file does.
			UtilityMethods.saveProperties(props,Paths.SSH_PROFILES_JSCAPE_FILEPATH,"Host_Data");
		} catch (Exception e) {
			Log.debug(e);
			// Rethrown so saveHostData can skip its rename steps.
			throw new RuntimeException(e);
		}
	}//Save Host Profile
    
	/**
	 * Firewall counterpart of saveHostData. Here the old name is removed from the model before the
	 * new one is selected, so the list listener first sees an empty selection, which its null
	 * check handles.
	 */
	private void saveFirewallData()
	{
		try {
			String profile = fireProfileText.getText();
			String profile_old = profile;
			if (fireList.getSelectedValue() != null)
				profile_old = fireList.getSelectedValue().toString();	
			// Unlike saveHostProfile, saveFirewallProfile does not rethrow, so the rename below
			// runs even if writing failed.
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
	 * Reloads the firewall file, writes the profile's index key, host, port, type, user and
	 * password, marks it as last used and saves the file; errors are only logged.
	 */
	private void saveFirewallProfile(String profile)
	{
		try {
			Properties fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
			String key,value;
			key = profileKey + profile;			
			value = profile;
			fireProps.put(key, value);
			fireProps.put(lastProfileKey, value);
			
			key = profile + hostKey;			
			value = fireHostText.getText();
			fireProps.put(key, value);
			
			key = profile + portKey;			
			value = firePortText.getText();
			fireProps.put(key, value);
			
			key = profile + firewallTypeKey;			
			// The type combo is not editable, so the value is one of its items, "HTTP" or
			// "SOCKS5".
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
			
			UtilityMethods.saveProperties(fireProps,Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,"Firewall_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	}
    
	/**
	 * Loads the profile data of the profle
	 * @param profile - The profile name
	 */
	private void loadProfileData(String profile) 	
	{
		try {
			// Each field falls back to a default when its key is missing: empty text for most
			// fields, "22" for the port and "false" for the key checkbox.
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH,null);
			
			profileText.setText(profile);
			hostText.setText(props.getProperty(profile + hostKey, ""));
			portText.setText(props.getProperty(profile + portKey, "22"));
			userText.setText(props.getProperty(profile + usernameKey, ""));			
			String password = props.getProperty(profile + passwordKey, "");
			// Only values marked with "***" are decoded; other values are shown as stored.
			if (password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);
			passwordText.setText(password);	
			pvtKeyCheck.setSelected(new Boolean(props.getProperty(profile + usePvtKey,"false")));
			pvtKeyFileText.setText(props.getProperty(profile + pvtFileKey,""));
			password = props.getProperty(profile + pvtFilePasswordKey,"");
			if (password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);
			pvtKeyPasswordText.setText(password);
			// Given a value not among its items, this non-editable combo keeps its current
			// selection.
			secondAuthenticationCombo.setSelectedItem(props.getProperty(profile + secondAuthenticationKey,"NO_SECOND_AUTHENTICATION"));			
			
			locDirText.setText(props.getProperty(profile + locDirKey, ""));
			remDirText.setText(props.getProperty(profile + remDirKey, ""));
			
			// On load an empty value or the stored "All.none" key maps back to the localized "none".
			String firewall = props.getProperty(profile + firewallKey, "");
			if (firewall.equals("") || firewall.equals("All.none"))
				firewallCombo.setSelectedItem(Messages.getString("All.none"));
			else 
				firewallCombo.setSelectedItem(firewall);
			
			// Timeout, encoding and buffer sizes are loaded only when the profile has a
			// "_sshDefaults" or "_timeout" key; saveHostProfile writes the timeout key.
			String defaults = props.getProperty(profile + defaultsKey);
			if (defaults == null && props.getProperty(profile + "_timeout") == null)
				return;			
		
			// The default "65" applies only when the "_timeout" key is absent, which here means
			// only the "_sshDefaults" key was present.
			timeoutText.setText(props.getProperty(profile+ "_timeout","65"));			
			encodingCombo.setSelectedItem(props.getProperty(profile+ encodingKey,"DEFAULT_ENCODING"));
			sendBufferSizeText.setText(props.getProperty(profile+ "_sendBufferSize",""));
			recieveBufferSizeText.setText(props.getProperty(profile+ "_receiveBufferSize",""));
		} catch (Exception e) {
			Log.debug(e);
		}
	}//Profile Data Close
	
	/**
	 * Loads the Firewall Profile Info:
	 * @param profile - Name of the profile
	 */
	private void loadFireProfileData(String profile)
	{
		 // Copies a firewall profile's stored values into the firewall tab; a missing port falls
		 // back to "80" and a missing host, user or password to empty.
		 try {
			 Properties fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
			 fireProfileText.setText(profile);
			 fireHostText.setText(fireProps.getProperty(profile + hostKey, ""));
			 firePortText.setText(fireProps.getProperty(profile + portKey, "80"));
			 fireUserText.setText(fireProps.getProperty(profile + usernameKey, ""));
			 String password = fireProps.getProperty(profile + passwordKey, "");
				if (password.startsWith("***"))
					password = PasswordEncDec.decodePassword(password);
			 firePasswordText.setText(password);
			 // A missing type selects HTTP, the first type, as a new firewall profile does.
			 firewallTypeCombo.setSelectedItem(fireProps.getProperty(profile + firewallTypeKey, "HTTP"));
		} catch (Exception e) {
			Log.debug(e);
		}
	}//Fire Profile Data Close

	/**
	 * Removes all keys of one host profile from the file and writes it back; keys of other
	 * profiles and "last_profile" stay.
	 */
	private void delProfile(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH,null);
			Enumeration<?> enumer = props.propertyNames();			
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				// A key is removed when it is the profile name plus a single "_field" suffix or is
				// the "profile_" index key. A profile named "profile", or whose name begins with
				// "profile_", can still match "profile_" index keys of other profiles.
				if (isFieldKeyOf(key, profile)	|| key.equals(profileKey + profile))
					props.remove(key);
			}			
			UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_JSCAPE_FILEPATH,"Host_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	}	
	
	/**
	 * Firewall-file version of delProfile; the caller updates the list.
	 */
	private void delFireProfile(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,null);
			Enumeration<?> enumer  = props.propertyNames();			
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				// Same key rule as delProfile.
				if (isFieldKeyOf(key, profile)	|| key.equals(profileKey + profile))
					props.remove(key);
			}			
			UtilityMethods.saveProperties(props, Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH,"Firewall_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * True when key is "<profile>_" followed by text without another underscore. For profile "a",
	 * "a_host" matches, but "a_b_host", a field of profile "a_b", does not, because the search
	 * from position 2 finds the underscore at position 3. For profile "my_site", "my_site_host"
	 * matches since the search starts after "my_site_".
	 */
	private static boolean isFieldKeyOf(String key, String profile) {
		return key.startsWith(profile + "_") && key.indexOf('_', profile.length() + 1) == -1;
	}

}//Main Class Close
