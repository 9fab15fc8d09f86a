/*
 * Compares a variable's value against a given value and, when the comparison returns -100, runs a
 * follow-up task. A thread runs variablesTask, which sets the log header and file, reads the
 * parameters in loadTaskData, then hands the comparison to VariableComparison through
 * MonitorVariable. Exit code 100 means the parameters could not be read.
 */
package com.galbelor.engine.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class VariablesTask extends Thread {

	public int exitCode = 0;
	
	public static final String EQUALS = "VariablesTask.EQUALS", CONTAINS = "VariablesTask.CONTAINS", STARTS_WITH = "VariablesTask.STARTS_WITH", ENDS_WITH = "VariablesTask.ENDS_WITH", 
			OLDER_THAN = "VariablesTask.OLDER_THAN", NEWER_THAN = "VariablesTask.NEWER_THAN", BETWEEN = "VariablesTask.BETWEEN", GREATER_THAN = "VariablesTask.GREATER_THAN", 
			LESS_THAN = "VariablesTask.LESS_THAN",
			ASCENDING_ORDER = "VariablesTask.ASCENDING_ORDER", DESCENDING_ORDER = "VariablesTask.DESCENDING_ORDER";
	
	public static final Object 
			REGEX = "regex";
	
	String header, taskTitle, taskType, taskToRun;
	String variableName, variableValue, comparisonValue;
	File taskLogFile;		
	/**
	 * Task parameters: index 0 is the title, 1 the variable name, 2 the value, 3 the comparison
	 * value and 4 the task to run or "All.none".
	 */
	String[] par;
	
	public void run(){
		variablesTask(par);
	}
	
	public VariablesTask(String[] par){	
		
		this.par = par;
	}	
	
	int variablesTask(String[] par){

	    exitCode = 0;
	    
	    taskType = "TaskTypes.VARIABLES";
	    
	    taskTitle = par[0];
	    header = Messages.getString(taskType) + " - " + taskTitle + " - ";
	    taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
	        
	    if((exitCode = loadTaskData(par)) == 100)
            return exitCode;
	    
	    exitCode = MonitorVariable();
	    
	    // -100 from the comparison triggers the follow-up task unless taskToRun is "All.none",
	    // compared ignoring case; any other code is returned without running anything.
	    if(exitCode == -100 && !taskToRun.equalsIgnoreCase("All.none")){
	    	new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
	    }
	    
	    return exitCode;
	}
	
	int loadTaskData(String[] par) {
        
		try {
			
			variableName = par[1];
			variableValue = par[2];
			variableValue = GetVariables.parseVariables(variableValue);
			// Unlike variableValue, the comparison value is kept exactly as given, without
			// variable expansion.
			comparisonValue = par[3];

			taskToRun = par[4];
			
			return 0;
		} catch(Exception e){ 
			Log.debug(e); 
			return 100;
		}
	}
	
	
	// Log to the console output and, when set, the task log file
	void logResponseData(String message){
		message = header + message;
		Log.log(Log.out,message);
		if(taskLogFile != null)
			Log.log(taskLogFile,message);
	}
	
	int MonitorVariable(){
		
		VariableComparison vc = new VariableComparison(taskType, taskTitle);
		
		// comparisonValue is passed before the expanded variableValue, so keep this argument order
		// when changing the call.
		return vc.monitorVariable(variableName, comparisonValue, variableValue);
	}
	
}
