/*
 * Scans one directory once for entries whose modification time has advanced since the last scan,
 * logs them, publishes the results as dynamic variables prefixed with the task title, and starts a
 * follow-up task when anything changed. run calls dirMonitorTask, which parses parameters in
 * loadTaskData, then MonitorDirs walks the listing, calling isModified and then checkIfModified on
 * each entry. Last-seen timestamps, keyed by path, persist in a properties file under the settings
 * folder: MonitorDirs loads it into props before the checks and saves it afterwards, then
 * trimPropertyFile drops paths that no longer exist.
 */
package com.galbelor.engine.mods.monitor;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.mods.var.VariablesTask;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

public class DirMonitorTask extends Thread {

	String header;
	String taskTitle;
	String taskType;
	String taskToRun;
	String sourceFile;
	String sourceDir;
	String fileFilter;

	/**
	 * Kept when the parameter array supplies an empty sort order or sort type.
	 */
	String sortOrder = "VariablesTask.ASCENDING_ORDER";
	String sortType = "FileListSorter.SORT_BY_NAME";
	File taskLogFile;
	
	File[] fileList;
	int taskGlobal;
	long sourceDate;

	boolean includeDirs = false;

	static final String propFile = new StringBuffer(String.valueOf(Paths.SETTINGS_FOLDER)).append(File.separator).append("dirMonitor.jsd").toString();

	String[] par;
	/**
	 * Names of modified regular files joined as "#a^#b", built by isModified and published as
	 * ::Filenames.
	 */
	StringBuffer modifiedFiles = new StringBuffer();
	Properties props;

	/**
	 * -100 means at least one change was found; 100, 3 and 1 report parameter, missing-directory
	 * and scan failures.
	 */
	public int exitCode = 0;
	
	public void run() {
		dirMonitorTask(par);
	}
	
	public DirMonitorTask(String[] par) {
		this.par = par;
	}

	/**
	 * Parameters are positional: title, source directory, filter, include-directories flag,
	 * follow-up task, sort order, sort type; only indexes 1 and 2 go through variable
	 * substitution.
	 */
	int dirMonitorTask(String[] par) {
		exitCode = 0;			
		taskType = "TaskTypes.DIRECTORY_MONITOR";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";

		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		// Any exception while reading par, such as an array shorter than seven entries, yields 100
		// and stops before scanning.
		if ((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}

		exitCode = MonitorDirs();
		if (exitCode == -100) {
			// The follow-up runs only after a detected change, and only when its name is not
			// All.none, compared case-insensitively.
			if (!taskToRun.equalsIgnoreCase("All.none")) {
				VariablesTask.monitoringTaskToRun(taskToRun);
			}			
		}
		return exitCode;
	}

	int loadTaskData(String[] par) {
		try {

			sourceDir = GetVariables.parseVariables(par[1]);
			fileFilter = GetVariables.parseVariables(par[2]);
			if (par[3].equals("true")) {
				includeDirs = true;
			} else {
				includeDirs = false;
			}
			taskToRun = par[4];
			if (par[5].length() > 0) {
				sortOrder = par[5];
			}
			if (par[6].length() > 0) {
				sortType = par[6];
			}
			return 0;

		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}

	void logResponseData(String message) {
		message = new StringBuffer(String.valueOf(header)).append(message).toString();
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	int MonitorDirs() {
		String lastFilename = "";
		String firstFilename = "";
		try {
			File f = new File(sourceDir);
			if (!f.isDirectory()) {
				return 3;
			}
			// Reset this task's dynamic variables before scanning
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FolderPath").toString(), sourceDir);
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::Filenames").toString(), "");
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::TotalObjects").toString(), "");
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::ModifiedObjects").toString(), "");
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FirstFileName").toString(), "");
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FileName").toString(), "");
			// Must be loaded before the loop, because checkIfModified reads and updates props for
			// each entry.
			props = UtilityMethods.loadProperties(propFile);
			fileList = UtilityMethods.listFiles(f, includeDirs);
			new FileListSorter(fileList, sortType, sortOrder);
			int totalObjects = 0;
			int modifiedObjects = 0;
			// Every listed entry counts toward the total, and modified directories count too but
			// never supply a filename, so with modified entries b.txt, dir and c.txt in list
			// order, first is b.txt and last is c.txt.
			for (int i = 0; i < fileList.length; i++) {
				totalObjects++;
				if (isModified(fileList[i])) {
					if (fileList[i].isFile() && firstFilename.equals("")) {
						firstFilename = fileList[i].getName();
					}
					if (fileList[i].isFile()) {
						lastFilename = fileList[i].getName();
						
					}
					modifiedObjects ++;
				}
			}
			logResponseData(Messages.getString("DirMonitorTask.sessSummMsg"));
			logResponseData(new StringBuffer(String.valueOf(Messages.getString("DirMonitorTask.totObjMsg"))).append(" = ").append(Integer.toString(totalObjects)).toString());
			logResponseData(new StringBuffer(String.valueOf(Messages.getString("DirMonitorTask.totModObjMsg"))).append(" = ").append(Integer.toString(modifiedObjects)).toString());
			
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::Filenames").toString(), modifiedFiles.toString());
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::TotalObjects").toString(), Integer.toString(totalObjects));
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::ModifiedObjects").toString(), Integer.toString(modifiedObjects));
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FirstFileName").toString(), firstFilename);
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::FileName").toString(), lastFilename);
			// trimPropertyFile rereads the file from disk, so the updated timestamps must be
			// written first.
			UtilityMethods.saveProperties(props, propFile, "File Modified Time in Milliseconds");
			trimPropertyFile();
			return exitCode;

		} catch (Exception e) {
			Log.debug(e);
			// An exception here yields 1, and timestamps recorded in props so far are not saved.
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}

	void trimPropertyFile() {
		try {		
			// Works on a fresh copy from disk rather than the props field; failures are only
			// logged at debug level.
			Properties props = UtilityMethods.loadProperties(propFile, null);	
			Enumeration enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				File f = new File(key);
				if (!f.exists()){
					props.remove(key);
				}
			}
			UtilityMethods.saveProperties(props, propFile, "File Modified Time in Milliseconds");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * A path with no stored entry counts as modified. The current timestamp is stored either way,
	 * so with a stored 1000 and lastModified 1500 the call returns true and stores 1500, and the
	 * next scan of the unchanged file returns false.
	 */
	public boolean checkIfModified(File f) {
		boolean modified = false;
		try {
			long modifiedDate = f.lastModified();
			String s = (String) props.get(f.getPath());
			long archiveDate = 0;
			if (s != null) {
				archiveDate = Long.parseLong(s);
			}
			if (s == null || modifiedDate > archiveDate) {
				modified = true;
			}
			props.put(f.getPath(), Long.toString(modifiedDate));			
			return modified;

		} catch (Exception e) {
			Log.debug(e);
			return modified;
		}
	}

	/**
	 * Entries rejected by fileFilter are never checked, so their timestamps are neither compared
	 * nor recorded.
	 */
	public boolean isModified(File f) {
		boolean updated = false;
		try {
			if (FilenameFilter.accept(f.getName(), fileFilter)) {
				updated = checkIfModified(f);
				if (updated) {
					String message = new StringBuffer(String.valueOf(Messages.getString("DirMonitorTask.fileModMsg"))).append(f.getPath()).toString();
					logResponseData(message);
					if (f.isFile()) {
						if (modifiedFiles.length() == 0) {
							modifiedFiles.append(new StringBuffer("#").append(f.getName()).toString());
						} else {
							modifiedFiles.append(new StringBuffer("^#").append(f.getName()).toString());
						}
					}
					exitCode = -100;
				}
			}
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
		return updated;
	}
	
}
