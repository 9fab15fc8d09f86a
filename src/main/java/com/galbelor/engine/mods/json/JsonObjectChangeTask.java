/*
 * Watches one named JSON object in a local file or at a URL and reports when its flattened content
 * differs from what was stored on the previous run. The thread's run calls runTask, which loads
 * the parameters and reads the object through JsonUtils.getObjectContent. It then compares the
 * object's truncated text with the dynamic variable taskTitle::ObjectContent, stores the new text,
 * and on a change launches the configured follow-up task. The result goes to exitCode: 100 for bad
 * parameters, 1 for a missing object or an error, 0 for unchanged and -100 for changed.
 */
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

public class JsonObjectChangeTask extends Thread {

	public int exitCode=0;
	private String taskType;
	private String taskTitle;
	String[] par;
	private String jsonFilepath;
    private String objectName;
	private String taskToRun;
	private int maxCharacters;
    File taskLogFile;
    String header;
	
	public void run(){
		runTask(par);
	}
	
	public JsonObjectChangeTask(String[] par) {
		this.par=par;
	}
	
	int runTask(String[] par){
		exitCode=0;
		taskType="TaskTypes.JSON_OBJECT_CHANGE";
		taskTitle=par[0];
		header=Messages.getString(taskType)+" - "+taskTitle+" - ";
		taskLogFile=new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
		// par[0] must exist before this point, and loadTaskData then needs par[1] to par[4]; a
		// missing entry or a non-numeric par[3] returns 100, which ends the run before any
		// variable is set.
		if ((exitCode=loadTaskData(par))==100){
			return exitCode;
		}
		
		VariableUtilities.setDynamicVariable(taskTitle+"::ElementValueSatisfyingCriteria","");
		
		
		exitCode=runJsonChange();
		// Only a change (-100) launches the follow-up, and the value none or All.none, in any
		// letter case, turns it off.
		if ((exitCode==-100)&&(!taskToRun.equalsIgnoreCase("All.none"))&&(!taskToRun.equalsIgnoreCase("none"))){
			logResponseData("JSON Monitor: Running Task: "+taskToRun);
			new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
		}
		
		return exitCode;
	}

	private int runJsonChange() {
		int code=0;
		try{
			String previousContent = GetVariables.getValue(taskTitle+"::ObjectContent");
			Vector<String> objectContent=readJSONFileUsingSaxparser();
			
			String currentContent = objectContent.toString();

			//Limit the stored content to maxCharacters
			if (currentContent.length()>maxCharacters){
				// A negative maxCharacters makes substring throw, and the catch below turns that
				// into code 1.
				currentContent=currentContent.substring(0, maxCharacters);
			}
			// An empty result leaves the stored content as it was, so the next successful read is
			// compared with the last content actually found.
			if (objectContent.size()>0){
				VariableUtilities.setDynamicVariable(taskTitle+"::ObjectContent",currentContent);
			}
		
			if (objectContent.size()==0){
				logResponseData("No Object found which match name = "+objectName);
				code=1;

			}else{
				// The comparison uses the truncated text, the same form that is stored.
				String content=currentContent;
				if (content.equals(previousContent)){
					logResponseData("Object content is unchanged.  Current content = "+content);
					code=0;
				}else{
					logResponseData("Object content changed.  Current content:"+content);
					logResponseData("Previous content:"+previousContent);
					code=-100;
				}
			}
		}catch (Exception e){
			logResponseData(e.getMessage());
			Log.debug(e);
			code=1;
		}
		return code;

	}

	int loadTaskData(String[] par) {
		try{
			jsonFilepath = GetVariables.parseVariables(par[1]);
			objectName = GetVariables.parseVariables(par[2]);
			maxCharacters= Integer.parseInt(par[3]);
			taskToRun=par[4];
			return 0;
		}
		catch (Exception e){
			Log.debug(e);
			return 100;
		}
	}
	
	void logResponseData(String message){
		message=header+message;
		Log.log(Log.out, message);
		if (taskLogFile!=null) Log.log(taskLogFile, message);
	}
	private Vector<String> readJSONFileUsingSaxparser() {

	    // A parse or I/O failure returns this empty vector, because it is replaced only once
	    // getObjectContent completes; runJsonChange then reports the object as not found.
	    Vector<String> objectContent=new Vector<String>();
		try {
 		    JsonUtils ju=new JsonUtils();

		    JsonParser jsonParser=ju.getJsonParser(jsonFilepath);
			if (jsonParser==null){
				logResponseData("Failed to Read or Parse JSON File.  Please confirm that file exists and is a valid JSON file");
				return objectContent;
			}
			objectContent=ju.getObjectContent(jsonParser, objectName);
			
		    jsonParser.close();

	    } catch (JsonParseException e) {
	    	logResponseData(e.getMessage());
			Log.debug(e);
	    } catch (IOException e) {
	    	logResponseData(e.getMessage());
			Log.debug(e);
	    }
		return objectContent;
	}

}
