/*
 * A non-modal dialog that creates or edits a task for changing a JSON object. It collects a title,
 * a JSON file path or URL, an object name, a maximum object size and a follow-up task. When path
 * is non-empty, loadData fills the fields from the stored task properties, and save writes them
 * back through TaskPane.updateTaskTable. The search button runs listObjects, which parses the JSON
 * in a SwingWorker and then offers the object names it finds in a selection dialog. Every button
 * reaches its method through actionPerformed, which dispatches on the button's action command.
 */
package com.galbelor.gui.mods.json;

import com.fasterxml.jackson.core.JsonParser;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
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
import com.galbelor.gui.utils.IntegerDocument;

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
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

public class JsonObjectChange extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton cancelButton, applyButton, helpButton, jsonFilepathBrowseButton, jsonObjectSearchButton;
	JLabel titleLabel, taskLabel, jsonFilepathLabel, objectNameLabel, maxCharactersLabel;
	JTextField titleText, jsonFilepathText, objectNameText, maxCharactersText;
	JComboBox taskCombo;
	
	/**
	 * Storage path of the task being edited. An empty string means a new task: loadData then loads
	 * nothing, and save starts from empty properties.
	 */
	String path;
	/**
	 * Kept so that save can tell whether the dialog was opened from a TaskSequence and, if so, add
	 * the saved step to that script.
	 */
	JFrame parentFrame;

	public JsonObjectChange(JFrame f, String path) {

		// The false argument makes the dialog non-modal, so the constructor returns right after
		// setVisible without waiting for the user.
		super(f, Messages.getString("TaskTypes.JSON_OBJECT_CHANGE"), false);
		parentFrame = f;
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(5, 5));
		
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		
		jsonFilepathBrowseButton = new JButton(Images.LOG_ACT24);
		jsonFilepathBrowseButton.setBorderPainted(false);
		// The icon buttons get explicit action commands. The text buttons fall back to their label
		// text, which actionPerformed compares against the same message strings.
		jsonFilepathBrowseButton.setActionCommand("browse");
		
		jsonObjectSearchButton = new JButton(Images.SEARCH24);
		jsonObjectSearchButton.setBorderPainted(false);
		jsonObjectSearchButton.setActionCommand("listObjects");
		
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		objectNameLabel = new JLabel("Object Name", SwingConstants.RIGHT);
		jsonFilepathLabel = new JLabel("Filepath or URL", SwingConstants.RIGHT);
		maxCharactersLabel = new JLabel("Maximum object size");
		taskLabel = new JLabel(MessagesGui.getString("Variables.taskLabel"), SwingConstants.RIGHT);
		
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		
		objectNameText = new JTextField(30);
		objectNameText.addMouseListener(new CopyPasteClipboard(objectNameText));
		jsonFilepathText = new JTextField(30);
		maxCharactersText = new JTextField(10);
		// The IntegerDocument is installed before setText, so the default value and any value
		// loaded later both pass through it.
		maxCharactersText.setDocument(new IntegerDocument());
		// Default size for new tasks; loadData overwrites it with the stored value when editing.
		maxCharactersText.setText("1000");
		taskCombo = GuiUtils.createTaskListComboBox();

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());

		int strut = 5;
		// Each row's strut is strut minus its own label width plus the widest label, so every
		// field starts at the same x. For example, with labels 80 and 120 px wide, the shorter row
		// gets a 5-80+120=45 px strut and the wider row gets 5 px, and both fields start at 125
		// px.
		int biggestLabelSize = Math.max(jsonFilepathLabel.getPreferredSize().width, titleLabel
		                .getPreferredSize().width);
		biggestLabelSize = Math.max(taskLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(objectNameLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(maxCharactersLabel.getPreferredSize().width, biggestLabelSize);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(titleText);

		JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 5));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);

		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8.add(jsonFilepathLabel);
		p8.add(Box.createHorizontalStrut(strut - jsonFilepathLabel.getPreferredSize().width + biggestLabelSize));
		p8.add(jsonFilepathText);
		p8.add(GuiUtils.getVariableLabel());
		p8.add(jsonFilepathBrowseButton);
		
		JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9.add(objectNameLabel);
		p9.add(Box.createHorizontalStrut(strut - objectNameLabel.getPreferredSize().width + biggestLabelSize));
		p9.add(objectNameText);
		p9.add(jsonObjectSearchButton);
		
		JPanel p9a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9a.add(maxCharactersLabel);
		p9a.add(Box.createHorizontalStrut(strut - maxCharactersLabel.getPreferredSize().width + biggestLabelSize));
		p9a.add(maxCharactersText);

		JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5b.add(taskLabel);
		p5b.add(Box.createHorizontalStrut(strut - taskLabel.getPreferredSize().width + biggestLabelSize));
		p5b.add(taskCombo);
		p5b.add(HelpFile.addComponentHelp("tasktorun"));
		
		JPanel p7 = new JPanel(new GridLayout(4, 1, 5, 5));
		p7.add(p8);
		p7.add(p9);
		p7.add(p9a);
		p7.add(p5b);

		getContentPane().add(p7, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		jsonFilepathBrowseButton.addActionListener(this);
		jsonObjectSearchButton.addActionListener(this);

		// path must be set before loadData, which reads it. pack runs after loadData so the sizes
		// fit the loaded text.
		this.path = path;
		loadData();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		GuiUtils.addEscapeListener(this);
	}

	/**
	 * Parameter indices 1 to 4 hold the file path, object name, maximum size and follow-up task;
	 * save writes the same indices.
	 */
	public void loadData() {

		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			// The title cannot be edited for an existing task, only for a new one.
			titleText.setEnabled(false);
			jsonFilepathText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			objectNameText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			maxCharactersText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
			String task = ReadData.getPar(path, Task.PARAMETERS[4]);
			// The "no task" choice is stored as the key All.none and shown as its localized text;
			// save does the reverse mapping.
			if (task.equals("All.none")) task = Messages.getString("All.none");
			taskCombo.setSelectedItem(task);
		}
	}

	@Override
	public void finalize() throws Throwable {
		dispose();
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Any exception from a handler is only logged with Log.debug, so the dialog stays as it
		// is.
		try {
		String cmd = ae.getActionCommand();
		if (cmd.equals(MessagesGui.getString("All.cancel")))
			cancel();
		else if (cmd.equals(MessagesGui.getString("All.save")))
			save();
		else if (cmd.equals(MessagesGui.getString("All.help")))
			new HelpFile("TaskTypes.JSON_OBJECT_CHANGE");
		else if (cmd.equals("browse")) 
			browse();
		else if (cmd.equals("listObjects")) 
			listObjects();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void cancel() {
		dispose();
	}

	public void save() {
		try {
		Properties props = new Properties();
		// When editing, the existing properties are loaded first, so keys this dialog does not set
		// are kept on save.
		if (path.length() > 0)
			props = UtilityMethods.loadProperties(path);
		
		String titleSelected = titleText.getText();
		// An empty title stops the save with a message and leaves the dialog open.
		if (titleSelected.equals("")) {
			JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
			                MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// TaskTree.checkValidTitle decides whether the title is accepted. On rejection the method
		// returns and the dialog stays open.
		if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
			return;
		}

		// task info
		props.setProperty("Task.TASK_TITLE", titleSelected);
		props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
		props.setProperty("Task.TASK_TYPE", new String("TaskTypes.JSON_OBJECT_CHANGE"));
		// Parameter 0 holds the title as well as Task.TASK_TITLE.
		props.setProperty(Task.PARAMETERS[0], titleText.getText());

		props.setProperty(Task.PARAMETERS[1], new String(jsonFilepathText.getText()));
		props.setProperty(Task.PARAMETERS[2], new String(objectNameText.getText()));
		props.setProperty(Task.PARAMETERS[3], new String(maxCharactersText.getText()));
		
		String task = taskCombo.getSelectedItem().toString();
		if (task.equals(Messages.getString("All.none"))) task = "All.none";
		props.setProperty(Task.PARAMETERS[4], task);
		
		// The task table is updated, then the script step is added, then the dialog is disposed.
		// If an exception is thrown before dispose, the dialog stays open.
		TaskPane.updateTaskTable(props, path);
		if (parentFrame instanceof TaskSequence) {
			TaskSequence vs = (TaskSequence) parentFrame;
			vs.addNewStepToScript(titleText.getText());
		}
		dispose();
		} catch (Exception e) {
			Log.debug(e);
		} 
	}

	public void browse() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// The chooser blocks until the user picks a file or cancels; on cancel the field is left
		// unchanged.
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
			jsonFilepathText.setText(dir);
		}
	}
	
	private void listObjects() {
		
		// The path is read on the event thread and captured as final so the background code can
		// use it.
		final String filepath = jsonFilepathText.getText();
		if (filepath.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please enter JSON filepath or URL starting with http");
			return;
		}
		
		// errorMessage and list are filled in doInBackground and read in done, which runs on the
		// event thread after the background work ends.
		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
			
			String errorMessage = "";
			ArrayList<String> list = new ArrayList<String>();

			@Override
			public Void doInBackground() {
				
				JsonUtils ju = new JsonUtils();
				JsonParser parser = ju.getJsonParser(filepath);
				// A null parser leaves list empty, so done shows this error message.
				if (parser == null) {
					errorMessage = "ERROR:  failed to parse JSON file.  Please confirm that filepath or URL is correct, and points to a Valid JSON file.";
					return null;
				}
				
				list = ju.getObjectNames(parser);
				if (list.size() == 0) {
					errorMessage = "No fields found in file.";
					return null;
				}
				
				return null;
			}
			
			@Override
			public void done() {
				
				// A non-empty list opens a choice dialog with the first name preselected.
				// Cancelling returns null and leaves the object name unchanged.
				if (list.size() > 0) {
					
					String[] objects = list.toArray(new String[list.size()]);

					String selectedObject = (String) JOptionPane.showInputDialog(JsonObjectChange.this, 
							"Select Object", "Object",
							JOptionPane.QUESTION_MESSAGE, null, 
							objects, objects[0]);

					if (selectedObject != null) {
						objectNameText.setText(selectedObject);
					}
				}
				else {
					// Reached whenever no names were found; errorMessage tells apart a failed
					// parse from an empty result.
					JOptionPane.showMessageDialog(JsonObjectChange.this, errorMessage);
				}
				
			}
			
		};

		worker.execute();
			
	}
}
