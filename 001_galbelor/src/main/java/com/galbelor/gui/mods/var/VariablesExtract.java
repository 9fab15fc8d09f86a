/*
 * Builds a modeless dialog that edits one variable-extract task, made up of a title, a variable
 * chosen or typed in an editable combo, and a regex. The constructor lays out the rows, fills the
 * combo from VariableUtilities, then copies any stored values for the task at path into the
 * fields. Save checks the input and puts title, comment, type and the parameters into a Properties
 * set for TaskPane.updateTaskTable. When the parent frame is a TaskSequence, save also adds a
 * script step. The static combo reference lets the no-argument loadVariablesList refill the combo
 * of the most recently built dialog.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.script.TaskSequence;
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
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog to find a variable value extracting a pattern
 * 
 */
public class VariablesExtract extends JDialog implements ActionListener {
	/**
	 * Each open dialog of this class has its own variables combo.
	 */
	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JLabel titleLabel;
	JLabel variablesLabel;
	JLabel regexLabel;
	JLabel numberOfValuesLabel;
	JTextField titleText;
	JTextField regexText;
	JComboBox variablesCombo;
	/**
	 * Each constructor overwrites this, so it always points at the combo of the latest dialog
	 * built, and the static no-argument loadVariablesList adds items to that combo only.
	 */
	private static JComboBox lastVariablesCombo;
	/**
	 * Location of the stored task; an empty string means a new task, and loadData then leaves the
	 * fields blank.
	 */
	String path;
	JFrame parentFrame;

	public VariablesExtract(JFrame f, String path) {
		super(f, Messages
				.getString("TaskTypes.VARIABLES_EXTRACT"), false);
		parentFrame = f;
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(5, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		titleLabel = new JLabel(Messages
				.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		variablesLabel = new JLabel(MessagesGui
				.getString("Variables.variablesLabel"), SwingConstants.RIGHT);
		regexLabel = new JLabel("Regex", SwingConstants.LEFT);
		numberOfValuesLabel = new JLabel("Number of values", SwingConstants.LEFT);
		
		titleText = new JTextField(10);
		titleText
				.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		variablesCombo = new JComboBox();
		variablesCombo.setEditable(true);
		regexText = new JTextField(37);
		regexText.addMouseListener(new CopyPasteClipboard(regexText));

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		// Each row adds a strut of strut minus its own label width plus the widest label width, so
		// every field starts at the same x; labels 40 and 90 wide give struts of 5-40+90=55 and 5,
		// and both rows reach 95 before the field.
		int strut = 5;

		// Get biggest label width
		int biggestLabelSize = Math.max(variablesLabel.getPreferredSize().width,
				titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(regexLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(numberOfValuesLabel.getPreferredSize().width, biggestLabelSize);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		p2.add(Box
				.createHorizontalStrut(strut
						- titleLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(titleText);

		JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 5));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(variablesLabel);
		p4.add(Box.createHorizontalStrut(strut
				- variablesLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(variablesCombo);

		JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6b.add(regexLabel);
		p6b.add(Box.createHorizontalStrut(strut
				- regexLabel.getPreferredSize().width + biggestLabelSize));
		p6b.add(regexText);
		p6b.add(GuiUtils.getVariableLabel());

		JPanel p7 = new JPanel(new GridLayout(2, 1, 5, 5));
		p7.add(p4);
		p7.add(p6b);
		getContentPane().add(p7, BorderLayout.CENTER);

		// Add listeners
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);

		this.path = path;
		// This must be set before the combo is filled so the static reference and this dialog
		// agree from the start.
		lastVariablesCombo = variablesCombo;
		// The list is loaded before loadData so the stored variable can be selected among the
		// loaded items; because the combo is editable, a stored name missing from the list is
		// still shown.
		loadVariablesList(variablesCombo);
		loadData();
		pack();
		GuiUtils.centerMe(this);
		// The dialog was created non-modal, so this call returns at once and the caller keeps
		// running while the dialog is open.
		setVisible(true);
		new HelpFile(this);

	} // Constructor

	/** Loads data from input path */
	public void loadData() {
		// Only an existing task is read back; the parameter indexes match the ones save writes,
		// with 1 holding the variable and 2 holding the regex.
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path,
					"Task.TASK_TITLE"));
			variablesCombo.setSelectedItem(ReadData.getPar(path,
					Task.PARAMETERS[1]));
			regexText.setText(ReadData.getPar(path,
					Task.PARAMETERS[2]));
		}
	} // method loadData

	/** Disposes the dialog on finalization */
	public void finalize() throws Throwable {
		dispose();
	} // method finalize

	/**
	 * This is the one listener for all the buttons events
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			// A JButton with no action command set reports its text, so these keys must stay the
			// same as the ones used to label the buttons in the constructor.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();
			else if (cmd.equals(MessagesGui.getString("All.save")))
				save();
			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile("TaskTypes.VARIABLES_EXTRACT");
		} catch (Exception e) {
			// Failures are only logged, and the dialog stays as it was.
			Log.debug(e);
		}
	} // method actionPerformed

	/** Closes the dialog without saving */
	public void cancel() {
		dispose();
	} // method cancel

	/** Saves the data and fires an update to the taskPane properties */
	public void save() {
		try {
			Properties props = new Properties();
			String titleSelected = titleText.getText();
			// The checks run in order (title present, variable present, title accepted by
			// TaskTree), and the first failure returns with nothing written and the dialog still
			// open.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("All.pleaseEnterTitle"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// On an editable combo the selected item is whatever the user typed, so an empty entry
			// is rejected here.
			if (variablesCombo.getSelectedItem().toString().equals(""))
			{
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("Variables.enterVarErrMsg"),
						MessagesGui.getString("All.error"),
						JOptionPane.INFORMATION_MESSAGE);						
				return;
			}
			// TaskTree.checkValidTitle gets this task's path, and a false result aborts the save
			// silently from this method's side.
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;
			props.setProperty("Task.TASK_TITLE", titleSelected);
			// The comment is carried over from the existing task rather than edited here.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String(
					"TaskTypes.VARIABLES_EXTRACT"));
			// Parameter 0 repeats the title, so the title is stored both under the title key and
			// as the first parameter.
			props.setProperty(Task.PARAMETERS[0], titleText
					.getText());
			props.setProperty(Task.PARAMETERS[1], variablesCombo
					.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[2], new String(regexText
					.getText()));
			TaskPane.updateTaskTable(props, path);
			// Only a TaskSequence parent gets a new step, named by the title just saved; other
			// frames get just the table update.
			if (parentFrame instanceof TaskSequence) 
			{
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			// The dialog closes only after a complete save; an early return or an exception keeps
			// it open.
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	} // method save

	/** Loads the variables combo */
	public static void loadVariablesList() {
		loadVariablesList(lastVariablesCombo);
	} // method loadVariablesList

	/** Loads the given variables combo */
	private static void loadVariablesList(JComboBox combo) {
		try {
			ArrayList list = VariableUtilities
					.loadVariablesList();
			String item = "";
			for (int i = 0; i < list.size(); i++) {
				item = list.get(i).toString();
				// Names longer than 75 characters are cut, so a 100-character name appears as its
				// first 75 characters; items are appended without clearing the combo.
				if (item.length() > 75)
					item = item.substring(0, 75);
				combo.addItem(item);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	} // method loadVariablesList

} // class VariablesExtract
