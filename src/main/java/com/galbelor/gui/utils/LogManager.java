/*
 * Lists the debug, activity and output logs under their localized names, followed by the files in
 * the task-log folder. It can copy the selected entry to a user-chosen file or delete a task-log
 * file. Entries are plain display strings. save maps the three localized names to the Log file
 * paths and treats every other entry as a file name in the task-log folder. delete always treats
 * the selection as a task-log file name. Buttons are routed by their label text.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * <p>
 * Title: LogManager
 * </p>
 * <p>
 * Description: Lets you save copies of log files or delete task log files
 * </p>
 */

public class LogManager extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    JButton cancelButton;
    JButton applyButton;
    JButton deleteButton;

    JList fileList;

    JLabel statusLabel;

    DefaultListModel fileModel;

    JScrollPane filePane;

    public LogManager(final Frame f) {
        super(f, MessagesGui.getString("Automize.logManagerDialog"), false);
        setBounds(new Rectangle(0, 0, 350, 250));
        getContentPane().setLayout(new BorderLayout(10, 10));
        // Define buttons
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        deleteButton = new JButton(MessagesGui
                .getString("ScheduleTree.delMenu"));
        statusLabel = new JLabel("         ");
        fileModel = new DefaultListModel();
        // These three entries always come first, before any task-log file names.
        fileModel.addElement(MessagesGui.getString("Automize.logDebug"));
        fileModel.addElement(MessagesGui.getString("Automize.logActivity"));
        fileModel.addElement(MessagesGui.getString("Automize.logOutput"));
        final File dir = new File(Paths.TASKLOGS_FOLDER);
        final String[] listNames = dir.list();
        // list returns null when the folder is missing or unreadable, and the list then holds only
        // the three main log entries.
        if (listNames != null) {
            for (int i = 0; i < listNames.length; i++) {
                fileModel.addElement(listNames[i]);
            }
        }
        fileList = new JList(fileModel);
        fileList.setVisibleRowCount(7);
        filePane = new JScrollPane(fileList);

        final JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(applyButton);
        p1.add(deleteButton);
        p1.add(cancelButton);
        p1.add(new FeedBack(getClass().getName()).getButton());
        getContentPane().add(p1, BorderLayout.NORTH);

        final JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p2.add(filePane);
        getContentPane().add(p2, BorderLayout.CENTER);

        final JPanel p4 = new JPanel(new GridLayout(1, 1, 10, 10));
        p4.add(statusLabel);
        getContentPane().add(p4, BorderLayout.SOUTH);

        // Add listeners
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        deleteButton.addActionListener(this);

        pack();
        GuiUtils.centerMe(this);
        setVisible(true);
        new HelpFile(this);
    }

    @Override
    public void actionPerformed(final ActionEvent ae) {
        // Commands are the button labels, so these MessagesGui keys must match the ones used when
        // creating the buttons.
        final String cmd = ae.getActionCommand();
        if (cmd.equals(MessagesGui.getString("All.cancel"))) {
            cancel();
        } else if (cmd.equals(MessagesGui.getString("All.save"))) {
            save();
        } else if (cmd.equals(MessagesGui.getString("ScheduleTree.delMenu"))) {
            delete();
        }
    }

    void cancel() {
        dispose();
    }

    /**
     * Asks for the target first, then resolves the selected entry to a source path and copies it.
     * The status line reports the outcome.
     */
    void save() {
        final JFileChooser chooser = new JFileChooser();
        final int returnVal = chooser.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            final String targetFile = chooser.getSelectedFile().getPath();
            String sourceFile = (String) fileList.getSelectedValue();
            // With no selection, nothing is copied and no status is shown, even though the chooser
            // was already confirmed.
            if (sourceFile == null) {
                return;
            }
            final String fileSep = File.separator;
            // A task-log file whose name equals one of the localized log names is mapped to that
            // main log instead.
            if (sourceFile.equals(MessagesGui.getString("Automize.logActivity"))) {
                sourceFile = Log.act.getPath();
            } else if (sourceFile.equals(MessagesGui.getString("Automize.logOutput"))) {
                sourceFile = Log.out.getPath();
            } else if (sourceFile.equals(MessagesGui.getString("Automize.logDebug"))) {
                sourceFile = Log.debug.getPath();
            } else {
                sourceFile = Paths.TASKLOGS_FOLDER + fileSep + sourceFile;
            }
            // The boolean from copyFile alone decides between the saved and failed messages.
            if (new CopyFile().copyFile(sourceFile, targetFile)) {
                statusLabel.setText(MessagesGui
                        .getString("LogManager.savedMsg") + targetFile);
            } else {
                statusLabel.setText(MessagesGui
                        .getString("LogManager.failSaveMsg") + targetFile);
            }
            return;
        }
    }

    void delete() {
        String sourceFile = (String) fileList.getSelectedValue();
        final String fileSep = File.separator;
        // Every selection is treated as a task-log file name, so choosing one of the three main
        // log entries points to a task-log file with that name. With no selection the name becomes
        // the text null.
        sourceFile = Paths.TASKLOGS_FOLDER + fileSep + sourceFile;
        final File f = new File(sourceFile);
        if (f.delete()) {
            statusLabel.setText(MessagesGui.getString("LogManager.delMsg")
                    + sourceFile);
            // The entry leaves the list only after the file is actually deleted; a failed delete
            // keeps it visible.
            fileModel.removeElement(fileList.getSelectedValue());
        } else {
            statusLabel.setText(MessagesGui
                    .getString("LogManager.cannotDelMsg") + sourceFile);
        }
    }

}
