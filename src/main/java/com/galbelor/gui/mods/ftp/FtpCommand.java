/*
 * Shows a non-modal dialog for creating or editing an ftp command task: a title, host, port,
 * password and a free-text list of commands. An empty path means a new task; otherwise loadData
 * fills the fields from the stored task at that path. Save checks the title, builds a Properties
 * set under the task keys, optionally encrypts the password and folds the command lines into one
 * string. It then hands the set to TaskPane.updateTaskTable with the same path, which updates or
 * adds the task. Multi-line commands are stored with *EOL* markers in place of line breaks, and
 * loadData turns them back.
 */
package com.galbelor.gui.mods.ftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.IntegerDocument;
import com.galbelor.gui.utils.SettingsWindow;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Edit or Add an ftp command task
 */
public class FtpCommand extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;

    /**
     * The apply button is labelled with the save text, and actionPerformed routes it by that text.
     */
    JButton cancelButton, applyButton, helpButton;

    JLabel titleLabel, commandLabel, hostLabel, portLabel, passwordLabel;

    JTextField titleText, hostText, portText;

    JPasswordField passwordText;

    JTextArea commandArea;

    JScrollPane commandPane;

    /**
     * Location of the task being edited, or an empty string for a new task. It must not be null,
     * since loadData calls length() on it.
     */
    String path;

    /**
     * Constructor
     * 
     * @param f
     *        the owner frame
     * @param path
     *        path to a task if we have one here
     */
    public FtpCommand(Frame f, String path)
    {
        // The false argument makes the dialog non-modal, so the owner frame stays usable while it
        // is open.
        super(f, Messages.getString("TaskTypes.FTP_COMMAND"), false);

        // Initialize frame
        setBounds(new Rectangle(0, 0, 350, 250));
        getContentPane().setLayout(new BorderLayout(10, 5));

        // Initialize buttons, labels, textfields, panes
        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
        hostLabel = new JLabel(MessagesGui.getString("All.hostLabel"), SwingConstants.RIGHT);
        portLabel = new JLabel(MessagesGui.getString("All.portLabel"), SwingConstants.RIGHT);
        passwordLabel = new JLabel(MessagesGui.getString("All.passwordLabel"), SwingConstants.RIGHT);
        commandLabel = new JLabel(MessagesGui.getString("FtpCommand.ftpCommandsLabel"), SwingConstants.RIGHT);

        titleText = new JTextField(10);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
        hostText = new JTextField(25);
        hostText.addMouseListener(new CopyPasteClipboard(hostText));
        portText = new JTextField(5);
        portText.setDocument(new IntegerDocument());
        passwordText = new JPasswordField(15);
        commandArea = new JTextArea(15, 40);
        commandArea.setEditable(true);
        commandArea.addMouseListener(new CopyPasteClipboard(commandArea));
        commandPane = new JScrollPane(commandArea);

        // Button panel
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(applyButton);
        p1.add(cancelButton);
        p1.add(helpButton);
        p1.add(new FeedBack(this.getClass().getName()).getButton());
        int strut = 5;
        // Only the title, host and password labels share the aligned column; the port label sits
        // after the host field with fixed 5-pixel gaps. Each aligned row's strut is 5 minus its
        // own label width plus the widest of these three, so the fields that follow line up.
        int biggestLabelSize = Math.max(hostLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, passwordLabel.getPreferredSize().width);
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2.add(titleLabel);
        p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width
                + biggestLabelSize));
        p2.add(titleText);
        // The button row and the title row share a two-row grid at the top.
        JPanel p3 = new JPanel(new GridLayout(2, 1, 10, 5));
        p3.add(p1);
        p3.add(p2);
        getContentPane().add(p3, BorderLayout.NORTH);
        JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // Now add data to panes
        p8.add(hostLabel);
        p8.add(Box.createHorizontalStrut(strut - hostLabel.getPreferredSize().width
                + biggestLabelSize));
        p8.add(hostText);
        p8.add(GuiUtils.getVariableLabel());
        p8.add(Box.createHorizontalStrut(5));
        p8.add(portLabel);
        p8.add(Box.createHorizontalStrut(5));
        p8.add(portText);

        p9.add(passwordLabel);
        p9.add(Box.createHorizontalStrut(strut - passwordLabel.getPreferredSize().width
                + biggestLabelSize));
        p9.add(passwordText);

        JPanel p11 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p11.add(commandLabel);
        p11.add(GuiUtils.getVariableLabel());
        // Host, password and the commands heading fill three equal grid rows in the center; the
        // command area itself goes below them in the south area.
        JPanel p10 = new JPanel(new GridLayout(3, 1, 5, 5));
        p10.add(p8);
        p10.add(p9);
        p10.add(p11);
        getContentPane().add(p10, BorderLayout.CENTER);

        JPanel p7 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p7.add(commandPane);
        getContentPane().add(p7, BorderLayout.SOUTH);

        // Make active
        helpButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // Finish off
        this.path = path;
        // The port is set to 21 before loadData, so a new task starts with 21 and an existing
        // task's stored port replaces it.
        portText.setText("21");
        loadData();
        pack();
        GuiUtils.centerMe(this);
        setVisible(true);
        new HelpFile(this);
    }

    public void loadData()
    {
        // A non-empty path selects an existing task; with an empty path nothing is read and the
        // fields keep their defaults.
        if (path.length() > 0)
        {
            titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
            // Parameters 1 to 4 hold host, port, password and commands, matching the keys that
            // save writes.
            hostText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
            portText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
            passwordText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
            // Stored commands keep each line break as the *EOL* marker. Turning the marker back
            // into a newline restores the lines, so cd pub*EOL*ls becomes the two lines cd pub and
            // ls.
            String commandString = UtilityMethods.replaceString(ReadData.getPar(path, Task.PARAMETERS[4]), "*EOL*", "\n");
            commandArea.setText(commandString);
        }
    }

    /**
     * Disposing here covers a dialog that reaches finalization without cancel or save having run.
     */
    public void finalize() throws Throwable
    {
        dispose();
    }

    // ACTION PERFORMED REDIRECTER
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            String cmd = ae.getActionCommand();

            // The clicked button is found by its action command, which defaults to the button
            // text, so each branch compares against the same localized string the button was
            // created with.
            if (cmd.equals(MessagesGui.getString("All.cancel")))
            {
                cancel();
            }
            else if (cmd.equals(MessagesGui.getString("All.save")))
            {
                save();
            }
            else if (cmd.equals(MessagesGui.getString("All.help")))
            {
                new HelpFile("TaskTypes.FTP_COMMAND");
            }
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    /*****************************************************************************
     * FUNCTION: cancel
     * PURPOSE: Dispose of this dialog
     * PARAMTERS: None
     * RETURNS: nothing
     ****************************************************************************/
    void cancel()
    {
        // Closes without writing anything, so the task table is left as it was.
        dispose();
    }

    /*****************************************************************************
     * FUNCTION: save
     * PURPOSE: Do data checks, then update the task table line or add a new
     * entry for this task
     * PARAMTERS: None
     * RETURNS: nothing
     ****************************************************************************/
    void save()
    {
        try
        {
            // The set is built from scratch and holds only the keys set below.
            Properties props = new Properties();

            String titleSelected = titleText.getText();

            // Make sure a title is present
            if (titleSelected.equals(""))
            {
                // An empty title shows a message and returns before anything is stored, leaving
                // the dialog open for correction.
                JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
                                              MessagesGui.getString("All.error"),
                                              JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // Check if title is already in use
            if (!TaskTree.checkValidTitle(titleSelected, path, true))
                return;

            // Reached only when TaskTree.checkValidTitle has accepted the title for this path.
            props.setProperty("Task.TASK_TITLE", titleSelected);
            // The comment is not edited in this dialog; its value comes from TaskTree for this
            // path.
            props.setProperty("Task.COMMENT", TaskTree.getTaskComment(this.path));
            props.setProperty("Task.TASK_TYPE", new String("TaskTypes.FTP_COMMAND"));
            props.setProperty(Task.PARAMETERS[1], new String(hostText.getText()));
            props.setProperty(Task.PARAMETERS[2], new String(portText.getText()));

            // Take care of password
            String password = new String(passwordText.getPassword());
            // The password is encrypted only when the setting reads exactly true; otherwise it is
            // stored as typed.
            if ((SettingsWindow.encryptPasswords().equals("true")))
            {
                password = PasswordEncDec.encryptPassword(password);
            }

            props.setProperty(Task.PARAMETERS[3], password);

            // Adjust commands if necessary
            String commandString = UtilityMethods.replaceString(commandArea.getText(), "\n", "*EOL*");
            // Line breaks become *EOL* so the commands fit in one property value; loadData
            // reverses this.
            props.setProperty(Task.PARAMETERS[4], new String(commandString));

            // Update or Save
            TaskPane.updateTaskTable(props, this.path);

            // The dialog closes only after the task table has been updated. If any step throws,
            // the error is only logged and the dialog stays open.
            dispose();
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }
}
