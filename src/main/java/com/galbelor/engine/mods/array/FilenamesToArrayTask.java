/*
 * Turns a '^'- and '#'-delimited variable value into a freshly written CSV array file with one row
 * per token, which is the reverse of the joined form ArrayToFilenamesTask builds. runTask sets up
 * the header and the task log, and loadTaskData resolves the source value and the CSV settings.
 * runLoop is reached only when loading returns 0; it deletes any existing file, appends each token
 * through CSVApi and publishes the token count as TotalRows.
 */
package com.galbelor.engine.mods.array;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.StringTokenizer;

public class FilenamesToArrayTask extends Thread {
	
	public int exitCode = 0;
	String header;
	
	private String taskTitle;
	private String taskType;

	private String arrayName;
	private String variableName;
	private String separatorCharacter;
	private String quoteCharacter;
	private String escapeCharacter;
	private int linesSkipped=60;
	private boolean ignoreLeadingWhitespace;
	private boolean useStrictQuotes;
	File taskLogFile;
	String [] par;
	
	public void run(){
		runTask(par);
	}
	
	public FilenamesToArrayTask(String[] par){
		this.par=par;
	}

	int runTask(String[] par){
		
		exitCode=0;
		taskType="TaskTypes.FILENAMES_TO_ARRAY";
		
		taskTitle=par[0];
		
		header=Messages.getString(taskType)+" - "+taskTitle+" - ";
		
		taskLogFile=new File(
				Paths.TASKLOGS_FOLDER + File.separator+taskTitle);
		
		if(
				(exitCode = loadTaskData(par))== 100
		)
			return exitCode;
		
		exitCode=runLoop();
		
		return exitCode;
	}
	
	
	private int runLoop(){
		
		
		// The count is reset to 0 first, so it still holds 0 if anything below fails.
		VariableUtilities.setDynamicVariable(taskTitle+"::"+"TotalRows", Integer.toString(0));

		try {

			// create a new file with this filename everytime
			File arrayFile = new File(Paths.VARIABLES_FOLDER + File.separator + arrayName);
			// Deleting first lets the CSVApi constructor create an empty file, so rows from an
			// earlier run never remain.
			if(arrayFile.exists())
				arrayFile.delete();
			
			CSVApi av = new CSVApi(arrayFile);
			av.setEscapeCharacter(escapeCharacter.charAt(0));
			av.setQuoteCharacter(quoteCharacter.charAt(0));
			av.setSeperatorCharacter(separatorCharacter.charAt(0));
			av.setLinesSkipped(linesSkipped);
			av.setIgnoreLeadingWhitespace(ignoreLeadingWhitespace);
			av.setStrictQuotes(useStrictQuotes);

			// tokenize filenames
			StringTokenizer st = new StringTokenizer(variableName, "^#");
			int total=0;
			
			while(st.hasMoreTokens()){
				// Every token is counted, so with the example above TotalRows becomes 2.
				total++;
		        String tok = st.nextToken();
		        
		        if(tok.length()>0){
		        	// Each token is parsed again as a CSV line, so a token with the separator becomes
		        	// several columns.
		        	av.AddRow(tok);
		        	logResponseData("New row added: "+tok);
		        }
				
			}
			
			
			VariableUtilities.setDynamicVariable(taskTitle+"::"+"TotalRows", Integer.toString(total));
			
		}catch(Exception e){
			Log.debug(e);
			return 1;
		}
		return 0;
	}
	
	int loadTaskData(String[] par){
		try{
			// Here par[1] names the variable holding the joined value and par[2] the array file,
			// the reverse of ArrayToFilenamesTask's order.
			variableName=GetVariables.getTaskVariableValue(par[1]);
			arrayName=par[2];
			
			// An empty setting falls back to a comma, a double quote or a backslash, and a missing
			// index makes the outer catch return 100.
			separatorCharacter="".equals(par[3]) ? "," : par[3];
			quoteCharacter="".equals(par[4]) ? "\"" : par[4];
			escapeCharacter="".equals(par[5]) ? "\\" : par[5];
			
			try{
				// A missing or non-numeric value falls back to skipping no lines.
				linesSkipped=Integer.parseInt(par[6]);
			}catch(RuntimeException e){
				linesSkipped=0;
			}
			
			try{
				ignoreLeadingWhitespace = new Boolean(par[7]);
			}catch(Exception e){
				// use default if not found
				ignoreLeadingWhitespace=true;
			}

			try{
				useStrictQuotes = new Boolean(par[8]);
			}catch(Exception e){
				// use default if not found
				useStrictQuotes=false;
			}
		}catch(Exception e){
			Log.debug(e);
			return 100;
		}

		return 0;
	}
	
	void logResponseData(String message){
		
		message=header+message;
		Log.log(Log.out, message);
		if(taskLogFile!=null)
			Log.log(taskLogFile, message);
	}
}
