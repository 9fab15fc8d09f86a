/*
 * Watches one remote SFTP directory for a named task and runs a follow-up task when the directory
 * meets the configured criteria. The thread's run method calls sFtpMonitorTask. That method first
 * reads the positional par array through loadTaskData, then calls MonitorFiles. MonitorFiles
 * connects with logonToServer, logs permissions with setupClient, lists and checks the directory,
 * publishes the results as dynamic variables named "<taskTitle>::...", and always disconnects. The
 * result code links these steps: -100 means something was found, 0 means nothing matched, and 1 or
 * 100 mean failure.
 */
package com.galbelor.engine.mods.sftp.jscape;

import com.chilkatsoft.CkDateTime;
import com.chilkatsoft.CkSFtp;
import com.chilkatsoft.CkSFtpFile;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.ArrayVariable;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Runs as a thread; callers read the public exitCode after the thread finishes, because run cannot
 * return a value.
 */
public class SFtpMonitorTask_jscape extends Thread {

    String header;
    String taskTitle;
    String taskType;
    String sourceDir;
    String fileFilter;
    String taskToRun;
    /**
     * Accumulates matched file names as "#name" for the first entry and "^#name" for each later
     * one, for example "#a.txt^#b.txt"; modifiedFolders uses the same format for subfolders.
     */
    String modifiedFiles = "";
    String modifiedFolders = "";
    String fileLengthCrit;
    String fileDateCrit1;
    String fileDateCrit2;
    String fileTotalsCrit;
    String detailedLogging = "false";

    int fileDateValue;
    int fileTotalsValue;
    /**
     * Counts the files whose names pass fileFilter; MonitorFiles publishes the count as the
     * PassFileName variable.
     */
    int filePassFileName = 0;
    String profile;
    String host;
    String port;
    String username;
    String password;
    String pvtKeyFile;
    String usePvtKey;
    /**
     * Default sort keys, replaced by par[17] and par[18] when those are non-empty, and passed to
     * SFtpFileListSorter_jscape.
     */
    String sortOrder = "VariablesTask.ASCENDING_ORDER";
    String sortType = "FileListSorter.SORT_BY_NAME";

    File taskLogFile;
    long sourceDate;
    float fileLengthValue;

    boolean dirChangeCheck;
    boolean fileExistsCheck;
    boolean fileLengthCheck;
    boolean fileDateCheck;
    boolean fileTotalsCheck;

    /**
     * Ensures FirstFileFound is set only by the first match, whichever check produces it.
     */
    boolean firstFileEntered = false;
    String[] par;
    /**
     * Holds -100 when the monitor found something, 0 when nothing matched, 1 on connection or
     * permission failure, and 100 when the parameters could not be loaded.
     */
    public int exitCode = 0;
	private CkSFtp sftp;

    /**
     * Stores the result in the field so it is still available once the thread has ended.
     */
    public void run() {
        exitCode = sFtpMonitorTask(par);
    }

    /**
     * Only keeps the parameter array; all parsing happens later, on the monitor thread.
     */
    public SFtpMonitorTask_jscape(String[] par) {
        this.par = par;

    }

    /*********************************************************
     *
     * Runs the monitor task and, if the monitor found
     * something, starts the configured task.
     *
     **********************************************************/
    int sFtpMonitorTask(String[] par) {
        try {
        	// Clears every check flag before loading parameters; dirChangeCheck is only ever set
        	// to true in loadTaskData, so this reset is what turns it off.
        	usePvtKey = "false";
            dirChangeCheck = false;
            fileExistsCheck = false;
            fileLengthCheck = false;
            fileDateCheck = false;
            fileTotalsCheck = false;
            exitCode = 0;

            taskType = "TaskTypes.SFTP_MONITOR";
            taskTitle = par[0];

            // Every log line written through logResponseData starts with this header, so it must
            // be built before any logging happens.
            header = Messages.getString(taskType) + " - " + taskTitle + " - ";

            // get the task logfile
            taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

            // A code of 100 means a parameter could not be read or parsed; the method stops before
            // any connection is attempted.
            if ((exitCode = loadTaskData(par)) == 100) {
                return exitCode;
            }

            exitCode = MonitorFiles();

            // Only -100 starts the follow-up task; 0 and the failure codes return without running
            // anything.
            if (exitCode == -100) {
                // monitor found something to process, runs the task
                if (!taskToRun.equalsIgnoreCase("All.none") &&
                     !taskToRun.equalsIgnoreCase("none")) {
                    TaskToRun ttr = new TaskToRun();
                    ttr.monitoringTaskToRun(taskToRun, taskLogFile);
                }
            }
            return exitCode;
        } catch (Exception e) {
            Log.debug(e);
            // Any unexpected exception, including one thrown by the follow-up task, is reported as
            // code 100.
            return 100;
        }

    }

    /**********************************************************
     *
     * The following method will load the task data
     * into variables that will be used to run the task.
     *
     **********************************************************/
    public int loadTaskData(String[] par) {
        // The par array is positional: 1 is the directory, 2 the name filter, 3 to 6 the existence
        // and size checks, 7 to 10 the date check, 11 to 13 the totals check, 14 the
        // directory-change flag, 15 the task to run, 16 the connection profile, 17 and 18 the sort
        // keys, and 19 the detailed-logging flag.
        try {
            // Only the directory, filter and profile are passed through variable expansion; the
            // criteria and the task name are used exactly as given.
            sourceDir = GetVariables.parseVariables(par[1]);
            fileFilter = GetVariables.parseVariables(par[2]);
            if (par[3].equals("true")) {
                fileExistsCheck = true;
            } else {
                fileExistsCheck = false;
            }
            if (par[4].equals("true")) {
                fileLengthCheck = true;
            } else {
                fileLengthCheck = false;
            }
            fileLengthCrit = par[5];
            if (par[6].length() > 0) {
                // The value is entered in kilobytes and stored in bytes. For example, "1.5"
                // becomes 1536. An empty string leaves the previous value, which is 0 on a new
                // instance.
                fileLengthValue = Float.parseFloat(par[6]) * 1024F;
            }
            if (par[7].equals("true")) {
                fileDateCheck = true;
            } else {
                fileDateCheck = false;
            }
            fileDateCrit1 = par[8];
            if (par[9].length() > 0) {
                // An empty string keeps the existing number, 0 by default; a non-numeric string
                // throws, so the method returns 100.
                fileDateValue = Integer.parseInt(par[9]);
            }

            // Holds the time unit for fileDateValue, mapped to a Calendar field in MonitorFiles.
            fileDateCrit2 = par[10];
            if (par[11].equals("true")) {
                fileTotalsCheck = true;
            } else {
                fileTotalsCheck = false;
            }
            fileTotalsCrit = par[12];
            if (par[13].length() > 0) {
                fileTotalsValue = Integer.parseInt(par[13]);
            }

            // Only sets the flag and never clears it; sFtpMonitorTask resets it to false
            // beforehand.
            if (par[14].equals("true")) {
                dirChangeCheck = true;
            }
            // The values "none" and "All.none" are compared without regard to case in
            // sFtpMonitorTask and mean that no follow-up task runs.
            taskToRun = par[15];
            profile = GetVariables.parseVariables(par[16]);
            if (par[17].length() > 0) {
                sortOrder = par[17];
            }
            if (par[18].length() > 0) {
                sortType = par[18];
            }
            // Only the exact string "true" turns on the event listener in logonToServer.
            detailedLogging = par[19];
            return 0;
        } catch (Exception e) {
            Log.debug(e);
            // A short array throws ArrayIndexOutOfBoundsException, so fewer than 20 entries also
            // leads to code 100.
            return 100;
        }
    }

    /*****************************************************************
     *
     * Write a message to the general log and the task log file.
     *
     *****************************************************************/
    public void logResponseData(String message) {

        // Relies on header and taskLogFile, both of which are set at the start of sFtpMonitorTask.
        message = header + message;
        // output info to log file
        Log.log(Log.out, message);
        Log.log(taskLogFile, message);
    }

    /**********************************************************
     *
     * This lot is the usual routine to get logged onto the
     * server.
     *
     **********************************************************/

  public boolean logonToServer() {
        // The connection comes from SSH2Connect_jscape using the named profile; a null client or
        // any exception sets exitCode to 1 and returns false.
        try {
            // set up the connection
            SSH2Connect_jscape con = null;
            con = new SSH2Connect_jscape();
            // Both branches connect the same way; detailed logging only adds a listener that
            // writes client events to the task log, and only when the connection succeeded.
            if (detailedLogging.equals("true")) {
            	sftp = con.connect(profile, taskLogFile, header, false);
            	if (sftp != null) sftp.put_EventCallbackObject(new MySftpListener(taskLogFile, header));
            } else {
            	sftp = con.connect(profile, taskLogFile, header, false);
            }
            if (sftp!=null) {
                return true;
            } else {
                exitCode = 1;
                return false;
            }
        } catch (Exception e) {
            Log.debug(e);
            exitCode = 1;
            return false;
        }
    }

    /***********************************************************
     *
     * Logs the permissions of the source directory.
     *
     ***********************************************************/
    public boolean setupClient() {
        // Confirms the source directory is reachable by asking for its permissions; a failure
        // there sets exitCode to 1, which MonitorFiles then returns.
        try {
            logResponseData(Messages.getString("SFtpTask.verPermMsg") + sourceDir);
            logResponseData(Messages.getString("SFtpTask.dirMsg") + sourceDir + Messages.getString("SFtpTask.permMsg") + sftp.GetFilePermissions(sourceDir, false, false));
            return true;
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            exitCode = 1;
            return false;
        }
    }

    /**********************************************************
     *
     * The following method will detect whether or not
     * there is anything in the directory to monitor.
     *
     **********************************************************/
    public int MonitorFiles() {
        String filename;
        Date modified;
        long size;

        Calendar modifiedDate;
        Calendar now;

        // Stays 0 unless a check matches, and the later checks never set it back, so a single
        // match is enough to make the run return -100.
        int exitValue = 0;

        try {
            // reset the task's dynamic variables
            VariableUtilities.setDynamicVariable(taskTitle + "::SourceDir", "");
            VariableUtilities.setDynamicVariable(taskTitle + "::DirChanged", "false");
            VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", "No_FILE_FOUND");
            VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", "No_FILE_FOUND");
            VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", "");
            VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", "");
            VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", "");
            VariableUtilities.setDynamicVariable(taskTitle + "::PassFileName", "");
            VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", "No_FILE_FOUND");
            VariableUtilities.setDynamicVariable(taskTitle + "::SubfolderNames", "");

            // Returns 1 without listing the directory; the finally block still runs but finds no
            // connected client to close.
            if (!logonToServer()) {
                exitCode = 1;
                return exitCode;
            }

            if (!setupClient()) {
                return exitCode;
            }
            String listing = "";
            CkSFtpFile[] listingArrayTemp = null;
            	// The listing includes both files and subfolders; the checks below skip
            	// directories, while the change check compares both.
            	listingArrayTemp = SFtpUtilities_jscape.getRemoteDirList(sftp, sourceDir);

            int totalFiles = 0;

            // The returned instance is not kept; the loops below go through listingArrayTemp in
            // whatever order it holds after construction.
            new SFtpFileListSorter_jscape(listingArrayTemp, sortType, sortOrder);

            VariableUtilities.setDynamicVariable(taskTitle + "::SourceDir", sourceDir);

            if (Log.isDirListingDebug()) {
                listing = SFtpUtilities_jscape.outputRemoteDirList(listingArrayTemp, sourceDir);
                logResponseData(listing);
            }

            // A detected directory change returns -100 at once. The totals, existence, size and
            // date checks are then skipped, and TotalFiles and PassFileName stay empty.
            if (dirChangeCheck) {
                if (checkIfModified(listingArrayTemp, sourceDir)) {
                    logResponseData(Messages.getString("FtpMonitorTask.dirChangeDetectedMsg"));
                    VariableUtilities.setDynamicVariable(taskTitle + "::DirChanged", "true");
                    return -100;
                } else {
                    logResponseData(Messages.getString("FtpMonitorTask.noDirChangeDetectedMsg"));
                }
            }

            // Counts every file, whether or not its name passes fileFilter; subfolders are not
            // counted.
            for (int i = 0; i < listingArrayTemp.length; i++) {
                if (!listingArrayTemp[i].get_IsDirectory()) {
                    totalFiles++;
                }
            }
            VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(totalFiles));

            // The comparison is strict in both directions. For example, with a limit of 5, seven
            // files match GREATER_THAN, five files match neither, and three match LESS_THAN.
            if (fileTotalsCheck) {
                if (fileTotalsCrit.equals("VariablesTask.GREATER_THAN") && totalFiles > fileTotalsValue) {
                    logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles));
                    exitValue = -100;
                }
                if (fileTotalsCrit.equals("VariablesTask.LESS_THAN") && totalFiles < fileTotalsValue) {
                    logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles));
                    exitValue = -100;
                }
            }

            // The existence, size and date checks run separately for each file. A file that
            // matches several of them is logged and appended to modifiedFiles once per matching
            // check.
            for (int i = 0; i < listingArrayTemp.length; i++) {
              if (!listingArrayTemp[i].get_IsDirectory()) {
		               filename = listingArrayTemp[i].filename();
		               CkDateTime time = listingArrayTemp[i].GetLastModifiedDt();
		               size = listingArrayTemp[i].get_Size64();
		               // The tick count times 10 is passed to Date as milliseconds;
		               // checkIfModified and writeNewDirectoryListVariable convert the timestamp
		               // in the same way, so values stored by one run compare equal in the next.
		               long unixTime = time.GetAsDateTimeTicks(false);
		          	   long unixTimeStamp = unixTime * 10;

		          	 Date date2 = new Date(unixTimeStamp);
		             modified = date2;
		             modifiedDate = Calendar.getInstance();
		             modifiedDate.setTime(date2);
		             now = Calendar.getInstance();
                
                // Only files whose names pass fileFilter go through the checks below; the others
                // are still counted in TotalFiles.
                if (FilenameFilter.accept(filename, fileFilter)) {
                    filePassFileName++;
                    // The existence check matches every file that passes the filter, so with this
                    // check on, any matching file makes the run return -100.
                    if (fileExistsCheck) {
                        logResponseData(Messages.getString("FtpMonitorTask.fileFndMsg") + filename);
                        if (!firstFileEntered) {
                            VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", filename);
                            firstFileEntered = true;
                        }

                        VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", filename);
                        VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
                        VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", modified.toString());
                        // Uses the "#" prefix only for the first entry, so the list never starts
                        // with the "^" separator.
                        if (modifiedFiles.length() == 0) {
                            modifiedFiles = "#" + filename;
                        } else {
                            modifiedFiles += "^#" + filename;
                        }
                        
                        exitValue = -100;
                    }
                    if (fileLengthCheck) {
                        // Compares the byte size from get_Size64 against the threshold in bytes;
                        // equality never matches.
                        if (fileLengthCrit.equals("VariablesTask.GREATER_THAN") && size > fileLengthValue) {
                            logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg") + filename);
                            if (!firstFileEntered) {
                                VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", filename);
                                firstFileEntered = true;
                            }

                            VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", filename);
                            VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
                            VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", modified.toString());
                            if (modifiedFiles.length() == 0) {
                                modifiedFiles = "#" + filename;
                            } else {
                                modifiedFiles += "^#" + filename;
                            }
                            exitValue = -100;
                        }
                        if (fileLengthCrit.equals("VariablesTask.LESS_THAN") && size < fileLengthValue) {
                            logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg") + filename);
                            if (!firstFileEntered) {
                                VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", filename);
                                firstFileEntered = true;
                            }

                            VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", filename);
                            VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
                            VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", modified.toString());
                            if (modifiedFiles.length() == 0) {
                                modifiedFiles = "#" + filename;
                            } else {
                                modifiedFiles += "^#" + filename;
                            }
                            exitValue = -100;
                        }
                    }
                    // Each file gets a fresh modifiedDate, so adding the offset here does not
                    // carry over to the next file.
                    if (fileDateCheck) {
                        // Falls back to minutes when fileDateCrit2 holds none of the three known
                        // units.
                        int calendarField = Calendar.MINUTE;
                        if (fileDateCrit2.equals("Schedule.MINUTE")) {
                            calendarField = Calendar.MINUTE;
                        }
                        if (fileDateCrit2.equals("Schedule.HOUR")) {
                            calendarField = Calendar.HOUR;
                        }
                        if (fileDateCrit2.equals("Schedule.DAY")) {
                            calendarField = Calendar.DAY_OF_MONTH;
                        }
                        // A file is newer than N units when its modification time plus N lies in
                        // the future. For example, with 30 minutes, a file changed 10 minutes ago
                        // gives a time 20 minutes ahead, so it matches.
                        if (fileDateCrit1.equals("VariablesTask.NEWER_THAN")) {
                            modifiedDate.add(calendarField, fileDateValue);
                            if (modifiedDate.after(now)) {
                                logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg") + filename);
                                if (!firstFileEntered) {
                                    VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", filename);
                                    firstFileEntered = true;
                                }

                                VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", filename);
                                VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
                                VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", modified.toString());
                                if (modifiedFiles.length() == 0) {
                                    modifiedFiles = "#" + filename;
                                } else {
                                    modifiedFiles += "^#" + filename;
                                }
                                exitValue = -100;
                            }
                        }
                        // A file is older than N units when its modification time plus N has
                        // already passed. For example, with 2 days, a file changed 3 days ago
                        // gives a time one day in the past, so it matches.
                        if (fileDateCrit1.equals("VariablesTask.OLDER_THAN")) {
                            modifiedDate.add(calendarField, fileDateValue);
                            if (modifiedDate.before(now)) {
                                logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg") + filename);
                                if (!firstFileEntered) {
                                    VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", filename);
                                    firstFileEntered = true;
                                }

                                VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", filename);
                                VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size));
                                VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", modified.toString());
                                if (modifiedFiles.length() == 0) {
                                    modifiedFiles = "#" + filename;
                                } else {
                                    modifiedFiles += "^#" + filename;
                                }
                                exitValue = -100;
                            }
                        }
                    }
                }
              }
            }

            // Filenames keeps its No_FILE_FOUND marker when no check matched.
            if (modifiedFiles.length() > 0) {
                VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", modifiedFiles);
            }

           VariableUtilities.setDynamicVariable(taskTitle + "::PassFileName", Integer.toString(filePassFileName));

            // Returns 0 or -100; the finally block disconnects before the value reaches the
            // caller.
            return exitValue;
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            // Any failure during listing or checking is logged to both logs and reported as 1.
            return 1;
        } finally {
            try {
                // Runs on every exit path, including the early returns; errors during disconnect
                // are only logged, so they cannot change the return code.
                if (sftp != null && sftp.get_IsConnected()) {
                    sftp.Disconnect();
                }                
            } catch (Exception e) {
            	Log.debug(e);
            }
        }
    }

    /**
     * Compares the current listing with the one saved by the previous changed run in an array
     * variable. An entry counts as changed when it is new or its timestamp differs, and a change
     * in the total number of entries is enough on its own. This also catches deletions, because
     * the check does not look for stored names that are missing from the current listing. The
     * method returns true when anything changed, and also returns whatever it had found so far if
     * an exception interrupts it.
     */
    boolean checkIfModified(CkSFtpFile[] monitorDirListing, String sourceDir) {
        Date modified;
        boolean modified2 = false;

        try {
            boolean foundFile = false;
            int i, j;
            int count, countOld;

            // The name of the array variable depends on taskTitle, so tasks with different titles
            // keep separate saved listings.
            String arrayVariableName = "ARRAY--" + taskTitle + "--" + "directoryListing";
            String filename = null;
            String modDate = null;
            String modDateOld = null;
            String filenameOld = null;
            String objType = "file";

            ArrayVariable av = new ArrayVariable(arrayVariableName);

            count = monitorDirListing.length;
            countOld = av.getRowCount();

           long unixTime;
           long unixTimeStamp;
           CkDateTime time;
           

            // A differing count marks the directory as changed but does not stop the loop. On the
            // first run the saved listing is empty, so any non-empty directory counts as changed
            // and every entry is reported as new.
            if (count != countOld) {
                modified2 = true;
                logResponseData("Current amount of Files and SubFolders: " + Integer.toString(count) + " . Previous amount of Files and SubFolders: " + Integer.toString(countOld));
            }

            for (i = 0; i < count; i++) {
                filename = monitorDirListing[i].filename();
                time = monitorDirListing[i].GetLastModifiedDt();
                unixTime = time.GetAsDateTimeTicks(false);
                unixTimeStamp = unixTime * 10;
           	 

                modified = new Date(unixTimeStamp);
                // Produces the same string that writeNewDirectoryListVariable stored in column 2,
                // so an unchanged entry compares equal.
                modDate = Long.toString(modified.getTime());
                objType = "file";

                if (monitorDirListing[i].get_IsDirectory()) {
                    objType = "subfolder";
                }

                // Reset for each entry; it stays false when no saved row has the same name, which
                // marks the entry as new.
                foundFile = false;

                // stored rows start at 1; column 4 is the name, column 2 the timestamp
                for (j = 1; j <= countOld; j++) {
                    filenameOld = av.getValueAt(j, 4);
                    if (filename.equals(filenameOld)) {
                        foundFile = true;
                        modDateOld = av.getValueAt(j, 2);

                        // Compares the timestamps as strings, so any difference in value, in
                        // either direction, counts as a modification.
                        if (!modDate.equals(modDateOld)) {
                            modified2 = true;
                            logResponseData("Modified: " + filename + " . New Timestamp =" + new Date(Long.parseLong(modDate)).toString() + " . Old Timestamp =" + new Date(Long.parseLong(modDateOld)).toString());
                            if (monitorDirListing[i].get_IsDirectory()) {
                                if (modifiedFolders.length() == 0) {
                                    modifiedFolders = "#" + filename;
                                } else {
                                    modifiedFolders += "^#" + filename;
                                }
                            } else {
                                if (!firstFileEntered) {
                                    VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", filename);
                                    firstFileEntered = true;
                                }
                                VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", filename);
                                if (modifiedFiles.length() == 0) {
                                    modifiedFiles = "#" + filename;
                                } else {
                                    modifiedFiles += "^#" + filename;
                                }
                            }
                        }
                    }
                }
                // New files update FirstFileFound and FileFound, but new subfolders only go into
                // modifiedFolders.
                if (!foundFile) {
                    modified2 = true;
                    logResponseData("New " + objType + " found: " + filename);
                    if (monitorDirListing[i].get_IsDirectory()) {
                        if (modifiedFolders.length() == 0) {
                            modifiedFolders = "#" + filename;
                        } else {
                            modifiedFolders += "^#" + filename;
                        }
                    } else {
                        if (!firstFileEntered) {
                            VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", filename);
                            firstFileEntered = true;
                        }
                        VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", filename);
                        if (modifiedFiles.length() == 0) {
                            modifiedFiles = "#" + filename;
                        } else {
                            modifiedFiles += "^#" + filename;
                        }
                    }

                }
            }

            // The saved listing is rewritten only when something changed, so an unchanged
            // directory keeps the rows from the last changed run.
            if (modified2) {
                // store the current listing for the next run
                writeNewDirectoryListVariable(monitorDirListing, arrayVariableName);
                if (modifiedFiles.length() > 0) {
                    VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", modifiedFiles);
                }
                if (modifiedFolders.length() > 0) {
                    VariableUtilities.setDynamicVariable(taskTitle + "::SubfolderNames", modifiedFolders);
                }
            } else {
                logResponseData("No change detected in directory since last run");
            }
            return modified2;
        } catch (Exception e) {
            Log.debug(e);
            return modified2;
        }
    }

    /**
     * Replaces the saved array with one row per entry in the order type, timestamp, size and name,
     * which matches the columns that checkIfModified reads (2 for the timestamp, 4 for the name).
     */
    private void writeNewDirectoryListVariable(CkSFtpFile[] monitorDirListing, String arrayVariableName) {
        // Write the new directory listing to the variable
        ArrayVariable av = new ArrayVariable(arrayVariableName);
        // A failure to clear is logged but does not stop the method; the new rows are added
        // anyway.
        if (!av.clearArray()) {
            logResponseData("ERROR: failed to clear previously saved directly listing");
        }
        int count = monitorDirListing.length;
        for (int i = 0; i < count; i++) {
            // Stores "d" for subfolders and "f" for files; checkIfModified does not read this
            // column.
            String type = "f";
            if (monitorDirListing[i].get_IsDirectory()) {
                type = "d";
            }
            String filename = monitorDirListing[i].filename();
            String modDate;
            long unixTime;
            long unixTimeStamp;
            CkDateTime time;
            try {
            	 time = monitorDirListing[i].GetLastModifiedDt();
            	 unixTime = time.GetAsDateTimeTicks(false);
            	 unixTimeStamp = unixTime * 10;
            	 
            	 modDate = Long.toString(unixTimeStamp);
                
            } catch (Exception e) {
                // If the timestamp cannot be read, the current time is stored in its place, so
                // next run's comparison for that entry uses this value.
                modDate = Long.toString(new Date().getTime());
            }
            // Stores the size from get_Size32, whereas MonitorFiles reports the size from
            // get_Size64; checkIfModified does not read this column.
            String size = Long.toString(monitorDirListing[i].get_Size32());
            av.addRow(new String[]{type, modDate, size, filename});
        }
    }

}
