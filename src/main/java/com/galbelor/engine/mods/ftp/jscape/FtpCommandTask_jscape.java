/*
 * Runs a scripted FTP session on its own thread: the task title, a connection profile and a
 * command script come from the parameter array, and the script is split on "*EOL*" markers. Each
 * script line is either sent raw to the server or handled as a "$$" directive that changes the
 * local or remote directory, sets passive mode, transfers single or filter-matched files, or
 * deletes files. run calls ftpCommandTask, which prepares logging, loads the task data and then
 * runs ftpCommands, whose return value becomes exitCode. Each line's reply is stored in a dynamic
 * variable "<title>::ResponseN", and the connection is closed in a finally block.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.chilkatsoft.CkFtp2;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FtpCommandTask_jscape extends Thread {
	public void run() {
		ftpCommandTask(par);
	}

	public FtpCommandTask_jscape(String[] par) {
		this.par = par;
	}

	String par[];

	String profile, commands;

	String taskTitle, taskType, header;

	File taskLogFile;

	CkFtp2 ftp;

	/**
	 * Public so callers can read the result after the thread ends: 0 success, 1 connection,
	 * listing or unexpected failure, 3 invalid local directory, 4 unknown directive, 100 bad task
	 * data.
	 */
	public int exitCode;

	/**
	 * header prefixes every log line, and the task log file is named after the title inside the
	 * task-logs folder.
	 */
	int ftpCommandTask(String[] par) {
		exitCode = 0; // 0=success
		this.taskType = Messages.getString("TaskTypes.FTP_COMMAND-J");
		this.taskTitle = par[0];
		this.header = this.taskType + " - " + this.taskTitle + " - ";
		this.taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator
				+ this.taskTitle);

		// 100 is the only failure loadTaskData reports, so any other value lets the commands run.
		if ((exitCode = loadTaskData(par)) == 100)
			return exitCode;

		exitCode = ftpCommands();

		return exitCode;
	}

	/**
	 * Only the profile gets variable substitution here; the command text stays raw and each line
	 * is substituted just before it runs. A missing array entry throws and becomes 100.
	 */
	int loadTaskData(String[] par) {
		try {
			this.profile = GetVariables.parseVariables(par[1]);
			this.commands = par[2];
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 100;
		}
	}

	/**
	 * Each message goes both to the shared output log and to this task's own log file.
	 */
	void logResponseData(String message) {
		message = this.header + message;
		Log.log(Log.out, message);
		Log.log(this.taskLogFile, message);
	}

	int ftpCommands() {

		try {
			ArrayList<?> al = UtilityMethods
					.getTokens(this.commands, "*EOL*"); //$NON-NLS-1$
			// Every Response variable is reset to empty before connecting, so a run that stops
			// early leaves no stale replies; a three-line script clears Response1 to Response3.
			for (int i = 0; i < al.size(); i++) {
				VariableUtilities.setDynamicVariable(this.taskTitle
						+ "::Response" + Integer.toString(i + 1), ""); //$NON-NLS-1$ //$NON-NLS-2$
			}

			logResponseData(Messages.getString("FtpCommandTask.conWaitMsg"));

			// connect
			FtpConnect_jscape ftpConnect_jscape = new FtpConnect_jscape();
			this.ftp = ftpConnect_jscape.connect(this.profile,
					taskLogFile, header, new MyFtpListener(this.taskLogFile,
							this.header), false);

			// A null connection ends the task with 1; the finally block skips the disconnect
			// because ftp is null.
			if (ftp == null) {
				logResponseData("Failed to connect to Server");
				return 1;
			}

			// set local directory
			String locDir = System.getProperty("user.home");
			logResponseData(Messages.getString("FtpCommandTask.locDirMsg")
					+ locDir
					+ Messages.getString("FtpCommandTask.setLocDirMsg")); //$NON-NLS-1$

			for (int i = 0; i < al.size(); i++) {
				String reply = "";
				String command = al.get(i).toString().trim();

				// Blank lines are skipped but still use up their index, so Response numbers always
				// match line positions in the script.
				if (!command.equals("")) {
					command = GetVariables.parseVariables(command);
					logResponseData(command);
					if (command.startsWith("$$")) {
						// tokens.get(1) is the directive's argument; a directive with no "::" part
						// throws, and the catch block turns that into exit code 1.
						ArrayList<?> tokens = UtilityMethods
								.getTokens(command, "::");

						// $$LCD::
						if (command.startsWith("$$LCD")) {
							// locDir is replaced before it is checked, and an invalid folder stops
							// the whole script with 3.
							locDir = tokens.get(1).toString().trim();
							File dir = new File(locDir);
							if (!dir.isDirectory()) {
								logResponseData(Messages
										.getString("FtpCommandTask.invLocDirMsg")
										+ locDir);
								return 3;
							}
						}
						// $$CD::
						else if (command.startsWith("$$CD")) {
							String remDir = tokens.get(1).toString().trim();
							ftp.ChangeRemoteDir(remDir);
						}
						// $$PASV
						else if (command.startsWith("$$PASV")) {
							ftp.put_Passive(true);
							logResponseData(Messages
									.getString("FtpCommandTask.passModMsg"));
						}
						// $$PUT::
						else if (command.startsWith("$$PUT")) {
							String filename = tokens.get(1).toString().trim();
							File localFile = new File(locDir, filename);

							// Single transfers build the remote path as the current remote
							// directory plus "/" plus the name; a failed transfer is only logged
							// and the script goes on.
							String remoteDir = ftp.getCurrentRemoteDir();
							boolean success = ftp.PutFile(localFile.getAbsolutePath(), remoteDir + "/" + filename);
							if (!success) {
								logResponseData(ftp.lastErrorText());
							}

						}
						// $$GET::
						else if (command.startsWith("$$GET")) {
							String filename = tokens.get(1).toString().trim();
							File localFile = new File(locDir, filename);

							String remoteDir = ftp.getCurrentRemoteDir();
							boolean success = ftp.GetFile(remoteDir + "/" + filename, localFile.getAbsolutePath());
							if (!success) {
								logResponseData(ftp.lastErrorText());
							}

						}
						// $$MPUT::
						else if (command.startsWith("$$MPUT")) {
							// Uploads each regular file in locDir whose name matches the filter
							// into the current remote directory, logging failures one by one.
							String filter = tokens.get(1).toString().trim();

							File f = new java.io.File(locDir);
							File filelist[] = f.listFiles();
							for (int k = 0; k < filelist.length; k++) {
								if (!filelist[k].isDirectory()) {
									String filename = filelist[k].getName();
									if (FilenameFilter.accept(filename, filter)) {
										File localFile = new File(locDir, filename);
										
										String remoteDir = ftp.getCurrentRemoteDir();
										boolean success = ftp.PutFile(localFile.getAbsolutePath(), remoteDir + "/" + filename);
										if (!success) {
											logResponseData(ftp.lastErrorText());
										}
									}
								}
							}
						}
						// $$MGET::
						else if (command.startsWith("$$MGET")) {
							String filter = tokens.get(1).toString().trim();
							FtpDirectoryListParser_jscape listParser = new FtpDirectoryListParser_jscape(
									this.ftp, this.ftp.getCurrentRemoteDir(), FtpDirectoryListParser_jscape.FULL_LISTING);

							// The listing covers the current remote directory; a null listing
							// aborts the script with 1.
							ChilkatFtpFile[] filelist = listParser.getFileList();
							if (filelist == null) {
								logResponseData("failed to get directory listing for: " 
										+ this.ftp.getCurrentRemoteDir());
								logResponseData(this.ftp.lastErrorText());
								return 1;
							}
							for (int k = 0; k < filelist.length; k++) {
								if (!filelist[k].isDirectory()) {
									String filename = filelist[k].getFilename();
									if (FilenameFilter.accept(filename, filter)) {
										File localFile = new File(locDir, filename);
										// Canonical paths stop server-supplied names from landing
										// outside locDir; a listed name "../x" resolves to the
										// parent of locDir and is skipped.
										if (!isInsideDir(new File(locDir), localFile)) {
											logResponseData("Skipping file outside local directory: " + filename);
											continue;
										}
										
										String remoteDir = this.ftp.getCurrentRemoteDir();
										boolean success = this.ftp.GetFile(remoteDir + "/" + filename, localFile.getAbsolutePath());
										if (!success) {
											logResponseData(this.ftp.lastErrorText());
										}
									}
								}
							}
						}
						// $$MSGET::
						else if (command.startsWith("$$MSGET")) {
							String filter = tokens.get(1).toString().trim();
							FtpDirectoryListParser_jscape listParser = new FtpDirectoryListParser_jscape(
									this.ftp, this.ftp.getCurrentRemoteDir(), FtpDirectoryListParser_jscape.FULL_LISTING);

							ChilkatFtpFile[] filelist = listParser.getFileList();
							if (filelist == null) {
								logResponseData("failed to get directory listing for: " 
										+ this.ftp.getCurrentRemoteDir());
								logResponseData(this.ftp.lastErrorText());
								return 1;
							}
							for (int k = 0; k < filelist.length; k++) {
								String filename = filelist[k].getFilename();
								if (FilenameFilter.accept(filename, filter)) {
									if (filelist[k].isDirectory()) {
										// Matching remote folders are copied whole with
										// DownloadTree into a local folder of the same name;
										// matching files follow the same path as $$MGET.
										File localFolder = new File(locDir, filename);
										logResponseData("Downloading remote folder: " + filename + "  to: " + localFolder.getAbsolutePath());
										// The remote working directory is restored after the
										// downloaded folder, so later entries and commands resolve
										// against the original folder.
										String parentDir = this.ftp.getCurrentRemoteDir();
										this.ftp.ChangeRemoteDir(filename);
										this.ftp.DownloadTree(localFolder.getAbsolutePath());
										this.ftp.ChangeRemoteDir(parentDir);
									}
									else {
										File localFile = new File(locDir, filename);
										if (!isInsideDir(new File(locDir), localFile)) {
											logResponseData("Skipping file outside local directory: " + filename);
											continue;
										}
										
										String remoteDir = this.ftp.getCurrentRemoteDir();
										boolean success = this.ftp.GetFile(remoteDir + "/" + filename, localFile.getAbsolutePath());
										if (!success) {
											logResponseData(this.ftp.lastErrorText());
										}
									}
								}
							}
						}
						
						// $$MSPUT::
						else if (command.startsWith("$$MSPUT")) {
							// Like $$MPUT, matching directories are passed over, so only plain
							// files in locDir are uploaded.
							String filter = tokens.get(1).toString().trim();

							File f = new java.io.File(locDir);
							File filelist[] = f.listFiles();
							for (int k = 0; k < filelist.length; k++) {
								String filename = filelist[k].getName();
								if (FilenameFilter.accept(filename, filter)) {
									if (!filelist[k].isDirectory()) {
										File localFile = new File(locDir, filename);
										
										String remoteDir = ftp.getCurrentRemoteDir();
										boolean success = ftp.PutFile(localFile.getAbsolutePath(), remoteDir + "/" + filename);
										if (!success) {
											logResponseData(ftp.lastErrorText());
										}
									}
								}
							}
						}
						// $$MNFGET::
						else if (command.startsWith("$$MNFGET")) {
							// not implemented
						}
						// $$MNDGET::
						else if (command.startsWith("$$MNDGET")) {
							// not implemented
						}
						// $$MNFRGET::
						else if (command.startsWith("$$MNFRGET")) {
							// not implemented
						}
						// $$DOWNLOADDIR::
						else if (command.startsWith("$$DOWNLOADDIR")) {
							// not implemented
						}
						// $$UPLOADDIR::
						else if (command.startsWith("$$UPLOADDIR")) {
							// not implemented
						}
						// $$MDEL::
						else if (command.startsWith("$$MDEL")) {
							String filter = tokens.get(1).toString().trim();
							FtpDirectoryListParser_jscape listParser = new FtpDirectoryListParser_jscape(
									this.ftp, this.ftp.getCurrentRemoteDir(), FtpDirectoryListParser_jscape.FULL_LISTING);

							// Only matching remote files are deleted; matching directories are
							// left in place.
							ChilkatFtpFile[] filelist = listParser.getFileList();
							if (filelist == null) {
								logResponseData("failed to get directory listing for: " 
										+ this.ftp.getCurrentRemoteDir());
								logResponseData(this.ftp.lastErrorText());
								return 1;
							}
							for (int k = 0; k < filelist.length; k++) {
								String filename = filelist[k].getFilename();
								if (FilenameFilter.accept(filename, filter)) {
									if (!filelist[k].isDirectory()) {
										String remoteDir = this.ftp.getCurrentRemoteDir();
										boolean success = this.ftp.DeleteRemoteFile(remoteDir + "/" + filename);
										if (!success) {
											logResponseData(this.ftp.lastErrorText());
										}
									}
								}
							}
						}
						// $$MLDEL::
						else if (command.startsWith("$$MLDEL")) {
							String filter = tokens.get(1).toString().trim();

							// Local deletion applies to every matching entry, directories
							// included, and File.delete returns false for a non-empty directory,
							// which is logged as a failure.
							File f = new java.io.File(locDir);
							File filelist[] = f.listFiles();
							for (int k = 0; k < filelist.length; k++) {
								String filename = filelist[k].getName();
								if (FilenameFilter.accept(filename, filter)) {
									logResponseData(Messages.getString("FtpTask.delMsg")
											+ filename); //$NON-NLS-1$
									if (!filelist[k].delete()) {
										logResponseData(Messages.getString("FtpTask.failDelMsg")
												+ filename); //$NON-NLS-1$
									}
								}
							}
						} else {
							// An unrecognised directive stops the script with 4; later lines do
							// not run.
							logResponseData(Messages
									.getString("FtpCommandTask.invCommErrMsg")
									+ command);
							return 4;
						}
					} else {
						// Lines without the "$$" prefix go to the server unchanged, and the reply
						// text is what gets stored.
						reply = ftp.sendCommand(command);
					}
					VariableUtilities.setDynamicVariable(this.taskTitle
							+ "::Response" + Integer.toString(i + 1), reply
							.trim()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		} finally {
			// Runs on every exit, including the early returns with 1, 3 and 4, so the session is
			// closed whenever it is still connected.
			if (this.ftp != null && this.ftp.get_IsConnected()) {
				this.ftp.Disconnect();
			}
		}
		return 0;

	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links; the trailing separator keeps a base of
	 * "/home/a" from accepting "/home/ab/x".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Splits a raw listing into LF or CRLF lines, starts at the 1-based startRow, splits each row
	 * on whitespace and keeps the 1-based nameColumn. With startRow 2, numColumns 3 and nameColumn
	 * 3, the first line is skipped and "-rw 1 a.txt" yields "a.txt".
	 */
	public ArrayList<String> getFilenamesFromRawListing(String rawListing,
			int startRow, int numColumns, int nameColumn) {
		ArrayList<String> filenames = new ArrayList<String>();
		String[] lines = rawListing.split("\\r?\\n");
		for (int i = 0; i < lines.length; i++) {
			if ((startRow - 1) <= i) {
				String[] columns = lines[i].split("\\s+");
				// Rows with a different column count are logged and dropped, so a name containing
				// spaces adds columns and is lost; leading whitespace also adds an empty first
				// column.
				if (numColumns != columns.length) {
					logResponseData("Skipping row below because number of columns do not match.  Number of columns found = " + Integer.toString(columns.length));
					logResponseData(lines[i]);
				}
				else {
					filenames.add(columns[nameColumn - 1]);
				}
			}
		}
		
		return filenames;
	}

}
