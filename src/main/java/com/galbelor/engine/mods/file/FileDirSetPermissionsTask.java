/*
 * Sets read, write and execute permissions on a file or directory from boolean task parameters,
 * logging the outcome of each. runTask loads the path and six flags through loadTaskData, then
 * setpermissions applies the three permissions in turn. exitCode ends as 0, as 1 on a missing
 * path, a security exception or another error, and as 100 when parameters cannot be loaded.
 */
package com.galbelor.engine.mods.file;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class FileDirSetPermissionsTask extends Thread {
	public int exitCode = 0;
	String header;
	String taskType;
	String taskTitle;
	String filedirPath;
	boolean read;
	boolean readOwnerOnly;
	boolean write;
	boolean writeOwnerOnly;
	boolean execute;
	boolean executeOwnerOnly;
	File taskLogFile;
	String[] par;

	@Override
	public void run() {
		runTask(par);
	}

	public FileDirSetPermissionsTask(String[] par) {
		this.par = par;
	}

	int runTask(String[] par) {
		exitCode = 0;
		taskType = "TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator
				+ taskTitle);
		if ((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}
		// clear out any old property variables
		VariableUtilities.setDynamicVariable(taskTitle + "::FreeSpace", "");
		VariableUtilities.setDynamicVariable(taskTitle + "::TotalSpace", "");
		VariableUtilities.setDynamicVariable(taskTitle + "::UsableSpace", "");
		VariableUtilities.setDynamicVariable(taskTitle + "::Size", "");
		exitCode = setpermissions();
		return exitCode;
	}

	int loadTaskData(String[] par) {
		try {
			filedirPath = GetVariables.parseVariables(par[1]);
			// new Boolean(String) is true only for "true" in any letter case; any other text, null
			// included, gives false, so only a too-short par array reaches the 100 path.
			read = new Boolean(par[2]);
			readOwnerOnly = new Boolean(par[3]);
			write = new Boolean(par[4]);
			writeOwnerOnly = new Boolean(par[5]);
			execute = new Boolean(par[6]);
			executeOwnerOnly = new Boolean(par[7]);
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

	int setpermissions() {
		try {
			// Only a SecurityException sets code to 1; a setter returning false is logged but
			// leaves code at 0, and the later permissions are still attempted.
			int code = 0;
			File file = new File(filedirPath);
			if (!file.exists()) {
				logResponseData("Specified file or directory path does not exist: "
						+ filedirPath);
				return 1;
			}
			// read
			try {
				// A second argument of true limits the change to the owner; false applies it to
				// everybody where the file system allows it.
				if (file.setReadable(read, readOwnerOnly)) {
					logResponseData("Read permission set");
				} else {
					logResponseData("Failed to set Read permission.");
				}
			} catch (SecurityException e) {
				logResponseData("Security Violation encounterd while setting read permission");
				code = 1;
			}
			// write
			try {
				if (file.setWritable(write, writeOwnerOnly)) {
					logResponseData("Write permission set");
				} else {
					logResponseData("Failed to set Write permission.");
				}
			} catch (SecurityException e) {
				logResponseData("Security Violation encounterd while setting write permission");
				code = 1;			
			}
			// execute
			try {
				if (file.setExecutable(execute, executeOwnerOnly)) {
					logResponseData("Execute permission set");
				} else {
					logResponseData("Failed to set Execute permission.");
				}
			} catch (SecurityException e) {
				logResponseData("Security Violation encounterd while setting execute permission");
				code = 1;				
			}
			return code;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}
}
