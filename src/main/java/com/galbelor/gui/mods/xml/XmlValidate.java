/*
 * Builds a non-modal dialog for creating or editing an XML validation task: a title, a source
 * directory, file and folder filters, an include-directories flag, a validation method and an
 * optional validation file. When path is non-empty, loadData reads the stored parameters from that
 * path into the fields. save copies the fields back into a Properties object, hands it to
 * TaskPane.updateTaskTable and, when the parent frame is a TaskSequence, adds the title as a
 * script step. Help, save, cancel and directory clicks all reach actionPerformed, which routes on
 * the action command. The method combo box enables the validation-file field and its browse button
 * only for an external method, and loadData and save must use the same Task.PARAMETERS indices 1
 * to 6 for a saved task to reload correctly.
 */
package com.galbelor.gui.mods.xml;

import com.galbelor.engine.Messages;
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Acts as the ActionListener for the help, save, cancel and directory buttons, so one handler
 * serves all four.
 */
public class XmlValidate extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    JButton cancelButton, applyButton, helpButton, directoryButton;
    JLabel titleLabel, dirLabel, fileFilterLabel, folderFilterLabel;
    JCheckBox includeDirCheck;

    JTextField titleText, dirText, fileFilterText, folderFilterText;

    JButton validationFilepathBrowseButton;
    JComboBox validationMethodComboBox;
    JLabel validationMethodLabel;
    JTextField validationFileTextField;
    JLabel validationFilepathLabel;

    /**
     * Location of the stored task; an empty string means a new task, which skips loading and makes
     * save start from empty properties.
     */
    String path;
    /**
     * Kept so save can check whether the dialog was opened from a TaskSequence.
     */
    JFrame parentFrame;

    public XmlValidate(JFrame frame, String path) {
        // The false argument makes the dialog non-modal, so setVisible(true) below returns at once
        // and the constructor goes on to add the window listener.
        super(frame, Messages.getString("TaskTypes.XML_VALIDATE"), false);
        parentFrame = frame;

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // The initial size is 85% of the screen width and 80% of its height, e.g. a 1920x1080
        // screen gives 1632x864; pack() further down then resizes the dialog to its contents.
        int frameWidth = scrnSize.width * 17 / 20;
        int frameHeight = scrnSize.height * 8 / 10;

        setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

        getContentPane().setLayout(new BorderLayout(10, 5));

        // Buttons
        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));

        directoryButton = new JButton(Images.DIR24);
        // A JButton's action command defaults to its text; this button shows only an icon, so it
        // gets an explicit "browse" command for actionPerformed to match.
        directoryButton.setActionCommand("browse");
        directoryButton.setBorderPainted(false);

        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
        dirLabel = new JLabel(MessagesGui.getString("Copy.sourceDirLabel"), SwingConstants.RIGHT);
        fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
        folderFilterLabel = new JLabel(MessagesGui.getString("Synchronize.folderFilterLabel"), SwingConstants.RIGHT);

        titleText = new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

        dirText = new JTextField(25);
        dirText.addMouseListener(new CopyPasteClipboard(dirText));

        fileFilterText = new JTextField(15);
        fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));

        folderFilterText = new JTextField(15);
        folderFilterText.addMouseListener(new CopyPasteClipboard(folderFilterText));

        includeDirCheck = new JCheckBox(MessagesGui.getString("All.includeDirs"), false);

        // config validation and file browse
        validationFilepathBrowseButton = new JButton(Images.LOG_ACT24);
        validationFilepathBrowseButton.setBorderPainted(false);
        // The browse button and the path field start disabled because the combo box starts on its
        // first item, "Wellformed Only"; the item listener enables them later.
        validationFilepathBrowseButton.setEnabled(false);
        validationFilepathBrowseButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                validationFilepathBrowseButtonFileBrowseActionPerformed(evt);
            }
        });

        validationFileTextField = new JTextField(25);
        validationFileTextField.setEnabled(false);
        validationFilepathLabel = new JLabel();
        validationFilepathLabel.setText("Validation File");
        validationMethodLabel = new JLabel();
        validationMethodLabel.setText("Validation");
        // Item strings are stored as-is by save and matched by text in loadData and in the item
        // listener, so renaming an item changes what stored tasks and the enable check recognise.
        validationMethodComboBox = new JComboBox();
        validationMethodComboBox.addItem("Wellformed Only");
        validationMethodComboBox.addItem("Internal DTD validation");
        validationMethodComboBox.addItem("External XSD validation");
        validationMethodComboBox.addItem("Validate Schema File");
        validationMethodComboBox.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                validationComboBoxItemStateChanged(evt);
            }
        });

        // buttons panel
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        buttonPanel.add((new FeedBack(getClass().getName())).getButton());

        // finding largest label to form strut between label and textbox
        int strut = 5;
        // Widths are measured over the title, directory and file-filter labels; each row's strut
        // is strut - labelWidth + biggest, so label plus strut comes to biggest + 5 and the fields
        // line up. E.g. biggest 120 px and an 80 px label give a 45 px strut, 125 px in total.
        int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);

        // creating north panel
        JPanel titleRowPanel = new JPanel(new BorderLayout());
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        titlePanel.add(titleLabel);
        titlePanel.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
        titlePanel.add(titleText);
        titleRowPanel.add(titlePanel, BorderLayout.WEST);
        // Two rows: the button bar above the title row.
        JPanel northPanel = new JPanel(new GridLayout(2, 1, 5, 0));
        northPanel.add(buttonPanel);
        northPanel.add(titleRowPanel);

        getContentPane().add(northPanel, BorderLayout.NORTH);

        JPanel dirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dirPanel.add(dirLabel);
        dirPanel.add(Box.createHorizontalStrut(strut - dirLabel.getPreferredSize().width + biggestLabelSize));
        dirPanel.add(dirText);
        dirPanel.add(GuiUtils.getVariableLabel());
        dirPanel.add(directoryButton);

        // panel for filters (included files and folder filter)
        JPanel fileFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fileFilterPanel.add(fileFilterLabel);
        fileFilterPanel.add(Box.createHorizontalStrut(strut - fileFilterLabel.getPreferredSize().width + biggestLabelSize));
        fileFilterPanel.add(fileFilterText);
        fileFilterPanel.add(HelpFile.addComponentHelp("filenameFilter"));
        fileFilterPanel.add(Box.createHorizontalStrut(10));
        fileFilterPanel.add(GuiUtils.getVariableLabel());

        JPanel folderFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        folderFilterPanel.add(folderFilterLabel);
        folderFilterPanel.add(Box.createHorizontalStrut(strut - folderFilterLabel.getPreferredSize().width + biggestLabelSize));
        folderFilterPanel.add(folderFilterText);
        folderFilterPanel.add(HelpFile.addComponentHelp("filenameFilter"));
        folderFilterPanel.add(Box.createHorizontalStrut(10));
        folderFilterPanel.add(GuiUtils.getVariableLabel());
        folderFilterPanel.add(includeDirCheck);

        // validation method panel
        JPanel validationMethodPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        validationMethodPanel.add(validationMethodLabel);
        validationMethodPanel.add(Box.createHorizontalStrut(strut - validationMethodLabel.getPreferredSize().width + biggestLabelSize));
        validationMethodPanel.add(validationMethodComboBox);

        // validation file path
        JPanel validationFilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        validationFilePanel.add(validationFilepathLabel);
        validationFilePanel.add(Box.createHorizontalStrut(strut - validationFilepathLabel.getPreferredSize().width + biggestLabelSize));
        validationFilePanel.add(validationFileTextField);
        validationFilePanel.add(GuiUtils.getVariableLabel());
        validationFilePanel.add(validationFilepathBrowseButton);

        // creating center panel
        JPanel centerPanel = new JPanel(new GridLayout(5, 1, 5, 0));
        centerPanel.add(dirPanel);
        centerPanel.add(fileFilterPanel);
        centerPanel.add(folderFilterPanel);
        centerPanel.add(validationMethodPanel);
        centerPanel.add(validationFilePanel);

        getContentPane().add(centerPanel, BorderLayout.CENTER);

        // These four buttons route through this class's actionPerformed; the validation browse
        // button and the combo box use their own inner listeners.
        helpButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        directoryButton.addActionListener(this);

        // path must be set before loadData, which reads it.
        this.path = path;

        loadData();

        // pack() replaces the bounds set earlier with the preferred size of the laid-out
        // components, before the dialog is centred and shown.
        pack();
        GuiUtils.centerMe(this);
        setVisible(true);

        new HelpFile(this);

        // JDialog hides rather than disposes on close by default; this listener disposes the
        // dialog instead, as cancel does.
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                selectedExit();
            }
        });
    }

    public void loadData() {
        try {
            // An empty path means a new task, so the fields keep their defaults. Any exception
            // while reading is logged and stops loading, leaving the later fields at their
            // defaults.
            if (path.length() > 0) {
                titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
                // An existing task's title is shown read-only, so save keeps writing under the
                // title the task already has.
                titleText.setEnabled(false);
                dirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
                fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
                folderFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));

                String temp = ReadData.getPar(path, Task.PARAMETERS[4]);
                // Only the exact text "true" ticks the box, matching what save writes; any other
                // value leaves it unticked.
                if (temp.equals("true")) {
                    includeDirCheck.setSelected(true);
                }
                // The method is selected before the file path is filled in: selecting a
                // non-external method fires the item listener, which clears the path field, so the
                // reverse order could wipe a loaded path.
                validationMethodComboBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[5]));
                validationFileTextField.setText(com.galbelor.engine.core.ReadData.getPar(path, com.galbelor.engine.core.Task.PARAMETERS[6]));
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Called by the garbage collector before the object is reclaimed; it disposes the window's
     * native resources.
     */
    public void finalize() throws Throwable {
        dispose();
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Buttons without an explicit action command report their label text, so the labels
            // from MessagesGui are compared here, and directoryButton reports "browse". Exceptions
            // from any handler are logged, not shown.
            String cmd = event.getActionCommand();

            if (cmd.equals(MessagesGui.getString("All.cancel"))) {
                cancel();
            } else if (cmd.equals(MessagesGui.getString("All.save"))) {
                save();
            } else if (cmd.equals(MessagesGui.getString("All.help"))) {
                new HelpFile("TaskTypes.XML_VALIDATE");
            } else if (cmd.equals("browse")) {
                browse();
            }

        } catch (Exception e) {
            Log.debug(e);
        }

    } // end of actionPerformed

    public void cancel() {
        dispose();
    } // end of cancel

    public void selectedExit() {
        dispose();
    }

    public void browse() {
        JFileChooser chooser = new JFileChooser();
        // only directory chooser is needed
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String dir = chooser.getSelectedFile().getPath();
            dirText.setText(dir);
        }
    } // end of browse

    public void save() {

        try {
            Properties props = new Properties();
            // For an existing task the stored properties are loaded first, so keys this method
            // does not set survive the rewrite.
            if (path.length() > 0) {
                props = UtilityMethods.loadProperties(path);
            }

            String titleSelected = titleText.getText();
            // An empty title shows a message and returns, so nothing is saved and the dialog stays
            // open; the same happens when checkValidTitle rejects the title.
            if (titleSelected.equals("")) {
                javax.swing.JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
                return;
            }
            props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
            props.setProperty("Task.TASK_TYPE", "TaskTypes.XML_VALIDATE");
            // title
            props.setProperty("Task.TASK_TITLE", titleText.getText());
            // The title is written twice, under Task.TASK_TITLE and Task.PARAMETERS[0]; loadData
            // reads the former.
            props.setProperty(Task.PARAMETERS[0], titleText.getText());
            // directory
            props.setProperty(Task.PARAMETERS[1], dirText.getText());
            // included files and entered filter
            props.setProperty(Task.PARAMETERS[2], fileFilterText.getText());
            props.setProperty(Task.PARAMETERS[3], folderFilterText.getText());
            // included subfolders

            String temp;
            // Stored as the text "true" or "false", which loadData compares against "true".
            if (includeDirCheck.isSelected()) {
                temp = "true";
            } else {
                temp = "false";
            }
            props.setProperty(Task.PARAMETERS[4], temp);
            // The item's display text is stored; the combo box has a selection here because it was
            // filled with four items.
            props.setProperty(Task.PARAMETERS[5], validationMethodComboBox.getSelectedItem().toString());
            props.setProperty(Task.PARAMETERS[6], validationFileTextField.getText());
            // save the data to table
            TaskPane.updateTaskTable(props, path);

            // add the data to script
            if (parentFrame instanceof TaskSequence) {
                TaskSequence taskSequence = (TaskSequence) parentFrame;
                taskSequence.addNewStepToScript(titleText.getText());
            }
            // The dialog closes only after every step above succeeds; an exception is logged and
            // leaves it open.
            selectedExit();
        } catch (Exception e) {
            Log.debug(e);
        }

    } // end of save

    /**
     * Picks a single file for the validation file field; only files can be chosen.
     */
    private void validationFilepathBrowseButtonFileBrowseActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();

        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = chooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            this.validationFileTextField.setText(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * An ItemListener gets one event for the deselected item and one for the selected item; both
     * runs read the current selection, so the second gives the same result.
     */
    private void validationComboBoxItemStateChanged(ItemEvent evt) {
        if (validationMethodComboBox == null) {
            return;
        }
        Object item = validationMethodComboBox.getSelectedItem();
        if (item == null) {
            return;
        }
        // Of the four items added in the constructor, only "External XSD validation" matches here,
        // so it is the only choice that enables the field and its button.
        if (item.toString().equals("External DTD validation") || item.toString().equals("External XSD validation")) {
            validationFileTextField.setEnabled(true);
            this.validationFilepathBrowseButton.setEnabled(true);
        } else {
            validationFileTextField.setEnabled(false);
            // Clearing the text means save writes an empty validation file for methods that do not
            // use one.
            validationFileTextField.setText("");
            validationFilepathBrowseButton.setEnabled(false);
        }
    }

}
