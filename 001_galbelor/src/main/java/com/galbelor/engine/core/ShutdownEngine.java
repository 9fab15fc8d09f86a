/*
 * Shuts the engine down: it closes the engine server, cancels every schedule, and then either
 * exits the JVM at once or, when the wait option is set, waits for running tasks before exiting.
 * While waiting it polls every 15 seconds up to the configured maximum and publishes the counts of
 * still-running and killed tasks as dynamic variables. Both settings are read from the scheduler
 * settings file on each get and saved back on each set, so the file, not the static fields,
 * decides the behaviour.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.util.Properties;
import java.util.Vector;

public class ShutdownEngine
{
    /**
     * Cached copies of the settings; the getters overwrite them from the file on each call.
     */
    private static int maxWaitShutdownTime;
    private static String MAX_WAIT_SHUTDOWN_TIME_KEY = "MAX_WAIT_SHUTDOWN_TIME";
    private static boolean waitShutdown = false;
    private static String WAIT_SHUTDOWN_KEY = "WAIT_SHUTDOWN";
    private static String propFileHeader = "SCHEDULER_SETTINGS";

    /**
     * Ends in System.exit(0) on every path that raises no exception; an exception is only logged,
     * and the method then returns.
     */
    public static void shutdownEngine()
    {
        try
        {
            //close the server
            EngineServer.getServer().close();

            String info = Messages.getString("EngineServer.engShuReqMsg") + " = " + Integer.toString(Engine.getInstance());
            Log.log(Log.act, info);

            //cancel all schedules
            if (Schedule.SCHEDULE_OBJECTS.size() > 0)
            {
                Vector schdTitles = new Vector();

                for (int i = 0; i < Schedule.SCHEDULE_OBJECTS.size(); i++)
                {
                    schdTitles.add(((Schedule) Schedule.SCHEDULE_OBJECTS.get(i)).getSchduleTitle());
                }

                Log.log(Log.act, "Cancelling schedules: " + schdTitles.toString());
                Schedule.cancelAll();
            }

            // Without the wait option, running tasks are not waited for: the JVM exits right after
            // the schedules are cancelled.
            if (!isWaitShutdown())
            {
                info = Messages.getString("EngineServer.noWaiOptMsg") + " = " + Integer.toString(Engine.getInstance());
                Log.log(Log.act, info);
                System.exit(0);
            }

            //only get here if wait option is checked
            if (Task.getTasksRunning().size() > 0)
            {
                Log.log(Log.act, "Tasks running = " + Task.getTasksRunning().toString());

                // Before waiting, the number of running tasks is published and the killed count is
                // reset to 0.
                VariableUtilities.setDynamicVariable("StoppedInstanceRunningTasks", Integer.toString(Task.getTasksRunning().size()));
                VariableUtilities.setDynamicVariable("StoppedInstanceKilledTasks", "0");
            }

            int loops = 0;
            // Each pass sleeps 15 seconds, so four passes make a minute and the setting is taken
            // as minutes; the default of 60 gives at most 240 passes, about one hour.
            int maxLoops = 4 * getMaxWaitShutdownTime();

            while ((Task.getTasksRunning().size() > 0) && (loops < maxLoops))
            {
                VariableUtilities.setDynamicVariable("StoppedInstanceRunningTasks", Integer.toString(Task.getTasksRunning().size()));
                Thread.sleep(15 * 1000);

                loops++;

                //cancel all schedules again
                if (Schedule.SCHEDULE_OBJECTS.size() > 0)
                {
                    // Schedules are cancelled again on every pass, so any entries present in
                    // SCHEDULE_OBJECTS at that point are cancelled as well.
                    Vector schdTitles = new Vector();

                    for (int i = 0; i < Schedule.SCHEDULE_OBJECTS.size(); i++)
                    {
                        schdTitles.add(((Schedule) Schedule.SCHEDULE_OBJECTS.get(i)).getSchduleTitle());
                    }

                    Log.log(Log.act, "Cancelling schedules: " + schdTitles.toString());
                    Schedule.cancelAll();
                }
            }

            // Picks the final message: a normal shutdown if no task is left running, otherwise the
            // wait-exceeded message, with the remaining tasks logged as killed.
            if (Task.getTasksRunning().size() <= 0)
            { // all tasks exited normally
                info = Messages.getString("EngineServer.engShuMsg") + " = " + Integer.toString(Engine.getInstance());
            }
            else
            { // max wait time reached with tasks still running
                Log.log(Log.act, "Tasks killed = " + Task.getTasksRunning().toString() + " , Instance = " + Integer.toString(Engine.getInstance()));
                info = Messages.getString("EngineServer.engWaiExcMsg") + " = " + Integer.toString(Engine.getInstance());
            }

            Log.log(Log.act, info);

            // Final values: no tasks running, and the killed count equals the tasks still running
            // after the wait, which is 0 when all of them finished.
            VariableUtilities.setDynamicVariable("StoppedInstanceRunningTasks", "0");
            VariableUtilities.setDynamicVariable("StoppedInstanceKilledTasks", Integer.toString(Task.getTasksRunning().size()));

            System.exit(0);
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    public static int getMaxWaitShutdownTime()
    {
        Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
        // A missing key gives 60; a non-numeric value throws NumberFormatException to the caller.
        String temp = props.getProperty(MAX_WAIT_SHUTDOWN_TIME_KEY, "60");
        maxWaitShutdownTime = Integer.parseInt(temp);

        return maxWaitShutdownTime;
    }

    /**
     * Updates the cached field and persists the value, which is what getMaxWaitShutdownTime reads
     * back.
     */
    public static void setMaxWaitShutdownTime(int maxWaitShutdownTime)
    {
        ShutdownEngine.maxWaitShutdownTime = maxWaitShutdownTime;

        //save in the properties file
        Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
        props.put(MAX_WAIT_SHUTDOWN_TIME_KEY, Integer.toString(ShutdownEngine.maxWaitShutdownTime));

        UtilityMethods.saveProperties(props, Paths.SCHEDULER_SETTINGS_FILEPATH, propFileHeader);
    }

    public static boolean isWaitShutdown()
    {
        Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
        // Only the text "true", in any letter case, enables waiting; a missing key or any other
        // text gives false.
        waitShutdown = new Boolean(props.getProperty(WAIT_SHUTDOWN_KEY, "false")).booleanValue();

        return waitShutdown;
    }

    public static void setWaitShutdown(boolean waitShutdown)
    {
        ShutdownEngine.waitShutdown = waitShutdown;

        //save in the properties file
        Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
        props.put(WAIT_SHUTDOWN_KEY, (new Boolean(ShutdownEngine.waitShutdown)).toString());

        UtilityMethods.saveProperties(props, Paths.SCHEDULER_SETTINGS_FILEPATH, propFileHeader);
    }
}
