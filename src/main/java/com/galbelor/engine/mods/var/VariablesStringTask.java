/*
 * Applies one string operation, chosen by a function string, to a variable's value and stores the
 * result as dynamic variables named after the task title. A thread runs runTask, which sets the
 * log header and task log file first. loadTaskData then resolves the variable and the function
 * from the parameters, and manipulateVariable picks an operation by the function's prefix. Each
 * operation reads its arguments from the function tokenized on "::", logs the result and stores it
 * under taskTitle + "::Value" (SPLIT uses numbered names). Exit codes are 0 for success, 1 for an
 * operation error and 100 when loading fails or the variable has no value.
 */
package com.galbelor.engine.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

public class VariablesStringTask extends Thread {

	/**
	 * Holds the last runTask result, because Thread.run returns nothing and callers must read the
	 * outcome from here once the thread ends.
	 */
	public int exitCode = 0;
	
	/**
	 * State shared between the loading step and the operations; runTask and loadTaskData must fill
	 * it before manipulateVariable runs.
	 */
	String header, taskType, taskTitle, variableName, originalVariableValue, function;
	
	public static final String SUBSTRING = "SUBSTRING", MID = "MID", LEFT = "LEFT", RIGHT = "RIGHT", 
			SPLIT = "SPLIT", APPEND = "APPEND", PREPEND = "PREPEND", UPPERCASE = "UPPERCASE", 
			LOWERCASE = "LOWERCASE", LENGTH = "LENGTH", TRIM = "TRIM", CHARAT = "CHARAT", 
			CONTAINS = "CONTAINS", EQUALS = "EQUALS", EQUALSIGNORECASE = "EQUALSIGNORECASE", 
			INDEXOF = "INDEXOF", LASTINDEXOF = "LASTINDEXOF", STARTSWITH = "STARTSWITH", 
			ENDSWITH = "ENDSWITH";
	
	File taskLogFile;
	/**
	 * Task parameters: index 0 is the task title, 1 the variable name or reference, and 2 the
	 * function string.
	 */
	String[] par;
	
	public void run(){
		runTask(par);
	}
	
	public VariablesStringTask(String[] par){
		
		this.par = par;		
	}
	
	/**
	 * The order matters: header and taskLogFile are set before anything is logged, since
	 * logResponseData prefixes every message with header and writes to that file.
	 */
	int runTask(String[] par){

		exitCode = 0;
	    
	    // This is a message key, and Messages.getString turns it into the label at the start of
	    // each log header.
	    taskType = "TaskTypes.VARIABLES_STRING";
	    
	    taskTitle = par[0];
	    header = Messages.getString(taskType) + " - " + taskTitle + " - ";	    
	    taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
	        
	    // loadTaskData returns only 0 or 100, so this stops the task whenever the parameters are
	    // missing or cannot be resolved.
	    if((exitCode = loadTaskData(par)) == 100)
            return exitCode;
	    
	    exitCode = manipulateVariable();
	    
	    return exitCode;
	}

	/**
	 * Catching Exception also covers a par array with fewer than three entries, which throws
	 * ArrayIndexOutOfBoundsException and yields 100.
	 */
	int loadTaskData(String[] par) {
        
		try {
			variableName = par[1];
			// A name containing "$%" is expanded as an expression, and any other name is looked up
			// directly as a variable.
			if (variableName.contains("$%")){ // Variable reference
				originalVariableValue = GetVariables.parseVariables(par[1]);
			} else {
				originalVariableValue = GetVariables.getValue(par[1]);
			}		

			// The function string is itself expanded, so its arguments may come from other
			// variables.
			function = GetVariables.parseVariables(par[2]);
			
		} catch(Exception e){ 
			Log.debug(e); 
			return 100;
		}
		
		return 0;
	}
	
	

		
	/**
	 * Adds the header prefix, then writes the message both to the console log and to the task's
	 * own log file.
	 */
	void logResponseData(String message){
		message = header + message;
		Log.log(Log.out,message);
		Log.log(taskLogFile,message);
	}

	
	int manipulateVariable(){
		
		try{
		
			// A null value, from a missing or malformed variable, stops the task with 100 rather
			// than 1 before any operation runs.
			if(originalVariableValue == null){
				logResponseData("ERROR: Variable does not exist, and or is formatted incorrectly");
				return 100;
			}
			
			logResponseData("Initial variable value = " + originalVariableValue);
			
			int retVal = 0;

			// Dispatch is by prefix, in this order, and the first match wins. A function that
			// matches no prefix leaves retVal at 0, so the task reports success without storing
			// any value.
			if (function.startsWith(MID)){ 		
				retVal = mid();
			} else if (function.startsWith(LEFT)){ 		
				retVal = left();
			} else if (function.startsWith(RIGHT)){ 		
				retVal = right();
			} else if (function.startsWith(SPLIT)){ 		
				retVal = split();
			} else if (function.startsWith(APPEND)){ 		
				retVal = append();
			} else if (function.startsWith(PREPEND)){ 		
				retVal = prepend();
			} else if (function.startsWith(UPPERCASE)){ 		
				retVal = toUpperCase();
			} else if (function.startsWith(LOWERCASE)){ 		
				retVal = toLowerCase();
			} else if (function.startsWith(LENGTH)){ 		
				retVal = length();
			} else if (function.startsWith(TRIM)){ 		
				retVal = trim();
			} else if (function.startsWith(CHARAT)){ 		
				retVal = charat();
			} else if (function.startsWith(CONTAINS)){ 		
				retVal = contains();
			} else if (function.startsWith(EQUALSIGNORECASE)){ // checked before EQUALS, which is its prefix
				retVal = equalsIgnoreCase();
			} else if (function.startsWith(EQUALS)){ 		
				retVal = equals();
			} else if (function.startsWith(INDEXOF)){ 		
				retVal = indexOf();
			} else if (function.startsWith(LASTINDEXOF)){ 		
				retVal = lastIndexOf();
			} else if (function.startsWith(STARTSWITH)){ 		
				retVal = startsWith();
			} else if (function.startsWith(ENDSWITH)){ 		
				retVal = endsWith();
			}
				
			
			return retVal;
			
		} catch(PatternSyntaxException e){ 
			logResponseData("Error in the regular expression: " + e.getPattern());
			logResponseData("Error description : " + e.getDescription());
			return 1;
		} catch(Exception e){ 
			Log.debug(e);
			logResponseData("ERROR: " + e.getLocalizedMessage());
			return 1;
		}
	}
	
	/**
	 * Expects two integer arguments, start and end. With the value "abcdef" and arguments 1 and 4,
	 * the result is substring(1,4) = "bcd".
	 */
	private int mid() {
	
		try {
		
			@SuppressWarnings("unchecked")
			ArrayList<String> tokens = UtilityMethods.getTokens(function,"::");
			
			int start = Integer.parseInt(tokens.get(1).toString());
			int end = Integer.parseInt(tokens.get(2).toString());
	
			int stringLength = originalVariableValue.length();
			// Only upper bounds are checked here; a negative index, or a start past the end, makes
			// substring throw, and the catch turns that into 1.
			if(start > stringLength){
				logResponseData("ERROR: start index entered is larger than the variable length");
				return 1;
			}
			if(end > stringLength){
				logResponseData("ERROR: end index entered is larger than the variable length");
				return 1;
			}
			
			String value = originalVariableValue.substring(start,end);
			
			logResponseData("MID function: value = " + value);
			VariableUtilities.setDynamicVariable(taskTitle + "::Value",value);
	
		} catch (Exception e){
			logResponseData("ERROR: " + e.getMessage());
			return 1;
		}
		
		return 0;
	}
		
	/**
	 * Takes the first N characters: "abcdef" with 2 gives "ab". A length equal to the value's
	 * length returns the whole value, and a negative length throws and returns 1.
	 */
	private int left() {
		
		try {
			
			@SuppressWarnings("unchecked")
			ArrayList<String> tokens = UtilityMethods.getTokens(function,"::");
			
			int length = Integer.parseInt(tokens.get(1).toString());
	
			int stringLength = originalVariableValue.length();
			
			if(stringLength < length){
				logResponseData("ERROR: length entered is larger than the variable length");
				return 1;
			}
			
			String value = originalVariableValue.substring(0,length);
			
			logResponseData("LEFT function: value = " + value);
			VariableUtilities.setDynamicVariable(taskTitle + "::Value",value);
	
		} catch (Exception e){
			logResponseData("ERROR: " + e.getMessage());
			return 1;
		}
		
		return 0;
	}

	/**
	 * Takes the last N characters by starting at length minus N: "abcdef" with 2 starts at 6 - 2 =
	 * 4 and gives "ef".
	 */
	private int right() {
		
		try {
			
			@SuppressWarnings("unchecked")
			ArrayList<String> tokens = UtilityMethods.getTokens(function,"::");
			
			int length = Integer.parseInt(tokens.get(1).toString());
	
			int stringLength = originalVariableValue.length();
			
			if(stringLength < length){
				logResponseData("ERROR: length entered is larger than the variable length");
				return 1;
			}
			
			String value = originalVariableValue.substring(stringLength-length);
			
			logResponseData("RIGHT function: value = " + value);
			VariableUtilities.setDynamicVariable(taskTitle + "::Value",value);
	
		} catch (Exception e){
			logResponseData("ERROR: " + e.getMessage());
			return 1;
		}
		
		return 0;
	}
	
	private int split() {
		
		try {
			
			@SuppressWarnings("unchecked")
			ArrayList<String> tokens = UtilityMethods.getTokens(function,"::");
			
			// The splitter is a Java regular expression, so characters such as "." or "|" must be
			// escaped to split on them literally.
			String splitter = tokens.get(1).toString();

			// String.split drops trailing empty strings, so "a,b,," split on "," yields only "a"
			// and "b".
			String[] substrings = originalVariableValue.split(splitter);
			
			// Each piece is stored as Value0, Value1 and so on, while ValueLast is overwritten on
			// every pass and ends up holding the final piece. For "a,b,c" split on "," this gives
			// Value0=a, Value1=b, Value2=c and ValueLast=c. If split returns no pieces, nothing is
			// stored.
			for (int i = 0; i < substrings.length; i++){
				logResponseData("SPLIT function: Value" + Integer.toString(i) + " = " + substrings[i]);
				VariableUtilities.setDynamicVariable(taskTitle + "::Value" + Integer.toString(i),substrings[i]);
				VariableUtilities.setDynamicVariable(taskTitle + "::ValueLast",substrings[i]);
			}
	
		} catch (Exception e){
			logResponseData("ERROR: " + e.getMessage());
			return 1;
		}
		
		return 0;
	}

	
	/**
	 * Adds the argument after the value: "abc" with "def" gives "abcdef". prepend puts the
	 * argument in front instead.
	 */
	private int append() {
		
		@SuppressWarnings("unchecked")
		ArrayList<String> tokens = UtilityMethods.getTokens(function,"::");	
		String textToAppend = tokens.get(1).toString();
		String value = originalVariableValue.concat(textToAppend);
	
		logResponseData("APPEND function: value = " + value);
		VariableUtilities.setDynamicVariable(taskTitle + "::Value",value);
		
		return 0;
	}
		
	private int prepend() {
		
		@SuppressWarnings("unchecked")
		ArrayList<String> tokens = UtilityMethods.getTokens(function,"::");	
		String textToPrepend = tokens.get(1).toString();
		String value = textToPrepend.concat(originalVariableValue);
	
		logResponseData("PREPEND function: value = " + value);
		VariableUtilities.setDynamicVariable(taskTitle + "::Value",value);
		
		return 0;
	}
	
	private int toUpperCase() {
		
		String value = originalVariableValue.toUpperCase();
	
		logResponseData("UPPERCASE function: value = " + value);
		VariableUtilities.setDynamicVariable(taskTitle + "::Value",value);
		
		return 0;
	}

	private int toLowerCase() {
		
		String value = originalVariableValue.toLowerCase();
	
		logResponseData("LOWERCASE function: value = " + value);
		VariableUtilities.setDynamicVariable(taskTitle + "::Value",value);
		
		return 0;
	}

	/**
	 * The count is stored as text: "abc" gives "3".
	 */
	private int length() {
		
		int value = originalVariableValue.length();
	
		logResponseData("LENGTH function: value = " + Integer.toString(value));
		VariableUtilities.setDynamicVariable(taskTitle + "::Value",Integer.toString(value));
		
		return 0;
	}

	private int trim() {
		
		String value = originalVariableValue.trim();
	
		logResponseData("TRIM function: value = " + value);
		VariableUtilities.setDynamicVariable(taskTitle + "::Value",value);
		
		return 0;
	}
	
	/**
	 * An index outside 0 to length-1 makes charAt throw; with no local catch, the error reaches
	 * manipulateVariable and returns 1.
	 */
	private int charat() {
		
		@SuppressWarnings("unchecked")
		ArrayList<String> tokens = UtilityMethods.getTokens(function,"::");	
		String sIndex = tokens.get(1).toString();
		int index = Integer.parseInt(sIndex);
		char value = originalVariableValue.charAt(index);
	
		logResponseData("CHARAT function: value = " + Character.toString(value));
		VariableUtilities.setDynamicVariable(taskTitle + "::Value",Character.toString(value));
		
		return 0;
	}

	/**
	 * Boolean results are stored as the strings "true" or "false".
	 */
	private int contains() {
		
		@SuppressWarnings("unchecked")
		ArrayList<String> tokens = UtilityMethods.getTokens(function,"::");	
		String string = tokens.get(1).toString();
		boolean value = originalVariableValue.contains(string);
	
		logResponseData("CONTAINS function: value = " + Boolean.toString(value));
		VariableUtilities.setDynamicVariable(taskTitle + "::Value",Boolean.toString(value));
		
		return 0;
	}

	/**
	 * This is a case-sensitive exact match: "Abc" against "abc" gives "false", while
	 * EQUALSIGNORECASE gives "true".
	 */
	private int equals() {
		
		@SuppressWarnings("unchecked")
		ArrayList<String> tokens = UtilityMethods.getTokens(function,"::");	
		String string = tokens.get(1).toString();
		boolean value = originalVariableValue.equals(string);
	
		logResponseData("EQUALS function: value = " + Boolean.toString(value));
		VariableUtilities.setDynamicVariable(taskTitle + "::Value",Boolean.toString(value));
		
		return 0;
	}
	
	private int equalsIgnoreCase() {
		
		@SuppressWarnings("unchecked")
		ArrayList<String> tokens = UtilityMethods.getTokens(function,"::");	
		String string = tokens.get(1).toString();
		boolean value = originalVariableValue.equalsIgnoreCase(string);
	
		logResponseData("EQUALSIGNORECASE function: value = " + Boolean.toString(value));
		VariableUtilities.setDynamicVariable(taskTitle + "::Value",Boolean.toString(value));
		
		return 0;
	}
	
	/**
	 * indexOf yields -1 when the text is absent and stores it as "-1". For "abcabc" searched for
	 * "bc", the result is "1".
	 */
	private int indexOf() {
		
		@SuppressWarnings("unchecked")
		ArrayList<String> tokens = UtilityMethods.getTokens(function,"::");	
		String string = tokens.get(1).toString();
		int index = originalVariableValue.indexOf(string);
	
		logResponseData("INDEXOF function: value = " + Integer.toString(index));
		VariableUtilities.setDynamicVariable(taskTitle + "::Value",Integer.toString(index));
		
		return 0;
	}

	/**
	 * Searches from the end: for "abcabc" searched for "bc", the result is "4", not "1".
	 */
	private int lastIndexOf() {
		
		@SuppressWarnings("unchecked")
		ArrayList<String> tokens = UtilityMethods.getTokens(function,"::");	
		String string = tokens.get(1).toString();
		int index = originalVariableValue.lastIndexOf(string);
	
		logResponseData("LASTINDEXOF function: value = " + Integer.toString(index));
		VariableUtilities.setDynamicVariable(taskTitle + "::Value",Integer.toString(index));
		
		return 0;
	}
	
	private int startsWith() {
		
		@SuppressWarnings("unchecked")
		ArrayList<String> tokens = UtilityMethods.getTokens(function,"::");	
		String string = tokens.get(1).toString();
		boolean value = originalVariableValue.startsWith(string);
	
		logResponseData("STARTSWITH function: value = " + Boolean.toString(value));
		VariableUtilities.setDynamicVariable(taskTitle + "::Value",Boolean.toString(value));
		
		return 0;
	}
	
	private int endsWith() {
		
		@SuppressWarnings("unchecked")
		ArrayList<String> tokens = UtilityMethods.getTokens(function,"::");	
		String string = tokens.get(1).toString();
		boolean value = originalVariableValue.endsWith(string);
	
		logResponseData("ENDSWITH function: value = " + Boolean.toString(value));
		VariableUtilities.setDynamicVariable(taskTitle + "::Value",Boolean.toString(value));
		
		return 0;
	}

}
