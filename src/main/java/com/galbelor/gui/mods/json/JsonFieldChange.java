/*
 * Builds a modeless Swing dialog that edits the settings of a JSON field-change task: a JSON
 * filepath or URL, a field name and a task to run, stored under a task title. The constructor lays
 * out the form, calls loadData to fill it from an existing task file when path is non-empty, then
 * packs and shows it. Every button reports to actionPerformed, which dispatches on the action
 * command. save copies the fields into a Properties object and passes it to
 * TaskPane.updateTaskTable. listFields reads field names from the JSON source on a SwingWorker
 * thread and lets the user pick one into the field name box.
 */
package com.galbelor.gui.mods.json;

import com.fasterxml.jackson.core.JsonParser;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.json.JsonUtils;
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
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

/**
 * Dialog to define a task that watches a field in a Json file.
 */
public class JsonFieldChange extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    JButton cancelButton;
    JButton applyButton;
    JButton helpButton;
    JButton jsonFilepathBrowseButton;
    JButton jsonFieldSearchButton;
    JLabel titleLabel;
    JLabel taskLabel;
    JLabel jsonFilepathLabel;
    JLabel fieldNameLabel;
    JTextField titleText;
    JTextField jsonFilepathText;
    JTextField fieldNameText;
    /**
     * Holds task choices as display strings; the "none" entry is shown translated but stored as
     * the key "All.none" (see loadData and save).
     */
    JComboBox taskCombo;
    /**
     * Task data file for an existing task, or an empty string for a new one; loadData and save
     * both branch on its length.
     */
    String path;
    /**
     * Kept so save can tell whether the dialog was opened from a TaskSequence and add the new step
     * there.
     */
    JFrame parentFrame;

    /**
     * Creates the dialog
     *
     * @param f JFrame
     * @param path String
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public JsonFieldChange(JFrame f, String path) {
        // The false argument makes the dialog modeless, so the constructor returns as soon as the
        // dialog is shown.
        super(f, Messages.getString("TaskTypes.JSON_FIELD_CHANGE"), false);
        parentFrame = f;
        this.setBounds(new Rectangle(0, 0, 350, 250));
        this.getContentPane().setLayout(new BorderLayout(5, 5));

        // Create buttons
        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        jsonFilepathBrowseButton = new JButton(Images.LOG_ACT24);
        jsonFilepathBrowseButton.setBorderPainted(false);
        // Icon-only buttons have no text, so an explicit action command is set for actionPerformed
        // to match on.
        jsonFilepathBrowseButton.setActionCommand("browse");
        jsonFieldSearchButton = new JButton(Images.SEARCH24);
        jsonFieldSearchButton.setBorderPainted(false);
        jsonFieldSearchButton.setActionCommand("listFields");

        // Create labels
        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
        fieldNameLabel = new JLabel("Field Name", JLabel.RIGHT);
        jsonFilepathLabel = new JLabel("Filepath or URL", JLabel.RIGHT);
        taskLabel = new JLabel(MessagesGui.getString("Variables.taskLabel"), JLabel.RIGHT);

        // Create text fields
        titleText = new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
        fieldNameText = new JTextField(30);
        fieldNameText.addMouseListener(new CopyPasteClipboard(fieldNameText));
        jsonFilepathText = new JTextField(30);

        // Create combo boxes
        taskCombo = GuiUtils.createTaskListComboBox();

        // Button panel
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(applyButton);
        p1.add(cancelButton);
        p1.add(helpButton);
        p1.add(new FeedBack(this.getClass().getName()).getButton());

        // Adjust preferred size of labels, so they look better side by side
        int strut = 5;
        // Finds the widest of the four labels so every row can be padded to the same width and the
        // input boxes line up.
        int biggestLabelSize = Math.max(taskLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(fieldNameLabel.getPreferredSize().width, biggestLabelSize);
        biggestLabelSize = Math.max(jsonFilepathLabel.getPreferredSize().width, biggestLabelSize);

        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2.add(titleLabel);
        // Pads each label out to the widest one plus 5 pixels: with a widest label of 90 and this
        // label at 60, the strut is 5 - 60 + 90 = 35, so the text box starts at 95 like every
        // other row.
        p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
        p2.add(titleText);

        JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 5));
        p3.add(p1);
        p3.add(p2);

        this.getContentPane().add(p3, BorderLayout.NORTH);

        // Format jsonFilepathText
        JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p8.add(jsonFilepathLabel);
        p8.add(Box.createHorizontalStrut(strut - jsonFilepathLabel.getPreferredSize().width + biggestLabelSize));
        p8.add(jsonFilepathText);
        p8.add(GuiUtils.getVariableLabel());
        p8.add(jsonFilepathBrowseButton);

        JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p9.add(fieldNameLabel);
        p9.add(Box.createHorizontalStrut(strut - fieldNameLabel.getPreferredSize().width + biggestLabelSize));
        p9.add(fieldNameText);
        p9.add(jsonFieldSearchButton);

        JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5b.add(taskLabel);
        p5b.add(Box.createHorizontalStrut(strut - taskLabel.getPreferredSize().width + biggestLabelSize));
        p5b.add(taskCombo);
        p5b.add(HelpFile.addComponentHelp("tasktorun"));

        JPanel p7 = new JPanel(new GridLayout(3, 1, 5, 5));
        p7.add(p8);
        p7.add(p9);
        p7.add(p5b);
        this.getContentPane().add(p7, BorderLayout.CENTER);

        helpButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        jsonFilepathBrowseButton.addActionListener(this);
        jsonFieldSearchButton.addActionListener(this);

        // path must be set before loadData runs, because loadData reads it to decide whether to
        // fill the form.
        this.path = path;
        loadData();

        // Packing after loadData sizes the window to the loaded text, replacing the 350 by 250
        // bounds set earlier.
        pack();

        GuiUtils.centerMe(this);
        this.setVisible(true);
        new HelpFile(this);
        GuiUtils.addEscapeListener(this);
    }

    /**
     * Load the text fields using the data file
     */
    public void loadData() {
        // A new task (empty path) leaves every field blank.
        if (path.length() > 0) {
            titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
            // The title cannot be edited for an existing task, so save always writes back under
            // the same title.
            titleText.setEnabled(false);
            jsonFilepathText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
            fieldNameText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));            
            String task = ReadData.getPar(path, Task.PARAMETERS[3]);
            // The file stores the untranslated key; it is swapped for the localized text so it
            // matches the combo entry that setSelectedItem looks for.
            if (task.equals("All.none")) {
            	task = Messages.getString("All.none");
            }
            taskCombo.setSelectedItem(task);
        }
    }

    /**
     * Memory clean up method
     *
     * @throws Throwable Throwable
     */
    @Override
    public void finalize() throws Throwable {
        // Releases the window resources if the dialog object is finalized without having been
        // disposed.
        dispose();
    }

    /**
     * Event handler
     *
     * @param ae ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            // Buttons without an explicit action command report their label text, so Save, Cancel
            // and Help are matched against the same localized strings used to create them.
            String cmd = ae.getActionCommand();
            if (cmd.equals(MessagesGui.getString("All.cancel"))) {
                cancel();
            } else if (cmd.equals(MessagesGui.getString("All.save"))) {
                save();
            } else if (cmd.equals(MessagesGui.getString("All.help"))) {
                new HelpFile("TaskTypes.JSON_FIELD_CHANGE");
            } else if (cmd.equals("browse")) {
                browse();
            } else if (cmd.equals("listFields")) {
            	listFields();
            }
        } catch (Exception e) {
            // Any exception from the chosen action is logged and the dialog stays open.
            Log.debug(e);
        }
    }

    /**
     * Cancels entry
     */
    public void cancel() {
        this.dispose();
    }

    /**
     * Saves task data
     */
    public void save() {
        try {
            Properties props = new Properties();
            // Starting from the existing file's properties keeps any keys this dialog does not
            // set.
            if (path.length() > 0) {
                props = UtilityMethods.loadProperties(path);
            }

            // The title is validated first; if it is empty or rejected by
            // TaskTree.checkValidTitle, save returns without writing anything and the dialog stays
            // open.
            String titleSelected = titleText.getText();

            // Check title is filled in
            if (titleSelected.equals("")) {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
                return;
            } else if (TaskTree.checkValidTitle(titleSelected, path, true) == false) {
                return;
            }

            props.setProperty("Task.TASK_TITLE", titleSelected);
            // The comment is fetched through TaskTree using path rather than taken from a field on
            // this form.
            props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
            props.setProperty("Task.TASK_TYPE", new String("TaskTypes.JSON_FIELD_CHANGE"));
            // Parameter 0 repeats the title; parameters 1 to 3 hold the filepath, field name and
            // task to run, the same slots loadData reads.
            props.setProperty(Task.PARAMETERS[0], titleText.getText());
            props.setProperty(Task.PARAMETERS[1], new String(jsonFilepathText.getText()));
            props.setProperty(Task.PARAMETERS[2], new String(fieldNameText.getText()));
            // Allow user to select none for the task, and convert back to property value to maintain translations
            String task = taskCombo.getSelectedItem().toString();
            if (task.equals(Messages.getString("All.none"))) {
                task = "All.none";
            }
            props.setProperty(Task.PARAMETERS[3], task);
            
            // The finished properties are handed over together with path; for a new task path is
            // still an empty string here.
            TaskPane.updateTaskTable(props, path);

            // If called from Task Sequence, need to add task to current sequence
            if (parentFrame instanceof TaskSequence) {
                TaskSequence vs = (TaskSequence) parentFrame;
                vs.addNewStepToScript(titleText.getText());
            }

            // The dialog closes only after a successful save; an exception skips this and leaves
            // the form open.
            this.dispose();
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Browse for a file to set filepath
     */
    public void browse() {
        // Define JFileChooser
        JFileChooser chooser = new JFileChooser();

        // Set chooser properties
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // Show file chooser
        int returnVal = chooser.showOpenDialog(this);

        // Only changes when "Accept" is clicked
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Only an accepted choice overwrites the filepath box; cancelling the chooser keeps
            // the current text.
            String dir = chooser.getSelectedFile().getPath();
            jsonFilepathText.setText(dir);
        }
    }

    /**
     * Reads the field names from the Json source in the background and lets the user pick one
     */
    private void listFields() {
        String filepath = jsonFilepathText.getText();
        // An empty box is rejected before any background work starts.
        if (filepath.length() == 0) {
            JOptionPane.showMessageDialog(this, "Please enter JSON filepath or URL starting with http");
            return;
        }
        // The JSON read runs off the event thread so a slow file or URL does not freeze the
        // dialog; doInBackground fills list and errorMessage, and done reads them back on the
        // event thread.
        final SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
            String errorMessage = "";
            ArrayList<String> list = new ArrayList<>();

            @Override
            public Void doInBackground() {
                JsonUtils ju = new JsonUtils();
                // A null parser means the source could not be opened or parsed, which ends the
                // background work with an error message and an empty list.
                JsonParser parser = ju.getJsonParser(filepath);
                if (parser == null) {
                    errorMessage = "ERROR:  failed to parse JSON file.  Please confirm that filepath or URL is correct, and points to a Valid JSON file.";
                    return null;
                }
                // A successful read that returns no names sets a message instead, since done
                // treats an empty list as failure.
                list = ju.getFieldNames(parser);
                if (list.size() == 0) {
                    errorMessage = "No fields found in file.";
                    return null;
                }
                return null;
            }

            @Override
            public void done() {
                // A non-empty list opens a picker whose first entry is preselected; otherwise
                // errorMessage is shown.
                if (list.size() > 0) {
                    String[] fields = list.toArray(new String[list.size()]);
                    String selectedField = (String) JOptionPane.showInputDialog(JsonFieldChange.this, "Select Field", "Field", JOptionPane.QUESTION_MESSAGE, null, fields, fields[0]);
                    // A null result means the picker was cancelled, so the field name box keeps
                    // its current text.
                    if (selectedField != null) {
                        fieldNameText.setText(selectedField);
                    }
                } else {
                    JOptionPane.showMessageDialog(JsonFieldChange.this, errorMessage);
                }
            }
        };
        // execute the task
        worker.execute();

    }
}
