/*
 * Checks a remote SFTP directory against configured rules and publishes what it finds as dynamic
 * variables named "<taskTitle>::...". run() calls sFtpMonitorTask, which fills the fields from the
 * parameter array through loadTaskData and then calls MonitorFiles. MonitorFiles logs on
 * (logonToServer), opens the sftp subsystem (setupClient) and lists and sorts the directory. It
 * then applies the directory-change, total-count, existence, size and date checks, and closes the
 * connection. The fields carry state between these calls, so loadTaskData must run before
 * MonitorFiles. A result of -100 means some rule matched and triggers taskToRun; 1 means a
 * connection or listing failure and 100 a parameter or unexpected error.
 */
package com.galbelor.engine.mods.sftp.maverick;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpFileAttributes;
import com.maverick.sftp.SftpStatusException;
import com.maverick.sftp.SftpSubsystemChannel;
import com.maverick.ssh.ChannelOpenException;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshException;
import com.maverick.ssh.SshSession;
import com.maverick.ssh2.Ssh2Session;
import com.sshtools.sftp.SftpClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

public class SFtpMonitorTask extends Thread {

	String header;
	String taskTitle;
	String taskType;
	String sourceDir;
	String fileFilter;
	String taskToRun;
	/**
	 * Collects matching names as "#name" joined by "^", e.g. "#a.txt^#b.txt"; a file that
	 * satisfies two checks is appended twice.
	 */
	String modifiedFiles = "";
	String fileLengthCrit;
	String fileDateCrit1;
	String fileDateCrit2;
	String fileTotalsCrit;
	int fileDateValue;
	int fileTotalsValue;
	/**
	 * Incremented for each regular file accepted by the filter, whether or not any check matches,
	 * and published as ::PassFileName.
	 */
	int filePassFileName=0;
	
	String profile;
	String host;
	String port;
	String username;
	String password;
	String pvtKeyFile;
	String usePvtKey;
	
	/**
	 * These defaults are replaced only by non-blank par[17] and par[18], and both are passed to
	 * SFtpFileListSorter.
	 */
	String sortOrder="VariablesTask.ASCENDING_ORDER";
	String sortType="FileListSorter.SORT_BY_NAME"; //$NON-NLS-1$
		
	File taskLogFile;
	
	SshClient  sshClient;                        // our client object
    SshSession sshSession;
    SftpClient sftpClient;                       // our ftp client
    SftpSubsystemChannel	sftpChannel;

	long sourceDate;
	/**
	 * Held in bytes: par[6] is read as kilobytes, so "5" becomes 5120.
	 */
	long fileLengthValue;
	
	boolean dirChangeCheck;
	boolean fileExistsCheck;
	boolean fileLengthCheck;
	boolean fileDateCheck;
	boolean fileTotalsCheck;
	/**
	 * Ensures ::FirstFileFound is written only by the first match, while ::FileFound keeps moving
	 * to the latest match.
	 */
	boolean firstFileEntered = false;
	
	String[] par;
	/**
	 * Public so a caller can read the result after the thread ends; run() overwrites it with the
	 * final value.
	 */
	public int exitCode=0;

	/**
	 * Calls SFtpUtilities.initMav only when SFtpUtilities.registeredLicense is false, before any
	 * connection is attempted.
	 */
	public SFtpMonitorTask(String[] par) {
		this.par = par;
        if (!SFtpUtilities.registeredLicense) {
            SFtpUtilities.initMav();
        }
	}
    public void run() {
    	exitCode = sFtpMonitorTask(par);
    }
	
	/**
	 * The check flags are reset on each call because loadTaskData only ever sets dirChangeCheck to
	 * true and never back to false.
	 */
	int sFtpMonitorTask(String[] par) {

        try {
			usePvtKey="false";
			dirChangeCheck = false;
			fileExistsCheck = false;
			fileLengthCheck = false;
			fileDateCheck = false;
			fileTotalsCheck = false;
			exitCode=0;
			    // begin Montior SFTP Task
			    
			taskType = "TaskTypes.SFTP_MONITOR"; //$NON-NLS-1$	    
			taskTitle = par[0];
			header = Messages.getString(taskType) + " - "+ taskTitle + " - ";	     //$NON-NLS-1$ //$NON-NLS-2$
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

			// 100 means a parameter could not be read, so no connection is attempted.
			if ((exitCode = loadTaskData(par)) == 100) {
				return exitCode;
			}
			
			exitCode = MonitorFiles();
	
			// Only -100, meaning at least one rule matched, starts the follow-up task, and the
			// value "All.none" disables it.
			if (exitCode == -100 && !taskToRun.equalsIgnoreCase("All.none")) { //$NON-NLS-1$
                new RunTask().runTask(taskToRun); 
			}
			
		    // end Montior SFTP Task
			return exitCode;
        } catch ( Exception e ) {
            Log.debug(e);
            return 100;
        }
	}

	/**
	 * Reads par by position: 1 directory, 2 filter, 3/4/7/11/14 "true" flags, 5/8/10/12 criterion
	 * names, 6/9/13 numbers, 15 follow-up task, 16 profile, 17/18 sort settings. A blank number
	 * leaves the field at its current value, and a short array or non-numeric number ends in the
	 * catch with 100.
	 */
	public int loadTaskData(String[] par) {

		try {
			sourceDir = GetVariables.parseVariables(par[1]);
		  	fileFilter = GetVariables.parseVariables(par[2]);
		  	
			if (par[3].equals("true")) { //$NON-NLS-1$
				fileExistsCheck = true;
			} else {
				fileExistsCheck = false;
			}				  	
			
			if (par[4].equals("true")) { //$NON-NLS-1$
				fileLengthCheck = true;
			} else {
				fileLengthCheck = false;
			}
			fileLengthCrit = par[5];
			if (par[6].length() > 0) {
				fileLengthValue = Long.parseLong(par[6]) * 1024;
			}
				
			if (par[7].equals("true")) { //$NON-NLS-1$
				fileDateCheck = true;
			} else {
				fileDateCheck = false;
			}
			fileDateCrit1 = par[8];
			if (par[9].length() > 0) {
				fileDateValue = Integer.parseInt(par[9]);
			}
			fileDateCrit2 = par[10];	
				
			if (par[11].equals("true")) { //$NON-NLS-1$
				fileTotalsCheck = true;
			} else {
				fileTotalsCheck = false;
			}
			fileTotalsCrit = par[12];
			if (par[13].length() > 0) {
				fileTotalsValue = Integer.parseInt(par[13]);
			}
			
			if (par[14].equals("true")) { //$NON-NLS-1$
				dirChangeCheck = true;
			}
			
			taskToRun = par[15];

		  	profile = GetVariables.parseVariables(par[16]);			
	
			if (par[17].length() > 0) {
				sortOrder = par[17];
			}

			if (par[18].length() > 0) {
				sortType = par[18];
			}

			return 0;
        } catch (Exception e ) {
            Log.debug(e);
            return 100;
        }

	}

	/**
	 * Every message is prefixed with the task header and written both to the general log and to
	 * this task's own log file.
	 */
	public void logResponseData(String message) {

		message = header + message;
		Log.log(Log.out, message);			
		Log.log(taskLogFile, message);			
	}

	/**
	 * Connects through SSH2Connect using the profile. A null client sets exitCode to 1, but an
	 * unauthenticated client only returns false, so the caller must set the code itself.
	 */
	public boolean logonToServer() {

		try {
			SSH2Connect con = new SSH2Connect();
			sshClient = con.connect(profile);
			if (sshClient == null) {
				exitCode = 1;
				return false;
			}
			
			if (!sshClient.isAuthenticated()) {
				return false;
			}		
			return true;

        } catch ( Exception e ) {
            Log.debug(e);
		    exitCode = 1;
		    return false;
        }
	}


	/**
	 * Opens a session channel, starts the sftp protocol on it and initializes the channel. It then
	 * logs the protocol version and the server's default directory. Finally it opens sourceDir to
	 * prove it exists and is readable. A blank sourceDir is replaced by that default directory.
	 * Any failure is logged, sets exitCode to 1 and returns false.
	 */
	public boolean setupClient() {
		try {
			sshSession = sshClient.openSessionChannel();
		    sftpClient = new SftpClient(sshClient);
		    
			// SSH2 sessions can request the "sftp" subsystem by name, while other sessions launch
			// the server program through executeCommand.
			if (sshSession instanceof Ssh2Session) {	    
			    ((Ssh2Session)sshSession).startSubsystem("sftp"); //$NON-NLS-1$
			} else {
			    sshSession.executeCommand("/usr/sbin/sftp-SERVER"); //$NON-NLS-1$
			}

			sftpChannel = new SftpSubsystemChannel(sshSession);
			sftpChannel.initialize();

			logResponseData(Messages.getString("SFtpSynchronizeTask.sftpVersionMsg") + Integer.toString(sftpChannel.getVersion())); //$NON-NLS-1$
						
			String defaultDir = sftpClient.pwd();

			logResponseData(Messages.getString("SFtpTask.defDirMsg") + defaultDir);	    //$NON-NLS-1$
			
			if (sourceDir.length() == 0) {
				sourceDir = defaultDir; 
			}
			
			// Test Dir
			logResponseData(Messages.getString("SFtpTask.verPermMsg") + sourceDir); //$NON-NLS-1$
			// Opening the directory is the access test: a missing or unreadable directory throws
			// and lands in one of the catches.
			SftpFile sftpDir = sftpChannel.openDirectory(sourceDir);
			SftpFileAttributes sfa = sftpDir.getAttributes();	    
			logResponseData(Messages.getString("SFtpTask.dirMsg") + sourceDir + Messages.getString("SFtpTask.permMsg") + sfa.getPermissionsString()); //$NON-NLS-1$ //$NON-NLS-2$
			return true;

		} catch (UnsupportedEncodingException e) {
            Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			
		} catch (SshException e) {
            Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			
		} catch (ChannelOpenException e) {
            Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			
		} catch (SftpStatusException e) {
            Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			
		} catch (Exception e) {
            Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			
		}
		
		// Reached only after one of the catches has logged the error.
		exitCode = 1;
	    return false;

	}


	/**
	 * Returns -100 when any enabled rule matches, 0 when none does and 1 on a connection or
	 * listing failure; every path closes the connection in finally.
	 */
	public int MonitorFiles() {

		int exitValue=0;
		
		try {
		    // All variables are reset first so that an early return leaves defaults rather than
		    // values from an earlier run under the same title.
		    VariableUtilities.setDynamicVariable(taskTitle + "::SourceDir", ""); //$NON-NLS-1$ //$NON-NLS-2$
		    VariableUtilities.setDynamicVariable(taskTitle + "::DirChanged", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		    VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", "No_FILE_FOUND"); //$NON-NLS-1$ //$NON-NLS-2$
			VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", "No_FILE_FOUND"); //$NON-NLS-1$ //$NON-NLS-2$
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", ""); //$NON-NLS-1$ //$NON-NLS-2$
			VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", ""); //$NON-NLS-1$ //$NON-NLS-2$
			VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", ""); //$NON-NLS-1$ //$NON-NLS-2$
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFileName", ""); //$NON-NLS-1$ //$NON-NLS-2$			
			VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", "No_FILE_FOUND"); //$NON-NLS-1$ //$NON-NLS-2$
			
			// The exit code is set here because logonToServer leaves it unchanged when
			// authentication fails.
			if (!logonToServer()) {
				exitCode = 1;
				return exitCode;
			}
			
			if (!setupClient()) {
				return exitCode;
			}
			
			String defaultDir = sftpClient.pwd();	
			
			if (sourceDir.length() == 0) {
				sourceDir = defaultDir; 
			}		
			SftpFile[] fileList = sftpClient.ls(sourceDir);
			// The sorter is constructed only for its effect on fileList; the instance is not kept.
			new SFtpFileListSorter(fileList, sortType, sortOrder);
			
		    VariableUtilities.setDynamicVariable(taskTitle + "::SourceDir", sourceDir); //$NON-NLS-1$
		    
			if (Log.isDirListingDebug()) {
				String listing = SFtpUtilities.outputRemoteDirList(fileList, sourceDir);
				logResponseData(listing);
			}		

			// A detected change returns -100 at once, so totals and per-file checks are skipped
			// and ::TotalFiles stays blank.
			if (dirChangeCheck) {
				if (SFtpUtilities.checkIfModified(fileList, sourceDir)) {
					logResponseData(Messages.getString("FtpMonitorTask.dirChangeDetectedMsg")); //$NON-NLS-1$
					VariableUtilities.setDynamicVariable(taskTitle + "::DirChanged", "true"); //$NON-NLS-1$ //$NON-NLS-2$
					return -100;
				} else {
					logResponseData(Messages.getString("FtpMonitorTask.noDirChangeDetectedMsg")); //$NON-NLS-1$
				}		
			}

			// Counts regular files only and ignores the filename filter, e.g. 3 files and 2
			// subdirectories give 3.
			int totalFiles = 0;
			
			for (int i=0; i<fileList.length; i++) {
				if (fileList[i].isFile()) {
					totalFiles++;
				}
			}
			
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(totalFiles)); //$NON-NLS-1$
			
			// The comparisons are strict: with a limit of 3, a total of exactly 3 matches neither
			// GREATER_THAN nor LESS_THAN.
			if (fileTotalsCheck) {
				if (fileTotalsCrit.equals("VariablesTask.GREATER_THAN") && totalFiles > fileTotalsValue) { //$NON-NLS-1$
					logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles)); //$NON-NLS-1$ //$NON-NLS-2$				
					exitValue = -100;
				}
				
				if (fileTotalsCrit.equals("VariablesTask.LESS_THAN") && totalFiles < fileTotalsValue) { //$NON-NLS-1$
					logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg") + " = " + Integer.toString(totalFiles)); //$NON-NLS-1$ //$NON-NLS-2$				
					exitValue = -100;
				}			
			}
			
			for (int i=0; i<fileList.length; i++) {

				String fileName = fileList[i].getFilename();		
				SftpFileAttributes fa = fileList[i].getAttributes();
				
				// The attribute holds seconds since the epoch and Date needs milliseconds, hence
				// the factor 1000.
				long modDate = (fa.getModifiedTime().longValue() * 1000);	
				long size = fa.getSize().longValue();	
				
				Date modified = new Date(modDate);
				Calendar modifiedDate = Calendar.getInstance();
				modifiedDate.setTime(modified);
				Calendar now = Calendar.getInstance();
				
				// Only regular files that pass the filter are checked, and each enabled check runs
				// independently. One file can therefore match several checks, and the ::FileFound,
				// ::FileSize and ::FileDate variables end up describing the last match.
				if (fileList[i].isFile() && FilenameFilter.accept(fileName, fileFilter)) {
				
					filePassFileName++;
				
					// With the existence check on, every accepted file counts as a match.
					if (fileExistsCheck) {
						logResponseData(Messages.getString("FtpMonitorTask.fileFndMsg") + fileName); //$NON-NLS-1$
						if  (!firstFileEntered) {
							VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", fileName); //$NON-NLS-1$
							firstFileEntered = true;
						}
						VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", fileName); //$NON-NLS-1$
						VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size)); //$NON-NLS-1$
						VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", modified.toString()); //$NON-NLS-1$
						if (modifiedFiles.length() == 0) {
							modifiedFiles = "#" + fileName; //$NON-NLS-1$
						} else {
							modifiedFiles = modifiedFiles + "^#" + fileName; //$NON-NLS-1$
						}	
						exitValue = -100;
					}		

					// With fileLengthValue 5120, a 6000-byte file matches GREATER_THAN, while a
					// file of exactly 5120 bytes matches neither rule.
					if (fileLengthCheck) {		
						if (fileLengthCrit.equals("VariablesTask.GREATER_THAN") && size > fileLengthValue) { //$NON-NLS-1$
							logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg") + fileName); //$NON-NLS-1$
							if  (!firstFileEntered) {
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", fileName); //$NON-NLS-1$
								firstFileEntered = true;
							}
							VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", fileName); //$NON-NLS-1$
							VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size)); //$NON-NLS-1$
							VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", modified.toString()); //$NON-NLS-1$						
							if (modifiedFiles.length() == 0) {
								modifiedFiles = "#" + fileName; //$NON-NLS-1$
							} else {
								modifiedFiles = modifiedFiles + "^#" + fileName; //$NON-NLS-1$
							}	
							exitValue = -100;
						}
		
						if (fileLengthCrit.equals("VariablesTask.LESS_THAN") && size < fileLengthValue) { //$NON-NLS-1$
							logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg") + fileName); //$NON-NLS-1$
							if  (!firstFileEntered) {
								VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", fileName); //$NON-NLS-1$
								firstFileEntered = true;
							}
							VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", fileName); //$NON-NLS-1$
							VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size)); //$NON-NLS-1$
							VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", modified.toString()); //$NON-NLS-1$
							if (modifiedFiles.length() == 0) {
								modifiedFiles = "#" + fileName; //$NON-NLS-1$
							} else {
								modifiedFiles = modifiedFiles + "^#" + fileName; //$NON-NLS-1$
							}	
							exitValue = -100;
						}			
					}

					if (fileDateCheck) {
						// MINUTE is the default unit when fileDateCrit2 names none of the three
						// known units.
						int calendarField = Calendar.MINUTE;
						
						if (fileDateCrit2.equals("Schedule.MINUTE")) { //$NON-NLS-1$
							calendarField = Calendar.MINUTE;
						}
						if (fileDateCrit2.equals("Schedule.HOUR")) { //$NON-NLS-1$
							calendarField = Calendar.HOUR;
						}
						if (fileDateCrit2.equals("Schedule.DAY")) { //$NON-NLS-1$
							calendarField = Calendar.DAY_OF_MONTH;
						}
												
						// Matches files modified within the last fileDateValue units. For example,
						// with 30 minutes, a file changed 10 minutes ago gives modified+30 = 20
						// minutes ahead, which is after now.
						if (fileDateCrit1.equals("VariablesTask.NEWER_THAN")) { //$NON-NLS-1$
							modifiedDate.add(calendarField, fileDateValue);
							if (modifiedDate.after(now)) {
								logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg") + fileName); //$NON-NLS-1$
								if  (!firstFileEntered) {
									VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", fileName); //$NON-NLS-1$
									firstFileEntered = true;
								}
								VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", fileName);	 //$NON-NLS-1$
								VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size)); //$NON-NLS-1$
								VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", modified.toString()); //$NON-NLS-1$
								if (modifiedFiles.length() == 0) {
									modifiedFiles = "#" + fileName; //$NON-NLS-1$
								} else {
									modifiedFiles = modifiedFiles + "^#" + fileName; //$NON-NLS-1$
								}	
								exitValue = -100;
							}
						}

						// Matches files last modified more than fileDateValue units ago. For
						// example, with 30 minutes, a file changed 45 minutes ago gives
						// modified+30 = 15 minutes ago, which is before now.
						if (fileDateCrit1.equals("VariablesTask.OLDER_THAN")) { //$NON-NLS-1$
							modifiedDate.add(calendarField, fileDateValue);
							if (modifiedDate.before(now)) {
								logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg") + fileName); //$NON-NLS-1$
								if  (!firstFileEntered) {
									VariableUtilities.setDynamicVariable(taskTitle + "::FirstFileFound", fileName); //$NON-NLS-1$
									firstFileEntered = true;
								}
								VariableUtilities.setDynamicVariable(taskTitle + "::FileFound", fileName);	 //$NON-NLS-1$
								VariableUtilities.setDynamicVariable(taskTitle + "::FileSize", Long.toString(size)); //$NON-NLS-1$
								VariableUtilities.setDynamicVariable(taskTitle + "::FileDate", modified.toString()); //$NON-NLS-1$
								if (modifiedFiles.length() == 0) {
									modifiedFiles = "#" + fileName; //$NON-NLS-1$
								} else {
									modifiedFiles = modifiedFiles + "^#" + fileName; //$NON-NLS-1$
								}	
								exitValue = -100;
							}
						}			
					}					
				}
			}

			// With no match, ::Filenames keeps its "No_FILE_FOUND" default.
			if (modifiedFiles.length() > 0) {
				VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", modifiedFiles); //$NON-NLS-1$
			}
			
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFileName", Integer.toString(filePassFileName)); //$NON-NLS-1$
			
		} catch (Exception e) {
            Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		} finally {	  	
			try {		    	
				if (sftpClient != null) 
					sftpClient.quit();
				if (sshSession != null) 
					sshSession.close();
				if (sshClient != null) 
					sshClient.disconnect();   
			} catch (SshException e) {
				Log.debug(e);
			}
		}

		return exitValue;
	}
}
