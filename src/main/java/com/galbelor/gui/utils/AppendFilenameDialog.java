/*
 * A modeless dialog for choosing how a date and time stamp is formatted, covering the date order,
 * year width, three separators and whether seconds are included. The constructor builds the form
 * and then calls setSelected to load the saved choices from the append-filename settings file. The
 * Save button reaches save through actionPerformed; save writes each control's state back under
 * the same AppendFilenameCode keys and closes the dialog. Combo boxes are stored as selection
 * indices, so the order of the item arrays is the format that is persisted.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AppendFilenameDialog extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    JComboBox dateFormatBox;
    JComboBox yearBox;
    JComboBox dateTimeSepBox;
    JComboBox dateCompSepBox;
    JComboBox timeCompSepBox;
    JCheckBox secondsCheck;

    public AppendFilenameDialog(JFrame owner) {
        super(owner, MessagesGui.getString("Automize.appendFilename"), false);
        this.setBounds(new Rectangle(0, 0, 500, 500));
        this.getContentPane().setLayout(new GridLayout(8, 1, 1, 1));

        // The three separator boxes share this array, but each JComboBox(Object[]) builds its own
        // model, so their selections stay independent. Index 0 is the localized "none" entry,
        // which is also the default index when a key is missing.
        Object[] sepItems = {MessagesGui.getString("All.none"), "_", "-"};
        Object[] yearItems = {MessagesGui.getString("AppendFilenameDialog.noYr"),
                MessagesGui.getString("AppendFilenameDialog.2DigYr"),
                MessagesGui.getString("AppendFilenameDialog.4DigYr")};
        // Only the position of each entry is saved, not its text. Reordering these arrays changes
        // the meaning of every index already stored in the settings file.
        Object[] dateFormatItems = {MessagesGui.getString("AppendFilenameDialog.mdy"),
                MessagesGui.getString("AppendFilenameDialog.myd"),
                MessagesGui.getString("AppendFilenameDialog.dym"),
                MessagesGui.getString("AppendFilenameDialog.dmy"),
                MessagesGui.getString("AppendFilenameDialog.ydm"),
                MessagesGui.getString("AppendFilenameDialog.ymd")};

        JButton applyButton = new JButton(MessagesGui.getString("All.save"));
        JButton helpButton = new JButton(MessagesGui.getString("All.help"));
        dateFormatBox = new JComboBox(dateFormatItems);
        yearBox = new JComboBox(yearItems);
        dateTimeSepBox = new JComboBox(sepItems);
        dateCompSepBox = new JComboBox(sepItems);
        timeCompSepBox = new JComboBox(sepItems);
        secondsCheck = new JCheckBox(MessagesGui.getString("AppendFilenameDialog.includeSeconds"), false);

        JLabel dateFormatLabel = new JLabel(MessagesGui.getString("AppendFilenameDialog.dateFormatLabel"));
        JLabel yearLabel = new JLabel(MessagesGui.getString("AppendFilenameDialog.yearFormatLabel"));
        JLabel dateTimeSepLabel = new JLabel(MessagesGui.getString("AppendFilenameDialog.dateTimeSepLabel"));
        JLabel infoLabel = new JLabel(MessagesGui.getString("AppendFilenameDialog.appendFilenameInfoLabel"));
        JLabel dateCompSepLabel = new JLabel(MessagesGui.getString("AppendFilenameDialog.dateCompSepLabel"));
        JLabel timeCompSepLabel = new JLabel(MessagesGui.getString("AppendFilenameDialog.timeCompSepLabel"));

        int strut = 5;
        // The largest preferred width among the date-format, date/time separator, year and
        // date-component separator labels is measured. It is used to pad each row so the combo
        // boxes start at the same x position.
        int biggestLabelSize = Math.max(dateTimeSepLabel.getPreferredSize().width,
                dateFormatLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, yearLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, dateCompSepLabel.getPreferredSize().width);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(applyButton);
        buttonPanel.add(helpButton);
        buttonPanel.add(new FeedBack(getClass().getName()).getButton());

        JPanel dateFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dateFormatPanel.add(dateFormatLabel);
        // Strut width is strut minus this label's width plus the largest width, so label plus
        // strut always equals biggestLabelSize + 5. For example, with a largest width of 120 and
        // this label at 80, the strut is 45 and the box starts 125 pixels in.
        dateFormatPanel.add(Box.createHorizontalStrut(strut
                - dateFormatLabel.getPreferredSize().width + biggestLabelSize));
        dateFormatPanel.add(dateFormatBox);

        JPanel yearPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        yearPanel.add(yearLabel);
        yearPanel.add(Box.createHorizontalStrut(strut
                - yearLabel.getPreferredSize().width + biggestLabelSize));
        yearPanel.add(yearBox);

        JPanel dateTimeSepPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dateTimeSepPanel.add(dateTimeSepLabel);
        dateTimeSepPanel.add(Box.createHorizontalStrut(strut
                - dateTimeSepLabel.getPreferredSize().width + biggestLabelSize));
        dateTimeSepPanel.add(dateTimeSepBox);

        JPanel dateCompSepPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dateCompSepPanel.add(dateCompSepLabel);
        dateCompSepPanel.add(Box.createHorizontalStrut(strut
                - dateCompSepLabel.getPreferredSize().width + biggestLabelSize));
        dateCompSepPanel.add(dateCompSepBox);

        JPanel timeCompSepPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        timeCompSepPanel.add(timeCompSepLabel);
        timeCompSepPanel.add(Box.createHorizontalStrut(strut
                - timeCompSepLabel.getPreferredSize().width + biggestLabelSize));
        timeCompSepPanel.add(timeCompSepBox);

        // These eight additions fill the 8x1 GridLayout in top-to-bottom order. Adding a row means
        // enlarging the grid too.
        getContentPane().add(buttonPanel);
        getContentPane().add(infoLabel);
        getContentPane().add(dateFormatPanel);
        getContentPane().add(yearPanel);
        getContentPane().add(dateTimeSepPanel);
        getContentPane().add(dateCompSepPanel);
        getContentPane().add(timeCompSepPanel);
        getContentPane().add(secondsCheck);

        applyButton.addActionListener(this);
        helpButton.addActionListener(this);

        // pack() replaces the 500x500 bounds set earlier with the preferred size. setSelected runs
        // before setVisible so the dialog first appears with the stored values.
        this.pack();
        GuiUtils.centerMe(this);
        setSelected();
        this.setVisible(true);
        new HelpFile(this);
    }

    /**
     * A JButton's default action command is its label, so each button is matched against the same
     * localized string used to create it.
     */
    public void actionPerformed(ActionEvent ae) {
        String cmd = ae.getActionCommand();
        if (cmd.equals(MessagesGui.getString("All.save"))) {
            save();
        }
        else if (cmd.equals(MessagesGui.getString("All.help"))) {
            new HelpFile(MessagesGui.getString("Automize.appendFilename"));
        }
    }

    /**
     * Each value is read as a string and parsed to an int index, with "0" and "false" as defaults
     * for missing keys. A non-numeric value or an out-of-range index makes parseInt or
     * setSelectedIndex throw. The catch then only logs, so controls after the failing one keep
     * their initial selections.
     */
    private void setSelected() {
        try {
            Properties props = UtilityMethods.loadProperties(
                    Paths.APPEND_FILENAME_SETTINGS_FILEPATH);
            dateFormatBox.setSelectedIndex(Integer.parseInt(props.getProperty(
                    AppendFilenameCode.DATE_FORMAT_KEY, "0")));
            yearBox.setSelectedIndex(Integer.parseInt(props.getProperty(AppendFilenameCode.YEAR_FORMAT_KEY,
                    "0")));
            dateTimeSepBox.setSelectedIndex(Integer.parseInt(props.getProperty(
                    AppendFilenameCode.DATE_TIME_SEP_KEY, "0")));
            dateCompSepBox.setSelectedIndex(Integer.parseInt(props.getProperty(
                    AppendFilenameCode.DATE_COMP_SEP_KEY, "0")));
            timeCompSepBox.setSelectedIndex(Integer.parseInt(props.getProperty(
                    AppendFilenameCode.TIME_COMP_SEP_KEY, "0")));
            secondsCheck.setSelected(new Boolean(props.getProperty(AppendFilenameCode.INCLUDE_SECONDS_KEY,
                    "false")).booleanValue());
        }
        catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * The existing file is loaded first and only these six keys are overwritten, so any other
     * properties in it are preserved. Indices and the boolean are written as strings in exactly
     * the form setSelected parses.
     */
    private void save() {
        try {
            Properties props = UtilityMethods.loadProperties(Paths.APPEND_FILENAME_SETTINGS_FILEPATH);
            props.put(AppendFilenameCode.DATE_FORMAT_KEY,
                    Integer.toString(dateFormatBox.getSelectedIndex()));
            props.put(AppendFilenameCode.YEAR_FORMAT_KEY, Integer.toString(yearBox.getSelectedIndex()));
            props.put(AppendFilenameCode.DATE_TIME_SEP_KEY, Integer.toString(dateTimeSepBox.getSelectedIndex()));
            props.put(AppendFilenameCode.DATE_COMP_SEP_KEY, Integer.toString(dateCompSepBox.getSelectedIndex()));
            props.put(AppendFilenameCode.TIME_COMP_SEP_KEY, Integer.toString(timeCompSepBox.getSelectedIndex()));
            props.put(AppendFilenameCode.INCLUDE_SECONDS_KEY, Boolean.toString(secondsCheck.isSelected()));
            UtilityMethods.saveProperties(props,
                    Paths.APPEND_FILENAME_SETTINGS_FILEPATH,
                    "APPEND_FILENAME_SETTINGS");

            // dispose is reached only after a successful save. If a RuntimeException occurs, it is
            // logged and the dialog stays open.
            this.dispose();
        }
        catch (RuntimeException e) {
            Log.debug(e);
        }
    }
}
