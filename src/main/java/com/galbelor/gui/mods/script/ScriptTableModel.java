package com.galbelor.gui.mods.script;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Schedule;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.tasksequence.TaskSequenceTask;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.utils.Images;

import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

/**
 * Table model for the steps of a script: row and column counts, column names, values and editable state.
 * 
 */
class ScriptTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	private Vector<String> taskTitles; // the list of files

	private int rowCount; // the number of files in the files vector

	private String scriptTaskSettingsFilepath;

	// Script table configuration
	public static String[] scriptTableColumns = { "Enable", "Type", Messages.getString("Task.TASK_TYPE"), Messages.getString("Task.TASK_TITLE"),
			Messages.getString("Task.COMMENT"), Messages.getString(Schedule.EXIT_CODE), Messages.getString(Schedule.LAST_RUN),
			Messages.getString(Schedule.RUN_DURATION) };

	public ScriptTableModel(Vector<String> files, String scrptStepsFilepath) {
		try {
			scriptTaskSettingsFilepath = scrptStepsFilepath;

			this.setTitlesVector(files);
		} catch (RuntimeException ex) {
			Log.debug(ex);
		}
	}

	public void setTitlesVector(Vector<String> titles) {
		try {
			// Validation of the input values
			int len = titles.size();
			// Walks backwards so removing an entry does not shift the indices still to be visited.
			for (int i = (len - 1); i >= 0; i--) {

				if (titles.get(i).toString().length() == 0) {
					titles.remove(i);
					continue;
				}

				// Get the filepath from the task title
				String path = ReadData.getTaskFilepath(titles.get(i).toString()); // Get the task settings filepath

				// If filepath is invalid remove it from the list
				if ((path == null) || (path.length() == 0)) {

					// Always true here, since empty titles were already removed above.
					if (titles.get(i).toString().length() > 0) {
						JOptionPane.showMessageDialog(null, "ERROR: task settings file does not exist: " + titles.get(i).toString());
					}
					titles.remove(i);
				}
			}

			// Keeps the caller's vector itself, which has been changed in place by the removals.
			this.taskTitles = titles;

			// The row count is cached; it does not follow later changes to the vector unless this
			// method runs again.
			this.rowCount = this.taskTitles.size();
			this.fireTableDataChanged();

		} catch (RuntimeException ex) {
			Log.debug(ex);
		}
	}

	public int getRowCount() {
		try {
			// Returns 0 before any titles are set, since the superclass constructor can ask for
			// rows first.
			return (this.taskTitles != null) ? this.rowCount : 0;
		} catch (RuntimeException ex) {
			Log.debug(ex);
			return 0;
		}
	}

	public int getColumnCount() {
		try {
			return ScriptTableModel.scriptTableColumns.length;
		} catch (RuntimeException ex) {
			Log.debug(ex);
			// Fallback differs from the eight columns actually defined.
			return 7;
		}
	}

	public Object getValueAt(int row, int column) {
		try {
			if ((taskTitles == null) || (taskTitles.size() == 0)) {
				return null;
			}

			// Get the task title (name) of this script step
			String taskTitle = taskTitles.get(row).toString(); // row = script taskTitle (filename)

			// Get the taskSettings filepath and store into filepath
			String filepath = ReadData.getTaskFilepath(taskTitle);

			// Make a File passing in the filepath (or folderpath)
			File fileSysEntity = new File(filepath);
			// If the task file path is null, creating the File throws and the cell shows null.
			return getObject(fileSysEntity, column);

		} catch (RuntimeException ex) {
			Log.debug(ex);
			return null;
		}
	}

	/**
	 * getObject
	 * 
	 * @param fileSysEntity
	 * @param column
	 * @return the cell value of the given column for this task
	 * 
	 * 
	 */
	public Object getObject(File fileSysEntity, int column) {

		switch (column) {
			case 0: // Enable / Disable Script step
				try {
					String taskTitle = fileSysEntity.getName(); // get the Task Title (and this is same as the filename)
					// read from the script.tas file for the enable step based on the taskTitle
					String enabled = ReadData.getPar(scriptTaskSettingsFilepath, taskTitle + TaskSequenceTask.stepEnabledKey);

					// Any value other than "true" (ignoring case), including a missing one, reads
					// as disabled.
					return new Boolean(enabled);
				} catch (RuntimeException ex) {
					Log.debug(ex);
					return new Boolean(true); // enabled by default
				}

			case 1: // Task Icon
				try {
					String taskType = ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TYPE");

					String taskTitle = fileSysEntity.getName();

					if (TaskPane.isLiveUpdate()) {
						// Asks the running engine on every repaint of this cell, so live update
						// costs one engine call per visible row.
						String running = EngineLauncher.getEngineReply("IS_TASK_RUNNING^" + taskTitle);

						if (running.equals("true")) {
							return Images.RUN24_2;
						} else {
							return Images.getImageIcon(taskType);
						}
					} else {
						return Images.getImageIcon(taskType);
					}
				} catch (RuntimeException ex) {
					Log.debug(ex);
					return Images.FILE16;
				}

			case 2: // // TASK_TYPE
				try {

					// check if it a group
					if (fileSysEntity.isDirectory()) {
						return MessagesGui.getString("TaskTableDirectoryModel.taskGroup");
					}

					// Not group, get taskType
					String taskTypeNT = ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TYPE");
					return Messages.getString(taskTypeNT);
				} catch (RuntimeException ex) {
					Log.debug(ex);
					return "Error";
				}

			case 3: // TASK_TITLE
				try {
					return fileSysEntity.getName();
				} catch (RuntimeException ex) {
					Log.debug(ex);
					return "Error";
				}
			case 4: // COMMENT
				try {
					// check if it a group
					if (fileSysEntity.isDirectory()) {
						// A group keeps its comment in a properties file named after the folder,
						// inside that folder.
						File folderProps = new File(fileSysEntity, fileSysEntity.getName() + ".properties");
						return ReadData.getPar(folderProps.getPath(), "Task.COMMENT");
					}

					// Not group, get comment
					return ReadData.getPar(fileSysEntity.getPath(), "Task.COMMENT");
				} catch (RuntimeException ex) {
					Log.debug(ex);
					return "Error";
				}

			case 5: // ExitCode
				try {
					String taskTitle = fileSysEntity.getName(); // get the Task Title (and this is same as the filename)

					String varKey = taskTitle + "::" + "ExitCode";

					String exitCode = GetVariables.getTaskVariableValue(varKey);

					// A running task shows exit code 0 rather than its previous result.
					if (Task.isTaskRunning(taskTitle)) {
						exitCode = "0";
					}

					return exitCode;

				} catch (RuntimeException ex) {
					Log.debug(ex);
					// Shown when reading the exit code fails.
					return "666";
				}

			case 6: // LastRunStartTime
				try {
					String taskTitle = fileSysEntity.getName(); // get the Task Title (and this is same as the filename)

					String varKey = taskTitle + "::" + "LastRunStartTime";

					return GetVariables.getTaskVariableValue(varKey);

				} catch (RuntimeException ex) {
					Log.debug(ex);
					return "Error";
				}

			case 7: // LastRunRunTime
				try {

					String taskTitle = fileSysEntity.getName();// get the Task Title (and this is same as the filename)

					String varKey = taskTitle + "::" + "LastRunRunTime";

					String lastRunDuration = GetVariables.getTaskVariableValue(varKey);

					if (TaskPane.isLiveUpdate()) {
						String running = EngineLauncher.getEngineReply("IS_TASK_RUNNING^" + taskTitle);

						// A running task shows a duration of 0 until it finishes.
						if (running.equals("true")) {
							lastRunDuration = "0";
						} 
					}

					return lastRunDuration;

				} catch (RuntimeException ex) {
					Log.debug(ex);
					return "Error";
				}

			default:
				return "";
		}

	}

	public String getColumnName(int column) {
		try {
			return scriptTableColumns[column];
		} catch (RuntimeException ex) {
			Log.debug(ex);
			return "Error";
		}
	}

	public Class<?> getColumnClass(int column) {
		try {
			if (column == 0) {
				// Boolean and ImageIcon classes make the table draw a checkbox and an image for
				// the first two columns.
				return new Boolean(true).getClass();
			} else if (column == 1) {
				return (new ImageIcon().getClass());
			} else {
				return super.getColumnClass(column);
			}
		} catch (RuntimeException ex) {
			Log.debug(ex);
			return super.getColumnClass(column);
		}
	}

	/**
	 * Nothing is editable, including the enable checkbox.
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}
} // end of class
