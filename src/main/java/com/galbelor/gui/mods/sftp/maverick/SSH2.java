/*
 * Builds a non-modal dialog for creating or editing an SSH2 command task. Its fields are title,
 * SSH profile, maximum command wait, polling period, prompt, maximum prompt characters and a
 * multi-line command list. The constructor lays out the form, puts default values in the numeric
 * and prompt fields and loads profile names from the SSH profiles file. For a non-empty path, it
 * then overwrites the fields with the stored parameters. save checks the title and two required
 * fields, encodes the commands onto one line and writes everything under Task.PARAMETERS indices 0
 * to 6 through TaskPane.updateTaskTable. It also registers the task with a parent TaskSequence if
 * there is one.
 */
package com.galbelor.gui.mods.sftp.maverick;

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
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SSH2 extends JDialog implements ActionListener{
	private static final long serialVersionUID = 1L;
	
JButton cancelButton,applyButton,helpButton;
JLabel titleLabel,commandLabel,profileLabel,promptLabel,maxCommWaitLabel,pollingLabel,maxCharsLabel;
JTextField  titleText,promptText,maxCommWaitText,pollingText,maxCharsText;
JTextArea commandArea;
JScrollPane commandPane;

JComboBox profileBox;

String path;
JFrame parentFrame;
public SSH2(JFrame f,String path)	{
	super(f,Messages.getString("TaskTypes.SSH2"),false);
	parentFrame=f;
	
	// This starting size is replaced by pack() once the form is built.
	setBounds (new Rectangle(0,0,350,250));
	getContentPane().setLayout(new BorderLayout(10,5));
	
	helpButton = new JButton(MessagesGui.getString("All.help"));
	cancelButton = new JButton( MessagesGui.getString("All.cancel"));
	applyButton = new JButton( MessagesGui.getString("All.save"));
	
	titleLabel = new JLabel( Messages.getString("Task.TASK_TITLE"),SwingConstants.RIGHT);
	profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"),SwingConstants.RIGHT);
	promptLabel = new JLabel( MessagesGui.getString("SSH2.sshPromptLabel"),SwingConstants.RIGHT);
	maxCommWaitLabel = new JLabel( MessagesGui.getString("Telnet.maxCommandTime"),SwingConstants.RIGHT);
	maxCharsLabel = new JLabel(MessagesGui.getString("Telnet.maxPromptCharacters"),SwingConstants.RIGHT);
	pollingLabel = new JLabel( MessagesGui.getString("Telnet.pollingPeriod"),SwingConstants.RIGHT);
	
	commandLabel = new JLabel( MessagesGui.getString("Telnet.commandsLabel"),SwingConstants.RIGHT);
	
	titleText = new JTextField(20);
	titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
	profileBox = new JComboBox();
	promptText = new JTextField(10);
	
	maxCommWaitText = new JTextField(10);
	maxCommWaitText.setDocument( new IntegerDocument());

	pollingText = new JTextField(10);
	pollingText.setDocument( new IntegerDocument());

	maxCharsText = new JTextField(10);
	maxCharsText.setDocument( new IntegerDocument());

	commandArea = new JTextArea(10,40);
	commandArea.setEditable(true);
	commandPane = new JScrollPane(commandArea);
	
	JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
	p1.add(applyButton);p1.add(cancelButton);
	p1.add(helpButton);p1.add(new FeedBack(this.getClass().getName()).getButton());
	getContentPane().add(p1,BorderLayout.NORTH);
	
	int strut = 5;
	// Each label's strut is 5 minus its own width plus the widest label's width, so all fields
	// start at one column; e.g. a widest label of 150 and a prompt label of 60 give a 95 pixel
	// strut, 155 pixels in every row.
	int biggestLabelSize = Math.max(profileLabel.getPreferredSize().width,titleLabel.getPreferredSize().width);
	biggestLabelSize = Math.max(pollingLabel.getPreferredSize().width,biggestLabelSize);
	biggestLabelSize = Math.max(maxCharsLabel.getPreferredSize().width,biggestLabelSize);
	biggestLabelSize = Math.max(promptLabel.getPreferredSize().width,biggestLabelSize);
	biggestLabelSize = Math.max(biggestLabelSize,maxCommWaitLabel.getPreferredSize().width);
	
	JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	JPanel p12 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	
	JPanel p13 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	JPanel p14 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	JPanel p15 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	
	p2.add(titleLabel);
	p2.add(Box.createHorizontalStrut((strut-titleLabel.getPreferredSize().width)+biggestLabelSize));
	p2.add(titleText);
	
	p8.add(profileLabel);
	p8.add(Box.createHorizontalStrut((strut-profileLabel.getPreferredSize().width)+biggestLabelSize));
	p8.add(profileBox);
	
	p12.add(maxCommWaitLabel);
	p12.add(Box.createHorizontalStrut((strut-maxCommWaitLabel.getPreferredSize().width)+biggestLabelSize));
	p12.add(maxCommWaitText);
	
	p14.add(promptLabel);
	p14.add(Box.createHorizontalStrut((strut-promptLabel.getPreferredSize().width)+biggestLabelSize));
	p14.add(promptText);
	
	p13.add(pollingLabel);
	p13.add(Box.createHorizontalStrut((strut-pollingLabel.getPreferredSize().width)+biggestLabelSize));
	p13.add(pollingText);
	
	p15.add(maxCharsLabel);
	p15.add(Box.createHorizontalStrut((strut-maxCharsLabel.getPreferredSize().width)+biggestLabelSize));
	p15.add(maxCharsText);
	
	JPanel p11 = new JPanel(new FlowLayout(FlowLayout.CENTER));
	p11.add(commandLabel);
	p11.add(GuiUtils.getVariableLabel());
	
	// Seven rows: the six label and field rows, then the commands heading. The command area sits
	// in the south region instead, because GridLayout gives every row the same height.
	JPanel p10 = new JPanel(new GridLayout(7,1,0,0));
	
	
	p10.add(p2);p10.add(p8);
	p10.add(p12);p10.add(p13);
	p10.add(p14);p10.add(p15);
	p10.add(p11);
	
	getContentPane().add(p10,BorderLayout.CENTER);

	JPanel p7 = new JPanel(new FlowLayout(FlowLayout.CENTER));
	p7.add(commandPane);
	getContentPane().add(p7,BorderLayout.SOUTH);
	

	
	helpButton.addActionListener(this);
	applyButton.addActionListener(this);
	cancelButton.addActionListener(this);
	
	this.path = path;
	
	// Defaults for a new task. They are set before loadData so an existing task's stored values
	// replace them, while an empty path keeps 5, 15, "$" and 10.
	maxCommWaitText.setText("5");
	pollingText.setText("15");
	promptText.setText("$");
	maxCharsText.setText("10");
	
	// Profiles are loaded before loadData, since a non-editable JComboBox ignores selection of an
	// item not yet in its list.
	loadProfileNames();
	loadData();
	pack();
	GuiUtils.centerMe(this);
	setVisible(true);
	new HelpFile(this);
}
/**
 * Reads parameters 1 to 6 in the same index order save writes them, with the title disabled so an
 * edited task keeps its name.
 */
void loadData()	{
	if (path.length()>0)		{
	titleText.setText( ReadData.getPar(path,"Task.TASK_TITLE"));
	titleText.setEnabled(false);
	profileBox.setSelectedItem( ReadData.getPar(path,Task.PARAMETERS[1]));
	maxCommWaitText.setText( ReadData.getPar(path,Task.PARAMETERS[2]));
	pollingText.setText( ReadData.getPar(path,Task.PARAMETERS[3]));
	promptText.setText( ReadData.getPar(path,Task.PARAMETERS[4]));
	maxCharsText.setText( ReadData.getPar(path,Task.PARAMETERS[5]));
	// Commands are stored on one line with *EOL* in place of each newline; this restores them,
	// e.g. "ls*EOL*pwd" becomes the two lines ls and pwd.
	String commandString = UtilityMethods.replaceString(ReadData.getPar(path,Task.PARAMETERS[6]),"*EOL*","\n");
	commandArea.setText(commandString);
	}
}
/**
 * Action commands of text buttons default to their labels, so dispatch compares against the same
 * localized strings the buttons were created with.
 */
public void actionPerformed(ActionEvent ae)		{
	try	{
	String cmd = ae.getActionCommand();
		if( cmd.equals(MessagesGui.getString("All.cancel")))		cancel();
		else if (cmd.equals(MessagesGui.getString("All.save")))		save();				
		else if( cmd.equals(MessagesGui.getString("All.help")))	 new HelpFile("TaskTypes.SSH2");
	}
	catch(Exception e)	{Log.debug(e);}
}
void cancel()	{	dispose();	  }
/**
 * Fills the profile box from keys starting with "profile_" in the SSH profiles file and selects
 * last_profile. A missing last_profile leaves no selection, and an empty list prompts the user to
 * create a profile. Read errors are only logged.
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
/**
 * Rejects an empty or invalid title and an empty wait or polling field, each time returning with
 * the dialog still open. The prompt, maximum characters and commands may be empty. Editing loads
 * the existing properties first so other stored keys survive.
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
	if (maxCommWaitText.getText().equals("") || pollingText.getText().equals("")) {
	JOptionPane.showMessageDialog(null,MessagesGui.getString("SSH2.reqFldsMsg"),MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
	return;
	}
	props.setProperty("Task.COMMENT",TaskTree.getTaskComment(path));
	props.setProperty("Task.TASK_TYPE","TaskTypes.SSH2");
	props.setProperty("Task.TASK_TITLE",titleSelected);
	props.setProperty(Task.PARAMETERS[0],titleSelected);
	// With no profile selected, an empty profile is saved.
	props.setProperty(Task.PARAMETERS[1],profileBox.getSelectedItem() == null ? "" : profileBox.getSelectedItem().toString());
	props.setProperty(Task.PARAMETERS[2],maxCommWaitText.getText());
	props.setProperty(Task.PARAMETERS[3],pollingText.getText());
	props.setProperty(Task.PARAMETERS[4],promptText.getText());
	// Newlines become *EOL* so the whole command list fits in one property value; loadData
	// reverses this.
	String commandString = UtilityMethods.replaceString(commandArea.getText(),"\n","*EOL*");
	props.setProperty(Task.PARAMETERS[5],maxCharsText.getText());
	props.setProperty(Task.PARAMETERS[6],commandString);
	TaskPane.updateTaskTable(props,path);
	// When opened from a task sequence window, the new task is also added there as a step by its
	// title.
	if (parentFrame instanceof TaskSequence)	{
	TaskSequence vs = (TaskSequence)parentFrame;
	vs.addNewStepToScript(titleText.getText());
	}
	dispose();
  }	
	catch(Exception e)	{Log.debug(e);}
}
}
