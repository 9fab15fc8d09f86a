/*
 * Builds a modeless dialog that edits one find-and-replace task on a variable, made up of a title,
 * a source variable in an editable combo, find text, replace text and a new variable name. The
 * constructor lays out five aligned rows, fills the combo, and loads any stored values for the
 * task at path. Save checks the title and variable, then writes the type plus parameters 0 to 4
 * into a Properties set for TaskPane.updateTaskTable. When the parent is a TaskSequence, save also
 * adds a script step. The combo is reachable through a static field shared by all instances and
 * through a per-instance field that this dialog's own methods use.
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
 * Task type to find and replace text in a variable
 * 
 */
public class VariablesManipulate extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JLabel titleLabel;
	JLabel variablesLabel;
	JLabel findLabel;
	JLabel replaceLabel;
	JLabel newVariableLabel;
	JTextField titleText;
	JTextField findText;
	JTextField replaceText;
	JTextField newVariableText;
	/**
	 * Static and reassigned by each constructor, so after several dialogs are opened it holds only
	 * the newest one's combo; the static loadVariablesList writes to it.
	 */
	static JComboBox variablesCombo;
	/**
	 * Keeps this dialog's own combo, so loadData and save still read the right component after a
	 * later dialog has replaced the static field.
	 */
	private JComboBox dialogCombo;
	String path;
	JFrame parentFrame;

	public VariablesManipulate(JFrame f, String path) {
		super(f, Messages
				.getString("TaskTypes.VARIABLES_MANIPULATE"), false);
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
		findLabel = new JLabel(MessagesGui
				.getString("FindReplace.findLabel"), SwingConstants.LEFT);
		replaceLabel = new JLabel(MessagesGui
				.getString("FindReplace.replaceLabel"), SwingConstants.LEFT); 
		newVariableLabel = new JLabel(MessagesGui
				.getString("VariablesManipulate.newVariableLabel"), SwingConstants.LEFT);
		
		titleText = new JTextField(10);
		titleText
				.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		variablesCombo = new JComboBox();
		variablesCombo.setEditable(true);
		dialogCombo = variablesCombo;
		findText = new JTextField(30);
		findText.addMouseListener(new CopyPasteClipboard(findText));
		replaceText = new JTextField(30);
		replaceText.addMouseListener(new CopyPasteClipboard(replaceText));
		newVariableText = new JTextField(30);
		newVariableText.addMouseListener(new CopyPasteClipboard(newVariableText));

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		// Rows line up by giving each label a strut of 5 minus its width plus the widest label's
		// width; with labels 60 and 110 wide the struts are 55 and 5, and both fields start at
		// 115.
		int strut = 5;

		// Get biggest label width
		int biggestLabelSize = Math.max(variablesLabel.getPreferredSize().width,
				titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(findLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(replaceLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(newVariableLabel.getPreferredSize().width, biggestLabelSize);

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
		p6b.add(findLabel);
		p6b.add(Box.createHorizontalStrut(strut
				- findLabel.getPreferredSize().width + biggestLabelSize));
		p6b.add(findText);
		p6b.add(GuiUtils.getVariableLabel());
		
		JPanel p6c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6c.add(replaceLabel);
		p6c.add(Box.createHorizontalStrut(strut
				- replaceLabel.getPreferredSize().width + biggestLabelSize));
		p6c.add(replaceText);
		p6c.add(GuiUtils.getVariableLabel());

		JPanel p6d = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6d.add(newVariableLabel);
		p6d.add(Box.createHorizontalStrut(strut
				- newVariableLabel.getPreferredSize().width + biggestLabelSize));
		p6d.add(newVariableText);
		p6d.add(GuiUtils.getVariableLabel());

		// The four input rows stack in equal-height grid cells below the title and button rows
		// placed in the north area.
		JPanel p7 = new JPanel(new GridLayout(4, 1, 5, 5));
		p7.add(p4);
		p7.add(p6b);
		p7.add(p6c);
		p7.add(p6d);
		getContentPane().add(p7, BorderLayout.CENTER);

		// Add listeners
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);

		this.path = path;
		// At this moment the static field is this dialog's combo, so the list lands here before
		// loadData tries to select the stored variable.
		loadVariablesList();
		loadData();
		pack();
		GuiUtils.centerMe(this);
		// Non-modal, so the constructor returns while the dialog stays open and the save and
		// cancel buttons do the remaining work.
		setVisible(true);
		new HelpFile(this);

	} // Constructor

	/** Loads data from input path */
	public void loadData() {
		// An empty path means a new task, so nothing is read; otherwise parameters 1 to 4 fill the
		// same fields that save writes them from.
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path,
					"Task.TASK_TITLE"));
			// Since the combo is editable, a stored variable name that is not in the loaded list
			// is still shown as the entry text.
			dialogCombo.setSelectedItem(ReadData.getPar(path,
					Task.PARAMETERS[1]));
			findText.setText(ReadData.getPar(path,
					Task.PARAMETERS[2]));
			replaceText.setText(ReadData.getPar(path,
					Task.PARAMETERS[3]));
			newVariableText.setText(ReadData.getPar(path,
					Task.PARAMETERS[4]));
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
			// The action command defaults to the button text, so dispatch depends on these keys
			// matching the labels given to the buttons in the constructor.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();
			else if (cmd.equals(MessagesGui.getString("All.save")))
				save();
			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile("TaskTypes.VARIABLES_MANIPULATE");
		} catch (Exception e) {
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
			// Validation stops at the first failure (empty title, empty variable, title refused by
			// TaskTree) and returns with nothing stored and the dialog left open.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("All.pleaseEnterTitle"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (dialogCombo.getSelectedItem().toString().equals(""))
			{
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("Variables.enterVarErrMsg"),
						MessagesGui.getString("All.error"),
						JOptionPane.INFORMATION_MESSAGE);						
				return;
			}
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;
			props.setProperty("Task.TASK_TITLE", titleSelected);
			// The existing task's comment is copied forward unchanged, because this dialog has no
			// comment field.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String(
					"TaskTypes.VARIABLES_MANIPULATE"));
			props.setProperty(Task.PARAMETERS[0], titleText
					.getText());
			// Parameter order is fixed: 0 title, 1 source variable, 2 find text, 3 replace text, 4
			// new variable; loadData reads indexes 1 to 4 back in the same order.
			props.setProperty(Task.PARAMETERS[1], dialogCombo
					.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[2], new String(findText
					.getText()));
			props.setProperty(Task.PARAMETERS[3], new String(replaceText
					.getText()));
			props.setProperty(Task.PARAMETERS[4], new String(newVariableText
					.getText()));
			TaskPane.updateTaskTable(props, path);
			// A TaskSequence parent also receives a new script step named by the title; any other
			// frame only gets the task table update.
			if (parentFrame instanceof TaskSequence) 
			{
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			// Closing happens only when the whole save succeeded; an exception is logged and
			// leaves the dialog open.
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	} // method save

	/** Loads the variables combo */
	public static void loadVariablesList() {
		try {
			ArrayList list = VariableUtilities
					.loadVariablesList();
			String item = "";
			for (int i = 0; i < list.size(); i++) {
				item = list.get(i).toString();
				// Long names are shortened to 75 characters, so an 80-character name is listed as
				// its first 75.
				if (item.length() > 75)
					item = item.substring(0, 75);
				variablesCombo.addItem(item);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	} // method loadVariablesList

} // class VariablesManipulate
