/*
 * Decides whether a new instance of a scheduled task may start, using synchronization profiles
 * read from a properties file and per-title counts of running and waiting instances kept in the
 * static in-memory syncData table. startSynchronize picks the matching profile with the lowest
 * priority number. If another instance is counted as running, it applies that profile's option:
 * let the new one overlap, refuse it, or let one instance wait in 5-second steps. endSynchronize
 * lowers the running count that a successful start raised and clamps it to 0 or 1. Every read and
 * write of the counts goes through the synchronized getPropVal and putPropVal, and the counts live
 * only in memory.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.email.EmailNotifyCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/*
 * Simple Synchronization
 */
public class ScheduleSynchronizer
{
    final static String instancesRunningKey = "_instancesRunning";
    final static String instancesWaitingKey = "_instancesWaiting";
    /**
     * Counts are stored as strings under keys built as taskTitle + "_instancesRunning" or
     * taskTitle + "_instancesWaiting". Being static and in memory, they are shared by every task
     * in this JVM and start empty.
     */
    static Properties syncData = new Properties();

    /**
     * Returns true when the task may run now and false when it must be skipped. A title that
     * matches no profile gives true, and so does any exception along the way. Where true comes
     * from a path that sets or raises the running count, endSynchronize is what lowers it again.
     */
    public static boolean startSynchronize(String taskTitle, String taskType, String instance, File taskLogFile)
    {
        try
        {
            if (Log.isSyncDebug())
            {
                Log.log(Log.debug, "startSynchronize: taskTitle=" + taskTitle + ", INSTANCE=" + instance);
            }

            // This prefix starts every message this call writes to the activity, output and task
            // logs.
            String header = Messages.getString(taskType) + " - " + taskTitle + Messages.getString("Task.staIns") + " = " + instance + " - ";
            boolean found = false;
            String option = Messages.getString("ScheduleSynchronizer.allOveTasInsOpt");
            int waitTime = 60;
            String afterWaitOption = Messages.getString("ScheduleSynchronizer.runTasOpt");

            //read all profiles
            Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH);
            // Collects the values of keys starting with "profile_"; each value is a profile name
            // that prefixes that profile's other keys (_priority, _taskList, _option, _waitTime,
            // _afterWait).
            Vector profileList = new Vector();
            Enumeration enumer = props.propertyNames();

            while (enumer.hasMoreElements())
            {
                String key = (String) enumer.nextElement();

                if (key.startsWith("profile_"))
                {
                    String profile = props.getProperty(key);
                    profileList.add(profile);
                }
            }

            Object[] list = profileList.toArray();

            // Sorts profile names by ascending numeric _priority, with a missing priority counting
            // as 1, so the loop below tries the smallest number first; e.g. priorities 3 and 1 put
            // the priority-1 profile first. A non-numeric priority throws NumberFormatException,
            // which the outer catch turns into a true result.
            Arrays.sort(list, new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    // The comparator loads the profiles file again on each comparison instead of
                    // using the props read above.
                    Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH, null);

                    String priority1 = props.getProperty((String) o1 + "_priority", "1");
                    String priority2 = props.getProperty((String) o2 + "_priority", "1");

                    int result = Integer.parseInt(priority1) - Integer.parseInt(priority2);
                    return result;
                }
            });

            // Only the first profile whose task list satisfies EmailNotifyCode.satisfyTaskCrit for
            // this title is used; the break stops the search once one matches.
            for (int i = 0; i < list.length; i++)
            {
                String profile = (String) list[i];

                //read the task criteria
                String taskList = props.getProperty(profile + "_taskList");

                if (!EmailNotifyCode.satisfyTaskCrit(taskTitle, taskList))
                {
                    continue;
                }

                //found matched profile
                option = props.getProperty(profile + "_option");
                // A missing or non-numeric _waitTime throws here, which ends in the catch and lets
                // the task run.
                waitTime = Integer.parseInt(props.getProperty(profile + "_waitTime"));
                afterWaitOption = props.getProperty(profile + "_afterWait");

                if (Log.isSyncDebug())
                {
                    Log.log(Log.debug, "startSynchronize: Profile =" + profile + " .  Option =" + option + ", After Wait Time Option =" + afterWaitOption);
                }

                found = true;

                break;
            }

            // No matching profile means this title is not synchronized at all.
            if (!found)
            {
                return true;
            }

            String runningKey = taskTitle + "_instancesRunning";
            String waitingKey = taskTitle + "_instancesWaiting";

            // Fast path: when no instance is counted as running (null, "null" or "0"), claimIfFree
            // records this one as the single running instance under one lock and lets it start.
            if (claimIfFree(runningKey, waitingKey))
            {
                return true;
            }

            // Fresh reads of both counts; the branches below repeat the free-slot test on these
            // values before looking at the option.
            String instRunning = getPropVal(runningKey);
            String instWaiting = getPropVal(waitingKey);

            if ((instRunning == null) || instRunning.equals("null"))
            {
                putPropVal(runningKey, "1");
                putPropVal(waitingKey, "0");

                return true;
            }
            else
            { //a running count exists (it may be stale if a task was cancelled without finishing normally)
                // A missing waiting count is normalised to "0" so that parseInt below does not
                // fail.
                if ((instWaiting == null) || instWaiting.equals("null"))
                {
                    instWaiting = "0";
                    putPropVal(waitingKey, "0");
                }

                int running = Integer.parseInt(instRunning);
                int waiting = Integer.parseInt(instWaiting);

                if (running == 0)
                {
                    putPropVal(runningKey, "1");
                    putPropVal(waitingKey, "0");

                    return true;
                }
                else if (running > 0)
                { //another instance is running; act on the profile option
                    // Options are compared with the localized texts from Messages, so the profile
                    // file stores those same texts. An option that matches none of the three falls
                    // through to the final return true.
                    if (option.equals(Messages.getString("ScheduleSynchronizer.allOveTasInsOpt")))
                    { //allow run
                        String msg = header + Messages.getString("ScheduleSynchronizer.preInsRunMsg") + " = " + Messages.getString("ScheduleSynchronizer.allOveTasInsOpt");
                        logResponseData(msg, taskLogFile);

                        return true;
                    }
                    //there is an instance running task .so Does not allow run anyway
                    else if (option.equals(Messages.getString("ScheduleSynchronizer.noOveTasInsNoInsWaiOpt")))
                    {
                        // Refuse option: resets the waiting count and rejects this instance
                        // without waiting.
                        putPropVal(waitingKey, "0");

                        String msg = header + Messages.getString("ScheduleSynchronizer.preInsRunInsStoMsg") + " = " + Messages.getString("ScheduleSynchronizer.noOveTasInsNoInsWaiOpt");
                        logResponseData(msg, taskLogFile);

                        return false;
                    }
                    //run only if none instance is waiting.
                    else if (option.equals(Messages.getString("ScheduleSynchronizer.noOveTasInsSinInsWaiOpt")))
                    {
                        // At most one instance may wait per title under this option; a second
                        // arrival while one is waiting is rejected at once.
                        if (waiting > 0)
                        {
                            String msg = header + Messages.getString("ScheduleSynchronizer.preInsTasRunPreInsWaiMsg") + " = " + Messages.getString("ScheduleSynchronizer.noOveTasInsSinInsWaiOpt");
                            logResponseData(msg, taskLogFile);

                            return false;
                        }

                        //set the task is waiting
                        putPropVal(waitingKey, "1");

                        String msg = header + Messages.getString("ScheduleSynchronizer.preInsRunTasWaiMsg") + " = " + Messages.getString("ScheduleSynchronizer.noOveTasInsSinInsWaiOpt");
                        logResponseData(msg, taskLogFile);

                        int i;

                        // Polls the running count every 5 seconds up to waitTime times, so a
                        // waitTime of 60 allows up to 300 seconds. The loop stops early once the
                        // count reads "0" or "null".
                        for (i = 0; i < waitTime; i++)
                        {
                            Thread.sleep(5000);
                            instRunning = getPropVal(runningKey);

                            if (instRunning.equals("0"))
                            {
                                break;
                            }
                            else if ((instRunning == null) || instRunning.equals("null"))
                            { //no running count recorded
                                break;
                            }
                        }

                        // An i below waitTime means the loop broke early because the running
                        // instance finished; e.g. a finish seen on the third check leaves i = 2.
                        // This instance then takes the slot as the single running one and clears
                        // the waiting mark.
                        if (i < waitTime)
                        {
                            putPropVal(waitingKey, "0");
                            putPropVal(runningKey, "1");
                            msg = header + Messages.getString("ScheduleSynchronizer.preInsFinTasRunMsg") + " = " + Messages.getString("ScheduleSynchronizer.noOveTasInsSinInsWaiOpt");
                            logResponseData(msg, taskLogFile);

                            return true;
                        }
                        else if (afterWaitOption.equals(Messages.getString("ScheduleSynchronizer.runTasOpt")))
                        {
                            // Timed out with the run-anyway option: the running count read before
                            // waiting is raised by one, so 1 becomes 2 and two instances are now
                            // counted.
                            running = running + 1;
                            putPropVal(runningKey, Integer.toString(running));
                            putPropVal(waitingKey, "0");

                            msg = header + Messages.getString("ScheduleSynchronizer.preNoFinTasRunMsg") + " = " + Messages.getString("ScheduleSynchronizer.noOveTasInsSinInsWaiOpt") + Messages.getString("ScheduleSynchronizer.waiOptMsg") + Messages.getString("ScheduleSynchronizer.runTasOpt");
                            logResponseData(msg, taskLogFile);

                            return true;
                        }
                        else
                        {
                            // Timed out without the run-anyway option: clears the waiting mark so
                            // that a later arrival may wait, and rejects this instance.
                            putPropVal(waitingKey, "0");
                            msg = header + Messages.getString("ScheduleSynchronizer.preInsNotFinMsg") + " = " + Messages.getString("ScheduleSynchronizer.noOveTasInsSinInsWaiOpt") + Messages.getString("ScheduleSynchronizer.waiOptMsg") + Messages.getString("ScheduleSynchronizer.notRunTasOpt");
                            logResponseData(msg, taskLogFile);

                            return false;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including parse errors in the profile file, is logged and lets the task
            // run.
            Log.debug(e);

            return true;
        }

        return true;
    }

    /**
     * Lowers the title's running count by one and clamps the result to the range 0 to 1; a missing
     * count is set to 0. For example "2" becomes 1, "3" becomes 1 through the clamp, and "0" stays
     * 0 instead of going to -1. The waiting count is not touched.
     */
    public synchronized static void endSynchronize(String taskTitle, String instance)
    {
        try
        {
            if (Log.isSyncDebug())
            {
                Log.log(Log.debug, "endSynchronize: taskTitle=" + taskTitle + ", INSTANCE=" + instance);
            }

            String runningKey = taskTitle + "_instancesRunning";
            String instRunning = getPropVal(runningKey);

            if ((instRunning == null) || instRunning.equals("null"))
            {
                putPropVal(runningKey, "0");
            }
            else
            {
                int instances = Integer.parseInt(instRunning);
                instances--;

                if (instances < 0)
                {
                    instances = 0;
                }

                //running tasks never exceed 1
                if (instances > 1)
                {
                    instances = 1;
                }

                putPropVal(runningKey, Integer.toString(instances));
            }
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Writes the same message to the activity log, the output log and this task's own log file.
     */
    static void logResponseData(String message, File taskLogFile)
    {
        Log.log(Log.act, message);
        Log.log(Log.out, message);
        Log.log(taskLogFile, message);
    }

    /**
     * Returns the title's running count; a missing or non-numeric value makes parseInt throw,
     * which is logged and gives 0.
     */
    static synchronized int getRunning(String taskTitle)
    {
        try
        {
            String key = taskTitle + "_instancesRunning";
            String val = getPropVal(key);

            if (Log.isSyncDebug())
            {
                Log.log(Log.debug, key + "=" + val);
            }

            int ival = Integer.parseInt(val);

            return ival;
        }
        catch (Exception e)
        {
            Log.debug(e);

            return 0;
        }
    }

    /**
     * Same as getRunning but for the waiting count, again giving 0 on a missing or non-numeric
     * value.
     */
    static synchronized int getWaiting(String taskTitle)
    {
        try
        {
            String key = taskTitle + "_instancesWaiting";
            String val = getPropVal(key);

            if (Log.isSyncDebug())
            {
                Log.log(Log.debug, key + "=" + val);
            }

            int ival = Integer.parseInt(val);

            return ival;
        }
        catch (Exception e)
        {
            Log.debug(e);

            return 0;
        }
    }

    /**
     * Returns the raw stored string, or null when the key is absent; callers also treat the text
     * "null" as absent.
     */
    static synchronized String getPropVal(String key)
    {
        try
        {
            String val = syncData.getProperty(key);

            if (Log.isSyncDebug())
            {
                Log.log(Log.debug, key + "=" + val);
            }

            return val;
        }
        catch (Exception e)
        {
            Log.debug(e);

            return null;
        }
    }

    /**
     * Properties.setProperty throws NullPointerException on a null key or value; that exception is
     * logged and the table is left unchanged.
     */
    static synchronized void putPropVal(String key, String val)
    {
        try
        {
            if (Log.isSyncDebug())
            {
                Log.log(Log.debug, "Setting: " + key + "=" + val);
            }

            syncData.setProperty(key, val);
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Checks and claims the slot inside one class-level lock, so two callers of this method cannot
     * both see a free slot and both claim it. When the count is null, "null" or "0" it sets
     * running to 1 and waiting to 0 and returns true.
     */
    private static synchronized boolean claimIfFree(String runningKey, String waitingKey)
    {
        String val = getPropVal(runningKey);

        if ((val == null) || val.equals("null") || val.equals("0"))
        {
            putPropVal(runningKey, "1");
            putPropVal(waitingKey, "0");

            return true;
        }

        return false;
    }
}
