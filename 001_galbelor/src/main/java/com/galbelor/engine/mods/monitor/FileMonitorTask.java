package com.galbelor.engine.mods.monitor;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.mods.var.VariablesTask;
import com.galbelor.engine.utils.FileInUse;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
* This object runs as a threaded task and performs a File Monitor Task.  It will check the configured
* local directory, set variable data & log the information.  An optional
* task may be conditionally executed.
* <br>Filters may be used for dates, filenames & sizes
*/

public class FileMonitorTask extends Thread {
	public int exitCode = 0;
	// define task data
	String header;
	String taskTitle, taskType, taskToRun;
	String sourceDir, fileFilter;
	String modifiedFiles = "";

	File taskLogFile;
	File[] fileList;

	int taskGlobal;
	long sourceDate;

	boolean fileExistsCheck, fileLengthCheck, fileDateCheck, fileTotalsCheck, fileSizeTotalCheck;
	boolean fileInUseCheck = false;
	boolean firstFileEntered = false;
	int fileDateValue, fileTotalsValue, filePassFileName = 0;
	float fileLengthValue, fileSizeTotalValue;
	String fileLengthCrit, fileDateCrit1, fileDateCrit2, fileTotalsCrit, fileSizeTotalCrit;
	String sortOrder = "VariablesTask.ASCENDING_ORDER";
	String sortType = "FileListSorter.SORT_BY_NAME";
	String[] par;
	
	/**
	 * The thread's result is kept only in exitCode, because run() throws away the return value.
	 */
	public void run() {

		fileMonitorTask(par);

	}

	public FileMonitorTask(String[] par) {
		this.par = par;
	}
	
	/**
	* Executed by a thread processor.  It monitors the local directory based on the passed
	* parameters.  Responses are logged to log object as they occur to the task
	* log file and default log.
	*@param par - Task properties.
	*@return int - Status of execution (0 = no match, -100 = match found, 1 = failure, 3 = invalid directory, 100 = fatal failure)
	*/
	int fileMonitorTask(String par[]) {

		fileExistsCheck = false;
		fileLengthCheck = false;
		fileDateCheck = false;
		fileTotalsCheck = false;
		fileSizeTotalCheck = false;
		filePassFileName = 0;
		firstFileEntered = false;
		modifiedFiles = "";
		exitCode = 0;

		// This value is a message key, used to look up the display name in the header.
		taskType = "TaskTypes.FILE_MONITOR";
		// get task name
		taskTitle = par[0];
		// format log header
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		// setup taskLogFile
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + java.io.File.separator + taskTitle);

		// validate & save task data
		if ((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}

		exitCode = MonitorFiles();

		// The follow-up task runs only on a match (-100), and "All.none" means no task is set.
		if (exitCode == -100 && !taskToRun.equalsIgnoreCase("All.none")) {
			VariablesTask.monitoringTaskToRun(taskToRun);
		}

		return exitCode;

	}

	/**
	* Validates & loads Task data.
	*<br>If successful, it returns a 0 (ZERO).  If unsuccessful, it returns an error code.
	*@param par - Task properties.
	*@return int - Status of execution (0 = success, 100 = failure)
	*/
	int loadTaskData(String[] par) {

		// store parameters in variables
		try {
			sourceDir = par[1];

			sourceDir = GetVariables.parseVariables(sourceDir);
			fileFilter = par[2];

			fileFilter = GetVariables.parseVariables(fileFilter);

			// Only the exact lowercase text "true" turns a check on; any other value leaves it
			// off.
			if (par[3].equals("true")) {
				fileExistsCheck = true;
			}

			if (par[4].equals("true")) {
				fileLengthCheck = true;
			}

			fileLengthCrit = par[5];
			// An empty value leaves the field at its default of 0, so a "greater than" test
			// matches any non-empty file.
			if (par[6].length() > 0) {
				// save file length in bytes (length is given in KB)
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
				// save file size in bytes (size is given in KB)
				fileSizeTotalValue = Float.parseFloat(par[17]) * 1024;
			}
			
			// An empty sort field keeps the field's initial value as the default.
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
		}

		catch (Exception e) {
			Log.debug(e);

			return 100;
		}
	}

	/**
	* Sends data to the default log and task log.
	*<br>takes the passed data, prefixes Header then logs data
	*/
	void logResponseData(String message) {
		message = header + message;
		
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
		
	}

	/**
	*Checks the local files against the configured criteria & sets the dynamic variables
	*@return int = -100 if a match was found, 0 if none, 3 for an invalid directory, 1 on error
	*/
	int MonitorFiles() {

		int exitValue = 0;

		// initializes dynamic variables
		try {
			// Every per-run variable is blanked first so values from an earlier run never leak
			// into this one. A check that is disabled leaves its variable empty.
			VariableUtilities.setDynamicVariable(taskTitle + "::FolderPath", sourceDir);
			VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::FileName", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFileSize", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFileName", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", "");

			File f = new File(sourceDir);

			// A missing path and a plain file both fail here with code 3, before any listing is
			// made.
			if (!f.isDirectory()) {
				logResponseData("Invalid source directory");
				return 3;
			}

			fileList = f.listFiles();
			// The sort order chosen in the task data sets the order files are checked in, which
			// decides which file FirstFileName and FileName end up naming.
			new FileListSorter(fileList, sortType,sortOrder);	
			
			if (Log.isDirListingDebug()) {
				outputLocalDirList(fileList, sourceDir);
			}

			int totalFiles = 0;
			// Only regular files are counted; subdirectories in the listing are ignored.
			if (fileTotalsCheck) {

				for (int i = 0; i < fileList.length; i++) {

					if (fileList[i].isFile()) {
						totalFiles++;

					}
				}

				// update dynamic variable
				VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(totalFiles));

				if (fileTotalsCrit.equals("VariablesTask.GREATER_THAN")) {
					if (totalFiles > fileTotalsValue) {
						// A match here sets the exit value but does not stop the per-file loop, so
						// file variables are still filled in afterwards.
						logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles));
						exitValue = -100;
					}
				}

				if (fileTotalsCrit.equals("VariablesTask.LESS_THAN")) {
					if (totalFiles < fileTotalsValue) {
						logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles));
						exitValue = -100;
					}
				}

			}

			if (fileSizeTotalCheck) {

				long totalFileSize = 0;

				for (int i = 0; i < fileList.length; i++) {

					if (fileList[i].isFile()) {
						totalFileSize = totalFileSize + fileList[i].length();
					}
				}

				// update dynamic variable
				VariableUtilities.setDynamicVariable(taskTitle + "::TotalFileSize", Long.toString(totalFileSize));

				if (fileSizeTotalCrit.equals("VariablesTask.GREATER_THAN")) {
					// The sum is in bytes, and the limit was converted from KB in loadTaskData.
					// For example, 2.5 becomes 2560 bytes.
					if (totalFileSize > fileSizeTotalValue) {
						logResponseData(Messages.getString("FileMonitorTask.totFilSizeMsg") + " = " + Long.toString(totalFileSize));
						exitValue = -100;
					}
				}

				if (fileSizeTotalCrit.equals("VariablesTask.LESS_THAN")) {
					if (totalFileSize < fileSizeTotalValue) {
						logResponseData(Messages.getString("FileMonitorTask.totFilSizeMsg") + " = " + Long.toString(totalFileSize));
						exitValue = -100;
					}
				}

			}

			for (int i = 0; i < fileList.length; i++) {

				String fileName = fileList[i].getName();
				String localPath = fileList[i].getPath();
				long size = fileList[i].length();
				Date modified = new Date();
				modified.setTime(fileList[i].lastModified());
				// A fresh Calendar is built for every file because the date check moves
				// modifiedDate with add(); reusing one would carry the shift into the next file.
				Calendar modifiedDate = Calendar.getInstance();
				modifiedDate.setTime(modified);
				// "now" is taken per file, so on a long listing later files are compared against a
				// slightly later time.
				Calendar now = Calendar.getInstance();

				DateFormat df = DateFormat.getDateTimeInstance();

				if (fileList[i].isFile()) {
					// validate using the filename filter

					if (FilenameFilter.accept(fileName, fileFilter)) {
						// PassFileName counts files that pass the name filter before the in-use
						// test, so skipped in-use files are still counted.
						filePassFileName++;
						
						// check the file - skip processing it if it is in use
						if (fileInUseCheck) {
							FileInUse fiu = new FileInUse(fileList[i]);
							if (!fiu.isFileProcessable()) {
								logResponseData(Messages.getString("FileMonitorTask.0") + fileList[i].getAbsolutePath());
								// An in-use file is skipped before any check, so it cannot set the
								// variables or cause a match.
								continue;
							}
						}

						if (fileExistsCheck) {

							logResponseData(Messages.getString("FtpMonitorTask.fileFndMsg") + fileName);

							// only update the first matching files name
							if (!firstFileEntered) {
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", fileName);
								firstFileEntered = true;
							}
							// update dynamic variables
							VariableUtilities.setDynamicVariable(taskTitle + "::FileName", fileName);
							VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", localPath);
							VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
							VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", df.format(modified));

							// Filenames is a list joined by "^", with each name prefixed by "#".
							// For example, a.txt then b.txt gives "#a.txt^#b.txt". A file that
							// passes several checks is added once for each check it passes.
							if (modifiedFiles.length() == 0) {
								modifiedFiles = "#" + fileName;
							} else {
								modifiedFiles = modifiedFiles + "^#" + fileName;
							}

							// The checks are ORed: any one passing check marks a match, and later
							// checks never clear it.
							exitValue = -100;
						}

						if (fileLengthCheck) {

							if (fileLengthCrit.equals("VariablesTask.GREATER_THAN")) {

								if (size > fileLengthValue) {
									logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg") + fileName);
									// only update the first matching files name
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", fileName);
										firstFileEntered = true;
									}
									// update dynamic variables
									VariableUtilities.setDynamicVariable(taskTitle + "::FileName", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", localPath);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", df.format(modified));

									if (modifiedFiles.length() == 0) {
										modifiedFiles = "#" + fileName;
									} else {
										modifiedFiles = modifiedFiles + "^#" + fileName;
									}

									exitValue = -100;
								}
							}

							if (fileLengthCrit.equals("VariablesTask.LESS_THAN")) {

								if (size < fileLengthValue) {
									logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg") + fileName);
									// only update the first matching files name
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", fileName);
										firstFileEntered = true;
									}
									// update dynamic variables
									VariableUtilities.setDynamicVariable(taskTitle + "::FileName", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", localPath);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", df.format(modified));

									if (modifiedFiles.length() == 0) {
										modifiedFiles = "#" + fileName;
									} else {
										modifiedFiles = modifiedFiles + "^#" + fileName;
									}

									exitValue = -100;
								}
							}

						}

						if (fileDateCheck) {
							// map 2nd crit param to calendar constant
							int calendarField = Calendar.MINUTE;
							if (fileDateCrit2.equals("Schedule.MINUTE")) {
								calendarField = Calendar.MINUTE;
							}
							if (fileDateCrit2.equals("Schedule.HOUR")) {
								calendarField = Calendar.HOUR;
							}
							if (fileDateCrit2.equals("Schedule.DAY")) {
								calendarField = Calendar.DATE;
							}

							if (fileDateCrit1.equals("VariablesTask.NEWER_THAN")) {
								// Adding the age to the modification time and testing for "after
								// now" means the file was changed within the last fileDateValue
								// units. For example, a file modified at 10:00 with a value of 30
								// minutes becomes 10:30, so it counts as newer if now is 10:20.
								modifiedDate.add(calendarField, fileDateValue);

								if (modifiedDate.after(now)) {
									logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg") + fileName);
									// only update the first matching files name
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", fileName);
										firstFileEntered = true;
									}
									// update dynamic variables
									VariableUtilities.setDynamicVariable(taskTitle + "::FileName", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", localPath);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", df.format(modified));

									if (modifiedFiles.length() == 0) {
										modifiedFiles = "#" + fileName;
									} else {
										modifiedFiles = modifiedFiles + "^#" + fileName;
									}

									exitValue = -100;
								}
							}

							if (fileDateCrit1.equals("VariablesTask.OLDER_THAN")) {
								// The same shifted time tested for "before now" means the file is
								// at least fileDateValue units old. For example, a file modified
								// at 10:00 with a value of 2 hours becomes 12:00, so it counts as
								// older if now is 12:05.
								modifiedDate.add(calendarField, fileDateValue);

								if (modifiedDate.before(now)) {
									logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg") + fileName);
									// only update the first matching files name
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", fileName);
										firstFileEntered = true;
									}
									// update variables
									VariableUtilities.setDynamicVariable(taskTitle + "::FileName", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", localPath);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", df.format(modified));

									if (modifiedFiles.length() == 0) {
										modifiedFiles = "#" + fileName;
									} else {
										modifiedFiles = modifiedFiles + "^#" + fileName;
									}

									exitValue = -100;
								}
							}

						}

					} // if(filenameFilterMatch)
				}// if(isFile)

			}// for

			// update dynamic variables
			VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", modifiedFiles);
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFileName", Integer.toString(filePassFileName));			

			return exitValue;
		}

		catch (Exception e) {
			Log.debug(e);
			// Any failure while checking files is reported in the task log and returns code 1,
			// leaving the variables as they were when the error happened.
			logResponseData(e.getLocalizedMessage());

			return 1;
		}

	}

	/**
	*Processes the local dir listing output
	*@param fileList - Files to list
	*@param localDir - Local dir name
	*/
	void outputLocalDirList(File[] fileList, String localDir) {
		try {
			int displayListings = 0;
			String listing = "";
			String line = "";
			String dateString = "";
			DateFormat df = DateFormat.getDateTimeInstance();

			// The listing is cut to the first 100 entries so very large folders do not flood the
			// log.
			if (fileList.length > 100) {
				listing = Messages.getString("FtpTask.list50Msg") + localDir;
				displayListings = 100;
			} else {
				listing = Messages.getString("FtpTask.dirListMsg") + localDir;
				displayListings = fileList.length;
			}

			// An empty folder logs a single "no files" line instead of a header with nothing under
			// it.
			if (displayListings == 0) {
				logResponseData(Messages.getString("FtpTask.noFilesMsg") + localDir);
			} else {
				for (int i = 0; i < displayListings; i++) {
					java.util.Date date = new java.util.Date(fileList[i].lastModified());
					dateString = df.format(date);

					line = fileList[i].getName() + "     " + dateString;
					if (fileList[i].isDirectory()) {
						line = line + "     [DIR]";
					} else {
						line = line + "     " + fileList[i].length();
					}

					listing = listing + Paths.line + line;
				}

				logResponseData(listing);
			}

			return;
		}

		catch (Exception e) {
			// Errors in the debug listing are only logged, so they never change the monitor
			// result.
			Log.debug(e);
			return;
		}

	}

}
