/*
 * Runs one copy, move or rename job on its own thread from a positional settings array, then
 * publishes the run's counters. copyTask reads the settings through loadTaskData. CopyDirs then
 * checks both folders and may redirect the target into a newly made subfolder. It hands every
 * setting to a CopyDirTree and starts its walk. For a move that includes subfolders and has
 * delEmptyMove set, a DeleteDirTree then prunes folders left empty under the source. Results go
 * through logResponseData to the console and the task log, into dynamic variables keyed
 * "title::Counter", and into the exitCode field, which callers read because run returns nothing.
 */
package com.galbelor.engine.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;

public class CopyTask extends Thread{
	
	/**
	 * The loaded action is compared with these keys and also looked up as a message key for the
	 * log line; only MOVE_ACTION is tested here, and the value is passed on unchanged to
	 * CopyDirTree.
	 */
	public static String RENAME_ACTION = "CopyTask.RENAME_ACTION"; 
	public static String MOVE_ACTION = "CopyTask.MOVE_ACTION";
	public static String COPY_ACTION = "CopyTask.COPY_ACTION";
	
	String taskTitle, taskType, action;

	String sourceDir,targetDir,fileFilter,renameFileFilter,folderFilter,subdirectory;
	
	String tempExt = "";
	
	/**
	 * Only appendToFilename gets the "None" default; sourceFile and targetFile start null.
	 */
	String sourceFile,targetFile,appendToFilename = "None";
	
	String fileDateCrit1,fileDateCrit2,fileDateValue;
	
	/**
	 * Defaults that are kept when settings elements 18 or 19 are empty; both are passed to
	 * CopyDirTree as they stand.
	 */
	String sortOrder = "VariablesTask.ASCENDING_ORDER";
	
	String sortType = "FileListSorter.SORT_BY_NAME";
	
	File taskLogFile;
	
	File[] fileList;

	int taskGlobal;
	
	long sourceDate,targetDate;
	
	boolean includeDirs = false;
			
	boolean fileDateCheck = false;
	
	boolean ignoreDate = false;
	
	boolean delEmptyMove = false;
	
	boolean tempFile = false;
	
	String[] par;
	
	String header;
	
	/**
	 * Result of the last run, read by callers after the thread ends: 0 ok, 1 copy or delete
	 * failure or exception, 2 bad target, 3 bad source, 100 unreadable settings.
	 */
	public int exitCode;
		
	public void run () {
		copyTask (par);
	}
	
	/**
	 * Only stores the settings; nothing is parsed or checked until run.
	 */
	public CopyTask (String[] par) {	
		this.par = par;
	}
	
	int copyTask (String[] par) {
		exitCode = 0;
		taskType = "TaskTypes.COPY";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		// The task log is named after the title, so tasks that share a title write to the same
		// log.
		taskLogFile = new File (Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		// 100 skips CopyDirs entirely, so the dynamic variables keep their values from any earlier
		// run.
		if ((exitCode = loadTaskData (par)) == 100) return exitCode;
		exitCode = CopyDirs ();
		return exitCode;
    }
	
	/**
	 * Maps fixed positions par[1] to par[19] onto fields. Folder, filter, subdirectory and rename
	 * values have variables expanded; the rest are taken raw. A shorter array throws on the
	 * missing index and yields 100, with the error only in the debug log. Flags become true only
	 * for the exact text "true", so "TRUE" or "yes" mean false.
	 */
	int loadTaskData (String[] par) {
		
		/*Element 0 of the String[] passed into the module is the task title;
		 the remaining elements hold the task settings. */    	
			try {
				
				sourceDir = GetVariables.parseVariables (par[1]);
				targetDir = GetVariables.parseVariables (par[2]);
			
				fileFilter = GetVariables.parseVariables(par[3]);
				appendToFilename = GetVariables.parseVariables(par[4]);
				if (par[5].equals("true")) includeDirs = true;
				else includeDirs = false;	
			    subdirectory = GetVariables.parseVariables (par[6]);
				if (par[7].equals("true")) fileDateCheck = true;
				else fileDateCheck = false;
				fileDateCrit1 = par[8];
				fileDateValue = par[9];
				fileDateCrit2 = par[10];
				if (par[11].equals("true")) ignoreDate = true;
				else ignoreDate = false;
				renameFileFilter = GetVariables.parseVariables(par[12]);
				action = par[13];
				if (par[14].equals("true")) delEmptyMove = true;
				else delEmptyMove = false;
				if (par[15].equals("true")) tempFile = true;
				else tempFile = false;
				tempExt = par[16];
				folderFilter = GetVariables.parseVariables(par[17]);
				if (par[18].length() > 0) sortOrder = par[18];
				if (par[19].length() > 0) sortType = par[19];
			 				
				return 0;			
			}
			
			catch (Exception e) {
			    Log.debug(e);
			    return 100;
			}
					
	}

	/**
	 * Called only when subdirectory is not APPEND_NONE, empty, "none" or "no" (the last three
	 * case-insensitive). It builds the name through AppendFilenameCode and creates it with any
	 * missing parents. targetDir is switched only if a directory exists afterwards; if creation
	 * fails or throws, files go to the original target.
	 */
	void makeSubdirectory() {
		
		try {
		String subdirname =
			AppendFilenameCode.appendToFilename("", subdirectory);
		
		String tempDir = targetDir + File.separator + subdirname;
		File f = new File (tempDir);
		f.mkdirs();
		if (f.isDirectory()) targetDir = tempDir;
		
		} catch (Exception e) {
			
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			
		}
	}
	
	/**
	 * Builds lines such as "<type> - Nightly - <message>" and writes them to the console and the
	 * task log; any logging error is swallowed after debug output.
	 */
	void logResponseData (String message) {

		try {
			
		    message = header + message;	
			Log.log (Log.out, message);	
			Log.log (taskLogFile, message);
				
		} catch (Exception e) {
			Log.debug (e);
		}
		
	}
		
	/**
	 * Returns 2 or 3 before any copying when the target or the source is not a folder, testing the
	 * target first; otherwise it returns the copy result, and 1 on any exception.
	 */
	int CopyDirs () {
		try {
			
			// Counters are zeroed first so that a run which stops early does not leave the
			// previous run's values in these variables.
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "TotalFiles", Integer.toString(0));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "PassFilename", Integer.toString(0));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "PassDate", Integer.toString(0));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "ForceCopy", Integer.toString(0));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "SourceOlder", Integer.toString(0));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "FilesCopied", Integer.toString(0));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "CopyFailed", Integer.toString(0));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "DeleteFailed", Integer.toString(0));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "FailedFilenames", "NO_FAILED_FILENAMES");
			
			/*Create an instance of the class file with our target directory.  This is done
			to ensure that the directory exists.*/
			File f = new File(targetDir);
			if (!f.isDirectory()) {
				logResponseData (Messages.getString("EncryptTask.invTarDirMsg"));
				return 2;
			}

			f = new File(sourceDir);
				
			//Ensure that the source directory exists before listing its files
			if (!f.isDirectory()) {
				logResponseData (Messages.getString("EncryptTask.invSouDirMsg"));
				return 3;
			}
			
			// This listing feeds only the optional debug dump; the copy itself walks the source
			// inside CopyDirTree.
			fileList = f.listFiles();
		
			//If debugging specified then log a directory listing
			if (Log.isDirListingDebug()) {
				String dirListing = UtilityMethods.outputLocalDirList(fileList,sourceDir);
				logResponseData (dirListing);
			}

			//If the subdirectory variable is specified, then append the subdirectory
			//to the target directory path
			if (!subdirectory.equals("AppendFilenameCode.APPEND_NONE") &&
					!subdirectory.equalsIgnoreCase("") &&
					!subdirectory.equalsIgnoreCase("none") &&
					!subdirectory.equalsIgnoreCase("no")) makeSubdirectory();
			
			logResponseData (Messages.getString("CopyTask.taskActionEq") + 
					" = " + Messages.getString(action));
			
			// Built after makeSubdirectory so it receives the possibly redirected targetDir. The
			// setters must run before startFileWalker, which performs the whole walk and leaves
			// its counters on cdt.
			CopyDirTree cdt = new CopyDirTree (action,sourceDir,targetDir,fileFilter,
		    		  renameFileFilter,appendToFilename,includeDirs,fileDateCheck,fileDateCrit1,
		    		  fileDateValue,fileDateCrit2,ignoreDate,taskLogFile);
			
			cdt.setTempFile(tempFile);
			
			cdt.setTempExt(tempExt);
			
			cdt.setFolderFilter(folderFilter);
			
			cdt.setSortOrder(sortOrder);
			
			cdt.setSortType(sortType);			
			
			cdt.startFileWalker();
			
			// Pruning runs only for a move that includes subfolders and has delEmptyMove set.
			if (action.equals(MOVE_ACTION) && includeDirs && delEmptyMove) {
				
				logResponseData (Messages.getString("CopyTask.moveActionDelEmpMsg"));

				// The delete tree's file pass deletes only files passing the filter noFile, with
				// no date check. deleteEmptyFolders reuses the walker that startFileWalker
				// creates, then removes empty folders below sourceDir but never sourceDir itself.
				String noFile = "#DONOTDELETEANYFILES.DOESNOTEXIST";
				
				DeleteDirTree ddt = new DeleteDirTree(sourceDir, noFile, "false", "", "", "", "true", 
						"true", taskLogFile);
				
				ddt.startFileWalker();
				
				ddt.deleteEmptyFolders ();
				
			}
			
			// Summary lines go to both logs; the folder-filter count is logged but not stored in a
			// variable below.
			logResponseData(Messages.getString("CopyTask.sessSumMsg"));
			logResponseData(Messages.getString("EncryptTask.numFilesDirMsg")
						+ " = " + Integer.toString(cdt.totalFiles));
			logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg")
					+ " = " + Integer.toString(cdt.passFolderFilter));
			logResponseData(Messages.getString("EncryptTask.numFilesPassFileFilterMsg")
						+ " = " + Integer.toString(cdt.passFileFilter));
			logResponseData(Messages.getString("EncryptTask.numFilesPassDateModCritMsg")
						+ " = " + Integer.toString(cdt.passDateCheck));
			logResponseData(Messages.getString("CopyTask.oldSrcCopMsg") + 
						" = " + Integer.toString(cdt.forceCopied));
			logResponseData(Messages.getString("CopyTask.oldSrcNotCopMsg") + 
						" = " + Integer.toString(cdt.sourceOlder));
			logResponseData(Messages.getString("CopyTask.numFailMsg") + 
						" = " + Integer.toString(cdt.copyFailed));
			logResponseData(Messages.getString("CopyTask.numFailDelMsg") +
						" = " + Integer.toString(cdt.delFailed));
			logResponseData(Messages.getString("CopyTask.numCopMsg")
						+ " = " + Integer.toString(cdt.filesCopied));
			logResponseData(Messages.getString("FtpTask.totFailRenMsg") +
					" = " + Integer.toString(cdt.tempFailRename));
			
			// Final values replace the zeros set at the start; FailRename is written only here.
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "TotalFiles", Integer.toString(cdt.totalFiles));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "PassFilename", Integer.toString(cdt.passFileFilter));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "PassDate", Integer.toString(cdt.passDateCheck));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "ForceCopy", Integer.toString(cdt.forceCopied));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "SourceOlder", Integer.toString(cdt.sourceOlder));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "FilesCopied", Integer.toString(cdt.filesCopied));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "CopyFailed", Integer.toString(cdt.copyFailed));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "DeleteFailed", Integer.toString(cdt.delFailed));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "FailRename", Integer.toString(cdt.tempFailRename));
			// Falls back to the NO_FAILED_FILENAMES marker when nothing failed, matching the reset
			// value.
			if (cdt.failedFilenames.length() > 0)VariableUtilities.setDynamicVariable (taskTitle + "::" + "FailedFilenames", cdt.failedFilenames.toString());
			else VariableUtilities.setDynamicVariable (taskTitle + "::" + "FailedFilenames", "NO_FAILED_FILENAMES");
		
			// Adds this run's copy count to the running TOTAL_FILES_COPIED statistic.
			Statistics.addValue("TOTAL_FILES_COPIED", cdt.filesCopied);
			if (cdt.filesCopied == 0) exitCode = 0;
			// Any copy or delete failure makes the result 1, e.g. 5 copied and 1 failed gives 1.
			if (cdt.copyFailed > 0 || cdt.delFailed > 0) exitCode = 1;
			
			cdt = null;
			
			return exitCode;
			
		} catch (Exception e) {
			// An exception here ends the run with 1 and skips the summary and variable updates.
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}
}
