/*
 * A non-modal Swing dialog edits named email-notification profiles, all kept in one properties
 * file at Paths.EMAIL_NOTIFY_PROFILES_FILEPATH. Each profile is stored as a "profile_<name>" key
 * whose value is the name, plus twelve "<name>_<field>" keys, and "last_profile" names the profile
 * to reopen. The constructor builds the form, fills the server-profile box, then restores the last
 * profile, and actionPerformed routes each button to saving, creating, deleting, loading or list
 * picking. Every read or write loads the whole file and saves it back, and most failures are only
 * logged. The static helpers add, list and delete profiles without a form, but deletion reads the
 * static profileBox.
 */
package com.galbelor.gui.mods.email;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;
import com.galbelor.gui.utils.SelectTasks;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class EmailNotify extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton									cancelButton, saveProfileButton, helpButton, loadDataButton, deleteProfileButton,
											newProfileButton, taskListButton, logListButton;
	JLabel									logListLabel, taskListLabel, profileLabel, subjectLabel, recipientLabel, emailServerProfileLabel, messageLabel, headersLabel, priorityLabel;
	JTextField								logListText, recipientText, taskListText, exitCodeText, subjectText, headersText;
	JCheckBox								emailNotifyCheck, htmlMessageCheck;
	/**
	 * Static so that the static deleteEmailNotifyProfile can see how many profiles are listed.
	 * Each new dialog replaces it. It is editable, so its selected item may be typed text that is
	 * not in its list.
	 */
	static JComboBox<String>				profileBox;
	JComboBox<Object>						comparisonBox;
	JComboBox<String>						emailServerProfileBox, priorityBox;
	JTextArea								messageArea;
	JScrollPane								messagePane;
	/**
	 * The chosen symbol itself is stored as "<name>_comparisonCrit", and loadProfileData selects
	 * it again by equal string.
	 */
	Object[]								comparisonItems	= { ">", "!=", "=", "<" };

	/**
	 * Builds the rows, wires each button to this listener, and then loads data. Loading comes
	 * after the widgets exist, because loadProfileData writes into them.
	 */
	public EmailNotify(javax.swing.JFrame f) {
		super(f,MessagesGui.getString("Automize.emailNotify"),false);
		setBounds(new java.awt.Rectangle(0,0,600,400));
		getContentPane().setLayout(new java.awt.BorderLayout(10,10));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		saveProfileButton = new JButton(MessagesGui.getString("All.saveProfile"));
		newProfileButton = new JButton(MessagesGui.getString("All.newProfile"));
		deleteProfileButton = new JButton(MessagesGui.getString("All.deleteProfile"));
		loadDataButton = new JButton(MessagesGui.getString("EncryptionProfiles.loadProMsg"));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		taskListButton = new JButton(Images.MESSAGE24);
		taskListButton.setBorderPainted(false);
		taskListButton.setActionCommand("notifyTaskList");
		logListButton = new JButton(Images.MESSAGE24);
		logListButton.setActionCommand("notifyLogList");
		logListButton.setBorderPainted(false);
		profileLabel = new JLabel(MessagesGui.getString("EmailNotify.emailNotifyProfile"),JLabel.RIGHT);
		emailServerProfileLabel = new JLabel(MessagesGui.getString("Email.emailProfileLabel"),JLabel.LEFT);
		subjectLabel = new JLabel(MessagesGui.getString("Email.subjectLabel"),JLabel.RIGHT);
		recipientLabel = new JLabel(MessagesGui.getString("Email.recipientsLabel"),JLabel.RIGHT);
		taskListLabel = new JLabel(MessagesGui.getString("EmailNotify.taskList"),JLabel.RIGHT);
		logListLabel = new JLabel(MessagesGui.getString("EmailNotify.logList"),JLabel.RIGHT);
		headersLabel = new JLabel(MessagesGui.getString("Email.headersLabel"),JLabel.RIGHT);
		priorityLabel = new JLabel(MessagesGui.getString("EmailNotify.priorityLabel"),JLabel.RIGHT);
		emailNotifyCheck = new JCheckBox(MessagesGui.getString("EmailNotify.checkLabel"));
		exitCodeText = new JTextField(3);
		exitCodeText.setDocument(new IntegerDocument());
		emailServerProfileBox = new JComboBox<String>();
		recipientText = new JTextField(35);
		recipientText.addMouseListener(new CopyPasteClipboard(recipientText));
		subjectText = new JTextField(35);
		subjectText.addMouseListener(new CopyPasteClipboard(subjectText));
		taskListText = new JTextField(35);
		logListText = new JTextField(35);
		headersText = new JTextField(35);
		headersText.addMouseListener(new CopyPasteClipboard(headersText));
		comparisonBox = new JComboBox<Object>(comparisonItems);
		profileBox = new JComboBox<String>();
		profileBox.setEditable(true);
		priorityBox = new JComboBox<String>();
		// Priorities run from "1" to "100" as strings, so a stored priority is selected back by
		// its text.
		for (int i = 1; i < 101; i++) {
			priorityBox.addItem(Integer.toString(i));
		}
		JLabel messageLabel = new JLabel(MessagesGui.getString("EmailNotify.entMessMsg"));
		messageArea = new JTextArea(6,35);
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		messagePane = new JScrollPane(messageArea);
		messagePane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		messagePane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		htmlMessageCheck = new JCheckBox("Html Message",false);
		int strut = 5;
		// The widest of six labels sets a shared column. Each row's strut is strut minus that
		// label's width plus the widest, so every field starts at the same x. For example, with a
		// widest label of 120 and a label of 80, the strut is 45 and the field starts at 125 in
		// both rows.
		int biggestLabelSize = Math.max(profileLabel.getPreferredSize().width,taskListLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,logListLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,recipientLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,subjectLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,priorityLabel.getPreferredSize().width);
		JPanel p1 = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER));
		p1.add(saveProfileButton);
		p1.add(deleteProfileButton);
		p1.add(newProfileButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());
		JPanel p1a = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		p1a.add(profileLabel);
		p1a.add(Box.createHorizontalStrut(strut-profileLabel.getPreferredSize().width+biggestLabelSize));
		p1a.add(profileBox);
		p1a.add(loadDataButton);
		JPanel p1c = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		p1c.add(emailNotifyCheck);
		p1c.add(comparisonBox);
		p1c.add(exitCodeText);
		JPanel p1b = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		p1b.add(taskListLabel);
		p1b.add(Box.createHorizontalStrut(strut-taskListLabel.getPreferredSize().width+biggestLabelSize));
		p1b.add(taskListText);
		p1b.add(taskListButton);
		JPanel p2b = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		p2b.add(logListLabel);
		p2b.add(Box.createHorizontalStrut(strut-logListLabel.getPreferredSize().width+biggestLabelSize));
		p2b.add(logListText);
		p2b.add(logListButton);
		JPanel p2c = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		p2c.add(priorityLabel);
		p2c.add(Box.createHorizontalStrut(strut-priorityLabel.getPreferredSize().width+biggestLabelSize));
		p2c.add(priorityBox);
		JPanel p1d = new JPanel(new java.awt.GridLayout(6,1,5,5));
		p1d.add(p1);
		p1d.add(p1a);
		p1d.add(p1c);
		p1d.add(p1b);
		p1d.add(p2b);
		p1d.add(p2c);
		getContentPane().add(p1d,java.awt.BorderLayout.NORTH);
		JPanel p9b = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		p9b.add(emailServerProfileLabel);
		p9b.add(Box.createHorizontalStrut(strut-emailServerProfileLabel.getPreferredSize().width+biggestLabelSize));
		p9b.add(emailServerProfileBox);
		JPanel p3 = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		p3.add(recipientLabel);
		p3.add(Box.createHorizontalStrut(strut-recipientLabel.getPreferredSize().width+biggestLabelSize));
		p3.add(recipientText);
		JPanel p3a = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		p3a.add(subjectLabel);
		p3a.add(Box.createHorizontalStrut(strut-subjectLabel.getPreferredSize().width+biggestLabelSize));
		p3a.add(subjectText);
		p3a.add(GuiUtils.getVariableLabel());
		JPanel p6c = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		p6c.add(headersLabel);
		p6c.add(Box.createHorizontalStrut(strut-headersLabel.getPreferredSize().width+biggestLabelSize));
		p6c.add(headersText);
		JPanel p3b = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		p3b.add(messageLabel);
		JPanel p5 = new JPanel(new java.awt.GridLayout(6,1,5,5));
		p5.add(p9b);
		p5.add(p3);
		p5.add(p3a);
		p5.add(p6c);
		p5.add(p3b);
		p5.add(htmlMessageCheck);
		getContentPane().add(p5,java.awt.BorderLayout.CENTER);
		JPanel p6 = new JPanel();
		p6.add(messagePane);
		// The message area sits below the two grids. The NORTH grid holds profile controls and the
		// CENTER grid holds mail fields.
		getContentPane().add(messagePane,java.awt.BorderLayout.SOUTH);
		saveProfileButton.addActionListener(this);
		newProfileButton.addActionListener(this);
		deleteProfileButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		loadDataButton.addActionListener(this);
		taskListButton.addActionListener(this);
		logListButton.addActionListener(this);
		pack();
		GuiUtils.centerMe(this);
		// These are defaults for when no last profile exists. A loaded profile overwrites both.
		exitCodeText.setText("0");
		comparisonBox.setSelectedIndex(0);
		// The server-profile box is filled before loadData, so the server name saved in the last
		// profile can be matched and selected.
		loadEmailProfileList();
		loadData();
		setVisible(true);
		new HelpFile(this);
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent ae) {
		// Dispatch compares the event source by identity, so the action commands set on the two
		// list buttons play no part here.
		Object cmd = ae.getSource();
		if (cmd == saveProfileButton) {
			saveData();
		} else if (cmd == newProfileButton) {
			newProfile();
		} else if (cmd == deleteProfileButton) {
			deleteProfile();
		} else if (cmd == logListButton) {
			logListButton();
		} else if (cmd == taskListButton) {
			taskListButton();
		} else if (cmd == cancelButton) {
			cancel();
		} else if (cmd == loadDataButton) {
			// The profile box is editable, so this loads whatever name is typed or selected. Only
			// a null or empty name is skipped.
			Object selected = profileBox.getSelectedItem();
			String profile = selected == null ? null : selected.toString();
			if (profile == null || profile.equals("")) {
				return;
			}
			loadProfileData(profile);
		} else if (cmd == helpButton) {
			new HelpFile(MessagesGui.getString("Automize.emailNotify"));
		}
	}

	void cancel() {
		dispose();
	}

	private void newProfile() {
		try {
			JTextField tf = new JTextField(10);
			// The dialog returns null on cancel. isValidName then shows the name-required message
			// and rejects it.
			String profile = JOptionPane.showInputDialog(tf,MessagesGui.getString("EmailNotify.enterProfileName"));
			if (!isValidName(profile)) {
				return;
			}
			// The new name exists only in the combo box until Save writes it. The fields keep
			// their current values, so saving at once copies the shown settings under the new
			// name.
			profileBox.addItem(profile);
			profileBox.setSelectedItem(profile);
			JOptionPane.showMessageDialog(null,MessagesGui.getString("EmailNotify.enterProfileData"),MessagesGui.getString("EmailNotify.enterProfileData"),JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Shows a message and returns false for an empty name, a name over 20 characters, or one
	 * containing any listed punctuation or a space. Otherwise it returns false only if a stored
	 * "profile_" value equals the name. Any exception makes it return true.
	 */
	public boolean isValidName(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH,null);
			if (profile == null || profile.length() == 0) {
				JOptionPane.showMessageDialog(null,MessagesGui.getString("EmailNotify.proNameReq"),MessagesGui.getString("EmailNotify.proNameReq"),JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			// For example, a 20-character name passes and a 21-character one is rejected.
			if (profile.length() > 20) {
				JOptionPane.showMessageDialog(null,MessagesGui.getString("EmailNotify.20CharMsg"),MessagesGui.getString("EmailNotify.proName20CharMsg"),JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			// Letters, digits, '-' and '_' are not in this list, so a name such as "night-run_2"
			// passes this check.
			if (profile.indexOf(" ") > -1 || profile.indexOf("~") > -1 || profile.indexOf("`") > -1 || profile.indexOf("!") > -1 || profile.indexOf("@") > -1 || profile.indexOf("#") > -1 || profile.indexOf("$") > -1 || profile.indexOf("%") > -1 || profile.indexOf("^") > -1 || profile.indexOf("&") > -1 || profile.indexOf("*") > -1 || profile.indexOf("(") > -1 || profile.indexOf(")") > -1 || profile.indexOf("+") > -1 || profile.indexOf("=") > -1 || profile.indexOf("{") > -1 || profile.indexOf("[") > -1 || profile.indexOf("}") > -1 || profile.indexOf("]") > -1 || profile.indexOf("|") > -1 || profile.indexOf("\\") > -1 || profile.indexOf(";") > -1 || profile.indexOf(":") > -1 || profile.indexOf("\"") > -1 || profile.indexOf("'") > -1 || profile.indexOf("<") > -1 || profile.indexOf(",") > -1 || profile.indexOf(">") > -1 || profile.indexOf(".") > -1 || profile.indexOf("?") > -1 || profile.indexOf("/") > -1) {
				JOptionPane.showMessageDialog(null,MessagesGui.getString("EmailNotify.invCharMsg"),MessagesGui.getString("EmailNotify.invCharInstrMsg"),JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			// createNewFile returns true only when the file did not exist and was just made empty,
			// so no duplicate can exist yet. Otherwise the file is reloaded, because the first
			// load may have run before the file was there.
			if (new File(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH).createNewFile()) {
				return true;
			} else {
				props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH,null);
			}
			// Names are compared by exact, case-sensitive equality, so "Daily" and "daily" can
			// both exist.
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) {
					String value = props.getProperty(key);
					if (value.equals(profile)) {
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			Log.debug(e);
			return true;
		}
	}

	/**
	 * Fills the profile box from the file and then restores "last_profile" if one is set.
	 * Restoring also rewrites the file through loadProfileData.
	 */
	private void loadData() {
		try {
			ArrayList<String> list = getEmailNotifyProfileList();
			for (int i = 0; i < list.size(); i++) {
				profileBox.addItem(list.get(i));
			}
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH,null);
			String profile = props.getProperty("last_profile","");
			if (!profile.equals("")) {
				loadProfileData(profile);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Returns the values of every "profile_" key. The order follows the Properties hash table, not
	 * the order of saving. An absent file is created empty and gives an empty list, and errors
	 * leave whatever was collected so far.
	 */
	public static ArrayList<String> getEmailNotifyProfileList() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH,null);
			if (new File(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH).createNewFile()) {
				return list;
			} else {
				props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH,null);
			}
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) {
					list.add(props.getProperty(key));
				}
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		return list;
	}

	/**
	 * Copies one profile's stored fields into the form, using a default for each missing key. It
	 * then saves the name as "last_profile", so merely loading a profile changes what opens next
	 * time.
	 */
	@SuppressWarnings("deprecation")
	private void loadProfileData(String profile) {
		try {
			if (profile == null) {
				return;
			}
			// Selecting first makes the box show the profile whose fields follow, even when this
			// is called from loadData.
			profileBox.setSelectedItem(profile);
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH,null);
			String temp = props.getProperty(profile + "_enableNotify","false");
			if (temp.equals("true")) {
				emailNotifyCheck.setSelected(true);
			} else {
				emailNotifyCheck.setSelected(false);
			}
			comparisonBox.setSelectedItem(props.getProperty(profile + "_comparisonCrit",">"));
			// A missing comparison value gives an empty field, replacing the "0" the constructor
			// set.
			exitCodeText.setText(props.getProperty(profile + "_comparisonVal",""));
			taskListText.setText(props.getProperty(profile + "_taskList",""));
			logListText.setText(props.getProperty(profile + "_logList",""));
			recipientText.setText(props.getProperty(profile + "_recipients",""));
			subjectText.setText(props.getProperty(profile + "_subject",""));
			headersText.setText(props.getProperty(profile + "_headers",""));
			messageArea.setText(props.getProperty(profile + "_message",""));
			// No default is given here, so a profile without a stored server name passes null to
			// the box.
			emailServerProfileBox.setSelectedItem(props.getProperty(profile + "_emailServerProfile"));
			priorityBox.setSelectedItem(props.getProperty(profile + "_priority","1"));
			temp = props.getProperty(profile + "_useHtml","false");
			if(temp.equals("true")){
				htmlMessageCheck.setSelected(true);
			} else {
				htmlMessageCheck.setSelected(false);
			}
			props.put("last_profile",profile);
			UtilityMethods.saveProperties(props,Paths.EMAIL_NOTIFY_PROFILES_FILEPATH,"EmailNotify");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	@SuppressWarnings("deprecation")
	private void saveData() {
		try {
			// Saves under the box's current text, typed or selected. A typed name here does not go
			// through isValidName, and an empty name only shows the name-required message.
			String profile = profileBox.getSelectedItem().toString();
			if (profile.equals("")) {
				JOptionPane.showMessageDialog(null,MessagesGui.getString("EmailNotify.proNameReq"),MessagesGui.getString("EmailNotify.proNameReq"),JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// If saveHostProfile throws, the catch below logs it and the success message is
			// skipped.
			saveHostProfile(profile);
			JOptionPane.showMessageDialog(null,MessagesGui.getString("EmailNotify.saveProMsg"),MessagesGui.getString("EmailNotify.savedMsg"),JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	private void logListButton() {
		try {
			String logs = logListText.getText();
			// StringTokenizer drops empty pieces and keeps spaces. For example, "a,,b" gives [a,
			// b], while "a, b" gives "a" and " b".
			StringTokenizer st = new StringTokenizer(logs,",");
			ArrayList<String> logList = new ArrayList<String>();
			while (st.hasMoreTokens()) {
				logList.add(st.nextToken());
			}
			// The picker's saveData and itemsString are read right after construction. The text
			// field changes only when saveData is true.
			SelectTasks si = new SelectTasks(this,"logs",logList,true);
			if (si.saveData) {
				logListText.setText(si.itemsString);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Same steps as logListButton, but for the comma-separated task list and the "tasks" picker.
	 */
	private void taskListButton() {
		try {
			String tasks = taskListText.getText();
			StringTokenizer st = new StringTokenizer(tasks,",");
			ArrayList<String> taskList = new ArrayList<String>();
			while (st.hasMoreTokens()) {
				taskList.add(st.nextToken());
			}
			SelectTasks si = new SelectTasks(this,"tasks",taskList,true);
			if (si.saveData) {
				taskListText.setText(si.itemsString);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	@SuppressWarnings("deprecation")
	private void saveHostProfile(String profile) {
		try {
			// Each field is turned into a string as it will be stored. Check boxes become "true"
			// or "false", matching what loadProfileData compares against.
			String enableNotify = new Boolean(emailNotifyCheck.isSelected()).toString();
			String comparison = comparisonBox.getSelectedItem().toString();
			String exitCode = exitCodeText.getText();
			String taskList = taskListText.getText();
			String logList = logListText.getText();
			String recipients = recipientText.getText();
			String subject = subjectText.getText();
			String headers = headersText.getText();
			String message = messageArea.getText();
			String priority = priorityBox.getSelectedItem().toString();
			String htmlMessage = new Boolean(htmlMessageCheck.isSelected()).toString();
			// Throws when no server profile is selected. The exception is logged and passed on,
			// nothing is written for the profile, and saveData reports no success.
			String emailServerProfile = emailServerProfileBox.getSelectedItem().toString();
			// The writing and its errors are handled inside addEmailNotifyProfile, which only logs
			// its own exceptions, so a failed file write still lets saveData report success.
			addEmailNotifyProfile(profile,enableNotify,comparison,exitCode,taskList,logList,recipients,subject,headers,message,
					emailServerProfile,priority,htmlMessage);
		} catch (Exception e) {
			Log.debug(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Loads the file, puts "profile_<name>", sets "last_profile" to this name, and puts the twelve
	 * field keys, overwriting any earlier values for the same name. It then saves the whole file.
	 * Exceptions are logged and printed, never passed to the caller.
	 */
	public static void addEmailNotifyProfile(String profile, String enableNotify, String comparison, String exitCode,
			String taskList, String logList, String recipients, String subject, String headers, String message,
			String emailServerProfile,String priority, String htmlMessage) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH,null);
			// The "profile_" key's value is what getEmailNotifyProfileList and isValidName read
			// back as the profile's name.
			String key = "profile_" + profile;
			String value = profile;
			props.put(key,value);
			key = "last_profile";
			props.put(key,profile);
			key = profile + "_enableNotify";
			value = enableNotify;
			props.put(key,value);
			key = profile + "_comparisonCrit";
			value = comparison;
			props.put(key,value);
			key = profile + "_comparisonVal";
			value = exitCode;
			props.put(key,value);
			key = profile + "_taskList";
			value = taskList;
			props.put(key,value);
			key = profile + "_logList";
			value = logList;
			props.put(key,value);
			key = profile + "_recipients";
			value = recipients;
			props.put(key,value);
			key = profile + "_subject";
			value = subject;
			props.put(key,value);
			key = profile + "_headers";
			value = headers;
			props.put(key,value);
			key = profile + "_message";
			value = message;
			props.put(key,value);
			key = profile + "_priority";
			value = priority;
			props.put(key,value);
			key = profile + "_useHtml";
			value = htmlMessage;
			props.put(key,value);
			key = profile + "_emailServerProfile";
			value = emailServerProfile;
			props.put(key,value);
			UtilityMethods.saveProperties(props,Paths.EMAIL_NOTIFY_PROFILES_FILEPATH,"EmailNotify");
		} catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Asks for confirmation, removes the selected name from the box and then from the file. The
	 * box is changed first, so the item count that deleteEmailNotifyProfile checks is the count
	 * after removal.
	 */
	private void deleteProfile() {
		try {
			int size = profileBox.getItemCount();
			if (size == 0) {
				return;
			}
			int del = JOptionPane.showConfirmDialog(null,MessagesGui.getString("EmailNotify.confirmDelete"),MessagesGui.getString("EmailNotify.confirmDelete"),JOptionPane.YES_NO_OPTION);
			if (del != JOptionPane.YES_OPTION) {
				return;
			}
			// If the typed text is not in the list, the selected index is -1. Then index 0 is
			// selected, removeItem finds nothing, but the stored keys under the typed name are
			// still removed.
			String profile = profileBox.getSelectedItem().toString();
			// Selection moves off the doomed item before it is removed. For example, with A, B, C:
			// deleting B selects A, and deleting A selects B. When only A exists, nothing else can
			// be selected.
			int ind = profileBox.getSelectedIndex();
			if (ind != 0) {
				profileBox.setSelectedIndex(0);
			}
			if (ind == 0 && size > 1) {
				profileBox.setSelectedIndex(1);
			}
			profileBox.removeItem(profile);
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH,null);
			// Clearing "last_profile" here stops loadData from reopening a deleted profile. The
			// save is needed before deleteEmailNotifyProfile reloads the file.
			String lastProfile = props.getProperty("last_profile");
			if (profile.equals(lastProfile)) {
				props.put("last_profile","");
			}
			UtilityMethods.saveProperties(props,Paths.EMAIL_NOTIFY_PROFILES_FILEPATH,"EmailNotify");
			deleteEmailNotifyProfile(profile);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Removes the "profile_" key and the twelve field keys that addEmailNotifyProfile writes, then
	 * saves. It relies on the static profileBox having been set by a constructed dialog.
	 */
	public static void deleteEmailNotifyProfile(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH,null);
			props.remove("profile_" + profile);
			props.remove(profile + "_enableNotify");
			props.remove(profile + "_comparisonCrit");
			props.remove(profile + "_comparisonVal");
			props.remove(profile + "_taskList");
			props.remove(profile + "_logList");
			props.remove(profile + "_recipients");
			props.remove(profile + "_subject");
			props.remove(profile + "_message");
			props.remove(profile + "_headers");
			props.remove(profile + "_priority");
			props.remove(profile + "_useHtml");
			props.remove(profile + "_emailServerProfile");
			// While other profiles remain in the box, "last_profile" is dropped entirely, so no
			// profile reopens until one is loaded or saved again.
			if (profileBox.getItemCount() > 0) {
				props.remove("last_profile");
			}
			UtilityMethods.saveProperties(props,Paths.EMAIL_NOTIFY_PROFILES_FILEPATH,"EmailNotify");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Fills the server-profile box with the names from EmailProfiles, casting each to String. A
	 * failure is logged and leaves the box with what was added.
	 */
	private void loadEmailProfileList() {
		try {
			ArrayList<?> list = EmailProfiles.getEmailProfileList();
			for (int i = 0; i < list.size(); i++) {
				emailServerProfileBox.addItem((String) list.get(i));
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
