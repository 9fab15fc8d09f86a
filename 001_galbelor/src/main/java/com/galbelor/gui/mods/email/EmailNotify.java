/*
 * Lets the user create, edit, load, save and delete named email notification profiles, all kept as
 * flat keys in one properties file at Paths.EMAIL_NOTIFY_PROFILES_FILEPATH. Each profile has a
 * marker key "profile_" plus the name, whose value is the name itself, and one key per field made
 * of the name plus a suffix such as "_subject"; "last_profile" names the profile to reopen. The
 * constructor builds a non-modal dialog, fills the server profile list, then loads the stored
 * names and the last profile, and every button is routed through actionPerformed. The static
 * methods work on the same file without a dialog, but deleteEmailNotifyProfile also reads the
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
import com.galbelor.gui.utils.SelectItems;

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
import javax.swing.JCheckBox;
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

/**
 * Dialog for editing and storing email notification profiles.
 */
public class EmailNotify extends JDialog implements ActionListener
{

	private static final long serialVersionUID = 1L;
	
	JButton				cancelButton, saveProfileButton, helpButton, loadDataButton, deleteProfileButton, newProfileButton,
			taskListButton, logListButton;

	JLabel				logListLabel, taskListLabel, profileLabel, subjectLabel, recipientLabel, emailServerProfileLabel,
			messageLabel, headersLabel, priorityLabel;

	JTextField			logListText, recipientText, taskListText, exitCodeText, subjectText, headersText;

	JCheckBox			emailNotifyCheck;

	/**
	 * Static, so all dialogs share it and each constructor replaces it; the static
	 * deleteEmailNotifyProfile reads its item count, so that method needs a dialog to have been
	 * built first. It is editable, so its selected item may be typed text that is not in the list.
	 */
	static JComboBox	profileBox;

	JComboBox			comparisonBox, emailServerProfileBox, priorityBox;

	JTextArea			messageArea;

	JScrollPane			messagePane;

	/**
	 * The first entry, ">", is the default: the constructor selects index 0 and loadProfileData
	 * falls back to ">" when no criterion is stored.
	 */
	Object				comparisonItems[] = { ">", "!=", "=", "<" };

	
	/*
	 * KEYS
	 */
	public final static String	lastProfileKey		= "last_profile";
	/**
	 * A profile's keys are this prefix plus the name (for example "profile_daily" = "daily"), and
	 * the name plus each suffix below (for example "daily_subject"). Any key starting with this
	 * prefix is read as a profile name.
	 */
	public final static String	profileKey			= "profile_"; // + profile;
	public final static String	enableNotifyKey		= "_enableNotify";
	public final static String	comparisonCritKey	= "_comparisonCrit";
	public final static String	comparisonValKey	= "_comparisonVal";
	public final static String	taskListKey			= "_taskList";
	public final static String	logListKey			= "_logList";
	public final static String	recipientsKey		= "_recipients";
	public final static String	subjectKey			= "_subject";
	public final static String	messageKey			= "_message";
	public final static String	headersKey			= "_headers";
	public final static String	priorityKey			= "_priority";
	public final static String	emailServerProfileKey	= "_emailServerProfile";
	
	

	public EmailNotify(JFrame f)
	{
		super (f, MessagesGui.getString("Automize.emailNotify"), false);

		this.setBounds(new Rectangle(0, 0, 600, 400));

		// The three regions are filled below: the button and selection rows go NORTH, the email
		// fields go CENTER and the message area goes SOUTH.
		this.getContentPane().setLayout(new BorderLayout(10, 10));

		this.cancelButton = new JButton(MessagesGui.getString("All.cancel"));

		this.saveProfileButton = new JButton(MessagesGui.getString("All.saveProfile"));

		this.newProfileButton = new JButton(MessagesGui.getString("All.newProfile"));

		this.deleteProfileButton = new JButton(MessagesGui.getString("All.deleteProfile"));

		this.loadDataButton = new JButton(MessagesGui.getString("EncryptionProfiles.loadProMsg"));

		this.helpButton = new JButton(MessagesGui.getString("All.help"));

		this.taskListButton = new JButton(Images.MESSAGE24);
		this.taskListButton.setBorderPainted(false);
		this.taskListButton.setActionCommand("notifyTaskList");

		this.logListButton = new JButton(Images.MESSAGE24);
		this.logListButton.setActionCommand("notifyLogList");
		this.logListButton.setBorderPainted(false);

		this.profileLabel = new JLabel(MessagesGui.getString("EmailNotify.emailNotifyProfile"), SwingConstants.RIGHT);

		this.emailServerProfileLabel = new JLabel(MessagesGui.getString("Email.emailProfileLabel"), SwingConstants.LEFT);

		this.subjectLabel = new JLabel(MessagesGui.getString("Email.subjectLabel"), SwingConstants.RIGHT);

		this.recipientLabel = new JLabel(MessagesGui.getString("Email.recipientsLabel"), SwingConstants.RIGHT);

		this.taskListLabel = new JLabel(MessagesGui.getString("EmailNotify.taskList"), SwingConstants.RIGHT);

		this.logListLabel = new JLabel(MessagesGui.getString("EmailNotify.logList"), SwingConstants.RIGHT);

		this.headersLabel = new JLabel(MessagesGui.getString("Email.headersLabel"), SwingConstants.RIGHT);

		this.priorityLabel = new JLabel(MessagesGui.getString("EmailNotify.priorityLabel"), SwingConstants.RIGHT);

		this.emailNotifyCheck = new JCheckBox(MessagesGui.getString("EmailNotify.checkLabel"));

		this.exitCodeText = new JTextField(3);
		// Starts at "0" once the constructor finishes, so a new profile saves a value even if the
		// user never types one.
		this.exitCodeText.setDocument(new IntegerDocument());

		this.emailServerProfileBox = new JComboBox();

		this.recipientText = new JTextField(35);
		this.recipientText.addMouseListener(new CopyPasteClipboard(this.recipientText));

		this.subjectText = new JTextField(35);
		this.subjectText.addMouseListener(new CopyPasteClipboard(this.subjectText));

		this.taskListText = new JTextField(35);

		this.logListText = new JTextField(35);

		this.headersText = new JTextField(35);
		this.headersText.addMouseListener(new CopyPasteClipboard(this.headersText));

		this.comparisonBox = new JComboBox(this.comparisonItems);

		profileBox = new JComboBox();
		profileBox.setEditable(true);

		this.priorityBox = new JComboBox();
		// Holds the strings "1" through "100", not Integers, so the stored priority string can be
		// reselected by equality in loadProfileData.
		for (int i = 1; i < 101; i++)
			this.priorityBox.addItem(Integer.toString(i));

		JLabel messageLabel = new JLabel(MessagesGui.getString("EmailNotify.entMessMsg"));

		this.messageArea = new JTextArea(6, 35);
		this.messageArea.setLineWrap(true);
		this.messageArea.setWrapStyleWord(true);

		this.messagePane = new JScrollPane(this.messageArea);
		this.messagePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		this.messagePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		JPanel p7, p8a, p8b;

		int strut = 5;

		// Widest of the labels that line up in the left column; each row pads its label to this
		// width plus strut, so the fields that follow start at one x position.
		int biggestLabelSize = Math.max(this.profileLabel.getPreferredSize().width,
				this.taskListLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, this.logListLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, this.recipientLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, this.subjectLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, this.priorityLabel.getPreferredSize().width);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(this.saveProfileButton);
		p1.add(this.deleteProfileButton);
		p1.add(this.newProfileButton);
		p1.add(this.cancelButton);
		p1.add(this.helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());

		JPanel p1a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1a.add(this.profileLabel);
		// Padding is strut minus this label's width plus the widest width. For example, with a
		// widest label of 120 and this label at 80, the strut is 45, so label plus strut is 125 in
		// every row that uses it.
		p1a.add(Box.createHorizontalStrut(strut - this.profileLabel.getPreferredSize().width + biggestLabelSize));
		p1a.add(profileBox);
		p1a.add(this.loadDataButton);

		JPanel p1c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1c.add(this.emailNotifyCheck);
		p1c.add(this.comparisonBox);
		p1c.add(this.exitCodeText);

		JPanel p1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1b.add(this.taskListLabel);
		p1b.add(Box.createHorizontalStrut(strut - this.taskListLabel.getPreferredSize().width + biggestLabelSize));
		p1b.add(this.taskListText);
		p1b.add(this.taskListButton);

		JPanel p2b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2b.add(this.logListLabel);
		p2b.add(Box.createHorizontalStrut(strut - this.logListLabel.getPreferredSize().width + biggestLabelSize));
		p2b.add(this.logListText);
		p2b.add(this.logListButton);

		JPanel p2c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2c.add(this.priorityLabel);
		p2c.add(Box.createHorizontalStrut(strut - this.priorityLabel.getPreferredSize().width + biggestLabelSize));
		p2c.add(this.priorityBox);

		// GridLayout gives each of the six rows the same height.
		JPanel p1d = new JPanel(new GridLayout(6, 1, 5, 5));
		p1d.add(p1);
		p1d.add(p1a);
		p1d.add(p1c);
		p1d.add(p1b);
		p1d.add(p2b);
		p1d.add(p2c);

		this.getContentPane().add(p1d, BorderLayout.NORTH);

		p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7.add(this.emailServerProfileLabel);
		p7.add(Box.createHorizontalStrut(strut - this.emailServerProfileLabel.getPreferredSize().width + biggestLabelSize));
		p7.add(this.emailServerProfileBox);

		p8a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8a.add(this.recipientLabel);
		p8a.add(Box.createHorizontalStrut(strut - this.recipientLabel.getPreferredSize().width + biggestLabelSize));
		p8a.add(this.recipientText);

		p8b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8b.add(this.subjectLabel);
		p8b.add(Box.createHorizontalStrut(strut - this.subjectLabel.getPreferredSize().width + biggestLabelSize));
		p8b.add(this.subjectText);
		p8b.add(GuiUtils.getVariableLabel());

		JPanel p9b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9b.add(this.headersLabel);
		p9b.add(Box.createHorizontalStrut(strut - this.headersLabel.getPreferredSize().width + biggestLabelSize));
		p9b.add(this.headersText);

		JPanel p10 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p10.add(messageLabel);

		JPanel p11 = new JPanel(new GridLayout(5, 1, 5, 5));
		p11.add(p7);
		p11.add(p8a);
		p11.add(p8b);
		p11.add(p9b);
		p11.add(p10);

		this.getContentPane().add(p11, BorderLayout.CENTER);

		p8b = new JPanel();
		p8b.add(this.messagePane);

		// The scroll pane becomes the dialog's bottom region, under the five email rows.
		this.getContentPane().add(this.messagePane, BorderLayout.SOUTH);

		this.saveProfileButton.addActionListener(this);

		this.newProfileButton.addActionListener(this);

		this.deleteProfileButton.addActionListener(this);

		this.cancelButton.addActionListener(this);

		this.helpButton.addActionListener(this);

		this.loadDataButton.addActionListener(this);

		this.taskListButton.addActionListener(this);

		this.logListButton.addActionListener(this);

		// pack sizes the dialog to its contents, replacing the 600 by 400 bounds set earlier.
		this.pack();

		GuiUtils.centerMe(this);

		this.exitCodeText.setText("0");

		this.comparisonBox.setSelectedIndex(0);

		// Must run before loadData: emailServerProfileBox is not editable, so loadProfileData can
		// only select a stored server profile that is already in the list.
		loadEmailProfileList();

		loadData();

		// The dialog is non-modal, so this returns at once and the buttons work while the
		// constructor finishes.
		this.setVisible(true);

		new HelpFile(this);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
	 * )
	 */
	public void actionPerformed(ActionEvent ae)
	{

		// Dispatch compares the event source by identity with each button field, so each button
		// needs its own branch and must be registered with this listener in the constructor.
		Object cmd = ae.getSource();

		if (cmd == this.saveProfileButton)
		{
			saveData();
		}

		else if (cmd == this.newProfileButton)
		{
			newProfile();
		}

		else if (cmd == this.deleteProfileButton)
		{
			deleteProfile();
		}

		else if (cmd == this.logListButton)
		{
			logListButton();
		}

		else if (cmd == this.taskListButton)
		{
			taskListButton();
		}

		else if (cmd == this.cancelButton)
		{
			cancel();
		}

		else if (cmd == this.loadDataButton)
		{
			Object selected = profileBox.getSelectedItem();
			// The box is editable, so the item may be typed text; null or empty text is ignored.
			// Any other text is loaded even when no profile by that name is stored.
			String profile = selected == null ? null : selected.toString();
			if (profile == null || profile.equals(""))
				return;

			loadProfileData(profile);
		}

		else if (cmd == this.helpButton)
		{
			new HelpFile(MessagesGui.getString("Automize.emailNotify"));
		}

	}

	void cancel()
	{
		// Nothing is saved, so unsaved edits in the fields are lost.
		this.dispose();
		return;
	}
	
	
	private void newProfile()
	{
		try
		{
			JTextField tf = new JTextField(10);
			
			// Cancelling the input dialog returns null, which isValidName rejects with its
			// name-required message.
			String profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("EmailNotify.enterProfileName"));
			
			if (!this.isValidName(profile))
				return;
			
			// The new name exists only in the box until Save Profile writes it to the file.
			profileBox.addItem(profile);
			profileBox.setSelectedItem(profile);
						
			JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.enterProfileData"), MessagesGui
					.getString("EmailNotify.enterProfileData"), JOptionPane.INFORMATION_MESSAGE);

		}

		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	
	/**
	 * Checks run in order: missing or empty name, more than 10 characters, any listed punctuation
	 * or a space, then a duplicate of a stored name. The first three show a message; a duplicate
	 * returns false with no message. For example "daily" passes, while "daily.log" fails on the
	 * dot. An exception is logged and the method returns true.
	 */
	public boolean isValidName(String profile)
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);
			
			if (profile == null || profile.length() == 0)
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.proNameReq"), MessagesGui
						.getString("EmailNotify.proNameReq"), JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			
			if (profile.length() > 10)
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.10CharMsg"), MessagesGui
						.getString("EmailNotify.proName10CharMsg"), JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			
			if (profile.indexOf(" ") > -1 || profile.indexOf("~") > -1 || profile.indexOf("`") > -1
					|| profile.indexOf("!") > -1 || profile.indexOf("@") > -1 || profile.indexOf("#") > -1
					|| profile.indexOf("$") > -1 || profile.indexOf("%") > -1 || profile.indexOf("^") > -1
					|| profile.indexOf("&") > -1 || profile.indexOf("*") > -1 || profile.indexOf("(") > -1
					|| profile.indexOf(")") > -1 || profile.indexOf("+") > -1 || profile.indexOf("=") > -1
					|| profile.indexOf("{") > -1 || profile.indexOf("[") > -1 || profile.indexOf("}") > -1
					|| profile.indexOf("]") > -1 || profile.indexOf("|") > -1 || profile.indexOf("\\") > -1
					|| profile.indexOf(";") > -1 || profile.indexOf(":") > -1 || profile.indexOf("\"") > -1
					|| profile.indexOf("'") > -1 || profile.indexOf("<") > -1 || profile.indexOf(",") > -1
					|| profile.indexOf(">") > -1 || profile.indexOf(".") > -1 || profile.indexOf("?") > -1
					|| profile.indexOf("/") > -1)
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.invCharMsg"), MessagesGui
						.getString("EmailNotify.invCharInstrMsg"), JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			
			// If the file did not exist, this creates it empty, and no stored name can clash.
			if ((new File(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH)).createNewFile())
				return true;

			props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);

			Enumeration enumer = props.propertyNames();
			String key;
			String value;

			while (enumer.hasMoreElements())
			{
				key = (String) enumer.nextElement();
				// Duplicates are found by comparing the values of the marker keys; the match is
				// case-sensitive, so "Daily" and "daily" both pass.
				if (key.startsWith(profileKey))
				{
					value = props.getProperty(key);
					
					if (value.equals(profile))
						return false;
				}

			}
		}

		catch (Exception e)
		{
			Log.debug(e);
		}

		return true;
	}

	private void loadData()
	{
		try
		{
			// Names are added in the order the Properties enumeration gives them, which is not
			// sorted.
			ArrayList list = getEmailNotifyProfileList();

			for (int i = 0; i < list.size(); i++)
				profileBox.addItem(list.get(i));

			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);
			// A missing or empty last_profile loads nothing, so the fields keep the defaults set
			// in the constructor.
			String profile = props.getProperty(lastProfileKey, "");
			
			if (!profile.equals(""))
				loadProfileData(profile);			
		}

		catch (Exception e)
		{
			Log.debug(e);
		}
	}
	
	
	/**
	 * Get a list of all stored email notify profile names.
	 * 
	 * @return ArrayList of profile names.
	 */
	public static ArrayList getEmailNotifyProfileList()
	{
		ArrayList list = new ArrayList();

		try
		{

			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);

			if ((new File(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH)).createNewFile())
				return list;

			props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);

			Enumeration enumer = props.propertyNames();

			String key;

			while (enumer.hasMoreElements())
			{
				key = (String) enumer.nextElement();

				if (key.startsWith(profileKey))
					list.add(props.getProperty(key));
			}

		}

		catch (Exception e)
		{
			Log.debug(e);
		}

		return list;
	}

	/**
	 * Each field is set from the name plus its suffix, with a default when the key is absent:
	 * unchecked, ">", the first priority, and empty text. The name then becomes last_profile and
	 * the file is rewritten. An unknown name therefore clears the fields and is still recorded.
	 */
	private void loadProfileData(String profile)
	{
		try
		{
			if (profile == null)
				return;

			// On the editable box, this shows the name even if it is not in the list.
			profileBox.setSelectedItem(profile);

			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);

			String temp = props.getProperty(profile + enableNotifyKey, "false");
			if (temp.equals("true"))
				this.emailNotifyCheck.setSelected(true);
			else
				this.emailNotifyCheck.setSelected(false);

			this.comparisonBox.setSelectedItem(props.getProperty(profile + comparisonCritKey, ">"));
			this.exitCodeText.setText(props.getProperty(profile + comparisonValKey, ""));
			this.taskListText.setText(props.getProperty(profile + taskListKey, ""));
			this.logListText.setText(props.getProperty(profile + logListKey, ""));
			this.recipientText.setText(props.getProperty(profile + recipientsKey, ""));
			this.subjectText.setText(props.getProperty(profile + subjectKey, ""));
			this.headersText.setText(props.getProperty(profile + headersKey, ""));
			this.messageArea.setText(props.getProperty(profile + messageKey, ""));
			// No default here: an absent key or a server profile that is not listed does not
			// select a listed entry.
			this.emailServerProfileBox.setSelectedItem(props.getProperty(profile + emailServerProfileKey));
			this.priorityBox.setSelectedItem(props.getProperty(profile + priorityKey, "1"));

			props.put(lastProfileKey, profile);
			UtilityMethods.saveProperties(props, Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, "EmailNotify");
		}

		catch (Exception e)
		{
			Log.debug(e);
		}

	}

	private void saveData()
	{
		try
		{
			// A null selection throws here, and the exception is only logged. Only newProfile runs
			// isValidName, so a name typed into the box is saved as typed.
			String profile = profileBox.getSelectedItem().toString();

			if (profile.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.proNameReq"), MessagesGui
						.getString("EmailNotify.proNameReq"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// A failure in saveHostProfile is rethrown, so the success message below is skipped. A
			// failure inside addEmailNotifyProfile is only logged there, so the message still
			// shows.
			saveHostProfile(profile);
			JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.saveProMsg"), MessagesGui
					.getString("EmailNotify.savedMsg"), JOptionPane.INFORMATION_MESSAGE);
		}

		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	private void logListButton()
	{
		try
		{
			String logs = this.logListText.getText();

			// StringTokenizer drops empty tokens and does not trim: "a,,b" gives [a, b] and "a, b"
			// gives ["a", " b"].
			StringTokenizer st = new StringTokenizer(logs, ",");

			ArrayList logList = new ArrayList();

			while (st.hasMoreTokens())
				logList.add((String) st.nextToken());

			SelectItems si = new SelectItems(this, "logs", logList, true);

			// The text is replaced only when SelectItems reports saveData; otherwise the field
			// keeps its old value.
			if (si.saveData)
				this.logListText.setText(si.itemsString);

		}

		catch (Exception e)
		{
			Log.debug(e);
		}

	}

	private void taskListButton()
	{
		try
		{
			String tasks = this.taskListText.getText();

			StringTokenizer st = new StringTokenizer(tasks, ",");

			ArrayList taskList = new ArrayList();

			while (st.hasMoreTokens())
				taskList.add((String) st.nextToken());

			// Same flow as logListButton, with the "tasks" list and the task field.
			SelectItems si = new SelectItems(this, "tasks", taskList, true);

			if (si.saveData)
				this.taskListText.setText(si.itemsString);

		}

		catch (Exception e)
		{
			Log.debug(e);
		}

	}

	private void saveHostProfile(String profile)
	{
		try
		{
			// Stored as "true" or "false"; loadProfileData checks only for "true".
			String enableNotify = new Boolean(this.emailNotifyCheck.isSelected()).toString();
			String comparison = this.comparisonBox.getSelectedItem().toString();
			String exitCode = this.exitCodeText.getText();
			String taskList = this.taskListText.getText();
			String logList = this.logListText.getText();
			String recipients = this.recipientText.getText();
			String subject = this.subjectText.getText();
			String headers = this.headersText.getText();
			String message = this.messageArea.getText();
			String priority = this.priorityBox.getSelectedItem().toString();
			// If no server profile is listed, getSelectedItem is null. This then throws, the
			// exception is logged and passed on, and nothing is saved, so saveData reports no success.
			String emailServerProfile = this.emailServerProfileBox.getSelectedItem().toString();

			addEmailNotifyProfile(profile, enableNotify, comparison, exitCode, taskList, logList, recipients, subject,
					headers, message, emailServerProfile, priority);

		}

		catch (Exception e)
		{
			Log.debug(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the marker key, last_profile and the eleven field keys for the profile, then saves
	 * the whole file. Existing keys for the same name are overwritten. A null argument makes
	 * Properties.put throw, and then nothing is saved. Exceptions are logged and printed, not
	 * passed to the caller.
	 */
	public static void addEmailNotifyProfile(String profile, String enableNotify, String comparison, String exitCode,
			String taskList, String logList, String recipients, String subject, String headers, String message,
			String emailServerProfile, String priority)
	{
		try
		{

			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);

			String key = profileKey + profile;
			String value = profile;
			props.put(key, value);

			// Saving also makes this the profile that reopens with the dialog.
			key = lastProfileKey;
			props.put(key, profile);

			key = profile + enableNotifyKey;
			value = enableNotify;
			props.put(key, value);

			key = profile + comparisonCritKey;
			value = comparison;
			props.put(key, value);

			key = profile + comparisonValKey;
			value = exitCode;
			props.put(key, value);

			key = profile + taskListKey;
			value = taskList;
			props.put(key, value);

			key = profile + logListKey;
			value = logList;
			props.put(key, value);

			key = profile + recipientsKey;
			value = recipients;
			props.put(key, value);

			key = profile + subjectKey;
			value = subject;
			props.put(key, value);

			key = profile + headersKey;
			value = headers;
			props.put(key, value);

			key = profile + messageKey;
			value = message;
			props.put(key, value);

			key = profile + priorityKey;
			value = priority;
			props.put(key, value);

			key = profile + emailServerProfileKey;
			value = emailServerProfile;
			props.put(key, value);

			UtilityMethods.saveProperties(props, Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, "EmailNotify");
		}

		catch (Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Before removing the item, the selection moves to a remaining entry. With [a,b,c] and b
	 * selected, index 0 is selected and the box ends as [a,c] showing a. With a selected, index 1
	 * is selected, giving [b,c] showing b. A single item leaves the box empty.
	 */
	private void deleteProfile()
	{
		try
		{
			int size = profileBox.getItemCount();
			if (size == 0)
				return;

			// Closing the confirmation dialog returns CLOSED_OPTION, not YES_OPTION, so closing it
			// cancels the delete.
			int del = (int) JOptionPane.showConfirmDialog(null, MessagesGui
					.getString("EmailNotify.confirmDelete"), MessagesGui.getString("EmailNotify.confirmDelete"),
					JOptionPane.YES_NO_OPTION);

			if (del != JOptionPane.YES_OPTION)
				return;

			String profile = profileBox.getSelectedItem().toString();

			int ind = profileBox.getSelectedIndex();

			if (ind != 0)
				profileBox.setSelectedIndex(0);

			if (ind == 0 && size > 1)
				profileBox.setSelectedIndex(1);

			// profileBox has no listener in this class, so changing its selection does not reload
			// the fields; they keep the deleted profile's values.
			profileBox.removeItem(profile);

			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);

			String lastProfile = props.getProperty(lastProfileKey);

			// Done here because deleteEmailNotifyProfile removes last_profile only while the box
			// still has items; after the last item is deleted, this blank value is what keeps the
			// deleted name from being reopened.
			if (profile.equals(lastProfile))
				props.put(lastProfileKey, "");

			UtilityMethods.saveProperties(props, Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, "EmailNotify");

			// This loads the file again, so it sees the last_profile change saved just above.
			deleteEmailNotifyProfile(profile);

		}

		catch (Exception e)
		{
			Log.debug(e);
		}

	}

	public static void deleteEmailNotifyProfile(String profile)
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);

			// Removes the same twelve profile keys that addEmailNotifyProfile writes; keys that
			// are absent are ignored.
			props.remove(profileKey + profile);
			props.remove(profile + enableNotifyKey);
			props.remove(profile + comparisonCritKey);
			props.remove(profile + comparisonValKey);
			props.remove(profile + taskListKey);
			props.remove(profile + logListKey);
			props.remove(profile + recipientsKey);
			props.remove(profile + subjectKey);
			props.remove(profile + messageKey);
			props.remove(profile + headersKey);
			props.remove(profile + priorityKey);
			props.remove(profile + emailServerProfileKey);

			// While other profiles remain, last_profile is removed whatever it named, so the next
			// dialog opens with no profile loaded.
			if (profileBox.getItemCount() > 0)
				props.remove(lastProfileKey);

			UtilityMethods.saveProperties(props, Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, "EmailNotify");
		}

		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	private void loadEmailProfileList()
	{
		try
		{
			// Server profile names come from EmailProfiles; an exception leaves the box with
			// whatever was added before it.
			ArrayList list = EmailProfiles.getEmailProfileList();

			for (int i = 0; i < list.size(); i++)
				this.emailServerProfileBox.addItem(list.get(i));
		}

		catch (Exception e)
		{
			Log.debug(e);
		}

	}

}
