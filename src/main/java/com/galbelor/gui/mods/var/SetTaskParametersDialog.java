/*
 * Builds a non-modal dialog that edits one task of type TaskTypes.SET_TASK_PARAMETER. The task has
 * a title, a target task picked from a task list, a parameter number from 1 to 50 and a value. The
 * constructor lays out the widgets and, when path is non-empty, fills them from the stored task
 * through loadData, then shows the window at once. Button clicks reach actionPerformed, which
 * routes to save, cancel or help. save checks the inputs, writes them as task properties through
 * TaskPane.updateTaskTable and, for a TaskSequence parent, adds the title as a new step.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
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

public class SetTaskParametersDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;

	JLabel titleLabel;
	JLabel taskListLabel;
	JLabel parameterListLabel;
	JLabel parameterValueLabel;

	JTextField titleText;
	JTextField parameterValueText;
	JComboBox taskListCombo;
	JComboBox parameterListCombo;
	/**
	 * Path of the task being edited; an empty string means a new task, and both loadData and save
	 * test for that with length() > 0.
	 */
	String path;
	JFrame parentFrame;

	/**
	 * The dialog is built and made visible inside this constructor, and passing false to super
	 * makes it non-modal, so the constructor returns without waiting for Save or Cancel.
	 */
	public SetTaskParametersDialog(final JFrame f, final String path) {
		super(f, Messages.getString("TaskTypes.SET_TASK_PARAMETER"), false);
		parentFrame = f;
		setBounds(new Rectangle(0,0,350,250));
		getContentPane().setLayout(new BorderLayout(5, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		taskListLabel = new JLabel("Task Title", SwingConstants.RIGHT);
		parameterListLabel = new JLabel("Parameter", SwingConstants.LEFT);
		parameterValueLabel = new JLabel("Parameter Value", SwingConstants.LEFT);

		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		taskListCombo = GuiUtils.createTaskListComboBox();
		taskListCombo.setEditable(true);

		parameterListCombo = new JComboBox();
		// Offers parameter numbers 1 through 50 as strings, so save stores text such as 7 and
		// loadData must find that same text to select it.
		for(int i=1;i<51;i++){
			parameterListCombo.addItem(Integer.toString(i));
		}
		// The task combo ends up non-editable, and a non-editable JComboBox only selects items
		// already in its list, so loadData keeps the default selection if the stored title is not
		// listed.
		taskListCombo.setEditable(false);

		parameterValueText = new JTextField(30);
		parameterValueText.addMouseListener(new CopyPasteClipboard(parameterValueText));

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());

		// Calculate the size of the biggest label
		int strut = 5;
		// Worked example: labels 70, 60 and 110 pixels wide give 110, so a 70-pixel label gets a
		// strut of 5 - 70 + 110 = 45, and each field starts 115 pixels in.
		int biggestLabelSize = Math.max(
				taskListLabel.getPreferredSize().width,
				titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(parameterValueLabel.getPreferredSize().width,biggestLabelSize);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		p2.add(Box.createHorizontalStrut(strut-titleLabel.getPreferredSize().width+biggestLabelSize));
		p2.add(titleText);
		JPanel p3 = new JPanel(new java.awt.GridLayout(2,1,5,5));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3,BorderLayout.NORTH);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(taskListLabel);
		p4.add(Box.createHorizontalStrut(strut-taskListLabel.getPreferredSize().width+biggestLabelSize));
		p4.add(taskListCombo);

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(parameterListLabel);
		p5.add(Box.createHorizontalStrut(strut-parameterListLabel.getPreferredSize().width+biggestLabelSize));
		p5.add(parameterListCombo);

		JPanel p6d = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6d.add(parameterValueLabel);
		p6d.add(Box.createHorizontalStrut(strut-parameterValueLabel.getPreferredSize().width+biggestLabelSize));
		p6d.add(parameterValueText);
		p6d.add(GuiUtils.getVariableLabel());
		JPanel p7 = new JPanel(new java.awt.GridLayout(3,1,5,5));
		p7.add(p4);
		p7.add(p5);
		p7.add(p6d);
		getContentPane().add(p7,BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// path must be set before loadData, which reads it.
		this.path = path;
		loadData();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	}

	public void loadData(){

		// Only an existing task is read; a new one keeps empty fields. Slot 1 holds the target
		// task title, slot 2 the parameter number and slot 3 the value, matching what save writes.
		if (path.length()>0) {
			titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
			taskListCombo.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[1]));
			parameterListCombo.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[2]));
			parameterValueText.setText(ReadData.getPar(path,Task.PARAMETERS[3]));
		}
	}

	/**
	 * Disposes the window if the dialog object is finalized by the garbage collector.
	 */
	public void finalize() throws Throwable{
		//destroy the window
		dispose();
	}

	/**
	 * A JButton's default action command is its text, so matching against the localized labels
	 * picks the button. Any exception from the handlers is logged and swallowed, leaving the
	 * dialog open.
	 */
	public void actionPerformed(ActionEvent ae) {

		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))){
				cancel();
			}else if (cmd.equals(MessagesGui.getString("All.save"))){
				save();
			}else if (cmd.equals(MessagesGui.getString("All.help"))){
				new HelpFile("TaskTypes.SET_TASK_PARAMETER");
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
			Properties props=new Properties();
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

			if (taskListCombo.getSelectedItem().toString().equals("")){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Variables.enterVarErrMsg"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// A false result from checkValidTitle ends the save here without a further message.
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;


			props.setProperty("Task.TASK_TITLE",titleSelected);
			props.setProperty("Task.COMMENT",TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE",new String("TaskTypes.SET_TASK_PARAMETER"));

			// Slot 0 repeats the title, so it is stored both under Task.TASK_TITLE and as the
			// first parameter.
			props.setProperty(Task.PARAMETERS[0],titleText.getText());
			props.setProperty(Task.PARAMETERS[1],taskListCombo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[2],parameterListCombo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[3],new String(parameterValueText.getText()));

			TaskPane.updateTaskTable(props,path);

			// Only a TaskSequence parent gets the new step; any other parent frame only sees the
			// task table update.
			if (parentFrame instanceof TaskSequence){
				final TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			// Reached only when every check passed and no exception was thrown; otherwise the
			// dialog stays open.
			dispose();

		} catch (Exception e){
			Log.debug(e);
		}

	}

}
