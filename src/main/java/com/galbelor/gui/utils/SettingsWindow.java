package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Program settings window. Every choice is stored as its message key (for example
 * "SettingsWindow.iconWindow") in the front panel settings file, and the static getters read that
 * file on each call, so a saved value holds for the next start (the look and feel and the startup
 * window take effect then).
 */
public class SettingsWindow extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	public static final String GALBELOR_ENCRYPTION = "SettingsWindow.galbelorEncryption";
	public static final String JAVA_ENCRYPTION = "SettingsWindow.javaEncryption";

	private static String propFileHeader = "SETTINGS";
	private static String STARTUP_WINDOW_KEY = "STARTUP_WINDOW";
	private static String LOOK_FEEL_KEY = "LOOK_FEEL";
	private static String ICON_LOCATION_KEY = "ICON_LOCATION";
	private static String HELP_VIEWER_KEY = "HELP_VIEWER";
	private static String SYSTEM_BROWSER_KEY = "USE_SYSTEM_BROWSER";
	private static String ENCRYPT_PASSWORDS_KEY = "ENCRYPT_PASSWORDS";
	private static String ENCRYPTION_METHOD_KEY = "ENCRYPTION_METHOD";
	private static String SECOND_HELP_LANGUAGE_KEY = "SECOND_HELP_LANGUAGE";

	// The stored values; the boxes show their translations in the same order.
	static String[] startupKeys = { "SettingsWindow.normalWindow", "SettingsWindow.minimizedWindow", "SettingsWindow.iconWindow" };
	static String[] lookKeys = { "SettingsWindow.defaultLook", "SettingsWindow.metalLook", "SettingsWindow.nimbusLook",
		"SettingsWindow.motifLook", "SettingsWindow.windowsLook" };
	static String[] iconKeys = { "SettingsWindow.center", "SettingsWindow.topLeft", "SettingsWindow.topRight",
		"SettingsWindow.bottomLeft", "SettingsWindow.bottomRight", "SettingsWindow.systemTray" };
	static String[] helpKeys = { "SettingsWindow.javaHelp", "SettingsWindow.htmlHelp", "SettingsWindow.browserHelp" };
	static String[] encryptionKeys = { GALBELOR_ENCRYPTION, JAVA_ENCRYPTION };

	JButton cancelButton, applyButton, helpButton;
	JComboBox startupBox, lookBox, iconBox, helpBox, encryptionBox;
	JCheckBox browserCheck, encryptCheck;

	public SettingsWindow(Frame f) {
		super(f, MessagesGui.getString("Automize.settingsWindow"), false);
		setBounds(new Rectangle(0, 0, 450, 350));
		getContentPane().setLayout(new BorderLayout(10, 10));

		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		helpButton = new JButton(MessagesGui.getString("All.help"));

		startupBox = new JComboBox(translate(startupKeys));
		lookBox = new JComboBox(translate(lookKeys));
		iconBox = new JComboBox(translate(iconKeys));
		helpBox = new JComboBox(translate(helpKeys));
		encryptionBox = new JComboBox(translate(encryptionKeys));
		browserCheck = new JCheckBox(MessagesGui.getString("SettingsWindow.useSystemBrowser"));
		encryptCheck = new JCheckBox(MessagesGui.getString("SettingsWindow.encryptPasswords"));

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(p1, BorderLayout.NORTH);

		JPanel p2 = new JPanel(new GridLayout(7, 2, 5, 5));
		p2.add(new JLabel(MessagesGui.getString("SettingsWindow.startupWindowLabel"), JLabel.RIGHT));
		p2.add(startupBox);
		p2.add(new JLabel(MessagesGui.getString("SettingsWindow.lookFeelLabel"), JLabel.RIGHT));
		p2.add(lookBox);
		p2.add(new JLabel(MessagesGui.getString("SettingsWindow.iconLocationLabel"), JLabel.RIGHT));
		p2.add(iconBox);
		p2.add(new JLabel(MessagesGui.getString("SettingsWindow.helpViewerLabel"), JLabel.RIGHT));
		p2.add(helpBox);
		p2.add(new JLabel(""));
		p2.add(browserCheck);
		p2.add(new JLabel(""));
		p2.add(encryptCheck);
		p2.add(new JLabel(MessagesGui.getString("SettingsWindow.encryptionMethodLabel"), JLabel.RIGHT));
		p2.add(encryptionBox);
		getContentPane().add(p2, BorderLayout.CENTER);

		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);

		load();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	}

	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		if (cmd.equals(MessagesGui.getString("All.cancel")))
			dispose();
		else if (cmd.equals(MessagesGui.getString("All.save")))
			save();
		else if (cmd.equals(MessagesGui.getString("All.help")))
			new HelpFile(MessagesGui.getString("Automize.settingsWindow"));
	}

	private static Object[] translate(String[] keys) {
		Object[] items = new Object[keys.length];
		for (int i = 0; i < keys.length; i++)
			items[i] = MessagesGui.getString(keys[i]);
		return items;
	}

	// A stored value that is not among the keys (such as "notSet") selects the first item.
	private static int indexOf(String[] keys, String value) {
		for (int i = 0; i < keys.length; i++)
			if (keys[i].equals(value)) return i;
		return 0;
	}

	void load() {
		startupBox.setSelectedIndex(indexOf(startupKeys, getStartupWindow()));
		lookBox.setSelectedIndex(indexOf(lookKeys, getLookFeel()));
		iconBox.setSelectedIndex(indexOf(iconKeys, getIconLocation()));
		helpBox.setSelectedIndex(indexOf(helpKeys, getHelpViewer()));
		encryptionBox.setSelectedIndex(indexOf(encryptionKeys, getEncryptionMethod()));
		browserCheck.setSelected(useSystemBrowser());
		encryptCheck.setSelected(encryptPasswords().equals("true"));
	}

	void save() {
		try {
			// The other values in the file (window size, backup dialog) are kept.
			Properties props = UtilityMethods.loadProperties(Paths.FRONT_PANEL_SETTINGS_FILEPATH);
			props.put(STARTUP_WINDOW_KEY, startupKeys[startupBox.getSelectedIndex()]);
			props.put(LOOK_FEEL_KEY, lookKeys[lookBox.getSelectedIndex()]);
			props.put(ICON_LOCATION_KEY, iconKeys[iconBox.getSelectedIndex()]);
			props.put(HELP_VIEWER_KEY, helpKeys[helpBox.getSelectedIndex()]);
			props.put(ENCRYPTION_METHOD_KEY, encryptionKeys[encryptionBox.getSelectedIndex()]);
			props.put(SYSTEM_BROWSER_KEY, Boolean.toString(browserCheck.isSelected()));
			props.put(ENCRYPT_PASSWORDS_KEY, Boolean.toString(encryptCheck.isSelected()));
			UtilityMethods.saveProperties(props, Paths.FRONT_PANEL_SETTINGS_FILEPATH, propFileHeader);
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	private static String get(String key, String defaultValue) {
		Properties props = UtilityMethods.loadProperties(Paths.FRONT_PANEL_SETTINGS_FILEPATH);
		return props.getProperty(key, defaultValue);
	}

	public static String getStartupWindow() {
		return get(STARTUP_WINDOW_KEY, "SettingsWindow.normalWindow");
	}

	public static String getLookFeel() {
		return get(LOOK_FEEL_KEY, "SettingsWindow.defaultLook");
	}

	/** "notSet" until the user picks a place; Iconify centres the icon then. */
	public static String getIconLocation() {
		return get(ICON_LOCATION_KEY, "notSet");
	}

	public static String getHelpViewer() {
		return get(HELP_VIEWER_KEY, "SettingsWindow.javaHelp");
	}

	public static boolean useSystemBrowser() {
		return get(SYSTEM_BROWSER_KEY, "false").equals("true");
	}

	/** "true" or "false", as the profile windows compare it. */
	public static String encryptPasswords() {
		return get(ENCRYPT_PASSWORDS_KEY, "true");
	}

	public static String getEncryptionMethod() {
		return get(ENCRYPTION_METHOD_KEY, GALBELOR_ENCRYPTION);
	}

	public static String getSecondHelpLanguageCode() {
		return get(SECOND_HELP_LANGUAGE_KEY, "en");
	}

	public static void setSecondHelpLanguageCode(String languageCode) {
		Properties props = UtilityMethods.loadProperties(Paths.FRONT_PANEL_SETTINGS_FILEPATH);
		props.put(SECOND_HELP_LANGUAGE_KEY, languageCode);
		UtilityMethods.saveProperties(props, Paths.FRONT_PANEL_SETTINGS_FILEPATH, propFileHeader);
	}
}
