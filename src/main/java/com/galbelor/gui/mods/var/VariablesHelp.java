/*
 * Shows a modeless dialog listing every known variable in reference form, so the user can copy one
 * to the system clipboard. The constructor fills the editable combo from VariableUtilities,
 * wrapping each name in the reference markers, and then obtains the system clipboard. The copy
 * button places the selected or typed text on the clipboard and closes the dialog, while cancel
 * just closes it.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Help dialog listing variable references that can be copied to the clipboard
 * 
 */
public class VariablesHelp extends JDialog implements ActionListener,
		ClipboardOwner {
	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JLabel variablesLabel;
	JComboBox variablesCombo;
	/**
	 * Fetched once in the constructor and reused for every copy.
	 */
	Clipboard clipboard;

	public VariablesHelp() {
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(5, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui
				.getString("SetParametersDialog.copyClipboard"));
		variablesLabel = new JLabel(MessagesGui
				.getString("Variables.variablesLabel"), SwingConstants.RIGHT);
		variablesCombo = new JComboBox();
		variablesCombo.setEditable(true);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(p1, BorderLayout.NORTH);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(variablesLabel);
		// A fixed strut is enough here because the dialog has a single label, so there is no
		// column to align.
		p4.add(Box.createHorizontalStrut(15));
		p4.add(variablesCombo);
		getContentPane().add(p4, BorderLayout.CENTER);

		// Add listeners
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// Load variables list
		loadVariablesList();
		// The clipboard is obtained after the list loads and before the dialog is shown, so it is
		// ready when the copy button first becomes clickable.
		clipboard = getToolkit().getSystemClipboard();
		pack();
		// The title is set after pack, since this constructor passes no owner or title to the
		// superclass.
		setTitle(MessagesGui.getString("VariablesHelp.VarHelpTit"));
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	} // Constructor

	/**
	 * This is the one listener for all the buttons events
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			// Buttons report their text as the action command, so the keys checked here must match
			// the ones used for the button labels.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();
			else if (cmd.equals(MessagesGui
					.getString("SetParametersDialog.copyClipboard")))
				copyToClipboard();
			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile("variables");
		} catch (Exception e) {
			Log.debug(e);
		}
	} // method actionPerformed

	/**
	 * cancels the dialog
	 */
	void cancel() {
		dispose();
	} // method cancel

	/** Unimplemented abstract method */
	public void lostOwnership(Clipboard clipboard, Transferable transferable) {
	}

	/** Copies the text to clipboard */
	void copyToClipboard() {
		try {
			StringSelection value = new StringSelection(variablesCombo
					.getSelectedItem().toString());
			// No owner is registered, so lostOwnership is never called for this copy; the dialog
			// then closes, and on failure the error is logged and the dialog stays open.
			clipboard.setContents(value, null);
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	} // method copyToClipboard

	/** Loads the variables combo */
	void loadVariablesList() {
		try {
			ArrayList list = VariableUtilities
					.loadVariablesList();
			String item = "";
			for (int i = 0; i < list.size(); i++) {
				item = list.get(i).toString();
				// Names longer than 75 characters are cut before wrapping, so the markers always
				// stay intact at both ends.
				if (item.length() > 75)
					item = item.substring(0, 75);
				// Each entry is wrapped in the markers, so a variable named total is listed and
				// copied as $%total%$.
				variablesCombo.addItem("$%" + item + "%$");
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	} // method loadVariablesList

} // class VariablesHelp
