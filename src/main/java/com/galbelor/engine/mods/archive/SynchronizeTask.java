package com.galbelor.engine.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.CriticalFolder;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;

/**
 * 
 * 		SYNCHRONIZE
 *  
 */

public class SynchronizeTask extends Thread {

//	constants		
    public static final String BIDIRECTIONAL_MIRROR = "SynchronizeTask.BIDIRECTIONAL_MIRROR";
    /**
     * The action string is compared against these keys. Any value that matches neither copy nor
     * bidirectional mirror is treated as UNIDIRECTIONAL_MIRROR.
     */
    public static final String UNIDIRECTIONAL_COPY = "SynchronizeTask.UNIDIRECTIONAL_COPY";
    public static final String UNIDIRECTIONAL_MIRROR = "SynchronizeTask.UNIDIRECTIONAL_MIRROR";
		
	String header;
	String taskTitle;	
	String taskType;
	String action;
	String sourceDir;
	String targetDir;
	String fileFilter;
	String folderFilter;
	String subdirectory;
	boolean includeDirs = false;
	String criticalFolderCheck = "true";

	// log file
	File taskLogFile;
	
    String[] par;
	public int exitCode;
	
	// statistics
    int newFilesCopied;
    /**
     * These counters are never reset, so running the same instance twice adds to the previous
     * totals.
     */
    int filesUpdated;
    int newerFilesOverwritten;
    int filesDeleted;
    int foldersDeleted;
    int foldersCreated;
    /**
     * Failed names are joined as "#a^#b", with "^#" separating each name after the first.
     */
    StringBuffer failedFilenames = new StringBuffer();

    public void run() {
		synchronizeTask(par);
	}
    
	public SynchronizeTask(String[] par){
		this.par = par;
	}
	
	/**
	 * par = {title, sourceDir, targetDir, action, includeDirs "true"/other, fileFilter,
	 * folderFilter, criticalFolderCheck}. Returns 100 when parsing fails, otherwise the result of
	 * synchronizeFolders.
	 */
	int synchronizeTask(String[] par){

		exitCode = 0;

		taskType = "TaskTypes.SYNCHRONIZE";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";

		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		// get the parameter data
		if ((exitCode = loadTaskData(par)) == 100) return exitCode;

		// synchronize the folders
		exitCode = synchronizeFolders();

		return exitCode;
	}

	/**
	 * process the parameters to an internal format
	 * @param par task parameters
	 * @return 0-no error, 100-problem parsing values
	 */		
	int loadTaskData(String[] par){
		
		try {

			sourceDir = GetVariables.parseVariables(par[1]);
    		targetDir = GetVariables.parseVariables(par[2]);
    		action = par[3];
    		// Any value other than the exact string "true" leaves directories out of the listings.
    		if (par[4].equals("true")) { includeDirs = true; }
    		else { includeDirs = false; }
    		
		    fileFilter = par[5];
		    fileFilter = GetVariables.parseVariables(fileFilter);
		    
		    folderFilter = par[6];
		    folderFilter = GetVariables.parseVariables(folderFilter);
		    
		    criticalFolderCheck = par[7];
		    if (criticalFolderCheck.equals("")) { criticalFolderCheck = "true"; }

			return 0;
			
		} catch (Exception e) { 
			Log.debug(e);
			return 100; 
		}
		
	} // end of loadTaskData

	void logResponseData(String message) {

		try {
			
			message = header + message;
			Log.log(Log.out, message);
			Log.log(taskLogFile, message);
			
		} catch (Exception e) { 
			Log.debug(e);
		}
		
	} // end of logResponseData

	/**
	 * Synchronizes the source and target folders according to the configured action
	 * @return 0-ok, 1-error, 2-invalid target folder, 3-invalid source folder or a critical folder
	 */	
	int synchronizeFolders(){

		try {

			// The dynamic variables are reset first, so an early return leaves zeros rather than
			// values from a previous run.
			VariableUtilities.setDynamicVariable(taskTitle + "::NewFilesCopied", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesUpdated", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::NewerFilesOverwritten", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesDeleted", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::FoldersDeleted", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::FoldersCreated", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", "NO_FAILED_FILENAMES");

			// check destination folder
			File tf = new File(targetDir);
			
			// The target folder is checked before the source, which is why an invalid target
			// returns 2 even when the source is also bad.
			if(!tf.isDirectory()){
		    	logResponseData(Messages.getString("EncryptTask.invTarDirMsg"));
				return 2;
			}

			// check source folder
			File sf = new File(sourceDir);
			
			if(!sf.isDirectory()){
		    	logResponseData(Messages.getString("EncryptTask.invSouDirMsg"));
				return 3;
			}
			
			if (criticalFolderCheck.equals("true") && (new CriticalFolder(sourceDir).isCriticalFolder() || new CriticalFolder(targetDir).isCriticalFolder())) {
		    	logResponseData("Source or target folder is a critical folder.  Please verify folder and if sure, then edit task settings and unselect option to check for critical folders");
				return 3;
			}
			
			// get files and directories under the source dir
			File[] sourceArray = UtilityMethods.listFiles(sf, new Boolean(includeDirs));
			// Both listings are taken once, up front. Files copied during this run do not appear
			// in them, which is why the match flags in column 3 matter.
			Object[][] sData = getDataArray(sourceArray, sourceDir);
			
	    	// get files and directories under the target dir
			File[] targetArray = UtilityMethods.listFiles(tf, new Boolean(includeDirs));
			Object[][] tData = getDataArray(targetArray, targetDir);

			if (action.equals(UNIDIRECTIONAL_COPY)) {
				
				uniDirectional(sData, tData);
				
			} else if (action.equals(BIDIRECTIONAL_MIRROR)) {
				
				// copy the newer files from the source to the target
				uniDirectional(sData, tData);

				// swap folder strings
				String temp = sourceDir;
				sourceDir = targetDir;
				targetDir = temp;
			
				// copy the newer files from the target to the source
				logResponseData(Messages.getString("SynchronizeTask.revCopDirMsg"));
				
				// Target entries matched in the first pass were flagged in column 3; the flags
				// are cleared so a newer target copy is compared here and copied back.
				for (int i=0; i < tData.length; i++) { tData[i][3] = new Boolean(false); }
				uniDirectional(tData, sData);
					
			} else { // UNIDIRECTIONAL_MIRROR

				// copy from the source to the target
				uniDirectional(sData, tData);

				// swap folder strings
				String temp = sourceDir;
				sourceDir = targetDir;
				targetDir = temp;
			
				// get the target files that don't exist in the source
				// and delete them
				logResponseData(Messages.getString("SynchronizeTask.delUnmFilMsg"));

				// delete files on target but not on source
				pruneFiles(tData, sData);

				logResponseData(Messages.getString("SynchronizeTask.delUnmFolMsg"));

				// loop until there are no more folders to delete or no progress is made
				boolean allDeleted = false;
				int deletedBefore = -1;

				while (!allDeleted && foldersDeleted != deletedBefore) {
					deletedBefore = foldersDeleted;
					allDeleted = pruneFolders(tData, sData);
				} //end of while

			} // end of else
			
			// statistical log data
			logResponseData(Messages.getString("SynchronizeTask.syncSesSumMsg"));
			logResponseData(Messages.getString("SynchronizeTask.numCopMsg") + " = " + Integer.toString(newFilesCopied));
			logResponseData(Messages.getString("SynchronizeTask.numUpdMsg") + " = " + Integer.toString(filesUpdated));
			logResponseData(Messages.getString("SynchronizeTask.numNewOverMsg") + " = " + Integer.toString(newerFilesOverwritten));
			logResponseData(Messages.getString("SynchronizeTask.numDelMsg") + " = " + Integer.toString(filesDeleted));
			logResponseData(Messages.getString("SynchronizeTask.numFolDelMsg") + " = " + Integer.toString(foldersDeleted));
			logResponseData(Messages.getString("SynchronizeTask.numNewFolMsg") + " = " + Integer.toString(foldersCreated));
			
			// set the task-level dynamic variables
			VariableUtilities.setDynamicVariable(taskTitle + "::NewFilesCopied", Integer.toString(newFilesCopied));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesUpdated", Integer.toString(filesUpdated));
			VariableUtilities.setDynamicVariable(taskTitle + "::NewerFilesOverwritten", Integer.toString(newerFilesOverwritten));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesDeleted", Integer.toString(filesDeleted));
			VariableUtilities.setDynamicVariable(taskTitle + "::FoldersDeleted", Integer.toString(foldersDeleted));
			VariableUtilities.setDynamicVariable(taskTitle + "::FoldersCreated", Integer.toString(foldersCreated));
			
			if (failedFilenames.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", failedFilenames.toString());
			} else {
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", "NO_FAILED_FILENAMES");
			}
			
			// accumulate the global statistics
			Statistics.addValue("TOTAL_FILES_COPIED", newFilesCopied);
			// Updated and overwritten files are added to the same copied total as new files.
			Statistics.addValue("TOTAL_FILES_COPIED", filesUpdated);
			Statistics.addValue("TOTAL_FILES_COPIED", newerFilesOverwritten);
			Statistics.addValue("TOTAL_FILES_DELETED", filesDeleted);

			return exitCode;

		} catch (Exception e) { 
			Log.debug(e);
			logResponseData(e.getLocalizedMessage()); 
			return 1; 
		}
		
	} // end of synchronizeFolders

	/**
	 * 
	 * @param fileArray
	 * @param basePath path to the file/folder excluding the file/folder
	 * @return Object array of arrays. 0: File, 1: Relative path, 2: lastModified date, 3: deleted? true/false
	 */
	Object[][] getDataArray(File[] fileArray, String basePath){
		
		// Column 1 is the path with basePath cut off. A missing leading separator is added, so
		// both sides match whether or not basePath ends with a separator.
		Object[][] dataArray = new Object[fileArray.length][4];
		
		try {
			
			for (int i=0; i < fileArray.length; i++) {
				dataArray[i][0] = fileArray[i];
				String path = fileArray[i].getPath();
				// remove the basePath
				String relPath = path.substring(basePath.length());
				if (!relPath.startsWith(File.separator)) { relPath = File.separator + relPath; }
				dataArray[i][1] = relPath;
				dataArray[i][2] = new Long(fileArray[i].lastModified());
				dataArray[i][3] = new Boolean(false); // deleted?
			}
			
			return dataArray;
			
		} catch (Exception e) { 
			Log.debug(e);
			logResponseData(e.getLocalizedMessage()); 
			// A null return makes the later loops throw, and the caller's catch turns that into
			// exit code 1.
			return null; 
		}
		
	} // end of getDataArray

	/**
	 * Linear search on the relative path, so a full comparison is O(n*m). Returns -1 when there is
	 * no match or the lookup fails.
	 */
	int getMatchingFile(int row, Object[][] firstArray, Object[][] secondArray){
		
    	try {

			String relPath1 = firstArray[row][1].toString();

			// look for a matching row in the second array
			for (int i=0; i < secondArray.length; i++) {
				String relPath2 = secondArray[i][1].toString();
				if (relPath1.equals(relPath2)) {
					return i;
				}
			} // end of for loop
			
		} catch (Exception e) { 
			Log.debug(e);
			logResponseData(e.getLocalizedMessage()); 
		}

		return -1;
		
	} // end of getMatchingFile
	
	/**
	 * Copies source entries that are newer or missing into the target. In mirror mode an older
	 * source file also overwrites a newer target. Matched target rows are flagged in column 3.
	 */
	void uniDirectional(Object[][] sourceData, Object[][] targetData){
		
		try {

			// loop thru the source data
			for (int i=0; i < sourceData.length; i++) {
				
				// if not previously deleted
				if (!((Boolean) sourceData[i][3]).booleanValue()) {
					
					// get the key that matches the source data to the target data
					int row = getMatchingFile(i, sourceData, targetData);
					
					// if a matching entry found
					if (row > -1) {
						
						// mark the matching target entry as handled
						targetData[row][3] = new Boolean(true);
						
						// get the dates
						long sourceTime = ((Long) sourceData[i][2]).longValue();
						long targetTime = ((Long) targetData[row][2]).longValue();
						
						File sf = (File) sourceData[i][0];
						File tf = (File) targetData[row][0];
				    	
						// Matched directories pass through the filters but are never copied. Equal
						// timestamps are left alone.
						if (FilenameFilter.accept(sf.getName(), fileFilter) && FilenameFilter.accept(sf.getPath(), folderFilter) && !sf.isDirectory()) {
	
							// if the source file is newer
							if (sourceTime > targetTime) {
											    	
				    			// replace the file
								if ((new CopyFile()).copyFile(sf.getPath(), tf.getPath())) {
									filesUpdated++;
						        	logResponseData(Messages.getString("SynchronizeTask.repMsg") + sf.getPath() + Messages.getString("FtpUtilities.toMsg") + tf.getPath());
		        				} else {
		        		        	logResponseData(Messages.getString("SynchronizeTask.repFailMsg") + sf.getPath() + Messages.getString("FtpUtilities.toMsg") + tf.getPath());
			        			    String failname = sf.getName();
			        		    	if(failedFilenames.length() == 0){
			        		    		failedFilenames.append("#" + failname);
			        		    	} else {
			        		    		failedFilenames.append("^#" + failname);
			        		    	}
		        		    	}
								
		    				} else if (sourceTime < targetTime) {
		    					
		    					// if this is the mirror option
		    					if (action.equals(UNIDIRECTIONAL_MIRROR)) {
		    						
					    			// copy over the target
							    	if ((new CopyFile()).copyFile(sf.getPath(), tf.getPath())) {
							    		newerFilesOverwritten++;
					    	        	logResponseData(Messages.getString("SynchronizeTask.mirrWarnMsg") + sf.getPath() + Messages.getString("FtpUtilities.toMsg") + tf.getPath());
			        				} else {
			        		        	logResponseData(Messages.getString("SynchronizeTask.repFailMsg") + sf.getPath() + Messages.getString("FtpUtilities.toMsg") + tf.getPath());
				        			    String failname = sf.getName();
				        		    	if(failedFilenames.length() == 0){
				        		    		failedFilenames.append("#" + failname);
				        		    	} else {
				        		    		failedFilenames.append("^#" + failname);
				        		    	}
			        		    	}
		    					}
		    				}
						}

					// if no matching entry found
					} else {
						
						File sf = (File) sourceData[i][0];
						
						// if this file
						if (sf.isFile()) {
							
			    			// if the file matches the filters
					    	if (FilenameFilter.accept(sf.getName(), fileFilter) && FilenameFilter.accept(sf.getPath(), folderFilter)) {
					    		
					    		// add the copied file to the target
					    		String sourcePath = sf.getPath();
					    		// The leading separator is added, then doubled separators are
					    		// collapsed, so the result works whether or not the relative path
					    		// already begins with one.
					    		String relname = File.separator + sourceData[i][1].toString();
					    		String doubleSeparator = File.separator + File.separator;
					    		while (relname.indexOf(doubleSeparator) > -1) {
					    			relname = UtilityMethods.replaceString(relname, doubleSeparator, File.separator);
					    		}
					    		String targetPath = targetDir + relname;
						    	
					    		// if the target folder doesn't exist
					    		File tf = new File(targetPath);
					    		File parent = tf.getParentFile();
					    		// Missing parent folders are created and counted. If creation
					    		// fails the copy is still attempted and is logged as a failure.
					    		if (!parent.isDirectory()) {
					    			if (parent.mkdirs()) {
					    				foldersCreated++;
					    	        	logResponseData(Messages.getString("SynchronizeTask.madeDirMsg") + parent.getPath());
					    			} else {
					    	        	logResponseData(Messages.getString("SynchronizeTask.failMakeDirMsg") + parent.getPath());
					    			}
					    		}
					    		
					    		// copy the source to the target
						    	if ((new CopyFile()).copyFile(sourcePath, targetPath)) {
						    		newFilesCopied++;
				    	        	logResponseData(Messages.getString("SynchronizeTask.copyMsg") + sourcePath + Messages.getString("FtpUtilities.toMsg") + targetPath);
		        				} else {
		        		        	logResponseData(Messages.getString("SynchronizeTask.copFailMsg") + sourcePath + Messages.getString("FtpUtilities.toMsg") + targetPath);
			        			    String failname = sf.getName();
			        		    	if(failedFilenames.length() == 0){
			        		    		failedFilenames.append("#" + failname);
			        		    	} else {
			        		    		failedFilenames.append("^#" + failname);
			        		    	}
		        		    	}
					    	}
							
						// if this folder
						} else {
							// Missing folders are only created when includeDirs is set and the
							// folder path passes the folder filter.
							if (FilenameFilter.accept(sf.getPath(), folderFilter) && includeDirs) {
								// add the copied folder to the target
					    		String targetPath = targetDir + sourceData[i][1].toString();
					    		
					    		File tf = new File(targetPath);
					    		if (!tf.isDirectory()) {
					    			if (tf.mkdirs()) {
					    				foldersCreated++;
					    	        	logResponseData(Messages.getString("SynchronizeTask.madeDirMsg") + tf.getPath());
					    			} else {
					    	        	logResponseData(Messages.getString("SynchronizeTask.failMakeDirMsg") + tf.getPath());
					    			}

					    		}
							}
						}
						
					} // end of if
						
				} // end of if

			} // end of for

		} catch (Exception e) { 
			Log.debug(e);
			logResponseData(e.getLocalizedMessage()); 
		}
		
	} // end of uniDirectional
	
	/**
	 * Deletes unmatched target files that pass the file filter. Directories are left for
	 * pruneFolders.
	 */
	void pruneFiles(Object[][] targetData, Object[][] sourceData){
		
		try {
	
			// loop thru the target data
			for (int i=0; i < targetData.length; i++) {
				
				// if not previously deleted
				if (!((Boolean) targetData[i][3]).booleanValue()) {
					
					// get the key that matches the target folder to the source folder
					int row = getMatchingFile(i, targetData, sourceData);
					
					// if an entry is not found, it needs to be deleted
					if (row == -1) {
						
						File tf = (File) targetData[i][0];
				    	
						// if the file matches the filter
						if (FilenameFilter.accept(tf.getName(), fileFilter)) {
	
							String path = tf.getPath();

							// if this file
							if (tf.isFile()) {
											    	
							    	if (tf.delete()) {
							    		filesDeleted++;
					    	        	logResponseData(Messages.getString("SynchronizeTask.delUnmMsg") + path);
			        				} else {
			        		        	logResponseData(Messages.getString("SynchronizeTask.delFailUnmMsg") + path);
			        		    	}
								
							}

						}
					}
	
				} // end of if

			} // end of for

		} catch (Exception e) { 
			Log.debug(e);
			logResponseData(e.getLocalizedMessage()); 
		}
		
	} // end of pruneFiles
	
	/**
	 * 
	 * @param targetData
	 * @param sourceData
	 * @return true if all the folders were deleted, false if there are still folders to delete
	 */
	boolean pruneFolders(Object[][] targetData, Object[][] sourceData){
		
		boolean allDeleted = true;
		
		try {
	
			// loop thru the target data
			for (int i=0; i < targetData.length; i++) {
				
				// if not previously deleted
				if (!((Boolean) targetData[i][3]).booleanValue()) {

					// get the key that matches the target folder to the source folder
					int row = getMatchingFile(i, targetData, sourceData);
					
					// if an entry is not found, it needs to be deleted
					if (row == -1) {
						
						File tf = (File) targetData[i][0];
				    	
						// if the folder matches the filter
						if (FilenameFilter.accept(tf.getPath(), folderFilter)) {
	
							String path = tf.getPath();

							// if this folder
							if (tf.isDirectory()) {
										    	
							    	if (tf.delete()) {
							    		foldersDeleted++;
							    		// mark as deleted in the target array
							    		targetData[i][3] = new Boolean(true);
							    		
					    	        	logResponseData(Messages.getString("SynchronizeTask.delUnmFol2Msg") + path);

					    	        } else {
					    	        	allDeleted = false;
					    	        }
								
							}

						}
					}
	
				} // end of if

			} // end of for

		} catch (Exception e) { 
			Log.debug(e);
			logResponseData(e.getLocalizedMessage()); 
		}
		
		return allDeleted;
		
	} // end of pruneFolders
	
} // end of class
