package com.galbelor.engine.mods.monitor;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Thread that runs one subdirectory monitor task. It scans the direct entries of a source folder,
 * publishes the matches as dynamic variables named "<taskTitle>::...", and sets exitCode to -100
 * when the linked task should be started.
 */
public class SubdirMonitorTask extends Thread {
	
	String
	      header,
	      taskTitle,
	      taskType,
	      taskToRun,
	      sourceDir,
	      fileFilter,
	      modifiedFiles = "",
	      modifiedPaths = "";
	
	File
	    taskLogFile,
	    fileList[];
	
	int
	    taskGlobal;
	    
	long
	     sourceDate;
	
	boolean
	    subdirExistsCheck,
	    subdirDateCheck,
	    fileTotalsCheck,
	    fileSizeTotalCheck,
        fileInUseCheck = false,
	    firstFileEntered = false;
	
	int 
	    fileDateValue,
	    fileTotalsValue,
	    filePassFileName = 0;
	
	float fileSizeTotalValue;
	    
	String
	    fileDateCrit1,
	    fileDateCrit2,
	    fileTotalsCrit,
	    fileSizeTotalCrit,
	    sortOrder = "VariablesTask.ASCENDING_ORDER",
	    sortType = "FileListSorter.SORT_BY_NAME";
	    
	// Task parameters and the result of the last run
	String[] par;
	/**
	 * 0 means no match, -100 means matched so the linked task runs, 1 means an error, 3 means an
	 * invalid source folder, and 100 means bad settings.
	 */
	public int exitCode = 0;
	
	public void run() {
			    
		subdirMonitorTask(par);
	}

	public SubdirMonitorTask(String[] par) {
		
		this.par = par;			
	}
	
	/**
	 *  Run the task with the given parameters
	 */
	int subdirMonitorTask(String[] par) {
							
		// These fields persist on the object between calls, so the per-run flags, lists and code
		// are cleared before parsing. par only ever sets the flags to true.
		subdirExistsCheck = false;
		subdirDateCheck = false;
		fileTotalsCheck = false;
		fileSizeTotalCheck = false;
		firstFileEntered = false;
		filePassFileName = 0;
		modifiedFiles = "";
		modifiedPaths = "";
		exitCode = 0;							
		taskType = "TaskTypes.SUBDIRECTORY_MONITOR";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle +	" - ";
		// Each task logs to a file named after its title inside the task-logs folder.
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
				
		// Load the task data	
		if ((exitCode = loadTaskData(par)) == 100) return exitCode; // Invalid settings						
		
		exitCode = monitorSubdirectories();
				
		// If the monitor found matching subdirectories, run the associated task
		if (exitCode == -100 && !taskToRun.equalsIgnoreCase("All.none") && !taskToRun.equalsIgnoreCase("none")) {
			new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
		}
		
		return exitCode;
	} 
    
	/**
	 *  Load task data and validate  -  
	 */

	@SuppressWarnings("rawtypes")
	int loadTaskData(String[] par) {
				 
		try {
			
			sourceDir = GetVariables.parseVariables(par[1]);
			fileFilter = GetVariables.parseVariables(par[2]);
			
			// Only the exact lowercase string "true" enables a check; any other value leaves it
			// false.
			if(par[3].equals("true"))subdirExistsCheck = true;
			if(par[4].equals("true"))subdirDateCheck = true;
			fileDateCrit1 = par[5];
			// An empty string leaves the field at 0, so the comparisons then use 0 as the
			// threshold.
			if(par[6].length() > 0)fileDateValue = Integer.parseInt(par[6]);
			fileDateCrit2 = par[7];
			if(par[8].equals("true"))fileTotalsCheck = true;
			fileTotalsCrit = par[9];
			if(par[10].length() > 0)fileTotalsValue = Integer.parseInt(par[10]);
			taskToRun = par[11];						
			if(par[12].equals("true"))fileSizeTotalCheck = true;
            fileSizeTotalCrit = par[13];
            // par[14] is scaled by 1024 before it is compared with byte totals. For example "2.5"
            // becomes 2560.0 and "10" becomes 10240.0.
            if(par[14].length() > 0)fileSizeTotalValue = Float.parseFloat(par[14]) * 1024;
			
			// A non-empty par[15] or par[16] sets the sort order or type; if they are empty, the
			// defaults declared on the fields stay.
			if(par[15].length() > 0)sortOrder = par[15];
			if(par[16].length() > 0)sortType = par[16];
							
			if(par[17].equals("true"))fileInUseCheck = true;
			
			return 0;
		}
		catch (Exception e) {
			   
		  Log.debug(e);			
		  return 100;	
		}
	}
	
	/**
	 *  Log status or error messages to task log
	 */
	
	void logResponseData(String message) {
										
		// Every message carries the "<type> - <title> - " prefix, and the same text goes to the
		// main log and to the task log.
		message = header + message;
		Log.log(Log.out, message);
	    Log.log(this.taskLogFile, message);							
	}
		
	/**
	 * <p>This is the main logic for the subdirectory monitor.  It reads each entry in the
	 * source directory and compares it with the arguments that are set by the user to determine
	 * if conditions are met. If the conditions are met it sets dynamic 
	 * variables and returns -100 so that the associated task can be run.</p> 
	 */
	int monitorSubdirectories() {
						
		int exitValue = 0;
					
		try {
			    // Initialize dynamic file related variables
			    VariableUtilities.setDynamicVariable(taskTitle + "::FolderPath", sourceDir);					    
				// Every output variable is reset to its "not found" value before the scan, so a
				// run with no match never leaves values from an earlier run behind.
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
				
        		File sourceFile = new File(sourceDir);
				// Validate source directory
				if(!sourceFile.isDirectory()) {
					
			        logResponseData("Invalid source directory");
					// 3 means the source path is not an existing directory. The defaults above
					// have already been published at this point.
					return 3;
				}										
				fileList = sourceFile.listFiles(); // Get the files
				@SuppressWarnings("unused")
				FileListSorter sortList = new FileListSorter (fileList, sortType, sortOrder);
								
				if(Log.isDirListingDebug())outputLocalDirList(fileList, sourceDir);

		        // Only one check runs, in this order of precedence: exists, file count, size
		        // total, date. Enabling several flags does not combine them.
		        if(subdirExistsCheck) {
		        	
		        	exitValue = subdirExistsCheck();
		        }
		        else if (fileTotalsCheck) {

		        	exitValue = fileTotalsCheck();
		        }
		        else if (fileSizeTotalCheck) {
		        	
		        	exitValue = fileSizeTotalCheck();
                }    	
		        else if(subdirDateCheck) {
		        	
		        	exitValue = subdirDateCheck();
		        }
		        else {			        	 	
			        exitValue = 0; // No logs needed
		        }
		}
		catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			// 1 means an unexpected exception during the scan. Its message is written to the task
			// log.
			exitValue = 1;
		}
		
		return exitValue;
	}
	
	/*
	 * This method will test for subdirectories in the source directory 
	 * 	rather than files
	 */
	private int subdirExistsCheck() {
		   	    
	    int exitValue = 0;
	    
		try {
		    
			for (int i = 0; i < fileList.length; i++) {

				String fileName = fileList[i].getName();
                String localPath = fileList[i].getPath();			
		        long size = fileList[i].length();						
				Date modified = new Date();										
		        modified.setTime(fileList[i].lastModified());	    	
				Calendar modifiedDate = Calendar.getInstance();												
				modifiedDate.setTime(modified);	    	
				DateFormat df = DateFormat.getDateTimeInstance();					
				
				// Plain files are skipped, so a folder that holds only files gives 0.
				if(fileList[i].isDirectory()) { // Ignore any files that are not sub-directories						
					
					 // Next check to see if it meets other criteria
					if (FilenameFilter.accept(fileName, fileFilter)) {
						
					    filePassFileName ++; // Increment number of files that matched filter name test
					    
					    logResponseData("Subdirectory found: " + localPath);

					    // Setup on first match - but no need to update each time
						if(!firstFileEntered) {
							// These variables will be set to first file from list that meets ALL criteria					 	
							VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryName", fileName);
					        VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryPath",	localPath);
							firstFileEntered = true;			
						}
					 	// These variables will be updated each time the condition is met
					    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryName", fileName);
					    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPath", localPath);
					    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectorySize", Long.toString(size));
					    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryDate", df.format(modified));
					    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryTimestampMillis", Long.toString(modified.getTime()));
					    
					    // The lists are built as "#a^#b^#c": the first entry has no separator, and
					    // each later one is prefixed with "^#".
					    if(modifiedFiles.length() == 0) {
					    	modifiedFiles = "#" + fileName;
					    }
					    else {
					    modifiedFiles = modifiedFiles + "^#" + fileName;
					    }
					    // Here the joined lists are republished after every match, while the other
					    // checks publish them once after the loop.
					    if(modifiedFiles.length() > 0) {
					       // These variables will be updated each time the condition is met and will contain a string
					 	   // of directories
						   VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryNames", modifiedFiles);
					    }
					    if(modifiedPaths.length() == 0) {
					    	modifiedPaths = "#" + localPath;
					    }
					    else {
					    modifiedPaths = modifiedPaths + "^#" + localPath;
					    }
					    if(modifiedPaths.length() > 0) {
					       // These variables will be updated each time the condition is met and will contain a string
					 	   // of directories
						   VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPaths", modifiedPaths);
					    }					    	
					    // Once set, -100 stays even if later entries do not match.
					    exitValue = -100; // Special value for some exit cases so the correct task can be run
					}
				}									
			}
		}
		catch (Exception e) {
			
			Log.debug(e);
			exitValue = 1;
		}		
		return exitValue;		
	}

	/*
	 * This method will test the total file size of the items in a subdirectory to see if they meet
	 * 	user input criteria for decreasing or increasing file sizes.
	 */
	
	private int fileSizeTotalCheck() {		

		try {		    
			int exitValue = 0;
			
			for (int i = 0; i < fileList.length; i++) {
											
				// Reset for each subdirectory, so the totals of different folders are never
				// combined.
				long totalFileSize = 0;
				
				if(fileList[i].isDirectory()) { // Is a sub-directory
											
					String fileName = fileList[i].getName();
	                String localPath = fileList[i].getPath();			
			        long size = fileList[i].length();						
					Date modified = new Date();										
			        modified.setTime(fileList[i].lastModified());	    	
					Calendar modifiedDate = Calendar.getInstance();												
					modifiedDate.setTime(modified);	    	
					DateFormat df = DateFormat.getDateTimeInstance();
                    
					// Check if it meets other criteria
					if (FilenameFilter.accept(fileName, fileFilter)) {
		
						// If the listing cannot be read, the loop below throws and the method
						// returns 1, dropping any matches already found in this run.
						File [] subdirlist = fileList[i].listFiles(); // Get the files in the subdirectory
						
                        for(int j = 0; j < subdirlist.length; j++) {
                        	
                            totalFileSize = totalFileSize + subdirlist[j].length();
                        }
						
						// If it has a total size greater than specified in task, log in debug and set variables
						if (fileSizeTotalCrit.equals("VariablesTask.GREATER_THAN") && 
						     totalFileSize > fileSizeTotalValue) {
											
							// Setup on first match - but no need to update each time
							if(!firstFileEntered) {
								// These variables will be set to first folder from list that meets ALL criteria
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryName", fileName);
						        VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryPath",	localPath);
								firstFileEntered = true;			
							}
						 	// These variables will be updated each time the condition is met
							VariableUtilities.setDynamicVariable(taskTitle + "::TotalFileSize", Long.toString(totalFileSize));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryName", fileName);
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPath", localPath);
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectorySize", Long.toString(size));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryDate", df.format(modified));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryTimestampMillis", Long.toString(modified.getTime()));

						    if(modifiedFiles.length() == 0) {
						    	modifiedFiles = "#" + fileName;
						    }
						    else {
						    modifiedFiles = modifiedFiles + "^#" + fileName;
						    }
						    if(modifiedPaths.length() == 0) {
						    	modifiedPaths = "#" + localPath;
						    }
						    else {
						    modifiedPaths = modifiedPaths + "^#" + localPath;
						    }                          						  
						    logResponseData(Messages.getString("FileMonitorTask.totFilSizeMsg") + " (" + fileList[i].getPath() + " ) = " + Long.toString(totalFileSize));						
							exitValue = -100; // Special case success value
						}
					    // The two criteria are tested separately, but fileSizeTotalCrit can equal
					    // only one of them, so each folder is recorded at most once. An equal
					    // total matches neither.
					    if (fileSizeTotalCrit.equals("VariablesTask.LESS_THAN") && 
							     totalFileSize < fileSizeTotalValue) {
						
							// Setup on first match - but no need to update each time
							if(!firstFileEntered) {
								// These variables will be set to first folder from list that meets ALL criteria
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryName", fileName);
						          VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryPath",	localPath);
								firstFileEntered = true;			
							}
						 	// These variables will be updated each time the condition is met
							VariableUtilities.setDynamicVariable(taskTitle + "::TotalFileSize", Long.toString(totalFileSize));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryName", fileName);
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPath", localPath);
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectorySize", Long.toString(size));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryDate", df.format(modified));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryTimestampMillis", Long.toString(modified.getTime()));

						    if(modifiedFiles.length() == 0) {
						    	modifiedFiles = "#" + fileName;
						    }
						    else {
						    modifiedFiles = modifiedFiles + "^#" + fileName;
						    }
						    if(modifiedPaths.length() == 0) {
						    	modifiedPaths = "#" + localPath;
						    }
						    else {
						    modifiedPaths = modifiedPaths + "^#" + localPath;
						    }                          						  
						    logResponseData(Messages.getString("FileMonitorTask.totFilSizeMsg") + " (" + fileList[i].getPath() + " ) = " + Long.toString(totalFileSize));							
							exitValue = -100; // Special case success value
						}					        			
					}
				}	    	
			}
			// The joined lists are published once after the loop and only when something matched;
			// otherwise the defaults set earlier stay.
			if(modifiedFiles.length() > 0) {
                // This variable will contain a string
			 	 // of matching directories
				   VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryNames", modifiedFiles);
			}
			if(modifiedPaths.length() > 0) {
                // This variable will contain a string
				// of matching directory paths
				   VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPaths", modifiedPaths);
			}					    	
            return exitValue;		  
		}
		catch (Exception e) {
					
			Log.debug(e);
			return 1;
		}
	}
	
	/*
	 * This method will test determine the number of files in a subdirectory and store
	 * their data if they match the user selected criteria for this task.
	 */
	
	private int fileTotalsCheck() {
				   	
		try {

			int exitValue = 0;
			
			for (int i = 0; i < fileList.length; i++) {
											
				long totalFiles = 0;
				
				if(fileList[i].isDirectory()) { // Only proceed for subdirectories
											
					String fileName = fileList[i].getName();
	                String localPath = fileList[i].getPath();			
			        long size = fileList[i].length();						
					Date modified = new Date();										
			        modified.setTime(fileList[i].lastModified());	    	
					Calendar modifiedDate = Calendar.getInstance();												
					modifiedDate.setTime(modified);	    	
					DateFormat df = DateFormat.getDateTimeInstance();
                    
					// Check if it meets other criteria
					if (FilenameFilter.accept(fileName, fileFilter)) {
		
						File [] subdirlist = fileList[i].listFiles(); // Get the files in the subdirectory
						
                        for(int j = 0; j < subdirlist.length; j++) {
                        	
                            // Folders inside the subdirectory are left out of the count.
                            if(subdirlist[j].isFile()) { // Only check files
                                totalFiles ++;
                            }                       		
                        }						
						// If it has total files greater than specified in task, log in debug and set variables
						if (fileTotalsCrit.equals("VariablesTask.GREATER_THAN") && 
						     totalFiles > fileTotalsValue) {
											
							// Setup on first match - but no need to update each time
							if(!firstFileEntered) {
								// These variables will be set to first folder from list that meets ALL criteria
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryName", fileName);
						        VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryPath",	localPath);
								firstFileEntered = true;			
							}
						 	// These variables will be updated each time the condition is met
							VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Long.toString(totalFiles));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryName", fileName);
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPath", localPath);
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectorySize", Long.toString(size));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryDate", df.format(modified));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryTimestampMillis", Long.toString(modified.getTime()));

						    if(modifiedFiles.length() == 0) {
						    	modifiedFiles = "#" + fileName;
						    }
						    else {
						    modifiedFiles = modifiedFiles + "^#" + fileName;
						    }
						    if(modifiedPaths.length() == 0) {
						    	modifiedPaths = "#" + localPath;
						    }
						    else {
						    modifiedPaths = modifiedPaths + "^#" + localPath;
						    }                          						  
						    logResponseData("Total files in subdirectory (" + fileList[i].getPath() + " ) = " + Long.toString(totalFiles));						
							exitValue = -100; // Special case success value
						}
					    // An exact count equal to fileTotalsValue matches neither GREATER_THAN nor
					    // LESS_THAN.
					    if (fileTotalsCrit.equals("VariablesTask.LESS_THAN") && 
	                         totalFiles < fileTotalsValue) {
						
							// Setup on first match - but no need to update each time
							if(!firstFileEntered) {

								// These variables will be set to first folder from list that meets ALL criteria
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryName", fileName);
						        VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryPath",	localPath);
								firstFileEntered = true;			
							}
						 	// These variables will be updated each time the condition is met
							VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Long.toString(totalFiles));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryName", fileName);
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPath", localPath);
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectorySize", Long.toString(size));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryDate", df.format(modified));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryTimestampMillis", Long.toString(modified.getTime()));

						    if(modifiedFiles.length() == 0) {
						    	modifiedFiles = "#" + fileName;
						    }
						    else {
						    modifiedFiles = modifiedFiles + "^#" + fileName;
						    }
						    if(modifiedPaths.length() == 0) {
						    	modifiedPaths = "#" + localPath;
						    }
						    else {
						       modifiedPaths = modifiedPaths + "^#" + localPath;
						    }                          						  
						    logResponseData("Total files in subdirectory (" + fileList[i].getPath() + " ) = " + Long.toString(totalFiles));							
							exitValue = -100; // Special case success value
						}					        			
					}
				}	    	
			}
			if(modifiedFiles.length() > 0) {
                // This variable will contain a string
			 	  // of matching directories
				  VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryNames", modifiedFiles);
			}
			if(modifiedPaths.length() > 0) {
                // This variable will contain a string
				   // of matching directory paths
				  VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPaths",	modifiedPaths);
			}					    	
            return exitValue;		  
		}
		catch (Exception e) {
				
			Log.debug(e);
			return 1;
		}
	}
	
	/*
	 * This method will test determine the date of a subdirectory and store
	 * ts date data if it matches the user selected criteria for this task.
	 */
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
				// Now is read per entry, so entries late in a long listing are compared against a
				// slightly later time.
				Calendar now = Calendar.getInstance();
				DateFormat df = DateFormat.getDateTimeInstance();
				
               // Check if it is subdirectory and meets other subdirectory criteria
				if (fileList[i].isDirectory() && FilenameFilter.accept(fileName, fileFilter)) {		
				    
				    if(subdirDateCheck) { // Check if meets date criteria
				    				    	
				    	// A fileDateCrit2 that matches none of the three names below keeps minutes
				    	// as the unit.
				    	int calendarField = Calendar.MINUTE; 
					    
					    if(fileDateCrit2.equals("Schedule.MINUTE")) {
					    	calendarField = Calendar.MINUTE;
						}
				        if(fileDateCrit2.equals("Schedule.HOUR")) {
				        	calendarField = Calendar.HOUR;
						}
						if(fileDateCrit2.equals("Schedule.DAY")) {
							calendarField = Calendar.DAY_OF_MONTH;
						}
						
				    	// Only NEWER_THAN and OLDER_THAN are acted on; any other criterion matches
				    	// nothing.
				    	if (fileDateCrit1.equals("VariablesTask.NEWER_THAN")) {
				    		
				    		// NEWER_THAN means modified + N units is still after now, so the entry
				    		// changed within the last N units. For example, with N = 30 minutes, a
				    		// folder modified at 10:00 gives 10:30; at 10:20 it matches, at 10:40
				    		// it does not.
				    		modifiedDate.add(calendarField, fileDateValue);
					    	if (modifiedDate.after(now)) {
							
						    logResponseData("Subdirectory found which meets date modified criteria: " + localPath);

							// Setup on first match - but no need to update each time
							if(!firstFileEntered) {
								// These variables will be set to first folder from list that meets ALL criteria
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryName", fileName);
						        VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryPath",	localPath);
								firstFileEntered = true;			
							}
						 	// These variables will be updated each time the condition is met
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryName", fileName);
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPath", localPath);
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectorySize", Long.toString(size));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryDate", df.format(modified));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryTimestampMillis", Long.toString(modified.getTime()));
						    
						    if(modifiedFiles.length() == 0) {
						    	modifiedFiles = "#" + fileName;
						    }
						    else {
						    modifiedFiles = modifiedFiles + "^#" + fileName;
						    }
						    if(modifiedPaths.length() == 0) {
						    	modifiedPaths = "#" + localPath;
						    }
						    else {
						    modifiedPaths = modifiedPaths + "^#" + localPath;
						    }                          						  
						    
						    exitValue = -100; // Special case success value
					    	}
						}
				    	if (fileDateCrit1.equals("VariablesTask.OLDER_THAN")) {
				    		
				    		// OLDER_THAN means modified + N units is already before now. With N =
				    		// 2 days, a folder modified on day 1 at noon matches only after day 3
				    		// at noon.
				    		modifiedDate.add(calendarField, fileDateValue);
					    	if (modifiedDate.before(now)) {
							
						    logResponseData("Subdirectory found which meets date modified criteria: " + localPath);

							// Setup on first match - but no need to update each time
							if(!firstFileEntered) {
								// These variables will be set to first folder from list that meets ALL criteria
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryName", fileName);
						        VariableUtilities.setDynamicVariable(taskTitle + "::FirstSubdirectoryPath",	localPath);
								firstFileEntered = true;			
							}
						 	// These variables will be updated each time the condition is met
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryName", fileName);
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPath", localPath);
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectorySize", Long.toString(size));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryDate", df.format(modified));
						    VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryTimestampMillis", Long.toString(modified.getTime()));
						    
						    if(modifiedFiles.length() == 0) {
						    	modifiedFiles = "#" + fileName;
						    }
						    else {
						    modifiedFiles = modifiedFiles + "^#" + fileName;
						    }
						    if(modifiedPaths.length() == 0) {
						    	modifiedPaths = "#" + localPath;
						    }
						    else {
						    modifiedPaths = modifiedPaths + "^#" + localPath;
						    }                          						  
						    						
							exitValue = -100; // Special case success value
					    	}
                        }				
				    }		
			    }
			}
			
			if(modifiedFiles.length() > 0) {
                // This variable will contain a string
			 	  // of matching directories
				  VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryNames", modifiedFiles);
			}
			if(modifiedPaths.length() > 0) {
                // This variable will contain a string
				   // of matching directory paths
				  VariableUtilities.setDynamicVariable(taskTitle + "::SubdirectoryPaths",	modifiedPaths);
			}					    	
            return exitValue;	
		}
		catch (Exception e) {
			Log.debug(e);
			return 1;
		}
	}	
	
	/*
	 * This method is for debugging purposes.  It will display in the task log
	 * 	a list of the files in the directory specified
	 */
		
	void outputLocalDirList(File []fileList, String localDir) {
			   		   		     
	    try {
		    int displayListings = 0;
		    String listing = "";		    
		    String line = "";
		    String dateString = "";	  
			DateFormat df = DateFormat.getDateTimeInstance();
			
			// More than 100 entries switches to the truncated-list message and caps the loop at
			// 100.
			if(fileList.length > 100) {		
			    listing = Messages.getString("FtpTask.list50Msg") + localDir;
				displayListings = 100;
			}
			else {
			    listing = Messages.getString("FtpTask.dirListMsg") + localDir;
				displayListings = fileList.length;
			}
			
			// An empty folder logs a single "no files" line instead of a listing.
			if (displayListings == 0) {
     				
				logResponseData(Messages.getString("FtpTask.noFilesMsg") + localDir);
			    return;
		    }
		    else {

				for (int i = 0; i < displayListings; i++) {
								
					Date date = new Date(fileList[i].lastModified());
					dateString = df.format(date);			
					line = fileList[i].getName() + "     " + dateString;
					
					if (fileList[i].isDirectory()) {

						line = line + "     [DIR]";	
					}
					else {

						line = line + "     " + fileList[i].length(); // Show file length
				    }					
				    // All lines are joined into one message, so the listing goes to the logs as a
				    // single entry.
				    listing = listing + Paths.line + line;						
				}
				logResponseData(listing);
				return;				
			}			
	    }
    	catch (Exception e) {
	
    		Log.debug(e);
    	}
	}	
}
