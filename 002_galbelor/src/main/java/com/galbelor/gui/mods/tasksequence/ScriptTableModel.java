/*
 * Swing table model that lists the steps of a task sequence, one row per task title, and reads
 * each cell when it is asked for. A title is matched by file name against a recursive listing of
 * the tasks folder. Cells come from that task's settings file, from the sequence's own settings
 * file, or from task variables. The constructor stores the sequence settings path and loads the
 * file list before filtering titles, because filtering needs the list to resolve paths. reorder
 * moves a title and then filters again, and setReload(true) makes the next lookup rebuild the
 * list.
 */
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

class ScriptTableModel extends DefaultTableModel
				implements AddExistingTask.Reorderable {
	private static final long serialVersionUID = 1L;

	/**
	 * The vector passed to setTitlesVector is kept as is and changed in place, both by filtering
	 * and by reorder.
	 */
	private Vector<String> taskTitles;
	
	/**
	 * Set only in setTitlesVector, so it stays in step with the filtered titles.
	 */
	private int rowCount;
	
	private String scriptTaskSettingsFilepath;

	private Vector<File> tasksFileList;

	public ScriptTableModel(Vector<String> titlesVector, String taskSettingsParFilepath) {
		try {
			scriptTaskSettingsFilepath = taskSettingsParFilepath;
			
			loadTaskFileList();
			setTitlesVector(titlesVector);
	
		} catch(RuntimeException e) {
			Log.debug(e);
		}
	}

	private void loadTaskFileList() {
		File dir = new File(Paths.TASKS_FOLDER);
		RecursiveList rl = new RecursiveList();
		rl.listFiles(dir);
		tasksFileList = rl.getFileList();
	}

	/**
	 * The order here must match the column numbers used by getObject and getColumnClass.
	 */
	public static String[] scriptTableColumns = { "Step",
		"Enable",
		"Type",
		Messages.getString("Task.TASK_TYPE"),
		Messages.getString("Task.TASK_TITLE"),
		Messages.getString("Task.COMMENT"),
		Messages.getString(Schedule.EXIT_CODE),
		Messages.getString(Schedule.LAST_RUN),
		Messages.getString(Schedule.RUN_DURATION)
	};
	
	public void setTitlesVector(Vector<String> titlesVector) {
		try {
			//drop empty titles and titles whose task settings file cannot be found
			int len = titlesVector.size();
			// Going backwards means a removal only shifts entries already checked: removing index
			// 3 of 5 leaves 0 to 2 in place.
			for(int i=len-1;i>=0;i--) {//work from the end to the start
				if(titlesVector.get(i).toString().length()==0) {
					titlesVector.remove(i);
					continue;
				}
				String path = getTaskFilepath(titlesVector.get(i).toString());
				// getTaskFilepath returns "" rather than null when no file name matches.
				if(path == null || path.length() == 0) {
					if(titlesVector.get(i).toString().length() > 0){
					JOptionPane.showMessageDialog(null, "ERROR: task settings file does not exist: "+titlesVector.get(i).toString());
					}
					titlesVector.remove(i);
				}
			}

			this.taskTitles = titlesVector;
			rowCount = taskTitles.size();
			fireTableDataChanged();
		} catch(RuntimeException e) {
			Log.debug(e);
		}
	}
	
	public int getRowCount() {
		try {
			// Before any titles are set the table reports no rows.
			return taskTitles != null ? rowCount : 0;
		} catch(RuntimeException e) {
			Log.debug(e);
			return 0;
		}
	}

	public int getColumnCount() {
		try {
			return scriptTableColumns.length;
		} catch(RuntimeException e) {
			Log.debug(e);
			return 8;
		}
	}

	public Object getValueAt(int row, int column) {
		try {
			if (taskTitles == null || taskTitles.size() == 0)
				return null;
			
			String taskTitle = taskTitles.get(row).toString(); 
			String filepath = getTaskFilepath(taskTitle);
			
			File fileSysEntity = new File(filepath);
			
			return getObject(fileSysEntity, column, row);

		} catch(RuntimeException e) {
			Log.debug(e);
			return null;
		}
	}

	private boolean reload = false;
	/**
	 * Linear search on bare file names, so if several subfolders hold the same name, the first
	 * file listed wins.
	 */
	private String getTaskFilepath(String taskTitle) {
		if(isReload()){
			loadTaskFileList();
			setReload(false);
		}
		try {
			for(int i=0;i<tasksFileList.size();i++) {
				String name = tasksFileList.get(i).getName();
				if(name.equals(taskTitle)) {
					String filepath = tasksFileList.get(i).getPath();
					return filepath;
				}
			}
			return "";
		} catch(Exception e) {
			Log.debug(e);
			return "";
		}
	}
	
	public Object getObject(File fileSysEntity, int column, int row) {
		switch (column) {
		case 0:
			// Row 0 shows "1".
			return Integer.toString(row + 1); // step number starts counting with one
		case 1:
			try {
				String taskTitle = fileSysEntity.getName();
				// The flag lives in the sequence settings file under the title joined with
				// stepEnabledKey. Boolean(String) is true only for "true" in any case, so a
				// missing or other value shows unchecked.
				String enabled = ReadData.getPar(scriptTaskSettingsFilepath, taskTitle+TaskSequenceTask.stepEnabledKey);
				return new Boolean(enabled);

			} catch(RuntimeException e) {
				Log.debug(e);
				return new Boolean(true);
			}
		case 2:
			try {
				// An exception here falls back to the plain file icon.
				String taskType = ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TYPE");
				String taskTitle = fileSysEntity.getName();
				ImageIcon checked = Images.getImageIcon(taskType);
				return checked;
			} catch(RuntimeException e) {
				ImageIcon checked = Images.FILE16;
				Log.debug(e);
				return checked;
			}
		case 3:
			try {
				if(fileSysEntity.isDirectory()) {
					return MessagesGui.getString("TaskTableDirectoryModel.taskGroup");
				} else {
					String taskTypeNT = ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TYPE");
					return Messages.getString(taskTypeNT);
				}
			} catch(RuntimeException e) {
				Log.debug(e);
				return "Error";
			}
		case 4:
			try {
				return fileSysEntity.getName();
			} catch(RuntimeException e) {
				Log.debug(e);
				return "Error";
			}
		case 5:
			try {
				if(fileSysEntity.isDirectory()) {
					// A folder's comment comes from a properties file inside it that is named
					// after it, e.g. Backup/Backup.properties.
					File folderProps = new File(fileSysEntity, fileSysEntity.getName() + ".properties");
					return ReadData.getPar(folderProps.getPath(), "Task.COMMENT");
				} else {
					return ReadData.getPar(fileSysEntity.getPath(), "Task.COMMENT");
				}
			} catch(RuntimeException e) {
				Log.debug(e);
				return "Error";
			}
			//don't assume these values have been read recently - do it here and now
		case 6:
			try {
				String taskTitle = fileSysEntity.getName();
				// For a task titled Backup the variable key is "Backup::ExitCode".
				String varKey = taskTitle+"::ExitCode";
				String exitCode = GetVariables.getTaskVariableValue(varKey);
				// A running task shows "0" whatever exit code is stored.
				if(Task.isTaskRunning(taskTitle)) {
					exitCode = "0";
				}
				return exitCode;
			} catch(RuntimeException e) {
				Log.debug(e);
				return "666";
			}
		case 7:
			try {
				String taskTitle = fileSysEntity.getName();
				String varKey = taskTitle+"::LastRunStartTime";
				String lastRun = GetVariables.getTaskVariableValue(varKey);
				return lastRun;
			} catch(RuntimeException e) {
				Log.debug(e);
				return "Error";
			}
		case 8:
			try {
				String taskTitle = fileSysEntity.getName();
				String varKey = taskTitle+"::LastRunRunTime";
				String lastRunDuration = GetVariables.getTaskVariableValue(varKey);
				return lastRunDuration;
			} catch(RuntimeException e) {
				Log.debug(e);
				return "Error";
			}
		default:
			return "";
		}
	}

	public String getColumnName(int column) {
		try {
			return scriptTableColumns[column];
		} catch(RuntimeException e) {
			Log.debug(e);
			return "Error";
		}
	}

	public Class<?> getColumnClass(int column) {
		try {
			// Returning Boolean and ImageIcon classes lets JTable's default renderers draw a
			// checkbox and an icon.
			if (column == 1)
				return new Boolean(true).getClass();
			else if (column == 2)
				return new ImageIcon().getClass();
			else
				return super.getColumnClass(column);
		} catch(RuntimeException e) {
			Log.debug(e);
			return super.getColumnClass(column);
		}
	}

	public boolean isCellEditable(int row, int col) {
		// Nothing can be edited in place, including the enable checkbox.
		return false;
	}

	public void reorder(int srcRow, int destRow) {
		// Column 4 is the file name, which equals the title since lookup matched on it. Moving row
		// 0 to 2 in [A,B,C] gives [B,C] after removal and [B,C,A] after insertion.
		String stepTitle = getValueAt(srcRow, 4).toString();
		taskTitles.remove(srcRow);
		taskTitles.insertElementAt(stepTitle,destRow);
		setTitlesVector(taskTitles);
	}

	public boolean isReload() {
		return reload;
	}

	/**
	 * getTaskFilepath reads this flag and clears it after reloading the list.
	 */
	public void setReload(boolean reload) {
		this.reload = reload;
	}
}
