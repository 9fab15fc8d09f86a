package com.galbelor.engine.mods.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * Change check for a single field value. par[0] is the title, par[1] the file path, par[2] the
 * field name and par[3] the task to run.
 */
public class JsonFieldChangeTask extends Thread {
	public int exitCode = 0;
	
	String header;
	private String taskTitle;
	private String taskType;
	private String jsonFilepath;
	private String fieldName;
	private String taskToRun;
	private String NOT_FOUND = "VALUE_NOT_FOUND";

	File taskLogFile;
	
	String[] par;

	public void run() {
		runTask(par);
	}	

	public JsonFieldChangeTask(String[] par) {
		this.par = par;
	}
	
	int runTask(String[] par) {
		exitCode = 0;		
		taskType = "TaskTypes.JSON_FIELD_CHANGE";
		
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		
		// Load the task parameters; stop if they are invalid
		if ( (exitCode = loadTaskData(par)) == 100) return exitCode;
		
		// initialize result variables to empty string
		VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria","");
		
		// check if the value of the designated field has changed since last invocation
		exitCode = runJsonChange();
		
		// Run the task to run if return code is -100
		if ( (exitCode == -100) && (!taskToRun.equalsIgnoreCase("All.none")) && (!taskToRun.equalsIgnoreCase("none"))){
			logResponseData("JSON Monitor: Running Task: " + taskToRun);
			new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
		}
		return exitCode;
	}
	/**
	 * Check if the value of the designated field has changed since the previous run
	 * @return -100 if changed, 0 if unchanged, 1 if not found or on error
	 */
	private int runJsonChange() {
		int code = 0;

		try {
			// The value saved by the previous run under this title is the baseline for detecting a
			// change.
			String previousValue = GetVariables.getValue(taskTitle + "::CurrentFieldValue");	
			
			String value = readJSONFileUsingSaxparser();
			// Both the current and the previous value are stored before the comparison. A
			// follow-up task started on a change can read both. A run that finds no field keeps
			// the last value found, so the next run compares against it.
			if (!value.equals(this.NOT_FOUND))
				VariableUtilities.setDynamicVariable(taskTitle + "::CurrentFieldValue",value);
			VariableUtilities.setDynamicVariable(taskTitle + "::PreviousFieldValue",previousValue);

			// A missing field or file, or a failed read, gives the VALUE_NOT_FOUND marker.
			if (value.equals(this.NOT_FOUND)) {
				logResponseData("No field found which match name = " + fieldName);
				code = 1;
			} else {
				// String equality is used. Values that differ only in letter case or whitespace
				// count as changed.
				if (value.equals(previousValue)) {
					logResponseData("Field value is unchanged.  Current value = " + value);
					code = 0;
				}
				else {
					logResponseData("Field value changed.  Current value = " + value + " .  Previous value = " + previousValue);
					code = -100;
				}
			}
			
			return code;
			
		} catch (Exception e) {
			logResponseData(e.getMessage());
			Log.debug(e);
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
			fieldName = GetVariables.parseVariables(par[2]);
			taskToRun = par[3];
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
	 * @return value of the designated field
	 */
	private String readJSONFileUsingSaxparser() {
		String value = NOT_FOUND;
		try {
			JsonUtils ju = new JsonUtils();
			JsonParser jsonParser = ju.getJsonParser(jsonFilepath);
	
			if (jsonParser == null) {
				logResponseData("Failed to Read or Parse JSON File.  Please confirm that file exists and is a valid JSON file");
				return value;
			}		
			
			value = ju.getJSONFieldValue(jsonParser, fieldName);
			if (value == null) value = NOT_FOUND;
					
			jsonParser.close();


		} catch (JsonParseException e) {
			logResponseData(e.getMessage());
			Log.debug(e);
		} catch (IOException e) {
			logResponseData(e.getMessage());
			Log.debug(e);
		} 

		return value;
	}

}
