package com.galbelor.engine.mods.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * Walks the named array and runs the task once per element. par[0] is the title, par[1] the file
 * path, par[2] the array name and par[3] the task to run.
 */
public class JsonLoopTask extends Thread {
	public int exitCode = 0;
	
	String header;
	private String taskTitle;
	private String taskType;
	private String jsonFilepath;
	private String arrayName;
	private String taskToRun;
	/**
	 * totalLoops is a field, not a local, so it is not reset by runTask. Starting the same
	 * instance again continues the count from its last value.
	 */
	private int totalLoops;

	File taskLogFile;
	
	String[] par;

	public void run() {
		runTask(par);
	}	

	public JsonLoopTask(String[] par) {
		this.par = par;
	}
	
	int runTask(String[] par) {
		exitCode = 0;		
		taskType = "TaskTypes.JSON_LOOP";
		
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		
		// Load the task parameters; stop if they are invalid
		if ( (exitCode = loadTaskData(par)) == 100) return exitCode;
		
		exitCode = runJsonLoop();
		// TotalLoops is logged and stored even when the file could not be read, in which case it
		// keeps its current count.
		logResponseData("Task Completed.  Total loops = " + Integer.toString(totalLoops));
		VariableUtilities.setDynamicVariable(taskTitle + "::TotalLoops", Integer.toString(totalLoops));

		return exitCode;
	}
	/**
	 * Loop over the items of the designated array, running the task to run for each
	 * @return return code
	 */
	private int runJsonLoop() {
		int code = 0;

		// runJsonLoop always returns 0. Read and parse failures are only logged.
		readJSONFileUsingSaxparser();
		
		return code;
	}

	/** Initialize variables specific to this task from the task parameters
	 * @param par
	 * @return return code
	 */
	int loadTaskData(String[] par) {
		try {	
			jsonFilepath = GetVariables.parseVariables(par[1]);
			// The array name is used as given. Unlike the file path, it does not go through
			// variable parsing.
			arrayName = par[2];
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
	 */
	void readJSONFileUsingSaxparser() {
		try {
			JsonParser jsonParser = new JsonUtils().getJsonParser(jsonFilepath);
	
			if (jsonParser == null) {
				logResponseData("Failed to Read or Parse JSON File.  Please confirm that file exists and is a valid JSON file");
				return;
			}		
			
			boolean inArrayLoop = false;
			
			while (jsonParser.nextToken() != null) {
				 
				if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY){	
					String name = jsonParser.getCurrentName();   // find name of array
					// getCurrentName on START_ARRAY gives the field that holds the array. A
					// top-level array has no name and is never matched.
					if ( (name != null) && (name.equals(arrayName)) ) inArrayLoop = true;
				} else if (jsonParser.getCurrentToken() == JsonToken.END_ARRAY){		
					// The first END_ARRAY seen while inside the loop stops the walk. A nested
					// array inside an element would therefore end the loop early.
					if (inArrayLoop) break;  // end processing of objects in loop for required array
				} else if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT){		
					if (inArrayLoop) {
						// set current loop variable
						++totalLoops;
						VariableUtilities.setDynamicVariable(taskTitle + "::CurrentLoop", Integer.toString(totalLoops));
					}

				} else if (jsonParser.getCurrentToken() == JsonToken.END_OBJECT){		
					// The task runs when an element object closes, so every field variable of that
					// element has been set first.
					if (inArrayLoop) {
						// run specified task(s)
						if ( (!taskToRun.equalsIgnoreCase("All.none")) && (!taskToRun.equalsIgnoreCase("none"))){
							logResponseData("Running Task for loop : " + Integer.toString(totalLoops));
							new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
						}
					}
				} else if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME){
					// Each field becomes a variable named "<title>::<field>". Fields of nested
					// objects are also set and can overwrite fields with the same name.
					if (inArrayLoop) {
						String name = jsonParser.getCurrentName();	
						if (name != null) {
							// Advances to the value token. For an object or array value, getText
							// returns just "{" or "[".
							jsonParser.nextToken();  // get value
							String val = jsonParser.getText();
							if (val != null) {
								logResponseData("Setting variable: " + name + " , value = " + val);
								VariableUtilities.setDynamicVariable(taskTitle + "::" + name, val);
							}
						}
					}
				} else if ( (jsonParser.getCurrentToken() == JsonToken.VALUE_FALSE) || (jsonParser.getCurrentToken() == JsonToken.VALUE_TRUE) 
												|| (jsonParser.getCurrentToken() == JsonToken.VALUE_STRING) || (jsonParser.getCurrentToken() == JsonToken.VALUE_NUMBER_FLOAT)
												|| (jsonParser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT)) {
					// Scalar elements are counted and run immediately, because they have no
					// closing token. Scalars inside an object element are consumed by the
					// FIELD_NAME branch and never reach here.
					if (inArrayLoop) {  // array contains single values
						String val = jsonParser.getText();
						
						// set current loop variable and run tasks
						++totalLoops;
						VariableUtilities.setDynamicVariable(taskTitle + "::CurrentLoop", Integer.toString(totalLoops));
						logResponseData("Setting current loop variable value = " + val);
						VariableUtilities.setDynamicVariable(taskTitle + "::CurrentValue", val);
						
						// run specified task(s)
						if ( (!taskToRun.equalsIgnoreCase("All.none")) && (!taskToRun.equalsIgnoreCase("none"))){
							logResponseData("Running Task for loop : " + Integer.toString(totalLoops));
							new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
						}
					}
				} 
	
			}
					
			jsonParser.close();


		} catch (JsonParseException e) {
			logResponseData(e.getMessage());
			Log.debug(e);
		} catch (IOException e) {
			logResponseData(e.getMessage());
			Log.debug(e);
		} 

	}

}
