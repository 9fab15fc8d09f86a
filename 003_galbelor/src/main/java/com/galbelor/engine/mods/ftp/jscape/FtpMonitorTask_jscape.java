/*
 * Runs one remote folder check on its own thread. It parses the task's parameter array, opens an
 * FTP connection for a profile, reads and sorts the remote listing, and applies a set of optional
 * tests to decide whether the monitor fires. The tests run in order: a comparison with the listing
 * saved on the previous run, a count of files, and then per-file tests for existence, size and
 * age, limited to names that pass a filter. Results are published as dynamic variables named after
 * the task title, and messages go to the console and to the task's own log file. A result of -100
 * means a test matched, which starts the follow-up task. Instance fields carry state from
 * loadTaskData into MonitorFiles and the check methods, so loadTaskData must run first.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.ftp.commons.FtpDirectoryListParser;
import com.galbelor.engine.mods.var.ArrayVariable;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferException;
import com.jscape.filetransfer.FileTransferRemoteFile;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class FtpMonitorTask_jscape extends Thread {

	String profile;
	String header;
	String taskTitle;
	String taskType;
	String sourceDir;
	String fileFilter;
	String taskToRun;
	/**
	 * Holds the matched names as '#name' entries joined by '^'; matching a.txt and then b.txt
	 * gives '#a.txt^#b.txt'. It is published as ::Filenames.
	 */
	String modifiedFiles = "";
	/**
	 * Uses the same '#name^#name' format as modifiedFiles, but for subfolders. Only
	 * checkIfModified fills it, and it is published as ::SubfolderNames.
	 */
	String modifiedFolders = ""; 
	/**
	 * Compared with "true" exactly, so any other text leaves the transfer listener off.
	 */
	String detailedLogging = "false";
	
	/* -- Criteria --	*/
	String fileLengthCrit;
	/**
	 * Direction key (NEWER_THAN or OLDER_THAN); fileDateCrit2 holds the unit key used with
	 * fileDateValue.
	 */
	String fileDateCrit1;
	String fileDateCrit2;
	String fileTotalsCrit;
	/**
	 * These defaults apply when par[17] or par[18] is empty; either way the value goes to the
	 * sorter unchanged.
	 */
	String sortOrder = "VariablesTask.ASCENDING_ORDER";
	String sortType = "FileListSorter.SORT_BY_NAME";
	
	/**
	 * Set to 1 whenever a method here catches an exception.
	 */
	int  errorFlag;
	/**
	 * Set to 1 as soon as anything is logged through logResponseData.
	 */
	int  inputFlag;
	
	int fileDateValue;
	int fileTotalsValue;
	/**
	 * Counts files whose names passed the filter; published as ::PassFileName.
	 */
	int filePassFileName = 0;
	
	File taskLogFile;
	
	long   sourceDate;
	
	/**
	 * Size threshold in bytes, converted from kilobytes by loadTaskData.
	 */
	float  fileLengthValue;
	
	boolean dirChangeCheck;
	boolean fileExistsCheck;
	boolean fileLengthCheck;
	boolean fileDateCheck;
	boolean fileTotalsCheck;
	/**
	 * Makes sure only the first match sets ::FirstFileFound, whichever check finds it.
	 */
	boolean firstFileEntered = false;
	
	String par[];
	/**
	 * Only checkIfModifiedOld reads or writes this properties file.
	 */
	final String propFile = Paths.SETTINGS_FOLDER + File.separator + "remMonitors.jsd";
	
	/**
	 * Shared connection that is also used to fetch file timestamps; the finally block in
	 * MonitorFiles closes it.
	 */
	FileTransfer fileTransfer;
	/**
	 * Public so the result can be read after run() returns; ftpMonitorTask stores its return value
	 * here.
	 */
	public int exitCode = 0;

	public void run() {
		// The return value is discarded here, so a thread's outcome is visible only through
		// exitCode.
		ftpMonitorTask(par);
	}
	
	public FtpMonitorTask_jscape(String[] par) {
		// Parsing waits until run(), so a malformed array shows up as exit code 100 rather than as
		// a constructor error.
		this.par = par;
	}

	
	 /*--------------------------------------------------------------*
	 *   ftpMonitorTask									            *
	 *--------------------------------------------------------------*/
	int ftpMonitorTask(String[] par) {
		try {		
			// loadTaskData only ever sets these flags to true, so they must be cleared first;
			// otherwise checks enabled on an earlier run of the same object would stay on.
			dirChangeCheck	= false;
			fileExistsCheck = false;
			fileLengthCheck = false;
			fileDateCheck   = false;
			fileTotalsCheck	= false;
			modifiedFiles = "";
		
			errorFlag = 0;
			inputFlag = 0;
			exitCode  = 0;
			
			taskType  = Messages.getString("TaskTypes.FTP_MONITOR-J"); //$NON-NLS-1$
			taskTitle = par[0];
			// Prefix added to every logged line, for example '<type> - Nightly - '.
			header    = taskType + " - " + taskTitle + " - "; //$NON-NLS-1$
			
		
			// The task log file is named after the title, inside the task logs folder.
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

			// loadTaskData returns 100 for any parsing failure and 0 otherwise; on 100 nothing is
			// connected.
			if (( exitCode = loadTaskData(par)) == 100) {
				return( exitCode );
			}
			
			// The result is -100 when a test matched, 0 when none did, 4 when the folder could not
			// be entered, 1 on an exception, or the connector's code when connecting failed.
			exitCode = MonitorFiles();
			
			/* --	A file was found - run the TaskToRun --	*/
			if (exitCode == -100) {
				// Either 'none' spelling, in any letter case, turns off the follow-up task while
				// keeping the -100 result.
				if ((taskToRun.equalsIgnoreCase("All.none")) || (taskToRun.equalsIgnoreCase("none"))) { //$NON-NLS-1$ //$NON-NLS-2$
				    	
				} 
				else {
					new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);	
				}
			}
			
			return(exitCode);
		}
		catch (Exception e) {
			errorFlag = 1;
			Log.debug(e);
			// Any exception here, including one from the follow-up task, is reported as 100.
			return( 100 );
		}
	}	
	
	 /*--------------------------------------------------------------*
	 *   loadTaskData									            *
	 *--------------------------------------------------------------*/
	public int loadTaskData(String[] par) {
		try {	
			// Reads entries by position. Entries 1 and 2 are the folder and the name filter, both
			// variable-expanded. Entries 3, 4, 7, 11 and 14 enable checks; 5, 8, 10 and 12 are
			// criteria keys; 6, 9 and 13 are numbers; 15 is the follow-up task; 16 the profile; 17
			// and 18 the sort settings; 19 detailed logging. A shorter array or a non-numeric
			// number throws, and the method returns 100.
			sourceDir	= GetVariables.parseVariables(par[1]);
			fileFilter	= GetVariables.parseVariables(par[2]);
			
			// Only an exact, case-sensitive "true" enables a check; any other text leaves the
			// false value set in ftpMonitorTask.
			if (par[3].equals("true")) //$NON-NLS-1$
				fileExistsCheck = true;
			
			if (par[4].equals("true")) //$NON-NLS-1$
				fileLengthCheck = true;
			
			fileLengthCrit	= par[5];
			
			if (par[6].length() > 0) {
				// Entered in kilobytes and stored in bytes, so "1.5" becomes 1536. An empty entry
				// keeps the previous value, which is 0 on a new object.
				fileLengthValue = Float.parseFloat(par[6]) * 1024;
			}
			
			if (par[7].equals("true")) //$NON-NLS-1$
				fileDateCheck   = true;
			
			fileDateCrit1	= par[8];
			
			if (par[9].length() > 0) {
				// An empty entry keeps the previous value, which is 0 on a new object.
				fileDateValue	= Integer.parseInt(par[9]);
			}
			
			fileDateCrit2	= par[10];
			
			if (par[11].equals("true")) //$NON-NLS-1$
				fileTotalsCheck	= true;
			
			fileTotalsCrit = par[12];
			
			if (par[13].length() > 0) {
				// An empty entry keeps the previous value, which is 0 on a new object.
				fileTotalsValue = Integer.parseInt(par[13]);
			}
			
			if (par[14].equals("true")) //$NON-NLS-1$
				dirChangeCheck	= true;
			
			taskToRun = par[15];
			
			// The profile is used both to connect and as the prefix of the list-style property
			// key.
			profile = GetVariables.parseVariables(par[16]);
						
			if (par[17].length() > 0) {
				sortOrder = par[17];
			}
			
			if (par[18].length() > 0) {
				sortType = par[18];
			}

			detailedLogging = par[19];
			
			return 0;
		}	
  		catch (Exception e) {
  			errorFlag = 1;
  			Log.debug(e);	
  		}	  
		return(100);
	}
	
	/*--------------------------------------------------------------*
	 *  logResponseData											   	*
	 *--------------------------------------------------------------*/
	void logResponseData(String message) {
		// Every message is written twice, to the console and to the per-task log file, each time
		// with the header prefix.
		inputFlag = 1;
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);	    
	}
	
	/*--------------------------------------------------------------*
	 *   Thread -- MonitorFiles:		                            *
	 *--------------------------------------------------------------*/
	int MonitorFiles() {
		int   exitValue  = 0;
				
		try {
			// The defaults are set before connecting, so an early return for a failed connection
			// or folder still leaves them in place; No_FILE_FOUND marks that nothing matched.
			VariableUtilities.setDynamicVariable(taskTitle+"::FolderPath", sourceDir);
			VariableUtilities.setDynamicVariable(taskTitle+"::SourceDir", ""); //$NON-NLS-1$
			VariableUtilities.setDynamicVariable(taskTitle+"::DirChanged", "false");  //$NON-NLS-1$ //$NON-NLS-2$
			VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound", "No_FILE_FOUND");  //$NON-NLS-1$ //$NON-NLS-2$
			VariableUtilities.setDynamicVariable(taskTitle+"::FileFound", "No_FILE_FOUND");  //$NON-NLS-1$ //$NON-NLS-2$
			VariableUtilities.setDynamicVariable(taskTitle+"::TotalFiles", ""); //$NON-NLS-1$ //$NON-NLS-2$
			VariableUtilities.setDynamicVariable(taskTitle+"::FileSize", ""); //$NON-NLS-1$ //$NON-NLS-2$
			VariableUtilities.setDynamicVariable(taskTitle+"::FileDate", ""); //$NON-NLS-1$ //$NON-NLS-2$
			VariableUtilities.setDynamicVariable(taskTitle+"::PassFileName", ""); //$NON-NLS-1$ //$NON-NLS-2$
			VariableUtilities.setDynamicVariable(taskTitle+"::Filenames",  "No_FILE_FOUND");
			
			/*-- Get Connection --	*/
			FtpConnect_jscape c = new FtpConnect_jscape();
			
			if(detailedLogging.equals("true")){ //$NON-NLS-1$
				// The listener is added only for detailed logging and is given the same log file
				// and header as the task's messages.
				fileTransfer = c.connect(profile, taskLogFile, header, new MyFileTransferListener(taskLogFile,header), false);
			}
			else{
				fileTransfer = c.connect(profile, taskLogFile, header, null, false);
			}			
			
			if (fileTransfer== null) {
				// A null connection means connecting failed; the connector supplies both the
				// message and the code that is returned.
				logResponseData(c.getMessage());
				return( c.getCode() );
			}

			/* -- Change Dir --	*/
			if (sourceDir.length() > 0) {
				try {
					// If the folder cannot be entered, the method disconnects at once and returns
					// 4; the finally block then sees the connection closed.
					fileTransfer.setDir(sourceDir);
				}
				catch (FileTransferException e) {
					fileTransfer.disconnect();
					exitCode = 4;
					return( 4 );		
				}
			}
			
			FtpUtilities_jscape f = new FtpUtilities_jscape();
			// Reads back the server's working directory, so sourceDir holds the resolved path even
			// when no folder was given; every later path is built from it.
			sourceDir = f.getWorkingDirectory(fileTransfer);
					
			// Get list style from properties
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
			// The style is looked up under the key '<profile>_listStyle' and trimmed, with
			// FULL_LISTING when the key is missing.
			String listStyle = props.getProperty(profile + "_listStyle", FtpDirectoryListParser.FULL_LISTING);
			listStyle = listStyle.trim();
			
			FtpDirectoryListParser_jscape dirParser = new FtpDirectoryListParser_jscape(fileTransfer, sourceDir, listStyle);
			CustomFileTransferRemoteFile[] fileList = dirParser.getFileList();

			// The sorter object is not kept, so any effect on fileList comes from its constructor.
			new FtpFileListSorter_jscape(fileList, sortType, sortOrder);
			if(Log.isDirListingDebug()) {
				outputRemoteDirList(fileList, sourceDir);
			}
					
			/* -- Check for change in directory listing --	*/
			if (dirChangeCheck) {
				if (checkIfModified(fileList, sourceDir)) {
					logResponseData(Messages.getString("FtpMonitorTask.dirChangeDetectedMsg"));  //$NON-NLS-1$
					VariableUtilities.setDynamicVariable(taskTitle+"::DirChanged", "true");  //$NON-NLS-1$ //$NON-NLS-2$
					return(-100);
				}
				else {
					logResponseData(Messages.getString("FtpMonitorTask.noDirChangeDetectedMsg"));  //$NON-NLS-1$
				}
			}
		
			/*-- Check Total Files in Directory	--*/
			if (fileTotalsCheck) {
				// Counts only entries that are not directories. The comparisons are strict: with 3
				// files and a value of 3, neither GREATER_THAN nor LESS_THAN matches.
				int totalFiles = 0;

				for (int i = 0; i < fileList.length; i++) {
					if (!fileList[i].isDirectory())
						totalFiles++;
				}

				VariableUtilities.setDynamicVariable(taskTitle+"::TotalFiles", Integer.toString(totalFiles)); //$NON-NLS-1$

				if (fileTotalsCrit.equals("VariablesTask.GREATER_THAN")) { //$NON-NLS-1$
					if (totalFiles > fileTotalsValue) {
						logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles));  //$NON-NLS-1$ //$NON-NLS-2$
						return (-100);
					}
				}									
				if (fileTotalsCrit.equals("VariablesTask.LESS_THAN")) { //$NON-NLS-1$
					if (totalFiles < fileTotalsValue) {
						logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles));  //$NON-NLS-1$ //$NON-NLS-2$
						return (-100);
					}
				}									
			}
			
			
			/*-- Check for Existence of Files	--*/
			
			for (int i = 0; i < fileList.length; i++) {
				// Directories are skipped entirely, so they never reach the filter or any per-file
				// check.
				if (!fileList[i].isDirectory()) {

					String fileName = fileList[i].getFilename();
					long size = fileList[i].getFilesize();
									
					// The timestamp is requested for every non-directory entry, before the name
					// filter is applied.
					Date modified = fileTransfer.getFileTimestamp(sourceDir
							+ "/" + fileName);
					Calendar modifiedDate = Calendar.getInstance();
					modifiedDate.setTime(modified);
					Calendar now = Calendar.getInstance();

					if (FilenameFilter.accept(fileName, fileFilter)) {

						filePassFileName++;	// Number of files that have passed the file filter

						// Existence alone counts as a match, so every file that passes the filter
						// fires.
						if (fileExistsCheck) {

							logResponseData(Messages
									.getString("FtpMonitorTask.fileFndMsg") + fileName); //$NON-NLS-1$
							if (!firstFileEntered) {
								VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound",fileName); //$NON-NLS-1$ //$NON-NLS-2$
								firstFileEntered = true;
							}
							VariableUtilities.setDynamicVariable(taskTitle+"::FileFound", fileName); //$NON-NLS-1$ //$NON-NLS-2$
							VariableUtilities.setDynamicVariable(taskTitle+"::FileSize", Long.toString(size)); //$NON-NLS-1$ //$NON-NLS-2$
							VariableUtilities.setDynamicVariable(taskTitle+"::FileDate", modified.toString()); //$NON-NLS-1$ //$NON-NLS-2$
							if(modifiedFiles.length() == 0){
								modifiedFiles = "#" + fileName;
							}else{
								modifiedFiles = modifiedFiles + "^" + "#" + fileName;
							}
							// The loop continues after a match, so every file is checked and
							// ::FileFound ends up holding the last match. A file that meets
							// several checks is added to modifiedFiles once for each check.
							exitValue = -100;
						}

						if (fileLengthCheck) {

							if (fileLengthCrit.equals("VariablesTask.GREATER_THAN")) { //$NON-NLS-1$
								// The size is compared in bytes against the converted threshold.
								// With a 1536-byte threshold, a 2000-byte file passes
								// GREATER_THAN, and a file of exactly 1536 bytes passes neither
								// test.
								if (size > fileLengthValue) {
									logResponseData(Messages
											.getString("FtpMonitorTask.fileFndSizeMsg") + fileName); //$NON-NLS-1$
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound",fileName); //$NON-NLS-1$ //$NON-NLS-2$
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(taskTitle+"::FileFound",fileName); //$NON-NLS-1$ //$NON-NLS-2$
									VariableUtilities.setDynamicVariable(taskTitle+"::FileSize",Long.toString(size)); //$NON-NLS-1$ //$NON-NLS-2$
									VariableUtilities.setDynamicVariable(taskTitle+"::FileDate",modified.toString()); //$NON-NLS-1$ //$NON-NLS-2$
									if(modifiedFiles.length() == 0){
										modifiedFiles = "#" + fileName;
									}else{
										modifiedFiles = modifiedFiles + "^" + "#" + fileName;
									}
									exitValue = -100;
								}
							}

							if (fileLengthCrit.equals("VariablesTask.LESS_THAN")) { //$NON-NLS-1$
								if (size < fileLengthValue) {
									logResponseData(Messages
											.getString("FtpMonitorTask.fileFndSizeMsg") + fileName); //$NON-NLS-1$
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound",fileName); //$NON-NLS-1$ //$NON-NLS-2$
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(taskTitle+"::FileFound",fileName); //$NON-NLS-1$ //$NON-NLS-2$
									VariableUtilities.setDynamicVariable(taskTitle+"::FileSize",Long.toString(size)); //$NON-NLS-1$ //$NON-NLS-2$
									VariableUtilities.setDynamicVariable(taskTitle+"::FileDate",modified.toString()); //$NON-NLS-1$ //$NON-NLS-2$
									if(modifiedFiles.length() == 0){
										modifiedFiles = "#" + fileName;
									}else{
										modifiedFiles = modifiedFiles + "^" + "#" + fileName;
									}
									exitValue = -100;
								}
							}
						}

						if (fileDateCheck) {

							// An unrecognised unit key falls back to minutes.
							int calendarField = Calendar.MINUTE;

							if (fileDateCrit2.equals("Schedule.MINUTE")) { //$NON-NLS-1$
								calendarField = Calendar.MINUTE;
							}
							if (fileDateCrit2.equals("Schedule.HOUR")) { //$NON-NLS-1$
								calendarField = Calendar.HOUR;
							}
							if (fileDateCrit2.equals("Schedule.DAY")) { //$NON-NLS-1$
								calendarField = Calendar.DAY_OF_MONTH;
							}

							if (fileDateCrit1.equals("VariablesTask.NEWER_THAN")) { //$NON-NLS-1$
								// Adds the age limit to the file time and compares the result with
								// now. A file modified at 10:00 with 30 minutes is newer at 10:20,
								// because 10:30 is after 10:20.
								modifiedDate.add(calendarField, fileDateValue);
								if (modifiedDate.after(now)) {
									logResponseData(Messages
											.getString("FtpMonitorTask.fileFndDatModMsg") + fileName); //$NON-NLS-1$
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound",fileName); //$NON-NLS-1$ //$NON-NLS-2$
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(taskTitle+"::FileFound",fileName); //$NON-NLS-1$ //$NON-NLS-2$
									VariableUtilities.setDynamicVariable(taskTitle+"::FileSize",Long.toString(size)); //$NON-NLS-1$ //$NON-NLS-2$
									VariableUtilities.setDynamicVariable(taskTitle+"::FileDate",modified.toString()); //$NON-NLS-1$ //$NON-NLS-2$
									if(modifiedFiles.length() == 0){
										modifiedFiles = "#" + fileName;
									}else{
										modifiedFiles = modifiedFiles + "^" + "#" + fileName;
									}
									exitValue = -100;
								}
							}

							if (fileDateCrit1.equals("VariablesTask.OLDER_THAN")) { //$NON-NLS-1$
								// Uses the same arithmetic as NEWER_THAN with the comparison
								// reversed. A file modified at 10:00 with 30 minutes becomes older
								// once now passes 10:30.
								modifiedDate.add(calendarField, fileDateValue);
								if (modifiedDate.before(now)) {
									logResponseData(Messages
											.getString("FtpMonitorTask.fileFndDatModMsg") + fileName); //$NON-NLS-1$
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound",fileName); //$NON-NLS-1$ //$NON-NLS-2$
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(taskTitle+"::FileFound",fileName); //$NON-NLS-1$ //$NON-NLS-2$
									VariableUtilities.setDynamicVariable(taskTitle+"::FileSize",Long.toString(size)); //$NON-NLS-1$ //$NON-NLS-2$
									VariableUtilities.setDynamicVariable(taskTitle+"::FileDate",modified.toString()); //$NON-NLS-1$ //$NON-NLS-2$
									if(modifiedFiles.length() == 0){
										modifiedFiles = "#" + fileName;
									}else{
										modifiedFiles = modifiedFiles + "^" + "#" + fileName;
									}
									exitValue = -100;
								}
							}
						}
					} // End file filter
				} // End not directory
			}

			// ::Filenames is overwritten only when something matched, so its No_FILE_FOUND default
			// stays otherwise.
			if(modifiedFiles.length() > 0){
				VariableUtilities.setDynamicVariable(taskTitle+"::Filenames", modifiedFiles);	// Add filenames to variable.	//$NON-NLS-1$
			}

			VariableUtilities.setDynamicVariable(taskTitle+"::PassFileName", Integer.toString(filePassFileName));	// Add number of filenames passed to variable.	//$NON-NLS-1$
		
			return(exitValue);
		}
		catch (Exception e) {
			// The exception text is also written to the task log, and the method returns 1 below.
			errorFlag = 1;
			Log.debug(e);	
			logResponseData(e.getLocalizedMessage());
		}
		finally {
			// Runs on every return in the try block, including -100 and 4. After a failed connect
			// fileTransfer is null, so nothing is closed.
			if (fileTransfer != null && fileTransfer.isConnected()) {
				try {
					fileTransfer.disconnect();					
				} 
				catch (Exception e) {
				}
			}
		}
		// Reached only after an exception, because every normal path returns from inside the try
		// block.
		return( 1 );
	}
	
	/*
	 * checkIfModified Check for new, changed, or deleted files in the directory	
	 */
	boolean checkIfModified(FileTransferRemoteFile[] fileList, String sourceDir) 
	{
		boolean modified = false;
		
		// Checks for changes to files based on the previous directory listing saved in a variable
		try
		{
			// The previous listing is kept in an array variable whose name is built from the task
			// title, so each monitor task has its own history.
			String arrayVariableName = "ARRAY--" +taskTitle+ "--directoryListing";
			ArrayVariable av = new ArrayVariable(arrayVariableName);
			String filename, objType, filenameOld, modDate, modDateOld;
			boolean fileFound = false;
			int count = fileList.length;
			int countOld = av.getRowCount();
			// A different entry count marks a change even when no single name is logged; for
			// example, 5 saved entries and 4 current ones give true. If nothing was saved and the
			// row count is 0, every current entry is reported below as new.
			if (count != countOld) // some files where added or deleted 
			{
				modified = true;
				logResponseData("Current amount of Files and SubFolders: " + Integer.toString(count) + " . Previous amount of Files and SubFolders: " + Integer.toString(countOld));
			}
			for (int i=0; i<count; i++)
			{
				filename = fileList[i].getFilename();
				modDate = Long.toString(fileList[i].getFileDate().getTime());
				// When an entry reports both directory and link, it is labelled 'link' here, but
				// it is still grouped with folders below because isDirectory decides that.
				objType = "file";
				if (fileList[i].isDirectory()) 
				{
					objType = "subfolder";
				}
				if (fileList[i].isLink()) 
				{
					objType = "link";
				}
				
				fileFound = false;
				// Saved rows are 1-based, and their columns follow writeNewDirectoryListVariable's
				// order: column 2 is the timestamp and column 4 is the name. The scan does not
				// stop at a match.
				for (int j=1; j<=countOld; j++)
				{
					filenameOld = av.getValueAt(j,4);
					if (filename.equals(filenameOld))
					{
						fileFound = true;
						modDateOld = av.getValueAt(j,2);
						// Timestamps are compared as text of epoch milliseconds, so any difference
						// at all, in either direction, counts as a modification.
						if (!modDate.equals(modDateOld)) // file modification timestamp changed
						{
							modified = true;
							logResponseData("Modified: " + filename + " . New Timestamp =" + new Date(Long.parseLong(modDate)).toString() + " . Old Timestamp =" + new Date(Long.parseLong(modDateOld)).toString());
							/* add changed file to vars */
							if (fileList[i].isDirectory()) 
							{
								if(modifiedFolders.length() == 0){
									modifiedFolders = "#" + filename;
								}else{
									modifiedFolders = modifiedFolders + "^" + "#" + filename;
								}
							}
							else
							{
								if (!firstFileEntered) {
								    VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound",filename); //$NON-NLS-1$ //$NON-NLS-2$
								    firstFileEntered = true;
								}								
								VariableUtilities.setDynamicVariable(taskTitle+"::FileFound", filename); //$NON-NLS-1$ //$NON-NLS-2$
								if(modifiedFiles.length() == 0){
									modifiedFiles = "#" + filename;
								}else{
									modifiedFiles = modifiedFiles + "^" + "#" + filename;
								}								
							}
						}
					}
				}
				// A name that is absent from the saved rows counts as added. Deleted entries are
				// detected only through the count check above.
				if (!fileFound)	// a new file was added
				{
					modified = true;
					logResponseData("New " + objType + " found: " + filename);
					/* add new file to vars */
					if (fileList[i].isDirectory()) 
					{
						if(modifiedFolders.length() == 0){
							modifiedFolders = "#" + filename;
						}else{
							modifiedFolders = modifiedFolders + "^" + "#" + filename;
						}						
					}
					else
					{
						if (!firstFileEntered) {
						    VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound",filename); //$NON-NLS-1$ //$NON-NLS-2$
						    firstFileEntered = true;
						}						
						VariableUtilities.setDynamicVariable(taskTitle+"::FileFound", filename); //$NON-NLS-1$ //$NON-NLS-2$
						if(modifiedFiles.length() == 0){
							modifiedFiles = "#" + filename;
						}else{
							modifiedFiles = modifiedFiles + "^" + "#" + filename;
						}						
					}
				}
				
				
			}
			// The listing is saved only when a change was found, so the stored rows always reflect
			// the last changed state.
			if (modified) // save new listing so it can be used for the next comparison
			{
				writeNewDirectoryListVariable(fileList, arrayVariableName);
				if(modifiedFiles.length() > 0){
					VariableUtilities.setDynamicVariable(taskTitle+"::Filenames", modifiedFiles);	// Add filenames to variable.	//$NON-NLS-1$
				}
				if(modifiedFolders.length() > 0){
					VariableUtilities.setDynamicVariable(taskTitle+"::SubfolderNames", modifiedFolders);	// Add subfoldernames to variable.	//$NON-NLS-1$
				}
			}
			else
			{
				logResponseData("No change detected in directory since last run");
			}
		}
		catch (Exception e) 
		{
			// An exception is logged and swallowed, and the method returns whatever modified held
			// at that point.
			Log.debug(e);	
		}
		// End directory listing change checker
		return modified;			
	}

	private void writeNewDirectoryListVariable(FileTransferRemoteFile[] fileList, String arrayVariableName) {
		// Clears the array variable and refills it with {type, timestamp, size, name}, coded f, d
		// or l, and the directory test comes before the link test. A failed clear is only logged,
		// and the rows are still appended.
		ArrayVariable av = new ArrayVariable(arrayVariableName);
		if (!av.clearArray())
		{
			logResponseData("ERROR: failed to clear previously saved directly listing");
		}
		String filename, type, modDate, size;
		int count = fileList.length;
		for (int i=0; i<count; i++)
		{
			type = "f";
			if (fileList[i].isDirectory()) 
			{
				type = "d";
			}
			else if (fileList[i].isLink()) 
			{
				type = "l";
			}
			filename = fileList[i].getFilename();
			modDate = Long.toString(fileList[i].getFileDate().getTime());
			size = Long.toString(fileList[i].getFilesize());
			av.addRow(new String[] {type, modDate, size, filename});
		}
	}

	boolean checkIfModifiedOld(FileTransferRemoteFile[] fileList, String sourceDir) 
	{
		// Builds one string for the whole listing and compares it with the string stored under
		// this folder in propFile.
		boolean modified = false;
		
		// Compares the current file list with the one saved in the properties file, then saves the current one
		try
		{
			String key   = "";
			String value = "";
			String s = "";
					
			// The key is the path with slashes removed, so '/in/data' becomes 'indata'.
			key = UtilityMethods.replaceString(sourceDir, "/", "");
			
			for (int i=0;i<fileList.length;i++) {
			  // The timestamp is fetched from the server for each entry, directories included.
			  long modDate = fileTransfer.getFileTimestamp(sourceDir
			       + "/" + fileList[i].getFilename()).getTime();
				// Name, size and timestamp are joined for each entry with no separators between
				// them, in listing order.
				value = value + fileList[i].getFilename() + 
				                Long.toString(fileList[i].getFilesize()) +
				                Long.toString(modDate);
			}
			
			 
			Properties prop = UtilityMethods.loadProperties(propFile, null);
			 
			s = (String)prop.get(key);
			 
		    if (s != null) {
		    	if(value.equals(s)){
		    		modified = false;
		    	}
		    }
		    
		    // A missing key, as on the first run, or any difference in the string counts as
		    // modified.
		    if (s == null || !value.equals(s)) {
		    	modified = true;
		    }		    
			
		    // The current string is always saved, so the next call compares against this run.
		    prop.put(key, value);
		    
		    UtilityMethods.saveProperties(prop, propFile, "Remote Dir Monitor");
		}
		catch (Exception e) {
			Log.debug(e);	
		}
			
		return(modified);			
	} 
	
	 /*----------------------------------------------------------------*
		*   outputRemoteDirList					 		                  *
		*----------------------------------------------------------------*/
	   void outputRemoteDirList(CustomFileTransferRemoteFile[] fileList, String remoteDir) {
		   
		try {
			int displayListings = 0;
			String listing = "";
			String line = "";
			String dateString = "";
			DateFormat df = DateFormat.getDateTimeInstance();
			
		   // Logs at most the first 50 entries, with a header text that depends on whether the
		   // list was cut.
		   if (fileList.length > 50) {
			   listing = Messages.getString("FtpTask.list50Msg") + remoteDir; //$NON-NLS-1$
			   displayListings = 50;
		   }
		   else {
			   listing = Messages.getString("FtpTask.dirListMsg") + remoteDir; //$NON-NLS-1$
			   displayListings = fileList.length;
		   }
		   
		   // This branch is reached only for an empty listing.
		   if (displayListings == 0) {
			   logResponseData(Messages.getString("FtpTask.noFilesMsg") + remoteDir);  //$NON-NLS-1$
			   return;
		   }
		   
		   for (int i = 0; i < displayListings; i++) {
			   // get file modify date from the FileTransfer component
			   Date date = fileTransfer.getFileTimestamp(sourceDir
						+ "/" + fileList[i].getFilename());
				dateString = df.format(date);
				
				line = dateString
					   + "         " + fileList[i].getFilename();
				   if (fileList[i].isDirectory()) {
					   line += "   [DIR]";
				   }
				     
				   // Paths.line puts each entry on its own line, so the whole listing goes out in
				   // one log call.
				   listing += Paths.line + line;	
		   }

		   logResponseData(listing);
		}
		catch(Exception e){
			Log.debug(e);
		}   
		return;
		   
	   } 
}
