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
import java.util.Vector;

/**
 * Runs one change check per thread start, using the parameter array passed to the constructor.
 * par[0] is the task title, par[1] the JSON file path, par[2] the array name, par[3] the character
 * limit and par[4] the task to run.
 */
public class JsonArrayChangeTask extends Thread {
	public int exitCode = 0;
	
	String header;
	private String taskTitle;
	private String taskType;
	private String jsonFilepath;
	private String arrayName;
	private String taskToRun;
	private int maxCharacters;

	File taskLogFile;
	
	String[] par;

	public void run() {
		runTask(par);
	}	

	public JsonArrayChangeTask(String[] par) {
		this.par = par;
	}
	
	int runTask(String[] par) {
		exitCode = 0;		
		taskType = "TaskTypes.JSON_ARRAY_CHANGE";
		
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		
		// The task log file is named after the task title, so tasks that share a title also share
		// a log.
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		
		// Load the task parameters; stop if they are invalid
		if ( (exitCode = loadTaskData(par)) == 100) return exitCode;
		
		// initialize result variables to empty string
		VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria","");
		
		// A result of -100 means the array changed. Only that result starts the follow-up task
		// below.
		exitCode = runJsonChange();
		
		// Run the task to run if return code is -100
		if ( (exitCode == -100) && (!taskToRun.equalsIgnoreCase("All.none")) && (!taskToRun.equalsIgnoreCase("none"))){
			logResponseData("JSON Monitor: Running Task: " + taskToRun);
			new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
		}
		return exitCode;
	}
	/**
	 * Check if the content of the designated array has changed since the previous run
	 * @return -100 if changed, 0 if unchanged, 1 if not found or on error
	 */
	private int runJsonChange() {
		int code = 0;

		try {
			// This reads the content stored by the previous run under the same task title. That
			// stored value is the baseline for the comparison.
			String previousContent = GetVariables.getValue(taskTitle + "::ArrayContent");	
			
			Vector<String> arrayContent = readJSONFileUsingSaxparser();
			// Vector.toString gives the form "[a, b]", so element order and spacing are part of
			// the stored content.
			String currentContent = arrayContent.toString();
			
			// content is vector as text string
			if (currentContent.length() > maxCharacters) {
				currentContent = currentContent.substring(0,maxCharacters);
			}
			// The new content is stored before the comparison; a run that reports "not found"
			// keeps the stored content, so the next run compares against the last content found.
			if (arrayContent.size() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::ArrayContent", currentContent);
			}
			
			// An empty vector means the array was missing, held no values, or the file could not
			// be read. All of these return 1.
			if (arrayContent.size() == 0) {
				logResponseData("No Object found which match name = " + arrayName);
				code = 1;
			} else {
				String val = currentContent;
				// The current content compared here is the truncated form stored above.
				if (val.equals(previousContent)) {
					logResponseData("Array content is unchanged.  Current content = " + val);
					code = 0;
				}
				else {
					logResponseData("Array content changed.  Current content:" + val);
					logResponseData("Previous content:" + previousContent);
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
			arrayName = GetVariables.parseVariables(par[2]);
			maxCharacters = Integer.parseInt(par[3]);
			taskToRun = par[4];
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
	 * @return content of the designated array
	 */
	private Vector<String> readJSONFileUsingSaxparser() {
		Vector<String> arrayContent = new Vector<String>();
		try {
			JsonUtils ju = new JsonUtils();
			JsonParser jsonParser = ju.getJsonParser(jsonFilepath);
	
			if (jsonParser == null) {
				logResponseData("Failed to Read or Parse JSON File.  Please confirm that file exists and is a valid JSON file");
				return arrayContent;
			}		
			
			arrayContent = ju.getArrayContent(jsonParser, arrayName);
					
			jsonParser.close();


		} catch (JsonParseException e) {
			logResponseData(e.getMessage());
			Log.debug(e);
		} catch (IOException e) {
			logResponseData(e.getMessage());
			Log.debug(e);
		} 

		return arrayContent;
	}

}
