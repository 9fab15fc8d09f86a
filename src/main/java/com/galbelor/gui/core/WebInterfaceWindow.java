/*
 * A non-modal dialog that shows the address of the engine's web interface and lets the user turn
 * password protection on or off and set the password. The constructor builds the panels and shows
 * the address, then calls load to fill the checkbox and password field from the web interface
 * settings file before the dialog becomes visible. The Save button runs save, which checks the
 * input, can encrypt the password, writes it back to the same file and then rebuilds the address.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.core.WebInterface;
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

public class WebInterfaceWindow extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	
	JButton applyButton, helpButton;
	JPasswordField passwordText;
	JCheckBox usePasswordCheck;
	JTextField urlText;
	private static String propFileHeader = "SETTINGS";
	public static String title = "Web Interface";
	
	public WebInterfaceWindow (JFrame f)
	{
		super(f, WebInterfaceWindow.title, false);
		setBounds(new Rectangle(0, 0, 500, 500));
		// One column of equal rows, filled in the order components are added, so the buttons sit
		// on top and the address row at the bottom.
		getContentPane().setLayout(new GridLayout(6, 1, 1, 1));
		
		applyButton = new JButton(MessagesGui.getString("All.save"));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		passwordText = new JPasswordField(20);
		usePasswordCheck = new JCheckBox("Password protect web interface");
		urlText = new JTextField(45);
		// The address is built from WebInterface's current password flag, not from the checkbox,
		// which load has not filled yet.
		urlText.setText(getURLString());
		urlText.setEditable(false);
		// The field is read-only, so the clipboard listener is how the user copies the address.
		urlText.addMouseListener(new CopyPasteClipboard(urlText));

		JPanel urlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		urlPanel.add(new JLabel("Web Interface Address"));
		urlPanel.add(urlText);
		
		JPanel passwordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		passwordPanel.add(usePasswordCheck);
		passwordPanel.add(passwordText);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());
		
		getContentPane().add(buttonPanel);
		getContentPane().add(passwordPanel);
		getContentPane().add(new JLabel("IMPORTANT:  Please use alphabets and numerals ONLY for the Password"));
		getContentPane().add(urlPanel);
		
		applyButton.addActionListener(this);
		helpButton.addActionListener(this);
		
		pack();
		GuiUtils.centerMe(this);
		load();
		setVisible(true);
		
		new HelpFile(this);
	}
	
	// get web interface url to display
	private String getURLString()
	{
		String urlString = "http://";
		String ip;
		try
		{
			ip = InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException e)
		{
			// The message is shown in the address field in place of a URL.
			return "Local IP address cannot be determined!";
		}
		
		String port = Integer.toString(Engine.getEnginePort());
		
		urlString += ip + ":" + port;   // engine running on local computer - and selected port
		
		// add program to be displayed
		if (WebInterface.getUsingPassword().equals("true"))
			urlString += "/" + Programs.getProgram() + "&pwd=enter_password";
			
		return urlString;
	}

	public void actionPerformed (ActionEvent ae)
	{
		String cmd = ae.getActionCommand();
		// The action is chosen by matching the button label, so these keys must match the ones
		// used for the labels in the constructor.
		if (cmd.equals(MessagesGui.getString("All.save")))
		{
			save();
		}
		else if (cmd.equals(MessagesGui.getString("All.help")) )
		{
			new HelpFile(getTitle());
		}
	}
	
	private void load ()
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.WEB_INTERFACE_SETTINGS_FILEPATH);
			// A missing key defaults to protection on, and any value other than "true" (ignoring
			// case) unchecks the box.
			usePasswordCheck.setSelected(new Boolean(props.getProperty(WebInterface.usePasswordKey, "true")));
			passwordText.setText(props.getProperty(WebInterface.passwordKey, ""));
		}
		catch (RuntimeException e)
		{
			// On failure the error is only logged at debug level, and the fields keep their empty
			// defaults.
			Log.debug(e);
		}		
	}
	
	private void save ()
	{
		try
		{
			String pwd = new String(passwordText.getPassword());
			// An empty password is rejected only when protection is checked.
			if (usePasswordCheck.isSelected() && pwd.length()==0)
			{
				JOptionPane.showMessageDialog(this, "Password is required");
				return;
			}
			
			// The file is reloaded before writing, so keys this dialog does not set are written
			// back unchanged.
			Properties props = UtilityMethods.loadProperties(Paths.WEB_INTERFACE_SETTINGS_FILEPATH);
			props.put(WebInterface.usePasswordKey, new Boolean(usePasswordCheck.isSelected()).toString());
			// Whether the password is encrypted depends on the global settings flag being exactly
			// "true".
			if (SettingsWindow.encryptPasswords().equals("true"))
				pwd = PasswordEncDec.encryptPassword(pwd);
			props.put(WebInterface.passwordKey, pwd);
			UtilityMethods.saveProperties(props, Paths.WEB_INTERFACE_SETTINGS_FILEPATH, propFileHeader);
			JOptionPane.showMessageDialog(this, "Settings Saved");
			urlText.setText(getURLString());  // refresh displayed URL
		}
		catch (RuntimeException e)
		{
			Log.debug(e);
		}			
	}
	
}
