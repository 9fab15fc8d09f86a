package com.galbelor.engine.utils;

import com.galbelor.engine.Messages;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * errorMessage and outputMessage are set as side effects and never cleared, so they may hold text
 * from an earlier call.
 */
public class CompareConditionValue 
{	
	// error message from calculations
	private String errorMessage = "";
	
	// the output message set by various calculations that are verbose in nature
	private String outputMessage = "";
	
	// whether or not the condition is satisfied
	public boolean conditionIsSatisfied(String comparisonValue, String actualValue,String comparisonCriteria)
	{	
		// equals
		if (comparisonCriteria.equals("VariablesTask.EQUALS"))
		{
			if (actualValue.equals(comparisonValue))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		// contains
		else if (comparisonCriteria.equals("VariablesTask.CONTAINS"))
		{
			if (actualValue.indexOf(comparisonValue) > -1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		// starts with
		else if (comparisonCriteria.equals("VariablesTask.STARTS_WITH"))
		{
			if (actualValue.startsWith(comparisonValue))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if (comparisonCriteria.equals("VariablesTask.ENDS_WITH"))
		{
			if (actualValue.endsWith(comparisonValue))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if (comparisonCriteria.equals("VariablesTask.OLDER_THAN") || comparisonCriteria.equals("VariablesTask.NEWER_THAN"))
		{
			// tokenize
			StringTokenizer st = new StringTokenizer(comparisonValue);
			
			// amount of time
			int value = Integer.parseInt(st.nextToken());
			
			// default is days
			String field = "d";
			
			try 
			{
				// m for minute
				// h for hour
				field = st.nextToken();
			} 
			catch (Exception e) 
			{
				this.setErrorMessage(Messages.getString("VariablesTask.invPerErrMsg"));
			}
			
			int calendarField = Calendar.DATE;
			
			if (field.equals("m"))
			{
				calendarField = Calendar.MINUTE;
			}
			
			if (field.equals("h"))
			{
				// When adding, HOUR moves by hours just as HOUR_OF_DAY would.
				calendarField = Calendar.HOUR;
			}
			
			// Date to get from the variable parameter value
			Date modified = new Date();
			
			// default
			DateFormat df = DateFormat.getDateTimeInstance();
			
			// Parsing tries epoch milliseconds first, then the default-locale date-time format,
			// then the date-only format.
			try 
			{
				// first try to get the date using the assumption that the variable date is in milliseconds since Jan 1 1970
				modified.setTime(Long.parseLong(actualValue));
			} 
			catch (Exception e) 
			{
				try 
				{
					// try to get the date with default date time format
					modified = df.parse(actualValue);
				} 
				catch (Exception e1) 
				{
					try 
					{
						// try to get the date with default date format
						df = DateFormat.getDateInstance();
						modified = df.parse(actualValue);
					} 
					catch (Exception e2) 
					{
						Log.debug(e2);
						this.setErrorMessage(Messages.getString("VariablesTask.parVarErrMsg"));
						return false;
					}
				}
			}
			
			Calendar modifiedDate = Calendar.getInstance();
			modifiedDate.setTime(modified);
			
			Calendar now = Calendar.getInstance();
			
			// If the date-only parse succeeded, df is now date-only, so the time is not shown in
			// this message.
			this.setOutputMessage(Messages.getString("VariablesTask.parDateMsg") + " = " + df.format(modified));
			
			// newer than
			if (comparisonCriteria.equals("VariablesTask.NEWER_THAN"))
			{			
				// True when the date lies within the last n units. Example: modified at 10:00, "30
				// m", now 10:20. Then 10:30 is after now, so the result is true.
				modifiedDate.add(calendarField, value);
				
				if (modifiedDate.after(now))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			// older than
			else if (comparisonCriteria.equals("VariablesTask.OLDER_THAN"))
			{
				// True when more than n units have passed. If the shifted date equals now exactly,
				// both checks are false.
				modifiedDate.add(calendarField, value);
				
				if (modifiedDate.before(now))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				this.setErrorMessage("Invalid comparison criteria: " + comparisonCriteria);
				return false;
			}
		}
		else if (comparisonCriteria.equals("=") || comparisonCriteria.equals("!=") || comparisonCriteria.equals(">") || comparisonCriteria.equals("<"))
		{
			// convert comparison value from String to integer
			int intPropertyValue = Integer.parseInt(actualValue);
			
			// convert variable value from String to integer
			int intVariableValue = Integer.parseInt(comparisonValue);
			
			if (comparisonCriteria.equals("="))
			{
				if (intPropertyValue  == intVariableValue)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (comparisonCriteria.equals("!="))
			{
				if (intPropertyValue  != intVariableValue)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (comparisonCriteria.equals(">"))
			{
				if (intPropertyValue  > intVariableValue)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (comparisonCriteria.equals("<"))
			{
				if (intPropertyValue < intVariableValue)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				this.setErrorMessage("Invalid comparison criteria: " + comparisonCriteria);
				return false;
			}
		}
		else
		{
			this.setErrorMessage("Invalid comparison criteria: " + comparisonCriteria);
			return false;
		}
	}	
	
	// error message from calculations
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	// the output message set by various calculations that are verbose in nature
	public String getOutputMessage() {
		return outputMessage;
	}

	public void setOutputMessage(String outputMessage) {
		this.outputMessage = outputMessage;
	}
}
