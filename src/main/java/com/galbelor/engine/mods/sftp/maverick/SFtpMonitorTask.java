/*
 * Polls one remote directory over SFTP and decides whether a monitoring condition has fired,
 * returning -100 when it has so that a configured follow-up task can be started. A run goes run →
 * sFtpMonitorTask → loadTaskData → MonitorFiles, and MonitorFiles calls logonToServer and then
 * setupClient before listing the directory. The SSH client, session and SFTP objects are therefore
 * held in fields shared by those methods and closed in MonitorFiles' finally block. Results are
 * published as dynamic variables prefixed with the task title. The directory-change check keeps
 * the previous listing in a persistent array variable, which checkIfModified compares against and
 * writeNewDirectoryListVariable rewrites. Exit codes are 0 for no trigger, -100 for a trigger, 1
 * for connection or listing failures and 100 for parameter or unexpected errors.
 */
package com.galbelor.engine.mods.sftp.maverick;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.ArrayVariable;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpFileAttributes;
import com.maverick.sftp.SftpStatusException;
import com.maverick.sftp.SftpSubsystemChannel;
import com.maverick.ssh.ChannelOpenException;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshException;
import com.maverick.ssh.SshSession;
import com.maverick.ssh2.Ssh2Session;
import com.sshtools.sftp.SftpClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

/**
 * Extends Thread so a check can run on its own thread; the outcome is left in the public exitCode
 * field when run returns.
 */
public class SFtpMonitorTask extends Thread {
	String header;
	String taskTitle;
	String taskType;
	String sourceDir;
	String fileFilter;
	String taskToRun;
	/**
	 * Matched file names joined as '#name' entries separated by '^', e.g. '#a.txt^#b.txt'; shared
	 * by checkIfModified and MonitorFiles and published as ::Filenames.
	 */
	String modifiedFiles = "";
	/**
	 * Same '#name^#name' format, but filled only by checkIfModified for changed or new directories
	 * and published as ::SubfolderNames.
	 */
	String modifiedFolders = "";
	String fileLengthCrit;
	String fileDateCrit1;
	String fileDateCrit2;
	String fileTotalsCrit;
	int fileDateValue;
	int fileTotalsValue;
	/**
	 * Count of names accepted by fileFilter, published as ::PassFileName; like modifiedFiles and
	 * firstFileEntered, sFtpMonitorTask does not reset it, so it keeps growing if the same
	 * instance runs again.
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
	 * Defaults kept when par[17] or par[18] is empty; both are handed to SFtpFileListSorter.
	 */
	String sortOrder = "VariablesTask.ASCENDING_ORDER";
	String sortType = "FileListSorter.SORT_BY_NAME";
	File taskLogFile;
	SshClient sshClient;
	SshSession sshSession;
	SftpClient sftpClient;
	SftpSubsystemChannel sftpChannel;
	long sourceDate;
	/**
	 * Threshold in bytes, converted from the kilobyte value in par[6] by loadTaskData.
	 */
	float fileLengthValue;
	boolean dirChangeCheck;
	boolean fileExistsCheck;
	boolean fileLengthCheck;
	boolean fileDateCheck;
	boolean fileTotalsCheck;
	/**
	 * Ensures ::FirstFileFound is written once per instance, while ::FileFound is overwritten on
	 * every match and ends up holding the last one.
	 */
	boolean firstFileEntered = false;
	String[] par;
	public int exitCode = 0;

	public void run() {
		// The result is stored in exitCode because run cannot return a value.
		exitCode = sFtpMonitorTask(par);
	}

	public SFtpMonitorTask(String[] par) {
		this.par = par;
		// Initialises the Maverick library only while SFtpUtilities reports no registered license.
		if (!SFtpUtilities.registeredLicense) {
			SFtpUtilities.initMav();
		}
	}

	/**
	 * The check flags are reset here because loadTaskData only ever sets dirChangeCheck to true
	 * and never back to false.
	 */
	int sFtpMonitorTask(String[] par) {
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
			// Per-task log file named by the title; logResponseData and SSH2Connect both write to
			// it.
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator
					+ taskTitle);

			// Load the Parameters into our Module - pass in task details
			if ((exitCode = loadTaskData(par)) == 100)
				return exitCode;

			exitCode = MonitorFiles();
			// The follow-up task starts only on a trigger (-100) and only when taskToRun is
			// neither "All.none" nor "none", compared case-insensitively.
			if ((exitCode == -100)
					&& !(taskToRun.equalsIgnoreCase("All.none") || taskToRun
							.equalsIgnoreCase("none")))
				new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);

			return exitCode;
		} catch (Exception e) {
			Log.debug(e);
			// Any exception here, including one thrown while starting the follow-up task, is
			// reported as 100.
			return 100;
		}
	}

	/**
	 * Expects at least 19 entries: 1 source dir, 2 filter, flags at 3, 4, 7, 11 and 14 (exactly
	 * "true" enables), criteria at 5, 8, 10 and 12, numbers at 6, 9 and 13, follow-up task 15,
	 * connection profile 16, sort order and type at 17 and 18. Only 1, 2 and 16 have variables
	 * expanded. A short array or a non-numeric value throws, which gives 100.
	 */
	public int loadTaskData(String[] par) {
		try {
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
			// An empty value leaves the field untouched (0 on a fresh instance); "1.5" becomes 1.5
			// × 1024 = 1536 bytes.
			if (par[6].length() > 0)
				fileLengthValue = Float.parseFloat(par[6]) * 1024f; // in bytes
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
			// Only switches the check on; the false default comes from the reset in
			// sFtpMonitorTask.
			if (par[14].equals("true"))
				dirChangeCheck = true;
			taskToRun = par[15];
			profile = GetVariables.parseVariables(par[16]);
			if (par[17].length() > 0)
				sortOrder = par[17];
			if (par[18].length() > 0)
				sortType = par[18];
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}

	/**
	 * Every message is prefixed with the task type and title and written both to the console log
	 * and to the task log file.
	 */
	public void logResponseData(String message) {
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	public boolean logonToServer() {
		SSH2Connect con;
		try {
			con = new SSH2Connect();
			// Connects using the saved connection profile; SSH2Connect may return null, which is
			// treated as a failure with exit code 1.
			this.sshClient = con.connect(this.profile, this.taskLogFile);
			if (this.sshClient == null) {
				exitCode = 1;
				return false;
			}
			// An unauthenticated client returns false without setting exitCode here; MonitorFiles
			// sets 1 itself.
			if (!this.sshClient.isAuthenticated()) {
				return false;
			} else
				return true;
		} catch (Exception e) {
			Log.debug(e);
			exitCode = 1;
			return false;
		}
	}

	/**
	 * The order matters: open a session channel, start the sftp subsystem on it (or run the server
	 * command on non-SSH2 sessions), then initialise SftpSubsystemChannel before getVersion or
	 * openDirectory are used. Opening sourceDir and reading its permissions confirms it is
	 * reachable before MonitorFiles lists it. Any failure logs the message and sets exitCode to 1.
	 */
	public boolean setupClient() {
		String defaultDir;
		try {
			this.sshSession = this.sshClient.openSessionChannel();
			this.sftpClient = new SftpClient(this.sshClient);
			if (this.sshSession instanceof Ssh2Session) {
				((Ssh2Session) this.sshSession).startSubsystem("sftp");
			} else {
				this.sshSession.executeCommand("/usr/sbin/sftp-SERVER");
			}
			this.sftpChannel = new SftpSubsystemChannel(this.sshSession);
		    this.sftpChannel.initialize();
			logResponseData(Messages.getString("SFtpSynchronizeTask.sftpVersionMsg")+ Integer.toString(this.sftpChannel.getVersion()));
			defaultDir = this.sftpClient.pwd();
			logResponseData(Messages.getString("SFtpTask.defDirMsg") + defaultDir);
			// An empty source directory means the server's default working directory.
			if (this.sourceDir.length() == 0)
				this.sourceDir = defaultDir;
			// get Permissions for source dir

			logResponseData(Messages.getString("SFtpTask.verPermMsg") + this.sourceDir);
			SftpFile sftpDir = this.sftpChannel.openDirectory(this.sourceDir);
			SftpFileAttributes sfa = sftpDir.getAttributes();
			logResponseData(Messages.getString("SFtpTask.dirMsg")+ this.sourceDir+ Messages.getString("SFtpTask.permMsg")+ sfa.getPermissionsString());
			return true;
		} catch (UnsupportedEncodingException e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		} catch (SshException e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		} catch (ChannelOpenException e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		} catch (SftpStatusException e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
		// Every catch branch above falls through to here.
		exitCode = 1;
		return false;
	}

	public int MonitorFiles() {
		long size;
		String fileName;
		String defaultDir;
		SftpFile fileList[];
		int exitValue = 0;
		int totalFiles;
		try {

			// Each output variable is reset before connecting, so a failed or early-returning run
			// never leaves values from an earlier run. A directory-change trigger, for example,
			// returns before ::TotalFiles and ::PassFileName are filled, so they stay empty.
			VariableUtilities.setDynamicVariable(
					taskTitle + "::SourceDir", "");
			VariableUtilities.setDynamicVariable(
					taskTitle + "::DirChanged", "false");
			VariableUtilities.setDynamicVariable(
					taskTitle + "::FirstFileFound", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(
					taskTitle + "::FileFound", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(
					taskTitle + "::TotalFiles", "");
			VariableUtilities.setDynamicVariable(
					taskTitle + "::FileSize", "");
			VariableUtilities.setDynamicVariable(
					taskTitle + "::FileDate", "");
			VariableUtilities.setDynamicVariable(
					taskTitle + "::PassFileName", "");
			VariableUtilities.setDynamicVariable(
					taskTitle + "::Filenames", "No_FILE_FOUND");
			VariableUtilities.setDynamicVariable(
					taskTitle + "::SubfolderNames", "");

			// Both a null client and an unauthenticated one end the run with 1; the finally block
			// still closes whatever was opened.
			if (!logonToServer()) {
				exitCode = 1;
				return exitCode;
			}

			if (!setupClient())
				return exitCode;

			defaultDir = this.sftpClient.pwd();
			if (sourceDir.length() == 0)
				sourceDir = defaultDir;

			// The sorter object is not kept. The order of fileList decides which match lands in
			// ::FirstFileFound and which in ::FileFound.
			fileList = this.sftpClient.ls(this.sourceDir);
			new SFtpFileListSorter(fileList, this.sortType, this.sortOrder);

			VariableUtilities.setDynamicVariable(
					taskTitle + "::SourceDir", sourceDir);

			if (Log.isDirListingDebug()) {
				String listing = SFtpUtilities.outputRemoteDirList(fileList,sourceDir);
				logResponseData(listing);
			}

			// A detected directory change returns -100 at once, skipping the totals and per-file
			// criteria.
			if (dirChangeCheck)
				if (checkIfModified(fileList, sourceDir)) {
					logResponseData(Messages.getString("FtpMonitorTask.dirChangeDetectedMsg"));
					VariableUtilities.setDynamicVariable(
							taskTitle + "::DirChanged", "true");
					return -100;
				} else
					logResponseData(Messages.getString("FtpMonitorTask.noDirChangeDetectedMsg"));

			// Process File Totals
			// Loop through the directory first to obtain totals

			totalFiles = 0;
			// Only entries reporting isFile are counted, so subdirectories never contribute to the
			// total.
			for (int i = 0; i < fileList.length; i++)
				if (fileList[i].isFile())
					totalFiles++;

			// Comparisons are strict: with a value of 5, six files trigger GREATER_THAN, four
			// trigger LESS_THAN, and exactly five trigger neither.
			VariableUtilities.setDynamicVariable(
					taskTitle + "::TotalFiles", Integer.toString(totalFiles));

			// Check if File Totals plus their values shall be considered
			if (fileTotalsCheck) {
				// handle Criterium GREATER_THAN
				if (fileTotalsCrit.equals("VariablesTask.GREATER_THAN"))
					if (totalFiles > fileTotalsValue) {
						logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg")
											+ " = "+ Integer.toString(totalFiles));
						exitValue = -100;
					}
				// handle crit LESS_THAN
				if (fileTotalsCrit.equals("VariablesTask.LESS_THAN"))
					if (totalFiles < fileTotalsValue) {
						logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg")
											+ " = "	+ Integer.toString(totalFiles));
						exitValue = -100;
					}
			}

			// Non-file entries are skipped. Each file that passes the filter goes through three
			// independent branches, and every branch that passes sets -100, updates ::FileFound,
			// ::FileSize and ::FileDate, and appends the name again. A file passing two branches
			// therefore appears twice in modifiedFiles.
			for (int i = 0; i < fileList.length; i++){
				if (!fileList[i].isFile()) {// 1-enter IF only if this is NOT a
											// file

				} else {
					fileName = fileList[i].getFilename();
					SftpFileAttributes fa = fileList[i].getAttributes();
					// The attribute's seconds value is turned into milliseconds for Date and
					// Calendar.
					long modDate = fa.getModifiedTime().longValue() * 1000L;
					size = fa.getSize().longValue();
					Date modified = new Date(modDate);
					Calendar modifiedDate = Calendar.getInstance();
					modifiedDate.setTime(modified);
					Calendar now = Calendar.getInstance();

					// 1-Process file name filters
					if (FilenameFilter.accept(fileName, fileFilter)) {
						// Counted before any criterion is applied, so ::PassFileName reflects
						// filter matches even when no branch fires.
						filePassFileName++; // update count of file names that
											// match fileFilter criteria
						// if file exists - BRANCH 1:
						if (fileExistsCheck) {
							logResponseData(Messages.getString("FtpMonitorTask.fileFndMsg") + fileName);
							if (!this.firstFileEntered) {
								VariableUtilities.setDynamicVariable(
										taskTitle + "::FirstFileFound", fileName);
								this.firstFileEntered = true;
							}
							VariableUtilities.setDynamicVariable(// will be
																	// last file
																	// found
									taskTitle + "::FileFound", fileName);
							VariableUtilities.setDynamicVariable(
									taskTitle + "::FileSize", Long.toString(size));
							VariableUtilities.setDynamicVariable(
									taskTitle + "::FileDate", modified.toString());

							if (this.modifiedFiles.length() == 0)
								this.modifiedFiles = "#" + fileName;
							else
								this.modifiedFiles = this.modifiedFiles + "^#"
										+ fileName;

							exitValue = -100;
						}
						// BRANCH 2: if file length meets criteria
						if (fileLengthCheck) {// if GREATER_THAN criterium
							// Size is compared strictly with the byte threshold. With par[6] = "2"
							// (2048 bytes), a 3000-byte file passes GREATER_THAN and a 2048-byte
							// file passes neither branch.
							if (fileLengthCrit.equals("VariablesTask.GREATER_THAN"))
								if (size > fileLengthValue) {
									logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg")
														+ fileName);
									if (!this.firstFileEntered) {
										VariableUtilities.setDynamicVariable(
												    taskTitle + "::FirstFileFound", fileName);
										this.firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(// will
																			// be
																			// last
																			// file
																			// found
											taskTitle + "::FileFound", fileName);
									VariableUtilities.setDynamicVariable(
											    taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(
										        taskTitle + "::FileDate", modified.toString());

									if (this.modifiedFiles.length() == 0)
										this.modifiedFiles = "#" + fileName;
									else
										this.modifiedFiles = this.modifiedFiles
												+ "^#" + fileName;

									exitValue = -100;
								}
							// if LESS_THAN criterium
							if (fileLengthCrit.equals("VariablesTask.LESS_THAN"))
								if (size < fileLengthValue) {
									logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg")
														+ fileName);
									if (!this.firstFileEntered) {
										VariableUtilities.setDynamicVariable(
												   taskTitle + "::FirstFileFound", fileName);
										this.firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(// will
																			// be
																			// last
																			// file
																			// found
											taskTitle + "::FileFound", fileName);
									VariableUtilities.setDynamicVariable(
											taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(
										taskTitle + "::FileDate", modified.toString());
									if (this.modifiedFiles.length() == 0)
										this.modifiedFiles = "#" + fileName;
									else
										this.modifiedFiles = this.modifiedFiles
												+ "^#" + fileName;

									exitValue = -100;
								}
						}
						// BRANCH 3: check for File-Date-Modified-Times
						if (fileDateCheck) {
							// Minutes are the default, so an unrecognised unit still counts in
							// minutes; Calendar.add with HOUR adds whole hours.
							int calendarField = Calendar.MINUTE;
							if (fileDateCrit2.equals("Schedule.MINUTE"))
								calendarField = Calendar.MINUTE;
							if (fileDateCrit2.equals("Schedule.HOUR"))
								calendarField = Calendar.HOUR;
							if (fileDateCrit2.equals("Schedule.DAY"))
								calendarField = Calendar.DAY_OF_MONTH;
							// check if criteria = Newer_Than
							if (fileDateCrit1.equals("VariablesTask.NEWER_THAN")) {
								// For a file modified at 10:00 with 30 minutes, 10:30 is still
								// after a current time of 10:20, so the file counts as newer.
								modifiedDate.add(calendarField, fileDateValue);
								if (modifiedDate.after(now)) {
									logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg")
														+ fileName);
									if (!this.firstFileEntered) {
										VariableUtilities.setDynamicVariable(
												     taskTitle + "::FirstFileFound", fileName);
										this.firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(// will
																			// be
																			// last
																			// file
																			// found
											taskTitle + "::FileFound", fileName);
									VariableUtilities.setDynamicVariable(
											taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(
											taskTitle + "::FileDate", modified.toString());
									if (this.modifiedFiles.length() == 0)
										this.modifiedFiles = "#" + fileName;
									else
										this.modifiedFiles = this.modifiedFiles
												+ "^#" + fileName;

									exitValue = -100;
								}
							}
							// check if criteria = Older_Than
							if (fileDateCrit1.equals("VariablesTask.OLDER_THAN")) {
								// modifiedDate is a fresh Calendar for each file, so this add does
								// not build on an earlier one. For a file modified at 08:00 with 2
								// hours, 10:00 is before 10:30 now, so the file counts as older.
								modifiedDate.add(calendarField, fileDateValue);
								// if now is after modified date + fileDate Crit
								if (modifiedDate.before(now)) {
									logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg")
														+ fileName);
									if (!this.firstFileEntered) {
										VariableUtilities.setDynamicVariable(
												   taskTitle + "::FirstFileFound", fileName);
										this.firstFileEntered = true;
									}
									VariableUtilities.setDynamicVariable(// will
																			// be
																			// last
																			// file
																			// found
											taskTitle + "::FileFound", fileName);
									VariableUtilities.setDynamicVariable(
											taskTitle + "::FileSize", Long.toString(size));
									VariableUtilities.setDynamicVariable(
										taskTitle + "::FileDate", modified.toString());

									if (this.modifiedFiles.length() == 0)
										this.modifiedFiles = "#" + fileName;
									else
										this.modifiedFiles = this.modifiedFiles
												+ "^#" + fileName;

									exitValue = -100;
								}
							}
						}
					}
					
				}
			}
			// With no match, ::Filenames keeps its reset value No_FILE_FOUND.
			if (this.modifiedFiles.length() > 0)
						VariableUtilities.setDynamicVariable(
						taskTitle + "::Filenames", this.modifiedFiles);

			VariableUtilities.setDynamicVariable(
					taskTitle + "::PassFileName", Integer.toString(filePassFileName));
			
			return exitValue;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		} finally {
			// Closes the SFTP client, then the session, then the SSH connection; only SshException
			// is caught, so any other error here propagates to sFtpMonitorTask, which reports 100.
			try {
				if (this.sftpClient != null)
					this.sftpClient.quit();
				if (this.sshSession != null) {
					this.sshSession.close();
				}
				if (this.sshClient != null)
					this.sshClient.disconnect();
			} catch (SshException e) {
 				Log.debug(e);
			}
		}
	}

	 boolean checkIfModified(SftpFile[] fileList, String sourceDir) {
		boolean modified = false;

		try {
			// The saved listing is keyed by task title. Its rows come from
			// writeNewDirectoryListVariable as type, modification time, size and name, so columns
			// 2 and 4 hold the time and the name.
			String arrayVariableName = "ARRAY--" + taskTitle + "--directoryListing";
			ArrayVariable av = new ArrayVariable(arrayVariableName);

			int count = fileList.length;			
			int countOld = av.getRowCount();

			// A count change is the only way a deleted entry is noticed, because the loop below
			// looks up current entries only. For example, 4 saved and 3 current entries flag a
			// change even when the survivors are unchanged.
			if (count != countOld) {
				modified = true;
				logResponseData("Current amount of Files and SubFolders: "
						+ Integer.toString(count)
						+ " . Previous amount of Files and SubFolders: "
						+ Integer.toString(countOld));
			}

			for (int i = 0; i < count; i++) {

				String filename = fileList[i].getFilename();
				// Milliseconds as a decimal string, the same form writeNewDirectoryListVariable
				// stores, so a plain string comparison detects a changed time.
				String modDate = Long.toString(fileList[i].getAttributes()
						.getModifiedDateTime().getTime());

				String objType = "file"; // let's assume file
				if (fileList[i].isDirectory())
					objType = "subfolder";
				// Links are tested after directories, so an entry that is both is labelled a link
				// in the log.
				if (fileList[i].isLink())
					objType = "link";

				boolean fileFound = false;

				// Rows are 1-based, and the search is linear by name. On a first run the saved
				// listing is empty, so every current entry is reported as new.
				for (int j = 1; j <= countOld; j++) {

					String filenameOld = av.getValueAt(j, 4);

					if (filename.equals(filenameOld)) {
						fileFound = true;
						String modDateOld = av.getValueAt(j, 2);
						if (!modDate.equals(modDateOld)) {
							modified = true;
							logResponseData("Modified: " + filename
									+ " . New Timestamp ="
									+ new Date(Long.parseLong(modDate)).toString()
									+ " . Old Timestamp ="
									+ new Date(Long.parseLong(modDateOld)).toString());

							// Changed directories go to modifiedFolders; files and links go to
							// modifiedFiles and ::FileFound.
							if (fileList[i].isDirectory()) {
								if (this.modifiedFolders.length() == 0)
									this.modifiedFolders = "#" + filename;
								else
									this.modifiedFolders += "^#" + filename;
							} else {
								if (!this.firstFileEntered) {
									VariableUtilities.setDynamicVariable(
											taskTitle + "::FirstFileFound",	filename);
									this.firstFileEntered = true;
								}
								VariableUtilities.setDynamicVariable(
									taskTitle + "::FileFound", filename);

								if (this.modifiedFiles.length() == 0)
									this.modifiedFiles = "#" + filename;
								else
									this.modifiedFiles += "^#" + filename;
							}
						}
					}
				} 
				if (!fileFound) {// not present in the previous listing
					modified = true;
					logResponseData("New " + objType + " found: " + filename);

					if (fileList[i].isDirectory()) {
						if (this.modifiedFolders.length() == 0)
							this.modifiedFolders = "#" + filename;
						else
							this.modifiedFolders += "^#" + filename;
					} else {
						if (!firstFileEntered) {
							VariableUtilities.setDynamicVariable(
									taskTitle + "::FirstFileFound",	filename);
							firstFileEntered = true;
						}
						VariableUtilities.setDynamicVariable(
								taskTitle + "::FileFound", filename);
						if (this.modifiedFiles.length() == 0)
							this.modifiedFiles = "#" + filename;
						else
							this.modifiedFiles += "^#" + filename;
					}
				}
			}
			// The saved listing is rewritten only when a change was seen. If an exception ends the
			// scan early, the listing is left as it was and the flag is returned as computed up to
			// that point.
			if (modified) {
				// overwrite array variable here with new directory listing.
				writeNewDirectoryListVariable(fileList, arrayVariableName);

				if (this.modifiedFiles.length() > 0)
					VariableUtilities.setDynamicVariable(
						   taskTitle + "::Filenames", this.modifiedFiles);

				if (this.modifiedFolders.length() > 0)
					VariableUtilities.setDynamicVariable(
							taskTitle + "::SubfolderNames",	this.modifiedFolders);
			} else
				logResponseData("No change detected in directory since last run");
		} catch (Exception e) {
			Log.debug(e);
		}
		return modified;
	}

	private void writeNewDirectoryListVariable(SftpFile[] fileList, String arrayVariableName) {
		ArrayVariable av = new ArrayVariable(arrayVariableName);

		// clear array here before writing

		if (!av.clearArray()) {
			// A failed clear is only logged; the new rows are still appended after whatever
			// remained.
			logResponseData("ERROR: failed to clear previously saved directly listing");
		}

		int count = fileList.length;

		try {
			for (int i = 0; i < count; i++) {

				// Single-letter type codes go in column 1. Here directories take precedence over
				// links, the reverse of the label order in checkIfModified.
				String type = "f";
				if (fileList[i].isDirectory())
					type = "d";
				else if (fileList[i].isLink())
					type = "l";

				String filename = fileList[i].getFilename();
				String modDate = Long.toString(fileList[i].getAttributes()
						.getModifiedDateTime().getTime());
				String size = Long.toString(fileList[i].getAttributes().getSize().longValue());

				// Column order must match the indexes checkIfModified reads: 2 for the time and 4
				// for the name.
				av.addRow(new String[] { type, modDate, size, filename });
			}
		} catch (Exception e) {
			// Rows added before the error stay in the array, so the saved listing can be partial.
			logResponseData("Error:  " + e.getMessage());
			Log.debug(e);
		}
	}
}
