/*
 * A non-modal dialog for saving or deleting logs. It lists the debug, activity and output logs,
 * followed by the entries of the task logs folder. Save copies the selected log to a file chosen
 * by the user. Delete removes a file from the task logs folder. Both report their result in the
 * status label at the bottom.
 */
package com.galbelor.gui.mods.log;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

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

public class LogManager extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton cancelButton, applyButton, deleteButton;
	JList fileList;
	JLabel statusLabel;
	
	DefaultListModel fileModel;

	JScrollPane filePane;

	public LogManager(Frame f) {
		super(f, MessagesGui.getString("Automize.logManagerDialog"), false);
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(10, 10));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		deleteButton = new JButton(MessagesGui.getString("ScheduleTree.delMenu"));
		// The blank text gives the label its width and height before any status message is shown.
		statusLabel = new JLabel("         ");

		fileModel = new DefaultListModel();
		
		// These first three entries are display names, not file names; save maps them to the
		// Log.debug, Log.act and Log.out files.
		fileModel.addElement(MessagesGui.getString("Automize.logDebug"));
		fileModel.addElement(MessagesGui.getString("Automize.logActivity"));
		fileModel.addElement(MessagesGui.getString("Automize.logOutput"));
		
		File dir = new File(Paths.TASKLOGS_FOLDER);
		// File.list returns null when the folder is missing or unreadable; the null check then
		// leaves only the three built-in entries.
		String[] listNames = dir.list();
		
		if (null != listNames) {
			for (int i = 0; i < listNames.length; ++i) {
				fileModel.addElement(listNames[i]); //add to list box
			}		
		}

		fileList = new JList(fileModel);
		fileList.setVisibleRowCount(7);
		filePane = new JScrollPane(fileList);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(deleteButton);
		p1.add(cancelButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(p1, BorderLayout.NORTH);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p2.add(filePane);
        getContentPane().add(p2, BorderLayout.CENTER);

        JPanel p4 = new JPanel(new GridLayout(1, 1, 10, 10));
        p4.add(statusLabel);
        getContentPane().add(p4, BorderLayout.SOUTH);

		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		deleteButton.addActionListener(this);

		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		GuiUtils.addEscapeListener(this);
	}

	/**
	 * The buttons have no explicit action command, so the command is their label text, matched
	 * here against the same message strings.
	 */
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		if (cmd.equals(MessagesGui.getString("All.cancel")))
			cancel();
		else if (cmd.equals(MessagesGui.getString("All.save")))
			save();
		else if (cmd.equals(MessagesGui.getString("ScheduleTree.delMenu")))
			delete();
	}

	void cancel() {
		dispose();
	}
	
	void save() {
		JFileChooser chooser = new JFileChooser();
			// The save chooser opens before the selection is checked; with nothing selected, the
			// method returns after the chooser without a status message.
			int returnVal = chooser.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String targetFile = chooser.getSelectedFile().getPath();
				String sourceFile = (String) fileList.getSelectedValue();
				// nothing selected in the list
				if (sourceFile == null)
					return;
				String fileSep = File.separator;
				if (sourceFile.equals(MessagesGui.getString("Automize.logActivity")))
					sourceFile = Log.act.getPath();
				else if (sourceFile.equals(MessagesGui.getString("Automize.logOutput")))
					sourceFile = Log.out.getPath();
				else if (sourceFile.equals(MessagesGui.getString("Automize.logDebug")))
					sourceFile = Log.debug.getPath();
				else
					sourceFile = Paths.TASKLOGS_FOLDER + fileSep + sourceFile;

				// The boolean result of copyFile decides which status message is shown, and both
				// messages end with the target path.
				if (new CopyFile().copyFile(sourceFile, targetFile, null))
					statusLabel.setText(MessagesGui.getString("LogManager.savedMsg") + targetFile);
				else
					statusLabel.setText(MessagesGui.getString("LogManager.failSaveMsg") + targetFile);
			}
	}

	void delete() {
		
			String sourceFile = (String) fileList.getSelectedValue();
			String fileSep = File.separator;
			// The selected name is resolved under the task logs folder.
			sourceFile = Paths.TASKLOGS_FOLDER + fileSep + sourceFile;
			File f = new File(sourceFile);
			if (f.delete()) {
				statusLabel.setText(MessagesGui.getString("LogManager.delMsg") + sourceFile);
				// The entry is removed from the model only after the file is deleted, so a failed
				// delete keeps it listed.
				fileModel.removeElement(fileList.getSelectedValue());
			}
			else
				statusLabel.setText(MessagesGui.getString("LogManager.cannotDelMsg") + sourceFile);
	}
}
