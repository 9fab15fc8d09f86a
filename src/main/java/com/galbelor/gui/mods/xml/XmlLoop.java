package com.galbelor.gui.mods.xml;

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
 * XmlLoop is the GUI object that allows the user to specify parameters for 
 * the @link XmlLoopTask.
 * @see XmlLoopTask
 */
public class XmlLoop extends JDialog implements ActionListener {
	 
	private static final long serialVersionUID = 1L;
	
	JButton cancelButton, applyButton,helpButton, xmlFilepathButton;
     JLabel titleLabel;
     JTextField titleText;

     JLabel xmlFilepathLabel;
     JTextField xmlFilepathTextField;
     JButton xmlFilepathBrowseButton;

     JLabel elementNameLabel;
     JTextField elementNameText;
     
     JComboBox taskToRunComboBox;
     JLabel taskToRunLabel;
     
     String path;
     JFrame parentFrame;
     
	/** Creates a instance of XmlLoop
	 * @arg frame JFrame (parent frame)
	 * @arg path String (path of the task to display parameters for)
	 */
	public XmlLoop(JFrame frame,String path) {
		super(frame,Messages.getString("TaskTypes.XML_LOOP"),false);
		
		parentFrame = frame;
		
		Toolkit toolkit =  Toolkit.getDefaultToolkit ();
		Dimension scrnSize = toolkit.getScreenSize();
		// Dialog starts at 85% of screen width and 80% of screen height (a 1920x1080 screen gives
		// 1632x864), though pack() below replaces that size with the preferred size.
		int frameWidth = (scrnSize.width * 17)/20;
		int frameHeight = (scrnSize.height * 8)/10;
		setBounds(new Rectangle(0,0,frameWidth,frameHeight) );
		
		getContentPane().setLayout(new BorderLayout(10,5));
		
		// Creates the HELP & Cancel & Apply buttons
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		xmlFilepathButton = new JButton(Images.DIR24);
		// actionPerformed matches on the command "browse", so this string has to stay equal to the
		// one checked there.
		xmlFilepathButton.setActionCommand("browse");
		
		xmlFilepathButton.setBorderPainted(false);
		
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),SwingConstants.RIGHT);
		xmlFilepathLabel = new JLabel("XML filepath",SwingConstants.RIGHT);
		elementNameLabel = new JLabel("Element Name",SwingConstants.RIGHT);
		
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		
		xmlFilepathTextField = new JTextField(30);
		elementNameText = new JTextField(15);
		elementNameText.addMouseListener(new CopyPasteClipboard(elementNameText));
		
		xmlFilepathBrowseButton = new JButton(Images.LOG_ACT24);
		xmlFilepathBrowseButton.setBorderPainted(false);
		
		taskToRunLabel = new JLabel("Task to Run",SwingConstants.RIGHT);
		taskToRunComboBox = GuiUtils.createTaskListComboBox();
		
		// This button is wired straight to browse() through its own listener, so the shared
		// actionPerformed never sees it.
		xmlFilepathBrowseButton.setText("Browse");
		//setup listener for the browse button
		xmlFilepathBrowseButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						browse();
					}
				}
			);
		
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
				xmlFilepathLabel.getPreferredSize().width,
				titleLabel.getPreferredSize().width
		);
		
		// biggestLabelSize is the widest label, and each row pads its label out to that width so
		// all input fields start in one column.
		biggestLabelSize = Math.max(biggestLabelSize,elementNameLabel.getPreferredSize().width);
        
        JPanel titlePanel = new JPanel(new BorderLayout());
        JPanel titleRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        titleRowPanel.add(titleLabel);
        // Strut width is 5 plus the gap between this label and the widest one, so the widest label
        // gets exactly 5 pixels.
        titleRowPanel.add(Box.createHorizontalStrut(strut 
        		- titleLabel.getPreferredSize().width
        		+ biggestLabelSize));
        		titleRowPanel.add(titleText);
        		titlePanel.add(titleRowPanel,BorderLayout.WEST);
	
	    JPanel headerPanel = new JPanel(new GridLayout(2,1,5,0));
	    headerPanel.add(buttonPanel);
	    headerPanel.add(titlePanel);
	    
	    getContentPane().add(headerPanel,BorderLayout.NORTH);

	    //Creates the center panel --------------------------------------------------------------
	
	    //build the XML filepath panel
	    JPanel filepathPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    filepathPanel.add(xmlFilepathLabel);
	    filepathPanel.add(Box.createHorizontalStrut(strut 
	    		- xmlFilepathLabel.getPreferredSize().width
	    		+ biggestLabelSize));
	    filepathPanel.add(xmlFilepathTextField);
	    filepathPanel.add(GuiUtils.getVariableLabel());
	    filepathPanel.add(xmlFilepathButton);
	    
	    //build the element name panel
	    JPanel elementPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    elementPanel.add(elementNameLabel);
	    elementPanel.add(Box.createHorizontalStrut(strut 
	    		- elementNameLabel.getPreferredSize().width
	    		+ biggestLabelSize));
	    elementPanel.add(elementNameText);
	    elementPanel.add(HelpFile.addComponentHelp("filenameFilter"));
	    elementPanel.add(Box.createHorizontalStrut(10));
	    elementPanel.add(GuiUtils.getVariableLabel());
	    	    
	    // build the task to run panel
	    JPanel taskPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    taskPanel.add(taskToRunLabel);
	    taskPanel.add(Box.createHorizontalStrut(strut 
	    		- taskToRunLabel.getPreferredSize().width
	    		+ biggestLabelSize));
	    taskPanel.add(taskToRunComboBox);
	    taskPanel.add(HelpFile.addComponentHelp("tasktorun"));
	    	    
	    // The grid has four rows but only three panels are added, so the fourth cell is left
	    // empty.
	    JPanel centerPanel = new JPanel(new GridLayout(4,1,5,0));
	    centerPanel.add(filepathPanel);
	    centerPanel.add(elementPanel);
	    centerPanel.add(taskPanel);
	    getContentPane().add(centerPanel,BorderLayout.CENTER);
	    
	    //Sets up action listeners for the buttons
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		xmlFilepathButton.addActionListener(this);
		
		// path must be set before loadData(), because loadData reads it; a null path makes
		// loadData throw and the exception is only logged.
		this.path = path;
		//load the GUI with the task parameters to edit
		loadData();
		
		// pack() runs after the fields are filled, so loaded text affects the packed size.
		pack();
		
		GuiUtils.centerMe(this);
		// The dialog is non-modal, so setVisible returns right away and the constructor keeps
		// going.
		setVisible(true);
		
		new HelpFile(this);
		
		addWindowListener(
			   new WindowAdapter() {
			     public void windowClosing(WindowEvent e) {
			    	 selectedExit();		    	 
			     }
			   }
			 );
	}
	 
	/**
	 * Loads the GUI with the task parameters to display and edit
	 */
	
	public void loadData() {
		try {
			   // An empty path means a new task, and the fields stay blank.
			   if (path.length() >0) {
			       titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
			       // The title of an existing task cannot be edited, because save() passes it to
			       // TaskTree.checkValidTitle with this path.
			       titleText.setEnabled(false);
			       
			       xmlFilepathTextField.setText(ReadData.getPar(path,Task.PARAMETERS[1]));
			       elementNameText.setText(ReadData.getPar(path,Task.PARAMETERS[2]));
			       // If the stored value is not in the list, setSelectedItem keeps the current
			       // selection.
			       taskToRunComboBox.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[3]));
			       
			   } // end if path.length()
		   } catch (Exception e) {Log.debug(e); }
	}
	
	/**
	 * Override finalize to get rid of this object
	 */
	
	public void finalize() throws Throwable {
		dispose();
	}
	
	/**
	 * Handles the actions of the buttons that were clicked in the GUI
	 * @param event is the ActionEvent that was triggered; its command identifies the button
	 */
	
	public void actionPerformed(ActionEvent event) {
		try {
			String cmd = event.getActionCommand();
			
			//if cancel then close the window
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			//Applies the new values to the task
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			//Loads the help file 
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.XML_LOOP");
			}
			else if (cmd.equals("browse")){
				browse();
			}
		} catch (Exception e) {Log.debug(e); }
	}
	
	/**
	 * Cancel the instance of the GUI object
	 */
	
	public void cancel() {
		dispose();
	}
	
	/**
	 * Exits out of the GUI object
	 */
	
	public void selectedExit() {
	  dispose();
	}
	
	/**
	 * Method invoked by the Browse button to lookup the XML file
	 * Loads the selected path in the XML filepath field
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
			xmlFilepathTextField.setText(dir);
		}
	}
	
	/**
	 * Applies the new values to the task
	 */
	
	public void save() {
		try {
			//save the parameters specified in the GUI
			Properties props = new Properties();
			
			// Editing starts from the task's existing properties, so keys this dialog does not set
			// are kept.
			if (path.length() >0) { props = UtilityMethods.loadProperties(path); }

			String titleSelected = titleText.getText();
			
			// An empty title stops the save with a message, and the dialog stays open.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog( null ,MessagesGui.getString("All.pleaseEnterTitle"),
					MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE );
				return;
			}
			// When the title check fails, return without changes and leave the dialog open.
			if (!TaskTree.checkValidTitle(titleSelected,path,true)) {
				return;
			}
			
			props.setProperty("Task.COMMENT",TaskTree.getTaskComment(path));
			// sets the type of the task and the title
			props.setProperty("Task.TASK_TYPE",new String("TaskTypes.XML_LOOP"));
			props.setProperty("Task.TASK_TITLE",titleText.getText());
			
			//set the parameter values
			props.setProperty(Task.PARAMETERS[0],titleText.getText());
			props.setProperty(Task.PARAMETERS[1],xmlFilepathTextField.getText());
			props.setProperty(Task.PARAMETERS[2],elementNameText.getText());
			// If the combo has no selection, this throws, the exception is only logged, and
			// nothing is saved.
			props.setProperty(Task.PARAMETERS[3],taskToRunComboBox.getSelectedItem().toString());
			
			// The table is updated before the sequence step is added, so the step points to a task
			// that already exists.
			TaskPane.updateTaskTable(props,path);
			// check if the call is from a task sequence build
			if (parentFrame instanceof TaskSequence) {
				TaskSequence taskSequence = (TaskSequence) parentFrame;
				taskSequence.addNewStepToScript(titleText.getText());
			}
			selectedExit();
		} catch (Exception e) { 
			Log.debug(e);
		}
	}

}
