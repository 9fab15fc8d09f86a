/*
 * Runs one decrypt task on its own thread from a string parameter array. run calls decryptTask,
 * which sets the message header and the per-task log file. loadTaskData then fills the fields from
 * par, resolving variables in paths and texts. DecryptFiles checks the directories and may create
 * a dated subfolder under the target. It hands the work to DecryptDirTree, then logs the summary
 * counts and publishes them as dynamic variables prefixed with the task title. Exit codes are 100
 * for bad parameters or a missing profile, 2 for a bad target folder, 3 for a bad source folder, 1
 * for an unexpected exception, and otherwise the walker's code or 0.
 */
package com.galbelor.engine.mods.encrypt.gpg;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;

public class DecryptTask extends Thread
{                              	
	String header; 
	String taskTitle;
    String taskType;
		
	String dirText;
	String targetDirText;  
	String fileFilterText;
	String folderFilter;	
	String profileBox;
	String backupSrcText;
	String backupTarText;
	String subdirectoryBox = "none";
	String renameText = ".enc";
	String comparisonBox;
	String timeValueText;
	String periodTypeBox;
	File taskLogFile;	
		
	/**
	 * Used only for the directory listing written when directory-listing debug is on.
	 */
	File[] fileList;	
	int taskGlobal;
		
	boolean dateCheck = false;	
	boolean includeDirCheck = false;
    boolean deleteCheck = false;	
	boolean backupSrcCheck = false;
	boolean backupTarCheck = false;

	String[] par;
	public int exitCode;	
	private TaskStopper taskStopper;	

@Override
public void run()
{			
	// The returned code is discarded here; callers read the exitCode field instead.
	decryptTask(par);
}
	
/**
 * Constructor for a decryption task.
 */	
public DecryptTask(String[] par, TaskStopper stopper)
{
	this.par = par;
    this.taskStopper = stopper;	
}

/**
 * Get task data using re-usable method loadTaskData(),
 * and pass to DecryptFiles method.
 */	
int decryptTask(String[] par)  
{  
	exitCode = 0;
   	taskType = Messages.getString("TaskTypes.DECRYPT");   		
   	taskTitle = par[0];  
	header = taskType + " - " + taskTitle + " - "; 
    // The task log is a file named after the task title inside the task logs folder.
    taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);		

	// loadTaskData returns only 0 or 100, and 100 stops the task before any file is touched.
	if( (exitCode = loadTaskData(par)) == 100 )
	{
	    return exitCode;
	}

	exitCode = DecryptFiles();   
	return exitCode; 	
} 
  
/**
 * Reusable method for loading task data into instance variables.
 */	
int loadTaskData(String[] par)
{  
	boolean b = false;	
   	try
	{              
		// par layout: 0 title, 1 source, 2 file filter, 3 date flag, 4 to 6 comparison, time value
		// and period type, 7 include-dirs flag, 8 rename, 9 target, 10 subfolder mode, 11 profile,
		// 12 delete flag, 13 and 14 source backup flag and folder, 15 and 16 target backup flag
		// and folder, 17 folder filter. A shorter array throws here and yields 100.
		dirText = GetVariables.parseVariables(par[1]);
		fileFilterText = GetVariables.parseVariables(par[2]);	
		
        // A flag is true only for the exact string "true"; any other value, including "TRUE",
        // gives false.
        b = par[3].equals("true");	
		if( b == true )
		{
		    dateCheck = true;
		}
		else
		{
		    dateCheck = false;
		}
        comparisonBox = par[4]; 
		timeValueText = par[5]; 	
		periodTypeBox = par[6];
		
		b = par[7].equals("true");
		
		if( b == true )
		{
		    includeDirCheck = true;
		}
		else
		{
		    includeDirCheck = false;
		}
		renameText = GetVariables.parseVariables(par[8]);   		
		targetDirText = GetVariables.parseVariables(par[9]);
		subdirectoryBox = GetVariables.parseVariables(par[10]);		
		profileBox = GetVariables.parseVariables(par[11]);	
				
		// Display the profile data for this task. This is only used
		// to check if the profile has been deleted.
		boolean profileExists = EncryptTask.displayProfileData(profileBox, taskLogFile);

		if( profileExists == false )
		{
			String errorMessage = "Profile does not exist!";
			logResponseData(errorMessage);	
			return 100;	
		}
		
		b = par[12].equals("true");
		
		if( b == true )
		{
			deleteCheck = true;
		}
		else
		{
			deleteCheck = false;
		}				
		b = par[13].equals("true");		
		if( b == true )
		{
			backupSrcCheck = true;
		}	
		else
		{
			backupSrcCheck = false;
		}
	 
		backupSrcText = GetVariables.parseVariables(par[14]);
		b = par[15].equals("true");	
		if( b == true )
		{
			backupTarCheck = true;
		}
		else
		{
			backupTarCheck = false;	
		}
	
		backupTarText = GetVariables.parseVariables(par[16]);
		folderFilter = GetVariables.parseVariables(par[17]);	
	}
    catch(Exception e)	
	{
	    Log.debug(e);		
		return 100;		
	}	
	return 0;	
}  

/**
 * Name a subdirectory by appending some form of
 * date/time code to the output directory.
 */	
void makesubdirectory()
{  
	// With no target folder, no subfolder is made and output goes beside the sources.
	if( targetDirText.length() == 0 ) return;
	try
	{
		// Append a datetime code to the target folder string.
 	  	String subdirname = AppendFilenameCode.appendToFilename("", subdirectoryBox);	
	   	String tempDir = targetDirText + File.separator + subdirname;
	   	File f = new File(tempDir);
	   	f.mkdirs();
		// The target is switched only if the folder exists after mkdirs; otherwise files go
		// straight into the original target.
		if( f.isDirectory() == true )
		{
			// Use the new subdirectory as the target directory.
		    targetDirText = tempDir;
		}	
	}
	catch(Exception e)
	{
		Log.debug(e);
		logResponseData(e.getLocalizedMessage());	
	}
}

/**
 * Log a message prefixed with the task header.
 */	
	void logResponseData(String message)
	{
		try
		{
			// The header has the form "<task type> - <task title> - ".
			message = header + message;
		    Log.log(Log.out, message);
			Log.log(taskLogFile, message); 
		}	
		catch(Exception e)
		{
			Log.debug(e);	
		}
	}	

	/**
	 * Actual method used to decrypt a selected list of files.
	 */	
	int DecryptFiles()
	{
		try
		{
				// Reset to "0" first, so an early return below leaves these variables at zero.
				VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(0));		
				VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(0));
				VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(0));
				VariableUtilities.setDynamicVariable(taskTitle + "::FilesDecrypted", Integer.toString(0));
				VariableUtilities.setDynamicVariable(taskTitle + "::FilesFailed", Integer.toString(0));		
	
			File f = new File(targetDirText);  
			// An empty target is allowed here; a non-empty one must already be a directory, since
			// nothing above creates it.
			if( (targetDirText.length() > 0) && (f.isDirectory() == false) )
			{
	        	logResponseData(Messages.getString("EncryptTask.invTarDirMsg")); 
				return 2;
			}		
		
	  	    f = new File(dirText);
	        if(f.isDirectory() == false )
			{
				logResponseData(Messages.getString("EncryptTask.invSouDirMsg")); 
	            return 3;
			}		  
		
			// First get an array of all the files in the source directory
	        fileList = f.listFiles();
		
			// Output a list of the files to be processed.
	        if(Log.isDirListingDebug() == true)
			{
	        	String list = UtilityMethods.outputLocalDirList(fileList, dirText); 
				logResponseData(list);
			}
		
			// A subfolder is made unless the mode is the literal text
			// "AppendFilenameCode.APPEND_NONE", empty, "none" or "no", the last three ignoring
			// case.
			if( (subdirectoryBox.equals("AppendFilenameCode.APPEND_NONE") == false) && 
			  	(subdirectoryBox.equalsIgnoreCase("") == false ) && 
			  	(subdirectoryBox.equalsIgnoreCase("none") == false ) &&
			  	(subdirectoryBox.equalsIgnoreCase("no") == false ))
			{
			    makesubdirectory();	 	
			}
	  
		  	String message = Messages.getString("DecryptTask.decProMsg") + " = " + profileBox;
		    logResponseData(message);   
			
	        // targetDirText may already point at the new subfolder made above.
	        DecryptDirTree cdt = new DecryptDirTree(profileBox, dirText, targetDirText, fileFilterText, renameText, subdirectoryBox, includeDirCheck, dateCheck, comparisonBox, timeValueText, periodTypeBox, deleteCheck, backupSrcCheck, backupSrcText, backupTarCheck, backupTarText, taskLogFile);  
			cdt.setTaskStopper(taskStopper);	    			
			cdt.setFolderFilter(folderFilter);	
			// The counters are read straight after this call, once the walk has returned.
			cdt.startFileWalker();

       			logResponseData(Messages.getString("DecryptTask.decSumMsg"));
			
        		String s = cdt.totalFiles + "";
	        	String temp = Messages.getString("EncryptTask.numFilesDirMsg") + " = " + s;      
			logResponseData(temp); 

 		    	s = cdt.passFolderFilter + "";
		    	temp = Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = " + s;      
		    	logResponseData(temp);
	
				s = cdt.passFileFilter + "";
       			temp = Messages.getString("EncryptTask.numFilesPassFileFilterMsg") + " = " + s;      
       			logResponseData(temp);
			 
	        	s = cdt.passDateCheck + "";
	       		temp = Messages.getString("EncryptTask.numFilesPassDateModCritMsg") + " = " + s;      
	        	logResponseData(temp);
	
	        	s = cdt.filesDecrypted + ""; 	  
		    	temp = Messages.getString("DecryptTask.numFilesDecMsg") + " = " + s;      
		    	logResponseData(temp);  

	        	s = cdt.filesFailed + ""; 	  
        		temp = Messages.getString("DecryptTask.numFailDecMsg") + " = " + s;      
     			logResponseData(temp); 

			// passFolderFilter is logged above but not published as a variable.
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(cdt.totalFiles));		
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(cdt.passFileFilter));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(cdt.passDateCheck));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesDecrypted", Integer.toString(cdt.filesDecrypted));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesFailed", Integer.toString(cdt.filesFailed));                      
			
			// Statistics
			Statistics.addValue("TOTAL_FILES_DECRYPTED", cdt.filesDecrypted); 

			if( cdt.filesDecrypted == 0 )
			{
				exitCode = 0;
			}
			
			// The walker's code is that of its last failed decryption, and it replaces the task's
			// code.
			if( cdt.exitCode > 0 )
			{
				exitCode = cdt.exitCode;
			}			
			cdt = null;
			return exitCode;		
		}
	  	catch(Exception e)
	 	{
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());	
			// Unexpected exceptions end the task with code 1.
			return 1;
		}
	}	
}
