/*
 * Builds and runs a Swing panel for editing named encryption profiles, which are kept as key/value
 * pairs in the properties file at Paths.ENCRYPTION_PROFILES_FILEPATH. Each profile is stored as a
 * "profile_<name>" key whose value is the name, plus "<name>_<field>" keys for its settings, and
 * "last_profile" records the most recent save. The constructor builds one row panel per setting
 * and fills the profile combo box from the file. Picking a profile queues loadProfileData, which
 * copies the stored values into the fields. Changing the encryption method rebuilds the centre
 * panel with the rows that method uses, and the save, new and delete buttons write the file back.
 * The static getProfileNames and getTotalProfiles let other code list stored profiles by direction
 * without building the panel.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.encrypt.gpg.EncryptProfiles;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class EncryptionProfiles extends JPanel implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;
	
	JButton saveProfileButton, helpButton, deleteProfileButton, newProfileButton, loadDataButton, recipientIdentityButton, senderIdentityButton;
	JLabel profileLabel, descriptionLabel, passwordLabel, encryptionMethodLabel, encryptionMethodInfoLabel, recipientIdentityLabel, senderIdentityLabel, signMethodLabel;
	/**
	 * These four combo boxes are static, so loadProfileList can refill the profile list without an
	 * instance; each new EncryptionProfiles replaces them, and the static methods then act on the
	 * most recently built panel.
	 */
	static JComboBox profileBox,encryptionMethodBox,cipherAlgorithmBox,signMethodBox;
	JTextField descriptionText, recipientIdentityText, senderIdentityText;
	JPasswordField passwordText;
	JCheckBox armorCheck, textmodeCheck;
	JPanel centerPanel,profilePanel,descriptionPanel,encryptionMethodPanel,passwordPanel,senderIdentityPanel,recipientIdentityPanel,armorPanel, signMethodPanel,cipherAlgorithmPanel;
	
	/**
	 * Creates every component, lays out the rows, attaches listeners and finally loads the profile
	 * names; any RuntimeException during setup is logged and printed, leaving the panel partly
	 * built.
	 */
	public EncryptionProfiles(){
		try{
			//Panel size and layout
			setBounds(new Rectangle(0, 0, 300, 200));
			setLayout(new BorderLayout(10,10));
			
			//Buttons
			saveProfileButton = new JButton(MessagesGui.getString("All.saveProfile"));
			newProfileButton = new JButton(MessagesGui.getString("All.newProfile"));
			deleteProfileButton = new JButton(MessagesGui.getString("All.deleteProfile"));
			helpButton = new JButton(Images.HELP24);
			helpButton.setBorderPainted(false);
			loadDataButton = new JButton(MessagesGui.getString("EncryptionProfiles.loadProMsg"));
			recipientIdentityButton = new JButton(Images.ENCRYPT_PROFILE24);
			recipientIdentityButton.setBorderPainted(false);
			senderIdentityButton = new JButton(Images.ENCRYPT_PROFILE24);
			senderIdentityButton.setBorderPainted(false);
			
			//Labels
			profileLabel = new JLabel(MessagesGui.getString("EncryptionProfiles.encryptionProfile"), JLabel.RIGHT);
			descriptionLabel = new JLabel(MessagesGui.getString("Decrypt.profileDescription"), JLabel.RIGHT);
			passwordLabel = new JLabel(MessagesGui.getString("EncryptionProfiles.encryptionPassphrase"), JLabel.RIGHT);
			encryptionMethodLabel = new JLabel(MessagesGui.getString("EncryptionProfiles.encryptionMethod"), JLabel.RIGHT);
			encryptionMethodInfoLabel = new JLabel("", JLabel.RIGHT);
			recipientIdentityLabel = new JLabel(MessagesGui.getString("EncryptionProfiles.recipientIdentity"), JLabel.RIGHT);
			senderIdentityLabel = new JLabel(MessagesGui.getString("EncryptionProfiles.senderIdentity"), JLabel.RIGHT);
			signMethodLabel = new JLabel(MessagesGui.getString("EncryptionProfiles.signMethod"), JLabel.RIGHT);
			
			//Combo boxes
			cipherAlgorithmBox = new JComboBox(EncryptProfiles.cipherAlgorithmItems);
			encryptionMethodBox = new JComboBox(EncryptProfiles.encryptionMethodItems);
			// The first method is selected before the item listener is attached below, so this
			// does not trigger a layout rebuild.
			encryptionMethodBox.setSelectedIndex(0);
			signMethodBox = new JComboBox(EncryptProfiles.signMethodItems);
			signMethodBox.setSelectedIndex(0);
			// Starts empty; loadProfileList at the end of the constructor fills it from the
			// properties file.
			profileBox = new JComboBox();
			
			//Text fields
			passwordText = new JPasswordField(35);
			recipientIdentityText = new JTextField(35);
			recipientIdentityText.addMouseListener(new CopyPasteClipboard(recipientIdentityText));
			senderIdentityText = new JTextField(35);
			senderIdentityText.addMouseListener(new CopyPasteClipboard(senderIdentityText));
			descriptionText = new JTextField(35);
			descriptionText.addMouseListener(new CopyPasteClipboard(descriptionText));
			
			//Check boxes
				armorCheck = new JCheckBox(MessagesGui.getString("EncryptionProfiles.encryptionArmor"));
				textmodeCheck = new JCheckBox("Text mode");
			
			//Add buttons
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			buttonPanel.add(saveProfileButton);
			buttonPanel.add(deleteProfileButton);
			buttonPanel.add(newProfileButton);
			buttonPanel.add(helpButton);
			buttonPanel.add(new FeedBack(getClass().getName()).getButton());
			add(buttonPanel,BorderLayout.NORTH);
			
			//Panels
			int strut = 5;
			// Finds the widest label among the method, password, description, identity and
			// sign-method labels so every row's field can start at the same x position.
			int biggestLabelSize = Math.max(encryptionMethodLabel.getPreferredSize().width, passwordLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, descriptionLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, recipientIdentityLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, senderIdentityLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, signMethodLabel.getPreferredSize().width);
			profilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			profilePanel.add(profileLabel);
			// The strut width is 5 minus this label's width plus the widest label, so label plus
			// strut always spans the widest label plus 5; for example, a 120-pixel widest label
			// and an 80-pixel profile label give a 45-pixel strut and 125 pixels in total.
			profilePanel.add(Box.createHorizontalStrut((strut - profileLabel.getPreferredSize().width) + biggestLabelSize));
			profilePanel.add(profileBox);
			profilePanel.add(loadDataButton);
			descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			descriptionPanel.add(descriptionLabel);
			descriptionPanel.add(Box.createHorizontalStrut((strut - descriptionLabel.getPreferredSize().width) + biggestLabelSize));
			descriptionPanel.add(descriptionText);
			recipientIdentityPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			recipientIdentityPanel.add(recipientIdentityLabel);
			recipientIdentityPanel.add(Box.createHorizontalStrut((strut - recipientIdentityLabel.getPreferredSize().width) + biggestLabelSize));
			recipientIdentityPanel.add(recipientIdentityText);
			recipientIdentityPanel.add(recipientIdentityButton);
			senderIdentityPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			senderIdentityPanel.add(senderIdentityLabel);
			senderIdentityPanel.add(Box.createHorizontalStrut((strut - senderIdentityLabel.getPreferredSize().width) + biggestLabelSize));
			senderIdentityPanel.add(senderIdentityText);
			senderIdentityPanel.add(senderIdentityButton);
			passwordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			passwordPanel.add(passwordLabel);
			passwordPanel.add(Box.createHorizontalStrut((strut - passwordLabel.getPreferredSize().width) + biggestLabelSize));
			passwordPanel.add(passwordText);
			encryptionMethodPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			encryptionMethodPanel.add(encryptionMethodLabel);
			encryptionMethodPanel.add(Box.createHorizontalStrut((strut - encryptionMethodLabel.getPreferredSize().width) + biggestLabelSize));
			encryptionMethodPanel.add(encryptionMethodBox);
			encryptionMethodPanel.add(encryptionMethodInfoLabel);
			signMethodPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			signMethodPanel.add(signMethodLabel);
			signMethodPanel.add(Box.createHorizontalStrut((strut - signMethodLabel.getPreferredSize().width) + biggestLabelSize));
			signMethodPanel.add(signMethodBox);
			armorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			armorPanel.add(armorCheck);
			armorPanel.add(Box.createHorizontalStrut(10));
			armorPanel.add(textmodeCheck);
			cipherAlgorithmPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			cipherAlgorithmPanel.add(new JLabel("Cipher Algorithm"));
			cipherAlgorithmPanel.add(Box.createHorizontalStrut(10));
			cipherAlgorithmPanel.add(cipherAlgorithmBox);
			
			//Add main panel
			centerPanel = new JPanel(new GridLayout(7,1));
			centerPanel.add(profilePanel);
			centerPanel.add(descriptionPanel);
			centerPanel.add(encryptionMethodPanel);
			centerPanel.add(recipientIdentityPanel);
			centerPanel.add(armorPanel);
			centerPanel.setBorder(BorderFactory.createTitledBorder(""));
			add(centerPanel,BorderLayout.CENTER);
			
			//Add listeners
			saveProfileButton.addActionListener(this);
			newProfileButton.addActionListener(this);
			deleteProfileButton.addActionListener(this);
			helpButton.addActionListener(this);
			loadDataButton.addActionListener(this);
			recipientIdentityButton.addActionListener(this);
			senderIdentityButton.addActionListener(this);
			// Only the method box uses this panel's itemStateChanged; the profile box gets its own
			// listener just below.
			encryptionMethodBox.addItemListener(this);
			profileBox.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent ie) {
					//Create the task
					Runnable loadprofile = new Runnable() {public void run() {loadProfileData();}};
					//Run the task
					SwingUtilities.invokeLater(loadprofile);
				}
				
			});
			
			//Finish up
			String info = MessagesGui.getString("EncryptionProfiles.encMsg");
			encryptionMethodInfoLabel.setText(info);
			// Fills the combo box; adding the first item selects it, which fires the profile
			// listener and so queues a load of that profile's data.
			loadProfileList();
			setVisible(true);
		}
		catch(RuntimeException e){
			Log.debug(e);
			e.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent ae) {
		// Dispatches by comparing the event source with each button field, so each button keeps
		// exactly one action.
		Object cmd = ae.getSource();
		if(cmd == saveProfileButton){saveData();}
		else if(cmd == newProfileButton){newProfile();}
		else if(cmd == deleteProfileButton){deleteProfile();}
		
		else if(cmd == loadDataButton){loadProfileData();}
		else if(cmd == recipientIdentityButton){loadIdentity("recipient");}
		else if(cmd == senderIdentityButton){loadIdentity("sender");}
		
		else if(cmd == helpButton){new HelpFile(MessagesGui.getString("EncryptionProfiles.encryptionProfiles"));}
	}
	
	private void loadIdentity(String idenType){
		// Chooses whether the picker lists public or private identities from the selected method
		// and which field is being filled. For single-direction methods the field type does not
		// matter; the password-based methods match no branch, so the button does nothing for them.
		String method = encryptionMethodBox.getSelectedItem().toString();
		
		if(method.equals("Encrypt")){fillIdentityField(idenType, EncryptKeyStore.PUBLIC);}
		if(method.equals("Decrypt")){fillIdentityField(idenType, EncryptKeyStore.PRIVATE);}
		if(method.equals("Sign")){fillIdentityField(idenType, EncryptKeyStore.PRIVATE);}
		if(method.equals("Verify")){fillIdentityField(idenType, EncryptKeyStore.PUBLIC);}
		
		if(method.equals("Encrypt and Sign")){
			// For "Encrypt and Sign" the sender signs with a private key and the recipient is
			// looked up among public keys; "Decrypt and Verify" below reverses this.
			if(idenType.equals("sender")){fillIdentityField(idenType, EncryptKeyStore.PRIVATE);}
			if(idenType.equals("recipient")){fillIdentityField(idenType, EncryptKeyStore.PUBLIC);}
		}
		
		if(method.equals("Decrypt and Verify")){
			if(idenType.equals("sender")){fillIdentityField(idenType, EncryptKeyStore.PUBLIC);}
			if(idenType.equals("recipient")){fillIdentityField(idenType, EncryptKeyStore.PRIVATE);}
		}
	}
	
	//Let the user pick a keystore identity and fill in the identity field
	private void fillIdentityField(String idenType, String method){
		// Asks EncryptKeyStore for the identities of the requested kind; an empty result only
		// shows a message and leaves both fields unchanged.
		Vector <?> v = EncryptKeyStore.getIdentities(method);
		if(v.size() == 0){
			JOptionPane.showMessageDialog(null, "No identities found.  Please create or import keys into the keystore");
			return;
		}
		if(v.size() > 0){
			Object[] choices = v.toArray();
			Object message = MessagesGui.getString("EncryptionProfiles.selIdentityMsg");
			String title = MessagesGui.getString("EncryptionProfiles.selIdentityMsg");
			int messageType = JOptionPane.PLAIN_MESSAGE;
			 Icon icon = Images.ENCRYPT_KEYGEN32;
			// The first identity is preselected; cancelling or closing the dialog returns null,
			// which leaves the field as it was.
			Object selection = JOptionPane.showInputDialog(this, message, title, messageType, icon, choices, choices[0]);
			if (selection != null){
				String identity = selection.toString();
				if(idenType.equals("recipient")){recipientIdentityText.setText(identity);}
				if(idenType.equals("sender")){senderIdentityText.setText(identity);}
			}
		}
	}
	
	public void itemStateChanged(ItemEvent ie){
		try{
			// The old centre panel is removed and emptied, then a fresh panel is built for the
			// chosen method. Row panels are shared objects, so each can appear in only one
			// container at a time.
			remove(centerPanel);
			centerPanel.removeAll();
			
			//Show description label and fields based on encryption method
			String method = encryptionMethodBox.getSelectedItem().toString();
			// Each branch sets the method's info text and adds the rows that method needs; a
			// method that matches no branch re-adds the emptied panel with no rows.
			if(method.equals("Encrypt")){
				String metinfo = MessagesGui.getString("EncryptionProfiles.encMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				centerPanel = new JPanel(new GridLayout(7,1,0,0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(recipientIdentityPanel);
				centerPanel.add(armorPanel);
			}
			if(method.equals("Decrypt")){
				String metinfo = MessagesGui.getString("EncryptionProfiles.decMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				centerPanel = new JPanel(new GridLayout(7,1,0,0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(recipientIdentityPanel);
				centerPanel.add(passwordPanel);
			}
			if(method.equals("Sign")){
				String metinfo = MessagesGui.getString("EncryptionProfiles.signMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				centerPanel = new JPanel(new GridLayout(7,1,0,0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(senderIdentityPanel);
				centerPanel.add(passwordPanel);
				centerPanel.add(signMethodPanel);
			}
			if(method.equals("Verify")){
				String metinfo = MessagesGui.getString("EncryptionProfiles.verMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				centerPanel = new JPanel(new GridLayout(7,1,0,0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(senderIdentityPanel);
			}
			if(method.equals("Encrypt and Sign")){
				String metinfo = MessagesGui.getString("EncryptionProfiles.encSignMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				centerPanel = new JPanel(new GridLayout(7,1,0,0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(recipientIdentityPanel);
				centerPanel.add(senderIdentityPanel);
				centerPanel.add(passwordPanel);
				centerPanel.add(armorPanel);
			}
			if(method.equals("Decrypt and Verify")){
				String metinfo = MessagesGui.getString("EncryptionProfiles.decVerMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				centerPanel = new JPanel(new GridLayout(7,1,0,0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(recipientIdentityPanel);
				centerPanel.add(passwordPanel);
				centerPanel.add(senderIdentityPanel);
			}
			
			//Symmetric
			if(method.equals("Password based encryption")){
				String metinfo = MessagesGui.getString("EncryptionProfiles.symPwdMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				centerPanel = new JPanel(new GridLayout(7,1,0,0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(passwordPanel);
				centerPanel.add(cipherAlgorithmPanel);
				// Password-based encryption forces armor on, even though the armor row is not
				// shown for this method.
				armorCheck.setSelected(true);
			}
			if(method.equals("Password based decryption")){
				String metinfo = MessagesGui.getString("EncryptionProfiles.symPwdMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				centerPanel = new JPanel(new GridLayout(7,1,0,0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(passwordPanel);
			}
			
			centerPanel.setBorder(BorderFactory.createTitledBorder(""));
			add(centerPanel,BorderLayout.CENTER);
			// revalidate makes the BorderLayout lay out the newly added centre panel.
			revalidate();
			setVisible(true);
		}
		catch(Exception e){Log.debug(e);}
	}
	
	/**
	 * Loads the currently selected profile, doing nothing when the box is empty; the error dialog
	 * is shown only after the fields have been refreshed, and only when the load reports failure.
	 */
	void loadProfileData(){
		try{
			if(profileBox.getItemCount() > 0){
				String profile = profileBox.getSelectedItem().toString();
				if(profile != null){
					boolean result = loadProfileData(profile);
					revalidate();
					setVisible(true);
					if(result == false){JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptionProfiles.failLoadProfMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);}
				}
			}
		}
		catch(Exception ex){Log.debug(ex);}
	}
	
	private void newProfile(){
		try{
			JTextField tf = new JTextField(25);
			// A null name from a cancelled dialog is rejected by isValidName, which shows its
			// name-required message.
			String profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("EmailNotify.enterProfileName"));
			boolean valid = isValidName(profile);
			if(valid == false){return;}
			// Adding and selecting the name fires the profile listener, so the fields are filled
			// with the defaults from loadProfileData (for example "Please enter description"),
			// because the file has no keys for this name yet. Nothing is written until the user
			// saves.
			profileBox.addItem(profile);
			profileBox.setSelectedItem(profile);
			JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.enterProfileData"), MessagesGui.getString("EmailNotify.enterProfileData"), JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception e){Log.debug(e);}
	}
	
	/**
	 * Rejects an empty or null name, names longer than 25 characters, and names containing a space
	 * or any listed punctuation, each with its own dialog. It then checks that no stored
	 * "profile_" value equals the name. For example, a 26-character name fails the length test,
	 * and "my.profile" fails because of the dot.
	 */
	boolean isValidName(String profile){
		try{
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
			
			if(profile == null || profile.length() == 0){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptionProfiles.proNameReqMsg"), MessagesGui.getString("EncryptionProfiles.proNameReqMsg"), JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			if(profile.length() > 25){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptionProfiles.25charMsg"), MessagesGui.getString("EncryptionProfiles.name25CharMsg"), JOptionPane.INFORMATION_MESSAGE);
				return false;}
			if(profile.indexOf(" ") > -1 || profile.indexOf("~") > -1 || profile.indexOf("`") > -1 || profile.indexOf("!") > -1 || profile.indexOf("@") > -1 
			   || profile.indexOf("#") > -1 || profile.indexOf("$") > -1 || profile.indexOf("%") > -1 || profile.indexOf("^") > -1 || profile.indexOf("&") > -1 
			   || profile.indexOf("*") > -1 || profile.indexOf("(") > -1 || profile.indexOf(")") > -1 || profile.indexOf("+") > -1 || profile.indexOf("=") > -1 
			   || profile.indexOf("{") > -1 || profile.indexOf("[") > -1 || profile.indexOf("}") > -1 || profile.indexOf("]") > -1 || profile.indexOf("|") > -1 
			   || profile.indexOf("\\") > -1 || profile.indexOf(";") > -1 || profile.indexOf(":") > -1 || profile.indexOf("\"") > -1 || profile.indexOf("'") > -1 
			   || profile.indexOf("<") > -1 || profile.indexOf(",") > -1 || profile.indexOf(">") > -1 || profile.indexOf(".") > -1 || profile.indexOf("?") > -1 
			   || profile.indexOf("/") > -1){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptionProfiles.invCharMsg"), MessagesGui.getString("EncryptionProfiles.proConMsg"), JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			
			File f = new File(Paths.ENCRYPTION_PROFILES_FILEPATH);
			// When the file does not exist yet it is created empty and the name is accepted,
			// because there can be no duplicates.
			if(f.exists() == false){if(f.createNewFile()){return true;}}
			
			props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while(enumer.hasMoreElements()){
				String key = (String)enumer.nextElement();
				if(key.startsWith("profile_")){
					String value = props.getProperty(key);
					// The comparison is case-sensitive, so "Work" and "work" count as different
					// profiles.
					if(value.equals(profile)){
						return false;
					}
				}
			}
			return true;
		}
		catch(Exception e){Log.debug(e); return true;}
	}
	
	/**
	 * Clears the box and refills it with every stored profile name; the order is whatever the
	 * property enumeration yields, not the order in the file.
	 */
	public static void loadProfileList(){
		try{
			profileBox.removeAllItems();
			//Retrieve list of profiles
			ArrayList<String> list = getEncProfileList();
			//Return if no profiles in list
			if(list.size() == 0){return;}
			//Iterate through list and add to user interface
			for(int i = 0; i < list.size(); i++){profileBox.addItem(list.get(i));}
		}
		catch(Exception e){Log.debug(e);}
	}
	
	/**
	 * Returns the values of all "profile_" keys. A missing file is created empty and yields an
	 * empty list, and any exception also yields the list gathered so far.
	 */
	static ArrayList<String> getEncProfileList(){
		ArrayList<String> list = new ArrayList<String>();
		try{
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
			File f = new File(Paths.ENCRYPTION_PROFILES_FILEPATH);
			if(f.exists() == false){
				if(f.createNewFile()){return list;}
				return list;
			}
			
			props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while(enumer.hasMoreElements()){
				String key = (String)enumer.nextElement();
				if(key.startsWith("profile_")){list.add(props.getProperty(key));}
			}
			return list;
		}
		catch(Exception e){Log.debug(e); return list;}
	}
	
	/**
	 * Copies each stored field into the interface, using a default for any missing key: method
	 * "Encrypt", sign method "Sign", empty password and identities, armor on, text mode off and
	 * cipher "CAST5". Returns false only if an exception occurs.
	 */
	boolean loadProfileData(String profile){
		try{
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
			
			profileBox.setSelectedItem(profile);
			// Setting the method fires itemStateChanged, so the row layout switches to the stored
			// method before the other fields are filled.
			encryptionMethodBox.setSelectedItem(props.getProperty(profile+"_encryptionMethod","Encrypt"));
			descriptionText.setText(props.getProperty(profile+"_description","Please enter description"));
			signMethodBox.setSelectedItem(props.getProperty(profile+"_signMethod","Sign"));
			String password = props.getProperty(profile+"_password","");
			// Only passwords stored with the "***" prefix are passed to
			// PasswordEncDec.decodePassword; any other stored text is shown as it is.
			if(password.startsWith("***")){password = PasswordEncDec.decodePassword(password);}
			passwordText.setText(password);
			recipientIdentityText.setText(props.getProperty(profile+"_recipientIdentity",""));
			senderIdentityText.setText(props.getProperty(profile+"_senderIdentity",""));
			armorCheck.setSelected(Boolean.valueOf(props.getProperty(profile+"_armor","true")));
			textmodeCheck.setSelected(Boolean.valueOf(props.getProperty(profile+"_textmode","false")));
			cipherAlgorithmBox.setSelectedItem(props.getProperty(profile+"_cipherAlgorithm","CAST5"));
			
			return true;
		}
		catch(Exception e){Log.debug(e); return false;}
	}
	
	void saveData(){
		try{
			// An empty name is refused before anything is written; otherwise the result of
			// saveEncryptionProfile decides between the success dialog and the error dialog.
			String profile = profileBox.getSelectedItem().toString();
			if(profile.equals("")){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptionProfiles.proNameReqMsg"), MessagesGui.getString("EncryptionProfiles.proNameReqMsg"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			boolean result = saveEncryptionProfile(profile);
			if(result){JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptionProfiles.savProMsg"), MessagesGui.getString("EncryptionProfiles.savedMsg"), JOptionPane.INFORMATION_MESSAGE);}
			else{JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptionProfiles.failSaveProMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);}
		}
		catch(Exception e){Log.debug(e);}
	}

	/**
	 * Reads every field, checks that the identities the method needs are present, then passes all
	 * values as strings to addEncryptionProfile. The password methods need no identity, so they
	 * are never refused here.
	 */
	boolean saveEncryptionProfile(String profile){
		try{
			String description = descriptionText.getText();
			String encryptionMethod = encryptionMethodBox.getSelectedItem().toString();
			String signMethod = signMethodBox.getSelectedItem().toString();
			String recipientIdentity = recipientIdentityText.getText();
			String senderIdentity = senderIdentityText.getText();
			String password = new String(passwordText.getPassword());
				password = PasswordEncDec.encryptPassword(password);
			// Boolean options are stored as the text "true" or "false", which Boolean.valueOf
			// reads back in loadProfileData.
			String armor = new Boolean(armorCheck.isSelected()).toString();
			String textmode = new Boolean(textmodeCheck.isSelected()).toString();
			String cipherAlgo = cipherAlgorithmBox.getSelectedItem().toString();
			
			// "Encrypt" and "Decrypt" need a recipient, "Sign" and "Verify" need a sender, and the
			// combined methods need both; a failed check shows a dialog and returns false without
			// writing.
			if((encryptionMethod.equals("Encrypt") || encryptionMethod.equals("Decrypt")) && recipientIdentity.length() == 0){
				JOptionPane.showMessageDialog(this, "Recipient Identity is needed.");
				return false;
			}
			if((encryptionMethod.equals("Sign") || encryptionMethod.equals("Verify")) && senderIdentity.length() == 0){
				JOptionPane.showMessageDialog(this, "Sender Identity is needed.");
				return false;
			}
			if((encryptionMethod.equals("Encrypt and Sign") || encryptionMethod.equals("Decrypt and Verify")) && (recipientIdentity.length() == 0 || senderIdentity.length() == 0)){
				JOptionPane.showMessageDialog(this,"Recipient and Sender Identities are needed");
				return false;
			}
			
			return addEncryptionProfile(profile, description, encryptionMethod, recipientIdentity, senderIdentity, password, armor, textmode, signMethod,cipherAlgo);
		}
		catch(Exception e){Log.debug(e); return false;}
	}

	/**
	 * Loads the whole properties file, overwrites only this profile's keys and "last_profile",
	 * then saves the file again, so other profiles are kept. Calling it with an existing name
	 * replaces that profile's values.
	 */
	public static boolean addEncryptionProfile(String profile, String description, String encryptionMethod, String recipientIdentity, String senderIdentity, String password, String armor, String textmode, String signMethod,String cipherAlgo){
		try{
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
			
			//Save profile name
			String key = "profile_"+profile;
			String value = profile;
			// The "profile_" key is what the list, duplicate and by-type lookups scan for, so a
			// profile without it is invisible to them.
			props.put(key, value);
			
			//Save last profile
			key = "last_profile";
			props.put(key, profile);
			
			//Save description
			key = profile+"_description";
			value = description;
			props.put(key, value);
			
			//Save encryption method
			key = profile+"_encryptionMethod";
			value = encryptionMethod;
			props.put(key, value);
			
			//Save sign method
			key = profile+"_signMethod";
			value = signMethod;
			props.put(key, value);
			
			//Save recipient identity
			key = profile+"_recipientIdentity";
			value = recipientIdentity;
			props.put(key, value);
			
			//Save sender identity
			key = profile+"_senderIdentity";
			value = senderIdentity;
			props.put(key, value);
			
			//Save password
			key = profile+"_password";
			value = password;
				// The value passed in goes through PasswordEncDec.encryptPassword again before
				// being stored.
				value = PasswordEncDec.encryptPassword(value);
			props.put(key, value);
			
			//Save armor
			key = profile+"_armor";
			value = armor;
			props.put(key, value);
			
			//Save text mode
			key = profile+"_textmode";
			value = textmode;
			props.put(key, value);
			
			//Save cipher algorithm
			key = profile+"_cipherAlgorithm";
			value = cipherAlgo;
			props.put(key, value);
			
			//Save Properties
			UtilityMethods.saveProperties(props, Paths.ENCRYPTION_PROFILES_FILEPATH, "Encryption_Profiles");
			return true;
		}
		catch(Exception e){Log.debug(e); return false;}
	}
	
	/**
	 * Only a Yes deletes; No or closing the dialog cancels the delete. The selection moves to
	 * another entry first, so the item being removed is not the
	 * selected one. That move fires the load listener for the new selection.
	 */
	void deleteProfile(){
		try{
			// An empty box returns before the confirm dialog is shown.
			int size = profileBox.getItemCount();
			if(size == 0){return;}
			int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
			if(del != JOptionPane.YES_OPTION){return;}
			String profile = profileBox.getSelectedItem().toString();
			//Delete profile from interface
			int ind = profileBox.getSelectedIndex();
			// Selecting index 0 when another item is chosen, or index 1 when item 0 is chosen and
			// more exist. For example, deleting index 2 of 3 first selects index 0; deleting the
			// only item leaves the selection in place and removeItem empties the box.
			if(ind != 0){profileBox.setSelectedIndex(0);}
			if(ind == 0 && size > 1){profileBox.setSelectedIndex(1);}
			profileBox.removeItem(profile);
			//Delete profile from properties file
			deleteEncryptionProfile(profile);
		}
		catch(Exception e){Log.debug(e);}
	}
	
	/**
	 * Removes this profile's keys by name and saves the file; keys that are not present are
	 * ignored by Properties.remove.
	 */
	void deleteEncryptionProfile(String profile){
		try{
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
			
			props.remove("profile_"+profile);
			props.remove(profile+"_description");
			props.remove(profile+"_encryptionMethod");
			props.remove(profile+"_signMethod");
			props.remove(profile+"_recipientIdentity");
			props.remove(profile+"_senderIdentity");
			props.remove(profile+"_password");
			props.remove(profile+"_armor");
			props.remove(profile+"_integrityCheck");
			props.remove(profile+"_cipherAlgorithm");
			
			// "last_profile" is dropped only while other profiles remain in the box; after the
			// final profile is deleted it stays in the file.
			if(profileBox.getItemCount() > 0){props.remove("last_profile");}
			
			UtilityMethods.saveProperties(props, Paths.ENCRYPTION_PROFILES_FILEPATH, "Encryption_Profiles");
		}
		catch(Exception e){
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * The key is a suffix such as "_armor" appended directly to the profile name; an absent key
	 * returns null, and only an exception returns an empty string.
	 */
	String getProfileParameter(String profile, String key){
		try{
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
			return props.getProperty(profile+key);
		}
		catch(Exception e){Log.debug(e); return "";}
	}

	/**
	 * Collects the profile names whose stored method belongs to the requested direction. "Encrypt"
	 * matches Encrypt, Sign, Encrypt and Sign, and Password based encryption; "Decrypt" matches
	 * the opposite four; any other type returns an empty vector.
	 */
	public static Vector<String> getProfileNames(String type){
		Vector<String> v = new Vector<String>();
		try{
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while(enumer.hasMoreElements()){
				String key = (String)enumer.nextElement();
				if(key.startsWith("profile_")){
					String profile = props.getProperty(key);
					String methodKey = profile+"_encryptionMethod";
					// If a profile has no stored method, the equals call below throws, and the
					// catch returns only the names gathered before it.
					String method = props.getProperty(methodKey);
					
					if(type.equals("Encrypt") && (method.equals("Encrypt") || method.equals("Sign") || method.equals("Encrypt and Sign") || method.equals("Password based encryption"))){v.add(profile);}
					if(type.equals("Decrypt") && (method.equals("Decrypt") || method.equals("Verify") || method.equals("Decrypt and Verify") || method.equals("Password based decryption"))){v.add(profile);}
				}
			}
			return v;
		}
		catch(Exception e){Log.debug(e);}
		return v;
	}
	
	//Count the number of encrypt and decrypt profiles
	public static int getTotalProfiles(){
		// The two groups share no method, so each profile counts at most once; profiles with an
		// unrecognised method are not counted. Each call reloads the file twice.
		return(getProfileNames("Encrypt").size() + getProfileNames("Decrypt").size());
	}
	
}
