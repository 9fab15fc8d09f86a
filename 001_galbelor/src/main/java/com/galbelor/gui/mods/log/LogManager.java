/*
 * Dialog listing log files: three fixed entries, shown by their localized labels, for the debug,
 * activity and output logs, followed by the file names found in the task-log folder. Save copies
 * the selected entry to a file picked in a save chooser, mapping each fixed label to its Log file
 * path and any other name to the task-log folder. Delete removes the selected name from the
 * task-log folder and, on success, from the list. The status label reports the result of both
 * actions.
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

/*
 * Auxiliary class to manage the log files in the log folder.
*/
public class LogManager extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;
    JButton cancelButton, applyButton, deleteButton ;
    JList fileList ;
    JLabel statusLabel ;
    DefaultListModel fileModel ;
    JScrollPane filePane ;

    /*
     * Constructor creates the GUI
    */
    public LogManager(Frame f) {
	// Non-modal, so the owner frame stays usable while the dialog is open; pack below replaces the
	// size set here.
	super (f, MessagesGui.getString("Automize.logManagerDialog"), false) ;
	setBounds (new Rectangle(0, 0, 350, 250));
	getContentPane().setLayout (new BorderLayout(10, 10));

	cancelButton = new JButton(MessagesGui.getString("All.cancel")) ;
	applyButton = new JButton(MessagesGui.getString("All.save")) ;
	deleteButton = new JButton(MessagesGui.getString("ScheduleTree.delMenu")) ;
	// Blank text gives the status label a height before any message is shown.
	statusLabel = new JLabel("         ") ;

	fileModel = new DefaultListModel() ;
	fileModel.addElement(MessagesGui.getString("Automize.logDebug")) ;
	fileModel.addElement(MessagesGui.getString("Automize.logActivity")) ;
	fileModel.addElement(MessagesGui.getString("Automize.logOutput")) ;
	File dir = new File(Paths.TASKLOGS_FOLDER) ;
	// list returns null when the folder is missing or cannot be read, so the guard skips the task
	// logs instead of throwing.
	String[] listNames = dir.list() ;
	if (listNames!=null)
	    for (int i=0; i<listNames.length; i++)
		fileModel.addElement(listNames[i]) ;
	
	fileList = new JList(fileModel) ;
	fileList.setVisibleRowCount(7) ;
	filePane = new JScrollPane(fileList);

	JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER)); 
	p1.add(applyButton) ;
	p1.add(deleteButton) ;
	p1.add(cancelButton);
	p1.add(new FeedBack(this.getClass().getName()).getButton());
	getContentPane().add(p1, BorderLayout.NORTH) ;

	JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER)); 
	p2.add(filePane) ;
	getContentPane().add (p2, BorderLayout.CENTER) ;
	
	JPanel p4 = new JPanel(new GridLayout(1, 1, 10, 10)) ;
	p4.add(statusLabel) ;		
	getContentPane().add(p4, BorderLayout.SOUTH) ;

	applyButton.addActionListener (this) ;
	cancelButton.addActionListener (this) ;
	deleteButton.addActionListener(this) ;

	pack();
	GuiUtils.centerMe(this);
	setVisible(true);
	new HelpFile(this);
    }

    public void actionPerformed(ActionEvent ae) {	
	String cmd = ae.getActionCommand () ;
	// Buttons are told apart by their labels, which are their default action commands.
	if (cmd.equals(MessagesGui.getString("All.cancel"))) 	
	cancel() ;
	else if (cmd.equals(MessagesGui.getString("All.save"))) {
	    save() ;
	}
	else if (cmd.equals(MessagesGui.getString("ScheduleTree.delMenu"))) {
	    delete() ;
	}

    }

    void cancel () { 
	dispose () ;
    }

    void save () {
	JFileChooser chooser = new JFileChooser();
	int returnVal = chooser.showSaveDialog(this);
	if (returnVal==JFileChooser.APPROVE_OPTION) {
	    String targetFile = chooser.getSelectedFile().getPath() ;
	    // With nothing selected, getSelectedValue returns null and nothing is copied.
	    String sourceFile = (String)fileList.getSelectedValue() ;
	    if (sourceFile==null) {
		statusLabel.setText(MessagesGui.getString("LogManager.failSaveMsg") + targetFile);
		return ;
	    }
	    String fileSep = File.separator ;
	    // The fixed entries are matched by label here, so saving one copies the live log file
	    // rather than a file in the task-log folder.
	    if (sourceFile.equals(MessagesGui.getString("Automize.logActivity"))) {
		sourceFile = Log.act.getPath() ;
	    }
	    else if (sourceFile.equals(MessagesGui.getString("Automize.logOutput"))) {
		sourceFile = Log.out.getPath() ;
	    }
	    else if (sourceFile.equals(MessagesGui.getString("Automize.logDebug"))) {
		sourceFile = Log.debug.getPath() ;
	    }
	    else
		sourceFile = Paths.TASKLOGS_FOLDER + fileSep + sourceFile ;
	    
	    // CopyFile reports success as a boolean, which picks the saved or the failed message.
	    if (new CopyFile().copyFile(sourceFile, targetFile, null))
		statusLabel.setText(MessagesGui.getString("LogManager.savedMsg") + targetFile);
	    else
		statusLabel.setText(MessagesGui.getString("LogManager.failSaveMsg") + targetFile);
	}
    }
    
    /**
     * Every selection is resolved inside the task-log folder, and the list entry is removed only
     * when the file deletion succeeds, so the list stays in step with the folder.
     */
    void delete() {
	String sourceFile = (String)fileList.getSelectedValue() ;
	String fileSep = File.separator ;
	sourceFile = Paths.TASKLOGS_FOLDER + fileSep + sourceFile ;
	File f = new File(sourceFile) ;
	if (f.delete()) {
	    statusLabel.setText(MessagesGui.getString("LogManager.delMsg") + sourceFile);
	    fileModel.removeElement(fileList.getSelectedValue()) ;
	}
	else
	    statusLabel.setText(MessagesGui.getString("LogManager.cannotDelMsg") + sourceFile);

    }

}
