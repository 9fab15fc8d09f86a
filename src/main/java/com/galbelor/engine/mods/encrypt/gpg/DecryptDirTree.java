/*
 * Walks a source directory tree and decrypts each file it finds into a matching path under a
 * target directory. A FileWalker calls update once per entry. Each regular file must pass the
 * folder filter, the filename filter and, when enabled, a date check. It is then given a target
 * path and a new name, decrypted through EncryptDecrypt with the chosen profile, and recorded in
 * the encrypt log. Optional source and target backups and deletion of the source follow. The
 * public counters accumulate across callbacks for the caller to read once startFileWalker returns,
 * so setTaskStopper and setFolderFilter must be called before it.
 */
package com.galbelor.engine.mods.encrypt.gpg;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RenameCode;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Recursively decrypt the contents of a source directory into a target
 * directory.
 */
public class DecryptDirTree implements  Observer
{
  	String dirText;
  	String targetDirText;
  	String fileFilterText;
 	String folderFilter;
	String profileBox;
	String backupSrcText;
	String backupTarText;
	String subdirectoryBox = "none";
	String renameText = ".dec";
	String comparisonBox;
	String timeValueText;
	String periodTypeBox;
	
	boolean dateCheck = false;
	boolean includeDirCheck = false;
	boolean deleteCheck = false;
	boolean backupSrcCheck = false;
	boolean backupTarCheck = false;
	 
	File taskLogFile;
	
	String line = Paths.line;
	
    /**
     * Each counter rises once per file that reaches that stage of update; filesDecrypted plus
     * filesFailed equals passDateCheck unless an exception aborts a file before decryption
     * finishes.
     */
    public int totalFiles = 0;    
    public int passFileFilter = 0;
	public int passFolderFilter = 0;            
	public int passDateCheck = 0;     
	public int filesDecrypted = 0;
	public int filesFailed = 0;
	
	public int srcBackup = 0;
	public int srcFailBackup = 0;
	public int tarBackup = 0; 
	public int tarFailBackup = 0; 

	public int sourceDeleted = 0;
	public int sourceFailDeleted = 0;    

    boolean debug = false;
	/**
	 * Holds the exit code of the most recent failed decryption and stays 0 if every file succeeds.
	 */
	public int exitCode = 0;
	/**
	 * When null, update never checks for a stop request.
	 */
	private TaskStopper taskStopper;	
	private FileWalker fw;	
	

/**
 * Constructor for a decryption process.
 */	
public DecryptDirTree(String profileBox, String dirText, String targetDirText, String fileFilterText, String renameText, String subdirectoryBox, boolean includeDirCheck, boolean dateCheck, String comparisonBox, String timeValueText, String periodTypeBox, boolean deleteCheck, boolean backupSrcCheck, String backupSrcText, boolean backupTarCheck, String backupTarText, File taskLogFile)
{
	this.dirText = dirText;
    this.fileFilterText = fileFilterText;
	this.dateCheck = dateCheck;
	this.comparisonBox = comparisonBox;
	this.timeValueText = timeValueText;
	this.periodTypeBox = periodTypeBox;
	this.includeDirCheck = includeDirCheck;
	this.renameText = renameText;
	this.targetDirText = targetDirText;
	this.subdirectoryBox = subdirectoryBox;
	this.profileBox = profileBox; 
 	this.taskLogFile = taskLogFile;
 	this.deleteCheck = deleteCheck;
	this.backupSrcCheck = backupSrcCheck;  
	this.backupSrcText = backupSrcText; 
   	this.backupTarCheck = backupTarCheck; 
	this.backupTarText = backupTarText;   
	
	// Starts empty; setFolderFilter replaces it, so it must be called after construction and
	// before walking.
	this.folderFilter = "";		
}	

/**
 * Start the process of decrypting files in a directory tree. This is done
 * recursively.
 */		
public void startFileWalker()
{
	try
	{
		// Kept in a field so that update can call stopWalking on the same walker.
		fw = new FileWalker();
	   	fw.addObserver(this);				
		// Exceptions thrown during the walk are logged and swallowed, leaving the counters at
		// whatever was reached.
		fw.walk(new File(dirText), new File(dirText), includeDirCheck);					
	}
	catch(Exception e)				
	{
		Log.debug(e);
		String error = e.getLocalizedMessage();
		Log.log(Log.out, error);
	} 

}

/**
 * Update method for all the files found in a directory tree.
 * Each file is decrypted in turn.
 */		
@Override
public void update(Observable o, Object arg)
{ 
	// Set by a failed decryption or a failed backup, and checked only to block deletion of the
	// source.
	boolean errorOccurred = false;		
 	File f = (File)arg;
  		
	try	
	{
		if( taskStopper != null )
	    {
	        // On a stop request the walk is halted and the stopper is flagged so the caller can
	        // tell the task was stopped; the current file is left untouched.
	        if( taskStopper.checkPoint() == taskStopper.SHOULD_STOP)
	        {    
				fw.stopWalking();
				taskStopper.setTaskStopped(true);
				return;
	        }    
	    }		
		
	    // Directories are neither counted nor decrypted; only files count toward totalFiles.
	    if(f.isDirectory() == true )
		{
		     return;
		}  
		
		totalFiles++;
		
   	   	// Check the parent folder path of the current file against the
		// optional 'folderFilter' string.
		File parent = f.getParentFile();
		boolean folderPass = true;		
		
		// A file with no parent path skips the folder filter and passes.
		if( parent != null )
		{		
			String parentPath = parent.getPath();
			boolean folderAccepted 	 = FilenameFilter.accept(parentPath, folderFilter); // Folder Filter
			if( folderAccepted == false )
			{
				folderPass = false;     
			}  		
		}		
		
		if( folderPass == false )			
		{
			return;
		}	
		else
		{
		    passFolderFilter++;	
		}    		
		
        boolean	fileAccepted = FilenameFilter.accept(f.getName(), fileFilterText);    // Filename Filter
   		if( fileAccepted == false )
		{
			 return;
		} 
		else
		{
		    passFileFilter++;	
		}  

		 // If the source file date does not meet the date criteria then
		 // skip this file and move on to the next.
		 
		 if( dateCheck == true )
		 {
			boolean isInDateRange = UtilityMethods.acceptDate(f, comparisonBox, timeValueText, periodTypeBox);
			if( isInDateRange == false )
			{
				return;
			}
		} 
		
		// Counted even when dateCheck is off, so it then equals passFileFilter.
		passDateCheck++;

		String sourceFilepath = f.getPath();
		String sourceFilename = f.getName();
		long sourceDate = f.lastModified();		
		DateFormat df = DateFormat.getDateTimeInstance();

		// An empty target means output goes beside the source files, and the field keeps dirText
		// for every later file.
		if( targetDirText.length() == 0 )
		{
		    targetDirText = dirText;		
		}

		// Assumes f lies under dirText, so the first dirText.length() characters are the source
		// root; e.g. dirText "/in" and "/in/a/x.gpg" give "/a/x.gpg". A dirText with a trailing
		// separator drops it from relname, so it is added again.
		String relname = sourceFilepath.substring(dirText.length());
		if( !relname.startsWith(File.separator) )
			relname = File.separator + relname;
		String targetFilepath = new File(targetDirText, relname).getPath();				

		File tf = new File(targetFilepath);
		File parentDir = tf.getParentFile();
   		// Creates the target's subfolder chain; the result is ignored, so a failure only shows up
   		// when decryption writes the file.
   		parentDir.mkdirs();
		String dirpath = parentDir.getPath();
		// The name is built from the source name, the file filter and the rename text; an empty
		// result falls back to the source name.
		String targetFilename = new RenameCode().getRenameFilename(sourceFilename, fileFilterText, renameText);
		if( targetFilename.length() == 0 )
		{
			targetFilename = sourceFilename;		
		}
		targetFilepath = dirpath + File.separator + targetFilename;	
		

   		// Happens when, for example, the target equals the source folder and the rename leaves the
   		// name unchanged: "/in/x.gpg" becomes "/in/x.gpg_1", so the output never overwrites its
   		// own input.
   		if( targetFilepath.equals(sourceFilepath) )
   		{
   		    outputData("Error in rename filename field: resulting target file path is same as source file path. Appending _1 to target file path");
   		    targetFilepath = targetFilepath + "_1";
   		}
   		
		
		String date = Messages.getString("CopyDirTree.dateEqMsg") + " = " + df.format(new Date(sourceDate));

		outputData( Messages.getString("CopyDirTree.srcEqMsg") + " = " + sourceFilepath + date + Messages.getString("DecryptDirTree.targetMsg") + " = " + targetFilepath);

		// The decryption runs inside the constructor; an exitCode above 0 means it failed.
		EncryptDecrypt ed = new EncryptDecrypt(profileBox, sourceFilepath, targetFilepath, taskLogFile);
			
		if( ed.exitCode > 0 )
		{
			exitCode = ed.exitCode;
			filesFailed++;
			errorOccurred = true;
		}
		else
		{
			filesDecrypted++;
		}  
		
		// Log detailed info in the encrypt log file
		String method = EncryptProfiles.getMethod(profileBox);	
		// Fields are joined with "|*|" in the order: method, source, target, exit code, sender
		// identity, recipient identity, profile.
		String entry = method + "|*|" + sourceFilepath + "|*|" + targetFilepath + "|*|" + Integer.toString(ed.exitCode) + "|*|" + EncryptProfiles.getSenderIdentity(profileBox) + "|*|" + EncryptProfiles.getRecipientIdentity(profileBox) + "|*|" + profileBox;
			
		// With no task log file, EncryptLogger is given an empty name.
		if( taskLogFile == null )	
		{
		    EncryptLogger el = new EncryptLogger("");
		    el.appendEncLog(entry);	  
		}
		else
		{
		    EncryptLogger el = new EncryptLogger(taskLogFile.getName());
		    el.appendEncLog(entry);		  	
		}
		
	  	// Backup source file to another folder
	  	if( backupSrcCheck == true )
		{						
	  		// The backup path is the backup folder plus the bare filename, without the file's
	  		// subfolder path.
	  		String backupPath = backupSrcText + File.separator + sourceFilename;						
			boolean b = new CopyFile().copyFile(sourceFilepath, backupPath, taskLogFile);
			if( b == false )
			{
				String msg = Messages.getString("EncryptDirTree.failBackSrcFileMsg");	
				outputData(msg);
				errorOccurred = true;
				srcFailBackup++;
			}
			else
			{
				String msg = Messages.getString("EncryptDirTree.srcBackupMsg") + backupPath;
				outputData(msg);
				srcBackup++;
			}
		}

		// Backup target file to another folder
		if( backupTarCheck == true )
		{				
 	  		String backupPath = backupTarText + File.separator + targetFilename;						
			// Runs whatever the decryption result was.
			boolean b = new CopyFile().copyFile(targetFilepath, backupPath, taskLogFile);
			if( b == false )
			{
				String msg = Messages.getString("EncryptDirTree.failBackTarFileMsg");
				outputData(msg);
				errorOccurred = true;
				tarFailBackup++;
			}
			else
			{
				String msg = Messages.getString("EncryptDirTree.tarBackupMsg") + backupPath;
				outputData(msg);
				tarBackup++;
			}
		}
		
		// Delete source file if required and allowed under the configuration settings	
		if( deleteCheck == true )
		{ 
			// The source is deleted only when deleteCheck is on, decryption returned 0, no backup
			// failed and the target file exists; a missing target ends this file without deleting.
			if( ed.exitCode == 0 )
			{
				if( errorOccurred == false )
				{
					File tarFile = new File(targetFilepath);
		   			boolean b = tarFile.exists();
					if( b == false )
					{
						String msg = Messages.getString("EncryptDirTree.tarNotExistsMsg");
						outputData(msg);
						return;
					}
					
					b = f.delete(); // Delete the file
					if( b == true )
					{
							String msg = Messages.getString("EncryptDirTree.srcDelMsg") + sourceFilepath;
							outputData(msg);
							sourceDeleted++;
					}
					else
					{
						String msg = Messages.getString("EncryptDirTree.srcFailDelMsg") + sourceFilepath;
						outputData(msg);
						sourceFailDeleted++;
					}
				}
			}
		} 

	}
	catch(Exception e)				
	{
		Log.debug(e);
		String error = e.getLocalizedMessage();
		Log.log(Log.out, error);	
	}

 }	 		

/**
 * Show (or log) the results of each file operation.
 */			
	public void outputData(String out)	
	{
		// Each message goes to the main log and, when set, to the task log; a logging failure is
		// only debug-logged.
		try
		{
			Log.log(Log.out, out);			
			if( taskLogFile != null )
			{
			   Log.log(taskLogFile, out);	  
			}	
		}  
		catch(Exception e)
		{
			Log.debug(e);
		}		   			
	}

	public void setFolderFilter(String folderFilter)
	{
		this.folderFilter = folderFilter;	
	}
	
	public void setTaskStopper(TaskStopper taskStopper)
	{
		this.taskStopper = taskStopper;	
	}	
		
}
