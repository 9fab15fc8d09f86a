/*
 * Swing dialog that creates or edits a key-strokes task, whose commands are typed as multi-line
 * text in a scrollable area. Line breaks are stored as the *EOL* token so the text fits in one
 * property value, and loadData turns the token back into line breaks when an existing task is
 * opened. The constructor lays out the action buttons, a feedback button, the title row and the
 * text area, then calls loadData. Save checks the title, fills a Properties set, passes it to
 * TaskPane.updateTaskTable and, for a TaskSequence owner, adds the title as a script step.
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class KeyStrokes extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    JButton cancelButton;

    JButton applyButton;

    JButton helpButton;

    JLabel titleLabel;

    JTextField titleText;

    JTextArea commandsText;

    /**
     * An empty string marks a new task; any other value makes loadData fill the fields and lock
     * the title.
     */
    String path;

    JFrame parentFrame;

    public KeyStrokes(JFrame frame, String path) {
        super(frame, Messages.getString("TaskTypes.KEY_STROKES"), false);

        this.parentFrame = frame;

        // Starting size of 350 by 250; pack() below replaces it with the preferred layout size.
        setBounds(new Rectangle(0, 0, 350, 250));
        getContentPane().setLayout(new BorderLayout(10, 10));

        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        helpButton = new JButton(MessagesGui.getString("All.help"));
        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
        titleText = new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
        // Five rows by ten columns set the area's preferred size, which pack uses.
        commandsText = new JTextArea(5, 10);

        JScrollPane commandPane = new JScrollPane(commandsText);

        JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 10, 10));
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        // With rows fixed at 1, GridLayout derives the column count from the number of components,
        // so all four buttons sit in one row.
        buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());

        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        titlePanel.add(titleLabel);
        titlePanel.add(titleText);

        JPanel northPanel = new JPanel(new GridLayout(2, 1, 10, 10));
        northPanel.add(buttonPanel);
        northPanel.add(titlePanel);

        getContentPane().add(northPanel, BorderLayout.NORTH);
        // //////////////////CENTER PANEL
        JPanel centerPanel = new JPanel(new GridLayout(1, 1, 10, 10));
        centerPanel.add(commandPane);

        getContentPane().add(centerPanel, BorderLayout.CENTER);

        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);

        this.path = path;
        loadData();

        pack(); // so all the components will fit into the window.
        GuiUtils.centerMe(this);
        setVisible(true);
        new HelpFile(this);
    }

    public void loadData() {
        if (path.length() > 0) {
            titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
            titleText.setEnabled(false);
            // Stored commands use *EOL* in place of line breaks; for example, a*EOL*b is shown as
            // two lines, a and b.
            String messageString = UtilityMethods.replaceString(ReadData.getPar(path, Task.PARAMETERS[1]), "*EOL*", "\n");
            commandsText.setText(messageString);
        }
    }

    /**
     * Calls dispose if the garbage collector finalizes this dialog.
     */
    @Override
    public void finalize() throws Throwable {
        dispose();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Action commands are the buttons' labels, so each check must use the same message key as
        // the matching button text.
        String cmd = event.getActionCommand();

        if (cmd.equals(MessagesGui.getString("All.cancel"))) {
            cancel();
        } else if (cmd.equals(MessagesGui.getString("All.save"))) {
            save();
        } else if (cmd.equals(MessagesGui.getString("All.help"))) {
            new HelpFile("TaskTypes.KEY_STROKES");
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

            // When editing, keys already stored for the task are kept unless they are set below.
            if (path.length() > 0) {
                props = UtilityMethods.loadProperties(path);
            }

            String titleSelected = titleText.getText();

            // An empty title shows an error and returns with the dialog still open.
            if (titleSelected.equals("")) {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui
                        .getString("All.error"), JOptionPane.ERROR_MESSAGE);
                return;
            } else if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
                return;
            }

            comment = TaskTree.getTaskComment(path);
            props.setProperty("Task.COMMENT", comment);

            taskType = "TaskTypes.KEY_STROKES";
            props.setProperty("Task.TASK_TYPE", taskType);
            // Uses titleSelected, which was read before the checks; it holds the same text as the
            // field reads below.
            props.setProperty("Task.TASK_TITLE", titleSelected);

            props.setProperty(Task.PARAMETERS[0], titleText.getText());
            // The inverse of loadData: every typed line break becomes *EOL*, so the whole command
            // list is stored as one property value.
            String commandString = UtilityMethods.replaceString(commandsText.getText(), "\n", "*EOL*");
            props.setProperty(Task.PARAMETERS[1], commandString);

            TaskPane.updateTaskTable(props, path);

            // Only a TaskSequence owner receives the saved title as a new script step.
            if (parentFrame instanceof TaskSequence) {
                TaskSequence taskSequence = (TaskSequence) parentFrame;
                taskSequence.addNewStepToScript(titleText.getText());
            }

            dispose();
        } catch (Exception e) {
            // Exceptions are logged and skip dispose, so the dialog stays open.
            Log.debug(e);
        }
    }
}
