/*
 * Runs as a thread that scans a directory, or optionally its whole tree, and selects files by a
 * name filter and by existence, size or age criteria. It then steps through the selected files one
 * at a time, publishing each file's details as dynamic variables prefixed with the task title and
 * optionally running another task for each one. directoryLoopTask sets the order: loadTaskData
 * parses the parameter array into fields, getFiles resets the variables and fills passList, and
 * loop consumes passList. The final result code is left in the public exitCode field. All messages
 * go through logResponseData to standard output and to a per-task log file.
 */
package com.galbelor.engine.mods.monitor;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RecursiveList;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class DirectoryLoopTask extends Thread {

	String header;

	String taskTitle;

	String taskType;

	String taskToRun;

	String sourceDir;

	String fileFilter;

	/**
	 * Names of passing files, each prefixed with "#" and joined by "^", e.g. "#a.txt^#b.txt";
	 * getFiles publishes it as the Filenames variable.
	 */
	String modifiedFiles = "";

	File taskLogFile;

	File[] fileList;

	int taskGlobal;

	long sourceDate;

	boolean fileExistsCheck;

	boolean fileLengthCheck;

	boolean fileDateCheck;

	boolean includeSubdirectories = false;

	boolean firstFileEntered = false;

	int fileDateValue;

	/**
	 * Counts every directory entry whose name passes the filter, directories included, whether or
	 * not it passes any other check.
	 */
	int filePassFileName = 0;

	/**
	 * Size limit in bytes: the parameter is read as kilobytes and multiplied by 1024, so "2"
	 * becomes 2048.
	 */
	float fileLengthValue;

	String fileLengthCrit;

	String fileDateCrit1;

	String fileDateCrit2;

	String[] par;

	/**
	 * Always overwritten from par[11] by loadTaskData; sortType below keeps its default when
	 * par[15] is empty.
	 */
	String sortOrder = "VariablesTask.ASCENDING_ORDER";

	String sortType = "FileListSorter.SORT_BY_NAME";

	int maxLoops;

	int delay;

	/**
	 * Files that passed a check, in sorted order; a file that passes several enabled checks is
	 * added once for each, so loop visits it more than once.
	 */
	Vector<File> passList;

	public int exitCode = 0;

	// Instance of TaskStopper
	private TaskStopper taskStopper;

	@Override
	public void run() {

		// The return code is dropped here, but every step also stores it in exitCode, so callers
		// read that field after the thread ends.
		directoryLoopTask(par);

	}

	/**
	 * Constructor
	 * 
	 * @param par
	 * @param stopper
	 */
	public DirectoryLoopTask(String[] par, TaskStopper stopper) {
		this.par = par;
		taskStopper = stopper;
	}

	/**
	 * The main task routine.
	 * 
	 * @param par
	 *            Contains the specific task parameters to be passed into the
	 *            task.
	 * @return int Return code: 0 = no file passed, -100 = files looped,
	 *         100 = Task load error, 1 = Task exception error, 3 = source is
	 *         not a directory, 99 = task stopped
	 */
	int directoryLoopTask(final String[] par) {

		// Reset on every call because loadTaskData only ever sets these flags to true and getFiles
		// only appends to modifiedFiles, so nothing carries over from an earlier run.
		fileExistsCheck = false;
		fileLengthCheck = false;
		fileDateCheck = false;
		filePassFileName = 0;
		firstFileEntered = false;
		modifiedFiles = "";

		exitCode = 0;

		taskType = "TaskTypes.DIRECTORY_LOOP";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		// Per-task log file under the task logs folder, named after the task title.
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator
				+ taskTitle);
		// A load failure stops the task before any variable is touched; the return code 100 is
		// also kept in exitCode.
		if ((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}
		/* Initialize a vector to save the list of files to pass criteria into */
		passList = new Vector<File>();
		exitCode = getFiles();
		// getFiles returns -100 only if at least one file passed, so 0 (none passed), 1 (error)
		// and 3 (not a directory) all end the task without looping.
		if (exitCode != -100) {
			return exitCode;
		}
		exitCode = loop();
		return exitCode;
	}

	/**
	 * Loop through files specified.
	 * 
	 * @return int Return code: 0 = no loops, -100 = loops done, 1 = error
	 *         in a loop, 99 = task stopped
	 */
	private int loop() {
		int exitValue = 0;
		String currentName;
		String currentPath;
		String currentDirectoryPath;
		String currentDirectoryName;
		String currentSize;
		String currentLoop;
		File currentFile;
		// The loop count is the number of passList entries, capped by maxLoops when that is
		// positive; e.g. 5 passing files with maxLoops 3 gives 3 loops, and maxLoops 0 means no
		// cap.
		int loops = this.passList.size();
		this.logResponseData(Messages
				.getString("DirectoryLoopTask.passCritMsg") + " = " + loops);
		if (this.maxLoops > 0 && this.maxLoops < loops)
			loops = this.maxLoops;
		this.logResponseData(Messages
				.getString("DirectoryLoopTask.maxLoopsMsg") + " = " + loops);
		// Stays 0 when nothing is to be looped; an exception in any iteration later replaces it
		// with 1.
		if (loops > 0)
			exitValue = -100;
		for (int i = 0; i < loops; i++) {
			// The stop request is checked before each file, so a stop takes effect between files,
			// after the current file's task and delay have finished.
			try {
				// Check to see if this task should stop
				if (taskStopper != null)
					if (taskStopper.checkPoint() == taskStopper.SHOULD_STOP) {
						taskStopper.setTaskStopped(true);
						return 99;
					}
				currentFile = this.passList.get(i);
				currentName = currentFile.getName();
				currentPath = currentFile.getAbsolutePath();
				currentSize = Long.toString(currentFile.length());
				// Directory variables are taken from the parent File; both the absolute path and
				// the bare folder name are published.
				currentDirectoryPath = currentFile.getParentFile()
						.getAbsolutePath();
				currentDirectoryName = currentFile.getParentFile().getName();
				currentLoop = Integer.toString(i + 1);
				VariableUtilities.setDynamicVariable(this.taskTitle
						+ "::CurrentFilename", currentName);
				VariableUtilities.setDynamicVariable(this.taskTitle
						+ "::CurrentFilepath", currentPath);
				VariableUtilities.setDynamicVariable(this.taskTitle
						+ "::CurrentDirectory", currentDirectoryPath);
				VariableUtilities.setDynamicVariable(this.taskTitle
						+ "::CurrentDirectoryName", currentDirectoryName);
				// Overwrites the absolute path set above with the parent path in the form held by
				// the File, which follows how sourceDir was written.
				String currentDir = currentFile.getParent();
				if (currentDir != null)
					VariableUtilities.setDynamicVariable(this.taskTitle
							+ "::CurrentDirectory", currentFile.getParent());
				// Runs only after CurrentFilename has been set, since it is given that variable's
				// name rather than its value.
				new VariableUtilities()
						.outputFilenamePartVariables(this.taskTitle
								+ "::CurrentFilename");
				VariableUtilities.setDynamicVariable(this.taskTitle
						+ "::CurrentFilesize", currentSize);
				VariableUtilities.setDynamicVariable(this.taskTitle
						+ "::CurrentLoop", currentLoop);
				// The logged index counts from 0, while the CurrentLoop variable counts from 1.
				logResponseData(Integer.toString(i)
						+ ". "
						+ Messages.getString("DirectoryLoopTask.varSetMsg")
						+ currentName);
				// "none" or "All.none", in any letter case, means each file only has its variables
				// set and logged, with no task run.
				if (this.taskToRun.equalsIgnoreCase("All.none")
						|| this.taskToRun.equalsIgnoreCase("none")) {
					// do nothing
				} else {
					logResponseData(Integer.toString(i)
							+ ". "
							+ Messages
									.getString("DirectoryLoopTask.runningTaskMsg")
							+ this.taskToRun);
					TaskToRun taskToRun = new TaskToRun();
					taskToRun.monitoringTaskToRun(this.taskToRun,
							this.taskLogFile);
				}
				// The pause follows every file, the last one included; with the default delay of
				// 60 this is 60000 ms. An exception earlier in the iteration skips the pause.
				Thread.sleep(this.delay * 1000);
			} catch (Exception e) {
				Log.debug(e);
				exitValue = 1;
			}
		}
		return exitValue;
	}

	/**
	 * Load the task input parameters into instance variables.
	 * 
	 * @param par
	 *            The array of task load parameters
	 * @return int Return code: 0 = Success, 100 = exception error
	 */
	int loadTaskData(final String[] par) {
		// Fixed parameter layout: 0 title, 1 source folder, 2 name filter, 3 to 6 exists/size
		// criteria, 7 to 10 date criteria, 11 sort order, 12 max loops, 13 delay in seconds, 14
		// task to run, 15 sort type, 16 include subdirectories.
		try {

			// Folder and filter may contain variable references, which are resolved once here, at
			// load time.
			this.sourceDir = GetVariables.parseVariables(par[1]);
			this.fileFilter = GetVariables.parseVariables(par[2]);

			if (par[3].equals("true")) {
				this.fileExistsCheck = true;
			}
			if (par[4].equals("true")) {
				this.fileLengthCheck = true;
			}
			this.fileLengthCrit = par[5];
			// An empty size or age value leaves the field at its current value, which is 0 on a
			// new instance.
			if (par[6].length() > 0) {
				this.fileLengthValue = (Float.parseFloat(par[6]) * 1024);
			}
			if (par[7].equals("true")) {
				this.fileDateCheck = true;
			}
			this.fileDateCrit1 = par[8];
			if (par[9].length() > 0) {
				this.fileDateValue = Integer.parseInt(par[9]);
			}
			this.fileDateCrit2 = par[10];
			this.sortOrder = par[11];
			if (par[12].length() > 0) {
				this.maxLoops = Integer.parseInt(par[12]);
			} else {
				this.maxLoops = 0;
			}
			if (par[13].length() > 0) {
				this.delay = Integer.parseInt(par[13]);
			} else {
				this.delay = 60;
			}
			this.taskToRun = par[14];

			if (par[15].length() > 0)
				this.sortType = par[15];

			if (par[16].equals("true"))
				includeSubdirectories = true;

			return 0;
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}

	/**
	 * Writes a log message for the task to STDOUT and the task log.
	 * 
	 * @param message
	 *            The text to be displayed.
	 */
	void logResponseData(String message) {

		// Each message gets the task type and title prefix, so lines from different tasks in a
		// shared output can be told apart.
		message = this.header + message;
		Log.log(Log.out, message);
		Log.log(this.taskLogFile, message);
	}

	int getFiles() {

		int exitValue = 0;

		try {

			// Every output variable is given a known empty or "No_FILE_FOUND" value first, so
			// tasks that read them see defined values even when the folder is missing or nothing
			// passes.
			VariableUtilities.setDynamicVariable(
					this.taskTitle + "::FirstFileName",
					"No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(
					this.taskTitle + "::FileName",
					"No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(this.taskTitle
					+ "::FolderPath", this.sourceDir);
			VariableUtilities.setDynamicVariable(this.taskTitle
					+ "::FilePath", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(this.taskTitle
					+ "::FileSize", "");
			VariableUtilities.setDynamicVariable(this.taskTitle
					+ "::FileDate", "");
			VariableUtilities.setDynamicVariable(this.taskTitle
					+ "::TotalFiles", "");
			VariableUtilities.setDynamicVariable(this.taskTitle
					+ "::TotalFileSize", "");
			VariableUtilities.setDynamicVariable(this.taskTitle
					+ "::PassFileName", "");
			VariableUtilities.setDynamicVariable(this.taskTitle
					+ "::Filenames", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(this.taskTitle
					+ "::CurrentFilename", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(this.taskTitle
					+ "::CurrentFilepath", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(this.taskTitle
					+ "::CurrentDirectory", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(this.taskTitle
					+ "::CurrentDirectoryName", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(this.taskTitle
					+ "::CurrentFilesize", "");
			VariableUtilities
					.setDynamicVariable(this.taskTitle
							+ "::FileTimestampMillis",
							"0");
			File f = new File(this.sourceDir);
			// A missing path or a plain file ends the scan with code 3, leaving the defaults set
			// above in place.
			if (!f.isDirectory()) {
				return 3;
			}
			if (this.includeSubdirectories) {
				// The whole tree is flattened into one array so the sorting and checks below work
				// the same way in both modes.
				fileList = this.getFilesInDirectoryTree(f);
			} else {
				fileList = f.listFiles();
			}
			// Sorts fileList in place
			new FileListSorter(fileList,
					this.sortType, this.sortOrder);
			// The listing is written after sorting, so it shows the order in which files are
			// checked and looped.
			if (Log.isDirListingDebug()) {
				this.outputLocalDirList(fileList, this.sourceDir);
			}
			for (int i = 0; i < fileList.length; i++) {
				String fileName = fileList[i].getName();
				String localPath = fileList[i].getPath();
				long size = fileList[i].length();
				Date modified = new Date();
				modified.setTime(fileList[i].lastModified());
				Calendar modifiedDate = Calendar.getInstance();
				modifiedDate.setTime(modified);
				Calendar now = Calendar.getInstance();
				// Convert date to readable text
				DateFormat df = DateFormat.getDateTimeInstance();
				// Entries rejected by the name filter are skipped before counting; directories
				// pass this point but fail the isFile test below.
				if (!FilenameFilter.accept(fileName, this.fileFilter)) {
					continue; // Get the next file in the list
				}
				this.filePassFileName++;
				if (fileList[i].isFile()) {
					// The existence check passes every regular file that matched the filter; the
					// single-file variables end up describing the last passing file, while
					// FirstFileName keeps the first.
					if (this.fileExistsCheck) {
						passList.add(fileList[i]);
						logResponseData(Messages
								.getString("FtpMonitorTask.fileFndMsg")
								+ fileName);
						// Put file name in variable
						if (!this.firstFileEntered) {
							VariableUtilities.setDynamicVariable(
									this.taskTitle
											+ "::FirstFileName",
									fileName);
							this.firstFileEntered = true;
						}
						VariableUtilities
								.setDynamicVariable(this.taskTitle
										+ "::FileName", fileName);
						VariableUtilities
								.setDynamicVariable(this.taskTitle
										+ "::FilePath", localPath);
						VariableUtilities
								.setDynamicVariable(this.taskTitle
										+ "::FileSize",
										Long.toString(size));
						VariableUtilities
								.setDynamicVariable(this.taskTitle
										+ "::FileDate",
										df.format(modified));
						VariableUtilities
								.setDynamicVariable(
										this.taskTitle
												+ "::FileTimestampMillis",
										Long.toString(modified.getTime()));
						if (modifiedFiles.length() == 0)
							modifiedFiles = "#" + fileName;
						else
							modifiedFiles += ("^#" + fileName);
						exitValue = -100;
					}
					// Only the two named criteria are handled; any other criterion value adds
					// nothing. Sizes are compared with the byte value, e.g. a limit of 2 KB passes
					// a 3000-byte file for GREATER_THAN.
					if (this.fileLengthCheck) {
						// File size must be greater than
						if (fileLengthCrit
								.equals("VariablesTask.GREATER_THAN")) {
							if (size > this.fileLengthValue) {
								this.passList.add(fileList[i]);
								logResponseData(Messages
										.getString("FtpMonitorTask.fileFndSizeMsg")
										+ fileName);
								// Put file name in variable
								if (!this.firstFileEntered) {
									VariableUtilities
											.setDynamicVariable(this.taskTitle
													+ "::FirstFileName",
													fileName);
									this.firstFileEntered = true;
								}
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FileName",
												fileName);
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FilePath", localPath);
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FileSize",
												Long.toString(size));
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FileDate",
												df.format(modified));
								VariableUtilities
										.setDynamicVariable(
												this.taskTitle
														+ "::FileTimestampMillis", Long
														.toString(modified
																.getTime()));
								if (modifiedFiles.length() == 0)
									modifiedFiles = "#" + fileName;
								else
									modifiedFiles += ("^#" + fileName);
								exitValue = -100;
							}
						}
						// File size must be less than
						if (fileLengthCrit.equals("VariablesTask.LESS_THAN")) {
							if (size < this.fileLengthValue) {
								this.passList.add(fileList[i]);
								logResponseData(Messages
										.getString("FtpMonitorTask.fileFndSizeMsg")
										+ fileName);
								// Put file name in variable
								if (!this.firstFileEntered) {
									VariableUtilities
											.setDynamicVariable(this.taskTitle
													+ "::FirstFileName",
													fileName);
									this.firstFileEntered = true;
								}
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FileName",
												fileName);
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FilePath", localPath);
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FileSize",
												Long.toString(size));
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FileDate",
												df.format(modified));
								VariableUtilities
										.setDynamicVariable(
												this.taskTitle
														+ "::FileTimestampMillis", Long
														.toString(modified
																.getTime()));
								if (modifiedFiles.length() == 0)
									modifiedFiles = "#" + fileName;
								else
									modifiedFiles += ("^#" + fileName);
								exitValue = -100;
							}
						}
					}
					if (this.fileDateCheck) {
						// Time unit for the age comparison
						int calendarField = Calendar.MINUTE;
						if (this.fileDateCrit2
								.equals("Schedule.MINUTE"))
							calendarField = Calendar.MINUTE;
						if (this.fileDateCrit2.equals("Schedule.HOUR"))
							calendarField = Calendar.HOUR;
						if (this.fileDateCrit2.equals("Schedule.DAY"))
							calendarField = Calendar.DATE;
						// Newer than
						if (this.fileDateCrit1
								.equals("VariablesTask.NEWER_THAN")) {
							// Moves the modification time forward by the age; e.g. unit HOUR,
							// value 2, modified 10:00 gives 12:00, which is after 11:30 now, so
							// the file counts as newer than two hours.
							modifiedDate.add(calendarField, this.fileDateValue);
							if (modifiedDate.after(now)) {
								this.passList.add(fileList[i]);
								logResponseData(Messages
										.getString("FtpMonitorTask.fileFndDatModMsg")
										+ fileName);
								// Put file name in variable
								if (!this.firstFileEntered) {
									VariableUtilities
											.setDynamicVariable(this.taskTitle
													+ "::FirstFileName",
													fileName);
									this.firstFileEntered = true;
								}
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FileName",
												fileName);
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FilePath", localPath);
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FileSize",
												Long.toString(size));
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FileDate",
												df.format(modified));
								VariableUtilities
										.setDynamicVariable(
												this.taskTitle
														+ "::FileTimestampMillis", Long
														.toString(modified
																.getTime()));
								if (modifiedFiles.length() == 0)
									modifiedFiles = "#" + fileName;
								else
									modifiedFiles += ("^#" + fileName);
								exitValue = -100;
							}
						}
						// Older than
						if (fileDateCrit1.equals("VariablesTask.OLDER_THAN")) {
							// The same shift is used for the older check: with the 10:00 file,
							// 12:00 is not before 11:30 now, so the file is not older than two
							// hours.
							modifiedDate.add(calendarField, this.fileDateValue);
							if (modifiedDate.before(now)) {
								this.passList.add(fileList[i]);
								logResponseData(Messages
										.getString("FtpMonitorTask.fileFndDatModMsg")
										+ fileName);
								// Put file name in variable
								if (!this.firstFileEntered) {
									VariableUtilities
											.setDynamicVariable(this.taskTitle
													+ "::FirstFileName",
													fileName);
									this.firstFileEntered = true;
								}
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FileName",
												fileName);
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FilePath", localPath);
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FileSize",
												Long.toString(size));
								VariableUtilities
										.setDynamicVariable(this.taskTitle
												+ "::FileDate",
												df.format(modified));
								VariableUtilities
										.setDynamicVariable(
												this.taskTitle
														+ "::FileTimestampMillis", Long
														.toString(modified
																.getTime()));
								if (modifiedFiles.length() == 0)
									modifiedFiles = "#" + fileName;
								else
									modifiedFiles += ("^#" + fileName);
								exitValue = -100;
							}
						}
					}
				}
			}
			// Filenames is replaced only when something passed; otherwise it keeps
			// "No_FILE_FOUND".
			if (modifiedFiles.length() > 0)
				VariableUtilities.setDynamicVariable(this.taskTitle
						+ "::Filenames", modifiedFiles);
			VariableUtilities
					.setDynamicVariable(this.taskTitle
							+ "::PassFileName", Integer
							.toString(this.filePassFileName));

		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;

		}
		return exitValue;
	}

	/*
	 * Get the files in the directory tree
	 */
	private File[] getFilesInDirectoryTree(File f) {

		// Collects the files under f through RecursiveList and copies them from its vector into an
		// array.
		RecursiveList rl = new RecursiveList();
		rl.listFiles(f);
		Vector<File> filesVector = rl.getFileList();
		File[] list = new File[filesVector.size()];
		for (int i = 0; i < filesVector.size(); i++) {
			list[i] = filesVector.get(i);
		}
		return list;
	}

	/*
	 * Output a directory listing to STDOUT and log
	 */
	void outputLocalDirList(File[] fileList, String localDir) {

		try {
			int displayListings = 0;
			String listing = "";
			String line = "";
			String dateString = "";

			DateFormat df = DateFormat.getDateTimeInstance();

			// Lists at most the first 100 entries, so large folders do not flood the log.
			if (fileList.length > 100) {
				listing = Messages.getString("FtpTask.list50Msg") + localDir;
				displayListings = 100;
			} else {
				listing = Messages.getString("FtpTask.dirListMsg") + localDir;
				displayListings = fileList.length;
			}
			// An empty folder gets a single message instead of a header with no lines.
			if (displayListings == 0) {
				this.logResponseData(Messages.getString("FtpTask.noFilesMsg")
						+ localDir);
				return;
			}
			for (int i = 0; i < displayListings; i++) {
				Date date = new Date(fileList[i].lastModified());
				dateString = df.format(date);
				line = fileList[i].getName() + "     " + dateString; //$NON-NLS-1$
				// Directories are marked [DIR] in place of a size; other entries show their length
				// in bytes.
				if (fileList[i].isDirectory()) {
					line += "     [DIR]"; //$NON-NLS-1$
				} else {
					line += "     " + fileList[i].length(); //$NON-NLS-1$
				}
				listing += Paths.line + line;
			}
			this.logResponseData(listing);
			return;
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
