/*
 * Provides a non-modal Swing dialog for creating, editing, testing and deleting named email server
 * profiles, all kept in one properties file at Paths.EMAIL_SERVER_PROFILES_FILEPATH. Each profile
 * is stored as a marker key profile_<name> whose value is the name, plus keys such as <name>_host,
 * <name>_port and <name>_password, and a shared last_profile key records the profile most recently
 * loaded or saved. The constructor builds the form, fills the profile box from the file and shows
 * the fields of last_profile. Button clicks go through actionPerformed to helpers that load the
 * whole file, change it and write it back. The public static helpers work on the file with no
 * dialog open.
 */
package com.galbelor.gui.mods.email;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.email.EmailCode;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
 * One instance listens to its own buttons and to the authentication box, so every event of the
 * form arrives at actionPerformed or itemStateChanged here.
 */
public class EmailProfiles extends JDialog implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;

	/**
	 * All these buttons share actionPerformed, which tells them apart by the event source.
	 */
	JButton cancelButton, saveProfileButton, helpButton, testButton, loadDataButton, deleteProfileButton,
			newProfileButton;

	JTextField serverText, portText, senderEmailText, senderText, usernameText, popText;

	JPasswordField passwordText;

	/**
	 * These boxes are static, so every open dialog shares them and the last dialog built owns
	 * them.
	 */
	static JComboBox profileBox, authenticateBox, encodingBox;

	/**
	 * Display strings in the order the dialog offers them; saving turns the chosen string back
	 * into its message key with Messages.getKey, and loading passes the stored value through
	 * Messages.getString before selecting it.
	 */
	Object[] authenticateItems = { Messages.getString("EmailCode.NO_AUTHENTICATION"),
			Messages.getString("EmailCode.SMTP_AUTHENTICATION"), Messages.getString("EmailCode.JAVA_AUTHENTICATION"),
			Messages.getString("EmailCode.POP_AUTHENTICATION"), Messages.getString("EmailCode.TLS_AUTHENTICATION"),
			Messages.getString("EmailCode.SSL_AUTHENTICATION") };

	/**
	 * The box is made editable below, so any charset name can be typed besides these three, and
	 * the text is stored as shown.
	 */
	Object[] encodingItems = { "default", "UTF-8", "UTF-16" };

	@SuppressWarnings("rawtypes")
	public EmailProfiles(JFrame f) {
		// instantiate a dialog
		super(f, MessagesGui.getString("Automize.emailProfiles"), false);
		// pack() further down replaces this size with the preferred size, so these bounds only
		// apply until then.
		setBounds(new Rectangle(0, 0, 300, 200)); // keep a standard minimum
		// size
		getContentPane().setLayout(new BorderLayout(10, 10));
		// buttons
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		saveProfileButton = new JButton(MessagesGui.getString("All.saveProfile"));
		newProfileButton = new JButton(MessagesGui.getString("All.newProfile"));
		deleteProfileButton = new JButton(MessagesGui.getString("All.deleteProfile"));
		loadDataButton = new JButton(MessagesGui.getString("EncryptionProfiles.loadProMsg"));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		testButton = new JButton("Test"); //$NON-NLS-1$
		// labels
		JLabel serverLabel = new JLabel(MessagesGui.getString("EmailProfiles.emailServerLabel"), SwingConstants.RIGHT); //$NON-NLS-1$
		JLabel portLabel = new JLabel(MessagesGui.getString("All.portLabel"), SwingConstants.RIGHT); //$NON-NLS-1$
		JLabel profileLabel = new JLabel(MessagesGui.getString("EmailProfiles.emailProfileLabel"), SwingConstants.RIGHT); //$NON-NLS-1$ //$NON-NLS-2$
		JLabel senderEmailLabel = new JLabel(MessagesGui.getString("EmailProfiles.senderEmailLabel"), SwingConstants.RIGHT); //$NON-NLS-1$ //$NON-NLS-2$
		JLabel senderLabel = new JLabel(MessagesGui.getString("EmailProfiles.senderLabel"), SwingConstants.RIGHT); //$NON-NLS-1$
		JLabel usernameLabel = new JLabel(MessagesGui.getString("All.userLabel"), SwingConstants.RIGHT); //$NON-NLS-1$
		JLabel passwordLabel = new JLabel(MessagesGui.getString("All.passwordLabel"), SwingConstants.RIGHT); //$NON-NLS-1$
		JLabel authenticateLabel = new JLabel(MessagesGui.getString("EmailProfiles.authenticateLabelEmail"), SwingConstants.LEFT); //$NON-NLS-1$
		JLabel popLabel = new JLabel(MessagesGui.getString("EmailProfiles.popLabel"), SwingConstants.LEFT); //$NON-NLS-1$
		JLabel encodingLabel = new JLabel("Encoding character set", SwingConstants.LEFT);
		// textfields
		serverText = new JTextField(20);
		serverText.addMouseListener(new CopyPasteClipboard(serverText));
		portText = new JTextField(15);
		senderEmailText = new JTextField(20);
		senderEmailText.addMouseListener(new CopyPasteClipboard(senderEmailText));
		senderText = new JTextField(15);
		senderText.addMouseListener(new CopyPasteClipboard(senderText));
		usernameText = new JTextField(20);
		usernameText.addMouseListener(new CopyPasteClipboard(usernameText));
		passwordText = new JPasswordField(15);
		passwordText.addMouseListener(new CopyPasteClipboard(passwordText));
		popText = new JTextField(15);
		popText.addMouseListener(new CopyPasteClipboard(popText));
		// comboboxes
		authenticateBox = new JComboBox(authenticateItems);
		authenticateBox.addItemListener(this);
		profileBox = new JComboBox();
		// Editable so a name can be typed, which is why readers of the box check for null and
		// empty text.
		profileBox.setEditable(true);

		encodingBox = new JComboBox(encodingItems);
		encodingBox.setEditable(true);
		// top panel add interactions to this panel
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(saveProfileButton);
		p1.add(deleteProfileButton);
		p1.add(newProfileButton);
		p1.add(cancelButton);
		p1.add(testButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());
		getContentPane().add(p1, BorderLayout.NORTH);
		// build the center panel - contains items chooseable
		int strut = 5;
		// Widest label of the left column; every left-column strut pads its label up to this width
		// so the fields after it line up.
		int biggestLabelSize = Math.max(senderEmailLabel.getPreferredSize().width,
				serverLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, profileLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, authenticateLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, usernameLabel.getPreferredSize().width);
		// Widest label of the right column, used the same way for the second field on each row.
		int nextBigLabelSize = Math.max(portLabel.getPreferredSize().width, senderLabel.getPreferredSize().width);
		nextBigLabelSize = Math.max(nextBigLabelSize, popLabel.getPreferredSize().width);
		nextBigLabelSize = Math.max(nextBigLabelSize, passwordLabel.getPreferredSize().width);
		nextBigLabelSize = Math.max(nextBigLabelSize, encodingLabel.getPreferredSize().width);
		JPanel p1a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel p9b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel p9c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel p9d = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// first panel
		p1a.add(profileLabel);
		// Strut width is strut minus this label's width plus the widest width; with a widest label
		// of 120 and this label at 80 the strut is 5 - 80 + 120 = 45, so the box starts 125 pixels
		// in, like every other left-column field.
		p1a.add(Box.createHorizontalStrut(strut - profileLabel.getPreferredSize().width + biggestLabelSize));
		p1a.add(profileBox);
		p1a.add(loadDataButton);
		// second item
		p8.add(serverLabel);
		p8.add(Box.createHorizontalStrut(strut - serverLabel.getPreferredSize().width + biggestLabelSize));
		p8.add(serverText);
		p8.add(Box.createHorizontalStrut(5));
		p8.add(portLabel);
		p8.add(Box.createHorizontalStrut(strut - portLabel.getPreferredSize().width + nextBigLabelSize));
		p8.add(portText);
		// 3rd panel
		p9.add(senderEmailLabel);
		p9.add(Box.createHorizontalStrut(strut - senderEmailLabel.getPreferredSize().width + biggestLabelSize));
		p9.add(senderEmailText);
		p9.add(Box.createHorizontalStrut(5));
		p9.add(senderLabel);
		p9.add(Box.createHorizontalStrut(strut - senderLabel.getPreferredSize().width + nextBigLabelSize));
		p9.add(senderText);
		// 4th panel
		p9b.add(authenticateLabel);
		p9b.add(Box.createHorizontalStrut(strut - authenticateLabel.getPreferredSize().width + biggestLabelSize));
		p9b.add(authenticateBox);
		p9b.add(Box.createHorizontalStrut(5));
		// The authentication box is usually narrower than the text fields above and below, so this
		// pads by the width difference to keep the pop label in line with the right-column labels.
		p9b.add(Box.createHorizontalStrut(usernameText.getPreferredSize().width - authenticateBox.getPreferredSize().width));
		p9b.add(popLabel);
		p9b.add(Box.createHorizontalStrut(strut - popLabel.getPreferredSize().width + nextBigLabelSize));
		p9b.add(popText);
		// 5th panel
		p9c.add(usernameLabel);
		p9c.add(Box.createHorizontalStrut(strut - usernameLabel.getPreferredSize().width + biggestLabelSize));
		p9c.add(usernameText);
		p9c.add(Box.createHorizontalStrut(5));
		p9c.add(passwordLabel);
		p9c.add(Box.createHorizontalStrut(strut - passwordLabel.getPreferredSize().width + nextBigLabelSize));
		p9c.add(passwordText);
		// 6th panel
		p9d.add(encodingLabel);
		p9d.add(Box.createHorizontalStrut(strut - encodingLabel.getPreferredSize().width + biggestLabelSize));
		p9d.add(encodingBox);
		// add to main panel
		JPanel p10 = new JPanel(new GridLayout(6, 1, 0, 0));
		p10.add(p1a);
		p10.add(p8);
		p10.add(p9);
		p10.add(p9b);
		p10.add(p9c);
		p10.add(p9d);
		// add
		getContentPane().add(p10, BorderLayout.CENTER);

		saveProfileButton.addActionListener(this);
		newProfileButton.addActionListener(this);
		deleteProfileButton.addActionListener(this);
		loadDataButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		testButton.addActionListener(this);

		// Packing first gives the dialog its final size before it is positioned.
		pack();
		GuiUtils.centerMe(this);
		// fill the boxes
		loadStartupData();
		setVisible(true);
		// make help for this section
		new HelpFile(this);
	}

	// /////////////////
	// Methods
	// /////////////////

	/**
	 * ACTION PERFORMED for pop-up window
	 */
	public void actionPerformed(ActionEvent ae) {
		// Matching is by source identity; the load branch needs a non-empty profile name and does
		// nothing otherwise.
		Object cmd = ae.getSource();
		if (cmd.equals(saveProfileButton)) {
			saveData();
		} else if (cmd.equals(newProfileButton)) {
			newProfile();
		} else if (cmd.equals(deleteProfileButton)) {
			deleteProfile();
		} else if (cmd.equals(cancelButton)) {
			cancel();
		} else if (cmd.equals(testButton)) {
			test();
		} else if (cmd.equals(loadDataButton)) {
			// An editable combo box may hold null or text the user typed that is not in the list.
			Object selected = profileBox.getSelectedItem();
			String profile = selected == null ? null : selected.toString();
			if (profile == null || profile.equals("")) {
				return;
			}
			loadProfileData(profile);
			// Selects the loaded name again so the box shows the profile whose fields are now on
			// screen.
			profileBox.setSelectedItem(profile);
		} else if (cmd.equals(helpButton)) {
			new HelpFile(MessagesGui.getString("Automize.emailProfiles"));
		}
	}

	/**
	 * Send a test email to the sender address with the current settings
	 */
	private void test() {
		try {
			String host = serverText.getText();
			String popHost = popText.getText();
			String port = portText.getText();
			// The email code gets the message key, not the display string, matching what
			// saveHostProfile stores.
			String authenticateType = authenticateBox.getSelectedItem().toString();
			authenticateType = Messages.getKey(authenticateType);
			String username = usernameText.getText();
			String password = new String(passwordText.getPassword());
			// A leading *** marks a password in encoded form, as loadProfileData treats it; it is
			// decoded before sending.
			if (password.startsWith("***")) {
				password = PasswordEncDec.decodePassword(password);
			}
			String senderEmail = senderEmailText.getText();
			String senderName = senderText.getText();
			String encoding = encodingBox.getSelectedItem().toString();
			// build to array
			ArrayList<String> recipient = new ArrayList<String>();
			ArrayList<String> recipientType = new ArrayList<String>();
			// The test mail goes to the sender address alone, as a single To: recipient.
			recipient.add(senderEmail);
			recipientType.add("To:"); //$NON-NLS-1$
			// build email
			String append = "AppendFilenameCode.APPEND_NONE";
			String subject = "Test Email from email profiles";
			String message = "Test Email from email profiles";
			String headers = "";
			ArrayList<?> attachments = new ArrayList<String>();
			// write to the log
			Log.log(Log.out, "testing email");
			// A return value of 0 means the mail was sent; any other value is reported as a
			// failure.
			int returnValue = new EmailCode().emailCode(recipient, recipientType, subject, message, attachments,
					append, headers, host, port, authenticateType, popHost, senderName, senderEmail, username, password,
					encoding, false, null);
			if (returnValue == 0) {
				JOptionPane.showMessageDialog(null, "Message Sent", "Message Sent",JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(null, "Failed to send message. Please check output and debug logs",
						"ERROR", JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			// Any exception, including one from an empty combo box, is shown to the user and
			// logged.
			JOptionPane.showMessageDialog(null, e.toString(), "ERROR", JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}

	/**
	 * Cancel window
	 */
	void cancel() {
		this.dispose();
	}

	/**
	 * New profile button pressed, ask for it and add it
	 */
	private void newProfile() {
		try {
			// The text field only serves as the parent component of the input dialog.
			JTextField tf = new JTextField(10); // 10 columns
			String profile = JOptionPane.showInputDialog(tf, MessagesGui.getString("EmailNotify.enterProfileName")); //$NON-NLS-1$
			if (!isValidName(profile)) {
				return;
			}
			// The name is added to the box only; nothing is written to the file until the profile
			// is saved.
			profileBox.addItem(profile);
			profileBox.setSelectedItem(profile);
			// Only the port is reset; the other fields keep the values of the profile shown
			// before, and those become the new profile's data if saved unchanged.
			portText.setText("25"); //$NON-NLS-1$
			JOptionPane.showMessageDialog(null,
					MessagesGui.getString("EmailNotify.enterProfileData"), //$NON-NLS-1$
					MessagesGui.getString("EmailNotify.enterProfileData"), //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Checks a proposed profile name in order: present, at most 20 characters, free of spaces and
	 * the listed punctuation, then not already a saved profile; each rejection except the
	 * duplicate shows a message first.
	 */
	public boolean isValidName(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			if (profile == null || profile.length() == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.proNameReq"), //$NON-NLS-1$
						MessagesGui.getString("EmailNotify.proNameReq"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
				return false;
			} else if (profile.length() > 20) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.20CharMsg"), //$NON-NLS-1$
						MessagesGui.getString("EmailNotify.proName20CharMsg"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
				return false;
			} else if ((profile.indexOf(" ") > -1) || (profile.indexOf("~") > -1) || (profile.indexOf("`") > -1)
					|| (profile.indexOf("!") > -1) || (profile.indexOf("@") > -1) || (profile.indexOf("#") > -1)
					|| (profile.indexOf("$") > -1) || (profile.indexOf("%") > -1) || (profile.indexOf("^") > -1)
					|| (profile.indexOf("&") > -1) || (profile.indexOf("*") > -1) || (profile.indexOf("(") > -1)
					|| (profile.indexOf(")") > -1) || (profile.indexOf("+") > -1) || (profile.indexOf("=") > -1)
					|| (profile.indexOf("{") > -1) || (profile.indexOf("[") > -1) || (profile.indexOf("}") > -1)
					|| (profile.indexOf("]") > -1) || (profile.indexOf("|") > -1) || (profile.indexOf("\\") > -1)
					|| (profile.indexOf(";") > -1) || (profile.indexOf(":") > -1)
					|| (profile.indexOf("\"") > -1) || (profile.indexOf("'") > -1) || (profile.indexOf("<") > -1)
					|| (profile.indexOf(",") > -1) || (profile.indexOf(">") > -1) || (profile.indexOf(".") > -1)
					|| (profile.indexOf("?") > -1) || (profile.indexOf("/") > -1)) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.invCharMsg"), //$NON-NLS-1$
						MessagesGui.getString("EmailNotify.invCharInstrMsg"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
				return false;
			} else {
				// createNewFile returns true only when it made the file, meaning no profiles exist
				// yet and no duplicate is possible.
				boolean firstTime = new File(Paths.EMAIL_SERVER_PROFILES_FILEPATH).createNewFile();
				if (firstTime) { // first time, no need to check rest
					return true;
				}
				props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
				Enumeration<?> enumer = props.propertyNames();
				while (enumer.hasMoreElements()) {
					String key = (String) enumer.nextElement();
					// Compares against the values of the profile_ marker keys with String.equals,
					// so Work and work count as different names.
					if (key.startsWith("profile_")) { // 8 characters
						String value = props.getProperty(key);
						if (value.equals(profile)) {
							return false;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		// Also reached after any exception, so a file that cannot be read lets the name through.
		return true;
	}

	/**
	 * Load the startup data before anyone hits the combo
	 */
	private void loadStartupData() {
		try {
			// Names appear in the order getEmailProfileList returns them.
			ArrayList<String> list = getEmailProfileList();
			for (int i = 0; i < list.size(); i++) {
				profileBox.addItem(list.get(i));
			}
			// load last selected at startup
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			// Null when the file has no last_profile entry, for example before any profile was
			// saved.
			String profile = props.getProperty("last_profile");
			// With a null name the lookups fall back to their defaults, and props.put at the end
			// of loadProfileData throws on the null value; that is caught and logged there, so the
			// file is not rewritten.
			loadProfileData(profile);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * List the names of the saved email profiles
	 */
	public static ArrayList<String> getEmailProfileList() {
		// Collects the value of every profile_ key; the order is that of the Properties
		// enumeration, not the order the profiles were saved in.
		ArrayList<String> list = new ArrayList<String>();
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			// Creates an empty file when none exists and returns an empty list in that case.
			boolean firstTime = new File(Paths.EMAIL_SERVER_PROFILES_FILEPATH).createNewFile();
			if (firstTime) { // first time, no need to check rest
				return list;
			}
			props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			// check stuff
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
	 * Load the profile data into the fields
	 */
	void loadProfileData(String profile) {
		// Fills every field from the <profile>_ keys, with empty text as the default and 25 for
		// the port, then records the profile as last_profile.
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			serverText.setText(props.getProperty(profile + "_host", "")); //$NON-NLS-1$
			usernameText.setText(props.getProperty(profile + "_username", "")); //$NON-NLS-1$
			String password = props.getProperty(profile + "_password", ""); //$NON-NLS-1$
			// Values starting with *** are the encoded form; others are shown as stored.
			if (password.startsWith("***")) { // encrypted
				password = PasswordEncDec.decodePassword(password);
			}
			passwordText.setText(password);
			// Changing the selection runs itemStateChanged, which resets the port and, for no
			// authentication, clears the username set just above.
			authenticateBox.setSelectedItem(Messages.getString(props.getProperty(profile + "_authenticateType", //$NON-NLS-1$
					Messages.getString("EmailCode.NO_AUTHENTICATION")))); //$NON-NLS-1$
			// Set after the authentication box so the saved port replaces the default that
			// itemStateChanged just wrote.
			portText.setText(props.getProperty(profile + "_port", "25")); //$NON-NLS-1$ //$NON-NLS-2$
			encodingBox.setSelectedItem(Messages.getString(props.getProperty(profile + "_encoding", "default"))); //$NON-NLS-1$
			popText.setText(props.getProperty(profile + "_popHostName", "")); //$NON-NLS-1$
			senderText.setText(props.getProperty(profile + "_senderName", ""));
			senderEmailText.setText(props.getProperty(profile + "_senderEmail", ""));
			// Even viewing a profile rewrites the file, making that profile the one shown at the
			// next startup.
			props.put("last_profile", profile);
			UtilityMethods.saveProperties(props, Paths.EMAIL_SERVER_PROFILES_FILEPATH, "Email_Profiles"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Save this profile and its data
	 */
	private void saveData() {
		try {
			// Throws when nothing is selected or typed; the exception is caught and logged with no
			// message to the user.
			String profile = profileBox.getSelectedItem().toString();
			if (profile.equals("")) { // $NON-NLS-1$
				JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailNotify.proNameReq"), //$NON-NLS-1$
						MessagesGui.getString("EmailNotify.proNameReq"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
				return;
			}
			saveHostProfile(profile);
			JOptionPane.showMessageDialog(null,
					MessagesGui.getString("EmailNotify.saveProMsg"), //$NON-NLS-1$
					MessagesGui.getString("EmailNotify.savedMsg"), //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Reads every field of the form and hands the values to addEmailProfile under the given name.
	 */
	private void saveHostProfile(String profile) {
		try {
			String host = serverText.getText();
			String port = portText.getText();
			String sender = senderText.getText();
			String senderEmail = senderEmailText.getText();
			String popHost = popText.getText();
			String authenticate = authenticateBox.getSelectedItem().toString();
			// Stores the message key rather than the display string, so loadProfileData can turn
			// it back with Messages.getString.
			authenticate = Messages.getKey(authenticate); // get right code
			String encoding = encodingBox.getSelectedItem().toString();
			String username = usernameText.getText();
			String password = new String(passwordText.getPassword());
			if (SettingsWindow.encryptPasswords().equals("true")) {
				password = PasswordEncDec.encryptPassword(password);
			}
			addEmailProfile(profile, host, port, sender, senderEmail, authenticate, popHost, username, password,
					encoding);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Writes the profile_ marker and all nine <profile>_ keys, replacing any earlier values under
	 * the same name, and also makes the profile last_profile; for profile work the keys are
	 * profile_work, work_host, work_port and so on.
	 */
	public static void addEmailProfile(String profile, String host, String port, String sender, String senderEmail,
			String authenticate, String popHost, String username, String password, String encoding) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			String key = "profile_" + profile;
			String value = profile;
			props.put(key, value);
			key = "last_profile";
			value = profile;
			props.put(key, value);
			key = profile + "_host";
			value = host;
			props.put(key, value);
			key = profile + "_port";
			value = port;
			props.put(key, value);
			key = profile + "_senderName";
			value = sender;
			props.put(key, value);
			key = profile + "_senderEmail";
			value = senderEmail;
			props.put(key, value);
			key = profile + "_popHostName";
			value = popHost;
			props.put(key, value);
			key = profile + "_authenticateType";
			value = authenticate;
			props.put(key, value);
			key = profile + "_encoding";
			value = encoding;
			props.put(key, value);
			key = profile + "_username";
			value = username;
			props.put(key, value);
			key = profile + "_password";
			value = password;
			if (SettingsWindow.encryptPasswords().equals("true")) {
				value = PasswordEncDec.encryptPassword(value);
			}
			props.put(key, value);
		
			// The file is rewritten whole from the loaded Properties, so keys of other profiles
			// are kept.
			UtilityMethods.saveProperties(props, Paths.EMAIL_SERVER_PROFILES_FILEPATH, "Email_Profiles");
		} catch (Exception e) {
			Log.debug(e);
			// A null argument makes props.put throw; the exception is logged and printed, and the
			// file is left unsaved.
			System.out.println(e.toString());
		}
	}

	/**
	 * Delete this profile
	 */
	private void deleteProfile() {
		// Moves the selection off the doomed item, removes it from the box, points last_profile at
		// the new selection when needed, then drops the profile's keys from the file.
		try {
			int size = profileBox.getItemCount();
			if (size == 0) {
				return;
			}
			int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), //$NON-NLS-1$
					MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
			// Anything but an explicit Yes stops the delete, including closing the dialog
			// (CLOSED_OPTION).
			if (del != JOptionPane.YES_OPTION) {
				return;
			}
			String profile = profileBox.getSelectedItem().toString();
			int ind = profileBox.getSelectedIndex();
			// Example with three items: deleting index 2 selects index 0 first, and deleting index
			// 0 selects index 1, so the selection never rests on the item being removed.
			if (ind != 0) {
				profileBox.setSelectedIndex(0);
			}
			if (ind == 0 && size > 1) {
				profileBox.setSelectedIndex(1);
			}
			// Removal by value; with the box empty afterwards the selection is null, which the
			// next check guards against.
			profileBox.removeItem(profile);
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			String lastProfile = props.getProperty("last_profile");
			// last_profile can be absent from the file, in which case nothing is replaced here.
			if (profile.equals(lastProfile) && profileBox.getItemCount() > 0) {
				lastProfile = profileBox.getSelectedItem().toString();
				props.put("last_profile", lastProfile);
			}
			UtilityMethods.saveProperties(props, Paths.EMAIL_SERVER_PROFILES_FILEPATH, "Email_Profiles");
			// This runs after the file with the new last_profile has been saved, and it reloads
			// that file, so a remaining profile saved as last_profile is kept.
			deleteEmailProfile(profile);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Removes the marker key and the nine data keys of one profile; names with no keys leave the
	 * content unchanged, though the file is still written back.
	 */
	public static void deleteEmailProfile(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			String key = "profile_" + profile;
			props.remove(key);
			key = profile + "_host";
			props.remove(key);
			key = profile + "_port";
			props.remove(key);
			key = profile + "_username";
			props.remove(key);
			key = profile + "_password";
			props.remove(key);
			key = profile + "_authenticateType";
			props.remove(key);
			key = profile + "_encoding";
			props.remove(key);
			key = profile + "_popHostName";
			props.remove(key);
			key = profile + "_senderName";
			props.remove(key);
			key = profile + "_senderEmail";
			props.remove(key);
			// The remembered profile is dropped only when it is the one being deleted.
			if (profile.equals(props.getProperty("last_profile"))) {
				props.remove("last_profile");
			}
			UtilityMethods.saveProperties(props, Paths.EMAIL_SERVER_PROFILES_FILEPATH, "Email_Profiles");
		} catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Returns the empty string when last_profile is absent or the file cannot be loaded.
	 */
	public static String getLastSelectedProfile() {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			return props.getProperty("last_profile", "");
		} catch (Exception e) {
			Log.debug(e);
			return "";
		}
	}

	/*
	 * Set the default port for the selected authentication method
	 */
	public void itemStateChanged(ItemEvent event) {
		// Only SELECTED events count, since a change also fires a DESELECTED event for the
		// previous item.
		if (event.getStateChange() == ItemEvent.SELECTED) {
			String method = event.getItem().toString();
			if (method.equals(Messages.getString("EmailCode.NO_AUTHENTICATION"))) {
				// No authentication needs no login name, so any username shown is cleared.
				usernameText.setText(""); // wipe out possible username
				portText.setText("25"); //$NON-NLS-1$
			} else if (method.equals(Messages.getString("EmailCode.SMTP_AUTHENTICATION"))) {
				portText.setText("25"); //$NON-NLS-1$
			} else if (method.equals(Messages.getString("EmailCode.JAVA_AUTHENTICATION"))) {
				portText.setText("25"); //$NON-NLS-1$
			} else if (method.equals(Messages.getString("EmailCode.POP_AUTHENTICATION"))) {
				portText.setText("25"); //$NON-NLS-1$
			} else if (method.equals(Messages.getString("EmailCode.TLS_AUTHENTICATION"))) {
				// 587 is the standard SMTP submission port used with STARTTLS.
				portText.setText("587"); //$NON-NLS-1$
			} else if (method.equals(Messages.getString("EmailCode.SSL_AUTHENTICATION"))) {
				// 465 is the standard port for SMTP over an implicit SSL/TLS connection.
				portText.setText("465"); //$NON-NLS-1$
			}
		}
	}
}
