/*
 * Reads a file or directory path from the task parameters, expands it, and publishes the path's
 * properties as dynamic variables named "<task title>::<name>". Problems are logged to the console
 * and to a per-task log file. run calls runTask, which sets the header and log file, loads
 * parameters through loadTaskData, blanks the size variables and then calls outputVariableValues.
 * The methods share state through instance fields, so runTask must run first. exitCode ends as 0
 * on success, 1 when the path is missing or reading fails, and 100 when parameters cannot be
 * loaded.
 */
package com.galbelor.engine.mods.file;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class FileDirPropertiesTask extends Thread {
	/**
	 * Result of the last runTask; run discards the return value, so this field is the only place a
	 * thread's outcome can be read.
	 */
	public int exitCode = 0;
	String header;
	String taskType;
	String taskTitle;
	String filedirPath;
	File taskLogFile;
	String[] par;

	@Override
	public void run() {
		runTask(par);
	}

	public FileDirPropertiesTask(String[] par) {
		this.par = par;
	}

	int runTask(String[] par) {
		exitCode = 0;
		taskType = "TaskTypes.FILE_DIRECTORY_PROPERTIES";
		// par[0] is read outside loadTaskData's guard, so par needs at least one element or this
		// throws instead of yielding 100.
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator
				+ taskTitle);
		if ((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}
		// clear out any old property variables
		VariableUtilities.setDynamicVariable(taskTitle + "::FreeSpace", "");
		// Only the size-related variables are blanked: a directory sets just the three space
		// values and a file just Size, so the other kind stays empty rather than keeping an
		// earlier run's value.
		VariableUtilities.setDynamicVariable(taskTitle + "::TotalSpace", "");
		VariableUtilities.setDynamicVariable(taskTitle + "::UsableSpace", "");
		VariableUtilities.setDynamicVariable(taskTitle + "::Size", "");
		exitCode = outputVariableValues();
		return exitCode;
	}

	int loadTaskData(String[] par) {
		try {
			// Any exception here, including a missing par[1], becomes code 100, which runTask
			// returns before any variable is touched.
			filedirPath = GetVariables.parseVariables(par[1]);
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

	int outputVariableValues() {
		try {
			File file = new File(filedirPath);
			if (!file.exists()) {
				logResponseData("Specified file or directory path does not exist: "
						+ filedirPath);
				return 1;
			}
			// A path that is neither a directory nor a regular file gets no size variables, only
			// the timestamp and permission ones below.
			if (file.isDirectory()) {
				VariableUtilities.setDynamicVariable(taskTitle
						+ "::FreeSpace", Long.toString(file.getFreeSpace()));
				VariableUtilities.setDynamicVariable(taskTitle
						+ "::TotalSpace", Long.toString(file.getTotalSpace()));
				VariableUtilities.setDynamicVariable(taskTitle
						+ "::UsableSpace", Long.toString(file.getUsableSpace()));
			} else if (file.isFile()) {
				VariableUtilities.setDynamicVariable(taskTitle
						+ "::Size", Long.toString(file.length()));
			}
			// Timestamp and the later variables are not blanked in runTask, so when the path is
			// missing they keep values from an earlier run.
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::Timestamp", new Date(file.lastModified()).toString());
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::CanExecute", new Boolean(file.canExecute()).toString());
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::CanRead", new Boolean(file.canRead()).toString());
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::CanWrite", new Boolean(file.canWrite()).toString());
			// Calendar uses the default time zone and locale, so every date part below, week
			// numbers included, follows them.
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(file.lastModified()));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::YY", Integer.toString(cal.get(Calendar.YEAR)));
			// Takes the third and fourth digits of the year, e.g. 2024 gives "24"; a year with
			// fewer than four digits throws and the catch returns 1.
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::yy",Integer.toString(cal.get(Calendar.YEAR)).substring(2,4));
			// Calendar.MONTH counts from 0, hence the +1: March gives 2+1=3, so pp is "03" and ppx
			// is "3".
			String month = Integer.toString(cal.get(Calendar.MONTH)+1);
			if (month.length()==1) month = "0" + month;
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::pp", month);
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::ppx", Integer.toString(cal.get(Calendar.MONTH)+1));
			String date = Integer.toString(cal.get(Calendar.DATE));
			if (date.length()==1) date = "0" + date;
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::dd", date);
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::ddx", Integer.toString(cal.get(Calendar.DATE)));
			// HOUR is the 12-hour clock (0 to 11) and HOUR_OF_DAY the 24-hour one: at 14:05, HH is
			// "02" and hh is "14".
			String HOUR = Integer.toString(cal.get(Calendar.HOUR));
			if (HOUR.length()==1) HOUR = "0" + HOUR;
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::HH", HOUR);
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::HHX", Integer.toString(cal.get(Calendar.HOUR)));
			String hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
			if (hour.length()==1) hour = "0" + hour;
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::hh", hour);
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::hhx", Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
			String minute = Integer.toString(cal.get(Calendar.MINUTE));
			if (minute.length()==1) minute = "0" + minute;
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::mm", minute);
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::mmx", Integer.toString(cal.get(Calendar.MINUTE)));
			String sec = Integer.toString(cal.get(Calendar.SECOND));
			if (sec.length()==1) sec = "0" + sec;
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::ss", sec);
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::ssx", Integer.toString(cal.get(Calendar.SECOND)));
			String am_pm = "AM";
			if (cal.get(Calendar.AM_PM)==1) am_pm = "PM";
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::am_pm", am_pm);
			String wyx = Integer.toString(cal.get(Calendar.WEEK_OF_YEAR));
			String wy = wyx;
			if (wy.length()==1) wy = "0" + wy;
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::wy", wy);
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::wyx", wyx);
			String dyx = Integer.toString(cal.get(Calendar.DAY_OF_YEAR));
			String dy = dyx;
			// Pads the day of year to three digits: 7 becomes "007" and 45 becomes "045"; after
			// the first step the length is already 3, so the second check does not fire.
			if (dy.length()==1) dy = "00" + dy;
			if (dy.length()==2) dy = "0" + dy;
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::dy", dy);
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::dyx", dyx);
			// These last three values are not padded; DAY_OF_WEEK runs from 1 for Sunday to 7 for
			// Saturday.
			String dwm = Integer.toString(cal.get(Calendar.DAY_OF_WEEK_IN_MONTH));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::dwm", dwm);
			String dw = Integer.toString(cal.get(Calendar.DAY_OF_WEEK));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::dw", dw);
			String wm = Integer.toString(cal.get(Calendar.WEEK_OF_MONTH));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::wm", wm);
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}
}
