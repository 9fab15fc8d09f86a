/*
 * Shows a settings window for the GnuPG key store: it displays the current store directory and
 * lets the user edit the shell command, the passphrase method and a numeric command time. The
 * constructor builds one row per setting, fills the rows through loadSettings and then shows the
 * window. Button clicks arrive in actionPerformed, which routes them to save, cancel, help or
 * changeStore. save reads the key-store properties file, overwrites three keys and writes the file
 * back with EncryptKeyStore's header before closing. The store directory is only displayed here;
 * its button shows a text message and changes nothing.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class EncryptKeyStoreSettings extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton cancelButton;

	JButton applyButton;

	JButton helpButton;

	JButton keyStoreDirButton;

	// class variables
	private JLabel keyStoreDirLabel;

	private JLabel shellCommandLabel;

	private JLabel passphraseMethodLabel;

	private JLabel commandTimeLabel;

	private JTextField keyStoreDirText;

	private JTextField shellCommandText;

	private JTextField commandTimeText;

	/**
	 * Values written as PASSPHRASE_METHOD; the first entry is also the one loadSettings selects
	 * when the property is absent.
	 */
	private Object[] passphraseItems = { "PASSPHRASE_FILE", "PASSPHRASE_SYSTEM_IN" };

	private JComboBox passphraseMethodBox;

	public EncryptKeyStoreSettings() {
		super(MessagesGui.getString("EncryptKeyStoreSettings.keyStoTitle"));

		// get the user's screen size
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();

		// Set the width of the frame to 17/20 of the screen width
		int frameWidth = (scrnSize.width) * 17 / 20;

		// Set frame height to 0.8 of the screen height
		int frameHeight = (scrnSize.height) * 8 / 10;

		// pack() below resets the size from the components' preferred sizes, so these screen-based
		// dimensions (a 1920x1080 screen gives 1632x864) only hold until then.
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));
		setIconImage(GlobalsGui.getApplicationImage());

		// initialize the buttons
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		keyStoreDirButton = new JButton(Images.DIR24);
		// The button has only an icon and no text, so it gets an explicit command string that
		// actionPerformed can match.
		keyStoreDirButton.setActionCommand("changeStore");
		keyStoreDirButton.setBorderPainted(false);

		// initialize the labels
		keyStoreDirLabel = new JLabel(MessagesGui
				.getString("EncryptKeyStoreSettings.keyStoreDirLabel"), SwingConstants.RIGHT);
		shellCommandLabel = new JLabel(MessagesGui
				.getString("EncryptKeyStoreSettings.shellCommand"), SwingConstants.RIGHT);
		passphraseMethodLabel = new JLabel(MessagesGui
				.getString("EncryptKeyStoreSettings.passphraseMethod"), SwingConstants.RIGHT);
		commandTimeLabel = new JLabel(MessagesGui
				.getString("EncryptKeyStoreSettings.commandTime"), SwingConstants.RIGHT);

		// Create the text areas
		keyStoreDirText = new JTextField(35);
		// Display only: the directory comes from EncryptKeyStore.getStore(), and nothing in this
		// window writes it back.
		keyStoreDirText.setEnabled(false);
		keyStoreDirText.addMouseListener(new CopyPasteClipboard(keyStoreDirText));

		shellCommandText = new JTextField(10);
		shellCommandText.addMouseListener(new CopyPasteClipboard(shellCommandText));

		commandTimeText = new JTextField(10);
		commandTimeText.addMouseListener(new CopyPasteClipboard(commandTimeText));
		// Installs IntegerDocument as the field's content model; text set afterwards, including
		// the default "300" from loadSettings, goes through it.
		commandTimeText.setDocument(new IntegerDocument());

		// combo boxes
		passphraseMethodBox = new JComboBox(passphraseItems);

		// create panels to lay out the components
		// first panel holds the buttons
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());

		// horizontal struts
		int strut = 5;

		// this part is to get proper alignment
		int biggestLabelSize = Math.max(shellCommandLabel.getPreferredSize().width,
				keyStoreDirLabel.getPreferredSize().width);
		// Widest of the key-store, shell-command and passphrase labels; each row's strut adds the
		// gap between this width and the width of its own label.
		biggestLabelSize = Math
				.max(biggestLabelSize, passphraseMethodLabel.getPreferredSize().width);

		getContentPane().add(p1, BorderLayout.NORTH);

		// create a new panel
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(keyStoreDirLabel);
		// Strut width is 5 plus the difference between the widest label and this one, so widths of
		// 120 and 80 pixels give 45, and every field starts at the same x position.
		p4.add(Box.createHorizontalStrut(strut - keyStoreDirLabel.getPreferredSize().width
				+ biggestLabelSize));
		p4.add(keyStoreDirText);
		p4.add(keyStoreDirButton);

		// create a new panel
		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(shellCommandLabel);
		p5.add(Box.createHorizontalStrut(strut - shellCommandLabel.getPreferredSize().width
				+ biggestLabelSize));
		p5.add(shellCommandText);

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(passphraseMethodLabel);
		p6.add(Box.createHorizontalStrut(strut - passphraseMethodLabel.getPreferredSize().width
				+ biggestLabelSize));
		p6.add(passphraseMethodBox);

		JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7.add(commandTimeLabel);
		p7.add(Box.createHorizontalStrut(strut - commandTimeLabel.getPreferredSize().width
				+ biggestLabelSize));
		p7.add(commandTimeText);

		/* THESE ARE WHERE COMPONENTS WILL BE DISPLAYED */
		// combine all the preceding rows into a single panel
		JPanel p11 = new JPanel(new GridLayout(6, 1, 0, 0));
		// Only four rows go into a six-row grid, so each row gets one sixth of the panel's height
		// and the lower part stays empty.
		p11.add(p4);
		p11.add(p5);
		p11.add(p6);
		p11.add(p7);

		getContentPane().add(p11, BorderLayout.CENTER);

		/* ADD THE LISTENERS FOR THE BUTTONS */
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		keyStoreDirButton.addActionListener(this);

		// load the settings
		loadSettings();

		// Settings were loaded just above, before the window becomes visible, so it never appears
		// with empty fields; pack then sizes the window and centerMe positions it.
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);

		// when the user selects the red x to close the window
		addWindowListener(new WindowAdapter() {
			
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing from the title bar disposes the frame without saving, the same as
				// cancel.
				exit();
			}
		});
	}

	/**
	 * Disposes the frame if the garbage collector finalizes this object.
	 */
	public void finalize() throws Throwable {
		this.dispose();
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();

			// Buttons without an explicit command report their label text, so these comparisons
			// use the same localized strings the buttons were created with; any exception from a
			// handler is only logged.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile(MessagesGui.getString("EncryptKeyStoreSettings.keyStoTitle"));
			} else if (cmd.equals("changeStore")) {
				changeStore();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void cancel() {
		this.dispose();
	}

	public void exit() {
		this.dispose();
	}

	public void changeStore() {
		// Shows a text message only; neither the settings nor the store path change.
		String msg = new StringBuffer("Please visit our website online forum. Search for:").append(
				Paths.line).append("How to change the default GnuPG home directory").toString();
		JOptionPane.showMessageDialog(this, msg);
	}

	/**
	 * Method to save the encryption settings.
	 */
	private void save() {
		try {
			// Existing properties are loaded first, so keys other than the three set below survive
			// the rewrite.
			Properties props = UtilityMethods.loadProperties(Paths.KEYSTORE_SETTINGS_FILEPATH, null);

			props.setProperty("SHELL_COMMAND", shellCommandText.getText());
			props.setProperty("PASSPHRASE_METHOD", passphraseMethodBox.getSelectedItem()
					.toString());
			props.setProperty("COMMAND_TIME", commandTimeText.getText());

			UtilityMethods.saveProperties(props, Paths.KEYSTORE_SETTINGS_FILEPATH,
					EncryptKeyStore.propFileHeader);
			// The window closes only after a successful write; on an exception it stays open and
			// the error goes to the debug log.
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * This method will load the stored properties into the fields.
	 */
	private void loadSettings() {
		try {
			// Picks a default shell from os.name: "Windows 98" gives command.com /c, "Mac OS X" or
			// "Linux" gives bash, "Windows 10" keeps cmd /c, and anything else, such as "SunOS",
			// gives sh.
			String os = System.getProperty("os.name").toLowerCase();

			String shellCommand = "cmd /c";

			if (os.equals("windows 95") // windows 95
					| os.equals("windows 98") // windows 98
					| os.equals("windows me")) // windows me
			{
				shellCommand = "command.com /c";

			} else if (os.startsWith("mac") // a mac
					| os.startsWith("linux")) // a linux
			{
				shellCommand = "bash";

			} else if (os.startsWith("windows")) {
				// keep the default "cmd /c"
			} else {
				shellCommand = "sh";
				// else, it could be solaris or even unix
			}

			// Set before the properties file is read, so the directory is still shown if loading
			// the file throws.
			keyStoreDirText.setText(EncryptKeyStore.getStore());

			// Now the stored shell command may not be the same as the system
			Properties props = UtilityMethods.loadProperties(Paths.KEYSTORE_SETTINGS_FILEPATH, null);

			// A stored SHELL_COMMAND wins over the detected shell; the detected one is used only
			// when the key is missing.
			shellCommandText.setText(props.getProperty("SHELL_COMMAND", shellCommand));

			commandTimeText.setText(props.getProperty("COMMAND_TIME", "300"));

			// A value shows only if it matches one of passphraseItems; a non-editable combo box
			// ignores any other value and keeps its current choice.
			passphraseMethodBox.setSelectedItem(props.getProperty("PASSPHRASE_METHOD",
					"PASSPHRASE_FILE"));
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	

}
