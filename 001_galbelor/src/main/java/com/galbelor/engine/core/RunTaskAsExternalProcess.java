package com.galbelor.engine.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Runs a task in a separate Java process
 */
public class RunTaskAsExternalProcess extends Thread
{
    File taskLogFile; // so can write to this file

    long startTime; // so can compute time out

    long currentTime; // time of the last poll

    String header; // prefix for log messages

    String taskTitle; // Title of the task

    String taskType;

    String[] par;

    public int exitCode;

    private final static String runAsExternalProcessKey = "_RUN_AS_EXTERNAL_PROCESS";

    private final static String waitTimeKey = "_WAIT_TIME";

    public void run()
    {
        commandTask(par);
    }

    public RunTaskAsExternalProcess(String par[])
    {
        this.par = par;
    }

    /**
     * Runs a commandTask with given parameters
     */
    int commandTask(String par[])
    {
        StreamPipe errorPipe = null, outputPipe = null;

        try
        {
            exitCode = 0;

            taskTitle = par[0];

            header = "External Task Runner - " + taskTitle + " - ";

            taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

            // The child JVM runs RunTask itself, so both processes log start and end instances for
            // one run.
            logResponseData(header + "It is normal for the Start Instance and End Instance to be logged twice, and take up 2 instances for each task run as an External Process");

            String java_home = System.getProperty("java.home");

            String user_dir = System.getProperty("user.dir");

            String file_sep = File.separator;

            String java_exec = "java";

            String os = System.getProperty("os.name").toLowerCase();

            // On Windows javaw.exe is used so that no console window opens; every other system
            // uses "java".
            if (os.indexOf("win") > -1)
            {
                java_exec = "javaw.exe";
            }

            String java_exe = java_home + file_sep + "bin" + file_sep + java_exec;

            if (os.indexOf("win") > -1)
            {
                // Quoted because exec(String) splits the command on whitespace; this is only done
                // on Windows.
                if (java_exe.indexOf(" ") > -1)
                {
                    java_exe = "\"" + java_exe + "\"";
                }
            }

            String classpath = EngineLauncher.getEngineClasspath();

            // The leading space separates the class name from the classpath text; taskTitle is
            // passed as a separate argument so that a title containing spaces stays whole.
            String task_class = " com.galbelor.engine.core.RunTask";

            String command = java_exe + classpath + task_class;

            File workingDir = new File(user_dir);

            if (!workingDir.isDirectory())
            {
                logResponseData(Messages.getString("CommandTask.notValidWorkingDir"));
            }

            // Read before launch. A value of 0 means wait forever; any other value is compared
            // against elapsed milliseconds, e.g. 60 gives a limit of 60000 ms.
            int terminateTime = getWaitTime(taskTitle); // in seconds; 0 to disable

            int pollingPeriod = 5; // in seconds

            // Additional environment parameters
            String[] envArray = null;

            // Clear the stored values
            VariableUtilities.setDynamicVariable(taskTitle + "::OutputMsg", "");

            VariableUtilities.setDynamicVariable(taskTitle + "::ErrorMsg", "");

            // Start executing the command
            Process prcs = null;

            startTime = System.currentTimeMillis();

            StringTokenizer st = new StringTokenizer(command);

            String[] cmdArray = new String[st.countTokens() + 1];

            for (int i = 0; st.hasMoreTokens(); i++)
            {
                cmdArray[i] = st.nextToken();
            }

            cmdArray[cmdArray.length - 1] = taskTitle;

            prcs = Runtime.getRuntime().exec(cmdArray, envArray, workingDir);

            errorPipe = new StreamPipe(prcs.getErrorStream(), "Error", taskTitle, taskLogFile);

            outputPipe = new StreamPipe(prcs.getInputStream(), "Output", taskTitle, taskLogFile);

            errorPipe.start();

            outputPipe.start();

            while (prcs != null) // Wait until done or timed out
            {
                // Sleeps before the first check, so even a child that finishes instantly takes at
                // least 5 seconds to be noticed, and a timeout can overshoot by up to one period.
                Thread.sleep(pollingPeriod * 1000);

                currentTime = System.currentTimeMillis();

                try
                {
                    // exitValue() throws IllegalThreadStateException while the child is still
                    // running; that exception drives the polling loop.
                    exitCode = prcs.exitValue();

                    break;
                }
                catch (IllegalThreadStateException notFinished)
                {
                    if ((currentTime - startTime > 1000 * terminateTime) && terminateTime != 0)
                    {
                        prcs.destroy();

                        // 200 marks a run killed for exceeding the wait time; 101, below, marks a
                        // launch or wait error.
                        exitCode = 200;

                        logResponseData(Messages.getString("CommandTask.terTimeExcMsg"));

                        break;
                    }
                }
            }
        }
        catch (Exception err)
        {
            Log.debug(err);

            String error = err.getLocalizedMessage(); // convert the exception into a string and log

            exitCode = 101;

            logResponseData(error);

            VariableUtilities.setDynamicVariable(taskTitle + "::ErrorMsg", error);
        }

        // Store output buffers if they exist
        if (outputPipe != null && outputPipe.buffer != null)
        {
            VariableUtilities.setDynamicVariable(taskTitle + "::OutputMsg", new String(outputPipe.buffer));
        }

        if (errorPipe != null && errorPipe.buffer != null)
        {
            VariableUtilities.setDynamicVariable(taskTitle + "::ErrorMsg", new String(errorPipe.buffer));
        }

        return exitCode;
    }

    // writes the message to the output log and to the task log file
    void logResponseData(String msg)
    {
        Log.log(Log.out, msg);
        Log.log(this.taskLogFile, msg);
    }

    /**
     * Checks whether a task is set to run as an external process
     * 
     * @param taskTitle
     * @return True if the task should run as an external process
     */
    public static boolean shouldRunAsExternalProcess(String taskTitle)
    {
        try
        {
            // Passing null appears to make the load return null on failure, which is treated as a
            // missing settings file that is then created empty.
            Properties props = UtilityMethods.loadProperties(Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH, null);

            if (props == null)
            {
                File f = new File(Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH);

                if (!f.exists())
                {
                    f.createNewFile();
                }

                return false;
            }

            String key = taskTitle + runAsExternalProcessKey;

            // Any value other than a case-insensitive "true" counts as false.
            boolean ext = (new Boolean(props.getProperty(key, "false"))).booleanValue();

            return ext;
        }
        catch (Exception e)
        {
            Log.debug(e);
        }

        return false;
    }

    /**
     * Sets the title and setting to either run as an external process or not
     * 
     * @param taskTitle
     * @param runAsExternal Boolean to indicate whether to run as an external process
     */
    public static void setRunAsExternalProcess(String taskTitle, boolean runAsExternal)
    {
        try
        {
            Properties props = UtilityMethods.loadProperties(Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH, null);

            if (props == null)
            {
                props = new Properties();
            }

            String key = taskTitle + runAsExternalProcessKey;

            // Loads the settings, changes one key and saves the whole file, so two concurrent
            // writers can lose each other's updates.
            props.put(key, (new Boolean(runAsExternal)).toString());

            UtilityMethods.saveProperties(props, Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH, "TASK_SETTINGS");
        }
        catch (RuntimeException e)
        {
            Log.debug(e);
        }
    }

    /**
     * Gets the wait time for a task
     * 
     * @param taskTitle
     * @return The wait time for a task
     */
    public static int getWaitTime(String taskTitle)
    {
        try
        {
            Properties props = UtilityMethods.loadProperties(Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH, null);

            if (props == null)
            {
                File f = new File(Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH);

                if (!f.exists())
                {
                    f.createNewFile();
                }

                return 0;
            }

            String key = taskTitle + waitTimeKey;

            String value = props.getProperty(key, "0");

            // A non-numeric value throws NumberFormatException, which is not caught here and
            // propagates to the caller.
            return Integer.parseInt(value);
        }
        catch (IOException e)
        {
            Log.debug(e);
        }

        return 0;
    }

    /**
     * Set the task's wait time in the properties file.
     * 
     * @param taskTitle
     * @param waitTimeSet
     */
    public static void setWaitTime(String taskTitle, int waitTimeSet)
    {
        try
        {
            Properties props = UtilityMethods.loadProperties(Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH, null);

            if (props == null)
            {
                props = new Properties();
            }

            String key = taskTitle + waitTimeKey;

            props.put(key, Integer.toString(waitTimeSet));

            UtilityMethods.saveProperties(props, Paths.EXTERNAL_PROCESS_SETTINGS_FILEPATH, "TASK_SETTINGS");
        }
        catch (RuntimeException e)
        {
            Log.debug(e);
        }
    }

    /**
     * Get the operating return code of the task
     * 
     * @return Exit code of a task based on task success, failure, or if errors were encountered
     */
    public int getExitCode()
    {
        return this.exitCode;
    }
}
