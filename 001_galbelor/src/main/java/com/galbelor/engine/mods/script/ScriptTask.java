package com.galbelor.engine.mods.script;

import bsh.Interpreter;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.io.PrintStream;

/**
 * Runs a BeanShell script named after the task; par[0] is the title and par[1] is "true" to
 * capture standard out/err.
 */
public class ScriptTask extends Thread
{
    String taskTitle;
    String[] par;
    boolean redirect = true;

    public int exitCode = 0;

    /**
     * Last header and log file set by any task; each task thread also keeps its own copy.
     */
    static String header;
    static File taskLogFile;

    private static final ThreadLocal<String> threadHeader = new ThreadLocal<String>();
    // Redirects of the script tasks now running, latest last, and the streams in place before the first
    private static final java.util.Vector<PrintStream> redirects = new java.util.Vector<PrintStream>();
    private static PrintStream baseOut, baseErr;
    private static final ThreadLocal<File> threadLogFile = new ThreadLocal<File>();

    public void run()
    {
        try
        {
            runTask(par);
        }
        finally
        {
            threadHeader.remove();
            threadLogFile.remove();
        }
    }

    public ScriptTask(String[] par)
    {
        this.par = par;
    }

    int runTask(String[] par)
    {
        exitCode = 0;
        String taskType = "TaskTypes.SCRIPT";
        taskTitle = par[0];
        String taskHeader = Messages.getString(taskType) + " - " + taskTitle + " - ";
        threadHeader.set(taskHeader);
        header = taskHeader;

        File logFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
        threadLogFile.set(logFile);
        taskLogFile = logFile;

        {
            // Only 100 from loadTaskData stops the run; 0 continues to the script.
            if ( (exitCode = loadTaskData(par)) == 100)
            {
                return exitCode;
            }
        }

        exitCode = runScript();

        return exitCode;
    }

    private int runScript()
    {
        exitCode = 0;
        StringBuffer sb = new StringBuffer();
        PrintStream sysout = null;

        try
        {
            // Output goes to this buffer while the script runs; System.out and System.err
            // are restored afterwards.
            if(redirect)
            {
                //Redirect standard out/err to the Memory buffer; it is logged after the script finishes.
                sysout = new PrintStream(new RedirectStreamBuffer(sb));
                synchronized(redirects)
                {
                    if(redirects.isEmpty()) { baseOut = System.out; baseErr = System.err; }
                    redirects.add(sysout);
                    System.setOut(sysout);
                    System.setErr(sysout);
                }
            }

            // The script file has the same name as the task title, inside the scripts folder.
            File scriptFile = new File(Paths.SCRIPTS_FOLDER + File.separator + taskTitle);
            Interpreter I = new Interpreter();
            I.source(scriptFile.getAbsolutePath());
        }
        catch(Exception e)
        {
            logResponseData("Error: " + e.getMessage());

            Log.debug(e);
            // Any failure to read or evaluate the script gives exit code 1.
            exitCode = 1;
        }
        finally
        {
            // put back the redirect of a task still running, else the standard streams
            if(sysout != null)
            {
                synchronized(redirects)
                {
                    redirects.remove(sysout);
                    System.setOut(redirects.isEmpty() ? baseOut : redirects.lastElement());
                    System.setErr(redirects.isEmpty() ? baseErr : redirects.lastElement());
                }
            }
        }

        //Convert the Memory buffer into a String and Log it if it exists.
        if(sb.length() > 0)
        {
            logResponseData("Standard out/err: " + sb.toString());
        }

        logResponseData("Finished Running Scripts");
        return exitCode;
    }


    int loadTaskData(String[] par)
    {
        try
        {
            taskTitle = par[0];
            // Any value other than exactly "true" turns redirection off.
            if(par[1].equals("true"))
            {
                redirect = true;
            }
            else
            {
                redirect = false;
            }
            return 0;
        }
        catch(Exception e)
        {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            return 100;
        }
    }

    public static void logResponseData(String message)
    {
        String h = threadHeader.get();
        File f = threadLogFile.get();
        if(h == null)
        {
            h = header;
            f = taskLogFile;
        }
        message = h + message;

        Log.log(Log.out, message);
        Log.log(f, message);
    }
}
