/*
 * Builds and runs a non-modal dialog that edits a print task: a directory, a file filter and a
 * screen percentage chosen from 100 down to 30 in steps of 10. The constructor lays out the form,
 * selects 80% as the default and calls loadData, which fills the fields from the task file at path
 * when path is non-empty. Save starts from the existing properties when editing. It requires a
 * non-empty title that TaskTree accepts and an existing directory, then writes the fields. It
 * passes the properties to TaskPane.updateTaskTable, adds the title as a step when the owner is a
 * TaskSequence, and closes.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Print extends JDialog implements ActionListener  {

	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton, directoryButton;
	JLabel titleLabel, dirLabel, fileFilterLabel, screenLabel;
	JComboBox screenBox;
	/**
	 * These text fields are public, unlike the rest of the form.
	 */
	public JTextField titleText, dirText, fileFilterText; 

	String path;	
	Properties props = new Properties();
	/**
	 * Percentages are stored in the task exactly as these strings, with no message-key mapping.
	 */
	public static Object screenItems[] =
		{"100", "90", "80", "70", "60", "50", "40", "30"};
	/**
	 * Kept so save can tell whether the owner is a TaskSequence and must receive the new step.
	 */
	JFrame parentFrame;

	public Print(JFrame frame, String path) {
		super(frame, Messages.getString("TaskTypes.PRINT"), false);
		parentFrame=frame;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Initial size is 85% by 80% of the screen; pack() near the end of the constructor
		// replaces it with the preferred size.
		final int frameWidth = scrnSize.width * 17 / 20;
		final int frameHeight = scrnSize.height * 8 / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));		
		
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		
		directoryButton = new JButton(Images.DIR24);
		// The icon-only button needs an explicit command; the text buttons use their label text,
		// which actionPerformed matches.
		directoryButton.setActionCommand("browse");	
        directoryButton.setBorderPainted(false);				
		
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		dirLabel = new JLabel(MessagesGui.getString("MacLaunch.macDirLabel"), SwingConstants.RIGHT);	
		fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
		screenLabel = new JLabel(MessagesGui.getString("Print.screenLabel"), SwingConstants.RIGHT);
		
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		dirText = new JTextField(25);
		dirText.addMouseListener(new CopyPasteClipboard(dirText));
		fileFilterText = new JTextField(15);
		fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
		screenBox = new JComboBox(screenItems);

		//--------------- BUILD PANELS ------------------------------
		//1- buttons panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        buttonPanel.add(new FeedBack(getClass().getName()).getButton());
        
        //2- title panel
        int strut = 5;
        // The widest of the directory, title and file-filter labels sets the padding; each strut
        // brings its label to that width plus 5 pixels.
        int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
        
        JPanel titlePanel = new JPanel(new BorderLayout());
        JPanel titleRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));        
        titleRowPanel.add(titleLabel);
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
        dirPanel.add(directoryButton);        
        
        //4- file filter panel
        JPanel fileFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fileFilterPanel.add(fileFilterLabel);
        fileFilterPanel.add(Box.createHorizontalStrut(strut - fileFilterLabel.getPreferredSize().width +
        		biggestLabelSize));
        fileFilterPanel.add(fileFilterText);
        fileFilterPanel.add(GuiUtils.getVariableLabel());  
        
        //screen selector
        JPanel screenPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        screenPanel.add(screenLabel);
        screenPanel.add(Box.createHorizontalStrut(strut - fileFilterLabel.getPreferredSize().width +
        		biggestLabelSize));
        screenPanel.add(screenBox);
        
        //--- center panel---->
		JPanel centerPanel = new JPanel(new GridLayout(3, 1, 5, 0));
		centerPanel.add(dirPanel);
		centerPanel.add(fileFilterPanel);
		centerPanel.add(screenPanel);		
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		
        helpButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        directoryButton.addActionListener(this);
        this.path = path;
        // Set before loadData so new tasks, and stored values not in the list, show 80.
        screenBox.setSelectedItem("80");
        loadData();
		pack();				
		GuiUtils.centerMe(this);
		setVisible(true);	
		new HelpFile(this);
		// Closing the window discards edits, the same as Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}
	
	/**
	 * There is no exception handling here, so an exception from ReadData.getPar leaves the
	 * constructor; the title is disabled when editing so the task keeps its name.
	 */
	public void loadData(){
		if(path.length() > 0) {
			titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
			titleText.setEnabled(false);
			dirText.setText(ReadData.getPar(path , Task.PARAMETERS[1]));	
			fileFilterText.setText(ReadData.getPar(path , Task.PARAMETERS[2]));
			// Matched by string equality against screenItems; a value not in the list leaves 80
			// selected.
			screenBox.setSelectedItem(ReadData.getPar(path , Task.PARAMETERS[3]));	        					
		}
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
	          new HelpFile("TaskTypes.PRINT");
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
	
	public void browse(){
		// Opens a directory-only chooser bound to dirText.
		new FilePathSelector(dirText, JFileChooser.DIRECTORIES_ONLY, 176977);
	}
	
	/**
	 * Existing properties are loaded first so keys this form does not set are kept. Then the title
	 * and directory are checked, and only then are fields written. Each early return leaves the
	 * dialog open.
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
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if(!TaskTree.checkValidTitle(titleSelected, path, true))
				return;
			File dirFile = new File(dirText.getText());
			// The directory must exist when saving: an empty field or a path to a regular file
			// both fail here, e.g. "" gives a File for which isDirectory is false.
			if(!dirFile.isDirectory()){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Ftp.notValidLocalDir"),
					MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);	
				return;
			}						

			// The comment comes from TaskTree.getTaskComment for this path, not from a form field.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.PRINT");
			props.setProperty("Task.TASK_TITLE", titleText.getText());													
			props.setProperty(Task.PARAMETERS[0], titleText.getText());	
			props.setProperty(Task.PARAMETERS[1], dirText.getText());
			props.setProperty(Task.PARAMETERS[2], fileFilterText.getText());
			// Saved as the displayed string, e.g. "80".
			props.setProperty(Task.PARAMETERS[3], screenBox.getSelectedItem().toString());

			// Writes the task; closing follows only if this and the optional sequence step finish
			// without an exception.
			TaskPane.updateTaskTable(props, path);		
			
			if(parentFrame instanceof TaskSequence){
				TaskSequence taskSequence = (TaskSequence)parentFrame;
				taskSequence.addNewStepToScript(titleText.getText());
			}
			dispose();
		} catch(Exception e){Log.debug(e);}
	}

}
