package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Sets the password that PasswordManager asks for before it shows the password files. It is kept
 * encrypted in the password manager settings file; an empty password means no question.
 */
public class PasswordManagerPassword extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private static String PASSWORD_KEY = "PASSWORD_MANAGER_PASSWORD";
	JButton cancelButton, setPwdButton, clearPwdButton;
	JPasswordField enterText, confirmText;

	public PasswordManagerPassword(Frame f) {
		super(f, MessagesGui.getString("PasswordManager.setPwdManPwdBut"), true);
		getContentPane().setLayout(new BorderLayout(10, 10));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		setPwdButton = new JButton(MessagesGui.getString("AdminPassword.setPwd"));
		clearPwdButton = new JButton(MessagesGui.getString("AdminPassword.clearPwd"));
		enterText = new JPasswordField(10);
		confirmText = new JPasswordField(10);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(setPwdButton);
		buttonPanel.add(clearPwdButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.NORTH);

		JPanel fieldsPanel = new JPanel(new GridLayout(2, 2, 5, 5));
		fieldsPanel.add(new JLabel(MessagesGui.getString("AdminPassword.enterPwdLabel"), JLabel.LEFT));
		fieldsPanel.add(enterText);
		fieldsPanel.add(new JLabel(MessagesGui.getString("AdminPassword.confirmPwdLabel"), JLabel.LEFT));
		fieldsPanel.add(confirmText);
		getContentPane().add(fieldsPanel, BorderLayout.CENTER);

		setPwdButton.addActionListener(this);
		clearPwdButton.addActionListener(this);
		cancelButton.addActionListener(this);
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent ae) {
		Object src = ae.getSource();
		if (src == cancelButton)
			dispose();
		else if (src == setPwdButton)
			setPwd();
		else if (src == clearPwdButton) {
			setPasswordManagerPassword("");
			dispose();
		}
	}

	private void setPwd() {
		String pwd = new String(enterText.getPassword()).trim();
		if (pwd.equals("")) {
			JOptionPane.showMessageDialog(this, MessagesGui.getString("AdminPassword.pwdReqMsg"),
				MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (!pwd.equals(new String(confirmText.getPassword()).trim())) {
			JOptionPane.showMessageDialog(this, MessagesGui.getString("AdminPassword.notMatchMsg"),
				MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		setPasswordManagerPassword(PasswordEncDec.encryptPassword(pwd));
		dispose();
	}

	private static void setPasswordManagerPassword(String password) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.PASSWORDS_SETTINGS_FILEPATH);
			props.put(PASSWORD_KEY, password);
			UtilityMethods.saveProperties(props, Paths.PASSWORDS_SETTINGS_FILEPATH, "");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/** The stored (encrypted) password, or "" when none is set. */
	public static String getPasswordManagerPassword() {
		Properties props = UtilityMethods.loadProperties(Paths.PASSWORDS_SETTINGS_FILEPATH);
		return props.getProperty(PASSWORD_KEY, "");
	}
}
