/*
 * Iterates over a CSV file stored in the variables folder, row by row or cell by cell, and runs a
 * named task once per step. runTask resets the per-task dynamic variables, loadTaskData fills the
 * settings from the parameter array, and runLoop reads the file through CSVApi. runLoop publishes
 * the current position and values as variables named "<title>::..." before each task run. Every
 * message goes through logResponseData to the shared log and to a per-task log file.
 */
package com.galbelor.engine.mods.array;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.csv.CSVApi;
import au.com.bytecode.opencsv.CSVParser;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class ArrayLoopTask extends Thread {
	/**
	 * Left at 0 on success, 1 when the loop fails, or 100 when the parameters cannot be loaded; it
	 * is public so callers can read it after the thread ends.
	 */
	public int exitCode = 0;

	private String taskType;
	private String arrayName;
	private String taskToRun;
	private String loopOption;

	private String separatorCharacter;
	private String quoteCharacter;
	private String escapeCharacter;
	private int linesSkipped = 60;
	/**
	 * Seconds to sleep after each task run; for example a delay of 3 gives Thread.sleep(3000).
	 */
	private int delay = 1;
	private boolean ignoreLeadingWhitespace;
	private boolean useStrictQuotes;

	private String taskTitle;
	String header;

	File taskLogFile;
	/**
	 * Expected layout: 0 title, 1 array file name, 2 task to run, 3 loop option, 4 separator, 5
	 * quote, 6 escape, 7 lines skipped, 8 ignore leading whitespace, 9 strict quotes, 10 delay.
	 */
	String[] par;

	@Override
	public void run() {
		// The return value is dropped here; the result stays in exitCode.
		runTask(par);
	}

	public ArrayLoopTask(String[] par) {
		this.par = par;
	}

	/**
	 * par[0] is read before loadTaskData, so an empty array throws here rather than yielding 100.
	 */
	int runTask(String[] par) {
		exitCode = 0;
		taskType = "TaskTypes.ARRAY_LOOP";
		taskTitle = par[0];
		header = new StringBuilder(String.valueOf(Messages.getString(this.taskType))).append(" - ").append(taskTitle)
				.append(" - ").toString();
		this.taskLogFile = new File(
				new StringBuilder(String.valueOf(Paths.TASKLOGS_FOLDER)).append(File.separator).append(taskTitle)
						.toString());

		// Resets every position and total variable before loading, so values left by an earlier
		// run of the same title are not seen by the task.
		VariableUtilities
				.setDynamicVariable(new StringBuilder(String.valueOf(this.taskTitle)).append("::CurrentRow").toString(),
						"0");
		VariableUtilities.setDynamicVariable(
				new StringBuilder(String.valueOf(this.taskTitle)).append("::CurrentColumn").toString(), "0");
		VariableUtilities.setDynamicVariable(
				new StringBuilder(String.valueOf(this.taskTitle)).append("::CurrentRowString").toString(), "");
		VariableUtilities.setDynamicVariable(
				new StringBuilder(String.valueOf(this.taskTitle)).append("::CurrentCellValue").toString(), "");
		VariableUtilities.setDynamicVariable(
				new StringBuilder(String.valueOf(this.taskTitle)).append("::TotalRows").toString(), "0");
		VariableUtilities.setDynamicVariable(
				new StringBuilder(String.valueOf(this.taskTitle)).append("::TotalColumns").toString(), "0");

		// 100 means the task parameters could not be loaded
		if ((this.exitCode = loadTaskData(par)) == 100) {
			return this.exitCode;
		}
		this.exitCode = runLoop();

		return this.exitCode;
	}

	private int runLoop() {
		try {
			File file = new File(
					new StringBuilder(String.valueOf(Paths.VARIABLES_FOLDER)).append(File.separator).append(arrayName)
							.toString());
			// A missing array file ends the loop with exit code 1 before any variable is set.
			if (!file.exists()) {
				logResponseData(new StringBuilder("Error: Array File does not exist in variables folder: ")
						.append(arrayName).toString());
				return 1;
			}
			CSVApi av = new CSVApi(file);
			// loadTaskData already replaces blank separator, quote and escape values with
			// defaults, so these checks pass after a successful load, and only the first character
			// of each is used.
			if (escapeCharacter.length() > 0)
				av.setEscapeCharacter(escapeCharacter.charAt(0));
			if (quoteCharacter.length() > 0)
				av.setQuoteCharacter(quoteCharacter.charAt(0));
			if (separatorCharacter.length() > 0)
				av.setSeperatorCharacter(separatorCharacter.charAt(0));
			av.setLinesSkipped(linesSkipped);
			av.setIgnoreLeadingWhitespace(ignoreLeadingWhitespace);
			av.setStrictQuotes(useStrictQuotes);

			try {
				VariableUtilities.setDynamicVariable(
						new StringBuilder(String.valueOf(this.taskTitle)).append("::TotalRows").toString(),
						Integer.toString(av.getRowCount()));
			} catch (Exception e1) {
				com.galbelor.engine.utils.Log.debug(e1);

				logResponseData("ERROR: Failed to get Row count.");
				return 1;
			}

			// A column count failure is fatal only in cell mode; row mode carries on and reads the
			// column count again inside the loop.
			try {
				VariableUtilities.setDynamicVariable(
						new StringBuilder(String.valueOf(this.taskTitle)).append("::TotalColumns").toString(),
						Integer.toString(av.getColumnCount()));
			} catch (Exception e1) {
				com.galbelor.engine.utils.Log.debug(e1);

				logResponseData("ERROR: Failed to get Column count.");
				if (this.loopOption.equals("Loop By Cell")) {
					return 1;
				}

			}

			// Rows and columns are 1-based and the upper bound is inclusive, matching
			// getValueAt(i, j).
			for (int i = 1; i <= av.getRowCount(); i++) {
				// The match is exact and case-sensitive; any other loopOption value takes the cell
				// branch.
				if (this.loopOption.equals("Loop By Row")) {
					new VariableUtilities()
							.setSyncDynamicVariable(
									new StringBuilder(String.valueOf(this.taskTitle)).append("::CurrentRow").toString(),
									Integer.toString(i));
					String row = "";
					// Cells are joined with a separator after each one, for example "a" and "b"
					// with "," give "a,b,".
					for (int j = 1; j <= av.getColumnCount(); j++)
						row = new StringBuilder(String.valueOf(row)).append(av.getValueAt(i, j).toString())
								.append(this.separatorCharacter).toString();
					// Removes the last character, turning "a,b," into "a,b"; with zero columns the
					// row is empty, substring throws, and the outer catch returns 1.
					row = row.substring(0, row.length() - 1);
					new VariableUtilities()
							.setSyncDynamicVariable(new StringBuilder(String.valueOf(this.taskTitle))
									.append("::CurrentRowString").toString(), row);

					// The cells are taken from the parsed row, so quoted cells are split the same
					// way as the file.
					CSVParser parser = new CSVParser(this.separatorCharacter.charAt(0), this.quoteCharacter.charAt(0),
							this.escapeCharacter.charAt(0), this.useStrictQuotes, this.ignoreLeadingWhitespace);
					try {
						// Publishes each cell as "<title>::CurrentRow-ColumnN" with N starting at
						// 1; a failure is only logged, so the row is still reported and the task
						// still runs.
						String[] cells = av.getRowArray(i);
						for (int k = 0; k < cells.length; k++)
							new VariableUtilities()
									.setSyncDynamicVariable(new StringBuilder(String.valueOf(this.taskTitle))
											.append("::CurrentRow-Column").append(Integer.toString(k + 1)).toString(),
											cells[k]);
					} catch (Exception e1) {
						com.galbelor.engine.utils.Log.debug(e1);
					}

					logResponseData(new StringBuilder("Row: ").append(Integer.toString(i)).append(" , Value: ")
							.append(row).toString());

					// "none" or "All.none" in either case only logs the row; no task runs and
					// there is no delay.
					if (!this.taskToRun.equalsIgnoreCase("All.none")
							&& !this.taskToRun.equalsIgnoreCase("none")) {
						new TaskToRun().monitoringTaskToRun(this.taskToRun, this.taskLogFile);

						Thread.sleep(delay * 1000);
					}
				} else {
					// Sets row, column and cell value before each task run, so the task sees one
					// cell at a time.
					for (int j = 1; j <= av.getColumnCount(); j++) {
						VariableUtilities.setDynamicVariable(
								new StringBuilder(String.valueOf(this.taskTitle)).append("::CurrentRow").toString(),
								Integer.toString(i));
						VariableUtilities.setDynamicVariable(
								new StringBuilder(String.valueOf(this.taskTitle)).append("::CurrentColumn").toString(),
								Integer.toString(j));
						String cell = av.getValueAt(i, j).toString();
						VariableUtilities.setDynamicVariable(
								new StringBuilder(String.valueOf(this.taskTitle)).append("::CurrentCellValue")
										.toString(),
								cell);

						logResponseData(new StringBuilder("Row: ").append(Integer.toString(i)).append(" , Column: ")
								.append(Integer.toString(j)).append(" , Value: ").append(cell).toString());

						logResponseData(new StringBuilder(
								String.valueOf(Messages.getString("DirectoryLoopTask.runningTaskMsg")))
										.append(this.taskToRun).toString());
						// Unlike row mode, this branch runs the task and sleeps for every cell,
						// whatever taskToRun holds.
						new TaskToRun().monitoringTaskToRun(this.taskToRun, this.taskLogFile);

						Thread.sleep(delay * 1000);
					}
				}
			}

			return 0;
		} catch (Exception e) {
			com.galbelor.engine.utils.Log.debug(e);
		}

		return 1;
	}

	/**
	 * Returns 0 once every field is set, or 100 if any of entries 1 to 6 is missing or fails to
	 * parse.
	 */
	int loadTaskData(String[] par) {
		try {
			this.arrayName = GetVariables.parseVariables(par[1]);
			this.taskToRun = GetVariables.parseVariables(par[2]);
			this.loopOption = par[3];
			this.separatorCharacter = par[4];
			if (this.separatorCharacter.length() == 0)
				this.separatorCharacter = String.valueOf(',');
			this.quoteCharacter = par[5];
			if (this.quoteCharacter.length() == 0)
				this.quoteCharacter = String.valueOf('"');
			this.escapeCharacter = par[6];
			if (this.escapeCharacter.length() == 0)
				this.escapeCharacter = String.valueOf('\\');
			try {
				// A blank or non-numeric skip count falls back to 0, so no rows are skipped.
				this.linesSkipped = Integer.parseInt(par[7]);
			} catch (RuntimeException e) {
				this.linesSkipped = 0;
			}
			try {
				// new Boolean is true only for "true" in any case; the catch is reached only when
				// the entry is missing, giving true.
				this.ignoreLeadingWhitespace = new Boolean(par[8]).booleanValue();
			} catch (Exception e) {
				this.ignoreLeadingWhitespace = true;
			}
			try {
				this.useStrictQuotes = new Boolean(par[9]).booleanValue();
			} catch (Exception e) {
				this.useStrictQuotes = false;
			}
			try {
				// A missing, blank or non-numeric delay falls back to 1 second.
				this.delay = Integer.parseInt(par[10]);
			} catch (RuntimeException e) {
				this.delay = 1;
			}
			return 0;
		} catch (Exception e) {
			com.galbelor.engine.utils.Log.debug(e);
		}

		return 100;
	}

	void logResponseData(String message) {
		// Prefixes the header built in runTask, giving "<task type> - <title> - <message>".
		message = new StringBuilder(String.valueOf(this.header)).append(message).toString();
		com.galbelor.engine.utils.Log.log(Log.out, message);
		// The file copy is skipped if runTask has not yet set taskLogFile.
		if (this.taskLogFile != null)
			com.galbelor.engine.utils.Log.log(this.taskLogFile, message);
	}
}
