/*
 * Copies the engine's output, activity and debug logs and every task log file into a target folder
 * on a background thread. It can place the copies in a date-stamped subfolder and can delete each
 * source after it is copied. archiveLogsTask reads the parameters with loadTaskData and then runs
 * CopyLogFiles and CopyTaskLogFiles in that order. Both passes share the targetDir, sourceDir,
 * fileList and date fields, and makeSubdirectory may redirect targetDir during the first pass, so
 * the second pass writes to the same subfolder. The final code is kept in exitCode for
 * getExitCode.
 */
package com.galbelor.engine.mods.admin;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class ArchiveLogsTask extends Thread {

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
    /**
     * Set by archiveLogsTask; run drops the return value, so callers read the outcome through
     * getExitCode.
     */
    private int exitCode = 0;

    public void run() {
        archiveLogsTask(par);
    }

    public ArchiveLogsTask(String[] par) {
        this.par = par;
    }

    /**
     * Expected par layout: [0] task title, [1] target directory, [2] filename suffix code, [3]
     * subdirectory code, [4] "true" to delete sources after copying.
     */
    int archiveLogsTask(String[] par) {
        exitCode = 0;
        taskType = "TaskTypes.ARCHIVE_LOGS";
        taskTitle = par[0];
        header = Messages.getString(taskType) + " - " + taskTitle + " - ";
        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
        // Assigns and tests in one step; 100 means a parameter was missing, and in that case
        // neither copy pass runs.
        if ((exitCode = loadTaskData(par)) == 100) {
            return exitCode;
        }

        exitCode = CopyLogFiles();
        // The task-log pass runs whatever the log pass returned, and its code is the one stored
        // and returned, e.g. 2 then 0 gives 0.
        exitCode = CopyTaskLogFiles();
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
     * Names the subfolder by applying the subdirectory code to the task title and creates it with
     * any parents. targetDir switches to it only if it now exists as a directory; otherwise copies
     * go to the original target.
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
     * Returns 2 if the target is not a directory, 3 if the logs folder is not, 1 on an exception,
     * and 0 after the loop.
     */
    int CopyLogFiles() {
        try {
//目标目录必须存在
            File f = new File(targetDir);
            if (!f.isDirectory()) {
                return 2;
            }
            sourceDir = Paths.LOGS_FOLDER;
            f = new File(sourceDir);
            if (!f.isDirectory()) {
                return 3;
            }
            // Only the date and date-time codes create a subfolder. The check comes after the
            // target test, so the subfolder is always made under an existing directory.
            if (subdirectory.equals("AppendFilenameCode.APPEND_DATE") || subdirectory.equals("AppendFilenameCode.APPEND_DATE_TIME")) {
                makeSubdirectory();
            }

            fileList = f.listFiles();
            int filesCopied = 0;
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isFile()) {
                    sourceFile = fileList[i].getName();
                    // Only file names beginning with one of these three prefixes are archived;
                    // other files in the logs folder are ignored.
                    if (sourceFile.startsWith("outputLog") || sourceFile.startsWith("activityLog") || sourceFile.startsWith("debugLog")) {
                        // The suffix code is applied to the bare name before the directories are
                        // prefixed.
                        targetFile = AppendFilenameCode.appendToFilename(sourceFile, appendToFilename);
                        sourceFile = sourceDir + File.separator + sourceFile;
                        targetFile = targetDir + File.separator + targetFile;

//日期和数据源验证
                        File tf = new File(targetFile);
                        // File.lastModified returns 0 for a missing file, so a log not yet
                        // archived always counts as newer and gets copied.
                        targetDate = tf.lastModified();
                        sourceDate = fileList[i].lastModified();
                        DateFormat df = DateFormat.getDateTimeInstance();
                        logResponseData(Messages.getString("CopyDirTree.srcEqMsg") + " = " + sourceFile + Messages.getString("CopyDirTree.dateEqMsg") + " = " + df.format(new Date(sourceDate)));
                        // Skips when the archived copy is at least as recent, e.g. source and
                        // target both at 1000 ms are not copied.
                        if (sourceDate <= targetDate) {
                            logResponseData(Messages.getString("CopyDirTree.notCopMsg"));
                        } else {
                            boolean done = (new CopyFile()).copyFile(sourceFile, targetFile);
                            if (done) {
                                filesCopied++;
                                logResponseData(Messages.getString("CopyDirTree.copToMsg") + targetFile);

                                // A source is deleted only after a successful copy and only for
                                // the exact string "true"; a failed delete is ignored.
                                if (clearLogs.equals("true")) {
                                    try {
                                        fileList[i].delete();
                                    } catch (Exception ex) {
                                    }
                                }
                            } else {
                                logResponseData(Messages.getString("CopyDirTree.copFailMsg") + targetFile);
                            }
                        }
                    }
                }
            }
            // The count excludes skipped and failed files.
            logResponseData(Messages.getString("CopyTask.numCopMsg") + Integer.toString(filesCopied));
            return 0;
        } catch (Exception e) {
            Log.debug(e);
            this.logResponseData(e.getLocalizedMessage());
            return 1;
        }
    }

    /**
     * Same checks, date rule, deletion and return codes as CopyLogFiles, but it takes every
     * regular file in the task-logs folder with no name filter. It never creates a subfolder
     * itself; it reuses whatever targetDir the first pass left.
     */
    int CopyTaskLogFiles() {
        try {
//目标目录必须存在
            File f = new File(targetDir);
            if (!f.isDirectory()) {
                return 2;
            }

            sourceDir = Paths.TASKLOGS_FOLDER;
            f = new File(sourceDir);
            if (!f.isDirectory()) {
                return 3;
            }

            fileList = f.listFiles();
            int filesCopied = 0;
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isFile()) {
                    sourceFile = fileList[i].getName();
                    targetFile = AppendFilenameCode.appendToFilename(sourceFile, appendToFilename);
                    sourceFile = sourceDir + File.separator + sourceFile;
                    targetFile = targetDir + File.separator + targetFile;

//日期和数据源验证
                    File tf = new File(targetFile);
                    // A missing target again reads as 0, so its source is copied.
                    targetDate = tf.lastModified();
                    sourceDate = fileList[i].lastModified();
                    DateFormat df = DateFormat.getDateTimeInstance();
                    logResponseData(Messages.getString("CopyDirTree.srcEqMsg") + sourceFile + Messages.getString("CopyDirTree.dateEqMsg") + df.format(new Date(sourceDate)));
                    if (sourceDate <= targetDate) {
                        logResponseData(Messages.getString("CopyDirTree.notCopMsg"));
                    } else {
                        boolean done = (new CopyFile()).copyFile(sourceFile, targetFile);
                        if (done) {
                            filesCopied++;
                            logResponseData(Messages.getString("CopyDirTree.copToMsg") + targetFile);
                            if (clearLogs.equals("true")) {
                                try {
                                    fileList[i].delete();
                                } catch (Exception ex) {
                                }
                            }
                        } else {
                            logResponseData(Messages.getString("CopyDirTree.copFailMsg") + targetFile);
                        }
                    }
                }
            }
            logResponseData(Messages.getString("CopyTask.numCopMsg") + Integer.toString(filesCopied));
            return 0;

        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            return 1;
        }
    }

    public int getExitCode(){
    	return exitCode;
    }

}
