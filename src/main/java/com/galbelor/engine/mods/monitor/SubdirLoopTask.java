package com.galbelor.engine.mods.monitor;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Runs one subdirectory-loop task on its own thread. It picks the subdirectories of a source
 * folder that pass one configured check, then sets per-subdirectory variables for each and
 * optionally runs a target task once per subdirectory. Exit codes: 100 means the task data could
 * not be parsed, 3 an invalid source folder, 1 an exception, 99 a requested stop, -100 at least
 * one subdirectory passed, and 0 nothing passed.
 */
public class SubdirLoopTask extends Thread {
	
	/**
	 * modifiedFiles and modifiedPaths collect the names and paths that pass, in the form
	 * "#a^#b^#c". Each check appends to whatever is already in them.
	 */
	String header, taskTitle, taskType, taskToRun, sourceDir, fileFilter,  modifiedFiles = "", modifiedPaths = "";
	File taskLogFile;
	File[] fileList;
	int taskGlobal;
	long sourceDate;
	boolean subdirExistsCheck, fileTotalsCheck, fileSizeTotalCheck, subdirDateCheck;
	/**
	 * Set once the first passing subdirectory has filled the First* variables. It is not reset in
	 * directoryLoopTask, so only the first pass of this instance sets the First* variables.
	 */
	boolean firstFileEntered = false;
	int fileDateValue, fileTotalsValue, filePassFileName = 0;
	float fileSizeTotalValue; 
	String fileTotalsCrit, fileSizeTotalCrit, fileDateCrit1, fileDateCrit2;
	String[] par;
	String sortOrder = "VariablesTask.ASCENDING_ORDER", sortType = "FileListSorter.SORT_BY_NAME";
	int maxLoops, delay;
	Vector <File> passList;
	
	public int exitCode = 0;
	private TaskStopper taskStopper;
	
	public void run() {	
		directoryLoopTask(par);
	}
	
	public SubdirLoopTask (String[] par, TaskStopper stopper) {
		this.par = par;
		taskStopper = stopper;
	}
	
	/**
	 * The flags, modifiedFiles and exitCode are reset here so that a reused instance starts clean.
	 * modifiedPaths is reset here as well.
	 */
	int directoryLoopTask(String[] par) {
		
		subdirExistsCheck = false;
		fileTotalsCheck = false;
		fileSizeTotalCheck = false;
		subdirDateCheck = false;
		filePassFileName = 0;
		firstFileEntered = false;
		modifiedFiles = "";
		modifiedPaths = "";
		exitCode = 0;
		
		taskType = "TaskTypes.SUBDIRECTORY_LOOP";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		
		// initialize the task log file
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		
		// 100 is the parse-failure code from loadTaskData; any other value lets the task go on.
		if ((exitCode = loadTaskData(par)) == 100) {	
			return exitCode;
		}
		
		// passList is rebuilt on every run, so the loop only ever sees subdirectories that passed
		// during this run.
		passList = new Vector<File>();
		exitCode = getFiles();
		// getFiles returns -100 only when some subdirectory passed. Its 0, 1 and 3 results end the
		// task before looping, so an empty result never reaches loop().
		if (exitCode != -100) {
			return exitCode;
		}
		sort();
		
		// and finally loop
		exitCode = loop();
		return exitCode;
	}
	
	private void sort() {
	}
	
	/**
	 * Runs the target task once per passing subdirectory, in passList order. It returns -100 when
	 * at least one iteration was due, 99 when stopped, and 1 if any iteration threw.
	 */
	private int loop() {

		int exitValue = 0;
		int loops = passList.size();
		
		logResponseData("Number of Subdirectories passing criteria = " + loops );

     	// override looping if maxLoops specified 
		if ((maxLoops > 0) && (maxLoops < loops)) loops = maxLoops;

		logResponseData(Messages.getString("DirectoryLoopTask.maxLoopsMsg") + " = " + loops);

		// With nothing to loop, the result stays 0.
		if (loops > 0) exitValue = -100;

		for (int i=0; i<loops; i++) {
			try {

				// Check to see if task should stop
				if (taskStopper != null) {
			    	// The stop request is checked before each subdirectory, so a stop takes effect
			    	// between iterations and never in the middle of a target task or a sleep.
			    	if (taskStopper.checkPoint() == taskStopper.SHOULD_STOP) {
			    		taskStopper.setTaskStopped(true);
			    		return 99;
			    	}
			    }

				// set a var for the currently looped subdirectory
				File currentFile = passList.get(i);
				String currentName = currentFile.getName();
				String currentPath = currentFile.getAbsolutePath();
				String currentDate = new java.util.Date(currentFile.lastModified()).toString();

				// These variables are set before the target task runs so that the task can read
				// the current subdirectory through them.
				VariableUtilities.setDynamicVariable(taskTitle + "::CurrentSubdirectoryName", currentName);
				VariableUtilities.setDynamicVariable(taskTitle + "::CurrentSubdirectoryPath", currentPath);
				VariableUtilities.setDynamicVariable(taskTitle + "::CurrentSubdirectoryDate", currentDate);
				logResponseData(Integer.toString(i) + ". " + Messages.getString("DirectoryLoopTask.varSetMsg") + currentPath);

				// run a target task if one was set
				if ((!taskToRun.equalsIgnoreCase("All.none")) && (!taskToRun.equalsIgnoreCase("none"))) {
						// Both "All.none" and "none" mean that no target task is set. Either
						// spelling skips the run but still sets the variables and sleeps.
						logResponseData(Integer.toString(i) + ". " + Messages.getString("DirectoryLoopTask.runningTaskMsg") +  taskToRun);
						(new TaskToRun()).monitoringTaskToRun(taskToRun,taskLogFile);
				}

				// sleep for the user specified time
				Thread.sleep(delay * 1000);
			}
			catch (Exception e) {
				// A failure in one iteration marks the result as 1 but does not stop the loop; the
				// remaining subdirectories are still processed.
				Log.debug(e);
				exitValue = 1;
			}
		}
		return exitValue;
	}

	/**
	 * Reads the 19 positional parameters listed below. Any missing entry or unparsable number
	 * throws and returns 100, so par must hold at least 19 elements. Flags count only when they
	 * equal "true" exactly.
	 */
	int loadTaskData(String[] par) {

		//par[1] source folder
		//par[2] filter
		//par[3] check for subdir exists: true/false
		//par[4] subdir totals enabled: true/false
		//par[5] subdir totals criteria: greater than or less than
		//par[6] subdir totals value: number
		//par[7] check for subdirectory modified date: true/false
		//par[8] modified date criteria: newer than or older than
		//par[9] modified date value: number
		//par[10] modified date unit: MINUTE/HOUR/DAY
		//par[11] task to run:
		//par[12] maxLoops
		//par[13] delay (secs.)
		//par[14] sort order
		//par[15] sort type
		//par[16] subdir file size enabled: true/false
		//par[17] file total size criteria: greater than or less than
		//par[18] total size value (kb)

		try {

			// Variables are expanded only in the source folder and the filter; the other
			// parameters are used as given.
			sourceDir = GetVariables.parseVariables(par[1]);
			fileFilter = GetVariables.parseVariables(par[2]);

			if (par[3].equals("true"))
				subdirExistsCheck = true;

			if (par[4].equals("true"))
				fileTotalsCheck = true;

			fileTotalsCrit = par[5];
			// An empty count leaves fileTotalsValue at its previous value, which is 0 on a new
			// instance.
			if (par[6].length() > 0)
				fileTotalsValue = Integer.parseInt(par[6]);

			if (par[7].equals("true"))
				subdirDateCheck = true;

			fileDateCrit1 = par[8];

			if (par[9].length() > 0)
				fileDateValue = Integer.parseInt(par[9]);

			fileDateCrit2 = par[10];
			taskToRun = par[11];

			// An empty value means no cap (see loop).
			if (par[12].length() > 0)
				maxLoops = Integer.parseInt(par[12]);
			else
				maxLoops = 0;

			// An empty delay falls back to 60 seconds between iterations.
			if (par[13].length() > 0)
				delay = Integer.parseInt(par[13]);
			else
				delay = 60;

			sortOrder = par[14];
			// An empty sort type keeps the field's initial value.
			if (par[15].length() > 0)
				sortType = par[15];

			if (par[16].equals("true"))
					fileSizeTotalCheck = true;

			fileSizeTotalCrit = par[17];
			// The value is entered in KB and stored in bytes. For example, "2" gives 2048 and
			// "1.5" gives 1536.
			if (par[18].length() > 0)
					fileSizeTotalValue = Float.parseFloat(par[18]) * 1024;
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
	
	/**
	 * Resets the result variables to their "none found" defaults, lists the source folder and runs
	 * one check. The defaults stay in place when nothing passes or the folder is invalid.
	 */
	int getFiles()  {
		
		int exitValue = 0;
		try {			
			// Set vars to start
			VariableUtilities.setDynamicVariable(taskTitle + "::FolderPath", sourceDir);
			VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryName", "No_SUBDIRECTORIES_FOUND");
			VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryPath", "No_SUBDIRECTORIES_FOUND");
			VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryName", "No_SUBDIRECTORIES_FOUND");
			VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPath", "No_SUBDIRECTORIES_FOUND");
			VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectorySize", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryDate", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryTimestampMillis", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFileSize", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryNames", "No_SUBDIRECTORIES_FOUND");
			VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPaths", "No_SUBDIRECTORIES_FOUND");


			File f = new File(sourceDir);
			// A missing path or a plain file ends the task with code 3 before any listing.
			if (!f.isDirectory()) { // source folder errored out
				logResponseData("Invalid source directory");
				return 3;
			}

			fileList = f.listFiles();

			// The checks below walk fileList in its order after this call, so passList and the
			// "^#" lists follow that order.
			new FileListSorter (fileList, sortType, sortOrder);

			// List the local dir if debug is set
			 if (Log.isDirListingDebug())	
				 outputLocalDirList(fileList, sourceDir);

			// Loop through directories and return just those meeting specified criteria
			if (subdirExistsCheck)
				exitValue = subdirExistsCheck(); // grab all subdirectories (filtered if filter used)
			else if (fileTotalsCheck) 
				exitValue = fileTotalsCheck();
			else if (fileSizeTotalCheck)
				exitValue = fileSizeTotalCheck();
			else if (subdirDateCheck)
				exitValue = subdirDateCheck();
			else
				exitValue = 0;
				
      
 		} catch (Exception e) { 
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}		
		return exitValue;
	}
	
	// This check just verifies if a subdirectory exists.
	private int subdirExistsCheck() {

		int exitValue = 0;

		try {
			// A subdirectory passes if its name is accepted by the filter; plain files are never
			// added.
			for (int i = 0; i < fileList.length; i++) {

				String fileName = fileList[i].getName();
				String localPath = fileList[i].getPath();
				long size = fileList[i].length();
				
				Date modified = new Date();
				modified.setTime(fileList[i].lastModified());
				Calendar modifiedDate = Calendar.getInstance();
				modifiedDate.setTime(modified);

				DateFormat df = DateFormat.getDateTimeInstance();

				if ( fileList[i].isDirectory() && FilenameFilter.accept(fileName, fileFilter)) {

					filePassFileName++;
					passList.add (fileList[i]); // add this subdirectory to the list of passed directories to loop through

					logResponseData("Subdirectory found: " + localPath);

					// grab the first entered file name as a variable (if any)
					if (!firstFileEntered) {
						VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryName", fileName);
						VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryPath", localPath);
						firstFileEntered = true;
					} 
					VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryName", fileName);
					VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPath", localPath);
					VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectorySize", Long.toString(size));
					VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryDate", df.format(modified));
					VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryTimestampMillis", Long.toString(modified.getTime()));

					// add this filename to the '#' delimited var string
					if(modifiedFiles.length() == 0) 
						modifiedFiles = "#" + fileName;
					else
						modifiedFiles += "^#" + fileName;

					// save the filenames of files which pass the test as a dynamic var
					if (modifiedFiles.length() > 0)	
						VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryNames", modifiedFiles);

					// add this path to the '#' delimited var string
					if(modifiedPaths.length() == 0) 
						modifiedPaths = "#" + localPath;
					else
						modifiedPaths += "^#" +  localPath;

					// save the full paths of files which pass the test as a dynamic var
					if (modifiedPaths.length() > 0)	
						VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPaths", modifiedPaths);

					exitValue = -100; // passed a test

				}
			} // end of for
			return exitValue;

		} catch (Exception e) { 
			Log.debug(e);
			return 1;
		}		
	}
	
	// This check counts the total size of all files in the subdirectories and compares to a specified value
	private int fileSizeTotalCheck () {
		
		try {
 
			int exitValue = 0;
			
			for (int i = 0; i < fileList.length; i++) {
				
				// The total is reset for each subdirectory so sums never carry over between
				// subdirectories.
				long  totalFileSize = 0;
				
				if (  fileList[i].isDirectory()) { // its a subdirectory, not just a file
				
				String fileName = fileList[i].getName();
				String localPath = fileList[i].getPath();
				long size = fileList[i].length();
				
				Date modified = new Date();
				modified.setTime(fileList[i].lastModified());
				Calendar modifiedDate = Calendar.getInstance();
				modifiedDate.setTime(modified);
	
				DateFormat df = DateFormat.getDateTimeInstance();
				
					if (FilenameFilter.accept(fileName, fileFilter) ) {
						
						File[] subdirlist = fileList[i].listFiles();
						
						// loop through files in the subdirectory and calculate the current total file size
						for (int j = 0; j < subdirlist.length; j++) {
							
							totalFileSize += subdirlist[j].length();

						}
								
						// greater than total criteria met
						if (fileSizeTotalCrit.equals("VariablesTask.GREATER_THAN") && (totalFileSize > fileSizeTotalValue)) {

							passList.add (fileList[i]); // add this subdirectory to the list of passed directories to loop through

							// grab the first entered file name as a variable (if any)
							if (!firstFileEntered) {
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryName", fileName);
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryPath", localPath);
								firstFileEntered = true;
							} 
							VariableUtilities.setDynamicVariable(taskTitle + "::TotalFileSize", Long.toString(totalFileSize));
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryName", fileName);
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPath", localPath);
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectorySize", Long.toString(size));
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryDate", df.format(modified));
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryTimestampMillis", Long.toString(modified.getTime()));

							// add this filename to the '#' delimited var string
							if(modifiedFiles.length() == 0) 
								modifiedFiles = "#" + fileName;
							else
								modifiedFiles += "^#" + fileName;

							// add this path to the '#' delimited var string
							if(modifiedPaths.length() == 0) 
								modifiedPaths = "#" + localPath;
							else
								modifiedPaths += "^#" +  localPath;

							logResponseData(Messages.getString("FileMonitorTask.totFilSizeMsg") + " (" + fileList[i].getPath() + " ) = " + Long.toString(totalFileSize));

							exitValue = -100;

						}

						// less than total criteria met
						if (fileSizeTotalCrit.equals("VariablesTask.LESS_THAN") && (totalFileSize < fileSizeTotalValue)) {
						  
							passList.add (fileList[i]); // add this subdirectory to the list of passed directories to loop through

							// grab the first entered file name as a variable (if any)
							if (!firstFileEntered) {
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryName", fileName);
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryPath", localPath);
								firstFileEntered = true;
							} 
							VariableUtilities.setDynamicVariable(taskTitle + "::TotalFileSize", Long.toString(totalFileSize));
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryName", fileName);
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPath", localPath);
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectorySize", Long.toString(size));
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryDate", df.format(modified));
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryTimestampMillis", Long.toString(modified.getTime()));

							// add this filename to the '#' delimited var string
							if(modifiedFiles.length() == 0) 
								modifiedFiles = "#" + fileName;
							else
								modifiedFiles += "^#" + fileName;

							// add this path to the '#' delimited var string
							if(modifiedPaths.length() == 0) 
								modifiedPaths = "#" + localPath;
							else
								modifiedPaths += "^#" +  localPath;

							logResponseData(Messages.getString("FileMonitorTask.totFilSizeMsg") + " (" + fileList[i].getPath() + " ) = " + Long.toString(totalFileSize));

							exitValue = -100;

						}

					}  // end of filename error check    

				} // end of directory check

			} // end of list loop

			// save the filenames of files which pass the test as a dynamic var
			if (modifiedFiles.length() > 0)	
				VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryNames", modifiedFiles);

			// save the full paths of files which pass the test as a dynamic var
			if (modifiedPaths.length() > 0)	
				VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPaths", modifiedPaths);

				
			return exitValue;
			
		} catch (Exception e) { 
			Log.debug(e);
			return 1;
		}
	}
	
	// This check counts total files in the subdirectories and compares to a specified value
	private int fileTotalsCheck() {

		try {
			int exitValue = 0;
			for (int i = 0; i < fileList.length; i++) {
				
				long totalFiles = 0;
				
				if (fileList[i].isDirectory() ) { // its a subdirectory, not just a file
				   
					String fileName = fileList[i].getName();
					String localPath = fileList[i].getPath();
					long size = fileList[i].length();
					
					Date modified = new Date();
					modified.setTime(fileList[i].lastModified());
					Calendar modifiedDate = Calendar.getInstance();
					modifiedDate.setTime(modified);
		
					DateFormat df = DateFormat.getDateTimeInstance();
				
					if (FilenameFilter.accept(fileName, fileFilter) ) {
						
						File[] subdirlist = fileList[i].listFiles();
						
						// loop through files in the subdirectory and calculate the current total file count
						for (int j = 0; j < subdirlist.length; j++)
							if (subdirlist[j].isFile())
								totalFiles++;
								
						// greater than total criteria met
						if (fileTotalsCrit.equals("VariablesTask.GREATER_THAN") && (totalFiles > fileTotalsValue)) {

							passList.add (fileList[i]); // add this subdirectory to the list of passed directories to loop through

							// grab the first entered file name as a variable (if any)
							if (!firstFileEntered) {
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryName", fileName);
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryPath", localPath);
								firstFileEntered = true;
							} 
							VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Long.toString(totalFiles));
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryName", fileName);
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPath", localPath);
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectorySize", Long.toString(size));
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryDate", df.format(modified));
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryTimestampMillis", Long.toString(modified.getTime()));

							// add this filename to the '#' delimited var string
							if(modifiedFiles.length() == 0) 
								modifiedFiles = "#" + fileName;
							else
								modifiedFiles += "^#" + fileName;

							// add this path to the '#' delimited var string
							if(modifiedPaths.length() == 0) 
								modifiedPaths = "#" + localPath;
							else
								modifiedPaths += "^#" +  localPath;

							logResponseData("Total files in subdirectory (" + fileList[i].getPath() + " ) = " + Long.toString(totalFiles));

							exitValue = -100;

						}

						// less than total criteria met
						if (fileTotalsCrit.equals("VariablesTask.LESS_THAN") && (totalFiles < fileTotalsValue)) {

							passList.add (fileList[i]); // add this subdirectory to the list of passed directories to loop through

							// grab the first entered file name as a variable (if any)
							if (!firstFileEntered) {
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryName", fileName);
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryPath", localPath);
								firstFileEntered = true;
							} 
							VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Long.toString(totalFiles));
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryName", fileName);
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPath", localPath);
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectorySize", Long.toString(size));
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryDate", df.format(modified));
							VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryTimestampMillis", Long.toString(modified.getTime()));

							// add this filename to the '#' delimited var string
							if(modifiedFiles.length() == 0) 
								modifiedFiles = "#" + fileName;
							else
								modifiedFiles += "^#" + fileName;

							// add this path to the '#' delimited var string
							if(modifiedPaths.length() == 0) 
								modifiedPaths = "#" + localPath;
							else
								modifiedPaths += "^#" +  localPath;

							logResponseData("Total files in subdirectory (" + fileList[i].getPath() + " ) = " + Long.toString(totalFiles));

							exitValue = -100;

						}

					}  // end of filename error check        
						
					
					
				} // end of directory check
				
			} // end of list loop
			
			// save the filenames of files which pass the test as a dynamic var
			if (modifiedFiles.length() > 0)	
				VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryNames", modifiedFiles);

			// save the full paths of files which pass the test as a dynamic var
			if (modifiedPaths.length() > 0)	
			VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPaths", modifiedPaths);

			return exitValue;
			
		} catch (Exception e) { 
			Log.debug(e);
			return 1;
		}

	}

	// This check compares the subdirectory date with a specified current date check
	private int subdirDateCheck() {
		
		try {
			int exitValue = 0;
		   for (int i = 0; i < fileList.length; i++) {
				
				String fileName = fileList[i].getName();
				String localPath = fileList[i].getPath();
				long size = fileList[i].length();
				
				Date modified = new Date();
				modified.setTime(fileList[i].lastModified());
				Calendar modifiedDate = Calendar.getInstance();
				modifiedDate.setTime(modified);

				// The current time is taken for each entry, so a long listing compares against a
				// moving "now".
				Calendar now = Calendar.getInstance();

				DateFormat df = DateFormat.getDateTimeInstance();
				
				if ( fileList[i].isDirectory() && FilenameFilter.accept(fileName, fileFilter) ) {
				   
					if (subdirDateCheck) {
						
						// An unrecognised unit falls back to minutes.
						int calendarField = Calendar.MINUTE; // default to calc Minutes
						if (fileDateCrit2.equals("Schedule.MINUTE"))
							calendarField = Calendar.MINUTE;
						if (fileDateCrit2.equals("Schedule.HOUR"))
							calendarField = Calendar.HOUR;
						if (fileDateCrit2.equals("Schedule.DAY"))
							calendarField = Calendar.DATE;
						
						// checking newer criteria
						if (fileDateCrit1.equals("VariablesTask.NEWER_THAN")) {
							
							// Newer-than means the modified time plus N units is still after now.
							// For example, a subdirectory modified at 10:00 with a limit of 30
							// minutes passes at 10:20 (10:30 is after 10:20) and fails at 10:40.
							modifiedDate.add(calendarField, fileDateValue);
							if (modifiedDate.after(now) ) { 
								passList.add (fileList[i]); // add this subdirectory to the list of passed directories to loop through
								logResponseData("Subdirectory found which meets date modified criteria: " + localPath);

								// grab the first entered file name as a variable (if any)
								if (!firstFileEntered) {
									VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryName", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryPath", localPath);
									firstFileEntered = true;
								} 
								VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryName", fileName);
								VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPath", localPath);
								VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectorySize", Long.toString(size));
								VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryDate", df.format(modified));
								VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryTimestampMillis", Long.toString(modified.getTime()));

								// add this filename to the '#' delimited var string
								if(modifiedFiles.length() == 0) 
									modifiedFiles = "#" + fileName;
								else
									modifiedFiles += "^#" + fileName;

								// add this path to the '#' delimited var string
								if(modifiedPaths.length() == 0) 
									modifiedPaths = "#" + localPath;
								else
									modifiedPaths += "^#" +  localPath;

								exitValue = -100; // meets newer filter criteria
							}

						}

						
						// only checking older criteria
						if (fileDateCrit1.equals("VariablesTask.OLDER_THAN")) {
							
							// check the 'older' criteria and add if passes
							modifiedDate.add(calendarField, fileDateValue);
							
							if (modifiedDate.before(now) ) { 

								passList.add (fileList[i]); // add this subdirectory to the list of passing files to loop through

								logResponseData("Subdirectory found which meets date modified criteria: " + localPath);

								// grab the first entered file name as a variable (if any)
								if (!firstFileEntered) {
									VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryName", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryPath", localPath);
									firstFileEntered = true;
								} 
								VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryName", fileName);
								VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPath", localPath);
								VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectorySize", Long.toString(size));
								VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryDate", df.format(modified));
								VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryTimestampMillis", Long.toString(modified.getTime()));

								// add this filename to the '#' delimited var string
								if(modifiedFiles.length() == 0) 
									modifiedFiles = "#" + fileName;
								else
									modifiedFiles += "^#" + fileName;

								// add this path to the '#' delimited var string
								if(modifiedPaths.length() == 0) 
									modifiedPaths = "#" + localPath;
								else
									modifiedPaths += "^#" +  localPath;

								exitValue = -100;

								
							}
						}

					}					
				} // end of filename filtering criteria
			} // end of list loop
			
			// save the filenames of files which pass the test as a dynamic var
			if (modifiedFiles.length() > 0)	
				VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryNames", modifiedFiles);

			// save the full paths of files which pass the test as a dynamic var
			if (modifiedPaths.length() > 0)	
			VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPaths", modifiedPaths);

				
			return exitValue;
			
		} catch (Exception e) { 
			Log.debug(e);
			return 1;
		}

	}

	/**
	 * Logs at most the first 100 entries of the listing, each with its date and either "[DIR]" or
	 * its length. An empty folder logs the no-files message instead.
	 */
	void  outputLocalDirList(File[] fileList, String localDir)  {
		// list all the entries in the directory
    	try {
        	int displayListings = 0;
        	String listing = "";
        	String line = "";
        	String dateString = "";
        	DateFormat df = DateFormat.getDateTimeInstance();
    		// Above 100 entries the list50 message is used and only the first 100 entries are
    		// shown; up to 100 entries are all shown.
    		if (fileList.length > 100) {
    			listing = Messages.getString("FtpTask.list50Msg") + localDir;
               	displayListings = 100;
        	}
        	else {
        		listing = Messages.getString("FtpTask.dirListMsg") + localDir;
        		displayListings = fileList.length;
        	}

           	if (displayListings == 0) {
				logResponseData(Messages.getString("FtpTask.noFilesMsg") + localDir);
           	}
           	else {  
	        	for (int i = 0; i < displayListings; i++) {
	        		Date date = new Date(fileList[i].lastModified());
	        		dateString = df.format(date);
	        		line = fileList[i].getName() + "     " + dateString;
	        		if (fileList[i].isDirectory()) {
	        			line += "     [DIR]";
	        		}
	        		else {
	        			line += "     " + fileList[i].length();
	        		}
	        		listing += Paths.line + line;
	        	}          	
				logResponseData(listing);
            }
    	} catch (Exception e) { 
    		Log.debug(e);
    	}
	}
	
}
