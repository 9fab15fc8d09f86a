/*
 * Reads the size, space, permission and time properties of one file or directory and publishes
 * them as dynamic variables named "<taskTitle>::<name>". The task runs on its own thread: run
 * hands the constructor's parameter array to runTask, which builds the log header and per-task log
 * file, resolves the path through loadTaskData, blanks the four size variables and then fills
 * everything in outputVariableValues. The result is kept in the public exitCode field: 0 on
 * success, 100 when path resolution fails, and 1 when the path is missing or any later step
 * throws.
 */
package com.galbelor.engine.mods.file;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Calendar;
import java.util.Date;

public class FileDirPropertiesTask extends Thread {
	
	/**
	 * Since run discards runTask's return value, this field is the only place the outcome of a
	 * threaded run is kept.
	 */
	public int exitCode = 0;
	
	String header;
	String taskType;
	String taskTitle;
	String filedirPath;

	File taskLogFile;
	
	/**
	 * par[0] is the task title, which names the log file and prefixes every variable, and par[1]
	 * is the path text resolved by GetVariables.
	 */
	String[] par;
	
	public void run() {
		runTask(par);
	}
	
	public FileDirPropertiesTask(String[] par) {
		this.par = par;
	}
	
	int runTask(String[] par) {
		exitCode = 0; // default to SUCCESS level exit code.
		taskType = "TaskTypes.FILE_DIRECTORY_PROPERTIES";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		
		// The assignment also stores 100 in exitCode, and no property variable is touched in that
		// case.
		if((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}
		
		// These four are reset first so that whichever ones the branch in outputVariableValues
		// does not fill read empty instead of holding a value from an earlier run with the same
		// title.
		VariableUtilities.setDynamicVariable(taskTitle+"::FreeSpace", "");
		VariableUtilities.setDynamicVariable(taskTitle+"::TotalSpace", "");
		VariableUtilities.setDynamicVariable(taskTitle+"::UsableSpace", "");
		VariableUtilities.setDynamicVariable(taskTitle+"::Size", "");
		
		exitCode = outputVariableValues();
		
		return exitCode;
	}

	int loadTaskData(String[] par) {
		try {
			// Only failures here, including a missing par[1], map to 100; a missing par[0] fails
			// earlier in runTask, outside any catch.
			filedirPath = GetVariables.parseVariables(par[1]);
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
		return 0;
	}

	/**
	 * Each message goes both to the console log and to this task's own log file, prefixed with the
	 * header.
	 */
	void logResponseData(String message) {
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}
	
	int outputVariableValues() {
		try {
			File file = new File(filedirPath);
			// A missing path returns 1 with only the blanked size variables set.
			if(!file.exists()) {
				logResponseData("Specified file or directory path does not exist: "+filedirPath);
				return 1;
			}			
			// A path that is neither a directory nor a regular file gets no size values but still
			// receives every timestamp and permission variable below.
			if(file.isDirectory()) {
				VariableUtilities.setDynamicVariable(taskTitle+"::FreeSpace", Long.toString(file.getFreeSpace()));
				VariableUtilities.setDynamicVariable(taskTitle+"::TotalSpace", Long.toString(file.getTotalSpace()));
				VariableUtilities.setDynamicVariable(taskTitle+"::UsableSpace", Long.toString(file.getUsableSpace()));
			} else if(file.isFile()) {
				VariableUtilities.setDynamicVariable(taskTitle+"::Size", Long.toString(file.length()));
			}
			VariableUtilities.setDynamicVariable(taskTitle+"::Timestamp", new Date(file.lastModified()).toString());
			VariableUtilities.setDynamicVariable(taskTitle+"::CanExecute", new Boolean(file.canExecute()).toString());
			VariableUtilities.setDynamicVariable(taskTitle+"::CanRead", new Boolean(file.canRead()).toString());
			VariableUtilities.setDynamicVariable(taskTitle+"::CanWrite", new Boolean(file.canWrite()).toString());

			// The calendar uses the default time zone and locale, so every field below is local
			// time of the last modification.
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(file.lastModified()));

			VariableUtilities.setDynamicVariable(taskTitle+"::YY", Integer.toString(cal.get(Calendar.YEAR)));

			// The year text is cut to its last two digits, e.g. "2023" gives "23".
			VariableUtilities.setDynamicVariable(taskTitle+"::yy", Integer.toString(cal.get(Calendar.YEAR)).substring(2, 4));

			//Month
			String month = Integer.toString(cal.get(Calendar.MONTH) + 1);
			// Calendar.MONTH is zero-based, hence the +1; March gives "03" in pp and "3" in ppx.
			if (month.length() == 1) {
				month = "0" + month;
			}
			VariableUtilities.setDynamicVariable(taskTitle+"::pp", month);
			VariableUtilities.setDynamicVariable(taskTitle+"::ppx", Integer.toString(cal.get(Calendar.MONTH) + 1));

			//Day
			String date = Integer.toString(cal.get(Calendar.DATE));
			if (date.length() == 1) {
				date = "0" + date;
			}

			VariableUtilities.setDynamicVariable(taskTitle+"::dd", date);
			VariableUtilities.setDynamicVariable(taskTitle+"::ddx", Integer.toString(cal.get(Calendar.DATE)));

			// Hour 2
			String HOUR = Integer.toString(cal.get(Calendar.HOUR));
			// HOUR is the 12-hour field (0 to 11), so 12:30 PM gives HH "00" and HHX "0", while
			// HOUR_OF_DAY below gives hh "12".
			if (HOUR.length() == 1) {
				HOUR = "0" + HOUR;
			}
			VariableUtilities.setDynamicVariable(taskTitle+"::HH", HOUR);
			VariableUtilities.setDynamicVariable(taskTitle+"::HHX", Integer.toString(cal.get(Calendar.HOUR)));

			//Hour 1
			String hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
			if (hour.length() == 1) {
				hour = "0" + hour;
			}
			VariableUtilities.setDynamicVariable(taskTitle+"::hh", hour);
			VariableUtilities.setDynamicVariable(taskTitle+"::hhx", Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));

			//Minute
			String minute = Integer.toString(cal.get(Calendar.MINUTE));
			if (minute.length() == 1) {
				minute = "0" + minute;
			}
			VariableUtilities.setDynamicVariable(taskTitle+"::mm", minute);
			VariableUtilities.setDynamicVariable(taskTitle+"::mmx", Integer.toString(cal.get(Calendar.MINUTE)));

			//Second
			String sec = Integer.toString(cal.get(Calendar.SECOND));
			if (sec.length() == 1) {
				sec = "0" + sec;
			}
			VariableUtilities.setDynamicVariable(taskTitle+"::ss", sec);
			VariableUtilities.setDynamicVariable(taskTitle+"::ssx", Integer.toString(cal.get(Calendar.SECOND)));

			//AM/PM
			String am_pm = "AM";
			if (cal.get(Calendar.AM_PM) == Calendar.PM) {
				am_pm = "PM";
			}
			VariableUtilities.setDynamicVariable(taskTitle+"::am_pm", am_pm);

			// Week numbering follows the default locale's week rules.
			String wyx = Integer.toString(cal.get(Calendar.WEEK_OF_YEAR));
			String wy = wyx;
			if (wy.length() == 1) {
				wy = "0" + wy;
			}
			VariableUtilities.setDynamicVariable(taskTitle+"::wy", wy);
			VariableUtilities.setDynamicVariable(taskTitle+"::wyx", wyx);

			String dyx = Integer.toString(cal.get(Calendar.DAY_OF_YEAR));
			String dy = dyx;
			// The two checks run in order and pad day-of-year to three digits: 5 becomes "005" and
			// 45 becomes "045".
			if (dy.length() == 1) {
				dy = "00" + dy;
			}
			if (dy.length() == 2) {
				dy = "0" + dy;
			}
			VariableUtilities.setDynamicVariable(taskTitle+"::dy", dy);
			VariableUtilities.setDynamicVariable(taskTitle+"::dyx", dyx);

			// dwm counts which occurrence of this weekday falls in the month (2 for the second
			// Tuesday), and dw uses Calendar's 1 for Sunday to 7 for Saturday.
			String dwm = Integer.toString(cal.get(Calendar.DAY_OF_WEEK_IN_MONTH));
			VariableUtilities.setDynamicVariable(taskTitle+"::dwm", dwm);

			String dw = Integer.toString(cal.get(Calendar.DAY_OF_WEEK));
			VariableUtilities.setDynamicVariable(taskTitle+"::dw", dw);

			String wm = Integer.toString(cal.get(Calendar.WEEK_OF_MONTH));
			VariableUtilities.setDynamicVariable(taskTitle+"::wm", wm);

			Path path = file.toPath();
			// Attributes are read through symbolic links by default; any read failure lands in the
			// catch below and yields exit code 1.
			BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class);
			VariableUtilities.setDynamicVariable(taskTitle+"::CreationTime", attr.creationTime().toString());
			VariableUtilities.setDynamicVariable(taskTitle+"::CreationTimeMillis", Long.toString(attr.creationTime().toMillis()));
			VariableUtilities.setDynamicVariable(taskTitle+"::LastAccessTime", attr.lastAccessTime().toString());
			VariableUtilities.setDynamicVariable(taskTitle+"::LastAccessTimeMillis", Long.toString(attr.lastAccessTime().toMillis()));
			VariableUtilities.setDynamicVariable(taskTitle+"::LastModifiedTime", attr.lastModifiedTime().toString());
			VariableUtilities.setDynamicVariable(taskTitle+"::LastModifiedTimeMillis", Long.toString(attr.lastModifiedTime().toMillis()));

		} catch (Exception e) {
			Log.debug(e);
			// The exception's message is written to both logs under the task header.
			logResponseData(e.getLocalizedMessage());
			return 1; // any exception gives exit code 1
		}
		
		return 0;
	}
}
