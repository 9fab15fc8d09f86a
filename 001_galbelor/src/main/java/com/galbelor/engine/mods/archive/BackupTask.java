/*
 * Runs as a thread that reads a backup task's settings from a positional string array, zips the
 * listed files and folders into one archive, and then can upload it over FTP and email it as an
 * attachment. run calls backupTask. backupTask sets the log header and the task log file first,
 * then loadTaskData fills the fields that ZipFiles, renameOldArchive, ftpFile and emailFile read.
 * Every message goes through logResponseData to both the general log and the per-task log.
 */
package com.galbelor.engine.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.email.EmailCode;
import com.galbelor.engine.mods.email.EmailTask;
import com.galbelor.engine.mods.ftp.FtpConnect;
import com.galbelor.engine.mods.ftp.FtpUtilities;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.mods.email.EmailProfiles;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.zip.ZipOutputStream;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Object which zips a list of files and folders into a backup archive,
 * optionally sending it on via FTP or email.
 */
public class BackupTask extends Thread {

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

	String [] par;
	public static final String overwriteOldArchive = "BackupTask.overwriteOldArchive";
	public static final String renameOldArchive = "BackupTask.renameOldArchive";



	/**
	 * Result of backupTask: 0 on success, 100 when loading parameters or copying the old archive
	 * fails, 2 when the zip directory is not a directory, and 1 on an exception while zipping.
	 */
	public int exitCode = 0;

	public void run(){
		backupTask(par);
	}

	public BackupTask(String[] par){
		this.par = par;
	}

	int backupTask(String[] par){
		exitCode = 0;
		String taskType = "TaskTypes.BACKUP";
		// The title names both the per-task log file and the default archive name.
		taskTitle = par[0];

		//Set up the header information
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		//Create the task logs file
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		//Load the data and check for a system failure.
		if ((exitCode = loadTaskData(par)) == 100){
			// loadTaskData returns only 0 or 100, so when this check passes, exitCode is 0 going
			// into ZipFiles.
			return exitCode;
		}

		//Build the archive
		exitCode = ZipFiles();

		return exitCode;

	}

	/**
	 * Loads all the data for this task from the parameter array
	 * @return - 100 on System Error.
	 */
	int loadTaskData(String[] par){
		try{
			zipFileText = GetVariables.parseVariables(par[1]);
			// After variable parsing, an empty name falls back to the title, so a task titled
			// "Nightly" gets "Nightly.zip".
			if (zipFileText.equals("")){
				zipFileText = taskTitle + ".zip";
			}
			appendBox = GetVariables.parseVariables(par[2]);
			// The option keys, the file list, the check flags and the profile names are taken as
			// given, without variable parsing.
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

			// "*EOL*" markers become real line separators before the "$$$" check, which sends the
			// message to EmailTask.parseMessageFile together with the task log.
			emailMessageArea = UtilityMethods.replaceString(emailMessageArea, "*EOL*", Paths.line);
			if (emailMessageArea.startsWith("$$$")){
				emailMessageArea = EmailTask.parseMessageFile(emailMessageArea, taskLogFile);
			}
		}catch(Exception e){
			Log.debug(e);
			// Any exception returns 100, including an index error when par has fewer than 16
			// entries.
			return 100;
		}
		return 0;
	}

	void logResponseData(String message){
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	int ZipFiles(){
		try{
			File f = new File(zipDirText);

			if (!f.isDirectory()){
				logResponseData(Messages.getString("BackupTask.invDirZipMsg"));
				return 2;
			}

			//appendBox
			zipFileText = AppendFilenameCode.appendToFilename(zipFileText, appendBox);
			// zipFilePath must be built before renameOldArchive runs, because that method checks
			// and copies this path.
			zipFilePath = zipDirText + File.separator + zipFileText;

			//oldArchiveBox: a failed copy ends the task before the old archive is overwritten
			int renameResult = renameOldArchive();
			// Returning here keeps the FileOutputStream below from overwriting an archive whose
			// copy failed.
			if (renameResult != 0)
				return renameResult;

			//Create the zip file and file output stream
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
			ArrayList al = UtilityMethods.getTokens(fileListData, "|@|");
			// The last token from getTokens is never zipped; with three tokens, only indexes 0 and
			// 1 are processed.
			int totalEntries = al.size() - 1;

			for (int i = 0; i < totalEntries; i++){
				String row = al.get(i).toString();
				if (!row.equals("")){
					// Each row holds fields separated by "|#|". Index 0 is the path, and for
					// directories index 2 is the include-subfolders flag and index 3 is the file
					// filter.
					ArrayList al1 = UtilityMethods.getTokens(row, "|#|");
					String path = al1.get(0).toString();
					boolean includeDirs = false;
					String fileFilter = "";
					File file = new File(path);
					if (!file.exists()){
						// A missing path is only logged, and the archive is still built from the
						// remaining rows.
						logResponseData(Messages.getString("BackupTask.invPathMsg") + path);
					}
					else{
						if (file.isDirectory()){
							if (al1.get(2).toString().equals("true")){
								includeDirs = true;
							}
							else{
								includeDirs = false;
							}
							fileFilter = al1.get(3).toString();
						}
						else{
							// A single file is zipped by walking its parent folder with a filter
							// of "#" plus its name, so C:\data\a.txt becomes path C:\data with
							// filter "#a.txt".
							path = file.getParentFile().getPath();
							includeDirs = false;
							fileFilter = "#" + file.getName();
						}

						ZipDirTree cdt = new ZipDirTree(zos, path, pathTypeBox, fileFilter, includeDirs, false, "", "", "", taskLogFile);
						//Set any extra filters.
						cdt.setFolderFilter("");
						cdt.startFileWalker();
					}
				}
			}

			// The stream is closed before the size is read, so the logged length is that of the
			// finished archive.
			zos.close();

			File fa = new File(zipFilePath);
			String output = Messages.getString("BackupTask.bacCreaMsg") + zipFileText + Messages.getString("FtpUtilities.fileSizeMsg") + " = " + Long.toString(fa.length());

			logResponseData(output);

			//FtpStuff
			if (ftpCheck.equals("true")){
				// The results of ftpFile and emailFile do not change exitCode, so their failures
				// appear only in the logs.
				ftpFile();
			}
			//EmailStuff
			if (emailCheck.equals("true")){
				emailFile();
			}

		}catch (Exception e){
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
		return exitCode;
	}

	//Copies the existing archive to the rename target before it is overwritten.
	int renameOldArchive(){
		try{
			// The old archive is copied, not moved, and only when the rename option is chosen and
			// the archive already exists. The original is then overwritten by the new zip.
			if (oldArchiveBox.equals(renameOldArchive) && new File(zipFilePath).exists()){
				String targetFile = zipDirText + File.separator + renameArchiveText;
				if (new CopyFile().copyFile(zipFilePath, targetFile)){
					logResponseData(Messages.getString("CopyDirTree.copToMsg") + targetFile);
				}
				else{
					logResponseData(Messages.getString("CopyDirTree.copFailMsg") + targetFile);
					return 100;
				}
			}
		}catch(Exception e){
			Log.debug(e);
			return 100;
		}
		return 0;
	}

	//Uploads the archive via FTP
	int ftpFile(){
		try{
			logResponseData(Messages.getString("BackupTask.traViaFtpMsg") + ftpProfileBox);
			FtpConnect c = new FtpConnect();
			FTPClient ftp = c.connect(ftpProfileBox);
			if (ftp == null){
				// On a failed connection, FtpConnect supplies both the logged message and the
				// returned code.
				logResponseData(c.message);
				return c.code;
			}
			//Binary file
			ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
			//Remote FTP paths always use forward slashes.
			String remotePath = ftpDirText + "/" + zipFileText;
			new FtpUtilities().putFile(ftp, zipFilePath, remotePath, false, 0, taskLogFile);
			// The session is logged out before the socket is disconnected.
			ftp.logout();
			ftp.disconnect();
		}catch(Exception e){
			Log.debug(e);
			return 100;
		}
		return 0;
	}

	//Sends an email
	int emailFile(){
		try{
			logResponseData(Messages.getString("BackupTask.traViaEmaMsg") + emailProfileBox);
			String profile = emailProfileBox;
			String host = EmailProfiles.getProfileParameter(profile, "_host");
			String popHost = EmailProfiles.getProfileParameter(profile, "_popHostName");

			String port = EmailProfiles.getProfileParameter(profile, "_port");
			String authenticateType = EmailProfiles.getProfileParameter(profile, "_authenticateType");
			String username = EmailProfiles.getProfileParameter(profile, "_username");

			String password = EmailProfiles.getProfileParameter(profile, "_password");
			// A stored password with a "***" prefix is decoded; any other password is used as it
			// is.
			if (password.startsWith("***")){
				password = PasswordEncDec.decodePassword(password);
			}
			String senderEmail = EmailProfiles.getProfileParameter(profile, "_senderEmail");
			String senderName = EmailProfiles.getProfileParameter(profile, "_senderName");

			StringTokenizer st = new StringTokenizer(emailRecipientsText, ",");
			ArrayList recipient = new ArrayList();
			// recipientType stays empty and is passed to EmailCode that way.
			ArrayList recipientType = new ArrayList();
			while (st.hasMoreTokens()){
				recipient.add(st.nextToken());
			}

			String subject = emailSubjectText;
			String message = emailMessageArea;
			String append = "AppendFilenameCode.APPEND_NONE";
			ArrayList attachments = new ArrayList();
			attachments.add(zipFilePath);
			String headers = "";
			int returnValue;
			returnValue = EmailCode.emailCode(recipient,
											  recipientType,
											  subject,
											  message,
											  attachments,
											  append,
											  headers,
											  host,
											  port,
											  authenticateType,
											  popHost,
											  senderName,
											  senderEmail,
											  username,
											  password,
											  null);

			// A nonzero result is not logged here, and the method still returns 0.
			if (returnValue == 0){
				logResponseData(Messages.getString("BackupTask.arcEmaMsg"));
			}
		}catch(Exception e){
			Log.debug(e);
			return 100;
		}
		return 0;
	}
}
