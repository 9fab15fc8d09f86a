package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.mods.encrypt.gpg.GnuPGBroker;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The key store tab of the encryption panel: lists the public and private keys of the GnuPG key
 * store (the default GnuPG home directory) by asking gpg for its key lists. The key list is
 * shared, so loadStoreData() refreshes it from anywhere, e.g. after new keys were generated.
 */
public class EncryptKeyStore extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	public static final String PUBLIC = "PUBLIC";
	public static final String PRIVATE = "PRIVATE";
	public static final String propFileHeader = "Key Store Settings";

	private static final String[] columnNames = {"Type", "Identity", "Key ID", "Created", "Expires"};
	private static DefaultTableModel storeModel = new DefaultTableModel(columnNames, 0) {
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	private JTable storeTable;
	private JButton refreshButton, newKeysButton, settingsButton, helpButton;

	public EncryptKeyStore() {
		setLayout(new BorderLayout());
		storeTable = new JTable(storeModel);
		storeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		storeTable.addMouseListener(new EncryptKeyStoreClosure(this));

		refreshButton = createButton(Images.REFRESH24, "refresh");
		newKeysButton = createButton(Images.ENCRYPT_KEYGEN32, "newKeys");
		settingsButton = createButton(Images.ENCRYPT_KEYMAN24, "settings");
		helpButton = createButton(Images.HELP24, "help");
		JToolBar toolBar = new JToolBar();
		toolBar.add(refreshButton);
		toolBar.add(newKeysButton);
		toolBar.add(settingsButton);
		toolBar.add(helpButton);

		add(toolBar, BorderLayout.NORTH);
		add(new JScrollPane(storeTable), BorderLayout.CENTER);
		loadStoreData();

		// gpg 2.1+ takes the tasks' passphrases only with loopback pinentry: set it in the key store,
		// reporting what had to be configured
		File gpgConf = new File(getStore(), "gpg.conf"), agentConf = new File(getStore(), "gpg-agent.conf");
		long confLength = gpgConf.length() + agentConf.length();
		PinentryDialog pinentry = new PinentryDialog(getStore());
		if (gpgConf.length() + agentConf.length() != confLength || pinentry.getInfo().contains("NOT configured")) {
			pinentry.showUI();
		}
	}

	private JButton createButton(ImageIcon icon, String command) {
		JButton button = new JButton(icon);
		button.setActionCommand(command);
		button.setBorderPainted(false);
		button.addActionListener(this);
		return button;
	}

	/**
	 * The GnuPG home directory that gpg uses by default: GNUPGHOME when set, otherwise
	 * %APPDATA%\gnupg on Windows and ~/.gnupg elsewhere.
	 */
	public static String getStore() {
		String home = System.getenv("GNUPGHOME");
		if (home != null && home.length() > 0) {
			return home;
		}
		String appData = System.getenv("APPDATA");
		if (System.getProperty("os.name").toLowerCase().startsWith("windows") && appData != null) {
			return appData + File.separator + "gnupg";
		}
		return System.getProperty("user.home") + File.separator + ".gnupg";
	}

	/**
	 * Runs gpg with the given list option and returns its colon-separated output lines.
	 */
	private static String[] listKeys(String listOption) throws Exception {
		GnuPGBroker broker = new GnuPGBroker();
		broker.command(GnuPGBroker.processPath(GnuPGBroker.getGpgPath()) + " --batch --with-colons " + listOption, GnuPGBroker.getCommandTime());
		String output = broker.output == null ? "" : broker.output;
		return output.split("\\r?\\n");
	}

	/**
	 * The user IDs (e.g. "Name &lt;mail&gt;") of the public keys (PUBLIC) or of the private keys
	 * (PRIVATE) in the key store.
	 */
	public static Vector<String> getIdentities(String method) {
		Vector<String> identities = new Vector<String>();
		try {
			String[] lines = listKeys(PRIVATE.equals(method) ? "--list-secret-keys" : "--list-keys");
			for (String line : lines) {
				String[] f = line.split(":", -1);
				if (f[0].equals("uid") && f.length > 9 && !identities.contains(f[9])) {
					identities.add(f[9]);
				}
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		return identities;
	}

	/**
	 * The number of keys (public keys, each private key having its public half) in the key store.
	 */
	public static int getTotalKeys() {
		int total = 0;
		try {
			for (String line : listKeys("--list-keys")) {
				if (line.startsWith("pub:")) {
					total++;
				}
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		return total;
	}

	/**
	 * Refills the key table: one row for each public key and one for each private key.
	 */
	public static void loadStoreData() {
		try {
			storeModel.setRowCount(0);
			addRows(listKeys("--list-keys"), "pub", "Public");
			addRows(listKeys("--list-secret-keys"), "sec", "Private");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	private static void addRows(String[] lines, String keyRecord, String type) {
		Object[] row = null;
		for (String line : lines) {
			String[] f = line.split(":", -1);
			if (f[0].equals(keyRecord) && f.length > 6) {
				row = new Object[] {type, "", f[4], toDate(f[5]), toDate(f[6])};
				storeModel.addRow(row);
			} else if (f[0].equals("uid") && row != null && f.length > 9
					&& storeModel.getValueAt(storeModel.getRowCount() - 1, 1).toString().length() == 0) {
				storeModel.setValueAt(f[9], storeModel.getRowCount() - 1, 1);
			}
		}
	}

	/** gpg gives dates in seconds since 1970 (or, with some options, already as text). */
	private static String toDate(String value) {
		if (value.length() == 0) {
			return "";
		}
		try {
			return new Date(Long.parseLong(value) * 1000).toString();
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * Shows the popup menu of the key table at the mouse position.
	 */
	void displayStoreTablePopupMenu(EncryptKeyStore store, MouseEvent e) {
		int row = storeTable.rowAtPoint(e.getPoint());
		if (row >= 0) {
			storeTable.setRowSelectionInterval(row, row);
		}
		JPopupMenu popup = new JPopupMenu();
		JMenuItem properties = new JMenuItem("Properties");
		properties.setActionCommand("properties");
		properties.addActionListener(store);
		JMenuItem refresh = new JMenuItem("Refresh");
		refresh.setActionCommand("refresh");
		refresh.addActionListener(store);
		popup.add(properties);
		popup.add(refresh);
		popup.show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Shows what gpg lists for the selected key.
	 */
	void showProperties() {
		try {
			int row = storeTable.getSelectedRow();
			if (row < 0) {
				return;
			}
			String option = storeModel.getValueAt(row, 0).equals("Private") ? "--list-secret-keys" : "--list-keys";
			GnuPGBroker broker = new GnuPGBroker();
			broker.command(GnuPGBroker.processPath(GnuPGBroker.getGpgPath()) + " --batch " + option + " " + storeModel.getValueAt(row, 2), GnuPGBroker.getCommandTime());
			JTextArea text = new JTextArea(broker.output, 12, 60);
			text.setEditable(false);
			JOptionPane.showMessageDialog(this, new JScrollPane(text), storeModel.getValueAt(row, 1).toString(), JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals("refresh")) {
				loadStoreData();
			} else if (cmd.equals("properties")) {
				showProperties();
			} else if (cmd.equals("newKeys")) {
				new EncryptKeyGen();
			} else if (cmd.equals("settings")) {
				new EncryptKeyStoreSettings();
			} else if (cmd.equals("help")) {
				new HelpFile(MessagesGui.getString("EncryptKeyStore.encryptKeyStore"));
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
