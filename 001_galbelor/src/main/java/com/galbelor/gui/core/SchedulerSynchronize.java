/*
 * Edits named synchronization profiles that are kept as key/value pairs in the properties file at
 * Paths.SYNCHRONIZE_PROFILES_FILEPATH, in a non-modal dialog. The constructor builds the form and
 * routes every button to actionPerformed. It then calls loadData, which fills the profile box and
 * restores the profile named under last_profile, all before the dialog becomes visible. Each
 * profile is one "profile_<name>" entry whose value is the name, plus five "<name>_suffix"
 * entries. Every read and write reloads the whole file, so the file is the only shared state, and
 * the static addSyncProfile, deleteSyncProfile and getSyncProfileList work on it without a dialog.
 * Loading and saving a profile both set last_profile.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;
import com.galbelor.gui.utils.SelectItems;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The dialog is its own listener, and actionPerformed tells the buttons apart by comparing event
 * sources.
 */
public class SchedulerSynchronize extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    /**
     * Only these seven buttons are registered with actionPerformed; the combo boxes and text
     * fields have no listeners, so changing a selection never loads or saves anything by itself.
     */
    JButton cancelButton,
            saveProfileButton,
            helpButton,
            loadDataButton,
            deleteProfileButton,
            newProfileButton,
            taskListButton;
    JLabel taskListLabel,
            profileLabel,
            optionLabel,
            syncWaitTimeLabel,
            syncAfterWaitLabel,
            priorityLabel;
    JTextField taskListText,
            syncWaitTimeText;
    /**
     * profileBox is made editable in the constructor, so saveData takes whatever name is typed or
     * selected there.
     */
    JComboBox profileBox,
            optionBox,
            syncAfterWaitBox,
            priorityBox;
    /**
     * The displayed strings are also the values written under "<name>_option", and loadProfileData
     * selects them back by equality. A stored text that matches no item leaves the non-editable
     * box's selection unchanged.
     */
    Object[] optionItems = {
        Messages
        .getString("ScheduleSynchronizer.allOveTasInsOpt"),
        Messages
        .getString("ScheduleSynchronizer.noOveTasInsNoInsWaiOpt"),
        Messages
        .getString("ScheduleSynchronizer.noOveTasInsSinInsWaiOpt")
    };
    /**
     * These strings are stored under "<name>_afterWait" and matched back the same way as
     * optionItems.
     */
    Object[] afterWaitItems = {
        Messages
        .getString("ScheduleSynchronizer.runTasOpt"),
        Messages
        .getString("ScheduleSynchronizer.notRunTasOpt")
    };

    // Keys and values for properties file
    public static final String lastProfileKey = "last_profile";

    /**
     * Prefix of the entry that lists a profile: the name "daily" is stored as profile_daily=daily.
     * Lookups scan for this prefix and read the values, not the keys.
     */
    public static final String profileKey = "profile_";

    /**
     * This key and the suffixes below are appended to the profile name, so "daily" gives
     * daily_taskList, daily_option, daily_waitTime, daily_afterWait and daily_priority.
     */
    public static final String taskListKey = "_taskList";

    public static final String optionKey = "_option";

    public static final String waitTimeKey = "_waitTime";

    public static final String afterWaitKey = "_afterWait";

    public static final String priorityKey = "_priority";

    /**
     * Constructing the dialog also shows it, because setVisible(true) is called at the end.
     * Passing false keeps it non-modal, so the owner frame stays usable while it is open.
     */
    public SchedulerSynchronize(JFrame f) {
        super(f, MessagesGui.getString("Automize.schedulerSynchronize"), false);

        // Set application location and size
        setBounds(new Rectangle(0, 0, 600, 400));

        // Layout components
        getContentPane().setLayout(new BorderLayout(10, 10));

        //Layout main buttons
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        saveProfileButton = new JButton(MessagesGui.getString("EmailNotify.saveNotifyProfile"));
        newProfileButton = new JButton(MessagesGui.getString("EmailNotify.newNotifyProfile"));
        deleteProfileButton = new JButton(MessagesGui.getString("EmailNotify.deleteNotifyProfile"));
        loadDataButton = new JButton(MessagesGui.getString("EncryptionProfiles.loadProMsg"));
        helpButton = new JButton(MessagesGui.getString("All.help"));
        taskListButton = new JButton(Images.MESSAGE24);
        taskListButton.setBorderPainted(false);
        taskListButton.setActionCommand("taskList");

        // Layout labels
        profileLabel = new JLabel(MessagesGui.getString("SchedulerSynchronize.syncProfile"), SwingConstants.RIGHT);
        optionLabel = new JLabel(MessagesGui.getString("SchedulerSynchronize.syncOptionsLabel"), SwingConstants.LEFT);
        taskListLabel = new JLabel(MessagesGui.getString("SchedulerSynchronize.syncTaskList"), SwingConstants.RIGHT);
        syncWaitTimeLabel = new JLabel(MessagesGui.getString("SchedulerSynchronize.syncWaitTimeLabel"), SwingConstants.RIGHT);
        syncAfterWaitLabel = new JLabel(MessagesGui.getString("SchedulerSynchronize.syncAfterWaitLabel"), SwingConstants.RIGHT);
        priorityLabel = new JLabel(MessagesGui.getString("EmailNotify.priorityLabel"), SwingConstants.RIGHT);

        // Layout dropdown boxes
        optionBox = new JComboBox(optionItems);
        syncAfterWaitBox = new JComboBox(afterWaitItems);

        //Layout input fields
        taskListText = new JTextField(35);
        syncWaitTimeText = new JTextField(10);
        // The wait-time field's text model is replaced with an IntegerDocument before any text is
        // set, so loaded and typed values both go through it.
        syncWaitTimeText.setDocument(new IntegerDocument());

        //Layout profiles
        profileBox = new JComboBox();
        profileBox.setEditable(true);

        //Priority
        priorityBox = new JComboBox();
        // Priorities are the strings "1" to "100", not integers, because loadProfileData selects
        // the stored string by equality: a stored "1" picks the first item.
        for (int i = 1; i < 101; i++) {
            priorityBox.addItem(Integer.toString(i));
        }

        int strut = 5;

        //Get the label with the largest width
        int biggestLabelSize = Math.max(profileLabel.getPreferredSize().width,
                taskListLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,
                optionLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,
                syncWaitTimeLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,
                syncAfterWaitLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,
                priorityLabel.getPreferredSize().width);

        // Add the following boxes to align items in rows
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(saveProfileButton);
        p1.add(deleteProfileButton);
        p1.add(newProfileButton);
        p1.add(cancelButton);
        p1.add(helpButton);
        // A FeedBack button, built from this class's name, is added to the button row.
        p1.add((new FeedBack(this.getClass().getName()).getButton()));

        JPanel p1a = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p1a.add(profileLabel);
        p1a.add(Box
                .createHorizontalStrut(strut - profileLabel.getPreferredSize().width
                        + biggestLabelSize));
        p1a.add(profileBox);
        p1a.add(loadDataButton);

        JPanel p1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p1b.add(taskListLabel);
        p1b.add(Box
                .createHorizontalStrut(strut - taskListLabel.getPreferredSize().width
                        + biggestLabelSize));
        p1b.add(taskListText);
        p1b.add(taskListButton);

        JPanel p9b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p9b.add(optionLabel);
        p9b.add(Box
                .createHorizontalStrut(strut - optionLabel.getPreferredSize().width
                        + biggestLabelSize));
        p9b.add(optionBox);

        JPanel p9c = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p9c.add(syncWaitTimeLabel);
        p9c.add(Box
                .createHorizontalStrut(strut - syncWaitTimeLabel.getPreferredSize().width
                        + biggestLabelSize));
        p9c.add(syncWaitTimeText);

        JPanel p9d = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p9d.add(syncAfterWaitLabel);
        p9d.add(Box
                .createHorizontalStrut(strut - syncAfterWaitLabel.getPreferredSize().width
                        + biggestLabelSize));
        p9d.add(syncAfterWaitBox);

        JPanel p2c = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2c.add(priorityLabel);
        p2c.add(Box
                .createHorizontalStrut(strut - priorityLabel.getPreferredSize().width
                        + biggestLabelSize));
        p2c.add(priorityBox);

        // Add the above boxes to a single panels
        JPanel p1d = new JPanel(new GridLayout(7, 1, 5, 5));
        p1d.add(p1);
        p1d.add(p1a);
        p1d.add(p1b);
        p1d.add(p2c);
        p1d.add(p9b);
        p1d.add(p9c);
        p1d.add(p9d);

        // Add panels collectively to form GUI
        getContentPane().add(p1d, BorderLayout.CENTER);

        // Register with AWT / Swing event dispatcher
        saveProfileButton.addActionListener(this);
        newProfileButton.addActionListener(this);
        deleteProfileButton.addActionListener(this);
        loadDataButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);
        taskListButton.addActionListener(this);

        // Show frame
        pack();
        GuiUtils.centerMe(this);
        loadData();
        setVisible(true);
        new HelpFile(this);
    }

    public void actionPerformed(ActionEvent ae) {
        // Check the source to see which action to take
        Object cmd = ae.getSource();
        // The order of tests does not matter because each source is a distinct button.
        if (cmd == saveProfileButton) {// save profile button
            saveData();
        } else if (cmd == newProfileButton) {
            newProfile();
        } else if (cmd == deleteProfileButton) {
            deleteProfile();
        } else if (cmd == taskListButton) {
            taskListButton();
        } else if (cmd == cancelButton) {
            cancel();
        } else if (cmd == loadDataButton) {
            // The selected item is null when the box is empty and nothing has been typed. A null
            // or blank name is ignored, so nothing is loaded and last_profile is not touched.
            Object selected = profileBox.getSelectedItem();
            String profile = selected == null ? null : selected.toString();
            if (profile == null || profile.equals(""))
                return;
            loadProfileData(profile);
        } else if (cmd == helpButton) {
            new HelpFile(MessagesGui.getString("Automize.schedulerSynchronize"));
        }
    }

    void cancel() {
        dispose();
    }

    /**
     * Nothing is written to the file here; the new name exists only in the box until saveData
     * runs. The three combo boxes are reset to their first items, but the task list and wait-time
     * text are kept from the profile shown before. Cancelling the input dialog gives null, which
     * isValidName rejects with the name-required message.
     */
    private void newProfile() {
        try {
            JTextField tf = new JTextField(10);
            String profile = JOptionPane
                    .showInputDialog(tf, MessagesGui
                            .getString("EmailNotify.enterProfileName"));

            if (isValidName(profile) == false) {
                return;
            }

            profileBox.addItem(profile);
            profileBox.setSelectedItem(profile);
            optionBox.setSelectedIndex(0);
            syncAfterWaitBox.setSelectedIndex(0);
            priorityBox.setSelectedIndex(0);

            // Ask the user to enter the profile data
            JOptionPane
                    .showMessageDialog(
                            null,
                            MessagesGui
                                    .getString("EmailNotify.enterProfileData"),
                            MessagesGui
                                    .getString("EmailNotify.enterProfileData"),
                            JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * The checks run in order: blank, longer than 10 characters, forbidden characters, then an
     * existing profile of the same name. Each failure except the duplicate shows a message. Any
     * exception falls through to return true. For example, "daily" passes, "my.job" fails on '.',
     * and "abcdefghijk" (11 characters) fails on length.
     */
    public boolean isValidName(String profile) {
        try {
            Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH, null);
            if (profile == null || profile.length() == 0) { // blank
                JOptionPane
                        .showMessageDialog(
                                null,
                                MessagesGui
                                        .getString("EmailNotify.proNameReq"),
                                MessagesGui
                                        .getString("EmailNotify.proNameReq"),
                                JOptionPane.INFORMATION_MESSAGE);
                return false;
            }

            // The length counts Java chars, so exactly 10 is still accepted.
            if (profile.length() > 10) {
                JOptionPane
                        .showMessageDialog(
                                null,
                                MessagesGui.getString("EmailNotify.10CharMsg"),
                                MessagesGui
                                        .getString("EmailNotify.proName10CharMsg"),
                                JOptionPane.INFORMATION_MESSAGE);
                return false;
            }

            // Space and these punctuation marks are rejected; letters, digits, '-' and '_' are
            // accepted. Keeping the name free of separators such as '=' and ':' keeps it usable as
            // part of a property key.
            if (profile.indexOf(" ") > -1 || profile.indexOf("~") > -1
                    || profile.indexOf("`") > -1 || profile.indexOf("!") > -1
                    || profile.indexOf("@") > -1 || profile.indexOf("#") > -1
                    || profile.indexOf("$") > -1 || profile.indexOf("%") > -1
                    || profile.indexOf("^") > -1 || profile.indexOf("&") > -1
                    || profile.indexOf("*") > -1 || profile.indexOf("(") > -1
                    || profile.indexOf(")") > -1 || profile.indexOf("+") > -1
                    || profile.indexOf("=") > -1 || profile.indexOf("{") > -1
                    || profile.indexOf("[") > -1 || profile.indexOf("}") > -1
                    || profile.indexOf("]") > -1 || profile.indexOf("|") > -1
                    || profile.indexOf("\\") > -1 || profile.indexOf(";") > -1
                    || profile.indexOf(":") > -1 || profile.indexOf("\"") > -1
                    || profile.indexOf("'") > -1 || profile.indexOf("<") > -1
                    || profile.indexOf(",") > -1 || profile.indexOf(">") > -1
                    || profile.indexOf(".") > -1 || profile.indexOf("?") > -1
                    || profile.indexOf("/") > -1) {
                // show message indicating that the profile name
                // contains invalid characters
                JOptionPane
                        .showMessageDialog(
                                null,
                                MessagesGui.getString("EmailNotify.invCharMsg"),
                                MessagesGui
                                        .getString("EmailNotify.invCharInstrMsg"),
                                JOptionPane.INFORMATION_MESSAGE);
                return false;
            }

            // Check if the profile already exists
            File f = new File(Paths.SYNCHRONIZE_PROFILES_FILEPATH);
            if (!f.exists()) {
                if (f.createNewFile())
                    return true;
            }

            props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH, null);

            // Compares against the values of profile_ entries, case-sensitively, so "Daily" and
            // "daily" are different names. A duplicate returns false without showing a message.
            Enumeration enumer = props.propertyNames();
            while (enumer.hasMoreElements()) {
                String key = (String) enumer.nextElement();

                if (key.startsWith(profileKey)) { // profile_
                    String value = props.getProperty(key);

                    // check if the profile names are equal
                    if (value.equals(profile)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Log.debug(e);
        }
        return true;
    }

    /**
     * Populates the box from the file, then restores the profile named by last_profile. Any
     * failure is only logged, leaving the box partly filled.
     */
    private void loadData() {
        try {
            // load the last profile
            ArrayList list = getSyncProfileList();
            for (int i = 0; i < list.size(); i++) {
                profileBox.addItem(list.get(i));
            }

            Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH, null);
            // When last_profile is absent, profile is null. The lookups then use keys starting
            // with "null_", so every field gets its default. Putting the null value back into the
            // Properties throws NullPointerException, which the catch logs, so the file is not
            // rewritten.
            String profile = props.getProperty(lastProfileKey);
            loadProfileData(profile);

        } catch (Exception e) {
            Log.debug(e);
        }

    }

    /**
     * Returns the names held in profile_ entries, in the Properties enumeration order, which is
     * not sorted. A missing file is created and gives an empty list. After an exception, the names
     * collected so far are returned.
     */
    public static ArrayList getSyncProfileList() {
        ArrayList list = new ArrayList();
        try {
            Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH, null);

            File f = new File(Paths.SYNCHRONIZE_PROFILES_FILEPATH);
            if (!f.exists()) {
                f.createNewFile();
                return list;
            }

            props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH, null);

            Enumeration enumer = props.propertyNames();
            while (enumer.hasMoreElements()) {
                String key = (String) enumer.nextElement();

                if (key.startsWith(profileKey)) { // profile_
                    list.add(props.getProperty(key));
                }
            }

        } catch (Exception e) {
            Log.debug(e);
        }

        return list;
    }

    /**
     * Each field falls back to a default when its key is missing: empty task list, first option,
     * wait time "5", the run-tasks choice and priority "1". The name is then stored as
     * last_profile and the whole file is saved, so the next dialog opens on it.
     */
    private void loadProfileData(String profile) {
        try {
            Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH, null);
            // On the editable box, a name that is not in the list still appears as the selected
            // text.
            profileBox.setSelectedItem(profile);

            String taskList = props.getProperty(profile + taskListKey, "");
            taskListText.setText(taskList);

            String option = props
                    .getProperty(
                            profile + optionKey,
                            Messages
                                    .getString("ScheduleSynchronizer.allOveTasInsOpt"));
            optionBox.setSelectedItem(option);


            String syncWaitTime = props.getProperty(profile + waitTimeKey, "5");
            syncWaitTimeText.setText(syncWaitTime);


            String afterWait = props
                    .getProperty(
                            profile + afterWaitKey,
                            Messages.getString("ScheduleSynchronizer.runTasOpt"));
            syncAfterWaitBox.setSelectedItem(afterWait);

            String priority = props.getProperty(profile + priorityKey, "1");
            priorityBox.setSelectedItem(priority);

            // save the last profile
            props.put(lastProfileKey, profile);
            UtilityMethods.saveProperties(props, Paths.SYNCHRONIZE_PROFILES_FILEPATH, "SchedulerSynchronize");
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    //Choose the tasks to synchronize
    private void taskListButton() {
        try {
            // StringTokenizer skips empty tokens, so "a,,b" yields [a, b], while spaces around
            // names stay inside the tokens. These names are passed to SelectItems as the current
            // choice.
            String tasks = taskListText.getText();
            StringTokenizer st = new StringTokenizer(tasks, ",");

            ArrayList taskList = new ArrayList();
            while (st.hasMoreTokens()) {
                taskList.add(st.nextToken());
            }

            SelectItems si = new SelectItems(this, "tasks", taskList, true);
            // The field is replaced with SelectItems' itemsString only when its saveData flag is
            // set; otherwise the text is left as it was.
            if (si.saveData) {
                taskListText.setText(si.itemsString);
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    //Save the profile data
    private void saveData() {
        try {
            // With an editable box, this is the typed or selected text. A null selection throws on
            // toString, and the catch only logs it.
            String profile = profileBox.getSelectedItem().toString();

            // Only emptiness is checked here. The length, character and duplicate rules of
            // isValidName apply only to names entered through newProfile. Saving an existing name
            // replaces its stored values.
            if (profile.equals("")) {
                JOptionPane
                        .showMessageDialog(
                                null,
                                MessagesGui
                                        .getString("EmailNotify.proNameReq"),
                                MessagesGui
                                        .getString("EmailNotify.proNameReq"),
                                JOptionPane.INFORMATION_MESSAGE);
                return;
            }


            String taskList = taskListText.getText();

            String option = optionBox.getSelectedItem().toString();


            String waitTime = syncWaitTimeText.getText();
            // A blank wait time is saved as "60" and written back into the field, so the screen
            // matches the file. Note that loading a profile with no stored wait time shows "5"
            // instead.
            if (waitTime.equals("")) {
                syncWaitTimeText.setText("60");
                waitTime = "60";
            }

            String afterWait = syncAfterWaitBox.getSelectedItem().toString();

            String priority = priorityBox.getSelectedItem().toString();

            addSyncProfile(profile, taskList, option, waitTime, afterWait,
                    priority);

            // Notify the user that it has been saved
            JOptionPane
                    .showMessageDialog(
                            null,
                            MessagesGui.getString("EmailNotify.saveProMsg"),
                            MessagesGui.getString("EmailNotify.savedMsg"),
                            JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Loads the file, writes the profile_ entry, last_profile and the five settings, then saves
     * the whole file. Keys of other profiles are kept as loaded. For "daily" this writes
     * profile_daily=daily plus daily_taskList, daily_option, daily_waitTime, daily_afterWait and
     * daily_priority.
     */
    public static void addSyncProfile(String profile, String taskList,
            String option, String waitTime, String afterWait, String priority) {
        try {
            Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH, null);
            String key = profileKey + profile;
            String value = profile;
            props.put(key, value);

            // last profile
            key = lastProfileKey;
            props.put(key, profile);

            key = profile + taskListKey;
            value = taskList;
            props.put(key, value);

            key = profile + optionKey;
            value = option;
            props.put(key, value);

            key = profile + waitTimeKey;
            value = waitTime;
            props.put(key, value);

            key = profile + afterWaitKey;
            value = afterWait;
            props.put(key, value);

            key = profile + priorityKey;
            value = priority;
            props.put(key, value);
            UtilityMethods.saveProperties(props, Paths.SYNCHRONIZE_PROFILES_FILEPATH, "SchedulerSynchronize");
        } catch (Exception e) {
            Log.debug(e);
        }

    }

    /**
     * Confirms first, moves the box's selection away from the profile, removes it from the box,
     * and clears last_profile if it named this profile. Only then is the profile's keys removed.
     * deleteSyncProfile reloads the file, so it must run after the save above or the cleared
     * last_profile would be lost.
     */
    private void deleteProfile() {
        try {
            int size = profileBox.getItemCount();
            if (size == 0)
                return;

            int del = JOptionPane
                    .showConfirmDialog(
                            null,
                            MessagesGui
                                    .getString("EmailNotify.confirmDelete"),
                            MessagesGui
                                    .getString("EmailNotify.confirmDelete"),
                            JOptionPane.YES_NO_OPTION);

            if (del != JOptionPane.YES_OPTION) {
                return;
            }

            String profile = profileBox.getSelectedItem().toString();

            // The selection is moved before removal so the box shows a neighbour. With [a, b, c],
            // deleting b selects a, and deleting a selects b. A typed name not in the list has
            // index -1 and also moves to index 0. Moving the selection does not load that
            // profile's data, so the fields still show the deleted profile.
            int ind = profileBox.getSelectedIndex();

            if (ind != 0)
                profileBox.setSelectedIndex(0);

            if (ind == 0 && size > 1)
                profileBox.setSelectedIndex(1);

            profileBox.removeItem(profile);

            Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH, null);

            String lastProfile = props.getProperty(lastProfileKey);

            // With no stored last profile there is nothing to clear, and the keys are still deleted.
            if (profile.equals(lastProfile)) {
                props.put(lastProfileKey, "");
            }
            UtilityMethods.saveProperties(props, Paths.SYNCHRONIZE_PROFILES_FILEPATH, "SchedulerSynchronize");

            // delete the profile
            deleteSyncProfile(profile);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Removes the six keys of the profile; keys that are absent are skipped by remove.
     * last_profile is left untouched. A failure is both logged and printed to standard output.
     */
    public static void deleteSyncProfile(String profile) {
        try {
            Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH, null);
            props.remove(profileKey + profile);
            props.remove(profile + taskListKey);
            props.remove(profile + optionKey);
            props.remove(profile + waitTimeKey);
            props.remove(profile + afterWaitKey);
            props.remove(profile + priorityKey);
            UtilityMethods.saveProperties(props, Paths.SYNCHRONIZE_PROFILES_FILEPATH, "SchedulerSynchronize");
        } catch (Exception e) {
            Log.debug(e);
            System.out.println(e.toString());
        }

    }

}
