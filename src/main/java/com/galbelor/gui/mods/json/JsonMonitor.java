/*
 * Swing dialog that creates or edits a task that watches a JSON field: it collects a file path or
 * URL, a field name, a comparison value and operator, an any/all/first/last match rule, and the
 * task to run. The constructor builds the form, and loadData fills it from the task file named by
 * path when path is non-empty. Button clicks go through actionPerformed. save writes the values as
 * properties through TaskPane.updateTaskTable, and listFields reads field names from the JSON
 * source on a background worker so the user can pick one.
 */
package com.galbelor.gui.mods.json;

import com.fasterxml.jackson.core.JsonParser;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.json.JsonMonitorTask;
import com.galbelor.engine.mods.json.JsonUtils;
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
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

/**
 * Registers itself as the ActionListener of all five buttons and dispatches on the action command
 * string.
 */
public class JsonMonitor extends JDialog implements ActionListener 
{

	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton;
	JButton jsonFilepathBrowseButton;
	JButton jsonFieldSearchButton;
	JLabel titleLabel, taskLabel, jsonFilepathLabel, fieldNameLabel; 
	JLabel fieldComparisonOptionsLabel, comparisonLabel, valueLabel;
	JTextField titleText, jsonFilepathText, valueText, fieldNameText;
	JComboBox comparisonCombo, taskCombo, fieldComparisonOptionsCombo;
	/**
	 * Task file path: an empty string means a new task, anything else means editing an existing
	 * one. It must not be null, because loadData and save call length() on it.
	 */
	String path;
	/**
	 * Shown in comparisonCombo as locale text. save stores the resource key for the selected text
	 * via Messages.getKey, and loadData maps the key back with Messages.getString. The last four
	 * entries are literal operators rather than message strings.
	 */
	public static Object[] comparisonItems = {
		Messages.getString("VariablesTask.OLDER_THAN"),
		Messages.getString("VariablesTask.NEWER_THAN"),
		Messages.getString("VariablesTask.EQUALS"),
		Messages.getString("VariablesTask.CONTAINS"),
		Messages.getString("VariablesTask.STARTS_WITH"),
		Messages.getString("VariablesTask.ENDS_WITH"),
		"=", "!=", ">", "<"};
	
	/**
	 * Match rules for how many JSON elements must satisfy the comparison; save stores the
	 * selection in its string form and loadData reselects it by that same string.
	 */
	public static Object[] fieldOptionItems = {JsonMonitorTask.ANY, JsonMonitorTask.ALL, JsonMonitorTask.FIRST, JsonMonitorTask.LAST};
    /**
     * Kept so save can add the task as a step when the dialog was opened from a TaskSequence.
     */
    JFrame parentFrame;

    public JsonMonitor(JFrame f, String path)
    {
        // The false argument makes the dialog non-modal.
        super(f, Messages.getString("TaskTypes.JSON_MONITOR"), false);
        parentFrame = f;
		setBounds(new Rectangle(0, 0, 350, 250));
        getContentPane().setLayout(new BorderLayout(5,5));
		
        // These three buttons get no explicit action command, so Swing reports their label text,
        // which actionPerformed compares against the same message strings.
        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        
        jsonFilepathBrowseButton = new JButton(Images.LOG_ACT24);
        jsonFilepathBrowseButton.setBorderPainted(false);
        // The browse and search buttons show only icons, so their fixed action commands are what
        // actionPerformed matches on.
        jsonFilepathBrowseButton.setActionCommand("browse");
        
        jsonFieldSearchButton = new JButton(Images.SEARCH24);
        jsonFieldSearchButton.setBorderPainted(false);
        jsonFieldSearchButton.setActionCommand("listFields");
        

        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
        fieldNameLabel = new JLabel("Field Name", JLabel.RIGHT);
        jsonFilepathLabel = new JLabel("Filepath or URL", JLabel.RIGHT);
        fieldComparisonOptionsLabel = new JLabel("Run task if", JLabel.RIGHT);
		comparisonLabel 	= new JLabel(MessagesGui.getString("Variables.comparisonLabel"), JLabel.LEFT);
        taskLabel = new JLabel(MessagesGui.getString("Variables.taskLabel"), JLabel.RIGHT);
        valueLabel = new JLabel("Comparison Value", JLabel.LEFT);
        
        titleText = new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
        valueText = new JTextField(30);
		valueText.addMouseListener(new CopyPasteClipboard(valueText));
        fieldNameText = new JTextField(30);
		fieldNameText.addMouseListener(new CopyPasteClipboard(fieldNameText));
        jsonFilepathText = new JTextField(30);
        comparisonCombo = new JComboBox(comparisonItems);
        
        fieldComparisonOptionsCombo = new JComboBox(fieldOptionItems);
		taskCombo = GuiUtils.createTaskListComboBox();

        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(applyButton);
        p1.add(cancelButton);
        p1.add(helpButton);
        p1.add(new FeedBack(this.getClass().getName()).getButton());
		
		final int strut = 5;  // spacing between label and field
		// Widest of the row labels measured here, used to line up the input fields of each row.
		int biggestLabelSize = Math.max(fieldComparisonOptionsLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(comparisonLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(valueLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(taskLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(fieldNameLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(comparisonLabel.getPreferredSize().width, biggestLabelSize);

        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2.add(titleLabel);
		// Each row pads its label with a strut of strut - labelWidth + biggestLabelSize so the
		// fields start at the same x. For example, with a widest label of 120 px, an 80 px label
		// gets a 45 px strut, giving 125, the same as the widest label's 120 plus 5.
		p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
        p2.add(titleText);
        
        JPanel p3 = new JPanel(new GridLayout(2, 1, 5,5));
        p3.add(p1);
        p3.add(p2);
        getContentPane().add(p3, BorderLayout.NORTH); // top row has title
        
        // FIRST ROW OF FIELDS
        JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p8.add(jsonFilepathLabel);
		p8.add(Box.createHorizontalStrut(strut - jsonFilepathLabel.getPreferredSize().width + biggestLabelSize));
        p8.add(jsonFilepathText);
        p8.add(GuiUtils.getVariableLabel());
        p8.add(jsonFilepathBrowseButton);
        
        JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p9.add(fieldNameLabel);
		p9.add(Box.createHorizontalStrut(strut - fieldNameLabel.getPreferredSize().width + biggestLabelSize));
        p9.add(fieldNameText);
        p9.add(jsonFieldSearchButton);
	
		JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p6b.add(valueLabel);
		p6b.add(Box.createHorizontalStrut(strut - valueLabel.getPreferredSize().width + biggestLabelSize));
		p6b.add(valueText);
        p6b.add(GuiUtils.getVariableLabel());
        
		JPanel p6c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6c.add(comparisonLabel);
		p6c.add(Box.createHorizontalStrut(strut - comparisonLabel.getPreferredSize().width + biggestLabelSize));
		p6c.add(comparisonCombo);
		
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(fieldComparisonOptionsLabel);
		p4.add(Box.createHorizontalStrut(strut - fieldComparisonOptionsLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(fieldComparisonOptionsCombo);
		p4.add(new JLabel("element(s) satisfy criteria"));

		JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5b.add(taskLabel);
		p5b.add(Box.createHorizontalStrut(strut - taskLabel.getPreferredSize().width + biggestLabelSize));
		p5b.add(taskCombo);
		p5b.add(HelpFile.addComponentHelp("tasktorun"));
		
        // Six equal-height rows, in order: file path, field name, value, comparison, match rule,
        // task.
        JPanel p7 = new JPanel(new GridLayout(6, 1, 5,5));
        p7.add(p8);
        p7.add(p9);
        p7.add(p6b);
        p7.add(p6c);
        p7.add(p4);
		p7.add(p5b);
        getContentPane().add(p7, BorderLayout.CENTER);
        
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
        jsonFilepathBrowseButton.addActionListener(this);
        jsonFieldSearchButton.addActionListener(this);
		
		this.path = path;
        // loadData runs before pack and setVisible, so the dialog first appears with the saved
        // values.
        loadData();
        pack();
        GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
        GuiUtils.addEscapeListener(this);
    }

    public void loadData()
    {
        // Only an existing task has stored values; a new task keeps empty fields and an editable
        // title.
        if (path.length() > 0)
        {	
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			// The title cannot be edited for an existing task; save still writes it back
			// unchanged.
			titleText.setEnabled(false);
			
            // Parameter slots 1 to 6 hold path or URL, field name, value, comparison key, match
            // rule and task; save writes the same slots, and slot 0 repeats the title.
            jsonFilepathText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
            fieldNameText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
            valueText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
			
			// The comparison is stored as a resource key; convert it to the locale text.
			String comparisonValue = ReadData.getPar(path, Task.PARAMETERS[4]);
            comparisonCombo.setSelectedItem(Messages.getString(comparisonValue));
			fieldComparisonOptionsCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[5]));
			
			String task = ReadData.getPar(path, Task.PARAMETERS[6]);
			// "No task" is stored as the key All.none and shown as its localized text; save
			// reverses this mapping.
			if (task.equals("All.none"))
				task = Messages.getString("All.none");
			taskCombo.setSelectedItem(task);
        }
    }
    
    // Release resources and do cleanup
     public void finalize () throws Throwable 
     {
     	dispose();
     }

    public void actionPerformed(ActionEvent ae) 
    {	
        try
        {
            // Any exception thrown by a handler is logged, and the dialog stays open.
            String cmd = ae.getActionCommand();
            if (cmd.equals(MessagesGui.getString("All.cancel")))
                cancel();
            else if (cmd.equals(MessagesGui.getString("All.save")))
                save();
            else if (cmd.equals(MessagesGui.getString("All.help")))
                new HelpFile("TaskTypes.JSON_MONITOR");
            else if (cmd.equals("browse")) 
                browse();
            else if (cmd.equals("listFields")) 
            	listFields();
        }
        catch (Exception e)
        {
        	Log.debug(e);
        }
    }
    
    public void cancel()
    {
        this.dispose();
    }
    
    public void save()
	{
		try 
		{
            // Starting from the existing file's properties keeps any keys this dialog does not
            // set; a new task starts from an empty set.
            Properties props = new Properties();
            if (path.length() > 0) 
                props = UtilityMethods.loadProperties(path);

			// Checks run in this order, and each failure returns without saving or closing: empty
			// title, empty match rule, then TaskTree.checkValidTitle.
			String titleSelected = titleText.getText();
			if (titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), 
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			else if (fieldComparisonOptionsCombo.getSelectedItem().toString().equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Variables.enterVarErrMsg"), 
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			else if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;

			props.setProperty("Task.TASK_TITLE", titleSelected);
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.JSON_MONITOR"));
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], new String(jsonFilepathText.getText()));
			props.setProperty(Task.PARAMETERS[2], new String(fieldNameText.getText()));
			props.setProperty(Task.PARAMETERS[3], new String(valueText.getText()));
			// Stores the resource key rather than the displayed text, so loadData can show it
			// again through Messages.getString.
			props.setProperty(Task.PARAMETERS[4], Messages.getKey(comparisonCombo.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[5], fieldComparisonOptionsCombo.getSelectedItem().toString());
			
			// The inverse of the All.none mapping in loadData.
			String task = taskCombo.getSelectedItem().toString();
			if (task.equals(Messages.getString("All.none")))
				task = "All.none";
			props.setProperty(Task.PARAMETERS[6], task);

			// Persists first, then appends the title as a step when the parent is a TaskSequence,
			// and closes only after both succeed. An exception skips dispose and is only logged.
			TaskPane.updateTaskTable(props, path);
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
		        vs.addNewStepToScript(titleText.getText());
			}
			
            this.dispose();
		} 
		catch (Exception e) 
		{	
			Log.debug(e);
		}
	}
    
    public void browse()
    {
    	JFileChooser chooser = new JFileChooser();
    	// Only files can be chosen; cancelling the chooser leaves the path text unchanged.
    	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    	int returnVal = chooser.showOpenDialog(this);
    	if(returnVal == JFileChooser.APPROVE_OPTION) 
    	{
    		String dir = chooser.getSelectedFile().getPath();
    		jsonFilepathText.setText(dir);
    	}
    }
    
    /**
     * Requires a non-empty path or URL. Fetching and parsing run in a SwingWorker so the dialog
     * stays responsive, and done() shows the result on the event thread.
     */
    private void listFields()
    {
    	String filepath = jsonFilepathText.getText();
    	if (filepath.length() == 0)	{
    		JOptionPane.showMessageDialog(this, "Please enter JSON filepath or URL starting with http");
    		return;
    	}

    	final SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>(){
    		// errorMessage explains an empty result. list starts empty, so done() shows the
    		// message whenever no names were collected.
    		String errorMessage = "";
    		ArrayList<String> list = new ArrayList<String>();
    	     public Void doInBackground() {
		    	JsonUtils ju = new JsonUtils();
		    	JsonParser parser = ju.getJsonParser(filepath);
		        
		        // A null parser is reported as a failure to read or parse the source.
		        if (parser == null) {
		        	errorMessage = "ERROR:  failed to parse JSON file.  Please confirm that filepath or URL is correct, and points to a Valid JSON file.";
		        	return null;
		        }
		    	list = ju.getFieldNames(parser);
		        if (list.size() == 0) {
		        	errorMessage = "No fields found in file.";
		        	return null;
		        }
	            return null;
	     }

		public void done() {
	        // With names found, they are offered in a selection dialog with the first one
	        // preselected. Cancelling returns null and keeps the current field name.
	        if (list.size() > 0) {
		        String [] fields = list.toArray(new String[list.size()]);
		        String selectedField = (String)JOptionPane.showInputDialog(JsonMonitor.this, "Select Field", "Field",
		                   JOptionPane.QUESTION_MESSAGE, 
		                   null, 
		                   fields, 
		                   fields[0]);
		        if (selectedField != null)
		        	fieldNameText.setText(selectedField);
	        }
	        else
	        	JOptionPane.showMessageDialog(JsonMonitor.this, errorMessage);
		 }
    	};

        // execute returns at once, and done() runs after doInBackground finishes.
        worker.execute();
    }
    
}
