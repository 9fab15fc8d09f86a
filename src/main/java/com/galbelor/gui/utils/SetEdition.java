/*
 * A modal dialog lets the user pick one of three editions with radio buttons and stores the choice
 * through Programs.setEdition when Save is pressed. The constructor preselects the edition already
 * stored, lays out the panels, wires the Save button and the window-closing event, and then shows
 * the dialog. Because the dialog is modal, setVisible blocks until dispose runs, so the HelpFile
 * is created only after the dialog closes. Closing the window goes to cancel, which closes the
 * dialog only if an edition has already been stored.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Programs;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

/**
 * Class for setting user edition standard, professional and enterprise
 */
public class SetEdition extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * actionPerformed compares the event source to this reference, so it must be the same instance
	 * that has the listener registered.
	 */
	JButton saveButton;
	
	JRadioButton standard;

	JRadioButton professional;

	JRadioButton enterprise;


	public SetEdition() {
		this.setModal(true);
		this
				.setTitle(MessagesGui.getString("Automize.edition"));
		this.setBounds(new Rectangle(0, 0, 550, 500));
		this.getContentPane().setLayout(new BorderLayout(10, 0));

		saveButton = new JButton(MessagesGui.getString("All.save"));

		// The prefix indents each description label under its radio button inside the grid cells.
		String spaces = "      ";
		standard = new JRadioButton("Standard");
		JLabel standardLabel = new JLabel(spaces
				+ MessagesGui
						.getString("SetEdition.standardInfo"));

		professional = new JRadioButton("Professional");
		JLabel professionalLabel = new JLabel(spaces
				+ MessagesGui
						.getString("SetEdition.professionalInfo"));

		enterprise = new JRadioButton("Enterprise");
		JLabel enterpriseLabel = new JLabel(spaces
				+ MessagesGui
						.getString("SetEdition.enterpriseInfo"));
		JLabel enterpriseLabel2 = new JLabel(spaces
				+ MessagesGui
						.getString("SetEdition.enterpriseInfo2"));

		// With the group, selecting one edition deselects the other two, so save sees at most one
		// selected button.
		ButtonGroup group = new ButtonGroup();
		group.add(standard);
		group.add(professional);
		group.add(enterprise);

		JPanel standardPanel = new JPanel(new GridLayout(2, 1));
		standardPanel.add(standard);
		standardPanel.add(standardLabel);

		JPanel professionalPanel = new JPanel(new GridLayout(2, 1));
		professionalPanel.add(professional);
		professionalPanel.add(professionalLabel);

		JPanel enterprisePanel = new JPanel(new GridLayout(3, 1));
		enterprisePanel.add(enterprise);
		enterprisePanel.add(enterpriseLabel);
		enterprisePanel.add(enterpriseLabel2);
		
		// Any stored value other than "Professional" or "Enterprise", including an empty one,
		// preselects Standard.
		String edition = Programs.getStoredEdition();
		if(edition.equals("Professional"))
			professional.setSelected(true);
		else if(edition.equals("Enterprise"))
			enterprise.setSelected(true);
		else
			standard.setSelected(true);
			

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(saveButton);

		JPanel editionPanel = new JPanel(new GridLayout(3, 1));
		editionPanel.add(standardPanel);
		editionPanel.add(professionalPanel);
		editionPanel.add(enterprisePanel);

		
		saveButton.addActionListener(this);
		// Closing through the title bar does not dispose directly but goes through cancel.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});

		this.getContentPane().add(buttonPanel, BorderLayout.NORTH);
		this.getContentPane().add(editionPanel, BorderLayout.CENTER);
		GuiUtils.centerMe(this);

		pack();
		// This call blocks while the modal dialog is open, so the next line runs only after save
		// or cancel has disposed the dialog.
		setVisible(true);
		new HelpFile(this);

	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == saveButton)
			save();

	}

	/*
	 * save the selected edition
	 */
	void save() {
		// Standard is the fallback when neither other button is selected; for example, with
		// Enterprise selected the first check fails and the second sets "Enterprise".
		String edition = "Standard";
		if(professional.isSelected())
			edition = "Professional";
		if(enterprise.isSelected())
			edition = "Enterprise";
		
		Programs.setEdition(edition);
		this.dispose();
	}
		
	/*
	 * cancel the edition and close window
	 */
	void cancel() {
		String edition = Programs.getStoredEdition();
		// An empty stored edition means nothing has been saved yet, so the dialog is not disposed
		// and the user is told to press Save.
		if(edition.equals("")) {
			JOptionPane.showMessageDialog(null,
					"Please select correct edition and Click on SAVE button",
					MessagesGui.getString("All.error"),
				    JOptionPane.INFORMATION_MESSAGE);
			this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		}
		else
			this.dispose();
	}

}
