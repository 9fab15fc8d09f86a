/*
 * Runs one remote directory monitor as a thread. It reads twenty positional parameters, connects
 * through an FTP profile with Chilkat's CkFtp2, lists the working directory, and tests that
 * listing against the configured criteria: directory change, total file count, file existence,
 * size and age. Results are published as dynamic variables named "<taskTitle>::...". Messages go
 * to both the console and the task log. ftpMonitorTask must call loadTaskData before MonitorFiles,
 * because MonitorFiles reads the fields that loadTaskData fills. A result of -100 from
 * MonitorFiles launches the follow-up task. Directory change detection compares the listing
 * against one saved in an array variable by the previous run.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.chilkatsoft.CkDateTime;
import com.chilkatsoft.CkFtp2;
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

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

/**
 * run passes the constructor's array to ftpMonitorTask, and the outcome is left in the public
 * exitCode for the caller to read once the thread ends. The criteria fields hold message keys such
 * as "VariablesTask.GREATER_THAN", which are compared as exact strings.
 */
public class FtpMonitorTask_jscape extends Thread {

	String profile;
	String header;
	String taskTitle;
	String taskType;
	String sourceDir;
	String fileFilter;
	String taskToRun;
	/**
	 * Accumulates matched file names in the form "#a^#b^#c", and is published as ::Filenames when
	 * non-empty.
	 */
	String modifiedFiles = "";
	String modifiedFolders = "";
	String detailedLogging = "false";
	String fileLengthCrit;
	String fileDateCrit1;
	String fileDateCrit2;
	String fileTotalsCrit;
	/**
	 * Defaults used when par[17] or par[18] is empty.
	 */
	String sortOrder = "VariablesTask.ASCENDING_ORDER";
	String sortType = "FileListSorter.SORT_BY_NAME";

	/**
	 * Set to 1 on each exception path, alongside the numeric return code.
	 */
	int errorFlag;
	/**
	 * Set to 1 whenever logResponseData emits a message.
	 */
	int inputFlag;
	int fileDateValue;
	int fileTotalsValue;
	/**
	 * Counts every file whose name passes the filter, whether or not any criterion matched, and is
	 * published as ::PassFileName.
	 */
	int filePassFileName=0;

	File taskLogFile;

	long sourceDate;

	/**
	 * Size threshold in bytes, after loadTaskData multiplies the kilobyte value by 1024; for
	 * example "1.5" becomes 1536.
	 */
	float fileLengthValue;

	boolean dirChangeCheck;
	boolean fileExistsCheck;
	boolean fileLengthCheck;
	boolean fileDateCheck;
	boolean fileTotalsCheck;
	/**
	 * Keeps ::FirstFileFound at the first name that any check matches in a run; later matches only
	 * update ::FileFound.
	 */
	boolean firstFileEntered=false;
	
	String par[];
	/**
	 * Properties file read and written only by checkIfModifiedOld.
	 */
	final String propFile = Paths.SETTINGS_FOLDER + File.separator + "remMonitors.jsd";

	/**
	 * Connection assigned in MonitorFiles; outputRemoteDirList uses it while it is still
	 * connected, before the finally block disconnects it.
	 */
	CkFtp2 ftp;
	public int exitCode = 0;

	@Override
	public void run() {
		ftpMonitorTask(par);
	}
	
	/**
	 * Only stores the array; nothing is parsed until the thread runs.
	 */
	public FtpMonitorTask_jscape(String[] par) {
		this.par = par;
	}
	/*****************************************************************
	 * Method: ftpMonitorTask
	 * Description: Controlling method for the FTP Monitor task.
	 * 
	 * @param String[] absolutely need to obey the order of parameters
	 * @return 0 - no event
	 *         -100 - event passes
	 *         100 - error
	 *         other values - result of the monitoring / connection attempt
	 * 
	 ****************************************************************/
	int ftpMonitorTask(String[] par) {
		try {
			// All per-run state is reset, because the same instance may run repeatedly.
			// modifiedFolders, filePassFileName and firstFileEntered are reset here as well, so
			// nothing carries over between calls.
			this.modifiedFolders = "";
			this.filePassFileName = 0;
			this.firstFileEntered = false;
			this.dirChangeCheck = false;
			this.fileExistsCheck = false;
			this.fileLengthCheck = false;
			this.fileDateCheck = false;
			this.fileTotalsCheck = false;
			this.modifiedFiles = "";
			this.errorFlag = 0;
			this.inputFlag = 0;
			this.exitCode = 0;
			// taskType and taskTitle form the header that logResponseData puts in front of every
			// message.
			this.taskType = Messages.getString("TaskTypes.FTP_MONITOR-J");
			this.taskTitle = par[0];
			this.header = this.taskType + " - " + this.taskTitle + " - ";
			// The per-task log is a file named after the task title inside the task logs folder.
			this.taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + this.taskTitle);
			this.exitCode = loadTaskData(par);
			
			// 100 means a parameter failed to parse, so no connection is attempted.
			if (this.exitCode == 100)
				return this.exitCode;

			this.exitCode = MonitorFiles();

			// Only -100 launches the follow-up task; other codes (0 no event, 1 exception, 4
			// directory change failure, or the connector's code) are just returned.
			if (this.exitCode == -100) {
				// The values "none" and "All.none" both mean no follow-up task is configured.
				if ((!taskToRun.equalsIgnoreCase("All.none")) && (!taskToRun.equalsIgnoreCase("none"))) {
					new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
				}
			}
			return this.exitCode;
		} catch (Exception e) {
			this.errorFlag = 1;
			Log.debug(e);
			return 100;
		}
	}
	/*****************************************************************
	 * Method: loadTaskData
	 * Description: Loads tasks parameters for the FTP Monitor task.
	 *              Is dependent on the order of elements in the array par.
	 * 
	 * @param String[].
	 * 
	 * @return int
	 * 
	 ****************************************************************/
	public int loadTaskData(final String[] par) {
		try {
			// Indices are fixed: 1 directory, 2 filter, 3 to 6 existence and size, 7 to 10 age, 11
			// to 13 totals, 14 directory change, 15 follow-up task, 16 profile, 17 and 18 sorting,
			// 19 detailed logging. Only the directory, filter and profile have variables expanded.
			this.sourceDir = GetVariables.parseVariables(par[1]);
			this.fileFilter = GetVariables.parseVariables(par[2]);

			// Flags are only ever set to true here; ftpMonitorTask has already reset them to
			// false.
			if (par[3].equals("true"))
				this.fileExistsCheck = true;
			if (par[4].equals("true"))
				this.fileLengthCheck = true;
			this.fileLengthCrit = par[5];
			// An empty string leaves the numeric field as it was (0 on a fresh instance), while
			// text that is not a number throws and makes the method return 100.
			if (par[6].length() > 0)
				this.fileLengthValue = Float.parseFloat(par[6]) * 1024; // convert to bytes
			if (par[7].equals("true"))
				this.fileDateCheck = true;
			this.fileDateCrit1 = par[8];
			if (par[9].length() > 0)
				this.fileDateValue = Integer.parseInt(par[9]);
			this.fileDateCrit2 = par[10];
			if (par[11].equals("true"))
				this.fileTotalsCheck = true;
			this.fileTotalsCrit = par[12];
			if (par[13].length() > 0)
				this.fileTotalsValue = Integer.parseInt(par[13]);
			if (par[14].equals("true"))
				this.dirChangeCheck = true;
			this.taskToRun = par[15];
			this.profile = GetVariables.parseVariables(par[16]);
			if (par[17].length() > 0)
				this.sortOrder = par[17];
			if (par[18].length() > 0)
				this.sortType = par[18];	
			// Only the exact value "true" turns on the protocol listener in MonitorFiles.
			this.detailedLogging = par[19];
			return 0;
		} catch (Exception e) {
			this.errorFlag = 1;
			Log.debug(e);
			return 100;
		}
	}
	/*****************************************************************
	 * Method: logResponseData
	 * Description: logs a message to console and task log.
	 * 
	 * @parm String return message
	 * 
	 * @return none
	 * 
	 ****************************************************************/
	void logResponseData(String message) {
		this.inputFlag = 1;
		message = this.header + message;

		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	/**
	 * Returns -100 when the event passes, 0 when nothing matched, 4 when the remote directory
	 * cannot be entered, 1 on an exception, or the connector's own code when connecting fails. A
	 * detected directory change returns at once and skips the other checks. The totals check can
	 * also return early. The per-file checks keep going so that every match is recorded.
	 */
	int MonitorFiles() {

		int exitValue = 0;

		try {

			// Every published variable is reset first, so values from a previous run never
			// survive; "No_FILE_FOUND" and "No_FOLDER_CHANGE_FOUND" mark that nothing matched.
			VariableUtilities.setDynamicVariable(this.taskTitle + "::FolderPath", this.sourceDir);
			VariableUtilities.setDynamicVariable(this.taskTitle + "::SourceDir", "");
			VariableUtilities.setDynamicVariable(this.taskTitle + "::DirChanged", "false");
			VariableUtilities.setDynamicVariable(this.taskTitle + "::FirstFileFound", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(this.taskTitle + "::FileFound", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(this.taskTitle + "::TotalFiles", "");
			VariableUtilities.setDynamicVariable(this.taskTitle + "::FileSize", "");
			VariableUtilities.setDynamicVariable(this.taskTitle + "::FileDate", "");
			VariableUtilities.setDynamicVariable(this.taskTitle + "::PassFileName", "");
			VariableUtilities.setDynamicVariable(this.taskTitle + "::Filenames", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(this.taskTitle + "::SubfolderNames", "No_FOLDER_CHANGE_FOUND");

			FtpConnect_jscape c = new FtpConnect_jscape();
			
			// A listener that writes protocol traffic to the task log is attached only with
			// detailed logging.
			if(detailedLogging.equals("true"))	{
				ftp = c.connect(this.profile, this.taskLogFile, this.header, new MyFtpListener(this.taskLogFile, this.header), false);
			} else {
				ftp = c.connect(this.profile, this.taskLogFile, this.header, null, false);
			}
			// A null connection means connecting failed; the connector's message and code are
			// reported, and the finally block skips the disconnect because ftp is null.
			if (ftp == null) {
				logResponseData(c.getMessage());
				return c.getCode();
			}
			
			// With an empty source directory the listing uses whatever directory the login lands
			// in.
			if (sourceDir.length() > 0) {
 				boolean success = ftp.ChangeRemoteDir(sourceDir);
				if (!success)	{
					logResponseData(ftp.lastErrorText());
					ftp.Disconnect();
					this.exitCode = 4;
					return 4;
				}
			}
			
			// The server's actual working directory replaces the configured text, and it is used
			// for the listing, for the change-directory before each file lookup, and in log
			// messages.
			this.sourceDir = new FtpUtilities_jscape().getWorkingDirectory(ftp);

			// List all files and folders in the specified directory
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
			// The listing style comes from the "<profile>_listStyle" property and falls back to
			// the full listing when it is absent.
			String listStyle = props.getProperty(this.profile + "_listStyle", FtpDirectoryListParser.FULL_LISTING);
			listStyle	= listStyle.trim();
			ChilkatFtpFile[] fileList = new FtpDirectoryListParser_jscape(ftp, this.sourceDir, listStyle).getFileList();
				

			// The sorter object is not kept; whatever order fileList has afterwards decides which
			// match becomes ::FirstFileFound and the order of names in ::Filenames.
			new FtpFileListSorter_jscape(fileList, sortType, sortOrder);

			if(Log.isDirListingDebug())
				outputRemoteDirList(fileList, this.sourceDir);

			// Only runs when par[14] was "true"; when no change is found, the totals and per-file
			// checks still run.
			if (this.dirChangeCheck) {
				if (checkIfModified(fileList, this.sourceDir)) {
					logResponseData(Messages.getString("FtpMonitorTask.dirChangeDetectedMsg"));
					VariableUtilities.setDynamicVariable(this.taskTitle + "::DirChanged", "true");

					return -100; // event passes
				} else {
					logResponseData(Messages.getString("FtpMonitorTask.noDirChangeDetectedMsg"));
				}
			}

			// Counts every entry that is not a directory, so links are counted as files.
			if (this.fileTotalsCheck) {

				int totalFiles = 0;

				for (int i = 0; i < fileList.length; i++) {
					if (!fileList[i].isDirectory()) {
						totalFiles++;
					}
				}
				VariableUtilities.setDynamicVariable(this.taskTitle + "::TotalFiles", Integer.toString(totalFiles));

				// Both comparisons are strict; with a value of 5 and exactly 5 files, neither
				// GREATER_THAN nor LESS_THAN passes.
				if (this.fileTotalsCrit.equals("VariablesTask.GREATER_THAN")) {
					if (totalFiles > this.fileTotalsValue) {
						logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles));
						return -100; // event passes
					}
				}
				if (this.fileTotalsCrit.equals("VariablesTask.LESS_THAN")) {
					if (totalFiles < this.fileTotalsValue) {
						logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles));
						return -100; // event passes
					}
				}
			}

			// Each criterion below appends to the list on its own, so a file that passes both the
			// existence and the size check appears twice in ::Filenames.
			for (int i = 0; i < fileList.length; i++) {
				if (!fileList[i].isDirectory()) {
					long size = 0;
					String fileName = fileList[i].getFilename();
					size = fileList[i].getSize();
					// Re-entering sourceDir before each lookup lets GetLastModDtByName resolve the
					// bare file name in the monitored directory.
					ftp.ChangeRemoteDir(this.sourceDir);
					// The server is asked for the modification time of every file, including files
					// the name filter then rejects, because the query runs before the filter test.
					CkDateTime modified = ftp.GetLastModDtByName(fileName);
					// The Unix time from GetAsUnixTime64 is in seconds; Date takes milliseconds.
					long time = modified.GetAsUnixTime64(false); 
					Calendar modifiedDate = Calendar.getInstance();
					modifiedDate.setTime(new Date(time * 1000L));
					Calendar now = Calendar.getInstance();

					if (FilenameFilter.accept(fileName, this.fileFilter)) {
						
						filePassFileName++;
						
						// The existence check passes for every file that matched the filter.
						if (this.fileExistsCheck) {
							
							logResponseData(Messages.getString("FtpMonitorTask.fileFndMsg") + fileName);
							if(!firstFileEntered)	{
								VariableUtilities.setDynamicVariable(this.taskTitle + "::FirstFileFound", fileName);
								firstFileEntered = true;
							}
							VariableUtilities.setDynamicVariable(this.taskTitle + "::FileFound", fileName);
							VariableUtilities.setDynamicVariable(this.taskTitle + "::FileSize", Long.toString(size));
							VariableUtilities.setDynamicVariable(this.taskTitle + "::FileDate", modified.toString());
							
							if (this.modifiedFiles.length() == 0) {
								this.modifiedFiles = "#" + fileName;
							} else {
								this.modifiedFiles += "^#" + fileName;
							}
							// exitValue is only set, never returned here, so the loop keeps
							// recording every other matching file.
							exitValue = -100; // event passes
						}
						// size is in bytes against a threshold in bytes; for example par[6]="2"
						// gives 2048, and a 3000-byte file passes GREATER_THAN.
						if (this.fileLengthCheck) {
							if (this.fileLengthCrit.equals("VariablesTask.GREATER_THAN")) {
								if (size > this.fileLengthValue) {
									logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg") + fileName);
									if(!firstFileEntered)	{
										VariableUtilities.setDynamicVariable(this.taskTitle + "::FirstFileFound", fileName);
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(this.taskTitle + "::FileFound", fileName);								
									VariableUtilities.setDynamicVariable(this.taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(this.taskTitle + "::FileDate", modified.toString());
									if (this.modifiedFiles.length() == 0) {
										this.modifiedFiles = "#" + fileName;
									} else {
										this.modifiedFiles += "^#" + fileName;
									}
									exitValue = -100; // event passes
								}
							}
							if (this.fileLengthCrit.equals("VariablesTask.LESS_THAN")) {
								if (size < this.fileLengthValue) {
									logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg") + fileName);
									if(!firstFileEntered)	{
										VariableUtilities.setDynamicVariable(this.taskTitle + "::FirstFileFound", fileName);
										firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(this.taskTitle + "::FileFound", fileName);								
									VariableUtilities.setDynamicVariable(this.taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(this.taskTitle + "::FileDate", modified.toString());			
									if (this.modifiedFiles.length() == 0) {
										this.modifiedFiles = "#" + fileName;
									} else {
										this.modifiedFiles += "^#" + fileName;
									}
									exitValue = -100; // event passes
								}
							}
						}
						if (this.fileDateCheck) {
							// The unit defaults to minutes when par[10] matches none of the three
							// keys.
							int calendarField = Calendar.MINUTE;
							if (this.fileDateCrit2.equals("Schedule.MINUTE")) {
								calendarField = Calendar.MINUTE;
							}
							if (this.fileDateCrit2.equals("Schedule.HOUR")) {
								calendarField = Calendar.HOUR;
							}
							if (this.fileDateCrit2.equals("Schedule.DAY")) {
								calendarField = Calendar.DATE;
							}
							// NEWER_THAN passes when the modification time plus the value is still
							// in the future; for example, modified at 12:00 with a value of 10
							// minutes, checked at 12:05, gives 12:10, so the file passes.
							if (this.fileDateCrit1.equals("VariablesTask.NEWER_THAN")) {
								modifiedDate.add(calendarField, this.fileDateValue);
								if (modifiedDate.after(now)) {
									logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg") + fileName);									
									if(!firstFileEntered)	{
										VariableUtilities.setDynamicVariable(this.taskTitle + "::FirstFileFound", fileName);
										firstFileEntered = true;
									}	
									VariableUtilities.setDynamicVariable(this.taskTitle + "::FileFound", fileName);								
									VariableUtilities.setDynamicVariable(this.taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(this.taskTitle + "::FileDate", modified.toString());
									if (this.modifiedFiles.length() == 0) {
										this.modifiedFiles = "#" + fileName;
									} else {
										this.modifiedFiles += "^#" + fileName;
									}
									exitValue = -100; // event passes
								}
							}
							// OLDER_THAN passes when the modification time plus the value is
							// already past; for example, modified at 11:00 with a value of 30
							// minutes, checked at 12:00, gives 11:30, so the file passes.
							if (this.fileDateCrit1.equals("VariablesTask.OLDER_THAN")) {
								modifiedDate.add(calendarField, this.fileDateValue);
								if (modifiedDate.before(now)) {
									logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg") + fileName);
									if(!firstFileEntered)	{
										VariableUtilities.setDynamicVariable(this.taskTitle + "::FirstFileFound", fileName);
										firstFileEntered = true;
									}									
									VariableUtilities.setDynamicVariable(this.taskTitle + "::FileFound", fileName);								
									VariableUtilities.setDynamicVariable(this.taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(this.taskTitle + "::FileDate", modified.toString());
									if (this.modifiedFiles.length() == 0) {
										this.modifiedFiles = "#" + fileName;
									} else {
										this.modifiedFiles += "^#" + fileName;
									}
									exitValue = -100; // event passes
								}
							}
						}
					}
				}
			}
			// When nothing matched, ::Filenames keeps the "No_FILE_FOUND" value set at the start.
			if (this.modifiedFiles.length() > 0)
				VariableUtilities.setDynamicVariable(this.taskTitle + "::Filenames", this.modifiedFiles);
			VariableUtilities.setDynamicVariable(this.taskTitle + "::PassFileName",Integer.toString(this.filePassFileName));			
			return exitValue;
		} catch (Exception e) {
			this.errorFlag = 1;
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		} finally {
			// Runs on every return path, including the early -100 returns, and disconnects
			// whenever the connection is still up.
			if(ftp != null && ftp.get_IsConnected())
				ftp.Disconnect();
		}
	}

	/*****************************************************************
	 * Method: checkIfModified
	 * 
	 * Stores the directory listing to an array variable, one row per entry:
	 * {type f/d/l}, {timestamp}, {filesize in bytes}, {filename}
	 * 
	 * Description: Check if there is a change in the remote
	 *              directory listings since last run
	 * 
	 * @parm ChilkatFtpFile[] fileList
	 * @parm String sourceDir
	 * 
	 * @return boolean modified
	 * 
	 ****************************************************************/
	boolean checkIfModified(ChilkatFtpFile[] fileList, String sourceDir) {

		// Becomes true when the entry count differs, when a name's timestamp text differs, or when
		// a name is new. On an exception, whatever was found so far is returned.
		boolean modified = false;
		
		try	{
			// Retrieve the array variable that should have the last saved copy of the
			// remote directory listing
			String arrayVariableName = "ARRAY--" + this.taskTitle + "--directoryListing";
			
			// This array variable keeps the listing between runs; on the first run it has no rows,
			// so every entry counts as new and the result is true.
			ArrayVariable av = new ArrayVariable(arrayVariableName);
			
			int count = fileList.length;
			int countOld	= av.getRowCount();

			
			// The loop below only visits current entries, so deletions show up only here; for
			// example, 5 saved rows and 4 current entries mark the directory changed even if those
			// 4 are unchanged.
			if(count != countOld)	{
				modified = true;
				logResponseData("Current amount of Files and SubFolders: " + Integer.toString(count) + " . Previous amount of Files and SubFolders: " + Integer.toString(countOld));
			}
			
			for (int i = 0; i < count; i++) {
				String filename = fileList[i].getFilename();
				// Compared as text against column 2 of the saved row, which
				// writeNewDirectoryListVariable also fills from getTimestamp().
				String modDate = Long.toString(fileList[i].getTimestamp());
				// objType is used only in the "New ... found" log message; a link gets the label
				// "link" even when it is also a directory.
				String objType = "file";
				if(fileList[i].isDirectory())	{
					objType = "subfolder";
				}
				if(fileList[i].isLink())	{
					objType = "link";
				}
				
				// loop through the saved listing array variable to try find previous records for the remote filename
				boolean fileFound = false;
				// Rows are 1-based, and columns 2 and 4 are the timestamp and name written by
				// writeNewDirectoryListVariable. Entries are matched on the name alone.
				for(int j=1;j<=countOld;j++)	{
					// match by filename only
					String filenameOld = av.getValueAt(j, 4);
					if(filename.equals(filenameOld))	{
						// file found based on filename; check whether its timestamp has changed
						fileFound = true;
						String modDateOld = av.getValueAt(j, 2);
						if(!modDate.equals(modDateOld))	{
							//
							// The file has been modified !!!
							//
							modified = true;
							logResponseData("Modified: " + filename + " . New Timestamp =" + (new Date(Long.parseLong(modDate))).toString()+ " . Old Timestamp =" + (new Date(Long.parseLong(modDateOld))).toString());
							// Changed folders go to ::SubfolderNames, while files and links go to
							// ::Filenames and also update ::FileFound.
							if (fileList[i].isDirectory()) {
								if (this.modifiedFolders.length() == 0) {
									this.modifiedFolders = "#" + filename;
								} else {
									this.modifiedFolders += "^#" + filename;
								}		
							} else {
								if(!firstFileEntered)	{
									VariableUtilities.setDynamicVariable(this.taskTitle + "::FirstFileFound", filename);
									firstFileEntered = true;
								}									
								VariableUtilities.setDynamicVariable(this.taskTitle + "::FileFound", filename);
								if (this.modifiedFiles.length() == 0) {
									this.modifiedFiles = "#" + filename;
								} else {
									this.modifiedFiles += "^#" + filename;
								}
							}
						}
					}
				}
				// If we did not find a match with the file name then we probably have a completely new file/folder
				// in remote directory
				if(!fileFound)	{
					// A name with no saved row is treated as an addition.
					modified = true;
					logResponseData("New " + objType + " found: " + filename);
					if(fileList[i].isDirectory())	{
						if (this.modifiedFolders.length() == 0) {
							this.modifiedFolders = "#" + filename;
						} else {
							this.modifiedFolders += "^#" + filename;
						}
					} else {
						if(!firstFileEntered)	{
							VariableUtilities.setDynamicVariable(this.taskTitle + "::FirstFileFound", filename);
							firstFileEntered = true;
						}	
						VariableUtilities.setDynamicVariable(this.taskTitle + "::FileFound", filename);
						if (this.modifiedFiles.length() == 0) {
							this.modifiedFiles = "#" + filename;
						} else {
							this.modifiedFiles += "^#" + filename;
						}
					}
				}
				
			}
			// At this stage if we have a detected change then write latest listing to the local storage
			if(modified) { // if modified (new files, amended files, deleted files) then save the new listing for future detection purposes
				
				// write the latest listing to an array variable
				writeNewDirectoryListVariable(fileList, arrayVariableName);
				
				// The saved listing is replaced only when a change was found, and the name lists
				// are published only when non-empty; a change caused only by a deletion leaves
				// both at their defaults.
				if (this.modifiedFiles.length() > 0)
					VariableUtilities.setDynamicVariable(this.taskTitle + "::Filenames", this.modifiedFiles);
				if (this.modifiedFolders.length() > 0)
					VariableUtilities.setDynamicVariable(this.taskTitle + "::SubfolderNames", this.modifiedFolders);
			} else {
				// When no change is found, MonitorFiles also logs its own no-change message after
				// this one.
				logResponseData("No change detected in directory since last run");
			}

			return modified;
			
		} catch(Exception e)	{
			// After a failure the saved listing may not have been rewritten, so the next run
			// compares against the older copy.
			Log.debug(e);
			return modified;
		}
	
	}

	/**
	 * Clears the saved array and writes one row per current entry in list order, as {type,
	 * timestamp, size, name}. checkIfModified reads back columns 2 and 4. A failure to clear is
	 * logged, but the rows are still added.
	 */
	private void writeNewDirectoryListVariable(ChilkatFtpFile[] fileList,
			String arrayVariableName) {
		
		ArrayVariable av = new ArrayVariable(arrayVariableName);
		
		if(!av.clearArray())
			logResponseData("ERROR: failed to clear previously saved directly listing");
		
		int count = fileList.length;
		
		for (int i = 0; i < count; i++) {
			// Type codes are "f", "d" and "l"; a directory gets "d" even if it is also a link.
			String type = "f";
			if(fileList[i].isDirectory())	{
				type = "d";
			} else if(fileList[i].isLink())	{
				type = "l";
			}
			
			String filename = fileList[i].getFilename();
			String modDate = Long.toString(fileList[i].getTimestamp());
			String size = Long.toString(fileList[i].getSize());		
			av.addRow(new String[]{type, modDate, size, filename});
		}
		
	}

	/*****************************************************************
	 * Method: checkIfModifiedOld
	 * 
	 * Description: Check if there is a change in the remote
	 *              directory listings since last run
	 * 
	 * @parm ChilkatFtpFile[] fileList
	 * @parm String sourceDir
	 * 
	 * @return boolean modified
	 * 
	 ****************************************************************/
	boolean checkIfModifiedOld(ChilkatFtpFile[] fileList, String sourceDir) {
	
		String value;
		long modDate;
	
		boolean modified = false;
	
		try {
	
			// The properties key is sourceDir with every "/" removed; for example "/pub/in"
			// becomes "pubin".
			String key = UtilityMethods.replaceString(sourceDir, "/", "");
	
			value = "";
	
			// Name, size and timestamp of every entry are joined without separators into one
			// string that stands for the whole listing.
			for (int i = 0; i < fileList.length; i++) {
				modDate = fileList[i].getTimestamp();
				value += fileList[i].getFilename()+ Long.toString(fileList[i].getSize()) + Long.toString(modDate);
			}
	
			Properties prop = UtilityMethods.loadProperties(this.propFile, null);
			String s = (String) prop.get(key);
	
			if (s != null) {
				if (value.equals(s)) {
					modified = false;
				}
			}
	
			// Reports a change when nothing was saved under the key or the saved string differs.
			if (s == null || !value.equals(s)) {
				modified = true;
			}
	
			// The current string is always saved, so the next call compares against this run.
			prop.put(key, value);
	
			UtilityMethods.saveProperties(prop, this.propFile, "Remote Dir Monitor");
	
			return modified;
		} catch (Exception e) {
			Log.debug(e);
			return modified;
		}
	} // end method checkIfModifiedOld

	/*****************************************************************
	 * Method: outputRemoteDirList
	 * Description: output remote dir listing for debugging purposes
	 * 
	 * 
	 * @param  ChilkatFtpFile[] fileList
	 * @param  String remoteDir
	 * 
	 * @return none
	 * 
	 ****************************************************************/
	void outputRemoteDirList(ChilkatFtpFile[] fileList, String remoteDir) {

		try {
			// At most 50 entries are shown; for example, a 120-entry listing logs the first 50
			// under the list50Msg heading.
			int displayListings = 0;
			String listing = ""; 
			String line = "";
			String dateString = "";
			DateFormat df = DateFormat.getDateTimeInstance();

			if (fileList.length > 50) {
				listing = Messages.getString("FtpTask.list50Msg") + remoteDir;
				displayListings = 50;
			} else {
				listing = Messages.getString("FtpTask.dirListMsg") + remoteDir;
				displayListings = fileList.length;
			}

			// An empty listing produces only the noFilesMsg line.
			if(displayListings==0)	{
				logResponseData(Messages.getString("FtpTask.noFilesMsg") + remoteDir);
				return;
			}

			for (int i = 0; i < displayListings; i++) {

				// Each shown entry costs a change-directory and a modification-time query on the
				// server; the Unix seconds are multiplied by 1000 for Date.
				ftp.ChangeRemoteDir(this.sourceDir);
				CkDateTime ckdate = ftp.GetLastModDtByName(fileList[i].getFilename());
				Date date = new Date(ckdate.GetAsUnixTime64(false) * 1000L);
				dateString = df.format(date);
				line = dateString + "         " + fileList[i].getFilename();

				if(fileList[i].isDirectory())	{
					line += "   [DIR]";
				}

				// Entries are joined with Paths.line and emitted as one log message.
				listing += Paths.line + line;
			}
			logResponseData(listing);
			return;

		} catch (Exception e) {
			// Failures here are only written to the debug log and do not stop the monitoring that
			// follows.
			Log.debug(e);
		}

	} // end method outputRemoteDirList
}
