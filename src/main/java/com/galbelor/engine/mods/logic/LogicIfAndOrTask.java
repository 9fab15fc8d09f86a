/*
 * Evaluates two variable conditions once and runs one of three configured tasks depending on
 * whether both, exactly one or neither of them hold. The thread's run passes the parameter array
 * to variablesTask, which resets three dynamic variables and has loadTaskData copy the settings
 * into fields. It then calls isConditionSatisfied for each condition and stores both results
 * before choosing a branch. An error code set by either check stops the run before any task is
 * chosen. Messages go through logResponseData to the console log and a per-task log file.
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
 * The Logic If-And-Or Task checks two variable conditions and runs the AND
 * task if both are satisfied, the OR task if only one is satisfied, or the
 * neither task if none is satisfied.
 */
public class LogicIfAndOrTask extends Thread {

    /**
     * Result callers read after the thread ends: 0 when no task ran, -100 when a branch task was
     * handed off, 100 on a load failure, and 1 or 2 when a condition check failed.
     */
    public int exitCode = 0;
    String header;
    private String taskTitle;
    private String taskType;
    /**
     * Two condition triples of variable name, expected value and comparison keyword, filled from
     * entries 1-3 and 4-6; only the expected values get variable substitution.
     */
    String variableName1;
    String variableValue1;
    String comparisonValue1;
    String variableName2;
    String variableValue2;
    String comparisonValue2;
    /**
     * Task names for the both, one-only and neither outcomes, from entries 7-9; All.none, in any
     * letter case, leaves that outcome without a task.
     */
    private String andTaskToRun;
    private String orTaskToRun;
    private String neitherTaskToRun;

    File taskLogFile;
    String[] par;


    /**
     * Thread entry point; the returned code is dropped, so callers read exitCode.
     */
    public void run() {
        variablesTask(par);
    }

    /**
     * Constructs a new instance of a task.
     */
    public LogicIfAndOrTask(String[] theTaskValues) {
        this.par = theTaskValues;
    }

    /**
     * This method takes the task array and runs the task.
     */
    int variablesTask(String[] par) {
        exitCode = 0;
        taskType = "TaskTypes.LOGIC_IF_AND_OR";
        taskTitle = par[0];

        // Set before loading so that load and condition messages already carry the type and title.
        header = Messages.getString(taskType) + " - " + taskTitle + " - ";

        // log file for this task
        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
        // Cleared to empty before loading, so a failed load leaves no results from an earlier run
        // visible.
        VariableUtilities.setDynamicVariable(taskTitle + "::Condition1Satisfied", "");
        VariableUtilities.setDynamicVariable(taskTitle + "::Condition2Satisfied", "");
        VariableUtilities.setDynamicVariable(taskTitle + "::TaskRun", "");
        
        // load the task data
        if ((exitCode = loadTaskData(par)) == 100) {
            // A load failure returns 100 before either condition is checked.
            return exitCode;
        }

        // Both conditions are always evaluated, not short-circuited, so both appear in the log and
        // in the stored variables.
        boolean condition1Satisfied = isConditionSatisfied(variableName1, variableValue1, comparisonValue1);
        boolean condition2Satisfied = isConditionSatisfied(variableName2, variableValue2, comparisonValue2);
        VariableUtilities.setDynamicVariable(taskTitle + "::Condition1Satisfied", new Boolean(condition1Satisfied).toString());
        VariableUtilities.setDynamicVariable(taskTitle + "::Condition2Satisfied", new Boolean(condition2Satisfied).toString());
        
        // A missing variable (2) or a parse error (1) in either check ends the run here, after the
        // results are stored but before any task runs; exitCode holds whatever the last check to
        // write it set.
        if (exitCode > 0) {
            return exitCode;
        }
        // Example: condition 1 true and condition 2 false skips this branch and takes the OR
        // branch; both false takes the neither branch.
        if (condition1Satisfied && condition2Satisfied) {
            // run the and Task
            if (!andTaskToRun.equalsIgnoreCase("All.none")) {
            	String logData = "Both conditions satisfied. Running task:" + andTaskToRun;
				logResponseData(logData);
				VariableUtilities.setDynamicVariable(taskTitle + "::TaskRun", andTaskToRun);
				new TaskToRun().monitoringTaskToRun(andTaskToRun, taskLogFile);
				// -100 records that a branch task was handed to TaskToRun; when the slot is
				// All.none, the code stays 0.
				exitCode = -100;
            } else {
            	String logData = "Both conditions satisfied, but No task will be run since 'Task to Run' field = none";
				logResponseData(logData);
            }
        } else if (condition1Satisfied || condition2Satisfied) {
            // run the or Task
            if (!orTaskToRun.equalsIgnoreCase("All.none")) {
            	String logData = "OR condition satisfied. Running task:" + orTaskToRun;
				logResponseData(logData);
				VariableUtilities.setDynamicVariable(taskTitle + "::TaskRun", orTaskToRun);
				new TaskToRun().monitoringTaskToRun(orTaskToRun, taskLogFile);
				exitCode = -100;
            } else {
            	String logData = "OR condition satisfied, but No task will be run since 'Task to Run' field = none";
				logResponseData(logData);
            }
        } else if (!condition1Satisfied && !condition2Satisfied) {
            // run the neither Task
            if (!neitherTaskToRun.equalsIgnoreCase("All.none")) {
                String logData = "Neither condition satisfied. Running task:" + neitherTaskToRun;
                logResponseData(logData);
				VariableUtilities.setDynamicVariable(taskTitle + "::TaskRun", neitherTaskToRun);
                new TaskToRun().monitoringTaskToRun(neitherTaskToRun, taskLogFile);
                exitCode = -100;
            } else {
            	String logData = "Neither condition satisfied. No task will be run since 'Task to Run' field = none";
				logResponseData(logData);
            }
        } else {
            // should never get here
            logResponseData("Error in task");
        }

        // Returns 0 when the chosen slot was empty and -100 when a task ran.
        return exitCode;
    }

    /**
     * Loads the configuration data from the task array into memory.
     *
     * @return 0 on success or 100 on failure
     */
    int loadTaskData(String[] par) {
        try {
            // Entries 1-9 are read by fixed index, so an array with fewer than 10 entries throws
            // out of bounds and the load returns 100.
            variableName1 = par[1];
            variableValue1 = par[2];
            variableValue1 = GetVariables.parseVariables(variableValue1);
            comparisonValue1 = par[3];
            variableName2 = par[4];
            variableValue2 = par[5];
            variableValue2 = GetVariables.parseVariables(variableValue2);
            comparisonValue2 = par[6];
            andTaskToRun = par[7];
            orTaskToRun = par[8];
            neitherTaskToRun = par[9];
            return 0;
        } catch (Exception e) {
            Log.debug(e);
            return 100;
        }
    }

    /**
     * Writes the message, after the header, to the console log and, once it has been set, to the
     * task's own log file.
     */
    void logResponseData(String message) {
        message = header + message;
        Log.log(Log.out, message);
        if (taskLogFile != null) {
            Log.log(taskLogFile, message);
        }
    }

    /**
     * Looks up the variable and tests it with the text keywords, then the date age keywords, then
     * the integer operators. A missing variable sets exitCode 2 and any parse or other failure
     * sets 1, and both return false. An unrecognised keyword returns true with exitCode 0.
     */
    boolean isConditionSatisfied(String variableName, String variableValue, String comparisonValue) {
        try {
            // get the current property value
            String propValue = GetVariables.getValue(variableName);

            // write to the log file
            String logData = Messages.getString("VariablesTask.varEqMsg") + " = " + 
                             variableName + Messages.getString("VariablesTask.valEqMsg") + 
                             propValue;
            logResponseData(logData);
            
            // make sure the propValue is not null
            if (propValue == null) {
                // Marking exitCode 2 here is what makes variablesTask stop before choosing a
                // branch.
                exitCode = 2;
                return false;
            }

            // EQUALS condition
            if (comparisonValue.equals("VariablesTask.EQUALS")) {
                if (propValue.equals(variableValue)) {
                    return true;
                } else {
                    return false;
                }
                // CONTAINS condition
            } else if (comparisonValue.equals("VariablesTask.CONTAINS")) {
                if (propValue.indexOf(variableValue) > -1) {
                    return true;
                } else {
                    return false;
                }
                // STARTS_WITH
            } else if (comparisonValue.equals("VariablesTask.STARTS_WITH")) {
                if (propValue.startsWith(variableValue)) {
                    return true;
                } else {
                    return false;
                }
                // ENDS_WITH
            } else if (comparisonValue.equals("VariablesTask.ENDS_WITH")) {
                if (propValue.endsWith(variableValue)) {
                    return true;
                } else {
                    return false;
                }
            } else if (comparisonValue.equals("VariablesTask.OLDER_THAN")
                    || comparisonValue.equals("VariablesTask.NEWER_THAN")) {
                // Break the variable value into two parts
                StringTokenizer st = new StringTokenizer(variableValue);
                // The expected value is a count and an optional unit, such as 30 m; a missing unit
                // defaults to days after a message is logged, and units other than m or h also
                // mean days.
                int value = Integer.parseInt(st.nextToken());
                String field = "d";
                try {
                    field = st.nextToken();
                } catch (Exception e) {
                    String errorMsg = Messages.getString("VariablesTask.invPerErrMsg");
                    logResponseData(errorMsg);
                }

                int calendarField = Calendar.DATE;
                if (field.equals("m")) {
                    calendarField = Calendar.MINUTE;
                }
                if (field.equals("h")) {
                    calendarField = Calendar.HOUR;
                }

                Date modified = new Date();
                DateFormat df = DateFormat.getDateTimeInstance();
                // Epoch milliseconds are tried first, then default-locale date-time text, then
                // date-only text; only when all three fail does the check log an error, set
                // exitCode 1 and return false.
                try {
                    // If the modified date is a long, create a date from it
                    modified.setTime(Long.parseLong(propValue));

                } catch (Exception e) {
                    try {
                        modified = df.parse(propValue);
                    } catch (Exception ex) {
                        try {
                            df = DateFormat.getDateInstance();
                            modified = df.parse(propValue);
                        } catch (Exception ex2) {
                            Log.debug(ex2);
                            String errorMsg = Messages.getString("VariablesTask.parVarErrMsg");
                            logResponseData(errorMsg);
                            exitCode = 1;
                            return false;
                        }
                    }
                }

                Calendar modifiedDate = Calendar.getInstance();
                modifiedDate.setTime(modified);
                Calendar now = Calendar.getInstance();

                logData = Messages.getString("VariablesTask.parDateMsg") + " = " +
                          df.format(modified);
                logResponseData(logData);

                if (comparisonValue.equals("VariablesTask.NEWER_THAN")) {
                    // Example: a date 10 days ago with a value of 7 d shifts to 3 days ago, which
                    // is before now, so OLDER_THAN holds and NEWER_THAN does not.
                    modifiedDate.add(calendarField, value);
                    if (modifiedDate.after(now)) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (comparisonValue.equals("VariablesTask.OLDER_THAN")) {
                    modifiedDate.add(calendarField, value);
                    if (modifiedDate.before(now)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            // convert values to number
            int propValInt = Integer.parseInt(propValue);
            // Both sides must parse as int for the operator keywords; a failure goes to the outer
            // catch with exitCode 1.
            int varValInt = Integer.parseInt(variableValue);
            // EQUALS condition
            if (comparisonValue.equals("=")) {
                if (propValInt == varValInt) {
                    return true;
                } else {
                    return false;
                }
                // not a EQUALS condition
            } else if (comparisonValue.equals("!=")) {
                if (propValInt != varValInt) {
                    return true;
                } else {
                    return false;
                }
                // greater than condition
            } else if (comparisonValue.equals(">")) {
                if (propValInt > varValInt) {
                    return true;
                } else {
                    return false;
                }
                // less than condition
            } else if (comparisonValue.equals("<")) {
                if (propValInt < varValInt) {
                    return true;
                } else {
                    return false;
                }
            }
            // should never get here but just in case we do then return a success
            // condition
            exitCode = 0;
            // An unrecognised keyword lands here and counts as satisfied, setting exitCode 0 and
            // overwriting any earlier value.
            return true;
        } catch (Exception ex) {
            Log.debug(ex);
            logResponseData(ex.getLocalizedMessage());
            // Any other failure is logged at debug level and by its message, and the condition
            // counts as unsatisfied with exitCode 1.
            exitCode = 1;
            return false;
        }

    }
}
