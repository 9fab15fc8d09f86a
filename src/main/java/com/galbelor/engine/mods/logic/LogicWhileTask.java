/*
 * Runs a configurable while loop on its own thread. runTask takes the title from par[0], and
 * loadTaskData reads par[1] to par[16]. The loop then repeats while a variable condition holds,
 * pausing loopDelay seconds and running up to three named tasks in order on each pass. Optional
 * continue and break conditions, placed at positions 1 to 3 around the tasks, skip the rest of a
 * pass or end the loop. Every condition goes through isConditionSatisfied, which writes failures
 * into the shared exitCode that runTask returns. Loop statistics are published as dynamic
 * variables prefixed with the task title.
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
 * Performs the While Logic Task
 */
public class LogicWhileTask extends Thread {

    /**
     * Execution exit code that is returned after the task completes or is
     * terminated.
     */
    public int exitCode = 0;

    /** The header shown on log messages made by this task. */
    String header;

    /**
     * Taken from par[0]; it prefixes every dynamic variable this task sets and names its log file.
     */
    private String taskTitle;

    private String taskType;

    /**
     * The while condition is this variable name, compared with whileVariableValue using the
     * operator or key in whileComparisonValue.
     */
    private String whileVariableName;

    /**
     * Any variables inside it are expanded once at load time, so it stays fixed for the whole loop
     * while the named variable is re-read on every check.
     */
    private String whileVariableValue;

    /**
     * Either an integer operator (=, !=, >, <) or a VariablesTask key that selects a text or date
     * comparison.
     */
    private String whileComparisonValue;

    private String continueVariableName;

    private String continueVariableValue;

    private String continueComparisonValue;

    private String breakVariableName;

    private String breakVariableValue;

    private String breakComparisonValue;

    /**
     * The literal none or All.none, in any letter case, leaves this slot empty.
     */
    private String task1ToRun;

    private String task2ToRun;

    private String task3ToRun;

    private int maxLoops;

    /**
     * Seconds to sleep before each pass; it is multiplied by 1000 for Thread.sleep.
     */
    private int loopDelay;

    /**
     * A value of 1, 2 or 3 places the continue check before task 1, 2 or 3; any other value,
     * including the default -1, disables it.
     */
    private int continueLocation;

    /**
     * A value of 1, 2 or 3 places the break check after task 1, 2 or 3; any other value disables
     * it.
     */
    private int breakLocation;

    File taskLogFile;

    String par[];

    // default values
    {
        // Defaults before loadTaskData runs. A parse failure there sets loopDelay to 1, not 60, so
        // this 60 is replaced whenever loadTaskData reaches it.
        maxLoops = 1000;
        loopDelay = 60;
        continueLocation = -1;
        breakLocation = -1;
    }

    @Override
    public void run() {
        // The result is left in exitCode for whoever reads it after the thread finishes.
        runTask( par );
    }

    public LogicWhileTask( String par[] ) {
        // Only the reference is stored; nothing is parsed until the thread runs.
        this.par = par;
    }

    /**
     * Checks task data for validity. If it passes, executes the task.
     * 
     * @param par
     *                An array containing the parameters for this task.
     * @return Task result code.
     *         <ul>
     *         <li>0 = success
     *         <li>1 = failure
     *         <li>2 = variable not found
     *         <li>100 = invalid task data
     *         </ul>
     */
    int runTask( String par[] ) {

        // Reset so that a task run twice does not carry an earlier failure code.
        exitCode = 0;
        taskType = "TaskTypes.LOGIC_WHILE";
        taskTitle = par[0];
        header = Messages.getString( taskType ) + " - " + taskTitle + " - ";

        // Only a File handle is built here; Log.log decides what happens when it is written.
        taskLogFile = new File( Paths.TASKLOGS_FOLDER + File.separator + taskTitle );

        // These are reset before looping so readers never see a previous run's figures;
        // CurrentLoop is updated on every pass and the rest at the end.
        VariableUtilities.setDynamicVariable( taskTitle + "::TotalLoops", "0" );
        VariableUtilities.setDynamicVariable( taskTitle + "::BreakFromLoop", "false" );
        VariableUtilities.setDynamicVariable( taskTitle + "::MaximumLoopsReached", "false" );
        VariableUtilities.setDynamicVariable( taskTitle + "::ContinueLoops", "0" );
        VariableUtilities.setDynamicVariable( taskTitle + "::CurrentLoop", "0" );

        // load task data
        exitCode = loadTaskData( par );
        // Only invalid data aborts. par must still hold at least one element, because par[0] is
        // read above outside loadTaskData's catch.
        if( exitCode == 100 ) {
            return exitCode;
        }

        // perform the while loop
        boolean loopBreak = false;
        boolean maxLoopsReached = false;
        int continueLoops = 0;
        int totalLoops = 0;
        // A missing variable or a comparison error makes the condition false, so the loop ends
        // with exitCode set to 2 or 1.
        while( isConditionSatisfied( whileVariableName, whileVariableValue, whileComparisonValue ) ) {
            // The cap is tested before sleeping, so the final check costs no delay.
            if( totalLoops > maxLoops ) {
                loopBreak = true;
                maxLoopsReached = true;
                logResponseData( "Maximum while loops exceeded. Breaking out of while loop." );
                break;
            }

            try {
                // An interrupt only cuts this pause short; the pass still runs.
                Thread.sleep( loopDelay * 1000 );
            } catch( InterruptedException e ) { // hushed
            }
            // The counter rises before any continue, so skipped passes are included in TotalLoops,
            // and ContinueLoops says how many of them were skipped.
            totalLoops++;
            VariableUtilities.setDynamicVariable( taskTitle + "::CurrentLoop", Integer.toString( totalLoops ) );

            // Determine if continue conditions should be run
            if( continueLocation == 1 && isConditionSatisfied( continueVariableName, continueVariableValue, continueComparisonValue ) ) {
                logResponseData( "Continue condition satisfied before task 1" );
                continueLoops++;
                continue;
            }
            // run task 1
            if( !task1ToRun.equalsIgnoreCase( "All.none" ) && !task1ToRun.equalsIgnoreCase( "none" ) ) {
                logResponseData( "While loop running task:" + task1ToRun );
                // The task runs with this task's log file.
                new TaskToRun().monitoringTaskToRun( task1ToRun, taskLogFile );
            }

            // The continue check at position 2 comes before the break check at position 1. If
            // continueLocation is 2, breakLocation is 1 and both conditions hold, the pass is
            // skipped and the loop goes on.
            if( continueLocation == 2 && isConditionSatisfied( continueVariableName, continueVariableValue, continueComparisonValue ) ) {
                logResponseData( "Continue condition satisfied before task 2" );
                continueLoops++;
                continue;
            }

            // determine if break conditions should be run
            if( breakLocation == 1 && isConditionSatisfied( breakVariableName, breakVariableValue, breakComparisonValue ) ) {
                logResponseData( "break condition satisfied after task 1" );
                loopBreak = true;
                break;
            }

            // run task 2
            if( !task2ToRun.equalsIgnoreCase( "All.none" ) && !task2ToRun.equalsIgnoreCase( "none" ) ) {
                logResponseData( "While loop running task:" + task2ToRun );
                new TaskToRun().monitoringTaskToRun( task2ToRun, taskLogFile );
            }

            if( continueLocation == 3 && isConditionSatisfied( continueVariableName, continueVariableValue, continueComparisonValue ) ) {
                logResponseData( "Continue condition satisfied before task 3" );
                continueLoops++;
                continue;
            }

            // determine if break conditions should be run
            if( breakLocation == 2 && isConditionSatisfied( breakVariableName, breakVariableValue, breakComparisonValue ) ) {
                logResponseData( "break condition satisfied after task 2" );
                loopBreak = true;
                break;
            }

            // run task 3
            if( !task3ToRun.equalsIgnoreCase( "All.none" ) && !task3ToRun.equalsIgnoreCase( "none" ) ) {
                logResponseData( "While loop running task:" + task3ToRun );
                new TaskToRun().monitoringTaskToRun( task3ToRun, taskLogFile );
            }

            // determine if break conditions should be run
            if( breakLocation == 3 && isConditionSatisfied( breakVariableName, breakVariableValue, breakComparisonValue ) ) {
                logResponseData( "break condition satisfied after task 3" );
                loopBreak = true;
                break;
            }
        }
        // Reached both through break and through the while condition turning false.
        VariableUtilities.setDynamicVariable( taskTitle + "::TotalLoops", Integer.toString( totalLoops ) );
        VariableUtilities.setDynamicVariable( taskTitle + "::BreakFromLoop", new Boolean( loopBreak ).toString() );
        VariableUtilities.setDynamicVariable( taskTitle + "::MaximumLoopsReached", new Boolean( maxLoopsReached ).toString() );
        VariableUtilities.setDynamicVariable( taskTitle + "::ContinueLoops", Integer.toString( continueLoops ) );

        // Any 1 or 2 set by a condition check during the run remains here, unless a later check
        // resets it to 0.
        return exitCode;
    }

    /** Load the data for this task. */
    int loadTaskData( String[] par ) {
        // Any missing index outside the inner try blocks, such as par[9], reaches the outer catch
        // and gives 100.
        try {
            // get the variables
            whileVariableName = par[1];
            whileVariableValue = par[2];
            whileVariableValue = GetVariables.parseVariables( whileVariableValue );
            whileComparisonValue = par[3];

            // get the tasks
            task1ToRun = par[4];
            task2ToRun = par[5];
            task3ToRun = par[6];

            // get the loop delay
            try {
                // The inner catch takes both a non-numeric value and a missing index, since both
                // are RuntimeExceptions.
                loopDelay = Integer.parseInt( par[7] );
            } catch( RuntimeException e ) {
                loopDelay = 1;
            }

            // get the max loops
            try {
                maxLoops = Integer.parseInt( par[8] );
            } catch( RuntimeException e ) {
                maxLoops = 1000;
            }

            // determine continue variables
            continueVariableName = par[9];
            continueVariableValue = par[10];
            continueVariableValue = GetVariables.parseVariables( continueVariableValue );
            continueComparisonValue = par[11];

            try {
                continueLocation = Integer.parseInt( par[12] );
            } catch( RuntimeException e ) {
                continueLocation = -1;
            }

            // determine break variables
            breakVariableName = par[13];
            breakVariableValue = par[14];
            breakVariableValue = GetVariables.parseVariables( breakVariableValue );
            breakComparisonValue = par[15];

            try {
                breakLocation = Integer.parseInt( par[16] );
            } catch( RuntimeException e ) {
                breakLocation = -1;
            }

        } catch( Exception e ) {
            Log.debug( e );
            // runTask treats 100 as the signal to stop before looping.
            return 100;
        }
        return 0;
    }

    /**
     * Write what was done to the log file, if there is one.
     */
    void logResponseData( String message ) {
        message = header + message;
        // Always written to Log.out; the task log file is written only when set, which runTask
        // does before any logging.
        Log.log( Log.out, message );
        if( taskLogFile != null ) {
            Log.log( taskLogFile, message );
        }
    }

    /**
     * Determines if the specified condition is satisfied.
     * 
     * @param variableName
     *                Name of the variable to check
     * @param variableValue
     *                Value to compare the variable against
     * @param comparisonValue
     *                Type of comparison to perform
     * @return boolean. True if the condition is satisfied. False if not or if
     *         an error
     */
    boolean isConditionSatisfied( String variableName, String variableValue, String comparisonValue ) {
        try {
            // get the value of the variable as a string
            String propertyValue = GetVariables.getValue( variableName );

            logResponseData( Messages.getString( "VariablesTask.varEqMsg" ) + " = " + variableName
                    + Messages.getString( "VariablesTask.valEqMsg" ) + propertyValue ); //$NON-NLS-2$
            // if variable not found
            if( propertyValue == null ) {
                // Code 2 marks a missing variable, which is different from the code 1 used for
                // comparison errors.
                exitCode = 2;
                return false;
            }

            // automatic text comparison
            if( comparisonValue.equals( "VariablesTask.EQUALS" ) ) {
                if( propertyValue.equals( variableValue ) ) {
                    return true;
                }
                return false;
            } else if( comparisonValue.equals( "VariablesTask.CONTAINS" ) ) {
                if( propertyValue.indexOf( variableValue ) > -1 ) {
                    return true;
                }
                return false;
            } else if( comparisonValue.equals( "VariablesTask.STARTS_WITH" ) ) {
                if( propertyValue.startsWith( variableValue ) ) {
                    return true;
                }
                return false;
            } else if( comparisonValue.equals( "VariablesTask.ENDS_WITH" ) ) {
                if( propertyValue.endsWith( variableValue ) ) {
                    return true;
                }
                return false;
            } else if( comparisonValue.equals( "VariablesTask.OLDER_THAN" ) || comparisonValue.equals( "VariablesTask.NEWER_THAN" ) ) {
                // Expects a value such as "2 h": an integer amount, then an optional unit where m
                // means minutes, h means hours and anything else means days.
                StringTokenizer st = new StringTokenizer( variableValue );
                int value = Integer.parseInt( st.nextToken() );
                String field = "d"; //$NON-NLS-1$
                try {
                    // With no second token, nextToken throws and field stays d.
                    field = st.nextToken();
                } catch( Exception e ) {
                    // no d/h/m unit given, days are used
                    logResponseData( Messages.getString( "VariablesTask.invPerErrMsg" ) ); //$NON-NLS-1$
                }
                int calendarField = Calendar.DATE;
                if( field.equals( "m" ) ) { //$NON-NLS-1$
                    calendarField = Calendar.MINUTE;
                }
                if( field.equals( "h" ) ) { //$NON-NLS-1$
                    calendarField = Calendar.HOUR;
                }

                Date modified = new Date();
                DateFormat df = DateFormat.getDateTimeInstance();
                try {
                    // The variable is tried first as epoch milliseconds, then as a default-locale
                    // date and time, then as a date only. df ends as the format that succeeded, or
                    // as the date-time format when milliseconds were used.
                    modified.setTime( Long.parseLong( propertyValue ) ); // milliseconds
                } catch( Exception e1 ) {
                    try {
                        modified = df.parse( propertyValue ); // date and time
                    } catch( Exception e2 ) {
                        try {
                            df = DateFormat.getDateInstance();
                            modified = df.parse( propertyValue ); // date only
                        } catch( Exception e3 ) {
                            Log.debug( e3 );
                            logResponseData( Messages.getString( "VariablesTask.parVarErrMsg" ) ); //$NON-NLS-1$
                            exitCode = 1;
                            return false;
                        }
                    }
                }
                Calendar modifiedDate = Calendar.getInstance();
                modifiedDate.setTime( modified );
                Calendar now = Calendar.getInstance();
                logResponseData( Messages.getString( "VariablesTask.parDateMsg" ) + " = " + df.format( modified ) ); //$NON-NLS-2$
                // Example with "2 h": NEWER_THAN is true when the modification time plus two hours
                // is still after now, meaning it changed within the last two hours.
                if( comparisonValue.equals( "VariablesTask.NEWER_THAN" ) ) {
                    modifiedDate.add( calendarField, value );
                    if( modifiedDate.after( now ) ) {
                        return true;
                    }
                    return false;
                } else if( comparisonValue.equals( "VariablesTask.OLDER_THAN" ) ) {
                    // OLDER_THAN with "2 h" is true when the modification time plus two hours is
                    // already before now.
                    modifiedDate.add( calendarField, value );
                    if( modifiedDate.before( now ) ) {
                        return true;
                    }
                    return false;
                }
            }
            // integer comparisons
            int intPropertyValue = Integer.parseInt( propertyValue );
            int intVariableValue = Integer.parseInt( variableValue );
            if( comparisonValue.equals( "=" ) ) //$NON-NLS-1$
            {
                if( intPropertyValue == intVariableValue ) {
                    return true;
                }
                return false;
            } else if( comparisonValue.equals( "!=" ) ) //$NON-NLS-1$
            {
                if( intPropertyValue != intVariableValue ) {
                    return true;
                }
                return false;
            } else if( comparisonValue.equals( ">" ) ) //$NON-NLS-1$
            {
                if( intPropertyValue > intVariableValue ) {
                    return true;
                }
                return false;
            } else if( comparisonValue.equals( "<" ) ) //$NON-NLS-1$
            {
                if( intPropertyValue < intVariableValue ) {
                    return true;
                }
                return false;
            }
            exitCode = 0;
            return true;
        } catch( Exception e ) {
            // Any unexpected exception makes the condition false with exitCode 1, which also ends
            // the while loop when it occurs in the main condition.
            Log.debug( e );
            logResponseData( e.getLocalizedMessage() );
            exitCode = 1;
            return false;
        }
    }
}
