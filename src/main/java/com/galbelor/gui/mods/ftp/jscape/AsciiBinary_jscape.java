/*
 * Window for editing the two comma-separated lists of file extensions that decide ASCII or binary
 * transfer, kept as "_asciiExtensions" and "_binaryExtensions" in the FTP profiles file. Opening
 * it reads both values, falling back to built-in lists when a key is absent. Saving reloads that
 * file, replaces just those two keys and writes it back, so profile entries stored in the same
 * file are kept; the window stays open afterwards.
 */
package com.galbelor.gui.mods.ftp.jscape;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AsciiBinary_jscape extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	// GUI Components
	JButton cancelButton;
	JButton helpButton;
	JButton saveButton;
	JLabel asciiLabel;
	JLabel binaryLabel;
	JTextField asciiText;
	JTextField binaryText;

	public AsciiBinary_jscape() {

		setTitle("Transfer Mode");
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(5, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		saveButton = new JButton(MessagesGui.getString("All.save"));
		asciiLabel = new JLabel("Ascii Extensions", SwingConstants.RIGHT);
		binaryLabel = new JLabel("Binary Extensions", SwingConstants.RIGHT);

		asciiText = new JTextField(40);
		asciiText.addMouseListener(new CopyPasteClipboard(asciiText));
		binaryText = new JTextField(40);
		binaryText.addMouseListener(new CopyPasteClipboard(binaryText));

		// North-Panels
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(saveButton);
		p1.add(cancelButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(p1, BorderLayout.NORTH);

		int strut = 5;
		// Widest label width lets each row's strut pad its label to the same total width, so both
		// text fields start at the same x position.
		int biggestLabelSize = Math.max(binaryLabel.getPreferredSize().width,
				asciiLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, binaryLabel
				.getPreferredSize().width);

		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3.add(binaryLabel);
		p3.add(Box.createHorizontalStrut(strut
				- binaryLabel.getPreferredSize().width + biggestLabelSize));
		p3.add(binaryText);
		
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(asciiLabel);
		p4.add(Box.createHorizontalStrut(strut
				- asciiLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(asciiText);
		
		// The binary row p3 and the ascii row p4 fill the two grid cells.
		JPanel p5 = new JPanel(new GridLayout(2, 1, 5, 5));
		p5.add(p3);
		p5.add(p4);
		getContentPane().add(p5, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);

		loadData();

		pack();
		GuiUtils.centerMe(this);
		this.setIconImage(MainToolbar.getApplicationImage());
		this.setVisible(true);
		new HelpFile(this);
	}

	/**
	 * When the file lacks a key, the default shown is the built-in list, and that list is written
	 * to the file on the next save.
	 */
	private void loadData() {
		try {
			Properties props = UtilityMethods.loadProperties(
					Paths.FTP_PROFILES_FILEPATH, null);
			String asciiExtensions = props.getProperty("_asciiExtensions",
					".txt,.htm,.html");
			asciiText.setText(asciiExtensions);

			String binaryExtensions = props.getProperty("_binaryExtensions",
					".gif,.jpg,.png,.tiff,.bmp,.doc,.xls,.mdb,.ppt");
			binaryText.setText(binaryExtensions);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Dispatch compares the action command, which defaults to the button text, against the same
	 * localized strings used to label the buttons.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile(MessagesGui.getString("Automize.setParameters"));
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	void cancel() {
		dispose();
	}

	/**
	 * The file is read again here rather than reused from loadData, so changes made to it while
	 * this window was open are not overwritten, apart from the two extension keys.
	 */
	void save() {
		try {
			Properties props = UtilityMethods.loadProperties(
					Paths.FTP_PROFILES_FILEPATH, null);
			String key = "_asciiExtensions";
			String value = asciiText.getText();
			props.put(key, value);
			key = "_binaryExtensions";
			value = binaryText.getText();
			props.put(key, value);
			UtilityMethods.saveProperties(props,
					Paths.FTP_PROFILES_FILEPATH, "Host_Data");
		} catch (Exception e) {
			Log.debug(e);
		}
	}	
}
