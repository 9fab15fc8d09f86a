/*
 * Builds and shows a non-modal dialog that edits a conditional task: a variable, a comparison, a
 * value, the task to run when the condition holds and the task to run when it does not. The
 * constructor lays out the fields, fills the variable list, loads any saved settings from the file
 * at path, then packs, centres and shows itself. Save validates the input and writes it into a
 * Properties object, storing the comparison and "none" choices as message keys rather than display
 * text. It then hands the result to the task table and, when the parent frame is a task sequence,
 * adds a step there.
 */
package com.galbelor.gui.mods.logic;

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

public class LogicIf extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton;
	JLabel titleLabel, ifTaskLabel, elseTaskLabel, 
	variablesLabel, comparisonLabel, valueLabel;
	JTextField titleText, valueText;
	JComboBox comparisonBox;
	/**
	 * Each dialog keeps its own combos; loadVariablesList is static and fills whichever
	 * variablesCombo was created last.
	 */
	private JComboBox ifTaskCombo, elseTaskCombo,
	variablesCombo;
	/**
	 * Null until the first dialog is built, so loadVariablesList called before then throws inside
	 * its try and only logs the exception.
	 */
	private static JComboBox lastVariablesCombo;
	String path;
	/**
	 * Display strings: save turns the selection back into a key with Messages.getKey, and loadData
	 * turns a stored key into display text with Messages.getString.
	 */
	public static Object[] comparisonItems =
	{
		Messages.getString("VariablesTask.OLDER_THAN"),
		Messages.getString("VariablesTask.NEWER_THAN"),
		Messages.getString("VariablesTask.EQUALS"),
		Messages.getString("VariablesTask.CONTAINS"),
		Messages.getString("VariablesTask.STARTS_WITH"),
		Messages.getString("VariablesTask.ENDS_WITH"),
		"=",
		"!=",
		">",
		"<"
	};
	
	JFrame parentFrame;
	
	/**
	 * An empty path means a new task; a non-empty path names the properties file whose values
	 * loadData shows, so path must not be null.
	 */
	public LogicIf(JFrame f, String path) 
	{
		super(f, Messages.getString("TaskTypes.LOGIC_IF"), false);
		
		parentFrame = f;
		// Only a starting size; pack() below resizes the dialog to its preferred size and centerMe
		// then positions it.
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(5, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		variablesLabel = new JLabel(MessagesGui.getString("Variables.variablesLabel"), SwingConstants.RIGHT);
		comparisonLabel = new JLabel(MessagesGui.getString("Variables.comparisonLabel"), SwingConstants.RIGHT);
		valueLabel = new JLabel(MessagesGui.getString("Variables.valueLabel"), SwingConstants.LEFT);
		
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		ifTaskLabel = new JLabel("If condition is satisfied, Run Task: ", 
				SwingConstants.RIGHT);
		elseTaskLabel = new JLabel("If condition is NOT satisfied, Run Task: ", 
				SwingConstants.RIGHT);
		variablesCombo = new JComboBox();
		// Must be set before loadVariablesList runs further down, because that static method fills
		// this field rather than the instance combo.
		lastVariablesCombo = variablesCombo;
		variablesCombo.setEditable(true);
		valueText = new JTextField(20);
		valueText.addMouseListener(new CopyPasteClipboard(valueText));
		comparisonBox = new JComboBox(comparisonItems);
		ifTaskCombo = GuiUtils.createTaskListComboBox();
		elseTaskCombo = GuiUtils.createTaskListComboBox();

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());

		int strut = 5;
		// Each row's strut is 5 minus its own label width plus the widest label, so every field
		// starts at the same x; with label widths 40 and 70, the struts are 35 and 5, and both
		// rows reach 75.
		int biggestLabelSize = Math.max(variablesLabel.getPreferredSize().width,
								titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(comparisonLabel.getPreferredSize().width,
				biggestLabelSize);
		biggestLabelSize = Math.max(valueLabel.getPreferredSize().width,
				biggestLabelSize);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		p2.add(Box.createHorizontalStrut(strut - titleLabel
				.getPreferredSize().width + biggestLabelSize));
		p2.add(titleText);

		JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 5));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(variablesLabel);
		p4.add(Box.createHorizontalStrut(strut - variablesLabel
				.getPreferredSize().width + biggestLabelSize));
		loadVariablesList();
		p4.add(variablesCombo);
		
		JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6b.add(valueLabel);
		p6b.add(Box.createHorizontalStrut(strut - valueLabel
				.getPreferredSize().width + biggestLabelSize));
		p6b.add(valueText);
		p6b.add(GuiUtils.getVariableLabel());
		
		JPanel p6c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6c.add(comparisonLabel);
		p6c.add(Box.createHorizontalStrut(strut - comparisonLabel
				.getPreferredSize().width + biggestLabelSize));
		p6c.add(comparisonBox);
		
		// Recomputed from the two task-row labels only, so those rows align with each other rather
		// than with the rows above.
		biggestLabelSize = Math.max(ifTaskLabel.getPreferredSize().width,
				elseTaskLabel.getPreferredSize().width);
		
		JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5b.add(ifTaskLabel);
		p5b.add(Box.createHorizontalStrut(strut - ifTaskLabel
				.getPreferredSize().width + biggestLabelSize));
		p5b.add(ifTaskCombo);
		p5b.add(HelpFile.addComponentHelp("tasktorun"));
		
		JPanel p5c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5c.add(elseTaskLabel);
		p5c.add(Box.createHorizontalStrut(strut - elseTaskLabel
				.getPreferredSize().width + biggestLabelSize));
		p5c.add(elseTaskCombo);
		p5c.add(HelpFile.addComponentHelp("tasktorun"));		
		
		// Six rows: variable, comparison, value, a separator label, then the two task choices.
		JPanel p7 = new JPanel(new GridLayout(6, 1, 5, 5));
		p7.add(p4);
		p7.add(p6c);
		p7.add(p6b);
		p7.add(new JLabel("_______________________________"));
		p7.add(p5b);
		p7.add(p5c);

		getContentPane().add(p7, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// Assigned before loadData, which reads it, and after the combos are built and filled, so
		// stored selections can be applied to them.
		this.path = path;
		loadData();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	}

	public void loadData()
	{
		// The title is disabled for an existing task, so this dialog cannot rename it. The stored
		// comparison key is turned back into display text, and the stored "All.none" is turned
		// into the localized none text so that it matches the combo entries.
		if(path.length() > 0)
		{
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			titleText.setEnabled(false);
			variablesCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[1]));
			valueText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			comparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[3])));
			
			String task = ReadData.getPar(path, Task.PARAMETERS[4]);
			if(task.equals("All.none"))
			{
				task = Messages.getString("All.none");
			}
			ifTaskCombo.setSelectedItem(task);
			
			task = ReadData.getPar(path, Task.PARAMETERS[5]);
			if(task.equals("All.none"))
			{
				task = Messages.getString("All.none");
			}
			elseTaskCombo.setSelectedItem(task);
		}
	}

	public void finalize() throws Throwable 
	{
		dispose();
	}

	/**
	 * A JButton's action command defaults to its label, so each branch compares against the same
	 * MessagesGui string used to create the button. Any exception is logged at debug level and the
	 * dialog stays open.
	 */
	public void actionPerformed(ActionEvent ae) 
	{
		try
		{
			String cmd = ae.getActionCommand();
	
			if (cmd.equals(MessagesGui.getString("All.cancel")))
			{
				cancel();
			} 
			else if (cmd.equals(MessagesGui.getString("All.save")))
			{
				save();
			}
			else if (cmd.equals(MessagesGui.getString("All.help")))
			{
				new HelpFile("TaskTypes.LOGIC_IF");
			}
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}

	public void cancel()
	{
		dispose();
	}

	public void save() 
	{
		try
		{
			Properties props = new Properties();
			// An existing task starts from its saved file, so keys this method does not write are
			// kept; a new task starts from empty properties.
			if(path.length() > 0)
			{
				props = UtilityMethods.loadProperties(path);
			}
	
			String titleSelected = titleText.getText();
			// Checks run in order: empty title, then empty variable, then checkValidTitle. Any
			// failure returns early and leaves the dialog open for correction.
			if (titleSelected.equals(""))
			{
				JOptionPane
						.showMessageDialog(
								null,
								MessagesGui.getString("All.pleaseEnterTitle"),
								MessagesGui.getString("All.error"),
								JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			if(variablesCombo.getSelectedItem().toString().equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Variables.enterVarErrMsg"), 
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
	
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
			{
				return;
			}
	
			props.setProperty("Task.TASK_TITLE", titleSelected);
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.LOGIC_IF"));
			
			// The title is written twice, under Task.TASK_TITLE and as the first parameter.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], variablesCombo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[2], new String(valueText.getText()));
			// Stores the key, not the shown text, so the saved value does not depend on the
			// display language.
			props.setProperty(Task.PARAMETERS[3], Messages.getKey(comparisonBox.getSelectedItem().toString()));
			
			// A box with nothing chosen (no task exists yet to show) is stored as "none".
			String task = ifTaskCombo.getSelectedItem() == null ? Messages.getString("All.none") : ifTaskCombo.getSelectedItem().toString();
			// The localized none text is saved as the fixed key "All.none", the reverse of the
			// mapping in loadData.
			if(task.equals(Messages.getString("All.none")))
			{
				task = "All.none";
			}
			props.setProperty(Task.PARAMETERS[4], task);
			
			task = elseTaskCombo.getSelectedItem() == null ? Messages.getString("All.none") : elseTaskCombo.getSelectedItem().toString();
			if(task.equals(Messages.getString("All.none")))
			{
				task = "All.none";
			}
			props.setProperty(Task.PARAMETERS[5], task);
			
			TaskPane.updateTaskTable(props, path);
			
			// When opened from a task sequence editor, the saved title is also added there as a
			// new step.
			if(parentFrame instanceof TaskSequence)
			{
				TaskSequence vs = (TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			dispose();
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}
	
	/**
	 * Appends each variable's string form to the most recently created variables combo, keeping
	 * only the first 75 characters; a 100-character entry keeps characters 0 to 74. It never
	 * clears the combo, so calling it twice lists every variable twice. An exception is logged,
	 * and any items added before it stay in the combo.
	 */
	public static void loadVariablesList()
	{
		try
		{
			ArrayList<?> list = VariableUtilities.loadVariablesList();
			String item = "";
			for(int i = 0; i < list.size(); i++)
			{
				item = list.get(i).toString();
				if(item.length() > 75)
				{
					item = item.substring(0, 75);
				}
				lastVariablesCombo.addItem(item);
			}
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}
}
