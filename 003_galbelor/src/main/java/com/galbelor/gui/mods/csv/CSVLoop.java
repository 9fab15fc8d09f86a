/*
 * A modeless Swing dialog that edits the settings of a CSV loop task: the file to read, the task
 * to run, looping by cell or by row, a delay, the separator, quote and escape characters, skipped
 * lines and two parsing flags. The constructor builds and aligns the form, then calls loadParms,
 * which fills the fields from the stored task when path is non-empty. Button presses go through
 * actionPerformed to save, cancel, help or browse. save checks the title and file path, writes
 * each field into a Properties object under the same Task.PARAMETERS keys loadParms reads, and
 * hands it to TaskPane.updateTaskTable.
 */
package com.galbelor.gui.mods.csv;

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
import com.galbelor.gui.utils.FilePathSelector;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The dialog is the ActionListener for all four of its buttons, so every click arrives at
 * actionPerformed.
 */
public class CSVLoop extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    private JButton cancelButton;

    private JButton applyButton;

    private JButton helpButton;

    private JButton filepathButton;

    private JLabel titleLabel;

    private JLabel taskLabel;

    private JLabel filepathLabel;

    private JLabel separatorCharacterLabel;

    private JLabel optionLabel;

    private JLabel quoteCharacterLabel;

    private JLabel escapeCharacterLabel;

    private JLabel linesSkippedLabel;

    private JLabel loopDelayLabel;

    private JTextField titleText;

    private JTextField filepathText;

    private JTextField separatorCharacterText;

    private JTextField quoteCharacterText;

    private JTextField escapeCharacterText;

    private JTextField linesSkippedText;

    private JTextField loopDelayText;

    private JCheckBox ignoreLeadingWhitespaceCheck;

    private JCheckBox useStrickQuotesCheck;

    private JComboBox taskCombo;

    private JComboBox optionCombo;

    /**
     * A non-empty value marks an existing task: loadParms fills the form from it and save starts
     * from its stored properties. An empty string means a new task with the constructor's
     * defaults.
     */
    String path;

    /**
     * These exact strings are what save stores under PARAMETERS[3] and what loadParms reselects,
     * so a stored value that matches no item leaves the combo's selection unchanged.
     */
    Object optionItems[] = {"Loop By Cell", "Loop By Row"};

    /**
     * Kept so that save can tell whether the dialog was opened from a TaskSequence.
     */
    JFrame parentFrame;

    public CSVLoop(JFrame frame, String path) {

        // The false argument makes the dialog modeless, so setVisible at the end of the
        // constructor returns at once and the HelpFile call after it still runs.
        super(frame, Messages.getString("TaskTypes.CSV_LOOP"), false);
        parentFrame = frame;
        this.setBounds(new Rectangle(0, 0, 550, 450));
        getContentPane().setLayout(new BorderLayout(10, 10));

        // Buttons
        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        // This button shows only an icon and has no text to serve as its command, so it is given
        // "browse" explicitly. The other buttons' commands default to their label text, which is
        // what actionPerformed compares against.
        filepathButton = new JButton(Images.DIR24);
        filepathButton.setActionCommand("browse");
        filepathButton.setBorderPainted(false);

        // create labels
        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
        taskLabel = new JLabel("Task to Run", SwingConstants.RIGHT);
        optionLabel = new JLabel("Looping Option");
        quoteCharacterLabel = new JLabel("Quote Character");
        escapeCharacterLabel = new JLabel("Escape Character");
        linesSkippedLabel = new JLabel("Skipped Lines");
        loopDelayLabel = new JLabel("Loop Delay");

        // Double quote, backslash and comma are the defaults for a new task; loadParms overwrites
        // them when editing.
        quoteCharacterText = new JTextField(new Character('\"').toString(), 5);
        escapeCharacterText = new JTextField(new Character('\\').toString(), 5);
        optionCombo = new JComboBox(optionItems);

        filepathLabel = new JLabel("File path", SwingConstants.RIGHT);

        titleText = new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

        filepathText = new JTextField(30);
        filepathText.addMouseListener(new CopyPasteClipboard(filepathText));

        separatorCharacterLabel = new JLabel("Separator Character", SwingConstants.RIGHT);
        separatorCharacterText = new JTextField(new Character(',').toString(), 5);
        separatorCharacterText.addMouseListener(new CopyPasteClipboard(separatorCharacterText));

        linesSkippedText = new JTextField(5);
        linesSkippedText.setDocument(new IntegerDocument());
        // The text is set after the document is replaced, so the "0" goes into the new document.
        linesSkippedText.setText("0");
        loopDelayText = new JTextField("1", 5);
        // Setting a new document discards the "1" passed to the constructor, so it is set again.
        loopDelayText.setDocument(new IntegerDocument());
        loopDelayText.setText("1");

        ignoreLeadingWhitespaceCheck = new JCheckBox("Ignore Leading Whitespace", true);
        useStrickQuotesCheck = new JCheckBox("Use Strict Quotes", false);

        taskCombo = GuiUtils.createTaskListComboBox();
        // Panels
        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPane.add(applyButton);
        buttonPane.add(cancelButton);
        buttonPane.add(helpButton);
        buttonPane.add(new FeedBack(this.getClass().getName()).getButton());

        getContentPane().add(buttonPane, BorderLayout.NORTH);

        // Each row's strut is strut + biggestLabelSize minus that row's label width, so fields
        // line up 5 pixels past the widest measured label. Example: widest label 120 px, title
        // label 40 px, strut 5 + 120 - 40 = 85, so the title field starts at 125 px like the
        // others.
        int strut = 5, biggestLabelSize = 0;

        // to make things look pretty you want text fields to start X pixels from
        // right side of largest label
        biggestLabelSize = Math.max(filepathLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, separatorCharacterLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, taskLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, optionLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, quoteCharacterLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, escapeCharacterLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, linesSkippedLabel.getPreferredSize().width);

        JPanel titlePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        titlePane.add(titleLabel);
        titlePane.add(Box.createHorizontalStrut(strut + biggestLabelSize - titleLabel.getPreferredSize().width));
        titlePane.add(titleText);

        JPanel filepathPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        filepathPane.add(filepathLabel);
        filepathPane.add(Box.createHorizontalStrut(strut + biggestLabelSize - filepathLabel.getPreferredSize().width));
        filepathPane.add(filepathText);
        filepathPane.add(GuiUtils.getVariableLabel());
        filepathPane.add(filepathButton);

        JPanel separatorCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        separatorCharPane.add(separatorCharacterLabel);
        separatorCharPane.add(
                Box.createHorizontalStrut(strut + biggestLabelSize - separatorCharacterLabel.getPreferredSize().width));
        separatorCharPane.add(separatorCharacterText);

        JPanel linesSkippedPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        linesSkippedPane.add(linesSkippedLabel);
        linesSkippedPane
                .add(Box.createHorizontalStrut(strut + biggestLabelSize - linesSkippedLabel.getPreferredSize().width));
        linesSkippedPane.add(linesSkippedText);

        JPanel loopDelayPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        loopDelayPane.add(loopDelayLabel);
        loopDelayPane.add(Box.createHorizontalStrut(strut + biggestLabelSize - loopDelayLabel.getPreferredSize().width));
        loopDelayPane.add(loopDelayText);

        JPanel taskPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        taskPane.add(taskLabel);
        taskPane.add(Box.createHorizontalStrut(strut + biggestLabelSize - taskLabel.getPreferredSize().width));
        taskPane.add(taskCombo);
        taskPane.add(HelpFile.addComponentHelp("tasktorun"));

        JPanel quoteCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        quoteCharPane.add(quoteCharacterLabel);
        quoteCharPane
                .add(Box.createHorizontalStrut(strut + biggestLabelSize - quoteCharacterLabel.getPreferredSize().width));
        quoteCharPane.add(quoteCharacterText);

        JPanel escapeCharPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        escapeCharPane.add(escapeCharacterLabel);
        escapeCharPane.add(
                Box.createHorizontalStrut(strut + biggestLabelSize - escapeCharacterLabel.getPreferredSize().width));
        escapeCharPane.add(escapeCharacterText);

        JPanel optionPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        optionPane.add(optionLabel);
        optionPane.add(Box.createHorizontalStrut(strut + biggestLabelSize - optionLabel.getPreferredSize().width));
        optionPane.add(optionCombo);

        // The grid has exactly 11 rows for the 11 components added below. Adding a row without
        // raising this count makes GridLayout spill into a second column.
        JPanel mainPane = new JPanel(new GridLayout(11, 1, 5, 5));
        mainPane.add(titlePane);
        mainPane.add(filepathPane);
        mainPane.add(taskPane);
        mainPane.add(optionPane);
        mainPane.add(loopDelayPane);
        mainPane.add(separatorCharPane);
        mainPane.add(quoteCharPane);
        mainPane.add(escapeCharPane);
        mainPane.add(linesSkippedPane);
        mainPane.add(ignoreLeadingWhitespaceCheck);
        mainPane.add(useStrickQuotesCheck);

        getContentPane().add(mainPane, BorderLayout.CENTER);

        // register components to listen
        helpButton.addActionListener(this);
        applyButton.addActionListener(this);
        filepathButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // path must be set before loadParms, which reads it; pack then sizes the dialog once every
        // component is in place.
        this.path = path;
        loadParms();
        pack();
        GuiUtils.centerMe(this);
        this.setVisible(true);
        new HelpFile(this);
    }

    /**
     * Reads each value by key from the task stored at path. The title field is disabled when
     * editing, so an existing task keeps its title. An exception from any read stops the fields
     * after it from being filled and is only logged, leaving the constructor's defaults in those
     * fields.
     */
    public void loadParms() {
        try {
            if (path.length() > 0) {
                titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
                titleText.setEnabled(false);

                filepathText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));

                String task = ReadData.getPar(path, Task.PARAMETERS[2]);

                // "All.none" is stored as a message key and translated here into the combo's
                // display text; save turns it back into the key.
                if (task.equals("All.none")) {
                    task = Messages.getString("All.none");
                }

                taskCombo.setSelectedItem(task);

                optionCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[3]));
                separatorCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[4]));
                quoteCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
                escapeCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
                linesSkippedText.setText(ReadData.getPar(path, Task.PARAMETERS[7]));

                String temp = ReadData.getPar(path, Task.PARAMETERS[8]);
                // Any stored value other than "true" or "false" falls back to checked, the same
                // default the constructor uses.
                if (temp.equals("true"))
                    ignoreLeadingWhitespaceCheck.setSelected(true);
                else if (temp.equals("false"))
                    ignoreLeadingWhitespaceCheck.setSelected(false);
                else
                    ignoreLeadingWhitespaceCheck.setSelected(true);

                temp = ReadData.getPar(path, Task.PARAMETERS[9]);

                // Here an unknown value falls back to unchecked, again matching the constructor's
                // default.
                if (temp.equals("true"))
                    useStrickQuotesCheck.setSelected(true);
                else if (temp.equals("false"))
                    useStrickQuotesCheck.setSelected(false);
                else
                    useStrickQuotesCheck.setSelected(false);

                loopDelayText.setText(ReadData.getPar(path, Task.PARAMETERS[10]));

            }
        }

        catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Commands are compared with the same localized MessagesGui strings used as the button labels,
     * so a button and its branch always share a key. Any exception in a handler is logged and the
     * dialog stays open.
     */
    public void actionPerformed(ActionEvent ae) {
        try {
            String cmd = ae.getActionCommand();
            if (cmd.equals(MessagesGui.getString("All.cancel"))) {
                cancel();
            } else if (cmd.equals(MessagesGui.getString("All.save"))) {
                save();
            } else if (cmd.equals(MessagesGui.getString("All.help"))) {
                new HelpFile("TaskTypes.CSV_LOOP");
            } else if (cmd.equals("browse")) {
                browse();
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Closes the dialog without writing anything.
     */
    void cancel() {
        this.dispose();
    }

    void browse() {
        new FilePathSelector(filepathText, 0, 138537);
    }

    /**
     * Starting from the existing properties when path is non-empty keeps any keys this dialog does
     * not set. The checks run in order: empty title, empty file path, then
     * TaskTree.checkValidTitle. Each failure returns early with the dialog still open and nothing
     * written.
     */
    void save() {
        try {

            Properties props = new Properties();

            if (path.length() > 0)
                props = UtilityMethods.loadProperties(path);

            String titleSelected = titleText.getText();

            if (titleSelected.equals("")) {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
                        MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (filepathText.getText().equals("")) {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("DirChange.entDirMsg"),
                        MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            // make sure the selected title is valid for this task
            if (!TaskTree.checkValidTitle(titleSelected, path, true))
                return;

            // An empty skipped-lines field is written back as "0", so the stored value is never
            // empty.
            if (linesSkippedText.getText().equals(""))
                linesSkippedText.setText("0");

            props.setProperty("Task.TASK_TITLE", titleSelected);
            props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
            props.setProperty("Task.TASK_TYPE", new String("TaskTypes.CSV_LOOP"));
            // PARAMETERS[0] receives the title as well, alongside Task.TASK_TITLE.
            props.setProperty(Task.PARAMETERS[0], titleText.getText());
            props.setProperty(Task.PARAMETERS[1], new String(filepathText.getText()));
            // This is the reverse of the translation in loadParms: the localized "none" text is
            // stored as the key "All.none".
            String task = taskCombo.getSelectedItem().toString();
            if (task.equals(Messages.getString("All.none")))
                task = "All.none";
            props.setProperty(Task.PARAMETERS[2], task);
            props.setProperty(Task.PARAMETERS[3], optionCombo.getSelectedItem().toString());
            props.setProperty(Task.PARAMETERS[4], new String(separatorCharacterText.getText()));
            props.setProperty(Task.PARAMETERS[5], quoteCharacterText.getText());
            props.setProperty(Task.PARAMETERS[6], escapeCharacterText.getText());
            props.setProperty(Task.PARAMETERS[7], linesSkippedText.getText());
            // Stored as "true" or "false", the two strings loadParms checks for.
            props.setProperty(Task.PARAMETERS[8], new Boolean(ignoreLeadingWhitespaceCheck.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[9], new Boolean(useStrickQuotesCheck.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[10], loopDelayText.getText());

            // The finished property set and the original path are both passed on, so the same call
            // serves new and existing tasks.
            TaskPane.updateTaskTable(props, path);

            // if called from TaskSequence then add new step to list
            if (parentFrame instanceof TaskSequence) {
                TaskSequence sequence = (TaskSequence) parentFrame;
                sequence.addNewStepToScript(titleText.getText());
            }

            // Reached only after every step above succeeds; an exception anywhere in the try is
            // logged and leaves the dialog open.
            this.dispose();

        } catch (Exception e) {
            Log.debug(e);
        }
    }

}
