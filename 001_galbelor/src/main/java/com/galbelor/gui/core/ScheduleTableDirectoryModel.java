/*
 * Provides a read-only Swing table model that lists one directory's schedule entries: subfolders
 * as groups, and property files whose DATA_FORMAT is SCHEDULE_DATA_FORMAT_7 as schedules. Loading
 * a directory, through the constructor or setDirectory, scans it with setValidChildren, caches the
 * row count and sorts the names with sortList, whose comparator reads the chosen column and order
 * from the schedule pane settings file. Cell values are not stored: getValueAt rebuilds the
 * entry's File, and getObject reads each value on request from the entry's properties, from task
 * variables or from the engine. The fields directory, children and rowCount are shared state that
 * must be refreshed together.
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
import com.galbelor.gui.MessagesGui;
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

public class ScheduleTableDirectoryModel extends DefaultTableModel
{

	private static final long serialVersionUID = 1L;

    /**
     * Folder whose entries are listed; it is null after setDirectory(null), which makes getValueAt
     * return null.
     */
    protected File directory;

    /**
     * Names of the accepted entries, relative to directory, in display order once sortList has
     * run; a row index is a position in this list. Null means no directory is loaded, and the row
     * and column counts then report an empty table.
     */
    protected Vector children; // of Strings

    /**
     * Taken from children.size() when a directory is loaded and not recomputed afterwards, so any
     * later change to children must also reset it.
     */
    protected int rowCount;

    /**
     * Icon that column 0 shows for subfolders; init sets it.
     */
    protected Object dirIcon;

    protected Object fileIcon;
	
	/**
	 * Header texts, one per column: the array index is the column number that getObject switches
	 * on and that sortList maps sort keys to, so adding or moving an entry must change both in
	 * step. The first header is fixed text and the rest are looked up through Messages.
	 */
	public static String[] displayedScheduleTableColumns = {
	    								"Type",
	    								Messages.getString("Task.TASK_TYPE"),
	    								Messages.getString("Schedule.SCHEDULE_TITLE"),
	    								Messages.getString("Task.TASK_TITLE"),
	    								Messages.getString("Task.COMMENT"),
	    								Messages.getString(Schedule.NEXT_RUN),
	    								Messages.getString(Schedule.LAST_SCHEDULED_RUN),
	    								Messages.getString(Schedule.LAST_SCHEDULED_RUN_EXIT_CODE),
	    								Messages.getString("Schedule.FREQUENCY"),
	    								Messages.getString("Schedule.PERIOD"),
	    								Messages.getString("Schedule.HOUR"),
	    								Messages.getString("Schedule.MINUTE"),
	    								Messages.getString("Schedule.RUN_HOURS"),
	    								Messages.getString("Schedule.RUN_DAYS"),
	    								Messages.getString("Schedule.RUN_MONTHS"),
	    								Messages.getString("Schedule.RUN_DATES"),
	    								Messages.getString("Schedule.RUN_WEEKS"),
	    								Messages.getString("Schedule.START_DATE"),
	    								Messages.getString("Schedule.END_DATE")};
	
	/**
	 * Builds an empty model with no directory; the row and column counts stay 0 until setDirectory
	 * is given a folder.
	 */
	public ScheduleTableDirectoryModel() 
	{
		super();
		init();
	}


	public ScheduleTableDirectoryModel(File dir)
	{
	    super();
	    init();
	    directory = dir;
	    children = new Vector();
	    
	    // Filtering can move rejected files out of dir, so it runs before the row count is taken.
	    setValidChildren();
	
	    rowCount = children.size();
	    sortList();
	}

	/**
	 * Fills children with the names in directory that may be shown: every subfolder, plus each
	 * file whose properties load and carry DATA_FORMAT equal to SCHEDULE_DATA_FORMAT_7.
	 */
	private void setValidChildren()
	{
		// Parse out files with a wrong data format
		
	    String[] names = directory.list();
	    // list() gives null when the path is not a readable directory; children then stays empty
	    // and the table has no rows.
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
	    		// A file whose properties cannot be loaded is neither listed nor moved.
	    		if (prop != null)
	    		{
	    			// A missing DATA_FORMAT key reads as an empty string, so such a file counts as
	    			// the wrong format.
	    			String format = prop.getProperty("DATA_FORMAT", "");
	    			if (format.equals("SCHEDULE_DATA_FORMAT_7"))
	    			{
	    				children.add(names[i]);
	    			} 
	    			else
	    			{
	    				String name = names[i];
	    				// A file with another format is left in place, but not listed, when
	    				// ".properties" appears anywhere in its name. Any other such file is
	    				// moved to the temp folder so it does not come back on the next scan.
	    				// If the move fails, the file stays in place and is not listed.
	    				if (name.indexOf(".properties") == -1)
	    				{
	    					// The new name is the old one plus an underscore and the current time
	    					// in milliseconds, giving name_<millis>, so repeated moves of one name
	    					// are unlikely to collide in the temp folder.
	    					String ext = new StringBuffer("_").append(Long.toString(System.currentTimeMillis())).toString();
	    					File temp = new File(Paths.TEMP_FOLDER, new StringBuffer(name).append(ext).toString());
	    					if (childFile.renameTo(temp))
	    					{
	    						Log.log(Log.debug, "Moved file with incorrect schedule data format to temp folder: " + temp.getPath());
	    					}
	    					else
	    					{
			    				// When the move fails, the file is kept where it is and not listed.
			    				Log.log(Log.debug, "Could not move file with incorrect schedule data format: " + childFile.getPath());
	    					}
	    				}
	    			}
	    		}
	    	}
	    }	
	}

	/**
	 * Reads the sort direction from the schedule pane settings file. When loading gives null, an
	 * empty settings file is created if it is absent and ascending order is returned; a missing
	 * key or an IOException also yields ascending. Any value other than the ascending key makes
	 * sortList sort descending.
	 */
	public static String getSortOrder()
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.SCHEDULE_PANE_SETTINGS_FILEPATH, null);
			if (props == null)
			{
				File f = new File(Paths.SCHEDULE_PANE_SETTINGS_FILEPATH);
				if (!f.exists())
					f.createNewFile();
				return "VariablesTask.ASCENDING_ORDER";
			}
			return props.getProperty(DirectorySortWindow.sortOrderKey, "VariablesTask.ASCENDING_ORDER");
		} catch (IOException e)
		{
			Log.debug(e);
			return "VariablesTask.ASCENDING_ORDER";
		}
	}
	
    /**
     * Reads the sort key in the same way as getSortOrder, with the task title as the default;
     * sortList matches the key against the message keys behind the headers.
     */
    public static String getSortColumn()
    {
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.SCHEDULE_PANE_SETTINGS_FILEPATH, null);
			if (props == null)
			{
				File f = new File(Paths.SCHEDULE_PANE_SETTINGS_FILEPATH);
				if (!f.exists())
					f.createNewFile();
				return "Task.TASK_TITLE";
			}
			return props.getProperty(DirectorySortWindow.sortColumnKey, "Task.TASK_TITLE");
		} catch (IOException e)
		{
			Log.debug(e);
			return "Task.TASK_TITLE";
		}
	}
	
	/**
	 * Sets the icon fields; both constructors call it before any directory is loaded.
	 */
	protected void init()
	{
		dirIcon = Images.DIR16;
		fileIcon = Images.FILE16;
	}
	
	
	/**
	 * Replaces the listing with the filtered, sorted entries of dir, or clears it when dir is
	 * null. In either case listeners are told that all data changed, so the table redraws and
	 * drops stale rows.
	 */
	public void setDirectory(File dir)
	{
	    if (dir != null)
	    {
		    directory = dir;
		    children = new Vector();
		    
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
	    // this will clear the current Table's content
	    fireTableDataChanged();
	}


	/**
	 * Uses the cached rowCount rather than children.size(), and gives 0 when nothing is loaded.
	 */
	public int getRowCount()
	{
	    return ((children != null) ? rowCount : 0);
	}


	/**
	 * Zero columns while no directory is loaded; otherwise one per header.
	 */
	public int getColumnCount()
	{
	    return ((children != null) ? displayedScheduleTableColumns.length : 0);
	}


	/**
	 * Maps the row to the entry at that position in the sorted children and rebuilds its cell
	 * value on every call, so no value is kept between requests.
	 */
	public Object getValueAt(int row, int column)
	{
	    if (directory != null && children != null)
	    {
	    	File fileSysEntity = new File(directory, children.get(row).toString());
	    	return getObject(fileSysEntity, column);
	    }
	    else
	    	return null;
	}

	/**
	 * Returns one entry's value for a column index of displayedScheduleTableColumns; sortList also
	 * calls it to get the values it compares. For files, most columns read the key named after the
	 * column through ReadData; directories get a group caption, their own name, or the comment
	 * from their own properties file. An unknown column gives an empty string.
	 */
	public Object getObject(File fileSysEntity, int column)
	{
			switch(column)
			{
				case 0: // Type
		    		if (fileSysEntity.isFile())
		    		{
		            	String taskType = ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TYPE");
		            	String taskTitle = fileSysEntity.getName();
		            	// The engine is asked by file name whether the task is running; only the
		            	// exact reply "true" selects the running icon, and otherwise the task type
		            	// picks the icon.
		            	String running = EngineLauncher.getEngineReply("IS_TASK_RUNNING^" + taskTitle);
		            	if (running.equals("true"))
		            	{
		            		return Images.RUN24_2;
		            	}
		        		return Images.getImageIcon(taskType);
		    		}
		    		else
		    		{
		    			return dirIcon;
		    		}
				case 1: // Task Type
		    		if (fileSysEntity.isDirectory())
		    		{
		    			return MessagesGui.getString("ScheduleTableDirectoryModel.scheduleGroup"); // CAPTION for Group type data record
		    		}
		    		else
		    		{
		            	String taskTypeNT = ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TYPE");
		        		return Messages.getString(taskTypeNT);
		    		}
				case 2: // Schedule Title
		    		if (fileSysEntity.isDirectory())
		    		{
		    			return fileSysEntity.getName(); // Directory name str
		    		}
		    		else
		    		{
		    			return fileSysEntity.getName(); // Cut directory name str
		    		}
				case 3: // Task Title
		    		if (fileSysEntity.isDirectory())
		    		{
		    			return fileSysEntity.getName(); // Directory name str
		    		}
		    		else
		    		{
		            	return ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TITLE");
		    		}
				case 4: // Comment
		    		if (fileSysEntity.isDirectory())
		    		{
		    			// A group's comment lives in a file inside the folder named after it; for
		    			// example, folder Backups reads Backups/Backups.properties.
		    			File folderProps = new File(fileSysEntity, new StringBuffer(fileSysEntity.getName()).append(".properties").toString());
	    				return ReadData.getPar(folderProps.getPath(), "Task.COMMENT");
		    		}
		    		else
		    		{
		            	return ReadData.getPar(fileSysEntity.getPath(), "Task.COMMENT");
		    		}
				case 5: // Next run (from Variables)
				{
					// Columns 5 to 7 come from task variables, not from the entry's properties,
					// keyed by the file name plus a suffix; for example, file nightly reads
					// nightly::NextScheduledRun.
					String taskTitle = fileSysEntity.getName();
					String varKey = new StringBuffer(taskTitle).append("::NextScheduledRun").toString();
					String nextRun = GetVariables.getTaskVariableValue(varKey);
		        	return nextRun;
				}
				case 6: // Last run (from Variables)
				{
					String taskTitle = fileSysEntity.getName();
					String varKey = new StringBuffer(taskTitle).append("::LastScheduledRun").toString();
					String lastScheduledRun = GetVariables.getTaskVariableValue(varKey);
		        	return lastScheduledRun;
				}
				case 7: // Last run exit code (from Variables)
				{
					String taskTitle = fileSysEntity.getName();
					String varKey = new StringBuffer(taskTitle).append("::LastScheduledRunExitCode").toString();
					String lastScheduledRunExitCode = GetVariables.getTaskVariableValue(varKey);
		        	return lastScheduledRunExitCode;
				}
				
				case 8: // Frequency
				{
					String freq = ReadData.getPar(fileSysEntity.getPath(), "Schedule.FREQUENCY");
					return freq;
				}
				
				case 9: // Period
				{
					String period = ReadData.getPar(fileSysEntity.getPath(), "Schedule.PERIOD");
					// Period codes 0 to 5 map to the localized names for second, minute, hour,
					// day, week and month; for example, "3" shows the Schedule.DAY text. Any other
					// value is shown as stored.
					if (period.equals("0"))
						return Messages.getString("Schedule.SECOND");
					else if (period.equals("1"))
						return Messages.getString("Schedule.MINUTE");
					else if (period.equals("2"))
						return Messages.getString("Schedule.HOUR");
					else if (period.equals("3"))
						return Messages.getString("Schedule.DAY");
					else if (period.equals("4"))
						return Messages.getString("Schedule.WEEK");
					else if (period.equals("5"))
						return Messages.getString("Schedule.MONTH");
					else
						return period;
				}
				case 10: // Hours
				{
					String hour = ReadData.getPar(fileSysEntity.getPath(), "Schedule.HOUR");
					return hour;
				}
				case 11: // Minutes
				{
					String min = ReadData.getPar(fileSysEntity.getPath(), "Schedule.MINUTE");
					return min;
				}
				case 12: // Run Hours
				{
					String run_hours = ReadData.getPar(fileSysEntity.getPath(), "Schedule.RUN_HOURS");
					return run_hours;
				}
				case 13: // Run days
				{
					String run_days = ReadData.getPar(fileSysEntity.getPath(), "Schedule.RUN_DAYS");
					return run_days;
				}
				case 14: // Run months
				{
					String run_months = ReadData.getPar(fileSysEntity.getPath(), "Schedule.RUN_MONTHS");
					return run_months;
				}
				case 15: // Run dates
				{
					String run_dates = ReadData.getPar(fileSysEntity.getPath(), "Schedule.RUN_DATES");
					return run_dates;
				}
				case 16: // Run weeks
				{
					String run_weeks = ReadData.getPar(fileSysEntity.getPath(), "Schedule.RUN_WEEKS");
					return run_weeks;
				}
				case 17: // Start date
				{
					String start_date = ReadData.getPar(fileSysEntity.getPath(), "Schedule.START_DATE");
					return start_date;
				}
				case 18: // End date
				{
					String end_date = ReadData.getPar(fileSysEntity.getPath(), "Schedule.END_DATE");
					return end_date;
				}
				default:
					return "";
			}
	}

	/**
	 * An index outside the header array gives "Unknown" instead of throwing.
	 */
	public String getColumnName(int column)
	{
	    if (column >= 0 && column < displayedScheduleTableColumns.length)
	    {
	    	return displayedScheduleTableColumns[column];
	    }
	    else
	    	return "Unknown";
	}
		
	/**
	 * Column 0 reports ImageIcon so that the table draws the icon rather than its text; the other
	 * columns use the inherited class.
	 */
	public Class getColumnClass(int column)
	{
		if (column == 0)
			return (new ImageIcon()).getClass();
		else
		    return super.getColumnClass(column);
	}

	/**
	 * Every cell is read-only, whatever the row or column.
	 */
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	/**
	 * Class objects for the comparison types, filled on first use by getClassForString and shared
	 * by all comparators, which tell the types apart by comparing these references.
	 */
	static Class stringClass;
	static Class dateClass;
	static Class integerClass;
	static Class booleanClass;

	// Resolves a class by name, reporting a missing class as NoClassDefFoundError
	static Class getClassForString(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


	/**
	 * Sorts children in place by the value of the configured sort column, ascending or descending
	 * as the settings say.
	 */
	private void sortList()
	{
		Collections.sort(children, 
			new Comparator() 
			{
				// first retrieve and set the sort preferences
				Class type;

				// These initializers run once, when the comparator is built, so the settings file
				// is read once per sort and not once per comparison.
				String sortColumn = getSortColumn();
				String sortOrder = getSortOrder();

				public int compare(Object o1, Object o2)
				{
					// Set sort method first
					type = (stringClass != null) ?
						stringClass :
						(stringClass = getClassForString("java.lang.String"));

					int col = 0;
					if (sortColumn.equals("Task.TASK_TYPE"))
					{
						type = (stringClass != null) ?
							stringClass :
							(stringClass = getClassForString("java.lang.String"));
						col = 1;
					}
					else if (sortColumn.equals("Schedule.SCHEDULE_TITLE"))
					{
						type = (stringClass != null) ?
							stringClass :
							(stringClass = getClassForString("java.lang.String"));
						col = 2;
					}
					else if (sortColumn.equals("Task.TASK_TITLE"))
					{
						type = (stringClass != null) ?
							stringClass :
							(stringClass = getClassForString("java.lang.String"));
						col = 3;
					}
					else if (sortColumn.equals("Task.COMMENT"))
					{
						type = (stringClass != null) ?
							stringClass :
							(stringClass = getClassForString("java.lang.String"));
						col = 4;
					}
					else if (sortColumn.equals(Schedule.NEXT_RUN))
					{
						type = (dateClass != null) ?
							dateClass :
							(dateClass = getClassForString("java.util.Date"));
						col = 5;
					}
					else if (sortColumn.equals(Schedule.LAST_SCHEDULED_RUN))
					{
						type = (dateClass != null) ?
							dateClass :
							(dateClass = getClassForString("java.util.Date"));
						col = 6;
					}
					else if (sortColumn.equals(Schedule.LAST_SCHEDULED_RUN_EXIT_CODE))
					{
						type = (integerClass != null) ?
							integerClass :
							(integerClass = getClassForString("java.lang.Integer"));
						col = 7;
					}
					else if (sortColumn.equals("Schedule.FREQUENCY"))
					{
						type = (integerClass != null) ?
							integerClass :
							(integerClass = getClassForString("java.lang.Integer"));
						col = 8;
					}
					else if (sortColumn.equals("Schedule.PERIOD"))
					{
						type = (stringClass != null) ?
							stringClass :
							(stringClass = getClassForString("java.lang.String"));
						col = 9;
					}
					else if (sortColumn.equals("Schedule.HOUR"))
					{
						type = (integerClass != null) ?
							integerClass :
							(integerClass = getClassForString("java.lang.Integer"));
						col = 10;
					}
					else if (sortColumn.equals("Schedule.MINUTE"))
					{
						type = (integerClass != null) ?
							integerClass :
							(integerClass = getClassForString("java.lang.Integer"));
						col = 11;
					}
					else if (sortColumn.equals("Schedule.RUN_HOURS"))
					{
						type = (stringClass != null) ?
							stringClass :
							(stringClass = getClassForString("java.lang.String"));
						col = 12;
					}
					else if (sortColumn.equals("Schedule.RUN_DAYS"))
					{
						type = (stringClass != null) ?
							stringClass :
							(stringClass = getClassForString("java.lang.String"));
						col = 13;
					}
					else if (sortColumn.equals("Schedule.RUN_MONTHS"))
					{
						type = (stringClass != null) ?
							stringClass :
							(stringClass = getClassForString("java.lang.String"));
						col = 14;
					}
					else if (sortColumn.equals("Schedule.RUN_DATES"))
					{
						type = (stringClass != null) ?
							stringClass :
							(stringClass = getClassForString("java.lang.String"));
						col = 15;
					}
					else if (sortColumn.equals("Schedule.RUN_WEEKS"))
					{
						type = (stringClass != null) ?
							stringClass :
							(stringClass = getClassForString("java.lang.String"));
						col = 16;
					}
					else if (sortColumn.equals("Schedule.START_DATE"))
					{
						type = (dateClass != null) ?
							dateClass :
							(dateClass = getClassForString("java.util.Date"));
						col = 17;
					}
					else if (sortColumn.equals("Schedule.END_DATE"))
					{
						type = (dateClass != null) ?
							dateClass :
							(dateClass = getClassForString("java.util.Date"));
						col = 18;
					}

					// Each comparison rebuilds both files and reads their values again through
					// getObject, so a single sort reads the same entries many times.
					File file1 = new File(directory, o1.toString());
					File file2 = new File(directory, o2.toString());
					
					Object p1 = getObject(file1, col);
					Object p2 = getObject(file2, col);
		
					// Descending order negates the result, which also moves null values from first
					// place to last.
					if (sortOrder.equals("VariablesTask.ASCENDING_ORDER"))
						return compareCode(p1, p2);
					else
						return (- compareCode(p1, p2));
				}
				
				// Returns the integer value of a cell, or Long.MIN_VALUE when it is not a plain
				// integer, so such values sort before all numbers.
				private long parseIntOrMin(Object o)
				{
					try
					{
						// For example, "12" gives 12, while "" or "1.5" give Long.MIN_VALUE; the
						// long return type lets that value lie below every int.
						return Integer.parseInt(o.toString());
					} catch (NumberFormatException e)
					{
						return Long.MIN_VALUE;
					}
				}

				// Compares two cell values by the column's type and returns -1, 0 or 1. Any
				// exception during comparison, such as a failed cast, is
				// logged and the pair counts as equal.
				private int compareCode(Object o1, Object o2)
				{
					try
					{
						if (o1 == null && o2 == null)
						{
							return 0;
						}
						if (o1 == null) { // Define null less than everything.
							return -1;
						}
						else if (o2 == null) {
							return 1;
						}
		
						// Integer columns compare as numbers, so "9" sorts before "10", the
						// reverse of their string order.
						if (type == ((integerClass != null) ?
							integerClass :
							(integerClass = getClassForString("java.lang.Integer")))) 
						{
							if(o1 == null) 
								o1 = "-1";
							if(o2 == null) 
								o2 = "-1";
							// Values that are not plain integers sort before all numbers and
							// equal to each other.
							long d1 = parseIntOrMin(o1);
							long d2 = parseIntOrMin(o2);
							if(d1 < d2)
								return -1;
							else if(d1 > d2)
								return 1;
							else
								return 0;
						}
						else if (type == ((dateClass != null) ?
								dateClass :
								(dateClass = getClassForString("java.util.Date")))) 
						{
				            // The default locale's date-time format is used, so values must be
				            // written in that format to be ordered by time.
				            DateFormat df = DateFormat.getDateTimeInstance();
				            long n1 = 0, n2 = 0;
				            Date d1, d2;
							try
							{
								d1 = df.parse(o1.toString());
								n1 = d1.getTime();
							} catch( Exception e)
							{
								// unparsable dates sort as 0
				            }
							try
							{
								d2 = df.parse(o2.toString());
								n2 = d2.getTime();
							} catch( Exception e)
							{
								// unparsable dates sort as 0
				            }
			                if(n1 < n2)
			                    return -1;
			                if(n1 > n2)
			                    return 1;
			                else
			                    return 0;
						}
						else if (type == ((stringClass != null) ?
							stringClass :
							(stringClass = getClassForString("java.lang.String"))))
						{	
							// String columns compare by character code through compareTo, so
							// uppercase letters sort before lowercase ones, and the result is
							// reduced to -1, 0 or 1.
							String s1 = (String)o1;
							String s2 = (String)o2;
							int result = s1.compareTo(s2);
		
							if (result < 0)
								return -1;
							else if (result > 0)
								return 1;
							else
								return 0;
						}
						else if (type == ((booleanClass != null) ?
							booleanClass :
							(booleanClass = getClassForString("java.lang.Boolean")))) 
						{
							// Boolean values order false before true.
							boolean b1 = (Boolean)o1;
							boolean b2 = (Boolean)o2;
							if (b1 == b2)
								return 0;
							if (b1)
								return 1;
							else
								return -1;
						}
						else
						{
							// Any other type falls back to comparing the text forms of the two
							// values.
							String s1 = o1.toString();
							String s2 = o2.toString();
							
							int result = s1.compareTo(s2);
		
							if (result < 0)
								return -1;
							else if (result > 0)
								return 1;
							else
								return 0;
						}
					} catch(Exception e)
					{
					    Log.debug(e);
					}
					return 0;
				}
			}
		);
	}

}
