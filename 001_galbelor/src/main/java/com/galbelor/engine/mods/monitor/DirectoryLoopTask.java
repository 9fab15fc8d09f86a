/*
 * Scans one directory, selects the files that pass a name filter plus any enabled existence, size
 * and age checks, and then walks the selected files one at a time. For each file it publishes task
 * variables and can run another task before sleeping. run hands the constructor's parameter array
 * to directoryLoopTask, which calls loadTaskData, getFiles and loop in that order. Each stage
 * writes shared fields (parsed criteria, passList, modifiedFiles, counters) that the next stage
 * reads. Progress goes through logResponseData to the console log and a per-task log file, and the
 * final status is left in the public exitCode field.
 */
package com.galbelor.engine.mods.monitor;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.mods.var.VariablesTask;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Runs as a Thread, so exitCode holds the outcome once run returns: 100 for bad parameters, 3 for
 * a missing directory, 1 for an exception, 0 when nothing passed, and -100 when files were
 * processed.
 */
public class DirectoryLoopTask extends Thread
{
	/**
	 * modifiedFiles collects passing names as "#a^#b". It is cleared, along with the flags and
	 * counters below, at the start of every directoryLoopTask call.
	 */
	String header, taskTitle, taskType, taskToRun, sourceDir, fileFilter, modifiedFiles = "";

	/**
	 * fileList is the raw directory listing, which is sorted in place before any filtering.
	 */
	File taskLogFile, fileList[];

	int taskGlobal;

	long sourceDate;

	boolean fileExistsCheck, fileLengthCheck, fileDateCheck, firstFileEntered = false;

	/**
	 * filePassFileName counts entries whose names pass the filter, directories included, because
	 * it is incremented before the isFile test.
	 */
	int fileDateValue, filePassFileName = 0;

	/**
	 * Holds the size threshold in bytes. The parameter is given in kilobytes and multiplied by
	 * 1024, so "2" becomes 2048.
	 */
	float fileLengthValue;

	/**
	 * sortType keeps its by-name default when par[15] is empty, but sortOrder is always replaced
	 * by par[11].
	 */
	String fileLengthCrit, fileDateCrit1, fileDateCrit2, par[], sortOrder = "VariablesTask.ASCENDING_ORDER", sortType = "FileListSorter.SORT_BY_NAME";

	/**
	 * maxLoops caps how many passing files are processed, with 0 meaning no cap. delay is the
	 * pause in seconds between files and defaults to 60.
	 */
	int maxLoops, delay;

	/**
	 * Holds File entries in the order they passed. A file that meets several enabled checks is
	 * added once per check, so it can be processed more than once.
	 */
	Vector passList;

	public int exitCode = 0;

	public void run()
	{
		directoryLoopTask(par);
	}

	// Constructor
	public DirectoryLoopTask(String par[])
	{
		this.par = par;
	}

	// ////////////////// CLASS RUNS FROM HERE ///////////////
	int directoryLoopTask(String par[])
	{
		// loadTaskData only ever sets these flags to true, so clearing them here keeps a repeated
		// call from inheriting the previous run's settings.
		fileExistsCheck = false;
		fileLengthCheck = false;
		fileDateCheck = false;
		filePassFileName = 0;
		firstFileEntered = false;
		modifiedFiles = "";
		exitCode = 0;

		// / Task specs/Parameters
		taskType = "TaskTypes.DIRECTORY_LOOP";
		// par[0] is read outside loadTaskData's try block, so a null or empty array throws here
		// instead of returning 100.
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";

		// Open Task Log for this Task
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		// ///////////// MAIN CALLS ////////////////
		// / Load initial task data
		if ((exitCode = loadTaskData(par)) == 100)
		{
			// Parameter parsing failed, so the directory is never listed.
			return exitCode;
		}

		// / Step thru (loop) files
		passList = new Vector();

		// getFiles returns -100 only when at least one file passed. Any other value (0 none, 1
		// error, 3 bad directory) ends the task here with that code.
		exitCode = getFiles();

		// If not found terminate
		if (exitCode != -100)
		{
			return exitCode;
		}

		// / Sort what we searched for
		sort();

		// / loop maxLoop / delay
		exitCode = loop();
		return exitCode;
	}

	private void sort()
	{

	}

	/**
	 * Processes up to maxLoops entries of passList in order. Each iteration sets CurrentFilename,
	 * CurrentFilepath and CurrentFilesize under the task title, optionally runs taskToRun, then
	 * sleeps delay seconds; for example, a delay of 60 gives a 60000 ms pause, which also follows
	 * the last file. Returns -100 when at least one entry was due and 0 when none were. It returns
	 * 1 if any iteration threw, because nothing resets exitValue afterwards.
	 */
	private int loop()
	{
		int exitValue = 0;
		// Determine the maximum number of files to loop
		int loops = passList.size();

		logResponseData(Messages.getString("DirectoryLoopTask.passCritMsg") + " = " + loops);

		// For example, 5 passing files with maxLoops 3 gives 3 iterations, while maxLoops 0 or 10
		// leaves all 5.
		if (maxLoops > 0 && maxLoops < loops)
		{
			loops = maxLoops;
		}

		logResponseData(Messages.getString("DirectoryLoopTask.maxLoopsMsg") + " = " + loops);

		if (loops > 0)
		{
			exitValue = -100;
		}

		// Now get each file and do some work
		for (int i = 0; i < loops; i++)
		{
			try
			{
				File currentFile = (File) passList.get(i);

				String currentName = currentFile.getName();
				String currentPath = currentFile.getAbsolutePath();
				String currentSize = Long.toString(currentFile.length());

				VariableUtilities.setDynamicVariable(taskTitle + "::CurrentFilename", currentName);
				VariableUtilities.setDynamicVariable(taskTitle + "::CurrentFilepath", currentPath);
				VariableUtilities.setDynamicVariable(taskTitle + "::CurrentFilesize", currentSize);

				logResponseData(Integer.toString(i) + ". " + Messages.getString("DirectoryLoopTask.varSetMsg") + currentName);

				// If Task was defined, run it now
				if (!taskToRun.equalsIgnoreCase("All.none"))
				{
					// The literal "All.none", in any case, means there is no follow-up task;
					// otherwise monitoringTaskToRun is called with the name before the pause.
					logResponseData(Integer.toString(i) + ". " + Messages.getString("DirectoryLoopTask.runningTaskMsg") + taskToRun);
					VariablesTask.monitoringTaskToRun(taskToRun);	
				}

				// Now wait a moment before moving on to the next file
				Thread.sleep(delay * 1000);
			}
			catch (Exception e)
			{
				// Any exception, including an interrupted sleep, sets the result to 1, and the
				// loop continues with the next file.
				Log.debug(e);
				exitValue = 1;
			}
		} // End For

		return exitValue;
	}

	/**
	 * Maps fixed positions of par onto fields: 1 source dir, 2 name filter, 3 and 4 existence and
	 * size flags, 5 and 6 size rule and kilobytes, 7 to 10 date flag, rule, amount and unit, 11
	 * sort order, 12 max loops, 13 delay, 14 task to run, 15 sort type. Flags are true only for
	 * the exact string "true". A short array or an unparsable number throws and yields 100;
	 * otherwise the result is 0.
	 */
	int loadTaskData(String par[])
	{
		try
		{
			// ////////////// Logic Section //////////////
			sourceDir = GetVariables.parseVariables(par[1]);

			fileFilter = GetVariables.parseVariables(par[2]);

			if (par[3].equals("true"))
			{
				fileExistsCheck = true;
			}

			if (par[4].equals("true"))
			{
				fileLengthCheck = true;
			}

			fileLengthCrit = par[5];

			// An empty size leaves fileLengthValue unchanged, which is 0 on a fresh instance.
			if (par[6].length() > 0)
			{
				fileLengthValue = Float.parseFloat(par[6]) * 1024;
			}

			if (par[7].equals("true"))
			{
				fileDateCheck = true;
			}

			fileDateCrit1 = par[8];

			if (par[9].length() > 0)
			{
				fileDateValue = Integer.parseInt(par[9]);
			}

			fileDateCrit2 = par[10];

			sortOrder = par[11];

			if (par[12].length() > 0)
			{
				maxLoops = Integer.parseInt(par[12]);
			}
			else
			{
				maxLoops = 0;
			}

			if (par[13].length() > 0)
			{
				delay = Integer.parseInt(par[13]);
			}
			else
			{
				delay = 60;
			}

			taskToRun = par[14];

			if (par[15].length() > 0)
			{
				sortType = par[15];
			}

			return 0;
		}
		catch (Exception e)
		{
			Log.debug(e);
			return 100;
		}
	}

	void logResponseData(String message)
	{
		// The header holds the localized task type and the title, so every line in both logs
		// identifies its task.
		message = header + message;
		// write debug info to System.out
		Log.log(Log.out, message);
		// write debug info to Task Log
		Log.log(taskLogFile, message);
	}

	/**
	 * Clears the task's summary variables, lists sourceDir, sorts the listing, then tests each
	 * regular file whose name passes fileFilter against every enabled check independently. Each
	 * pass appends the file to passList and modifiedFiles and overwrites FileName, FilePath,
	 * FileSize and FileDate. Those variables therefore describe the last pass, while FirstFileName
	 * keeps the first. Returns -100 if anything passed, 0 if not, 3 for a missing directory and 1
	 * on an exception.
	 */
	int getFiles()
	{
		int exitValue = 0;

		try
		{

			// / initialize all vars
			VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", "");
			// These are reset so that a run that finds nothing leaves empty values rather than the
			// previous run's values.
			VariableUtilities.setDynamicVariable(taskTitle + "::FileName", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::FolderPath", sourceDir);
			VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFileSize", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFileName", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", "");

			File sourceDirectory = new File(sourceDir);

			if (!sourceDirectory.isDirectory())
			{
				return 3; // does not exist/not a directory
			}

			// get directory
			fileList = sourceDirectory.listFiles();

			// Sort list
			new FileListSorter(fileList, sortType, sortOrder);

			// if debug, list all files in this dir to file
			if (Log.isDirListingDebug())
			{
				outputLocalDirList(fileList, sourceDir);
			}

			// ///// MAIN LOOP//////
			// get each individual file found in the local directory listing
			for (int i = 0; i < fileList.length; i++)
			{
				String fileName = fileList[i].getName();
				String localPath = fileList[i].getPath();
				long size = fileList[i].length();

				// Get date file was modified
				Date modified = new Date();
				// modifiedDate is a separate Calendar because the date checks shift it in place
				// with add.
				modified.setTime(fileList[i].lastModified());
				Calendar modifiedDate = Calendar.getInstance();
				modifiedDate.setTime(modified);

				// Get Date Now
				Calendar now = Calendar.getInstance();

				java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance();

				// check if this file name meets the Filter. Only Filter Pass files get a PASS
				// Date
				if (FilenameFilter.accept(fileName, fileFilter))
				{
					filePassFileName++;
					// Directories and other non-regular entries are counted above but never enter
					// passList.
					if (fileList[i].isFile())
					{
						// With the existence check on, every regular file that passes the name
						// filter qualifies.
						if (fileExistsCheck)
						{
							passList.add(fileList[i]);
							logResponseData(Messages.getString("FtpMonitorTask.fileFndMsg") + fileName);
							if (!firstFileEntered)
							{
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", fileName);
								firstFileEntered = true;
							}
							VariableUtilities.setDynamicVariable(taskTitle + "::FileName", fileName);
							VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", localPath);
							VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
							VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", df.format(modified));
							if (modifiedFiles.length() == 0)
							{
								modifiedFiles = "#" + fileName;
							}
							else
							{
								modifiedFiles = modifiedFiles + "^#" + fileName;
							}
							exitValue = -100;
						}

						if (fileLengthCheck)
						{
							if (fileLengthCrit.equals("VariablesTask.GREATER_THAN"))
							{
								// The comparison is strict: with a threshold of 2 KB, a 2048-byte
								// file passes neither GREATER_THAN nor LESS_THAN.
								if (size > fileLengthValue)
								{
									passList.add(fileList[i]);
									logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg") + fileName);
									if (!firstFileEntered)
									{
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", fileName);
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(taskTitle + "::FileName", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", localPath);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", df.format(modified));
									if (modifiedFiles.length() == 0)
									{
										modifiedFiles = "#" + fileName;
									}
									else
									{
										modifiedFiles = modifiedFiles + "^#" + fileName;
									}
									exitValue = -100;
								}
							}

							if (fileLengthCrit.equals("VariablesTask.LESS_THAN"))
							{
								if (size < fileLengthValue)
								{
									passList.add(fileList[i]);
									logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg") + fileName);
									if (!firstFileEntered)
									{
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", fileName);
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(taskTitle + "::FileName", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", localPath);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", df.format(modified));
									if (modifiedFiles.length() == 0)
									{
										modifiedFiles = "#" + fileName;
									}
									else
									{
										modifiedFiles = modifiedFiles + "^#" + fileName;
									}
									exitValue = -100;
								}
							}
						}

						if (fileDateCheck)
						{
							// An unrecognized unit falls back to minutes.
							int calendarField = Calendar.MINUTE;
							if (fileDateCrit2.equals("Schedule.MINUTE"))
							{
								calendarField = Calendar.MINUTE;
							}
							if (fileDateCrit2.equals("Schedule.HOUR"))
							{
								calendarField = Calendar.HOUR;
							}
							if (fileDateCrit2.equals("Schedule.DAY"))
							{
								calendarField = Calendar.DAY_OF_MONTH;
							}

							// Logic here is counter intuitive. If the file modified date is plus a
							// modifier date
							// and that resultant date is in the future.........
							if (fileDateCrit1.equals("VariablesTask.NEWER_THAN"))
							{
								// Example: a file modified at 10:00 with an amount of 30 minutes
								// gives 10:30. Checked at 10:20, that time is after now, so the
								// file counts as newer than 30 minutes.
								modifiedDate.add(calendarField, fileDateValue);

								if (modifiedDate.after(now))
								{
									passList.add(fileList[i]);
									logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg") + fileName);
									if (!firstFileEntered)
									{
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", fileName);
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(taskTitle + "::FileName", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", localPath);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", df.format(modified));
									if (modifiedFiles.length() == 0)
									{
										modifiedFiles = "#" + fileName;
									}
									else
									{
										modifiedFiles = modifiedFiles + "^#" + fileName;
									}
									exitValue = -100;
								}
							}

							// Logic here is counter intuitive. If the file modified date is plus a
							// modifier date
							// and that resultant date is in the past, it qualifies as being Older Than
							// .........
							if (fileDateCrit1.equals("VariablesTask.OLDER_THAN"))
							{
								modifiedDate.add(calendarField, fileDateValue);

								// Same shift as above: 10:00 plus 30 minutes is before now when
								// checked at 10:40, so the file counts as older.
								if (modifiedDate.before(now))
								{
									passList.add(fileList[i]);
									logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg") + fileName);
									if (!firstFileEntered)
									{
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", fileName);
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(taskTitle + "::FileName", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FilePath", localPath);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", df.format(modified));
									if (modifiedFiles.length() == 0)
									{
										modifiedFiles = "#" + fileName;
									}
									else
									{
										modifiedFiles = modifiedFiles + "^#" + fileName;
									}
									exitValue = -100;
								}
							}
						}
					}
				}
			}
			// Filenames and PassFileName are published only after the whole listing has been
			// checked.
			VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", modifiedFiles);
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFileName", Integer.toString(filePassFileName));
		}
		catch (Exception e)
		{
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}

		return exitValue;
	}

	/**
	 * Logs one line per entry with the name, the modification time, then either "[DIR]" or the
	 * size in bytes, joined with Paths.line. Output is capped at the first 100 entries, and an
	 * empty directory logs a single no-files message. Exceptions go only to Log.debug.
	 */
	void outputLocalDirList(File fileList[], String localDir)
	{
		try
		{
			int displayListings = 0;
			String listing = "", line = "", dateString = "";

			java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance();

			// Limit listing to only 100
			if (fileList.length > 100)
			{
				listing = Messages.getString("FtpTask.list50Msg") + localDir;
				displayListings = 100;
			}
			else
			{
				listing = Messages.getString("FtpTask.dirListMsg") + localDir;
				displayListings = fileList.length;
			}

			// If no files to display, display message for <root> dir
			if (displayListings == 0)
			{
				logResponseData(Messages.getString("FtpTask.noFilesMsg") + localDir);
				return;
			}

			// Get each file and directory for output to file
			for (int i = 0; i < displayListings; i++)
			{
				Date date = new Date(fileList[i].lastModified());
				dateString = df.format(date);
				line = fileList[i].getName() + "     " + dateString;

				if (fileList[i].isDirectory())
				{
					line = line + "     [DIR]";
				}
				else
				{
					line = line + "     " + fileList[i].length();
				}

				listing = listing + Paths.line + line;
			}

			// Display results to the console and log file
			logResponseData(listing);
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

}
