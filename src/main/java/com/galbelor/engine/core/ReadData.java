package com.galbelor.engine.core;

import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RecursiveList;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

/**
 * contains static methods to return task data from its properties file.
 */

public class ReadData {

    public static final String DATA_FORMAT = "DATA_FORMAT";
    public static final String TASK_DATA_FORMAT_7 = "TASK_DATA_FORMAT_7";
    public static final String SCHEDULE_DATA_FORMAT_7 = "SCHEDULE_DATA_FORMAT_7";

    /**
     * @param path properties file path
     * @param par  property key
     * @return the property value, or an empty string if unavailable
     */

    public static String getPar(String path, String par) {
        try {
            File f = new File(path);

            /**
             * Attempt to read Parameter into String
             */
            if (f.isDirectory())
                return "";

            // A missing file is created empty, so the key is reported as absent and later reads
            // find the file.
            if (!f.exists())
                if (f.createNewFile())
                    return "";
            // load properties and look up the requested key
            Properties props = UtilityMethods.loadProperties(path);
            // Any failure to load, including a thrown exception, yields an empty string rather
            // than null.
            if (props == null)
                return "";

            String returnValue;
            returnValue = props.getProperty(par, "");

            return returnValue;

        } catch (Exception e) {
            Log.debug(e);
            return "";
        }
    }

    /**
     * @param taskPath task file path
     * @return task parameter list
     */

    public static String[] getTaskParameters(String taskPath) {

        // Exactly 51 entries are read; Task.PARAMETERS must hold at least 51 keys or the lookup
        // throws and null is returned.
        String par[] = new String[51];
        try {

            Properties props = UtilityMethods.loadProperties(taskPath);

            for (int i = 0; i < par.length; i++) {
                String key = Task.PARAMETERS[i];
                // Keys absent from the file become empty strings, so callers get no null elements,
                // only a null array on failure.
                par[i] = props.getProperty(key, "");
            }
        } catch (Exception e) {
            Log.debug(e);
            return null;
        }
        return par;
    }

    /**
     * @returns a Vector<File> containing all schedule files
     */

    public static Vector<File> getScheduleFiles() {

        try {
            File dir = new File(Paths.SCHEDULES_FOLDER);
            RecursiveList rl = new RecursiveList();
            rl.listFiles(dir);
            Vector<File> fileList = rl.getFileList();
            // remove files that are not valid schedule data
            for (int i = (fileList.size() - 1); i >= 0; i--) {
                File f = fileList.get(i);
                Properties prop = UtilityMethods.loadProperties(f.getPath());
                // A file with no DATA_FORMAT key reads as an empty string and is dropped like any
                // other mismatch.
                if (!prop.getProperty(DATA_FORMAT, "").equals(SCHEDULE_DATA_FORMAT_7)) {
                    fileList.remove(i);
                    String name = f.getName();
                    // Files whose name contains ".properties" are only left out of the result;
                    // other mismatching files are moved to the temp folder, or kept in place if
                    // the rename fails.
                    if (name.indexOf(".properties") == -1) {
                        // The millisecond suffix keeps a moved file from colliding with an earlier
                        // file of the same name in the temp folder.
                        String ext = "_" + Long.toString(System.currentTimeMillis());
                        File temp = new File(Paths.TEMP_FOLDER, name + ext);
                        if (f.renameTo(temp))
                            Log.log(Log.debug, "Moved file with incorrect schedule data format to temp folder: " + temp.getPath());
                        else {
                            Log.log(Log.debug, "Could not move file with incorrect schedule data format: " + f.getPath());
                        }
                    }
                }
            }
            return fileList;
        } catch (Exception e) {
            Log.debug(e);
            // On failure an empty list is returned, so callers can iterate without a null check.
            return new Vector<File>();
        }
    }

    /**
     * @returns a Vector<File> containing all task files
     */

    public static Vector<File> getTaskFiles() {
        try {
            File dir = new File(Paths.TASKS_FOLDER);
            RecursiveList rl = new RecursiveList();
            rl.listFiles(dir);
            Vector<File> fileList = rl.getFileList();
            // remove files that are not valid task data
            for (int i = (fileList.size() - 1); i >= 0; i--) {
                File f = fileList.get(i);
                Properties prop = UtilityMethods.loadProperties(f.getPath());
                if (!prop.getProperty(DATA_FORMAT, "").equals(TASK_DATA_FORMAT_7)) {
                    fileList.remove(i);
                    String name = f.getName();
                    if (name.indexOf(".properties") == -1) {
                        String ext = "_" + Long.toString(System.currentTimeMillis());
                        File temp = new File(Paths.TEMP_FOLDER, name + ext);
                        if (f.renameTo(temp))
                            Log.log(Log.debug, "Moved file with incorrect task data format to temp folder: " + temp.getPath());
                        else {
                            Log.log(Log.debug, "Could not move file with incorrect task data format: " + f.getPath());
                        }
                    }
                }
            }
            return fileList;
        } catch (Exception e) {
            Log.debug(e);
            return new Vector<File>();
        }
    }

    /**
     * @returns taskFilepath
     */

    public static String getTaskFilepath(String taskTitle) {
        try {
            File dir = new File(Paths.TASKS_FOLDER);
            RecursiveList rl = new RecursiveList();
            rl.listFiles(dir);
            Vector<?> fileList = rl.getFileList();

            // The first file whose name equals the title wins; a same-named file in a subfolder
            // may shadow another depending on listing order.
            for (int i = 0; i < fileList.size(); i++) {
                String name = ((File) fileList.get(i)).getName();
                if (name.equals(taskTitle))
                    return ((File) fileList.get(i)).getPath();
            }
            // filepath not found
            return "";

        } catch (Exception e) {
            Log.debug(e);
            return "";
        }
    }

    /**
     * @returns schedule Filepath
     */

    public static String getScheduleFilepath(String taskTitle) {
        try {
            File dir = new File(Paths.SCHEDULES_FOLDER);
            RecursiveList rl = new RecursiveList();
            rl.listFiles(dir);
            Vector<?> fileList = rl.getFileList();

            // Matching is on the bare file name, so the title must include any extension the file
            // has.
            for (int i = 0; i < fileList.size(); i++) {
                String name = ((File) fileList.get(i)).getName();
                if (name.equals(taskTitle))
                    return ((File) fileList.get(i)).getPath();
            }
            // filepath not found
            return "";

        } catch (Exception e) {
            Log.debug(e);
            return "";
        }
    }
}
