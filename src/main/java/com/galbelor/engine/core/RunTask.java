package com.galbelor.engine.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Registration;

import java.io.File;

/**
 * Contains task run methods. This class can be used by an external application to
 * run a task, either through the command line entry point:
 * <br><br>
 * RunTask.main (taskTitle) <br><br>
 * or through an instance: <br><br>
 * RunTask runboxTask = new RunTask();<br>
 * runboxTask.runTaskWait(taskTitle)
 */

public class RunTask {

    static public boolean isTaskRunnerTask = false;

    public static void main(String[] args) {
        try {
            // Set before anything else so code run in this process can tell it was launched
            // through this entry point.
            isTaskRunnerTask = true;
            Registration r = new Registration();
            if (!r.runPermit()) {
                Log.log(Log.out, Messages.getString("RunTask.triPerExpMsg"));
                System.exit(1);
            }

            if (args.length == 0) {
                String msg = Messages.getString("RunTask.extNoTasMsg");
                Log.log(Log.out, msg);
                System.exit(1);
            }
            String taskTitle = args[0];
            String taskPath = ReadData.getTaskFilepath(taskTitle);
            File f = new File(taskPath);
            // An unknown title gives an empty path, which is not a file, so it exits here with
            // status 1.
            if (!f.isFile()) {
                String msg = Messages.getString("RunTask.extTasNotFndMsg") + args[0];
                Log.log(Log.out, msg);
                System.exit(1);
            }
            String msg = Messages.getString("RunTask.extRunTasMsg") + args[0];
            Log.log(Log.act, msg);
            Log.log(Log.out, msg);
            manualRunTask task = new manualRunTask(taskTitle);
            task.start();
            task.join();
            // The process exit status is the task's exit code, which lets an external caller read
            // the result.
            System.exit(task.exitCode);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Returns as soon as the task thread starts; no exit code is available.
     */
    public void runTaskNoWait(String taskTitle) {

        /**
         * Determine if task runner can be run (i.e if registered or in
         * trial period)
         */
        Registration r = new Registration();
        if (!r.runPermit()) {
            Log.log(Log.out, Messages.getString("RunTask.triPerExpMsg"));
            return;
        }
        try {
            manualRunTask task = new manualRunTask(taskTitle);
            task.start();
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    public int runScriptTask(String taskTitle) {
        /**
         * Determine if task runner can be run (i.e if registered or in
         * trial period)
         */
        Registration r = new Registration();
        if (!r.runPermit()) {
            Log.log(Log.out, Messages.getString("RunTask.triPerExpMsg"));
            // A refused run permit reports 1, the same value used for an exception.
            return 1;
        }
        try {
            manualRunTask task = new manualRunTask(taskTitle);
            task.start();
            task.join();

            return task.exitCode;

        } catch (Exception e) {
            Log.debug(e);
            return 1;
        }
    }

    /**
     * Unlike the other methods, this does not check the run permit before running.
     */
    public int runTaskWait(String taskTitle) {
        try {
            manualRunTask task = new manualRunTask(taskTitle);
            task.start();
            task.join();
            return task.exitCode;
        } catch (Exception e) {
            Log.debug(e);
            return 1;
        }
    }
}
