/*
 * Runs as a thread that reads one key from a properties file and publishes the key and its value
 * as dynamic variables named after the task title. run hands the stored parameters to runTask,
 * which builds the log header and log file, resolves the file path and key through variable
 * parsing in loadTaskData, then calls getKeyValue. The outcome is left in exitCode: 0 on success,
 * 1 when the file is missing or reading fails, 100 when the parameters cannot be parsed.
 */
package com.galbelor.engine.mods.text;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Properties;

public class GetKeyValueTask extends Thread {
		
	public int exitCode;
	private String header;
	private String taskType;
	private String taskTitle;
	private String keyValueFile;
	private String key;
	private File taskLogFile;
	String[] par;
	
	/*------------------------------------------
		Run the task in this thread
	------------------------------------------*/	
	public void run() {
		// The return value is dropped here; the result stays available only in the exitCode field
		// that runTask sets.
		runTask(par);
	}
	
	/*------------------------------------------
		Construct Get Key Value Task
	------------------------------------------*/
	public GetKeyValueTask(String[] par) {
		super();
		this.exitCode=0;				
		this.par=par;
	}
	
	/*------------------------------------------
		run Task
	------------------------------------------*/	
	int runTask(String[] par) {
		exitCode=0;
		
		taskType="TaskTypes.GET_KEY_VALUE";
		taskTitle=par[0];		
		header=Messages.getString(taskType)+" - "+taskTitle+" - ";
		taskLogFile=new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
						
		// exitCode is assigned inside the test and holds 0 or 100; only 100 stops before the
		// lookup.
		if ((exitCode=loadTaskData(par))==100) {
			return exitCode;
		}
			
		exitCode=getKeyValue();

		return exitCode;
	}
	
	/*-------------------------------------------------
		Load Task Parameters
	-------------------------------------------------*/	
	int loadTaskData(String[] par) {
			
		// load data into local fields		
		try {		
			keyValueFile=GetVariables.parseVariables(par[1]);
			key=GetVariables.parseVariables(par[2]);			

		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}		
		
		return 0;		
	}
	
	/*-------------------------------------------------
		log Response Data
	-------------------------------------------------*/	
	void logResponseData(String message) {
		message=header+message;
		Log.log(Log.out, message);
		Log.log(taskLogFile,message);	
	}
	
	/*------------------------------------------
		get Key Value
		
		@return 1 if error
	------------------------------------------*/	
	int getKeyValue() {
										
		try {					
			// Both variables are emptied before any check, so a missing file or a failure leaves
			// empty strings rather than values from an earlier run.
			VariableUtilities.setDynamicVariable(taskTitle+"::KEY","");
			VariableUtilities.setDynamicVariable(taskTitle+"::VALUE","");
			File keyFile=new File(keyValueFile);			
			if (!keyFile.exists()) {
				logResponseData("ERROR: File does not exist: "+keyValueFile);
				return 1;
			}
		
			Properties props=UtilityMethods.loadProperties(keyValueFile);
			// A key absent from the file yields an empty value and still counts as success with
			// exit code 0.
			String value=props.getProperty(key, "");
			
			// write values to dynamic variables			
			VariableUtilities.setDynamicVariable(taskTitle+"::KEY",key);
			VariableUtilities.setDynamicVariable(taskTitle+"::VALUE",value);
						
			// log result
			String msg="Key Value found for File = "+keyValueFile+" , Key = "+key+" , value = "+value;
			logResponseData(msg);			
			
			return 0;
			
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}
}
