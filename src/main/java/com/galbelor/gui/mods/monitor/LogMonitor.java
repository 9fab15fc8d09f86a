/*
 * A non-modal Swing dialog that edits the settings of a log-monitor task and writes them back
 * through the task table. The constructor builds the form and aligns its labels with struts. It
 * wires the buttons to actionPerformed, stores the path and calls loadData before showing the
 * dialog. actionPerformed dispatches on the button text to save, cancel, help or the file browser.
 * save validates the form and copies every field into a Properties object under the same
 * Task.PARAMETERS indexes (1 to 6) that loadData reads, so the two methods must stay in step.
 */
package com.galbelor.gui.mods.monitor;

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

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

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
 * This class reads data from a script file and displays it in a User
 * interface where the values can be changed.
 */
public class LogMonitor extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

    // Dialog bottom buttons
    //
    JButton cancelButton;

    JButton applyButton;

    JButton helpButton;

    JButton logFileButton;

    // Labels
    //
    JLabel titleLabel;

    JLabel logFileLabel;

    JLabel alertTermLabel;

    JLabel sepLabel;

    JLabel taskLabel;

    JLabel logDirectionLabel;

    JLabel logDateFormatLabel;

    // Text fields
    //
    public JTextField titleText;

    public JTextField alertTermText;

    public JTextField sepText;

    public JTextField logFileText;

    public JTextField logDateFormatText;

    JComboBox logDirectionBox;

    // Task to run
    //
    JComboBox taskCombo;

    String path;

    /**
     * Display strings for the direction combo; the task file stores the message key instead, which
     * loadData turns back into text with Messages.getString and save turns into a key with
     * Messages.getKey.
     */
    public static Object logDirectionItems[] = {
            Messages.getString("LogMonitorTask.NEW_ENTRY_BOTTOM"),
            Messages.getString("LogMonitorTask.NEW_ENTRY_TOP") };

    /**
     * Kept so that save can tell whether the dialog was opened from a TaskSequence and add the new
     * step there.
     */
    JFrame parentFrame;

    /**
     * Creates the dialog for editing a log monitor task.
     *
     * @param f the parent frame
     * @param path the path of the task file, or an empty string for a new task
     */
    public LogMonitor(JFrame f, String path) {
        // call super constructor
        // Create a non-modal Dialog
        //
        super(f, Messages.getString("TaskTypes.LOG_MONITOR"), false);
        parentFrame = f;
        // Set the size of the dialog
        //
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // Starting size is a fraction of the screen, e.g. a 1920x1080 screen gives 1920*17/20 =
        // 1632 by 1080*8/10 = 864.
        int frameWidth = scrnSize.width * 17 / 20;
        int frameHeight = scrnSize.height * 8 / 10;
        setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
        // Create a BorderLayout manager for the content pane
        //
        getContentPane().setLayout(new BorderLayout(10, 5));
        // Initialize buttons
        //
        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        logFileButton = new JButton(Images.DIR24);

        // The button shows only an icon and has no text, so it gets an explicit command that
        // actionPerformed can match; the other buttons are matched by their label text.
        logFileButton.setActionCommand("logFileBrowse");
        logFileButton.setBorderPainted(false);

        // Initialize Labels
        //
        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),
                SwingConstants.RIGHT);
        logFileLabel = new JLabel(MessagesGui.getString("LogMonitor.logFileLabel"),
                SwingConstants.RIGHT);
        alertTermLabel = new JLabel(MessagesGui
                .getString("LogMonitor.alertTermLabel"), SwingConstants.RIGHT);
        sepLabel = new JLabel(MessagesGui.getString("TextSearch.separatorLabel"),
                SwingConstants.RIGHT);
        logDateFormatLabel = new JLabel(MessagesGui
                .getString("LogMonitor.logDateFormatLabel"),
                SwingConstants.RIGHT);
        logDirectionLabel = new JLabel(MessagesGui
                .getString("LogMonitor.logDirectionLabel"), SwingConstants.RIGHT);
        taskLabel = new JLabel(MessagesGui.getString("Variables.taskLabel"),
                SwingConstants.RIGHT);
        // Initialize Start Panel TextFields
        //
        titleText = new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
        logFileText = new JTextField(25);
        logFileText.addMouseListener(new CopyPasteClipboard(logFileText));
        alertTermText = new JTextField(25);
        alertTermText.addMouseListener(new CopyPasteClipboard(alertTermText));
        sepText = new JTextField(3);
        logDateFormatText = new JTextField(45);
        logDateFormatText.addMouseListener(new CopyPasteClipboard(logDateFormatText));
        // Initialize Task to run combo
        //
        taskCombo = GuiUtils.createTaskListComboBox();
        // Editable so a task name not in the list can be typed; save reads whatever
        // getSelectedItem returns, typed or chosen.
        taskCombo.setEditable(true);

        // Initialize JComboBox
        //
        logDirectionBox = new JComboBox(logDirectionItems);
        // Create the box panel for the buttons
        //
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(applyButton);
        p1.add(cancelButton);
        p1.add(helpButton);
        p1.add(new FeedBack(this.getClass().getName()).getButton());

        int strut = 5;
        // The widest of these labels sets the column width; each row's strut is strut minus its
        // own label width plus this maximum, so every label plus strut spans biggestLabelSize + 5
        // pixels and the fields line up, e.g. with a 120-pixel maximum an 80-pixel label gets a
        // 45-pixel strut.
        int biggestLabelSize = Math.max(alertTermLabel.getPreferredSize().width,
                titleLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, logFileLabel
                .getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, logDateFormatLabel
                .getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, taskLabel
                .getPreferredSize().width);

        // Create the Start Panel
        //
        JPanel p2 = new JPanel(new BorderLayout());

        JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p14.add(titleLabel);
        p14.add(Box.createHorizontalStrut(strut
                - titleLabel.getPreferredSize().width + biggestLabelSize));
        p14.add(titleText);
        p2.add(p14, BorderLayout.WEST);

        // Two stacked rows at the top: the button bar first, then the title row.
        JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 0));
        p3.add(p1);
        p3.add(p2);
        getContentPane().add(p3, BorderLayout.NORTH);

        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(logFileLabel);
        p4.add(Box.createHorizontalStrut(strut
                - logFileLabel.getPreferredSize().width + biggestLabelSize));
        p4.add(logFileText);
        p4.add(GuiUtils.getVariableLabel());
        p4.add(logFileButton);
        
        JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p6.add(logDateFormatLabel);
        p6.add(Box.createHorizontalStrut(strut
                - logDateFormatLabel.getPreferredSize().width + biggestLabelSize));
        p6.add(logDateFormatText);
        p6.add(GuiUtils.getVariableLabel());

        JPanel p6a = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p6a.add(alertTermLabel);
        p6a.add(Box
                .createHorizontalStrut(strut
                        - alertTermLabel.getPreferredSize().width
                        + biggestLabelSize));
        p6a.add(alertTermText);
        p6a.add(GuiUtils.getVariableLabel());
        p6a.add(Box.createHorizontalStrut(strut));
        p6a.add(sepLabel);
        p6a.add(sepText);

        JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5b.add(logDirectionLabel);
        p5b.add(Box.createHorizontalStrut(strut
                - logDirectionLabel.getPreferredSize().width + biggestLabelSize));
        p5b.add(logDirectionBox);

        JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p7.add(taskLabel);
        p7.add(Box.createHorizontalStrut(strut
                - taskLabel.getPreferredSize().width + biggestLabelSize));

        p7.add(taskCombo);
        p7.add(HelpFile.addComponentHelp("tasktorun"));

        // One grid row per setting, in the order log file, alert term, date format, direction and
        // task; a new row needs the row count raised.
        JPanel p11 = new JPanel(new GridLayout(5, 1, 5, 0));
        p11.add(p4);
        p11.add(p6a);
        p11.add(p6);
        p11.add(p5b);
        p11.add(p7);
        getContentPane().add(p11, BorderLayout.CENTER);

        // Add the listeners to all working components
        //
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);
        logFileButton.addActionListener(this);

        // Default value
        sepText.setText("^");
        // Load the data for the selected path
        //
        this.path = path;
        // path must be assigned before loadData, which reads it; for an existing task the stored
        // separator replaces the "^" default set just above.
        loadData();

        pack();
        GuiUtils.centerMe(this);
        // The dialog is non-modal, so setVisible returns at once and the help system and close
        // listener below are installed after it appears.
        setVisible(true);

        // Init. context help system
        new HelpFile(this);

        // add window listener for closing
        addWindowListener(new WindowAdapter() {
            // Closing from the window frame takes the same path as the Cancel button, discarding
            // unsaved edits.
            public void windowClosing(WindowEvent e) {
                cancel();
            }

        });
    }

    /**
     * Load the parameters of the selected task to the screen components
     */
    public void loadData() {
        // An empty path means a new task, so the fields keep their defaults; path must not be
        // null, since length() is called on it.
        if (path.length() > 0) {
            titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
            // An existing task's title cannot be edited here, so save checks the unchanged title
            // against the same path.
            titleText.setEnabled(false);
            logFileText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
            logDateFormatText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
            alertTermText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
            sepText.setText(ReadData.getPar(path, Task.PARAMETERS[4]));
            // The file holds a message key; translating it gives one of the logDirectionItems
            // strings, and a value that matches no entry leaves the current selection unchanged
            // because the combo is not editable.
            logDirectionBox
                    .setSelectedItem(Messages.getString(ReadData.getPar(path,
                            Task.PARAMETERS[5])));
            String task = ReadData.getPar(path, Task.PARAMETERS[6]);
            // "All.none" is stored as a key and shown in the user's language; save reverses this
            // mapping.
            if (task.equals("All.none"))
                task = Messages.getString("All.none");
            taskCombo.setSelectedItem(task);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent ae) {
        // Any exception from a handler is logged at debug level and swallowed, so the dialog stays
        // open.
        try {
            String cmd = ae.getActionCommand();
            if (cmd.equals(MessagesGui.getString("All.cancel"))) {
                cancel();
            } else if (cmd.equals(MessagesGui.getString("All.save"))) {
                save();
            } else if (cmd.equals(MessagesGui.getString("All.help"))) {
                new HelpFile("TaskTypes.LOG_MONITOR");
            } else if (cmd.equals("logFileBrowse")) {
                logFileBrowse();
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Close the window
     */
    public void cancel() {
        dispose();
    }

    public void logFileBrowse() {
        new FilePathSelector(logFileText, 0, 51194);
    }

    /**
     * Write the data from the screen to the script file
     */
    public void save() {
    	try {
    		Properties props = new Properties();
    		// Starting from the existing file keeps any keys this dialog does not overwrite; a new
    		// task starts from an empty set.
    		if (path.length() > 0) props = UtilityMethods.loadProperties(path);
    		String titleSelected = titleText.getText();
    		// Checks run in order and each failure returns before anything is written, leaving the
    		// dialog open; only the title, date format and alert term are required, while the log
    		// file and separator may be saved empty.
    		if (titleSelected.equals("")) {
    			JOptionPane.showMessageDialog(null,
    					MessagesGui.getString("All.pleaseEnterTitle"),
    					MessagesGui.getString("All.error"),
    					JOptionPane.ERROR_MESSAGE);
    			return;
    		} else if (!TaskTree.checkValidTitle(titleSelected,path,true)) {
    			return;
    		}
    		if (logDateFormatText.getText().equals("")) {
    			JOptionPane.showMessageDialog(null,
    					MessagesGui.getString("LogMonitor.dateFormatRequired"),
    					MessagesGui.getString("All.error"),
    					JOptionPane.ERROR_MESSAGE);
    			return;
    		}
    		if (alertTermText.getText().equals("")) {
    			JOptionPane.showMessageDialog(null,
    					MessagesGui.getString("LogMonitor.alertTermRequired"),
    					MessagesGui.getString("All.error"),
    					JOptionPane.ERROR_MESSAGE);
    			return;
    		}
    		// The comment is fetched by path, so an edited task carries its stored comment into
    		// the rewritten properties.
    		props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
    		props.setProperty("Task.TASK_TYPE", new String(
    				"TaskTypes.LOG_MONITOR"));
    		props.setProperty("Task.TASK_TITLE", titleText.getText());
    		// The title is written under both Task.TASK_TITLE and PARAMETERS[0]; loadData reads
    		// only Task.TASK_TITLE.
    		props.setProperty(Task.PARAMETERS[0], titleText.getText());
    		props.setProperty(Task.PARAMETERS[1], logFileText.getText());
    		props.setProperty(Task.PARAMETERS[2], logDateFormatText.getText());
    		props.setProperty(Task.PARAMETERS[3], alertTermText.getText());
    		props.setProperty(Task.PARAMETERS[4], sepText.getText());
    		// The selected display text is mapped back to its message key, the form loadData
    		// expects when it reads the file.
    		props.setProperty(Task.PARAMETERS[5], Messages.getKey(logDirectionBox
    				.getSelectedItem().toString()));

    		// Task property
    		//
    		String task = taskCombo.getSelectedItem().toString();
    		// The localized "none" entry is stored as the key "All.none" so loadData can recognise
    		// it.
    		if (task.equals(Messages.getString("All.none")))
    			task = "All.none";
    		props.setProperty(Task.PARAMETERS[6], task);
    		// Passing the original path lets the table tell a new task (empty path) from an edited
    		// one.
    		TaskPane.updateTaskTable(props, path);
    		// When the parent is a task sequence, the title is appended as a step, for new and
    		// edited tasks alike.
    		if (parentFrame instanceof TaskSequence) {
    			TaskSequence vs = (TaskSequence) parentFrame;
    			vs.addNewStepToScript(titleText.getText());
    		}
    		// The dialog closes only after a successful save; an exception skips this and is
    		// logged below.
    		dispose();
    	} catch (Exception e) {
    		Log.debug(e);
    	}
    }
}
