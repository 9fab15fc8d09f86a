package com.galbelor.engine.mods.zipkrypt;

import com.chilkatsoft.CkZip;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.encrypt.gpg.EncryptLogger;
import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class ZipDecryptDirTree  implements Observer{ 
	
	 
	static {
	    try {
	        // A load failure is only logged; CkZip calls made later would then fail at run time.
	        System.loadLibrary("chilkat");
	    } catch (UnsatisfiedLinkError e) {
	      Log.log(Log.debug,"Native code library failed to load.\n" + e.getMessage());
	    }
	  }

	
	String dirText;
	String targetDirText;
	String fileFilterText;
	String folderFilter;
	String passwordText;
	String subdirectoryBox = "none";
	String comparisonBox;
	String timeValueText;
	String periodTypeBox;
	
	boolean dateCheck = false;
	boolean includeDirCheck = false;
	
	File taskLogFile;
	String line = Paths.line;
	public int totalFiles = 0;
	public int passFileFilter = 0;
	public int passFolderFilter = 0;
	public int passDateCheck = 0;
	public int filesDecrypted = 0;
	public int filesFailed = 0;
	
	boolean debug = false;
	public int exitCode = 0;
	
	private TaskStopper taskStopper;
	private FileWalker fw;
	
	public ZipDecryptDirTree(String passwordText,String dirText,String targetDirText,String fileFilterText,String subdirectoryBox, 
			boolean includeDirCheck,boolean dateCheck,String comparisonBox,String timeValueText,String periodTypeBox,File taskLogFile) {
		
		this.dirText = dirText;
		this.fileFilterText = fileFilterText;
		this.dateCheck = dateCheck;
		this.comparisonBox = comparisonBox;
		this.timeValueText = timeValueText;
		this.periodTypeBox = periodTypeBox;
		this.includeDirCheck = includeDirCheck;
		this.targetDirText = targetDirText;
		this.subdirectoryBox = subdirectoryBox;
		this.passwordText = passwordText;
		this.taskLogFile = taskLogFile;
		this.folderFilter = "";
	}
	
	// This is the function to begin the decryption.
	public void startFileWalker() {
		try {
			fw = new FileWalker();
			fw.addObserver(this);
			// The source directory is both the walk root and the base passed to the walker; each
			// visited path arrives in update.
			fw.walk(new File(dirText), new File(dirText),includeDirCheck);
			
		} catch(Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out,error);
		}
	}
	
	// This method is called from the FileWalker; files passing the folder, name and date filters
	// are unzipped into the matching directory under the target directory.
	public void update(Observable obs, Object o) {
	
		File f = (File) o;
		try {
			// Checked once per visited path, so a stop request takes effect before the next file
			// and also halts further walking.
			if((null != taskStopper) && (taskStopper.checkPoint() == taskStopper.SHOULD_STOP)) {
				fw.stopWalking();
				taskStopper.setTaskStopped(true);
				return;
			}
			if(!f.isDirectory()) {
				totalFiles++;
				boolean passdate = false;
				// The folder filter is matched against the full parent path, not only the folder
				// name; a root-level file with no parent skips this check but is still counted.
				File parent = f.getParentFile();
				if (parent != null) {
					if (!FilenameFilter.accept(parent.getPath(), folderFilter)) {
						return;
					}
				}
				// The counters form a funnel: each file reaching a later count has passed all
				// earlier filters.
				passFolderFilter++;
				
		    	if (!FilenameFilter.accept(f.getName(),fileFilterText)) { 
					return;
			    }
		    	passFileFilter++;
		    				    	
		    	if(dateCheck) {
		    		passdate = UtilityMethods.acceptDate(f, comparisonBox, timeValueText, periodTypeBox); 
		    	} else {
		    		passdate =  true;
		    	}
		    	if(passdate) {
		    		passDateCheck++;
				
			    	String sourceFilepath = f.getPath();
					long sourceDate = f.lastModified();
					DateFormat df = DateFormat.getDateTimeInstance();
			    	// An empty target means extraction goes next to each source archive; the field
			    	// is overwritten once, so later files see dirText too.
			    	if(targetDirText.length() == 0) {
						targetDirText = dirText;
					}
			    	// Assumes every walked path starts with dirText; the remainder starts with a
			    	// separator, so for dirText "/in" and "/in/a/b.zip" the target becomes
			    	// targetDirText + "/a/b.zip".
			    	String relname = sourceFilepath.substring(dirText.length());
			    	if (!relname.startsWith(File.separator)) {
			    		relname = File.separator + relname;
			    	}
					String targetFilepath = targetDirText + relname;
					File tf = new File(targetFilepath);
			    	
					File parentDir = tf.getParentFile();
					parentDir.mkdirs(); // will make any sub directories that do not exist if more than one.
					
					outputData(Messages.getString("CopyDirTree.srcEqMsg") + " = " + sourceFilepath
							+ Messages.getString("CopyDirTree.dateEqMsg") + " = " + df.format(new Date(sourceDate))
							+ Messages.getString("DecryptDirTree.targetMsg") + " = " + targetFilepath);
			    	// Every entry is extracted into the archive's target parent directory, not
			    	// into a folder named after the archive.
			    	exitCode = zipDecrypt(sourceFilepath,parentDir.getAbsolutePath(), taskLogFile);
			    	// exitCode holds only the last archive's result, so a failure followed by a
			    	// success leaves it at 0; filesFailed keeps the count.
			    	if(exitCode > 0) {
			    		filesFailed++;
			    	} else {
			    		filesDecrypted++;
			    	}
			    	
			    	// This is for logging the results of the decryption; if taskLogFile is null writes encryption log file;
			    	
			    	String entry  = "ZipDecrypt|*|" + sourceFilepath + "|*|" + targetFilepath + "|*|" + 
			    		Integer.toString(exitCode) + "|*|"  + "|*|" + "|*|";
			    	
			    	// With no task log the entry goes to the shared encryption log; otherwise to a
			    	// log named after the task log file.
			    	if(taskLogFile == null) {
			    		EncryptLogger el = new EncryptLogger(""); // WILL WRITE ENCRYPT LOG FILE.
			    		el.appendEncLog(entry);
			    	} else {
			    		EncryptLogger el = new EncryptLogger(taskLogFile.getName()); // WILL WRITE TASKNAME LOG FILE.
			    		el.appendEncLog(entry);
			    	}
		    	}
			}
		}catch(Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out,error);
		}
	
}
	// This is the decryption task 
	private int zipDecrypt(String sourceFilepath,String targetDirectory,File taskLogFile) {
		    
				    CkZip zip = new CkZip();
				    boolean success;
				    // The component must be unlocked before any other call; on failure this file
				    // counts as failed and the walk goes on with the next file.
				    success = zip.UnlockComponent("UNLOCK_CODE_PLACEHOLDER");
				    if (success == false) {
				    	outputData(zip.lastErrorText());
				        return 1;
				    }
				    
				    // Open the zip for reading.
				    success = zip.OpenZip(sourceFilepath);
				    if (success == false) {
				    	outputData(zip.lastErrorText());
				        return 1;
				    }
				    
				    // Sets the password to be used for decryption.
				    zip.put_DecryptPassword(this.passwordText);
				    
				    // Unzip the entire archive (all files and directories in the root
				    // directory of the archive, and all subdirectories recursively).
				    int unzipCount = zip.Unzip(targetDirectory);
				    // Unzip reports failure as a negative count; zero means an empty archive and
				    // still counts as success.
				    if (unzipCount < 0) {
				    	// An error occurred!
				    	outputData(zip.lastErrorText());
				        return 1;
				        
				    }
				    outputData("Unzipped: " + sourceFilepath + " to: " + targetDirectory + " .  Files and directories unzipped = " + Integer.toString(unzipCount));
				    return 0;
				}
	/* Prints out message to the console log and writes to task log if taskLogFile not null. */
	public void outputData(String out) {
		try {
			Log.log(Log.out, out);
			if(taskLogFile != null) {
  			  Log.log(taskLogFile, out);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	// Sets the folder filter 
	public void setFolderFilter(String ff) {
		this.folderFilter = ff;
		return;
	}

	/* Set the TaskStopper object that will stop this task if it is running */
	public void setTaskStopper(TaskStopper taskStopper) {
		this.taskStopper = taskStopper;
	}

}
