/*
 * Runs one SFTP directory synchronization on its own thread, driven by a parameter array that
 * supplies the task title, connection profile, remote and local directories, transfer direction,
 * recursion and synchronize flags, and a umask. sFtpSynchronizeTask resets the fields, zeroes the
 * per-task dynamic variables, then calls loadTaskData, logonToServer and setupClient in that
 * order; each returns false after setting a nonzero exitCode, which stops the run. On success it
 * hands off to ftpGetFiles or ftpPutFiles, which run a single library directory copy, log every
 * file by outcome, publish counts as dynamic variables and statistics, and close the connection.
 * The result ends up in the public exitCode field, and messages go both to the shared log window
 * and to a per-task log file.
 */
package com.galbelor.engine.mods.sftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.ftp.FtpTask;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.engine.mods.sftp.maverick.SFtpUtilities;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpFileAttributes;
import com.maverick.sftp.SftpStatusException;
import com.maverick.sftp.SftpSubsystemChannel;
import com.maverick.sftp.TransferCancelledException;
import com.maverick.ssh.ChannelOpenException;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshException;
import com.maverick.ssh.SshSession;
import com.maverick.ssh2.Ssh2Session;
import com.sshtools.sftp.DirectoryOperation;
import com.sshtools.sftp.SftpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Each step stores its results in instance fields that later steps read, so sFtpSynchronizeTask
 * must keep calling loadTaskData, logonToServer, setupClient and then a transfer method in that
 * order.
 */
public class SFtpSynchronizeTask extends Thread
{
    //settings common to the Ftp task
	String taskTitle;
	String taskType;
	String header;
	String profile;
    /**
     * Both directories come from par[2] and par[3] after variable parsing. setupClient replaces a
     * blank remoteDir with the server's default directory, and the make*Subdirectory methods can
     * extend either directory with a generated subfolder.
     */
    String remoteDir, localDir;
    String remoteFile, localFile;
    String remotePath, localPath;
    String fileFilter;
    String appendToFilename = "None";
    String tempExt = "", locBackDir = "", remBackDir = "";
    boolean useStaging;
    String stagingDir = "";
    //settings unique to this client
    String periodType, subdirectory;
    String dateValue;
    String maintainTimestamp = "false";
    String ftpOption;
    String username = "", password = "", host = "", port = ""; 
    String useProxy = "false", proxyHost = "", proxyPort = "";
    String comparisonType;  
    String firewall;
    String fireHost, firePort, fireUser, firePassword, fireType;
    //running variables
    public int exitCode;
    long size;
    Date modified;
    boolean transferNewLog, transferNew, subDirs;
    int totalLogs;
    Object[][] LogData, tempLogData;
    Object maxLogRows;
    ArrayList dirListArray;
    File taskLogFile; 
    boolean dateBased, tempFile, backupLocal, backupRemote;
    boolean synchronize, logTransfer;
    String umask = "";
    String origFile = "";
    String usePvtKey;
    String pvtKeyFile;
    // --- Declare the version 2 SFtp objects ---
    SshClient sshClient;
    SshSession sshSession;
    SftpClient sftpClient;
    SftpSubsystemChannel sftpChannel;
    
    /**
     * Parameter layout as read by the shown code: 0 task title, 1 profile, 2 remote dir, 3 local
     * dir, 4 get/put option, 5 recurse into subdirectories, 6 synchronize, 7 umask.
     */
    String[] par;
    
    /**
     * Thread entry point. It returns nothing, so callers read the public exitCode once the thread
     * has ended.
     */
    public void run(){
    	exitCode = sFtpSynchronizeTask(par);
    }
    
    /**
     * The library license is registered through a static flag check before any connection is
     * attempted, so only the first instance pays for registration.
     */
    public SFtpSynchronizeTask(String[] par){
    	this.par = par;
    	if(!SFtpUtilities.registeredLicense){
    		SFtpUtilities.addMavSSHLicense();
    	}
    }
    /**
     * Method that executes the SFTP Synchronize task 
     * @param String[] par
     */
    int sFtpSynchronizeTask(String[] par){
    	// Any exception not handled by the steps below, such as a par array too short for par[0],
    	// reaches the final catch. That catch logs the error and returns whatever exitCode holds
    	// at that point.
    	try{
    		// Resets every flag and setting to its default, so the outcome depends only on par and
    		// not on values left in the fields.
    		subDirs = false;        
    		exitCode = 0;
    		dateBased = false;
    		username = "";
    		password = "";
    		synchronize = false;
    		backupLocal = false;
    		backupRemote = false;
    		tempFile = false;
    		transferNew = false;
    		logTransfer = false;
    		appendToFilename = "none";
    		usePvtKey = "false";
    		host = "";
    		port = "";
    		proxyHost = "";
    		proxyPort = "";
    		useProxy = "false";
    		dateValue = "1000";
    		
    		// taskType is a message key, not display text; Messages resolves it into the readable
    		// name used in the header.
    		taskType = "TaskTypes.SFTP_SYNCHRONIZE";
    		taskTitle = par[0];
    		// The header prefixes log lines, for example "<type name> - Nightly - " for a task
    		// titled Nightly.
    		header = new StringBuffer(
    				String.valueOf(Messages.getString(taskType))).append(" - ")
    				.append(taskTitle).append(" - ").toString();
    		
    		// The per-task log file is named after the task title and placed inside the task logs
    		// folder.
    		taskLogFile = new File(new StringBuffer(
    				String.valueOf(Paths.TASKLOGS_FOLDER)).append(File.separator)
    				.append(taskTitle).toString());  
    		
    		// All seven counters are set to "0" before any work starts, so a run that fails early
    		// publishes zeros. Keys take the form "<title>::<name>", for example
    		// "Nightly::FileCount".
    		VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::FileCount").toString(),"0");
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::Bytes").toString(),"0");
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::DeletedFiles").toString(),"0");
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::NewFiles").toString(),"0");
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::UnchangedFiles").toString(),"0");
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::UpdatedFiles").toString(),"0");
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::FailedTransfers").toString(),"0");
    		
    		//load the data for the task     
                if(!loadTaskData(par))
                  return exitCode;
    		
                // logonToServer can return false with an sshClient that is connected but not
                // authenticated, so closeConnection runs to disconnect it.
                if(!logonToServer()){
                	closeConnection();
                	return exitCode;
                }

                // Setup can fail after the session or channel is already open, so everything
                // opened so far is closed before returning.
                if(!setupClient()){
                	closeConnection();
                	return exitCode;
                }

                // The get and put methods close the connection themselves in their finally blocks.
                // If neither option matches, a message is logged and the current exitCode is
                // returned.
                if(ftpOption.equals(FtpTask.GET_FILES)){
                    return ftpGetFiles();
                }
                if(ftpOption.equals(FtpTask.PUT_FILES)){
                    return ftpPutFiles();            
                }        
                logResponseData(new StringBuffer(
                		String.valueOf(header)).append("put/get are not set").toString());         
    	} catch(Exception err){
    		Log.debug(err);
    		String error = new StringBuffer(String.valueOf(header)).append(err.getLocalizedMessage()).toString();
    		Log.log(Log.out, error);
    		Log.log(taskLogFile, error);
    	}    
    	return exitCode;
    }
    /**
     * Method that loads the Ftp task data
     * @param String[] par
     */
    boolean loadTaskData(String[] par){
    	try{
    		profile = par[1];
    		remoteDir = GetVariables.parseVariables(par[2].trim());
    		localDir = GetVariables.parseVariables(par[3]);
    		File f1 = new File(localDir);
    		if(!f1.isDirectory()){
    			logResponseData(Messages.getString("FtpTask.invLocDirErrMsg"));
    			exitCode = 10;
    			return false;
    		}
    		ftpOption = par[4].trim();
    		// Only the exact string "true" turns a flag on, so "TRUE" or "yes" counts as false.
    		if(par[5].equals("true"))
    			subDirs = true;
    		else
    			subDirs = false;
    		if(par[6].equals("true"))
    			synchronize = true;
    		else
    			synchronize = false;
    		// An empty umask means setupClient leaves the server default in place.
    		umask = par[7];
    		return true;
    	} catch(Exception e){
    		exitCode = 100;
    		Log.debug(e);
    		logResponseData(new StringBuffer(
    				String.valueOf(header)).append(Messages.getString("FtpTask.failLoadErrMsg")).toString());
    	}
    	return false;
    }
    /**
     * Method that writes text log data to the Log window and the log file
     * @param res
     */
    void logResponseData(String res){
           Log.log(Log.out,res);
           Log.log(taskLogFile,res);
    }
    /**
     * Closes the sftp client, session and ssh connection that are open
     */
    private void closeConnection(){
    	try{
    		if (sftpClient != null)
    			sftpClient.quit();
    	} catch(Exception e){
    		Log.debug(e);
    	}
    	try{
    		if (sshSession != null)
    			sshSession.close();
    		if (sshClient != null)
    			sshClient.disconnect();
    	} catch(Exception e){
    		Log.debug(e);
    	}
    }
    /**
     * Method that logs on to the SFTP Server 
     * @return true if the client is authenticated
     */
    boolean logonToServer(){
    	try{
    		SSH2Connect con = new SSH2Connect();
    		sshClient = con.connect(profile);
    		if(sshClient == null){
               exitCode = 1;
               return false;
            }
            if(sshClient.isAuthenticated()){
            	exitCode = 0;
               return true;
            }
            else{
               exitCode = 1;
               return false;
            }
    	} catch(Exception e){
    		Log.debug(e);
    		logResponseData(e.getLocalizedMessage());
    		exitCode = 1;
    		return false;
    	}
    }
    
    /**
     * Method that sets up the SFTP client
     */
    public boolean setupClient() {
            try {
                    // --- Open a session and start a sub system ---
            		sshSession = sshClient.openSessionChannel();

                    sftpClient = new SftpClient(sshClient);

                    /*
                     * Depending on the type of the session (ssh1,ssh2) start the
                     * SFTP client
                     */
                    if (sshSession instanceof Ssh2Session) {
                            ((Ssh2Session) sshSession).startSubsystem("sftp");
                    } else {
                    	// Sessions that are not Ssh2Session start the server program through a
                    	// command, because they cannot request the sftp subsystem.
                    	sshSession
        				.executeCommand("/usr/sbin/sftp-SERVER");
                    }
                    
                    // --- Setup the sftp channel using the ssh session -----
                    sftpChannel = new SftpSubsystemChannel(
                    sshSession);

                    // initialize must run before getVersion and openDirectory are called on this
                    // channel below.
                    sftpChannel.initialize();
                
                    /**
                     * Check for local file encoding
                     */
                    Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
        	        // The encoding is looked up under "<profile>_encoding" in the SSH profiles
        	        // file. A missing key yields the sentinel "DEFAULT_ENCODING", and either the
        	        // sentinel or an empty value leaves the library default unchanged.
        	        String encoding = props.getProperty(new StringBuffer(String.valueOf(profile)).append("_encoding").toString(), "DEFAULT_ENCODING");
        	        if(!(encoding.equals("DEFAULT_ENCODING")) && !(encoding.equals(""))){
        	        	Log.log(Log.out, new StringBuffer("Setting Encoding = ").append(encoding).toString());
        	        	// The encoding is applied to sftpClient's own subsystem channel, which is
        	        	// separate from sftpChannel; sftpClient performs the directory copy later.
        	        	sftpClient.getSubsystemChannel().setCharsetEncoding(encoding);
        	        }  
        	        /**
        	         * End check for local file encoding
        	         */
                    
                    // --- Get the initial version info ---
                    logResponseData(new StringBuffer(
                    		String.valueOf(Messages.getString("SFtpSynchronizeTask.sftpVersionMsg")))
                    		.append(Integer.toString(sftpChannel.getVersion())).toString());
                    
                    // --- Attempt to verify the home or default directory ---
                    String defaultDir = sftpClient.pwd();
                    // The default directory also serves as the fallback when remoteDir is blank.
                    logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpTask.defDirMsg")))
                    		.append(defaultDir).toString());                   
                    
                    //if remote directory is blank, set remote directory to default directory
                    if(remoteDir.length() == 0)
                    	remoteDir = defaultDir;
                    
                    // --- Verify permissions to the specified directory ---
                    logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpTask.verPermMsg")))
                    		.append(remoteDir).toString());

                    // If the remote directory cannot be opened, the exception falls into the catch
                    // blocks below, so setup fails with exitCode 1 before any transfer is
                    // attempted.
                    SftpFile sftpDir = sftpChannel.openDirectory(remoteDir);
                    SftpFileAttributes sfa = sftpDir.getAttributes();

                    logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpTask.dirMsg")))
                    		.append(remoteDir).append(Messages.getString("SFtpTask.permMsg"))
                    		.append(sfa.getPermissionsString()).toString());

                    /**
                     * set the user's mask
                     */
            		if(umask.length() > 0)
            			sftpClient.umask(umask);
                    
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
            exitCode = 1;
            return false;
    }

    /**
     * Method that synchronizes the remote folder into the local folder
     */
    int ftpGetFiles() {
    	try{		
    		exitCode = 0;

    		// --- Can this virtual dir be opened --------
    		SftpFile sftpDir = SFtpUtilities.openDirectory(sftpChannel, remoteDir);

    		if (sftpDir == null) {
    			logResponseData(Messages.getString("SFtpSynchronizeTask.invRemDirMsg"));
    			exitCode = 1;
    			return exitCode;
    		}

    		// --- Attempt to get the directory listing ---
    		SftpFile []fileList = SFtpUtilities.getRemoteDirList(sftpClient, sftpDir);          
    		// The listing only gates the run and feeds the optional debug output; the library copy
    		// below does its own traversal.
    		if (fileList == null) {
    			logResponseData(Messages.getString("SFtpSynchronizeTask.failObtDirListMsg"));
    			exitCode = 1;
    			return exitCode;
    		}

    		if (Log.isDirListingDebug())
    			SFtpUtilities.outputRemoteDirList(fileList, remoteDir);

    		logResponseData(Messages.getString("SFtpSynchronizeTask.syncWaitMsg"));
    		
    		DirectoryOperation dop = null;
    		try	{
    			// One library call performs the whole transfer, passing the recursion and
    			// synchronize flags taken from par[5] and par[6]. It returns a DirectoryOperation
    			// that groups the files by outcome.
    			dop = sftpClient.copyRemoteDirectory(remoteDir, localDir, subDirs, synchronize, true, null);			
    		} catch (FileNotFoundException ex){
    			logResponseData(ex.getMessage());
    			Log.debug(ex);
    			exitCode = 1;
    		} catch (SftpStatusException ex){
    			logResponseData(ex.getMessage());
        		Log.debug(ex);
    			exitCode = 1;
    		} catch (SshException ex){
    			logResponseData(ex.getMessage());
        		Log.debug(ex);
    			exitCode = 1;
    		} catch (TransferCancelledException ex){
    			logResponseData(ex.getMessage());
        		Log.debug(ex);
    			exitCode = 1;
    		}
    		
    		Vector deletedFiles = dop.getDeletedFiles();
    		Vector newFiles = dop.getNewFiles();    	   
    		Vector unchangedFiles = dop.getUnchangedFiles();
    		Vector updatedFiles = dop.getUpdatedFiles();
    		Hashtable failedTransfers = dop.getFailedTransfers();

    		int fileCount = dop.getFileCount();
    		long transferSize = dop.getTransferSize();

    		// Deleted, new, updated and unchanged files are logged in that order. In this
    		// direction new and updated files share a single message.
    		for(int i = 0; i < deletedFiles.size(); i++)
    			logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.fileDelMsg")))
    			.append(deletedFiles.get(i).toString()).toString());

    		for(int i = 0; i < newFiles.size(); i++)
    			logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.fileNewUpdMsg")))
    			.append(newFiles.get(i).toString()).toString());

    		for(int i = 0; i < updatedFiles.size(); i++)
    			logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.fileNewUpdMsg")))
    			.append(updatedFiles.get(i).toString()).toString());

    		for(int i = 0; i < unchangedFiles.size(); i++)
    			logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.fileUncMsg")))
    			.append(unchangedFiles.get(i).toString()).toString());

    		// Only the keys of failedTransfers, the file entries, are logged; the mapped values
    		// are not shown.
    		for (Enumeration enumer = failedTransfers.keys(); enumer.hasMoreElements();) {
    			Object file = enumer.nextElement();
    			String entry = new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.fileTransFailMsg")))
    								.append(file.toString()).toString();
    			logResponseData(entry);
    		}

    		logResponseData(Messages.getString("SFtpSynchronizeTask.synCompMsg"));
    		logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.totFileMsg"))).append(" = ")
    					.append(Integer.toString(fileCount)).toString());
    		logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.totBytMsg"))).append(" = ")
    					.append(Long.toString(transferSize)).toString());
    		logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.totUnpDelMsg"))).append(" = ")
    				.append(Integer.toString(deletedFiles.size())).toString());
    		// New and updated files are reported as one total, so 3 new and 2 updated files give
    		// 5.
    		logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.totNewUpMsg"))).append(" = ")
    				.append(Integer.toString(newFiles.size() + updatedFiles.size())).toString());    		
    		logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.totUncMsg"))).append(" = ")
    				.append(Integer.toString(unchangedFiles.size())).toString());   		
    		
    		/**
    		 * Updating dynamic variables
    		 */
    		VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::FileCount").toString(),Integer.toString(fileCount));
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::Bytes").toString(),Long.toString(transferSize));
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::DeletedFiles").toString(),Integer.toString(deletedFiles.size()));
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::NewFiles").toString(),Integer.toString(newFiles.size()));
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::UnchangedFiles").toString(),Integer.toString(unchangedFiles.size()));
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::UpdatedFiles").toString(),Integer.toString(updatedFiles.size()));
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::FailedTransfers").toString(),Integer.toString(failedTransfers.size()));
			
			// New and updated files are both added to the global TOTAL_FILES_TRANSFERRED
			// statistic, so 3 new and 2 updated files add 5.
			Statistics.addValue("TOTAL_FILES_TRANSFERRED", newFiles.size());
			Statistics.addValue("TOTAL_FILES_TRANSFERRED", updatedFiles.size());

			// Any update or deletion gives -100, and any failed transfer then overrides that with
			// 1. For example, 2 updated and 0 failed gives -100, 2 updated and 1 failed gives 1,
			// and only new files gives 0.
			if(updatedFiles.size() > 0 || deletedFiles.size() > 0){
    			exitCode = -100;
    		}
    		if(failedTransfers.size() > 0)
    			exitCode = 1;
    		return exitCode;

    	} catch (Exception e){
    		Log.debug(e);
    		logResponseData(e.getLocalizedMessage());
    		exitCode = 1;
    		return exitCode;
    	} finally {
    		// Runs on every exit from the method, including early returns and the outer catch, so
    		// the connection never outlives the transfer. Only SshException is caught here.
    		try{                	
    			if (sftpClient != null)
    				sftpClient.quit();
    			if (sshSession != null)
    				sshSession.close();
    			if (sshClient != null)
    				sshClient.disconnect();
    		} catch(SshException e){
    			Log.debug(e);
    		}	
    	}
    }

    /**
     * Method that writes local files to the remote folder
     */
    int ftpPutFiles(){
    	try{
    		exitCode = 0;

    		// --- Directory listing
    		File f = new File(localDir);
    		// File.listFiles returns null when the path is not a directory or cannot be read. That
    		// case gives exitCode 1 before any transfer starts.
    		File []fileList = f.listFiles();
    		if (fileList == null) {
    			logResponseData(Messages.getString("FtpTask.failObtLocDirMsg"));
    			exitCode = 1;
    			return exitCode;
    		}

    		if(Log.isDirListingDebug())
    			logResponseData(UtilityMethods.outputLocalDirList(fileList, localDir));

    		logResponseData(Messages.getString("SFtpSynchronizeTask.syncWaitMsg"));
    		
    		DirectoryOperation dop = null;
    		try	{
    			// The same flags as in the get direction, with source and destination reversed:
    			// localDir is copied into remoteDir.
    			dop = sftpClient.copyLocalDirectory(localDir, remoteDir, subDirs, synchronize, true, null);				
    		} catch (FileNotFoundException ex){
    			logResponseData(ex.getMessage());
    			Log.debug(ex);
    			exitCode = 1;
    		} catch (SftpStatusException ex){
    			logResponseData(ex.getMessage());
        		Log.debug(ex);
    			exitCode = 1;
    		} catch (SshException ex){
    			logResponseData(ex.getMessage());
        		Log.debug(ex);
    			exitCode = 1;
    		} catch (TransferCancelledException ex){
    			logResponseData(ex.getMessage());
        		Log.debug(ex);
    			exitCode = 1;
    		}   		

    		Vector deletedFiles = dop.getDeletedFiles();
    		Vector newFiles = dop.getNewFiles();    	   
    		Vector unchangedFiles = dop.getUnchangedFiles();
    		Vector updatedFiles = dop.getUpdatedFiles();
    		Hashtable failedTransfers = dop.getFailedTransfers();

    		int fileCount = dop.getFileCount();
    		long transferSize = dop.getTransferSize();

    		for(int i = 0; i < deletedFiles.size(); i++)
    			logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.fileDelMsg")))
    				.append(deletedFiles.get(i).toString()).toString());
    		// Unlike the get direction, new and updated files get separate messages here and
    		// separate totals below.
    		for(int i = 0; i < newFiles.size(); i++)
    			logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.fileNewMsg")))
    				.append(newFiles.get(i).toString()).toString());
    		for(int i = 0; i < unchangedFiles.size(); i++)
    			logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.fileUncMsg")))
    				.append(unchangedFiles.get(i).toString()).toString());
    		for(int i = 0; i < updatedFiles.size(); i++)
    			logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.fileUpdMsg")))
    				.append(updatedFiles.get(i).toString()).toString());

    		for (Enumeration enumer = failedTransfers.keys(); enumer.hasMoreElements();){
    			Object file = enumer.nextElement();
    			String entry = new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.fileTransFailMsg")))
    				.append(file.toString()).toString();
    			logResponseData(entry);
    		}

    		// The totals follow the per-file lines, so the log reads the details first and the
    		// summary last.
    		logResponseData(Messages.getString("SFtpSynchronizeTask.synCompMsg"));
    		logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.totFileMsg"))).append(" = ")
    				.append(Integer.toString(fileCount)).toString());
    		logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.totBytMsg")))
    				.append(Long.toString(transferSize)).toString());
    		logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.totUnpDelMsg")))
    				.append(" = ").append(Integer.toString(deletedFiles.size())).toString());
    		logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.totNewMsg")))
    				.append(" = ").append(Integer.toString(newFiles.size())).toString());
    		logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.totUncFileMsg")))
    				.append(" = ").append(Integer.toString(unchangedFiles.size())).toString());
    		logResponseData(new StringBuffer(String.valueOf(Messages.getString("SFtpSynchronizeTask.totUpdMsg")))
    				.append(" = ").append(Integer.toString(updatedFiles.size())).toString());   		
    		
    		/**
    		 * Updating dynamic variables
    		 */
    		VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::FileCount").toString(),Integer.toString(fileCount));
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::Bytes").toString(),Long.toString(transferSize));
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::DeletedFiles").toString(),Integer.toString(deletedFiles.size()));
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::NewFiles").toString(),Integer.toString(newFiles.size()));
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::UnchangedFiles").toString(),Integer.toString(unchangedFiles.size()));
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::UpdatedFiles").toString(),Integer.toString(updatedFiles.size()));
			VariableUtilities.setDynamicVariable(new StringBuffer(
    				String.valueOf(taskTitle)).append("::FailedTransfers").toString(),Integer.toString(failedTransfers.size()));
			
			// As in the get direction, new and updated files both count toward
			// TOTAL_FILES_TRANSFERRED.
			Statistics.addValue("TOTAL_FILES_TRANSFERRED", newFiles.size());
			Statistics.addValue("TOTAL_FILES_TRANSFERRED", updatedFiles.size());
   		
    		// Same exit rule as ftpGetFiles: failures give 1, otherwise any update or deletion
    		// gives -100, and otherwise 0.
    		if(updatedFiles.size() > 0 || deletedFiles.size() > 0){
    			exitCode = -100;
    		}
    		if(failedTransfers.size() > 0)
    			exitCode = 1;
    		return exitCode;

    	} catch (Exception e) {
    		Log.debug(e);
    		logResponseData(e.getLocalizedMessage());
    		exitCode = 1;
    		return exitCode;
    	} finally {
    		// Closes the client, the session and the SSH connection on every exit path, just as
    		// ftpGetFiles does.
    		try{                 	
    			if (sftpClient != null)
    				sftpClient.quit();
    			if (sshSession != null)
    				sshSession.close();
    			if (sshClient != null)
    				sshClient.disconnect();
    		} catch (SshException e){
    			Log.debug(e);
    		}	
    	}
    }

    /**
     * Method that sets the local directory with the subdirectory variable entered by the user
     */
    void makeLocalSubdirectory(){
    	try{
    		String subdirname = AppendFilenameCode.appendToFilename(taskTitle, subdirectory);
    		String tempDir = new StringBuffer(String.valueOf(localDir)).append(File.separator).append(subdirname).toString();
    		File f = new File(tempDir);
    		f.mkdirs();//multiple folders could be created with that
    		if(f.isDirectory()){
    			localDir = tempDir;
    		}
    	} catch(Exception e){
    		Log.debug(e);
    		logResponseData(e.getLocalizedMessage());
    	}
    }
    /**
     * Method that sets the remote directory with the subdirectory variable entered by the user
     * if the directory doesn't exist, then the directory will be created
     */    
    void makeRemoteSubdirectory(){
    	try{
    		String subdirname = AppendFilenameCode.appendToFilename(taskTitle, subdirectory);
    		String tempDir = new StringBuffer(String.valueOf(remoteDir)).append("/").append(subdirname).toString();
    		sftpChannel.makeDirectory(tempDir);
    		SftpFile f = sftpChannel.openDirectory(tempDir);
    		if(f.isDirectory()){
    			remoteDir = tempDir;
    		}
    	} catch(Exception e){
    		Log.debug(e);
    		logResponseData(e.getLocalizedMessage());
    	}
    }    
}
