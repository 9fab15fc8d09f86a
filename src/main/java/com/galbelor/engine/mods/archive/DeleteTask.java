/*
 * Runs a delete job on its own thread from a positional settings array. It checks the source
 * folder, then drives a DeleteDirTree through its file pass and optional empty-folder pass.
 * DeleteFiles resets and later publishes counters as dynamic variables keyed "title::Name". It
 * writes a summary to the console and the task log, and adds the deleted count to the global
 * statistics. The result is kept in exitCode because run returns nothing.
 */
package com.galbelor.engine.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.CriticalFolder;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;

import java.io.File;

/**
 * Deletes the files that match the filters under the source folder, and can then remove empty
 * folders. It returns 0 on success, 1 on a failed delete or an exception, 2 when the source is not
 * a folder, 3 when it is a critical folder and 100 when the settings could not be read.
 */
public class DeleteTask extends Thread{
	
	String taskTitle, taskType;

	String sourceDir,fileFilter,folderFilter;
	
	String fileDateCrit1,fileDateCrit2,fileDateValue;
	
	/**
	 * Flags stay as text and are passed to DeleteDirTree, which acts only on the exact value
	 * "true".
	 */
	String fileDateCheck = "false";
	
	String includeDirs = "false";
	
	String deleteEmpty = "false";
	
	/**
	 * Stays "true" unless element 10 holds some other non-empty text; an empty element also
	 * restores "true".
	 */
	String criticalFolderCheck = "true";
	
	File taskLogFile;
	
	String[] par;
	
	String header;
	
	public int exitCode = 0;
		
	public void run () {
		deleteTask(par);
	}
	
	/**
	 * Only stores the settings; parsing waits until run.
	 */
	public DeleteTask (String[] par) {	
		this.par = par;
	}
	
	int deleteTask (String[] par) {
		exitCode = 0;
		taskType = "TaskTypes.DELETE_FILE";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File (Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		// 100 skips DeleteFiles, so the dynamic variables from an earlier run are not reset.
		if ((exitCode = loadTaskData (par)) == 100) {
			return exitCode;
		}
		exitCode = DeleteFiles ();
		return exitCode;
    }
	
	//Extract task data from elements of input string array.
	int loadTaskData (String[] par) {
		
		/*Element 0 of the String[] passed into the module is the task title;
		 the remaining elements hold the task settings. */
		try {
		  // Source, file filter and folder filter have variables expanded, while the date and flag
		  // settings are copied raw. A too-short array throws here and returns 100 after logging
		  // the message.
		  sourceDir = GetVariables.parseVariables (par[1]);
		  fileFilter = GetVariables.parseVariables (par[2]);
		  fileDateCheck = par[3];
		  fileDateCrit1 = par[4];
		  fileDateValue = par[5];
		  fileDateCrit2 = par[6];
		  includeDirs = par[7];
		  deleteEmpty = par[8];
		  folderFilter = GetVariables.parseVariables (par[9]);			
		  criticalFolderCheck = par[10];
		  if (criticalFolderCheck.equals("")) criticalFolderCheck = "true";
		  return 0;			
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 100;
		}
					
	}
	
	/**
	 * No exception is caught here, so a logging failure propagates to the caller.
	 */
	void logResponseData (String msg) {
		
		msg = header + msg;
	    Log.log (Log.out, msg);
	    Log.log (taskLogFile, msg);
		
	}
	
	//Create instance of DeleteDirTree class and perform action
	int DeleteFiles () {
		try {
			
			// Zeroed first so an early return leaves zeros instead of the previous run's values;
			// no variable is kept for the folder-filter count.
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "TotalFiles", Integer.toString(0));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "PassFilename", Integer.toString(0));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "PassDate", Integer.toString(0));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "FilesDeleted", Integer.toString(0));
			
			// The folder test comes before the critical-folder test, so a missing source returns 2
			// even when the check is on.
			File f = new File(sourceDir);
				
			//Ensure that the source directory exists
			if (!f.isDirectory()) {
				logResponseData (Messages.getString("EncryptTask.invSouDirMsg"));
				return 2;
			}
			// A critical source folder is refused with 3 before anything is walked, unless the
			// check is turned off.
			if (criticalFolderCheck.equals("true") && new CriticalFolder(sourceDir).isCriticalFolder()) {
				logResponseData ("Source folder is a critical folder.  Please verify folder and if sure, then edit task settings and unselect option to check for critical folders");
				return 3;
			}

	        DeleteDirTree ddt = new DeleteDirTree (sourceDir, fileFilter, 
	        		fileDateCheck, fileDateCrit1, fileDateValue, fileDateCrit2,
	        		includeDirs, deleteEmpty, taskLogFile);
	        
	        ddt.setFolderFilter(folderFilter);
	        
	        ddt.startFileWalker();
	        
	        // DeleteDirTree also checks deleteEmpty, but skipping the call avoids a second walk of
	        // the tree.
	        if (deleteEmpty.equals("true")) ddt.deleteEmptyFolders();
	        
			logResponseData(Messages.getString("DeleteTask.sessSummMsg"));
			logResponseData(Messages.getString("EncryptTask.numFilesDirMsg") 
						+ " = " + Integer.toString(ddt.totalFiles));
			logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg")
					+ " = " + Integer.toString(ddt.passFolderFilter));
			logResponseData(Messages.getString("EncryptTask.numFilesPassFileFilterMsg")
						+ " = " + Integer.toString(ddt.passFileFilter));
			logResponseData(Messages.getString("EncryptTask.numFilesPassDateModCritMsg")
						+ " = " + Integer.toString(ddt.passDateCheck));
			logResponseData(Messages.getString("DeleteTask.filesDelMsg") + 
						" = " + Integer.toString(ddt.filesDeleted));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "TotalFiles", Integer.toString(ddt.totalFiles));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "PassFilename", Integer.toString(ddt.passFileFilter));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "PassDate", Integer.toString(ddt.passDateCheck));
			VariableUtilities.setDynamicVariable (taskTitle + "::" + "FilesDeleted", Integer.toString(ddt.filesDeleted));
			// Adds this run's deletions to the running TOTAL_FILES_DELETED statistic.
			Statistics.addValue("TOTAL_FILES_DELETED", ddt.filesDeleted);
			
			// 0, or 1 if any file delete failed; walker exceptions are caught inside DeleteDirTree
			// and do not change this value.
			return ddt.exitCode;
			
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}	
}
