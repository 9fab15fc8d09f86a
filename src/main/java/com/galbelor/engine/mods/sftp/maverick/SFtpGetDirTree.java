package com.galbelor.engine.mods.sftp.maverick;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.mods.ftp.commons.FtpLogger;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RenameCode;
import com.galbelor.engine.utils.UtilityMethods;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpFileAttributes;
import com.sshtools.sftp.SftpClient;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/**
 * The <CODE>SFtpGetDirTree</CODE> object provides for the transfer of the entire directory tree structure
 * for a GET command.  The class implements the <CODE>Observer</CODE> interface to interact with the
 * <CODE>SFtpFileWalker</CODE> object to obtain the files in a remote directory.  The <CODE>SFtpFileWalker</CODE>
 * object calls the SFtpGetDirTree object where actual transfer processing takes place.
 */
public class SFtpGetDirTree implements Observer {

	/**
	 * Transfer settings are fixed per task. folderFilter, renameFileFilter, appendToWhichFile and
	 * transferMode are set after construction.
	 */
	String localDir, remoteDir, locBackDir, remBackDir, stagingDir, comparisonType,
			periodType, maintainTimestamp, fileFilter, folderFilter, renameFileFilter,
			appendToFilename, appendToWhichFile, dateValue, tempExt, transferMode;

	boolean includeSubdirs, backupLocal, backupRemote, useStaging, dateBased, tempFile,
			logTransfer, delSource, transferNew, transferNewLog, taskLog;

	SftpClient sftpClient;

	SFtpFileWalker fw;

	File taskLogFile;

	SftpFile[] cacheDirListing;
	String cacheDirName = "initialInvalidDirectoryName";
	String line = Paths.line;

	/**
	 * These are per-run counters and name lists built up across update calls. They are never
	 * reset, so each instance serves one walk.
	 */
	int exitCode, totalFiles, passName, passFolderFilter = 0, passDate, passNew, filesXfered,
			failXfers, offset, locBackup, locFailBackup, remBackup, remFailBackup, staged,
			stagedFail, sourceDeleted, sourceFailDeleted, tempFailRename;

	StringBuffer filenames100 = new StringBuffer();
	StringBuffer failedFilenames = new StringBuffer();
	StringBuffer failedLocalBackupFilenames = new StringBuffer();
	StringBuffer failedRemoteBackupFilenames = new StringBuffer();
	StringBuffer failedDeleteSourceFilenames = new StringBuffer();
	StringBuffer failedStagingFilenames = new StringBuffer();	
	
	private TaskStopper taskStopper;
		
	/**
	 * Creates an object to obtain directory tree structure for a GET command.
	 *
	 * @param	client		an SFTP client that maintains session connection.
	 * @param	localDir	a <CODE>String</CODE> label for the local directory
	 * 						location to store files retrieved.
	 * @param	remoteDir	a <CODE>String</CODE> label for the remote directory
	 * 						where files to transfer are located.
	 * @param	fileFilter	a <CODE>String</CODE> label containing the file filter for
	 * 						which file meeting the filter can be transferred.
	 * @param	appendToFilename	a <CODE>String</CODE> label containing the text string
	 * 				to be appended to the transferred filename.
	 * @param	subDirs		a <CODE>boolean</CODE> flag that identifies whether subdirectories
	 * 						are transferred.
	 * @param	backupLocal		a <CODE>boolean</CODE> flag that identifies if a local backup
	 * 							of transferred files is to be performed.
	 * @param	locBackDir		a <CODE>String</CODE> label for the local directory to store
	 * 							backup files.
	 * @param	backupRemote	a <CODE>boolean</CODE> flag that specifies if a remote backup
	 * 							of transferred files should be made.
	 * @param	remBackDir		a <CODE>String</CODE> label for the remote directory to store
	 * 							a copy of transferred files.
	 * @param	useStaging		a <CODE>boolean</CODE> flag that specifies whether files transferred
	 * 							should be relocated to a staging directory.
	 * @param	stagingDir		a <CODE>String</CODE> label for the directory to hold files just
	 * 							transferred until otherwise moved by the user.
	 * @param	tempFile		a <CODE>boolean</CODE> flag that indicates whether files are
	 * 							transferred under a temporary name and renamed afterwards.
	 * @param	tempExt			a <CODE>String</CODE> label for the extension appended to the
	 * 							temporary file name during transfer.
	 * @param	dateBased		a <CODE>boolean</CODE> flag that identifies whether differentiate
	 * 							for file that are new based on dates will be performed.
	 * @param	comparisonType	a <CODE>String</CODE> label that indicates the type of date
	 * 							comparison to be performed, either newer, older, or equal.
	 * @param	dateValue		a <CODE>String</CODE> label that identifies the reference date
	 * 							for differentiating date based file transfers.
	 * @param	periodType		a <CODE>String</CODE> label that specifies the kind of date
	 * 							value that is under comparison, either days, weeks, or months.
	 * @param	logTransfer		a <CODE>boolean</CODE> flag that indicate whether transfer
	 * 							information should be processed to the FTP log.
	 * @param	delSource		a <CODE>boolean</CODE> flag that indicates if the source
	 * 							files should be deleted once transfer has been accepted as
	 * 							good.
	 * @param	transferNew		a <CODE>boolean</CODE> flag to indicate whether transfer
	 * 							to run only on newer source files.
	 * @param	offset			an <CODE>int</CODE> value representing an offset of the
	 * 							source file time used when comparing against the local file.
	 * @param	transferNewLog	a <CODE>boolean</CODE> flag to indicate whether transfer
	 * 							to run on newer source files since last task run should be
	 * 							determined by reading the task's FTP log.
	 * @param	maintainTimestamp	a <CODE>String</CODE> flag denoting if the timestamp of files
	 * 								on destination should be changed to that of source.
	 * @param	taskLog			a <CODE>boolean</CODE> flag to denote if task logs should be
	 * 							generated.
	 * @param	taskLogFile		a <CODE>File</CODE> object for the task log.
	 */
	SFtpGetDirTree(	SftpClient client, String localDir, String remoteDir, String fileFilter,
			String appendToFilename, boolean subDirs, boolean backupLocal,
			String locBackDir, boolean backupRemote, String remBackDir, boolean useStaging,
			String stagingDir, boolean tempFile, String tempExt, boolean dateBased,
			String comparisonType, String dateValue, String periodType, boolean logTransfer,
			boolean delSource, boolean transferNew, int offset, boolean transferNewLog,
			String maintainTimestamp, boolean taskLog, File taskLogFile) {
			
		this.sftpClient = client;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		this.fileFilter = fileFilter;
		this.appendToFilename = appendToFilename;
		this.includeSubdirs = subDirs;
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
			
		exitCode = 0;
		folderFilter = "";
		renameFileFilter = "";
		// By default the appended text goes on both the stored file and its backup.
		appendToWhichFile = "Both";
		
		passNew = 0;
		passName = 0;
		passDate = 0;
		filesXfered = 0;
		totalFiles = 0;
	}

	/**
	 * Creates an object to obtain directory tree structure for a GET command where most default
	 * parameter values have been applied.
	 *
	 * @param	client		an SFTP client that maintains session connection.
	 * @param	localDir	a <CODE>String</CODE> label for the local directory
	 * 						location to store files retrieved.
	 * @param	remoteDir	a <CODE>String</CODE> label for the remote directory
	 * 						where files to transfer are located.
	 */
	public SFtpGetDirTree(SftpClient client, String localDir, String remoteDir) {
		
		this.sftpClient = client;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		this.fileFilter = "";
		this.appendToFilename = "";
		this.includeSubdirs = true;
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
		// This short constructor transfers the whole tree and skips files whose local copy is not
		// older. Logging applies only if a task log file is set, and here it is null.
		this.maintainTimestamp = "false";
		this.taskLog = false;
		this.taskLogFile = null;
		
		exitCode = 0;
		folderFilter = "";
		renameFileFilter = "";
		appendToWhichFile = "Both";
				
		passNew = 0;
		passName = 0;
		passDate = 0;
		filesXfered = 0;
		totalFiles = 0;
	}

	/**
	 * Activates a File Walker to run tree structure through the obtained
	 * directory listing.
	 */
	public void startFileWalker() {
		
		try {
			// Creates the file walker object
			fw = new SFtpFileWalker();

			// Adds this object as an observer to the file walker.
			fw.addObserver(this);

			// Starts the file walker to research the directory for files.
			fw.walk(remoteDir, includeSubdirs, sftpClient);
			
		} catch (Exception e) {
			// Walk errors are logged and not rethrown, so the caller sees only the counters and
			// name lists.
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);	
		}	
	}
	
	/**
	 * Updates the file walker object with directory listing information and
	 * decides whether the file meets all the requirements for transfer.
	 *
	 * @param	o		the <CODE>Observable</CODE> file walker.
	 * @param	arg		a <CODE>Object</CODE> object that contains name of
	 * 					directory and filename.
	 */
	@Override
	public void update(Observable o, Object arg) {
				
		try {
			// The stop request is checked before each file, so a stop takes effect between files
			// and never in the middle of a transfer.
			if ((null != taskStopper) && (taskStopper.checkPoint() == taskStopper.SHOULD_STOP)) {
				fw.stopWalking();
				taskStopper.setTaskStopped(true);
				return;
			}
			
			try {
				// A closed session or a failed check both end the whole walk rather than skipping
				// one file. Every later file would fail in the same way.
				if (sftpClient == null || sftpClient.isClosed()) { 
					fw.stopWalking();
					outputData("Connection closed. Stopping task");
					return;
				}			
			} catch (Exception ex) {
				outputData("Connection closed. Stopping task");
				fw.stopWalking();
				return;
			}
						
			// This is cleared by a failed temp rename, failed backup or failed staging, so the
			// remote source is kept unless every enabled step succeeded.
			boolean deleteThisSourceFile = true;
			
			StringTokenizer st = new StringTokenizer(arg.toString(),",");
			
			String dir = st.nextToken();
			String fileName = st.nextToken();
			
			//this is to account for file names containing a comma in the name
			while(st.hasMoreTokens()){				
				fileName += "," + st.nextToken();
			}
			
			// Gets the remote path constructed by the file walker.
			String remotePath = dir + "/" + fileName;
			// The walker may pass a dir that already ends in "/", which would give a doubled
			// separator here. For "/in/" and "x" the path becomes "/in/x".
			remotePath = UtilityMethods.replaceString(remotePath,"//","/");
			
			// Gets the file information for the received file.
			SftpFile sftpFile = getftpFile(dir, fileName);
			if (sftpFile == null)  return;
			
			if (sftpFile.isFile()) {
	
				// The counters record how far each file got through the filters: total, then
				// folder filter, name filter, date test and new-file test. Each count is only ever
				// as large as the one before it.
				totalFiles++;
				
				// Tests the folder filter
				if (dir != null) {
					if (!FilenameFilter.accept(dir, folderFilter)) return;
				}
	
				passFolderFilter++;

				// Tests the name filter
				if (!FilenameFilter.accept(fileName, fileFilter)) return;
	
				passName++;
				
				//Tests to see if the fileName should be renamed
				if(renameFileFilter.length() > 0){
					RenameCode rename = new RenameCode();			
					fileName = rename.getRenameFilename(fileName, fileFilter, renameFileFilter);
				}
								
				// Creates the local path and name for the file to transfer.
				String localPath = localDir;	
				String backupFilename = fileName;
				
				if (includeSubdirs) {
					
					// Includes sub-directory path and filename.
					int len = remoteDir.length();
					int len1 = remotePath.length();
					String relName = "";
					// Strips the remoteDir prefix from the full remote path to get the part below
					// the walk root. With remoteDir "/in" and remotePath "/in/a/b.txt" this gives
					// "/a/b.txt", which is then joined under localDir. When the path is no longer
					// than remoteDir, relName stays empty.
					if (len > -1 && len < len1) relName = remotePath.substring(len);
					relName = UtilityMethods.replaceString(relName,"/",File.separator);
					// Rejects any ".." element so a listed name cannot place the local file
					// outside localDir. This check runs before the parent directories are created.
					if (hasParentReference(relName)) {
						outputData("Skipping file with invalid path: " + remotePath);
						return;
					}
					localPath = localDir + File.separator + relName;
					localPath = UtilityMethods.replaceString(localPath,"//","/");

					// Creates the sub-directories in the local path, if necessary.
					File child = new File(localPath);
					File parent = child.getParentFile();
					// Creates the local subdirectory tree that mirrors the remote one before the
					// transfer writes into it.
					parent.mkdirs();
					
					// Gets just the filename to handle any filename appended.
					if (renameFileFilter.length() == 0)
						fileName = child.getName();	
							
					// appendToWhichFile decides whether the appended text goes on the stored file,
					// on the backup name, or on both. Any other value leaves both names unchanged.
					if (appendToWhichFile.equals("Main"))
						fileName = AppendFilenameCode.appendToFilename(fileName, appendToFilename);
					else if (appendToWhichFile.equals("Backup"))		
						backupFilename = AppendFilenameCode.appendToFilename(fileName, appendToFilename);
					else if (appendToWhichFile.equals("Both")) {	
						fileName = AppendFilenameCode.appendToFilename(fileName, appendToFilename);
						backupFilename = fileName;
					}

					// Creates the file path to store the file.
					localPath = parent.getPath() + File.separator + fileName;
					
				} else {

					// Without subdirectories the file name alone is joined to localDir, so it gets
					// the same ".." check.
					if (hasParentReference(fileName)) {
						outputData("Skipping file with invalid path: " + remotePath);
						return;
					}

					if (appendToWhichFile.equals("Main"))
						fileName = AppendFilenameCode.appendToFilename(fileName, appendToFilename);
					else if (appendToWhichFile.equals("Backup"))		
						backupFilename = AppendFilenameCode.appendToFilename(fileName, appendToFilename);
					else if (appendToWhichFile.equals("Both")) {	
						fileName = AppendFilenameCode.appendToFilename(fileName, appendToFilename);
						backupFilename = fileName;
					}

					localPath = localPath + File.separator + fileName;
				}

				SftpFileAttributes fa = sftpFile.getAttributes();
				long fileSize = fa.getSize().longValue();
				// SFTP modified times are in seconds, while Date expects milliseconds. For
				// example, 1000 seconds becomes 1000000 ms.
				long modDate = (fa.getModifiedTime().longValue()) * 1000L;
				Date modified = new Date(modDate);
				DateFormat df = DateFormat.getDateTimeInstance();

				// Test the date filter if file is to be transferred based on modified date.
				if (dateBased) {
					boolean date = SFtpUtilities.daysVerify(modified, dateValue, 
																comparisonType, periodType);
					if (!date) return;
				}

				// passDate is also incremented when date filtering is off, so it counts every file
				// that reached this point.
				passDate++;				

				// Tests if new where only new files should be transferred.
				if (transferNew) {
					boolean newFile = SFtpUtilities.newLocFile(modified, localPath, offset, taskLogFile);
					if (!newFile) {
						outputData(localPath + Messages.getString("FtpGetDirTree.newFileExistMsg"));
						return;
					}
				}
				
				// Tests if a previously transferred file needs to be compared to determine
				// if file has been modified.
				if (taskLogFile != null && transferNewLog) {
					FtpLogger tlf = new FtpLogger(taskLogFile.getName());
					boolean modifiedFile = tlf.sourceModified(remotePath, modified);
					if (!modifiedFile) {
						outputData(remotePath + Messages.getString("FtpGetDirTree.remNotModMsg") + 
										df.format(modified));					
						return;
					} else {
						outputData(remotePath + Messages.getString("FtpGetDirTree.remModMsg")
										+ df.format(modified));
					}
				}

				passNew++;

				String origPath = "";				
				// With a temp file, the download goes to localPath plus tempExt and is renamed
				// afterwards. A partial download therefore never appears under the final name.
				if (tempFile) {
					origPath = localPath;
					localPath = localPath + tempExt;
				}

				// This requires transferMode to have been set through setTransferMode first;
				// neither constructor assigns it.
				if (transferMode.equals(FtpTask.AUTO_MODE))
					sftpClient.setTransferMode(SFtpUtilities.getAutoTransferMode(fileName));

				boolean goodTransfer = (new SFtpUtilities()).getFile(sftpClient, localPath, remotePath, taskLogFile);

				// Assists in releasing memory for extermely large files.
				System.gc();

				if (!goodTransfer) {
					failXfers++;
					// Failed names are joined with "^" and each name is prefixed with "#", for
					// example "#a.txt^#b.txt". The other name lists use the same format.
					if (failedFilenames.length() == 0)
						failedFilenames.append("#" + fileName);
					else
						failedFilenames.append("^#" + fileName);
						
					return;
				}			
					
				if (tempFile) {
					File tmp = new File(localPath);
					File org = new File(origPath);
					// Any existing file with the final name is deleted first, because the rename
					// may not overwrite an existing target.
					if (org.exists())
						org.delete();					
					if (tmp.renameTo(new File(origPath)))	{	
						outputData(Messages.getString("FtpGetDirTree.renamedMsg") + localPath +
										Messages.getString("FtpGetDirTree.toMsg") + origPath);
						// After a successful rename, all later steps such as backup, staging and
						// timestamp work on the final name.
						localPath = origPath;
					} else	{
						outputData(Messages.getString("FtpGetDirTree.failRenErrMsg") + localPath +
										Messages.getString("FtpGetDirTree.toMsg") + origPath);
						deleteThisSourceFile = false;
						tempFailRename++;
					}	
				}

				filesXfered++;
			
				// Only the first 100 transferred names are kept in this list. The count itself has
				// no limit.
				if (filesXfered < 101) {
					if (filenames100.length() == 0)
						filenames100.append("#" + fileName);
					else
						filenames100.append("^#" + fileName);
				}
				
				if (taskLogFile != null) {
					// One CSV row is added per transferred file, holding the local name, local
					// path, stored name and remote path.
					CSVApi csv = new CSVApi(new File(Paths.VARIABLES_FOLDER + File.separator +
										"ARRAY--" + taskLogFile.getName() + "--TransferredFiles"));
					String[] filesX = new String[4];
					filesX[0] = (new File(localPath)).getName();
					filesX[1] = localPath;
					filesX[2] = fileName;
					filesX[3] = remotePath;
					csv.AddRow(filesX);
				}
												
				if (taskLogFile != null && logTransfer) {
					// The "|*|" separated record is the same log that the transfer-new-by-log
					// check reads back on later runs.
					String line = "Get|*|" + remotePath + "|*|" + localPath + "|*|" +
									df.format(modified) + "|*|" + df.format(new Date()) + "|*|" +
									(new Long(fileSize)).toString();
					FtpLogger tlf = new FtpLogger(taskLogFile.getName());
					tlf.appendFtpLog(line);
				}

				// maintainTimestamp is compared as a string, so only the exact value "true" turns
				// this on.
				if (maintainTimestamp.equals("true")) {
					File f = new File(localPath);
					if (f.setLastModified(modified.getTime()))
						outputData(Messages.getString("SFtpGetDirTree.modTimestampMsg") + localPath + 
									Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
					else
						outputData(Messages.getString("SFtpGetDirTree.failModTimestampMsg") + localPath + 
									Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
				}
					
				// Determines if a local copy of the transferred file is to be performed.
				if (backupLocal) {
					String backupPath = locBackDir + File.separator + backupFilename;
					if ((new CopyFile()).copyFile(localPath, backupPath, taskLogFile)) {
						outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg") + backupPath);
						locBackup++;
					} else {
						outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg") + backupPath);
						deleteThisSourceFile = false;
						locFailBackup++;
						if (failedLocalBackupFilenames.length() == 0)
							failedLocalBackupFilenames.append("#" + backupFilename);
						else
							failedLocalBackupFilenames.append("^#" + backupFilename);
					}
				}	
					
				// Determines if a remote copy of the transferred file is to be made.
				if (backupRemote) {
					String backupPath = remBackDir + "/" + backupFilename;
					goodTransfer = (new SFtpUtilities()).putFile(sftpClient, localPath, backupPath, taskLogFile);
					// Assists in releasing memory for extermely large files.
					System.gc();
					if (goodTransfer) {
						remBackup++;
						outputData("File remotely backed up to: " + backupPath);
					} else {
						remFailBackup++;
						outputData("Failed to remotely backed up to: " + backupPath);
						deleteThisSourceFile = false;
						if (failedRemoteBackupFilenames.length() == 0)
							failedRemoteBackupFilenames.append("#" + backupFilename);
						else
							failedRemoteBackupFilenames.append("^#" + backupFilename);
					}
				}
					
				// Determines if the transferred file is to be stored in a staging directory.
				if (useStaging) {
					String stagingPath = stagingDir + File.separator + fileName;
					if ((new CopyFile()).copyFile(localPath, stagingPath, taskLogFile)) {
						(new File(localPath)).delete();
						outputData(Messages.getString("FtpGetDirTree.stagingMsg") + stagingPath);
						staged++;
					} else {
						outputData(Messages.getString("FtpGetDirTree.stagingFailMsg") + stagingPath);
						deleteThisSourceFile = false;
						stagedFail++;
						if (failedStagingFilenames.length() == 0)
							failedStagingFilenames.append("#" + fileName);
						else
							failedStagingFilenames.append("^#" + fileName);
					}
				}
					
				// Tests if the source file is to be deleted based on total source file
				// retrieval status.			
				if (delSource && deleteThisSourceFile)	{	
					if (SFtpUtilities.removeFile(sftpClient, remotePath)) {
						outputData(Messages.getString("FtpGetDirTree.remFileDelMsg") + remotePath);
						sourceDeleted++;								
					} else {					
						outputData(Messages.getString("FtpTask.failDelMsg") + remotePath);
						sourceFailDeleted++;
						if (failedDeleteSourceFilenames.length() == 0)
							failedDeleteSourceFilenames.append("#" + fileName);
						else
							failedDeleteSourceFilenames.append("^#" + fileName);
					}
				}
	
			}
		} catch (Exception e) {
			// A failure on one file is logged and the walker continues with the next file.
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);	
		}
	}

	/**
	 * Looks up the file information for a file in a remote directory listing,
	 * caching the listing of the last directory read.
	 *
	 * @param	dir			a <CODE>String</CODE> representing the remote directory.
	 * @param	filename	a <CODE>String</CODE> representing the file name.
	 * @return	the matching <CODE>SftpFile</CODE>, or <CODE>null</CODE> if not found.
	 */
	SftpFile getftpFile(String dir, String filename){

		try {
			SftpFile[] dirContent;
		
			// The walker reports files one at a time, usually many from the same directory.
			// Caching the listing of the last directory read means ls runs once per directory
			// rather than once per file. The initial cache name only has to differ from any real
			// directory.
			if (dir.equals(cacheDirName))
				dirContent = cacheDirListing;
			else {
				dirContent = sftpClient.ls(dir);
				cacheDirListing = dirContent;
				cacheDirName	= dir;
			}
	
			// A listing that does not contain the name falls through to the log line below and
			// returns null. update then skips that entry.
			for (int i = 0; i < dirContent.length; i++) {
				if (dirContent[i].getFilename().equals(filename))
					return dirContent[i];
			}
		} catch (Exception ex) {
			Log.debug(ex);
			String error = ex.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);	
		}
		
		Log.log(Log.out, Messages.getString("FtpGetDirTree.noFileInfoMsg") + filename);
		return null;

	}

	/**
	 * Tests whether a relative path contains a parent directory reference.
	 *
	 * @param	path	a <CODE>String</CODE> representing the relative path.
	 * @return	<CODE>true</CODE> if any path element is "..".
	 */
	private static boolean hasParentReference(String path) {
		// The path is split on both "/" and "\" so that a ".." element is found whatever separator
		// the name uses.
		for (String part : path.split("[/\\\\]")) {
			if (part.equals("..")) return true;
		}
		return false;
	}

	/**
	 * Simple method to processed messages to task log and/or screen.
	 *
	 * @param	out		<CODE>String</CODE> object for message to output.
	 */
	void outputData(String out) {
		
		// Messages go to the task log when one exists and to the general log otherwise.
		try {
			if (taskLogFile != null)
				Log.log(taskLogFile, out);
			else
				Log.log(Log.out, out);
			
		} catch (Exception e) {
			Log.debug(e);
		}
	}


	/**
	 * Obtains the transfer mode for all files of the FTP Task.
	 * 
	 * @return	a <CODE>String</CODE> representing the selected tranfer mode.
	 */
	public final String getTransferMode() {
		
		return transferMode;
	}
		
	/**
	 * Sets the transfer mode for all files of the FTP Task.
	 * 
	 * @param	transferMode		a <CODE>String</CODE> representing the selected tranfer mode.
	 */
	public final void setTransferMode(String transferMode) {
		
		this.transferMode = transferMode;
	}	

	public void setFolderFilter(String folderFilter) {
		this.folderFilter = folderFilter;
	}
		
	public void setRenameFileFilter(String renameFileFilter) {
		this.renameFileFilter = renameFileFilter;
	}	
			
	public void setTaskStopper(TaskStopper taskStopper) {
		this.taskStopper = taskStopper;
	}

	/**
	 * Set the objects filter.
	 * 
	 * @param	fileFilter	a <CODE>String</CODE> value to set task filter.
	 */
	public void setFileFilter(String fileFilter) {
		this.fileFilter = fileFilter;
	}
	
	/**
	 * Set the objects includeSubdirs.
	 * 
	 * @param	includeSubdirs	a <CODE>boolean</CODE> value to set directory flag.
	 */
	public void setIncludeSubdirs(boolean includeSubdirs) {
		this.includeSubdirs = includeSubdirs;
	}
	
	public void setAppendToWhichFile(String appendToWhichFile) {
		this.appendToWhichFile = appendToWhichFile;
	}
}
