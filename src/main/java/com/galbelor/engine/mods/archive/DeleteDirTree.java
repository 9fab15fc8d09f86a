/*
 * Walks a source folder with FileWalker and, as the walker's observer, deletes files that pass the
 * folder, name and date filters, then can remove folders left empty. The work takes two passes
 * over the same walker. startFileWalker runs the file pass in mode 0, and deleteEmptyFolders sets
 * mode 1 and walks again, handling only directories. update holds all per-entry logic and advances
 * the counters, which the caller reads once the walks return. exitCode becomes 1 when any matching
 * file could not be deleted.
 */
package com.galbelor.engine.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class DeleteDirTree implements Observer{

	/**
	 * Flags are kept as text and count as set only when equal to "true".
	 */
	String fileFilter,folderFilter,sourceDir,fileDateCrit1,
	    fileDateCrit2,fileDateCheck,includeDirs,
		deleteEmpty,fileDateValue;
	
	/**
	 * Each counter is one stage of a funnel, so totalFiles >= passFolderFilter >= passFileFilter
	 * >= passDateCheck >= filesDeleted.
	 */
	int totalFiles = 0,passFileFilter = 0,passFolderFilter = 0,
		passDateCheck = 0,filesDeleted = 0;
	
	File taskLogFile;

	FileWalker fw;	
	
	/**
	 * 0 during the file pass and 1 during the empty-folder pass; it is never set back, so
	 * startFileWalker after deleteEmptyFolders on the same instance skips every file.
	 */
	int mode = 0;
	
	public int exitCode;
	
	public DeleteDirTree (String sourceDir, String fileFilter,
			String fileDateCheck, String fileDateCrit1, 
			String fileDateValue, String fileDateCrit2, String includeDirs,
			String deleteEmpty, File taskLogFile) {
		
		//Maintain session data in instance variables
		this.sourceDir = sourceDir;
		this.fileFilter = fileFilter;
		this.fileDateCheck = fileDateCheck;
		this.fileDateCrit1 = fileDateCrit1;
		this.fileDateCrit2 = fileDateCrit2;
		this.fileDateValue = fileDateValue;
		this.includeDirs = includeDirs;
		this.deleteEmpty = deleteEmpty;
		this.taskLogFile = taskLogFile;
		// Empty folder filter until setFolderFilter is called; DeleteTask sets one, CopyTask's
		// pruning instance keeps this value.
		folderFilter = "";
		}
	
	public void startFileWalker () {
		try {
			fw = new FileWalker();
			fw.addObserver(this);
			boolean subdirs = false;
			if (includeDirs.equals("true")) subdirs = true;
			// Recurses into subfolders only when includeDirs is "true"; an exception stops the
			// walk, is logged, and leaves the counters at what was reached.
			fw.walk(new File (sourceDir), new File (sourceDir), subdirs);	
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log (Log.out, error);
		}
	}
	
	/**
	 * Must follow startFileWalker, which creates fw; the second walk is skipped if the source
	 * folder no longer exists.
	 */
	public void deleteEmptyFolders () {
		
		mode = 1;
		
		try {
		
			boolean subdirs = false;
			
			if (includeDirs.equals("true")) subdirs = true;
			
			File f = new File (sourceDir);
			
			if (f.exists()) fw.walk(new File (sourceDir), new File (sourceDir), subdirs);	
			
		} catch (Exception e) {
		
			Log.debug(e);
			
			String error = e.getLocalizedMessage();
			
			Log.log (Log.out, error);
		}
	}
	
	public void update (Observable o, Object arg) {
		
	    File f = (File)arg;
	    
	    // An entry may be gone by the time it is reported, such as a folder removed by an earlier
	    // walk-up; it is logged at debug level and skipped.
	    if (!f.exists()) {
	    	
	    	Log.log (Log.debug, "file or dir does not exist: " + f.getPath());
	    	
	    	return;
	    }

	      try {
	        
	        if (f.isFile()) {
	        	
	        	if (mode == 1) return;
	      
	          totalFiles++;

	          String currentDir = f.getParentFile().getPath();
	          
	          String currentFile = f.getName();
	          
	          //Perform folder filter testing
	          File parent = f.getParentFile();
	          
	          // The folder filter is matched against the full parent path and the file filter
	          // below against the bare name; with no parent the folder test is skipped.
	          if (parent != null) {
	              
	    		if (!FilenameFilter.accept(parent.getPath(),folderFilter)) return;
	    		
	    		}
	          
	          passFolderFilter++;
	          
	          //Perform filename filter testing	          
	          if (!FilenameFilter.accept(currentFile,fileFilter)) return;
	          
	          passFileFilter++;

	          //If date checking criteria specified, then perform date check
	          
	          if (fileDateCheck.equals("true")) {
	              
	        	// With date checking off, every file that passed the name filter also counts as
	        	// passing the date check.
	        	File file = new File(currentDir + File.separator + currentFile);
	        	
	            if (!UtilityMethods.acceptDate(file,fileDateCrit1,fileDateValue,fileDateCrit2)) return;
	          }
	          
	          passDateCheck++;
	          
	          String path = currentDir + File.separator + currentFile;	          
	          
	          if (deleteFile(path)) {
	        	  
	        	  filesDeleted++;
	        	  
	        	  outputData(Messages.getString ("DeleteDirTree.delMsg") + path);
	        	  
	          }
	          
	          else {
	        	  
	        	  // A failed delete is logged and sets exitCode to 1, but the walk goes on.
	        	  outputData(Messages.getString ("FtpTask.failDelMsg") + path);
	        	  
	        	  exitCode = 1;
	        	  
	          }
	          
	        } else { 
	        	 
	        	// Directories are handled only in the empty-folder pass with deleteEmpty "true",
	        	// and never the source folder itself.
	        	if (!deleteEmpty.equals("true")) return;

	        	if (mode == 0) return;

	        	if (f.equals(new File (sourceDir))) return;
	        	
	        	File dir = f;
	        	
	        	File parent = dir.getParentFile();
	        	
	        	String name;
	        	
	        	//Delete empty folders, walking upwards until the source directory is reached
	            while (true) {
	            	
	            	 // Walks upward from an empty folder. For example, with sourceDir /s and an
	            	 // empty /s/a/b, b is deleted, then a if that left it empty, and the loop
	            	 // stops at /s or at a folder that still has entries.
	            	 if (parent == null) return;
	                	          	
	            	 if (dir.equals(new File (sourceDir))) return;
	            	
	            	 String[] names = dir.list();
	            	
	            	 name = dir.getPath();
	
	            	 // A null listing means the folder could not be read; the walk-up stops with
	            	 // only a debug line.
	            	 if (names == null) {
		            		 
	                	Log.log (Log.debug, "cannot obtain dir listing : " + name);	 
	                	
	                	return;
	            	 }

	            	 if (names.length != 0) return;
	                	            	
	            	 // Logged before the delete is tried, so a failed delete is followed by the
	            	 // failure line below for the same folder.
	            	 outputData(Messages.getString ("DeleteDirTree.delEmpMsg") + name);
	                	
	            	 if (!dir.delete()) break;
	            	 
	            	 dir = parent;
	            	 
	            	 parent = parent.getParentFile();
	            	
	            }
	        	
	            outputData(Messages.getString ("DeleteDirTree.failDelFolMsg") + name);
	        
	    }
	  } catch (Exception e) {
        Log.debug (e);
	    String error = e.getLocalizedMessage();
	    Log.log (Log.out, error);
	  }
	}
	
	public void outputData (String out) {
		
		try {
			
			Log.log (Log.out, out);
			
			if (taskLogFile != null) Log.log (taskLogFile, out);
			
		} catch (Exception e) {
		
			Log.debug (e);
		}
	}
	
	/**
	 * Returns the result of File.delete, and false when the delete throws.
	 */
	public boolean deleteFile(String path) {
		
	   try {	
			File f = new File (path);
			return f.delete();	
	   } catch (Exception e) {
		
			Log.debug(e);
			return false;
		
		} 
	}
	
	public void setFolderFilter (String folderFilter) {

		this.folderFilter = folderFilter;
		
	}
}
