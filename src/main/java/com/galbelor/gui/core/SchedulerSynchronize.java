/*
 * A non-modal Swing dialog that creates, edits, loads and deletes named synchronize profiles, all
 * kept as key/value pairs in one properties file at Paths.SYNCHRONIZE_PROFILES_FILEPATH. The
 * constructor builds the form, fills the profile box through loadData and getSyncProfileList, then
 * shows the profile stored under last_profile. actionPerformed routes each button to a handler,
 * and saving and deleting end in the static addSyncProfile and deleteSyncProfile, each of which
 * loads the file, changes keys and writes it back. A profile is a profile_<name> marker key plus
 * <name>_taskList, _option, _waitTime, _afterWait and _priority keys, and caught exceptions are
 * passed to Log.debug rather than shown.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;
import com.galbelor.gui.utils.SelectTasks;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SchedulerSynchronize extends JDialog implements ActionListener {

	
	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton saveProfileButton;
	JButton helpButton;
	JButton loadDataButton;
	JButton deleteProfileButton;
	JButton newProfileButton;
	JButton taskListButton;
	
	JLabel taskListLabel;
	JLabel profileLabel;
	JLabel optionLabel;
	JLabel syncWaitTimeLabel;
	JLabel syncAfterWaitLabel;
	JLabel priorityLabel;
	
	JTextField taskListText;
	JTextField syncWaitTimeText;
	
	JComboBox profileBox;
	JComboBox optionBox;
	JComboBox syncAfterWaitBox;
	JComboBox priorityBox;
	
	/**
	 * The chosen text of these items is what gets saved, and loadProfileData selects by that same
	 * text, so a stored value only reselects while the message string it was saved with is
	 * unchanged.
	 */
	Object[] optionItems = { Messages.getString("ScheduleSynchronizer.allOveTasInsOpt"),Messages.getString("ScheduleSynchronizer.noOveTasInsNoInsWaiOpt"),Messages.getString("ScheduleSynchronizer.noOveTasInsSinInsWaiOpt") };
	Object[] afterWaitItems = { Messages.getString("ScheduleSynchronizer.runTasOpt"),Messages.getString("ScheduleSynchronizer.notRunTasOpt") };
	
//	constructor                         

	public SchedulerSynchronize(JFrame f)
	{
		// The false argument makes the dialog non-modal, so the constructor returns while the
		// dialog stays open.
		super(f, MessagesGui.getString("Automize.schedulerSynchronize"), false);
		
		setBounds(new Rectangle(0,0,600, 400));
		
		getContentPane().setLayout(new BorderLayout(10,10));
		
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		saveProfileButton = new JButton(MessagesGui.getString("EmailNotify.saveNotifyProfile"));
		newProfileButton = new JButton(MessagesGui.getString("EmailNotify.newNotifyProfile"));
		deleteProfileButton = new JButton(MessagesGui.getString("EmailNotify.deleteNotifyProfile"));
		loadDataButton = new JButton(MessagesGui.getString("EncryptionProfiles.loadProMsg"));
		helpButton = new JButton(MessagesGui.getString("All.help"));

		taskListButton = new JButton(Images.MESSAGE24);
		taskListButton.setBorderPainted(false);
		taskListButton.setActionCommand("taskList");
		
		profileLabel = new JLabel(MessagesGui.getString("SchedulerSynchronize.syncProfile"),SwingConstants.RIGHT);
		optionLabel = new JLabel(MessagesGui.getString("SchedulerSynchronize.syncOptionsLabel"),SwingConstants.LEFT);
		taskListLabel = new JLabel(MessagesGui.getString("SchedulerSynchronize.syncTaskList"),SwingConstants.RIGHT);
		syncWaitTimeLabel = new JLabel(MessagesGui.getString("SchedulerSynchronize.syncWaitTimeLabel"),SwingConstants.RIGHT);
		syncAfterWaitLabel = new JLabel(MessagesGui.getString("SchedulerSynchronize.syncAfterWaitLabel"),SwingConstants.RIGHT);
		priorityLabel = new JLabel(MessagesGui.getString("EmailNotify.priorityLabel"),SwingConstants.RIGHT);
		
		optionBox = new JComboBox(optionItems);
		syncAfterWaitBox = new JComboBox(afterWaitItems);
		
		taskListText = new JTextField(35);
		syncWaitTimeText = new JTextField(10);
		syncWaitTimeText.setDocument(new IntegerDocument());
		
		profileBox = new JComboBox();
		// Editable so a name can be typed; saveData reads whatever text the box holds through
		// getSelectedItem.
		profileBox.setEditable(true);
		
		priorityBox = new JComboBox();
		// Fills the strings "1" to "100"; loadProfileData selects the stored priority by this
		// text, defaulting to "1".
		for(int i =1; i < 101; i++)
		{
			priorityBox.addItem(Integer.toString(i));
		}

//		set labels to the same size now
		int strut = 5;
		// The widest preferred width of the six labels; each row later adds a strut of 5 plus the
		// gap to that width, so every field starts at the same x. Example: widest 120, own label
		// 80, strut 5+120-80 = 45, and 80+45 = 125 = 120+5.
		int biggestLabelSize = Math.max(profileLabel.getPreferredSize().width, taskListLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, optionLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, syncWaitTimeLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, syncAfterWaitLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, priorityLabel.getPreferredSize().width);
		
//		the button panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(saveProfileButton);
		buttonPanel.add(deleteProfileButton);
	  buttonPanel.add(newProfileButton);
	  buttonPanel.add(cancelButton);
	  buttonPanel.add(helpButton);
	  buttonPanel.add( new FeedBack(getClass().getName()).getButton() );
	  
//	  the profile panel
	  JPanel profilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	  profilePanel.add(profileLabel);
	  profilePanel.add(Box.createHorizontalStrut(strut+biggestLabelSize-profileLabel.getPreferredSize().width));//set the label width
	  profilePanel.add(profileBox);
	  profilePanel.add(loadDataButton);

	  
	  
//	  the task list panel
	  JPanel taskListPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	  taskListPanel.add(taskListLabel);
	  taskListPanel.add(Box.createHorizontalStrut(strut+biggestLabelSize-taskListLabel.getPreferredSize().width));//set the label width
	  taskListPanel.add(taskListText);
	  taskListPanel.add(taskListButton);
	  
//	 the synchronize option
	  JPanel optionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	  optionPanel.add(optionLabel);
	  optionPanel.add(Box.createHorizontalStrut(strut+biggestLabelSize-optionLabel.getPreferredSize().width));//set the label width
	  optionPanel.add(optionBox);
	  
//    the option to wait	  
	  JPanel syncWaitTimePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	  syncWaitTimePanel.add(syncWaitTimeLabel);
	  syncWaitTimePanel.add(Box.createHorizontalStrut(strut+biggestLabelSize-syncWaitTimeLabel.getPreferredSize().width));//set the label width
	  syncWaitTimePanel.add(syncWaitTimeText);
	  
//		the option to run after wait or not
	  JPanel syncAfterWaitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	  syncAfterWaitPanel.add(syncAfterWaitLabel);
	  syncAfterWaitPanel.add(Box.createHorizontalStrut(strut+biggestLabelSize-syncAfterWaitLabel.getPreferredSize().width));//set the label width
	  syncAfterWaitPanel.add(syncAfterWaitBox);
	  
//		priority panel
	  JPanel priorityPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	  priorityPanel.add(priorityLabel);
	  priorityPanel.add(Box.createHorizontalStrut(strut+biggestLabelSize-priorityLabel.getPreferredSize().width));//set the label width
	  priorityPanel.add(priorityBox);
//	  gui panel
	  JPanel mainPanel = new JPanel(new GridLayout(7,1,5,5));
	  mainPanel.add(buttonPanel);
	  mainPanel.add(profilePanel);
	  mainPanel.add(taskListPanel);
	  mainPanel.add(priorityPanel);
	  mainPanel.add(optionPanel);
	  mainPanel.add(syncWaitTimePanel);
	  mainPanel.add(syncAfterWaitPanel);
	  
//		  assemble                     
	  getContentPane().add(mainPanel, BorderLayout.CENTER);
	  
//		  add ActionListener             
	  saveProfileButton.addActionListener(this);
	  newProfileButton.addActionListener(this);
	  deleteProfileButton.addActionListener(this);
	  loadDataButton.addActionListener(this);
	  cancelButton.addActionListener(this);
	  helpButton.addActionListener(this);
	  taskListButton.addActionListener(this);
	  
	  
//		set visible                    
	  pack();
	  GuiUtils.centerMe(this);
	  loadData();
	  setVisible(true);
	  new HelpFile(this);
	}

//	event handler 

	public void actionPerformed(ActionEvent ae) {
	// Buttons are told apart by object identity, not by action command, so the "taskList" command
	// set above plays no part here.
	Object cmd = ae.getSource();
	if(cmd == saveProfileButton)	{ saveData(); }
	else if(cmd == newProfileButton) { newProfile();}
	else if(cmd == deleteProfileButton) {deleteProfile();}
	else if(cmd == taskListButton) { taskListButton(); }
	else if(cmd == cancelButton) { cancel(); }
	else if(cmd == loadDataButton)
	{ 
		Object selected = profileBox.getSelectedItem();
		String profile = selected == null ? null : selected.toString();
		// An empty or cleared selection loads nothing.
		if(profile == null || profile.equals("")) { return; }
		loadProfileData(profile);
		
	}
	else if(cmd == helpButton){ 
		new HelpFile(MessagesGui.getString("Automize.schedulerSynchronize")); }
	
	}

	void cancel(){    
	dispose();        
	}                   

//		 add new profile 
	private void newProfile()
	{
		try
		{
			JTextField tf = new JTextField(10);
			
			// Returns null when the prompt is cancelled, which isValidName rejects.
			String profile = JOptionPane.showInputDialog(tf,MessagesGui.getString("EmailNotify.enterProfileName"));

//			validate profile
			if(!isValidName(profile))	{ return;	}

			// The new name lives only in the box until saveData writes it to the file.
			profileBox.addItem(profile);
			profileBox.setSelectedItem(profile);
			
			// The combo boxes reset to their first items; the task list and wait time fields keep
			// their current text.
			optionBox.setSelectedIndex(0);
			syncAfterWaitBox.setSelectedIndex(0);
			priorityBox.setSelectedIndex(0);
			
			JOptionPane.showMessageDialog(null,MessagesGui.getString("EmailNotify.enterProfileData"),MessagesGui.getString("EmailNotify.enterProfileData"),JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception e){Log.debug(e);}
}

//	 isvalidName
	public boolean isValidName(String profile)
{
		try
	{
		Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH,null);
//			check length
		if(profile == null || profile.length() == 0)
		{
			JOptionPane.showMessageDialog(null,MessagesGui.getString("EmailNotify.proNameReq"),MessagesGui.getString("EmailNotify.proNameReq"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		// Names over 20 characters are refused, e.g. a 21-character name.
		if(profile.length() > 20)
		{
			JOptionPane.showMessageDialog(null,MessagesGui.getString("EmailNotify.20CharMsg"),MessagesGui.getString("EmailNotify.proName20CharMsg"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
//			validate
		if(profile.indexOf(" ") > -1|| profile.indexOf("~") > -1|| profile.indexOf("`") > -1|| profile.indexOf("!") > -1||
		   profile.indexOf("@") > -1|| profile.indexOf("#") > -1|| profile.indexOf("$") > -1|| profile.indexOf("%") > -1||
		   profile.indexOf("^") > -1|| profile.indexOf("&") > -1|| profile.indexOf("*") > -1|| profile.indexOf("(") > -1||
		   profile.indexOf(")") > -1|| profile.indexOf("+") > -1|| profile.indexOf("=") > -1|| profile.indexOf("{") > -1||
		   profile.indexOf("[") > -1|| profile.indexOf("}") > -1|| profile.indexOf("]") > -1|| profile.indexOf("|") > -1||
		   profile.indexOf("\\") > -1|| profile.indexOf(";") > -1|| profile.indexOf(":") > -1|| profile.indexOf("\"") > -1||
		   profile.indexOf("'") > -1|| profile.indexOf("<") > -1|| profile.indexOf(",") > -1|| profile.indexOf(">") > -1||
		   profile.indexOf(".") > -1|| profile.indexOf("?") > -1|| profile.indexOf("/") > -1)
		{
		JOptionPane.showMessageDialog(null,MessagesGui.getString("EmailNotify.invCharMsg"),MessagesGui.getString("EmailNotify.invCharInstrMsg"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		// When the file is missing and is created here, no profile can exist yet, so the name is
		// accepted at once; if creation returns false the code goes on to the duplicate check.
		File file = new File(Paths.SYNCHRONIZE_PROFILES_FILEPATH);
		if(!file.exists())
		{
			if(file.createNewFile())
			{
				return true;
			}
		}
//			check if already exists
		props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH,null);
		// Compares against the values of profile_ keys with equals, so the match is case sensitive
		// ("Daily" and "daily" may both exist) and a duplicate is refused with no message.
		Enumeration keys =  props.propertyNames();
		while(keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			if(key.startsWith("profile_"))
			{
				String value = props.getProperty(key);	
				if(value.equals(profile))
				{
					return false;
				}
			}
		}
			return true;
	}
	catch(Exception e){Log.debug(e);}
	// Reached only after an exception, so a failure while reading the file lets the name through.
	return true;
}

//		get and load profiles
	private void loadData()
{
		try
	{

			// Properties is a Hashtable, so the names arrive in no defined order.
			ArrayList<String> list = getSyncProfileList();
			for(int i=0; i < list.size(); i++)
			{
				profileBox.addItem(list.get(i));
			}
			Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH,null);
			// On a first run this is null, and after deleting the last-used profile it is "", so
			// loadProfileData builds keys from that value and falls back to its defaults.
			String profile = props.getProperty("last_profile");
			loadProfileData(profile);
	}
catch(Exception e){Log.debug(e);}
	}

	//getSyncProfileList
	public static ArrayList<String>getSyncProfileList()
{
		// Every failure path returns this list, empty or partly filled.
		ArrayList<String> list = new ArrayList<String>(); 
		try
	{
			Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH,null);
			File file = new File(Paths.SYNCHRONIZE_PROFILES_FILEPATH);
			if(!file.exists())
			{
				// A missing file is created as a side effect, and both outcomes return the empty
				// list.
				if(file.createNewFile())
				{
					return list;
				}
				return list;
			}
//				collect the profile names
			props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH,null);
			Enumeration keys =  props.propertyNames();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				// Only profile_ marker keys count, and their value is the profile name.
				if(key.startsWith("profile_"))
				{				
					list.add(props.getProperty(key));
				}
			}
			return list;
	}
		catch(Exception e)
	{
		Log.debug(e);
		return list;
	}
}              
	
	//load the profile data depending on profile user selected
	private void loadProfileData(String profile)
{
	
	try
	  {
		Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH,null);
		// On an editable box this shows the name even when it is not one of the items.
		profileBox.setSelectedItem(profile);
		// Missing keys fall back to an empty task list, the first sync option, a wait of "5", the
		// run option and priority "1".
		String taskList = props.getProperty(profile+"_taskList", "");
		taskListText.setText(taskList);
		optionBox.setSelectedItem(props.getProperty(profile+"_option",Messages.getString("ScheduleSynchronizer.allOveTasInsOpt")));
		syncWaitTimeText.setText(props.getProperty(profile+"_waitTime","5"));
		syncAfterWaitBox.setSelectedItem(props.getProperty(profile+"_afterWait",Messages.getString("ScheduleSynchronizer.runTasOpt")));
		priorityBox.setSelectedItem(props.getProperty(profile+"_priority","1"));
		// Loading also rewrites the file so that the next opening of the dialog restores this
		// profile; a null profile makes put throw, because Hashtable refuses null values, and the
		// write is skipped.
		props.put("last_profile", profile);
		UtilityMethods.saveProperties(props,Paths.SYNCHRONIZE_PROFILES_FILEPATH,"SchedulerSynchronize");
}       
  catch(Exception e){Log.debug(e);}
}
	//taskListButton
	
	private void taskListButton()
	{
		try
		{
			String tasks = taskListText.getText();
			// Splits on commas and drops empty pieces, so "a,,b" gives a and b, while spaces are
			// kept, so "a, b" gives "a" and " b".
			StringTokenizer tokenizer = new StringTokenizer(tasks,",");
			ArrayList<String> taskList = new ArrayList<String>();
			while(tokenizer.hasMoreTokens())
			{
				taskList.add(tokenizer.nextToken());
			}
			
//			let the user pick the tasks
			SelectTasks selectTasks = new SelectTasks(this,"tasks",taskList,true);
			// The text field changes only when the SelectTasks dialog reports saveData; otherwise
			// the old list stays.
			if(selectTasks.saveData)
			{
				taskListText.setText(selectTasks.itemsString);
			}
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
		
	}

//		  save profile                 
	private void saveData(){
	try{

//			check if profile name is empty
		String profile = profileBox.getSelectedItem().toString();
		if(profile.equals("")){
			JOptionPane.showMessageDialog( null,MessagesGui.getString("EmailNotify.proNameReq"),MessagesGui.getString("EmailNotify.proNameReq"),JOptionPane.INFORMATION_MESSAGE);
			return;
		}
//			get other values
		String taskList = taskListText.getText();
		String option = optionBox.getSelectedItem().toString();
		String waitTime = syncWaitTimeText.getText();
		// An empty wait time is saved as 60 and written back to the field, unlike the "5"
		// loadProfileData uses when the key is missing.
		if(waitTime.equals(""))
		{
			syncWaitTimeText.setText("60");
			waitTime = "60";
		}
		
		String afterWait = syncAfterWaitBox.getSelectedItem().toString();
		String priority = priorityBox.getSelectedItem().toString();
		
//				save data
		addSyncProfile(profile,taskList,option,waitTime,afterWait,priority);
		
		JOptionPane.showMessageDialog( null,MessagesGui.getString("EmailNotify.saveProMsg"), MessagesGui.getString("EmailNotify.savedMsg"),JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception e){Log.debug(e);}
}

//	 saveSyncProfile
public static void addSyncProfile(String profile,String taskList,String option,
																String waitTime,String afterWait,String priority)
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH,null);
		
		// The profile_ marker is what getSyncProfileList and isValidName search for; saving an
		// existing name overwrites its same six keys.
		String key = "profile_"+profile;
		String value = profile;
		props.put(key,value);
		// Stored so loadData reopens this profile next time.
		key = "last_profile";
		props.put(key, profile);
		
		key = profile+"_taskList";
		value = taskList;
		props.put(key,value);
		
		key = profile+"_option";
		value = option;
		props.put(key,value);
		
		key = profile+"_waitTime";
		value = waitTime;
		props.put(key,value);
		
		key = profile+"_afterWait";
		value = afterWait;
		props.put(key,value);
		
		key = profile+"_priority";
		value = priority;
		props.put(key,value);
		
		
		// All keys are written back to the file in one save.
		UtilityMethods.saveProperties(props, Paths.SYNCHRONIZE_PROFILES_FILEPATH,"SchedulerSynchronize");
	}
	catch(Exception e)
	{
		Log.debug(e);
	}
	}
//		  delete profile               
private void deleteProfile()
	{
		try
		{

		int size = profileBox.getItemCount();
		// With no profiles there is nothing to remove.
		if(size == 0){return;}
		int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"),MessagesGui.getString("EmailNotify.confirmDelete"),
															 JOptionPane.YES_NO_OPTION);
		// Only an explicit yes goes on; no or closing the dialog (-1) keeps the profile.
		if(del != JOptionPane.YES_OPTION) {	return;}
		String profile = profileBox.getSelectedItem().toString();
		
		// If the typed name is not an item, the index is -1 and the branch below selects index 0,
		// removeItem finds nothing, and the keys are still removed from the file.
		int ind = profileBox.getSelectedIndex();
		
		// Moves the selection off the profile before removing it: index 2 selected goes to 0,
		// index 0 goes to 1 when more items exist, and a single item is simply removed, leaving
		// the box empty.
		if(ind != 0) 
//			not the first item
		{
			profileBox.setSelectedIndex(0);
		} 
		
		if(ind == 0 && size > 1) 
//			first item
		{
			profileBox.setSelectedIndex(1);
		}
		
		profileBox.removeItem(profile);
		
//		delete from properties file, last profile and values
		
		Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH,null);
		
		String lastProfile = props.getProperty("last_profile");
		if(profile.equals(lastProfile))
		{
			// last_profile is set to "" rather than removed, which loadData later reads as an
			// unnamed profile.
			props.put("last_profile","");
		}
		// This write must come before deleteSyncProfile, which loads the file afresh; in the other
		// order this stale copy would be saved over it and bring the deleted keys back.
		UtilityMethods.saveProperties(props, Paths.SYNCHRONIZE_PROFILES_FILEPATH,"SchedulerSynchronize");
		deleteSyncProfile(profile);
		
	}
	catch(Exception e){Log.debug(e);}
}

//		  delete profile               
public static void deleteSyncProfile(String profile)
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH,null);
			
//			delete the profile data
			props.remove("profile_"+profile);
			props.remove(profile+"_taskList");
			props.remove(profile+"_option");
			props.remove(profile+"_waitTime");
			props.remove(profile+"_afterWait");
			props.remove(profile+"_priority");
			
			UtilityMethods.saveProperties(props, Paths.SYNCHRONIZE_PROFILES_FILEPATH,"SchedulerSynchronize");
	
		}
		catch(Exception e){Log.debug(e);System.out.println(e.toString());}
}
}
