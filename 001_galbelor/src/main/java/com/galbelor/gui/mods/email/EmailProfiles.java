package com.galbelor.gui.mods.email;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.SettingsWindow;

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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This class displays the window that is used to manage the 
 * email server profiles.
 */
public class EmailProfiles extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	
    JButton                   cancelButton, saveProfileButton, helpButton, loadDataButton, deleteProfileButton, newProfileButton;

    JLabel                    profileLabel, serverLabel, portLabel, senderEmailLabel, senderLabel, usernameLabel, passwordLabel, authenticateLabel, popLabel;

    JTextField                serverText, portText, senderEmailText, senderText, usernameText, popText;

    JPasswordField            passwordText;

    /**
     * Both combo boxes are static, so opening a second window replaces them for every instance,
     * and the static deleteEmailProfile reads profileBox from whichever window was built last.
     */
    static JComboBox          profileBox;
    static JComboBox          authenticateBox;
    
    Object[]                  authenticateItems = { Messages.getString("EmailCode.NO_AUTHENTICATION"),
	                              				    Messages.getString("EmailCode.SMTP_AUTHENTICATION"),
	                              				    Messages.getString("EmailCode.JAVA_AUTHENTICATION"),
	                              				    Messages.getString("EmailCode.POP_AUTHENTICATION") };


    //---------------------------------------------------------------
    //  These are the keys for the data in the profile properties file.
    //---------------------------------------------------------------
    public static final String  lastProfileKey          = "last_profile";
    public static final String  profileKey              = "profile_";
    public static final String  hostKey                 = "_host";
    public static final String  portKey                 = "_port";
    public static final String  senderEmailKey          = "_senderEmail";
    public static final String  senderNameKey           = "_senderName";
    public static final String  popHostKey              = "_popHostName";
    public static final String  authenticateTypeKey     = "_authenticateType";
    public static final String  usernameKey             = "_username";
    public static final String  passwordKey             = "_password";
    

    /**
     *------------------------------------------------------------------
     *
     * This method is the constructor for the Email Profiles class. 
     * It initializes member data and uses the layout manager to 
     * position the GUI components within the main window.
	 * 
	 * @param f  - A pointer to the main window.
	 * 
	 *------------------------------------------------------------------
     */
	public EmailProfiles(JFrame f)
	{
		super(f,MessagesGui.getString("Automize.emailProfiles"),false);
		
		this.setBounds(new Rectangle(0,0,300,200)); 
		getContentPane().setLayout(new BorderLayout(10,10));
		
		cancelButton     = new JButton(MessagesGui.getString("All.cancel"));
		saveProfileButton   = new JButton(MessagesGui.getString("All.saveProfile"));;
		newProfileButton    = new JButton(MessagesGui.getString("All.newProfile"));
		deleteProfileButton = new JButton(MessagesGui.getString("All.deleteProfile"));
		loadDataButton   = new JButton(MessagesGui.getString("EncryptionProfiles.loadProMsg"));
		helpButton       = new JButton(MessagesGui.getString("All.help"));
		
		// The 4 is SwingConstants.RIGHT, aligning these labels against their fields.
		serverLabel       = new JLabel(MessagesGui.getString("EmailProfiles.emailServerLabel"),4); // SwingConstants.RIGHT
		portLabel         = new JLabel(MessagesGui.getString("All.portLabel"),4); //SwingConstants.RIGHT
		profileLabel      = new JLabel(MessagesGui.getString("EmailProfiles.emailProfileLabel"),4); //SwingConstants.RIGHT
		senderEmailLabel  = new JLabel(MessagesGui.getString("EmailProfiles.senderEmailLabel"),4); //SwingConstants.RIGHT
		senderLabel       = new JLabel(MessagesGui.getString("EmailProfiles.senderLabel"),4); //SwingConstants.RIGHT
		usernameLabel     = new JLabel(MessagesGui.getString("All.userLabel"),4); //SwingConstants.RIGHT
		passwordLabel     = new JLabel(MessagesGui.getString("All.passwordLabel"),4); //SwingConstants.RIGHT
		authenticateLabel = new JLabel(MessagesGui.getString("EmailProfiles.authenticateLabelEmail"),SwingConstants.LEFT);
		popLabel          = new JLabel(MessagesGui.getString("EmailProfiles.popLabel"),SwingConstants.LEFT);
 
		serverText        = new JTextField("",20);
		serverText.addMouseListener(new CopyPasteClipboard(serverText));
		portText          = new JTextField("",15);
		senderEmailText   = new JTextField("",20);
		senderEmailText.addMouseListener(new CopyPasteClipboard(senderEmailText));
		senderText        = new JTextField("",15);
		senderText.addMouseListener(new CopyPasteClipboard(senderText));
		usernameText      = new JTextField("",20);
		usernameText.addMouseListener(new CopyPasteClipboard(usernameText));
		passwordText      = new JPasswordField("",15);
		passwordText.addMouseListener(new CopyPasteClipboard(passwordText));
		popText           = new JTextField("",15);
		popText.addMouseListener(new CopyPasteClipboard(popText));
		authenticateBox   = new JComboBox(authenticateItems);
		
		profileBox        = new JComboBox();
		profileBox.setEditable(true);
		
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(saveProfileButton);
		p1.add(deleteProfileButton);
		p1.add(newProfileButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(p1, BorderLayout.NORTH);

		int strut = 5;
		
		// Labels in the left column are padded to the widest of them, and the right column to its
		// own widest, so the fields in each column line up. For example, labels 60 and 90 pixels
		// wide get struts of 35 and 5 pixels with strut set to 5.
		int biggestLabelSize = Math.max(senderEmailLabel.getPreferredSize().width, serverLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, profileLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, authenticateLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, usernameLabel.getPreferredSize().width);
		
		int nextBigLabelSize = Math.max(portLabel.getPreferredSize().width, senderLabel.getPreferredSize().width);
		nextBigLabelSize = Math.max(nextBigLabelSize, popLabel.getPreferredSize().width);
		nextBigLabelSize = Math.max(nextBigLabelSize, passwordLabel.getPreferredSize().width);

		JPanel p1a = new JPanel(new FlowLayout(FlowLayout.LEFT));

		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		JPanel p9b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		JPanel p9c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		p1a.add(profileLabel);
		p1a.add(Box.createHorizontalStrut(strut-profileLabel.getPreferredSize().width+biggestLabelSize));
		p1a.add(profileBox);
		p1a.add(loadDataButton);
		
		p8.add(serverLabel);
		p8.add(Box.createHorizontalStrut(strut-serverLabel.getPreferredSize().width+biggestLabelSize));
		p8.add(serverText);
		p8.add(Box.createHorizontalStrut(5));
		p8.add(portLabel);
		p8.add(Box.createHorizontalStrut(strut-portLabel.getPreferredSize().width+nextBigLabelSize));
		p8.add(portText);
		
		p9.add(senderEmailLabel);
		p9.add(Box.createHorizontalStrut(strut-senderEmailLabel.getPreferredSize().width+biggestLabelSize));
		p9.add(senderEmailText);
		p9.add(Box.createHorizontalStrut(5));
		p9.add(senderLabel);
		p9.add(Box.createHorizontalStrut(strut-senderLabel.getPreferredSize().width+nextBigLabelSize));
		p9.add(senderText);
		
		p9b.add(authenticateLabel);
		p9b.add(Box.createHorizontalStrut(strut-authenticateLabel.getPreferredSize().width+biggestLabelSize));
		p9b.add(authenticateBox);
		p9b.add(Box.createHorizontalStrut(5));
		// This extra gap makes up the width difference between the combo box and the username
		// field so the POP label lines up with the password label below it.
		p9b.add(Box.createHorizontalStrut(usernameText.getPreferredSize().width - authenticateBox.getPreferredSize().width));
		p9b.add(popLabel);
		p9b.add(Box.createHorizontalStrut(strut-popLabel.getPreferredSize().width+nextBigLabelSize));
		p9b.add(popText);
		
		p9c.add(usernameLabel);
		p9c.add(Box.createHorizontalStrut(strut-usernameLabel.getPreferredSize().width+biggestLabelSize));
		p9c.add(usernameText);
		p9c.add(Box.createHorizontalStrut(5));
		p9c.add(passwordLabel);
		p9c.add(Box.createHorizontalStrut(strut-passwordLabel.getPreferredSize().width+nextBigLabelSize));
		p9c.add(passwordText);
		
		JPanel p10 = new JPanel(new GridLayout(5,1,0,0));
		p10.add(p1a);
		p10.add(p8);
		p10.add(p9);
		p10.add(p9b);
		p10.add(p9c);
		
		getContentPane().add(p10, BorderLayout.CENTER);

		saveProfileButton.addActionListener(this);
		newProfileButton.addActionListener(this);
		deleteProfileButton.addActionListener(this);
		loadDataButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);

		pack();

		GuiUtils.centerMe(this);

		// Default to port 25 until a profile is loaded.
		portText.setText("25");

		loadData();

		setVisible(true);
		
		new HelpFile(this);
	}
	/**
	 * This method is called when the buttons in the main window are
	 * clicked.  It executes the specified functionality for that button.
	 * 
	 * @param ae ActionEvent object used to determine which button was clicked.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		Object cmd = ae.getSource();
		
		if (cmd.equals(saveProfileButton))
		{
			saveData();
		}
		else if (cmd.equals(newProfileButton))
		{
			newProfile();
		}
		else if (cmd.equals(deleteProfileButton))
		{
			deleteProfile();
		}
		else if (cmd.equals(cancelButton))
		{
			cancel();
		}
		else if (cmd.equals(loadDataButton))
		{
			Object selected = profileBox.getSelectedItem();
			String profile = (selected == null) ? null : selected.toString();
			
			// An editable box can hold typed text or nothing; an empty selection is ignored rather
			// than loading keys such as "_host".
			if ((profile == null) || (profile.equals("")))
			{
				return;
			}
			loadProfileData(profile);
		}
		else if (cmd.equals(helpButton))
		{
			new HelpFile(MessagesGui.getString("Automize.emailProfiles"));
			
		}
	}
	/**
	 * This method is called to shut down the Email Profiles window.
	 */
	void cancel()
	{
		this.dispose();
	}
	/**
	 * This method is called to add a new profile to the list of email
	 * profiles.
	 */
	private void newProfile()
	{
		try
		{
			JTextField tf = new JTextField(10);

			String profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("EmailNotify.enterProfileName"));
	
			if (!isValidName(profile))
			{
				return;
			}
			profileBox.addItem(profile);
			profileBox.setSelectedItem(profile);
	
			// New profiles default to port 25.
			portText.setText("25");
			JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.enterProfileData"), MessagesGui.getString("EmailNotify.enterProfileData"),
			                              JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}
	/**
	 * This method is called to verify that a desired profile name 
	 * is valid and does not already exist in the email profile list.
	 * 
	 * @param profile - Name of the profile to validate.
	 * 
	 * @return true indicates that the profile is valid.<br>
	 *         false indicates that the profile is invalid or a duplicate.
	 */
	public boolean isValidName(String profile)
	{
		try
		{ 
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
		
			if ( (profile == null) || (profile.length() == 0) )
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.proNameReq"), MessagesGui.getString("EmailNotify.proNameReq"),
				                              JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			else if (profile.length() > 10)
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.10CharMsg"), MessagesGui.getString("EmailNotify.proName10CharMsg"),
				                              JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			else if ( (profile.indexOf(" ") > -1) || (profile.indexOf("~") > -1) || (profile.indexOf("`") > -1) || (profile.indexOf("!") > -1) || (profile.indexOf("@") > -1)
			        || (profile.indexOf("#") > -1) || (profile.indexOf("$") > -1) || (profile.indexOf("%") > -1) || (profile.indexOf("^") > -1) || (profile.indexOf("&") > -1)
			        || (profile.indexOf("*") > -1) || (profile.indexOf("(") > -1) || (profile.indexOf(")") > -1) || (profile.indexOf("+") > -1) || (profile.indexOf("=") > -1)
			        || (profile.indexOf("{") > -1) || (profile.indexOf("[") > -1) || (profile.indexOf("}") > -1) || (profile.indexOf("]") > -1) || (profile.indexOf("|") > -1)
			        || (profile.indexOf("\\") > -1) || (profile.indexOf(";") > -1) || (profile.indexOf(":") > -1) || (profile.indexOf("\"") > -1)
			        || (profile.indexOf("'") > -1) || (profile.indexOf("<") > -1) || (profile.indexOf(",") > -1) || (profile.indexOf(">") > -1) || (profile.indexOf(".") > -1)
			        || (profile.indexOf("?") > -1) || (profile.indexOf("/") > -1) )
			{

				JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.invCharMsg"),
					MessagesGui.getString("EmailNotify.invCharInstrMsg"), JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			// When the file did not exist it has just been created empty, so no duplicate can
			// exist and the name is accepted. The properties loaded above were read before this
			// point and are reloaded after it.
			if (new File(Paths.EMAIL_SERVER_PROFILES_FILEPATH).createNewFile()) return true;
			
			props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
					
			Enumeration enumer = props.propertyNames();
	
			while (enumer.hasMoreElements())
			{
				String key = (String) enumer.nextElement();
				
				// Duplicate detection compares the stored names, not the keys, and is case
				// sensitive, so "Work" and "work" are both accepted.
				if (key.startsWith(profileKey))
				{
					String value = props.getProperty(key);
					
					if (value.equals(profile))
					{
						return false;
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
		
		return true;
	}
	/**
	 * This method is called to load all of the profiles in the file into 
	 * the drop down list that is in the main window. 
	 */
	private void loadData()
	{
		try
		{
			ArrayList list = getEmailProfileList();

			for(int i=0;i<list.size();i++)
			{
				profileBox.addItem(list.get(i));
			}
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null); 
			String profile = props.getProperty(lastProfileKey);
			
			// profile may be null when no last profile is stored; the resulting exception from
			// concatenating keys is avoided because Properties lookups accept "null_host" and
			// return defaults, but setSelectedItem(null) clears the selection.
			loadProfileData(profile);
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}
	/**
	 * This method reads through the email profile file and returns
	 * a list of all of the profiles in the file.
	 * 
	 * @return The String list of profiles in the Email Profile file.
	 */
	public static ArrayList getEmailProfileList()
	{
		ArrayList list = new ArrayList();
		
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			
			// The empty file created here means a later load finds a file rather than nothing; a
			// fresh install therefore yields an empty list.
			if ( new File(Paths.EMAIL_SERVER_PROFILES_FILEPATH).createNewFile() ) return list;
			
			props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			
			Enumeration enumer = props.propertyNames();
			
			while (enumer.hasMoreElements())
			{
				String key = (String)enumer.nextElement();
				
				if (key.startsWith(profileKey))
				{
					// Only "profile_<name>" entries list profiles, and their value is the name
					// itself. Properties enumeration has no defined order, so the combo box order
					// can vary between runs.
					list.add(props.getProperty(key));
				}
			}
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
		return list;
	}
	/**
	 * This method loads the specified profile into the appropriate text fields.
	 * 
	 * @param profile - The profile whose data is being loaded into the main window.
	 */
	void loadProfileData(String profile)
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			
			profileBox.setSelectedItem(profile);
			serverText.setText(props.getProperty(profile+hostKey, ""));
			portText.setText(props.getProperty(profile+portKey, "25"));
			usernameText.setText(props.getProperty(profile+usernameKey, ""));
			String password = props.getProperty(profile+passwordKey, "");
			// Values beginning with "***" are passed through PasswordEncDec.decodePassword before
			// display; any other value is shown exactly as stored.
			if (password.startsWith("***"))
			{
				password = PasswordEncDec.decodePassword(password);
			}
			passwordText.setText(password);
			// The file stores the message key (saveHostProfile converts the label with
			// Messages.getKey), so it is turned back into the localized label here before
			// selecting it. When no type is stored, the default is already a label and is then
			// looked up again as a key.
			authenticateBox.setSelectedItem(Messages.getString(props.getProperty(profile+authenticateTypeKey,Messages.getString("EmailCode.NO_AUTHENTICATION"))));
			popText.setText(props.getProperty(profile+popHostKey,""));
			senderText.setText(props.getProperty(profile+senderNameKey, ""));
			senderEmailText.setText(props.getProperty(profile+senderEmailKey, ""));
			
			// Loading a profile also records it as the last one used and rewrites the whole file,
			// so simply viewing a profile changes what opens next time.
			props.put(lastProfileKey, profile);
			UtilityMethods.saveProperties(props, Paths.EMAIL_SERVER_PROFILES_FILEPATH, "Email_Profiles");
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}
	/**
	 * This method is called to save the data in the text fields into the specified file.
	 */
	private void saveData()
	{
		try
		{
			// getSelectedItem is null when nothing is selected or typed; the resulting
			// NullPointerException is caught and only logged, so the click does nothing.
			String profile = profileBox.getSelectedItem().toString();

			if (profile.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.proNameReq"), MessagesGui.getString("EmailNotify.proNameReq"),
				                              JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			saveHostProfile(profile);
			JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.saveProMsg"), MessagesGui.getString("EmailNotify.savedMsg"),
			                              JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}
	/**
	 * This method is called to save a specific profile in the file.
	 * 
	 * @param profile - The profile we wish to save.
	 */
	private void saveHostProfile(String profile)
	{
		try
		{
			String	host = serverText.getText();
			String	port = portText.getText();
			String	sender = senderText.getText();
			String	senderEmail = senderEmailText.getText();
			String	popHost = popText.getText();
			String	authenticate = authenticateBox.getSelectedItem().toString();
			// The combo box shows localized labels; storing the key keeps the saved profile
			// readable when the interface language changes.
			authenticate = Messages.getKey(authenticate);
			String	username = usernameText.getText();
			String	password = new String(passwordText.getPassword());
			
			// The plain password is passed on; addEmailProfile encrypts it when the setting is
			// "true", so a saved password goes through encryptPassword once.
			addEmailProfile(profile, host, port, sender, senderEmail, authenticate, popHost, username, password);
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}
	//-----------------------------------------------
	// Following is the add method for normal saving 
	// to the profile file.
	//-----------------------------------------------
	public static void addEmailProfile(	String profile, String host, String port, String sender, String senderEmail, 
											String authenticate, String popHost, String username, String password)
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			
			// The "profile_" entry is what makes the name appear in getEmailProfileList; without
			// it the other keys would be stored but the profile never listed.
			String key = profileKey + profile;
			String value = profile;
			props.put(key, value);
			
			// Saving a profile also makes it the one loaded when the window next opens.
			key = lastProfileKey;
			props.put(key, profile);
			
			key = profile + hostKey;
			value = host;
			props.put(key, value);
			
			key = profile + portKey;
			value = port;
			props.put(key, value);

			key   = profile + senderNameKey;
			value = sender;
			props.put(key,value);
			
			key = profile + senderEmailKey;
			value = senderEmail;
			props.put(key,value);
			
			key = profile + popHostKey;
			value = popHost;
			props.put(key,value);
			
			key = profile + authenticateTypeKey;
			value = authenticate;
			props.put(key,value);
			
			key = profile + usernameKey;
			value = username;
			props.put(key,value);
			
			key = profile+passwordKey;
			
			value = password;
			
			// Every caller passing a password is subject to this check, so callers must not
			// pre-encrypt unless a second pass is what they want.
			if (SettingsWindow.encryptPasswords().equals("true"))
			{
				value = PasswordEncDec.encryptPassword(value);
			}
			props.put(key,value);
			
			UtilityMethods.saveProperties(props, Paths.EMAIL_SERVER_PROFILES_FILEPATH, "Email_Profiles");
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}

	}
	/**
	 * This method is called to remove one profile from the file.
	 */
	private void deleteProfile()
	{
		try
		{
			int size = profileBox.getItemCount();
			
			if (size == 0)
			{
				return;
			}
			int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), MessagesGui.getString("EmailNotify.confirmDelete"),
			                                        JOptionPane.YES_NO_OPTION);
			
			// Anything but an explicit Yes cancels, including closing the dialog (CLOSED_OPTION).
			if (del != JOptionPane.YES_OPTION)
			{
				return;
			}
			// The profile deleted is the currently selected text, which in this editable box may
			// be a typed name that is not in the list; removeItem then changes nothing while its
			// keys are still removed from the file.
			String profile = profileBox.getSelectedItem().toString();
			
			// Before the item is removed, the selection is moved off it: to the first entry, or to
			// the second when the first is the one being deleted. This leaves the next selected
			// item as a remaining profile that can become last_profile.
			int ind = profileBox.getSelectedIndex();
			
			if (ind != 0)
			{
				profileBox.setSelectedIndex(0);
			}
			
			if ((ind == 0) && (size > 1))
			{
				profileBox.setSelectedIndex(1);
			}
			profileBox.removeItem(profile);
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null); 
			String lastProfile = props.getProperty(lastProfileKey);
			
			if ((profile.equals(lastProfile)) && (profileBox.getItemCount() > 0))
			{
				lastProfile = profileBox.getSelectedItem().toString();
				props.put(lastProfileKey, lastProfile);
			}
			UtilityMethods.saveProperties(props, Paths.EMAIL_SERVER_PROFILES_FILEPATH, "Email_Profiles");
			deleteEmailProfile(profile);
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}
	/**
	 * This method is called to delete an email profile that
	 * is passed in.
	 * 
	 * @param profile - The profile we whish to delete.
	 */
	public static void deleteEmailProfile(String profile)
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			
			props.remove(profileKey + profile);
			
			props.remove(profile + hostKey);
			props.remove(profile + portKey);
			props.remove(profile + usernameKey);
			props.remove(profile + passwordKey);
			props.remove(profile + authenticateTypeKey);
			props.remove(profile + popHostKey);
			props.remove(profile + senderNameKey);
			props.remove(profile + senderEmailKey);
			
			// The remembered profile is dropped only when it is the one being deleted; a
			// remaining profile that deleteProfile just saved as last_profile is kept.
			if (profile.equals(props.getProperty(lastProfileKey)))
			{
				props.remove(lastProfileKey);
			}
			UtilityMethods.saveProperties(props, Paths.EMAIL_SERVER_PROFILES_FILEPATH, "Email_Profiles");
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}   
	/**
	 * This method is called to retrieve a profile parameter that
	 * is passed in.
	 * 
	 * @param profile - Name of the profile in the file 
	 * @param key     - Name of the parameter whose value we want
	 * 
	 * @return The value of the specific return parameter that we wanted.
	 */
	public static String getProfileParameter(String profile, String key)
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			
			// Keys are built as profile name plus suffix, such as "work" + "_host"; a missing
			// value yields an empty string.
			String value = props.getProperty(profile + key, "");
			return value;
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
		return "";
	}   
	/**
	 * This method is called to return the name of the last selected
	 * profile used in the application.  
	 * 
	 * @return The name of the profile that was last used.
	 */
	public static String getLastSelectedProfile()
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);

			// Returns null when no profile has been saved or the last one was deleted; the empty
			// string is returned only when loading fails.
			String value = props.getProperty(lastProfileKey);
			
			return value;
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
		return "";
	}   
}
