/*
 * Writes a value into one cell, or replaces one whole row, of an existing CSV file, running as a
 * thread whose result is left in exitCode. runTask resets the task's output variables,
 * loadTaskData turns the positional parameter array into fields, and runLoop opens the file
 * through CSVApi, publishes the row and column totals, then scans rows to reach the target. Each
 * outcome is logged through logResponseData and copied into dynamic variables named after the task
 * title. Exit codes are 0 once the scan completes, even if a write was refused; 1 for a missing
 * file, a failed count or another exception; and 100 when parameters cannot be loaded.
 */
package com.galbelor.engine.mods.csv;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class CSVWriteTask extends Thread {
	/**
	 * Public so the launching code can read the outcome after the thread ends, since run() returns
	 * nothing.
	 */
	public int exitCode = 0;
	String header;
	private String taskTitle, taskType;
	private String filepath, writeOption, writeValue;
	private String separatorCharacter, quoteCharacter, escapeCharacter;
	/**
	 * Always replaced by par[8], or by 0 when that is not a number, before runLoop reads it.
	 */
	private int linesSkipped = 60;
	/**
	 * Target row and column are 1-based, matching the scan loops in runLoop, which start at 1.
	 */
	private int rowNumber = 1;
	private int columnNumber = 1;
	private boolean ignoreLeadingWhitespace, useStrictQuotes;
	File taskLogFile;
	String[] par;

	public static final String WRITE_ROW = "Write Row";
	public static final String WRITE_CELL = "Write Cell";

	@Override
	public void run() {
		runTask(par);
	}

	public CSVWriteTask(String[] par) {
		this.par = par;
	}

	int runTask(String[] par) {
		exitCode = 0;
		taskType = "TaskTypes.CSV_WRITE";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";

		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator
				+ taskTitle);

		// Resetting these before loading means a failed load or write leaves no values from an
		// earlier run of the same task.
		VariableUtilities.setDynamicVariable(taskTitle + "::CurrentRow", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::CurrentColumn", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::CurrentRowString",
				"");
		VariableUtilities.setDynamicVariable(taskTitle + "::CurrentCellValue",
				"");
		VariableUtilities.setDynamicVariable(taskTitle + "::TotalRows", "0");
		VariableUtilities
				.setDynamicVariable(taskTitle + "::TotalColumns", "0");

		// Only 100 stops the task here; loadTaskData returns 0 in every other case.
		if ((exitCode = loadTaskData(par)) == 100)
			return exitCode;
		exitCode = runLoop();
		return exitCode;
	}

	private int runLoop() {
		CSVApi csvApi;
		try {
			File file = new File(filepath);
			if (!file.exists()) {
				logResponseData("Error: File does not exist: " + filepath);
				return 1;
			}
			csvApi = new CSVApi(file);
			// Only the first character of each setting is used; empty settings were defaulted
			// when the task was loaded.
			csvApi.setEscapeCharacter(escapeCharacter.charAt(0));
			csvApi.setQuoteCharacter(quoteCharacter.charAt(0));
			csvApi.setSeperatorCharacter(separatorCharacter.charAt(0));
			csvApi.setLinesSkipped(linesSkipped);
			csvApi.setIgnoreLeadingWhitespace(ignoreLeadingWhitespace);
			csvApi.setStrictQuotes(useStrictQuotes);
			// A failed row count is fatal for both modes, because the scan below is bounded by it.
			try {
				VariableUtilities.setDynamicVariable(taskTitle + "::TotalRows",
						Integer.toString(csvApi.getRowCount()));
			} catch (Exception ex) {
				Log.debug(ex);
				logResponseData("ERROR: Failed to get Row count.");
				return 1;
			}
			try {
				VariableUtilities.setDynamicVariable(taskTitle
						+ "::TotalColumns",
						Integer.toString(csvApi.getColumnCount()));
			} catch (Exception ex) {
				Log.debug(ex);
				logResponseData("ERROR: Failed to get Column count.");
				// The column count matters only for cell writes; row writes carry on, and
				// TotalColumns stays at 0.
				if (writeOption.equals(WRITE_CELL))
					return 1;
			}
			// The row count is re-read on each pass; a rowNumber of 0 or past the last row matches
			// nothing, so nothing is written and 0 is still returned.
			for (int row = 1; row <= csvApi.getRowCount(); row++) {
				// Any option other than Write Row, including Write Cell, takes the cell path:
				// every column of every row is visited, but only (rowNumber, columnNumber) is
				// written; for example, row 3 and column 2 on a 5x4 file gives exactly one write.
				if (!writeOption.equals(WRITE_ROW)) {
					for (int col = 1; col <= csvApi.getColumnCount(); col++) {
						if (row == rowNumber && col == columnNumber) {
							VariableUtilities.setDynamicVariable(taskTitle
									+ "::CurrentRow", Integer.toString(row));
							VariableUtilities.setDynamicVariable(taskTitle
									+ "::CurrentColumn", Integer.toString(col));
							// A false result clears CurrentCellValue and logs an error but leaves
							// the exit code at 0.
							if (csvApi.setValueAt(row, col, writeValue)) {
								VariableUtilities
										.setDynamicVariable(taskTitle
												+ "::CurrentCellValue",
												writeValue);
								logResponseData("Row: " + Integer.toString(row)
										+ " , Column: " + Integer.toString(col)
										+ " , Value Written: " + writeValue);
							} else {
								VariableUtilities.setDynamicVariable(taskTitle
										+ "::CurrentCellValue", "");
								logResponseData("ERROR Writing to Row: "
										+ Integer.toString(row) + " , Column: "
										+ Integer.toString(col)
										+ " , No Value Written: " + writeValue);
							}
						}
					}
				} else if (row == rowNumber) {
					VariableUtilities variable = new VariableUtilities();
					variable.setSyncDynamicVariable(taskTitle + "::CurrentRow",
							Integer.toString(row));
					// writeValue becomes the whole row text; a false result clears
					// CurrentRowString and is only logged.
					if (csvApi.setRowString(row, writeValue)) {
						VariableUtilities.setDynamicVariable(taskTitle
								+ "::CurrentRowString", writeValue);
						logResponseData("Row: " + Integer.toString(row)
								+ " ,  Value Written: " + writeValue);
					} else {
						VariableUtilities.setDynamicVariable(taskTitle
								+ "::CurrentRowString", "");
						logResponseData("ERROR Writing to Row: "
								+ Integer.toString(row) + " , No Value Written: "
								+ writeValue);
					}
				}
			}
		} catch (Exception ex) {
			// Any other exception during configuration or writing is logged at debug level and
			// returns 1.
			Log.debug(ex);
			return 1;
		}
		return 0;
	}

	/**
	 * Parameter order: 1 path, 2 row, 3 column, 4 option, 5-7 separator, quote and escape, 8 lines
	 * skipped, 9-10 flags, 11 value; an index error on the path, option, characters or value
	 * reaches the outer catch and returns 100.
	 */
	int loadTaskData(String[] par) {
		try {
			filepath = par[1];
			filepath = GetVariables.parseVariables(filepath);
			try {
				// Non-numeric or missing text falls back to 1; for example, "abc" gives row 1, and
				// the column below works the same way.
				rowNumber = Integer.parseInt(par[2]);
			} catch (RuntimeException ex) {
				rowNumber = 1;
			}
			try {
				columnNumber = Integer.parseInt(par[3]);
			} catch (RuntimeException ex) {
				columnNumber = 1;
			}
			writeOption = par[4];
			separatorCharacter = "".equals(par[5]) ? "," : par[5];
			quoteCharacter = "".equals(par[6]) ? "\"" : par[6];
			escapeCharacter = "".equals(par[7]) ? "\\" : par[7];

			try {
				linesSkipped = Integer.parseInt(par[8]);
			} catch (RuntimeException ex) {
				linesSkipped = 0;
			}
			try {
				// Boolean.valueOf gives true only for "true" in any letter case, so "yes" becomes
				// false; the catch is reached only by an index error.
				Boolean bol = Boolean.valueOf(par[9]);
				ignoreLeadingWhitespace = bol.booleanValue();
			} catch (Exception ex) {
				ignoreLeadingWhitespace = true;
			}
			try {
				Boolean bol = Boolean.valueOf(par[10]);
				useStrictQuotes = bol.booleanValue();
			} catch (Exception ex) {
				useStrictQuotes = false;
			}
			writeValue = par[11];
			writeValue = GetVariables.parseVariables(writeValue);
			return 0;
		} catch (Exception ex) {
			Log.debug(ex);
			return 100;
		}
	}

	void logResponseData(String message) {
		message = header + message;
		Log.log(Log.out, message);
		// The task log file is null until runTask sets it, so before that messages go only to the
		// shared output log.
		if (taskLogFile != null)
			Log.log(taskLogFile, message);
	}
}
