/*
 * Runs one file-monitoring pass over a local folder on its own thread and reports whether any
 * configured condition matched. run hands the parameter array to fileMonitorTask, which resets
 * per-run state, parses the array in loadTaskData, evaluates the checks in MonitorFiles, and
 * starts the follow-up task only when the result is -100. Every step reports through
 * logResponseData, and matched file details are published as dynamic variables prefixed with the
 * task title. Fields carry state between these methods, so one instance should run one pass at a
 * time.
 */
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

public class FileMonitorTask extends Thread {

	/**
	 * Criteria fields hold option key strings compared with equals, not parsed enums; sortOrder
	 * and sortType keep these defaults when par[18] or par[19] is empty, and modifiedFiles builds
	 * the "#name^#name" list published as ::Filenames.
	 */
	String			fileFilter, 
					sourceDir, 
					taskType, 
					taskTitle, 
					header, 
					fileLengthCrit, 
					fileDateCrit1, 
					fileDateCrit2, 
					fileTotalsCrit, 
					fileSizeTotalCrit, 
					sortOrder = "VariablesTask.ASCENDING_ORDER",
					sortType = "FileListSorter.SORT_BY_NAME",
					modifiedFiles = "",
					taskToRun;
	
	/**
	 * taskLogFile is named after the task title under the task-log folder, so repeated passes of
	 * one task write to the same file.
	 */
	File			taskLogFile,
					fileList[];
	
	String[]		par;
	
	/**
	 * Public because run returns nothing; after the thread finishes this holds 0 (no match), -100
	 * (a condition matched), 1 (error while scanning), 3 (folder invalid) or 100 (bad parameters).
	 */
	public int		exitCode = 0;
	
	int				taskGlobal,
					fileDateValue,
					fileTotalsValue,
					filePassFileName = 0;
	
	/**
	 * Size thresholds are floats in bytes, already multiplied by 1024 from the kilobyte value in
	 * the parameters.
	 */
	long			sourceDate;
	float			fileLengthValue,
					fileSizeTotalValue;
	
	/**
	 * fileInUseCheck is set by loadTaskData but not reset at the start of a pass, unlike the other
	 * check flags.
	 */
	boolean			fileExistsCheck,
					fileLengthCheck,
					fileDateCheck,
					fileTotalsCheck,
					fileSizeTotalCheck,
					fileInUseCheck = false,
					firstFileEntered = false;
		
	
	// Constructor
	public FileMonitorTask (String[] par) {
		exitCode = 0;
		this.par = par;
	}
	
	public void run() {
		// The integer result is dropped here; callers read exitCode instead.
		fileMonitorTask(par);			
	}

	
	/**
	 * Returns before monitoring when parsing fails, so taskToRun is never read while still unset
	 * on that path.
	 */
	int fileMonitorTask(String[] par) {
		
		// Set checks to false
		fileExistsCheck = false;
		// All per-pass state is cleared first so a reused instance does not carry matches or
		// counts from an earlier pass into ::Filenames or ::PassFileName.
		fileLengthCheck = false;
		fileDateCheck = false;
		fileTotalsCheck = false;
		fileSizeTotalCheck = false;
		filePassFileName = 0;
		firstFileEntered = false;
		modifiedFiles = "";
		
		exitCode = 0;
		
		// Set global variables based on incoming parameters
		
		taskType = "TaskTypes.FILE_MONITOR";
		taskTitle = par[0];
		// taskType is itself a message key, so the header is the localized task-type name, then
		// the title, e.g. "<type> - Nightly - ".
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		// Load all parameter data
		if ((exitCode = loadTaskData(par)) == 100) 
			return exitCode;

		// Run the monitoring checks
		exitCode = MonitorFiles();

		// Only a match result starts the follow-up task; "none" and "All.none" in either letter
		// case disable it.
		if (exitCode == -100 && !taskToRun.equalsIgnoreCase("All.none") && !taskToRun.equalsIgnoreCase("none")) { 
			new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
		}

		return exitCode;
		
	}

	
	/**
	 * Reads par[1] through par[20], so the array needs at least 21 entries; a short array or a
	 * number that fails to parse throws, which is caught and turned into 100.
	 */
	int loadTaskData(String[] par) {
		try {
			
			// Folder and filter may contain variable references, which are expanded before use;
			// the numeric fields below are parsed as written.
			sourceDir = GetVariables.parseVariables(par[1]);
			
			fileFilter = GetVariables.parseVariables(par[2]);
						
			// Flags are only switched on here, never off, which is why fileMonitorTask clears them
			// before calling this method.
			if (par[3].equals("true")) {
				fileExistsCheck = true;
			}
			
			if (par[4].equals("true")) {
				fileLengthCheck = true;
			}
			fileLengthCrit = par[5];
			// An empty value leaves the earlier number in place, for example "2.5" gives 2560
			// bytes but "" keeps the previous threshold.
			if (par[6].length() > 0) {
				fileLengthValue = Float.parseFloat(par[6]) * 1024;
			}
			
			if (par[7].equals("true")) {
				fileDateCheck = true;
			}
			fileDateCrit1 = par[8];
			if (par[9].length() > 0) {
				fileDateValue = Integer.parseInt(par[9]);
			}
			fileDateCrit2 = par[10];
			
			if (par[11].equals("true")) {
				fileTotalsCheck = true;
			}
			fileTotalsCrit = par[12];
			if (par[13].length() > 0) {
				fileTotalsValue = Integer.parseInt(par[13]);
			}
			taskToRun = par[14];
			
			if (par[15].equals("true")) {
				fileSizeTotalCheck = true;
			}
			fileSizeTotalCrit = par[16];
			if (par[17].length() > 0) {
				fileSizeTotalValue = Float.parseFloat(par[17]) * 1024;
			}
			
			if (par[18].length() > 0) {
				sortOrder = par[18];
			}
			
			if (par[19].length() > 0) {
				sortType = par[19];
			}
			
			if (par[20].equals("true")) {
				fileInUseCheck = true;
			}
			
			return 0;

		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}
	
	/**
	 * Each message goes both to the general log and to this task's own log file, always prefixed
	 * with header.
	 */
	void logResponseData(String message) {

		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);

	}

	/**
	 * Checks are independent and any single match sets -100; a later check that fails does not
	 * undo it, so the conditions combine as OR.
	 */
	int MonitorFiles() {
		int exitValue = 0;
		try {
			
			// Set variable defaults
			VariableUtilities.setDynamicVariable(taskTitle + "::FolderPath", sourceDir);		// Set folder path variable
			// Defaults are written first so variables from an earlier pass never survive; if
			// nothing matches, the names stay "No_FILE_FOUND".
			VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(taskTitle + "::FileName", 	"No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", 	"No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", 	"");
			VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", 	"");
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFileSize", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFileName", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(taskTitle + "::FileTimestampMillis", "0");
			
						
			File srcFolder = new File(sourceDir);
			
			if (!srcFolder.isDirectory()) {
				logResponseData ("Invalid source directory");
				// Returned before any listing or checks, leaving only the defaults above in the
				// variables.
				return 3;
			}
			
			fileList = srcFolder.listFiles();			// Create list of files from source folder

			// The constructed sorter is not kept, so only its effect on the fileList array can
			// matter; this order decides which file is FirstFileName and which is listed first.
			new FileListSorter(fileList, sortType, sortOrder);
			
			// Output directory listing if enabled
			if (Log.isDirListingDebug()) {
				outputLocalDirList(fileList, sourceDir);
			}
			
			// Check for total number of files to pass check
			if (fileTotalsCheck) {
				// Counts every regular file in the folder, not just those passing the filename
				// filter; subfolders are skipped.
				int totalFiles = 0;
				for (int p=0; p<fileList.length; p++) {
					if (fileList[p].isFile()) {
						totalFiles += 1;
					}
				}
		
				VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(totalFiles));
				
				// Comparisons are strict: with a limit of 5, exactly 5 files matches neither
				// GREATER_THAN nor LESS_THAN, and any other criterion string matches nothing.
				if (fileTotalsCrit.equals("VariablesTask.GREATER_THAN")) {
					if (totalFiles > fileTotalsValue) {		
						logResponseData (Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles));
						exitValue = -100;
					}
				}
				if (fileTotalsCrit.equals("VariablesTask.LESS_THAN")) {
					if (totalFiles < fileTotalsValue) {		
						logResponseData (Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles));
						exitValue = -100;
					}
				}			
				
			}
			
			// Check for total size of files to pass check
			if (fileSizeTotalCheck) {
				// Sums raw byte lengths held in a long and compares them with the kilobyte-scaled
				// float limit, for example 3000 bytes against "2" (2048) passes GREATER_THAN.
				long totalFileSize = 0;
				for (int p=0; p<fileList.length; p++) {
					if (fileList[p].isFile()) {
						totalFileSize += fileList[p].length();
					}
				}
		
				VariableUtilities.setDynamicVariable(taskTitle + "::TotalFileSize", Long.toString(totalFileSize));
				
				if (fileSizeTotalCrit.equals("VariablesTask.GREATER_THAN")) {
					if (totalFileSize > fileSizeTotalValue) {		
						logResponseData (Messages.getString("FileMonitorTask.totFilSizeMsg") + " = " + Long.toString(totalFileSize));
						exitValue = -100;
					}
				}
				if (fileSizeTotalCrit.equals("VariablesTask.LESS_THAN")) {
					if (totalFileSize < fileSizeTotalValue) {		
						logResponseData (Messages.getString("FileMonitorTask.totFilSizeMsg") + " = " + Long.toString(totalFileSize));
						exitValue = -100;
					}
				}			
				
			}
			
			// For every file in the filelist array...
			for (int f=0; f<fileList.length; f++) {
			
				// Only regular files are tested; directories in the listing are ignored here.
				if (fileList[f].isFile()) {
									
					String fileName = fileList[f].getName();
					String localPath = fileList[f].getPath();
					long size = fileList[f].length();
					Date modified = new Date();
					modified.setTime(fileList[f].lastModified());;				
					Calendar modifiedDate = Calendar.getInstance();
					modifiedDate.setTime(modified);
					// now is taken per file, so on a large folder the reference time moves
					// slightly between files.
					Calendar now = Calendar.getInstance();
					DateFormat df = DateFormat.getDateTimeInstance();
					
					// If the filename matches the filename filter, then proceed with other tasks
					if (FilenameFilter.accept(fileName, fileFilter)) {
						
						// Counts filter matches whether or not any check later matches; published
						// as ::PassFileName.
						filePassFileName += 1;
						
						// Test to see if the file exists
						if (fileExistsCheck) {
							
							logResponseData (Messages.getString("FtpMonitorTask.fileFndMsg") + fileName);
							// FirstFileName is set once per pass, while FileName, FilePath,
							// FileSize and FileDate are overwritten on each match, so they end up
							// describing the last matching file.
							if (!firstFileEntered) {
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", fileName);
								firstFileEntered = true;
							}
							VariableUtilities.setDynamicVariable(taskTitle + "::FileName", fileName);
							new VariableUtilities().outputFilenamePartVariables(taskTitle + "::FileName");
							
							VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", localPath);
							VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
							VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", df.format(modified));
							VariableUtilities.setDynamicVariable(taskTitle + "::FileTimestampMillis", Long.toString(modified.getTime()));
							
							// A file matching several checks is appended once per check, so names
							// can repeat in the list.
							if (modifiedFiles.length() == 0) {
								modifiedFiles = "#" + fileName;
							}
							else {
								modifiedFiles = modifiedFiles + "^" + "#" + fileName;
							}
							
							exitValue = -100;
							
						}
						
						// Test to see if the file length criteria passes
						if (fileLengthCheck) {
							
							// If file size is greater than specified value
							if (fileLengthCrit.equals("VariablesTask.GREATER_THAN")) {
								// Size is compared in bytes against the scaled threshold; equal
								// values do not match.
								if (size > fileLengthValue) {
									logResponseData (Messages.getString("FtpMonitorTask.fileFndSizeMsg") +  fileName);
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", fileName);
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(taskTitle + "::FileName", fileName);
									new VariableUtilities().outputFilenamePartVariables(taskTitle + "::FileName");
									
									
									VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", localPath);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", df.format(modified));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileTimestampMillis", Long.toString(modified.getTime()));
									
									if (modifiedFiles.length() == 0) {
										modifiedFiles = "#" + fileName;
									}
									else {
										modifiedFiles = modifiedFiles + "^" + "#" + fileName;
									}
									
									exitValue = -100;
								}
							}
							
							if (fileLengthCrit.equals("VariablesTask.LESS_THAN")) {
								if (size < fileLengthValue) {
									logResponseData (Messages.getString("FtpMonitorTask.fileFndSizeMsg") +  fileName);
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", fileName);
										firstFileEntered = true;
									}
									
									VariableUtilities.setDynamicVariable(taskTitle + "::FileName", fileName);
									new VariableUtilities().outputFilenamePartVariables(taskTitle + "::FileName");
									
									VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", localPath);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", df.format(modified));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileTimestampMillis", Long.toString(modified.getTime()));
									
									if (modifiedFiles.length() == 0) {
										modifiedFiles = "#" + fileName;
									}
									else {
										modifiedFiles = modifiedFiles + "^" + "#" + fileName;
									}
									
									exitValue = -100;
								}
							}
						}
						
						// Test to see if file date-time criteria passes
						if (fileDateCheck) {
							
							// 12 is the value of Calendar.MINUTE, so any unit string other than
							// the three below falls back to minutes.
							int interval = 12;
							
							// Set interval
							if (fileDateCrit2.equals("Schedule.MINUTE")) 	interval = Calendar.MINUTE;
							if (fileDateCrit2.equals("Schedule.HOUR")) 	interval = Calendar.HOUR;
							if (fileDateCrit2.equals("Schedule.DAY")) 	interval = Calendar.DATE;
							
							// Newer than chosen interval...
							if (fileDateCrit1.equals("VariablesTask.NEWER_THAN")) {
								// Adds the interval to the modification time: with 30 minutes, a
								// file changed 10 minutes ago lands 20 minutes ahead of now, so it
								// counts as newer.
								modifiedDate.add(interval, fileDateValue);
								if (modifiedDate.after(now)) {
									logResponseData (Messages.getString("FtpMonitorTask.fileFndDatModMsg") +  fileName);
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", fileName);
										firstFileEntered = true;
									}
									
									VariableUtilities.setDynamicVariable(taskTitle + "::FileName", fileName);
									new VariableUtilities().outputFilenamePartVariables(taskTitle + "::FileName");
									
									VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", localPath);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", df.format(modified));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileTimestampMillis", Long.toString(modified.getTime()));
									
									if (modifiedFiles.length() == 0) {
										modifiedFiles = "#" + fileName;
									}
									else {
										modifiedFiles = modifiedFiles + "^" + "#" + fileName;
									}

									exitValue = -100;
								}
							}
							
							// Older than chosen interval...
							if (fileDateCrit1.equals("VariablesTask.OLDER_THAN")) {
								// Same shift as NEWER_THAN: with 2 days, a file changed 3 days ago
								// lands 1 day before now and matches; only one of the two branches
								// can apply, so modifiedDate is shifted once.
								modifiedDate.add(interval, fileDateValue);
								if (modifiedDate.before(now)) {
									logResponseData (Messages.getString("FtpMonitorTask.fileFndDatModMsg") +  fileName);
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", fileName);
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(taskTitle + "::FileName", fileName);
									new VariableUtilities().outputFilenamePartVariables(taskTitle + "::FileName");
									
									VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", localPath);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", df.format(modified));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileTimestampMillis", Long.toString(modified.getTime()));
									
									if (modifiedFiles.length() == 0) {
										modifiedFiles = "#" + fileName;
									}
									else {
										modifiedFiles = modifiedFiles + "^" + "#" + fileName;
									}
									
									exitValue = -100;
								}

									
							}
							
						}

						
					} // End pass filename test
					
				} // End is File			
			
			} // End for each file
		
			// Output matched files list to Filenames variable
			if (modifiedFiles.length() > 0) {
				// Left at "No_FILE_FOUND" when nothing matched, since an empty string is never
				// written here.
				VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", modifiedFiles);
			}
			
			// Output count of files passing the filename filter
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFileName", Integer.toString(filePassFileName));

			return exitValue;
			
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}
	
	
	/**
	 * Builds one multi-line message from the already-sorted array, capped at 100 entries, and logs
	 * it as a single entry.
	 */
	void outputLocalDirList(File fileList[], String localDir) {
		
		try {	
			
			int displayListings = 0;
			String listing = "";
			String line = "";
			String dateString = "";
			DateFormat df = DateFormat.getDateTimeInstance();
			
			// For more than 100 entries only the first 100 in sort order are shown, under a
			// different heading.
			if (fileList.length > 100) {				
					listing = Messages.getString("FtpTask.list50Msg") + localDir;
					displayListings = 100;
			}
			else {
					listing = Messages.getString("FtpTask.dirListMsg") + localDir;
					displayListings = fileList.length;
			}
			
			// Reached only for an empty folder, since otherwise displayListings is at least 1.
			if (displayListings == 0) {
				logResponseData(Messages.getString("FtpTask.noFilesMsg") + localDir);
				return;
			} 	
						
			for (int f=0; f < displayListings; f++) {		
								
					java.util.Date date = new java.util.Date(fileList[f].lastModified());
					dateString = df.format(date);

					// Add filename and date
					line = fileList[f].getName() + "     " + dateString;
					
						// Directories are marked instead of sized; files show their length in
						// bytes.
						if (fileList[f].isDirectory()) {
							line = line + "     [DIR]";
						}
						else {
							line = line + "     " + fileList[f].length();
						}										
					
					// Add line to listing					
					listing = listing + Paths.line + line;
				
			}
			
			// Display listing
			logResponseData(listing);
			
		} catch (Exception e) {
			// Listing failures are only written to debug output so they never change the
			// monitoring result.
			Log.debug(e);
		}
		
	}
	
	
}
