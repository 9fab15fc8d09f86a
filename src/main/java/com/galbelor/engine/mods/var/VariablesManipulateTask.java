package com.galbelor.engine.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** Apply a regular expression replacement to a variable and store the result in a user variable
 */
public class VariablesManipulateTask extends Thread {
	
	/** The task parameters */
	String[] par;
	/** An exit code indicating the success or failure of this task */
	public int exitCode = 0;
	
	/** Heading string for messages */
	String header;
	/** The main type of Automize Task */
	String taskType;
	/** The title of this task */
	String taskTitle;
	/** The name of the source variable */
	String variableName;
	/** The initial value of this variable */
	String originalVariableValue;
	/** The regular expression to find */
	String find;
	/** The actual replacement string for the text being found */
	String replace;
	/** The new user variable to store the change in */
	String newName;
	/** The common logging file for tasks in Automize */
	File taskLogFile;
	
	/** Run the task */
	public void run() {
		runTask(par);
	}
	
	/** Constructor, with the task parameters */
	public VariablesManipulateTask(String[] par) {
		this.par = par;
	}
	
	/** Job task launcher (normally runs in a separate thread).
	 * Set up any data, start the main task and return exit code 
	 * @param par  The task parameters
	 * @return  exitCode for success or failure of this task
	 */
	int runTask(String[] par) {
		exitCode = 0;
		taskType = "TaskTypes.VARIABLES_MANIPULATE";
		taskTitle = par[0];
		header = new StringBuffer(String.valueOf(Messages.getString(taskType))).append(" - ").append(taskTitle).append(" - ").toString();
		taskLogFile = new File(new StringBuffer(String.valueOf(Paths.TASKLOGS_FOLDER)).append(File.separator).append(taskTitle).toString());
		// Only 100 stops the task here; loadTaskData returns 0 or 100.
		if ((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}
		exitCode = manipulateVariable();
		return exitCode;
	}
	
	/** Load the task data, replacing any job variables it contains
	 * @param par  The task parameters
	 * @return exitCode for success or failure of this task
	 */
	int loadTaskData(String[] par) {
		try {
			variableName = par[1];
			// The name is kept as given while its value is looked up, so a missing variable leaves
			// the value null and takes the else branch in manipulateVariable.
			originalVariableValue = GetVariables.getValue(par[1]);
			find = GetVariables.parseVariables(par[2]);
			replace = GetVariables.parseVariables(par[3]);
			newName = GetVariables.parseVariables(par[4]);
			// A null result from parseVariables would throw here and be reported as 100 through
			// the catch.
			if (newName.equals("")) {
				logResponseData("New variable name is required");
				return 100;
			}
			return 0;
		} catch (Exception e) { 
			Log.debug(e);
			return 100;
		}
	}
	
	/** Perform any logging this task does, in the common Automize taskLogFile and the normal Automize log
	 * @param message  The message string to use.  Header info is automatically prepended here.
	 */
	void logResponseData(String message){
		message = new StringBuffer(String.valueOf(header)).append(message).toString();
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}
	
	/** Replace all matches of the regular expression in the variable value and store the result in a new variable;
	 * if the variable does not exist, the new variable is set to the replacement string
	 * @return exitCode for success or failure of this task 
	 */
	int manipulateVariable() {
		try {
			if (originalVariableValue != null) {
				logResponseData(new StringBuffer("Initial variable value = ").append(originalVariableValue)
						.append(" , find (regex) = ").append(find)
						.append(" , replace string = ").append(replace).toString());
				// The replacement string follows Matcher.replaceAll rules, so "$1" refers to group
				// 1 and a literal '$' or '\' must be escaped; a bad group reference throws an
				// exception that is caught below as a general failure, not as a pattern error.
				Pattern pattern = Pattern.compile(find);
				Matcher matcher = pattern.matcher(originalVariableValue);
				String newValue = matcher.replaceAll(replace);
				logResponseData(new StringBuffer(String.valueOf(Messages.getString("VariablesManipulateTask.addNewVarMsg"))).append(newName).append(Messages.getString("VariablesManipulateTask.varValMsg")).append(" = ").append(newValue).toString());
				UserVariable.setUserVariable(newName, newValue);
			} else {
				// When the source variable is missing, the replacement text is stored as given,
				// without applying any group references.
				logResponseData(new StringBuffer("Variable does not exist.  Creating new variable: ").append(newName)
						.append("   , setting value = ").append(replace).toString());
				UserVariable.setUserVariable(newName, replace);
			}
			return 0;
		} catch (PatternSyntaxException e){
			// Pattern errors return 1 with the pattern and description logged, and no variable is
			// written.
			logResponseData(new StringBuffer("Error in the regular expression: ").append(e.getPattern()).toString());
			logResponseData(new StringBuffer("Error description : ").append(e.getDescription()).toString());
			return 1;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}		
	}

}
