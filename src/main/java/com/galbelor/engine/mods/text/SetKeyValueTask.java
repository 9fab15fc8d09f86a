package com.galbelor.engine.mods.text;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.StringTokenizer;

/**
 * Task thread that rewrites a key=value file, replacing the line for one key while copying every
 * other line unchanged.
 */
public class SetKeyValueTask extends Thread {
		
	public int exitCode;
	private String header;
	private String taskType;
	private String taskTitle;
	private String keyValueFile;
	private String key;
	private String value;
	private File taskLogFile;
	String[] par;
	
	/*------------------------------------------
		Run the task in this thread
	------------------------------------------*/	
	public void run() {
		runTask(par);
	}
	
	/*------------------------------------------
		Construct Set Key Value Task
	------------------------------------------*/
	public SetKeyValueTask(String[] par) {
		super();
		this.exitCode=0;				
		this.par=par;
	}
	
	/*------------------------------------------
		run Task
	------------------------------------------*/	
	int runTask(String[] par) {
		exitCode=0;
		
		taskType="TaskTypes.SET_KEY_VALUE";
		taskTitle=par[0];		
		header=Messages.getString(taskType)+" - "+taskTitle+" - ";
		taskLogFile=new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
						
		// 100 means parameters could not be parsed and nothing is written.
		if ((exitCode=loadTaskData(par))==100) {
			return exitCode;
		}
			
		exitCode=setKeyValue();

		return exitCode;
	}
	
	/*-------------------------------------------------
		Load Task Parameters
	-------------------------------------------------*/	
	int loadTaskData(String[] par) {
			
		// load data into local fields		
		try {		
			keyValueFile=GetVariables.parseVariables(par[1]);
			key=GetVariables.parseVariables(par[2]);			
			value=GetVariables.parseVariables(par[3]);
			
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}		
		
		return 0;		
	}
	
	/*-------------------------------------------------
		log Response Data
	-------------------------------------------------*/	
	void logResponseData(String message) {
		message=header+message;
		Log.log(Log.out, message);
		Log.log(taskLogFile,message);	
	}
	
	/*------------------------------------------
		Set Key Value
	------------------------------------------*/	
	int setKeyValue() {
										
		try {					
			File keyFile=new File(keyValueFile);						
			if (!keyFile.exists()) {
				logResponseData("ERROR: File does not exist: "+keyValueFile);
				return 1;
			}
			
			BufferedReader sourceReader = new BufferedReader(new FileReader(keyFile));
			// The suffix comes from the task instance variable, so concurrent runs of the same
			// task get distinct temp files.
			File tempFile = File.createTempFile(taskTitle,GetVariables.getValue(taskTitle+"::Instance"));
            BufferedWriter replaceWriter = new BufferedWriter(new FileWriter(tempFile));            	          
        	
        	String line = "";   
            String keyFound = "";
            // Lines are copied in order; a key that is not found is not appended, so the file
            // stays as it was.
            while ((line = sourceReader.readLine()) != null) { 
            	// if line does not contain "=" just write it out as is
            	if (line.indexOf("=")==-1) {
            		replaceWriter.write(line);
                    replaceWriter.newLine();
            	} else {
            		// Only text before the first "=" is the key, trimmed; lines whose key matches
            		// are rewritten as key=value, dropping their original spacing. Every matching
            		// line is replaced, not just the first.
            		StringTokenizer st=new StringTokenizer(line,"=");	            		
            		keyFound=st.nextToken();
	                // A line starting with "=" has no token before it, so nextToken still returns
	                // the text after it; the null check never triggers.
	                if (keyFound!=null) {
	                	keyFound=keyFound.trim();
	                	if (keyFound.equals(key)) {
	                		line=key+"="+value;
	                	}
	                }
	                replaceWriter.write(line);
	                replaceWriter.newLine();            		
            	}
            }
            
            // close streams
            sourceReader.close();
            // Both streams must be closed before the renames, or the temp file may be incomplete
            // and some platforms refuse to rename open files.
            replaceWriter.close();
            
            // Copy old file to the temp folder, adding a timestamp to its name
            File renamedFile = new File(System.getProperty("java.io.tmpdir"),keyFile.getName()+Long.toString(System.currentTimeMillis()));
            // The old file is copied to the system temp folder with a millisecond timestamp as a
            // backup; the original stays in place until it is replaced.
            Files.copy(keyFile.toPath(), renamedFile.toPath());
            
            // The updated file replaces the key file; the move also works across volumes.
            boolean success;
            try {
            	Files.move(tempFile.toPath(), keyFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            	success=true;
            } catch (Exception e) {
            	Log.debug(e);
            	success=false;
            }
            if (!success) {
            	logResponseData("Failed to set key value, because key file could not be written/renamed");
            	return 1;
            }	            
			
			// log result
			String msg="Key Value Set for File = "+keyValueFile+" , Key = "+key+
					Messages.getString("SetParameter.newValMsg")+" = "+value;
			logResponseData(msg);			
			
			return 0;
			
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}	
}
