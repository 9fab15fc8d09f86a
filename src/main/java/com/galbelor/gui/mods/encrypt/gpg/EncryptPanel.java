/*
 * Builds the encryption section's components: two task buttons that open an Encrypt or Decrypt
 * window for the main frame, and a tabbed pane with key store, profiles, favorites and wizard tabs
 * wrapped in a scroll pane. Most components and the frame are kept in static fields, so each
 * construction replaces what every other user of the class sees. Clicks on the task buttons come
 * back to actionPerformed, which maps the action command to the window it opens.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class EncryptPanel implements ActionListener {

	public static JPanel EncryptPanel;

	public static JFrame mainFrame;

	public static JSplitPane mainSplitPane;

	public JScrollPane settingsScrollPane;

	public static JTabbedPane settingsTabbedPane;

	public static JButton encryptTaskButton;

	public static JButton decryptTaskButton;

	public EncryptPanel(final JFrame f) {
		// mainFrame is static, so windows opened from any instance attach to the frame passed most
		// recently.
		mainFrame = f;

		// create the task buttons
		encryptTaskButton = new JButton(Messages.getString("TaskTypes.ENCRYPT"),
				Images.ENCRYPT_TASK24);
		encryptTaskButton.setActionCommand("TaskTypes.ENCRYPT");
		encryptTaskButton.setToolTipText(MessagesGui.getString("EncryptPanel.newEncTaskTip"));
		encryptTaskButton.setBorderPainted(false);
		encryptTaskButton.setHorizontalTextPosition(SwingConstants.CENTER);
		// A centered horizontal and bottom vertical text position place the label under the icon.
		encryptTaskButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		decryptTaskButton = new JButton(Messages.getString("TaskTypes.DECRYPT"),
				Images.DECRYPT_TASK24);
		decryptTaskButton.setActionCommand("TaskTypes.DECRYPT");
		decryptTaskButton.setToolTipText(MessagesGui.getString("EncryptPanel.newDecTaskTip"));
		decryptTaskButton.setBorderPainted(false);
		decryptTaskButton.setHorizontalTextPosition(SwingConstants.CENTER);
		decryptTaskButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		// create objects for Tabs
		settingsTabbedPane = new JTabbedPane();

		// create all the icons for the tabs
		ImageIcon wizardIcon = Images.WIZARD24;
		ImageIcon favsIcon = Images.FAVORITES24;
		ImageIcon profileIcon = Images.ENCRYPT_PROFILE24;
		ImageIcon keyStoreIcon = Images.ENCRYPT_KEYMAN24;

		// Tab indexes follow the order of these calls: key store 0, profiles 1, favorites 2,
		// wizards 3, each backed by a new component.
		settingsTabbedPane.addTab(MessagesGui.getString("EncryptPanel.keyStorTab"), keyStoreIcon,
				new EncryptKeyStore());

		settingsTabbedPane.addTab(MessagesGui.getString("EncryptPanel.profTab"), profileIcon,
				new EncryptionProfiles());

		settingsTabbedPane.addTab(MessagesGui.getString("EncryptPanel.favsTab"), favsIcon,
				new EncryptFavorites());

		settingsTabbedPane.addTab(MessagesGui.getString("EncryptPanel.wizTab"), wizardIcon,
				new EncryptionWizards());

		// wrap the tabbed pane in a scroll pane
		settingsScrollPane = new JScrollPane(settingsTabbedPane);

		encryptTaskButton.addActionListener(this);
		decryptTaskButton.addActionListener(this);

	}

	/**
	 * Returns the static tabbed pane, which is the one built by the latest construction.
	 */
	public JTabbedPane getEncryptPane() {
		return settingsTabbedPane;
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();

			if (cmd.equals("TaskTypes.ENCRYPT")) {
				new Encrypt(mainFrame, "", "", "");
			} else if (cmd.equals("TaskTypes.DECRYPT")) {
				new Decrypt(mainFrame, "", "", "");
			} else if (cmd.equals("help")) {
				new HelpFile(MessagesGui.getString("EncryptPanel.encryptPanel"));
			} else {
				// Any command not matched above shows an unknown-command error dialog.
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.unkCommMsg"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			// An exception from opening a window is shown to the user with its toString text and
			// then logged.
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"),
					JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}

}
