/*
 * Sets one timestamp of a file or directory (last-modified, creation or last-access) from text
 * parsed in a chosen format, and records old and new values as dynamic variables under the task
 * title. The task runs on its own thread: run passes the constructor's array to runTask, which
 * builds the log header and log file, resolves four parameters in loadTaskData, seeds Path,
 * NewTimeStamp and OldTimeStamp, then calls setTimestamp to parse and write. The public exitCode
 * ends as 0 on success, 100 when parameter resolution fails, and 1 for a missing path, unparsable
 * text, a failed write or any other exception.
 */
package com.galbelor.engine.mods.file;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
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
	String timestampType;

	File taskLogFile;
	
	/**
	 * par[0] is the task title, par[1] the path, par[2] the timestamp text, par[3] the format name
	 * and par[4] the timestamp type, each of the last four passed through GetVariables.
	 */
	String[] par;
	
	public void run() {
		runTask(par);
	}
	
	public FileDirSetTimestampTask(String[] par) {
		this.par = par;
	}
	
	int runTask(String[] par) {
		exitCode = 0; // default to SUCCESS level exit code.
		taskType = "TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		
		if((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}
		VariableUtilities.setDynamicVariable(taskTitle+"::Path", filedirPath);
		// "-" marks a value not set; it stays if setTimestamp returns before writing.
		VariableUtilities.setDynamicVariable(taskTitle+"::NewTimeStamp", "-");
		VariableUtilities.setDynamicVariable(taskTitle+"::OldTimeStamp", "-");
		
		exitCode = setTimestamp();
		
		return exitCode;
	}

	int loadTaskData(String[] par) {
		try {
			filedirPath = GetVariables.parseVariables(par[1]);
			timestamp = GetVariables.parseVariables(par[2]);
			format = GetVariables.parseVariables(par[3]);
			timestampType = GetVariables.parseVariables(par[4]);

		} catch (Exception e) {
			Log.debug(e);
			// Any failure, including fewer than five parameters, returns 100, which runTask passes
			// straight back.
			return 100;
		}
		return 0;
	}

	void logResponseData(String message) {
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}
	
	/**
	 * Matching with equals is case-sensitive: a format other than SHORT, MEDIUM, LONG or MILLIS,
	 * including DEFAULT, uses the default style, and a type other than LAST_ACCESS_TIME or
	 * CREATION_TIME, including LAST_MODIFIED_TIME, sets the last-modified time.
	 */
	public static final String DEFAULT = "DEFAULT";
	public static final String SHORT = "SHORT";
	public static final String MEDIUM = "MEDIUM";
	public static final String LONG = "LONG";
	public static final String MILLIS = "MILLIS";
	public static final String LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";
	public static final String CREATION_TIME = "CREATION_TIME";
	public static final String LAST_ACCESS_TIME = "LAST_ACCESS_TIME";
	
	int setTimestamp() {
		try {
			File file = new File(filedirPath);
			Path path = file.toPath();
			if(!file.exists()) {
				logResponseData("Specified file or directory path does not exist: "+filedirPath);
				return 1;
			}
			// The old value is always the last-modified time in epoch milliseconds, whatever type
			// is chosen, and is recorded before parsing so it exists even when parsing fails.
			VariableUtilities.setDynamicVariable(taskTitle+"::OldTimeStamp", Long.toString(file.lastModified()));
			
			// This default-style formatter is used only by the final else branch; the named styles
			// replace it.
			DateFormat df = DateFormat.getDateTimeInstance();
			Date datetime;
			FileTime fileTime;
			if (format.equals(SHORT)) {
				// The text must match the default locale's pattern for the chosen DateFormat style.
				df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
				try {
					datetime = df.parse(timestamp);
					fileTime = FileTime.fromMillis(datetime.getTime());
				} catch (Exception e) {
					Log.debug(e);
					logResponseData("Invalid File Timestamp specified.  See task help file for correct format need: " + timestamp);
					return 1;
				}
			} else if (format.equals(MEDIUM)) {
				df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
				try {
					datetime = df.parse(timestamp);
					fileTime = FileTime.fromMillis(datetime.getTime());
				} catch (Exception e) {
					Log.debug(e);
					logResponseData("Invalid File Timestamp specified.  See task help file for correct format need: " + timestamp);
					return 1;
				}
			} else if ( format.equals(LONG)) {
				df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
				try {
					datetime = df.parse(timestamp);
					fileTime = FileTime.fromMillis(datetime.getTime());
				} catch (Exception e) {
					Log.debug(e);
					logResponseData("Invalid File Timestamp specified.  See task help file for correct format need: " + timestamp);
					return 1;
				}
			} else if ( format.equals(MILLIS)) {
				try {
					// MILLIS takes epoch milliseconds, e.g. "0" is 1970-01-01 00:00:00 UTC;
					// non-numeric text throws and returns 1; datetime is still needed because the
					// last-modified branch reads it.
					datetime = new Date(Long.parseLong(timestamp));
					fileTime = FileTime.fromMillis(Long.parseLong(timestamp));
				} catch (Exception e) {
					Log.debug(e);
					logResponseData("Invalid File Timestamp specified.  See task help file for correct format need: " + timestamp);
					return 1;
				}
			} else {
				try { // we default to DEFAULT
					datetime = df.parse(timestamp);
					fileTime = FileTime.fromMillis(datetime.getTime());
				} catch (Exception e) {
					Log.debug(e);
					logResponseData("Invalid File Timestamp specified.  See task help file for correct format need: " + timestamp);
					return 1;
				}				
			}

			if(timestampType.equals(LAST_ACCESS_TIME)) {
				
				try {
					// NOFOLLOW_LINKS changes a symbolic link's own time, not its target's; a
					// failure here returns 1 and sets both new-value variables to "-".
					Files.setAttribute(path, "basic:lastAccessTime", fileTime, LinkOption.NOFOLLOW_LINKS);
					logResponseData("Last access time set to : "+new Date(fileTime.toMillis()).toString());
					VariableUtilities.setDynamicVariable(taskTitle+"::NewLastAccessTimeMillis", Long.toString(fileTime.toMillis()));
					VariableUtilities.setDynamicVariable(taskTitle+"::NewLastAccessTime", new Date(fileTime.toMillis()).toString());
					return 0;
				} catch (Exception e) {
					logResponseData("Failed to set Last Access Time to : "+timestamp);
					VariableUtilities.setDynamicVariable(taskTitle+"::NewLastAccessTimeMillis", "-");
					VariableUtilities.setDynamicVariable(taskTitle+"::NewLastAccessTime", "-");
					return 1;
				}
				
			} else if(timestampType.equals(CREATION_TIME)) {
				
				try {
					// The creation time is written the same way; a failure sets both new-value
					// variables to "-" and returns 1.
					Files.setAttribute(path, "basic:creationTime", fileTime, LinkOption.NOFOLLOW_LINKS);
					logResponseData("Creation time set to : "+new Date(fileTime.toMillis()).toString());
					VariableUtilities.setDynamicVariable(taskTitle+"::NewCreationTimeMillis", Long.toString(fileTime.toMillis()));
					VariableUtilities.setDynamicVariable(taskTitle+"::NewCreationTime", new Date(fileTime.toMillis()).toString());
					return 0;
				} catch (Exception e) {
					logResponseData("Failed to set Creation time to : "+timestamp);
					VariableUtilities.setDynamicVariable(taskTitle+"::NewCreationTimeMillis", "-");
					VariableUtilities.setDynamicVariable(taskTitle+"::NewCreationTime", "-");
					return 1;
				}
				
			} else {
				// setLastModified reports failure by returning false rather than throwing, and on
				// success the new values are read back from the file, so they show what the file
				// system actually stored.
				if (file.setLastModified(datetime.getTime())) {
					logResponseData("Timestamp set to : "+new Date(file.lastModified()).toString());
					VariableUtilities.setDynamicVariable(taskTitle+"::NewTimeStampMillis", Long.toString(file.lastModified()));
					VariableUtilities.setDynamicVariable(taskTitle+"::NewTimeStamp", new Date(file.lastModified()).toString());
					return 0;
				} else {
					logResponseData("Failed to set Timestamp to : "+timestamp);
					VariableUtilities.setDynamicVariable(taskTitle+"::NewTimeStampMillis", "-");
					VariableUtilities.setDynamicVariable(taskTitle+"::NewTimeStamp", "-");
					return 1;
				}
			}

		} catch (Exception e) {
			// Catches anything not handled inside, such as a path string that toPath rejects, and
			// returns 1.
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1; // any exception gives exit code 1
		}
	}
}
