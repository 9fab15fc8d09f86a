package com.galbelor.gui.mods.file;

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
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Non-modal editor dialog for a directory listing task, which lists the entries of one directory
 * into an array variable. An empty path means a new task, a non-empty
 * path means editing the task stored at that path.
 */
public class DirectoryListing extends JDialog implements ActionListener{
private static final long serialVersionUID = 1L;
	JButton cancelButton,applyButton,helpButton,directoryButton;
	JLabel titleLabel,filepathLabel;
	private JTextField titleText,dirpathText;
	String path;
	Properties props = new Properties();
	JFrame parentFrame;
	// What differs between the wizards of this form (see FileDirProperties).
	String taskType;
	int chooserMode, chooserId;
	
	/**
	 * The dialog shows itself from the constructor, so creating an instance is enough to open it.
	 */
	public DirectoryListing(JFrame f,String path){
		this(f,path,"TaskTypes.DIRECTORY_LISTING","Directory Path",JFileChooser.DIRECTORIES_ONLY, 3432435);
	}

	DirectoryListing(JFrame f,String path,String taskType,String pathLabel,int chooserMode,int chooserId){
		super(f,Messages.getString(taskType),false);
		this.taskType = taskType;
		this.chooserMode = chooserMode;
		this.chooserId = chooserId;
		parentFrame = f;
		Toolkit toolkit =  Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Initial size is 85% of screen width and 80% of height, e.g. 1632x864 on a 1920x1080
		// screen; pack() later replaces it with the preferred size.
		int frameWidth  = scrnSize.width*17/20;
		int frameHeight = scrnSize.height*8/10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10,5));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		directoryButton = new JButton(Images.DIR24);
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted(false);
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),SwingConstants.RIGHT);
		filepathLabel = new JLabel(pathLabel,SwingConstants.RIGHT);
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		dirpathText = new JTextField(25);
		dirpathText.addMouseListener(new CopyPasteClipboard(dirpathText));	
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());
		int strut=5;
		int biggestLabelSize = Math.max(filepathLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		JPanel p2 = new JPanel(new BorderLayout());
		JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// Strut width pads the shorter label so both text fields start at the same x: strut plus
		// the widest label width minus this label's width.
		p14.add(titleLabel);p14.add(Box.createHorizontalStrut(strut-titleLabel.getPreferredSize().width+biggestLabelSize));
		p14.add(titleText);
		p2.add(p14,BorderLayout.WEST);
		JPanel p3 = new JPanel(new GridLayout(2,1,5,0));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3,BorderLayout.NORTH);
	
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(filepathLabel);p4.add(Box.createHorizontalStrut(strut-filepathLabel.getPreferredSize().width+biggestLabelSize));
		p4.add(dirpathText);
		p4.add(directoryButton);
		p4.add(GuiUtils.getVariableLabel());
		getContentPane().add(p4,BorderLayout.CENTER);
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		directoryButton.addActionListener(this);
		this.path = path;
		loadData();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		// Closing the window goes through cancel(), which only disposes, so nothing is saved.
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){cancel();}	
		});
	}
	
	/**
	 * The title field is disabled when editing, so an existing task keeps its title.
	 */
	public void loadData(){	
		if (path.length()>0){
			titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
			titleText.setEnabled(false);
			dirpathText.setText(ReadData.getPar(path,Task.PARAMETERS[1]));
		}
	}
	
	public void actionPerformed(ActionEvent ae) {  	
		try {
			String cmd = ae.getActionCommand();
			// Commands are matched against the localized button captions, so they change with the
			// message bundle; only browse uses a fixed command string.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			}
			else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			}
			else if (cmd.equals(MessagesGui.getString("All.help"))){
				new HelpFile(taskType);
			}
			else if (cmd.equals("browse")){
				browse();
			} 
		}catch (Exception e) { Log.debug(e);  }
	}
	   
	public void cancel(){
	  	dispose();
	}
	  
	public void browse(){
		new FilePathSelector(dirpathText,chooserMode,chooserId);
	}

	public void save(){		
		try{	
			// Starting from the stored properties keeps any keys this dialog does not edit.
			Properties props = new Properties();
			if(path.length()>0)
				props = UtilityMethods.loadProperties(path);
			final String titleSelected = titleText.getText();	
			if(titleSelected.equals("")){
    			JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), 
    					MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);	    
    			return;
			}
			// checkValidTitle returning false aborts the save and leaves the dialog open.
			if(!TaskTree.checkValidTitle(titleSelected,path,true))
				return;
			props.setProperty("Task.COMMENT",TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE",taskType);
			props.setProperty("Task.TASK_TITLE",titleText.getText());
			// The title is stored twice, as the task title and as parameter 0.
			props.setProperty(Task.PARAMETERS[0],titleText.getText());
			props.setProperty(Task.PARAMETERS[1],dirpathText.getText());
			TaskPane.updateTaskTable(props,path);
			// When opened from a task sequence, the saved task is also appended as a step of that
			// sequence.
			if (parentFrame instanceof TaskSequence){
				TaskSequence vs = (TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}		
			dispose();
		}catch(Exception ex){ Log.debug(ex);}
	}
}
