package com.galbelor.gui.mods.xml;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.xml.XmlMonitorTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

/**
 * XmlMonitor is the GUI object that allows the user to specify parameters for 
 * the @link XmlMonitorTask.
 * @see XmlMonitorTask
 */

public class XmlMonitor extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

    JButton cancelButton, applyButton,
    xmlFilepathBrowseButton, helpButton;

	JLabel titleLabel, taskLabel, xmlFilepathLabel, elementNameLabel;
	JLabel elementComparisonOptionsLabel, comparisonLabel, valueLabel;
	JTextField titleText, xmlFilepathText,valueText, elementNameText;
	JComboBox comparisonCombo, taskCombo,elementComparisonOptionsCombo;
    
    String path;
	
	public static Object[] comparisonItems = { 
		 	Messages.getString("VariablesTask.OLDER_THAN"),
			Messages.getString("VariablesTask.NEWER_THAN"),
			Messages.getString("VariablesTask.EQUALS"),
			Messages.getString("VariablesTask.CONTAINS"),
			Messages.getString("VariablesTask.STARTS_WITH"),
			Messages.getString("VariablesTask.ENDS_WITH"),
			"=",
			"!=",
			">",
			"<"
	};
	
	public static Object[] elementOptionItems = {
		 	XmlMonitorTask.ANY,
			XmlMonitorTask.ALL,
			XmlMonitorTask.FIRST,
			XmlMonitorTask.LAST
	};
	
	JFrame parentFrame;
	
    /** Creates a instance of the XmlMonitorGui object
     * @param frame is the parent frame
     * @param path is the path of the task to modify
     */
    public XmlMonitor(JFrame frame, String path) {
        super(frame,Messages.getString("TaskTypes.XML_MONITOR"),false);
        
    	parentFrame = frame;
    	
        // This starting size is replaced by pack() later in the constructor.
        setBounds(new Rectangle(0,0,350,250) );
        getContentPane().setLayout(new BorderLayout(5,5));
        
        // Creates the HELP & Cancel & Apply buttons
        helpButton 	= new JButton(MessagesGui.getString("All.help"));
        cancelButton 	= new JButton(MessagesGui.getString("All.cancel"));
        applyButton 	= new JButton(MessagesGui.getString("All.save"));
        xmlFilepathBrowseButton 	= new JButton(Images.LOG_ACT24);
        xmlFilepathBrowseButton.setBorderPainted(false);
        // actionPerformed routes this button by the "browse" command, unlike XmlLoop where the
        // browse button has its own listener.
        xmlFilepathBrowseButton.setActionCommand("browse");
        
        titleLabel 	= new JLabel(Messages.getString("Task.TASK_TITLE"),SwingConstants.RIGHT);
        elementNameLabel 	= new JLabel("Element/Attribute Name",SwingConstants.RIGHT);
        xmlFilepathLabel 	= new JLabel("XML Filepath",SwingConstants.RIGHT);
        elementComparisonOptionsLabel = new JLabel("Run task if",SwingConstants.RIGHT);
        comparisonLabel = new JLabel(MessagesGui.getString("Variables.comparisonLabel"),SwingConstants.LEFT);
        taskLabel 	= new JLabel(MessagesGui.getString("Variables.taskLabel"),SwingConstants.RIGHT);
        valueLabel	= new JLabel("Comparison Value",SwingConstants.LEFT);
        titleText 	= new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
        valueText	= new JTextField(30);
        valueText.addMouseListener(
                new CopyPasteClipboard(valueText) );        
        elementNameText = new JTextField(30);
        xmlFilepathText = new JTextField(30);
        // Items are localized text; save() turns the selected one back into a message key with
        // Messages.getKey, and loadData() turns the stored key back into text.
        comparisonCombo = new JComboBox<Object>(comparisonItems);
        elementComparisonOptionsCombo = new JComboBox<Object>(elementOptionItems);
        taskCombo = GuiUtils.createTaskListComboBox();
        
        //Creates the buttons panel --------------------------------------------------------------
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        buttonPanel.add(new FeedBack(getClass().getName()).getButton());
        
        //Creates the header panel ----------------------------------------------------------------
        
        int strut = 5;
		
		// figure out the longest label text and save it for future use
		// in generating GUI horizontal struts
		int biggestLabelSize = Math.max(
		    elementComparisonOptionsLabel.getPreferredSize().width,
		    titleLabel.getPreferredSize().width
		);
		// Every row label except xmlFilepathLabel goes into this maximum; comparisonLabel is taken
		// in twice, which does not change the result.
		biggestLabelSize = Math.max(comparisonLabel.getPreferredSize().width
			, biggestLabelSize);
		biggestLabelSize = Math.max(valueLabel.getPreferredSize().width
				, biggestLabelSize);
		biggestLabelSize = Math.max(taskLabel.getPreferredSize().width
				, biggestLabelSize);
		biggestLabelSize = Math.max(elementNameLabel.getPreferredSize().width
				, biggestLabelSize);
        biggestLabelSize = Math.max(comparisonLabel.getPreferredSize().width
    			, biggestLabelSize);
		    
        // build the title panel
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    titlePanel.add(titleLabel);
	    titlePanel.add(Box.createHorizontalStrut(strut 
	    		- titleLabel.getPreferredSize().width
	    		+ biggestLabelSize));
	    titlePanel.add(titleText);
	    JPanel headerPanel = new JPanel(new GridLayout(2,1,5,5));
	    headerPanel.add(buttonPanel);
	    headerPanel.add(titlePanel);
	    getContentPane().add(headerPanel,BorderLayout.NORTH);
	    
        //Creates the center panel --------------------------------------------------------------
	    JPanel filepathPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    filepathPanel.add(xmlFilepathLabel);
	    filepathPanel.add(Box.createHorizontalStrut(strut 
	    		- xmlFilepathLabel.getPreferredSize().width
	    		+ biggestLabelSize));
	    filepathPanel.add(xmlFilepathText);
	    filepathPanel.add(GuiUtils.getVariableLabel());
	    filepathPanel.add(xmlFilepathBrowseButton);
	    
	    JPanel elementPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    elementPanel.add(elementNameLabel);
	    elementPanel.add(Box.createHorizontalStrut(strut 
	    		- elementNameLabel.getPreferredSize().width
	    		+ biggestLabelSize));
	    elementPanel.add(elementNameText);
	    elementPanel.add(GuiUtils.getVariableLabel());
	    
	    JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    valuePanel.add(valueLabel);
	    valuePanel.add(Box.createHorizontalStrut(strut 
	    		- valueLabel.getPreferredSize().width
	    		+ biggestLabelSize));
	    valuePanel.add(valueText);
	    valuePanel.add(GuiUtils.getVariableLabel());
	    
	    JPanel comparisonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    comparisonPanel.add(comparisonLabel);
	    comparisonPanel.add(Box.createHorizontalStrut(strut 
	    		- comparisonLabel.getPreferredSize().width
	    		+ biggestLabelSize));
	    comparisonPanel.add(comparisonCombo);
	    
	    
	    JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    optionsPanel.add(elementComparisonOptionsLabel);
	    optionsPanel.add(Box.createHorizontalStrut(strut 
	    		- elementComparisonOptionsLabel.getPreferredSize().width
	    		+ biggestLabelSize));
	    optionsPanel.add(elementComparisonOptionsCombo);
	    optionsPanel.add(new JLabel("element(s) satisfy criteria"));
	    

	    JPanel taskPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    taskPanel.add(taskLabel);
	    taskPanel.add(Box.createHorizontalStrut(strut 
	    		- taskLabel.getPreferredSize().width
	    		+ biggestLabelSize));
	    taskPanel.add(taskCombo);
	    taskPanel.add(HelpFile.addComponentHelp("tasktorun"));

	    JPanel centerPanel = new JPanel(new GridLayout(6,1,5,5));
	    centerPanel.add(filepathPanel);
	    centerPanel.add(elementPanel);
	    centerPanel.add(valuePanel);
	    centerPanel.add(comparisonPanel);
	    centerPanel.add(optionsPanel);
	    centerPanel.add(taskPanel);
	    getContentPane().add(centerPanel,BorderLayout.CENTER);
	    
	    //Sets up action listeners for the buttons
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		xmlFilepathBrowseButton.addActionListener(this);
		
		this.path = path;
		//load the GUI with the task parameters to edit
		loadData();
		
		pack();
		
		GuiUtils.centerMe(this);
		setVisible(true);
		
		new HelpFile(this);
    }

    /**
	 * Loads the GUI with the task parameters to display and edit
	 *
	 */
	 
   public void loadData() {
	   // An empty path means a new task, and defaults are left in place.
	   if (path.length()>0) {
	       titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
	       titleText.setEnabled(false);
	       
	       xmlFilepathText.setText(ReadData.getPar(path,Task.PARAMETERS[1]));
	       elementNameText.setText(ReadData.getPar(path,Task.PARAMETERS[2]));
	       valueText.setText(ReadData.getPar(path,Task.PARAMETERS[3]));
	       
	       comparisonCombo.setSelectedItem(
	    		   Messages.getString(ReadData.getPar(path,Task.PARAMETERS[4]))
	       );
	       elementComparisonOptionsCombo.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[5]));
	       
	       String task = ReadData.getPar(path, Task.PARAMETERS[6]);
	       // "All.none" is stored as a key, so it is changed to localized text to match the combo
	       // entry.
	       if (task.equals("All.none")) {
	    	       task = Messages.getString("All.none");
	       }
	       taskCombo.setSelectedItem(task);
	   }
	} 
     
   /**
	 * Override finalize to get rid of this object
	 */
	
   public void finalize() throws Throwable {
	   dispose();	
	   
   }

    /**
     * Handles the actions of the buttons that were clicked in the GUI
     * @param event is the ActionEvent that was triggered
     * Used the command value to determine the button that was clicked
     */
    public void actionPerformed(ActionEvent event) {
    		try {
				String cmd = event.getActionCommand();
				
				//if cancel then close the window
				if (cmd.equals(MessagesGui.getString("All.cancel")))
					cancel();
				//Applies the new values to the task
				else if (cmd.equals(MessagesGui.getString("All.save")))
					save();
				//Loads the help file 
				else if (cmd.equals(MessagesGui.getString("All.help")))
					new HelpFile("TaskTypes.XML_MONITOR");
				else if (cmd.equals("browse"))
					browse();
			} catch (Exception e) {Log.debug(e); }
    }
    
    /**
     * Cancel the instance of the GUI object
     *
     */
    
    public void cancel() {
    		dispose();
    }
    
   
    /**
     * Applies the new values to the task
     *
     */
    
    public void save() {
    		try {
    			//save the parameter specified in the GUI
		    	Properties props = new Properties();
		    	
		   	 	if (path.length() >0)  { props = UtilityMethods.loadProperties(path); }

		   	 	//check that the title is valid
		   	 	String titleSelected = titleText.getText();
		   	 	//title empty?
		    	if (titleSelected.equals("")) {
					JOptionPane.showMessageDialog( null ,MessagesGui.getString("All.pleaseEnterTitle"),
							MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE );
					return;
				}
		    	
		    	// must have element comparison criteria configured
		    	if (elementComparisonOptionsCombo.getSelectedItem().toString().equals("")) {
		    		JOptionPane.showMessageDialog( null ,MessagesGui.getString("Variables.enterVarErrMsg"),
							MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE );
					return;
		    	}
		    	
		    	//title not valid?
		    	if (!TaskTree.checkValidTitle(titleSelected,path,true)) { return; }
		    	
		    	//set the title, comment and task type
		    	props.setProperty("Task.TASK_TITLE",titleSelected);
		    	props.setProperty("Task.COMMENT",TaskTree.getTaskComment(path));
		    	props.setProperty("Task.TASK_TYPE",new String("TaskTypes.XML_MONITOR"));
				
		    	//set the parameter values
		    	props.setProperty(Task.PARAMETERS[0],titleText.getText());
		    	props.setProperty(Task.PARAMETERS[1],new String(xmlFilepathText.getText()));
		    	props.setProperty(Task.PARAMETERS[2],new String(elementNameText.getText()));
		    	props.setProperty(Task.PARAMETERS[3],new String(valueText.getText()));
		    	
		    	props.setProperty(Task.PARAMETERS[4],
		    			Messages.getKey(comparisonCombo.getSelectedItem().toString())
		    	);
		    	
		    	props.setProperty(Task.PARAMETERS[5],elementComparisonOptionsCombo.getSelectedItem().toString());
	
		    	//store the none key instead of its display text
		    	String task = taskCombo.getSelectedItem().toString();
		    	// This reverses the mapping in loadData(), so the key is saved rather than the
		    	// localized word.
		    	if (task.equals(Messages.getString("All.none"))) {
		    		    task = "All.none";
		    	}
		    	
		    	props.setProperty(Task.PARAMETERS[6],task);		    	
	
		    	//sets the parameters, comment and title in the tasks table
		    	TaskPane.updateTaskTable(props,path);
		    	
	            // check if the call is from a task sequence build
				if (parentFrame instanceof TaskSequence) {
					TaskSequence taskSequence = (TaskSequence) parentFrame;
					taskSequence.addNewStepToScript(titleText.getText());
				}
		    	//close and go back
		    	dispose();
		   } catch (Exception e) {Log.debug(e); }
    }

    /**
     * Method invoked by the Browse button to lookup the XML file
     * Loads the selected path in the XML filepath field
     *
     */
    
    public void browse() {
    	
        //create a file chooser
    	final JFileChooser fc = new JFileChooser();
    	fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    		
    	//in response to a button click showOpenDialog shows an Open File dialog box
    	int returnVal = fc.showOpenDialog(this);
    	
    	if (returnVal == JFileChooser.APPROVE_OPTION) {
    		//the user selected a file.
    		String dir = fc.getSelectedFile().getPath();
    		xmlFilepathText.setText(dir);
    	}
    }
    
}
