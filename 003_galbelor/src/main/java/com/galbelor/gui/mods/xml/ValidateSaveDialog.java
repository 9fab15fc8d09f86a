/*
 * Shows the validation report for an edited file and lets the user decide what happens to the
 * temporary copy that holds the edits. Save moves it over the original file, Save As moves it to a
 * file picked in a chooser, and Cancel deletes it. The constructor builds the form, stores both
 * files and fills the read-only report before showing the dialog, so the button handlers run only
 * after the fields are set.
 */
package com.galbelor.gui.mods.xml;

import com.galbelor.gui.utils.GuiUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;

public class ValidateSaveDialog extends JDialog {

	private static final long serialVersionUID = 5640613731957495595L;
	/**
	 * Target of Save, and the source of the folder and base name that Save As suggests.
	 */
	File originalFile;
	/**
	 * Holds the edited content; Save and Save As move it away, and Cancel deletes it.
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

	/** Creates new form ValidateSaveDialog */
	public ValidateSaveDialog(Frame parent, boolean modal, File origFile, File tFile, String validationResult) {
		super(parent, modal);
		// The components are built first so the text area exists before the report is written into
		// it.
		this.initComponents();
		this.originalFile = origFile;
		this.tempFile = tFile;
		this.validationResultsTextArea.setText(validationResult);

		// center and show me!
		pack();
		GuiUtils.centerMe(this);
		// initComponents forces the dialog to be modal, so this call blocks the constructor until
		// a button or the close box disposes the dialog.
		setVisible(true);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

		saveButton = new JButton();
		saveAsButton = new JButton();
		cancelButton = new JButton();
		infoLabel1 = new JLabel();
		infoLabel2 = new JLabel();
		infoLabel3 = new JLabel();
		jScrollPane = new JScrollPane();
		validationResultsTextArea = new JTextArea();

		// Closing the window only disposes it; unlike Cancel, this leaves the temporary file on
		// disk.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// This overrides the modal argument passed to the constructor, so the dialog is always
		// modal.
		setModal(true);
		// pack in the constructor uses this preferred size, which gives a 600 by 500 dialog.
		setPreferredSize(new Dimension(600, 500));

		saveButton.setText("Save");
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});

		saveAsButton.setText("Save As");
		saveAsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				saveAsButtonActionPerformed(evt);
			}
		});

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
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
				layout.createParallelGroup(Alignment.LEADING)
				.addComponent(jScrollPane)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(infoLabel2, GroupLayout.PREFERRED_SIZE, 199, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(infoLabel3)
						.addGap(22, 22, 22))
						.addGroup(layout.createSequentialGroup()
								.addGroup(layout.createParallelGroup(Alignment.LEADING)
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
		// The report area is fixed at 280 pixels high, and the label and button rows below it are
		// separated by 18-pixel gaps.
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(jScrollPane, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addComponent(infoLabel1, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addGroup(layout.createParallelGroup(Alignment.BASELINE)
								.addComponent(infoLabel2, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
								.addComponent(infoLabel3))
								.addGap(18, 18, 18)
								.addGroup(layout.createParallelGroup(Alignment.BASELINE)
										.addComponent(saveButton)
										.addComponent(saveAsButton)
										.addComponent(cancelButton))
										.addContainerGap())
		);
	}

	/**
	 * The target is replaced by the move because File.renameTo can fail when the target exists on
	 * some platforms.
	 */
	private void saveButtonActionPerformed(ActionEvent evt) {
		try {
			// move the temp file over the old file.
			boolean renamed = Files.move(tempFile.toPath(), originalFile.toPath(), StandardCopyOption.REPLACE_EXISTING) != null;
			if (renamed)
				JOptionPane.showMessageDialog(this, "File Saved", "Success!", JOptionPane.INFORMATION_MESSAGE);
			else
				JOptionPane.showMessageDialog(this, "Failed to save file", "ERROR", JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			// Exceptions from the move, such as an IOException, are shown by their message instead
			// of propagating into the event thread.
			JOptionPane.showMessageDialog(this, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
		// The dialog closes whether or not the move succeeded, so after a failure the temporary
		// file may still exist.
		this.dispose();
	}

	private void saveAsButtonActionPerformed(ActionEvent evt) {
		final JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// suggest a new filename
		String filename = originalFile.getName();
		// prefix and ext stay empty when the name has no dot (index -1) or only a leading one
		// (index 0), and the suggestion is then just the timestamp.
		String prefix = "";
		String ext = "";
		int extIndex = filename.lastIndexOf(".");
		if (extIndex > 0 && extIndex < filename.length()) {
			prefix = filename.substring(0, extIndex);
			// ext keeps the dot: for mods.xml the index is 4, which gives the prefix mods and the
			// ext .xml.
			ext = filename.substring(extIndex);
		}        
		// The pattern gives an unpadded year, month, day, 12-hour hour and minute, so mods.xml
		// becomes mods_<year>-<month>-<day>_<hour>-<minute>.xml.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("_y-M-d_h-m");
		String suggestedName = prefix+dateFormatter.format(new Date())+ext;
		// Because the suggestion sits next to the original, the chooser opens in the original's
		// folder.
		File suggestedFile = new File(originalFile.getParentFile(), suggestedName);
		chooser.setSelectedFile(suggestedFile);
		
		int returnVal = chooser.showSaveDialog(this);
		// If the user cancels the chooser, nothing is moved and this dialog stays open for another
		// choice.
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			File destinationFile = chooser.getSelectedFile();
			// save the file to the location specified by the user
			try {
				// move the temp file over the old file.
				boolean renamed = Files.move(tempFile.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING) != null;
				if (renamed)
					JOptionPane.showMessageDialog(this, "File Saved", "Success!", JOptionPane.INFORMATION_MESSAGE);
				else
					JOptionPane.showMessageDialog(this, "Failed to save file", "ERROR", JOptionPane.ERROR_MESSAGE);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
			}
			this.dispose();
		}
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		// delete the temp file and dispose of this dialog
		tempFile.delete();
		// The result of delete is ignored, so the dialog closes even if the file could not be
		// removed.
		this.dispose();
	}
}
