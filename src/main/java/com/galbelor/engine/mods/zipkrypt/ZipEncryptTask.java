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

/**
	 * This class is the Launch module for the AES-256 Encryption task.
	 * 
	 */
public class ZipEncryptTask extends Thread{    
	
    String header;
    
    /** The task title. */
    String taskTitle;
    
    /** The task type. */
    String taskType;
    
    /** The location of the source directory. */
    String dirText;
    
    /** The location of the target directory. */
    String targetDirText;
    
    /** The location of the source file types. */
    String fileFilterText;
    
    /** The folders filter specification variable. */
    String folderFilter;
    
    /** The password used to encrypt zip files. */
    String passwordText;
    
    /** The backup source text. */
    String backupSrcText;
    
    /** The single zip filename to create if zip all active */
   		 String oneZipFilenameText;
    
    /** The option to determine if and where to create one or more subdirectories in the destination directory. */
    String subdirectoryBox = "none";
    
    /** The option for file type to append to the encrypted output files. */
    String appendBox = ".enc";
    
    /** The option for comparing source file dates to the specified date value. */
    String comparisonBox;
    
    /** The date value field used in make isTrue? decision for including sources in the archive. */
    String timeValueText;
    
    /** The time period type option to determine the time period for including source files in the archive. */
    String periodTypeBox;
        
    /** The Zip creation mode select menu value. */
    String zipModeBox;
    
    /** The path type select menu value. */
    String pathTypeBox;
    
    /** The flag determining to check source file date against include/exclude rules. */
    boolean dateCheck = false;
       
    /** The flag determining to include directories in the walk. */
    boolean includeDirCheck = false;
       
    /** The flag determining to backup source files after encryption. */
    boolean backupSrcCheck = false;
        
    /** The task log file. */
    File taskLogFile;
        
    /** The list of files in the source directory. */
        File[] fileList;
    
    /** The task global variable. */
    int taskGlobal;
    
    /** The par String[] array for the run() method. */
    String[] par;
    
    /** The exit code. */
    public int exitCode;
        
    private TaskStopper taskStopper;
          
    /**
     * These strings are compared for equality with the zip mode value from task data. Any other
     * value matches neither mode.
     */
    public static final String zipEachFile = "Each file in individual Zip archive";
    public static final String oneZipFile ="One Zip archive for all files";
    
	public void run(){
	   
		 encryptTask(par);
	}
	
	   
	/**
 * Instantiates a new encrypt dir task.
 * 
 * @param par the par
 * @param stopper the TaskStopper for this task
 */
public ZipEncryptTask(String[] par, TaskStopper stopper){
       
		this.par = par;
        this.taskStopper = stopper;
	
    }
	
    /**
     * Executes encryptTask with table entries in par String[].
     * 
     * @param par the par
     * 
     * @return the exit code of task- 0 for success, 1 for failure, 2 invalid target, 3 invalid source, 100 error loading task data
     */
    int encryptTask(String[] par) {
        exitCode = 0;
        taskType = "TaskTypes.ZIP_ENCRYPT";
        taskTitle = par[0];
        // The header is prefixed to every message written by logResponseData.
        header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		
        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		
        // Only code 100 aborts. loadTaskData returns either 0 or 100.
        if((exitCode = loadTaskData(par)) == 100) return exitCode;
		
        exitCode = EncryptFiles();
		   
        return exitCode;
    }   
       
    /**
     * Parses the variables to get user defined task specifications from par String[]
     * 
     * @param par the par
     * 
     * @return the exit code- 100 if error detected
     */
    int loadTaskData(String[] par){

        try{
            dirText = GetVariables.parseVariables(par[1]);
            fileFilterText = GetVariables.parseVariables(par[2]);
            // Only the exact string "true" turns a flag on. Any other value, including "TRUE",
            // leaves it off.
            if(par[3].equals("true")){
                dateCheck = true;						
            }
            else {
                dateCheck = false;
            }
            comparisonBox = par[4];
            timeValueText = par[5];
            periodTypeBox = par[6];
            if(par[7].equals("true")){
                includeDirCheck = true;
            }
            else{
                includeDirCheck = false;
            }
            appendBox = GetVariables.parseVariables(par[8]);
            targetDirText = GetVariables.parseVariables(par[9]);
            subdirectoryBox = GetVariables.parseVariables(par[10]);
            // The stored password is decoded before use. It is the AES key for every archive this
            // task creates.
            passwordText = PasswordEncDec.decodePassword(GetVariables.parseVariables(par[11]));
            oneZipFilenameText = GetVariables.parseVariables(par[12]);
            if(par[13].equals("true")){
                backupSrcCheck = true;
            }
            else{
                backupSrcCheck = false;
            }
            backupSrcText = GetVariables.parseVariables(par[14]);
            folderFilter = GetVariables.parseVariables(par[15]);
            // par[16] is not read. The zip mode and path type come from par[17] and par[18]. If
            // the array is too short, the exception maps to 100.
            zipModeBox = GetVariables.parseVariables(par[17]);
            pathTypeBox = GetVariables.parseVariables(par[18]);
        }
        catch(Exception e){
            Log.debug(e);
            return 100;
        }	 
        return 0;
    }
    
    
    
    /**
     * Makes a subdirectory.
     */
    void makesubdirectory (){

            if (targetDirText.length() == 0) return;
            try {	                 
                // An empty base name with the subdirectory code appended gives the subdirectory
                // name.
                String subdirname = AppendFilenameCode.appendToFilename("", subdirectoryBox);
                String tempDir = targetDirText + File.separator + subdirname;
                File f = new File(tempDir);
                f.mkdirs();
                // targetDirText switches to the subdirectory only if it exists once mkdirs has
                // run. Otherwise the archives go to the original target.
                if(f.isDirectory()){	
                        targetDirText = tempDir;
                }	                    

            }	    			
            catch(Exception e){
              Log.debug(e);
              logResponseData(e.getLocalizedMessage());  				   			
            }
    } 
    
	
    /**
     * Writes response data to taskLog stream and to stderr/stdout.
     * 
     * @param message the message to write to the above streams
     */
    void logResponseData(String message){
        try{
            message = header + message;
            Log.log(Log.out, message);				
            Log.log(taskLogFile, message);
        }
        catch(Exception e){
            Log.debug(e);			
        }
	

    }
    
    /**
     * Encrypts the files in source directory into the ZipFile.
     * 
     * @return the exit code as Integer
     */
    int EncryptFiles(){
	   
        try{
            // The dynamic variables are reset to 0 first, so a run that ends early does not leave
            // counts from an earlier run.
            VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(0));
            VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(0));
            VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(0));
            VariableUtilities.setDynamicVariable(taskTitle + "::FilesArchived", Integer.toString(0));
            VariableUtilities.setDynamicVariable(taskTitle + "::FilesFailed", Integer.toString(0));
            File f = new File(targetDirText);	    		
            // An empty target is allowed here; the walker then writes beside the sources. A
            // non-empty target must already be an existing directory.
            if( (targetDirText.length() > 0) && !f.isDirectory()){
                logResponseData(Messages.getString("EncryptTask.invTarDirMsg"));				    
                return 2;
            }
            f = new File(dirText);
            if(!f.isDirectory()){
                logResponseData(Messages.getString("EncryptTask.invSouDirMsg"));		
                return 3;
            }	    			
            fileList = f.listFiles();
				
			if(Log.isDirListingDebug()){	    	
				logResponseData(UtilityMethods.outputLocalDirList(fileList, dirText));
			}
	    			
            // A subdirectory is made unless the option holds one of the "no subdirectory" values.
            // The comparison ignores case except for the APPEND_NONE key.
            if((!subdirectoryBox.equals("AppendFilenameCode.APPEND_NONE")) && (!subdirectoryBox.equalsIgnoreCase("")) 
                    && (!subdirectoryBox.equalsIgnoreCase("none")) && (!subdirectoryBox.equalsIgnoreCase("no"))){
                makesubdirectory();	
            }

            ZipEncryptDirTree cdt = new ZipEncryptDirTree(passwordText, dirText, 
                            targetDirText, fileFilterText, appendBox, 
                            subdirectoryBox, includeDirCheck, dateCheck, comparisonBox,
                            timeValueText, periodTypeBox, backupSrcCheck, backupSrcText, 
                            taskLogFile);
            cdt.setTaskStopper(taskStopper);
            cdt.setFolderFilter(folderFilter);
            cdt.setZipMode(zipModeBox);
            cdt.setOneZipFilenameText(oneZipFilenameText);
            cdt.setRelativePathType(pathTypeBox);
            cdt.startFileWalker();
            
            // The shared archive is written only after the walk ends. Skipping this would lose
            // every file added in one-zip mode.
            if(zipModeBox.equals(ZipEncryptTask.oneZipFile)){
                cdt.closeZipFile();
            }
            
            logResponseData(Messages.getString("EncryptTask.encSummMsg"));
            logResponseData(Messages.getString("EncryptTask.numFilesDirMsg") + " = " + Integer.toString(cdt.totalFiles));
            logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = " + Integer.toString(cdt.passFolderFilter));
            logResponseData(Messages.getString("EncryptTask.numFilesPassFileFilterMsg") + " = " + Integer.toString(cdt.passFileFilter));
            logResponseData(Messages.getString("EncryptTask.numFilesPassDateModCritMsg") + " = " + Integer.toString(cdt.passDateCheck));
            logResponseData("Number of files added to archive(s) = " + Integer.toString(cdt.filesEncrypted));
            logResponseData("Number of files failed to add to archive(s) = " + Integer.toString(cdt.filesFailed));
	   
            VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(cdt.totalFiles));
            VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(cdt.passFileFilter));
            VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(cdt.passDateCheck));
            VariableUtilities.setDynamicVariable(taskTitle + "::FilesArchived", Integer.toString(cdt.filesEncrypted));
            VariableUtilities.setDynamicVariable(taskTitle + "::FilesFailed", Integer.toString(cdt.filesFailed));

            Statistics.addValue("TOTAL_FILES_ENCRYPTED", cdt.filesEncrypted);

            // exitCode is only set to failure when the last processed file failed. Zero files
            // archived still counts as success.
            if(cdt.filesEncrypted == 0) exitCode= 0;
            if(cdt.exitCode > 0) exitCode = cdt.exitCode;
            cdt = null;
        }
        catch(Exception e){
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            return 1;
        }
		
        return exitCode;
    }       
}
