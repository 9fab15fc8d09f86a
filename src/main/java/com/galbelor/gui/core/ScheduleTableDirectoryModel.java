/*
 * Swing table model with one row per entry of a chosen folder: subfolders, plus files that load as
 * properties with DATA_FORMAT set to SCHEDULE_DATA_FORMAT_7 and whose name lacks ".properties".
 * Cells are not stored. getValueAt hands each request to getObject, which reads the schedule
 * file's parameters through ReadData, reads stored task variables, or asks the engine when live
 * update is on. setDirectory rebuilds the name list, caches its size, sorts it and fires a
 * data-changed event. The sort column and order come from the schedule pane settings file. While
 * listing, a file that loads as properties but has another DATA_FORMAT is moved into the temp
 * folder.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Schedule;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.utils.Images;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

/**
*
* TableModel for schedule table.
* 
*/
public class ScheduleTableDirectoryModel extends DefaultTableModel
{

	private static final long serialVersionUID = 1L;

	/**
	 * Null until a directory is given, and null again after setDirectory(null); getValueAt then
	 * returns null for every cell.
	 */
	protected File directory;

	/**
	 * Entry names relative to directory, kept in sorted order; a table row index is an index into
	 * this list. When null, the table reports zero rows and zero columns.
	 */
	protected Vector<String> children;

	/**
	 * Size of children, cached when the list is built; it is not recomputed if children changes
	 * later.
	 */
	protected int rowCount;

	protected Object dirIcon, fileIcon;

	/**
	 * Header order must match the case numbers in getObject and the col values in sortList, which
	 * use the same positions 0 to 18. Only the first header is a literal; the others are looked up
	 * through Messages.
	 */
	public static String[] displayedScheduleTableColumns = new String[] { "Type", Messages.getString("Task.TASK_TYPE"),
		Messages.getString("Schedule.SCHEDULE_TITLE"), Messages.getString("Task.TASK_TITLE"),
		Messages.getString("Task.COMMENT"), Messages.getString(Schedule.NEXT_RUN), 
		Messages.getString(Schedule.LAST_SCHEDULED_RUN), Messages.getString(Schedule.LAST_SCHEDULED_RUN_EXIT_CODE), 
		Messages.getString("Schedule.FREQUENCY"), Messages.getString("Schedule.PERIOD"), 
		Messages.getString("Schedule.HOUR"), Messages.getString("Schedule.MINUTE"), Messages.getString("Schedule.RUN_HOURS"), 
		Messages.getString("Schedule.RUN_DAYS"), Messages.getString("Schedule.RUN_MONTHS"), 
		Messages.getString("Schedule.RUN_DATES"), Messages.getString("Schedule.RUN_WEEKS"), Messages.getString("Schedule.START_DATE"), Messages.getString("Schedule.END_DATE") };

	/**
	 * Sets only the icons, so the model shows no rows or columns until setDirectory is called.
	 */
	public ScheduleTableDirectoryModel()
	{
		init();
	}

	/**
	 * Builds the list the same way setDirectory does but fires no table event, since no listener
	 * can be attached yet.
	 */
	public ScheduleTableDirectoryModel(File dir)
	{
		init();
		directory = dir;
		children = new Vector<String>();
		setValidChildren();
		rowCount = children.size();
		sortList();
	}

	/**
	 * Appends to children, so the caller must supply a fresh vector first. Every subfolder is
	 * listed. A file whose properties fail to load is neither listed nor moved.
	 */
	private void setValidChildren()
	{
		/*
		 * only schedule files are allowed and directories
		 */
		String[] names = directory.list();
		// directory.list() returns null when the directory is missing or unreadable, and the list
		// is then left empty.
		if (names == null)
		{
			return;
		}
		for (int i = 0; i < names.length; i++)
		{
			File childFile = new File(directory, names[i]);
			if (childFile.isDirectory())
			{
				children.add(names[i]);
			}
			else
			{
				Properties prop = UtilityMethods.loadProperties(childFile.getPath());
				if (prop != null)
				{
					String format = prop.getProperty("DATA_FORMAT", "");
					if (format.equals("SCHEDULE_DATA_FORMAT_7"))
					{
						// A file with the right format but ".properties" in its name is skipped;
						// such a file is the per-folder comment file that getObject reads for
						// column 4.
						if (names[i].indexOf(".properties") == -1)
						{
							children.add(names[i]);
						}
					}
					else
					{
						// A file that loads as properties but lacks the expected DATA_FORMAT is
						// moved from the schedule folder into the temp folder or, failing that,
						// kept in place and not listed. Files whose name contains ".properties"
						// are left in place and never listed, whatever their format.
						String name = names[i];
						if (name.indexOf(".properties") == -1)
						{
							// The millisecond suffix keeps moved names apart, for example "job"
							// becoming "job_12345" in the temp folder.
							String ext = "_" + Long.toString(System.currentTimeMillis());
							File temp = new File(Paths.TEMP_FOLDER, name + ext);
							if (childFile.renameTo(temp))
							{
								Log.log(Log.debug, "Moved file with incorrect schedule data format to temp folder: "
									+ temp.getPath());
							}
							else
							{
								Log.log(Log.debug, "Could not move file with incorrect schedule data format: "
									+ childFile.getPath());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns sort order (ascending or descending) that is saved in sort order properties file.
	 */
	public static String getSortOrder()
	{
		try
		{
			// When the settings file cannot be loaded, an empty one is created so later saves have
			// a file to write. Ascending is returned, and an IOException from the creation is
			// logged before the same default is returned.
			Properties props = UtilityMethods.loadProperties(Paths.SCHEDULE_PANE_SETTINGS_FILEPATH, null);
			if (props == null)
			{
				File f = new File(Paths.SCHEDULE_PANE_SETTINGS_FILEPATH);
				if (!f.exists())
				{
					f.createNewFile();
				}
				return "VariablesTask.ASCENDING_ORDER";
			}
			return props.getProperty(DirectorySortWindow.sortOrderKey, "VariablesTask.ASCENDING_ORDER");
		}
		catch (IOException e)
		{
			Log.debug(e);
		}
		return "VariablesTask.ASCENDING_ORDER";
	}

	/**
	 * Returns sort column name that is saved in sort order properties file.
	 */
	public static String getSortColumn()
	{
		try
		{
			// Same fallback as getSortOrder. The default, "Task.TASK_TITLE", makes sortList order
			// rows by column 3.
			Properties props = UtilityMethods.loadProperties(Paths.SCHEDULE_PANE_SETTINGS_FILEPATH, null);
			if (props == null)
			{
				File f = new File(Paths.SCHEDULE_PANE_SETTINGS_FILEPATH);
				if (!f.exists())
				{
					f.createNewFile();
				}
				return "Task.TASK_TITLE";
			}
			return props.getProperty(DirectorySortWindow.sortColumnKey, "Task.TASK_TITLE");
		}
		catch (IOException e)
		{
			Log.debug(e);
		}
		return "Task.TASK_TITLE";
	}

	protected void init()
	{
		dirIcon = Images.DIR16;
		fileIcon = Images.FILE16;
	}

	public void setDirectory(File dir)
	{
		// A null directory clears the list. The event is fired in both branches so the table
		// queries rows and columns again.
		if (dir != null)
		{
			directory = dir;

			children = new Vector<String>();

			setValidChildren();

			rowCount = children.size();
			sortList();
		}
		else
		{
			directory = null;
			children = null;
			rowCount = 0;
		}
		fireTableDataChanged();
	}

	public int getRowCount()
	{
		return (children != null) ? rowCount : 0;
	}

	public int getColumnCount()
	{
		// Always 19 while a list exists, one per header.
		return (children != null) ? displayedScheduleTableColumns.length : 0;
	}

	public Object getValueAt(int row, int column)
	{
		if (directory != null && children != null)
		{
			// Row must be below children.size(). Each call creates the File again and rereads its
			// data, so repaints go back to disk or the engine.
			File fileSysEntity = new File(directory, children.get(row).toString());
			return getObject(fileSysEntity, column);
		}
		return null;
	}

	public Object getObject(File fileSysEntity, int column)
	{
		// The column number picks both the source of the value and its form. A column outside 0 to
		// 18 yields an empty string.
		switch (column)
		{
		case 0: // Display icon
			if (fileSysEntity.isFile())
			{
				String taskType = ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TYPE");
				String taskTitle = fileSysEntity.getName();
				// With live update on, the engine is asked once per painted row whether the task
				// named by the file name is running. A reply of exactly "true" shows the run icon;
				// any other reply shows the icon for the task type.
				if (SchedulePane.isLiveUpdate())
				{
					String running = EngineLauncher.getEngineReply("IS_TASK_RUNNING^" + taskTitle);
					if (running.equals("true"))
						return Images.RUN24_2;
					else
						return Images.getImageIcon(taskType);
				}
				else
				{
					return Images.getImageIcon(taskType);
				}
			}
			else
			{
				return dirIcon;
			}

		case 1: // Task.TASK_TYPE
			if (fileSysEntity.isDirectory())
			{
				// Subfolders get this fixed label instead of a task type lookup.
				return "- Schedule Folder - ";
			}
			String taskTypeNT = ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TYPE");
			return Messages.getString(taskTypeNT);
			
		case 2: // Schedule.SCHEDULE_TITLE
			if (fileSysEntity.isDirectory())
			{
				return fileSysEntity.getName();
			}
			return fileSysEntity.getName();
		
		case 3: // Task.TASK_TITLE
			/*
			 * displays task title
			 */
			if (fileSysEntity.isDirectory())
			{
				return "";
			}
			return ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TITLE");

		case 4: // Task.COMMENT
			/*
			 * displays comment
			 */
			if (fileSysEntity.isDirectory())
			{
				// A folder's comment comes from a file named after the folder inside it, for
				// example daily/daily.properties for folder "daily".
				File folderProps = new File(fileSysEntity, fileSysEntity.getName() + ".properties");
				return ReadData.getPar(folderProps.getPath(), "Task.COMMENT");
			}
			return ReadData.getPar(fileSysEntity.getPath(), "Task.COMMENT");
		case 5: // Schedule.NEXT_RUN
			/*
			 * displays next scheduled run
			 */
			if (fileSysEntity.isDirectory())
			{
				return "";
			}
			// In live mode the next run comes from the engine, or the "Engine stopped" text when
			// it is down. Otherwise it is the stored variable "<name>::NextScheduledRun".
			if (SchedulePane.isLiveUpdate())
			{
				if (!EngineLauncher.isEngineRunning())
				{
					return "Engine stopped";
				}
				String schedulePath = fileSysEntity.getPath();
				return EngineLauncher.getEngineReply("GET_NEXT_RUN^" + schedulePath);
			}
			else
			{
				String taskTitle = fileSysEntity.getName();
				String varKey = taskTitle + "::NextScheduledRun";
				return GetVariables.getTaskVariableValue(varKey);
			}
		case 6: // Schedule.LAST_SCHEDULED_RUN
		{
			/*
			 * displays last scheduled run
			 */
			String taskTitle = fileSysEntity.getName();
			// The key is built from the entry name, so subfolders also look up a variable under
			// their folder name.
			String varKey = taskTitle + "::LastScheduledRun";
			return GetVariables.getTaskVariableValue(varKey);
		}
		case 7: // Schedule.LAST_SCHEDULED_RUN_EXIT_CODE
		{
			/*
			 * displays last scheduled run exit code
			 */
			String taskTitle = fileSysEntity.getName();
			String varKey = taskTitle + "::LastScheduledRunExitCode";
			return GetVariables.getTaskVariableValue(varKey);
		}
		case 8: // Schedule.FREQUENCY
			/*
			 * displays frequency
			 */
			return ReadData.getPar(fileSysEntity.getPath(), "Schedule.FREQUENCY");
		case 9: // Schedule.PERIOD
			/*
			 * displays period
			 */
			String period = ReadData.getPar(fileSysEntity.getPath(), "Schedule.PERIOD");
			// Stored period codes 0 to 5 become localized unit names, for example "3" becomes the
			// Schedule.DAY message. Any other value is shown as read.
			if (period.equals("0")) // second
				return Messages.getString("Schedule.SECOND");
			if (period.equals("1")) // minute
				return Messages.getString("Schedule.MINUTE");
			if (period.equals("2")) // hour
				return Messages.getString("Schedule.HOUR");
			if (period.equals("3")) // day
				return Messages.getString("Schedule.DAY");
			if (period.equals("4")) // week
				return Messages.getString("Schedule.WEEK");
			if (period.equals("5")) // month
				return Messages.getString("Schedule.MONTH");
			return period;
		case 10: // Schedule.HOUR
			/*
			 * displays hour
			 */
			return ReadData.getPar(fileSysEntity.getPath(), "Schedule.HOUR");
		case 11: // Schedule.MINUTE
			/*
			 * displays minute
			 */
			return ReadData.getPar(fileSysEntity.getPath(), "Schedule.MINUTE");
		case 12: // Schedule.RUN_HOURS
			/*
			 * displays run_hours
			 */
			return ReadData.getPar(fileSysEntity.getPath(), "Schedule.RUN_HOURS");
		case 13: // Schedule.RUN_DAYS
			/*
			 * displays run_days
			 */
			return ReadData.getPar(fileSysEntity.getPath(), "Schedule.RUN_DAYS");
		case 14: // Schedule.RUN_MONTHS
			/*
			 * displays run_months
			 */
			return ReadData.getPar(fileSysEntity.getPath(), "Schedule.RUN_MONTHS");
		case 15: // Schedule.RUN_DATES
			/*
			 * displays run_dates
			 */
			return ReadData.getPar(fileSysEntity.getPath(), "Schedule.RUN_DATES");
		case 16: // Schedule.RUN_WEEKS
			/*
			 * displays run_weeks
			 */
			return ReadData.getPar(fileSysEntity.getPath(), "Schedule.RUN_WEEKS");
		case 17: // Schedule.START_DATE
			/*
			 * displays start date
			 */
			return ReadData.getPar(fileSysEntity.getPath(), "Schedule.START_DATE");
		case 18: // Schedule.END_DATE
			/*
			 * displays end_date
			 */
			return ReadData.getPar(fileSysEntity.getPath(), "Schedule.END_DATE");

		}

		return "";
	}

	public String getColumnName(int column)
	{
		// Out-of-range indexes get "Unknown" instead of an array exception.
		if (column >= 0 && column < displayedScheduleTableColumns.length)
		{
			return displayedScheduleTableColumns[column];
		}
		return "Unknown";
	}

	public Class getColumnClass(int column)
	{
		// Reporting ImageIcon for column 0 lets JTable render the cell as an icon rather than as
		// the icon's text. Other columns use the DefaultTableModel class.
		if (column == 0)
		{
			return new ImageIcon().getClass();
		}
		return super.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int col)
	{
		// The table is display only; schedules are not edited through cells.
		return false;
	}

	private void sortList()
	{
		Collections.sort(children, new Comparator<Object>()
		{
			// Read once when the comparator is created, so one sort uses one column and order even
			// if the settings file changes meanwhile.
			String sortColumn = getSortColumn();
			String sortOrder = getSortOrder();
			Class<?> type;

			public int compare(Object o1, Object o2)
			{
				// Each comparison maps the saved column name to a column index and a value type.
				// An unrecognized name leaves column 0 with String type.
				type = String.class;
				int col = 0;
				if (sortColumn.equals("Task.TASK_TYPE"))
				{
					type = String.class;
					col = 1;
				}
				else if (sortColumn.equals("Schedule.SCHEDULE_TITLE"))
				{
					type = String.class;
					col = 2;
				}
				else if (sortColumn.equals("Task.TASK_TITLE"))
				{
					type = String.class;
					col = 3;
				}
				else if (sortColumn.equals("Task.COMMENT"))
				{
					type = String.class;
					col = 4;
				}
				else if (sortColumn.equals(Schedule.NEXT_RUN))
				{
					type = Date.class;
					col = 5;
				}
				else if (sortColumn.equals(Schedule.LAST_SCHEDULED_RUN))
				{
					type = Date.class;
					col = 6;
				}
				else if (sortColumn.equals(Schedule.LAST_SCHEDULED_RUN_EXIT_CODE))
				{
					type = Integer.class;
					col = 7;
				}
				else if (sortColumn.equals("Schedule.FREQUENCY"))
				{
					type = Integer.class;
					col = 8;
				}
				else if (sortColumn.equals("Schedule.PERIOD"))
				{
					type = String.class;
					col = 9;
				}
				else if (sortColumn.equals("Schedule.HOUR"))
				{
					type = Integer.class;
					col = 10;
				}
				else if (sortColumn.equals("Schedule.MINUTE"))
				{
					type = Integer.class;
					col = 11;
				}
				else if (sortColumn.equals("Schedule.RUN_HOURS"))
				{
					type = String.class;
					col = 12;
				}
				else if (sortColumn.equals("Schedule.RUN_DAYS"))
				{
					type = String.class;
					col = 13;
				}
				else if (sortColumn.equals("Schedule.RUN_MONTHS"))
				{
					type = String.class;
					col = 14;
				}
				else if (sortColumn.equals("Schedule.RUN_DATES"))
				{
					type = String.class;
					col = 15;
				}
				else if (sortColumn.equals("Schedule.RUN_WEEKS"))
				{
					type = String.class;
					col = 16;
				}
				else if (sortColumn.equals("Schedule.START_DATE"))
				{
					type = Date.class;
					col = 17;
				}
				else if (sortColumn.equals("Schedule.END_DATE"))
				{
					type = Date.class;
					col = 18;
				}

				// Both entries are reread through getObject on every comparison, so a sort of n
				// rows does on the order of n log n file reads or engine requests.
				File file1 = new File(directory, o1.toString());
				File file2 = new File(directory, o2.toString());
				Object p1 = getObject(file1, col);
				Object p2 = getObject(file2, col);

				// Descending order negates the ascending result, which keeps nulls and unparsable
				// values at the end instead of the start.
				if (sortOrder.equals("VariablesTask.ASCENDING_ORDER"))
					return compareCode(p1, p2);
				else
					return -compareCode(p1, p2);

			}

			// Returns the integer value of a cell, or Long.MIN_VALUE when it is not a plain
			// integer, so such values sort before all numbers.
			private long parseIntOrMin(Object o)
			{
				try
				{
					return Integer.parseInt(o.toString());
				}
				catch (Exception e)
				{
					return Long.MIN_VALUE;
				}
			}

			// Nulls sort first. Integer and Date parsing can fail on text such as "" or "Engine
			// stopped". A failed Date parse counts as time 0 and a failed Integer parse as the
			// lowest value, so those rows sort earliest.
			private int compareCode(Object o1, Object o2)
			{
				try
				{
					if (o1 == null && o2 == null)
						return 0;
					if (o1 == null)
						return -1;
					if (o2 == null)
						return 1;

					if (type == Integer.class)
					{
						long d1 = parseIntOrMin(o1);
						long d2 = parseIntOrMin(o2);
						if (d1 < d2)
							return -1;
						if (d1 > d2)
							return 1;
						return 0;
					}
					if (type == Date.class)
					{
						// Dates must match the default-locale date-time format. For example,
						// "Engine stopped" fails to parse and is treated as time 0.
						DateFormat df = DateFormat.getDateTimeInstance();
						Date d1;
						long n1;
						try
						{
							d1 = df.parse(o1.toString());
							n1 = d1.getTime();
						}
						catch (Exception e)
						{
							n1 = 0;
						}
						Date d2;
						long n2;
						try
						{
							d2 = df.parse(o2.toString());
							n2 = d2.getTime();
						}
						catch (Exception e)
						{
							n2 = 0;
						}
						if (n1 < n2)
							return -1;
						if (n1 > n2)
							return 1;
						return 0;
					}
					if (type == String.class)
					{
						// String columns take the value as it is, so ordering is by case-sensitive
						// UTF-16 code-unit comparison rather than by locale.
						String s1 = (String) o1;
						String s2 = (String) o2;
						int result = s1.compareTo(s2);
						if (result < 0)
						{
							return -1;
						}
						else if (result > 0)
						{
							return 1;
						}
						else
						{
							return 0;
						}
					}
					if (type == Boolean.class)
					{
						boolean b1 = (Boolean) o1;
						boolean b2 = (Boolean) o2;
						if (b1 == b2)
							return 0;
						if (b1)
							return 1;
						return -1;
					}

					String s1 = o1.toString();
					String s2 = o2.toString();
					int result = s1.compareTo(s2);
					if (result < 0)
					{
						return -1;
					}
					else if (result > 0)
					{
						return 1;
					}
					else
					{
						return 0;
					}
				}
				catch (Exception e)
				{
					Log.debug(e);
					return 0;
				}
			}
		});
	}

}
