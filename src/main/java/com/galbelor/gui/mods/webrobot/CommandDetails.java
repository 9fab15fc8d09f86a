/*
 * Shows a modal dialog for editing one step's command, target and value, with the fields prefilled
 * from the constructor arguments. The dialog is modal, so the constructor's setVisible call blocks
 * until cancel or save disposes it. A caller therefore builds the dialog, then reads isSaved and
 * the getters once the constructor returns. Save copies the field texts and the selected command
 * into the fields and sets saved, while cancel clears saved.
 */
package com.galbelor.gui.mods.webrobot;

import com.galbelor.engine.mods.webrobot.SeleniumDriver;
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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class CommandDetails extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JButton cancelButton, saveButton, helpButton, renameButton;

	private JLabel commandLabel, targetLabel, valueLabel;

	private JComboBox commandComboBox;
	
	private JTextField targetText, valueText;

	private JTextArea resultsArea;

	private String RegexTesterTitle = "Command Details";
	
	/**
	 * Only save assigns these, because the constructor arguments go to the widgets and not here,
	 * so after a cancel the getters return null.
	 */
	private String command, target, value;
	
	private boolean saved;

	public CommandDetails(String command,
			String target,
			String value) {
		// Set up the window
		setModal(true);
		setTitle(RegexTesterTitle);
		// Initial size only; the pack call below resizes the dialog to fit its contents.
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(5, 5));
		// Build the buttons
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		renameButton = new JButton("Rename Test");
		saveButton = new JButton("Save");
		// Build the text boxes ****************
		commandLabel = new JLabel("Command", JLabel.RIGHT);
		targetLabel = new JLabel("Target", JLabel.RIGHT);
		valueLabel = new JLabel("Value", JLabel.RIGHT);
		// Value
		valueText = new JTextField(40);
		valueText.setText(value);
		valueText.addMouseListener(new CopyPasteClipboard(valueText));
		// Command
		commandComboBox = new JComboBox(SeleniumDriver.commands);
		// If the given command is not among SeleniumDriver.commands, the default selection is
		// kept.
		commandComboBox.setSelectedItem(command);
		// Target
		targetText = new JTextField(40);
		targetText.addMouseListener(new CopyPasteClipboard(targetText));
		targetText.setText(target);
		// Build the results area
		resultsArea = new JTextArea(6, 40);
		resultsArea.setText("");
		// Button panel
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(saveButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(p1, BorderLayout.NORTH);
		int strut = 5;
		// Widest of the three label widths, so each row can pad its label out to the same column.
		int biggestLabelSize = Math.max(valueLabel.getPreferredSize().width,
				commandLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, targetLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, commandLabel
				.getPreferredSize().width);
		// Value row
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(valueLabel);
		// Pads the label to biggestLabelSize plus strut so all text fields start at the same x;
		// e.g. widest 50 and value label 35 give a strut of 20, and 35 + 20 = 55 = 50 + 5.
		p2.add(Box.createHorizontalStrut(strut - valueLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(valueText);
		// Target row
		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3.add(targetLabel);
		p3.add(Box.createHorizontalStrut(strut - targetLabel.getPreferredSize().width + biggestLabelSize));
		p3.add(targetText);
		// Command row
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(commandLabel);
		p4.add(Box.createHorizontalStrut(strut - commandLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(commandComboBox);
		// Add everything together again
		JPanel p5 = new JPanel(new GridLayout(3, 1, 5, 5));
		// Rows go top to bottom as command, target, value, the reverse of the order they were
		// built in.
		p5.add(p4);
		p5.add(p3);
		p5.add(p2);
		getContentPane().add(p5, BorderLayout.CENTER);
		getContentPane().add(resultsArea, BorderLayout.SOUTH);
		// Add action listeners
		helpButton.addActionListener(this);
		saveButton.addActionListener(this);
		renameButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// Finalize everything
		pack();
		GuiUtils.centerMe(this);
		this.setIconImage(MainToolbar.getApplicationImage());
		// Execution waits here until the modal dialog is disposed, so the HelpFile line runs only
		// after the dialog has closed.
		this.setVisible(true);
		new HelpFile(this);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			Object evt = ae.getSource();
			// Cancel and help are matched by their localized button text, save and rename by
			// source identity; any exception from a handler is logged and swallowed, so the dialog
			// stays open.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				this.cancel();
			} else if (evt == saveButton) {
				this.save();
			} else if (evt == renameButton) {
				this.rename();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile(RegexTesterTitle);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	void cancel() {
		this.setSaved(false);
		this.dispose();
	}

	void save() {
		try {
			this.setTarget(targetText.getText());
			this.setValue(valueText.getText());
			// A null selection throws here after target and value are already stored; the
			// exception is logged, saved stays false and the dialog stays open.
			this.setCommand(commandComboBox.getSelectedItem().toString());
			this.setSaved(true);
			this.dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	void rename() {
		
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

}
