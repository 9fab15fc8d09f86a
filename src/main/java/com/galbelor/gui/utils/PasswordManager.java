/*
 * Opens a password-gated window that lists password entries from chosen properties files and lets
 * the user re-encrypt one value. The constructor runs checkPassword() before building anything,
 * since that check may end the program, then fills the file combo from the '^'-separated
 * passwordManagerFiles string. Load reads the selected file into the list, Edit rewrites one entry
 * and reloads the list, and Add/Remove file rebuild passwordManagerFiles from the combo items. The
 * static filesCombo and passwordManagerFiles are shared by the static methods, so they refer to
 * the most recently built window.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Edit Password Manager Files.
 *
 */
public class PasswordManager extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton cancelButton, addFileButton, removeFileButton, loadFileButton, helpButton, editButton, passwordButton;

	JLabel filesLabel;

	/**
	 * Static so the static loadFilesList() and removeFile() can reach it; editable, so a path can
	 * also be typed in.
	 */
	static JComboBox filesCombo;

	JList passwordList;

	DefaultListModel model = new DefaultListModel();

	/**
	 * Paths joined by '^', e.g. "a.properties^b.properties"; read by loadFilesList() and rebuilt
	 * by addFile() and removeFile().
	 */
	public static String passwordManagerFiles;

	// CONSTRUCTOR
	public PasswordManager() {

		// Runs before any component exists, so a failed check exits the program without the window
		// appearing.
		checkPassword();

		// gui
		setBounds(new Rectangle(0, 0, 650, 550));
		getContentPane().setLayout(new BorderLayout(15, 15));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));

		passwordButton = new JButton(MessagesGui.getString("PasswordManager.setPwdManPwdBut"));
		loadFileButton = new JButton(MessagesGui.getString("PasswordManager.loadPwdBut"));
		addFileButton = new JButton(MessagesGui.getString("PasswordManager.addFileBut"));
		removeFileButton = new JButton(MessagesGui.getString("PasswordManager.remFileBut"));
		editButton = new JButton(MessagesGui.getString("PasswordManager.editBut"));

		filesLabel = new JLabel(MessagesGui.getString("PasswordManager.fileListBut"), SwingConstants.RIGHT);
		filesCombo = new JComboBox();
		filesCombo.setEditable(true);

		passwordList = new JList(model);

		// main buttons panel
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(cancelButton);
		p1.add(passwordButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());

		JPanel p3 = new JPanel(new GridLayout(1, 1, 5, 5));
		p3.add(p1);
		getContentPane().add(p3, "North");

		// the list
		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JScrollPane sp = new JScrollPane(passwordList);
		p8.add(sp);
		p8.add(editButton);
		getContentPane().add(p8, "Center");

		// 2nd bottom panel - file choosers
		JPanel p4a = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p4a.add(loadFileButton);
		p4a.add(addFileButton);
		p4a.add(removeFileButton);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p4.add(filesLabel);
		p4.add(filesCombo);

		JPanel p7 = new JPanel(new GridLayout(2, 1, 25, 25));
		p7.add(p4);
		p7.add(p4a);
		p7.setBorder(BorderFactory.createEtchedBorder());

		getContentPane().add(p7, "South");

		// action handlers
		helpButton.addActionListener(this);
		passwordButton.addActionListener(this);
		cancelButton.addActionListener(this);
		loadFileButton.addActionListener(this);
		addFileButton.addActionListener(this);
		removeFileButton.addActionListener(this);
		editButton.addActionListener(this);

		// Needs filesCombo from above; no passwords are listed until Load is pressed.
		loadFilesList();

		pack();
		setTitle(MessagesGui.getString("Automize.passwordManager"));
		setIconImage(MainToolbar.getApplicationImage());
		GuiUtils.centerMe(this);
		setVisible(true);
		
		new HelpFile(this);
	}

	public void actionPerformed(ActionEvent ae) {
		// Exceptions from any branch, including the PasswordManagerPassword dialog, are only
		// logged.
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) // Close this dialog
				cancel();
			else if (cmd.equals(MessagesGui.getString("PasswordManager.editBut"))) // edit passwords
				selectedEdit();
			else if (cmd.equals(MessagesGui.getString("PasswordManager.loadPwdBut"))) // load passwords into list
				loadPasswords();
			else if (cmd.equals(MessagesGui.getString("PasswordManager.addFileBut"))) // add a password file
				addFile();
			else if (cmd.equals(MessagesGui.getString("PasswordManager.remFileBut"))) // remove a password file
				removeFile();
			else if (cmd.equals(MessagesGui.getString("PasswordManager.setPwdManPwdBut"))) // set password manager password
				new PasswordManagerPassword(this);
			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile(MessagesGui.getString("Automize.passwordManager"));
		} catch (Exception e) {
			Log.debug(e);
		}

	}

	/** cancel */
	public void cancel() {
		this.dispose();
	}

	/** Edit the selected password */
	public void selectedEdit() {
		try {
			// load props into temp
			String path = filesCombo.getSelectedItem().toString();
			Properties props = UtilityMethods.loadProperties(path);
			// Checked after the file is read, so with no selection the file is read but nothing is
			// written.
			int ind = passwordList.getSelectedIndex();
			if (ind == -1) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("PasswordManager.selPwdMsg"), MessagesGui.getString("All.error"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			String data = passwordList.getSelectedValue().toString();
			// Entries have the form built by loadPasswords(), "key  =  value"; index - 1 drops the
			// space before '=' and trim removes the rest, so "db.password  =  ***x9" gives key
			// "db.password" and value "***x9". The first '=' is taken as the separator.
			int index = data.indexOf('=');
			String key = data.substring(0, index - 1).trim();
			String password = data.substring(index + 1).trim();

			// check if password stored is decipherable and decipher it
			if (password.startsWith("***") && PasswordManagerPassword.getPasswordManagerPassword().trim().length() > 0)
				password = PasswordEncDec.decodePassword(password);

			Object res = JOptionPane.showInputDialog(this, MessagesGui.getString("PasswordManager.entPwdMsg"),
					MessagesGui.getString("PasswordManager.chgPwdMsg"), JOptionPane.INFORMATION_MESSAGE, null, null, password);
			// Cancel leaves the file untouched; any confirmed text, even an empty one, is
			// encrypted and written back with an empty header.
			if (res == null)
				return;
			password = PasswordEncDec.encryptPassword(res.toString());
			props.put(key, password);
			UtilityMethods.saveProperties(props, path, "");

			// reload changes
			loadPasswords();

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/** load passwords into edit list */
	public void loadPasswords() {
		// Cleared before the try so a failed read leaves an empty list rather than entries from
		// the previous file.
		model.clear();
		try {
			// load props into temp
			String path = filesCombo.getSelectedItem().toString();

			Properties props = UtilityMethods.loadProperties(path);
			Enumeration enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				// The key test is case-sensitive, so a key spelled "Password" is listed only when
				// its value starts with "***".
				String val = props.getProperty(key);

				// load only keys containing password or values that are already encrypted
				if (key.indexOf("password") > -1 || val.startsWith("***"))
					model.addElement(key + "  =  " + val);

			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/** load files into combo */
	public static void loadFilesList() {
		try {
			// Each '^'-separated token becomes one combo item, in order, appended after any items
			// already there.
			ArrayList list = UtilityMethods.getTokens(passwordManagerFiles, "^");

			for (int i = 0; i < list.size(); i++)
				filesCombo.addItem(list.get(i));
		} catch (Exception ex) {
			Log.debug(ex);
		}
	}

	/** add property file to manager */
	public void addFile() {
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setCurrentDirectory(new File(Paths.SETTINGS_FOLDER));
			int returnVal = chooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String file = chooser.getSelectedFile().getPath();
				filesCombo.addItem(file);
				// Rebuilt from every combo item, so the string matches the combo after the
				// addition; the trailing '^' is cut below.
				String filePaths = "";
				for (int i = 0; i < filesCombo.getItemCount(); i++)
					filePaths = filePaths + filesCombo.getItemAt(i).toString() + "^";

				if (filePaths.endsWith("^"))
					filePaths = filePaths.substring(0, filePaths.length() - 1);

				// store the password manager files string
				passwordManagerFiles = filePaths;
			}
		} catch (Exception ex) {
			Log.debug(ex);
		}
	}

	/** Remove File From List */
	public static void removeFile() {
		try {
			// The stored string is rebuilt from the remaining items, e.g. removing "b" from "a",
			// "b", "c" gives "a^c".
			Object path = filesCombo.getSelectedItem();
			filesCombo.removeItem(path);
			String filePaths = "";
			for (int i = 0; i < filesCombo.getItemCount(); i++)
				filePaths = filePaths + filesCombo.getItemAt(i).toString() + "^";

			if (filePaths.endsWith("^"))
				filePaths = filePaths.substring(0, filePaths.length() - 1);

			// store the password manager files string
			passwordManagerFiles = filePaths;
		} catch (Exception ex) {
			Log.debug(ex);
		}
	}

	/** Check that the user has the password to edit the password list */
	public static void checkPassword() {
		try {
			// ask for the password manager password before displaying
			if (!PasswordManagerPassword.getPasswordManagerPassword().equals("")) {
				// Counts rejected answers after the first prompt: the first two bring an error and
				// a new prompt, the third ends the program, giving three attempts in all.
				int tries = 0;
				String password = "";
				String storedPassword = PasswordManagerPassword.getPasswordManagerPassword();

				// check if password stored is decipherable and decipher it
				if (storedPassword.startsWith("***"))
					storedPassword = PasswordEncDec.decodePassword(storedPassword);

				String message = MessagesGui.getString("PasswordManager.entPwdMngPwdMsg");
				// A cancelled prompt is treated as an empty answer.
				password = JOptionPane.showInputDialog(message);
				if (password == null)
					password = "";

				// The comparison ignores letter case, so "Secret" matches a stored "secret".
				while (!password.equalsIgnoreCase(storedPassword)) {
					tries++;
					if (tries > 2) {
						String msg = MessagesGui.getString("PasswordManager.invPwdMsg") + Paths.line
								+ MessagesGui.getString("PasswordManager.resPwdMsg");
						JOptionPane.showMessageDialog(null, msg, MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
						System.exit(0);
					}
					JOptionPane.showMessageDialog(null, MessagesGui.getString("PasswordManager.invPwd3Msg"), MessagesGui.getString("All.error"),
							JOptionPane.ERROR_MESSAGE);
					password = JOptionPane.showInputDialog(message);
					if (password == null)
						password = "";
				}
			}
		} catch (Exception e) {
			Log.debug(e);
			// Any exception during the check ends the program rather than opening the window.
			System.exit(0);
		}

	}

}
