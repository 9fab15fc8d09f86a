/*
 * Runs a scripted FTP session on its own thread. The constructor keeps a parameter array, run
 * hands it to ftpCommandTask, loadTaskData copies the connection fields out of it, and ftpCommands
 * executes the script. The script is split on *EOL*: plain lines go to the server as raw commands,
 * and lines starting with $$ are local directives for login, local folder, passive mode,
 * transfers, deletes and site commands. Each line's reply is stored in dynamic variables named
 * after the task title, and every step is logged to the console and to a per-task log file.
 */
package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpCommandTask extends Thread {

	String header;
	String profile;
	String host;
	String port;
	String password;
	String commands;
	File taskLogFile;
    /**
     * Left holding the result of ftpCommands, or 100 when the parameters could not be loaded, so
     * it can be read once the thread has finished: 0 success, 1 exception, 2 connection refused, 3
     * invalid local folder, 4 unknown directive.
     */
    public int exitCode; 
    String taskType;
    String taskTitle;
    FTPClient ftp;
    /**
     * Positional parameters: 0 task title, 1 host, 2 port, 3 password, 4 command script, 5
     * connection profile.
     */
    String par[];
    
    public void run(){
        // The returned code is discarded here and is only available afterwards through exitCode.
        ftpCommandTask(par);
    }
    
    public FtpCommandTask(String par[]){
        this.par = par;
    }
	
	//	FTP Task method
	int ftpCommandTask (String par[]){
		
		//	Set Return Code
		exitCode = 0;

		//	Set task type
		taskType = Messages.getString("TaskTypes.FTP_COMMAND");
		
		// The title is used in the log header, as the log file name and as the prefix of every
		// dynamic variable this task sets.
		taskTitle = par[0];
		
		//	Log Header
		header =  taskType + " - " +   taskTitle + " - ";
		
		taskLogFile = new  File(Paths.TASKLOGS_FOLDER  + File.separator + taskTitle);
		
		//	Get Transfer Data
		exitCode = loadTaskData(par);
		// A failed parameter load stops here, so no connection is attempted.
		if (exitCode == 100){
			return exitCode;
		}
		
		exitCode = ftpCommands();
				
		return exitCode;
	}
	
	//	Load Job Data method
	int loadTaskData(String par[]) {
	
		try {
			
			// Only the host has variables substituted at load time. Script lines are substituted
			// one at a time as they run.
			host = GetVariables.parseVariables(par[1]);
			
			port =  par[2];
			
			password =  par[3];

			// A password starting with *** is stored encoded and is decoded here; any other value
			// is used as given.
			if (password.startsWith("***")){
				password = PasswordEncDec.decodePassword(password);
			}
			
			commands =  par[4];
			
			profile = par[5];
			
			return 0;

		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 100;
		}
	}
	
	//	Log Response
	void logResponseData(String message){
		message = header + message;
		Log.log(Log.out, message );
		Log.log(taskLogFile , message );
	}
	
	//	Check that a local path resolves to a location inside the given folder
	private static boolean isInsideFolder(String folder, String path) throws IOException {
		// Canonical paths resolve ".." and symbolic links, so a folder /home/u with the name
		// "../x" gives /home/x, which fails the prefix test below.
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The trailing separator keeps a sibling such as /home/u2 from passing as inside /home/u.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	
	//	Execute the commands method
	int ftpCommands(){
		try{

            // parse commands into an arraylist        
		    ArrayList<?> al = UtilityMethods.getTokens(commands, "*EOL*");
	        
			//	Set the response fields and reset the values;
	        String par;
			// Clears taskTitle::Response1..N, one per script line, before connecting, so values
			// from an earlier run do not survive an early return. ReplyCode variables are not
			// cleared.
			for (int i=0 ; i< al.size() ; i++ ){
				par = taskTitle + "::Response"  + Integer.toString(i+1);
				VariableUtilities.setDynamicVariable(par, "");
			}

			logResponseData(Messages.getString("FtpCommandTask.conWaitMsg"));
						
			// A non-empty profile hands connection setup to FtpConnect. Otherwise a plain client
			// connects to host and port directly.
			if (profile.length() > 0){
				
				ftp = new FtpConnect().connect(profile,taskLogFile);
							
				if (ftp==null){
					logResponseData("Failed to connect to Server");
					return 2;
				}
				
			}else{
				
	            ftp = new FTPClient();		// not a secure connection
	            ftp.setDataTimeout(60000);	// 1 minute
	            // A non-numeric port makes parseInt throw, which the outer catch turns into code
	            // 1.
	            ftp.connect(host, Integer.parseInt(port));
	    		
	    		//	Display server reply string
	    		logResponseData(ftp.getReplyString());
	    		                     
	            //	Check the reply
	            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
	                ftp.logout();
	                ftp.disconnect();
	                exitCode = 2;
	                return 2;
	            }
				
			}
			
    		//	Default local directory
    		String locDir = System.getProperty("user.home");

    		logResponseData(Messages.getString("FtpCommandTask.locDirMsg") + locDir +Messages.getString("FtpCommandTask.setLocDirMsg")  );
	
	        //	Run through the commands list
			for (int i=0 ; i< al.size() ; i++ ){
				
	    		// Reset for each line, so a directive that produces no reply string stores an
	    		// empty Response value.
	    		String reply = "";
	    		
				String command = al.get(i).toString().trim();
				
				// Blank lines are skipped, but i still advances, so variable numbers follow line
				// positions. For example, a blank second line leaves Response2 empty.
				if (!command.equals("")){
					
					//	translate variables
					command = GetVariables.parseVariables(command);
    				 			    				
					logResponseData(command);
										
    				if (!command.startsWith("$$")){
    					//	Send command to the server 

    					if (command.startsWith("PASS")){
    						// The $PASSWORD$ placeholder is substituted only after the line was
    						// logged, so the log shows the placeholder rather than the password.
    						command = UtilityMethods.replaceString(command, "$PASSWORD$",password);
    					}
    					
    					int replyCode = ftp.sendCommand(command);
    					    				
	        			// Retrieve the reply
	        			String[] replies = ftp.getReplyStrings();
	
	        			// Multi-line replies are joined with Paths.line into one string.
	        			for (int p=0; p < replies.length; p++){
	        				if (p==0) reply = replies[0];
	        				else reply = reply + Paths.line + replies[p];
	        			}

	        			//	Remove password from command
    					if (command.startsWith("PASS")){
    						command = UtilityMethods.replaceString(command, password, Messages.getString("FtpCommandTask.hiddenMsg"));
    					}	        			
	        			
	        			logResponseData( Integer.toString(replyCode) +"  : " +reply);
		                	        			
	        			//	Set the response fields;
	        			par = taskTitle + "::ReplyCode"  + Integer.toString(i+1);
	        			// ReplyCode is only set for raw server commands. Directives leave it
	        			// untouched.
	        			VariableUtilities.setDynamicVariable(par , Integer.toString(replyCode) );
	        				        						                							
	    			}else{
    				
		    			// Directive arguments are separated by "::". For example,
		    			// "$$LOGIN::bob::$PASSWORD$" gives [$$LOGIN, bob, $PASSWORD$]. A missing
		    			// argument makes get throw, which ends the run with code 1.
		    			ArrayList<?> tokens = UtilityMethods.getTokens(command, "::");
		    			
		                if(command.startsWith("$$LOGIN") ){
		            		String user = tokens.get(1).toString().trim();
		            		String pwd = tokens.get(2).toString().trim();
		            		
		            		pwd =  UtilityMethods.replaceString(pwd, "$PASSWORD$",password);
		            		
		                	// The login result is not checked. Only the server reply is logged,
		                	// and the script continues either way.
		                	ftp.login(user, pwd);
		                	logResponseData(ftp.getReplyString());
		                	
		                } else if(command.startsWith("$$LCD") ){
		            		// The new folder applies to every later transfer. One that is not a
		            		// directory aborts the rest of the script with code 3.
		            		locDir = tokens.get(1).toString().trim();
		                	File f = new File(locDir);
		                	  if (!f.isDirectory()){
		                	       logResponseData(Messages.getString("FtpCommandTask.invLocDirMsg") + locDir);                  		
		                		   return 3;
		                	  }		    
			    			logResponseData(Messages.getString("FtpCommandTask.locDirMsg") + locDir);
		                	
		                } else if(command.startsWith("$$PASV") ){	// set to passive mode
		                	// Only data connections opened after this directive use passive mode.
		                	ftp.enterLocalPassiveMode();			// works in passive mode.
		                							
			    			logResponseData( Messages.getString("FtpCommandTask.passModMsg"));
		                	
		                } else if(command.startsWith("$$PUT") ){	 //	put a single file
		            		String filename = tokens.get(1).toString().trim();
		            		// The remote file keeps the same name and is placed relative to the
		            		// server's current directory.
		            		String localPath = locDir +  File.separator+ filename;	
		                	
		            		new FtpUtilities().putFile(ftp, localPath, filename, null , 0L, taskLogFile);
		                	
		                } else if(command.startsWith("$$GET") ){	// get a single file
		            		String filename = tokens.get(1).toString().trim();
		            		String localPath = locDir +  File.separator+ filename;	
		                	
		                	new FtpUtilities().getFile(ftp, localPath, filename, null , 0L, taskLogFile);
		                	
		                } else if(command.startsWith("$$PPUT") ){	// put a single file - local path given, destination filename given
		            		// Both paths are taken exactly as written, without joining them to the
		            		// current local folder.
		            		String localPath = tokens.get(1).toString().trim();
		            		String remotePath = tokens.get(2).toString().trim();
		            		
		            		new FtpUtilities().putFile(ftp, localPath, remotePath, null , 0L, taskLogFile);
		
		                } else if(command.startsWith("$$PGET") ){	// get a single file - local path given, remote filename given
		            		String localPath = tokens.get(1).toString().trim();
		            		String remotePath = tokens.get(2).toString().trim();
		            		
		            		new FtpUtilities().getFile(ftp, localPath, remotePath, null , 0L, taskLogFile);
		            		
	                    } else if(command.startsWith("$$MPUT") ){	// put multiple files matching mask.  Apply filter to local files

		            		String filter = tokens.get(1).toString().trim();
		            		
		            		// get the files that require transferring
		            	    File f = new File(locDir);
		            	    // listFiles returns null when the folder cannot be read. The loop then
		            	    // throws, and the run ends with code 1.
		            	    File[] filelist = f.listFiles();
		            	    
		            	    for (int k = 0; k < filelist.length; k++) {
		            	      // Subfolders are skipped, so only plain files in the local folder
		            	      // are uploaded.
		            	      if (!filelist[k].isDirectory()) {
		            	    	  
		      		            String filename = filelist[k].getName();
		      		            
	                			if (FilenameFilter.accept(filename, filter)){
	
		                			String localPath = locDir + File.separator + filename;
		                			new FtpUtilities().putFile(ftp, localPath, filename, null , 0L, taskLogFile);
		                								
	                			}
		                			
		            	      } // not a directory
		            	     }//loop all files
		
	                    } else if(command.startsWith("$$MGET") ){	// get multiple files matching mask.  Apply filter to files to get 
		            		String filter = tokens.get(1).toString().trim();
		            	
		            	    // Lists the server's current working directory through
		            	    // FtpDirectoryListParser and skips directories, so names come from a
		            	    // full listing.
		            	    FTPFile[] ftpFiles = new FtpDirectoryListParser(ftp, ftp.printWorkingDirectory(), FtpDirectoryListParser.FULL_LISTING).getFileList();
		
		            	    for (int k = 0; k < ftpFiles.length; k++) {
		            	      if (!ftpFiles[k].isDirectory()) {
		      		  
		            	    	  String filename = ftpFiles[k].getName();
	                  	
	                			if (FilenameFilter.accept(filename, filter)){
	                				
		                			String localPath = locDir +  File.separator + filename;	
		                			// Names come from the server, so each target is checked to
		                			// stay inside locDir before anything is written. Rejected
		                			// names are logged and skipped.
		                			if (isInsideFolder(locDir, localPath)){
		                				new FtpUtilities().getFile(ftp, localPath, filename, null , 0L, taskLogFile);
		                			}else{
		                				logResponseData("Skipped file name outside local directory: " + filename);
		                			}
		                								
	                			}
		                			
		            	      } //control only files
		            	    } //loop files
		                
		                } else if(command.startsWith("$$MSGET") ){	// get multiple files matching mask, using the server's name listing
		            		String filter = tokens.get(1).toString().trim();
	                 	
		            		// Uses the bare name list, which does not separate files from
		            		// directories. Commons Net returns null on failure, which ends the run
		            		// with code 1.
		            		String[] filelist = ftp.listNames();
		            	    for (int k = 0; k < filelist.length; k++) {
		  		            String filename = filelist[k];
		                		   	
		                			if (FilenameFilter.accept(filename, filter)){
		
		                				String localPath = locDir +  File.separator+ filename;	
		                				
		                				if (isInsideFolder(locDir, localPath)){
		                					new FtpUtilities().getFile(ftp, localPath, filename, null , 0L, taskLogFile);
		                				}else{
		                					logResponseData("Skipped file name outside local directory: " + filename);
		                				}
	                			}
		            	     }
		            	    
	                    } else if(command.startsWith("$$MDEL") ){	// delete all remote files matching mask
	                   	
		            		String filter = tokens.get(1).toString().trim();

		            		//	Get file list from server and apply filter
		            		String[] filelist = ftp.listNames();
		            	    for (int k = 0; k < filelist.length; k++) {		            	    		            	    
		  		            String filename = filelist[k];	
	                         	
		                			if (FilenameFilter.accept(filename, filter)){

		                				logResponseData(Messages.getString("FtpTask.delMsg") + filename);
		                				// The delete result is not checked. The server reply is
		                				// logged, and the loop goes on with the next name.
		                				ftp.deleteFile(filename);
			                			logResponseData(ftp.getReplyString());
		                			}
		            	     }
		                
		                } else if(command.startsWith("$$MLDEL") ){	// delete all local files matching mask
	                   	
		            		String filter = tokens.get(1).toString().trim();

		            		//	Get file list from local folder  apply filter
		                	File f = new File(locDir);
		            	    File[] filelist = f.listFiles();
		            	    
		            	    // Unlike $$MPUT, entries are not filtered for directories, so a
		            	    // matching empty folder is deleted too. A failed delete is logged and
		            	    // the loop continues.
		            	    for (int k = 0; k < filelist.length; k++) {
		            	    		
		      		            String filename = filelist[k].getName();
		            	     
	                			if (FilenameFilter.accept(filename, filter)){
		
	                				logResponseData(Messages.getString("FtpTask.delMsg") + filename);
	                				if (!filelist[k].delete()){
	                					logResponseData(Messages.getString("FtpTask.failDelMsg") + filename);
	                				}
	                			}
	                			
		            	     } //loop files
		                	
		                	
		                }else if(command.startsWith("$$SITECOMMAND") ){ // issue a site command

    	                	String siteCommand =   tokens.get(1).toString().trim();
    	                		
    	                	// sendSiteCommand is true only on a positive completion reply. Failure
    	                	// is logged, but the script continues.
    	                	boolean success = ftp.sendSiteCommand(siteCommand);
    	                	if (!success){
    	                		logResponseData("Site Command Failed: "+siteCommand);
    	                	}

    	                	// get the reply
    	                	String[] replies = ftp.getReplyStrings();
    	        			for (int p=0; p < replies.length; p++){
    	        				if (p==0) reply = replies[0];
    	        				else reply = reply + Paths.line + replies[p];
    	        			}
    	        			
	        			logResponseData(reply);
    	                
		                } else{
			    			// An unrecognised directive stops the script with code 4, after every
			    			// earlier line has already run.
			    			logResponseData(Messages.getString("FtpCommandTask.invCommErrMsg") + command);                      		                      		                	
		                	return 4;                	
	    		        }	
					}
        			//	Set the response fields;
        			par = taskTitle + "::Response"  + Integer.toString(i+1);
        			// Runs for every non-blank line that completes, storing the joined reply.
        			// Directives that log without setting reply store an empty value.
        			VariableUtilities.setDynamicVariable(par , reply );
		        }
			}
            		
            // return with no issues here - exitCode = 0. 
        	return 0;
        	
        } catch (Exception e) {

        	// Any exception, including a missing argument or a failed transfer call, ends the
        	// script with code 1 after logging.
        	Log.debug(e);
			logResponseData(e.getLocalizedMessage());

        	return 1;
			
        } finally{

	        // Runs on every exit path, including the early returns. After a refused greeting the
	        // client is already disconnected, so it is skipped.
	        if( ftp != null && ftp.isConnected() ){
	        	// log out and disconnect if still connected
	    				        	      	    			
				try {
    		        // An IOException while closing is swallowed, so cleanup cannot replace the
    		        // code already being returned.
    		        ftp.logout();
    		        ftp.disconnect();
				} catch (IOException e) {
					
				}
	        }
				        
        }
	}

}
