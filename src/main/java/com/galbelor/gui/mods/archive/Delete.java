/*
 * Builds and runs a non-modal dialog that edits a delete-files task: a directory, file and folder
 * filters, an optional age condition, and check boxes for subfolders, empty folders and a
 * critical-folder check. The constructor lays out the form, then calls loadData, which fills it
 * from the task file at path when path is non-empty. Save collects the fields into a Properties
 * object, starting from the existing file when editing. It checks the title and asks for
 * confirmation on a directory with no parent. It then hands the properties to
 * TaskPane.updateTaskTable and, when the owner is a TaskSequence, adds the title as a step. Check
 * boxes are stored as the strings "true" or "false", and combo choices are stored as message keys
 * through Messages.getKey, which loadData turns back into labels with Messages.getString.
 */
package com.galbelor.gui.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.FilePathSelector;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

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
import java.io.File;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Delete extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton, directoryButton;
	JLabel titleLabel, dirLabel, fileFilterLabel, folderFilterLabel;
	/**
	 * Both combos show localized labels; save stores the matching message key rather than the
	 * label text.
	 */
	JComboBox comparisonBox, periodTypeBox;
	JCheckBox dateCheck, includeDirCheck, deleteEmptyCheck, criticalFolderCheck;
	JTextField titleText, dirText, fileFilterText, folderFilterText, timeValueText;
	String path;
	/**
	 * Labels for the age comparison, in display order; each is the localized text of a
	 * VariablesTask key, and save maps the selected one back to its key.
	 */
	Object comparisonItems[] = {
        	Messages.getString("VariablesTask.OLDER_THAN"),
        	Messages.getString("VariablesTask.NEWER_THAN"),
        	Messages.getString("VariablesTask.BETWEEN")
        };
	Object periodTypeItems[] = {
        	Messages.getString("Schedule.MINUTE"),
        	Messages.getString("Schedule.HOUR"),
        	Messages.getString("Schedule.DAY"),
        };	

	/**
	 * Kept so save can tell whether the owner is a TaskSequence and must receive the new step.
	 */
	JFrame parentFrame;

	public Delete(JFrame frame, final String path) {
		super(frame, Messages.getString("TaskTypes.DELETE_FILE"), false);
		parentFrame=frame;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The dialog starts at 85% of screen width and 80% of height, e.g. 1632 x 864 on a 1920 x
		// 1080 screen; the pack() call near the end of the constructor then resizes it to its
		// preferred size.
		final int frameWidth = scrnSize.width * 17 / 20;
		final int frameHeight = scrnSize.height * 8 / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));		
		getContentPane().setLayout(new BorderLayout(10, 5));			
		
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		
		directoryButton = new JButton(Images.DIR24);
		// The icon-only button needs an explicit command; the text buttons keep their label as the
		// action command, which actionPerformed compares against the same MessagesGui strings.
		directoryButton.setActionCommand("browse");	
        directoryButton.setBorderPainted(false);				
		
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		dirLabel = new JLabel(MessagesGui.getString("Copy.sourceDirLabel"), SwingConstants.RIGHT);	
		fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
		folderFilterLabel = new JLabel(MessagesGui.getString("Synchronize.folderFilterLabel"), SwingConstants.RIGHT);
		
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		dirText = new JTextField(25);
		dirText.addMouseListener(new CopyPasteClipboard(dirText));
		fileFilterText = new JTextField(15);
		fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
		folderFilterText = new JTextField(15);
		folderFilterText.addMouseListener(new CopyPasteClipboard(folderFilterText));
		timeValueText = new JTextField(5);
		// A blank time value is also replaced by "1" in save, so the age amount is never stored
		// empty.
		timeValueText.setText("1");
		comparisonBox = new JComboBox(comparisonItems);
		periodTypeBox = new JComboBox(periodTypeItems);
		dateCheck = new JCheckBox(MessagesGui.getString("Delete.dateCheck"), false);
		includeDirCheck = new JCheckBox(MessagesGui.getString("All.includeDirs"), false);
		deleteEmptyCheck = new JCheckBox(MessagesGui.getString("Delete.emptyFolders"), false);
		// Starts checked, and loadData clears it only when the stored value is exactly "false".
		criticalFolderCheck = new JCheckBox(MessagesGui.getString("Delete.checkCriticalFolder"), true);

		// --------------- BUILD PANELS --------------------------------
		//1- buttons panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        buttonPanel.add(new FeedBack(getClass().getName()).getButton());
        
        //2- title panel
        int strut = 5;
        // Only the directory, title and file-filter labels set the common width; the folder-filter
        // label is not measured.
        int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
        
        JPanel titlePanel = new JPanel(new BorderLayout());
        JPanel titleRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));        
        titleRowPanel.add(titleLabel);
        // Each strut pads its label to the widest label plus 5 pixels so the fields line up, e.g.
        // a 60-pixel label with a 90-pixel widest label gets a 35-pixel strut.
        titleRowPanel.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width +
        		biggestLabelSize));
        titleRowPanel.add(titleText);
        titlePanel.add(titleRowPanel, BorderLayout.WEST);        
        
        //-- north panel
        JPanel northPanel = new JPanel(new GridLayout(2, 1, 5, 0));
        northPanel.add(buttonPanel);
        northPanel.add(titlePanel);
        getContentPane().add(northPanel, BorderLayout.NORTH);
        
        //3- directory
        JPanel dirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dirPanel.add(dirLabel);
        dirPanel.add(Box.createHorizontalStrut(strut - dirLabel.getPreferredSize().width +
        		biggestLabelSize));
        dirPanel.add(dirText);
        dirPanel.add(GuiUtils.getVariableLabel());
        dirPanel.add(directoryButton);
        
        //file filter
        JPanel fileFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fileFilterPanel.add(fileFilterLabel);
        fileFilterPanel.add(Box.createHorizontalStrut(strut - fileFilterLabel.getPreferredSize().width +
        		biggestLabelSize));
        fileFilterPanel.add(fileFilterText);
        fileFilterPanel.add(HelpFile.addComponentHelp("filenameFilter"));
        fileFilterPanel.add(Box.createHorizontalStrut(10));        
        fileFilterPanel.add(GuiUtils.getVariableLabel());
        
        //folder filter
        JPanel folderFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        folderFilterPanel.add(folderFilterLabel);
        folderFilterPanel.add(Box.createHorizontalStrut(strut - folderFilterLabel.getPreferredSize().width +
        		biggestLabelSize));
        folderFilterPanel.add(folderFilterText);
        folderFilterPanel.add(HelpFile.addComponentHelp("filenameFilter"));
        folderFilterPanel.add(Box.createHorizontalStrut(10));          
        folderFilterPanel.add(GuiUtils.getVariableLabel()); 
        
        //date panel
        JPanel datePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        datePanel.add(dateCheck);
        datePanel.add(comparisonBox);
        datePanel.add(timeValueText);
        datePanel.add(periodTypeBox);
        datePanel.add(GuiUtils.getVariableLabel());  
        
        //subDirs panel
        JPanel dirOptionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dirOptionsPanel.add(includeDirCheck);
        dirOptionsPanel.add(deleteEmptyCheck);
        
        JPanel criticalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        criticalPanel.add(criticalFolderCheck);
        
        //center panel--->
		JPanel centerPanel = new JPanel(new GridLayout(6, 1, 5, 0));
		// Rows appear top to bottom in this add order across the six-row grid.
		centerPanel.add(dirPanel);
		centerPanel.add(fileFilterPanel);
		centerPanel.add(folderFilterPanel);
		centerPanel.add(datePanel);
		centerPanel.add(dirOptionsPanel);
		centerPanel.add(criticalPanel);
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		
        helpButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        directoryButton.addActionListener(this);
        // Must be set before loadData, which reads it; an empty path means a new task and leaves
        // the defaults in place.
        this.path = path;
        loadData();
		pack();				
		GuiUtils.centerMe(this);
		// The dialog is non-modal, so setVisible returns at once and the constructor goes on to
		// attach help and the close handler.
		setVisible(true);	
		new HelpFile(this);
		// Closing the window discards edits, the same as Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				selectedExit();
			}
		});
	}
	
	/**
	 * Fills the form from the stored task; the title is disabled when editing so the existing task
	 * keeps its name. Check boxes are only ever set, never cleared, except the critical-folder
	 * box. Any exception stops the fill at that point and is only logged, so later fields keep
	 * their defaults.
	 */
	public void loadData(){
		try {
			if(path.length() > 0) {
				titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
				titleText.setEnabled(false);
				dirText.setText(ReadData.getPar(path , Task.PARAMETERS[1]));
				fileFilterText.setText(ReadData.getPar(path , Task.PARAMETERS[2]));
				String temp= ReadData.getPar(path , Task.PARAMETERS[3]);
				if(temp.equals("true"))
					dateCheck.setSelected(true);
				// The stored key is turned back into its label; if the label is not one of the
				// items, a non-editable JComboBox keeps its current selection.
				comparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path , Task.PARAMETERS[4])));
				timeValueText.setText(ReadData.getPar(path , Task.PARAMETERS[5]));
				periodTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path , Task.PARAMETERS[6])));  
				temp= ReadData.getPar(path , Task.PARAMETERS[7]);
				if(temp.equals("true"))
					includeDirCheck.setSelected(true);		
				temp= ReadData.getPar(path , Task.PARAMETERS[8]);
				if(temp.equals("true"))
					deleteEmptyCheck.setSelected(true);
				folderFilterText.setText(ReadData.getPar(path , Task.PARAMETERS[9]));
				temp= ReadData.getPar(path , Task.PARAMETERS[10]);
				// Only an explicit "false" unchecks the box, so any other stored value keeps the
				// default checked state.
				if(temp.equals("false"))
					criticalFolderCheck.setSelected(false);				
			}
		} catch(Exception e){Log.debug(e);}
	}	
		
	/**
	 * Disposes the dialog if it is collected without having been closed.
	 */
	public void finalize() throws Throwable {
		dispose();
	}	
	
	/**
	 * Dispatches on the action command; exceptions from any handler are logged and the dialog
	 * stays open.
	 */
	public void actionPerformed(ActionEvent ae) {
	    try {	    	    			
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel")))
	        	cancel();
			else if (cmd.equals(MessagesGui.getString("All.save")))
	        	save();
			else if (cmd.equals(MessagesGui.getString("All.help")))
	          new HelpFile("TaskTypes.DELETE_FILE"); 
			else if (cmd.equals("browse"))
				browse();
		}
		catch (Exception e) {	  
			Log.debug(e);
		}	
	}
	
	public void cancel(){
		dispose();
	}
	
	public void selectedExit() {
		dispose();
	}
	
	public void browse(){
		// Opens a directory-only chooser bound to dirText.
		new FilePathSelector(dirText, JFileChooser.DIRECTORIES_ONLY, 123537);
	}
	
	/**
	 * Order matters: existing properties are loaded first so keys this form does not edit survive.
	 * Then the title is checked for being empty and for validity, and the parentless-directory
	 * warning is shown. Only after that are fields written. Each early return leaves the dialog
	 * open with its edits.
	 */
	public void save(){
	    try {		
			Properties props = new Properties();
			if(path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}			
			String titleSelected = titleText.getText();
			if(titleSelected.equals("")){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// A false result from TaskTree.checkValidTitle ends the save with nothing written.
			if(!TaskTree.checkValidTitle(titleSelected, path, true))
				return;
			File dirFile = new File(dirText.getText());
			// A path with no parent, such as a filesystem root, or an empty or single-name
			// relative path, triggers a confirmation dialog. Only an explicit Yes goes on; No or
			// closing the dialog (CLOSED_OPTION) cancels the save.
			if(dirFile.getParentFile() == null){
				String warning = MessagesGui.getString("Delete.warn1Msg") +
						Paths.line +
						MessagesGui.getString("Delete.warn2Msg");
				int answer = JOptionPane.showConfirmDialog(null, warning, 
						MessagesGui.getString("All.warning"), JOptionPane.YES_NO_OPTION);
				if(answer != JOptionPane.YES_OPTION)
					return;
			}		

			// The comment comes from TaskTree.getTaskComment for this path rather than from a
			// field on the form.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.DELETE_FILE");
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// The title is written twice, under Task.TASK_TITLE and as the first task parameter.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], dirText.getText());
			props.setProperty(Task.PARAMETERS[2], fileFilterText.getText());
			String temp;
			if(dateCheck.isSelected())
				temp = "true";
			else
				temp="false";
			props.setProperty(Task.PARAMETERS[3], temp);	
			// Messages.getKey turns the displayed label back into its key, the reverse of the
			// lookup in loadData.
			props.setProperty(Task.PARAMETERS[4], Messages.getKey(comparisonBox.getSelectedItem().toString()));
			// A blank field is rewritten to "1" in the form and then saved, e.g. "" becomes "1";
			// other text, numeric or not, is saved unchanged.
			if(timeValueText.getText().equals(""))
			    timeValueText.setText("1");				
			props.setProperty(Task.PARAMETERS[5], timeValueText.getText());
			props.setProperty(Task.PARAMETERS[6], Messages.getKey(periodTypeBox.getSelectedItem().toString()));
			
			if(includeDirCheck.isSelected())
				temp = "true";
			else
				temp="false";
			props.setProperty(Task.PARAMETERS[7], temp);
			
			if(deleteEmptyCheck.isSelected())
				temp = "true";
			else
				temp="false";
			props.setProperty(Task.PARAMETERS[8], temp);
			
			props.setProperty(Task.PARAMETERS[9], folderFilterText.getText());
			
			if(criticalFolderCheck.isSelected())
				temp = "true";
			else
				temp="false";
			props.setProperty(Task.PARAMETERS[10], temp);
						
			// Writes the task for this path; the dialog closes only if this and the optional
			// sequence step finish without an exception.
			TaskPane.updateTaskTable(props, path);		
			if(parentFrame instanceof TaskSequence){
				TaskSequence taskSequence = (TaskSequence)parentFrame;
				taskSequence.addNewStepToScript(titleText.getText());
			}
			selectedExit();
		} catch(Exception e){Log.debug(e);}
	}

}
