/*
 * Swing dialog that creates or edits a wake-up task, where the user picks one of three wake-up
 * actions from a combo box. The box shows localized texts. Save converts the chosen text back to
 * its message key with Messages.getKey, and loadData maps a stored key back to text with
 * Messages.getString, so the stored value does not depend on the display language. The constructor
 * lays out the buttons, the title row and the option row, loads existing data, then shows the
 * dialog. Save checks the title, writes the task properties to TaskPane.updateTaskTable, notifies
 * a TaskSequence owner and closes.
 */
package com.galbelor.gui.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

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

public class Wakeup extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    JButton cancelButton;

    JButton applyButton;

    JButton helpButton;

    JLabel titleLabel;

    JLabel optionLabel;

    JTextField titleText;

    JComboBox optionBox;

    /**
     * An empty string marks a new task; any other value makes loadData select the stored option
     * and lock the title.
     */
    String path;

    /**
     * Display texts of the three options. These strings, not the keys, are the combo items, so
     * loadData has to produce the same text to select one.
     */
    Object[] optionItems = { Messages.getString("WakeupTask.MOUSE_MOVE"), Messages.getString("WakeupTask.KEY_STROKE"),
            Messages.getString("WakeupTask.MOUSE_CLICK") };

    JFrame parentFrame;

    public Wakeup(JFrame frame, String path) {
        super(frame, Messages.getString("TaskTypes.WAKE_UP"), false);

        this.parentFrame = frame;

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // For a 1366x768 screen: 1366*17/20 = 1161 wide and 768*8/10 = 614 high after integer
        // division; pack() later resizes the dialog to its preferred size.
        int frameWidth = scrnSize.width * 17 / 20;
        int frameHeight = scrnSize.height * 8 / 10;
        setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
        getContentPane().setLayout(new BorderLayout(10, 5));

        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
        optionLabel = new JLabel(MessagesGui.getString("Wakeup.wakeupOption"), SwingConstants.RIGHT);
        titleText = new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
        optionBox = new JComboBox<>(optionItems);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);
        // The feedback button is built from this class's name.
        buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());

        // Find the biggest label size so can line up
        int strut = 5;
        // The title field and the combo box must start at the same x, so each label is padded out
        // to the widest one.
        int biggestLabelSize = Math.max(optionLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);

        JPanel titlePanel = new JPanel(new BorderLayout());
        JPanel titleRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        titleRowPanel.add(titleLabel);
        // With a 60px title label and a 110px option label, this strut is 5 - 60 + 110 = 55,
        // making label plus strut 115.
        titleRowPanel.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
        titleRowPanel.add(titleText);
        titlePanel.add(titleRowPanel, BorderLayout.WEST);

        JPanel northPanel = new JPanel(new GridLayout(2, 1, 5, 0));
        northPanel.add(buttonPanel);
        northPanel.add(titlePanel);
        getContentPane().add(northPanel, BorderLayout.NORTH);

        // ////////////////////CENTER PANEL
        JPanel optionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        optionPanel.add(optionLabel);
        // In that example the option label is the widest, so its strut is 5 - 110 + 110 = 5, again
        // totalling 115.
        optionPanel.add(Box.createHorizontalStrut(strut - optionLabel.getPreferredSize().width + biggestLabelSize));
        optionPanel.add(optionBox);

        getContentPane().add(optionPanel, BorderLayout.CENTER);

        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);

        this.path = path;
        loadData();

        pack();
        GuiUtils.centerMe(this);
        setVisible(true);
        new HelpFile(this);

        // The title-bar close goes through cancel, the same as the Cancel button.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
    }

    public void loadData() {
        if (path.length() > 0) {
            titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
            // The title is locked while editing, so save keeps the existing title.
            titleText.setEnabled(false);
            // Converts the stored key to display text, for example WakeupTask.MOUSE_CLICK to its
            // localized label. setSelectedItem on this non-editable box ignores text that is not
            // one of optionItems, which leaves the previous selection in place.
            String option = Messages.getString(ReadData.getPar(path, Task.PARAMETERS[1]));
            optionBox.setSelectedItem(option);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // Commands are the button labels, matched against the same message keys used to build
            // the buttons.
            String cmd = event.getActionCommand();

            if (cmd.equals(MessagesGui.getString("All.cancel"))) {
                cancel();
            } else if (cmd.equals(MessagesGui.getString("All.save"))) {
                save();
            } else if (cmd.equals(MessagesGui.getString("All.help"))) {
                new HelpFile("TaskTypes.WAKE_UP");
            }
        } catch (Exception e) {
            // Failures are only logged, and the dialog stays as it is.
            Log.debug(e);
        }
    }

    public void cancel() {
        dispose();
    }

    public void save() {
        try {
            String comment;
            String taskType;
            Properties props = new Properties();

            // When editing, it starts from the stored properties, so keys not set below are kept.
            if (path.length() > 0) {
                props = UtilityMethods.loadProperties(path);
            }

            String titleSelected = titleText.getText();

            // An empty title shows an error and returns, keeping the dialog open for correction.
            if (titleSelected.equals("")) {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui
                        .getString("All.error"), JOptionPane.ERROR_MESSAGE);
                return;
            } else if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
                return;
            }

            comment = TaskTree.getTaskComment(path);
            props.setProperty("Task.COMMENT", comment);

            taskType = new String("TaskTypes.WAKE_UP");
            props.setProperty("Task.TASK_TYPE", taskType);
            props.setProperty("Task.TASK_TITLE", titleText.getText());

            props.setProperty(Task.PARAMETERS[0], titleText.getText());

            // The box starts with its first item selected and has no empty entry, so a selection
            // is present here.
            String option = optionBox.getSelectedItem().toString();

            // Stores the message key rather than the display text, so loadData can map it back in
            // any language.
            props.setProperty(Task.PARAMETERS[1], Messages.getKey(option));
            TaskPane.updateTaskTable(props, path);

            // Only a TaskSequence owner receives the saved title as a new script step.
            if (parentFrame instanceof TaskSequence) {
                TaskSequence taskSequence = (TaskSequence) parentFrame;
                taskSequence.addNewStepToScript(titleText.getText());
            }

            dispose();
        } catch (Exception e) {
            // Exceptions are logged and skip dispose, leaving the dialog open.
            Log.debug(e);
        }
    }
}
