/*
 * Runs as a thread that logs on to an SFTP server through a saved profile, lists one remote
 * directory and decides whether any configured monitoring condition is met. The constructor stores
 * a parameter array, run hands it to sFtpMonitorTask, which fills the fields through loadTaskData
 * and then calls MonitorFiles to connect, resolve the directory, list and sort its entries, and
 * apply the directory-change, file-total and per-file existence, size and age checks. Results are
 * published as dynamic variables named "<taskTitle>::<name>", and a result of -100 means a
 * condition was met, which may start a follow-up task. A listing saved in an array variable lets
 * the directory-change check compare against an earlier run.
 */
package com.galbelor.engine.mods.sftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.ftp.jscape.FtpFileListSorter_jscape;
import com.galbelor.engine.mods.ftp.jscape.MyFileTransferListener;
import com.galbelor.engine.mods.var.ArrayVariable;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferException;
import com.jscape.filetransfer.FileTransferRemoteFile;
import com.jscape.inet.sftp.Sftp;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * This Class does the Actual Work of the SFTP Monitor Task.
 * This task monitors files at a remote address.
 */
public class SFtpMonitorTask_jscape extends Thread {

	/**
	 * Built in sFtpMonitorTask from the localized task type and the title; logResponseData puts it
	 * in front of every message.
	 */
	String header;
	String taskTitle;
	String taskType;
	String sourceDir;
	String fileFilter;
	String taskToRun;
	/**
	 * Holds matched names as "#name" joined by "^#", e.g. "#a.txt^#b.txt". checkIfModified and the
	 * per-file loop in MonitorFiles share it, and a file that passes several checks is appended
	 * once per check.
	 */
	String modifiedFiles = "";
	String modifiedFolders = "";
	String fileLengthCrit;
	String fileDateCrit1;
	String fileDateCrit2;
	String fileTotalsCrit;
	String detailedLogging = "false";

	int fileDateValue;
	int fileTotalsValue;
	/**
	 * Counts non-directory entries accepted by fileFilter; published as PassFileName.
	 */
	int filePassFileName = 0;

	String profile;
	String host;
	String port;
	String username;
	String password;
	String pvtKeyFile;
	String usePvtKey;
	/**
	 * Kept when par[17] is empty; passed with sortType to the listing sorter.
	 */
	String sortOrder = "VariablesTask.ASCENDING_ORDER";
	String sortType = "FileListSorter.SORT_BY_NAME";
	
	File taskLogFile;
	long sourceDate;

	/**
	 * Size limit in bytes: par[6] is read as kilobytes and multiplied by 1024, so "2.5" becomes
	 * 2560.
	 */
	float fileLengthValue;

	boolean dirChangeCheck;
	boolean fileExistsCheck;
	boolean fileLengthCheck;
	boolean fileDateCheck;
	boolean fileTotalsCheck;
	
	/**
	 * Once true, FirstFileFound keeps the first matching name while FileFound keeps being
	 * overwritten by later matches.
	 */
	boolean firstFileEntered = false;
	
	String[] par;

	// The exitCode returned by the task
	public int exitCode = 0;

	/**
	 * Set by logonToServer; MonitorFiles disconnects it in its finally block.
	 */
	private FileTransfer fileTransfer;
	/**
	 * The SFTP implementation behind fileTransfer, used only to read directory permissions.
	 */
	private Sftp sftp;

	/**
	 * Runs the SFTP Monitor Task
	 */
	@Override public void run() {
		// The result lands in the public exitCode, so callers read it after the thread has
		// finished.
		exitCode = sFtpMonitorTask(par);
	}

	/**
	 * Constructor
	 */
	public SFtpMonitorTask_jscape(String[] par) {
		this.par = par;
	}

	/**
	 * This is where the SFTP work is done
	 */
	int sFtpMonitorTask(String[] par) {
		// Exit codes: 0 no condition met, -100 condition met, 1 logon, setup or monitoring
		// failure, 100 bad parameters or an unexpected exception.
		try {
			usePvtKey = "false";
			dirChangeCheck = false;
			fileExistsCheck = false;
			fileLengthCheck = false;
			fileDateCheck = false;
			fileTotalsCheck = false;
			
			exitCode = 0;

			taskType = "TaskTypes.SFTP_MONITOR";
			taskTitle = par[0];
			header = Messages.getString(taskType) + " - " + taskTitle + " - ";
			
			// Each task writes to its own log file named after its title in the task logs folder.
			taskLogFile = new File (Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

			// Load the data from the Parameters Array
			if ((exitCode = loadTaskData(par)) == 100)
				return exitCode;

			// Returning early on a load failure above also keeps taskToRun from being used while
			// still unset; "All.none" or "none" means no follow-up task.
			exitCode = MonitorFiles();
			if (exitCode == -100 &&
					!(taskToRun.equalsIgnoreCase("All.none") || taskToRun
							.equalsIgnoreCase("none"))) {
				// There is a task to run so start it
				new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
			}
			return exitCode;
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}

	/**
	 * Sets the local variables to the values passed to the Task
	 */
	public int loadTaskData(String[] par) {
		try {
			// Parameter layout: 1 directory, 2 filter, 3 exists flag, 4 size flag, 5 size test, 6
			// size in KB, 7 age flag, 8 age test, 9 age amount, 10 age unit, 11 totals flag, 12
			// totals test, 13 totals value, 14 directory-change flag, 15 task to run, 16 profile,
			// 17 sort order, 18 sort type, 19 detailed logging. An array shorter than 20 throws
			// and yields 100.
			sourceDir = GetVariables.parseVariables(par[1]);
			fileFilter = GetVariables.parseVariables(par[2]);
			
			if (par[3].equals("true"))
				fileExistsCheck = true;
			else
				fileExistsCheck = false;

			if (par[4].equals("true"))
				fileLengthCheck = true;
			else
				fileLengthCheck = false;
			
			fileLengthCrit = par[5];
			// Empty leaves fileLengthValue at 0; a non-numeric value throws and the load returns
			// 100.
			if (par[6].length() > 0)
				fileLengthValue = (Float.parseFloat(par[6]) * 1024f);

			if (par[7].equals("true"))
				fileDateCheck = true;
			else
				fileDateCheck = false;
			
			fileDateCrit1 = par[8];
			if (par[9].length() > 0)
				fileDateValue = Integer.parseInt(par[9]);
			
			fileDateCrit2 = par[10];
			
			if (par[11].equals("true"))
				fileTotalsCheck = true;
			else
				fileTotalsCheck = false;
			
			fileTotalsCrit = par[12];
			if (par[13].length() > 0)
				fileTotalsValue = Integer.parseInt(par[13]);

			// There is no else because sFtpMonitorTask already set dirChangeCheck to false before
			// loading.
			if (par[14].equals("true"))
				dirChangeCheck = true;
			
			taskToRun = par[15];
			profile = GetVariables.parseVariables(par[16]);
			
			if (par[17].length() > 0)
				sortOrder = par[17];
			if (par[18].length() > 0)
				sortType = par[18];
			detailedLogging = par[19];
			
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}

	/**
	 * This outputs a message to the screen with a title header and to the
	 * implementation log.
	 * 
	 * @param message
	 *            This is the actual message to output
	 */
	public void logResponseData(String message) {
		// Each message goes both to the general output log and to this task's own log file.
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	/**
	 * This logs on to the Sftp Server
	 */
	public boolean logonToServer() {
		try {
			SSH2Connect_jscape con = new SSH2Connect_jscape();
			// Only the exact string "true" attaches a listener that writes transfer events to the
			// task log.
			if (detailedLogging.equals("true")) {
				fileTransfer = con.connect(profile, taskLogFile, header,
						new MyFileTransferListener(taskLogFile, header), false);
			} else {
				fileTransfer = con.connect(profile, taskLogFile, header, null, false);
			}
			// A null connection means the profile could not be used to log on.
			if (fileTransfer == null) {
				exitCode = 1;
				return false;
			}
			// The cast requires the profile to yield an Sftp implementation; anything else throws
			// and is reported as exit code 1.
			sftp = (Sftp)fileTransfer.getImplementation();
			
			return true;
		} catch (Exception e) {
			Log.debug(e);
			exitCode = 1;
			return false;
		}
	}

	/**
	 * This gets information about the SFtp Server
	 */
	public boolean setupClient() {
		try {
			// The server's current directory right after logon becomes the source when none was
			// configured.
			String defaultDir = fileTransfer.getDir();
			logResponseData(Messages.getString("SFtpTask.defDirMsg")
					+ defaultDir);

			// Need to work out proper directory
			if (sourceDir.length() == 0) {
				sourceDir = defaultDir;
			}

			logResponseData(Messages.getString("SFtpTask.verPermMsg")
					+ sourceDir);

			logResponseData(Messages.getString("SFtpTask.dirMsg") + sourceDir
					+ Messages.getString("SFtpTask.permMsg")
					+ sftp.getFilePermissions(sourceDir));
			
			return true;
		} catch (FileTransferException e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
		exitCode = 1;
		return false;
	}

	/**
	 * This does the actual work that the task is intended to do
	 */
	public int MonitorFiles() {
		// Stays 0 unless a total or per-file check matches, then becomes -100.
		int exitValue = 0;

		try {
			// <<< SEEDING VARIABLES >>>
			VariableUtilities.setDynamicVariable(taskTitle + "::SourceDir", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::DirChanged", "false");
			VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFileName", "");
			VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(taskTitle + "::SubfolderNames", "");
			
			// Make Connection to SFTP Server
			if (!logonToServer()) {
				// logonToServer has already logged its own failure.
				exitCode = 1;
				return exitCode;
			}

			// Get Server Config and sets up sourceDir
			if (!setupClient()) {
				return exitCode;
			}
						
			// setupClient has already filled an empty sourceDir, so this fallback repeats the same
			// rule.
			String defaultDir = fileTransfer.getDir();
			
			if (sourceDir.length() == 0) {
				sourceDir = defaultDir;
			}
			
			FileTransferRemoteFile[] fileList = SFtpUtilities_jscape.getRemoteDirList(fileTransfer, sourceDir);
	        // The sorter receives the sort type and order from par[18] and par[17]; the instance
	        // itself is not kept.
	        new FtpFileListSorter_jscape(fileList, sortType, sortOrder); 
	        
			VariableUtilities.setDynamicVariable(taskTitle + "::SourceDir", sourceDir);
			if (Log.isDirListingDebug()) {
				String listing = SFtpUtilities_jscape.outputRemoteDirList(fileList, sourceDir);
				logResponseData(listing);
			}
			
			// A detected change returns -100 at once, skipping the totals and per-file checks; the
			// finally block still disconnects.
			if(dirChangeCheck) {
				if (checkIfModified(fileList, sourceDir)) {
					// Modification has occured
					logResponseData(Messages.getString("FtpMonitorTask.dirChangeDetectedMsg"));
					VariableUtilities.setDynamicVariable(taskTitle + "::DirChanged", "true");
					return -100;
				} else {
					logResponseData(Messages.getString("FtpMonitorTask.noDirChangeDetectedMsg"));
				}
			}
						
			// Only entries that are not directories are counted; the filename filter is not
			// applied to this total.
			int totalFiles = 0;
			for (int i=0; i<fileList.length; i++) {
				if(!fileList[i].isDirectory()) {
					totalFiles++;
				}
			}
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(totalFiles));
			if (fileTotalsCheck) {
				// Comparisons are strict: with a limit of 5, exactly 5 files matches neither
				// GREATER_THAN nor LESS_THAN.
				if (fileTotalsCrit.equals("VariablesTask.GREATER_THAN") && totalFiles > fileTotalsValue) {
					logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles));
					exitValue = -100;
				}
				if (fileTotalsCrit.equals("VariablesTask.LESS_THAN") && totalFiles < fileTotalsValue) {
					logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles));
					exitValue = -100;
				}
			}
			
			for (int i=0; i<fileList.length; i++) {
				if (!fileList[i].isDirectory()) {
					String fileName = fileList[i].getFilename();
					long modDate  = fileList[i].getFileDate().getTime();
					long size = fileList[i].getFilesize();
					
					Date modified = new Date(modDate);
					Calendar modifiedDate = Calendar.getInstance();
					modifiedDate.setTime(modified);
					// "now" is taken per file, so later files are compared against a slightly
					// later time.
					Calendar now = Calendar.getInstance();
	
					// Only entries that pass the filename filter are tested for existence, size
					// and age.
					if(FilenameFilter.accept(fileName, fileFilter)) {
						filePassFileName++;
						// The existence check matches every filtered file, so any match makes the
						// run report -100.
						if(fileExistsCheck) {
							logResponseData(Messages.getString("FtpMonitorTask.fileFndMsg") + fileName);
							if (!firstFileEntered) {
								// FirstFileFound should be first file found and will not be overwritten by further file found matches
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", fileName);
								firstFileEntered = true;
							}
							// Data for last file found will be in FileFound
							VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", fileName);
							VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
							VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", modified.toString());
							// A fuller list of modified files will be in FileNames
							if (modifiedFiles.length() == 0) {
								modifiedFiles = "#" + fileName;
							} else {
								modifiedFiles += "^#" + fileName;
							}
							exitValue = -100;
						}
						
						if(fileLengthCheck) {
							// Size in bytes is compared with the kilobyte limit times 1024, e.g.
							// 3000 bytes is greater than a 2.5 KB limit of 2560.
							if (fileLengthCrit.equals("VariablesTask.GREATER_THAN") && size > fileLengthValue) { 
								logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg") + fileName);
								if (!firstFileEntered) {
									VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", fileName);
									firstFileEntered = true;
								}
								VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", fileName);
								VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
								VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", modified.toString());
								if (modifiedFiles.length() == 0) {
									modifiedFiles = "#" + fileName;
								} else {
									modifiedFiles += "^#" + fileName;
								}
								exitValue = -100;
							}
							if (fileLengthCrit.equals("VariablesTask.LESS_THAN") && size < fileLengthValue) {
								logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg") + fileName);
								if (!firstFileEntered) {
									VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", fileName);
									firstFileEntered = true;
								}
								VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", fileName);
								VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
								VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", modified.toString());
								if (modifiedFiles.length() == 0) {
									modifiedFiles = "#" + fileName;
								} else {
									modifiedFiles += "^#" + fileName;
								}
								exitValue = -100;
							}
						}
	
						if (fileDateCheck) {
							// Defaults to minutes when the unit is unrecognised; adding to
							// Calendar.HOUR advances the time by whole hours.
							int calendarField = Calendar.MINUTE;
							if (fileDateCrit2.equals("Schedule.MINUTE")) calendarField = Calendar.MINUTE;
							if (fileDateCrit2.equals("Schedule.HOUR")) calendarField = Calendar.HOUR;
							if (fileDateCrit2.equals("Schedule.DAY")) calendarField = Calendar.DATE;
							// Adds N units to the modification time; if that is still after now,
							// the file changed within the last N units, e.g. modified 10:00, N =
							// 30 minutes, now 10:20 gives 10:30, after 10:20, so it matches.
							if (fileDateCrit1.equals("VariablesTask.NEWER_THAN")) {
								modifiedDate.add(calendarField, fileDateValue);
								if (modifiedDate.after(now)) { 
									logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg") + fileName);
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", fileName);
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", modified.toString());
									if (modifiedFiles.length() == 0) {
										modifiedFiles = "#" + fileName;
									} else {
										modifiedFiles += "^#" + fileName;
									}
									exitValue = -100;
								}
							}
							// Same shift as NEWER_THAN but the file matches when the shifted time
							// is before now, e.g. modified 09:00, N = 30 minutes, now 10:20 gives
							// 09:30, so it is older than 30 minutes.
							if (fileDateCrit1.equals("VariablesTask.OLDER_THAN")) {
								modifiedDate.add(calendarField, fileDateValue);
								if (modifiedDate.before(now)) { 
									logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg") + fileName);
									if (!firstFileEntered) {
										VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", fileName);
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", fileName);
									VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", modified.toString());
									if (modifiedFiles.length() == 0) {
										modifiedFiles = "#" + fileName;
									} else {
										modifiedFiles += "^#" + fileName;
									}
									exitValue = -100;
								}
							}
						}
					}     
				} 
			}
			// With no matches, Filenames keeps its seeded "No_FILE_FOUND".
			if (modifiedFiles.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", modifiedFiles);
			}

			VariableUtilities.setDynamicVariable(taskTitle + "::PassFileName", Integer.toString(filePassFileName));
			return exitValue;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		} finally {
			// Runs on every exit path, including the early -100 return for a directory change;
			// disconnect errors are only logged.
			try {
				if (fileTransfer != null && fileTransfer.isConnected())
					fileTransfer.disconnect();
			} catch (Exception e) {
				Log.debug(e);
			}
		}
	}

	/**
	 * Compares the listing with the saved array, whose rows are read from index 1 and whose
	 * columns 2 and 4 hold the modification time and the filename. The first run has no saved
	 * rows, so every entry counts as new and the directory is reported as modified. Names of
	 * changed files and folders go into Filenames and SubfolderNames.
	 */
	boolean checkIfModified(FileTransferRemoteFile[] fileList, String sourceDir) {
		boolean modified = false;
		try {
			String arrayVariableName = "ARRAY--" + taskTitle + "--directoryListing";
			ArrayVariable av = new ArrayVariable(arrayVariableName);
			int count = fileList.length;
			int countOld = av.getRowCount();
			// A different count marks a change, but the loop below still runs to collect names;
			// removed entries are never named.
			if (count != countOld) {
				// file/folder added or removed
				modified = true;
				logResponseData("Current amount of Files and SubFolders: " + Integer.toString(count) 
						+ " . Previous amount of Files and SubFolders: " + Integer.toString(countOld));
			}
			
			for (int i=0; i<count; i++) {
				String filename = fileList[i].getFilename();
				// Modification times are compared as millisecond strings, so any difference, even
				// one millisecond, counts as a change.
				String modDate = Long.toString(fileList[i].getFileDate().getTime());
				String objType = "file";
				if (fileList[i].isDirectory()) {
					objType = "subfolder";
				}
				// A link is labelled "link" in the log even if it is also a directory.
				if (fileList[i].isLink()) {
					objType = "link";
				}
				boolean fileFound = false;
				// Each current entry is searched for by name through the whole saved listing.
				for (int j=1; j<=countOld; j++) {
					String filenameOld = av.getValueAt(j, 4);
					if (filename.equals(filenameOld)) {
						// file in both lists, check date
						fileFound = true;
						String modDateOld = av.getValueAt(j, 2);
						if (!modDate.equals(modDateOld)) {
							// file modified
							modified = true;
							logResponseData("Modified: " + filename + " . New Timestamp =" + new Date(Long.parseLong(modDate)).toString() + 
									" . Old Timestamp =" + new Date(Long.parseLong(modDateOld)).toString());
							// Changed directories are recorded only in modifiedFolders; other
							// entries also update FirstFileFound and FileFound.
							if (fileList[i].isDirectory()) {
								if (modifiedFolders.length() == 0) {
									modifiedFolders = "#" + filename;
								} else {
									modifiedFolders += "^#" + filename;
								}
							} else {
								if (!firstFileEntered) {
									VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", filename);
									firstFileEntered = true;
								}
								VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", filename);
								if (modifiedFiles.length() == 0) {
									modifiedFiles = "#" + filename;
								} else {
									modifiedFiles += "^#" + filename;
								}
							}
						}
					}	
				}
				if (!fileFound) {
					// file not in old list
					modified = true;
					logResponseData("New " + objType + " found: " + filename);
					if (fileList[i].isDirectory()) {
						if (modifiedFolders.length() == 0) {
							modifiedFolders = "#" + filename;
						} else {
							modifiedFolders += "^#" + filename;
						}
					} else {
						if (!firstFileEntered) {
							VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", filename);
							firstFileEntered = true;
						}
						VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", filename);
						if (modifiedFiles.length() == 0) {
							modifiedFiles = "#" + filename;
						} else {
							modifiedFiles += "^#" + filename;
						}
					}
				}			
			}
	
			// The new listing is saved only when something changed, so a run without changes keeps
			// the earlier listing for the next comparison.
			if (modified) {
				writeNewDirectoryListVariable(fileList, arrayVariableName);	
				if (modifiedFiles.length() > 0) {
					VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", modifiedFiles);
				}
				if (modifiedFolders.length() > 0) {
					VariableUtilities.setDynamicVariable(taskTitle + "::SubfolderNames", modifiedFolders);
				}
			} else {
				logResponseData("No change detected in directory since last run");				
			}
			return modified;
		} catch (Exception e) {
			Log.debug(e);
			// After an exception, whatever was found so far is returned and no new listing is
			// saved.
			return modified;
		}
	}

	/**
	 * Replaces the saved array with one row per entry: type, modification time in milliseconds,
	 * size, filename. That column order is what checkIfModified reads back through columns 2 and
	 * 4. If clearing fails, the error is logged and the rows are still added.
	 */
	private void writeNewDirectoryListVariable(
			FileTransferRemoteFile[] fileList, String arrayVariableName) {
		ArrayVariable av = new ArrayVariable(arrayVariableName);
		if (!av.clearArray()) {
			logResponseData("ERROR: failed to clear previously saved directly listing");
		}
		int count = fileList.length;
		for (int i=0; i<count; i++) {
			// Entries are typed "f" for file, "d" for directory and "l" for link; the directory
			// test comes first, so a linked directory is stored as "d".
			String type = "f";
			if (fileList[i].isDirectory()) {
				type = "d";
			} else if (fileList[i].isLink()) {
				type = "l";
			}
			String filename = fileList[i].getFilename();
			String modDate = Long.toString(fileList[i].getFileDate().getTime());
			String size = Long.toString(fileList[i].getFilesize());
			av.addRow(new String[] {
					type,
					modDate,
					size,
					filename
			});
		}
	}

}
