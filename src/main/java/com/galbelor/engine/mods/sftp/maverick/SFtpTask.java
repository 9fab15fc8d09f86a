/*
 * Runs one SFTP job on its own thread: it reads a positional parameter array, connects and
 * authenticates over SSH, opens an SFTP channel, and then downloads, uploads or deletes remote
 * files. run calls sFtpTask, which resets the task's dynamic variables and then calls
 * loadTaskData, logonToServer and setupClient in that order, each filling fields the next one
 * reads (profile, sshClient, sshSession, sftpClient, sftpChannel, remoteDir), before branching on
 * ftpOption. Get and put hand the walk to a tree-walker object and publish its counters as dynamic
 * variables; delete walks one remote listing itself. Exit codes: 0 nothing done, -100 files moved
 * or deleted, 1 failure, 99 stopped, 100 or 10 bad parameters.
 */
package com.galbelor.engine.mods.sftp.maverick;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

/**
 * Package-private fields carry the task's settings and live connection objects between the stage
 * methods. One instance runs one task, and the result is read back through getExitCode.
 */
public class SFtpTask extends Thread {
	/**
	 * These strings are only matched against remoteEOL in setupClient; any other value,
	 * EOL_DEFAULT included, leaves the library's end-of-line setting untouched.
	 */
	public static final String EOL_CR_LF = "SFtpTask.EOL_CR_LF";
	public static final String EOL_CR = "SFtpTask.EOL_CR";
	public static final String EOL_LF = "SFtpTask.EOL_LF";
	public static final String EOL_DEFAULT = "SFtpTask.EOL_DEFAULT";
	String header;
	String taskType;
	String taskTitle;
	String origFile, usePvtKey, pvtKeyFile;
	/**
	 * Filled from fixed positions of par by loadTaskData. remoteDir and, later, localDir may be
	 * rewritten by setupClient and the make*Subdirectory methods before a transfer starts.
	 */
	String remoteDir, remoteFile, remotePath, fileFilter, renameFileFilter, folderFilter, subdirectory, sftpType, ftpOption, username, password;
	String dateValue, maintainTimestamp;
	String periodType;
	String comparisonType;
	String umask, remoteEOL, localEOL, profile;
	String localDir, localFile, localPath, appendToFilename, appendToWhichFile, tempExt, locBackDir, remBackDir, stagingDir;
	/**
	 * offset comes from par[29], with an empty string read as 0, and is passed unchanged to the
	 * tree walkers.
	 */
	int totalLogs, offset;
	/**
	 * Set by logonToServer and setupClient and closed in the finally block of whichever transfer
	 * method runs.
	 */
	SshClient sshClient;
	SshSession sshSession;
	SftpClient sftpClient = null;
	SftpSubsystemChannel sftpChannel = null;
	File taskLogFile;
	/**
	 * size and modified are overwritten for each entry as ftpDelFiles walks the listing, so they
	 * only hold the current file's values.
	 */
	long size;
	Object[][] LogData;
	Object[][] tempLogData;
	Object maxLogRows;
	Date modified;
	boolean transferNew, logTransfer, transferNewLog, dateBased, subDirs, delSource, backupLocal, backupRemote, useStaging, tempFile;
	ArrayList<?> dirListArray;
	String[] par;
	/**
	 * Written by every stage as it fails or finishes; run then stores sFtpTask's return value
	 * here, so a value read while the thread is still running may be an intermediate stage's code.
	 */
	private int exitCode;
	/**
	 * May be null; every use in this class and the walkers' setTaskStopper receives it as given,
	 * and ftpDelFiles checks for null before polling it.
	 */
	private TaskStopper taskStopper;

	@Override
	public void run() {
		// sFtpTask also writes exitCode itself, but this assignment makes the method's return
		// value the final one, including the 99 from a stopped delete.
		exitCode = sFtpTask(par);
	}

	/**
	 * Constructor
	 * 
	 * @param par task parameters
	 * @param stopper task stopper
	 */
	public SFtpTask(String[] par, TaskStopper stopper) {
		// These defaults matter only until sFtpTask and loadTaskData overwrite them; several of
		// them are reset again at the start of every run.
		origFile = "";
		username = "";
		password = "";
		maintainTimestamp = "false";
		umask = "";
		remoteEOL = "";
		localEOL = "";
		appendToFilename = "None";
		appendToWhichFile = "Both";
		tempExt = "";
		locBackDir = "";
		remBackDir = "";
		stagingDir = "";
		this.par = par;
		taskStopper = stopper;
		// The library set-up call runs only while SFtpUtilities.registeredLicense is false, so
		// later instances skip it once that flag is set.
		if (!SFtpUtilities.registeredLicense) {
			SFtpUtilities.initMav();
		}
	}

	/**
	 * SFTP Task execution method
	 */
	int sFtpTask(String[] par) {
		try {
			// Resets the flags so a second call on the same object starts from the same defaults;
			// loadTaskData then overwrites most of them from par.
			subDirs = false;
			exitCode = 0;
			dateBased = false;
			username = "";
			password = "";
			delSource = false;
			backupLocal = false;
			backupRemote = false;
			tempFile = false;
			transferNew = false;
			logTransfer = false;
			appendToFilename = "None";
			// Placeholder only; loadTaskData replaces it with par[12] whenever loading succeeds.
			dateValue = "1000";
			taskType = Messages.getString("TaskTypes.SFTP");
			this.taskTitle = par[0];
			// Prefix used for error lines, e.g. type "SFTP" and title "Nightly" give "SFTP -
			// Nightly - ".
			header = taskType + " - " + taskTitle + " - ";
			// Every logResponseData call appends to this file, which is named after the task title
			// inside the task-log folder.
			this.taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + this.taskTitle);

			// Each counter is published as "0" before any stage runs, so a run that ends early
			// (for example on a failed logon) still leaves every counter variable defined.
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::LocBackup", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::FailLocBackup", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::RemBackup", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::FailRemBackup", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesStaged", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::FailedStaging", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesDeleted", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::DeleteFailed", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::FailRename", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::PassNew", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::FailedXfers", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesXfered", "0");
			// The variable holds only a reference name; for title "Nightly" it is
			// "ARRAY--Nightly--TransferredFiles", which is also the file name built just below in
			// the variables folder.
			VariableUtilities.setDynamicVariable(taskTitle + "::TransferredFiles", "ARRAY--" + this.taskLogFile.getName() + "--TransferredFiles");
			File transferredFiles = new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" + this.taskLogFile.getName()
					+ "--TransferredFiles");
			// Deleting the backing file means a list written by an earlier run of this task is not
			// carried into this one.
			if (transferredFiles.exists()) {
				transferredFiles.delete();
			}

			// Each stage returns early and keeps the exitCode it set: 100 or 10 from loading, 1
			// from logon or setup. These early returns happen before any transfer method runs, so
			// they skip the connection cleanup in those methods' finally blocks; a failed logon or setup
			// disconnects the client itself.
			if (!loadTaskData(par))
			{
				return exitCode;
			}

			if (!logonToServer())
			{
				return exitCode;
			}

			if (!setupClient())
			{
				return exitCode;
			}

			// Exact string comparison against the FtpTask constants; any other value only logs a
			// message, and the method returns exitCode, which is still 0 from the reset above.
			if (this.ftpOption.equals(FtpTask.GET_FILES)) {
				return ftpGetFiles();
			} else if (this.ftpOption.equals(FtpTask.PUT_FILES)) {
				return ftpPutFiles();
			} else if (this.ftpOption.equals(FtpTask.DELETE_FILES)) {
				return ftpDelFiles();
			} else {
				logResponseData(header + "put/get/delete are not set");
			}
		} catch (Exception err) {
			// On an unexpected exception the method returns whatever exitCode held at that moment,
			// which can still be 0 if no stage had set it yet.
			Log.debug(err);
			String error = header + err.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
		}

		return exitCode;
	}

	/**
	 * load Sftp task data
	 */
	boolean loadTaskData(String[] par) {
		try {
			// Positions 0 to 31 and 34 to 35 of par are read; any array shorter than 36 entries
			// throws here and is reported through the catch as exit code 100.
			remoteDir = GetVariables.parseVariables(par[1].trim());
			localDir = GetVariables.parseVariables(par[2]);
			fileFilter = GetVariables.parseVariables(par[3]);
			subdirectory = GetVariables.parseVariables(par[4].trim());
			// ftpOption, like tempExt, dateValue and the other raw fields, is taken literally
			// without variable substitution.
			ftpOption = par[5].trim();

			// Make sure the local dir is entered, except for delete operations
			if ((localDir.length() == 0) && (!ftpOption.equals(FtpTask.DELETE_FILES))) {
				logResponseData("Local directory not entered.");
				exitCode = 100;
				return false;
			}

			// If processing a get/put, create the designated local directory if it does not exist
			if (ftpOption.equals(FtpTask.PUT_FILES) || ftpOption.equals(FtpTask.GET_FILES)) {
				File localDirFile = new File(localDir);
				if (!localDirFile.isDirectory()) {
					logResponseData("Local directory does not exist.  " + "Creating directory : " + localDirFile.getAbsolutePath());
					localDirFile.mkdirs();
				}
			}

			appendToFilename = GetVariables.parseVariables(par[6].trim());
			// new Boolean(String) is true for "true" in any letter case, while the flags below use
			// equals("true"), so "TRUE" sets logTransfer and transferNew but leaves subDirs or
			// delSource false.
			logTransfer = new Boolean(par[7].trim()).booleanValue();
			transferNew = new Boolean(par[8].trim()).booleanValue();

			if (par[9].equals("true")) {
				subDirs = true;
			} else {
				subDirs = false;
			}

			profile = GetVariables.parseVariables(par[10]);

			if (par[11].equals("true")) {
				dateBased = true;
			} else {
				dateBased = false;
			}

			dateValue = par[12];

			if (par[13].equals("true")) {
				delSource = true;
			} else {
				delSource = false;
			}

			if (par[14].equals("true")) {
				tempFile = true;
			} else {
				tempFile = false;
			}

			tempExt = par[15];

			if (par[16].equals("true")) {
				backupLocal = true;
			} else {
				backupLocal = false;
			}

			locBackDir = GetVariables.parseVariables(par[17]);
			// Only the local backup directory is validated up front, with its own exit code 10;
			// remBackDir is passed on unchecked.
			if (backupLocal) {
				File f = new File(locBackDir);
				if (!f.isDirectory()) {
					logResponseData(Messages.getString("FtpTask.invBackDirErrMsg"));
					exitCode = 10;
					return false;
				}
			}

			if (par[18].equals("true")) {
				backupRemote = true;
			} else {
				backupRemote = false;
			}

			remBackDir = GetVariables.parseVariables(par[19]);
			maintainTimestamp = par[20];

			if (par[21].equals("true")) {
				transferNewLog = true;
			} else {
				transferNewLog = false;
			}

			comparisonType = par[22];
			periodType = par[23];
			umask = par[24];

			if (par[25].equals("true")) {
				useStaging = true;
			} else {
				useStaging = false;
			}

			stagingDir = GetVariables.parseVariables(par[26]);
			this.sftpType = par[27].trim();
			this.remoteEOL = par[28].trim();
			// An empty offset becomes "0"; any other non-numeric text makes parseInt throw, which
			// ends loading with exit code 100.
			String soffset = par[29];
			if (soffset.equals("")) {
				soffset = "0";
			}
			offset = Integer.parseInt(soffset);
			this.folderFilter = GetVariables.parseVariables(par[30]);
			this.renameFileFilter = GetVariables.parseVariables(par[31]);
			this.localEOL = par[34].trim();
			this.appendToWhichFile = par[35];
			// An empty value falls back to "Both", the same default the constructor sets.
			if (this.appendToWhichFile.equals("")) {
				this.appendToWhichFile = "Both";
			}

			return true;
		} catch (Exception e) {
			// Any exception while loading, such as a missing array index or a bad offset, is
			// reported as one generic load failure with exit code 100.
			exitCode = 100;
			Log.debug(e);
			logResponseData(header + Messages.getString("FtpTask.failLoadErrMsg"));
			return false;
		}
	}

	/**
	 * Log a message to the console and the task log
	 */
	public void logResponseData(String res) {
		// Sends the same line to the console log and appends it to this task's own log file.
		Log.log(Log.out, res);
		Log.log(taskLogFile, res);
	}

	/**
	 * Perform SSH2 connection for SFTP
	 */
	public boolean logonToServer() {
		try {
			// Make initial connection with SSHClient
			SSH2Connect con = new SSH2Connect();
			// The connection settings come from the named profile read from par[10]; a null client
			// means the connection itself failed, so there is nothing to disconnect.
			sshClient = con.connect(profile, taskLogFile);

			if (sshClient == null) {
				this.exitCode = 1;
				logResponseData("Failed to Connect.  Check network status and server availability.");
				return false;
			}

			// A connected but unauthenticated client is disconnected here, and the method falls
			// through to return false with exit code 1.
			if (sshClient.isAuthenticated()) {
				this.exitCode = 0;
				return true;
			}

			sshClient.disconnect();
			this.exitCode = 1;
			logResponseData("Failed to Authenticate.  Check your username and password entered.");

		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			this.exitCode = 1;
		}

		return false;
	}

	/**
	 * Set up sftp client based upon user input
	 */
	public boolean setupClient() {
		try {
			// Initialize the SFTP Client
			sshSession = sshClient.openSessionChannel();
			sftpClient = new SftpClient(sshClient);

			// Initialize the SFTP Subsystem for Subsystem Sessions
			if (sshSession instanceof Ssh2Session) {
				((Ssh2Session) sshSession).startSubsystem("sftp");
			} else {
				sshSession.executeCommand("/usr/sbin/sftp-SERVER");
			}
			sftpChannel = new SftpSubsystemChannel(sshSession);
			// The channel must be initialised before openDirectory or getVersion are called on it
			// below.
			sftpChannel.initialize();

			// Determine the character encoding (if set)
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
			// The encoding is read from the key "<profile>_encoding" in the SSH profiles file; a
			// missing key yields "DEFAULT_ENCODING", and that or an empty value keeps the library
			// default.
			String encoding = props.getProperty(profile + "_encoding", "DEFAULT_ENCODING");
			if (!encoding.equals("DEFAULT_ENCODING") && !encoding.equals("")) {
				Log.log(Log.out, "Setting Encoding = " + encoding);
				// The charset is applied to sftpClient's own subsystem channel, not to
				// sftpChannel.
				sftpClient.getSubsystemChannel().setCharsetEncoding(encoding);
			}

			logResponseData(Messages.getString("SFtpSynchronizeTask.sftpVersionMsg") + Integer.toString(sftpChannel.getVersion()));

			// Get and set the default remote directory
			String defaultDir = sftpClient.pwd();
			logResponseData(Messages.getString("SFtpTask.defDirMsg") + defaultDir);
			// An empty remote directory parameter means the session's starting directory reported
			// by pwd.
			if (remoteDir.length() == 0) {
				remoteDir = defaultDir;
			}

			// Verify the user has access to the remote directory
			logResponseData(Messages.getString("SFtpTask.verPermMsg") + remoteDir);
			// Opening the directory doubles as an access check: if it throws, the catch blocks
			// below disconnect and the task ends with exit code 1.
			SftpFile sftpDir = sftpChannel.openDirectory(remoteDir);
			SftpFileAttributes sfa = sftpDir.getAttributes();
			logResponseData(Messages.getString("SFtpTask.dirMsg") + remoteDir + Messages.getString("SFtpTask.permMsg") + sfa.getPermissionsString());

			// Set the umask
			if (this.umask.length() > 0) {
				sftpClient.umask(this.umask);
			}

			// Set the transfer type
			if (this.sftpType.equals(FtpTask.BINARY)) {
				sftpClient.setTransferMode(1);
				return true;
			} else if (this.sftpType.equals(FtpTask.ASCII)) {
				sftpClient.setTransferMode(2);
				// Set the remote EOL
				if (this.remoteEOL.equals(SFtpTask.EOL_CR)) {
					sftpClient.setRemoteEOL(3);
					return true;
				} else if (this.remoteEOL.equals(SFtpTask.EOL_LF)) {
					sftpClient.setRemoteEOL(2);
					return true;
				} else if (this.remoteEOL.equals(SFtpTask.EOL_CR_LF)) {
					sftpClient.setRemoteEOL(1);
					return true;
				}
			}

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

		sshClient.disconnect();
		this.exitCode = 1;
		return false;
	}

	/**
	 * SFTP delete files from a remote location
	 */
	int ftpDelFiles() {
		try {
			// Get the remote directory contents; verify remote dir exists
			SftpFile sftpDir = SFtpUtilities.openDirectory(sftpChannel, remoteDir);
			if (sftpDir == null) {
				logResponseData(Messages.getString("SFtpSynchronizeTask.invRemDirMsg"));
				exitCode = 1;
				return 1;
			}

			// initialize the dirlist array
			SftpFile[] fileList = SFtpUtilities.getRemoteDirList(sftpClient, sftpDir);
			if (fileList == null) {
				logResponseData(Messages.getString("SFtpTask.failObtDirListMsg"));
				exitCode = 1;
				return 1;
			}

			if (Log.isDirListingDebug()) {
				SFtpUtilities.outputRemoteDirList(fileList, remoteDir);
			}

			// Walk the directory listing and delete qualifying files
			int filesDeleted = 0, totalFiles = 0, passName = 0, passDate = 0, deleteFailed = 0;
			for (int i = 0; i < fileList.length; i++) {
				// The stop request is polled before each entry; returning 99 skips the summary and
				// the counter variables, though the finally block still closes the connection.
				if (this.taskStopper != null) {
					if (this.taskStopper.checkPoint() == TaskStopper.SHOULD_STOP) {
						this.taskStopper.setTaskStopped(true);
						return 99;
					}
				}

				remoteFile = fileList[i].getFilename();
				remotePath = fileList[i].getAbsolutePath();
				SftpFileAttributes fa = fileList[i].getAttributes();
				// The library gives seconds, while Date needs milliseconds, e.g. 1700000000
				// becomes 1700000000000.
				long modDate = fa.getModifiedTime().longValue() * 1000;

				size = fa.getSize().longValue();
				modified = new Date(modDate);

				// Delete qualifying files
				if (fileList[i].isFile()) {
					// Directories and other non-file entries are not counted at all, so totalFiles
					// covers regular files only.
					++totalFiles;
					if (FilenameFilter.accept(remoteFile, fileFilter)) {
						++passName;
						// With dateBased false every name match also passes the date test, so
						// passDate equals passName.
						if (!dateBased || SFtpUtilities.daysVerify(modified, this.dateValue, this.comparisonType, this.periodType)) {
							++passDate;
							try {
								logResponseData(Messages.getString("FtpTask.delMsg") + remoteFile + Messages.getString("FtpTask.sizeMsg")
										+ Long.toString(size));
								// The absolute path is used for removal while the bare name is
								// used for logging and filtering.
								sftpClient.rm(remotePath);
								filesDeleted++;
							} catch (Exception e) {
								Log.debug(e);
								logResponseData(Messages.getString("FtpTask.failDelMsg") + remotePath);
								logResponseData(e.getLocalizedMessage());
								deleteFailed++;
								// A failed delete is counted and the loop continues with the next
								// entry, so passDate always equals filesDeleted plus deleteFailed.
								exitCode = 1;
							}
						}
					}
				}
			}

			// Write out the accounting information
			logResponseData(Messages.getString("FtpTask.ftpSessSumm"));
			logResponseData((Messages.getString("FtpTask.totFilesMsg")) + " = " + Integer.toString(totalFiles));
			logResponseData((Messages.getString("FtpTask.c1CritMsg")) + " = " + Integer.toString(passName));
			logResponseData((Messages.getString("FtpTask.c2CritMsg")) + " = " + Integer.toString(passDate));
			logResponseData((Messages.getString("FtpTask.totFilesNotDelMsg")) + " = " + Integer.toString(deleteFailed));
			logResponseData((Messages.getString("FtpTask.totFileDelMsg")) + " = " + Integer.toString(filesDeleted));

			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(totalFiles));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(passName));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(passDate));
			VariableUtilities.setDynamicVariable(taskTitle + "::DeleteFailed", Integer.toString(deleteFailed));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesDeleted", Integer.toString(filesDeleted));

			// A failed delete gives exit code 1, even if other files were deleted; otherwise -100
			// signals that something was deleted.
			if (deleteFailed > 0) {
				exitCode = 1;
				return 1;
			}
			if (filesDeleted > 0) {
				exitCode = -100;
				return -100;
			}

			exitCode = 0;
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
			return 1;
		} finally {
			// The finally block also runs after the early returns above; each close step has its
			// own try so one failure does not skip the later ones.
			try {
				if (sftpClient != null) {
					sftpClient.quit();
				}
			} catch (SshException e) {
				Log.debug(e);
			}
			try {
				if (sshSession != null) {
					sshSession.close();
				}
			} catch (Exception e) {
				Log.debug(e);
			}
			try {
				if (sshClient != null) {
					sshClient.disconnect();
				}
			} catch (Exception e) {
				Log.debug(e);
			}
		}
	}

	/**
	 * Get files from a remote sFTP server location
	 */
	int ftpGetFiles() {
		try {
			// Get the remote directory contents; verify remote dir exists
			SftpFile sftpDir = SFtpUtilities.openDirectory(sftpChannel, remoteDir);
			if (sftpDir == null) {
				logResponseData(Messages.getString("SFtpSynchronizeTask.invRemDirMsg"));
				exitCode = 1;
				return 1;
			}

			// initialize the dirlist array
			SftpFile[] fileList = SFtpUtilities.getRemoteDirList(sftpClient, sftpDir);
			if (fileList == null) {
				logResponseData(Messages.getString("FtpTask.failObtDirListMsg"));
				exitCode = 1;
				return 1;
			}

			if (Log.isDirListingDebug()) {
				SFtpUtilities.outputRemoteDirList(fileList, remoteDir);
			}

			// Create local sub-directory if required
			if (!subdirectory.equals("AppendFilenameCode.APPEND_NONE") && !subdirectory.equalsIgnoreCase("") && !subdirectory.equalsIgnoreCase("none")
					&& !subdirectory.equalsIgnoreCase("no")) {
				// This may repoint localDir at the new subdirectory, so it has to happen before
				// the walker is built with localDir.
				makeLocalSubdirectory();
			}

			// Instantiate the tree walker object
			SFtpGetDirTree fgdt = new SFtpGetDirTree(sftpClient, localDir, remoteDir, fileFilter, appendToFilename, subDirs, backupLocal, locBackDir,
					backupRemote, remBackDir, useStaging, stagingDir, tempFile, tempExt, dateBased, comparisonType, dateValue, periodType, logTransfer,
					delSource, transferNew, offset, transferNewLog, maintainTimestamp, true, taskLogFile);
			// The remaining settings are applied through setters and must be in place before
			// startFileWalker is called.
			fgdt.setTaskStopper(this.taskStopper);
			fgdt.setTransferMode(this.sftpType);
			fgdt.setFolderFilter(this.folderFilter);
			fgdt.setRenameFileFilter(this.renameFileFilter);
			fgdt.setAppendToWhichFile(this.appendToWhichFile);

			// Traverse tree and FTP qualifying files from the directory
			fgdt.startFileWalker();

			// Write out the accounting information
			logResponseData(Messages.getString("FtpTask.ftpSessSumm"));
			// All figures below are read from the walker's public counter fields after the walk
			// has finished.
			logResponseData((Messages.getString("FtpTask.totFilesMsg")) + " = " + Integer.toString(fgdt.totalFiles));
			logResponseData((Messages.getString("FtpTask.totLocBackMsg")) + " = " + Integer.toString(fgdt.locBackup));
			logResponseData((Messages.getString("FtpTask.totLocFailBackMsg")) + " = " + Integer.toString(fgdt.locFailBackup));
			logResponseData((Messages.getString("FtpTask.totRemBackMsg")) + " = " + Integer.toString(fgdt.remBackup));
			logResponseData((Messages.getString("FtpTask.totRemFailBackMsg")) + " = " + Integer.toString(fgdt.remFailBackup));
			logResponseData((Messages.getString("FtpTask.totStagingMsg")) + " = " + Integer.toString(fgdt.staged));
			logResponseData((Messages.getString("FtpTask.totFailStagingMsg")) + " = " + Integer.toString(fgdt.stagedFail));
			logResponseData((Messages.getString("FtpTask.totSouDelMsg")) + " = " + Integer.toString(fgdt.sourceDeleted));
			logResponseData((Messages.getString("FtpTask.totSouFailDelMsg")) + " = " + Integer.toString(fgdt.sourceFailDeleted));
			logResponseData((Messages.getString("FtpTask.totFailRenMsg")) + " = " + Integer.toString(fgdt.tempFailRename));
			logResponseData((Messages.getString("CopyTask.numFilesPassFolderFilterMsg")) + " = " + Integer.toString(fgdt.passFolderFilter));
			logResponseData((Messages.getString("FtpTask.c1CritMsg")) + " = " + Integer.toString(fgdt.passName));
			logResponseData((Messages.getString("FtpTask.c2CritMsg")) + " = " + Integer.toString(fgdt.passDate));
			logResponseData((Messages.getString("FtpTask.c3CritMsg")) + " = " + Integer.toString(fgdt.passNew));
			logResponseData((Messages.getString("FtpTask.totFailTransMsg")) + " = " + Integer.toString(fgdt.failXfers));
			logResponseData((Messages.getString("FtpTask.totFilDownMsg")) + " = " + Integer.toString(fgdt.filesXfered));

			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(fgdt.totalFiles));
			VariableUtilities.setDynamicVariable(taskTitle + "::LocBackup", Integer.toString(fgdt.locBackup));
			VariableUtilities.setDynamicVariable(taskTitle + "::FailLocBackup", Integer.toString(fgdt.locFailBackup));
			VariableUtilities.setDynamicVariable(taskTitle + "::RemBackup", Integer.toString(fgdt.remBackup));
			VariableUtilities.setDynamicVariable(taskTitle + "::FailRemBackup", Integer.toString(fgdt.remFailBackup));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesStaged", Integer.toString(fgdt.staged));
			VariableUtilities.setDynamicVariable(taskTitle + "::FailedStaging", Integer.toString(fgdt.stagedFail));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesDeleted", Integer.toString(fgdt.sourceDeleted));
			VariableUtilities.setDynamicVariable(taskTitle + "::DeleteFailed", Integer.toString(fgdt.sourceFailDeleted));
			VariableUtilities.setDynamicVariable(taskTitle + "::FailRename", Integer.toString(fgdt.tempFailRename));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(fgdt.passName));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(fgdt.passDate));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassNew", Integer.toString(fgdt.passNew));
			VariableUtilities.setDynamicVariable(taskTitle + "::FailedXfers", Integer.toString(fgdt.failXfers));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesXfered", Integer.toString(fgdt.filesXfered));

			// An empty name list is published as the fixed marker "NO_FILES_TRANSFERRED" rather
			// than an empty string.
			if (fgdt.filenames100.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", fgdt.filenames100.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", "NO_FILES_TRANSFERRED");
			}

			// Each failure list uses the same marker, "NO_FAILED_FILENAMES", when it is empty.
			if (fgdt.failedFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", fgdt.failedFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", "NO_FAILED_FILENAMES");
			}

			if (fgdt.failedLocalBackupFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", fgdt.failedLocalBackupFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", "NO_FAILED_FILENAMES");
			}

			if (fgdt.failedRemoteBackupFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", fgdt.failedRemoteBackupFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", "NO_FAILED_FILENAMES");
			}

			if (fgdt.failedStagingFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", fgdt.failedStagingFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", "NO_FAILED_FILENAMES");
			}

			if (fgdt.failedDeleteSourceFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", fgdt.failedDeleteSourceFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", "NO_FAILED_FILENAMES");
			}

			// Adds this run's transfer count to a running total under the key
			// "TOTAL_FILES_TRANSFERRED".
			Statistics.addValue("TOTAL_FILES_TRANSFERRED", fgdt.filesXfered);

			exitCode = 0;
			if (fgdt.filesXfered > 0) {
				exitCode = -100;
			}

			// Any failure counter outweighs a success: 5 files transferred with 1 failed local
			// backup yields 1, not -100, while passName and passDate never affect the code.
			if (fgdt.failXfers > 0 || fgdt.stagedFail > 0 || fgdt.tempFailRename > 0 || fgdt.sourceFailDeleted > 0 || fgdt.remFailBackup > 0
					|| fgdt.locFailBackup > 0) {
				exitCode = 1;
			}

			return exitCode;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
			return exitCode;
		} finally {
			try {
				if (sftpClient != null) {
					sftpClient.quit();
				}
			} catch (SshException e) {
				Log.debug(e);
			}
			try {
				if (sshSession != null) {
					sshSession.close();
				}
			} catch (Exception e) {
				Log.debug(e);
			}
			try {
				if (sshClient != null) {
					sshClient.disconnect();
				}
			} catch (Exception e) {
				Log.debug(e);
			}
		}
	}

	/**
	 * Write files to sFTP server
	 */
	int ftpPutFiles() {
		File f = new File(localDir);
		// listFiles returns null when localDir is missing or not a directory, which this method
		// treats as a failure.
		File[] fileList = f.listFiles();

		// Verify local dir exists
		if (fileList == null) {
			logResponseData(Messages.getString("FtpTask.failObtLocDirMsg"));
			exitCode = 1;
			return 1;
		}

		if (Log.isDirListingDebug()) {
			logResponseData(UtilityMethods.outputLocalDirList(fileList, localDir));
		}

		// Create remote sub-directory if required
		if (!subdirectory.equals("AppendFilenameCode.APPEND_NONE") && !subdirectory.equalsIgnoreCase("") && !subdirectory.equalsIgnoreCase("none")
				&& !subdirectory.equalsIgnoreCase("no")) {
			makeRemoteSubdirectory();
		}

		try {
			// Instantiate the tree walker object
			SFtpPutDirTree fpdt = new SFtpPutDirTree(sftpClient, sftpChannel, localDir, remoteDir, fileFilter, appendToFilename, subDirs, backupLocal,
					locBackDir, backupRemote, remBackDir, useStaging, stagingDir, tempFile, tempExt, dateBased, comparisonType, dateValue, periodType,
					logTransfer, delSource, transferNew, offset, transferNewLog, maintainTimestamp, true, taskLogFile);
			fpdt.setTaskStopper(this.taskStopper);
			fpdt.setTransferMode(this.sftpType);
			fpdt.setFolderFilter(this.folderFilter);
			fpdt.setRenameFileFilter(this.renameFileFilter);
			fpdt.setAppendToWhichFile(this.appendToWhichFile);

			// Traverse tree and FTP qualifying files from the directory
			fpdt.startFileWalker();

			// Write out the accounting information
			logResponseData(Messages.getString("FtpTask.ftpSessSumm"));
			logResponseData((Messages.getString("FtpTask.totFilesMsg")) + " = " + Integer.toString(fpdt.totalFiles));
			logResponseData((Messages.getString("FtpTask.totLocBackMsg")) + " = " + Integer.toString(fpdt.locBackup));
			logResponseData((Messages.getString("FtpTask.totLocFailBackMsg")) + " = " + Integer.toString(fpdt.locFailBackup));
			logResponseData((Messages.getString("FtpTask.totRemBackMsg")) + " = " + Integer.toString(fpdt.remBackup));
			logResponseData((Messages.getString("FtpTask.totRemFailBackMsg")) + " = " + Integer.toString(fpdt.remFailBackup));
			logResponseData((Messages.getString("FtpTask.totStagingMsg")) + " = " + Integer.toString(fpdt.staged));
			logResponseData((Messages.getString("FtpTask.totFailStagingMsg")) + " = " + Integer.toString(fpdt.stagedFail));
			logResponseData((Messages.getString("FtpTask.totSouDelMsg")) + " = " + Integer.toString(fpdt.sourceDeleted));
			logResponseData((Messages.getString("FtpTask.totSouFailDelMsg")) + " = " + Integer.toString(fpdt.sourceFailDeleted));
			logResponseData((Messages.getString("FtpTask.totFailRenMsg")) + " = " + Integer.toString(fpdt.tempFailRename));
			logResponseData((Messages.getString("CopyTask.numFilesPassFolderFilterMsg")) + " = " + Integer.toString(fpdt.passFolderFilter));
			logResponseData((Messages.getString("FtpTask.c1CritMsg")) + " = " + Integer.toString(fpdt.passName));
			logResponseData((Messages.getString("FtpTask.c2CritMsg")) + " = " + Integer.toString(fpdt.passDate));
			logResponseData((Messages.getString("FtpTask.c3CritMsg")) + " = " + Integer.toString(fpdt.passNew));
			logResponseData((Messages.getString("FtpTask.totFailTransMsg")) + " = " + Integer.toString(fpdt.failXfers));
			// Apart from the uploaded-files message key, the summary, variables and exit-code
			// rules match ftpGetFiles.
			logResponseData((Messages.getString("FtpTask.totFileUpMsg")) + " = " + Integer.toString(fpdt.filesXfered));

			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(fpdt.totalFiles));
			VariableUtilities.setDynamicVariable(taskTitle + "::LocBackup", Integer.toString(fpdt.locBackup));
			VariableUtilities.setDynamicVariable(taskTitle + "::FailLocBackup", Integer.toString(fpdt.locFailBackup));
			VariableUtilities.setDynamicVariable(taskTitle + "::RemBackup", Integer.toString(fpdt.remBackup));
			VariableUtilities.setDynamicVariable(taskTitle + "::FailRemBackup", Integer.toString(fpdt.remFailBackup));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesStaged", Integer.toString(fpdt.staged));
			VariableUtilities.setDynamicVariable(taskTitle + "::FailedStaging", Integer.toString(fpdt.stagedFail));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesDeleted", Integer.toString(fpdt.sourceDeleted));
			VariableUtilities.setDynamicVariable(taskTitle + "::DeleteFailed", Integer.toString(fpdt.sourceFailDeleted));
			VariableUtilities.setDynamicVariable(taskTitle + "::FailRename", Integer.toString(fpdt.tempFailRename));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(fpdt.passName));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(fpdt.passDate));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassNew", Integer.toString(fpdt.passNew));
			VariableUtilities.setDynamicVariable(taskTitle + "::FailedXfers", Integer.toString(fpdt.failXfers));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesXfered", Integer.toString(fpdt.filesXfered));

			if (fpdt.filenames100.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", fpdt.filenames100.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle + "::Filenames100", "NO_FILES_TRANSFERRED");
			}

			if (fpdt.failedFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", fpdt.failedFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", "NO_FAILED_FILENAMES");
			}

			if (fpdt.failedLocalBackupFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", fpdt.failedLocalBackupFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedLocalBackupFilenames", "NO_FAILED_FILENAMES");
			}

			if (fpdt.failedRemoteBackupFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", fpdt.failedRemoteBackupFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedRemoteBackupFilenames", "NO_FAILED_FILENAMES");
			}

			if (fpdt.failedStagingFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", fpdt.failedStagingFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedStagingFilenames", "NO_FAILED_FILENAMES");
			}

			if (fpdt.failedDeleteSourceFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", fpdt.failedDeleteSourceFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedDeleteSourceFilenames", "NO_FAILED_FILENAMES");
			}

			Statistics.addValue("TOTAL_FILES_TRANSFERRED", fpdt.filesXfered);

			exitCode = 0;
			// Exit precedence is the same as in ftpGetFiles: 0 with no transfers, -100 with at
			// least one, and 1 whenever any failure counter is nonzero.
			if (fpdt.filesXfered > 0) {
				exitCode = -100;
			}

			if (fpdt.failXfers > 0 || fpdt.stagedFail > 0 || fpdt.tempFailRename > 0 || fpdt.sourceFailDeleted > 0 || fpdt.remFailBackup > 0
					|| fpdt.locFailBackup > 0) {
				exitCode = 1;
			}

			return exitCode;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
			return exitCode;
		} finally {
			try {
				if (sftpClient != null) {
					sftpClient.quit();
				}
			} catch (SshException e) {
				Log.debug(e);
			}
			try {
				if (sshSession != null) {
					sshSession.close();
				}
			} catch (Exception e) {
				Log.debug(e);
			}
			try {
				if (sshClient != null) {
					sshClient.disconnect();
				}
			} catch (Exception e) {
				Log.debug(e);
			}
		}
	}

	/**
	 * Create local sub-directory for file transfers
	 */
	void makeLocalSubdirectory() {
		try {
			// The subdirectory name is built from the subdirectory code by AppendFilenameCode with
			// an empty base name; for localDir "/data" and a resulting name "X" the path becomes
			// "/data/X".
			String subdirname = AppendFilenameCode.appendToFilename("", this.subdirectory);
			String tempDir = this.localDir + File.separator + subdirname;
			File f = new File(tempDir);
			// The mkdirs result is ignored; isDirectory is checked afterwards, so localDir changes
			// only if the directory exists now, whether newly made or already present.
			f.mkdirs();
			if (f.isDirectory()) {
				this.localDir = tempDir;
			}
		} catch (Exception e) {
			// Failures are logged but not fatal, and transfers then use the unchanged localDir.
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
	}

	/**
	 * Create remote sub-directory for file transfers
	 */
	void makeRemoteSubdirectory() {
		try {
			String subdirname = AppendFilenameCode.appendToFilename("", this.subdirectory);
			// Remote paths are joined with "/" whatever the local separator, e.g. "/in" and "X"
			// give "/in/X".
			String tempDir = this.remoteDir + "/" + subdirname;
			try {
				// A failed create is ignored because the directory may already exist; the
				// openDirectory call below decides whether it is usable.
				sftpChannel.makeDirectory(tempDir);
			} catch (Exception e) {
				// ignored; the directory may already exist
			}
			// If the directory still cannot be opened this throws, the outer catch logs it, and
			// remoteDir keeps its earlier value.
			SftpFile f = sftpChannel.openDirectory(tempDir);
			if (f.isDirectory()) {
				this.remoteDir = tempDir;
			}
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
	}

	/**
	 * @return the exitCode
	 */
	public int getExitCode() {
		// Holds the code of the last stage that set it; after the thread ends it equals the value
		// returned by sFtpTask.
		return exitCode;
	}
}
