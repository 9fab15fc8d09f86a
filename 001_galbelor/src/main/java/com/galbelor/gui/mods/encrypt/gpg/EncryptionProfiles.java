/*
 * Provides a Swing panel for creating, editing, saving and deleting named profiles in a properties
 * file at Paths.ENCRYPTION_PROFILES_FILEPATH. Each profile holds an encryption method, recipient
 * and sender identities, a passphrase, an armor flag and a sign method. The constructor builds one
 * row panel per setting and fills profileBox with the saved names. Choosing a method in
 * encryptionMethodBox makes itemStateChanged rebuild the center panel with only the rows that
 * method uses. Button clicks reach actionPerformed, which loads, saves, creates or deletes
 * profiles or picks identities from EncryptKeyStore. Every save or delete reloads the whole file,
 * changes its keys and writes it all back.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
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
import javax.swing.SwingConstants;

/**
 * The panel is its own listener: button clicks arrive in actionPerformed and method-combo changes
 * arrive in itemStateChanged, both on the Swing event thread.
 */
public class EncryptionProfiles extends JPanel implements ActionListener, ItemListener {

    private static final long serialVersionUID = 1L;
    JButton saveProfileButton, helpButton, deleteProfileButton, newProfileButton;
    JButton loadDataButton, recipientIdentityButton, senderIdentityButton;
    JLabel profileLabel, descriptionLabel, passwordLabel, encryptionMethodLabel;
    JLabel encryptionMethodInfoLabel, recipientIdentityLabel,senderIdentityLabel;
    JLabel signMethodLabel;
    /**
     * These combo boxes are static, so all instances share them, and constructing another panel
     * replaces them. The static loadProfileList works on profileBox and does nothing useful until
     * a constructor has created it.
     */
    static JComboBox profileBox, encryptionMethodBox,cipherAlgorithmBox, signMethodBox;
    JTextField descriptionText, recipientIdentityText, senderIdentityText;
    JPasswordField passwordText;
    JCheckBox armorCheck;
    /**
     * Each row is its own left-aligned FlowLayout panel, built once in the constructor.
     * itemStateChanged reuses these same row panels and adds a different subset of them to a fresh
     * centerPanel.
     */
    JPanel centerPanel, profilePanel, descriptionPanel, encryptionMethodPanel, passwordPanel;
    JPanel senderIdentityPanel, recipientIdentityPanel, armorPanel,signMethodPanel;

    /**
     * The file's keys follow one scheme. "profile_<name>" maps to the name itself and registers
     * the profile. Settings sit under "<name>" plus a suffix, so a profile "work" stores
     * "work_description", "work_armor" and so on. "last_profile" holds the most recently saved
     * name.
     */
    public static final String lastProfileKey = "last_profile";
    public static final String profileKey = "profile_";
    public static final String descriptionKey = "_description";
    public static final String encryptionMethodKey = "_encryptionMethod";
    public static final String recipientIdentityKey = "_recipientIdentity";
    public static final String senderIdentityKey = "_senderIdentity";
    public static final String passwordKey = "_password";
    public static final String signMethodKey = "_signMethod";
    public static final String armorKey = "_armor";
    public static final String integrityKey = "_integrityCheck";
    /**
     * These strings are the method combo's display items and also the values stored under the
     * _encryptionMethod suffix. loadProfileData and getProfileNames match stored values against
     * them by equals, so changing one stops saved profiles from matching it.
     */
    public static final String ENCRYPT = "Encrypt";
    public static final String DECRYPT = "Decrypt";
    public static final String SIGN = "Sign";
    public static final String VERIFY = "Verify";
    public static final String ENCRYPT_SIGN = "Encrypt and Sign";
    public static final String DECRYPT_VERIFY = "Decrypt and Verify";
    public static final String PASSWORD_ENCRYPT = "Password based encryption";
    public static final String PASSWORD_DECRYPT = "Password based decryption";
    /**
     * These strings are stored as-is under the _signMethod suffix and selected back by value when
     * a profile loads.
     */
    public static final String SIGN_DEFAULT = "Sign (default)";
    public static final String SIGN_DETACHED = "Sign (detached)";
    public static final String SIGN_CLEAR = "Sign (clear text)";
    
	public static final String DSA = "DSA";
	public static final String RSA = "RSA";
	public static final String AES_128 = "AES_128";
	public static final String AES_192 = "AES_192";
	public static final String AES_256 = "AES_256";
	public static final String CAST5 = "CAST5";
	public static final String IDEA = "IDEA";
	public static final String SAFER = "SAFER";
	public static final String TWOFISH = "TWOFISH";
	public static final String DIFFIE_HELLMAN = "DIFFIE_HELLMAN";
	public static final String DSAELGAMAL = "DSA/ElGamal(DH/DSS)";
	public static final String DES = "DES";
	public static final String DESEDE = "DESEDE";
	public static final String TRIPLE_DES = "TRIPLE_DES";
	public static final String ELGAMAL = "ELGAMAL";
	public static final String BLOWFISH = "BLOWFISH";
	public static final String ECDSA = "ECDSA";
	public static final String ELGAMAL_GENERAL = "ELGAMAL_GENERAL";
	public static final String ELGAMAL_ENCRYPT = "ELGAMAL_ENCRYPT";
	public static final String RSA_GENERAL = "RSA_GENERAL";
	public static final String RSA_ENCRYPT = "RSA_ENCRYPT";

    /**
     * Index 0 is ENCRYPT, which matches the center layout the constructor builds by hand.
     */
    public static final Object encryptionMethodItems[] = { ENCRYPT, DECRYPT, SIGN, VERIFY,
    	ENCRYPT_SIGN, DECRYPT_VERIFY, PASSWORD_ENCRYPT, PASSWORD_DECRYPT};

    public static final Object signMethodItems[] = { SIGN_DEFAULT, SIGN_DETACHED, SIGN_CLEAR };

    /**
     * Builds every row once, aligns the labels, shows the Encrypt layout, attaches the listeners
     * and then fills the profile list from the file.
     */
    public EncryptionProfiles() {
		try {
			setBounds(new Rectangle(0, 0, 300, 200));
			setLayout(new BorderLayout(10, 10));
			// buttons
			saveProfileButton = new JButton(MessagesGui
					.getString("All.saveProfile"));
			newProfileButton = new JButton(MessagesGui
					.getString("All.newProfile"));
			deleteProfileButton = new JButton(MessagesGui
					.getString("All.deleteProfile"));
			helpButton = new JButton(Images.HELP24);
			helpButton.setBorderPainted(false);
			loadDataButton = new JButton(MessagesGui
					.getString("EncryptionProfiles.loadProMsg"));
			recipientIdentityButton = new JButton(Images.ENCRYPT_PROFILE24);
			recipientIdentityButton.setBorderPainted(false);
			senderIdentityButton = new JButton(Images.ENCRYPT_PROFILE24);
			senderIdentityButton.setBorderPainted(false);
			// labels
			profileLabel = new JLabel(MessagesGui
					.getString("EncryptionProfiles.encryptionProfile"),
					SwingConstants.RIGHT);
			descriptionLabel = new JLabel(MessagesGui
					.getString("Decrypt.profileDescription"),
					SwingConstants.RIGHT);
			passwordLabel = new JLabel(MessagesGui
					.getString("EncryptionProfiles.encryptionPassphrase"),
					SwingConstants.RIGHT);
			encryptionMethodLabel = new JLabel(MessagesGui
					.getString("EncryptionProfiles.encryptionMethod"),
					SwingConstants.RIGHT);
			encryptionMethodInfoLabel = new JLabel("", SwingConstants.RIGHT);
			recipientIdentityLabel = new JLabel(MessagesGui
					.getString("EncryptionProfiles.recipientIdentity"),
					SwingConstants.RIGHT);
			senderIdentityLabel = new JLabel(MessagesGui
					.getString("EncryptionProfiles.senderIdentity"),
					SwingConstants.RIGHT);
			signMethodLabel = new JLabel(
					MessagesGui.getString("EncryptionProfiles.signMethod"),
					SwingConstants.RIGHT);
			// combo boxes
			encryptionMethodBox = new JComboBox(encryptionMethodItems);
			encryptionMethodBox.setSelectedIndex(0);
			
			signMethodBox = new JComboBox(signMethodItems);
			signMethodBox.setSelectedIndex(0);
			
			// Starts empty and is filled by loadProfileList at the end of the constructor.
			profileBox = new JComboBox();
			// text fields
			passwordText = new JPasswordField(35);
			recipientIdentityText = new JTextField(35);
			senderIdentityText = new JTextField(35);
			descriptionText = new JTextField(35);
			descriptionText.addMouseListener(new com.galbelor.gui.utils.CopyPasteClipboard(descriptionText));
			// check boxes
			armorCheck = new JCheckBox(MessagesGui
					.getString("EncryptionProfiles.encryptionArmor"));

			// add buttons to the top
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			buttonPanel.add(saveProfileButton);
			buttonPanel.add(deleteProfileButton);
			buttonPanel.add(newProfileButton);
			buttonPanel.add(helpButton);
			// put the feedback button at the end
			FeedBack save = new FeedBack(this.getClass().getName());
			buttonPanel.add(save.getButton());
			add(buttonPanel, BorderLayout.NORTH);
			// add profile panel
			int strut = 5;
			int biggestLabelSize = Math.max(encryptionMethodLabel
					.getPreferredSize().width, passwordLabel
					.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, descriptionLabel
					.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize,
					recipientIdentityLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize,
					senderIdentityLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize,
					signMethodLabel.getPreferredSize().width);
			// profileLabel is left out of the maximum, so the profile row is aligned to the other
			// labels rather than counted among them.
			profilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			profilePanel.add(profileLabel);
			profilePanel.add(Box.createHorizontalStrut(strut
					- profileLabel.getPreferredSize().width + biggestLabelSize));
			profilePanel.add(profileBox);
			profilePanel.add(loadDataButton);
			// description panel
			descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			descriptionPanel.add(descriptionLabel);
			descriptionPanel.add(Box.createHorizontalStrut(strut
					- descriptionLabel.getPreferredSize().width
					+ biggestLabelSize));
			descriptionPanel.add(descriptionText);
			// recipient identity
			recipientIdentityPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			recipientIdentityPanel.add(recipientIdentityLabel);
			recipientIdentityPanel.add(Box.createHorizontalStrut(strut
					- recipientIdentityLabel.getPreferredSize().width
					+ biggestLabelSize));
			recipientIdentityPanel.add(recipientIdentityText);
			recipientIdentityPanel.add(recipientIdentityButton);
			// sender identity
			senderIdentityPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			senderIdentityPanel.add(senderIdentityLabel);
			senderIdentityPanel.add(Box.createHorizontalStrut(strut
					- senderIdentityLabel.getPreferredSize().width
					+ biggestLabelSize));
			senderIdentityPanel.add(senderIdentityText);
			senderIdentityPanel.add(senderIdentityButton);
			// password
			passwordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			passwordPanel.add(passwordLabel);
			passwordPanel.add(Box.createHorizontalStrut(strut
					- passwordLabel.getPreferredSize().width + biggestLabelSize));
			passwordPanel.add(passwordText);
			// encryption method
			encryptionMethodPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			encryptionMethodPanel.add(encryptionMethodLabel);
			encryptionMethodPanel
					.add(Box
							.createHorizontalStrut(strut
									- encryptionMethodLabel.getPreferredSize().width
									+ biggestLabelSize));
			encryptionMethodPanel.add(encryptionMethodBox);
			encryptionMethodPanel.add(encryptionMethodInfoLabel);
			// sign method
			signMethodPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			signMethodPanel.add(signMethodLabel);
			signMethodPanel.add(Box.createHorizontalStrut(strut
					- signMethodLabel.getPreferredSize().width
					+ biggestLabelSize));
			signMethodPanel.add(signMethodBox);
			
			// armor
			armorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			armorPanel.add(armorCheck);

			// add center panel
			centerPanel = new JPanel(new GridLayout(7, 1));
			centerPanel.add(profilePanel);
			centerPanel.add(descriptionPanel);
			centerPanel.add(encryptionMethodPanel);
			centerPanel.add(recipientIdentityPanel);
			centerPanel.add(armorPanel);
			centerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
			add(centerPanel, BorderLayout.CENTER);
			// add listeners
			saveProfileButton.addActionListener(this);
			newProfileButton.addActionListener(this);
			deleteProfileButton.addActionListener(this);
			helpButton.addActionListener(this);
			loadDataButton.addActionListener(this);
			recipientIdentityButton.addActionListener(this);
			senderIdentityButton.addActionListener(this);
			// Only the method combo is listened to; changing the sign method changes no layout.
			encryptionMethodBox.addItemListener(this);
			String info = MessagesGui.getString("EncryptionProfiles.encMsg");
			encryptionMethodInfoLabel.setText(info);
			// Only the names are loaded here; no profile's data is loaded until the Load button is
			// pressed.
			loadProfileList();
			// This runs after loadProfileList, so the description field shows the tip text instead
			// of any profile data.
			descriptionText.setText(MessagesGui.getString("EncryptionProfiles.descTipMsg"));
			setVisible(true);
		} catch (RuntimeException e) {
			Log.debug(e);
			e.printStackTrace();
		}
    }

    /**
     * Compares the event source by reference against each button; an unknown source falls through
     * and does nothing.
     */
    public void actionPerformed(ActionEvent ae) {
		Object cmd = ae.getSource();
		if (cmd == saveProfileButton) {
			saveData();
		} else if (cmd == newProfileButton) {
			newProfile();
		} else if (cmd == deleteProfileButton) {
			deleteProfile();
		} else if (cmd == loadDataButton) {
			loadProfileData();
		} else if (cmd == recipientIdentityButton) {
			// "recipient" and "sender" are the only role strings that loadIdentity and
			// fillIdentityField compare against.
			loadIdentity("recipient");
		} else if (cmd == senderIdentityButton) {
			loadIdentity("sender");
		} else if (cmd == helpButton) {
			new HelpFile(MessagesGui
					.getString("EncryptionProfiles.encryptionProfiles"));
		}
    }

    /**
     * Picks which key type to list from the selected method and the role. Encrypt and Verify list
     * public keys, while Decrypt and Sign list private keys, whichever button was pressed. The
     * combined methods split by role: for Encrypt and Sign, sender means private and recipient
     * means public; for Decrypt and Verify it is the reverse. The two password methods match no
     * branch, so nothing happens.
     */
    private void loadIdentity(String idenType) {
		String method = encryptionMethodBox.getSelectedItem().toString();
		if (method.equals(ENCRYPT)) {
			fillIdentityField(idenType,EncryptKeyStore.PUBLIC);
		}
		if (method.equals(DECRYPT)) {
			fillIdentityField(idenType,EncryptKeyStore.PRIVATE);
		}
		if (method.equals(SIGN)) {
			fillIdentityField(idenType,EncryptKeyStore.PRIVATE);
		}
		if (method.equals(VERIFY)) {
			fillIdentityField(idenType,EncryptKeyStore.PUBLIC);
		}
		if (method.equals(ENCRYPT_SIGN)) {
			if (idenType.equals("sender")) {
				// sender is private to sign
				fillIdentityField(idenType,EncryptKeyStore.PRIVATE);
			}
			if (idenType.equals("recipient")) {
				// recipient is public key to encrypt
				fillIdentityField(idenType,EncryptKeyStore.PUBLIC);
			}
		}
		if (method.equals(DECRYPT_VERIFY)) {
			if (idenType.equals("sender")) {
				// sender is public key to validate signature
				fillIdentityField(idenType,EncryptKeyStore.PUBLIC);
			}
			if (idenType.equals("recipient")) {
				// recipient is private to decrypt
				fillIdentityField(idenType,EncryptKeyStore.PRIVATE);
			}
		}
    }

    /**
     * The second parameter is the key type passed to EncryptKeyStore.getIdentities, not an
     * encryption method. The chosen identity string goes into the text field that matches
     * idenType.
     */
    private void fillIdentityField(String idenType, String method) {
    	Vector v = EncryptKeyStore.getIdentities(method);
		// An empty keystore result shows a plain message and opens no selection dialog.
		if (v.size() == 0) {
		    JOptionPane
			    .showMessageDialog(
				    null,
				    "No identities found.  Please create or import keys into the keystore");
		    return;
		}
		if (v.size() > 0) {
		    Object[] choices = v.toArray();
		    Object message = MessagesGui
			    .getString("EncryptionProfiles.selIdentityMsg");
		    String title = MessagesGui
			    .getString("EncryptionProfiles.selIdentityMsg");
		    int messageType = JOptionPane.PLAIN_MESSAGE;
		    Icon icon = Images.ENCRYPT_KEYGEN32;
		    // The first identity is preselected. Cancelling returns null and leaves both text
		    // fields untouched.
		    Object selection = JOptionPane.showInputDialog(this, message,
			    title, messageType, icon, choices, choices[0]);
		    if (selection != null) {
				String identity = selection.toString();
				if (idenType.equals("recipient")) {
				    recipientIdentityText.setText(identity);
				}
				if (idenType.equals("sender")) {
				    senderIdentityText.setText(identity);
				}
		    }
		}
    }

    /**
     * JComboBox fires both a deselect and a select event for one change, so this runs twice. Both
     * runs read the current selection, so the second run rebuilds the same layout. The info label
     * text follows the chosen method as well.
     */
    public void itemStateChanged(ItemEvent ie) {
		try {
		    // The old center panel is detached and emptied; the shared row panels are then added
		    // to a newly created panel.
		    remove(centerPanel);
		    centerPanel.removeAll();
		    String method = encryptionMethodBox.getSelectedItem().toString();
		    if (method.equals(ENCRYPT)) {
				String metinfo = MessagesGui
					.getString("EncryptionProfiles.encMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				// This Encrypt layout is the same as the one the constructor builds.
				centerPanel = new JPanel(new GridLayout(7, 1, 0, 0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(recipientIdentityPanel);
				centerPanel.add(armorPanel);
			}
			if (method.equals(DECRYPT)) {
				String metinfo = MessagesGui
					.getString("EncryptionProfiles.decMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				centerPanel = new JPanel(new GridLayout(7, 1, 0, 0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(recipientIdentityPanel);
				centerPanel.add(passwordPanel);
			}
			if (method.equals(SIGN)) {
				String metinfo = MessagesGui
					.getString("EncryptionProfiles.signMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				centerPanel = new JPanel(new GridLayout(7, 1, 0, 0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(senderIdentityPanel);
				centerPanel.add(passwordPanel);
		        // The sign method row appears only in the Sign layout.
		        centerPanel.add(signMethodPanel);
			}
			if (method.equals(VERIFY)) {
				String metinfo = MessagesGui
					.getString("EncryptionProfiles.verMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				centerPanel = new JPanel(new GridLayout(7, 1, 0, 0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(senderIdentityPanel);
			}
			if (method.equals(ENCRYPT_SIGN)) {
				String metinfo = MessagesGui
					.getString("EncryptionProfiles.encSignMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				centerPanel = new JPanel(new GridLayout(7, 1, 0, 0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(recipientIdentityPanel);
				centerPanel.add(senderIdentityPanel);
				centerPanel.add(passwordPanel);
				centerPanel.add(armorPanel);
			}
			if (method.equals(DECRYPT_VERIFY)) {
				String metinfo = MessagesGui
					.getString("EncryptionProfiles.decVerMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				centerPanel = new JPanel(new GridLayout(7, 1, 0, 0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(recipientIdentityPanel);
				centerPanel.add(passwordPanel);
				centerPanel.add(senderIdentityPanel);
			}
			if (method.equals(PASSWORD_ENCRYPT)) {
				String metinfo = MessagesGui
					.getString("EncryptionProfiles.symPwdMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				centerPanel = new JPanel(new GridLayout(7, 1, 0, 0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(passwordPanel);
				// Choosing password-based encryption switches armor on even though the armor row
				// is not shown, and that value is what a later save stores.
				armorCheck.setSelected(true);
			}
			if (method.equals(PASSWORD_DECRYPT)) {
				String metinfo = MessagesGui
					.getString("EncryptionProfiles.symPwdMsg");
				encryptionMethodInfoLabel.setText(metinfo);
				centerPanel = new JPanel(new GridLayout(7, 1, 0, 0));
				centerPanel.add(profilePanel);
				centerPanel.add(descriptionPanel);
				centerPanel.add(encryptionMethodPanel);
				centerPanel.add(passwordPanel);
			}
			// If no branch matched, the emptied old panel is added back with no rows; revalidate
			// then lays out the replacement.
			centerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
		    add(centerPanel, BorderLayout.CENTER);
		    revalidate();
		    setVisible(true);
		} catch (Exception e) {
		    Log.debug(e);
		}
    }

    /**
     * Does nothing when the box is empty. It loads the selected profile's data and shows an error
     * dialog when the load reports failure.
     */
    void loadProfileData() {
		try {
		    if (profileBox.getItemCount() > 0) {
				String profile = profileBox.getSelectedItem().toString();
				if (profile != null) {
				    boolean result = loadProfileData(profile);
				    // Revalidates after the load because selecting the stored method inside the
				    // load may already have rebuilt the center panel.
				    revalidate();
				    setVisible(true);
				    if (!result) {
					JOptionPane
						.showMessageDialog(
							null,
							MessagesGui
								.getString("EncryptionProfiles.failLoadProfMsg"),
							MessagesGui.getString("All.error"),
							JOptionPane.ERROR_MESSAGE);
				    }
				}
		    }
		} catch (Exception ex) {
		    Log.debug(ex);
		}
    }

    /**
     * Adds the name only to the combo box; nothing is written until Save is pressed. The form
     * fields keep their current values, so the next save stores whatever is shown under the new
     * name.
     */
    private void newProfile() {
		try {
		    // The text field serves only as the input dialog's parent component.
		    JTextField tf = new JTextField(25);
		    String profile = JOptionPane.showInputDialog(tf, MessagesGui
			    .getString("EmailNotify.enterProfileName"));
		    // A cancelled dialog returns null, which isValidName rejects with a message.
		    if (!isValidName(profile)) {
		    	return;
		    }
		    profileBox.addItem(profile);
		    profileBox.setSelectedItem(profile);
		    JOptionPane.showMessageDialog(null, MessagesGui
			    .getString("EmailNotify.enterProfileData"), MessagesGui
			    .getString("EmailNotify.enterProfileData"),
			    JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
		    Log.debug(e);
		}
    }

    /**
     * Returns false for an empty or null name, a name over 25 characters, a forbidden character or
     * a name already saved; all but the last case show a message. A duplicate is rejected
     * silently. Only names saved to the file count as duplicates, so a name added with New but not
     * yet saved can be added again. Any exception is logged and the name is accepted.
     */
    boolean isValidName(String profile) {
		try {
		    // make sure the profile name is not already used
			Properties props = UtilityMethods.loadProperties(
					Paths.ENCRYPTION_PROFILES_FILEPATH, null);
		    if ((profile == null) || (profile.length() == 0)) {
				JOptionPane.showMessageDialog(null, MessagesGui
					.getString("EncryptionProfiles.proNameReqMsg"),
					MessagesGui
						.getString("EncryptionProfiles.proNameReqMsg"),
					JOptionPane.INFORMATION_MESSAGE);
				return false;
		    }
		    // For example, a 26-character name is rejected, and exactly 25 characters is allowed.
		    if (profile.length() > 25) {
				JOptionPane.showMessageDialog(null, MessagesGui
					.getString("EncryptionProfiles.25charMsg"),
					MessagesGui
						.getString("EncryptionProfiles.name25CharMsg"),
					JOptionPane.INFORMATION_MESSAGE);
				return false;
		    }
		    // check for invalid characters for naming a file
		    if ((profile.indexOf(" ") > -1) || (profile.indexOf("~") > -1)
			    || (profile.indexOf("`") > -1)
			    || (profile.indexOf("!") > -1)
			    || (profile.indexOf("@") > -1)
			    || (profile.indexOf("#") > -1)
			    || (profile.indexOf("$") > -1)
			    || (profile.indexOf("%") > -1)
			    || (profile.indexOf("^") > -1)
			    || (profile.indexOf("&") > -1)
			    || (profile.indexOf("*") > -1)
			    || (profile.indexOf("(") > -1)
			    || (profile.indexOf(")") > -1)
			    || (profile.indexOf("+") > -1)
			    || (profile.indexOf("=") > -1)
			    || (profile.indexOf("{") > -1)
			    || (profile.indexOf("[") > -1)
			    || (profile.indexOf("}") > -1)
			    || (profile.indexOf("]") > -1)
			    || (profile.indexOf("|") > -1)
			    || (profile.indexOf("\\") > -1)
			    || (profile.indexOf(";") > -1)
			    || (profile.indexOf(":") > -1)
			    || (profile.indexOf("\"") > -1)
			    || (profile.indexOf("'") > -1)
			    || (profile.indexOf("<") > -1)
			    || (profile.indexOf(",") > -1)
			    || (profile.indexOf(">") > -1)
			    || (profile.indexOf(".") > -1)
			    || (profile.indexOf("?") > -1)
			    || (profile.indexOf("/") > -1)) {
				JOptionPane.showMessageDialog(null, MessagesGui
					.getString("EncryptionProfiles.invCharMsg"),
					MessagesGui
						.getString("EncryptionProfiles.proConMsg"),
					JOptionPane.INFORMATION_MESSAGE);
				return false;
		    }
		    // if the file doesn't exist, then the profile name is new
			File f = new File(Paths.ENCRYPTION_PROFILES_FILEPATH);
		    if (!f.exists()) {            
				if (f.createNewFile()) {
				    return true;
				}
		    }
		    // the file exists, so check keys for the same name
			props = UtilityMethods.loadProperties(
					Paths.ENCRYPTION_PROFILES_FILEPATH, null);
		    // Compares against the values of "profile_" keys, which are the saved names, using
		    // case-sensitive equals, so "Work" and "work" count as different.
		    Enumeration enumer = props.propertyNames();
		    while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.startsWith(profileKey)) {
				    String value = props.getProperty(key);
				    if (value.equals(profile)) {
					return false;
				    }
				}
		    }
		    return true;
		} catch (Exception e) {
		    Log.debug(e);
		}
		return true;
    }

    /**
     * Clears profileBox and adds every saved name in the order the properties enumerate them,
     * which is not sorted. A missing or empty file leaves the box empty.
     */
    public static void loadProfileList() {
		try {
		    profileBox.removeAllItems();
		    ArrayList list = getEncProfileList();
		    // nothing to add if there are no profiles
		    if (list.size() == 0) {
		    	return;
		    }
		    for (int i = 0; i < list.size(); i++) {
		    	profileBox.addItem(list.get(i));
		    }
		} catch (Exception e) {
		    Log.debug(e);
		}
    }

    /**
     * Gets the list of encryption profiles and returns them in an ArrayList
     */
    static ArrayList getEncProfileList() {
    	// The list holds the values of every "profile_" key. If an exception occurs, the names
    	// collected before it are returned.
    	ArrayList list = new ArrayList();
		try {
		    Properties props = null;
			props = UtilityMethods.loadProperties(
					Paths.ENCRYPTION_PROFILES_FILEPATH, null);
			File f = new File(Paths.ENCRYPTION_PROFILES_FILEPATH);
		    if (f.exists()) {
				// load the list of profile names
				props = UtilityMethods.loadProperties(
						Paths.ENCRYPTION_PROFILES_FILEPATH, null);
				Enumeration enumer = props.propertyNames();
				while (enumer.hasMoreElements()) {
				    String key = (String) enumer.nextElement();
				    if (key.startsWith(profileKey)) {
				    	list.add(props.getProperty(key));
				    }
				}
				return list;
		    } else {
		    	// create the file if it does not exist
		    	if (f.createNewFile()){
		    		return list;
		    	}
		    }
		} catch (Exception e) {
		    Log.debug(e);
		}
		return list;
    }

	/**
	 * Selects the profile, then copies its stored values into the form. Setting the method first
	 * fires itemStateChanged and rebuilds the layout before the fields are filled. If the password
	 * entry is missing, startsWith throws, so the method returns false after the earlier fields
	 * have already been changed.
	 */
	boolean loadProfileData(String profile) {
		try {
		    Properties props = UtilityMethods.loadProperties(
		    		Paths.ENCRYPTION_PROFILES_FILEPATH, null);
		    // load the profile data
		    profileBox.setSelectedItem(profile);
		    encryptionMethodBox.setSelectedItem(props.getProperty(profile
			    + encryptionMethodKey));
		    descriptionText.setText(props.getProperty(profile
			    + descriptionKey));
		    signMethodBox.setSelectedItem(props.getProperty(profile
		    		+ signMethodKey));
			// decode the stored password
			String password = props.getProperty(profile + passwordKey);
			// Only values starting with "***" go through decodePassword; any other value is shown
			// exactly as stored.
			if (password.startsWith("***")) {
				 password = PasswordEncDec.decodePassword(password);
			}
			passwordText.setText(password);
		    recipientIdentityText.setText(props.getProperty(profile
			    + recipientIdentityKey));
		    senderIdentityText.setText(props.getProperty(profile
				    + senderIdentityKey));
		    // The Boolean constructor yields true only for "true" in any letter case, so a missing
		    // or other value clears the checkbox.
		    armorCheck.setSelected(new Boolean(props.getProperty(profile
			    + armorKey)).booleanValue());
		    return true;
		} catch (Exception e) {
		    Log.debug(e);
		}  
		return false;
    }

    /**
     * If the box has no selection, getSelectedItem returns null and toString throws; the exception
     * is only logged and no dialog appears. On success or failure the user sees a dialog.
     */
    void saveData() {
		try {
		    String profile = profileBox.getSelectedItem().toString();
		    if (profile.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui
					.getString("EncryptionProfiles.proNameReqMsg"),
					MessagesGui
						.getString("EncryptionProfiles.proNameReqMsg"),
					JOptionPane.INFORMATION_MESSAGE);
				return;
		    }
		    boolean result = saveEncryptionProfile(profile);
		    if (result) {
		    	// feedback to the user
				JOptionPane.showMessageDialog(null, MessagesGui
					.getString("EncryptionProfiles.savProMsg"),
					MessagesGui.getString("EncryptionProfiles.savedMsg"),
					JOptionPane.INFORMATION_MESSAGE);
		    } else {
		    	JOptionPane
				.showMessageDialog(
					null,
					MessagesGui
						.getString("EncryptionProfiles.failSaveProMsg"),
					MessagesGui.getString("All.error"),
					JOptionPane.ERROR_MESSAGE);		    	
		    }
		} catch (Exception e) {
		    Log.debug(e);
		}
    }

    /**
     * Reads every field, including rows hidden by the current layout, so hidden fields are saved
     * with whatever values they still hold. Any exception yields false.
     */
    boolean saveEncryptionProfile(String profile) {
		// saves the profile data to the encryption file
		try {
		    String description, encryptionMethod, recipientIdentity, senderIdentity;
		    String password, armor,signMethod;
		    // read the setting values from the form
		    description = descriptionText.getText();
		    encryptionMethod = encryptionMethodBox.getSelectedItem().toString();
		    signMethod = signMethodBox.getSelectedItem().toString();
		    recipientIdentity = recipientIdentityText.getText();
		    senderIdentity = senderIdentityText.getText();
		    password = new String(passwordText.getPassword());
		    password = PasswordEncDec.encryptPassword(password);
		    // Stored as "true" or "false", which is the form loadProfileData parses back.
		    armor = new Boolean(armorCheck.isSelected()).toString();
		    boolean result = addEncryptionProfile(profile, description, encryptionMethod, 
		    		recipientIdentity, senderIdentity, password, armor, signMethod);
		    return result;
		} catch (Exception e) {
		    Log.debug(e);
		}
		return false;
    }

    /**
     * Saves the encryption profile data to the encryption profiles file.
     * 
     * @param profile -- The profile name
     * @param description -- The profile description
     * @param encryptionMethod -- Encrypt, decrypt, sign, verify, etc.
     * @param recipientIdentity -- The identity of the recipient
     * @param senderIdentity -- The identity of the sender
     * @param password -- The passphrase
     * @param armor -- Whether to produce ascii armored output
     * @param signMethod -- The sign method
     * @return -- Boolean result of whether the profile was saved
     */
    public static boolean addEncryptionProfile(String profile, String description, String encryptionMethod, 
    		String recipientIdentity, String senderIdentity, String password, String armor, String signMethod) {
		// Loads the whole file, sets this profile's keys and writes everything back, so other
		// profiles are kept and saving an existing name overwrites its values. For "work" it
		// writes "profile_work"=work, "last_profile"=work and the "work_*" settings. The method
		// returns true only if no exception occurred.
		try {
		    String key, value;
		    Properties props = UtilityMethods.loadProperties(
		    		Paths.ENCRYPTION_PROFILES_FILEPATH, null);
		    // save the profile name to the profile list
		    key = new StringBuffer(profileKey).append(profile).toString();
		    value = profile;
		    props.put(key, value);
		    // save profile as the last profile used
		    key = lastProfileKey;
		    props.put(key, profile);
		    // save the profile data to the encryption file
		    key = profile + descriptionKey;
		    value = description;
		    props.put(key, value);
		    key = profile + encryptionMethodKey;
		    value = encryptionMethod;
		    props.put(key, value);
		    key = profile + signMethodKey;
		    value = signMethod;
		    props.put(key, value);
		    key = profile + recipientIdentityKey;
		    value = recipientIdentity;
		    props.put(key, value);
		    key = profile + senderIdentityKey;
		    value = senderIdentity;
		    props.put(key, value);
		    key = profile + passwordKey;
		    value = password;
		    // The password argument is passed through encryptPassword here before it is stored.
		    value = PasswordEncDec.encryptPassword(value);
		    props.put(key, value);
		    key = profile + armorKey;
		    value = armor;
		    props.put(key, value);
		    UtilityMethods.saveProperties(props, Paths.ENCRYPTION_PROFILES_FILEPATH,
		    "Encryption_Profiles");
		    return true;
		} catch (Exception e) {
		    Log.debug(e);
		}
		return false;
    }

    /**
     * Deletes the selected profile after a Yes. Closing the dialog is treated like No.
     */
    void deleteProfile() {
		try {
		    // The confirmation dialog is skipped entirely when there are no profiles.
		    int size = profileBox.getItemCount();
		    if (size == 0) {
		    	return;
		    }
		    int del = JOptionPane.showConfirmDialog(null, MessagesGui
			    .getString("EmailNotify.confirmDelete"), MessagesGui
			    .getString("EmailNotify.confirmDelete"),
			    JOptionPane.YES_NO_OPTION);
		    if (del != JOptionPane.YES_OPTION) {
		    	return;
		    }
		    // move the selection away from the profile being removed
		    String profile = profileBox.getSelectedItem().toString();
		    // The selection moves to another item before removal. With [a, b, c], deleting b
		    // (index 1) selects a, and deleting a (index 0) selects b. With a single item at index
		    // 0, the selection stays on that item.
		    int ind = profileBox.getSelectedIndex();
		    if (ind != 0) {
		    	profileBox.setSelectedIndex(0);
		    }
		    if ((ind == 0) && (size >1)) {
		    	profileBox.setSelectedIndex(1);
		    }
		    // remove the profile
		    profileBox.removeItem(profile);
		    // call the delete method to remove the profile data
		    deleteEncryptionProfile(profile);
		} catch (Exception e) {
		    Log.debug(e);
		}
    }

    /**
     * Deletes the encryption profile from the encryption profiles file.
     * 
     * @param profile -- The profile name
     */
    void deleteEncryptionProfile(String profile) {
		// Loads the file, removes every key for this profile and writes the file back. This
		// includes the _integrityCheck suffix, which addEncryptionProfile never writes. Removing
		// keys that do not exist has no effect.
		try {
		    Properties props = UtilityMethods.loadProperties(
		    		Paths.ENCRYPTION_PROFILES_FILEPATH, null);
		    // delete the profile settings
		    props.remove(new StringBuffer(profileKey).append(profile)
			    .toString());
		    props.remove(profile + descriptionKey);
		    props.remove(profile + encryptionMethodKey);
		    props.remove(profile + signMethodKey);
		    props.remove(profile + recipientIdentityKey);
		    props.remove(profile + senderIdentityKey);
		    props.remove(profile + passwordKey);
		    props.remove(profile + armorKey);
		    props.remove(profile + integrityKey);
		    // clear the last profile key while other profiles remain
		    if (profileBox.getItemCount() > 0) {
		    	// This runs after deleteProfile has already removed the item, so the count is of
		    	// the remaining profiles. "last_profile" is removed whichever profile it named,
		    	// and it is kept when the last profile is deleted.
		    	props.remove(lastProfileKey);
		    }
		    UtilityMethods.saveProperties(props, 
		    		Paths.ENCRYPTION_PROFILES_FILEPATH, "Encryption_Profiles");
		} catch (Exception e) {
		    Log.debug(e);
		    System.out.println(e.toString());
		}
    }

    /**
     * Returns a profile parameter.
     * 
     * @param profile -- The profile name
     * @param key -- The key suffix of the parameter (see class)
     * @return -- The parameter value
     */
    String getProfileParameter(String profile, String key) {
		// Joins name and suffix, so "work" with armorKey reads "work_armor". A missing key returns
		// null, and an exception returns an empty string.
		try {
		    Properties props = UtilityMethods.loadProperties(
		    		Paths.ENCRYPTION_PROFILES_FILEPATH, null);
		    String value = props.getProperty(profile + key);
		    return value;
		} catch (Exception e) {
		    Log.debug(e);
		}
		return "";
    }

    /**
     * Gets a vector of profile names for a specific method to populate a combo box 
     * @param type -- The profile encryption method type, i.e. Encrypt or Decrypt
     * 
     * @return -- A vector with the profile names for the method type
     */
    public static Vector getProfileNames(String type) {
		// Sorts each saved profile by its stored method. The ENCRYPT type gathers Encrypt, Sign,
		// Encrypt and Sign, and password encryption; the DECRYPT type gathers the other four
		// methods. Any other type returns an empty vector.
		Vector v = new Vector();
		try {
		    Properties props = UtilityMethods.loadProperties(
		    		Paths.ENCRYPTION_PROFILES_FILEPATH, null);
	
		    // load the list of profile names
		    Enumeration enumer = props.propertyNames();
		    while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.startsWith(profileKey)) {
				    String profile = props.getProperty(key);
				    String methodKey = profile + encryptionMethodKey;
				    String method = props.getProperty(methodKey);
				    // If a registered profile has no stored method, method.equals throws and ends
				    // the scan, so the names gathered so far are returned.
				    if (type.equals(ENCRYPT)
					    && (method.equals(ENCRYPT)||method.equals(SIGN)||
					    		method.equals(ENCRYPT_SIGN)||method.equals(PASSWORD_ENCRYPT))) {
						// add encryption profiles
						v.add(profile);
				    }
				    if (type.equals(DECRYPT)
					    && (method.equals(DECRYPT)||method.equals(VERIFY)||
					    		method.equals(DECRYPT_VERIFY)||method.equals(PASSWORD_DECRYPT))) {
						// add decryption profiles
						v.add(profile);
				    }
				}
		    }
		} catch (Exception e) {
		    Log.debug(e);
		}
		return v;
    }

    /**
     * Gets the total number of profiles of all types  
     * 
     * @return -- The total number of profiles
     */
    public static int getTotalProfiles() {
    	// The two method groups share no method, so each profile with one of the eight listed
    	// methods is counted once. The file is read twice.
    	return getProfileNames(ENCRYPT).size() + getProfileNames(DECRYPT).size();
    }

}
