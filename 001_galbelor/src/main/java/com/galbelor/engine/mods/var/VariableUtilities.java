package com.galbelor.engine.mods.var;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Helpers for listing the Automize Variables and storing task variables.
 */
public class VariableUtilities {

	/** Build a list of Automize Variables available at this time
	 * The list holds the Automize variables, then the user, Java and task variables, each of these three sorted alphabetically
	 * @return  a list of all variable names
	 */
	public static ArrayList loadVariablesList() {
		ArrayList sysList = new ArrayList ();
		ArrayList userList = new ArrayList ();
		ArrayList javaList = new ArrayList ();
		ArrayList taskList = new ArrayList ();
		try {
			// The Automize variables keep their declared order and are not sorted.
			for (int i = 0; i < GetVariables.automizeVariables.length; i++) {
				sysList.add(GetVariables.automizeVariables[i]);
			}
			Properties userProps = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
			Enumeration enumer = userProps.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				userList.add(key);
			}
			Collections.sort(userList);
			
		// System properties are listed as Java variables, so the list reflects the current JVM and
		// changes between runs.
		Properties sysProps = System.getProperties();
			enumer = sysProps.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				javaList.add(key);
			}
			Collections.sort(javaList);
			
			File dir = new File (Paths.VARIABLES_FOLDER);
			String[] names = dir.list();
			// the variables folder may not exist yet
			if (names == null) {
				names = new String[0];
			}
			for (int i = 0; i < names.length; i++) {
				// Each file in the variables folder is read as one task's properties, and keys
				// from all tasks go into a single list, so duplicates across tasks are kept.
				Properties taskProps = UtilityMethods.loadProperties(new StringBuffer(String.valueOf(Paths.VARIABLES_FOLDER)).append(File.separator).append(names[i]).toString());
				enumer = taskProps.propertyNames();
				while (enumer.hasMoreElements()) {
					String key = (String) enumer.nextElement();
					taskList.add(key);
				}
			}
			Collections.sort(taskList);
			sysList.addAll(userList);
			sysList.addAll(javaList);
			sysList.addAll(taskList);
			// On any exception the lists are not merged, so the caller gets only the Automize
			// variables, plus user, Java and task keys only if the failure came after they were
			// appended.
			return sysList;
		} catch (Exception e) {
			Log.debug(e);
		}
		return sysList;
	}
	
	/** Store a key value pair in a specific task variables file
	 * @param key  variable key, the part before "::" is the task title
	 * @param value  value to store
	 */
	public static void setDynamicVariable(String key, String value) {
		// Splitting happens before the null check below, so a null key fails here and is only
		// logged by the caller, not by the null-key branch.
		ArrayList al = UtilityMethods.getTokens(key, "::");
		String taskTitle = al.get(0).toString();
		String variableFile = new StringBuffer(String.valueOf(Paths.VARIABLES_FOLDER)).append(File.separator).append(taskTitle).toString();
		try{
			if (value == null) {
				Log.log(Log.debug, new StringBuffer("Null value.  Failed to set dynamic variable for: ").append(key).toString());
				return;
			}
			if (key == null) {
				Log.log(Log.debug, "Null key.  Failed to set dynamic variable");
				return;
			}
			Properties props = UtilityMethods.loadProperties(variableFile);
			// A null result is taken to mean the task file could not be read; that file is copied
			// to a timestamped name in the user's home folder and then overwritten with an empty
			// set.
			if (props != null) {
				props.put(key, value);
				UtilityMethods.saveProperties(props, variableFile, "TaskVariables");
			} else {
				String archivePath = new StringBuffer(String.valueOf(System.getProperty("user.home"))).append(File.separator).append(taskTitle).toString();
				archivePath = AppendFilenameCode.appendToFilename(archivePath, "AppendFilenameCode.APPEND_DATE_TIME");
				if(new CopyFile().copyFile(variableFile, archivePath)) {
					String msg = new StringBuffer("Failed to read the task variable file.  File has been archived to: ").append(archivePath).toString();
					Log.log(Log.debug, msg);
				} else {
					String msg = new StringBuffer("Failed to read the task variable file: ").append(variableFile).toString();
					Log.log(Log.debug, msg);
				}
				// The key being set is not added to the new empty file, so this call's value is
				// lost and must be set again.
				props = new Properties();
				if (UtilityMethods.saveProperties(props, variableFile, "TaskVariables")) {
					String msg = new StringBuffer("Deleted corrupted task variable file: ").append(variableFile).toString();
					Log.log(Log.debug, msg);
				}
			}
		}
		catch (Exception e){
			Log.debug(e);
		}
	}

}
