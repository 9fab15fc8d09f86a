package com.galbelor.engine.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Extracts every match of a regular expression from the value of a variable.
 * <p>
 * Each match is stored as the dynamic variable TASKTITLE::ValueN, the last match as
 * TASKTITLE::ValueLast and the number of matches as TASKTITLE::Values.
 * <p>
 * The first parameter is the task title
 * Parameter 2 is the variable whose value is searched
 * Parameter 3 is the regex
 */
public class VariablesExtractTask extends Thread {
	// Output variable values
	public int exitCode=0;

    // Headers and tasks
    private String header, taskType, taskTitle;
    // the result of the requests is saved to this file
    File taskLogFile;
    // regex
    private String regex;
    // task parameters
    String[] par;

    /**
     * Set by loadTaskData; null when the named variable has no value, in which case
     * manipulateVariable stores no matches and still returns 0.
     */
    private String originalVariableValue;

    // spawns a new thread
    @Override
    public void run() {
            runTask(par);
    }

    public VariablesExtractTask(String[] par) {
            this.par = par;
    }

    /**
     * Returns 100 when the parameters cannot be loaded, 1 on a bad regex or any other error,
     * otherwise 0.
     */
    int runTask(String[] par) {
        exitCode = 0;
        // type of current task
        taskType = "TaskTypes.VARIABLES_EXTRACT";

        // title of the task, used for the log file and the variable names
        taskTitle = par[0];

        // header of this task
        header = Messages.getString(taskType) + " - " + this.taskTitle + " - ";

        // logfile to keep a report of this task in the gui
        String logFilePath = Paths.TASKLOGS_FOLDER+File.separator+taskTitle;
        taskLogFile = new File(logFilePath);

        // initialises Values to 0
        VariableUtilities.setDynamicVariable(this.taskTitle+"::Values", "0");

        // Values is already reset to 0 above, so a failed load still reports zero matches, but old
        // ValueN entries are not removed on this path.
        if ((exitCode=this.loadTaskData(par))==100) { return exitCode;}

        // remove all previous variable values
        removeOldVariableValues(taskTitle);

        // fills the variable with the new string values
        exitCode=this.manipulateVariable();

        return exitCode;
    }

    /**
     * Any exception, including a par array shorter than three entries, becomes exit code 100.
     */
    int loadTaskData(String[] par) {
        try {
        	originalVariableValue = GetVariables.getValue(par[1]);

            // load the regex, resolving any variables in it
        	regex=GetVariables.parseVariables(par[2]);
        }catch(Exception e) {Log.debug(e); return 100;}
        return 0;
    }

    // writes the message to the task log file
    // and also displays a message in the GUI
    void logResponseData(String message) {
        message=header+message;
        Log.log(Log.out,message);
        Log.log(taskLogFile,message);
    }

    // Applies the regex to the variable and stores the matches
    int manipulateVariable() {
        try {
        	if (originalVariableValue!=null) {
	        	logResponseData("Initial variable value = "+originalVariableValue + " , regex (regex) = "+regex);
	        	// iterate the results
	        	Pattern pattern = Pattern.compile(regex);

	        	// Create a matcher with an input string
	        	Matcher matcher = pattern.matcher(originalVariableValue);

	    		// Matches are numbered from 1; e.g. regex \d+ on "a12b3" gives Value1=12,
	    		// Value2=3, ValueLast=3, Values=2.
	    		int i=0;
	        	while(matcher.find()) {
	        		i++;
	        		// ValueLast and Values are overwritten on every match, so after the loop they
	        		// hold the final match and the count; with no match they are not set here.
	        		VariableUtilities.setDynamicVariable(this.taskTitle+"::Value"+Integer.toString(i), matcher.group());
	        		VariableUtilities.setDynamicVariable(this.taskTitle+"::ValueLast", matcher.group());
	        		VariableUtilities.setDynamicVariable(this.taskTitle+"::Values", Integer.toString(i));
	        		logResponseData("Value "+Integer.toString(i)+" = "+matcher.group());
	        	}

        	} else {
        		logResponseData("Variable does not exist. Value is null");
        	}
        }catch (PatternSyntaxException e) {
        	// Handled apart from other errors so the log shows the offending pattern and the
        	// reason it failed to compile.
        	logResponseData("Error in the regular expression: "+e.getPattern());
            logResponseData("Error description : "+e.getDescription());
            return 1;
        }
        catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            return 1;
        }
        return 0;
    }

    // method receives the taskTitle as a parameter
    // and removes all ::Value entries from the variable file
    private void removeOldVariableValues(String taskTitle) {
    	String filepath=Paths.VARIABLES_FOLDER+File.separator+taskTitle;
		Properties props = UtilityMethods.loadProperties(filepath);
		String key;
		Enumeration<?> e = props.propertyNames();
	    while (e.hasMoreElements()) {
	      key = (String) e.nextElement();
	      // This substring test also matches the ::ValueLast and ::Values keys, and any other key
	      // containing "::Value".
	      if (key.contains("::Value")) {
	    	  props.remove(key);
	      }
	    }
	    UtilityMethods.saveProperties(props,filepath,"");
    }

}
