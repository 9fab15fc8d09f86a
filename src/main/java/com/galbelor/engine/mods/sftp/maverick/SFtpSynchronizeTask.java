/*
 * Runs one SFTP directory synchronization as a thread, driven by the positional parameters in par,
 * and reports the outcome in exitCode. The steps run in a fixed order: loadTaskData,
 * logonToServer, setupClient, then ftpGetFiles (remote to local) or ftpPutFiles (local to remote).
 * Each step reads fields that earlier steps filled in, such as profile, remoteDir, localDir,
 * sshClient, sftpClient and sftpChannel. A failing step sets exitCode, logs the reason and returns
 * false, which ends the run. The result codes are 0 when nothing was updated or deleted, -100 when
 * files were updated or deleted, 1 for connection or transfer failure, 10 for a bad local
 * directory and 100 when parameters cannot be read.
 */
package com.galbelor.engine.mods.sftp.maverick;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpFileAttributes;
import com.maverick.sftp.SftpStatusException;
import com.maverick.sftp.SftpSubsystemChannel;
import com.maverick.sftp.TransferCancelledException;
import com.maverick.ssh.ChannelOpenException;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshException;
import com.maverick.ssh.SshSession;
import com.maverick.ssh2.Ssh2Session;
import com.sshtools.sftp.DirectoryOperation;
import com.sshtools.sftp.SftpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class SFtpSynchronizeTask extends Thread {

	String header, taskType, taskTitle, origFile = "", usePvtKey, pvtKeyFile, remoteDir, remoteFile, remotePath;
	String username = "", password = "", subdirectory, periodType, comparisonType;
	String umask = "", profile, fileFilter, localDir, localFile, localPath, maintainTimestamp = "false";
	String appendToFilename = "None", dateValue, host = "", port = "", proxyHost = "", proxyPort = "", useProxy = "false";
	String tempExt = "", locBackDir = "", remBackDir = "", stagingDir = "", ftpOption;

	int totalLogs;
	SshClient sshClient;
	SshSession sshSession;
	SftpClient sftpClient;
	SftpSubsystemChannel sftpChannel;
	File taskLogFile;
	long size;
	Object[][] LogData, tempLogData;
	Object maxLogRows;
	Date modified;
	boolean transferNew, logTransfer, transferNewLog, dateBased, subDirs, synchronize, backupLocal, backupRemote, useStaging, tempFile;
	ArrayList<?> dirListArray;

	String firewall, fireHost, firePort, fireUser, firePassword, fireType;
	/**
	 * Holds the result of the last run; it is written by every step, so it is only final once run
	 * has returned.
	 */
	public int exitCode;
	String[] par;

	public void run() {
		// The called method also assigns exitCode along the way; this assignment stores the value
		// it returns.
		exitCode = sFtpSynchronizeTask(par);
	}

	public SFtpSynchronizeTask(String[] par) {
		this.par = par;
		// Check if the Maverick API has been initialized
		if (!SFtpUtilities.registeredLicense) {
			// Initialization runs only while SFtpUtilities.registeredLicense is false, so
			// constructing several tasks does not repeat it once that flag is set.
			SFtpUtilities.initMav();
		}
	}

	int sFtpSynchronizeTask(String[] par) {
		try {
			// Each call resets flags and connection strings to defaults, so values from an earlier
			// run on the same object do not carry over.
			subDirs = false;
			exitCode = 0;
			dateBased = false;
			username = "";
			password = "";
			synchronize = false;
			backupLocal = false;
			backupRemote = false;
			tempFile = false;
			transferNew = false;
			logTransfer = false;
			appendToFilename = "none";
			usePvtKey = "false";
			host = "";
			port = "";
			proxyHost = "";
			proxyPort = "";
			useProxy = "false";
			dateValue = "1000";

			// This is a message key rather than display text; Messages.getString turns it into the
			// label that prefixes every header line.
			taskType = "TaskTypes.SFTP_SYNCHRONIZE";
			taskTitle = par[0];
			header = Messages.getString(taskType) + " - " + taskTitle + " - ";
			// The task log is a file named after the task title inside the task-logs folder, and
			// every logResponseData call writes to it.
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator
					+ taskTitle);

			// All seven counters are zeroed before any step runs, so a run that fails early
			// publishes zeros rather than the previous run's figures.
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::FileCount", "0");
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::Bytes", "0");
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::DeletedFiles", "0");
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::NewFiles", "0");
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::UnchangedFiles", "0");
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::UpdatedFiles", "0");
			VariableUtilities.setDynamicVariable(
					taskTitle + "::FailedTransfers", "0");

			// The order matters: logonToServer needs profile from loadTaskData, and setupClient
			// needs the sshClient that logonToServer creates.
			if (!loadTaskData(par)) {
				return exitCode;
			}
			if (!logonToServer()) {
				return exitCode;
			}
			if (!setupClient()) {
				return exitCode;
			}

			// ftpOption must equal one of the FtpTask constants exactly; any other value only logs
			// a message and leaves exitCode at 0.
			if (ftpOption.equals(FtpTask.GET_FILES)) {
				return ftpGetFiles();
			}
			if (ftpOption.equals(FtpTask.PUT_FILES)) {
				return ftpPutFiles();
			}
			logResponseData(header + "put/get are not set");
		} catch (Exception err) {
			Log.debug(err);
			String error = header + err.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
		}
		return exitCode;
	}

	/**
	 * Expects par[0] to be the title, [1] the profile, [2] the remote directory, [3] the local
	 * directory, [4] the get/put option, [5] the subdirectory flag, [6] the synchronize flag and
	 * [7] the umask. An array shorter than eight entries throws, which returns exit code 100.
	 */
	boolean loadTaskData(String[] par) {
		try {
			profile = par[1];
			// Only the remote path is trimmed before variables are expanded; the local path is
			// expanded as given.
			remoteDir = GetVariables.parseVariables(par[2].trim());
			localDir = GetVariables.parseVariables(par[3]);
			File localDirectory = new File(localDir);
			// The local directory must already exist as a directory; otherwise the run stops here
			// with exit code 10, before any network connection is made.
			if (!localDirectory.isDirectory()) {
				logResponseData(Messages.getString("FtpTask.invLocDirErrMsg"));
				exitCode = 10;
				return false;
			}
			ftpOption = par[4].trim();
			// Only the exact, case-sensitive string "true" turns a flag on; any other value,
			// including "TRUE", leaves it off.
			if (par[5].equals("true")) {
				subDirs = true;
			} else {
				subDirs = false;
			}
			if (par[6].equals("true")) {
				synchronize = true;
			} else {
				synchronize = false;
			}
			umask = par[7];
			return true;
		} catch (Exception e) {
			exitCode = 100;
			Log.debug(e);
			logResponseData(header + Messages.getString("FtpTask.failLoadErrMsg"));
			return false;
		}
	}

	void logResponseData(String res) {
		Log.log(Log.out, res);
		Log.log(taskLogFile, res);
	}

	/**
	 * Succeeds only when SSH2Connect returns a client that has completed authentication; a client
	 * that connected but failed authentication is disconnected before returning exit code 1.
	 */
	boolean logonToServer() {
		try {
			SSH2Connect con = new SSH2Connect();
			sshClient = con.connect(profile, taskLogFile);
			if (sshClient == null) {
				exitCode = 1;
				return false;
			}
			if (sshClient.isAuthenticated()) {
				exitCode = 0;
				return true;
			} else {
				sshClient.disconnect();
				exitCode = 1;
				return false;
			}
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
			return false;
		}
	}

	/**
	 * Opens a session channel and starts the sftp subsystem on it (or runs a server command on a
	 * non-SSH2 session), then wraps that session in sftpChannel for directory checks. sftpClient
	 * is built separately from sshClient and is the object that performs the copies.
	 */
	public boolean setupClient() {
		try {
			sshSession = sshClient.openSessionChannel();
			sftpClient = new SftpClient(sshClient);
			if (sshSession instanceof Ssh2Session) {
				((Ssh2Session) sshSession).startSubsystem("sftp");
			} else {
				sshSession.executeCommand("/usr/sbin/sftp-SERVER");
			}
			sftpChannel = new SftpSubsystemChannel(sshSession);
			sftpChannel.initialize();
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
			// The per-profile encoding is read from the SSH profiles file under the key
			// "<profile>_encoding"; a missing key yields the DEFAULT_ENCODING sentinel, and both
			// the sentinel and an empty value leave the library default in place.
			String encoding = props.getProperty(profile + "_encoding", "DEFAULT_ENCODING");
			if (!encoding.equals("DEFAULT_ENCODING") && !encoding.equals("")) {
				Log.log(Log.out, "Setting Encoding = " + encoding);
				// The charset is applied to sftpClient's own subsystem channel, not to
				// sftpChannel.
				sftpClient.getSubsystemChannel().setCharsetEncoding(encoding);
			}
			logResponseData(Messages.getString("SFtpSynchronizeTask.sftpVersionMsg") + Integer.toString(sftpChannel.getVersion()));
			String defaultDir = sftpClient.pwd();
			logResponseData(Messages.getString("SFtpTask.defDirMsg") + defaultDir);
			// An empty remote directory falls back to the server's working directory, so ""
			// behaves like the login directory.
			if (remoteDir.length() == 0) {
				remoteDir = defaultDir;
			}
			logResponseData(Messages.getString("SFtpTask.verPermMsg") + remoteDir);
			// Opening the directory checks that it exists and is readable. A failure throws, so
			// control reaches the disconnect below and exit code 1.
			SftpFile sftpDir = sftpChannel.openDirectory(remoteDir);
			SftpFileAttributes sftpAttributes = sftpDir.getAttributes();
			logResponseData(Messages.getString("SFtpTask.dirMsg") + remoteDir
					+ Messages.getString("SFtpTask.permMsg") + sftpAttributes.getPermissionsString());

			// An empty umask string skips the call, which keeps the server's default permissions.
			if (umask.length() > 0) {
				sftpClient.umask(umask);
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
		// Every catch branch falls through to here, so any setup failure closes the connection and
		// sets exit code 1.
		sshClient.disconnect();
		exitCode = 1;
		return false;
	}

	/**
	 * Confirms the remote directory opens and can be listed, then lets
	 * sftpClient.copyRemoteDirectory copy it into localDir with the subdirectory and synchronize
	 * flags. The resulting DirectoryOperation is turned into log lines, dynamic variables and the
	 * exit code.
	 */
	int ftpGetFiles() {
		try {
			exitCode = 0;
			SftpFile sftpDir = SFtpUtilities.openDirectory(sftpChannel,
					remoteDir);
			if (sftpDir == null) {
				logResponseData(Messages
						.getString("SFtpSynchronizeTask.invRemDirMsg"));
				exitCode = 1;
				return exitCode;
			}
			SftpFile fileList[] = SFtpUtilities.getRemoteDirList(sftpClient,
					sftpDir);
			if (fileList == null) {
				logResponseData(Messages
						.getString("SFtpSynchronizeTask.failObtDirListMsg"));
				exitCode = 1;
				return exitCode;
			}
			if (Log.isDirListingDebug()) {
				SFtpUtilities.outputRemoteDirList(fileList, remoteDir);
			}
			logResponseData(Messages.getString("SFtpSynchronizeTask.syncWaitMsg"));

			// dop stays null when the copy throws; each catch has already set exitCode to 1, so
			// the null check below returns that failure.
			DirectoryOperation dop = null;
			try {
				dop = sftpClient.copyRemoteDirectory(remoteDir, localDir,
						subDirs, synchronize, true, null);
			} catch (FileNotFoundException e) {
				logResponseData(e.getMessage());
				Log.debug(e);
				exitCode = 1;
			} catch (SftpStatusException e) {
				logResponseData(e.getMessage());
				Log.debug(e);
				exitCode = 1;
			} catch (SshException e) {
				logResponseData(e.getMessage());
				Log.debug(e);
				exitCode = 1;
			} catch (TransferCancelledException e) {
				logResponseData(e.getMessage());
				Log.debug(e);
				exitCode = 1;
			}

			if (dop == null) {
				logResponseData("Task Failed.  Exiting");
				return exitCode;
			}

			Vector<?> deletedFiles = dop.getDeletedFiles();
			Vector<?> newFiles = dop.getNewFiles();
			Vector<?> unchangedFiles = dop.getUnchangedFiles();
			Vector<?> updatedFiles = dop.getUpdatedFiles();
			Hashtable<?, ?> failedTransfers = dop.getFailedTransfers();
			int fileCount = dop.getFileCount();
			long transferSize = dop.getTransferSize();
			// Every file the library reports in each category gets its own log line, so a large
			// tree can produce a long task log.
			for (int i = 0; i < deletedFiles.size(); i++) {
				logResponseData(Messages
						.getString("SFtpSynchronizeTask.fileDelMsg")
						+ deletedFiles.get(i).toString());
			}
			// Success
			for (int i = 0; i < newFiles.size(); i++) {
				// On download, new and updated files share one message and are added together in
				// the totals below.
				logResponseData(Messages
						.getString("SFtpSynchronizeTask.fileNewUpdMsg")
						+ newFiles.get(i).toString());
			}
			for (int i = 0; i < updatedFiles.size(); i++) {
				logResponseData(Messages
						.getString("SFtpSynchronizeTask.fileNewUpdMsg")
						+ updatedFiles.get(i).toString());
			}
			for (int i = 0; i < unchangedFiles.size(); i++) {
				logResponseData(Messages
						.getString("SFtpSynchronizeTask.fileUncMsg")
						+ unchangedFiles.get(i).toString());
			}
			// fail
			Enumeration<?> enumer = failedTransfers.keys();
			while (enumer.hasMoreElements()) {
				Object file = enumer.nextElement();
				String entry = Messages
						.getString("SFtpSynchronizeTask.fileTransFailMsg")
						+ file.toString();
				logResponseData(entry);
			}
			logResponseData(Messages.getString("SFtpSynchronizeTask.synCompMsg"));
			logResponseData(Messages.getString("SFtpSynchronizeTask.totFileMsg")
					+ " = " + Integer.toString(fileCount));
			logResponseData(Messages.getString("SFtpSynchronizeTask.totBytMsg")
					+ " = " + Long.toString(transferSize));
			logResponseData(Messages.getString(
					"SFtpSynchronizeTask.totUnpDelMsg") + " = "
					+ Integer.toString(deletedFiles.size()));
			logResponseData(Messages.getString("SFtpSynchronizeTask.totNewUpMsg")
					+ " = "
					+ Integer.toString(newFiles.size() + updatedFiles.size()));
			logResponseData(Messages.getString("SFtpSynchronizeTask.totUncMsg")
					+ " = " + Integer.toString(unchangedFiles.size()));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::FileCount", Integer.toString(fileCount));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::Bytes", Long.toString(transferSize));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::DeletedFiles", Integer.toString(deletedFiles.size()));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::NewFiles", Integer.toString(newFiles.size()));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::UnchangedFiles",
					Integer.toString(unchangedFiles.size()));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::UpdatedFiles", Integer.toString(updatedFiles.size()));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::FailedTransfers",
					Integer.toString(failedTransfers.size()));
			// Only new and updated files count toward the global transfer statistic; deleted and
			// unchanged files do not.
			Statistics.addValue("TOTAL_FILES_TRANSFERRED",
					newFiles.size());
			Statistics.addValue("TOTAL_FILES_TRANSFERRED",
					updatedFiles.size());

			// Examples: 3 new and 0 updated or deleted give 0; 2 updated give -100; any failed
			// transfer gives 1, overriding -100 because this check runs second.
			if ((updatedFiles.size() > 0) || (deletedFiles.size() > 0)) {
				exitCode = -100;
			}
			if (failedTransfers.size() > 0) {
				exitCode = 1;
			}

			return exitCode;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			exitCode = 1;
			return exitCode;
		} finally {
			// Runs on every return path, closing the client, the session and the connection in
			// that order; only SshException is caught, so another exception from these calls would
			// escape this method.
			try {
				if (sftpClient != null) {
					sftpClient.quit();
				}
				if (sshSession != null) {
					sshSession.close();
				}
				if (sshClient != null) {
					sshClient.disconnect();
				}
			} catch (SshException e) {
				Log.debug(e);
			}
		}
	}

	/**
	 * Mirrors ftpGetFiles in the upload direction. The existence check uses the local listing, and
	 * the copy runs through copyLocalDirectory.
	 */
	int ftpPutFiles() {
		try {
			exitCode = 0;
			File f = new File(localDir);
			File fileList[] = f.listFiles();
			// File.listFiles returns null when the path is not a directory or cannot be read, and
			// that case stops with exit code 1.
			if (fileList == null) {
				logResponseData(Messages
						.getString("FtpTask.failObtLocDirMsg"));
				exitCode = 1;
				return exitCode;
			}
			if (Log.isDirListingDebug()) {
				logResponseData(UtilityMethods.outputLocalDirList(fileList,
						localDir));
			}
			logResponseData(Messages.getString("SFtpSynchronizeTask.syncWaitMsg"));

			DirectoryOperation dop = null;
			try {
				dop = sftpClient.copyLocalDirectory(localDir, remoteDir,
						subDirs, synchronize, true, null);
			} catch (FileNotFoundException e) {
				logResponseData(e.getMessage());
				Log.debug(e);
				exitCode = 1;
			} catch (SftpStatusException e) {
				logResponseData(e.getMessage());
				Log.debug(e);
				exitCode = 1;
			} catch (SshException e) {
				logResponseData(e.getMessage());
				Log.debug(e);
				exitCode = 1;
			} catch (TransferCancelledException e) {
				logResponseData(e.getMessage());
				Log.debug(e);
				exitCode = 1;
			}

			if (dop == null) {
				logResponseData("Task Failed.  Exiting");
				return exitCode;
			}

			Vector<?> deletedFiles = dop.getDeletedFiles();
			Vector<?> newFiles = dop.getNewFiles();
			Vector<?> unchangedFiles = dop.getUnchangedFiles();
			Vector<?> updatedFiles = dop.getUpdatedFiles();
			Hashtable<?, ?> failedTransfers = dop.getFailedTransfers();
			int fileCount = dop.getFileCount();
			long transferSize = dop.getTransferSize();
			for (int i = 0; i < deletedFiles.size(); i++) {
				logResponseData(Messages
						.getString("SFtpSynchronizeTask.fileDelMsg")
						+ deletedFiles.get(i).toString());
			}
			// Success
			for (int i = 0; i < newFiles.size(); i++) {
				logResponseData(Messages
						.getString("SFtpSynchronizeTask.fileNewMsg")
						+ newFiles.get(i).toString());
			}
			for (int i = 0; i < unchangedFiles.size(); i++) {
				logResponseData(Messages
						.getString("SFtpSynchronizeTask.fileUncMsg")
						+ unchangedFiles.get(i).toString());
			}
			for (int i = 0; i < updatedFiles.size(); i++) {
				logResponseData(Messages
						.getString("SFtpSynchronizeTask.fileUpdMsg")
						+ updatedFiles.get(i).toString());
			}
			// fail
			Enumeration<?> enumer = failedTransfers.keys();
			while (enumer.hasMoreElements()) {
				Object file = enumer.nextElement();
				String entry = Messages
						.getString("SFtpSynchronizeTask.fileTransFailMsg")
						+ file.toString();
				logResponseData(entry);
			}
			logResponseData(Messages.getString("SFtpSynchronizeTask.synCompMsg"));
			logResponseData(Messages.getString("SFtpSynchronizeTask.totFileMsg")
					+ " = " + Integer.toString(fileCount));
			logResponseData(Messages.getString("SFtpSynchronizeTask.totBytMsg")
					+ Long.toString(transferSize));
			logResponseData(Messages.getString(
					"SFtpSynchronizeTask.totUnpDelMsg") + " = "
					+ Integer.toString(deletedFiles.size()));
			logResponseData(Messages.getString("SFtpSynchronizeTask.totNewMsg")
					+ " = " + Integer.toString(newFiles.size()));
			logResponseData(Messages.getString("SFtpSynchronizeTask.totUncFileMsg")
					+ " = " + Integer.toString(unchangedFiles.size()));
			logResponseData(Messages.getString("SFtpSynchronizeTask.totUpdMsg")
					+ " = " + Integer.toString(updatedFiles.size()));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::FileCount", Integer.toString(fileCount));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::Bytes", Long.toString(transferSize));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::DeletedFiles", Integer.toString(deletedFiles.size()));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::NewFiles", Integer.toString(newFiles.size()));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::UnchangedFiles",
					Integer.toString(unchangedFiles.size()));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::UpdatedFiles", Integer.toString(updatedFiles.size()));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::FailedTransfers",
					Integer.toString(failedTransfers.size()));
			Statistics.addValue("TOTAL_FILES_TRANSFERRED",
					newFiles.size());
			Statistics.addValue("TOTAL_FILES_TRANSFERRED",
					updatedFiles.size());

			// Exit codes use the same rules as in ftpGetFiles: -100 for any update or deletion,
			// replaced by 1 if any transfer failed.
			if ((updatedFiles.size() > 0) || (deletedFiles.size() > 0)) {
				exitCode = -100;
			}
			if (failedTransfers.size() > 0) {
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
				if (sshSession != null) {
					sshSession.close();
				}
				if (sshClient != null) {
					sshClient.disconnect();
				}
			} catch (SshException e) {
				Log.debug(e);
			}
		}
	}

	/**
	 * Builds a subdirectory name from taskTitle and subdirectory through AppendFilenameCode, then
	 * creates it under localDir. mkdirs also creates missing parents, and a directory that already
	 * exists still passes the isDirectory check, so localDir moves into it in both cases. On any
	 * exception localDir is left unchanged and the error is logged.
	 */
	void makeLocalSubdirectory() {
		try {
			String subdirname = AppendFilenameCode.appendToFilename(taskTitle,
					subdirectory);
			String tempDir = localDir + File.separator + subdirname;
			File f = new File(tempDir);
			f.mkdirs();
			if (f.isDirectory()) {
				localDir = tempDir;
			}
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
	}

	void makeRemoteSubdirectory() {
		try {
			String subdirname = AppendFilenameCode.appendToFilename(taskTitle,
					subdirectory);
			// Remote paths are joined with "/" whatever the local platform separator is, while the
			// local version uses File.separator.
			String tempDir = remoteDir + "/" + subdirname;
			sftpChannel.makeDirectory(tempDir);
			SftpFile f = sftpChannel.openDirectory(tempDir);
			// remoteDir switches to the new path only if openDirectory confirms it is a directory;
			// if makeDirectory or openDirectory throws, the catch leaves remoteDir unchanged.
			if (f.isDirectory()) {
				remoteDir = tempDir;
			}
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
	}
}
