/*
 * Runs up to three configured tasks once per step of a counted loop, waiting a fixed delay before
 * each pass, and publishes loop progress and outcome as dynamic variables prefixed with the task
 * title. The thread's run hands the raw parameter array to runTask. runTask resets the variables,
 * then calls loadTaskData to parse the bounds, task names, delay, loop cap and the optional
 * continue and break conditions into fields. In each pass, isConditionSatisfied tests a continue
 * condition before task 1, 2 or 3 and a break condition after task 1, 2 or 3, according to the
 * configured locations. Every message goes through logResponseData to both the console log and a
 * per-task log file.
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
 * The Logic_For Task runs its three tasks in a loop from the start value to the end value.
*/
public class LogicForTask extends Thread {

    /**
     * Result of the last run: 0 on success, 100 when the parameters could not be loaded, and 1 or
     * 2 when a condition check hit a parse error or a missing variable. isConditionSatisfied can
     * overwrite it on any pass, and callers read it here because run drops runTask's return value.
     */
    public int exitCode = 0;
    /**
     * Prefix for every log message, set at the start of runTask; logResponseData prepends it, so
     * it must be set before anything is logged.
     */
    String header;
    private String taskTitle;
    private String taskType;
    private int startValue;
    private int endValue;
    private int incrementValue;
    private String continueVariableName;
    private String continueVariableValue;
    private String continueComparisonValue;
    private String breakVariableName;
    private String breakVariableValue;
    private String breakComparisonValue;
    private String task1ToRun, task2ToRun, task3ToRun;
    /**
     * Pass cap and per-pass delay in seconds; these initial values are also the fallbacks
     * loadTaskData uses when entries 8 and 7 do not parse.
     */
    private int maxLoops = 1000;
    private int loopDelay = 60;
	/**
	 * Which task the continue check precedes (1-3) and which task the break check follows (1-3);
	 * -1, the default, or any other number turns that check off because no branch compares against
	 * it.
	 */
	private int continueLocation = -1;
	private int breakLocation = -1;
    /**
     * Per-task log file under the task-logs folder, named by the task title; it is also passed
     * along to each nested task run.
     */
    File taskLogFile;
    /**
     * Parameter array given to the constructor and consumed by run; indexes are fixed, with 0 the
     * title and 1-16 the settings read by loadTaskData.
     */
    String[] par;


    /**
     * Thread entry point; the int result of runTask is dropped, so callers read exitCode after the
     * thread ends.
     */
    public void run() {
        runTask(par);
    }

    /**
     * Constructs a new instance of a task.
     */
    public LogicForTask(String[] theTaskValues) {
        this.par = theTaskValues;
    }

    /**
     * This method takes the task array and runs the task.
     */
    int runTask(String[] par) {
        // Cleared at the start because isConditionSatisfied only writes it on certain outcomes, so
        // a reused instance would otherwise keep an old code.
        exitCode = 0;
        taskType = "TaskTypes.LOGIC_FOR";
        taskTitle = par[0];

        // Built before the data is loaded so that load errors are already logged with the task
        // type and title.
        header = Messages.getString(taskType) + " - " + taskTitle + " - ";

        // log file for this task
        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
        // All six progress variables are reset before loading, so a load that fails with 100
        // leaves them at 0 or false rather than at values from an earlier run.
        VariableUtilities.setDynamicVariable(taskTitle + "::TotalLoops", "0");
        VariableUtilities.setDynamicVariable(taskTitle + "::BreakFromLoop", "false");
        VariableUtilities.setDynamicVariable(taskTitle + "::MaximumLoopsReached", "false");
        VariableUtilities.setDynamicVariable(taskTitle + "::ContinueLoops", "0");
        VariableUtilities.setDynamicVariable(taskTitle + "::CurrentLoop", "0");
        VariableUtilities.setDynamicVariable(taskTitle + "::CurrentValue", "0");
        
        // load the task data
        if ((exitCode = loadTaskData(par)) == 100) {
            return exitCode;
        }

        boolean breakFromLoop = false;
        boolean maximumLoopsReached = false;
        int totalContinueLoops = 0;
        int totalLoops = 0;
        // The loop runs while i is below endValue, so endValue itself is never used: start 0, end
        // 10 and increment 3 give passes for 0, 3, 6 and 9. An increment of zero or less never
        // reaches the end, which leaves only the maxLoops check or a break to stop the loop.
        for (int i = startValue; i < endValue; i+=incrementValue) {
            // Checked before the pass is counted, so a pass starts whenever totalLoops is at most
            // maxLoops: with maxLoops 2, passes run at totalLoops 0, 1 and 2, and the fourth
            // attempt stops the loop and marks both the break and the maximum as reached.
            if (totalLoops > maxLoops) {
                breakFromLoop = true;
                maximumLoopsReached = true;
                String loopData = "Maximum while loops exceeded. Breaking out of while loop.";
                logResponseData(loopData);
                break;
            }
            // delay
            try {
                // Every pass, including the first, waits loopDelay seconds before any task runs;
                // an interrupt is caught and ignored, so the pass simply goes ahead early.
                Thread.sleep(loopDelay * 1000);
            } catch (InterruptedException ignore) {
            }
            // Counted after the delay and published together with the current loop value before
            // task 1, so the tasks run in this pass can read both.
            totalLoops++;
            VariableUtilities.setDynamicVariable(taskTitle + "::CurrentLoop", Integer.toString(totalLoops));
            VariableUtilities.setDynamicVariable(taskTitle + "::CurrentValue", Integer.toString(i));
            
            // Task 1
            if (continueLocation == 1 && 
                    isConditionSatisfied(continueVariableName, 
                                         continueVariableValue, 
                                         continueComparisonValue)) {
                    // skip this loop
                    String loopData = "Continue condition satisfied before task 1";
                    // A continue at location 1 skips all three tasks and every break check for
                    // this pass; the pass still counts in totalLoops, and the loop moves on to the
                    // next value.
                    logResponseData(loopData);
                    ++totalContinueLoops;
            } else {
                // A slot named none or All.none, in any letter case, runs nothing, while the
                // continue and break checks around it still run.
                if (!task1ToRun.equalsIgnoreCase("All.none") && !task1ToRun.equalsIgnoreCase("none")) {
                    logResponseData("While loop running task:" + task1ToRun);
                    new TaskToRun().monitoringTaskToRun(task1ToRun, taskLogFile);
                }
                
                // check continue condition before task 2
                if (continueLocation == 2 && 
                        isConditionSatisfied(continueVariableName, 
                                             continueVariableValue, 
                                             continueComparisonValue)) {
                        // skip this loop
                        String loopData = "Continue condition satisfied before task 2";
                        // A continue at location 2 is checked after task 1 and skips the break
                        // check at location 1, task 2 and task 3.
                        logResponseData(loopData);
                        ++totalContinueLoops;
                } else {
                    // check for break
                    if (breakLocation == 1 && 
                    		isConditionSatisfied(breakVariableName, 
                    							 breakVariableValue, 
                    							 breakComparisonValue)) {
                        // break out of the loop
                        String loopData = "break condition satisfied after task 1";
                        // The break after task 1 is checked only when no continue fired at
                        // location 2; it leaves the for loop, so the totals below are still
                        // written.
                        logResponseData(loopData);
                        breakFromLoop = true;
                        break;
                    }   
                    
                    // Task 2
                    if (!task2ToRun.equalsIgnoreCase("All.none") && !task2ToRun.equalsIgnoreCase("none")) {
                        logResponseData("While loop running task:" + task2ToRun);
                        new TaskToRun().monitoringTaskToRun(task2ToRun, taskLogFile);
                    }

                    // check continue condition before task 3
                    if (continueLocation == 3 && 
                                isConditionSatisfied(continueVariableName, 
                                                     continueVariableValue, 
                                                     continueComparisonValue)) {
                            // skip this loop
                            String loopData = "Continue condition satisfied before task 3";
                            // A continue at location 3 fires after task 2 and skips both the break
                            // check at location 2 and task 3.
                            logResponseData(loopData);
                            ++totalContinueLoops;
                    } else {
                        // check for break
                        if (breakLocation == 2 && 
                        		isConditionSatisfied(breakVariableName, 
	                    							 breakVariableValue, 
	                    							 breakComparisonValue)) {
                            // break out of the loop
                            String loopData = "break condition satisfied after task 2";
                            // The break after task 2 is checked only when no continue fired at
                            // location 3.
                            logResponseData(loopData);
                            breakFromLoop = true;
                            break;
                        }   

                    
                        // Task 3
                        if (!task3ToRun.equalsIgnoreCase("All.none") && !task3ToRun.equalsIgnoreCase("none")) {
                            logResponseData("While loop running task:" + task3ToRun);
                            new TaskToRun().monitoringTaskToRun(task3ToRun, taskLogFile);
                        }
                        
                        // check for break
                        if (breakLocation == 3 && 
                        		isConditionSatisfied(breakVariableName, 
	                    							 breakVariableValue, 
	                    							 breakComparisonValue)) {
                            // break out of the loop
                            String loopData = "break condition satisfied after task 3";
                            // The last check of the pass, reached only when no continue fired at
                            // any location; it runs whether or not task 3 was an empty slot.
                            logResponseData(loopData);
                            breakFromLoop = true;
                            break;
                        } 
                    }
                }
            } // end else
        } // end for loop
        
        // Store the total number of loops, breakFromLoop status, maximumLoopsReached status and continue count in dynamic variables
        VariableUtilities.setDynamicVariable(taskTitle + "::TotalLoops", Integer.toString(totalLoops));
        // The final totals overwrite the values reset at the start; totalLoops counts every pass
        // that got past the delay, including passes cut short by a continue or a break.
        VariableUtilities.setDynamicVariable(taskTitle + "::BreakFromLoop", new Boolean(breakFromLoop).toString());
        VariableUtilities.setDynamicVariable(taskTitle + "::MaximumLoopsReached", new Boolean(maximumLoopsReached).toString());
        VariableUtilities.setDynamicVariable(taskTitle + "::ContinueLoops", Integer.toString(totalContinueLoops));
        
        // Returns 0 unless a condition check set exitCode to 1 or 2 in some pass; that code stays
        // unless a later check reaches the fallback path that sets 0.
        return exitCode;
    }

    /**
     * Loads the configuration data from the task array into memory.
     *
     * @return 0 on success or 100 on failure
     */
    int loadTaskData(String[] par) {
        try {
            try {
                // Start, end and increment go through variable substitution before parsing, so
                // they may refer to variables; a non-number logs the raw entry and returns 100.
                startValue = Integer.parseInt(GetVariables.parseVariables(par[1]));
            } catch (RuntimeException e) {
                String loopData = "Error in Start Value: " + par[1];
                logResponseData(loopData);
                return 100;
            }
            try {
                endValue = Integer.parseInt(GetVariables.parseVariables(par[2]));
            } catch (RuntimeException e) {
                String loopData = "Error in End Value: " + par[2];
                logResponseData(loopData);
                return 100;
            }
            try {
                incrementValue = Integer.parseInt(GetVariables.parseVariables(par[3]));
            } catch (RuntimeException e) {
                String loopData = "Error in Increment Value: " + par[3];
                logResponseData(loopData);
                return 100;
            }
            task1ToRun = par[4];
            task2ToRun = par[5];
            task3ToRun = par[6];
            // load the loop delay
            try {
                // Delay and loop cap are parsed from the raw entries with no variable
                // substitution; a missing or non-numeric entry falls back to 60 seconds and 1000
                // passes.
                loopDelay = Integer.parseInt(par[7]);
            } catch (RuntimeException e) {
                loopDelay = 60;
            }

            // load the maximum number of loops
            try {
                maxLoops = Integer.parseInt(par[8]);
            } catch (RuntimeException e) {
                maxLoops = 1000;
            }
            
            // Load the continue variable settings
            continueVariableName = par[9];
            // Only the expected value is substituted; the variable name is looked up on each check
            // by GetVariables.getValue, and the comparison keyword is matched exactly as given.
            continueVariableValue = par[10];
            continueVariableValue = GetVariables.parseVariables(continueVariableValue);
            continueComparisonValue = par[11];
            // load the location of the continue
            try {
				// A missing or non-numeric location leaves the continue check off at -1.
				continueLocation = Integer.parseInt(par[12]);
			} catch (RuntimeException e) {
				continueLocation = -1;
			}
			
            // Load the break variable settings
            breakVariableName = par[13];
            breakVariableValue = par[14];
            breakVariableValue = GetVariables.parseVariables(breakVariableValue);
            // Entries 9-11 and 13-15 have no fallback, so an array with fewer than 16 entries ends
            // in the outer catch with 100; only entry 16 may be absent.
            breakComparisonValue = par[15];
            // load the location of the break
            try {
				breakLocation = Integer.parseInt(par[16]);
			} catch (RuntimeException e) {
				breakLocation = -1;
			}
			
			
            return 0;
        } catch (Exception e) {
            // Any failure not handled by the per-field catches, such as a missing entry, is logged
            // at debug level and reported as 100.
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
     * Looks up the variable's current value and compares it with the expected value through the
     * comparison keyword, trying the text tests, then the date age tests, then the integer
     * operators. A missing variable sets exitCode 2 and a parse or other failure sets 1, and both
     * return false. A keyword that matches none of the tests returns true and sets exitCode 0.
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
                // A missing variable counts as not satisfied and marks exitCode 2 without
                // throwing.
                exitCode = 2;
                return false;
            }

            // EQUALS condition
            if (comparisonValue.equals("VariablesTask.EQUALS")) {
                // The text tests are case-sensitive and compare against the expected value after
                // variable substitution.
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
                // The expected value is a count and an optional unit separated by whitespace, such
                // as 3 h; a non-numeric count throws into the outer catch.
                int value = Integer.parseInt(st.nextToken());
                String field = "d";
                try {
                    // Without a unit token the unit stays d, meaning days, and a message is
                    // logged; any unit other than m or h is also treated as days.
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
                    // The count is added to the variable's date and the result compared with now:
                    // with a value of 3 h and a date two hours ago, the shifted time is an hour
                    // ahead, so NEWER_THAN holds, while OLDER_THAN holds only once the shifted
                    // time is already past.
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
            // The operator keywords need both values to be whole ints; a value such as 2.5 throws
            // and ends in the outer catch with exitCode 1.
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
            // An unrecognised keyword lands here once both values parse as integers; it counts as
            // satisfied and sets exitCode 0, overwriting any earlier value.
            return true;
        } catch (Exception ex) {
            Log.debug(ex);
            // The exception text is logged with the header, and the check reports false with
            // exitCode 1.
            logResponseData(ex.getLocalizedMessage());
            exitCode = 1;
            return false;
        }

    }
}
