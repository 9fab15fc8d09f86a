/*
 * Runs one of two configured tasks depending on whether a variable comparison holds, as a thread
 * whose run method passes the constructor's parameters to variablesTask. variablesTask clears its
 * published variables, has loadTaskData copy parameters 1 to 5 into fields, then calls
 * ifConditionSatisfied and starts the if-task or else-task through TaskToRun. ifConditionSatisfied
 * reads the shared fields variableName, variableValue and comparisonValue and writes exitCode,
 * which variablesTask checks to tell a false result from a failed one.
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

public class LogicIfTask extends Thread
{
    /**
     * 0 at start, 100 on a parameter load failure, 1 or 2 after a failed comparison, and -100 once
     * a branch task has been started.
     */
    public int        exitCode     = 0;

    String            header;
    private String    taskTitle;
    private String    taskType;
    private String    ifTaskToRun;
    private String    elseTaskToRun;
    /**
     * Filled by loadTaskData from parameters 1 to 3 and read by ifConditionSatisfied;
     * variableValue has already been through GetVariables.parseVariables.
     */
    String            variableName;
    String            variableValue;
    String            comparisonValue;

    File              taskLogFile;
    String[]          par;

    @Override
    public void run()
    {
        variablesTask(par);
    }
    
    public LogicIfTask(String[] par)
    {
        this.par = par;
    }

    /**
     * Returns exitCode. par[0], the title, is read before the guarded load, so an empty array
     * throws here.
     */
    int variablesTask(String[] par)
    {
        exitCode = 0;

        taskType = "TaskTypes.LOGIC_IF";
        taskTitle = par[0];
        header = Messages.getString(taskType) + " - " + taskTitle + " - ";
        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

        // Both published variables start empty and stay so on a load failure or in the error
        // branch; otherwise ConditionSatisfied becomes "true" or "false" and TaskRun names the
        // task started.
        VariableUtilities.setDynamicVariable(taskTitle + "::ConditionSatisfied", "");
        VariableUtilities.setDynamicVariable(taskTitle + "::TaskRun", "");

        if ((exitCode = loadTaskData(par)) == 100)
        {
            return (exitCode);
        }

        // ifConditionSatisfied leaves exitCode at 0 whenever it returns true, so the exitCode test
        // here only matters for false results.
        if ((ifConditionSatisfied()) && (exitCode == 0))
        {
            VariableUtilities.setDynamicVariable(taskTitle + "::ConditionSatisfied", "true");
            // "All.none", in any letter case, means no task: the condition result is still
            // published but exitCode stays 0.
            if (!ifTaskToRun.equalsIgnoreCase("All.none"))
            {
                logResponseData("IF condition satisfied. Running task:" + ifTaskToRun);

                VariableUtilities.setDynamicVariable(taskTitle + "::TaskRun", ifTaskToRun);

                new TaskToRun().monitoringTaskToRun(ifTaskToRun, taskLogFile);
                // -100 marks that a branch task was handed to TaskToRun.
                exitCode = -100;
            }
            else
            {
                logResponseData("IF condition satisfied, but No task will be run since 'Task to Run' field = none");
            }
        }
        else if ((!ifConditionSatisfied()) && (exitCode == 0))
        {
            VariableUtilities.setDynamicVariable(taskTitle + "::ConditionSatisfied", "false");
            if (!elseTaskToRun.equalsIgnoreCase("All.none"))
            {
                logResponseData("IF condition not satisfied. Running task:" + elseTaskToRun);

                VariableUtilities.setDynamicVariable(taskTitle + "::TaskRun", elseTaskToRun);

                new TaskToRun().monitoringTaskToRun(elseTaskToRun, taskLogFile);
                exitCode = -100;
            }
            else
            {
                logResponseData("IF condition NOT satisfied. No task will be run since 'Task to Run' field = none");
            }
        }
        else
        {
            // Neither task runs; the returned exitCode is whatever the comparisons left.
            logResponseData("Error in task");
        }

        return (exitCode);
    }

    /**
     * Returns 0 after copying parameters 1 to 5, or 100 if the array is too short or
     * parseVariables throws; fields set before the failure keep their values.
     */
    int loadTaskData(String par[])
    {
        try
        {
            variableName = par[1];
            variableValue = par[2];
            variableValue = GetVariables.parseVariables(variableValue);
            comparisonValue = par[3];
            ifTaskToRun = par[4];
            elseTaskToRun = par[5];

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
     * Compares the variable's current value with variableValue using the operator in
     * comparisonValue. A variable with no value gives false with exitCode 2, a parse or other
     * failure gives false with exitCode 1, and an unknown operator with two integer values gives
     * true.
     */
    boolean ifConditionSatisfied()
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
                if (propertyValue.equals(this.variableValue))
                {
                    return (true);
                }

                return (false);
            }

            // Check for a contains
            if (comparisonValue.equals("VariablesTask.CONTAINS"))
            {
                if (propertyValue.indexOf(this.variableValue) > -1)
                {
                    return (true);
                }

                return (false);
            }

            // Check for a starts with
            if (comparisonValue.equals("VariablesTask.STARTS_WITH"))
            {
                if (propertyValue.startsWith(this.variableValue))
                {
                    return (true);
                }

                return (false);
            }

            // Check for a ends with
            if (comparisonValue.equals("VariablesTask.ENDS_WITH"))
            {
                if (propertyValue.endsWith(this.variableValue))
                {
                    return (true);
                }

                return (false);
            }

            // variableValue holds an amount and optional unit: "2 h" is two hours, "15 m" fifteen
            // minutes, and "3" or any other unit three days.
            if ((comparisonValue.equals("VariablesTask.OLDER_THAN"))
                || (comparisonValue.equals("VariablesTask.NEWER_THAN")))
            {
                // Split the test string
                StringTokenizer st = new StringTokenizer(variableValue);
                int value = Integer.parseInt(st.nextToken());
                String field = "d";
                try
                {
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

                // Epoch milliseconds first, then default-locale date-time, then date only; when
                // the date-only parse is used, df stays date-only for the log line below.
                try
                {
                    // First try to parse as a number (get last
                    // modified).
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
                    // NEWER_THAN is true when modified plus the amount still lies after now:
                    // modified 09:00, "2 h", now 10:30 gives 11:00, so true.
                    modifiedDate.add(calendarField, value);

                    if (modifiedDate.after(now))
                    {
                        return (true);
                    }

                    return (false);
                }

                if (comparisonValue.equals("VariablesTask.OLDER_THAN"))
                {
                    // OLDER_THAN is true when modified plus the amount is already before now: with
                    // the same figures 11:00 is not before 10:30, so false.
                    modifiedDate.add(calendarField, value);

                    if (modifiedDate.before(now))
                    {
                        return (true);
                    }

                    return (false);
                }
            }

            // Numeric and unknown operators both need integers on both sides; otherwise the outer
            // catch returns false with exitCode 1.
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
            // Only an operator matching none of the above, with two integer values, reaches this
            // true result.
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
