/*
 * Runs as a thread that logs into an SFTP server through a named connection profile, lists one
 * remote directory and tests its files against configured criteria: a filename match, size,
 * modification age, file count, or a change in the directory. run calls sFtpMonitorTask, which
 * parses the parameter array in loadTaskData and then calls MonitorFiles; MonitorFiles uses
 * logonToServer and setupClient to build the connection objects held in fields, and closes them in
 * its finally block. Results are published as dynamic variables whose names start with the task
 * title. A result of -100 means some criterion matched, and sFtpMonitorTask then launches the
 * follow-up task; 0 means no match, 1 a connection or listing failure, and 100 a failure while
 * loading parameters.
 */
package com.galbelor.engine.mods.sftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.mods.sftp.maverick.SFtpUtilities;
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

/**
 * This task will monitor a folder on a remote sftp server.
 * When a file is found that matches the selection criteria 
 * a user defined task can be launched.
 * 
 * The User defined criteria allow the determination of;
 * 1) If the folder that is being monitored has changed.
 * 2) If a new file was placed in the folder.
 * 3) If there's a change in time or date for the filename selected.
 * 4) If the file is within a specific size range.
 * 5) If too many or too few files are in the directory.
 */
public class SFtpMonitorTask 
	extends Thread
{	
//	Task Variables
	String header;
	String taskTitle;
	String taskType;
	String sourceDir;
	String fileFilter;
	String taskToRun;
	/**
	 * Collects matching names as "#name" joined by "^#", for example "#a.txt^#b.txt". It starts
	 * empty when the object is created, and sFtpMonitorTask does not clear it.
	 */
	String modifiedFiles = "";
	/**
	 * The criteria strings are compared against message keys such as "VariablesTask.GREATER_THAN"
	 * and "Schedule.HOUR".
	 */
	String fileLengthCrit;
	String fileDateCrit1;
	String fileDateCrit2;
	String fileTotalsCrit;

//	Integer variables
	int	fileDateValue;
	int	fileTotalsValue;
	/**
	 * Counts the files that pass the filename filter, whether or not any criterion matched them.
	 */
	int	filePassFileName = 0;
	
//	Profiler Variables
	String profile;
	String host;
	String port;
	String username;
	String password;
	String pvtKeyFile;
	String usePvtKey;

	/**
	 * These are the default sort keys; a non-empty par[17] or par[18] replaces them.
	 */
	String sortOrder = "VariablesTask.ASCENDING_ORDER";
	String sortType = "FileListSorter.SORT_BY_NAME";
	
	/**
	 * The per-task log is a file under TASKLOGS_FOLDER named after the task title.
	 */
	File taskLogFile;
	
	/**
	 * logonToServer and setupClient set these connection objects, and the finally block of
	 * MonitorFiles closes them.
	 */
	SshClient sshClient;
	SshSession sshSession;
	SftpClient sftpClient;
	SftpSubsystemChannel sftpChannel;

//	Long variables
	long sourceDate;
	/**
	 * Held in bytes: loadTaskData multiplies par[6] by 1024.
	 */
	long fileLengthValue;

//	Boolean variables
	boolean dirChangeCheck;
	boolean fileExistsCheck;
	boolean fileLengthCheck;
	boolean fileDateCheck;
	boolean fileTotalsCheck;
	/**
	 * Ensures that FirstFileFound is written only by the first match in list order.
	 */
	boolean firstFileEntered = false;
	
	String[] par;
	
	/**
	 * Several methods write this shared result code: run, sFtpMonitorTask, logonToServer,
	 * setupClient and MonitorFiles.
	 */
	public int exitCode = 0;
	
	@Override
	public void run()
	{
		// The result is stored in the public field, so it can be read once the thread has
		// finished.
		exitCode = sFtpMonitorTask(par);
	}
//	********************************************************************************
	public
	SFtpMonitorTask(String[] par)
	{
		this.par = par;
		
		// Adds the SSH library license whenever SFtpUtilities reports that none is registered.
		if (SFtpUtilities.registeredLicense == false)
		{
			SFtpUtilities.addMavSSHLicense();
		}
	}
//	********************************************************************************
	int
	sFtpMonitorTask(String[] par)
	{
		try
		{
			usePvtKey = "false";
			// These resets matter for dirChangeCheck in particular, because loadTaskData only ever
			// sets it to true.
			dirChangeCheck = false;
			fileExistsCheck = false;
			fileLengthCheck = false;
			fileDateCheck = false;
			fileTotalsCheck = false;
			exitCode = 0;
			
			// taskType is a message key, used to look up the localized task name for the log
			// header.
			taskType = "TaskTypes.SFTP_MONITOR";
			
			taskTitle = par[0];
			
			header = Messages.getString(taskType) +" - " +taskTitle +" - ";
			
			taskLogFile = new File(Paths.TASKLOGS_FOLDER +File.separator +taskTitle);
			
			// loadTaskData returns either 0 or 100; on 100 the task ends without connecting.
			exitCode = loadTaskData(par);
			
			if (exitCode == 100)
			{
				return exitCode;
			}
			
			exitCode = MonitorFiles();
			
			// The follow-up task runs only when MonitorFiles returned -100 and the task name is
			// not "All.none" (compared case-insensitively).
			if (exitCode == -100 && !taskToRun.equalsIgnoreCase("All.none"))
			{

				new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
			}
			
			return exitCode;
		}
		catch (Exception e)
		{

			Log.debug(e);
		}
		// An exception anywhere in this sequence, including a missing par[0], gives 100.
		return 100;
	}
//	********************************************************************************
	public int
	loadTaskData(String[] par)
	{
		try
		{
			// Only the source directory, the filter and the profile go through variable
			// substitution; the flags count as set only when they are exactly "true".
			sourceDir = GetVariables.parseVariables(par[1]);
			
			fileFilter = GetVariables.parseVariables(par[2]);
			
			if (par[3].equals("true"))
			{
				fileExistsCheck = true;
			}
			else
			{
				fileExistsCheck = false;
			}
			
			if (par[4].equals("true"))
			{
				fileLengthCheck = true;
			}
			else
			{
				fileLengthCheck = false;
			}
			
			fileLengthCrit = par[5];
			
			// An empty par[6] leaves the previous value in place (0 on first use). Example: "10"
			// gives 10 × 1024 = 10240 bytes.
			if (par[6].length() > 0)
			{
				fileLengthValue = Long.parseLong(par[6]);

//				Convert this value to bytes
				fileLengthValue = fileLengthValue *1024;
			}
			
			if (par[7].equals("true"))
			{
				fileDateCheck = true;
			}
			else
			{
				fileDateCheck = false;
			}
			
			fileDateCrit1 = par[8];

			if (par[9].length() > 0)
			{
				// Non-numeric text throws NumberFormatException, which the catch below turns into
				// 100.
				fileDateValue = Integer.parseInt(par[9]);
			}
			
			fileDateCrit2 = par[10];

			if (par[11].equals("true"))
			{
				fileTotalsCheck = true;
			}
			else
			{
				fileTotalsCheck = false;
			}
		
			fileTotalsCrit = par[12];

			if (par[13].length() > 0)
			{
				fileTotalsValue = Integer.parseInt(par[13]);
			}
		
			// There is no else branch; a "false" here relies on the reset done in sFtpMonitorTask.
			if (par[14].equals("true"))
			{
				dirChangeCheck = true;
			}
			
			// The follow-up task name is stored as given, without variable substitution.
			taskToRun = par[15];
			
			profile = GetVariables.parseVariables(par[16]);
			
			if (par[17].length() > 0)
			{
				sortOrder = par[17];
			}
			
			if (par[18].length() > 0)
			{
				sortType = par[18];
			}
			
			return 0;
		}
		catch (Exception e)
		{

			Log.debug(e);
		}
		// A missing array element or a bad number lands here and returns 100.
		return 100;
	}
//	********************************************************************************
	public void
	logResponseData(String message)
	{
		
		// Each message is prefixed with the header and written to both the general log and the
		// task's log file.
		message = header +message; 
		
		Log.log(Log.out, message);
		
		Log.log(taskLogFile, message);
	}
//	********************************************************************************
	public boolean
	logonToServer()
	{
		try
		{
			
			SSH2Connect connector = new SSH2Connect();
	
			// The profile supplies the connection settings; a null client means the connection
			// failed and sets exitCode to 1.
			sshClient = connector.connect(profile);
			
			if (sshClient == null)
			{
				exitCode = 1;
				return false;
			}
			// An unauthenticated client returns false without touching exitCode; MonitorFiles then
			// sets it to 1.
			if (sshClient.isAuthenticated() == true)
			{
				return true;
			}
			else
			{
				return false;	
			}
		}
		catch (Exception e)
		{

			Log.debug(e);
			exitCode = 1;
			return false;
		}
	}
//	********************************************************************************
	public boolean
	setupClient()
	{
		try
		{
	        // The session channel and the SftpClient both sit on the same SshClient; the channel
	        // is used only for the version and permission checks, while the listing uses
	        // sftpClient.
	        sshSession = sshClient.openSessionChannel();
	  
	        sftpClient = new SftpClient(sshClient);
		        
	        // SSH2 sessions start the "sftp" subsystem; any other session runs the server program
	        // path as a command.
	        if (sshSession instanceof Ssh2Session)
	        {
	        	((Ssh2Session)sshSession).startSubsystem("sftp");
	        }
	        else
	        {
	       		sshSession.executeCommand("/usr/sbin/sftp-SERVER");
	        }
	        	        
	        sftpChannel = new SftpSubsystemChannel(sshSession);
	        
	        // The channel must be initialized before getVersion and openDirectory are called.
	        sftpChannel.initialize();
	        
			logResponseData(Messages.getString("SFtpSynchronizeTask.sftpVersionMsg") +Integer.toString(sftpChannel.getVersion()));
		
			String defaultDir = sftpClient.pwd();

			logResponseData(Messages.getString("SFtpTask.defDirMsg") +defaultDir);

			// An empty source directory falls back to the server's working directory.
			if (sourceDir.length() == 0)
			{
				sourceDir = defaultDir;
			}
			
			logResponseData(Messages.getString("SFtpTask.verPermMsg") +sourceDir);
				
			// Opening the directory checks that it can be read; a failure throws
			// SftpStatusException and ends in false.
			SftpFile sftpDir = sftpChannel.openDirectory(sourceDir);
	        
	        SftpFileAttributes sfa = sftpDir.getAttributes();
	        
	        logResponseData(Messages.getString("SFtpTask.dirMsg") +sourceDir +Messages.getString("SFtpTask.permMsg") +sfa.getPermissionsString());
						
			return true;
		}
		catch (UnsupportedEncodingException e)
		{

			Log.debug(e);

			logResponseData(e.getLocalizedMessage());
		}
		catch (SshException e)
		{

			Log.debug(e);
			
			logResponseData(e.getLocalizedMessage());
		}
		catch (ChannelOpenException e)
		{

			Log.debug(e);
			
			logResponseData(e.getLocalizedMessage());
		}
		catch (SftpStatusException e)
		{

			Log.debug(e);
			
			logResponseData(e.getLocalizedMessage());
		}
		catch (Exception e)
		{

			Log.debug(e);
			
			logResponseData(e.getLocalizedMessage());
		}		
		// Every caught exception falls through to here, so a false result always comes with
		// exitCode 1.
		exitCode = 1;
		return false;
	}
//	********************************************************************************
	public int
	MonitorFiles()
	{
		try
		{
			int exitValue = 0;
			
			try
			{
				// All result variables are cleared first, so a failed or early-exiting run leaves
				// them empty rather than holding values from an earlier run.
				VariableUtilities.setDynamicVariable(taskTitle +"::SourceDir","");
				VariableUtilities.setDynamicVariable(taskTitle +"::DirChanged","false");
				VariableUtilities.setDynamicVariable(taskTitle +"::FirstFileFound","");
				VariableUtilities.setDynamicVariable(taskTitle +"::FileFound","");
				VariableUtilities.setDynamicVariable(taskTitle +"::TotalFiles","");
				VariableUtilities.setDynamicVariable(taskTitle +"::FileSize","");
				VariableUtilities.setDynamicVariable(taskTitle +"::FileDate","");
				VariableUtilities.setDynamicVariable(taskTitle +"::PassFileName","");
				VariableUtilities.setDynamicVariable(taskTitle +"::Filenames","");

				if (logonToServer() == true)
				{
		            if (setupClient() == true)
		            {

						String defaultDir = sftpClient.pwd();
						
						if (sourceDir.length() == 0)
						{
							sourceDir = defaultDir;
						}
	
						SftpFile[] fileList = sftpClient.ls(sourceDir);

						// The order of fileList after this call decides which match is recorded as
						// FirstFileFound and which stays in FileFound, since each later match
						// overwrites FileFound.
						new SFtpFileListSorter(fileList, sortType, sortOrder);
	
						VariableUtilities.setDynamicVariable(taskTitle +"::SourceDir",sourceDir);
	
						if (Log.isDirListingDebug())
						{
							String listing = SFtpUtilities.outputRemoteDirList(fileList, sourceDir);
	
							logResponseData(listing);
						}
	
						// A detected change returns -100 straight away, skipping the count and
						// per-file checks, so Filenames and PassFileName stay empty; the finally
						// block still closes the connection.
						if (dirChangeCheck)
						{
							if (SFtpUtilities.checkIfModified(fileList,sourceDir))
							{
								logResponseData(Messages.getString("FtpMonitorTask.dirChangeDetectedMsg"));
								VariableUtilities.setDynamicVariable(taskTitle +"::DirChanged","true");

								return -100;
							}
							else
							{
								logResponseData(Messages.getString("FtpMonitorTask.noDirChangeDetectedMsg"));	
							}
						}
						
						SftpFileAttributes fa;

						int totalFiles = 0;
						// The count covers every regular file, with no filename filter applied;
						// directories are excluded.
						for (int i = 0; i < fileList.length; i++)
						{
//							The "isFile()" check will determine if the entry is a file vs. a folder
//							which is really important for this task.
							if (fileList[i].isFile())
							{
								totalFiles ++;
							}
						}
						
						VariableUtilities.setDynamicVariable(taskTitle +"::TotalFiles",Integer.toString(totalFiles));
						
						if (fileTotalsCheck)
						{	
							// The comparisons are strict: with a value of 5, GREATER_THAN fires at
							// 6 files but not at 5.
							if (fileTotalsCrit.equals("VariablesTask.GREATER_THAN") && totalFiles > fileTotalsValue)
							{
								logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg") +" = " +Integer.toString(totalFiles));
								exitValue = -100;
							}
							if (fileTotalsCrit.equals("VariablesTask.LESS_THAN") && totalFiles < fileTotalsValue)
							{
								logResponseData(Messages.getString("FtpMonitorTask.totFilesMsg") +" = " +Integer.toString(totalFiles));
								exitValue = -100;
							}							
						}
						
						for (int i = 0; i < fileList.length; i++)
						{
							String fileName = fileList[i].getFilename();
							
							// Attributes are read for every entry, directories included, before
							// the file and filter test.
							fa = fileList[i].getAttributes();
							
							// The server reports modification time in seconds, so it is multiplied
							// by 1000 for Date; 1,700 s becomes 1,700,000 ms.
							long modDate = fa.getModifiedTime().longValue() * 1000;
							
							long size = fa.getSize().longValue();
							
							Date modified = new Date(modDate);

							Calendar modifiedDate = Calendar.getInstance();
							modifiedDate.setTime(modified);
							
							// The current time is taken again for each entry.
							Calendar now = Calendar.getInstance();
							
							if (fileList[i].isFile() && FilenameFilter.accept(fileName,fileFilter))
							{			
								filePassFileName ++;
								
//								See if we only need to see if a file exists before searching further 
								if (fileExistsCheck)
								{
									// Every file that passes the filter matches here. The checks
									// are independent, so a file meeting several criteria is
									// appended to modifiedFiles once per criterion.
									logResponseData(Messages.getString("FtpMonitorTask.fileFndMsg") +fileName);

									if (!firstFileEntered)
									{
										VariableUtilities.setDynamicVariable(taskTitle +"::FirstFileFound",fileName);
										firstFileEntered = true;
									}
									
									VariableUtilities.setDynamicVariable(taskTitle +"::FileFound",fileName);
									VariableUtilities.setDynamicVariable(taskTitle +"::FileSize",Long.toString(size));
									VariableUtilities.setDynamicVariable(taskTitle +"::FileDate",modified.toString());

									if (modifiedFiles.length() == 0)
									{
										modifiedFiles = "#" +fileName;
									}
									else
									{
										modifiedFiles = modifiedFiles +"^#" +fileName;
									}
									
									exitValue = -100;
								}
								
//								Change the results if the file is within a specific size range
								if (fileLengthCheck)
								{
									// The size is compared with the byte value. With par[6] =
									// "10", a 10240-byte file matches neither GREATER_THAN nor
									// LESS_THAN.
									if (fileLengthCrit.equals("VariablesTask.GREATER_THAN") && size > fileLengthValue)
									{
										logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg") +fileName);

										if (!firstFileEntered)
										{
											VariableUtilities.setDynamicVariable(taskTitle +"::FirstFileFound",fileName);
											firstFileEntered = true;
										}
										
										VariableUtilities.setDynamicVariable(taskTitle +"::FileFound",fileName);
										VariableUtilities.setDynamicVariable(taskTitle +"::FileSize",Long.toString(size));
										VariableUtilities.setDynamicVariable(taskTitle +"::FileDate",modified.toString());
										
										if (modifiedFiles.length() == 0)
										{
											modifiedFiles = "#" +fileName;
										}
										else
										{
											modifiedFiles = modifiedFiles +"^#" +fileName;
										}
										
										exitValue = -100;
									}
									if (fileLengthCrit.equals("VariablesTask.LESS_THAN") && size < fileLengthValue)
									{
										logResponseData(Messages.getString("FtpMonitorTask.fileFndSizeMsg") +fileName);
										
										if (!firstFileEntered)
										{
											VariableUtilities.setDynamicVariable(taskTitle +"::FirstFileFound",fileName);
											firstFileEntered = true;
										}

										VariableUtilities.setDynamicVariable(taskTitle +"::FileFound",fileName);
										VariableUtilities.setDynamicVariable(taskTitle +"::FileSize",Long.toString(size));
										VariableUtilities.setDynamicVariable(taskTitle +"::FileDate",modified.toString());

										if (modifiedFiles.length() == 0)
										{
											modifiedFiles = "#" +fileName;
										}
										else
										{
											modifiedFiles = modifiedFiles +"^#" +fileName;
										}
										
										exitValue = -100;
									}									
								}
								
//								See if the file date is within the older than or newer than date, minute or hour
								if (fileDateCheck)
								{
									// An unrecognized unit falls back to minutes. Calendar.HOUR
									// still adds whole hours.
									int calendarField = Calendar.MINUTE;
									
									if (fileDateCrit2.equals("Schedule.MINUTE"))
									{
										calendarField = Calendar.MINUTE;
									}
									if (fileDateCrit2.equals("Schedule.HOUR"))
									{
										calendarField = Calendar.HOUR;
									}
									if (fileDateCrit2.equals("Schedule.DAY"))
									{
										calendarField = Calendar.DAY_OF_MONTH;
									}
									
									// Modified time plus N units lying after now means the file
									// changed within the last N units. Example: modified 10:00, N
									// = 30 minutes, now 10:20, so 10:30 is after 10:20 and the
									// file matches.
									if (fileDateCrit1.equals("VariablesTask.NEWER_THAN"))
									{
										modifiedDate.add(calendarField, fileDateValue);
										
										if (modifiedDate.after(now))
										{
											logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg") +fileName);

											if (!firstFileEntered)
											{
												VariableUtilities.setDynamicVariable(taskTitle +"::FirstFileFound",fileName);
												firstFileEntered = true;
											}

											VariableUtilities.setDynamicVariable(taskTitle +"::FileFound",fileName);
											VariableUtilities.setDynamicVariable(taskTitle +"::FileSize",Long.toString(size));
											VariableUtilities.setDynamicVariable(taskTitle +"::FileDate",modified.toString());

											if (modifiedFiles.length() == 0)
											{
												modifiedFiles = "#" +fileName;
											}
											else
											{
												modifiedFiles = modifiedFiles +"^#" +fileName;
											}
											
											exitValue = -100;
										}
									}
									if (fileDateCrit1.equals("VariablesTask.OLDER_THAN"))
									{
										// Modified time plus N units lying before now means the
										// file is older than N units. Example: modified 08:00, N =
										// 1 hour, now 10:20, so 09:00 is before 10:20 and the file
										// matches.
										modifiedDate.add(calendarField, fileDateValue);
										
										if (modifiedDate.before(now))
										{
											logResponseData(Messages.getString("FtpMonitorTask.fileFndDatModMsg") +fileName);
										
											if (!firstFileEntered)
											{
												VariableUtilities.setDynamicVariable(taskTitle +"::FirstFileFound",fileName);
												firstFileEntered = true;
											}

											VariableUtilities.setDynamicVariable(taskTitle +"::FileFound",fileName);
											VariableUtilities.setDynamicVariable(taskTitle +"::FileSize",Long.toString(size));
											VariableUtilities.setDynamicVariable(taskTitle +"::FileDate",modified.toString());

											if (modifiedFiles.length() == 0)
											{
												modifiedFiles = "#" +fileName;
											}
											else
											{
												modifiedFiles = modifiedFiles +"^#" +fileName;
											}
											
											exitValue = -100;
										}
									}
								}
							}
						}
					
						
						// These are published only after the loop, so they hold the combined
						// results of all the per-file checks.
						VariableUtilities.setDynamicVariable(taskTitle +"::Filenames",modifiedFiles);
						VariableUtilities.setDynamicVariable(taskTitle +"::PassFileName",Integer.toString(filePassFileName));
						return exitValue;

		            }
		            else
		            {
		            	// setupClient has already set exitCode to 1 on this path.
		            	return exitCode;
		            }
				}
				else
				{
					exitCode = 1;
					return exitCode;
				}
			}
			catch (Exception e) 
			{
				Log.debug(e);

				logResponseData(e.getLocalizedMessage());				
			}	

			// Reached only when an exception interrupts the work; it returns 1 after logging the
			// message.
			return 1;
		}
		finally
		{
			// Runs on every return, including the early -100. It closes the SFTP client, then the
			// session, then the SSH client; an SshException from one close skips the closes after
			// it.
			try
			{
				if (sftpClient != null)
				{
					sftpClient.quit();
				}


				if (sshSession != null)
				{
					sshSession.close();
				}

				if (sshClient != null)
				{
					sshClient.disconnect();
				}
			}
			catch (SshException e)
			{
				Log.debug(e);
			}
		}
	}
//	********************************************************************************
}
