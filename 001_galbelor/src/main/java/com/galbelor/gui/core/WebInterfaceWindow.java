/*
 * Builds a non-modal dialog where the user sets a web interface password, sees the browser address
 * for the interface and enters a registration key, all kept in the properties file at
 * Paths.WEB_INTERFACE_SETTINGS_FILEPATH. The constructor lays out the rows, fills the fields
 * through load and then shows the dialog; Save writes the fields back through save and refreshes
 * the address. The static helpers reread that same file on every call, so other code can ask about
 * password use, the stored password, registration and trial state without opening the window.
 * Reading the trial expiry can write to the file, because the first read that finds none stores
 * one thirty days ahead.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.SettingsWindow;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Setting Page for configuring Web Interface along with the RegistrationKey
 */
public class WebInterfaceWindow extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	JButton applyButton;
	JButton helpButton;
	JPasswordField passwordText;
	JCheckBox usePasswordCheck;
	JLabel keyLabel;
	JTextField keyText;
	JTextField urlText;
	private static String propFileHeader = "SETTINGS";
	private static String usePasswordKey = "USE_PASSWORD";
	private static String passwordKey = "PASSWORD";
	/**
	 * The trial expiry is stored under this key as epoch milliseconds in decimal text.
	 */
	private static String expiryDateKey = "PASSWORD_SEED";
	private static String regKey = "REGISTRATION_KEY";
	/**
	 * A stored key counts as registered only when it equals this string exactly, case included;
	 * save and isRegistered both compare against it.
	 */
	private static String KEY = "REGISTRATION-KEY-PLACEHOLDER";
	public static String title = "Web Interface";

	/**
	 * Constructor
	 * 
	 * @param frame
	 */
	public WebInterfaceWindow(JFrame frame) {
		// The false argument makes the dialog non-modal, so the parent frame stays usable while it
		// is open.
		super(frame, title, false);
		/* using all the buttons/panel.... */
		setBounds(new Rectangle(0, 0, 500, 500));
		// Six rows in one column, matching the six components added to the content pane below,
		// placed top to bottom in the order they are added.
		getContentPane().setLayout(new GridLayout(6, 1, 1, 1));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		passwordText = new JPasswordField(20);
		usePasswordCheck = new JCheckBox("Password protect web interface");
		keyLabel = new JLabel("Registration Key");
		keyText = new JTextField("default", 25);
		keyText.addMouseListener(new CopyPasteClipboard(keyText));
		urlText = new JTextField(45);
		// The address is built from the file on disk before load runs, so it reflects the saved
		// password flag, not the checkbox.
		urlText.setText(getURLString());
		urlText.setEditable(false);
		urlText.addMouseListener(new CopyPasteClipboard(urlText));

		/* setting up all the panels */
		JPanel urlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		urlPanel.add(new JLabel("Web Interface Address"));
		urlPanel.add(urlText);
		JPanel passwordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		passwordPanel.add(usePasswordCheck);
		passwordPanel.add(passwordText);
		JPanel keyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		keyPanel.add(keyLabel);
		keyPanel.add(keyText);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());

		/* add to main pane */
		getContentPane().add(buttonPanel);
		getContentPane().add(passwordPanel);
		getContentPane().add(
				new JLabel(
						"IMPORTANT:  Please use alphabets and numerals ONLY for the Password"));
		getContentPane().add(urlPanel);
		getContentPane().add(keyPanel);
		// This line is computed once here and is not refreshed after a save.
		getContentPane().add(new JLabel(getRegistrationString()));

		/* listening for button events */
		applyButton.addActionListener(this);
		helpButton.addActionListener(this);

		/* showing the dialog... */
		pack();
		GuiUtils.centerMe(this);
		// If load fails, the fields keep their constructor values, such as "default" in the key
		// field.
		load();
		setVisible(true);
		new HelpFile(this);
	}

	/**
	 * Returns Registration String describing key expires date
	 * 
	 */
	private String getRegistrationString() {
		/* let the user use the web interface in enterprise for free */
		if (Programs.getProgram().equals("Automize")
				&& Programs.getEdition().equals("Enterprise")) {
			// This case must come first: the trial branch below would otherwise read and possibly
			// create an expiry entry in the file.
			return "Automize Enterprise : No Registration Key Required";
		}
		if (isRegistered()) {
			return "Web Interface module is Registered";
		} else if (isTrialExpired()) {
			return "Trial period for Web Interface module is expired";
		} else {
			// Reaching here means isTrialExpired has already run getExpiryDate, so an expiry is
			// stored by now; text that is not a number makes Long.parseLong throw
			// NumberFormatException.
			String time = getExpiryDate();
			long expiryMillis = Long.parseLong(time);
			Date expiryDate = new Date(expiryMillis);
			return new StringBuilder("Trial period for Web Interface module ")
					.append("expires on: ")
					.append(DateFormat.getDateTimeInstance().format(expiryDate))
					.toString();
		}
	}

	/**
	 * Returns a Address for the web interface to be used by browser
	 * 
	 */
	private String getURLString() {
		String urlString = "http://";
		String ip;
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return "Local IP address cannot be determined!";
		}
		String port = Integer.toString(Engine.getEnginePort());
		urlString = new StringBuilder(urlString).append(ip).append(":")
				.append(port).toString();
		if (getUsingPassword().equals("true")) {
			urlString = new StringBuilder(urlString).append("/")
					.append(Programs.getProgram()).append("&pwd=enter_password")
					.toString();
		}
		return urlString;
	}

	/**
	 * Main method where all actions are holded
	 */
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		// Buttons are matched by their localized labels, since a JButton's action command defaults
		// to its text.
		if (cmd.equals(MessagesGui.getString("All.save"))) {
			save();
		} else if (cmd.equals(MessagesGui.getString("All.help"))) {
			new HelpFile(this.getTitle());
		}
	}

	/**
	 * Method to load the saved data
	 */
	private void load() {
		try {
			Properties props = UtilityMethods
					.loadProperties(Paths.WEB_INTERFACE_SETTINGS_FILEPATH);
			// A missing entry leaves the box checked here, while getUsingPassword reports "false"
			// for the same missing entry.
			usePasswordCheck.setSelected(new Boolean(props.getProperty(
					usePasswordKey, "true")));
			// The stored text is shown as is, so a password encrypted at save time appears in its
			// encrypted form.
			passwordText.setText(props.getProperty(passwordKey, ""));
			keyText.setText(props.getProperty(regKey, ""));
		} catch (RuntimeException e) {
			// Any runtime failure, including a null result from loadProperties, is only logged.
			Log.debug(e);
		}

	}

	/**
	 * Method to save the data in the settings file
	 */
	private void save() {
		try {
			String key = keyText.getText();
			// A non-empty key other than KEY only shows a warning; the save still goes on and
			// stores that key.
			if (!key.equals(KEY) && !key.equals("")) {
				JOptionPane.showMessageDialog(this,
						"Incorrect Registration key");
			}
			String pwd = new String(passwordText.getPassword());
			// A checked box with an empty password stops the save before anything is written.
			if (usePasswordCheck.isSelected() && pwd.length() == 0) {
				JOptionPane.showMessageDialog(this, "Password is required");
				return;
			}
			// The file is reloaded and updated in place, so other entries such as the trial expiry
			// survive the rewrite.
			Properties props = UtilityMethods
					.loadProperties(Paths.WEB_INTERFACE_SETTINGS_FILEPATH);
			props.put(usePasswordKey, new Boolean(usePasswordCheck
					.isSelected()).toString());
			// Encryption follows the global setting read at save time, not a per-window choice.
			if (SettingsWindow.encryptPasswords().equals("true")) {
				pwd = PasswordEncDec.encryptPassword(pwd);
			}
			props.put(passwordKey, pwd);
			props.put(regKey, keyText.getText());
			UtilityMethods.saveProperties(props,
					Paths.WEB_INTERFACE_SETTINGS_FILEPATH, propFileHeader);
			JOptionPane.showMessageDialog(this, "Settings Saved");
			// The address is rebuilt because the password flag just saved decides whether the path
			// suffix is added.
			urlText.setText(getURLString());
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}

	/**
	 * Used to return the status of the usepassword setting
	 */
	public static String getUsingPassword() {
		Properties props = UtilityMethods
				.loadProperties(Paths.WEB_INTERFACE_SETTINGS_FILEPATH);
		if (props == null) {
			// No readable file means password use is reported as off.
			return "false";
		}
		return props.getProperty(usePasswordKey, "false");
	}

	/**
	 * Used to return the Password stored in the properties file
	 */
	public static String getPassword() {
		Properties props = UtilityMethods
				.loadProperties(Paths.WEB_INTERFACE_SETTINGS_FILEPATH);
		if (props == null) {
			return "";
		}
		// The stored value, or an empty string when the entry is missing, is passed through
		// decodePassword before it is returned.
		return PasswordEncDec.decodePassword(props.getProperty(passwordKey, ""));
	}

	/**
	 * Used to return the Expiring date of the trial version
	 */
	public static String getExpiryDate() {
		Properties props = UtilityMethods
				.loadProperties(Paths.WEB_INTERFACE_SETTINGS_FILEPATH);
		if (props == null) {
			// A missing file or entry starts a new trial, so this getter can write to disk.
			return setExpiryDate();
		}
		String expiryDate = props.getProperty(expiryDateKey);
		if (expiryDate == null) {
			return setExpiryDate();
		}
		return expiryDate;
	}

	/**
	 * stores a new trial expiry date 30 days from now
	 */
	private static String setExpiryDate() {
		Calendar now = Calendar.getInstance();
		// For example, a call on the 10th of a month stores the same time of day on the 10th of
		// the next month when that month has 30 days.
		now.add(Calendar.DATE, 30);
		String expiryDate = Long.toString(now.getTime().getTime());
		Properties props = UtilityMethods
				.loadProperties(Paths.WEB_INTERFACE_SETTINGS_FILEPATH);
		if (props == null) {
			// With no existing file, the saved properties hold only the expiry entry.
			props = new Properties();
		}
		props.put(expiryDateKey, expiryDate);
		UtilityMethods.saveProperties(props,
				Paths.WEB_INTERFACE_SETTINGS_FILEPATH, propFileHeader);
		return expiryDate;
	}

	/**
	 * check if trial is expired or not
	 */
	public static boolean isTrialExpired() {
		String time = getExpiryDate();
		long expiryMillis = Long.parseLong(time);
		Date expiryDate = new Date(expiryMillis);
		Calendar expiryCal = Calendar.getInstance();
		expiryCal.setTime(expiryDate);
		Calendar now = Calendar.getInstance();
		// The comparison is strict, so a current time equal to the stored millisecond still counts
		// as not expired.
		if (now.after(expiryCal)) {
			/* currentDate is after expiryDate */
			return true;
		} else {
			/* either currentDate and expiryDate are equal or currentDate is before expiryDate */
			return false;
		}
	}

	/**
	 * Used to return the if the service key is registered or not
	 */
	public static boolean isRegistered() {
		Properties props = UtilityMethods
				.loadProperties(Paths.WEB_INTERFACE_SETTINGS_FILEPATH);
		if (props == null) {
			return false;
		}
		String key = props.getProperty(regKey, "");
		// An exact match of the saved key registers the module regardless of program or edition.
		if (key.equals(KEY)) {
			return true;
		} else {
			if (Programs.getProgram().equals("Automize")
					&& Programs.getEdition().equals("Enterprise")) {
				// Automize Enterprise counts as registered whatever key is stored, as long as the
				// file can be loaded.
				return true;
			}
			return false;
		}
	}

}
