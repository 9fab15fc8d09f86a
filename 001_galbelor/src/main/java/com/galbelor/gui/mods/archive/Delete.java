/*
 * Builds and runs a non-modal dialog for editing one delete-files task: its title, the source
 * folder, file and folder name filters, an optional age test (older than, newer than or between,
 * with a count of minutes, hours or days), and two flags for including folders and removing empty
 * ones. The constructor lays out the form, then loadData fills it from the stored task at path
 * when path is not empty. Button clicks reach actionPerformed, which hands off to save, cancel,
 * help or browse. save checks the input, puts every field into a Properties object under the task
 * parameter keys, passes it to the task table and then closes the dialog.
 */
package com.galbelor.gui.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Acts as its own listener for all four buttons; the buttons are told apart only by their action
 * commands.
 */
public class Delete extends JDialog implements ActionListener  {

    private static final long serialVersionUID = 1L;

    JButton cancelButton, applyButton, helpButton, directoryButton;
    JLabel titleLabel, dirLabel, fileFilterLabel, folderFilterLabel;
    JComboBox comparisonBox, periodTypeBox;
    JCheckBox dateCheck, includeDirCheck, deleteEmptyCheck;
    JTextField titleText, dirText, fileFilterText, folderFilterText, timeValueText;

    /**
     * The combo boxes show localized strings. save turns the chosen text back into its message key
     * with Messages.getKey, and loadData turns a stored key into text with Messages.getString, so
     * a stored value reselects an item only when it maps to one of these texts.
     */
    Object comparisonItems[] = {Messages.getString("VariablesTask.OLDER_THAN"), Messages.getString("VariablesTask.NEWER_THAN"), Messages.getString("VariablesTask.BETWEEN")};
    Object periodTypeItems[] = {Messages.getString("Schedule.MINUTE"), Messages.getString("Schedule.HOUR"), Messages.getString("Schedule.DAY")};
    /**
     * Location of the task being edited, passed to ReadData, TaskTree and TaskPane; an empty
     * string makes loadData read nothing, so the form starts blank.
     */
    String path;

    public Delete(Frame owner, String path)  {
        // The false flag makes the dialog non-modal, so the constructor's setVisible call returns
        // at once and the code after it still runs.
        super(owner, Messages.getString("TaskTypes.DELETE_FILE"), false);

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();

        int frameWidth = scrnSize.width*17/20;
        int frameHeight = scrnSize.height*8/10;
        setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

        getContentPane().setLayout(new BorderLayout(10, 5));

        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        // An icon-only button has no text to act as its action command, so browse is set here for
        // actionPerformed to match.
        directoryButton = new JButton(Images.DIR24); directoryButton.setActionCommand("browse");
        directoryButton.setBorderPainted(false);

        titleLabel  = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
        dirLabel = new JLabel(MessagesGui.getString("Copy.sourceDirLabel"), SwingConstants.RIGHT);
        fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
        folderFilterLabel = new JLabel(MessagesGui.getString("Synchronize.folderFilterLabel"), SwingConstants.RIGHT);

        titleText = new JTextField(10);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
        dirText = new JTextField(25);
        dirText.addMouseListener(new CopyPasteClipboard(dirText));
        fileFilterText = new JTextField(15);
        fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
        folderFilterText = new JTextField(15);
        folderFilterText.addMouseListener(new CopyPasteClipboard(folderFilterText));
        timeValueText = new JTextField(5);
        // Defaults the age count to 1; save restores 1 if the field is left empty.
        timeValueText.setText("1");

        comparisonBox = new JComboBox<>(comparisonItems);
        periodTypeBox = new JComboBox<>(periodTypeItems);

        dateCheck = new JCheckBox(MessagesGui.getString("Delete.dateCheck"), false);
        includeDirCheck = new JCheckBox(MessagesGui.getString("All.includeDirs"), false);
        deleteEmptyCheck = new JCheckBox(MessagesGui.getString("Delete.emptyFolders"), false);

        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(applyButton); p1.add(cancelButton);
        p1.add(helpButton);
        p1.add(new FeedBack(this.getClass().getName()).getButton());

        int strut = 5;
        // Widest of the title, source and file filter labels; each row pads its label up to this
        // width.
        int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);

        JPanel p2 = new JPanel(new BorderLayout());
        JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // The strut is 5 minus this label's width plus the widest width, so label plus strut spans
        // widest+5. With labels of 80 and 120 pixels the strut is 45, and the text field starts at
        // 125.
        p14.add(titleLabel); p14.add(Box.createHorizontalStrut(strut-titleLabel.getPreferredSize().width+biggestLabelSize)); p14.add(titleText);

        p2.add(p14, BorderLayout.WEST);

        JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 0));
        p3.add(p1); p3.add(p2);

        getContentPane().add(p3, BorderLayout.NORTH);

        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(dirLabel); p4.add(Box.createHorizontalStrut(strut-dirLabel.getPreferredSize().width+biggestLabelSize)); p4.add(dirText); p4.add(GuiUtils.getVariableLabel());
        p4.add(directoryButton);

        JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p6.add(fileFilterLabel); p6.add(Box.createHorizontalStrut(strut-fileFilterLabel.getPreferredSize().width+biggestLabelSize)); p6.add(fileFilterText); p6.add(HelpFile.addComponentHelp("filenameFilter")); p6.add(Box.createHorizontalStrut(10)); p6.add(GuiUtils.getVariableLabel());

        JPanel p6c = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p6c.add(folderFilterLabel); p6c.add(Box.createHorizontalStrut(strut-folderFilterLabel.getPreferredSize().width+biggestLabelSize)); p6c.add(folderFilterText); p6c.add(HelpFile.addComponentHelp("filenameFilter")); p6c.add(Box.createHorizontalStrut(10)); p6c.add(GuiUtils.getVariableLabel());

        JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p8.add(dateCheck); p8.add(comparisonBox); p8.add(timeValueText); p8.add(periodTypeBox);

        JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p9.add(includeDirCheck); p9.add(deleteEmptyCheck);

        JPanel p11 = new JPanel(new GridLayout(5, 1, 5, 0));
        p11.add(p4); p11.add(p6); p11.add(p6c); p11.add(p8); p11.add(p9);

        getContentPane().add(p11, BorderLayout.CENTER);

        helpButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        directoryButton.addActionListener(this);

        // path must be set before loadData, which reads the stored task from it.
        this.path = path;
        loadData();

        // pack resizes the window to the preferred size of the finished layout, replacing the
        // bounds set above.
        pack();
        GuiUtils.centerMe(this);
        setVisible(true);

        // Because the dialog is non-modal, these lines run right after it appears; closing the
        // window from its frame then disposes it, just like Cancel.
        new HelpFile(this);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                selectedExit();
            }
        });
    }

    public void loadData() {
        try {
            // An empty path leaves every field at its default.
            if (path.length() > 0) {
                titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
                dirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
                fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
                String temp = ReadData.getPar(path, Task.PARAMETERS[3]);
                // Flags are stored as the text true or false; any other value leaves the box
                // unchecked.
                if (temp.equals("true")) {
                    dateCheck.setSelected(true);
                }
                comparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[4])));
                timeValueText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
                periodTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[6])));
                temp = ReadData.getPar(path, Task.PARAMETERS[7]);
                if (temp.equals("true")) {
                    includeDirCheck.setSelected(true);
                }
                temp = ReadData.getPar(path, Task.PARAMETERS[8]);
                if (temp.equals("true")) {
                    deleteEmptyCheck.setSelected(true);
                }
                folderFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[9]));
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Runs only if the garbage collector finalizes the dialog; it releases the window's native
     * resources.
     */
    public void finalize () throws Throwable {
        dispose();
    }

    public void actionPerformed(ActionEvent ae) {
        try {
            String cmd = ae.getActionCommand();
            // A JButton's default action command is its label text, so the three text buttons are
            // matched against the same localized strings that labelled them.
            if (cmd.equals(MessagesGui.getString("All.cancel"))) {
                cancel();
            } else if (cmd.equals(MessagesGui.getString("All.save"))) {
                save();
            } else if (cmd.equals(MessagesGui.getString("All.help"))) {
                new HelpFile("TaskTypes.DELETE_FILE");
            } else if (cmd.equals("browse")) {
                browse();
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    public void cancel() {
        dispose();
    }

    public void selectedExit() {
        dispose();
    }

    public void browse() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String dir = chooser.getSelectedFile().getPath();
            dirText.setText(dir);
        }
    }

    public void save() {
        try {
            Properties props = new Properties();
            String titleSelected = titleText.getText();
            // An empty title stops the save and leaves the dialog open for correction.
            if (titleSelected.equals("")) {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // On false the save stops and the dialog stays open.
            if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
                return; // if false, do not continue
            }
            File file = new File(dirText.getText());
            // getParentFile is null for a path with no parent part, such as a file-system root, a
            // bare name like docs, or an empty field, so these cases need an explicit confirmation
            // before saving.
            if (file.getParentFile() == null) {
                String warning = MessagesGui.getString("Delete.warn1Msg") + Paths.line + MessagesGui.getString("Delete.warn2Msg");
                int del = JOptionPane.showConfirmDialog(null, warning, MessagesGui.getString("All.warning"), JOptionPane.YES_NO_OPTION);
                // Only an explicit yes goes on; no or closing the confirm box (CLOSED_OPTION)
                // stops the save.
                if (del != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            // The comment comes from TaskTree for this path, not from any field of this dialog.
            props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
            props.setProperty("Task.TASK_TYPE", "TaskTypes.DELETE_FILE");
            props.setProperty("Task.TASK_TITLE", titleText.getText());
            // The title is written under both Task.TASK_TITLE and the first task parameter.
            props.setProperty(Task.PARAMETERS[0], titleText.getText());
            props.setProperty(Task.PARAMETERS[1], dirText.getText());
            props.setProperty(Task.PARAMETERS[2], fileFilterText.getText());
            String temp;
            // Booleans are written as the strings true and false, the same form loadData compares
            // against.
            if (dateCheck.isSelected()) {
                temp = "true";
            } else {
                temp = "false";
            }
            props.setProperty(Task.PARAMETERS[3], temp);
            // Stores the message key of the shown text rather than the text itself; loadData maps
            // it back with Messages.getString.
            props.setProperty(Task.PARAMETERS[4], Messages.getKey(comparisonBox.getSelectedItem().toString()));
            // An empty count becomes 1, both in the saved task and in the visible field.
            if (timeValueText.getText().equals("")) {
                timeValueText.setText("1");
            }
            props.setProperty(Task.PARAMETERS[5], timeValueText.getText());
            props.setProperty(Task.PARAMETERS[6], Messages.getKey(periodTypeBox.getSelectedItem().toString()));
            if (includeDirCheck.isSelected()) {
                temp = "true";
            } else {
                temp = "false";
            }
            props.setProperty(Task.PARAMETERS[7], temp);
            if (deleteEmptyCheck.isSelected()) {
                temp = "true";
            } else {
                temp = "false";
            }
            props.setProperty(Task.PARAMETERS[8], temp);
            props.setProperty(Task.PARAMETERS[9], folderFilterText.getText());
            // Passes the finished properties to the task table together with path. The dialog
            // closes only after this call returns, so a failure caught below leaves it open.
            TaskPane.updateTaskTable(props, path);
            selectedExit();
        } catch (Exception e) {
            Log.debug(e);
        }
    }

}
