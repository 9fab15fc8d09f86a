/*
 * Shows a modal dialog for editing the HTTP proxy settings held statically by WebTask.
 * loadSettings copies WebTask's current values into the fields, and the use-proxy checkbox enables
 * or disables the server and port fields through selectedProxy. save writes every field back to
 * WebTask before closing, while cancel closes without writing.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.mods.http.WebTask;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class BrowserDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton applyButton;
	JLabel serverLabel;
	JLabel portLabel;
	JLabel userLabel;
	JLabel passwordLabel;
	JLabel authenticateLabel;
	JTextField serverText;
	JTextField portText;
	JTextField userText;
	JPasswordField passwordText;
	JCheckBox proxyCheck;


	public BrowserDialog(JFrame f) {
		// The final true makes the dialog modal, so setVisible below blocks until the dialog is
		// disposed.
		super(f, MessagesGui.getString("BrowserDialog.proxySettings"), true); 

		setBounds(new Rectangle(0, 0, 300, 200));
		getContentPane().setLayout(new BorderLayout(10,10));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		serverLabel = 
			new JLabel(MessagesGui.getString("Web.proxyServerLabel"),
					SwingConstants.RIGHT);
		portLabel = 
			new JLabel(MessagesGui.getString("All.portLabel"),
					SwingConstants.RIGHT);
		userLabel = 
			new JLabel(MessagesGui.getString("All.userLabel"), SwingConstants.RIGHT);
		passwordLabel = 
			new JLabel(MessagesGui.getString("All.passwordLabel"), SwingConstants.RIGHT);
		authenticateLabel =
			new JLabel(MessagesGui.getString("Web.authenticateLabel"), SwingConstants.LEFT);
		proxyCheck = new JCheckBox(MessagesGui.getString("Web.useProxy")); 
		serverText = new JTextField(25);
		serverText.addMouseListener(new CopyPasteClipboard(serverText));
		portText = new JTextField(5);
		userText = new JTextField(15);
		userText.addMouseListener(new CopyPasteClipboard(userText));
		passwordText = new JPasswordField(15);

		// add buttons
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());		
		getContentPane().add(buttonPanel, BorderLayout.NORTH); 

		int strut = 5;
		// The wider of the server and user labels sets a common edge. With labels of 90 and 60
		// pixels, the server strut is 5 and the user strut is 35, so both text fields start at the
		// same x.
		int biggestLabelSize = Math.max(serverLabel.getPreferredSize().width,
				userLabel.getPreferredSize().width);
		
		// panels for server and username fields with checkbox
		JPanel serverPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel userPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		serverPanel.add(serverLabel);
		serverPanel.add(Box.createHorizontalStrut(strut - 
				serverLabel.getPreferredSize().width + biggestLabelSize));
		serverPanel.add(serverText);
		serverPanel.add(Box.createHorizontalStrut(5));
		serverPanel.add(portLabel);
		serverPanel.add(Box.createHorizontalStrut(5));
		serverPanel.add(portText);	
		userPanel.add(userLabel);
		userPanel.add(Box.createHorizontalStrut(strut - 
				userLabel.getPreferredSize().width + biggestLabelSize));
		userPanel.add(userText);
		userPanel.add(Box.createHorizontalStrut(5));
		userPanel.add(passwordLabel);
		userPanel.add(Box.createHorizontalStrut(5));
		userPanel.add(passwordText);
		
		// panel containing server and username panels
		JPanel proxyPanel = new JPanel(new GridLayout(4, 1, 5, 5));
		proxyPanel.add(proxyCheck);
		proxyPanel.add(serverPanel);
		proxyPanel.add(authenticateLabel);
		proxyPanel.add(userPanel);
		proxyPanel.setBorder(BorderFactory.createEtchedBorder());
		getContentPane().add(proxyPanel, BorderLayout.CENTER); 

		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		proxyCheck.addActionListener(this);
		pack();

		GuiUtils.centerMe(this);
		// Settings are loaded before selectedProxy so the enabled state follows the loaded
		// checkbox value, and both run before setVisible because the modal dialog blocks there.
		loadSettings();
		selectedProxy();
		setVisible(true);
		new HelpFile(this);
	}

	
	/**
	 * Only the server and port fields follow the checkbox; the user and password fields stay
	 * editable either way.
	 */
	private void selectedProxy() {
		if (proxyCheck.isSelected()) {
			serverText.setEnabled(true);
			serverText.setOpaque(true);
			portText.setEnabled(true);
			portText.setOpaque(true);
		} else {
			serverText.setEnabled(false);
			serverText.setOpaque(false);
			portText.setEnabled(false);
			portText.setOpaque(false);
		}
	}

	/**
	 * The buttons and the checkbox are told apart by their localized label text, which is their
	 * default action command.
	 */
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		if (cmd.equals(MessagesGui.getString("All.save"))) {
			save();
			return;
		}
		if (cmd.equals(MessagesGui.getString("All.cancel"))) {
			cancel();
			return;
		}
		if (cmd.equals(MessagesGui.getString("Web.useProxy"))) {	
			selectedProxy();
			return;
		}
	}

	// EVENT HANDLING METHODS
	private void cancel() {
		dispose();
	}

	private void loadSettings() {
		// Mirrors WebTask's enabled flag into the checkbox; the port comes back as an int and is
		// turned into text for the field.
		if (WebTask.isHttpProxyEnabled()) {
			proxyCheck.setSelected(true);
		} else {
			proxyCheck.setSelected(false);
		}
		serverText.setText(WebTask.getHttpProxyHost());
		portText.setText(Integer.toString(WebTask.getHttpProxyPort()));
		userText.setText(WebTask.getHttpProxyUsername());
		passwordText.setText(WebTask.getHttpProxyPassword());
	}

	private void save() {
		if (proxyCheck.isSelected() == true) {
			WebTask.setHttpProxyEnabled(true);
		} else {
			WebTask.setHttpProxyEnabled(false);
		}
		WebTask.setHttpProxyHost(serverText.getText());
		// A port that is not a whole number, including an empty field, makes parseInt throw here.
		// By then the enabled flag and host are already set, and the username, password and
		// dispose steps do not run.
		WebTask.setHttpProxyPort(Integer.parseInt(portText.getText()));
		WebTask.setHttpProxyUsername(userText.getText());
		// getPassword returns a char array, which is turned into a String for WebTask.
		WebTask.setHttpProxyPassword(new String(passwordText.getPassword()));		
		dispose();
	}
}
