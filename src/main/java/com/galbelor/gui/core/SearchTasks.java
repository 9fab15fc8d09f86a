/*
 * Lets the user find a task by typing the start of its name and then open tools for it. The
 * constructor builds the window, reads the sorted task names once into taskTitles, and fills the
 * list; each edit of the search field calls search() again to refilter that stored list. Pressing
 * GO calls go(), which opens one window for each ticked box, in a fixed order, for the selected
 * task. The log and variables views show a file through LogViewer, and an empty file is created
 * first if none exists.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.mods.log.LogViewer;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchTasks extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private final JPanel panelTop = new JPanel();
	private final JLabel lblNewLabel = new JLabel("Search");
	private final JTextField textFieldSearch = new JTextField();
	private final JPanel panelBottom = new JPanel();
	private final JCheckBox chckbxEditTask = new JCheckBox("Edit Task");
	private final JCheckBox chckbxEditSchedule = new JCheckBox("Edit Schedule");
	private final JCheckBox chckbxViewLog = new JCheckBox("View Log");
	private final JCheckBox chckbxViewVariables = new JCheckBox("View Variables");
	private final JButton btnNewButton = new JButton("GO");
	private JList listTasks;
	private DefaultListModel listModel;
	/**
	 * Sorted file names of all task files, read once in the constructor; later searches filter
	 * this copy, so tasks added while the window is open do not appear.
	 */
	private Vector<String> taskTitles;
	private JScrollPane scrollPaneList;

	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					new SearchTasks();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public SearchTasks() {
		// All three document events call search(), so typing, deleting and pasting each refilter
		// the list at once.
		textFieldSearch.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent arg0) {
				search();
			}

			@Override
			public void removeUpdate(DocumentEvent arg0) {
				search();
			}

			@Override
			public void insertUpdate(DocumentEvent arg0) {
				search();
			}
		});
		textFieldSearch.setColumns(25);
		setBounds(100, 100, 548, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		setIconImage(MainToolbar.getApplicationSmallImage());
		
		listModel = new DefaultListModel<String>();
		listTasks = new JList<String>(listModel);
		scrollPaneList = new JScrollPane(listTasks);
		contentPane.add(scrollPaneList, BorderLayout.CENTER);
		contentPane.add(panelTop, BorderLayout.NORTH);
		panelTop.add(lblNewLabel);
		panelTop.add(textFieldSearch);
		contentPane.add(panelBottom, BorderLayout.SOUTH);
		panelBottom.add(btnNewButton);
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				go();
			}
		});
		chckbxEditTask.setSelected(true);
		panelBottom.add(chckbxEditTask);
		panelBottom.add(chckbxEditSchedule);
		panelBottom.add(chckbxViewLog);
		panelBottom.add(chckbxViewVariables);
		setVisible(true);
		
		
		// The title list must be loaded before the first search() call, because search() walks
		// taskTitles.
		taskTitles = getTaskList();
		search();
	}

	/**
	 * Each ticked box opens its own window, so ticking all four opens the task editor, the
	 * schedule editor, the log and the variables view together, in that order.
	 */
	protected void go() {
		if(listTasks.getSelectedValue() == null) {
			JOptionPane.showMessageDialog(this, "Please select a task title");
			return;
		}
		String taskTitleSelected = listTasks.getSelectedValue().toString();
		if(chckbxEditTask.isSelected()) {
			editTask(taskTitleSelected);
		}
		if(chckbxEditSchedule.isSelected()) {
			editSchedule(taskTitleSelected);
		}
		if(chckbxViewLog.isSelected()) {
			viewLog(taskTitleSelected);
		}
		if(chckbxViewVariables.isSelected()) {
			viewVariables(taskTitleSelected);
		}
	}

	private void editSchedule(String taskTitle) {
		String path = ReadData.getScheduleFilepath(taskTitle);
		// An empty schedule path means the task has no schedule file, so the user is told and no
		// ScheduleWindow is opened.
		if(path.length() == 0) {
			JOptionPane.showMessageDialog(this, "No Schedules exist for this task");
			return;
		}
		// The task type and title passed to ScheduleWindow are read from the schedule file itself,
		// not taken from the list entry.
		String type = ReadData.getPar(path, "Task.TASK_TYPE");
		String title = ReadData.getPar(path, "Task.TASK_TITLE");		
		new ScheduleWindow(type, title, true, path);
	}
	
	private void editTask(String taskTitle) {
		String path = ReadData.getTaskFilepath(taskTitle);
		String taskType = ReadData.getPar(path, "Task.TASK_TYPE");
		 new EditTask().editTask(taskType, path,  null);
	}
	
	private void viewLog(String taskTitle) {
		// The log file is found by the task title under the task logs folder. If it is missing, an
		// empty file is created so the viewer has something to open.
		String logPath = Paths.TASKLOGS_FOLDER + File.separator + taskTitle;
		File f = new File(logPath);
		if(f.exists() == false) {
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
		}
		new LogViewer(f, f.getAbsolutePath(), true, true, true, true, true);
	}
	
	private void viewVariables(String taskTitle) {
		String varPath = Paths.VARIABLES_FOLDER + File.separator + taskTitle;
		File f = new File(varPath);
		if(f.exists() == false) {
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
		}
		// The variables file is read as Java properties. Its contents are then written as readable
		// text to a file with the same task name in the temp folder, and that text file is what
		// the viewer shows.
		Properties props = UtilityMethods.loadProperties(f.getPath());
		
		String tempPath = Paths.TEMP_FOLDER + File.separator + taskTitle;
		try {
			// Passing false overwrites any earlier temp file for this task, so each view starts
			// fresh.
			BufferedWriter bw = new BufferedWriter(new FileWriter(tempPath, false));
			bw.newLine();
			bw.write("Variables file path = " + f.getAbsolutePath());
			bw.newLine();
			bw.newLine();
			
			// The keys come out in the order the Properties table gives them, not sorted. Each key
			// is written as a line such as "count = 3".
			Enumeration<?> enumer = props.propertyNames();
			while(enumer.hasMoreElements()){
				String key = (String) enumer.nextElement();
				String val = props.getProperty(key);
				bw.write(key + " = " + val);
				bw.newLine();
			}
			bw.close();
		} catch (IOException e) {
			Log.debug(e);
		}
		File temp = new File(tempPath);
		new LogViewer(temp, temp.getAbsolutePath(), true, true, true, true, true);
	}

	/**
	 * Matching is a case-sensitive prefix test. An empty search field matches every title; for
	 * example, "Back" keeps "Backup" but drops "backup".
	 */
	protected void search() {
		String textEntered = textFieldSearch.getText();
		listModel.clear();

		for(int i =0; i < taskTitles.size(); i++) {
			if(taskTitles.get(i).startsWith(textEntered)) {
				listModel.addElement(taskTitles.get(i));
			}
		}
		// The first match is selected automatically, so GO can be pressed right after typing
		// without clicking the list.
		if(listModel.size() > 0) {
			listTasks.setSelectedIndex(0);
		}
		
	}

	/**
	 * Task titles are the names of the task files, sorted so the list appears in alphabetical
	 * order.
	 */
	private Vector<String> getTaskList() {
		Vector<String> v = new Vector<String>();
		Vector<File> files = ReadData.getTaskFiles();
		for(int i =0; i < files.size(); i++) {
			v.add(files.get(i).getName());
		}
		
		Collections.sort(v);
		return v;
	}

}
