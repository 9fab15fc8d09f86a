package com.galbelor.engine.core;

import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Properties;

/**
 * Writes the Schedule and Task Data values.
 * */

public class WriteData
{
	/**
	 * Writes the whole Properties to disk, replacing the file's contents. It also sets DATA_FORMAT
	 * on the caller's Properties object. Errors are logged and never rethrown.
	 */
	public synchronized static void writeScheduleData(String file_path, Properties Schedule)
	{
		try
		{
			// An empty path falls back to the schedules folder plus the Task.TASK_TITLE value,
			// e.g. a title "Nightly" gives SCHEDULES_FOLDER/Nightly.
			if (file_path.equals("")) file_path = Paths.SCHEDULES_FOLDER+File.separator+Schedule.getProperty("Task.TASK_TITLE");

			File f = new File(file_path);
			// Creates an empty file first so a missing file loads as empty properties instead of
			// failing.
			if (!f.exists()) f.createNewFile();

			Schedule.put("DATA_FORMAT", "SCHEDULE_DATA_FORMAT_7");
			UtilityMethods.saveProperties(Schedule, file_path, "SCHEDULE_DATA_FORMAT_7");
		}
		catch (Exception e) { Log.debug(e); }
	}

	/**
	 * Saves a schedule parameter.
	 * */
	public static void writeScheduleParameter(String task, String key, String value)
	{
		try
		{
			// Load, change one key, save: the whole file is rewritten with every other key kept.
			String file_path = ReadData.getScheduleFilepath(task);
			
			File f = new File(file_path);
			if (!f.exists()) f.createNewFile();

			Properties Schedule = UtilityMethods.loadProperties(file_path);
			Schedule.put(key, value);
			Schedule.put("DATA_FORMAT", "SCHEDULE_DATA_FORMAT_7");
			UtilityMethods.saveProperties(Schedule, file_path, "SCHEDULE_DATA_FORMAT_7");
		}
		catch (Exception e) { Log.debug(e); }
	}

	/**
	 * Saves the data for the specified task.
	 * @param  file_path  The location of the task's file.
	 * */
	public synchronized static void writeTaskData(String file_path, Properties Task)
	{
		try
		{
			// Same fallback as schedules, using TASKS_FOLDER and the task title.
			if (file_path.equals("")) file_path = Paths.TASKS_FOLDER+File.separator+Task.getProperty("Task.TASK_TITLE");

			File f = new File(file_path);
			if (!f.exists()) f.createNewFile();

			Task.put("DATA_FORMAT", "TASK_DATA_FORMAT_7");
			UtilityMethods.saveProperties(Task, file_path, "TASK_DATA_FORMAT_7");
		}
		catch (Exception e) { Log.debug(e); }
	}

	/**
	 * Saves a Task parameter.
	 * @param  task  The title of the task whose file is updated.
	 * @param  key  The full key of the parameter you wish to save.
	 * @param  value  The value of the parameter you wish to save.
	 * */
	public static void writeTaskParameter(String task, String key, String value)
	{
		try
		{
			// The path comes from the task title, so this only reaches a file ReadData can resolve
			// for that title.
			String file_path = ReadData.getTaskFilepath(task);
			File f = new File(file_path);
			if (!f.exists()) f.createNewFile();

			Properties Task = UtilityMethods.loadProperties(file_path);
			Task.put(key, value);
			Task.put("DATA_FORMAT", "TASK_DATA_FORMAT_7");
			UtilityMethods.saveProperties(Task, file_path, "TASK_DATA_FORMAT_7");
		}
		catch (Exception e) { Log.debug(e); }
	}
}
