/*
 * Builds a non-modal Swing dialog that creates or edits a copy task and writes its settings as
 * properties through TaskPane. The constructor lays out two tabs of labelled rows. It then calls
 * loadData, which fills the controls from the file at path when path is not empty; an empty path
 * leaves the defaults for a new task. Button clicks arrive in actionPerformed, which dispatches to
 * save, cancel, help or a folder chooser. save checks the title and folder combination, then maps
 * each control to its Task.PARAMETERS slot, turning combo text back into message keys. It closes
 * the dialog once those calls return without an exception.
 */
package com.galbelor.gui.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.archive.CopyTask;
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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This class handles the view and captures the user input
 * to create/edit a copy params file
 */
 
public class Copy extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	   // for copy dialog
	   JButton cancelButton, applyButton, helpButton;
	   /**
	    * These folder-chooser buttons get explicit action commands, so actionPerformed can tell
	    * them apart from the text buttons, whose command is their label.
	    */
	   JButton sourceDirButton, targetDirButton;
	   JLabel titleLabel,  optionsLabel, sourceDirLabel, appendLabel, targetDirLabel;
	   JLabel subdirectoryLabel, fileFilterLabel, renameFileFilterLabel, folderFilterLabel; 
	   JLabel sortLabel;
	   JTextField titleText, sourceDirText, targetDirText, fileFilterText, renameFileFilterText, folderFilterText; 
	   /**
	    * timeValueText starts at 1 and tempfileText at .tmp, and save restores either default if
	    * its field is left empty.
	    */
	   JTextField timeValueText, tempfileText;
	   /**
	    * appendBox and subdirectoryBox are made editable, so they can show text outside their item
	    * lists. The other combos only accept a listed item when loadData selects by text.
	    */
	   JComboBox actionBox, subdirectoryBox, appendBox, comparisonBox, periodTypeBox;
	   JComboBox sortTypeCombo, sortOrderCombo;
	   /**
	    * loadData only ever sets these to true, so each stays unchecked unless its stored value is
	    * exactly true.
	    */
	   JCheckBox includeDirCheck, dateCheck, ignoreDateCheck, delEmptyMoveCheck, tempfileCheckBox;

	   /**
	    * Starts checked, unlike the other checkboxes.
	    */
	   JCheckBox criticalFolderCheck;

	   /**
	    * Path of the parameters file being edited. An empty string means a new task, and both
	    * loadData and save test it with length() > 0.
	    */
	   String path;
	   
	   
	   
	   //combo boxes
	   Object[] actionItems = { Messages.getString(CopyTask.COPY_ACTION),
								Messages.getString(CopyTask.MOVE_ACTION),
								Messages.getString(CopyTask.RENAME_ACTION),
								Messages.getString(CopyTask.ATOMIC_MOVE_ACTION) };
		
	   /**
	    * Combo entries are translated display strings. loadData maps stored keys to them with
	    * Messages.getString, and save maps them back with Messages.getKey, so each entry must
	    * survive both calls.
	    */
	   Object[] appendItems = { Messages.getString("AppendFilenameCode.APPEND_NONE"),
								Messages.getString("AppendFilenameCode.APPEND_DATE"),
								Messages.getString("AppendFilenameCode.APPEND_DATE_TIME")};

	
	   Object[] subdirectoryItems = { Messages.getString("AppendFilenameCode.APPEND_NONE"),
								Messages.getString("AppendFilenameCode.APPEND_DATE"),
								Messages.getString("AppendFilenameCode.APPEND_DATE_TIME")};
								
		
	   Object[] comparisonItems = { Messages.getString("VariablesTask.OLDER_THAN"),
								Messages.getString("VariablesTask.NEWER_THAN"),
								Messages.getString("VariablesTask.BETWEEN")};
		
	   Object[] periodTypeItems = { Messages.getString("Schedule.MINUTE"),
								Messages.getString("Schedule.HOUR"),
								Messages.getString("Schedule.DAY")};
	   
	   Object[] sortTypeItems = { Messages.getString("FileListSorter.SORT_BY_NAME"),
			   					Messages.getString("FileListSorter.SORT_BY_DATE"),
			   					Messages.getString("FileListSorter.SORT_BY_SIZE")};
	   
	   Object[] sortOrderItems = { Messages.getString("VariablesTask.ASCENDING_ORDER"),
								Messages.getString("VariablesTask.DESCENDING_ORDER") };

	   /**
	    * Owner window, kept so save can add the saved task as a step when the owner is a
	    * TaskSequence.
	    */
	   JFrame parentFrame;
	/**
	 * Creates a new instance of Copy
	 */
	public Copy(final JFrame owner, final String path) {
         // The false argument makes the dialog non-modal, so the constructor returns right after
         // showing it and the owner window stays usable.
         super(owner, Messages.getString("TaskTypes.COPY"), false);
         parentFrame = owner;
         Toolkit toolkit = Toolkit.getDefaultToolkit();
	     Dimension scrnSize = toolkit.getScreenSize();
	     // Initial size is 85% of the screen width and 80% of its height, for example 1632 by 864
	     // on a 1920 by 1080 screen. The pack call further down then sets the size from the
	     // components' preferred sizes.
	     int frameWidth = (scrnSize.width) * 17 / 20;
	     int frameHeight = (scrnSize.height) * 8 / 10;
	     setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
	  
	     getContentPane().setLayout(new BorderLayout(10, 5));
         
		 // create the buttons and icons
		 helpButton   = new JButton(MessagesGui.getString("All.help"));
		 // Save, cancel and help get no action command, so Swing reports their label text, which
		 // actionPerformed compares with the same MessagesGui strings.
		 cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		 applyButton  = new JButton(MessagesGui.getString("All.save"));
		 
		 sourceDirButton = new JButton(Images.DIR24);
		 // Fixed commands that do not depend on the display language route these clicks to
		 // sourceBrowse and targetBrowse.
		 sourceDirButton.setActionCommand("sourceBrowse");
		 sourceDirButton.setBorderPainted(false);
		 
		 targetDirButton = new JButton(Images.DIR24);
		 targetDirButton.setActionCommand("targetBrowse");
		 targetDirButton.setBorderPainted(false);
		 
		 
		 // create all the components (constructors for JComboBox, JLabel etc)
		 titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		 optionsLabel = new JLabel(MessagesGui.getString("Copy.0"), SwingConstants.RIGHT);// options
		 sourceDirLabel = new JLabel(MessagesGui.getString("Copy.sourceDirLabel"), SwingConstants.RIGHT);
		 targetDirLabel = new JLabel(MessagesGui.getString("Copy.targetDirLabel"), SwingConstants.RIGHT);
		 fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
		 renameFileFilterLabel = new JLabel(MessagesGui.getString("Copy.renameFileFilterLabel"), SwingConstants.RIGHT);
		 folderFilterLabel = new JLabel(MessagesGui.getString("Synchronize.folderFilterLabel"), SwingConstants.RIGHT);
		 subdirectoryLabel = new JLabel(MessagesGui.getString("All.subdirectoryLabel"), SwingConstants.RIGHT);
		 appendLabel = new JLabel(MessagesGui.getString("All.appendFilenameLabel"), SwingConstants.RIGHT);
		 sortLabel = new JLabel(MessagesGui.getString("FileMonitor.sortLabel")); // default alignment

		 
		 
		 titleText    = new JTextField(20);
		 titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		 
		 sourceDirText = new JTextField(25);
		 // Each path and filter field gets its own CopyPasteClipboard mouse listener, built with
		 // that field.
		 sourceDirText.addMouseListener(new CopyPasteClipboard(sourceDirText));
		 sourceDirText.setToolTipText("Enter local or network path. If using service, use UNC format");
		 
		 targetDirText = new JTextField(25);
		 targetDirText.addMouseListener(new CopyPasteClipboard(targetDirText));
		 
		 fileFilterText = new JTextField(20);
		 fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
		 
		 renameFileFilterText = new JTextField(20);
		 renameFileFilterText.addMouseListener(new CopyPasteClipboard(renameFileFilterText));
		 
		 folderFilterText = new JTextField(20);
		 folderFilterText.addMouseListener(new CopyPasteClipboard(folderFilterText));
		 
		 timeValueText = new JTextField(5);
		 timeValueText.setText("1"); // default value
		 
		 tempfileText = new JTextField(".tmp", 5);
		 

		 
		 appendBox          = new JComboBox<Object>(appendItems);
		 appendBox.setEditable(true); // this option will allow entry of date and date_time patterns
		 appendBox.setToolTipText(MessagesGui.getString("All.appendFilenameToolTip"));
		 
		 subdirectoryBox   = new JComboBox<Object>(subdirectoryItems);
		 subdirectoryBox.setEditable(true);
		 subdirectoryBox.setToolTipText(MessagesGui.getString("All.subdirectoryToolTip"));
		 
		 // actionBox is not editable and starts on its first entry, copy. A stored action whose
		 // text matches no entry therefore leaves copy selected.
		 actionBox   = new JComboBox<Object>(actionItems);
		 comparisonBox   = new JComboBox<Object>(comparisonItems);
		 periodTypeBox   = new JComboBox<Object>(periodTypeItems);
		 
		 sortOrderCombo      =  new JComboBox<Object>(sortOrderItems);
		 sortTypeCombo      =  new JComboBox<Object>(sortTypeItems);
		 
		 // checkboxes - default is false
		 includeDirCheck = new JCheckBox(MessagesGui.getString("All.includeDirs"), false);
		 dateCheck = new JCheckBox(MessagesGui.getString("Copy.copyDateCheck"), false);
		 ignoreDateCheck = new JCheckBox(MessagesGui.getString("Copy.ignoreDateCheck"), false);
		 delEmptyMoveCheck = new JCheckBox(MessagesGui.getString("Copy.delEmptyMove"), false);
		 tempfileCheckBox = new JCheckBox(MessagesGui.getString("Ftp.ftpTempfileLabel"), false);
		 
		 // The only checkbox that starts selected; loadData and save keep its true or false value
		 // in slot 20.
		 criticalFolderCheck = new JCheckBox(MessagesGui.getString("Delete.checkCriticalFolder"), true);
      	
		 JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		 buttonPanel.add(applyButton);
		 buttonPanel.add(cancelButton);
		 buttonPanel.add(helpButton);
		 buttonPanel.add(new FeedBack(this.getClass().getName()).getButton()); 

		 getContentPane().add(buttonPanel,BorderLayout.NORTH);  
		 
		 // find largest label so as to align inserts
		 int strut = 5;
		 // Takes the widest preferred width among the aligned labels. subdirectoryLabel is left
		 // out because its row uses no aligning strut.
		 int biggestLabelSize = Math.max(targetDirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		 biggestLabelSize = Math.max(biggestLabelSize, optionsLabel.getPreferredSize().width);
		 biggestLabelSize = Math.max(biggestLabelSize, sourceDirLabel.getPreferredSize().width);
		 biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
		 biggestLabelSize = Math.max(biggestLabelSize, renameFileFilterLabel.getPreferredSize().width);
		 biggestLabelSize = Math.max(biggestLabelSize, appendLabel.getPreferredSize().width);
		 biggestLabelSize = Math.max(biggestLabelSize, folderFilterLabel.getPreferredSize().width);
		 biggestLabelSize = Math.max(biggestLabelSize, sortLabel.getPreferredSize().width);


		// now we create the individual panels which will be added to the tab panel
		 JPanel titlePanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		 titlePanel.add(titleLabel);
		 // The strut is strut minus this label's width plus the widest width, so label plus strut
		 // always equals biggestLabelSize + 5. With a widest label of 120 and this one at 80, the
		 // strut is 45 and the field starts at 125, like every aligned row.
		 titlePanel.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		 titlePanel.add(titleText);
		 
		 JPanel optionsPanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		 optionsPanel.add(optionsLabel);
		 optionsPanel.add(Box.createHorizontalStrut(strut - optionsLabel.getPreferredSize().width + biggestLabelSize));
		 optionsPanel.add(actionBox);
		
		JPanel sourceDirPanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sourceDirPanel.add(sourceDirLabel );
		sourceDirPanel.add(Box.createHorizontalStrut(strut - sourceDirLabel.getPreferredSize().width + biggestLabelSize));
		sourceDirPanel.add(sourceDirText);
		sourceDirPanel.add(GuiUtils.getVariableLabel()); 
		sourceDirPanel.add(sourceDirButton);
		
		
		JPanel targetDirPanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		targetDirPanel.add(targetDirLabel );
		targetDirPanel.add(Box.createHorizontalStrut(strut - targetDirLabel.getPreferredSize().width + biggestLabelSize));
		targetDirPanel.add(targetDirText);
		targetDirPanel.add(GuiUtils.getVariableLabel()); 
		targetDirPanel.add(targetDirButton);
			
		
		JPanel subdirectoryPanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		subdirectoryPanel.add(subdirectoryLabel);
		subdirectoryPanel.add(subdirectoryBox);
		subdirectoryPanel.add(Box.createHorizontalStrut(10));
		subdirectoryPanel.add(GuiUtils.getVariableLabel()); 
		
		JPanel fileFilterPanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fileFilterPanel.add(fileFilterLabel);
		fileFilterPanel.add(Box.createHorizontalStrut(strut - fileFilterLabel.getPreferredSize().width + biggestLabelSize));
		fileFilterPanel.add(fileFilterText);
		fileFilterPanel.add(HelpFile.addComponentHelp("filenameFilter"));
		fileFilterPanel.add(Box.createHorizontalStrut(10));
		fileFilterPanel.add(GuiUtils.getVariableLabel()); 
		
		
		JPanel includeDirPanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		includeDirPanel.add(includeDirCheck);
		
		
		JPanel renameFilterPanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));		
		renameFilterPanel.add(renameFileFilterLabel);
		renameFilterPanel.add(Box.createHorizontalStrut(strut - renameFileFilterLabel.getPreferredSize().width + biggestLabelSize));
		renameFilterPanel.add(renameFileFilterText);
		renameFilterPanel.add(HelpFile.addComponentHelp("renameField"));
		renameFilterPanel.add(Box.createHorizontalStrut(10));
		renameFilterPanel.add(GuiUtils.getVariableLabel()); 
		
		JPanel folderFilterPanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		folderFilterPanel.add(folderFilterLabel);
		folderFilterPanel.add(Box.createHorizontalStrut(strut - folderFilterLabel.getPreferredSize().width + biggestLabelSize));
		folderFilterPanel.add(folderFilterText);
		folderFilterPanel.add(HelpFile.addComponentHelp("filenameFilter"));
		folderFilterPanel.add(Box.createHorizontalStrut(10));
		folderFilterPanel.add(GuiUtils.getVariableLabel()); 
		
		
		JPanel appendPanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		appendPanel.add(appendLabel);
		appendPanel.add(Box.createHorizontalStrut(strut - appendLabel.getPreferredSize().width + biggestLabelSize));
		appendPanel.add(appendBox);
		appendPanel.add(HelpFile.addComponentHelp(MessagesGui.getString("Automize.appendFilename")));
		appendPanel.add(Box.createHorizontalStrut(10));
		appendPanel.add(GuiUtils.getVariableLabel()); 
		
		
		// The date filter row reads as check, comparison, amount and unit, for example older than
		// 1 day, and save stores these four values in slots 7 to 10.
		JPanel datePanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		datePanel.add(dateCheck);
		datePanel.add(comparisonBox);
		datePanel.add(timeValueText);
		datePanel.add(periodTypeBox);
		datePanel.add(GuiUtils.getVariableLabel());
		
		JPanel ignoreDatePanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ignoreDatePanel.add(ignoreDateCheck);
		
		JPanel delEmptyPanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		delEmptyPanel.add(delEmptyMoveCheck);
		
		JPanel tempfilePanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempfilePanel.add(tempfileCheckBox);
		tempfilePanel.add(tempfileText);
		tempfilePanel.add(GuiUtils.getVariableLabel()); 
		
		JPanel sortPanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sortPanel.add(sortLabel);
		sortPanel.add(Box.createHorizontalStrut(strut - sortLabel.getPreferredSize().width + biggestLabelSize));
		sortPanel.add(sortOrderCombo);
		sortPanel.add(sortTypeCombo);
		
		JPanel criticalFolderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		criticalFolderPanel.add(criticalFolderCheck);
		
		
		// create the two main tab menus - options & more
		JPanel optionsTab = new JPanel(new GridLayout(10,1,0,0));
		optionsTab.add(titlePanel);
     	optionsTab.add(optionsPanel);
     	optionsTab.add(sourceDirPanel);
     	optionsTab.add(targetDirPanel);
     	optionsTab.add(fileFilterPanel);
     	optionsTab.add(renameFilterPanel);
     	optionsTab.add(folderFilterPanel);
     	optionsTab.add(appendPanel);
     	optionsTab.add(sortPanel);
     	
     	// Uses the same ten-row grid with seven panels, so rows keep the height they have on the
     	// options tab.
     	JPanel moreTab = new JPanel(new GridLayout(10,1,0,0));
     	moreTab.add(includeDirPanel);
     	moreTab.add(datePanel);
        moreTab.add(ignoreDatePanel);
        moreTab.add(delEmptyPanel);
        moreTab.add(tempfilePanel);
        moreTab.add(subdirectoryPanel);
        moreTab.add(criticalFolderPanel);
     	
     	
     	JTabbedPane tabbedPane = new JTabbedPane();
     	tabbedPane.add(optionsTab, "options");
     	tabbedPane.add(moreTab, "more");
		getContentPane().add(tabbedPane, BorderLayout.CENTER);


		//add listeners
        applyButton.addActionListener(this); 
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);   
        sourceDirButton.addActionListener(this); 
        targetDirButton.addActionListener(this);   
            
		
        
		// path must be set before loadData, which reads it.
		this.path = path;
	    loadData();
	    
	  
       
       // pack sizes the dialog to its components, replacing the screen-based bounds set above, and
       // centerMe then positions it.
       pack();

	    //show the window in center screen
	    GuiUtils.centerMe(this);
	    
	    // Because the dialog is non-modal, setVisible returns at once, so the HelpFile and the
	    // window listener are attached while the dialog is already showing.
	    setVisible(true); 
	    new HelpFile(this);
	    // Closing from the title bar goes through selectedExit, which disposes the dialog without
	    // saving.
	    addWindowListener(new WindowAdapter(){
	        public void windowClosing(WindowEvent e) {
	            selectedExit();
	        }
       });
	}
	
	
	
    // method to read data from file and display on screen
	
	public void loadData() {
		// Only an existing file is read. With an empty path every control keeps the default set in
		// the constructor.
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			// The title is fixed when editing, so a saved task cannot be renamed from this dialog.
			titleText.setEnabled(false);
			// Slots map as follows: 1 source, 2 target, 3 file filter, 4 append, 5 include dirs, 6
			// subdirectory, 7 to 10 date filter, 11 ignore date, 12 rename filter, 13 action, 14
			// delete empty, 15 and 16 temp file, 17 folder filter, 18 and 19 sort, 20 critical
			// folder. save writes the same slots.
			sourceDirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			targetDirText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
			// The stored key is turned into display text before selection. Because appendBox is
			// editable, text outside its list is still shown, which keeps custom date patterns.
			appendBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[4])));
			
			String temp = ReadData.getPar(path, Task.PARAMETERS[5]);
			// Only the exact string true selects the box; false or any other value leaves it
			// unchecked.
			if (temp.equals("true"))
			     includeDirCheck.setSelected(true);
			
			subdirectoryBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[6])));	
			
			temp = ReadData.getPar(path, Task.PARAMETERS[7]);
			if (temp.equals("true"))
			     dateCheck.setSelected(true);
			
			// comparisonBox and periodTypeBox are not editable, so a stored key whose text is not
			// in their list leaves the current selection unchanged.
			comparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[8])));
			timeValueText.setText(ReadData.getPar(path, Task.PARAMETERS[9]));
			periodTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[10])));
			
			temp = ReadData.getPar(path, Task.PARAMETERS[11]);
			if (temp.equals("true"))
			     ignoreDateCheck.setSelected(true);
			
			renameFileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[12]));
			String action = Messages.getString(ReadData.getPar(path, Task.PARAMETERS[13]));
			if (action.equals("move")) // older files store the plain action name
			    action = Messages.getString(CopyTask.MOVE_ACTION);  // from Messages
			else if (action.equals("rename"))
			    action = Messages.getString(CopyTask.RENAME_ACTION);
			// If neither branch matched, the translated text is selected as it is. Text outside
			// actionItems leaves the earlier selection in place.
			actionBox.setSelectedItem(action);
			
			
			temp = ReadData.getPar(path, Task.PARAMETERS[14]);
			if (temp.equals("true"))
			     delEmptyMoveCheck.setSelected(true);
			
			if (ReadData.getPar(path, Task.PARAMETERS[15]).equals("true"))
			     tempfileCheckBox.setSelected(true);
			
			tempfileText.setText(ReadData.getPar(path, Task.PARAMETERS[16]));
			folderFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[17]));
			
			sortOrderCombo.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[18])));
			sortTypeCombo.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[19])));
			
			temp = ReadData.getPar(path, Task.PARAMETERS[20]);
			// This is the reverse of the other checkboxes: only an exact false clears it, so its
			// checked default survives any other stored value.
			if (temp.equals("false"))
			     criticalFolderCheck.setSelected(false);
	   }
	}
	   
	   // dispose the dialog when it is garbage collected
	
	public void finalize() throws Throwable {
		// Called at finalization by the garbage collector, not by any button, and releases the
		// window's native resources.
		dispose();
	}

    // events from Buttons
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Any exception from a handler is logged with Log.debug and swallowed, so a failing click
		// leaves the dialog open.
		try {
			String cmd;
			
			cmd = ae.getActionCommand();
			
			// The text buttons are matched by label because they have no explicit command. A
			// command that matches no branch is ignored.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();
			
			else if (cmd.equals(MessagesGui.getString("All.save")))
				save();
				
			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile("TaskTypes.COPY");
			
			else if (cmd.equals("sourceBrowse"))
				sourceBrowse();
							
			else if (cmd.equals("targetBrowse"))
				targetBrowse();
			
		}catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * cancel all data and close the window
	 *
	 */
	public void cancel() {
		// Nothing is written, and any edits in the controls are discarded with the dialog.
		dispose();
	}

	/**
	 * This method will cancel selections and close the window
	 */
	public void selectedExit() {
		// Shared by the title-bar close and a successful save. It only disposes the dialog and
		// writes nothing itself.
		dispose();
	}
	
	/** 
	 * This method will search for source directory folder location
	 *
	 */
	public void sourceBrowse() {	
		  // FilePathSelector gets the field to fill, a folders-only chooser mode and a fixed
		  // number; sourceBrowse and targetBrowse pass different numbers.
		  new FilePathSelector(sourceDirText, JFileChooser.DIRECTORIES_ONLY, 349314);
	   }
	
	/** 
	 * This method will search for target directory folder location
	 *
	 */
	public void targetBrowse() {	
		  new FilePathSelector(targetDirText, JFileChooser.DIRECTORIES_ONLY, 395678);
	   }
	

	
	/**
     * saves the settings in parameters file
     *
     */

	public void save() {
		// Any exception during the checks or the write is logged, and the dialog stays open
		// because selectedExit is skipped.
		try {
			Properties props=new Properties();
			// When editing, the existing properties are loaded first, so keys this dialog does not
			// set stay in the set that is passed on. A new task starts from an empty set.
			if (path.length() > 0)
			     props = UtilityMethods.loadProperties(path);
			
			// check parameters before saving
			String titleSelected = titleText.getText();
			// An empty title stops the save with a message, and nothing is written.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			else if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;   
		
			else {
				// check target and parent directory combinations for errors	
				String targetDirPath = targetDirText.getText().toLowerCase();
				// Both paths are lowercased copies used only for these checks. The comparisons
				// ignore case, while the saved values keep the text as typed.
				String sourceDirPath = sourceDirText.getText().toLowerCase();
				
				// A move onto the same folder is refused. For example, source C:\Data and target
				// c:\data both become c:\data and match.
				if ((actionBox.getSelectedItem().toString().equals(Messages.getString(CopyTask.MOVE_ACTION))) && (sourceDirPath.equals(targetDirPath))) {
					JOptionPane.showMessageDialog(null,  "Move option requires different target folder", MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				if (!sourceDirPath.endsWith(File.separator))
					sourceDirPath = sourceDirPath + File.separator; // this should avoid similar path combinations such as parent c:/temp and target c:/temp2
				// With the separator added, a target is refused only when it contains the source
				// and subfolders are included. For source c:\temp, target c:\temp\sub contains
				// c:\temp\ and is refused, while c:\temp2 does not.
				if ((targetDirPath.indexOf(sourceDirPath) > -1) && (includeDirCheck.isSelected())) {
					JOptionPane.showMessageDialog(null, MessagesGui.getString("Copy.notValidCombinationOfCopyDir"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
	
			}
		    
             // comment is in file but need to add	                          
			 props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			 props.setProperty("Task.TASK_TYPE", new String("TaskTypes.COPY"));
			 props.setProperty("Task.TASK_TITLE", titleText.getText());
			 // Slot 0 repeats the title alongside Task.TASK_TITLE.
			 props.setProperty(Task.PARAMETERS[0], titleText.getText());
			 props.setProperty(Task.PARAMETERS[1], sourceDirText.getText());
			 props.setProperty(Task.PARAMETERS[2], targetDirText.getText());
			 props.setProperty(Task.PARAMETERS[3], fileFilterText.getText());
			 // Combo text is turned back into its message key with Messages.getKey, the reverse of
			 // the getString call in loadData.
			 props.setProperty(Task.PARAMETERS[4],  Messages.getKey(appendBox.getSelectedItem().toString()));
			 // Booleans are stored as the strings true or false, which is what loadData compares
			 // against.
			 props.setProperty(Task.PARAMETERS[5], new Boolean(includeDirCheck.isSelected()).toString());
			 props.setProperty(Task.PARAMETERS[6],  Messages.getKey(subdirectoryBox.getSelectedItem().toString()));
			 props.setProperty(Task.PARAMETERS[7], new Boolean(dateCheck.isSelected()).toString());
			 props.setProperty(Task.PARAMETERS[8],  Messages.getKey(comparisonBox.getSelectedItem().toString()));
			 // An empty amount is reset to 1 in the field as well as in the file, matching the
			 // constructor default.
			 if (timeValueText.getText().equals("")) {
				 timeValueText.setText("1");
			 }
			 props.setProperty(Task.PARAMETERS[9], timeValueText.getText());
			 props.setProperty(Task.PARAMETERS[10],  Messages.getKey(periodTypeBox.getSelectedItem().toString()));
			 props.setProperty(Task.PARAMETERS[11], new Boolean(ignoreDateCheck.isSelected()).toString());
			 props.setProperty(Task.PARAMETERS[12], renameFileFilterText.getText());
			 props.setProperty(Task.PARAMETERS[13],  Messages.getKey(actionBox.getSelectedItem().toString()));
			 props.setProperty(Task.PARAMETERS[14], new Boolean(delEmptyMoveCheck.isSelected()).toString());
			 props.setProperty(Task.PARAMETERS[15], new Boolean(tempfileCheckBox.isSelected()).toString());
			 // An empty extension falls back to .tmp, the constructor default, and the field shows
			 // it too.
			 if (tempfileText.getText().equals("")) {
				 tempfileText.setText(".tmp");
			 }
			 props.setProperty(Task.PARAMETERS[16], tempfileText.getText());
			 props.setProperty(Task.PARAMETERS[17], folderFilterText.getText());
			 
			 props.setProperty(Task.PARAMETERS[18], Messages.getKey(sortOrderCombo.getSelectedItem().toString())); 
			 props.setProperty(Task.PARAMETERS[19], Messages.getKey(sortTypeCombo.getSelectedItem().toString())); 
			 
			 // Written explicitly as true or false so that loadData's check for false can clear
			 // the box on the next edit.
			 String temp = "false";
			 if (criticalFolderCheck.isSelected())
			     temp = "true";
			 props.setProperty(Task.PARAMETERS[20], temp);
			         
			 // write the new properties
			 TaskPane.updateTaskTable(props, path);
			 
			 
			 // When the dialog was opened from a TaskSequence window, the saved title is added
			 // there as a new step after the write.
			 if (parentFrame instanceof TaskSequence) {
				 TaskSequence sequence = (TaskSequence)parentFrame;
				 
				 sequence.addNewStepToScript(titleText.getText());
				 
			 }
			 
			 // Reached only if every call above returned normally. An early return or an exception
			 // leaves the dialog open for correction.
			 selectedExit();			
		
			
		}catch(Exception e)
		{
			Log.debug(e);
		}
	
	}
	
	
}
