/*
 * Static helpers for logging, running other tasks, reading and writing task parameters and user
 * variables, and suspending or resuming schedules. Task and schedule titles are resolved to file
 * paths through ReadData, and an empty path is treated as an unknown title.
 */
package com.galbelor.engine.mods.script;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.UserVariable;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class Script
{
    static public void out(String sMessage)
    {
        Log.log(Log.out, sMessage);
    }

    static public void act(String sMessage)
    {
        Log.log(Log.act, sMessage);
    }

    static public void tasklog(String sTaskTitle, String sMessage)
    {
        // The log file is named after the task title inside the task log folder, the same path
        // ScriptTask uses for its own log.
        File taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + sTaskTitle);
        Log.log(taskLogFile, sMessage);
    }

    static public void err(Exception e)
    {
        Log.debug(e);
    }

    static public int run(String sTaskTitle)
    {
        int iRet = 0;
        String path = ReadData.getTaskFilepath(sTaskTitle);

        // An unknown title returns 1 without running anything; otherwise the result of RunTask is
        // passed straight back.
        if ( path.equals("") )
        {
           out("Invalid task title");
           return 1;
        }

        iRet = new RunTask().runScriptTask(sTaskTitle);

        return iRet;
    }

    static public void setPar(String sTaskTitle, String sPar, String sValue)
    {
        String path = ReadData.getTaskFilepath(sTaskTitle);

        if ( path.equals("") )
        {
           out("Invalid task title");
        }

        WriteData.writeTaskParameter(sTaskTitle, sPar, sValue);
    }

    static public String getPar(String sTaskTitle, String sPar)
    {
        String sRet = "";

        String path = ReadData.getTaskFilepath(sTaskTitle);

        // Returning "" here means the caller cannot tell an unknown task from a parameter whose
        // value is empty.
        if ( path.equals("") )
        {
           out("Invalid task title");
           return "";
        }

        sRet = ReadData.getPar(path, sPar);

        return sRet;
    }

    static public void setVar(String sVar, String sValue)
    {
        UserVariable.setUserVariable(sVar, sValue);
    }

    static public String getVar(String sVar)
    {
        return GetVariables.getValue(sVar);
    }

    static public void suspendSchedule(String sTitle)
    {
        String filepath = ReadData.getScheduleFilepath(sTitle);
        // The on-disk Schedule.RUN flag is written before the engine server is told, and the
        // message has the form command^filepath.
        WriteData.writeScheduleParameter(sTitle, "Schedule.RUN", "false");

        String msg = "SUSPEND_SCHEDULE^" + filepath;
        EngineLauncher.sendEngineServerMsg(msg);

        Log.log(Log.act, "Schedule suspended via Script: " + sTitle);
    }

    static public void resumeSchedule(String sTitle)
    {
        // This mirrors suspendSchedule, setting Schedule.RUN to true and sending RESUME_SCHEDULE
        // with the same filepath.
        String filepath = ReadData.getScheduleFilepath(sTitle);
        WriteData.writeScheduleParameter(sTitle, "Schedule.RUN", "true");

        String msg = "RESUME_SCHEDULE^" + filepath;
        EngineLauncher.sendEngineServerMsg(msg);

        Log.log(Log.act, "Schedule resumed via Script: " + sTitle);
    }
}
