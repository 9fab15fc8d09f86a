/*
 * Validates XML files in a source folder, and optionally its subfolders, and publishes the results
 * as dynamic variables named after the task title. run() calls runTask, which resets those
 * variables, loads the parameters, then has runXmlValidate walk the list from getFileList. Each
 * file is filtered by its parent folder's name, then by its own name, and the files that pass are
 * checked with SaxValidator. Counts and comma-separated failure lists build up in fields during
 * the walk and are published and logged only after it ends. The exit code is 0 when every tested
 * file passes, 1 on any failure or error, and 100 when the parameters can't be loaded.
 */
package com.galbelor.engine.mods.xml;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RecursiveList;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class XmlValidateTask extends Thread {

	public int exitCode = 0;
	String header;
	private String taskTitle, taskType, sourceDir, filenameFilter, folderFilter, validationMethod, validationFilepath;
	private boolean includeSubdirectories;
	/**
	 * Each counter is one stage of the pipeline in runXmlValidate; a file counted in a later stage
	 * was counted in every earlier one.
	 */
	private int totalFilesInFolder, totalFilesPassedFolderFilter, totalFilesPassedFilenameAndFolderFilter,
			totalFilesTestedForValidation, totalFilesPassedValidation, totalFilesFailedValidation;
	/**
	 * Failed files are added here as "name," and "path,", one entry per failure, so both strings
	 * always end with the same trailing comma.
	 */
	private String filenamesFailedValidation = "", filepathsFailedValidation = "";
	File taskLogFile;
	String[] par;

	public void run() {
		runTask(par);
	}

	public XmlValidateTask(String[] par) {
		this.par = par;
	}

	int runTask(String[] par) {
		exitCode = 0;
		taskType = "TaskTypes.XML_VALIDATE";
		taskTitle = par[0];

		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		//Before we run task, clear the dynamic variables
		VariableUtilities.setDynamicVariable(taskTitle + "::TotalFilesinFolder", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::FilesPassedFolderFilter", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::FilesPassedFolderAndFilenameFilter", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::TotalFilesTestedForValidation", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::FilesPassedValidation", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::FilesFailedValidation", "0");
		VariableUtilities.setDynamicVariable(taskTitle + "::FilenamesFailedValidation", "");
		VariableUtilities.setDynamicVariable(taskTitle + "::FilepathsFailedValidation", "");

		//Load task data
		if ((exitCode = loadTaskData(par)) == 100)
			return exitCode;

		//Begin task
		exitCode = runXmlValidate();

		//Write the results to the dynamic variables
		VariableUtilities.setDynamicVariable(taskTitle + "::TotalFilesinFolder", Integer.toString(totalFilesInFolder));
		VariableUtilities.setDynamicVariable(taskTitle + "::FilesPassedFolderFilter",
				Integer.toString(totalFilesPassedFolderFilter));
		VariableUtilities.setDynamicVariable(taskTitle + "::FilesPassedFolderAndFilenameFilter",
				Integer.toString(totalFilesPassedFilenameAndFolderFilter));
		VariableUtilities.setDynamicVariable(taskTitle + "::TotalFilesTestedForValidation",
				Integer.toString(totalFilesTestedForValidation));
		VariableUtilities.setDynamicVariable(taskTitle + "::FilesPassedValidation",
				Integer.toString(totalFilesPassedValidation));
		VariableUtilities.setDynamicVariable(taskTitle + "::FilesFailedValidation",
				Integer.toString(totalFilesFailedValidation));

		//Trim trailing , from filenames and filepaths failed validation
		if (filenamesFailedValidation.endsWith(",")) {
			filenamesFailedValidation = filenamesFailedValidation.substring(0, filenamesFailedValidation.length() - 1);
			filepathsFailedValidation = filepathsFailedValidation.substring(0, filepathsFailedValidation.length() - 1);
		}
		VariableUtilities.setDynamicVariable(taskTitle + "::FilenamesFailedValidation", filenamesFailedValidation);
		VariableUtilities.setDynamicVariable(taskTitle + "::FilepathsFailedValidation", filepathsFailedValidation);

		//Write summary messages to log file
		logResponseData("Task Summary");
		logResponseData("Files tested for validation = " + Integer.toString(totalFilesTestedForValidation));
		logResponseData("Files passed validation = " + Integer.toString(totalFilesPassedValidation));
		logResponseData("Files failed validation = " + Integer.toString(totalFilesFailedValidation));
		if (filenamesFailedValidation.length() > 0)
			logResponseData("Filenames which failed validation = " + filenamesFailedValidation);

		return exitCode;
	}

	/******************************
	 * Main Task
	 ******************************/
	private int runXmlValidate() {
		int code = 0;
		try {
			//Get file list
			Vector<File> fileList = getFileList();
			Enumeration enumerator = fileList.elements();

			while (enumerator.hasMoreElements()) {
				totalFilesInFolder++;
				File file = (File) enumerator.nextElement();

				//Test if the file passes the folder filter
				//If not, do nothing and go to next file in list
				if (!FilenameFilter.accept(file.getParentFile().getName(), folderFilter))
					continue;

				totalFilesPassedFolderFilter++;

				//Test if the file passes the filename filter
				//If not, do nothing and go to next file in list
				if (!FilenameFilter.accept(file.getName(), filenameFilter))
					continue;

				totalFilesPassedFilenameAndFolderFilter++;

				//File passed both filters
				totalFilesTestedForValidation++;

				//Write the current filename, without extension, to the dynamic
				//variable for current Xml validate task
				int extIndex = file.getName().lastIndexOf(".");
				if (extIndex > -1)
					VariableUtilities.setDynamicVariable(taskTitle + "::CurrentXmlFileWithoutExtension", file.getName()
							.substring(0, extIndex));

				VariableUtilities.setDynamicVariable(taskTitle + "::CurrentFolder", file.getParent());

				//Parse any dynamic variables used in the validation filepath
				String dynamicValidationFilepath = GetVariables.parseVariables(validationFilepath);

				//Validate the file
				logResponseData("Validating File: " + file.getAbsolutePath());
				if (dynamicValidationFilepath.length() > 0)
					logResponseData("External Validation File: " + dynamicValidationFilepath);

				SaxValidator sv = new SaxValidator(file.getAbsolutePath(), validationMethod, dynamicValidationFilepath);

				if (sv.isValid()) {
					logResponseData("File validated: " + file.getAbsolutePath());
					totalFilesPassedValidation++;
				} else {
					code = 1;
					totalFilesFailedValidation++;
					filenamesFailedValidation += file.getName() + ",";
					filepathsFailedValidation += file.getAbsolutePath() + ",";

					//Get error messages and write to the task log
					ArrayList<String> errMessages = sv.getErrorMessages();
					logResponseData("File validation failed: " + file.getAbsolutePath());
					for (int i = 0; i < errMessages.size(); i++)
						logResponseData(errMessages.get(i));
				}
			}

		} catch (Exception e) {
			Log.debug(e);
			code = 1;
		}

		return code;
	}

	private Vector<File> getFileList() {
		Vector<File> fileList = new Vector<File>();

		//Get files in current directory only
		if (!includeSubdirectories) {
			// listFiles returns null when sourceDir is not a readable directory; list.length then
			// throws, and runXmlValidate catches it and returns 1.
			File[] list = new File(sourceDir).listFiles();

			for (int i = 0; i < list.length; i++)
				fileList.add(list[i]);

			return fileList;
		}

		//Get files in current and subdirectories
		RecursiveList rl = new RecursiveList();
		rl.listFiles(new File(sourceDir));

		fileList = rl.getFileList();

		return fileList;
	}

	int loadTaskData(String[] par) {

		try {
			sourceDir = GetVariables.parseVariables(par[1]);
			filenameFilter = GetVariables.parseVariables(par[2]);
			folderFilter = GetVariables.parseVariables(par[3]);

			String temp = par[4];
			// Only the exact lowercase string "true" turns on subdirectories; any other value
			// means the top folder only.
			if (temp.equals("true"))
				includeSubdirectories = true;
			else
				includeSubdirectories = false;

			validationMethod = par[5];
			// The validation path is kept raw here, since runXmlValidate expands its variables for
			// each file.
			validationFilepath = par[6];
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}

	void logResponseData(String message) {
		// Each message is prefixed with the task type and title, then written to the general log
		// and to the task's own log file.
		message = header + message;
		Log.log(Log.out, message);

		if (taskLogFile != null)
			Log.log(taskLogFile, message);
	}
}
