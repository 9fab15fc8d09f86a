/*
 * Swing dialog that creates or edits a message task, made of a title and free text typed in a
 * line-wrapping area. Line breaks in the text are stored as the *EOL* token, and loadData turns
 * them back into line breaks when path names an existing task. The constructor builds a Save and
 * Cancel row, the title row and the text area, then loads the data, packs, centers and shows the
 * dialog. Save validates the title, fills a Properties set, hands it to TaskPane.updateTaskTable,
 * notifies a TaskSequence owner and disposes the dialog.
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
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Message extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    JButton cancelButton;

    JButton applyButton;

    JLabel titleLabel;

    JTextField titleText;

    JTextArea messageText;

    /**
     * An empty string means a new task; otherwise loadData reads this task and save starts from
     * its stored properties.
     */
    String path;

    JFrame parentFrame;

    public Message(JFrame frame, String path) {
        super(frame, Messages.getString("TaskTypes.MESSAGE"), false);

        this.parentFrame = frame;

        setBounds(new Rectangle(0, 0, 350, 250));
        getContentPane().setLayout(new BorderLayout(10, 10));

        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
        titleText = new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

        messageText = new JTextArea(5, 10);
        // Wrapping is visual only. The text keeps just the line breaks the user typed, and only
        // those become *EOL* on save.
        messageText.setLineWrap(true);

        JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 10, 10));
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);

        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        titlePanel.add(titleLabel);
        titlePanel.add(titleText);

        JPanel northPanel = new JPanel(new GridLayout(2, 1, 10, 10));
        northPanel.add(buttonPanel);
        northPanel.add(titlePanel);

        getContentPane().add(northPanel, BorderLayout.NORTH);

        // //////////////////////////CENTER PANEL
        JPanel centerPanel = new JPanel(new GridLayout(1, 1, 10, 10));
        centerPanel.add(messageText);

        getContentPane().add(centerPanel, BorderLayout.CENTER);

        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);

        this.path = path;
        loadData();

        pack();
        GuiUtils.centerMe(this);
        setVisible(true);
        new HelpFile(this);
    }

    public void loadData() {
        if (path.length() > 0) {
            titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
            // The title is locked while editing, so the task keeps the title it was saved under.
            titleText.setEnabled(false);

            // For example, a stored value Hello*EOL*World is shown as two lines.
            String messageString = UtilityMethods.replaceString(ReadData.getPar(path, Task.PARAMETERS[1]), "*EOL*", "\n");
            messageText.setText(messageString);
        }
    }

    @Override
    public void finalize() throws Throwable {
        dispose();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Commands are the button labels, so the checks must use the same message keys as the
        // buttons.
        String cmd = event.getActionCommand();

        if (cmd.equals(MessagesGui.getString("All.cancel"))) {
            cancel();
        } else if (cmd.equals(MessagesGui.getString("All.save"))) {
            save();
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

            // When editing, it starts from the stored properties, so keys not set below keep their
            // values.
            if (path.length() > 0) {
                props = UtilityMethods.loadProperties(path);
            }

            String titleSelected = titleText.getText();
            // An empty title shows an error and returns without closing; whitespace-only text
            // passes this check.
            if (titleSelected.equals("")) {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui
                        .getString("All.error"), JOptionPane.ERROR_MESSAGE);
                return;
            } else if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
                return;
            }

            comment = TaskTree.getTaskComment(path);
            props.setProperty("Task.COMMENT", comment);

            taskType = new String("TaskTypes.MESSAGE");
            props.setProperty("Task.TASK_TYPE", taskType);
            props.setProperty("Task.TASK_TITLE", titleText.getText());

            // The title is written both as Task.TASK_TITLE and as the first parameter.
            props.setProperty(Task.PARAMETERS[0], titleText.getText());
            // The inverse of loadData: every typed line break becomes *EOL* before storing.
            String messageString = UtilityMethods.replaceString(messageText.getText(), "\n", "*EOL*");
            props.setProperty(Task.PARAMETERS[1], new String(messageString));
            TaskPane.updateTaskTable(props, path);

            // When the owner is a TaskSequence, the saved title is added to its script as a new
            // step.
            if (parentFrame instanceof TaskSequence) {
                TaskSequence taskSequence = (TaskSequence) parentFrame;
                taskSequence.addNewStepToScript(titleText.getText());
            }

            dispose();
        } catch (Exception e) {
            // Exceptions are only logged, and dispose is skipped, so the dialog stays open.
            Log.debug(e);
        }
    }
}
