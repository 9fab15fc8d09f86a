/*
 * Sets the last-modified time of a file or directory from a text timestamp and records the old and
 * new times as dynamic variables under the task title. runTask loads the path, timestamp and
 * format through loadTaskData, presets the output variables, then calls setTimestamp. exitCode
 * ends as 0 on success, 1 on a missing path, bad timestamp or failed update, and 100 when
 * parameters cannot be loaded.
 */
package com.galbelor.engine.mods.file;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class FileDirSetTimestampTask extends Thread {
	public int exitCode = 0;
	String header;
	String taskType;
	String taskTitle;
	String filedirPath;
	String timestamp;
	String format;
	File taskLogFile;
	String[] par;

	/**
	 * Recognised values of the format parameter; any other value, DEFAULT included, falls back to
	 * the locale's default date-time style.
	 */
	public static final String DEFAULT = "DEFAULT";
	public static final String SHORT = "SHORT";
	public static final String MEDIUM = "MEDIUM";
	public static final String LONG = "LONG";
	
	@Override
	public void run() {
		runTask(par);
	}

	public FileDirSetTimestampTask(String[] par) {
		this.par = par;
	}

	int runTask(String[] par) {
		exitCode = 0;
		taskType = "TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator
				+ taskTitle);
		if ((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}
		// initialise output variables
		VariableUtilities.setDynamicVariable(taskTitle + "::Path", filedirPath);
		// Preset to "-" so a run that fails before setting a value leaves this marker instead of
		// an earlier run's time.
		VariableUtilities.setDynamicVariable(taskTitle + "::NewTimeStamp", "-");
		VariableUtilities.setDynamicVariable(taskTitle + "::OldTimeStamp", "-");
		exitCode = setTimestamp();
		return exitCode;
	}

	int loadTaskData(String[] par) {
		try {
			filedirPath = GetVariables.parseVariables(par[1]);
			timestamp = GetVariables.parseVariables(par[2]);
			format = GetVariables.parseVariables(par[3]);
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}

	void logResponseData(String message) {
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	int setTimestamp() {
		try {
			File file = new File(filedirPath);
			if (!file.exists()) {
				logResponseData("Specified file or directory path does not exist: "
						+ filedirPath);
				return 1;
			}
			// Stored as milliseconds since the epoch, not as formatted text.
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::OldTimeStamp", Long.toString(file.lastModified()));
			DateFormat df = DateFormat.getDateTimeInstance();
			if (format.equals(SHORT)) {
				df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
						DateFormat.SHORT);
			} else if (format.equals(MEDIUM)) {
				df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
						DateFormat.MEDIUM);
			} else if (format.equals(LONG)) {
				df = DateFormat.getDateTimeInstance(DateFormat.LONG,
						DateFormat.LONG);
			}
			Date datetime;
			try {
				// The text must match the chosen style in the default locale; on a parse failure
				// this returns 1 with OldTimeStamp already set.
				datetime = df.parse(timestamp);
			} catch (Exception e) {
				Log.debug(e);
				logResponseData("Invalid File Timestamp specified.  See task help file for correct format need: "
						+ timestamp);
				return 1;
			}
			if (file.setLastModified(datetime.getTime())) {
				logResponseData("Timestamp set to : " + new Date(file.lastModified()).toString());
				// Reads the time back from the file rather than echoing datetime, since the file
				// system may round it, e.g. to whole seconds.
				VariableUtilities.setDynamicVariable(taskTitle
						+ "::NewTimeStamp", Long.toString(file.lastModified()));
				return 0;
			} else {
				logResponseData("Failed to set Timestamp to : " + timestamp);
				VariableUtilities.setDynamicVariable(taskTitle
						+ "::NewTimeStamp", "-");
				return 1;
			}
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}
}
