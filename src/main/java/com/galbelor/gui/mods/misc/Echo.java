/*
 * Swing dialog that creates or edits an echo task. The user enters a task title and a line of
 * text, and saving writes them, with the task type, into a Properties set that is handed to
 * TaskPane.updateTaskTable. The constructor builds the layout and then calls loadData, which fills
 * the fields from the stored task when path is non-empty; the same path decides in save whether
 * the existing properties are loaded first. The buttons route through actionPerformed to save,
 * cancel or help, and closing the window goes through cancel. When the owner frame is a
 * TaskSequence, a successful save also adds the title there as a new step.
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
import com.galbelor.gui.utils.CopyPasteClipboard;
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
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Echo extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    JButton cancelButton;

    JButton applyButton;

    JButton helpButton;

    JLabel titleLabel;

    JLabel echoLabel;

    JTextField titleText;

    JTextField echoText;

    /**
     * Stored task location. An empty string means a new task; any other value makes loadData fill
     * the fields and makes save start from the stored properties.
     */
    String path;

    /**
     * Owner frame, kept so save can tell whether the dialog was opened from a TaskSequence.
     */
    JFrame parentFrame;

    public Echo(JFrame frame, String path) {
        super(frame, Messages.getString("TaskTypes.ECHO"), false);

        this.parentFrame = frame;

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // Integer scaling: on a 1920x1080 screen this gives 1920*17/20 = 1632 by 1080*8/10 = 864.
        // pack() below then resizes the dialog to its preferred layout size.
        int frameWidth = scrnSize.width * 17 / 20;
        int frameHeight = scrnSize.height * 8 / 10;
        setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
        getContentPane().setLayout(new BorderLayout(10, 5));

        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
        echoLabel = new JLabel(MessagesGui.getString("Echo.echoLabel"), SwingConstants.RIGHT);
        titleText = new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
        echoText = new JTextField(25);
        echoText.addMouseListener(new CopyPasteClipboard(echoText));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        // Find the biggest label size so can line up
        int strut = 5;
        // The text fields in both rows must start at the same x position, so each row pads its
        // label out to the width of the widest one.
        int biggestLabelSize = Math.max(echoLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);

        JPanel titlePanel = new JPanel(new BorderLayout());
        JPanel titleRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        titleRowPanel.add(titleLabel);
        // Strut width is 5 plus the gap to the widest label. With a 60px title label and a 90px
        // echo label this is 5 - 60 + 90 = 35, so label plus strut is 95 in both rows.
        titleRowPanel.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
        titleRowPanel.add(titleText);
        titlePanel.add(titleRowPanel, BorderLayout.WEST);

        JPanel northPanel = new JPanel(new GridLayout(2, 1, 5, 0));
        northPanel.add(buttonPanel);
        northPanel.add(titlePanel);
        getContentPane().add(northPanel, BorderLayout.NORTH);

        // ////////////////////CENTER PANEL
        JPanel echoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        echoPanel.add(echoLabel);
        // In the example above this label is the widest, so its strut is 5 - 90 + 90 = 5.
        echoPanel.add(Box.createHorizontalStrut(strut - echoLabel.getPreferredSize().width + biggestLabelSize));
        echoPanel.add(echoText);
        echoPanel.add(GuiUtils.getVariableLabel());

        JPanel centerPanel = new JPanel(new GridLayout(1, 1, 5, 0));
        centerPanel.add(echoPanel);

        getContentPane().add(centerPanel, BorderLayout.CENTER);

        // All three buttons share this dialog as their listener, and actionPerformed tells them
        // apart by action command.
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);

        this.path = path;
        // Fields are filled before pack and setVisible, so the dialog first appears showing the
        // stored values.
        loadData();

        pack();
        GuiUtils.centerMe(this);
        setVisible(true);
        new HelpFile(this);

        // Closing the window from the title bar goes through cancel, the same path as the Cancel
        // button.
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
            // The title is locked while editing, so save checks and writes the title the task
            // already had.
            titleText.setEnabled(false);
            // PARAMETERS[1] holds the echo text, and save writes it back under the same key.
            echoText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            String cmd = event.getActionCommand();

            // A JButton's action command defaults to its label, so each check uses the same
            // message key as the button text. Changing one without the other leaves that button
            // with no effect.
            if (cmd.equals(MessagesGui.getString("All.cancel"))) {
                cancel();
            } else if (cmd.equals(MessagesGui.getString("All.save"))) {
                save();
            } else if (cmd.equals(MessagesGui.getString("All.help"))) {
                new HelpFile("TaskTypes.ECHO");
            }
        } catch (Exception e) {
            // Any failure, including one inside save, is only logged, and the dialog stays open.
            Log.debug(e);
        }
    }

    public void cancel() {
        dispose();
    }

    /**
     * Puts the path of a file picked in a chooser into the echo field. If the chooser is cancelled
     * or closed, the field is left unchanged.
     */
    public void selectedTargetBrowse() {
        JFileChooser chooser = new JFileChooser();

        int returnVal = chooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String dir;

            dir = chooser.getSelectedFile().getPath();

            echoText.setText(dir);
        }
    }

    public void save() {
        try {
            String comment;
            String taskType;
            // Starts empty for a new task. When editing, it starts from the loaded properties, so
            // keys not set below keep their loaded values.
            Properties props = new Properties();

            if (path.length() > 0) {
                props = UtilityMethods.loadProperties(path);
            }

            String titleSelected = titleText.getText();

            // An empty title shows an error and returns without closing, so the user can correct
            // it. Whitespace-only text does not count as empty.
            if (titleSelected.equals("")) {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
                        MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
                return;
            } else if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
                return;
            }

            comment = TaskTree.getTaskComment(path);
            props.setProperty("Task.COMMENT", comment);

            taskType = new String("TaskTypes.ECHO");
            props.setProperty("Task.TASK_TYPE", taskType);
            props.setProperty("Task.TASK_TITLE", titleText.getText());

            // The title is stored twice, under Task.TASK_TITLE and under PARAMETERS[0].
            props.setProperty(Task.PARAMETERS[0], titleText.getText());
            props.setProperty(Task.PARAMETERS[1], echoText.getText());
            // The property set goes to TaskPane only after every key has been set.
            TaskPane.updateTaskTable(props, path);

            // Only a dialog owned by a TaskSequence window adds the saved title as a new step of
            // its script.
            if (parentFrame instanceof TaskSequence) {
                TaskSequence taskSequence = (TaskSequence) parentFrame;
                taskSequence.addNewStepToScript(titleText.getText());
            }

            // Dispose runs only after every step above succeeds; an exception skips it.
            dispose();
        } catch (Exception e) {
            Log.debug(e);
        }
    }
}
