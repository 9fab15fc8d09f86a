/*
 * A non-modal Swing dialog for creating or editing a text search task: it lays out one labelled
 * row per setting, fills the rows from stored parameters when path is non-empty, and on save
 * validates the input and hands a Properties object to TaskPane.updateTaskTable. The constructor
 * must assign path before calling loadData, and loadData reads and save writes the same
 * Task.PARAMETERS index for each field. actionPerformed routes the text buttons by comparing their
 * action command (by default their label) with the same localized strings used to create them.
 * Each failed check in save shows an error and returns with the dialog still open.
 */
package com.galbelor.gui.mods.text;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog for creating or editing a text search task.
 */

@SuppressWarnings({"rawtypes", "unchecked"})
public class TextSearch extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JButton sourceDirButton; 
	JButton resultsDirButton;
	JLabel titleLabel;
	JLabel resultsFileLabel;
	JLabel sourceDirLabel;
	JLabel searchTermLabel;
	JLabel replaceTermLabel;
	JLabel sepLabel;
	JLabel appendLabel;
	JLabel resultsDirLabel;
	JLabel surroundingLabel;
	JLabel fileFilterLabel;
	JLabel folderFilterLabel;
	// These fields belong to each dialog, so several open dialogs keep their own fields.
	public JTextField titleText;
	public JTextField resultsFileText;
	public JTextField searchTermText;
	public JTextField replaceTermText;
	public JTextField sepText;
	public JTextField sourceDirText;
	public JTextField resultsDirText;
	public JTextField fileFilterText;
	public JTextField folderFilterText;
	JComboBox surroundingBox;
	JComboBox appendBox;
	JCheckBox caseSensitiveCheck;
	JCheckBox replaceCheck;
	JCheckBox includeDirsCheck;
	// Identifies the task for ReadData, TaskTree and TaskPane; an empty string means a new task,
	// so loadData leaves the defaults in place.
	String path;
	
	// These are localized display strings; save stores Messages.getKey of the selection and
	// loadData turns the stored key back with Messages.getString, so the round trip only works if
	// the text still matches one of these entries.
	Object[] appendItems = {Messages.getString("AppendFilenameCode.APPEND_NONE"), 
    	Messages.getString("AppendFilenameCode.APPEND_DATE"), Messages.getString("AppendFilenameCode.APPEND_DATE_TIME")};
	// The stored value is the selected string itself; because this combo box is not editable, a
	// stored value outside "0" to "10" passed to setSelectedItem leaves the current selection
	// unchanged.
	public static Object[] surroundingLines = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
	
	public TextSearch(Frame f, final String path) {
		// The final false makes the dialog non-modal, so the owner frame stays usable while it is
		// open.
		super(f, Messages.getString("TaskTypes.TEXT_SEARCH"), false);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// This initial size of 85% by 80% of the screen (1632 by 864 on a 1920 by 1080 screen) is
		// replaced when pack() later sizes the dialog to its contents.
		int frameWidth = scrnSize.width*17/20;
		int frameHeight = scrnSize.height*8/10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
	
		getContentPane().setLayout(new BorderLayout(10,5));
			
		//buttons and labels
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		// Icon-only buttons have no label text to act as a command, so an explicit action command
		// is set for the dispatch in actionPerformed.
		sourceDirButton = new JButton(Images.DIR24);
		sourceDirButton.setActionCommand("sourceBrowse");
		sourceDirButton.setBorderPainted(false);
		resultsDirButton = new JButton(Images.DIR24);
		resultsDirButton.setActionCommand("resultsBrowse");
		resultsDirButton.setBorderPainted(false);
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE") , SwingConstants.RIGHT);
		sourceDirLabel = new JLabel(MessagesGui.getString("Copy.sourceDirLabel"), SwingConstants.RIGHT);
		searchTermLabel = new JLabel(MessagesGui.getString("TextSearch.searchTermLabel"), SwingConstants.RIGHT);
		replaceTermLabel = new JLabel(MessagesGui.getString("TextSearch.replaceTermLabel"), SwingConstants.RIGHT);
		sepLabel = new JLabel(MessagesGui.getString("TextSearch.separatorLabel"), SwingConstants.RIGHT);
		resultsDirLabel = new JLabel(MessagesGui.getString("TextSearch.resultsDirLabel"), SwingConstants.RIGHT);
		resultsFileLabel = new JLabel(MessagesGui.getString("TextSearch.resultsFileLabel"), SwingConstants.RIGHT);
		fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
		folderFilterLabel = new JLabel(MessagesGui.getString("Synchronize.folderFilterLabel"), SwingConstants.RIGHT);
	    surroundingLabel = new JLabel(MessagesGui.getString("TextSearch.surroundingLabel"), SwingConstants.RIGHT);
		appendLabel = new JLabel(MessagesGui.getString("All.appendFilenameLabel"), SwingConstants.RIGHT);
			
		//text fields
		titleText = new JTextField(10);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		
		sourceDirText = new JTextField(25);
		sourceDirText.addMouseListener(new CopyPasteClipboard(sourceDirText));
		searchTermText = new JTextField(25);
		searchTermText.addMouseListener(new CopyPasteClipboard(searchTermText));
		replaceTermText = new JTextField(25);
		replaceTermText.addMouseListener(new CopyPasteClipboard(replaceTermText));
		// Holds the separator between multiple search or replace terms; the constructor puts "^"
		// here before loadData runs.
		sepText = new JTextField(3);
		resultsDirText = new JTextField(25);
		resultsDirText.addMouseListener(new CopyPasteClipboard(resultsDirText));
		resultsFileText = new JTextField(15);
		resultsFileText.addMouseListener(new CopyPasteClipboard(resultsFileText));
		fileFilterText = new JTextField(15);
		fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
		folderFilterText = new JTextField(15);
		folderFilterText.addMouseListener(new CopyPasteClipboard(folderFilterText));
		appendBox = new JComboBox(appendItems);
		// Editable, so the user can type text that is not one of appendItems; save still passes
		// that text through Messages.getKey.
		appendBox.setEditable(true);
		appendBox.setToolTipText(MessagesGui.getString("All.appendFilenameToolTip"));
		surroundingBox = new JComboBox(surroundingLines);
		
		//check boxes
		caseSensitiveCheck = new JCheckBox(MessagesGui.getString("TextSearch.caseSensitiveSearch"), false);
		replaceCheck = new JCheckBox(MessagesGui.getString("TextSearch.replaceSearch"), false);
		includeDirsCheck = new JCheckBox(MessagesGui.getString("All.includeDirs"), false);
		
		//button panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);	
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(getClass().getName()).getButton());
				
		// Each row adds a strut of strut minus its own label width plus the widest label, so the
		// text fields line up; e.g. a widest label of 120, an own label of 80 and strut 5 give a
		// 45-pixel strut, putting the field 125 pixels from the row start.
		int strut = 5;
		int biggestLabelSize;
		biggestLabelSize = Math.max(resultsDirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, sourceDirLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, appendLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, searchTermLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, replaceTermLabel.getPreferredSize().width);
		//title panel
		JPanel titlePanel = new JPanel(new BorderLayout());
		JPanel titleRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		titleRowPanel.add(titleLabel);
		titleRowPanel.add(Box.createHorizontalStrut(strut-titleLabel.getPreferredSize().width + biggestLabelSize));
		titleRowPanel.add(titleText);		
		titlePanel.add(titleRowPanel, BorderLayout.WEST);
		
		//top panel
		JPanel topPanel = new JPanel(new GridLayout(2, 1, 5, 0));
		topPanel.add(buttonPanel);
		topPanel.add(titlePanel);
		getContentPane().add(topPanel, BorderLayout.NORTH);

		//source dir panel
		JPanel sourceDirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sourceDirPanel.add(sourceDirLabel);		
		sourceDirPanel.add(Box.createHorizontalStrut(strut-sourceDirLabel.getPreferredSize().width + biggestLabelSize));
		sourceDirPanel.add(sourceDirText);
		sourceDirPanel.add(sourceDirButton);
		sourceDirPanel.add(GuiUtils.getVariableLabel());
		sourceDirPanel.add(includeDirsCheck);
					
		//file filter panel
		JPanel fileFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fileFilterPanel.add(fileFilterLabel);
		fileFilterPanel.add(Box.createHorizontalStrut(strut-fileFilterLabel.getPreferredSize().width + biggestLabelSize));
		fileFilterPanel.add(fileFilterText);
		fileFilterPanel.add(GuiUtils.getVariableLabel());
			
		//folder filter panel
		JPanel folderFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		folderFilterPanel.add(folderFilterLabel);
		folderFilterPanel.add(Box.createHorizontalStrut(strut-folderFilterLabel.getPreferredSize().width + biggestLabelSize));	
		folderFilterPanel.add(folderFilterText);
		folderFilterPanel.add(HelpFile.addComponentHelp("filenameFilter"));
		folderFilterPanel.add(Box.createHorizontalStrut(10));
		folderFilterPanel.add(GuiUtils.getVariableLabel());
			
		JPanel searchTermPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		searchTermPanel.add(searchTermLabel);
		searchTermPanel.add(Box.createHorizontalStrut(strut-searchTermLabel.getPreferredSize().width + biggestLabelSize));
		searchTermPanel.add(searchTermText);
		searchTermPanel.add(GuiUtils.getVariableLabel());
		searchTermPanel.add(Box.createHorizontalStrut(strut));
		searchTermPanel.add(sepLabel);
		searchTermPanel.add(sepText);
	
		JPanel replaceTermPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		replaceTermPanel.add(replaceTermLabel);
		replaceTermPanel.add(Box.createHorizontalStrut(strut-replaceTermLabel.getPreferredSize().width + biggestLabelSize));
		replaceTermPanel.add(replaceTermText);
		replaceTermPanel.add(GuiUtils.getVariableLabel());
		replaceTermPanel.add(Box.createHorizontalStrut(strut));
		replaceTermPanel.add(replaceCheck);
						
		JPanel surroundingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		surroundingPanel.add(surroundingLabel);
		surroundingPanel.add(surroundingBox);
		surroundingPanel.add(Box.createHorizontalStrut(strut));
		surroundingPanel.add(caseSensitiveCheck);
									
		JPanel resultsDirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		resultsDirPanel.add(resultsDirLabel);
		resultsDirPanel.add(Box.createHorizontalStrut(strut-resultsDirLabel.getPreferredSize().width + biggestLabelSize));
		resultsDirPanel.add(resultsDirText);
		resultsDirPanel.add(resultsDirButton);
	
		JPanel resultsFilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		resultsFilePanel.add(resultsFileLabel);
		resultsFilePanel.add(Box.createHorizontalStrut(strut-resultsFileLabel.getPreferredSize().width + biggestLabelSize));
		resultsFilePanel.add(resultsFileText);
		resultsFilePanel.add(GuiUtils.getVariableLabel());
		resultsFilePanel.add(Box.createHorizontalStrut(strut));
		resultsFilePanel.add(appendLabel);
		resultsFilePanel.add(appendBox);
		resultsFilePanel.add(GuiUtils.getVariableLabel());
		
		//add component panels to center panel
		JPanel centerPanel = new JPanel(new GridLayout(8, 1, 5, 0));
		centerPanel.add(sourceDirPanel);
		centerPanel.add(fileFilterPanel);
		centerPanel.add(folderFilterPanel);
		centerPanel.add(searchTermPanel);
		centerPanel.add(replaceTermPanel);
		centerPanel.add(surroundingPanel);
		centerPanel.add(resultsDirPanel);
		centerPanel.add(resultsFilePanel);
		getContentPane().add(centerPanel, BorderLayout.CENTER);

		//add listeners
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		sourceDirButton.addActionListener(this);
		resultsDirButton.addActionListener(this);
		
		// Default separator for a new task; for an existing task loadData overwrites it with the
		// stored value.
		sepText.setText("^");
		// Must be set before loadData, which reads path and calls length() on it, so path may be
		// empty but must not be null.
		this.path = path;
		loadData();
	
		// Packing after loadData sizes the dialog to the filled-in form.
		pack();
		GuiUtils.centerMe(this);
		// For this non-modal dialog setVisible returns at once, so the following statements run
		// while the dialog is already shown.
		setVisible(true);
		
		new HelpFile(this);
		
		//listen for close
		addWindowListener(new WindowAdapter() {
	      public void windowClosing(WindowEvent e) {
		  	    cancel();
		  }});
		 
	}
	
	/**
	 * loads data into form
	 */
	public void loadData() {
		if (path.length() > 0) {
			// The title is read under the literal key "Task.TASK_TITLE", one of the two keys save
			// writes the title under.
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			sourceDirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
		    fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
		    searchTermText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
		    sepText.setText(ReadData.getPar(path, Task.PARAMETERS[4]));
		    surroundingBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[5]));
		    String caseSen = ReadData.getPar(path, Task.PARAMETERS[6]);
		    // A checkbox is only ticked when the stored text is exactly "true"; any other value
		    // leaves it unticked as built in the constructor.
		    if (caseSen.equals("true")) {
	    		caseSensitiveCheck.setSelected(true);
		    }
		    
		    resultsDirText.setText(ReadData.getPar(path, Task.PARAMETERS[7]));
		    resultsFileText.setText(ReadData.getPar(path, Task.PARAMETERS[8]));
		    // The stored value is a message key; it is converted to display text so it can match
		    // one of appendItems.
		    appendBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[9])));
		    String replace = ReadData.getPar(path, Task.PARAMETERS[10]);
		    if (replace.equals("true")) {
	    		replaceCheck.setSelected(true);
		    }
		    replaceTermText.setText(ReadData.getPar(path, Task.PARAMETERS[11]));
		    String includeDirs = ReadData.getPar(path, Task.PARAMETERS[12]);
		    if (includeDirs.equals("true")) {
	    		includeDirsCheck.setSelected(true);
		    }
		    // Each index here must stay paired with the same index in save, or a field would load
		    // from another field's parameter.
		    folderFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[13]));
		}
	}

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent event) {
		
		try {
			// Any exception from a handler is only passed to Log.debug; the user sees no message
			// and the dialog stays as it is.
			String cmd = event.getActionCommand();
    
	    if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			}
			else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			}
			else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.TEXT_SEARCH");
			}
			else if (cmd.equals("sourceBrowse")) {
				sourceBrowse();
			}
			else if (cmd.equals("resultsBrowse")) {
				resultsBrowse();
			}
		}
		catch (Exception e) {
			Log.debug(e);
		}
			
	}
	
	/**
	 * Just dispose
	 */
  public void cancel() {
		// Discards all edits; nothing is written back.
		this.dispose();
	}
	
	/**
	 * Select source dir.
	 */
  public void sourceBrowse() {
		// Directories only; if the user cancels, the source field keeps its current text.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
			sourceDirText.setText(dir);
		}
		
	}
	
	/**
	 * Select results dir.
	 */
  public void resultsBrowse() {
		// Same as sourceBrowse but fills the results directory field; cancelling leaves it
		// unchanged.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
			resultsDirText.setText(dir);
		}
		
	}

	/**
	 * validate and then store inputs
	 */
	public void save() {
	
		try {	
			// Filled only after every check passes, so a failed check never passes partial data
			// on.
			Properties props = new Properties(); 

			//validate form data
			String titleSelected = titleText.getText();
		 	// Checks run in a fixed order and the first failure ends save, so the user sees one
		 	// error at a time.
		 	if (titleSelected.equals("")) {
	    		JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"),
		        JOptionPane.ERROR_MESSAGE);
	    		return;
			}
			// No message is shown here; on false save just returns with the dialog open.
			if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
				
				return;
			}
		
			// An empty field fails this check, because File("").isDirectory() is false.
			File f = new File(resultsDirText.getText());
			if (!f.isDirectory()) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("TextSearch.notValidResultsDir"), MessagesGui.getString("All.error"),
		  	        JOptionPane.ERROR_MESSAGE);
				return;
			}
				
			f = new File(sourceDirText.getText());
			if (!f.isDirectory()) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Copy.notValidSourceDir"), MessagesGui.getString("All.error"),
		  	        JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// This is a plain text comparison that ignores case: "C:\Data" and "c:\data" are
			// rejected as the same directory, while "C:\Data\" and "C:\Data" pass because their
			// text differs.
			String resultsDirPath = resultsDirText.getText().toLowerCase();
			String sourceDirPath = sourceDirText.getText().toLowerCase();
			if (resultsDirPath.equals(sourceDirPath)) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("TextSearch.invalidCombSearchDir"), MessagesGui.getString("All.error"),
		  	        JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			if (searchTermText.getText().equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("TextSearch.searchTermRequired"), MessagesGui.getString("All.error"),
		  	        JOptionPane.ERROR_MESSAGE);
				return;
			}
			else if (replaceCheck.isSelected()) {				
				// In replace mode both fields are split into tokens with the same separator, and
				// the token counts must match; e.g. three search tokens against two replace tokens
				// stop the save.
				ArrayList searchTerms = UtilityMethods.getTokens(searchTermText.getText(), sepText.getText());
				ArrayList replaceTerms = UtilityMethods.getTokens(replaceTermText.getText(), sepText.getText());
				if (searchTerms.size() != replaceTerms.size()) {
					JOptionPane.showMessageDialog(null, MessagesGui.getString("TextSearch.srcTermsMsg"), MessagesGui.getString("All.error"),
		  	        JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			//populate Properties object with form data
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.TEXT_SEARCH"));
		    props.setProperty("Task.TASK_TITLE", titleText.getText());
		    // The title is stored a second time under PARAMETERS[0] as well as under
		    // "Task.TASK_TITLE".
		    props.setProperty(Task.PARAMETERS[0], titleText.getText());
		    props.setProperty(Task.PARAMETERS[1], sourceDirText.getText());
		    props.setProperty(Task.PARAMETERS[2], fileFilterText.getText());
		    props.setProperty(Task.PARAMETERS[3], searchTermText.getText());
		    props.setProperty(Task.PARAMETERS[4], sepText.getText());
		    props.setProperty(Task.PARAMETERS[5], surroundingBox.getSelectedItem().toString());
		    // Boolean.toString gives "true" or "false", the exact text loadData tests for.
		    props.setProperty(Task.PARAMETERS[6], new Boolean(caseSensitiveCheck.isSelected()).toString());
		    props.setProperty(Task.PARAMETERS[7], resultsDirText.getText());
		    props.setProperty(Task.PARAMETERS[8], resultsFileText.getText());
		    // Converts the display text back to its message key, the form loadData expects.
		    props.setProperty(Task.PARAMETERS[9], Messages.getKey(appendBox.getSelectedItem().toString()));
		    props.setProperty(Task.PARAMETERS[10], new Boolean(replaceCheck.isSelected()).toString());
		    props.setProperty(Task.PARAMETERS[11], replaceTermText.getText());
		    props.setProperty(Task.PARAMETERS[12], new Boolean(includeDirsCheck.isSelected()).toString());
		    props.setProperty(Task.PARAMETERS[13], folderFilterText.getText());
		    
		    // dispose follows only if this call returns; if it throws, the exception is logged and
		    // the dialog stays open with the user's input.
		    TaskPane.updateTaskTable(props, path);
		
			dispose();
		}
		catch (Exception e) {
			Log.debug(e);
		}
	   	
	}
	
	
}
