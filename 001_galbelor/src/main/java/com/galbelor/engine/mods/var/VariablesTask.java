/*
 * Checks one variable against a configured value and, when the check holds, starts one or more
 * follow-up tasks. The caller builds the task with its parameter array and starts the thread. run
 * passes the array to variablesTask, which fills the fields through loadTaskData and evaluates the
 * condition in MonitorVariable. On a result of -100 it hands the task list to monitoringTaskToRun.
 * Messages go through logResponseData, and the outcome is left in the public exitCode field.
 */
package com.galbelor.engine.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class VariablesTask extends Thread{

	public static final String EQUALS = "VariablesTask.EQUALS";
	public static final String CONTAINS = "VariablesTask.CONTAINS";
	public static final String STARTS_WITH = "VariablesTask.STARTS_WITH";
	public static final String ENDS_WITH = "VariablesTask.ENDS_WITH";
	public static final String OLDER_THAN = "VariablesTask.OLDER_THAN";
	public static final String NEWER_THAN = "VariablesTask.NEWER_THAN";
	public static final String BETWEEN = "VariablesTask.BETWEEN";
	public static final String GREATER_THAN = "VariablesTask.GREATER_THAN";
	public static final String LESS_THAN = "VariablesTask.LESS_THAN";
	public static final String ASCENDING_ORDER = "VariablesTask.ASCENDING_ORDER";
	public static final String DESCENDING_ORDER = "VariablesTask.DESCENDING_ORDER";
	public static final Object REGEX = "regex";
	
	String header;
	
	String taskTitle;
	String taskType;
	String taskToRun;
	String variableName;
	String variableValue;
	String comparisonValue;
	File taskLogFile;
	
	String[] par;
	/**
	 * Result of the last run: -100 when the condition held, 0 when it did not, 1 on an evaluation
	 * error, 2 when the variable has no value, and 100 when the parameters could not be read.
	 */
	public int exitCode = 0;
	
	public void run(){
		
		variablesTask(par);
		
	}
	
	public VariablesTask(String[] par){

		this.par = par;
	
	} // public VariablesTask

	int variablesTask(String[] par){
		
		exitCode = 0;
		
		taskType =  "TaskTypes.VARIABLES";
		
		// Store base task data
		taskTitle = par[0];
		
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		
		// A parameter array with fewer than five entries, or a failure while expanding the value,
		// makes loadTaskData return 100, which ends the run before any evaluation.
		if ((exitCode = loadTaskData(par)) == 100) return exitCode;
		
		
		exitCode = MonitorVariable();
		
		if (exitCode == -100){
			
			// When the task list is All.none, in any letter case, nothing is started.
			if (!taskToRun.equalsIgnoreCase("All.none")) monitoringTaskToRun(taskToRun);
			
		}
		

		
		return exitCode;
		
	} // int variablesTask
	
	/**
	 * Expects par as title, variable name, expected value, comparison key and task list; only the
	 * expected value has its variable references expanded.
	 */
	int loadTaskData(String[] par){
		
		try{
			
			variableName = par[1];
			
			variableValue = par[2];
			variableValue = GetVariables.parseVariables(variableValue);
			
			comparisonValue = par[3];
			
			taskToRun = par[4];
			
			return 0;
			
		}
		catch (Exception e){
			
			Log.debug(e);
			
		}
			
		return 100;
		
	} // int loadTaskData

	/**
	 * Each message is prefixed with the task type and title, then written both to Log.out and to
	 * the log file named after the task title.
	 */
	void logResponseData(String message){
		
		message = header + message;
		
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
		
	}	// void logResponseData
	
	/**
	 * Compares the current value using the key in comparisonValue. The string and date keys each
	 * return inside their own branch, so only other keys reach the integer comparison at the end.
	 */
	int MonitorVariable(){
		
		try{
			
			String propertyValue = GetVariables.getValue(variableName);
			
			
			logResponseData(Messages.getString("VariablesTask.varEqMsg") + " = " + variableName + Messages.getString("VariablesTask.valEqMsg") + propertyValue);
			
			
			if (propertyValue == null) return 2;
			
			
			if (comparisonValue.equals(VariablesTask.EQUALS)){
				
				if (propertyValue.equals(variableValue)) return -100;
				
				return 0;
				
			}
			else if (comparisonValue.equals(VariablesTask.CONTAINS)){
				
				if (propertyValue.indexOf(variableValue) > -1) return -100;
				
				return 0;
				
			}
			else if (comparisonValue.equals(VariablesTask.STARTS_WITH)){
				
				if (propertyValue.startsWith(variableValue)) return -100;
				
				return 0;
				
			}
			else if (comparisonValue.equals(VariablesTask.ENDS_WITH)){
				
				if (propertyValue.endsWith(variableValue)) return -100;
				
				return 0;
				
			}
			else if ((comparisonValue.equals(VariablesTask.OLDER_THAN)) || (comparisonValue.equals(VariablesTask.NEWER_THAN))){
				
				// For the date keys the expected value holds an amount and an optional unit
				// separated by whitespace, such as "30 m". A missing unit is logged, and a missing
				// unit or any unit other than m or h means days. A non-numeric or missing amount
				// throws, and the outer catch returns 1.
				StringTokenizer st = new StringTokenizer(variableValue);
				
				int value = Integer.parseInt(st.nextToken());
				String field = "d";
				
				try{
					
					field = st.nextToken();
					
				}
				catch (Exception e){
					logResponseData(Messages.getString("VariablesTask.invPerErrMsg"));
				}
				
				int calendarField = Calendar.DAY_OF_MONTH;
				
				if (field.equals("m")) calendarField = Calendar.MINUTE;
				if (field.equals("h")) calendarField = Calendar.HOUR;
				
				
				
				
				// make working date from date variable
				
				Date modified = new Date();
				DateFormat df = DateFormat.getDateTimeInstance();
				
				// The value is read first as epoch milliseconds, then as a default-locale
				// date-time, then as a date only. df keeps the format that parsed it, or the
				// date-time format after a millisecond read, and is reused to log the date.
				try{
					
					modified.setTime(Long.parseLong(propertyValue));
					
				}
				catch (Exception e){
					
					try{
						
						modified = df.parse(propertyValue);
						
					}
					catch (Exception e1){
						
						try{
							
							df = DateFormat.getDateInstance();
							
							modified = df.parse(propertyValue);
							
						}
						catch (Exception e2){

							Log.debug(e2);

							logResponseData(Messages.getString("VariablesTask.parVarErrMsg"));

							return 1;
							
						}
						
					}
					
				}
				
				
				Calendar modifiedDate = Calendar.getInstance();
				modifiedDate.setTime(modified);
				
				Calendar now = Calendar.getInstance();
				
				
				
				logResponseData(Messages.getString("VariablesTask.parDateMsg") + " = " + df.format(modified));
				
				
				if (comparisonValue.equals(VariablesTask.NEWER_THAN)){
					
					// The amount is added to the variable's time and the result is compared with
					// now. With "2 h", a time of 10:00 becomes 12:00, so at 11:00 the value counts
					// as newer and at 13:00 it does not.
					modifiedDate.add(calendarField, value);
					
					if (modifiedDate.after(now)) return -100;
						
					return 0;
					
				}
				else if (comparisonValue.equals(VariablesTask.OLDER_THAN)){
					
					// This uses the same shift with the test reversed. With "1 d", a time from two
					// days ago plus one day is still before now, so it counts as older.
					modifiedDate.add(calendarField, value);
					
					if (modifiedDate.before(now)) return -100;
						
					return 0;
					
				}
				
			}
			
			// assume values are integers, and apply the comparison operator provided
			
			int intPropertyValue = Integer.parseInt(propertyValue);
			int intVariableValue = Integer.parseInt(variableValue);
			 
			// Other keys are read as the integer operators =, !=, > or <. A non-integer on either
			// side throws and yields 1. An unknown key, or a false = or != test, falls through to
			// 0.
			if (comparisonValue.equals("=")){
				
				if (intPropertyValue == intVariableValue) return -100;
				
			}
			else if (comparisonValue.equals("!=")){
				
				if (intPropertyValue != intVariableValue) return -100;
				
			}
			else if (comparisonValue.equals(">")){
				
				if (intPropertyValue > intVariableValue) return -100;
				
				return 0;
				
			}
			else if (comparisonValue.equals("<")){
				
				if (intPropertyValue < intVariableValue) return -100;
				
				return 0;
				
			}
			
		}
		catch (Exception e){
			
			Log.debug(e);
			
			logResponseData(e.getLocalizedMessage());
			
			return 1;
			
		}
		
		return 0;
		
	} // int MonitorVariable
	
	/**
	 * Splits the list on & and runs each part with RunTask.runTask, or splits it on | and starts
	 * each part with Task.launchTask. Because & is checked first, a list holding both is split
	 * only on &. A separator at the first character alone does not count, so the whole string goes
	 * to RunTask.runTask. Exceptions are logged and go no further.
	 */
	public static void monitoringTaskToRun(String taskToRun){
		
		try{
			
			if (taskToRun.indexOf("&") > 0){

				StringTokenizer st = new StringTokenizer(taskToRun, "&");

				while (st.hasMoreTokens()) RunTask.runTask(st.nextToken());

			}
			else if (taskToRun.indexOf("|") > 0){

				StringTokenizer st = new StringTokenizer(taskToRun, "|");

				while (st.hasMoreTokens()) Task.launchTask(st.nextToken());

			}
			else{

				RunTask.runTask(taskToRun);

			}

		}
		catch (Exception e){
			Log.debug(e);
		}
		
	} // void monitoringTaskToRun
	
} // public class VariablesTask
