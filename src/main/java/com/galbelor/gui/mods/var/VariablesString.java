/*
 * Edits one task that applies a function, typed as free text, to a chosen variable, shown as a
 * dialog that does not block its owner. The constructor builds the form, fills the variable combo
 * from VariableUtilities, and loads the stored task when path is non-empty. It locks the title in
 * that case. Save validates the title and variable, writes the task's properties through
 * TaskPane.updateTaskTable, adds the step to an owning TaskSequence's script and closes. The
 * static combo field is set to this dialog's combo before the static loader runs, so the loader
 * fills this dialog's list.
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

public class VariablesString extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	JButton cancelButton, applyButton, helpButton;
	JLabel titleLabel, variablesLabel, functionLabel;
	JTextField titleText, functionText;
	/**
	 * Shared by every dialog of this class and overwritten by each constructor; only the static
	 * loader reads it.
	 */
	static JComboBox variablesCombo;
	/**
	 * Kept per dialog so that loadData and save read this dialog's combo even after a later dialog
	 * has replaced the static field.
	 */
	JComboBox ownVariablesCombo;
	String path;

	JFrame parentFrame;

	public VariablesString(final JFrame f, final String path) {	

		super(f, Messages.getString("TaskTypes.VARIABLES_STRING"), false);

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
		functionLabel = new JLabel("Function", JLabel.LEFT);

		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

		ownVariablesCombo = new JComboBox();
		variablesCombo = ownVariablesCombo;
		ownVariablesCombo.setEditable(true);

		functionText = new JTextField(30);
		functionText.addMouseListener(new CopyPasteClipboard(functionText));

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());

		int strut = 5;

		//fix labels - set them all the same width
		int biggestLabelSize = Math.max(variablesLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(functionLabel.getPreferredSize().width, biggestLabelSize);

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
		p4.add(ownVariablesCombo);

		JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6b.add(functionLabel);
		p6b.add(Box.createHorizontalStrut(strut - (functionLabel.getPreferredSize().width) + biggestLabelSize));
		p6b.add(functionText);
		p6b.add(GuiUtils.getVariableLabel());

		JPanel  p7 = new JPanel(new GridLayout(2, 1, 5, 5));
		p7.add(p4);
		p7.add(p6b);

		getContentPane().add(p7, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);

		this.path = path;
		
		// Loading the list before the stored task matters for a new task, whose combo then shows
		// the first listed variable. A stored name replaces that selection and is accepted by the
		// editable combo even if it is not listed.
		loadVariablesList();
		loadData();

		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		GuiUtils.addEscapeListener(this);

	} //end constructor

	/**
	 * When editing an existing task the title field is disabled, so save writes the stored title
	 * back unchanged and the task keeps its title. Parameter 1 holds the variable name and
	 * parameter 2 the function text.
	 */
	public void loadData(){
		if(path.length() > 0) {
			titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
			titleText.setEnabled(false);
			ownVariablesCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[1]));
			functionText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
		}
	} 


	public void finalize() throws Throwable {
		dispose();
	} 

	/**
	 * Buttons carry their label text as action command, so matching on the same localized strings
	 * routes each click. Errors are logged and leave the dialog open.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();

			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();

			else if (cmd.equals(MessagesGui.getString("All.save")))
				save();

			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile("TaskTypes.VARIABLES_STRING");

		} catch (Exception e) {
			Log.debug(e);
		}

	} 

	public void cancel() {
		dispose();
	} 

	public void save() {
		try {
			// Starting from the stored properties preserves keys that this form does not edit.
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

			// TaskTree decides whether the title is acceptable; a rejection stops the save before
			// anything is written.
			if(!TaskTree.checkValidTitle(titleSelected, path, true))
				return;
			
			//set task default properties
			props.setProperty("Task.TASK_TITLE", titleSelected);
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.VARIABLES_STRING"));
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], ownVariablesCombo.getSelectedItem().toString());
			// Parameter 0 repeats the title; parameters 1 and 2 match what loadData reads back.
			props.setProperty(Task.PARAMETERS[2], new String(functionText.getText()));
			
			//update task table with new data
			TaskPane.updateTaskTable(props, path);
			
			// Only an owning task sequence gets the new step appended to its script.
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
	 * Adds each known variable name to the combo the static field currently points at, cutting
	 * names over 75 characters to their first 75. With no variables the combo stays empty yet
	 * editable. A failure is logged, and items added before it remain.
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
