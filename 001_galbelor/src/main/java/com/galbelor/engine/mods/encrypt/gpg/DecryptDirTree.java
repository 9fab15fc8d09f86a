/*
 * Decrypts each file under a source directory that passes a folder filter, a name filter and an
 * optional date filter, writing results into a matching target tree. startFileWalker registers
 * this object with a FileWalker, which calls update for each visited entry. update filters the
 * entry, builds the target path, runs EncryptDecrypt, appends a log entry, optionally backs up the
 * source and target, and may delete the source. The counters record how many files reached each
 * stage. exitCode keeps the last positive decryption code. folderFilter starts empty, so
 * setFolderFilter must be called before walking for a filter to take effect.
 */
package com.galbelor.engine.mods.encrypt.gpg;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyDirTree;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class DecryptDirTree implements Observer{
	String dirText, targetDirText, fileFilterText, folderFilter, profileBox, backupSrcText, backupTarText, subdirectoryBox = "none",
	renameText = ".dec", comparisonBox, timeValueText, periodTypeBox;  boolean dateCheck = false, includeDirCheck = false, deleteCheck = false,
	backupSrcCheck = false, backupTarCheck = false; File taskLogFile; String line = Paths.line;
	/**
	 * The pass counters are cumulative: each counts the files that cleared that stage and every
	 * stage before it. passDateCheck also counts files when dateCheck is off.
	 */
	public int totalFiles = 0, passFileFilter = 0, passFolderFilter = 0, passDateCheck = 0, filesDecrypted = 0, filesFailed = 0, srcBackup = 0,
	srcFailBackup = 0, tarBackup = 0, tarFailBackup = 0, sourceDeleted = 0, sourceFailDeleted = 0;
	boolean debug = false;
	public int exitCode = 0;
	
	public DecryptDirTree(String profileBox, String dirText, String targetDirText, String fileFilterText, String renameText, 
	String subdirectoryBox, boolean includeDirCheck, boolean dateCheck, String comparisonBox, String timeValueText, 
	String periodTypeBox, boolean deleteCheck, boolean backupSrcCheck, String backupSrcText, boolean backupTarCheck, String backupTarText,
	File taskLogFile){
		this.dirText = dirText; this.fileFilterText = fileFilterText; this.dateCheck = dateCheck;
		this.comparisonBox = comparisonBox; this.timeValueText = timeValueText;
		this.periodTypeBox = periodTypeBox; this.includeDirCheck = includeDirCheck; this.renameText = renameText;
		this.targetDirText = targetDirText; this.subdirectoryBox = subdirectoryBox; this.profileBox = profileBox;
		this.taskLogFile = taskLogFile; this.deleteCheck = deleteCheck; this.backupSrcCheck = backupSrcCheck;
		this.backupSrcText = backupSrcText; this.backupTarCheck = backupTarCheck; this.backupTarText = backupTarText;
		this.folderFilter = "";
	}
	
	public void startFileWalker(){
		try{
			FileWalker fw = new FileWalker();
			fw.addObserver(this);
			fw.walk(new File(dirText), new File(dirText), includeDirCheck);
		}catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}
	
	/**
	 * arg is cast to File, and directories are skipped. Any exception is caught here, so update
	 * returns normally for the walker.
	 */
	public void update(Observable o, Object arg){
		File f = (File)arg;
		try{
			if(!f.isDirectory()){
				totalFiles++;
				
				File parent = f.getParentFile();
				if(parent != null){
					// The folder filter is matched against the parent's full path. A file with no
					// parent skips this check.
					if(!FilenameFilter.accept(parent.getPath(), folderFilter)){
						// folder does not pass filter!
						return;
					}
				}
				passFolderFilter++;
				
				if(!FilenameFilter.accept(f.getName(), fileFilterText)){
					// does not pass filename filter!
					return;
				}
				passFileFilter++;
				
				if(dateCheck){ // if needs to compare date
					if(!UtilityMethods.acceptDate(f, comparisonBox, timeValueText, periodTypeBox)){
						// does not pass date check!
						return;
					}
				}
				passDateCheck++;
				
				// if reached here, then file must be decrypted!
				
				String sourceFilepath = f.getPath();
				String sourceFilename = f.getName();
				long sourceDate = f.lastModified();
				DateFormat df = DateFormat.getDateTimeInstance();
				
				// An empty target means decrypting in place. The assignment stays in the field, so
				// later files also use dirText.
				if(targetDirText.length() == 0){
					targetDirText = dirText; // no target directory specified
				}
				
				// With dirText "/in", target "/out" and file "/in/a/b.gpg", relname is "/a/b.gpg".
				// The folder /out/a is created, and the file name is then replaced by the renamed
				// name inside it.
				String relname = sourceFilepath.substring(dirText.length());
				String targetFilepath = targetDirText + relname;
				File tf = new File(targetFilepath);
				File parentDir = tf.getParentFile();
				parentDir.mkdirs();
				String dirpath = parentDir.getPath();
				String targetFilename = CopyDirTree.getRenameFilename(sourceFilename, fileFilterText, renameText);
				targetFilepath = dirpath + File.separator + targetFilename;
				if(targetFilepath.equals(sourceFilepath)){
					// target would overwrite the source, so the suffix _1 is appended
					outputData("Error in rename filename field: resulting target file path is same as source file path. Appending _1 to target file path");
					targetFilepath += "_1";
				}
				
				outputData(Messages.getString("CopyDirTree.srcEqMsg") + " = " + sourceFilepath + Messages.getString("CopyDirTree.dateEqMsg") + " = " +
				df.format(new Date(sourceDate)) + Messages.getString("DecryptDirTree.targetMsg") + " = " + targetFilepath);	
				
				// The result is read from ed.exitCode right after construction. A positive value
				// counts as a failure.
				EncryptDecrypt ed = new EncryptDecrypt(profileBox, sourceFilepath, targetFilepath, taskLogFile);
				if(ed.exitCode > 0){
					exitCode = ed.exitCode;
					filesFailed++;
				}else{
					filesDecrypted++;
				}
				
				// The entry joins method, source, target, exit code, sender identity, recipient
				// identity and profile with "|*|". It is logged under the task log name, or ""
				// when there is no task log.
				String entry = EncryptProfiles.getMethod(profileBox) + "|*|" + sourceFilepath + "|*|" + targetFilepath + "|*|" +
				Integer.toString(ed.exitCode) + "|*|" + EncryptProfiles.getSenderIdentity(profileBox) + "|*|" +
				EncryptProfiles.getRecipientIdentity(profileBox) + "|*|" + profileBox;
				if(taskLogFile == null) new EncryptLogger("").appendEncLog(entry);
				else new EncryptLogger(taskLogFile.getName()).appendEncLog(entry);
				
				if(backupSrcCheck){
					// Only the file name is kept under the backup folder, so the subfolder
					// structure is not reproduced.
					String backupPath = backupSrcText + File.separator + sourceFilename;
					boolean bkcp = new CopyFile().copyFile(sourceFilepath, backupPath);
					if(bkcp){
						outputData(Messages.getString("EncryptDirTree.srcBackupMsg") + backupPath);
						srcBackup++;
					}else{
						outputData(Messages.getString("EncryptDirTree.failBackSrcFileMsg"));
						// A failed backup clears deleteCheck in the field, which turns off
						// deletion for this and every later file in the walk.
						deleteCheck = false; srcFailBackup++;
					}
				}
				
				if(backupTarCheck){
					String backupPath = backupTarText + File.separator + targetFilename;
					boolean btcp = new CopyFile().copyFile(targetFilepath, backupPath);
					if(btcp){
						outputData(Messages.getString("EncryptDirTree.tarBackupMsg") + backupPath);
						tarBackup++;
					}else{
						outputData(Messages.getString("EncryptDirTree.failBackTarFileMsg"));
						deleteCheck = false; tarFailBackup++;
					}
				}
				
				// The source is deleted only when decryption returned 0 and the target file
				// exists.
				if(deleteCheck){
					if(ed.exitCode == 0){ // if decrypted successfully
						File tarFile = new File(targetFilepath);
						if(!tarFile.exists()){
							outputData(Messages.getString("EncryptDirTree.tarNotExistsMsg"));
						}else{
							if(f.delete()){
								outputData(Messages.getString("EncryptDirTree.srcDelMsg") + sourceFilepath);
								sourceDeleted++;
							}else{
								outputData(Messages.getString("EncryptDirTree.srcFailDelMsg") + sourceFilepath);
								sourceFailDeleted++;
							}
						}
					}
				}
			}
		}catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}
	
	/**
	 * Messages always go to Log.out, and also to the task log when one is set.
	 */
	public void outputData(String out){
		try{
			Log.log(Log.out, out);
			if(taskLogFile != null) Log.log(taskLogFile, out);
		}catch(Exception e){Log.debug(e);}
	}
	
	/**
	 * This value is matched against each file's parent path in update.
	 */
	public void setFolderFilter(String folderFilter){
		this.folderFilter = folderFilter;
	}
}
