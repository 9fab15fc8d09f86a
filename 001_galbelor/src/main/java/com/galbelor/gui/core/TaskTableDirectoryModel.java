/*
 * Lists one directory as a read-only Swing table of task files and sub directories, with seven
 * columns: icon, type, title, comment, exit code, last run and run duration. Opening a directory,
 * through the constructor or setDirectory, scans it into the children vector of names, caches that
 * vector's size in rowCount and sorts the names by the column and order saved in the task pane
 * settings file. Cell values are never stored: getValueAt rebuilds a File from directory and a
 * child name, and getObject reads the task file, task variables or the engine each time. The sort
 * comparator calls getObject as well, so each comparison can read files and query the engine.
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
import com.galbelor.gui.MessagesGui;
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

/**
 * The class implements the model of task title directory.
 */
public class TaskTableDirectoryModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;
	
	/** The directory for display */
	protected File directory;
    
    /** The children of directory (valid with task data format 7 files and sub directories) */
    protected Vector children;
    
    /** The row count */
    protected int rowCount;
    
    /** The sub-directory icon */
    protected Object dirIcon;
    
    /** The file icon */
    protected Object fileIcon;
    
    /** The column titles */
    public static String[] displayedTaskTableColumns = new String[] {
    	"Type", //$NON-NLS-1$
    	Messages.getString("Task.TASK_TYPE"), //$NON-NLS-1$
    	Messages.getString("Task.TASK_TITLE"), //$NON-NLS-1$
    	Messages.getString("Task.COMMENT"), //$NON-NLS-1$
    	Messages.getString(Schedule.EXIT_CODE),
    	Messages.getString(Schedule.LAST_RUN),
    	Messages.getString(Schedule.RUN_DURATION)
    }; 
    
    /**
     * Creates the new empty model.
     */
    public TaskTableDirectoryModel() {
        super(); 
        
        // With no directory, children stays null, so getRowCount and getColumnCount both report 0
        // until setDirectory is called.
        init();
    }
    
    /**
     * Creates the new model of table of task title directory.
     * @param dir directory for display
     */
    public TaskTableDirectoryModel(File dir) {        
        try {
    		init();
    	
            // A RuntimeException from any of these steps is only logged and leaves the fields as
            // far as they were set, with no change event fired.
            directory = dir;
            children = new Vector();
            setValidChildren();
            // getRowCount returns this cached value rather than children.size(), so it must be
            // reset every time children is replaced; sorting afterwards does not change the count.
            rowCount = children.size(); 
            sortList();
        } catch (RuntimeException e) {
            Log.debug(e);
        }
    }
    
    /**
     * Initialization of model.
     */
    protected void init() {
        try {
    		dirIcon = Images.DIR16;   
    		fileIcon = Images.FILE16;           
        } catch (RuntimeException e) {
            Log.debug(e);
        }
    }
    
    /**
     * Sets the current directory for display.
     * @param dir directory
     */
    public void setDirectory(File dir) {
        try {
            // A null directory clears the model instead of listing, giving an empty table with no
            // columns.
            if (dir != null) {
                directory = dir;
                children = new Vector();
                setValidChildren();
                rowCount = children.size(); 
                sortList();            
            } else {
                directory = null;
                children = null;
                rowCount = 0;            
            }
            // Fired after both branches so attached tables reread row count, columns and cells; an
            // exception above skips it.
            fireTableDataChanged();
        } catch (RuntimeException e) {
            Log.debug(e);
        }
    }
    
    /**
     * Reads children from file sys and 
     * stores its in vector.
     */
    private void setValidChildren() {
        // Each entry is kept only if it is a sub directory or a file whose DATA_FORMAT property is
        // TASK_DATA_FORMAT_7. Other files are removed from the folder, so listing a directory has
        // side effects on disk. If the directory cannot be listed, list() returns null and no
        // entry is listed.
        String[] names = directory.list();        
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            File childFile = new File(directory, names[i]);
            // Sub directories are listed without any check of their contents.
            if (childFile.isDirectory()) {
                children.add(names[i]);
            } else {
            	     // When loadProperties returns null the file is neither listed nor moved.
            	     Properties prop = UtilityMethods.loadProperties(childFile.getPath());
            	     if (prop != null) {
                     // A file without a DATA_FORMAT key gets the empty default and so counts as a
                     // wrong format.
                     String format = prop.getProperty("DATA_FORMAT", ""); //$NON-NLS-1$ //$NON-NLS-2$
                     if (format.equals("TASK_DATA_FORMAT_7")) { //$NON-NLS-1$
                         children.add(names[i]);
                     } else {
                         // task folder.properties (properties of all tasks in folder) excluding !
                         String name = names[i];
                         // Any name containing ".properties" is skipped and left in place; folder
                         // comments are read from such a file in column 3.
                         if (name.indexOf(".properties") == -1) { //$NON-NLS-1$
                            // The suffix keeps moved names apart, e.g. "a.txt" moved at
                            // millisecond 12345 becomes "a.txt_12345" in the temp folder.
                            String ext = new StringBuffer("_").append(Long.toString(System.currentTimeMillis())).toString(); //$NON-NLS-1$
                            File temp = new File(Paths.TEMP_FOLDER, new StringBuffer(name).append(ext).toString());
                            // When the rename to the temp folder fails, the file is deleted
                            // instead.
                            if (childFile.renameTo(temp)) {
                                Log.log(Log.debug, new StringBuffer("Moved file with incorrect task data format to temp folder: ") //$NON-NLS-1$
                                    .append(temp.getPath()).toString());
                            } else {
                            	    childFile.delete();
                                Log.log(Log.debug, new StringBuffer("Deleted file with incorrect task data format: ") //$NON-NLS-1$
                                    .append(childFile.getPath()).toString());                                
                            }
                         }
                     }
            	     }
            }  
        }
    }
    
    /**
     * Returns current sort order.
     * @return current sort order key
     */
    public static String getSortOrder() {
    	    // The settings file is read on every call; a null result, a missing key or any
    	    // exception all yield ascending order, and sortList treats every other value as
    	    // descending.
    	    try {
    	        Properties props = UtilityMethods.loadProperties(Paths.TASK_PANE_SETTINGS_FILEPATH, null);
    	        if (props == null) {
    	        	    return "VariablesTask.ASCENDING_ORDER"; //$NON-NLS-1$
    	        }
            return props.getProperty(DirectorySortWindow.sortOrderKey, "VariablesTask.ASCENDING_ORDER"); //$NON-NLS-1$
            
    	    } catch(Exception e) {
    	    	    Log.debug(e);
    	    }
    	    return "VariablesTask.ASCENDING_ORDER"; //$NON-NLS-1$
    }
    
    /**
     * Returns current sort column for sort list.
     * @return key of sort column
     */
    public static String getSortColumn() {
        // Same lookup as getSortOrder; the default title key makes sortList compare column 2.
        try {
            Properties props = UtilityMethods.loadProperties(Paths.TASK_PANE_SETTINGS_FILEPATH, null);
            if (props == null) {
                return "Task.TASK_TITLE"; //$NON-NLS-1$
            }
            return props.getProperty(DirectorySortWindow.sortColumnKey, "Task.TASK_TITLE"); //$NON-NLS-1$
            
        } catch (Exception e) {
            Log.debug(e);
        }
        return "Task.TASK_TITLE"; //$NON-NLS-1$
    }
    
    /**
     * Returns a row count.
     */
    public int getRowCount() {    	
    	   return (children != null) ? rowCount : 0;
    }
    
    /**
     * Returns a column count.
     */
    public int getColumnCount() {
    	   // Column count also drops to 0 while no directory is shown.
    	   return (children != null) ? displayedTaskTableColumns.length : 0;
    }
    
    /**
     * Returns value in cells.
     */
    public Object getValueAt(int row, int column) {
    	   // Rows index children in sorted order; a row outside 0..rowCount-1 makes Vector.get
    	   // throw.
    	   if ((directory != null) && (children != null)) {
    		   
	    	   File fileSysEntity = new File(directory, children.get(row).toString());
	    	   return getObject(fileSysEntity, column);
    	   }
	    return null;
    }
    
    /**
     * Maps a column index to the live value for one entry; shared by getValueAt and the sort
     * comparator, so both always see the same values.
     */
    public Object getObject(File fileSysEntity, int column) {
    	    switch (column) {
    	    
    	        case 0:              
    	                // Only regular files get a task icon; anything else, including an entry
    	                // removed since listing, shows the directory icon.
    	                if (fileSysEntity.isFile()) {
    		               String taskType = ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TYPE"); //$NON-NLS-1$
    		               // check for running
    		               String taskTitle = fileSysEntity.getName();
    	                   // The engine is asked with "IS_TASK_RUNNING^" plus the file name, and a
    	                   // reply of exactly "true" shows the running icon instead of the type
    	                   // icon.
    	                   String running = EngineLauncher.getEngineReply(new StringBuffer("IS_TASK_RUNNING^").append(taskTitle).toString()); //$NON-NLS-1$
    	                   if (running.equals("true")) { //$NON-NLS-1$
    				  return Images.RUN24_2;
    	                   }
                       return Images.getImageIcon(taskType);
	                } else {
	                        return dirIcon;
	                } 
    	        case 1: 
    	        	    if (fileSysEntity.isDirectory()) {
        	            return MessagesGui.getString("TaskTableDirectoryModel.taskGroup"); //$NON-NLS-1$
        	        } else {
    	                // The stored type is a message key, translated here through Messages.
    	                String taskTypeNT = ReadData.getPar(fileSysEntity.getPath(), "Task.TASK_TYPE"); //$NON-NLS-1$
    	                return Messages.getString(taskTypeNT);
    	            }     
    	        case 2: 
    	            return fileSysEntity.getName();
    	        case 3:
    	            if (fileSysEntity.isDirectory()) {
    	                // A folder's comment lives in a properties file named after the folder
    	                // inside it, e.g. folder "Backup" reads "Backup/Backup.properties".
    	                File folderProps = new File(fileSysEntity, 
    	                        new StringBuffer(fileSysEntity.getName()).append(".properties").toString()); //$NON-NLS-1$
        	            return ReadData.getPar(folderProps.getPath(), "Task.COMMENT"); //$NON-NLS-1$
        	        } else {
        	            return ReadData.getPar(fileSysEntity.getPath(), "Task.COMMENT"); //$NON-NLS-1$
        	        }               
    	            
    	        case 4: // EXIT_CODE
    	            // Task variables are keyed as title plus "::ExitCode", e.g.
    	            // "Nightly::ExitCode".
    	            String taskTitle = fileSysEntity.getName();
    	            String varKey = new StringBuffer(taskTitle).append("::ExitCode").toString(); //$NON-NLS-1$
    	            String exitCode = GetVariables.getTaskVariableValue(varKey);
    	            // Unlike columns 0 and 6, running state here comes from Task.isTaskRunning
    	            // rather than a direct engine query; while running the exit code shows "0".
    	            if (Task.isTaskRunning(taskTitle)) {
    	                exitCode = "0"; //$NON-NLS-1$
    	            }
    	            return exitCode;
    	            
    	        case 5: // LAST_RUN
    	            taskTitle = fileSysEntity.getName();
                    varKey = new StringBuffer(taskTitle).append("::LastRunStartTime").toString(); //$NON-NLS-1$
                    // Returned as stored; sorting parses it with the default date-time format.
                    String lastRun = GetVariables.getTaskVariableValue(varKey);
                    return lastRun;

    	        case 6: // RUN_DURATION
    	            taskTitle = fileSysEntity.getName();
    	            varKey = new StringBuffer(taskTitle).append("::LastRunRunTime").toString(); //$NON-NLS-1$
    	            String lastRunDuration = GetVariables.getTaskVariableValue(varKey);
    	            // check for running
    	            String running = EngineLauncher.getEngineReply(new StringBuffer("IS_TASK_RUNNING^").append(taskTitle).toString()); //$NON-NLS-1$
    	            // A running task shows a duration of "0" instead of its last run time.
    	            if (running.equals("true")) { //$NON-NLS-1$
    	                lastRunDuration = "0"; //$NON-NLS-1$
    	            }
    	            return lastRunDuration;
    	            
    	        default:
    	            // Indexes beyond 6 yield an empty string; the comparator never asks for them.
    	            return ""; //$NON-NLS-1$
                
    	    }        
    }
    
    /**
     * Indexes 0 to 6 map to the header array and anything else to "unknown".
     */
    public String getColumnName(int column) {
    	   switch (column) {
    	   
    	      case 0:
    	          return displayedTaskTableColumns[0];
    	      case 1:
    	          return displayedTaskTableColumns[1];
    	      case 2:
    	          return displayedTaskTableColumns[2];
    	      case 3:
    	          return displayedTaskTableColumns[3];
    	      case 4:
    	          return displayedTaskTableColumns[4];
    	      case 5:
    	          return displayedTaskTableColumns[5];
    	      case 6:
    	          return displayedTaskTableColumns[6];
    	      default:
    	          return "unknown"; //$NON-NLS-1$
    	   }
    }
    
    /**
     * JTable uses this method to determine the default renderer/
     * editor for each cell.
     */
    public Class getColumnClass(int column) { 
        // Reporting ImageIcon for column 0 makes JTable draw the icon instead of its text; other
        // columns use the superclass answer.
        if (column == 0) {    
           return (new ImageIcon()).getClass();
        } 
        return super.getColumnClass(column);
    } 
    
    public boolean isCellEditable(int row, int col) {
        // Every cell is read-only, whatever its row or column.
        return false;
    }
    
    /* Anonymous comparator for sorting vector */
    private void sortList()  {
        
         // Sorts the name strings in place; each comparison builds both cell values through
         // getObject.
         Collections.sort(children, new Comparator() { 
             
             /** Value type of the sort column, set in compare */
             Class type;
             // Settings are read once, when the comparator is created for this sort, not on each
             // comparison.
             String sortColumn = getSortColumn();
             String sortOrder = getSortOrder();

             // The saved column key picks the column index and the value type used by compareCode;
             // an unrecognised key leaves column 0 with type String.
             public int compare(Object o1, Object o2) {
                 Class n = String.class;
                 type = n;
                 int col = 0;
                 if (sortColumn.equals("Task.TASK_TYPE")) { //$NON-NLS-1$
                     n = String.class;
                     type = n;
                     col = 1;
                 } else if (sortColumn.equals("Task.TASK_TITLE")) { //$NON-NLS-1$
                     n = String.class;
                     type = n;
                     col = 2;
                 } else if (sortColumn.equals("Task.COMMENT")) { //$NON-NLS-1$
                     n = String.class;
                     type = n;
                     col = 3;
                 } else if (sortColumn.equals(Schedule.EXIT_CODE)) {
                     n = Integer.class;
                     type = n;
                     col = 4;
                 } else if (sortColumn.equals(Schedule.LAST_RUN)) {
                     n = Date.class;
                     type = n;
                     col = 5;
                 } else if (sortColumn.equals(Schedule.RUN_DURATION)) {
                     n = Integer.class;
                     type = n;
                     col = 6;
                 } 
                 File file1 = new File(directory, o1.toString());
                 File file2 = new File(directory, o2.toString());
                 Object p1 = getObject(file1, col);
                 Object p2 = getObject(file2, col);        
                 // Any order value other than the ascending key sorts descending by negating the
                 // result.
                 if (sortOrder.equals("VariablesTask.ASCENDING_ORDER")) { //$NON-NLS-1$
                     return compareCode(p1, p2);
                 }
                 // Negation is safe because compareCode only returns -1, 0 or 1.
                 return -(compareCode(p1, p2));                 
              } 
              
              private int compareCode(Object o1, Object o2) {
                  try {
                      // Null values sort before any non-null value, and two nulls are equal.
                      if ((o1 == null) && (o2 == null)) {
                          return 0;
                      } 
                      if (o1 == null) {
                          return -1;
                      }
                      if (o2 == null) {
                          return 1;
                      }
                      if (type == Integer.class) {
                          if (o1 == null) {
                              o1 = "-1"; //$NON-NLS-1$
                          }
                          if (o2 == null) {
                              o2 = "-1"; //$NON-NLS-1$
                          }
                          // Numeric parsing puts "2" before "10", which a string comparison would
                          // reverse; a non-numeric value throws and ends as 0 below.
                          int d1 = Integer.parseInt(o1.toString());
                          int d2 = Integer.parseInt(o2.toString());
                          if (d1 < d2) {
                              return -1;
                          } else {
                              if (d1 > d2) {
                                  return 1;
                              } else {
                                  return 0;
                              }
                          }                       
                      } else if (type == Date.class) {
                          // Uses the default locale's date-time format, matching how stored times
                          // are expected to look; e.g. an unparsable value sorts as 0, before
                          // every parsed date.
                          DateFormat df = DateFormat.getDateTimeInstance(); 
                          long n1 = 0, n2 = 0;
                          // unparsable dates are sorted as time 0
                          try {
                              Date d1 = df.parse(o1.toString());
                              n1 = d1.getTime();
                          } catch (Exception e) { }
                          try {
                              Date d2 = df.parse(o2.toString());
                              n2 = d2.getTime();
                          } catch (Exception e) { }
                          if (n1 < n2) {
                              return -1;
                          } else {
                              if (n1 > n2) {
                                  return 1;
                              } else {
                                  return 0;
                              }
                          }                       
                      } else if (type == String.class) {
                          // Plain compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                          String s1 = (String) o1;
                          String s2 = (String) o2;
                          int result = s1.compareTo(s2);
                          if (result < 0) {
                              return -1;
                          } else if(result > 0) {
                              return 1;
                          } else {
                              return 0;                              
                          }                          
                      } else if (type == Boolean.class) {   
                          // false sorts before true.
                          boolean b1 = ((Boolean) o1).booleanValue();
                          boolean b2 = ((Boolean) o2).booleanValue();
                          if (b1 == b2) {
                              return 0;
                          }
                          if (b1) {
                              return 1;
                          }
                          return -1;
                      } else {                         
                          // Any other type is ordered by the text of its toString.
                          String s1 = o1.toString();
                          String s2 = o2.toString();
                          int result = s1.compareTo(s2);
                          if (result < 0) {
                              return -1;
                          } else if (result > 0) {
                              return 1;
                          } else {
                              return 0;                              
                          }
                      }
                  } catch (Exception e) {
                      Log.debug(e);
                  }
                  // Reached only after an exception, which leaves the pair treated as equal.
                  return 0;
              }
        });
    }
    
}
