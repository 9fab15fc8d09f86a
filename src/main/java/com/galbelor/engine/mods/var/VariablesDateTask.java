package com.galbelor.engine.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**************************************
 * Variable Date Task
 *
 *
 ****************************************/
public class VariablesDateTask extends Thread
	{
	/**
	 * Task outcome: 0 means the condition was not met, -100 means met, 1 or 2 mean an error, and
	 * 100 means the parameters could not be loaded.
	 */
	public int 			exitCode = 0;
	public static final String	EQUALS 				= "VariablesTask.EQUALS";
	public static final String	CONTAINS				= "VariablesTask.CONTAINS";
	public static final String	STARTS_WITH 			= "VariablesTask.STARTS_WITH";
	public static final String	ENDS_WITH				= "VariablesTask.ENDS_WITH";
	public static final String	OLDER_THAN 			= "VariablesTask.OLDER_THAN";
	public static final String	NEWER_THAN 			= "VariablesTask.NEWER_THAN";
	public static final String 	BETWEEN 				= "VariablesTask.BETWEEN";
	public static final String	GREATER_THAN 		= "VariablesTask.GREATER_THAN";
	public static final String 	LESS_THAN 			= "VariablesTask.LESS_THAN";
	public static final String 	ASCENDING_ORDER		= "VariablesTask.ASCENDING_ORDER";
	public static final String 	DESCENDING_ORDER	= "VariablesTask.DESCENDING_ORDER";
	public static final Object		REGEX					= "regex";

	String header;
	String taskTitle;
	String taskType;
	String taskToRun;
	String variableName;
	String variableValue;
	String comparisonValue;
  /* Format of the date value. It may be
       - "millis": the amount of milliseconds elapsed from "January 1, 1970, 00:00:00 GMT"
       - a Simple Date Format pattern.
  */
	String variableFormat;
	String outputFormat;
	File taskLogFile;
	
	/**
	 * Expected order: title, variable name, period, comparison, task to run, input format, output
	 * format.
	 */
	String [] par;
	
	@Override
	public void run( )
		{
		variablesDateTask( par );
		}


	public VariablesDateTask( String [] par )
		{
		this.par = par;
		}
	/**
	 * variablesDateTask - do the actual work of the task
 	 * @param par - parameters from the task file
 	 * 	
	 ***********************************************************************/
	int variablesDateTask( String [] par )
		{
		
		exitCode = 0;
		taskType = "TaskTypes.VARIABLES_DATE";
		taskTitle = par[ 0 ];
		
		/************************************
		 * Setup the logging for this task
		 */
		header = Messages.getString( taskType ) + " - " + taskTitle + " - ";
		taskLogFile =  new File( Paths.TASKLOGS_FOLDER + File.separator + taskTitle );
		
		/************************************
		 * Load the task data
		 */
		exitCode = loadTaskData( par );
		// Missing parameters (fewer than 7) end the task here before any monitoring.
		if( exitCode == 100 )
			return exitCode;
		
		/*****************************************
		 * Start monitoring the variable
		 */
		exitCode = MonitorVariable();
		
		/********************************
		 * If the task has been completed
		 * then run the task
		 */
		if( exitCode == -100 && !taskToRun.equalsIgnoreCase( "All.none" ))
			{
			new TaskToRun().monitoringTaskToRun( taskToRun, taskLogFile );
			}
		
		return exitCode;
		}// END variablesDateTask
	

	
	/**
	 * loadTaskData - load the specific task data 
 	 * @param par - parameters from the task file
 	 * 	
	 ***********************************************************************/
	int loadTaskData( String [] par )
		{
		try
			{

			variableName 	= par[1];
			variableValue 	= par[2];
			//Parse any variables contained in the user entered variable
			variableValue	= GetVariables.parseVariables(variableValue);
			comparisonValue = par[3];
			taskToRun		= par[4];
			variableFormat  = par[5];
			outputFormat    = par[6];

			
			return 0;
			}// end try
		catch( Exception e )
			{
			Log.debug( e );
			return 100;
			}
		}// loadTaskData

	
	
	/**
	 * logResponseData
 	 *
 	 *
	 * @param message
 	 *	
 	 *	
	 * Output to the log screen and the task log file
	 */
	void logResponseData( String message )
		{
		message = header + message;

		Log.log(Log.out, message );
		if( taskLogFile != null )
			Log.log(taskLogFile, message );
		}
	
	
	/**
	 * MonitorVariable
 	 *
 	 *	
	 * monitor the variable
 	 *	
	 ***********************************************************************/
	int MonitorVariable()
		{
		try
			{

			/*******************************
			 * Get the environment variable
			 */
			String variableNameValue = GetVariables.getValue( variableName );
			// If the variable resolves to empty, its name is used as the value itself, so a
			// literal date can be given in place of a variable.
			if( variableNameValue.indexOf( "::" ) == -1 && variableNameValue.length() == 0  )
				variableNameValue = variableName;
			logResponseData( Messages.getString( "VariablesTask.varEqMsg" ) + " = " + variableName + Messages.getString( "VariablesTask.valEqMsg" ) + variableNameValue );

			// Never reached with null. A null value from getValue would already have thrown on
			// indexOf, which the outer catch turns into 1.
			if( variableNameValue == null )
				{
				return 2;
				}

			StringTokenizer st = new StringTokenizer(variableValue);
			// The period is "<number> <unit>". A missing number throws and is caught as 1, and a
			// missing unit also returns 1, even though "d" is set as the default just above.
			int value = Integer.parseInt(st.nextToken());
			String field = "d";  //All time values are days unless the user specifies otherwise.
			try
				{
				field = st.nextToken();
				}
			catch (Exception e)
				{
				logResponseData( Messages.getString( "VariablesTask.invPerErrMsg" ) );
				return 1;
				}
			// Any unit other than "m" or "h" counts as days. "h" uses the 12-hour HOUR field,
			// which add() treats as whole hours.
			int calendarField = Calendar.DATE;
			if (field.equals("m"))
				{
				calendarField = Calendar.MINUTE;
				}
			if (field.equals("h"))
				{
				calendarField = Calendar.HOUR;
				}

		  /*
		     Check if the variable value has to be handled as
		     ::Date_toTime::millis
		     ::Date_toTime::Date + someFormat
		  */
			Date modified = new Date();
			if (this.variableFormat.toLowerCase().equals("millis"))
				{
				try
					{
					Long timeInMillis = Long.parseLong(variableNameValue);
					modified.setTime(timeInMillis);
					}
				catch(Exception e)
					{
					logResponseData( "ERROR:  Invalid Millisecond value entered.  Variable Value : "+variableNameValue );
					return 1;
					}
				}
			else
				{
				try
					{
				  /* maybe it's a SDF conform time pattern?
				   */
					SimpleDateFormat sdf = new SimpleDateFormat(this.variableFormat);
					ParsePosition pp = new ParsePosition(0);
					// A parse with ParsePosition returns null instead of throwing when the text
					// does not match. The null is caught later, when formatting or setTime throws,
					// and the task returns 1.
					modified = sdf.parse(variableNameValue, pp);
					}
				catch(Exception e)
					{
					logResponseData( "ERROR:  Invalid Simple Date Format pattern entered: "+this.variableFormat+" , for Variable Value : "+variableNameValue );
					return 1;
					}
				}

			//#####################################################
			// If the user specifies an output format then output the
			// parsed date value formatted in the user specified format.
			//#####################################################
			if(this.outputFormat.length() > 0)
				{
				try
					{
					SimpleDateFormat sdf2 = new SimpleDateFormat(outputFormat);
					String outputTimestamp = sdf2.format(modified);
					VariableUtilities.setDynamicVariable(this.taskTitle + "::OutputTimestamp", outputTimestamp);
					}
				catch(Exception e)
					{
					this.logResponseData( "Error:  Failed to output user specified formatted variable.  "+e.getMessage() );
					}
				}

			Calendar modifiedDate = Calendar.getInstance();
			modifiedDate.setTime(modified);
			Calendar now = Calendar.getInstance();

			//Just output the user entered parsed date
			logResponseData( Messages.getString( "VariablesTask.parDateMsg" ) + " = " + DateFormat.getDateTimeInstance().format(modified) );
			if (comparisonValue.equals(NEWER_THAN))
				{
				// Newer-than adds the period to the parsed date and tests it against now. For
				// example, a date 2 days ago with period "3 d" becomes 1 day ahead, so the
				// condition is met.
				modifiedDate.add(calendarField, value);
				if (modifiedDate.after(now))
					{
					return -100;
					}
				else return 0;
				}
			if (comparisonValue.equals(OLDER_THAN))
				{
				modifiedDate.add(calendarField, value);
				if (modifiedDate.before(now))
					{
					return -100;
					}
				else return 0;
				}

			// Any comparison other than newer or older than is never met for dates.
			return 0;
			}
		catch( Exception e )
			{
			Log.debug( e );
			logResponseData( e.getLocalizedMessage() );
			return 1;
			}
		}
	
	

	}
