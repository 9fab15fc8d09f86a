/*
 * Builds one zip archive from a list of files and folders, then optionally uploads it by FTP and
 * emails it as an attachment, running as a thread. backupTask records the title and task log, and
 * loadTaskData unpacks the sixteen-entry parameter array into fields. ZipFiles then checks the
 * target folder, applies the filename option and lets renameOldArchive copy away an earlier
 * archive. Next it streams every listed path into a single ZipOutputStream through ZipDirTree and
 * calls ftpFile and emailFile, which read the fields set earlier. logResponseData prefixes each
 * message with the task header and writes it to both the general and the task log.
 */
package com.galbelor.engine.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.email.EmailCode;
import com.galbelor.engine.mods.email.EmailTask;
import com.galbelor.engine.mods.ftp.commons.FtpConnect;
import com.galbelor.engine.mods.ftp.commons.FtpUtilities;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.zip.ZipOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class BackupTask extends Thread {

	/**
	 * These values are compared against par[5]. Only renameOldArchive triggers a copy of the
	 * existing archive before it is overwritten.
	 */
	public static final String overwriteOldArchive = "BackupTask.overwriteOldArchive";
	public static final String renameOldArchive = "BackupTask.renameOldArchive";
	String header;
	String taskTitle;
	String taskType;
	String zipDirText;
	String zipFileText;
	String zipFilePath;
	String renameArchiveText;
	String ftpDirText;
	String emailSubjectText;
	String emailRecipientsText;
	String appendBox;
	String pathTypeBox;
	String oldArchiveBox;
	String ftpProfileBox;
	String emailProfileBox;
	String emailMessageArea;
	String ftpCheck;
	String emailCheck;
	String fileListData;
	File taskLogFile;
	String[] par;
	public int exitCode = 0;
	private TaskStopper taskStopper;

	@Override
	public void run() {
		backupTask(par);
	}

	public BackupTask(String[] par, TaskStopper stopper) {
		this.par = par;
		this.taskStopper = stopper;
	}

	/**
	 * Returns 100 when the parameters can't be read, and 2 for a missing target folder. It returns
	 * 100 for a failed copy of the old archive and 1 for an exception while zipping. Otherwise it
	 * returns exitCode, which is still 0 at that point.
	 */
	int backupTask(String[] par) {
		exitCode = 0;
		String taskType = "TaskTypes.BACKUP";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		if ((exitCode = loadTaskData(par)) == 100)
			return exitCode;
		exitCode = ZipFiles();
		return exitCode;
	}

	int loadTaskData(String[] par) {
		try {
			// Most text parameters pass through GetVariables.parseVariables, but the option values
			// and the par[7] file list are used as given. An empty name falls back to the title,
			// so the title "Nightly" gives "Nightly.zip".
			zipFileText = GetVariables.parseVariables(par[1]);
			if (zipFileText.equals(""))
				zipFileText = taskTitle + ".zip";
			appendBox = GetVariables.parseVariables(par[2]);
			pathTypeBox = par[3];
			zipDirText = GetVariables.parseVariables(par[4]);
			oldArchiveBox = par[5];
			renameArchiveText = GetVariables.parseVariables(par[6]);
			fileListData = par[7];
			ftpCheck = par[8];
			ftpProfileBox = par[9];
			ftpDirText = GetVariables.parseVariables(par[10]);
			emailCheck = par[11];
			emailProfileBox = par[12];
			emailRecipientsText = GetVariables.parseVariables(par[13]);
			emailSubjectText = GetVariables.parseVariables(par[14]);
			emailMessageArea = GetVariables.parseVariables(par[15]);
			// "*EOL*" markers become real line breaks first. Then a message starting with "$$$" is
			// replaced through EmailTask.parseMessageFile.
			emailMessageArea = UtilityMethods.replaceString(emailMessageArea, "*EOL*", Paths.line);
			if (emailMessageArea.startsWith("$$$")) {
				emailMessageArea = EmailTask.parseMessageFile(emailMessageArea, taskLogFile);
			}
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}

	void logResponseData(String message) {
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	int ZipFiles() {
		try {
			File f = new File(zipDirText);
			if (!f.isDirectory()) {
				logResponseData(Messages.getString("BackupTask.invDirZipMsg"));
				return 2;
			}
			// The option is applied before the path is built, so the rename check, the upload and
			// the attachment all use the final name.
			zipFileText = AppendFilenameCode.appendToFilename(zipFileText, appendBox);
			zipFilePath = zipDirText + File.separator + zipFileText;
			// The copy must run before the stream below opens, because opening the stream
			// truncates any existing archive at this path. A failed copy ends the task before the
			// old archive is overwritten.
			int renameResult = renameOldArchive();
			if (renameResult != 0)
				return renameResult;
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
			// Rows are separated by "|@|" and fields within a row by "|#|". Field 0 is the path,
			// field 2 the include-folders flag and field 3 the filter, and the last two are read
			// only for folders. The loop stops one short of the token count, so the final token is
			// never read, and empty rows are skipped.
			ArrayList<?> al = UtilityMethods.getTokens(fileListData, "|@|");
			int totalEntries = al.size() - 1;
			for (int i = 0; i < totalEntries; i++) {
				String row = al.get(i).toString();
				if (!row.equals("")) {
					ArrayList<?> al1 = UtilityMethods.getTokens(row, "|#|");
					String path = al1.get(0).toString();
					boolean includeDirs = false;
					String fileFilter = "";
					File file = new File(path);
					if (!file.exists()) {
						logResponseData(Messages.getString("BackupTask.invPathMsg") + path);
					} else {
						if (file.isDirectory()) {
							if (al1.get(2).toString().equals("true")) {
								includeDirs = true;
							} else {
								includeDirs = false;
							}
							fileFilter = GetVariables.parseVariables(al1.get(3).toString());
						} else {
							// A single file is handled by walking its parent folder with "#" plus
							// its name as the filter. For example, /data/a.txt becomes folder
							// /data with filter "#a.txt".
							path = file.getParentFile().getPath();
							includeDirs = false;
							fileFilter = "#" + file.getName();
						}
						// Every row writes into the same stream, so all rows end up in one
						// archive.
						ZipDirTree cdt = new ZipDirTree(zos, path, pathTypeBox, fileFilter, includeDirs, false, "", "",
								"", taskLogFile);
						cdt.setFolderFilter("");
						cdt.startFileWalker();
					}
				}
			}
			// Closing writes the end of the archive, so the size logged below is the finished
			// file's length.
			zos.close();
			File fa = new File(zipFilePath);
			String output = Messages.getString("BackupTask.bacCreaMsg") + zipFileText
					+ Messages.getString("FtpUtilities.fileSizeMsg") + " = " + Long.toString(fa.length());
			logResponseData(output);
			// The return values of ftpFile and emailFile are not used here. The task result
			// depends only on zipping.
			if (ftpCheck.equals("true")) {
				ftpFile();
			}
			if (emailCheck.equals("true")) {
				emailFile();
			}
			return exitCode;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	} // end of ZipFiles

	/**
	 * Copies the existing archive to renameArchiveText in the same folder, but only when the
	 * rename option is selected and an archive exists. Returns 0 when skipped or copied, 100 on
	 * failure.
	 */
	int renameOldArchive() {
		try {
			if (!oldArchiveBox.equals(renameOldArchive) || !new File(zipFilePath).exists())
				return 0;
			// The copy lands in the archive folder. For example, folder /backup with name old.zip
			// gives /backup/old.zip.
			String targetFile = zipDirText + File.separator + renameArchiveText;
			if (new CopyFile().copyFile(zipFilePath, targetFile, taskLogFile)) {
				logResponseData(Messages.getString("CopyDirTree.copToMsg") + targetFile);
				return 0;
			} else {
				logResponseData(Messages.getString("CopyDirTree.copFailMsg") + targetFile);
				return 100;
			}
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	} // end of renameOldArchive

	int ftpFile() {
		try {
			logResponseData(Messages.getString("BackupTask.traViaFtpMsg") + ftpProfileBox);
			FtpConnect c = new FtpConnect();
			// connect returns null on failure, and its collected messages are then logged and its
			// code returned.
			FTPClient ftp = c.connect(ftpProfileBox, taskLogFile);
			if (ftp == null) {
				logResponseData(c.getMessages().toString());
				return c.getCode();
			}
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			// The remote path is joined with "/" whatever the local separator. For example,
			// "backups" and "site.zip" give "backups/site.zip".
			String remotePath = ftpDirText + "/" + zipFileText;
			new FtpUtilities().putFile(ftp, zipFilePath, remotePath, null, 0L, taskLogFile);
			ftp.logout();
			ftp.disconnect();
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	} // end of ftpFile

	int emailFile() {
		try {
			logResponseData(Messages.getString("BackupTask.traViaEmaMsg") + emailProfileBox);
			String profile = emailProfileBox;
			String host = EmailCode.getProfileParameter(profile, "_host");
			String popHost = EmailCode.getProfileParameter(profile, "_popHostName");
			String port = EmailCode.getProfileParameter(profile, "_port");
			String authenticateType = EmailCode.getProfileParameter(profile, "_authenticateType");
			String username = EmailCode.getProfileParameter(profile, "_username");
			String password = EmailCode.getProfileParameter(profile, "_password");
			// A "***" prefix sends the stored password through PasswordEncDec.decodePassword, as
			// in the other tasks.
			if (password.startsWith("***")) {
				password = PasswordEncDec.decodePassword(password);
			}
			String senderEmail = EmailCode.getProfileParameter(profile, "_senderEmail");
			String senderName = EmailCode.getProfileParameter(profile, "_senderName");
			String encoding = EmailCode.getProfileParameter(profile, "_encoding");
			StringTokenizer st = new StringTokenizer(emailRecipientsText, ",");
			ArrayList<String> recipient = new ArrayList<String>();
			ArrayList<?> recipientType = new ArrayList<Object>();
			while (st.hasMoreTokens()) {
				recipient.add(st.nextToken());
			}
			String subject = emailSubjectText;
			String message = emailMessageArea;
			String append = "AppendFilenameCode.APPEND_NONE";
			ArrayList<String> attachments = new ArrayList<String>();
			// Only the finished archive is attached, and the recipients are the comma-split
			// entries of par[13].
			attachments.add(zipFilePath);
			String headers = "";
			int returnValue = new EmailCode().emailCode(recipient,

			recipientType, subject, message, attachments, append, headers, host, port,
					authenticateType, popHost, senderName, senderEmail, username, password, encoding, false, null);
			// A success message is logged only when EmailCode returns 0.
			if (returnValue == 0) {
				logResponseData(Messages.getString("BackupTask.arcEmaMsg"));
			}
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}

} // end of BackupTask class
