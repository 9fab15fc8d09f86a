/*
 * Lets the user switch three optional add-ons on or off with check boxes and stores each choice as
 * "yes" or "no" in the properties file at Paths.addonsDataFile. The constructor builds and shows
 * the window, and loadData ticks the boxes from the file. Save writes the three keys back and
 * closes the window, Cancel just closes it, and each Info button opens a HelpFile with its own
 * key. The static getters read the file again on every call and also refresh the static fields
 * that all instances share.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class OptionalAddons extends JFrame implements ActionListener {

    private static final long serialVersionUID = 1L;

    JButton cancelButton, saveButton, encInfoButton, macroInfoButton, ssh2InfoButton;
    JCheckBox macroCheck, ssh2Check, encCheck;
    /**
     * Static, so values loaded or saved by one window or by a getter are seen by every other user
     * of the class.
     */
    private static String enc, ssh2, winMacro;
    /**
     * Passed to saveProperties as the header text of the written file.
     */
    private String propFileHeader = "OPTIONAL_ADDONS_DATA";

    public OptionalAddons() {
        this.setBounds(new Rectangle(0, 0, 450, 350));
        this.getContentPane().setLayout(new BorderLayout(10, 10));

        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        saveButton = new JButton(MessagesGui.getString("All.save"));

        macroCheck = new JCheckBox(MessagesGui.getString("OptionalAddons.macroInfoLabel"));
        macroInfoButton = new JButton(MessagesGui.getString("All.info")); //$NON-NLS-1$
        macroInfoButton.setActionCommand("macroInfoButton"); //$NON-NLS-1$

        ssh2InfoButton = new JButton(MessagesGui.getString("All.info")); //$NON-NLS-1$
        ssh2InfoButton.setActionCommand("ssh2InfoButton"); //$NON-NLS-1$

        ssh2Check = new JCheckBox(MessagesGui.getString("OptionalAddons.ssh2InfoLabel"));

        encInfoButton = new JButton(MessagesGui.getString("All.info")); //$NON-NLS-1$
        encInfoButton.setActionCommand("encInfoButton"); //$NON-NLS-1$

        encCheck = new JCheckBox(MessagesGui.getString("OptionalAddons.encInfoLabel")); //$NON-NLS-1$

        JPanel p1 = new JPanel(new FlowLayout());
        p1.add(saveButton);
        p1.add(cancelButton);
        this.getContentPane().add(p1, BorderLayout.NORTH);

        int strut = 5;
        // Pads each check box to the wider of the macro and encryption labels so the Info buttons
        // line up, e.g. widths 120 and 150 give struts of 35 and 5.
        int biggestLabelSize = Math.max(macroCheck.getPreferredSize().width, encCheck.getPreferredSize().width);

        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2.add(macroCheck);
        p2.add(Box.createHorizontalStrut(strut - macroCheck.getPreferredSize().width + biggestLabelSize));
        p2.add(macroInfoButton);

        JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p3.add(encCheck);
        p3.add(Box.createHorizontalStrut(strut - encCheck.getPreferredSize().width + biggestLabelSize));
        p3.add(encInfoButton);

        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(ssh2Check);
        p4.add(Box.createHorizontalStrut(strut - ssh2Check.getPreferredSize().width + biggestLabelSize));
        p4.add(ssh2InfoButton);

        JPanel p14 = new JPanel(new GridLayout(3, 1, 5, 5));
        p14.add(p2);
        p14.add(p3);
        p14.add(p4);
        this.getContentPane().add(p14, BorderLayout.CENTER);

        saveButton.addActionListener(this);
        cancelButton.addActionListener(this);
        encInfoButton.addActionListener(this);
        macroInfoButton.addActionListener(this);
        ssh2InfoButton.addActionListener(this);
        // Loaded before pack so the window is shown with the stored choices already ticked.
        loadData();
        this.pack();
        GuiUtils.centerMe(this);
        this.setTitle(MessagesGui.getString("Automize.optionalAddons"));
        this.setIconImage(GlobalsGui.getApplicationImage());
        this.setVisible(true);
        new HelpFile(this);
    }

    void loadData() {
        Properties props = UtilityMethods.loadProperties(Paths.addonsDataFile);
        // A missing key counts as "no"; only "yes" in any case ticks a box, and anything else
        // leaves it unticked.
        winMacro = props.getProperty("winMacro", "no");
        ssh2 = props.getProperty("ssh2", "no");
        enc = props.getProperty("enc", "no");

        if (winMacro.equalsIgnoreCase("yes")) {
            macroCheck.setSelected(true);
        }
        if (ssh2.equalsIgnoreCase("yes")) {
            ssh2Check.setSelected(true);
        }
        if (enc.equalsIgnoreCase("yes")) {
            encCheck.setSelected(true);
        }
    }

    public void actionPerformed(ActionEvent ae) {
        // Cancel and Save have no action command set, so Swing reports their label text, matched
        // here against the same localized strings; the Info buttons use the fixed commands set in
        // the constructor.
        String cmd = ae.getActionCommand();
        if (cmd.equals(MessagesGui.getString("All.cancel"))) {
            cancel();
        } else if (cmd.equals(MessagesGui.getString("All.save"))) {
            saveData();
        } else if (cmd.equals("macroInfoButton")) {
            new HelpFile("macroAddonInfo"); //$NON-NLS-1$
        } else if (cmd.equals("encInfoButton")) {
            new HelpFile("httpsAddonInfo"); //$NON-NLS-1$
        } else if (cmd.equals("ssh2InfoButton")) {
            new HelpFile("ssh2AddonInfo"); //$NON-NLS-1$
        }
    }

    void cancel() {
        this.dispose();
    }

    void saveData() {
        try {
            if (macroCheck.isSelected()) {
                winMacro = "yes";
            } else {
                winMacro = "no";
            }
            if (ssh2Check.isSelected()) {
                ssh2 = "yes";
            } else {
                ssh2 = "no";
            }

            // Reloads the file rather than starting empty so that keys other than these three
            // survive the save.
            Properties props = UtilityMethods.loadProperties(Paths.addonsDataFile);
            props.put("winMacro", winMacro);
            props.put("ssh2", ssh2);
            // enc is written back from encCheck.
            enc = encCheck.isSelected() ? "yes" : "no";
            props.put("enc", enc);

            // The window is disposed only after saving succeeds; on an exception the error is
            // logged and the window stays open.
            UtilityMethods.saveProperties(props, Paths.addonsDataFile, propFileHeader);

            this.dispose();
        } catch (Exception e) {
            Log.debug(e);
        }

    }

    /**
     * Each getter rereads the file, so a change saved by a window is seen at once without
     * restarting.
     */
    public static String getEnc() {
        Properties props = UtilityMethods.loadProperties(Paths.addonsDataFile);
        enc = props.getProperty("enc", "no");
        return enc;
    }

    public static String getSsh2() {
        Properties props = UtilityMethods.loadProperties(Paths.addonsDataFile);
        ssh2 = props.getProperty("ssh2", "no");
        return ssh2;
    }

    public static String getWinMacro() {
        Properties props = UtilityMethods.loadProperties(Paths.addonsDataFile);
        winMacro = props.getProperty("winMacro", "no");
        return winMacro;
    }
}
