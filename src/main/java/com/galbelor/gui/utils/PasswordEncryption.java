/*
 * Shows a non-modal dialog where the user views and replaces the key stored under
 * StringEncrypter.JAVA_KEY in the password-encryption settings file. The constructor builds the
 * layout, fills the field through load() and shows the dialog. Save runs save(), which checks the
 * key length, rewrites the front panel settings file, calls setKey() to store the field's text and
 * closes the dialog.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.StringEncrypter;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PasswordEncryption extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	JButton applyButton, helpButton;
	JLabel keyLabel;
	/**
	 * Static so the static setKey() can read it; each new dialog replaces it, so setKey() needs a
	 * dialog built first and reads the most recent one.
	 */
	static JTextField keyText;
	private static String propFileHeader = "SETTINGS"; // file header

	/** Constructor */
	public PasswordEncryption(JFrame f) {
		
		super(f, MessagesGui.getString("Automize.passwordEncryption"), false);
		
		setBounds(new Rectangle(0, 0, 500, 500));
		getContentPane().setLayout(new GridLayout(4, 1, 1, 1));

		applyButton = new JButton(MessagesGui.getString("All.save"));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		keyLabel = new JLabel("Java Key");
		// Starts as "default", which save() accepts without a length check; load() overwrites it
		// when StringEncrypter.getKey() succeeds.
		keyText = new JTextField("default", 25);

		JPanel p5c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5c.add(keyLabel);
		p5c.add(keyText);

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p6.add(applyButton);
		p6.add(helpButton);
		p6.add(new FeedBack(this.getClass().getName()).getButton());
		
		getContentPane().add(p6);
		getContentPane().add(p5c);
		getContentPane().add(new JLabel("IMPORTANT: Read the help file before changing anything"));
		
		applyButton.addActionListener(this);
		helpButton.addActionListener(this);

		pack();
		GuiUtils.centerMe(this);
		load();
		setVisible(true);
		
		new HelpFile(this);

	}

	/** Action handler */
	public void actionPerformed(ActionEvent ae) {
		// Buttons are told apart by their localized labels, so these lookups must use the same
		// message keys as the button constructors.
		String cmd = ae.getActionCommand();
		if (cmd.equals(MessagesGui.getString("All.save")))
			save();
		else if (cmd.equals(MessagesGui.getString("All.help")))
			new HelpFile(this.getTitle());
	}

	/** Load the existing Key */
	private void load() {
		try {
			keyText.setText(StringEncrypter.getKey());
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}

	/** Save the properties to disk */
	private void save() {
		try {
			String key = keyText.getText();
			// Only a non-empty key other than "default" is length-checked: "default" and "" pass,
			// while "abc" (3 characters) is refused and the dialog stays open.
			if (!key.equals("default") && !key.equals("") && key.length() < 24) {
				JOptionPane.showMessageDialog(this, "key should be more than 24 characters");
				return;
			}
			Properties props = UtilityMethods.loadProperties(Paths.FRONT_PANEL_SETTINGS_FILEPATH);
			UtilityMethods.saveProperties(props, Paths.FRONT_PANEL_SETTINGS_FILEPATH, propFileHeader);
			setKey();
			this.dispose();
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}
	

	public static void setKey(){
		// Loads the existing properties first so only the JAVA_KEY entry changes; the key name
		// also serves as the file header.
		Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PASSWORDS_SETTINGS_FILEPATH);
		props.put(StringEncrypter.JAVA_KEY, keyText.getText());
		UtilityMethods.saveProperties(props, Paths.ENCRYPT_PASSWORDS_SETTINGS_FILEPATH, StringEncrypter.JAVA_KEY);
	}

}
