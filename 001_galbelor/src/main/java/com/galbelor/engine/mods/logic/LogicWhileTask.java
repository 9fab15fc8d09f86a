/*
 * Runs up to three configured tasks again and again while a variable comparison holds, as a thread
 * whose run method passes the constructor's parameter array to runTask. runTask resets the task's
 * published variables and has loadTaskData copy positional parameters into fields. It then loops:
 * each pass sleeps, counts itself and runs tasks 1, 2 and 3 in order, with an optional continue
 * check at one chosen point and an optional break check after one chosen task.
 * isConditionSatisfied evaluates the while, continue and break conditions alike and writes
 * exitCode as it goes, so runTask returns whatever the last evaluation that touched exitCode left.
 * Totals and flags are published back as dynamic variables once the loop ends.
 */
package com.galbelor.engine.mods.logic;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * This task runs up to three tasks in a loop as long as a condition is true
 */
public class LogicWhileTask extends Thread
{
    /**
     * Read by callers after the thread ends: 0 at start, 100 when parameters can't be loaded, and
     * otherwise overwritten by isConditionSatisfied (2 for a variable with no value, 1 for a parse
     * or evaluation failure, 0 for an operator matching none).
     */
    public int        exitCode             = 0;

    /**
     * Built in runTask from the localized task-type text and the title; logResponseData puts it in
     * front of every message.
     */
    String            header;
    private String    taskTitle;
    private String    taskType;
    private String    whileVariableName;
    private String    whileVariableValue;
    private String    whileComparisonValue;
    private String    continueVariableName;
    private String    continueVariableValue;
    private String    continueComparisonValue;
    private String    breakVariableName;
    private String    breakVariableValue;
    private String    breakComparisonValue;
    private String    task1ToRun;
    private String    task2ToRun;
    private String    task3ToRun;
    /**
     * Pass limit from parameter 8, checked at the top of each pass against the number of passes
     * already counted.
     */
    private int       maxLoops             = 1000;
    /**
     * Seconds to sleep at the start of every pass, the first one included; parameter 7.
     */
    private int       loopDelay            = 60;
    /**
     * Checkpoint for the continue condition: 1 before task 1, 2 between tasks 1 and 2, 3 between
     * tasks 2 and 3; any other value, such as the -1 default, disables it.
     */
    private int       continueLocation     = -1;
    /**
     * Task the break condition follows: 1, 2 or 3; any other value, such as the -1 default,
     * disables it.
     */
    private int       breakLocation        = -1;

    File              taskLogFile;
    /**
     * Parameters kept by the constructor for run; index 0 is the task title and indexes 1 to 16
     * are read by loadTaskData.
     */
    String[]          par;

    @Override
    public void run()
    {
        runTask(par);
    }

    public LogicWhileTask(String[] par)
    {
        this.par = par;
    }

    /**
     * Returns exitCode. par[0] is read before the guarded load, so an empty array throws here
     * rather than returning 100.
     */
    int runTask(String[] par)
    {
        exitCode = 0;

        taskType = "TaskTypes.LOGIC_WHILE";
        taskTitle = par[0];
        header = Messages.getString(taskType) + " - " + taskTitle + " - ";
        // Log file named after the title inside the task-logs folder; logResponseData writes to it
        // alongside the main log.
        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

        // Published values are reset first so readers never see a previous run's figures; if
        // loading fails below, these reset values are what remain.
        VariableUtilities.setDynamicVariable(taskTitle + "::TotalLoops", "0");
        VariableUtilities.setDynamicVariable(taskTitle + "::BreakFromLoop", "false");
        VariableUtilities.setDynamicVariable(taskTitle + "::MaximumLoopsReached", "false");
        VariableUtilities.setDynamicVariable(taskTitle + "::ContinueLoops", "0");
        VariableUtilities.setDynamicVariable(taskTitle + "::CurrentLoop", "0");

        // Only 100 aborts; loadTaskData otherwise returns 0, so the loop starts with exitCode 0.
        if ((exitCode = loadTaskData(par)) == 100)
        {
            return (exitCode);
        }

        boolean loopBreak = false;
        boolean maxLoopsReached = false;
        int continueLoops = 0;
        int totalLoops = 0;
        // The while condition is evaluated afresh before every pass, so tasks run inside the loop
        // can change the variable that ends it.
        while (isConditionSatisfied(whileVariableName, whileVariableValue, whileComparisonValue) == true)
        {
            // totalLoops counts passes already started, so with maxLoops 2 the checks at 0, 1 and
            // 2 let three passes run and the break comes at the fourth check, when totalLoops is
            // 3.
            if (totalLoops > maxLoops)
            {
                // Max loops exceeded
                loopBreak = true;
                maxLoopsReached = true;
                logResponseData("Maximum while loops exceeded. Breaking out of while loop.");
                break;
            }

            // Wait the number of seconds specified
            try
            {
                // Milliseconds for Thread.sleep: the default 60 gives 60000. An interrupt only
                // cuts the wait short; the pass still goes on.
                Thread.sleep(loopDelay*1000);
            }
            catch ( InterruptedException e )
            {
            }
            // Counted after the wait, so passes cut short by continue or ended by break are
            // included in TotalLoops.
            totalLoops++;
            VariableUtilities.setDynamicVariable(taskTitle + "::CurrentLoop", Integer.toString(totalLoops));

            // Check for continue condition
            if ((continueLocation == 1) && (isConditionSatisfied(continueVariableName, continueVariableValue, continueComparisonValue) == true))
            {
                logResponseData("Continue condition satisfied before task 1");
                continueLoops++;
                continue;
            }

            logResponseData("While loop running task:" + task1ToRun);

            // The task runs with its output going to this task's log file; the checkpoints below
            // follow this call.
            new TaskToRun().monitoringTaskToRun(task1ToRun, taskLogFile);

            // Check for continue condition
            if ((continueLocation == 2) && (isConditionSatisfied(continueVariableName, continueVariableValue, continueComparisonValue) == true))
            {
                logResponseData("Continue condition satisfied before task 2");
                continueLoops++;
                continue;
            }

            // Check for break condition
            if ((breakLocation == 1) && (isConditionSatisfied(breakVariableName, breakVariableValue, breakComparisonValue) == true))
            {
                logResponseData("break condition satisfied after task 1");
                loopBreak = true;
                break;
            }

            logResponseData("While loop running task:" + task2ToRun);

            new TaskToRun().monitoringTaskToRun(task2ToRun, taskLogFile);

            // Check for continue condition
            if ((continueLocation == 3) && (isConditionSatisfied(continueVariableName, continueVariableValue, continueComparisonValue) == true))
            {
                logResponseData("Continue condition satisfied before task 3");
                continueLoops++;
                continue;
            }

            // Check for break condition
            if ((breakLocation == 2) && (isConditionSatisfied(breakVariableName, breakVariableValue, breakComparisonValue) == true))
            {
                logResponseData("break condition satisfied after task 2");
                loopBreak = true;
                break;
            }

            logResponseData("While loop running task:" + task3ToRun);

            new TaskToRun().monitoringTaskToRun(task3ToRun, taskLogFile);

            // Check for break condition
            if ((breakLocation == 3) && (isConditionSatisfied(breakVariableName, breakVariableValue, breakComparisonValue) == true))
            {
                logResponseData("break condition satisfied after task 3");
                loopBreak = true;
                break;
            }
        }

        // Published once the loop ends by the while condition, a break or the limit; CurrentLoop
        // already holds the same count, and both stay 0 if the loop never ran.
        VariableUtilities.setDynamicVariable(taskTitle + "::TotalLoops", Integer.toString(totalLoops));
        VariableUtilities.setDynamicVariable(taskTitle + "::BreakFromLoop", new Boolean(loopBreak).toString());
        VariableUtilities.setDynamicVariable(taskTitle + "::MaximumLoopsReached", new Boolean(maxLoopsReached).toString());
        VariableUtilities.setDynamicVariable(taskTitle + "::ContinueLoops", Integer.toString(continueLoops));
        return (exitCode);
    }

    /**
     * Copies parameters 1 to 16 into fields and returns 0, or 100 when an unguarded index is past
     * the array end or parseVariables throws; fields assigned before that failure keep their new
     * values. The four numeric parameters fall back to their defaults one by one, so a delay of
     * "abc" gives 60 without failing the load.
     */
    int loadTaskData(String par[])
    {
        try
        {
            whileVariableName = par[1];
            whileVariableValue = par[2];
            // Only the three comparison values pass through GetVariables.parseVariables, not the
            // variable names.
            whileVariableValue = GetVariables.parseVariables(whileVariableValue);
            whileComparisonValue = par[3];
            task1ToRun = par[4];
            task2ToRun = par[5];
            task3ToRun = par[6];
            try
            {
                // Any RuntimeException, an index past the array end included, restores the default
                // here; a short array still fails at parameter 9.
                loopDelay = Integer.parseInt(par[7]);
            }
            catch (RuntimeException re)
            {
                loopDelay = 60;
            }
            try
            {
                maxLoops = Integer.parseInt(par[8]);
            }
            catch (RuntimeException re)
            {
                maxLoops = 1000;
            }
            continueVariableName = par[9];
            continueVariableValue = par[10];
            continueVariableValue = GetVariables.parseVariables(continueVariableValue);
            continueComparisonValue = par[11];
            try
            {
                continueLocation = Integer.parseInt(par[12]);
            }
            catch (RuntimeException re)
            {
                continueLocation = -1;
            }

            breakVariableName = par[13];
            breakVariableValue = par[14];
            breakVariableValue = GetVariables.parseVariables(breakVariableValue);
            breakComparisonValue = par[15];
            try
            {
                breakLocation = Integer.parseInt(par[16]);
            }
            catch (RuntimeException re)
            {
                breakLocation = -1;
            }

            return (0);
        }
        catch (Exception e)
        {
            Log.debug(e);
            return (100);
        }
    }

    void logResponseData(String message)
    {
        message = header + message;
        // Log all reports to the main log and the task log file
        Log.log(Log.out, message);
        if (taskLogFile != null)
        {
            Log.log(taskLogFile, message);
        }
    }

    /**
     * Compares the current value of variableName with variableValue using the operator named by
     * comparisonValue. It returns false and sets exitCode to 2 when the variable has no value, or
     * to 1 when a parse fails or anything throws. String operators are tried first, then the two
     * age operators, then numeric ones.
     */
    boolean isConditionSatisfied(String variableName, String variableValue, String comparisonValue)
    {
        try
        {
            String propertyValue = GetVariables.getValue(variableName);

            logResponseData(Messages.getString("VariablesTask.varEqMsg") + " = "
                            + variableName + Messages.getString("VariablesTask.valEqMsg") + propertyValue);

            // Check for a null
            if (propertyValue == null)
            {
                exitCode = 2;
                return (false);
            }

            // Check for an equals
            if (comparisonValue.equals("VariablesTask.EQUALS"))
            {
                // Case-sensitive exact match against the value already run through parseVariables
                // at load time.
                if (propertyValue.equals(variableValue))
                {
                    return (true);
                }

                return (false);
            }

            // Check for a contains
            if (comparisonValue.equals("VariablesTask.CONTAINS"))
            {
                if (propertyValue.indexOf(variableValue) > -1)
                {
                    return (true);
                }

                return (false);
            }

            // Check for a starts with
            if (comparisonValue.equals("VariablesTask.STARTS_WITH"))
            {
                if (propertyValue.startsWith(variableValue))
                {
                    return (true);
                }

                return (false);
            }

            // Check for a ends with
            if (comparisonValue.equals("VariablesTask.ENDS_WITH"))
            {
                if (propertyValue.endsWith(variableValue))
                {
                    return (true);
                }

                return (false);
            }

            // variableValue is an amount and an optional unit separated by whitespace: "30 m" is
            // 30 minutes, "2 h" two hours, and "5" or any other unit means days. A non-numeric
            // amount throws to the outer catch.
            if ((comparisonValue.equals("VariablesTask.OLDER_THAN")) || (comparisonValue.equals("VariablesTask.NEWER_THAN")))
            {
                // Split the test string
                StringTokenizer st = new StringTokenizer(variableValue);
                int value = Integer.parseInt(st.nextToken());
                String field = "d";
                try
                {
                    // With no unit token nextToken throws; the message is logged and the unit
                    // stays days.
                    field = st.nextToken();
                }
                catch (Exception e)
                {
                    logResponseData(Messages.getString("VariablesTask.invPerErrMsg"));
                }

                int calendarField = Calendar.DATE;

                if (field.equals("m"))
                {
                    calendarField = Calendar.MINUTE;
                }

                if (field.equals("h"))
                {
                    calendarField = Calendar.HOUR;
                }

                Date modified = new Date();
                DateFormat df = DateFormat.getDateTimeInstance();

                // propertyValue is tried as epoch milliseconds, then in the default-locale
                // date-time format, then as a date only; only when all three fail does the check
                // return false with exitCode 1.
                try
                {
                    // First try to parse as a number (get last modified).
                    modified.setTime(Long.parseLong(propertyValue));
                }
                catch (Exception e2)
                {
                    try
                    {
                        // Try to parse as a date and time
                        modified = df.parse(propertyValue);
                    }
                    catch (Exception e3)
                    {
                        try
                        {
                            // Try to parse as a date only
                            df = DateFormat.getDateInstance();
                            // df stays the date-only format after this, so the parsed-date log
                            // line below shows no time.
                            modified = df.parse(propertyValue);
                        }
                        catch (Exception e4)
                        {
                            // If we got here then everything failed
                            Log.debug(e4);
                            logResponseData(Messages.getString("VariablesTask.parVarErrMsg"));
                            exitCode = 1;
                            return (false);
                        }
                    }
                }

                Calendar modifiedDate = Calendar.getInstance();
                modifiedDate.setTime(modified);
                Calendar now = Calendar.getInstance();

                logResponseData(Messages.getString("VariablesTask.parDateMsg") + " = " + df.format(modified));
                if (comparisonValue.equals("VariablesTask.NEWER_THAN"))
                {
                    // NEWER_THAN shifts the parsed time forward by the amount and is true if it
                    // still lies after now: modified 10:00, "30 m", now 10:20 gives 10:30, after
                    // 10:20, so true.
                    modifiedDate.add(calendarField, value);

                    if (modifiedDate.after(now))
                    {
                        return (true);
                    }

                    return (false);
                }

                if (comparisonValue.equals("VariablesTask.OLDER_THAN"))
                {
                    // OLDER_THAN shifts the same way and is true if the shifted time has already
                    // passed: modified 10:00, "30 m", now 10:45 gives 10:30, before 10:45, so
                    // true.
                    modifiedDate.add(calendarField, value);

                    if (modifiedDate.before(now))
                    {
                        return (true);
                    }

                    return (false);
                }
            }

            // Reached for "=", "!=", ">", "<" and any unknown operator; a non-integer on either
            // side throws and ends in false with exitCode 1.
            int intPropertyValue = Integer.parseInt(propertyValue);
            int intVariableValue = Integer.parseInt(variableValue);

            // Check for an equals numeric
            if (comparisonValue.equals("="))
            {
                if (intPropertyValue == intVariableValue)
                {
                    return (true);
                }

                return (false);
            }

            // Check for not equals numeric
            if (comparisonValue.equals("!="))
            {
                if (intPropertyValue != intVariableValue)
                {
                    return (true);
                }

                return (false);
            }

            // Check for a greater than
            if (comparisonValue.equals(">"))
            {
                if (intPropertyValue > intVariableValue)
                {
                    return (true);
                }

                return (false);
            }

            // Check for a less than numeric
            if (comparisonValue.equals("<"))
            {
                if (intPropertyValue < intVariableValue)
                {
                    return (true);
                }

                return (false);
            }

            // Only an operator matching none of the above, with both values integers, gets here.
            exitCode = 0;
            return (true); // default when no comparison matches
        }
        catch (Exception e)
        {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            exitCode = 1;
            return (false);
        }
    }
}
