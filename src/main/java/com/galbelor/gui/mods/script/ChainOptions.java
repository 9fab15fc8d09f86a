/*
 * Shows a modal dialog for editing the options of one chain step: an enable flag, a termination
 * time, a skip-to-step rule and a rerun rule each triggered by an exit-code comparison, a rerun
 * count and delay, and an exit flag. The row array passed in is kept by reference.
 * displaySelectedTaskData reads the controls' initial values from it, and updateTask writes the
 * edited values straight back into the caller's array. Because the dialog is modal, the caller
 * sees the result once the constructor returns, while cancelling or closing the window disposes it
 * without touching the row.
 */
package com.galbelor.gui.mods.script;

import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.script.ChainTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class ChainOptions extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, addButton, updateButton;
	JCheckBox rerunCheck, skipToStepCheck, exitCheck, enableStepCheck;
	JTextField titleText, terminationTimeText, delayText, skipToStepText;
	JLabel rerunLabel, helpLabel, titleLabel, skipToStepLabel, terminationLabel, rerunCountLabel, delayLabel, minLabel,
			stopChainLabel;
	JComboBox rerunCountBox, rerunECBox, skipToStepECBox;
	JTextField rerunECText, skipToStepECText;
	/**
	 * Comparison operators offered for both exit-code rules; the chosen one is stored in the row
	 * as its string.
	 */
	Object[] exitCodeItems = { "=", "!=", ">", "<" };
	/**
	 * Replaced by the caller's array in the constructor; this dialog uses indexes 2 to 13 and
	 * never reads or writes 0 and 1.
	 */
	Object[] chainDataRow = new Object[ChainTask.chainListColumns.length];

	public ChainOptions(JDialog f, Object[] dataRow) {
		super(f, MessagesGui.getString("Chain.stepOptionTit"), true);
		// Keeping the caller's array instead of a copy is what lets updateTask hand its results
		// back.
		chainDataRow = dataRow;

		// size frame relative to the screen
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// 85 % of the screen width and 80 % of its height, e.g. 1632 x 864 on a 1920 x 1080
		// screen.
		int frameWidth = scrnSize.width * 17 / 20;
		int frameHeight = scrnSize.height * 8 / 10;
		this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		// init vars
		getContentPane().setLayout(new BorderLayout(10, 5));

		// define gui items
		applyButton = new JButton(MessagesGui.getString("All.save"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		terminationLabel = new JLabel(MessagesGui.getString("Chain.terminationTimeLabel"));
		stopChainLabel = new JLabel(MessagesGui.getString("Chain.stopChainLabel"), SwingConstants.RIGHT);
		helpLabel = new JLabel(" ");
		terminationTimeText = new JTextField(3);
		terminationTimeText.setDocument(new IntegerDocument());
		minLabel = new JLabel(Messages.getString("Schedule.MINUTE"));
		delayLabel = new JLabel(MessagesGui.getString("Chain.rerunDelayLabel"));
		rerunCheck = new JCheckBox(MessagesGui.getString("Chain.rerunCheck"), false);
		exitCheck = new JCheckBox(MessagesGui.getString("Chain.exitCheck"), false);
		enableStepCheck = new JCheckBox(MessagesGui.getString("Chain.enaStepCheck"), true);

		rerunECBox = new JComboBox(exitCodeItems);
		rerunECText = new JTextField(3);
		rerunECText.setDocument(new IntegerDocument());
		rerunCountLabel = new JLabel(MessagesGui.getString("Chain.rerunCountLabel"));
		rerunCountBox = new JComboBox();
		// Rerun counts 1 to 99 as strings, matching the string form stored at row index 10.
		for (int i = 1; i < 100; i++) {
			rerunCountBox.addItem(Integer.toString(i));
		}
		delayText = new JTextField(3);
		delayText.setDocument(new IntegerDocument());

		skipToStepCheck = new JCheckBox(MessagesGui.getString("Chain.skipToStepCheck"), false);
		skipToStepECBox = new JComboBox(exitCodeItems);
		skipToStepECText = new JTextField(3);
		skipToStepECText.setDocument(new IntegerDocument());
		skipToStepLabel = new JLabel(MessagesGui.getString("Chain.skipToStepLabel"));
		skipToStepText = new JTextField(20);

		// add gui items
		JPanel p1b = new JPanel(new FlowLayout());
		p1b.add(applyButton);
		p1b.add(cancelButton);
		getContentPane().add(p1b, BorderLayout.NORTH);

		JPanel p1z = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1z.add(enableStepCheck);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1.add(terminationLabel);
		p1.add(terminationTimeText);
		p1.add(minLabel);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(skipToStepCheck);
		p2.add(skipToStepECBox);
		p2.add(skipToStepECText);
		p2.add(skipToStepLabel);
		p2.add(skipToStepText);

		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3.add(stopChainLabel);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(rerunCheck);
		p4.add(rerunECBox);
		p4.add(rerunECText);

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(rerunCountLabel);
		p5.add(rerunCountBox);

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(delayLabel);
		p6.add(delayText);

		JPanel p6a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6a.add(exitCheck);

		int numRows = 8;

		JPanel p7 = new JPanel(new GridLayout(numRows, 1, 0, 0));
		p7.add(p1z);
		p7.add(p1);
		p7.add(p2);
		p7.add(p3);
		p7.add(p4);
		p7.add(p5);
		p7.add(p6);
		p7.add(p6a);

		p7.setBorder(BorderFactory.createTitledBorder(""));
		getContentPane().add(p7, BorderLayout.CENTER);
		getContentPane().add(helpLabel, BorderLayout.SOUTH);

		cancelButton.addActionListener(this);
		applyButton.addActionListener(this);

		// set some default values
		terminationTimeText.setText("5");
		// These termination time and delay defaults remain only when displaySelectedTaskData
		// throws before it sets those fields.
		delayText.setText("1");

		displaySelectedTaskData();

		pack();
		GuiUtils.centerMe(this);
		new HelpFile(this);

		// Closing from the title bar goes through cancel, so like the Cancel button it leaves the
		// row unchanged.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		// The dialog is modal, so setVisible blocks here until it is disposed; the help hook and
		// close listener are attached before it.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			// The buttons report their label text as action command, so the localized labels are
			// compared.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				dispose();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				updateTask();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	private void cancel() {
		dispose();
	}

	private void displaySelectedTaskData() {
		try {
			// Flags are stored as strings; only the exact text "true" ticks a box, and anything
			// else clears it.
			terminationTimeText.setText(chainDataRow[2].toString());
			if (chainDataRow[3].toString().equals("true")) {
				skipToStepCheck.setSelected(true);
			} else {
				skipToStepCheck.setSelected(false);
			}

			// The row object is passed unchanged; if it equals none of exitCodeItems, the combo
			// keeps its current operator.
			skipToStepECBox.setSelectedItem(chainDataRow[4]);
			skipToStepECText.setText(chainDataRow[5].toString());
			skipToStepText.setText(chainDataRow[6].toString());
			// The target step may be non-numeric, which leaves step at 0; only a parsed negative
			// number triggers the warning.
			int step = 0;
			try {
				step = Integer.parseInt(chainDataRow[6].toString());
			} catch (Exception e) {
				// a non-numeric step is accepted as is
			}
			if (step < 0) {
				JOptionPane.showMessageDialog(
						null,
						MessagesGui.getString("Chain.skipStepWarnMsg"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				// Loading continues so the rerun, exit and enable controls show the stored values.
			}

			if (chainDataRow[7].toString().equals("true")) {
				rerunCheck.setSelected(true);
			} else {
				rerunCheck.setSelected(false);
			}
			rerunECBox.setSelectedItem(chainDataRow[8].toString());
			rerunECText.setText(chainDataRow[9].toString());

			rerunCountBox.setSelectedItem(chainDataRow[10].toString());
			delayText.setText(chainDataRow[11].toString());

			if (chainDataRow[12].toString().equals("true")) {
				exitCheck.setSelected(true);
			} else {
				exitCheck.setSelected(false);
			}

			if (chainDataRow[13].toString().equals("true")) {
				enableStepCheck.setSelected(true);
			} else {
				enableStepCheck.setSelected(false);
			}

			// An empty enable flag, as in a row without that value, overrides the false set above
			// and enables the step.
			if (chainDataRow[13].toString().equals("")) {
				enableStepCheck.setSelected(true);
			}
		} catch (Exception e) {
			// A null entry or a row shorter than 14 elements lands here; controls set before the
			// failure keep their loaded values, the rest keep their defaults, and the label below
			// the form tells the user.
			Log.debug(e);
			helpLabel.setText(MessagesGui.getString("Chain.notAllDataLoaded"));
		}
	}

	private void updateTask() {
		try {
			// Shallow snapshot taken before any write, used to restore the row when a length check
			// rejects the input.
			Object[] savedRow = chainDataRow.clone();
			chainDataRow[2] = terminationTimeText.getText();

			// More than four characters is rejected, so 9999 minutes is the largest accepted
			// value; an empty or negative value is replaced by the default 5 without a message.
			if (terminationTimeText.getText().length() > 4) {
				JOptionPane.showMessageDialog(
						null,
						MessagesGui.getString("Chain.maxTermTimeInfo"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				// Returning early keeps the dialog open, with the row restored to its previous
				// values.
				System.arraycopy(savedRow, 0, chainDataRow, 0, savedRow.length);
				return;
			} else if (terminationTimeText.getText().length() == 0
					|| Integer.parseInt(terminationTimeText.getText()) < 0) {
				chainDataRow[2] = "5";
			}

			if (skipToStepCheck.isSelected()) {
				chainDataRow[3] = "true";
			} else {
				chainDataRow[3] = "false";
			}

			chainDataRow[4] = skipToStepECBox.getSelectedItem().toString();
			chainDataRow[5] = skipToStepECText.getText();
			// Empty exit codes default to 0, and an empty target step defaults to 100.
			if (chainDataRow[5].toString().length() == 0) {
				chainDataRow[5] = "0";
			}
			chainDataRow[6] = skipToStepText.getText();
			if (chainDataRow[6].toString().length() == 0) {
				chainDataRow[6] = "100";
			}

			if (rerunCheck.isSelected()) {
				chainDataRow[7] = "true";
			} else {
				chainDataRow[7] = "false";
			}

			chainDataRow[8] = rerunECBox.getSelectedItem().toString();
			chainDataRow[9] = rerunECText.getText();

			if (chainDataRow[9].toString().length() == 0) {
				chainDataRow[9] = "0";
			}

			chainDataRow[10] = rerunCountBox.getSelectedItem().toString();
			chainDataRow[11] = delayText.getText();

			// The delay allows at most two characters; empty, 0 or negative becomes 1, so "0"
			// gives "1" while "45" is kept.
			if (chainDataRow[11].toString().length() > 2) {
				JOptionPane.showMessageDialog(
						null,
						MessagesGui.getString("Chain.maxDelayTimeInfo"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				// As above, the row is restored to its previous values before this returns.
				System.arraycopy(savedRow, 0, chainDataRow, 0, savedRow.length);
				return;
			} else if (chainDataRow[11].toString().length() == 0
					|| Integer.parseInt(chainDataRow[11].toString()) < 1) {
				chainDataRow[11] = "1";
			}

			if (exitCheck.isSelected()) {
				chainDataRow[12] = "true";
			} else {
				chainDataRow[12] = "false";
			}

			if (enableStepCheck.isSelected()) {
				chainDataRow[13] = "true";
			} else {
				chainDataRow[13] = "false";
			}

			// Only a save that passes both length checks and parses cleanly reaches dispose; a
			// parseInt failure above goes to the catch and the dialog stays open.
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
