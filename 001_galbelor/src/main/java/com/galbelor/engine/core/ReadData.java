package com.galbelor.engine.core;

import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RecursiveList;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

/**
 * This class allows the user to access information stored within the engine
 */
public class ReadData
{
    public final static String DATA_FORMAT = "DATA_FORMAT"; //$NON-NLS-1$

    public final static String TASK_DATA_FORMAT_7 = "TASK_DATA_FORMAT_7"; //$NON-NLS-1$

    public final static String SCHEDULE_DATA_FORMAT_7 = "SCHEDULE_DATA_FORMAT_7"; //$NON-NLS-1$

    /**
     * Method to get String contained in a specific property field
     */
    public static String getPar(String path, String par)
    {
        try
        {
            File f = new File(path);

            /* Checks whether the file is a directory or not */
            if (f.isDirectory())
            {
                return ""; //$NON-NLS-1$
            }

            /* Checks whether the file actually exists or needs to be created */
            if (!f.exists() && f.createNewFile())
            {
                return ""; //$NON-NLS-1$
            }

            Properties props = UtilityMethods.loadProperties(path);

            // Any failure to load, including an unreadable file, yields "" rather than null, so
            // callers cannot tell a missing key from a missing file.
            if (props == null)
            {
                return ""; //$NON-NLS-1$
            }

            return props.getProperty(par, ""); //$NON-NLS-1$
        }
        catch (Exception e)
        {
            Log.debug(e);
        }

        return ""; //$NON-NLS-1$
    }

    /**
     * Method to get an array of task parameters stored at a given filepath
     * 
     * @param taskPath
     * @return Array of task parameters
     */
    public static String[] getTaskParameters(String taskPath)
    {
        // Sized to 51 slots; Task.PARAMETERS must hold at least 51 keys or the loop throws and the
        // method returns null instead of an array.
        String par[] = new String[51];

        try
        {
            Properties props = UtilityMethods.loadProperties(taskPath);

            for (int i = 0; i < par.length; i++)
            {
                String key = Task.PARAMETERS[i];

                // Missing keys come back as empty strings, so callers never see null entries in a
                // returned array.
                par[i] = props.getProperty(key, ""); //$NON-NLS-1$
            }

            return par;
        }
        catch (Exception e)
        {
            Log.debug(e);
        }

        return null;
    }

    /**
     * Method to get a Vector of File objects that correspond to each Schedules folder file
     * 
     * @return Vector of File objects that correspond to each Schedule folder file
     */
    public static Vector getScheduleFiles()
    {
        try
        {
            File dir = new File(Paths.SCHEDULES_FOLDER);

            RecursiveList rl = new RecursiveList();

            rl.listFiles(dir);

            Vector fileList = rl.getFileList();

            // Walks backwards so that removing entry i does not shift the indices still to be
            // visited.
            for (int i = fileList.size() - 1; i >= 0; i--)
            {
                File f = (File)fileList.get(i);

                Properties prop = UtilityMethods.loadProperties(f.getPath());

                // Only files marked with the current schedule format stay in the returned list;
                // every other file is removed from it.
                if (prop.getProperty(DATA_FORMAT, "").equals(SCHEDULE_DATA_FORMAT_7))
                {
                    continue;
                }

                // remove from schedule list and move into the temp folder (or delete) for later handling
                fileList.remove(i);

                String name = f.getName();

                // Files whose name contains ".properties" are dropped from the list but left where
                // they are on disk.
                if (name.indexOf(".properties") != -1)
                {
                    continue;
                }

                // The millisecond timestamp suffix keeps repeated moves of a same-named file from
                // colliding in the temp folder.
                String ext = "_" + Long.toString(System.currentTimeMillis());

                File temp = new File(Paths.TEMP_FOLDER, name + ext);

                if (f.renameTo(temp))
                {
                    Log.log(Log.debug, "Moved file with incorrect schedule data format to temp folder: " + temp.getPath());
                }
                else
                {
                    // If the rename fails, for example across file systems, the file is deleted
                    // outright.
                    f.delete();

                    Log.log(Log.debug, "Deleted file with incorrect schedule data format: " + f.getPath());
                }
            }

            // Any exception part-way through returns an empty Vector, even if some files were
            // already moved.
            return fileList;
        }
        catch (Exception e)
        {
            Log.debug(e);
        }

        return new Vector();
    }

    /**
     * Method to get a Vector of File objects that correspond to each Tasks folder file
     * 
     * @return Vector of File objects that correspond to each Tasks folder file
     */
    public static Vector getTaskFiles()
    {
        try
        {
            File dir = new File(Paths.TASKS_FOLDER);

            RecursiveList rl = new RecursiveList();

            rl.listFiles(dir);

            Vector fileList = rl.getFileList();

            for (int i = fileList.size() - 1; i >= 0; i--)
            {
                File f = (File)fileList.get(i);

                Properties prop = UtilityMethods.loadProperties(f.getPath());

                // Same rule as for schedules: only files marked with the current task format are
                // kept.
                if (prop.getProperty(DATA_FORMAT, "").equals(TASK_DATA_FORMAT_7))
                {
                    continue;
                }

                // remove from task list and move into the temp folder (or delete) for later handling
                fileList.remove(i);

                String name = f.getName();

                if (name.indexOf(".properties") != -1)
                {
                    continue;
                }

                String ext = "_" + Long.toString(System.currentTimeMillis());

                File temp = new File(Paths.TEMP_FOLDER, name + ext);

                if (f.renameTo(temp))
                {
                    Log.log(Log.debug, "Moved file with incorrect task data format to temp folder: " + temp.getPath());
                }
                else
                {
                    f.delete();

                    Log.log(Log.debug, "Deleted file with incorrect task data format: " + f.getPath());
                }
            }

            return fileList; // return the fileList remaining
        }
        catch (Exception e)
        {
            Log.debug(e);
        }

        return new Vector();
    }

    /**
     * Method to get the Properties filepath of a task when given the title
     * 
     * @param taskTitle
     * @return The filepath of the Task Properties file
     */
    public static String getTaskFilepath(String taskTitle)
    {
        try
        {
            File dir = new File(Paths.TASKS_FOLDER);

            RecursiveList rl = new RecursiveList();

            rl.listFiles(dir);

            Vector fileList = rl.getFileList();

            // Returns the first file with a matching name anywhere under the folder tree; later
            // duplicates in subfolders are never reached.
            for (int i = 0; i < fileList.size(); i++)
            {
                String name = ((File)fileList.get(i)).getName();

                if (name.equals(taskTitle))
                {
                    return ((File)fileList.get(i)).getPath();
                }
            }

            // An empty string means not found; callers check the result with File.isFile().
            return "";
        }
        catch (Exception e)
        {
            Log.debug(e);
        }

        return "";
    }

    /**
     * Method to get the Properties filepath of a schedule when given the title
     * 
     * @param taskTitle
     * @return The filepath of the Schedule Properties file
     */
    public static String getScheduleFilepath(String taskTitle)
    {
        try
        {
            File dir = new File(Paths.SCHEDULES_FOLDER);

            RecursiveList rl = new RecursiveList();

            rl.listFiles(dir);

            Vector fileList = rl.getFileList();

            for (int i = 0; i < fileList.size(); i++)
            {
                String name = ((File)fileList.get(i)).getName();

                if (name.equals(taskTitle))
                {
                    return ((File)fileList.get(i)).getPath();
                }
            }

            return "";
        }
        catch (Exception e)
        {
            Log.debug(e);
        }

        return "";
    }
}
