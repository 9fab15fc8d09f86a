/*
 * Opens a small non-modal dialog over a Backup dialog to edit two cells of one row in that
 * dialog's file table: the include-folders flag in column 2 and the file filter in column 3. The
 * constructor takes the table model from the owner, loads the row into the check box and text
 * field, and shows the dialog. Save writes both cells back and closes the dialog. Cancel or
 * closing the window discards the edits.
 */
package com.galbelor.gui.mods.archive;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Edits the include-directories flag (column 2) and the file filter (column 3) for one row of
 * the owning Backup dialog's file table model. Changes are written straight into the model only
 * when Save is pressed.
 */
class FolderOptions extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    
    JButton cancelButton, applyButton, helpButton;
    JLabel fileFilterLabel;
    JTextField fileFilterText;
    JCheckBox includeDirCheck;

    /**
     * Row index into fileListModel. It must name an existing row, and both reading and writing use
     * it unchanged.
     */
    int sel;
    DefaultTableModel fileListModel;

    public FolderOptions(JDialog owner, int sel) {
        super(owner, MessagesGui.getString("Backup.folOptionsTit"), false);
        this.sel = sel;
        // The owner must be a Backup; otherwise this cast throws before the dialog is built.
        fileListModel = (DefaultTableModel) ((Backup) owner).fileListTable.getModel();

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        int frameWidth = scrnSize.width*11/20;
        int frameHeight = scrnSize.height*5/10;

        setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
        getContentPane().setLayout(new BorderLayout(10, 5));

        applyButton  = new JButton(MessagesGui.getString("All.save"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        helpButton = new JButton(MessagesGui.getString("All.help"));

        JPanel p1b = new JPanel(new FlowLayout());
        p1b.add(applyButton);
        p1b.add(cancelButton);
        getContentPane().add(p1b, BorderLayout.NORTH);

        fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
        fileFilterText = new JTextField(15);
        fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
        includeDirCheck = new JCheckBox(MessagesGui.getString("All.includeDirs"), false);

        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(fileFilterLabel); p4.add(Box.createHorizontalStrut(10)); p4.add(fileFilterText); p4.add(GuiUtils.getVariableLabel());
        p4.add(helpButton);
        getContentPane().add(p4, BorderLayout.CENTER);

        getContentPane().add(includeDirCheck, BorderLayout.SOUTH);

        cancelButton.addActionListener(this);
        applyButton.addActionListener(this);
        helpButton.addActionListener(this);

        // Fills the controls from the selected row before pack and before the dialog is shown.
        displaySelectedRowData(sel);
        pack();
        GuiUtils.centerMe(this);
        setVisible(true);

        // Added after setVisible, which returns at once for a non-modal dialog; closing the window
        // leaves the table model untouched.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
    }

    public void actionPerformed(ActionEvent ae) {
        try {
            String cmd = ae.getActionCommand();
            // Commands are the buttons' label texts, since none sets its own action command; Help
            // opens the file-name filter topic.
            if (cmd.equals(MessagesGui.getString("All.cancel"))) {
                dispose();
            } else if (cmd.equals(MessagesGui.getString("All.save"))) {
                updateRow();
            } else if (cmd.equals(MessagesGui.getString("All.help"))) {
                new HelpFile("filenameFilter");
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    final void cancel() {
        dispose();
    }

    private void displaySelectedRowData(int sel) {
        try {
            // Compares the cell's text with true, so both a Boolean true and the string true tick
            // the box. A null cell or a bad row index throws and is only logged, leaving the
            // defaults.
            if (fileListModel.getValueAt(sel,2).toString().equals("true")) {
                includeDirCheck.setSelected(true);
            } else {
                includeDirCheck.setSelected(false);
            }
            fileFilterText.setText(fileListModel.getValueAt(sel,3).toString());
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    private void updateRow() {
        try {
            if (includeDirCheck.isSelected()) {
                // Writes the flag as a String, not a Boolean, which displaySelectedRowData reads
                // back through toString.
                fileListModel.setValueAt("true", sel, 2);
            } else {
                fileListModel.setValueAt("false", sel, 2);
            }

            fileListModel.setValueAt(fileFilterText.getText(), sel, 3);
            // dispose runs only after both cells are written; if a write throws, the dialog stays
            // open.
            dispose();

        } catch (Exception e) {
            Log.debug(e);
        }
    }

}
