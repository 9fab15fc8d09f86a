/*
 * Runs one copy, move or rename job, configured by a positional string array. The thread's run
 * passes that array to copyTask, which builds the log header and log file, parses the array with
 * loadTaskData and then runs CopyDirs. CopyDirs resets this task's dynamic variables and checks
 * the source and target folders. It hands the tree walk to CopyDirTree, optionally removes emptied
 * source folders, and logs and publishes the counters. Results are exit codes: 0 success, 1
 * failures or an exception, 2 target not creatable, 3 invalid or critical folder, 100 unparsable
 * parameters.
 */
package com.galbelor.engine.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.CriticalFolder;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;

/**
 * Each instance handles one task run; the parameter array and stopper must be given to the
 * constructor, and exitCode holds the result once the thread finishes.
 */
public class CopyTask extends Thread   {

	/**
	 * These strings also serve as message keys: CopyDirs logs the chosen action through
	 * Messages.getString(action), and CopyDirTree receives the same string.
	 */
	public static String RENAME_ACTION = "CopyTask.RENAME_ACTION";
	public static String MOVE_ACTION = "CopyTask.MOVE_ACTION";
	public static String COPY_ACTION = "CopyTask.COPY_ACTION";
	public static String ATOMIC_MOVE_ACTION = "CopyTask.ATOMIC_MOVE_ACTION";
	String taskType;
	String taskTitle;      
	String header;
	/**
	 * Stays COPY_ACTION unless par[13] is exactly "move" or "rename"; any other text is kept as
	 * given and passed on as the action.
	 */
	String action = COPY_ACTION;
	String  sourceDir;
	String  targetDir;
	String  fileFilter;
	String  renameFileFilter;
	String  folderFilter;
	String  subdirectory;
	String  tempExt = "";
	String  sourceFile;
	String  targetFile;
	String  appendToFilename = "None";
	String  fileDateCrit1;
	String  fileDateCrit2;
	String  fileDateValue;
	/**
	 * Defaults used only when par[18] or par[19] is empty; either value goes unchanged to
	 * CopyDirTree.
	 */
	String sortOrder = "VariablesTask.ASCENDING_ORDER";
	String sortType = "FileListSorter.SORT_BY_NAME";
	File  taskLogFile;
	File  [] fileList;
	int  taskGlobal;
	long sourceDate;
	long targetDate;
	boolean includeDirs = false;
	boolean fileDateCheck = false;
	boolean ignoreDate = false;
	boolean delEmptyMove = false;
	boolean tempFile = false;
	/**
	 * Kept as text: only the exact string "true" turns on the critical-folder checks, and an empty
	 * par[20] is turned back into "true".
	 */
	String criticalFolderCheck = "true";
	private TaskStopper taskStopper;
	String [] par;
	/**
	 * Readable by the caller after the thread ends; copyTask resets it to 0 at each run.
	 */
	public int exitCode;
	    
	    
	public void run() {
		
		copyTask(par);
	}     
	 
	 
	 
	/**
	 * Only stores the arguments; no parsing or file access happens until the thread runs.
	 */
	public CopyTask(String [] par, TaskStopper tks) {
		
		this.par = par;
		taskStopper = tks;  
		
	}   


	/**
	 * The header built here prefixes every line written by logResponseData, so it must be set
	 * before any logging.
	 */
	int copyTask(String [] par) {
		
		exitCode = 0;
		taskType = "TaskTypes.COPY";  
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";

		// The task log is a file named after the task title inside the task-logs folder; the
		// summary and any errors of this run are appended there.
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
	
		// A parse failure stops the run before any variable is reset or any folder is touched.
		if((exitCode = loadTaskData(par)) == 100) return exitCode;
		exitCode = CopyDirs();
		   
		return exitCode;      
	    
	     
	} 


	/**
	 * Expects at least 21 entries: 0 title, 1 source, 2 target, 3 file filter, 4 filename append
	 * code, 5 include dirs, 6 subdirectory, 7 date check, 8–10 date criteria and value, 11 ignore
	 * date, 12 rename filter, 13 action, 14 delete empty after move, 15 temp file, 16 temp
	 * extension, 17 folder filter, 18 sort order, 19 sort type, 20 critical-folder check. A
	 * shorter array throws and yields 100, leaving the fields read before the failure already set.
	 */
	int loadTaskData(String [] par) {
         
	     
	    try {
	    	
	    	
	     
			sourceDir = GetVariables.parseVariables(par[1]);
			targetDir = GetVariables.parseVariables(par[2]);
			fileFilter = GetVariables.parseVariables(par[3]);
			appendToFilename = GetVariables.parseVariables(par[4]);
			
			// Only the exact lowercase "true" sets the flag; "TRUE", "yes" or an empty string all
			// give false, and the other flags follow the same rule.
			if(par[5].equals("true")) {
				
				includeDirs = true;
				
			}
			else {
				
				includeDirs = false;
				
			}
			
			subdirectory = GetVariables.parseVariables(par[6]);
		
			if(par[7].equals("true")) {
				
				fileDateCheck = true;
				
			}
			else {
				
				fileDateCheck = false;
				
			}
			
			// The two date criteria are taken literally, while the date value between them may
			// contain variables to expand.
			fileDateCrit1 = par[8];
			fileDateValue = GetVariables.parseVariables(par[9]);
			fileDateCrit2 = par[10];
			
			if (par[11].equals("true"))
			{
				
				ignoreDate = true;
				
			}
			else {
				
				ignoreDate = false;
				
			}
			
			renameFileFilter = GetVariables.parseVariables(par[12]);
			action = par[13]; 
			
			if(action.equals("move")) {
				
				action = MOVE_ACTION;
				
			}
			else if(action.equals("rename")) {
				
				action = RENAME_ACTION;
				
			} 
			
			if (par[14].equals("true")) {
				
				delEmptyMove = true;
				
			}
			else {
				
				delEmptyMove = false;
				
			}
			
			if (par[15].equals("true")) {
			
				tempFile = true;
			
			}
			else {
				
				tempFile = false;
				
			}
			
			tempExt = GetVariables.parseVariables(par[16]);
			folderFilter = GetVariables.parseVariables(par[17]);
			
			// An empty entry keeps the default instead of replacing it with an empty string.
			if(par[18].length() > 0) {
				
				sortOrder = par[18];
				
			}
			
			if(par[19].length() > 0) {
				
				sortType = par[19];
				
			}
			
			criticalFolderCheck = par[20];
			
			if(criticalFolderCheck.equals("")) {
				
				criticalFolderCheck = "true";
				
			}
			
			
			return 0;  // Returns zero or no errors.
		
		} 
		catch (Exception e) {

			Log.debug(e);
						
			return 100;
			
		}
	 
	}
	    
	 
	    
	 
// ***********************************************************************
// *   
// *   Section for making subdirectory
// *            
// ***********************************************************************

	void makeSubdirectory() {
		 
		try {
			 
			// The folder name is produced by the append code alone, applied to an empty base name.
			String subdirname = AppendFilenameCode.appendToFilename("", subdirectory);
			String tempDir = targetDir + File.separator + subdirname; 
			
			File f = new File(tempDir);
			
			f.mkdirs();
					
			// targetDir is switched only when the folder now exists, so a failed mkdirs leaves
			// files going to the original target.
			if(f.isDirectory()) {  

				targetDir = tempDir;
			
			}
			 
		} 
		catch (Exception e) {
			
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			
		}
	}

	

// ***********************************************************************
// *
// *   Section for logging session response data
// *
// ***********************************************************************

	
	void logResponseData(String message) {

		try {
			
			// Every message goes to both the console log and the task's own log file; an exception
			// while logging is only written to the debug log.
			message = header + message;
			Log.log(Log.out, message);
			Log.log(taskLogFile, message);  
			
			
		} 
		catch (Exception e) {
			
			Log.debug(e);	
			
		}       
	}
 

	
// ***********************************************************************
// *  
// *   Section for copying or moving directories
// *            
// ***********************************************************************

	int CopyDirs() {
	      
	    
	    try {
	    	
	    	// First clear all dynamic variables
	    	
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(0));
			// Resetting the counters first means a run that stops early still leaves zeros, not
			// the previous run's values, in these variables.
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::ForceCopy", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::SourceOlder", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesCopied", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::CopyFailed", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::DeleteFailed", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", "NO_FAILED_FILENAMES");
			VariableUtilities.setDynamicVariable(taskTitle + "::CopiedFiles", "ARRAY--" + taskTitle + "--CopiedFiles");
	    	
			// Remove any previous copied files array
			
			File copiedFiles = new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY--" + taskLogFile.getName() + "--CopiedFiles");
			
			if(copiedFiles.exists()) {
				
				copiedFiles.delete();
				
			}
			
			File f = new File(sourceDir);
			
			if(!f.isDirectory()) {

				logResponseData(Messages.getString("EncryptTask.invSouDirMsg"));
				// Code 3 is returned for a missing source as well as for critical source or target
				// folders.
				return 3;
				
			}
			
			if(criticalFolderCheck.equals("true")) {
				
				CriticalFolder cf = new CriticalFolder(sourceDir);
				
				if(cf.isCriticalFolder()) {
				
					logResponseData("Source folder is a critical folder.  Please verify folder and if sure, then edit task settings and unselect option to check for critical folders");
					return 3;
					
				}
				
			}
			
		
			f = new File(targetDir);
			
			if(!f.isDirectory()) {
			
				// A missing target is created with all its parents; only a failure here returns 2.
				boolean madeDir = f.mkdirs();
				
				if(!madeDir) {
				
					logResponseData("Target directory does not exist and failed to dynamically create directory: " + targetDir);
					return 2;
					
				}
				
				logResponseData("Target directory does not exist.  Directory dynamically created: " + targetDir);
				
			}
			
			// This check runs after the target may have been created and before the optional
			// subdirectory is made, so it judges the configured target folder.
			if(criticalFolderCheck.equals("true")) {
				
				CriticalFolder cf = new CriticalFolder(targetDir);
				
				if(cf.isCriticalFolder()) {
				
					logResponseData("Target folder is a critical folder.  Please verify folder and if sure, then edit task settings and unselect option to check for critical folders");
					return 3;
					
				}
				
			}

			fileList = f.listFiles();
			
			if(Log.isDirListingDebug()) {
					
				logResponseData(UtilityMethods.outputLocalDirList(fileList, sourceDir));
				
			}
						
			
			
			
			// Creating a subdirectory is skipped when the setting is the APPEND_NONE code, empty,
			// "none" or "no"; the last three are compared ignoring case.
			if(!subdirectory.equals("AppendFilenameCode.APPEND_NONE") && !subdirectory.equalsIgnoreCase("") && !subdirectory.equalsIgnoreCase("none") && !subdirectory.equalsIgnoreCase("no")) {
				
				makeSubdirectory();

			}
			
			logResponseData(Messages.getString("CopyTask.taskActionEq") + " = "	+ Messages.getString(action));
			
			// All filtering, date checks, copying and counting happen inside CopyDirTree; the
			// setters must run before startFileWalker so the walk uses them.
			CopyDirTree cdt = new CopyDirTree(action, sourceDir, targetDir, fileFilter, renameFileFilter, appendToFilename, includeDirs, fileDateCheck, fileDateCrit1, fileDateValue, fileDateCrit2, ignoreDate, taskLogFile);
			cdt.setTaskStopper(taskStopper);
			cdt.setTempFile(tempFile);
			cdt.setTempExt(tempExt);
			cdt.setFolderFilter(folderFilter);
			cdt.setSortOrder(sortOrder);
			cdt.setSortType(sortType);
	    	cdt.startFileWalker();
	    	
	    	// Delete any empty source folders in the case of a move with folder
	    	
	    	if(action.equals(MOVE_ACTION) && includeDirs && delEmptyMove) {
	    		
	    		logResponseData(Messages.getString("CopyTask.moveActionDelEmpMsg"));
	    					
	    		// The file filter names a file that is not expected to exist, so this pass matches
	    		// no files and only its empty-folder removal has an effect.
	    		String noFile = "#DONOTDELETEANYFILES.DOESNOTEXIST";
				DeleteDirTree ddt = new DeleteDirTree(sourceDir ,noFile ,"false","","","","true","true", taskLogFile);
				ddt.startFileWalker();
				ddt.deleteEmptyFolders();
				
				    		
	    	}
	    	
	    	// Send output to log file
	    	
	    	logResponseData(Messages.getString("CopyTask.sessSumMsg"));
			logResponseData(Messages.getString("EncryptTask.numFilesDirMsg")  
					+ " = " + Integer.toString(cdt.totalFiles));
			logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg")  
					+ " = " + Integer.toString(cdt.passFolderFilter));
			logResponseData(Messages.getString("EncryptTask.numFilesPassFileFilterMsg")  
					+ " = " + Integer.toString(cdt.passFileFilter));
			logResponseData(Messages.getString("EncryptTask.numFilesPassDateModCritMsg")  
							+ " = " + Integer.toString(cdt.passDateCheck));			
			logResponseData(Messages.getString("CopyTask.oldSrcCopMsg")  
					+ " = " + Integer.toString(cdt.forceCopied));
			logResponseData(Messages.getString("CopyTask.oldSrcNotCopMsg")  
					+ " = " + Integer.toString(cdt.sourceOlder));
			logResponseData(Messages.getString("CopyTask.numFailMsg")  
					+ " = " + Integer.toString(cdt.copyFailed));
			logResponseData(Messages.getString("CopyTask.numFailDelMsg")  
					+ " = " + Integer.toString(cdt.delFailed));
			logResponseData(Messages.getString("CopyTask.numCopMsg")  
					+ " = " + Integer.toString(cdt.filesCopied));
			logResponseData(Messages.getString("FtpTask.totFailRenMsg")  
					+ " = " + Integer.toString(cdt.tempFailRename));
			
			// Publishes the final counters under the task title for later tasks; TargetDirectory
			// includes any subdirectory made above.
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(cdt.totalFiles));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(cdt.passFileFilter));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(cdt.passDateCheck));
			VariableUtilities.setDynamicVariable(taskTitle + "::ForceCopy", Integer.toString(cdt.forceCopied));
			VariableUtilities.setDynamicVariable(taskTitle + "::SourceOlder", Integer.toString(cdt.sourceOlder));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesCopied", Integer.toString(cdt.filesCopied));
			VariableUtilities.setDynamicVariable(taskTitle + "::CopyFailed", Integer.toString(cdt.copyFailed));
			VariableUtilities.setDynamicVariable(taskTitle + "::DeleteFailed", Integer.toString(cdt.delFailed));
			VariableUtilities.setDynamicVariable(taskTitle + "::FailRename", Integer.toString(cdt.tempFailRename));
			VariableUtilities.setDynamicVariable(taskTitle + "::TargetDirectory", targetDir);
			
			VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", cdt.failedFilenames.toString());
			
			// An empty failure list is stored as NO_FAILED_FILENAMES, matching the value set at
			// the start.
			if(cdt.failedFilenames.length() > 0) {
			
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", cdt.failedFilenames.toString());
				
			}
			else {
				
				VariableUtilities.setDynamicVariable(taskTitle + "::FailedFilenames", "NO_FAILED_FILENAMES");
				
			}
			
			// Populate the statistics
			
			Statistics.addValue("TOTAL_FILES_COPIED", cdt.filesCopied);
					 
			// Populate the exit code
			
			if (cdt.filesCopied == 0) exitCode = 0;
			// Any copy or delete failure makes the result 1; for example 5 copied and 1 failed
			// gives 1, while 0 copied and 0 failed keeps 0.
			if (cdt.copyFailed > 0 || cdt.delFailed > 0) exitCode = 1;
			
			
			
			cdt = null;
			
			// Return the exit code			
					
			return exitCode;
			
		} 
	
		
		catch (Exception e) {
				
			// Any unexpected exception is logged to both logs and reported as exit code 1.
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());

			return 1;
			
		}  
	    
	     
	}
	    
	
	
}
