/*
 * Edits one SetTaskParameter task in a non-modal window that collects a title, a task chosen from
 * the task list, a parameter number from 1 to 50 and a value. When a path is given, the fields are
 * filled from the stored task. The constructor builds the rows, calls loadData, then packs,
 * centers and shows the window, and the buttons route back through actionPerformed. Saving
 * validates the title and task, writes a Properties set to the task table under the same path, and
 * appends a step when the parent is a TaskSequence. The window closes only after a successful
 * save.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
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
 * @title SetTaskParametersDialog
 * @package com.galbelor.gui.mods.var
 * 
 * The dialog class for SetTaskParameter task.
 * 
 */
public class SetTaskParametersDialog  extends JDialog implements ActionListener{

	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JLabel titleLabel;
	JLabel taskListLabel, parameterListLabel, parameterValueLabel;
	JTextField titleText;
	JTextField parameterValueText;
	/**
	 * These combos belong to this dialog instance, so each open dialog keeps its own selection.
	 */
	JComboBox taskListCombo;
	JComboBox parameterListCombo;
	/**
	 * Storage path of the task being edited; an empty string makes loadData skip restoring, and
	 * save hands it unchanged to the title check and the task table.
	 */
	String path;
	JFrame parentFrame;

	public SetTaskParametersDialog(JFrame f,String path) {
		// The false argument makes the dialog non-modal, so the parent window stays usable while
		// it is open.
		super(f, Messages.getString("TaskTypes.SET_TASK_PARAMETER"), false);
		
		this.parentFrame=f;
		this.setBounds(new Rectangle(0, 0, 350, 250));

		this.getContentPane().setLayout(new BorderLayout(5, 5));

		this.helpButton = new JButton(MessagesGui.getString("All.help"));
		this.cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		this.applyButton = new JButton(MessagesGui.getString("All.save"));
		this.titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),
				SwingConstants.RIGHT);
		this.taskListLabel = new JLabel("Task Title",
				SwingConstants.RIGHT);
		
		this.parameterListLabel = new JLabel("Parameter",
				SwingConstants.LEFT);
		this.parameterValueLabel = new JLabel("Parameter Value",
				SwingConstants.LEFT);
		this.titleText = new JTextField(10);
		this.titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		
		this.taskListCombo = GuiUtils.createTaskListComboBox();
		this.taskListCombo.setEditable(true);

		this.parameterListCombo = new JComboBox();
		// Adds the fifty strings "1" to "50"; loadData and save match the stored parameter number
		// against these strings, not against integers.
		for(int i=1;i<51;i++){
		    this.parameterListCombo.addItem(Integer.toString(i));
		}
		
		// This later call wins, so the task combo ends up non-editable and only titles already in
		// the list can be picked.
		this.taskListCombo.setEditable(false);

		this.parameterValueText = new JTextField(30);
		this.parameterValueText.addMouseListener(new CopyPasteClipboard(
				this.parameterValueText));

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(this.applyButton);
		p1.add(this.cancelButton);
		p1.add(this.helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());

		int strut = 5;
		// Widest label width, used to size the struts so the fields after the labels line up.
		int biggestLabelSize = Math.max(this.taskListLabel
				.getPreferredSize().width, this.titleLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(this.parameterValueLabel.getPreferredSize().width, biggestLabelSize);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(this.titleLabel);
		// Strut width is 5 plus this label's shortfall from the widest: with a widest label of 100
		// pixels and this one at 60, the strut is 5 - (60 - 100) = 45.
		p2
				.add(Box
						.createHorizontalStrut(strut
								- (this.titleLabel
										.getPreferredSize().width - biggestLabelSize)));
		p2.add(this.titleText);

		JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 5));
		p3.add(p1);
		p3.add(p2);
		this.getContentPane().add(p3, BorderLayout.NORTH);

		// LABELS PANEL
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(this.taskListLabel);
		p4.add(Box.createHorizontalStrut(strut
				- (this.taskListLabel.getPreferredSize().width - biggestLabelSize)));
		p4.add(this.taskListCombo);
		
		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(this.parameterListLabel);
		p5.add(Box.createHorizontalStrut(strut
				- (this.parameterListLabel.getPreferredSize().width - biggestLabelSize)));
		p5.add(this.parameterListCombo);
		
		JPanel p6d = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6d.add(this.parameterValueLabel);
		p6d.add(Box.createHorizontalStrut(strut
				- (this.parameterValueLabel.getPreferredSize().width - biggestLabelSize)));
		p6d.add(this.parameterValueText);
		p6d.add(GuiUtils.getVariableLabel());

		// MAIN PANEL
		JPanel p7 = new JPanel(new GridLayout(3, 1, 5, 5));
		p7.add(p4);
		p7.add(p5);
		p7.add(p6d);
		this.getContentPane().add(p7, BorderLayout.CENTER);

		this.helpButton.addActionListener(this);
		this.applyButton.addActionListener(this);
		this.cancelButton.addActionListener(this);

		this.path = path;
		// Fields are filled before the window is made visible, so it never shows them empty for an
		// existing task.
		this.loadData();

		this.pack();
		GuiUtils.centerMe(this);
		this.setVisible(true);
		new HelpFile(this);

	}

	/**
	 * Reads stored values by key from the task at path: the title under Task.TASK_TITLE, then
	 * PARAMETERS[1] to [3] for task, parameter number and value. Because the task combo is not
	 * editable, setSelectedItem leaves the selection unchanged for a stored title no longer in the
	 * list.
	 */
	public void loadData() {
		/***
		 * Load previous saved informations.
		 * 
		 */
	if (this.path.length() > 0) {
		this.titleText.setText(ReadData.getPar(this.path,"Task.TASK_TITLE"));
		this.taskListCombo.setSelectedItem(ReadData
				.getPar(this.path, Task.PARAMETERS[1]));
		this.parameterListCombo.setSelectedItem(ReadData.getPar(this.path, Task.PARAMETERS[2]));
		this.parameterValueText.setText(ReadData.getPar(this.path, Task.PARAMETERS[3]));
	}
}

	public void finalize() throws Throwable {
		this.dispose();
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();

			// Commands are matched against the localized button labels, since a JButton's action
			// command defaults to its text; any exception is only logged.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				this.cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				this.save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.SET_TASK_PARAMETER");
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void cancel() {
		this.dispose();
	}

	public void save() {
		try {
			Properties props = new Properties();
			
			String titleSelected=this.titleText.getText();
			// Checks run in the order title, task, title validity; each failure returns with the
			// dialog still open so the input can be corrected.
			if (titleSelected.equals("")) {
				javax.swing.JOptionPane.showMessageDialog(null, MessagesGui
						.getString("All.pleaseEnterTitle"), MessagesGui
						.getString("All.error"),
						javax.swing.JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (this.taskListCombo.getSelectedItem().toString()
					.equals("")) {
				javax.swing.JOptionPane.showMessageDialog(null, MessagesGui
						.getString("Variables.enterVarErrMsg"), MessagesGui
						.getString("All.error"),
						javax.swing.JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			/*
			 * Check that the task title is valid
			 */
			if (!TaskTree.checkValidTitle(titleSelected, this.path, true))
				return;

			props.setProperty("Task.TASK_TITLE", titleSelected);
			// Carries over the comment already stored for this path, since this dialog has no
			// field to edit it.
			props.setProperty("Task.COMMENT", TaskTree
			      .getTaskComment(this.path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.SET_TASK_PARAMETER"));
			// save task informations.
			props.setProperty(Task.PARAMETERS[0],this.titleText.getText());
			props.setProperty(Task.PARAMETERS[1],this.taskListCombo
					.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[2],this.parameterListCombo
					.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[3], new String(this.parameterValueText.getText()));

			TaskPane.updateTaskTable(props, this.path);

			// Only a TaskSequence parent gets the saved title appended as a new step; other
			// parents just get the table update.
			if (this.parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) this.parentFrame;
				vs.addNewStepToScript(this.titleText.getText());
			}

			// Reached only after the update succeeded; an exception above is logged and leaves the
			// dialog open.
			this.dispose();
		} catch (Exception e) {
			Log.debug(e);
		} 
	}

}
