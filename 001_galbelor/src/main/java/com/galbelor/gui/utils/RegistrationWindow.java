package com.galbelor.gui.utils;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RegisterToWebsite;
import com.galbelor.engine.utils.Registration;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The RegistrationWindow class lets the user
 * enter and validate a registration key.
 */

public class RegistrationWindow extends JFrame implements ActionListener {

	private static final long	serialVersionUID		= 1L;

	JButton						okButton;

	JButton						closeButton;

	JButton						iconButton;

	JButton						purchaseButton;

	JButton						helpButton;

	JButton						licenseButton;

	/**
	 * These labels are static because the static parseRegData writes statusLabel. A window must
	 * have been constructed before parseRegData is called, or setText fails and the error is only
	 * logged.
	 */
	public static JLabel		regKeyLabel;

	public static JLabel		statusLabel;

	public static JLabel		versionLabel;

	public static JLabel		copyrightLabel;

	public static JLabel		companyLabel;

	public static JLabel		websiteLabel;

	public static JLabel		warning1Label;

	JTextField					regKeyText;


	public static String		congratMsg		= MessagesGui
														.getString("RegistrationWindow.congratMsg");

	/**
	 * Static, so the count is shared by every RegistrationWindow; each constructed window resets
	 * it to zero once it has been shown.
	 */
	static int					failedAttempts;

	/**
	 * The class Constructor.
	 */
	public RegistrationWindow() {
		// Any exception while building the window is logged and swallowed, so the window can be
		// left partly built or never shown.
		try {

			// Set the title
			setTitle(MessagesGui.getString("Automize.helpRegister"));

			setBounds(new Rectangle(0, 0, 450, 350));

			getContentPane().setLayout(new BorderLayout(10, 0));

			String version = Programs.getProgramDisplayString() + " - " + Engine.getVersion();

			// Create the labels
			versionLabel = new JLabel(version, SwingConstants.RIGHT);
			copyrightLabel = new JLabel(MessagesGui.getString("About.copyright"),
					SwingConstants.RIGHT);
			companyLabel = new JLabel(MessagesGui.getString("About.company"), SwingConstants.RIGHT);
			websiteLabel = new JLabel(MessagesGui.getString("About.website"), SwingConstants.RIGHT);
			warning1Label = new JLabel("Only Keys generated from Example Vendor website are valid");

			// Create the buttons
			iconButton = new JButton(GlobalsGui.getApplicationIcon());
			iconButton.setBorderPainted(false);
			closeButton = new JButton(MessagesGui.getString("All.close"));
			helpButton = new JButton(MessagesGui.getString("All.help"));
			okButton = new JButton(MessagesGui.getString("RegistrationWindow.entKeyBut"));
			purchaseButton = new JButton(MessagesGui.getString("RegistrationWindow.purcBut"));
			licenseButton = new JButton(MessagesGui.getString("RegistrationWindow.viewLicBut"));

			// Create the text fields
			regKeyLabel = new JLabel(MessagesGui.getString("RegistrationWindow.regKeyLab"),
					SwingConstants.RIGHT);
			regKeyText = new JTextField(40);
			regKeyText.addMouseListener(new CopyPasteClipboard(regKeyText));
			statusLabel = new JLabel("");
			// Instructional text
			JLabel infoLabel = new JLabel(MessagesGui.getString("RegistrationWindow.instrMsg"));

			// Create the strut
			int strut = 5;

			// Widest label width, used to align the text field.
			int biggestLabelSize = Math.max(regKeyLabel.getPreferredSize().width,
					regKeyLabel.getPreferredSize().width);

			// Set the labels panel
			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
			p1.add(iconButton);
			p1.add(versionLabel);

			// Company name and copyright labels
			JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
			p2.add(companyLabel);
			p2.add(copyrightLabel);

			// Company website
			JPanel p2a = new JPanel(new FlowLayout(FlowLayout.CENTER));
			p2a.add(websiteLabel);

			// Add the instructional text panel.
			JPanel p3 = new JPanel(new FlowLayout(FlowLayout.CENTER));
			p3.add(infoLabel);

			// Add the labels
			JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p6.add(regKeyLabel);
			// The strut width is strut - own width + biggestLabelSize. Because biggestLabelSize is
			// regKeyLabel's own width, the gap before the text field always comes out at 5 px.
			p6.add(Box.createHorizontalStrut(strut - regKeyLabel.getPreferredSize().width
					+ biggestLabelSize));
			p6.add(regKeyText);

			// Add the buttons
			JPanel p7 = new JPanel(new FlowLayout(FlowLayout.CENTER));
			p7.add(okButton);
			p7.add(purchaseButton);
			p7.add(licenseButton);
			p7.add(helpButton);
			p7.add(closeButton);
			FeedBack feedbackWindow = new FeedBack(getClass().getName());
			p7.add(feedbackWindow.getButton());

			JPanel p8 = new JPanel(new FlowLayout(FlowLayout.CENTER));
			p8.add(statusLabel);
			p8.setBorder(BorderFactory.createTitledBorder(""));

			// Add the warning
			JPanel p10 = new JPanel(new FlowLayout(FlowLayout.CENTER));
			p10.add(warning1Label);

			// Set the main panel
			JPanel p9 = new JPanel(new GridLayout(8, 1, 0, 0));
			p9.add(p2);
			p9.add(p2a);
			p9.add(p6);
			p9.add(p7);
			p9.add(p8);
			// Padding to push the warning towards the bottom
			p9.add(new JLabel(""));
			p9.add(p10);

			// Add the listeners
			okButton.addActionListener(this);
			closeButton.addActionListener(this);
			purchaseButton.addActionListener(this);
			helpButton.addActionListener(this);
			licenseButton.addActionListener(this);

			// The status is set from the stored key before the field is filled, so the label
			// reflects what was saved, not what the user types next.
			parseRegData();
			regKeyText.setText(Registration.getRegistrationKey());

			// Add the window listener
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					close();
				}
			});

			// Add everything to the content pane
			getContentPane().add(p1, BorderLayout.NORTH);
			getContentPane().add(p9, BorderLayout.CENTER);

			// Pack the window
			pack();

			setIconImage(GlobalsGui.getApplicationImage());
			// Center the window
			GuiUtils.centerMe(this);

			// Show the window
			setVisible(true);

			new HelpFile(this);

			// Reset after setVisible; an exception earlier in the constructor skips this reset.
			failedAttempts = 0;

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae) {

		// Buttons are told apart by comparing the action command with the localized label text, so
		// a message key used for a button label must match the key checked here.
		String cmd = ae.getActionCommand();

		// Close
		if (cmd.equals(MessagesGui.getString("All.close"))) {
			close();
		}
		// Enter registration key
		else if (cmd.equals(MessagesGui.getString("RegistrationWindow.entKeyBut"))) {
			enterKey();
		}
		// View license
		else if (cmd.equals(MessagesGui.getString("RegistrationWindow.viewLicBut"))) {
			File licFile = new File("license.txt");
			@SuppressWarnings("unused")
			LogViewer view = new LogViewer(licFile, licFile.getAbsolutePath());
		}
		// Help
		else if (cmd.equals(MessagesGui.getString("All.help"))) {
			@SuppressWarnings("unused")
			HelpFile data = new HelpFile("RegistrationHelp");
		}
		// Purchase
		else if (cmd.equals("Purchase")) {
			OpenBrowser.displayURL(getPurchaseURL());
		}
	}

	/**
	 * Get the purchase page URL
	 */
	String getPurchaseURL() {
		String url = "http://www.vendor.example";
		return url;
	}

	/**
	 * Close the window
	 */
	void close() {
		dispose();
	}

	/**
	 * User has entered a key into the registration gui key text box
	 */
	void enterKey() {

		try {

			// Get the registration key entered in the text box, to validate ...
			String codeEntered = regKeyText.getText().trim();

			// The key is trimmed first, so leading or trailing spaces never cause a rejection.
			if (new Registration().isThisKeyEnteredByUserValid(Programs.getProgram(), codeEntered)) {

				registrationSuccess(codeEntered);

				statusLabel.setText(MessagesGui.getString("RegistrationWindow.goodLabel"));

				// Display a congrats msg
				JOptionPane.showMessageDialog(null, congratMsg,
						MessagesGui.getString("All.info"), JOptionPane.INFORMATION_MESSAGE);

				String key = codeEntered;
				// A valid key containing "200" or "201" stops after the success message: nothing
				// is posted and the window stays open.
				if (key.indexOf("200") > -1 || key.indexOf("201") > -1) {
					return;
				}

				// Post information to registration server

				new Registration().postInformation(RegisterToWebsite.REGISTER);

				dispose();
			}
			// Registration key not valid; please try again
			else {

				statusLabel.setText(MessagesGui.getString("RegistrationWindow.badLabel"));
				// A rejected entry also clears the stored key, so a previously valid key is lost
				// after a bad attempt.
				Registration.setRegistrationKey("");

				failedAttempts++;

				// On the third rejected key in this window, the whole application exits with
				// status 0 after the error dialog.
				if (failedAttempts > 2) {
					JOptionPane.showMessageDialog(null,
							MessagesGui.getString("RegistrationWindow.failMsg"),
							MessagesGui.getString("RegistrationWindow.invCodMsg"),
							JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
			}

		} catch (Exception e) {
			Log.debug(e);

		}
	}

	/**
	 * Registration successfully completed
	 * 
	 * @param keyEntered
	 *            the validated key
	 */
	void registrationSuccess(String keyEntered) {

		try {
			// The key is stored before the engine messages are sent, so the reload sees the new
			// key.
			Registration.setRegistrationKey(keyEntered);

			// send message to the engine to reload registration files...
			EngineLauncher.sendEngineServerMsg("RELOAD_REG_SETTINGS");

			// Re-create all of the schedules
			EngineLauncher.sendEngineServerMsg("CREATE_ALL_SCHEDULES");
		} catch (Exception e) {
			Log.debug(e);

		}
	}

	/**
	 * Parse the registration string
	 */
	public static void parseRegData() {

		try {
			DateFormat df = DateFormat.getDateInstance();
			if (new Registration().isTheStoredRegistrationKeyValid()) {

				statusLabel.setText(MessagesGui.getString("RegistrationWindow.regVerMsg"));
			} else {
				// An invalid or expired stored key shows the expiry date, formatted in the default
				// locale's date style.
				statusLabel.setText(MessagesGui.getString("RegistrationWindow.expMsg")
						+ df.format(Registration.getExpireDate()));
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

}
