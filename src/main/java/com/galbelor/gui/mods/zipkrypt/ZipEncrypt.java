/*
 * Edits one ZIP_ENCRYPT task in a modeless dialog and saves it as a set of properties. The
 * constructor builds two tabs of label/field rows and stores the task path. It then calls
 * loadParms, which fills the fields when the path is non-empty, and shows the dialog. Save checks
 * the title and the source directory, writes every field under the Task.PARAMETERS keys 1 to 18,
 * passes the properties to TaskPane.updateTaskTable and closes the dialog. loadParms and save
 * share the path field and must agree on each key index and on how values are encoded:
 * "true"/"false" for check boxes and message keys for combo boxes.
 */
package com.galbelor.gui.mods.zipkrypt;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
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
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Handles its own button clicks through actionPerformed, and zip-mode changes through
 * itemStateChanged, which only zipModeBox is registered to.
 */
public class ZipEncrypt extends JDialog implements ActionListener, ItemListener
{
    private static final long serialVersionUID = 1L;
    // buttons
    JButton cancelButton, applyButton, helpButton, directoryButton, targetDirButton, backupSourceDirButton;
    // labels
    JLabel titleLabel, passwordLabel, passwordHintLabel, dirLabel, fileFilterLabel, folderFilterLabel, 
    appendLabel, subdirectoryLabel, targetDirLabel, zipModeLabel, oneZipFilenameLabel, 
    pathTypeLabel;
    // comboboxes
    JComboBox comparisonBox, periodTypeBox, appendBox, subdirectoryBox, zipModeBox, 
    pathTypeBox;
    // checkboxes
    JCheckBox dateCheck, includeDirCheck, backupSrcCheckBox;
    // textfields
    JTextField titleText, dirText, passwordHintText, fileFilterText, 
    folderFilterText, timeValueText, targetDirText, backupSrcDirText,
    oneZipFilenameText;
    // password field
    JPasswordField passwordText;
    /**
     * Empty when a new task is being created; otherwise names the stored task whose properties
     * loadParms reads and save reloads before writing.
     */
    String path;
    
    /**
     * The first five entries are stored as literal text and the last three are looked up through
     * Messages; the box is editable, so the user may type another pattern. save stores the key
     * from Messages.getKey and loadParms maps it back with Messages.getString.
     */
    Object[] appendItems =
    {".zip", "$%DATES::MMddyy%$.zip", "$%DATES::ddMMyy%$.zip", "$%DATES::MMddyy-hhmmss%$.zip",
            "$%DATES::ddMMyy-hhmmss%$.zip", Messages.getString("AppendFilenameCode.APPEND_NONE"),
            Messages.getString("AppendFilenameCode.APPEND_DATE"), Messages.getString("AppendFilenameCode.APPEND_DATE_TIME")};

    /**
     * Mirrors appendItems for the subdirectory box, but starts with an empty string instead of a
     * bare ".zip".
     */
    Object[] subdirectoryItems =
    {"", "$%DATES::MMddyy%$", "$%DATES::ddMMyy%$", "$%DATES::MMddyy-hhmmss%$",
            "$%DATES::ddMMyy-hhmmss%$", Messages.getString("AppendFilenameCode.APPEND_NONE"),
            Messages.getString("AppendFilenameCode.APPEND_DATE"), Messages.getString("AppendFilenameCode.APPEND_DATE_TIME")};

    /**
     * Localized display texts; only their message keys reach the saved task, so a saved task can
     * be shown in another language.
     */
    Object[] comparisonItems =
    { Messages.getString("VariablesTask.OLDER_THAN"),
            Messages.getString("VariablesTask.NEWER_THAN"), Messages.getString("VariablesTask.BETWEEN") };

    Object[] periodTypeItems =
    { Messages.getString("Schedule.MINUTE"), Messages.getString("Schedule.HOUR"), Messages.getString("Schedule.DAY") };

    /**
     * Plain English texts, not localized; itemStateChanged and loadParms compare against the first
     * entry character for character, so changing its wording means changing those comparisons too.
     */
    Object[] zipModeItems =
    { "One Zip archive for all files", "Each file in individual Zip archive" };

    Object[] pathTypeItems =
    { Messages.getString("ZipDirTree.REL_PATH_NOT_INCLUDE_SOURCE_DIR"), Messages.getString("ZipDirTree.REL_PATH_INCLUDE_SOURCE_DIR"),
            Messages.getString("ZipDirTree.ABSOLUTE_PATH") };
    /**
     * Kept so save can tell whether the dialog was opened from a TaskSequence window and append
     * the new step there.
     */
    JFrame parentFrame;

    /**
     * sourceDir and filename only prefill the source fields; for an existing task, loadParms
     * overwrites them with the stored values.
     */
    public ZipEncrypt(JFrame f, String path, String sourceDir, String filename)
    {
        // The last argument makes the dialog modeless, so the parent window stays usable and
        // setVisible below does not block.
        super(f, Messages.getString("TaskTypes.ZIP_ENCRYPT"), false); //$NON-NLS-1$
        this.parentFrame = f;
        final int strut = 5;
        Toolkit toolkit = Toolkit.getDefaultToolkit(); // get default toolkit
        Dimension scrnSize = toolkit.getScreenSize(); // get screen size
        // Starts at 85 percent of the screen width and 80 percent of its height (on 1920x1080 that
        // is 1632x864); pack() near the end then resizes the dialog to the layout's preferred
        // size.
        int frameWidth = scrnSize.width * 17 / 20;
        int frameHeight = scrnSize.height * 8 / 10;
        setBounds(new Rectangle(0, 0, frameWidth, frameHeight)); // set location and size
        getContentPane().setLayout(new BorderLayout(10, 5));

        // These three buttons get no explicit action command, so their text becomes the command
        // that actionPerformed compares against the same localized strings.
        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        directoryButton = new JButton(Images.DIR24);
        // Icon-only button, so it needs an explicit command for actionPerformed to recognise it.
        directoryButton.setActionCommand("browse");
        directoryButton.setBorderPainted(false);

        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
        passwordLabel = new JLabel("Password", SwingConstants.RIGHT);
        passwordHintLabel = new JLabel("Password hint", SwingConstants.RIGHT);
        passwordHintText = new JTextField(25);
        dirLabel = new JLabel(MessagesGui.getString("Copy.sourceDirLabel"), SwingConstants.RIGHT);
        fileFilterLabel = new JLabel("Source Filename", SwingConstants.RIGHT);
        folderFilterLabel = new JLabel(MessagesGui.getString("Synchronize.folderFilterLabel"), SwingConstants.RIGHT);
        zipModeLabel = new JLabel("Zip Mode", SwingConstants.RIGHT);
        oneZipFilenameLabel = new JLabel("Zip filename", SwingConstants.RIGHT);
        pathTypeLabel = new JLabel(MessagesGui.getString("Zip.pathTypeLabel"), SwingConstants.RIGHT);

        titleText = new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip")); // title tool tip
        dirText = new JTextField(sourceDir, 25);
        dirText.addMouseListener(new CopyPasteClipboard(dirText));
        fileFilterText = new JTextField(filename, 15);
        fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
        folderFilterText = new JTextField(15);
        folderFilterText.addMouseListener(new CopyPasteClipboard(folderFilterText));
        timeValueText = new JTextField(5);
        // Default period count; save also puts "1" back if the field is left blank.
        timeValueText.setText("1");
        passwordText = new JPasswordField(25);

        comparisonBox = new JComboBox(comparisonItems);
        periodTypeBox = new JComboBox(periodTypeItems);
        pathTypeBox = new JComboBox(pathTypeItems);
        dateCheck = new JCheckBox("Add to zip file if modified date is", false);
        includeDirCheck = new JCheckBox(MessagesGui.getString("All.includeDirs"), false);
        appendLabel = new JLabel("Append to Zip filename", SwingConstants.RIGHT);
        appendBox = new JComboBox(appendItems);
        // Editable, so the user can enter a custom suffix pattern not in appendItems.
        appendBox.setEditable(true); // make combo box editable
        appendBox.setToolTipText(MessagesGui.getString("All.appendFilenameToolTip")); // set
                                                                                      // tool
                                                                                      // tip
        subdirectoryLabel = new JLabel(MessagesGui.getString("All.subdirectoryLabel"), SwingConstants.RIGHT);
        subdirectoryBox = new JComboBox(subdirectoryItems);
        subdirectoryBox.setEditable(true); // make combo box editable
        subdirectoryBox.setToolTipText(MessagesGui.getString("All.subdirectoryToolTip")); // set
                                                                                           // tool
                                                                                           // tip
        zipModeBox = new JComboBox(zipModeItems);
        // The listener enables oneZipFilenameText only while the first zip mode is selected; the
        // field starts enabled because that mode is the default selection.
        zipModeBox.addItemListener(this);
        targetDirLabel = new JLabel("Place zip file(s) in", SwingConstants.RIGHT);
        targetDirText = new JTextField(25);
        targetDirText.addMouseListener(new CopyPasteClipboard(targetDirText));
        targetDirButton = new JButton(Images.DIR24);
        targetDirButton.setActionCommand("targetBrowse");
        targetDirButton.setBorderPainted(false);

        backupSrcDirText = new JTextField(25);
        backupSrcDirText.addMouseListener(new CopyPasteClipboard(backupSrcDirText));
        backupSourceDirButton = new JButton(Images.DIR24);
        // This command is set, but actionPerformed recognises this button by comparing the event
        // source instead.
        backupSourceDirButton.setActionCommand("backupSourceBrowse");
        backupSourceDirButton.setBorderPainted(false);
        oneZipFilenameText = new JTextField(15);
        backupSrcCheckBox = new JCheckBox(MessagesGui.getString("Encrypt.backupSrcDirLabel"), false);
        // panel to contain buttons
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(applyButton);
        p1.add(cancelButton);
        p1.add(helpButton);
        p1.add(new FeedBack(getClass().getName()).getButton());

        getContentPane().add(p1, BorderLayout.NORTH);

        // align text fields and labels for prettiness
        // find widest label
        int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, appendLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, targetDirLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, oneZipFilenameLabel.getPreferredSize().width);

        // Panel for title
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        titlePanel.add(titleLabel);
        // The strut fills the gap between this label and the widest one. For example, with a 60 px
        // label and a widest label of 110 px the strut is 5 - 60 + 110 = 55 px, so the field
        // starts at 115 px, as in every other padded row.
        titlePanel.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
        titlePanel.add(titleText);

        // Panel for password
        JPanel passwordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        passwordPanel.add(passwordLabel);
        passwordPanel.add(Box.createHorizontalStrut(strut - passwordLabel.getPreferredSize().width + biggestLabelSize));
        passwordPanel.add(passwordText);

        // Panel for password hint
        JPanel passwordHintPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        passwordHintPanel.add(passwordHintLabel);
        passwordHintPanel.add(Box.createHorizontalStrut(strut - passwordHintLabel.getPreferredSize().width + biggestLabelSize));
        passwordHintPanel.add(passwordHintText);

        // Panel for source directory
        JPanel sourceDirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sourceDirPanel.add(dirLabel);
        sourceDirPanel.add(Box.createHorizontalStrut(strut - dirLabel.getPreferredSize().width + biggestLabelSize));
        sourceDirPanel.add(dirText);
        // Placed after the text field, as on each row that accepts variables.
        sourceDirPanel.add(GuiUtils.getVariableLabel());
        sourceDirPanel.add(directoryButton);

        // Panel for file filter
        JPanel fileFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fileFilterPanel.add(fileFilterLabel);
        fileFilterPanel.add(Box.createHorizontalStrut(strut - fileFilterLabel.getPreferredSize().width + biggestLabelSize));
        fileFilterPanel.add(fileFilterText);
        // The folder filter row below uses the same "filenameFilter" help entry.
        fileFilterPanel.add(HelpFile.addComponentHelp("filenameFilter")); //$NON-NLS-1$
        fileFilterPanel.add(Box.createHorizontalStrut(10));
        fileFilterPanel.add(GuiUtils.getVariableLabel());

        // Panel for folder filter
        JPanel folderFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        folderFilterPanel.add(folderFilterLabel);
        folderFilterPanel.add(Box.createHorizontalStrut(strut - folderFilterLabel.getPreferredSize().width + biggestLabelSize));
        folderFilterPanel.add(folderFilterText);
        folderFilterPanel.add(HelpFile.addComponentHelp("filenameFilter")); //$NON-NLS-1$
        folderFilterPanel.add(Box.createHorizontalStrut(10));
        folderFilterPanel.add(GuiUtils.getVariableLabel());

        // Panel for append filename
        JPanel appendFilenamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        appendFilenamePanel.add(appendLabel);
        appendFilenamePanel.add(Box.createHorizontalStrut(strut - appendLabel.getPreferredSize().width + biggestLabelSize));
        appendFilenamePanel.add(appendBox);
        appendFilenamePanel.add(HelpFile.addComponentHelp(MessagesGui.getString("Automize.appendFilename"))); //$NON-NLS-1$
        appendFilenamePanel.add(Box.createHorizontalStrut(10));
        appendFilenamePanel.add(GuiUtils.getVariableLabel());

        // Date filter row: the check box turns it on, and save stores the comparison, the count
        // and the unit as separate parameters.
        JPanel dateBasedTransferPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dateBasedTransferPanel.add(dateCheck);
        dateBasedTransferPanel.add(comparisonBox);
        dateBasedTransferPanel.add(timeValueText);
        dateBasedTransferPanel.add(periodTypeBox);

        JPanel includeSubdirsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        includeSubdirsPanel.add(includeDirCheck);

        // Panel for target directory
        JPanel targetDirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        targetDirPanel.add(targetDirLabel);
        targetDirPanel.add(Box.createHorizontalStrut(strut - targetDirLabel.getPreferredSize().width + biggestLabelSize));
        targetDirPanel.add(targetDirText);
        targetDirPanel.add(GuiUtils.getVariableLabel());
        targetDirPanel.add(targetDirButton);

        // Panel for creating new dir
        JPanel createNewSubdirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        createNewSubdirPanel.add(subdirectoryLabel);
        createNewSubdirPanel.add(subdirectoryBox);
        createNewSubdirPanel.add(Box.createHorizontalStrut(10));
        createNewSubdirPanel.add(GuiUtils.getVariableLabel());

        // The backup check box and its directory are saved independently (parameters 13 and 14);
        // this dialog does not disable the field when the box is unchecked.
        JPanel backupSourcePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        backupSourcePanel.add(backupSrcCheckBox);
        backupSourcePanel.add(Box.createHorizontalStrut(strut));
        backupSourcePanel.add(backupSrcDirText);
        backupSourcePanel.add(GuiUtils.getVariableLabel());
        backupSourcePanel.add(backupSourceDirButton);

        JPanel zipModePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        zipModePanel.add(zipModeLabel);
        zipModePanel.add(Box.createHorizontalStrut(strut - zipModeLabel.getPreferredSize().width + biggestLabelSize));
        zipModePanel.add(zipModeBox);

        JPanel oneZipFilenamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        oneZipFilenamePanel.add(oneZipFilenameLabel);
        oneZipFilenamePanel.add(Box.createHorizontalStrut(strut - oneZipFilenameLabel.getPreferredSize().width + biggestLabelSize));
        oneZipFilenamePanel.add(oneZipFilenameText);

        JPanel relativePathTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        relativePathTypePanel.add(pathTypeLabel);
        relativePathTypePanel.add(Box.createHorizontalStrut(strut - pathTypeLabel.getPreferredSize().width + biggestLabelSize));
        relativePathTypePanel.add(pathTypeBox);

        // Exactly eleven rows for the eleven panels added below, in top-to-bottom order.
        JPanel p11 = new JPanel(new GridLayout(11, 1, 5, 0));

        p11.add(titlePanel);
        p11.add(passwordPanel);
        p11.add(passwordHintPanel);
        p11.add(sourceDirPanel);
        p11.add(fileFilterPanel);
        p11.add(folderFilterPanel);
        p11.add(zipModePanel);
        p11.add(relativePathTypePanel);
        p11.add(oneZipFilenamePanel);
        p11.add(targetDirPanel);
        p11.add(appendFilenamePanel);

        // Only four panels go in, so they fill the top four of ten equal-height rows and leave the
        // rest empty, giving them the same row height as the first tab.
        JPanel p12 = new JPanel(new GridLayout(10, 1, 5, 0));
        p12.add(backupSourcePanel);
        p12.add(dateBasedTransferPanel);
        p12.add(createNewSubdirPanel);
        p12.add(includeSubdirsPanel);

        JTabbedPane tp = new JTabbedPane();

        tp.add(p11, "settings");
        tp.add(p12, "more");

        getContentPane().add(tp, BorderLayout.CENTER);

        // Set-up ActionListeners
        helpButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        directoryButton.addActionListener(this);
        targetDirButton.addActionListener(this);
        backupSourceDirButton.addActionListener(this);
        // Must be set before loadParms, which reads it to decide whether to load a stored task.
        this.path = path;
        loadParms();
        // Runs after loading so the window is sized with its final contents.
        pack();
        GuiUtils.centerMe(this);
        // Returns at once because the dialog is modeless, so the lines below run while it is
        // showing.
        setVisible(true);
        new HelpFile(this);
        // Closing the window through its title bar disposes it the same way Cancel does, without
        // saving.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                exit(); // exit when window is closed
            }
        });

    }

    /**
     * Copies each stored parameter into its widget, reading the task through ReadData.getPar. Any
     * exception is only logged and stops the copy, so later fields keep their constructor
     * defaults.
     */
    void loadParms()
    {
        try
        {
            // An empty path means a new task: nothing is loaded and the fields keep their
            // prefilled values.
            if (path.length() > 0)
            {
                // read specific parameters
                titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE")); //$NON-NLS-1$
                // Title is shown read-only when editing, so an existing task cannot be renamed
                // here.
                titleText.setEnabled(false);

                dirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
                fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
                String temp = ReadData.getPar(path, Task.PARAMETERS[3]);
                // Only the exact text "true" ticks the box; any other value leaves it unticked, as
                // constructed.
                if (temp.equals("true"))
                    dateCheck.setSelected(true); //$NON-NLS-1$
                // Turns the stored message key back into display text. A non-editable box ignores
                // a value that is not in its list and keeps its current selection.
                comparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[4])));
                timeValueText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
                periodTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[6])));
                temp = ReadData.getPar(path, Task.PARAMETERS[7]);
                if (temp.equals("true"))
                    includeDirCheck.setSelected(true); //$NON-NLS-1$
                appendBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[8])));
                targetDirText.setText(ReadData.getPar(path, Task.PARAMETERS[9]));
                subdirectoryBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[10])));
                passwordText.setText(ReadData.getPar(path, Task.PARAMETERS[11]));
                oneZipFilenameText.setText(ReadData.getPar(path, Task.PARAMETERS[12]));
                if (ReadData.getPar(path, Task.PARAMETERS[13]).equals("true"))
                {
                    backupSrcCheckBox.setSelected(true);
                }
                backupSrcDirText.setText(ReadData.getPar(path, Task.PARAMETERS[14]));
                folderFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[15]));
                passwordHintText.setText(ReadData.getPar(path, Task.PARAMETERS[16]));
                // Zip mode is restored like the other keyed boxes; the enabled state is then set
                // directly, because selecting the item that is already selected fires no item
                // event.
                zipModeBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[17])));
                if(zipModeBox.getSelectedItem().toString().equals("One Zip archive for all files"))
                    oneZipFilenameText.setEnabled(true);
                else
                    oneZipFilenameText.setEnabled(false);
                // Loaded last; an exception in any earlier step skips this one.
                pathTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[18])));
            }
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    // Finalizer
    public void finalize() throws Throwable
    {
        // Releases the dialog's window resources if the object is finalized; cancel and exit do
        // the same.
        dispose(); // destroy frame
    }

    /**
     * Dispatches button clicks: the Save, Cancel and Help commands by their localized text, the
     * two browse buttons by their own commands, and the backup button by its source object.
     * Exceptions are logged and the dialog stays open.
     */
    public void actionPerformed(ActionEvent ae)
    { // action handler
        try
        {
            String cmd = ae.getActionCommand(); // get command string

            Object evt = ae.getSource();

            // Must compare with the same strings the buttons were created with, otherwise clicks
            // match no branch and do nothing.
            if (cmd.equals(MessagesGui.getString("All.cancel"))) // user pressed Cancel
                cancel(); // cancel
            else if (cmd.equals(MessagesGui.getString("All.save"))) // user pressed Save
                save(); // save to file
            else if (cmd.equals(MessagesGui.getString("All.help"))) // user pressed Help
                new HelpFile("TaskTypes.ZIP_ENCRYPT"); // display help
            else if (cmd.equals("browse")) // user pressed Browse source dir
                browse(); // select source directory
            else if (cmd.equals("targetBrowse")) // user pressed Browse target dir
                targetBrowse(); // select target directory
            else if (evt == backupSourceDirButton)
                backupSourceBrowse();
        } // end try
        catch (Exception e)
        {
            Log.debug(e);
        }
    } // end actionPerformed()

    /**
     * Discards unsaved edits; nothing is written.
     */
    void cancel()
    {
        dispose(); // destroy frame
    } // end cancel()

    /**
     * Shared by the window-close handler and by a successful save.
     */
    void exit()
    {
        dispose(); // destroy frame
    } // end exit()

    /**
     * Opens a folder-only chooser and puts the chosen path in the source field; if the chooser is
     * cancelled or closed, the field is unchanged.
     */
    void browse()
    { // select source directory of files
        JFileChooser chooser = new JFileChooser(); // create file selector
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); // allow folder selection only
        // Show dialog; this method does not return until dialog is closed
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        { // Selected a folder
            String dir = chooser.getSelectedFile().getPath(); // get selected directory 
            dirText.setText(dir); // display path of selected dir
        } // end if
    } // end browse()

    /**
     * Same as browse, but fills the target directory field.
     */
    void targetBrowse()
    { // select target directory of files
        JFileChooser chooser = new JFileChooser(); // create file selector
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); // allow folder selection only
        // Show dialog; this method does not return until dialog is closed
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        { // Selected a folder
            String dir = chooser.getSelectedFile().getPath(); // get selected directory 
            targetDirText.setText(dir); // display path of selected dir
        } // end if
    } // end targetBrowse()
    
    /**
     * Same as browse, but fills the backup directory field.
     */
    private void backupSourceBrowse()
    {
        JFileChooser chooser = new JFileChooser(); // create file selector
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); // allow folder selection only
        // Show dialog; this method does not return until dialog is closed
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        { // Selected a folder
            String dir = chooser.getSelectedFile().getPath(); // get selected directory 
            backupSrcDirText.setText(dir); // display path of selected dir
        } // end if
    }

    /**
     * Saves in a fixed order: reload the existing properties, check the title, warn about a root
     * source, write every field, update the task table, notify a TaskSequence parent and close.
     * Each early return leaves the dialog open with the user's input intact.
     */
    @SuppressWarnings("deprecation")
    void save()
    {
        try
        { // write parameters to file
            Properties props = new Properties();// create Properties object

            // Starting from the stored properties keeps any keys this dialog does not set.
            if (path.length() > 0) // if old tasks exists
                props = UtilityMethods.loadProperties(path);// Read in old properties
            String titleSelected = titleText.getText(); // get title

            // A blank title stops the save after an information message.
            if (titleSelected.equals("")) // if text field is blank
            {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), //$NON-NLS-1$ //$NON-NLS-2$
                        JOptionPane.INFORMATION_MESSAGE);
                return; // cancel save operation
            } // end if
            // TaskTree.checkValidTitle decides whether the title may be used for this path; on
            // false the save stops without writing.
            if (!(TaskTree.checkValidTitle(titleSelected, path, true)))
                return;

            props.setProperty("Task.TASK_TITLE", titleSelected); // title //$NON-NLS-1$
            // See if root directory was selected
            File f = new File(dirText.getText()); // create File for root check
            if (f.getParentFile() == null)
            { // Selected root directory
                String warning = MessagesGui.getString("Encrypt.rootWarnMsg") + Paths.line //$NON-NLS-1$
                        + MessagesGui.getString("Encrypt.rootWarn2Msg"); // create warning msg //$NON-NLS-1$
                int del = JOptionPane.showConfirmDialog(null, warning, MessagesGui.getString("All.warning"), //$NON-NLS-1$
                        JOptionPane.YES_NO_OPTION); // get users input
                // Only YES goes on; NO or closing the box abandons the save, the dialog stays open.
                if (del != JOptionPane.YES_OPTION)
                { // user pressed NO or closed the box
                    return; // cancel save
                } // end if
            } // end if
            String temp;
            // The comment comes from TaskTree.getTaskComment for this path, not from a field in
            // this dialog.
            props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path)); //$NON-NLS-1$
            props.setProperty("Task.TASK_TYPE", "TaskTypes.ZIP_ENCRYPT"); //$NON-NLS-1$
            props.setProperty("Task.TASK_TITLE", titleText.getText()); //$NON-NLS-1$
            // Parameter indices 1 to 18 must stay in step with loadParms, which reads the same
            // indices back into the same widgets.
            props.setProperty(Task.PARAMETERS[1], dirText.getText());
            props.setProperty(Task.PARAMETERS[2], fileFilterText.getText());
            if (dateCheck.isSelected())
                temp = "true"; //$NON-NLS-1$
            else
                temp = "false"; //$NON-NLS-1$
            props.setProperty(Task.PARAMETERS[3], temp);
            // Stores the message key rather than the shown text, so loadParms can rebuild the
            // selection with Messages.getString in any language.
            props.setProperty(Task.PARAMETERS[4], Messages.getKey(comparisonBox.getSelectedItem().toString()));
            // A blank count becomes "1" in both the field and the saved value.
            if (timeValueText.getText().equals(""))
                timeValueText.setText("1");
            props.setProperty(Task.PARAMETERS[5], timeValueText.getText());
            props.setProperty(Task.PARAMETERS[6], Messages.getKey(periodTypeBox.getSelectedItem().toString()));
            if (includeDirCheck.isSelected())
                temp = "true"; //$NON-NLS-1$
            else
                temp = "false"; //$NON-NLS-1$
            props.setProperty(Task.PARAMETERS[7], temp);

            props.setProperty(Task.PARAMETERS[8], Messages.getKey(appendBox.getSelectedItem().toString()));
            props.setProperty(Task.PARAMETERS[9], targetDirText.getText());
            props.setProperty(Task.PARAMETERS[10], Messages.getKey(subdirectoryBox.getSelectedItem().toString()));
            // The stored value is whatever PasswordEncDec.encryptPassword returns for the typed
            // password.
            props.setProperty(Task.PARAMETERS[11], PasswordEncDec.encryptPassword(new String(passwordText.getPassword())));
            props.setProperty(Task.PARAMETERS[12], oneZipFilenameText.getText());

            // Gives "true" or "false", the same form loadParms checks for parameter 13.
            props.setProperty(Task.PARAMETERS[13], new Boolean(backupSrcCheckBox.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[14], backupSrcDirText.getText());
            props.setProperty(Task.PARAMETERS[15], folderFilterText.getText());
            props.setProperty(Task.PARAMETERS[16], passwordHintText.getText());
            props.setProperty(Task.PARAMETERS[17], Messages.getKey(zipModeBox.getSelectedItem().toString()));
            props.setProperty(Task.PARAMETERS[18], Messages.getKey(pathTypeBox.getSelectedItem().toString()));
            // The path is passed along so the task table can tell a new task (empty path) from an
            // update to an existing one.
            TaskPane.updateTaskTable(props, path); // create/update old task

            // When the dialog was opened from a task sequence window, the saved title is also
            // added there as a new step.
            if (parentFrame instanceof TaskSequence)
            {
                TaskSequence vs = (TaskSequence) parentFrame;
                vs.addNewStepToScript(titleText.getText());
            }

            // Reached only when every step above succeeded; an exception is logged and leaves the
            // dialog open.
            exit(); // quit
        } // end try
        catch (Exception e)
        {
            Log.debug(e);
        }
    } // end save()

    /**
     * Only zipModeBox is registered, and one change fires both a deselect and a select event. Both
     * calls read the current selection, so they leave the same state.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        String item = zipModeBox.getSelectedItem().toString();
        // Only the single-archive mode uses a shared zip filename.
        if(item.equals("One Zip archive for all files"))
        {
            this.oneZipFilenameText.setEnabled(true);
        }
        else
        {
            this.oneZipFilenameText.setEnabled(false);
            // Clears the filename in per-file mode, so switching back shows an empty field and
            // save stores an empty parameter 12.
            this.oneZipFilenameText.setText("");
        }
        
    }
} // end ZipEncrypt
