/*
 * A non-modal dialog that collects the settings for encrypting one directory and then runs an
 * EncryptDirTree walk on a background thread. The constructor builds the form and fills the
 * profile box from the encryption profiles properties file. It shows the first profile's
 * description, and only after that does it start listening for profile changes. When the encrypt
 * button is pressed, selectedEncrypt expands variables in the paths and filter and checks the
 * target and source folders. It copies every field into final locals, starts the worker thread,
 * and closes the dialog without waiting for the work to finish.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.encrypt.gpg.EncryptDirTree;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.FilePathSelector;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * EncryptFilesManually sets up the GUI for encrypting a directory manually.
 * It allows users to encrypt directly rather than creating a task. It still
 * uses EncryptDirTree to perform the method.
 */

public class EncryptFilesManually extends JDialog implements ActionListener,
		ItemListener {

	private static final long serialVersionUID = 1L;

	// Buttons
	JButton cancelButton, applyButton, helpButton, directoryButton,
			targetDirButton;

	// Labels
	JLabel profileLabel, descriptionLabel, description, dirLabel,
			fileFilterLabel, appendLabel, targetDirLabel;

	// Combo boxes
	JComboBox profileBox, comparisonBox, periodTypeBox, appendBox, encryption;

	// Check boxes
	JCheckBox dateCheck, includeDirCheck;

	// Textfield
	JTextField dirText, fileFilterText, timeValueText, targetDirText;

	// Combo box Strings
	Object appendItems[] = { ".pgp", ".gpg", ".asc", ".sig",
			Messages.getString("AppendFilenameCode.APPEND_NONE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };
	/**
	 * The chosen entry is passed to EncryptDirTree as display text, not as an index, so the order
	 * and wording here must match what that class compares against.
	 */
	Object comparisonItems[] = {
			Messages.getString("VariablesTask.OLDER_THAN"),
			Messages.getString("VariablesTask.NEWER_THAN"),
			Messages.getString("VariablesTask.BETWEEN") };
	/**
	 * As with the comparison items, the selected unit is passed on as display text, together with
	 * the number typed in timeValueText.
	 */
	Object periodTypeItems[] = { Messages.getString("Schedule.MINUTE"),
			Messages.getString("Schedule.HOUR"),
			Messages.getString("Schedule.DAY") };

	/**
	 * dir and filename prefill the source folder and file filter fields. The false passed to super
	 * makes the dialog non-modal, so the owner frame stays usable while it is open.
	 */
	public EncryptFilesManually(Frame f, String dir, String filename) {

		super(f, MessagesGui.getString("EncryptFilesManually.windowTitle"),
				false);

		// Get the screen size
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();

		// Set the width to 17/20 of screen width
		int frameWidth = (scrnSize.width * 17) / 20;
		// Set the height to 4/5ths of screen height
		int frameHeight = (scrnSize.height * 8) / 10;
		// This size is only a starting point, because pack() later resizes the dialog to its
		// preferred size and centerMe then moves it.
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		// Set up content pane layout
		getContentPane().setLayout(new java.awt.BorderLayout(10, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui
				.getString("EncryptFilesManually.encFileButton"));
		directoryButton = new JButton(Images.DIR24);
		// An icon-only button has no text to act as its action command, so actionPerformed needs
		// this explicit "browse" command to tell it apart.
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted(false);

		profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"),
				SwingConstants.RIGHT);
		dirLabel = new JLabel(MessagesGui.getString("All.dirLabel"),
				SwingConstants.RIGHT);
		fileFilterLabel = new JLabel(MessagesGui
				.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
		profileBox = new JComboBox();
		descriptionLabel = new JLabel(MessagesGui
				.getString("Decrypt.profileDescription"), SwingConstants.RIGHT);
		description = new JLabel();

		dirText = new JTextField(dir, 25);
		dirText.addMouseListener(new CopyPasteClipboard(dirText));

		fileFilterText = new JTextField(filename, 15);
		fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));

		timeValueText = new JTextField(5);
		// The default of 1 is restored in selectedEncrypt if the user clears the field.
		timeValueText.setText("1");
		comparisonBox = new JComboBox(comparisonItems);
		periodTypeBox = new JComboBox(periodTypeItems);

		dateCheck = new JCheckBox(MessagesGui
				.getString("Encrypt.encryptDateCheck"), false);

		includeDirCheck = new JCheckBox(MessagesGui
				.getString("All.includeDirs"), false);

		appendLabel = new JLabel(MessagesGui
				.getString("All.appendFilenameLabel"), SwingConstants.RIGHT);
		appendBox = new JComboBox(appendItems);
		// Because the box is editable, a suffix that is not in appendItems can be typed in, and
		// selectedEncrypt reads it through getSelectedItem().toString().
		appendBox.setEditable(true);
		appendBox.setToolTipText(MessagesGui
				.getString("All.appendFilenameToolTip"));

		targetDirLabel = new JLabel(MessagesGui
				.getString("Encrypt.encTargetDirLabel"), SwingConstants.RIGHT);
		targetDirText = new JTextField(25);
		targetDirText.addMouseListener(new CopyPasteClipboard(targetDirText));
		targetDirButton = new JButton(Images.DIR24);
		targetDirButton.setActionCommand("targetBrowse");
		targetDirButton.setBorderPainted(false);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		// The feedback button is keyed by this class's full name.
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(p1, java.awt.BorderLayout.NORTH);

		// Set up general structure
		int strut = 5;
		// Every label except the profile label counts toward this widest label width. Each label
		// is then followed by a strut of strut minus its own width plus the widest, so each label
		// and strut pair spans the same total and the input fields line up. For example, if the
		// widest label is 120 and the directory label is 80, the strut is 5 - 80 + 120 = 45, and
		// the pair spans 125.
		int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width,
				descriptionLabel.getPreferredSize().width);

		biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, appendLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, targetDirLabel
				.getPreferredSize().width);

		JPanel p4a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4a.add(profileLabel);
		p4a.add(Box.createHorizontalStrut(strut
				- profileLabel.getPreferredSize().width + biggestLabelSize));
		p4a.add(profileBox);

		JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		descriptionPanel.add(descriptionLabel);
		descriptionPanel.add(Box.createHorizontalStrut(strut
				- descriptionLabel.getPreferredSize().width + biggestLabelSize));
		descriptionPanel.add(description);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(dirLabel);
		p4.add(Box.createHorizontalStrut(strut
				- dirLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(dirText);
		p4.add(GuiUtils.getVariableLabel());
		p4.add(directoryButton);

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(fileFilterLabel);
		p6.add(Box.createHorizontalStrut(strut
				- fileFilterLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(fileFilterText);
		p6.add(HelpFile.addComponentHelp("filenameFilter"));
		p6.add(Box.createHorizontalStrut(10));
		p6.add(GuiUtils.getVariableLabel());

		JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7.add(appendLabel);
		p7.add(Box.createHorizontalStrut(strut
				- appendLabel.getPreferredSize().width + biggestLabelSize));
		p7.add(appendBox);
		p7.add(HelpFile.addComponentHelp(MessagesGui
				.getString("Automize.appendFilename")));
		p7.add(Box.createHorizontalStrut(10));
		p7.add(GuiUtils.getVariableLabel());

		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8.add(dateCheck);
		p8.add(comparisonBox);
		p8.add(timeValueText);
		p8.add(periodTypeBox);

		JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9.add(includeDirCheck);

		JPanel p5a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5a.add(targetDirLabel);
		p5a.add(Box.createHorizontalStrut(strut
				- targetDirLabel.getPreferredSize().width + biggestLabelSize));
		p5a.add(targetDirText);
		p5a.add(GuiUtils.getVariableLabel());
		p5a.add(targetDirButton);

		// There are eight rows in one column, one for each panel added below, shown top to bottom
		// in the order they are added.
		JPanel p11 = new JPanel(new GridLayout(8, 1, 5, 0));
		p11.add(p4a);
		p11.add(descriptionPanel);
		p11.add(p4);
		p11.add(p6);
		p11.add(p7);
		p11.add(p8);
		p11.add(p9);
		p11.add(p5a);

		getContentPane().add(p11, java.awt.BorderLayout.CENTER);

		// Add event listeners
		helpButton.addActionListener(this);
		// A JButton created with text uses that text as its action command, so the apply, cancel
		// and help buttons are matched in actionPerformed by their localized labels.
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		directoryButton.addActionListener(this);
		targetDirButton.addActionListener(this);

		// Load profiles
		loadProfileNames();

		// The first profile's description is loaded before the item listener is registered, so the
		// addItem and setSelectedIndex calls made while filling the box do not trigger
		// itemStateChanged.
		if (profileBox.getItemCount() > 0) {
			String profile = profileBox.getItemAt(0).toString();
			loadProfileData(profile);
		}

		// Listen to events from combo boxes
		profileBox.addItemListener(this);

		pack();
		GuiUtils.centerMe(this);
		// The dialog is non-modal, so this call returns at once and the remaining setup runs with
		// the dialog already on screen.
		setVisible(true);

		new HelpFile(this);

		// Closing the window takes the same route as cancel, disposing the dialog without
		// encrypting anything.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				selectedExit();
			}
		});

	}// end constructor

	public void finalize() throws Throwable {
		dispose();
	}

	/**
	 * The command strings must equal the button labels taken from MessagesGui, so changing a
	 * label's message changes what is matched here. Any exception is only written to the debug
	 * log, and the user is not told.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel(); // cancel and exit
			} else if (cmd.equals(MessagesGui
					.getString("EncryptFilesManually.encFileButton"))) {
				selectedEncrypt(); // encrypt a directory
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.ENCRYPT");
			} else if (cmd.equals("browse")) {
				browse();
			} else if (cmd.equals("targetBrowse")) {
				selectedTargetBrowse();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	} // actionPerformed

	public void cancel() { // cancel button closes the dialog
		dispose();
	}

	// Load profile data when a profile is selected
	public void itemStateChanged(ItemEvent e) {
		try {
			// Swing fires this for both the deselected and the newly selected item. Because the
			// code reads the box's current selection rather than the event's item, both calls load
			// the same profile.
			if (profileBox.getItemCount() > 0) {
				String profile = profileBox.getSelectedItem().toString();
				if (profile != null) {
					this.loadProfileData(profile);
				}
			}
		} catch (Exception ex) {
			Log.debug(ex);
		}
	}

	/**
	 * The profiles file is read again on each call. The description is looked up under the profile
	 * name followed by "_description", and a missing key gives null, which leaves the label empty.
	 */
	private void loadProfileData(String profile) {
		try {
			Properties props = UtilityMethods.loadProperties(
					Paths.ENCRYPTION_PROFILES_FILEPATH, null);

			profileBox.setSelectedItem(profile);
			description.setText(props.getProperty(profile + "_description"));
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void selectedExit() {
		dispose();
	}

	/**
	 * Keys beginning with "profile_" hold profile names, and each profile's method is stored under
	 * its name followed by "_encryptionMethod". Profiles with any of the four listed methods are
	 * added. Properties enumerates its keys in hash order, so the box order need not follow the
	 * file.
	 */
	public void loadProfileNames() {
		try {
			// Read in property file
			Properties props = UtilityMethods.loadProperties(
					Paths.ENCRYPTION_PROFILES_FILEPATH, null);

			Enumeration enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) {
					String profile = props.getProperty(key);
					// Only add encryption and signing profiles
					String methodKey = profile + "_encryptionMethod";
					String method = props.getProperty(methodKey);
					if ((method.equals("Encrypt"))
							|| (method.equals("Sign"))
							|| (method.equals("Encrypt and Sign"))
							|| (method.equals("Password based encryption"))) {
						profileBox.addItem(profile);
					}
				}
			}
			if (profileBox.getItemCount() > 0)
				profileBox.setSelectedIndex(0);

			// With no usable profile, the user is asked to create one, but the dialog still opens
			// with an empty profile box.
			if (profileBox.getItemCount() == 0)
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("Ftp.plsCrtProfileMsg"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	void browse() {
		// The selector fills dirText with the chosen directory, and the number is passed through
		// unchanged.
		new FilePathSelector(dirText, JFileChooser.DIRECTORIES_ONLY, 295875);
	}

	public void selectedTargetBrowse() {
		// Does the same for the target folder field, with its own number.
		new FilePathSelector(targetDirText, JFileChooser.DIRECTORIES_ONLY,
				253415);
	}

	public void selectedEncrypt() {
		try {
			File f = new File(dirText.getText());
			// A path with no parent is treated as a filesystem root. The check uses the raw text
			// before variables are parsed, so a variable that expands to a root does not trigger
			// the warning. Any answer other than Yes, including closing the prompt, cancels.
			if (f.getParentFile() == null) {
				String warning = MessagesGui
						.getString("DecryptFilesManually.rootWarnMsg");

				int del = JOptionPane.showConfirmDialog(null, warning,
						MessagesGui.getString("All.warning"),
						JOptionPane.YES_NO_OPTION);
				if (del != JOptionPane.YES_OPTION)
					return;
			}

			// Variables are expanded only after the root warning, so the directory checks below
			// test the expanded path.
			final String dirtext = GetVariables.parseVariables(dirText
					.getText());
			final String filefiltertext = GetVariables
					.parseVariables(fileFilterText.getText());
			final boolean datecheck = dateCheck.isSelected();
			final String comparisonbox = comparisonBox.getSelectedItem()
					.toString();
			// The field itself is reset as well as the value, so the default of 1 stays visible if
			// the dialog were reopened from the same object.
			if (timeValueText.getText().equals(""))
				timeValueText.setText("1");
			final String timevaluetext = timeValueText.getText();
			final String periodtypebox = periodTypeBox.getSelectedItem()
					.toString();
			final boolean includedircheck = includeDirCheck.isSelected();
			final String appendbox = appendBox.getSelectedItem().toString();
			// Like the source folder, the target folder is passed through variable parsing.
			// An empty target skips the directory check and is handed on as "".
			final String targetdirtext = GetVariables.parseVariables(targetDirText
					.getText());
			final String profilebox = profileBox.getSelectedItem().toString();
			// The target is checked before the source, so if both are invalid, only the target
			// error is shown.
			f = new File(targetdirtext);
			if (targetdirtext.length() > 0 && !f.isDirectory()) {
				JOptionPane.showMessageDialog(null, Messages
						.getString("EncryptTask.invTarDirMsg"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// After expansion, the source must be an existing directory. A missing path or a path
			// to a plain file stops the run with an error message.
			f = new File(dirtext);
			if (!f.isDirectory()) {
				JOptionPane.showMessageDialog(null, Messages
						.getString("EncryptTask.invSouDirMsg"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// This listing is used only for the optional debug output. The walk itself is done by
			// EncryptDirTree.
			File[] fileList = f.listFiles();

			if (Log.isDirListingDebug()) {
				Log.log(Log.out, UtilityMethods
						.outputLocalDirList(fileList, dirtext));
			}

			Log.log(Log.out, MessagesGui
					.getString("DecryptFilesManually.encProMsg")
					+ profilebox);
			// This message dialog blocks until the user dismisses it, so the worker thread starts
			// only after that.
			JOptionPane.showMessageDialog(null, MessagesGui
					.getString("EncryptFilesManually.encChckLogMsg"),
					MessagesGui.getString("All.info"),
					JOptionPane.INFORMATION_MESSAGE);

			// Every input was copied into a final local above, so the thread works from fixed
			// values even after the dialog is disposed below.
			Thread t1 = new Thread() {
				public void run() {
					// The subdirectory option is always set to none for manual runs, and the
					// trailing arguments are fixed false, empty or null values.
					String subdirectorybox = Messages
							.getString("AppendFilenameCode.APPEND_NONE");
					EncryptDirTree cdt = new EncryptDirTree(profilebox,
							dirtext, targetdirtext, filefiltertext, appendbox,
							subdirectorybox, includedircheck, datecheck,
							comparisonbox, timevaluetext, periodtypebox, false,
							false, "", false, "", null);
					cdt.setFolderFilter("");
					// Start encryption file walker
					cdt.startFileWalker();
					// These counters are read after startFileWalker returns on this worker thread,
					// so they report the totals for the whole walk.
					Log.log(Log.out, MessagesGui
							.getString("EncryptFilesManually.sesSummMsg"));
					Log.log(Log.out, Messages
							.getString("EncryptTask.numFilesDirMsg")
							+ " = " + Integer.toString(cdt.totalFiles));
					Log.log(Log.out, Messages
							.getString("EncryptTask.numFilesPassFileFilterMsg")
							+ " = " + Integer.toString(cdt.passFileFilter));
					Log.log(Log.out, Messages.getString(
							"EncryptTask.numFilesPassDateModCritMsg")
							+ " = " + Integer.toString(cdt.passDateCheck));
					Log.log(Log.out, MessagesGui.getString(
							"EncryptFilesManually.numFileEncMsg")
							+ Integer.toString(cdt.filesEncrypted));
				}
			};
			t1.start();

			// The dialog closes as soon as the thread is started, and progress and results appear
			// only in the log.
			selectedExit();
		} catch (Exception e) {
			// Any failure during validation or setup is written only to the debug log, with no
			// message for the user.
			Log.debug(e);
		}
	}

}// end class EncryptFilesManually
