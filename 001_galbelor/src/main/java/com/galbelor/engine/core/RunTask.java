package com.galbelor.engine.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Registration;

import java.io.File;

/**
 * Command-line entry point, and also the class that an external process launches to run a single
 * task.
 */
public class RunTask
{
    /**
     * Set only by main, so code in this JVM can tell it was started as a standalone task runner.
     */
    public static boolean isTaskRunnerTask = false;

    public static void main(String[] args)
    {
        try
        {
            isTaskRunnerTask = true;

            Registration reg = new Registration();

            if (!reg.runPermit())
            {
                Log.log(Log.out, Messages.getString("RunTask.triPerExpMsg")); //$NON-NLS-1$

                System.exit(1);
            }

            if (args.length == 0)
            {
                String msg = Messages.getString("RunTask.extNoTasMsg"); //$NON-NLS-1$

                Log.log(Log.out, msg);

                System.exit(1);
            }

            String taskTitle = args[0];

            String taskPath = ReadData.getTaskFilepath(taskTitle);

            File f = new File(taskPath);

            // getTaskFilepath returns "" when nothing matches, which is never a file, so an
            // unknown title exits with code 1.
            if (!f.isFile()) // then not an actual task
            {
                String msg = Messages.getString("RunTask.extTasNotFndMsg") + args[0]; //$NON-NLS-1$

                Log.log(Log.out, msg);

                System.exit(1);
            }

            String msg = Messages.getString("RunTask.extRunTasMsg") + args[0]; //$NON-NLS-1$

            Log.log(Log.act, msg);

            Log.log(Log.out, msg);

            manualRunTask Task = new manualRunTask(taskTitle);

            Task.start();

            Task.join();

            // The task's exit code becomes the process exit code, which is what the parent reads
            // back through exitValue().
            System.exit(Task.exitCode);
        }
        catch (Exception e)
        {
            // An exception here skips System.exit, so the JVM ends normally once no non-daemon
            // threads remain.
            Log.debug(e);
        }
    }

    /**
     * Runs a given task with a separate thread
     * 
     * @param taskTitle Title of task to be run
     */
    public static void runTask(String taskTitle)
    {
        Registration reg = new Registration();

        if (!reg.runPermit())
        {
            Log.log(Log.out, Messages.getString("RunTask.triPerExpMsg"));

            return;
        }

        try
        {
            // Starts the task and returns without waiting; the exit code is not available to the
            // caller.
            manualRunTask Task = new manualRunTask(taskTitle);

            Task.start();
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Runs given task and waits for it to finish
     * 
     * @param taskTitle Title of task to be run
     * @return Exit code of the task, or 1 if running is not permitted or an error was encountered
     */
    public static int runScriptTask(String taskTitle)
    {
        Registration reg = new Registration();

        if (!reg.runPermit())
        {
            Log.log(Log.out, Messages.getString("RunTask.triPerExpMsg"));

            return 1;
        }

        try
        {
            manualRunTask Task = new manualRunTask(taskTitle);

            Task.start();

            Task.join();

            return Task.exitCode;
        }
        catch (Exception e)
        {
            Log.debug(e);
        }

        return 1;
    }
}
