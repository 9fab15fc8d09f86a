/*
 * Shows the result of a validation run and lets the user commit the temporary file holding the new
 * content. Save moves tempFile over originalFile, Save As moves it to a location picked in a file
 * chooser that suggests the original name with a timestamp, and Cancel deletes it. initComponents
 * builds the layout and forces the dialog modal, so the constructor blocks on setVisible until one
 * of these handlers disposes the dialog.
 */
package com.galbelor.gui.mods.xml;

import com.galbelor.gui.utils.GuiUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class ValidateSaveDialog extends JDialog {

    private static final long serialVersionUID = 5640613731957495595L;
    File originalFile;
    /**
     * Holds the content to be committed; each button handler either moves it to a target or
     * deletes it.
     */
    File tempFile;
    private JButton cancelButton;
    private JLabel infoLabel1;
    private JLabel infoLabel2;
    private JLabel infoLabel3;
    private JScrollPane jScrollPane;
    private JButton saveAsButton;
    private JButton saveButton;
    private JTextArea validationResultsTextArea;

    public ValidateSaveDialog(java.awt.Frame parent, boolean modal, File origFile, File tFile, String validationResult) {
        super(parent, modal);
        initComponents();
        originalFile = origFile;
        tempFile = tFile;
        validationResultsTextArea.setText(validationResult);
        pack();
        GuiUtils.centerMe(this);
        // Because initComponents made the dialog modal, this call blocks until the dialog is
        // disposed.
        this.setVisible(true);
        GuiUtils.addEscapeListener(this);
    } // end method

    private void initComponents() {

        saveButton = new JButton();
        saveAsButton = new JButton();
        cancelButton = new JButton();
        infoLabel1 = new JLabel();
        infoLabel2 = new JLabel();
        infoLabel3 = new JLabel();
        jScrollPane = new JScrollPane();
        validationResultsTextArea = new JTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Overrides the modal argument passed to the constructor, so the dialog is always modal.
        setModal(true);
        // pack honours this preferred size, so the dialog opens at 600 by 500 pixels.
        setPreferredSize(new Dimension(600, 500));

        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        saveAsButton.setText("Save As");
        saveAsButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                saveAsButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        infoLabel1.setText("Validation results are displayed above.   ");

        infoLabel2.setText("Save - will overwrite existing file.");

        infoLabel3.setText(" Save As -  will save as a new file.");

        validationResultsTextArea.setEditable(false);
        validationResultsTextArea.setColumns(20);
        validationResultsTextArea.setRows(5);
        jScrollPane.setViewportView(validationResultsTextArea);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoLabel2, GroupLayout.PREFERRED_SIZE, 199, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(infoLabel3)
                .addGap(22, 22, 22))
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(189, 189, 189)
                .addComponent(saveButton)
                .addGap(18, 18, 18)
                .addComponent(saveAsButton)
                .addGap(18, 18, 18)
                .addComponent(cancelButton))
                .addGroup(layout.createSequentialGroup()
                .addGap(203, 203, 203)
                .addComponent(infoLabel1)))
                .addContainerGap(262, Short.MAX_VALUE))
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jScrollPane, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(infoLabel1, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(infoLabel2, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                .addComponent(infoLabel3))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(saveButton)
                .addComponent(saveAsButton)
                .addComponent(cancelButton))
                .addContainerGap())
                );
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        try {
            // The original is replaced by the move because File.renameTo can fail when the target
            // already exists on some platforms.
            boolean renamed = Files.move(tempFile.toPath(), originalFile.toPath(), StandardCopyOption.REPLACE_EXISTING) != null;

            if (renamed) {
                javax.swing.JOptionPane.showMessageDialog(this, "File Saved", "Success!", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            } else {
                javax.swing.JOptionPane.showMessageDialog(this, "Failed to save file", "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE);
            } // end if
        } catch (Exception e) {
            javax.swing.JOptionPane.showMessageDialog(this, e.getMessage(), "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE);
        } // end

        // Runs on success and on failure, so one attempt always closes the dialog.
        dispose();
    } // end method

    private void saveAsButtonActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        String filename = originalFile.getName();
        String prefix = "";
        String ext = "";
        int extIndex = filename.lastIndexOf(".");
        // Splits at the last dot only when it is neither the first character nor absent; for
        // "data.xml" prefix is "data" and ext ".xml", while a name without a usable dot leaves
        // both empty and the suggestion becomes just the timestamp.
        if (0 < extIndex && extIndex < filename.length()) {
            prefix = filename.substring(0, extIndex);
            ext = filename.substring(extIndex);
        } // end if

        // Year, month, day, 12-hour-clock hour and minute without zero padding or an AM/PM marker,
        // so the suggestion reads as prefix, underscore-separated stamp, then the original
        // extension.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("_y-M-d_h-m");
        String suggestedName = prefix + dateFormatter.format(new Date()) + ext;
        // The suggestion sits in the same directory as the original file.
        File suggestedFile = new File(originalFile.getParentFile(), suggestedName);

        chooser.setSelectedFile(suggestedFile);

        // Open the dialog.
        int returnVal = chooser.showSaveDialog(this);

        // If the user cancels the chooser, nothing is moved, the temporary file remains and the
        // dialog stays open.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File destinationFile = chooser.getSelectedFile();
            try {
                // An existing file chosen by the user is replaced by the move, for the same
                // reason as in Save.
                boolean renamed = Files.move(tempFile.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING) != null;

                if (renamed) {
                    javax.swing.JOptionPane.showMessageDialog(this, "File Saved", "Success!", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                } else {
                    javax.swing.JOptionPane.showMessageDialog(this, "Failed to save file", "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE);
                } // end if
            } catch (Exception e) {
                javax.swing.JOptionPane.showMessageDialog(this, e.getMessage(), "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE);
            } // end
            dispose();
        } // end if
    } // end method

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // The result of delete is ignored, so a temporary file that cannot be deleted is left
        // behind without any message.
        tempFile.delete();
        dispose();
    } // end method
} // end class
