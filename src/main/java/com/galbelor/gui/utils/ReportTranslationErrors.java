package com.galbelor.gui.utils;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.email.EmailSupport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

// Create the gui to enter the translation data

class ReportTranslationErrors extends JFrame

implements ActionListener {
	private static final long	serialVersionUID	= 1L;

	private String				classname;

	// Create the labels
	JLabel						replyToLabel;

	JTextField					replyToText;

	JButton						sendButton;

	JScrollPane					tablePane;

	JTable						table;

	/**
	 * Four columns: key (hidden), English text, text in the current language, and the user's
	 * correction. The order is relied on by the column indexes used below.
	 */
	Object[]					columns				= { "key",
			"english",
			Engine.getLanguage(),
			MessagesGui.getString("FeedBack.corrHeader")
													 };

	/**
	 * The class Constructor.
	 * 
	 * @param classname
	 *            Name of the class whose keys are listed first
	 */
	public ReportTranslationErrors(String classname) {
		// Get the window size
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();

		// Set the window size
		int frameWidth = (scrnSize.width * 17) / 20;
		int frameHeight = (scrnSize.height * 16) / 20;

		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		// Set the border layout
		getContentPane().setLayout(new BorderLayout(10, 5));

		this.classname = classname;

		// Initialize the class attributes
		sendButton = new JButton(MessagesGui.getString("FeedBack.sendButton"));
		sendButton.addActionListener(this);

		replyToLabel = new JLabel("Reply-To:", SwingConstants.RIGHT);
		replyToText = new JTextField(25);
		replyToText.addMouseListener(new CopyPasteClipboard(replyToText));
		replyToText.setText(EmailSupport.getDefaultSenderEmail());

		// Create the data
		String data[][] = loadData();

		DefaultTableModel model = new TranslationErrorModel(data, columns);

		table = new JTable(model);

		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		table.setPreferredScrollableViewportSize(new Dimension(frameWidth, frameHeight));
		table.getSelectionModel().addListSelectionListener(table);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Hide the first column
		table.getColumnModel().getColumn(0).setMaxWidth(0);
		table.getColumnModel().getColumn(0).setMinWidth(0);

		table.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		table.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);

		// Add listener so that when the user selects a list row, copy the
		// selection data to the 4th column
		ListSelectionModel rowSM = table.getSelectionModel();
		rowSM.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Ignore extra messages
				if (e.getValueIsAdjusting()) {
					return;
				}

				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				if (!lsm.isSelectionEmpty()) {
					int row = lsm.getMinSelectionIndex();
					String val2 = table.getValueAt(row, 2).toString();
					String val3 = table.getValueAt(row, 3).toString();

					// If the 4th column is blank, copy the current translation
					// to it
					if (val3.length() == 0) {
						table.setValueAt(val2, row, 3);
					}
				}

			}
		});

		tablePane = new JScrollPane(table);

		// Top panel with the reply-to address and the send button
		JPanel emailPanel = new JPanel();
		emailPanel.add(replyToLabel);
		emailPanel.add(replyToText);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(sendButton);

		JPanel topPanel = new JPanel(new BorderLayout());

		topPanel.add(buttonPanel, "Center");
		topPanel.add(emailPanel, "West");

		// Add the topPanel and tablePane to the window
		getContentPane().add(topPanel, BorderLayout.NORTH);
		getContentPane().add(tablePane, BorderLayout.CENTER);

		// Set the title
		setTitle(MessagesGui.getString("FeedBack.repTraErrOpt"));

		// Center and show the window
		GuiUtils.centerMe(this);

		setVisible(true);
	}

	// This method gets all of the keys and the values from the messages file
	// If a key doesn't have a value, the field will be empty in the data
	// The keys associated with the class are moved to the beginning of the data
	private String[][] loadData() {
		try {
			String guiResource = "com.galbelor.gui.messagesGui";
			String engineResource = "com.galbelor.engine.messages";

			// The default locale is switched to US only long enough to load the English bundles.
			// resetApplicationLocale must run before the second pair of getBundle calls, or both
			// columns show English.
			Locale.setDefault(Locale.US);

			ResourceBundle guiEnglishBundle = ResourceBundle.getBundle(guiResource);

			ResourceBundle engineEnglishBundle = ResourceBundle.getBundle(engineResource);

			Engine.resetApplicationLocale();

			ResourceBundle guiBundle = ResourceBundle.getBundle(guiResource);

			ResourceBundle engineBundle = ResourceBundle.getBundle(engineResource);

			Vector keys = new Vector();

			// Get the gui keys
			Enumeration guiKeys = guiBundle.getKeys();

			while (guiKeys.hasMoreElements()) {
				keys.add(guiKeys.nextElement());
			}

			// Move all of the keys starting with classname to the beginning
			// of the array
			for (int i = 0; i < keys.size(); i++) {
				String name = keys.get(i).toString();
				if (name.startsWith(classname)) {
					keys.remove(keys.get(i));
					keys.insertElementAt(name, 0);
				}
			}

			// Get the engine keys
			Enumeration engineKeys = engineBundle.getKeys();

			// Engine keys are appended after the reordering, so they always follow the GUI keys. A
			// key present in both bundles appears twice.
			while (engineKeys.hasMoreElements()) {
				keys.add(engineKeys.nextElement());
			}

			String data[][] = new String[keys.size()][columns.length];

			// Load everything
			for (int i = 0; i < keys.size(); i++) {
				String val = "";

				// Put all of the keys into column 0
				data[i][0] = keys.get(i).toString();

				// Each key is looked up in the GUI bundle first, then the engine bundle. A missing
				// key (MissingResourceException) gives an empty cell.
				try {
					val = guiEnglishBundle.getString(keys.get(i).toString());
				} catch (RuntimeException ex) {
					try {
						val = engineEnglishBundle.getString(keys.get(i).toString());
					} catch (RuntimeException ex2) {
						val = "";
					}

				}

				data[i][1] = val;

				try {
					val = guiBundle.getString(keys.get(i).toString());
				} catch (RuntimeException ex) {
					try {
						val = engineBundle.getString(keys.get(i).toString());
					} catch (RuntimeException ex2) {
						val = "";
					}

				}

				data[i][2] = val;

				// Blank the 4th column
				data[i][3] = "";
			}

			return data;
		} catch (RuntimeException e) {
			Log.debug(e);

			// On failure the table gets a single row whose cells are all null.
			String data[][] = new String[1][columns.length];

			return data;
		}

	}

	// Process action events
	// Send the corrections when the send button is pressed
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == sendButton) {

			// The post runs on a separate thread so the window stays responsive while it runs.
			new Thread(new Runnable() {
				public void run() {
					postTranslationData();
				}
			}).start();
		}
	}

	// Post the translation data to the server
	private void postTranslationData() {
		String postCgi = "http://www.vendor.example/cgi-bin/translation.pl";

		String entry = "";

		String tab = "\t";

		String email = replyToText.getText();

		boolean success = true;

		StringBuffer sb = new StringBuffer();

		// Get each row and build the data
		for (int i = 0; i < table.getRowCount(); i++) {

			try {

				// All rows with data in the 4th column should get posted
				String val = table.getValueAt(i, 3).toString();

				// Only rows with a non-blank correction are sent. Each is one HTTP GET carrying a
				// tab-separated record: email, language, version, key, English text, translation,
				// correction. The record is URL-encoded as UTF-8.
				if (val.length() != 0) {
					entry = email + tab + Engine.getLanguage() + tab + Engine.getVersion() + tab
							+ table.getValueAt(i, 0).toString() + tab
							+ table.getValueAt(i, 1).toString() + tab
							+ table.getValueAt(i, 2).toString() + tab
							+ table.getValueAt(i, 3).toString();

					// The record is buffered before the request, so the saved file holds every
					// corrected row, including those that were sent successfully.
					sb.append(entry + Paths.line);

					entry = URLEncoder.encode(entry, "UTF-8");

					String post = postCgi + "?data=" + entry;

					URL url = new URL(post);

					URLConnection urlConn = url.openConnection();

					// Get the return buffer
					InputStream in = urlConn.getInputStream();

					byte[] buffer1 = new byte[1000000];

					while ((in.read(buffer1)) != -1);

					in.close();
				}
			} catch (Exception e) {
				success = false;
				Log.debug(e);
			}
		}

		// If any single row fails, all buffered rows are appended to <program>_translations.txt in
		// the user's home folder, and the user is shown where the file is.
		if (!success) {
			try {
				String transFile = new StringBuffer().append(System.getProperty("user.home"))
						.append(File.separator).append(Programs.getProgram())
						.append("_translations.txt").toString();

				BufferedWriter bw = new BufferedWriter(new FileWriter(transFile, true));

				bw.write(sb.toString());

				bw.close();

				String msg = MessagesGui.getString("FeedBack.failMsg1") + Paths.line
						+ MessagesGui.getString("FeedBack.failMsg2") + Paths.line + transFile
						+ Paths.line + MessagesGui.getString("FeedBack.failMsg3") + Paths.line
						+ "vendor translation correction";

				showMessage(msg);
			} catch (IOException ex) {
				Log.debug(ex);
			}

		} else {
			// Open a confirmation window indicating that the corrections have
			// been sent
			String msg = MessagesGui.getString("FeedBack.corrThksMsg");

			showMessage(msg);
		}

	}

	// Show a message dialog on the event dispatch thread
	private void showMessage(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(null, msg);
			}
		});
	}
}
