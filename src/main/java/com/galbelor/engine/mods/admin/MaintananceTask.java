/*
 * Restarts the engine from a task. It closes the engine server, cancels every schedule and
 * launches a new engine. Unless waiting on shutdown is disabled, it then waits a bounded time for
 * other running tasks before calling System.exit. maintananceTask builds the header and the task
 * log, reads the option with loadTaskData and calls restart. It is synchronized, so two calls on
 * one instance run one after the other. Every message is written to the activity log, the output
 * log and the task's own log.
 */
package com.galbelor.engine.mods.admin;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.EngineServer;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Schedule;
import com.galbelor.engine.core.ShutdownEngine;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.Vector;

public class MaintananceTask extends Thread {

    String header;
    String option;
    File taskLogFile;

    String taskTitle;
    String[] par;
    public int exitCode = 0;

    public void run() {
        maintananceTask(par);
    }

    public MaintananceTask(String[] par) {
        this.par = par;
    }

    /**
     * Expected par layout: [0] task title, [1] option.
     */
    synchronized void maintananceTask(String[] par) {
        this.exitCode = 0;
        String taskType = "TaskTypes.RESTART";
        taskTitle = par[0];
        header = Messages.getString(taskType) + " - " + taskTitle + " - ";
        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

        // restart runs whatever loadTaskData returns; a missing option is only logged.
        loadTaskData(par);
        restart();
    }

    int loadTaskData(String[] par) {
        try {
            option = par[1];
        } catch (Exception e) {
            Log.debug(e);
            this.logResponseData(e.getLocalizedMessage());
            return 100;
        }
        return 0;
    }

    void logResponseData(String message) {
        message = header + message;
        Log.log(Log.act, message);
        Log.log(Log.out, message);
        Log.log(taskLogFile, message);
    }

    void restart() {
        try {
            String info;
            // The server is closed before schedules are cancelled and the new engine is launched.
            EngineServer.getServer().close();
//取消已安排好的任务
            if (Schedule.SCHEDULE_OBJECTS.size() > 0) {
                Vector schdTitles = new Vector();
                for (int i = 0; i < Schedule.SCHEDULE_OBJECTS.size(); i++) {
                    schdTitles.add(Schedule.SCHEDULE_OBJECTS.get(i).getSchduleTitle());
                }
                Log.log(Log.act, "Cancelling schedules: " + schdTitles.toString());
                Schedule.cancelAll();
            }
//重新启动
            EngineLauncher.launchEngine();

            info = Messages.getString("Schedule.engSerShuMsg");
            logResponseData(info);

            // Without the wait option, the process exits right after launching, without looking at
            // running tasks.
            if (!ShutdownEngine.isWaitShutdown()) {
                info = Messages.getString("EngineServer.noWaiOptMsg") + " = " + Integer.toString(Engine.getInstance());
                logResponseData(info);
                System.exit(0);
            }

//有活动任务循环等待
            if (Task.getTasksRunning().size() > 1) {
                Log.log(Log.act, "Tasks running = " + Task.getTasksRunning().toString());
                VariableUtilities.setDynamicVariable("StoppedInstanceRunningTasks", Integer.toString(Task.getTasksRunning().size()));
                VariableUtilities.setDynamicVariable("StoppedInstanceKilledTasks", "0");
            }
            int loops = 0;
            // Each pass sleeps 15 seconds, e.g. a value of 5 allows 20 passes, about 300 seconds
            // in total.
            int maxLoops = 4 * ShutdownEngine.getMaxWaitShutdownTime();
            while (Task.getTasksRunning().size() > 1 && loops < maxLoops) {
                VariableUtilities.setDynamicVariable("StoppedInstanceRunningTasks", Integer.toString(Task.getTasksRunning().size()));
// 等待15秒
                Thread.sleep(15 * 1000);
                loops++;
//	Cancelling
                if (Schedule.SCHEDULE_OBJECTS.size() > 0) {
//	get scheduled Tasks
                    Vector schdTitles = new Vector();
                    for (int i = 0; i < Schedule.SCHEDULE_OBJECTS.size(); i++) {
                        schdTitles.add(Schedule.SCHEDULE_OBJECTS.get(i).getSchduleTitle());
                    }
                    Log.log(Log.act, "Cancelling schedules: " + schdTitles.toString());
                    Schedule.cancelAll();
                }
            }

            // The message depends on whether the wait ended because tasks finished or because
            // maxLoops ran out.
            if (Task.getTasksRunning().size() <= 1) {
                info = Messages.getString("EngineServer.engShuMsg") + " = " + Integer.toString(Engine.getInstance());
            } else {
                Log.log(Log.act, "Tasks killed = " + Task.getTasksRunning().toString() + " , Instance = " + Integer.toString(Engine.getInstance()));
                info = Messages.getString("EngineServer.engWaiExcMsg") + " = " + Integer.toString(Engine.getInstance());
            }
            logResponseData(info);
            VariableUtilities.setDynamicVariable("StoppedInstanceRunningTasks", "0");
            // The killed count is the number still running minus one, e.g. 3 entries gives 2; the
            // JVM exits with status 0 either way.
            VariableUtilities.setDynamicVariable("StoppedInstanceKilledTasks", Integer.toString(Task.getTasksRunning().size() - 1));
            System.exit(0);
        } catch (Exception ex) {
            Log.debug(ex);
            this.logResponseData(ex.getLocalizedMessage());
        }
    }
}
