/*
 * Swing table model that lists a directory's subfolders and task files, one row per entry, with
 * seven columns of icon, type, title, comment, exit code, last run and run duration. Building the
 * model or calling setDirectory fills children through setValidChildren, which also moves task
 * files of another data format to the temp folder. It then sorts children by the column and order
 * stored in the task pane settings file. getValueAt joins directory with a child name and hands
 * the File to getObject, and the sort comparator calls the same getObject, so sorting and display
 * use the same values.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Schedule;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.utils.Images;

import java.io.File;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public class TaskTableDirectoryModel extends DefaultTableModel
{
	private static final long serialVersionUID = 1L;
	protected File directory;
	/**
	 * Entry names relative to directory, kept in sorted order so that a row index maps straight to
	 * a sorted entry; null means no directory is shown.
	 */
	protected Vector<String> children;
	/**
	 * Cached size of children, set after each refill; getRowCount reports it instead of asking
	 * children.
	 */
	protected int rowCount;
	protected Object dirIcon;
	protected Object fileIcon;
	
	/**
	 * Header texts; their order matches the column cases in getObject and the column numbers
	 * picked in the sort comparator.
	 */
	public static String[] displayedTaskTableColumns = 
		{
		"Type", 
		Messages.getString("Task.TASK_TYPE"),
		Messages.getString("Task.TASK_TITLE"),
		Messages.getString("Task.COMMENT"),
		Messages.getString(Schedule.EXIT_CODE),
		Messages.getString(Schedule.LAST_RUN),
		Messages.getString(Schedule.RUN_DURATION)
		};

	/**
	 * Loads only the icons; directory and children stay null, so the table has no rows and no
	 * columns until setDirectory is called.
	 */
	public TaskTableDirectoryModel()
	{
		init();
	}

	/**
	 * Same fill, count and sort steps as setDirectory, but without firing a change event, since no
	 * view is attached yet.
	 */
	public TaskTableDirectoryModel(File dir)
	{
		try
		{
			init();
			directory = dir;
			children = new Vector<String>();
			setValidChildren();
			rowCount = children.size();
			sortList();
		}
		catch(RuntimeException e)
		{
			Log.debug(e);
		}
	}
	
	protected void init()
	{
		try
		{
			// dirIcon is what column 0 shows for folders.
			dirIcon = Images.DIR16;
			fileIcon = Images.FILE16;
		}
		catch(RuntimeException e)
		{
			Log.debug(e);
		}
	}

	/**
	 * A null dir empties the model; either way the change event follows, so views reread both rows
	 * and columns, because the column count also depends on children being null.
	 */
	public void setDirectory(File dir)
	{
		try
		{
			if (dir!=null)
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
		catch(RuntimeException e)
		{
			Log.debug(e);
		}
	}
	
	// check for valid child files and move invalid files to the temp folder
	private void setValidChildren()
	{
		// File.list returns null when the path is not a readable directory, and the model then
		// stays empty.
		String[] names = directory.list();
		if (names == null)
			return;
		for (int i=0; i<names.length; i++)
		{
			File childFile = new File(directory, names[i]);   
			// Folders are listed without checking any properties file.
			if (childFile.isDirectory())
				children.add(names[i]);  // add all folders to children
			else
			{
				// check properties file for current DATA_FORMAT
				Properties prop = UtilityMethods.loadProperties(childFile.getPath());
				// Files whose properties cannot be loaded are neither listed nor moved.
				if (prop != null)
				{
					String format = prop.getProperty("DATA_FORMAT", ""); 
				
					if (format.equals("TASK_DATA_FORMAT_7"))
					{
						if (names[i].indexOf(".properties") == -1)   // skip .properties files
							children.add(names[i]);
					}
					else   // incorrect format or null - send it to temp folder, or keep it unlisted
					{
						String name = names[i];
						if (name.indexOf(".properties") == -1)   // do not move .properties files
						{
							// The millisecond suffix keeps repeated moves of the same name from
							// colliding, so task "abc" becomes "abc_" followed by the current
							// time.
							String ext = "_" + Long.toString(System.currentTimeMillis());
							File temp = new File(Paths.TEMP_FOLDER, name + ext);
							// If the rename fails, the file stays in the directory but is still
							// left out of the list.
							if ( childFile.renameTo(temp) )
								Log.log(Log.debug, "Moved file with incorrect task data format to temp folder: " + temp.getPath());
							else
							{
								Log.log(Log.debug, "Could not move file with incorrect task data format: " + childFile.getPath());
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Rereads the settings file on each call; a missing file, an absent key or an exception all
	 * give the ascending key, and any other stored value sorts descending.
	 */
	public static String getSortOrder()
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.TASK_PANE_SETTINGS_FILEPATH, null);
			if (props == null)
				return "VariablesTask.ASCENDING_ORDER";
			else
				return props.getProperty(DirectorySortWindow.sortOrderKey, "VariablesTask.ASCENDING_ORDER");
		}
		catch (Exception e)
		{
			Log.debug(e);
			return "VariablesTask.ASCENDING_ORDER";
		}		
	}
	
	/**
	 * Returns a column key that the comparator matches against the task and schedule keys, with
	 * the title key as the fallback.
	 */
	public static String getSortColumn()
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.TASK_PANE_SETTINGS_FILEPATH, null);
			if (props == null)
				return "Task.TASK_TITLE";
			else
			{
				return props.getProperty(DirectorySortWindow.sortColumnKey, "Task.TASK_TITLE");
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
			return "Task.TASK_TITLE";
		}
	}	
		
	public int getRowCount()
	{
		return (children!=null? rowCount : 0);
	}

	public int getColumnCount()
	{
		// With no directory the model reports zero columns as well as zero rows.
		return (children!=null? displayedTaskTableColumns.length : 0);
	}

	public Object getValueAt(int row, int column)
	{
		if (directory!=null && children!=null)
		{
			// The row indexes the sorted children, so the displayed order is the sort order.
			File fileSysEntity = new File(directory, children.get(row).toString());
			return getObject ( fileSysEntity, column);
		}
		return null;
	}

	/**
	 * Returns a column's value for one entry; values can come from task files, task variables or,
	 * in live update mode, a query to the engine on each call.
	 */
	public Object getObject ( File fileSysEntity, int column)
	{
		switch(column)
		{
		case 0:
			if(fileSysEntity.isFile())
			{
				String taskType = ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TYPE");
				String taskTitle = fileSysEntity.getName();
				// While live update is on, a task the engine reports as running shows the running
				// icon instead of its type icon.
				if (TaskPane.isLiveUpdate())
				{
					String running = EngineLauncher.getEngineReply ( "IS_TASK_RUNNING^" + taskTitle);
					if (running.equals("true"))
						return Images.RUN24_2;
					else
						return Images.getImageIcon(taskType);
				}
				else
					return Images.getImageIcon(taskType);
			}
			else
				return dirIcon;
		case 1:
			if(fileSysEntity.isDirectory())
				return "- Task Folder -";
			else
			{
				String taskTypeNT = ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TYPE");
				return Messages.getString(taskTypeNT);
			}
		// Columns 2 and 3 hold the entry name and the comment; a folder's comment comes from a
		// properties file inside it named after the folder, so folder "Daily" reads
		// Daily/Daily.properties.
		case 2:
			return fileSysEntity.getName();  // task name
		case 3:
			if(fileSysEntity.isDirectory())
			{
				File folderProps = new File(fileSysEntity, fileSysEntity.getName() + ".properties");
				return ReadData.getPar(folderProps.getPath(), "Task.COMMENT");
			}
			else
				return ReadData.getPar(fileSysEntity.getPath(), "Task.COMMENT");  // task comment
		case 4:  // exit code
			String taskTitle = fileSysEntity.getName();
			String varKey = taskTitle + "::ExitCode";
			String exitCode = GetVariables.getTaskVariableValue(varKey);  // read exit code from the task's variable store
			// A running task shows exit code "0" regardless of the stored value; this check uses
			// Task.isTaskRunning, not the engine query.
			if (Task.isTaskRunning(taskTitle) )
				exitCode = "0";  // task is running
			return exitCode;
		case 5:  // last run
			taskTitle = fileSysEntity.getName();
			varKey = taskTitle + "::LastRunStartTime";
			String lastRun = GetVariables.getTaskVariableValue(varKey);  // read last run start time from the task's variable store
			return lastRun;		
		case 6:  // run duration
			taskTitle = fileSysEntity.getName();
			varKey = taskTitle + "::LastRunRunTime";
			String lastRunDuration = GetVariables.getTaskVariableValue(varKey);  // read last run duration from the task's variable store
			lastRunDuration = getFormattedRunDuration(lastRunDuration);
			// In live update mode a running task shows duration "0".
			if (TaskPane.isLiveUpdate())
			{
				String running = EngineLauncher.getEngineReply ( "IS_TASK_RUNNING^" + taskTitle);
				if (running.equals("true"))
					lastRunDuration = "0";
			}
			return lastRunDuration;		
		default:
			return "";
		}
	}
	
	/**
	 * Turns milliseconds into text: 125000 gives 125 s, so 2 min with 5 left, "2 min, 5 s"; 45000
	 * gives "45 s". A value that is not an int, null included, gives "0".
	 */
	private String getFormattedRunDuration(String lastRunDuration)
	{
		try
		{
			int time = Integer.parseInt(lastRunDuration);
			int seconds =  time/1000;  // milliseconds to seconds
			int minutes = seconds/60;
			String out = "";
			if (minutes > 0)
			{
				int extraSeconds = seconds - minutes*60;
				out += Integer.toString(minutes) + " min, " + extraSeconds + " s";
			}
			else
				out += Integer.toString(seconds) + " s";
			
			return out;
		}
		catch (NumberFormatException e)
		{
			return "0";
		}
	}


	// convert displayed run duration text back to seconds for sorting
	private String getRunDurationSeconds(String formatted)
	{
		String[] parts = formatted.replace(" min,", "").replace(" s", "").trim().split(" +");
		if (parts.length == 2)
			return Integer.toString(Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]));
		return parts[0];
	}

	public String getColumnName(int column)
	{
		switch(column)
		{
		case 0: return displayedTaskTableColumns[0];
		case 1: return displayedTaskTableColumns[1];
		case 2: return displayedTaskTableColumns[2];
		case 3: return displayedTaskTableColumns[3];
		case 4: return displayedTaskTableColumns[4];
		case 5: return displayedTaskTableColumns[5];
		case 6: return displayedTaskTableColumns[6];
		default: return "unknown";
		}
	}

	/**
	 * Declaring ImageIcon for column 0 makes JTable draw the icon instead of its text.
	 */
	public Class getColumnClass(int column)
	{
		if (column == 0)
			return new ImageIcon().getClass();
		else
			return super.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int col)
	{
		// The table is read-only; every cell refuses editing.
		return false;
	}
	
	// sort table according to column type
	private void sortList()
	  {
	    // compare entitities according to column type
	    Collections.sort (children, new Comparator()
	       {
	    	// Read once when the comparator is created, so the whole sort uses one column and one
	    	// order.
	    	String sortColumn = getSortColumn();
	    	String sortOrder = getSortOrder();
	    	
	    	private Class type = null;
			public int compare (Object o1, Object o2)
	         {
	           int col = 0;
	           type = String.class;  // default
	           if ( sortColumn.equals("Task.TASK_TYPE") )
	           {
	        	   type = String.class;
		           col = 1;
	           }
	           else if ( sortColumn.equals("Task.TASK_TITLE") )
	           {
	        	   type = String.class;
		           col = 2;
	           }
	           else if ( sortColumn.equals("Task.COMMENT") )
	           {
	        	   type = String.class;
		           col = 3;
	           }
	           else if ( sortColumn.equals(Schedule.EXIT_CODE) )
	           {
	        	   type = Integer.class;
		           col = 4;
	           }
	           else if ( sortColumn.equals(Schedule.LAST_RUN) )
	           {
	        	   type = Date.class;
		           col = 5;
	           }
	           else if ( sortColumn.equals(Schedule.RUN_DURATION) )
	           {
	        	   type = Integer.class;
		           col = 6;
	           }
	           
	           File file1 = new File(directory, o1.toString());
	           File file2 = new File(directory, o2.toString());
	            
	           Object p1 = getObject(file1, col);  // get displayed value in table
	           Object p2 = getObject(file2, col);
	           // Duration text is converted back to seconds so the numeric compare works; "2 min,
	           // 5 s" does not parse as an int.
	           if (col == 6)
	           {
	        	   p1 = getRunDurationSeconds(p1.toString());
	        	   p2 = getRunDurationSeconds(p2.toString());
	           }
	           // Any order string other than the ascending key reverses the result.
	           if ( sortOrder.equals("VariablesTask.ASCENDING_ORDER") )
	              return compareCode (p1, p2);
	           else
	              return -compareCode (p1, p2);
	         }
	       
	       private int compareCode (Object o1, Object o2)
	         {
	             try
	                {
	                  // Nulls come first in ascending order and last in descending order.
	                  if (o1 == null && o2 == null)
	                    return 0;
	                  else if (o1 == null)  // Define null less than everything.
	                    return -1;
	                  else if (o2 == null)
	                    return 1;
	 
	                  if (type == Integer.class)
	                    {
	                      long d1, d2;  // values that are not plain integers sort before all numbers
	                      try { d1 = Integer.parseInt(o1.toString()); } catch (Exception ex) { d1 = Long.MIN_VALUE; }
	                      try { d2 = Integer.parseInt(o2.toString()); } catch (Exception ex) { d2 = Long.MIN_VALUE; }
	 
	                      if (d1 < d2)
	                        return -1;
	                      else if (d1 > d2)
	                        return 1;
	                      else
	                        return 0;
	                    }
	                  else if (type == Date.class)
	                    {
	                      // Parses with the default locale's date-time format; a value it cannot
	                      // parse counts as 0, so all such values tie before any parsed date.
	                      DateFormat df = DateFormat.getDateTimeInstance();
	                      long n1, n2;
	 
	                      try
	                         {
	                           Date d1 = df.parse(o1.toString());
	                           n1 = d1.getTime();
	                         }
	                      catch (Exception ex)
	                         {
	                           n1 = 0;
	                         }
	 
	                      try
	                         {
	                           Date d2 = df.parse(o2.toString());
	                           n2 = d2.getTime();
	                         }
	                      catch (Exception ex)
	                         {
	                           n2 = 0;
	                         }
	 
	                      if (n1 < n2)
	                        return -1;
	                      else if (n1 > n2)
	                        return 1;
	                      else
	                        return 0;
	                    }
	                  else if (type == String.class)
	                    {
	                      // Columns 1 to 3 return strings from getObject, so the cast holds for
	                      // them.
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
	                  else if (type == Boolean.class)
	                    {
	                      boolean b1 = ((Boolean)o1).booleanValue();
	                      boolean b2 = ((Boolean)o2).booleanValue();
	 
	                      if (b1 == b2)
	                        return 0;
	                      else if (b1)
	                        return 1;
	                      else
	                        return -1;
	                    }
	                  else  // Don't know about this compare
	                    {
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
	             }
	           catch (Exception ex)  // Conversion problem, just do default compare
	             {
	               Log.debug(ex);
	             }
	           return 0;
	         }
	         }
	      );
	  }
}
