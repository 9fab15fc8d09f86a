/*
 * Lists the entries of a directory into a CSV-backed array variable and publishes the entry count,
 * both under the task title. runTask points "<title>::DirListing" at the array name and sets
 * TotalEntries to zero. outputVariableValues then checks the path, rewrites the array file in the
 * variables folder and adds one row per entry. exitCode is 0 on success, 1 on a bad path or error,
 * and 100 when parameters cannot be loaded.
 */
package com.galbelor.engine.mods.file;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.Date;

public class DirectoryListingTask extends Thread {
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

	public DirectoryListingTask(String[] par) {
		this.par = par;
	}

	int runTask(String[] par) {
		exitCode = 0;
		taskType = "TaskTypes.DIRECTORY_LISTING";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator
				+ taskTitle);
		if ((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}
		// This value must equal the file name built in outputVariableValues; both are derived from
		// taskLogFile.getName().
		VariableUtilities.setDynamicVariable(taskTitle + "::DirListing",
				"ARRAY--" + taskLogFile.getName() + "--DirectoryListing");
		VariableUtilities.setDynamicVariable(
				taskTitle + "::TotalEntries", "0");
		exitCode = outputVariableValues();
		return exitCode;
	}

	int loadTaskData(String[] par) {
		try {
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
			File dir = new File(filedirPath);
			if (!dir.exists()) {
				logResponseData("Specified directory path does not exist: "
						+ filedirPath);
				return 1;
			}
			if (!dir.isDirectory()) {
				logResponseData("Specified path is not a directory: "
						+ filedirPath);
				return 1;
			}
			if (dir.isFile()) {
				logResponseData("Specified path is a file: " 
						+ filedirPath);
				return 1;
			}
			File arrayFile = new File(Paths.VARIABLES_FOLDER +
					File.separator + "ARRAY--" + taskLogFile.getName()
					+ "--DirectoryListing");
			// Deleted first so no rows from an earlier listing remain in the file CSVApi writes
			// to.
			if (arrayFile.exists()) {
				arrayFile.delete();
			}
			CSVApi csv = new CSVApi(arrayFile);
			// listFiles gives entries in no guaranteed order and returns null on an I/O error,
			// which ends in the catch with code 1.
			File [] f = dir.listFiles();
			VariableUtilities.setDynamicVariable(
					taskTitle + "::TotalEntries", new Long(f.length)
					.toString());
			for (int i = 0;i<f.length;++i) {
				// Columns: name, absolute path, "true" for a regular file, last-modified date
				// text, and length in bytes.
				csv.AddRow(new String [] {
						f[i].getName(),
						f[i].getAbsolutePath(),
						new Boolean(f[i].isFile()).toString(),
						new Date(f[i].lastModified()).toString(),
						new Long(f[i].length()).toString()
				});
			}
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}
}
