package com.galbelor.engine.mods.monitor;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This is the main DirMonitorTask class.
 * The purpose of this is to store the modified times of files in a directory and to determine if these files have changed from a prior check.
 * 
 */
public class DirMonitorTask extends Thread {
    String header;
    String taskTitle, taskType, taskToRun, sourceFile, sourceDir, fileFilter, sortOrder="VariablesTask.ASCENDING_ORDER", sortType="FileListSorter.SORT_BY_NAME";
    File   taskLogFile;
    File[] fileList;
    int taskGlobal;
    long sourceDate;
    boolean includeDirs = false;
    String propFile;
    String[] par;
    StringBuffer modifiedFiles = new StringBuffer();
    Properties props;
    public int exitCode = 0;
    
    /**
     * run this task in a separate thread
     */
    public void run() {
        dirMonitorTask(par);
    }
    
    /**
     * This is the constructor for running this task in a separate thread.
     * 
     * @param par <br>Parameters array for this directory monitor task.
     *  
     */
    public DirMonitorTask(String[] par) {
        this.par = par;
    }

    /**
     * This is the main method to monitor directories.
     * 
     * @param par<br>
     * Parameters array for this directory monitor task.
     * 
     * @return a error exit code.
     */
    int dirMonitorTask(String[] par){
        exitCode = 0;
        taskType = "TaskTypes.DIRECTORY_MONITOR";
        taskTitle = par[0];
        header = Messages.getString(taskType) + " - " + taskTitle + " - ";    
        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
        // Saved modified times are kept per task in their own properties file, named after the
        // task title.
        propFile = Paths.SETTINGS_FOLDER + File.separator  + "dirMonitor_" + taskTitle + ".jsd";
        File pf = new File(propFile); 
        // A new task starts from the shared default file when one exists; otherwise every matching
        // file counts as modified on its first run.
        if (! pf.exists()) {
            // copy the default tasks property file if it exists
            File pf2 = new File(Paths.SETTINGS_FOLDER + File.separator  + "dirMonitor.jsd"); 
            if (pf2.exists() == true){
                new CopyFile().copyFile(pf2.getAbsolutePath(), pf.getAbsolutePath(), taskLogFile);
            }
        }
        if ((exitCode = loadTaskData(par)) == 100)
            return exitCode;
        exitCode = MonitorDirs();
        // -100 means at least one change was found, and only then does the follow-up task run,
        // unless it is set to none.
        if (exitCode == -100 ) {
            if (! taskToRun.equalsIgnoreCase("All.none") && ! taskToRun.equalsIgnoreCase("none")) {
                new TaskToRun().monitoringTaskToRun(taskToRun,taskLogFile);
            }
        }
        return exitCode;
    }

    /**
     * This method is used to load the task data from the parameters array for this monitor task.
     * 
     * @param par<br>
     *  Parameters array for this directory monitor task.
     * 
     * @return an exit code 
     */
    int loadTaskData(String[] par){
        // Expects par[1] directory, par[2] filter, par[3] "true" to include directories, par[4]
        // follow-up task, par[5] sort order, par[6] sort type. Empty sort values keep the
        // defaults. Any missing entry returns 100.
        try{
            sourceDir = GetVariables.parseVariables(par[1]);
            fileFilter = GetVariables.parseVariables(par[2]);
            if (par[3].equals("true") == true){
                includeDirs = true;
            }
            else{
                includeDirs = false;
            }
            taskToRun = par[4];
            if (par[5].length() > 0){
                sortOrder = par[5];
            }
            if (par[6].length() > 0){
                sortType = par[6];
            }
            return 0;
        }
        catch (Exception e){
            Log.debug(e);
            return 100;
        }
    }

    /**
     * This method displays and logs text messages from this monitor directory task.
     * 
     * @param message <br>
     *  Text message to be output.
     */
    void logResponseData(String message){
        message = header + message;
        Log.log(Log.out, message);
        Log.log(taskLogFile, message);
    }

    /**
     * This method is used to monitor the directory named.
     * 
     * @return 0 if nothing changed, -100 if modified files were found, 3 if the folder is missing, 1 on error
     */
    int MonitorDirs(){
        String lastFilename = "";
        String firstFilename = "";
        
        try {
            File f = new File(sourceDir);
            if (f.isDirectory() == false){
                return 3;
            }
            // Defaults are published first, so readers see "No_FILE_FOUND" and empty counts when
            // nothing changes or a later step throws.
            VariableUtilities.setDynamicVariable(taskTitle + "::FolderPath", sourceDir);
            VariableUtilities.setDynamicVariable(taskTitle + "::Filenames",  "No_FILE_FOUND");
            VariableUtilities.setDynamicVariable(taskTitle + "::TotalObjects", "");  
            VariableUtilities.setDynamicVariable(taskTitle + "::ModifiedObjects", "");
            VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", "No_FILE_FOUND");
            VariableUtilities.setDynamicVariable(taskTitle + "::FileName", "No_FILE_FOUND");   
            props = UtilityMethods.loadProperties(propFile);
            fileList = UtilityMethods.listFiles(f, includeDirs);
            new FileListSorter(fileList, sortType, sortOrder);
            int i;
            int totalObjects = 0;
            int modifiedObjects = 0;
            // Counts every listed object, including ones the filter rejects; only filtered entries
            // can count as modified.
            for (i = 0; i < fileList.length; i++) {
                totalObjects++;
                if (isModified(fileList[i]) == true){
                    // First and last names come from modified plain files in sorted order;
                    // modified directories are counted but never named.
                    if (fileList[i].isFile() && firstFilename.equals("")) { firstFilename = fileList[i].getName();}
                    if (fileList[i].isFile()) {lastFilename = fileList[i].getName();}
                    modifiedObjects++;
                }
            }
            logResponseData(Messages.getString("DirMonitorTask.sessSummMsg"));
            logResponseData(Messages.getString("DirMonitorTask.totObjMsg")+" = "+Integer.toString(totalObjects));
            logResponseData(Messages.getString("DirMonitorTask.totModObjMsg")+" = "+Integer.toString(modifiedObjects));
            if (modifiedFiles.length() > 0) VariableUtilities.setDynamicVariable(taskTitle + "::Filenames",  modifiedFiles.toString());    
            VariableUtilities.setDynamicVariable(taskTitle + "::TotalObjects", Integer.toString(totalObjects));  
            VariableUtilities.setDynamicVariable(taskTitle + "::ModifiedObjects", Integer.toString(modifiedObjects));
            VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileName", firstFilename);
            VariableUtilities.setDynamicVariable(taskTitle + "::FileName", lastFilename);
            new VariableUtilities().outputFilenamePartVariables(taskTitle + "::FileName");
            // Saves the times updated by checkIfModified before the trim, which reloads the file
            // from disk.
            UtilityMethods.saveProperties(props, propFile, "File Modified Time in Milliseconds"); 
            trimPropertyFile();
            return exitCode;
        }
        catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            return 1;
        }      
    }
    /*
     * method trimPropertyFile 
     * read the properties file and remove any filenames that no longer exist
     * this keeps the file from getting too large and reduces processing
     */
    void trimPropertyFile(){
        try {
           Properties props = UtilityMethods.loadProperties(propFile, null);
           String key;
           Enumeration<?> enumer = props.propertyNames();
           while (enumer.hasMoreElements()){
              key = (String)enumer.nextElement();
              File f = new File(key);
              // Stored keys are file paths, so entries for deleted files are dropped here, which
              // keeps the file from growing.
              if (f.exists() == false) props.remove(key);
           }
           UtilityMethods.saveProperties(props, propFile,"File Modified Time in Milliseconds");            
        }
        catch (Exception e){
            Log.debug(e);
        }
    }
    /**
     * This method tests the current modified time of a file against the saved modified times in the properties file (if found).
     * 
     * @param f
     * @return true or false
     * 
     */
    public  boolean checkIfModified(File f){
        // A file with no stored time counts as modified. The current time is always stored, so an
        // unchanged file reports false on the next run. An older timestamp also counts as
        // unchanged.
        boolean modified = false;
        try{
            long modifiedDate = f.lastModified();
            String s = (String)props.get(f.getPath());
            long archiveDate = 0;
            if (s != null) {
                archiveDate = Long.parseLong(s);
            }
            if (s == null  || modifiedDate > archiveDate) {
                modified = true;
            }
            props.put(f.getPath(), Long.toString(modifiedDate));    
            return modified;
        }
        catch (Exception e) {
            Log.debug(e);
        }
        return modified;
    }
    
    /**
     * This method tests if a file is supposed to be checked for modification, and if modified, logs the name of the file.
     * 
     * @param f<br>
     * File object to test status of.
     * 
     * @return true or false
     */
    public  boolean isModified (File f){
        boolean updated = false; 
        try{
            if (FilenameFilter.accept(f.getName(), fileFilter)) {
                updated = checkIfModified(f);
                if (updated == true) {
                     String message = Messages.getString("DirMonitorTask.fileModMsg") + f.getPath();
                     logResponseData(message);
                     if (f.isFile()) {
                         // Names are joined as "#a^#b", with "^" between entries and "#" before
                         // each name.
                         if (modifiedFiles.length() ==  0) 
                            modifiedFiles.append("#"+f.getName());
                         else 
                             modifiedFiles.append("^#"+f.getName());
                     }
                     exitCode = -100;
                }
            }
        }
        catch(Exception e){
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
        }
        return updated;
    }
}
