/*
 * Shows a modeless Swing dialog in which the user creates or edits an encryption task: an
 * encryption profile, source and target folders, file and folder filters, a date limit, naming
 * options and backup folders. The constructor builds two tabs of aligned rows and fills the
 * profile list from the encryption profiles file. When path is not empty, loadParms then copies
 * the saved task's parameters into the fields. The profile combo's item listener keeps the
 * description label in step with the chosen profile, and actionPerformed routes the button clicks.
 * save writes the fields back under the same Task.PARAMETERS indices that loadParms reads, stores
 * the task through TaskPane, adds it to a parent TaskSequence if there is one, and closes the
 * dialog.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.FilePathSelector;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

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
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Acts as its own listener: actionPerformed handles the seven buttons and itemStateChanged handles
 * the profile combo.
 */
public class Encrypt extends JDialog implements ActionListener,ItemListener {

    private static final long serialVersionUID = 1L;

    /**
     * The four folder buttons share one icon, so actionPerformed tells them apart by action
     * command or by event source.
     */
    JButton cancelButton, applyButton, helpButton, directoryButton, targetDirButton, backupSourceDirButton, backupTargetDirButton;
    JLabel titleLabel, profileLabel, descriptionLabel, description, 
        dirLabel, fileFilterLabel, folderFilterLabel, appendLabel, subdirectoryLabel, targetDirLabel;
    JComboBox profileBox, comparisonBox, periodTypeBox, appendBox, subdirectoryBox, encryption;
    JCheckBox dateCheck, includeDirCheck, deleteCheckBox, backupSrcCheckBox, backupTarCheckBox;
    JTextField titleText,  dirText, fileFilterText, folderFilterText, timeValueText, targetDirText, backupSrcDirText, backupTarDirText;
    /**
     * Empty for a new task; otherwise it locates the saved task whose properties loadParms reads
     * and save updates.
     */
    String path;

    /**
     * The first four entries are literal extensions and the last three are localized labels; save
     * stores the message key of whatever is selected.
     */
    Object[] appendItems = { ".pgp", ".gpg", ".asc", ".sig", Messages.getString("AppendFilenameCode.APPEND_NONE"), 
    		Messages.getString("AppendFilenameCode.APPEND_DATE"), Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };
    Object[] subdirectoryItems = { Messages.getString("AppendFilenameCode.APPEND_NONE"), 
    		Messages.getString("AppendFilenameCode.APPEND_DATE"), Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };
    /**
     * The combos show localized text, but save converts the selection back to its message key and
     * loadParms converts the key back to text.
     */
    Object[] comparisonItems = { Messages.getString("VariablesTask.OLDER_THAN"), Messages.getString("VariablesTask.NEWER_THAN"), 
    		Messages.getString("VariablesTask.BETWEEN") };
    Object[] periodTypeItems = { Messages.getString("Schedule.MINUTE"), Messages.getString("Schedule.HOUR"), Messages.getString("Schedule.DAY") };

    JFrame parentFrame; // the form that launched this form

    /**
     * sourceDir and filename prefill the source folder and file filter, and loadParms overwrites
     * them for an existing task. path must not be null, because loadParms and save call
     * path.length().
     */
    public Encrypt(JFrame frame, String path, String sourceDir, String filename) {
        super(frame, Messages.getString("TaskTypes.ENCRYPT"), false);

        // save reference to parent frame
        parentFrame = frame;

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // Starts at 85% of the screen width and 80% of its height, e.g. 1632 x 864 on a 1920 x
        // 1080 screen; multiplying before dividing keeps integer math from losing the fraction.
        int frameWidth = (scrnSize.width * 17) / 20;
        int frameHeight = (scrnSize.height * 8) / 10;
        setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

        // set layout manager for the content pane
        getContentPane().setLayout(new BorderLayout(10, 5));

        // first create components
        helpButton = new JButton(MessagesGui.getString("All.help"));
        // The help, cancel and save buttons get no action command, so Swing uses their text as the
        // command, which is what actionPerformed compares against.
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        directoryButton = new JButton(Images.DIR24);
        // The browse buttons get fixed commands, so their dispatch does not depend on any
        // localized text.
        directoryButton.setActionCommand("browse");
        directoryButton.setBorderPainted(false);
        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
        profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"), SwingConstants.RIGHT);
        JLabel modeInfoLabel = new JLabel(MessagesGui.getString("Encrypt.encModeInfoLabel"), SwingConstants.RIGHT);
        descriptionLabel = new JLabel(MessagesGui.getString("Decrypt.profileDescription"), SwingConstants.RIGHT);
        description = new JLabel();
        dirLabel = new JLabel(MessagesGui.getString("Copy.sourceDirLabel"), SwingConstants.RIGHT);
        fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
        folderFilterLabel = new JLabel(MessagesGui.getString("Synchronize.folderFilterLabel"), SwingConstants.RIGHT);
        titleText = new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
        dirText = new JTextField(sourceDir, 25);
        dirText.addMouseListener(new CopyPasteClipboard(dirText));
        fileFilterText = new JTextField(filename, 15);
        fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
        folderFilterText = new JTextField(15);
        folderFilterText.addMouseListener(new CopyPasteClipboard(folderFilterText));
        timeValueText = new JTextField(5);
        // The time amount defaults to 1, and save also restores 1 when the field is left empty.
        timeValueText.setText("1");
        profileBox = new JComboBox();
        // The combo is editable, so a name not in the list can be typed; loadProfileData then
        // finds no description and the label goes blank.
        profileBox.setEditable(true);
        comparisonBox = new JComboBox(comparisonItems);
        periodTypeBox = new JComboBox(periodTypeItems);
        dateCheck = new JCheckBox(MessagesGui.getString("Encrypt.encryptDateCheck"), false);
        includeDirCheck = new JCheckBox(MessagesGui.getString("All.includeDirs"), false);
        appendLabel = new JLabel(MessagesGui.getString("All.appendFilenameLabel"), SwingConstants.RIGHT);
        appendBox = new JComboBox(appendItems);
        appendBox.setEditable(true);
        appendBox.setToolTipText(MessagesGui.getString("All.appendFilenameToolTip"));
        subdirectoryLabel = new JLabel(MessagesGui.getString("All.subdirectoryLabel"), SwingConstants.RIGHT);
        subdirectoryBox = new JComboBox(subdirectoryItems);
        subdirectoryBox.setEditable(true);
        subdirectoryBox.setToolTipText(MessagesGui.getString("All.subdirectoryToolTip"));
        targetDirLabel = new JLabel(MessagesGui.getString("Encrypt.encTargetDirLabel"), SwingConstants.RIGHT);
        targetDirText = new JTextField(25);
        targetDirText.addMouseListener(new CopyPasteClipboard(targetDirText));
        targetDirButton = new JButton(Images.DIR24);
        targetDirButton.setActionCommand("targetBrowse");
        targetDirButton.setBorderPainted(false);
        backupSrcDirText = new JTextField(25);
        backupSrcDirText.addMouseListener(new CopyPasteClipboard(backupSrcDirText));
        backupSourceDirButton = new JButton(Images.DIR24);
        backupSourceDirButton.setActionCommand("backupSourceBrowse");
        backupSourceDirButton.setBorderPainted(false);
        backupTarDirText = new JTextField(25);
        backupTarDirText.addMouseListener(new CopyPasteClipboard(backupTarDirText));
        backupTargetDirButton = new JButton(Images.DIR24);
        backupTargetDirButton.setActionCommand("backupTargetBrowse");
        backupTargetDirButton.setBorderPainted(false);
        deleteCheckBox = new JCheckBox(MessagesGui.getString("Encrypt.deleteLabel"), false);
        backupSrcCheckBox = new JCheckBox(MessagesGui.getString("Encrypt.backupSrcDirLabel"), false);
        backupTarCheckBox = new JCheckBox(MessagesGui.getString("Encrypt.backupTarDirLabel"), false);

        // now design GUI 
        // add buttons panel to the north
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(applyButton);
        p1.add(cancelButton);
        p1.add(helpButton);
        // FeedBack is given this class's name and supplies the extra button shown beside save,
        // cancel and help.
        p1.add(new FeedBack(this.getClass().getName()).getButton());
        getContentPane().add(p1, BorderLayout.NORTH);
        
		int strut = 5;
		// biggestLabelSize is the widest of the five listed labels. Each row adds a strut of strut
		// minus its label width plus that maximum, so label plus strut totals biggestLabelSize + 5
		// and the inputs start in one column. Example: labels 80 and 120 wide get struts 45 and 5,
		// and both end at 125.
		int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, appendLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, targetDirLabel.getPreferredSize().width);

        // add one row at a time
        JPanel p14 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p14.add(titleLabel);
		p14.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
        p14.add(titleText);
        JPanel p4a = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4a.add(profileLabel);
		p4a.add(Box.createHorizontalStrut(strut - profileLabel.getPreferredSize().width + biggestLabelSize));
        p4a.add(profileBox);
        p4a.add(GuiUtils.getVariableLabel());
        p4a.add(modeInfoLabel);
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        descriptionPanel.add(descriptionLabel);
		descriptionPanel.add(Box.createHorizontalStrut(strut - descriptionLabel.getPreferredSize().width + biggestLabelSize));
        descriptionPanel.add(description);
        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(dirLabel);
		p4.add(Box.createHorizontalStrut(strut - dirLabel.getPreferredSize().width + biggestLabelSize));
        p4.add(dirText);
        p4.add(GuiUtils.getVariableLabel());
        p4.add(directoryButton);
        JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p6.add(fileFilterLabel);
		p6.add(Box.createHorizontalStrut(strut - fileFilterLabel.getPreferredSize().width + biggestLabelSize));
        p6.add(fileFilterText);
        p6.add(HelpFile.addComponentHelp("filenameFilter"));
        p6.add(Box.createHorizontalStrut(10));
        p6.add(GuiUtils.getVariableLabel());
        JPanel p6c = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p6c.add(folderFilterLabel);
		p6c.add(Box.createHorizontalStrut(strut - folderFilterLabel.getPreferredSize().width + biggestLabelSize));
        p6c.add(folderFilterText);
        p6c.add(HelpFile.addComponentHelp("filenameFilter"));
        p6c.add(Box.createHorizontalStrut(10));
        p6c.add(GuiUtils.getVariableLabel());
        JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p7.add(appendLabel);
		p7.add(Box.createHorizontalStrut(strut - appendLabel.getPreferredSize().width + biggestLabelSize));
        p7.add(appendBox);
        p7.add(HelpFile.addComponentHelp(MessagesGui.getString("Automize.appendFilename")));
		p7.add(Box.createHorizontalStrut(10));
        p7.add(GuiUtils.getVariableLabel());
        JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p8.add(dateCheck);
        p8.add(comparisonBox);
        p8.add(timeValueText);
        p8.add(periodTypeBox);
        JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p9.add(includeDirCheck);
        JPanel p5a = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5a.add(targetDirLabel);
		p5a.add(Box.createHorizontalStrut(strut - targetDirLabel.getPreferredSize().width + biggestLabelSize));
        p5a.add(targetDirText);
        p5a.add(GuiUtils.getVariableLabel());
        p5a.add(targetDirButton);
        JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5b.add(subdirectoryLabel);
        p5b.add(subdirectoryBox);
        p5b.add(Box.createHorizontalStrut(10));
        p5b.add(GuiUtils.getVariableLabel());
        JPanel p7d = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p7d.add(deleteCheckBox);
        JPanel p7e = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p7e.add(backupSrcCheckBox);
		// The backup check boxes use the same formula, so their text fields line up with the first
		// tab's fields, even though their widths are not part of the maximum.
		p7e.add(Box.createHorizontalStrut(strut - backupSrcCheckBox.getPreferredSize().width + biggestLabelSize));
        p7e.add(backupSrcDirText);
        p7e.add(GuiUtils.getVariableLabel());
        p7e.add(backupSourceDirButton);
        JPanel p7f = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p7f.add(backupTarCheckBox);
		p7f.add(Box.createHorizontalStrut(strut - backupTarCheckBox.getPreferredSize().width + biggestLabelSize));
        p7f.add(backupTarDirText);
        p7f.add(GuiUtils.getVariableLabel());
        p7f.add(backupTargetDirButton);

        // add panels to the content pane using a grid layout
        // settings
        JPanel p11 = new JPanel(new GridLayout(8, 1, 5, 0));
        p11.add(p14);
        p11.add(p4a);
        p11.add(descriptionPanel);
        p11.add(p4);
        p11.add(p5a);
        p11.add(p6);
        p11.add(p6c);
        p11.add(p7);
        // more
        JPanel p12 = new JPanel(new GridLayout(7, 1, 5, 0));
        p12.add(p7e);
        p12.add(p7f);
        p12.add(p8);
        p12.add(p5b);
        p12.add(p9);
        p12.add(p7d);

        JTabbedPane tp = new JTabbedPane();
        tp.add(p11, "settings");
        tp.add(p12, "more");

        getContentPane().add(tp, BorderLayout.CENTER);

        helpButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        directoryButton.addActionListener(this);
        targetDirButton.addActionListener(this);
        // The backup buttons share this listener but are identified by source rather than by
        // command.
        backupTargetDirButton.addActionListener(this);
        backupSourceDirButton.addActionListener(this);

        // path is stored before loadProfileNames and loadParms run, because loadParms branches on
        // it.
        this.path = path;

        // Profiles are loaded first so that loadParms can select the saved profile among them,
        // replacing the default first-item selection.
        loadProfileNames();
        loadParms();
        
        // The description is filled explicitly here because the item listener is attached only
        // afterwards, so neither setSelectedIndex in loadProfileNames nor setSelectedItem in
        // loadParms has triggered it.
        if (profileBox.getItemCount() > 0) {
            String profile = profileBox.getSelectedItem().toString();
            loadProfileData(profile);
        }
        
        // add listener to profile box to set description label
        profileBox.addItemListener(this);

        // pack resizes the dialog to its components' preferred sizes before it is centered and
        // shown.
        pack();
        // center this frame
        GuiUtils.centerMe(this);

        // The dialog is modeless (the false passed to super), so this call returns at once and the
        // constructor continues.
        setVisible(true);
        new HelpFile(this);
        
        // Closing through the window's close button goes through exit, which disposes the dialog
        // just as cancel does.
        addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosing(WindowEvent e) {
                exit();
            }
        });
    }

    // load form parameters
    void loadParms() {
        // Reads each saved value by key from the task file at path. Booleans are stored as the
        // strings true and false, and combo values are stored as message keys, which
        // Messages.getString turns back into display text. An exception at any step is logged and
        // leaves the remaining fields at their constructor values.
        try {
            // if an existing task
            if (path.length() > 0) {
                titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
                // The title of an existing task is shown but locked against editing.
                titleText.setEnabled(false);
                dirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
                fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
                // date comparison is used
                String temp = ReadData.getPar(path, Task.PARAMETERS[3]);
                // Only the exact string true selects the box; any other value leaves it cleared.
                if (temp.equals("true")) {
                    dateCheck.setSelected(true);					
                }
				comparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[4])));
                timeValueText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
				periodTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[6])));
                // include subdirs
                temp = ReadData.getPar(path, Task.PARAMETERS[7]);
                if (temp.equals("true")) {
                    includeDirCheck.setSelected(true);
                }
				appendBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[8])));
                targetDirText.setText(ReadData.getPar(path, Task.PARAMETERS[9]));
                subdirectoryBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[10])));
                // Because the combo is editable, a saved profile name that is missing from the
                // list still becomes the shown selection.
                profileBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[11]));
                if (ReadData.getPar(path, Task.PARAMETERS[12]).equals("true")) {
                    deleteCheckBox.setSelected(true);
                }
                if (ReadData.getPar(path, Task.PARAMETERS[13]).equals("true")) {
                    backupSrcCheckBox.setSelected(true);
                }
                backupSrcDirText.setText(ReadData.getPar(path, Task.PARAMETERS[14]));
                if (ReadData.getPar(path, Task.PARAMETERS[15]).equals("true")) {
                    backupTarCheckBox.setSelected(true);
                }
                backupTarDirText.setText(ReadData.getPar(path, Task.PARAMETERS[16]));
                folderFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[17]));
            }

        } catch (Exception e) {
            Log.debug(e);
        }
    }
    
	@Override
	public void finalize() throws Throwable {
		dispose();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
	        if (profileBox.getItemCount() > 0) {
	            String profile = profileBox.getSelectedItem().toString();
	            if (profile != null) {
			        loadProfileData(profile);
	            }
	        }
		}
		catch (Exception ex) {
			Log.debug(ex);
		}
	}
	
	/**
	 * Rereads the profiles file on every call and looks up the profile name plus _description;
	 * e.g. profile work reads work_description. A missing key yields null, which leaves the label
	 * empty.
	 */
	void loadProfileData(String profile) {
		try {
	        Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
	        description.setText(props.getProperty(profile + "_description"));
		}
		catch (Exception e) {
			Log.debug(e);
		}
	}

    /**
     * Handles events for interactive components
     *
     * @param ae the ActionEvent
     */
	@Override
	public void actionPerformed(ActionEvent ae) {
        try {
            // Cancel, save and help are matched by their localized button text, the two main
            // browse buttons by their fixed commands, and the two backup buttons by event source.
            // A command that matches none of these does nothing.
            String cmd = ae.getActionCommand();
            Object evt = ae.getSource();
            // do what is required
            if (cmd.equals(MessagesGui.getString("All.cancel"))) {
                cancel();
            } else if (cmd.equals(MessagesGui.getString("All.save"))) {
                save();
            } else if (cmd.equals(MessagesGui.getString("All.help"))) {
                new HelpFile("TaskTypes.ENCRYPT");
            } else if (cmd.equals("browse")) {// call handler to browse for dir
                browse();
            } else if (cmd.equals("targetBrowse")) {// call handler to browse for dir
                targetBrowse();
            } else if (evt == backupTargetDirButton) {
                backupTargetBrowse();
            } else if (evt == backupSourceDirButton) {
                backupSourceBrowse();
            }

        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * close form after cancel button is pressed
     */
    void cancel() {
        // Nothing typed into the form is kept.
        dispose(); // close the frame window
    }

    /**
     * close form after X button is pressed
     */
    void exit() {
        // Reached from the window's close button and from the end of a successful save.
        dispose(); // close the frame window
    }

	/**
	 * Keys beginning with profile_ hold profile names, and a name is listed only when its
	 * <name>_encryptionMethod is one of the four accepted methods. Example: profile_3=work with
	 * work_encryptionMethod=Sign adds work. The order follows the Properties table's enumeration,
	 * not the file's line order.
	 */
	void loadProfileNames() {
		try {
	        Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
	        Enumeration<?> enumer = props.propertyNames();
	        while (enumer.hasMoreElements()) {
	            String key = (String) enumer.nextElement();
	            if (key.startsWith("profile_")) {
	                String profile = props.getProperty(key);
	                // only encryption and signing profiles should be added
	                String methodKey = profile + "_encryptionMethod";
	                String method = props.getProperty(methodKey);
	                if (method.equals("Encrypt") || method.equals("Sign") || method.equals("Encrypt and Sign") || method.equals("Password based encryption")) {
	                    profileBox.addItem(profile);	                    
	                }
	            }
	        }
	        // The first listed profile becomes the default selection, which loadParms may replace.
	        if (profileBox.getItemCount() > 0) {
	            profileBox.setSelectedIndex(0);
	        }
	        // With no matching profile the user is told at once, but the constructor still goes on
	        // to open the dialog with an empty list.
	        if (profileBox.getItemCount() == 0) {
	            JOptionPane.showMessageDialog(null, MessagesGui.getString("Encrypt.noProfErrMsg"),
	            		MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
	        }
        }
		catch (Exception e) {
			Log.debug(e);
	    }
	}
	
    /**
     * select a directory path
     */
    void browse() {
        // Hands the source folder field to a FilePathSelector; each browse method passes its own
        // field and its own fixed number.
        new FilePathSelector(dirText, 1, 2958769);
    }

    /**
     * select a directory path
     */
    void targetBrowse() {
        new FilePathSelector(targetDirText, 1, 2534169);
    }

    private void backupSourceBrowse() {
        new FilePathSelector(backupSrcDirText, 1, 295859);
    }

    private void backupTargetBrowse() {
        new FilePathSelector(backupTarDirText, 1, 25669);
    }

    /**
     * save the selections
     */
    void save() {
        // Validates in order (a non-empty title, TaskTree.checkValidTitle, then the root-folder
        // confirmation) and returns at the first failure, leaving the dialog open with its input.
        // An exception is logged and also keeps the dialog open, because exit is reached only at
        // the end.
        try {
            // get existing parameters if any
            Properties props = new Properties();
            // Starting from the existing task's properties keeps any keys this dialog does not
            // write.
            if (path.length() > 0) {
                props = UtilityMethods.loadProperties(path);
            }

            String titleSelected = titleText.getText();
            if (titleSelected.equals("")) {
	            JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), 
	            		MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
                return;
            }

            props.setProperty("Task.TASK_TITLE", titleSelected);

            // if no parent dir then verify that user knows what he is doing
            File f = new File(dirText.getText());
            // getParentFile is null when the path has no parent part: a root such as / or C:\, a
            // bare name such as docs, or an empty field. Each of these asks for confirmation.
            if (f.getParentFile() == null) {
                String warning = MessagesGui.getString("Encrypt.rootWarnMsg") + Paths.line
                        + MessagesGui.getString("Encrypt.rootWarn2Msg");
                int del = JOptionPane.showConfirmDialog(null, warning,
                		MessagesGui.getString("All.warning"), JOptionPane.YES_NO_OPTION);
                // Only the YES button goes on; No or closing the dialog stops the save.
                if (del != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            // The comment comes from TaskTree for this path rather than from a field on this form.
            props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
            props.setProperty("Task.TASK_TYPE", "TaskTypes.ENCRYPT");
            props.setProperty("Task.TASK_TITLE", titleText.getText());

            String temp;
            // directory
            props.setProperty(Task.PARAMETERS[1], dirText.getText());
            // file filter
            props.setProperty(Task.PARAMETERS[2], fileFilterText.getText());
            // date comparison is used
            if (dateCheck.isSelected()) {
                temp = "true";
            } else {
                temp = "false";
            }
            // temp is true or false, matching the equals("true") checks in loadParms; the check
            // boxes further down are written the same way through Boolean.toString.
            props.setProperty(Task.PARAMETERS[3], temp);
			// Turning the display text back into its message key, the inverse of the lookup in
			// loadParms, keeps the saved value the same whatever the display language.
			props.setProperty(Task.PARAMETERS[4], Messages.getKey(comparisonBox.getSelectedItem().toString()));
            // An empty time amount is replaced by 1 in both the field and the saved value.
            if (timeValueText.getText().equals("")) {
                timeValueText.setText("1");
            }
            props.setProperty(Task.PARAMETERS[5], timeValueText.getText());
			props.setProperty(Task.PARAMETERS[6], Messages.getKey(periodTypeBox.getSelectedItem().toString()));
            // include subdirectories
            if (includeDirCheck.isSelected()) {
                temp = "true";
            } else {
                temp = "false";
            }
            props.setProperty(Task.PARAMETERS[7], temp);
			props.setProperty(Task.PARAMETERS[8], Messages.getKey(appendBox.getSelectedItem().toString()));
            // target dir
            props.setProperty(Task.PARAMETERS[9], targetDirText.getText());
            props.setProperty(Task.PARAMETERS[10], Messages.getKey(subdirectoryBox.getSelectedItem().toString()));
            // profile
            props.setProperty(Task.PARAMETERS[11], profileBox.getSelectedItem().toString());
            // delete
            props.setProperty(Task.PARAMETERS[12], new Boolean(deleteCheckBox.isSelected()).toString());
            // backup source dir
            props.setProperty(Task.PARAMETERS[13], new Boolean(backupSrcCheckBox.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[14], backupSrcDirText.getText());
            // backup target dir
            props.setProperty(Task.PARAMETERS[15], new Boolean(backupTarCheckBox.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[16], backupTarDirText.getText());
            // folder filter
            props.setProperty(Task.PARAMETERS[17], folderFilterText.getText());            

            // save task
            TaskPane.updateTaskTable(props, path);

            // if parent window is a task sequence, add this task as a new step
            if (parentFrame instanceof TaskSequence) {
                // The parent sequence gets the task's title as a new step only after the task
                // table has been updated.
                TaskSequence vs = (TaskSequence) parentFrame;
                vs.addNewStepToScript(titleText.getText());
            }

            // Closes the dialog only after every step above has succeeded.
            exit();

        } catch (Exception e) {
            Log.debug(e);
        }
    }

}
