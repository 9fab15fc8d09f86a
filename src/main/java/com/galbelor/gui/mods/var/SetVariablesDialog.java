/*
 * Builds a non-modal dialog that edits one task of type TaskTypes.VARIABLES_SET. The task holds a
 * title, a variable name that can be picked or typed in an editable combo, and the value to
 * assign. The constructor lays out the widgets, fills the combo through the static
 * loadVariablesList, loads an existing task through loadData when path is non-empty, and shows the
 * window at once. Save, Cancel and Help clicks route through actionPerformed. save checks the
 * inputs, writes them as task properties and, for a TaskSequence parent, adds the title as a step.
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
import javax.swing.SwingConstants;

public class SetVariablesDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;

	JLabel titleLabel;
	JLabel variablesLabel;
	JLabel variableValueLabel;

	JTextField titleText;
	JTextField variableValueText;
	/**
	 * Static because loadVariablesList is static and fills it; a second open dialog replaces it,
	 * so save reads this dialog's own combo.
	 */
	static JComboBox variablesCombo;
	/**
	 * Set once in the constructor and never reassigned.
	 */
	private JComboBox ownVariablesCombo;
	/**
	 * Path of the task being edited; an empty string means a new task.
	 */
	String path;
	JFrame parentFrame;

	public SetVariablesDialog(final JFrame f, final String path) {
		super(f, Messages.getString("TaskTypes.VARIABLES_SET"), false);
		parentFrame = f;
		setBounds(new Rectangle(0,0,350,250));
		getContentPane().setLayout(new BorderLayout(5, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		variablesLabel = new JLabel(MessagesGui.getString("Variables.variablesLabel"), SwingConstants.RIGHT);
		variableValueLabel = new JLabel("Variable Value", SwingConstants.LEFT);

		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		// The static field must point at the new combo before loadVariablesList runs, since that
		// method fills whatever combo the field holds. The combo is editable, so a name missing
		// from the list can still be typed.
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

		// Calculate the size of the biggest label
		int strut = 5;
		// Worked example: labels 90, 60 and 100 pixels wide give 100, so the 60-pixel title label
		// gets a strut of 5 - 60 + 100 = 45 and each field starts 105 pixels in.
		int biggestLabelSize = Math.max(
				variablesLabel.getPreferredSize().width,
				titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(variableValueLabel.getPreferredSize().width,biggestLabelSize);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		p2.add(Box.createHorizontalStrut(strut-titleLabel.getPreferredSize().width+biggestLabelSize));
		p2.add(titleText);
		JPanel p3 = new JPanel(new java.awt.GridLayout(2,1,5,5));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3,BorderLayout.NORTH);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(variablesLabel);
		p4.add(Box.createHorizontalStrut(strut-variablesLabel.getPreferredSize().width+biggestLabelSize));
		p4.add(variablesCombo);

		JPanel p6d = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6d.add(variableValueLabel);
		p6d.add(Box.createHorizontalStrut(strut-variableValueLabel.getPreferredSize().width+biggestLabelSize));
		p6d.add(variableValueText);
		p6d.add(GuiUtils.getVariableLabel());
		JPanel p7 = new JPanel(new java.awt.GridLayout(2,1,5,5));
		p7.add(p4);
		p7.add(p6d);
		getContentPane().add(p7,BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);

		this.path = path;
		// Both calls go through the static variablesCombo, which was just pointed at this dialog's
		// combo, so the list is loaded and the stored selection set on this window.
		loadVariablesList();
		loadData();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	}

	public void loadData(){

		// Slot 1 holds the variable name and slot 2 its value, matching save. Because the combo is
		// editable, a stored name that is not in the list is still shown.
		if (path.length()>0) {
			titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
			variablesCombo.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[1]));
			variableValueText.setText(ReadData.getPar(path,Task.PARAMETERS[2]));
		}
	}

	public void finalize() throws Throwable{
		//destroy the window
		dispose();
	}

	/**
	 * A JButton's default action command is its text, so comparing against the localized labels
	 * identifies the button. Handler exceptions are logged and swallowed, leaving the dialog open.
	 */
	public void actionPerformed(ActionEvent ae) {

		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))){
				cancel();
			}else if (cmd.equals(MessagesGui.getString("All.save"))){
				save();
			}else if (cmd.equals(MessagesGui.getString("All.help"))){
				new HelpFile("TaskTypes.VARIABLES_SET");
			}
		}
		catch (Exception e) {
			Log.debug(e);
		}
	}

	public void cancel() {
		dispose();
	}

	public void save() {

		try {

			// Starting from the stored properties keeps any keys this dialog does not edit; a new
			// task starts from an empty set.
			Properties props = new Properties();
			if (path.length()>0){
				props = UtilityMethods.loadProperties(path);
			}

			String titleSelected = titleText.getText();
			// Each failed check shows a message and returns, so nothing is written and the dialog
			// stays open.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// Reads the instance copy rather than the static field, so the name comes from this
			// window's own combo.
			if (ownVariablesCombo.getSelectedItem().toString().equals("")){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Variables.enterVarErrMsg"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// A false result from checkValidTitle ends the save without a further message here.
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;


			props.setProperty("Task.TASK_TITLE",titleSelected);
			props.setProperty("Task.COMMENT",TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE",new String("TaskTypes.VARIABLES_SET"));

			// Slot 0 repeats the title, slot 1 takes the variable name and slot 2 the value.
			props.setProperty(Task.PARAMETERS[0],titleText.getText());
			props.setProperty(Task.PARAMETERS[1],ownVariablesCombo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[2],new String(variableValueText.getText()));

			TaskPane.updateTaskTable(props,path);

			if (parentFrame instanceof TaskSequence){
				final TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			// Reached only when every check passed and no exception was thrown.
			dispose();

		} catch (Exception e){
			Log.debug(e);
		}

	}

	/**
	 * Appends each entry from VariableUtilities.loadVariablesList to the combo the static field
	 * currently holds, without clearing it first; any exception is logged and the combo keeps
	 * whatever was already added.
	 */
	public static void loadVariablesList(){
		try {
			ArrayList<?> list = VariableUtilities.loadVariablesList();
			String item = "";

			for (int i=0;i<list.size();i++){
				item = list.get(i).toString();

				// Entries longer than 75 characters are cut to their first 75; an 80-character
				// name keeps characters 0 to 74, and choosing it saves that shortened text.
				if(item.length() > 75) item = item.substring(0, 75);

				variablesCombo.addItem(item);
			}
		} catch (Exception e){
			Log.debug(e);
		}
	}

}
