/*
 * A standalone window for checking what a variable currently holds. The constructor lists known
 * variable names in an editable combo and shows itself. The check button calls getVariableValue,
 * which asks GetVariables for the value of the chosen or typed name and shows it, or a failure
 * message, in the text field. Nothing is stored; closing only disposes the window.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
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
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VariablesSyntax extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton;
	JLabel variablesLabel, valueLabel;
	JTextField valueText;
	/**
	 * Static so that the static loader can fill it; each new window replaces it with its own combo
	 * before loading.
	 */
	static JComboBox variablesCombo;

	public VariablesSyntax() {

		//frame sizes
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(5, 5));

		//panel top
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("VariablesSyntax.chkSynBut"));

		variablesLabel = new JLabel(MessagesGui.getString("Variables.variablesLabel"), JLabel.RIGHT);
		valueLabel = new JLabel(MessagesGui.getString("Variables.valueLabel"), JLabel.LEFT);

		variablesCombo = new JComboBox();
		variablesCombo.setEditable(true);

		valueText = new JTextField(30);
		valueText.addMouseListener(new CopyPasteClipboard(valueText));

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());

		int strut = 5;

		//fix labels - set them all the same width
		int biggestLabelSize = Math.max(variablesLabel.getPreferredSize().width, valueLabel.getPreferredSize().width);

		//panel 3
		JPanel p3 = new JPanel(new GridLayout(1, 1, 5, 5));
		p3.add(p1);
		getContentPane().add(p3, BorderLayout.NORTH);

		//main panel
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(variablesLabel);
		p4.add(Box.createHorizontalStrut(strut - (variablesLabel.getPreferredSize().width) + biggestLabelSize));
		p4.add(variablesCombo);

		JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6b.add(valueLabel);
		p6b.add(Box.createHorizontalStrut(strut - (valueLabel.getPreferredSize().width) + biggestLabelSize));
		p6b.add(valueText);

		JPanel p7 = new JPanel(new GridLayout(2, 1, 5, 5));
		p7.add(p4);
		p7.add(p6b);

		getContentPane().add(p7, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// Adding the first name to the empty combo selects it, so the window opens with the first
		// variable ready to check.
		loadVariablesList();

		pack();
		setTitle(MessagesGui.getString("Automize.variablesSyntax"));
		setIconImage(MainToolbar.getApplicationImage());
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		GuiUtils.addEscapeListener(this);
	}

	/**
	 * Action commands default to the button text, so the check button is matched on its localized
	 * label. The help topic is also the localized window title.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();
			else if (cmd.equals(MessagesGui.getString("VariablesSyntax.chkSynBut")))
				getVariableValue();
			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile(MessagesGui.getString("Automize.variablesSyntax"));

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	void cancel() {
		dispose();
	}

	/**
	 * A null result from GetVariables is shown as the localized failure message rather than left
	 * blank. Any exception is logged and the field is left unchanged.
	 */
	void getVariableValue() {
		try {
			String variable = variablesCombo.getSelectedItem().toString();
			String variableValue = GetVariables.getValue(variable);
			if (variableValue == null)
				variableValue = MessagesGui.getString("VariablesSyntax.failGetVarValMsg");
			valueText.setText(variableValue);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Names over 75 characters are cut to their first 75 before being listed. An empty list leaves
	 * only typing, and a loading failure is logged.
	 */
	static void loadVariablesList() {
		try {
			ArrayList list = VariableUtilities.loadVariablesList();
			String item = "";
			for (int i = 0; i < list.size(); i++) {
				item = list.get(i).toString();
				if (item.length() > 75)
					item = item.substring(0, 75);
				variablesCombo.addItem(item);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
