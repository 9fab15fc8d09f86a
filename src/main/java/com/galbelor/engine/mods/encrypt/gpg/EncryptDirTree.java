/*
 * Encrypts every file under a source folder into a matching target folder tree. A FileWalker calls
 * update once for each walked entry. startFileWalker registers this object as the observer and
 * starts the walk. For each file, update first checks for a stop request, then applies the folder
 * filter, the file filter and the optional date filter in that order, then builds the target path
 * and runs EncryptDecrypt. It then appends a log entry and, if enabled, backs up the source and
 * target and deletes the source. The public counters add up over all calls, and folderFilter and
 * taskStopper apply only to entries handled after they are set.
 */
package com.galbelor.engine.mods.encrypt.gpg;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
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

public class EncryptDirTree implements Observer
{
	String				dirText;
	String				targetDirText;
	String				fileFilterText;
	String				folderFilter;
	String				profileBox;
	String				backupSrcText;
	String				backupTarText;
	String				subdirectoryBox = "none";
	String				appendBox = ".enc";
	String				comparisonBox;
	String				timeValueText;
	String				periodTypeBox;
	boolean				dateCheck = false;
	boolean				includeDirCheck = false;
	boolean				deleteCheck = false;
	boolean				backupSrcCheck = false;
	boolean				backupTarCheck = false;
	
	File				taskLogFile;

	String	line = Paths.line;
	
	/**
	 * The first four counters form a funnel: totalFiles counts non-directory entries, and each
	 * following counter counts those that passed one more test, so totalFiles >= passFolderFilter
	 * >= passFileFilter >= passDateCheck.
	 */
	public int	totalFiles = 0;
	public int	passFileFilter = 0;
	public int	passFolderFilter = 0;
	public int	passDateCheck = 0;
	/**
	 * filesEncrypted plus filesFailed equals passDateCheck unless an exception stops a file
	 * between the date check and the EncryptDecrypt call.
	 */
	public int	filesEncrypted = 0;
	public int  filesFailed = 0;
	
	public int	srcBackup = 0;
	public int	srcFailBackup = 0;
	public int	tarBackup = 0;
	public int	tarFailBackup = 0;
	public int	sourceDeleted = 0;
	public int	sourceFailDeleted = 0;
	
	boolean		debug = false;
	
	/**
	 * Keeps the exit code of the most recent failed encryption; it stays 0 if none failed, and a
	 * later success does not reset it to 0.
	 */
	int  exitCode = 0;

	private  TaskStopper 		taskStopper;
	private  FileWalker 		fw;
	
	/**
	 * constructor
	 */
	public EncryptDirTree(	String profileBox, String dirText, String targetDirText,
							String fileFilterText, String appendBox, String subdirectoryBox, boolean includeDirCheck, 
							boolean dateCheck, String comparisonBox, String timeValueText, String periodTypeBox,
							boolean deleteCheck, boolean backupSrcCheck, String backupSrcText,
							boolean backupTarCheck, String backupTarText, File taskLogFile)
	{
		this.dirText = dirText;
		this.fileFilterText = fileFilterText;
		this.dateCheck = dateCheck;
		this.comparisonBox = comparisonBox;
		this.timeValueText = timeValueText;
		this.periodTypeBox = periodTypeBox;
		this.includeDirCheck = includeDirCheck;
		this.appendBox = appendBox;
		this.targetDirText = targetDirText;
		this.subdirectoryBox = subdirectoryBox;
		this.profileBox = profileBox;
		this.taskLogFile = taskLogFile;
		this.deleteCheck = deleteCheck;
		this.backupSrcCheck = backupSrcCheck;
		this.backupSrcText = backupSrcText;
		this.backupTarCheck = backupTarCheck;
		this.backupTarText = backupTarText;
		// Starts as an empty pattern until setFolderFilter replaces it.
		this.folderFilter = "";
		
	}

	/**
	 * Start file walker run -
	 * 		walk source file tree and perform encrypt on files accepted by file/folder filters
	 */
	public void startFileWalker()
	{
		try
		{
			fw = new FileWalker();
			fw.addObserver(this);
			// The source folder is passed as both walk arguments, and update receives each entry
			// as a File; an exception from the walk is logged and not rethrown, so the caller sees
			// no failure.
			fw.walk(new File(dirText), new File(dirText), includeDirCheck);
		}
		catch( Exception e)
		{
	    	Log.debug(e);
	    	String error = e.getLocalizedMessage();
	    	Log.log(Log.out, error);
		}
	}

	/**
	 * Observer implementation
	 * 	for file info returned by file walker
	 */
	@Override
	public void update(Observable o, Object arg) 
	{
		boolean errorOccurred = false;
		File f = (File)arg;
		try
		{
			// first check for stoppage
			if( taskStopper != null && taskStopper.checkPoint() == taskStopper.SHOULD_STOP )
			{
				// Halts the walker and marks the stopper; the current entry is neither counted nor
				// processed.
				fw.stopWalking();
				taskStopper.setTaskStopped(true);
				return;
			}
			
			// Directories are left out here, so they never add to totalFiles or the other
			// counters.
			if( f.isDirectory() )
				return;
			
			totalFiles++;
	
			// fetch parent folder for folder filter test
			File parent = f.getParentFile();
			// The folder filter is tested against the parent's full path, not just its name; a
			// file with no parent skips this test and counts as passing.
			if( parent != null && !FilenameFilter.accept(parent.getPath(), folderFilter) )
			{
				return;
			}
			
			passFolderFilter++;
			
			// test path with file filter
			if( !FilenameFilter.accept(f.getName(), fileFilterText) )
			{
				return;
			}
			
			passFileFilter++;
			
			// optionally filter with date comparison
			if( dateCheck )
			{
				boolean isInDateRange = UtilityMethods.acceptDate(f, comparisonBox, timeValueText, periodTypeBox);
				if( isInDateRange == false )
				{
					return;
				}
			}
			
			// When dateCheck is off this always runs, so passDateCheck then equals passFileFilter.
			passDateCheck++;
			String sourceFilepath = f.getPath(), sourceFilename = f.getName();
			long sourceDate = f.lastModified();
			DateFormat	df = DateFormat.getDateTimeInstance();
			
			// An empty target folder puts the output beside the source; the field itself is
			// overwritten, so every later file takes the same branch.
			if( targetDirText.length() == 0 ) 
				targetDirText = dirText;
			
			// The relative path keeps its leading separator because dirText is a prefix of every
			// walked path; e.g. dirText "/in", file "/in/a/b.txt" gives relname "/a/b.txt" and
			// target "/out/a/b.txt". A dirText given with a trailing separator drops that
			// separator from relname, so it is added again.
			String relname = sourceFilepath.substring(dirText.length());
			if( !relname.startsWith(File.separator) )
				relname = File.separator + relname;
			String targetFilepath = targetDirText + relname;
			File tf = new File(targetFilepath);
			File parentDir = tf.getParentFile();
			// Creates the target folder tree before EncryptDecrypt writes the output file into it.
			parentDir.mkdirs();
			String  dirpath = parentDir.getPath();
			String  targetFilename = tf.getName();
			
			// The target name is changed by AppendFilenameCode using appendBox and then joined
			// back to the folder path, so the output path differs from the mirrored source path
			// only in its file name.
			targetFilename = AppendFilenameCode.appendToFilename(targetFilename, appendBox);
			targetFilepath = dirpath + File.separator + targetFilename;
				
			outputData(Messages.getString("CopyDirTree.srcEqMsg")+" = "+sourceFilepath+Messages.getString("CopyDirTree.dateEqMsg")+" = " +df.format(new Date(sourceDate)) + Messages.getString("DecryptDirTree.targetMsg") + " = "+targetFilepath );
			
			// call encryption routine here...
			EncryptDecrypt ed = new EncryptDecrypt( profileBox,  sourceFilepath,  targetFilepath, taskLogFile);
			// Any positive exit code counts as a failure; zero or a negative value counts as
			// encrypted.
			if( ed.exitCode > 0 )
			{
				exitCode = ed.exitCode;
				filesFailed++;
				errorOccurred = true;
			}
			else
				filesEncrypted++;
			
			// The entry joins seven fields with "|*|": method, source, target, exit code, sender,
			// recipient and profile; each EncryptProfiles call here reloads the profiles file.
			String entry = EncryptProfiles.getMethod(profileBox) +"|*|"+sourceFilepath+"|*|"+targetFilepath+"|*|"+Integer.toString(ed.exitCode)+"|*|"+EncryptProfiles.getSenderIdentity(profileBox)+
						   "|*|"+EncryptProfiles.getRecipientIdentity(profileBox)+"|*|"+ profileBox;
			// The logger gets an empty name when there is no task log, otherwise only the task
			// log's file name, not its path.
			if( taskLogFile == null )
				(new EncryptLogger("")).appendEncLog( entry );
			else
				(new EncryptLogger(taskLogFile.getName())).appendEncLog( entry );
			
			// test for backup of source file
			if( backupSrcCheck )
			{
				// Only the source file name is kept, so the subfolder layout is not rebuilt under
				// the backup folder.
				String backupPath = backupSrcText + File.separator + sourceFilename;
				if( (new CopyFile()).copyFile(sourceFilepath, backupPath, taskLogFile) )
				{
					outputData(Messages.getString("EncryptDirTree.srcBackupMsg")+backupPath);
					srcBackup++;
				}
				else
				{
					outputData(Messages.getString("EncryptDirTree.failBackSrcFileMsg"));
					errorOccurred = true;
					srcFailBackup++;
				}
			}
			
			// test for backup of target file
			if( backupTarCheck )
			{
				// Copies the encrypted output under its changed name; this step is not gated on
				// the exit code, so it is tried even after a failed encryption.
				String backupPath = backupTarText + File.separator + targetFilename;
				if( (new CopyFile()).copyFile(targetFilepath, backupPath, taskLogFile) )
				{
					outputData(Messages.getString("EncryptDirTree.tarBackupMsg")+backupPath);
					tarBackup++;
				}
				else
				{
					outputData(Messages.getString("EncryptDirTree.failBackTarFileMsg"));
					errorOccurred = true;
					tarFailBackup++;
				}
			}
			
			// check for deletion of source
			// if no target file exists then don't delete src file
			if( deleteCheck && ed.exitCode == 0 && errorOccurred == false )
			{
				File tarFile = new File(targetFilepath);
				// A missing output file blocks deletion even when the exit code was zero.
				if( tarFile.exists() == false )
				{
					outputData(Messages.getString("EncryptDirTree.tarNotExistsMsg"));
					return;
				}
				
				if( f.delete() )
				{
					outputData(Messages.getString("EncryptDirTree.srcDelMsg")+sourceFilepath);
					sourceDeleted++;
				}
				else
				{
					outputData(Messages.getString("EncryptDirTree.srcFailDelMsg")+sourceFilepath);
					sourceFailDeleted++;		
				}
			}
			
		}
		catch( Exception e)
		{
	    	// An exception for one file is logged and update returns normally, so the counters for
	    	// earlier stages of that file remain incremented.
	    	Log.debug(e);
	    	String error = e.getLocalizedMessage();
	    	Log.log(Log.out, error);
		}
	}

	/**
	 * Output message to the main log and, if set, the task log file
	 */
	public void outputData(String out)
	{
		try
		{
			// A failure writing the main log skips the task log write, because both writes share
			// one try block; either failure is only debug-logged.
			Log.log(Log.out, out);
			
			if( taskLogFile != null )
				Log.log(taskLogFile, out);
		}
		catch( Exception ex )
		{
			Log.debug(ex);
		}
	}

	/**
	 * @param folderFilter the folderFilter to set
	 */
	public void setFolderFilter( String folderFilter )
	{
		this.folderFilter = folderFilter;
	}
	
	/**
	 * @param taskStopper the taskStopper to set
	 */
	public void setTaskStopper( TaskStopper taskStopper )
	{
		this.taskStopper = taskStopper;
	}
	
}
