/*
 * Backs up the whole data folder into a target directory on a background thread, optionally inside
 * a date-stamped subfolder. autoBackupTask reads the parameters with loadTaskData, then
 * AutoBackupFiles checks both folders, calls makeSubdirectory when asked and hands the recursive
 * copy to CopyDirTree. exitCode ends as 100 for missing parameters, 2 or 3 for a missing target or
 * data folder, 1 on an exception, or 0.
 */
package com.galbelor.engine.mods.admin;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyDirTree;
import com.galbelor.engine.mods.archive.CopyTask;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class AutoBackupTask extends Thread {

    String header;
    String taskTitle;
    String taskType;
    String sourceDir;
    String targetDir;
    String subdirectory;
    String clearLogs;
    String sourceFile;
    String targetFile;
    String appendToFilename = "AppendFilenameCode.APPEND_NONE";
    File taskLogFile;
    File[] fileList;
    long sourceDate;
    long targetDate;
    String[] par;
    public int exitCode = 0;

    public void run() {
        autoBackupTask(par);

    }

    public AutoBackupTask(String[] par) {
        this.par = par;
    }

    /**
     * Expected par layout: [0] task title, [1] target directory, [2] filename suffix code, [3]
     * subdirectory code, [4] a flag read into clearLogs.
     */
    int autoBackupTask(String[] par) {
        exitCode = 0;
        taskType = "TaskTypes.AUTO_BACKUP";
        taskTitle = par[0];
        header = Messages.getString(taskType) + " - " + taskTitle + " - ";
        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
        if ((exitCode = loadTaskData(par)) == 100) {
            return exitCode;
        }

        exitCode = AutoBackupFiles();

        return exitCode;
    }

    int loadTaskData(String[] par) {
        try {

            targetDir = par[1];
            appendToFilename = par[2];
            subdirectory = par[3];
            clearLogs = par[4];

        } catch (Exception e) {
            Log.debug(e);
            return 100;
        }
        return 0;
    }

    /**
     * Applies the subdirectory code to the task title, creates that folder under targetDir and
     * switches targetDir to it only if it exists afterwards.
     */
    void makeSubdirectory() {
        try {
            String subdirname = AppendFilenameCode.appendToFilename(taskTitle, subdirectory);

            String tempDir = targetDir + File.separator + subdirname;
            File f = new File(tempDir);
            f.mkdirs();

            if (f.isDirectory()) {
                targetDir = tempDir;
            }
        } catch (Exception e) {
            Log.debug(e);
            this.logResponseData(e.getLocalizedMessage());
        }
    }

    void logResponseData(String message) {
        message = header + message;
        Log.log(Log.out, message);
        Log.log(taskLogFile, message);
    }

    /**
     * The target must already exist; only the optional subfolder is created here.
     */
    int AutoBackupFiles() {

        try {

//目标目录必须存在
            File f = new File(targetDir);
            if (!f.isDirectory()) {
                return 2;
            }
            sourceDir = Paths.DATA_FOLDER;
            f = new File(sourceDir);
            if (!f.isDirectory()) {
                return 3;
            }

//subdirectory
            if (subdirectory.equals("AppendFilenameCode.APPEND_DATE") || subdirectory.equals("AppendFilenameCode.APPEND_DATE_TIME")) {
                makeSubdirectory();
            }

//调用文件遍历
            CopyDirTree cdt = new CopyDirTree(CopyTask.COPY_ACTION, Paths.DATA_FOLDER, targetDir, "", "", "AppendFilenameCode.APPEND_NONE", true, false, "", "1", "", true, taskLogFile);

            cdt.setFolderFilter("");

            cdt.startFileWalker();

            // Reports the copied-file count kept by the CopyDirTree instance.
            logResponseData(Messages.getString("CopyTask.numCopMsg") + Integer.toString(cdt.filesCopied));

            return 0;
        } catch (Exception e) {
            Log.debug(e);
            this.logResponseData(e.getLocalizedMessage());
            return 1;
        }
    }
}
