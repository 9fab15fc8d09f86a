package com.galbelor.gui.mods.tasksequence;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Schedule;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.tasksequence.TaskSequenceTask;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RecursiveList;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.Images;

import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

/**
 *  A TableModel holding the steps of a task sequence.
 *  Used as the model parameter to a JTable constructor.
 *  <p><pre>Columns{
 *		Enable (bool)
 *		Type:
 *		Task Type:
 *		Task Title:
 *		Comment:
 *		Ext. Code: exit code from last run
 *		Last Run:
 *		Run Time:
 *	};</pre></p>
 */
class ScriptTableModel extends DefaultTableModel implements AddExistingTask.Reorderable {
	private static final long serialVersionUID = 1L;

	private Vector<String> taskTitles;

	private int rowCount;

	private String scriptTaskSettingsFilepath;

	private Vector<File> tasksFileList;

	/**
	 * There are eight columns, and getObject handles indexes 0 to 7 in this same order.
	 */
	public static String[] scriptTableColumns = {
		"Enable",
		"Type",
		Messages.getString("Task.TASK_TYPE"),
		Messages.getString("Task.TASK_TITLE"),
		Messages.getString("Task.COMMENT"),
		Messages.getString(Schedule.EXIT_CODE),
		Messages.getString(Schedule.LAST_RUN),
		Messages.getString(Schedule.RUN_DURATION)};

	/**
	 * Task Table Model Constructor.
	 * @param v titles of the step tasks
	 * @param path task sequence settings file
	 */
	public ScriptTableModel(Vector<String> v, String path) {
		super();
		try {
			// The path is set before loading titles, because setTitlesVector resolves each title
			// through the task file list.
			this.scriptTaskSettingsFilepath = path;
			loadTaskFileList();
			setTitlesVector(v);
		} catch(RuntimeException e) {
			Log.debug(e);
		}
	}

	/**
	 * Load list of all task files in the tasks folder.
	 */
	private void loadTaskFileList() {
		File dir = new File(Paths.TASKS_FOLDER);
		RecursiveList rl = new RecursiveList();
		rl.listFiles(dir);
		this.tasksFileList = rl.getFileList();
	}

	/**
	 * Set step titles, dropping empty entries and titles without a task settings file.
	 * @param v titles of the step tasks
	 */
	public void setTitlesVector(Vector<String> v) {
		try {
			// remove empty entries.
			int len = v.size();
			// Going from the last index down lets entries be removed without skipping the element
			// that moves into a freed slot.
			for(int i = len-1; i >= 0; i--) {	// count down to delete within for loop.
				if(v.get(i).toString().length() == 0) {
					v.remove(i);
					continue;
				}
				// A title is kept only when some file under the tasks folder has exactly that
				// name; each missing one is reported in its own dialog and dropped.
				String path = getTaskFilepath(v.get(i).toString());
				if((path == null) || (path.length() == 0)) {
					if(v.get(i).toString().length() > 0) {
						JOptionPane.showMessageDialog(null,"ERROR: task settings file does not exist: " + v.get(i).toString());
					}
					v.remove(i);
				}
			}
			// rowCount is cached here, so any change to taskTitles must go through this method to
			// keep the count correct.
			this.taskTitles = v;
			this.rowCount = this.taskTitles.size();
			this.fireTableDataChanged();
		} catch(RuntimeException e) {
			Log.debug(e);
		}
	}
	/**
	 * Get table model row count.
	 */
	public int getRowCount()
	{
		try {
			return (this.taskTitles != null) ? this.rowCount : 0;
		} catch(RuntimeException e) {
			Log.debug(e);
			return 0;
		}
	}

	/**
	 * Return number of table columns.
	 */
	public int getColumnCount() {
		try {
			return ScriptTableModel.scriptTableColumns.length;
		} catch(RuntimeException e) {
			Log.debug(e);
			// The fallback count of 7 is one less than the eight column names.
			return 7;
		}
	}

	/**
	 * Return object at table location.
	 */
	public Object getValueAt(int row, int column) {
		try {
			if(this.taskTitles == null) {
				return null;
			} else if(this.taskTitles.size() == 0) {
				return null;
			}
			// Every cell lookup scans the whole task file list by name, so the cost grows with the
			// number of task files.
			String taskTitle = this.taskTitles.get(row).toString();
			String filepath = getTaskFilepath(taskTitle);
			// An unmatched title gives an empty path, and the cells then come from a File with no
			// name.
			File fileSysEntity = new File(filepath);
			return getObject(fileSysEntity, column);
		} catch(RuntimeException e) {
			Log.debug(e);
			return null;
		}
	}
	/**
	 * Returns the path of the first file whose name equals the title, or an empty string when none
	 * matches; titles are found by file name, even inside subfolders.
	 */
	private String getTaskFilepath(String taskTitle) {
		// reload the available tasks in case they have been changed.
		if(isReload() == true) {
			loadTaskFileList();
			setReload(false);
		}
		try {
			for(int i = 0; i < this.tasksFileList.size(); i++) {
				String name = this.tasksFileList.get(i).getName();
				if(name.equals(taskTitle)) {
					return this.tasksFileList.get(i).getPath();
				}
			}
			return "";
		} catch(Exception e) {
			Log.debug(e);
		}
		return "";

	}
	/**
	 * Get settings from file entity.
	 * @param fileSysEntity File to read
	 * @param column Requested
	 * @return Object
	 */
	public Object getObject(File fileSysEntity, int column) {
		switch(column) {
			case 0:
				try {
					String taskTitle = fileSysEntity.getName();
					// The enabled state is kept in the sequence's own settings file under the step
					// title plus stepEnabledKey, not in the step's task file.
					String enabled = ReadData.getPar(this.scriptTaskSettingsFilepath, taskTitle + TaskSequenceTask.stepEnabledKey);
					// Any value other than a case-insensitive "true" gives false.
					return new Boolean(enabled);
				} catch(RuntimeException e) {
					Log.debug(e);
					return new Boolean(true);
				}
			case 1:
				try {
					String taskType = ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TYPE");
					String taskTitle = fileSysEntity.getName();
					return Images.getImageIcon(taskType);
				} catch(RuntimeException e) {
					Log.debug(e);
					return Images.FILE16;
				}
			case 2:
				try {
					if(fileSysEntity.isDirectory() == true) {
						return MessagesGui.getString("TaskTableDirectoryModel.taskGroup");
					}
					String taskTypeNT = ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TYPE");
					return Messages.getString(taskTypeNT);
				} catch(RuntimeException e) {
					Log.debug(e);
					return "Error";
				}
			case 3:
				try {
					return fileSysEntity.getName();
				} catch(RuntimeException e) {
					Log.debug(e);
					return "Error";
				}
			case 4:
				try {
					if(fileSysEntity.isDirectory() == true) {
						File folderProps = new File(fileSysEntity,fileSysEntity.getName() + ".properties");
						return ReadData.getPar(folderProps.getPath(), "Task.COMMENT");
					} else {
						return ReadData.getPar(fileSysEntity.getPath(), "Task.COMMENT");
					}
				}catch(RuntimeException e) {
					Log.debug(e);
					return "Error";
				}
			case 5:
				try {
					String taskTitle = fileSysEntity.getName();
					String varKey = taskTitle + "::ExitCode";
					String exitCode = GetVariables.getTaskVariableValue(varKey);
					// While the step's task is running, the exit code is shown as "0" whatever
					// value is stored.
					if (Task.isTaskRunning(taskTitle) == true) {
						exitCode = "0";
					}
					return exitCode;

				} catch(RuntimeException e) {
					Log.debug(e);
					return "666";
				}
			case 6:
				try {
					String taskTitle = fileSysEntity.getName();
					String varKey = taskTitle + "::LastRunStartTime";
					return GetVariables.getTaskVariableValue(varKey);
				} catch(RuntimeException e) {
					Log.debug(e);
					return "Error";
				}
			case 7:
				try {
					String taskTitle = fileSysEntity.getName();
					String varKey = taskTitle + "::LastRunRunTime";
					return GetVariables.getTaskVariableValue(varKey);
				} catch(RuntimeException e) {
					Log.debug(e);
					return "Error";
				}
		}
		return "";
	}
	public String getColumnName(int column)
	{
		try {
			return ScriptTableModel.scriptTableColumns[column];
		} catch(RuntimeException e) {
			Log.debug(e);
			return "Error";
		}
	}

	/** JTable uses this method to determine the default renderer/ editor for  each cell. If we didn't implement this method,
	 * then the boolean data would be represented as a String. */
	public Class<?> getColumnClass(int column) {
		try {
			if( column == 0) {
				// Column 0 reports Boolean so JTable draws a checkbox, and column 1 reports
				// ImageIcon so the icon is drawn as an image.
				return new Boolean(true).getClass();
			} else if(column == 1) {
				return new ImageIcon().getClass();
			} else {
				return super.getColumnClass(column);
			}
		} catch(RuntimeException e) {
			Log.debug(e);
		}
		return super.getColumnClass(column);
	}

	/**
	 * No cell can be edited, including the enable checkbox.
	 */
	public boolean isCellEditable(int row, int col) {
		if(col == 0) {
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Move a step from one row to another.
	 * @param fromIndex from index
	 * @param toIndex to index
	 */
	public void reorder(int fromIndex, int toIndex) {
		// The title is taken from column 3, which is the resolved file name, before the row is
		// removed.
		String stepTitle = getValueAt(fromIndex, 3).toString();
		this.taskTitles.remove(fromIndex);
		// toIndex is used as an index into the shortened list; with four rows, moving row 0 to
		// index 3 puts it last.
		this.taskTitles.insertElementAt(stepTitle, toIndex);
		// Running setTitlesVector again resets rowCount and tells the table that all of its data
		// changed.
		setTitlesVector(this.taskTitles);
	}

	private boolean reload = false;

	public boolean isReload() {
		return this.reload;
	}
	public void setReload(boolean reload) {
		this.reload = reload;
	}
}
