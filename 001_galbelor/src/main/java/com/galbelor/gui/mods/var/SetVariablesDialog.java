/*
 * Edits one SetVariables task in a non-modal window that collects a title, a variable name chosen
 * or typed in an editable combo, and a value. The constructor creates the combo, fills it through
 * the static loadVariablesList from VariableUtilities, and restores stored values when a path is
 * given before showing the window. The variables combo is a static field shared by every instance
 * and replaced by each new dialog, so each dialog also keeps its own reference for saving. Save
 * validates, writes the task to the task table under the path and, for a TaskSequence parent, adds
 * the title as a script step.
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
 * @title SetVariablesDialog
 * @package com.galbelor.gui.mods.var
 * 
 * 
 * The dialog class for SetVariables task.
 *
 */
public class SetVariablesDialog  extends JDialog implements ActionListener{

	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JLabel titleLabel;
	JLabel variablesLabel, variableValueLabel;
	JTextField titleText;
	JTextField variableValueText;
	/**
	 * Static, so only the most recently constructed dialog's combo is reachable through this
	 * field; loadVariablesList fills whichever combo it holds when called.
	 */
	static JComboBox variablesCombo;
	/** The combo this dialog shows, kept so save reads its own selection. */
	private JComboBox ownVariablesCombo;
	String path;
	JFrame parentFrame;

	public SetVariablesDialog(JFrame f,String path) {
		super(f, Messages.getString("TaskTypes.VARIABLES_SET"), false);
		
		this.parentFrame=f;
		this.setBounds(new Rectangle(0, 0, 350, 250));

		this.getContentPane().setLayout(new BorderLayout(5, 5));

		this.helpButton = new JButton(MessagesGui.getString("All.help"));
		this.cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		this.applyButton = new JButton(MessagesGui.getString("All.save"));
		this.titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),
				SwingConstants.RIGHT);
		this.variablesLabel = new JLabel(MessagesGui.getString("Variables.variablesLabel"),
				SwingConstants.RIGHT);
		
		this.variableValueLabel = new JLabel("Variable Value",
				SwingConstants.LEFT);
		this.titleText = new JTextField(10);
		this.titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

		// Assigns the shared static field through this; the combo is editable so a variable name
		// not yet in the list can be typed.
		this.variablesCombo = new JComboBox();
		this.variablesCombo.setEditable(true);
		// Captured right after creation, before another dialog can replace the static field.
		this.ownVariablesCombo = SetVariablesDialog.variablesCombo;

		this.variableValueText = new JTextField(30);
		this.variableValueText.addMouseListener(new CopyPasteClipboard(
				this.variableValueText));

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(this.applyButton);
		p1.add(this.cancelButton);
		p1.add(this.helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());

		int strut = 5;
		int biggestLabelSize = Math.max(this.variablesLabel
				.getPreferredSize().width, this.titleLabel
				.getPreferredSize().width);
		biggestLabelSize = Math.max(this.variableValueLabel.getPreferredSize().width, biggestLabelSize);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(this.titleLabel);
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
		p4.add(this.variablesLabel);
		p4.add(Box.createHorizontalStrut(strut
				- (this.variablesLabel.getPreferredSize().width - biggestLabelSize)));
		p4.add(this.variablesCombo);
		
		JPanel p6d = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6d.add(this.variableValueLabel);
		p6d.add(Box.createHorizontalStrut(strut
				- (this.variableValueLabel.getPreferredSize().width - biggestLabelSize)));
		p6d.add(this.variableValueText);
		p6d.add(GuiUtils.getVariableLabel());

		// MAIN PANEL
		JPanel p7 = new JPanel(new GridLayout(2, 1, 5, 5));
		p7.add(p4);
		p7.add(p6d);
		this.getContentPane().add(p7, BorderLayout.CENTER);

		this.helpButton.addActionListener(this);
		this.applyButton.addActionListener(this);
		this.cancelButton.addActionListener(this);

		this.path = path;
		// Must run after the static combo is set above, because it adds items to whatever combo
		// that field holds; loadData then selects the stored name in the filled list.
		this.loadVariablesList();
		this.loadData();

		this.pack();
		GuiUtils.centerMe(this);
		this.setVisible(true);
		new HelpFile(this);

	}

	/**
	 * Restores the title, the variable name from PARAMETERS[1] and the value from PARAMETERS[2],
	 * only when path is non-empty.
	 */
	public void loadData() {
		/***
		 * Load previous saved informations.
		 * 
		 */
	if (this.path.length() > 0) {
		this.titleText.setText(ReadData.getPar(this.path,"Task.TASK_TITLE"));
		// Writes to the static combo, which during construction is still this dialog's own; being
		// editable, it shows a stored name even if the list no longer holds it.
		this.variablesCombo.setSelectedItem(ReadData
				.getPar(this.path, Task.PARAMETERS[1]));
		this.variableValueText.setText(ReadData.getPar(this.path, Task.PARAMETERS[2]));
	}
}

	public void finalize() throws Throwable {
		this.dispose();
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();

			// Commands are matched against the localized labels, as a JButton's action command
			// defaults to its text.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				this.cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				this.save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.VARIABLES_SET");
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
			// Validation order is title, variable name, title validity; every failed check returns
			// without closing, so the input stays for correction.
			if (titleSelected.equals("")) {
				javax.swing.JOptionPane.showMessageDialog(null, MessagesGui
						.getString("All.pleaseEnterTitle"), MessagesGui
						.getString("All.error"),
						javax.swing.JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Reads the captured combo, not the static field, so the selection comes from the
			// combo this window shows.
			if (this.ownVariablesCombo.getSelectedItem().toString()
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
			// Carries over the comment stored for this path, which this dialog does not edit.
			props.setProperty("Task.COMMENT", TaskTree
			      .getTaskComment(this.path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.VARIABLES_SET"));
			// save task informations.
			props.setProperty(Task.PARAMETERS[0],this.titleText.getText());
			props.setProperty(Task.PARAMETERS[1],this.ownVariablesCombo
					.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[2], new String(this.variableValueText.getText()));

			TaskPane.updateTaskTable(props, this.path);

			// Only a TaskSequence parent gets the new step; other parents just get the table
			// update.
			if (this.parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) this.parentFrame;
				vs.addNewStepToScript(this.titleText.getText());
			}

			this.dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

        /**
         * Needs no dialog instance, but it adds to the static combo and therefore fills whichever
         * dialog was built last. Each call appends again without clearing existing items.
         */
        public static void loadVariablesList() {
    		/**
    		 * Just load data on combo box.
    		 * 
    		 */
    		try {
    			ArrayList list = VariableUtilities.loadVariablesList();

    			String item = "";
    			for (int i = 0; i < list.size(); i++) {
    				item = list.get(i).toString();
    				// For example, an 80-character name is cut to its first 75 characters, and
    				// that shortened text is what a save stores.
    				if (item.length()>75) item=item.substring(0,75); // truncate long variable names to 75 characters
    				
    				SetVariablesDialog.variablesCombo.addItem(item);
    			}
    		} catch (Exception e) {
    			// Any items added before the exception remain in the combo.
    			com.galbelor.engine.utils.Log.debug(e);
    		}
    	}
}
