package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.Images;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The wizards tab of the encryption panel: one button for each encryption wizard. Each button
 * opens a new wizard, while this tab stays as it is.
 */
public class EncryptionWizards extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	private JButton gettingStartedButton;
	private JButton pgpPbeProfileButton;
	private JButton pgpEncryptProfileButton;
	private JButton pgpDecryptProfileButton;
	private JButton newKeysButton;
	private JButton encryptTaskButton;
	private JButton decryptTaskButton;

	public EncryptionWizards() {
		gettingStartedButton = createButton(MessagesGui.getString("EncryptionWizards.gettingStarted"), Images.WIZARD24);
		pgpPbeProfileButton = createButton("Password profile", Images.ENCRYPT_WIZ_PASS32);
		pgpEncryptProfileButton = createButton("PGP encryption profile", Images.ENCRYPT_WIZ_PASS32);
		pgpDecryptProfileButton = createButton("PGP decryption profile", Images.ENCRYPT_WIZ_PASS32);
		newKeysButton = createButton("Create new keys", Images.ENCRYPT_KEYGEN32);
		encryptTaskButton = createButton(MessagesGui.getString("EncryptionWizards.encryptionTask"), Images.ENCRYPT_TASK32);
		decryptTaskButton = createButton(MessagesGui.getString("EncryptionWizards.decryptionTask"), Images.DECRYPT_TASK32);

		JPanel buttons = new JPanel(new GridLayout(0, 1, 5, 5));
		buttons.add(gettingStartedButton);
		buttons.add(pgpPbeProfileButton);
		buttons.add(pgpEncryptProfileButton);
		buttons.add(pgpDecryptProfileButton);
		buttons.add(newKeysButton);
		buttons.add(encryptTaskButton);
		buttons.add(decryptTaskButton);
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(buttons);
	}

	private JButton createButton(String text, Icon icon) {
		JButton button = new JButton(text, icon);
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setBorderPainted(false);
		button.addActionListener(this);
		return button;
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			Object ev = ae.getSource();
			if (ev.equals(gettingStartedButton)) {
				new EncryptWizardGettingStarted();
			} else if (ev.equals(pgpPbeProfileButton)) {
				new EncryptWizardPgpPBEProfile();
			} else if (ev.equals(pgpEncryptProfileButton)) {
				new EncryptWizardPgpEncryptProfile();
			} else if (ev.equals(pgpDecryptProfileButton)) {
				new EncryptWizardPgpDecryptProfile();
			} else if (ev.equals(newKeysButton)) {
				new EncryptKeyGen();
			} else if (ev.equals(encryptTaskButton)) {
				new EncryptWizardEncryptTask();
			} else if (ev.equals(decryptTaskButton)) {
				new EncryptWizardDecryptTask();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
