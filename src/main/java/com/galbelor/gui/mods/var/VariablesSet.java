/*
 * Edits one task that assigns a value to a variable, shown as a dialog that does not block its
 * owner. The constructor builds the form, fills the variable combo from VariableUtilities, and
 * fills the fields from the stored task when path is non-empty. The Save button reaches save,
 * which checks the input, writes the task's properties through TaskPane.updateTaskTable, appends
 * the step to the owner's script when the owner is a TaskSequence, and closes the dialog. The
 * static combo is pointed at the newest dialog's combo just before the static loader runs, so the
 * loader fills that combo.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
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

public class VariablesSet extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	JButton cancelButton, applyButton, helpButton;
	JLabel titleLabel, variablesLabel, variableValueLabel;
	JTextField titleText, variableValueText;
	/**
	 * Static so that the static loadVariablesList can reach it; the constructor reassigns it each
	 * time, so it refers to the combo of the latest dialog of this class.
	 */
	static JComboBox variablesCombo;
	/** The combo built by this instance, which loadData and save read. */
	JComboBox ownVariablesCombo;
	/**
	 * Storage path of the task being edited; an empty string means a new task, so loadData loads
	 * nothing and save starts from empty properties.
	 */
	String path;

	JFrame parentFrame;

	public VariablesSet(final JFrame f, final String path) {	

		super(f, Messages.getString("TaskTypes.VARIABLES_SET"), false);

		parentFrame = f;

		//frame sizes
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(5, 5));

		//panel top
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
		variablesLabel = new JLabel(MessagesGui.getString("Variables.variablesLabel"), JLabel.RIGHT);
		variableValueLabel = new JLabel("Variable Value", JLabel.LEFT);

		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

		variablesCombo = new JComboBox();
		variablesCombo.setEditable(true);
		ownVariablesCombo = variablesCombo;

		variableValueText = new JTextField(30);
		variableValueText.addMouseListener(new CopyPasteClipboard(variableValueText));

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());

		int strut = 5;

		//fix labels - set them all the same width
		int biggestLabelSize = Math.max(variablesLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(variableValueLabel.getPreferredSize().width, biggestLabelSize);

		//panel 2
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		p2.add(Box.createHorizontalStrut(strut - (titleLabel.getPreferredSize().width) + biggestLabelSize));
		p2.add(titleText);

		//panel 3
		JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 5));
		p3.add(p1);
		p3.add(p2);
		
		getContentPane().add(p3, BorderLayout.NORTH);
		
		//main panel
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(variablesLabel);
		p4.add(Box.createHorizontalStrut(strut - (variablesLabel.getPreferredSize().width) + biggestLabelSize));
		p4.add(variablesCombo);

		JPanel p6d = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6d.add(variableValueLabel);
		p6d.add(Box.createHorizontalStrut(strut - (variableValueLabel.getPreferredSize().width) + biggestLabelSize));
		p6d.add(variableValueText);
		p6d.add(GuiUtils.getVariableLabel());

		JPanel p7 = new JPanel(new GridLayout(2, 1, 5, 5));
		p7.add(p4);
		p7.add(p6d);

		getContentPane().add(p7, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);

		this.path = path;
		
		// The list is filled first, and adding the first item to an empty combo selects it, so a
		// new task starts on the first listed variable. For an existing task loadData then
		// replaces that selection with the stored name, which the editable combo accepts even when
		// it is not listed.
		loadVariablesList();
		loadData();

		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		GuiUtils.addEscapeListener(this);

	} //end constructor

	/**
	 * Reads back what save writes: parameter 1 is the variable name and parameter 2 the value to
	 * assign.
	 */
	public void loadData() {
		if(path.length() > 0) {
			titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
			ownVariablesCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[1]));
			variableValueText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
		}
	} 

	public void finalize() throws Throwable {
		dispose();
	} 

	/**
	 * For these buttons the action command defaults to their text, so it is compared with the same
	 * localized strings used as labels; a label change must be matched here. Any exception is
	 * logged and the dialog stays open.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();
			else if (cmd.equals(MessagesGui.getString("All.save")))
				save();
			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile("TaskTypes.VARIABLES_SET");
		} catch (Exception e) {
			Log.debug(e);
		}
	} 

	public void cancel() {
		dispose();
	} 

	public void save() {

		try {
			// Loading the stored properties first keeps any keys this dialog does not set when the
			// task is rewritten.
			Properties props = new Properties();
			if (path.length() > 0)
				props = UtilityMethods.loadProperties(path);

			String titleSelected = titleText.getText();
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			if (ownVariablesCombo.getSelectedItem().toString().equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Variables.enterVarErrMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// A false result from TaskTree ends the save with nothing written and the dialog still
			// open.
			if(!TaskTree.checkValidTitle(titleSelected, path, true))
				return;                      

			//set task default properties
			props.setProperty("Task.TASK_TITLE", titleSelected);
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.VARIABLES_SET"));
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], ownVariablesCombo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[2], new String(variableValueText.getText()));
			
			//update task table with new data
			TaskPane.updateTaskTable(props, path);
			
			// The new step is appended by title, and only when the owner is a task sequence.
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}	

	/**
	 * Fills whichever combo the static field references at the time of the call. A name longer
	 * than 75 characters is cut to its first 75, so an 80-character name loses its last 5. An
	 * empty list leaves the combo empty but editable, and a failure is logged, keeping any items
	 * already added.
	 */
	public static void loadVariablesList() {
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
