/*
 * Builds a non-modal dialog for creating or editing an SFTP synchronize task. Its fields are
 * title, SSH profile, transfer direction, remote and local directories and umask, plus two
 * checkboxes. The constructor lays out the form and fills the profile list from the SSH profiles
 * file; when path is non-empty, it then loads the stored task parameters into the fields. Saving
 * writes the fields back into a Properties object under Task.PARAMETERS indices 0 to 7 and hands
 * it to TaskPane.updateTaskTable with the same path. When the dialog was opened from a
 * TaskSequence frame, saving also adds the title as a new step. An empty path means a new task;
 * otherwise path locates the existing one.
 */
package com.galbelor.gui.mods.sftp.maverick;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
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
import com.galbelor.gui.utils.IntegerDocument;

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
import java.util.Enumeration;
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

public class SFtpSynchronize extends JDialog  implements ActionListener {
	private static final long serialVersionUID = 1L;
	JButton cancelButton,applyButton,helpButton,directoryButton,backupDirButton;
JLabel titleLabel,remoteDirLabel,localDirLabel,profileLabel,ftpTypeLabel,optionsLabel,umaskLabel;
public JTextField titleText,remoteDirText,localDirText,umaskText;
JComboBox optionsBox,profileBox;
JCheckBox subdirCheckBox,synchronizeCheckBox;
String path;
/**
 * Display texts for the two transfer directions; the combo box holds these localized strings, and
 * save and loadData translate between them and their message keys.
 */
Object ftpOptionsList[] = {Messages.getString(FtpTask.GET_FILES),Messages.getString(FtpTask.PUT_FILES)};
JFrame parentFrame;
public SFtpSynchronize(JFrame f,String path)	{
	super(f,Messages.getString("TaskTypes.SFTP_SYNCHRONIZE"),false);
	parentFrame=f;
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	Dimension scrnSize = toolkit.getScreenSize();
	// The dialog starts at seventeen twentieths of the screen in each dimension, e.g. 1632 by 918
	// on a 1920 by 1080 screen, though pack() further down resizes it to the preferred size of its
	// content.
	int frameWidth = (scrnSize.width*17)/20;
	int frameHeight = (scrnSize.height*17)/20;
	setBounds (new Rectangle(0,0,frameWidth,frameHeight));
	getContentPane().setLayout(new BorderLayout(5,0));
	
	helpButton = new JButton(MessagesGui.getString("All.help"));
	cancelButton = new JButton( MessagesGui.getString("All.cancel"));
	applyButton = new JButton( MessagesGui.getString("All.save"));
	
	directoryButton = new JButton(Images.DIR24);
	// The icon-only button gets a fixed command, since actionPerformed dispatches on the command
	// string and this button has no text to match.
	directoryButton.setActionCommand("browse");
	directoryButton.setBorderPainted(false);
	
	titleLabel = new JLabel( Messages.getString("Task.TASK_TITLE"),SwingConstants.RIGHT);
	profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"),SwingConstants.RIGHT);
	remoteDirLabel = new JLabel( MessagesGui.getString("Ftp.remoteDirLabel"),SwingConstants.RIGHT);
	localDirLabel = new JLabel( MessagesGui.getString("Ftp.localDirLabel"),SwingConstants.RIGHT);
	ftpTypeLabel = new JLabel( MessagesGui.getString("Ftp.ftpTypeLabel"),SwingConstants.RIGHT);
	optionsLabel = new JLabel( MessagesGui.getString("Ftp.ftpOptionsLabel"),SwingConstants.RIGHT);
	umaskLabel = new JLabel( MessagesGui.getString("SFtp.umaskLabel"),SwingConstants.RIGHT);
	
	titleText = new JTextField(20);
	profileBox =new JComboBox();
	remoteDirText = new JTextField(25);
	remoteDirText.addMouseListener(new CopyPasteClipboard(remoteDirText));
	localDirText  = new JTextField(25);
	localDirText.addMouseListener(new CopyPasteClipboard(localDirText));
	umaskText = new JTextField(5);
	umaskText.setDocument( new IntegerDocument());
	optionsBox = new JComboBox(ftpOptionsList);
	subdirCheckBox =  new JCheckBox(MessagesGui.getString("All.includeDirs"),false);
	synchronizeCheckBox =  new JCheckBox(MessagesGui.getString("SFtpSynchronize.SyncDelete"),false);
	
	int strut = 5;
	// The widest label sets the column where every field starts; each row below pads its label
	// with a strut of strut minus its own width plus this maximum.
	int biggestLabelSize = Math.max(localDirLabel.getPreferredSize().width,titleLabel.getPreferredSize().width);
	biggestLabelSize =Math.max(biggestLabelSize,remoteDirLabel.getPreferredSize().width);
	biggestLabelSize =Math.max(biggestLabelSize,ftpTypeLabel.getPreferredSize().width);
	biggestLabelSize =Math.max(biggestLabelSize,profileLabel.getPreferredSize().width);
	biggestLabelSize =Math.max(biggestLabelSize,optionsLabel.getPreferredSize().width);
	biggestLabelSize =Math.max(biggestLabelSize,umaskLabel.getPreferredSize().width);
	
	
	JPanel p1 =new JPanel(new FlowLayout(FlowLayout.CENTER));
	p1.add(applyButton);p1.add(cancelButton);
	p1.add(helpButton);p1.add(new FeedBack(this.getClass().getName()).getButton());
	getContentPane().add(p1,BorderLayout.NORTH);
	
	JPanel p2 =new JPanel(new FlowLayout(FlowLayout.LEFT));
	p2.add(titleLabel);
	// Example: with the widest label 120 pixels wide and this label 80, the strut is 5 - 80 + 120
	// = 45, so label and strut together take 125 pixels in every row and the fields line up.
	p2.add(Box.createHorizontalStrut((strut-titleLabel.getPreferredSize().width)+biggestLabelSize));
	p2.add(titleText);
	
	JPanel p3b =new JPanel(new FlowLayout(FlowLayout.LEFT));
	p3b.add(profileLabel);
	p3b.add(Box.createHorizontalStrut((strut-profileLabel.getPreferredSize().width)+biggestLabelSize));
	p3b.add(profileBox);
	
	JPanel p3c =new JPanel(new FlowLayout(FlowLayout.LEFT));
	p3c.add(optionsLabel);
	p3c.add(Box.createHorizontalStrut((strut-optionsLabel.getPreferredSize().width)+biggestLabelSize));
	p3c.add(optionsBox);
	
	JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	p4.add(remoteDirLabel);
	p4.add(Box.createHorizontalStrut((strut-remoteDirLabel.getPreferredSize().width)+biggestLabelSize));
	p4.add(remoteDirText);
	p4.add(  GuiUtils.getVariableLabel());
	
	JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	p5.add(localDirLabel);
	p5.add(Box.createHorizontalStrut((strut-localDirLabel.getPreferredSize().width)+biggestLabelSize));
	p5.add(localDirText);
	p5.add(  GuiUtils.getVariableLabel());
	p5.add(directoryButton);
	
	JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
	p6b.add(umaskLabel);
	p6b.add(Box.createHorizontalStrut((strut-umaskLabel.getPreferredSize().width)+biggestLabelSize));
	p6b.add(umaskText);
	
	JPanel p7d =new JPanel(new FlowLayout(FlowLayout.LEFT));
	p7d.add(synchronizeCheckBox);
	
	JPanel p6a = new JPanel(new FlowLayout(FlowLayout.LEFT));
	p6a.add(subdirCheckBox);
	
	// Eight single-column rows, one per panel added below, in the order they appear on screen.
	JPanel p11 = new JPanel(new GridLayout(8,1,0,0));
	p11.add(p2);p11.add(p3b);
	p11.add(p3c);
	p11.add(p4);p11.add(p5);
	p11.add(p6b);p11.add(p7d);
	p11.add(p6a);
	getContentPane().add(p11,BorderLayout.CENTER);

	helpButton.addActionListener(this);
	applyButton.addActionListener(this);
	cancelButton.addActionListener(this);
	subdirCheckBox.addActionListener(this);
	directoryButton.addActionListener(this);
	// path must be set before loadData reads it. Profile names are loaded first because a
	// non-editable JComboBox ignores setSelectedItem for an item not in its list, so the stored
	// profile could not be selected otherwise.
	this.path=path;
	loadProfileNames();
	loadData();
	pack();
	GuiUtils.centerMe(this);
	// The dialog is non-modal, so setVisible returns at once and the constructor continues;
	// closing the window later disposes it through exit().
	setVisible(true);
	new HelpFile(this);
	addWindowListener(new WindowAdapter()	{
		public void windowClosing(WindowEvent e)	{
		exit();
		}
	});
	}
/**
 * Fills the fields from the stored task when path is non-empty; with an empty path the
 * constructor's empty defaults stay. The title is disabled on edit so an existing task keeps its
 * title. The direction is stored as a message key and turned back into its display text here. The
 * two checkboxes are only switched on, matching the "true" strings save writes. An exception is
 * logged and leaves the fields after the failing line unset.
 */
public void loadData()	{
	try	{
	if (path.length()>0)	{	
	titleText.setText( ReadData.getPar(path,"Task.TASK_TITLE"));
	titleText.setEnabled(false);
	profileBox.setSelectedItem( ReadData.getPar(path,Task.PARAMETERS[1]));
	remoteDirText.setText( ReadData.getPar(path,Task.PARAMETERS[2]));
	localDirText.setText( ReadData.getPar(path,Task.PARAMETERS[3]));
	optionsBox.setSelectedItem( Messages.getString(ReadData.getPar(path,Task.PARAMETERS[4])));
	if ( ReadData.getPar(path,Task.PARAMETERS[5]).equals("true"))subdirCheckBox.setSelected(true);
	if ( ReadData.getPar(path,Task.PARAMETERS[6]).equals("true"))synchronizeCheckBox.setSelected(true);
	umaskText.setText( ReadData.getPar(path,Task.PARAMETERS[7]));
	}
	}
	catch(Exception e){	Log.debug(e);	}
		}

/**
 * Buttons created with text report that text as their action command, so the localized labels are
 * compared here; only the directory button uses the fixed "browse" command.
 */
public void actionPerformed(ActionEvent ae)		{
	try	{
	String cmd = ae.getActionCommand();
		if( cmd.equals(MessagesGui.getString("All.cancel")))		cancel();
		else if (cmd.equals(MessagesGui.getString("All.save")))		save();
		else if( cmd.equals(MessagesGui.getString("All.help")))	 new HelpFile("TaskTypes.SFTP_SYNCHRONIZE");
		else if (cmd.equals("browse"))		browse();
	}
	catch(Exception e)	{Log.debug(e);}
}

/**
 * Adds the value of every property whose key starts with "profile_" to the combo box, in the
 * Properties enumeration order, then preselects the one named by last_profile. When that key is
 * absent, the null selection leaves no profile chosen. With no profiles at all, a message asks the
 * user to create one; errors reading the file are only logged.
 */
void loadProfileNames()	{
	try	{
	Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH,null);
	Enumeration enumer = props.propertyNames();
	while(enumer.hasMoreElements()){
		String key = (String)enumer.nextElement();
		if(key.startsWith("profile_"))	profileBox.addItem(props.getProperty(key));
		}

	String profile = props.getProperty("last_profile");
	profileBox.setSelectedItem(profile);
	if(profileBox.getItemCount() == 0){
		JOptionPane.showMessageDialog(null,MessagesGui.getString("Ftp.plsCrtProfileMsg"),
			MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
		}

	}catch(Exception e){Log.debug(e);}
}//end loadProfileNames

	
void cancel()	{	dispose();	  }
void exit()	{	dispose();	  }
void browse()	{
new FilePathSelector(localDirText,1,722234);
}
/**
 * Validates the title, then builds the task properties and stores them. On edit, the existing
 * properties are loaded first so keys this dialog does not set are kept. An empty or rejected
 * title returns without closing, leaving the user to correct it, and any exception is logged with
 * the dialog still open.
 */
void save()	{
	try	{
	Properties props = new Properties();
	if (path.length()>0) props = UtilityMethods.loadProperties(path);
	String titleSelected = titleText.getText();
	if (titleSelected.equals(""))	{
	JOptionPane.showMessageDialog(null,MessagesGui.getString("All.pleaseEnterTitle"),MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
	return;
	  }
	if (!TaskTree.checkValidTitle(titleSelected,path,true))	return;

	props.setProperty("Task.TASK_TITLE",titleSelected);
	props.setProperty("Task.COMMENT",TaskTree.getTaskComment(path));
	props.setProperty("Task.TASK_TYPE","TaskTypes.SFTP_SYNCHRONIZE");
	props.setProperty("Task.TASK_TITLE",titleText.getText());
	props.setProperty(Task.PARAMETERS[0],titleText.getText());
	// With no profile selected, an empty profile is saved.
	props.setProperty(Task.PARAMETERS[1],profileBox.getSelectedItem() == null ? "" : profileBox.getSelectedItem().toString());
	props.setProperty(Task.PARAMETERS[2],remoteDirText.getText());
	props.setProperty(Task.PARAMETERS[3],localDirText.getText());
	// Stores the message key rather than the displayed text, so loadData can map it back through
	// Messages.getString.
	props.setProperty(Task.PARAMETERS[4],Messages.getKey(optionsBox.getSelectedItem().toString()));
	// Booleans are saved as "true" or "false", the exact strings loadData compares against.
	props.setProperty(Task.PARAMETERS[5],new Boolean(subdirCheckBox.isSelected()).toString());
	props.setProperty(Task.PARAMETERS[6],new Boolean(synchronizeCheckBox.isSelected()).toString());
	props.setProperty(Task.PARAMETERS[7],umaskText.getText());
	TaskPane.updateTaskTable(props,path);
	// When the editor was opened from a task sequence window, the saved task is also appended to
	// that sequence by its title.
	if (parentFrame instanceof TaskSequence)	{
	TaskSequence vs = (TaskSequence)parentFrame;
	vs.addNewStepToScript(titleText.getText());
	}		
	exit();
  }	
	catch(Exception e)	{ Log.debug(e);	}
}
}
