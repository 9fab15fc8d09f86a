/*
 * Runs a modal Swing dialog for editing FTP host profiles and firewall profiles, kept as flat
 * key/value entries in the two properties files named by Paths.FTP_PROFILES_JSCAPE_FILEPATH and
 * Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH. The constructor builds the toolbar, four tabs and
 * listeners, fills both lists from the files, then shows the dialog, which blocks until it is
 * disposed. Selecting a list entry loads that profile's keys into the form and records it as
 * last_profile, and the save buttons read every field back and rewrite the file. Each profile is
 * indexed by a profile_<name> key with its fields under <name>_<field> keys, a layout the static
 * list and delete helpers rely on.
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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Ftp Host Profiles manager frontend.
 */
public class FtpProfiles2_jscape extends JDialog implements ActionListener, ItemListener {

    private static final long serialVersionUID = 1L;
    // top level tabbed pane
    private JTabbedPane mainTabbedPane;
    // host and firewall tab panes
    private JPanel hostPanel, hostSettingsPanel, firePanel, fireSettingsPanel;
    // left side profile lists
    private static JList hostList, fireList;
    private JScrollPane hostScrollPane, fireScrollPane;
    private JLabel profileLabel, listStyleLabel, fireProfileLabel, hostLabel, portLabel, fireHostLabel, userLabel,
            fireUserLabel, passwordLabel, firePasswordLabel, commandLabel, accountLabel, firewallLabel,
            firewallTypeLabel, locDirLabel, remDirLabel, firePortLabel, timeoutLabel, serverTypeLabel, encodingLabel,
            dataPortRangeLabel, natAddressLabel, startupCommandLabel;
    private JTextField profileText, fireProfileText, hostText, portText, fireHostText, userText, fireUserText, accountText,
            locDirText, remDirText, firePortText, timeoutText, keystoreFileText, truststoreFileText, dataPortRangeText,
            natAddressText, startupCommandText;
    private JPasswordField passwordText, firePasswordText, keystorePasswordText, truststorePasswordText;
    private JComboBox firewallCombo, firewallTypeCombo, listStyleCombo, serverTypeCombo, encodingCombo, sslTypeCombo,
            passiveCombo;
    private JComboBox keystoreTypeCombo, truststoreTypeCombo;
    private JCheckBox useSSLCheck, useClientCertCheck, useServerCertCheck;
    private JTextArea commandArea;
    private JScrollPane commandPane;
    // toolbar
    private JToolBar toolBar;
    /**
     * Each button's action command is matched in actionPerformed, except the two file buttons,
     * which are matched by event source, and closeButton, which has its own listener.
     */
    private JButton newHostButton, newFireButton, saveButton, closeButton, saveFireButton, delButton, delFireButton,
            helpButton, keystoreFileButton, truststoreFileButton;
    // JLists
    private DefaultListModel hostModel, fireModel;
    // JComboBox items
    private String listStyleItems[] = {Messages.getString(FtpDirectoryListParser.FULL_LISTING), Messages.getString(FtpDirectoryListParser.NAMES_ONLY_LISTING)};
    /**
     * Server type names are stored in the _serverType key exactly as shown, and UNIX is the value
     * loadProfileData selects when a profile has no such key.
     */
    private String serverTypeItems[] = {"UNIX", "WINDOWS", "VMS"};
    /**
     * Together with the editable encoding combo, these are only suggestions; any typed encoding
     * name is stored and shown again as entered.
     */
    private String encodingItems[] = {"DEFAULT_ENCODING", "UTF-8", "UTF-16", "ISO-8859-1", "US-ASCII"};
    /**
     * Stored as plain text in the _passive key; PASSIVE at index 0 is what newProfile resets to
     * and what loadProfileData uses when the key is missing.
     */
    private String passiveItems[] = {"PASSIVE", "ACTIVE", "EPSV", "EPRT"};
    /**
     * EXPLICIT_TLS, the first entry, is also the value loadProfileData selects for a profile
     * without an _sslType key.
     */
    Object[] sslTypeItems = {"EXPLICIT_TLS", "EXPLICIT_SSL", "IMPLICIT_SSL"};

    /**
     * The build steps run in a fixed order: constructMainframe creates the toolbar buttons,
     * constructCenter creates the fields and the tabbed pane, constructListeners wires both, and
     * desktopConfiguration places the toolbar and tabs into the content pane, so each step needs
     * the components made by the earlier ones. An exception anywhere in this chain is logged and
     * the dialog is not shown.
     */
    public FtpProfiles2_jscape() {
        super();
        // central init
        this.setTitle(MessagesGui.getString("Automize.utilFtpProfiles_jscape"));
        this.setModal(true);
        try {
            constructMainframe();
            constructCenter();
            constructListeners();
            desktopConfiguration();
            // pack resizes the dialog to the preferred size of its contents, so the width and
            // height set in constructMainframe are replaced here.
            pack();
            addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    selectedExit();
                }
            });
            // Firewall names are loaded first so that firewallCombo already holds every firewall
            // profile when a host profile later selects its stored firewall by name; loadFireData
            // also selects the last firewall profile, which runs the fireList listener registered
            // in constructListeners.
            loadFireData();
            loadHostData();
            new HelpFile(this);
            // create blank profile automatically
            if (hostModel.size() == 0) {
                // With no saved host profiles the user is prompted for a name straight away;
                // cancelling that prompt leaves the list empty and the dialog still opens.
                newProfile();
            }
            // listener is added only after the profile data has been loaded
            firewallTypeCombo.addItemListener(this);
            // The dialog is modal, so this blocks until the dialog is closed; it is shown last.
            setVisible(true);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Construct main frame.
     */
    public void constructMainframe() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // Integer arithmetic multiplies before dividing to get three quarters of the screen: a
        // 1920 by 1080 screen gives 28800 / 20 = 1440 wide and 16200 / 20 = 810 high.
        int frameWidth = scrnSize.width * 15 / 20;
        int frameHeight = scrnSize.height * 15 / 20;
        setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
        getContentPane().setLayout(new BorderLayout(0, 0));
        GuiUtils.centerMe(this);
        // toolbar buttons for the host panel
        saveButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // actionPerformed routes on this command string, so changing it here without changing the
        // matching branch leaves the button with no effect.
        saveButton.setActionCommand("save");
        saveButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
        saveButton.setBorderPainted(false);
        // firewall profile buttons
        saveFireButton = new JButton(MessagesGui.getString("All.save"), Images.SAVE24);
        saveFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveFireButton.setActionCommand("saveFire");
        saveFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.saveTooltip"));
        saveFireButton.setBorderPainted(false);
        // host main buttons
        newHostButton = new JButton(MessagesGui.getString("FtpProfiles.newHost"), Images.NEW24);
        newHostButton.setHorizontalTextPosition(SwingConstants.CENTER);
        newHostButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        newHostButton.setActionCommand("newHost");
        newHostButton.setToolTipText(MessagesGui.getString("FtpProfiles.newHost"));
        newHostButton.setBorderPainted(false);
        // firewall main buttons
        newFireButton = new JButton(MessagesGui.getString("FtpProfiles.newFire"), Images.NEW24);
        newFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
        newFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        newFireButton.setActionCommand("newFire");
        newFireButton.setToolTipText(MessagesGui.getString("FtpProfiles.newFire"));
        newFireButton.setBorderPainted(false);
        // host profile delete
        delButton = new JButton(MessagesGui.getString("All.deleteProfile"), Images.CUT24);
        delButton.setHorizontalTextPosition(SwingConstants.CENTER);
        delButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        delButton.setActionCommand("deleteProfile");
        delButton.setBorderPainted(false);
        // firewall profile delete
        delFireButton = new JButton(MessagesGui.getString("All.deleteProfile"), Images.CUT24);
        delFireButton.setHorizontalTextPosition(SwingConstants.CENTER);
        delFireButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        delFireButton.setActionCommand("deleteFirewallProfile");
        delFireButton.setBorderPainted(false);
        // toolbar buttons for close frame
        closeButton = new JButton(MessagesGui.getString("All.close"), Images.EXIT24);
        closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        closeButton.setActionCommand("close");
        closeButton.setToolTipText(MessagesGui.getString("FtpProfiles.closeTooltip"));
        closeButton.setBorderPainted(false);
        // The close button is not registered with this dialog's actionPerformed, so there is no
        // branch for the close command; closing disposes the dialog and keeps no unsaved field
        // edits.
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                close();
            }
        });
        // add it all to the tool bar
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // create the toolbar for the host tab
        toolBar.add(saveButton);
        toolBar.add(newHostButton);
        toolBar.add(delButton);
        toolBar.add(closeButton);
        toolBar.setBorderPainted(false);
        // common help button
        helpButton = new JButton(Images.HELP24);
        helpButton.setActionCommand("help");
        helpButton.setToolTipText(MessagesGui.getString("FtpProfiles.helpTip"));
        helpButton.setBorderPainted(false);
    }

    /**
     * Call for closing
     */
    protected void close() { //user cancelled, close all
        // Disposing the modal dialog lets the setVisible(true) call at the end of the constructor
        // return.
        dispose();
    }

    /**
     * Construct center panel.
     */
    private void constructCenter() {
        // labels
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
        commandLabel = new JLabel(Messages.getString("FtpConnect_jscape.customFirewall"), SwingConstants.RIGHT);
        listStyleLabel = new JLabel(MessagesGui.getString("FtpProfiles.listType"), SwingConstants.RIGHT);
        timeoutLabel = new JLabel(MessagesGui.getString("FtpProfiles.dataTimeoutLab"), SwingConstants.RIGHT);
        serverTypeLabel = new JLabel(MessagesGui.getString("FtpProfiles.serverTypeLabel"), SwingConstants.RIGHT);
        encodingLabel = new JLabel("Encoding", SwingConstants.RIGHT);
        dataPortRangeLabel = new JLabel("Data port range", SwingConstants.RIGHT);
        natAddressLabel = new JLabel("NAT address", SwingConstants.RIGHT);
        startupCommandLabel = new JLabel("Startup Command", SwingConstants.RIGHT);
        // textfields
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
        // 65 is also the default loadProfileData uses when a profile has no _timeout key, so a new
        // profile and a profile lacking that key show the same value.
        timeoutText.setText("65");
        dataPortRangeText = new JTextField(20);
        natAddressText = new JTextField(20);
        passwordText = new JPasswordField(10);
        startupCommandText = new JTextField(20);
        firePasswordText = new JPasswordField(10);
        // combo boxes and other widgets
        firewallCombo = new JComboBox();
        // The type entries come from FtpConnect_jscape.fireTypeItems; itemStateChanged compares
        // the selected text with HTTP, SOCKS5 and CUSTOM ignoring case, and loadFireProfileData
        // upper-cases stored types before selecting them.
        firewallTypeCombo = new JComboBox(FtpConnect_jscape.fireTypeItems);
        listStyleCombo = new JComboBox(listStyleItems);
        serverTypeCombo = new JComboBox(serverTypeItems);
        encodingCombo = new JComboBox(encodingItems);
        // Being editable, the combo returns whatever text the user typed from getSelectedItem, and
        // saveHostProfile stores that text verbatim in the _encoding key.
        encodingCombo.setEditable(true);
        commandArea = new JTextArea(6, 30);
        commandArea.setEditable(true);
        commandPane = new JScrollPane(commandArea);
        passiveCombo = new JComboBox(passiveItems);
        int strut = 5;
        // get the biggest size
        int biggestLabelSize = Math.max(locDirLabel.getPreferredSize().width, remDirLabel.getPreferredSize().width);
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
        // create items
        hostPanel = new JPanel(new BorderLayout());
        // get profile list
        hostModel = new DefaultListModel();
        hostList = new JList(hostModel);
        // A prototype cell value makes the list size its cells from this sample string instead of
        // measuring each entry, so the list column keeps the same width whatever profile names are
        // loaded.
        hostList.setPrototypeCellValue("long profile name here");
        hostScrollPane = new JScrollPane(hostList);
        // add it to the panel
        hostPanel.add(hostScrollPane, "West");
        // profile name
        JPanel p1c = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p1c.add(profileLabel);
        // With a widest label of 90 pixels and a profile label of 40, the strut is 5 - 40 + 90 =
        // 55, so label plus strut spans 95 pixels like every other row.
        p1c.add(Box.createHorizontalStrut(strut - profileLabel.getPreferredSize().width + biggestLabelSize));
        p1c.add(profileText);
        // host
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p1.add(hostLabel);
        p1.add(Box.createHorizontalStrut(strut - hostLabel.getPreferredSize().width + biggestLabelSize));
        p1.add(hostText);
        p1.add(GuiUtils.getVariableLabel());
        // port
        JPanel p1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p1b.add(portLabel);
        p1b.add(Box.createHorizontalStrut(strut - portLabel.getPreferredSize().width + biggestLabelSize));
        p1b.add(portText);
        p1b.add(GuiUtils.getVariableLabel());
        // 1. user
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2.add(userLabel);
        p2.add(Box.createHorizontalStrut(strut - userLabel.getPreferredSize().width + biggestLabelSize));
        p2.add(userText);
        p2.add(GuiUtils.getVariableLabel());
        // 2. password
        JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p3.add(passwordLabel);
        p3.add(Box.createHorizontalStrut(strut - passwordLabel.getPreferredSize().width + biggestLabelSize));
        p3.add(passwordText);
        p3.add(GuiUtils.getVariableLabel());
        // 3. account
        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(accountLabel);
        p4.add(Box.createHorizontalStrut(strut - accountLabel.getPreferredSize().width + biggestLabelSize));
        p4.add(accountText);
        // 4. local dir
        JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5.add(locDirLabel);
        p5.add(Box.createHorizontalStrut(strut - locDirLabel.getPreferredSize().width + biggestLabelSize));
        p5.add(locDirText);
        // 5. remote dir
        JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p6.add(remDirLabel);
        p6.add(Box.createHorizontalStrut(strut - remDirLabel.getPreferredSize().width + biggestLabelSize));
        p6.add(remDirText);
        // 6. firewall
        JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p7.add(firewallLabel);
        p7.add(Box.createHorizontalStrut(strut - firewallLabel.getPreferredSize().width + biggestLabelSize));
        p7.add(firewallCombo);
        // 7. passive mode
        JPanel passiveModePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel passiveModeLabel = new JLabel("Mode");
        passiveModePanel.add(passiveModeLabel);
        passiveModePanel.add(Box.createHorizontalStrut(strut - passiveModeLabel.getPreferredSize().width + biggestLabelSize));
        passiveModePanel.add(passiveCombo);
        // 8. server type
        JPanel p8a = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p8a.add(serverTypeLabel);
        p8a.add(Box.createHorizontalStrut(strut - serverTypeLabel.getPreferredSize().width + biggestLabelSize));
        p8a.add(serverTypeCombo);
        // 9. list style
        JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p8.add(listStyleLabel);
        p8.add(Box.createHorizontalStrut(strut - listStyleLabel.getPreferredSize().width + biggestLabelSize));
        p8.add(listStyleCombo);
        // add the 12 rows to the host settings panel.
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
        hostPanel.add(hostSettingsPanel, "Center");
        // firewall panel ------------------------------------------------------------------------------------
        // select the biggest label
        biggestLabelSize = Math.max(fireProfileLabel.getPreferredSize().width, fireHostLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, fireUserLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, firePasswordLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, firewallTypeLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, firePortLabel.getPreferredSize().width);
        firePanel = new JPanel(new BorderLayout());
        // get profile list
        fireModel = new DefaultListModel();
        fireList = new JList(fireModel);
        fireList.setPrototypeCellValue("long profile name here");
        fireScrollPane = new JScrollPane(fireList);
        // add it to the panel
        firePanel.add(fireScrollPane, "West");
        // Seven equal rows hold name, host, port, user, password, type and the custom command
        // label; the multi-line command area goes below them in the South slot of r1 so it is not
        // squeezed into a grid cell.
        fireSettingsPanel = new JPanel(new GridLayout(7, 1));
        // profile name
        JPanel q1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        q1b.add(fireProfileLabel);
        q1b.add(Box.createHorizontalStrut(strut - fireProfileLabel.getPreferredSize().width + biggestLabelSize));
        q1b.add(fireProfileText);
        // host
        JPanel q1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        q1.add(fireHostLabel);
        q1.add(Box.createHorizontalStrut(strut - fireHostLabel.getPreferredSize().width + biggestLabelSize));
        q1.add(fireHostText);
        // user
        JPanel q2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        q2.add(fireUserLabel);
        q2.add(Box.createHorizontalStrut(strut - fireUserLabel.getPreferredSize().width + biggestLabelSize));
        q2.add(fireUserText);
        // password
        JPanel q3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        q3.add(firePasswordLabel);
        q3.add(Box.createHorizontalStrut(strut - firePasswordLabel.getPreferredSize().width + biggestLabelSize));
        q3.add(firePasswordText);
        // firewall type
        JPanel q4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        q4.add(firewallTypeLabel);
        q4.add(Box.createHorizontalStrut(strut - firewallTypeLabel.getPreferredSize().width + biggestLabelSize));
        q4.add(firewallTypeCombo);
        // port
        JPanel q5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        q5.add(firePortLabel);
        q5.add(Box.createHorizontalStrut(strut - firePortLabel.getPreferredSize().width + biggestLabelSize));
        q5.add(firePortText);
        // custom firewall command label
        JPanel q11 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        q11.add(commandLabel);
        q11.add(GuiUtils.getVariableLabel());
        // add them all
        fireSettingsPanel.add(q1b);
        fireSettingsPanel.add(q1);
        fireSettingsPanel.add(q5);
        fireSettingsPanel.add(q2);
        fireSettingsPanel.add(q3);
        fireSettingsPanel.add(q4);
        fireSettingsPanel.add(q11);
        // command area properties
        JPanel q7 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        q7.add(commandPane);
        JPanel r1 = new JPanel(new BorderLayout());
        r1.add(fireSettingsPanel, "Center");
        r1.add(q7, "South");
        firePanel.add(r1, "Center");

        // ==================================================================================================
        // Connection tab
        // ==================================================================================================
        // get the max label for the connection tab here.
        biggestLabelSize = Math.max(timeoutLabel.getPreferredSize().width, encodingLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, timeoutLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, dataPortRangeLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, natAddressLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, startupCommandLabel.getPreferredSize().width);
        // The grid is sized for ten rows but only five panels are added; with a fixed row count
        // GridLayout uses one column and leaves the lower five cells empty, so each row keeps a
        // tenth of the tab height.
        JPanel connPanel = new JPanel(new GridLayout(10, 1));
        // timeout
        JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p9.add(timeoutLabel);
        p9.add(Box.createHorizontalStrut(strut - timeoutLabel.getPreferredSize().width + biggestLabelSize));
        p9.add(timeoutText);
        // encoding
        JPanel p9a = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p9a.add(encodingLabel);
        p9a.add(Box.createHorizontalStrut(strut - encodingLabel.getPreferredSize().width + biggestLabelSize));
        p9a.add(encodingCombo);
        // data port range
        JPanel p19 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p19.add(dataPortRangeLabel);
        p19.add(Box.createHorizontalStrut(strut - dataPortRangeLabel.getPreferredSize().width + biggestLabelSize));
        p19.add(dataPortRangeText);
        // NAT address
        JPanel p20 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p20.add(natAddressLabel);
        p20.add(Box.createHorizontalStrut(strut - natAddressLabel.getPreferredSize().width + biggestLabelSize));
        p20.add(natAddressText);
        // startup command
        JPanel startupCommandPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        startupCommandPane.add(startupCommandLabel);
        startupCommandPane.add(Box.createHorizontalStrut(strut - startupCommandLabel.getPreferredSize().width + biggestLabelSize));
        startupCommandPane.add(startupCommandText);
        // add items
        connPanel.add(p9);
        connPanel.add(p9a);
        connPanel.add(p19);
        connPanel.add(p20);
        connPanel.add(startupCommandPane);
        // ==================================================================================================
        // SSL tab
        // ==================================================================================================
        // keystore
        JLabel keystoreFilepathLabel = new JLabel("Keystore filepath");
        JLabel keystoreTypeLabel = new JLabel("Keystore type");
        JLabel keystorePasswordLabel = new JLabel("Keystore password");
        // truststore
        JLabel truststoreFilepathLabel = new JLabel("Tuststore filepath");
        JLabel truststoreTypeLabel = new JLabel("Truststore type");
        JLabel truststorePasswordLabel = new JLabel("Truststore password");
        // get the biggest label
        biggestLabelSize = Math.max(keystoreFilepathLabel.getPreferredSize().width, keystoreFilepathLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, keystorePasswordLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, truststoreFilepathLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, truststoreTypeLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, truststorePasswordLabel.getPreferredSize().width);
        // set parent panel up
        JPanel sslPanel = new JPanel(new GridLayout(12, 1));
        // SSL
        useSSLCheck = new JCheckBox("Use SSL?");
        sslTypeCombo = new JComboBox(sslTypeItems);
        JPanel sslTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sslTypePanel.add(new JLabel("SSL TYPE"));
        sslTypePanel.add(sslTypeCombo);
        // ============================================================================================
        // client cert panel
        // ============================================================================================
        useClientCertCheck = new JCheckBox("Use client certificate?");
        // keystore filepath
        keystoreFileText = new JTextField(30);
        keystoreFileButton = new JButton("Select Keystore");
        // actionPerformed matches this button by comparing the event source with the field, so the
        // command string itself plays no part in routing.
        keystoreFileButton.setActionCommand("keystoreFileButton");
        JPanel sslClientKeystoreFilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sslClientKeystoreFilePanel.add(keystoreFilepathLabel);
        sslClientKeystoreFilePanel.add(Box.createHorizontalStrut(strut - keystoreFilepathLabel.getPreferredSize().width + biggestLabelSize));
        sslClientKeystoreFilePanel.add(keystoreFileText);
        sslClientKeystoreFilePanel.add(keystoreFileButton);
        sslClientKeystoreFilePanel.add(HelpFile.addComponentHelp("ftpssl"));
        // keystore type
        Object[] keystoreTypeItems = {"jks", "pkcs12"};
        keystoreTypeCombo = new JComboBox(keystoreTypeItems);
        JPanel sslClientKeystoreTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sslClientKeystoreTypePanel.add(keystoreTypeLabel);
        sslClientKeystoreTypePanel.add(Box.createHorizontalStrut(strut - keystoreTypeLabel.getPreferredSize().width + biggestLabelSize));
        sslClientKeystoreTypePanel.add(keystoreTypeCombo);
        sslClientKeystoreTypePanel.add(HelpFile.addComponentHelp("ftpssl"));
        // keystore password
        keystorePasswordText = new JPasswordField(20);
        JPanel sslClientKeystorePasswordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sslClientKeystorePasswordPanel.add(keystorePasswordLabel);
        sslClientKeystorePasswordPanel.add(Box.createHorizontalStrut(strut - keystorePasswordLabel.getPreferredSize().width + biggestLabelSize));
        sslClientKeystorePasswordPanel.add(keystorePasswordText);
        sslClientKeystorePasswordPanel.add(HelpFile.addComponentHelp("ftpssl"));
        // ============================================================================================
        // server cert panel
        // ============================================================================================
        useServerCertCheck = new JCheckBox("Use server certificate?");
        // truststore filepath
        truststoreFileText = new JTextField(30);
        truststoreFileButton = new JButton("Select Truststore");
        truststoreFileButton.setActionCommand("truststoreFileButton");
        JPanel sslServerTruststoreFilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sslServerTruststoreFilePanel.add(truststoreFilepathLabel);
        sslServerTruststoreFilePanel.add(Box.createHorizontalStrut(strut - truststoreFilepathLabel.getPreferredSize().width + biggestLabelSize));
        sslServerTruststoreFilePanel.add(truststoreFileText);
        sslServerTruststoreFilePanel.add(truststoreFileButton);
        sslServerTruststoreFilePanel.add(HelpFile.addComponentHelp("ftpssl"));
        // truststore type
        Object[] truststoreTypeItems = {"jks", "pkcs12"};
        truststoreTypeCombo = new JComboBox(truststoreTypeItems);
        JPanel sslServerTruststoreTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sslServerTruststoreTypePanel.add(truststoreTypeLabel);
        sslServerTruststoreTypePanel.add(Box.createHorizontalStrut(strut - truststoreTypeLabel.getPreferredSize().width + biggestLabelSize));
        sslServerTruststoreTypePanel.add(truststoreTypeCombo);
        sslServerTruststoreTypePanel.add(HelpFile.addComponentHelp("ftpssl"));
        // truststore password
        truststorePasswordText = new JPasswordField(20);
        JPanel sslServerTruststorePasswordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sslServerTruststorePasswordPanel.add(truststorePasswordLabel);
        sslServerTruststorePasswordPanel.add(Box.createHorizontalStrut(strut - truststorePasswordLabel.getPreferredSize().width + biggestLabelSize));
        sslServerTruststorePasswordPanel.add(truststorePasswordText);
        sslServerTruststorePasswordPanel.add(HelpFile.addComponentHelp("ftpssl"));
        // add components
        sslPanel.add(useSSLCheck);
        sslPanel.add(sslTypePanel);
        // A label of underscores serves as a separator and takes a full grid row between the SSL
        // settings and the client certificate group.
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
        // ==================================================================================================
        // Place host, firewall, connection and SSL panels into a tabbed pane, host = tab 1 and firewall = tab 2.
        // ==================================================================================================
        mainTabbedPane = new JTabbedPane();
        mainTabbedPane.add(hostPanel, MessagesGui.getString("FtpPanel.hostPanelTabTitle")); //Host
        mainTabbedPane.add(firePanel, MessagesGui.getString("FtpPanel.firePanelTabTitle")); //Firewall
        mainTabbedPane.add(connPanel, MessagesGui.getString("SFtpProfiles.sshConPanelTabTitle")); // Connection
        mainTabbedPane.add(sslPanel, "SSL");
    }

    /**
     * Construct listeners.
     */
    public void constructListeners() {
        // Must run after constructMainframe and constructCenter, because every button, field, list
        // and the tabbed pane used here is created there; a failure is shown in an error dialog
        // and logged.
        try {
            // tab change listener
            mainTabbedPaneChangeListener();
            newHostButton.addActionListener(this);
            newFireButton.addActionListener(this);
            saveButton.addActionListener(this);
            saveFireButton.addActionListener(this);
            delButton.addActionListener(this);
            delFireButton.addActionListener(this);
            helpButton.addActionListener(this);
            keystoreFileButton.addActionListener(this);
            truststoreFileButton.addActionListener(this);
            // host textfields
            hostText.addMouseListener(new CopyPasteClipboard(hostText));
            userText.addMouseListener(new CopyPasteClipboard(userText));
            locDirText.addMouseListener(new CopyPasteClipboard(locDirText));
            remDirText.addMouseListener(new CopyPasteClipboard(remDirText));
            truststoreFileText.addMouseListener(new CopyPasteClipboard(truststoreFileText));
            keystoreFileText.addMouseListener(new CopyPasteClipboard(keystoreFileText));
            // list selection
            hostList.addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Removing or replacing list items can fire this listener while nothing is
                    // selected, and the guard keeps a null value from being loaded.
                    if (hostModel.getSize() == 0 || hostList.getSelectedValue() == null) { //no items loaded or none selected.
                        return;
                    }
                    String profile = hostList.getSelectedValue().toString();
                    loadProfileData(profile);
                    // Each selection change re-reads the host file, stores the chosen name as
                    // last_profile and writes the whole file back, so even selecting a profile
                    // that has not been saved yet records its name there.
                    Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
                    props.put("last_profile", profile);
                    UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data");
                }
            });
            fireList.addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    if (fireModel.getSize() == 0 || fireList.getSelectedValue() == null) { //no items loaded or none selected.
                        return;
                    }
                    // Same flow as the host list against the firewall file; it also runs during
                    // loadFireData and newFirewall, since both select an entry in code.
                    String profile = fireList.getSelectedValue().toString();
                    loadFireProfileData(profile);
                    Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
                    fireProps.put("last_profile", profile);
                    UtilityMethods.saveProperties(fireProps, Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, "Firewall_Data");
                }
            });
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString(),
                    MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
            Log.debug(e);
        }
    }

    /**
     * Assemble panels.
     */
    public void desktopConfiguration() {
        // The toolbar sits on the left and the help and feedback buttons on the right of one North
        // panel, with the tabbed pane filling the Center; toolBar and mainTabbedPane must already
        // exist.
        JPanel p = new JPanel(new BorderLayout(10, 10));
        p.add(toolBar, "West");
        JPanel p1 = new JPanel();
        p1.add(helpButton);
        p1.add(new FeedBack(this.getClass().getName()).getButton());
        p.add(p1, "East");
        getContentPane().add(p, "North");
        getContentPane().add(mainTabbedPane, "Center");
    }

    /**
     * Quit.
     */
    public void selectedExit() {
        try {
            // Called from the window closing handler; like close, it disposes the dialog without
            // saving, and an exception from dispose is only logged.
            this.dispose();
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * ActionListener method.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        // Commands are matched in a fixed if/else chain in which every branch returns, while the
        // two file buttons are matched by source; an exception from any branch is shown in an
        // error dialog and logged.
        String cmd, profile;
        try {
            // get the command
            cmd = ae.getActionCommand();
            // get the target
            Object evt = ae.getSource();
            if (cmd.equals("help")) {
                new HelpFile(MessagesGui.getString("FtpProfiles.ftpProfiles"));
                return;
            } else if (cmd.equals("connect")) { //connect with selected profile
                if (hostList.getSelectedIndex() == -1) {
                    JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.plsSelProMsg"),
                            MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                saveHostData(); //save last
                return;
            } else if (cmd.equals("newHost")) {
                newProfile();
                return;
            } else if (cmd.equals("newFire")) {
                newFirewall();
                return;
            } else if (cmd.equals("save")) {
                saveHostData();
                return;
            } else if (cmd.equals("saveFire")) {
                saveFirewallData();
                // Switching to tab 0 after a firewall save fires the tab change listener, which
                // rebuilds the toolbar with the host buttons.
                mainTabbedPane.setSelectedIndex(0);
                return;
            } else if (evt == this.keystoreFileButton) {
                loadClientKeystoreFile();
                return;
            } else if (evt == this.truststoreFileButton) {
                loadServerTruststoreFile();
                return;
            } else if (cmd.equals("deleteProfile")) {
                // An empty list ends the delete silently; otherwise the confirm dialog decides.
                int size = hostModel.getSize();
                if (size == 0) { //nothing in list
                    return;
                }
                //confirmation dialog
                int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"),
                        MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
                // Only an explicit Yes deletes; No or closing the confirm dialog cancels.
                if (del != javax.swing.JOptionPane.YES_OPTION) {
                    return;
                }
                // The selection moves off the entry before it is removed: in [a, b, c] deleting b
                // at index 1 selects a, then removes index 1; deleting a at index 0 selects b at
                // index 1, and after index 0 goes b shifts to index 0 and stays selected. With one
                // entry nothing else can be selected and the list ends empty. Each selection
                // change runs the host list listener, which loads that profile and writes it as
                // last_profile.
                profile = hostList.getSelectedValue().toString();
                int ind = hostList.getSelectedIndex();
                if (ind != 0) {
                    hostList.setSelectedIndex(0);
                }
                if (ind == 0 && size > 1) { //select next item
                    hostList.setSelectedIndex(1);
                }
                hostModel.remove(ind);
                // delete profile
                delProfile(profile);
                return;
            } else if (cmd.equals("deleteFirewallProfile")) {
                // The firewall delete uses the same selection steps as the host delete, but runs
                // them inside the Yes branch.
                int size = fireModel.getSize();
                if (size == 0) { //nothing in list
                    return;
                }
                //confirmation dialog
                int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"),
                        MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
                // Only an explicit Yes deletes the profile.
                if (del == javax.swing.JOptionPane.YES_OPTION) { // so they say yes to delete
                    // get selected profile
                    profile = fireList.getSelectedValue().toString();
                    int ind = fireList.getSelectedIndex();
                    if (ind != 0) {
                        fireList.setSelectedIndex(0);
                    }
                    if (ind == 0 && size > 1) { //select next item
                        fireList.setSelectedIndex(1);
                    }
                    fireModel.remove(ind);
                    delFireProfile(profile);
                    // The name is also taken out of the host tab's firewall combo; host profiles
                    // whose _firewall key still holds it are left as they are in the host file.
                    firewallCombo.removeItem(profile);
                }
                return;
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString(),
                    MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
            Log.debug(e);
        }
    }

    /**
     * Open file dialog for choosing keys file for SSL.
     */
    private void loadClientKeystoreFile() {
        // The chosen path goes into the keystore field only when the user approves the dialog, and
        // cancelling leaves the field as it was; the file is not opened here, and saveHostProfile
        // stores just the path text.
        JFileChooser chooser = new JFileChooser();
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String file = chooser.getSelectedFile().getPath();
            keystoreFileText.setText(file);
        }
    }

    /**
     * Open file dialog for choosing keys file for SSL.
     */
    private void loadServerTruststoreFile() {
        JFileChooser chooser = new JFileChooser();
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Same chooser flow as the keystore button, filling the truststore path field instead.
            String file = chooser.getSelectedFile().getPath();
            truststoreFileText.setText(file);
        }
    }

    /**
     * Called when the user changes the tab.
     */
    private void mainTabbedPaneChangeListener() {
        try {
            mainTabbedPane.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    // the host and firewall tabs each get their own toolbar buttons.
                    if (mainTabbedPane.getSelectedIndex() == 0) { // host
                        // Host panel buttons
                        toolBar.removeAll();
                        toolBar.add(saveButton);
                        toolBar.add(newHostButton);
                        toolBar.add(delButton);
                        toolBar.add(closeButton);
                        toolBar.revalidate();
                    }
                    if (mainTabbedPane.getSelectedIndex() == 1) { // firewall
                        // firewall panel buttons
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
     * Load host JList.
     */
    private void loadHostData() {
        // Names are added in the sorted order from getFtpProfileList without selecting any, so the
        // host list listener does not run and the form keeps its initial values until a profile is
        // picked.
        try {
            ArrayList<String> list = getFtpProfileList();
            for (int i = 0; i < list.size(); i++) {
                hostModel.addElement(list.get(i)); //add to list
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Get ftp list.
     */
    public static ArrayList<String> getFtpProfileList() {
        ArrayList<String> list = new ArrayList<String>();
        try {
            // Static and free of GUI state, so other code can list host profile names without
            // opening the dialog.
            Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
            // createNewFile returns true only when the file did not exist and was just created
            // empty; then there are no profiles and an empty list is returned, otherwise the file
            // is read again for its current content.
            boolean createdNew = new File(Paths.FTP_PROFILES_JSCAPE_FILEPATH).createNewFile();
            // if this has just been created, then do not attempt to retrieve anything.
            if (createdNew) {
                return list; // nothing to return. 
            }
            props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);

            // Only keys starting with profile_ are index entries, and their values are the names;
            // field keys such as alpha_host are skipped. A file holding profile_beta=beta and
            // profile_alpha=alpha yields [alpha, beta] after the sort.
            Enumeration<?> enumer = props.propertyNames();
            while (enumer.hasMoreElements()) {
                String key = (String) enumer.nextElement();
                if (key.startsWith("profile_")) {
                    // add to list
                    list.add(props.getProperty(key));
                }
            }
            // Properties enumerates keys in hash order, so the names are sorted for a stable list;
            // the natural String order is case-sensitive and puts Zeta before alpha.
            Collections.sort(list);
            return list;
        } catch (Exception e) {
            Log.debug(e);
        }
        // After a logged exception a list is still returned, holding any names collected before
        // the failure.
        return list;
    }

    /**
     * Load firewall JList.
     */
    private void loadFireData() {
        // The host tab's firewall combo is filled alongside the firewall list, with the localized
        // none entry at index 0 ahead of the sorted names; newProfile and saveHostProfile rely on
        // index 0 being that entry.
        try {
            // add the default "none"
            firewallCombo.addItem(MessagesGui.getString("All.none"));
            ArrayList<String> list = getFtpFireProfileList();
            for (int i = 0; i < list.size(); i++) {
                fireModel.addElement(list.get(i)); //add to list
                firewallCombo.addItem(list.get(i));
            }
            // get the last profile from the properties file.
            Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
            String profile = fireProps.getProperty("last_profile");
            // Selecting the stored last firewall profile fires the fireList listener, which loads
            // it and rewrites last_profile; loadFireProfileData is also called directly, so the
            // fields are filled even when the name is not in the list and nothing gets selected.
            fireList.setSelectedValue(profile, true);
            loadFireProfileData(profile);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Get firewall JList.
     */
    public static ArrayList<String> getFtpFireProfileList() {
        // Same steps as getFtpProfileList against the firewall file: create it if missing, then
        // collect and sort the values of profile_ keys.
        ArrayList<String> list = new ArrayList<String>();
        try {
            Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
            boolean createdNew = new File(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH).createNewFile();
            // if this has just been created, then do not attempt to retrieve anything.
            if (createdNew) {
                return list; // nothing to return. 
            }
            fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
            Enumeration<?> enumer = fireProps.propertyNames();
            while (enumer.hasMoreElements()) {
                String key = (String) enumer.nextElement();
                if (key.startsWith("profile_")) {
                    list.add(fireProps.getProperty(key)); // add to list.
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
     * Add new profile action.
     */
    private void newProfile() {
        String profile;
        try {
            // The input dialog returns null on cancel, and a null or empty name ends the method
            // without any change.
            JTextField tf = new JTextField(10);
            profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpProfiles.enterProfileName"));
            if (profile == null || profile.length() == 0) {
                return;
            }
            // A name already indexed by a profile_ key in the host file is rejected with no
            // message to the user.
            if (!isValidName(profile)) {
                return;
            }
            // The name goes into the list only; the host file gets nothing but the last_profile
            // entry written by the selection listener until Save is pressed.
            hostModel.addElement(profile); //add to hostlist
            profileText.setText(profile);
            firewallCombo.setSelectedIndex(0); // reset the firewall dropdown 
            listStyleCombo.setSelectedIndex(0); // reset the list dropdown
            passiveCombo.setSelectedIndex(0);
            portText.setText("21");
            // Selecting the new entry fires the host list listener, which calls loadProfileData
            // for a name with no stored keys, so the fields take their defaults there, such as an
            // empty host, port 21, timeout 65 and PASSIVE mode.
            hostList.setSelectedValue(profile, true);
            JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterProfileData"),
                    MessagesGui.getString("FtpProfiles.enterProfileData"), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Create new blank firewall profile.
     */
    private void newFirewall() {
        String profile;
        try {
            JTextField tf = new JTextField(10);
            profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpProfiles.enterProfileName"));
            if (profile == null || profile.length() == 0) {
                return;
            }
            if (!isValidFireName(profile)) {
                return;
            }
            // The name is in the firewall list at once but stays out of the firewall file until
            // Save; selecting it loads default values through the fireList listener.
            fireModel.addElement(profile); //add to firewall list
            fireList.setSelectedValue(profile, true);
            // Adding the name to the host tab's firewall combo lets a host profile pick this
            // firewall before it has been saved.
            firewallCombo.addItem(profile); // add this to the host firewall dropdown
            // Resetting the type runs itemStateChanged when the selection actually changes, which
            // sets which credential fields are enabled.
            firewallTypeCombo.setSelectedIndex(0); // reset the firewall type dropdown 
            JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpProfiles.enterFirewallData"),
                    MessagesGui.getString("FtpProfiles.enterFirewallData"), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Checks if name already exists.
     */
    public boolean isValidName(String profile) {
        // Returns false only when some profile_ value in the host file equals the name exactly,
        // case included; a missing file is created and means every name is valid, and a logged
        // exception also yields true.
        try {
            Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
            boolean createdNew = new File(Paths.FTP_PROFILES_JSCAPE_FILEPATH).createNewFile();
            // if this has just been created, then do not attempt to retrieve anything.
            if (createdNew) {
                return true; // nothing to return. 
            }
            props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);

            String key, value;
            Enumeration<?> enumer = props.propertyNames();
            while (enumer.hasMoreElements()) {
                key = (String) enumer.nextElement();
                if (key.startsWith("profile_")) {
                    value = props.getProperty(key);
                    if (value.equals(profile)) {
                        return false; //found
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
     * Check for new firewall.
     */
    public boolean isValidFireName(String profile) {
        // Same check as isValidName against the firewall file.
        try {
            Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
            boolean createdNew = new File(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH).createNewFile();
            // if this has just been created, then do not attempt to retrieve anything.
            if (createdNew) {
                return true; // nothing to return. 
            }
            fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
            String key, value;
            Enumeration<?> enumer = fireProps.propertyNames();
            while (enumer.hasMoreElements()) {
                key = (String) enumer.nextElement();
                if (key.startsWith("profile_")) {
                    value = fireProps.getProperty(key);
                    if (value.equals(profile)) {
                        return false; //found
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
     * Save button was clicked, save everything.
     */
    private void saveHostData() {
        // The list selection holds the name before editing and profileText the name to save under;
        // when they differ this is a rename. With alpha selected and beta typed, fields are
        // written under beta_ keys and profile_beta, then delProfile drops profile_alpha and the
        // alpha_ field keys, and the list swaps alpha for beta at its end.
        String profile_old, profile;
        try {
            profile = profileText.getText();
            profile_old = profile;
            // if a profile is selected in the list, that is the old name.
            if (hostList.getSelectedValue() != null) {
                profile_old = hostList.getSelectedValue().toString();
            }
            // now save.
            saveHostProfile(profile);
            // With nothing selected profile_old equals profile, so a plain save never deletes
            // anything.
            if (!profile.equals(profile_old)) { // name has changed.
                // delete old profile
                delProfile(profile_old);
                // remove if from list
                hostModel.removeElement(profile_old);
                hostModel.addElement(profile); // and pick up the new one
                // Selecting the renamed entry runs the host list listener, which reloads its
                // fields from the file just written and stores it as last_profile.
                hostList.setSelectedValue(profile, true);
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Save profile.
     */
    private void saveHostProfile(String profile) {
        // Reads every field of the host, connection and SSL tabs into strings, loads the host
        // file, puts one key per field under the profile name and writes the whole file once at
        // the end; a null or empty name writes nothing.
        String host, port, user, pass, localdir, remotedir, account, startup, firewall, timeout, key, value,
                listStyle, serverType, natAddress, dataPortRange, encoding, certFilepath, truststoreFilepath;
        String passive, sslType, useSSL, certPassword, useClientCert, useServerCert, certType, truststoreType, truststorePassword;
        try {
            if (profile == null || profile.length() == 0) { //check for errors.
                return;
            }
            // get the user and pass
            host = hostText.getText();
            // port
            port = portText.getText();
            user = userText.getText();
            pass = new String(passwordText.getPassword());
            localdir = locDirText.getText();
            remotedir = remDirText.getText();
            account = accountText.getText();
            startup = startupCommandText.getText();
            timeout = timeoutText.getText();
            // Because the encoding combo is editable, this is whatever text the user typed or
            // picked.
            encoding = encodingCombo.getSelectedItem().toString();
            dataPortRange = dataPortRangeText.getText();
            natAddress = natAddressText.getText();
            // server type
            serverType = serverTypeCombo.getSelectedItem().toString();
            listStyle = listStyleCombo.getSelectedItem().toString();
            passive = passiveCombo.getSelectedItem().toString();
            // With no selection, index 0, the none entry, is chosen first so getSelectedItem below
            // does not return null.
            if (firewallCombo.getSelectedIndex() == -1) {// no selection, set to none
                firewallCombo.setSelectedIndex(0);
            }
            firewall = firewallCombo.getSelectedItem().toString();
            // loadProfileData turns the stored All.none key back into display text through
            // Messages.getString, so the saved value is the same whatever the display language.
            if (firewall.equals(Messages.getString("All.none"))) { // store the message key instead of the translated text.
                firewall = "All.none";
            }
            // new Boolean(...).toString() yields exactly true or false, which loadProfileData
            // reads back with Boolean.valueOf.
            useSSL = new Boolean(useSSLCheck.isSelected()).toString();
            sslType = sslTypeCombo.getSelectedItem().toString();
            // client cert
            useClientCert = new Boolean(useClientCertCheck.isSelected()).toString();
            certFilepath = this.keystoreFileText.getText();
            certPassword = new String(keystorePasswordText.getPassword());
            certType = keystoreTypeCombo.getSelectedItem().toString();
            // server cert
            useServerCert = new Boolean(useServerCertCheck.isSelected()).toString();
            truststoreFilepath = this.truststoreFileText.getText();
            truststorePassword = new String(truststorePasswordText.getPassword());
            truststoreType = truststoreTypeCombo.getSelectedItem().toString();
            // now save them
            Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
            // save it to the props
            key = new StringBuilder("profile_").append(profile).toString(); // profile should be a key to easy search
            value = profile;
            props.put(key, value);
            // save this as the last profile so we have something in there
            key = "last_profile";
            props.put(key, profile);
            // host
            key = new StringBuilder(String.valueOf(profile)).append("_host").toString();
            value = host;
            props.put(key, value);
            key = new StringBuilder(String.valueOf(profile)).append("_port").toString();
            value = port;
            props.put(key, value);
            // username
            key = new StringBuilder(String.valueOf(profile)).append("_username").toString();
            value = user;
            props.put(key, value);
            //password
            key = new StringBuilder(String.valueOf(profile)).append("_password").toString();
            value = pass;
            // The encryption setting is checked for each of the three passwords; unless it returns
            // the string true the password is stored as typed, and loadProfileData decodes only
            // values starting with ***.
            if (SettingsWindow.encryptPasswords().equals("true")) {
                value = PasswordEncDec.encryptPassword(value);
            }
            props.put(key, value);
            // local dir
            key = new StringBuilder(String.valueOf(profile)).append("_locDir").toString();
            value = localdir;
            props.put(key, value);
            // remdir
            key = new StringBuilder(String.valueOf(profile)).append("_remDir").toString();
            value = remotedir;
            props.put(key, value);
            // account
            key = new StringBuilder(String.valueOf(profile)).append("_account").toString();
            value = account;
            props.put(key, value);
            // timeout
            key = new StringBuilder(String.valueOf(profile)).append("_timeout").toString();
            value = timeout;
            props.put(key, value);
            // encoding
            key = new StringBuilder(String.valueOf(profile)).append("_encoding").toString();
            value = encoding;
            props.put(key, value);
            // data port range
            key = new StringBuilder(String.valueOf(profile)).append("_dataPortRange").toString();
            value = dataPortRange;
            props.put(key, value);
            // natAddress
            key = new StringBuilder(String.valueOf(profile)).append("_natAddress").toString();
            value = natAddress;
            props.put(key, value);
            // server
            key = new StringBuilder(String.valueOf(profile)).append("_serverType").toString();
            value = serverType;
            props.put(key, value);
            // listStyle, stored as the message key so it is language agnostic
            key = new StringBuilder(String.valueOf(profile)).append("_listStyle").toString();
            value = listStyle;
            // Messages.getKey maps the displayed list style back to its message key, and
            // loadProfileData passes the stored key through Messages.getString to select the
            // matching display text.
            props.put(key, Messages.getKey(value));
            // passive
            key = new StringBuilder(String.valueOf(profile)).append("_passive").toString();
            value = passive;
            props.put(key, value);
            // startup
            key = new StringBuilder(String.valueOf(profile)).append("_startupCommand").toString();
            value = startup;
            props.put(key, value);
            // firewall settings
            key = new StringBuilder(String.valueOf(profile)).append("_firewall").toString();
            value = firewall;
            props.put(key, value);
            // SSL
            key = new StringBuilder(String.valueOf(profile)).append("_useSsl").toString();
            value = useSSL;
            props.put(key, value);
            // SSL type
            key = new StringBuilder(String.valueOf(profile)).append("_sslType").toString();
            value = sslType;
            props.put(key, value);
            // client cert settings
            key = new StringBuilder(String.valueOf(profile)).append("_useClientCert").toString();
            value = useClientCert;
            props.put(key, value);
            // keystore file 
            key = new StringBuilder(String.valueOf(profile)).append("_keystoreFilepath").toString();
            value = certFilepath;
            props.put(key, value);
            // client cert password
            key = new StringBuilder(String.valueOf(profile)).append("_keystorePassword").toString();
            value = certPassword;
            if (SettingsWindow.encryptPasswords().equals("true")) {
                value = PasswordEncDec.encryptPassword(value);
            }
            props.put(key, value);
            // client cert type
            key = new StringBuilder(String.valueOf(profile)).append("_keystoreType").toString();
            value = certType;
            props.put(key, value);
            // server cert settings
            key = new StringBuilder(String.valueOf(profile)).append("_useServerCert").toString();
            value = useServerCert;
            props.put(key, value);
            // truststore (server cert) filepath
            key = new StringBuilder(String.valueOf(profile)).append("_truststoreFilepath").toString();
            value = truststoreFilepath;
            props.put(key, value);
            key = new StringBuilder(String.valueOf(profile)).append("_truststorePassword").toString();
            value = truststorePassword;
            if (SettingsWindow.encryptPasswords().equals("true")) {
                value = PasswordEncDec.encryptPassword(value);
            }
            props.put(key, value);
            key = new StringBuilder(String.valueOf(profile)).append("_truststoreType").toString();
            value = truststoreType;
            props.put(key, value);
            // save
            UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data");
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Save firewall profile
     */
    private void saveFirewallData() {
        // Same rename logic as saveHostData for the firewall list and file: the selected name is
        // the old one, fireProfileText the new one, and a changed name deletes the old keys and
        // swaps the list entry.
        String profile_old, profile;
        try {
            profile = fireProfileText.getText();
            profile_old = profile;
            // if a profile is selected in the list, that is the old name.
            if (fireList.getSelectedValue() != null) {
                profile_old = fireList.getSelectedValue().toString();
            }
            // now save.
            saveFirewallProfile(profile);
            if (!profile.equals(profile_old)) { // name has changed.
                // delete old profile
                delFireProfile(profile_old);
                // remove if from list
                fireModel.removeElement(profile_old);
                fireModel.addElement(profile); // and pick up the new one
                fireList.setSelectedValue(profile, true);
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Save profile.
     */
    private void saveFirewallProfile(String profile) {
        // Collects the firewall tab fields and hands them to addFireProfile; a null or empty name
        // writes nothing.
        String host, port, firewallType, user, pass, customCommands;
        try {
            if (profile == null || profile.length() == 0) { //check for errors.
                return;
            }
            host = fireHostText.getText();
            port = firePortText.getText();
            firewallType = firewallTypeCombo.getSelectedItem().toString();
            // A type whose text equals the translated custom firewall message is stored as its
            // message key; every other type is stored as the combo text.
            if (firewallType.equals(Messages.getString("FtpConnect_jscape.customFirewall"))) {
                firewallType = "FtpConnect_jscape.customFirewall";
            }
            user = fireUserText.getText();
            pass = new String(firePasswordText.getPassword());
            customCommands = new String(commandArea.getText());
            // The write goes through addFireProfile, the same static writer other code can call
            // without the dialog.
            addFireProfile(profile, host, port, user, pass, firewallType, customCommands);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Add a new firewall profile. This is general and uses all params therefore, not just from the gui.
     *
     * @param customCommands custom firewall commands
     */
    public static void addFireProfile(String profile, String host, String port, String user, String pass,
            String firewallType, String customCommands) {
        // Loads the firewall file, puts profile_<name>, last_profile and the six <name>_ keys
        // host, port, type, username, password and customCommands, then writes the file once;
        // existing keys for the same name are overwritten and other profiles' keys are kept.
        String key, value;
        try {
            Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
            // save it to the props
            key = new StringBuilder("profile_").append(profile).toString(); // profile should be a key to easy search
            value = profile;
            fireProps.put(key, value);
            // save this as the last profile so we have something in there
            key = "last_profile";
            // last_profile takes the saved name, so the next loadFireData selects the firewall
            // profile most recently saved or selected.
            fireProps.put(key, value);
            key = new StringBuilder(String.valueOf(profile)).append("_host").toString();
            value = host;
            fireProps.put(key, value);
            key = new StringBuilder(String.valueOf(profile)).append("_port").toString();
            value = port;
            fireProps.put(key, value);
            key = new StringBuilder(String.valueOf(profile)).append("_type").toString();
            value = firewallType;
            fireProps.put(key, value);
            key = new StringBuilder(String.valueOf(profile)).append("_username").toString();
            value = user;
            fireProps.put(key, value);
            key = new StringBuilder(String.valueOf(profile)).append("_password").toString();
            value = pass;
            // The password is encrypted only when the global setting returns the string true;
            // loadFireProfileData decodes values beginning with ***.
            if (SettingsWindow.encryptPasswords().equals("true")) {
                value = PasswordEncDec.encryptPassword(value);
            }
            fireProps.put(key, value);
            // custom commands
            key = new StringBuilder(String.valueOf(profile)).append("_customCommands").toString();
            value = customCommands;
            fireProps.put(key, value);
            // save
            UtilityMethods.saveProperties(fireProps, Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, "Firewall_Data");
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Load user/pass from selected profile.
     */
    private void loadProfileData(String profile) {
        // Fills every host, connection and SSL field from <name>_ keys, each lookup carrying its
        // own default for keys the profile lacks, such as port 21, UNIX, DEFAULT_ENCODING, timeout
        // 65, EXPLICIT_TLS and jks; the host list listener calls it on every selection.
        String password;
        try {
            Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
            // name
            profileText.setText(profile);
            // host
            hostText.setText(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_host").toString(), ""));
            // port
            portText.setText(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_port").toString(), "21"));
            // username
            userText.setText(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_username").toString(), ""));
            //password
            password = props.getProperty(new StringBuilder(String.valueOf(profile)).append("_password").toString(), "");
            // Only stored values starting with *** are decoded; any other value, including one
            // saved while encryption was off, is shown as stored.
            if (password.startsWith("***")) {
                password = PasswordEncDec.decodePassword(password); //decrypt
            }
            passwordText.setText(password);
            // loadListStyle
            String listStyle = props.getProperty(new StringBuilder(String.valueOf(profile)).append("_listStyle").toString(), Messages.getString(FtpDirectoryListParser.FULL_LISTING));
            listStyle = listStyle.trim();
            // The stored value is trimmed and translated through Messages.getString before
            // selection, because the combo holds translated texts while saveHostProfile stores the
            // message key.
            listStyleCombo.setSelectedItem(Messages.getString(listStyle));
            // server type
            serverTypeCombo.setSelectedItem(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_serverType").toString(), "UNIX"));
            // encoding
            encodingCombo.setSelectedItem(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_encoding").toString(), "DEFAULT_ENCODING"));
            // locdir
            locDirText.setText(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_locDir").toString(), ""));
            // remdir
            remDirText.setText(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_remDir").toString(), ""));
            // account
            accountText.setText(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_account").toString(), ""));
            // startup command
            startupCommandText.setText(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_startupCommand").toString(), ""));
            // passive
            String passive = props.getProperty(new StringBuilder(String.valueOf(profile)).append("_passive").toString(), "PASSIVE");
            // A stored true shows PASSIVE and a stored false shows ACTIVE, compared ignoring case;
            // other values pass through unchanged.
            if (passive.equalsIgnoreCase("true")) { // for older compatibility
                passive = "PASSIVE";
            } else if (passive.equalsIgnoreCase("false")) {
                passive = "ACTIVE";
            }
            // On a non-editable JComboBox, setSelectedItem with a value not among its items keeps
            // the current selection, so an unknown stored mode leaves what the previous profile
            // showed.
            passiveCombo.setSelectedItem(passive);
            // firewall
            String firewall = props.getProperty(new StringBuilder(String.valueOf(profile)).append("_firewall").toString(), "All.none");
            // The stored All.none key becomes display text before selection; any other value is a
            // firewall profile name and is selected as is.
            if (firewall.equals("All.none")) {
                firewall = Messages.getString("All.none");
            }
            firewallCombo.setSelectedItem(firewall);
            // timeout
            timeoutText.setText(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_timeout").toString(), "65"));
            // data port range
            dataPortRangeText.setText(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_dataPortRange").toString(), ""));
            // nat address
            natAddressText.setText(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_natAddress").toString(), ""));
            // SSL
            String useSsl = props.getProperty(new StringBuilder(String.valueOf(profile)).append("_useSsl").toString(), "false");
            // Boolean.valueOf is true only for the string true in any letter case, so a missing
            // key, the false default or any other text leaves the box unchecked.
            useSSLCheck.setSelected(Boolean.valueOf(useSsl));
            sslTypeCombo.setSelectedItem(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_sslType").toString(), "EXPLICIT_TLS"));
            // client cert
            String useClientCert = props.getProperty(new StringBuilder(String.valueOf(profile)).append("_useClientCert").toString(), "false");
            useClientCertCheck.setSelected(Boolean.valueOf(useClientCert));
            // keystore filepath
            keystoreFileText.setText(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_keystoreFilepath").toString(), ""));
            //password
            password = props.getProperty(new StringBuilder(String.valueOf(profile)).append("_keystorePassword").toString(), "");
            if (password.startsWith("***")) {
                password = PasswordEncDec.decodePassword(password); //decrypt
            }
            keystorePasswordText.setText(password);
            // keystore type
            keystoreTypeCombo.setSelectedItem(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_keystoreType").toString(), "jks"));
            // server cert
            String useServerCert = props.getProperty(new StringBuilder(String.valueOf(profile)).append("_useServerCert").toString(), "false");
            useServerCertCheck.setSelected(Boolean.valueOf(useServerCert));
            // truststore filepath
            truststoreFileText.setText(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_truststoreFilepath").toString(), ""));
            //password
            password = props.getProperty(new StringBuilder(String.valueOf(profile)).append("_truststorePassword").toString(), "");
            if (password.startsWith("***")) {
                password = PasswordEncDec.decodePassword(password); //decrypt
            }
            truststorePasswordText.setText(password);
            // truststore type
            truststoreTypeCombo.setSelectedItem(props.getProperty(new StringBuilder(String.valueOf(profile)).append("_truststoreType").toString(), "jks"));
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Load selected firewall profile.
     */
    private void loadFireProfileData(String profile) {
        // Fills the firewall tab from <name>_ keys of the firewall file, defaulting to an empty
        // host and user, port 21 and type USER; the fireList listener calls it, and loadFireData
        // calls it once directly.
        String password, fireType;
        try {
            Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
            // name
            fireProfileText.setText(profile);
            // host
            fireHostText.setText(fireProps.getProperty(new StringBuilder(String.valueOf(profile)).append("_host").toString(), ""));
            // port
            firePortText.setText(fireProps.getProperty(new StringBuilder(String.valueOf(profile)).append("_port").toString(), "21"));
            // username
            fireUserText.setText(fireProps.getProperty(new StringBuilder(String.valueOf(profile)).append("_username").toString(), ""));
            //password
            password = fireProps.getProperty(new StringBuilder(String.valueOf(profile)).append("_password").toString(), "");
            if (password == null) { //no more records
                return;
            }
            if (password.startsWith("***")) {
                password = PasswordEncDec.decodePassword(password); //decrypt
            }
            firePasswordText.setText(password);
            // firewall type
            fireType = fireProps.getProperty(new StringBuilder(String.valueOf(profile)).append("_type").toString(), "USER"); //default if no found
            fireType = fireType.toUpperCase();
            firewallTypeCombo.setSelectedItem(fireType);
            // custom commands
            commandArea.setText(fireProps.getProperty(new StringBuilder(String.valueOf(profile)).append("_customCommands").toString(), ""));
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Delete ftp profile - host side.
     */
    public static void delProfile(String profile) {
        // Removes the profile_<name> index key and the <name>_<field> keys of one host profile,
        // then writes the file back; the caller removes the list entry itself.
        String key;
        try {
            Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
            Enumeration<?> enumer = props.propertyNames();
            while (enumer.hasMoreElements()) {
                key = (String) enumer.nextElement();
                // Matches keys that are the profile name plus "_" plus a field name with no further
                // "_", so keys of a profile named "a_b" are kept when "a" is deleted;
                // "last_profile" is removed too when the profile is literally named "last".
                if (isOwnKey(key, profile)
                        || key.equals(new StringBuilder("profile_").append(profile).toString())) {
                    props.remove(key); //remove all entries of this profile
                }
            }
            // save
            UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data");
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * True if the key is the profile name plus "_" plus a field name without "_".
     */
    private static boolean isOwnKey(String key, String profile) {
        // For profile a the prefix is a_: a_host matches, while a_b_host starts with a_ but has
        // another underscore at index 3 and is kept, since it belongs to a profile named a_b. For
        // a_b the prefix is a_b_, and a_b_host matches because nothing after the prefix contains
        // an underscore.
        String prefix = new StringBuilder(String.valueOf(profile)).append("_").toString();
        return key.startsWith(prefix) && key.indexOf('_', prefix.length()) == -1;
    }

    /**
     * Delete profile - firewall side.
     */
    public static void delFireProfile(String profile) {
        // Firewall counterpart of delProfile against the firewall file; only the file changes, and
        // the caller takes the name out of fireList and firewallCombo.
        String key;
        try {
            Properties props = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
            Enumeration<?> enumer = props.propertyNames();
            while (enumer.hasMoreElements()) {
                key = (String) enumer.nextElement();
                // Same rule as the host side: only the name plus "_" plus a field name with no
                // further "_" is matched.
                if (isOwnKey(key, profile)
                        || key.equals(new StringBuilder("profile_").append(profile).toString())) {
                    props.remove(key); //remove all entries of this profile
                }
            }
            // save
            UtilityMethods.saveProperties(props, Paths.FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH, "Firewall_Data");
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Enable or disable the firewall user and password fields depending on the firewall type selected.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // HTTP and SOCKS5 use both user and password, CUSTOM only the password, and every other
        // type neither. The handler reads the combo's current selection, not the event item, so
        // the deselect and select events of one change set the same state. It is registered only
        // at the end of the constructor, so loading the first firewall profile does not run it.
        String sel;
        sel = firewallTypeCombo.getSelectedItem().toString();
        if (sel.equalsIgnoreCase("HTTP") || sel.equalsIgnoreCase("SOCKS5")) {
            // enable user and password
            fireUserText.setEnabled(true);
            this.firePasswordText.setEnabled(true);
            return;
        }
        if (sel.equalsIgnoreCase("CUSTOM")) {
            // disable username, enable password
            fireUserText.setEnabled(false);
            this.firePasswordText.setEnabled(true);
            return;
        }
        // disable both
        fireUserText.setEnabled(false);
        this.firePasswordText.setEnabled(false);
    }
}
