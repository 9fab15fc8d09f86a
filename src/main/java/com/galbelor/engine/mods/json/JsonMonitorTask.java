package com.galbelor.engine.mods.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.CompareConditionValue;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Collects every value of fields with a given name and tests them against a condition.
 * par[1]..par[6] are the path, field name, comparison value, criteria, option and task to run.
 */
public class JsonMonitorTask extends Thread {
	public int exitCode = 0;
	
	public static String ANY = "any";   // return code is true if condition is satisfied by any element or attribute
	public static String ALL = "all";   // return code is true if condition is satisfied by all elements or attributes
	public static String FIRST = "first";   // return code is true if condition is satisfied by first element or attribute
	public static String LAST = "last";   // return code is true if condition is satisfied by last element or attribute
	
	String header;
	private String taskTitle;
	private String taskType;
	private String jsonFilepath;
	private String elementName;
	private String comparisonValue;
	private String comparisonCriteria;
	private String elementComparisonOption;
	private String taskToRun;
	private Vector<String> values;

	File taskLogFile;
	
	String[] par;

	public void run() {
		runTask(par);
	}	

	public JsonMonitorTask(String[] par) {
		this.par = par;
	}
	
	int runTask(String[] par) {
		exitCode = 0;		
		taskType = "TaskTypes.JSON_MONITOR";
		
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		
		// Load the task parameters; stop if they are invalid
		if ( (exitCode = loadTaskData(par)) == 100) return exitCode;
		
		// initialize result variables to empty string
		VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria","");
		
		exitCode = runJsonMonitor();
		
		// Run the task to run if return code is -100
		if ( (exitCode == -100) && (!taskToRun.equalsIgnoreCase("All.none"))){
			logResponseData("JSON Monitor: Running Task: " + taskToRun);
			new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
		}
		return exitCode;
	}
	/**
	 * Check if values found for designated elements (or attributes) satisfy 
	 * designated criteria
	 * @return -100 if satisfied, 0 if not, 1 on error
	 */
	private int runJsonMonitor() {
		int code = 0;

		try {
			// A fresh vector on each run keeps values from an earlier run from being counted
			// again.
			values = new Vector<String>();
			if (!readJSONFileUsingSaxparser()) return 1;
			VariableUtilities.setDynamicVariable(taskTitle + "::NumberOfValuesFound", Integer.toString(values.size()));
			// isConditionSatisfied is only reached with at least one value, so values.get(0) and
			// values.get(size-1) are safe to call there.
			if (values.size() > 0) code = isConditionSatisfied();
			else {
				logResponseData("No elements or attributes found which match name = " + elementName);
				// No matching field returns 0, not 1, so a missing field is reported as "condition
				// not met".
				code = 0;  // condition does not apply
			}
			
			return code;
			
		} catch (Exception e) {
			logResponseData(e.getMessage());
			Log.debug(e);
			return 1;
		}		
	}
	
	/** 
	 * Check if the found values satisfy the designated condition
	 * Note: if element option is:
	 *   	- any then satisfied if any value satisfies criteria
	 *   	- all then satisfied only if every value satisfies criteria
	 *   	- first or last then only that value is checked
	 * @return -100 if satisfied, 0 if not, 1 for an invalid option
	 */
	private int isConditionSatisfied() {
		
		// Option 'ANY' case
		if (elementComparisonOption.equals(ANY)) {  // look for first value satisfying condition
			// Stops at the first match, so ElementValueSatisfyingCriteria holds the earliest value
			// in document order.
			for (int i=0; i<values.size(); i++ ) {
				String actualValue = values.get(i);
				CompareConditionValue cv = new CompareConditionValue();
				if (cv.conditionIsSatisfied(comparisonValue,actualValue,comparisonCriteria)){
					VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria", actualValue);
					logResponseData("Condition satisfied for comparison criteria: " + Messages.getString(comparisonCriteria) + " , comparison value = " + comparisonValue + " , actual value = " + actualValue);
					return -100;
				}
			}
			return 0;  // did not find any value satisfying condition
		}
		// Option 'All' case
		else if (elementComparisonOption.equals(ALL)) { // return false if any one of the values does not satisfy 
			// Any single failing value returns 0 and leaves ElementValueSatisfyingCriteria as the
			// empty string set in runTask.
			for (int i=0; i<values.size(); i++ ) {
				String actualValue = values.get(i);
				CompareConditionValue cv = new CompareConditionValue();
				if (! cv.conditionIsSatisfied(comparisonValue,actualValue,comparisonCriteria)){
					return 0;
				}
			}	
            // For example, the values a and b give "[a, b]", which is stored as the satisfying
            // value.
            String val = values.toString();
            if (val.length() > 1001) {
                logResponseData("Length of values exceeds 1000 characters.  Saving only first 1000 characters as variable: ElementValueSatisfyingCriteria");
                val = val.substring(0,1000);
            }
            
			VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria",val);
			logResponseData("Condition satisfied for comparison criteria: " + Messages.getString(comparisonCriteria) + " , comparison value = " + comparisonValue + " , actual value(s) = " + val);
			return -100;
		} else	if (elementComparisonOption.equals(FIRST)) {  // look only at first value 
				String actualValue = values.get(0);
				CompareConditionValue cv = new CompareConditionValue();
				if (cv.conditionIsSatisfied(comparisonValue,actualValue,comparisonCriteria)){
					VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria", actualValue);
					logResponseData("Condition satisfied for comparison criteria: " + Messages.getString(comparisonCriteria) + " , comparison value = " + comparisonValue + " , actual value = " + actualValue);
					return -100;
				}
			return 0;  // first value did not satisfy condition
		} else	if (elementComparisonOption.equals(LAST)) {  // look only at last value 
			String actualValue = values.get(values.size()-1);
			CompareConditionValue cv = new CompareConditionValue();
			if (cv.conditionIsSatisfied(comparisonValue,actualValue,comparisonCriteria)){
				VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria", actualValue);
				logResponseData("Condition satisfied for comparison criteria: " + Messages.getString(comparisonCriteria) + " , comparison value = " + comparisonValue + " , actual value = " + actualValue);
				return -100;
			}
		return 0;  // last value did not satisfy condition			
	} else {
			// invalid element comparison option
			logResponseData("Invalid element comparison option: " + elementComparisonOption);
			return 1;
		}
	}

	/** Initialize variables specific to this task from the task parameters
	 * @param par
	 * @return return code
	 */
	int loadTaskData(String[] par) {
		try {	
			jsonFilepath = GetVariables.parseVariables(par[1]);
			elementName = GetVariables.parseVariables(par[2]);
			comparisonValue = GetVariables.parseVariables(par[3]);
			comparisonCriteria = par[4];
			elementComparisonOption = par[5];
			taskToRun = par[6];
			return 0;
		} catch (Exception e) {
			Log.debug(e);			
			return 100;
		} 	
	}

	/**
	 * Log response data := prepend header to log entry and log to critical system log,
	 * as well as task log if available
	 * @param message
	 */
	void logResponseData(String message) {	
		message = header + message;
		Log.log(Log.out, message);
		if (taskLogFile != null) Log.log(taskLogFile, message);
	}
	
	/**
	 * Read JSON file found at designated filepath using SAX parser
	 * @return false if the file is missing or cannot be read or parsed
	 */
	boolean readJSONFileUsingSaxparser() {
		try {
			JsonParser jsonParser = new JsonUtils().getJsonParser(jsonFilepath);
	
			if (jsonParser == null) {
				logResponseData("Failed to Read or Parse JSON File.  Please confirm that file exists and is a valid JSON file");
				return false;
			}		
			
			while (jsonParser.nextToken() != null) {
				 
				if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME){
					String name = jsonParser.getCurrentName();	
					if ( (name != null) && (name.equals(elementName)) ){  // found matching element
						jsonParser.nextToken();  // get value
						// If the matched field holds an object or array, only "{" or "[" is
						// collected, and its contents are then scanned for further matches.
						values.add(jsonParser.getText());
					}
				}
	
			}
					
			jsonParser.close();
			return true;

		} catch (JsonParseException e) {
			logResponseData(e.getMessage());
			Log.debug(e);
		} catch (IOException e) {
			logResponseData(e.getMessage());
			Log.debug(e);
		} 
		return false;
	}

}
