/*
 * Runs a non-modal dialog for editing two sets of named profiles that live in properties files:
 * SSH host profiles, whose SSH algorithm settings sit on a third tab, and firewall profiles that
 * host profiles refer to by name. Picking a list entry reads the file, copies that profile's keys
 * into the form fields and records the name under last_profile. Saving reads the file again,
 * writes each field under a key made of the profile name plus a suffix, and writes the whole file
 * back, so the files and not the dialog hold the data. The two lists are static so that the static
 * connectHost can read the current host selection. The constructor builds the widgets, listeners
 * and layout before loading any data, because loading fills the list models and the firewall combo
 * those steps create.
 */
package com.galbelor.gui.mods.sftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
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

/**
 * A single ActionListener serves every button in the dialog and tells them apart by the action
 * command string each button was given in constructMainframe.
 */
public class SFtpProfiles extends JDialog implements ActionListener {
    private static final long serialVersionUID=1L;

    private JTabbedPane mainTabbedPane;

    private JPanel hostPanel;
    private JPanel hostSettingsPanel;

    private JPanel firePanel;
    private JPanel fireSettingsPanel;

    private JPanel connPanel;

    /**
     * Static, so connectHost can read the selection without a dialog instance. Each new dialog
     * replaces both lists, and the last one built stays reachable after it is disposed.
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
    private JLabel pvtKeyFileLabel;
    private JLabel firewallLabel;
    private JLabel firewallTypeLabel;
    private JLabel locDirLabel;
    private JLabel remDirLabel;
    private JLabel firePortLabel;
    private JLabel encodingLabel;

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
    private JCheckBox defaultCheck;

    /**
     * Firewall types are stored as these exact strings under "<name>_type". Index 0, "HTTP", is
     * what newFirewall selects and what loadFireProfileData falls back to.
     */
    Object[] fireTypeItems={"HTTP","SOCKS5","SOCKS4"};

    private DefaultListModel hostModel;
    private DefaultListModel fireModel;

    /**
     * Set only by connectHost to the host profile name it hands on to SFtpPanel.
     */
    public static String profile;
    /**
     * Holds the most recently selected or saved profile name in both files. It does not begin with
     * "profile_", so the scans that collect profile names skip it.
     */
    public static final String lastProfileKey="last_profile";
    /**
     * Index entries: each profile has "profile_<name>" mapped to its own name. For a profile
     * "work" the file holds profile_work=work, and its data keys are work_host, work_port and so
     * on. The scans for names read only these index entries.
     */
    public static final String profileKey="profile_";
    /**
     * Suffixes that are appended to a profile name to form its data keys. saveHostProfile spells
     * out the same suffixes as literals, so a change here must also be made there or load and
     * delete will miss the saved keys.
     */
    public static final String hostKey="_host";
    public static final String portKey="_port";
    public static final String usernameKey="_username";
    public static final String passwordKey="_password";
    public static final String usePvtKey="_usePvtKey";
    public static final String pvtFileKey="_pvtKeyFile";
    public static final String locDirKey="_locDir";
    public static final String remDirKey="_remDir";
    public static final String firewallKey="_firewall";
    public static final String defaultsKey="_sshDefaults";
    public static final String encodingKey="_encoding";
    public static final String sshContextKey="_sshContext";
    public static final String channelLimitKey="_channelLimit";
    public static final String packetLengthKey="_packetLength";
    public static final String cipherKey="_cipher";
    public static final String compressionKey="_compression";
    public static final String macKey="_mac";
    public static final String publicKeyKey="_publicKey";
    public static final String keyExchangeKey="_keyExchange";
    public static final String firewallTypeKey="_type";

    /**
     * Algorithm names are used both as combo items and as the stored values. Loading selects them
     * by string equality, so a stored value that no longer matches an item leaves the combo
     * unchanged.
     */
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

    /**
     * Offered in an editable combo, so any typed text is saved verbatim. "DEFAULT_ENCODING" is the
     * fallback that loadProfileData uses when a profile has no encoding key.
     */
    private String []encodingItems={"DEFAULT_ENCODING","UTF-8","UTF-16","ISO-8859-1","US-ASCII"};

    Object[]sshContextItems={SSH2,SSH1};
    Object[]compressionItems={COMPRESSION_NONE,COMPRESSION_ZLIB};
    Object[]macItems={HMAC_MD5,HMAC_SHA1};
    Object[]publicKeyItems={PUBLIC_KEY_SSHDSS,PUBLIC_KEY_SSHRSA};
    Object[]keyExchangeItems={KEX_DIFFIE_HELLMAN_GROUP1_SHA1,KEX_DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1};
    /**
     * The order decides the first, preselected cipher in a fresh dialog. A profile loaded with SSH
     * settings overrides that choice by name.
     */
    Object[]cipherItems={CIPHER_BLOWFISH_CBC,CIPHER_TRIPLEDES_CBC,"aes128-cbc","aes192-cbc","aes256-cbc","twofish128-cbc","twofish192-cbc","twofish256-cbc","twofish-cbc","cast128-cbc"};

    /**
     * The order matters. Widgets must exist before listeners attach to them and before layout
     * places them, and data is loaded only after the list selection listeners exist, so a
     * selection made while loading also loads the matching fields. Any exception aborts the
     * remaining steps and is only logged, which can leave a dialog that was never shown.
     */
    public SFtpProfiles(Frame f){
        super(f,(MessagesGui.getString("Automize.sshProfiles")),false);

        try{
            constructMainframe();
            constructCenter();
            constructListeners();
            desktopConfiguration();
            // pack sizes the dialog to the preferred size of the layout built above.
            this.pack();

            // Attached before the data load, so closing the window is handled even if a load step
            // fails later.
            this.addWindowListener(new SFtpProfilesClosure(this));

            // Firewall names go into firewallCombo first, so a host profile loaded later can
            // select its stored firewall from the combo.
            loadFireData();
            loadHostData();

            // The dialog is non-modal, so setVisible returns at once and the steps below run while
            // it is showing.
            this.setVisible(true);
            new HelpFile(this);

            // With no saved host profiles at all, the user is asked straight away for a first
            // profile name.
            if(hostModel.size()==0)
                newProfile();
        }
        catch(Exception e){
            Log.debug(e);
        }
    }

    /**
     * Sets the initial bounds, centres the dialog and builds every toolbar button, but puts on the
     * toolbar only the set used by the host tab. The tab change listener swaps buttons later.
     */
    public void constructMainframe(){
        // Method to intitialise main frame window size and create toolbar

        Toolkit toolkit=Toolkit.getDefaultToolkit();
        Dimension scrnSize=toolkit.getScreenSize();
        // Takes three quarters of the screen in each direction using integer arithmetic: a
        // 1920x1080 screen gives 1920*15/20=1440 by 1080*15/20=810.
        int frameWidth=scrnSize.width*15/20;
        int frameHeight=scrnSize.height*15/20;
        this.setBounds(new Rectangle(0,0,frameWidth,frameHeight));
        this.getContentPane().setLayout(new BorderLayout(0,0));

        // Centring runs after setBounds so that it works from the size just set.
        GuiUtils.centerMe(this);

    //  Add toolbar buttons

        connectButton=new JButton(MessagesGui.getString("FtpPanel.connectButton"),Images.CONNECT24);
        connectButton.setHorizontalTextPosition(JButton.CENTER);
        connectButton.setVerticalTextPosition(JButton.BOTTOM);
        // The command strings set on these buttons are the exact literals that actionPerformed
        // compares against, so renaming one here means changing it there too.
        connectButton.setActionCommand("connect");
        connectButton.setToolTipText(MessagesGui.getString("FtpPanel.connectTooltip"));
        connectButton.setBorderPainted(false);

        saveButton=new JButton(MessagesGui.getString("All.save"),Images.SAVE24);
        saveButton.setHorizontalTextPosition(JButton.CENTER);
        saveButton.setVerticalTextPosition(JButton.BOTTOM);
        saveButton.setActionCommand("save");
        saveButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
        saveButton.setBorderPainted(false);

        // Same label and icon as saveButton, but its own command, so that a save on the firewall
        // tab writes the firewall file.
        saveFireButton=new JButton(MessagesGui.getString("All.save"),Images.SAVE24);
        saveFireButton.setHorizontalTextPosition(JButton.CENTER);
        saveFireButton.setVerticalTextPosition(JButton.BOTTOM);
        saveFireButton.setActionCommand("saveFire");
        saveFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
        saveFireButton.setBorderPainted(false);

        newHostButton=new JButton(MessagesGui.getString("FtpProfiles.newHost"),Images.NEW24);
        newHostButton.setHorizontalTextPosition(JButton.CENTER);
        newHostButton.setVerticalTextPosition(JButton.BOTTOM);
        newHostButton.setActionCommand("newHost");
        newHostButton.setToolTipText(MessagesGui.getString("FtpProfiles.newHost"));
        newHostButton.setBorderPainted(false);

        newFireButton=new JButton(MessagesGui.getString("FtpProfiles.newFire"),Images.NEW24);
        newFireButton.setHorizontalTextPosition(JButton.CENTER);
        newFireButton.setVerticalTextPosition(JButton.BOTTOM);
        newFireButton.setActionCommand("newFire");
        newFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.newFire"));
        newFireButton.setBorderPainted(false);

        delButton=new JButton(MessagesGui.getString("All.deleteProfile"),Images.CUT24);
        delButton.setHorizontalTextPosition(JButton.CENTER);
        delButton.setVerticalTextPosition(JButton.BOTTOM);
        delButton.setActionCommand("deleteProfile");
        delButton.setBorderPainted(false);

        delFireButton=new JButton(MessagesGui.getString("All.deleteProfile"),Images.CUT24);
        delFireButton.setHorizontalTextPosition(JButton.CENTER);
        delFireButton.setVerticalTextPosition(JButton.BOTTOM);
        delFireButton.setActionCommand("deleteFirewallProfile");
        delFireButton.setBorderPainted(false);

        // Not placed on the toolbar. constructCenter puts it at the end of the private key file
        // row, and its command opens the file chooser.
        pvtFileButton=new JButton(Images.MESSAGE24);
        pvtFileButton.setActionCommand("browseKeyFile");
        pvtFileButton.setBorderPainted(false);

        // Starts with the host tab set (connect, save, new, delete), which matches tab 0 being
        // selected first.
        toolBar=new JToolBar();
        toolBar.setFloatable(false);

        toolBar.add(connectButton);
        toolBar.addSeparator();
        toolBar.add(saveButton);
        toolBar.addSeparator();
        toolBar.add(newHostButton);
        toolBar.addSeparator();
        toolBar.add(delButton);

        toolBar.setBorderPainted(false);

        // Kept off the toolbar. desktopConfiguration places it on the right-hand side with the
        // feedback button, so it stays visible when the toolbar contents are rebuilt.
        helpButton=new JButton(Images.HELP24);
        helpButton.setActionCommand("help");
        helpButton.setToolTipText(MessagesGui.getString("FtpProfiles.helpTip"));
        helpButton.setBorderPainted(false);
    }

    /**
     * Builds the three tabs. Each row is a left-aligned FlowLayout of label, strut and field, and
     * the strut width is worked out so that every field in a tab starts at the same x position.
     */
    public void constructCenter(){
        profileLabel=new JLabel(MessagesGui.getString("All.profileLabel"));
        fireProfileLabel=new JLabel(MessagesGui.getString("FtpProfiles.firewallLabel"));
        hostLabel=new JLabel(MessagesGui.getString("All.hostLabel"));
        portLabel=new JLabel(MessagesGui.getString("All.portLabel"));
        fireHostLabel=new JLabel(MessagesGui.getString("All.hostLabel"));
        userLabel=new JLabel(MessagesGui.getString("All.userLabel"));
        fireUserLabel=new JLabel(MessagesGui.getString("All.userLabel"));
        locDirLabel=new JLabel(MessagesGui.getString("Ftp.localDirLabel"));
        remDirLabel=new JLabel(MessagesGui.getString("Ftp.remoteDirLabel"));
        passwordLabel=new JLabel(MessagesGui.getString("All.passwordLabel"));
        firePasswordLabel=new JLabel(MessagesGui.getString("All.passwordLabel"));
        pvtKeyFileLabel=new JLabel(MessagesGui.getString("SFtpProfiles.pvtKeyMsg"));
        firewallLabel=new JLabel(MessagesGui.getString("FtpProfiles.firewallLabel"));
        firewallTypeLabel=new JLabel(MessagesGui.getString("FtpProfiles.firewallTypeLabel"));
        firePortLabel=new JLabel(MessagesGui.getString("All.portLabel"));
        encodingLabel=new JLabel("Encoding",SwingConstants.RIGHT);

        profileText=new JTextField(20);
        fireProfileText=new JTextField(20);
        hostText=new JTextField(20);
        portText=new JTextField(5);
        // 22 is the port a fresh form shows. newProfile and loadProfileData both reset to it as
        // well.
        portText.setText("22");
        fireHostText=new JTextField(20);

        userText=new JTextField(10);
        fireUserText=new JTextField(10);
        firePortText=new JTextField(5);
        pvtKeyFileText=new JTextField(20);
        remDirText=new JTextField(20);
        locDirText=new JTextField(20);

        passwordText=new JPasswordField(10);
        firePasswordText=new JPasswordField(10);

        // Empty until loadFireData adds the none entry and the saved firewall names. newFirewall
        // and saveFirewallData add further names.
        firewallCombo=new JComboBox();
        firewallTypeCombo=new JComboBox(fireTypeItems);

        encodingCombo=new JComboBox(encodingItems);
        // Editable, so the user can type an encoding name that is not in the list. saveHostProfile
        // stores whatever text is selected.
        encodingCombo.setEditable(true);

        pvtKeyCheck= new JCheckBox(MessagesGui.getString("SFtpProfiles.useAutCheck"),false);

        // Minimum gap after the widest label. Each row's strut is strut minus its label width plus
        // the widest width. With a widest label of 120 and a 40-pixel label the strut is
        // 5-40+120=85, and the field starts at 40+85=125, the same as after the widest label
        // (120+5).
        int strut=5;

        //Adjust spacing according to longest label size
        int biggestLabelSize=Math.max(locDirLabel.getPreferredSize().width,remDirLabel.getPreferredSize().width);
        // This first maximum covers the host tab labels, including both firewall labels, and is
        // reused for every host row below.
        biggestLabelSize=Math.max(biggestLabelSize,profileLabel.getPreferredSize().width);
        biggestLabelSize=Math.max(biggestLabelSize,hostLabel.getPreferredSize().width);
        biggestLabelSize=Math.max(biggestLabelSize,portLabel.getPreferredSize().width);
        biggestLabelSize=Math.max(biggestLabelSize,userLabel.getPreferredSize().width);
        biggestLabelSize=Math.max(biggestLabelSize,passwordLabel.getPreferredSize().width);
        biggestLabelSize=Math.max(biggestLabelSize,pvtKeyFileLabel.getPreferredSize().width);
        biggestLabelSize=Math.max(biggestLabelSize,firewallLabel.getPreferredSize().width);
        biggestLabelSize=Math.max(biggestLabelSize,firewallTypeLabel.getPreferredSize().width);


    //  SSH Panel
        hostPanel=new JPanel(new BorderLayout());

        hostModel=new DefaultListModel();
        hostList=new JList(hostModel);
        // A prototype string fixes the list cell width, so the list does not change size with the
        // length of the names.
        hostList.setPrototypeCellValue("long profile name here");

        hostScrollPane=new JScrollPane(hostList);
        hostPanel.add(hostScrollPane,BorderLayout.WEST);

    //  Add profile label and text

        JPanel p1c=new JPanel(new FlowLayout(FlowLayout.LEFT));
        p1c.add(profileLabel);
        // A worked example is at the strut variable above. Any label that is left out of the
        // maximum would get a strut below 5 and would break the alignment.
        p1c.add(Box.createHorizontalStrut(strut-profileLabel.getPreferredSize().width+biggestLabelSize));
        p1c.add(profileText);

    //        Add host name label and text

        JPanel p1=new JPanel(new FlowLayout(FlowLayout.LEFT));
        p1.add(hostLabel);
        p1.add(Box.createHorizontalStrut(strut-hostLabel.getPreferredSize().width+biggestLabelSize));
        p1.add(hostText);
        p1.add(GuiUtils.getVariableLabel());

    //  Add host port label and text

        JPanel p1b=new JPanel(new FlowLayout(FlowLayout.LEFT));
        p1b.add(portLabel);
        p1b.add(Box.createHorizontalStrut(strut-portLabel.getPreferredSize().width+biggestLabelSize));
        p1b.add(portText);
        p1b.add(GuiUtils.getVariableLabel());

    //  Add username label and text

        JPanel p2=new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2.add(userLabel);
        p2.add(Box.createHorizontalStrut(strut-userLabel.getPreferredSize().width+biggestLabelSize));
        p2.add(userText);
        p2.add(GuiUtils.getVariableLabel());

    //  Add password label and text

        JPanel p3=new JPanel(new FlowLayout(FlowLayout.LEFT));
        p3.add(passwordLabel);
        p3.add(Box.createHorizontalStrut(strut-passwordLabel.getPreferredSize().width+biggestLabelSize));
        p3.add(passwordText);
        p3.add(GuiUtils.getVariableLabel());

    //  Add private key file label, text and browse button
        JPanel p4=new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(pvtKeyFileLabel);
        p4.add(Box.createHorizontalStrut(strut-pvtKeyFileLabel.getPreferredSize().width+biggestLabelSize));
        p4.add(pvtKeyFileText);
        p4.add(GuiUtils.getVariableLabel());
        p4.add(pvtFileButton);

    //  Add local directory label and text
        JPanel p5=new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5.add(locDirLabel);
        p5.add(Box.createHorizontalStrut(strut-locDirLabel.getPreferredSize().width+biggestLabelSize));
        p5.add(locDirText);

    //  Add remote directory label and text
        JPanel p6=new JPanel(new FlowLayout(FlowLayout.LEFT));
        p6.add(remDirLabel);
        p6.add(Box.createHorizontalStrut(strut-remDirLabel.getPreferredSize().width+biggestLabelSize));
        p6.add(remDirText);

    //  Add firewall label and text
        JPanel p7=new JPanel(new FlowLayout(FlowLayout.LEFT));
        p7.add(firewallLabel);
        p7.add(Box.createHorizontalStrut(strut-firewallLabel.getPreferredSize().width+biggestLabelSize));
        p7.add(firewallCombo);

    //  Add use private key authentication check
        JPanel p8=new JPanel(new FlowLayout(FlowLayout.LEFT));
        p8.add(pvtKeyCheck);

    //        Organise hostSettingsPanel to be muliple lines of panels
        hostSettingsPanel=new JPanel(new GridLayout(10,1));
        hostSettingsPanel.add(p1c);
        hostSettingsPanel.add(p1);
        hostSettingsPanel.add(p1b);
        hostSettingsPanel.add(p2);
        hostSettingsPanel.add(p3);
        hostSettingsPanel.add(p8);
        hostSettingsPanel.add(p4);
        hostSettingsPanel.add(p5);
        hostSettingsPanel.add(p6);

        hostSettingsPanel.add(p7);

        hostPanel.add(hostSettingsPanel,BorderLayout.CENTER);


    //       Firewall Panel

    //  Adjust spacing according to longest label size
        biggestLabelSize=Math.max(fireProfileLabel.getPreferredSize().width,fireHostLabel.getPreferredSize().width);
        // The firewall tab has its own labels, so the maximum is worked out again and overwrites
        // the host tab value, which is no longer needed.
        biggestLabelSize=Math.max(biggestLabelSize,fireUserLabel.getPreferredSize().width);
        biggestLabelSize=Math.max(biggestLabelSize,firePasswordLabel.getPreferredSize().width);
        biggestLabelSize=Math.max(biggestLabelSize,firewallTypeLabel.getPreferredSize().width);
        biggestLabelSize=Math.max(biggestLabelSize,firePortLabel.getPreferredSize().width);

        firePanel=new JPanel(new BorderLayout());
        fireModel=new DefaultListModel();
        fireList=new JList(fireModel);
        fireList.setPrototypeCellValue("long profile name here");
        fireScrollPane=new JScrollPane(fireList);
        firePanel.add(fireScrollPane,BorderLayout.WEST);

        // Sized for ten rows but given only six. GridLayout still gives each row a tenth of the
        // height and leaves the rest empty, so the rows stay as tall as those on the host tab.
        fireSettingsPanel=new JPanel(new GridLayout(10,1));
//        Add fire profile label and text

        JPanel q1b=new JPanel(new FlowLayout(FlowLayout.LEFT));
        q1b.add(fireProfileLabel);
        q1b.add(Box.createHorizontalStrut(strut-fireProfileLabel.getPreferredSize().width+biggestLabelSize));
        q1b.add(fireProfileText);

    //        Add fire host label and text

        JPanel q1=new JPanel(new FlowLayout(FlowLayout.LEFT));
        q1.add(fireHostLabel);
        q1.add(Box.createHorizontalStrut(strut-fireHostLabel.getPreferredSize().width+biggestLabelSize));
        q1.add(fireHostText);

    //  Add username label and text

        JPanel q2=new JPanel(new FlowLayout(FlowLayout.LEFT));
        q2.add(fireUserLabel);
        q2.add(Box.createHorizontalStrut(strut-fireUserLabel.getPreferredSize().width+biggestLabelSize));
        q2.add(fireUserText);

    //  Add password label and text

        JPanel q3=new JPanel(new FlowLayout(FlowLayout.LEFT));
        q3.add(firePasswordLabel);
        q3.add(Box.createHorizontalStrut(strut-firePasswordLabel.getPreferredSize().width+biggestLabelSize));
        q3.add(firePasswordText);

    //  Add firewall type label and text

        JPanel q4=new JPanel(new FlowLayout(FlowLayout.LEFT));
        q4.add(firewallTypeLabel);
        q4.add(Box.createHorizontalStrut(strut-firewallTypeLabel.getPreferredSize().width+biggestLabelSize));
        q4.add(firewallTypeCombo);

    //  Add fire port label and text

        JPanel q5=new JPanel(new FlowLayout(FlowLayout.LEFT));
        q5.add(firePortLabel);
        q5.add(Box.createHorizontalStrut(strut-firePortLabel.getPreferredSize().width+biggestLabelSize));
        q5.add(firePortText);

    //        Organise fireSettingsPanel to be muliple lines of panels
        fireSettingsPanel.add(q1b);
        fireSettingsPanel.add(q1);
        fireSettingsPanel.add(q5);
        fireSettingsPanel.add(q2);
        fireSettingsPanel.add(q3);
        fireSettingsPanel.add(q4);

        JPanel r1=new JPanel(new BorderLayout());
        r1.add(fireSettingsPanel,BorderLayout.CENTER);

        firePanel.add(r1,BorderLayout.CENTER);

    //        SSH 2 Profile Panel

    //            Adjust spacing according to longest label size
        sshContextLabel=new JLabel(MessagesGui.getString("SFtpProfiles.sshContext"));
        cipherLabel=new JLabel(MessagesGui.getString("SFtpProfiles.sshCipher"));
        macLabel=new JLabel(MessagesGui.getString("SFtpProfiles.sshMac"));
        compressionLabel=new JLabel(MessagesGui.getString("SFtpProfiles.sshCompression"));
        publicKeyLabel=new JLabel(MessagesGui.getString("SFtpProfiles.sshPublicKey"));
        keyExchangeLabel=new JLabel(MessagesGui.getString("SFtpProfiles.sshKeyExhange"));
        packetLengthLabel=new JLabel(MessagesGui.getString("SFtpProfiles.sshPacketLength"));
        channelLimitLabel=new JLabel(MessagesGui.getString("SFtpProfiles.sshChannelLimit"));
        defaultCheck= new JCheckBox(MessagesGui.getString("SFtpProfiles.sshDefaults"),true);

        sshContextCombo=new JComboBox(sshContextItems);
        cipherCombo=new JComboBox(cipherItems);
        compressionCombo=new JComboBox(compressionItems);
        macCombo=new JComboBox(macItems);
        publicKeyCombo=new JComboBox(publicKeyItems);
        keyExchangeCombo=new JComboBox(keyExchangeItems);
        // Default text for profiles that have no SSH settings saved. 131072 is 128*1024.
        channelLimitText=new JTextField("100",4);
        packetLengthText=new JTextField("131072",8);

        // A third maximum for the SSH tab. encodingLabel is not part of it, so the encoding row
        // lines up only while that label is no wider than the widest label here.
        biggestLabelSize=Math.max(sshContextLabel.getPreferredSize().width,cipherLabel.getPreferredSize().width);

        int temp=packetLengthLabel.getPreferredSize().width;
        biggestLabelSize=Math.max(biggestLabelSize,temp);
        temp=channelLimitLabel.getPreferredSize().width;
        biggestLabelSize=Math.max(biggestLabelSize,temp);
        temp=macLabel.getPreferredSize().width;
        biggestLabelSize=Math.max(biggestLabelSize,temp);
        temp=compressionLabel.getPreferredSize().width;
        biggestLabelSize=Math.max(biggestLabelSize,temp);
        temp=publicKeyLabel.getPreferredSize().width;
        biggestLabelSize=Math.max(biggestLabelSize,temp);
        temp=keyExchangeLabel.getPreferredSize().width;
        biggestLabelSize=Math.max(biggestLabelSize,temp);

//        Organise connPanel to be muliple lines of panels
        connPanel=new JPanel(new GridLayout(10,1));

        // Left-aligned, the same alignment the other tabs use.
        JPanel c1=new JPanel(new FlowLayout(FlowLayout.LEFT));

        // Starts ticked. loadProfileData changes it only for profiles that have a "_sshDefaults"
        // key saved.
        c1.add(defaultCheck);

        JPanel c1a=new JPanel(new FlowLayout(FlowLayout.LEFT));
        c1a.add(encodingLabel);
        c1a.add(Box.createHorizontalStrut(strut-encodingLabel.getPreferredSize().width+biggestLabelSize));
        c1a.add(encodingCombo);

        JPanel c2=new JPanel(new FlowLayout(FlowLayout.LEFT));
        c2.add(sshContextLabel);
        c2.add(Box.createHorizontalStrut(strut-sshContextLabel.getPreferredSize().width+biggestLabelSize));
        c2.add(sshContextCombo);

        JPanel c3=new JPanel(new FlowLayout(FlowLayout.LEFT));
        c3.add(cipherLabel);
        c3.add(Box.createHorizontalStrut(strut-cipherLabel.getPreferredSize().width+biggestLabelSize));
        c3.add(cipherCombo);

        JPanel c4=new JPanel(new FlowLayout(FlowLayout.LEFT));
        c4.add(compressionLabel);
        c4.add(Box.createHorizontalStrut(strut-compressionLabel.getPreferredSize().width+biggestLabelSize));
        c4.add(compressionCombo);

        JPanel c5=new JPanel(new FlowLayout(FlowLayout.LEFT));
        c5.add(macLabel);
        c5.add(Box.createHorizontalStrut(strut-macLabel.getPreferredSize().width+biggestLabelSize));
        c5.add(macCombo);

        JPanel c6=new JPanel(new FlowLayout(FlowLayout.LEFT));
        c6.add(publicKeyLabel);
        c6.add(Box.createHorizontalStrut(strut-publicKeyLabel.getPreferredSize().width+biggestLabelSize));
        c6.add(publicKeyCombo);

        JPanel c7=new JPanel(new FlowLayout(FlowLayout.LEFT));
        c7.add(keyExchangeLabel);
        c7.add(Box.createHorizontalStrut(strut-keyExchangeLabel.getPreferredSize().width+biggestLabelSize));
        c7.add(keyExchangeCombo);

        JPanel c8=new JPanel(new FlowLayout(FlowLayout.LEFT));
        c8.add(channelLimitLabel);
        c8.add(Box.createHorizontalStrut(strut-channelLimitLabel.getPreferredSize().width+biggestLabelSize));
        c8.add(channelLimitText);

        JPanel c9=new JPanel(new FlowLayout(FlowLayout.LEFT));
        c9.add(packetLengthLabel);
        c9.add(Box.createHorizontalStrut(strut-packetLengthLabel.getPreferredSize().width+biggestLabelSize));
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

        // The order of the tabs fixes the indices 0 (hosts), 1 (firewalls) and 2 (SSH settings)
        // that the tab change listener and the saveFire command rely on.
        mainTabbedPane=new JTabbedPane();
        mainTabbedPane.add(hostPanel,MessagesGui.getString("FtpPanel.hostPanelTabTitle"));
        mainTabbedPane.add(firePanel,MessagesGui.getString("FtpPanel.firePanelTabTitle"));
        mainTabbedPane.add(connPanel,MessagesGui.getString("SFtpProfiles.sshConPanelTabTitle"));
    }

    /**
     * Wires the tab change listener, routes every button to actionPerformed and adds the two list
     * selection listeners. Any failure is shown in an error dialog as well as logged.
     */
    public void constructListeners(){
    // Method to configure MouseListeners and ActionListeners to panels and buttons
        try{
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

            // A clipboard mouse handler goes only on these four text fields. The password, port
            // and key file fields do not get one.
            hostText.addMouseListener(new CopyPasteClipboard(hostText));
            userText.addMouseListener(new CopyPasteClipboard(userText));
            locDirText.addMouseListener(new CopyPasteClipboard(locDirText));
            remDirText.addMouseListener(new CopyPasteClipboard(remDirText));

            // A selection change loads the chosen profile into the fields and records it as
            // last_profile. It also fires when code calls setSelectedValue or setSelectedIndex, as
            // newProfile, delete and rename do. There is no getValueIsAdjusting check, so dragging
            // the mouse across entries loads and saves once for each change.
            hostList.addListSelectionListener(new ListSelectionListener(){
                public void valueChanged(ListSelectionEvent e){
                    // Ignores events for an empty model or a cleared selection, such as the one
                    // that happens when the selected entry is removed.
                    if(hostModel.getSize()==0||hostList.getSelectedValue()==null)return;
                    String profile=hostList.getSelectedValue().toString();
                    loadProfileData(profile);
                    Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH,null);
                    props.put(SFtpProfiles.lastProfileKey,profile);
                    // The whole SSH profiles file is read and written again just to update
                    // last_profile. The "Host_Data" comment text matches what the other host
                    // writers use.
                    UtilityMethods.saveProperties(props,Paths.SSH_PROFILES_FILEPATH,"Host_Data");
                }
            });

            // Does the same for the firewall list and the firewall file. The selection is reloaded
            // into the firewall tab fields and stored under last_profile with the "Firewall_Data"
            // comment text.
            fireList.addListSelectionListener(new ListSelectionListener(){
                public void valueChanged(ListSelectionEvent e){
                    if(fireModel.getSize()==0||fireList.getSelectedValue()==null)return;
                    String profile=fireList.getSelectedValue().toString();
                    loadFireProfileData(profile);
                    Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH,null);
                    fireProps.put(SFtpProfiles.lastProfileKey,profile);
                    UtilityMethods.saveProperties(fireProps,Paths.SSH_FIREWALL_PROFILES_FILEPATH,"Firewall_Data");
                }
            });
        }
        catch(Exception e)
        {
            // The parent is null, so the error dialog is centred on the screen rather than on this
            // dialog.
            JOptionPane.showMessageDialog(null,e.toString(),MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
            Log.debug(e);
        }
    }

    /**
     * Puts the toolbar on the left of a full-width top panel, help and feedback on the right, and
     * the tabs in the centre. The top panel stretches the width of the dialog, so the toolbar
     * stays left-aligned.
     */
    public void desktopConfiguration(){
        JPanel p=new JPanel(new BorderLayout(10,10)); // Button panel extends whole length for left justification of toolbar
        p.add(toolBar,BorderLayout.WEST);

        JPanel p1=new JPanel();
        p1.add(helpButton);
        p1.add(new FeedBack(this.getClass().getName()).getButton());

    // Add Help and Feedback buttons to right of toolbar button panel
        p.add(p1,BorderLayout.EAST);

    // Place buttons at top of settings window, settings tabbedPane in main centre
        this.getContentPane().add(p,BorderLayout.NORTH);
        this.getContentPane().add(mainTabbedPane,BorderLayout.CENTER);
    }

    /**
     * Closes the dialog. Any exception from dispose is logged only.
     */
    public void selectedExit(){
    //  Close the profile manager
        try{
            this.dispose();
        }
        catch(Exception e){
            Log.debug(e);
        }
    }

    /**
     * Dispatches on the action command. Any exception in a branch, including a null selection on
     * delete, is caught at the bottom and shown in an error dialog.
     */
    public void actionPerformed(ActionEvent ae) {
    // ActionListener to respond to user clicking any buttons
        try{
            String cmd=ae.getActionCommand();

            if(cmd.equals("help")){
                new HelpFile(MessagesGui.getString("Automize.sshProfiles"));
            }
            else if(cmd.equals("connect")){
                // Connecting needs a selected host profile. Without one the user is told to select
                // one and nothing is saved.
                if(hostList.getSelectedIndex()==-1){
                    JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpProfiles.plsSelProMsg"),MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // The fields are saved before connect(), so the connection starts from what is on
                // screen, including a rename. saveHostData logs its own failures and does not
                // rethrow, so connect() still runs after a failed save.
                saveHostData();
                connect();
            }
            else if(cmd.equals("newHost")){
                newProfile();
            }
            else if(cmd.equals("newFire")){
                newFirewall();
            }
            else if(cmd.equals("save")){
                saveHostData();
            }
            else if(cmd.equals("saveFire")){
                saveFirewallData();
                // After a firewall save the view goes back to the host tab. The tab change
                // listener then rebuilds the toolbar for hosts.
                mainTabbedPane.setSelectedIndex(0);
            }
            else if(cmd.equals("browseKeyFile")){
                selectedBrowseKeyFile();
            }
            else if(cmd.equals("deleteProfile")){
                // Nothing happens on an empty list. Cancelling the confirm dialog also returns
                // before anything changes.
                int size=hostModel.getSize();
                if(size==0)return;

                int del=JOptionPane.showConfirmDialog(null,
                MessagesGui.getString("EmailNotify.confirmDelete"),
                MessagesGui.getString("EmailNotify.confirmDelete"),
                JOptionPane.YES_NO_OPTION);

                if(del!=JOptionPane.YES_OPTION) return;

                // With entries present but none selected, getSelectedValue returns null and
                // toString throws. The catch at the bottom shows that as an error.
                String profile=hostList.getSelectedValue().toString();

                // Moves the selection off the entry being removed first, so the listener loads a
                // remaining profile. With [a,b,c] and b selected, a is selected and index 1
                // removed, leaving [a,c] with a shown. With a selected, b is selected and index 0
                // removed, leaving [b,c] with b shown. With a single entry nothing is reselected
                // and the list becomes empty.
                int ind=hostList.getSelectedIndex();
                if(ind!=0)hostList.setSelectedIndex(0);

                if(ind==0&&size>1)hostList.setSelectedIndex(1);

                hostModel.remove(ind);
                // The file entries are removed after the list update. The selection change above
                // has already written the new last_profile, and delProfile does not touch that
                // key.
                delProfile(profile);
            }
            else if(cmd.equals("deleteFirewallProfile")){
                int size=fireModel.getSize();
                if(size==0)return;
                int del=JOptionPane.showConfirmDialog(null,
                        MessagesGui.getString("EmailNotify.confirmDelete"),
                        MessagesGui.getString("EmailNotify.confirmDelete"),
                        JOptionPane.YES_NO_OPTION);

                if(del!=JOptionPane.YES_OPTION) return;

                String profile=fireList.getSelectedValue().toString();

                int ind=fireList.getSelectedIndex();
                if(ind!=0)fireList.setSelectedIndex(0);

                if(ind==0&&size>1)fireList.setSelectedIndex(1);

                fireModel.remove(ind);
                delFireProfile(profile);

                // Also removed from the combo, so a host profile cannot pick a firewall profile
                // that no longer exists.
                firewallCombo.removeItem(profile);
            }
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(null,e.toString(),MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
            Log.debug(e);
        }
    }

    /**
     * Copies the full path of the chosen file into the private key field. Cancelling leaves the
     * field as it was.
     */
    void selectedBrowseKeyFile(){
//      Display file chooser dialog. Return full file path name

        JFileChooser chooser = new JFileChooser();
        int returnVal=chooser.showOpenDialog(this);

        if(returnVal==JFileChooser.APPROVE_OPTION) {
            String file=chooser.getSelectedFile().getPath();

            pvtKeyFileText.setText(file);
        }
    }

    /**
     * Shows a waiting message in the shared status label, hands the connection to a TimerTask on a
     * new Timer thread with no delay, and closes the dialog without waiting for it to finish.
     */
    public void connect(){
//      Run SSH profile connection in background thread
        try{
            GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpProfiles.waitConnMsg"));

//      Schedule profile connection to start immediately
            Timer timer=new Timer();
            // SFtpConnectThread is a TimerTask, since Timer.schedule accepts it. It runs on the
            // Timer's thread, not on the Swing event thread.
            SFtpConnectThread Task=new SFtpConnectThread();
            // A delay of 0 lets the task start at once on the Timer thread, so dispose below does
            // not wait for the connection.
            timer.schedule(Task,0);

//      Close profile manager
            this.dispose();
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Rebuilds the toolbar whenever the tab changes, so the buttons act on the tab being shown.
     * The firewall tab swaps in saveFireButton, newFireButton and delFireButton. Each branch ends
     * with revalidate so the toolbar lays out again.
     */
    private void mainTabbedPaneChangeListener(){
    // Change listener to toggle toolbar buttons displayed for the selected tab
        try{
            mainTabbedPane.addChangeListener(new ChangeListener(){
                public void stateChanged(ChangeEvent e){

        // If hosts profile tab selected, display toolbar save, connect, new and delete buttons
                    if(mainTabbedPane.getSelectedIndex()==0){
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

        //  Configure toolbar buttons for fire profiles tab
                    if(mainTabbedPane.getSelectedIndex()==1){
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

        //  Configure toolbar buttons for SSH connection settings tab
                    if(mainTabbedPane.getSelectedIndex()==2){
                        // The SSH settings tab has only connect and save. Its values belong to the
                        // host profile, so the host saveButton stores them.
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
     * createNewFile returns false when the file already exists. In that case the "profile_" index
     * entries are gathered, sorted and added to the host list. Otherwise the newly created file is
     * written out once with the "Host_Data" comment text. No entry is selected here, so the host
     * fields stay at their defaults until one is picked.
     */
    private void loadHostData(){
    //    Load the SSH host profile names into the host list, creating the profiles file if missing
        try{
            Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH,null);

            // Only an existing file is read. A file created just now has no profiles to list.
            if(!new File(Paths.SSH_PROFILES_FILEPATH).createNewFile()){
                props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH,null);

                ArrayList list=new ArrayList();
    // Cycle through profile keys looking for 'profile_'
                Enumeration enumer=props.propertyNames();
                while(enumer.hasMoreElements()){
                    String key=(String) enumer.nextElement();

    // Add profile objects into the arraylist and include only keys with keyword
                    if(key.startsWith(SFtpProfiles.profileKey)){
                        Object temp=props.getProperty(key);
                        list.add(temp);
                    }
                }

                // Sorts by natural String order, which is case-sensitive: "Zeta" sorts before
                // "alpha".
                Collections.sort(list);

                for(int i=0;i<list.size();i++)
                    hostModel.addElement(list.get(i));
                return;
            }

            // Reached only when createNewFile made a new file. The properties loaded before it
            // existed are saved into it.
            UtilityMethods.saveProperties(props,Paths.SSH_PROFILES_FILEPATH,"Host_Data");
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Fills the firewall list and combo from the "profile_" entries and then reselects and loads
     * the profile stored under last_profile. Properties enumerates keys in hash order, so these
     * names are not sorted the way the host list is.
     */
    private void loadFireData(){
//    Load the SSH firewall profile names into the firewall list and combo, creating the file if missing

        try{
            Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH,null);
            if(!new File(Paths.SSH_FIREWALL_PROFILES_FILEPATH).createNewFile()){
                fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH,null);
                // The localised none entry is put first in the combo. It is added only in this
                // branch, when the file already existed, so the combo stays empty after a first
                // run until a firewall profile is added.
                firewallCombo.addItem(Messages.getString("All.none"));
//    Cycle through profile keys looking for 'profile_'

                Enumeration enumer=fireProps.propertyNames();
                while(enumer.hasMoreElements()){
                    String key=(String) enumer.nextElement();
                    if(key.startsWith(SFtpProfiles.profileKey)){
                        // Each name goes into both the firewall tab list and the host tab combo,
                        // which keeps the two in step.
                        fireModel.addElement(fireProps.getProperty(key));
                        firewallCombo.addItem(fireProps.getProperty(key));
                    }
                }
            }
            else
                UtilityMethods.saveProperties(fireProps,Paths.SSH_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");

// Get the key for the last loaded profile
            String profile=fireProps.getProperty(SFtpProfiles.lastProfileKey);

            // Selecting the value fires the list listener, which loads the fields and saves
            // last_profile again. With no last_profile stored, profile is null, no entry gets
            // selected, and the next call looks up keys built from the text "null", so the
            // defaults "", "80" and "HTTP" are shown.
            fireList.setSelectedValue(profile,true);
//      load in last profile data
            loadFireProfileData(profile);
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Asks for a name and rejects null (cancel), empty text or a name already saved. It then adds
     * the name to the list, selects it and resets a few fields. Nothing is written to the profile
     * keys until Save, though the selection listener records the name as last_profile.
     */
    private void newProfile(){
    // Method to create a new host profile
        try{
            JTextField tf=new JTextField(10);
// Open message dialog requesting new profile name and create if unique

            String profile=JOptionPane.showInputDialog(tf,
                MessagesGui.getString("FtpProfiles.enterProfileName"));

            if(profile==null) return;                      // No profile entered
            if(profile.length()==0) return;               // No profile entered
            // isValidName checks only names already saved to the file. A name that was added to
            // the list but not saved yet does not count as a duplicate.
            if(!isValidName(profile)) return;            // Profile name already exists
            // Appended at the end, not in sorted position. The list is sorted only when
            // loadHostData runs again.
            hostModel.addElement(profile);

//  Set selected profile to new profile name
            hostList.setSelectedValue(profile,true);

    //  Reset data for new profile
            profileText.setText(profile);
            // Index 0 is the none entry when the file existed at load time. The other fields keep
            // whatever the selection listener loaded for this unsaved name, which is mostly the
            // empty defaults.
            if(firewallCombo.getItemCount()>0) firewallCombo.setSelectedIndex(0);
            pvtKeyCheck.setSelected(false);
            portText.setText("22");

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
     * Does the same as newProfile for firewall profiles. The name also goes straight into the host
     * tab's firewall combo, so host profiles can refer to it even before its settings are saved.
     */
    private void newFirewall(){
//        Method to create a new firewall profile

        try{
        // Open message dialog requesting new profile name and create if unique
            JTextField tf=new JTextField(10);
            String profile=JOptionPane.showInputDialog(tf,MessagesGui.getString("FtpProfiles.enterProfileName"));
            if(profile==null) return;                        // No profile entered
            if(profile.length()==0) return;                 // No profile entered
            if(!isValidFireName(profile)) return;          // Firewall profile name already exists

            fireModel.addElement(profile);
    //        Set selected profile to new profile name and reset data for new profile

            fireList.setSelectedValue(profile,true);

            // The name is added to the combo before it is saved. Cancelling without a save leaves
            // it in the combo for the life of this dialog.
            firewallCombo.addItem(profile);
            firewallTypeCombo.setSelectedIndex(0);

            JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpProfiles.enterFirewallData"),MessagesGui.getString("FtpProfiles.enterFirewallData"),JOptionPane.INFORMATION_MESSAGE);
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Returns false only when a "profile_" entry in the file has exactly this value. The
     * comparison is case-sensitive, so "Work" and "work" are both accepted. It also returns true
     * when the file had to be created and when reading fails, since the catch falls through to the
     * final return.
     */
    boolean isValidName(String profile){
//        Library function to check for duplicate profile name

        try{
            Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH,null);

//            Create file if not already exists and return
            if(new File(Paths.SSH_PROFILES_FILEPATH).createNewFile())return true;

            // Reached only when the file already existed. The properties are read again before the
            // scan.
            props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH,null);

            Enumeration enumer=props.propertyNames();

            while(enumer.hasMoreElements()){

    //    if key starts with profile keyword extract profile name string
                String key=(String) enumer.nextElement();

                if(key.startsWith(SFtpProfiles.profileKey)){

                    String value=props.getProperty(key);

    //    Return false if new profile name already exists
                    if(value.equals(profile))
                        return false;
                }
            }
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
        // Any failure while reading counts as a valid name, so a read error never blocks creating
        // a profile.
        return true;
    }

    /**
     * Checks the firewall file the same way isValidName checks the host file, with the same
     * case-sensitive match and the same true result on error or when the file is newly created.
     */
    public boolean isValidFireName(String profile){
//      Library function to check for duplicate firewall profile name

        try{
            Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH,null);

//            Create file if not already exists and return

            if(new File(Paths.SSH_FIREWALL_PROFILES_FILEPATH).createNewFile())return true;

            fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH,null);

            Enumeration enumer=fireProps.propertyNames();

            while(enumer.hasMoreElements()){
//                    if key starts with profile keyword extract profile name string

                String key=(String) enumer.nextElement();
                if(key.startsWith(SFtpProfiles.profileKey)){
                    String value=fireProps.getProperty(key);
//                   Return false if new firewall profile name already exists
                    if(value.equals(profile))
                        return false;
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
     * Saves the host fields under the name typed in profileText. If that differs from the selected
     * entry, the old profile's keys are deleted and its list entry is replaced, which makes Save
     * also a rename. Example: "work" selected and "home" typed leaves home_* keys, no work_* keys,
     * and "home" appended and selected.
     */
    private void saveHostData(){
//        Library function to Save SSH profile data when called

        try{
            String profile=profileText.getText();
            String profile_old=profile;
            if(hostList.getSelectedValue()!=null)
                profile_old=hostList.getSelectedValue().toString();

            // Saving comes before deleting the old keys. saveHostProfile rethrows its failures, so
            // a failed save jumps to the catch and the old profile is left intact.
            saveHostProfile(profile);

    // If profile name has changed replace old profile properties with new
            if(!profile.equals(profile_old)){
                // Deletes by the old name only after the new keys have been written. The selection
                // change below loads the fields back from the file under the new name.
                delProfile(profile_old);
                hostModel.removeElement(profile_old);
                hostModel.addElement(profile);
                hostList.setSelectedValue(profile,true);
            }
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Builds every host key for this profile from the current field values, marks it as
     * last_profile and writes the whole file back. Failures are rethrown as RuntimeException so
     * that saveHostData skips the rename steps.
     */
    private void saveHostProfile(String profile){
//        Library function to save all profile components to profiles properties file

        try{
            Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH,null);

            props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH,null);
            // Index entry that lists the profile: "profile_"+name maps to name, the form that
            // loadHostData and isValidName scan for.
            String key=new StringBuffer("profile_").append(profile).toString();
            String value=profile;
            props.put(key,value);

    // Put current profile being saved into the profile properties as the last profile used
            key=SFtpProfiles.lastProfileKey;
            // Saving a profile also makes it last_profile.
            props.put(key,profile);

    //        Save elements of selected profile
            key=new StringBuffer(String.valueOf(profile)).append("_host").toString();
            value=hostText.getText();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_port").toString();
            value=portText.getText();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_username").toString();
            value=userText.getText();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_password").toString();
            value=new String(passwordText.getPassword());

            // encryptPasswords returns a String, and only the exact text "true" turns encryption
            // on. Otherwise the password is stored as typed. loadProfileData treats a value
            // beginning with three asterisks as encoded.
            if(SettingsWindow.encryptPasswords().equals("true"))
                value=PasswordEncDec.encryptPassword(value);

            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_locDir").toString();
            value=locDirText.getText();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_remDir").toString();
            value=remDirText.getText();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_usePvtKey").toString();
            value=new Boolean(pvtKeyCheck.isSelected()).toString();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_pvtKeyFile").toString();
            value=pvtKeyFileText.getText();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_firewall").toString();
            // If nothing is selected but items exist, index 0 is selected. With an empty combo
            // getSelectedItem returns null, toString throws, and the file is not written.
            if((firewallCombo.getSelectedIndex()==-1)&&(firewallCombo.getItemCount()>0))firewallCombo.setSelectedIndex(0);
            value=firewallCombo.getSelectedItem().toString();
            // The localised none entry is stored as the literal "All.none", so the saved value
            // does not depend on the display language. loadProfileData maps it back.
            if(value.equals(Messages.getString("All.none")))
                value="All.none";
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_sshDefaults").toString();
            value=new Boolean(defaultCheck.isSelected()).toString();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_encoding").toString();
            value=encodingCombo.getSelectedItem().toString();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_sshContext").toString();
            value=sshContextCombo.getSelectedItem().toString();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_cipher").toString();
            value=cipherCombo.getSelectedItem().toString();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_compression").toString();
            value=compressionCombo.getSelectedItem().toString();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_mac").toString();
            value=macCombo.getSelectedItem().toString();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_publicKey").toString();
            value=publicKeyCombo.getSelectedItem().toString();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_keyExchange").toString();
            value=keyExchangeCombo.getSelectedItem().toString();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_channelLimit").toString();
            value=channelLimitText.getText();
            props.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append("_packetLength").toString();
            value=packetLengthText.getText();
            props.put(key,value);

            UtilityMethods.saveProperties(props,Paths.SSH_PROFILES_FILEPATH,"Host_Data");
        }
        catch(Exception e)
        {
            Log.debug(e);
            // Rethrowing lets the caller see the failure. saveHostData catches it, so a rename is
            // not carried out after a failed save.
            throw new RuntimeException(e);
        }
    }

    /**
     * Saves the firewall fields under the typed name and, when that differs from the selected
     * entry, renames: the old keys are deleted and the old name is replaced in both the list and
     * the host tab combo.
     */
    private void saveFirewallData(){
//        Library function to Save the firewall profiles configuration parameters

        try{
            String profile=fireProfileText.getText();
            String profile_old=profile;
            if(fireList.getSelectedValue()!=null)
                profile_old=fireList.getSelectedValue().toString();

            // saveFirewallProfile logs its failures and does not rethrow, so the rename steps
            // below run even when the save failed.
            saveFirewallProfile(profile);
//    If profile name has changed replace old profile properties with new
            if(!profile.equals(profile_old)){
                delFireProfile(profile_old);
                fireModel.removeElement(profile_old);
                fireModel.addElement(profile);
                fireList.setSelectedValue(profile,true);
                // The new name is added to the combo before the old one is removed, so the combo
                // never lacks both names during the swap. Host profiles keep whatever name they
                // stored earlier.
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
     * Writes the index entry, last_profile and the firewall fields for one profile: host, port,
     * type, user and password. The password is encrypted under the same "true" setting used for
     * host profiles.
     */
    private void saveFirewallProfile(String profile){
//        Library function to Save the Firewall Profile data to profiles data file

        try{
            Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH,null);
            // Same "profile_"+name index entry as for hosts, so loadFireData and isValidFireName
            // find it.
            String key=new StringBuffer(SFtpProfiles.profileKey).append(profile).toString();
            String value=profile;
            fireProps.put(key,value);

        // Put current profile being saved into the firewall properties as the last profile used
            key=SFtpProfiles.lastProfileKey;
            fireProps.put(key,value);

//        Save elements of selected profile
            key=new StringBuffer(String.valueOf(profile)).append(hostKey).toString();
            value=fireHostText.getText();
            fireProps.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append(portKey).toString();
            value=firePortText.getText();
            fireProps.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append(SFtpProfiles.firewallTypeKey).toString();
            value=firewallTypeCombo.getSelectedItem().toString();
            fireProps.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append(usernameKey).toString();
            value=fireUserText.getText();
            fireProps.put(key,value);

            key=new StringBuffer(String.valueOf(profile)).append(passwordKey).toString();
            value=new String(firePasswordText.getPassword());

            if(SettingsWindow.encryptPasswords().equals("true"))
                value=PasswordEncDec.encryptPassword(value);
            fireProps.put(key,value);

            UtilityMethods.saveProperties(fireProps,Paths.SSH_FIREWALL_PROFILES_FILEPATH, "Firewall_Data");
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Fills the host and SSH tab fields from the file. Missing keys fall back to "" or "22". If
     * the profile has no "_sshDefaults" key, it returns before the SSH tab, which then keeps
     * whatever values it showed before.
     */
    private void loadProfileData(String profile){
//        Library function to load selected profile data into the configuration tabs

        try{
//                Load profile data from property file data
            Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH,null);

            profileText.setText(profile);

            hostText.setText(props.getProperty(new StringBuffer(String.valueOf(profile)).append(hostKey).toString(),""));

            portText.setText(props.getProperty(new StringBuffer(String.valueOf(profile)).append(portKey).toString(),"22"));

            userText.setText(props.getProperty(new StringBuffer(String.valueOf(profile)).append(usernameKey).toString(),""));

            String password=props.getProperty(new StringBuffer(String.valueOf(profile)).append(passwordKey).toString(),"");

            // A stored value that begins with three asterisks is passed to decodePassword. Any
            // other value is shown as stored.
            if(password.startsWith("***"))
                password=PasswordEncDec.decodePassword(password);

            passwordText.setText(password);
            pvtKeyCheck.setSelected(new Boolean(props.getProperty(new StringBuffer(String.valueOf(profile)).append(usePvtKey).toString(),"false")).booleanValue());
            pvtKeyFileText.setText(props.getProperty(new StringBuffer(String.valueOf(profile)).append(pvtFileKey).toString(),""));

            locDirText.setText(props.getProperty(new StringBuffer(String.valueOf(profile)).append(locDirKey).toString(),""));
            remDirText.setText(props.getProperty(new StringBuffer(String.valueOf(profile)).append(remDirKey).toString(),""));

            String firewall=props.getProperty(new StringBuffer(String.valueOf(profile)).append(firewallKey).toString(),"");

            // An empty or "All.none" value selects the localized "none" entry. Other values are matched
            // against the combo items; a name that is not in the combo leaves the selection unchanged.
            if(firewall.equals("")||firewall.equals("All.none"))
                firewallCombo.setSelectedItem(MessagesGui.getString("All.none"));
            else
                firewallCombo.setSelectedItem(firewall);

            // Its absence is what tells a profile saved without SSH settings apart. Only a profile
            // that has this key loads the SSH tab values.
            String defaults=props.getProperty(new StringBuffer(String.valueOf(profile)).append(defaultsKey).toString());

            if(defaults==null)
                return;

            // new Boolean(String) is true only for "true" ignoring case, so any other stored text
            // unticks the box.
            defaultCheck.setSelected(new Boolean(defaults).booleanValue());

            // The encoding combo is editable, so any stored text is shown even if it is not in the
            // list.
            encodingCombo.setSelectedItem(props.getProperty(new StringBuffer(String.valueOf(profile)).append(encodingKey).toString(),"DEFAULT_ENCODING"));

            // These lookups have no default. A non-editable combo keeps its current selection when
            // the stored string is not one of its items.
            sshContextCombo.setSelectedItem(props.getProperty(new StringBuffer(String.valueOf(profile)).append(sshContextKey).toString()));

            cipherCombo.setSelectedItem(props.getProperty(new StringBuffer(String.valueOf(profile)).append(cipherKey).toString()));

            compressionCombo.setSelectedItem(props.getProperty(new StringBuffer(String.valueOf(profile)).append(compressionKey).toString()));

            macCombo.setSelectedItem(props.getProperty(new StringBuffer(String.valueOf(profile)).append(macKey).toString()));

            publicKeyCombo.setSelectedItem(props.getProperty(new StringBuffer(String.valueOf(profile)).append(publicKeyKey).toString()));

            keyExchangeCombo.setSelectedItem(props.getProperty(new StringBuffer(String.valueOf(profile)).append(keyExchangeKey).toString()));

            channelLimitText.setText(props.getProperty(new StringBuffer(String.valueOf(profile)).append(channelLimitKey).toString()));
            packetLengthText.setText(props.getProperty(new StringBuffer(String.valueOf(profile)).append(packetLengthKey).toString()));
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Fills the firewall tab from the file. Missing keys fall back to "", port "80" and type
     * "HTTP", and passwords that begin with three asterisks are decoded first.
     */
    private void loadFireProfileData(String profile){
//        Library function to load the firewall profile data

        try{
            Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH,null);

            fireProfileText.setText(profile);

            fireHostText.setText(fireProps.getProperty(new StringBuffer(String.valueOf(profile)).append(hostKey).toString(),""));
            // A firewall port defaults to 80, unlike the SSH host default of 22.
            firePortText.setText(fireProps.getProperty(new StringBuffer(String.valueOf(profile)).append(portKey).toString(),"80"));

            fireUserText.setText(fireProps.getProperty(new StringBuffer(String.valueOf(profile)).append(usernameKey).toString(),""));

            String password=fireProps.getProperty(new StringBuffer(String.valueOf(profile)).append(passwordKey).toString(),"");

            if(password.startsWith("***"))
                password=PasswordEncDec.decodePassword(password);

            firePasswordText.setText(password);

            // The type must match one of fireTypeItems exactly. Otherwise the combo keeps its
            // previous selection.
            firewallTypeCombo.setSelectedItem(fireProps.getProperty(new StringBuffer(String.valueOf(profile)).append(firewallTypeKey).toString(),"HTTP"));
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Removes the index entry and the data keys for one host profile and writes the file back.
     * last_profile is left as it is, even when it still names the deleted profile.
     */
    private void delProfile(String profile){
//        Library function to remove selected profile properties from properties file

        try{
            Properties props=UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH,null);

            props.remove(new StringBuffer(SFtpProfiles.profileKey).append(profile).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(hostKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(portKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(usernameKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(passwordKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(usePvtKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(pvtFileKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(locDirKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(remDirKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(firewallKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(defaultsKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(sshContextKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(channelLimitKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(packetLengthKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(cipherKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(compressionKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(macKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(publicKeyKey).toString());
            props.remove(new StringBuffer(String.valueOf(profile)).append(keyExchangeKey).toString());

            UtilityMethods.saveProperties(props,Paths.SSH_PROFILES_FILEPATH,"Host_Data");
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Removes the index entry and the five data keys that saveFirewallProfile writes, then saves
     * the firewall file.
     */
    private void delFireProfile(String profile){
    // Method to remove selected profile properties from properties file

        try{
            Properties fireProps=UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH,null);

            fireProps.remove(new StringBuffer(SFtpProfiles.profileKey).append(profile).toString());
            fireProps.remove(new StringBuffer(String.valueOf(profile)).append(hostKey).toString());
            fireProps.remove(new StringBuffer(String.valueOf(profile)).append(usernameKey).toString());
            fireProps.remove(new StringBuffer(String.valueOf(profile)).append(passwordKey).toString());
            fireProps.remove(new StringBuffer(String.valueOf(profile)).append(portKey).toString());
            fireProps.remove(new StringBuffer(String.valueOf(profile)).append(firewallTypeKey).toString());

            UtilityMethods.saveProperties(fireProps,Paths.SSH_FIREWALL_PROFILES_FILEPATH,"Firewall_Data");
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Static, so it can run without a dialog reference. It works on the static hostList of the
     * last dialog built and checks for a selection the same way the connect button does.
     */
    public static void connectHost(){
//        Method to load selected ssh profile

        try{
    //  If no profile selected prompt and exit
            if(hostList.getSelectedIndex()==-1){
                JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpProfiles.plsSelProMsg"),MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // The name is kept in the static profile field and then passed on to
            // SFtpPanel.connectHost.
            profile=hostList.getSelectedValue().toString();
            SFtpPanel.connectHost(profile);
        }
        catch(Exception e)
        {
            Log.log(Log.out,e.getMessage());
            Log.debug(e);
        }
    }
}
