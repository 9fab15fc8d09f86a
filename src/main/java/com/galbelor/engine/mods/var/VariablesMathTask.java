package com.galbelor.engine.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.regex.PatternSyntaxException;

/** Allow a simple calculation using an Automize value, and a number that
 * is added, multiplied etc... and the result stored in a user variable
 */
public class VariablesMathTask extends Thread {
	
	/** The task parameters */
	String[] par;
	/** An exit code indicating the success or failure of this task */
	public int exitCode = 0;
	
	/** The main 'Add' action to use */
	public static String ADD = "+";
	/** The main 'Minus' action to use */
	public static String MINUS = "-";
	/** The main 'Multiply' action to use */
	public static String MULTIPLY = "*";
	/** The main 'Divide' action to use */
	public static String DIVIDE = "/";
	/** The main 'Percent' action to use */
	public static String PERCENT = "%";
	/** The main 'Absolute Value' action to use */
	public static String ABS = "ABS";
	/** The list of all available actions */
	public static String[] actionItems = new String[] {ADD, MINUS, MULTIPLY, DIVIDE, PERCENT, ABS};

	/** Heading string for messages */
	String header;
	/** The main type of Automize Task */
	String taskType;
	/** The title of this task */
	String taskTitle;
	/** The starting value of this variable */
	String variableName;
	/** The action being used on this value */
	String action;
	/** The value to use for the action being performed */
	String value;
	/** The new user variable to store the change in */
	String newName;
	/** The common logging file for tasks in Automize */
	File taskLogFile;
	
	/** Run the task */
	public void run() {
		runTask(par);
	}
	
	/** Constructor, with the task parameters */
	public VariablesMathTask(String[] par) {
		this.par = par;
	}
	
	/** Job task launcher (normally runs in a separate thread).
	 * Set up any data, start the main task and return exit code 
	 * @param par  The task parameters
	 * @return  exitCode for success or failure of this task
	 */
	int runTask(String[] par) {
		exitCode = 0;
		taskType = "TaskTypes.VARIABLES_MATH";
		taskTitle = par[0];
		header = new StringBuffer(String.valueOf(Messages.getString(taskType))).append(" - ").append(taskTitle).append(" - ").toString();
		taskLogFile = new File(new StringBuffer(String.valueOf(Paths.TASKLOGS_FOLDER)).append(File.separator).append(taskTitle).toString());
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
			// The field holds the variable's value, not its name, and it is parsed as the starting
			// number below.
			variableName = GetVariables.getValue(par[1]);
			action = GetVariables.parseVariables(par[2]);
			value = GetVariables.parseVariables(par[3]);
			newName = GetVariables.parseVariables(par[4]);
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
	
	/** Apply the action to the variable value, store the result in a new variable 
	 * @return exitCode for success or failure of this task 
	 */
	int manipulateVariable() {
		try {
			logResponseData(new StringBuffer("Initial variable value = ").append(variableName)
					.append(" , action = ").append(action)
					.append(" , value = ").append(value).toString());
			// If a needed number fails to parse the task stops with exit code 1 and stores nothing.
			long initValue = 0;
			long iValue = 0;
			try {
				// The operand is parsed as a long, like the starting value.
				iValue = Long.parseLong(value);
			} catch (NumberFormatException nfe) {
				logResponseData(new StringBuffer("Failed to parse value: ").append(value).toString());
				if (!action.equals(ABS)) {
					return 1;
				}
			}
			try {
				initValue = Long.parseLong(variableName);
			} catch (NumberFormatException nfe) {
				logResponseData(new StringBuffer("Failed to parse variable as long: ").append(variableName).toString());
				return 1;
			}
			long finalValue = initValue;
			// The checks are independent, and an unknown action stores the starting value
			// unchanged.
			if (action.equals(ADD)) {
				finalValue = initValue + iValue;
			}
			if (action.equals(MINUS)) {
				finalValue = initValue - iValue;
			}
			if (action.equals(MULTIPLY)) {
				finalValue = initValue * iValue;
			}
			if (action.equals(DIVIDE)) {
				// Integer division truncates toward zero, so 7 / 2 gives 3; a zero operand throws
				// ArithmeticException, which is logged, returns 1 and stores nothing.
				finalValue = initValue / iValue;
			}
			if (action.equals(PERCENT)) {
				// Multiplying before dividing keeps the precision: 250 % 10 gives 2500 / 100 = 25.
				// The product can overflow a long without any error.
				finalValue = initValue * iValue / 100; 
			}
			if (action.equals(ABS)) {
				// Math.abs(Long.MIN_VALUE) stays negative.
				finalValue = Math.abs(initValue);
			}
			String newValue = Long.toString(finalValue);
			logResponseData(new StringBuffer(String.valueOf(Messages.getString("VariablesManipulateTask.addNewVarMsg"))).append(newName).append(Messages.getString("VariablesManipulateTask.varValMsg")).append(" = ").append(newValue).toString());
			UserVariable.setUserVariable(newName, newValue);
			return 0;
		} catch (PatternSyntaxException e){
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
