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

/**
 * Dialog for editing a task that extracts values from a variable using a regular expression.
 */


public class VariablesExtract extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton;
	
	JLabel titleLabel, variablesLabel, regexLabel, numberOfValuesLabel;
    JTextField titleText, regexText;
    /**
     * Static, so every open dialog of this type shares one combo; opening a second dialog replaces
     * it and loadVariablesList fills only the newest one. Save reads this dialog's own combo.
     */
    static JComboBox variablesCombo;
    private JComboBox ownVariablesCombo;
    String path;
    JFrame parentFrame;

	/** Non-modal dialog to create or edit the task.
	  @param f The parent frame.
	  @param path The task file path, or an empty string for a new task.
	 */
	
	public VariablesExtract(JFrame f, String path) {
		super(f, Messages.getString("TaskTypes.VARIABLES_EXTRACT"),false);
		
		parentFrame = f;
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(5,5));
		
		helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		variablesLabel = new JLabel(MessagesGui.getString("Variables.variablesLabel"), SwingConstants.RIGHT);
		regexLabel = new JLabel("Regex",SwingConstants.LEFT);
		numberOfValuesLabel = new JLabel("Number of values", SwingConstants.LEFT);
		
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		variablesCombo = new JComboBox();
		variablesCombo.setEditable(true);
		ownVariablesCombo = variablesCombo;
		regexText = new JTextField(37);
		regexText.addMouseListener(new CopyPasteClipboard(regexText));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());
        
        //Align labels with titles.
        int strut = 5;
        int biggestLabelSize = Math.max(variablesLabel.getPreferredSize().width,titleLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(regexLabel.getPreferredSize().width,biggestLabelSize);
        biggestLabelSize = Math.max(numberOfValuesLabel.getPreferredSize().width,biggestLabelSize);

        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		titlePanel.add(titleLabel);
		// Strut width is strut minus this label's width plus the widest label, so every field
		// starts at the same x. Example: labels 40 and 90 wide give struts 55 and 5, both fields
		// at 95.
		titlePanel.add(Box.createHorizontalStrut(strut-titleLabel.getPreferredSize().width+biggestLabelSize));
        titlePanel.add(titleText);
        
        JPanel northPanel = new JPanel(new GridLayout(2,1,5,5));
        northPanel.add(buttonPanel);
		northPanel.add(titlePanel);
		getContentPane().add(northPanel, BorderLayout.NORTH);

		JPanel variablesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		variablesPanel.add(variablesLabel);
		variablesPanel.add(Box.createHorizontalStrut(strut-variablesLabel.getPreferredSize().width+biggestLabelSize));
		variablesPanel.add(variablesCombo);
		JPanel regexPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		regexPanel.add(regexLabel);
		regexPanel.add(Box.createHorizontalStrut(strut-regexLabel.getPreferredSize().width+biggestLabelSize));
		regexPanel.add(regexText);
		regexPanel.add(GuiUtils.getVariableLabel());
        JPanel centerPanel = new JPanel(new GridLayout(2,1,5,5));
		centerPanel.add(variablesPanel);
		centerPanel.add(regexPanel);
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		
		helpButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);

        this.path = path;
		
		// The list must be filled before loadData so a saved variable name can be selected; the
		// combo is editable, so a name not in the list is still shown as typed text.
		loadVariablesList();
		loadData();

		// pack() overrides the earlier setBounds size; setBounds only matters if packing is
		// removed.
		pack();
		GuiUtils.centerMe(this);
        setVisible(true);
		new HelpFile(this);
	}

	/**
	 * Loads the data from the File where this data is stored, into the appropriate fields.
	 */
	public void loadData()
	{
		// An empty path means a new task, so fields stay blank; for an existing task the title is
		// locked because it identifies the stored task.
		if (path.length() > 0)
		{
			titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
			titleText.setEnabled(false);
			// Parameter slots are positional: 0 title, 1 variable name, 2 regex. save() must write
			// the same indices that loadData reads.
			variablesCombo.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[1]));
			regexText.setText(ReadData.getPar(path,Task.PARAMETERS[2]));
		}
	}
	
	public void finalize() throws Throwable {
		this.dispose();
	}
	
	/** Implementation of the ActionListener interface. Detects a button click
	 *  and performs the appropriate action for the buttons "Save", "Cancel"
	 *  and "Help".
	 *  @param ae The ActionEvent object.
	 */
	 
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();

			// Commands are matched against the localized button texts, so the labels used here
			// must stay identical to those passed to the JButton constructors.
			if(cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if(cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if(cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.VARIABLES_EXTRACT");
			}
		} catch(Exception e) {
			Log.debug(e);
		}
	}
	
	/**Closes the dialog without passing back any data to the caller. */
	public void cancel() {
		dispose();
	}

	/**Validates the input and saves the task.*/
	public void save() {
		try {
			Properties props = new Properties();
			// Editing starts from the stored properties so keys this dialog does not show are kept
			// on save.
			if(path.length() > 0)
				props = UtilityMethods.loadProperties(path);
			String titleSelected = titleText.getText();			
			// Each failed check returns before anything is written and leaves the dialog open so
			// the user can correct the input.
			if (titleSelected.equals("")){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Editable combo: the selection can be null or free text, so both null and empty are
			// rejected.
			if(ownVariablesCombo.getSelectedItem() == null || ownVariablesCombo.getSelectedItem().toString().equals("")){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Variables.enterVarErrMsg"),MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Runs after the cheap field checks; the true flag and the path are passed through to
			// TaskTree, which decides whether the title may be used.
			if (!TaskTree.checkValidTitle(titleSelected,path,true)){
				return;
			}
			props.setProperty("Task.TASK_TITLE", titleSelected);
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.VARIABLES_EXTRACT"));
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], ownVariablesCombo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[2], new String(regexText.getText()));
			// Written before the sequence step is added, so the step refers to a task that is
			// already stored.
			TaskPane.updateTaskTable(props, path);
			// When opened from a task sequence editor, the saved task is also appended there as a
			// new step.
			if(parentFrame instanceof TaskSequence){
				TaskSequence vs = (TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			dispose();
		} catch(Exception e) {
			Log.debug(e);
		}
	}

	/** Loads the list of variables, adds them to the combo box. */
	public static void loadVariablesList()
	{
		try
		{
			//Load all defined variables
			ArrayList list = VariableUtilities.loadVariablesList();
			//Use the variables obtained as source to fill the combo options
			String item = "";
			for(int i = 0; i < list.size(); i++)
			{
				item = list.get(i).toString();
				// Long names are cut to 75 characters for display, so selecting a cut entry saves
				// the shortened name.
				if (item.length() > 75)
					item = item.substring(0,75);
				variablesCombo.addItem(item);
			}
		}
		catch(Exception e){
			Log.debug(e);
		}
	}	
}
