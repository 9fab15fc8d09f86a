/*
 * Runs one remote-folder monitor on its own thread. The constructor stores a settings array; run
 * parses it into fields, connects through a named FTP profile, lists the remote folder and tests
 * the listing against the selected conditions. The checks run in order: a whole-folder change
 * check against a stored listing signature, then a file-count check, then existence, size and age
 * checks on each file that passes the name filter. Results go out as dynamic variables prefixed
 * with the task title, and messages go to both the main log and a per-task log file. When a
 * condition is met the result is -100, and the configured follow-up task is started unless it is
 * "All.none".
 */
package com.galbelor.engine.mods.ftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.mods.var.VariablesTask;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpMonitorTask extends Thread {

	/**
	 * The sort defaults are the key strings used for ascending order by name; loadTaskData
	 * replaces them only when par[17] or par[18] is non-empty.
	 */
	String profile, header, taskTitle, taskType, sourceDir, fileFilter, taskToRun, 
	modifiedFiles = "", fileLengthCrit, fileDateCrit1, fileDateCrit2, fileTotalsCrit,
	sortOrder = "VariablesTask.ASCENDING_ORDER", sortType = "FileListSorter.SORT_BY_NAME";	
	
	int errorFlag, inputFlag, fileDateValue, fileTotalsValue, filePassFileName = 0;
	
	File taskLogFile;
	
	long sourceDate, fileLengthValue;
	
	boolean dirChangeCheck, fileExistsCheck, fileLengthCheck, fileDateCheck,	fileTotalsCheck, firstFileEntered = false;
	
	String[] par;
	
	/**
	 * Settings file that holds one listing signature per monitor, read and rewritten by
	 * checkIfModified.
	 */
	final String propFile = Paths.SETTINGS_FOLDER + File.separator + "remMonitors.jsd";
	
	FTPClient ftp;
	
	/**
	 * Result of the last run, read by callers once the thread ends: 0 means no condition matched,
	 * -100 means a condition matched, 100 means the settings could not be parsed or the run failed
	 * unexpectedly, 1 means an exception while monitoring, and 4 means the remote folder could not
	 * be entered. A failed connection returns the connector's own code.
	 */
	public int exitCode = 0;

	public void run() {
		// The return value is dropped here; ftpMonitorTask stores each step's result in the
		// exitCode field as it goes.
		ftpMonitorTask(par);
	}

	public FtpMonitorTask(String[] par) {
		this.par = par;
	}
	
	/**
	 * The flags are reset first so that a check enabled in an earlier run on this instance does
	 * not stay on. The settings must load before the folder is monitored, and the follow-up task
	 * starts only on -100.
	 */
	int ftpMonitorTask(String[] par) {
		try {
			dirChangeCheck = false;
			fileExistsCheck = false;
			fileLengthCheck = false;
			fileDateCheck = false;
			fileTotalsCheck = false;
			modifiedFiles = "";
			errorFlag = 0;
			inputFlag = 0;
			exitCode = 0;
			
			taskType = Messages.getString("TaskTypes.FTP_MONITOR");
			taskTitle = par[0];
			header = taskType + " - " + taskTitle + " - ";
			taskLogFile = new File (Paths.TASKLOGS_FOLDER + File.separator + taskTitle);		
			
			exitCode = loadTaskData(par);
			// A parse failure stops the run before any connection is made.
			if (exitCode == 100) return exitCode;
			
			exitCode = MonitorFiles();
			if (exitCode == -100) {
				if (!taskToRun.equalsIgnoreCase("All.none")) new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
			}
			
			return exitCode;

		}
		catch (Exception e) {
			errorFlag = 1;
			Log.debug(e);
			return 100;
		}
	}

	/**
	 * Expected layout of par: 1 folder, 2 filter, 3/4 exists and size flags, 5 size criterion, 6
	 * size in KB, 7 date flag, 8 newer/older, 9 amount, 10 unit, 11 count flag, 12 count
	 * criterion, 13 count value, 14 change flag, 15 follow-up task, 16 profile, 17/18 sort. Flags
	 * turn on only for the exact text "true". An array that is too short or a number that won't
	 * parse is caught and gives 100.
	 */
	public int loadTaskData(String[] par) {
		
		try {
			sourceDir = GetVariables.parseVariables(par[1]);
			fileFilter = GetVariables.parseVariables(par[2]);
			
			if (par[3].equals("true")) fileExistsCheck = true;
			
			if (par[4].equals("true")) fileLengthCheck = true;
			
			fileLengthCrit = par[5];
			// The size is entered in kilobytes and compared in bytes, so "5" becomes 5120. An
			// empty field leaves the previous value, which is 0 on a fresh instance.
			if (par[6].length() > 0) fileLengthValue = (Long.parseLong(par[6])) * 1024;
			
			if (par[7].equals("true")) fileDateCheck = true;
			
			fileDateCrit1 = par[8];
			if (par[9].length() > 0) fileDateValue = Integer.parseInt(par[9]);
			fileDateCrit2 = par[10];
			
			if (par[11].equals("true")) fileTotalsCheck = true;
			
			fileTotalsCrit = par[12];
			if (par[13].length() > 0) fileTotalsValue = Integer.parseInt(par[13]);
			
			
			if (par[14].equals("true")) dirChangeCheck = true;
			taskToRun = par[15];
			
			profile = GetVariables.parseVariables(par[16]);
			if (par[17].length() > 0) sortOrder = par[17];
			if (par[18].length() > 0) sortType = par[18];
			
			return 0;
		} catch (Exception e) {
			errorFlag = 1;
			Log.debug(e);
			return 100;
		}		
	}
	
	/**
	 * Sets inputFlag to show the task produced output, and prefixes the message with the task type
	 * and title.
	 */
	void logResponseData(String message) {
		inputFlag = 1;
		message = header + message;				// add task info to message
		Log.log(Log.out, message);
		Log.log (taskLogFile, message);
	}
	
	int MonitorFiles() {
	
		// This local value shadows the exitCode field. It starts at 0 and becomes -100 once any
		// file meets a criterion.
		int exitCode = 0;
		String message;
		
		try {
			
			// All output variables are cleared before connecting, so a failed or early return
			// never leaves values from an earlier run.
			VariableUtilities.setDynamicVariable(taskTitle + "::FolderPath", sourceDir);
			VariableUtilities.setDynamicVariable(taskTitle + "::SourceDir", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::DirChanged", "false");
			VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", "");				
			VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFileName", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", "");

			FtpConnect c = new FtpConnect();
			ftp = c.connect(profile);
			
			if (ftp == null) {
				logResponseData (c.message);
				return c.code;
			}
			
			else {
				if (sourceDir.length() > 0) {										// if source dir has been specified
					ftp.changeWorkingDirectory(sourceDir);												// change to it
					logResponseData (ftp.getReplyString());
					if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
						// The session is closed here, and this path also sets the field directly.
						// The finally block then finds the client disconnected and skips its own
						// logout.
						ftp.logout();    ftp.disconnect();
						this.exitCode = 4;
						return 4;
					}
				}
				FtpUtilities ftpUtilities = new FtpUtilities();
				// The folder is read back from the server, so the signature key and the listing
				// use the real path even when no folder was given.
				sourceDir = ftpUtilities.getWorkingDirectory(ftp);		// get remote working directory (in case none has been specified)
				
				// get the remote directory listing
				Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);		
				String listStyle = props.getProperty(profile + "_listStyle");
				// A profile without a "_listStyle" entry makes this throw, and the catch below
				// turns that into result 1.
				listStyle = listStyle.trim();
				FtpDirectoryListParser ftpParser = new FtpDirectoryListParser(ftp, sourceDir, listStyle);
				FTPFile[] fileList = ftpParser.getFileList();
				FtpFileListSorter listSorter = new FtpFileListSorter(fileList, sortType, sortOrder);

				if (Log.isDirListingDebug()) {
					outputRemoteDirList (fileList, sourceDir);			// output directory listing to log (debug purposes only)
				}

				// A detected change returns at once, so the count and per-file checks are skipped
				// and Filenames and PassFileName stay empty.
				if (dirChangeCheck) {
					if (checkIfModified (fileList, sourceDir)) { 		// dir has changed
						logResponseData (Messages.getString("FtpMonitorTask.dirChangeDetectedMsg"));
						VariableUtilities.setDynamicVariable(taskTitle + "::DirChanged", "true");
						return -100;
					}
					else {						// dir not changed
						logResponseData (Messages.getString("FtpMonitorTask.noDirChangeDetectedMsg"));
					}
				}		// check if dir has changed

				// Only plain files are counted here, whatever the name filter. The comparison is
				// strict: with 3 files and GREATER_THAN 2 the condition matches, but with a limit
				// of 3 it does not.
				if (fileTotalsCheck) {															// check number of files in directory
					int totalFiles = 0;
					for (int i = 0; i < fileList.length; i++) {
						if (fileList[i].isFile()) totalFiles++;
					}
					VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(totalFiles));
					if (fileTotalsCrit.equals("VariablesTask.GREATER_THAN")) {
						if (totalFiles > fileTotalsValue) {
							message = Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles);
							logResponseData (message);
							return -100;
						}
					}
					else if (fileTotalsCrit.equals("VariablesTask.LESS_THAN")) {
						if (totalFiles < fileTotalsValue) {
							message = Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles);
							logResponseData (message);
							return -100;
						}
					}
				}
				
				for (int i = 0; i < fileList.length; i++) {
					String fileName = fileList[i].getName();
					long fileSize = fileList[i].getSize();
					// The timestamp is read for every entry, directories included, before the file
					// and filter test.
					Date timeStamp = fileList[i].getTimestamp().getTime();
					Calendar fileLastModified = Calendar.getInstance();
					fileLastModified.setTime(timeStamp);
					Calendar today = Calendar.getInstance();

					if ((fileList[i].isFile()) && (FilenameFilter.accept (fileName, fileFilter))) {
						// Counts filter-matching files whatever the criteria decide; the total is
						// published as PassFileName after the loop.
						filePassFileName++;													// increment counter by one
						
						// file exists criteria
						if (fileExistsCheck) {
							message = Messages.getString("FtpMonitorTask.fileFndMsg") + fileName;
							logResponseData (message);
							if (!firstFileEntered) {
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", fileName);	
								firstFileEntered = true;
							}
							VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", fileName);
							VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(fileSize));
							VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", timeStamp.toString());
							
							// Builds the list in the form "#a.txt^#b.txt".
							if (modifiedFiles.length() == 0) modifiedFiles = "#" + fileName;
							else modifiedFiles = modifiedFiles + "^#" + fileName;
							exitCode = -100;
						}
						
						if (fileLengthCheck) {													// if length criteria selected
							if (fileLengthCrit.equals("VariablesTask.GREATER_THAN")) {
								if (fileSize > fileLengthValue) {											// if length > specified value
									message = Messages.getString("FtpMonitorTask.fileFndSizeMsg") + fileName;
									logResponseData (message);
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", fileName);	
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(fileSize));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", timeStamp.toString());
									if (modifiedFiles.length() == 0) modifiedFiles = "#" + fileName;
									else modifiedFiles = modifiedFiles + "^#" + fileName;
									exitCode = -100;
								}
							}
							if (fileLengthCrit.equals("VariablesTask.LESS_THAN")) {
								if (fileSize < fileLengthValue) {									// length is < specified value
									message = Messages.getString("FtpMonitorTask.fileFndSizeMsg") + fileName;
									logResponseData (message);
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", fileName);	
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(fileSize));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", timeStamp.toString());
									if (modifiedFiles.length() == 0) modifiedFiles = "#" + fileName;
									else modifiedFiles = modifiedFiles + "^#" + fileName;
									exitCode = -100;
								}
							}
						}
						
						if (fileDateCheck) {													// if date criteria selected
							// Minutes are the default when the unit text matches none of the three
							// known values.
							int calendarField = Calendar.MINUTE;
							
							if (fileDateCrit2.equals("Schedule.MINUTE")) calendarField = Calendar.MINUTE;
							if (fileDateCrit2.equals("Schedule.HOUR")) calendarField = Calendar.HOUR;
							if (fileDateCrit2.equals("Schedule.DAY")) calendarField = Calendar.DATE;

							if (fileDateCrit1.equals("VariablesTask.NEWER_THAN")) {
								// The amount is added to the modification time, and the result is
								// compared with the current time taken for this file. Example:
								// modified at 10:00, amount 30 minutes, now 10:20: 10:30 is after
								// 10:20, so the file counts as newer.
								fileLastModified.add (calendarField, fileDateValue);
								if (fileLastModified.after(today)) {						// file modified within the specified period
									message = Messages.getString("FtpMonitorTask.fileFndDatModMsg") + fileName;
									logResponseData (message);
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", fileName);	
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(fileSize));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", timeStamp.toString());
									if (modifiedFiles.length() == 0) modifiedFiles = "#" + fileName;
									else modifiedFiles = modifiedFiles + "^#" + fileName;
									exitCode = -100;
								}
							}
							if (fileDateCrit1.equals("VariablesTask.OLDER_THAN")) {
								// Same shift as above. Modified at 10:00 with 30 minutes gives
								// 10:30; at 11:00 that is before now, so the file counts as older.
								fileLastModified.add (calendarField, fileDateValue);
								if (fileLastModified.before(today)) {							// file older than the specified period
									message = Messages.getString("FtpMonitorTask.fileFndDatModMsg") + fileName;
									logResponseData (message);
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", fileName);	
										firstFileEntered = true;
									}
										
									VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(fileSize));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", timeStamp.toString());
									if (modifiedFiles.length() == 0) modifiedFiles = "#" + fileName;
									else modifiedFiles = modifiedFiles + "^#" + fileName;
									exitCode = -100;
								}
							}
						}
					}
				} // end of loop through files

				// Written only when the loop finishes; every early return leaves these variables
				// empty.
				VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", modifiedFiles);
				VariableUtilities.setDynamicVariable(taskTitle + "::PassFileName", Integer.toString(filePassFileName));
				return exitCode;
			}
		}
		
		catch (Exception e) {
			errorFlag = 1;
			Log.debug(e);
			String msg = e.getLocalizedMessage();
			logResponseData (msg);
			return 1;
		}
		
		finally {
			// Runs on every return path that leaves a live connection. Errors while closing are
			// ignored so they cannot replace the result already chosen.
			if (ftp != null && ftp.isConnected()) {
				try {
					ftp.logout();
					ftp.disconnect();
				}
				catch (IOException f) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Compares a signature of the whole listing (name, size and timestamp of every entry,
	 * concatenated in listing order) with the one stored for this monitor in remMonitors.jsd,
	 * then stores the new signature. The first run for a directory always reports a change, and a
	 * reordered listing with the same files also counts as changed.
	 */
	boolean checkIfModified (FTPFile[] fileList, String sourceDir) {
		
		boolean modified = false;
		
		try {
			// The key is the task title and the remote path, so each monitor keeps its own entry.
			// An entry stored under the former key, the path with every "/" removed, is read once.
			String key = taskTitle + "::" + sourceDir;
			String value  = "";				// empty string for first loop iteration
			
			for (int i = 0; i < fileList.length; i++) {
				long modDate = fileList[i].getTimestamp().getTime().getTime();
				// Example: an entry "a.txt" of 10 bytes with time 1000 adds "a.txt101000". An
				// empty listing gives an empty signature.
				value = value + fileList[i].getName() + Long.toString(fileList[i].getSize()) + Long.toString(modDate);
			}

			Properties prop = UtilityMethods.loadProperties (propFile, null);
			String s = (String)prop.get(key);
			if (s == null) s = (String)prop.get(UtilityMethods.replaceString (sourceDir, "/", ""));
			
			if (s != null) {
				if (value.equals(s)) {				// dir found in list but unchanged
					modified = false;
				}
			}
			
			if (s == null || ! value.equals(s)) {	// dir not in list yet, or found in list and changed
				modified = true;
			}
			
			// The new signature is saved on every call, matched or not, so the next run compares
			// against this listing.
			prop.put(key, value);
			UtilityMethods.saveProperties (prop, propFile, "Remote Dir Monitor");
			return modified;
		}
		
		catch (Exception e) {
			Log.debug(e);
		}
		// Reached only after an exception. It returns the flag as it stood then, which is false if
		// the failure came before the comparison.
		return modified;
	}
	
	void outputRemoteDirList (FTPFile[] fileList, String remoteDir) {
		try {
			int displayListings = 0;
			String listing = "", line = "", dateString = "";
			DateFormat df = DateFormat.getDateTimeInstance();
			
			// Only the first 50 entries are logged, and the heading message tells which case
			// applies.
			if (fileList.length > 50)  {
				listing = Messages.getString("FtpTask.list50Msg") + remoteDir;
				displayListings = 50;
			}
			else {
				listing = Messages.getString("FtpTask.dirListMsg") + remoteDir;
				displayListings = fileList.length;
			}
			
			// An empty listing logs the no-files message instead of a heading with no lines.
			if (displayListings == 0) {
				logResponseData (Messages.getString("FtpTask.noFilesMsg") + remoteDir);
				return;
			}
			
			for (int i = 0; i < displayListings; i++) {
				Date date = fileList[i].getTimestamp().getTime();
				dateString = df.format(date);
				line = dateString + "         " + fileList[i].getName();
				if (fileList[i].isDirectory()) line = line + "   [DIR]";
				listing = listing + Paths.line + line;
			}
			logResponseData (listing);
		}
		
		catch (Exception e) {
			// Failures here are only sent to the debug log, so the debug listing cannot stop the
			// monitor.
			Log.debug(e);
		}
	}
}
