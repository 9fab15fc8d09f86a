/*
 * Runs one zip-extraction task on its own thread: the parameter array is unpacked into settings,
 * the source and target directories are checked, an optional subdirectory is made under the
 * target, and a ZipDecryptDirTree walker extracts each matching file. Its counters are then logged
 * under a "type - title - " header, published as dynamic variables keyed by the task title, and
 * added to statistics. The result is 100 when the array can't be read, 2 or 3 for a bad target or
 * source directory, 1 on an exception, or else the walker's exit code.
 */
package com.galbelor.engine.mods.zipkrypt;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;

public class ZipDecryptTask extends Thread{

	
	/**
	 * Layout: 0 title, 1 source dir, 2 file filter, 3 date check, 4 to 6 date criteria, 7 include
	 * directories, 8 target dir, 9 subdirectory code, 10 encoded password, 11 folder filter.
	 */
	String[] par;
	
	String header;
	String taskTitle;
	String taskType;
	
	String dirText;
	String targetDirText;
	String fileFilterText;
	String folderFilter;
	String passwordText;
	String subdirectoryBox = "none";
	String comparisonBox;
	String timeValueText;
	String periodTypeBox;
	File taskLogFile;
	File[] fileList;
	
	int taskGlobal;
	boolean dateCheck = false;
	boolean includeDirCheck = false;
	public int exitCode;
	private TaskStopper taskStopper;

	public void run(){
	
	decryptTask(par);
	
	}
	
	public ZipDecryptTask(String[] par,TaskStopper taskStopper) {
	this.par = par;
	this.taskStopper = taskStopper;	
	}
	
	 
	int decryptTask(String[] par) {
		
		this.exitCode = 0;
		this.taskType = Messages.getString("TaskTypes.ZIP_DECRYPT");
		this.taskTitle = par[0];
		header = taskType + " - " + taskTitle + " - ";
		this.taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + this.taskTitle);
		
		
		// loadTaskData gives 100 only when reading the array throws, e.g. an array with fewer than
		// twelve entries; otherwise it gives 0.
		if ((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		};
				
		exitCode = DecryptFiles();
		return exitCode;
		
	}
	
	// This method loads the data from the par array and decodes the password.
	int loadTaskData(String par[]) {
		try {
			
			this.dirText = GetVariables.parseVariables(par[1]);
			this.fileFilterText = GetVariables.parseVariables(par[2]);
			// Only the exact text "true" turns the check on; "TRUE" or "yes" leave it off.
			if (par[3].equals("true")) {
				dateCheck = true;
			} else {
				dateCheck = false;
			}
			this.comparisonBox = par[4];
			this.timeValueText = par[5];
			this.periodTypeBox = par[6];
			if (par[7].equals("true")) {
				includeDirCheck = true;
			} else {
				includeDirCheck = false;
			}
			this.targetDirText = GetVariables.parseVariables(par[8]);
			this.subdirectoryBox = GetVariables.parseVariables(par[9]);
			// The password is decoded after variable substitution, so a variable may hold the
			// encoded form.
			this.passwordText = PasswordEncDec.decodePassword(GetVariables.parseVariables(par[10]));
			this.folderFilter = GetVariables.parseVariables(par[11]);
			return 0;
			
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}
	void makesubdirectory() {
		
		// With no target the walker extracts beside the sources, so no subdirectory is made.
		if (targetDirText.length() == 0) return;
		try {
			String subdirname = AppendFilenameCode.appendToFilename("", subdirectoryBox);
			String tempDir = targetDirText + File.separator + subdirname;
			File f = new File(tempDir);
			f.mkdirs();
			// If mkdirs fails and the path is not a directory, the target stays as it was.
			if(f.isDirectory()) targetDirText = tempDir; 
			
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		} 
	}
	
	void logResponseData(String message) {
		try {
			message = this.header + message;
			Log.log(Log.out, message);
			Log.log(taskLogFile, message);
				
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	int DecryptFiles() {
		
		try {
			// Counters are zeroed first, so a task that fails validation publishes zeros rather
			// than a previous run's values.
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(0)); 
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(0)); 
			VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesExtracted", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesFailed", Integer.toString(0));    // with error codes others than 0; 
				
			File f = new File(targetDirText);
			// An empty target passes; the walker then uses the source directory as target.
			if(targetDirText.length() > 0 && (!f.isDirectory())) {
				logResponseData(Messages.getString("EncryptTask.invTarDirMsg")); return 2;
			}
			
			f = new File(dirText);
			if(!f.isDirectory()) {
				logResponseData(Messages.getString("EncryptTask.invSouDirMsg")); return 3;}
			fileList = f.listFiles();
			if(Log.isDirListingDebug()) logResponseData(UtilityMethods.outputLocalDirList(fileList, dirText));
			
			// Any of these four values leaves the target unchanged; the last three match
			// regardless of case, and any other value names the subdirectory to create.
			if (subdirectoryBox.equals("AppendFilenameCode.APPEND_NONE") || 
			    subdirectoryBox.equalsIgnoreCase("") ||
			    subdirectoryBox.equalsIgnoreCase("none") ||
			    subdirectoryBox.equalsIgnoreCase("no")) {
			} else { 
				makesubdirectory();
			}
				
			// this is the call to the Decryption class
			ZipDecryptDirTree cdt = new ZipDecryptDirTree(passwordText,dirText,targetDirText,fileFilterText,subdirectoryBox,includeDirCheck,
					dateCheck,comparisonBox,timeValueText,periodTypeBox,taskLogFile);
			
			// Stopper and folder filter must be set before the walk starts, since update reads
			// both for each file.
			cdt.setTaskStopper(taskStopper);
			cdt.setFolderFilter(folderFilter);
			cdt.startFileWalker();
			logResponseData(Messages.getString("DecryptTask.decSumMsg"));
			// The counters are read after startFileWalker returns.
			logResponseData(Messages.getString("EncryptTask.numFilesDirMsg") + " = " + Integer.toString(cdt.totalFiles));
			logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = " + Integer.toString(cdt.passFolderFilter));
			logResponseData(Messages.getString("EncryptTask.numFilesPassFileFilterMsg") + " = " + Integer.toString(cdt.passFileFilter));
			logResponseData(Messages.getString("EncryptTask.numFilesPassDateModCritMsg") + " = " + Integer.toString(cdt.passDateCheck));
			logResponseData("Number of zip files extracted = " + Integer.toString(cdt.filesDecrypted));
			logResponseData("Number of zip files failed to extract = " + Integer.toString(cdt.filesFailed));
			
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(cdt.totalFiles)); 
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(cdt.passFileFilter)); 
			VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(cdt.passDateCheck));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesExtracted", Integer.toString(cdt.filesDecrypted));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesFailed", Integer.toString(cdt.filesFailed));
			
			Statistics.addValue("TOTAL_FILES_DECRYPTED", cdt.filesDecrypted);
			
			if (cdt.filesDecrypted == 0) exitCode = 0;
			// cdt.exitCode holds only the code of the last file extracted: a failure then a
			// success gives 0 here, while filesFailed still counts 1.
			if (cdt.exitCode > 0) {
				exitCode =  cdt.exitCode;
			}
			
			cdt = null;
			
			return exitCode;
	
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}

}
