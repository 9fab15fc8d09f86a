/*
 * Editor window for a task sequence, a task that runs other tasks as ordered steps. The
 * constructor builds the window: a task-type tree and an existing-task panel on the left, the step
 * table in the middle, and settings and test tabs. loadData either reads an existing settings file
 * or asks for a title and writes a new one. The step order lives in the taskTitles Vector, which
 * is shared with ScriptTableModel and passed back to it after every add, delete or move.
 * Step-enabled flags are written to the file when a step is clicked or added, while save writes
 * the whole sequence and can register it as a step in a parent sequence editor.
 */
package com.galbelor.gui.mods.script;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.mods.tasksequence.TaskSequenceTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.EditTask;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.core.TaskTypeTree;
import com.galbelor.gui.mods.log.LogViewer;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

/**
 * The frame is its own ActionListener, and actionPerformed tells the buttons apart by comparing
 * the event source by reference.
 */
public class TaskSequence extends javax.swing.JFrame implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * addTask asks this tree to open a settings window for a new task, passing this frame as the
	 * parent.
	 */
	private TaskTypeTree ttt;
	/**
	 * Every read and write goes through this path. An empty value marks a new sequence, and
	 * loadData then replaces it with TASKS_FOLDER plus the separator plus the entered title.
	 */
	private String scriptTaskSettingsFilepath;
	private JButton cancelButton, applyButton, helpButton, addButton, editTaskButton, 
						editStepOptionsButton, deleteTaskButton, moveUpButton, moveDownButton;
	private JTable scriptTable;
	private JScrollPane scriptPane;
	private ScriptTableModel scriptModel;
	
	private JTextField titleText, startStepText;
	private JLabel titleLabel, startStepLabel;
	private JCheckBox emailNotifyCheck, stopStepExitCodeCheck;
	
	/**
	 * Order here is step order: save joins these titles with commas into PARAMETERS[2], and the
	 * table model is given this same Vector instance.
	 */
	private Vector<String> taskTitles = new Vector<String>();
	/**
	 * save checks this with instanceof, so only another sequence editor receives the new step.
	 */
	private JFrame parentFrame;// the frame that opened this window; if it is a sequence, the saved task is added to it as a step
	private LogViewer logViewer;
	/**
	 * Kept as a field so cancel can dispose it along with this frame.
	 */
	private TaskTester taskTester;
	
	/**
	 * @param frame the frame that opened this window
	 * @param path settings file of the sequence task; empty to create a new one
	 */
	public TaskSequence(JFrame frame, String path) {
		
		setTitle(Messages.getString("TaskTypes.TASK_SEQUENCE"));
		scriptTaskSettingsFilepath=path;
		parentFrame=frame;
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension scrnSize = tk.getScreenSize();
		// The window takes 85% of each screen dimension; for example, a 1920x1080 screen gives
		// 1920*17/20 = 1632 by 1080*17/20 = 918.
		int frameWidth=scrnSize.width*17/20;
		int frameHeight=scrnSize.height*17/20;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		
		getContentPane().setLayout(new BorderLayout(10,5));
		
		applyButton = new JButton(MessagesGui.getString("All.save"));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		
		addButton = new JButton("Add new task", Images.RUN24);
		addButton.setToolTipText("Add new task");
		
		editTaskButton = new JButton(Images.EDIT24);
		editTaskButton.setToolTipText("Edit Task");
		editTaskButton.setBorderPainted(false);
		
		editStepOptionsButton = new JButton(Images.TOOLS24);
		editStepOptionsButton.setToolTipText("Edit step options");
		editStepOptionsButton.setBorderPainted(false);
		
		deleteTaskButton=new JButton(Images.CUT24);
		deleteTaskButton.setBorderPainted(false);
		
		moveUpButton=new JButton(Images.MOVEUP24);
		moveUpButton.setBorderPainted(false);
		
		moveDownButton=new JButton(Images.MOVEDOWN24);
		moveDownButton.setBorderPainted(false);
		
		titleLabel=new JLabel(Messages.getString("Task.TASK_TITLE"), javax.swing.SwingConstants.RIGHT);
		titleText=new JTextField(10);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		
		JPanel topButtonPanel=new JPanel(new FlowLayout());
		topButtonPanel.add(titleLabel);
		topButtonPanel.add(titleText);
		topButtonPanel.add(new JLabel("                "));
		topButtonPanel.add(applyButton);
		topButtonPanel.add(cancelButton);
		topButtonPanel.add(helpButton);
		topButtonPanel.add((new FeedBack(this.getClass().getName())).getButton());
		
		getContentPane().add(topButtonPanel, BorderLayout.NORTH);
		
		ttt = new TaskTypeTree();
		JScrollPane sp = new JScrollPane(ttt.getTree());
		sp.setPreferredSize(new Dimension(300,500));
		
		JPanel treeTypePanel=new JPanel(new BorderLayout());
		treeTypePanel.add(addButton,BorderLayout.NORTH);
		treeTypePanel.add(sp, BorderLayout.CENTER);
		
		JPanel taskTypePanel=new JPanel(new GridLayout(2,1));
		taskTypePanel.add(treeTypePanel);
		taskTypePanel.add((new AddExistingTask(this)).getPanel());
		
		// The 15-row grid gives each of the three settings rows one fifteenth of the tab height
		// instead of stretching them to fill it.
		JPanel scriptSettingsPanel = new JPanel(new GridLayout(15,1));
		
		emailNotifyCheck=new JCheckBox("Allow email notification for tasks within script", false);
		startStepLabel=new JLabel("Start script at step");
		// The field shows 1, but a new sequence stores "0" as its start step; for a new sequence
		// loadData leaves the field at 1, so the first save writes 1.
		startStepText=new JTextField("1", 10);
		stopStepExitCodeCheck=new JCheckBox(MessagesGui.getString("Chain.0"),true);
		
		scriptSettingsPanel.add(emailNotifyCheck);
		JPanel startStepPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		startStepPanel.add(startStepLabel);
		startStepPanel.add(startStepText);
		scriptSettingsPanel.add(startStepPanel);
		scriptSettingsPanel.add(stopStepExitCodeCheck);
		
		// Runs before the table model is built because it fills taskTitles. It returns false only
		// when the title prompt is cancelled; the frame is then disposed and the rest of the
		// window is never built.
		if(!loadData()){
			dispose();
			return;
		}
		
		scriptModel=new ScriptTableModel(taskTitles,scriptTaskSettingsFilepath);
		scriptTable=new JTable(scriptModel);
		scriptTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		scriptTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scriptTable.getTableHeader().setReorderingAllowed(false);
		ColumnWidths.setColumnWidths(scriptTable,ScriptTableModel.scriptTableColumns);
		scriptTable.setPreferredScrollableViewportSize(new Dimension(250, 75));
		scriptPane=new JScrollPane(scriptTable);
		
		JToolBar scriptStepsToolbar = new JToolBar(JToolBar.VERTICAL);
		scriptStepsToolbar.setFloatable(false);
		scriptStepsToolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		scriptStepsToolbar.add(editTaskButton);
		scriptStepsToolbar.add(editStepOptionsButton);
		scriptStepsToolbar.add(deleteTaskButton);
		scriptStepsToolbar.add(moveUpButton);
		scriptStepsToolbar.add(moveDownButton);		
		
		JPanel scriptStepPanel = new JPanel(new BorderLayout(5,5));
		scriptStepPanel.add(scriptPane, BorderLayout.CENTER);
		scriptStepPanel.add(scriptStepsToolbar, BorderLayout.EAST);
		
	
		JSplitPane splitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,taskTypePanel,scriptStepPanel);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(10);
		
		JTabbedPane mainTabPane=new JTabbedPane(JTabbedPane.TOP);
		
		mainTabPane.add("Sequence Steps",splitPane);
		mainTabPane.add("Sequence Settings", scriptSettingsPanel);
		
		taskTester=new TaskTester(this,false);
		mainTabPane.add("Test Sequence",taskTester.getMainPanel());
		
		getContentPane().add(mainTabPane, BorderLayout.CENTER);
		
		// Listeners are attached only after the window is shown; every button routes to
		// actionPerformed.
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		deleteTaskButton.addActionListener(this);
		addButton.addActionListener(this);
		editTaskButton.addActionListener(this);
		editStepOptionsButton.addActionListener(this);
		moveUpButton.addActionListener(this);
		moveDownButton.addActionListener(this);
		
		
		// A click in column 0 toggles that step's enabled flag and writes it to the settings file
		// at once, without waiting for Save.
		scriptTable.addMouseListener(new MouseAdapter() {
			 
			   public void mouseClicked(MouseEvent mouseEvent) {
				   int row = scriptTable.rowAtPoint(
						                new Point(mouseEvent.getX(), mouseEvent.getY()));
					int col = scriptTable.columnAtPoint(
							                new Point(mouseEvent.getX(), mouseEvent.getY()));
						
					if(col==0){// step is enabled or disabled
						// Column 3 holds the step title and column 0 the enabled text.
						String taskTitle = scriptModel.getValueAt(row, 3).toString();
						String enabled=scriptModel.getValueAt(row, 0).toString();
						Properties props = UtilityMethods.loadProperties(scriptTaskSettingsFilepath, null);
						if(props==null){
							props=new Properties();
						}
						// "false" becomes "true", "true" becomes "false", and any other value
						// (flag never set) becomes "true".
						if(enabled.equals("false")){// step is disabled. Must enable it
							props.setProperty(taskTitle+TaskSequenceTask.stepEnabledKey, "true");
						} else if(enabled.equals("true")){
							props.setProperty(taskTitle+TaskSequenceTask.stepEnabledKey, "false");
						} else{// stepEnabled not set
							props.setProperty(taskTitle+TaskSequenceTask.stepEnabledKey, "true");
						}
						WriteData.writeTaskData(scriptTaskSettingsFilepath, props);
						// The unchanged list is passed back to the model after the file is
						// written.
						scriptModel.setTitlesVector(taskTitles);
					}
				   
			   	}
		   });
	}
	
	private boolean loadData(){
		// An empty path means a new sequence, so a title is requested and a fresh settings file is
		// created.
		if(scriptTaskSettingsFilepath.length()<=0){// Create new task.
			try{
				String message = "Please enter a title for the task title"+Paths.line + "Only alphabets, numbers, -, and _ are allowed";
				String header = "Please enter task title";
				// A null result means the dialog was cancelled, which aborts creation.
				String title = JOptionPane.showInputDialog(this,message,header,JOptionPane.INFORMATION_MESSAGE);
				if(title==null){
					return false;
				}
				scriptTaskSettingsFilepath=Paths.TASKS_FOLDER+File.separator+title;
				// The path is rebuilt from each new title because checkValidTitle is given both
				// the title and the path it would take.
				while(!TaskTree.checkValidTitle(title,scriptTaskSettingsFilepath,true)){
					title = JOptionPane.showInputDialog(this,message,header,JOptionPane.INFORMATION_MESSAGE);
					if(title==null){
						return false;
					}
					scriptTaskSettingsFilepath=Paths.TASKS_FOLDER+File.separator+title;
				}	
				titleText.setText(title);
				Properties props = new Properties();
				props.setProperty("Task.COMMENT","");
				// Initial values: zero steps, an empty step list, email on, start step 0 and
				// stop-on-exit-code on.
				props.setProperty("Task.TASK_TYPE",new String("TaskTypes.TASK_SEQUENCE"));
				props.setProperty("Task.TASK_TITLE",title);
				props.setProperty(com.galbelor.engine.core.Task.PARAMETERS[0],title);// task title
				props.setProperty(com.galbelor.engine.core.Task.PARAMETERS[1],"0");// number of steps in task
				props.setProperty(com.galbelor.engine.core.Task.PARAMETERS[2],"");// step titles
				props.setProperty(com.galbelor.engine.core.Task.PARAMETERS[3],"true");//email notification
				props.setProperty(com.galbelor.engine.core.Task.PARAMETERS[4],"0");// start step
				props.setProperty(com.galbelor.engine.core.Task.PARAMETERS[5],"true"); // allow stop if exit code error
				// Persists the new task's properties at the computed path before the window is
				// built.
				TaskPane.updateTaskTable(props, scriptTaskSettingsFilepath);
				return true;			
			}catch(HeadlessException e){
				Log.debug(e);
				return true;
			}
		}
		
		try{
			// Existing sequence: each field is filled from the settings file.
			titleText.setText(ReadData.getPar(scriptTaskSettingsFilepath, "Task.TASK_TITLE"));
			
			ReadData.getPar(scriptTaskSettingsFilepath, com.galbelor.engine.core.Task.PARAMETERS[1]);// number of steps

			String tasks=ReadData.getPar(scriptTaskSettingsFilepath, com.galbelor.engine.core.Task.PARAMETERS[2]);
			
			// The comma-joined list written by save is handed to getTokens2 with "," as the
			// delimiter to rebuild the ordered step vector.
			taskTitles=UtilityMethods.getTokens2(tasks, ",");
			
			String temp=ReadData.getPar(scriptTaskSettingsFilepath, com.galbelor.engine.core.Task.PARAMETERS[3]);
			
			// Only the exact text "true" checks the email box; otherwise it keeps its default of
			// unchecked.
			if(temp.equals("true")){
				emailNotifyCheck.setSelected(true);
			}
			
			startStepText.setText(ReadData.getPar(scriptTaskSettingsFilepath, com.galbelor.engine.core.Task.PARAMETERS[4]));
			
			temp=ReadData.getPar(scriptTaskSettingsFilepath, com.galbelor.engine.core.Task.PARAMETERS[5]);
			
			// Only the exact text "false" clears the stop-on-exit-code box, which defaults to
			// checked. Any exception while reading is logged, the remaining fields keep their
			// defaults, and loading still reports success.
			if(temp.equals("false")){
				stopStepExitCodeCheck.setSelected(false);
			}
			
		}catch(Exception e){
			Log.debug(e);
		}
		
		return true;
	}
	
	public void actionPerformed(ActionEvent ae){
		try{
			Object o= ae.getSource();
			if(o==cancelButton){
				cancel();			
			}else if(o==applyButton){
				save(true);			
			}else if(o==helpButton) {
				new HelpFile(Messages.getString("TaskTypes.TASK_SEQUENCE"));
			}else if(o==addButton){
				addTask();
			}else if(o==deleteTaskButton){
				deleteTask();
			}else if(o==moveUpButton){
				moveTaskUp();
			}else if(o==moveDownButton){
				moveTaskDown();
			}else if(o==editStepOptionsButton){
				int selectedRow = scriptTable.getSelectedRow();
				if (selectedRow == -1) {
					JOptionPane.showMessageDialog(this, "Please select a row to edit by clicking on the task title cell");
				}
				// Step options are edited per step title within this sequence's settings file.
				String stepTitle = scriptModel.getValueAt(selectedRow, 3).toString();
				new StepOptions(this,stepTitle,scriptTaskSettingsFilepath);
			}else if(o==editTaskButton){
				int selectedRow = scriptTable.getSelectedRow();
				if (selectedRow == -1) {
					JOptionPane.showMessageDialog(this, "Please select a row to edit by clicking on the task title cell");
				}
				String stepTitle = scriptModel.getValueAt(selectedRow, 3).toString();
				// Column 2 shows the type's display text; Messages.getKey turns it back into the
				// key EditTask expects, and the step's own file is found by its title.
				String type = scriptModel.getValueAt(selectedRow, 2).toString();
				type=Messages.getKey(type);
				String path=ReadData.getTaskFilepath(stepTitle);
				new EditTask().editTask(type, path, null);
				
			}
		}catch(Exception e){Log.debug(e);}
	}
	
	/**
	 * Moves the selected title one place later. For example, [a,b,c] with row 0 selected becomes
	 * [b,c] after removal, then [b,a,c] after insertion at 1.
	 */
	private void moveTaskDown(){
		try{
			int selectedRow = scriptTable.getSelectedRow();
			if (selectedRow == -1) {
				JOptionPane.showMessageDialog(this, "Please select a row to move by clicking on the task title cell");
			}
			// The last row cannot move further down.
			if (selectedRow == scriptTable.getRowCount() - 1) {
				return;
			}
			String stepTitle = scriptModel.getValueAt(selectedRow, 3).toString();
			taskTitles.remove(stepTitle);
			taskTitles.insertElementAt(stepTitle, selectedRow + 1);
			scriptModel.setTitlesVector(taskTitles);
		}catch(RuntimeException e){Log.debug(e);}
	}

	/**
	 * Moves the selected title one place earlier. For example, [a,b,c] with row 2 selected becomes
	 * [a,b], then [a,c,b] after insertion at 1.
	 */
	private void moveTaskUp(){
		try{
			int selectedRow = scriptTable.getSelectedRow();
			if (selectedRow == -1) {
				JOptionPane.showMessageDialog(this, "Please select a row to move by clicking on the task title cell");
			}
			// The first row cannot move further up.
			if (selectedRow == 0) {
				return;
			}
			String stepTitle = scriptModel.getValueAt(selectedRow, 3).toString();
			taskTitles.remove(stepTitle);
			taskTitles.insertElementAt(stepTitle, selectedRow - 1);
			scriptModel.setTitlesVector(taskTitles);
		}catch(RuntimeException e){Log.debug(e);}
	}

	/**
	 * Only the in-memory list changes; the settings file keeps the old step list until save runs.
	 */
	private void deleteTask(){
		try{
			int selectedRow = scriptTable.getSelectedRow();
			if (selectedRow == -1) {
				JOptionPane.showMessageDialog(this, "Please select a row to delete by clicking on the task title cell");
			}
			String stepTitle = scriptModel.getValueAt(selectedRow, 3).toString();
			// Vector.remove(Object) removes the first element equal to the title.
			taskTitles.remove(stepTitle);
			scriptModel.setTitlesVector(taskTitles);
		}catch(RuntimeException e){Log.debug(e);}
	}
	
	/**
	 * Whatever task the opened window creates is expected to come back through addNewStepToScript
	 * when it is opened from a sequence.
	 */
	private void addTask(){
		ttt.openNewTaskSettingsWindow(this);
	}
	
	public void save(boolean close){
		try{
			// Loading the existing properties first preserves keys this method does not set, such
			// as enabled flags already in the file.
			Properties props = UtilityMethods.loadProperties(scriptTaskSettingsFilepath, null);
			if(props==null){
				props = new Properties();
			}
			
			String titleSelected = titleText.getText();
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// An invalid title stops the save before anything is written.
			if (!TaskTree.checkValidTitle(titleSelected,scriptTaskSettingsFilepath,true)) {
				return;
			}
			// Records the title so getTaskTitle returns it after the save.
			setTaskTitle(titleSelected);
			String titles="";
			String stepEnabled="";
			
			// Builds the comma list and copies each row's column-0 value into
			// title+stepEnabledKey. Row i of the table is read for taskTitles element i; for
			// example, [a,b] gives "a,b" plus the keys for a and b.
			if (taskTitles.size() > 0) {
				titles = taskTitles.get(0).toString();
				stepEnabled=scriptModel.getValueAt(0, 0).toString();
				props.setProperty(titles+TaskSequenceTask.stepEnabledKey,stepEnabled);
			}

			if (taskTitles.size() > 1) {
				for (int i = 1; i < taskTitles.size(); i++) {
					titles = titles + "," + taskTitles.get(i).toString();
					stepEnabled=scriptModel.getValueAt(i, 0).toString();
					props.setProperty(taskTitles.get(i).toString()+TaskSequenceTask.stepEnabledKey,stepEnabled);
				}
			}
			
			// The comment is taken from TaskTree by path rather than from this window, since no
			// comment field is shown here.
			props.setProperty("Task.COMMENT",TaskTree.getTaskComment(scriptTaskSettingsFilepath));
			props.setProperty("Task.TASK_TYPE",new String("TaskTypes.TASK_SEQUENCE"));
			props.setProperty("Task.TASK_TITLE",titleText.getText());
			
			props.setProperty(com.galbelor.engine.core.Task.PARAMETERS[0],titleText.getText());// task title
			// The step count is derived from the list size, so it matches the joined titles.
			props.setProperty(com.galbelor.engine.core.Task.PARAMETERS[1],Integer.toString(taskTitles.size()));// number of steps in task
			props.setProperty(com.galbelor.engine.core.Task.PARAMETERS[2],titles);// step titles
			props.setProperty(com.galbelor.engine.core.Task.PARAMETERS[3],(new Boolean(emailNotifyCheck.isSelected())).toString());//email notification
			props.setProperty(com.galbelor.engine.core.Task.PARAMETERS[4],startStepText.getText());// start step
			props.setProperty(com.galbelor.engine.core.Task.PARAMETERS[5],(new Boolean(stopStepExitCodeCheck.isSelected())).toString()); // allow stop if exit code error
			
			TaskPane.updateTaskTable(props, scriptTaskSettingsFilepath);
			
			// When this sequence was created from another sequence editor, its title is appended
			// there as a new enabled step.
			if(parentFrame instanceof TaskSequence){
				TaskSequence vs=(TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			
			// save(true) closes the window after writing; passing false keeps it open.
			if(close) {
				dispose();
			}
			
		}catch(Exception e){Log.debug(e);}
	}
	
	/**
	 * Closes the helper windows this frame owns and then itself; nothing is written to the
	 * settings file.
	 */
	private void cancel(){
		if(logViewer!=null){
			logViewer.dispose();
		}
		if(taskTester!=null){
			taskTester.dispose();
		}
		dispose();
	}
	
	/*
	 * 1. mark the step as enabled in the sequence settings file
	 * 2. add the task title to the step table
	 */
	public void addNewStepToScript(String title){
		// Marks the step enabled in the file first, then appends it to the list and hands the list
		// to the model. If a RuntimeException occurs, the title is still added so the table shows
		// it.
		try{
			Properties	props = UtilityMethods.loadProperties(scriptTaskSettingsFilepath, null);
			if(props==null){
				props = new Properties();
			}
			props.setProperty(title+TaskSequenceTask.stepEnabledKey, "true");
			WriteData.writeTaskData(scriptTaskSettingsFilepath, props);
			taskTitles.add(title);
			scriptModel.setTitlesVector(taskTitles);
		}catch(RuntimeException e){
			taskTitles.add(title);
			scriptModel.setTitlesVector(taskTitles);
		}
	}
	/**
	 * Holds the title last passed through save; it stays null until save reaches setTaskTitle.
	 */
	public String getTaskTitle() {
		return taskTitle;
	}
	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}
	private String taskTitle;
	/**
	 * Returns the same Vector instance the table model was given, not a copy.
	 */
	public Vector<String> getTaskTitles() {
		return taskTitles;
	}
}
