/*
 * Zips a source folder tree into a single zip file on its own thread. run hands the stored
 * parameter array to zipTask, which builds the log header and per-task log file from the title,
 * then fills the fields through loadTaskData and calls ZipFiles. ZipFiles resets the task's
 * dynamic variables, checks both folders, opens a ZipOutputStream and gives it to a ZipDirTree
 * walker that does the filtering and writing. It then reads the walker's counters to log a summary
 * and set the variables again. The outcome is returned and also kept in the public exitCode field.
 */
package com.galbelor.engine.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip folder task.
 */
public class ZipTask extends Thread {

    /**
     * Public so the code that started the thread can read the result afterwards, since run itself
     * returns nothing; zipTask sets it first from loadTaskData and then from ZipFiles.
     */
    public int exitCode = 0;

    /**
     * Task parameters
     */
    String sourceDir; // parent source folder
    String zipDir; // destination zip file location
    String zipFile; // name of zip file
    String fileFilter; // file filter
    String folderFilter; // folder filter
    /**
     * Placeholder only; loadTaskData always replaces it with par[5] before ZipFiles uses it.
     */
    String appendToFilename = "AppendFilenameCode.APPEND_NONE"; // text to append to the filename
    String fileDateCrit1; // file date criterion 1
    String fileDateCrit2; // file date criterion 2
    String fileDateValue; // file date criterion value 1
    String taskTitle; // title of task
    String header; // task header for logging results
    File taskLogFile; // file for logging results
    String[] par; // task parameters
    // storage objects
    String sourceFile;
    /**
     * Passed unchanged to ZipDirTree, which decides how paths are written inside the zip.
     */
    String pathType; // path format type
    File[] fileList;
    long sourceDate, zipDate;
    boolean includeDirs = false; // include directory flag
    boolean fileDateCheck = false; // file date check flag

    public void run() {
        zipTask(par);
    }

    public ZipTask(String[] par) {
        this.par = par;

    }

    /*
     Run the zip task.
     */
    int zipTask(String[] par) {
        exitCode = 0;
        String taskType = "TaskTypes.ZIP";
        // The title must be set before loadTaskData runs, because an empty zip name there falls
        // back to the title.
        taskTitle = par[0];
        header = new StringBuffer(String.valueOf(Messages.getString(taskType)))
                .append(" - ")
                .append(taskTitle)
                .append(" - ")
                .toString();
        taskLogFile = new File(new StringBuffer(String.valueOf(Paths.TASKLOGS_FOLDER))
                .append(File.separator)
                .append(taskTitle)
                .toString());

        // A value of 100 means the parameters could not be read, so no folder is touched and 100
        // is the task result.
        if ((exitCode = loadTaskData(par)) == 100) {
            return exitCode;
        }
        exitCode = ZipFiles();
        return exitCode;
    }

    /**
     * Load the zip directory tasks data.
     *
     * @param par criteria for the task.
     * @return int 0 if values retrieved, otherwise 100.
     */
    int loadTaskData(String[] par) {
        try {
            // Variables are expanded only in the folders, zip name, filters and append code; the
            // two flags, the date criteria and the path type are read as given.
            sourceDir = GetVariables.parseVariables(par[1]);
            zipDir = GetVariables.parseVariables(par[2]);
            zipFile = GetVariables.parseVariables(par[3]);
            // if zip name empty use the task's name
            if (zipFile.equals("")) {
                zipFile = new StringBuffer(String.valueOf(taskTitle))
                        .append(".zip")
                        .toString();
            }
            fileFilter = GetVariables.parseVariables(par[4]);
            appendToFilename = GetVariables.parseVariables(par[5]);
            // Only the exact, case-sensitive string true turns the flag on; any other text, such
            // as True, leaves it off.
            if (par[6].equals("true")) {
                includeDirs = true;
            } else {
                includeDirs = false;
            }
            if (par[7].equals("true")) {
                fileDateCheck = true;
            } else {
                fileDateCheck = false;
            }
            // The date criteria stay as raw strings here and are interpreted only by ZipDirTree.
            fileDateCrit1 = par[8];
            fileDateValue = par[9];
            fileDateCrit2 = par[10];
            pathType = par[11];
            // The array needs at least 13 entries; a shorter one throws here, and the catch below
            // turns that into exit code 100.
            folderFilter = GetVariables.parseVariables(par[12]);
            return 0;
        } catch (Exception e) {
            Log.debug(e);
            return 100;
        }
    }

    /**
     * Output response data to the log and the task log.
     *
     * @param message the response data
     */
    void logResponseData(String message) {
        // The header ends in " - ", so each line reads as task type, title and then the message.
        message = new StringBuffer(String.valueOf(header))
                .append(message)
                .toString();
        Log.log(Log.out, message);
        Log.log(taskLogFile, message);
    }
    
    /**
     * Create a zip file of directory structure and files
     * @return int task status
     */
    int ZipFiles() {
        try {
            // clear task variables
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::TotalFiles").toString(), Integer.toString(0));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::PassFilename").toString(), Integer.toString(0));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::PassDate").toString(), Integer.toString(0));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FilesZipped").toString(), Integer.toString(0));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::ZipFilePath").toString(),zipFile);
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::ZipFileSize").toString(), Long.toString(0L));
            // verify output directory
            File f = new File(zipDir);
            // A missing output folder returns 2 and a missing source folder returns 3, before any
            // zip file is created.
            if (!f.isDirectory()) {
                logResponseData(Messages.getString("ZipTask.invDirMsg"));
                return 2;
            }
            // verify source directory

            f = new File(sourceDir);
            if (!f.isDirectory()) {
                logResponseData(Messages.getString("EncryptTask.invSouDirMsg"));
                return 3;
            }
            
            zipFile = AppendFilenameCode.appendToFilename(zipFile, appendToFilename);
            
            // From here on zipFile holds the full path: the output folder, the separator, then the
            // name with its append code.
            zipFile = new StringBuffer(String.valueOf(zipDir)).append(File.separator).append(zipFile).toString();

            // FileOutputStream creates the file, or truncates it if it already exists.
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
            ZipDirTree cdt = new ZipDirTree(zos, sourceDir, pathType, fileFilter, includeDirs,
                                            fileDateCheck, fileDateCrit1, fileDateValue, fileDateCrit2, taskLogFile);
            // The folder filter has no constructor parameter, so it must be set here, before the
            // walk starts.
            cdt.setFolderFilter(folderFilter);
            cdt.startFileWalker();
            // Closing the stream writes the end of the zip archive, so the size below is read from
            // the finished file.
            zos.close();
            File zipF = new File(zipFile);
            // Stays "0" if the zip file cannot be found after closing.
            String fileSize = "0";
            if (zipF.exists()) {
                fileSize = Long.toString(zipF.length());
            }
            // Response data
            logResponseData(Messages.getString("ZipTask.sesSumMsg"));
            // The walker fills these counters during startFileWalker, so they are read only after
            // the walk has ended.
            logResponseData(new StringBuffer(String.valueOf(Messages.getString("EncryptTask.numFilesDirMsg"))).append(" = ").append(Integer.toString(cdt.totalFiles)).toString());
            logResponseData(new StringBuffer(String.valueOf(Messages.getString("CopyTask.numFilesPassFolderFilterMsg"))).append(" = ").append(Integer.toString(cdt.passFolderFilter)).toString());
            logResponseData(new StringBuffer(String.valueOf(Messages.getString("EncryptTask.numFilesPassFileFilterMsg"))).append(" = ").append(Integer.toString(cdt.passFileFilter)).toString());
            logResponseData(new StringBuffer(String.valueOf(Messages.getString("EncryptTask.numFilesPassDateModCritMsg"))).append(" = ").append(Integer.toString(cdt.passDateCheck)).toString());
            logResponseData(new StringBuffer(String.valueOf(Messages.getString("ZipTask.numZipEqMsg"))).append(" = ").append(Integer.toString(cdt.filesZipped)).toString());
            logResponseData(new StringBuffer(String.valueOf(Messages.getString("ZipTask.zipCreaMsg"))).append(zipFile).toString());
            logResponseData(new StringBuffer(String.valueOf(Messages.getString("ZipTask.fileSizeMsg"))).append(" = ").append(fileSize).append(Messages.getString("ZipTask.bytMsg")).toString());
            // set task variables
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::TotalFiles").toString(), Integer.toString(cdt.totalFiles));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::PassFilename").toString(), Integer.toString(cdt.passFileFilter));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::PassDate").toString(), Integer.toString(cdt.passDateCheck));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FilesZipped").toString(), Integer.toString(cdt.filesZipped));
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::ZipFilePath").toString(),zipFile);
            VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::ZipFileSize").toString(), fileSize);
            // log statistics
            Statistics.addValue("TOTAL_FILES_ZIPPED", cdt.filesZipped);
            if (cdt.filesZipped == 0) {
               exitCode = 0;
            }
            
            cdt = null;
            return exitCode;
        } catch (Exception e) {
            // Any exception, including a failure to open or write the zip, logs its message and
            // returns 1. In that case the dynamic variables keep the reset values set at the
            // start.
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            return 1;
        }
    }
   
}
