package com.galbelor.engine.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Compares a variable's value against a value with one of the VariablesTask comparison rules.
 * monitorVariable returns -100 on a match, 0 on no match, 2 when the variable has no value and 1
 * on an error.
 */
public class VariableComparison {

	String header;
	File taskLogFile;

	public VariableComparison(String taskType, String taskTitle) {

		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

	}

	void logResponseData(String message) {

		message = header + message;

		Log.log(Log.out, message);
		Log.log(taskLogFile, message);

	}

	public int monitorVariable(String variableName, String comparisonValue, String variableValue) {

		try {

			// The variable name is looked up directly, without the "$%...%$" wrapping.
			String propertyValue = GetVariables.getValue(variableName);

			logResponseData(Messages.getString("VariablesTask.varEqMsg") + " = " + variableName + Messages.getString("VariablesTask.valEqMsg") + propertyValue);

			if (propertyValue == null) return 2;

			if (comparisonValue.equals(VariablesTask.EQUALS)) {

				if (propertyValue.equals(variableValue)) return -100;

				return 0;

			}
			else if (comparisonValue.equals(VariablesTask.CONTAINS)) {

				if (propertyValue.indexOf(variableValue) > -1) return -100;

				return 0;

			}
			else if (comparisonValue.equals(VariablesTask.STARTS_WITH)) {

				if (propertyValue.startsWith(variableValue)) return -100;

				return 0;

			}
			else if (comparisonValue.equals(VariablesTask.ENDS_WITH)) {

				if (propertyValue.endsWith(variableValue)) return -100;

				return 0;

			}
			else if ((comparisonValue.equals(VariablesTask.OLDER_THAN)) || (comparisonValue.equals(VariablesTask.NEWER_THAN))) {

				// The value is read as "<count> [unit]", unit m for minutes, h for hours, anything
				// else days.
				StringTokenizer st = new StringTokenizer(variableValue);

				int value = Integer.parseInt(st.nextToken());
				String field = "d";

				try {
					field = st.nextToken();
				}
				catch (Exception e) {
					logResponseData(Messages.getString("VariablesTask.invPerErrMsg"));
				}

				int calendarField = Calendar.DAY_OF_MONTH;

				if (field.equals("m")) calendarField = Calendar.MINUTE;
				if (field.equals("h")) calendarField = Calendar.HOUR;

				// The date is tried as epoch milliseconds, then as a locale date-time, then as a
				// locale date-only string; if all fail the result is 1.
				Date modified = new Date();
				DateFormat df = DateFormat.getDateTimeInstance();

				try {
					modified.setTime(Long.parseLong(propertyValue));
				}
				catch (Exception e) {
					try {
						modified = df.parse(propertyValue);
					}
					catch (Exception e1) {
						try {
							df = DateFormat.getDateInstance();
							modified = df.parse(propertyValue);
						}
						catch (Exception e2) {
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

				modifiedDate.add(calendarField, value);

				if (comparisonValue.equals(VariablesTask.NEWER_THAN)) {

					if (modifiedDate.after(now)) return -100;

					return 0;

				}

				if (modifiedDate.before(now)) return -100;

				return 0;

			}

			// Any other comparison takes both values as integers; non-numeric values return 1 and
			// an unknown operator returns 0.
			int intPropertyValue = Integer.parseInt(propertyValue);
			int intVariableValue = Integer.parseInt(variableValue);

			if (comparisonValue.equals("=")) {

				if (intPropertyValue == intVariableValue) return -100;

			}
			else if (comparisonValue.equals("!=")) {

				if (intPropertyValue != intVariableValue) return -100;

			}
			else if (comparisonValue.equals(">")) {

				if (intPropertyValue > intVariableValue) return -100;

			}
			else if (comparisonValue.equals("<")) {

				if (intPropertyValue < intVariableValue) return -100;

			}

		}
		catch (Exception e) {

			Log.debug(e);

			logResponseData(e.getLocalizedMessage());

			return 1;

		}

		return 0;

	}

}
