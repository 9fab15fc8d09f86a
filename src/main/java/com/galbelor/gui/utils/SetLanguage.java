/*
 * A modal dialog lets the user choose the program language from a combo box filled from
 * Engine.LANGUAGES; a second button starts a separate language-pack installer process. The
 * language in effect when the dialog is built is kept in initLang, and save compares the new
 * choice to it. An unchanged choice just closes the dialog, while a changed one shows a message,
 * tells the engine server to shut down and exits the JVM. Closing the window falls back to
 * "english" when no language is stored.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Class for setting user program language in a dialog.
 */
public class SetLanguage extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton saveButton;

	JComboBox languageBox;

	JButton helpPackButton;

	/**
	 * Read at construction, before the constructor body runs, and kept unchanged so save can
	 * detect a change of language.
	 */
	String initLang = Engine.getLanguage();

	public SetLanguage() {
		this.setModal(true);
		this
				.setTitle(MessagesGui
						.getString("Automize.language"));
		this.setBounds(new Rectangle(0, 0, 500, 500));
		this.getContentPane().setLayout(new BorderLayout(10, 0));

		saveButton = new JButton(MessagesGui.getString("All.save"));
		helpPackButton = new JButton(MessagesGui
				.getString("SetLanguage.langPackBut"));

		languageBox = new JComboBox(Engine.LANGUAGES);
		// Preselects the current language in the combo box.
		languageBox.setSelectedItem(initLang);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(saveButton);
		buttonPanel.add(helpPackButton);

		String en_test = "Your computer settings allow this language";
		String de_test = "Einstellungen dieses computer erlauben diese Sprache";
		String ja_test = "?????????????????????";
		
		JRadioButton en = new JRadioButton(en_test, true);
		// Reading indices 1, 3 and 5 requires Engine.LANGUAGES to hold at least six entries, or
		// construction fails with an index exception.
		JRadioButton fr = new JRadioButton(Engine.LANGUAGES[1].toString(),
				false);
		
		JRadioButton de = new JRadioButton(de_test,
				false);
		
		JRadioButton it = new JRadioButton(Engine.LANGUAGES[3].toString(),
				false);
		
		JRadioButton ja = new JRadioButton(ja_test,
				false);
		
		JRadioButton ko = new JRadioButton(Engine.LANGUAGES[5].toString(),
				false);
		
		ButtonGroup group = new ButtonGroup();
		group.add(en);
		group.add(fr);
		group.add(de);
		group.add(ja);
		group.add(it);
		group.add(ko);

		JPanel languagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		languagePanel.add(new JLabel(MessagesGui
				.getString("SetLanguage.selLangLabel")));
		languagePanel.add(languageBox);

		
		// Seven rows hold three empty labels used as spacers and four lines of text.
		JPanel infoPanel = new JPanel(new GridLayout(7, 1));
		infoPanel.add(new JLabel(""));
		infoPanel.add(new JLabel(MessagesGui
				.getString("SetLanguage.info1Label")));
		infoPanel.add(new JLabel(""));
		infoPanel.add(new JLabel(MessagesGui
				.getString("SetLanguage.info2Label")));
		infoPanel.add(new JLabel(MessagesGui
				.getString("SetLanguage.info3Label")));
		
		infoPanel.add(new JLabel(""));
		infoPanel.add(new JLabel("For Asian languages, your system default non-unicode language should be Japanese/Korean/Chinese"));

		saveButton.addActionListener(this);
		helpPackButton.addActionListener(this);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});

		this.getContentPane().add(buttonPanel, BorderLayout.NORTH);
		this.getContentPane().add(languagePanel, BorderLayout.CENTER);
		this.getContentPane().add(infoPanel, BorderLayout.SOUTH);
		GuiUtils.centerMe(this);

		pack();
		setVisible(true);
		new HelpFile(this);

	}

	/**
	 * The source is checked by identity against both buttons; save may itself start the installer
	 * as well.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == saveButton)
			save();

		if (e.getSource() == helpPackButton)
			installLanguagePack();
	}

	/*
	 * save the selected language; a changed language needs a restart
	 */
	void save() {
		String language = languageBox.getSelectedItem().toString();
		// The language is stored before the restart decision, so it is already saved when the JVM
		// exits.
		Engine.setLanguage(language);
		
		File f = new File("help" + File.separator + "galbelor_ja.hs");
		// The pack installer is started when a non-English language is chosen and the galbelor_ja.hs
		// help file is missing.
		if(!f.exists() && !language.equals("english"))
			installLanguagePack();
		
		// For example, with initLang "" and "english" chosen, the dialog only closes; with
		// initLang "english" and another entry chosen, the second branch shows the message and
		// shuts down; the same language as before reaches the last branch.
		if (initLang.equals("") && language.equals("english"))
			this.dispose();
		else if (!language.equals(initLang)) {
			JOptionPane.showMessageDialog(this, MessagesGui
					.getString("SetLanguage.shutdownMsg"));
			// The engine is told to shut down while this process still runs, because System.exit
			// on the next line ends it.
			EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
			System.exit(0);
		} else {
			this.dispose();
		}
	}
	
	private void installLanguagePack(){
		// The installer runs as a separate process in MAIN_FOLDER; exec does not wait for it, and
		// a launch failure is only logged at debug level, so the dialog carries on.
		String command = EngineLauncher.getCommandline("com.galbelor.gui.utils.InstallLangPack","");
		File workingDir = new File(Paths.MAIN_FOLDER);
		try {
			Runtime.getRuntime().exec(command,null, workingDir);
		} catch (IOException e) {
			Log.debug(e);

		}

	}

	/*
	 * Cancel configuration window
	 */
	void cancel() {
		String lan = Engine.getLanguage();
		// An empty stored language is replaced with "english" on close, so a language is always
		// stored after the dialog closes this way.
		if(lan.equals(""))
			Engine.setLanguage("english");

		this.dispose();
	}

}
