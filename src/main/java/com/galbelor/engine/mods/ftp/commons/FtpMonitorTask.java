/*
 * Watches a remote FTP directory and reports whether the configured conditions hold. The thread's
 * run method calls ftpMonitorTask, which reads the positional parameters through loadTaskData and
 * then calls MonitorFiles. MonitorFiles connects with the named profile, lists the directory, and
 * applies the checks in a fixed order: directory change, file totals, then per-file existence,
 * size and age checks. A result of -100 means a condition was met, and ftpMonitorTask then runs
 * the dependent task. Findings are published as dynamic variables prefixed with the task title,
 * and a directory snapshot is kept in an array variable between runs.
 */
package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.ArrayVariable;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpMonitorTask extends Thread {
	
    String profile;
    String header;
    String taskTitle;
    String taskType;
    String sourceDir;
    String fileFilter;
    String taskToRun;
    /**
     * Accumulates matched file names as "#name" entries joined by "^", for example
     * "#a.txt^#b.txt", and is published as ::Filenames.
     */
    String modifiedFiles ="";
    /**
     * Same "#name^#name" format as modifiedFiles, but for subfolders changed or added since the
     * last snapshot; published as ::SubfolderNames.
     */
    String modifiedFolders = "";
    String fileLengthCrit;
    String fileDateCrit1;
    String fileDateCrit2;
    String fileTotalsCrit;
    /**
     * Defaults used when parameter 17 or 18 is empty; both are passed to FtpFileListSorter
     * together with the listing.
     */
    String sortOrder = "VariablesTask.ASCENDING_ORDER";
	String sortType = "FileListSorter.SORT_BY_NAME";
    int errorFlag;
    int inputFlag;
    int fileDateValue;
	int fileTotalsValue;
    /**
     * Counts every file whose name passes the filter, whether or not a criterion matched;
     * published as ::PassFileName.
     */
    int filePassFileName = 0;
	File taskLogFile;
    long sourceDate;
	/**
	 * Threshold in bytes, already multiplied by 1024 from the configured value.
	 */
	float fileLengthValue;
 	boolean dirChangeCheck;
    boolean fileExistsCheck;
    boolean fileLengthCheck;
	boolean fileDateCheck;
    boolean fileTotalsCheck;
    /**
     * Ensures ::FirstFileFound is written once, by whichever check reports a file first, while
     * ::FileFound keeps being overwritten with the latest one.
     */
    boolean firstFileEntered = false;
    /**
     * Positional parameters kept from the constructor until run passes them to ftpMonitorTask.
     */
    String[] par;
    /**
     * Properties file used only by checkIfModifiedOld to hold one concatenated listing per
     * directory.
     */
    final String propFile = Paths.SETTINGS_FOLDER + File.separator + "remMonitors.jsd";
    FTPClient ftp;
    /**
     * Holds the outcome set inside ftpMonitorTask; run discards that method's return value, so
     * callers of the thread read this field.
     */
    public int exitCode = 0;
    
	@Override
	public void run(){	
    	ftpMonitorTask(par);
    }
	
    public FtpMonitorTask(String[] parameters) {
        par = parameters;
    }

/**
 * Returns 100 when parameters fail to load or an exception escapes, otherwise the code from
 * MonitorFiles: -100 when a condition matched, 0 when none did, 1 on a monitoring error, 4 when
 * the directory cannot be entered, or the connector's own code when the connection fails.
 */
int ftpMonitorTask(String[] par){
    
	try{
		// Flags are cleared first because loadTaskData only ever sets them to true, so a reused
		// instance would otherwise keep the previous run's checks.
		dirChangeCheck = false;
		fileExistsCheck = false;
		fileLengthCheck = false;
		fileDateCheck = false;
		fileTotalsCheck = false;
		modifiedFiles = "";
		errorFlag = 0;
		inputFlag = 0;
		exitCode = 0;
		
		taskType = Messages.getString("TaskTypes.FTP_MONITOR");

		//  Task Parameters
		taskTitle = par[0];
		
		// Prefix that logResponseData puts on every console and task-log line.
		header = taskType + " - " + taskTitle + " - ";		
		
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
	
		exitCode = loadTaskData(par);
		
		// 100 from loadTaskData means a parameter was missing or unparsable, so nothing is
		// monitored.
		if (exitCode == 100){
	 		return exitCode;
	 	}
		
		exitCode = MonitorFiles();
		
		// Run dependent task (On New Resource) if criteria is met
		if (exitCode == -100){
			// Either "none" spelling means no dependent task is configured; the comparison ignores
			// case.
			if (!taskToRun.equalsIgnoreCase("All.none") && !taskToRun.equalsIgnoreCase("none")){
				TaskToRun objTaskToRun = new TaskToRun();
				objTaskToRun.monitoringTaskToRun(taskToRun, taskLogFile);										      
			}
		}
		
	}catch(Exception ex){
		errorFlag = 1;
		Log.debug(ex);
		return 100;
	}
	return exitCode;
}

/**
 * Reads parameters 1 to 18 by fixed position; any missing index or bad number ends in the catch
 * and returns 100, leaving the fields set so far in place.
 */
public int loadTaskData(String[] par){

	try{
		// Task Data - File Monitor
		sourceDir = GetVariables.parseVariables(par[1]);
		fileFilter = GetVariables.parseVariables(par[2]);
		
		// Only the exact string "true" enables a check; "TRUE" or "yes" leave it off.
		if (par[3].equals("true")) fileExistsCheck = true;
		
		if (par[4].equals("true")) fileLengthCheck = true;
		fileLengthCrit = par[5];
		// The value is taken as kilobytes, so "1.5" becomes 1536 bytes for comparison with the
		// file size; an empty string keeps the previous value.
		if (par[6].length() > 0) fileLengthValue = Float.parseFloat(par[6])*1024;
		
		if (par[7].equals("true")) fileDateCheck = true;
		fileDateCrit1 = par[8];
		// The number of units added to the file timestamp; the unit itself comes from parameter
		// 10.
		if (par[9].length() > 0) fileDateValue = Integer.parseInt(par[9]);
		fileDateCrit2 = par[10];
		
		if (par[11].equals("true")) fileTotalsCheck = true;
		fileTotalsCrit = par[12];
		if (par[13].length() > 0) fileTotalsValue = Integer.parseInt(par[13]);		
		
		if (par[14].equals("true")) dirChangeCheck = true;

 		taskToRun = par[15];	
 		
 		// Connection Profile
 		profile = GetVariables.parseVariables(par[16]);
		
		//FileListSorter
		if (par[17].length() > 0) sortOrder = par[17];
		// Empty sort parameters keep the field defaults.
		if (par[18].length() > 0) sortType = par[18];
		
		
	}catch(Exception ex){
		errorFlag = 1;
		Log.debug(ex);
		return 100;
	}
	
	return 0;
}


/**
 * Sets inputFlag to mark that output was produced, then writes the prefixed line to both the
 * console and this task's log file.
 */
void logResponseData(String Result){
    	
	inputFlag = 1;
	Result = header + Result;
	
	// Display task data in console View
	Log.log(Log.out,Result);
	
	// Log task data to file
 	Log.log(taskLogFile,Result);
    
}

// ============================= MonitorFiles ==============================
int MonitorFiles(){

	int exitValue = 0;
	int totalFiles = 0;
	int i;
	
	try{
		
		// FolderPath keeps the configured path, while every other result variable is reset below
		// so values from an earlier run cannot leak into this one.
		VariableUtilities.setDynamicVariable(taskTitle+"::FolderPath",sourceDir);
		
		VariableUtilities.setDynamicVariable(taskTitle+"::SourceDir","");
		VariableUtilities.setDynamicVariable(taskTitle+"::DirChanged","false");
		VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound","No_FILE_FOUND");
		VariableUtilities.setDynamicVariable(taskTitle+"::FileFound","No_FILE_FOUND");		
		VariableUtilities.setDynamicVariable(taskTitle+"::TotalFiles","");
		VariableUtilities.setDynamicVariable(taskTitle+"::FileSize","");
		VariableUtilities.setDynamicVariable(taskTitle+"::FileDate","");
		VariableUtilities.setDynamicVariable(taskTitle+"::PassFileName","");
		VariableUtilities.setDynamicVariable(taskTitle+"::Filenames","No_FILE_FOUND");
		VariableUtilities.setDynamicVariable(taskTitle+"::SubfolderNames","No_FOLDER_CHANGE_FOUND");
		
		FtpConnect objConnectFtp = new FtpConnect();
		// A null client means the connection failed; the connector's messages are logged and its
		// code is returned unchanged.
		ftp = objConnectFtp.connect(profile, taskLogFile);
		
		if(ftp==null){
			logResponseData(objConnectFtp.getMessages().toString());
			return objConnectFtp.getCode();
		}
		
        // An empty source directory means the listing uses the server's login directory.
        if (sourceDir.length()>0) {			
			ftp.changeWorkingDirectory(sourceDir);
			logResponseData(ftp.getReplyString());
			// On a non-positive reply the session is closed at once, so the finally block finds it
			// disconnected and skips its own logout.
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				ftp.logout();
				ftp.disconnect();	
				exitCode = 4;	
				return exitCode;
			}
        }
		
		FtpUtilities objFtpUtilities = new FtpUtilities();
		// The server's resolved working directory replaces the configured path and is what gets
		// listed and shown in the debug listing.
		sourceDir = objFtpUtilities.getWorkingDirectory(ftp);

		Properties xProperties = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH,null);
        // A profile without a "_listStyle" entry yields null here, and trim then throws, which the
        // catch turns into exit code 1.
        String listStyle = xProperties.getProperty(new StringBuilder().append(profile).append("_listStyle").toString());
        listStyle=listStyle.trim();

        FtpDirectoryListParser dparser = new FtpDirectoryListParser(ftp, sourceDir, listStyle);
        FTPFile[] fileList = dparser.getFileList();
          
        // Sort file list by the configured sort type and order
        FtpFileListSorter listSorter = new FtpFileListSorter(fileList,sortType,sortOrder);        

        if (Log.isDirListingDebug() ) {//...if debugging is enabled in "Preferences>Logging"
            outputRemoteDirList(fileList, sourceDir);   //...display a dir listing in the Log Detail Console window
        }

        // The directory-change check runs first and returns -100 on its own, skipping the totals
        // and per-file checks for this run.
        if (dirChangeCheck){
		    if (checkIfModified(fileList, sourceDir)){
                logResponseData(Messages.getString("FtpMonitorTask.dirChangeDetectedMsg"));
		    	VariableUtilities.setDynamicVariable(taskTitle+"::DirChanged","true");
		    	return -100;
		    }
		    else {
		    	logResponseData(Messages.getString("FtpMonitorTask.noDirChangeDetectedMsg"));
		    }
		}
		
		if (fileTotalsCheck){
	        // Only plain files are counted; subfolders and links do not add to the total.
	        for (i = 0; i < fileList.length; i++){
	        	if (fileList[i].isFile()) totalFiles++;
	        }
	        VariableUtilities.setDynamicVariable(taskTitle+"::TotalFiles",Integer.toString(totalFiles));
			// With fileTotalsValue 10, GREATER_THAN fires at 11 files and LESS_THAN at 9; exactly
			// 10 matches neither.
			if ((fileTotalsCrit.equals("VariablesTask.GREATER_THAN")) && (totalFiles > fileTotalsValue)){
		    	logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg")+" = "+Integer.toString(totalFiles));
		    	return -100;
			}
			if ((fileTotalsCrit.equals("VariablesTask.LESS_THAN")) && (totalFiles < fileTotalsValue)){
		    	logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg")+" = "+Integer.toString(totalFiles));
		    	return -100;
			}
		}
		// Each criterion is tested on its own, so a file matching several criteria is logged and
		// appended to modifiedFiles once per match.
		for (i = 0; i < fileList.length; i++){
			String fileName = fileList[i].getName();
			long size = fileList[i].getSize();
			Date timestamp = fileList[i].getTimestamp().getTime();
			Calendar cal = Calendar.getInstance();
			cal.setTime(timestamp);
			Calendar calNow = Calendar.getInstance();
			if (fileList[i].isFile()){
				// Only plain files whose names pass the filter are counted and checked.
				if (FilenameFilter.accept(fileName,fileFilter)){
					filePassFileName++;
					// The existence check matches every filtered file, so with it enabled any
					// matching file yields -100.
					if (fileExistsCheck){
						logResponseData(Messages.getString("FtpMonitorTask.fileFndMsg")+fileName);
						if (firstFileEntered == false){
							VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound",fileName);	
							firstFileEntered = true;
						}
						VariableUtilities.setDynamicVariable(taskTitle+"::FileFound",fileName);	
						VariableUtilities.setDynamicVariable(taskTitle+"::FileSize",Long.toString(size));
						VariableUtilities.setDynamicVariable(taskTitle+"::FileDate",timestamp.toString());	
						if (modifiedFiles.length() == 0){
							modifiedFiles = "#"+fileName;
						}
						else{
							modifiedFiles = modifiedFiles + "^#"+fileName;
						}							
						exitValue = -100;												
					}
					if (fileLengthCheck){						
						// The size from the listing is in bytes; with a 2 KB threshold, a
						// 3000-byte file passes GREATER_THAN and a 1000-byte file passes
						// LESS_THAN.
						if ((fileLengthCrit.equals("VariablesTask.GREATER_THAN"))&&(size > fileLengthValue)){
	                        logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg")+fileName);
	                        if (firstFileEntered == false){
								VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound",fileName);
								firstFileEntered = true;
							}
	                        VariableUtilities.setDynamicVariable(taskTitle+"::FileFound",fileName);	
							VariableUtilities.setDynamicVariable(taskTitle+"::FileSize",Long.toString(size));
							VariableUtilities.setDynamicVariable(taskTitle+"::FileDate",timestamp.toString());	
							if (modifiedFiles.length() == 0){
								modifiedFiles = "#"+fileName;
							}
							else{
								modifiedFiles = modifiedFiles + "^#"+fileName;
							}							
							exitValue = -100;
						}
						if ((fileLengthCrit.equals("VariablesTask.LESS_THAN"))&&(size < fileLengthValue)){
	                        logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg")+fileName);
	                        if (firstFileEntered == false){
	                        	VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound",fileName);
	                        	firstFileEntered = true;
	                        }
							VariableUtilities.setDynamicVariable(taskTitle+"::FileFound",fileName);
							VariableUtilities.setDynamicVariable(taskTitle+"::FileSize",Long.toString(size));
							VariableUtilities.setDynamicVariable(taskTitle+"::FileDate",timestamp.toString());	
							if (modifiedFiles.length() == 0){
								modifiedFiles = "#"+fileName;
							}
							else{
								modifiedFiles = modifiedFiles + "^#"+fileName;
							}	
	                        exitValue = -100;
						}
					}					
					if (fileDateCheck){
						// An unknown unit string falls back to minutes.
						int calInterval = Calendar.MINUTE;
						if (fileDateCrit2.equals("Schedule.MINUTE")) calInterval = Calendar.MINUTE;
						if (fileDateCrit2.equals("Schedule.HOUR")) calInterval = Calendar.HOUR;
						if (fileDateCrit2.equals("Schedule.DAY")) calInterval = Calendar.DAY_OF_MONTH;

						// With 30 minutes, a file stamped 10:00 becomes 10:30; if the time is now
						// 10:20 that is after now, so the file counts as newer than 30 minutes.
						if (fileDateCrit1.equals("VariablesTask.NEWER_THAN")){
							cal.add(calInterval,fileDateValue);
							if (cal.after(calNow)){
	                            logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg")+fileName);
	                            if (firstFileEntered == false){
									VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound",fileName);	
									firstFileEntered = true;
								}
	                            VariableUtilities.setDynamicVariable(taskTitle+"::FileFound",fileName);
	    						VariableUtilities.setDynamicVariable(taskTitle+"::FileSize",Long.toString(size));
	    						VariableUtilities.setDynamicVariable(taskTitle+"::FileDate",timestamp.toString());	
								if (modifiedFiles.length() == 0){
									modifiedFiles = "#"+fileName;
								}
								else{
									modifiedFiles = modifiedFiles + "^#"+fileName;
								}	
	                            exitValue = -100;
							}
						}
						// Same shift as the newer-than test, but the file matches only when
						// timestamp plus the interval is still before now, that is, it is older
						// than the interval.
						if (fileDateCrit1.equals("VariablesTask.OLDER_THAN")){
	                        cal.add(calInterval,fileDateValue);
							if (cal.before(calNow)){
	                            logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg")+fileName);
	                            if (firstFileEntered == false){
									VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound",fileName);	
									firstFileEntered = true;
								}
	                            VariableUtilities.setDynamicVariable(taskTitle+"::FileFound",fileName);
	    						VariableUtilities.setDynamicVariable(taskTitle+"::FileSize",Long.toString(size));
	    						VariableUtilities.setDynamicVariable(taskTitle+"::FileDate",timestamp.toString());	
								if (modifiedFiles.length() == 0){
									modifiedFiles = "#"+fileName;
								}
								else{
									modifiedFiles = modifiedFiles + "^#"+fileName;
								}	
	                            exitValue = -100;
							}
						}						
					}
				}
			}
		}			
		// ::Filenames keeps its "No_FILE_FOUND" reset value unless something matched.
		if (modifiedFiles.length() > 0){
			VariableUtilities.setDynamicVariable(taskTitle+"::Filenames",modifiedFiles);
		}
		VariableUtilities.setDynamicVariable(taskTitle+"::PassFileName",Integer.toString(filePassFileName));
		return exitValue;	
		

	} catch(Exception ex) {
		errorFlag = 1;
		Log.debug(ex);
		logResponseData(ex.getLocalizedMessage());
		return 1;
	}finally{		
		// Runs on every return path, including the early -100 returns; errors while logging out
		// are ignored because the result is already decided.
		if (ftp!=null){
			if (ftp.isConnected()) {
				try {
					ftp.logout();
					ftp.disconnect();
				} catch (IOException e) {
                }
			}	
		}				
	}	
	
}	
	
// ============================= checkIfModified ==============================
boolean checkIfModified(FTPFile[] fileList,String sourceDir){
	boolean modified = false; 
	try{
		// The snapshot name depends on the task title only, so renaming a task starts with an
		// empty snapshot, and the first run then reports every entry as new.
		String arrayVariableName = "ARRAY--" + taskTitle +"--"+ "directoryListing";
		ArrayVariable av = new ArrayVariable(arrayVariableName);
		
		int countOld;
		
		// Current amount of files and folders
		int count = fileList.length;	
		countOld = av.getRowCount();
		// A count change is enough to report a change, which is how removed entries show up, since
		// the loop below only walks current entries.
		if (count != countOld){
			modified = true;
			logResponseData("Current amount of Files and SubFolders: " + Integer.toString(count) + " . " + "Previous amount of Files and SubFolders: " + Integer.toString(countOld));
		}
		for (int i=0; i<count ; i++) {
			String filename = fileList[i].getName();
			// Timestamps are compared as millisecond strings, exactly as
			// writeNewDirectoryListVariable stores them.
			String modDate = Long.toString(fileList[i].getTimestamp().getTime().getTime());
			String objType ="file";
			if (fileList[i].isDirectory()) objType = "subfolder";
			if (fileList[i].isSymbolicLink()) objType = "link";
			boolean fileFound = false;
			// Snapshot rows and columns are 1-based here: column 4 holds the name and column 2 the
			// timestamp, matching the {type, modDate, size, filename} rows written below.
			for (int j=1; j<=countOld; j++){
				String filenameOld = av.getValueAt(j, 4);
				if (filename.equals(filenameOld)){
					fileFound = true;
					String modDateOld = av.getValueAt(j, 2);
					if (!modDate.equals(modDateOld)){
						modified = true;
						logResponseData("Modified: " + filename +" . " + "New Timestamp =" + new Date(Long.parseLong(modDate)).toString() +" . "+ "Old Timestamp =" + new Date(Long.parseLong(modDateOld)).toString());
						// Changed subfolders go only to modifiedFolders, while changed files also
						// update ::FirstFileFound and ::FileFound.
						if (fileList[i].isDirectory()){
							if (modifiedFolders.length() == 0){
							       modifiedFolders = "#"+filename;
							}
							else{
							       modifiedFolders = modifiedFolders + "^#"+filename;
							}							
						}
						else{
							if (firstFileEntered == false){
								VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound",filename);	
								firstFileEntered = true;
							}
							VariableUtilities.setDynamicVariable(taskTitle+"::FileFound",filename);
							if (modifiedFiles.length() == 0){
							       modifiedFiles = "#"+filename;
							}
							else{
							       modifiedFiles = modifiedFiles + "^#"+filename;
							}		
						}
					}
				}
			}
			// A name absent from the snapshot counts as new; a file of the same name whose size
			// changed while its timestamp stayed the same is not reported.
			if (fileFound == false){
				modified = true;
				logResponseData("New " + objType + " found: " + filename);
				if (fileList[i].isDirectory()){
					if (modifiedFolders.length() == 0){
					       modifiedFolders = "#"+filename;
					}
					else{
					       modifiedFolders = modifiedFolders + "^#"+filename;
					}	
				}
				else{
					if (firstFileEntered == false){
						VariableUtilities.setDynamicVariable(taskTitle+"::FirstFileFound",filename);	
						firstFileEntered = true;
					}
					VariableUtilities.setDynamicVariable(taskTitle+"::FileFound",filename);
					if (modifiedFiles.length() == 0){
					       modifiedFiles = "#"+filename;
					}
					else{
					       modifiedFiles = modifiedFiles + "^#"+filename;
					}
				}
			}
		}
		// The snapshot is replaced only after a change, so an unchanged directory keeps the stored
		// listing as it is.
		if (modified){
			writeNewDirectoryListVariable(fileList, arrayVariableName);
			if (modifiedFiles.length() > 0){
				VariableUtilities.setDynamicVariable(taskTitle+"::Filenames",modifiedFiles);
			}
			if (modifiedFolders.length() > 0){
				VariableUtilities.setDynamicVariable(taskTitle+"::SubfolderNames",modifiedFolders);
			}
		}
		else {
			logResponseData("No change detected in directory since last run");
		}
	} catch(Exception ex) {
			Log.debug(ex);
	}
	return modified;
}

/**
 * Replaces the stored snapshot with one row per entry; if clearing fails the error is logged and
 * the rows are still added.
 */
private void writeNewDirectoryListVariable( FTPFile[] fileList, String arrayVariableName) {
	ArrayVariable av = new ArrayVariable(arrayVariableName);
	boolean clearedOk = av.clearArray();
	if (!clearedOk){
		logResponseData("ERROR: failed to clear previously saved directly listing");
	}
	// Current amount of files and folders
	int count = fileList.length;		
	for (int i=0; i<count ; i++) {
		// A directory is stored as "d" even when it is also a link; "l" applies only to
		// non-directory links.
		String type ="f";
		if (fileList[i].isDirectory()) type = "d";
		else if (fileList[i].isSymbolicLink()) type = "l";
		String filename = fileList[i].getName();
		String modDate = Long.toString(fileList[i].getTimestamp().getTime().getTime());
		String size = Long.toString(fileList[i].getSize());
		// Column order matters: checkIfModified reads the timestamp from column 2 and the name
		// from column 4.
		String[] arr = {type,modDate,size,filename};
		av.addRow(arr);
	}
}



// ============================= checkIfModifiedOld ==============================
boolean checkIfModifiedOld(FTPFile[] fileList,String sourceDir){
	boolean modified = false; 
	try{
		// Slashes are removed to form the key, so "/pub/in" is stored as "pubin"; "/a/bc" and
		// "/ab/c" therefore share a key.
		String key = UtilityMethods.replaceString(sourceDir,"/","");
		String value = "";
		for (int i=0; i<fileList.length ; i++) {
			long modDate = fileList[i].getTimestamp().getTime().getTime();
			value  = value  + fileList[i].getName() + Long.toString(fileList[i].getSize()) + Long.toString(modDate);
		}
		Properties prop = UtilityMethods.loadProperties(propFile,null);
		String s = (String) prop.get(key);
		if (s != null && (value.equals(s))) modified = false;
		// Absent or different stored value means modified, and the second test overrides the first
		// whenever they disagree.
		if (s == null || !(value.equals(s))) modified = true;
		prop.put(key,value);
		// The current value is saved even when nothing changed, so the next call compares against
		// this run.
		UtilityMethods.saveProperties(prop,propFile,"Remote Dir Monitor");
	} catch(Exception ex) { 
			Log.debug(ex);
	}
	return modified;
}

// ===========================  outputRemoteDirList() ==============================================
/*
  Displays a maximum of 50 entries from a remote directory (not recursive)
*/
void outputRemoteDirList(FTPFile[] fileList, String remoteDir) {

	try {
		   int displayListings=0;
		   String listing = "";
           String line = "";
           String dateString = "";
           Date date;
           DateFormat df = DateFormat.getDateTimeInstance();

           // Caps the listing at 50 entries and uses a header that says so; larger directories are
           // not shown in full.
           if (fileList.length > 50) {
              listing = Messages.getString("FtpTask.list50Msg") + remoteDir;

			  displayListings = 50;
           }
           else {
              listing = Messages.getString("FtpTask.dirListMsg") + remoteDir;
              displayListings = fileList.length;
           }

           // An empty directory logs a single "no files" line instead of an empty listing.
           if (displayListings == 0) {
            
              logResponseData(Messages.getString("FtpTask.noFilesMsg") + remoteDir);
              return;
           }

           for (int i=0; i<displayListings;i++) {

               date = fileList[i].getTimestamp().getTime();
               dateString = df.format(date);
               line = dateString + "         " + fileList[i].getName();   // filename
			   if (fileList[i].isDirectory()) line = line + "   [DIR]";
               // Entries are joined with the platform's line separator from Paths so the listing
               // is written as one log entry.
               listing = listing + Paths.line + line; 
           }

           logResponseData(listing);

	} catch(Exception ex) { Log.debug(ex);
	}
}

}
