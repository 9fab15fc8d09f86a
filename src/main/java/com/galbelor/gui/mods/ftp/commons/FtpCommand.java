/*
 * Shows a modeless dialog that creates or edits an FTP command task, made of a title, a profile,
 * host, port, password and a multi-line command script. The constructor builds the layout and sets
 * the port to 21. It then fills the profile list from the FTP profiles file, and last calls
 * loadData, which overwrites the fields from the task file when editing. save checks the title and
 * can encrypt the password, depending on a setting. It turns line breaks into *EOL* markers,
 * stores everything through TaskPane.updateTaskTable and adds a step to a TaskSequence parent.
 * loadData does the reverse conversion of *EOL* markers back into line breaks.
 */
package com.galbelor.gui.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.IntegerDocument;
import com.galbelor.gui.utils.SettingsWindow;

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
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FtpCommand extends JDialog implements ActionListener{
private static final long serialVersionUID = 1L;
	JButton cancelButton,applyButton,helpButton;
	JLabel titleLabel,commandLabel,hostLabel,portLabel,passwordLabel,profileLabel;
	JTextField titleText,hostText,portText;
	JComboBox profileBox;
	JPasswordField passwordText;
	JTextArea commandArea;	
	JScrollPane commandPane;
	/**
	 * Empty for a new task; otherwise the task file read by loadData and save.
	 */
	String path;
	JFrame parentFrame;

	public FtpCommand(final JFrame f,String path){
		super(f,Messages.getString("TaskTypes.FTP_COMMAND"),false);
		parentFrame = f;
		// The fixed size is only a start; pack() later sizes the dialog to its contents.
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(10,5));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),SwingConstants.RIGHT);
		hostLabel = new JLabel(MessagesGui.getString("All.hostLabel"),SwingConstants.RIGHT);
		portLabel = new JLabel(MessagesGui.getString("All.portLabel"),SwingConstants.RIGHT);
		passwordLabel = new JLabel(MessagesGui.getString("All.passwordLabel"),SwingConstants.RIGHT);
		commandLabel = new JLabel(MessagesGui.getString("FtpCommand.ftpCommandsLabel"),SwingConstants.RIGHT);
		profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"),SwingConstants.RIGHT);
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		hostText = new JTextField(25);
		hostText.addMouseListener(new CopyPasteClipboard(hostText));	
		portText = new JTextField(5);
		portText.setDocument(new IntegerDocument());
		passwordText = new JPasswordField(15);
		commandArea = new JTextArea(15,40);
		commandArea.setEditable(true);
		commandArea.addMouseListener(new CopyPasteClipboard(commandArea));
		commandPane = new JScrollPane(commandArea);
		profileBox = new JComboBox();
		// Editable, so a profile name can be typed as well as chosen from the list.
		profileBox.setEditable(true);
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());
		int strut = 5;
		// Only the labels that start a row are measured; the port label sits mid-row after a fixed
		// 5 px strut.
		int biggestLabelSize = Math.max(hostLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, passwordLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, profileLabel.getPreferredSize().width);
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The strut pads each row label up to the widest one plus 5 px, so the fields line up; for
		// labels of 40 and 70 px the struts are 35 and 5.
		p2.add(titleLabel);p2.add(Box.createHorizontalStrut(strut-titleLabel.getPreferredSize().width+biggestLabelSize));
		p2.add(titleText);		
		JPanel p3 = new JPanel(new GridLayout(2,1,10,5));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3,BorderLayout.NORTH);
		JPanel p3b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3b.add(profileLabel);p3b.add(Box.createHorizontalStrut(strut-profileLabel.getPreferredSize().width+biggestLabelSize));
		p3b.add(profileBox);	
		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8.add(hostLabel);p8.add(Box.createHorizontalStrut(strut-hostLabel.getPreferredSize().width+biggestLabelSize));
		p8.add(hostText);p8.add(GuiUtils.getVariableLabel());
		p8.add(Box.createHorizontalStrut(5));
		p8.add(portLabel);p8.add(Box.createHorizontalStrut(5));
		p8.add(portText);
		p9.add(passwordLabel);p9.add(Box.createHorizontalStrut(strut-passwordLabel.getPreferredSize().width+biggestLabelSize));
		p9.add(passwordText);
		JPanel p11 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p11.add(commandLabel);p11.add(GuiUtils.getVariableLabel());
		// The four rows hold the profile, the host and port, the password, and the caption over
		// the command area.
		JPanel p10 = new JPanel(new GridLayout(4,1,5,5));
		p10.add(p3b);
		p10.add(p8);
		p10.add(p9);
		p10.add(p11);
		getContentPane().add(p10,BorderLayout.CENTER);
		JPanel p7 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p7.add(commandPane);
		getContentPane().add(p7,BorderLayout.SOUTH);
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);	
		this.path=path;
		// The default is set before loadData, so a new task shows port 21 while an edited task
		// shows its stored port.
		portText.setText("21");
		// Profiles load first so the last used profile is preselected; loadData then overrides
		// that choice with the task's own profile when editing.
		loadProfileNames();
		loadData();
	    pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	}

	public void loadData(){	
		if (path.length()>0){
			titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
			titleText.setEnabled(false);
			hostText.setText(ReadData.getPar(path,Task.PARAMETERS[1]));
			portText.setText(ReadData.getPar(path,Task.PARAMETERS[2]));
			passwordText.setText(ReadData.getPar(path,Task.PARAMETERS[3]));
			// Line breaks are stored as *EOL* markers in the task file
			String commandString = UtilityMethods.replaceString(ReadData.getPar(path,Task.PARAMETERS[4]),"*EOL*","\n");
			commandArea.setText(commandString);
			profileBox.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[5]));
		}
	}

	public void finalize() throws Throwable{
		this.dispose();
	}

	public void actionPerformed(ActionEvent ae) {  	
		try {
			String cmd = ae.getActionCommand();
			// Buttons carry their localized label text as their action command, hence these
			// comparisons.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
			  	cancel();
			}
			else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			}
			else if (cmd.equals(MessagesGui.getString("All.help"))){
				new HelpFile("TaskTypes.FTP_COMMAND");
			} 
		}catch (Exception e) { Log.debug(e);  }
	}
	   
	void cancel(){
  		dispose();
	}
	  
	void save(){		
		try{	
			Properties props = new Properties();
			// When editing, start from the stored properties so any key not rewritten below is
			// kept.
			if(path.length()>0)
				props = UtilityMethods.loadProperties(path);
			final String titleSelected = titleText.getText();	
			// An empty title shows a message and returns without saving, keeping the dialog open.
			if(titleSelected.equals("")){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), 
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
	    		return;
			}
			if(!TaskTree.checkValidTitle(titleSelected,path,true))
				return;
			props.setProperty("Task.TASK_TITLE", titleSelected);
			props.setProperty("Task.COMMENT",TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE",new String("TaskTypes.FTP_COMMAND"));
			props.setProperty(Task.PARAMETERS[1],new String(hostText.getText()));
			props.setProperty(Task.PARAMETERS[2],new String(portText.getText()));
			// The password field yields a char array, which is turned into a String before it is
			// stored.
			String password = new String(passwordText.getPassword());
			// The password is encrypted only when the setting is exactly the string "true";
			// otherwise it is stored as typed.
			if(SettingsWindow.encryptPasswords().equals("true"))
				password = PasswordEncDec.encryptPassword(password); 
			props.setProperty(Task.PARAMETERS[3],password);
			String commandString = UtilityMethods.replaceString(commandArea.getText(),"\n","*EOL*");
			props.setProperty(Task.PARAMETERS[4],new String(commandString));
			props.setProperty(Task.PARAMETERS[5],profileBox.getSelectedItem().toString());
			TaskPane.updateTaskTable(props,path);
			if (parentFrame instanceof TaskSequence){
				TaskSequence vs = (TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			// The dialog closes only after a full save; any exception above is logged and the
			// dialog stays open.
			dispose();
		}catch(Exception ex){ Log.debug(ex);}
	}
	
    void loadProfileNames() {
    	try{ 
    		Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH,null);
    		Enumeration<?> enumer = props.propertyNames();
    		while (enumer.hasMoreElements()){
    			String key = (String)enumer.nextElement();
    			String value = null;
    			// Only keys prefixed "profile_" hold profile names, and their values fill the list
    			// in the Properties enumeration order, not in file order.
    			if(key.startsWith("profile_")){
    				value = props.getProperty(key);
    				profileBox.addItem(value);
    			}
    		}
    		String profile = props.getProperty("last_profile");
    		profileBox.setSelectedItem(profile);
    		// With no profiles the user is told to create one, but the dialog still opens.
    		if(profileBox.getItemCount()==0){
    			JOptionPane.showMessageDialog(null, MessagesGui.getString("Ftp.plsCrtProfileMsg"), 
    					MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
    		}
    	}catch(Exception e){Log.debug(e);}
	 }
}
