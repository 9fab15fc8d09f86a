/*
 * A non-modal Swing dialog for creating, editing, renaming, deleting and connecting with FTP host
 * profiles and firewall profiles. Each profile is stored in one of two properties files as a
 * "profile_<name>" marker key plus one "<name>_<field>" key per form field. The constructor builds
 * the widgets, wires the listeners and lays out the window, then fills the firewall list and combo
 * before the host list. Selecting a name in either list loads its keys into the form and records
 * it as "last_profile". Saving reads the form back, and a changed name is handled as a rename: the
 * new keys are written, the old keys are removed and the list entry is swapped. Connect saves the
 * selected host, hands its name to ConnectThread on a Timer together with the panel reference, and
 * disposes the dialog.
 */
package com.galbelor.gui.mods.ftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Buttons reach actionPerformed, which dispatches on the action command string. Firewall-type
 * changes reach itemStateChanged. The list and tab listeners are anonymous classes added in
 * constructListeners and mainTabbedPaneChangeListener.
 */
public class FtpProfiles_jscape extends JDialog implements ActionListener, ItemListener {
    private static final long serialVersionUID = 1L;

    private JTabbedPane mainTabbedPane;
    private JPanel hostPanel;
    private JPanel hostSettingsPanel;
    private JPanel firePanel;
    private JPanel fireSettingsPanel;

    /**
     * Static, so all instances share these two fields; each constructor call assigns new lists to
     * them in constructCenter.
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
    private JLabel dataPortRangeLabel;
    private JLabel natAddressLabel;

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
    private JTextField dataPortRangeText;
    private JTextField natAddressText;

    private JPasswordField passwordText;
    private JPasswordField firePasswordText;
    private JPasswordField keystorePasswordText;

    private JComboBox firewallCombo;
    private JComboBox firewallTypeCombo;

    private JComboBox listStyleCombo;
    private JComboBox serverTypeCombo;
    private JComboBox encodingCombo;
    private JComboBox sslTypeCombo;
    private JComboBox keystoreTypeCombo;
    private JCheckBox passiveCheck;

    private JCheckBox useSSLCheck;
    private JCheckBox useClientCertCheck;
    private JCheckBox useServerCertCheck;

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

    private JButton keystoreFileButton;

    /**
     * hostModel backs hostList and fireModel backs fireList. Each holds profile names in the order
     * they were added. firewallCombo repeats the firewall names after a leading "none" entry.
     */
    private DefaultListModel hostModel,  fireModel;

    /**
     * These are localized display strings. saveHostProfile stores Messages.getKey of the selected
     * one, and loadProfileData maps the stored key back through Messages.getString, so the file
     * holds keys rather than translated text.
     */
    private String listStyleItems[] = {
        Messages.getString(FtpDirectoryListParser.FULL_LISTING),
        Messages.getString(FtpDirectoryListParser.NAMES_ONLY_LISTING)
    };

    /**
     * Stored verbatim under "<name>_serverType"; loadProfileData falls back to "UNIX" when the key
     * is absent.
     */
    private String serverTypeItems[] = {
        "UNIX",
        "WINDOWS",
        "VMS"
    };

    /**
     * The combo is made editable in constructCenter, so a typed encoding name is saved as well as
     * these choices; "DEFAULT_ENCODING" is the fallback when no key is stored.
     */
    private String encodingItems[] = {
        "DEFAULT_ENCODING",
        "UTF-8",
        "UTF-16",
        "ISO-8859-1",
        "US-ASCII"
    };


// reference to FTP panel for callback to FTP panel after connect.
    FtpPanel_jscape ftpPanel_jscape;


/**
 * @param ftpPanel_jscape panel that is called back after connecting
 */
public FtpProfiles_jscape(FtpPanel_jscape ftpPanel_jscape) {
    setTitle(MessagesGui.getString("Automize.utilFtpProfiles_jscape"));
    // Non-modal, so the owning window stays usable while profiles are edited.
    setModal(false);

    this.ftpPanel_jscape = ftpPanel_jscape;

    try {
        // Order matters here: the widgets must exist before listeners are attached and before
        // desktopConfiguration places the toolbar and tabs. pack() then replaces the bounds set in
        // constructMainframe with the preferred size of the laid-out content.
        constructMainframe();
        constructCenter();
        constructListeners();
        desktopConfiguration();

        pack();

        // Closing the window goes through selectedExit, which only disposes, so any unsaved edits
        // in the form are dropped.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                selectedExit();
            }
        });

        // Firewall data is loaded first, so firewallCombo holds every saved firewall name before
        // any host profile is loaded into the form. loadFireData also reselects the last used
        // firewall profile.
        loadFireData();
        loadHostData();

        // The dialog is shown before the empty-list check, so the name prompt from newProfile
        // appears while the dialog is already on screen.
        setVisible(true);

        new HelpFile(this);

        // With no saved host profiles the user is asked for a first name at once. Cancelling the
        // prompt leaves the list empty.
        if (hostModel.size() == 0) {
            newProfile();
        }

        // Attached last, so the type set by loadFireData during startup does not run
        // itemStateChanged. Only later changes update the enabled state of the firewall user and
        // password fields.
        firewallTypeCombo.addItemListener(this);
    } catch (Exception e) {
        // Any failure during construction is only logged, and the dialog may remain on screen in a
        // partly built state.
        Log.debug(e);
    }

}

public void constructMainframe() {
    // The dialog is sized to three quarters of the screen and centered. For example, a 1920x1080
    // screen gives 1440x810. The constructor's later pack() call then resizes it to its content.
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnSize = toolkit.getScreenSize();

    // The multiplication comes before the division so the integer fraction stays exact: 1920 * 15
    // = 28800, and 28800 / 20 = 1440. Writing 15/20 on its own would be 0 in int arithmetic.
    int frameWidth = scrnSize.width * 15/20;
    int frameHeight = scrnSize.height * 15/20;

    setBounds(new Rectangle(0,0,frameWidth,frameHeight));

    getContentPane().setLayout(new BorderLayout(0, 0));

    GuiUtils.centerMe(this);

    // Each toolbar button shows its icon above its text and has no border. The action command set
    // here is the string that actionPerformed dispatches on.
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

    // The firewall tab has its own save button. Its "saveFire" command saves the firewall form and
    // then switches back to the host tab.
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

    // The two delete buttons carry commands that actionPerformed handles separately for the host
    // list and the firewall list.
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

    toolBar = new JToolBar();
    toolBar.setFloatable(false);

    // The connect button is left out when Programs.getProgram() returns one particular program
    // name. mainTabbedPaneChangeListener repeats the same check when it rebuilds the toolbar, so
    // the two places must change together.
    if (!Programs.getProgram().equals("JaBack")) {
        toolBar.add(connectButton);
        toolBar.addSeparator();
    }
    // The starting toolbar holds the host-tab buttons because the host tab, at index 0, is
    // selected first.
    toolBar.add(saveButton);
    toolBar.addSeparator();
    toolBar.add(newHostButton);
    toolBar.addSeparator();
    toolBar.add(delButton);

    toolBar.setBorderPainted(false);

    // helpButton is placed by desktopConfiguration outside toolBar, so toolBar.removeAll on a tab
    // change leaves it in place.
    helpButton = new JButton(Images.HELP24);
    helpButton.setActionCommand("help");
    helpButton.setToolTipText(MessagesGui.getString("FtpProfiles.helpTip"));
    helpButton.setBorderPainted(false);
}


private void constructCenter() {
    // Builds four tabs: host settings, firewall settings, connection settings and SSL. Each
    // labelled row uses a left-aligned FlowLayout and a horizontal strut so that the fields line
    // up.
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
    commandLabel = new JLabel(Messages.getString("FtpConnect.customFirewall"), SwingConstants.RIGHT);
    listStyleLabel = new JLabel(MessagesGui.getString("FtpProfiles.listType"), SwingConstants.RIGHT);
    timeoutLabel = new JLabel(MessagesGui.getString("FtpProfiles.dataTimeoutLab"), SwingConstants.RIGHT);
    serverTypeLabel = new JLabel(MessagesGui.getString("FtpProfiles.serverTypeLabel"), SwingConstants.RIGHT);
    encodingLabel = new JLabel("Encoding", SwingConstants.RIGHT);
    dataPortRangeLabel = new JLabel("Data port range", SwingConstants.RIGHT);
    natAddressLabel = new JLabel("NAT address", SwingConstants.RIGHT);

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
    // The document is installed before the default text, so "65" is written into the document the
    // field keeps.
    timeoutText.setDocument(new IntegerDocument());
    timeoutText.setText("65");
    dataPortRangeText = new JTextField(20);
    natAddressText = new JTextField(20);

    passwordText = new JPasswordField(10);
    firePasswordText = new JPasswordField(10);

    firewallCombo = new JComboBox();
    // The items come from FtpConnect_jscape.fireTypeItems. itemStateChanged compares the selected
    // item, ignoring case, against HTTP, SOCKS5 and CUSTOM.
    firewallTypeCombo = new JComboBox(FtpConnect_jscape.fireTypeItems);

    listStyleCombo = new JComboBox(listStyleItems);
    serverTypeCombo = new JComboBox(serverTypeItems);
    encodingCombo = new JComboBox(encodingItems);
    encodingCombo.setEditable(true);
    commandArea = new JTextArea(6,30);
    commandArea.setEditable(true);
    commandPane = new JScrollPane(commandArea);

    // Passive mode starts checked, matching the "true" default that loadProfileData uses when no
    // "_passive" key is stored.
    passiveCheck = new JCheckBox(MessagesGui.getString("Ftp.passiveMode"), true);

    int strut = 5;
    // biggestLabelSize ends up as the widest preferred label width in the host tab. Each row gets
    // a strut of strut + biggest - own width, so every field starts at the same x. For example,
    // with labels 40 and 70 wide, the first gets a 35-pixel strut and the second a 5-pixel strut,
    // and both fields start at 75.
    int biggestLabelSize = Math.max(locDirLabel.getPreferredSize().width,remDirLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,profileLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,hostLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,portLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,userLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,passwordLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,accountLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,firewallLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,firewallTypeLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,listStyleLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,serverTypeLabel.getPreferredSize().width);

    hostPanel = new JPanel(new BorderLayout());
    hostModel = new DefaultListModel();
    hostList = new JList<String>(hostModel);
    // The prototype value fixes the cell width to the width of that string, so the list column
    // keeps the same width whatever names it holds.
    hostList.setPrototypeCellValue("long profile name here");
    hostScrollPane = new JScrollPane(hostList);
    hostPanel.add(hostScrollPane, BorderLayout.WEST);

    JPanel p1c = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p1c.add(profileLabel);
    p1c.add(Box.createHorizontalStrut(strut-profileLabel.getPreferredSize().width+biggestLabelSize));
    p1c.add(profileText);

    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p1.add(hostLabel);
    p1.add(Box.createHorizontalStrut(strut-hostLabel.getPreferredSize().width+biggestLabelSize));
    p1.add(hostText);
    // Only the host, port, user and password rows get the label from GuiUtils.getVariableLabel;
    // the remaining host rows do not.
    p1.add(GuiUtils.getVariableLabel());

    JPanel p1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p1b.add(portLabel);
    p1b.add(Box.createHorizontalStrut(strut-portLabel.getPreferredSize().width+biggestLabelSize));
    p1b.add(portText);
    p1b.add(GuiUtils.getVariableLabel());

    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p2.add(userLabel);
    p2.add(Box.createHorizontalStrut(strut-userLabel.getPreferredSize().width+biggestLabelSize));
    p2.add(userText);
    p2.add(GuiUtils.getVariableLabel());

    JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p3.add(passwordLabel);
    p3.add(Box.createHorizontalStrut(strut-passwordLabel.getPreferredSize().width+biggestLabelSize));
    p3.add(passwordText);
    p3.add(GuiUtils.getVariableLabel());

    JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4.add(accountLabel);
    p4.add(Box.createHorizontalStrut(strut-accountLabel.getPreferredSize().width+biggestLabelSize));
    p4.add(accountText);

    JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p5.add(locDirLabel);
    p5.add(Box.createHorizontalStrut(strut-locDirLabel.getPreferredSize().width+biggestLabelSize));
    p5.add(locDirText);

    JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p6.add(remDirLabel);
    p6.add(Box.createHorizontalStrut(strut-remDirLabel.getPreferredSize().width+biggestLabelSize));
    p6.add(remDirText);

    JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p7.add(firewallLabel);
    p7.add(Box.createHorizontalStrut(strut-firewallLabel.getPreferredSize().width+biggestLabelSize));
    p7.add(firewallCombo);
    p7.add(passiveCheck);

    JPanel p8a = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p8a.add(serverTypeLabel);
    p8a.add(Box.createHorizontalStrut(strut-serverTypeLabel.getPreferredSize().width+biggestLabelSize));
    p8a.add(serverTypeCombo);

    JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p8.add(listStyleLabel);
    p8.add(Box.createHorizontalStrut(strut-listStyleLabel.getPreferredSize().width+biggestLabelSize));
    p8.add(listStyleCombo);

    // The eleven grid rows match the eleven row panels added below, and GridLayout gives each row
    // the same height.
    hostSettingsPanel = new JPanel(new GridLayout(11,1));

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


// Firewall

    biggestLabelSize = Math.max(fireProfileLabel.getPreferredSize().width,fireHostLabel.getPreferredSize().width);
        // The firewall tab computes its widest label from its own labels only, so its fields line
        // up independently of the host tab.
        biggestLabelSize = Math.max(biggestLabelSize,fireUserLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,firePasswordLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,firewallTypeLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,firePortLabel.getPreferredSize().width);


    firePanel = new JPanel(new BorderLayout());
    fireModel = new DefaultListModel();
    fireList = new JList<String>(fireModel);
    fireList.setPrototypeCellValue("long profile name here");
    fireScrollPane = new JScrollPane(fireList);
    firePanel.add(fireScrollPane, BorderLayout.WEST);

    // Seven rows, added in this order: profile, host, port, user, password, type, and the
    // custom-command heading. The command text area goes below in its own panel so it is not
    // squeezed to one grid row.
    fireSettingsPanel = new JPanel(new GridLayout(7,1));
    JPanel q1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
    q1b.add(fireProfileLabel);
    q1b.add(Box.createHorizontalStrut(strut-fireProfileLabel.getPreferredSize().width+biggestLabelSize));
    q1b.add(fireProfileText);

    JPanel q1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    q1.add(fireHostLabel);
    q1.add(Box.createHorizontalStrut(strut-fireHostLabel.getPreferredSize().width+biggestLabelSize));
    q1.add(fireHostText);

    JPanel q2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    q2.add(fireUserLabel);
    q2.add(Box.createHorizontalStrut(strut-fireUserLabel.getPreferredSize().width+biggestLabelSize));
    q2.add(fireUserText);

    JPanel q3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    q3.add(firePasswordLabel);
    q3.add(Box.createHorizontalStrut(strut-firePasswordLabel.getPreferredSize().width+biggestLabelSize));
    q3.add(firePasswordText);

    JPanel q4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    q4.add(firewallTypeLabel);
    q4.add(Box.createHorizontalStrut(strut-firewallTypeLabel.getPreferredSize().width+biggestLabelSize));
    q4.add(firewallTypeCombo);

    JPanel q5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    q5.add(firePortLabel);
    q5.add(Box.createHorizontalStrut(strut-firePortLabel.getPreferredSize().width+biggestLabelSize));
    q5.add(firePortText);

    // The custom-command heading is centered above the command area rather than aligned with the
    // labelled rows.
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

    // The row grid takes the center of r1 and the scrollable command area sits south of it.
    JPanel r1 = new JPanel(new BorderLayout());
    r1.add(fireSettingsPanel, BorderLayout.CENTER);
    r1.add(q7, BorderLayout.SOUTH);
    firePanel.add(r1, BorderLayout.CENTER);

    // The connection tab also computes its own widest label, so timeout, encoding, data port range
    // and NAT address line up with each other.
    biggestLabelSize = Math.max(timeoutLabel.getPreferredSize().width,encodingLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,timeoutLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,dataPortRangeLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,natAddressLabel.getPreferredSize().width);

    JPanel connPanel = new JPanel(new GridLayout(10,1));

    JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p9.add(timeoutLabel);
    p9.add(Box.createHorizontalStrut(strut-timeoutLabel.getPreferredSize().width+biggestLabelSize));
    p9.add(timeoutText);

    JPanel p9a = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p9a.add(encodingLabel);
    p9a.add(Box.createHorizontalStrut(strut-encodingLabel.getPreferredSize().width+biggestLabelSize));
    p9a.add(encodingCombo);

    JPanel p19 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p19.add(dataPortRangeLabel);
    p19.add(Box.createHorizontalStrut(strut-dataPortRangeLabel.getPreferredSize().width+biggestLabelSize));
    p19.add(dataPortRangeText);

    JPanel p20 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p20.add(natAddressLabel);
    p20.add(Box.createHorizontalStrut(strut-natAddressLabel.getPreferredSize().width+biggestLabelSize));
    p20.add(natAddressText);

    connPanel.add(p9);
    connPanel.add(p9a);
    connPanel.add(p19);
    connPanel.add(p20);


//                                          SSL

 // ssl panel
    JPanel sslPanel = new JPanel(new GridLayout(8,1));
    // The SSL tab's check boxes, combos and keystore fields are read by saveHostProfile and filled
    // by loadProfileData under the "_useSsl", "_sslType", "_useClientCert", "_useServerCert" and
    // "_keystore…" keys.
    useSSLCheck = new JCheckBox("Use SSL?");
    // Stored verbatim under "<name>_sslType"; loadProfileData falls back to "EXPLICIT_TLS".
    Object[] sslTypeItems = {"EXPLICIT_TLS","EXPLICIT_SSL","IMPLICIT_SSL"};
    sslTypeCombo = new JComboBox(sslTypeItems);
    JPanel sslTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    sslTypePanel.add(new JLabel("SSL TYPE"));
    sslTypePanel.add(sslTypeCombo);

    useClientCertCheck = new JCheckBox("Use client certificate?");
    keystoreFileText = new JTextField(30);
    keystoreFileButton = new JButton("Browse");
    // actionPerformed recognizes this button by its event source rather than by this command
    // string.
    keystoreFileButton.setActionCommand("keystoreFileButton");

    JPanel sslClientKeystoreFilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    sslClientKeystoreFilePanel.add(new JLabel("Keystore filepath"));
    sslClientKeystoreFilePanel.add(keystoreFileText);
    sslClientKeystoreFilePanel.add(keystoreFileButton);
    sslClientKeystoreFilePanel.add(HelpFile.addComponentHelp("ftpssl"));

    // Stored verbatim under "<name>_keystoreType"; loadProfileData falls back to "jks".
    Object[] keystoreTypeItems = {"jks","pkcs12"};
    keystoreTypeCombo = new JComboBox(keystoreTypeItems);

    JPanel sslClientKeystoreTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    sslClientKeystoreTypePanel.add(new JLabel("KeyStore type"));
    sslClientKeystoreTypePanel.add(keystoreTypeCombo);
    sslClientKeystoreTypePanel.add(HelpFile.addComponentHelp("ftpssl"));

    keystorePasswordText = new JPasswordField(20);
    JPanel sslClientKeystorePasswordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    sslClientKeystorePasswordPanel.add(new JLabel("KeyStore password"));
    sslClientKeystorePasswordPanel.add(keystorePasswordText);
    sslClientKeystorePasswordPanel.add(HelpFile.addComponentHelp("ftpssl"));

    useServerCertCheck = new JCheckBox("Use server certificate?");

    sslPanel.add(useSSLCheck);
    sslPanel.add(sslTypePanel);
    sslPanel.add(useClientCertCheck);
    sslPanel.add(useServerCertCheck);
    sslPanel.add(sslClientKeystoreTypePanel);
    sslPanel.add(sslClientKeystoreFilePanel);
    sslPanel.add(sslClientKeystorePasswordPanel);


    // Tab order matters. mainTabbedPaneChangeListener rebuilds the toolbar for indexes 0 and 1,
    // and the "saveFire" action jumps to index 0, so the host tab must stay first and the firewall
    // tab second.
    mainTabbedPane = new JTabbedPane();
    mainTabbedPane.add(hostPanel, MessagesGui.getString("FtpPanel.hostPanelTabTitle"));
    mainTabbedPane.add(firePanel, MessagesGui.getString("FtpPanel.firePanelTabTitle"));
    mainTabbedPane.add(connPanel, MessagesGui.getString("SFtpProfiles.sshConPanelTabTitle"));
    mainTabbedPane.add(sslPanel, "SSL");
}

public void constructListeners() {
    try {
        // A single ActionListener, this dialog, serves every button. The text fields listed below
        // also get CopyPasteClipboard mouse listeners.
        mainTabbedPaneChangeListener();
        connectButton.addActionListener(this);
        newHostButton.addActionListener(this);
        newFireButton.addActionListener(this);
        saveButton.addActionListener(this);
        saveFireButton.addActionListener(this);
        delButton.addActionListener(this);
        delFireButton.addActionListener(this);
        helpButton.addActionListener(this);
        keystoreFileButton.addActionListener(this);
        hostText.addMouseListener(new CopyPasteClipboard(hostText));
        userText.addMouseListener(new CopyPasteClipboard(userText));
        locDirText.addMouseListener(new CopyPasteClipboard(locDirText));
        remDirText.addMouseListener(new CopyPasteClipboard(remDirText));
        keystoreFileText.addMouseListener(new CopyPasteClipboard(keystoreFileText));

        hostList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Clearing or removing the selection also fires this event with a null value;
                // returning early leaves the form as it is.
                if (hostModel.getSize() == 0 || hostList.getSelectedValue() == null)  {
                    return;
                }
                // The form is filled from the file first, then the selected name is written as
                // "last_profile". The host file is reloaded and rewritten in full on each
                // selection change.
                String profile = hostList.getSelectedValue().toString();
                loadProfileData(profile);

                Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
                String key = "last_profile";
                String value = profile;
                props.put(key, value);

                UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data");
            }
        });

        fireList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Same pattern for firewalls. loadFireData reads this "last_profile" value back at
                // startup to reselect the firewall profile.
                if (fireModel.getSize() == 0 || fireList.getSelectedValue() == null)  {
                    return;
                }
                String profile = fireList.getSelectedValue().toString();
                loadFireProfileData(profile);

                Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
                String key = "last_profile";
                String value = profile;
                fireProps.put(key, value);

                UtilityMethods.saveProperties(fireProps, Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, "Firewall_Data");
            }
        });

    } catch (Exception e) {
        // Failures while wiring listeners are shown to the user in an error dialog as well as
        // logged.
        JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
        Log.debug(e);
    }

}

public void desktopConfiguration()
{
    // The toolbar sits on the west of the top strip, with help and feedback on the east. The
    // string constraints "North" and "Center" are the same values as BorderLayout.NORTH and
    // CENTER.
    JPanel p = new JPanel(new BorderLayout(10,10));
    p.add(toolBar, BorderLayout.WEST);
    JPanel p1 = new JPanel();
    p1.add(helpButton);
    p1.add(new FeedBack(this.getClass().getName()).getButton());
    p.add(p1, BorderLayout.EAST);

    getContentPane().add(p, "North");
    getContentPane().add(mainTabbedPane, "Center");
}

public void selectedExit() {
    try {
        // Only disposes the dialog. Nothing in the form is saved here.
        dispose();
    } catch (Exception e) {
        Log.debug(e);
    }
}


public void actionPerformed(ActionEvent ae) {
  try {
    // Each branch returns after handling its command. keystoreFileButton is matched by source, so
    // its branch would still work if its command string changed.
    String cmd = ae.getActionCommand();
    Object evt = ae.getSource();

    if (cmd.equals("help")) {
            new HelpFile(MessagesGui.getString("FtpProfiles.ftpProfiles"));
            return;
    }
    if (cmd.equals("connect")) {
        // Connecting needs a selected host. The form is saved first so the connection uses what is
        // on screen. After a rename, saveHostData has already selected the new name, so
        // getSelectedValue returns that name here.
        if (hostList.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.plsSelProMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        saveHostData();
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
        // Switching to index 0 also fires the tab listener, which restores the host-tab toolbar
        // buttons.
        mainTabbedPane.setSelectedIndex(0);
        return;
    }
    if (evt == keystoreFileButton) {
        loadClientKeystoreFile();
        return;
    }
    if (cmd.equals("deleteProfile")) {
        // An empty list means there is nothing to delete, so the confirmation is skipped.
        int size = hostModel.getSize();
        if (size == 0) {
            return;
        }
        int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
        if (del != JOptionPane.YES_OPTION) {
            return;
        }
        // The selection moves before the entry is removed, so the list listener loads the
        // surviving profile into the form. If the deleted index is not 0, index 0 is selected. If
        // it is 0 and more exist, index 1 is selected, which becomes index 0 after the removal.
        // For example, deleting "a" from [a,b,c] selects b and leaves [b,c].
        String profile = hostList.getSelectedValue().toString();
        int ind = hostList.getSelectedIndex();
        if (ind != 0) {
            hostList.setSelectedIndex(0);
        }
        if (ind == 0 && size > 1) {
            hostList.setSelectedIndex(1);
        }
        // The list entry is removed before its keys are deleted from the file. When it was the
        // only entry, the form keeps the deleted profile's values.
        hostModel.remove(ind);
        delProfile(profile);
        return;
    }
    if (cmd.equals("deleteFirewallProfile")) {
        int size = fireModel.getSize();
        if (size == 0) {
            return;
        }
        int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
        if (del != JOptionPane.YES_OPTION) {
            return;
        }
        // The same selection-moving steps as for host profiles.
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
        // The name is also dropped from firewallCombo so no host profile can pick it from now on.
        // Host profiles already saved with this firewall name are not changed in the host file.
        firewallCombo.removeItem(profile);
        return;
    }
  } catch (Exception e) {
        // Any failure in a button action is shown in an error dialog and logged.
        JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
        Log.debug(e);
  }
}

/**
 * Load ssl client keystore  file
 */
private void loadClientKeystoreFile() {
    // The chooser is centered on this dialog. Cancelling leaves the path field unchanged, and a
    // chosen path is only written to the file when the host profile is next saved.
    JFileChooser chooser = new JFileChooser();
    int returnVal = chooser.showOpenDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
        String file = chooser.getSelectedFile().getPath();
        keystoreFileText.setText(file);
    }
}

public void connect(String profile) {
    try {
// callback to FTP panel to run new thread connected to this profile.
        Timer timer = new Timer();
        ConnectThread Task = new ConnectThread(profile, ftpPanel_jscape);
        timer.schedule(Task, 0);

        dispose();
    } catch (Exception e) {
        Log.debug(e);
    }
}

private void mainTabbedPaneChangeListener() {
    try {
        // Only indexes 0 and 1 rebuild the toolbar. Moving from the host tab to the connection or
        // SSL tab keeps the host buttons, and moving from the firewall tab keeps the firewall
        // buttons. revalidate() lays out the changed toolbar.
        mainTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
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

private void loadHostData() {
    try {
        // Names are added in the sorted order that getFtpProfileList returns. No name is selected
        // here, so the host form stays at its defaults until the user picks one.
        ArrayList<String> list = getFtpProfileList();
        for (int i=0; i < list.size(); i++) {
            hostModel.addElement(list.get(i));
        }

    } catch (Exception e) {
        Log.debug(e);
    }
}
/**
 * <p>Reads the profile names from the jscape profiles file.</p>
 * @return sorted list of profile names
 */
public static ArrayList<String> getFtpProfileList() {
    // Static so other code can list host profile names without opening the dialog.
    ArrayList<String> list = new ArrayList<String>();
    try {
        Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
        // createNewFile returns true only when the file did not exist and has just been created
        // empty, and in that case there are no names to read. Otherwise the file is loaded again
        // and the value of each "profile_" key is collected.
        if (new File(Paths.FTP_PROFILES_JSCAPE_FILEPATH).createNewFile()) {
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
    // The sort is case-sensitive String order, so "Zeta" comes before "alpha". On an exception,
    // whatever names were collected so far are returned unsorted.
    Collections.sort(list);
    return list;
    } catch (Exception e) {
        Log.debug(e);
        return list;
    }
}

private void loadFireData() {
    try {
        // The localized "none" entry is always index 0. newProfile and saveHostProfile use index 0
        // to mean no firewall.
        firewallCombo.addItem(MessagesGui.getString("All.none"));

        ArrayList<String> list = getFtpFireProfileList();

        for (int i=0; i < list.size(); i++) {
            fireModel.addElement(list.get(i));
            firewallCombo.addItem(list.get(i));
        }
        Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
//                  set up last profile used
        String profile = fireProps.getProperty("last_profile");
        // Restores the firewall profile named by "last_profile" in the firewall file, both as the
        // list selection and in the form fields.
        fireList.setSelectedValue(profile,true);
        loadFireProfileData(profile);

    } catch (Exception e) {
        Log.debug(e);
    }
}

/**
 * <p>Reads the profile names from the jscape firewall profiles file.</p>
 * @return sorted list of firewall profile names
 */
public static ArrayList<String> getFtpFireProfileList() {
    // The same steps as getFtpProfileList, applied to the firewall profiles file.
    ArrayList<String> list = new ArrayList<String>();
    try {
        Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
        if (new File(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH).createNewFile()) {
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
    return list;
    } catch (Exception e) {
        Log.debug(e);
        return list;
    }
}

private void newProfile() {
    try {
        // tf is passed only as the parentComponent argument; the input dialog supplies its own
        // text field.
        JTextField tf = new JTextField(10);
        String profile = JOptionPane.showInputDialog(tf,MessagesGui.getString("FtpProfiles.enterProfileName"));
        // Cancelling returns null and an empty entry returns ""; both leave everything unchanged.
        if (profile == null || profile.length() == 0) {
            return;
        }
        // A name already saved in the host file is rejected silently. The check reads the file, so
        // it sees only names that have been saved.
        if (!isValidName(profile)) {
            return;
        }

        // Only the name is added to the list; nothing is written to the file until save.
        hostModel.addElement(profile);

        profileText.setText(profile);
        firewallCombo.setSelectedIndex(0);

        listStyleCombo.setSelectedIndex(0);
        passiveCheck.setSelected(true);
        portText.setText("21");

        // Selecting the new name fires the list listener. Because the name has no keys yet,
        // loadProfileData fills every field with its default, such as port "21", timeout "65" and
        // firewall "none", and the name is recorded as "last_profile".
        hostList.setSelectedValue(profile,true);

        JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterProfileData"), MessagesGui.getString("FtpProfiles.enterProfileData"), JOptionPane.INFORMATION_MESSAGE);
    } catch (Exception e) {
        Log.debug(e);
    }
}

private void newFirewall() {
    try {
        JTextField tf = new JTextField(10);
        // The same prompt rules as newProfile, checked against the firewall file.
        String profile = JOptionPane.showInputDialog(tf,MessagesGui.getString("FtpProfiles.enterProfileName"));
        if (profile == null || profile.length() == 0) {
            return;
        }
        if (!isValidFireName(profile)) {
            return;
        }

        // Selecting the new firewall name loads the defaults from loadFireProfileData: port "21"
        // and type "USER".
        fireModel.addElement(profile);

        fireList.setSelectedValue(profile,true);

        // The name goes into firewallCombo at once, so a host profile can pick it before the
        // firewall profile itself has been saved.
        firewallCombo.addItem(profile);
        // Resetting the type to the first item runs itemStateChanged, which sets the user and
        // password fields to match that type.
        firewallTypeCombo.setSelectedIndex(0);

        JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterFirewallData"), MessagesGui.getString("FtpProfiles.enterFirewallData"), JOptionPane.INFORMATION_MESSAGE);
    } catch (Exception e) {
        Log.debug(e);
    }
}

public boolean isValidName(String profile) {
    try {
        // Returns false only when a saved "profile_" value equals the name exactly, case included.
        // A file that has just been created, or any exception, gives true.
        Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
        if (new File(Paths.FTP_PROFILES_JSCAPE_FILEPATH).createNewFile()) {
            return true;
        }
        props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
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
        return true;
    }
}

public boolean isValidFireName(String profile) {
    try {
        // The same duplicate test as isValidName, applied to the firewall file.
        Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
        if (new File(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH).createNewFile()) {
            return true;
        }
        fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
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
        return true;
    }
}

private void saveHostData() {
    try {
        // profile_old is the selected list name, or the typed name when nothing is selected. A
        // difference between the two is treated as a rename.
        String profile = profileText.getText();
        String profile_old = profile;
        if (hostList.getSelectedValue() != null) {
            profile_old = hostList.getSelectedValue().toString();
        }
        // The new name is written first. Then, for a rename, the old keys are removed and the list
        // entry is swapped. For example, with "prod" selected and "prod2" typed, the prod2 keys
        // are written, the prod keys are removed, and "prod2" is appended at the end of the list
        // and selected.
        saveHostProfile(profile);

        // An empty name skips both the save, inside saveHostProfile, and this rename step.
        if (profile.length() > 0 && !profile.equals(profile_old)) {
            delProfile(profile_old);
            hostModel.removeElement(profile_old);
            hostModel.addElement(profile);
            hostList.setSelectedValue(profile,true);
        }
    } catch (Exception e) {
        Log.debug(e);
    }
}

private void saveHostProfile(String profile) {
    try {
        // Nothing is written without a name, because every key is built from it.
        if (profile == null || profile.length() == 0) {
            return;
        }
        String host = hostText.getText();
        String port = portText.getText();
        String user = userText.getText();
        String pass = new String(passwordText.getPassword());
        String localdir = locDirText.getText();
        String remotedir = remDirText.getText();
        String account = accountText.getText();
        String timeout = timeoutText.getText();
        String encoding = encodingCombo.getSelectedItem().toString();
        String dataPortRange = dataPortRangeText.getText();
        String natAddress = natAddressText.getText();
        String serverType = serverTypeCombo.getSelectedItem().toString();
        String listStyle = listStyleCombo.getSelectedItem().toString();
        // Booleans are stored as "true" or "false" strings, which loadProfileData reads back with
        // Boolean.valueOf.
        String passive = new Boolean(passiveCheck.isSelected()).toString();

        // With nothing selected, index 0 ("none") is forced so that getSelectedItem below is not
        // null.
        if (firewallCombo.getSelectedIndex() == -1) {
            firewallCombo.setSelectedIndex(0);
        }
        String firewall = firewallCombo.getSelectedItem().toString();
        // The localized "none" is stored as the key "All.none", and loadProfileData maps that key
        // back to the localized text.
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

        Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
        // The "profile_<name>" marker is what getFtpProfileList and isValidName scan for. Its
        // value is the name itself.
        String key = "profile_" + profile;
        String value = profile;
        props.put(key, value);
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
        // The password is encrypted only when SettingsWindow.encryptPasswords() returns "true".
        // loadProfileData decodes stored values that start with "***" and shows any other value as
        // stored, so both kinds can sit in one file.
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
        // The message key is stored rather than the combo's display text.
        props.put(key, Messages.getKey(value));

        key = profile + "_passive";
        value = passive;
        props.put(key, value);

        key = profile + "_firewall";
        value = firewall;
        props.put(key, value);

//                          SSL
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
        // The keystore password follows the same encryption rule as the login password.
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

        // The whole file, including every other profile, was loaded at the start and is written
        // back here, so each save is a read-modify-write of all host profiles.
        UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data");
    } catch (Exception e) {
        Log.debug(e);
    }
}

private void saveFirewallData() {
    try {
        // The same rename logic as saveHostData, applied to firewall profiles.
        String profile = fireProfileText.getText();
        String profile_old = profile;
        if (fireList.getSelectedValue() != null) {
            profile_old = fireList.getSelectedValue().toString();
        }
        saveFirewallProfile(profile);
        // A rename also replaces the old name with the new one in firewallCombo.
        if (profile.length() > 0 && !profile.equals(profile_old)) {
            delFireProfile(profile_old);
            fireModel.removeElement(profile_old);
            fireModel.addElement(profile);
            fireList.setSelectedValue(profile,true);
            firewallCombo.addItem(profile);
            // Host profiles saved with the old firewall name keep that name in the host file.
            firewallCombo.removeItem(profile_old);
            }
    } catch (Exception e) {
        Log.debug(e);
    }
}

private void saveFirewallProfile(String profile) {
    try {
        if (profile == null || profile.length() == 0) {
            return;
        }
        String host = fireHostText.getText();
        String port = firePortText.getText();
        String firewallType = firewallTypeCombo.getSelectedItem().toString();
        // The localized custom type is stored under its message key rather than as translated
        // text.
        if (firewallType.equals(Messages.getString("FtpConnect.customFirewall"))) {
            firewallType = "FtpConnect.customFirewall";
        }
        String user = fireUserText.getText();
        String pass = new String(firePasswordText.getPassword());
        String customCommands = new String(commandArea.getText());
        // The actual write is done by the static addFireProfile.
        addFireProfile(profile, host, port, user, pass, firewallType, customCommands);
    } catch (Exception e) {
        Log.debug(e);
    }
}

public static void addFireProfile(String profile, String host, String port, String user, String pass, String firewallType, String customCommands) {
    try {
        // Static and public, so a firewall profile can be written without the dialog. It writes
        // the marker, sets "last_profile", and adds the host, port, type, username, password and
        // custom-command keys.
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
        // The same SettingsWindow.encryptPasswords() rule as for host passwords.
        if (SettingsWindow.encryptPasswords().equals("true")) {
            value = PasswordEncDec.encryptPassword(value);
        }
        fireProps.put(key, value);
        key = profile + "_customCommands";
        value = customCommands;
        fireProps.put(key, value);

        // The whole firewall file is rewritten, including every other profile.
        UtilityMethods.saveProperties(fireProps, Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, "Firewall_Data");
    } catch (Exception e) {
        Log.debug(e);
    }
}

private void loadProfileData(String profile) {
    try {
        // Every field is read from a "<name>_<field>" key with a fallback default. For a name with
        // no keys at all, the form shows port "21", timeout "65", UNIX, DEFAULT_ENCODING, passive
        // on, firewall "none", SSL off, EXPLICIT_TLS and jks.
        Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
        profileText.setText(profile);
        hostText.setText(props.getProperty(profile + "_host",""));
        portText.setText(props.getProperty(profile + "_port","21"));
        userText.setText(props.getProperty(profile + "_username",""));
        String password = props.getProperty(profile + "_password","");
        // Only values starting with "***" are decoded; any other value is shown as stored.
        if (password.startsWith("***")) {
            password = PasswordEncDec.decodePassword(password);
        }
        passwordText.setText(password);

        String listStyle = props.getProperty(profile + "_listStyle", Messages.getString(FtpDirectoryListParser.FULL_LISTING));
        // The stored value is a message key. It is trimmed and translated back into the combo's
        // display text.
        listStyle = listStyle.trim();
        listStyleCombo.setSelectedItem(Messages.getString(listStyle));

        serverTypeCombo.setSelectedItem(props.getProperty(profile + "_serverType", "UNIX"));
        encodingCombo.setSelectedItem(props.getProperty(profile + "_encoding", "DEFAULT_ENCODING"));
        locDirText.setText(props.getProperty(profile + "_locDir",""));
        remDirText.setText(props.getProperty(profile + "_remDir",""));
        accountText.setText(props.getProperty(profile + "_account",""));

        String passiveValue = props.getProperty(profile + "_passive", "true");
        passiveCheck.setSelected(Boolean.valueOf(passiveValue));

        // The stored key "All.none" becomes the localized "none". A name not found in the
        // non-editable combo, such as a deleted firewall, leaves the combo's current selection
        // unchanged.
        String firewall = props.getProperty(profile + "_firewall", "All.none");
        if (firewall.equals("All.none")) {
            firewall = Messages.getString("All.none");
        }
        firewallCombo.setSelectedItem(firewall);
        timeoutText.setText(props.getProperty(profile + "_timeout","65"));
        dataPortRangeText.setText(props.getProperty(profile + "_dataPortRange",""));
        natAddressText.setText(props.getProperty(profile + "_natAddress",""));

// SSL
        String useSsl = props.getProperty(profile + "_useSsl", "false");
        useSSLCheck.setSelected(Boolean.valueOf(useSsl));

        sslTypeCombo.setSelectedItem(props.getProperty(profile + "_sslType", "EXPLICIT_TLS"));
        String useClientCert = props.getProperty(profile + "_useClientCert", "false");
        useClientCertCheck.setSelected(Boolean.valueOf(useClientCert));
        keystoreFileText.setText(props.getProperty(profile + "_keystoreFilepath",""));
        // The keystore password follows the same "***" decoding rule.
        password = props.getProperty(profile + "_keystorePassword","");
        if (password.startsWith("***")) {
            password = PasswordEncDec.decodePassword(password);
        }
        keystorePasswordText.setText(password);
        keystoreTypeCombo.setSelectedItem(props.getProperty(profile + "_keystoreType", "jks"));
        String useServerCert = props.getProperty(profile + "_useServerCert", "false");
        useServerCertCheck.setSelected(Boolean.valueOf(useServerCert));

    } catch(Exception e) {
        Log.debug(e);
    }
}

private void loadFireProfileData(String profile) {
    try {
        Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
        fireProfileText.setText(profile);
        // The firewall fields fall back to an empty host, port "21", an empty user and an empty
        // password.
        fireHostText.setText(fireProps.getProperty(profile + "_host",""));
        firePortText.setText(fireProps.getProperty(profile + "_port","21"));
        fireUserText.setText(fireProps.getProperty(profile + "_username",""));
        String password = fireProps.getProperty(profile + "_password","");
        if (password == null) {
            return;
        }
        if (password.startsWith("***")) {
            password = PasswordEncDec.decodePassword(password);
        }
        firePasswordText.setText(password);
        // The stored type is upper-cased before it is selected, so it can match only combo items
        // written in upper case; otherwise the selection stays as it was.
        String fireType = fireProps.getProperty(profile + "_type","USER");
        fireType = fireType.toUpperCase();
        firewallTypeCombo.setSelectedItem(fireType);

        // Custom commands are shown as stored, defaulting to empty text.
        commandArea.setText(fireProps.getProperty(profile + "_customCommands", ""));
    } catch (Exception e) {
        Log.debug(e);
    }
}

public static void delProfile(String profile) {
    try {
        // Removes the marker and the field keys for this name from the host file and leaves every
        // other profile as it is. "last_profile" is not changed.
        Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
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
        props.remove(profile + "_dataPortRange");
        props.remove(profile + "_natAddress");
//                  SSL
        props.remove(profile + "_useSsl");
        props.remove(profile + "_useClientCert");
        props.remove(profile + "_keystoreFilepath");
        props.remove(profile + "_keystorePassword");
        props.remove(profile + "_keystoreType");
        props.remove(profile + "_useServerCert");

        UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data");
    } catch (Exception e) {
        Log.debug(e);
    }
}

public static void delFireProfile(String profile) {
    try {
        // Removes each key that addFireProfile writes for this name, leaving "last_profile" as it
        // is.
        Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
        fireProps.remove("profile_" + profile);
        fireProps.remove(profile + "_host");
        fireProps.remove(profile + "_username");
        fireProps.remove(profile + "_password");
        fireProps.remove(profile + "_port");
        fireProps.remove(profile + "_type");
        fireProps.remove(profile + "_customCommands");

        UtilityMethods.saveProperties(fireProps, Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, "Firewall_Data");
    } catch (Exception e) {
        Log.debug(e);
    }
}

/**
 * Enables the firewall user and password fields according to the selected firewall type.
 */
public void itemStateChanged(ItemEvent e) {
    // Runs for both the deselect and the select event of a change, and reads the current selection
    // each time, so both calls set the same state. HTTP and SOCKS5 enable user and password,
    // CUSTOM enables only the password, and any other type disables both.
    String sel = firewallTypeCombo.getSelectedItem().toString();
    if (sel.equalsIgnoreCase("HTTP") || sel.equalsIgnoreCase("SOCKS5")) {
        fireUserText.setEnabled(true);
        firePasswordText.setEnabled(true);
    }
    else if (sel.equalsIgnoreCase("CUSTOM")) {
        fireUserText.setEnabled(false);
        firePasswordText.setEnabled(true);
    }
    else {
        fireUserText.setEnabled(false);
        firePasswordText.setEnabled(false);
    }
}


}
