/*
 * Builds a non-modal Swing dialog that edits the settings of a zip task. Those settings are the
 * source folder, path type, file and folder filters, destination folder and file name, a filename
 * suffix choice, and an optional age filter. The constructor lays out one row per setting and
 * routes every button to actionPerformed. It then calls loadData, which fills the fields from an
 * existing task file when path is non-empty. actionPerformed dispatches to cancel, save, help or
 * one of two folder browsers. save validates the title and the folder combination, writes every
 * field into a Properties object under Task.PARAMETERS indexes 0 to 12, and passes it to
 * TaskPane.updateTaskTable before disposing the dialog.
 */
package com.galbelor.gui.mods.archive;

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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**The class <code>Zip</code> manipulates the zip file type task window.
 * 
 */
public class Zip extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	/**
	 * These icon-only buttons get explicit action commands in the constructor, "sourceBrowse" and
	 * "zipBrowse", which actionPerformed matches literally.
	 */
	JButton	sourceDirButton;
	JButton	zipDirButton;
			
	JLabel titleLabel;
	JLabel	zipSourceDirLabel; 
	JLabel	appendLabel;
	JLabel	zipDirLabel; 
	JLabel	zipFileLabel;
	JLabel	fileFilterLabel;
	JLabel	folderFilterLabel;
	JLabel	pathTypeLabel;
	
	JTextField titleText;
	JTextField	sourceDirText;
	JTextField	zipDirText;
	JTextField	zipFileText;
	JTextField	fileFilterText;
	JTextField	folderFilterText;
	/**
	 * Holds the number of minutes, hours or days for the age filter; the constructor starts it at
	 * "1" and save resets an empty value to "1".
	 */
	JTextField	timeValueText;
	
	JComboBox appendBox;
	JComboBox comparisonBox;
	JComboBox periodTypeBox;
	JComboBox pathTypeBox;
	
	JCheckBox includeDirCheck;
	JCheckBox	dateCheck;
	
	/**
	 * Task file path, where an empty string means a new task; loadData calls length() on it
	 * outside its try block, so it must not be null.
	 */
	String path;
	
	/**
	 * The combo boxes display localized texts; loadData turns stored keys into these texts with
	 * Messages.getString and save turns them back with Messages.getKey, so each entry must be the
	 * localized text of a key.
	 */
	Object[] appendItems = {Messages.getString("AppendFilenameCode.APPEND_NONE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME")};
	
	Object[] comparisonItems = {
			Messages.getString("VariablesTask.OLDER_THAN"), 
			Messages.getString("VariablesTask.NEWER_THAN"),
			Messages.getString("VariablesTask.BETWEEN")};
	
  	Object[] periodTypeItems = {
			Messages.getString("Schedule.MINUTE"),
			Messages.getString("Schedule.HOUR"),
			Messages.getString("Schedule.DAY")};
  	
  	Object[] pathTypeItems = {
  			Messages.getString("ZipDirTree.REL_PATH_INCLUDE_SOURCE_DIR"),
  			Messages.getString("ZipDirTree.REL_PATH_NOT_INCLUDE_SOURCE_DIR"),
  			Messages.getString("ZipDirTree.ABSOLUTE_PATH")};

  	/**
  	 * Kept so save can tell whether the dialog was opened from a TaskSequence and add a script
  	 * step there.
  	 */
  	JFrame parentFrame;
	
	/** Creates new dialog
	 *  @param f	the parent frame
	 *  @param path	the task file path, empty for a new task
	 */	 
	public Zip(JFrame f, String path){
		// The false argument makes the dialog non-modal, so the constructor returns right after
		// setVisible while the dialog stays open.
		super(f, Messages.getString("TaskTypes.ZIP"), false);
		parentFrame = f;
		
	    Toolkit toolkit = Toolkit.getDefaultToolkit();
	    Dimension scrnSize = toolkit.getScreenSize();
	    // The starting bounds are 85% of the screen width and 80% of its height, e.g. a 1920x1080
	    // screen gives 1632x864.
	    int frameWidth = scrnSize.width*17/20;
	    int frameHeight = scrnSize.height*8/10;
	    setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));
		
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		sourceDirButton = new JButton(Images.DIR24);
		sourceDirButton.setActionCommand("sourceBrowse");
		sourceDirButton.setBorderPainted(false);
		zipDirButton = new JButton(Images.DIR24);
		zipDirButton.setActionCommand("zipBrowse");
		zipDirButton.setBorderPainted(false);
							
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		zipSourceDirLabel = new JLabel(MessagesGui.getString("Zip.zipSourceDirLabel"), SwingConstants.RIGHT);
		zipDirLabel = new JLabel(MessagesGui.getString("Zip.zipDirLabel"), SwingConstants.RIGHT);
		zipFileLabel = new JLabel(MessagesGui.getString("Zip.zipFileLabel"), SwingConstants.RIGHT);
		fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
		folderFilterLabel = new JLabel(MessagesGui.getString("Synchronize.folderFilterLabel"), SwingConstants.RIGHT);
		appendLabel = new JLabel(MessagesGui.getString("Zip.zipAppendLabel"), SwingConstants.RIGHT);
		pathTypeLabel = new JLabel(MessagesGui.getString("Zip.pathTypeLabel"), SwingConstants.RIGHT);
				
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		sourceDirText = new JTextField(25);
		sourceDirText.addMouseListener(new CopyPasteClipboard(sourceDirText));
		zipDirText = new JTextField(25);
		zipDirText.addMouseListener(new CopyPasteClipboard(zipDirText));
		zipFileText = new JTextField(25);
		zipFileText.addMouseListener(new CopyPasteClipboard(zipFileText));
		fileFilterText = new JTextField(15);
		fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
		folderFilterText = new JTextField(15);
		folderFilterText.addMouseListener(new CopyPasteClipboard(folderFilterText));

		// Being editable lets the user type a value outside the three listed choices.
		appendBox = new JComboBox(appendItems);
		appendBox.setEditable(true);
		appendBox.setToolTipText(MessagesGui.getString("All.appendFilenameToolTip"));
		includeDirCheck = new JCheckBox(MessagesGui.getString("All.includeDirs"), false);
		timeValueText = new JTextField(5);
		timeValueText.setText("1");
		comparisonBox = new JComboBox(comparisonItems);
		periodTypeBox = new JComboBox(periodTypeItems);
		pathTypeBox = new JComboBox(pathTypeItems);
		dateCheck = new JCheckBox(MessagesGui.getString("Zip.zipDateCheck"), false);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));					
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());
		
		int strut = 5;
		  	  
		// The widest label width is used to pad each row with a strut of 5 minus the row's label
		// width plus that maximum, which lines up the fields. For example, labels 80 and 120 wide
		// give struts of 45 and 5, so both fields start 125 pixels in.
		int biggestLabelSize = Math.max(zipDirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, zipFileLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, zipSourceDirLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, appendLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, pathTypeLabel.getPreferredSize().width);
		
		JPanel titlePanel = new JPanel(new BorderLayout());										
		JPanel titleLabelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		titleLabelPanel.add(titleLabel);									
		titleLabelPanel.add(Box.createHorizontalStrut(strut-titleLabel.getPreferredSize().width 
				+ biggestLabelSize));  
		titleLabelPanel.add(titleText);
		titlePanel.add(titleLabelPanel, BorderLayout.WEST);
				
		// Two equal-height rows at the top hold the button row above the title row.
		JPanel topPanel = new JPanel(new GridLayout(2,1,5,0));			
		topPanel.add(buttonPanel);					
		topPanel.add(titlePanel);	
		getContentPane().add(topPanel, BorderLayout.NORTH);
							
		JPanel sourceDirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sourceDirPanel.add(zipSourceDirLabel);
		sourceDirPanel.add(Box.createHorizontalStrut(strut-zipSourceDirLabel.getPreferredSize().width 
				+ biggestLabelSize));
		sourceDirPanel.add(sourceDirText);
		sourceDirPanel.add(GuiUtils.getVariableLabel());
		sourceDirPanel.add(sourceDirButton);
		
		JPanel pathTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pathTypePanel.add(pathTypeLabel);
		pathTypePanel.add(Box.createHorizontalStrut(strut-pathTypeLabel.getPreferredSize().width 
				+ biggestLabelSize));
		pathTypePanel.add(pathTypeBox);
		
		JPanel fileFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fileFilterPanel.add(fileFilterLabel);
		fileFilterPanel.add(Box.createHorizontalStrut(strut-fileFilterLabel.getPreferredSize().width 
				+ biggestLabelSize));
		fileFilterPanel.add(fileFilterText);
		fileFilterPanel.add(HelpFile.addComponentHelp("filenameFilter"));
		fileFilterPanel.add(Box.createHorizontalStrut(10));
		fileFilterPanel.add(GuiUtils.getVariableLabel());
		fileFilterPanel.add(includeDirCheck);
		
		JPanel folderFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		folderFilterPanel.add(folderFilterLabel);
		folderFilterPanel.add(Box.createHorizontalStrut(strut-folderFilterLabel.getPreferredSize().width 
				+ biggestLabelSize));
		folderFilterPanel.add(folderFilterText);	
		folderFilterPanel.add(HelpFile.addComponentHelp("filenameFilter"));
		folderFilterPanel.add(Box.createHorizontalStrut(10));
		folderFilterPanel.add(GuiUtils.getVariableLabel());
		
		JPanel zipDirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));	
		zipDirPanel.add(zipDirLabel);
		zipDirPanel.add(Box.createHorizontalStrut(strut-zipDirLabel.getPreferredSize().width + biggestLabelSize));
		zipDirPanel.add(zipDirText); 
		zipDirPanel.add(GuiUtils.getVariableLabel());
		zipDirPanel.add(zipDirButton);
		
		JPanel zipFilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));	
		zipFilePanel.add(zipFileLabel);
		zipFilePanel.add(Box.createHorizontalStrut(strut-zipFileLabel.getPreferredSize().width 
				+ biggestLabelSize));
		zipFilePanel.add(zipFileText); 
		zipFilePanel.add(GuiUtils.getVariableLabel());
		
		JPanel appendPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		appendPanel.add(appendLabel);
		appendPanel.add(Box.createHorizontalStrut(strut-appendLabel.getPreferredSize().width + biggestLabelSize));
		appendPanel.add(appendBox);
		appendPanel.add(HelpFile.addComponentHelp(MessagesGui.getString("Automize.appendFilename")));
		appendPanel.add(Box.createHorizontalStrut(10));
		appendPanel.add(GuiUtils.getVariableLabel());
	
		JPanel datePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));	
		datePanel.add(dateCheck);
		datePanel.add(comparisonBox);
		datePanel.add(timeValueText);
		datePanel.add(periodTypeBox);
		
		// Eight rows, one per settings panel, shown top to bottom in the order they are added.
		JPanel centerPanel = new JPanel(new GridLayout(8,1,5,0));
		centerPanel.add(sourceDirPanel);
		centerPanel.add(pathTypePanel);
		centerPanel.add(fileFilterPanel);
		centerPanel.add(folderFilterPanel);
		centerPanel.add(zipDirPanel);
		centerPanel.add(zipFilePanel);
		centerPanel.add(appendPanel);	
		centerPanel.add(datePanel);
				
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		
		// All five buttons share this listener; the three text buttons have their label text as
		// their default action command.
		helpButton.addActionListener(this);
		applyButton.addActionListener(this); 
		cancelButton.addActionListener(this);  
		sourceDirButton.addActionListener(this);
		zipDirButton.addActionListener(this);
				
		// path must be set before loadData, which reads it to decide whether to fill the fields.
		this.path = path;
		// Fields are filled before pack so the preferred sizes reflect the loaded text; centering
		// follows pack so it uses the final size.
		loadData();
		pack();
        GuiUtils.centerMe(this);
        setVisible(true);
        new com.galbelor.gui.utils.HelpFile(this);
        // Closing with the window control goes through cancel, which disposes the dialog without
        // saving.
        addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e){
				cancel();
			}
        });
	}
		
	/** Loads the data for either existing task, or new empty Zip Task
	*/ 
	 public void loadData(){
		// Only an existing task is loaded; for a new task the fields keep the defaults set in the
		// constructor.
		if(path.length() > 0) {
			try{	 
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE")); 
				// The title is locked for an existing task, so save cannot rename it; the title is
				// read from "Task.TASK_TITLE" rather than from PARAMETERS[0].
				titleText.setEnabled(false); 
				sourceDirText.setText(ReadData.getPar(path, Task.PARAMETERS[1])); 
				zipDirText.setText(ReadData.getPar(path, Task.PARAMETERS[2])); 
				zipFileText.setText(ReadData.getPar(path, Task.PARAMETERS[3])); 
				fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[4]));
				// The stored key is translated back to display text. An editable combo box such as
				// this one accepts a value outside its list, while the non-editable boxes keep
				// their first entry when nothing matches.
				appendBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[5])));
				String temp = ReadData.getPar(path, Task.PARAMETERS[6]);
				// Only the exact string "true" ticks the box; any other value leaves the checkbox
				// in its initial unticked state.
				if(temp.equals("true")) {
					includeDirCheck.setSelected(true);
				}
				temp = ReadData.getPar(path, Task.PARAMETERS[7]);
				if(temp.equals("true")) {
					dateCheck.setSelected(true);
				}
				comparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[8])));
				timeValueText.setText(ReadData.getPar(path, Task.PARAMETERS[9]));
				periodTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[10])));
				pathTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[11])));
				folderFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[12]));

			} catch (Exception e) {
				// Any exception stops the remaining fields from loading and is only logged at
				// debug level; the dialog still opens with whatever was set up to that point.
				Log.debug(e);
			}
		}
	}     
 
	/** Dispatches the button actions of the dialog
	 @param ae				Action Event
	*/
	@Override
	public void actionPerformed(ActionEvent ae){ 
		try{
			String cmd = ae.getActionCommand();
			// The three text buttons are compared against the same localized strings used for
			// their labels, so the label and the comparison must use the same message key.
			if (cmd.equals(MessagesGui.getString("All.cancel"))){
			    cancel();	
			} else if (cmd.equals(MessagesGui.getString("All.save"))){
				save(); 
			} else if (cmd.equals(MessagesGui.getString("All.help"))){
				new HelpFile("TaskTypes.ZIP");
			} else if (cmd.equals("sourceBrowse")) {
				sourceBrowse();
			}  else if (cmd.equals("zipBrowse")) {
				zipBrowse();
			}
			
		} catch (Exception e) {
			Log.debug(e);
		}
	} 
	
	/** Cancel the changes to the script
	*/
	public void cancel() {
		dispose();		  	
	}
		
	/** Opens a file browser dialog for the source dir 
	 */
	public void sourceBrowse() { 
		new FilePathSelector(sourceDirText, 1, 111111); 
	}
	
	/** Opens a file browser dialog for the zip dir
	 */
	public void zipBrowse() { 
		new FilePathSelector(zipDirText, 1, 132547); 
	}
		
	
	/** Saves the Task to the script
	 * Store the data in the task properties and then set the task title value to
	 * the name in the title field
*/
	public void save(){			  
	  	try {
	  		// A new task starts from empty properties; for an existing task the file is loaded
	  		// first, so keys not overwritten below keep their stored values.
	  		Properties props = new Properties();

	  		if(path.length() > 0) {
	  			props = UtilityMethods.loadProperties(path);
	  		} 
	  		
	  		String titleSelected = titleText.getText();
			// An empty title stops the save and leaves the dialog open.
			if(titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, 
						MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), 
						JOptionPane.ERROR_MESSAGE); 
				return;
			} 
	  		// When the title check fails, save returns and the dialog stays open.
	  		if(!TaskTree.checkValidTitle(titleSelected, path, true)) {
	  			return;
	  		}  
	  		
	  		// Both paths are lowercased so the checks ignore case, and the source gets a trailing
	  		// separator so "c:\data" does not match "c:\database". For example, with source
	  		// "C:\Data", destination "c:\data\out" and subfolders included, "c:\data\" is found
	  		// inside the destination and the save is rejected.
	  		String zipDirPath = zipDirText.getText().toLowerCase();
	  		String sourceDirPath = new StringBuilder(sourceDirText.getText().toLowerCase()).append(File.separator).toString();
	  				if(zipDirPath.indexOf(sourceDirPath) > -1 
					&& includeDirCheck.isSelected()){
	 			JOptionPane.showMessageDialog(null, MessagesGui.getString("Zip.notValidCombinationOfDir"), 
	 					MessagesGui.getString("All.error"), 
						JOptionPane.ERROR_MESSAGE); 
	  			return;
	  		}	  
	  		// Rejects a destination equal to the source whether or not it was typed with a
	  		// trailing separator. For example, destination "c:\data" plus a separator equals the
	  		// source "c:\data\".
	  		if(zipDirPath.equals(sourceDirPath) || (zipDirPath + File.separator).equals(sourceDirPath)){
	  			JOptionPane.showMessageDialog(null, 
	  					MessagesGui.getString("Zip.notValidCombinationOfDir"), 
	  					MessagesGui.getString("All.error"), 
						JOptionPane.ERROR_MESSAGE); 
	  			return;
	  		}

			// The comment text is fetched from TaskTree for this path and stored with the task.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.ZIP"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());

			// The title is stored twice, as "Task.TASK_TITLE" and as PARAMETERS[0]; loadData reads
			// only the first.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], sourceDirText.getText());
			props.setProperty(Task.PARAMETERS[2], zipDirText.getText());
			props.setProperty(Task.PARAMETERS[3], zipFileText.getText());
			props.setProperty(Task.PARAMETERS[4], fileFilterText.getText());
			// The message key is stored instead of the displayed text, so loadData can translate
			// it under any language.
			props.setProperty(Task.PARAMETERS[5], Messages.getKey(appendBox.getSelectedItem().toString()));
			
			String temp;
			// Checkbox states are written as "true" or "false", matching the exact comparison in
			// loadData.
			if(includeDirCheck.isSelected()) {
				temp = "true";
			} else {
				temp = "false";
			}
			props.setProperty(Task.PARAMETERS[6], temp);
			if(dateCheck.isSelected()) {
				temp = "true";
			} else {
				temp = "false";
			}
			props.setProperty(Task.PARAMETERS[7], temp);
			// The field itself is reset, so the "1" written below is also what the dialog shows.
			if(timeValueText.getText().equals("")) {
				timeValueText.setText("1");
			}  
			props.setProperty(Task.PARAMETERS[8], Messages.getKey(comparisonBox.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[9], timeValueText.getText());
			props.setProperty(Task.PARAMETERS[10], Messages.getKey(periodTypeBox.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[11], Messages.getKey(pathTypeBox.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[12], folderFilterText.getText()); 
		  
			// The table is updated with the finished properties; for a new task path is the empty
			// string.
			TaskPane.updateTaskTable(props, path);
			// When opened from a task sequence, a step named by the title is added to its script
			// after the task table is updated.
			if(parentFrame instanceof TaskSequence) {
				TaskSequence taskSequence = (TaskSequence)parentFrame;
				taskSequence.addNewStepToScript(titleText.getText());
			}

			// The dialog is disposed only after a complete save; validation returns and exceptions
			// logged below leave it open for correction.
			dispose();
	  	} catch (Exception e) {
	  		Log.debug(e);
		}
  } 
}
