/*
 * Downloads a remote SFTP directory tree into a local directory, handling one file per
 * notification from a walker. startFileWalker registers this object as observer of an
 * SFtpFileWalker and walks remoteDir; each notification reaches update, which looks up the entry's
 * attributes through getftpFile, applies folder, name, date and newness checks, maps the remote
 * path to a path under localDir and downloads it. After a good download it optionally renames a
 * temp file, writes a transfer log line, copies the timestamp, backs up locally and remotely,
 * stages the file and deletes the source. Counters and failed-name lists build up over every call
 * on the same instance, and setTransferMode must be called before walking because update reads
 * transferMode.
 */
package com.galbelor.engine.mods.sftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyDirTree;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.ftp.commons.FtpLogger;
import com.galbelor.engine.mods.ftp.FtpTask;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RenameCode;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.engine.mods.sftp.maverick.SFtpUtilities;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpFileAttributes;
import com.sshtools.sftp.SftpClient;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/** *********************************************************************************** 
 * @method 			class SFTP Get Directory Tree
 * @Description		Retrieve Files from an SFTP Site
 ************************************************************************************* */

public class SFtpGetDirTree implements Observer {

	/**
	 * Option strings; maintainTimestamp is compared against the text "true" rather than held as a
	 * boolean.
	 */
	String localDir, remoteDir, locBackDir, remBackDir, stagingDir,fileFilter, folderFilter, 
	comparisonType, dateValue, tempExt, periodType, appendToFilename, renameFileFilter, transferMode, maintainTimestamp;
	
	boolean subDirs, backupLocal, backupRemote,useStaging, dateBased, tempFile, logTransfer,
	delSource,transferNew, transferNewLog, taskLog;
	
	SftpClient sftpClient;
	File taskLogFile;
	SftpFile[] cacheDirListing;
	/**
	 * Seed value that no walked directory is expected to equal, so the first lookup in getftpFile
	 * always fetches a fresh listing.
	 */
	String cacheDirName = "initialInvalidDirectoryName";
	String line = Paths.line;
	
	/**
	 * Per-stage counters that only increase: totalFiles counts regular files, then
	 * passFolderFilter, passName, passDate and passNew count files surviving each successive
	 * check.
	 */
	int exitCode, totalFiles, passName, passFolderFilter = 0, passDate, passNew, offset, filesXfered, failXfers,
	locBackup, locFailBackup, remBackup, remFailBackup, staged, stagedFail, sourceDeleted, 
	sourceFailDeleted, tempFailRename;
	
	/**
	 * Each list holds failed names as "#a^#b^#c": the first entry gets "#", later ones "^#".
	 */
	StringBuffer failedFilenames = new StringBuffer();
	StringBuffer failedLocalBackupFilenames = new StringBuffer();
	StringBuffer failedRemoteBackupFilenames = new StringBuffer();
	StringBuffer failedDeleteSourceFilenames = new StringBuffer();
	StringBuffer failedStagingFilenames = new StringBuffer();

	/**
	 * Full option set for package callers; folderFilter and renameFileFilter start empty and
	 * transferMode is left unset.
	 */
	SFtpGetDirTree(SftpClient client, String localDir, String remoteDir, String fileFilter, String appendToFilename,
			boolean subDirs, boolean backupLocal, String locBackDir, boolean backupRemote, String remBackDir, boolean useStaging,
			String stagingDir, boolean tempFile, String tempExt, boolean dateBased, String comparisonType, String dateValue,
			String periodType, boolean logTransfer, boolean delSource, boolean transferNew, int offset, 
			boolean transferNewLog, String maintainTimestamp, boolean taskLog, File taskLogFile) {
		
		this.sftpClient = client;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		this.fileFilter = fileFilter;
		this.appendToFilename = appendToFilename;
		this.subDirs = subDirs;
		this.backupLocal = backupLocal;
		this.locBackDir = locBackDir;
		this.backupRemote = backupRemote;
		this.remBackDir = remBackDir;
		this.useStaging = useStaging;
		this.stagingDir = stagingDir;
		this.tempFile = tempFile;
		this.tempExt = tempExt;
		this.dateBased = dateBased;
		this.comparisonType = comparisonType;
		this.dateValue = dateValue;
		this.periodType = periodType;
		this.logTransfer = logTransfer;
		this.delSource = delSource;
		this.transferNew = transferNew;
		this.offset = offset;
		this.transferNewLog = transferNewLog;
		this.maintainTimestamp = maintainTimestamp;
		this.taskLog = taskLog;
		this.taskLogFile = taskLogFile;
		this.exitCode = 0;
		this.folderFilter = "";
		this.renameFileFilter = "";
		
		this.passNew = 0;
		this.passName = 0;
		this.passDate = 0;
		this.filesXfered = 0;
		this.totalFiles = 0;

	}
	
	/**
	 * Defaults for a plain mirror: recurse into subdirectories, log transfers, skip files that
	 * newLocFile rejects, no backups, staging, temp names or source deletion.
	 */
	public SFtpGetDirTree(SftpClient client, String localDir, String remoteDir) {
		
		this.sftpClient = client;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		this.fileFilter = "";
		this.appendToFilename = "";
		this.subDirs = true;
		this.backupLocal = false;
		this.locBackDir = "";
		this.backupRemote = false;
		this.remBackDir = "";
		this.useStaging = false;
		this.stagingDir = "";
		this.tempFile = false;
		this.tempExt = "";
		this.dateBased = false;
		this.comparisonType = "";
		this.dateValue = "";
		this.periodType = ""; 
		this.logTransfer = true;
		this.delSource = false;
		this.transferNew = true;
		this.offset = 0;
		this.transferNewLog = false;
		this.maintainTimestamp = "false";
		this.taskLog = false;
		this.taskLogFile = null;
		this.exitCode = 0;
		this.folderFilter = "";
		this.renameFileFilter = "";

	}	
	/**
	 * Exceptions from the walk are logged to the main and task logs and not rethrown, so callers
	 * learn of problems only through the counters and logs.
	 */
	public void startFileWalker(){
		
		try {
			SFtpFileWalker fw = new SFtpFileWalker();
			fw.addObserver(this);
			fw.walk(remoteDir,subDirs,sftpClient);
		}
		catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out,error);
			Log.log(taskLogFile, error);
		}
	}
	public void update(Observable o, Object arg) {
		try {
			//by default append the file name to the local folder that was passed in
			StringTokenizer st = new StringTokenizer(arg.toString(),",");
			String dir = st.nextToken();
			String fileName = st.nextToken();
			// Local copy so a failed backup, staging or rename can cancel deletion for this file
			// without turning the option off for later files.
			boolean delSource = this.delSource;
			String localPath;
			String remotePath = dir + "/" + fileName; 
			// Joining can double the slash, e.g. dir "/in/" and name "a.txt" give "/in//a.txt",
			// which becomes "/in/a.txt".
			remotePath = UtilityMethods.replaceString(remotePath,"//","/");
			SftpFile sftpFile = getftpFile(dir, fileName);
			if (sftpFile == null)
				return;
			// Directories and unknown entries stop here before any counter moves.
			if (!(sftpFile.isFile())) return;
			totalFiles++;
			
			if (! (dir == null)) {
				if (! FilenameFilter.accept(dir,folderFilter)) return;
			}
			passFolderFilter++;
			if (! FilenameFilter.accept(fileName, fileFilter)) return;
			passName++;
			if (renameFileFilter.length() > 0) {
				// Renaming happens after the name filter, so the filter is matched against the
				// remote name.
				fileName = new RenameCode().getRenameFilename(fileName, fileFilter, renameFileFilter);
			};
			localPath = localDir;
			if (subDirs) {
				//get the rel path
				int len = remoteDir.length();
				int len1 = remotePath.length();
				String relName = "";
				if (len > -1 && len < len1) {
					relName = remotePath.substring(len);
				}
				relName = UtilityMethods.replaceString(relName,"/",File.separator);
				localPath = localDir + File.separator + relName ;
				localPath = UtilityMethods.replaceString(localPath,"//","/");
				// Checked before mkdirs so no directories are created for a path that resolves
				// outside localDir; such files count as failed transfers.
				if (!isInsideLocalDir(localPath)) {
					recordFailedTransfer(fileName);
					return;
				}
				File child = new File(localPath);
				File parent = child.getParentFile();
				parent.mkdirs();
				//replace the filename from remote with filename from local
				if (renameFileFilter.length() == 0)
					fileName = child.getName();
				fileName = AppendFilenameCode.appendToFilename(fileName,appendToFilename);
				//now add the file name back to the parent path
				localPath = parent.getPath() + File.separator + fileName;
			}
			else {
				fileName = AppendFilenameCode.appendToFilename(fileName,appendToFilename);
				localPath = localPath + File.separator + fileName;
			}
			// Checked again because the appended or renamed name can change where the final path
			// resolves.
			if (!isInsideLocalDir(localPath)) {
				recordFailedTransfer(fileName);
				return;
			}
			SftpFileAttributes fa = sftpFile.getAttributes();
			long fileSize = fa.getSize().longValue();
			// Modified time arrives in seconds and is scaled to milliseconds for Date.
			long modDate = fa.getModifiedTime().longValue();
			modDate = modDate  * 1000;	
			Date modified = new Date (modDate);
			DateFormat df = DateFormat.getDateTimeInstance();
			//do date check here before adding to files to process
			if (dateBased){
				// A date-rejected file returns without touching any counter or log.
				if (! SFtpUtilities.daysVerify(modified, dateValue, comparisonType, periodType)) 
					return;	  
			}
			passDate++;
			// Files that newLocFile rejects, given the remote time and offset, are logged as
			// skipped, not as failures.
			if (transferNew && !SFtpUtilities.newLocFile(modified, localPath, offset, taskLogFile)) {
				//doesn't mean error so just do a logline
				outputData(new StringBuffer().append(localPath).append(Messages.getString("FtpGetDirTree.newFileExistMsg")).toString());
				return;
			}
			//only transfer files the ftp log reports as modified at the source
			if ( taskLogFile != null && transferNewLog) {
				if (! new FtpLogger(taskLogFile.getName()).sourceModified(remotePath, modified)) {	
					outputData(new StringBuffer().append(remotePath).append(Messages.getString("FtpGetDirTree.remNotModMsg"))
							.append(df.format(modified)).toString());
					return;
				}
				else {
					outputData(new StringBuffer().append(remotePath).append(Messages.getString("FtpGetDirTree.remModMsg"))
							.append(df.format(modified)).toString());
				}
			}
			passNew++;
			//check to see if the temp file option has been set
			//and do a temp rename instead 
			String origPath = "";
			// Download under a temporary name, e.g. "a.csv" with tempExt ".tmp" becomes
			// "a.csv.tmp", and rename after success.
			if (tempFile){
				origPath = localPath;
				localPath = localPath + tempExt;
			}
			// In auto mode the transfer mode is chosen per file from its name.
			if (transferMode.equals(FtpTask.AUTO_MODE)) 
				sftpClient.setTransferMode(SFtpUtilities.getAutoTransferMode(fileName));
			//now actually get the file
			boolean goodTransfer = new SFtpUtilities().getFile(sftpClient, localPath, remotePath, taskLogFile, null);
			System.gc();
			// A failed download is counted and named, and none of the later steps run for it.
			if (!goodTransfer){
				failXfers++;
				if (failedFilenames.length() == 0) failedFilenames.append(new StringBuffer().append("#").append(fileName).toString());
				else failedFilenames.append(new StringBuffer().append("^#").append(fileName).toString());
				return;
			}
			//rename the temp file back to its original name
			if (tempFile){
				File tmp = new File(localPath);
				File org = new File(origPath);
				// The existing target is removed first because File.renameTo can fail when the
				// destination exists on some platforms.
				if (org.exists()) {
					org.delete();
				}
				boolean status = tmp.renameTo(new File(origPath));
				if (status){
					outputData(new StringBuffer()
					.append(Messages.getString("FtpGetDirTree.renamedMsg"))
					.append(localPath)
					.append(Messages.getString("FtpGetDirTree.toMsg"))
					.append(origPath)
					.toString());
					localPath = origPath;
				}
				else {
					outputData(new StringBuffer()
					.append(Messages.getString("FtpGetDirTree.failRenErrMsg"))
					.append(localPath)
					.append(Messages.getString("FtpGetDirTree.toMsg"))
					.append(origPath)
					.toString());
					// On a failed rename localPath keeps the temp name, so later steps act on the
					// temp file, and the source is kept.
					delSource = false;
					tempFailRename++;
				}
			}
			//count the transferred file
			filesXfered++;
			//log if the transfer was successful
			if ( taskLogFile != null && logTransfer) {
				// Log record fields joined by "|*|": direction, remote path, local path, remote
				// modified time, current time, size in bytes.
				String line = new StringBuffer().append("Get").append("|*|")
				.append(remotePath).append("|*|")
				.append(localPath).append("|*|")
				.append(df.format(modified)).append("|*|")
				.append(df.format(new Date())).append("|*|")
				.append(new Long(fileSize).toString()).toString();
				new FtpLogger(taskLogFile.getName()).appendFtpLog(line);
			}
			if (maintainTimestamp.equals("true") ){
				File f = new File(localPath);
				// setLastModified reports failure by returning false; either outcome is only
				// logged.
				if (f.setLastModified(modified.getTime())){
					outputData(new StringBuffer()
					.append(Messages.getString("SFtpGetDirTree.modTimestampMsg"))
					.append(localPath)
					.append(Messages.getString("SFtpGetDirTree.timestampEqMsg"))
					.append(df.format(modified)).toString());
				}
				else {
					outputData(new StringBuffer()
					.append(Messages.getString("SFtpGetDirTree.failModTimestampMsg"))
					.append(localPath)
					.append(Messages.getString("SFtpGetDirTree.timestampEqMsg"))
					.append(df.format(modified)).toString());
				}
			}
			//next do each of the local backup, staging and remote backup
			if (backupLocal) {
				// Only the file name is used, so files from different subdirectories with the same
				// name share one backup path.
				String backupPath = locBackDir + File.separator + fileName;
				if (new CopyFile().copyFile(localPath, backupPath)) {
					outputData(new StringBuffer()
					.append(Messages.getString("FtpGetDirTree.locFileBackupMsg"))
					.append(backupPath).toString());
					locBackup++;
				}
				else {
					outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg"));
					//now turn off delSource so we don't delete the file if there was 
					//an error backing it up locally.
					delSource = false;
					locFailBackup++;
					if (failedLocalBackupFilenames.length() == 0) failedLocalBackupFilenames.append(new StringBuffer().append("#").append(fileName).toString());
					else failedLocalBackupFilenames.append(new StringBuffer().append("^#").append(fileName).toString());
				}				
			}
			if (backupRemote){
				String backupPath = remBackDir + "/" + fileName;
				// Uploads the local copy into remBackDir; remote paths are joined with "/"
				// regardless of the local separator.
				goodTransfer = new SFtpUtilities().putFile(sftpClient, localPath, backupPath, taskLogFile, null);
				System.gc();
				if (goodTransfer) {
					remBackup++;
				}
				else {
					remFailBackup++;
					//now turn off delSource so we don't delete the file if there was 
					//an error backing it up remote.
					delSource = false;
					if (failedRemoteBackupFilenames.length() == 0) failedRemoteBackupFilenames.append(new StringBuffer().append("#").append(fileName).toString());
					else failedRemoteBackupFilenames.append(new StringBuffer().append("^#").append(fileName).toString());
				}
			}
			//if staging is true then move the local file there
			if (useStaging) {
				// Staging copies then deletes the local file, so it must run after the local and
				// remote backups that read localPath.
				String stagingPath = stagingDir + File.separator + fileName;
				if (new CopyFile().copyFile(localPath, stagingPath)) {
					File tfile = new File(localPath);
					tfile.delete();
					outputData(new StringBuffer()
					.append(Messages.getString("FtpGetDirTree.stagingMsg"))
					.append(stagingPath).toString());
					staged++;
				}
				else {
					outputData(new StringBuffer()
					.append(Messages.getString("FtpGetDirTree.stagingFailMsg"))
					.append(stagingPath).toString()); 
					//we never want to delete source if we fail to put in staging
					delSource = false;
					stagedFail++;
					if (failedStagingFilenames.length() == 0) failedStagingFilenames.append(new StringBuffer().append("#").append(fileName).toString());
					else failedStagingFilenames.append(new StringBuffer().append("^#").append(fileName).toString());
				}
			}
			// Reached with delSource still true only when rename, local backup, remote backup and
			// staging did not clear it.
			if (delSource) {
				if (SFtpUtilities.removeFile(sftpClient, remotePath)){
					outputData(new StringBuffer().append(Messages.getString("FtpGetDirTree.remFileDelMsg")).append(remotePath).toString());
					sourceDeleted++;
				}
				else {
					//note if delete doesn't work, it's not a workflow that fails
					outputData(new StringBuffer().append(Messages.getString("FtpTask.failDelMsg")).append(remotePath).toString());
					// A failed delete is counted and named separately and does not make the
					// transfer count as failed.
					sourceFailDeleted++;
					if (failedDeleteSourceFilenames.length() == 0) failedDeleteSourceFilenames.append(new StringBuffer().append("#").append(fileName).toString());
					else failedDeleteSourceFilenames.append(new StringBuffer().append("^#").append(fileName).toString());
				}
			}
		} catch (Exception e){
			// Any exception ends handling of this one file and is logged rather than passed back
			// to the walker.
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out,error);
			Log.log(taskLogFile, error);
		}		
	}

	/**
	 * Caches the most recent listing, so files reported one after another from the same directory
	 * cost a single ls; returns null when the name is absent or the listing throws, logging the
	 * name either way.
	 */
	SftpFile getftpFile(String dir,String filename) {
		try {
			SftpFile[] dirContent;
			if (dir.equals(cacheDirName)) {
				dirContent = cacheDirListing;
			} else {
				dirContent = sftpClient.ls(dir);
				cacheDirListing = dirContent;
				cacheDirName = dir;
			}
			for (int i = 0; i < dirContent.length; i++) {
				if (dirContent[i].getFilename().equals(filename))
					return dirContent[i];
			}
		} catch (Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out,error);
			Log.log(taskLogFile, error);
		}
		//The file was not in the directory, so return null
		Log.log(Log.out,new StringBuffer().append(Messages.getString("FtpGetDirTree.noFileInfoMsg")).append(filename).toString());
		return null;
	}

	private boolean isInsideLocalDir(String path) throws IOException {
		// Canonical paths resolve "..", "." and links; the trailing separator stops a base of
		// "/data/in" from matching "/data/inbox/x".
		String base = new File(localDir + File.separator).getCanonicalPath();
		if (!base.endsWith(File.separator)) base = base + File.separator;
		return new File(path).getCanonicalPath().startsWith(base);
	}

	private void recordFailedTransfer(String fileName) {
		failXfers++;
		// Same bookkeeping as a failed download: counter plus a "#"-joined name entry.
		if (failedFilenames.length() == 0) failedFilenames.append(new StringBuffer().append("#").append(fileName).toString());
		else failedFilenames.append(new StringBuffer().append("^#").append(fileName).toString());
	}

	/**
	 * Writes to the main log and, when set, the task log; logging errors are swallowed.
	 */
	void outputData(String out) {
		try {
			Log.log(Log.out,out);
			if (taskLogFile != null){
				Log.log(taskLogFile,out);
			}
		} catch (Exception e){
			Log.debug(e);
		}
	}
	
	public final String getTransferMode() {
		return transferMode;
	}

	/**
	 * Must be set before the walk starts; update compares it with FtpTask.AUTO_MODE for every
	 * file.
	 */
	public final void setTransferMode(String transferMode) {
		this.transferMode = transferMode;
	}	

    public void setFolderFilter(String folderFilter) {
            // Matched against the whole remote directory string of each file, not against the file
            // name.
            this.folderFilter = folderFilter;
    }

    public void setRenameFileFilter(String renameFileFilter) {
            // When non-empty, RenameCode maps each name using it together with fileFilter.
            this.renameFileFilter = renameFileFilter;
    }

}
