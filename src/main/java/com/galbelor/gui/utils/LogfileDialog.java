/*
 * Edits the log settings kept by Log in a window with an options tab and a debug tab. The
 * constructor builds the controls and fills them from Log through setSelected before the window is
 * shown. It then wires both buttons to actionPerformed. Saving parses the typed maximum size
 * first, then writes every control back through Log's setters, sends the engine a reload message
 * and closes the window.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This class edits the log file settings: font, maximum and trim size, line options,
 * combining of logs, task log deletion and debug options.
 * <p> </p>
 * Opened from the log viewer.
 */

public class LogfileDialog extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;
	JButton applyButton, helpButton;
	/**
	 * maxSize is the only editable box, so it is the only one that can hold a typed value save
	 * must check.
	 */
	JComboBox fontSize, fontType, maxSize, trimSize;
	JLabel fontSizeLabel, fontTypeLabel, maxSizeLabel, trimSizeLabel;
	JCheckBox insertLineCheck, sameLineCheck, combineOutAct, combineOutErr, combineActErr, combineAll, delTaskLog;
	JCheckBox emailDebugCheck, dirListingDebugCheck, syncDebugCheck, varDebugCheck, schedDebugCheck;

	public LogfileDialog() {

		setTitle(MessagesGui.getString("Automize.logfileDialog"));
		// Only the 500 by 500 size matters here, since the window is centered before it is shown.
		this.setBounds(new Rectangle(0, 0, 500, 500));
		getContentPane().setLayout(new BorderLayout(10, 10));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		fontSize = new JComboBox();
		// Sizes 10 to 15; the loop stops before 16.
		for (int i = 10; i<16; i++)
			fontSize.addItem(Integer.toString(i));

		fontType = new JComboBox();
		fontType.addItem(MessagesGui.getString("LogfileDialog.timesRoman"));
		fontType.addItem(MessagesGui.getString("LogfileDialog.courier"));
		fontType.addItem(MessagesGui.getString("LogfileDialog.arial"));

		maxSize = new JComboBox();
		maxSize.setEditable(true);
		// Five presets, i times 200000 for i from 1 to 5, giving 200000 up to 1000000.
		for (int i = 1; i<6; i++)
			maxSize.addItem(Integer.toString(i * 200000));

		trimSize = new JComboBox();
		// Trim choices 0, 25 and 50.
		for (int i = 0; i<3; i++)
			trimSize.addItem(Integer.toString(i * 25));


		fontSizeLabel = new JLabel(MessagesGui.getString("LogfileDialog.fontSize"));
		fontTypeLabel = new JLabel(MessagesGui.getString("LogfileDialog.fontType"));
		maxSizeLabel = new JLabel(MessagesGui.getString("LogfileDialog.maxSize"));
		trimSizeLabel = new JLabel(MessagesGui.getString("FtpLog.trimSize"));


		insertLineCheck = new JCheckBox(MessagesGui.getString("LogfileDialog.insertLine"));
		sameLineCheck = new JCheckBox(MessagesGui.getString("LogfileDialog.sameLine"));
		combineOutAct = new JCheckBox(MessagesGui.getString("LogfileDialog.combineOutAct"));
		combineOutErr = new JCheckBox(MessagesGui.getString("LogfileDialog.combineOutErr"));
		combineActErr = new JCheckBox(MessagesGui.getString("LogfileDialog.combineActErr"));
		combineAll = new JCheckBox(MessagesGui.getString("LogfileDialog.combineAll"));
		delTaskLog = new JCheckBox(MessagesGui.getString("LogfileDialog.delTaskLog"));
		emailDebugCheck = new JCheckBox(MessagesGui.getString("LogfileDialog.emailDebug"));
		dirListingDebugCheck = new JCheckBox(MessagesGui.getString("LogfileDialog.dirListingDebug"));
		syncDebugCheck = new JCheckBox(MessagesGui.getString("LogfileDialog.syncDebug"));
		varDebugCheck = new JCheckBox(MessagesGui.getString("LogfileDialog.varDebug"));
		schedDebugCheck = new JCheckBox(MessagesGui.getString("LogfileDialog.schedDebug"));


		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.CENTER));		
		p4.add(applyButton);
		p4.add(helpButton);
		p4.add(new FeedBack(this.getClass().getName()).getButton());

		int strut = 5;

		// Widest of the four labels, used to line the combo boxes up in one column.
		int biggestLabelSize = Math.max(fontSizeLabel.getPreferredSize().width,
				fontTypeLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,
				maxSizeLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, trimSizeLabel.getPreferredSize().width);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1.add(fontSizeLabel);
		// Each strut is 5 plus the gap between its label and the widest one, so label plus strut
		// is equal in every row; labels 60 and 90 wide get struts of 35 and 5, both totalling 95.
		p1.add(Box.createHorizontalStrut(strut - fontSizeLabel.getPreferredSize().width + biggestLabelSize));
		p1.add(fontSize);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(fontTypeLabel);
		p2.add(Box.createHorizontalStrut(strut - fontTypeLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(fontType);

		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3.add(maxSizeLabel);
		p3.add(Box.createHorizontalStrut(strut -maxSizeLabel.getPreferredSize().width + biggestLabelSize));
		p3.add(maxSize);

		JPanel p3a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3a.add(trimSizeLabel);
		p3a.add(Box.createHorizontalStrut(strut -trimSizeLabel.getPreferredSize().width + biggestLabelSize));
		p3a.add(trimSize);


		// Eleven rows hold exactly the four setting rows and the seven check boxes.
		JPanel p7 = new JPanel(new GridLayout(11,1,10,10));
		p7.add(p1);
		p7.add(p2);
		p7.add(p3);
		p7.add(p3a);
		p7.add(insertLineCheck);
		p7.add(sameLineCheck);
		p7.add(combineOutAct);
		p7.add(combineOutErr);
		p7.add(combineActErr);
		p7.add(combineAll);
		p7.add(delTaskLog);

		// Also eleven rows though only five boxes are added, so the debug boxes fill the top rows
		// at the same height as on the options tab.
		JPanel p8 = new JPanel(new GridLayout(11,1,10,10));
		p8.add(emailDebugCheck);
		p8.add(dirListingDebugCheck);
		p8.add(syncDebugCheck);
		p8.add(varDebugCheck);
		p8.add(schedDebugCheck);

		JTabbedPane tp = new JTabbedPane();
		tp.add(p7, MessagesGui.getString("LogfileDialog.optionsTab"));
		tp.add(p8, MessagesGui.getString("LogfileDialog.debugTab"));

		//Put the panels in the whole dialog window.		
		getContentPane().add(p4, BorderLayout.NORTH);
		getContentPane().add(tp, BorderLayout.CENTER);

		//Add action listeners for the buttons
		applyButton.addActionListener(this);
		helpButton.addActionListener(this);

		GuiUtils.centerMe(this);
		// Loads the current values before the window is shown.
		setSelected();
		setIconImage(GlobalsGui.getApplicationImage());
		setVisible(true);
		new HelpFile(this);
	}

	//For buttons implement the save and help button actions.
	public void actionPerformed(ActionEvent ae) {

		// Neither button sets an action command, so each reports its label text, which is matched
		// against the same localized strings used to create the buttons.
		String cmd = ae.getActionCommand();

		if (cmd.equals(MessagesGui.getString("All.save"))) {
			save();
		} else
			if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile(MessagesGui.getString("Automize.logfileDialog"));
			} 
	}

	/**
	 * The font and trim boxes are not editable, so a stored value that is not among their items
	 * leaves their selection unchanged, e.g. a trim of 10 still shows 0; maxSize is editable and
	 * shows any stored size.
	 */
	void setSelected(){

		fontType.setSelectedItem(Log.getFontType());
		fontSize.setSelectedItem(Integer.toString(Log.getFontSize()));
		maxSize.setSelectedItem(Integer.toString(Log.getStoredMaxLogSize()));
		trimSize.setSelectedItem(Integer.toString(Log.getTrimLogSize()));

		insertLineCheck.setSelected(Log.isInsertLine());
		sameLineCheck.setSelected(Log.isSameLine());

		combineOutAct.setSelected(Log.isCombineOutAct());
		combineOutErr.setSelected(Log.isCombineOutErr());
		combineActErr.setSelected(Log.isCombineActErr());
		combineAll.setSelected(Log.isCombineAll());
		delTaskLog.setSelected(Log.isDelTaskLog());
		
		emailDebugCheck.setSelected(Log.isEmailDebug());
		dirListingDebugCheck.setSelected(Log.isDirListingDebug());
		syncDebugCheck.setSelected(Log.isSyncDebug());
		varDebugCheck.setSelected(Log.isVarDebug());
		schedDebugCheck.setSelected(Log.isSchedDebug());
	}

	/**
	 * The size error uses the size label text as its message and the window title as its caption.
	 */
	void save() {

		int maxLogSize;
		try {
			maxLogSize = Integer.parseInt(maxSize.getSelectedItem().toString());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, maxSizeLabel.getText(), getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Font size and trim come from fixed numeric lists, so these parses do not fail.
		Log.setFontSize(Integer.parseInt(fontSize.getSelectedItem().toString()));
		Log.setFontType(fontType.getSelectedItem().toString());
		// A typed size that is not a whole number is reported before any setting is saved, and
		// the window stays open.
		Log.setMaxLogSize(maxLogSize);
		Log.setTrimLogSize(Integer.parseInt(trimSize.getSelectedItem().toString()));
		Log.setInsertLine(insertLineCheck.isSelected());
		Log.setSameLine(sameLineCheck.isSelected());

		Log.setCombineOutAct(combineOutAct.isSelected());
		Log.setCombineOutErr(combineOutErr.isSelected());
		Log.setCombineActErr(combineActErr.isSelected());
		Log.setCombineAll(combineAll.isSelected());
		Log.setDelTaskLog(delTaskLog.isSelected());
		
		Log.setEmailDebug(emailDebugCheck.isSelected());
		Log.setDirListingDebug(dirListingDebugCheck.isSelected());
		Log.setSyncDebug(syncDebugCheck.isSelected());
		Log.setVarDebug(varDebugCheck.isSelected());
		Log.setSchedDebug(schedDebugCheck.isSelected());
		
		// Sent only after every setter has run, so the engine reloads the complete new settings;
		// the window closes only on this path.
		EngineLauncher.sendEngineServerMsg("RELOAD_LOG_SETTINGS");
		dispose();
	}
}
