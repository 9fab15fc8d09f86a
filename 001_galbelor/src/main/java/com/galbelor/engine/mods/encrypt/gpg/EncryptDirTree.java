package com.galbelor.engine.mods.encrypt.gpg;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Walks a directory tree and encrypts each file that passes the filters.
 */
public class EncryptDirTree implements Observer{
	
	//Directory variables
	String dirText;				//source directory
	String targetDirText;
	String fileFilterText;
	String folderFilter;
	String profileBox;
	String backupSrcText;
	String backupTarText;
	
	String subdirectoryBox = "none";
	String appendBox = ".enc";
	
	//Date Testing variables
	String comparisonBox;
	String timeValueText;
	String periodTypeBox;
	
	//Selection Date Button State
	boolean dateCheck = false;
	boolean includeDirCheck = false;
	boolean deleteCheck = false;
	boolean backupSrcCheck = false;
	boolean backupTarCheck = false;
	
	File taskLogFile; //Set to null if not using the task logging feature
	
	String line = Paths.line;
	
	//Status variables
	public int totalFiles = 0;
	public int passFileFilter = 0;
	public int passFolderFilter = 0;
	public int passDateCheck = 0;
	public int filesEncrypted = 0;
	public int filesFailed = 0;
	
	public int srcBackup = 0;
	public int srcFailBackup = 0;
	public int tarBackup = 0;
	public int tarFailBackup = 0;
	
	public int sourceDeleted = 0;
	public int sourceFailDeleted = 0;

	
	
	
	boolean debug = false;
	
	//Exit code - most recent non-zero exit code received from an encryption operation.
	//Will be zero if no errors occurred.
	int exitCode = 0;

	
	public
	EncryptDirTree(String profileBox, String dirText, String targetDirText, String fileFilterText, String appendBox, String subdirectoryBox,
			boolean includeDirCheck,
			boolean dateCheck,
			String comparisonBox, String timeValueText, String periodTypeBox,
			boolean deleteCheck,
			boolean backupSrcCheck, String backupSrcText,
			boolean backupTarCheck, String backupTarText,
			File taskLogFile)
	{
		super();
		this.dirText = dirText;
		this.fileFilterText = fileFilterText;
		this.dateCheck = dateCheck;
		this.comparisonBox=comparisonBox;
		this.timeValueText=timeValueText;
		this.periodTypeBox=periodTypeBox;
		this.includeDirCheck = includeDirCheck;
		this.appendBox = appendBox;
		this.targetDirText=targetDirText;
		this.subdirectoryBox = subdirectoryBox;
		this.profileBox = profileBox;
		this.taskLogFile = taskLogFile;
		this.deleteCheck = deleteCheck;		
		this.backupSrcCheck = backupSrcCheck;
		this.backupSrcText = backupSrcText;
		this.backupTarCheck = backupTarCheck;
		this.backupTarText = backupTarText;
		// An empty folder filter is the default until setFolderFilter is called, which must happen
		// before startFileWalker.
		folderFilter = "";
		
		
	}
	
	public
	void startFileWalker() {
		try{
			
			FileWalker fw = new FileWalker();
			
			//Add observer
			fw.addObserver(this);
			
			// The same directory is passed as both the walk root and the starting point; each file
			// reported is handled in update.
			fw.walk(new File(dirText),new File(dirText), includeDirCheck);
			
		}catch(Exception e){
			Log.debug(e);
			
            String error = e.getLocalizedMessage();
            Log.log(Log.out,error);
		}
	}	
	
	public
	void update(Observable o, Object arg) {
		
		File f = (File)arg;		
		
		
		// Any exception stops only the current file. It is logged, and the walk goes on to the
		// next file.
		try {
		//Total Files Walked through
		if(!f.isDirectory()) {
			totalFiles++;
			
			//Folder Filter Testing
			File parent = f.getParentFile();
			// A file with no parent skips the folder filter and counts as passed.
			if(parent!=null)
				if(!FilenameFilter.accept(parent.getPath(),folderFilter))
					return;
			passFolderFilter++;
			
			//Filter
			if(!FilenameFilter.accept(f.getName(),fileFilterText))
				return;
			passFileFilter++;
			
			//Date Filter
			if(dateCheck)
				if(!UtilityMethods.acceptDate(f,comparisonBox,timeValueText, periodTypeBox))
					return;
			passDateCheck++;
			
			String sourceFilepath = f.getPath();
			String sourceFilename = f.getName();
			long sourceDate = f.lastModified();
			DateFormat df = DateFormat.getDateTimeInstance();
			
			//Default targetDirText to dirText which is the source Directory
			if(targetDirText.length() == 0) 
				targetDirText = dirText;
			
			//Get the name of the relative file by removing the dirText from the front of the sourceFilepath
			String relname = sourceFilepath.substring(dirText.length());
			if(!relname.startsWith(File.separator))
				relname = File.separator + relname;
				
			// The relative name keeps its leading separator, so plain concatenation works; for
			// example, "/out" plus "/a/b.txt" gives "/out/a/b.txt".
			String targetFilepath = new StringBuffer(targetDirText).append(relname).toString();

			//Create the dir structure that may be present by using the parent then append the rel name
			File tf = new File(targetFilepath);
			File parentDir = tf.getParentFile();
			// Recreates the source subfolder layout under the target before encryption writes into
			// it.
			parentDir.mkdirs();
			String dirpath = parentDir.getPath();
			
			//Get the target file name
			String targetFilename = tf.getName();
			
			// The suffix such as ".enc" is added to the name only, never to the directory part.
			targetFilename = AppendFilenameCode.appendToFilename(targetFilename, appendBox);
			
			//Now build the full path by putting together the directory path with the new filename
			targetFilepath = new StringBuffer(dirpath).append(File.separator).append(targetFilename).toString();

			///////////IF FILE PASSES FILTERS///////////////
			
			//print source path, date modified and target path
			outputData(new StringBuffer(String.valueOf(Messages.getString("CopyDirTree.srcEqMsg"))).append(" = ").append(sourceFilepath).append(Messages.getString("CopyDirTree.dateEqMsg")).append(" = ").append(df.format(new Date(sourceDate))).append(Messages.getString("DecryptDirTree.targetMsg")).append(" = ").append(targetFilepath).toString());
			
			
			boolean deleteSource = deleteCheck;
			EncryptDecrypt ed = new EncryptDecrypt(profileBox, sourceFilepath, targetFilepath, taskLogFile);
			
			//If not 0, set master exit code
			if(ed.exitCode > 0) {
				exitCode = ed.exitCode;
				filesFailed++;
				//Don't delete input file
				deleteSource = false;
			}else filesEncrypted++;
			
			//Data to be logged
			//method|*|source|*|target|*|result code|*|sender|*|recipient|*|profile
			String entry = new StringBuilder(EncryptProfiles.getMethod(profileBox)).append("|*|")
						.append(sourceFilepath).append("|*|")
						.append(targetFilepath).append("|*|")
						.append(Integer.toString(ed.exitCode)).append("|*|")
						.append(EncryptProfiles.getSenderIdentity(profileBox)).append("|*|")
						.append(EncryptProfiles.getRecipientIdentity(profileBox)).append("|*|")
						.append(profileBox).toString();
			
			// A null task log sends the entry to the shared log; otherwise the task log file's
			// name picks the log.
			if(taskLogFile==null) new EncryptLogger("").appendEncLog(entry); //Encryption Log
			else new EncryptLogger(taskLogFile.getName()).appendEncLog(entry); //Task Log
			/////////////////BACKUPS///////////////////
			
			String backupPath;
			
			//Backup Source
			if(backupSrcCheck) {
				
				 // Backups are flat: only the file name is kept, so same-named files from
				 // different subfolders land on the same backup path.
				 backupPath = new StringBuffer(String.valueOf(backupSrcText)).append(File.separator).append(sourceFilename).toString();
				 if(new CopyFile().copyFile(sourceFilepath, backupPath)) {
					 outputData(new StringBuffer(String.valueOf(Messages.getString("EncryptDirTree.srcBackupMsg"))).append(backupPath).toString());
					 srcBackup++;
				 } else {
					 outputData(Messages.getString("EncryptDirTree.failBackSrcFileMsg"));
					 //If cannot perform the backup then do not delete source file
					 deleteSource = false;
					srcFailBackup++;
				 }
			}
			
			//Backup Target
			if(backupTarCheck) {
				
				 backupPath = new StringBuffer(String.valueOf(backupTarText)).append(File.separator).append(targetFilename).toString();
				 
				 if(new CopyFile().copyFile(targetFilepath, backupPath)) {
					 outputData(new StringBuffer(String.valueOf(Messages.getString("EncryptDirTree.tarBackupMsg"))).append(backupPath).toString());
					 tarBackup++;
				 } else {
					 outputData(Messages.getString("EncryptDirTree.failBackTarFileMsg"));
					 //If cannot perform the backup then do not delete source file
					 deleteSource = false;
					 tarFailBackup++;
				 }
			}
			
			////////////Delete Source File/////////////
			
			//If delete check is selected, then if successfully encrypted, then 
			//delete input file. Exit code of 0 means successful operation.
			if(deleteSource && ed.exitCode == 0) {
				
				//Only delete the source once the target file is present
				File targetFile = new File(targetFilepath);
			       
		        // A zero exit code alone is not trusted; the target file must exist on disk before
		        // the source goes.
		        if(!targetFile.exists()) {
		          outputData(Messages.getString("EncryptDirTree.tarNotExistsMsg"));
		        } else
		        if(f.delete()) {
					 outputData(new StringBuffer(String.valueOf(Messages.getString("EncryptDirTree.srcDelMsg"))).append(sourceFilepath).toString());
					 sourceDeleted++;
				 } else {
					 outputData(new StringBuffer(String.valueOf(Messages.getString("EncryptDirTree.srcFailDelMsg"))).append(sourceFilepath).toString());
					 sourceFailDeleted++;
				 }
			}
		}
		} catch(Exception e){
			Log.debug(e);
			
            String error = e.getLocalizedMessage();
            Log.log(Log.out,error);
		}
		
	}
	
	public
	void outputData(String out) {
		
		try{
			//Send message to the process stream
			Log.log(Log.out,out);
			
			//If logging feature is being used
			if(taskLogFile != null){
				// Every message goes to the process stream, and to the task log as well when one
				// is set.
				Log.log(taskLogFile,out);
			}
		}catch(Exception e){
			Log.debug(e);
		}
		
	}
	
	
	public
	void setFolderFilter(String folderFilter){
		this.folderFilter = folderFilter;
	}
	
}
