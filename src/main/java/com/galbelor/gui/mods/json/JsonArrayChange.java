/*
 * Dialog for creating or editing a JSON array change task, whose settings are a JSON file path or
 * URL, an array name, a maximum array size and a follow-on task. A non-empty path means an
 * existing task: loadData fills the fields from it, and save starts from its stored properties, so
 * keys this dialog does not set are kept. save checks the title, writes the fields into
 * Task.PARAMETERS slots 0 to 4 and hands the properties to TaskPane.updateTaskTable. The search
 * button runs listArrays, which parses the file on a background thread and lets the user pick one
 * of its array names.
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
import javax.swing.SwingWorker;

/**
 *TASK TYPE CLASS
 * Editor dialog for the JSON array change task
 */
public class JsonArrayChange extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	
	/*
	 * GUI FIELDS
	 */

	JButton cancelButton, applyButton, helpButton;// button fields
	/**
	 * Icon-only buttons carry no label text, so they get explicit action commands that
	 * actionPerformed matches.
	 */
	JButton jsonFilepathBrowseButton, jsonArraySearchButton;

	JLabel titleLabel, taskLabel, jsonFilepathLabel, arrayNameLabel,maxCharactersLabel; // label fields

	JTextField titleText, jsonFilepathText,arrayNameText,maxCharactersText;// text input fields

	/**
	 * Holds the task to run next; the none entry is shown localized but stored as the key
	 * All.none.
	 */
	JComboBox taskCombo;

	// location of task
	String path;
	/**
	 * Owner frame; when it is a TaskSequence, save also passes it the saved title.
	 */
	JFrame parentFrame;

	public JsonArrayChange(JFrame f, String p) {

		/*
		 * USER INTERFACE
		 */
		super(f, Messages.getString("TaskTypes.JSON_ARRAY_CHANGE"), false);		

		// The dialog is modeless (the false passed to super), so the owner stays usable while it
		// is open.
		parentFrame = f;
		// These bounds are replaced by pack() once the fields are laid out.
		this.setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(5, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		jsonFilepathBrowseButton = new JButton(Images.LOG_ACT24);
		jsonFilepathBrowseButton.setBorderPainted(false);
		jsonFilepathBrowseButton.setActionCommand("browse");

		jsonArraySearchButton = new JButton(Images.SEARCH24);
		jsonArraySearchButton.setBorderPainted(false);
		jsonArraySearchButton.setActionCommand("listArrays");
		
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
		arrayNameLabel = new JLabel("Array Name", JLabel.RIGHT);
		jsonFilepathLabel = new JLabel("Filepath or URL", JLabel.RIGHT);
		maxCharactersLabel = new JLabel("Maximum array size");

		taskLabel = new JLabel(MessagesGui.getString("Variables.taskLabel"), JLabel.RIGHT);

		// text input fields
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		arrayNameText = new JTextField(30);
		arrayNameText.addMouseListener(new CopyPasteClipboard(arrayNameText));
		jsonFilepathText = new JTextField(30);
		maxCharactersText = new JTextField(10);
		// The document limits input to integers; 1000 is the default for a new task and loadData
		// overwrites it when editing.
		maxCharactersText.setDocument(new IntegerDocument());
		maxCharactersText.setText("1000");

		taskCombo = GuiUtils.createTaskListComboBox();

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());

		int strut = 5;
		// biggestLabelSize is the widest of the five labels, used to line up every input field at
		// the same horizontal position.
		int biggestLabelSize = Math.max(jsonFilepathLabel.getPreferredSize().width,
				titleLabel.getPreferredSize().width);		
		biggestLabelSize = Math.max(maxCharactersLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(taskLabel.getPreferredSize().width, biggestLabelSize);		
		biggestLabelSize = Math.max(arrayNameLabel.getPreferredSize().width, biggestLabelSize);
	
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		// Each strut pads its label out to the widest label plus strut; e.g. with a widest label
		// of 120 px and this label at 60 px the strut is 5 - 60 + 120 = 65 px, so label plus strut
		// is 125 px on every row.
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
		p9.add(arrayNameLabel);
		p9.add(Box.createHorizontalStrut(strut - arrayNameLabel.getPreferredSize().width + biggestLabelSize));
		p9.add(arrayNameText);
		p9.add(jsonArraySearchButton);
		
		JPanel p9a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9a.add(maxCharactersLabel);
		p9a.add(Box.createHorizontalStrut(strut - maxCharactersLabel.getPreferredSize().width + biggestLabelSize));
		p9a.add(maxCharactersText);
		
		JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5b.add(taskLabel);
		p5b.add(Box.createHorizontalStrut(strut - taskLabel.getPreferredSize().width + biggestLabelSize));
		p5b.add(taskCombo);
		p5b.add(HelpFile.addComponentHelp("tasktorun"));
		
		// Four rows holding p8, p9, p9a and p5b, in that order.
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
		jsonArraySearchButton.addActionListener(this);

		// path must be set before loadData, which checks it to decide whether to load an existing
		// task.
		path = p;

		loadData();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);

		// LISTEN FOR ESCAPE KEY
		GuiUtils.addEscapeListener(this);
	}

	/**
	 * Will load data if user is modifying an existing task
	 * 
	 */
	public void loadData() {
		// LOAD DATA
		if (path.length() > 0) {
			// The title cannot be changed while editing an existing task.
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			titleText.setEnabled(false);
			jsonFilepathText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			arrayNameText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			maxCharactersText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
			String task = ReadData.getPar(path, Task.PARAMETERS[4]);
			// The stored key All.none is turned back into its localized text so it matches the
			// combo entry.
			if (task.equals("All.none")) {
				task = Messages.getString("All.none");
			}
			taskCombo.setSelectedItem(task);
		}
	}

	/**
	 * Disposes the dialog when finalized
	 * 
	 */
	public void finalize() throws Throwable {
		this.dispose();
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			// Save, cancel and help are matched by their localized labels, browse and search by
			// the commands set on their buttons.
			String cmd = ae.getActionCommand();
			// IF USER SELECTS CANCEL
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
				// IF USER SELECTS SAVE
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.JSON_ARRAY_CHANGE");
			} else if (cmd.equals("browse")) {
				browse();
			}else if (cmd.equals("listArrays")) {
				listArrays();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * CANCEL OPERATION
	 */
	public void cancel() {
		this.dispose();
	}

	/**
	 * SAVE TASK RECORD
	 */
	public void save() {
		try {
			// PROPERTIES FILE TO SAVE RECORD
			Properties props = new Properties();
			// IF USER IS MODIFYING EXISTING RECORD
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}
			// TASK TITLE
			String titleSelected = titleText.getText();
			// An empty title stops the save with a message and leaves the dialog open.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Check if title is valid
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;

			// TASK TITLE AND COMMENTS
			props.setProperty("Task.TASK_TITLE", titleSelected);
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			// TASK TYPE
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.JSON_ARRAY_CHANGE"));
			// Slot 0 repeats the title; slots 1 to 3 hold the file path, array name and maximum
			// size as raw text, in the same slots loadData reads back.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			// 2.Filename
			props.setProperty(Task.PARAMETERS[1], new String(jsonFilepathText.getText()));
			props.setProperty(Task.PARAMETERS[2], new String(arrayNameText.getText()));
			props.setProperty(Task.PARAMETERS[3], new String(maxCharactersText.getText()));
			String task = taskCombo.getSelectedItem().toString();
			// Mirror of loadData: the localized none text is stored as the key All.none rather
			// than as display text.
			if (task.equals(Messages.getString("All.none"))) {
				task = "All.none";
			}
			props.setProperty(Task.PARAMETERS[4], task);
			// SAVE THE RECORDS
			TaskPane.updateTaskTable(props, path);
			// When opened from a task sequence, the saved title is also passed to the sequence's
			// addNewStepToScript after the table update.
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			// CLOSE GUI
			this.dispose();
		} catch (Exception e) {
			Log.debug(e);
		}

	}

	/**
	 * will browse files
	 * 
	 */
	public void browse() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		// The field only changes when the user approves a file; cancelling leaves the typed path
		// as it was.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
			jsonFilepathText.setText(dir);
		}
	}
	
	private void listArrays() {
		String filepath = jsonFilepathText.getText();
		// Only an empty path is rejected here; whether it is a readable file or URL is found out
		// by the parser in the background.
		if (filepath.length() == 0) {
			JOptionPane.showMessageDialog(this,  "Please enter JSON filepath or URL starting with http");
			return;
		}
		// The worker keeps its result in its own fields: doInBackground sets list or errorMessage
		// off the event thread, and done, which Swing runs on the event thread afterwards, reads
		// them to show a dialog.
		SwingWorker<Void, Vector<ArrayList<String>>> worker = new SwingWorker<Void, Vector<ArrayList<String>>>() {
			
			String errorMessage = "";
			ArrayList<String> list = new ArrayList<String>();
			
		    @Override
		    public Void doInBackground() {
		    	// open JSON parser
		    	JsonUtils ju = new JsonUtils();
		    	JsonParser parser = ju.getJsonParser(filepath);
		    	// A null parser means the file or URL could not be opened as JSON; list stays
		    	// empty, so done shows this message.
		    	if (parser == null) {
		    		errorMessage = "ERROR:  failed to parse JSON file.  Please confirm that filepath or URL is correct, and points to a Valid JSON file.";
		    		return null;
		    	}
		    	
		    	// get array list
		    	list = ju.getArrayNames(parser);
		    	// An empty result also leaves list empty, so done shows this message instead of a
		    	// selection dialog.
		    	if (list.size() == 0) {
		    		errorMessage = "No fields found in file.";
		    		return null;
		    	}
		        return null;
		    }
		    @Override
		    public void done() {
		    	// anything check
		    	if (list.size() > 0) {
		    		// display array selection dialog
		    		String selectedArray = (String) JOptionPane.showInputDialog(JsonArrayChange.this, "Select Array", "Array", JOptionPane.QUESTION_MESSAGE, null, list.toArray(new String[list.size()]), list.get(0));
			    	// showInputDialog returns null when the user cancels, leaving the array name
			    	// unchanged.
			    	if (selectedArray != null) {
			    		arrayNameText.setText(selectedArray);
			    	}
		    	} else {
		    		// Reached for both failure cases, showing the errorMessage set in
		    		// doInBackground.
		    		JOptionPane.showMessageDialog(JsonArrayChange.this, errorMessage);
		    	}
		    }
		};
		// execute returns at once, so the dialog stays responsive while the file is read.
		worker.execute();
	}

}
